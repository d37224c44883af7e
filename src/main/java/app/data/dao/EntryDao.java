/*
 * Room DAO for the entries table: unread counts, insert, clear, and a paged source over a query
 * the caller builds. Room passes its database to the constructor, which keeps it in a public
 * field.
 */
package app.data.dao;

import androidx.paging.DataSource;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.RawQuery;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteQuery;

import app.data.model.Entry;

import java.util.List;

@Dao
public abstract class EntryDao {
    public final RoomDatabase database;

    public EntryDao(RoomDatabase database) {
        this.database = database;
    }

    @Query("SELECT COUNT(*) FROM entries WHERE is_unread = 1")
    public abstract int countUnread();

    /**
     * Counts unread entries of every feed whose category_id matches, through a subquery on the
     * feed table.
     */
    @Query("SELECT COUNT(*) FROM entries WHERE is_unread = 1 AND feed_id IN (SELECT id FROM feed WHERE category_id = :categoryId)")
    public abstract int countUnreadInCategory(int categoryId);

    // an entry whose link is stored already keeps its read state
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    public abstract void insert(List<Entry> entries);

    @Query("DELETE FROM entries")
    public abstract void clear();

    /**
     * The SQL must select entries columns. observedEntities makes the source invalidate and reload
     * its pages whenever the entries table changes, read flags included.
     */
    @RawQuery(observedEntities = Entry.class)
    public abstract DataSource.Factory<Integer, Entry> getEntries(SupportSQLiteQuery query);
}
