/*
 * Room DAO for the videos of one tab, keyed by typeId. clear drops that tab's videos without
 * touching other tabs, and the paged source lists them in ascending generated id, which is
 * insertion order.
 */
package app.data.dao;

import androidx.paging.DataSource;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;

import app.data.model.VideoEntry;

import java.util.List;

@Dao
public interface VideoDao {
    @Query("SELECT * FROM videos WHERE type_id = :typeId ORDER BY id")
    DataSource.Factory<Integer, VideoEntry> getVideos(int typeId);

    @Insert
    void insert(List<VideoEntry> videos);

    @Query("DELETE FROM videos WHERE type_id = :typeId")
    void clear(int typeId);
}
