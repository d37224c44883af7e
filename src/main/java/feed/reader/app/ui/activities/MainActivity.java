/*
 * Applies the chosen theme before inflating, wires the drawer toggle to the toolbar, and on a
 * fresh start shows the all-items screen by running the same handler the drawer uses. A change of
 * the "theme_app" preference recreates the activity so onCreate applies the theme again. The
 * listener is registered in onCreate and removed in onDestroy. scrollToTop reaches into whichever
 * screen fills the container to find the page to scroll.
 */
package feed.reader.app.ui.activities;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.Afri24.News.R;
import com.google.android.material.navigation.NavigationView;

import app.data.AppPreferences;
import app.feed.reader.ui.callbacks.EntryPageHost;
import app.ui.callbacks.EntryListHost;
import app.ui.entries.EntryListFragment;
import app.ui.entries.EntryListFragment2;
import app.ui.entries.ShareAppsDialog;
import app.ui.entries.ThemeDialogFragment;
import app.ui.entries.VideosFragment;
import app.ui.entries.YoutubeListFragment;
import app.util.AppUtils;

/**
 * The launcher: a toolbar, the pager's tabs, the screen container and the banner container, with a
 * drawer that opens the news pager, the YouTube pager, the themes and the app's share sheet.
 */
public class MainActivity extends AppCompatActivity implements EntryPageHost, EntryListHost,
        NavigationView.OnNavigationItemSelectedListener {

    public DrawerLayout drawer;

    /**
     * Kept as a field so the same instance can be unregistered in onDestroy, and because
     * SharedPreferences holds its listeners weakly. Other keys are ignored.
     */
    public final SharedPreferences.OnSharedPreferenceChangeListener themeListener = (prefs, key) -> {
        if ("theme_app".equals(key)) recreate();
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setTheme must come before super.onCreate and setContentView so the inflated views use
        // the theme.
        setTheme(AppUtils.getTheme(this).styleRes);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setOnClickListener(v -> AppPreferences.setToolbarClicked(this));

        drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.app_name, R.string.app_name);
        drawer.addDrawerListener(toggle);
        toggle.syncState();
        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        AppPreferences.registerListener(this, themeListener);
        // Only on a fresh start; after recreation the fragment manager restores the shown screen
        // itself.
        if (savedInstanceState == null) {
            onNavigationItemSelected(navigationView.getMenu().findItem(R.id.nav_all_items));
        }
    }

    @Override
    protected void onDestroy() {
        AppPreferences.prefs(this).unregisterOnSharedPreferenceChangeListener(themeListener);
        super.onDestroy();
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        drawer.closeDrawers();
        if (item.getItemId() == R.id.nav_all_items) {
            AppPreferences.setSearch(this, false);
            AppPreferences.setSearchQuery(this, "");
            // The empty subtitle clears any subtitle left by an earlier screen.
            setToolbarTitle(getString(R.string.nav_drawer_all_items), "");
            Fragment fragment = new EntryListFragment2();
            Bundle args = new Bundle();
            args.putInt("position", 1);
            fragment.setArguments(args);
            getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
        } else if (item.getItemId() == R.id.nav_youtube) {
            getSupportFragmentManager().beginTransaction().replace(R.id.container, new YoutubeListFragment()).commit();
        } else if (item.getItemId() == R.id.nav_themes) {
            new ThemeDialogFragment().show(getSupportFragmentManager(), "themeDialog");
            // Dialog items return false so the drawer doesn't mark them as selected; screen items
            // return true.
            return false;
        } else if (item.getItemId() == R.id.nav_share_app) {
            ShareAppsDialog dialog = new ShareAppsDialog();
            Bundle args = new Bundle();
            // The share text is the store_link string filled with this app's package name.
            args.putString("shareBody", getString(R.string.store_link, getPackageName()));
            dialog.setArguments(args);
            dialog.show(getSupportFragmentManager(), "shareAppsDialog");
            return false;
        }
        return true;
    }

    public void setToolbarTitle(String title, String subtitle) {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(title);
            getSupportActionBar().setSubtitle(subtitle);
        }
    }

    /** Scrolls the list of page position of the shown pager to its top. */
    @Override
    public void scrollToTop(int position, boolean smooth) {
        Fragment screen = getSupportFragmentManager().findFragmentById(R.id.container);
        Fragment page = null;
        // The position is checked against the adapter's count first, so an out-of-range position
        // scrolls nothing.
        if (screen instanceof EntryListFragment2 && position < ((EntryListFragment2) screen).pagerAdapter.getCount()) {
            page = ((EntryListFragment2) screen).pagerAdapter.getItem(position);
        } else if (screen instanceof YoutubeListFragment && position < ((YoutubeListFragment) screen).pagerAdapter.getCount()) {
            page = ((YoutubeListFragment) screen).pagerAdapter.getItem(position);
        }
        // A page of any other type, or no page, is left where it is.
        if (page instanceof EntryListFragment) {
            ((EntryListFragment) page).scrollEntryList(0, smooth);
        } else if (page instanceof VideosFragment) {
            ((VideosFragment) page).scrollToPosition(0, smooth);
        }
    }
}
