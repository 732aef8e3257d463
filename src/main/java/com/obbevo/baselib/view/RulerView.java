/*
 * Draws a vertical ruler: a white background, grey margin strips on the left and top, and numbered
 * ticks running down from the top margin, each with a thin line across the width. All sizes scale
 * with the view height over 500, divided by scale. When scale is not 1, a red line is drawn at
 * each multiple of scaleStep, up to scale multiples.
 */
package com.obbevo.baselib.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.util.AttributeSet;
import android.view.View;

import com.obbevo.baselib.bean.PrintItem;

/**
 * 标尺视图
 */
public class RulerView extends View
{

    /*标尺倍数*/
    public int scale = 1;

    public RulerView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public RulerView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    /**
     * Only this constructor sets scale; views inflated from XML keep 1.
     */
    public RulerView(Context context, int scale)
    {
        super(context);
        this.scale = scale;
    }

    /*每隔多少个刻度画一条红线*/
    public static int scaleStep = 18;

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    }

    @Override
    public void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        // Adds anti-aliasing and bitmap filtering to everything drawn on this canvas.
        PaintFlagsDrawFilter pfd = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        canvas.setDrawFilter(pfd);
        int viewWidth = this.getMeasuredWidth();
        int viewHeight = this.getMeasuredHeight();
        // Example: a height of 1000 with scale 2 gives a rate of 1, so an 80 px margin and 24 px
        // text.
        float rateOfHeight = scale != 1 ? viewHeight / 500f / scale : viewHeight / 500f;

        Paint paint = new Paint();
        paint.setStrokeWidth(2.0f);
        canvas.drawRGB(255, 255, 255); // 整个画板填充白色

        paint.setColor(Color.rgb(248, 248, 248)); // 设置灰色
        // With scale 1 the left strip starts below the top strip; otherwise it runs from y 0,
        // overlapping the top strip in the same grey.
        if (scale != 1)
        {
            float margin = rateOfHeight * 80f;
            canvas.drawRect(0, 0, margin, viewHeight, paint); // 设置灰色画布
            canvas.drawRect(margin, 0, viewWidth, margin, paint);
        }
        else{
            float margin = rateOfHeight * 80f;
            canvas.drawRect(0, margin, margin, viewHeight, paint); // 设置灰色画布
            canvas.drawRect(margin, 0, viewWidth, margin, paint);
        }

        paint.setColor(Color.parseColor("#999999")); // 灰色
        paint.setStrokeWidth(2f); // 线宽
        paint.setTextSize(24f * rateOfHeight); // 文字大小随比例缩放

        for (int tick = 0; ; tick++)
        {
            // Truncated to whole pixels; tick spacing is PrintItem.unitScale times the height
            // rate.
            float offset = (int) (tick * PrintItem.unitScale * rateOfHeight);
            float margin = rateOfHeight * 80f;
            float y = offset + margin;
            // Ticks advance one at a time until y reaches the bottom edge; a zero height draws none.
            if (!(y < viewHeight))
            {
                return;
            }
            // Every tick: a mark in the margin, its number and a thin line across.
            canvas.drawLine(rateOfHeight * 40f, y, margin, y, paint);
            canvas.drawText(String.valueOf(tick), 25f * rateOfHeight, rateOfHeight * 20f + y, paint);
            paint.setStrokeWidth(1f);
            canvas.drawLine(margin, y, viewWidth, y, paint);
            paint.setStrokeWidth(2f);
            if (scale != 1)
            {
                // Example: scale 2 with scaleStep 18 draws red lines at ticks 18 and 36 only.
                for (int multiple = 1; multiple <= scale; multiple++)
                {
                    if (tick == scaleStep * multiple)
                    {
                        paint.setColor(Color.parseColor("#EF2E14"));
                        canvas.drawLine(margin, y, viewWidth, y, paint);
                        paint.setColor(Color.parseColor("#999999"));
                    }
                }
            }
        }
    }

}
