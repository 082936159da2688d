package com.oblarix.proud;

/**
	Each instance represents RMI Proxy class.
*/
public abstract class RmiProxy
{
	/** internal use only! */
	protected IRmiHost core  = null;
	
	/** For internal use only! */
	protected boolean internalUse  = false;
	
	/** if true, notifySendByProxy() will be called on RMI send. */
	public boolean enableNotifySendByProxy  = true;
	
	/**
	 * The base covers no ID range and returns 0 for both. Subclasses with real RMIs override
	 * these.
	 */
	public int getFirstRmiID() { return 0; }
	public int getLastRmiID() { return 0; }
    
	/** Logging method. Called for each remote after an RMI send. */
	void notifySendByProxy(int sentTo, MessageSummary summ, RmiContext rmiContext) { }

	/** internal use only. */
	public boolean rmiSend(int[] remoteClients, RmiContext rmiContext, Message msg, String rmiName, int rmiID)
	{
		boolean ret = false;
		if(core == null)
		{
			// Without an attached core this only reports the misuse and sends nothing.
			Sysutil.showUserMisuseError("ProudNet RMI Proxy is not attached yet!");
		}
		else
		{
			// Checked before any bytes are built, so an invalid context throws before anything is
			// sent.
			rmiContext.assureValidation();

			Message header = new Message();
			header.write(MessageType.Rmi);

			// The header and the message body go as two fragments, so the summary's payloadLength
			// includes the header bytes.
			SendFragRefs sendData = new SendFragRefs(header);
			sendData.add(msg.getData().data, msg.getLength());            

			ret = core.send(sendData,new SendOpt(rmiContext), remoteClients);			

			// Internal-use proxies skip the summary and the per-remote notification entirely.
			if(!internalUse)
			{
				MessageSummary msgSumm = new MessageSummary();
				msgSumm.payloadLength = sendData.getTotalLength();
				msgSumm.rmiID = rmiID;
				msgSumm.rmiName = rmiName;
				msgSumm.encryptMode = rmiContext.encryptMode;
				msgSumm.compressMode = rmiContext.compressMode;

				if(this.enableNotifySendByProxy)
				{
					// One call per recipient, all sharing the same summary object.
					for(int i=0;i<remoteClients.length;i++)					
						notifySendByProxy(remoteClients[i],msgSumm,rmiContext);
				}
			}
		}

		return ret;
	}	
}
