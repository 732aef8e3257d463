/*
 * Manages print-content files in two tabs: files kept on the phone under Inkjet/config and, only
 * when the device link is up, numbered files in slots 1 to 10 held by the printer. Fragments
 * report the current selection through onFileChanged, and the bottom buttons then open, rename,
 * send, save or delete that file. Requests to the printer go out as broadcasts on the
 * com.selrador.inkjet.udpService action, and replies come back to MyReceiver on the .receive
 * action, which is registered in initStatusBar and unregistered in onDestroy. The saveMode flag
 * decides whether a fetched device file is opened in EditActivity or copied into the phone folder.
 */
package com.selrador.inkjet.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import common.android.base.util.FileHelper;

import com.gyf.immersionbar.ImmersionBar;

import app.inkjet.core.page.files.DeviceFileFragment;
import app.inkjet.core.page.files.PhoneFileFragment;
import app.inkjet.core.page.files.adapter.FileTabItem;
import app.inkjet.core.page.files.adapter.FileTabPagerAdapter;
import app.inkjet.core.page.files.listener.FileTabListener;
import app.util.DebugLog;
import app.util.PrefsUtil;
import app.render.PrintJobRenderer;
import app.ui.dialog.ActionSheetDialog;
import app.ui.dialog.DeviceFileDialog;
import app.ui.dialog.TextInputDialog;

import cn.longchenxi.sclibrary.view.dialogs.UIHelper;

import com.selrador.inkjet.BaseActivity;
import com.selrador.inkjet.content_edit.EditActivity;
import com.selrador.inkjet.sliding.PagerSlidingTabStrip;
import com.shanghaiyihao.inkjet.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FileManagementActivity extends BaseActivity implements ViewPager.OnPageChangeListener, FileTabListener, View.OnClickListener {

    public PagerSlidingTabStrip tabStrip;
    public TextView[] tabViews;
    public ViewPager viewPager;
    public TextView sendDeviceText;
    public FileTabPagerAdapter pagerAdapter;
    /**
     * The next device slot to request, from 1 to 10. requestNextFile sends this value and then
     * increments it.
     */
    public int fileNo = 1;
    /**
     * 0 is the phone tab and 1 is the device tab; several button actions branch on this value.
     */
    public int selectedTab = 0;
    public int selectedIndex = -1;// 选择的文件标号
    public MyReceiver receiver;
    /**
     * The selected file's name without the .config suffix. onFileChanged and renameFile set it.
     */
    public String currentFileName;

    @Override
    public int getLayoutId() {
        if (defaultUi){
            return R.layout.activity_file_management_1;
        }
        return R.layout.activity_file_management;
    }

    @Override
    public void initStatusBar() {
        ImmersionBar bar = ImmersionBar.with(this);
        bar.reset();
        bar.titleBar(R.id.top_view);
        bar.navigationBarColor(R.color.white);
        bar.statusBarDarkFont(!defaultUi);
        bar.fitsSystemWindows(false);
        bar.addTag("FileManagementActivity ");
        bar.init();
        // The "status" extra from the starting Intent decides whether the device tab is built at
        // all. initTabs and initTabStrip use tabViews, viewPager and tabStrip, so initViews must
        // already have run.
        isConnected = getIntent().getBooleanExtra("status", false);
        initTabs();
        initTabStrip();
        receiver = new MyReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.selrador.inkjet.udpService.receive");
        // The receiver stays registered for the whole life of the activity.
        registerReceiver(receiver, filter);
        fileNo = 1;
    }

    @Override
    public View getHeaderView() {
        return null;
    }

    @Override
    public void initViews() {
        tabStrip = (PagerSlidingTabStrip) findViewById(R.id.show_tabs);
        viewPager = (ViewPager) findViewById(R.id.pager);

        final TextView tvTitle = (TextView) findViewById(R.id.tv_title);
        sendDeviceText = (TextView) findViewById(R.id.tv_send_device);

        tvTitle.setText(R.string.file_management);

        // The order of this array matters: index 0 is the phone tab and index 1 the device tab,
        // matching the pager pages and selectedTab.
        tabViews = new TextView[]{
                (TextView) findViewById(R.id.tv_phone_file),
                (TextView) findViewById(R.id.tv_device_file),
        };
    }

    @Override
    public void initListeners() {
        findViewById(R.id.ll_connected_status).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new ActionSheetDialog(FileManagementActivity.this, R.style.ActionSheetDialogStyle1).setOnItemClickListener(new ActionSheetDialog.ConnectionStatusListener() {
                    @Override
                    public void onItemClick(int position) {


                    }
                });
            }
        });
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Both tab labels and the four action rows are handled by this activity's onClick switch.
        for (TextView tab : tabViews) {
            tab.setOnClickListener(this);
        }
        findViewById(R.id.ll_open_file).setOnClickListener(this);
        findViewById(R.id.ll_rename_file).setOnClickListener(this);
        findViewById(R.id.ll_send_device).setOnClickListener(this);
        findViewById(R.id.ll_delete_file).setOnClickListener(this);
    }

    /**
     * 请求文件
     */
    public final void requestNextFile() {
        // The loading dialog stays up until MyReceiver hides it when a 264, 265 or 409 reply
        // arrives.
        UIHelper.showDialogForLoading(this, "文件同步", true);
        // Slots run from 1 to 10, so a request past 10 sends nothing.
        if (fileNo > 10) {
            return;
        }
        DebugLog.d(fileNo + "");

        Intent senderService = new Intent("com.selrador.inkjet.udpService");
        senderService.putExtra("cmd", 264);
        // The slot number is sent as two digits: 3 becomes "03", while 10 stays "10".
        senderService.putExtra("file_no", fileNo == 10 ? fileNo + "" : ("0" + fileNo));
        sendBroadcast(senderService);
        // Advancing the counter lets repeated calls step through the slots one at a time.
        fileNo++;
        showStatus("读取打印内容");
    }

    /**
     * Handles replies from the UDP service. Command 265 carries the outcome of sending a file to
     * the printer, while 264 and 409 deliver a requested device file.
     */
    public class MyReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.selrador.inkjet.udpService.receive")) {
                int cmd = intent.getIntExtra("cmd", 0);
                if (cmd == 265) {// 文件下发结果
                    // A data value of 0 means success. -5 is a progress update: its text in data1
                    // replaces the loading message and the dialog stays open. Any other value is a
                    // failure. Success and failure both close the dialog.
                    if (intent.getIntExtra("data", -1) == 0) {
                        Toast.makeText(FileManagementActivity.this, R.string.file_distribution_succeeded, Toast.LENGTH_SHORT).show();
                    } else {
                        if (intent.getIntExtra("data", -1) == -5) {
                            UIHelper.setLoadingText(intent.getStringExtra("data1"));
                            return;
                        }
                        Toast.makeText(FileManagementActivity.this, R.string.file_distribution_failed, Toast.LENGTH_SHORT).show();
                    }
                    UIHelper.hideDialogForLoading();
                } else if (cmd == 409 || cmd == 264) {
                    // A requested device file has arrived, unless its name is "#" (link down or save failed).
                    UIHelper.hideDialogForLoading();
                    if ("#".equals(intent.getStringExtra("file_name"))) {
                        return;
                    }
                    // saveMode is set by saveDeviceFileAs. In that mode the fetched device file is
                    // copied into the phone config folder instead of being opened in the editor.
                    if(saveMode){
                        FileHelper.makeDirs(Environment.getExternalStorageDirectory() + "/Inkjet/config/");
                        // The slot number is rebuilt from the selection: index 2 is slot 3, and
                        // its key in file_data is "03".
                        int no = selectedIndex + 1;
                        Map<String, Object> fileData = (Map<String, Object>) PrefsUtil.getObject(FileManagementActivity.this,"file_data");
                        if (fileData == null) {
                            fileData = new HashMap<>();
                        }
                        // file_data maps each slot key to the time stored when a phone file was
                        // sent to that slot. This rebuilds the DeviceConfig name that the send
                        // step created; for example, slot 3 with time 12345 gives 3-12345.
                        String file = no + "-" + (String) fileData.get((no == 10 ? "" : "0") + no);
                        // The copy is saved under the name the user typed into the save dialog.
                        FileHelper.copyFile(Environment.getExternalStorageDirectory() + "/Inkjet/DeviceConfig/" + file + ".config",
                                Environment.getExternalStorageDirectory() + "/Inkjet/config/" + pendingFileName + ".config");
                        // Fragment 0 is the phone tab. It is told about the change with code 7;
                        // this class uses code 5 for a rename and code 6 for a delete.
                        FileTabListener listener = (FileTabListener) pagerAdapter.getFragments().get(0);
                        if (listener != null) {
                            listener.onFileChanged(7, selectedIndex, pendingFileName);
                        }
                        Toast.makeText(FileManagementActivity.this, "保存成功", Toast.LENGTH_SHORT).show();
                    }else {
                        Intent editIntent = new Intent(FileManagementActivity.this, EditActivity.class);
                        // Only a device file passes its slot number to the editor; a phone file is
                        // identified by its name alone.
                        if (selectedTab == 1) {
                            int no = selectedIndex + 1;
                            editIntent.putExtra("file_no", no);
                        }
                        UIHelper.hideDialogForLoading();
                        // The editor gets the file name that the service reported, not
                        // currentFileName.
                        editIntent.putExtra("file_name2", intent.getStringExtra("file_name"));
                        editIntent.putExtra("type", selectedTab);
                        startActivity(editIntent);
                    }
                }
            }
        }
    }

    /**
     * Builds the tab list and reuses the adapter if the pager already has one, so the method can
     * run more than once.
     */
    public final void initTabs() {
        List<FileTabItem> items = new ArrayList<FileTabItem>();
        items.add(new FileTabItem(0, PhoneFileFragment.class, getResources().getString(R.string.phone_file)));
        // The device tab exists only when isConnected is true. Otherwise tabViews[1] is hidden
        // and the adapter holds only the phone tab.
        if (isConnected) {
            items.add(new FileTabItem(1, DeviceFileFragment.class, getResources().getString(R.string.device_file)));
            tabViews[1].setVisibility(View.VISIBLE);
        } else {
            tabViews[1].setVisibility(View.GONE);
        }
        // setItems runs before the adapter is either created or notified of the change.
        FileTabItem.setItems(items);
        if (viewPager.getAdapter() != null) {
            pagerAdapter.notifyDataSetChanged();
        } else {
            pagerAdapter = new FileTabPagerAdapter(getSupportFragmentManager(), this, viewPager);
            pagerAdapter.setFileTabListener(this);
            viewPager.setAdapter(pagerAdapter);
        }
        // The offscreen limit equals the tab count, so every tab fragment stays alive while
        // another tab is shown.
        viewPager.setOffscreenPageLimit(pagerAdapter.getCount());
        viewPager.setOnPageChangeListener(this);
    }

    public final void initTabStrip() {
        tabStrip.setShouldExpand(true);
        tabStrip.setIndicatorColorResource(R.color.colorText);
        tabStrip.setUnderlineColorResource(R.color.transparent);
        tabStrip.setViewPager(viewPager);
    }

    /**
     * Highlights one tab and moves the pager to it. The send row's label switches between sending
     * to the device on the phone tab and saving to the phone on the device tab.
     */
    public final void selectTab(int index) {
        for (TextView tab : tabViews) {
            // Every tab is first reset to the unselected look, so only the chosen tab ends up
            // highlighted.
            tab.setTextSize(14);
            tab.setTextColor(0x61000000);
            tab.setBackgroundResource(R.drawable.bg_dp0_r16_all);
        }
        if (index == 0) {
            sendDeviceText.setText(R.string.send_to_device);
        } else {
            sendDeviceText.setText(R.string.save_to_phone);
        }
        TextView tab = tabViews[index];
        tab.setTextColor(getResources().getColor(R.color.white));
        tab.setBackgroundResource(R.drawable.bg_dp0_r16_all_sel);
        selectedTab = index;
        // If the page changes, ViewPager calls onPageSelected, which runs selectTab once more with
        // the same index. That second setCurrentItem targets the page already shown, so it fires
        // no further callback.
        viewPager.setCurrentItem(index);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        tabStrip.onPageScrolled(position, positionOffset, positionOffsetPixels);
    }

    @Override
    public void onFileChanged(int tabIndex, int fileIndex, String fileName) {
        selectedTab = tabIndex;
        selectedIndex = fileIndex;
        // A phone file keeps its name unchanged. A device file gets its slot number as a prefix,
        // so index 2 with name abc gives 3-abc. A device entry with no name becomes "#".
        if(tabIndex == 0){
            currentFileName = fileName;
        }else if(tabIndex == 1 && fileName != null){
            currentFileName = (fileIndex + 1) + "-" + fileName;
        }else {
            currentFileName = "#";
        }
    }

    @Override
    public void onPageScrollStateChanged(int position) {
        tabStrip.onPageScrollStateChanged(position);
    }

    @Override
    public void onPageSelected(int position) {
        tabStrip.onPageSelected(position);
        selectTab(position);
        selectedTab = position;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_phone_file:
                selectTab(0);
                break;
            case R.id.tv_device_file:
                selectTab(1);
                break;
            case R.id.ll_open_file:
                // Clearing saveMode makes the next device-file reply open the editor instead of
                // copying the file.
                saveMode = false;
                // Each action row does nothing while selectedIndex is -1, which means nothing is
                // selected.
                if(selectedIndex<0){
                    return;
                }
                Intent intent = new Intent(this, EditActivity.class);
                if (selectedTab == 1) {
                    // A device file has to be fetched first. Its slot is the index plus 1, and
                    // MyReceiver opens the editor once the file arrives.
                    fileNo = selectedIndex + 1;
                    requestNextFile();
                } else {
                    intent.putExtra("file_name2", currentFileName);
                    intent.putExtra("type", selectedTab);
                    startActivity(intent);
                    // After starting the editor, the phone-file path closes this screen. The
                    // device path keeps it open so MyReceiver can still receive the reply.
                    finish();
                }
                break;
            case R.id.ll_rename_file:
                if(selectedIndex<0){
                    return;
                }
                // Only phone files can be renamed; on the device tab this button does nothing.
                if (selectedTab != 1) {
                    new TextInputDialog(this, R.style.ActionSheetDialogStyle1, currentFileName, 78)
                            .setOnItemClickListener((result, name) -> renameFile(result, name));
                }
                break;
            case R.id.ll_send_device:
                if(selectedIndex<0){
                    return;
                }
                if (selectedTab == 0) {
                    new DeviceFileDialog(this, R.style.ActionSheetDialogStyle1).setOnItemClickListener(new DeviceFileDialog.DeviceFileListener() {
                        @Override
                        public void onResult(int result, int no) {
                            // -1 is the confirm result, the same as in renameFile and
                            // saveDeviceFileAs.
                            if (-1 == result) {
                                // The millisecond time makes the DeviceConfig name unique for each
                                // send. It is also stored in file_data, so a later save from the
                                // device tab can find the same copy.
                                long time = System.currentTimeMillis();
                                String newFileName = no + "-" + time;
                                FileHelper.makeDirs(Environment.getExternalStorageDirectory() + "/Inkjet/DeviceConfig/");
                                // The selected phone file is copied before PrintJobRenderer is
                                // constructed with the new file's name.
                                FileHelper.copyFile(Environment.getExternalStorageDirectory() + "/Inkjet/config/" + currentFileName + ".config",
                                        Environment.getExternalStorageDirectory() + "/Inkjet/DeviceConfig/" + newFileName + ".config");
                                new PrintJobRenderer(newFileName);
                                // This dialog stays open until MyReceiver gets the 265 result.
                                UIHelper.showDialogForLoading(FileManagementActivity.this, "文件正在下发", true);
                                Map<String, Object> fileData = (Map<String, Object>) PrefsUtil.getObject(FileManagementActivity.this,"file_data");
                                if (fileData == null) {
                                    fileData = new HashMap<>();
                                }
                                // The key uses the same two-digit form as the slot request: slot 4
                                // gives "04" and slot 10 gives "10". Sending to the same slot
                                // again overwrites its earlier time.
                                fileData.put((no == 10 ? "" : "0") + no, time + "");
                                PrefsUtil.putObject(FileManagementActivity.this,"file_data", fileData);
                            }
                        }
                    });
                } else if (selectedTab == 1) {
                    // On the device tab this row saves the file to the phone. The suggested name
                    // is 文件 followed by the slot number.
                    new TextInputDialog(this, R.style.ActionSheetDialogStyle1, "文件" + (selectedIndex + 1), 78)
                            .setOnItemClickListener((result, name) -> saveDeviceFileAs(result, name));
                }
                break;
            case R.id.ll_delete_file:
                if (selectedIndex >= 0) {
                    if(selectedTab != 1){
                        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
                        dialog.setTitle("删除");
                        dialog.setMessage("是否将该文件从本地移除");
                        dialog.setPositiveButton("确认", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialogInterface, int which) {

                                // Only phone files are deleted, and only after the user confirms
                                // the dialog.
                                FileHelper.deleteFile(new File( Environment.getExternalStorageDirectory() + "/Inkjet/config/" + currentFileName + ".config"));
                                FileTabListener listener = (FileTabListener) pagerAdapter.getFragments().get(0);
                                if (listener != null) {
                                    // Code 6 tells the phone tab about the removal.
                                    listener.onFileChanged(6, selectedIndex, "c");
                                }
                                // the deleted file is no longer selected
                                selectedIndex = -1;
                            }
                        });

                        dialog.setNegativeButton("取消", null);
                        dialog.show();
                    }
                }
                break;
            default:
                break;
        }
    }
    /**
     * Renames the selected phone file inside Inkjet/config when the dialog returns -1; any other
     * result changes nothing. The new name is used as typed, with .config appended.
     */
    private void renameFile(int result, String content) {
        if (-1 == result) {
            FileHelper.renameFile(Environment.getExternalStorageDirectory() + "/Inkjet/config/" + currentFileName + ".config",
                    Environment.getExternalStorageDirectory() + "/Inkjet/config/" + content + ".config");
            // the selection keeps pointing at the renamed file
            currentFileName = content;
            FileTabListener listener = (FileTabListener) pagerAdapter.getFragments().get(0);
            if (listener != null) {
                listener.onFileChanged(5, selectedIndex, content);
            }
        }
    }
    /**
     * The name typed in the save dialog. MyReceiver reads it when it copies the fetched device
     * file.
     */
    public String pendingFileName;
    /**
     * Set by saveDeviceFileAs and cleared only by the open-file row, so it decides how every later
     * device-file reply is handled.
     */
    public boolean saveMode= false;
    private void saveDeviceFileAs(int result, String content) {
        // Only a confirmed dialog on the device tab starts the fetch.
        if (-1 == result && selectedTab == 1) {
            fileNo = selectedIndex + 1;
            requestNextFile();
            // Setting these fields after the request still works. The reply reaches MyReceiver on
            // the main thread, and that cannot happen until this method returns.
            saveMode = true;
            pendingFileName = content;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // This call pairs with registerReceiver in initStatusBar.
        unregisterReceiver(receiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reapplies the highlight for the stored tab, for example after returning from the editor.
        selectTab(selectedTab);
    }
}
