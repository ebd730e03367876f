/*
 * Part of the ds.api replacement: a small working stand-in for the ds.api client library, which
 * can't be had. Own code, written from DSApi's calls.
 */
package ds.api.abstractapi;

public class StaticSelectable
{
   /** A manager for the connection; version is the protocol version, 0 here. */
   public static DS_ApiManager_Ver1 createManager(DS_Communicator comm, int version)
   {
      return new DS_ApiManager_Ver1(comm);
   }
}
