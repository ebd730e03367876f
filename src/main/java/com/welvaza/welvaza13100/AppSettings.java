package com.welvaza.welvaza13100;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;

import com.welvaza.welvaza13100.data.model.DataSelection;

import java.text.SimpleDateFormat;
import java.util.Date;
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
   
   private static SharedPreferences settings;
   private static SQLiteDatabase db;
   
   // The activity log of the running operation.
   private static int activitySystemId = 0;
   private static int activityFiles = 0;
   private static int activityCompletion = 0;
   private static long activityTransmit = 0;
   private static int activityStatus = 0;
   
   public static synchronized void init(Context context)
   {
      settings = PreferenceManager.getDefaultSharedPreferences(context);
      if (db == null || !db.isOpen())
      {
         db = context.openOrCreateDatabase("welvaza.db", Context.MODE_PRIVATE, null);
         createTables();
      }
      dataSelection = new DataSelection(settings);
      loadSettings();
   }
   
   private static void createTables()
   {
      String id = DSApiBackupSet.getTableID();
      db.execSQL("CREATE TABLE IF NOT EXISTS BACKUP_SET (REQ_ID INTEGER PRIMARY KEY, SYS_COOKIE TEXT,"
            + " SYNC_TIME INTEGER, LAST_BACKUP INTEGER, SYNC_STATUS INTEGER, STORED_SIZE REAL)");
      db.execSQL("CREATE TABLE IF NOT EXISTS BDIR_" + id + " (DIR_ID INTEGER PRIMARY KEY, DIR_NAME TEXT,"
            + " BACKUP_TIME INTEGER)");
      db.execSQL("CREATE TABLE IF NOT EXISTS FNAME_" + id + " (FILE_ID INTEGER PRIMARY KEY, DIR_ID INTEGER,"
            + " FILE_NAME TEXT, ENC_IV BLOB)");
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
   }
   
   /** Reads the connection settings and keys again; the start calls it before an operation. */
   public static void loadSettings()
   {
      Vector<String> addresses = new Vector<String>();
      for (String ip : getConfigInfo(DSConfig.CONFIG_NAME_IPADDRESS).split("[,;\\s]+"))
         if (ip.length() > 0)
            addresses.add(ip);
      if (addresses.isEmpty())
         addresses.add("");
      PRIMARY_IP_ADDRESSES = addresses;
      if (currentIPIndex >= addresses.size())
         currentIPIndex = 0;
      ACCOUNT_NUM = getConfigInfo(DSConfig.CONFIG_NAME_ACCOUNTNUM);
      CLIENT_NUM = getConfigInfo(DSConfig.CONFIG_NAME_CLIENTNUM);
      DSCipher cipher = new DSCipher();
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
      int high = (id >> 16) & 0xF;
      int type = (high == 0xC) ? DSEventLog.TYPE_ERROR
            : (high == 0xE) ? DSEventLog.TYPE_WARNING : DSEventLog.TYPE_INFO;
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
      values.put("SYSTEM_ID", activitySystemId);
      db.insert("EVENT_LOG", null, values);
      Log.d("AppSettings", "event " + Integer.toHexString(id) + ": " + text);
   }
   
   /** The events logged after the LAST_EVENT_SENT setting, oldest first. */
   public static Vector<DSEventLog> getUnsendEventLogs()
   {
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
      return execSQL("UPDATE " + table + " SET " + data + " WHERE " + condition);
   }
   
   public static long replaceData(String table, ContentValues values)
   {
      return db.replace(table, null, values);
   }
   
   /** The ACL data of the file's last backed-up generation: for an image, its thumbnail. */
   public static byte[] getACLDataByFileID(int fileID)
   {
      Cursor c = db.rawQuery("SELECT ACL_DATA FROM BLOG_" + DSApiBackupSet.getTableID()
            + " WHERE FILE_ID = ? ORDER BY BACKUP_TYPE DESC LIMIT 1", new String[] { String.valueOf(fileID) });
      try
      {  return c.moveToFirst() ? c.getBlob(0) : null; }
      finally
      {  c.close(); }
   }
}
