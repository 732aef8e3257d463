/*
 * Measures its children as if space were practically unlimited, so this layout can grow well
 * beyond its parent and be panned by translation.
 */
package com.obbevo.baselib.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * 无限的布局
 *
 */
public class InfinitiLayout extends RelativeLayout
{

    public InfinitiLayout(Context context)
    {
        super(context);
    }

    public InfinitiLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public InfinitiLayout(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    /**
     * 无限大的尺寸
     */
    private final static int INFINITI = Integer.MAX_VALUE >>> 2;

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // The parent's specs are discarded. AT_MOST with this bound lets children take their wrap
        // size, and the value fits in a MeasureSpec's 30-bit size field.
        heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(INFINITI, View.MeasureSpec.AT_MOST);
        widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(INFINITI, View.MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

}
