/*
 * Pages are fragments held by ViewPagerAdapter, and titulos keeps each page's title at the same
 * index, so page n shows titulos.get(n).
 */
package com.minenor.app.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.minenor.app.utils.ccutils.ViewPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Tabs of fragments, each with the title TabLayout shows.
 */
public class TabAdapter extends ViewPagerAdapter {

    private final List<String> titulos = new ArrayList<>();

    public TabAdapter(FragmentManager fm) {
        super(fm);
    }

    /**
     * Adds the fragment and its title together. A page added any other way shifts every later
     * title, and a position past the list makes getPageTitle throw IndexOutOfBoundsException.
     */
    public void addFragment(Fragment fragment, String titulo) {
        addFragment(fragment);
        titulos.add(titulo);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titulos.get(position);
    }
}
