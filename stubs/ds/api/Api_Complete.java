/*
 * Part of the ds.api replacement: a small working stand-in for the ds.api client library, which
 * can't be had. Own code, written from DSApi's calls.
 */
package ds.api;

import ds.api.abstractapi.DS_Api;
import ds.api.abstractapi.DS_ApiOperation;

/** API function 113, its list items Complete_List. */
public class Api_Complete extends DS_Api
{
   public static final DS_ApiOperation R_REQUEST = DS_ApiOperation.R_REQUEST;

   public int reqStatus;

   public Api_Complete()
   {
      super(113, Complete_List.class);
   }
}
