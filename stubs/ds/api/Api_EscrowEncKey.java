/*
 * Part of the ds.api replacement: a small working stand-in for the ds.api client library, which
 * can't be had. Own code, written from DSApi's calls.
 */
package ds.api;

import ds.api.abstractapi.DS_Api;
import ds.api.abstractapi.DS_ApiOperation;

/** API function 103. */
public class Api_EscrowEncKey extends DS_Api
{
   public static final DS_ApiOperation R_REQUEST = DS_ApiOperation.R_REQUEST;
   public static final DS_ApiOperation R_UPDATE = DS_ApiOperation.R_UPDATE;

   public long reqEscrowOption;
   public int reqAccEncType;
   public int reqPrivEncType;
   public String reqAccKey;
   public String reqPrivKey;
   public long respEscrowOption;

   public Api_EscrowEncKey()
   {
      super(103, null);
   }
}
