/*
 * Part of the ds.api replacement: a small working stand-in for the ds.api client library, which
 * can't be had. Own code, written from DSApi's calls.
 */
package ds.api;

import ds.api.abstractapi.DS_Api;
import ds.api.abstractapi.DS_ApiOperation;
import java.util.Date;

/** API function 117, its list items RestoreReqFiles_List. */
public class Api_RestoreReqFiles extends DS_Api
{
   public static final DS_ApiOperation R_ADD = DS_ApiOperation.R_ADD;

   public int reqReqID;
   public int reqApplID;
   public Date reqFromTime;
   public Date reqBackupTimeReq;
   public String reqDirName;
   public long reqDirIDReq;

   public Api_RestoreReqFiles()
   {
      super(117, RestoreReqFiles_List.class);
   }
}
