/*
 * Part of the ds.api replacement: a small working stand-in for the ds.api client library, which
 * can't be had. Own code, written from DSApi's calls.
 */
package ds.api.abstractapi;

import java.io.IOException;

/**
 * An item of an API's request or response list; its public fields are its wire form.
 */
public class DS_ListItem
{
   public void Receive(DS_Communicator connection) throws IOException
   {
      DS_CommunicationApi.readFields(connection.in, this, "");
   }
   
   /** The item's size on the wire. */
   public int getSize()
   {
      return DS_CommunicationApi.sizeOf(this, "");
   }
}
