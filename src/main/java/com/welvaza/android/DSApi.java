/*
 * Runs the client side of a backup service session. It connects to one of a list of server
 * addresses and runs a two-round login, whose application-info blocks carry encrypted tick counts
 * and key cookies. After login it reports device, key-escrow, version, quota and restore-capacity
 * data. backupFile, restoreFile, deleteFile and syncDir each open a server activity, move data
 * through the connection manager and the AppSettings database helpers, and on success end with
 * sendComplete, which uploads event logs and disconnects. As the registered request listener,
 * onReceiveRequest takes the file blocks, directory lists and delete lists the server pushes, and
 * wakes the waiting worker through the shared syncObj monitor; OperationType and bRestoreAction
 * tell it which operation owns incoming blocks. initialize must succeed before any other request
 * method, because the manager is only created there.
 */
package com.welvaza.android;

import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.database.SQLException;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.SystemClock;
import android.util.Log;

import com.welvaza.android.process.backup.ProcessBackupData;
import com.welvaza.android.process.restore.ProcessImageRestoreData;
import com.welvaza.android.process.restore.ProcessMusicRestoreData;
import com.welvaza.android.process.restore.ProcessRestoreData;
import com.welvaza.android.process.restore.ProcessSDCardFileRestoreData;
import com.welvaza.android.process.restore.ProcessUserAppsRestoreData;
import com.welvaza.android.process.restore.ProcessVideoRestoreData;
import com.welvaza.android.process.sync.ProcessSyncData;
import com.welvaza.welvaza13100.AppPackage;
import com.welvaza.welvaza13100.AppSettings;
import com.welvaza.welvaza13100.BackupData;
import com.welvaza.welvaza13100.BrowserData;
import com.welvaza.welvaza13100.CalendarData;
import com.welvaza.welvaza13100.ContactsData;
import com.welvaza.welvaza13100.DSApiBackupSet;
import com.welvaza.welvaza13100.DSApiGeneration;
import com.welvaza.welvaza13100.DSBlogInfo;
import com.welvaza.welvaza13100.DSCipher;
import com.welvaza.welvaza13100.DSEventLog;
import com.welvaza.welvaza13100.DSFileInfo;
import com.welvaza.welvaza13100.DSSystemGenInfo;
import com.welvaza.welvaza13100.DeleteData;
import com.welvaza.welvaza13100.MusicFilesData;
import com.welvaza.welvaza13100.PlaylistData;
import com.welvaza.welvaza13100.SDCardFilesData;
import com.welvaza.welvaza13100.StatusListerner;
import com.welvaza.welvaza13100.UserAppsData;
import com.welvaza.welvaza13100.UserInfoActivity;
import com.welvaza.welvaza13100.Utils;
import com.welvaza.welvaza13100.data.model.DSDeltaInfo;
import com.welvaza.welvaza13100.launcherData;

import ds.api.Api_ActivityStatus;
import ds.api.Api_BackupDir;
import ds.api.Api_BackupFileW;
import ds.api.Api_BackupSizeCookie;
import ds.api.Api_BoxGeoLocInfo;
import ds.api.Api_BoxRemoteWipe;
import ds.api.Api_ClientQuota;
import ds.api.Api_Complete;
import ds.api.Api_CustomerQuota;
import ds.api.Api_DSClientContact;
import ds.api.Api_DSClientInfo;
import ds.api.Api_DeleteRequest;
import ds.api.Api_EscrowEncKey;
import ds.api.Api_FileQueue;
import ds.api.Api_LoginW;
import ds.api.Api_RegisterClientCluster;
import ds.api.Api_RestoreCapacity;
import ds.api.Api_RestoreReason;
import ds.api.Api_RestoreReqFiles;
import ds.api.Api_RestoreRequest;
import ds.api.Api_StartBackup;
import ds.api.Api_SyncDir;
import ds.api.Api_Version;
import ds.api.BackupDir_List;
import ds.api.BackupFileW_List;
import ds.api.BoxGeoLocInfo_List;
import ds.api.BoxRemoteWipe_List;
import ds.api.ClientQuota_List;
import ds.api.Complete_List;
import ds.api.CustomerQuota_List;
import ds.api.DSClientContact_List;
import ds.api.DSClientInfo_List;
import ds.api.DeleteRequest_List;
import ds.api.FileQueue_List;
import ds.api.RegisterClientCluster_List;
import ds.api.RestoreReason_List;
import ds.api.RestoreReqFiles_List;
import ds.api.SyncDir_List;
import ds.api.Version_List;
import ds.api.abstractapi.DS_ApiHeader;
import ds.api.abstractapi.DS_ApiManager;
import ds.api.abstractapi.DS_ApiManager_Ver1;
import ds.api.abstractapi.DS_ApiRequest;
import ds.api.abstractapi.DS_ApiResponse;
import ds.api.abstractapi.DS_CommunicationApi;
import ds.api.abstractapi.DS_Communicator;
import ds.api.abstractapi.DS_Connection;
import ds.api.abstractapi.DS_Pending_Msg_List;
import ds.api.abstractapi.DS_RequestListener;
import ds.api.abstractapi.StaticSelectable;
import ds.api.abstractapi.enc.ClnPublicKey;
import ds.api.abstractapi.enc.DSSPublicKey;
import ds.api.apihandlers.KeepAliveHandler;

import java.io.File;
import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Implements the request-listener interface, so the connection manager hands it server-initiated
 * requests for the function numbers returned by getApiNumber. All other methods run on the
 * caller's thread and read each response right after SendRequest returns.
 */
public class DSApi implements DS_RequestListener {
	/**
	 * Bit tested against TraceDevice in sendLocationInfo; when it is set the location is sent back
	 * to the server.
	 */
	private static final int TRACE_OPT_ENABLED = 0x01;       // ENABLED
	private static final int TRACE_OPT_USE_DEFAULT = 0x02;   // USE DEFAULT
	/**
	 * Bit in the Command field of a remote-wipe response; doBackupBeforeWipe returns true only
	 * when it is set. The WIPE_STATUS values are compared with, and written into, the Status field
	 * by needRemoteWipe and updateRemoteWipeStatus.
	 */
	public static final int WIPE_CMD_RUN_BACKUP_BEFORE_WIPE = 0x20;
	public static final int WIPE_STATUS_DISABLED = 0x00;
	public static final int WIPE_STATUS_ENABLED = 0x01;
	public static final int WIPE_STATUS_INITIALIZED = 0x02;
	public static final int WIPE_STATUS_IN_PROGRESS = 0x03;
	public static final int WIPE_STATUS_COMPLETED = 0x04;
	
	/**
	 * Bit in respRestoreFlag of a restore-capacity response; checkRestoreLicense,
	 * sendRestoreAmount and startTreadToSendRestoreAmount act on the license only when it is set.
	 */
	private static final int FLAG_RECOVERY_LICENSE = 0x1;
	
	/**
	 * Encoding for the title and text strings that sendComplete packs into event-log buffers; the
	 * single terminator used as title encodes to two bytes in it.
	 */
	private static final String DS_CHARSET = "UTF-16LE";
	/**
	 * Supplies the Wi-Fi service, the app files directory and the context passed to the backup and
	 * restore processors.
	 */
	private ContextWrapper cw = null;
	
	/**
	 * Only assigned in initialize; every request goes through getManager, so calling a request
	 * method first would dereference null.
	 */
	private DS_ApiManager_Ver1 manager = null;

	// Encryption parameters:
	private DSSPublicKey DssPkey = new DSSPublicKey();
	private ClnPublicKey ClnPkey = new ClnPublicKey();

	/**
	 * The client key's modulus and exponent are read once, at construction, and passed to
	 * createSecureConnectionInstance when initialize is asked for a secure connection.
	 */
	private BigInteger m = ClnPkey.getModulus(),
			e = ClnPkey.getExponent();
	

	/** loginW请求应用信息者*/
	private int iReqClientTickCount = 0;
	private int iRespClientTickCount = 0;
	/** 限制宽带 */
	private int iBandWidthLimit = 0;
	/** 服务器递升系统时间 */
	private int iSystemTickCount = 0;
	/** 服务器递升系统时间byte[] */
	private byte[] bSystemTickCount = new byte[4];

	/** private key */
	private byte[] bPrivatecookie = new byte[16];
	/** account key*/
	private byte[] bAccountcookie = new byte[16];
	/** hardware cookie */
	private byte[] bHardwarecookie = new byte[32];
	private byte[] bRestoreData = null;
	private boolean bEnd = false;
	/** 加密方式*/
	private int[] cookieEncTypes = { AppSettings.ENC_OLD_AES128,
			AppSettings.ENC_AES128_IV };
	
	/**
	 * Selects how onReceiveRequest treats incoming file blocks and errors: restoreFile sets 2,
	 * syncDir sets 4, and both set it back to 0 when they finish.
	 */
	private int OperationType = 0;
	/**
	 * Index of the directory whose sync blocks are arriving. onReceiveRequest advances it at each
	 * block flagged as a directory's last, and syncDir waits until it equals
	 * SyncData.getDirNumbers().
	 */
	private int SyncDirN = 0;
	/**
	 * Receives parsed sync blocks; syncDir replaces it with a fresh instance before each run, so
	 * the handler reads the field each time rather than keeping a reference.
	 */
	private ProcessSyncData SyncData = new ProcessSyncData();
	
	/**
	 * True while restoreFile waits for one file's blocks; function-480 blocks go to RestoreData
	 * only while it is set, and the handler clears it when the file finishes or fails.
	 */
	private boolean bRestoreAction = false;
	/**
	 * Monitor shared by the waiting worker and the callback or alive-check thread that notifies
	 * it. restoreFile and syncDir assign a new object before each wait, and the other threads lock
	 * whatever object the field holds when they run, so the field must be replaced before the
	 * request that triggers the callbacks is sent.
	 */
	private Object syncObj = new Object();
	
	/**
	 * Fixed status texts given to the StatusListerner at each step; the delete texts below are
	 * kept apart because setDeleteName rewrites them.
	 */
	private static final String 
	STATUS_1 = "connect to DS_SYSTEM ...",
	STATUS_1ERR = "fail to connect DS_SYSTEM .",
	STATUS_2 = "starting backup ...",
	STATUS_2ERR = "fail to start backup .",
	STATUS_21ERR = "fail to check version .",
	STATUS_3 = "backup successful!!",
	STATUS_3ERR = "backup failed ...",
	STATUS_4 = "starting restore ...",
	STATUS_4ERR = "fail to start restore .",
	STATUS_5 = "restore successful!!",
	STATUS_5ERR = "restore failed .",
	STATUS_6 = "backup in sync ...",
	STATUS_6ERR = "not in sync .",
	STATUS_9 = "stop in process",
	STATUS_9ERR = "fail to stop .",
	STATUS_10 = "stop now!!",
	STATUS_11 = "starting sync ...",
	STATUS_11ERR = "fail to start sync .",
	STATUS_12 = "sync successful!!",
	STATUS_12ERR = "fail to sync .";
	
	/**
	 * Not final: setDeleteName replaces these three with 'retention' or 'delete' wording on each
	 * deleteFile call.
	 */
	private String 
	STATUS_7 = "delete in progress ...",
	STATUS_7ERR = "fail to delete .",
	STATUS_8 = "delete successful!!";
	
	private static final int
	SYNC_DIR_TYPE_NEW = 0, /*have new file*/
	SYNC_DIR_TYPE_MODIF = 1,  /*have modified file*/
	SYNC_DIR_TYPE_NOSYNC = 2,  /*do not sync */
	SYNC_DIR_TYPE_NOT_FOUND = 3,  /*not found */
	SYNC_DIR_TYPE_APPL = 4;  /*have new file or modified file*/

	/** Key material for escrowed keys (128 bytes, placeholder). */
	static byte[] DSK = new byte[128];

	static {
		// Runs once when the class loads, so the native methods declared below are linked before
		// any instance can call them.
		System.loadLibrary("ds-jni");
	}
	
	/**
	 * Only stores its arguments; no connection is made until initialize is called.
	 */
	public DSApi(ContextWrapper cw, StatusListerner sl)
	{
		this.cw = cw;
		this.sl = sl;
	}

	private void setStatus(String s)
	{	
		// A null listener is allowed; status updates are then dropped.
		if(sl!=null)
			sl.setStatus(s);
	}
	
	/**
	 * Tries each address in AppSettings.PRIMARY_IP_ADDRESSES, starting at currentIPIndex, until
	 * one connection and manager set-up succeeds or the index wraps back to where it started. The
	 * ip argument is overwritten by the list entry on every attempt, while port and IsSecureConn
	 * apply to all of them. On success it goes straight on to login with the stored account and
	 * client numbers and returns its result.
	 */
	public boolean initialize(String ip,int port,boolean IsSecureConn)
	{
		setStatus(STATUS_1);
		
		DS_Communicator comm;
		String errMsg = "";
		// Start point of the round; the loop stops when currentIPIndex comes back to it.
		int oldIPIndex = AppSettings.currentIPIndex;
		do {
			try {
				ip = AppSettings.PRIMARY_IP_ADDRESSES.get(AppSettings.currentIPIndex);
				if(IsSecureConn) {
					comm = DS_Connection.createSecureConnectionInstance(ip,
							port, m, e);
				}else {
					comm = DS_Connection.createRegularConnectionInstance(ip, port);
				}
				
				System.out.println("initialize().connection");
				
				manager = StaticSelectable.createManager(comm, 0);
				
				// This object and a KeepAliveHandler are both registered on the new manager before
				// login sends its first request.
				manager.addRequestListener(this);
				manager
						.addRequestListener(new KeepAliveHandler(manager));
				// Clearing the message marks success and ends the loop; messages from earlier
				// failed addresses are discarded with it.
				errMsg = "";
			}
			catch (Exception ex) {
				Log.e("DSApi", "Failed to initialize", ex);
				errMsg = errMsg + "\nFailed to connect to " + ip + " because " + ex.toString();
			}
			// The index moves on after every attempt, including a successful one, so the next
			// initialize starts at the following address. With three addresses and index 1, a
			// success on the first try leaves index 2. Three failures visit 1, 2 and 0 and stop
			// with the index back at 1 and all three messages in errMsg.
			AppSettings.currentIPIndex++;
			AppSettings.currentIPIndex %= AppSettings.PRIMARY_IP_ADDRESSES.size();
			
		} while(!errMsg.equals("") && oldIPIndex != AppSettings.currentIPIndex);
		if (!errMsg.equals("")) {
			setStatus(STATUS_1ERR);
			AppSettings.addErrLogs(6, DSEventLog.ID_LOGIN_ERROR, errMsg);
			return false;
		}
		else {
			return login(AppSettings.ACCOUNT_NUM, AppSettings.CLIENT_NUM);
		}
	}

	/**
	 * 请求服务器生成应用信息 第一次SendRequest
	 */
	public boolean login(String userID, String password) {
		
		
		// Round one uses cookies made with ENC_OLD_AES128 only. Its application-info block also
		// records the client tick count and hardware cookie that processResponse and round two
		// rely on.
		bPrivatecookie = getKeyCookie(AppSettings.PRIVATE_KEY,AppSettings.ENC_OLD_AES128);
		bAccountcookie = getKeyCookie(AppSettings.ACCOUNT_KEY,AppSettings.ENC_OLD_AES128);
		Api_LoginW loginW = new Api_LoginW();
		
		try {
			byte[] appInfo = buildFirstAppInfo();
			loginW.reqAppInfo = appInfo;

			// reqApplication is nine chars, all zero except the first: 0xffff in round one and the
			// activity type in round two.
			char[] b = new char[9];
			b[0]=(char)0xffff;
			loginW.reqApplication = new String(b);
			loginW.reqUserID = userID;
			loginW.reqPassword = password;
			getManager().SendRequest(loginW, Api_LoginW.R_REQUEST);
		} catch (Exception ex) {
			Log.e("DSApi", "1st request Failed to login", ex);
			setStatus(STATUS_1ERR);
			AppSettings.addErrLogs(6, DSEventLog.ID_LOGIN_ERROR, ex.toString());
			getManager().Disconnect();
			return false;
		}
		// A respUserFlags of 0x10000 or any error text counts as a refused login; the connection
		// is closed and false returned without a retry.
		if (loginW.respUserFlags != 0x10000
				&& loginW.Response.ErrorText.length() == 0) {
			Log.d("DSApi", "loginW.Pass first request");
		} else {
			Log.e("DSApi", "loginW.1st respUserFlags = "
					+ loginW.respUserFlags);
			if (loginW.Response.ErrorText.length() != 0) {
				Log.e("DSApi", "loginW.1st Response.ErrorText = "
						+ loginW.Response.ErrorText);
				setStatus(STATUS_1ERR);
				AppSettings.addErrLogs(6, DSEventLog.ID_LOGIN_ERROR, "loginW.1st Response.ErrorText = "
								+ loginW.Response.ErrorText);
			}
			getManager().Disconnect();
			return false;
		}

		// Runs outside the try block, so a profile shorter than 16 chars throws out of login
		// instead of returning false. It fills bSystemTickCount, which buildSecondAppInfo echoes
		// back, and systemId.
		processResponse(loginW.respAppProfile);
		
		// 第二次请求验证密码
		for (int i = 0; i < cookieEncTypes.length; i++) {
			// Round two is repeated once per entry of cookieEncTypes, rebuilding both cookies with
			// that encryption type. The loop always ends with a break on success or a return,
			// because the retry happens only while another type remains.
			bPrivatecookie = getKeyCookie(AppSettings.PRIVATE_KEY,
					cookieEncTypes[i]);
			bAccountcookie = getKeyCookie(AppSettings.ACCOUNT_KEY,
					cookieEncTypes[i]);
			try {
				byte[] appInfo = buildSecondAppInfo();
				loginW.reqAppInfo = appInfo;
				char[] b = new char[9];
				b[0] = (char)AppSettings.ACTIVITY_TYPE;
				loginW.reqApplication = new String(b);
				loginW.reqUserID = userID;
				loginW.reqPassword = password;
				getManager().SendRequest(loginW, Api_LoginW.R_REQUEST);
			} catch (Exception ex) {
				Log.e("DSApi", "2nd request Failed to login", ex);
				setStatus(STATUS_1ERR);
				AppSettings.addErrLogs(6, DSEventLog.ID_LOGIN_ERROR, ex.toString());
				getManager().Disconnect();
				return false;
			}
			Log.d("DSApi", "loginW.2nd respUserFlags = "
					+ loginW.respUserFlags);
			if (loginW.respUserFlags != 0x10000
					&& loginW.Response.ErrorText.length() == 0) {
				break;
			} else {
				// On a refusal with error text, the one status value tested below moves the loop
				// to the next cookie type while one is left. Any other refusal, or that status on
				// the last type, disconnects and fails.
				Log.e("DSApi", "loginW.2nd respUserFlags = "
						+ loginW.respUserFlags);
				if (loginW.Response.ErrorText.length() != 0) {
					// retry with the next cookie encryption type
					if (loginW.Response.status == -1072692956L && i < cookieEncTypes.length - 1)
						continue;
					Log.e("DSApi", "loginW.2nd Response.ErrorText = "
							+ loginW.Response.ErrorText);
					setStatus(STATUS_1ERR);
					AppSettings.addErrLogs(6, DSEventLog.ID_LOGIN_ERROR,
							"loginW.2nd Response.ErrorText = "
									+ loginW.Response.ErrorText);
				}
				getManager().Disconnect();
				return false;
			}
		}

		try {
			// A non-empty respAppProfile in the second response is decrypted with pswDecrypt into
			// a new client number. It replaces both the stored config value and
			// AppSettings.CLIENT_NUM before the follow-up requests that send CLIENT_NUM.
			// ISO-8859-1 maps each char below 256 to exactly one byte, so the decrypt input has
			// one byte per char.
			String strNewClientNum = new String("");
			if (loginW.respAppProfile.length() > 0)
			{
				byte[] bNewClientNumIn = loginW.respAppProfile.getBytes("ISO-8859-1");
				byte[] bNewClientNumOut = new byte[bNewClientNumIn.length];
				pswDecrypt(bNewClientNumIn, bNewClientNumOut);
				strNewClientNum = new String(bNewClientNumOut);
				if (strNewClientNum.length() > 0) {
					AppSettings.updateConfigInfoByName("ClientNum", strNewClientNum );
					AppSettings.CLIENT_NUM = strNewClientNum;
				}
			}

		} catch (Exception ex) {
			Log.e("DSApi", "2st request Failed to get new client number",
					ex);
			setStatus(STATUS_1ERR);
			AppSettings.addErrLogs(6, DSEventLog.ID_LOGIN_ERROR, ex.toString());
			getManager().Disconnect();
			return false;
		}
		Log.d("DSApi", "loginW.Pass 2nd request");
		
		// Follow-up calls after a successful login. The escrow and contact results are ignored.
		// Client info is sent when the server flags ask for it or it was never sent. Only a failed
		// version check makes login return false.
		sendEncKey();
		sendContactInfo();
		// UserInfoSent is set only after sendClientInfo succeeds, so a failed send is tried again
		// at the next login.
		boolean isSent = Boolean.parseBoolean(AppSettings.getConfigInfo("UserInfoSent"));
		if ((loginW.respUserFlags & AppSettings.CLNT_LOGIN_NEED_DSCLIENT_INFO) != 0 || !isSent) {
			if (sendClientInfo())
				AppSettings.updateConfigInfoByName("UserInfoSent", true + "");
		}
		if (!checkVersion()) {
			return false;
		}
		if ((loginW.respUserFlags & AppSettings.CLNT_LOGIN_NEED_CLUSTER_INFO) != 0) {
			registerClient();
		}
		// Uploads any stored restore amount and refreshes the local quota rows; their results do
		// not change the return value.
		sendRestoreAmount();
		getClientQuota();
		
		// systemId was set by processResponse during round one.
		AppSettings.setActivityLogSystemId(systemId);
		return true;
		
	} // end of login(String,String)

	/**
	 * Copies the bytes of the Wi-Fi MAC address string into a 32-byte array and leaves the rest
	 * zero. If anything fails, the array is returned untouched. This covers a missing Wi-Fi
	 * service, a null address, or an address longer than 32 bytes that makes arraycopy throw. The
	 * failure is logged.
	 */
	private byte[] getHardwareCookie(){
		byte[] result = new byte[32];
		try {
			WifiManager wifi = (WifiManager)cw.getSystemService(Context.WIFI_SERVICE);
			WifiInfo info = wifi.getConnectionInfo();
			String strBssid = info.getMacAddress();
			byte[] bssid = strBssid.getBytes();
			int len = strBssid.getBytes().length;
			System.arraycopy(bssid, 0, result, 0, len);
		}
		catch (Exception e){
			Log.d("DSApi", "HardWareHash get error:" + e.toString());
		}
		return result;
	}
	/**
	 * Asks the server for its version list and fails in two cases: the 'dssys.exe' entry is older
	 * than CLIENT_INFO_MIN_DSSYSTEM_VERSION, or the 'Min. Android DS-Client' entry is newer than
	 * this client's version. A response with nonzero flags skips both checks and returns true;
	 * only an exception disconnects.
	 */
	public boolean checkVersion() {
		try {
			String strValue;
			String strMin = new String("");
			Api_Version ver = new Api_Version();
			getManager().SendRequest(ver, Api_Version.R_LIST);
			if (ver.Response.flags == 0)  {
				ArrayList arrList = ver.ResponseList;
				for(int i=0;i<arrList.size();i++) {
					Version_List verList = (Version_List) arrList.get(i);
					if (verList.Description.equals("dssys.exe")) {
						strValue = verList.Buffer;
						if(Utils.compareVersion(strValue, AppSettings.CLIENT_INFO_MIN_DSSYSTEM_VERSION) < 0) {
							setStatus( STATUS_21ERR );		
							AppSettings.addErrLogs( 7, DSEventLog.ID_CHECK_VERSION_DSSYSTEM_ERROR,
									"Require Min. DS-System Version " + AppSettings.CLIENT_INFO_MIN_DSSYSTEM_VERSION);
							return false;
						}
					}
					if (verList.Description.equals("Min. Android DS-Client")) {
						strMin = verList.Buffer;
						if(Utils.compareVersion(AppSettings.CLIENT_INFO_DSCLIENT_VERSION, strMin) < 0) {
							setStatus( STATUS_21ERR );		
							AppSettings.addErrLogs( 7, DSEventLog.ID_CHECK_VERSION_DSCLIENT_ERROR,
									"Require Min. DS-Client Version " + strMin);
							return false;
						}
					}
				}
			}
		}
		catch (Exception ex) {
			Log.e("DSApi", "check DS_System version request Failed", ex);
			getManager().Disconnect();
			return false;
		}
		return true;
	}
	
	
	/**
	 * Reads the server's escrow options and uploads both encryption keys only when the system has
	 * escrow enabled and neither key is escrowed yet. Returns true only when that upload ran and
	 * succeeded, so false also covers the case where nothing needed sending.
	 */
	public boolean sendEncKey() {
		boolean result = false;
			try {
				Api_EscrowEncKey encKeyApi = new Api_EscrowEncKey();
				getManager().SendRequest(encKeyApi, Api_EscrowEncKey.R_REQUEST);
				if (encKeyApi.Response.flags != 0){
					result = false;
					Log.d("D", "send Enc Key Error:="
							+ encKeyApi.Response.ErrorText);
					AppSettings.addErrLogs(8, DSEventLog.ID_SEND_ENCKEY_ERROR, encKeyApi.Response.ErrorText);
				}
				else {
					long m_nEscrowStatus = encKeyApi.respEscrowOption;
					if((m_nEscrowStatus & AppSettings.OPT_SYSTEM_ESCROWKEY_ENABLED) != 0
							&& (m_nEscrowStatus & AppSettings.OPT_CLIENT_PRIVKEY_ESCROWED) == 0
							&& (m_nEscrowStatus & AppSettings.OPT_CLIENT_ACCKEY_ESCROWED) == 0) {
						result = SendEncKeyToSys(); 
					}
				}
			}
			catch (Exception ex) {
				Log.e("DSApi", "send enc key to DS_System Failed", ex);
				getManager().Disconnect();
				result  = false;
			}
		return result;
	}
	
	/**
	 * Sends one contact record, with an empty e-mail and the device name as description, through
	 * the R_UPDATE operation; failures are logged under the send-key event id.
	 */
	private boolean sendContactInfo() {
		boolean result = false;
			try {
				Api_DSClientContact contactApi = new Api_DSClientContact();
				DSClientContact_List list = new DSClientContact_List();
				list.EMail = "";
				list.Description = AppSettings.getDeviceName();
				contactApi.RequestList.add(list);
				getManager().SendRequest(contactApi, Api_DSClientContact.R_UPDATE);
				if (contactApi.Response.flags != 0){
					result = false;
					Log.d("D", "send Enc Key Error:="
							+ contactApi.Response.ErrorText);
					AppSettings.addErrLogs(8, DSEventLog.ID_SEND_ENCKEY_ERROR, contactApi.Response.ErrorText);
				}
				else {
					result = true;
				}
			}
			catch (Exception ex) {
				Log.e("DSApi", "send enc key to DS_System Failed", ex);
				getManager().Disconnect();
			}
		return result;
	}

	/**
	 * True when the private key or the account key lacks its escrowed bit; sendEncKey instead
	 * requires both to lack it.
	 */
	private boolean NeedSendEncKey(long m_nEscrowStatus) {
		return ((m_nEscrowStatus & AppSettings.OPT_CLIENT_PRIVKEY_ESCROWED) == 0 
				|| (m_nEscrowStatus & AppSettings.OPT_CLIENT_ACCKEY_ESCROWED) == 0);
	}

	/**
	 * Encrypts the account and private keys with getEncryptKey, turns each result into a string of
	 * one char per byte, and sends both with ENC_AES128_IV as their stated type.
	 */
	boolean SendEncKeyToSys() {
		boolean result = false;
		try {
			Api_EscrowEncKey encKeyApi = new Api_EscrowEncKey();
			encKeyApi.reqEscrowOption = 0;
			encKeyApi.reqAccEncType = AppSettings.ENC_AES128_IV;
			encKeyApi.reqPrivEncType = AppSettings.ENC_AES128_IV;
			String accKey = bytesToString(getEncryptKey(AppSettings.ACCOUNT_KEY));
			encKeyApi.reqAccKey = accKey;
			String privKey = bytesToString(getEncryptKey(AppSettings.PRIVATE_KEY));
			encKeyApi.reqPrivKey = privKey;
			getManager().SendRequest(encKeyApi, Api_EscrowEncKey.R_UPDATE);
			if (encKeyApi.Response.flags != 0){
				result = false;
				Log.d("D", "send Enc Key Error:="
						+ encKeyApi.Response.ErrorText);
				AppSettings.addErrLogs(8, DSEventLog.ID_SEND_ENCKEY_ERROR, encKeyApi.Response.ErrorText);
			}
			else {
				result =  true;
			}
		}
		catch (Exception ex) {
			Log.e("DSApi", "update enc key to DS_System Failed", ex);
			getManager().Disconnect();
			result = false;
		}
		return result;
	}
	
	/**
	 * Returns a string of the same length as the array, made by casting each byte to a char.
	 */
	private String bytesToString(byte[] result) {
		StringBuilder sb = new StringBuilder(result.length);
		for (int j = 0; j < result.length; j++) {
			sb.append((char) result[j]);
		}
		String strResult = sb.toString();
		byte[] byArray = new byte[strResult.length()];
		for (int i = 0; i < strResult.length(); i++) {
			byArray[i] = (byte) strResult.charAt(i);
		}
		return strResult;
	}
	
	/**
	 * Returns true whenever the escrow request itself succeeds; the option bits are read, but the
	 * result does not depend on them.
	 */
	boolean CheckSysEscrowStatus() {
		boolean result = false;
		try {
			Api_EscrowEncKey encKeyApi = new Api_EscrowEncKey();
			getManager().SendRequest(encKeyApi, Api_EscrowEncKey.R_REQUEST);
			if (encKeyApi.Response.flags != 0){
				result = false;
				Log.d("D", "CheckSysEscrowStatus send Enc Key request Error:=" + encKeyApi.Response.ErrorText);
				AppSettings.addErrLogs(8, DSEventLog.ID_SEND_ENCKEY_ERROR, encKeyApi.Response.ErrorText);
			}
			else {
				long m_nEscrowStatus = encKeyApi.respEscrowOption;
				if ((m_nEscrowStatus & AppSettings.OPT_CLIENT_ESCROWKEY_ENABLED) != 0) {
					long l = encKeyApi.respEscrowOption | AppSettings.OPT_CLIENT_ESCROWKEY_ENABLED;
				}
				else {
					long respEscrowOption = encKeyApi.respEscrowOption;
				}
				result = true;
			}
		}catch (Exception ex) {
			Log.e("DSApi", "request enc key to DS_System Failed", ex);
			getManager().Disconnect();
			result = false;
		}
		return result;
	}
	
	/**
	 * Runs a two-step exchange. A request first reads the server's trace settings, and only when
	 * tracing is enabled is the given location sent back as an update. Returns the server's
	 * interval when the location was sent, 0 when tracing is off or no entry came back, and -1
	 * when the first response has nonzero flags or any exception occurs.
	 */
	public long sendLocationInfo(BoxGeoLocInfo_List list) {
		long interval = 0;
		try {
			Api_BoxGeoLocInfo locInfo = new Api_BoxGeoLocInfo();
			getManager().SendRequest(locInfo, Api_BoxGeoLocInfo.R_REQUEST);
			if (locInfo.Response.flags == 0) {
				if (locInfo.ResponseList.size() == 0)
					return interval;
				BoxGeoLocInfo_List respList = (BoxGeoLocInfo_List)locInfo.ResponseList.get(0);
				if ((respList.TraceDevice & TRACE_OPT_ENABLED) != 0) {
					interval = respList.Interval;
					locInfo.RequestList.clear();
					locInfo.RequestList.add(list);
					getManager().SendRequest(locInfo, Api_BoxGeoLocInfo.R_UPDATE);
				}
				return interval;
			} 
		}catch (Exception ex) {
			Log.e("DSApi", "send client information to DS_System Failed", ex);
			getManager().Disconnect();
		}
		return -1;
	}	
	
	/**
	 * Reports whether the server's remote-wipe command asks for a backup first; an empty response
	 * list or an exception gives false.
	 */
	public boolean doBackupBeforeWipe() {
		boolean retVal = false;
		try {
			Api_BoxRemoteWipe rwMsg = new Api_BoxRemoteWipe();
			getManager().SendRequest(rwMsg, Api_BoxRemoteWipe.R_REQUEST);
			if (rwMsg.ResponseList.size() > 0) {
				BoxRemoteWipe_List respList = (BoxRemoteWipe_List)rwMsg.ResponseList.get(0);
				if ((respList.Command & WIPE_CMD_RUN_BACKUP_BEFORE_WIPE) == WIPE_CMD_RUN_BACKUP_BEFORE_WIPE)
					retVal = true;
				else
					retVal = false;
			}
		}catch(Exception ex) {
			Log.e("DSApi", "Check activity log from DS-System Failed", ex);
			getManager().Disconnect();
		}
		return retVal;
	}
	
	/**
	 * Sends one remote-wipe entry carrying only the new status; a failure is logged and
	 * disconnects, and the caller is not told.
	 */
	public void updateRemoteWipeStatus(int status) {
		try {
			Api_BoxRemoteWipe rwMsg = new Api_BoxRemoteWipe();
			BoxRemoteWipe_List rwList = new BoxRemoteWipe_List();
			rwList.Status = status;
			rwMsg.RequestList.add(rwList);
			getManager().SendRequest(rwMsg, Api_BoxRemoteWipe.R_UPDATE);
		}catch (Exception ex) {
			Log.e("DSApi", "Send DS Client remote wipe status to DS-System Failed", ex);
			getManager().Disconnect();
		}
	}
	
	/**
	 * A wipe counts as needed when the server status is initialized or in progress. For
	 * initialized it first reports in progress, so a later poll sees in progress and still returns
	 * true without reporting the start again.
	 */
	public boolean needRemoteWipe() {
		boolean retVal = false;
		try {
			Api_BoxRemoteWipe rwMsg = new Api_BoxRemoteWipe();
			getManager().SendRequest(rwMsg, Api_BoxRemoteWipe.R_REQUEST);
			if (rwMsg.ResponseList.size() > 0) {
				BoxRemoteWipe_List respList = (BoxRemoteWipe_List)rwMsg.ResponseList.get(0);
				if (respList.Status == WIPE_STATUS_INITIALIZED) {
					updateRemoteWipeStatus(WIPE_STATUS_IN_PROGRESS);
					retVal = true;
				} else if (respList.Status == WIPE_STATUS_IN_PROGRESS)
					retVal = true;
			}
		}catch(Exception ex) {
			Log.e("DSApi", "Check remote wipe status from DS-System Failed", ex);
			getManager().Disconnect();
		}
		return retVal;
	}
	
	/**
	 * send client device informantion to DS System
	 */
	public boolean sendClientInfo() {
		// Sends ten named attributes describing the device, all with box id 0, under the current
		// client number.
		boolean result = false;
		try {
			Api_DSClientInfo clientInfo = new Api_DSClientInfo();
			// The three arrays are read by the same index, so an attribute must be added at the
			// same position in lv_items, lv_items_id and lv_items_value; the loop runs to the
			// length of lv_items.
			String[] lv_items = { "Computer Name", "Operating System", "Database Build", "DBMS", "DS-Client Version", "Min.dssys.exe",
					"Installation", "Country", "Employees", "Industry" };
			int[] lv_items_id = {
					AppSettings.CLIENTINFO_ID_COMPUTERNAME,
					AppSettings.CLIENTINFO_ID_OPERATING_SYSTEM,
					AppSettings.CLIENTINFO_ID_DATABASE_BUILD,
					AppSettings.CLIENTINFO_ID_DBMS,
					AppSettings.CLIENTINFO_ID_DSCLIENT_VERSION,
					AppSettings.CLIENTINFO_ID_MIN_SYSTEM_VERSION,
					AppSettings.CLIENTINFO_ID_INSTALLATION_TYPE,
					AppSettings.CLIENTINFO_USERINFO_COUNTRY,
					AppSettings.CLIENTINFO_USERINFO_EMPLOYEES,
					AppSettings.CLIENTINFO_USERINFO_INDUSTRY };
			String[] lv_items_value = {
					AppSettings.getDeviceName(),
					AppSettings.CLIENT_INFO_OS + Build.VERSION.RELEASE,
					AppSettings.CLIENT_INFO_DATABASE_BUILD,
					AppSettings.CLIENT_INFO_DBMS,
					AppSettings.CLIENT_INFO_DSCLIENT_VERSION,
					AppSettings.CLIENT_INFO_MIN_DSSYSTEM_VERSION,
					AppSettings.CLIENT_INFO_INSTALLATION,
					AppSettings.getConfigInfo(UserInfoActivity.DBKEYS[0]),
					AppSettings.getConfigInfo(UserInfoActivity.DBKEYS[1]),
					AppSettings.getConfigInfo(UserInfoActivity.DBKEYS[2])};
			for (int i = 0; i < lv_items.length; i++) {
				DSClientInfo_List list = new DSClientInfo_List();
				list.BoxID = 0;
				list.Name = lv_items[i];
				list.AttributeID = lv_items_id[i];
				list.Value = lv_items_value[i];
				clientInfo.RequestList.add(list);
			}
			// Carries the client number, which login may have just replaced.
			clientInfo.reqDSBoxNumber = AppSettings.CLIENT_NUM;
			getManager().SendRequest(clientInfo, Api_DSClientInfo.R_UPDATE);
			if (clientInfo.Response.flags != 0) {
				result = false;
				Log.d("D",
						"sendClientInfoError:=" + clientInfo.Response.ErrorText);
				return result;
			}
			result = true;
		}catch (Exception ex) {
			Log.e("DSApi", "send client information to DS_System Failed", ex);
			getManager().Disconnect();
		}
		return result;
	}

	/**
	 * Registers this device as a cluster entry named after the device. The entry carries the
	 * hardware cookie built in buildFirstAppInfo, converted to a string with the platform's
	 * default charset.
	 */
	public boolean registerClient() {
		boolean result = false;
		try {
			Api_RegisterClientCluster registerClient = new Api_RegisterClientCluster();
			registerClient.reqDSBoxNumber = AppSettings.CLIENT_NUM;
			RegisterClientCluster_List list = new RegisterClientCluster_List();
			list.ClusterID = 0;
			list.ClusterName = AppSettings.getDeviceName();
			list.HasCookie = true;
			list.HwCookie = new String(bHardwarecookie);
			registerClient.RequestList.add(list);
			getManager().SendRequest(registerClient, Api_RegisterClientCluster.R_UPDATE);
			if (registerClient.Response.flags != 0) {
				result = false;
				Log.d("D",
						"registerClientError:=" + registerClient.Response.ErrorText);
				return result;
			}
			result = true;
		}catch (Exception ex) {
			Log.e("DSApi", "register client to DS_System Failed", ex);
			getManager().Disconnect();
		}
		return result;
	}
	
	/**
	 * Fetches the client quota and then the customer quota, and stores each as a QUOTA row:
	 * QUOTA_ID 1 for the client and 2 for the customer, with replaceData writing the whole row. A
	 * refused client request returns false before the customer request is sent. An empty response
	 * list leaves that row as it was.
	 */
	public boolean getClientQuota() {
		boolean result = false;
		try {
			Api_ClientQuota clientQuota = new Api_ClientQuota();
			clientQuota.reqShowUsedSize = true;
			clientQuota.reqDSBoxNumber = AppSettings.CLIENT_NUM;
			clientQuota.reqAccountName = "";
			clientQuota.reqAccountNum = "";
			getManager().SendRequest(clientQuota, Api_ClientQuota.R_LIST);
			if (clientQuota.Response.flags != 0) {
				result = false;
				Log.d("D",
						"registerClientError:=" + clientQuota.Response.ErrorText);
				return result;
			}else {
				if (clientQuota.ResponseList.size() > 0) {
					ClientQuota_List listClient = (ClientQuota_List)clientQuota.ResponseList.get(0);
					ContentValues values = new ContentValues();
					values.put("QUOTA_ID", 1);
					values.put("USAGE", listClient.StorageUsage);
					values.put("TOTAL", listClient.ClientQuota);
					values.put("TOTAL_UNIT", listClient.ClientQuotaUnit);
					values.put("METHOD", listClient.Method);
					values.put("FLAG", listClient.Flag);
					values.put("WARNING_LEVEL1", listClient.WarningLevel1);
					values.put("WARNING_LEVEL2", listClient.WarningLevel2);
					values.put("WARNING_LEVEL3", listClient.WarningLevel3);
					values.put("STOP_LEVEL", listClient.StopBackupLevel);
					AppSettings.replaceData("QUOTA", values);
				}
			}
			
			Api_CustomerQuota customerQuota = new Api_CustomerQuota();
			customerQuota.reqShowUsedSize = true;
			customerQuota.reqAccountName = "";
			customerQuota.reqAccountNum = AppSettings.ACCOUNT_NUM;
			getManager().SendRequest(customerQuota, Api_CustomerQuota.R_LIST);
			if (customerQuota.Response.flags != 0) {
				result = false;
				Log.d("D",
						"registerClientError:=" + customerQuota.Response.ErrorText);
				return result;
			}else {
				if (customerQuota.ResponseList.size() > 0) {
					CustomerQuota_List listCustomer = (CustomerQuota_List)customerQuota.ResponseList.get(0);
					ContentValues values = new ContentValues();
					values.put("QUOTA_ID", 2);
					values.put("USAGE", listCustomer.StorageUsage);
					values.put("TOTAL", listCustomer.CustomerQuota);
					values.put("TOTAL_UNIT", listCustomer.CustomerQuotaUnit);
					values.put("METHOD", listCustomer.Method);
					values.put("FLAG", listCustomer.Flag);
					values.put("WARNING_LEVEL1", listCustomer.WarningLevel1);
					values.put("WARNING_LEVEL2", listCustomer.WarningLevel2);
					values.put("WARNING_LEVEL3", listCustomer.WarningLevel3);
					values.put("STOP_LEVEL", listCustomer.StopBackupLevel);
					AppSettings.replaceData("QUOTA", values);
				}
			}
			result = true;
		}catch (Exception ex) {
			Log.e("DSApi", "Failed to get DS-Client quota from DS-System.", ex);
			getManager().Disconnect();
		}
		return result;
	}
	
	/**
	 * synchronized like sendRestoreAmount, so license queries and amount uploads from the
	 * background thread do not interleave on this object.
	 */
	public synchronized boolean checkRestoreLicense() {
		boolean result = false;
		try {
			Api_RestoreCapacity capacity = new Api_RestoreCapacity();
			getManager().SendRequest(capacity, Api_RestoreCapacity.R_REQUEST);
			if (capacity.Response.flags != 0) {
				result = false;
				Log.d("D", "request restore capacity error: " + capacity.Response.ErrorText);
				return result;
			}else if ((capacity.respRestoreFlag & FLAG_RECOVERY_LICENSE) != 0) {
				result = true;
			}
		}catch (Exception ex) {
			Log.e("DSApi", "Failed to check restore license.", ex);
			getManager().Disconnect();
		}
		return result;
	}
	
	/**
	 * Uploads the locally counted restore amount; synchronized because login, sendComplete and the
	 * five-minute thread all call it. An amount of zero or less sends nothing and returns true.
	 * With a license the amount goes out as R_ADD; without one it is dropped. Either way the
	 * stored amount is then reset to 0, but a refused request returns false first and keeps the
	 * amount for the next call.
	 */
	public synchronized boolean sendRestoreAmount() {
		boolean result = false;
		try {
			long restoreAmount = AppSettings.getRestoreAmount();
			if (restoreAmount > 0) {
				Api_RestoreCapacity capacity = new Api_RestoreCapacity();
				getManager().SendRequest(capacity, Api_RestoreCapacity.R_REQUEST);
				if (capacity.Response.flags != 0) {
					result = false;
					Log.d("D", "request restore capacity error: " + capacity.Response.ErrorText);
					return result;
				}else if ((capacity.respRestoreFlag & FLAG_RECOVERY_LICENSE) != 0) {
					capacity.reqSize = restoreAmount;
					getManager().SendRequest(capacity, Api_RestoreCapacity.R_ADD);
					if (capacity.Response.flags != 0) {
						result = false;
						Log.d("D", "add restore capacity error: " + capacity.Response.ErrorText);
						return result;
					}
				}
				AppSettings.setRestoreAmount(0);
			}
			result = true;
		}catch (Exception ex) {
			Log.e("DSApi", "Failed to send restore capacity.", ex);
			getManager().Disconnect();
		}
		return result;
	}
	
	/**
	 * Builds the 80-byte block for login round one in an 84-byte buffer. The int header sits at
	 * offset 0, the encrypted client tick count byte-reversed at 4 to 7, the private cookie at 8
	 * and the account cookie at 24. A zero cluster id follows at 40, the client type at 42 and the
	 * 32-byte hardware cookie at 44, leaving 76 to 83 zero. The final copy drops the first four
	 * bytes, so the header is never part of the result.
	 */
	public byte[] buildFirstAppInfo() {
		byte[] result = new byte[80 + 4];
		byte[] bTickCountOut = new byte[4];
		int tickCount = (int) SystemClock.uptimeMillis();
		// Kept in plain form so processResponse can compare it with the tick count the server
		// echoes.
		iReqClientTickCount = tickCount;
		byte[] bTickCountIn = intToByteArray(tickCount);
		pswEncrypt(bTickCountIn, bTickCountOut);
		ByteBuffer buf = ByteBuffer.wrap(result);
		buf.order(ByteOrder.LITTLE_ENDIAN);
		buf.putInt(0x48);
		// Only moves the position to offset 8; the four bytes it writes are overwritten below by
		// the reversed tick count.
		buf.putInt(0x00);
		result[4] = bTickCountOut[3];
		result[5] = bTickCountOut[2];
		result[6] = bTickCountOut[1];
		result[7] = bTickCountOut[0];
		// The layout depends on 16-byte cookies and a 32-byte hardware cookie; getKeyCookie and
		// getHardwareCookie always return those sizes.
		buf.put(bPrivatecookie);
		buf.put(bAccountcookie);
		byte[] bClusterID = new byte[2];// 0x00,0x00
		byte[] bClientType = new byte[2];
		bClientType[0] = 0x3c;// 0x3c:android dsclient.
		buf.put(bClusterID);
		buf.put(bClientType);
		// Read here and kept in the field, where buildSecondAppInfo and registerClient reuse it.
		bHardwarecookie = getHardwareCookie();
		buf.put(bHardwarecookie);
		byte[] ba = new byte[80];
		for (int i = 0; i < result.length - 4; i++) {
			ba[i] = result[i + 4];
		}
		return ba;
	}
	
	/**
	 * Same layout as buildFirstAppInfo, but bytes 4 to 7 carry, reversed, the server tick count
	 * decrypted by processResponse, and the hardware cookie from round one is reused. Called
	 * before those two have run, it sends zeros in their place.
	 */
	public byte[] buildSecondAppInfo() {
		byte[] result = new byte[80 + 4];
		ByteBuffer buf = ByteBuffer.wrap(result);
		buf.order(ByteOrder.LITTLE_ENDIAN);
		buf.putInt(0x48);
		buf.putInt(0x00);
		result[4] = bSystemTickCount[3];
		result[5] = bSystemTickCount[2];
		result[6] = bSystemTickCount[1];
		result[7] = bSystemTickCount[0];
		buf.put(bPrivatecookie);
		buf.put(bAccountcookie);
		byte[] bClusterID = new byte[2];// 0x00,0x00
		byte[] bClientType = new byte[2];
		bClientType[0] = 0x3c;// 0x3c:android dsclient.
		buf.put(bClusterID);
		buf.put(bClientType);
		buf.put(bHardwarecookie);
		byte[] ba = new byte[80];
		for (int i = 0; i < result.length - 4; i++) {
			ba[i] = result[i + 4];
		}
		return ba;
	}

	/**
	 * 第一次请求应用信息的服务器返回数据。
	 * @param respAppProfile
	 */
	public void processResponse(String respAppProfile) {
		// Each char is cut to its low byte, so the profile must carry one byte per char and at
		// least 16 of them. Each four-byte field is reversed before byteArrayToInt, which amounts
		// to reading it little-endian: bytes 0C 00 00 00 at offsets 12 to 15 give systemId 12.
		// Offsets 0 to 3 hold the encrypted server tick count and 4 to 7 the echoed client tick
		// count. Offsets 8 to 11 are decrypted into a local array only.
		char[] ca = respAppProfile.toCharArray();
		byte[] ba = new byte[ca.length];
		for (int i = 0; i < ca.length; i++) {
			ba[i] = (byte) ca[i];
		}
		byte[] bSystemTickCountIN = new byte[4];
		byte[] bSystemTickCountOUT = new byte[4];
		bSystemTickCountIN[0] = ba[3];
		bSystemTickCountIN[1] = ba[2];
		bSystemTickCountIN[2] = ba[1];
		bSystemTickCountIN[3] = ba[0];
		pswDecrypt(bSystemTickCountIN, bSystemTickCountOUT);
		iSystemTickCount = byteArrayToInt(bSystemTickCountOUT, 0);
		bSystemTickCount[0] = bSystemTickCountOUT[0];
		bSystemTickCount[1] = bSystemTickCountOUT[1];
		bSystemTickCount[2] = bSystemTickCountOUT[2];
		bSystemTickCount[3] = bSystemTickCountOUT[3];
		// 比较第一次请求的ClientTickCount
		byte[] bClientTickCountIN = new byte[] { ba[7], ba[6], ba[5], ba[4] };
		int iClientTickCount = byteArrayToInt(bClientTickCountIN, 0);
		// A mismatch is only logged; login goes on either way.
		if (iClientTickCount == iReqClientTickCount) {
			Log.d("DSApi.processResponse", "ClientTickCount is matched");
		} else {
			Log.e("DSApi.processResponse", "1st req ClientTickCount"
					+ iReqClientTickCount);
			Log.e("DSApi.processResponse",
					"respond from DS_system ClientTickCount"
							+ iClientTickCount);
		}
		// 限制宽带BWLimit 4 bytes 8*4=32bit
		byte[] bwl = new byte[] { ba[11], ba[10], ba[9], ba[8] };
		byte[] out = new byte[4];
		pswDecrypt(bwl, out);
		// SystemID 4bytes
		byte[] bSID = new byte[] { ba[15], ba[14], ba[13], ba[12] };
		systemId = byteArrayToInt(bSID, 0);
	}

	/**
	 * 字节数组转换成int, 先获取 4个 byte1~4,再转换成int。
	 * @param b
	 * @param offset
	 * @return
	 */
	public static int byteArrayToInt(byte[] b, int offset) {
		// Big-endian: b[offset] becomes the top byte. Masking with 0xFF stops negative bytes from
		// sign-extending, so {0x00, 0x00, 0x01, 0xFF} gives 511 rather than 255.
		int value = 0;
		for (int i = 0; i < 4; i++) {
			int shift = (4 - 1 - i) * 8;
			value += (b[i + offset] & 0x000000FF) << shift;// 往高位游
		}
		return value;
	}

	/**
	 * 按位割字节。
	 * @param b 字节
	 * @param offset 偏移量
	 * @param integer
	 * @param byteLength 长度
	 */
	public static void generateByte(byte[] b, int offset, int integer,
			int byteLength) {
		// Writes little-endian, the reverse order of intToByteArray: 0x01020304 is stored as 04 03
		// 02 01 from offset. Any byteLength other than 4 writes nothing.
		if (byteLength == 4) {
			b[offset + 3] = (byte) ((integer & 0xff000000) >>> 24);
			b[offset + 2] = (byte) ((integer & 0x00ff0000) >>> 16);
			b[offset + 1] = (byte) ((integer & 0x0000ff00) >>> 8);
			b[offset + 0] = (byte) ((integer & 0x000000ff));
		}
	}

	/**
	 * Big-endian inverse of byteArrayToInt: 258 gives {0, 0, 1, 2}.
	 */
	public static byte[] intToByteArray(int value) {
		byte[] b = new byte[4];
		for (int i = 0; i < b.length; i++) {
			int offset = (b.length - 1 - i) * 8;
			b[i] = (byte) ((value >>> offset) & 0xFF);
		}
		return b;
	}
	
	private DS_ApiManager getManager() {
		return manager;
	}
	
	/**
	 * Nine bytes, 0xff first and zeros after.
	 */
	private byte[] applicationParameter() {
		
		byte[] app  = new byte[9];
		app[0]=(byte) 0xff;
		return app;
	}
	
	/**
	 * native method PswEncrypt
	 */
	public native void pswEncrypt(byte[] input, byte[] output);
	
	/**
	 * native method AES128Encrypt
	 * @param input input buffer
	 * @param output output buffer
	 * @param key primary key
	 * @param iv iv string
	 */
	public native void aes128Encrypt(byte[] input, byte[] output, byte[] key,
			byte[] iv);
	
	/**
	 * The callers here always pass input and output arrays of equal length.
	 */
	public native void pswDecrypt(byte[] input, byte[] output);
	
	/**
	 * native method AES128Decrypt
	 * @param input input buffer
	 * @param output output buffer
	 * @param key primary key
	 * @param iv iv string
	 */
	public native void aes128Decrypt(byte[] input, byte[] output, byte[] key,
			byte[] iv);
	
	/**
	 * getKeyCookie passes a 16-byte output, the size of an MD5 digest.
	 */
	public native void md5Digest(byte[] input, byte[] output);

	/**
	 * 增强安全性
	 * @param Key 密钥
	 * @param iKeyLen 长度
	 */
	private void DESKeyFix(byte[] Key, int iKeyLen) {
		// For each byte, n is the XOR of bits 0 to iKeyLen-1 of the byte widened to int, then
		// inverted. XOR-ing n into the byte flips bit 0 when that parity was even, so the byte
		// ends with odd parity over those bits. With iKeyLen 8, 0x03 (two set bits) becomes 0x02,
		// and 0x02 stays as it is. For longer keys, the extra positions read sign-extension bits.
		for (int i = 0; i < iKeyLen; i++) {
			int n = Key[i] & 1;
			for (int j = 1; j < iKeyLen; j++) {
				n = n ^ (Key[i] >> j & 1);
			}
			n = n ^ 1;
			Key[i] = (byte) (Key[i] ^ n);
		}
	}

	/**
	 * Builds a 16-byte cookie. The string's bytes, zero-padded to 32, are AES-CBC encrypted with a
	 * zero IV under a key made of those same bytes, and the ciphertext is hashed with md5Digest.
	 * For the old AES and DES types the key bytes first go through DESKeyFix. That happens after
	 * the copy into inputData, so it changes the key and not the plaintext. The string must encode
	 * to at most 32 bytes for the copy, and to a valid AES key length, or encrypt returns null.
	 */
	private byte[] getKeyCookie(String strInputData, int encType) {
		byte[] result = new byte[16];
		byte[] iv = new byte[16];
		byte[] key = strInputData.getBytes();
		byte[] inputData = new byte[32];
		System.arraycopy(key, 0, inputData, 0, key.length);
		if (encType == AppSettings.ENC_OLD_AES128
				|| encType == AppSettings.ENC_OLD_AES192
				|| encType == AppSettings.ENC_OLD_AES256
				|| encType == AppSettings.ENC_DES) {
			DESKeyFix(key, key.length);
		}
		byte[] encryptedData = encrypt(inputData, iv, key);
		md5Digest(encryptedData, result);
		return result;
	}
	
	/**
	 * 得到加密关键字
	 * @param strInputData
	 * @return
	 */
	private byte[] getEncryptKey(String strInputData) {
		// Output is one length byte followed by ciphertext: the string's bytes are zero-padded to
		// a multiple of 16 and encrypted with the first 16 bytes of DSK and a zero IV. A 10-byte
		// key gives 16 bytes of ciphertext and a 17-byte result starting with 10. The length is
		// cut to one byte, so 200 would be stored as -56.
		byte[] iv = new byte[16];
		byte[] inputData = strInputData.getBytes();
		byte[] secretKey = new byte[16];
		System.arraycopy(DSK, 0, secretKey, 0, 16); 
		byte[] alignedData = Arrays.copyOf(inputData, AlignAesEncLen(inputData.length));
		byte[] dataAfterEncrypt = encrypt(alignedData, iv, secretKey);
		byte[] result =  new byte[dataAfterEncrypt.length + 1];
		byte bLen = (byte) inputData.length;
		result[0] = bLen;
		System.arraycopy(dataAfterEncrypt, 0, result, 1, dataAfterEncrypt.length);
		return result;
	}

	/**
	 * Rounds up to the next multiple of 16, the block size that AES without padding requires: 20
	 * gives 32, 32 stays 32 and 0 stays 0.
	 */
	int AlignAesEncLen(int nLen) {
		return nLen % 16 != 0 ? nLen + 16
				- nLen % 16
				: nLen;
	}
	
	/**
	 * Takes the string's bytes as ciphertext with no length prefix and decrypts them with the
	 * first 16 bytes of DSK and a zero IV; their count must be a multiple of 16, or decrypt
	 * returns null.
	 */
	private byte[] getDecryptKey(String strInputData) {
		byte[] iv = new byte[16];
		byte[] inputData = strInputData.getBytes();
		byte[] secretKey = new byte[16];
		System.arraycopy(DSK, 0, secretKey, 0, 16); 
		byte[] dataAfterDecrypt = decrypt(inputData, iv, secretKey);
		return dataAfterDecrypt;
	}

	/**	
	 * @param inputData 数据
	 * @param iv
	 * @param secretKey 密钥
	 * @return
	 */
	private byte[] encrypt(byte[] inputData, byte[] iv, byte[] secretKey) {
		// AES in CBC mode without padding, so the input length must be a multiple of 16 and the
		// key 16, 24 or 32 bytes. A null argument returns the input unchanged; a cipher error is
		// logged and null is returned.
		byte[] output = null;
		if ((inputData == null) || (iv == null) || (secretKey == null)) {
			return inputData;
		}
		try {
			// 得到密钥
			SecretKeySpec keySpec = new SecretKeySpec(secretKey, "AES");
			IvParameterSpec ivp = new IvParameterSpec(iv);
			Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
			cipher.init(Cipher.ENCRYPT_MODE, keySpec, ivp);
		    output = cipher.doFinal(inputData);
		} catch (Exception e) {
			Log.e("encrypte", e.toString());
		}
		return output;
	}

	/**
	 * @param inputData 数据
	 * @param iv 加密初始向量
	 * @param secretKey 密钥
	 * @return
	 */
	private byte[] decrypt(byte[] inputData, byte[] iv, byte[] secretKey) {
		// Same cipher settings as encrypt; a null argument returns the input, and any cipher error
		// is swallowed and gives null.
		byte[] output = null;
		if ((inputData == null) || (iv == null) || (secretKey == null)) {
			return inputData;
		}
		try {
			// 得到密钥
			SecretKeySpec keySpec = new SecretKeySpec(secretKey, "AES");
			IvParameterSpec ivp = new IvParameterSpec(iv);
			Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
			cipher.init(Cipher.DECRYPT_MODE, keySpec, ivp);
			output = cipher.doFinal(inputData);
		} catch (Exception e) {
		}
		return output;
	}

	/**
	 * Fresh bytes from SecureRandom, AppSettings.IV_LENGTH long; backupFile draws one for each new
	 * file.
	 */
	private byte[] generateIV() {
		SecureRandom random = new SecureRandom();
		byte[] iv = new byte[AppSettings.IV_LENGTH];
		random.nextBytes(iv);
		return iv;
	}

	/**
	 * Pads to a multiple of COMPLETE_LENGTH and always adds at least one byte: zeros first, then a
	 * last byte holding the pad count. If COMPLETE_LENGTH is 16, a 20-byte input gets 11 zeros and
	 * a final 12, and a 16-byte input gets a whole extra block ending in 16.
	 */
	private byte[] completeData(byte[] inputData) {
		int len = inputData.length;
		int lenLeft = (AppSettings.COMPLETE_LENGTH - (len % AppSettings.COMPLETE_LENGTH));
		byte[] newValue = null;
		try {
			newValue = new byte[len + lenLeft];
			System.arraycopy(inputData, 0, newValue, 0, len);
			for (int i = 0; i < lenLeft - 1; i++) {
				newValue[len + i] = 0x00;
			}
			newValue[len + lenLeft - 1] = (byte) (lenLeft & 0xFF);
		} catch (Exception e) {
		}
		return newValue;
	}
	
	/**
	 * Undoes completeData. A length that is not a multiple of COMPLETE_LENGTH is returned
	 * unchanged. Otherwise the last byte says how many bytes to drop, so a 32-byte buffer ending
	 * in 12 yields its first 20 bytes. A null input gives null.
	 */
	private byte[] getContextData(byte[] inputData){
		byte[] contextData = null;
		if (inputData == null) 
			return contextData;
		try {
			int len = inputData.length;
			if (len % AppSettings.COMPLETE_LENGTH > 0) 
			   return contextData = inputData;
			int offset = inputData[len - 1];
			contextData = new byte[len - offset];
			System.arraycopy(inputData,0,contextData,0,len-offset);
		}catch (Exception e){
		}
		return contextData;
	}

	/**
	 * Hex dump with each byte as 0x plus two digits and a trailing space: {5, -1} gives '0x05 0xff
	 * '.
	 */
	private String bytesString(byte[] b) {
		String s = "";
		for (int i=0;i<b.length;i++) {
			int v = b[i] & 0xff;
			if (v < 16) 
				s += "0x0" + Integer.toHexString(v) + " ";
			else 
				s += "0x" + Integer.toHexString(v) + " ";
		}  
		return s;
	}
	
	/**
	 * Filled by onReceiveRequest from function-214 messages; syncDir creates a new vector before
	 * asking for the listing and parses it after the wait.
	 */
	Vector<BackupDir_List> VtrBackupDirList;
	/*BackupDir_List*/
	BackupDir_List backupDirList;
	/*Api_backupDir*/
	Api_BackupDir backupDir;
	private byte[] fileBuffer;
	Vector<byte[]> vtrFileBuffer = new Vector<byte[]>();
	/**
	 * IV of the file being restored; restoreFile sets it before each request, and the handler
	 * passes it with every block to RestoreData.parseFileBuffer.
	 */
	private byte[] CurEncIV;
	/**
	 * Processor for the single file being restored, chosen by data type in restoreFile and fed by
	 * onReceiveRequest.
	 */
	private ProcessRestoreData RestoreData;
	/**
	 * Replaced by getSyncFileContext with the records parsed from a buffer.
	 */
	Vector<DSSystemGenInfo> genRecords = new Vector<DSSystemGenInfo>();
	/**
	 * Rebuilt by each function-222 message before its items are read.
	 */
	Vector<DeleteRequest_List> deleteList = new Vector<DeleteRequest_List>();
	
	/**
	 * Orders by dirID, then by fileID; deleteFile relies on this so that all items of one
	 * directory are adjacent when it groups them.
	 */
	private class DeleteDataComparator  implements Comparator<DeleteData> {
		 
	    public int compare(DeleteData a, DeleteData b) { 
	        //1.compare dir id first
	    	int rtn = a.dirID > b.dirID ? 1 : (a.dirID == b.dirID ? 0 : -1);
			if (rtn == 0) 
				rtn = a.fileID > b.fileID ? 1 : (a.fileID == b.fileID ? 0 : -1);
			return rtn;
		}
	}
	
	/**
	 * Deletes generations on the server and then in the local database. It sorts the items, opens
	 * a delete activity and groups the items by directory. Depending on what
	 * AppSettings.isLastFiles says about the counts, it then deletes everything at once, whole
	 * directories, or single file generations. It ends with sendComplete, which disconnects, so
	 * initialize must run again before further requests.
	 */
	public void deleteFile(Vector<DeleteData> allData) {
		setDeleteName();
		setStatus(STATUS_7);
		
		int gensNum = 0;
		boolean bStarted = false;
		
		try {
			Collections.sort(allData, new DeleteDataComparator());
			
			AppSettings.setActivityLogFiles(allData.size());
			// Whole seconds only, so the time sent to the server and the sync time stored
			// afterwards have no millisecond part.
			long timeSecond = Calendar.getInstance().getTimeInMillis()/1000;
			Date curTime = new Date(timeSecond*1000);
			
			Vector<DSBlogInfo> objGens = new Vector<DSBlogInfo>();
			DSBlogInfo objGen = new DSBlogInfo();
	
			Api_DeleteRequest deleteRequest = new Api_DeleteRequest();
			deleteRequest.reqOnLineAmount = 3;
			deleteRequest.reqReqID = 1;
			deleteRequest.reqBackupTimeReq = curTime;
			deleteRequest.reqSyncTime = AppSettings.getSyncTime();
			deleteRequest.reqCheckSync = true;
			deleteRequest.reqDescription = DSApiBackupSet.deleteDescription();
	
			getManager().SendRequest( deleteRequest, Api_DeleteRequest.R_ACTIVATE );
		
			if ( deleteRequest.Response.flags != 0 ) {
				Log.d( "A", "DeleteRequestError:=" + deleteRequest.Response.ErrorText);
				AppSettings.addErrLogs( DSEventLog.ID_DELETE_START_ERROR, 
						deleteRequest.Response.ErrorText  );
				// The one status value tested here also marks local data unsynced; every refusal
				// ends the call with the not-in-sync text and without sendComplete.
				if (deleteRequest.Response.status == -1073741703L)
					AppSettings.updateUnsyncStatus();
				setStatus( STATUS_6ERR );
				return; 
			}
			// From here on, an exception still calls sendComplete to close the server activity.
			bStarted = true;
			Api_DeleteRequest deleteRequest1 = new Api_DeleteRequest();
			deleteRequest1.reqType = 3;
			
			int i, j;
			
			// group the items by directory
			gensNum = 0;
			// Groups runs of equal dirID, and the sort makes each directory a single run. With
			// dirIDs 5, 5, 7, the vector [a, b] is stored under 5 when 7 is seen, and [c] under 7
			// at the last item. gensNum counts the generations of all items.
			long nDirID, preDirID = 0;
			Hashtable<Long, Vector<DeleteData>> hashDir = new Hashtable<Long, Vector<DeleteData>>();
			Vector<DeleteData> dirDetail = new Vector<DeleteData>();
			for (i = 0; i < allData.size(); i++) {
				DeleteData dd = allData.elementAt(i);
				nDirID = dd.dirID;
				if (i != 0 && preDirID != nDirID) {
					hashDir.put(preDirID, dirDetail);
					dirDetail = new Vector<DeleteData>();
					dirDetail.add(dd);
				} else {
					dirDetail.add(dd);
				}
				if (i == allData.size() - 1) {
					hashDir.put(nDirID, dirDetail);
				}
				preDirID = nDirID;
				
				for (j = 0; j < dd.genIDs.length; j++) {
					gensNum++;
				}
			}
			
			boolean bLastFiles;
			// When these generations are all that remain, one request without a directory id
			// deletes everything, and all local directory data is removed.
			bLastFiles = AppSettings.isLastFiles(gensNum);
			if (bLastFiles) {
				deleteRequest1 = new Api_DeleteRequest();
				deleteRequest1.reqType = 3;
				
				getManager().SendRequest( deleteRequest1, Api_DeleteRequest.R_REQUEST );
				if ( deleteRequest1.Response.flags == 0 ) { 
					AppSettings.deleteDirData();
				} else {
					Log.e("deleteFile", "DeleteRequestError:=" + deleteRequest1.Response.ErrorText);
					AppSettings.addErrLogs( DSEventLog.ID_DELETE_WARNING, 
							"Delete all directories " + deleteRequest1.reqDirID + " error:" + deleteRequest1.Response.ErrorText);
				}
			} else {
				Vector<DSBlogInfo> vtrGen;
				
				// Hashtable keys come out in no set order, so directories are not handled in
				// sorted order.
				Enumeration<Long> en = hashDir.keys();
				while( en.hasMoreElements() ){  
					nDirID = en.nextElement().longValue(); 
					Vector<DeleteData> vtrDirDel = hashDir.get(nDirID);
					gensNum = 0;
					for (i = 0; i < vtrDirDel.size(); i++) {
						gensNum += vtrDirDel.elementAt(i).genIDs.length;
					}
					
					// If all remaining generations of the directory are being deleted, the request
					// carries only the directory id and no file list, and the local data for that
					// directory is removed as a whole.
					boolean bLastFilesDir = AppSettings.isLastFiles(nDirID, gensNum);
					
					deleteRequest1 = new Api_DeleteRequest();
					deleteRequest1.reqType = 3;
					deleteRequest1.reqApplID = 1;
					deleteRequest1.reqDirID = nDirID;
					
					long nFileID;
					vtrGen = new Vector<DSBlogInfo>();
					if (!bLastFilesDir) {
						for (i = 0; i < vtrDirDel.size(); i++) {
							DeleteData dd = vtrDirDel.elementAt(i);
							nFileID = dd.fileID;
							
							for (j = 0; j < dd.genIDs.length; j++) {
								DSApiGeneration gen = new DSApiGeneration();
								gen.genID = dd.genIDs[j];
								
								DeleteRequest_List l = new DeleteRequest_List();
								l.FileID = nFileID;
								l.GenID = gen.genID;
								
								DSBlogInfo genInfo = new DSBlogInfo();
								genInfo.FileID = (int)l.FileID;
								// BackupType holds the generation id here; deleteGenData matches
								// it against the BACKUP_TYPE column.
								genInfo.BackupType = l.GenID;
								vtrGen.add(genInfo);

								deleteRequest1.RequestList.add(l);
							}
							
						}
					}
					
					// A refused directory is only logged as a warning; the remaining directories
					// are still tried.
					getManager().SendRequest( deleteRequest1, Api_DeleteRequest.R_REQUEST );
					if ( deleteRequest1.Response.flags == 0 ) { 
						if (!bLastFilesDir)
							deleteGenData(vtrGen); 
						else
							AppSettings.deleteDirData(deleteRequest1.reqDirID);
					} else {
						Log.e("deleteFile", "DeleteRequestError:=" + deleteRequest1.Response.ErrorText);
						AppSettings.addErrLogs( DSEventLog.ID_DELETE_WARNING, 
								"Delete directory id " + deleteRequest1.reqDirID + " error:" + deleteRequest1.Response.ErrorText);
					}
				}
			}
			
			// The sync time moves to the request time even when some directories were refused.
			AppSettings.updateSyncTime(curTime);
			
			AppSettings.setActivityLogCompletion(allData.size());
			AppSettings.addLogs( DSEventLog.ID_DELETE_END_INFO );
			sendComplete();
			// Runs after sendComplete has disconnected; it only calls AppSettings, not the
			// manager.
			setStoredSize();
			String status = AppSettings.STATUS_DELETE_RESULT_SUCCESS;
			// Activity log status 1 picks the warning text and 2 the error text; setDeleteName has
			// already put them in delete or retention wording.
			if (AppSettings.getActivityLogStatus() == 1)
				status = AppSettings.STATUS_DELETE_RESULT_WARN;
			else if (AppSettings.getActivityLogStatus() == 2)
				status = AppSettings.STATUS_DELETE_RESULT_ERR;
			setStatus( status );
		}
		catch (SQLException ex) {
			Log.e("DSApi", "delete", ex);
			if (bStarted) sendComplete();
			AppSettings.addErrLogs( DSEventLog.ID_DELETE_ERROR, 
					ex.toString() );
			setStatus( STATUS_7ERR );
		}
		catch (Exception ex) {
			Log.e("DSApi", "delete", ex);
			if (bStarted) sendComplete();
			AppSettings.addErrLogs( DSEventLog.ID_DELETE_ERROR, 
					ex.toString() );
			setStatus( STATUS_7ERR );
		}
	}//end method deleteFile

	/**
	 * Recomputes the stored size, saves it and logs it in readable form; errors pass to the
	 * caller.
	 */
	private void setStoredSize() throws Exception {
		try {
			float storedSize = AppSettings.getStoredSize();
			AppSettings.updateStoredSize(storedSize);
			String strSize = Utils.getSizeString( storedSize );
			AppSettings.addLogs( DSEventLog.ID_COMMON_STORED_SIZE_INFO, strSize);
		}
		catch (Exception ex) {
			throw ex;
		}
	}
	
	/**
	 * Same steps as setStoredSize, but returns the size text instead of logging it, for the result
	 * log in backupFile.
	 */
	private String getStoredSize() throws Exception {
		try {
			float storedSize = AppSettings.getStoredSize();
			AppSettings.updateStoredSize(storedSize);
			String strSize = Utils.getSizeString( storedSize );
			return strSize;
		}
		catch (Exception ex) {
			throw ex;
		}
	}
	
	/**
	 * Deletes one directory's local records from the BLOG, FNAME and BDIR tables named with the
	 * backup set's table id. BLOG goes first because its delete selects file ids from FNAME for
	 * the directory. Each step must report 1 or the method stops with false. SQL errors are
	 * rethrown; other errors are logged and give false.
	 */
	private boolean deleteDirData( int dirID ) throws SQLException {
		boolean result = false;
		try {
			String strMailData = new String();
			String strTableID = new String();
			String strBLOGTable = new String();
			String strFNAMETable= new String();
			String strBDIRTable = new String();
			
			strTableID = DSApiBackupSet.getTableID();
			strBLOGTable = "BLOG_" + strTableID;
			strFNAMETable= "FNAME_" + strTableID;
			strBDIRTable = "BDIR_" + strTableID;
			
			String sql = "DELETE FROM " +  strBLOGTable +  " WHERE FILE_ID IN (SELECT FILE_ID " +
			" FROM " + strFNAMETable + "  WHERE DIR_ID = " + dirID + ");";
			
			if ( AppSettings.execSQL(sql)==1 ) {
				strMailData = "DIR_ID = " + dirID;
			} else {
				return result;
			}
		
			if ( AppSettings.deleteData(strFNAMETable, strMailData) == 1 ) {
				if ( AppSettings.deleteData(strBDIRTable, strMailData) == 1 ) {
					result = true;
				} else {
					return result;
				}
			} else {
				return result;
			}
			result = true;
		}
		catch (SQLException sqle) {
			throw sqle;
		}
		catch (Exception ex) {
			Log.e("DSApi", "DB delete error", ex);
		}
		return result;
	}
	
	/**
	 * For each generation, removes its BLOG row by file id and generation. When
	 * DSApiBackupSet.isLastGen is true for the file, asked after that row is gone, its FNAME and
	 * DELTA rows are removed too. The first step not returning 1 stops the loop with false and
	 * leaves earlier deletions in place.
	 */
	private boolean deleteGenData( Vector<DSBlogInfo> vtrGen ) throws SQLException {
		boolean result = false;
		try {
			String strMailData = new String();
			String strTable = new String();
			String strBLOGTable = new String();
			String strFNAMETable= new String();
			String strDELTATable= new String();
			
			strTable = DSApiBackupSet.getTableID();
			strBLOGTable = "BLOG_" + strTable;
			strFNAMETable= "FNAME_" + strTable;
			strDELTATable= "DELTA_" + strTable;
			int i;
			for (i = 0; i < vtrGen.size(); i++){
				DSBlogInfo genInfo = vtrGen.elementAt(i);
				strMailData = "FILE_ID = " + genInfo.FileID + " AND BACKUP_TYPE = " + genInfo.BackupType;
			
				if ( AppSettings.deleteData(strBLOGTable, strMailData)!=1 )
					return result;
			
				if ( DSApiBackupSet.isLastGen( genInfo.FileID ) ) {
					strMailData = "FILE_ID = " + genInfo.FileID;
					if ( AppSettings.deleteData(strFNAMETable, strMailData)!=1 )
						return result;
					if ( AppSettings.deleteData(strDELTATable, strMailData)!=1 )
						return result;
				}
			} //end for
			result = true;
		}
		catch (SQLException sqle) {
			throw sqle;
		}
		catch (Exception ex) {
			Log.e("DSApi", "DB delete error", ex);
		}
		return result;
	}
	
	/**
	 * Rewrites the shared result texts in AppSettings in both directions, so switching between
	 * activity type 101 and any other type on later calls always yields matching wording; the
	 * three STATUS_7 fields follow the same choice.
	 */
	private void setDeleteName() {
		String strDeleteName = "delete";
		if ( AppSettings.ACTIVITY_TYPE == 101 ){
			strDeleteName = "retention";
			AppSettings.STATUS_DELETE_RESULT_ERR = 
				AppSettings.STATUS_DELETE_RESULT_ERR.replaceAll("delete", "retention");
			AppSettings.STATUS_DELETE_RESULT_SUCCESS = 
				AppSettings.STATUS_DELETE_RESULT_SUCCESS.replaceAll("delete", "retention");
			AppSettings.STATUS_DELETE_RESULT_WARN = 
				AppSettings.STATUS_DELETE_RESULT_WARN.replaceAll("delete", "retention");
		}
		else {
			AppSettings.STATUS_DELETE_RESULT_ERR = 
				AppSettings.STATUS_DELETE_RESULT_ERR.replaceAll("retention", "delete");
			AppSettings.STATUS_DELETE_RESULT_SUCCESS = 
				AppSettings.STATUS_DELETE_RESULT_SUCCESS.replaceAll("retention", "delete");
			AppSettings.STATUS_DELETE_RESULT_WARN = 
				AppSettings.STATUS_DELETE_RESULT_WARN.replaceAll("retention", "delete");
		}
		STATUS_7 = strDeleteName + " in progress ...";
		STATUS_7ERR = "fail to " + strDeleteName + " .";
		STATUS_8 = strDeleteName + " successful!!";
	}
	
	@Override
	public int[] getApiNumber() {
		// Function numbers this listener is registered for: file queue, backup-file blocks, delete
		// lists and backup-dir listings, each handled by its own branch in onReceiveRequest.
		return new int[]{330, 480, 222, 214};
	}//end method getApiNumber

	@Override
	public void onReceiveRequest( DS_ApiHeader head, DS_ApiRequest request, DS_Communicator connection ) {
		// Runs on the connection's thread for pushed requests. Each branch reads the header and
		// body with ReceiveRequest, then the item count and items directly from the connection.
		// Branches that a worker waits on notify syncObj while holding its lock. The worker holds
		// that same lock from sending its request until wait releases it, so a reply cannot notify
		// before the worker is waiting.
		try {
			if ( request.function == 480 ) {
			    
			    synchronized (syncObj){
					Api_BackupFileW backupFileW = new Api_BackupFileW( );
					backupFileW.Request_Header = head;
					backupFileW.Request = request;
					backupFileW.ReceiveRequest( connection );
					
					try {
						// Restore path: a cancel logs the failure, marks OperateStatus and wakes
						// restoreFile; a new request resets the processor. The block list that
						// follows is read in both cases.
						if (bRestoreAction) {
							if ( request.operation == Api_BackupFileW.R_CANCEL.Operation ) {
								AppSettings.addErrLogs( DSEventLog.ID_RESTORE_ERROR, 
								"Restore data canceled");
								AppSettings.OperateStatus = 1;
								syncObj.notify();
							}
							else if ( request.operation == Api_BackupFileW.R_REQUEST.Operation ) {
								
								RestoreData.initRestore();							
							}
							
							// Each block is parsed with the current file's IV, and its size is
							// added to the restore statistics.
							int size = DS_CommunicationApi.receive_int(connection);
							for (int i = 0; i < size; i++){
								BackupFileW_List bflist = new BackupFileW_List();
								bflist.Receive(connection);
								this.RestoreData.parseFileBuffer(bflist.FileBuffer,
										request.operation,
										backupFileW.reqBackupType,
										this.cw, 
										CurEncIV);
								backupFileW.RequestList.add(bflist);
								AppSettings.rrInfo.restoreReasonList.StreamSizeRestored += bflist.getSize();
							}
							// Once the processor reports the file complete, the restore reason is
							// saved, bRestoreAction is cleared and restoreFile wakes for the next
							// file.
							if (this.RestoreData.isFinished()){
								AppSettings.rrInfo.saveToDB();
								bRestoreAction = false;
								syncObj.notify();
							}
						}else {
							// Sync path: blocks go to the directory at index SyncDirN.
							if (this.OperationType == 4 ){
								int size = DS_CommunicationApi.receive_int(connection);
								for (int i = 0; i < size; i++){
									BackupFileW_List bflist = new BackupFileW_List();
									bflist.Receive(connection);
									SyncData.ParseFileBuffer(this.SyncDirN, bflist.FileBuffer);
									backupFileW.RequestList.add(bflist);
								}
								
								// high bit marks the last block of a directory
								if ((backupFileW.reqBackupType & 0x80000000L) != 0)
								{
									// The response is sent only at a directory's last block, for
									// the REQUEST or CLOSE operation, echoing the request's
									// sequence number; SyncDirN then moves to the next directory.
									backupFileW.Response = new DS_ApiResponse( );
									if (backupFileW.Request.operation == Api_BackupFileW.R_REQUEST.Operation)
									{
										getManager().SendResponse(backupFileW, Api_BackupFileW.R_REQUEST, backupFileW.Request_Header.getSequenceNumber());
									}
									else if (backupFileW.Request.operation == Api_BackupFileW.R_CLOSE.Operation)
									{
										getManager().SendResponse(backupFileW, Api_BackupFileW.R_CLOSE, backupFileW.Request_Header.getSequenceNumber());
									}
									SyncDirN += 1;
								}
								// syncDir wakes only when every directory with data has sent its
								// last block.
								if (SyncDirN == this.SyncData.getDirNumbers()) {
									syncObj.notify();
								}
							}
						}
					} catch (Exception ex) {
						// On a parse error, restore sets OperateStatus so restoreFile throws after
						// waking. Sync sets ProcessErrorFlg so syncDir reports failure, and puts
						// the message into any prepared response. The waiting worker is woken in
						// every case.
						if (OperationType == 2){
							AppSettings.addErrLogs( DSEventLog.ID_RESTORE_ERROR, 
									ex.toString());
							AppSettings.OperateStatus = 1;
							bRestoreAction = false;
						}else if (OperationType == 4){

							if (backupFileW.Response != null){
								backupFileW.Response.flags = 1;
								backupFileW.Response.status = 1;
								backupFileW.Response.ErrorText = ex.getMessage();
							}
							
							SyncData.ProcessErrorFlg = true;
							AppSettings.addErrLogs( DSEventLog.ID_SYNC_ERROR, 
									ex.toString());
						}
						ex.printStackTrace();
						Log.e("DSApi", "receive BackupFileW error:"+ex.toString());
						syncObj.notify();
					}
			    }
			    
			}else if (request.function == 214) {
				synchronized (syncObj){
					// Kept in the field so reqDirType can be read after the items. The listing is
					// appended to VtrBackupDirList, which syncDir created before asking.
					this.backupDir = new Api_BackupDir( );
					backupDir.Request_Header = head;
					backupDir.Request = request;
					backupDir.ReceiveRequest( connection );
					
					int size = DS_CommunicationApi.receive_int(connection);
					for (int i = 0; i < size; i++){
						backupDirList = new BackupDir_List();
						backupDirList.Receive(connection);
						VtrBackupDirList.add(backupDirList);
					}
					// Only a message with reqDirType 3 wakes syncDir; earlier messages just add
					// entries.
					if (backupDir.reqDirType == 3) {
						syncObj.notify();
					}
				}
				
			}else if (request.function == 222) {
				Api_DeleteRequest deleteRequest = new Api_DeleteRequest();
				deleteRequest.Request_Header = head;
				deleteRequest.Request = request;
				// A fresh list for each message, so a waiting worker sees only the latest
				// message's items.
				deleteList = new Vector<DeleteRequest_List>();
				synchronized (syncObj){
					deleteRequest.ReceiveRequest(connection);
					long size = DS_CommunicationApi.receive_long(connection);
					for (int i = 0; i < size; i++){
						DeleteRequest_List list = new DeleteRequest_List();
						list.Receive(connection);
						deleteList.add(list);
					}
					syncObj.notify();
				}	
			}else if (request.function == 330) {
				// Items are read off the connection into a local request and not used further.
				Api_FileQueue fileQueue = new Api_FileQueue();
				fileQueue.Request_Header = head;
				fileQueue.Request = request;
				fileQueue.ReceiveRequest(connection);
				
				long size = DS_CommunicationApi.receive_long(connection);
				for (long i = 0; i < size; i++){
					FileQueue_List list = new FileQueue_List();
					list.Receive(connection);
					fileQueue.RequestList.add(list);
				}
			}else if (request.function == 422) {
				// This function only wakes a waiting worker.
				synchronized (syncObj){
					syncObj.notify();
				}
			}
		}
		catch ( Exception ex ) {
			// Any error while reading a pushed request drops the whole connection; a worker
			// waiting on syncObj then relies on the alive check to wake it.
			AppSettings.addErrLogs( DSEventLog.ID_API_EXCEPTION_ERROR, ex.toString() );
			getManager().Disconnect();
		}
	} // end of onReceiveRequest(...)

	/**
	 * Sends unsent restore reasons in batches whose total size, header included, stays within
	 * 32800. When the next reason would pass the limit, the batch so far is sent and a new one
	 * started. With a 100-byte header and 20000-byte reasons, each batch holds one reason. A final
	 * send always follows, even with no reasons, and only then are they marked sent; an exception
	 * leaves them unmarked.
	 */
	private void sendRestoreReason(){
		Api_RestoreReason restoreReason = new Api_RestoreReason();
		Vector<RestoreReason_List> rrList = AppSettings.getUnsentRestoreReasons();
		restoreReason.reqBoxID = 0;
		int totalSize = restoreReason.getSize();
		
		try{
			for (RestoreReason_List rr: rrList){
				if ((rr.getSize() + totalSize) > 32800){
					getManager().SendRequest(restoreReason, Api_RestoreReason.R_UPDATEREASONS);
					restoreReason.RequestList.clear();
					totalSize = restoreReason.getSize();
				}
				restoreReason.RequestList.add(rr);
				totalSize += rr.getSize();
			}
			getManager().SendRequest(restoreReason,Api_RestoreReason.R_UPDATEREASONS);
			
			AppSettings.setRestoreReasonSent();
		}catch(Exception e){
			Log.d("SendRestoreReason", e.toString());
		}
	}
	
	/**
	 * Closes a server activity. It reports the activity status, uploads all unsent event logs and
	 * timestamps LAST_EVENT_SENT. It then stops the restore-amount thread, sends the restore
	 * amount and refreshes quotas, and finally disconnects. The successful backup, restore, delete
	 * and sync paths all end here, so initialize must run again before any further request.
	 * Exceptions are only logged.
	 */
	public void sendComplete( )
	{
		try {
			Api_ActivityStatus activityStatus = new Api_ActivityStatus();
			activityStatus.reqStatus = AppSettings.getActivityLogStatus();
			getManager().SendRequest(activityStatus, Api_ActivityStatus.R_UPDATE);
			
			Api_Complete complete = new Api_Complete( );
			complete.reqStatus = AppSettings.getActivityLogStatus();
			Vector<DSEventLog> logs = AppSettings.getUnsendEventLogs();
			Complete_List l = (Complete_List)complete.getNewListItem();
			// Logs are packed into 32800-byte buffers, each starting with a short record count
			// that is patched at offset 0 before the buffer is sent. A record holds a seconds
			// timestamp, type, category, error and extra long, then a two-byte title (only a
			// UTF-16LE terminator) with its length, then the UTF-16LE text with its length, then
			// the system id. That is 26 bytes plus the text, so the text 'ab' takes 30 bytes.
			l.FileBuffer = new byte[32800];
			ByteBuffer buf = ByteBuffer.wrap(l.FileBuffer);
			buf.order(ByteOrder.LITTLE_ENDIAN);
			short count=0;
			buf.putShort(count);
			for (DSEventLog log: logs){
				// A record that would not fit makes the current buffer go out first and a new one
				// start; the fit test uses the sizes reported by the log's and list item's getSize
				// methods.
				if ((buf.position() + log.getSize()) > l.getSize()){
					buf.putShort(0, count);
					complete.RequestList.add(l);
					getManager().SendRequest(complete,Api_Complete.R_REQUEST);
					complete.RequestList.clear();
					l = (Complete_List)complete.getNewListItem();
					l.FileBuffer = new byte[32800];
					buf = ByteBuffer.wrap(l.FileBuffer);
					buf.order(ByteOrder.LITTLE_ENDIAN);
					count=0;
					buf.putShort(count);
				}
				
				buf.putInt((int)(log.EVTime.getTime()/1000));
				buf.putShort(log.Type);
				buf.putShort(log.Category);
				buf.putInt(log.Error);
				buf.putInt(log.EXLong);
				short sTitleSize = (short)"\0".getBytes(DS_CHARSET).length; //length + 0x00 0x00
				buf.putShort(sTitleSize);
				buf.put("\0".getBytes(DS_CHARSET));
				
				byte[] unicodeEXText = log.EXText.getBytes(DS_CHARSET);
				buf.putShort((short)unicodeEXText.length);
				buf.put(unicodeEXText);
				
				buf.putInt(log.SystemId);
				
				count++;
			}
			// The last, partly filled buffer is attached only if it holds a record, but the
			// request is sent either way, so an activity with no logs still sends an empty
			// completion.
			if (count > 0){
				buf.putShort(0,count);
				complete.RequestList.add(l);			
			}
			getManager().SendRequest(complete,Api_Complete.R_REQUEST);
			
			AppSettings.updateConfigInfoByName("LAST_EVENT_SENT", AppSettings.dateFormat.format(new Date()));
			// Stops the periodic restore-amount thread before the final direct send.
			if (threadSendRestoreAmount != null)
				threadSendRestoreAmount.interrupt();
			sendRestoreAmount();
			getClientQuota();
			getManager().Disconnect();
			
			Log.d("D","Operation Completed");
		} catch (Exception ex) {
			Log.e("DSApi", "SendComplete error: "
					+ (ex.getCause() != null ? ex.getCause().getLocalizedMessage() : ex.toString()));
		}
	}//end method sendComplete
	
	/**
	 * Backs up the requested data types in three phases. First, each request is expanded into file
	 * items, and items whose signature or existence flag shows no change are skipped. New files
	 * get the next file id and a fresh IV, and new directories are inserted locally. Then one
	 * backup activity is opened, items are sent one by one until the first failure, and
	 * sendComplete closes the activity. Returns 0 on success, 1 when the activity log shows
	 * warnings, -1 for empty input or errors, and -2 when the server refuses to start.
	 */
	public int backupFile( Vector<BackupData> allData ) {
		setStatus( STATUS_2 );

		boolean bStarted = false, bBackup = false;
		int iRtn = 0, filesNum = 0, sameFiles = 0;
		try {
			AppSettings.setActivityLogFiles(allData.size());
			// Empty input returns before anything is sent, so no activity is opened on the server.
			if ( allData.size()==0 ) {
				Log.d("D", "There is no data to be backup");
				return -1;
			}
			
			// A local counter, started at the database maximum and raised for each new file, keeps
			// ids unique within this run before any row is written.
			int maxFileID = AppSettings.getMaxFileID();
			int i;
			long dirID;
			String strFileName, strDirName;
			BackupData tmpBackupData;
			
			BackupData backupData;
			Vector<BackupData> vtrDetailBackupData, vtrAllBackupData = new Vector<BackupData>( );  
			
			for (i = 0; i < allData.size(); i++) {
				vtrDetailBackupData = new Vector<BackupData>();
				backupData = allData.elementAt(i);
				
				// Each type maps to a fixed server directory. Most types produce one item per
				// exported file in the app files directory through addBackupItem. Types 7 and 8
				// come from AppSettings lists, 9 from the installed app packages, and 10 and 13
				// from file sets.
				switch (backupData.type) {
					case 1: 
						{    //Add Browser Bookmarks File
								String[] filesName = new BrowserData().getDataFilesName();
						        
							    addBackupItem(backupData, filesName, "Android\\Backup\\bookmarks\\", vtrDetailBackupData);
						    }
							break;
						case 3://Contacts: 
						{
							String[] filesName = new ContactsData().getDataFilesName();
							
							addBackupItem(backupData, filesName, "Android\\Backup\\contacts\\", vtrDetailBackupData);
						}
							break;
							
						case 4: 
							addBackupItem(backupData, new PlaylistData().getDataFilesName(), "Android\\Backup\\musicplaylist\\", vtrDetailBackupData);
							
							break;
						case 7:
							vtrDetailBackupData = AppSettings.getImagesFileInfo(cw);
						
							break;
						case 8:
							vtrDetailBackupData = AppSettings.getVideosFileInfo(cw);
							
							break;
						case 9://user_apps
						{
							UserAppsData userAppsData = new UserAppsData();
							BackupData detailBackupData;
							Vector<AppPackage> appPackages = userAppsData.getAppFilesInfo(cw);
							for (int j = 0; j < appPackages.size(); j++) {
								AppPackage ap = appPackages.elementAt(j);
								detailBackupData = new BackupData();
								detailBackupData.type = backupData.type;
								detailBackupData.localFilePath = ap.apkPath;
								detailBackupData.fileName = userAppsData.getDataFilename(ap.packageName);
								detailBackupData.packageName = ap.packageName;
								// Only the last part of the data file path becomes the item's file
								// name.
								String[] strPathSplit = detailBackupData.fileName.split("/");
								if (strPathSplit.length > 0)
									detailBackupData.fileName = strPathSplit[strPathSplit.length - 1];
								// Signatures given with the request are paired with apps by
								// position in the package list.
								if ( backupData.signatures.size() > j )
									detailBackupData.signature = backupData.signatures.get(j);
									
								detailBackupData.dirName =  "Android\\Backup\\apps\\";
								detailBackupData.packageName = ap.packageName;
								vtrDetailBackupData.add(detailBackupData);
							}
						}
						break;
						case 10:
						case 13:
						{
							Set<String> filesSet = new HashSet<String>();
							String parentDirName = "";
							if (backupData.type == 13) {
								parentDirName = "music";
								filesSet = new MusicFilesData().getFilesToBackup();
								
							}
							else if (backupData.type == 10) {
										parentDirName = "sdcard";
										filesSet = new SDCardFilesData().getFilesToBackup();
							}
									
							Iterator<String> iter = filesSet.iterator();
							int j = 0;
							while(iter.hasNext()){
								BackupData detailBackupData;
								String pathName = iter.next();
								detailBackupData = new BackupData();
								detailBackupData.type = backupData.type;
								detailBackupData.fileName = Utils.getFileNameFromPath(pathName);
								detailBackupData.localFilePath = pathName;
								
								// Signatures are paired with files in the set's iteration order.
								if ( backupData.signatures.size() > j )
									detailBackupData.signature = backupData.signatures.get(j);
								j++;
									
								detailBackupData.dirName = Utils.getDirName(parentDirName, pathName);
								vtrDetailBackupData.add(detailBackupData);
							}
										
						}
						break;
						case 12:
						{
							addBackupItem(backupData, backupData.fileNames, "Android\\Backup\\mms\\", vtrDetailBackupData);
							
						}
						break;
						case 14:
						{							
							CalendarData calendarData = new CalendarData();
							String[] filesName = new String[1];
							filesName[0] = calendarData.getDataFilename();
							addBackupItem(backupData, filesName, "Android\\Backup\\calendar\\", vtrDetailBackupData);
						}
						break;
						case 15:
						{							
							launcherData data = new launcherData();
							String[] filesName = new String[1];
							filesName[0] = data.getDataFilename();
							addBackupItem(backupData, filesName, "Android\\Backup\\launcher\\", vtrDetailBackupData);
						}
						break;
					default:
						{ //Common Files this may include: Setting
							String[] filesName = new String[1];
							filesName[0] = Utils.getDataFileName(backupData.type);
							// Types without their own case take their file name from Utils by type
							// number, and their server directory from DSApiBackupSet.DIR_NAMES
							// indexed by type number.
							addBackupItem(backupData, filesName, DSApiBackupSet.DIR_NAMES[backupData.type], vtrDetailBackupData);
						}
				}
				
				// Set after every type, so bBackup is true when sending starts; only a failed file
				// clears it.
				bBackup = true;			
		
				for ( int j=0; j < vtrDetailBackupData.size(); j++ ) {
					tmpBackupData = vtrDetailBackupData.elementAt(j);
					strFileName = tmpBackupData.fileName;
					strDirName = tmpBackupData.dirName;
		
					//Has the item existed in Database
					DSFileInfo fileInfo = AppSettings.getFileInfoByName(strDirName, strFileName);
					// A file id or directory id of 0 means no local record exists for that name.
					int fileID = fileInfo.FileID;
					dirID = fileInfo.DirID;
					// Counts every item, including unchanged ones skipped below; the result log
					// reports it next to sameFiles.
					filesNum++;
					// For these types the signature is recomputed from the local file, replacing
					// any signature given with the request.
					if ( tmpBackupData.type == 7 || tmpBackupData.type == 8 ||
							tmpBackupData.type == 13 || tmpBackupData.type == 10
							|| tmpBackupData.type == 9) {
						tmpBackupData.signature = Utils.getFileSignature(tmpBackupData.localFilePath);
					}
					// New file: next id and a new random IV. Existing file: the IV stored for it
					// is kept.
					if ( fileID == 0 ) {
						int nNewFileID = maxFileID + 1;
						byte[] encIV = this.generateIV();
						maxFileID = nNewFileID;
						tmpBackupData.fileID = nNewFileID;
						tmpBackupData.encIV = encIV;
					} else {
							tmpBackupData.fileID = fileID;
							tmpBackupData.encIV = fileInfo.EncIV;
							//for the file already exists in DB, check for modified
							if (tmpBackupData.type == 7 || tmpBackupData.type == 8 ||
									tmpBackupData.type == 13 || tmpBackupData.type == 10
									|| tmpBackupData.type == 9) {
								byte[] sigDB = AppSettings.getFileSignature(tmpBackupData.dirName, tmpBackupData.fileName);
								// A missing signature, or one that differs from the database,
								// counts as changed; an equal one skips the item.
								if (tmpBackupData.signature == null || !Arrays.equals(sigDB, tmpBackupData.signature)) {
									
								}else{
									sameFiles++;
									continue;
								}
							} else {
								// Other types rely on isExist set by addBackupItem; true means
								// unchanged, and the item is skipped.
								if (!tmpBackupData.isExist){
								}else{
									sameFiles++;
									continue;
								}
							}
					}
			
					// A new directory is inserted at once, so getMaxDirID sees it and the next new
					// directory gets a higher id.
					if (dirID == 0){
						dirID = AppSettings.getMaxDirID() + 1;
						AppSettings.insertBDIRData(dirID, strDirName);
					}
			
					tmpBackupData.dirID = dirID;
		            tmpBackupData.compType = AppSettings.getCompressType(tmpBackupData.type);
					vtrAllBackupData.add(tmpBackupData);
				}
				vtrDetailBackupData.clear();
			}//end for			
							
			long timeSecond = Calendar.getInstance().getTimeInMillis()/1000;
			Date curTime = new Date(timeSecond*1000);
			
			Api_StartBackup startBackup = new Api_StartBackup( );
			startBackup.reqReqID = 1;
			startBackup.reqBackupType = 0x1F;
			startBackup.reqDescription = DSApiBackupSet.description();
			startBackup.reqLastBackup = curTime;
			startBackup.reqVersion = 50024;
			startBackup.reqConnectType = 65535;
			startBackup.reqServerType = 8687623;
			startBackup.reqVerMajor = 5;
			startBackup.reqVerMinor = 2;
			startBackup.reqNetProvider = "DS-Client Computer";
			
			// The first backup sends no size cookie and the current time as sync time; later ones
			// send the stored cookie and sync time with extra flag 8.
			if ( DSApiBackupSet.isFirstTimeBackup() ) {
				startBackup.reqExtraFlag = 0;
				startBackup.reqSizeCookie = "";
				startBackup.reqSyncTime = curTime;
			} else  {
				startBackup.reqExtraFlag = 8;
				startBackup.reqSizeCookie = AppSettings.getSizeCookie();
				startBackup.reqSyncTime = AppSettings.getSyncTime();
			}
			getManager().SendRequest( startBackup, Api_StartBackup.R_REQUEST );
			if ( startBackup.Response.flags != 0 ) {
				Log.d("A", "BackupRequestError:=" + startBackup.Response.ErrorText);
				// Same handling as in deleteFile: that one status value also marks local data
				// unsynced.
				if (startBackup.Response.status == -1073741703L)
					AppSettings.updateUnsyncStatus();
				AppSettings.addErrLogs( DSEventLog.ID_BACKUP_START_ERROR, 
						startBackup.Response.ErrorText );
				setStatus( STATUS_2ERR );
				return -2; 
			}
			
			bStarted = true;
			int preType = -1;
			for (i = 0; i < vtrAllBackupData.size(); i ++) {
				tmpBackupData = vtrAllBackupData.elementAt(i);
				// The status text changes only when the type differs from that of the last file
				// sent successfully.
				if (preType != tmpBackupData.type) {
					String strMsg = "starting backup " + AppSettings.DATATYPE_NAMES[tmpBackupData.type] + " ...";
					this.setStatus(strMsg);
				}
				
				DSBlogInfo tmpBlogInfo = backupFile( tmpBackupData, startBackup );
				
				
				if ( tmpBlogInfo != null ){
					AppSettings.setActivityLogCompletion(i + 1);
					AppSettings.AddActivityLogTranmit(tmpBlogInfo.StreamSize);
					preType = tmpBackupData.type;
				}else {
					// The first failed file ends sending. Remaining items are not tried, and sync
					// status and size cookie are left as they were.
					bBackup = false;
					break;
				}
			}

			// Only a fully successful run records the backup time as sync status and fetches the
			// new size cookie, which also adds a generation entry.
			if (bBackup) {
				AppSettings.updateSyncStatus(startBackup.reqLastBackup);
				this.updateSizeCookie(DSApiBackupSet.REQ_ID);
			}
			
			AppSettings.addLogs( DSEventLog.ID_BACKUP_END_INFO );

			// Logs the number of items considered, the stored size and the number skipped as
			// unchanged.
			AppSettings.addLogs( DSEventLog.ID_COMMON_STORED_RESULT_INFO,
					new String[]{String.valueOf(filesNum), getStoredSize(), String.valueOf(sameFiles)});
			
			sendComplete();
			String status = "backup data successful!!";
			if (AppSettings.getActivityLogStatus() == 1) {
				status = "backup data finished with errors.";
			    iRtn = 1;
			}
			else if (AppSettings.getActivityLogStatus() == 2) {
				status = "backup failed.";
				iRtn = -1;
			}
			setStatus( status );
			System.gc();
		} catch (SQLException ex) {
			Log.e("DSApi", "backup SQL error", ex );
			AppSettings.addErrLogs( DSEventLog.ID_BACKUP_ERROR, 
					ex.toString() );
			if (bStarted) sendComplete();
			setStatus( STATUS_3ERR );
			iRtn = -1;
		}
		catch (Exception ex) {
			Log.e("DSApi", "backup error", ex );
			AppSettings.addErrLogs( DSEventLog.ID_BACKUP_ERROR, 
					ex.toString() );
			if (bStarted) sendComplete();
			setStatus( STATUS_3ERR );
			iRtn = -1;
		}
		
		return iRtn;
	}//end method backupFile
	
	/**
	 * Adds one item per file name under the given server directory, with its local path in the app
	 * files directory. The files of one request are handled as a group: isExist is true only if
	 * every file has a given signature equal to the one stored in the database. With three files
	 * and two signatures the third has none, so bIsExist is false and no file of the group is
	 * marked unchanged.
	 */
	private void addBackupItem(BackupData backupData, final String[] filesName,
			final String serverPackagetName, Vector<BackupData> vtrDetailBackupData) {
		BackupData detailBackupData;
		int j;
		boolean bIsExist = true;
		for (j = 0; j < filesName.length; j++) {
			detailBackupData = new BackupData();
			detailBackupData.fileName = filesName[j];
			detailBackupData.dirName = serverPackagetName;
			 if ( backupData.signatures.size() > j ) {
				byte[] sigDB = AppSettings.getFileSignature(detailBackupData.dirName, detailBackupData.fileName);
				detailBackupData.signature = backupData.signatures.get(j);
				if ( detailBackupData.signature == null || !Arrays.equals(sigDB, detailBackupData.signature)) {
					bIsExist = false;
				}
			} else bIsExist = false;
		}
		for (j = 0; j < filesName.length; j++) {
			detailBackupData = new BackupData();
			detailBackupData.type = backupData.type;
			detailBackupData.fileName = filesName[j];
			detailBackupData.localFilePath = cw.getFilesDir() + "/" + detailBackupData.fileName;
			detailBackupData.dirName = serverPackagetName;
			if ( backupData.signatures.size() > j ) {
				detailBackupData.signature = backupData.signatures.get(j);
				if (bIsExist) {
					detailBackupData.isExist = true;
				}else{
					detailBackupData.isExist = false;
				}
			}
			vtrDetailBackupData.add(detailBackupData);
		}		
		
	}//end method addBackupItem	
	
	/**
	 * Sends one file within an open backup activity: first the directory request, then
	 * ProcessBackupData streams the data. A zero response status turns the result into a
	 * DSBlogInfo generation record, which is written to the local database. Any other status, or
	 * an exception, marks local data unsynced and returns null, which stops the caller's loop.
	 */
	public DSBlogInfo backupFile( BackupData backupData, Api_StartBackup startBackup ) {
		DSBlogInfo blogInfo = null;
		
		Api_BackupFileW backupFileW;
		
		try {
			Date backupTime = startBackup.reqLastBackup;
			// The activity start time in seconds becomes the generation id, stored below as
			// BackupType and GmtTime; a start time of 90,500 ms gives 90.
			long timeSecond = backupTime.getTime()/1000;
			backupData.backupTime = timeSecond;
			backupData.backupDate = backupTime;
			
			backupFileW = new Api_BackupFileW( );
			backupFileW.reqDirName = backupData.dirName;
			backupFileW.reqDirID = backupData.dirID;
			backupFileW.reqSetID = 1;
			backupFileW.reqBackupType = 40;
			// The directory request goes with backup type 40; the type is then reset to 0 for the
			// data, with 0x800000 added on a first backup.
			getManager().SendRequest( backupFileW, Api_BackupFileW.R_REQUESTDIR, false );
			backupFileW.reqBackupType = 0;
			if ( DSApiBackupSet.isFirstTimeBackup() ) backupFileW.reqBackupType |= 0x800000;
			DSCipher dsCipher = new DSCipher();
			DSDeltaInfo deltaInfo = new DSDeltaInfo();
			ProcessBackupData processBackup = new ProcessBackupData();
			processBackup.backup(backupData,deltaInfo,backupFileW,dsCipher,getManager(),this.cw);

			if (backupFileW.Response.status == 0) {
				blogInfo = new DSBlogInfo();
				blogInfo.FileID = backupData.fileID;
				blogInfo.FileAttr = 0x20;
				blogInfo.WriteTime = new Date(backupData.writeTime);
				blogInfo.FileSize = backupFileW.reqStreamSize;
				blogInfo.BackupType = (int)(startBackup.reqLastBackup.getTime()/1000);
				blogInfo.BackupTime = startBackup.reqLastBackup;
				blogInfo.StreamSize = backupFileW.reqStreamSize;
				blogInfo.BackupOptions = 0x2000;
				blogInfo.GmtTime = blogInfo.BackupType;
				blogInfo.FileName = backupData.fileName;
				blogInfo.EncIV = new byte[AppSettings.IV_LENGTH];
				blogInfo.DirID = backupData.dirID;
				blogInfo.DirName = backupData.dirName;
				blogInfo.DataSignature = backupData.signature;
				if ( backupData.type == 7 ||
					backupData.type == 8 ||
					backupData.type == 9 ||
					backupData.type == 13 ||
					backupData.type == 10	) {
					// skip the 24-byte ACL header
					if ( backupData.aclData != null && backupData.aclData.length > ProcessBackupData.ACL_HEADER_LENGTH ) {
						// Only data longer than the header is kept; an ACL of header length or
						// less leaves AclData unset.
						blogInfo.AclData = new byte[backupData.aclData.length - ProcessBackupData.ACL_HEADER_LENGTH];
						System.arraycopy(backupData.aclData,ProcessBackupData.ACL_HEADER_LENGTH,blogInfo.AclData,0,blogInfo.AclData.length);
					}
				}else{
					if ( backupData.aclData != null )
						blogInfo.AclData = backupData.aclData;
				}
				// Copies into an IV_LENGTH buffer, so encIV must not be longer than IV_LENGTH.
				System.arraycopy( backupData.encIV, 0, blogInfo.EncIV, 0, backupData.encIV.length);
				
				// Local directory, generation and delta records are written only after the server
				// has accepted the file.
				updateBackupData(blogInfo, startBackup.reqLastBackup, deltaInfo);
			}
			else {
				Log.d("D", "Backup File Request Error.");
				blogInfo = null;
				AppSettings.updateUnsyncStatus();
				AppSettings.addErrLogs( DSEventLog.ID_BACKUP_ERROR, 
						backupFileW.Response.ErrorText  );
				setStatus( STATUS_3ERR );
			}
		}
		catch (  SQLException ex ) {
			Log.e( "DSApi", "backup SQL error", ex );
			AppSettings.updateUnsyncStatus();
			AppSettings.addErrLogs( DSEventLog.ID_BACKUP_ERROR,
					ex.toString() );
			setStatus( STATUS_3ERR );
		}
		catch ( Exception ex) {
			Log.e("DSApi", "backup", ex );
			AppSettings.updateUnsyncStatus();
			AppSettings.addErrLogs( DSEventLog.ID_BACKUP_ERROR, 
					ex.toString() );
			
			setStatus( STATUS_3ERR );
		}
		
		return blogInfo;
	}//end method backupFile

	/**
	 * Writes the directory time, the generation and, when present, the delta info; exceptions pass
	 * to the caller.
	 */
	private void updateBackupData( DSBlogInfo gen, Date backupTime, DSDeltaInfo deltaInfo )  
			throws SQLException, Exception {
		try {
			AppSettings.updateBackupSetDirData( backupTime, gen.DirID, gen.DirName );
			AppSettings.updateBackupFileGenData( gen );
			if (deltaInfo != null) AppSettings.updateDeltaInfo(deltaInfo);
		}
		catch (SQLException sqle) {
			throw sqle;
		}
		catch (Exception ex) {
			throw ex;
		}
	}
	
	/**
	 * Fetches the size cookie for the finished activity and stores it in the BACKUP_SET row of
	 * reqID. It then appends a generation holding the current sync time and this cookie. A null
	 * cookie ends up as the text null inside the quotes.
	 */
	private void updateSizeCookie(int reqID) throws SQLException, Exception{
		try {
			String strSizeCookie = new String();
			strSizeCookie = "";
			
			Api_BackupSizeCookie backupSizeCookie = new Api_BackupSizeCookie();
			backupSizeCookie.reqReqID = 1;
			getManager().SendRequest( backupSizeCookie, Api_BackupSizeCookie.R_REQUEST, true );
			strSizeCookie = backupSizeCookie.respSizeCookie;
	
			// quotes are doubled so the cookie stays inside the SQL literal
			String strData = "SYS_COOKIE = '"
					+ (strSizeCookie == null ? null : strSizeCookie.replace("'", "''")) + "'";
			String strCondition = " REQ_ID =" + reqID;
			AppSettings.updateData( "BACKUP_SET", strData, strCondition );
			DSApiGeneration newGen = new DSApiGeneration();
			newGen.id = DSApiBackupSet.getSyncTime(false);
			newGen.sizeCookie = strSizeCookie;
			DSApiBackupSet.generations.add( newGen );
		}
		catch (SQLException sqle) {
			throw sqle;
		}
		catch (Exception ex) {
			throw ex;
		}	
	}//end method updateSizeCookie

	// restore data
	public boolean restoreFile( Vector<BackupData> allData ) {
		// Restores files one at a time. After recording a started restore reason and opening the
		// activity, it picks a processor per item by type and skips items whose local copy already
		// has the stored signature. For each remaining file it sends an add request and blocks on
		// syncObj until one of two things happens. Either onReceiveRequest reports the file
		// finished, cancelled or failed, or the alive check gives up.
		setStatus( STATUS_4 );
		boolean bStarted = false;
		int sameFiles = 0;
		try {
			AppSettings.setActivityLogFiles(allData.size());
			//restoreReason用于记录恢复的原因
			AppSettings.rrInfo.restoreReasonList.ActivityID = systemId;
			AppSettings.rrInfo.restoreReasonList.ReqID = 1;
			// License type 2 when the restore license flag is set, else 1; checkRestoreLicense
			// returns false on errors, so an error counts as unlicensed.
			AppSettings.rrInfo.restoreReasonList.LicenseType = ((this.checkRestoreLicense())?2:1);
			AppSettings.rrInfo.restoreReasonList.Status = 1; //Started
			AppSettings.rrInfo.saveToDB();
			
			Api_RestoreRequest restoreRequest = new Api_RestoreRequest( );
		
			restoreRequest.reqReqID = 1;
		restoreRequest.reqDescription = DSApiBackupSet.description( );
		restoreRequest.reqSyncTime = AppSettings.getSyncTime();
		restoreRequest.reqApplID = 1;
		restoreRequest.reqUserName = "root";
		restoreRequest.reqCheckSync = true;
		
			getManager().SendRequest(restoreRequest, Api_RestoreRequest.R_ACTIVATE);
			if (restoreRequest.Response.flags != 0) {
				AppSettings.rrInfo.restoreReasonList.Error += 1;
				AppSettings.rrInfo.restoreReasonList.Status = 3; //failed
				AppSettings.rrInfo.restoreReasonList.EndTime = Calendar.getInstance().getTime();
				AppSettings.rrInfo.saveToDB();
				
				Log.d("C","RestoreRequestError:=" + restoreRequest.Response.ErrorText);
				AppSettings.addErrLogs( DSEventLog.ID_RESTORE_START_ERROR, 
						restoreRequest.Response.ErrorText  );
				if (restoreRequest.Response.status == -1073741703L)
					AppSettings.updateUnsyncStatus();
				setStatus( STATUS_4ERR );
				// rrInfo is set to null before each return from here on.
				AppSettings.rrInfo = null;
				return false;
			}
			
			bStarted = true;
			// Starts the five-minute restore-amount upload when licensed; sendComplete or a lost
			// connection stops it.
			startTreadToSendRestoreAmount();
	
			Api_RestoreReqFiles restoreReqFiles = new Api_RestoreReqFiles();
		
			DSFileInfo fileInfo;
			
			restoreReqFiles.reqReqID = 1;		
			restoreReqFiles.reqApplID = 1;
			// Both times are the epoch; which generation is restored comes from each item's
			// BackupType.
			restoreReqFiles.reqFromTime = new Date(0);
			restoreReqFiles.reqBackupTimeReq = new Date(0);
			
			// Routes handler errors through the restore rules; OperateStatus 0 means no failure so
			// far.
			OperationType = 2;
			AppSettings.OperateStatus = 0;
			
			int i;
			for (i = 0; i < allData.size(); i ++) {
				BackupData bd = allData.elementAt(i);
				fileInfo = new DSFileInfo();
				switch (bd.type){
					case 3:
					// These two types look the file up without a generation id.
					case 12:
						fileInfo = AppSettings.getFilesInfo(bd.fileID);
						this.RestoreData = new ProcessRestoreData(fileInfo);
						break;
					case 7:
						fileInfo = AppSettings.getFilesInfo(bd.fileID, bd.genID);
						this.RestoreData = new ProcessImageRestoreData(fileInfo);
						// An item of type 7 or 8 whose file is already on disk with the stored
						// signature is skipped and counted as the same.
						if (new File(this.RestoreData.curFileInfo.FilePath).exists()) {
							byte[] signature = Utils.getFileSignature(this.RestoreData.curFileInfo.FilePath);
							if (!Arrays.equals(signature, fileInfo.Signature)) {
							}else{
								sameFiles++;
								continue;
							}
						}
						break;
					case 8:
						fileInfo = AppSettings.getFilesInfo(bd.fileID, bd.genID);
						this.RestoreData = new ProcessVideoRestoreData(fileInfo);
						if (new File(this.RestoreData.curFileInfo.FilePath).exists()) {
						byte[] signature = Utils.getFileSignature(this.RestoreData.curFileInfo.FilePath);
						if (!Arrays.equals(signature, fileInfo.Signature)) {
						}else{
							sameFiles++;
							continue;
						}
						}
						break;
					case 9://apps
						fileInfo = AppSettings.getFilesInfo(bd.fileID, bd.genID);
						this.RestoreData = new ProcessUserAppsRestoreData(fileInfo, this.cw);
						break;
					case 10://sdcard
						fileInfo = AppSettings.getFilesInfo(bd.fileID, bd.genID);
						this.RestoreData = new ProcessSDCardFileRestoreData(fileInfo);
						break;
					case 13://sdcard/music
						fileInfo = AppSettings.getFilesInfo(bd.fileID, bd.genID);
						this.RestoreData = new ProcessMusicRestoreData(fileInfo);
						break;
					default:
						fileInfo = AppSettings.getFilesInfo(bd.fileID, bd.genID);
						this.RestoreData = new ProcessRestoreData(fileInfo);
				}
				// Apps, SD-card and music files with an equal local signature are marked isExist
				// in the caller's vector and skipped.
				if ((bd.type == 10 ||
					 bd.type == 9 ||
					 bd.type == 13) &&
					this.RestoreData.curFileInfo.FilePath != null &&
					new File(this.RestoreData.curFileInfo.FilePath).exists()) {
					byte[] signature = Utils.getFileSignature(this.RestoreData.curFileInfo.FilePath);
					if (Arrays.equals(signature,fileInfo.Signature)){
						bd.isExist = true;
						allData.setElementAt(bd, i);
						sameFiles++;
						continue;
					}
				}
				
				restoreReqFiles.reqDirName = fileInfo.DirName;
				restoreReqFiles.reqDirIDReq = fileInfo.DirID;
				
				RestoreReqFiles_List list = new RestoreReqFiles_List();
				list.DiskEndNum = 0; //default value
				list.DiskID = 0; //default value
				list.FileID = fileInfo.FileID;
				// A file id of 0 means there is no stored record; the item is skipped.
				if (list.FileID == 0){
					Log.d("A", "There is no file to be restored,dataType" + bd.type);
					continue;
				}
				
				bd.fileID = (int)list.FileID;
				bd.encIV = fileInfo.EncIV;
				
				list.BackupType = bd.genID;
				// A generation id of 0 ends the whole loop, not just this item, and the method
				// still goes on to report success for what was done.
				if (list.BackupType == 0){
					Log.d("A", "There is no generation to be restored");
					break;
				}
					
				restoreReqFiles.RequestList.add(list);
				
				// A new monitor for each file, assigned before the request so every callback for
				// this file locks the same object. Holding the lock while sending means the
				// handler cannot notify before wait releases it.
				syncObj = new Object();
				synchronized(syncObj){
					this.fileBuffer = null;
					bRestoreAction = true;
					CurEncIV = bd.encIV;
					// The returned pending entry is removed at once; the file's data is then read
					// in onReceiveRequest.
					DS_Pending_Msg_List msgList = getManager().SendRequest(restoreReqFiles, Api_RestoreReqFiles.R_ADD, false);
					getManager().removePending(msgList);
					startAliveCheck();
					syncObj.wait(); 
					// isAlive false means the alive check woke this thread after the manager
					// stayed inactive; the restore fails without calling sendComplete.
					if (!isAlive) {
						AppSettings.updateUnsyncStatus();
						if (threadSendRestoreAmount != null)
							threadSendRestoreAmount.interrupt();
						setStatus( STATUS_4ERR );
						AppSettings.addErrLogs( DSEventLog.ID_CONNECTION_LOST_ERROR, 
								"" );
						AppSettings.rrInfo.restoreReasonList.Error += 1;
						AppSettings.rrInfo.restoreReasonList.Status = 3; //failed
						AppSettings.rrInfo.restoreReasonList.EndTime = Calendar.getInstance().getTime();
						AppSettings.rrInfo.saveToDB();
						AppSettings.rrInfo = null;
						return false;
					}
					else {
						aliveCheckThread.interrupt();
					}
				}
				// The request object is reused for the next file, so this item is removed first.
				restoreReqFiles.RequestList.remove(list);
				// A nonzero OperateStatus, set by a cancel or a parse error, aborts the rest
				// through the catch below, which still sends the reasons and completes the
				// activity.
				if (AppSettings.OperateStatus != 0)
					throw new Exception("Restore of " + fileInfo.FileName + " failed");
				
				bd.compType = this.RestoreData.getCompressType();
				bd.aclVersion = this.RestoreData.aclHandler.getVersion();
				AppSettings.setActivityLogCompletion(i + 1);
				
				AppSettings.rrInfo.restoreReasonList.ProtNumRestored += 1;
				AppSettings.rrInfo.restoreReasonList.ProtSizeRestored += bd.fileSize;
				AppSettings.rrInfo.saveToDB();
			}
			// Reports the total number of items, not only those restored, together with the number
			// skipped.
			AppSettings.addLogs( DSEventLog.ID_COMMON_RESOTRED_RESULT_INFO, 
					new String[]{String.valueOf(allData.size()), String.valueOf(sameFiles)});
			AppSettings.addLogs( DSEventLog.ID_RESTORE_END_INFO );
			//send the restore action info to ds-system
			AppSettings.rrInfo.restoreReasonList.Status = 2; //finished
			AppSettings.rrInfo.restoreReasonList.EndTime = Calendar.getInstance().getTime();				
			AppSettings.rrInfo.saveToDB();
			
			sendRestoreReason();
			sendComplete();
				
			this.setStatus( STATUS_5 );
			OperationType = 0;
			bRestoreAction = false;	
			AppSettings.rrInfo = null;
			return true;
		}
		catch (  SQLException sqle ) {
			Log.e( "DSApi", "restore SQL", sqle );
			AppSettings.addErrLogs( DSEventLog.ID_RESTORE_ERROR, 
					sqle.toString() );
			AppSettings.rrInfo.restoreReasonList.Error += 1;
			AppSettings.rrInfo.restoreReasonList.Status = 3; //failed
			AppSettings.rrInfo.restoreReasonList.EndTime = Calendar.getInstance().getTime();
			AppSettings.rrInfo.saveToDB();
			
			if (bStarted) {
				sendRestoreReason();
				sendComplete();
			}
			this.setStatus( STATUS_5ERR );
		}
		catch ( Exception ex) {
			Log.e("DSApi", "restore", ex );
			AppSettings.addErrLogs( DSEventLog.ID_RESTORE_ERROR, 
					ex.toString() );
			AppSettings.rrInfo.restoreReasonList.Error += 1;
			AppSettings.rrInfo.restoreReasonList.Status = 3; //failed
			AppSettings.rrInfo.restoreReasonList.EndTime = Calendar.getInstance().getTime();
			AppSettings.rrInfo.saveToDB();
			
			if (bStarted) {
				sendRestoreReason();
				sendComplete();
			}
			
			this.setStatus( STATUS_5ERR );
		}
		AppSettings.rrInfo = null;
		return false;
	}//end method restoreFile		
	
	/**
	 * Brings local directory and file records in line with the server. It asks for the server's
	 * sync time, then for the directory listing, which arrives through onReceiveRequest.
	 * ProcessSyncData removes and updates directories, and when some need file data, a second
	 * request streams that data directory by directory. On success the sync time and size cookie
	 * are stored and sendComplete closes the activity.
	 */
	public void syncDir() {
		this.setStatus(STATUS_11);
		boolean bStarted = false;
		try {
			Api_SyncDir syncDirRequest = new Api_SyncDir( );

			SyncDir_List syncDirList = new SyncDir_List();
			Date syncTime = Calendar.getInstance().getTime();
			
			syncDirRequest.reqReqID = 1;
			syncDirRequest.reqDirName = DSApiBackupSet.description( );
			
			getManager().SendRequest( syncDirRequest, Api_SyncDir.R_REQUESTSYNCTIME, true );
			if ( syncDirRequest.Response.flags != 0 ) {
				// Flags value 7 is handled by deleting all local directory data and resetting the
				// sync time to the epoch, reported as a successful sync; other nonzero flags are
				// start errors. Neither path calls sendComplete.
				if (syncDirRequest.Response.flags == 7) {
					if (AppSettings.deleteDirData()) {
						AppSettings.updateSyncTime( new Date(0) );
						setStatus(STATUS_12);
						AppSettings.addLogs( DSEventLog.ID_SYNC_END_INFO );
					}
					else {
						this.setStatus( STATUS_11ERR );
						AppSettings.addErrLogs( DSEventLog.ID_SYNC_START_ERROR, 
								syncDirRequest.Response.ErrorText + " Local DB Delete error" );
					}
				}
				else {
					Log.d("D", "syncRequestError:=" + syncDirRequest.Response.ErrorText);
					AppSettings.addErrLogs( DSEventLog.ID_SYNC_START_ERROR, 
							syncDirRequest.Response.ErrorText );
					this.setStatus( STATUS_11ERR );
				}
				return;
			}
			
			if ( syncDirRequest.ResponseList.size()>0 ) {
				// With a reply entry, the stored sync time will be the server's LastSeen;
				// otherwise it stays the local time taken above.
				syncDirList = (SyncDir_List)syncDirRequest.ResponseList.toArray()[0];
				syncTime = syncDirList.LastSeen;
			}
			// Send Sync Time 
			syncDirRequest.reqDirType = 2L;
			syncDirRequest.reqLastBackup = new Date(0);
			syncDirRequest.reqSizeCookie = AppSettings.getSizeCookie();
			// The listing vector and the monitor are both replaced before the request, so the
			// function-214 handler adds to and notifies these new objects.
			VtrBackupDirList = new Vector<BackupDir_List>();
			syncObj = new Object();

			synchronized(syncObj) {
				getManager().SendRequest( syncDirRequest, Api_SyncDir.R_REQUEST, true );
				if ( syncDirRequest.Response.flags != 0 ) {
					Log.d("D", "syncRequestError:=" + syncDirRequest.Response.ErrorText);
					this.setStatus( STATUS_12ERR );
					AppSettings.addErrLogs( DSEventLog.ID_SYNC_START_ERROR, 
							syncDirRequest.Response.ErrorText );
					return;
				}	
				// Woken when a listing message with reqDirType 3 arrives, or by the alive check.
				startAliveCheck();
				syncObj.wait();
				if (!isAlive) {
					this.setStatus( STATUS_12ERR );
					AppSettings.updateUnsyncStatus();
					AppSettings.addErrLogs( DSEventLog.ID_CONNECTION_LOST_ERROR,
							"" );
					return;
				}
				else {
					aliveCheckThread.interrupt();
				}
			}

			// A fresh parser for each run, replaced before OperationType becomes 4, so the
			// incoming blocks go into this instance.
			SyncData = new ProcessSyncData();
			SyncData.ParseDirInfo(VtrBackupDirList);
			SyncData.deleteDir();
			SyncData.updateDirInfo();	
			if (SyncData.getDirNumbers() > 0) {
				bStarted = true;
				backupDir = new Api_BackupDir();
				// The second request reuses the same object with request id -1 and no items.
				syncDirRequest.reqReqID = -1;
				syncDirRequest.RequestList.clear();
				
				OperationType = 4;
				SyncDirN = 0;
				syncObj = new Object();
				synchronized(syncObj) {
					getManager().SendRequest(syncDirRequest,Api_SyncDir.R_REQUEST);
					if ( syncDirRequest.Response != null && syncDirRequest.Response.flags != 0 ) {
						Log.d("D", "syncRequestError:=" + syncDirRequest.Response.ErrorText);
						AppSettings.addErrLogs( DSEventLog.ID_SYNC_START_ERROR, 
								syncDirRequest.Response.ErrorText );
						this.setStatus( STATUS_12ERR );
						OperationType = 0;
						sendComplete();
						return;
					}
					startAliveCheck();
					// Woken once SyncDirN reaches the number of directories, on a parse error, or
					// by the alive check.
					syncObj.wait();
					if (!isAlive) {
						this.setStatus( STATUS_12ERR );
						AppSettings.updateUnsyncStatus();
						AppSettings.addErrLogs( DSEventLog.ID_CONNECTION_LOST_ERROR,
								"" );
						return;
					}
					else {
						aliveCheckThread.interrupt();
					}
				}
				// A parse error in any block fails the run after the activity is completed,
				// without storing the new sync time.
				if (SyncData.ProcessErrorFlg) {
					sendComplete();
					this.setStatus( STATUS_12ERR );
					return;
				}
			}
			AppSettings.updateSyncTime( syncTime );
			updateSizeCookie(DSApiBackupSet.REQ_ID);
			AppSettings.addLogs( DSEventLog.ID_SYNC_END_INFO );
			sendComplete();
			setStatus(STATUS_12);
			OperationType = 0;
		}
		catch ( SQLException sqle ){
			Log.e("DSApi", "SQL Sync", sqle);
			AppSettings.addErrLogs( DSEventLog.ID_SYNC_ERROR,
					sqle.toString() );
			if (bStarted) sendComplete();
			setStatus(STATUS_12ERR);
		}
		catch (Exception ex) {
			Log.e("DSApi", "Sync", ex);
			AppSettings.addErrLogs( DSEventLog.ID_SYNC_START_ERROR, ex.toString() );
			if (bStarted) sendComplete();
			setStatus(STATUS_12ERR);
		}	
	}
	

	/**
	 * Parses a buffer of fixed-size little-endian generation records. The record count is the
	 * buffer length divided by RECORD_FIXED_LENGTH, so a trailing partial record is ignored. A
	 * buffer shorter than one record gives false and leaves genRecords unchanged. Each record read
	 * takes 94 bytes: four ints, three longs, four ints, a 16-byte IV and a 22-byte name, of which
	 * the first 20 bytes are kept.
	 */
	private boolean getSyncFileContext(byte[] fileBuffer)
	{
		boolean result = false;
		int iRecLen = ProcessSyncData.RECORD_FIXED_LENGTH,iRecNum = 0;
		try
		{
			ByteBuffer buf = ByteBuffer.wrap(fileBuffer);
			buf.order(ByteOrder.LITTLE_ENDIAN);
			iRecNum = fileBuffer.length / iRecLen ;
			
			if ( iRecNum != 0 ) {
				genRecords = new Vector<DSSystemGenInfo>( );
				for ( int i=0; i < iRecNum; i++ ) {
					DSSystemGenInfo genInfo = new DSSystemGenInfo();
					genInfo.FileID = buf.getInt();
					genInfo.FileAttr = buf.getInt();
					genInfo.BackupTime = buf.getInt();
					genInfo.BackupOptions = buf.getInt();
					genInfo.FileSize = buf.getLong();
					genInfo.StreamSize = buf.getLong();
					genInfo.WriteDate = buf.getLong();
					genInfo.GenerationID = buf.getInt();
					genInfo.AchiveTime = buf.getInt();
					genInfo.AchiveID = buf.getInt();
					genInfo.FormatFlags = buf.getInt();
					genInfo.EncryptionIV = new byte[16];
					buf.get(genInfo.EncryptionIV);
					byte[] fileNameBuf = new byte[22];
					buf.get(fileNameBuf);
					genInfo.FileName = new byte[20];
					for ( int j=0; j<genInfo.FileName.length; j++) {
						genInfo.FileName[j] = fileNameBuf[j];
					}
					
					genRecords.addElement(genInfo);
					AppSettings.setActivityLogCompletion(i+1);
				} //end for
				AppSettings.setActivityLogFiles(iRecNum);
				AppSettings.setActivityLogTranmit( fileBuffer.length );
				result = true;
			} //end if
			else
				Log.d("DSApi", "receive data buffer length not enough to a record");
		}
		catch (Exception ex) {
			Log.e("DSApi","Analyze the Sync data received from ds-system",ex);
		}
		
		return result;
	}//end method getSyncFileContext

		
	/**
	 * Cleared by the alive-check thread when it gives up; restoreFile and syncDir read it after
	 * waking to tell a timeout from a normal notify.
	 */
	private boolean isAlive = false;
	private Thread aliveCheckThread;
	/**
	 * Set from the server reply in processResponse; used for the activity log and the restore
	 * reason record.
	 */
	private int systemId = 0;
	private StatusListerner sl = null;
	
	/**
	 * Starts a thread that checks the manager once a second and counts the checks that find it
	 * inactive. The count is never reset, so ten inactive checks in total, not only in a row, set
	 * isAlive false and wake the waiter. After a normal wake the waiter interrupts the thread,
	 * which ends it at its next sleep.
	 */
	private void startAliveCheck() {
		isAlive = true;
		aliveCheckThread = new Thread() {
			@Override
			public void run() {
				int deadCounter = 0;
				while(true) {
					try {
						if (deadCounter < 10) {
							Thread.sleep(1000);
							Log.d("DSApi", "aliveCheck counter:"+deadCounter);
							if (!getManager().isActive()) {
								deadCounter++;
							}
						}
						else {
							isAlive = false;
							synchronized (syncObj) {
								syncObj.notify();
							}
							break;
						}
					} catch (InterruptedException e) {
						Log.d("DSApi", "aliveCheck interrupted");
						break;
					}
				}
			}
		};
		aliveCheckThread.start();
	}//end method startAliveCheck
	
	/**
	 * Background uploader of the restore amount; started by startTreadToSendRestoreAmount and
	 * interrupted by sendComplete and by a lost connection in restoreFile.
	 */
	private Thread threadSendRestoreAmount = null;
	
	/**
	 * Acts only when the restore license flag is set. It then starts a thread that calls
	 * sendRestoreAmount every 300000 ms (five minutes) until interrupted, unless such a thread is
	 * still running. A refused capacity request starts nothing; an exception disconnects.
	 */
	private void startTreadToSendRestoreAmount() {
		try {
			Api_RestoreCapacity capacity = new Api_RestoreCapacity();
			getManager().SendRequest(capacity, Api_RestoreCapacity.R_REQUEST);
			if (capacity.Response.flags != 0) {
				Log.d("D", "request restore capacity error: " + capacity.Response.ErrorText);
				return;
			}else if ((capacity.respRestoreFlag & FLAG_RECOVERY_LICENSE) != 0) {
				if (threadSendRestoreAmount == null || !threadSendRestoreAmount.isAlive()) {
					threadSendRestoreAmount = new Thread() {
						@Override
						public void run() {
							try {
								while (true) {
									Thread.sleep(300000L);
									sendRestoreAmount();
								}
							}catch (InterruptedException e) {
								Log.d("DSApi", "startSendRestoreAmountThread interrupted.");
								return;
							}
						}
					};
					threadSendRestoreAmount.start();
				}
			}
		}catch (Exception ex) {
			Log.e("DSApi", "Failed to start tread to send restore amount.", ex);
			getManager().Disconnect();
		}
	}
}//end class DSApi
