/*
 * Builds a ten-row list for the printer's storage slots in code, with no layout file. On each tap
 * it looks up when this phone last sent that slot, then tells the listener. FileTabPagerAdapter
 * sets the listener when the page is instantiated, and it must be set before any tap.
 */
package app.inkjet.core.page.files;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import app.inkjet.core.page.files.listener.FileTabListener;
import app.util.PrefsUtil;

import com.shanghaiyihao.inkjet.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The device tab: the printer's slots 1-10. A tap reports (1, slot - 1, the time the slot was last
 * sent, from prefs "file_data", or null when this phone never sent it).
 */
public class DeviceFileFragment extends Fragment {
    public FileTabListener listener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        List<String> slots = new ArrayList<>();
        for (int no = 1; no <= 10; no++) {
            slots.add(getString(R.string.sheet_file_slot, no));
        }
        ListView listView = new ListView(getContext());
        // Single choice with the activated row layout keeps the tapped slot highlighted.
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_activated_1, slots));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                int no = position + 1;
                // Read afresh on each tap, so a send recorded after the tab was built is still
                // seen.
                Map<String, Object> fileData = (Map<String, Object>) PrefsUtil.getObject(getContext(), "file_data");
                // Keys are two digits: slot 1 looks up "01" and slot 10 looks up "10". A missing
                // key also gives null.
                String time = fileData == null ? null : (String) fileData.get((no == 10 ? "" : "0") + no);
                listener.onFileChanged(1, position, time);
            }
        });
        return listView;
    }
}
