/*
 * Tests DSApi login and the calls made after it against the DSSystem that StandIn starts. Outcomes
 * are read from StandIn's statuses, the DSSystem's recorded state, and the local AppSettings
 * config and event logs. Several tests pass a DSSystem.Settings into StandIn and keep the
 * reference, so changing those settings later changes what the running DSSystem answers or shows
 * what it recorded.
 */
package com.welvaza.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.welvaza.welvaza13100.AppSettings;
import com.welvaza.welvaza13100.DSEventLog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ds.api.BoxGeoLocInfo_List;
import dssystem.DSSystem;

import java.util.Vector;

@RunWith(RobolectricTestRunner.class)
public class DSApiLoginTest
{
   private StandIn standIn;
   
   @After
   public void tearDown() throws Exception
   {
      standIn.ds.close();
   }
   
   /**
    * Unlike the helper in DSApiBackupTest, this one throws when there is no unsent log.
    */
   private static DSEventLog lastEvent()
   {
      Vector<DSEventLog> logs = AppSettings.getUnsendEventLogs();
      return logs.get(logs.size() - 1);
   }
   
   @Test
   public void firstLoginGetsAClientNumberTheNextReusesIt() throws Exception
   {
      // StandIn is built inside each test because some tests need their own Settings. tearDown
      // relies on every test assigning it.
      standIn = new StandIn();
      assertNotNull(standIn.login());
      String clientNum = AppSettings.getConfigInfo("ClientNum");
      assertFalse(clientNum.isEmpty());
      // The number is both stored as the ClientNum config entry and held in
      // AppSettings.CLIENT_NUM.
      assertEquals(clientNum, AppSettings.CLIENT_NUM);
      DSSystem.Client client = standIn.ds.clients.get(clientNum);
      assertEquals(AppSettings.CLIENT_INFO_DSCLIENT_VERSION, client.info.get(AppSettings.CLIENTINFO_ID_DSCLIENT_VERSION));
      assertEquals("", client.info.get(AppSettings.CLIENTINFO_USERINFO_INDUSTRY));
      assertEquals(AppSettings.getDeviceName(), client.cluster);
      assertEquals("true", AppSettings.getConfigInfo("UserInfoSent"));
      assertNotNull(standIn.ds.escrowedPrivateKey);
      
      // A second login reuses the stored number instead of registering again, so the DSSystem
      // still has one client.
      assertNotNull(standIn.login());
      assertEquals(clientNum, AppSettings.CLIENT_NUM);
      assertEquals(1, standIn.ds.clients.size());
   }
   
   @Test
   public void wrongKeyFailsTheLogin() throws Exception
   {
      standIn = new StandIn();
      // StandIn set both sides to PRIVATE_KEY, so changing the DSSystem's key here makes the app's
      // key no longer match.
      standIn.ds.settings.privateKey = "another-key";
      assertNull(standIn.login());
      assertEquals("fail to connect DS_SYSTEM .", standIn.lastStatus());
      assertTrue(lastEvent().EXText.startsWith("Login Error:"));
      assertTrue(standIn.ds.clients.isEmpty());
   }
   
   @Test
   public void tooOldDSSystemFailsTheVersionCheck() throws Exception
   {
      DSSystem.Settings settings = new DSSystem.Settings();
      settings.systemVersion = "5.1.9";
      standIn = new StandIn(settings);
      assertNull(standIn.login());
      assertEquals("fail to check version .", standIn.lastStatus());
      assertEquals(DSEventLog.ID_CHECK_VERSION_DSSYSTEM_ERROR, lastEvent().Error);
   }
   
   @Test
   public void remoteWipeOrderAndStatus() throws Exception
   {
      DSSystem.Settings settings = new DSSystem.Settings();
      settings.wipeCommand = DSApi.WIPE_CMD_RUN_BACKUP_BEFORE_WIPE;
      settings.wipeStatus = DSApi.WIPE_STATUS_INITIALIZED;
      standIn = new StandIn(settings);
      DSApi api = standIn.login();
      // By this point the DSSystem's status has moved from initialized to in progress.
      assertTrue(api.needRemoteWipe());
      assertEquals(DSApi.WIPE_STATUS_IN_PROGRESS, settings.wipeStatus);
      assertTrue(api.doBackupBeforeWipe());
      api.updateRemoteWipeStatus(DSApi.WIPE_STATUS_COMPLETED);
      // Once completed is reported, no wipe is needed any more.
      assertFalse(api.needRemoteWipe());
      assertEquals(DSApi.WIPE_STATUS_COMPLETED, settings.wipeStatus);
   }
   
   @Test
   public void locationIsSentOnlyWhileTracing() throws Exception
   {
      DSSystem.Settings settings = new DSSystem.Settings();
      settings.trace = 1;
      settings.traceInterval = 300;
      standIn = new StandIn(settings);
      DSApi api = standIn.login();
      BoxGeoLocInfo_List here = new BoxGeoLocInfo_List();
      here.Latitude = 52.37;
      here.Longitude = 4.89;
      // While tracing is on, the call returns the DSSystem's interval and the location is stored.
      assertEquals(300, api.sendLocationInfo(here));
      assertEquals(52.37, standIn.ds.locations.get(0).Latitude, 0);
      
      // Turning tracing off on the running DSSystem makes the next call return 0 and store
      // nothing.
      settings.trace = 0;
      assertEquals(0, api.sendLocationInfo(here));
      assertEquals(1, standIn.ds.locations.size());
   }
   
   @Test
   public void completionSendsTheUnsentEvents() throws Exception
   {
      standIn = new StandIn();
      DSApi api = standIn.login();
      // A warning event, which raises the activity status to 1.
      AppSettings.addErrLogs(DSEventLog.ID_BACKUP_WARNING, "disk nearly full");
      api.sendComplete();
      DSSystem.Event sent = standIn.ds.events.get(standIn.ds.events.size() - 1);
      assertEquals("disk nearly full", sent.text);
      assertEquals(DSEventLog.TYPE_WARNING, sent.type);
      // sendComplete reports the activity status, 1 after the one warning, and afterwards no logs
      // count as unsent.
      assertEquals(Integer.valueOf(1), standIn.ds.activityStatuses.get(0));
      assertTrue(AppSettings.getUnsendEventLogs().isEmpty());
   }
   
   @Test
   public void restoreLicenceIsRefusedAndTheAmountCleared() throws Exception
   {
      standIn = new StandIn();
      DSApi api = standIn.login();
      assertFalse(api.checkRestoreLicense());
      // Sets a nonzero local amount so that the clearing is visible.
      AppSettings.setRestoreAmount(500);
      assertTrue(api.sendRestoreAmount());
      assertEquals(0, AppSettings.getRestoreAmount());
      assertEquals(0, standIn.ds.restoredAmount);
   }
}
