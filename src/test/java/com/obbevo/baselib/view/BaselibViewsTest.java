/*
 * Draws the baselib views off screen and checks their pixels, sizes and listener calls. inkOf
 * gives a FreedonDrawImageView one print item, forces the size the view chose for it, draws it
 * into a bitmap and counts dark opaque pixels. Each drawing test then only asks whether ink
 * appeared or how much. word and code fill the fields a text or code item needs.
 * FreedonDrawImageView.scale is static and shared, so the tests that draw set it first.
 */
package com.obbevo.baselib.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obbevo.baselib.R;
import com.obbevo.baselib.bean.CodePicInfo;
import com.obbevo.baselib.bean.DateTimeInfo;
import com.obbevo.baselib.bean.PicInfo;
import com.obbevo.baselib.bean.PrintItem;
import com.obbevo.baselib.bean.SerialNumberInfo;
import com.obbevo.baselib.bean.WordInfo;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class BaselibViewsTest {

    /**
     * Counts pixels with alpha above 128 and red below 100. That takes in black and dark ink, but
     * not the transparent background or light greys.
     */
    static int inkOf(PrintItem item) {
        FreedonDrawImageView view = new FreedonDrawImageView(RuntimeEnvironment.getApplication(), false);
        view.setInfo(item);
        // After setInfo and applyScale the view carries layout params sized for its item. The view
        // has no parent to apply them, so the measure and layout below force exactly that size.
        view.applyScale(1, 1);
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        view.measure(View.MeasureSpec.makeMeasureSpec(lp.width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(lp.height, View.MeasureSpec.EXACTLY));
        // Without layout the view has no bounds, and draw would paint into a zero-sized area.
        view.layout(0, 0, lp.width, lp.height);
        Bitmap bitmap = Bitmap.createBitmap(lp.width, lp.height, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        int ink = 0;
        for (int y = 0; y < lp.height; y++) {
            for (int x = 0; x < lp.width; x++) {
                int pixel = bitmap.getPixel(x, y);
                ink += Color.alpha(pixel) > 128 && Color.red(pixel) < 100 ? 1 : 0;
            }
        }
        return ink;
    }

    /**
     * A fixed 24 by 24 per character keeps text items a known size. The generic type hands
     * DateTimeInfo and SerialNumberInfo back as their own classes.
     */
    static <T extends WordInfo> T word(T item, String word) {
        item.setWord(word);
        item.setOneWordHeight(24);
        item.setOneWordWidth(24);
        return item;
    }

    static CodePicInfo code(int type, String content, int width, int height) {
        CodePicInfo item = new CodePicInfo();
        item.setType(type);
        item.setContent(content);
        item.setRealWidth(width);
        item.setRealHeight(height);
        item.setShowText(true);
        return item;
    }

    @Test
    public void drawsInkForEveryKindOfItem() throws Exception {
        // With 2.56 px per dot, a 20-dot side is 20 × 2.56 = 51.2 px, which the assertion below
        // expects as 51.
        FreedonDrawImageView.scale = 2.56;
        // An 8 by 8 PNG filled with black and written to the cache dir. However far it is scaled
        // up, every pixel stays black, so the ink count must be the picture's full area.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "black.png");
        Bitmap black = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        black.eraseColor(Color.BLACK);
        black.compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(file));
        PicInfo picture = new PicInfo();
        picture.setType(1);
        picture.setPath(file.getPath());
        picture.setOneWidth(20);
        picture.setOneHeight(20);

        assertTrue(inkOf(word(new WordInfo(), "Ab")) > 0);
        assertTrue(inkOf(word(new DateTimeInfo(2), "2024-05-06")) > 0);
        assertTrue(inkOf(word(new SerialNumberInfo(), "007")) > 0);
        // Two code types, each with its own real size. Only that some ink is drawn is checked.
        assertTrue(inkOf(code(5, "12345", 79, 65)) > 0);
        assertTrue(inkOf(code(6, "inkjet", 60, 60)) > 0);
        // the whole 20 x 20 dot picture is black, 51 x 51 px at 2.56 px per dot
        assertEquals(51 * 51, inkOf(picture));
    }

    @Test
    public void textTurnedOrWithShortFontFolderNamesDrawsWhole() throws Exception {
        FreedonDrawImageView.scale = 2.56;
        WordInfo spaced = word(new WordInfo(), "Ab");
        // An interval of 10 spreads the two characters apart, which widens the item before it is
        // turned.
        spaced.setInterval(10);
        int ink = inkOf(spaced);
        spaced.setDirection(2);
        // turned half round, the row keeps all its ink
        assertEquals(ink, inkOf(spaced), ink / 20);
        // An Inkjet folder on external storage gets a file with a two-letter name. With font 7 and
        // the name DejaVu set, the text must still draw ink rather than fail on that file.
        File folder = new File(Environment.getExternalStorageDirectory(), "Inkjet");
        folder.mkdirs();
        new File(folder, "ab").createNewFile();
        WordInfo font = word(new WordInfo(), "Ab");
        font.setFont(7);
        font.setFontName("DejaVu");
        assertTrue(inkOf(font) > 0);
    }

    @Test
    public void rulerDrawsItsTicksWhenInflatedAndStopsWhenFlat() throws Exception {
        // Built with null attributes and drawn straight through onDraw after measure, with no
        // layout pass.
        RulerView ruler = new RulerView(RuntimeEnvironment.getApplication(), null);
        ruler.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY));
        Bitmap bitmap = Bitmap.createBitmap(300, 500, Bitmap.Config.ARGB_8888);
        ruler.onDraw(new Canvas(bitmap));
        int lines = 0;
        for (int y = 0; y < 500; y++) {
            // Column 200 crosses every tick line. Each row whose pixel there has red below 240
            // counts as one line.
            lines += Color.red(bitmap.getPixel(200, y)) < 240 ? 1 : 0;
        }
        // ticks 0 to 14 below the 80 px margin, each a grey line across
        assertTrue(lines >= 15);
        // At zero height onDraw must still return. It runs on a daemon thread, so a loop that
        // never ends fails the test after 10 s instead of hanging the run.
        ruler.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.EXACTLY));
        Thread draw = new Thread(() -> ruler.onDraw(new Canvas(bitmap)));
        draw.setDaemon(true);
        draw.start();
        draw.join(10000);
        assertFalse(draw.isAlive());
    }

    @Test
    public void childrenLayoutFromXmlSelectsWithItsOwnIconAndEndsCancelledDrags() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Built through the two-argument constructor that XML inflation uses, with null
        // attributes.
        ChildrenFreedomMoveLayout layout = new ChildrenFreedomMoveLayout(activity, null);
        boolean[] dragging = {false};
        layout.setOnChildMoveListener(new ChildrenFreedomMoveLayout.OnChildMoveListener() {
            public void onChildMove(int childId, float x, float y, float touchX, float touchY, boolean isToRight) {}
            public void onChildClick(int childId) {}
            public void onChildLongPress(int childId) {}
            public void onDragStateChanged(boolean isDragging) {
                dragging[0] = isDragging;
            }
        });
        View child = new View(activity);
        child.setTag(7);
        // The tag 7 becomes the child id that the layout reports, as activeChildId shows below.
        layout.addChildView(child, 0, 0);
        // ACTION_DOWN on the child starts a drag. ACTION_CANCEL must end it, or the drag state
        // would stay on after an interrupted gesture.
        child.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        assertTrue(dragging[0]);
        child.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 5, 5, 0));
        assertFalse(dragging[0]);
        // A second layout is made from code. The click below must still select in the first one,
        // so each layout keeps its own icon and active child.
        new ChildrenFreedomMoveLayout(activity);
        child.performClick();
        assertEquals(7, layout.activeChildId);
        // the icon is this layout's, placed at the child's top-right corner
        assertTrue(layout.indexOfChild(layout.deleteIcon) >= 0);
        // The icon sits deleteIconOffset in from the child's right edge, measured in the layout's
        // coordinates.
        assertEquals(child.getWidth() - layout.deleteIconOffset, layout.deleteIcon.getX(), 0.01);
    }

    @Test
    public void freedomMoveLayoutMadeInCodeKeepsItsSizeOverPasses() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Made through the one-argument code constructor, the other path from the XML one used in
        // the arrows test below.
        FreedomMoveLayout layout = new FreedomMoveLayout(activity);
        View content = new View(activity);
        // A 100 by 100 content fits inside 300 by 600, so neither scroll bar is needed.
        content.setLayoutParams(new ViewGroup.LayoutParams(100, 100));
        layout.addView(content);
        activity.setContentView(layout, new ViewGroup.LayoutParams(300, 600));
        int height = 0, width = 0;
        // the content fits: each bar is hidden once, and the other's length grows by 20dp once
        for (int pass = 0; pass < 4; pass++) {
            // requestLayout before every pass makes each measure run in full. The values read on
            // pass 1 must survive passes 2 and 3, so the bar adjustment is applied once and not
            // added again on each pass.
            layout.requestLayout();
            layout.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
            layout.layout(0, 0, 300, 600);
            if (pass == 1) {
                height = layout.verticalParentHeight;
                width = layout.horizontalParentWidth;
            }
        }
        assertEquals(height, layout.verticalParentHeight);
        assertEquals(width, layout.horizontalParentWidth);
    }

    @Test
    public void freedomMoveLayoutArrowsMoveItsContent() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FreedomMoveLayout layout = new FreedomMoveLayout(activity, null);
        View content = new View(activity);
        // The content is ten times the visible size both ways, so both directions can scroll.
        content.setLayoutParams(new ViewGroup.LayoutParams(3000, 3000));
        layout.addView(content);
        activity.setContentView(layout, new ViewGroup.LayoutParams(300, 600));
        // Runs the work posted while the activity set up, before the passes below measure
        // anything.
        ShadowLooper.idleMainLooper();
        // the second pass reads the laid-out bars and shortens the cursors, the third lays them out
        for (int pass = 0; pass < 3; pass++) {
            // The cursor views themselves are asked to lay out again, so their new lengths are
            // applied and not only the parent's.
            layout.horizontalCursorView.requestLayout();
            layout.verticalCursorView.requestLayout();
            layout.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
            layout.layout(0, 0, 300, 600);
        }

        // A hundred clicks is more than enough to reach the edge. Any extra clicks must not push
        // the content past it.
        for (int i = 0; i < 100; i++) {
            layout.rightArrow.performClick();
        }
        // the content's right edge stops at the visible edge: 300 px less the 20 px vertical bar
        assertEquals(-(3000 - 280), layout.contentLayout.getTranslationX(), 1);
        layout.downArrow.performClick();
        assertTrue(layout.contentLayout.getTranslationY() < 0);
        // One step down then one step up must come back to exactly 0, so up undoes down and stops
        // at the top edge.
        layout.upArrow.performClick();
        assertEquals(0, layout.contentLayout.getTranslationY(), 0.01);
    }

    @Test
    public void promptShowsTheTipAndCloses() {
        PromptActivity activity = Robolectric.buildActivity(PromptActivity.class).setup().get();
        assertEquals(activity.getString(R.string.tishi), ((TextView) activity.findViewById(R.id.tv_tishi)).getText().toString());
        // The close icon finishes the activity.
        activity.findViewById(R.id.login_cancle_iv).performClick();
        assertTrue(activity.isFinishing());
    }
}
