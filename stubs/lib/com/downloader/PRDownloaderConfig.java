// Stand-in for PRDownloader (com.mindorks.android:prdownloader), which no registry here serves.
// Connect and read timeouts in milliseconds (30 s each unless set).
package com.downloader;

public class PRDownloaderConfig {
  final int connectTimeout;
  final int readTimeout;

  private PRDownloaderConfig(int connectTimeout, int readTimeout) {
    this.connectTimeout = connectTimeout;
    this.readTimeout = readTimeout;
  }

  public static Builder newBuilder() {
    return new Builder();
  }

  public static class Builder {
    private int connectTimeout = 30_000;
    private int readTimeout = 30_000;

    public Builder setConnectTimeout(int connectTimeout) {
      this.connectTimeout = connectTimeout;
      return this;
    }

    public Builder setReadTimeout(int readTimeout) {
      this.readTimeout = readTimeout;
      return this;
    }

    public PRDownloaderConfig build() {
      return new PRDownloaderConfig(connectTimeout, readTimeout);
    }
  }
}
