/*
 * Gathers one file's backup stream across calls to parseFileBuffer, which reads the 36-byte header
 * as soon as it has arrived to learn the stream's total length. Once that many bytes are in,
 * finish decrypts the file, writes it with its write time, adds its size to the restore amount and
 * calls onRestored, the hook that subclasses override. The received buffer, expected length and
 * finished flag are shared by these steps, and initRestore, which the constructor calls, clears
 * them for a new stream.
 */
package com.welvaza.android.process.restore;

import android.content.ContextWrapper;

import com.welvaza.android.process.backup.ProcessBackupData;
import com.welvaza.welvaza13100.AppSettings;
import com.welvaza.welvaza13100.DSCipher;
import com.welvaza.welvaza13100.DSFileInfo;
import com.welvaza.welvaza13100.Utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Takes the blocks of one file's backup stream (the layout is at the top of ProcessBackupData)
 * as the DS-System sends them, and once the whole stream is in, decrypts the file and writes it
 * to curFileInfo.FilePath with its write time. Restored bytes count toward the restore amount.
 */
public class ProcessRestoreData
{
   public DSFileInfo curFileInfo;
   public AclHandler aclHandler = new AclHandler();
   
   /**
    * Every byte received since the last initRestore or finish, header included.
    */
   private ByteArrayOutputStream received;
   /**
    * The total stream length, or -1 while the header has not been read.
    */
   private long expected;
   private boolean finished;
   private int compType = 0;
   
   public ProcessRestoreData(DSFileInfo fileInfo)
   {
      curFileInfo = fileInfo;
      initRestore();
   }
   
   public void initRestore()
   {
      received = new ByteArrayOutputStream();
      expected = -1;
      finished = false;
   }
   
   public void parseFileBuffer(byte[] buffer, int operation, long backupType, ContextWrapper cw, byte[] encIV)
         throws Exception
   {
      received.write(buffer);
      // The header is read only once, when 36 bytes are in; the compression type, file length and
      // write time are skipped here. For example, an ACL length of 40 and an encrypted length of
      // 1040 give an expected 36 + 40 + 1040 = 1116 bytes.
      if (expected < 0 && received.size() >= ProcessBackupData.HEADER_LENGTH)
      {
         DataInputStream in = new DataInputStream(new ByteArrayInputStream(received.toByteArray()));
         if (in.readInt() != ProcessBackupData.STREAM_MAGIC)
            throw new IOException("Not a backup stream");
         in.readInt();
         int aclLength = in.readInt();
         in.readLong();
         in.readLong();
         expected = ProcessBackupData.HEADER_LENGTH + aclLength + in.readLong();
      }
      if (expected >= 0 && received.size() >= expected)
         finish(cw, encIV);
   }
   
   private void finish(ContextWrapper cw, byte[] encIV) throws Exception
   {
      // Fields are read in the order the backup wrote them, so the ACL and the encrypted bytes
      // come after the six header fields.
      DataInputStream in = new DataInputStream(new ByteArrayInputStream(received.toByteArray()));
      in.readInt();
      compType = in.readInt();
      byte[] acl = new byte[in.readInt()];
      long length = in.readLong();
      long writeTime = in.readLong();
      byte[] encrypted = new byte[(int) in.readLong()];
      in.readFully(acl);
      in.readFully(encrypted);
      aclHandler.parse(acl);
      
      DSCipher cipher = new DSCipher();
      // The IV comes from the caller and the key from AppSettings.PRIVATE_KEY, the same pair the
      // backup encrypted with.
      cipher.initDecrypt(encIV, AppSettings.PRIVATE_KEY.getBytes());
      byte[] plain = cipher.decryptDataFinal(encrypted);
      // A decrypted length that differs from the header's file length aborts the restore before
      // anything is written.
      if (plain.length != length)
         throw new IOException("Restored " + plain.length + " bytes of " + length);
      
      File target = new File(curFileInfo.FilePath);
      // The parent dir is created first so that opening the output file does not fail on a missing
      // folder.
      Utils.createDeviceDir(target.getParent());
      try (FileOutputStream out = new FileOutputStream(target))
      {
         out.write(plain);
      }
      // The write time is set after the try block has closed the stream, so the write cannot move
      // it afterwards.
      target.setLastModified(writeTime);
      AppSettings.setRestoreAmount(AppSettings.getRestoreAmount() + plain.length);
      // The buffer is dropped once the file is written, but expected keeps its value until
      // initRestore.
      received = new ByteArrayOutputStream();
      finished = true;
      onRestored(cw, target);
   }
   
   /** Called with each file once it is back in place. */
   protected void onRestored(ContextWrapper cw, File file) throws Exception
   { }
   
   public boolean isFinished()
   {
      return finished;
   }
   
   public int getCompressType()
   {
      return compType;
   }
}
