/*
 * Shows string options in a bottom sheet and reports the user's choice. The constructor shows the
 * dialog, and that first show runs onCreate to build the list and wire listeners, so the result
 * listener can be set afterwards. Row taps only move selectedPosition. Nothing is reported until
 * confirm, cancel, back or an outside touch, and each of these closes the sheet before calling the
 * listener.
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.annotation.NonNull;

import com.shanghaiyihao.inkjet.R;

import java.util.Arrays;

/**
 * Bottom-anchored list of options with the current one marked. Confirm reports -1 with the marked
 * position; cancel, back and outside touch report -3 with 0.
 */
public class OptionSheetDialog extends Dialog implements View.OnClickListener {
    public ListView optionList;
    public OptionSelectListener listener;
    public String[] options;
    /**
     * The option equal to the given text, else the first, so a confirm always gives a valid index.
     */
    public int selectedPosition;

    /**
     * selected may be null or "". The dialog is showing when this returns.
     */
    public OptionSheetDialog(@NonNull Context context, int themeResId, String[] options, String selected) {
        super(context, themeResId);
        this.options = options;
        // Example: with options {"A", "B"}, "B" gives 1, while "C" or null gives indexOf -1 and so
        // 0.
        this.selectedPosition = Math.max(0, Arrays.asList(options).indexOf(selected));
        initWindow();
    }

    public void dismissDialog() {
        cancel();
        dismiss();
    }

    public void initWindow() {
        // Back and outside touches are left to the key listener and onTouchEvent, so they report
        // -3 instead of closing silently.
        setCancelable(false);
        Window window = this.getWindow();
        window.getDecorView().setPadding(0, 0, 0, 0);
        window.setGravity(Gravity.RELATIVE_LAYOUT_DIRECTION | Gravity.BOTTOM);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        setCanceledOnTouchOutside(false);
        // This first show runs onCreate, so the list exists once the constructor returns.
        show();
    }

    public final void bindListeners() {
        findViewById(R.id.tv_confirm).setOnClickListener(this);
        findViewById(R.id.tv_cancel).setOnClickListener(this);
        optionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only remembers the row; confirm reads it later.
                selectedPosition = position;
            }
        });
        setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    dismissDialog();
                    // Acts on key up only, so one press reports once; returning false leaves the
                    // rest to the default, which does not close a dialog that is not cancelable.
                    listener.onOptionSelected(-3, 0);
                }
                return false;
            }
        });
    }

    public final void initList() {
        optionList = findViewById(R.id.lv_options);
        optionList.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_single_choice, options));
        // Checks the starting option, so the list opens with it marked.
        optionList.setItemChecked(selectedPosition, true);
    }

    public final boolean isTouchOutside(Context context, MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();
        int slop = ViewConfiguration.get(context).getScaledWindowTouchSlop();
        View decorView = getWindow().getDecorView();
        // Touches within the slop margin past the window's edge still count as inside.
        return (x < -slop) || (y < -slop)
                || (x > (decorView.getWidth() + slop))
                || (y > (decorView.getHeight() + slop));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_confirm) {
            dismissDialog();
            // Reports the last tapped row, or the starting option when no row was tapped.
            listener.onOptionSelected(-1, selectedPosition);
        } else if (v.getId() == R.id.tv_cancel) {
            dismissDialog();
            listener.onOptionSelected(-3, 0);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_option_sheet);
        initList();
        bindListeners();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Reached only by touches the window's views did not consume.
        if (isTouchOutside(getContext(), event)) {
            dismissDialog();
            listener.onOptionSelected(-3, 0);
        }
        return super.onTouchEvent(event);
    }

    public void setOnItemClickListener(OptionSelectListener listener) {
        this.listener = listener;
    }

    /**
     * which is -1 for confirm or -3 for cancel; position means something only with -1.
     */
    public interface OptionSelectListener {
        void onOptionSelected(int which, int position);
    }
}
