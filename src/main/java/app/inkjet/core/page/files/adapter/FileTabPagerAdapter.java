/*
 * Supplies the file screen's pages from FileTabItem.items. getItem makes a page from its class
 * name. instantiateItem runs for new and restored pages alike; it passes each page the current
 * listener and records it in fragments. Set the listener before the pager asks for pages, because
 * a page only gets the value current when it is instantiated.
 */
package app.inkjet.core.page.files.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.inkjet.core.page.files.DeviceFileFragment;
import app.inkjet.core.page.files.PhoneFileFragment;
import app.inkjet.core.page.files.listener.FileTabListener;

/** The pages of FileTabItem.items; each page reports its taps to the listener. */
public class FileTabPagerAdapter extends FragmentPagerAdapter {
    public FragmentManager fragmentManager;
    public Context context;
    public FileTabListener listener;
    public SparseArray<Fragment> fragments = new SparseArray<>();

    public FileTabPagerAdapter(FragmentManager fm, Context context, ViewPager pager) {
        // Only the page on screen reaches the resumed state; its neighbours stay started.
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.fragmentManager = fm;
        this.context = context;
    }

    public void setFileTabListener(FileTabListener listener) {
        this.listener = listener;
    }

    /** The pages made so far, by tab index. */
    public SparseArray<Fragment> getFragments() {
        return fragments;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        // The factory builds the page by class name, so each page class needs a public no-argument
        // constructor.
        return fragmentManager.getFragmentFactory().instantiate(context.getClassLoader(), FileTabItem.items.get(position).cls.getName());
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // Also runs for pages the fragment manager restored, which getItem never saw.
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        if (fragment instanceof PhoneFileFragment) {
            ((PhoneFileFragment) fragment).listener = listener;
        } else if (fragment instanceof DeviceFileFragment) {
            ((DeviceFileFragment) fragment).listener = listener;
        }
        // Overwrites any earlier entry for the same tab, so getFragments holds the latest
        // instance.
        fragments.put(position, fragment);
        return fragment;
    }

    @Override
    public int getCount() {
        return FileTabItem.items.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return FileTabItem.items.get(position).title;
    }
}
