/*
 * Background thread that polls about every 16 ms and, while the queue is enabled and timeToTP
 * milliseconds have passed since the last teleport, schedules Main.tpNext on the server thread; it
 * stops once running is cleared.
 */
package org.dralabex.TimeTPAll;

public class Timer extends Thread {
	
	long lastTPTime;
	public volatile boolean running = true;
	Main main;
	
	public Timer (Main main){
		this.main = main;
		this.lastTPTime = System.currentTimeMillis();
	}
	
	@Override
	public void run() {
		while (this.running){
			if (this.main.enabled) {
				if ((System.currentTimeMillis() - this.lastTPTime) >= this.main.timeToTP){
					this.lastTPTime = System.currentTimeMillis();
					// The server's API is not thread-safe, so the teleports run on the server thread.
					this.main.getServer().getScheduler().scheduleSyncDelayedTask(this.main, this.main::tpNext);
				}
			} else {
				// Keeping the mark current while disabled makes enabling wait a full interval
				// before the first teleport.
				this.lastTPTime = System.currentTimeMillis();
			}
			
			try {
				Thread.sleep(16);
			} catch (InterruptedException e) {
			}
		}
		
	}
	
	
}
