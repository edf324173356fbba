// Stand-in for Play Core's Task (com.google.android.play:core), which no registry here serves.
// Every task of the stand-in is already complete and successful; listeners are called on the main
// thread.
package com.google.android.play.core.tasks;

import android.os.Handler;
import android.os.Looper;

public class Task<ResultT> {
  private final ResultT result;

  public Task(ResultT result) {
    this.result = result;
  }

  public boolean isSuccessful() {
    return true;
  }

  public ResultT getResult() {
    return result;
  }

  public Task<ResultT> addOnCompleteListener(OnCompleteListener<ResultT> listener) {
    new Handler(Looper.getMainLooper()).post(() -> listener.onComplete(this));
    return this;
  }
}
