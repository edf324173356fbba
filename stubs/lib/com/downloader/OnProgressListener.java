// Stand-in for PRDownloader (com.mindorks.android:prdownloader), which no registry here serves.
package com.downloader;

public interface OnProgressListener {
  void onProgress(Progress progress);
}
