/*
 * Shows the connection help page; tapping its OK button records first_start as true in preferences
 * and closes the page.
 */
package com.selrador.inkjet.activity;

import android.view.View;

import com.gyf.immersionbar.ImmersionBar;

import app.util.PrefsUtil;

import com.selrador.inkjet.BaseActivity;
import com.shanghaiyihao.inkjet.R;

public class HelpConnectionInstructionsActivity extends BaseActivity {
    @Override
    public int getLayoutId() {
        return R.layout.activity_help_connection_instructions;
    }

    @Override
    public void initStatusBar() {
        ImmersionBar bar = ImmersionBar.with(this);
        bar.reset();
        bar.navigationBarColor(R.color.white);
        bar.statusBarDarkFont(!defaultUi);
        bar.fitsSystemWindows(false);
        bar.addTag("StartActivity ");
        bar.init();
    }

    @Override
    public View getHeaderView() {
        return null;
    }

    @Override
    public void initViews() {
        findViewById(R.id.tv_help_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // first_start is stored only when OK is tapped; leaving the page any other way
                // does not set it.
                PrefsUtil.putBoolean(HelpConnectionInstructionsActivity.this, "first_start", true);
                finish();
            }
        });
    }

    @Override
    public void initListeners() {

    }
}
