/*
 * Part of the ds.api replacement: a small working stand-in for the ds.api client library, which
 * can't be had. Own code, written from DSApi's calls.
 */
package ds.api.abstractapi;

/**
 * The header of a message: a request or a response, its function, operation and sequence number.
 */
public class DS_ApiHeader
{
   public boolean isResponse;
   public int function;
   public int operation;
   public int sequence;
   
   public int getSequenceNumber()
   {
      return sequence;
   }
}
