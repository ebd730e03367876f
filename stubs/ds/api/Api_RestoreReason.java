/*
 * Part of the ds.api replacement: a small working stand-in for the ds.api client library, which
 * can't be had. Own code, written from DSApi's calls.
 */
package ds.api;

import ds.api.abstractapi.DS_Api;
import ds.api.abstractapi.DS_ApiOperation;

/** API function 118, its list items RestoreReason_List. */
public class Api_RestoreReason extends DS_Api
{
   public static final DS_ApiOperation R_UPDATEREASONS = DS_ApiOperation.R_UPDATEREASONS;

   public int reqBoxID;

   public Api_RestoreReason()
   {
      super(118, RestoreReason_List.class);
   }
}
