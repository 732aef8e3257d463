/*
 * Main screen that previews the saved print layout and shows live device status. initViews sizes
 * the scroll view and builds a ruler and a movable layer (moveLayout) inside canvasContainer.
 * onResume reads the stored file name and, if it is not empty, calls loadConfig after 300 ms;
 * loadConfig clears the old items and places one image view per loaded PrintItem on the layer. A
 * StatusReceiver, registered in onResume and unregistered in onPause, fills in print count, date
 * and battery from broadcasts. It also starts or stops timeTicker, which advances currentDate
 * locally each second.
 */
package com.selrador.inkjet;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gyf.immersionbar.ImmersionBar;
import app.render.PrintJobRenderer;
import app.util.DebugLog;
import app.util.PrefsUtil;
import app.ui.dialog.ActionSheetDialog;

import cn.longchenxi.sclibrary.util.DatePatternEnum;

import com.obbevo.baselib.bean.PrintItem;
import com.obbevo.baselib.view.ChildrenFreedomMoveLayout1;
import com.obbevo.baselib.view.FreedonDrawImageView;
import com.selrador.inkjet.Socket.UdpService;
import com.selrador.inkjet.activity.FileManagementActivity;
import com.selrador.inkjet.activity.HelpConnectionInstructionsActivity;
import com.selrador.inkjet.activity.SettingsActivity;
import com.selrador.inkjet.content_edit.EditActivity;
import com.selrador.inkjet.mode.OperationData;
import com.selrador.inkjet.view.CustomScrollView;
import com.selrador.inkjet.view.PreviewRulerView;
import com.shanghaiyihao.inkjet.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Properties;

import org.litepal.crud.DataSupport;

public class MainaActivity extends BaseActivity {

    /**
     * Static, so every instance of this activity shares it. initStatusBar replaces it with an
     * empty list, and loadConfig replaces it with the items read from the config file.
     */
    public static List<PrintItem> printItems;
    /**
     * Multiplies the preview heights and is passed to each image view's applyScale; at 1 the
     * movable layer is 465 px tall before scale is applied.
     */
    public static float zoom = 1;
    public TextView fileNameText, printsText, dateText, batteryText;
    public int screenWidth;
    public Properties config;
    public PreviewRulerView ruler;
    public RelativeLayout canvasContainer;
    public ChildrenFreedomMoveLayout1 moveLayout;
    public CustomScrollView scrollView;
    public StatusReceiver receiver;
    public String fileName;
    /**
     * Created along with the activity on the main thread, so timeTicker runs there and may update
     * dateText directly.
     */
    public Handler handler = new Handler();

    // Advances the displayed device time by one second every second
    public Runnable timeTicker = new Runnable() {
        @Override
        public void run() {
            // Reschedules itself before parsing, so the tick keeps going even when parsing fails.
            // It stops only through removeCallbacks in onDestroy or when the receiver gets a
            // disconnected status.
            handler.postDelayed(this, 1000);
            try {
                DatePatternEnum dpe = DatePatternEnum.DATE_TIME_PATTERN1;
                Date date1 = dpe.parse(currentDate);
                // Adding 1000 ms to the epoch value lets Date carry over minutes, hours and days,
                // so a time of 23:59:59 becomes 00:00:00 of the next day.
                date1.setTime(date1.getTime() + 1000);
                SimpleDateFormat sdf = new SimpleDateFormat(dpe.getPattern());
                currentDate = sdf.format(date1);
                dateText.setText(currentDate);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    public int getLayoutId() {
        // The flag selects one of two layouts; initStatusBar uses the same flag to request dark
        // status-bar text when it is false.
        if (defaultUi) {
            return R.layout.activity_main_1;
        } else {
            return R.layout.activity_main;
        }
    }

    @Override
    public View getHeaderView() {
        return null;
    }

    @Override
    public void initStatusBar() {
        // Besides styling the bars, this hook starts UdpService, requests missing permissions and
        // resets printItems. It also opens the connection help screen while the "first_start"
        // preference is not true.
        ImmersionBar bar = ImmersionBar.with(this);
        bar.reset();
        bar.titleBar(R.id.top_view);
        bar.navigationBarColor(R.color.white);
        bar.statusBarDarkFont(!defaultUi);
        bar.fitsSystemWindows(false);
        bar.addTag("StartActivity ");
        bar.init();

        initAnalytics();
        startService(new Intent(this, UdpService.class));
        checkPermissions();
        printItems = new ArrayList<>();

        if (!PrefsUtil.getBoolean(MainaActivity.this, "first_start")) {
            startActivity(new Intent(MainaActivity.this, HelpConnectionInstructionsActivity.class));
        }
    }

    @Override
    public void initListeners() {
        findViewById(R.id.ll_connected_status).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new ActionSheetDialog(MainaActivity.this, R.style.ActionSheetDialogStyle1).setOnItemClickListener(new ActionSheetDialog.ConnectionStatusListener() {
                    @Override
                    public void onItemClick(int type) {

                    }
                });
            }
        });

        findViewById(R.id.tv_system_settings).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainaActivity.this, SettingsActivity.class));
            }
        });

        findViewById(R.id.tv_file_management).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the inherited isConnected flag as the "status" extra, so the file screen
                // knows the current connection state.
                startActivity(new Intent(MainaActivity.this, FileManagementActivity.class).putExtra("status", isConnected));
            }
        });

        findViewById(R.id.tv_edit_management).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainaActivity.this, EditActivity.class);
                startActivity(intent);
            }
        });

        canvasContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainaActivity.this, EditActivity.class);
                // fileName is the value read in onResume, or "#" after loadConfig found no config
                // file.
                intent.putExtra("file_name2", fileName);
                intent.putExtra("type", 0);
                MainaActivity.this.startActivity(intent);
            }
        });
    }

    /**
     * Applied together with zoom to every preview size and item position; at 1 the phone
     * coordinates from the config are used as pixels.
     */
    public double scale = 1;

    @Override
    public void initViews() {
        fileNameText = findViewById(R.id.tv_file_name);
        printsText = findViewById(R.id.tv_prints);
        dateText = findViewById(R.id.tv_date);
        batteryText = findViewById(R.id.tv_battery);
        findViewById(R.id.iv_back).setVisibility(View.GONE);
        scrollView = findViewById(R.id.sv);
        canvasContainer = findViewById(R.id.myrelativeLayout);
        // Sets the static drawing scale before loadConfig creates any FreedonDrawImageView.
        initDrawScale();
        WindowManager wm = (WindowManager) this.getBaseContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);

        // screenWidth must be set before setupRuler, which reads it and also needs scrollView and
        // canvasContainer found above.
        screenWidth = dm.widthPixels;

        setupRuler();

        // Overrides the ruler height set in setupRuler: with zoom and scale at 1 it grows from 385
        // px to 500 px.
        ViewGroup.LayoutParams layoutParams = ruler.getLayoutParams();
        layoutParams.height = (int) (500 * (zoom * scale));
        layoutParams.width = screenWidth;
        ruler.setLayoutParams(layoutParams);

        RelativeLayout.LayoutParams moveLayoutParams = (RelativeLayout.LayoutParams)
                moveLayout.getLayoutParams();
        moveLayout.setLayoutParams(moveLayoutParams);
    }

    /**
     * Asks moveLayout to drop the child registered for each item id, then empties the list. This
     * must run before printItems is replaced, because afterwards the old ids are no longer known.
     */
    public void removeAllItems() {
        for (int i = 0; i < printItems.size(); i++) {
            int n = printItems.get(i).getId();
            moveLayout.removeChildById(n);
        }
        printItems.clear();

    }

    public void initAnalytics() {
        lib.print.core.init.AnalyticsHelper.init(MainaActivity.this);
    }

    /**
     * Reads <external storage>/Inkjet/config/<fileName>.config. If that loads as null, the title
     * shows the "none" string and fileName becomes "#", which the preview click then passes to the
     * editor.
     */
    public void loadConfig(String fileName) {
        removeAllItems();

        String tempFilePath = Environment.getExternalStorageDirectory() + "/Inkjet/config/" + fileName + ".config";
        config = PrintJobRenderer.loadProperties(tempFilePath);
        if (config == null) {
            fileNameText.setText(R.string.none);
            this.fileName = "#";
            return;
        }

        fileNameText.setText(fileName);
        try {
            // Items are read from the same folder. On an exception the method returns with an
            // empty preview, because removeAllItems has already cleared the list.
            printItems = PrintJobRenderer.loadConfigItems(Environment.getExternalStorageDirectory() + "/Inkjet/config/", fileName);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        for (int i = 0; i < printItems.size(); i++) {
            // Items of type 7 stay in printItems but get no preview view.
            if (printItems.get(i).getType() == 7) {
                continue;
            }
            FreedonDrawImageView imageView = new FreedonDrawImageView(MainaActivity.this, false);
            imageView.setInfo(printItems.get(i));

            // Position is the stored phone coordinate times scale; for example, a phone X of 120
            // with scale 1.5 places the view at x=180.
            imageView.setX((float) (printItems.get(i).getPhoneLocX() * scale));
            imageView.setY((float) (printItems.get(i).getPhoneLocY() * scale));
            imageView.applyScale(zoom, scale);
            imageView.setTag(printItems.get(i).getId());
            // The view id is the item id plus 100, while the tag holds the plain item id.
            imageView.setId(printItems.get(i).getId() + 100);
            // addChildView receives the unscaled phone coordinates, not the scaled x and y set
            // above.
            moveLayout.addChildView(imageView, printItems.get(i).getPhoneLocX(), printItems.get(i).getPhoneLocY());
        }
    }

    /**
     * FreedonDrawImageView.scale is static, so the 2.56 set here applies to every image view in
     * the process, not just this preview.
     */
    public final void initDrawScale() {
        double m_times_len = 2.56;
        FreedonDrawImageView.scale = m_times_len;
        return;
    }

    /**
     * Adds the ruler first and the movable layer second to canvasContainer, so the layer draws
     * above the ruler. With zoom and scale at 1, the layer is 465 px tall and the scroll view and
     * ruler are 385 px (465 minus 80). Also sets the static PreviewRulerView.scaleStep and
     * PrintItem.unitScale, which every ruler and item then shares.
     */
    public void setupRuler() {
        int moveLayoutHeight = (int) (zoom * 465);
        ruler = new PreviewRulerView(getBaseContext());
        PreviewRulerView.scaleStep = 13;
        PrintItem.unitScale = 29.538f;
        //Setting layout parameters
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) scrollView.getLayoutParams();
        layoutParams.height = (int) ((moveLayoutHeight - 80) * scale);
        layoutParams.width = screenWidth;
        scrollView.setLayoutParams(layoutParams);

        ruler.setLayoutParams(new ViewGroup.LayoutParams(screenWidth, (int) ((moveLayoutHeight - 80) * scale)));
        canvasContainer.addView(ruler);

        // moveLayout is created only here, so initViews can read its layout params only after this
        // call.
        moveLayout = new ChildrenFreedomMoveLayout1(this);
        RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(
                screenWidth, (int) (moveLayoutHeight * scale));
        moveLayout.setLayoutParams(layoutParams1);
        canvasContainer.addView(moveLayout);
    }

    public final void checkPermissions() {
        // On API 23 and up, collects the listed permissions not yet granted and requests them in
        // one batch with request code 0. Nothing is requested when all are granted; below API 23
        // permissions are granted at install time.
        if (Build.VERSION.SDK_INT >= 23) {
            ArrayList<String> permission = new ArrayList<>();
            String[] permissionDefaults = new String[]{
                    Manifest.permission.ACCESS_NETWORK_STATE,
                    Manifest.permission.INTERNET,
                    Manifest.permission.READ_PHONE_STATE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.ACCESS_WIFI_STATE,
            };
            for (int i = 0, length = permissionDefaults.length; i < length; i++) {
                String item = permissionDefaults[i];
                if (checkSelfPermission(item) != PackageManager.PERMISSION_GRANTED) {
                    permission.add(item);
                }
            }
            if (!permission.isEmpty()) {
                String[] strings = permission.toArray(new String[permission.size()]);
                requestPermissions(strings, 0);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with onResume, which creates and registers a fresh receiver each time. This keeps
        // one receiver registered while the screen is visible and stops status updates while it is
        // paused.
        unregisterReceiver(receiver);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the ticker so it no longer posts to the handler or updates dateText after the
        // activity is gone.
        handler.removeCallbacks(timeTicker);
    }

    @Override
    public void onResume() {
        super.onResume();
        receiver = new StatusReceiver();
        IntentFilter filter = new IntentFilter();
        // Only broadcasts carrying this action reach StatusReceiver.
        filter.addAction("com.selrador.inkjet.udpService.receive");
        registerReceiver(receiver, filter);

        fileName = PrefsUtil.getString(this, "file_name");
        // An empty preference skips loading, so whatever preview is already on the layer stays.
        if (fileName.length() > 0) {
            // The runnable reads the fileName field when it runs, so the value loaded is the one
            // held 300 ms later, not necessarily the one read here.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadConfig(fileName);
                }
            }, 300);
        }

        // Reads all OperationData rows newest first by id and only writes them to the debug log.
        List<OperationData> operationData = DataSupport.order("id desc").find(OperationData.class);
        for (int i = 0; i < operationData.size(); i++) {
            DebugLog.e(operationData.get(i).getDate() + "query: " + operationData.get(i).toString());
        }
    }

    /**
     * As an inner class it updates this activity's views directly; a receiver registered without a
     * handler runs onReceive on the main thread.
     */
    public class StatusReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.selrador.inkjet.udpService.receive")) {
                int cmd = intent.getIntExtra("cmd", 0);
                // Only command 0x0101 is handled; other cmd values, and a missing cmd read as 0,
                // are ignored.
                if (cmd == 0x0101) {
                    boolean status = intent.getBooleanExtra("status", false);
                    if (status) {
                        printsText.setText("" + intent.getIntExtra("prints", 0));
                        dateText.setText(intent.getStringExtra("date"));
                        batteryText.setText(intent.getIntExtra("battery", 0) + "" + "%");

                        // The ticker is posted only on the first connected status after a "-"
                        // reset. Later statuses just overwrite currentDate, so the running ticker
                        // continues from the device's time instead of being posted twice and
                        // ticking at double rate.
                        if (currentDate.equals("-")) {
                            handler.postDelayed(timeTicker, 1000);
                        }
                        currentDate = intent.getStringExtra("date");
                    } else {
                        printsText.setText("-");
                        dateText.setText("-");
                        batteryText.setText("-");
                        currentDate = "-";
                        handler.removeCallbacks(timeTicker);
                    }
                }
            }


        }
    }

    /**
     * "-" means no device time is known; the receiver checks for this value to decide whether the
     * ticker still needs to be started.
     */
    public String currentDate = "-";

}
