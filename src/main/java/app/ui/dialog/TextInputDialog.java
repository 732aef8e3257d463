/*
 * Shows a centred dialog with a single text field and returns the entered text to an
 * InputListener. One constructor takes a mode that picks the title, the button text and any extra
 * checks. The other sets mode -1, which accepts whole numbers within an inclusive range. Both
 * store their arguments and then call show(), whose onCreate picks one of two layouts by a stored
 * preference, fills the views and wires the handlers. Confirm validates the trimmed text and
 * reports -1 with it. Cancel, back and an outside touch report -3 with an empty string, and every
 * close hides the soft keyboard first.
 */
package app.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import app.util.PrefsUtil;

import com.shanghaiyihao.inkjet.R;

public class TextInputDialog extends Dialog implements View.OnClickListener {
    public EditText contentEdit;
    public TextView titleView,cancelView,confirmView;
    /**
     * Kept for the toasts, the preference lookup and the keyboard service used after construction.
     */
    public Context context;
    /**
     * -1 means numeric range input. Modes 0, 5, 6, 77 and 78 change the title and button text, and
     * mode 5 also limits which characters are allowed.
     */
    public int mode = -1;
    /**
     * Inclusive bounds, checked only in mode -1.
     */
    public int minValue = 0, maxValue = 1;
    public InputListener listener;
    public String content, title;

    public TextInputDialog(@NonNull Context context, int themeResId, String content, int mode) {
        super(context, themeResId);
        this.context = context;
        this.content = content;
        this.mode = mode;
        // Fields are set before initWindow, because the show() there runs onCreate, which reads
        // content, mode and title.
        initWindow();
    }

    public TextInputDialog(@NonNull Context context, int themeResId, String content, String title, int minValue, int maxValue) {
        super(context, themeResId);
        this.context = context;
        this.content = content;
        this.title = title;
        this.mode = -1;
        this.minValue = minValue;
        this.maxValue = maxValue;
        initWindow();
    }

    public void dismissDialog() {
        // Hides the keyboard through the decor view's window token before the dialog is dismissed.
        hideKeyboard();
        cancel();
        dismiss();
    }

    public void hideKeyboard() {
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
    }


    public void initWindow() {
        setCancelable(false);
        Window window = this.getWindow();
        // A 90 px side padding on a MATCH_PARENT window leaves a margin on both sides of the
        // centred dialog.
        window.getDecorView().setPadding(90, 0, 90, 0);
        window.setGravity(Gravity.RELATIVE_LAYOUT_DIRECTION | Gravity.CENTER);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        setCanceledOnTouchOutside(false);
        show();
    }

    public final void bindListeners() {
        cancelView.setOnClickListener(this);
        confirmView.setOnClickListener(this);
        setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Only key-up is handled, so each back press reports one -3 result with empty
                // text.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    dismissDialog();
                    listener.onResult(-3, "");
                }
                return false;
            }
        });
    }

    public final void initViews(){
        titleView=findViewById(R.id.tv_con_title);
        contentEdit =findViewById(R.id.et_contents);
        cancelView = findViewById(R.id.tv_cancel);
        confirmView = findViewById(R.id.tv_confirm);
        // Numeric mode limits the keyboard to digits and uses the caller's title. Modes not listed
        // in the switch keep the texts defined in the layout.
        if (mode==-1){
            confirmView.setText(R.string.dialog_confirm);
            titleView.setText(title);
            contentEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        } else {
            switch (mode){
                case 0:
                case 5:
                case 6:
                    confirmView.setText(R.string.dialog_confirm);
                    titleView.setText(R.string.edit_content_editor);
                    break;
                case 77:
                    confirmView.setText(R.string.save);
                    titleView.setText(R.string.dialog_please_enter_file_name);
                    break;
                case 78:
                    confirmView.setText(R.string.save);
                    titleView.setText(R.string.dialog_please_enter_file_name);
                    break;
            }

        }
        // Set for every mode, so the field always starts with the caller's text.
        contentEdit.setText(content);
    }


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
            content = contentEdit.getText().toString().trim();
            // Empty or whitespace-only input is ignored and the dialog stays open.
            if (content.length() <= 0) return;
            // A limit of nine characters keeps parseInt below the int limit. "999999999" parses,
            // while a ten-digit value is turned away here with a toast.
            if (mode == -1 && content.length() > 9) {
                Toast.makeText(context, R.string.data_length_long, Toast.LENGTH_SHORT).show();
                return;
            }
            if (mode == -1) {
                int data = Integer.parseInt(content);
                // Bounds are inclusive. With 1 and 100, "100" passes, while "150" shows the
                // formatted min and max message and keeps the dialog open.
                if (data < minValue || data > maxValue) {
                    String message = String.format(context.getResources().getString(R.string.welcome_messages), minValue, maxValue);
                    Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                    return;
                }
            }
            if (mode == 5) {
                // only ASCII letters and digits are allowed
                for (int i = 0; i < content.length(); i++) {
                    char c = content.charAt(i);
                    // Accepts 0x30–0x39, 0x41–0x5A and 0x61–0x7A. For "AB-1" the check fails at
                    // '-', the rule message is shown and the dialog stays open.
                    if (((c < 0x30) || (c > 0x39)) && ((c < 0x41) || (c > 0x5A)) && ((c < 0x61) || (c > 0x7A))) {
                        Toast.makeText(context, R.string.text_does_not_rules, Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
            }
            // Only input that passed every check for its mode reaches this point, and the trimmed
            // text is what gets returned.
            dismissDialog();
            listener.onResult(-1, content);
        } else if (v.getId() == R.id.tv_cancel) {
            dismissDialog();
            listener.onResult(-3, "");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both layouts must provide tv_con_title, et_contents, tv_cancel and tv_confirm, since
        // initViews looks them up by id.
        if (PrefsUtil.getBoolean(context, "default_ui")) {
            setContentView(R.layout.dialog_set_contents_1);
        } else {
            setContentView(R.layout.dialog_set_contents);
        }
        initViews();
        bindListeners();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Closes on taps more than the window slop beyond the dialog's edges. This is the only
        // outside-touch path, since auto-cancel is off.
        if (isTouchOutside(getContext(), event)) {
            dismissDialog();
            listener.onResult(-3, "");
        }
        return super.onTouchEvent(event);
    }


    public void setOnItemClickListener(InputListener listener) {
        this.listener = listener;
    }

    @Override
    public void show() {
        super.show();
    }

    public interface InputListener {
        void onResult(int resultType, String resultValue);
    }
}
