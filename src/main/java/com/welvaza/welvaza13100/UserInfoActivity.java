package com.welvaza.welvaza13100;

/**
 * The user's own information, kept in the settings store under these keys and sent to the
 * DS-System with the client info.
 */
public class UserInfoActivity
{
   public static final String[] DBKEYS = { "country", "employees", "industry" };
}
