/*
 * Builds a filter bar of one blank tab followed by tabs A to Z and 0 to 9, 37 tabs in all, above a
 * container holding an ArtistsFragment. Selecting a tab posts an ArtistFilter carrying the tab's
 * text to the default EventBus for any subscriber. setupViews adds the blank tab first, then the
 * labelled tabs, then the listener, and finally places the artists fragment in the container.
 */
package com.drareno.drareno.fragments;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.drareno.drareno.R;
import com.drareno.drareno.events.ArtistFilter;
import com.drareno.drareno.support.TabSelectionListener;
import com.drareno.drareno.support.base.BaseFragment;

import org.greenrobot.eventbus.EventBus;

public class HomeFragment extends BaseFragment {

    @BindView(R.id.flArtistsContainer)
    FrameLayout mFlArtistsContainer;
    @BindView(R.id.alphabetTabs)
    TabLayout mAlphabetTabs;

    Unbinder unbinder;

    @NonNull
    public static Fragment newInstance() {
        return new HomeFragment();
    }

    @Override
    protected int getRootLayoutId() {
        return R.layout.fragment_home;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        unbinder = ButterKnife.bind(this, view);

        setupViews();
    }

    @Override
    protected void setupViews() {
        // Runs before any labelled tab is added. TabLayout selects the first tab it receives, so
        // the hidden blank tab takes the initial selection and every visible tab stays unselected.
        addTabHack();

        // Adds 26 tabs labelled "A" through "Z".
        for (char alphabet = 'A'; alphabet <= 'Z'; alphabet++) {
            mAlphabetTabs.addTab(mAlphabetTabs.newTab().setText(Character.toString(alphabet)));
        }

        // Adds ten tabs labelled "0" through "9".
        for (int digit = 0; digit < 10; digit++) {
            mAlphabetTabs.addTab(mAlphabetTabs.newTab().setText(Integer.toString(digit)));
        }

        mAlphabetTabs.addOnTabSelectedListener(new TabSelectionListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab, @NonNull String text) {
                // The event carries only the tab label; tapping "B" posts ArtistFilter("B").
                EventBus.getDefault().post(new ArtistFilter(text));
            }
        });

        // The artists list lives in the child fragment manager, so it follows this fragment's
        // lifecycle; replace swaps out any fragment already in the container instead of stacking
        // one on top.
        getChildFragmentManager().beginTransaction()
                .replace(mFlArtistsContainer.getId(), ArtistsFragment.newInstance("", 0)).commit();
    }

    // Adds an empty first tab and shrinks it to 1px width
    private void addTabHack() {
        mAlphabetTabs.addTab(mAlphabetTabs.newTab());
        // The TabLayout's first child is the strip that holds the tab views, and index 0 in that
        // strip is the blank tab just added.
        View tabView = ((LinearLayout) mAlphabetTabs.getChildAt(0)).getChildAt(0);

        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) tabView.getLayoutParams();

        // With weight 0 and width 1 px, the blank tab takes no share of the strip and shrinks to
        // one pixel.
        layoutParams.weight = 0;
        layoutParams.width = 1;
        tabView.setLayoutParams(layoutParams);
    }


}
