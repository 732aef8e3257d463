package com.obbevo.baselib.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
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

    static int inkOf(PrintItem item) {
        FreedonDrawImageView view = new FreedonDrawImageView(RuntimeEnvironment.getApplication(), false);
        view.setInfo(item);
        view.applyScale(1, 1);
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        view.measure(View.MeasureSpec.makeMeasureSpec(lp.width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(lp.height, View.MeasureSpec.EXACTLY));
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
        FreedonDrawImageView.scale = 2.56;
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
        assertTrue(inkOf(code(5, "12345", 79, 65)) > 0);
        assertTrue(inkOf(code(6, "inkjet", 60, 60)) > 0);
        // the whole 20 x 20 dot picture is black, 51 x 51 px at 2.56 px per dot
        assertEquals(51 * 51, inkOf(picture));
    }

    @Test
    public void freedomMoveLayoutArrowsMoveItsContent() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FreedomMoveLayout layout = new FreedomMoveLayout(activity, null);
        View content = new View(activity);
        content.setLayoutParams(new ViewGroup.LayoutParams(3000, 3000));
        layout.addView(content);
        activity.setContentView(layout, new ViewGroup.LayoutParams(300, 600));
        ShadowLooper.idleMainLooper();
        // the second pass reads the laid-out bars and shortens the cursors, the third lays them out
        for (int pass = 0; pass < 3; pass++) {
            layout.horizontalCursorView.requestLayout();
            layout.verticalCursorView.requestLayout();
            layout.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
            layout.layout(0, 0, 300, 600);
        }

        for (int i = 0; i < 100; i++) {
            layout.rightArrow.performClick();
        }
        // the content's right edge stops at the visible edge: 300 px less the 20 px vertical bar
        assertEquals(-(3000 - 280), layout.contentLayout.getTranslationX(), 1);
        layout.downArrow.performClick();
        assertTrue(layout.contentLayout.getTranslationY() < 0);
        layout.upArrow.performClick();
        assertEquals(0, layout.contentLayout.getTranslationY(), 0.01);
    }

    @Test
    public void promptShowsTheTipAndCloses() {
        PromptActivity activity = Robolectric.buildActivity(PromptActivity.class).setup().get();
        assertEquals(activity.getString(R.string.tishi), ((TextView) activity.findViewById(R.id.tv_tishi)).getText().toString());
        activity.findViewById(R.id.login_cancle_iv).performClick();
        assertTrue(activity.isFinishing());
    }
}
