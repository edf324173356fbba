// Stand-in for Play Core's in-app review ReviewManager (com.google.android.play:core). There is no
// store here: the review flow completes successfully without showing anything.
package com.google.android.play.core.review;

import android.app.Activity;
import com.google.android.play.core.tasks.Task;

public class ReviewManager {
  ReviewManager() {}

  public Task<ReviewInfo> requestReviewFlow() {
    return new Task<>(new ReviewInfo());
  }

  public Task<Void> launchReviewFlow(Activity activity, ReviewInfo reviewInfo) {
    return new Task<>(null);
  }
}
