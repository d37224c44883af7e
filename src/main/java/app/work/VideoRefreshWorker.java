/*
 * Runs as work queued by ContentViewModel with type_id, unique_id, is_channel and load_more input.
 * A channel id is first resolved to its uploads playlist. Then one playlistItems page is read, a
 * second videos request adds view counts and durations for those ids, and everything is written in
 * one transaction. Any failure in these steps returns Result.failure and leaves the stored videos
 * and page token unchanged.
 */
package app.work;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import app.AdConfig;
import app.data.AppDatabase;
import app.data.AppPreferences;
import app.data.model.VideoEntry;
import app.util.AppUtils;
import app.util.TimeUtils;
import feed.reader.app.MyApplication;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URLEncoder;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Fetches one page of a YouTube channel's uploads or of a playlist through the YouTube Data API v3,
 * with those videos' statistics and durations. Page one ("load_more" false) replaces the tab's
 * stored videos; the next page token is stored as the tab's type value for the next load.
 */
public class VideoRefreshWorker extends Worker {

    public VideoRefreshWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    @NonNull
    @Override
    public Result doWork() {
        Context context = getApplicationContext();
        int typeId = getInputData().getInt("type_id", 0);
        boolean loadMore = getInputData().getBoolean("load_more", false);
        // A load-more continues from the token saved by the previous run; page one starts without
        // a token.
        String token = loadMore ? AppPreferences.getTypeValue(context, typeId) : "";
        // An empty saved token means no next page is known, so the run succeeds without any
        // request.
        if (loadMore && TextUtils.isEmpty(token)) return Result.success();
        try {
            String playlistId = getInputData().getString("unique_id");
            // is_channel defaults to true, so input without it is treated as a channel id.
            if (getInputData().getBoolean("is_channel", true)) {
                // Only the first channel item is used; an id that matches no channel throws, and
                // the run fails.
                playlistId = get("channels?part=contentDetails&id=" + encode(playlistId)).getJSONArray("items")
                        .getJSONObject(0).getJSONObject("contentDetails").getJSONObject("relatedPlaylists").getString("uploads");
            }
            JSONObject page = get("playlistItems?part=snippet&maxResults=20&playlistId=" + encode(playlistId)
                    + (TextUtils.isEmpty(token) ? "" : "&pageToken=" + encode(token)));
            List<VideoEntry> videos = new ArrayList<>();
            List<String> ids = new ArrayList<>();
            JSONArray items = page.getJSONArray("items");
            for (int i = 0; i < items.length(); i++) {
                JSONObject snippet = items.getJSONObject(i).getJSONObject("snippet");
                VideoEntry video = new VideoEntry();
                video.typeId = typeId;
                video.videoId = snippet.getJSONObject("resourceId").getString("videoId");
                video.title = snippet.optString("title");
                video.description = snippet.optString("description");
                video.channel = snippet.optString("channelTitle");
                video.date = snippet.optString("publishedAt");
                video.timestamp = TimeUtils.parseDate(video.date);
                JSONObject thumbnails = snippet.optJSONObject("thumbnails");
                JSONObject thumbnail = thumbnails == null ? null : thumbnails.optJSONObject("high");
                // Only the high thumbnail is used; a missing thumbnails or high object leaves
                // thumbnailUrl null.
                video.thumbnailUrl = thumbnail == null ? null : thumbnail.optString("url");
                videos.add(video);
                ids.add(video.videoId);
            }
            if (!ids.isEmpty()) {
                // The page's ids, at most 20, are joined with commas and sent in one request.
                JSONArray details = get("videos?part=statistics,contentDetails&id=" + encode(TextUtils.join(",", ids))).getJSONArray("items");
                for (int i = 0; i < details.length(); i++) {
                    JSONObject detail = details.getJSONObject(i);
                    // Each result is matched back to its video by id rather than by position in
                    // the response.
                    VideoEntry video = videos.get(ids.indexOf(detail.getString("id")));
                    String views = detail.getJSONObject("statistics").optString("viewCount");
                    // Example: a viewCount of "1234567" becomes "1,234,567".
                    video.views = TextUtils.isEmpty(views) ? "" : NumberFormat.getInstance(Locale.US).format(Long.parseLong(views));
                    video.duration = formatDuration(detail.getJSONObject("contentDetails").optString("duration"));
                }
            }
            AppDatabase database = ((MyApplication) context).getAppComponent().database;
            database.runInTransaction(() -> {
                // Page one clears this tab's videos in the same transaction as the insert, so the
                // old list is replaced in one step.
                if (!loadMore) database.videoDao().clear(typeId);
                database.videoDao().insert(videos);
            });
            // The token is saved only after the write. A response without nextPageToken stores "",
            // which stops further load-more runs.
            AppPreferences.saveTypeValue(context, typeId, page.optString("nextPageToken", ""));
            return Result.success();
        } catch (Exception e) {
            e.printStackTrace();
            return Result.failure();
        }
    }

    private static JSONObject get(String path) throws Exception {
        // Every path already carries a query string, so the key is appended with "&".
        return new JSONObject(AppUtils.download(AdConfig.youtubeApiUrl + path + "&key=" + encode(AdConfig.youtubeApiKey)));
    }

    private static String encode(String value) throws Exception {
        return URLEncoder.encode(value, "UTF-8");
    }

    /** An ISO 8601 duration such as PT1H2M3S as 1:02:03, PT4M5S as 4:05. */
    public static String formatDuration(String iso) {
        // Only hour, minute and second parts are read, so a duration with any other part, or an
        // empty string, gives "". PT45S gives 0:45.
        Matcher matcher = Pattern.compile("PT(?:(\\d+)H)?(?:(\\d+)M)?(?:(\\d+)S)?").matcher(iso);
        if (!matcher.matches()) return "";
        int hours = matcher.group(1) == null ? 0 : Integer.parseInt(matcher.group(1));
        int minutes = matcher.group(2) == null ? 0 : Integer.parseInt(matcher.group(2));
        int seconds = matcher.group(3) == null ? 0 : Integer.parseInt(matcher.group(3));
        return hours > 0 ? String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds)
                : String.format(Locale.US, "%d:%02d", minutes, seconds);
    }
}
