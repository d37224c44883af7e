/*
 * Covers the YouTube screen reached from the drawer. YoutubeListFragment fills the container, and
 * once the terms dialog is accepted its pager gets one VideosFragment per tab. Each tab loads
 * videos from the StubServer through the URL and key that TestApp sets in AdConfig. openYoutube
 * stops at the terms dialog, and openAccepted continues until the first tab shows a first page of
 * 20 videos. row scrolls a position into view so its views can be read.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.Afri24.News.R;
import com.facebook.ads.AdView;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import app.AdConfig;
import app.AppTestCase;
import app.data.AppPreferences;
import app.ui.entries.ShareLinkDialog;
import app.ui.entries.VideosFragment;
import app.ui.entries.YoutubeListFragment;
import feed.reader.app.ui.activities.MainActivity;

public class YoutubeScreenTest extends AppTestCase {

    static YoutubeListFragment screen(MainActivity activity) {
        // The cast holds only while the YouTube screen fills the container.
        return (YoutubeListFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    static VideosFragment page(MainActivity activity, int index) {
        return (VideosFragment) screen(activity).pagerAdapter.getItem(index);
    }

    static MainActivity openYoutube() {
        MainActivity activity = startApp();
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_youtube, 0);
        // The 1.5 s of looper time lets the screen and its terms dialog appear.
        idle(1500);
        return activity;
    }

    static MainActivity openAccepted() {
        MainActivity activity = openYoutube();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Until acceptance the only page is not a VideosFragment. The wait needs a real tab with
        // its adapter and the first 20 videos.
        waitFor(() -> screen(activity).pagerAdapter.getItem(0) instanceof VideosFragment
                && page(activity, 0).adapter != null && page(activity, 0).adapter.getItemCount() == 20);
        return activity;
    }

    static View row(VideosFragment page, int position) {
        // RecyclerView binds only the rows near the visible area, so the list is scrolled first to
        // make the holder exist.
        page.videoList.scrollToPosition(position);
        waitFor(() -> page.videoList.findViewHolderForAdapterPosition(position) != null);
        return page.videoList.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void termsDialogGatesTabsAndMenu() {
        MainActivity activity = openYoutube();
        AlertDialog terms = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("YouTube terms and privacy", dialogTitle(terms));
        // While the terms dialog is open the refresh item is hidden and the pager has one page.
        assertFalse(menu(activity).findItem(R.id.menu_refresh).isVisible());
        assertEquals(1, screen(activity).pagerAdapter.getCount());

        terms.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(100);
        assertTrue(AppPreferences.isYoutubeTermsAccepted(activity));
        TabLayout tabs = activity.findViewById(R.id.tabs);
        // Acceptance is stored and two tabs load, named after the channel and the playlist. The
        // refresh item is visible again after a further idle.
        waitFor(() -> tabs.getTabCount() == 2);
        assertEquals("Stub Channel", tabs.getTabAt(0).getText().toString());
        assertEquals("Stub Playlist", tabs.getTabAt(1).getText().toString());
        idle(100);
        assertTrue(menu(activity).findItem(R.id.menu_refresh).isVisible());
    }

    @Test
    public void videosLoadPageByPageWithDetails() {
        MainActivity activity = openAccepted();
        VideosFragment channel = page(activity, 0);
        // The channel tab stores its next page token, page20, under key 101.
        assertEquals("page20", AppPreferences.getTypeValue(activity, 101));
        View row = row(channel, 0);
        assertEquals("Stub video 22", ((TextView) row.findViewById(R.id.title)).getText().toString());
        // Durations show as m:ss or h:mm:ss, and view counts with grouping commas.
        assertEquals("0:45", ((TextView) row.findViewById(R.id.duration)).getText().toString());
        assertEquals("22,022", ((TextView) row.findViewById(R.id.views)).getText().toString());
        assertEquals("1:02:03", ((TextView) row(channel, 1).findViewById(R.id.duration)).getText().toString());

        // Reaching the last of the 20 rows loads the next page, 22 rows in all. With no further
        // token the stored value becomes empty and the load-more bar hides.
        row(channel, 19);
        waitFor(() -> channel.adapter.getItemCount() == 22);
        assertEquals("Stub video 1", channel.adapter.differ.getItem(21).title);
        assertEquals("", AppPreferences.getTypeValue(activity, 101));
        waitFor(() -> channel.loadMoreBar.getVisibility() == View.GONE);

        // the playlist tab asks for the playlist itself
        waitFor(() -> page(activity, 1).adapter != null && page(activity, 1).adapter.getItemCount() == 3);

        // a refresh replaces the tab's videos with page one
        channel.scrollToPosition(0, false);
        // The playlist tab holds three videos. Refreshing from the top then puts the channel tab
        // back to its first 20.
        idle(100);
        channel.refresh();
        waitFor(() -> channel.adapter.getItemCount() == 20);
    }

    @Test
    public void reboundRowShowsOnlyItsOwnDetails() {
        MainActivity activity = openAccepted();
        VideosFragment channel = page(activity, 0);
        RecyclerView.ViewHolder holder = channel.videoList.getChildViewHolder(row(channel, 0));
        // One holder is bound to row 1, whose views are blanked, and then to row 0, whose duration
        // is blanked. Row 0's views must show again and its duration stay hidden, so nothing
        // carries over between binds.
        channel.adapter.differ.getItem(0).duration = "";
        channel.adapter.differ.getItem(1).views = "";
        channel.adapter.onBindViewHolder(holder, 1);
        channel.adapter.onBindViewHolder(holder, 0);
        assertEquals(View.VISIBLE, holder.itemView.findViewById(R.id.viewContainer).getVisibility());
        assertEquals(View.GONE, holder.itemView.findViewById(R.id.duration).getVisibility());

        waitFor(() -> page(activity, 1).adapter != null && page(activity, 1).adapter.getItemCount() == 3);
        VideosFragment playlist = page(activity, 1);
        holder = playlist.videoList.getChildViewHolder(row(playlist, 0));
        // Playlist rows show the channel name, and an empty channel hides it.
        assertEquals(View.VISIBLE, holder.itemView.findViewById(R.id.channel).getVisibility());
        playlist.adapter.differ.getItem(1).channel = "";
        playlist.adapter.onBindViewHolder(holder, 1);
        assertEquals(View.GONE, holder.itemView.findViewById(R.id.channel).getVisibility());
    }

    @Test
    public void leftScreenNoLongerFollowsTheTabs() {
        MainActivity activity = openAccepted();
        YoutubeListFragment left = screen(activity);
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_all_items, 0);
        // After the drawer switches to all items, the old YouTube screen's pager must stay on page
        // 0 when a news tab is selected.
        idle(200);
        NewsScreenTest.waitForEntries(activity, 0, 5);
        ((TabLayout) activity.findViewById(R.id.tabs)).getTabAt(1).select();
        idle(100);
        assertEquals(0, left.viewPager.getCurrentItem());
    }

    @Test
    public void clickPlaysVideoAsPlayerOptionSays() {
        MainActivity activity = openAccepted();
        VideosFragment channel = page(activity, 0);
        // A click in the default player mode opens the watch URL and logs a select_content
        // analytics event.
        row(channel, 0).performClick();
        Intent played = shadowOf(activity).getNextStartedActivity();
        assertEquals("https://www.youtube.com/watch?v=vid22", played.getDataString());
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").get(0).msg.startsWith("select_content"));

        screen(activity).onOptionsItemSelected(menu(activity).findItem(R.id.menu_player_options));
        ListView modes = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals(0, modes.getCheckedItemPosition());
        // Choosing mode 2 stores "2", and the next click goes through a chooser instead.
        shadowOf(modes).performItemClick(2);
        assertEquals("2", AppPreferences.getYoutubePlayerMode(activity));
        row(channel, 0).performClick();
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void sharesVideoAndChannelAndOpensYoutube() {
        MainActivity activity = openAccepted();
        VideosFragment channel = page(activity, 0);
        // A long press opens ShareLinkDialog with the video's title and short link.
        row(channel, 0).performLongClick();
        idle(200);
        ShareLinkDialog video = (ShareLinkDialog) channel.getChildFragmentManager().findFragmentByTag("shareLinkDialog");
        assertEquals("Stub video 22", video.shareSubject);
        assertEquals("https://youtu.be/vid22", video.shareBody);
        video.dismiss();
        idle(200);

        // The tab's share item shares the channel name and the channel URL.
        channel.onOptionsItemSelected(menu(activity).findItem(R.id.menu_share));
        waitFor(() -> channel.getChildFragmentManager().findFragmentByTag("shareLinkDialog") != null);
        ShareLinkDialog card = (ShareLinkDialog) channel.getChildFragmentManager().findFragmentByTag("shareLinkDialog");
        assertEquals("Stub Channel", card.shareSubject);
        assertEquals("https://www.youtube.com/channel/UCstubchannel", card.shareBody);

        // no YouTube app here: the web page opens
        channel.onOptionsItemSelected(menu(activity).findItem(R.id.menu_open_on_youtube));
        // Without the YouTube app the web page opens: the channel URL for tab 0 and the playlist
        // URL for tab 1.
        assertEquals("https://www.youtube.com/channel/UCstubchannel", shadowOf(activity).getNextStartedActivity().getDataString());
        page(activity, 1).onOptionsItemSelected(menu(activity).findItem(R.id.menu_open_on_youtube));
        assertEquals("https://www.youtube.com/playlist?list=PLstubplaylist", shadowOf(activity).getNextStartedActivity().getDataString());

        // Search starts an ACTION_SEARCH aimed at the YouTube app's package.
        screen(activity).onOptionsItemSelected(menu(activity).findItem(R.id.action_search));
        Intent search = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEARCH, search.getAction());
        assertEquals("com.google.android.youtube", search.getPackage());
    }

    @Test
    public void scrollPositionIsSavedPerTab() {
        MainActivity activity = openAccepted();
        VideosFragment channel = page(activity, 0);
        ((LinearLayoutManager) channel.videoList.getLayoutManager()).scrollToPositionWithOffset(6, 0);
        // Row 6 is brought to the top, and saving state stores 6 under scrolled_position101.
        waitFor(() -> ((LinearLayoutManager) channel.videoList.getLayoutManager()).findFirstCompletelyVisibleItemPosition() == 6);
        channel.onSaveInstanceState(new Bundle());
        assertEquals(6, AppPreferences.prefs(activity).getInt("scrolled_position101", -1));

        // After 3 is stored, onResume scrolls the list back so row 3 or an earlier row is the
        // first visible.
        AppPreferences.saveScrollPosition(activity, 101, 3);
        channel.onResume();
        waitFor(() -> ((LinearLayoutManager) channel.videoList.getLayoutManager()).findFirstVisibleItemPosition() <= 3);
    }

    @Test
    public void refusedApiKeyStoresNothing() {
        MainActivity activity = openYoutube();
        // Changed after the dialog opens but before acceptance, so the first request uses it. The
        // refused request leaves no rows, an empty stored token and the empty view showing.
        AdConfig.youtubeApiKey = "wrong";
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> screen(activity).pagerAdapter.getItem(0) instanceof VideosFragment && page(activity, 0).adapter != null);
        idle(1000);
        assertEquals(0, page(activity, 0).adapter.getItemCount());
        assertEquals("", AppPreferences.getTypeValue(activity, 101));
        assertEquals(View.VISIBLE, page(activity, 0).getView().findViewById(R.id.empty_view).getVisibility());
    }

    @Test
    public void bannerFollowsRemoteConfig() {
        // With both keys set, the bottom holder shows an AdView, and interstitialAd stays null
        // because no interstitial key is set.
        setConfig("show_banner_ads_youtube_list", true);
        setConfig("show_facebook_banner_ad_youtube_list", true);
        MainActivity activity = openYoutube();
        RelativeLayout banner = activity.findViewById(R.id.bannerLayoutBottom);
        assertTrue(banner.getChildAt(0) instanceof AdView);
        assertNull(screen(activity).interstitialAd);
    }
}
