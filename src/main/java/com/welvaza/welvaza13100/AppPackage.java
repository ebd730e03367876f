package com.welvaza.welvaza13100;

/**
 * An installed app: its package name and the path of its APK.
 */
public class AppPackage
{
   public String packageName;
   public String apkPath;
}
