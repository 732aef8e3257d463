/*
 * A RulerView created with scale 1 and no behaviour of its own beyond that constructor argument.
 */
package com.selrador.inkjet.view;

import android.content.Context;

import com.obbevo.baselib.view.RulerView;

/** The canvas background of the main and preview screens: a RulerView at scale 1. */
public class PreviewRulerView extends RulerView {

    public PreviewRulerView(Context context) {
        super(context, 1);
    }
}
