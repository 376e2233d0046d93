/*
 * Maps a list of data objects plus any added header views onto RecyclerView positions: headers
 * come first, each with its own view type, and data follow, offset by the header count. Subclasses
 * fill item views in convert and pick a layout per item in getItemType. ViewHolder caches the
 * views it finds by id.
 */
package com.drabedex.easyadapter.recyclerview;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView adapter base: a data list, one layout per item type (the constructor's layout ids,
 * indexed by {@link #getItemType(int)}), optional header views above the items and an item click
 * listener that gets the item type, the data position and the item.
 */
public abstract class BaseRVAdapter<T> extends RecyclerView.Adapter<BaseRVAdapter.ViewHolder> {

    /** Item view type of header views; header i has type HEADER_TYPE + i. */
    public static final int HEADER_TYPE = 100000;

    public interface OnItemClickListener<T> {
        void onItemClick(View view, int viewType, int position, T data);
    }

    protected Context context;
    public List<T> dataList;
    protected int[] layoutIds;
    protected LayoutInflater inflater;
    protected OnItemClickListener<T> onItemClickListener;
    private final List<View> headerViews = new ArrayList<>();

    public BaseRVAdapter(Context context, List<T> dataList, int... layoutIds) {
        this.context = context;
        // A null list is swapped for an empty one, so the counting and get calls below never see
        // null.
        this.dataList = dataList != null ? dataList : new ArrayList<T>();
        this.layoutIds = layoutIds;
        this.inflater = LayoutInflater.from(context);
    }

    /** Fills one item's views. */
    protected abstract void convert(ViewHolder holder, T data, int position, int viewType);

    /** Item type of the data at position: an index into the constructor's layout ids. */
    protected int getItemType(int position) {
        return 0;
    }

    public void setOnItemClickListener(OnItemClickListener<T> listener) {
        this.onItemClickListener = listener;
    }

    /** Inflates a header shown above the items and returns it, so its views can be looked up. */
    public View addHeaderView(int layoutId) {
        // Inflated with no parent, so the root's layout params from the XML are not applied; full
        // width and wrapped height are set here instead.
        View header = inflater.inflate(layoutId, null, false);
        header.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        headerViews.add(header);
        notifyDataSetChanged();
        return header;
    }

    public void clear() {
        // clear and addAll change the list only; the caller must call notifyDataSetChanged for the
        // list to redraw.
        dataList.clear();
    }

    public void addAll(List<T> list) {
        if (list != null) {
            dataList.addAll(list);
        }
    }

    @Override
    public int getItemCount() {
        return headerViews.size() + dataList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // With 2 headers, position 1 gets HEADER_TYPE + 1 and position 3 gets getItemType(1).
        if (position < headerViews.size()) {
            return HEADER_TYPE + position;
        }
        return getItemType(position - headerViews.size());
    }

    /** In a grid, headers take the whole row. */
    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
            final GridLayoutManager grid = (GridLayoutManager) recyclerView.getLayoutManager();
            grid.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // The header count is read on every call, so headers added later also take a
                    // full row; data cells take one span.
                    return position < headerViews.size() ? grid.getSpanCount() : 1;
                }
            });
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType >= HEADER_TYPE) {
            // Wraps the same View instance that addHeaderView returned, so changes made to that
            // view show in the list.
            return new ViewHolder(headerViews.get(viewType - HEADER_TYPE));
        }
        // Item types index layoutIds, so getItemType must return 0 to layoutIds.length - 1 and
        // stay below HEADER_TYPE.
        return new ViewHolder(inflater.inflate(layoutIds[viewType], parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int adapterPosition) {
        final int viewType = getItemViewType(adapterPosition);
        if (viewType >= HEADER_TYPE) {
            // Headers need no binding: their views are filled by whoever kept the View from
            // addHeaderView.
            return;
        }
        // position is the index into dataList, the same one passed to convert and to the click
        // listener.
        final int position = adapterPosition - headerViews.size();
        final T data = dataList.get(position);
        convert(holder, data, position, viewType);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at click time, so one set after binding still gets clicks;
                // position and data are those of the last bind.
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(v, viewType, position, data);
                }
            }
        });
    }

    /** Holder that finds and caches an item's views by id. */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        /**
         * Lookups are cached per id, including misses, which are stored as null and so looked up
         * again next time.
         */
        private final SparseArray<View> views = new SparseArray<>();

        public ViewHolder(View itemView) {
            super(itemView);
        }

        @SuppressWarnings("unchecked")
        public <V extends View> V getView(int id) {
            View view = views.get(id);
            if (view == null) {
                view = itemView.findViewById(id);
                views.put(id, view);
            }
            // Unchecked: the caller's target type must match the view found, or the cast fails
            // where the result is used.
            return (V) view;
        }

        public ViewHolder setText(int id, CharSequence text) {
            TextView tv = getView(id);
            tv.setText(text);
            return this;
        }
    }
}
