// Stand-in for Play Core's in-app review ReviewInfo (com.google.android.play:core): a review flow
// handle holding nothing.
package com.google.android.play.core.review;

public class ReviewInfo {
  ReviewInfo() {}
}
