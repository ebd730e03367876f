/*
 * Tests DSApi.deleteFile and DSApi.syncDir against the DSSystem that StandIn starts. Deleting
 * works one generation at a time. Dropping one removes it from AppSettings.getGenerations and from
 * the DSSystem's file entry, and dropping the last empties the DSSystem. Syncing rebuilds the
 * local records from the DSSystem after AppSettings.deleteDirData wipes them, and a restore then
 * works from the rebuilt records. Each test first backs up real images made with
 * ImageSelectionActivityTest.writeImage.
 */
package com.welvaza.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.welvaza.welvaza13100.AppSettings;
import com.welvaza.welvaza13100.BackupData;
import com.welvaza.welvaza13100.DSFileInfo;
import com.welvaza.welvaza13100.DeleteData;
import com.welvaza.welvaza13100.ImageSelectionActivity;
import com.welvaza.welvaza13100.ImageSelectionActivityTest;
import com.welvaza.welvaza13100.RestoreReasonInfo;
import com.welvaza.welvaza13100.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Vector;

@RunWith(RobolectricTestRunner.class)
public class DSApiDeleteSyncTest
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
    * Names exactly one generation of one file, copying dirID, fileID and genID from a BackupData
    * that getGenerationFiles returned, so the ids match what the backup stored.
    */
   private static DeleteData deleteOf(BackupData file)
   {
      DeleteData d = new DeleteData();
      d.dirID = file.dirID;
      d.fileID = file.fileID;
      d.genIDs = new int[] { file.genID };
      return d;
   }
   
   @Test
   public void deleteOneGenerationThenEveryOne() throws Exception
   {
      File a = ImageSelectionActivityTest.writeImage(dcim, "a.png", 0xFFFF0000);
      ImageSelectionActivity.processAllItems(true);
      assertEquals(0, standIn.login().backupFile(DSApiBackupTest.items(7)));
      Thread.sleep(1100);
      ImageSelectionActivityTest.writeImage(dcim, "a.png", 0xFF00FF00);
      assertEquals(0, standIn.login().backupFile(DSApiBackupTest.items(7)));
      Vector<Long> gens = AppSettings.getGenerations();
      assertEquals(2, gens.size());
      
      Vector<DeleteData> first = new Vector<DeleteData>();
      first.add(deleteOf(AppSettings.getGenerationFiles(gens.get(0)).get(0)));
      standIn.login().deleteFile(first);
      assertEquals("delete data successful!!", standIn.lastStatus());
      assertEquals(Arrays.asList(gens.get(1)), AppSettings.getGenerations());
      DSFileInfo info = AppSettings.getFileInfoByName(Utils.getImagesDirName(a.getPath()), "a.png");
      // The local generation ids divided by 1000 give the DSSystem's keys (5123 gives 5), which is
      // why the sleep above is needed. Only the kept generation's key remains.
      assertEquals(Arrays.asList((int) (gens.get(1) / 1000)),
            Arrays.asList(standIn.ds.dirs.get(info.DirID).files.get((long) info.FileID).keySet().toArray()));
      
      Vector<DeleteData> last = new Vector<DeleteData>();
      last.add(deleteOf(AppSettings.getGenerationFiles(gens.get(1)).get(0)));
      standIn.login().deleteFile(last);
      assertTrue(AppSettings.getGenerations().isEmpty());
      // Removing the only remaining generation removes the DSSystem's dir as well.
      assertTrue(standIn.ds.dirs.isEmpty());
   }
   
   @Test
   public void syncBringsTheRecordsBackAndRestoreWorksFromThem() throws Exception
   {
      File a = ImageSelectionActivityTest.writeImage(dcim, "a.png", 0xFFFF0000);
      // A second image in a subfolder spreads the backup over two DSSystem dirs, which the
      // dir-removal step below relies on.
      ImageSelectionActivityTest.writeImage(new File(dcim, "trip"), "b.png", 0xFF00FF00);
      byte[] aBytes = Files.readAllBytes(a.toPath());
      ImageSelectionActivity.processAllItems(true);
      assertEquals(0, standIn.login().backupFile(DSApiBackupTest.items(7)));
      Vector<Long> gens = AppSettings.getGenerations();
      int fileID = AppSettings.getGenerationFiles(gens.get(0)).get(0).fileID;
      DSFileInfo before = AppSettings.getFilesInfo(fileID);
      
      // Wipes the local dir and file records, so only syncDir can bring them back.
      assertTrue(AppSettings.deleteDirData());
      standIn.login().syncDir();
      assertEquals("sync successful!!", standIn.lastStatus());
      assertEquals(gens, AppSettings.getGenerations());
      assertEquals(2, AppSettings.getGenerationFiles(gens.get(0)).size());
      DSFileInfo after = AppSettings.getFilesInfo(fileID);
      // The synced record carries the same path, IV, signature and ACL data as before, and the
      // restore below then works from it.
      assertEquals(before.FilePath, after.FilePath);
      assertArrayEquals(before.EncIV, after.EncIV);
      assertArrayEquals(before.Signature, after.Signature);
      assertArrayEquals(before.AclData, after.AclData);
      
      a.delete();
      // A fresh RestoreReasonInfo is set before restoreFile is called.
      AppSettings.rrInfo = new RestoreReasonInfo();
      assertTrue(standIn.login().restoreFile(AppSettings.getGenerationFiles(gens.get(0))));
      assertArrayEquals(aBytes, Files.readAllBytes(a.toPath()));
      
      // A dir the DS-System no longer has is dropped; one holding nothing clears all.
      standIn.ds.dirs.remove(standIn.ds.dirs.lastKey());
      standIn.login().syncDir();
      // Only the file in the remaining dir stays in the generation.
      assertEquals(1, AppSettings.getGenerationFiles(gens.get(0)).size());
      standIn.ds.dirs.clear();
      standIn.login().syncDir();
      assertEquals("sync successful!!", standIn.lastStatus());
      assertTrue(AppSettings.getGenerations().isEmpty());
   }
}
