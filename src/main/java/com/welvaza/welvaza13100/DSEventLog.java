/*
 * Describes one application event: an ID, a type, a category, a time and extra text, plus helpers
 * that turn these into readable strings. The static getMessage overloads map an event ID to its
 * text, either by joining a fixed prefix with one extra message or by filling a MessageFormat
 * pattern from an array. getSize estimates a byte size from fixed amounts plus the UTF-16LE length
 * of EXText, and may reset EXText to empty.
 */
package com.welvaza.welvaza13100;

import java.text.MessageFormat;
import java.util.Date;

//Define how to deal with the event information
public class DSEventLog {
	public static final int CATEGORY_APP = 1;

	// Values of the Type field:
	public static final int TYPE_INFO = 0;
	public static final int TYPE_WARNING = 1;
	public static final int TYPE_ERROR = 2;
	
	/**
	 * In the constants shown, IDs named as errors have high hex digit 0xC, infos 0xD and warnings
	 * 0xE; the low digits group the operation, such as 0x..01x for restore, 0x..02x for delete and
	 * 0x..03x for sync.
	 */
	public static final int ID_RESTORE_START_INFO = 0xD0011;//851985;
	public static final int ID_RESTORE_END_INFO = 0xD0012;//851986;
	public static final int ID_RESTORE_START_ERROR = 0xC0011;//786449;
	public static final int ID_RESTORE_WARNING = 0xE0012;//917522;
	public static final int ID_RESTORE_USER_STOP_WARNING = 0xE0011;//917521;
	public static final int ID_RESTORE_ERROR = 0xC0012;//786450;

	public static final int ID_SYNC_START_INFO = 0xD0031;//852017;
	public static final int ID_SYNC_END_INFO = 0xD0032;//852018;
	public static final int ID_SYNC_START_ERROR = 0xC0031;//786481;
	public static final int ID_SYNC_ERROR = 0xC0032;//786482;

	public static final int ID_DELETE_START_INFO = 0xD0021;//852001;
	public static final int ID_DELETE_END_INFO = 0xD0022;//852002;
	public static final int ID_DELETE_START_ERROR = 0xC0021;//786465;
	public static final int ID_DELETE_WARNING = 0xE0022;//917538;
	public static final int ID_DELETE_USER_STOP_WARNING = 0xE0021;//917537;
	public static final int ID_DELETE_ERROR = 0xC0022;//786466;

	public static final int ID_CHECK_VERSION_DSSYSTEM_ERROR = 0xC0051;//786513;
	public static final int ID_CHECK_VERSION_DSCLIENT_ERROR = 0xC0052;//786514;
	
	public static final int ID_SEND_ENCKEY_ERROR = 0xC0061;//786529;
	public static final int ID_SEND_ENCKEY_SYSTEM_ESCROW_KEY_MANDATORY_ERROR = 0xC0062;//786530;
	public static final int ID_SEND_ENCKEY_SYSTEM_ESCROW_KEY_DISABLED_WARN = 0xE0061;//917601;

	public static final int ID_DB_UPGRADE_INFO = 0xD0041;//852033;
	public static final int ID_LOGIN_ERROR = 0xC0041;//786497;
	public static final int ID_CONNECTION_LOST_ERROR = 0xC0088;//786568;
	public static final int ID_RES_CONTACT_MERGE_INFO = 0xD0014;//851988;

	public static final int ID_API_EXCEPTION_ERROR = 0xC0066;//786534;

	public static final int ID_REMOTE_WIPE_START_INFO = 0xD0050;//852048;
	public static final int ID_REMOTE_WIPE_END_INFO = 0xD0051;//852049;
	public static final int ID_REMOTE_WIPE_ITEM_INFO = 0xD0052;//852050;
	public static final int ID_REMOTE_WIPE_UNSUPPORT_WARNING = 0xE0031;//917553;
	
	public static final int ID_BACKUP_START_ERROR = 0xC0001;//786433;
	public static final int ID_BACKUP_ERROR = 0xC0002;//786434;
	public static final int ID_BACKUP_START_INFO = 0xD0001;//851969;
	public static final int ID_BACKUP_END_INFO = 0xD0002;//851970;
	public static final int ID_BACKUP_NOT_START_NO_WIFI = 0xD0003;//851971;
	public static final int ID_BACKUP_WARNING = 0xE0002;//917506;
	public static final int ID_BACKUP_USER_STOP_WARNING = 0xE0001;//917505;

	public static final int ID_COMMON_STORED_RESULT_INFO = 0xD0090;//852112;
	public static final int ID_COMMON_RESOTRED_RESULT_INFO = 0xD0013;//851987;
	public static final int ID_COMMON_STORED_SIZE_INFO = 0xD0091;//852113;

	/**
	 * This evaluates to 0xE00FF; no getMessage case handles it, so the String overload returns
	 * strExMsg unchanged and the array overload returns an empty string.
	 */
	public static final int ID_NEED_BACKUP_WARNING = 0xE0000 | 0xFF;//917759;

	/**
	 * Category and Type are shorts, but the switches in getCategoryName and getTypeName compare
	 * them with the int constants above, which Java allows through widening.
	 */
	public int Error;
	public int EXLong;
	public String EVText;
	public short Category; // Category where the event occurred
	String CategoryName;
	public int SystemId;
	public short Type; // Event type (See above for values)
	String TypeName;
	public Date EVTime;
	String EVTimeStr;
	public String EXText;

	//
	// Helper functions
	//
	public int getSize() {
		// 192 fixed bytes, then 2 for the encoded terminator, then 2 bytes per UTF-16 code unit of
		// EXText; for EXText "abc" the result is 192 + 2 + 6 = 200.
		int iSize = 0;
		iSize += 128 + 64;
		try {
			iSize += "\0".getBytes("UTF-16LE").length;
			iSize += EXText.getBytes("UTF-16LE").length;
		} catch (Exception ex) {
			iSize += 2;
			EXText = "";
		}
		return iSize;
	}

	/**
	 * Errors get a fixed prefix followed by strExMsg, start/end infos and user-stop warnings get
	 * fixed text, and plain warnings pass strExMsg through as is.
	 */
	public static String getMessage(int errID, String strExMsg) {
		String strMsg = new String();
		switch (errID) {
		case ID_BACKUP_START_ERROR:
			strMsg = "Backup Start Error:" + strExMsg;
			break;
		case ID_BACKUP_ERROR:
			strMsg = "Backup Error:" + strExMsg;
			break;
		case ID_BACKUP_START_INFO:
			strMsg = "Backup Start";
			break;
		case ID_BACKUP_END_INFO:
			strMsg = "Data backed up";
			break;
		case ID_BACKUP_NOT_START_NO_WIFI:
			strMsg = "Scheduled backup was skipped because there is no WiFi detected.";
			break;
		case ID_BACKUP_WARNING:
			strMsg = strExMsg;
			break;
		case ID_BACKUP_USER_STOP_WARNING:
			strMsg = "User stoped backup";
			break;


		case ID_RESTORE_START_INFO:
			strMsg = "Restore Start";
			break;
		case ID_RESTORE_END_INFO:
			strMsg = "Data restored";
			break;
		case ID_RESTORE_START_ERROR:
			strMsg = "Restore Start Error:" + strExMsg;
			break;
		case ID_RESTORE_ERROR:
			strMsg = "Restore Error:" + strExMsg;
			break;
		case ID_RESTORE_WARNING:
			strMsg = strExMsg;
			break;
		case ID_RESTORE_USER_STOP_WARNING:
			strMsg = "User stoped restore";
			break;
		case ID_REMOTE_WIPE_START_INFO:
			strMsg = "Starting remote wipe";
			break;
		case ID_REMOTE_WIPE_END_INFO:
			strMsg = "Remote wipe finished";
			break;
		case ID_REMOTE_WIPE_ITEM_INFO:
			strMsg = "Wiping data for " + strExMsg;
			break;
		case ID_REMOTE_WIPE_UNSUPPORT_WARNING:
			strMsg = "Remote Wipe for " + strExMsg
					+ " currently not supported";
			break;

		case ID_DELETE_START_INFO:
			strMsg = "Delete Start";
			break;
		case ID_DELETE_END_INFO:
			strMsg = "Data deleted";
			break;
		case ID_DELETE_START_ERROR:
			strMsg = "Delete Start Error:" + strExMsg;
			break;
		case ID_DELETE_ERROR:
			strMsg = "Delete Error:" + strExMsg;
			break;
		case ID_DELETE_WARNING:
			strMsg = strExMsg;
			break;
		case ID_DELETE_USER_STOP_WARNING:
			strMsg = "User stoped delete";
			break;

		case ID_CHECK_VERSION_DSSYSTEM_ERROR:
			strMsg = "CheckVersion Error:DS-SYSTEM version is low.The min requirement is "
					+ strExMsg + ".";
			break;
		case ID_CHECK_VERSION_DSCLIENT_ERROR:
			strMsg = "CheckVersion Error:DS-Client version is low.The min requirement is "
					+ strExMsg + ".";
			break;
		case ID_SEND_ENCKEY_ERROR:
			strMsg = "DS-System send encryption key error:" + strExMsg;
			break;
		case ID_SEND_ENCKEY_SYSTEM_ESCROW_KEY_MANDATORY_ERROR:
			strMsg = "DS-System encryption key management is mandatory.";
			break;
		case ID_SEND_ENCKEY_SYSTEM_ESCROW_KEY_DISABLED_WARN:
			strMsg = "DS-System encryption key management is disabled.";
			break;
		case ID_SYNC_START_INFO:
			strMsg = "Sync Start";
			break;
		case ID_SYNC_END_INFO:
			strMsg = "Sync ended";
			break;
		case ID_SYNC_START_ERROR:
			strMsg = "Sync Start Error:" + strExMsg;
			break;
		case ID_SYNC_ERROR:
			strMsg = "Sync Error:" + strExMsg;
			break;
		case ID_DB_UPGRADE_INFO:
			strMsg = "DB upgraded";
			break;
		case ID_LOGIN_ERROR:
			strMsg = "Login Error:" + strExMsg;
			break;
		case ID_CONNECTION_LOST_ERROR:
			strMsg = "Connection Lost.";
			break;
		case ID_API_EXCEPTION_ERROR:
			strMsg = "Api Error Message: " + strExMsg;
			break;
		case ID_COMMON_STORED_SIZE_INFO:
			strMsg = "Total stored size is " + strExMsg;
			break;
		// Unknown IDs, including the three handled only by the array overload, return strExMsg
		// unchanged.
		default:
			strMsg = strExMsg;
			break;
		}

		return strMsg;
	}

	/**
	 * The array elements fill the {0}, {1}, {2} slots; indexed elements must exist and be numeric
	 * where parsed, or parseInt and array access throw.
	 */
	public static String getMessage(int errID, String[] arrExMsgs) {
		String strFormatText = new String();
		switch (errID) {
		case ID_COMMON_RESOTRED_RESULT_INFO:
			// With {"5", "2"} the count 2 is above zero, so the result is "5 file(s) restored(2
			// file(s) are the same with local)."; with {"5", "0"} it is "5 file(s) restored.".
			if (Integer.parseInt(arrExMsgs[1]) > 0) {
				strFormatText = "{0} file(s) restored({1} file(s) are the same with local).";
				MessageFormat fm = new MessageFormat(strFormatText);
				fm.format(arrExMsgs);
			} else {
				strFormatText = "{0} file(s) restored.";
			}
			break;
		case ID_COMMON_STORED_RESULT_INFO:
			// Element 0 is the file count, 1 the size text and 2 the same-as-server count; {"3",
			// "10 MB", "1"} gives "3 file(s) backed up(1 files are the same with server).Total
			// stored size is 10 MB.".
			if (Integer.parseInt(arrExMsgs[2]) > 0) {
				strFormatText = "{0} file(s) backed up({2} files are the same with server).Total stored size is {1}.";
			} else {
				strFormatText = "{0} file(s) backed up.Total stored size is {1}.";
			}
			break;
		case ID_RES_CONTACT_MERGE_INFO:
			// Equal before and after counts mean nothing merged; {"7", "7"} gives "Total 7
			// Contacts.", {"7", "5"} gives "Merged Contacts from 7 to 5.".
			if (arrExMsgs[0].equals(arrExMsgs[1])) {
				strFormatText = "Total {0} Contacts.";
			} else {
				strFormatText = "Merged Contacts from {0} to {1}.";
			}
			break;
		}
		// For any other ID the pattern stays empty, so the result is an empty string.
		MessageFormat fm = new MessageFormat(strFormatText);
		return fm.format(arrExMsgs);
	}

	/**
	 * Both branches return "Application", so every Category value gives the same name.
	 */
	public String getCategoryName() {
		String strMsg;
		switch (Category) {
		case CATEGORY_APP:
			strMsg = "Application";
			break;
		default:
			strMsg = "Application";
			break;
		}
		return strMsg;
	}
    public String getTypeName() {
            String strMsg;
            // Only 1 and 2 have their own names; 0 and any other value fall to "Info".
            switch (Type)
            {
                 case TYPE_WARNING:
                     strMsg = "Warning";
                     break;
                 case TYPE_ERROR:
                     strMsg = "Error";
                     break;
                 default:
                     strMsg = "Info";
                     break;
            }
        return strMsg;
    }
}
