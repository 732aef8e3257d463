/*
 * Builds each dialog on a bare Robolectric activity, fills in its views as a user would, and
 * checks what reaches the listener, recorded in results as "which:value" strings. A confirm that
 * passes the dialog's checks reports -1 and dismisses the dialog. A rejected entry only raises a
 * toast and leaves the dialog showing. Cancel reports -3. The date-time dialog is checked for
 * writing the picked fields back into the very byte block it was handed.
 */
package app.ui.dialog;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.NumberPicker;

import app.util.PrefsUtil;

import com.shanghaiyihao.inkjet.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** The text input, date-time and device file dialogs, driven through their own layouts as the screens open them. */
@RunWith(RobolectricTestRunner.class)
public class DialogsTest {
    /**
     * Passed to every dialog built here, so only behaviour differs between the tests.
     */
    private static final int STYLE = R.style.ActionSheetDialogStyle1;
    /**
     * JUnit makes a new instance for each test method, so this list starts empty in every test and
     * entries from one test never leak into another.
     */
    private final List<String> results = new ArrayList<>();
    private Activity activity;

    @Before
    public void setUp() {
        // setup() takes the activity through create, start and resume, so a dialog built on it has
        // a live window to show on.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Follows the user's path: type into et_contents, then press tv_confirm. Any layout the text
     * dialog uses must carry both ids.
     */
    private static void enter(Dialog dialog, String text) {
        ((EditText) dialog.findViewById(R.id.et_contents)).setText(text);
        dialog.findViewById(R.id.tv_confirm).performClick();
    }

    /** Moves a picker as a swipe does: the value changes and the dialog's listener hears it. */
    private static void pick(NumberPicker picker, int value) {
        // NumberPicker.setValue does not call the value-change listener, so the private
        // setValueInternal is called with notify set to true. That way the dialog's own listener
        // updates its state.
        ReflectionHelpers.callInstanceMethod(picker, "setValueInternal",
                ClassParameter.from(int.class, value), ClassParameter.from(boolean.class, true));
    }

    @Test
    public void numberEntryKeepsToItsRangeAndLength() {
        // Starts with value "5" and title "Speed", with the range 1 to 100 that the toast below
        // names.
        TextInputDialog dialog = new TextInputDialog(activity, STYLE, "5", "Speed", 1, 100);
        dialog.setOnItemClickListener((which, value) -> results.add(which + ":" + value));
        assertEquals("Speed", dialog.titleView.getText().toString());
        assertEquals("5", dialog.contentEdit.getText().toString());

        // 101 is one past the top of the range, so the range toast is shown and nothing is
        // reported.
        enter(dialog, "101");
        assertEquals("Enter a value from 1 to 100", ShadowToast.getTextOfLatestToast());
        // 0 is below the range and ten digits break the length rule. Neither reaches the listener,
        // and the dialog stays open through all three rejections.
        enter(dialog, "0");
        enter(dialog, "1234567890");
        assertEquals(activity.getString(R.string.data_length_long), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        assertTrue(results.isEmpty());

        // The spaces are trimmed before the checks, so 100, the top of the range, is accepted and
        // reported as -1:100.
        enter(dialog, " 100 ");
        assertFalse(dialog.isShowing());
        assertEquals(Arrays.asList("-1:100"), results);
    }

    @Test
    public void mode5TakesOnlyLettersAndDigitsAndCancelReportsMinus3() {
        // The stored preference switches the dialog to its other layout, so the ids that enter
        // relies on must exist there as well.
        PrefsUtil.putBoolean(activity, "default_ui", true); // the _1 layout
        TextInputDialog dialog = new TextInputDialog(activity, STYLE, "AB12", 5);
        dialog.setOnItemClickListener((which, value) -> results.add(which + ":" + value));
        assertEquals(activity.getString(R.string.edit_content_editor), dialog.titleView.getText().toString());

        // A space is neither letter nor digit, so mode 5 rejects it with the rules toast. The
        // Chinese characters are rejected the same way, so "letters" here means A to Z only.
        enter(dialog, "AB 12");
        assertEquals(activity.getString(R.string.text_does_not_rules), ShadowToast.getTextOfLatestToast());
        enter(dialog, "条码1");
        assertTrue(results.isEmpty());
        // Upper and lower case both pass. The text is reported exactly as typed.
        enter(dialog, "Ab12");
        assertEquals(Arrays.asList("-1:Ab12"), results);

        // The second dialog shares the results list, so its cancel is appended after the first
        // entry, and its value is empty.
        TextInputDialog other = new TextInputDialog(activity, STYLE, "x", 5);
        other.setOnItemClickListener((which, value) -> results.add(which + ":" + value));
        other.findViewById(R.id.tv_cancel).performClick();
        assertFalse(other.isShowing());
        assertEquals(Arrays.asList("-1:Ab12", "-3:"), results);
    }

    @Test
    public void dateTimeDialogWritesThePickedFieldsIntoTheBlock() {
        // system settings: sound on, 2024-05-06 07:08:09
        byte[] block = {1, (byte) 0xE8, 0x07, 5, 6, 7, 8, 9};
        // The dialog reads the block when it is built. The year comes from bytes 1 and 2 with the
        // low byte first (E8 07 gives 2024), the month from byte 3 and the second from byte 7.
        DateTimeDialog dialog = new DateTimeDialog(activity, STYLE, block);
        dialog.setOnItemClickListener((which, value) -> results.add(which + ":" + value));
        assertEquals(2024, dialog.binding.yearPicker.getValue());
        assertEquals(5, dialog.binding.monthPicker.getValue());
        assertEquals(9, dialog.binding.secondPicker.getValue());

        // Each pick goes through the listener, so the dialog's held fields follow the pickers
        // before confirm.
        pick(dialog.binding.yearPicker, 2031);
        pick(dialog.binding.monthPicker, 12);
        pick(dialog.binding.dayPicker, 31);
        pick(dialog.binding.secondPicker, 59);
        // Confirm writes into the same array the test still holds. 2031 lands as EF 07, low byte
        // first. The sound flag, hour and minute, which were never picked, keep their bytes, and
        // the listener gets -1 with value 0.
        dialog.binding.confirmView.performClick();
        assertArrayEquals(new byte[]{1, (byte) 0xEF, 0x07, 12, 31, 7, 8, 59}, block);
        assertEquals(Arrays.asList("-1:0"), results);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void deviceFileDialogReportsTheSlot() {
        // For slot 0 the picker is left as built. For 7 the picker is moved to 7. For -3 it is
        // moved to 3 and then cancelled, and the cancel reports -3:0, not the slot.
        for (int slot : new int[]{0, 7, -3}) {
            DeviceFileDialog dialog = new DeviceFileDialog(activity, STYLE);
            dialog.setOnItemClickListener((which, value) -> results.add(which + ":" + value));
            // Ten is the highest slot the picker offers.
            assertEquals(10, dialog.pickerFile.getMaxValue());
            if (slot != 0) {
                pick(dialog.pickerFile, Math.abs(slot));
            }
            // A negative slot stands for the cancel path in this loop.
            dialog.findViewById(slot < 0 ? R.id.tv_cancel : R.id.tv_confirm).performClick();
            assertFalse(dialog.isShowing());
        }
        // left alone it gives slot 1
        assertEquals(Arrays.asList("-1:1", "-1:7", "-3:0"), results);
    }
}
