// Stand-in for the servers the app talks to, none of which can be had here: the app's own API,
// an IMDb-style API, the subtitle site, Google Drive and the media hosts. One JDK HttpServer on
// the loopback address at a free port serves them all from the small data set of Catalog,
// computing each answer from the request: filters, ids and pages pick the items, app requests
// must carry a valid signature, IMDb-style requests a valid token, and replies are encrypted the
// way the app decrypts them. The app reaches it through the "app.server" system property.
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

/**
 * Every request is logged in requests. Then handle passes the method, path, parsed query,
 * lower-cased headers and body to route, which picks a section by path prefix. Any runtime
 * exception in a section becomes a 500 carrying the exception text. Answers are built fresh from
 * Catalog and the public flag fields at the moment of each request, so a test sets its flags
 * before triggering the app's call. start must run before anything reads base, because the config,
 * list and media links all embed it. HEAD replies send headers with the body's length but no body.
 */
public final class StandInServer {
    static final int PAGE_SIZE = 3;
    static final String HD_SECRET = "hd-token-secret";
    static final String HD_PRIVATE_KEY = "hd-private-key";
    static final String HD_PRIVATE_IV = "hd-private-iv";
    static final String HD_PLAYER_KEY = "hd-player-key";
    static final String HD_PLAYER_IV = "hd-player-iv";
    static final String DRIVE_KEY = "stand-in-drive-key";

    /** One request as it arrived: method, path with query, and headers (names in lower case). */
    public static final class Recorded {
        public final String method;
        public final String uri;
        public final Map<String, String> headers;

        Recorded(String method, String uri, Map<String, String> headers) {
            this.method = method;
            this.uri = uri;
            this.headers = headers;
        }
    }

    // What the config answer holds; tests change these before the app asks.
    public boolean showAd = false;
    public int usedAd = 0;
    public boolean adDialog = false;
    public boolean showMenu = true;
    public boolean showBanner = false;
    public boolean showRate = false;
    public boolean needLogin = false;
    public boolean needCookies = false;
    public String updateMessage;
    public boolean promote = false;
    /** While set, media answers wait (10 s at most), as on a slow network. */
    public volatile boolean holdMedia = false;
    /** While set, answers to list requests wait (10 s at most). */
    public volatile boolean holdLists = false;
    /** While set, stream sources leave out their size and duration. */
    public boolean sizeless = false;
    /** While set, the IMDb-style API refuses to hand out request tokens. */
    public boolean imdbDown = false;
    /** While set, the subtitle site does not answer. */
    public boolean subtitleSiteDown = false;

    public final List<Recorded> requests = new CopyOnWriteArrayList<>();
    private final Set<String> imdbTokens = ConcurrentHashMap.newKeySet();
    private final Catalog catalog = new Catalog();
    private final Gson gson = new Gson();
    private HttpServer server;
    private String base;

    public String start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
        base = "http://" + server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort();
        return base;
    }

    public String baseUrl() {
        return base;
    }

    public void stop() {
        server.stop(0);
    }

    /** The requests whose path starts with the prefix, in the order they came. */
    public List<Recorded> requestsTo(String pathPrefix) {
        List<Recorded> found = new ArrayList<>();
        for (Recorded r : requests) {
            if (r.uri.startsWith(pathPrefix)) found.add(r);
        }
        return found;
    }

    private static final class Reply {
        int status = 200;
        String type = "application/json";
        byte[] body = new byte[0];
        final Map<String, String> headers = new LinkedHashMap<>();

        Reply text(String text) {
            body = text.getBytes(StandardCharsets.UTF_8);
            return this;
        }
    }

    private static Reply status(int status, String text) {
        Reply reply = new Reply().text(text);
        reply.status = status;
        reply.type = "text/plain";
        return reply;
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> headers = new LinkedHashMap<>();
        exchange.getRequestHeaders().forEach((k, v) -> headers.put(k.toLowerCase(Locale.ROOT), String.join(",", v)));
        String uri = exchange.getRequestURI().getRawPath() + (exchange.getRequestURI().getRawQuery() != null ? "?" + exchange.getRequestURI().getRawQuery() : "");
        requests.add(new Recorded(exchange.getRequestMethod(), uri, headers));
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Reply reply;
        try {
            reply = route(exchange.getRequestMethod(), exchange.getRequestURI().getRawPath(), query(exchange.getRequestURI().getRawQuery()), headers, body, uri);
        } catch (RuntimeException e) {
            reply = status(500, String.valueOf(e));
        }
        reply.headers.forEach((k, v) -> exchange.getResponseHeaders().add(k, v));
        exchange.getResponseHeaders().add("Content-Type", reply.type);
        boolean head = "HEAD".equals(exchange.getRequestMethod());
        if (head) {
            exchange.getResponseHeaders().add("Content-Length", String.valueOf(reply.body.length));
        }
        exchange.sendResponseHeaders(reply.status, head ? -1 : reply.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            if (!head) out.write(reply.body);
        }
    }

    private static Map<String, List<String>> query(String raw) {
        Map<String, List<String>> map = new LinkedHashMap<>();
        if (raw == null) return map;
        for (String pair : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            map.computeIfAbsent(decode(kv[0]), k -> new ArrayList<>()).add(kv.length > 1 ? decode(kv[1]) : "");
        }
        return map;
    }

    private static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    private static String first(Map<String, List<String>> query, String key) {
        List<String> values = query.get(key);
        return values == null || values.isEmpty() ? null : values.get(0);
    }

    private Reply route(String method, String path, Map<String, List<String>> query, Map<String, String> headers, String body, String uri) {
        String[] p = path.split("/");
        if (path.startsWith("/api/") && p.length == 4) return appApi(p[2], p[3], headers, body);
        if (path.startsWith("/hd/")) return hd(p[2], query(body));
        if (path.equals("/imdb/auth")) return imdbAuth();
        if (path.startsWith("/imdb/")) return imdb(p, query, headers, uri);
        if (path.startsWith("/images/")) return image(p[2]);
        if (path.startsWith("/media/")) {
            // the app signs what it plays from its own host; a request that says so must be right
            String signed = headers.get("x-client-signature");
            if (signed != null && !signed.equals(Crypto.signature(headers.get("x-client-name"), "{\"client\":\"" + headers.get("x-client-name")
                    + "\",\"time\":\"" + headers.get("x-client-time") + "\",\"cyrose_version\":" + headers.get("x-client-version") + "}"))) {
                return status(403, "bad signature");
            }
            return media(path.substring(7));
        }
        if (path.startsWith("/sub/")) return subtitleSiteDown ? status(503, "down") : subtitleSite(p, query);
        if (path.startsWith("/drive/v3/files/")) return driveFile(p[4], query);
        if (path.startsWith("/streams/")) return driveStreams(p[2], headers);
        if (path.equals("/about")) return about(body);
        if (path.equals("/store")) return new Reply().text("https://play.google.com/store/apps/details?id=" + first(query, "id"));
        if (path.equals("/banner")) {
            Reply reply = new Reply().text("<html><body>" + first(query, "app") + "</body></html>");
            reply.type = "text/html";
            return reply;
        }
        return status(404, "Page Not Found");
    }

    // ---- the app's own API ----

    private Reply appApi(String pkg, String action, Map<String, String> headers, String body) {
        JsonObject post = JsonParser.parseString(body).getAsJsonObject();
        JsonElement signature = post.remove("signature");
        if (!pkg.equals(headers.get("x-client-name")) || signature == null
                || !Crypto.signature(pkg, gson.toJson(post)).equals(signature.getAsString())) {
            return status(403, "bad signature");
        }
        JsonElement answer;
        switch (action) {
            case "config":
                answer = config(pkg);
                break;
            case "list":
                waitWhile(() -> holdLists);
                answer = list(post);
                break;
            case "stream":
                answer = streams(post, false);
                break;
            case "extra":
                answer = streams(post, true);
                break;
            default:
                return status(404, "Page Not Found");
        }
        String token = Crypto.randomToken();
        Reply reply = new Reply().text(Crypto.encrypt(pkg, token, gson.toJson(answer)));
        reply.type = "text/plain";
        reply.headers.put("X-Csrf-Token", token);
        return reply;
    }

    private JsonObject config(String pkg) {
        String host = base.substring("http://".length());
        JsonObject ads = new JsonObject();
        ads.addProperty("show_ad", showAd);
        ads.addProperty("need_login", needLogin);
        ads.addProperty("ad_dialog", adDialog);
        ads.addProperty("show_menu", showMenu);
        ads.addProperty("show_banner", showBanner);
        ads.addProperty("show_rate", showRate);
        ads.addProperty("show_thumbnail", true);
        ads.addProperty("client_id", "stand-in-client");
        JsonObject setting = new JsonObject();
        setting.addProperty("ad_list", false);
        setting.addProperty("popup", promote);
        setting.addProperty("random_ad", 0);
        setting.addProperty("used_ad", usedAd);
        setting.addProperty("random_start", 1);
        setting.addProperty("random_finish", 1);
        setting.addProperty("random_selected", 1);
        ads.add("ad_setting", setting);
        ads.add("admob", ids("ca-app-pub-3940256099942544/6300978111", "ca-app-pub-3940256099942544/1033173712", "ca-app-pub-3940256099942544/5224354917"));
        ads.add("facebook", ids("IMG_16_9_APP_INSTALL#1", "IMG_16_9_APP_INSTALL#2", "VID_HD_16_9_15S_APP_INSTALL#3"));
        JsonObject unity = new JsonObject();
        unity.addProperty("app_id", "1234567");
        unity.addProperty("interstitial_id", "video");
        unity.addProperty("video_id", "rewardedVideo");
        unity.addProperty("test_mode", true);
        ads.add("unity", unity);
        JsonObject access = new JsonObject();
        access.addProperty("scheme", "http");
        access.addProperty("host", host);
        access.addProperty("path", "/api/%s/list");
        access.addProperty("stream_hd", "/api/%s/stream");
        ads.add("api_access", access);
        JsonArray extra = new JsonArray();
        extra.add(base + "/api/%s/extra");
        ads.add("stream_access", extra);

        JsonObject config = new JsonObject();
        config.add("ads_config", ads);
        JsonObject drive = new JsonObject();
        drive.addProperty("host", base);
        drive.addProperty("key", DRIVE_KEY);
        drive.add("header", gson.toJsonTree(Collections.singletonList("Referer0000" + base)));
        drive.addProperty("ua_web", "Mozilla/5.0 (stand-in)");
        config.add("drive_config", drive);
        JsonObject imdb = new JsonObject();
        imdb.addProperty("api_version", "v1");
        imdb.addProperty("auth_url", base + "/imdb/auth");
        config.add("imdb_config", imdb);
        JsonObject sub = new JsonObject();
        sub.addProperty("method", 1);
        sub.addProperty("get_url", base + "/sub/search?query=%s");
        sub.addProperty("post_url", base + "/sub/search");
        sub.addProperty("post_data", "query=%s");
        sub.addProperty("post_ct", "application/x-www-form-urlencoded");
        sub.addProperty("view_url", base + "/sub/title/%s");
        sub.addProperty("home", base + "/sub/");
        sub.addProperty("ua", "");
        sub.addProperty("cookies", needCookies ? "session" : "");
        sub.addProperty("need_cookies", needCookies);
        sub.add("header", new JsonArray());
        String script = "<script>var content = document.getElementById('content').textContent;</script></body>";
        sub.addProperty("js_search", script);
        sub.addProperty("js_view", script);
        sub.addProperty("js_download", script);
        config.add("subscene_config", sub);
        JsonObject movie = new JsonObject();
        movie.addProperty("private_key", Crypto.encrypt(pkg, null, HD_PRIVATE_KEY));
        movie.addProperty("private_iv", HD_PRIVATE_IV);
        movie.addProperty("player_key", Crypto.encrypt(pkg, null, HD_PLAYER_KEY));
        movie.addProperty("player_iv", HD_PLAYER_IV);
        movie.addProperty("private_token", Crypto.encrypt(pkg, null, HD_SECRET));
        movie.addProperty("app_version", "1.0");
        movie.addProperty("app_device_id", "stand-in-device");
        movie.addProperty("default_ua", true);
        config.add("movie_config", movie);
        config.addProperty("email", "support@example.org");
        config.addProperty("banner_url", base + "/banner?app=%s");
        config.addProperty("about_url", base + "/about");
        config.add("ssl_pinning", new JsonArray());
        if (promote) {
            JsonObject promotion = new JsonObject();
            promotion.addProperty("title", "Night Desk season 2");
            promotion.addProperty("message", "New episodes are out.");
            promotion.addProperty("url", base + "/imdb/title/tt0300001");
            promotion.addProperty("button", "Watch");
            config.add("promote", promotion);
        }
        if (updateMessage != null) {
            JsonObject update = new JsonObject();
            update.addProperty("msg", updateMessage);
            update.addProperty("url", base + "/store?id=" + pkg);
            update.addProperty("latest_client_version", 137);
            config.add("update", update);
        }
        return config;
    }

    private static JsonObject ids(String banner, String interstitial, String video) {
        JsonObject ids = new JsonObject();
        ids.addProperty("banner_id", banner);
        ids.addProperty("interstitial_id", interstitial);
        ids.addProperty("video_id", video);
        return ids;
    }

    /** action 1 movies, 2 shows, 4 requested movies; genre filter, sort 1 newest, 2 best rated. */
    private JsonObject list(JsonObject post) {
        int action = post.get("action").getAsInt();
        int page = post.has("page") ? post.get("page").getAsInt() : 1;
        int sort = post.has("sort") ? post.get("sort").getAsInt() : 0;
        String genre = post.has("genre") ? post.get("genre").getAsString() : "All Genre";
        List<Catalog.Title> picked = new ArrayList<>();
        for (Catalog.Title title : catalog.titles) {
            boolean kind = action == 1 ? !title.show : action == 2 ? title.show : action == 4 && title.requested;
            if (kind && ("All Genre".equals(genre) || title.genres.contains(genre))) picked.add(title);
        }
        if (sort == 1) picked.sort(Comparator.comparingInt((Catalog.Title t) -> t.year).reversed());
        if (sort == 2) picked.sort(Comparator.comparingDouble((Catalog.Title t) -> t.rating).reversed());
        JsonArray data = new JsonArray();
        int from = (page - 1) * PAGE_SIZE;
        for (int i = from; i < Math.min(from + PAGE_SIZE, picked.size()); i++) {
            Catalog.Title title = picked.get(i);
            JsonObject movie = new JsonObject();
            movie.addProperty("title", title.title);
            movie.addProperty("imdb", title.id);
            movie.addProperty("year", String.valueOf(title.year));
            movie.addProperty("poster", base + "/images/" + title.id + ".png");
            data.add(movie);
        }
        JsonObject movies = new JsonObject();
        movies.add("data", data);
        movies.addProperty("next", from + PAGE_SIZE < picked.size() ? page + 1 : 0);
        return movies;
    }

    private JsonObject source(Catalog.Title title, int source, String url, int playType, String mime, int quality) {
        JsonObject dl = new JsonObject();
        dl.addProperty("id", source + 1);
        dl.addProperty("title", title.title);
        dl.addProperty("stream_name", "Stand-in");
        dl.addProperty("source", source);
        dl.addProperty("url", url);
        dl.addProperty("play_type", playType);
        dl.addProperty("mime", mime);
        dl.addProperty("quality", quality);
        dl.addProperty("video_type", 1);
        dl.addProperty("type", 1);
        if (!sizeless) {
            dl.addProperty("size", MEDIA_BYTES);
            dl.addProperty("duration", 1000L);
        }
        return dl;
    }

    static String driveId(Catalog.Title title) {
        return "drive-" + title.id;
    }

    /** The sources of a title; the extra endpoint answers a mirror of the direct file. */
    private JsonObject streams(JsonObject post, boolean extra) {
        Catalog.Title title = post.has("imdb") ? catalog.find(post.get("imdb").getAsString()) : null;
        JsonObject data = new JsonObject();
        if (title == null) return data;
        JsonArray direct = new JsonArray();
        if (extra) {
            direct.add(source(title, 0, base + "/media/" + title.id + "-mirror.mp4", 0, "video/mp4", 480));
            data.add("direct", direct);
            return data;
        }
        JsonArray list = new JsonArray();
        list.add(source(title, 0, base + "/media/" + title.id + ".mp4", 0, "video/mp4", 720));
        list.add(source(title, 1, "https://drive.google.com/file/d/" + driveId(title) + "/view", 0, "video/mp4", 1080));
        list.add(source(title, 2, base + "/media/" + title.id + "/manifest.mpd", 1, "application/dash+xml", 720));
        list.add(source(title, 3, base + "/media/" + title.id + "/index.m3u8", 2, "application/x-mpegURL", 720));
        data.add("data", list);
        for (Catalog.Subtitle subtitle : catalog.subtitles) {
            if (subtitle.title.startsWith(title.title)) {
                data.addProperty("subscene", slug(subtitle.title));
                break;
            }
        }
        if (title.hdId > 0) {
            data.addProperty("hd_id", title.hdId);
            data.addProperty("token", "google-" + title.id);
        }
        return data;
    }

    // ---- the HD API ----

    private Reply hd(String action, Map<String, List<String>> form) {
        String time = first(form, "time");
        String token = first(form, "token");
        if (time == null || token == null || !token.equals(Crypto.hex(Crypto.digest("SHA-256", HD_SECRET + time)).toUpperCase(Locale.ROOT))) {
            return status(403, "bad token");
        }
        JsonObject answer = new JsonObject();
        if ("detail".equals(action)) {
            Catalog.Title title = null;
            for (Catalog.Title t : catalog.titles) {
                if (String.valueOf(t.hdId).equals(first(form, "id"))) title = t;
            }
            if (title == null) return status(404, "Page Not Found");
            JsonArray chapters = new JsonArray();
            for (int i = 1; i <= 2; i++) {
                JsonObject chapter = new JsonObject();
                chapter.addProperty("id", title.hdId + "-" + i);
                chapter.addProperty("title", "Part " + i);
                chapters.add(chapter);
            }
            JsonObject info = new JsonObject();
            info.add("chapters", chapters);
            answer.add("data", info);
        } else {
            String chapter = first(form, "chapterid");
            Catalog.Title title = null;
            for (Catalog.Title t : catalog.titles) {
                if (t.hdId > 0 && chapter != null && chapter.startsWith(t.hdId + "-")) title = t;
            }
            if (title == null) return status(404, "Page Not Found");
            JsonObject stream = new JsonObject();
            stream.addProperty("id", chapter);
            stream.addProperty("name", title.title);
            String driveLink = gson.toJson("https://drive.google.com/file/d/" + driveId(title) + "/view");
            stream.addProperty("link", "GoogleDrive:" + Crypto.encryptPayload(driveLink, HD_PLAYER_KEY, HD_PLAYER_IV));
            stream.addProperty("directlink_1", base + "/media/" + chapter + ".mp4");
            JsonArray data = new JsonArray();
            data.add(stream);
            answer.add("data", data);
        }
        Reply reply = new Reply().text(Crypto.encryptPayload(gson.toJson(answer), HD_PRIVATE_KEY, HD_PRIVATE_IV));
        reply.type = "text/plain";
        return reply;
    }

    // ---- the IMDb-style API ----

    private Reply imdbAuth() {
        if (imdbDown) return status(503, "down");
        String token = Crypto.randomToken();
        imdbTokens.add(token);
        JsonObject answer = new JsonObject();
        answer.addProperty("token", token);
        answer.addProperty("expires", System.currentTimeMillis() / 1000 + 3600);
        return new Reply().text(gson.toJson(answer));
    }

    private String titleId(Catalog.Title title) {
        return "/title/" + title.id + "/";
    }

    private JsonObject imageOf(String name) {
        JsonObject image = new JsonObject();
        image.addProperty("url", base + "/images/" + name + ".png");
        image.addProperty("width", 400);
        image.addProperty("height", 600);
        return image;
    }

    private JsonObject titleJson(Catalog.Title title) {
        JsonObject json = new JsonObject();
        json.addProperty("id", titleId(title));
        json.addProperty("title", title.title);
        json.addProperty("year", title.year);
        json.add("image", imageOf(title.id));
        json.addProperty("titleType", title.show ? "tvSeries" : title.parent != null ? "tvEpisode" : "movie");
        json.addProperty("runningTimeInMinutes", title.runtime);
        if (title.show) {
            int episodes = 0;
            for (Catalog.Season season : title.seasons) episodes += season.episodes.size();
            json.addProperty("numberOfEpisodes", episodes);
        }
        if (title.parent != null) {
            JsonObject parent = new JsonObject();
            parent.addProperty("id", titleId(title.parent));
            parent.addProperty("title", title.parent.title);
            parent.addProperty("year", title.parent.year);
            json.add("parentTitle", parent);
            json.addProperty("season", title.season);
            json.addProperty("episode", title.episode);
        }
        return json;
    }

    private Reply imdb(String[] p, Map<String, List<String>> query, Map<String, String> headers, String uri) {
        String token = headers.get("x-api-token");
        if (token == null || !imdbTokens.contains(token)
                || !Crypto.hmac(token.getBytes(StandardCharsets.UTF_8), base + uri).equals(headers.get("x-api-signature"))) {
            return status(401, "bad token");
        }
        JsonElement answer;
        if (p[2].equals("search")) {
            String q = first(query, "q").toLowerCase(Locale.ROOT);
            JsonArray results = new JsonArray();
            for (Catalog.Title title : catalog.titles) {
                if (title.title.toLowerCase(Locale.ROOT).contains(q)) results.add(titleJson(title));
            }
            JsonObject search = new JsonObject();
            search.add("results", results);
            answer = search;
        } else if (p[2].equals("gallery")) {
            answer = gallery(p[3]);
        } else if (p[2].equals("videos")) {
            answer = videos(p[3]);
        } else if (p.length > 4 && p[3].equals("chart")) {
            List<Catalog.Title> sorted = new ArrayList<>(catalog.titles);
            sorted.sort(Comparator.comparingDouble((Catalog.Title t) -> t.rating).reversed());
            JsonArray ids = new JsonArray();
            for (Catalog.Title title : sorted) ids.add(titleId(title));
            answer = ids;
        } else if (p[3].equals("titles")) {
            JsonArray list = new JsonArray();
            for (String id : query.getOrDefault("id", Collections.emptyList())) {
                Catalog.Title title = catalog.find(id);
                if (title != null) {
                    JsonObject item = new JsonObject();
                    item.add("title", titleJson(title));
                    list.add(item);
                }
            }
            answer = list;
        } else if (p[3].equals("template")) {
            answer = template(first(query, "param"), query.getOrDefault("template", Collections.emptyList()));
        } else if (p[3].equals("seasons")) {
            answer = seasons(p[4]);
        } else if (p[3].equals("credits")) {
            answer = credits(p[4]);
        } else {
            return status(404, "Page Not Found");
        }
        if (answer == null) return status(404, "Page Not Found");
        return new Reply().text(gson.toJson(answer));
    }

    private JsonElement template(String param, List<String> templates) {
        String[] kv = param.split("=", 2);
        JsonObject answer = new JsonObject();
        if (kv[0].equals("tconst")) {
            Catalog.Title title = catalog.find(kv[1]);
            if (title == null) return null;
            if (templates.contains("title-overview-details")) {
                JsonObject details = new JsonObject();
                details.add("title", titleJson(title));
                details.add("genres", gson.toJsonTree(title.genres));
                details.addProperty("releaseDate", title.year + "-05-01");
                JsonObject ratings = new JsonObject();
                ratings.addProperty("canRate", true);
                ratings.addProperty("rating", title.rating);
                details.add("ratings", ratings);
                JsonObject certificates = new JsonObject();
                JsonArray list = new JsonArray();
                JsonObject certificate = new JsonObject();
                certificate.addProperty("certificate", title.show ? "TV-14" : "PG-13");
                certificate.addProperty("country", "US");
                list.add(certificate);
                certificates.add("certificate", list);
                details.add("certificates", certificates);
                answer.add("title-overview-details", details);
            }
            if (templates.contains("title-production-status")) {
                JsonArray statuses = new JsonArray();
                JsonObject status = new JsonObject();
                status.addProperty("status", "released");
                status.addProperty("date", title.year + "-05-01");
                statuses.add(status);
                answer.add("title-production-status", statuses);
            }
        } else {
            Catalog.Person person = catalog.person(kv[1]);
            if (person == null) return null;
            if (templates.contains("name-bio")) {
                JsonObject bio = new JsonObject();
                bio.addProperty("name", person.name);
                bio.addProperty("birthDate", person.birthDate);
                bio.addProperty("birthPlace", person.birthPlace);
                bio.addProperty("heightCentimeters", person.height);
                bio.add("image", imageOf(person.id));
                JsonArray minis = new JsonArray();
                JsonObject mini = new JsonObject();
                mini.addProperty("text", person.bio);
                mini.addProperty("author", "stand-in");
                minis.add(mini);
                bio.add("miniBios", minis);
                answer.add("name-bio", bio);
            }
            List<Catalog.Credit> own = new ArrayList<>();
            for (Catalog.Credit credit : catalog.credits) {
                if (credit.person.equals(person.id)) own.add(credit);
            }
            if (templates.contains("name-interesting-jobs")) {
                JsonArray jobs = new JsonArray();
                for (Catalog.Credit credit : own) {
                    if (!jobs.contains(new com.google.gson.JsonPrimitive(credit.category))) jobs.add(credit.category);
                }
                answer.add("name-interesting-jobs", jobs);
            }
            if (templates.contains("name-awards")) {
                JsonArray awards = new JsonArray();
                JsonObject award = new JsonObject();
                award.addProperty("eventName", "Stand-in Film Awards");
                award.addProperty("isWinner", true);
                award.addProperty("winningRank", 1);
                award.addProperty("year", 2020);
                award.addProperty("category", person.award);
                JsonObject nominations = new JsonObject();
                JsonArray titles = new JsonArray();
                titles.add(titleJson(catalog.find(own.get(0).title)));
                nominations.add("titles", titles);
                award.add("nominations", nominations);
                awards.add(award);
                JsonObject resource = new JsonObject();
                resource.add("awards", awards);
                JsonObject titleAwards = new JsonObject();
                titleAwards.add("resource", resource);
                answer.add("name-awards", titleAwards);
            }
            if (templates.contains("name-all-filmography")) {
                JsonArray films = new JsonArray();
                for (Catalog.Credit credit : own) {
                    Catalog.Title title = catalog.find(credit.title);
                    JsonObject film = new JsonObject();
                    film.addProperty("id", titleId(title));
                    film.addProperty("title", title.title);
                    film.addProperty("category", credit.category);
                    film.addProperty("titleType", title.show ? "tvSeries" : "movie");
                    film.addProperty("year", title.year);
                    films.add(film);
                }
                JsonObject filmography = new JsonObject();
                filmography.add("filmographys", films);
                answer.add("name-all-filmography", filmography);
            }
        }
        return answer;
    }

    private JsonElement seasons(String id) {
        Catalog.Title show = catalog.find(id);
        if (show == null || !show.show) return null;
        JsonArray seasons = new JsonArray();
        for (Catalog.Season season : show.seasons) {
            JsonObject json = new JsonObject();
            json.addProperty("season", season.number);
            JsonArray episodes = new JsonArray();
            for (Catalog.Title episode : season.episodes) {
                JsonObject e = new JsonObject();
                e.addProperty("id", titleId(episode));
                e.addProperty("title", episode.title);
                e.addProperty("episode", episode.episode);
                e.addProperty("year", episode.year);
                episodes.add(e);
            }
            json.add("episodes", episodes);
            seasons.add(json);
        }
        return seasons;
    }

    private JsonElement credits(String id) {
        if (catalog.find(id) == null) return null;
        JsonArray cast = new JsonArray();
        JsonArray crew = new JsonArray();
        for (Catalog.Credit credit : catalog.credits) {
            if (!credit.title.equals(id)) continue;
            Catalog.Person person = catalog.person(credit.person);
            JsonObject job = new JsonObject();
            job.addProperty("id", "/name/" + person.id + "/");
            job.addProperty("name", person.name);
            job.addProperty("category", credit.category);
            job.add("image", imageOf(person.id));
            if (credit.character != null) {
                job.add("characters", gson.toJsonTree(Collections.singletonList(credit.character)));
                cast.add(job);
            } else {
                job.addProperty("job", credit.category);
                crew.add(job);
            }
        }
        JsonObject answer = new JsonObject();
        answer.add("cast", cast);
        answer.add("crew", crew);
        return answer;
    }

    private JsonElement gallery(String id) {
        Catalog.Title title = catalog.find(id);
        if (title == null) return null;
        JsonArray images = new JsonArray();
        for (int i = 1; i <= 3; i++) {
            JsonObject image = new JsonObject();
            image.addProperty("id", "/title/" + id + "/images/rm" + i);
            image.addProperty("url", base + "/images/" + id + "-" + i + ".png");
            image.addProperty("caption", title.title + " still " + i);
            image.addProperty("width", 400);
            image.addProperty("height", 300);
            images.add(image);
        }
        JsonObject resource = new JsonObject();
        resource.add("images", images);
        JsonObject answer = new JsonObject();
        answer.add("resource", resource);
        return answer;
    }

    private JsonElement videos(String id) {
        Catalog.Title title = catalog.find(id);
        if (title == null) return null;
        JsonArray videos = new JsonArray();
        String[][] kinds = {{"Trailer", "Official Trailer"}, {"Clip", "Opening Scene"}};
        for (String[] kind : kinds) {
            JsonObject video = new JsonObject();
            video.addProperty("id", "vi-" + id + "-" + kind[0].toLowerCase(Locale.ROOT));
            video.addProperty("contentType", kind[0]);
            video.addProperty("videoTitle", title.title + ": " + kind[1]);
            JsonArray encodings = new JsonArray();
            if (kind[0].equals("Trailer")) {
                encodings.add(encoding("application/x-mpegURL", base + "/media/" + id + "/index.m3u8", "AUTO"));
            }
            encodings.add(encoding("video/mp4", base + "/media/" + id + "-" + kind[0].toLowerCase(Locale.ROOT) + ".mp4", "480p"));
            video.add("encodings", encodings);
            videos.add(video);
        }
        JsonArray counts = new JsonArray();
        for (String[] kind : kinds) {
            JsonObject count = new JsonObject();
            count.addProperty("contentType", kind[0]);
            count.addProperty("count", 1);
            counts.add(count);
        }
        JsonObject resource = new JsonObject();
        resource.addProperty("size", videos.size());
        resource.add("videoCounts", counts);
        resource.add("videos", videos);
        JsonObject answer = new JsonObject();
        answer.add("resource", resource);
        return answer;
    }

    private static JsonObject encoding(String mime, String url, String definition) {
        JsonObject encoding = new JsonObject();
        encoding.addProperty("mimeType", mime);
        encoding.addProperty("play", url);
        encoding.addProperty("definition", definition);
        return encoding;
    }

    // ---- images and media ----

    private Reply image(String name) {
        BufferedImage image = new BufferedImage(40, 60, BufferedImage.TYPE_INT_RGB);
        Color color = new Color(name.hashCode() & 0xFFFFFF);
        for (int x = 0; x < 40; x++) {
            for (int y = 0; y < 60; y++) image.setRGB(x, y, color.getRGB());
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        Reply reply = new Reply();
        reply.type = "image/png";
        reply.body = out.toByteArray();
        return reply;
    }

    private static void waitWhile(java.util.function.BooleanSupplier held) {
        for (int i = 0; held.getAsBoolean() && i < 1000; i++) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    static final int MEDIA_BYTES = 44 + 8000 * 30;

    /** A silent 30 s WAV for files, with HLS and DASH descriptions that point at it. */
    private Reply media(String name) {
        waitWhile(() -> holdMedia);
        Reply reply = new Reply();
        if (name.endsWith(".m3u8")) {
            reply.type = "application/x-mpegURL";
            return reply.text("#EXTM3U\n#EXT-X-TARGETDURATION:1\n#EXT-X-VERSION:3\n#EXTINF:1.0,\n" + base + "/media/segment.wav\n#EXT-X-ENDLIST\n");
        }
        if (name.endsWith(".mpd")) {
            reply.type = "application/dash+xml";
            return reply.text("<?xml version=\"1.0\"?><MPD xmlns=\"urn:mpeg:dash:schema:mpd:2011\" type=\"static\" mediaPresentationDuration=\"PT1S\">"
                    + "<Period><AdaptationSet mimeType=\"audio/wav\"><Representation id=\"1\" bandwidth=\"64000\"><BaseURL>" + base
                    + "/media/segment.wav</BaseURL></Representation></AdaptationSet></Period></MPD>");
        }
        reply.type = "video/mp4";
        reply.body = wav();
        return reply;
    }

    private static byte[] wav() {
        int rate = 8000;
        byte[] data = new byte[MEDIA_BYTES];
        String[] tags = {"RIFF", "WAVE", "fmt ", "data"};
        System.arraycopy(tags[0].getBytes(StandardCharsets.US_ASCII), 0, data, 0, 4);
        le(data, 4, MEDIA_BYTES - 8, 4);
        System.arraycopy(tags[1].getBytes(StandardCharsets.US_ASCII), 0, data, 8, 4);
        System.arraycopy(tags[2].getBytes(StandardCharsets.US_ASCII), 0, data, 12, 4);
        le(data, 16, 16, 4);
        le(data, 20, 1, 2);
        le(data, 22, 1, 2);
        le(data, 24, rate, 4);
        le(data, 28, rate, 4);
        le(data, 32, 1, 2);
        le(data, 34, 8, 2);
        System.arraycopy(tags[3].getBytes(StandardCharsets.US_ASCII), 0, data, 36, 4);
        le(data, 40, MEDIA_BYTES - 44, 4);
        for (int i = 44; i < MEDIA_BYTES; i++) data[i] = (byte) 128;
        return data;
    }

    private static void le(byte[] data, int at, int value, int bytes) {
        for (int i = 0; i < bytes; i++) data[at + i] = (byte) (value >> (8 * i));
    }

    // ---- the subtitle site ----

    static String slug(String title) {
        return title.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]+", "-").replaceAll("(^-|-$)", "");
    }

    private static Reply page(Object content) {
        String text = content instanceof String ? (String) content : new Gson().toJson(content);
        Reply reply = new Reply().text("<html><body><script type=\"application/json\" id=\"content\">"
                + text.replace("<", "\\u003c") + "</script></body></html>");
        reply.type = "text/html";
        return reply;
    }

    private Reply subtitleSite(String[] p, Map<String, List<String>> query) {
        if (p.length == 2) {
            Reply reply = new Reply().text("<html><body>Subtitles</body></html>");
            reply.type = "text/html";
            reply.headers.put("Set-Cookie", "session=" + Crypto.randomToken() + "; Path=/");
            return reply;
        }
        switch (p[2]) {
            case "search": {
                String q = first(query, "query");
                Map<String, JsonObject> found = new LinkedHashMap<>();
                for (Catalog.Subtitle subtitle : catalog.subtitles) {
                    if (q != null && subtitle.title.toLowerCase(Locale.ROOT).contains(q.toLowerCase(Locale.ROOT))) {
                        JsonObject item = new JsonObject();
                        item.addProperty("title", subtitle.title);
                        item.addProperty("url", base + "/sub/title/" + slug(subtitle.title));
                        found.put(subtitle.title, item);
                    }
                }
                JsonObject list = new JsonObject();
                list.add("list", gson.toJsonTree(found.values()));
                return page(list);
            }
            case "title": {
                JsonArray subs = new JsonArray();
                String title = null;
                for (Catalog.Subtitle subtitle : catalog.subtitles) {
                    if (slug(subtitle.title).equals(p[3])) {
                        title = subtitle.title;
                        JsonObject item = new JsonObject();
                        item.addProperty("language", subtitle.language);
                        item.addProperty("title", subtitle.fileName);
                        item.addProperty("url", base + "/sub/subtitle/" + subtitle.id);
                        subs.add(item);
                    }
                }
                if (title == null) return page("Page Not Found");
                JsonObject view = new JsonObject();
                view.addProperty("title", title);
                view.add("subsceneList", subs);
                return page(view);
            }
            case "subtitle":
                for (Catalog.Subtitle subtitle : catalog.subtitles) {
                    if (subtitle.id.equals(p[3])) return page(base + "/sub/download/" + subtitle.id + ".zip");
                }
                return page("Page Not Found");
            case "download":
                for (Catalog.Subtitle subtitle : catalog.subtitles) {
                    if ((subtitle.id + ".zip").equals(p[3])) return zip(subtitle);
                }
                return status(404, "Page Not Found");
            default:
                return status(404, "Page Not Found");
        }
    }

    private static Reply zip(Catalog.Subtitle subtitle) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            zip.putNextEntry(new ZipEntry(subtitle.fileName));
            zip.write(subtitle.text.getBytes(Charset.forName(subtitle.charset)));
            zip.closeEntry();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        Reply reply = new Reply();
        reply.type = "application/zip";
        reply.body = out.toByteArray();
        return reply;
    }

    // ---- Google Drive ----

    private Catalog.Title driveTitle(String id) {
        for (Catalog.Title title : catalog.titles) {
            if (driveId(title).equals(id)) return title;
        }
        return null;
    }

    private Reply driveFile(String id, Map<String, List<String>> query) {
        Catalog.Title title = driveTitle(id);
        if (title == null || !DRIVE_KEY.equals(first(query, "key"))) return status(404, "Page Not Found");
        if ("media".equals(first(query, "alt"))) return media(id + ".mp4");
        JsonObject file = new JsonObject();
        file.addProperty("id", id);
        file.addProperty("name", title.title + ".mp4");
        file.addProperty("mimeType", "video/mp4");
        // Size and duration are JSON numbers here, while the real Drive v3 API writes int64 fields
        // such as size and durationMillis as strings.
        file.addProperty("size", MEDIA_BYTES);
        JsonObject meta = new JsonObject();
        meta.addProperty("durationMillis", 1000);
        meta.addProperty("height", 1080);
        meta.addProperty("width", 1920);
        file.add("videoMediaMetadata", meta);
        return new Reply().text(gson.toJson(file));
    }

    private Reply driveStreams(String id, Map<String, String> headers) {
        Catalog.Title title = driveTitle(id);
        if (title == null || !base.equals(headers.get("referer"))) return status(404, "Page Not Found");
        JsonArray embeds = new JsonArray();
        for (String quality : new String[]{"1080", "720"}) {
            JsonObject embed = new JsonObject();
            embed.addProperty("url", base + "/media/" + id + "-" + quality + ".mp4");
            embed.addProperty("fileName", title.title + " " + quality + "p.mp4");
            embeds.add(embed);
        }
        JsonObject stream = new JsonObject();
        stream.add("embeds", embeds);
        Reply reply = new Reply().text(gson.toJson(stream));
        reply.headers.put("Set-Cookie", "DRIVE_STREAM=" + Crypto.randomToken() + "; Path=/");
        return reply;
    }

    // ---- the about page ----

    private Reply about(String body) {
        JsonObject about = JsonParser.parseString(body).getAsJsonObject();
        Reply reply = new Reply().text("<html><body><h1>" + about.get("appName").getAsString() + "</h1><p>"
                + about.get("applicationId").getAsString() + " " + about.get("versionName").getAsString()
                + "</p><a href=\"https://fb.me/stand-in\">Messenger</a></body></html>");
        reply.type = "text/html";
        return reply;
    }
}
