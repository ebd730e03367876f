/*
 * Part of the ds.api replacement: a small working stand-in for the ds.api client library, which
 * can't be had. Own code, written from DSApi's calls.
 */
package ds.api.abstractapi.enc;

import java.math.BigInteger;
import java.security.KeyPairGenerator;
import java.security.interfaces.RSAPublicKey;

/**
 * The client's RSA public key, made once for the process.
 */
public class ClnPublicKey
{
   private static final RSAPublicKey KEY = generate();
   
   private static RSAPublicKey generate()
   {
      try
      {
         KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
         generator.initialize(1024);
         return (RSAPublicKey) generator.generateKeyPair().getPublic();
      }
      catch (Exception ex)
      {  throw new IllegalStateException(ex); }
   }
   
   public BigInteger getModulus()
   {  return KEY.getModulus(); }
   
   public BigInteger getExponent()
   {  return KEY.getPublicExponent(); }
}
