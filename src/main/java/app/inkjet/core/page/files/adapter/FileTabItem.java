/*
 * Describes one file-screen tab and holds the shared static list that FileTabPagerAdapter reads
 * for its page count, titles and page classes.
 */
package app.inkjet.core.page.files.adapter;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

/** One tab of the file screen: its place, its page's class and its title. */
public class FileTabItem {
    public static List<FileTabItem> items = new ArrayList<>();

    public int index;
    public Class<? extends Fragment> cls;
    public String title;

    public FileTabItem(int index, Class<? extends Fragment> cls, String title) {
        this.index = index;
        this.cls = cls;
        this.title = title;
    }

    public static void setItems(List<FileTabItem> tabs) {
        // Keeps the caller's list itself, so later changes to that list show up in the tabs.
        items = tabs;
    }
}
