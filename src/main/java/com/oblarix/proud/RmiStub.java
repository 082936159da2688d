package com.oblarix.proud;

/** Base class for RMI stub functionality. */
public class RmiStub
{	
	/** for one-threaded model event pooling. internal use. */
	protected boolean  holsterMoreCallback_FORONETHREADEDMODEL = false;

	/** for one-threaded model event pooling. internal use. */
	protected boolean  postponeThisCallback_FORONETHREADEDMODEL = false;
    
	/** Network core. internal use.
	@see IRmiHost
	*/
	public IRmiHost  core = null;

	/** for internal stub controls. */
	protected boolean  internalUse = false;
	
	/** if true, RMI processing is logged. */
	public boolean enableNotifyCallFromStub = false;

	/** if true, RMI network traffic is profiled. */
	public boolean  enableStubProfiling = false;
	
	public int getFirstRmiID() { return 0; }
	public int getLastRmiID() { return 0; }

	/**
	 * The base handles no message and always returns false. Generated stubs override this.
	 */
	public boolean processReceivedMessage(ReceivedMessage pa, Object dispatcherContext)
	{		
		return false;
	}
	
	/** internal use only. */
	public void afterRmiInvocation(AfterRmiSummary r)
	{
		
	}
	
	public void beforeRmiInvocation(BeforeRmiSummary r)
	{
		
	}


	/** internal use only. */
	public void notifyCallFromStub(int RMIId, String methodName, String param)
	{					
		
	}

	/** Call this when unknown HostID is detected.
	The method prints a warning message to the standard output.
	*/
	public void showUnknownHostIDWarning(int remoteHostID)
	{
		// Written to standard output only. No exception is thrown and processing continues.
		System.out.println(String.format("Warning: unknown HostID %d in ProcessReceivedMessage!",remoteHostID));
	}
	
	/** Holsters the remaining callbacks until the next frame move. */
	public void holsterMoreCallbackUntilNextFrameMove()
	{
		// Only raises the flag. Nothing in this class clears it.
		holsterMoreCallback_FORONETHREADEDMODEL=true;
	}
	

	/** If called, the remaining RMI messages waiting will be processed after the current RMI call.
	*/
	public void postponeThisCallback()
	{
		// Same as above: the flag is set here and not reset by this class.
		postponeThisCallback_FORONETHREADEDMODEL=true;
	}
}
