/*
 * Shows unfinished downloads in a ListView with a cached ViewHolder per row. Each row's name,
 * check image and state area are redrawn from its FileModel and two URL-keyed maps.
 * notifyDataSetChanged rebuilds selectedList from checkStates through
 * DownloadListAdapter.syncSelection before redrawing. removeFromSelection and
 * removeFromCheckStates let callers drop one URL from the selection state.
 */
package com.drabedex.android.guli.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.drabedex.android.guli.R;
import com.drabedex.android.guli.domain.FileModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Unfinished downloads with their state; in edit mode the checked rows are kept in selectedList. */
public class DownloadingAdapter extends BaseAdapter {
    private final LayoutInflater inflater;
    public List<FileModel> fileModels;
    /**
     * URL to checked, read for the check image and by syncSelection.
     */
    public Map<String, Boolean> checkStates = new HashMap<String, Boolean>();
    /** Edit mode per URL. */
    public Map<String, Boolean> allChecked = new HashMap<String, Boolean>();
    public List<FileModel> selectedList = new ArrayList<FileModel>();

    public static class ViewHolder {
        public TextView nameText;
        public ImageView checkImage;
        /** "下载": the row waits for a tap to start or resume. */
        public View stateIcon;
        public ProgressBar progressBar;
        public TextView stateText;
    }

    public DownloadingAdapter(Context context, List<FileModel> fileModels) {
        this.inflater = LayoutInflater.from(context);
        this.fileModels = fileModels;
    }

    public void removeFromSelection(String url) {
        // Walks backwards so that a removal doesn't shift entries still to be checked. Every entry
        // with this URL goes, not just the first.
        for (int i = selectedList.size() - 1; i >= 0; i--) {
            if (url.equals(selectedList.get(i).getUrl())) {
                selectedList.remove(i);
            }
        }
    }

    public void removeFromCheckStates(String url) {
        // Only the mark goes; selectedList keeps the file until the next notifyDataSetChanged or
        // removeFromSelection.
        checkStates.remove(url);
    }

    @Override
    public void notifyDataSetChanged() {
        DownloadListAdapter.syncSelection(fileModels, checkStates, selectedList);
        super.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return fileModels.size();
    }

    @Override
    public FileModel getItem(int position) {
        return fileModels.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder holder;
        // A new row is inflated and its views are cached in the tag; a reused row takes its holder
        // back from the tag.
        if (view == null) {
            view = inflater.inflate(R.layout.item_downloading, parent, false);
            holder = new ViewHolder();
            holder.nameText = (TextView) view.findViewById(R.id.text_name);
            holder.checkImage = (ImageView) view.findViewById(R.id.down_img);
            holder.stateIcon = view.findViewById(R.id.text_start);
            holder.progressBar = (ProgressBar) view.findViewById(R.id.progress_down);
            holder.stateText = (TextView) view.findViewById(R.id.text_state);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        FileModel m = fileModels.get(position);
        holder.nameText.setText(m.getName());
        holder.checkImage.setVisibility(Boolean.TRUE.equals(allChecked.get(m.getUrl())) ? View.VISIBLE : View.GONE);
        holder.checkImage.setImageResource(Boolean.TRUE.equals(checkStates.get(m.getUrl()))
                ? R.drawable.down_check_on : R.drawable.down_check_off);
        // Everything is reset to the plain text state first, so a recycled row carries nothing
        // over from its last status.
        holder.stateIcon.setVisibility(View.GONE);
        holder.progressBar.setVisibility(View.GONE);
        holder.stateText.setVisibility(View.VISIBLE);
        // Statuses 1, 5 and 6 show text, 3 shows the progress bar, and any other value shows the
        // stateIcon alone. For example, status 3 with progress 40 hides the text and fills the bar
        // to 40.
        switch (m.getStatus()) {
            case 1:
                holder.stateText.setText("等待");
                break;
            case 3:
                holder.stateText.setVisibility(View.GONE);
                holder.progressBar.setVisibility(View.VISIBLE);
                holder.progressBar.setProgress(m.getProgress());
                break;
            case 5:
                holder.stateText.setText("错误");
                break;
            case 6:
                holder.stateText.setText("已下载");
                break;
            default:
                holder.stateText.setVisibility(View.GONE);
                holder.stateIcon.setVisibility(View.VISIBLE);
                break;
        }
        return view;
    }
}
