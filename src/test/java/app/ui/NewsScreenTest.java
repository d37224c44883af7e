package app.ui;

import static org.junit.Assert.assertEquals;

import androidx.fragment.app.Fragment;

import com.Afri24.News.R;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;

import app.AppTestCase;
import app.ui.entries.EntryListFragment;
import app.ui.entries.EntryListFragment2;
import feed.reader.app.ui.activities.MainActivity;

public class NewsScreenTest extends AppTestCase {

    static EntryListFragment2 pager(MainActivity activity) {
        return (EntryListFragment2) activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    static EntryListFragment page(MainActivity activity, int index) {
        Fragment fragment = pager(activity).pagerAdapter.getItem(index);
        return (EntryListFragment) fragment;
    }

    @Test
    public void firstStartShowsCategoryTabsAndRefreshedEntries() {
        MainActivity activity = startApp();
        TabLayout tabs = activity.findViewById(R.id.tabs);
        waitFor(() -> tabs.getTabCount() == 2);
        assertEquals("Top stories", tabs.getTabAt(0).getText().toString());
        assertEquals("Technology", tabs.getTabAt(1).getText().toString());
        EntryListFragment page = page(activity, 0);
        waitFor(() -> page.entryList.getAdapter() != null && page.entryList.getAdapter().getItemCount() == 5);
    }
}
