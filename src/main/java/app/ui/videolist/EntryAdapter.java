/*
 * Shows a paged list of entries. The differ holds the list: its items and count drive binding, and
 * lists handed to it are diffed off the main thread before this adapter is notified. Each row
 * binds only the views its layout contains, and a click reaches back into the owning
 * EntryListFragment for the entry, the position to store and the activity start.
 */
package app.ui.videolist;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.paging.AsyncPagedListDiffer;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.Afri24.News.R;
import com.squareup.picasso.Picasso;

import app.data.AppPreferences;
import app.data.model.Entry;
import app.ui.entries.EntryListFragment;
import app.util.AppUtils;
import app.util.TimeUtils;

/**
 * Binds entries to the item layout chosen by the "layout_type" preference. A click opens the
 * entry's link from the list fragment (request code 101) after storing the list position.
 */
public class EntryAdapter extends RecyclerView.Adapter<EntryAdapter.EntryViewHolder> {
    /**
     * Only id and the read flag are compared, so a change of isUnread makes the differ rebind that
     * row.
     */
    public static final DiffUtil.ItemCallback<Entry> DIFF_CALLBACK = new DiffUtil.ItemCallback<Entry>() {
        @Override
        public boolean areItemsTheSame(Entry entry1, Entry entry2) {
            return entry1.id == entry2.id;
        }

        @Override
        public boolean areContentsTheSame(Entry entry1, Entry entry2) {
            return entry1.id == entry2.id && entry1.isUnread == entry2.isUnread;
        }
    };

    public final AsyncPagedListDiffer<Entry> differ = new AsyncPagedListDiffer<>(this, DIFF_CALLBACK);
    public final Context context;
    public final int layoutRes;
    public final EntryClickListener listener;

    public EntryAdapter(Context context, int layoutRes, EntryClickListener listener) {
        this.context = context;
        this.layoutRes = layoutRes;
        this.listener = listener;
    }

    @Override
    public EntryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new EntryViewHolder(LayoutInflater.from(parent.getContext()).inflate(layoutRes, parent, false));
    }

    @Override
    public void onBindViewHolder(EntryViewHolder holder, int position) {
        // getItem returns null for a placeholder that is not loaded yet and asks the paged list to
        // load around this position; binding is skipped until then.
        Entry entry = differ.getItem(position);
        if (entry == null) return;
        holder.title.setText(entry.title);
        // findViewById returned null for any view the chosen layout lacks, so description, date
        // and image are optional while title is required.
        if (holder.description != null) holder.description.setText(entry.description);
        if (holder.date != null) {
            String timeAgo = TimeUtils.getTimeAgo(entry.date);
            holder.date.setText(TextUtils.isEmpty(timeAgo) ? entry.date : timeAgo);
        }
        if (holder.image != null) {
            if (TextUtils.isEmpty(entry.imageUrl)) {
                // GONE rather than INVISIBLE, so rows without an image give that space to the
                // text.
                holder.image.setVisibility(View.GONE);
            } else {
                holder.image.setVisibility(View.VISIBLE);
                // fit waits for the view to be measured and scales the image to its size; the same
                // placeholder shows while loading and on failure.
                Picasso.get().load(entry.imageUrl).placeholder(AppUtils.getPlaceholder(context))
                        .error(AppUtils.getPlaceholder(context)).fit().centerCrop().into(holder.image);
            }
        }
    }

    @Override
    public int getItemCount() {
        return differ.getItemCount();
    }

    public class EntryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public final TextView title, description, date;
        public final ImageView image;

        public EntryViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.title);
            description = itemView.findViewById(R.id.description);
            date = itemView.findViewById(R.id.date);
            image = itemView.findViewById(R.id.image);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Clicks do nothing unless the listener is an EntryListFragment, which supplies the
            // entry, feedId and adRecyclerAdapter.
            if (!(listener instanceof EntryListFragment)) return;
            EntryListFragment fragment = (EntryListFragment) listener;
            Entry entry = fragment.getEntry(getAdapterPosition());
            if (entry == null || TextUtils.isEmpty(entry.link)) return;
            // When the fragment has an adRecyclerAdapter, its getOriginalPosition converts the
            // adapter position before it is stored; otherwise the adapter position is stored as it
            // is.
            int position = fragment.adRecyclerAdapter != null
                    ? fragment.adRecyclerAdapter.getOriginalPosition(getAdapterPosition()) : getAdapterPosition();
            AppPreferences.setCurrentListPosition(context, fragment.feedId, position);
            // The position is written before the link opens, and apply makes it readable at once
            // even though the disk write happens later.
            fragment.startActivityForResult(new Intent(Intent.ACTION_VIEW, Uri.parse(entry.link)), 101);
        }
    }

    /**
     * A marker type: the click code casts it to EntryListFragment.
     */
    public interface EntryClickListener {
    }
}
