/*
 * ListView subclass whose onMeasure passes the incoming specs on unchanged, so it measures exactly
 * like a plain ListView; each constructor also only passes through.
 */
package com.obbevo.baselib.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 用于ScrollView中的ListView
 */
public class ListView4ScrollView extends ListView
{

    public ListView4ScrollView(Context context)
    {
        super(context);
    }

    public ListView4ScrollView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public ListView4ScrollView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
