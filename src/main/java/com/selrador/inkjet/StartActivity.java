/*
 * Splash screen that either asks for privacy-policy consent or, once consent is stored, waits on a
 * countdown thread and then opens MainaActivity. While it waits, a chain of uploads runs: phone
 * info, then the stored operation logs, then the cached device info. Each successful step resets
 * the shared countdown to 3 to give the next request time, and a 200 reply to the device-info
 * upload cuts it to 1. Errors, cancels and missing network end the chain silently, and the
 * countdown then runs out on its own.
 */
package com.selrador.inkjet;

import android.content.Intent;
import android.os.Build;
import android.os.Process;
import android.view.View;

import base.common.core.util.SystemInfo;
import common.android.base.util.VersionUtils;

import app.config.AppConfig;
import app.ActivityCollector;
import lib.app.core.api.ApiService;
import app.util.PrefsUtil;
import lib.app.core.util.StringUtil;
import lib.app.core.widget.dialog.PrivacyPolicyDialog;
import lib.event.core.LanguageChangeEvent;
import com.gyf.immersionbar.ImmersionBar;

import cn.stanleyverne.rxjava.result.BaseResult;

import com.google.gson.Gson;
import com.selrador.inkjet.mode.DeviceInfoData;
import com.selrador.inkjet.mode.OperationData;
import com.selrador.inkjet.mode.OperationLogData;
import com.selrador.inkjet.mode.PhoneInfoData;
import com.shanghaiyihao.inkjet.R;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.litepal.crud.DataSupport;

public class StartActivity extends BaseActivity {
    /**
     * Written by the countdown thread and by the network callbacks, so it is volatile. The thread
     * leaves after the sleep that takes it below 0, so a value of 3 means about 4 more seconds and
     * 1 about 2.
     */
    public volatile int countdown = 3;
    @Override
    public int getLayoutId() {
        return R.layout.activity_start;
    }

    @Override
    public View getHeaderView() {
        return null;
    }

    @Override
    public void initViews() {
        // Loaded at app start; MainaActivity checks a flag of the same name to choose its layout
        // and status-bar text.
        defaultUi = PrefsUtil.getBoolean(this, "default_ui");
        // If the launcher icon is tapped while the app already has a task, a new splash can start
        // on top of it. Finishing here returns the user to the running screen instead of
        // restarting the app.
        if (!isTaskRoot()) {
            Intent intent = getIntent();
            String action = intent.getAction();
            if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && Intent.ACTION_MAIN.equals(action)) {
                finish();
                return;
            }
        }
        // Without stored consent, no upload and no countdown starts until the user answers the
        // dialog.
        if (!PrefsUtil.getBoolean(this, "privacy_policy")) {
            new PrivacyPolicyDialog(this, R.style.ActionSheetDialogStyle1).setOnItemClickListener(new PrivacyPolicyDialog.OnItemClickListener() {
                @Override
                public void onItemClick(int type) {
                    // -1 saves consent and opens MainaActivity at once; any other value finishes
                    // every collected activity and exits the process.
                    if (type == -1) {
                        PrefsUtil.putBoolean(StartActivity.this, "privacy_policy", true);
                        startActivity(new Intent(StartActivity.this, MainaActivity.class));
                        StartActivity.this.finish();
                    } else {
                        ActivityCollector.finishAll();
                        System.exit(0);
                    }
                }
            });
        } else {
            // Runs off the main thread and calls startActivity and finish from there once the loop
            // ends.
            new Thread() {
                @Override
                public void run() {
                    super.run();

                    // With no resets, the values 3, 2, 1 and 0 each get a 1-second sleep, so
                    // MainaActivity opens after about 4 seconds.
                    while (countdown >= 0) {
                        try {
                            Thread.sleep(1000);
                            countdown--;
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }

                    Intent intent = new Intent(StartActivity.this, MainaActivity.class);
                    startActivity(intent);
                    StartActivity.this.finish();
                }
            }.start();
            // Starts right after the thread, so the uploads race the countdown; a reply can extend
            // the wait only while the loop is still running.
            uploadPhoneInfo();
        }

        EventBus.getDefault().register(this);
    }

    @Override
    public void initListeners() {

    }

    /**
     * Signs the oaid, appcode, device type, brand, system version, app version and a Unix time in
     * seconds with StringUtil.sign. It sends the same fields plus the sign as PhoneInfoData JSON.
     */
    public final void uploadPhoneInfo() {
        HashMap<String, String> params = new HashMap<>();

        String time = String.valueOf(System.currentTimeMillis() / 1000);
        String oaid = MyApplication.getOrCreateOaid();

        String deviceType = "android";
        String phoneType = Build.BRAND;
        String systemVersion = SystemInfo.getSystemVersion(this);
        // app_version carries the app's versionName.
        String appVersion = VersionUtils.getVersionName(this);
        // An oaid under 3 characters means none is known yet, so no upload chain starts and the
        // countdown runs its default length.
        if(oaid.length() < 3){
            return;
        }

        params.put("oaid", oaid);
        params.put("appcode", "inkjet_android");
        params.put("device_type", deviceType);
        params.put("phone_type", phoneType);
        params.put("system_version", systemVersion);
        params.put("app_version", appVersion);
        params.put("time", time);
        String sign = StringUtil.sign(params);
        PhoneInfoData data = new PhoneInfoData(oaid, "inkjet_android", deviceType, phoneType, systemVersion, appVersion, time, sign);
        String json = new Gson().toJson(data);
        base.net.rx.http.request.HttpRequest.execute(this, new base.net.rx.http.observer.ProgressSubscriber<>(new base.net.rx.http.observer.ResultCallback<BaseResult>() {
            @Override
            public void onStart() {
                super.onStart();
            }

            // Errors, cancels and no-network are ignored, which ends the chain at this step.
            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {
                super.onComplete();
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onNoNetwork() {

            }

            @Override
            public void onSuccess(BaseResult result) {
                // Only success moves on to the log upload, resetting the countdown to 3 to leave
                // time for it.
                uploadOperationLogs();
                countdown = 3;
            }
        }, StartActivity.this, true, "ssss"), base.net.rx.http.client.RetrofitClient.create(ApiService.class, AppConfig.apiBaseUrl).postPhoneInfo(RequestBody.create(MediaType.parse("application/json"), json)));
    }

    //上传操作日志记录
    public final void uploadOperationLogs() {
        HashMap<String, String> params = new HashMap<>();
        String time = String.valueOf(System.currentTimeMillis() / 1000);
        String sn = PrefsUtil.getString(this, "device_sn");
        // Without a stored device serial of at least 3 characters, both the log upload and the
        // device-info upload are skipped, since uploadDeviceInfo is reached only from here.
        if (sn.length() < 3) {
            return;
        }
        String oaid = MyApplication.getOrCreateOaid();

        params.put("sn", sn);
        params.put("oaid", oaid);
        params.put("appcode", "inkjet_android");
        params.put("time", time);
        List<OperationData> operationData = DataSupport.order("id desc").find(OperationData.class);
        // With no log rows there is nothing to send, so the chain goes straight to the device-info
        // upload.
        if (operationData.size() <= 0) {
            uploadDeviceInfo();
            countdown = 3;
            return;
        }
        // The sign covers sn, oaid, appcode and time but not the log rows, which appear only in
        // the JSON body.
        String sign = StringUtil.sign(params);
        /**
         * 打包配置信息,准备上传
         * */
        OperationLogData data = new OperationLogData(sn, oaid, "inkjet_android", operationData, time, sign);
        String json = new Gson().toJson(data);
        base.net.rx.http.request.HttpRequest.execute(this, new base.net.rx.http.observer.ProgressSubscriber<>(new base.net.rx.http.observer.ResultCallback<BaseResult>() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {
                super.onComplete();
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onNoNetwork() {

            }

            @Override
            public void onSuccess(BaseResult result) {
                // Rows are deleted only on code 201; any other success code keeps them for the
                // next launch, though device info is still uploaded.
                if(result.getCode() == 201){
                    DataSupport.deleteAll(OperationData.class,"");
                }
                uploadDeviceInfo();
                countdown = 3;
            }
        }, StartActivity.this, true, "ssss"), base.net.rx.http.client.RetrofitClient.create(ApiService.class, AppConfig.apiBaseUrl).postOperationLog(RequestBody.create(MediaType.parse("application/json"), json)));
    }

    /**
     * Parses the device info cached in preferences as JSON and signs its exp, print_count and
     * ink_number together with sn, appcode and time. It then writes appcode, time and sign back
     * into the same object and posts it.
     */
    public final void uploadDeviceInfo() {
        HashMap<String, String> params = new HashMap<>();
        Gson gson = new Gson();

        String time = String.valueOf(System.currentTimeMillis() / 1000);
        String sn = PrefsUtil.getString(this, "device_sn");
        String deviceInfo = PrefsUtil.getString(this, "device_info");
        // A string under 10 characters is treated as no cached info, which ends the chain.
        if (deviceInfo.length() < 10){
            return;
        }
        DeviceInfoData deviceInfoData = gson.fromJson(deviceInfo, DeviceInfoData.class);
        String exp = deviceInfoData.getExp();
        String printCount = deviceInfoData.getPrint_count();
        String inkNumber = deviceInfoData.getInk_number();

        params.put("sn", sn);
        params.put("appcode", "inkjet_android");
        params.put("time", time);
        params.put("exp", exp);
        params.put("print_count", printCount);
        params.put("ink_number", inkNumber);
        String sign = StringUtil.sign(params);
/**
 * 打包配置信息,准备上传
 * */
        deviceInfoData.setDatas("inkjet_android", time, sign);
        String json = gson.toJson(deviceInfoData);
        base.net.rx.http.request.HttpRequest.execute(this, new base.net.rx.http.observer.ProgressSubscriber<>(new base.net.rx.http.observer.ResultCallback<BaseResult>() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {
                super.onComplete();
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onNoNetwork() {

            }

            @Override
            public void onSuccess(BaseResult result) {
                if (result.getCode() == 200) {
                    // A 200 reply shortens the remaining wait to about 2 seconds; any other code
                    // leaves the countdown as it is.
                    countdown = 1;
                }
            }
        }, StartActivity.this, true, "ssss"), base.net.rx.http.client.RetrofitClient.create(ApiService.class, AppConfig.apiBaseUrl).postDeviceInfo(RequestBody.create(MediaType.parse("application/json"), json)));
    }

    @Override
    public void initStatusBar() {
        ImmersionBar bar = ImmersionBar.with(this);
        bar.reset();
        bar.statusBarColor(R.color.white);
        bar.navigationBarColor(R.color.white);
        bar.fitsSystemWindows(false);
        bar.addTag("StartActivity ");
        bar.init();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChangeLanguageEvent(LanguageChangeEvent event) {

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Kills the process after the default back handling, so leaving the splash ends the app
        // entirely.
        Process.killProcess(Process.myPid());
    }
}
