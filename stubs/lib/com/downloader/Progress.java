// Stand-in for PRDownloader (com.mindorks.android:prdownloader), which no registry here serves.
// Bytes written so far and the total the server announced (-1 when it announced none).
package com.downloader;

public class Progress {
  public long currentBytes;
  public long totalBytes;

  public Progress(long currentBytes, long totalBytes) {
    this.currentBytes = currentBytes;
    this.totalBytes = totalBytes;
  }
}
