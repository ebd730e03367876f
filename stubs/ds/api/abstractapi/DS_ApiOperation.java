/*
 * Part of the ds.api replacement: a small working stand-in for the ds.api client library, which
 * can't be had. Own code, written from DSApi's calls.
 */
package ds.api.abstractapi;

/**
 * An operation of an API function, sent in each message header.
 */
public class DS_ApiOperation
{
   public static final DS_ApiOperation R_REQUEST = new DS_ApiOperation(1);
   public static final DS_ApiOperation R_UPDATE = new DS_ApiOperation(2);
   public static final DS_ApiOperation R_LIST = new DS_ApiOperation(3);
   public static final DS_ApiOperation R_ADD = new DS_ApiOperation(4);
   public static final DS_ApiOperation R_ACTIVATE = new DS_ApiOperation(5);
   public static final DS_ApiOperation R_CANCEL = new DS_ApiOperation(6);
   public static final DS_ApiOperation R_CLOSE = new DS_ApiOperation(7);
   public static final DS_ApiOperation R_REQUESTDIR = new DS_ApiOperation(8);
   public static final DS_ApiOperation R_REQUESTSYNCTIME = new DS_ApiOperation(9);
   public static final DS_ApiOperation R_UPDATEREASONS = new DS_ApiOperation(10);
   
   public final int Operation;
   
   public DS_ApiOperation(int operation)
   {
      Operation = operation;
   }
}
