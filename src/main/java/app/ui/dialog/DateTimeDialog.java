/*
 * Shows a full-width dialog along the bottom of the screen, with six number pickers that edit a
 * date and time held in a byte array passed in by the caller. The constructor stores the array and
 * then calls show(), which runs onCreate. onCreate inflates the layout, initPickers loads each
 * field from the array and sets each picker's range, and bindListeners wires confirm, cancel and
 * the back key. Every picker change is written straight back into that same array. Confirm reports
 * result type -1 through ResultListener; cancel, back and an outside touch report -3 with value 0.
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

import app.databinding.DateTimeDialogBinding;
import app.render.ByteUtils;

import com.shanghaiyihao.inkjet.R;

public class DateTimeDialog extends Dialog implements View.OnClickListener {
    public DateTimeDialogBinding binding;
    /**
     * Working copies of the six fields. Each is loaded in initPickers and then updated by its
     * picker listener together with the matching byte in timeBytes.
     */
    public int year, month, day, hour, minute, second;
    public ResultListener listener;
    public int resultValue;
    /**
     * Holds the caller's array itself, so edits made by the pickers are visible to whoever passed
     * it. It must be at least 8 bytes long, because indices up to 7 are read and written.
     */
    public byte[] timeBytes;

    public DateTimeDialog(@NonNull Context context, int themeResId,byte[] timeBytes) {
        super(context, themeResId);
        // Must be assigned before initWindow, since the show() there runs onCreate and initPickers
        // reads this array at once.
        this.timeBytes=timeBytes;
        initWindow();
    }



    public void dismissDialog() {
        cancel();
        dismiss();
    }

    public void initWindow() {
        // The dialog is not cancelable and does not cancel on outside touch, so each way of
        // closing goes through the handlers below, which also notify the listener.
        setCancelable(false);
        Window window = this.getWindow();
        window.getDecorView().setPadding(0, 0, 0, 0);
        // Bottom gravity, MATCH_PARENT width and zero decor padding make the dialog span the full
        // screen width at the bottom edge.
        window.setGravity(Gravity.RELATIVE_LAYOUT_DIRECTION | Gravity.BOTTOM);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        setCanceledOnTouchOutside(false);
        // The first show() triggers onCreate, so the binding and pickers already exist by the time
        // the constructor returns.
        show();
    }

    public final void bindListeners() {
        binding.confirmView.setOnClickListener(this);
        binding.cancelView.setOnClickListener(this);
        setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Only ACTION_UP is handled, so one back press reports -3 once rather than on both
                // key-down and key-up. The listener must already be set through
                // setOnItemClickListener.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    dismissDialog();
                    listener.onResult(-3, 0);
                }
                return false;
            }
        });
    }

    // timeBytes layout: [1..2] year, [3] month, [4] day, [5] hour, [6] minute, [7] second
    public final void initPickers(){
        // The year occupies two bytes starting at index 1. The other fields are single bytes, read
        // as signed Java bytes.
        year= ByteUtils.readUInt16LeAt(timeBytes, 1);
        month= timeBytes[3];
        day=timeBytes[4];
        hour=timeBytes[5];
        minute=timeBytes[6];
        second=timeBytes[7];
        NumberPicker.Formatter formatter=new NumberPicker.Formatter() {
            @Override
            public String format(int value) {
                String tem = String.valueOf(value);
                // Pads single digits with a leading zero: 7 shows as "07" and 12 stays "12". Years
                // in 1970..2099 are never padded.
                if (value < 10) {
                    return "0" + tem;
                } else {
                    return tem;
                }
            }
        };

        binding.yearPicker.setFormatter(formatter);
        binding.yearPicker.setMaxValue(2099);
        binding.yearPicker.setMinValue(1970);
        // setValue comes after the bounds, so the loaded year is placed against 1970..2099 rather
        // than against the picker's default range.
        binding.yearPicker.setValue(year);
        binding.yearPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                year = newVal;
                // Re-encodes the whole year into indices 1 and 2, the same positions initPickers
                // read it from.
                byte[] yearBytes =ByteUtils.uInt16ToBytesLe(year);
                timeBytes[1]=yearBytes[0];
                timeBytes[2]=yearBytes[1];
            }
        });

        binding.monthPicker.setFormatter(formatter);
        binding.monthPicker.setMaxValue(12);
        binding.monthPicker.setMinValue(1);
        binding.monthPicker.setValue(month);
        binding.monthPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                month = newVal;
                // Narrowed to a byte; 1..12 fits without loss. The remaining pickers write their
                // single byte back in the same way.
                timeBytes[3]= (byte) month;
            }
        });

        binding.dayPicker.setFormatter(formatter);
        binding.dayPicker.setMaxValue(31);
        binding.dayPicker.setMinValue(1);
        binding.dayPicker.setValue(day);
        binding.dayPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                day = newVal;
                timeBytes[4]= (byte) day;
            }
        });

        binding.hourPicker.setFormatter(formatter);
        binding.hourPicker.setMaxValue(23);
        binding.hourPicker.setMinValue(0);
        binding.hourPicker.setValue(hour);
        binding.hourPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                hour = newVal;
                timeBytes[5]= (byte) hour;
            }
        });

        binding.minutePicker.setFormatter(formatter);
        binding.minutePicker.setMaxValue(59);
        binding.minutePicker.setMinValue(0);
        binding.minutePicker.setValue(minute);
        binding.minutePicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                minute = newVal;
                timeBytes[6]= (byte) minute;
            }
        });

        binding.secondPicker.setFormatter(formatter);
        binding.secondPicker.setMaxValue(59);
        binding.secondPicker.setMinValue(0);
        binding.secondPicker.setValue(second);
        binding.secondPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                second = newVal;
                timeBytes[7]= (byte) second;
            }
        });
    }
    @Override
    public void onClick(View v) {
        // Matches on view ids, so the layout's confirm and cancel views must carry tv_confirm and
        // tv_cancel. The dialog is dismissed before the listener is called.
        if (v.getId() == R.id.tv_confirm) {
            dismissDialog();
            listener.onResult(-1, resultValue);
        } else if (v.getId() == R.id.tv_cancel) {
            dismissDialog();
            listener.onResult(-3, 0);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflates and sets the content first, because both initPickers and bindListeners go
        // through binding.
        binding= DateTimeDialogBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        initPickers();
        bindListeners();
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Receives touches that no view inside the dialog consumed. Since cancel-on-outside-touch
        // is off, this is the path that closes the dialog and reports -3 for taps beyond the
        // window.
        if (isTouchOutside(getContext(), event)) {
            dismissDialog();
            listener.onResult(-3, 0);
        }
        return super.onTouchEvent(event);
    }




    public final boolean isTouchOutside(Context context, MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();
        int slop = ViewConfiguration.get(context).getScaledWindowTouchSlop();
        View decorView = getWindow().getDecorView();
        // Coordinates are relative to the window, so "outside" means more than the slop past an
        // edge. With a slop of 16 and a width of 1080, x = 1090 still counts as inside and x =
        // 1100 as outside. A tap above the dialog gives a negative y.
        return (x < -slop) || (y < -slop)
                || (x > (decorView.getWidth() + slop))
                || (y > (decorView.getHeight() + slop));
    }


    public void setOnItemClickListener(ResultListener listener) {
        this.listener = listener;
    }

    @Override
    public void show() {
        super.show();
    }

    public interface ResultListener {
        void onResult(int resultType, int resultValue);
    }
}
