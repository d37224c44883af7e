/*
 * Drives the news screen end to end against the StubServer data. MainActivity's container holds an
 * EntryListFragment2, whose pager adapter has one EntryListFragment per tab; the helpers here
 * reach those pages, wait for entry counts and read titles through the adapter's differ. Each test
 * starts the app and waits for the five entries of the first tab. It then acts through menu items,
 * dialogs or direct SQL on the database, and waits until the database and the UI agree.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.GridLayoutManager;

import com.Afri24.News.R;
import com.google.android.material.tabs.TabLayout;
import com.mopub.mobileads.MoPubView;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import app.AppTestCase;
import app.data.AppPreferences;
import app.data.entity.Feed;
import app.ui.entries.DummyFragment;
import app.ui.entries.EntryListFragment;
import app.ui.entries.EntryListFragment2;
import feed.reader.app.ui.activities.MainActivity;

public class NewsScreenTest extends AppTestCase {

    /**
     * The cast holds only while the news screen fills the container. After the drawer switches to
     * the YouTube screen it throws ClassCastException.
     */
    static EntryListFragment2 pager(MainActivity activity) {
        return (EntryListFragment2) activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    static EntryListFragment page(MainActivity activity, int index) {
        // Assumes the page is a real entry list. When categories are missing the adapter returns a
        // DummyFragment instead.
        return (EntryListFragment) pager(activity).pagerAdapter.getItem(index);
    }

    /**
     * A page's list and adapter appear only after its view exists, so the null checks guard the
     * first polls. The count must match exactly; a count that overshoots keeps waiting until
     * waitFor throws.
     */
    static void waitForEntries(MainActivity activity, int index, int count) {
        waitFor(() -> {
            EntryListFragment page = page(activity, index);
            return page.entryList != null && page.entryList.getAdapter() != null
                    && page.entryList.getAdapter().getItemCount() == count;
        });
    }

    static String title(EntryListFragment page, int position) {
        return page.adapter.differ.getItem(position).title;
    }

    /**
     * Five entries on tab 0 is the first-start total for the stored feeds, matching the unread
     * count checked in the first test.
     */
    static MainActivity startWithEntries() {
        MainActivity activity = startApp();
        waitForEntries(activity, 0, 5);
        return activity;
    }

    @Test
    public void firstStartShowsCategoryTabsAndRefreshedEntries() {
        MainActivity activity = startWithEntries();
        TabLayout tabs = activity.findViewById(R.id.tabs);
        // Two tabs: 'Top stories' plus one category, with is_show_feed_categories true from
        // TestApp's defaults.
        assertEquals(2, tabs.getTabCount());
        assertEquals("Top stories", tabs.getTabAt(0).getText().toString());
        assertEquals("Technology", tabs.getTabAt(1).getText().toString());
        // the Atom feed's category lists its own entries; its failing feed left the others stored
        waitForEntries(activity, 1, 2);
        assertEquals("New compiler release speeds up builds", title(page(activity, 1), 0));
        assertEquals("The board has four cores.", page(activity, 1).adapter.differ.getItem(1).description);
        // All five stored entries are still unread after the first refresh.
        assertEquals(5, component().database.entryDao().countUnread());
        RelativeLayout banner = activity.findViewById(R.id.bannerLayoutBottom);
        // No banner keys are set, so the bottom banner holder stays empty;
        // bannerFollowsRemoteConfig checks the opposite case.
        assertEquals(0, banner.getChildCount());
    }

    @Test
    public void pullToRefreshStoresOnlyNewEntriesAsUnread() {
        MainActivity activity = startWithEntries();
        // Marks everything read and deletes one entry, so the refresh finds exactly one link it
        // has not stored yet.
        component().database.getOpenHelper().getWritableDatabase().execSQL("UPDATE entries SET is_unread = 0");
        component().database.getOpenHelper().getWritableDatabase()
                .execSQL("DELETE FROM entries WHERE link = ?", new Object[]{"https://news.example.org/library"});
        page(activity, 0).onRefresh();
        // Only the re-fetched library entry comes back unread. Entries already stored keep
        // is_unread 0, so the count is 1, not 5.
        waitFor(() -> component().database.entryDao().countUnread() == 1);
        waitForEntries(activity, 0, 5);
        // Waiting for the spinner to stop makes sure the refresh has fully ended before the test
        // does.
        waitFor(() -> !page(activity, 0).swipeRefresh.isRefreshing());
    }

    @Test
    public void categoriesHiddenOrMissing() {
        // Set before startApp, so the first pager build reads false.
        setConfig("is_show_feed_categories", false);
        MainActivity activity = startApp();
        // With categories hidden the pager has a single EntryListFragment page, titled like the
        // first tab.
        waitFor(() -> pager(activity).pagerAdapter.getCount() == 1 && pager(activity).pagerAdapter.getItem(0) instanceof EntryListFragment);
        assertEquals("Top stories", pager(activity).pagerAdapter.getPageTitle(0));

        // With no category items left, loadCategories replaces the only page with a DummyFragment;
        // the count stays at 1.
        component().clearCategoryItems();
        pager(activity).loadCategories();
        waitFor(() -> pager(activity).pagerAdapter.getItem(0) instanceof DummyFragment);
        assertEquals(1, pager(activity).pagerAdapter.getCount());
    }

    @Test
    public void bannerFollowsRemoteConfig() {
        // Sets both the general banner switch and the MoPub one. With them the first child of the
        // holder is a MoPubView.
        setConfig("show_banner_ads_entry_list", true);
        setConfig("show_mopub_banner_ad_entry_list", true);
        MainActivity activity = startWithEntries();
        RelativeLayout banner = activity.findViewById(R.id.bannerLayoutBottom);
        assertTrue(banner.getChildAt(0) instanceof MoPubView);

        // a recreated view brings a new banner in place of its old one
        View first = banner.getChildAt(0);
        // Detach followed by attach destroys and recreates the pager's view. commitNow applies
        // each step at once, so the checks below see the result.
        activity.getSupportFragmentManager().beginTransaction().detach(pager(activity)).commitNow();
        activity.getSupportFragmentManager().beginTransaction().attach(pager(activity)).commitNow();
        // Still exactly one child: the old banner was removed rather than left beside the new one.
        assertEquals(1, banner.getChildCount());
        assertNotSame(first, banner.getChildAt(0));
    }

    @Test
    public void searchListsMatchesAndShowsQuery() {
        MainActivity activity = startWithEntries();
        SearchView searchView = (SearchView) menu(activity).findItem(R.id.action_search).getActionView();
        // Submitting the query filters page 0 to the single entry that matches 'cores', and the
        // query appears as the action bar subtitle.
        searchView.setQuery("cores", true);
        waitForEntries(activity, 0, 1);
        assertEquals("Open hardware board ships", title(page(activity, 0), 0));
        assertEquals("cores", activity.getSupportActionBar().getSubtitle());
    }

    static AlertDialog markAllAsRead(MainActivity activity, int index) {
        // Remembers the latest dialog, so the wait below only ends on a newly shown one.
        Dialog before = ShadowDialog.getLatestDialog();
        page(activity, index).onOptionsItemSelected(menu(activity).findItem(R.id.action_mark_all_as_read));
        waitFor(() -> ShadowDialog.getLatestDialog() != before);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static String message(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void markAllAsReadAsksThenClearsUnread() {
        MainActivity activity = startWithEntries();
        waitForEntries(activity, 1, 2);
        // a category page: the category's title and unread count, and only its entries marked read
        AlertDialog dialog = markAllAsRead(activity, 1);
        assertEquals("Technology", dialogTitle(dialog));
        assertEquals("Mark all as read: 2 unread entries?", message(dialog));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Waits until category 12 has no unread entries. The total then drops from 5 to 3, which
        // shows only this page's two entries were marked.
        waitFor(() -> component().database.entryDao().countUnreadInCategory(12) == 0);
        assertEquals(3, component().database.entryDao().countUnread());

        dialog = markAllAsRead(activity, 0);
        // Page 0 uses the 'All items' title and counts the three entries still unread.
        assertEquals("All items", dialogTitle(dialog));
        assertEquals("Mark all as read: 3 unread entries?", message(dialog));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> component().database.entryDao().countUnread() == 0);
        // Besides the entries themselves, each news feed's stored unreadCount must also reach
        // zero.
        waitFor(() -> {
            for (Feed feed : component().database.feedDao().getNewsFeeds()) {
                if (feed.unreadCount != 0) return false;
            }
            return true;
        });

        // nothing unread: no dialog
        page(activity, 0).onOptionsItemSelected(menu(activity).findItem(R.id.action_mark_all_as_read));
        // With nothing unread the action shows no dialog: after 500 ms the latest dialog is still
        // the earlier one.
        idle(500);
        assertSame(dialog, ShadowDialog.getLatestDialog());
    }

    @Test
    public void layoutToggleRebuildsPages() {
        MainActivity activity = startWithEntries();
        // The first toggle saves the list layout before the call returns. Page 0 then rebuilds its
        // adapter with the compact row layout.
        pager(activity).onOptionsItemSelected(menu(activity).findItem(R.id.action_toggle_layout));
        assertEquals("layout_type_list", AppPreferences.getLayoutType(activity));
        waitFor(() -> page(activity, 0).adapter != null && page(activity, 0).adapter.layoutRes == R.layout.list_item_entry_compact);
        // Rebuilding the menu switches the toggle's icon to the double-column one.
        activity.invalidateOptionsMenu();
        idle(100);
        assertEquals(R.drawable.ic_layout_double, shadowOf(menu(activity).findItem(R.id.action_toggle_layout).getIcon()).getCreatedFromResId());

        // A second toggle moves to the media layout: compact media rows in a two-column
        // GridLayoutManager.
        pager(activity).onOptionsItemSelected(menu(activity).findItem(R.id.action_toggle_layout));
        waitFor(() -> page(activity, 0).adapter != null && page(activity, 0).adapter.layoutRes == R.layout.list_item_entry_compact_media);
        waitForEntries(activity, 0, 5);
        assertEquals(2, ((GridLayoutManager) page(activity, 0).entryList.getLayoutManager()).getSpanCount());
    }

    @Test
    public void unreadOnlyAndSortByDateReloadPages() {
        MainActivity activity = startWithEntries();
        // The default order puts the bridge entry first. It is then marked read directly in the
        // database.
        assertEquals("Harbour bridge reopens after repairs", title(page(activity, 0), 0));
        component().database.getOpenHelper().getWritableDatabase()
                .execSQL("UPDATE entries SET is_unread = 0 WHERE link = ?", new Object[]{"https://news.example.org/bridge"});

        // Unread-only mode hides that entry, leaving 4 rows. The test also waits for the first
        // news feed's stored unread count to settle at 2.
        pager(activity).onOptionsItemSelected(menu(activity).findItem(R.id.action_toggle_unread));
        waitFor(() -> "unread".equals(AppPreferences.getViewMode(activity)));
        waitForEntries(activity, 0, 4);
        waitFor(() -> component().database.feedDao().getNewsFeeds().get(0).unreadCount == 2);

        // Sorting by date reorders the same four unread entries: the compiler entry comes first
        // and the marathon entry second.
        pager(activity).onOptionsItemSelected(menu(activity).findItem(R.id.action_sort_by_date));
        assertTrue(AppPreferences.isSortByDate(activity));
        waitFor(() -> page(activity, 0).adapter != null && page(activity, 0).adapter.getItemCount() == 4
                && "New compiler release speeds up builds".equals(title(page(activity, 0), 0)));
        assertEquals("Spring marathon route announced", title(page(activity, 0), 1));
    }

    @Test
    public void languageDialogReloadsFeedsAndTabs() {
        MainActivity activity = startWithEntries();
        // The language dialog lists two choices with the first one checked. Clicking position 1
        // switches the feeds language to fr.
        pager(activity).onOptionsItemSelected(menu(activity).findItem(R.id.action_language));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView list = dialog.getListView();
        assertEquals(2, list.getCount());
        assertEquals("Français", list.getItemAtPosition(1));
        assertEquals(0, list.getCheckedItemPosition());
        shadowOf(list).performItemClick(1);

        TabLayout tabs = activity.findViewById(R.id.tabs);
        // The tabs reload to a single tab, only one news feed remains, and the feed with id 11 now
        // carries the French title.
        waitFor(() -> tabs.getTabCount() == 1 && "À la une".contentEquals(tabs.getTabAt(0).getText()));
        assertEquals("fr", AppPreferences.getFeedsLanguageCode(activity));
        assertEquals(1, component().database.feedDao().getNewsFeeds().size());
        assertEquals("À la une", component().database.feedDao().findById(11).title);
    }

    @Test
    public void entryClickOpensLinkAndReturnRestoresPosition() {
        setConfig("is_restore_list_state", true);
        MainActivity activity = startWithEntries();
        EntryListFragment page = page(activity, 0);
        waitFor(() -> page.entryList.findViewHolderForAdapterPosition(1) != null);
        // Clicking the second row starts an ACTION_VIEW for that entry's link, for a result.
        page.entryList.findViewHolderForAdapterPosition(1).itemView.performClick();

        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_VIEW, started.intent.getAction());
        assertEquals("https://news.example.org/library", started.intent.getDataString());
        // A request code started from a fragment carries extra bits above the low 16, so only the
        // low 16 bits are compared with 101.
        assertEquals(101, started.requestCode & 0xffff);
        // The saved position is keyed per feed by appending page.feedId to the key. The click
        // stored row 1.
        String key = "current_list_position" + page.feedId;
        assertEquals(1, AppPreferences.prefs(activity).getInt(key, -1));

        // Returning RESULT_OK under code 101 leaves the stored position at 0 once 1.5 s have
        // passed.
        page.onActivityResult(101, Activity.RESULT_OK, null);
        idle(1500);
        assertEquals(0, AppPreferences.prefs(activity).getInt(key, -1));
    }

    @Test
    public void toolbarClickAndTabChangeScrollToTop() {
        MainActivity activity = startWithEntries();
        EntryListFragment page = page(activity, 0);
        // scrollBy moves the list down 300 px, and a click on the toolbar brings it back to the
        // top.
        page.entryList.scrollBy(0, 300);
        waitFor(() -> page.entryList.computeVerticalScrollOffset() > 0);
        activity.findViewById(R.id.toolbar).performClick();
        waitFor(() -> page.entryList.computeVerticalScrollOffset() == 0);

        page.entryList.scrollBy(0, 300);
        waitFor(() -> page.entryList.computeVerticalScrollOffset() > 0);
        TabLayout tabs = activity.findViewById(R.id.tabs);
        // Selecting another tab also scrolls page 0 back to the top, without starting a refresh or
        // showing the empty view.
        tabs.getTabAt(1).select();
        waitFor(() -> page.entryList.computeVerticalScrollOffset() == 0);
        assertFalse(page.swipeRefresh.isRefreshing());
        assertEquals(View.GONE, page.emptyView.getVisibility());
    }
}
