/*
 * Part of the ds.api replacement: a small working stand-in for the ds.api client library, which
 * can't be had. Own code, written from DSApi's calls.
 */
package ds.api;

import ds.api.abstractapi.DS_Api;
import ds.api.abstractapi.DS_ApiOperation;

/** API function 111, its list items BoxRemoteWipe_List. */
public class Api_BoxRemoteWipe extends DS_Api
{
   public static final DS_ApiOperation R_REQUEST = DS_ApiOperation.R_REQUEST;
   public static final DS_ApiOperation R_UPDATE = DS_ApiOperation.R_UPDATE;


   public Api_BoxRemoteWipe()
   {
      super(111, BoxRemoteWipe_List.class);
   }
}
