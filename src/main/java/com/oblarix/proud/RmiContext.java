package com.oblarix.proud;

/** Security, reliability options.
	RmiContext provides option when you send RMI calls.*/
public class RmiContext implements Cloneable
{
	/** The reliable transmition with zero encryption. */
	static public final RmiContext ReliableSend = new RmiContext(MessagePriority.High, MessageReliability.Reliable,EncryptMode.None);

	/** The unreliable transmition with zero encryption. */
	static public final RmiContext UnreliableSend = new RmiContext(MessagePriority.Medium, MessageReliability.Unreliable, EncryptMode.None);

	/** The fast encryption with reliable transmission. */
	static public final RmiContext FastEncryptedReliableSend = new RmiContext(MessagePriority.High, MessageReliability.Reliable,EncryptMode.Fast);

	/** The fast encryption with unreliable transmission. */
	static public final RmiContext FastEncryptedUnreliableSend = new RmiContext(MessagePriority.Medium, MessageReliability.Unreliable, EncryptMode.Fast);

	/** The secure encryption with reliable transmission. */
	static public final RmiContext SecureReliableSend = new RmiContext(MessagePriority.High, MessageReliability.Reliable, EncryptMode.Secure);

	/** The secure encryption with unreliable transmission. */
	static public final RmiContext SecureUnreliableSend = new RmiContext(MessagePriority.Medium, MessageReliability.Unreliable, EncryptMode.Secure);

	/** internal use only. */
	@Override
	public Object clone() 
	{
		// Only a shallow copy: hostTag and the enum fields are shared with the source. The class
		// implements Cloneable, so the catch branch and its null result are not reached here.
		Object clone = null;
		try {
			clone =  super.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		return clone;
	}

	/**
	 * These presets are shared, and every field is public and mutable. Changing one changes it for
	 * every user, so clone() a preset before customizing it.
	 */
	protected static final RmiContext ReliableSendForPN = getReliableSendForPN(EncryptMode.None);
	protected static final RmiContext UnreliableSendForPN = getUnreliableSendForPN(EncryptMode.None);
	protected static final RmiContext SecureReliableSendForPN = getReliableSendForPN(EncryptMode.Secure);
	protected static final RmiContext SecureUnreliableSendForPN = getUnreliableSendForPN(EncryptMode.Secure);

	/**
	 * Unlike the three-argument constructor, this leaves maxDirectP2PMulticastCount at 0.
	 */
	public RmiContext()
	{
		
	}
	
	public RmiContext(MessagePriority priority, MessageReliability reliability, EncryptMode encryptMode)
	{
		this.priority = priority;
		this.reliability = reliability;
		this.encryptMode = encryptMode;
		this.maxDirectP2PMulticastCount = NetConfig.DefaultMaxDirectP2PMulticastCount;			
	}
	
	/** Is the messaging relayed by the server? */
	public boolean relayed = false;

	/** internal use only */
	public int  sentFromHostID = 0;
	
    /** Maximum number of P2P multicast sent simultaneously. The three-argument constructor sets it to NetConfig.DefaultMaxDirectP2PMulticastCount. */
    public int  maxDirectP2PMulticastCount = 0;
    
	/** ID that is associated with this seesion. It is used when you additionally send a message. */
	public long  uniqueID = 0;	
	
	/** Transmission priority. Only applicable to RMI messaging.				*/
	public MessagePriority  priority = MessagePriority.Medium;

	/** Transmission reliability: Reliable or Unreliable.
@see MessageReliability
	 */
	public MessageReliability  reliability = MessageReliability.Reliable;

	/** If true, and the destination is local machine, the messaging is looped back. */
	public boolean  enableLoopback = true;

	/** Tag object that you want to associate with this messaging. */
	public Object  hostTag = null;

	/** If true, this messaging may trigger the P2P JIT policy. */
	public boolean  enableP2PJitTrigger = true; 

	/** If true, allows this messaging to be sent via relay. */
	public boolean  allowRelaySend = true;

	/** Threshold ratio for forcing relay. The default is 0.0. */
	public double  forceRelayThresholdRatio = 0.0;

    /** internal use only */
    public boolean                   INTERNAL_USE_isProudNetSpecificRmi = false;
	
	/** internal use only */
	public EncryptMode   encryptMode = EncryptMode.None;
	
	/**
	 * Copied into SendOpt and into the MessageSummary of each proxy send.
	 */
	public CompressMode compressMode = CompressMode.None;

	/** internal use only */
	public void assureValidation()
	{
		// Only unreliable messages are checked. Their priority must lie from High to Low in
		// declaration order, inclusive; any priority declared outside that span throws.
		if(reliability == MessageReliability.Unreliable)
		{                
			if(priority.ordinal() < MessagePriority.High.ordinal() || priority.ordinal() > MessagePriority.Low.ordinal())
			{
				throw new RuntimeException("RMI messaging cannot have Engine level priority!");
			}
		}
	}	
	
	/** internal use only */
	private static RmiContext getReliableSendForPN(EncryptMode encryptMode)
	{
		// Contexts for the engine's own RMIs. They never trigger P2P JIT and are flagged as
		// engine-specific. Both the reliable and the unreliable variant use High priority.
		RmiContext ret = new RmiContext(MessagePriority.High, MessageReliability.Reliable, encryptMode);
		ret.enableP2PJitTrigger = false;      
		ret.INTERNAL_USE_isProudNetSpecificRmi = true;
		return ret;
	}

	/** internal use only */
	private static RmiContext getUnreliableSendForPN(EncryptMode encryptMode)
	{
		RmiContext ret = new RmiContext(MessagePriority.High, MessageReliability.Unreliable, encryptMode);
		ret.enableP2PJitTrigger = false;
		ret.INTERNAL_USE_isProudNetSpecificRmi = true;
		return ret;
	}
	
}
