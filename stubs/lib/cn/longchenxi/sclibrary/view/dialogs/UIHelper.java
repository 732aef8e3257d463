package cn.longchenxi.sclibrary.view.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * STAND-IN for the sclibrary (cn.longchenxi.sclibrary) loading dialog, which no registry serves:
 * one spinner with a message, shown, relabelled and hidden through these statics.
 */
public class UIHelper {
    private static Dialog loadingDialog;
    private static TextView loadingText;

    public static void showDialogForLoading(Context context, String msg, boolean cancelable) {
        hideDialogForLoading();
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        int padding = (int) (24 * context.getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, padding);
        layout.setBackgroundColor(0xCC000000);
        layout.addView(new ProgressBar(context));
        loadingText = new TextView(context);
        loadingText.setTextColor(Color.WHITE);
        loadingText.setText(msg);
        layout.addView(loadingText);
        loadingDialog = new Dialog(context);
        loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        loadingDialog.setContentView(layout);
        loadingDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        loadingDialog.setCancelable(cancelable);
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.show();
    }

    /** Changes the message of the dialog on show; does nothing when none is shown. */
    public static void setLoadingText(String msg) {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingText.setText(msg);
        }
    }

    /** Closes the dialog on show; safe to call when none is shown. */
    public static void hideDialogForLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        loadingDialog = null;
        loadingText = null;
    }
}
