/*
 * ScrollView subclass that adds only the two-argument constructor used for XML inflation, with no
 * change in behaviour.
 */
package com.selrador.inkjet.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/** The vertical scroller of the label canvas. */
public class CustomScrollView extends ScrollView {

    public CustomScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
