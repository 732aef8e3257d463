/*
 * Draws a horizontal ruler on a light grey background. Starting at x = 80, it draws a tick from y
 * 40 to 80 and its index every PrintItem.unitScale pixels, until the next tick would pass the
 * view's width. A new Paint is built on every draw.
 */
package com.selrador.inkjet.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import com.obbevo.baselib.bean.PrintItem;

/** The editor's top ruler: a numbered tick every PrintItem.unitScale px right of the 80 px margin. */
public class TopRulerView extends View {

    public TopRulerView(Context context) {
        super(context);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawRGB(248, 248, 248);
        Paint paint = new Paint();
        paint.setColor(Color.parseColor("#999999"));
        paint.setStrokeWidth(2f);
        paint.setTextSize(24f);
        // The loop test uses the exact position, but the drawn x truncates only tick * unitScale.
        // With unitScale 12.5, tick 3 is drawn at 80 + 37 = 117.
        for (int tick = 0; 80f + tick * PrintItem.unitScale <= getWidth(); tick++) {
            float x = 80f + (int) (tick * PrintItem.unitScale);
            canvas.drawLine(x, 40f, x, 80f, paint);
            // The index is drawn 4 px right of its tick with its baseline at y 30, above the tick
            // line.
            canvas.drawText(String.valueOf(tick), x + 4f, 30f, paint);
        }
    }
}
