/*
 * Single-method listener that is handed an int count through onAllCancelled.
 */
package com.downloader;

public interface OnAllCancelledListener {
  void onAllCancelled(int count);
}
