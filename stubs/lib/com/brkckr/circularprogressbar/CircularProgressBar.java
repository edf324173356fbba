// Stand-in for CircularProgressBar (com.github.brkckr:CircularProgressBar), which no registry here
// serves. A View drawing a grey ring and, over it, a clockwise arc from the top for the progress
// (0 to 100).
package com.brkckr.circularprogressbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class CircularProgressBar extends View {
  private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
  private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
  private final RectF bounds = new RectF();
  private float progressValue;

  public CircularProgressBar(Context context) {
    this(context, null);
  }

  public CircularProgressBar(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  /**
   * The attrs reach only View. No custom XML attributes are read, so the stroke is always 4 dp and
   * the colours are fixed, while the library's view takes its styling from its own attributes.
   */
  public CircularProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    float stroke = 4 * getResources().getDisplayMetrics().density;
    trackPaint.setStyle(Paint.Style.STROKE);
    trackPaint.setStrokeWidth(stroke);
    trackPaint.setColor(Color.LTGRAY);
    progressPaint.setStyle(Paint.Style.STROKE);
    progressPaint.setStrokeWidth(stroke);
    progressPaint.setStrokeCap(Paint.Cap.ROUND);
    progressPaint.setColor(Color.rgb(0x00, 0x96, 0x88));
  }

  public void setProgressValue(float progressValue) {
    this.progressValue = Math.max(0f, Math.min(100f, progressValue));
    invalidate();
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    float inset = trackPaint.getStrokeWidth() / 2;
    float size = Math.min(getWidth(), getHeight());
    bounds.set(inset, inset, size - inset, size - inset);
    canvas.drawOval(bounds, trackPaint);
    canvas.drawArc(bounds, -90f, 360f * progressValue / 100f, false, progressPaint);
  }
}
