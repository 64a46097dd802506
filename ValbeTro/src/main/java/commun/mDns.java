package commun;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.HashMap;

public class mDns
{
  public static String discoverSipProxy()
  {
    MulticastSocket multicastSocket = null;
    try
    {
      String msg = "SUBSCRIBE sip:MAC000000000000@224.0.1.75 SIP/2.0\r\n";
      msg = msg + "Via: SIP/2.0/UDP 224.0.1.75:5060;branch=z9hG4bK36975\r\n";
      msg = msg + "From: <sip:MAC000000000000@224.0.1.75>;tag=36776\r\n";
      msg = msg + "To: <sip:MAC000000000000@224.0.1.75>\r\n";
      msg = msg + "Call-ID: 36776@224.0.1.75\r\n";
      msg = msg + "CSeq: 1 SUBSCRIBE\r\n";
      msg = msg + "Contact: <sip:MAC000000000000@224.0.1.75:5060>\r\n";
      msg = msg + "Max-Forwards: 70\r\n";
      
      msg = msg + "User-Agent: CallBoxUI SIP-T28P " + Messages.getString("Application.dyn.xml.revision") + "\r\n";
      
      msg = msg + "Expires: 0\r\n";
      
      msg = msg + 
        "Event: ua-profile;profile-type=\"device\";vendor=\"CallBoxUI\";model=\"CallBoxUI\";version=\"" + Messages.getString("Application.dyn.xml.revision") + "\"\r\n";
      msg = msg + "Accept: application/url\r\n";
      msg = msg + "Content-Length: 0";

      InetAddress group = InetAddress.getByName("224.0.1.75");
      multicastSocket = new MulticastSocket(5060);
      // A receive that waits 4 s with no datagram throws SocketTimeoutException, an IOException,
      // which ends the search and returns null.
      multicastSocket.setSoTimeout(4000);
      multicastSocket.joinGroup(group);
      DatagramPacket hello = new DatagramPacket(msg.getBytes(), msg.length(), group, 5060);
      Thread.sleep(10L);
      multicastSocket.send(hello);

      Thread.sleep(100L);

      byte[] buf = new byte[10240];

      // The packet object is reused for every receive, and getLength gives the size of the latest
      // datagram.
      DatagramPacket packet = new DatagramPacket(buf, buf.length);

      // Reads at most 100 datagrams, sleeping 100 ms before each one; datagrams with no proxy line
      // are skipped.
      for (int i = 0; i < 100; i++)
      {
        Thread.sleep(100L);

        multicastSocket.receive(packet);
        String received = new String(packet.getData(), 0, packet.getLength());
        String[] split = received.split("\\r\\n");

        for (String line : split)
        {
          if (line.matches("proxy://.*")) {
            System.out.println("Received string : " + line);
            return line;
          }
        }
      }
    }
    catch (UnknownHostException e1)
    {
      e1.printStackTrace();
    }
    catch (IOException e) {
      e.printStackTrace();
    }
    catch (InterruptedException e) {
      e.printStackTrace();
    }
    finally {
      if (multicastSocket != null)
        multicastSocket.close();
    }
    return null;
  }

  public static HashMap<String, String> parseProxyString(String ligne)
  {
    if (ligne == null)
      return null;
    HashMap<String, String> retour = null;

    String[] tab = ligne.split("/");
    if (tab.length > 2) {
      ligne = tab[2];
      tab = ligne.split(":");
      if (tab.length > 1) {
        retour = new HashMap<>();
        retour.put("ip", tab[0]);
        retour.put("port", tab[1]);

        boolean proxyOk = true;

        Socket socket = new Socket();
        try {
          // A non-numeric port, an unknown host or a refused connection all land in the catch and
          // make the method return null.
          InetSocketAddress endPoint = new InetSocketAddress(InetAddress.getByName(retour.get("ip")), Integer.parseInt(retour.get("port")));
          socket.connect(endPoint, 100);
        } catch (Exception e) {
          proxyOk = false;
        } finally {
          if (socket != null)
            try {
              socket.close();
            } catch (IOException e) {
            }
        }
        if (!proxyOk) {
          return null;
        }
      }
    }

    // Still null when the line has fewer than three slash segments or no colon after the host.
    return retour;
  }
}
