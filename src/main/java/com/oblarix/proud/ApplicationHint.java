package com.oblarix.proud;

/**
 * Holds only an approximate recent frame rate; it need not be precise.
 */
public class ApplicationHint
{
	/** \~english
	 * <p>Frame rate of games 
	 * <p>It means the total number of frame repeats for a second of the game which is being executed by this agent and log-in users.
	 * <p>The value doesn't have to be precise.
	 */
	public double recentFrameRate;
}
