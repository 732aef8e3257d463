/*
 * Shows a dialog titled with one Wi-Fi network's SSID and asks for its password. Confirm passes
 * the SSID, the typed password and the constructor's security value to a WifiLinker, then closes;
 * cancel only closes. onCreate inflates the layout, finds the views, then makes this dialog the
 * click listener for both buttons.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import app.dialog.wifi.WifiLinker;

import com.shanghaiyihao.inkjet.R;

public class WifiPasswordDialog extends Dialog implements View.OnClickListener {

    public TextView titleView;
    public EditText passwordEdit;
    public Button cancelButton;
    public Button confirmButton;

    public String ssid = null;
    public String wifiSecurity;

    public Context appContext;

    public WifiPasswordDialog(Context context, String ssid, String altSecurity) {
        super(context, R.style.dialog_pwd);
        // 记录当前选中的wifi的ssid
        this.ssid = ssid;
        // Kept unchanged and used only as the third argument to link.
        this.wifiSecurity = altSecurity;
        appContext = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = LayoutInflater.from(appContext).inflate(R.layout.setting_wifi_link_dialog, null);
        setContentView(view);
        // Must run before the title update and bindClickListeners, which dereference the fields it
        // fills.
        bindViews(view);
        titleView.setText(ssid);//设置当前Wifi名称
        bindClickListeners();
    }

    /**
     * 查找指定ID的控件
     */
    public final void bindViews(View view) {
        titleView = (TextView) view.findViewById(R.id.wifi_title);
        passwordEdit = (EditText) view.findViewById(R.id.password_edit);
        cancelButton = (Button) view.findViewById(R.id.cancel_button);
        confirmButton = (Button) view.findViewById(R.id.cofirm_button);
    }

    /**
     * 绑定监听器
     */
    public final void bindClickListeners() {
        cancelButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //点击取消按钮
            case R.id.cancel_button:
                dismiss();
                break;
            //点击连接按钮
            case R.id.cofirm_button:
                //获取密码
                String psw = passwordEdit.getText().toString();
                //连接wifi
                WifiLinker linker = new WifiLinker(getContext());
                // The password is read at click time, and an empty entry is passed on as an empty
                // string.
                linker.link(ssid,psw, wifiSecurity);
                // Dismisses as soon as link returns; no result from link is checked here.
                dismiss();
                break;
        }
    }

}
