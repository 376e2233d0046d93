/*
 * Backs a ListView of FileModel rows and keeps the list and its selection state in public fields
 * that callers change directly. Row binding and selection syncing are handed to static helpers on
 * DownloadListAdapter. Each notifyDataSetChanged first calls syncSelection with the list,
 * checkedStates and checkedList, and only then lets the list view redraw, so callers change the
 * list or the states first and notify afterwards.
 */
package com.drabedex.android.guli.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.drabedex.android.guli.domain.FileModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Recently played rows; in edit mode the checked rows are kept in checkedList. */
public class FileListAdapter extends BaseAdapter {
    private final LayoutInflater inflater;
    public List<FileModel> list;
    /**
     * These maps are passed, with editStates, to bindFileRow for every row, and checkedStates also
     * goes to syncSelection on each notify.
     */
    public Map<String, Boolean> checkedStates = new HashMap<String, Boolean>();
    public Map<String, Boolean> editStates = new HashMap<String, Boolean>();
    public List<FileModel> checkedList = new ArrayList<FileModel>();

    public FileListAdapter(Context context, List<FileModel> list) {
        this.inflater = LayoutInflater.from(context);
        this.list = list;
    }

    @Override
    public void notifyDataSetChanged() {
        // This runs before super, so the rows rebuilt by the notify see selection state that is
        // already synced with the current list.
        DownloadListAdapter.syncSelection(list, checkedStates, checkedList);
        super.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public FileModel getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return DownloadListAdapter.bindFileRow(inflater, convertView, parent, list.get(position), editStates, checkedStates);
    }
}
