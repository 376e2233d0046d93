/*
 * Lists storage locations for a ListView, reusing inflated rows. Each row shows the location's
 * title, and shows the mark image only for state 0.
 */
package com.drabedex.android.guli.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.drabedex.android.guli.R;
import com.drabedex.android.guli.domain.DownSave;

import java.util.List;

/** Storage locations; the chosen one (state 0) shows its mark. */
public class DownSaveAdapter extends BaseAdapter {
    private final LayoutInflater inflater;
    /**
     * Public and held as given, so callers can change it and then notify the adapter.
     */
    public List<DownSave> items;

    public DownSaveAdapter(Context context, List<DownSave> items) {
        this.inflater = LayoutInflater.from(context);
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public DownSave getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable across list changes.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            view = inflater.inflate(R.layout.item_down_save, parent, false);
        }
        DownSave save = items.get(position);
        ((TextView) view.findViewById(R.id.text_name)).setText(save.getTitle());
        // Visibility is set both ways on every call, so a reused row drops the mark of the
        // location it showed before.
        view.findViewById(R.id.down_img).setVisibility(save.getState() == 0 ? View.VISIBLE : View.GONE);
        return view;
    }
}
