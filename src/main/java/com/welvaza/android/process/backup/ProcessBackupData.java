package com.welvaza.android.process.backup;

import android.content.ContextWrapper;

import com.welvaza.welvaza13100.BackupData;
import com.welvaza.welvaza13100.DSCipher;
import com.welvaza.welvaza13100.Utils;
import com.welvaza.welvaza13100.data.model.DSDeltaInfo;
import com.welvaza.welvaza13100.data.model.DataSelection;

import ds.api.Api_BackupFileW;
import ds.api.BackupFileW_List;
import ds.api.abstractapi.DS_ApiManager;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * Sends one file's backup stream to the DS-System in Api_BackupFileW blocks.
 * <p>
 * The stream (big-endian), which the restore reads back:
 * <pre>
 *   int   STREAM_MAGIC
 *   int   compression type (0: none)
 *   int   ACL length A
 *   long  the file's length
 *   long  the file's last write time, ms
 *   long  encrypted length E
 *   A     the ACL data: for device files (types 7, 8, 9, 10, 13) a 24-byte header (int ACL_MAGIC,
 *         int ACL_VERSION, int type, int data length, long write time) and the data, an image's
 *         thumbnail or else the file's local path in UTF-8; none for data files
 *   E     the file, padded as DSCipher pads it and AES-128-CBC encrypted under the file's IV and
 *         the private key
 * </pre>
 * Blocks of BLOCK_SIZE go as R_ADD requests without waiting for an answer, the last one as
 * R_CLOSE, whose response tells whether the whole stream arrived.
 */
public class ProcessBackupData
{
   public static final int STREAM_MAGIC = 0x44535354;
   public static final int HEADER_LENGTH = 36;
   public static final int ACL_MAGIC = 0x4453414C;
   public static final int ACL_HEADER_LENGTH = 24;
   public static final int ACL_VERSION = 1;
   public static final int BLOCK_SIZE = 32000;
   
   public static boolean isDeviceFile(int type)
   {
      return type == 7 || type == 8 || type == 9 || type == 10 || type == 13;
   }
   
   public void backup(BackupData backupData, DSDeltaInfo deltaInfo, Api_BackupFileW backupFileW,
         DSCipher dsCipher, DS_ApiManager manager, ContextWrapper cw) throws Exception
   {
      File file = new File(backupData.localFilePath);
      byte[] plain = Utils.getBytesFromFile(backupData.localFilePath);
      if (plain == null)
         throw new FileNotFoundException(backupData.localFilePath);
      backupData.writeTime = file.lastModified();
      backupData.aclData = isDeviceFile(backupData.type) ? buildAcl(backupData) : null;
      byte[] encrypted = dsCipher.doDataEncrypt(plain, backupData.encIV);
      if (encrypted == null)
         throw new Exception("Could not encrypt " + backupData.localFilePath);
      
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      DataOutputStream out = new DataOutputStream(bytes);
      int aclLength = (backupData.aclData == null) ? 0 : backupData.aclData.length;
      out.writeInt(STREAM_MAGIC);
      out.writeInt(backupData.compType);
      out.writeInt(aclLength);
      out.writeLong(plain.length);
      out.writeLong(backupData.writeTime);
      out.writeLong(encrypted.length);
      if (aclLength > 0)
         out.write(backupData.aclData);
      out.write(encrypted);
      byte[] stream = bytes.toByteArray();
      
      backupFileW.reqFileID = backupData.fileID;
      backupFileW.reqFileName = backupData.fileName;
      backupFileW.reqGenID = (int) backupData.backupTime;
      backupFileW.reqWriteTime = backupData.writeTime;
      backupFileW.reqEncIV = backupData.encIV;
      backupFileW.reqSignature = backupData.signature;
      backupFileW.reqStreamSize = stream.length;
      for (int offset = 0; offset < stream.length; offset += BLOCK_SIZE)
      {
         BackupFileW_List block = new BackupFileW_List();
         block.FileBuffer = Arrays.copyOfRange(stream, offset, Math.min(stream.length, offset + BLOCK_SIZE));
         backupFileW.RequestList.clear();
         backupFileW.RequestList.add(block);
         if (offset + BLOCK_SIZE >= stream.length)
            manager.SendRequest(backupFileW, Api_BackupFileW.R_CLOSE);
         else
            manager.removePending(manager.SendRequest(backupFileW, Api_BackupFileW.R_ADD, false));
      }
      backupFileW.RequestList.clear();
      
      deltaInfo.FileID = backupData.fileID;
      deltaInfo.BackupType = backupFileW.reqGenID;
      deltaInfo.Signature = backupData.signature;
   }
   
   private byte[] buildAcl(BackupData backupData)
   {
      byte[] data = null;
      if (backupData.type == 7)
         data = DataSelection.getThumbnail(backupData.localFilePath);
      if (data == null)
         data = backupData.localFilePath.getBytes(java.nio.charset.StandardCharsets.UTF_8);
      ByteBuffer acl = ByteBuffer.allocate(ACL_HEADER_LENGTH + data.length);
      acl.putInt(ACL_MAGIC).putInt(ACL_VERSION).putInt(backupData.type).putInt(data.length)
            .putLong(backupData.writeTime).put(data);
      return acl.array();
   }
}
