/*
 * Part of the ds.api replacement: a small working stand-in for the ds.api client library, which
 * can't be had. Own code, written from DSApi's calls.
 */
package ds.api.abstractapi;

/**
 * The function and operation of a request that the other side sent.
 */
public class DS_ApiRequest
{
   public int function;
   public int operation;
}
