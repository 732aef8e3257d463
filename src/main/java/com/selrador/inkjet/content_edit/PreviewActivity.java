/*
 * Shows a scaled, read-only preview of the print items held in EditActivity.items on a wide canvas
 * with a ruler underneath. initViews sets the labels for the saved language, sets the shared
 * drawing scale and multiplies scaleRatio by the screen height. It then calls layoutCanvas, which
 * creates the ruler and the canvas and adds both to the container. Next it adds one
 * FreedonDrawImageView per item, resizes the ruler and places each child by scaling its phone
 * coordinates. The static zoom and several static scales on other classes are shared with the rest
 * of the process.
 */
package com.selrador.inkjet.content_edit;

import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.util.PrefsUtil;
import com.gyf.immersionbar.BarHide;
import com.gyf.immersionbar.ImmersionBar;

import com.obbevo.baselib.bean.CodePicInfo;
import com.obbevo.baselib.bean.DateTimeInfo;
import com.obbevo.baselib.bean.PicInfo;
import com.obbevo.baselib.bean.PrintItem;
import com.obbevo.baselib.bean.SerialNumberInfo;
import com.obbevo.baselib.bean.WordInfo;
import com.obbevo.baselib.view.ChildrenFreedomMoveLayout1;
import com.obbevo.baselib.view.FreedonDrawImageView;
import com.selrador.inkjet.BaseActivity;
import com.selrador.inkjet.view.CustomScrollView;
import com.selrador.inkjet.view.PreviewRulerView;
import com.shanghaiyihao.inkjet.R;

public class PreviewActivity extends BaseActivity {

    /**
     * Parent view; layoutCanvas adds the ruler and the canvas to it, so it must be found before
     * layoutCanvas runs.
     */
    public RelativeLayout container;
    public TextView titleText, hintText, closeText;
    /**
     * Starts at 0.46 and is multiplied once in initViews by screen height / 1000, so a
     * 2000-pixel-tall screen gives 0.92.
     */
    public double scaleRatio = 0.46;

    public CustomScrollView scrollView;
    public PreviewRulerView rulerView;
    public ChildrenFreedomMoveLayout1 canvasLayout;
    public int screenWidth;

    /**
     * Static, so the value is shared by every instance and survives between openings of this
     * screen; it multiplies the canvas size of 24000 by 500.
     */
    public static float zoom = 1;

    private void onCloseClick(View v) {
        this.finish();
    }

    @Override
    public int getLayoutId() {
        // The defaultUi flag inherited from BaseActivity picks between two layouts; both must
        // contain the ids looked up in initViews and initListeners.
        if (defaultUi) {
            return R.layout.activity_preview_1;
        } else {
            return R.layout.activity_preview;
        }
    }

    @Override
    public void initStatusBar() {
        // reset() clears earlier bar settings before the new ones are applied; init() must come
        // last, because the settings only take effect there.
        ImmersionBar immersionBar = ImmersionBar.with(this);
        immersionBar.reset();
        immersionBar.navigationBarColor(R.color.white);
        immersionBar.statusBarDarkFont(false);
        immersionBar.fitsSystemWindows(false);
        immersionBar.addTag("StartActivity ");
        immersionBar.hideBar(BarHide.FLAG_HIDE_BAR);  //隐藏StatusBar和NavigationBar
        immersionBar.init();
    }

    @Override
    public void initListeners() {
        // The listener sits on the close container, so a tap anywhere in it finishes the activity.
        findViewById(R.id.ll_close_preview).setOnClickListener((v) -> onCloseClick(v));
    }

    @Override
    public void initViews() {
        titleText = findViewById(R.id.tv_preview_1);
        hintText = findViewById(R.id.tv_preview_2);
        closeText = findViewById(R.id.tv_preview_3);
        scrollView = findViewById(R.id.sv);
        container = findViewById(R.id.myrelativeLayout);

        // The "yuyan" preference selects the label language: 0 and 1 give simplified Chinese, 2
        // traditional Chinese, 3 English; any other value leaves the texts from the layout
        // unchanged.
        switch (PrefsUtil.getInt(this, "yuyan")) {
            case 0:
            case 1: {
                titleText.setText("1:1 大小预览");
                hintText.setText("受手机分辨率影响，预览大小与实际大小存在略微差异。");
                closeText.setText("关闭预览");
            }
            break;
            case 2: {
                titleText.setText("1:1 大小預覽");
                hintText.setText("受手機分辨率影響，預覽大小與實際大小存在略微差異。");
                closeText.setText("關閉預覽");
            }
            break;
            case 3: {
                titleText.setText("1:1 preview");
                hintText.setText("Affected by the phone resolution, the preview size is slightly different from the actual size. ");
                closeText.setText("Close");
            }
        }

        // Must run before any FreedonDrawImageView is built, because the scale it sets is static
        // and read by every such view.
        setDrawScale();

        final WindowManager windowManager = (WindowManager) this.getBaseContext().getSystemService(WINDOW_SERVICE);
        final DisplayMetrics displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        screenWidth = displayMetrics.widthPixels;// 屏幕宽高分辨率
        // Must happen before layoutCanvas, which sizes the scroll view, ruler and canvas from
        // scaleRatio; with heightPixels 2000 and zoom 1 the scroll view gets (500 - 80) * 0.92 =
        // 386 pixels.
        scaleRatio *= (displayMetrics.heightPixels / 1000f);

        String s = "zoom: " + zoom;// 获取倍率
        layoutCanvas();

        // With no items no child views are added and the canvas stays empty.
        if (EditActivity.items != null) {
            if (EditActivity.items.size() > 0) {
                for (int i = 0; i < EditActivity.items.size(); i++) {
                    FreedonDrawImageView child = new FreedonDrawImageView(this, true);
                    child.setInfo(EditActivity.items.get(i));
                    child.applyScale(zoom, scaleRatio);
                    child.setTag(EditActivity.items.get(i).getId());
                    canvasLayout.addChildView(child, EditActivity.items.get(i).getPhoneLocX(), EditActivity.items.get(i).getPhoneLocY());
                }
            }
        }

        ViewGroup.LayoutParams params2 = rulerView.getLayoutParams();
        // Height is 385 * zoom * scaleRatio, so with zoom 1 and ratio 0.92 the ruler is (int)
        // 354.2 = 354 pixels high, while its width 24000 * zoom is not scaled by scaleRatio.
        params2.height = (int) (385 * (double) (zoom * scaleRatio));
        params2.width = (int) (24000.0 * zoom);
        rulerView.setLayoutParams(params2);

        RelativeLayout.LayoutParams params3 = (RelativeLayout.LayoutParams) canvasLayout.getLayoutParams();
        canvasLayout.setLayoutParams(params3);

        int itemPos = 0;
        for (int j = 0; j < EditActivity.items.size(); j++) {
            // The canvas is created fresh in layoutCanvas and children are added in list order, so
            // child j is the view for item j.
            FreedonDrawImageView v = (FreedonDrawImageView) canvasLayout.getChildAt(j);
            PrintItem item = EditActivity.items.get(itemPos);
            // type 7 keeps its position
            if (item.getType() != 7) {
                // Only scaleRatio is applied to the position, not zoom: phoneLocX 100 with ratio
                // 0.92 puts the view at x = 92.
                v.setX((float) (item.getPhoneLocX() * scaleRatio));
                v.setY((float) (item.getPhoneLocY() * scaleRatio));
                v.applyScale(zoom, scaleRatio);
            }
            itemPos++;
        }
    }

    /**
     * The value 2.56 goes into a static field, so it also applies to FreedonDrawImageView
     * instances outside this screen.
     */
    public final void setDrawScale() {
        FreedonDrawImageView.scale = 256d / 100;
    }

    // 重新布局画布（预览用）
    public void layoutCanvas() {
        // 最大的宽和高
        int maxWidth = 0, maxHeight = 0;
        // Each type code must match its subclass or the cast throws: 5 and 6 are CodePicInfo, 1
        // PicInfo, 2 and 3 DateTimeInfo, 4 SerialNumberInfo, 0 WordInfo. Other codes are skipped.
        // Counters also get refreshBounds() called here.
        for (PrintItem item : EditActivity.items) {
            // Each item's real location is recorded as its original location before its bounds are
            // read.
            item.setOriginalX(item.getRealLocX());
            item.setOriginalY(item.getRealLocY());
            switch (item.getType()) {
                case 5:
                    CodePicInfo barCode = (CodePicInfo) item;
                    maxWidth = Math.max(maxWidth, (int) barCode.getRight());
                    maxHeight = Math.max(maxHeight, (int) barCode.getRealHeight() + (int) barCode.getRealLocY());
                    break;
                case 1:
                    PicInfo picture = (PicInfo) item;
                    maxWidth = Math.max(maxWidth, (int) picture.getRight());
                    maxHeight = Math.max(maxHeight, picture.getOneHeight() + (int) picture.getRealLocY());
                    break;
                case 2:
                case 3:
                    DateTimeInfo dateItem = (DateTimeInfo) item;
                    maxWidth = Math.max(maxWidth, (int) dateItem.getRight());
                    maxHeight = Math.max(maxHeight, (int) dateItem.getRealHeight() + (int) dateItem.getRealLocY());
                    if (dateItem.getDirection() == 1 || dateItem.getDirection() == 3) {
                        maxWidth -= dateItem.getInterval();
                    }
                    break;
                case 4:
                    SerialNumberInfo counter = (SerialNumberInfo) item;
                    // The counter's bounds are refreshed before getRight and getRealHeight are
                    // read.
                    counter.refreshBounds();
                    maxWidth = Math.max(maxWidth, (int) counter.getRight());
                    maxHeight = Math.max(maxHeight, (int) counter.getRealHeight() + (int) counter.getRealLocY());
                    if (counter.getDirection() == 1 || counter.getDirection() == 3) {
                        maxWidth -= counter.getInterval();
                    }
                    break;
                case 0:
                    WordInfo word = (WordInfo) item;
                    if (word.isDian()) {
                        maxWidth = Math.max(maxWidth, ((word.getRx() - 2 * word.getRxx()) * (word.getOneWordWidth() - 1) + 2 * word.getRxx() * word.getOneWordWidth()) * (word.getChars().length) + (int) word.getRealLocX() - word.getInterval());
                        maxHeight = Math.max(maxHeight, word.getOneWordHeight() + (int) word.getRealLocY());
                    }
                    if (word.getOneWordWidth() > 0 && word.getOneWordHeight() > 0) {
                        maxWidth = Math.max(maxWidth, (int) word.getRight() - word.getInterval());
                        maxHeight = Math.max(maxHeight, (int) word.getRealHeight() + (int) word.getRealLocY());
                    }
                    break;
                case 6:
                    CodePicInfo qrCode = (CodePicInfo) item;
                    maxWidth = Math.max(maxWidth, (int) qrCode.getRight());
                    maxHeight = Math.max(maxHeight, (int) qrCode.getRealHeight() + (int) qrCode.getRealLocY());
                    break;
            }
        }

        int canvasWidth = (int) (24000 * zoom);
        int canvasHeight = (int) (500 * zoom);

        // Creates a new ruler and a new canvas on each call; calling this again adds a further
        // pair to the container.
        rulerView = new PreviewRulerView(getBaseContext());
        // Both values are static, so they also change ruler steps and unit scale for the rest of
        // the process.
        PreviewRulerView.scaleStep = 13;
        PrintItem.unitScale = 29.538f;

        FrameLayout.LayoutParams params0 = (FrameLayout.LayoutParams) scrollView.getLayoutParams();
        // The scroll view is 80 units shorter than the canvas before scaling, e.g. (500 - 80) *
        // 0.92 = 386 against a canvas of (int) (500 * 0.92) = 460.
        params0.height = (int) ((canvasHeight - 80) * (double) (scaleRatio));
        scrollView.setLayoutParams(params0);

        ViewGroup.LayoutParams params1 = new ViewGroup.LayoutParams(canvasWidth, (int) ((canvasHeight - 80) * (double) (scaleRatio)));
        rulerView.setLayoutParams(params1);
        container.addView(rulerView);

        canvasLayout = new ChildrenFreedomMoveLayout1(this);
        RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(canvasWidth, (int) (canvasHeight * scaleRatio));
        canvasLayout.setLayoutParams(params2);
        container.addView(canvasLayout);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public View getHeaderView() {
        return null;
    }

}
