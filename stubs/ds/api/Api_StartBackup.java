/*
 * Part of the ds.api replacement: a small working stand-in for the ds.api client library, which
 * can't be had. Own code, written from DSApi's calls.
 */
package ds.api;

import ds.api.abstractapi.DS_Api;
import ds.api.abstractapi.DS_ApiOperation;
import java.util.Date;

/** API function 114. */
public class Api_StartBackup extends DS_Api
{
   public static final DS_ApiOperation R_REQUEST = DS_ApiOperation.R_REQUEST;

   public int reqReqID;
   public int reqBackupType;
   public String reqDescription;
   public Date reqLastBackup;
   public int reqVersion;
   public int reqConnectType;
   public int reqServerType;
   public int reqVerMajor;
   public int reqVerMinor;
   public String reqNetProvider;
   public int reqExtraFlag;
   public String reqSizeCookie;
   public Date reqSyncTime;

   public Api_StartBackup()
   {
      super(114, null);
   }
}
