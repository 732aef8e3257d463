/*
 * Shows the about screen: the page title, the app version name prefixed with "V", a back icon that
 * closes the screen, and two rows that open the service agreement or the privacy policy in
 * WebViewActivity. The inherited defaultUi flag picks both the layout and whether the status bar
 * uses dark text.
 */
package com.selrador.inkjet.activity;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import common.android.base.util.VersionUtils;

import com.gyf.immersionbar.ImmersionBar;

import app.config.AppConfig;
import app.ui.dialog.ActionSheetDialog;

import com.selrador.inkjet.BaseActivity;
import com.shanghaiyihao.inkjet.R;

public class AboutActivity extends BaseActivity {

    @Override
    public int getLayoutId() {
        // defaultUi picks the alternate layout. Both layouts need every id looked up in this
        // class, because the findViewById results are used without null checks.
        if (defaultUi){
            return R.layout.activity_about_1;
        }
        return R.layout.activity_about;
    }

    @Override
    public void initStatusBar() {
        // The bar is reset before it is configured, so no earlier ImmersionBar settings on this
        // activity carry over. top_view is registered as the title bar so it stays clear of the
        // status bar, because fitsSystemWindows is off.
        ImmersionBar bar = ImmersionBar.with(this);
        bar.reset();
        bar.titleBar(R.id.top_view);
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
        final TextView tvTitle = (TextView) findViewById(R.id.tv_title);
        final TextView tvVersionName = (TextView) findViewById(R.id.tv_version_name);

        tvTitle.setText(R.string.about_us);
        // VersionUtils supplies the version name; a name of 1.2.0 shows as V1.2.0.
        tvVersionName.setText("V" + VersionUtils.getVersionName(this));
    }

    @Override
    public void initListeners() {
        findViewById(R.id.ll_connected_status).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new ActionSheetDialog(AboutActivity.this, R.style.ActionSheetDialogStyle1).setOnItemClickListener(new ActionSheetDialog.ConnectionStatusListener() {
                    @Override
                    public void onItemClick(int position) {


                    }
                });
            }
        });
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only this activity closes, and control returns to the screen that started it.
                finish();
            }
        });
        findViewById(R.id.fl_service_agreement).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AboutActivity.this, WebViewActivity.class);
                // The page address travels in the "url" extra. The two agreement rows differ only
                // in which AppConfig address they pass.
                intent.putExtra("url", AppConfig.licenseUrl);
                startActivity(intent);
            }
        });
        findViewById(R.id.fl_privacy_policy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AboutActivity.this, WebViewActivity.class);
                intent.putExtra("url", AppConfig.privacyUrl);
                startActivity(intent);
            }
        });
    }



}
