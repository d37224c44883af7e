/*
 * Room entity for one row of category_items. typeId is the primary key, so an insert with an
 * existing id replaces that row.
 */
package app.feeds.core.data.model;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * A news category (empty uniqueId) or a YouTube channel or playlist tab.
 */
@Entity(tableName = "category_items")
public class CategoryItem {
    @PrimaryKey
    @ColumnInfo(name = "type_id")
    public int typeId;

    @NonNull
    @ColumnInfo(name = "unique_id")
    public String uniqueId = "";

    @ColumnInfo(name = "is_channel")
    public int isChannel;

    public String title;
}
