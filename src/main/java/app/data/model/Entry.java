/*
 * Room entity for one article of a news feed, linked to its feed row by feedId.
 */
package app.data.model;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Index;
import androidx.room.PrimaryKey;

/**
 * One item of a feed; its link is unique, so a refresh stores only new entries.
 */
@Entity(tableName = "entries", indices = {@Index(value = "link", unique = true), @Index("feed_id")})
public class Entry {
    @PrimaryKey(autoGenerate = true)
    public int id;

    @ColumnInfo(name = "feed_id")
    public int feedId;

    public String title;

    @NonNull
    public String link = "";

    public String description;

    public String date;

    // date is a string that EntryAdapter passes to TimeUtils.getTimeAgo, and it is shown raw when
    // that gives nothing.
    public long timestamp;

    @ColumnInfo(name = "image_url")
    public String imageUrl;

    // New rows start unread, so they count in the unread queries until they are marked read.
    @ColumnInfo(name = "is_unread")
    public boolean isUnread = true;
}
