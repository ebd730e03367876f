/*
 * Part of the ds.api replacement: a small working stand-in for the ds.api client library, which
 * can't be had. Own code, written from DSApi's calls.
 */
package ds.api.abstractapi;

/**
 * Handed the requests the other side sends for the functions that getApiNumber lists. The
 * listener reads the request's fields and list from connection itself.
 */
public interface DS_RequestListener
{
   int[] getApiNumber();
   
   void onReceiveRequest(DS_ApiHeader head, DS_ApiRequest request, DS_Communicator connection);
}
