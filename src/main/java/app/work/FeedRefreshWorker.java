/*
 * Runs as work queued by EntryListViewModel. It reads feed_id and is_category from its input,
 * picks the feeds, then downloads and parses each one and hands the entries to the entry DAO. Each
 * feed is tried on its own, so one failure is logged and the rest still run. The worker always
 * reports success, and prepareViewModeChange runs once after all feeds.
 */
package app.work;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import app.data.AppComponent;
import app.data.entity.Feed;
import app.data.model.Entry;
import app.util.AppUtils;
import app.util.TimeUtils;
import feed.reader.app.MyApplication;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.parser.Parser;

import java.util.ArrayList;
import java.util.List;

/**
 * Downloads the news feeds in scope (all, or those of category "feed_id" when "is_category"),
 * parses RSS 2.0 and Atom, and stores the entries not stored yet as unread. A feed that fails is
 * skipped.
 */
public class FeedRefreshWorker extends Worker {

    public FeedRefreshWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    @NonNull
    @Override
    public Result doWork() {
        AppComponent component = ((MyApplication) getApplicationContext()).getAppComponent();
        int feedId = getInputData().getInt("feed_id", 0);
        // With is_category, feed_id is read as a category id and passed to the DAO; otherwise
        // feed_id is not used.
        List<Feed> feeds = getInputData().getBoolean("is_category", false)
                ? component.database.feedDao().getNewsFeeds(feedId)
                : component.database.feedDao().getNewsFeeds();
        for (Feed feed : feeds) {
            try {
                component.database.entryDao().insert(parse(AppUtils.download(feed.url), feed.id));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        component.prepareViewModeChange();
        return Result.success();
    }

    public static List<Entry> parse(String xml, int feedId) {
        List<Entry> entries = new ArrayList<>();
        Document document = Jsoup.parse(xml, "", Parser.xmlParser());
        // One selector finds both RSS item and Atom entry elements.
        for (Element item : document.select("item, entry")) {
            Entry entry = new Entry();
            entry.feedId = feedId;
            entry.title = Jsoup.parse(first(item, "title")).text();
            Element link = item.selectFirst("link[rel=alternate], link:not([rel])");
            // Atom puts the URL in href and RSS puts it in the element's text. Alternate or
            // rel-less links are matched, so links with any other rel are passed over.
            entry.link = link == null ? "" : link.hasAttr("href") ? link.attr("href") : link.text();
            // The description text is parsed as HTML a second time so markup escaped inside it
            // becomes plain text, and its first image can serve as a fallback picture.
            Document body = Jsoup.parse(first(item, "description, summary, content"));
            entry.description = body.text();
            entry.date = first(item, "pubDate, published, updated");
            entry.timestamp = TimeUtils.parseDate(entry.date);
            Element media = item.selectFirst("enclosure[url], media|content[url], media|thumbnail[url]");
            Element img = body.selectFirst("img[src]");
            // A media element's url wins over an inline image; with neither, imageUrl is empty.
            entry.imageUrl = media != null ? media.attr("url") : img != null ? img.attr("src") : "";
            if (!entry.link.isEmpty()) entries.add(entry);
        }
        return entries;
    }

    private static String first(Element item, String query) {
        Element element = item.selectFirst(query);
        // Returns "" when the element is absent, so callers never get null.
        return element == null ? "" : element.text();
    }
}
