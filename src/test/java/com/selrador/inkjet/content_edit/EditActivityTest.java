/*
 * Robolectric tests that drive EditActivity through its own views and dialogs while the
 * PrinterLink rule serves a printer, then check the resulting items, saved files and printer
 * state. The open, click, choose and enter helpers each run a step and let posted main-thread work
 * finish, so every assertion sees the updated screen. The tests read the editor's state through
 * EditActivity's static selectedItem, items and moveLayout. describe flattens the items into
 * strings, so a layout taken before saving can be compared with the one reloaded from disk.
 */
package com.selrador.inkjet.content_edit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;

import app.ui.dialog.OptionSheetDialog;
import app.util.PrefsUtil;

import com.google.zxing.oned.Code128Writer;
import com.obbevo.baselib.bean.CodePicInfo;
import com.obbevo.baselib.bean.DateTimeInfo;
import com.obbevo.baselib.bean.PicInfo;
import com.obbevo.baselib.bean.PrintItem;
import com.obbevo.baselib.bean.SerialNumberInfo;
import com.obbevo.baselib.bean.WordInfo;
import com.obbevo.baselib.view.FreedonDrawImageView;
import com.selrador.inkjet.PrinterLink;
import com.shanghaiyihao.inkjet.R;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The editor and its preview, driven through their own controls, with the printer stand-in linked. */
@RunWith(RobolectricTestRunner.class)
public class EditActivityTest {
    /**
     * The rule gives the tests link.printer, whose counter settings and file slots the assertions
     * read back.
     */
    @Rule
    public PrinterLink link = new PrinterLink();
    /**
     * Kept in a field so that open can close an earlier activity before building the next, and
     * close can tear down the last one.
     */
    private ActivityController<EditActivity> screen;
    private EditActivity edit;

    /** Closes the editor, as the user leaves it (it stops listening for items). */
    @After
    public void close() {
        screen.pause().stop().destroy();
    }

    /**
     * setup() takes the activity through create, start and resume. The first test calls open
     * twice, so the first editor is closed before the second one starts.
     */
    private void open(Intent intent) {
        if (screen != null) {
            close();
        }
        screen = Robolectric.buildActivity(EditActivity.class, intent).setup();
        edit = screen.get();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Idling the looper after the click lets dialogs and posted UI updates appear before the next
     * step looks for them.
     */
    private void click(int id) {
        edit.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * The latest dialog must be an OptionSheetDialog, or the cast fails. The item click marks the
     * option and tv_confirm applies it.
     */
    private static void choose(int position) {
        OptionSheetDialog sheet = (OptionSheetDialog) ShadowDialog.getLatestDialog();
        sheet.optionList.performItemClick(null, position, position);
        sheet.findViewById(R.id.tv_confirm).performClick();
    }

    /**
     * Works only on a dialog that has et_contents and tv_confirm views, such as the content,
     * save-name and bar-code input dialogs used below.
     */
    private static void enter(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_contents)).setText(text);
        dialog.findViewById(R.id.tv_confirm).performClick();
    }

    /**
     * Reads the activity's static field, so the result is whichever item the editor selected last,
     * whether by adding it or by clicking it on the canvas.
     */
    private PrintItem selected() {
        return EditActivity.selectedItem;
    }

    /** One line per item: its kind, place and the values its panel edits. */
    private static List<String> describe(List<PrintItem> items) {
        // The lines keep the order of the list, so two layouts match only when the same items come
        // in the same order with the same values.
        List<String> lines = new ArrayList<>();
        for (PrintItem item : items) {
            String line = item.getType() + "@" + item.getPhoneLocX() + "," + item.getPhoneLocY();
            if (item instanceof WordInfo) {
                WordInfo w = (WordInfo) item;
                line += " " + w.getWord() + " " + w.getOneWordHeight() + " " + w.getInterval() + " " + w.getDirection() + " " + w.getFontName();
            }
            if (item instanceof SerialNumberInfo) {
                line += " n" + ((SerialNumberInfo) item).getNumberType();
            }
            if (item instanceof DateTimeInfo) {
                line += " d" + ((DateTimeInfo) item).getDateType();
            }
            if (item instanceof PicInfo) {
                PicInfo p = (PicInfo) item;
                line += " " + p.getPath() + " " + p.getOneWidth() + "x" + p.getOneHeight();
            }
            if (item instanceof CodePicInfo) {
                CodePicInfo c = (CodePicInfo) item;
                line += " " + c.getContent() + " " + c.getRealWidth() + "x" + c.getRealHeight() + " " + c.getCodeMultiple() + " " + c.isShowText();
            }
            lines.add(line);
        }
        return lines;
    }

    @Test
    public void addsEditsMovesDeletesEachKindThenSavesAndReloadsTheLayout() throws Exception {
        // the counters' digits come from the printer (262) once it reports itself linked
        PrefsUtil.putInt(RuntimeEnvironment.getApplication(), "num_digits_2", 9);
        // The value is written before the editor opens, so the wait below passes only after the
        // app has stored the printer's own digit count over it.
        open(new Intent());
        PrinterLink.await("the printer's digits", () -> PrefsUtil.getInt(edit, "num_digits_2") == link.printer.counterSettings()[20]);
        click(R.id.ll_add_text);
        // A new text item starts with the prompt string as its content until the user enters
        // something.
        assertEquals(edit.getString(R.string.edit_please_enter_content), edit.contentValue.getText().toString());
        click(R.id.fl_label_1_1);
        enter("AB");
        assertEquals("AB", ((WordInfo) selected()).getWord());
        click(R.id.tv_label_2);
        assertEquals(View.VISIBLE, edit.label2Panel.getVisibility());
        // One press each on the size and spacing steppers gives the 49 and 1 asserted below.
        edit.sizeStepper.plusButton.performClick();
        edit.spaceStepper.plusButton.performClick();
        click(R.id.tv_label_21_direction);
        // Option 1 of the direction sheet is shown as "90°".
        choose(1);
        // the font list holds font_array and the fonts copied into /Inkjet on the first start
        PrinterLink.await("the fonts", () -> PrefsUtil.getBoolean(edit, "font_status"));
        click(R.id.tv_label_21_font);
        // Font option 6 is only there after the fonts are copied, which is why the wait above
        // comes first; the assertion below shows it is DejaVuSans.
        choose(6);
        WordInfo text = (WordInfo) selected();
        assertEquals(49, text.getOneWordHeight());
        assertEquals(1, text.getInterval());
        assertEquals("90°", edit.directionText.getText().toString());
        assertEquals("DejaVuSans", text.getFontName());

        click(R.id.ll_date);
        click(R.id.fl_label_1_2);
        // Option 3 of the date formats shows the year alone, which is checked against a "yyyy"
        // format of today's date.
        choose(3);
        assertEquals(new SimpleDateFormat("yyyy").format(new Date()), ((DateTimeInfo) selected()).getWord());

        click(R.id.ll_add_image);
        ShadowActivity.IntentForResult pick = shadowOf(edit).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        File png = new File(Environment.getExternalStorageDirectory(), "logo.png");
        // A 40x20 PNG has a 2:1 shape. After one press of minus the picture is 149 high and 298
        // wide, so the 2:1 ratio is kept.
        Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(png));
        shadowOf(edit).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        ShadowLooper.idleMainLooper();
        edit.sizeStepper2.minusButton.performClick();
        PicInfo picture = (PicInfo) selected();
        assertEquals(png.getPath(), picture.getPath());
        assertEquals(149, picture.getOneHeight());
        assertEquals(298, picture.getOneWidth());

        click(R.id.ll_add_counter);
        click(R.id.fl_label_1_2);
        choose(1);
        SerialNumberInfo counter = (SerialNumberInfo) selected();
        assertEquals(1, counter.getNumberType());
        // The counter's text is as long as the digit count in byte 20 of the printer's counter
        // settings.
        assertEquals(link.printer.counterSettings()[20], counter.getWord().length());

        click(R.id.ll_add_section);
        // the section's marker draws dark on the canvas
        View section = EditActivity.moveLayout.findViewById(105);
        Bitmap marker = Bitmap.createBitmap(section.getWidth(), section.getHeight(), Bitmap.Config.ARGB_8888);
        section.draw(new Canvas(marker));
        int[] pixels = new int[marker.getWidth() * marker.getHeight()];
        marker.getPixels(pixels, 0, marker.getWidth(), 0, 0, marker.getWidth(), marker.getHeight());
        // At least one pixel must be pure opaque black; a lighter or translucent marker would fail
        // here.
        assertTrue(Arrays.stream(pixels).anyMatch(p -> p == Color.BLACK));
        click(R.id.ll_add_bar_code);
        click(R.id.fl_label_1_1);
        enter("987");
        edit.heightStepper.plusButton.performClick();
        // The width stepper sets the multiple to 2. Entering "987" again must keep that multiple
        // rather than reset it.
        edit.widthStepper.plusButton.performClick();
        // new content keeps the width multiple
        click(R.id.fl_label_1_1);
        enter("987");
        click(R.id.bt_label_23_num);
        // Option 1 of the number sheet turns the text under the bar code off, as the isShowText
        // assertion checks.
        choose(1);
        CodePicInfo bar = (CodePicInfo) selected();
        assertEquals("987", bar.getContent());
        // encode returns one boolean per module, so the real width is 2 times the module count of
        // "987".
        assertEquals(2 * new Code128Writer().encode("987").length, bar.getRealWidth(), 0);
        assertEquals(66, bar.getRealHeight(), 0);
        assertFalse(bar.isShowText());

        click(R.id.ll_add_qr_code);
        edit.sizeStepper2.minusButton.performClick();
        assertEquals(149, ((CodePicInfo) selected()).getRealWidth(), 0);
        // Seven items: text, date, picture, counter, section, bar code and QR code.
        assertEquals(7, EditActivity.items.size());

        // select the text on the canvas and move it with the arrows: 2 right, 2 down, 1 left, 1 up
        FreedonDrawImageView textView = EditActivity.moveLayout.findViewById(101);
        // Clicking the canvas view selects its item again, so the panels show "AB" and the arrows
        // act on the text.
        textView.performClick();
        assertEquals("AB", edit.contentValue.getText().toString());
        click(R.id.tv_label_3);
        assertEquals(View.VISIBLE, edit.label3Panel.getVisibility());
        float x = textView.getX(), y = textView.getY();
        // The net move is one step right and one step down. The +10 assertions show that each
        // arrow press moves the item 10 pixels, and that the item's stored location moves along
        // with its view.
        for (int id : new int[]{R.id.ib_right, R.id.ib_right, R.id.ib_bottom, R.id.ib_bottom, R.id.ib_left, R.id.ib_top}) {
            click(id);
        }
        assertEquals(x + 10, textView.getX(), 0);
        assertEquals(y + 10, textView.getY(), 0);
        assertEquals(x + 10, text.getPhoneLocX(), 0);
        assertEquals(y + 10, text.getPhoneLocY(), 0);

        // delete the section
        EditActivity.moveLayout.findViewById(105).performClick();
        click(R.id.ll_delete);
        assertEquals(6, EditActivity.items.size());
        assertNull(EditActivity.moveLayout.findViewById(105));

        // A snapshot taken before the preview and the save, compared with the reloaded layout at
        // the end.
        List<String> layout = describe(EditActivity.items);
        // the 1:1 preview shows the same items, its texts in the chosen language, and closes
        PrefsUtil.putInt(edit, "yuyan", 3);
        click(R.id.ll_preview);
        // The preview is built from the intent the editor just started, not from a new one.
        PreviewActivity preview = Robolectric.buildActivity(PreviewActivity.class, shadowOf(edit).getNextStartedActivity()).setup().get();
        assertEquals("1:1 preview", preview.titleText.getText().toString());
        assertEquals(6, preview.canvasLayout.getChildCount());
        for (int i = 0; i < 6; i++) {
            FreedonDrawImageView shown = (FreedonDrawImageView) preview.canvasLayout.getChildAt(i);
            // The preview shows the editor's own item objects, in list order, with each x position
            // scaled by scaleRatio.
            assertSame(EditActivity.items.get(i), shown.getInfo());
            assertEquals(shown.getInfo().getPhoneLocX() * preview.scaleRatio, shown.getX(), 0.01);
            assertTrue(shown.getWidth() > 0);
        }
        preview.findViewById(R.id.ll_close_preview).performClick();
        assertTrue(preview.isFinishing());

        click(R.id.tv_save_file);
        // Enter fills the name dialog. The layout is then written to Inkjet/config/<name>.config,
        // and the name is kept as file_name.
        enter("lab");
        assertTrue(new File(Environment.getExternalStorageDirectory(), "Inkjet/config/lab.config").exists());
        assertEquals("lab", PrefsUtil.getString(edit, "file_name"));

        // type 0 together with file_name2 makes the editor load the saved file; open closes the
        // first editor first.
        open(new Intent().putExtra("file_name2", "lab").putExtra("type", 0));
        assertEquals(layout, describe(EditActivity.items));
        for (PrintItem item : EditActivity.items) {
            // A view placed at its item's stored location shows that the reload restored positions
            // as well as values.
            View view = EditActivity.moveLayout.findViewById(item.getId() + 100);
            assertEquals(item.getPhoneLocX(), view.getX(), 0);
            assertEquals(item.getPhoneLocY(), view.getY(), 0);
        }
    }

    @Test
    public void savingADeviceLabelRendersItAndSendsItToThePrintersSlot() throws Exception {
        // file_name is set to "lab" beforehand, so the assertion below can show that saving to the
        // printer leaves it unchanged.
        PrefsUtil.putString(RuntimeEnvironment.getApplication(), "file_name", "lab");
        // type 1 with file_no 3 edits the label in the printer's slot 3 instead of a file on the
        // phone.
        open(new Intent().putExtra("type", 1).putExtra("file_no", 3));
        for (int id : new int[]{R.id.ll_add_text, R.id.ll_date, R.id.ll_add_counter, R.id.ll_add_bar_code, R.id.ll_add_qr_code}) {
            click(id);
        }
        click(R.id.tv_save_file);
        // The save finishes only when the printer replies, so the test waits for the success toast
        // instead of idling once.
        PrinterLink.await("the printer's reply", () -> edit.getString(R.string.file_distribution_succeeded).equals(ShadowToast.getTextOfLatestToast()));
        // The latest dialog at this point must be the one shown during the send, and it is closed
        // after the reply.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // the main screen keeps showing the phone's label
        assertEquals("lab", PrefsUtil.getString(edit, "file_name"));
        // file_data maps the two-digit slot number to the time string that names the device copy,
        // such as "03" to the millis in 3-<millis>.config.
        String millis = (String) ((Map<?, ?>) PrefsUtil.getObject(edit, "file_data")).get("03");
        byte[] config = Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), "Inkjet/DeviceConfig/3-" + millis + ".config").toPath());
        byte[] slot = link.printer.slot(3);
        // Only the tail of the slot is compared, so the slot may hold other bytes before the
        // config file.
        assertArrayEquals(config, Arrays.copyOfRange(slot, slot.length - config.length, slot.length));
    }
}
