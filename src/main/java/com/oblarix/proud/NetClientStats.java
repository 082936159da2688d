/*
 * Holds a snapshot of traffic counters and peer counts in public fields, copied by clone and
 * summed per direction by the two total getters.
 */
package com.oblarix.proud;

public class NetClientStats implements Cloneable
{
    public long totalTcpReceiveBytes=0;
    public long totalTcpSendBytes=0;
    public long totalUdpSendCount=0;
    public long totalUdpSendBytes=0;
    public long totalUdpReceiveCount=0;
    public long totalUdpReceiveBytes=0;
    public int remotePeerCount=0;
    public boolean serverUdpEnabled=false;
    public int directP2PEnabledPeerCount=0;
    
    @Override
    public Object clone() {

        Object cloned = null;
        try {
            // The copy is shallow, which copies everything here since all fields are primitives;
            // as the class implements Cloneable this does not throw.
            cloned = super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        
        return cloned;
    }
    

    /**
     * Sums both transports, e.g. 1000 TCP plus 250 UDP bytes gives 1250.
     */
    public long getTotalSendBytes() {
    	return totalTcpSendBytes+totalUdpSendBytes;
    }
    
    public long getTotalReceiveBytes() {
    	return totalTcpReceiveBytes+totalUdpReceiveBytes;
    }
    
    @Override
    public String toString()
    {
    	// Prints four of the nine fields.
    	return String.format("ServerUdpEnabled=%s,RemotePeerCount=%d,DirectP2PEnabledPeerCount=%d,TotalUdpReceiveBytes=%d",
    			serverUdpEnabled?"true":"false", remotePeerCount, directP2PEnabledPeerCount, totalUdpReceiveBytes);
    }
}
