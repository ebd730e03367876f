/*
 * Part of the ds.api replacement: a small working stand-in for the ds.api client library, which
 * can't be had. Own code, written from DSApi's calls.
 */
package ds.api;

import ds.api.abstractapi.DS_Api;
import ds.api.abstractapi.DS_ApiOperation;
import java.util.Date;

/** API function 116. */
public class Api_RestoreRequest extends DS_Api
{
   public static final DS_ApiOperation R_ACTIVATE = DS_ApiOperation.R_ACTIVATE;

   public int reqReqID;
   public int reqApplID;
   public String reqDescription;
   public String reqUserName;
   public Date reqSyncTime;
   public boolean reqCheckSync;

   public Api_RestoreRequest()
   {
      super(116, null);
   }
}
