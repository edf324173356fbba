// Stand-in for PRDownloader (com.mindorks.android:prdownloader), which no registry here serves.
// Why a download failed: a server error (HTTP status >= 400, with its code and message) or a
// connection error (any I/O failure).
package com.downloader;

public class Error {
  private boolean isServerError;
  private boolean isConnectionError;
  private String serverErrorMessage;
  private int responseCode;

  public boolean isServerError() {
    return isServerError;
  }

  public void setServerError(boolean serverError) {
    isServerError = serverError;
  }

  public boolean isConnectionError() {
    return isConnectionError;
  }

  public void setConnectionError(boolean connectionError) {
    isConnectionError = connectionError;
  }

  public String getServerErrorMessage() {
    return serverErrorMessage;
  }

  public void setServerErrorMessage(String serverErrorMessage) {
    this.serverErrorMessage = serverErrorMessage;
  }

  public int getResponseCode() {
    return responseCode;
  }

  public void setResponseCode(int responseCode) {
    this.responseCode = responseCode;
  }
}
