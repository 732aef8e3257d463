/*
 * Lets the user pick the app language from four rows: follow the system, simplified Chinese,
 * traditional Chinese or English. initViews looks up four check-mark images, makes this activity
 * the click listener for the four rows, and shows the mark that matches the integer stored under
 * "yuyan". A row tap moves the mark, applies the locale through LanguageUtil and stores that row's
 * code, 0 to 3. It then calls ActivityCollector.finishAll and starts StartActivity. The check-mark
 * fields are shared by initViews, the select methods and onClick, so the select methods need
 * initViews to have filled them first.
 */
package com.selrador.inkjet.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.ActivityCollector;
import app.ui.dialog.ActionSheetDialog;
import app.util.LanguageUtil;
import app.util.PrefsUtil;
import com.gyf.immersionbar.ImmersionBar;

import com.selrador.inkjet.BaseActivity;
import com.selrador.inkjet.StartActivity;
import com.shanghaiyihao.inkjet.R;

public class SetLanguageActivity extends BaseActivity implements View.OnClickListener {

    public ImageView iv_followsytem;
    public ImageView iv_simplified_chinese;
    public ImageView iv_traditional_chinese;
    public ImageView iv_english;

    @Override
    public View getHeaderView() {
        return null;
    }

    @Override
    public int getLayoutId() {
        // defaultUi picks between the two layouts. Both layouts must define every id this class
        // looks up, because findViewById returns null for a missing id and the later calls on that
        // view would fail.
        if (defaultUi) {
            return R.layout.activity_set_language_1;
        } else {
            return R.layout.activity_set_language;
        }
    }

    /**
     * The same call sequence appears in SettingsActivity. Only the argument to statusBarDarkFont
     * changes with the UI style, and it is the inverse of defaultUi.
     */
    @Override
    public void initStatusBar() {
        ImmersionBar statusBar = ImmersionBar.with(this);
        statusBar.reset();
        statusBar.titleBar(R.id.top_view);
        statusBar.navigationBarColor(R.color.white);
        statusBar.statusBarDarkFont(!defaultUi);
        statusBar.fitsSystemWindows(false);
        statusBar.addTag("StartActivity ");
        statusBar.init();
    }

    @Override
    public void initListeners() {
        // Shows the connection sheet; picking a row changes nothing on this screen
        findViewById(R.id.ll_connected_status).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new ActionSheetDialog(SetLanguageActivity.this, R.style.ActionSheetDialogStyle1)
                        .setOnItemClickListener(new ActionSheetDialog.ConnectionStatusListener() {
                            @Override
                            public void onItemClick(int position) {

                            }
                        });
            }
        });

       // The back arrow only closes this screen; the saved language and locale stay as they were.
       findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    @Override
    public void initViews() {
        // The image id is spelled followsystem, while this field and the row id below use
        // followsytem. Each spelling must match its layout entry.
        iv_followsytem = (ImageView) findViewById(R.id.iv_followsystem);
        iv_english = (ImageView) findViewById(R.id.iv_english);
        iv_simplified_chinese = (ImageView) findViewById(R.id.iv_simplified_chinese);
        iv_traditional_chinese = (ImageView) findViewById(R.id.iv_traditional_chinese);


        // Only these four rows are routed to onClick below, which is what lets it finish and
        // restart after any branch.
        findViewById(R.id.rl_followsytem).setOnClickListener(this);
        findViewById(R.id.rl_simplified_chinese).setOnClickListener(this);
        findViewById(R.id.rl_traditional_chinese).setOnClickListener(this);
        findViewById(R.id.rl_english).setOnClickListener(this);

        ((TextView) findViewById(R.id.tv_title)).setText(R.string.system_setup_language);

        // The check mark shows the saved choice
        switch (PrefsUtil.getInt(this, "yuyan")) {
            // Any stored value outside 0 to 3 matches no case, so every mark keeps the visibility
            // the layout gives it.
            case 0:
                selectFollowSystem();
                break;
            case 1:
                selectSimplifiedChinese();
                break;
            case 2:
                selectTraditionalChinese();
                break;
            case 3:
                selectEnglish();
                break;
        }
    }

    /**
     * Each select method makes exactly one of the four marks VISIBLE and the other three GONE.
     * Adding a language means adding a field and a line to every one of these methods.
     */
    public final void selectEnglish() {
        iv_followsytem.setVisibility(View.GONE);
        iv_english.setVisibility(View.VISIBLE);
        iv_simplified_chinese.setVisibility(View.GONE);
        iv_traditional_chinese.setVisibility(View.GONE);
    }

    public final void selectFollowSystem() {
        iv_followsytem.setVisibility(View.VISIBLE);
        iv_english.setVisibility(View.GONE);
        iv_simplified_chinese.setVisibility(View.GONE);
        iv_traditional_chinese.setVisibility(View.GONE);
    }

    public final void selectSimplifiedChinese() {
        iv_followsytem.setVisibility(View.GONE);
        iv_english.setVisibility(View.GONE);
        iv_simplified_chinese.setVisibility(View.VISIBLE);
        iv_traditional_chinese.setVisibility(View.GONE);
    }

    public final void selectTraditionalChinese() {
        iv_followsytem.setVisibility(View.GONE);
        iv_english.setVisibility(View.GONE);
        iv_simplified_chinese.setVisibility(View.GONE);
        iv_traditional_chinese.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_followsytem:
                selectFollowSystem();
                // Following the system passes an empty language and country to setLocale and then
                // calls useSystemLanguage. The other rows pass a language and region pair instead.
                LanguageUtil.setLocale(this, "", "");
                LanguageUtil.useSystemLanguage(this);
                // The stored codes 0 to 3 must match the cases in initViews. For example, tapping
                // English stores 3, and on the next initViews case 3 shows iv_english.
                PrefsUtil.putInt(this, "yuyan", 0);
                break;

            case R.id.rl_simplified_chinese:
                selectSimplifiedChinese();
                LanguageUtil.setLocale(this, "zh", "CN");
                PrefsUtil.putInt(this, "yuyan", 1);
                break;

            case R.id.rl_traditional_chinese:
                selectTraditionalChinese();
                LanguageUtil.setLocale(this, "zh", "TW");
                PrefsUtil.putInt(this, "yuyan", 2);
                break;

            case R.id.rl_english:

                selectEnglish();
                LanguageUtil.setLocale(this, "en", "US");
                PrefsUtil.putInt(this, "yuyan", 3);
                break;
        }
        // This runs after every branch, because only the four language rows use this listener.
        ActivityCollector.finishAll();
        // The intent is created from this activity after finishAll has been called. StartActivity
        // is therefore the screen that comes up with the new locale.
        startActivity(new Intent(this,StartActivity.class));
    }
}
