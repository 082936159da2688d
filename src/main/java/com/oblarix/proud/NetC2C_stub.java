/*
 * Receives peer-to-peer RMI messages, decodes their arguments and dispatches them to overridable
 * handler methods. processReceivedMessage reads the RMI ID and picks the matching case. It builds
 * an RmiContext from the received message, reads the arguments in the order NetC2C_proxy writes
 * them, then calls the handler between optional notification and profiling hooks. Every handler
 * here returns false, and a false result makes the dispatcher log a not-implemented warning, so a
 * subclass overrides the ones it needs and returns true from them.
 */
package com.oblarix.proud;

/** Peer 간 RMI 호출을 받아 처리하는 stub */
public class NetC2C_stub extends RmiStub {
	final String RmiName_HolsterP2PHolepunchTrial = "HolsterP2PHolepunchTrial";
	/**
	 * Default handler: returning false means not handled, which processReceivedMessage reports
	 * through core.showNotImplementedRmiWarning. An override should return true once it has
	 * processed the call.
	 */
	public boolean HolsterP2PHolepunchTrial(int remote,RmiContext ctx) {
		return false;
	};
	final String RmiName_First = "HolsterP2PHolepunchTrial";
	final String RmiName_ReportUdpMessageCount = "ReportUdpMessageCount";

	public boolean ReportUdpMessageCount(int remote,RmiContext ctx,int udpSuccessCount) {
		return false;
	};
	final String RmiName_ReportServerTimeAndFrameRateAndPing = "ReportServerTimeAndFrameRateAndPing";

	public boolean ReportServerTimeAndFrameRateAndPing(int remote,RmiContext ctx,long clientLocalTime,double recentFrameRate) {
		return false;
	};
	final String RmiName_ReportServerTimeAndFrameRateAndPong = "ReportServerTimeAndFrameRateAndPong";

	public boolean ReportServerTimeAndFrameRateAndPong(int remote,RmiContext ctx,long clientOldLocalTime,long serverLocalTime,int serverUdpRecentPing,double recentFrameRate) {
		return false;
	};

	@Override
	public boolean processReceivedMessage(ReceivedMessage pa, Object hostTag){
		int remote = pa.getRemoteHostID();
		// Host ID 0 only raises a warning here; the message is still decoded and dispatched with
		// remote set to 0.
		if(remote==0) {
			showUnknownHostIDWarning(remote);
		}
		Message ___msg = pa.getReadOnlyMessage();
		// The read offset is saved so that, when the RMI ID cannot be read or matches none of the
		// cases below, the message is put back as received before returning false.
		int orgReadOffset = ___msg.getReadOffset();
		int ___rmiID;
		try {
			___rmiID = ___msg.readRmiID();
		} catch (Exception e1) {
			// insufficient.
			___msg.setReadOffset(orgReadOffset);
			return false;
		}
		// Only the four IDs from NetC2C_common are handled. Any other ID, including Rmi_First
		// itself, falls through to the restore below.
		switch (___rmiID) {
		case NetC2C_common.HolsterP2PHolepunchTrial:
			{
				RmiContext ctx = new RmiContext();
				ctx.sentFromHostID = pa.getRemoteHostID();
				// Each case fills the context with the sender's host ID, whether the message
				// arrived relayed, and the caller's hostTag, and passes it to the handler.
				ctx.relayed = pa.isRelayed();
				ctx.hostTag=hostTag;
				// Called once every argument has been read (none for this RMI) and before the
				// hooks and handler run.
				core.postCheckReadMessage(___msg,RmiName_HolsterP2PHolepunchTrial);
				if(enableNotifyCallFromStub) {
					// The parameter string lists each argument's text followed by a comma; with no
					// arguments it stays empty.
					String parameterString = "";
					notifyCallFromStub(NetC2C_common.HolsterP2PHolepunchTrial,RmiName_HolsterP2PHolepunchTrial,parameterString);
				}
				if(enableStubProfiling) {
					BeforeRmiSummary summary = new BeforeRmiSummary();
					summary.rmiID = NetC2C_common.HolsterP2PHolepunchTrial;
					summary.rmiName = RmiName_HolsterP2PHolepunchTrial;
					summary.hostID = remote;
					summary.hostTag = hostTag;
					beforeRmiInvocation(summary);
				}
				// The start time is taken after beforeRmiInvocation, so elapsedTimeMs covers only
				// the handler call and the warning check, in milliseconds.
				long elapsedTime = System.currentTimeMillis();
				boolean __ret = HolsterP2PHolepunchTrial(remote,ctx);
				if(__ret==false) {
					core.showNotImplementedRmiWarning(RmiName_HolsterP2PHolepunchTrial);
				}
				if(enableStubProfiling) {
					AfterRmiSummary summary = new AfterRmiSummary();
					summary.rmiID = NetC2C_common.HolsterP2PHolepunchTrial;
					summary.rmiName = RmiName_HolsterP2PHolepunchTrial;
					summary.hostID = remote;
					summary.hostTag = hostTag;
					summary.elapsedTimeMs = System.currentTimeMillis() -elapsedTime;
					afterRmiInvocation(summary);
				}
			}
			// The case returns true even when the handler returned false, because the ID was
			// recognized; the read offset is left past the arguments.
			return true;
		case NetC2C_common.ReportUdpMessageCount:
			{
				RmiContext ctx = new RmiContext();
				ctx.sentFromHostID = pa.getRemoteHostID();
				ctx.relayed = pa.isRelayed();
				ctx.hostTag=hostTag;
				// A single int follows the ID, matching the one Marshaler.write in the proxy's
				// ReportUdpMessageCount.
				int udpSuccessCount = Marshaler.readint(___msg);
				core.postCheckReadMessage(___msg,RmiName_ReportUdpMessageCount);
				if(enableNotifyCallFromStub) {
					String parameterString = "";
					parameterString += (Marshaler.toString(udpSuccessCount)+",");
					notifyCallFromStub(NetC2C_common.ReportUdpMessageCount,RmiName_ReportUdpMessageCount,parameterString);
				}
				if(enableStubProfiling) {
					BeforeRmiSummary summary = new BeforeRmiSummary();
					summary.rmiID = NetC2C_common.ReportUdpMessageCount;
					summary.rmiName = RmiName_ReportUdpMessageCount;
					summary.hostID = remote;
					summary.hostTag = hostTag;
					beforeRmiInvocation(summary);
				}
				long elapsedTime = System.currentTimeMillis();
				boolean __ret = ReportUdpMessageCount(remote,ctx,udpSuccessCount);
				if(__ret==false) {
					core.showNotImplementedRmiWarning(RmiName_ReportUdpMessageCount);
				}
				if(enableStubProfiling) {
					AfterRmiSummary summary = new AfterRmiSummary();
					summary.rmiID = NetC2C_common.ReportUdpMessageCount;
					summary.rmiName = RmiName_ReportUdpMessageCount;
					summary.hostID = remote;
					summary.hostTag = hostTag;
					summary.elapsedTimeMs = System.currentTimeMillis() -elapsedTime;
					afterRmiInvocation(summary);
				}
			}
			return true;
		case NetC2C_common.ReportServerTimeAndFrameRateAndPing:
			{
				RmiContext ctx = new RmiContext();
				ctx.sentFromHostID = pa.getRemoteHostID();
				ctx.relayed = pa.isRelayed();
				ctx.hostTag=hostTag;
				// Reads the long and then the double. The proxy writes clientLocalTime first, so
				// swapping these would misread both values.
				long clientLocalTime = Marshaler.readlong(___msg);
				double recentFrameRate = Marshaler.readdouble(___msg);
				core.postCheckReadMessage(___msg,RmiName_ReportServerTimeAndFrameRateAndPing);
				if(enableNotifyCallFromStub) {
					String parameterString = "";
					// For this RMI the string holds clientLocalTime's text, a comma,
					// recentFrameRate's text and a trailing comma.
					parameterString += (Marshaler.toString(clientLocalTime)+",");
					parameterString += (Marshaler.toString(recentFrameRate)+",");
					notifyCallFromStub(NetC2C_common.ReportServerTimeAndFrameRateAndPing,RmiName_ReportServerTimeAndFrameRateAndPing,parameterString);
				}
				if(enableStubProfiling) {
					BeforeRmiSummary summary = new BeforeRmiSummary();
					summary.rmiID = NetC2C_common.ReportServerTimeAndFrameRateAndPing;
					summary.rmiName = RmiName_ReportServerTimeAndFrameRateAndPing;
					summary.hostID = remote;
					summary.hostTag = hostTag;
					beforeRmiInvocation(summary);
				}
				long elapsedTime = System.currentTimeMillis();
				boolean __ret = ReportServerTimeAndFrameRateAndPing(remote,ctx,clientLocalTime,recentFrameRate);
				if(__ret==false) {
					core.showNotImplementedRmiWarning(RmiName_ReportServerTimeAndFrameRateAndPing);
				}
				if(enableStubProfiling) {
					AfterRmiSummary summary = new AfterRmiSummary();
					summary.rmiID = NetC2C_common.ReportServerTimeAndFrameRateAndPing;
					summary.rmiName = RmiName_ReportServerTimeAndFrameRateAndPing;
					summary.hostID = remote;
					summary.hostTag = hostTag;
					summary.elapsedTimeMs = System.currentTimeMillis() -elapsedTime;
					afterRmiInvocation(summary);
				}
			}
			return true;
		case NetC2C_common.ReportServerTimeAndFrameRateAndPong:
			{
				RmiContext ctx = new RmiContext();
				ctx.sentFromHostID = pa.getRemoteHostID();
				ctx.relayed = pa.isRelayed();
				ctx.hostTag=hostTag;
				// Four fields in the proxy's write order: long, long, int, double.
				long clientOldLocalTime = Marshaler.readlong(___msg);
				long serverLocalTime = Marshaler.readlong(___msg);
				int serverUdpRecentPing = Marshaler.readint(___msg);
				double recentFrameRate = Marshaler.readdouble(___msg);
				core.postCheckReadMessage(___msg,RmiName_ReportServerTimeAndFrameRateAndPong);
				if(enableNotifyCallFromStub) {
					String parameterString = "";
					parameterString += (Marshaler.toString(clientOldLocalTime)+",");
					parameterString += (Marshaler.toString(serverLocalTime)+",");
					parameterString += (Marshaler.toString(serverUdpRecentPing)+",");
					parameterString += (Marshaler.toString(recentFrameRate)+",");
					notifyCallFromStub(NetC2C_common.ReportServerTimeAndFrameRateAndPong,RmiName_ReportServerTimeAndFrameRateAndPong,parameterString);
				}
				if(enableStubProfiling) {
					BeforeRmiSummary summary = new BeforeRmiSummary();
					summary.rmiID = NetC2C_common.ReportServerTimeAndFrameRateAndPong;
					summary.rmiName = RmiName_ReportServerTimeAndFrameRateAndPong;
					summary.hostID = remote;
					summary.hostTag = hostTag;
					beforeRmiInvocation(summary);
				}
				long elapsedTime = System.currentTimeMillis();
				boolean __ret = ReportServerTimeAndFrameRateAndPong(remote,ctx,clientOldLocalTime,serverLocalTime,serverUdpRecentPing,recentFrameRate);
				if(__ret==false) {
					core.showNotImplementedRmiWarning(RmiName_ReportServerTimeAndFrameRateAndPong);
				}
				if(enableStubProfiling) {
					AfterRmiSummary summary = new AfterRmiSummary();
					summary.rmiID = NetC2C_common.ReportServerTimeAndFrameRateAndPong;
					summary.rmiName = RmiName_ReportServerTimeAndFrameRateAndPong;
					summary.hostID = remote;
					summary.hostTag = hostTag;
					summary.elapsedTimeMs = System.currentTimeMillis() -elapsedTime;
					afterRmiInvocation(summary);
				}
			}
			return true;
		}
		// Reached only for an ID with no case; restoring the offset undoes the readRmiID call
		// before the false return.
		___msg.setReadOffset(orgReadOffset);
		return false;
	}
	/**
	 * Reports 65000 to 65005, the same range NetC2C_proxy reports, so both sides agree on which
	 * IDs belong to this RMI set.
	 */
	@Override
	public int getFirstRmiID() {
		return NetC2C_common.Rmi_First;
	}
	@Override
	public int getLastRmiID() {
		return NetC2C_common.Rmi_Last;
	}

}
