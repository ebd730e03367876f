/*
 * Runs DSApi.backupFile end to end under Robolectric against the DSSystem that StandIn starts,
 * then checks both the local records in AppSettings and what the DSSystem holds. Each test writes
 * real files on the emulated external storage, marks them as chosen, logs in afresh and backs up
 * BackupData items built by items. Results are read from the status StandIn last received, the
 * events the DSSystem got and the local unsent event logs. setUp builds a new StandIn per test,
 * and tearDown closes its DSSystem.
 */
package com.welvaza.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.BitmapFactory;
import android.os.Environment;

import com.welvaza.welvaza13100.AppSettings;
import com.welvaza.welvaza13100.BackupData;
import com.welvaza.welvaza13100.DSEventLog;
import com.welvaza.welvaza13100.DSFileInfo;
import com.welvaza.welvaza13100.ImageSelectionActivity;
import com.welvaza.welvaza13100.ImageSelectionActivityTest;
import com.welvaza.welvaza13100.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import dssystem.DSSystem;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Vector;

@RunWith(RobolectricTestRunner.class)
public class DSApiBackupTest
{
   private StandIn standIn;
   private File dcim;
   
   @Before
   public void setUp() throws Exception
   {
      standIn = new StandIn();
      dcim = new File(Environment.getExternalStorageDirectory(), "DCIM");
   }
   
   @After
   public void tearDown() throws Exception
   {
      standIn.ds.close();
   }
   
   /**
    * Builds one BackupData per given type with only the type set, in the given order, so items(13,
    * 5) yields two items; the other DSApi tests reuse it.
    */
   static Vector<BackupData> items(int... types)
   {
      Vector<BackupData> all = new Vector<BackupData>();
      for (int type : types)
      {
         BackupData bd = new BackupData();
         bd.type = type;
         all.add(bd);
      }
      return all;
   }
   
   /** The text of the last event of that id that the stand-in received. */
   static String sentEvent(StandIn standIn, int id)
   {
      // Returns "" when no event carries that id, and the loop keeps overwriting so a later match
      // replaces an earlier one.
      String text = "";
      for (DSSystem.Event e : standIn.ds.events)
         if (e.error == id)
            text = e.text;
      return text;
   }
   
   static String lastEventText()
   {
      Vector<DSEventLog> logs = AppSettings.getUnsendEventLogs();
      // Returns "" instead of failing when there are no unsent logs.
      return logs.isEmpty() ? "" : logs.get(logs.size() - 1).EXText;
   }
   
   private int storedGenerations(File file) throws Exception
   {
      // Finds the file's DirID and FileID in the local records by its images dir name and file
      // name, then counts the generations the DSSystem keeps under that file in that dir.
      DSFileInfo info = AppSettings.getFileInfoByName(Utils.getImagesDirName(file.getPath()), file.getName());
      DSSystem.Dir dir = standIn.ds.dirs.get(info.DirID);
      return dir.files.get((long) info.FileID).size();
   }
   
   @Test
   public void chosenImagesAreBackedUpOnceUntilTheyChange() throws Exception
   {
      File a = ImageSelectionActivityTest.writeImage(dcim, "a.png", 0xFFFF0000);
      File b = ImageSelectionActivityTest.writeImage(dcim, "b.png", 0xFF00FF00);
      // Marks every image under DCIM as chosen, so the type 7 backup below picks up a.png and
      // b.png.
      ImageSelectionActivity.processAllItems(true);
      
      // 0 means success here, and -1 means failure in the last test.
      assertEquals(0, standIn.login().backupFile(items(7)));
      assertEquals("backup data successful!!", standIn.lastStatus());
      DSFileInfo info = AppSettings.getFileInfoByName(Utils.getImagesDirName(a.getPath()), "a.png");
      assertTrue(info.FileID > 0);
      DSFileInfo stored = AppSettings.getFilesInfo(info.FileID);
      assertEquals(a.getPath(), stored.FilePath);
      // The thumbnail is kept as the file's ACL data and shows.
      byte[] thumbnail = AppSettings.getACLDataByFileID(info.FileID);
      assertNotNull(BitmapFactory.decodeByteArray(thumbnail, 0, thumbnail.length));
      // The stand-in holds the encrypted stream, not the plain bytes.
      DSSystem.Generation gen = standIn.ds.dirs.get(info.DirID).files.get((long) info.FileID).firstEntry().getValue();
      byte[] plain = Files.readAllBytes(a.toPath());
      // ISO-8859-1 maps each byte to one char, so contains works as a byte-sequence search over
      // the stored stream.
      assertFalse(new String(gen.stream, "ISO-8859-1").contains(new String(plain, "ISO-8859-1")));
      
      assertEquals(0, standIn.login().backupFile(items(7)));
      // Nothing changed, so both files count as the same with the server. The size after "is " is
      // cut off because this test does not pin it.
      assertEquals("2 file(s) backed up(2 files are the same with server).Total stored size is ",
            sentEvent(standIn, DSEventLog.ID_COMMON_STORED_RESULT_INFO).replaceAll("is .*", "is "));
      
      Thread.sleep(1100); // a new generation is a new second
      // A different colour gives b.png different bytes, so only b.png gains a generation while
      // a.png keeps one.
      ImageSelectionActivityTest.writeImage(dcim, "b.png", 0xFF0000FF);
      assertEquals(0, standIn.login().backupFile(items(7)));
      assertTrue(sentEvent(standIn, DSEventLog.ID_COMMON_STORED_RESULT_INFO).contains("(1 files are the same with server)"));
      assertEquals(1, storedGenerations(a));
      assertEquals(2, storedGenerations(b));
   }
   
   @Test
   public void deviceAndDataFileTypesTakeTheSamePath() throws Exception
   {
      File music = new File(Environment.getExternalStorageDirectory(), "Music/song.mp3");
      music.getParentFile().mkdirs();
      Files.write(music.toPath(), "la la la".getBytes());
      AppSettings.dataSelection.updateDataSelection(13, true);
      File settingsData = new File(RuntimeEnvironment.getApplication().getFilesDir(), "SettingsData.dat");
      Files.write(settingsData.toPath(), "ringtone=bell".getBytes());
      
      // Type 13, chosen through updateDataSelection, picks up song.mp3 under Music. Type 5 picks
      // up SettingsData.dat from the app's files folder, and both go through one backup call into
      // two DSSystem dirs.
      assertEquals(0, standIn.login().backupFile(items(13, 5)));
      assertEquals("backup data successful!!", standIn.lastStatus());
      assertTrue(AppSettings.getFileInfoByName(Utils.getDirName("music", music.getPath()), "song.mp3").FileID > 0);
      assertTrue(AppSettings.getFileInfoByName("Android\\Backup\\settings\\", "SettingsData.dat").FileID > 0);
      assertEquals(2, standIn.ds.dirs.size());
   }
   
   @Test
   public void aChosenFileThatIsGoneFailsTheBackup() throws Exception
   {
      File a = ImageSelectionActivityTest.writeImage(dcim, "a.png", 0xFFFF0000);
      // Type 7 is selected while a.png still exists, so deleting it leaves a chosen path with no
      // file.
      AppSettings.dataSelection.updateDataSelection(7, true);
      a.delete();
      assertEquals(-1, standIn.login().backupFile(items(7)));
      assertEquals("backup failed ...", standIn.lastStatus());
      assertTrue(lastEventText().startsWith("Backup Error:"));
      // The failed backup leaves the DSSystem with no dirs at all.
      assertEquals(Collections.emptyMap(), standIn.ds.dirs);
   }
}
