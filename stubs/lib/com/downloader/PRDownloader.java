// Stand-in for PRDownloader (com.mindorks.android:prdownloader), which no registry here serves.
// A small working downloader: each request runs on a background thread over HttpURLConnection and
// writes dirPath/fileName; listeners are called on the main thread. Running requests are kept by
// id so that cancel(id) and cancelAll can stop them.
package com.downloader;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public final class PRDownloader {
  static PRDownloaderConfig config = PRDownloaderConfig.newBuilder().build();
  static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
  private static final AtomicInteger nextId = new AtomicInteger(1);
  private static final Map<Integer, DownloadRequest> running = new ConcurrentHashMap<>();

  private PRDownloader() {}

  public static void initialize(Context context, PRDownloaderConfig downloaderConfig) {
    config = downloaderConfig;
  }

  public static DownloadRequestBuilder download(String url, String dirPath, String fileName) {
    return new DownloadRequestBuilder(url, dirPath, fileName);
  }

  public static void cancel(int downloadId) {
    DownloadRequest request = running.get(downloadId);
    if (request != null) {
      request.cancel(() -> {});
    }
  }

  /** Cancels every running download; the listener gets their count once all have stopped. */
  public static void cancelAll(OnAllCancelledListener listener) {
    List<DownloadRequest> requests = new ArrayList<>(running.values());
    int count = requests.size();
    if (count == 0) {
      postToMain(() -> listener.onAllCancelled(0));
      return;
    }
    AtomicInteger left = new AtomicInteger(count);
    Callback whenStopped = () -> {
      if (left.decrementAndGet() == 0) {
        postToMain(() -> listener.onAllCancelled(count));
      }
    };
    for (DownloadRequest request : requests) {
      request.cancel(whenStopped);
    }
  }

  static int register(DownloadRequest request) {
    int id = nextId.getAndIncrement();
    running.put(id, request);
    return id;
  }

  static void unregister(int id) {
    running.remove(id);
  }

  static void postToMain(Runnable runnable) {
    new Handler(Looper.getMainLooper()).post(runnable);
  }
}
