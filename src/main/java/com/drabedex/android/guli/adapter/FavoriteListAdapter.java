/*
 * Lists favourite files for a ListView through DownloadListAdapter.bindFileRow, so rows look like
 * finished-download rows without any check image.
 */
package com.drabedex.android.guli.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.drabedex.android.guli.domain.FileModel;

import java.util.List;

/** Favourite rows: name and "已下载" when the file is on the device. */
public class FavoriteListAdapter extends BaseAdapter {
    private final LayoutInflater inflater;
    /**
     * Public and held as given, so a caller that changes it must then notify the adapter.
     */
    public List<FileModel> items;

    public FavoriteListAdapter(Context context, List<FileModel> items) {
        this.inflater = LayoutInflater.from(context);
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public FileModel getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Passing null for both maps keeps the check image hidden on every row.
        return DownloadListAdapter.bindFileRow(inflater, convertView, parent, items.get(position), null, null);
    }
}
