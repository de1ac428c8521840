/*
 * Shows categories in a RecyclerView with pull-to-refresh, fed by two LiveData from the
 * CategoriesViewModel: the category list and the network request state. Apart from the refresh
 * gesture, the fragment starts no load of its own and only observes. Category clicks pass from the
 * adapter to this fragment, then to the host if it implements the click interface.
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
import com.drareno.drareno.adapters.CategoriesAdapter;
import com.drareno.drareno.data.categories.CategoriesViewModel;
import com.drareno.drareno.models.Category;
import com.drareno.drareno.support.base.BaseFragment;
import com.drareno.drareno.utils.CollectionUtils;

public class CategoriesFragment extends BaseFragment implements CategoriesAdapter.CategoryItemClickEvents {
    private static final String TAG = "CategoriesFragment";
    @BindView(R.id.refreshLayout)
    SwipeRefreshLayout mRefreshLayout;
    @BindView(R.id.rvCategories)
    RecyclerView mRvCategories;
    /**
     * The adapter gets this fragment as its click listener, so item clicks arrive in
     * onCategoryClick.
     */
    private final CategoriesAdapter mCategoriesAdapter = new CategoriesAdapter(this);
    private CategoriesViewModel mCategoriesViewModel;
    @Nullable
    private CategoriesAdapter.CategoryItemClickEvents mClickEvents;
    @BindView(R.id.tvMessage)
    TextView mTvMessage;
    Unbinder unbinder;

    public CategoriesFragment() {

    }

    @NonNull
    public static Fragment newInstance() {
        return new CategoriesFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only a host implementing CategoryItemClickEvents receives clicks; otherwise they are
        // dropped.
        if (context instanceof CategoriesAdapter.CategoryItemClickEvents) {
            mClickEvents = (CategoriesAdapter.CategoryItemClickEvents) context;
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        unbinder = ButterKnife.bind(this, view);
        // The view model is scoped to this fragment and fetched after binding but before
        // setupViews, which observes it at once.
        mCategoriesViewModel = ViewModelProviders.of(this).get(CategoriesViewModel.class);
        setupViews();
    }

    @Override
    protected int getRootLayoutId() {
        return R.layout.fragment_categories;
    }

    @Override
    protected void setupViews() {
        mRvCategories.setAdapter(mCategoriesAdapter);
        mRefreshLayout.setColorSchemeColors(Color.BLUE);
        mCategoriesViewModel.getCategoriesData().observe(getViewLifecycleOwner(), categories -> {
            // The message is set on every update but becomes visible only when the list is empty;
            // its wording depends on isOnline().
            mTvMessage.setText(isOnline() ? R.string.no_records_found : R.string.network_error);
            mCategoriesAdapter.updateData(categories);
            if (CollectionUtils.isEmpty(categories)) {
                mTvMessage.setVisibility(View.VISIBLE);
            } else {
                mTvMessage.setVisibility(View.GONE);
            }
        });
        mCategoriesViewModel.getNetworkRequest().observe(getViewLifecycleOwner(), networkRequest -> {
            // Unlike the artists list, the spinner follows isLoading for every request. A null
            // request state leaves it off.
            mRefreshLayout.setRefreshing(false);
            if (networkRequest != null) {
                mRefreshLayout.setRefreshing(networkRequest.isLoading());
            }
        });
        // Pulling to refresh hands the reload to the view model, and the spinner ends through the
        // request observer above.
        mRefreshLayout.setOnRefreshListener(mCategoriesViewModel::refreshData);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the views bound in onViewCreated once the view is gone.
        unbinder.unbind();
    }

    @Override
    public void onCategoryClick(@NonNull Category category) {
        if (mClickEvents != null) {
            mClickEvents.onCategoryClick(category);
        }
    }
}
