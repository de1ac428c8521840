/*
 * Holds its own list of categories, which updateData replaces wholesale before the whole list is
 * redrawn. Each row shows a category's name and routes a tap to the CategoryItemClickEvents given
 * at construction.
 */
package com.drareno.drareno.adapters;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drareno.drareno.R;
import com.drareno.drareno.models.Category;
import com.drareno.drareno.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Category name rows. A tap on a row goes to CategoryItemClickEvents.
 */
public class CategoriesAdapter extends RecyclerView.Adapter<CategoriesAdapter.CategoryViewHolder> {

    public interface CategoryItemClickEvents {
        void onCategoryClick(@NonNull Category category);
    }

    @NonNull
    private final CategoryItemClickEvents mClickEvents;
    /**
     * Changed in place by updateData; the reference never changes.
     */
    private final List<Category> mCategories = new ArrayList<>();

    public CategoriesAdapter(@NonNull CategoryItemClickEvents clickEvents) {
        mClickEvents = clickEvents;
    }

    /**
     * Replaces the rows; null clears them.
     */
    public void updateData(@Nullable List<Category> categories) {
        CollectionUtils.safelyRemoveAndAddAll(mCategories, categories);
        // Every row is rebound, with no per-item animation.
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public CategoryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new CategoryViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_category, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull CategoryViewHolder holder, int position) {
        // Position comes from the RecyclerView and always lies within the list's current size.
        final Category category = mCategories.get(position);
        holder.mTvCategoryName.setText(category.getCategoryName());
        // The lambda captures the category bound now. When the row is recycled, the next bind sets
        // a new listener, so a tap never reports a stale category.
        holder.itemView.setOnClickListener(view -> mClickEvents.onCategoryClick(category));
    }

    @Override
    public int getItemCount() {
        return mCategories.size();
    }

    static class CategoryViewHolder extends RecyclerView.ViewHolder {
        final TextView mTvCategoryName;

        CategoryViewHolder(@NonNull View itemView) {
            super(itemView);
            mTvCategoryName = itemView.findViewById(R.id.tvCategoryName);
        }
    }
}
