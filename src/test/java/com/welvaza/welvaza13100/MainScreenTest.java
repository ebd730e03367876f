/*
 * Drives MainScreen under Robolectric the way a person would. open fills in the connection
 * preferences. click finds an entry's row in the preference list, clicks it, waits for any
 * background operation and then drains the main looper, so status reads the finished result. One
 * test backs up, picks a generation and restores against a local DSSystem server. The other points
 * at a port where nothing listens and checks the failure status, the logged login error and that
 * the images entry still starts ImageSelectionActivity.
 */
package com.welvaza.welvaza13100;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Environment;
import android.os.Looper;
import android.preference.EditTextPreference;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import dssystem.DSSystem;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Vector;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest
{
   /**
    * Set by open; the other helpers read it, so open must run first in each test.
    */
   private MainScreen screen;
   
   private void open(int port)
   {
      // setup takes the activity through create, start and resume, so its preferences exist before
      // they are filled in.
      screen = Robolectric.buildActivity(MainScreen.class).setup().get();
      String[][] settings = { { "IPAddress", "127.0.0.1" }, { "Port", String.valueOf(port) },
         { "AccountNum", "1001" }, { "PrivateKey", "private-key-1234" }, { "AccountKey", "account-key-5678" } };
      // Each pair is a preference key and the text written into its EditTextPreference; a key the
      // screen lacks makes findPreference return null and the line fails.
      for (String[] s : settings)
         ((EditTextPreference) screen.findPreference(s[0])).setText(s[1]);
   }
   
   /** Clicks the entry as a person would, and waits for the operation it starts. */
   private void click(String key) throws Exception
   {
      ListView list = screen.getListView();
      // Rows are matched by identity against the adapter's items, because performItemClick needs
      // the row position, not the Preference.
      for (int i = 0; i < list.getAdapter().getCount(); i++)
         if (list.getAdapter().getItem(i) == screen.findPreference(key))
            list.performItemClick(null, i, i);
      // operation is null when the click started no background work; the join is capped at 30
      // seconds so a stuck operation cannot hang the test.
      if (screen.operation != null)
         screen.operation.join(30000);
      // Runs what the operation posted to the main thread, such as the status summary update,
      // before status reads it.
      shadowOf(Looper.getMainLooper()).idle();
   }
   
   private String status()
   {
      return screen.findPreference("status").getSummary().toString();
   }
   
   @Test
   public void backUpChangeAndRestoreChosenImages() throws Exception
   {
      DSSystem.Settings settings = new DSSystem.Settings();
      // These keys match the ones open writes into the screen, so the app and the server use the
      // same pair.
      settings.privateKey = "private-key-1234";
      settings.accountKey = "account-key-5678";
      // The server is started with port 0 and its actual port is read back with getPort and handed
      // to open.
      DSSystem ds = new DSSystem(settings).start(0);
      open(ds.getPort());
      File dcim = new File(Environment.getExternalStorageDirectory(), "DCIM");
      File a = ImageSelectionActivityTest.writeImage(dcim, "a.png", 0xFFFF0000);
      ImageSelectionActivityTest.writeImage(dcim, "b.png", 0xFF00FF00);
      byte[] aBytes = Files.readAllBytes(a.toPath());
      ImageSelectionActivity.processAllItems(true);
      
      click("backup");
      assertEquals("backup data successful!!", status());
      
      // Overwriting a.png after the backup means only a restore of the backed-up generation can
      // bring back aBytes.
      Files.write(a.toPath(), "changed".getBytes());
      click("generation");
      AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
      // Picks the first entry in the generation dialog; getSelectedGen above 0 then shows a
      // generation was taken.
      shadowOf(dialog).clickOnItem(0);
      assertTrue(((GenerationPreference) screen.findPreference("generation")).getSelectedGen() > 0);
      click("restore");
      assertEquals("restore successful!!", status());
      assertArrayEquals(aBytes, Files.readAllBytes(a.toPath()));
      ds.close();
   }
   
   @Test
   public void aPortWhereNothingListensFailsToConnect() throws Exception
   {
      int port;
      // Binding port 0 and closing the socket at once yields a port that was just free, so the
      // connect attempt finds no listener.
      try (ServerSocket free = new ServerSocket(0))
      {  port = free.getLocalPort(); }
      open(port);
      click("sync");
      assertEquals("fail to connect DS_SYSTEM .", status());
      Vector<DSEventLog> logs = AppSettings.getUnsendEventLogs();
      // The failed login is also kept as an unsent event log whose text starts with Login Error:.
      assertTrue(logs.lastElement().EXText.startsWith("Login Error:"));
      
      click("images");
      // getNextStartedActivity returns the intent the images click started, so the check needs no
      // running second screen.
      assertEquals(ImageSelectionActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
   }
}
