package com.selrador.inkjet.activity;

import android.view.View;

import app.listener.e_2;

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
        e_2 bar = e_2.K(this);
        bar.I();
        bar.r(R.color.white);
        bar.C(!isCompact);
        bar.g(false);
        bar.e("StartActivity ");
        bar.j();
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
                // Storing first_start as true records that the instructions were confirmed; the
                // screen then closes.
                PrefsUtil.putBoolean(HelpConnectionInstructionsActivity.this, "first_start", true);
                finish();
            }
        });
    }

    @Override
    public void initListeners() {

    }
}
