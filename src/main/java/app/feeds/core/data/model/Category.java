/*
 * Plain holder that FeedDao.getCategories fills from the category rows' type_id and title.
 */
package app.feeds.core.data.model;

/**
 * A news category as the pager lists it.
 */
public class Category {
    public int id;
    public String title;
}
