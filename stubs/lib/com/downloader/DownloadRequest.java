// Stand-in for PRDownloader (com.mindorks.android:prdownloader), which no registry here serves.
// One download of url into dirPath/fileName. A status outside 2xx gives a server error with the
// status code and message; an I/O failure gives a connection error; a partly written file is
// deleted on error or cancel.
package com.downloader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DownloadRequest {
  private final String url;
  private final String dirPath;
  private final String fileName;
  private final Map<String, String> headers;
  private OnStartOrResumeListener onStartOrResumeListener;
  private OnProgressListener onProgressListener;
  private OnCancelListener onCancelListener;
  private int id;
  private volatile boolean cancelled;
  private boolean finished;
  private HttpURLConnection connection;
  private final List<Callback> whenFinished = new ArrayList<>();

  DownloadRequest(String url, String dirPath, String fileName, Map<String, String> headers) {
    this.url = url;
    this.dirPath = dirPath;
    this.fileName = fileName;
    this.headers = headers;
  }

  public DownloadRequest setOnStartOrResumeListener(OnStartOrResumeListener listener) {
    onStartOrResumeListener = listener;
    return this;
  }

  public DownloadRequest setOnProgressListener(OnProgressListener listener) {
    onProgressListener = listener;
    return this;
  }

  /** Nothing in this stand-in pauses a download, so this listener is never called. */
  public DownloadRequest setOnPauseListener(OnPauseListener listener) {
    return this;
  }

  public DownloadRequest setOnCancelListener(OnCancelListener listener) {
    onCancelListener = listener;
    return this;
  }

  /** Starts the download in the background and returns its id for PRDownloader.cancel. */
  public int start(OnDownloadListener listener) {
    // Ids come from a counter, so every start or executeSync gets a new one. PRDownloader derives
    // the id from url, dirPath and fileName, so the same file keeps the same id.
    id = PRDownloader.register(this);
    PRDownloader.EXECUTOR.execute(() -> {
      Response response = download();
      if (response.isSuccessful()) {
        PRDownloader.postToMain(listener::onDownloadComplete);
      } else if (!response.isCancelled()) {
        PRDownloader.postToMain(() -> listener.onError(response.getError()));
      }
      finish();
    });
    return id;
  }

  /** Downloads on the calling thread and returns the outcome. */
  public Response executeSync() {
    id = PRDownloader.register(this);
    Response response = download();
    finish();
    return response;
  }

  synchronized void cancel(Callback whenStopped) {
    if (finished) {
      whenStopped.call();
      return;
    }
    whenFinished.add(whenStopped);
    cancelled = true;
    if (connection != null) {
      connection.disconnect();
    }
  }

  private void finish() {
    List<Callback> callbacks;
    synchronized (this) {
      finished = true;
      callbacks = new ArrayList<>(whenFinished);
    }
    PRDownloader.unregister(id);
    for (Callback callback : callbacks) {
      callback.call();
    }
  }

  private Response download() {
    if (onStartOrResumeListener != null) {
      PRDownloader.postToMain(onStartOrResumeListener::onStartOrResume);
    }
    File file = new File(dirPath, fileName);
    boolean writing = false;
    HttpURLConnection c = null;
    try {
      c = (HttpURLConnection) new URL(url).openConnection();
      synchronized (this) {
        if (cancelled) {
          return cancelledResponse();
        }
        connection = c;
      }
      c.setConnectTimeout(PRDownloader.config.connectTimeout);
      c.setReadTimeout(PRDownloader.config.readTimeout);
      for (Map.Entry<String, String> header : headers.entrySet()) {
        c.setRequestProperty(header.getKey(), header.getValue());
      }
      int code = c.getResponseCode();
      if (code < 200 || code >= 300) {
        Error error = new Error();
        error.setServerError(true);
        error.setResponseCode(code);
        error.setServerErrorMessage(c.getResponseMessage());
        return new Response(false, false, error);
      }
      long total = c.getContentLength();
      new File(dirPath).mkdirs();
      writing = true;
      // Always fetches the whole body from byte zero, with no Range header, straight into
      // dirPath/fileName. PRDownloader itself can pause a download and later resume it from where
      // it stopped.
      try (InputStream in = c.getInputStream(); OutputStream out = new FileOutputStream(file)) {
        byte[] buffer = new byte[8192];
        long done = 0;
        int read;
        while (!cancelled && (read = in.read(buffer)) != -1) {
          out.write(buffer, 0, read);
          done += read;
          if (onProgressListener != null) {
            Progress progress = new Progress(done, total);
            PRDownloader.postToMain(() -> onProgressListener.onProgress(progress));
          }
        }
      }
      if (cancelled) {
        file.delete();
        return cancelledResponse();
      }
      return new Response(true, false, null);
    } catch (IOException e) {
      if (writing) {
        file.delete();
      }
      if (cancelled) {
        return cancelledResponse();
      }
      Error error = new Error();
      error.setConnectionError(true);
      return new Response(false, false, error);
    } finally {
      synchronized (this) {
        connection = null;
      }
      if (c != null) {
        c.disconnect();
      }
    }
  }

  private Response cancelledResponse() {
    if (onCancelListener != null) {
      PRDownloader.postToMain(onCancelListener::onCancel);
    }
    return new Response(false, true, null);
  }
}
