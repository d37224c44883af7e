/*
 * Room entity for one video row in the videos table, filled per tab and listed in id order.
 */
package app.data.model;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Index;
import androidx.room.PrimaryKey;

/**
 * One video of a YouTube channel or playlist tab (typeId).
 */
@Entity(tableName = "videos", indices = @Index("type_id"))
public class VideoEntry {
    @PrimaryKey(autoGenerate = true)
    public int id;

    public int version;

    @ColumnInfo(name = "type_id")
    public int typeId;

    @ColumnInfo(name = "video_id")
    public String videoId;

    public String title;

    public String description;

    public String channel;

    public String date;

    public long timestamp;

    /**
     * views and duration are stored as text, not numbers.
     */
    public String views;

    public String duration;

    @ColumnInfo(name = "thumbnail_url")
    public String thumbnailUrl;
}
