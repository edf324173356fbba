// Stand-in for PRDownloader (com.mindorks.android:prdownloader), which no registry here serves.
package com.downloader;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A repeated header name replaces its value here; PRDownloader keeps every value.
 */
public class DownloadRequestBuilder {
  private final String url;
  private final String dirPath;
  private final String fileName;
  private final Map<String, String> headers = new LinkedHashMap<>();

  DownloadRequestBuilder(String url, String dirPath, String fileName) {
    this.url = url;
    this.dirPath = dirPath;
    this.fileName = fileName;
  }

  public DownloadRequestBuilder setHeader(String name, String value) {
    headers.put(name, value);
    return this;
  }

  public DownloadRequest build() {
    return new DownloadRequest(url, dirPath, fileName, headers);
  }
}
