/*
 * Supplies the help pager's fragments by position and caches each in pages, so repeated requests
 * for a position return the same instance. Position 4 is given the interaction support passed to
 * the constructor. Position 5 is given the activity and this adapter. The adapter also holds the
 * WhistleToStart object handed to its setter.
 */
package com.lorlavan.fendedor.adapters;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorlavan.fendedor.R;
import com.lorlavan.fendedor.WhistleToStart;
import com.lorlavan.fendedor.fragments.navigation.FragmentInteractionSupport;
import com.lorlavan.fendedor.fragments.tutorial.Tutorial5;
import com.lorlavan.fendedor.fragments.tutorial.WhistleToStartFragment;

/**
 * The help pager's six pages, one fragment per position: 0-3 tutorial pages, 4 Tutorial5 and 5
 * the whistle-to-start page.
 */
public class ScreenSlidePagerAdapter extends FragmentPagerAdapter {
    private static final int NUM_PAGES = 6;
    /**
     * One slot per page, filled on first request; a position outside 0 to 5 throws
     * ArrayIndexOutOfBoundsException.
     */
    private final Fragment[] pages = new Fragment[NUM_PAGES];
    private Activity activity;
    private FragmentInteractionSupport fragmentInteractionSupport;
    private WhistleToStart clapToStartObj;

    public ScreenSlidePagerAdapter(FragmentManager fm, Activity activity, boolean isHelp,
                                   FragmentInteractionSupport fragmentInteractionSupport) {
        super(fm);
        this.activity = activity;
        this.fragmentInteractionSupport = fragmentInteractionSupport;
    }

    @Override
    public Fragment getItem(int position) {
        // Built only on first request, so the setup calls below run once per position for this
        // adapter.
        if (pages[position] == null) {
            if (position == 4) {
                Tutorial5 tutorial5 = new Tutorial5();
                tutorial5.setFragmentInteractionSupport(fragmentInteractionSupport);
                pages[position] = tutorial5;
            } else if (position == 5) {
                WhistleToStartFragment whistleToStartFragment = new WhistleToStartFragment();
                // Hands the page this adapter, through whose setClapToStartObj and
                // getClapToStartObj a WhistleToStart can be stored and fetched.
                whistleToStartFragment.setValues(activity, this);
                pages[position] = whistleToStartFragment;
            } else {
                pages[position] = new TutorialPage();
            }
        }
        return pages[position];
    }

    @Override
    public int getCount() {
        // Fixed at six; the position tests in getItem assume this order.
        return NUM_PAGES;
    }

    public WhistleToStart getClapToStartObj() {
        return clapToStartObj;
    }

    public void setClapToStartObj(WhistleToStart clapToStartObj) {
        this.clapToStartObj = clapToStartObj;
    }

    /**
     * A plain tutorial page; its help line shows below the pager.
     */
    public static class TutorialPage extends Fragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return inflater.inflate(R.layout.fragment_tutorial, container, false);
        }
    }
}
