/*
 * Declares the four tables Room builds and the DAOs it generates for them. Changing any entity's
 * columns without raising version makes Room refuse to open an existing database file.
 */
package app.data;

import androidx.room.Database;
import androidx.room.RoomDatabase;

import app.data.dao.EntryDao;
import app.data.dao.FeedDao;
import app.data.dao.VideoDao;
import app.data.entity.Feed;
import app.data.model.Entry;
import app.data.model.VideoEntry;
import app.feeds.core.data.model.CategoryItem;

@Database(entities = {Feed.class, Entry.class, VideoEntry.class, CategoryItem.class}, version = 1, exportSchema = false)
public abstract class AppDatabase extends RoomDatabase {
    public abstract FeedDao feedDao();

    public abstract EntryDao entryDao();

    public abstract VideoDao videoDao();
}
