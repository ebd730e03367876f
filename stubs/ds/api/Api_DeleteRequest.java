/*
 * Part of the ds.api replacement: a small working stand-in for the ds.api client library, which
 * can't be had. Own code, written from DSApi's calls.
 */
package ds.api;

import ds.api.abstractapi.DS_Api;
import ds.api.abstractapi.DS_ApiOperation;
import java.util.Date;

/** API function 222, its list items DeleteRequest_List. */
public class Api_DeleteRequest extends DS_Api
{
   public static final DS_ApiOperation R_ACTIVATE = DS_ApiOperation.R_ACTIVATE;
   public static final DS_ApiOperation R_REQUEST = DS_ApiOperation.R_REQUEST;

   public int reqOnLineAmount;
   public int reqReqID;
   public Date reqBackupTimeReq;
   public Date reqSyncTime;
   public boolean reqCheckSync;
   public String reqDescription;
   public int reqType;
   public int reqApplID;
   public long reqDirID;

   public Api_DeleteRequest()
   {
      super(222, DeleteRequest_List.class);
   }

   @Override
   protected boolean isListCountLong()
   {  return true; }
}
