/*
 * Lists the .config files in Inkjet/config on external storage and, after a confirm dialog, opens
 * the chosen file in EditActivity as a phone file. The list is read once in initStatusBar into
 * fileNames, which backs the ArrayAdapter. The back icon does not close the screen; it sends a
 * fixed device file request (cmd 264, file 03) over the UDP service broadcast.
 */
package com.selrador.inkjet.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.gyf.immersionbar.ImmersionBar;

import com.selrador.inkjet.BaseActivity;
import com.selrador.inkjet.content_edit.EditActivity;
import com.shanghaiyihao.inkjet.R;

import java.io.File;
import java.util.ArrayList;

public class FilesManagementActivity extends BaseActivity implements View.OnClickListener {

    public ListView fileListView;
    public ArrayList<String> fileNames;
    public ArrayAdapter fileAdapter;

    @Override
    public int getLayoutId() {
        return R.layout.activity_files_management;
    }

    @Override
    public void initStatusBar() {
        ImmersionBar bar = ImmersionBar.with(this);
        bar.reset();
        bar.titleBar(R.id.top_view);
        bar.navigationBarColor(R.color.white);
        bar.statusBarDarkFont(!defaultUi);
        bar.fitsSystemWindows(false);
        bar.addTag("StartActivity ");
        bar.init();
        // fileListView comes from initViews, so this setup depends on initViews having run first.
        setupStatusBar();
        fileNames = new ArrayList<>();

        // 加载 ListView 每一行要显示的文件名称
        loadFileNames();
        // 第一步：创建数据适配器
        fileAdapter = new ArrayAdapter(this,
                android.R.layout.simple_expandable_list_item_1, fileNames);
        // 第二步：为 ListView 设置请数据适配器
        fileListView.setAdapter(fileAdapter);

        // 第三步：为 ListView 设置按下行的监听器
        fileListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 获取用户点击的文件名称
                final String fileName = fileNames.get(position);
                // 弹出一个对话框，让用户确认是否要打开文本
                AlertDialog.Builder dialog = new AlertDialog.Builder(FilesManagementActivity.this);
                dialog.setTitle("温馨提示");
                dialog.setMessage("确认打开文件‘" + fileName + "’");
                dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(FilesManagementActivity.this, EditActivity.class);
                        // Unlike FileManagementActivity, this start also passes cmd 72. Type 0 is a
                        // phone file, which the editor loads by name.
                        intent.putExtra("cmd", 72);
                        intent.putExtra("type", 0);
                        intent.putExtra("file_name2", fileName);
                        startActivity(intent);
                    }
                });

                dialog.show();
            }

        });
    }

    @Override
    public View getHeaderView() {
        return null;
    }


    @Override
    public void initViews() {
        final TextView tvTitle = (TextView) findViewById(R.id.tv_title);
        fileListView = (ListView)findViewById(R.id.lv_file);
        tvTitle.setText(R.string.file_management);

    }

    @Override
    public void initListeners() {
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent sendIntent = new Intent("com.selrador.inkjet.udpService");
                sendIntent.putExtra("cmd", 264);
                // The slot is always sent as the two-digit string "03".
                sendIntent.putExtra("file_no", "03");
                sendBroadcast(sendIntent);
            }
        });
    }

    public void setupStatusBar(){
    }



    /**
     * Adds each regular file whose name ends in .config, ignoring case and surrounding spaces, to
     * fileNames with the extension removed; for example, "label.CONFIG" becomes "label". A missing
     * folder or a null listing adds nothing, and the order is whatever listFiles returns.
     */
    public void loadFileNames(){
        // 路径
        File dir = new File(Environment.getExternalStorageDirectory() + "/Inkjet/config/");
        // 判断有没有这个文件
        if(dir.exists()){
            // 先获取该指定路径下的所有文件
            File[] files = dir.listFiles();
            // 循环判断
            for(int i = 0; files != null && i < files.length; i++){
                // 判断当前的文件是否是一个文件夹
                if(!files[i].isDirectory()){
                    String fileName = files[i].getName();
                    if(fileName.trim().toLowerCase().endsWith(".config")){
                        // lastIndexOf('.') keeps any earlier dots, so "a.b.config" gives "a.b".
                        // The list is appended to, never cleared.
                        fileNames.add( fileName.substring(0, fileName.lastIndexOf('.')));
                    }
                }
            }
        }
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            default:
                break;
        }
    }
}
