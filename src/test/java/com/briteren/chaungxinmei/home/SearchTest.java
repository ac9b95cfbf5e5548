/*
 * Covers the search screen's hot words, typed and tapped searches, saved history and its clearing,
 * then the results screen. words joins a flow layout's child texts with a bar, so a whole row of
 * tags compares as one string. search types a word, taps the search icon and returns the next
 * started intent. Every search started from the screen carries the word to the results screen,
 * whether it was typed, tapped as a hot tag, sent by the keyboard action or tapped in history.
 * History is kept in preferences under the key history. The results tests open the results screen
 * directly with a word and compare the grid with the backend's goods.
 */
package com.briteren.chaungxinmei.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.briteren.chaungxinmei.AppTest;
import com.briteren.chaungxinmei.R;
import com.briteren.chaungxinmei.home.detail.GoodDetailActivity;
import com.briteren.chaungxinmei.home.search.SearchActivity;
import com.briteren.chaungxinmei.home.search.SearchResultActivity;
import com.briteren.chaungxinmei.main.PrefsManager;
import com.briteren.chaungxinmei.utils.dialog.DialogUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Search with hot words and history, then the goods results. */
public class SearchTest extends AppTest {

    /**
     * For three children this builds "a|b|c"; the bar goes only between entries, and an empty flow
     * yields the empty string.
     */
    private static String words(SearchActivity screen, int flowId) {
        ViewGroup flow = (ViewGroup) screen.findViewById(flowId);
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < flow.getChildCount(); i++) {
            s.append(s.length() > 0 ? "|" : "").append(((TextView) flow.getChildAt(i)).getText());
        }
        return s.toString();
    }

    private static Intent search(SearchActivity screen, String word) {
        ((EditText) screen.findViewById(R.id.et_search)).setText(word);
        click(screen.findViewById(R.id.img_search));
        return nextStarted();
    }

    @Test
    public void hotWordsHistoryAndClearing() {
        // Source single selects the single-goods hint and prompt texts checked below.
        ActivityController<SearchActivity> controller = Robolectric.buildActivity(SearchActivity.class,
                new Intent().putExtra("source", "single")).setup();
        final SearchActivity screen = controller.get();
        assertEquals(screen.getString(R.string.hint_search_single), ((EditText) screen.findViewById(R.id.et_search)).getHint().toString());
        // Before any search the history row is hidden.
        assertEquals(View.GONE, screen.findViewById(R.id.fl_search_history).getVisibility());
        waitFor(() -> ((ViewGroup) screen.findViewById(R.id.flow_search_hot)).getChildCount() > 0);
        assertEquals("保温杯|蜂蜜|茶叶", words(screen, R.id.flow_search_hot));

        // An empty word starts nothing, so search returns null, and a prompt toast shows in its
        // place.
        assertNull(search(screen, ""));
        assertEquals(screen.getString(R.string.toast_search_prompt_single), ShadowToast.getTextOfLatestToast());

        Intent result = search(screen, "蜂蜜");
        assertEquals(SearchResultActivity.class.getName(), result.getComponent().getClassName());
        assertEquals("single", result.getStringExtra("source"));
        assertEquals("蜂蜜", result.getStringExtra("word"));
        // Tapping a hot tag searches its own text without typing it.
        click(((ViewGroup) screen.findViewById(R.id.flow_search_hot)).getChildAt(0));
        assertEquals("保温杯", nextStarted().getStringExtra("word"));
        ((EditText) screen.findViewById(R.id.et_search)).setText("蜂蜜");
        ((EditText) screen.findViewById(R.id.et_search)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("蜂蜜", nextStarted().getStringExtra("word"));
        // History is stored newest first, separated by bars, with one entry per word. Searching
        // the same word again moved it to the front instead of adding it twice: searches of the
        // second word, the first tag and the second word again give "second|first".
        assertEquals("蜂蜜|保温杯", PrefsManager.getInstance().getPreferences().getString("history", ""));

        // Pausing and resuming rebuilds the history row. The row lists the stored words in reverse
        // order, so child 1 here is the word stored first.
        controller.pause().resume();
        assertEquals("保温杯|蜂蜜", words(screen, R.id.flow_search_history));
        click(((ViewGroup) screen.findViewById(R.id.flow_search_history)).getChildAt(1));
        assertEquals("蜂蜜", nextStarted().getStringExtra("word"));

        // Clearing asks for confirmation in a dialog; confirming stores an empty string under
        // history rather than removing the key, and hides the row again.
        click(screen.findViewById(R.id.img_search_delete));
        assertEquals(screen.getString(R.string.prompt_clear_history), ((TextView) DialogUtils.mCurrentDialog.findViewById(R.id.tv_dialog_prompt)).getText().toString());
        click(DialogUtils.mCurrentDialog.findViewById(R.id.btn_dialog_confirm));
        assertEquals("", PrefsManager.getInstance().getPreferences().getString("history", null));
        assertEquals(View.GONE, screen.findViewById(R.id.fl_search_history).getVisibility());
    }

    /**
     * Opens the results screen directly with a word, skipping the search screen.
     */
    private static SearchResultActivity results(String word) {
        Intent intent = new Intent().putExtra("source", "single").putExtra("word", word);
        return Robolectric.buildActivity(SearchResultActivity.class, intent).setup().get();
    }

    @Test
    public void resultsListMatchingGoodsOnSale() {
        final SearchResultActivity screen = results("保温杯");
        assertEquals("保温杯", text(screen, R.id.tv_search));
        // With source single the tab row stays hidden.
        assertEquals(View.GONE, screen.findViewById(R.id.tab_search).getVisibility());
        final RecyclerView grid = (RecyclerView) screen.findViewById(R.id.recycle_view);
        waitFor(() -> grid.getAdapter().getItemCount() > 0);
        // the second cup is off sale
        assertEquals(1, grid.getAdapter().getItemCount());
        // The one matching row starts the detail screen with value 1.
        HomeFeedTest.clickRow(grid, 0);
        assertEquals("1", HomeFeedTest.started(GoodDetailActivity.class));
    }

    @Test
    public void noMatchShowsPlaceholder() {
        final SearchResultActivity screen = results("不存在的商品");
        // This waits on the placeholder, since an empty grid is also what the screen shows before
        // the answer lands.
        waitFor(() -> screen.findViewById(R.id.img_none).getVisibility() == View.VISIBLE);
        assertEquals(0, ((RecyclerView) screen.findViewById(R.id.recycle_view)).getAdapter().getItemCount());
    }
}
