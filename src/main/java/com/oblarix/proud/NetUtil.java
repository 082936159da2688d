package com.oblarix.proud;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.channels.DatagramChannel;

class NetUtil
{
    public static InetSocketAddress UnassignedInetSocketAddress = makeUnassignedInetSocketAddress();

    public static InetSocketAddress makeUnassignedInetSocketAddress()
    {
        return new InetSocketAddress("255.255.255.255", 65535);
    }

    public static boolean isUnicastEndpoint(InetSocketAddress addrPort)
    {
        boolean unicast = false;
        // port 값이 부적합한지 확인
        if ((addrPort.getPort() != 0) && (addrPort.getPort() != 65535))
        {
            // int 값으로 변환
            int binaryAddress = BytesConverter.toInt(addrPort.getAddress().getAddress());
            // 부적합한 addr값인지 확인
            if ( binaryAddress != 0 && binaryAddress != 0xffffffff)
            {
                unicast = true;
            }
        }
        return unicast;
    }
    
    public static boolean isSameHost(InetSocketAddress a, InetSocketAddress b)
    {
        // Compares addresses only, so the same host on two different ports counts as the same.
        return a.getAddress().equals(b.getAddress());  
    }
  
    // 파라미터로 들어온 두 IP가 같은 lan대역인지 판별한다.
    public static boolean isSameLan(InetSocketAddress a, InetSocketAddress b)
    {
        byte[] aBytes = a.getAddress().getAddress();
        byte[] bBytes = b.getAddress().getAddress();
        
        return ((aBytes[0] == bBytes[0]) && (aBytes[1] == bBytes[1]) && (aBytes[2] == bBytes[2]));        
    }  
     
    protected static void setUdpDefaultBehavior(DatagramChannel datagramChannel)
    {
        // An IOException from any step is printed, the later steps are skipped, and the method
        // returns normally.
        try
        {
            // udpIssueRecvLength만큼의 버퍼 사이즈로 설정
            datagramChannel.socket().setReceiveBufferSize(NetConfig.UdpIssueRecvLength);
            // setting datagramChannel socket SendBufferSize
            datagramChannel.socket().setSendBufferSize(NetConfig.UdpSendBufferLength);
            // 논블럭킹 모드로 설정 
            datagramChannel.configureBlocking(false);
        } catch (IOException e)
        {
            e.printStackTrace();
        }
    }
}
