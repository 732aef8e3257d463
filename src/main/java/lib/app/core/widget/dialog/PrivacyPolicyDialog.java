/*
 * Builds a full-width consent dialog that shows itself from its constructor, so creating one is
 * enough to display it. The text is HTML built from a string resource and the two URLs in
 * AppConfig. Either button closes the dialog and passes a code to listener. setOnItemClickListener
 * must be called before any tap, because onClick calls listener directly.
 */
package lib.app.core.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;

import app.config.AppConfig;

import com.shanghaiyihao.inkjet.R;

/**
 * Centered consent dialog with links to the terms of use and the privacy policy. Agree reports -1,
 * disagree -3. Back and outside touch do nothing: only a choice closes it.
 */
public class PrivacyPolicyDialog extends Dialog implements View.OnClickListener {
    /**
     * Receives -1 for agree and -3 for disagree.
     */
    public OnItemClickListener listener;

    /**
     * The dialog is showing when this returns.
     */
    public PrivacyPolicyDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        initWindow();
    }

    public void initWindow() {
        // Cancelable is set to false here, and outside touches are turned off below, so the two
        // buttons are the only way to close the dialog.
        setCancelable(false);
        Window window = this.getWindow();
        // 90 px of side padding on the decor view keeps a margin on each side of a window that is
        // otherwise full width.
        window.getDecorView().setPadding(90, 0, 90, 0);
        window.setGravity(Gravity.RELATIVE_LAYOUT_DIRECTION | Gravity.CENTER);
        WindowManager.LayoutParams lp = window.getAttributes();
        // MATCH_PARENT width together with the padding above; the height wraps the content.
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        setCanceledOnTouchOutside(false);
        // show() runs onCreate, which inflates the layout and wires the buttons. All of that
        // happens inside the constructor, before the caller can set a listener.
        show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_privacy_policy);
        TextView content = findViewById(R.id.tv_privacy_content);
        // The two links open the pages in the browser.
        content.setText(Html.fromHtml(getContext().getString(R.string.sheet_privacy_content, AppConfig.licenseUrl, AppConfig.privacyUrl)));
        // LinkMovementMethod makes the anchors produced by fromHtml respond to taps; without it
        // the links only render.
        content.setMovementMethod(LinkMovementMethod.getInstance());
        findViewById(R.id.tv_confirm).setOnClickListener(this);
        findViewById(R.id.tv_cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Dismisses before notifying, so the listener runs with the dialog already closed. Any
        // view id other than tv_confirm maps to -3.
        dismiss();
        listener.onItemClick(v.getId() == R.id.tv_confirm ? -1 : -3);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(int type);
    }
}
