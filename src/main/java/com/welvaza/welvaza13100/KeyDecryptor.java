package com.welvaza.welvaza13100;

/**
 * Turns a stored key into the key the ciphers use.
 */
public class KeyDecryptor
{
   /**
    * Gives the key fitted to keyBits bits, one byte a character: a longer key is cut, a shorter
    * one repeated (Utils.autoComplete). An empty key stays empty.
    */
   public static String decodeCriKey(String key, int keyBits)
   {
      if (key == null || key.length() == 0)
         return "";
      return Utils.autoComplete(key, keyBits / 8);
   }
}
