/*
 * Holds children placed at given coordinates and removed by their Integer plain tag, with no touch
 * handling, listener or delete icon.
 */
package com.obbevo.baselib.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.obbevo.baselib.R;

public class ChildrenFreedomMoveLayout1 extends RelativeLayout {

    public ChildrenFreedomMoveLayout1(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChildrenFreedomMoveLayout1(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ChildrenFreedomMoveLayout1(Context context) {
        super(context);
    }

    /**
     * 添加一个子节点
     */
    public void addChildView(View childView, float x, float y) {
        super.addView(childView);
        // Sets the keyed float tag to 1.0; nothing here reads it.
        childView.setTag(R.id.emp_id_first, 1.0f);
        childView.setX(x);
        childView.setY(y);
    }

    /**
     * Removes the first child whose plain tag equals childId; untagged children are skipped and no
     * match changes nothing.
     */
    public void removeChildById(int childId) {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i).getTag() != null
                    && ((int) getChildAt(i).getTag() == childId)) {
                removeView(getChildAt(i));
                return;
            }
        }
    }

}
