package app.ui.callbacks;

/**
 * Implemented by the activity that hosts the entry lists.
 */
public interface EntryListHost {
}
