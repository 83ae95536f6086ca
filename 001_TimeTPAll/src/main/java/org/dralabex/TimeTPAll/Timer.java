package org.dralabex.TimeTPAll;

public class Timer extends Thread {
	
	long timeSinceTP;
	public volatile boolean running = true;
	Main main;
	
	public Timer (Main main){
		this.main = main;
		this.timeSinceTP = System.currentTimeMillis();
	}
	
	@Override
	public void run() {
		while (this.running){
			if (this.main.enabled) {
				if ((System.currentTimeMillis() - this.timeSinceTP) >= this.main.timeToTP){
					this.timeSinceTP = System.currentTimeMillis();
					// The server's API is not thread-safe, so the teleports run on the server thread.
					this.main.getServer().getScheduler().scheduleSyncDelayedTask(this.main, this.main::tpNext);
				}
			} else {
				// Keeps the clock current while disabled, so enabling waits a full interval before
				// the first teleport.
				this.timeSinceTP = System.currentTimeMillis();
			}
			
			try {
				Thread.sleep(16);
			} catch (InterruptedException e) {
			}
		}
		
	}
	
	
}
