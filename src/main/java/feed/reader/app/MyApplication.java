/*
 * Creates the AppComponent that view models and workers reach through getAppComponent, and seeds
 * an empty database from getDefaultFeeds. The seed runs only when both categories and YouTube tabs
 * are empty, so a database holding either is left alone. Feeds are inserted before category items,
 * and a failure is logged while startup goes on with whatever was already inserted.
 */
package feed.reader.app;

import android.app.Application;

import app.AdConfig;
import app.data.AppComponent;
import app.data.AppPreferences;
import app.util.AppUtils;

import org.json.JSONObject;

/**
 * Opens the database; on a first start with an empty database it stores the default feeds and
 * categories of the current feeds language.
 */
public class MyApplication extends Application {
    private AppComponent appComponent;

    @Override
    public void onCreate() {
        super.onCreate();
        AdConfig.context = this;
        appComponent = new AppComponent(this);
        if (appComponent.getCategories().isEmpty() && appComponent.getYoutubeTypes().isEmpty()) {
            try {
                JSONObject language = AppUtils.getDefaultFeeds(this);
                appComponent.insertFeeds(AppPreferences.parseFeeds(appComponent.database, language));
                appComponent.insertCategoryItems(AppPreferences.parseCategoryItems(language));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public AppComponent getAppComponent() {
        return appComponent;
    }
}
