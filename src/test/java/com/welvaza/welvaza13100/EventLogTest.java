/*
 * Checks how AppSettings.addLogs and addErrLogs turn event ids into log text, type names and an
 * activity status, and which logs count as unsent.
 */
package com.welvaza.welvaza13100;

import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;
import java.util.Vector;

@RunWith(RobolectricTestRunner.class)
public class EventLogTest
{
   @Before
   public void setUp()
   {
      AppSettings.init(RuntimeEnvironment.getApplication());
      // Every log made afterwards carries this system id, as the check on the error log shows.
      AppSettings.setActivityLogSystemId(77);
   }
   
   @Test
   public void eventsGetTheirMessageTypeAndActivityStatus()
   {
      AppSettings.addLogs(DSEventLog.ID_BACKUP_END_INFO);
      // An info event leaves the status at 0. A warning then raises it to 1, and an error to 2.
      assertEquals(0, AppSettings.getActivityLogStatus());
      AppSettings.addLogs(DSEventLog.ID_COMMON_STORED_RESULT_INFO, new String[] { "3", "1 KB", "2" });
      AppSettings.addErrLogs(DSEventLog.ID_DELETE_WARNING, "careful");
      assertEquals(1, AppSettings.getActivityLogStatus());
      AppSettings.addErrLogs(6, DSEventLog.ID_LOGIN_ERROR, "refused");
      assertEquals(2, AppSettings.getActivityLogStatus());
      
      Vector<DSEventLog> logs = AppSettings.getUnsendEventLogs();
      assertEquals(4, logs.size());
      assertEquals("Data backed up", logs.get(0).EXText);
      assertEquals("Info", logs.get(0).getTypeName());
      // The three arguments fill the stored-result text: 3 files, 1 KB in total, and 2 the same
      // with the server.
      assertEquals("3 file(s) backed up(2 files are the same with server).Total stored size is 1 KB.", logs.get(1).EXText);
      assertEquals("Warning", logs.get(2).getTypeName());
      assertEquals("Login Error:refused", logs.get(3).EXText);
      assertEquals("Error", logs.get(3).getTypeName());
      // The number passed first to addErrLogs ends up in EXLong.
      assertEquals(6, logs.get(3).EXLong);
      assertEquals(77, logs.get(3).SystemId);
   }
   
   @Test
   public void onlyEventsAfterTheLastSendAreUnsent() throws Exception
   {
      AppSettings.addLogs(DSEventLog.ID_SYNC_START_INFO);
      // The sleeps keep the first event, the LAST_EVENT_SENT stamp and the second event at
      // distinct times, so the cut-off falls between the two events.
      Thread.sleep(5);
      AppSettings.updateConfigInfoByName("LAST_EVENT_SENT", AppSettings.dateFormat.format(new Date()));
      Thread.sleep(5);
      AppSettings.addLogs(DSEventLog.ID_RESTORE_START_INFO);
      
      Vector<DSEventLog> logs = AppSettings.getUnsendEventLogs();
      assertEquals(1, logs.size());
      assertEquals("Restore Start", logs.get(0).EXText);
   }
}
