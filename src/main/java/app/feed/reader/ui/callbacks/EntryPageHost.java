/*
 * Lets a pager page ask its host to scroll one list to the top.
 */
package app.feed.reader.ui.callbacks;

/**
 * Implemented by the activity that hosts the pagers: scrolls one page's list to its top.
 */
public interface EntryPageHost {
    void scrollToTop(int position, boolean smooth);
}
