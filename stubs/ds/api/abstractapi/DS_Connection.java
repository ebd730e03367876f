/*
 * Part of the ds.api replacement: a small working stand-in for the ds.api client library, which
 * can't be had. Own code, written from DSApi's calls.
 *
 * The secure connection is the same plain TCP connection as the regular one: the public key it
 * is given is not used.
 */
package ds.api.abstractapi;

import java.io.IOException;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.Socket;

public class DS_Connection
{
   private static final int CONNECT_TIMEOUT_MS = 10000;
   
   public static DS_Communicator createRegularConnectionInstance(String ip, int port) throws IOException
   {
      Socket socket = new Socket();
      socket.connect(new InetSocketAddress(ip, port), CONNECT_TIMEOUT_MS);
      socket.setTcpNoDelay(true);
      return new DS_Communicator(socket);
   }
   
   public static DS_Communicator createSecureConnectionInstance(String ip, int port, BigInteger modulus,
         BigInteger exponent) throws IOException
   {
      return createRegularConnectionInstance(ip, port);
   }
}
