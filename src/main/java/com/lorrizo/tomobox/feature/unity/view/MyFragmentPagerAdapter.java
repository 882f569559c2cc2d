/*
 * Feeds a ViewPager from a caller-supplied list of fragments and a parallel list of page titles,
 * looking both up by position.
 */
package com.lorrizo.tomobox.feature.unity.view;

import android.os.Parcelable;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.Arrays;
import java.util.List;

/**
 * ViewPager的适配器
 *
 */
public class MyFragmentPagerAdapter extends FragmentPagerAdapter {

    private List<Fragment> fragmentList;
    private List<String> titles;

    public MyFragmentPagerAdapter(FragmentManager fm, String[] titlesArray, List<Fragment> fragmentList) {
        // Arrays.asList wraps the array in a fixed-size list backed by that array.
        this(fm, Arrays.asList(titlesArray), fragmentList);
    }

    public MyFragmentPagerAdapter(FragmentManager fm, List<String> titles, List<Fragment> fragmentList) {
        super(fm,BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);

        this.fragmentList = fragmentList;
        this.titles = titles;
    }

    public MyFragmentPagerAdapter(FragmentManager supportFragmentManager, String[] titlesArray, List<Fragment> fragmentList, boolean resumeOnlyCurrent) {
        // true resumes only the visible page; false falls back to user-visible hints.
        super(supportFragmentManager,resumeOnlyCurrent?BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT:BEHAVIOR_SET_USER_VISIBLE_HINT);
        this.fragmentList = fragmentList;
        this.titles = Arrays.asList(titlesArray);
    }



    @Override
    public CharSequence getPageTitle(int position) {
        // titles must have at least as many entries as fragmentList, or this throws
        // IndexOutOfBoundsException.
        return titles.get(position);
    }

    @Override
    public Fragment getItem(int position) {
        return fragmentList.get(position);
    }

    @Override
    public int getCount() {
        // A null list gives an empty pager.
        return fragmentList == null ? 0 : fragmentList.size();
    }

    @Override
    public int getItemPosition(Object object) {
        // Fragments that were removed from the list, or are not added, report POSITION_NONE, so
        // notifyDataSetChanged drops their pages. The others report their current index.
        if(((Fragment)object).isAdded() && fragmentList.contains(object)) {
            return fragmentList.indexOf(object);
        } else {
            return POSITION_NONE;
        }
    }

    @Override
    public Parcelable saveState() {
        return null;
    }

}
