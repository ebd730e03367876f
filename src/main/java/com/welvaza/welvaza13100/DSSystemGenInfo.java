/*
 * Mutable record of one stored file generation: IDs, times, sizes, attributes, format and option
 * flags, encryption IV, signature and ACL data with its length.
 */
package com.welvaza.welvaza13100;

public class DSSystemGenInfo {
    public int FileID;
    public int GenerationID;
    public int BackupTime;
    public long WriteDate;
    public int FileAttr;
    public byte[] FileName;
    public long FileSize;
    public int AchiveID;
    public int AchiveTime;
    public long StreamSize;
    public int FormatFlags;
    public int BackupOptions;
    public int AclLen;
    public byte[] EncryptionIV;
    public byte[] DataSignature;
    public byte[] AclData;
}
