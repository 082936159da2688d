/*
 * Holds network options as public mutable fields, and the constructor gives every field a default,
 * most of them taken from NetConfig constants or its timeout getter. Callers change fields
 * directly after construction, and nothing here checks their ranges.
 */
package com.oblarix.proud;

class NetSettings {
	
	/**
	 * Assigns all seventeen fields. Nagle, P2P encryption and lookahead P2P send start true, while
	 * server P2P membership, the ping test and ignoring failed bind ports start false.
	 */
	public NetSettings()
	{
		fallbackMethod = FallbackMethod.None;

		// server,client 디폴트는 동일.
		serverMessageMaxLength = NetConfig.MessageMaxLengthOrdinaryCase;
		clientMessageMaxLength = NetConfig.MessageMaxLengthOrdinaryCase;

		defaultTimeoutTime = NetConfig.getDefaultNoPingTimeoutTimeMs();
		directP2PStartCondition = NetConfig.DefaultDirectP2PStartCondition;
		overSendSuspectingThresholdInBytes = NetConfig.DefaultOverSendSuspectingThresholdInBytes;
		enableNagleAlgorithm = true;
		encryptedMessageKeyLength = 128;
		fastEncryptedMessageKeyLength = 0;
		allowServerAsP2PGroupMember = false;
		enableP2PEncryptedMessaging = true;
		upnpDetectNatDevice = NetConfig.UpnpDetectNatDeviceByDefault;
		upnpTcpAddPortMapping = NetConfig.UpnpTcpAddrPortMappingByDefault;
		emergencyLogLineCount = 0;
		enableLookaheadP2PSend = true;
		enablePingTest = false;
		ignoreFailedBindPort = false;
	}
	
	public FallbackMethod fallbackMethod;
	public int serverMessageMaxLength;
	public int clientMessageMaxLength;
	public int defaultTimeoutTime;
	public DirectP2PStartCondition directP2PStartCondition;
	public int overSendSuspectingThresholdInBytes;
	public boolean enableNagleAlgorithm;
	public int encryptedMessageKeyLength;
	public int fastEncryptedMessageKeyLength;
	public boolean allowServerAsP2PGroupMember;
	public boolean enableP2PEncryptedMessaging;
	public boolean upnpDetectNatDevice;
	public boolean upnpTcpAddPortMapping;
	public int emergencyLogLineCount;
	public boolean enableLookaheadP2PSend;
	public boolean enablePingTest;
	public boolean ignoreFailedBindPort;
}
