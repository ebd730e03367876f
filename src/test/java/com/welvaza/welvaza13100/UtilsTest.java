/*
 * Unit tests for Utils under Robolectric, with a TemporaryFolder rule giving each test a fresh
 * directory. They cover mapping between device paths and backslash-separated server directory
 * names, size and version formatting, reading files into bytes, the Wi-Fi check against a shadowed
 * ConnectivityManager, and JPEG encoding of a bitmap. Further tests cover zip and unzip round
 * trips, including an entry that tries to leave the target folder, and file listing with extension
 * and directory filters.
 */
package com.welvaza.welvaza13100;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest
{
   /**
    * TemporaryFolder creates a new root before each test and deletes it afterwards, so files made
    * in one test never reach another.
    */
   @Rule
   public TemporaryFolder tmp = new TemporaryFolder();
   
   @Test
   public void serverAndDeviceDirNames()
   {
      // A device path becomes a directory under the Android backup photos tree with slashes turned
      // to backslashes and the file name dropped; getDeviceDir maps back, accepting a lower-case
      // prefix, and a path outside that tree maps to the root /.
      assertEquals("Android\\Backup\\photos\\sdcard\\DCIM\\", Utils.getImagesDirName("/sdcard/DCIM/a.jpg"));
      assertEquals("Android\\Backup\\music\\", Utils.getDirName("music", "a.mp3"));
      assertEquals("/sdcard/DCIM/", Utils.getDeviceDir("android\\backup\\photos\\sdcard\\DCIM\\"));
      assertEquals("/", Utils.getDeviceDir("Other\\photos\\x\\"));
      assertEquals("a.jpg", Utils.getFileNameFromPath("/sdcard/DCIM/a.jpg"));
      // Only the last extension is returned, dot included.
      assertEquals(".gz", Utils.getFileExtension("a.tar.gz"));
      // Data file names are chosen by index; an index with no name, such as 7, gives an empty
      // string.
      assertEquals("ContactsData.dat", Utils.getDataFileName(3));
      assertEquals("", Utils.getDataFileName(7));
   }
   
   @Test
   public void sizesAndVersions()
   {
      // 1536 bytes is 1536 / 1024 = 1.5 KB; below 1024 the value stays in bytes.
      assertEquals("1.5 KB", Utils.getSizeString(1536));
      assertEquals("512 Byte(s)", Utils.getSizeString(512));
      // getFileSizeString cuts to whole kilobytes, so 1023 bytes show as 0 kb.
      assertEquals("0 kb", Utils.getFileSizeString(1023));
      // Parts are compared as numbers, not text, so 10 beats 9; the results pin the codes: 1 or -1
      // for greater or smaller, 0 for equal, -2 when the part counts differ, and -10 when a part
      // is not a number.
      assertEquals(1, Utils.compareVersion("1.10", "1.9"));
      assertEquals(-1, Utils.compareVersion("5.1.9", "5.2.0"));
      assertEquals(0, Utils.compareVersion("5.2.0", "5.2.0"));
      assertEquals(-2, Utils.compareVersion("1.2", "1.2.0"));
      assertEquals(-10, Utils.compareVersion("1.x", "1.2"));
      // autoComplete repeats the text until it reaches the length and cuts it there: abc to 8
      // gives abcabcab, and a longer text is just cut.
      assertEquals("abcabcab", Utils.autoComplete("abc", 8));
      assertEquals("abcd", Utils.autoComplete("abcdef", 4));
   }
   
   @Test
   public void fileBytesAndSignature() throws Exception
   {
      File f = tmp.newFile("data.bin");
      Files.write(f.toPath(), "hello".getBytes());
      assertArrayEquals("hello".getBytes(), Utils.getBytesFromFile(f.getPath()));
      // A missing file yields null rather than an exception.
      assertEquals(null, Utils.getBytesFromFile(new File(tmp.getRoot(), "none").getPath()));
      // Only the first two signature bytes are compared; bytesString writes each one in hex
      // followed by a space.
      assertEquals("0x5d 0x41 ", Utils.bytesString(Arrays.copyOf(Utils.getFileSignature(f.getPath()), 2)));
      
      // 40000 bytes with a marker in the last one checks that the stream reader keeps reading past
      // a single read and keeps the tail.
      byte[] big = new byte[40000];
      big[39999] = 7;
      Files.write(f.toPath(), big);
      assertArrayEquals(big, Utils.getBytesFromFStreamFinal(new FileInputStream(f)));
   }
   
   @Test
   public void wifiCheckAndBitmapBytes()
   {
      Context context = RuntimeEnvironment.getApplication();
      ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
      // An active mobile network counts as not Wi-Fi and an active Wi-Fi network does not; with no
      // active network notConnectedWifi returns false as well.
      shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
            ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
      assertTrue(Utils.notConnectedWifi(context));
      shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
            ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
      assertFalse(Utils.notConnectedWifi(context));
      shadowOf(cm).setActiveNetworkInfo(null);
      assertFalse(Utils.notConnectedWifi(context));
      
      Bitmap bm = Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888);
      byte[] jpeg = Utils.transBitmapToByteArray(bm);
      // Decoding the bytes again and finding the 8 pixel width shows the output is a readable
      // image of the same size.
      assertEquals(8, BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length).getWidth());
   }
   
   @Test
   public void zipRoundTripAndRejectedEntry() throws Exception
   {
      File a = tmp.newFile("a.txt");
      Files.write(a.toPath(), "alpha".getBytes());
      File zip = new File(tmp.getRoot(), "a.zip");
      // zip stores a.txt at the top level, so unzipping into out recreates out/a.txt; the
      // destination is given with a trailing slash.
      Utils.zip(new String[] { a.getPath() }, zip.getPath());
      File out = tmp.newFolder("out");
      Utils.unzip(zip.getPath(), out.getPath() + "/");
      assertEquals("alpha", new String(Files.readAllBytes(new File(out, "a.txt").toPath())));
      
      File evil = new File(tmp.getRoot(), "evil.zip");
      try (ZipOutputStream z = new ZipOutputStream(new FileOutputStream(evil)))
      {
         // Written as named, this entry would land beside target instead of inside it.
         z.putNextEntry(new ZipEntry("../escaped.txt"));
         z.write("x".getBytes());
      }
      File target = tmp.newFolder("target");
      try
      {
         // unzip must throw IOException for this entry; the check after the catch confirms nothing
         // was written outside target.
         Utils.unzip(evil.getPath(), target.getPath() + "/");
         fail("an entry outside the folder is refused");
      }
      catch (IOException expected)
      { }
      assertFalse(new File(tmp.getRoot(), "escaped.txt").exists());
   }
   
   @Test
   public void zippedFolderUnzipsWithItsSubfoldersAndNoFileIsLeftOpen() throws Exception
   {
      File docs = tmp.newFolder("docs");
      new File(docs, "sub").mkdirs();
      Files.write(new File(docs, "sub/y.txt").toPath(), "why".getBytes());
      File zip = new File(tmp.getRoot(), "docs.zip");
      Utils.zipFolder(docs.getPath(), zip.getPath());
      // /proc/self/fd lists this process's open descriptors, so none may still point into docs
      // after zipFolder returns; this needs a system with /proc, such as Linux.
      for (File fd : new File("/proc/self/fd").listFiles())
         assertFalse(fd.getCanonicalPath().startsWith(docs.getCanonicalPath()));
      
      File out = tmp.newFolder("unzipped");
      Utils.unzip(zip.getPath(), out.getPath() + "/");
      // zipFolder keeps the folder's own name as the top entry, so the file comes back under
      // docs/sub.
      assertEquals("why", new String(Files.readAllBytes(new File(out, "docs/sub/y.txt").toPath())));
   }
   
   @Test
   public void listFilesFiltersByExtensionAndExclusion() throws Exception
   {
      File root = tmp.newFolder("root");
      File sub = new File(root, "sub");
      sub.mkdirs();
      new File(root, "a.JPG").createNewFile();
      new File(root, "xjpg").createNewFile();
      new File(sub, "b.jpg").createNewFile();
      new File(sub, "c.png").createNewFile();
      
      Vector<File> found = new Vector<File>();
      // Extension matching ignores case and needs the dot: a.JPG and sub/b.jpg count while xjpg
      // and c.png do not, and the call returns 2.
      assertEquals(2, Utils.listFiles(found, root, new Vector<String>(Arrays.asList("jpg")), null));
      
      found.clear();
      // Excluding sub's absolute path skips that whole directory, leaving only a.JPG.
      Utils.listFiles(found, root, new Vector<String>(Arrays.asList("jpg")), Collections.singleton(sub.getAbsolutePath()));
      assertEquals(Collections.singletonList(new File(root, "a.JPG")), found);
      
      found.clear();
      // With no extension list and false as the last argument, every entry directly in root is
      // listed, directories included: a.JPG, xjpg and sub, giving 3; entering sub would have added
      // b.jpg and c.png for 5.
      Utils.listFiles(found, root, null, null, false);
      assertEquals(3, found.size());
      assertTrue(found.contains(sub));
   }
}
