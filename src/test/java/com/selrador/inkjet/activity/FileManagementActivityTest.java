/*
 * Exercises the file screens against a printer linked through the PrinterLink rule. It covers
 * listing, renaming, deleting and opening labels kept on the phone, sending one to a printer slot,
 * opening a slot's file from the printer and saving it back, and the older single-list screen.
 * Static helpers write label files in the editor's .config format under external storage folders
 * and read them back. They also drive list rows and input dialogs the way a user would. Most
 * checks compare file bytes on disk with what the printer slot or the editor intent carries,
 * waiting through PrinterLink.await where the printer answers asynchronously.
 */
package com.selrador.inkjet.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import app.render.ByteUtils;
import app.render.PrintJobRenderer;
import app.util.PrefsUtil;

import com.selrador.inkjet.PrinterLink;
import com.selrador.inkjet.content_edit.EditActivity;
import com.shanghaiyihao.inkjet.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** The file screens with the printer stand-in linked: phone files, printer slots and the old list. */
@RunWith(RobolectricTestRunner.class)
public class FileManagementActivityTest {
    @Rule
    public PrinterLink link = new PrinterLink();
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Folders sit under the external storage root; for example, dir("config") gives that root
     * followed by "/Inkjet/config/".
     */
    static String dir(String folder) {
        return Environment.getExternalStorageDirectory() + "/Inkjet/" + folder + "/";
    }

    /** A one-text label in the editor's .config format. */
    static byte[] label(String folder, String name) throws Exception {
        // Every key except the first, "size", gets the "list0" prefix, so "Type" is stored as
        // "list0Type" and "WordInfo_Word" as "list0WordInfo_Word".
        Properties p = new Properties();
        String[] kv = {"size", "1", "Type", "0", "RealLocXPX", "0", "RealLocYPX", "0", "RealWidthPX", "0",
                "RealHeightPX", "0", "PhoneLocXPX", "0", "PhoneLocYPX", "0", "PhoneWidthPX", "0", "PhoneHeightPX", "0",
                "Path", "", "Id", "1", "id", "1", "tag", "0", "Path0to9", "null", "Direction", "0", "jiancu", "0",
                "WordInfo_OneWordHeight", "30", "WordInfo_OneWordWidth", "30", "WordInfo_Word", "AB",
                "WordInfo_RatioWH", "0", "WordInfo_Interval", "2", "WordInfo_Font", "0", "WordInfo_FontType", "0",
                "WordInfo_fujianju", "false", "fontname", "默认"};
        for (int k = 0; k < kv.length; k += 2) {
            p.setProperty((k == 0 ? "" : "list0") + kv[k], kv[k + 1]);
        }
        ByteArrayOutputStream text = new ByteArrayOutputStream();
        // store() also writes a timestamp line, so the returned bytes match the file only as
        // written by this call; tests compare against them instead of rebuilding the text.
        p.store(text, "");
        new File(dir(folder)).mkdirs();
        Files.write(new File(dir(folder) + name + ".config").toPath(), text.toByteArray());
        return text.toByteArray();
    }

    static byte[] read(String folder, String name) throws Exception {
        return Files.readAllBytes(new File(dir(folder) + name + ".config").toPath());
    }

    /**
     * Reads every adapter item as a String, which holds for these lists because their items are
     * file names.
     */
    static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.add((String) list.getAdapter().getItem(i));
        }
        return rows;
    }

    static void tap(ListView list, int row) {
        // Builds the row's view from the adapter and passes the row as both position and id, as a
        // real tap would.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
    }

    /**
     * Fills the latest input dialog and confirms it; the dialog is returned so a test can check
     * whether it stayed open.
     */
    static Dialog enter(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_contents)).setText(text);
        dialog.findViewById(R.id.tv_confirm).performClick();
        return dialog;
    }

    static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work that the confirmation posted to the main looper before the test looks at
        // the result.
        ShadowLooper.idleMainLooper();
    }

    static ListView tab(FileManagementActivity screen, int index) {
        // The pager's fragments are list views: index 0 holds phone files and index 1 holds
        // printer slots.
        return (ListView) screen.pagerAdapter.getFragments().get(index).getView();
    }

    @Test
    public void phoneFilesAreRenamedSentToASlotDeletedAndOpened() throws Exception {
        label("config", "alpha");
        label("config", "beta");
        FileManagementActivity screen = Robolectric.buildActivity(FileManagementActivity.class).setup().get();
        ListView files = tab(screen, 0);
        assertEquals(Arrays.asList("alpha", "beta"), rows(files));
        // Without the "status" extra, the printer tab stays hidden.
        assertEquals(View.GONE, screen.tabViews[1].getVisibility());

        tap(files, 0);
        screen.findViewById(R.id.ll_rename_file).performClick();
        enter("gamma");
        assertEquals(Arrays.asList("gamma", "beta"), rows(files));
        assertTrue(new File(dir("config") + "gamma.config").exists());
        assertFalse(new File(dir("config") + "alpha.config").exists());

        // the renamed file stays selected
        screen.findViewById(R.id.ll_send_device).performClick();
        Dialog slots = ShadowDialog.getLatestDialog();
        // Sets the slot picker to 3 and reports the change to its listener, as a user scroll
        // would.
        ReflectionHelpers.callInstanceMethod(slots.findViewById(R.id.npv_device_file), "setValueInternal",
                ClassParameter.from(int.class, 3), ClassParameter.from(boolean.class, true));
        slots.findViewById(R.id.tv_confirm).performClick();
        // The sent copy is named from the slot number and the "file_data" map entry under the key
        // "03", giving "3-" followed by that entry.
        String sent = "3-" + ((Map<?, ?>) PrefsUtil.getObject(app, "file_data")).get("03");
        byte[] config = read("DeviceConfig", sent);
        // The copy kept for the printer matches the phone file byte for byte.
        assertArrayEquals(read("config", "gamma"), config);
        PrinterLink.await("the success toast", () -> app.getString(R.string.file_distribution_succeeded)
                .equals(ShadowToast.getTextOfLatestToast()));
        byte[] slot = link.printer.slot(3);
        // The slot data starts with a header whose 32-bit little-endian value at byte 12 is the
        // offset of the label bytes, so everything from that offset to the end must equal the
        // .config file.
        assertArrayEquals(config, Arrays.copyOfRange(slot, ByteUtils.readUInt32LeAt(slot, 12), slot.length));

        tap(files, 1);
        screen.findViewById(R.id.ll_delete_file).performClick();
        confirm();
        assertEquals(Arrays.asList("gamma"), rows(files));
        assertFalse(new File(dir("config") + "beta.config").exists());
        // nothing is selected once the selected file is gone
        screen.findViewById(R.id.ll_open_file).performClick();
        // Opening with nothing selected starts no intent at all.
        assertNull(shadowOf(app).getNextStartedActivity());

        tap(files, 0);
        screen.findViewById(R.id.ll_open_file).performClick();
        Intent edit = shadowOf(app).getNextStartedActivity();
        assertEquals(EditActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals("gamma", edit.getStringExtra("file_name2"));
        // Type 0 marks a file opened from the phone; the slot test expects 1.
        assertEquals(0, edit.getIntExtra("type", -1));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aSlotIsOpenedFromThePrinterAndSavedToThePhone() throws Exception {
        byte[] config = label("DeviceConfig", "3-1700000001234");
        // Constructing the renderer with the file name puts slot 3's data on the printer, which
        // the await below confirms.
        new PrintJobRenderer("3-1700000001234");
        PrinterLink.await("slot 3 filled", () -> link.printer.slot(3) != null);
        Intent start = new Intent(app, FileManagementActivity.class).putExtra("status", true);
        FileManagementActivity screen = Robolectric.buildActivity(FileManagementActivity.class, start).setup().get();
        // The "status" extra makes the printer tab available; on that tab the send row's label
        // becomes the save-to-phone text.
        screen.tabViews[1].performClick();
        assertEquals(app.getString(R.string.save_to_phone), screen.sendDeviceText.getText().toString());

        // Row 2 of the slot list is the one the editor later receives as file_no 3.
        tap(tab(screen, 1), 2);
        screen.findViewById(R.id.ll_open_file).performClick();
        // A one-element array lets the lambda store the intent it found, since captured locals
        // must be effectively final.
        Intent[] edit = new Intent[1];
        PrinterLink.await("the editor", () -> (edit[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(EditActivity.class.getName(), edit[0].getComponent().getClassName());
        assertEquals(1, edit[0].getIntExtra("type", -1));
        assertEquals(3, edit[0].getIntExtra("file_no", -1));
        // The editor receives a DeviceConfig file whose bytes equal the label put into the slot.
        assertArrayEquals(config, read("DeviceConfig", edit[0].getStringExtra("file_name2")));

        screen.findViewById(R.id.ll_send_device).performClick();
        // The save dialog proposes a name built from the slot number.
        assertEquals("文件3", ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_contents)).getText().toString());
        enter("saved");
        PrinterLink.await("the saved toast", () -> "保存成功".equals(ShadowToast.getTextOfLatestToast()));
        assertArrayEquals(config, read("config", "saved"));
        assertEquals(Arrays.asList("saved"), rows(tab(screen, 0)));

        // the link drops: the service answers "#" and nothing is saved
        link.service.get().stopConnection();
        screen.findViewById(R.id.ll_send_device).performClick();
        enter("lost");
        ShadowLooper.idleMainLooper();
        // After the "#" answer, the dialog is closed instead of being left waiting.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(new File(dir("config") + "lost.config").exists());
    }

    @Test
    public void theOldListOpensTheTappedFileAfterConfirming() throws Exception {
        label("config", "alpha");
        FilesManagementActivity screen = Robolectric.buildActivity(FilesManagementActivity.class).setup().get();
        ListView files = screen.findViewById(R.id.lv_file);
        assertEquals(Arrays.asList("alpha"), rows(files));
        tap(files, 0);
        confirm();
        Intent edit = shadowOf(app).getNextStartedActivity();
        assertEquals(EditActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals("alpha", edit.getStringExtra("file_name2"));

        // a config folder that cannot be listed gives an empty list
        new File(dir("config") + "alpha.config").delete();
        new File(dir("config")).delete();
        new File(dir("config")).createNewFile();
        screen = Robolectric.buildActivity(FilesManagementActivity.class).setup().get();
        assertEquals(0, ((ListView) screen.findViewById(R.id.lv_file)).getCount());
    }
}
