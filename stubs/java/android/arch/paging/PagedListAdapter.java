/*
 * Stand-in for android.arch.paging (paging 1.x, not served): written for this project from its
 * callers, not the library's code. A thin layer that hands on to androidx.paging:paging-common.
 */
package android.arch.paging;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.util.DiffUtil;
import android.support.v7.widget.RecyclerView;

/**
 * A RecyclerView adapter over a PagedList: pages loaded later are announced as inserted or
 * changed ranges, a new list replaces the old one whole (notifyDataSetChanged), and getItem asks
 * the list to load around the position it reads.
 */
public abstract class PagedListAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    @Nullable
    private PagedList<T> mList;

    // Held here because a PagedList keeps its callbacks only weakly.
    private final androidx.paging.PagedList.Callback mCallback = new androidx.paging.PagedList.Callback() {
        @Override
        public void onChanged(int position, int count) {
            notifyItemRangeChanged(position, count);
        }

        @Override
        public void onInserted(int position, int count) {
            notifyItemRangeInserted(position, count);
        }

        @Override
        public void onRemoved(int position, int count) {
            notifyItemRangeRemoved(position, count);
        }
    };

    /**
     * The item callback is accepted for the callers' sake; lists are swapped without a diff.
     */
    protected PagedListAdapter(@NonNull DiffUtil.ItemCallback<T> diffCallback) {
    }

    public void submitList(@Nullable PagedList<T> pagedList) {
        if (pagedList == mList) return;
        if (mList != null) mList.mDelegate.removeWeakCallback(mCallback);
        mList = pagedList;
        if (pagedList != null) pagedList.mDelegate.addWeakCallback(null, mCallback);
        notifyDataSetChanged();
    }

    @Nullable
    public PagedList<T> getCurrentList() {
        return mList;
    }

    /**
     * @return the item, or null while its page is not loaded
     */
    @Nullable
    protected T getItem(int position) {
        if (mList == null) throw new IndexOutOfBoundsException("No list submitted");
        mList.loadAround(position);
        return mList.get(position);
    }

    @Override
    public int getItemCount() {
        return mList == null ? 0 : mList.size();
    }
}
