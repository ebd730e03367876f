/*
 * Part of the ds.api replacement: a small working stand-in for the ds.api client library, which
 * can't be had. Own code, written from DSApi's calls.
 */
package ds.api;

import ds.api.abstractapi.DS_Api;
import ds.api.abstractapi.DS_ApiOperation;

/** API function 101. */
public class Api_LoginW extends DS_Api
{
   public static final DS_ApiOperation R_REQUEST = DS_ApiOperation.R_REQUEST;

   public byte[] reqAppInfo;
   public String reqApplication;
   public String reqUserID;
   public String reqPassword;
   public long respUserFlags;
   public String respAppProfile;

   public Api_LoginW()
   {
      super(101, null);
   }
}
