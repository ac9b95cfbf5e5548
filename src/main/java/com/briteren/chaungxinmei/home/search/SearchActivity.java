/*
 * Search entry screen where the user can type a keyword, tap a hot word sent by the server, or tap
 * a saved history word, and each of these opens SearchResultActivity with the word and the
 * caller's source extra. initData reads the source extra and picks the input hint, the empty-input
 * prompt, and the type and sort values sent when hot words are loaded. Search history is one
 * string in shared preferences under the key "history", with words joined by "|" and the oldest
 * first. startSearch adds to that string, showHistory rebuilds the history chips from it on every
 * onResume, and the delete dialog empties it.
 */
package com.briteren.chaungxinmei.home.search;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.briteren.chaungxinmei.R;
import com.briteren.chaungxinmei.api.ApiService;
import com.briteren.chaungxinmei.api.RetrofitClient;
import com.briteren.chaungxinmei.custom.FlowLayout;
import com.briteren.chaungxinmei.entity.BaseResponse;
import com.briteren.chaungxinmei.entity.SearchWordEntity;
import com.briteren.chaungxinmei.main.BaseActivity;
import com.briteren.chaungxinmei.main.PrefsManager;
import com.briteren.chaungxinmei.utils.dialog.ConfirmListener;
import com.briteren.chaungxinmei.utils.dialog.DialogUtils;

import rx.Subscriber;

import java.util.Arrays;
import java.util.List;

public class SearchActivity extends BaseActivity {
    public static final String SOURCE_EXTRA = "source";
    public static final String SOURCE_SINGLE = "single";
    public static final String SOURCE_TRIPLE = "triple";
    private FrameLayout backView;
    private EditText searchInput;
    private ImageView searchButton;
    private TextView hotTitle;
    private FlowLayout hotFlow;
    private FrameLayout historyLayout;
    private ImageView deleteIcon;
    private FlowLayout historyFlow;
    /**
     * Shared preferences from the app-wide PrefsManager singleton; every history read and write in
     * this class goes through this instance.
     */
    private SharedPreferences preferences = PrefsManager.getInstance().getPreferences();
    /**
     * searchType and searchSort are set from the source extra in initData and passed unchanged to
     * getSearchList; if the source is neither single nor triple they stay null.
     */
    String searchType;
    String searchSort;
    /**
     * Shown as a toast when the user submits empty input; it stays empty if the source matches
     * neither branch in initData.
     */
    String promptText = "";

    /**
     * History is rebuilt here as well as at creation, so words added by startSearch appear once
     * the user returns from the results screen.
     */
    @Override
    protected void onResume() {
        super.onResume();
        //显示搜索历史
        showHistory();
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_search);
        backView = (FrameLayout) findViewById(R.id.fl_search_back);
        searchInput = (EditText) findViewById(R.id.et_search);
        searchButton = (ImageView) findViewById(R.id.img_search);
        hotTitle = (TextView) findViewById(R.id.tv_search_hot);
        hotFlow = (FlowLayout) findViewById(R.id.flow_search_hot);
        historyLayout = (FrameLayout) findViewById(R.id.fl_search_history);
        deleteIcon = (ImageView) findViewById(R.id.img_search_delete);
        historyFlow = (FlowLayout) findViewById(R.id.flow_search_history);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        if (getIntent() != null) {
            // The single source uses searchType "1" and the triple source below uses "2"; both use
            // sort "0", and each gets its own hint and prompt string.
            if (getIntent().getStringExtra(SOURCE_EXTRA).equals(SOURCE_SINGLE)) {
                searchInput.setHint(R.string.hint_search_single);
                promptText = getResources().getString(R.string.toast_search_prompt_single);
                searchType = "1";
                searchSort = "0";
            } else if (getIntent().getStringExtra(SOURCE_EXTRA).equals(SOURCE_TRIPLE)) {
                searchInput.setHint(R.string.hint_search_triple);
                promptText = getResources().getString(R.string.toast_search_prompt_triple);
                searchType = "2";
                searchSort = "0";
            }
        }
        // Results are delivered on the main thread, so the subscriber cannot run before initData
        // returns; showLoading therefore still comes before the hideLoading in onNext or onError.
        loadHotWords();
        showLoading();
    }

    @Override
    protected void bindListeners() {
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();
                finish();
            }
        });
        // Only the keyboard's search action starts a search, but returning true consumes every
        // editor action, whether it is a search or not.
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String word = searchInput.getText().toString();
                    // The emptiness check uses the raw text while the search uses the trimmed
                    // word, so input of only spaces still opens results with an empty word, and
                    // startSearch does not save it to history.
                    if (!word.equals("")) {
                        startSearch(word.trim());
                        hideKeyboard();
                    } else showToast(promptText);
                }
                return true;
            }
        });
        // The search icon repeats the editor-action logic step for step.
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String word = searchInput.getText().toString();
                if (!word.equals("")) {
                    startSearch(word.trim());
                    hideKeyboard();
                } else showToast(promptText);
            }
        });
        deleteIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String content = getResources().getString(R.string.prompt_clear_history);
                DialogUtils.showPromptDialog(SearchActivity.this, content, null, new ConfirmListener() {
                    @Override
                    public void onConfirm() {
                        //清空全部搜索历史后需要将数据置为空
                        preferences.edit().putString("history", "").commit();
                        // Besides storing an empty string, this hides the section and removes its
                        // chips directly, because showHistory does not run again until the next
                        // onResume.
                        historyLayout.setVisibility(View.GONE);
                        historyFlow.removeAllViews();
                    }
                });
            }
        });
    }

    /**
     * Fetches hot words for the current searchType and searchSort; the request runs on the io
     * scheduler and the result is handled on the main thread.
     */
    private void loadHotWords() {
        RetrofitClient.getInstance().createService(ApiService.class)
                .getSearchList(searchType, searchSort)
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<BaseResponse<List<SearchWordEntity>>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e("TAG", "e=" + e.toString());
                        hideLoading();
                    }

                    @Override
                    public void onNext(BaseResponse<List<SearchWordEntity>> response) {
                        // Code "1" is treated as success, and any other code leaves the hot
                        // section as it was; loading is hidden in every onNext either way.
                        if (response.getCode().equals("1")) {
                            if (response.getData().size() > 0) {
                                hotTitle.setVisibility(View.VISIBLE);
                                showHotWords(response.getData());
                            } else hotTitle.setVisibility(View.GONE);
                        }
                        hideLoading();
                    }
                });
    }

    /**
     * Replaces all hot chips with one TextView per entry, inflated from flow_search_word without
     * attaching so FlowLayout places it; each chip goes through startSearch, so tapping one also
     * records it in history.
     */
    private void showHotWords(List<SearchWordEntity> data) {
        hotFlow.removeAllViews();
        for (int i = 0; i < data.size(); i++) {
            final String word = data.get(i).getSk_title();
            TextView textView = (TextView) LayoutInflater.from(this).inflate(R.layout.flow_search_word, hotFlow, false);
            textView.setText(word);
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startSearch(word);
                }
            });
            hotFlow.addView(textView);
        }
    }

    /**
     * Splits the stored string on a literal "|" (escaped because split takes a regex) and adds
     * chips from the last element to the first, so the newest search comes first: "a|b|c" gives c,
     * b, a.
     */
    private void showHistory() {
        String history = preferences.getString("history", "");
        historyFlow.removeAllViews();
        if (history.equals("")) {
            historyLayout.setVisibility(View.GONE);
        } else {
            historyLayout.setVisibility(View.VISIBLE);
            String[] words = history.split("\\|");
            for (int i = words.length - 1; i >= 0; i--) {
                TextView textView = (TextView) LayoutInflater.from(this).inflate(R.layout.flow_search_word, historyFlow, false);
                textView.setText(words[i]);
                final String word = textView.getText().toString();
                // History chips open the results directly instead of calling startSearch, so
                // tapping one leaves the stored history unchanged.
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(SearchActivity.this, SearchResultActivity.class);
                        intent.putExtra(SOURCE_EXTRA, getIntent().getStringExtra(SOURCE_EXTRA));
                        intent.putExtra(SearchResultActivity.EXTRA_WORD, word);
                        startActivity(intent);
                    }
                });
                historyFlow.addView(textView);
            }
        }
    }

    /**
     * Builds the new history string before checking for duplicates, but writes it only if the word
     * is non-empty and not already stored. With "a|b" stored, "c" saves "a|b|c" and "b" saves
     * nothing. With nothing stored, split yields one empty element, so "c" is saved as just "c".
     */
    private void startSearch(String word) {
        //将搜索词填到历史记录中
        String history = preferences.getString("history", "");
        StringBuilder builder = new StringBuilder(history);
        if (!history.equals("")) builder.append("|" + word);
        else builder.append(word);
        if (!word.equals("")) {
            if (!Arrays.asList(history.split("\\|")).contains(word)) {
                preferences.edit().putString("history", builder.toString()).apply();
            }
        }

        // The results screen opens even when history was not updated, and the source extra is
        // passed on so that screen can choose its tabs.
        Intent intent = new Intent(this, SearchResultActivity.class);
        intent.putExtra(SOURCE_EXTRA, getIntent().getStringExtra(SOURCE_EXTRA));
        intent.putExtra(SearchResultActivity.EXTRA_WORD, word);
        startActivity(intent);
    }

    //隐藏键盘
    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the soft keyboard for the window of the currently focused view, but only while the
        // input method is active.
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }
}
