/*
 * Runs the print-layout editor: a scrollable canvas with rulers on which text, date/time, counter,
 * image, section, barcode and QR-code items are added, dragged, nudged, edited and then saved as a
 * flat Properties file. Every add or edit is posted as a PrintItem on EventBus, and onEvent, which
 * this activity subscribes to, updates the static items list and redraws the item's
 * FreedonDrawImageView in moveLayout. Each view's tag is the item id and its view id is the item
 * id plus 100. The static fields operation, selectedItem, items and moveLayout are the shared
 * state, and operation must be set to 1 (add) or 2 (modify) before posting. In device mode
 * (typeFlag 1) a save also constructs a PrintJobRenderer and opens a loading dialog, which
 * MyReceiver updates and closes from UDP-service broadcasts.
 */
package com.selrador.inkjet.content_edit;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import app.render.ByteUtils;
import app.render.PrintJobRenderer;
import app.inkjet.core.ui.PaddingFormatter;
import app.ui.dialog.ActionSheetDialog;
import app.ui.dialog.OptionSheetDialog;
import app.ui.dialog.TextInputDialog;
import app.util.DebugLog;
import app.util.PrefsUtil;
import app.util.UriUtil;
import com.google.zxing.oned.Code128Writer;

import cn.longchenxi.sclibrary.view.dialogs.UIHelper;

import com.obbevo.baselib.bean.DateTimeInfo;
import com.obbevo.baselib.view.ChildrenFreedomMoveLayout;
import com.obbevo.baselib.view.FreedonDrawImageView;
import com.obbevo.baselib.view.RulerView;
import com.selrador.inkjet.BaseActivity;
import com.selrador.inkjet.view.CustomScrollView;
import com.selrador.inkjet.view.LeftRulerView;
import com.selrador.inkjet.view.TopRulerView;
import com.selrador.inkjet.view.StepperView;
import com.shanghaiyihao.inkjet.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.greenrobot.eventbus.ThreadMode;

import com.obbevo.baselib.bean.CodePicInfo;
import com.obbevo.baselib.bean.InfoFlag;
import com.obbevo.baselib.bean.PicInfo;
import com.obbevo.baselib.bean.PrintItem;
import com.obbevo.baselib.bean.SectionInfo;
import com.obbevo.baselib.bean.SerialNumberInfo;
import com.obbevo.baselib.bean.WordInfo;
import print.util.DateFormatUtil;
import print.util.DirectionUtil;
import print.util.FontTypeUtil;
import print.util.TimeFormatUtil;
import tools.assets.AssetCopier;

/**
 * The activity is its own click listener and stepper listener: onClick branches on the id of the
 * toolbar or nudge button that was pressed, and onValueChange branches on the id of the stepper
 * whose value changed.
 */
public class EditActivity extends BaseActivity implements View.OnClickListener, StepperView.OnValueChangeListener {

    /**
     * onEvent reads this value when a posted item arrives, so every poster assigns it first. It
     * keeps whatever the last poster set.
     */
    public static int operation = 1;//标记编辑的操作：add:1  modify:2
    /**
     * Set to 1 when a child view is clicked, long-pressed or newly added, and reset to 0 on a
     * click on empty canvas or a delete. deleteSelected and showSelectedItemPanel act only when it
     * is 1.
     */
    public static int itemSelected = 0;
    /**
     * Filled in by the nudge buttons with the child view whose tag matches selectedId, just before
     * it is moved.
     */
    public static FreedonDrawImageView selectedView;
    /**
     * All items on the canvas. The list order is the save order, so index i becomes the "list<i>"
     * key prefix. New ids are computed from the last element, and loadConfig replaces the whole
     * list with what PrintJobRenderer returns.
     */
    public static List<PrintItem> items;
    /**
     * Container of the item views. initRulers creates a new one on every call and assigns it here.
     */
    public static ChildrenFreedomMoveLayout moveLayout;
    /**
     * The item the edit panel is showing. The panel callbacks cast it to the concrete type implied
     * by currentType, so it must be set by showSelectedItemPanel before any panel control is used.
     */
    public static PrintItem selectedItem;
    /**
     * Cleared back to 0 in onResume and at creation.
     */
    public int returnFlag;
    /**
     * Id of the selected item. It equals the tag of that item's view, and its view id is this
     * value plus 100.
     */
    public int selectedId;
    /**
     * The view most recently built by onEvent for an added or modified item.
     */
    public FreedonDrawImageView addedView;
    public HorizontalScrollView rulerScrollView;
    public CustomScrollView scrollView;
    public RelativeLayout canvasLayout;
    public RulerView ruler;
    public LinearLayout addTextButton, dateButton, addImageButton, addCounterButton, addSectionButton, addBarCodeButton, addQrCodeButton, previewButton, deleteButton;
    public LinearLayout labelTitleLayout;
    public TextView label1Tab, label2Tab, label3Tab;
    public FrameLayout labelContainer;
    public FrameLayout label1Panel;
    public LinearLayout contentRow;
    public TextView contentValue;
    public LinearLayout formatRow;
    public TextView formatValue, secondaryValue;
    public FrameLayout label2Panel;
    public LinearLayout label2Row1;
    public TextView fontValue;
    public StepperView sizeStepper;
    public TextView directionText;
    public StepperView spaceStepper;
    public LinearLayout label2Row2;
    public StepperView sizeStepper2;
    public LinearLayout label2Row3;
    public StepperView heightStepper, widthStepper;
    public TextView numberButton;
    public RelativeLayout label3Panel;
    public FrameLayout topButton, bottomButton, leftButton, rightButton;
    public TextView saveFileButton;
    public MyReceiver receiver;
    /**
     * Recomputed at the start of every onClick as the largest (phone x + phone width) over all
     * items. New items are placed at this x, so they line up to the right of the existing ones.
     */
    public int maxRight=0;
    /**
     * Device file slot taken from the "file_no" extra in device mode. It prefixes saved file names
     * and, zero-padded except for 10, forms the key in the "file_data" preference map.
     */
    public int fileNo = 0;
    /**
     * Passed to every view's applyScale. It also scales the right drag bound (15850 * zoom) and a
     * new section's real height, and initViews stores it in preferences under "zoom".
     */
    public static float zoom=1;
    /**
     * Display width in pixels, read in initViews. onChildMove uses it for its auto-scroll
     * thresholds at 1/8 and 7/8 of the screen.
     */
    public int screenWidth;
    /**
     * Multiplies the canvas dimensions in initRulers and converts drag coordinates into stored
     * phone locations. initViews resets it to 1.
     */
    public static float currentScale = 1;

    public LeftRulerView leftRuler = null;//左侧标尺
    public TopRulerView topRuler = null;//上方标尺
    /**
     * Display labels indexed by DateTimeInfo dateType. The pattern array in onDateFormatClick is
     * kept in the same order, so a picked position selects both the label and the pattern.
     */
    public String[] dateFormats = new String[]{"YYYY-MM-DD", "YYYY/MM/DD", "H:M:S", "YYYY", "MM", "DD", "H", "M", "S"};
    /**
     * Maps a font file's base name to its display names, indexed by the "yuyan" language
     * preference (0 to 3). It is filled in initStatusBar and read in onFontClick.
     */
    public Map<String, String[]> fontMap = new HashMap<String, String[]>();

    /**
     * Builds a four-angle option sheet for the selected text-like item. On confirm (which == -1),
     * positions 0 to 3 apply that angle and clear the direction-default flag. Any position of 4 or
     * more falls back to 0° and marks the direction as default. The edit is then posted as a
     * modification so that onEvent redraws the view.
     */
    private void showRotationMenu(View view) {
        final String[] strs = new String[]{"0°", "90°", "180°", "270°"};
        OptionSheetDialog optionSheetDialog = new OptionSheetDialog(this, R.style.ActionSheetDialogStyle1, strs, null);
        optionSheetDialog.setOnItemClickListener(new OptionSheetDialog.OptionSelectListener() {
            @Override
            public void onOptionSelected(int which, int position) {
                if (which == -1) {
                    if (position >= 4) {
                        ((WordInfo) EditActivity.selectedItem).setDirection(DirectionUtil.parse(strs[0]));
                        directionText.setText(strs[0]);
                        ((WordInfo) EditActivity.selectedItem).setDirectionDefault(true);
                    } else if (position <= 3) {
                        ((WordInfo) EditActivity.selectedItem).setDirection(DirectionUtil.parse(strs[position]));
                        directionText.setText(strs[position]);
                        ((WordInfo) EditActivity.selectedItem).setDirectionDefault(false);
                    }
                    // onEvent treats the post as a replacement of the item that has the same id,
                    // rather than as a new item.
                    EditActivity.operation = 2;
                    EventBus.getDefault().post(EditActivity.selectedItem);
                }
            }
        });
    }

    /**
     * Removes the selected item's view and then the first list entry with the same id, returning
     * as soon as it is found. If nothing is selected, or no entry matches selectedId, execution
     * falls through to the toast.
     */
    public void deleteSelected() {
        if (itemSelected == 1) {
            itemSelected = 0;
            // The view is removed by item id, which is also the view's tag.
            moveLayout.removeChildById(selectedId);//删除控件
            for (int i = 0; i < items.size(); i++) {
                //删除控件数据
                if (items.get(i).getId() == selectedId) {
                    items.remove(i);
                    // Returning right after remove(i) avoids continuing the index loop over a
                    // shifted list and skips the toast.
                    return;
                }
            }
        }
        Toast.makeText(this, "请选择你要删除的条目", Toast.LENGTH_SHORT).show();
    }

    /**
     * Removes every item's view from moveLayout by id, then empties the list. As a side effect,
     * selectedId is left at the last item's id.
     */
    public void clearItems() {
        for (int i = 0; i < items.size(); i++) {
            selectedId = items.get(i).getId();
            moveLayout.removeChildById(selectedId);
        }
        items.clear();
    }

    /**
     * Finds the item with selectedId, stores it as selectedItem and its type as currentType, and
     * then shows only the panel rows that type uses. The types map to the item builders in
     * onClick: 0 text, 1 image, 2 and 3 date/time, 4 counter, 5 barcode, 6 QR code, 7 section. It
     * returns after the first match, and does nothing when itemSelected is not 1.
     */
    public void showSelectedItemPanel() {
        if (itemSelected == 1) {
            labelContainer.setVisibility(View.VISIBLE);
            labelTitleLayout.setVisibility(View.VISIBLE);
            deleteButton.setVisibility(View.VISIBLE);
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i).getId() == selectedId) {
                    selectedItem = items.get(i);
                    currentType = selectedItem.getType();
                    switch (currentType) {
                        case 0:
                            // The tab is reset only when the type differs from previousType. This
                            // keeps the user's chosen tab when they click another item of the same
                            // type. previousType starts at -1, so the first selection always
                            // resets the tab.
                            if(currentType!=previousType){
                                selectLabelTab(1);
                                previousType=currentType;
                            }

                            label1Tab.setText(R.string.edit_content);
                            label1Tab.setVisibility(View.VISIBLE);
                            label2Tab.setVisibility(View.VISIBLE);
                            contentRow.setVisibility(View.VISIBLE);
                            formatRow.setVisibility(View.GONE);
                            // Text items edit their literal word in the content row, and the size
                            // stepper ranges from 16 to 200 in steps of 1.
                            contentValue.setText(((WordInfo) selectedItem).getWord());
                            label2Row1.setVisibility(View.VISIBLE);
                            label2Row2.setVisibility(View.GONE);
                            label2Row3.setVisibility(View.GONE);
                            spaceStepper.setValue(((WordInfo) selectedItem).getInterval());
                            sizeStepper.setMinValue(16);
                            sizeStepper.setMaxValue(200);
                                sizeStepper.setValue(((WordInfo) selectedItem).getOneWordHeight());
                            sizeStepper.setValueSlowStep(1);
                            fontValue.setText(((WordInfo) selectedItem).getFontName());

                            directionText.setText(DirectionUtil.toLabel(((WordInfo) selectedItem).getDirection()));
                            break;
                        // Both date/time types share this panel. The format label comes from
                        // dateFormats[dateType], so dateType must stay between 0 and 8. Size steps
                        // by 8 here, unlike plain text.
                        case 2:
                        case 3:

                            if(currentType!=previousType){
                                selectLabelTab(1);
                                previousType=currentType;
                            }
                            label1Tab.setText(R.string.edit_format);
                            formatValue.setText(R.string.edit_format);
                            label1Tab.setVisibility(View.VISIBLE);
                            label2Tab.setVisibility(View.VISIBLE);
                            contentRow.setVisibility(View.GONE);
                            formatRow.setVisibility(View.VISIBLE);
                            secondaryValue.setText(dateFormats[((DateTimeInfo) selectedItem).getDateType()]);
                            label2Row1.setVisibility(View.VISIBLE);
                            label2Row2.setVisibility(View.GONE);
                            label2Row3.setVisibility(View.GONE);
                            spaceStepper.setValue(((WordInfo) selectedItem).getInterval());
                            sizeStepper.setMinValue(16);
                            sizeStepper.setMaxValue(200);
                            sizeStepper.setValueSlowStep(8);
                                sizeStepper.setValue(((WordInfo) selectedItem).getOneWordHeight());

                            String fontName = ((WordInfo) selectedItem).getFontName();
                            fontValue.setText(fontName);
                            directionText.setText(DirectionUtil.toLabel(((WordInfo) selectedItem).getDirection()));
                            break;
                        case 4:
                            if(currentType!=previousType){
                                selectLabelTab(1);
                                previousType=currentType;
                            }

                            label1Tab.setText(R.string.edit_type);
                            formatValue.setText(R.string.edit_type);
                            label1Tab.setVisibility(View.VISIBLE);
                            label2Tab.setVisibility(View.VISIBLE);
                            contentRow.setVisibility(View.GONE);
                            formatRow.setVisibility(View.VISIBLE);
                            label2Row1.setVisibility(View.VISIBLE);
                            label2Row2.setVisibility(View.GONE);
                            label2Row3.setVisibility(View.GONE);
                            // Counter type 0 shows the first counter label, and any other
                            // numberType shows the second.
                            if (((SerialNumberInfo) selectedItem).getNumberType() == 0) {
                                secondaryValue.setText(R.string.counter1);
                            } else {
                                secondaryValue.setText(R.string.counter2);
                            }
                            spaceStepper.setValue(((SerialNumberInfo) selectedItem).getInterval());
                            sizeStepper.setMinValue(16);
                            sizeStepper.setMaxValue(200);
                            sizeStepper.setValueSlowStep(8);
                                sizeStepper.setValue(((SerialNumberInfo) selectedItem).getOneWordHeight());
                            String fontname2 = ((SerialNumberInfo) selectedItem).getFontName();
                            fontValue.setText(fontname2);
                            directionText.setText(DirectionUtil.toLabel(((SerialNumberInfo) selectedItem).getDirection()));
                            break;
                        // Barcode: the content row holds the encoded text, the width stepper holds
                        // the bar multiple (max 3), and the height stepper holds the real height
                        // (max 150). The on/off button reflects whether the human-readable text is
                        // shown.
                        case 5:
                            if(currentType!=previousType){
                                selectLabelTab(1);
                                previousType=currentType;
                            }

                            label1Tab.setText(R.string.edit_content_encoding);
                            contentValue.setText(((CodePicInfo) selectedItem).getContent());
                            label1Tab.setVisibility(View.VISIBLE);
                            label2Tab.setVisibility(View.VISIBLE);
                            contentRow.setVisibility(View.VISIBLE);
                            formatRow.setVisibility(View.GONE);
                            label2Row1.setVisibility(View.GONE);
                            label2Row2.setVisibility(View.GONE);
                            label2Row3.setVisibility(View.VISIBLE);
                            widthStepper.setValue(((CodePicInfo) selectedItem).getCodeMultiple());
                            heightStepper.setValue((int) ((CodePicInfo) selectedItem).getRealHeight());
                            widthStepper.setMaxValue(3);
                            heightStepper.setMaxValue(150);
                            // 设置一维码开关
                            if (((CodePicInfo) selectedItem).isShowText()) {
                                numberButton.setText(R.string.open);
                            } else {
                                numberButton.setText(R.string.close);
                            }
                            break;
                        // QR code: a single size stepper, because onValueChange writes the same
                        // number to both width and height.
                        case 6:
                            if(currentType!=previousType){
                                selectLabelTab(1);
                                previousType=currentType;
                            }

                            label1Tab.setText(R.string.edit_content_encoding);
                            contentValue.setText(((CodePicInfo) selectedItem).getContent());
                            label1Tab.setVisibility(View.VISIBLE);
                            label2Tab.setVisibility(View.VISIBLE);
                            contentRow.setVisibility(View.VISIBLE);
                            formatRow.setVisibility(View.GONE);
                            label2Row1.setVisibility(View.GONE);
                            label2Row2.setVisibility(View.VISIBLE);
                            label2Row3.setVisibility(View.GONE);
                            sizeStepper2.setValue((int) ((CodePicInfo) selectedItem).getRealHeight());
                            break;
                        // Section: only the third tab (the nudge buttons) applies, so the first
                        // two tab titles are hidden.
                        case 7:
                            if(currentType!=previousType){
                                selectLabelTab(3);
                                previousType=currentType;
                            }

                            label1Tab.setVisibility(View.GONE);
                            label2Tab.setVisibility(View.GONE);
                            break;
                        // Image: the second tab's single size row holds the one-item height. Width
                        // follows the image's aspect ratio in onValueChange.
                        case 1:
                            if(currentType!=previousType){
                                selectLabelTab(2);
                                previousType=currentType;
                            }

                            label1Tab.setVisibility(View.GONE);
                            label2Tab.setVisibility(View.VISIBLE);
                            label2Row1.setVisibility(View.GONE);
                            label2Row2.setVisibility(View.VISIBLE);
                            label2Row3.setVisibility(View.GONE);
                            sizeStepper2.setValue(((PicInfo) selectedItem).getOneHeight());
                            break;
                    }
                    // 定义延迟0.3秒的函数
                    new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            super.handleMessage(msg);
                        }
                    }.sendEmptyMessageDelayed(1, 300);
                    // Only the first item with the matching id is shown.
                    return;
                }
            }
        }
    }

    /**
     * Empties the canvas, then reads "<configDir><fileName>.config" only to check that it can be
     * loaded. If it can't and this is not device mode, a notice dialog is shown and loading stops.
     * In device mode loading continues anyway. The items come from
     * PrintJobRenderer.loadConfigItems, and each gets a view placed at its stored phone location.
     * moveLayout must already exist, which initViews ensures.
     */
    public void loadConfig(String fileName) {
        clearItems();
        // loadProperties returns null for any read failure, including a missing file.
        configProps = loadProperties(configDir + fileName + ".config");
        if (configProps == null) {
            if (typeFlag != 1) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("提示");
                builder.setMessage("无此文件");
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                builder.show();
                return;
            }
        }
        // Replaces the static list outright, so earlier references to the old list no longer see
        // canvas changes.
        items = PrintJobRenderer.loadConfigItems(configDir, fileName);

        for (int i = 0; i < items.size(); i++) {
            FreedonDrawImageView customView = new FreedonDrawImageView(this, false);
            customView.setInfo(items.get(i));
            customView.applyScale(zoom,currentScale);
            customView.setTag(items.get(i).getId());
            // This is the same id plus 100 convention that onEvent uses and that onChildMove
            // relies on in findViewById.
            customView.setId(items.get(i).getId() + 100);
            moveLayout.addChildView(customView, items.get(i).getPhoneLocX(), items.get(i).getPhoneLocY());
        }

    }

    /**
     * Writes the properties to dirStr + fileName, creating parent directories first. Any
     * exception, including a null file from createConfigFile, is printed and reported as false.
     * The try-with-resources block closes the stream on both paths.
     */
    public boolean saveProperties(String dirStr, String fileName, Properties properties) {
        try (FileOutputStream out = new FileOutputStream(createConfigFile(dirStr, fileName))) {
            properties.store(out, "");
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Serializes every item into flat keys of the form "list<index><field>", plus a "size" key.
     * The index is the list position, not the item id. Type-specific fields come first, followed
     * by geometry, path, id and direction keys shared by all types. Example: the third item is
     * written under keys starting "list2". The old file is deleted first, so a failed write leaves
     * no file behind.
     */
    public void saveConfig(String fileName) {
        File zipFile = new File(configDir + fileName + ".config");
        if (zipFile.exists()) {
            zipFile.delete();
        }
        configProps = new Properties();
        // The item count lets a reader know how many "list<i>" groups to read.
        configProps.setProperty("size", String.valueOf(items.size()));

        for (int i = 0; i < items.size(); i++) {
            // measure() runs first so that the real and phone sizes read below reflect the latest
            // edits.
            items.get(i).measure();
            int type = items.get(i).getType();
            switch (type) {
                case 0:
                    WordInfo wordInfo = (WordInfo) items.get(i);
                    configProps.setProperty("list" + String.valueOf(i) + "WordInfo_OneWordHeight", String.valueOf((wordInfo).getOneWordHeight()));
                    configProps.setProperty("list" + String.valueOf(i) + "WordInfo_OneWordWidth", String.valueOf((wordInfo).getOneWordWidth()));
                    configProps.setProperty("list" + String.valueOf(i) + "WordInfo_Word", (wordInfo).getWord());
                    // The width-to-height ratio is stored truncated to an int.
                    configProps.setProperty("list" + String.valueOf(i) + "WordInfo_RatioWH", String.valueOf((int) (wordInfo).getRatioWH()));
                    configProps.setProperty("list" + String.valueOf(i) + "WordInfo_Interval", String.valueOf((wordInfo).getInterval()));
                    configProps.setProperty("list" + String.valueOf(i) + "WordInfo_Font", String.valueOf((wordInfo).getFont()));
                    configProps.setProperty("list" + String.valueOf(i) + "WordInfo_FontType", String.valueOf((wordInfo).getFontType()));
                    configProps.setProperty("list" + String.valueOf(i) + "id", String.valueOf((wordInfo).getId()));
                    configProps.setProperty("list" + String.valueOf(i) + "tag", String.valueOf((wordInfo).getItemTag()));
                    configProps.setProperty("list" + String.valueOf(i) + "isshang", String.valueOf((wordInfo).isShang()));
                    configProps.setProperty("list" + String.valueOf(i) + "iszuo", String.valueOf((wordInfo).isZuo()));
                    configProps.setProperty("list" + String.valueOf(i) + "jshang", String.valueOf((wordInfo).getJshang()));
                    configProps.setProperty("list" + String.valueOf(i) + "jzuo", String.valueOf((wordInfo).getJzuo()));
                    configProps.setProperty("list" + String.valueOf(i) + "bigkuo", String.valueOf((wordInfo).getBigkuo()));
                    configProps.setProperty("list" + String.valueOf(i) + "biggao", String.valueOf((wordInfo).getBiggao()));
                    // Properties rejects null values, so fontname is written only when it is
                    // present. Other string getters here, such as the word and the separators,
                    // must therefore be non-null.
                    if ((wordInfo).getFontName() != null) {
                        configProps.setProperty("list" + String.valueOf(i) + "fontname", String.valueOf((wordInfo).getFontName()));
                    }
                    if ((wordInfo).isExtraSpacing()) {
                        configProps.setProperty("list" + String.valueOf(i) + "WordInfo_fujianju", "true");
                    } else {
                        configProps.setProperty("list" + String.valueOf(i) + "WordInfo_fujianju", "flase");
                    }
                    // The rxx and rx values are written only when isDian is true. Otherwise just
                    // the flag is stored.
                    if ((wordInfo).isDian()) {
                        configProps.setProperty("list" + String.valueOf(i) + "isDian", "true");
                        configProps.setProperty("list" + String.valueOf(i) + "rxx", String.valueOf((wordInfo).getRxx()));
                        configProps.setProperty("list" + String.valueOf(i) + "rx", String.valueOf((wordInfo).getRx()));
                    } else {
                        configProps.setProperty("list" + String.valueOf(i) + "isDian", "false");
                    }

                    break;
                case 1:

                    PicInfo picInfo = (PicInfo) items.get(i);
                    configProps.setProperty("list" + String.valueOf(i) + "OneHt", String.valueOf(picInfo.getOneHeight()));
                    configProps.setProperty("list" + String.valueOf(i) + "OneWid", String.valueOf(picInfo.getOneWidth()));
                    configProps.setProperty("list" + String.valueOf(i) + "path", String.valueOf(picInfo.getPath()));
                    configProps.setProperty("list" + String.valueOf(i) + "scale", String.valueOf(picInfo.getScale()));
                    break;
                // Both date/time types fall through to the same serialization.
                case 2:

                case 3:

                    DateTimeInfo dateInfo = (DateTimeInfo) items.get(i);
                    configProps.setProperty("list" + String.valueOf(i) + "DateTimeInfo_OneWordHeight", String.valueOf((dateInfo).getOneWordHeight()));
                    configProps.setProperty("list" + String.valueOf(i) + "DateTimeInfo_OneWordWidth", String.valueOf((dateInfo).getOneWordWidth()));
                    configProps.setProperty("list" + String.valueOf(i) + "DateTimeInfo_Word", (dateInfo).getWord());
                    configProps.setProperty("list" + String.valueOf(i) + "DateTimeInfo_RatioWH", String.valueOf((int) (dateInfo).getRatioWH()));
                    configProps.setProperty("list" + String.valueOf(i) + "DateTimeInfo_Interval", String.valueOf((dateInfo).getInterval()));
                    configProps.setProperty("list" + String.valueOf(i) + "DateTimeInfo_Font", String.valueOf((dateInfo).getFont()));
                    configProps.setProperty("list" + String.valueOf(i) + "DateTimeInfo_FontType", String.valueOf((dateInfo).getFontType()));
                    configProps.setProperty("list" + String.valueOf(i) + "id", String.valueOf((dateInfo).getId()));
                    configProps.setProperty("list" + String.valueOf(i) + "tag", String.valueOf((dateInfo).getItemTag()));
                    configProps.setProperty("list" + String.valueOf(i) + "isshang", String.valueOf((dateInfo).isShang()));
                    configProps.setProperty("list" + String.valueOf(i) + "iszuo", String.valueOf((dateInfo).isZuo()));
                    configProps.setProperty("list" + String.valueOf(i) + "jshang", String.valueOf((dateInfo).getJshang()));
                    configProps.setProperty("list" + String.valueOf(i) + "jzuo", String.valueOf((dateInfo).getJzuo()));
                    configProps.setProperty("list" + String.valueOf(i) + "dateType", String.valueOf((dateInfo).getDateType()));
                    if ((dateInfo).getFontName() != null) {
                        configProps.setProperty("list" + String.valueOf(i) + "fontname", String.valueOf((dateInfo).getFontName()));
                    }
                    if ((dateInfo).isDian()) {
                        configProps.setProperty("list" + String.valueOf(i) + "isDian", "true");
                        configProps.setProperty("list" + String.valueOf(i) + "rxx", String.valueOf((dateInfo).getRxx()));
                        configProps.setProperty("list" + String.valueOf(i) + "rx", String.valueOf((dateInfo).getRx()));
                    } else {
                        configProps.setProperty("list" + String.valueOf(i) + "isDian", "false");
                    }
                    if ((dateInfo).isExtraSpacing()) {
                        configProps.setProperty("list" + String.valueOf(i) + "DateTimeInfo_fujianju", "true");
                    } else {
                        configProps.setProperty("list" + String.valueOf(i) + "DateTimeInfo_fujianju", "flase");
                    }
                    if ((dateInfo).isNeedDate()) {
                        configProps.setProperty("list" + String.valueOf(i) + "DateTimeInfo_isNeedDate", "true");
                    } else {
                        configProps.setProperty("list" + String.valueOf(i) + "DateTimeInfo_isNeedDate", "flase");
                    }
                    if ((dateInfo).isNeedTime()) {
                        configProps.setProperty("list" + String.valueOf(i) + "DateTimeInfo_isNeedTime", "true");
                    } else {
                        configProps.setProperty("list" + String.valueOf(i) + "DateTimeInfo_isNeedTime", "flase");
                    }
                    // The six separators, the date and time positions, the format and the offsets
                    // are written for every date item, whatever its dateType.
                    configProps.setProperty("list" + String.valueOf(i) + "DateTimeInfo_SeparatorYear", ((DateTimeInfo) items.get(i)).getSeparatorYear());
                    configProps.setProperty("list" + String.valueOf(i) + "DateTimeInfo_SeparatorMonth", ((DateTimeInfo) items.get(i)).getSeparatorMonth());
                    configProps.setProperty("list" + String.valueOf(i) + "DateTimeInfo_SeparatorDay", ((DateTimeInfo) items.get(i)).getSeparatorDay());
                    configProps.setProperty("list" + String.valueOf(i) + "DateTimeInfo_SeparatorHour", ((DateTimeInfo) items.get(i)).getSeparatorHour());
                    configProps.setProperty("list" + String.valueOf(i) + "DateTimeInfo_SeparatorMinute", ((DateTimeInfo) items.get(i)).getSeparatorMinute());
                    configProps.setProperty("list" + String.valueOf(i) + "DateTimeInfo_SeparatorSecond", ((DateTimeInfo) items.get(i)).getSeparatorSecond());
                    configProps.setProperty("list" + String.valueOf(i) + "DateTimeInfo_getDateposition", String.valueOf(((DateTimeInfo) items.get(i)).getDatePosition()));
                    configProps.setProperty("list" + String.valueOf(i) + "DateTimeInfo_getTimeposition", String.valueOf(((DateTimeInfo) items.get(i)).getTimePosition()));
                    configProps.setProperty("list" + String.valueOf(i) + "DateTimeInfo_Format", ((DateTimeInfo) items.get(i)).getFormat());
                    configProps.setProperty("list" + String.valueOf(i) + "DateTimeInfo_FormatDate", String.valueOf(((DateTimeInfo) items.get(i)).getFormatDate()));
                    configProps.setProperty("list" + String.valueOf(i) + "DateTimeInfo_FormatTime", String.valueOf(((DateTimeInfo) items.get(i)).getFormatTime()));
                    configProps.setProperty("list" + String.valueOf(i) + "DateTimeInfo_DeltaYear", String.valueOf(((DateTimeInfo) items.get(i)).getDeltaYear()));
                    configProps.setProperty("list" + String.valueOf(i) + "DateTimeInfo_DeltaMonth", String.valueOf(((DateTimeInfo) items.get(i)).getDeltaMonth()));
                    configProps.setProperty("list" + String.valueOf(i) + "DateTimeInfo_DeltaDay", String.valueOf(((DateTimeInfo) items.get(i)).getDeltaDay()));
                    configProps.setProperty("list" + String.valueOf(i) + "DateTimeInfo_DigitYear", String.valueOf(((DateTimeInfo) items.get(i)).getDigitYear()));
                    configProps.setProperty("list" + String.valueOf(i) + "DateTimeInfo_DigitMonth", String.valueOf(((DateTimeInfo) items.get(i)).getDigitMonth()));
                    configProps.setProperty("list" + String.valueOf(i) + "DateTimeInfo_DigitDay", String.valueOf(((DateTimeInfo) items.get(i)).getDigitDay()));
                    configProps.setProperty("list" + String.valueOf(i) + "DateTimeInfo_DigitHour", String.valueOf(((DateTimeInfo) items.get(i)).getDigitHour()));
                    configProps.setProperty("list" + String.valueOf(i) + "DateTimeInfo_DigitMinute", String.valueOf(((DateTimeInfo) items.get(i)).getDigitMinute()));
                    configProps.setProperty("list" + String.valueOf(i) + "DateTimeInfo_DigitSecond", String.valueOf(((DateTimeInfo) items.get(i)).getDigitSecond()));
                    configProps.setProperty("list" + String.valueOf(i) + "DateTimeInfo_TimeMode", String.valueOf(((DateTimeInfo) items.get(i)).getTimeMode()));
                    configProps.setProperty("list" + String.valueOf(i) + "DateTimeInfo_Theformat", String.valueOf(((DateTimeInfo) items.get(i)).getTheFormat()));
                    configProps.setProperty("list" + String.valueOf(i) + "DateTimeInfo_Isc", String.valueOf(((DateTimeInfo) items.get(i)).getIsc()));
                    break;
                case 4:

                    SerialNumberInfo serialInfo = (SerialNumberInfo) items.get(i);
                    configProps.setProperty("list" + String.valueOf(i) + "SerialNumberInfo_OneWordHeight", String.valueOf((serialInfo).getOneWordHeight()));
                    configProps.setProperty("list" + String.valueOf(i) + "SerialNumberInfo_OneWordWidth", String.valueOf((serialInfo).getOneWordWidth()));
                    configProps.setProperty("list" + String.valueOf(i) + "SerialNumberInfo_Word", (serialInfo).getWord());
                    configProps.setProperty("list" + String.valueOf(i) + "SerialNumberInfo_RatioWH", String.valueOf((int) (serialInfo).getRatioWH()));
                    configProps.setProperty("list" + String.valueOf(i) + "SerialNumberInfo_Interval", String.valueOf((serialInfo).getInterval()));
                    configProps.setProperty("list" + String.valueOf(i) + "SerialNumberInfo_Font", String.valueOf((serialInfo).getFont()));
                    configProps.setProperty("list" + String.valueOf(i) + "SerialNumberInfo_FontType", String.valueOf((serialInfo).getFontType()));
                    configProps.setProperty("list" + String.valueOf(i) + "SerialNumberInfo_Digit", String.valueOf((serialInfo).getDigit()));
                    configProps.setProperty("list" + String.valueOf(i) + "SerialNumberInfo_ValueStart", (serialInfo).getValueStart());
                    configProps.setProperty("list" + String.valueOf(i) + "SerialNumberInfo_ValueEnd", (serialInfo).getValueEnd());
                    // Counter range, step and cycle counts. Start and end are stored as the
                    // strings the item holds, for example "000" and "999" for a new counter.
                    configProps.setProperty("list" + String.valueOf(i) + "SerialNumberInfo_Step", String.valueOf(((SerialNumberInfo) items.get(i)).getStep()));
                    configProps.setProperty("list" + String.valueOf(i) + "SerialNumberInfo_CirculationTime", String.valueOf(((SerialNumberInfo) items.get(i)).getCirculationTime()));
                    configProps.setProperty("list" + String.valueOf(i) + "SerialNumberInfo_oneCirculationTime", String.valueOf(((SerialNumberInfo) items.get(i)).getOneCirculationTime()));
                    configProps.setProperty("list" + String.valueOf(i) + "SerialNumberInfo_CirculationTime", String.valueOf(((SerialNumberInfo) items.get(i)).getCirculationTime()));
                    configProps.setProperty("list" + String.valueOf(i) + "SerialNumberInfo_numberType", String.valueOf(((SerialNumberInfo) items.get(i)).getNumberType()));
                    configProps.setProperty("list" + String.valueOf(i) + "id", String.valueOf((serialInfo).getId()));
                    configProps.setProperty("list" + String.valueOf(i) + "tag", String.valueOf((serialInfo).getItemTag()));
                    configProps.setProperty("list" + String.valueOf(i) + "isshang", String.valueOf((serialInfo).isShang()));
                    configProps.setProperty("list" + String.valueOf(i) + "iszuo", String.valueOf((serialInfo).isZuo()));
                    configProps.setProperty("list" + String.valueOf(i) + "jshang", String.valueOf((serialInfo).getJshang()));
                    configProps.setProperty("list" + String.valueOf(i) + "jzuo", String.valueOf((serialInfo).getJzuo()));
                    if ((serialInfo).getFontName() != null) {
                        configProps.setProperty("list" + String.valueOf(i) + "fontname", String.valueOf((serialInfo).getFontName()));
                    }
                    if ((serialInfo).isDian()) {
                        configProps.setProperty("list" + String.valueOf(i) + "isDian", "true");
                        configProps.setProperty("list" + String.valueOf(i) + "rxx", String.valueOf((serialInfo).getRxx()));
                        configProps.setProperty("list" + String.valueOf(i) + "rx", String.valueOf((serialInfo).getRx()));
                    } else {
                        configProps.setProperty("list" + String.valueOf(i) + "isDian", "false");
                    }
                    if ((serialInfo).isExtraSpacing()) {
                        configProps.setProperty("list" + String.valueOf(i) + "SerialNumberInfo_fujianju", "true");
                    } else {
                        configProps.setProperty("list" + String.valueOf(i) + "SerialNumberInfo_fujianju", "flase");
                    }
                    break;
                case 5:
                case 6:
                    CodePicInfo bcPicInfo = (CodePicInfo) items.get(i);
                    // This rewrites the item's own path to "content-width-height", and stores that
                    // joined string as the code content. The shared "Path" key written below
                    // therefore also receives this value.
                    bcPicInfo.setPath(bcPicInfo.getContent() + "-" + bcPicInfo.getRealWidth() + "-" + bcPicInfo.getRealHeight());
                    configProps.setProperty("list" + String.valueOf(i) + "CodePicInfo_CodeContent", bcPicInfo.getPath());
                    configProps.setProperty("list" + String.valueOf(i) + "id", String.valueOf(bcPicInfo.getId()));
                    configProps.setProperty("list" + String.valueOf(i) + "tag", String.valueOf(bcPicInfo.getItemTag()));
                    // Only barcodes store the show-text flag and the bar multiple. Only QR codes
                    // (below) store the point settings.
                    if ((bcPicInfo).getType() == 5) {
                        configProps.setProperty("list" + String.valueOf(i) + "isxian", String.valueOf((bcPicInfo).isShowText()));
                        configProps.setProperty("list" + String.valueOf(i) + "codeMultiples", String.valueOf((bcPicInfo).getCodeMultiple()));
                    }
                    if ((bcPicInfo).getType() == 6) {
                        configProps.setProperty("list" + String.valueOf(i) + "pointbool", String.valueOf((bcPicInfo).isPoint()));
                        configProps.setProperty("list" + String.valueOf(i) + "pointnum", String.valueOf((bcPicInfo).getPointNum()));
                    }
                    break;
                // Sections store their one-unit size and path, like images but without a scale.
                case 7:
                    SectionInfo sectionInfo = (SectionInfo) items.get(i);
                    configProps.setProperty("list" + String.valueOf(i) + "OneHt", String.valueOf((sectionInfo.getOneHeight())));
                    configProps.setProperty("list" + String.valueOf(i) + "OneWid", String.valueOf(sectionInfo.getOneWidth()));
                    configProps.setProperty("list" + String.valueOf(i) + "path", String.valueOf(sectionInfo.getPath()));
                    break;
            }
            // Geometry is cast to int, so a fractional position such as 12.9 is saved as 12.
            // Properties keeps one value per key, so a key set twice holds the last value written.
            configProps.setProperty("list" + String.valueOf(i) + "Type", String.valueOf(type));
            configProps.setProperty("list" + String.valueOf(i) + "RealWidthPX", String.valueOf((int) (items.get(i).getRealWidth())));
            configProps.setProperty("list" + String.valueOf(i) + "RealHeightPX", String.valueOf((int) (items.get(i).getRealHeight())));
            configProps.setProperty("list" + String.valueOf(i) + "RealLocXPX", String.valueOf((int) (items.get(i).getRealLocX())));
            configProps.setProperty("list" + String.valueOf(i) + "RealLocYPX", String.valueOf((int) (items.get(i).getRealLocY())));
            configProps.setProperty("list" + String.valueOf(i) + "PhoneWidthPX", String.valueOf((int) (items.get(i).getPhoneWidth())));
            configProps.setProperty("list" + String.valueOf(i) + "PhoneHeightPX", String.valueOf((int) (items.get(i).getPhoneHeight())));
            configProps.setProperty("list" + String.valueOf(i) + "PhoneLocXPX", String.valueOf((int) (items.get(i).getPhoneLocX())));
            configProps.setProperty("list" + String.valueOf(i) + "PhoneLocYPX", String.valueOf((int) (items.get(i).getPhoneLocY())));
            configProps.setProperty("list" + String.valueOf(i) + "Path", String.valueOf(items.get(i).getPath()));
            configProps.setProperty("list" + String.valueOf(i) + "Id", String.valueOf(items.get(i).getId()));
            configProps.setProperty("list" + String.valueOf(i) + "RealLocXPX", String.valueOf((int) (items.get(i).getRealLocX())));
            configProps.setProperty("list" + String.valueOf(i) + "RealLocYPX", String.valueOf((int) (items.get(i).getRealLocY())));
            configProps.setProperty("list" + String.valueOf(i) + "PhoneWidthPX", String.valueOf((int) (items.get(i).getPhoneWidth())));
            configProps.setProperty("list" + String.valueOf(i) + "PhoneHeightPX", String.valueOf((int) (items.get(i).getPhoneHeight())));
            configProps.setProperty("list" + String.valueOf(i) + "PhoneLocXPX", String.valueOf((int) (items.get(i).getPhoneLocX())));
            configProps.setProperty("list" + String.valueOf(i) + "Path0to9", String.valueOf(items.get(i).getPath0to9()));
            configProps.setProperty("list" + String.valueOf(i) + "Direction", String.valueOf(items.get(i).getDirection()));
            configProps.setProperty("list" + String.valueOf(i) + "jiancu", String.valueOf(items.get(i).getJiancu()));
        }
        // Only a successful write in device mode goes on to create a PrintJobRenderer for this
        // file name and open the "file being sent" loading dialog. MyReceiver closes that dialog
        // when the command 265 result arrives.
        if (saveProperties(configDir, fileName + ".config", configProps)) {
            if (typeFlag == 1) {
                new PrintJobRenderer(fileName);
                UIHelper.showDialogForLoading(EditActivity.this, "文件正在下发", true);
            }
        } else {
            Toast.makeText(this, "保存失败", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * defaultUi, inherited from BaseActivity, chooses between the two edit layouts. selectLabelTab
     * styles the tabs to match the same flag.
     */
    @Override
    public int getLayoutId() {
        if (defaultUi) {
            return R.layout.activity_edit_1;
        } else {
            return R.layout.activity_edit;
        }
    }

    /**
     * Besides styling the status bar, this prepares the editor. It fills fontMap, copies the
     * bundled font assets on first run, chooses the config directory from the "type" extra, and
     * loads the requested file. Any exception during the intent handling is printed and the editor
     * stays empty.
     */
    @Override
    public void initStatusBar() {
        com.gyf.immersionbar.ImmersionBar bar = com.gyf.immersionbar.ImmersionBar.with(this);
        bar.reset();
        bar.titleBar(R.id.top_view);
        bar.navigationBarColor(R.color.white);
        bar.statusBarDarkFont(!defaultUi);
        bar.fitsSystemWindows(false);
        bar.addTag("StartActivity");
        bar.init();
        fontMap.put("隶书", new String[]{"隶书", "隶书", "隸書", "SimLi"});
        fontMap.put("行楷", new String[]{"行楷", "行楷", "行楷", "XingKai"});
        fontMap.put("幼圆", new String[]{"幼圆", "幼圆", "幼圓", "SimYou"});
        fontMap.put("站酷酷黑", new String[]{"站酷酷黑", "站酷酷黑", "站酷酷黑", "ZK-Hei"});
        fontMap.put("站酷快乐体", new String[]{"站酷快乐体", "站酷快乐体", "站酷快樂躰", "ZK-Happy"});
        fontMap.put("站酷文艺体", new String[]{"站酷文艺体", "站酷文艺体", "站酷文藝躰", "ZK-Literary"});
        fontMap.put("方正黑体繁体", new String[]{"方正黑体繁体", "方正黑体繁体", "方正黑體繁體", "FZHei-Tra"});
        fontMap.put("方正楷体繁体", new String[]{"方正楷体繁体", "方正楷体繁体", "方正楷體繁體", "FZKaiTi-Tra"});
        fontMap.put("方正书宋繁体", new String[]{"方正书宋繁体", "方正书宋繁体", "方正書宋繁體", "FZSong-Tra"});
        // The flag is written only after the copy finishes, so a copy that is interrupted is
        // repeated on the next start. onFontClick lists the same Inkjet directory.
        if (!PrefsUtil.getBoolean(this, "font_status")) {
            // 首次进入时把字体文件复制到外部存储
            new Thread() {
                @Override
                public void run() {
                    super.run();
                    AssetCopier.copyAssets(EditActivity.this, "font", Environment.getExternalStorageDirectory() + "/Inkjet");
                    PrefsUtil.putBoolean(EditActivity.this, "font_status", true);
                }
            }.start();
        }

        // Default directory for named layouts. The trailing slash lets file names be appended
        // directly.
        configDir = Environment.getExternalStorageDirectory() + "/Inkjet/config/";
        try {
            // -1 means that no file is requested. 1 is device mode with a numbered slot. Any other
            // value loads the name given in "file_name2".
            typeFlag = getIntent().getIntExtra("type", -1);
            if (typeFlag == -1) {
                return;
            } else if (typeFlag == 1) {
                fileNo = getIntent().getIntExtra("file_no", -1);
                configDir = Environment.getExternalStorageDirectory() + "/Inkjet/DeviceConfig/";
                Map<String, String> fileData = (Map<String, String>) PrefsUtil.getObject(this, "file_data");
                if (fileData == null) {
                    fileData = new HashMap<String, String>();
                }
                // The map key is "0" plus the slot number, except slot 10, whose key is "10".
                // Example: slot 3 reads key "03". If onSaveClick stored 1700000000000 there, the
                // name becomes "3-1700000000000", which matches the name saveConfig used. With no
                // entry, get returns null and the name ends in "-null".
                fileName = fileNo + "-" + fileData.get((fileNo == 10 ? "" : "0") + String.valueOf(fileNo));
            } else {
                fileName = getIntent().getStringExtra("file_name2");
            }
            // "#" and an empty name mean nothing to load. A missing "file_name2" extra leaves
            // fileName null, and the exception that follows is caught below.
            if (!fileName.equals("#") && fileName.length() > 0) {
                loadConfig(fileName);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Connects the toolbar buttons, nudge buttons and steppers to this activity's onClick and
     * onValueChange, and connects tabs and panel rows to the private handlers. The
     * connection-status click builds an ActionSheetDialog whose item callback does nothing.
     */
    @Override
    public void initListeners() {
        findViewById(R.id.ll_connected_status).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActionSheetDialog dialog = new ActionSheetDialog(EditActivity.this, R.style.ActionSheetDialogStyle1);
                dialog.setOnItemClickListener(new ActionSheetDialog.ConnectionStatusListener() {
                    @Override
                    public void onItemClick(int position) {
                    }
                });
            }
        });
        addTextButton.setOnClickListener(this);
        dateButton.setOnClickListener(this);
        addImageButton.setOnClickListener(this);
        addCounterButton.setOnClickListener(this);
        addSectionButton.setOnClickListener(this);
        addBarCodeButton.setOnClickListener(this);
        addQrCodeButton.setOnClickListener(this);
        previewButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        label1Tab.setOnClickListener(this::onLabel1Click);
        label2Tab.setOnClickListener(this::onLabel2Click);
        label3Tab.setOnClickListener(this::onLabel3Click);
        contentRow.setOnClickListener(this::onContentClick);
        formatRow.setOnClickListener(this::onDateFormatClick);
        // The language index is read once, here. A language change takes effect in the font list
        // only after the activity is created again.
        int language = PrefsUtil.getInt(this, "yuyan");
        fontValue.setOnClickListener(view -> onFontClick(language, view));
        directionText.setOnClickListener(this::showRotationMenu);
        topButton.setOnClickListener(this);
        bottomButton.setOnClickListener(this);
        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        sizeStepper.setOnValueChangeListener(this);
        spaceStepper.setOnValueChangeListener(this);
        sizeStepper2.setOnValueChangeListener(this);
        heightStepper.setOnValueChangeListener(this);
        widthStepper.setOnValueChangeListener(this);
        numberButton.setOnClickListener(this::showOpenCloseMenu);
        findViewById(R.id.iv_back).setOnClickListener(this::closeScreen);
        saveFileButton.setOnClickListener(this::onSaveClick);
    }

    /**
     * Binds all views and hides the delete button and edit panel (4 is INVISIBLE, 8 is GONE). It
     * then builds the rulers and canvas, reads the screen width, creates the empty item list and
     * registers the UDP-service receiver. initRulers creates moveLayout before setupMoveLayout
     * attaches its listeners to it, which is why the two are called in this order.
     */
    @Override
    public void initViews() {
        rulerScrollView = findViewById(R.id.ruler_view);
         scrollView = findViewById(R.id.sv);
        canvasLayout = findViewById(R.id.myrelativeLayout);
        addTextButton = findViewById(R.id.ll_add_text);
        dateButton = findViewById(R.id.ll_date);
        addImageButton = findViewById(R.id.ll_add_image);
        addCounterButton = findViewById(R.id.ll_add_counter);
        addSectionButton = findViewById(R.id.ll_add_section);
        addBarCodeButton = findViewById(R.id.ll_add_bar_code);
        addQrCodeButton = findViewById(R.id.ll_add_qr_code);
        previewButton = findViewById(R.id.ll_preview);
        deleteButton = findViewById(R.id.ll_delete);
        labelTitleLayout = findViewById(R.id.ll_label_title);
        label1Tab = findViewById(R.id.tv_label_1);
        label2Tab = findViewById(R.id.tv_label_2);
        label3Tab = findViewById(R.id.tv_label_3);
        labelContainer = findViewById(R.id.fl_label_con);
        label1Panel = findViewById(R.id.fl_label_1);
        contentRow = findViewById(R.id.fl_label_1_1);
        TextView label1Text = findViewById(R.id.tv_label_1_title);
        contentValue = findViewById(R.id.tv_label_1_con);
        formatRow = findViewById(R.id.fl_label_1_2);
        formatValue = findViewById(R.id.tv_label_12);
        secondaryValue = findViewById(R.id.tv_label_1_con2);
        label2Panel = findViewById(R.id.fl_label_2);
        label2Row1 = findViewById(R.id.fl_label_2_1);
        fontValue = findViewById(R.id.tv_label_21_font);
        sizeStepper = findViewById(R.id.sv_label_21_size);
        directionText = findViewById(R.id.tv_label_21_direction);
        spaceStepper = findViewById(R.id.sv_label_21_space);
        label2Row2 = findViewById(R.id.fl_label_2_2);
        sizeStepper2 = findViewById(R.id.sv_label_22_size);
        label2Row3 = findViewById(R.id.fl_label_2_3);
        heightStepper = findViewById(R.id.sv_label_23_height);
        widthStepper = findViewById(R.id.sv_label_23_width);
        numberButton = findViewById(R.id.bt_label_23_num);
        label3Panel = findViewById(R.id.fl_label_3);
        topButton = findViewById(R.id.ib_top);
        bottomButton = findViewById(R.id.ib_bottom);
        leftButton = findViewById(R.id.ib_left);
        rightButton = findViewById(R.id.ib_right);
        saveFileButton = findViewById(R.id.tv_save_file);
        deleteButton.setVisibility(4);
        labelContainer.setVisibility(8);
        labelTitleLayout.setVisibility(8);
        // Letter spacing may be set to 0. The size steppers get their bounds per item type in
        // showSelectedItemPanel.
        spaceStepper.setMinValue(0);
        initDrawScale();

        // 拦截触摸，避免滚动与控件拖动冲突
        scrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        setupScrollListeners();

        WindowManager wm = (WindowManager) getBaseContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;

        currentScale=1;
        // The current zoom is published in preferences under "zoom" each time the editor is
        // created.
        PrefsUtil.putFloat(this, "zoom", zoom);
        initRulers();

        setupMoveLayout();
        returnFlag = 0;
        items = new ArrayList<>();
        receiver = new MyReceiver();
        // Listens for the UDP service's receive broadcasts, which carry send results and device
        // data. The receiver is unregistered in onDestroy.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.selrador.inkjet.udpService.receive");
        registerReceiver(receiver, intentFilter);
        TextView tvTitle = findViewById(R.id.tv_title);
        tvTitle.setText(R.string.edit_management);


    }

    /**
     * Sets the static draw scale shared by all FreedonDrawImageView instances before any item view
     * is created.
     */
    public final void initDrawScale() {
        FreedonDrawImageView.scale = 2.56;
    }

    /**
     * 创建标尺、可拖动的控件区域以及左侧和上方的标尺
     */
    public void initRulers() {
        float scale = currentScale * 1.0F;
        int canvas_height = (int) (465 * scale);
        int canvas_width = (int) (24000 * scale);
        ruler = new RulerView(getBaseContext(),1);
        RulerView.scaleStep = 13;
        PrintItem.unitScale = 29.538F;

        FrameLayout.LayoutParams scrollLayout = (FrameLayout.LayoutParams) scrollView.getLayoutParams();
        scrollLayout.height =  canvas_height;
        scrollView.setLayoutParams(scrollLayout);

        // The ruler covers the whole canvas, and moveLayout is layered above it.
        ruler.setLayoutParams(new ViewGroup.LayoutParams(canvas_width,canvas_height));
        canvasLayout.addView(ruler);

        int interval =  (int) ( 80 * scale);
        moveLayout = new ChildrenFreedomMoveLayout(this);
        RelativeLayout.LayoutParams moveLayParams;
        moveLayParams = new RelativeLayout.LayoutParams(canvas_width - interval,canvas_height);
        moveLayParams.leftMargin = interval;
        moveLayParams.topMargin = interval;
        moveLayout.setLayoutParams(moveLayParams);
        canvasLayout.addView(moveLayout);

        if (leftRuler == null && topRuler == null) {
            // The left ruler is 80 wide and 500 tall at scale 1. The top ruler spans the full
            // canvas width and is 80 tall.
            int top_width = (int) (scale * 500);
            leftRuler = new LeftRulerView(getBaseContext());
            RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams
                    (interval, top_width);
            layoutParam.width = interval;
            layoutParam.height = top_width;
            leftRuler.setWillNotDraw(false);
            leftRuler.setLayoutParams(layoutParam);
            canvasLayout.addView(leftRuler);
            topRuler = new TopRulerView(getBaseContext());
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams
                    (canvas_width, interval);
            layoutParams.width = canvas_width;
            layoutParams.height = interval;
            topRuler.setLayoutParams(layoutParams);
            canvasLayout.addView(topRuler);
        }
    }

    // 标尺跟随滚动
    public final void setupScrollListeners() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            scrollView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
                @Override
                public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                    if (topRuler != null) {
                        topRuler.setY(scrollY);
                    }
                }
            });
            rulerScrollView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
                @Override
                public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                    if (leftRuler != null) {
                        leftRuler.setX(scrollX);
                    }
                }
            });
        }
    }

    /**
     * Registers with EventBus (paired with unregister in onDestroy), so it must run once per
     * activity instance. It also installs the canvas listeners: a click on empty space deselects,
     * and child callbacks select, drag, long-press and track drag state.
     */
    public final void setupMoveLayout() {
        EventBus.getDefault().register(this);
        // A click on empty canvas clears the selection and resets every item view to the
        // unselected background. The panel is hidden only when at least one view is found. A null
        // list entry hides the panel and stops the loop.
        moveLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemSelected = 0;
                int before=0;
                if (EditActivity.items.size() > 0) {
                    for (int i = 0; i < EditActivity.items.size(); i++) {
                        if (((PrintItem)items.get(i)) ==null) {
                            deleteButton.setVisibility(View.INVISIBLE);
                            labelContainer.setVisibility(View.GONE);
                            labelTitleLayout.setVisibility(View.GONE);
                            return;
                        }else  if(!(EditActivity.moveLayout.getChildAt(i)  instanceof FreedonDrawImageView))
                        {
                            before=before+1;
                        }
                        FreedonDrawImageView child =(FreedonDrawImageView) EditActivity.moveLayout.getChildAt((i+before));
                        if (child != null) {
                            child.setBackground(ContextCompat.getDrawable(EditActivity.this, R.drawable.nomyshape));
                            deleteButton.setVisibility(View.INVISIBLE);
                            labelContainer.setVisibility(View.GONE);
                            labelTitleLayout.setVisibility(View.GONE);
                        }
                    }
                }
            }
        });
        // Child callbacks use the item id, which is the view's tag, as childId.
        moveLayout.setOnChildMoveListener(new ChildrenFreedomMoveLayout.OnChildMoveListener() {
            @Override
            public void onChildClick(int childId) {
                // Stops the horizontal ScrollView from stealing the gesture while an item is being
                // touched.
                rulerScrollView.requestDisallowInterceptTouchEvent(true);
                itemSelected = 1;
                selectedId = childId;
                EditActivity.this.showSelectedItemPanel();
                // The loop runs to size + 1 because moveLayout can hold one child that is not an
                // item view. Only item views are highlighted or reset.
                for (int i = 0; i < EditActivity.items.size() + 1; i++) {

                    if (EditActivity.moveLayout.getChildAt(i)  instanceof  FreedonDrawImageView) {
                        FreedonDrawImageView child = (FreedonDrawImageView) EditActivity.moveLayout.getChildAt(i);
                        if(((Integer) child.getTag())==childId){
                            child.setBackground(ContextCompat.getDrawable(EditActivity.this, R.drawable.myshape));
                        }else
                            child.setBackground(ContextCompat.getDrawable(EditActivity.this, R.drawable.nomyshape));
                    }

                }
            }

            @Override
            public void onChildMove(int childId, float topX, float topY, float touchX, float touchY, boolean isToRight) {
                rulerScrollView.requestDisallowInterceptTouchEvent(true);
                int[] location = new int[2];
                if(EditActivity.moveLayout.findViewById(childId + 100)!=null){
                    EditActivity.moveLayout.findViewById(childId + 100).getLocationInWindow(location);
                    int childWidth =EditActivity.moveLayout.findViewById(childId + 100).getWidth();
                    int maxXX= (int) (15850*zoom);
                    // 拖到屏幕边缘时自动滚动
                    if(isToRight&&location[0]+childWidth>screenWidth){
                        maxXX=maxXX-200;
                        if(childWidth+ topX<maxXX&&touchX>screenWidth*7/8) {
                            rulerScrollView.scrollTo(rulerScrollView.getScrollX() + 100, rulerScrollView.getScrollY());
                            EditActivity.moveLayout.findViewById(childId + 100).setX(EditActivity.moveLayout.findViewById(childId + 100).getX()+100);
                        }

                    }
                    // Scrolling left needs the view's left edge to be off-screen, topX above 200
                    // and the finger within the left eighth of the screen (under 135 pixels on a
                    // 1080-pixel screen).
                    if(!isToRight&&location[0]<0&&topX>200&&touchX<screenWidth/8){
                        rulerScrollView.scrollTo(rulerScrollView.getScrollX() - 100, rulerScrollView.getScrollY());
                        EditActivity.moveLayout.findViewById(childId + 100).setX(EditActivity.moveLayout.findViewById(childId + 100).getX()-100);
                    }
                }

                for (int i = 0; i < EditActivity.items.size() + 1; i++) {
                    if (EditActivity.moveLayout.getChildAt(i) instanceof FreedonDrawImageView) {
                        FreedonDrawImageView child = (FreedonDrawImageView) EditActivity.moveLayout.getChildAt(i);
                        if (((Integer) child.getTag()) == childId) {
                            child.setBackground(ContextCompat.getDrawable(EditActivity.this, R.drawable.myshape));
                        } else
                            child.setBackground(ContextCompat.getDrawable(EditActivity.this, R.drawable.nomyshape));
                    }
                }

                for(PrintItem item:items)
                {
                    if(item.getId()==childId)
                    {
                        // topX and topY are in moveLayout coordinates, and multiplying by
                        // currentScale gives the stored phone location. With currentScale 1 they
                        // are stored unchanged.
                        item.setPhoneLocX((float) ((double) topX*currentScale));
                        item.setPhoneLocY((float) ((double) topY*currentScale));
                        item.setAutoPosition(false);
                        break;
                    }
                }

            }

            @Override
            public void onChildLongPress(int childId) {
                rulerScrollView.requestDisallowInterceptTouchEvent(true);
                selectedId = childId;
                itemSelected = 1;
            }

            @Override
            public void onDragStateChanged(boolean dragState) {
                // The horizontal ScrollView is blocked from intercepting only for as long as a
                // drag is in progress.
                rulerScrollView.requestDisallowInterceptTouchEvent(dragState);

            }
        });
    }


    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Returning null means that BaseActivity adds no header view.
     */
    @Override
    public View getHeaderView() {
        return null;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (returnFlag == 1) {
            returnFlag = 0;
        }

    }

    /**
     * Resets all three tabs to the unselected style of the current UI variant, then gives the tab
     * at tabIndex (1 to 3) the selected background, colour and bold text, and shows its panel. Any
     * other index leaves all panels hidden.
     */
    public final void selectLabelTab(int tabIndex) {
        int activeColor = getResources().getColor(R.color.edit_label_selected);
        if (!defaultUi) {
            label1Tab.setBackgroundResource(R.drawable.edit_label_none);
            label2Tab.setBackgroundResource(R.drawable.edit_label_none);
            label3Tab.setBackgroundResource(R.drawable.edit_label_none);
            label1Tab.setTextColor(getResources().getColor(R.color.edit_label_none));
            label2Tab.setTextColor(getResources().getColor(R.color.edit_label_none));
            label3Tab.setTextColor(getResources().getColor(R.color.edit_label_none));
            activeColor = getResources().getColor(R.color.edit_label_selected);
        } else {
            label1Tab.setBackgroundResource(R.color.transparent);
            label2Tab.setBackgroundResource(R.color.transparent);
            label3Tab.setBackgroundResource(R.color.transparent);
            label1Tab.setTextColor(getResources().getColor(R.color.edit_label_none_1));
            label2Tab.setTextColor(getResources().getColor(R.color.edit_label_none_1));
            label3Tab.setTextColor(getResources().getColor(R.color.edit_label_none_1));
            activeColor = getResources().getColor(R.color.edit_label_selected_1);
        }
        label1Tab.setTypeface(null, Typeface.NORMAL);
        label2Tab.setTypeface(null, Typeface.NORMAL);
        label3Tab.setTypeface(null, Typeface.NORMAL);
        label1Panel.setVisibility(8);
        label2Panel.setVisibility(8);
        label3Panel.setVisibility(8);
        if (tabIndex == 1) {
            label1Tab.setBackgroundResource(R.drawable.edit_label_selected);
            label1Tab.setTextColor(activeColor);
            label1Tab.setTypeface(null, Typeface.BOLD);
            label1Panel.setVisibility(0);
        } else if (tabIndex == 2) {
            label2Tab.setBackgroundResource(R.drawable.edit_label_selected);
            label2Tab.setTextColor(activeColor);
            label2Tab.setTypeface(null, Typeface.BOLD);
            label2Panel.setVisibility(0);
        } else if (tabIndex == 3) {
            label3Tab.setBackgroundResource(R.drawable.edit_label_selected);
            label3Tab.setTextColor(activeColor);
            label3Tab.setTypeface(null, Typeface.BOLD);
            label3Panel.setVisibility(0);
        }
    }

    private void onLabel1Click(View view) {
        selectLabelTab(1);
    }

    private void onLabel2Click(View view) {
        selectLabelTab(2);
    }

    /**
     * In device mode the file is saved as "<slot>-<current millis>", and the millis value is
     * recorded in the "file_data" map under the slot key, so initStatusBar can rebuild the same
     * name next time. Example: slot 3 at 1700000000000 saves "3-1700000000000" and stores that
     * value under "03". In other modes a name dialog is opened, prefilled with the current name.
     */
    private void onSaveClick(View view) {
        if (typeFlag == 1) {
            long millis = System.currentTimeMillis();
            saveConfig(fileNo + "-" + millis);
            Map<String, String> fileData = (Map<String, String>) PrefsUtil.getObject(this, "file_data");
            if (fileData == null) {
                fileData = new HashMap<String, String>();
            }
            fileData.put((fileNo == 10 ? "" : "0") + String.valueOf(fileNo), millis + "");
            PrefsUtil.putObject(this, "file_data", fileData);
            return;
        }
        TextInputDialog inputDialog = new TextInputDialog(EditActivity.this, R.style.ActionSheetDialogStyle1, fileName, 77);
        inputDialog.setOnItemClickListener((which, text) -> onFileNameChosen(which, text));
    }

    /**
     * which == -1 is the confirm result. The name is remembered in preferences under "file_name"
     * and becomes the current fileName before saving.
     */
    private void onFileNameChosen(int which, String text) {
        if (-1 == which) {
            fileName = text;
            PrefsUtil.putString(this, "file_name", fileName);
            saveConfig(text);
        }
    }

    private void onLabel3Click(View view) {
        selectLabelTab(3);
    }

    /**
     * Text items edit their word, and every other type that shows the content row (barcode and QR
     * code) edits its encoded content. currentType is passed on to the input dialog.
     */
    private void onContentClick(View view) {
        String content;
        if (currentType == 0) {
            content = ((WordInfo) selectedItem).getWord();
        } else {
            content = ((CodePicInfo) selectedItem).getContent();
        }
        TextInputDialog inputDialog = new TextInputDialog(EditActivity.this, R.style.ActionSheetDialogStyle1,content,currentType);
        inputDialog.setOnItemClickListener((which, text) -> onContentChosen(which, text));
    }

    /**
     * On confirm, writes the new text into the selected item and posts a modification. For a
     * barcode the real width is recomputed as the Code 128 module count times the bar multiple.
     * Example: if the text encodes to N modules and the multiple is 2, the width becomes 2N.
     */
    private void onContentChosen(int which, String text) {
        if (-1 == which) {
            contentValue.setText(text);
            if (currentType == 0) {
                ((WordInfo) selectedItem).setWord(text);
            } else {
                ((CodePicInfo) selectedItem).setContent(text);
            }
            if (currentType == 5) {
                int barWidth = new Code128Writer().encode(text).length;
                ((CodePicInfo) selectedItem).setRealWidth(barWidth * ((CodePicInfo) selectedItem).getCodeMultiple());
            }
            operation = 2;
            EventBus.getDefault().post(selectedItem);
        }
    }

    /**
     * Date items choose from the nine format labels. Counters choose between two counter kinds.
     * The pattern array s is indexed in step with dateFormats.
     */
    private void onDateFormatClick(View view) {
        String[] formats;
        String selectedText;
        final String[] s = new String[]{"yyyy-MM-dd", "yyyy/MM/dd", "HH:mm:ss", "yyyy", "MM", "dd", "HH", "mm", "ss"};
        if (currentType != 4) {
            formats = dateFormats;
            selectedText = ((WordInfo) selectedItem).getWord();
        } else {
            formats = new String[]{"计数器1", "计数器2"};
            selectedText = formats[((SerialNumberInfo) selectedItem).getNumberType()];
        }
        final String[] strings = formats;
        OptionSheetDialog optionSheetDialog = new OptionSheetDialog(this, R.style.ActionSheetDialogStyle1, formats, selectedText);
        optionSheetDialog.setOnItemClickListener(new OptionSheetDialog.OptionSelectListener() {
            @Override
            public void onOptionSelected(int which, int position) {
                if (which == -1) {
                    secondaryValue.setText(strings[position]);
                    if (currentType != 4) {
                        // Example: position 2 selects "HH:mm:ss", so at 14:05:09 the item's word
                        // becomes "14:05:09". dateType is set to 2, and showSelectedItemPanel
                        // later shows dateFormats[2].
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(s[position]);
                        ((DateTimeInfo) selectedItem).setNeedDate(true);
                        ((DateTimeInfo) selectedItem).setNeedTime(true);
                        ((DateTimeInfo) selectedItem).setDateType(position);
                        Date date = new Date(System.currentTimeMillis());//当前日期
                        String str2 = simpleDateFormat.format(date);
                        ((DateTimeInfo) selectedItem).setWord(str2);

                    } else {
                        // Counter kind 0 uses the digit count stored under "num_digits_1" (3 when
                        // unset). Kind 1 uses "num_digits_2" (6 when unset). MyReceiver fills both
                        // values from device data.
                        if (position == 0) {
                            ((SerialNumberInfo) selectedItem).setWord(PaddingFormatter.pad(0, PrefsUtil.getIntOrDefault(EditActivity.this, "num_digits_1", 3)));
                        } else {
                            ((SerialNumberInfo) selectedItem).setWord(PaddingFormatter.pad(0, PrefsUtil.getIntOrDefault(EditActivity.this, "num_digits_2", 6)));
                        }
                        ((SerialNumberInfo) selectedItem).setNumberType(position);

                    }
                    operation = 2;
                    EventBus.getDefault().post(selectedItem);
                }
            }
        });
    }

    /**
     * Builds a font list of the first 6 built-in names from R.array.font_array, which must have at
     * least 6 entries, followed by one entry per font file in the Inkjet directory. The picked
     * position is stored as the font index, and the picked name as the font name. Example: with
     * two font files the list has 8 entries, and picking position 7 sets font 7 with the second
     * file's display name.
     */
    private void onFontClick(int language, View view) {
        File[] fonts = new File(Environment.getExternalStorageDirectory(), "/Inkjet").listFiles();
        List<File> fontList = new ArrayList<File>();
        if (fonts != null && fonts.length > 0) {
            for (File file : fonts) {
                // Only files ending in .ttf, .TTF, .otf or .ttc are offered. Matching is
                // case-sensitive except for the two TrueType spellings.
                if (file.getName().endsWith(".ttf") || file.getName().endsWith(".TTF")||file.getName().endsWith(".otf")||file.getName().endsWith(".ttc")) {
                    fontList.add(file);
                }
            }
        }

        String[] fontNames = new String[fontList.size() + 6];
        String[] baseFonts = getResources().getStringArray(R.array.font_array);
        System.arraycopy(baseFonts, 0, fontNames, 0, 6);
        String fontName = ((WordInfo) selectedItem).getFontName();

        if (fontList.size() > 0) {
            for (int i = 6; i < fontNames.length; i++) {
                File file = fontList.get(i - 6);
                if (file.getName().endsWith(".ttf") || file.getName().endsWith(".TTF")||file.getName().endsWith(".otf")||file.getName().endsWith(".ttc")) {
                    String str = file.getName();
                    // Every accepted extension has four characters, so cutting the last four
                    // leaves the base name. For example, "abc.ttf" becomes "abc".
                    String fontName2 = str.substring(0, str.length() - 4);
                    // A base name found in fontMap is replaced by its display name for the current
                    // language. Unknown files keep their base name.
                    if (fontMap.containsKey(fontName2)) {
                        fontName2 = fontMap.get(fontName2)[language];
                    }
                    fontNames[i] = fontName2;
                }
            }
        }
        final String[] finalFontNames = fontNames;
        OptionSheetDialog optionSheetDialog = new OptionSheetDialog(this, R.style.ActionSheetDialogStyle1, fontNames, fontName);
        optionSheetDialog.setOnItemClickListener(new OptionSheetDialog.OptionSelectListener() {
            @Override
            public void onOptionSelected(int which, int position) {
                if (which == -1) {
                    ((WordInfo) selectedItem).setFont(position);
                    ((WordInfo) selectedItem).setFontName(finalFontNames[position]);
                    operation = 2;

                    EventBus.getDefault().post(selectedItem);
                    fontValue.setText(finalFontNames[position]);
                }
            }
        });
    }

    /**
     * Applies a stepper's new value to the selected item and posts a modification. Each case
     * assumes the item type that showSelectedItemPanel made visible for that stepper.
     */
    @Override
    public void onValueChange(View view, int number) {
        switch (view.getId()) {
            // Text size sets both character height and width to the same value.
            case R.id.sv_label_21_size:
                ((WordInfo) selectedItem).setOneWordHeight(number);
                ((WordInfo) selectedItem).setOneWordWidth(number);
                operation = 2;
                EventBus.getDefault().post(selectedItem);
                break;
            case R.id.sv_label_21_space:
                ((WordInfo) selectedItem).setInterval(number);
                operation = 2;
                EventBus.getDefault().post(selectedItem);
                break;
            case R.id.sv_label_22_size:
                // Images keep their aspect ratio. Example: with scale 1.5 and a new height of 100,
                // the width becomes 150. QR codes get a square of the chosen size.
                if (currentType == 1) {
                    ((PicInfo) selectedItem).setOneHeight(number);
                    ((PicInfo) selectedItem).setOneWidth((int) (((PicInfo) selectedItem).getScale() * number));

                } else {
                    ((CodePicInfo) selectedItem).setRealWidth((float) (number));
                    ((CodePicInfo) selectedItem).setRealHeight((float) (number));
                }
                operation = 2;
                EventBus.getDefault().post(selectedItem);
                break;
            case R.id.sv_label_23_height:
                ((CodePicInfo) selectedItem).setRealHeight((float) number);
                operation = 2;
                EventBus.getDefault().post(selectedItem);
                break;
            // The width is recomputed from the text currently shown in the content row. Example:
            // if that text encodes to N modules and the multiple is set to 3, the real width
            // becomes 3N.
            case R.id.sv_label_23_width:
                int barWidth = new Code128Writer().encode(contentValue.getText().toString()).length;
                ((CodePicInfo) selectedItem).setCodeMultiple(number);
                ((CodePicInfo) selectedItem).setRealWidth((float) (barWidth * number));
                operation = 2;
                EventBus.getDefault().post(selectedItem);
                break;
        }

    }

    /**
     * Position 0 (open) shows the barcode's human-readable text, and position 1 (close) hides it.
     * The button label follows the choice.
     */
    private void showOpenCloseMenu(View view) {
        String[] options = new String[]{getResources().getString(R.string.open), getResources().getString(R.string.close)};
        OptionSheetDialog optionSheetDialog = new OptionSheetDialog(this, R.style.ActionSheetDialogStyle1, options, "");
        final String[] finalOptions = options;
        optionSheetDialog.setOnItemClickListener(new OptionSheetDialog.OptionSelectListener() {
            @Override
            public void onOptionSelected(int which, int position) {
                if (which == -1) {
                    numberButton.setText(finalOptions[position]);
                    if (position == 0) {
                        ((CodePicInfo) selectedItem).setShowText(true);
                    } else {
                        ((CodePicInfo) selectedItem).setShowText(false);
                    }
                    operation = 2;
                    EventBus.getDefault().post(selectedItem);
                }
            }
        });
    }

    /**
     * Closing the screen leads to onDestroy, which unregisters from EventBus and the receiver.
     */
    private void closeScreen(View view) {
        finish();
    }


    /**
     * Makes sure that the parent directory exists, then returns the File. If it returns null, the
     * FileOutputStream in saveProperties throws and the save reports false.
     */
    public static File createConfigFile(String dirStr, String fileName) {
        ensureParentDir(dirStr + fileName);
        try {
            return new File(dirStr + fileName);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Creates any missing parent directories. A path with no parent makes getParentFile return
     * null, and that exception is only printed.
     */
    public static void ensureParentDir(String fileName) {
        try {
            File file = new File(fileName);

            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the loaded properties, or null on any failure such as a missing or unreadable file.
     * loadConfig treats null as "no such file".
     */
    public Properties loadProperties(String fileName) {
        Properties properties = new Properties();
        try (FileInputStream in = new FileInputStream(fileName)) {
            properties.load(in);
            return properties;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Ends with "/" because file names are appended directly. It points to the device directory in
     * device mode.
     */
    public String configDir;
    public Properties configProps;
    /**
     * -1 means no file was requested and 1 means device mode. It is read from the "type" extra in
     * initStatusBar.
     */
    public int typeFlag = -1;
    public String fileName = "";
    /**
     * Type of the last item whose panel reset the tab. Starting at -1 makes the first selection
     * always choose a tab.
     */
    public int previousType = -1;
    public int currentType=0;

    /**
     * Before branching, measures every item to find the rightmost phone edge and counts the
     * sections. Example: items at x 0 (width 120) and x 200 (width 80) give maxRight 280, so a new
     * item is placed at x 280 and the ruler scrolls there. Add buttons build a default item and
     * post it with operation 1. The nudge buttons move the selected view by 10 pixels.
     */
    @Override
    @SuppressLint("NonConstantResourceId")
    public void onClick(View view) {
        maxRight = 0;
        int count = 0;
        for (PrintItem info : items) {
            info.measure();
            maxRight = Math.max(maxRight, (int) (info.getPhoneLocX() + info.getPhoneWidth()));
            DebugLog.d("max" + maxRight + "----" + info.getPhoneLocX() + "----" + info.getRealWidth());
            if(info.getType()==7){
                count++;
            }
        }


        switch (view.getId()) {
            case R.id.ll_add_text:
                WordInfo wordInfo = new WordInfo();
                InfoFlag textStyle2 = new InfoFlag();
                textStyle2.setValue(1);
                wordInfo.setFlag(textStyle2);
                // A new text item starts with the default font at index 0 and a 48 by 48 character
                // size.
                wordInfo.setFontType(FontTypeUtil.create("normal", 4));
                wordInfo.setWord(getResources().getString(R.string.edit_please_enter_content));//设置文本内容
                wordInfo.setOneWordHeight(48);
                wordInfo.setOneWordWidth(48);
                wordInfo.setFontName(getResources().getString(R.string.default_font));
                wordInfo.setFont(0);//设置字体下标
                wordInfo.setPhoneLocX(maxRight);//设置左边距
                operation = 1;
                EventBus.getDefault().post(wordInfo);
                rulerScrollView.smoothScrollTo(maxRight,0);
                break;
            case R.id.ll_date:
                operation = 1;
                DateTimeInfo dateInfo = new DateTimeInfo(2);
                dateInfo.setFormatDate(DateFormatUtil.of(0));
                dateInfo.setFormatTime(TimeFormatUtil.of(0));
                dateInfo.setNeedDate(true);
                dateInfo.setNeedTime(true);
                dateInfo.setPhoneLocX(maxRight);//设置左边距
                dateInfo.setFontName(getResources().getString(R.string.default_font));
                dateInfo.setFont(0);//设置字体下标
                dateInfo.setWord(new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis())));
                // A new date item with no custom position and isc 0 gets "/" year and month
                // separators and a space after the day.
                if(dateInfo.getDatePosition()!=0&&dateInfo.getIsc()==0){
                    dateInfo.setDatePosition(dateInfo.getDatePosition());
                }else if(dateInfo.getIsc()==0){
                    dateInfo.setDatePosition(0);
                    dateInfo.setSeparatorYear("/");
                    dateInfo.setSeparatorMonth("/");
                    dateInfo.setSeparatorDay(" ");
                }

                dateInfo.setOneWordHeight(24);
                dateInfo.setOneWordWidth(24);
                InfoFlag dateStyle = new InfoFlag();
                dateStyle.setValue(5);
                dateInfo.setFlag(dateStyle);

                EventBus.getDefault().post(dateInfo);
                rulerScrollView.smoothScrollTo(maxRight,0);
                break;
            case R.id.ll_add_image:
                operation = 1;
                // The permission request is asynchronous, so the image picker opens whether or not
                // the permission has been granted yet.
                if (Build.VERSION.SDK_INT  >= 23) {
                    String[] permissions={Manifest.permission.WRITE_EXTERNAL_STORAGE};
                    for (int i = 0;i<1;i++){
                        if (checkSelfPermission(permissions[i]) != PackageManager.PERMISSION_GRANTED)
                        {
                            requestPermissions(permissions,101);
                        }
                    }
                }
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_PICK);
                intent.setType("image/*");
                // This request code is matched in onActivityResult to build the image item.
                startActivityForResult(intent, 0x1234);
                rulerScrollView.smoothScrollTo(maxRight,0);
                break;
            case R.id.ll_add_counter:
            {
                operation = 1;
                SerialNumberInfo serialInfo = new SerialNumberInfo();
                serialInfo.setOneCirculationTime(1);
                serialInfo.setDirection(0);
                serialInfo.setOneWordHeight(48);
                serialInfo.setOneWordWidth(48);
                serialInfo.setNumberType(0);
                serialInfo.setWord(PaddingFormatter.pad(0, PrefsUtil.getIntOrDefault(this, "num_digits_1", 3)));
                serialInfo.setValueStart("000");
                serialInfo.setValueEnd("999");
                serialInfo.setPhoneLocX(maxRight);
                serialInfo.setFontName(getResources().getString(R.string.default_font));
                serialInfo.setFont(0);
                InfoFlag counterStyle = new InfoFlag();
                counterStyle.setValue(4);
                serialInfo.setFlag(counterStyle);

                EventBus.getDefault().post(serialInfo);
                rulerScrollView.smoothScrollTo(maxRight,0);
                break;
            }
            case R.id.ll_add_section:
                // count holds the number of existing sections, so at most six can be added.
                if(count>5){
                    return;
                }

                operation = 1;
                SectionInfo sectionInfo = new SectionInfo();
                sectionInfo.setLength(180);
                // The real height is unitScale times 13 times zoom. At zoom 1 that is 29.538 * 13,
                // about 384.
                sectionInfo.setRealHeight(PrintItem.unitScale * 13.0F * zoom);
                sectionInfo.setPhoneLocX(maxRight);
                sectionInfo.setType(7);
                sectionInfo.setOneHeight(20);
                InfoFlag sectionStyle = new InfoFlag();
                sectionStyle.setValue(3);
                sectionInfo.setFlag(sectionStyle);
                EventBus.getDefault().post(sectionInfo);
                rulerScrollView.smoothScrollTo(maxRight,0);
                break;
            case R.id.ll_add_bar_code:
                operation = 1;
                CodePicInfo bcPicInfo = new CodePicInfo();
                bcPicInfo.setType(5);
                bcPicInfo.setCodeMultiple(1);
                bcPicInfo.setPhoneLocX(maxRight);//设置左边距
                // The initial width is the Code 128 module count of "12345" times the starting
                // multiple of 1.
                bcPicInfo.setRealWidth(new Code128Writer().encode("12345").length);
                bcPicInfo.setRealHeight(65);
                bcPicInfo.setContent("12345");
                bcPicInfo.setShowText(true);
                bcPicInfo.setCodeType("CODE128");

                InfoFlag barStyle = new InfoFlag();
                barStyle.setValue(8);
                bcPicInfo.setFlag(barStyle);

                EventBus.getDefault().post(bcPicInfo);
                rulerScrollView.smoothScrollTo(maxRight,0);
                break;
            case R.id.ll_add_qr_code:
                operation = 1;
                CodePicInfo qrCodePicInfo = new CodePicInfo();
                qrCodePicInfo.setType(6);
                qrCodePicInfo.setRealWidth(150);
                qrCodePicInfo.setRealHeight(150);
                qrCodePicInfo.setCodeType("QRCode");
                qrCodePicInfo.setPhoneLocX(maxRight);//设置左边距
                qrCodePicInfo.setContent(getResources().getString(R.string.app_name));
                InfoFlag qrStyle = new InfoFlag();
                qrStyle.setValue(7);
                qrCodePicInfo.setFlag(qrStyle);
                EventBus.getDefault().post(qrCodePicInfo);
                rulerScrollView.smoothScrollTo(maxRight,0);
                break;
            case R.id.ll_delete:
                // The panel is hidden before deleteSelected runs, so it disappears even when
                // nothing was selected.
                deleteButton.setVisibility(4);
                labelContainer.setVisibility(8);
                labelTitleLayout.setVisibility(8);
                deleteSelected();
                break;
            case R.id.ll_preview:
                Intent intent2 = new Intent(this, PreviewActivity.class);
                startActivity(intent2);
                break;

            // Each nudge moves the matching view, its item's stored phone location and
            // moveLayout's delete icon by the same 10 pixels, so all three stay aligned.
            case R.id.ib_top:
                for (int i = 0; i < items.size() + 1; i++) {
                    if (moveLayout.getChildAt(i) instanceof FreedonDrawImageView) {
                        ImageView child = (FreedonDrawImageView) moveLayout.getChildAt(i);
                        if (((Integer) child.getTag()) == selectedId) {
                            selectedView = (FreedonDrawImageView) moveLayout.getChildAt(i);
                            if (selectedView != null) {
                                selectedView.setY(selectedView.getY() - 10);
                                selectedView.getInfo().setPhoneLocY((float) (selectedView.getInfo().getPhoneLocY() - (10)));
                                ImageView frame = moveLayout.deleteIcon;
                                frame.setY(frame.getY() - 10);
                            }
                        }
                    }
                }
                break;
            case R.id.ib_left:
                for (int i = 0; i < items.size() + 1; i++) {
                    if (moveLayout.getChildAt(i) instanceof FreedonDrawImageView) {
                        ImageView child = (FreedonDrawImageView) moveLayout.getChildAt(i);

                        if (((Integer) child.getTag()) == selectedId) {
                            selectedView = (FreedonDrawImageView) moveLayout.getChildAt(i);
                            if (selectedView != null) {
                                // Moving left is allowed while x is at least 0, so a view can end
                                // up to 10 pixels past the left edge. Example: x 5 becomes -5, and
                                // the next press is refused.
                                if (selectedView.getX() >= 0) {
                                    selectedView.setX(selectedView.getX() - 10);
                                    selectedView.getInfo().setPhoneLocX((float) (selectedView.getInfo().getPhoneLocX() - (10)));
                                    ImageView frame = moveLayout.deleteIcon;
                                    frame.setX(frame.getX() - 10);
                                }
                            }
                        }
                    }
                }
                break;
            case R.id.ib_bottom:
                for (int i = 0; i < items.size() + 1; i++) {
                    if (moveLayout.getChildAt(i) instanceof FreedonDrawImageView) {
                        ImageView child = (FreedonDrawImageView) moveLayout.getChildAt(i);
                        if (((Integer) child.getTag()) == selectedId) {
                            selectedView = (FreedonDrawImageView) moveLayout.getChildAt(i);
                            if (selectedView != null) {
                                selectedView.setY(selectedView.getY() + 10);
                                selectedView.getInfo().setPhoneLocY((float) (selectedView.getInfo().getPhoneLocY() + (10)));
                                ImageView frame = moveLayout.deleteIcon;
                                frame.setY(frame.getY() + 10);
                            }
                        }
                    }
                }
                break;
            case R.id.ib_right:
                for (int i = 0; i < items.size() + 1; i++) {
                    if (moveLayout.getChildAt(i) instanceof FreedonDrawImageView) {
                        ImageView child = (FreedonDrawImageView) moveLayout.getChildAt(i);
                        if (((Integer) child.getTag()) == selectedId) {
                            selectedView = (FreedonDrawImageView) moveLayout.getChildAt(i);
                            if (selectedView != null) {
                               selectedView.setX(selectedView.getX() + 10);
                                selectedView.getInfo().setPhoneLocX((float) (selectedView.getInfo().getPhoneLocX() + (10)));
                                ImageView frame = moveLayout.deleteIcon;
                                frame.setX(frame.getX() + 10);
                            }
                        }
                    }
                }
                break;
        }
    }

    /**
     * Turns a picked image into a PicInfo 150 pixels tall, with width from the aspect ratio, and
     * posts it at maxRight. resultCode is not checked, but a null intent is ignored. Example: a
     * 300 by 200 image gives scale 1.5 and a width of 225.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if ((requestCode == 0x1234) && (data != null) ) {
            Uri uri = data.getData();
            PicInfo picInfo = new PicInfo();
            picInfo.setOneWidth(100);
            picInfo.setOneHeight(150);
            picInfo.setType(1);
            String picturePath = UriUtil.getPath(this, uri);
            picInfo.setPath(picturePath);

            // 只读取图片尺寸，计算宽高比
            BitmapFactory.Options opt = new BitmapFactory.Options();
            // Only the image bounds are read, so no bitmap is allocated. If decoding fails,
            // BitmapFactory reports -1 for both sides, which gives a ratio of 1.
            opt.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(picturePath, opt);
            float imgSize = ((float) opt.outWidth) / opt.outHeight;
            picInfo.setScale(imgSize);
            picInfo.setOneWidth((int) (imgSize * 150));
            InfoFlag imageStyle = new InfoFlag();
            imageStyle.setValue(3);
            picInfo.setFlag(imageStyle);
            // maxRight is the value computed by the onClick that opened the picker.
            picInfo.setPhoneLocX(maxRight);//设置左边距

            EventBus.getDefault().post(picInfo);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Receives every posted PrintItem on the main thread at priority 100. Items with flag value 2
     * or 6 are ignored. For an add, the item gets the id after the last one (ids 1, 2, 5 give 6,
     * and an empty list gives 1), is appended, selected and shown in the panel. For a modify, it
     * replaces the list entry with the same id. If no entry matches, the list is unchanged but a
     * view is still drawn. A fresh view is built in both cases.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, priority = 100)
    public void onEvent(PrintItem info) {


        if (info.getFlag().getValue()==2||info.getFlag().getValue()==6) {
            return;
        }
        int id=0;
        if (EditActivity.operation == 1) {
            if(items.size()==0){
                id=1;
            }else{
                id=items.get(items.size()-1).getId()+1;
            }
            info.setId(id);//新增序号
            items.add(info);
        } else if (EditActivity.operation == 2) {
            for (int index = 0; index < items.size(); index++) {
                if (items.get(index).getId() == info.getId()) {
                    items.remove(index);
                    items.add(index, info);
                    selectedItem = info;
                    break;
                }
            }
        }
        addedView = new FreedonDrawImageView(this, false);

        // The view id, tag and view-id offset all come from the item id, which the click, drag and
        // nudge lookups rely on.
        info.setViewId(info.getId());
        addedView.setInfo(info);
        addedView.applyScale(zoom, currentScale);
        addedView.setTag(info.getId());
        addedView.setId(info.getId() + 100);
        moveLayout.addChildView(addedView, info.getPhoneLocX(), info.getPhoneLocY());
        // For a modify, removeChildById runs for this id after the new view is added, and the
        // selection highlight is then reapplied to all item views.
        if (EditActivity.operation == 2) {
            moveLayout.removeChildById(info.getId());
            for (int i = 0; i < items.size() + 1; i++) {
                if (moveLayout.getChildAt(i) instanceof FreedonDrawImageView) {
                    ImageView child = (FreedonDrawImageView) moveLayout.getChildAt(i);
                    if (((Integer) child.getTag()) == selectedId) {
                        child.setBackground(ContextCompat.getDrawable(this, R.drawable.myshape));
                    } else
                        child.setBackground(ContextCompat.getDrawable(this, R.drawable.nomyshape));
                }
            }
        } else if (EditActivity.operation == 1) {
            EditActivity.itemSelected = 1;
            selectedId = info.getId();
            showSelectedItemPanel();
        }
    }

    /**
     * Unregisters from EventBus and the receiver registered in initViews, so no events reach a
     * destroyed activity.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        unregisterReceiver(receiver);
    }

    /**
     * Handles UDP-service broadcasts. Command 265 reports a send result: 0 means success, and -5
     * updates the loading text from "data1" without closing the dialog. Any other value means
     * failure, and both success and failure close the dialog. Command 257 with status true makes
     * the receiver request command 262. A 262 reply stores bytes 0 and 20 as the two counter digit
     * counts.
     */
    public class MyReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getAction().equals("com.selrador.inkjet.udpService.receive")) {
                if (intent.getIntExtra("cmd", 0) == 265) {
                    if (intent.getIntExtra("data", -1) == 0) {
                        Toast.makeText(EditActivity.this, R.string.file_distribution_succeeded, Toast.LENGTH_SHORT).show();
                    } else {
                        if (intent.getIntExtra("data", -1) == -5) {
                            UIHelper.setLoadingText(intent.getStringExtra("data1"));
                            return;
                        }
                        Toast.makeText(EditActivity.this, R.string.file_distribution_failed, Toast.LENGTH_SHORT).show();
                    }
                    UIHelper.hideDialogForLoading();
                }
            }

            if (intent.getAction().equals("com.selrador.inkjet.udpService.receive")) {
                int cmd = intent.getIntExtra("cmd", 0);
                if (cmd == 257 && intent.getBooleanExtra("status", false)) {
                    Intent intent2 = new Intent("com.selrador.inkjet.udpService");
                    intent2.putExtra("cmd", 262);
                    sendBroadcast(intent2);
                }
                if (cmd == 262) {
                    byte[] data = intent.getByteArrayExtra("data");
                    // Byte 20 is read below, so the reply must be at least 21 bytes long. Shorter
                    // replies are ignored.
                    if (data == null || data.length <= 20) {
                        return;
                    }
                    DebugLog.e(ByteUtils.toHexString(data));

                    // These preferences supply the digit counts that onDateFormatClick and the
                    // add-counter button use when building a counter's initial word.
                    PrefsUtil.putInt(EditActivity.this, "num_digits_1", data[0]);
                    PrefsUtil.putInt(EditActivity.this, "num_digits_2", data[20]);
                }
            }
        }
    }

}
