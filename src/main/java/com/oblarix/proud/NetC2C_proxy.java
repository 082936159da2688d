/*
 * Serializes peer-to-peer RMI calls into messages and hands them to the inherited rmiSend for
 * delivery. Every call writes its RMI ID first and then its arguments in a fixed order, and
 * NetC2C_stub reads them back in that same order. Each RMI comes in two overloads. One takes a
 * single remote host ID and wraps it into a one-element array. The other takes an array of hosts.
 * Both end in the same rmiSend call.
 */
package com.oblarix.proud;

/** Peer 간 RMI 호출을 보내는 proxy */
public class NetC2C_proxy extends RmiProxy {
	/**
	 * These name strings go to rmiSend alongside the numeric ID and spell the same as the stub's
	 * names for the same RMI.
	 */
	final String RmiName_HolsterP2PHolepunchTrial = "HolsterP2PHolepunchTrial";
	final String RmiName_First = "HolsterP2PHolepunchTrial";
	final String RmiName_ReportUdpMessageCount = "ReportUdpMessageCount";
	final String RmiName_ReportServerTimeAndFrameRateAndPing = "ReportServerTimeAndFrameRateAndPing";
	final String RmiName_ReportServerTimeAndFrameRateAndPong = "ReportServerTimeAndFrameRateAndPong";

	public boolean HolsterP2PHolepunchTrial(int remote,RmiContext rmiContext) {
		Message msg = new Message();
		int __msgid = NetC2C_common.HolsterP2PHolepunchTrial;
		msg.writeRmiID(__msgid);
		// Wrapping the one host in an array lets both overloads share one rmiSend path.
		int[] list = {remote};
		return rmiSend(list,rmiContext,msg,RmiName_HolsterP2PHolepunchTrial,__msgid);
	}

	public boolean HolsterP2PHolepunchTrial(int remotes[],RmiContext rmiContext) {
		Message msg = new Message();
		int __msgid = NetC2C_common.HolsterP2PHolepunchTrial;
		msg.writeRmiID(__msgid);
		return rmiSend(remotes,rmiContext, msg,RmiName_HolsterP2PHolepunchTrial,__msgid);
	}
	public boolean ReportUdpMessageCount(int remote,RmiContext rmiContext,int udpSuccessCount) {
		Message msg = new Message();
		int __msgid = NetC2C_common.ReportUdpMessageCount;
		msg.writeRmiID(__msgid);
		// The write order here is the read order on the receiving side. Changing or inserting an
		// argument needs the same change in NetC2C_stub's matching case, or later fields are read
		// from the wrong bytes.
		Marshaler.write(msg,udpSuccessCount);
		int[] list = {remote};
		return rmiSend(list,rmiContext,msg,RmiName_ReportUdpMessageCount,__msgid);
	}

	public boolean ReportUdpMessageCount(int remotes[],RmiContext rmiContext,int udpSuccessCount) {
		Message msg = new Message();
		int __msgid = NetC2C_common.ReportUdpMessageCount;
		msg.writeRmiID(__msgid);
		Marshaler.write(msg,udpSuccessCount);
		return rmiSend(remotes,rmiContext, msg,RmiName_ReportUdpMessageCount,__msgid);
	}
	public boolean ReportServerTimeAndFrameRateAndPing(int remote,RmiContext rmiContext,long clientLocalTime,double recentFrameRate) {
		Message msg = new Message();
		int __msgid = NetC2C_common.ReportServerTimeAndFrameRateAndPing;
		msg.writeRmiID(__msgid);
		Marshaler.write(msg,clientLocalTime);
		Marshaler.write(msg,recentFrameRate);
		int[] list = {remote};
		return rmiSend(list,rmiContext,msg,RmiName_ReportServerTimeAndFrameRateAndPing,__msgid);
	}

	public boolean ReportServerTimeAndFrameRateAndPing(int remotes[],RmiContext rmiContext,long clientLocalTime,double recentFrameRate) {
		Message msg = new Message();
		int __msgid = NetC2C_common.ReportServerTimeAndFrameRateAndPing;
		msg.writeRmiID(__msgid);
		Marshaler.write(msg,clientLocalTime);
		Marshaler.write(msg,recentFrameRate);
		return rmiSend(remotes,rmiContext, msg,RmiName_ReportServerTimeAndFrameRateAndPing,__msgid);
	}
	public boolean ReportServerTimeAndFrameRateAndPong(int remote,RmiContext rmiContext,long clientOldLocalTime,long serverLocalTime,int serverUdpRecentPing,double recentFrameRate) {
		Message msg = new Message();
		int __msgid = NetC2C_common.ReportServerTimeAndFrameRateAndPong;
		msg.writeRmiID(__msgid);
		// Four fields go out as long, long, int, double; the stub reads them with readlong,
		// readlong, readint, readdouble in that order.
		Marshaler.write(msg,clientOldLocalTime);
		Marshaler.write(msg,serverLocalTime);
		Marshaler.write(msg,serverUdpRecentPing);
		Marshaler.write(msg,recentFrameRate);
		int[] list = {remote};
		return rmiSend(list,rmiContext,msg,RmiName_ReportServerTimeAndFrameRateAndPong,__msgid);
	}

	public boolean ReportServerTimeAndFrameRateAndPong(int remotes[],RmiContext rmiContext,long clientOldLocalTime,long serverLocalTime,int serverUdpRecentPing,double recentFrameRate) {
		Message msg = new Message();
		int __msgid = NetC2C_common.ReportServerTimeAndFrameRateAndPong;
		msg.writeRmiID(__msgid);
		Marshaler.write(msg,clientOldLocalTime);
		Marshaler.write(msg,serverLocalTime);
		Marshaler.write(msg,serverUdpRecentPing);
		Marshaler.write(msg,recentFrameRate);
		return rmiSend(remotes,rmiContext, msg,RmiName_ReportServerTimeAndFrameRateAndPong,__msgid);
	}

	/**
	 * The first and last IDs bound this proxy's range at 65000 and 65005, the same bounds
	 * NetC2C_stub reports.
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
