/*
 * Draws a background of short slanted segments spaced 21 px apart in both directions, plus one
 * fixed red line. The segment coordinates are built into two float lists on the first draw after
 * each size change and reused on later draws. onSizeChanged empties the lists, so the next draw
 * rebuilds them for the new size.
 */
package com.obbevo.baselib.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class GridBackgroundView extends View
{
    /**
     * Flat list read four floats at a time (startX, startY, endX, endY); these segments span the
     * full width and are stacked down the view.
     */
    public List<Float> verticalLines = new ArrayList<>();// 垂直方向移动的线
    public List<Float> horizontalLines = new ArrayList<>(); // 水平方向移动的线

    public GridBackgroundView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    public GridBackgroundView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public GridBackgroundView(Context context)
    {
        super(context);
    }

    public int measuredWidth = 0;//宽度
    public int measuredHeight = 0;//高度

    public float cursorX = 0, cursorY = 0, endX = measuredWidth, endY = cursorY + 1;

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        // A new size rebuilds the lines on the next draw, the rows starting again at x 0.
        verticalLines.clear();
        horizontalLines.clear();
        cursorX = 0;
    }

    @Override
    public void onDraw(Canvas canvas)
    {
        Paint linePaint = new Paint();
        linePaint.setColor(Color.parseColor("#333333"));
        linePaint.setAntiAlias(true);
        measuredWidth = this.getMeasuredWidth();//获取宽度
        measuredHeight = this.getMeasuredHeight();//获取高度

        endX = measuredWidth;
        endY = cursorY + 3;
        // Built on the first draw after each size change.
        if (verticalLines.isEmpty())
            while (endY < measuredHeight)
            {
                // Example for a height of 100: segments start at y 0, 21, 42, 63 and 84, each
                // ending 3 px lower; the next one would end at 108, past the height, so the loop
                // stops.
                verticalLines.add(cursorX);
                verticalLines.add(cursorY);
                verticalLines.add(endX);
                verticalLines.add(endY);
                cursorY = endY + 18;
                endY = cursorY + 3;
            }
        for (int i = 0; i < verticalLines.size() / 4; i++)
        {
            canvas.drawLine(verticalLines.get(i * 4), verticalLines.get(i * 4 + 1), verticalLines.get(i * 4 + 2), verticalLines.get(i * 4 + 3), linePaint);
        }
        //沿水平方向排列的线段
        endY = measuredHeight;
        // Resetting both cursors starts the column pass at the left edge and leaves cursorY at 0
        // for the rebuild after the next size change.
        cursorX = 0;
        cursorY = 0;
        endX = cursorX + 3;
        if (horizontalLines.isEmpty())
            while (endX < measuredWidth)
            {
                horizontalLines.add(cursorX);
                horizontalLines.add(cursorY);
                horizontalLines.add(endX);
                horizontalLines.add(endY);
                cursorX = endX + 18;
                endX = cursorX + 3;
            }
        for (int i = 0; i < horizontalLines.size() / 4; i++)
        {
            canvas.drawLine(horizontalLines.get(i * 4), horizontalLines.get(i * 4 + 1), horizontalLines.get(i * 4 + 2), horizontalLines.get(i * 4 + 3), linePaint);
        }
        linePaint.setColor(Color.parseColor("#F60000"));
        // Drawn on every frame at fixed pixel coordinates, whatever the view size.
        canvas.drawLine(0f, 378f, measuredWidth, 381f, linePaint);
    }
}
