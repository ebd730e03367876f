package com.welvaza.welvaza13100;

import android.content.ContextWrapper;
import android.content.pm.ApplicationInfo;

import java.io.File;
import java.util.Vector;

/**
 * Backup item 9: the installed user apps, backed up as their APKs.
 */
public class UserAppsData
{
   /** The apps that are not part of the system and whose APK can be read. */
   public Vector<AppPackage> getAppFilesInfo(ContextWrapper cw)
   {
      Vector<AppPackage> apps = new Vector<AppPackage>();
      for (ApplicationInfo info : cw.getPackageManager().getInstalledApplications(0))
      {
         if ((info.flags & ApplicationInfo.FLAG_SYSTEM) != 0 || info.sourceDir == null
               || !new File(info.sourceDir).canRead())
            continue;
         AppPackage app = new AppPackage();
         app.packageName = info.packageName;
         app.apkPath = info.sourceDir;
         apps.add(app);
      }
      return apps;
   }
   
   public String getDataFilename(String packageName)
   {  return packageName + ".apk"; }
}
