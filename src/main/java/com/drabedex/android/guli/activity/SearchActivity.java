/*
 * Searches locally stored songs by title as the user types, showing matches in a list or a
 * no-result panel, and otherwise shows hot terms and search history. Each text change calls
 * onKeywordChanged. When the field is empty it restores the history view; otherwise performSearch
 * queries DbFacade with an escaped LIKE clause and refills the shared songs list behind the
 * adapter. History is one comma-separated string in the "history_hot_data" pref, newest first,
 * written by saveHistory and shown by loadHistory. Hot terms come from the "ads_31" pref, with a
 * built-in list as fallback.
 */
package com.drabedex.android.guli.activity;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.drabedex.android.guli.R;
import com.drabedex.android.guli.activity.base.BaseActivity;
import com.drabedex.android.guli.adapter.SongAdapter;
import com.drabedex.android.guli.domain.SongEntity;
import com.drabedex.android.guli.proguard.AppUtils;
import com.drabedex.android.guli.proguard.DbFacade;
import com.drabedex.android.guli.view.SearchHistoryView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SearchActivity extends BaseActivity {
    Context context;
    EditText searchEdit;
    ListView listView;
    /**
     * The adapter holds this same list; it is cleared and refilled in place, never replaced, so
     * notifyDataSetChanged shows the new contents.
     */
    List<SongEntity> songs;
    SongAdapter adapter;
    /**
     * Set from the field by isKeywordEmpty; performSearch and saveHistory rely on it being
     * current, so isKeywordEmpty must run before them.
     */
    String keyword;
    InputMethodManager inputMethodManager;
    RelativeLayout noResultLayout;
    ImageView feedbackImage;
    ScrollView historyScroll;
    SearchHistoryView hotSearchView;
    SearchHistoryView historySearchView;
    Button clearHistoryBtn;
    TextView cancelSearchView;
    ImageView deleteSearchView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.ac_search);
        context = this;
        initViews();
        initData();
        initListeners();
    }

    @Override
    protected void initViews() {
        searchEdit = (EditText) findViewById(R.id.search_edit);
        listView = (ListView) findViewById(R.id.listview);
        noResultLayout = (RelativeLayout) findViewById(R.id.no_txt_rl);
        feedbackImage = (ImageView) findViewById(R.id.fb_btn_iv);
        historyScroll = (ScrollView) findViewById(R.id.history_scroll);
        hotSearchView = (SearchHistoryView) findViewById(R.id.search_hot_view);
        historySearchView = (SearchHistoryView) findViewById(R.id.search_history_view);
        clearHistoryBtn = (Button) findViewById(R.id.clear_history_btn);
        cancelSearchView = (TextView) findViewById(R.id.text_cancel_search);
        deleteSearchView = (ImageView) findViewById(R.id.image_search_delete);
    }

    @Override
    protected void initData() {
        noResultLayout.setVisibility(View.GONE);
        clearHistoryBtn.setVisibility(View.GONE);
        inputMethodManager = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);

        songs = new ArrayList<SongEntity>();
        adapter = new SongAdapter(context, songs);
        listView.setAdapter(adapter);
        // From here on every edit, including setText calls made by this class, runs
        // onKeywordChanged.
        searchEdit.addTextChangedListener(textWatcher);

        String hotString = AppUtils.getStringPref(context, "ads_31");
        hotSearchView.setTitle("热门搜索");
        if (hotString != null && hotString.length() > 0) {
            // Terms are split on commas; if setList throws, the same built-in list used for an
            // empty pref is shown instead.
            String str[] = hotString.split(",");

            try {
                hotSearchView.setList(Arrays.asList(str));
            } catch (Exception e) {

                List<String> list = new ArrayList<String>();
                list.add("萤火虫");
                list.add("宝贝晚安");
                list.add("小星星");
                list.add("两只老虎");
                list.add("摇篮曲");
                list.add("学猫叫");
                list.add("小鸡小鸡");
                list.add("不怕不怕");
                list.add("小公主");
                list.add("看电视");
                list.add("节节高");
                hotSearchView.setList(list);
            }
        } else {
            List<String> list = new ArrayList<String>();
            list.add("萤火虫");
            list.add("宝贝晚安");
            list.add("小星星");
            list.add("两只老虎");
            list.add("摇篮曲");
            list.add("学猫叫");
            list.add("小鸡小鸡");
            list.add("不怕不怕");
            list.add("小公主");
            list.add("看电视");
            list.add("节节高");
            hotSearchView.setList(list);
        }


        // Any saved history is shown at start; with none, the clear button stays hidden as set
        // above.
        loadHistory();

    }

    @Override
    protected void initListeners() {

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes songs, the same list the adapter shows; the keyword is saved to
                // history before the song is opened.
                if (songs != null && songs.size() > 0) {
                    saveHistory(keyword);
                    loadHistory();
                    SongEntity entity = songs.get(position);
                    int catid = entity.getCatid();
                    int states = entity.getStates();
                    int conid = entity.getConid();

                    // The clause is built from int values only, so no escaping is needed; it
                    // checks that some record with the same states and catid exists.
                    String where = " states = " + states + " and catid = " + catid;

                    List<SongEntity> list = DbFacade.loadSongs(context, where);

                    if (list != null && list.size() > 0) {
                        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
                        Intent intent = new Intent(context, VideoViewPlayer.class);
                        // The extra joins conid and catid with a comma, e.g. conid 12 and catid 3
                        // give "12,3".
                        intent.putExtra("catid", conid + "," + catid);
                        intent.putExtra("record_is_or_no", true);
                        startActivity(intent);
                    } else {
                        AppUtils.showToast("没有相关数据!", context);
                    }

                }
            }
        });

        feedbackImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                // Copies a fixed string to the clipboard and shows it in a short toast.
                ClipboardManager clipboard = (ClipboardManager) context
                        .getSystemService(Context.CLIPBOARD_SERVICE);
                clipboard.setText("123456789");
                Toast.makeText(context, "客服QQ群:123456789,复制成功", Toast.LENGTH_SHORT).show();

            }
        });

        cancelSearchView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                finish();
            }
        });

        searchEdit.setOnEditorActionListener(new EditText.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // 按下回车或完成键
                if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || (actionId == EditorInfo.IME_ACTION_DONE)) {
                    // Runs the search for the current text, so songs reflects this keyword before
                    // the history check below.
                    onKeywordChanged();
                    // Only a search the user ends here or by tapping a result is kept in history,
                    // not every text change.
                    if (songs.size() > 0) {
                        saveHistory(keyword);
                        loadHistory();
                    }
                    inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    return true;
                }
                return false;
            }
        });

        hotSearchView.setOnTitleClickListener(new SearchHistoryView.OnTitleClickListener() {
            @Override
            public void onTitleClick(String title) {
                // The tapped hot term goes into history first; setText then fires the watcher,
                // which runs the search.
                saveHistory(title);
                loadHistory();
                searchEdit.setText(title);
                searchEdit.clearFocus();
                searchEdit.requestFocus();
            }
        });

        historySearchView.setOnTitleClickListener(new SearchHistoryView.OnTitleClickListener() {
            @Override
            public void onTitleClick(String title) {
                // No save here, since a history entry is already stored.
                searchEdit.setText(title);
                searchEdit.clearFocus();
                searchEdit.requestFocus();
            }
        });

        deleteSearchView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // setText("") already fires the watcher, which resets to the empty state; the
                // branch below applies the same views again.
                searchEdit.setText("");
                if (isKeywordEmpty()) {
                    songs.clear();
                    adapter.notifyDataSetChanged();
                    noResultLayout.setVisibility(View.GONE);
                    historyScroll.setVisibility(View.VISIBLE);
                    deleteSearchView.setVisibility(View.GONE);
                    return;
                }
            }
        });

        clearHistoryBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                historySearchView.clear();
                // An empty string is what loadHistory and saveHistory treat as no history, so the
                // next save starts a fresh list.
                AppUtils.setStringPref(context, "", "history_hot_data");
                clearHistoryBtn.setVisibility(View.GONE);

            }
        });
    }

    /**
     * With an empty or missing pref nothing changes, so a view that was just cleared stays empty.
     */
    private void loadHistory() {
        String dataString = AppUtils.getStringPref(context, "history_hot_data");
        if (dataString != null && dataString.length() > 0) {
            historySearchView.setTitle("最近记录");
            clearHistoryBtn.setVisibility(View.VISIBLE);
            String str[] = dataString.split(",");
            historySearchView.setList(Arrays.asList(str));
        }
    }

    /**
     * Prepends new titles and skips duplicates: with "a,b" stored, "c" gives "c,a,b", while "a"
     * returns early and leaves the clear button as it was. With nothing stored, the title alone is
     * saved. A stored value made only of commas splits into no items, and the pref is then written
     * empty. A title containing a comma reads back as separate entries.
     */
    private void saveHistory(String title) {
        String dataString = AppUtils.getStringPref(context, "history_hot_data");
        Log.e("====d===d=", "===" + dataString);
        if (dataString != null && dataString.length() > 0) {
            String str[] = dataString.split(",");
            if (str.length > 0) {
                boolean isHas = false;
                for (String s : str) {
                    Log.e("===dd====", s + "==" + title + "====" + s.equals(title));
                    if (s.equals(title)) {
                        isHas = true;
                        break;
                    }
                }
                if (isHas) {
                    return;
                } else {
                    dataString = title + "," + dataString;
                }
            } else {
                dataString = "";
            }
        } else {
            dataString = title;
        }
        clearHistoryBtn.setVisibility(View.VISIBLE);
        AppUtils.setStringPref(context, dataString , "history_hot_data");

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * An empty field restores the history view; any other text, spaces included, is searched.
     */
    void onKeywordChanged() {
        if (isKeywordEmpty()) {
            songs.clear();
            adapter.notifyDataSetChanged();
            noResultLayout.setVisibility(View.GONE);
            historyScroll.setVisibility(View.VISIBLE);
            deleteSearchView.setVisibility(View.GONE);
            return;
        }
        performSearch();
    }

    /**
     * "/" is doubled first so the slashes added by later replacements are not doubled again.
     * Quotes are doubled for the SQL string literal, and the other characters get a "/" prefix
     * that pairs with escape '/' in performSearch, e.g. "a_b%" becomes "a/_b/%".
     */
    public static String escapeLike(String text) {
        String escaped = text.replace("/", "//");
        escaped = escaped.replace("'", "''");
        escaped = escaped.replace("[", "/[");
        escaped = escaped.replace("]", "/]");
        escaped = escaped.replace("%", "/%");
        escaped = escaped.replace("&", "/&");
        escaped = escaped.replace("_", "/_");
        escaped = escaped.replace("(", "/(");
        escaped = escaped.replace(")", "/)");

        return escaped;
    }

    /**
     * Builds a contains-match on title, so "star" matches any title with "star" anywhere in it.
     */
    void performSearch() {
        deleteSearchView.setVisibility(View.VISIBLE);
        String key = escapeLike(keyword);
        String where = " title like '%" + key + "%' escape '/'";

        List<SongEntity> list = DbFacade.loadSongs(context, where);
        songs.clear();
        if (list != null && list.size() > 0) {
            for (SongEntity songEntity : list) {

                // Rows with either of two fixed states values are skipped, as are rows with a null
                // or empty playurl. A later row whose playurl equals one already kept is dropped,
                // so the first wins.
                if (songEntity.getStates() != 1873 && songEntity.getStates() != 1899) {

                    boolean isHas = false;
                    for (SongEntity entity : songs) {
                        if (songEntity.getPlayurl() != null
                                && !songEntity.getPlayurl().equals("")) {
                            // entity's playurl is never null, since only rows with a non-empty
                            // playurl are added.
                            if (entity.getPlayurl().equals(songEntity.getPlayurl())) {
                                isHas = true;
                                break;
                            }
                        }
                    }
                    if (!isHas) {
                        if (songEntity.getPlayurl() != null
                                && !songEntity.getPlayurl().equals("")) {
                            songs.add(songEntity);
                        }
                    }
                }
            }
            // The no-result panel depends only on the query returning rows, so if every row is
            // filtered out the list is empty and the panel stays hidden.
            noResultLayout.setVisibility(View.GONE);
        } else {
            noResultLayout.setVisibility(View.VISIBLE);
            AppUtils.showToast("没有相关数据!", context);
		}
		historyScroll.setVisibility(View.GONE);
        adapter.notifyDataSetChanged();

    }

    /**
     * Refreshes keyword from the untrimmed text and, when it is empty, gives the field focus.
     */
    boolean isKeywordEmpty() {
        keyword = searchEdit.getText().toString();
        int len = keyword.length();
        if (len == 0) {
            searchEdit.setFocusable(true);
            searchEdit.requestFocus();
            return true;
        }
        return false;
    }

    /**
     * Only onTextChanged acts, so each keystroke or programmatic text change runs one search.
     */
    private TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            onKeywordChanged();
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };
}
