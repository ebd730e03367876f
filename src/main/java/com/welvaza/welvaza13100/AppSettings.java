/*
 * Holds the app's static settings, keys and local SQLite store of backup records, event logs,
 * restore reasons and the running operation's activity status. init must run before any other
 * call, because every query goes through the db and settings fields that it opens. The BDIR,
 * FNAME, BLOG and DELTA tables carry the backup set's table id in their names and are linked by
 * DIR_ID and FILE_ID, and BLOG holds one row per file and generation. Sync code rebuilds these
 * records from the DS-System, backup code adds generations, and restore code reads them back to
 * find each file's path and IV.
 */
package com.welvaza.welvaza13100;

import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;

import com.welvaza.welvaza13100.data.model.DSDeltaInfo;
import com.welvaza.welvaza13100.data.model.DataSelection;

import ds.api.RestoreReason_List;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Vector;

/**
 * The app's static settings and local store. init, called by the start with the app's Context,
 * opens them: the settings are the default SharedPreferences (the start's settings screen edits
 * the same store), the rest is an SQLite database.
 */
public class AppSettings
{
   public static final int COMPLETE_LENGTH = 16;
   public static final int IV_LENGTH = 16;
   
   // Key cookie encryption types.
   public static final int ENC_OLD_AES128 = 1;
   public static final int ENC_OLD_AES192 = 2;
   public static final int ENC_OLD_AES256 = 3;
   public static final int ENC_DES = 4;
   public static final int ENC_AES128_IV = 5;
   
   // Flags of the login's respUserFlags.
   public static final long CLNT_LOGIN_NEED_DSCLIENT_INFO = 0x0100;
   public static final long CLNT_LOGIN_NEED_CLUSTER_INFO = 0x0200;
   
   // Escrow options.
   public static final long OPT_SYSTEM_ESCROWKEY_ENABLED = 0x01;
   public static final long OPT_CLIENT_ESCROWKEY_ENABLED = 0x02;
   public static final long OPT_CLIENT_PRIVKEY_ESCROWED = 0x04;
   public static final long OPT_CLIENT_ACCKEY_ESCROWED = 0x08;
   
   // Client info attribute ids.
   public static final int CLIENTINFO_ID_COMPUTERNAME = 1;
   public static final int CLIENTINFO_ID_OPERATING_SYSTEM = 2;
   public static final int CLIENTINFO_ID_DATABASE_BUILD = 3;
   public static final int CLIENTINFO_ID_DBMS = 4;
   public static final int CLIENTINFO_ID_DSCLIENT_VERSION = 5;
   public static final int CLIENTINFO_ID_MIN_SYSTEM_VERSION = 6;
   public static final int CLIENTINFO_ID_INSTALLATION_TYPE = 7;
   public static final int CLIENTINFO_USERINFO_COUNTRY = 8;
   public static final int CLIENTINFO_USERINFO_EMPLOYEES = 9;
   public static final int CLIENTINFO_USERINFO_INDUSTRY = 10;
   
   public static final String CLIENT_INFO_OS = "Android ";
   public static final String CLIENT_INFO_DATABASE_BUILD = "1";
   public static final String CLIENT_INFO_DBMS = "SQLite";
   public static final String CLIENT_INFO_DSCLIENT_VERSION = "1.3.0";
   public static final String CLIENT_INFO_MIN_DSSYSTEM_VERSION = "5.2.0";
   public static final String CLIENT_INFO_INSTALLATION = "Regular";
   
   /** The application type of the login; 101 is a retention. */
   public static int ACTIVITY_TYPE = 1;
   
   /** Display names of the backup item types 0 to 15. */
   public static final String[] DATATYPE_NAMES = { "alarms", "browser bookmarks", "call logs",
      "contacts", "music playlists", "settings", "user dictionary", "images", "videos",
      "user apps", "SD card files", "SMS", "MMS", "music", "calendar", "launcher" };
   
   public static String STATUS_DELETE_RESULT_SUCCESS = "delete data successful!!";
   public static String STATUS_DELETE_RESULT_WARN = "delete data finished with warnings.";
   public static String STATUS_DELETE_RESULT_ERR = "delete data finished with errors.";
   
   /** 1 once a running restore has failed a file. */
   public static int OperateStatus = 0;
   
   public static String ALARM_URI_CONTENT = "";
   
   public static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
   
   // Loaded from the settings by loadSettings.
   public static Vector<String> PRIMARY_IP_ADDRESSES = new Vector<String>();
   public static int currentIPIndex = 0;
   public static String ACCOUNT_NUM = "";
   public static String CLIENT_NUM = "";
   public static String PRIVATE_KEY = "";
   public static String ACCOUNT_KEY = "";
   
   public static DataSelection dataSelection;
   
   /** The running restore's record; null when no restore runs. */
   public static RestoreReasonInfo rrInfo;
   
   private static Context appContext;
   private static SharedPreferences settings;
   private static SQLiteDatabase db;
   
   // The activity log of the running operation.
   private static int activitySystemId = 0;
   private static int activityFiles = 0;
   private static int activityCompletion = 0;
   private static long activityTransmit = 0;
   private static int activityStatus = 0;
   
   /**
    * Synchronized so that two callers cannot open the database at the same time.
    */
   public static synchronized void init(Context context)
   {
      // Opened once for the app; an init with another app's Context opens that app's store.
      if (db == null || !db.isOpen() || appContext != context.getApplicationContext())
      {
         // The old handle is closed before it is replaced, so only one database stays open.
         if (db != null)
            db.close();
         appContext = context.getApplicationContext();
         db = context.openOrCreateDatabase("welvaza.db", Context.MODE_PRIVATE, null);
         createTables();
      }
      // The settings, the data selection and the loaded keys are renewed on every call, even when
      // the database is kept.
      settings = PreferenceManager.getDefaultSharedPreferences(context);
      dataSelection = new DataSelection(settings);
      loadSettings();
   }
   
   private static void createTables()
   {
      String id = DSApiBackupSet.getTableID();
      // CREATE TABLE IF NOT EXISTS keeps existing rows, so running this at every open is harmless.
      db.execSQL("CREATE TABLE IF NOT EXISTS BACKUP_SET (REQ_ID INTEGER PRIMARY KEY, SYS_COOKIE TEXT,"
            + " SYNC_TIME INTEGER, LAST_BACKUP INTEGER, SYNC_STATUS INTEGER, STORED_SIZE REAL)");
      db.execSQL("CREATE TABLE IF NOT EXISTS BDIR_" + id + " (DIR_ID INTEGER PRIMARY KEY, DIR_NAME TEXT,"
            + " BACKUP_TIME INTEGER)");
      db.execSQL("CREATE TABLE IF NOT EXISTS FNAME_" + id + " (FILE_ID INTEGER PRIMARY KEY, DIR_ID INTEGER,"
            + " FILE_NAME TEXT, ENC_IV BLOB)");
      // The key (FILE_ID, BACKUP_TYPE) makes a replace of the same file and generation overwrite
      // its row instead of adding one.
      db.execSQL("CREATE TABLE IF NOT EXISTS BLOG_" + id + " (FILE_ID INTEGER, BACKUP_TYPE INTEGER,"
            + " FILE_ATTR INTEGER, WRITE_TIME INTEGER, FILE_SIZE INTEGER, STREAM_SIZE INTEGER,"
            + " BACKUP_TIME INTEGER, BACKUP_OPTIONS INTEGER, DATA_SIGNATURE BLOB, ACL_DATA BLOB,"
            + " PRIMARY KEY (FILE_ID, BACKUP_TYPE))");
      db.execSQL("CREATE TABLE IF NOT EXISTS DELTA_" + id + " (FILE_ID INTEGER PRIMARY KEY,"
            + " BACKUP_TYPE INTEGER, DELTA_DATA BLOB)");
      db.execSQL("CREATE TABLE IF NOT EXISTS QUOTA (QUOTA_ID INTEGER PRIMARY KEY, USAGE INTEGER,"
            + " TOTAL INTEGER, TOTAL_UNIT INTEGER, METHOD INTEGER, FLAG INTEGER, WARNING_LEVEL1 INTEGER,"
            + " WARNING_LEVEL2 INTEGER, WARNING_LEVEL3 INTEGER, STOP_LEVEL INTEGER)");
      db.execSQL("CREATE TABLE IF NOT EXISTS EVENT_LOG (ID INTEGER PRIMARY KEY AUTOINCREMENT,"
            + " EV_TIME INTEGER, TYPE INTEGER, CATEGORY INTEGER, ERROR INTEGER, EX_LONG INTEGER,"
            + " EX_TEXT TEXT, SYSTEM_ID INTEGER)");
      db.execSQL("CREATE TABLE IF NOT EXISTS RESTORE_REASON (ID INTEGER PRIMARY KEY AUTOINCREMENT,"
            + " ACTIVITY_ID INTEGER, REQ_ID INTEGER, LICENSE_TYPE INTEGER, STATUS INTEGER, ERROR INTEGER,"
            + " END_TIME INTEGER, PROT_NUM INTEGER, PROT_SIZE INTEGER, STREAM_SIZE INTEGER, SENT INTEGER)");
      // INSERT OR IGNORE creates the single BACKUP_SET row for REQ_ID once; the updateBackupSet
      // calls only change that row and would do nothing without it.
      db.execSQL("INSERT OR IGNORE INTO BACKUP_SET (REQ_ID, SYS_COOKIE, SYNC_TIME, SYNC_STATUS, STORED_SIZE)"
            + " VALUES (?, '', 0, 0, 0)", new Object[] { DSApiBackupSet.REQ_ID });
   }
   
   /** Reads the connection settings and keys again; the start calls it before an operation. */
   public static void loadSettings()
   {
      Vector<String> addresses = new Vector<String>();
      // Addresses may be separated by commas, semicolons or whitespace; the empty pieces a leading
      // separator produces are skipped.
      for (String ip : getConfigInfo(DSConfig.CONFIG_NAME_IPADDRESS).split("[,;\\s]+"))
         if (ip.length() > 0)
            addresses.add(ip);
      // An empty setting still gives a one-entry list, so index 0 is always valid.
      if (addresses.isEmpty())
         addresses.add("");
      PRIMARY_IP_ADDRESSES = addresses;
      // The index is reset when the new list is shorter, for example index 2 with only two
      // addresses.
      if (currentIPIndex >= addresses.size())
         currentIPIndex = 0;
      ACCOUNT_NUM = getConfigInfo(DSConfig.CONFIG_NAME_ACCOUNTNUM);
      CLIENT_NUM = getConfigInfo(DSConfig.CONFIG_NAME_CLIENTNUM);
      DSCipher cipher = new DSCipher();
      // The stored keys are decrypted here, so PRIVATE_KEY and ACCOUNT_KEY hold the usable keys.
      PRIVATE_KEY = cipher.getDecryptKey(getConfigInfo(DSConfig.CONFIG_NAME_PRIVATEKEY));
      ACCOUNT_KEY = cipher.getDecryptKey(getConfigInfo(DSConfig.CONFIG_NAME_ACCOUNTKEY));
   }
   
   // --- settings ---
   
   public static String getConfigInfo(String name)
   {
      return settings.getString(name, "");
   }
   
   public static void updateConfigInfoByName(String name, String value)
   {
      // commit writes synchronously, so a value is on disk when the call returns.
      settings.edit().putString(name, value).commit();
   }
   
   public static String getDeviceName()
   {
      return Build.MANUFACTURER + " " + Build.MODEL;
   }
   
   // --- event log ---
   
   public static void addLogs(int id)
   {  addLogs(id, ""); }
   
   public static void addLogs(int id, String text)
   {  addEvent(0, id, DSEventLog.getMessage(id, text)); }
   
   public static void addLogs(int id, String[] args)
   {  addEvent(0, id, DSEventLog.getMessage(id, args)); }
   
   public static void addErrLogs(int id, String text)
   {  addErrLogs(0, id, text); }
   
   /** n, the step that failed, is kept as the event's EXLong. */
   public static void addErrLogs(int n, int id, String text)
   {  addEvent(n, id, DSEventLog.getMessage(id, text)); }
   
   /** The type follows the id's high part: 0xC error, 0xE warning, else info. */
   private static synchronized void addEvent(int exLong, int id, String text)
   {
      // For example, an id of 0x00C10005 gives (id >> 16) & 0xF = 0x1, which is logged as info,
      // while 0x000C0005 gives 0xC and is logged as an error.
      int high = (id >> 16) & 0xF;
      int type = (high == 0xC) ? DSEventLog.TYPE_ERROR
            : (high == 0xE) ? DSEventLog.TYPE_WARNING : DSEventLog.TYPE_INFO;
      // The status only rises: an error sets 2, and a warning raises 0 to 1 but never lowers a 2.
      if (type == DSEventLog.TYPE_ERROR)
         activityStatus = 2;
      else if (type == DSEventLog.TYPE_WARNING)
         activityStatus = Math.max(activityStatus, 1);
      
      ContentValues values = new ContentValues();
      values.put("EV_TIME", System.currentTimeMillis());
      values.put("TYPE", type);
      values.put("CATEGORY", DSEventLog.CATEGORY_APP);
      values.put("ERROR", id);
      values.put("EX_LONG", exLong);
      values.put("EX_TEXT", text);
      // Each event is tagged with the activity's system id, so it can be matched to the operation
      // that logged it.
      values.put("SYSTEM_ID", activitySystemId);
      db.insert("EVENT_LOG", null, values);
      Log.d("AppSettings", "event " + Integer.toHexString(id) + ": " + text);
   }
   
   /** The events logged after the LAST_EVENT_SENT setting, oldest first. */
   public static Vector<DSEventLog> getUnsendEventLogs()
   {
      // With no LAST_EVENT_SENT, or one that does not parse, after stays at -1 and every event is
      // returned.
      long after = -1;
      try
      {
         String lastSent = getConfigInfo("LAST_EVENT_SENT");
         if (lastSent.length() > 0)
            after = dateFormat.parse(lastSent).getTime();
      }
      catch (Exception ex)
      {  Log.e("AppSettings", "LAST_EVENT_SENT", ex); }
      
      Vector<DSEventLog> logs = new Vector<DSEventLog>();
      // ORDER BY ID returns the events in insert order, which is their logging order.
      Cursor c = db.rawQuery("SELECT EV_TIME, TYPE, CATEGORY, ERROR, EX_LONG, EX_TEXT, SYSTEM_ID"
            + " FROM EVENT_LOG WHERE EV_TIME > ? ORDER BY ID", new String[] { String.valueOf(after) });
      try
      {
         while (c.moveToNext())
         {
            DSEventLog log = new DSEventLog();
            log.EVTime = new Date(c.getLong(0));
            log.Type = c.getShort(1);
            log.Category = c.getShort(2);
            log.Error = c.getInt(3);
            log.EXLong = c.getInt(4);
            log.EXText = c.getString(5);
            // The event text is stored only once, in EX_TEXT, and serves as both texts.
            log.EVText = log.EXText;
            log.SystemId = c.getInt(6);
            logs.add(log);
         }
      }
      finally
      {  c.close(); }
      return logs;
   }
   
   // --- activity log of the running operation ---
   
   /** A new operation's activity begins: its status is cleared. */
   public static synchronized void setActivityLogSystemId(int systemId)
   {
      // Resets every counter as well as the status, so a new operation does not inherit warnings
      // or transmitted bytes from the last one.
      activitySystemId = systemId;
      activityFiles = 0;
      activityCompletion = 0;
      activityTransmit = 0;
      activityStatus = 0;
   }
   
   public static void setActivityLogFiles(int files)
   {  activityFiles = files; }
   
   public static void setActivityLogCompletion(int files)
   {  activityCompletion = files; }
   
   public static void setActivityLogTranmit(long size)
   {  activityTransmit = size; }
   
   /**
    * Adds to the running total, whereas setActivityLogTranmit replaces it.
    */
   public static void AddActivityLogTranmit(long size)
   {  activityTransmit += size; }
   
   /** 0 no problem, 1 warnings, 2 errors logged since the activity began. */
   public static int getActivityLogStatus()
   {  return activityStatus; }
   
   // --- database ---
   
   /** 1 when the statement ran, 0 when it failed. */
   public static int execSQL(String sql)
   {
      try
      {
         db.execSQL(sql);
         return 1;
      }
      catch (Exception ex)
      {
         Log.e("AppSettings", "execSQL " + sql, ex);
         return 0;
      }
   }
   
   /** 1 when the delete ran, whether or not any row matched. */
   public static int deleteData(String table, String where)
   {
      try
      {
         db.delete(table, where, null);
         return 1;
      }
      catch (Exception ex)
      {
         Log.e("AppSettings", "deleteData " + table, ex);
         return 0;
      }
   }
   
   /** Runs UPDATE table SET data WHERE condition. */
   public static int updateData(String table, String data, String condition)
   {
      // The three parts are joined into one SQL string as given, so data and condition must
      // already be valid SQL.
      return execSQL("UPDATE " + table + " SET " + data + " WHERE " + condition);
   }
   
   public static long replaceData(String table, ContentValues values)
   {
      // Returns the new row id, or -1 when SQLite rejects the row.
      return db.replace(table, null, values);
   }
   
   /** The ACL data of the file's last backed-up generation: for an image, its thumbnail. */
   public static byte[] getACLDataByFileID(int fileID)
   {
      // The highest BACKUP_TYPE is the newest generation, so LIMIT 1 picks the last backup's ACL.
      Cursor c = db.rawQuery("SELECT ACL_DATA FROM BLOG_" + DSApiBackupSet.getTableID()
            + " WHERE FILE_ID = ? ORDER BY BACKUP_TYPE DESC LIMIT 1", new String[] { String.valueOf(fileID) });
      try
      {  return c.moveToFirst() ? c.getBlob(0) : null; }
      finally
      {  c.close(); }
   }
   
   // --- backup records ---
   
   private static String table(String prefix)
   {  return prefix + DSApiBackupSet.getTableID(); }
   
   /**
    * Turns values into strings for SQLite's bind arguments; for example, args(5, 12L) gives "5",
    * "12".
    */
   private static String[] args(Object... values)
   {
      String[] result = new String[values.length];
      for (int i = 0; i < values.length; i++)
         result[i] = String.valueOf(values[i]);
      return result;
   }
   
   /**
    * An empty result and a NULL value both give 0, so MAX and SUM over an empty table return 0.
    */
   private static long queryLong(String sql, String... args)
   {
      Cursor c = db.rawQuery(sql, args);
      try
      {  return (c.moveToFirst() && !c.isNull(0)) ? c.getLong(0) : 0; }
      finally
      {  c.close(); }
   }
   
   /** Generation records of a file (fileID >= 0), of a dir (dirID >= 0), or of all. */
   static int countGenerations(int fileID, long dirID)
   {
      // A file id takes precedence over a dir id, and with both negative every row is counted.
      if (fileID >= 0)
         return (int) queryLong("SELECT COUNT(*) FROM " + table("BLOG_") + " WHERE FILE_ID = ?", args(fileID));
      if (dirID >= 0)
         return (int) queryLong("SELECT COUNT(*) FROM " + table("BLOG_") + " WHERE FILE_ID IN (SELECT FILE_ID FROM "
               + table("FNAME_") + " WHERE DIR_ID = ?)", args(dirID));
      return (int) queryLong("SELECT COUNT(*) FROM " + table("BLOG_"));
   }
   
   /** Whether count is every stored generation. */
   public static boolean isLastFiles(int count)
   {  return count >= countGenerations(-1, -1); }
   
   /** Whether count is every stored generation of the dir. */
   public static boolean isLastFiles(long dirID, int count)
   {  return count >= countGenerations(-1, dirID); }
   
   /** Drops every local backup record. */
   public static boolean deleteDirData()
   {
      // && stops at the first failing delete, so the tables after it keep their rows.
      return deleteData(table("BLOG_"), null) == 1 && deleteData(table("DELTA_"), null) == 1
            && deleteData(table("FNAME_"), null) == 1 && deleteData(table("BDIR_"), null) == 1;
   }
   
   /** Drops the local records of one dir. */
   public static boolean deleteDirData(long dirID)
   {
      try
      {
         // BLOG and DELTA rows are found through the dir's FNAME rows, so FNAME must still hold
         // them; deleting FNAME first would leave those rows behind.
         String files = "SELECT FILE_ID FROM " + table("FNAME_") + " WHERE DIR_ID = ?";
         db.delete(table("BLOG_"), "FILE_ID IN (" + files + ")", args(dirID));
         db.delete(table("DELTA_"), "FILE_ID IN (" + files + ")", args(dirID));
         db.delete(table("FNAME_"), "DIR_ID = ?", args(dirID));
         db.delete(table("BDIR_"), "DIR_ID = ?", args(dirID));
         return true;
      }
      catch (Exception ex)
      {
         Log.e("AppSettings", "deleteDirData " + dirID, ex);
         return false;
      }
   }
   
   /** The local dir ids. */
   public static List<Long> getDirIDs()
   {
      List<Long> ids = new ArrayList<Long>();
      Cursor c = db.rawQuery("SELECT DIR_ID FROM " + table("BDIR_"), null);
      try
      {
         while (c.moveToNext())
            ids.add(c.getLong(0));
      }
      finally
      {  c.close(); }
      return ids;
   }
   
   private static Vector<BackupData> getChosenFiles(int type)
   {
      // The paths are sorted so the files are backed up in a fixed order.
      List<String> paths = new ArrayList<String>(dataSelection.getSelectedFiles(type));
      Collections.sort(paths);
      Vector<BackupData> files = new Vector<BackupData>();
      for (String path : paths)
      {
         BackupData bd = new BackupData();
         bd.type = type;
         bd.localFilePath = path;
         bd.fileName = Utils.getFileNameFromPath(path);
         // Only types 7 and 8 reach here, so every other type is treated as a video.
         bd.dirName = (type == 7) ? Utils.getImagesDirName(path) : Utils.getVideosDirName(path);
         files.add(bd);
      }
      return files;
   }
   
   /** The images chosen for backup (item 7). */
   public static Vector<BackupData> getImagesFileInfo(ContextWrapper cw)
   {  return getChosenFiles(7); }
   
   /** The videos chosen for backup (item 8). */
   public static Vector<BackupData> getVideosFileInfo(ContextWrapper cw)
   {  return getChosenFiles(8); }
   
   /**
    * 0 when no file is stored, so a new file id can be derived from this value plus one.
    */
   public static int getMaxFileID()
   {  return (int) queryLong("SELECT MAX(FILE_ID) FROM " + table("FNAME_")); }
   
   public static long getMaxDirID()
   {  return queryLong("SELECT MAX(DIR_ID) FROM " + table("BDIR_")); }
   
   public static void insertBDIRData(long dirID, String dirName)
   {
      ContentValues values = new ContentValues();
      values.put("DIR_ID", dirID);
      values.put("DIR_NAME", dirName);
      // insertOrThrow throws on an existing DIR_ID, which is why updateDirInfo deletes the dir's
      // record first.
      db.insertOrThrow(table("BDIR_"), null, values);
   }
   
   /** The stored file's ids and IV; FileID 0 when the file is not stored, DirID 0 when its dir isn't. */
   public static DSFileInfo getFileInfoByName(String dirName, String fileName)
   {
      DSFileInfo info = new DSFileInfo();
      info.DirName = dirName;
      info.FileName = fileName;
      // 0 when the dir name is not stored; the file lookup then searches DIR_ID 0.
      info.DirID = queryLong("SELECT DIR_ID FROM " + table("BDIR_") + " WHERE DIR_NAME = ?", dirName);
      Cursor c = db.rawQuery("SELECT FILE_ID, ENC_IV FROM " + table("FNAME_") + " WHERE DIR_ID = ? AND FILE_NAME = ?",
            args(info.DirID, fileName));
      try
      {
         if (c.moveToFirst())
         {
            info.FileID = c.getInt(0);
            info.EncIV = c.getBlob(1);
         }
      }
      finally
      {  c.close(); }
      return info;
   }
   
   /** The signature of the stored file's last generation, or null. */
   public static byte[] getFileSignature(String dirName, String fileName)
   {
      DSFileInfo info = getFileInfoByName(dirName, fileName);
      // A file that is not stored has FileID 0 here, which matches no row unless a file with id 0
      // exists.
      Cursor c = db.rawQuery("SELECT DATA_SIGNATURE FROM " + table("BLOG_")
            + " WHERE FILE_ID = ? ORDER BY BACKUP_TYPE DESC LIMIT 1", args(info.FileID));
      try
      {  return c.moveToFirst() ? c.getBlob(0) : null; }
      finally
      {  c.close(); }
   }
   
   /** Files are sent uncompressed. */
   public static int getCompressType(int type)
   {  return 0; }
   
   public static String getSizeCookie()
   {
      Cursor c = db.rawQuery("SELECT SYS_COOKIE FROM BACKUP_SET WHERE REQ_ID = ?", args(DSApiBackupSet.REQ_ID));
      try
      {  return (c.moveToFirst() && !c.isNull(0)) ? c.getString(0) : ""; }
      finally
      {  c.close(); }
   }
   
   public static Date getSyncTime()
   {
      // 0 milliseconds when SYNC_TIME is NULL.
      return new Date(queryLong("SELECT SYNC_TIME FROM BACKUP_SET WHERE REQ_ID = ?", args(DSApiBackupSet.REQ_ID)));
   }
   
   private static void updateBackupSet(ContentValues values)
   {
      db.update("BACKUP_SET", values, "REQ_ID = ?", args(DSApiBackupSet.REQ_ID));
   }
   
   public static void updateSyncTime(Date syncTime)
   {
      ContentValues values = new ContentValues();
      values.put("SYNC_TIME", syncTime.getTime());
      updateBackupSet(values);
   }
   
   /** A backup ended in step with the DS-System at lastBackup. */
   public static void updateSyncStatus(Date lastBackup)
   {
      ContentValues values = new ContentValues();
      values.put("SYNC_TIME", lastBackup.getTime());
      values.put("LAST_BACKUP", lastBackup.getTime());
      values.put("SYNC_STATUS", 1);
      updateBackupSet(values);
   }
   
   /** The local records may no longer match the DS-System's. */
   public static void updateUnsyncStatus()
   {
      ContentValues values = new ContentValues();
      values.put("SYNC_STATUS", 0);
      updateBackupSet(values);
   }
   
   /** The bytes stored on the DS-System, by the local records. */
   public static float getStoredSize()
   {  return queryLong("SELECT SUM(STREAM_SIZE) FROM " + table("BLOG_")); }
   
   public static void updateStoredSize(float size)
   {
      ContentValues values = new ContentValues();
      values.put("STORED_SIZE", size);
      updateBackupSet(values);
   }
   
   public static void updateBackupSetDirData(Date backupTime, long dirID, String dirName)
   {
      ContentValues values = new ContentValues();
      values.put("DIR_ID", dirID);
      values.put("DIR_NAME", dirName);
      values.put("BACKUP_TIME", backupTime.getTime());
      // Replaces the dir's row by DIR_ID, so a repeated backup only moves its time.
      db.replaceOrThrow(table("BDIR_"), null, values);
   }
   
   /** Keeps the file's name record and its new generation record. */
   public static void updateBackupFileGenData(DSBlogInfo gen)
   {
      // The name record is keyed by FILE_ID alone, so a renamed or moved file's latest name, dir
      // and IV replace the old ones.
      ContentValues file = new ContentValues();
      file.put("FILE_ID", gen.FileID);
      file.put("DIR_ID", gen.DirID);
      file.put("FILE_NAME", gen.FileName);
      file.put("ENC_IV", gen.EncIV);
      db.replaceOrThrow(table("FNAME_"), null, file);
      
      ContentValues blog = new ContentValues();
      blog.put("FILE_ID", gen.FileID);
      blog.put("BACKUP_TYPE", gen.BackupType);
      blog.put("FILE_ATTR", gen.FileAttr);
      // A null date is stored as 0.
      blog.put("WRITE_TIME", gen.WriteTime == null ? 0 : gen.WriteTime.getTime());
      blog.put("FILE_SIZE", gen.FileSize);
      blog.put("STREAM_SIZE", gen.StreamSize);
      blog.put("BACKUP_TIME", gen.BackupTime == null ? 0 : gen.BackupTime.getTime());
      blog.put("BACKUP_OPTIONS", gen.BackupOptions);
      blog.put("DATA_SIGNATURE", gen.DataSignature);
      blog.put("ACL_DATA", gen.AclData);
      db.replaceOrThrow(table("BLOG_"), null, blog);
   }
   
   public static void updateDeltaInfo(DSDeltaInfo delta)
   {
      ContentValues values = new ContentValues();
      values.put("FILE_ID", delta.FileID);
      values.put("BACKUP_TYPE", delta.BackupType);
      values.put("DELTA_DATA", delta.Signature);
      db.replaceOrThrow(table("DELTA_"), null, values);
   }
   
   /** The backup item type whose server dir holds dirName, or -1. */
   private static int getItemType(String dirName)
   {
      // Case-insensitive prefix match against each dir name in order, so the first type whose name
      // begins dirName wins.
      for (int type = 0; type < DSApiBackupSet.DIR_NAMES.length; type++)
         if (dirName.regionMatches(true, 0, DSApiBackupSet.DIR_NAMES[type], 0, DSApiBackupSet.DIR_NAMES[type].length()))
            return type;
      return -1;
   }
   
   /** Where a stored file goes back: device files to their device dir, data files to the app's files folder. */
   private static String getLocalPath(String dirName, String fileName)
   {
      int type = getItemType(dirName);
      // Type 9 and unknown dirs (-1) are placed in the app's files folder.
      if (type == 7 || type == 8 || type == 10 || type == 13)
         return Utils.getDeviceDir(dirName) + fileName;
      return new File(appContext.getFilesDir(), fileName).getPath();
   }
   
   /** The stored file with its last generation. */
   public static DSFileInfo getFilesInfo(int fileID)
   {
      // With no generation, MAX gives NULL, which queryLong turns into 0, so the lookup asks for
      // generation 0.
      return getFilesInfo(fileID, (int) queryLong("SELECT MAX(BACKUP_TYPE) FROM " + table("BLOG_")
            + " WHERE FILE_ID = ?", args(fileID)));
   }
   
   /** The stored file with the generation genID; FileID 0 when there is no such file. */
   public static DSFileInfo getFilesInfo(int fileID, int genID)
   {
      DSFileInfo info = new DSFileInfo();
      // The inner join with BDIR drops a file whose dir record is missing; the left join with BLOG
      // still returns the file when the generation is missing, with a null signature and ACL.
      Cursor c = db.rawQuery("SELECT F.FILE_ID, F.DIR_ID, F.FILE_NAME, F.ENC_IV, D.DIR_NAME, B.DATA_SIGNATURE,"
            + " B.ACL_DATA, B.WRITE_TIME FROM " + table("FNAME_") + " F JOIN " + table("BDIR_")
            + " D ON D.DIR_ID = F.DIR_ID LEFT JOIN " + table("BLOG_")
            + " B ON B.FILE_ID = F.FILE_ID AND B.BACKUP_TYPE = ? WHERE F.FILE_ID = ?", args(genID, fileID));
      try
      {
         if (c.moveToFirst())
         {
            info.FileID = c.getInt(0);
            info.DirID = c.getLong(1);
            info.FileName = c.getString(2);
            info.EncIV = c.getBlob(3);
            info.DirName = c.getString(4);
            info.Signature = c.getBlob(5);
            info.AclData = c.getBlob(6);
            info.WriteTime = new Date(c.getLong(7));
            info.BackupType = genID;
            info.FilePath = getLocalPath(info.DirName, info.FileName);
         }
      }
      finally
      {  c.close(); }
      return info;
   }
   
   /** The stored generations, oldest first, in milliseconds. */
   public static Vector<Long> getGenerations()
   {
      Vector<Long> gens = new Vector<Long>();
      Cursor c = db.rawQuery("SELECT DISTINCT BACKUP_TYPE FROM " + table("BLOG_") + " ORDER BY BACKUP_TYPE", null);
      try
      {
         // BACKUP_TYPE is stored in seconds; for example, 1700 becomes 1700000.
         while (c.moveToNext())
            gens.add(c.getLong(0) * 1000);
      }
      finally
      {  c.close(); }
      return gens;
   }
   
   /** Each stored file as it was at the generation: its newest generation up to genMillis. */
   public static Vector<BackupData> getGenerationFiles(long genMillis)
   {
      Vector<BackupData> files = new Vector<BackupData>();
      // The millis are cut back to seconds, so 5500 ms matches generations up to 5. With a single
      // MAX, SQLite takes FILE_SIZE from the row holding the highest generation.
      Cursor c = db.rawQuery("SELECT F.FILE_ID, F.DIR_ID, F.FILE_NAME, D.DIR_NAME, MAX(B.BACKUP_TYPE), B.FILE_SIZE FROM "
            + table("FNAME_") + " F JOIN " + table("BDIR_") + " D ON D.DIR_ID = F.DIR_ID JOIN " + table("BLOG_")
            + " B ON B.FILE_ID = F.FILE_ID WHERE B.BACKUP_TYPE <= ? GROUP BY F.FILE_ID ORDER BY F.FILE_ID",
            args(genMillis / 1000));
      try
      {
         while (c.moveToNext())
         {
            BackupData bd = new BackupData();
            bd.fileID = c.getInt(0);
            bd.dirID = c.getLong(1);
            bd.fileName = c.getString(2);
            bd.dirName = c.getString(3);
            bd.genID = c.getInt(4);
            bd.fileSize = c.getLong(5);
            // Data files and unknown dirs get the type found by getItemType, which may be -1.
            bd.type = getItemType(bd.dirName);
            files.add(bd);
         }
      }
      finally
      {  c.close(); }
      return files;
   }
   
   // --- restore records and amount ---
   
   static void saveRestoreReason(RestoreReasonInfo info)
   {
      RestoreReason_List rr = info.restoreReasonList;
      ContentValues values = new ContentValues();
      values.put("ACTIVITY_ID", rr.ActivityID);
      values.put("REQ_ID", rr.ReqID);
      values.put("LICENSE_TYPE", rr.LicenseType);
      values.put("STATUS", rr.Status);
      values.put("ERROR", rr.Error);
      values.put("END_TIME", rr.EndTime == null ? 0 : rr.EndTime.getTime());
      values.put("PROT_NUM", rr.ProtNumRestored);
      values.put("PROT_SIZE", rr.ProtSizeRestored);
      values.put("STREAM_SIZE", rr.StreamSizeRestored);
      // Each save marks the row unsent again, so an updated restore record is reported again.
      values.put("SENT", 0);
      // rowID below 0 means the record has never been stored; the insert's id is kept so later
      // saves update that same row.
      if (info.rowID < 0)
         info.rowID = db.insertOrThrow("RESTORE_REASON", null, values);
      else
         db.update("RESTORE_REASON", values, "ID = ?", args(info.rowID));
   }
   
   public static Vector<RestoreReason_List> getUnsentRestoreReasons()
   {
      Vector<RestoreReason_List> reasons = new Vector<RestoreReason_List>();
      Cursor c = db.rawQuery("SELECT ACTIVITY_ID, REQ_ID, LICENSE_TYPE, STATUS, ERROR, END_TIME, PROT_NUM,"
            + " PROT_SIZE, STREAM_SIZE FROM RESTORE_REASON WHERE SENT = 0 ORDER BY ID", null);
      try
      {
         while (c.moveToNext())
         {
            RestoreReason_List rr = new RestoreReason_List();
            rr.ActivityID = c.getInt(0);
            rr.ReqID = c.getInt(1);
            rr.LicenseType = c.getInt(2);
            rr.Status = c.getInt(3);
            rr.Error = c.getInt(4);
            rr.EndTime = c.getLong(5) == 0 ? null : new Date(c.getLong(5));
            rr.ProtNumRestored = c.getLong(6);
            rr.ProtSizeRestored = c.getLong(7);
            rr.StreamSizeRestored = c.getLong(8);
            reasons.add(rr);
         }
      }
      finally
      {  c.close(); }
      return reasons;
   }
   
   public static void setRestoreReasonSent()
   {
      ContentValues values = new ContentValues();
      values.put("SENT", 1);
      // Marks every row with SENT = 0 as sent.
      db.update("RESTORE_REASON", values, "SENT = 0", null);
   }
   
   /** The bytes restored and not yet reported to the DS-System. */
   public static long getRestoreAmount()
   {  return settings.getLong("RestoreAmount", 0); }
   
   /**
    * ProcessRestoreData adds each restored file's size to this value.
    */
   public static void setRestoreAmount(long amount)
   {  settings.edit().putLong("RestoreAmount", amount).commit(); }
}
