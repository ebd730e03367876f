package com.welvaza.welvaza13100;

/**
 * Told each status text of a running DS-System operation.
 */
public interface StatusListerner
{
   void setStatus(String status);
}
