/*
 * Hosts children that the user drags within the layout's bounds, plus one shared delete icon that
 * removes the child last clicked or long-pressed. addChildView gives each child a touch listener
 * that moves it and reports each move, and click and long-click listeners that, when a listener is
 * set, record activeChildId and place the icon at that child's top-right corner. Each child's
 * plain tag must be an Integer id. A keyed float tag under emp_id_first tracks drag distance: it
 * is set to 1.0 on add and on release, grows on every move and is set to 10.0 by click or
 * long-press.
 */
package com.obbevo.baselib.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.obbevo.baselib.bean.PrintItem;
import lib.core.base.util.DisplayUtil;

import com.obbevo.baselib.R;

public class ChildrenFreedomMoveLayout extends RelativeLayout {

    /**
     * Callbacks for children added through addChildView; each childId is the child's plain tag
     * cast to int, and no call is made while no listener is set.
     */
    public interface OnChildMoveListener {

        /**
         * Sent on every ACTION_MOVE with the child's parent-relative x and y and the finger's raw
         * position; isToRight is true only for a positive horizontal delta, so zero reports false.
         */
        void onChildMove(int childId, float x, float y, float touchX, float touchY, boolean isToRight);

        void onChildClick(int childId);

        void onChildLongPress(int childId);

        void onDragStateChanged(boolean isDragging);

    }

    // 删除按钮
    public ImageView deleteIcon;

    /**
     * Pixel distance the icon is shifted left and up from the child's top-right corner.
     */
    public int deleteIconOffset = 0;

    /**
     * Id of the child last clicked or long-pressed while a listener was set; the delete icon
     * removes the child with this id.
     */
    public int activeChildId = 0;

    public OnChildMoveListener onChildMoveListener;

    public ChildrenFreedomMoveLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLayout();
    }

    public ChildrenFreedomMoveLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initLayout();
    }

    public ChildrenFreedomMoveLayout(Context context) {
        super(context);
        initLayout();
    }

    /**
     * Every constructor calls this. The icon is 36dp square and the offset is half
     * of that, so a placed icon is centred on the child's top-right corner.
     */
    public void initLayout() {
        // 初始化删除按钮
        deleteIconOffset = DisplayUtil.dip2px(getContext(), 18);
        deleteIcon = new ImageView(getContext());
        LayoutParams lp = new LayoutParams(DisplayUtil.dip2px(getContext(), 36), DisplayUtil.dip2px(getContext(), 36));
        deleteIcon.setPadding(DisplayUtil.dip2px(getContext(), 5), DisplayUtil.dip2px(getContext(), 5), DisplayUtil.dip2px(getContext(), 5), DisplayUtil.dip2px(getContext(), 5));
        lp.addRule(RelativeLayout.ALIGN_RIGHT);
        deleteIcon.setLayoutParams(lp);
        deleteIcon.setClickable(true);
        deleteIcon.setVisibility(View.GONE);
        deleteIcon.setImageResource(R.mipmap.icon_delete_child);
        addView(deleteIcon);
        // A keyed distance value far above the 20 threshold that gates long-press handling on
        // children.
        deleteIcon.setTag(R.id.emp_id_first, 20000f);
        deleteIcon.setOnClickListener(ChildrenFreedomMoveLayout.this::onDeleteClick);
    }

    /**
     * With no child matching activeChildId nothing is removed and the icon stays.
     */
    private void onDeleteClick(View view) {
        removeChildById(this.activeChildId);
    }

    /**
     * 添加一个子节点
     */
    public void addChildView(View childView, float x, float y) {
        // The caller must give childView an Integer plain tag, since every listener and
        // removeChildById cast it to int; the distance tag starts under the long-press threshold
        // of 20.
        super.addView(childView);
        childView.setTag(R.id.emp_id_first, 1.0f);
        // 拖动子控件
        childView.setOnTouchListener(new OnTouchListener() {
            // Raw point of the last accepted step on each axis; each child gets its own listener
            // and so its own pair.
            public float downRawX = 0f;
            public float downRawY = 0f;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // 每次按下时，取原始位置
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        downRawX = event.getRawX();
                        downRawY = event.getRawY();
                        if (onChildMoveListener != null) {
                            onChildMoveListener.onDragStateChanged(true);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        if (onChildMoveListener != null) {
                            onChildMoveListener.onDragStateChanged(false);
                        }
                        v.setTag(R.id.emp_id_first, 1.0f);
                        downRawX = 0f;
                        downRawY = 0f;
                        break;
                    default:
                }
                //获得Action
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    //获取手指移动的距离
                    float disX = event.getRawX() - downRawX;
                    // Both deltas are measured from the last point at which that axis actually
                    // moved, so while an axis is blocked its delta keeps growing.
                    float disY = event.getRawY() - downRawY;
                    int[] myPosition = new int[2];
                    int[] childPosition = new int[2];
                    //得到父控件的坐标
                    ChildrenFreedomMoveLayout.this.getLocationInWindow(myPosition);
                    //得到子控件的坐标
                    v.getLocationInWindow(childPosition);
                    // 父坐标+父width - 子控件width 允许移动到边界的极值
                    int right = myPosition[0] + ChildrenFreedomMoveLayout.this.getWidth() - v.getWidth();
                    // Bounds are in window coordinates. Example: a parent at window x 0 that is
                    // 1080 wide, with a 200-wide child, gives right 880; a child at 870 moved by
                    // 20 would reach 890, so X stays and downRawX is not refreshed.
                    int bottom = myPosition[1] + ChildrenFreedomMoveLayout.this.getHeight() - v.getHeight();
                    // 如果移动后超出X方向边界
                    if (childPosition[0] + disX < myPosition[0] || childPosition[0] + disX > (right)) {
                        // 终止向X轴方向移动
                    } else {
                        v.setX(v.getX() + disX);
                        // 刷新X方向起点
                        downRawX = event.getRawX();
                    }
                    // Example: unitScale 2 gives min_h 26px. Past it the child snaps to min_h and
                    // downRawY is left unchanged.
                    int min_h = (int) (13.f * PrintItem.unitScale);
                    // 判断只能上下移动范围
                    if (childPosition[1] + disY < myPosition[1] || childPosition[1] + disY > (bottom)) {
                        // 终止向Y轴方向移动
                    } else {
                        // 无论如何不能使元素的Y坐标超过min_h的值
                        if ((v.getY() + disY) > min_h) {
                            // The cap compares the parent-relative y and is checked only after the
                            // window bound check passes.
                            v.setY(min_h);
                        } else {
                            v.setY(v.getY() + disY);
                            // 刷新Y方向起点
                            downRawY = event.getRawY();
                        }
                    }
                    if (onChildMoveListener != null) {
                        if (disX > 0) {
                            onChildMoveListener
                                    .onChildMove((int) v.getTag(), v.getX(), v.getY(), event.getRawX(), event.getRawY(), true);
                        } else {
                            onChildMoveListener
                                    .onChildMove((int) v.getTag(), v.getX(), v.getY(), event.getRawX(), event.getRawY(), false);
                        }
                    }
                    // 标记自己移动距离
                    v.setTag(R.id.emp_id_first, (float) v.getTag(R.id.emp_id_first)
                            + (float) Math.sqrt(disX * disX + disY * disY));
                }
                // The distance tag has just grown by the straight-line delta, e.g. disX 3 and disY
                // 4 add 5. Returning false leaves the event to the view's own handling, so click
                // and long-click still fire.
                return false;
            }
        });
        // 长按选中
        childView.setOnLongClickListener(new View.OnLongClickListener() {
            @SuppressLint("WrongConstant")
            @Override
            public boolean onLongClick(View v) {
                // A long press is handled only while the accumulated distance tag is under 20, so
                // a drag that added enough movement is ignored.
                if ((float) v.getTag(R.id.emp_id_first) < 20) {
                    Vibrator vibrator = (Vibrator) v.getContext()
                            .getSystemService(Context.VIBRATOR_SERVICE);
                    vibrator.vibrate(100); //震动100毫秒
                    if (onChildMoveListener != null) {
                        onChildMoveListener
                                .onChildLongPress((int) v.getTag());
                        // activeChildId and the icon position change only when a listener is set.
                        activeChildId = (int) v.getTag();
                        LayoutParams lp = (LayoutParams) deleteIcon.getLayoutParams();
                        lp.addRule(RelativeLayout.ALIGN_PARENT_START);
                        // Example: a child at x 100 and 200 wide, with offset 54, puts the icon at
                        // x 246; a 108-wide icon then spans 246 to 354, centred on the child's
                        // right edge at 300.
                        deleteIcon.setX(v.getX() + v.getWidth() - deleteIconOffset);
                        deleteIcon.setY(v.getY() - deleteIconOffset);
                        deleteIcon.setZ(1000f);
                        deleteIcon.setLayoutParams(lp);
                    }
                    // Set whether or not a listener exists; 10.0 stays under the long-press
                    // threshold.
                    v.setTag(R.id.emp_id_first, 10.0f);
                }
                return false;
            }
        });
        childView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onChildMoveListener != null) {
                    onChildMoveListener
                            .onChildClick((int) v.getTag());
                    activeChildId = (int) v.getTag();
                    LayoutParams lp = (LayoutParams) deleteIcon.getLayoutParams();
                    lp.addRule(RelativeLayout.ALIGN_PARENT_START);
                    deleteIcon.setX(v.getX() + v.getWidth() - deleteIconOffset);
                    deleteIcon.setY(v.getY() - deleteIconOffset);
                    deleteIcon.setZ(1000f);
                    deleteIcon.setLayoutParams(lp);
                }
                v.setTag(R.id.emp_id_first, 10.0f);
            }
        });
        childView.setX(x);
        childView.setY(y);
    }

    /**
     * Removes only the first child whose plain tag equals childId; untagged children such as
     * deleteIcon are skipped, and the icon is hidden only when a match is removed.
     */
    public void removeChildById(int childId) {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i).getTag() != null
                    && ((int) getChildAt(i).getTag() == childId)) {
                removeView(getChildAt(i));
                deleteIcon.setVisibility(View.GONE);
                return;
            }
        }
    }

    public OnChildMoveListener getOnChildMoveListener() {
        return onChildMoveListener;
    }

    public void setOnChildMoveListener(OnChildMoveListener onChildMoveListener) {
        this.onChildMoveListener = onChildMoveListener;
    }
}
