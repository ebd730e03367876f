/*
 * Part of the ds.api replacement: a small working stand-in for the ds.api client library, which
 * can't be had. Own code, written from DSApi's calls.
 */
package ds.api.abstractapi;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;

/**
 * One end of a connection: a TCP socket, or, as handed to a request listener, the rest of one
 * received message.
 */
public class DS_Communicator
{
   final Socket socket;
   public final DataInputStream in;
   final DataOutputStream out;
   
   public DS_Communicator(Socket socket) throws IOException
   {
      this.socket = socket;
      this.in = new DataInputStream(socket.getInputStream());
      this.out = new DataOutputStream(socket.getOutputStream());
   }
   
   DS_Communicator(DataInputStream in)
   {
      this.socket = null;
      this.in = in;
      this.out = null;
   }
   
   public void close()
   {
      try
      {
         if (socket != null)
            socket.close();
      }
      catch (IOException ex)
      { }
   }
}
