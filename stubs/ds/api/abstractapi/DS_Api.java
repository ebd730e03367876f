/*
 * Part of the ds.api replacement: a small working stand-in for the ds.api client library, which
 * can't be had. Own code, written from DSApi's calls.
 */
package ds.api.abstractapi;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * An API function: its req* fields and RequestList are the request, its resp* fields, Response
 * and ResponseList the response. On the wire a request is its req* fields, the list's count and
 * items; a response is Response's flags, status and text, the resp* fields, count and items.
 */
public abstract class DS_Api
{
   public DS_ApiHeader Request_Header;
   public DS_ApiRequest Request;
   public DS_ApiResponse Response = new DS_ApiResponse();
   public ArrayList<Object> RequestList = new ArrayList<Object>();
   public ArrayList<Object> ResponseList = new ArrayList<Object>();
   
   private final int function;
   private final Class<? extends DS_ListItem> listClass;
   
   protected DS_Api(int function, Class<? extends DS_ListItem> listClass)
   {
      this.function = function;
      this.listClass = listClass;
   }
   
   public int getFunction()
   {  return function; }
   
   /** Whether the request list's count goes as a long rather than an int. */
   protected boolean isListCountLong()
   {  return false; }
   
   public DS_ListItem getNewListItem()
   {
      try
      {  return listClass.getDeclaredConstructor().newInstance(); }
      catch (Exception ex)
      {  throw new IllegalStateException("No list item for function " + function, ex); }
   }
   
   /** Reads the req* fields of a received request. */
   public void ReceiveRequest(DS_Communicator connection) throws IOException
   {
      DS_CommunicationApi.readFields(connection.in, this, "req");
   }
   
   /** Reads the request list that follows the req* fields. */
   public void ReceiveRequestList(DS_Communicator connection) throws IOException
   {
      long n = isListCountLong() ? connection.in.readLong() : connection.in.readInt();
      RequestList.clear();
      for (long i = 0; i < n; i++)
      {
         DS_ListItem item = getNewListItem();
         item.Receive(connection);
         RequestList.add(item);
      }
   }
   
   /** The size of the req* fields on the wire. */
   public int getSize()
   {
      return DS_CommunicationApi.sizeOf(this, "req");
   }
   
   void writeRequest(DataOutputStream out) throws IOException
   {
      DS_CommunicationApi.writeFields(out, this, "req");
      if (isListCountLong())
         out.writeLong(RequestList.size());
      else
         out.writeInt(RequestList.size());
      for (Object item : RequestList)
         DS_CommunicationApi.writeFields(out, item, "");
   }
   
   void writeResponse(DataOutputStream out) throws IOException
   {
      DS_ApiResponse r = (Response != null) ? Response : new DS_ApiResponse();
      out.writeLong(r.flags);
      out.writeLong(r.status);
      DS_CommunicationApi.writeValue(out, String.class, r.ErrorText);
      DS_CommunicationApi.writeFields(out, this, "resp");
      out.writeInt(ResponseList.size());
      for (Object item : ResponseList)
         DS_CommunicationApi.writeFields(out, item, "");
   }
   
   void readResponse(DataInputStream in) throws IOException
   {
      DS_ApiResponse r = new DS_ApiResponse();
      r.flags = in.readLong();
      r.status = in.readLong();
      r.ErrorText = (String) DS_CommunicationApi.readValue(in, String.class);
      if (r.ErrorText == null)
         r.ErrorText = "";
      DS_CommunicationApi.readFields(in, this, "resp");
      int n = in.readInt();
      ArrayList<Object> list = new ArrayList<Object>();
      for (int i = 0; i < n; i++)
      {
         DS_ListItem item = getNewListItem();
         DS_CommunicationApi.readFields(in, item, "");
         list.add(item);
      }
      ResponseList = list;
      Response = r;
   }
}
