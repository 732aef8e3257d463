/*
 * Shows a web page whose address comes from the launching intent's "url" extra, inside a
 * NewWebView. initStatusBar styles the bar, then configures the view with JavaScript and DOM
 * storage and loads the page. The WebViewClient and WebChromeClient fields drive the progress bar,
 * copy the page title into the header and show JavaScript alerts as native dialogs. The back key
 * walks the page history before leaving the screen, and onDestroy releases the view.
 */
package com.selrador.inkjet.activity;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.ui.dialog.ActionSheetDialog;

import com.gyf.immersionbar.ImmersionBar;

import cn.longchenxi.sclibrary.view.NewWebView;

import com.selrador.inkjet.BaseActivity;
import com.shanghaiyihao.inkjet.R;

import app.util.DebugLog;

public class WebViewActivity extends BaseActivity {
    /**
     * This is set in initViews and nulled in onDestroy, so it must not be used after destruction.
     */
    public NewWebView webView;
    public String currentUrl;
    public ProgressBar progressBar;
    public TextView titleText;

    @Override
    public int getLayoutId() {
        return defaultUi ? R.layout.activity_web_view_1 : R.layout.activity_web_view;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void initStatusBar() {
        ImmersionBar bar = ImmersionBar.with(this);
        bar.titleBar(R.id.top_view);
        bar.navigationBarColor(R.color.white);
        bar.statusBarDarkFont(!defaultUi);
        bar.addTag("MyAndColor");
        bar.init();

        // webView is assigned in initViews, which must have run already, or this call throws a
        // NullPointerException.
        initWebView();
        // Without a "url" extra, nothing is loaded and the view stays blank.
        currentUrl = getIntent().getStringExtra("url");
        if (currentUrl != null) {
            webView.loadUrl(currentUrl);
        }
        // 滑动监听
        webView.setOnScrollChangeListener(new NewWebView.OnScrollChangeListener() {
            @Override
            public void onScrollChanged(int l, int t, int oldl, int oldt) {
                // Scroll and edge callbacks are only logged; they do not change the screen.
                DebugLog.e(oldl + "____" + oldt + "--" + l + "---" + t);
            }

            @Override
            public void onPageEnd(int l, int t, int oldl, int oldt) {
                DebugLog.d("已经到达地端");
            }

            @Override
            public void onPageTop(int l, int t, int oldl, int oldt) {
                DebugLog.d("已经到达顶端");
            }
        });
    }

    @Override
    public void initListeners() {
        /* ---------- open connection dialog ---------- */
        findViewById(R.id.ll_connected_status).setOnClickListener(v ->
                new ActionSheetDialog(this, R.style.ActionSheetDialogStyle1)
                        .setOnItemClickListener(new ActionSheetDialog.ConnectionStatusListener() {
                            @Override
                            public void onItemClick(int state) {

                            }
                        }));
    }

    @Override
    public View getHeaderView() {
        return null;
    }

    @Override
    public void initViews() {
        webView = findViewById(R.id.wv_story);
        titleText = findViewById(R.id.tv_title);
        findViewById(R.id.iv_back).setOnClickListener(v -> finish());
        progressBar = findViewById(R.id.progressbar);
    }

    @JavascriptInterface
    public void showAlert(String str) {

    }

    public final void initWebView() {
        // Both clients are field initializers, so they already exist when this runs during a
        // lifecycle callback.
        webView.setWebChromeClient(chromeClient);
        webView.setWebViewClient(webViewClient);
        WebSettings settings = webView.getSettings();
        // 设置和js的交互
        settings.setJavaScriptEnabled(true);
        // 设置 js可以直接打开窗口，如window.open()，默认为false
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        // 启用DOM存储
        settings.setDomStorageEnabled(true);
        // 设置适应屏幕
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        // 设置缓存模式
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
    }

    /**
     * The progress bar is shown on every page start and hidden on finish, and onProgressChanged
     * fills it in between.
     */
    public WebViewClient webViewClient = new WebViewClient() {
        @Override
        public void onPageFinished(WebView view, String url) {
            progressBar.setVisibility(View.GONE);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            DebugLog.info("拦截url:" + url);
            DebugLog.e(url);
            // The default returns false, so the WebView loads every link itself after it is
            // logged.
            return super.shouldOverrideUrlLoading(view, url);
        }
    };
    public WebChromeClient chromeClient = new WebChromeClient() {
        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            titleText.setText(title);
            DebugLog.info("网页标题:" + title);
        }

        // 网页alert弹窗
        @Override
        public boolean onJsAlert(WebView view, String url, String message,
                                 JsResult result) {
            // The page's alert message is shown in a native dialog that can only be closed with
            // its button.
            AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
            builder.setMessage(message);
            builder.setPositiveButton("确定", null);
            builder.setCancelable(false);
            builder.create().show();
            // The alert is confirmed at once, so page script goes on without waiting for the
            // dialog. Returning true tells the WebView not to show its own alert.
            result.confirm();
            return true;
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // newProgress runs from 0 to 100 and sets the bar's position directly.
            progressBar.setProgress(newProgress);
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The view is destroyed after the superclass call, and the field is cleared so it holds no
        // reference to the view.
        webView.destroy();
        webView = null;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // canGoBack is logged for every key press, not only for back.
        DebugLog.info("是否有上一个页面:" + webView.canGoBack());
        //如果可以返回,则返回上一个网页
        if (webView.canGoBack() && keyCode == KeyEvent.KEYCODE_BACK) {
            // Back steps through the page history while there is any. Once it is empty, the key
            // falls through to the default handling and leaves the screen.
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


}
