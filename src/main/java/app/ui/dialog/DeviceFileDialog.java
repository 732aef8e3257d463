/*
 * Shows a full-width dialog along the bottom of the screen, with one number picker for choosing a
 * value from 1 to 10. The constructor calls show(), whose onCreate sets the layout, configures the
 * picker and wires the confirm, cancel and back handlers. The picker's current value is tracked in
 * selectedValue and sent with result type -1 on confirm. Cancel, back and a touch outside the
 * window report -3 with value 0 through DeviceFileListener.
 */
package app.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.Window;
import android.view.WindowManager;
import android.widget.NumberPicker;

import androidx.annotation.NonNull;

import com.shanghaiyihao.inkjet.R;

public class DeviceFileDialog extends Dialog implements View.OnClickListener {
    public NumberPicker pickerFile;
    public DeviceFileListener listener;
    /**
     * Starts at 1 to match the picker, which shows its minimum until moved. It changes only when
     * the user scrolls the picker.
     */
    public int selectedValue = 1;

    public DeviceFileDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        initWindow();
    }


    public void dismissDialog() {
        cancel();
        dismiss();
    }

    public void initWindow() {
        // The dialog is not cancelable, so back and outside touches close it only through the
        // handlers here, which also notify the listener.
        setCancelable(false);
        Window window = this.getWindow();
        window.getDecorView().setPadding(0, 0, 0, 0);
        window.setGravity(Gravity.RELATIVE_LAYOUT_DIRECTION | Gravity.BOTTOM);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        setCanceledOnTouchOutside(false);
        // The first show() runs onCreate, so the picker is ready once the constructor returns.
        show();
    }


    public final void bindListeners() {
        findViewById(R.id.tv_confirm).setOnClickListener(this);
        findViewById(R.id.tv_cancel).setOnClickListener(this);
        setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Only key-up is handled, so each back press gives a single -3 result. The
                // listener must be set before this can fire.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    dismissDialog();
                    listener.onResult(-3, 0);
                }
                return false;
            }
        });
    }

    public final void initPicker() {
        NumberPicker.Formatter formatter = new NumberPicker.Formatter() {

            @Override
            public String format(int value) {
                String tem = String.valueOf(value);
                // Values 1..9 show as 01..09; 10 stays as it is.
                if (value < 10) {
                    return "0" + tem;
                } else {
                    return tem;
                }

            }
        };
        pickerFile = findViewById(R.id.npv_device_file);
        pickerFile.setFormatter(formatter);
        pickerFile.setMaxValue(10);
        pickerFile.setMinValue(1);
        pickerFile.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                selectedValue = newVal;
            }
        });
    }


    /**
     * Touch coordinates are relative to the window. Any point more than the scaled window slop
     * past an edge, including a negative y above the dialog, counts as outside.
     */
    public final boolean isTouchOutside(Context context, MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();
        int slop = ViewConfiguration.get(context).getScaledWindowTouchSlop();
        View decorView = getWindow().getDecorView();
        return (x < -slop) || (y < -slop)
                || (x > (decorView.getWidth() + slop))
                || (y > (decorView.getHeight() + slop));
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_confirm) {
            dismissDialog();
            // Dismisses first, then hands the chosen value, from 1 to 10, to the listener.
            listener.onResult(-1, selectedValue);
        } else if (v.getId() == R.id.tv_cancel) {
            dismissDialog();
            listener.onResult(-3, 0);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must contain npv_device_file, tv_confirm and tv_cancel, which initPicker and
        // bindListeners look up by id.
        setContentView(R.layout.dialog_sel_device_file);
        initPicker();
        bindListeners();
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Outside touches close the dialog here, because setCanceledOnTouchOutside(false) leaves
        // that job to this handler.
        if (isTouchOutside(getContext(), event)) {
            dismissDialog();
            listener.onResult(-3, 0);
        }
        return super.onTouchEvent(event);
    }


    public void setOnItemClickListener(DeviceFileListener listener) {
        this.listener = listener;
    }

    @Override
    public void show() {
        super.show();
    }

    public interface DeviceFileListener {
        void onResult(int resultType, int resultValue);
    }
}
