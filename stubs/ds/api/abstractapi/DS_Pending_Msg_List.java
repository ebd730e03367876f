/*
 * Part of the ds.api replacement: a small working stand-in for the ds.api client library, which
 * can't be had. Own code, written from DSApi's calls.
 */
package ds.api.abstractapi;

/**
 * A request sent and waiting for its response.
 */
public class DS_Pending_Msg_List
{
   final int sequence;
   final DS_Api api;
   boolean done = false;
   
   DS_Pending_Msg_List(int sequence, DS_Api api)
   {
      this.sequence = sequence;
      this.api = api;
   }
}
