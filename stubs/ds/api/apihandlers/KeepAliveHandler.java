/*
 * Part of the ds.api replacement: a small working stand-in for the ds.api client library, which
 * can't be had. Own code, written from DSApi's calls.
 */
package ds.api.apihandlers;

import ds.api.abstractapi.DS_Api;
import ds.api.abstractapi.DS_ApiHeader;
import ds.api.abstractapi.DS_ApiManager;
import ds.api.abstractapi.DS_ApiOperation;
import ds.api.abstractapi.DS_ApiRequest;
import ds.api.abstractapi.DS_Communicator;
import ds.api.abstractapi.DS_RequestListener;

/**
 * Answers the other side's keep-alive requests (function 100) with an empty response.
 */
public class KeepAliveHandler implements DS_RequestListener
{
   public static final int FUNCTION = 100;
   
   private final DS_ApiManager manager;
   
   public KeepAliveHandler(DS_ApiManager manager)
   {
      this.manager = manager;
   }
   
   @Override
   public int[] getApiNumber()
   {
      return new int[] { FUNCTION };
   }
   
   @Override
   public void onReceiveRequest(DS_ApiHeader head, DS_ApiRequest request, DS_Communicator connection)
   {
      try
      {
         manager.SendResponse(new DS_Api(FUNCTION, null) {}, new DS_ApiOperation(request.operation),
               head.getSequenceNumber());
      }
      catch (Exception ex)
      {  System.err.println("keep-alive: " + ex); }
   }
}
