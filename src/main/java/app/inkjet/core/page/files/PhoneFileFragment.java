/*
 * Lists the saved label files in a single-choice list built in code, and keeps that list in step
 * with the file screen. fileNames is one list instance shared with the adapter. loadFileNames
 * refills it in place and onFileChanged edits it; both rely on notifyDataSetChanged to redraw. The
 * adapter and the list view are both made in onCreateView, so onFileChanged needs that to have
 * run.
 */
package app.inkjet.core.page.files;

import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import app.inkjet.core.page.files.listener.FileTabListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The phone tab: the labels saved in /Inkjet/config as .config files. A tap reports (0, row, name);
 * the screen reports back renames (5), deletes (6) and device files saved here (7).
 */
public class PhoneFileFragment extends Fragment implements FileTabListener {
    public FileTabListener listener;
    public List<String> fileNames = new ArrayList<>();
    public ArrayAdapter<String> adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView listView = new ListView(getContext());
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        loadFileNames();
        adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_activated_1, fileNames);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                listener.onFileChanged(0, position, fileNames.get(position));
            }
        });
        return listView;
    }

    /** Same rule as FilesManagementActivity: every file ending in ".config", named without its suffix. */
    public final void loadFileNames() {
        // Cleared and refilled rather than replaced, because the adapter holds this exact list.
        fileNames.clear();
        File[] files = new File(Environment.getExternalStorageDirectory() + "/Inkjet/config/").listFiles();
        // listFiles gives null when the folder is missing or unreadable, which leaves the list
        // empty.
        if (files != null) {
            for (File file : files) {
                String fileName = file.getName();
                // The suffix test ignores case, so Label.CONFIG counts and shows as Label.
                // lastIndexOf cuts only the final suffix, so a.b.config shows as a.b.
                if (!file.isDirectory() && fileName.trim().toLowerCase().endsWith(".config")) {
                    fileNames.add(fileName.substring(0, fileName.lastIndexOf('.')));
                }
            }
        }
        // Natural String order is case-sensitive: B sorts before a.
        Collections.sort(fileNames);
    }

    @Override
    public void onFileChanged(int code, int fileIndex, String fileName) {
        if (code == 5) {
            // A rename replaces the row in place without re-sorting.
            fileNames.set(fileIndex, fileName);
        } else if (code == 6) {
            // Clearing the choice keeps the highlight from landing on the row that slides up into
            // the deleted one's place.
            fileNames.remove(fileIndex);
            ((ListView) getView()).clearChoices();
        } else if (code == 7) {
            // A saved device file is a new file on disk, so the folder is scanned again.
            loadFileNames();
        }
        adapter.notifyDataSetChanged();
    }
}
