/*
 * Supplies a new JDK MessageDigest for MD5, which callers then use to hash bytes.
 */
package com.welvaza.welvaza13100.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Utils
{
   public MessageDigest getMD5() throws NoSuchAlgorithmException
   {
      return MessageDigest.getInstance("MD5");
   }
}
