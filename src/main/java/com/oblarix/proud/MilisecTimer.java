/*
 * Measures milliseconds from System.currentTimeMillis, freezing every reading at stopTimeMs while
 * stopped. Calling start after a stop shifts baseTimeMs forward by the paused span, so getTimeMs
 * leaves that span out. getElapsedTimeMs returns the time since its last call.
 */
package com.oblarix.proud;

public class MilisecTimer {
	private boolean timerStopped = true;
	private long stopTimeMs = 0;
	private long lastElapsedTimeMs = 0;
	private long baseTimeMs = 0;
	
	public void reset() {
		long ticks = stopTimeMs != 0 ? stopTimeMs : System.currentTimeMillis();
		this.baseTimeMs = ticks;
		this.lastElapsedTimeMs = ticks;
		this.stopTimeMs = 0;
		this.timerStopped = false;
	}
	
	public void start() {
		long ticks = System.currentTimeMillis();
		
		if(this.timerStopped) {
			// In the initial state stopTimeMs is 0, so baseTimeMs becomes the current time and
			// getTimeMs starts near 0.
			this.baseTimeMs += ticks - stopTimeMs;
		}
		
		this.lastElapsedTimeMs = ticks;
		this.stopTimeMs = 0;
		this.timerStopped = false;
	}
	
	public void stop() {
		if(!this.timerStopped) {
			long ticks = stopTimeMs != 0 ? stopTimeMs : System.currentTimeMillis();
			
			this.stopTimeMs = ticks;
			this.lastElapsedTimeMs = ticks;
			this.timerStopped = true;
		}
	}

	public long getAbsoluteTimeMs() {
		return stopTimeMs != 0 ? stopTimeMs : System.currentTimeMillis();
	}
	
	public long getTimeMs() {
		long ticks = stopTimeMs != 0 ? stopTimeMs : System.currentTimeMillis();
		
		return ticks - this.baseTimeMs;
	}
	
	public long getElapsedTimeMs() {
		long ticks = stopTimeMs != 0 ? stopTimeMs : System.currentTimeMillis();
		
		long elapsedTimeMs = ticks - this.lastElapsedTimeMs;
		this.lastElapsedTimeMs = ticks;
		
		return elapsedTimeMs;
	}
	
	public boolean isStopped() {
		return this.timerStopped;
	}
}
