/*
 * Checks that DSCipher decrypts what it encrypted under the stored key, and that it rejects a
 * final block whose pad length cannot fit.
 */
package com.welvaza.welvaza13100;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import javax.crypto.BadPaddingException;

@RunWith(RobolectricTestRunner.class)
public class DSCipherTest
{
   private final byte[] iv = "0123456789abcdef".getBytes();
   
   @Test
   public void blockRoundTripUnderTheStoredKey() throws Exception
   {
      DSCipher cipher = new DSCipher();
      // A short stored key is fitted to 128 bits.
      AppSettings.PRIVATE_KEY = cipher.getDecryptKey("secret");
      // "secret" repeated three times gives 18 characters, cut to 16: secretsecretsecr.
      assertEquals("secretsecretsecr", AppSettings.PRIVATE_KEY);
      
      byte[] plain = "twenty one bytes here".getBytes();
      byte[] encrypted = cipher.doDataEncrypt(plain, iv);
      // 21 bytes are padded up to the next 16-byte boundary, which is 32.
      assertEquals(32, encrypted.length);
      
      // doDataEncrypt took no key, so decrypting with the PRIVATE_KEY bytes shows it used the
      // stored key.
      cipher.initDecrypt(iv, AppSettings.PRIVATE_KEY.getBytes());
      assertArrayEquals(plain, cipher.decryptDataFinal(encrypted));
   }
   
   @Test
   public void wrongPadLengthFails() throws Exception
   {
      byte[] key = "0123456789ABCDEF".getBytes();
      byte[] block = new byte[16];
      block[15] = 40; // more than the data holds
      DSCipher cipher = new DSCipher();
      byte[] encrypted = cipher.encrypt(block, iv, key);
      cipher.initDecrypt(iv, key);
      try
      {
         cipher.decryptDataFinal(encrypted);
         fail();
      }
      catch (BadPaddingException expected)
      { }
   }
}
