/*
 * Part of the ds.api replacement: a small working stand-in for the ds.api client library, which
 * can't be had. Own code, written from DSApi's calls.
 */
package ds.api;

import ds.api.abstractapi.DS_Api;
import ds.api.abstractapi.DS_ApiOperation;
import java.util.Date;

/** API function 119, its list items SyncDir_List. */
public class Api_SyncDir extends DS_Api
{
   public static final DS_ApiOperation R_REQUESTSYNCTIME = DS_ApiOperation.R_REQUESTSYNCTIME;
   public static final DS_ApiOperation R_REQUEST = DS_ApiOperation.R_REQUEST;

   public int reqReqID;
   public String reqDirName;
   public long reqDirType;
   public Date reqLastBackup;
   public String reqSizeCookie;

   public Api_SyncDir()
   {
      super(119, SyncDir_List.class);
   }
}
