package com.downloader;

/**
 *
 * Base interface for a callback
 *
 */
public interface Callback {

  /**
   * Single hook with no arguments or result; implementations hold their own state.
   */
  void call();
}
