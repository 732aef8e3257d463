/*
 * Ruler view that paints a light gray background, then fourteen short gray ticks with their
 * numbers, all recomputed on every draw.
 */
package com.selrador.inkjet.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import com.obbevo.baselib.bean.PrintItem;

/** The editor's left ruler: a tick every PrintItem.unitScale px below the 80 px margin, 0 to 13. */
public class LeftRulerView extends View {

    public LeftRulerView(Context context) {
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
        for (int tick = 0; tick <= 13; tick++) {
            // The offset is truncated to whole pixels: tick 1 sits at 109, and tick 13 at 463,
            // since 13 × 29.538 = 383.994.
            float y = 80f + (int) (tick * PrintItem.unitScale);
            canvas.drawLine(40f, y, 80f, y, paint);
            // The label sits 20 px below its tick at x 10, left of the tick line that runs from 40
            // to 80.
            canvas.drawText(String.valueOf(tick), 10f, y + 20f, paint);
        }
    }
}
