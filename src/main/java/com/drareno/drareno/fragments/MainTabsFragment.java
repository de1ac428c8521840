/*
 * Builds a three-page tab screen that opens on the page named in its arguments and starts song
 * search from its options menu. newInstance stores the page index under TAB. onViewCreated binds
 * the views, turns on the options menu and then calls setupViews. setupViews installs a pager
 * adapter on the child fragment manager, links the TabLayout to the pager and selects the stored
 * page. Pages are created lazily by position: positions 0 and 1 get fixed fragments, and any other
 * position gets the playlist list. onDestroyView releases the ButterKnife binding made in
 * onViewCreated.
 */
package com.drareno.drareno.fragments;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.drareno.drareno.R;
import com.drareno.drareno.activities.SongsSearchActivity;
import com.drareno.drareno.models.Artist;
import com.drareno.drareno.support.base.BaseFragment;

/**
 * The home tabs: artists by letter (0), all songs (1) and the playlist (2).
 */
public class MainTabsFragment extends BaseFragment {

    private static final String TAB = "tab";
    /**
     * The order here sets both the tab titles and getCount. Adding an entry adds a page, and
     * getItem fills that page with the playlist fragment unless a new case is added.
     */
    private static final int[] TAB_TITLES = {R.string.title_nav_home, R.string.title_tab_songs, R.string.title_nav_playlist};

    @BindView(R.id.tabsMain)
    TabLayout mTabsMain;
    @BindView(R.id.vpMain)
    ViewPager mVpMain;

    Unbinder unbinder;

    @NonNull
    public static MainTabsFragment newInstance(int tab) {
        final MainTabsFragment fragment = new MainTabsFragment();
        final Bundle args = new Bundle();
        args.putInt(TAB, tab);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getRootLayoutId() {
        return R.layout.fragment_main_tabs;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must run before setupViews, which uses the bound pager and tab views.
        unbinder = ButterKnife.bind(this, view);
        setHasOptionsMenu(true);
        setupViews();
    }

    @Override
    protected void setupViews() {
        mVpMain.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                switch (position) {
                    case 0:
                        return HomeFragment.newInstance();
                    case 1:
                        // A blank Artist, built with the no-argument constructor, is passed rather
                        // than a particular artist.
                        return SongsFragment.newInstance(new Artist());
                    default:
                        return FavouriteAndPlayListFragment.newInstance(FavouriteAndPlayListFragment.TYPE_PLAYLIST);
                }
            }

            @Override
            public int getCount() {
                return TAB_TITLES.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return getString(TAB_TITLES[position]);
            }
        });
        mTabsMain.setupWithViewPager(mVpMain);
        // A missing argument falls back to page 0 through the empty bundle from getArgs. ViewPager
        // clamps an index past the last page to the last page.
        selectTab(getArgs().getInt(TAB, 0));
    }

    public void selectTab(int tab) {
        mVpMain.setCurrentItem(tab);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.main_tabs_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_search_songs) {
            SongsSearchActivity.launchWith(getContext());
            // Returning true marks the item as handled, so the superclass is not consulted.
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }
}
