/*
 * Inflates the date-and-time dialog layout and looks up its two action labels and six number
 * pickers once, so callers reach them as fields. Create it only through inflate, then give getRoot
 * to the dialog as its content.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.shanghaiyihao.inkjet.R;

/**
 * View binding of layout date_time_dialog, written by hand: confirm and cancel carry the ids
 * tv_confirm and tv_cancel, which DateTimeDialog.onClick compares.
 */
public final class DateTimeDialogBinding {
    private final View rootView;
    public final TextView confirmView, cancelView;
    public final NumberPicker yearPicker, monthPicker, dayPicker, hourPicker, minutePicker, secondPicker;

    /**
     * Private so that every instance comes from inflate; an id missing from the layout leaves its
     * field null.
     */
    private DateTimeDialogBinding(View rootView) {
        this.rootView = rootView;
        confirmView = rootView.findViewById(R.id.tv_confirm);
        cancelView = rootView.findViewById(R.id.tv_cancel);
        yearPicker = rootView.findViewById(R.id.year_picker);
        monthPicker = rootView.findViewById(R.id.month_picker);
        dayPicker = rootView.findViewById(R.id.day_picker);
        hourPicker = rootView.findViewById(R.id.hour_picker);
        minutePicker = rootView.findViewById(R.id.minute_picker);
        secondPicker = rootView.findViewById(R.id.second_picker);
    }

    public static DateTimeDialogBinding inflate(LayoutInflater inflater) {
        // With no parent, the root is not attached here and its layout_ attributes are not
        // applied.
        return new DateTimeDialogBinding(inflater.inflate(R.layout.date_time_dialog, null, false));
    }

    public View getRoot() {
        return rootView;
    }
}
