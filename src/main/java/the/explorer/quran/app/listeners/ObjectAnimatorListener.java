package the.explorer.quran.app.listeners;

import android.animation.Animator;

/**
 * Empty callbacks, so subclasses override only the events they need. Written in Java so that
 * Kotlin subclasses may take the Animator as nullable or not.
 */
public class ObjectAnimatorListener implements Animator.AnimatorListener {
  @Override
  public void onAnimationStart(Animator animation) {}

  @Override
  public void onAnimationEnd(Animator animation) {}

  @Override
  public void onAnimationCancel(Animator animation) {}

  @Override
  public void onAnimationRepeat(Animator animation) {}
}
