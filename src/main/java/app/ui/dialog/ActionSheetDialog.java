/*
 * Builds and runs the printer connection sheet. The constructor shows the dialog at once, and that
 * first show runs onCreate. onCreate sets the layout, reads the link status and scan results into
 * wifiBeans, and wires the listeners. The result listener is therefore set after construction,
 * which works because it is read only when the user acts. Every exit (a row tap, cancel, back or
 * an outside touch) closes the sheet first and then reports to the listener; a row tap also joins
 * that network.
 */
package app.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import app.config.AppConfig;
import app.dialog.WifiPasswordDialog;
import app.dialog.wifi.WifiLinker;

import com.selrador.inkjet.BaseActivity;
import com.selrador.inkjet.Socket.UdpService;
import com.selrador.inkjet.Wifi.bean.WifiBean;
import com.shanghaiyihao.inkjet.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Bottom-anchored connection sheet: whether the printer is linked, and the printer networks nearby
 * (SSIDs matching AppConfig.deviceFilter), strongest first. A tapped network is joined, through
 * WifiPasswordDialog unless it is open, and the link service started. Reports the tapped row, or -3
 * on cancel, back and outside touch.
 */
public class ActionSheetDialog extends Dialog implements View.OnClickListener {
    public ListView wifiList;
    public ConnectionStatusListener listener;
    /**
     * The rows of the list; the adapter reads this same list by position.
     */
    public List<WifiBean> wifiBeans = new ArrayList<>();
    public WifiLinker wifiLinker;

    /**
     * The dialog is showing when this returns.
     */
    public ActionSheetDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        wifiLinker = new WifiLinker(context);
        initWindow();
    }

    public void dismissDialog() {
        // cancel() already dismisses and fires any cancel listener; the dismiss() after it finds
        // the dialog closed.
        cancel();
        dismiss();
    }

    public void initWindow() {
        // The system's own back and outside-touch handling is turned off here. The key listener
        // and onTouchEvent take over, so each such exit also reports -3.
        setCancelable(false);
        Window window = this.getWindow();
        // Zero decor padding plus full width lets the sheet reach both screen edges at the bottom.
        window.getDecorView().setPadding(0, 0, 0, 0);
        window.setGravity(Gravity.RELATIVE_LAYOUT_DIRECTION | Gravity.BOTTOM);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        setCanceledOnTouchOutside(false);
        // This first show runs onCreate, so the views exist once the constructor returns.
        show();
    }

    /**
     * The printer networks as WifiBeans, strongest first; the phone's current network is marked in
     * state.
     */
    public final void loadWifiBeans() {
        // find matches the filter anywhere in the SSID, not only as a whole name.
        Pattern filter = Pattern.compile(AppConfig.deviceFilter);
        // Read once before the loop and compared with every result.
        String current = wifiLinker.getConnectionInfo().getSSID();
        for (ScanResult result : wifiLinker.getScanResults()) {
            if (filter.matcher(result.SSID).find()) {
                WifiBean bean = new WifiBean();
                bean.setWifiName(result.SSID);
                // The level is signal strength in dBm, a negative number, kept as text.
                bean.setLevel(String.valueOf(result.level));
                bean.setCapabilities(result.capabilities);
                // The phone reports its network's SSID in quotes.
                bean.setState(("\"" + result.SSID + "\"").equals(current) ? getContext().getString(R.string.sheet_wifi_linked) : "");
                bean.setScanResult(result);
                wifiBeans.add(bean);
            }
        }
        // Sorts by the reverse of WifiBean's own ordering.
        Collections.sort(wifiBeans, Collections.reverseOrder());
    }

    /**
     * The status comes from the static BaseActivity.isConnected flag as it stands when the sheet
     * is built; it does not change while the sheet is open.
     */
    public final void initViews() {
        ((TextView) findViewById(R.id.tv_sheet_status)).setText(BaseActivity.isConnected ? R.string.sheet_printer_linked : R.string.sheet_printer_unlinked);
        loadWifiBeans();
        wifiList = findViewById(R.id.lv_wifi);
        // The empty view replaces the list when no printer network was found.
        wifiList.setEmptyView(findViewById(R.id.tv_sheet_empty));
        wifiList.setAdapter(new ArrayAdapter<WifiBean>(getContext(), R.layout.item_wifi, wifiBeans) {
            @NonNull
            @Override
            public View getView(int position, View convertView, @NonNull ViewGroup parent) {
                // Reuses the recycled row when the list offers one.
                View view = convertView != null ? convertView : LayoutInflater.from(getContext()).inflate(R.layout.item_wifi, parent, false);
                ((TextView) view.findViewById(R.id.tv_wifi_name)).setText(wifiBeans.get(position).wifiName);
                ((TextView) view.findViewById(R.id.tv_wifi_state)).setText(wifiBeans.get(position).state);
                return view;
            }
        });
    }

    public final void bindListeners() {
        findViewById(R.id.tv_cancel).setOnClickListener(this);
        wifiList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The sheet closes before linking, so a password dialog opened by link appears on
                // its own.
                dismissDialog();
                link(wifiBeans.get(position));
                listener.onItemClick(position);
            }
        });
        setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Back delivers a down and an up event; acting only on the up reports -3 once per
                // press.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    dismissDialog();
                    listener.onItemClick(-3);
                }
                // Returning false leaves the event to the default handling, which does not close a
                // dialog that is not cancelable.
                return false;
            }
        });
    }

    /**
     * Joins the network (WifiLinker's rule: WPA and WEP need a password), then starts the link
     * service, which ignores a second start. The password dialog starts it however it closes.
     */
    public final void link(WifiBean bean) {
        final Context context = getContext();
        // Example: [WPA2-PSK-CCMP][ESS] opens the password dialog; [ESS] alone is joined at once
        // with an empty password.
        if (bean.capabilities.contains("WPA") || bean.capabilities.contains("WEP")) {
            WifiPasswordDialog passwordDialog = new WifiPasswordDialog(context, bean.wifiName, bean.capabilities);
            passwordDialog.setOnDismissListener(new OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // Starts the service after the password dialog closes, whether the user joined
                    // or backed out.
                    context.startService(new Intent(context, UdpService.class));
                }
            });
            passwordDialog.show();
        } else {
            wifiLinker.link(bean.wifiName, "", bean.capabilities);
            context.startService(new Intent(context, UdpService.class));
        }
    }

    public final boolean isTouchOutside(Context context, MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();
        // The slop widens the window by a small margin, so a touch just past its edge still counts
        // as inside.
        int slop = ViewConfiguration.get(context).getScaledWindowTouchSlop();
        View decorView = getWindow().getDecorView();
        // Example: with width 1080 and slop 16, x 1090 is inside and x 1100 is outside.
        return (x < -slop) || (y < -slop)
                || (x > (decorView.getWidth() + slop))
                || (y > (decorView.getHeight() + slop));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_cancel) {
            dismissDialog();
            listener.onItemClick(-3);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_action_sheet);
        initViews();
        bindListeners();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The window passes here only touches its views did not consume, such as those beyond its
        // bounds.
        if (isTouchOutside(getContext(), event)) {
            dismissDialog();
            listener.onItemClick(-3);
        }
        return super.onTouchEvent(event);
    }

    public void setOnItemClickListener(ConnectionStatusListener listener) {
        this.listener = listener;
    }

    /**
     * position is the tapped row (0 or more), or -3 when the sheet closed without a choice.
     */
    public interface ConnectionStatusListener {
        void onItemClick(int position);
    }
}
