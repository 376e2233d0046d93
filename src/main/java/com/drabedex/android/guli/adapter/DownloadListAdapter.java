/*
 * Shows finished downloads and tracks edit-mode selection. editStates and checkedStates are keyed
 * by file URL and read whenever a row is drawn. Every notifyDataSetChanged first rebuilds
 * selectedItems from checkedStates, then redraws. The static helpers syncSelection and bindFileRow
 * are shared with DownloadingAdapter and FavoriteListAdapter.
 */
package com.drabedex.android.guli.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.drabedex.android.guli.R;
import com.drabedex.android.guli.domain.FileModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Finished downloads; in edit mode each row shows a check image, and the checked rows are kept in selectedItems. */
public class DownloadListAdapter extends BaseAdapter {
    private final LayoutInflater inflater;
    /** The caller's list itself: the screen refills it in place. */
    public List<FileModel> items;
    /**
     * URL to checked; a missing key counts as unchecked.
     */
    public Map<String, Boolean> checkedStates = new HashMap<String, Boolean>();
    /**
     * URL to edit mode; only a TRUE entry shows the check image.
     */
    public Map<String, Boolean> editStates = new HashMap<String, Boolean>();
    public List<FileModel> selectedItems = new ArrayList<FileModel>();

    public DownloadListAdapter(Context context, List<FileModel> items) {
        this.inflater = LayoutInflater.from(context);
        this.items = items;
    }

    @Override
    public void notifyDataSetChanged() {
        // Runs before the redraw, so selectedItems already matches the marks when the list is
        // drawn.
        syncSelection(items, checkedStates, selectedItems);
        super.notifyDataSetChanged();
    }

    /** The selection list follows the check marks: checked rows in, unchecked rows out. */
    static void syncSelection(List<FileModel> rows, Map<String, Boolean> checked, List<FileModel> selected) {
        // Only rows in the current list are visited, so a selected file no longer among the rows
        // stays selected. With A checked and B unchecked but selected, A is added and B removed.
        for (FileModel m : rows) {
            if (Boolean.TRUE.equals(checked.get(m.getUrl()))) {
                // contains keeps a file from being added twice across repeated notifications.
                if (!selected.contains(m)) {
                    selected.add(m);
                }
            } else {
                selected.remove(m);
            }
        }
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
        return bindFileRow(inflater, convertView, parent, items.get(position), editStates, checkedStates);
    }

    /** One file row: name, "已下载" once finished, check image in edit mode. */
    static View bindFileRow(LayoutInflater inflater, View view, ViewGroup parent, FileModel m,
                            Map<String, Boolean> edit, Map<String, Boolean> checked) {
        // A passed-in row is reused as is. Every field below is set on each call, so nothing from
        // its earlier file stays, and the state text is blank unless progress is exactly 100.
        if (view == null) {
            view = inflater.inflate(R.layout.item_down_file, parent, false);
        }
        ((TextView) view.findViewById(R.id.text_name)).setText(m.getName());
        ((TextView) view.findViewById(R.id.text_state)).setText(m.getProgress() == 100 ? "已下载" : "");
        ImageView check = (ImageView) view.findViewById(R.id.down_img);
        // Null maps, as FavoriteListAdapter passes, hide the check image and pick the off image.
        check.setVisibility(edit != null && Boolean.TRUE.equals(edit.get(m.getUrl())) ? View.VISIBLE : View.GONE);
        check.setImageResource(checked != null && Boolean.TRUE.equals(checked.get(m.getUrl()))
                ? R.drawable.down_check_on : R.drawable.down_check_off);
        return view;
    }
}
