// Stand-in for TimelineView (com.github.vipulasri.timelineview.TimelineView): a View drawing a
// marker (a drawable, else a circle) with a line above and below it. initLine(viewType) picks the lines:
// 1 begin (no line above), 2 end (no line below), 3 only one (none), else both.
package com.github.vipulasri.timelineview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

public class TimelineView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int markerSize;
    private Drawable marker;
    private boolean lineAbove = true, lineBelow = true;

    public TimelineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The AttributeSet goes only to View: the library's XML settings for marker, marker size
        // and line colour and width are not read, so the marker is always 20 dp and the lines are
        // always grey and 2 dp wide.
        float density = getResources().getDisplayMetrics().density;
        markerSize = (int) (20 * density);
        paint.setColor(Color.GRAY);
        paint.setStrokeWidth(2 * density);
    }

    public void setMarker(Drawable marker) {
        this.marker = marker;
        invalidate();
    }

    public void initLine(int viewType) {
        lineAbove = viewType != 1 && viewType != 3;
        lineBelow = viewType != 2 && viewType != 3;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(resolveSize(Math.max(markerSize + getPaddingLeft() + getPaddingRight(), getSuggestedMinimumWidth()), widthMeasureSpec),
                resolveSize(Math.max(markerSize + getPaddingTop() + getPaddingBottom(), getSuggestedMinimumHeight()), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f, cy = getHeight() / 2f, r = markerSize / 2f;
        if (lineAbove) {
            canvas.drawLine(cx, 0, cx, cy - r, paint);
        }
        if (lineBelow) {
            canvas.drawLine(cx, cy + r, cx, getHeight(), paint);
        }
        if (marker != null) {
            marker.setBounds((int) (cx - r), (int) (cy - r), (int) (cx + r), (int) (cy + r));
            marker.draw(canvas);
        } else {
            canvas.drawCircle(cx, cy, r, paint);
        }
    }
}
