/*
 * Tests DSApi.restoreFile on a.png and b.png, which setUp writes to DCIM, marks as chosen and
 * backs up once. Each test deletes or changes local files, or removes stored data from the
 * DSSystem, and then restores the newest generation. It then compares the bytes on disk, the
 * status, the result event and the restore reason the DSSystem received.
 */
package com.welvaza.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.welvaza.welvaza13100.AppSettings;
import com.welvaza.welvaza13100.BackupData;
import com.welvaza.welvaza13100.DSEventLog;
import com.welvaza.welvaza13100.ImageSelectionActivity;
import com.welvaza.welvaza13100.ImageSelectionActivityTest;
import com.welvaza.welvaza13100.RestoreReasonInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaScannerConnection;

import java.io.File;
import java.nio.file.Files;
import java.util.Vector;

@RunWith(RobolectricTestRunner.class)
public class DSApiRestoreTest
{
   private StandIn standIn;
   private File a, b;
   private byte[] aBytes, bBytes;
   
   @Before
   public void setUp() throws Exception
   {
      standIn = new StandIn();
      File dcim = new File(Environment.getExternalStorageDirectory(), "DCIM");
      a = ImageSelectionActivityTest.writeImage(dcim, "a.png", 0xFFFF0000);
      b = ImageSelectionActivityTest.writeImage(dcim, "b.png", 0xFF00FF00);
      // The original bytes are kept so the restored files can be compared with them.
      aBytes = Files.readAllBytes(a.toPath());
      bBytes = Files.readAllBytes(b.toPath());
      ImageSelectionActivity.processAllItems(true);
      assertEquals(0, standIn.login().backupFile(DSApiBackupTest.items(7)));
   }
   
   @After
   public void tearDown() throws Exception
   {
      standIn.ds.close();
   }
   
   /**
    * Restores every file of the newest generation through a fresh login, setting a new
    * RestoreReasonInfo before each restoreFile call.
    */
   private boolean restoreLastGeneration()
   {
      Vector<Long> gens = AppSettings.getGenerations();
      Vector<BackupData> files = AppSettings.getGenerationFiles(gens.lastElement());
      DSApi api = standIn.login();
      AppSettings.rrInfo = new RestoreReasonInfo();
      return api.restoreFile(files);
   }
   
   @Test
   public void filesComeBackWithTheirBytesAndAnUnchangedOneIsSkipped() throws Exception
   {
      a.delete();
      assertTrue(restoreLastGeneration());
      assertEquals("restore successful!!", standIn.lastStatus());
      assertArrayEquals(aBytes, Files.readAllBytes(a.toPath()));
      assertArrayEquals(bBytes, Files.readAllBytes(b.toPath()));
      // The restored file is handed to the media scanner.
      assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(a.getPath()));
      // b.png still matches its backup, so it counts as the same with local while still being one
      // of the two restored.
      assertEquals("2 file(s) restored(1 file(s) are the same with local).",
            DSApiBackupTest.sentEvent(standIn, DSEventLog.ID_COMMON_RESOTRED_RESULT_INFO));
      assertEquals(1, standIn.ds.restoreReasons.get(0).LicenseType);
      assertEquals(2, standIn.ds.restoreReasons.get(0).Status);
      assertEquals(1, standIn.ds.restoreReasons.get(0).ProtNumRestored);
      
      // Changing both files makes neither match, so both are written back and the message drops
      // the same-with-local part.
      Files.write(a.toPath(), "changed".getBytes());
      Files.write(b.toPath(), "changed too".getBytes());
      assertTrue(restoreLastGeneration());
      assertArrayEquals(aBytes, Files.readAllBytes(a.toPath()));
      assertArrayEquals(bBytes, Files.readAllBytes(b.toPath()));
      assertEquals("2 file(s) restored.", DSApiBackupTest.sentEvent(standIn, DSEventLog.ID_COMMON_RESOTRED_RESULT_INFO));
   }
   
   @Test
   public void aFileTheStandInLacksIsCancelledAndTheRestoreFails() throws Exception
   {
      // Removes the first stored file from the first DSSystem dir, which the error below shows is
      // a.png.
      standIn.ds.dirs.firstEntry().getValue().files.pollFirstEntry();
      a.delete();
      b.delete();
      assertFalse(restoreLastGeneration());
      assertEquals("restore failed .", standIn.lastStatus());
      assertEquals("Restore Error:java.lang.Exception: Restore of a.png failed",
            DSApiBackupTest.sentEvent(standIn, DSEventLog.ID_RESTORE_ERROR));
      // Status 3 is reported here, against the 2 seen after a successful restore.
      assertEquals(3, standIn.ds.restoreReasons.get(0).Status);
      // The file that failed to restore is not created on disk.
      assertTrue(!a.exists());
   }
   
   @Test
   public void anItemWithNoFileIdIsSkippedAndTheOthersAreRestored() throws Exception
   {
      a.delete();
      Vector<BackupData> files = AppSettings.getGenerationFiles(AppSettings.getGenerations().lastElement());
      // A type 3 item from items has no file id and is put first. restoreFile skips it and still
      // returns true.
      files.add(0, DSApiBackupTest.items(3).get(0));
      DSApi api = standIn.login();
      AppSettings.rrInfo = new RestoreReasonInfo();
      assertTrue(api.restoreFile(files));
      assertArrayEquals(aBytes, Files.readAllBytes(a.toPath()));
   }
}
