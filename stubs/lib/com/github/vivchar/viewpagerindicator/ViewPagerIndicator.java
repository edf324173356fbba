// Stand-in for ViewPagerIndicator (com.github.vivchar:ViewPagerIndicator), which no registry here
// serves. A View showing one dot per page of a ViewPager, the current page's dot dark and the
// others light; it follows page changes.
package com.github.vivchar.viewpagerindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import androidx.viewpager.widget.ViewPager;

/**
 * Dots here have a fixed 4 dp radius and fixed grey colours, and the XML attributes go only to
 * View; the library's indicator takes its dot size and colours from its own attributes.
 */
public class ViewPagerIndicator extends View {
  private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
  private final float radius;
  private ViewPager viewPager;

  public ViewPagerIndicator(Context context) {
    this(context, null);
  }

  public ViewPagerIndicator(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public ViewPagerIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    radius = 4 * getResources().getDisplayMetrics().density;
  }

  public void setupWithViewPager(ViewPager viewPager) {
    this.viewPager = viewPager;
    viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
      @Override
      public void onPageSelected(int position) {
        invalidate();
      }
    });
    requestLayout();
    invalidate();
  }

  private int pageCount() {
    return viewPager == null || viewPager.getAdapter() == null ? 0 : viewPager.getAdapter().getCount();
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    int count = pageCount();
    int width = (int) Math.ceil(count == 0 ? 0 : (count * 4 - 2) * radius);
    int height = (int) Math.ceil(2 * radius);
    setMeasuredDimension(resolveSize(width + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
        resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    int count = pageCount();
    float width = count == 0 ? 0 : (count * 4 - 2) * radius;
    float x = (getWidth() - width) / 2 + radius;
    float y = getHeight() / 2f;
    for (int i = 0; i < count; i++) {
      paint.setColor(i == viewPager.getCurrentItem() ? Color.DKGRAY : Color.LTGRAY);
      canvas.drawCircle(x + i * 4 * radius, y, radius, paint);
    }
  }
}
