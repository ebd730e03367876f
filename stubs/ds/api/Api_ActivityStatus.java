/*
 * Part of the ds.api replacement: a small working stand-in for the ds.api client library, which
 * can't be had. Own code, written from DSApi's calls.
 */
package ds.api;

import ds.api.abstractapi.DS_Api;
import ds.api.abstractapi.DS_ApiOperation;

/** API function 112. */
public class Api_ActivityStatus extends DS_Api
{
   public static final DS_ApiOperation R_UPDATE = DS_ApiOperation.R_UPDATE;

   public int reqStatus;

   public Api_ActivityStatus()
   {
      super(112, null);
   }
}
