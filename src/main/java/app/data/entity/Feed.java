/*
 * Room entity for the feed table, which holds news feeds, YouTube tabs and category rows side by
 * side.
 */
package app.data.entity;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * A news feed (url set) or a YouTube channel or playlist (uniqueId set).
 */
@Entity(tableName = "feed")
public class Feed {
    /**
     * An id of 0 lets Room generate the id on insert; category rows set it explicitly.
     */
    @PrimaryKey(autoGenerate = true)
    public int id;

    @ColumnInfo(name = "category_id")
    public int categoryId;

    @NonNull
    public String title = "";

    @NonNull
    public String url = "";

    @NonNull
    @ColumnInfo(name = "unique_id")
    public String uniqueId = "";

    @ColumnInfo(name = "is_channel")
    public int isChannel;

    /**
     * In the shown code, only FeedDao.updateUrls and updateUnreadCounts write this field.
     */
    @ColumnInfo(name = "unread_count")
    public int unreadCount;
}
