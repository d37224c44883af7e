/*
 * Binds a paged list of video entries to list rows showing title, channel, relative date, view
 * count, duration and thumbnail. An AsyncPagedListDiffer owns the items: it supplies items, count
 * and ids, and diffs new lists on a background thread using DIFF_CALLBACK. Rows whose item is
 * still a null placeholder are only invalidated. A row tap plays the video through the listener's
 * activity and logs it. Opening a row's context menu shares the video through the listener, which
 * must be a VideosFragment.
 */
package app.ui.videolist;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.paging.AsyncPagedListDiffer;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.Afri24.News.R;

import app.util.AppUtils;
import app.util.TimeUtils;
import app.data.AppPreferences;
import app.data.model.VideoEntry;
import app.ui.entries.VideosFragment;

import analytics.EventLogger;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

public class VideoListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public Context context;
    public ItemClickListener listener;
    public static final DiffUtil.ItemCallback<VideoEntry> DIFF_CALLBACK = new DiffUtil.ItemCallback<VideoEntry>() {
        @Override
        public boolean areContentsTheSame(VideoEntry video1, VideoEntry video2) {
            // The same id means the same item, and a different version of the same id counts as
            // changed content, which causes a rebind.
            return video1.id == video2.id && video1.version == video2.version;
        }

        @Override
        public boolean areItemsTheSame(VideoEntry video1, VideoEntry video2) {
            return video1.id == video2.id;
        }
    };

    /**
     * Calling getItem on this differ also asks the paged list to load around that position, so
     * binding rows drives paging.
     */
    public final AsyncPagedListDiffer<VideoEntry> differ = new AsyncPagedListDiffer<>(this, DIFF_CALLBACK);

    public boolean hideChannel = true;

    @Override
    public long getItemId(int position) {
        VideoEntry video = differ.getItem(position);
        // Placeholder positions have no entry and fall back to the default id.
        return video != null ? video.id : super.getItemId(position);
    }

    public VideoListAdapter(Context context, ItemClickListener listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_video, parent, false);
        return new VideoViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        VideoViewHolder videoHolder = (VideoViewHolder) holder;
        VideoEntry video = differ.getItem(position);

        // A null item is a placeholder that has not loaded yet. Its views are redrawn but keep
        // whatever a recycled holder showed before.
        if (video == null) {
            videoHolder.duration.invalidate();
            videoHolder.thumbnail.invalidate();
            videoHolder.title.invalidate();
            videoHolder.channel.invalidate();
            videoHolder.date.invalidate();
            videoHolder.viewContainer.invalidate();
            videoHolder.viewsIcon.invalidate();
            videoHolder.viewCount.invalidate();
        } else {
            videoHolder.title.setText(video.title);
            // An entry with no channel hides it. Because hideChannel starts
            // true, the channel stays GONE unless a caller clears it.
            if(!TextUtils.isEmpty(video.channel)) {
                videoHolder.channel.setVisibility(hideChannel ? View.GONE : View.VISIBLE);
                videoHolder.channel.setText(video.channel);
            }
            else videoHolder.channel.setVisibility(View.GONE);

            // Date & time
            String date = video.date;
            try {
                // A non-zero timestamp is compared with System.currentTimeMillis(), so it must be
                // in milliseconds. One from five minutes ago gives "5 minutes ago". A zero
                // timestamp has the date string converted by TimeUtils instead. If either result
                // is empty or throws, the raw date string is shown.
                if (video.timestamp != 0) {
                    CharSequence timeAgo = DateUtils.getRelativeTimeSpanString(video.timestamp, System.currentTimeMillis(), DateUtils.SECOND_IN_MILLIS);
                    if (!TextUtils.isEmpty(timeAgo))
                        date = timeAgo.toString();
                } else {
                    String timeAgo = TimeUtils.getTimeAgo(date);
                    if (!TextUtils.isEmpty(timeAgo))
                        date = timeAgo;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            videoHolder.date.setText(date);

            // View count
            videoHolder.viewCount.setText(video.views);
            // The count text is set even when empty, and in that case the whole container with its
            // icon is hidden.
            if (TextUtils.isEmpty(video.views))
                videoHolder.viewContainer.setVisibility(View.GONE);
            else videoHolder.viewContainer.setVisibility(View.VISIBLE);

            // Duration
            if (!TextUtils.isEmpty(video.duration)) {
                videoHolder.duration.setText(video.duration);
                videoHolder.duration.setVisibility(View.VISIBLE);
            }
            else videoHolder.duration.setVisibility(View.GONE);

            // Thumbnail
            try {
                // The same placeholder drawable is shown while loading and on error. fit() resizes
                // the image to the ImageView's measured size and centerCrop fills it. Exceptions
                // thrown while setting up the request are only printed.
                int thumb = AppUtils.getPlaceholder(context);
                RequestCreator creator = Picasso.get().load(video.thumbnailUrl);
                creator.placeholder(thumb);
                creator.error(thumb);
                creator.fit();
                creator.centerCrop();
                creator.into(videoHolder.thumbnail, null);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    @Override
    public int getItemCount() {
        return differ.getItemCount();
    }

    /**
     * Looks up all row views once per holder and registers itself as the row's click and
     * context-menu listener.
     */
    public class VideoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {
        public ImageView thumbnail, viewsIcon;
        public TextView title, channel, duration, date, viewCount;
        public RelativeLayout viewContainer;

        public VideoViewHolder(View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.thumbnail);
            duration = itemView.findViewById(R.id.duration);
            title = itemView.findViewById(R.id.title);
            channel = itemView.findViewById(R.id.channel);
            date = itemView.findViewById(R.id.date);
            viewContainer = itemView.findViewById(R.id.viewContainer);
            viewsIcon = itemView.findViewById(R.id.views_icon);
            viewCount = itemView.findViewById(R.id.views);
            itemView.setOnClickListener(this);
            itemView.setOnCreateContextMenuListener(this);
        }

        @Override
        public void onClick(View view) {
            if (listener != null) {
                // The adapter position is read at click time, so the entry used is the one
                // currently at that row.
                VideoEntry video = differ.getItem(getAdapterPosition());
                if (video != null) {
                    // The listener is cast to VideosFragment, so passing any other
                    // ItemClickListener fails here with a ClassCastException.
                    Fragment fragment = (VideosFragment) listener;
                    // The player mode preference is stored as a string and parsed to an int. The
                    // logged URL is built from the video id, while playback receives the id
                    // itself.
                    int playerMode = Integer.parseInt(AppPreferences.getYoutubePlayerMode(fragment.getActivity()));
                    String url = String.format("https://youtu.be/%s", video.videoId);
                    EventLogger.logSelectContent(fragment.getActivity(), video.title, url, "video");
                    AppUtils.playVideo(fragment.getActivity(), video.videoId, playerMode);
                }
            }
        }

        @Override
        public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
            if (listener != null) {
                VideoEntry video = differ.getItem(getAdapterPosition());
                if (video != null) {
                    ((VideosFragment) listener).shareVideo(video);
                }
            }
        }

    }

    /**
     * Declares no methods. The adapter only null-checks the listener and casts it to
     * VideosFragment.
     */
    public interface ItemClickListener {
    }
}
