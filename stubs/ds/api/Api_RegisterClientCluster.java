/*
 * Part of the ds.api replacement: a small working stand-in for the ds.api client library, which
 * can't be had. Own code, written from DSApi's calls.
 */
package ds.api;

import ds.api.abstractapi.DS_Api;
import ds.api.abstractapi.DS_ApiOperation;

/** API function 106, its list items RegisterClientCluster_List. */
public class Api_RegisterClientCluster extends DS_Api
{
   public static final DS_ApiOperation R_UPDATE = DS_ApiOperation.R_UPDATE;

   public String reqDSBoxNumber;

   public Api_RegisterClientCluster()
   {
      super(106, RegisterClientCluster_List.class);
   }
}
