package org.dralabex.TimeTPAll;

public class Timer extends Thread {
	
	long timeSinceTP;
	public boolean running = true;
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
					this.main.tpNext();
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
