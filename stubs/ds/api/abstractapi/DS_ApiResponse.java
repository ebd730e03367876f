/*
 * Part of the ds.api replacement: a small working stand-in for the ds.api client library, which
 * can't be had. Own code, written from DSApi's calls.
 */
package ds.api.abstractapi;

/**
 * The outcome of a request: flags 0 and status 0 when it went well, else an error text.
 */
public class DS_ApiResponse
{
   public long flags = 0;
   public long status = 0;
   public String ErrorText = "";
}
