/*
 * Part of the ds.api replacement: a small working stand-in for the ds.api client library, which
 * can't be had. Own code, written from DSApi's calls.
 */
package ds.api.abstractapi.enc;

/**
 * The DS-System's RSA public key as the client holds it; the plain connection does not use it,
 * so it gives the same key as ClnPublicKey.
 */
public class DSSPublicKey extends ClnPublicKey
{
}
