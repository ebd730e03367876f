/*
 * Part of the ds.api replacement: a small working stand-in for the ds.api client library, which
 * can't be had. Own code, written from DSApi's calls.
 */
package ds.api.abstractapi;

/**
 * Sends requests and responses over a connection and hands received requests to listeners.
 */
public abstract class DS_ApiManager
{
   /** Sends the request and waits for its response, which fills api. */
   public abstract DS_Pending_Msg_List SendRequest(DS_Api api, DS_ApiOperation op) throws Exception;
   
   /** With wait false, returns as soon as the request is sent. */
   public abstract DS_Pending_Msg_List SendRequest(DS_Api api, DS_ApiOperation op, boolean wait) throws Exception;
   
   public abstract void SendResponse(DS_Api api, DS_ApiOperation op, int sequence) throws Exception;
   
   /** Forgets a request sent without waiting; its response is dropped. */
   public abstract void removePending(DS_Pending_Msg_List msg);
   
   public abstract void addRequestListener(DS_RequestListener listener);
   
   public abstract boolean isActive();
   
   public abstract void Disconnect();
}
