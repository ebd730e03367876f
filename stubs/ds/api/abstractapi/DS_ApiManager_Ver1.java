/*
 * Part of the ds.api replacement: a small working stand-in for the ds.api client library, which
 * can't be had. Own code, written from DSApi's calls.
 */
package ds.api.abstractapi;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Messages go as frames: the frame's length, then the header (response flag, function, operation,
 * sequence number) and the body. A reader thread, started with the first listener or request,
 * takes each frame: a response fills the api of the request waiting for it; a request goes to the
 * first listener that lists its function, which reads the body from the communicator it is given.
 */
public class DS_ApiManager_Ver1 extends DS_ApiManager
{
   private final DS_Communicator comm;
   private final Map<Integer, DS_Pending_Msg_List> pending = new HashMap<Integer, DS_Pending_Msg_List>();
   private final List<DS_RequestListener> listeners = new CopyOnWriteArrayList<DS_RequestListener>();
   private int nextSequence = 1;
   private volatile boolean active = true;
   private Thread reader;
   
   DS_ApiManager_Ver1(DS_Communicator comm)
   {
      this.comm = comm;
   }
   
   @Override
   public void addRequestListener(DS_RequestListener listener)
   {
      listeners.add(listener);
      startReader();
   }
   
   /** Started only now, so that no request of the other side is read before a listener is there. */
   private synchronized void startReader()
   {
      if (reader != null)
         return;
      reader = new Thread(this::readFrames, "ds.api reader");
      reader.setDaemon(true);
      reader.start();
   }
   
   @Override
   public boolean isActive()
   {
      return active;
   }
   
   @Override
   public DS_Pending_Msg_List SendRequest(DS_Api api, DS_ApiOperation op) throws Exception
   {
      return SendRequest(api, op, true);
   }
   
   @Override
   public DS_Pending_Msg_List SendRequest(DS_Api api, DS_ApiOperation op, boolean wait) throws Exception
   {
      DS_Pending_Msg_List msg;
      synchronized (pending)
      {
         msg = new DS_Pending_Msg_List(nextSequence++, api);
         pending.put(msg.sequence, msg);
      }
      startReader();
      ByteArrayOutputStream body = new ByteArrayOutputStream();
      api.writeRequest(new DataOutputStream(body));
      send(false, api.getFunction(), op.Operation, msg.sequence, body.toByteArray());
      if (wait)
      {
         synchronized (msg)
         {
            while (!msg.done && active)
               msg.wait();
         }
         removePending(msg);
         if (!msg.done)
            throw new IOException("Connection lost");
      }
      return msg;
   }
   
   @Override
   public void SendResponse(DS_Api api, DS_ApiOperation op, int sequence) throws Exception
   {
      ByteArrayOutputStream body = new ByteArrayOutputStream();
      api.writeResponse(new DataOutputStream(body));
      send(true, api.getFunction(), op.Operation, sequence, body.toByteArray());
   }
   
   @Override
   public void removePending(DS_Pending_Msg_List msg)
   {
      synchronized (pending)
      {
         pending.remove(msg.sequence);
      }
   }
   
   @Override
   public void Disconnect()
   {
      active = false;
      comm.close();
      wakeAll();
   }
   
   private void send(boolean isResponse, int function, int operation, int sequence, byte[] body) throws IOException
   {
      if (!active)
         throw new IOException("Not connected");
      synchronized (comm.out)
      {
         comm.out.writeInt(13 + body.length);
         comm.out.writeBoolean(isResponse);
         comm.out.writeInt(function);
         comm.out.writeInt(operation);
         comm.out.writeInt(sequence);
         comm.out.write(body);
         comm.out.flush();
      }
   }
   
   private void readFrames()
   {
      try
      {
         while (active)
         {
            byte[] frame = new byte[comm.in.readInt()];
            comm.in.readFully(frame);
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(frame));
            DS_ApiHeader head = new DS_ApiHeader();
            head.isResponse = in.readBoolean();
            head.function = in.readInt();
            head.operation = in.readInt();
            head.sequence = in.readInt();
            try
            {
               if (head.isResponse)
                  onResponse(head, in);
               else
                  onRequest(head, in);
            }
            catch (Exception ex)
            {
               System.err.println("ds.api: message of function " + head.function + " failed: " + ex);
            }
         }
      }
      catch (IOException ex)
      {
         // The connection closed.
      }
      active = false;
      comm.close();
      wakeAll();
   }
   
   private void onResponse(DS_ApiHeader head, DataInputStream in) throws IOException
   {
      DS_Pending_Msg_List msg;
      synchronized (pending)
      {
         msg = pending.remove(head.sequence);
      }
      if (msg == null)
         return;
      msg.api.readResponse(in);
      synchronized (msg)
      {
         msg.done = true;
         msg.notifyAll();
      }
   }
   
   private void onRequest(DS_ApiHeader head, DataInputStream in)
   {
      DS_ApiRequest request = new DS_ApiRequest();
      request.function = head.function;
      request.operation = head.operation;
      for (DS_RequestListener listener : listeners)
      {
         for (int function : listener.getApiNumber())
         {
            if (function == head.function)
            {
               listener.onReceiveRequest(head, request, new DS_Communicator(in));
               return;
            }
         }
      }
   }
   
   private void wakeAll()
   {
      List<DS_Pending_Msg_List> waiting;
      synchronized (pending)
      {
         waiting = new ArrayList<DS_Pending_Msg_List>(pending.values());
      }
      for (DS_Pending_Msg_List msg : waiting)
      {
         synchronized (msg)
         {
            msg.notifyAll();
         }
      }
   }
}
