/*
 * Lists artists in a paged RecyclerView with pull-to-refresh, fed by the ArtistsViewModel's artist
 * LiveData and network-request LiveData. The filter type and initial filter text stored by
 * newInstance decide the first query: everything for NO_FILTER, otherwise the same filter() path
 * that handles ArtistFilter events from the EventBus. The fragment listens for those events only
 * while resumed. Artist clicks are forwarded to the host when it implements ClickEvents.
 */
package com.drareno.drareno.fragments;

import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.drareno.drareno.R;
import com.drareno.drareno.adapters.ArtistsAdapter;
import com.drareno.drareno.data.artists.ArtistsViewModel;
import com.drareno.drareno.events.ArtistFilter;
import com.drareno.drareno.models.Artist;
import com.drareno.drareno.support.base.BaseFragment;
import com.drareno.drareno.utils.CollectionUtils;
import com.drareno.drareno.utils.StringUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

@SuppressWarnings("CanBeFinal")
public class ArtistsFragment extends BaseFragment implements ArtistsAdapter.ClickEvents {
    /**
     * Filter types kept in the arguments. They pick both the first load and how later ArtistFilter
     * events are applied. With NO_FILTER, all artists load and events have no effect.
     */
    public static final int NO_FILTER = -1;
    public static final int ALPHABET_FILTER = 0;
    public static final int CATEGORY_FILTER = 1;
    public static final int SEARCH_KEYWORD_FILTER = 2;
    private static final String INITIAL_FILTER_DATA = "initial_filter_data";
    private static final String FILTER_TYPE = "filter_type";
    @Nullable
    private ArtistsAdapter.ClickEvents mClickEvents;
    private ArtistsViewModel mArtistsViewModel;
    @BindView(R.id.refreshLayout)
    SwipeRefreshLayout mRefreshLayout;
    @BindView(R.id.rvAlbums)
    RecyclerView mRvAlbums;
    @BindView(R.id.tvMessage)
    TextView mTvMessage;
    private final ArtistsAdapter mArtistsAdapter = new ArtistsAdapter(this);
    Unbinder unbinder;

    @NonNull
    public static Fragment newInstance(@Nullable String initialFilterData, int filterType) {
        final Fragment fragment = new ArtistsFragment();
        final Bundle args = new Bundle();
        // A null filter text is turned into a non-null string through StringUtils.nonNull before
        // it is stored.
        args.putString(INITIAL_FILTER_DATA, StringUtils.nonNull(initialFilterData));
        args.putInt(FILTER_TYPE, filterType);
        fragment.setArguments(args);
        return fragment;
    }

    public ArtistsFragment() {

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Artist clicks reach the host only if it implements ClickEvents; otherwise onArtistClick
        // drops them.
        if (context instanceof ArtistsAdapter.ClickEvents) {
            mClickEvents = (ArtistsAdapter.ClickEvents) context;
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        unbinder = ButterKnife.bind(this, view);
        initModels();
        setupViews();
    }

    private void initModels() {
        mArtistsViewModel = ViewModelProviders.of(this).get(ArtistsViewModel.class);
    }

    @Override
    protected int getRootLayoutId() {
        return R.layout.fragment_artists;
    }

    @Override
    protected void setupViews() {
        mRvAlbums.setAdapter(mArtistsAdapter);
        mRefreshLayout.setColorSchemeColors(Color.BLUE);
        mArtistsViewModel.getLiveData().observe(getViewLifecycleOwner(), artists -> {
            mArtistsAdapter.submitList(artists);
            // The text is picked on every update but shown only for an empty list: no records when
            // online, a network error when offline.
            mTvMessage.setText(isOnline() ? R.string.no_records_found : R.string.network_error);
            if (CollectionUtils.isEmpty(artists)) {
                mTvMessage.setVisibility(View.VISIBLE);
            } else {
                mTvMessage.setVisibility(View.GONE);
            }
        });
        mArtistsViewModel.getNetworkRequest().observe(getViewLifecycleOwner(), networkRequest -> {
            // The spinner is cleared for every request. Only a first-page request can switch it
            // back on, so loading later pages never shows the pull-to-refresh spinner. The
            // adapter's last-row flag follows every request.
            mRefreshLayout.setRefreshing(false);
            if (networkRequest != null) {
                mArtistsAdapter.setLastRow(networkRequest.isLastRow());
                if (networkRequest.isFirstPage()) {
                    mRefreshLayout.setRefreshing(networkRequest.isLoading());
                }
            }
        });
        final int filterType = getArgs().getInt(FILTER_TYPE, NO_FILTER);
        // The spinner is shown at once, before the view model posts its first request state.
        mRefreshLayout.setRefreshing(true);
        if (filterType == NO_FILTER) {
            mArtistsViewModel.getAllData();
        } else {
            // With a filter type set, the stored filter text goes through filter(), the same path
            // that handles events, defaulting to an empty string.
            filter(new ArtistFilter(getArgs().getString(INITIAL_FILTER_DATA, "")));
        }
        mRefreshLayout.setOnRefreshListener(mArtistsViewModel::refreshData);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered only between onResume and onPause, so filter events posted while the fragment
        // is paused are not received.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The unbinder is created in onViewCreated, so this pairs each view binding with its
        // removal.
        unbinder.unbind();
    }

    @Override
    public void onArtistClick(@NonNull Artist artist) {
        if (mClickEvents != null) {
            mClickEvents.onArtistClick(artist);
        }
    }

    @Subscribe
    public void filter(@NonNull ArtistFilter filter) {
        // The fragment's own filter type, not the event, decides the query, so the same
        // ArtistFilter text can stand for letters, a category or a keyword. A CATEGORY_FILTER
        // fragment given "x" calls getDataByCategory("x"), while a NO_FILTER fragment ignores it.
        switch (getArgs().getInt(FILTER_TYPE)) {
            case ALPHABET_FILTER:
                mArtistsViewModel.getDataByAlphabets(filter.getData());
                break;

            case CATEGORY_FILTER:
                mArtistsViewModel.getDataByCategory(filter.getData());
                break;
            case SEARCH_KEYWORD_FILTER:
                mArtistsViewModel.getDataForKeyword(filter.getData());
            default:
                break;
        }
    }
}
