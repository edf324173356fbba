// Stand-in for PRDownloader (com.mindorks.android:prdownloader), which no registry here serves.
// Outcome of DownloadRequest.executeSync. Nothing in this stand-in pauses a download, so
// isPaused is always false.
package com.downloader;

public class Response {
  private final boolean isSuccessful;
  private final boolean isCancelled;
  private final Error error;

  Response(boolean isSuccessful, boolean isCancelled, Error error) {
    this.isSuccessful = isSuccessful;
    this.isCancelled = isCancelled;
    this.error = error;
  }

  public boolean isSuccessful() {
    return isSuccessful;
  }

  public boolean isPaused() {
    return false;
  }

  public boolean isCancelled() {
    return isCancelled;
  }

  public Error getError() {
    return error;
  }
}
