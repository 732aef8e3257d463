/*
 * Shows an InfinitiLayout content area that can be larger than this view, and pans it by
 * translation using a horizontal and a vertical cursor in tracks plus four arrow buttons. Each
 * measure pass reads the laid-out sizes of both cursor lines and of the content, then sets each
 * cursor's length from how far the content overflows, or hides a cursor line when nothing
 * overflows. Dragging a cursor or clicking an arrow translates the cursor, and syncContentX or
 * syncContentY turns its window position into a proportional content translation. The size fields
 * are shared state that onMeasure must fill before the sync methods give useful results.
 */
package com.obbevo.baselib.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.obbevo.baselib.R;

import lib.core.base.util.DisplayUtil;

/**
 * 自由移动布局
 * 内容可通过水平、垂直光标及箭头按钮平移。
 */
public class FreedomMoveLayout extends FrameLayout
{

    /*光标线*/
    public LinearLayout horizontalParent, verticalParent;
    /*光标范围*/
    public FrameLayout horizontalTrackLayout, verticalTrackLayout;
    /*光标*/
    public View horizontalCursorView, verticalCursorView;
    /*内容*/
    public InfinitiLayout contentLayout;
    /*箭头*/
    public ImageView leftArrow, rightArrow, upArrow, downArrow;
    /*边距填充*/
    public View marginView;
    /**
     * Used for the dip2px conversions; every constructor chain assigns it before any measure or
     * touch can read it.
     */
    public Context context;

    /**
     * Only this one-argument overload is redirected into contentLayout, so children added this way
     * pan with the content; the other addView overloads still add straight to this FrameLayout.
     */
    @Override
    public void addView(View child)
    {
        contentLayout.addView(child);
    }

    public int horizontalParentWidth = 0;//最外层宽
    public int verticalParentHeight = 0;
    public int contentWidth = 0;//内容宽度
    public int contentHeight = 0;

    /**
     * Set in onMeasure to the line size minus 2 × 20dp, then reduced by the content overflow and
     * written to the cursor's layout params, so after measuring it holds the cursor's own length.
     */
    public int horizontalTrackWidth = 0;//光标长度
    public int verticalTrackHeight = 0;


    /**
     * In pixels, not dp; a cursor never shrinks below this, however large the overflow.
     */
    public int minHorizontalCursorWidth = 60;//最小光标长度
    public int minVerticalCursorHeight = 60;


    /**
     * Each click moves the matching cursor 3 px, or less when 3 px would pass the end of its
     * track, then resyncs the content on that axis.
     */
    public class ArrowClickListener implements OnClickListener
    {

        @Override
        public void onClick(View v)
        {
            /**
             * 视图在窗口中的位置
             */
            int[] lt_p = new int[2];
            int[] lt_c = new int[2];
            if (v.getId() == R.id.iv_m_layout_fd_move_p_up)
            {
                verticalTrackLayout.getLocationInWindow(lt_p);
                verticalCursorView.getLocationInWindow(lt_c);
                // Example: track top at window y 100 and cursor top at 101 give 101 − 3 = 98,
                // which is above the track, so move becomes 100 − 101 = −1 and the cursor stops
                // flush with the track top.
                int move = -3;
                if (lt_c[1] - 3 < lt_p[1])
                    move = lt_p[1] - lt_c[1];
                verticalCursorView.setTranslationY(verticalCursorView.getY() + move);
                syncContentY();
            }
            else if (v.getId() == R.id.iv_m_layout_fd_move_p_down)
            {
                verticalTrackLayout.getLocationInWindow(lt_p);
                verticalCursorView.getLocationInWindow(lt_c);
                // Largest window y the cursor's top may take while its whole height stays inside
                // the track.
                int bottom = lt_p[1] + verticalTrackLayout.getHeight() - verticalCursorView.getHeight();
                int move = 3;
                if (lt_c[1] + 3 > bottom)
                    move = bottom - lt_c[1];
                verticalCursorView.setTranslationY(verticalCursorView.getY() + move);
                syncContentY();
            }
            else if (v.getId() == R.id.iv_m_layout_fd_move_p_left)
            {
                horizontalTrackLayout.getLocationInWindow(lt_p);
                horizontalCursorView.getLocationInWindow(lt_c);
                int move = -3;
                if (lt_c[0] - 3 < lt_p[0])
                    move = lt_p[0] - lt_c[0];
                horizontalCursorView.setTranslationX(horizontalCursorView.getX() + move);
                syncContentX();
            }
            else if (v.getId() == R.id.iv_m_layout_fd_move_p_right)
            {
                horizontalTrackLayout.getLocationInWindow(lt_p);
                horizontalCursorView.getLocationInWindow(lt_c);
                int right = lt_p[0] + horizontalTrackLayout.getWidth() - horizontalCursorView.getWidth();
                int move = 3;
                if (lt_c[0] +3> right)
                    move = right - lt_c[0];
                horizontalCursorView.setTranslationX(horizontalCursorView.getX() + move);
                syncContentX();
            }
        }
    }

    /**
     * Inflates the layout and looks up the child views like the XML constructors.
     */
    public FreedomMoveLayout(Context context)
    {
        this(context, null);
        this.context = context;
    }


    /**
     * 根据水平方向的光标位置计算View实际平移量
     */
    public final void syncContentX()
    {
        int[] lt_c = new int[2];
        int[] lt_p = new int[2];
        horizontalCursorView.getLocationInWindow(lt_c);
        horizontalParent.getLocationInWindow(lt_p);
        contentLayout.setTranslationX(-((contentWidth - horizontalParentWidth)) * (float) (lt_c[0] - lt_p[0] - DisplayUtil.dip2px(context, 20)) / (float) ((horizontalParentWidth - horizontalTrackWidth) - DisplayUtil.dip2px(context, 20) * 2));
    }

    /**
     * 跳转到左右两侧对应轨道
     *
     * @param side true - left / false - right
     */
    public final void jumpContentX(boolean side)
    {
        // Called when a drag runs past a track end; it moves only the content, not the cursor.
        // With a 1000-wide line and 1500-wide content, false gives −500.
        if (side)//到左侧
            contentLayout.setTranslationX(0);
        else//到右侧
            contentLayout.setTranslationX((horizontalParentWidth - contentWidth));
    }

    /**
     * 根据垂直方向的光标位置计算View实际平移量
     */
    public final void syncContentY()
    {
        int[] lt_c = new int[2];
        int[] lt_p = new int[2];
        verticalCursorView.getLocationInWindow(lt_c);
        verticalParent.getLocationInWindow(lt_p);
        // Same mapping as syncContentX, using the height overflow and the vertical cursor's
        // travel.
        contentLayout.setTranslationY(-((contentHeight - verticalParentHeight)) * (float) (lt_c[1] - lt_p[1] - DisplayUtil.dip2px(context, 20)) / (float) ((verticalParentHeight - verticalTrackHeight) - DisplayUtil.dip2px(context, 20) * 2));
    }

    /**
     * 根据内容高度调整垂直光标长度
     */
    public final void resizeVerticalCursor()
    {
        // When the content fits, the vertical line and marginView are hidden and the freed 20dp
        // goes to horizontalParentWidth. onMeasure calls this before resizeHorizontalCursor, so
        // that method compares against the widened width.
        if (contentHeight <= verticalParentHeight)
        {
            verticalParent.setVisibility(GONE);
            marginView.setVisibility(GONE);
            horizontalParentWidth += DisplayUtil.dip2px(context, 20);
            return;
        }
        float surplusLen = contentHeight - verticalParentHeight;
        if (verticalTrackHeight - surplusLen > minVerticalCursorHeight)
            verticalTrackHeight = (int) (verticalTrackHeight - surplusLen);
        else
            verticalTrackHeight = minVerticalCursorHeight;
        // The cast requires the cursor's layout params to be FrameLayout.LayoutParams.
        LayoutParams lp = (LayoutParams) verticalCursorView.getLayoutParams();
        lp.height = verticalTrackHeight;
        verticalCursorView.setLayoutParams(lp);
    }


    /**
     * Horizontal counterpart of resizeVerticalCursor: gives 20dp to verticalParentHeight when the
     * content fits, otherwise shrinks the cursor by the width overflow.
     */
    public final void resizeHorizontalCursor()
    {
        if (contentWidth <= horizontalParentWidth)
        {
            horizontalParent.setVisibility(GONE);
            marginView.setVisibility(GONE);
            verticalParentHeight += DisplayUtil.dip2px(context, 20);
            return;
        }
        int surplusH = contentWidth - horizontalParentWidth;
        if (horizontalTrackWidth - surplusH > minHorizontalCursorWidth)
            horizontalTrackWidth -= surplusH;
        else
            horizontalTrackWidth = minHorizontalCursorWidth;//限制最小值
        LayoutParams lp = (LayoutParams) horizontalCursorView.getLayoutParams();
        lp.width = horizontalTrackWidth;
        horizontalCursorView.setLayoutParams(lp);
    }

    /**
     * One instance serves both cursors, told apart by view id, so lastRawX and lastRawY belong to
     * whichever cursor is being dragged.
     */
    public class CursorTouchListener implements OnTouchListener
    {
        /**
         * 0 means no previous point: the first ACTION_MOVE only records its position, and movement
         * starts with the second; a raw X of exactly 0 counts the same.
         */
        public float lastRawX = 0.0f;
        public float lastRawY = 0.0f;

        @Override
        public boolean onTouch(View v, MotionEvent event)
        {
            switch (event.getAction())
            {
                case MotionEvent.ACTION_DOWN:
                    v.setBackgroundColor(Color.parseColor("#666666"));
                    break;
                // Clearing the last point keeps the next drag from jumping by the distance since
                // this one ended.
                case MotionEvent.ACTION_UP:
                    v.setBackgroundColor(Color.parseColor("#999999"));
                    lastRawX = 0.0f;
                    lastRawY = 0.0f;
                    break;
            }
            int viewId = v.getId();
            switch (event.getAction())
            {
                case MotionEvent.ACTION_MOVE:
                    if (lastRawX != 0.0f)
                    {
                        float moveX = event.getRawX() - lastRawX;
                        float moveY = event.getRawY() - lastRawY;
                        int[] lt_p = new int[2];
                        int[] lt_c = new int[2];
                        if (viewId == R.id.view_m_layout_fd_move_p_horizontal_cursor)//水平
                        {
                            horizontalTrackLayout.getLocationInWindow(lt_p);
                            horizontalCursorView.getLocationInWindow(lt_c);
                            int right = lt_p[0] + horizontalTrackLayout.getWidth() - horizontalCursorView.getWidth();
                            float destination = lt_c[0] + moveX;
                            // Strictly inside the limits the cursor follows the finger; at or past
                            // either end the cursor stays where it is and jumpContentX pins the
                            // content to that side.
                            if (destination > lt_p[0] && destination < right)
                            {
                                horizontalCursorView.setTranslationX(horizontalCursorView.getX() + moveX);
                                syncContentX();
                            }
                            else if (destination <= lt_p[0])
                                jumpContentX(true);
                            else if (destination >= right)
                                jumpContentX(false);
                        }
                        else if (viewId == R.id.view_m_layout_fd_move_p_vertical_cursor)
                        {
                            verticalTrackLayout.getLocationInWindow(lt_p);
                            verticalCursorView.getLocationInWindow(lt_c);
                            int bottom = lt_p[1] + verticalTrackLayout.getHeight() - verticalCursorView.getHeight();

                            float destination = lt_c[1] + moveY;
                            // A vertical move outside the limits changes neither the cursor nor
                            // the content.
                            if (destination > lt_p[1] && destination < bottom)
                            {
                                verticalCursorView.setTranslationY(verticalCursorView.getY() + moveY);
                                syncContentY();
                            }

                        }

                    }
                    lastRawX = event.getRawX();
                    lastRawY = event.getRawY();
                    break;
            }
            // Consuming every event keeps the MOVE and UP events of the gesture coming to this
            // cursor.
            return true;
        }
    }

    public CursorTouchListener touchListener;


    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // getHeight is 0 before the first layout; the earlier value is then kept instead of
        // dropping to 0. Each pass starts from the laid-out size, so the 20dp is added once.
        verticalParentHeight = verticalParent.getHeight() > 0 ? verticalParent.getHeight() : verticalParentHeight;
        horizontalParentWidth = horizontalParent.getWidth() > 0 ? horizontalParent.getWidth() : horizontalParentWidth;

        if (contentLayout.getChildCount() > 0)
        {
            this.contentHeight = contentLayout.getMeasuredHeight();
            this.contentWidth = contentLayout.getMeasuredWidth();
        }
        // Recomputed on every pass from the line size, so the overflow cuts in the resize calls
        // never accumulate.
        this.verticalTrackHeight = verticalParentHeight - DisplayUtil.dip2px(context, 20) * 2;
        this.horizontalTrackWidth = horizontalParentWidth - DisplayUtil.dip2px(context, 20) * 2;
        if (verticalParentHeight != 0 && contentHeight != 0)
            resizeVerticalCursor();
        if (horizontalParentWidth != 0 && contentWidth != 0)
            resizeHorizontalCursor();

    }

    public FreedomMoveLayout(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public FreedomMoveLayout(Context context, AttributeSet attrs, int defStyle)
    {
        // Every constructor ends here: it inflates layout_freedom_move into this view, finds each
        // part by id and wires one shared listener to both cursors and one to all four arrows, so
        // those ids must exist in that layout.
        super(context, attrs, defStyle);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.layout_freedom_move, this);

        horizontalParent = findViewById(R.id.ll_m_layout_fd_move_p_horizontal_parent);
        verticalParent = findViewById(R.id.ll_m_layout_fd_move_p_vertical_parent);
        horizontalTrackLayout = findViewById(R.id.fl_m_layout_fd_move_p_horizontal_cursor);
        verticalTrackLayout = findViewById(R.id.fl_m_layout_fd_move_p_vertical_cursor);
        horizontalCursorView = findViewById(R.id.view_m_layout_fd_move_p_horizontal_cursor);
        verticalCursorView = findViewById(R.id.view_m_layout_fd_move_p_vertical_cursor);
        contentLayout = findViewById(R.id.rl_m_layout_fd_move_p_content);
        leftArrow = findViewById(R.id.iv_m_layout_fd_move_p_left);
        rightArrow = findViewById(R.id.iv_m_layout_fd_move_p_right);
        upArrow = findViewById(R.id.iv_m_layout_fd_move_p_up);
        downArrow = findViewById(R.id.iv_m_layout_fd_move_p_down);
        marginView = findViewById(R.id.view_m_layout_fd_move_p_marign);

        touchListener = new CursorTouchListener();
        horizontalCursorView.setOnTouchListener(touchListener);
        verticalCursorView.setOnTouchListener(touchListener);
        ArrowClickListener arrowClickListener = new ArrowClickListener();
        leftArrow.setOnClickListener(arrowClickListener);
        rightArrow.setOnClickListener(arrowClickListener);
        upArrow.setOnClickListener(arrowClickListener);
        downArrow.setOnClickListener(arrowClickListener);
    }

}
