/*
 * Stand-in, on this machine, for the servers the app reaches that can't be had here: the YouTube
 * Data API v3 (channels, playlistItems and videos, computed from the JSON data it is given, with
 * page tokens, statistics and ISO 8601 durations) and the news feeds (plain files). It listens on
 * the loopback address at a free port; the tests and the start point the app's settings at it.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

public class StubServer {
    public final File dataDir;
    public final JSONObject youtube;
    private final HttpServer server;

    public StubServer(File dataDir) throws Exception {
        this.dataDir = dataDir;
        youtube = new JSONObject(read(new File(dataDir, "youtube.json")));
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/youtube/v3/", this::api);
        server.createContext("/feeds/", this::file);
        server.start();
    }

    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/" + path;
    }

    /** The defaults JSON of the data folder, its feed addresses pointed at this server. */
    public String defaultFeedsJson() throws IOException {
        return read(new File(dataDir, "default_feeds.json")).replace("{base}", url(""));
    }

    public void stop() {
        server.stop(0);
    }

    private static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    private void file(HttpExchange exchange) throws IOException {
        File file = new File(dataDir, exchange.getRequestURI().getPath().substring(1));
        if (!file.isFile() || !file.getCanonicalPath().startsWith(dataDir.getCanonicalPath())) {
            send(exchange, 404, "not found");
        } else send(exchange, 200, read(file));
    }

    private void api(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] parts = pair.split("=", 2);
            query.put(URLDecoder.decode(parts[0], "UTF-8"), parts.length > 1 ? URLDecoder.decode(parts[1], "UTF-8") : "");
        }
        try {
            if (!youtube.optString("key").equals(query.get("key"))) {
                send(exchange, 403, "{\"error\":{\"code\":403,\"message\":\"API key not valid\"}}");
                return;
            }
            // The part parameter is ignored and every section is always filled, whereas the real
            // API requires part and returns only the sections it names.
            String method = exchange.getRequestURI().getPath().substring("/youtube/v3/".length());
            JSONObject answer;
            if (method.equals("channels")) answer = channels(query.get("id"));
            else if (method.equals("playlistItems")) answer = playlistItems(query);
            else if (method.equals("videos")) answer = videos(query.get("id"));
            else {
                send(exchange, 404, "{\"error\":{\"code\":404}}");
                return;
            }
            send(exchange, 200, answer.toString());
        } catch (Exception e) {
            send(exchange, 400, "{\"error\":{\"code\":400,\"message\":\"" + e.getMessage() + "\"}}");
        }
    }

    private JSONObject channels(String id) throws Exception {
        JSONArray items = new JSONArray();
        JSONObject channel = youtube.getJSONObject("channels").optJSONObject(id);
        if (channel != null) {
            items.put(new JSONObject().put("id", id).put("contentDetails", new JSONObject()
                    .put("relatedPlaylists", new JSONObject().put("uploads", channel.getString("uploads")))));
        }
        return new JSONObject().put("items", items);
    }

    private JSONObject playlistItems(Map<String, String> query) throws Exception {
        JSONArray ids = youtube.getJSONObject("playlists").getJSONArray(query.get("playlistId"));
        // maxResults has no upper bound here, whereas the real API accepts at most 50.
        int size = Integer.parseInt(query.containsKey("maxResults") ? query.get("maxResults") : "5");
        String token = query.get("pageToken");
        // Page tokens are "page" plus the offset, not the API's opaque strings. With maxResults 5
        // and 12 ids, no token gives items 0 to 4 and nextPageToken page5. page10 gives items 10
        // and 11 and no token, since 15 is not below 12.
        int start = token == null || token.isEmpty() ? 0 : Integer.parseInt(token.substring("page".length()));
        JSONArray items = new JSONArray();
        for (int i = start; i < Math.min(start + size, ids.length()); i++) {
            JSONObject video = youtube.getJSONObject("videos").getJSONObject(ids.getString(i));
            // Thumbnail addresses point at feeds/<id>.jpg on this server rather than at YouTube's
            // image host.
            items.put(new JSONObject().put("snippet", new JSONObject()
                    .put("title", video.getString("title"))
                    .put("description", video.optString("description"))
                    .put("channelTitle", video.optString("channel"))
                    .put("publishedAt", video.getString("publishedAt"))
                    .put("thumbnails", new JSONObject().put("high", new JSONObject().put("url", url("feeds/" + ids.getString(i) + ".jpg"))))
                    .put("resourceId", new JSONObject().put("kind", "youtube#video").put("videoId", ids.getString(i)))));
        }
        JSONObject answer = new JSONObject().put("items", items)
                .put("pageInfo", new JSONObject().put("totalResults", ids.length()).put("resultsPerPage", size));
        if (start + size < ids.length()) answer.put("nextPageToken", "page" + (start + size));
        return answer;
    }

    private JSONObject videos(String idList) throws Exception {
        JSONArray items = new JSONArray();
        for (String id : idList.split(",")) {
            JSONObject video = youtube.getJSONObject("videos").optJSONObject(id);
            if (video == null) continue;
            int seconds = video.getInt("seconds");
            String duration = "PT" + (seconds >= 3600 ? seconds / 3600 + "H" : "")
                    + (seconds % 3600 >= 60 ? seconds % 3600 / 60 + "M" : "") + (seconds % 60 > 0 ? seconds % 60 + "S" : "");
            items.put(new JSONObject().put("id", id)
                    .put("statistics", new JSONObject().put("viewCount", String.valueOf(video.getLong("views"))))
                    .put("contentDetails", new JSONObject().put("duration", duration)));
        }
        return new JSONObject().put("items", items);
    }

    private static void send(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
