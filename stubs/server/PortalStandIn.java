// Stands in for the app's outside HTTP servers: the Xtream-style IPTV portal (player_api.php, xmltv.php,
// live/movie/series/timeshift media), the configuration service (/config/<customer>/control.php) with its
// store lists and APK downloads, the recording host, the weather service (current.json) and the image hosts.
// Every answer is computed from stubs/data/portal.json, the request and the clock; the configuration's icons
// are the placeholders in stubs/data/icons.
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PortalStandIn {
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();
    private static final Pattern CONFIG = Pattern.compile("/config/([^/]+)/control\\.php");
    private static final Pattern STORE = Pattern.compile("/store/([^/]+)/(store|addons)\\.json");
    private static final Pattern APK = Pattern.compile("/apk/([^/]+)\\.apk");

    private final File dataDir;
    private final File recordingsDir;
    private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    private HttpServer server;
    private ExecutorService executor;
    private JsonObject data;
    private int port;

    /** dataDir holds portal.json and the files it names; recordingsDir is the FTP home the recordings are read from. */
    public PortalStandIn(File dataDir, File recordingsDir) {
        this.dataDir = dataDir;
        this.recordingsDir = recordingsDir;
    }

    public void start(int port) throws IOException {
        String text = new String(Files.readAllBytes(new File(dataDir, "portal.json").toPath()), StandardCharsets.UTF_8);
        data = JsonParser.parseString(text.replace("${port}", String.valueOf(port))).getAsJsonObject();
        this.port = port;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 50);
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
        }
    }

    /** "METHOD /path?query" of every request so far, oldest first. */
    public List<String> requests() {
        synchronized (requests) {
            return new ArrayList<String>(requests);
        }
    }

    public void clearRequests() {
        requests.clear();
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String query = ex.getRequestURI().getRawQuery();
            String entry = ex.getRequestMethod() + " " + path + (query == null ? "" : "?" + query);
            requests.add(entry);
            System.out.println("[stand-in] " + entry + "  (Host: " + ex.getRequestHeaders().getFirst("Host") + ")");
            Map<String, String> params = params(ex, query);
            route(ex, path, params);
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", new byte[0]);
        } finally {
            ex.close();
        }
    }

    private void route(HttpExchange ex, String path, Map<String, String> p) throws IOException {
        String[] seg = path.split("/");
        Matcher m;
        if (path.equals("/player_api.php")) {
            playerApi(ex, p);
        } else if (path.equals("/xmltv.php")) {
            xmltv(ex, p);
        } else if ((m = CONFIG.matcher(path)).matches()) {
            config(ex, m.group(1));
        } else if ((m = STORE.matcher(path)).matches()) {
            JsonObject customer = obj(data.getAsJsonObject("customers"), m.group(1));
            sendJson(ex, customer == null ? 404 : 200, customer == null ? null : customer.get(m.group(2)));
        } else if (path.endsWith("/current.json")) {
            weather(ex, p);
        } else if (seg.length == 5 && seg[1].equals("live")) {
            live(ex, seg[2], seg[3], seg[4]);
        } else if (seg.length == 5 && (seg[1].equals("movie") || seg[1].equals("series"))) {
            vod(ex, seg[1], seg[2], seg[3], seg[4]);
        } else if (seg.length == 7 && seg[1].equals("timeshift")) {
            timeshift(ex, seg);
        } else if (seg.length == 4 && seg[1].equals("recordings")) {
            recording(ex, seg[2], seg[3]);
        } else if ((m = APK.matcher(path)).matches() && contains(data.getAsJsonArray("apks"), m.group(1))
                || path.equals("/test/settings.apk") || path.equals("/player.apk")) {
            sendFile(ex, "application/vnd.android.package-archive", server("apk_file"));
        } else if (path.startsWith("/icons/") && new File(dataDir, path.substring(1)).isFile()) {
            // the configuration's icons: a placeholder each, with the icon's name on it
            sendFile(ex, "image/png", path.substring(1));
        } else if (path.endsWith(".png")) {
            sendFile(ex, "image/png", server("image_file"));
        } else {
            send(ex, 404, "text/plain", new byte[0]);
        }
    }

    // ---------------------------------------------------------------- player_api.php

    private void playerApi(HttpExchange ex, Map<String, String> p) throws IOException {
        JsonObject user = user(p.get("username"), p.get("password"));
        String action = p.get("action");
        if (user == null || action != null && !"Active".equals(status(user))) {
            sendJson(ex, 200, refused());
            return;
        }
        if (action == null) {
            JsonObject o = new JsonObject();
            o.add("user_info", userInfo(user));
            o.add("server_info", serverInfo(ex));
            sendJson(ex, 200, o);
            return;
        }
        String category = p.get("category_id");
        JsonElement answer;
        switch (action) {
            case "get_live_categories": answer = categories("live_categories"); break;
            case "get_vod_categories": answer = categories("vod_categories"); break;
            case "get_series_categories": answer = categories("series_categories"); break;
            case "get_live_streams": answer = liveStreams(category); break;
            case "get_vod_streams": answer = vodStreams(category); break;
            case "get_series": answer = seriesList(category); break;
            case "get_vod_info": answer = vodInfo(p.get("vod_id")); break;
            case "get_series_info": answer = seriesInfo(p.get("series_id")); break;
            case "get_short_epg": answer = epgListings(p.get("stream_id"), false, p.get("limit")); break;
            case "get_simple_data_table": answer = epgListings(p.get("stream_id"), true, null); break;
            default: answer = new JsonArray();
        }
        sendJson(ex, 200, answer);
    }

    private static JsonObject refused() {
        JsonObject info = new JsonObject();
        info.addProperty("auth", 0);
        JsonObject o = new JsonObject();
        o.add("user_info", info);
        return o;
    }

    private JsonObject user(String username, String password) {
        for (JsonElement e : data.getAsJsonArray("users")) {
            JsonObject u = e.getAsJsonObject();
            if (str(u, "username").equals(username) && str(u, "password").equals(password)) return u;
        }
        return null;
    }

    /** The data's status, or "Expired" once exp_date has passed. */
    private static String status(JsonObject user) {
        if (!user.get("exp_date").isJsonNull() && user.get("exp_date").getAsLong() < now()) return "Expired";
        return str(user, "status");
    }

    private JsonObject userInfo(JsonObject u) {
        JsonObject o = new JsonObject();
        o.addProperty("username", str(u, "username"));
        o.addProperty("password", str(u, "password"));
        o.addProperty("message", str(u, "message"));
        o.addProperty("auth", 1);
        o.addProperty("status", status(u));
        o.addProperty("exp_date", u.get("exp_date").isJsonNull() ? null : str(u, "exp_date"));
        // is_trial and allowed_output_formats are the same fixed values for every user, where a
        // real portal reports each account's own settings.
        o.addProperty("is_trial", "0");
        o.addProperty("active_cons", str(u, "active_cons"));
        o.addProperty("created_at", str(u, "created_at"));
        o.addProperty("max_connections", str(u, "max_connections"));
        JsonArray formats = new JsonArray();
        formats.add("m3u8");
        formats.add("ts");
        o.add("allowed_output_formats", formats);
        return o;
    }

    private JsonObject serverInfo(HttpExchange ex) {
        String host = ex.getRequestHeaders().getFirst("Host");
        JsonObject o = new JsonObject();
        o.addProperty("url", host == null ? "127.0.0.1" : host.replaceAll(":\\d+$", ""));
        o.addProperty("port", String.valueOf(port));
        o.addProperty("https_port", "443");
        o.addProperty("server_protocol", "http");
        o.addProperty("rtmp_port", "8880");
        o.addProperty("timezone", server("timezone"));
        o.addProperty("timestamp_now", now());
        o.addProperty("time_now", format(now(), "yyyy-MM-dd HH:mm:ss"));
        o.addProperty("process", true);
        return o;
    }

    private JsonArray categories(String name) {
        JsonArray out = new JsonArray();
        for (JsonElement e : data.getAsJsonArray(name)) {
            JsonObject c = new JsonObject();
            c.addProperty("category_id", str(e.getAsJsonObject(), "category_id"));
            c.addProperty("category_name", str(e.getAsJsonObject(), "category_name"));
            c.addProperty("parent_id", 0);
            out.add(c);
        }
        return out;
    }

    private JsonArray liveStreams(String category) {
        JsonArray out = new JsonArray();
        int num = 0;
        for (JsonElement e : data.getAsJsonArray("channels")) {
            JsonObject ch = e.getAsJsonObject();
            num++;
            if (category != null && !str(ch, "category_id").equals(category)) continue;
            JsonObject o = new JsonObject();
            o.addProperty("num", num);
            o.addProperty("name", str(ch, "name"));
            o.addProperty("stream_type", "live");
            o.addProperty("stream_id", ch.get("stream_id").getAsInt());
            o.addProperty("stream_icon", str(ch, "stream_icon"));
            o.add("epg_channel_id", ch.get("epg_channel_id"));
            o.addProperty("added", str(ch, "added"));
            o.addProperty("category_id", str(ch, "category_id"));
            o.addProperty("custom_sid", "");
            o.addProperty("tv_archive", ch.get("tv_archive").getAsInt());
            o.addProperty("direct_source", "");
            o.addProperty("tv_archive_duration", ch.get("tv_archive_duration").getAsInt());
            out.add(o);
        }
        return out;
    }

    private JsonArray vodStreams(String category) {
        JsonArray out = new JsonArray();
        int num = 0;
        for (JsonElement e : data.getAsJsonArray("movies")) {
            JsonObject mv = e.getAsJsonObject();
            num++;
            if (category != null && !str(mv, "category_id").equals(category)) continue;
            JsonObject o = new JsonObject();
            o.addProperty("num", num);
            o.addProperty("name", str(mv, "name"));
            o.addProperty("stream_type", "movie");
            o.addProperty("stream_id", mv.get("stream_id").getAsInt());
            o.addProperty("stream_icon", str(mv, "stream_icon"));
            o.addProperty("rating", str(mv, "rating"));
            o.addProperty("rating_5based", Math.round(mv.get("rating").getAsDouble() * 5) / 10.0);
            o.addProperty("added", str(mv, "added"));
            o.addProperty("category_id", str(mv, "category_id"));
            o.addProperty("container_extension", str(mv, "container_extension"));
            o.addProperty("custom_sid", "");
            o.addProperty("direct_source", "");
            out.add(o);
        }
        return out;
    }

    private JsonArray seriesList(String category) {
        JsonArray out = new JsonArray();
        int num = 0;
        for (JsonElement e : data.getAsJsonArray("series")) {
            JsonObject s = e.getAsJsonObject();
            num++;
            if (category != null && !str(s, "category_id").equals(category)) continue;
            JsonObject o = seriesFields(s);
            o.addProperty("num", num);
            o.addProperty("series_id", s.get("series_id").getAsInt());
            out.add(o);
        }
        return out;
    }

    private static JsonObject seriesFields(JsonObject s) {
        JsonObject o = new JsonObject();
        o.addProperty("name", str(s, "name"));
        o.addProperty("cover", str(s, "cover"));
        o.addProperty("plot", str(s, "plot"));
        o.addProperty("cast", str(s, "cast"));
        o.addProperty("director", str(s, "director"));
        o.addProperty("genre", str(s, "genre"));
        o.addProperty("releaseDate", str(s, "releaseDate"));
        o.addProperty("last_modified", str(s, "last_modified"));
        o.addProperty("rating", str(s, "rating"));
        o.addProperty("rating_5based", Math.round(s.get("rating").getAsDouble() * 5) / 10.0);
        o.add("backdrop_path", s.get("backdrop"));
        o.addProperty("youtube_trailer", str(s, "youtube_trailer"));
        o.addProperty("category_id", str(s, "category_id"));
        return o;
    }

    /** info + movie_data; an unknown id gets the empty arrays a portal sends. */
    private JsonObject vodInfo(String vodId) {
        JsonObject mv = find("movies", "stream_id", vodId);
        JsonObject o = new JsonObject();
        if (mv == null) {
            o.add("info", new JsonArray());
            o.add("movie_data", new JsonArray());
            return o;
        }
        JsonObject info = new JsonObject();
        info.addProperty("name", str(mv, "name"));
        info.addProperty("o_name", str(mv, "name"));
        info.addProperty("cover_big", str(mv, "stream_icon"));
        info.addProperty("movie_image", str(mv, "stream_icon"));
        info.addProperty("releasedate", str(mv, "releasedate"));
        info.addProperty("youtube_trailer", str(mv, "youtube_trailer"));
        info.addProperty("director", str(mv, "director"));
        info.addProperty("actors", str(mv, "cast"));
        info.addProperty("cast", str(mv, "cast"));
        info.addProperty("description", str(mv, "plot"));
        info.addProperty("plot", str(mv, "plot"));
        info.addProperty("genre", str(mv, "genre"));
        info.add("backdrop_path", mv.get("backdrop"));
        info.addProperty("duration_secs", mv.get("duration_secs").getAsInt());
        info.addProperty("duration", duration(mv.get("duration_secs").getAsInt()));
        info.addProperty("rating", str(mv, "rating"));
        JsonObject movieData = new JsonObject();
        movieData.addProperty("stream_id", mv.get("stream_id").getAsInt());
        movieData.addProperty("name", str(mv, "name"));
        movieData.addProperty("added", str(mv, "added"));
        movieData.addProperty("category_id", str(mv, "category_id"));
        movieData.addProperty("container_extension", str(mv, "container_extension"));
        movieData.addProperty("custom_sid", "");
        movieData.addProperty("direct_source", "");
        o.add("info", info);
        o.add("movie_data", movieData);
        return o;
    }

    /** seasons, info, and episodes keyed by season number; an unknown id gets empty arrays. */
    private JsonObject seriesInfo(String seriesId) {
        JsonObject s = find("series", "series_id", seriesId);
        JsonObject o = new JsonObject();
        if (s == null) {
            o.add("seasons", new JsonArray());
            o.add("info", new JsonArray());
            o.add("episodes", new JsonArray());
            return o;
        }
        JsonArray seasons = new JsonArray();
        JsonObject episodes = new JsonObject();
        for (JsonElement e : s.getAsJsonArray("seasons")) {
            JsonObject season = e.getAsJsonObject();
            int number = season.get("season_number").getAsInt();
            JsonArray list = new JsonArray();
            int episodeNum = 0;
            for (JsonElement ee : season.getAsJsonArray("episodes")) {
                JsonObject ep = ee.getAsJsonObject();
                episodeNum++;
                JsonObject info = new JsonObject();
                info.addProperty("movie_image", str(s, "cover"));
                info.addProperty("plot", str(ep, "plot"));
                info.addProperty("releasedate", str(ep, "releasedate"));
                info.addProperty("rating", str(ep, "rating"));
                info.addProperty("duration_secs", ep.get("duration_secs").getAsInt());
                info.addProperty("duration", duration(ep.get("duration_secs").getAsInt()));
                JsonObject out = new JsonObject();
                out.addProperty("id", str(ep, "id"));
                out.addProperty("episode_num", episodeNum);
                out.addProperty("title", String.format("%s - S%02dE%02d - %s", str(s, "name"), number, episodeNum, str(ep, "title")));
                out.addProperty("container_extension", str(ep, "container_extension"));
                out.add("info", info);
                out.addProperty("custom_sid", "");
                out.addProperty("added", str(s, "last_modified"));
                out.addProperty("season", number);
                out.addProperty("direct_source", "");
                list.add(out);
            }
            episodes.add(String.valueOf(number), list);
            JsonObject so = new JsonObject();
            so.addProperty("id", s.get("series_id").getAsInt() * 100 + number);
            so.addProperty("season_number", number);
            so.addProperty("name", str(season, "name"));
            so.addProperty("air_date", str(season, "air_date"));
            so.addProperty("episode_count", episodeNum);
            so.addProperty("overview", "");
            so.addProperty("cover", str(s, "cover"));
            so.addProperty("cover_big", str(s, "cover"));
            seasons.add(so);
        }
        JsonObject info = seriesFields(s);
        o.add("seasons", seasons);
        o.add("info", info);
        o.add("episodes", episodes);
        return o;
    }

    // ---------------------------------------------------------------- EPG

    private static final class Programme {
        String title, desc;
        long start, stop;
    }

    /** The channel's schedule repeated from the start of the current hour, hours_back before to hours_ahead after now. */
    private List<Programme> programmes(String epgId, long now) {
        List<Programme> out = new ArrayList<Programme>();
        JsonObject epg = data.getAsJsonObject("epg");
        JsonArray cycle = epgId == null ? null : epg.getAsJsonObject("schedules").getAsJsonArray(epgId);
        if (cycle == null || cycle.size() == 0) return out;
        long cycleSeconds = 0;
        for (JsonElement e : cycle) cycleSeconds += e.getAsJsonObject().get("minutes").getAsLong() * 60;
        long back = epg.get("hours_back").getAsLong() * 3600;
        long t = now - now % 3600 - (back + cycleSeconds - 1) / cycleSeconds * cycleSeconds;
        long end = now + epg.get("hours_ahead").getAsLong() * 3600;
        for (int i = 0; t < end; i++) {
            JsonObject item = cycle.get(i % cycle.size()).getAsJsonObject();
            Programme p = new Programme();
            p.title = str(item, "title");
            p.desc = str(item, "desc");
            p.start = t;
            p.stop = t + item.get("minutes").getAsLong() * 60;
            t = p.stop;
            // an entry without a title is off the air: the guide has a gap there
            if (item.has("title")) out.add(p);
        }
        return out;
    }

    /** get_short_epg (the next `limit` programmes, 4 by default) or get_simple_data_table (all, with has_archive). */
    private JsonObject epgListings(String streamId, boolean table, String limit) {
        JsonObject ch = find("channels", "stream_id", streamId);
        long now = now();
        JsonArray listings = new JsonArray();
        if (ch != null) {
            String epgId = ch.get("epg_channel_id").isJsonNull() ? null : str(ch, "epg_channel_id");
            long archiveFrom = now - ch.get("tv_archive_duration").getAsLong() * 86400;
            int max = limit == null ? 4 : Integer.parseInt(limit);
            int id = 0;
            for (Programme p : programmes(epgId, now)) {
                id++;
                if (!table && (p.stop <= now || listings.size() >= max)) continue;
                JsonObject o = new JsonObject();
                o.addProperty("id", String.valueOf(id));
                o.addProperty("epg_id", "1");
                o.addProperty("title", base64(p.title));
                o.addProperty("lang", "en");
                o.addProperty("start", format(p.start, "yyyy-MM-dd HH:mm:ss"));
                o.addProperty("end", format(p.stop, "yyyy-MM-dd HH:mm:ss"));
                o.addProperty("stop", format(p.stop, "yyyy-MM-dd HH:mm:ss"));
                o.addProperty("description", base64(p.desc));
                o.addProperty("channel_id", epgId);
                o.addProperty("start_timestamp", String.valueOf(p.start));
                o.addProperty("stop_timestamp", String.valueOf(p.stop));
                if (table) {
                    o.addProperty("now_playing", p.start <= now && now < p.stop ? 1 : 0);
                    boolean archived = ch.get("tv_archive").getAsInt() == 1 && p.stop <= now && p.start >= archiveFrom;
                    o.addProperty("has_archive", archived ? 1 : 0);
                }
                listings.add(o);
            }
        }
        JsonObject o = new JsonObject();
        o.add("epg_listings", listings);
        return o;
    }

    /** The app decodes with android.util.Base64.URL_SAFE, so the URL-safe alphabet is used. */
    private static String base64(String text) {
        return Base64.getUrlEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }

    private void xmltv(HttpExchange ex, Map<String, String> p) throws IOException {
        JsonObject user = user(p.get("username"), p.get("password"));
        if (user == null || !"Active".equals(status(user))) {
            send(ex, 401, "text/plain", new byte[0]);
            return;
        }
        long now = now();
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<tv generator-info-name=\"stubs.server\">\n");
        StringBuilder programmes = new StringBuilder();
        for (JsonElement e : data.getAsJsonArray("channels")) {
            JsonObject ch = e.getAsJsonObject();
            if (ch.get("epg_channel_id").isJsonNull()) continue;
            String id = escape(str(ch, "epg_channel_id"));
            xml.append("  <channel id=\"").append(id).append("\"><display-name>").append(escape(str(ch, "name")))
                    .append("</display-name><icon src=\"").append(escape(str(ch, "stream_icon"))).append("\"/></channel>\n");
            for (Programme prog : programmes(str(ch, "epg_channel_id"), now)) {
                programmes.append("  <programme start=\"").append(format(prog.start, "yyyyMMddHHmmss Z"))
                        .append("\" stop=\"").append(format(prog.stop, "yyyyMMddHHmmss Z"))
                        .append("\" channel=\"").append(id).append("\"><title>").append(escape(prog.title))
                        .append("</title><desc>").append(escape(prog.desc)).append("</desc></programme>\n");
            }
        }
        xml.append(programmes).append("</tv>\n");
        send(ex, 200, "application/xml; charset=utf-8", xml.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    // ---------------------------------------------------------------- configuration, store, weather

    /** The defaults overlaid with the customer's own fields, "apps" = the customer's store list; unknown customer: 404, empty body. */
    private void config(HttpExchange ex, String code) throws IOException {
        JsonObject customer = obj(data.getAsJsonObject("customers"), code);
        if (customer == null) {
            send(ex, 404, "text/plain", new byte[0]);
            return;
        }
        JsonObject config = data.getAsJsonObject("config_defaults").deepCopy();
        for (Map.Entry<String, JsonElement> e : customer.getAsJsonObject("config").entrySet()) config.add(e.getKey(), e.getValue());
        config.add("apps", customer.get("store"));
        String json = GSON.toJson(config).replace("${customer}", code);
        send(ex, 200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
    }

    /** weatherapi.com-style current.json for a zip code in the data; the temperature follows the local hour. */
    private void weather(HttpExchange ex, Map<String, String> p) throws IOException {
        JsonObject weather = data.getAsJsonObject("weather");
        JsonObject loc = obj(weather.getAsJsonObject("locations"), p.get("q"));
        if (!str(weather, "key").equals(p.get("key"))) {
            sendJson(ex, 401, error(2006, "API key is invalid."));
        } else if (loc == null) {
            sendJson(ex, 400, error(1006, "No matching location found."));
        } else {
            long now = now();
            TimeZone tz = TimeZone.getTimeZone(str(loc, "tz_id"));
            Calendar cal = Calendar.getInstance(tz);
            cal.setTimeInMillis(now * 1000);
            double hour = cal.get(Calendar.HOUR_OF_DAY) + cal.get(Calendar.MINUTE) / 60.0;
            // The real current.json reports measured weather. Here temp_c is mean_c plus a 24-hour
            // sine wave of amplitude 5 that peaks at 15:00 and bottoms out at 03:00 local time,
            // rounded to one decimal. For mean_c 20 at 15:00 this gives 25.0 °C and 77.0 °F, and
            // the humidity line below gives 60 - 2 × 5 = 50.
            double tempC = Math.round((loc.get("mean_c").getAsDouble() + 5 * Math.sin(2 * Math.PI * (hour - 9) / 24)) * 10) / 10.0;
            // is_day uses a fixed 06:00 to 18:00 local window, and the condition is always code
            // 1000, Sunny by day and Clear by night, for every location. The real service reports
            // the observed condition instead.
            boolean day = hour >= 6 && hour < 18;
            SimpleDateFormat local = new SimpleDateFormat("yyyy-MM-dd H:mm");
            local.setTimeZone(tz);
            JsonObject location = new JsonObject();
            for (String k : new String[]{"name", "region", "country", "lat", "lon", "tz_id"}) location.add(k, loc.get(k));
            location.addProperty("localtime_epoch", now);
            location.addProperty("localtime", local.format(new Date(now * 1000)));
            JsonObject condition = new JsonObject();
            condition.addProperty("text", day ? "Sunny" : "Clear");
            condition.addProperty("icon", "http://image.example:" + port + "/images/weather-" + (day ? "day" : "night") + ".png");
            condition.addProperty("code", 1000);
            JsonObject current = new JsonObject();
            current.addProperty("last_updated_epoch", now - now % 900);
            current.addProperty("last_updated", local.format(new Date((now - now % 900) * 1000)));
            current.addProperty("temp_c", tempC);
            current.addProperty("temp_f", Math.round((tempC * 9 / 5 + 32) * 10) / 10.0);
            current.addProperty("is_day", day ? 1 : 0);
            current.add("condition", condition);
            current.addProperty("humidity", (int) Math.round(60 - 2 * (tempC - loc.get("mean_c").getAsDouble())));
            JsonObject o = new JsonObject();
            o.add("location", location);
            o.add("current", current);
            sendJson(ex, 200, o);
        }
    }

    private static JsonObject error(int code, String message) {
        JsonObject err = new JsonObject();
        err.addProperty("code", code);
        err.addProperty("message", message);
        JsonObject o = new JsonObject();
        o.add("error", err);
        return o;
    }

    // ---------------------------------------------------------------- media

    /** /live/<u>/<p>/<stream_id>.ts: the sample bytes in a loop, a chunk at a time, for live_seconds or until the client leaves. */
    private void live(HttpExchange ex, String u, String p, String file) throws IOException {
        if (!allowed(ex, u, p)) return;
        if (!file.endsWith(".ts") || find("channels", "stream_id", file.substring(0, file.length() - 3)) == null) {
            send(ex, 404, "text/plain", new byte[0]);
            return;
        }
        // Unlike a real live channel, which keeps streaming, every channel here sends the same
        // media_file bytes in a loop. It writes live_chunk_bytes every live_chunk_interval_ms and
        // stops after live_seconds. The length given as 0 makes the response chunked, so it ends
        // when the exchange is closed.
        byte[] bytes = Files.readAllBytes(new File(dataDir, server("media_file")).toPath());
        JsonObject s = data.getAsJsonObject("server");
        int chunk = s.get("live_chunk_bytes").getAsInt();
        long interval = s.get("live_chunk_interval_ms").getAsLong();
        long until = System.currentTimeMillis() + s.get("live_seconds").getAsLong() * 1000;
        ex.getResponseHeaders().set("Content-Type", "video/mp2t");
        ex.sendResponseHeaders(200, 0);
        OutputStream out = ex.getResponseBody();
        try {
            for (int pos = 0; System.currentTimeMillis() < until; pos = (pos + chunk) % bytes.length) {
                for (int i = 0; i < chunk; i++) out.write(bytes[(pos + i) % bytes.length]);
                out.flush();
                Thread.sleep(interval);
            }
        } catch (IOException | InterruptedException gone) {
            // the client disconnected or the server is stopping
        }
    }

    /** /movie/<u>/<p>/<stream_id>.<ext> and /series/<u>/<p>/<episode_id>.<ext>: the extension must be the item's container_extension. */
    private void vod(HttpExchange ex, String kind, String u, String p, String file) throws IOException {
        if (!allowed(ex, u, p)) return;
        int dot = file.lastIndexOf('.');
        String id = dot < 0 ? file : file.substring(0, dot);
        JsonObject item = kind.equals("movie") ? find("movies", "stream_id", id) : episode(id);
        if (item == null || !file.equals(id + "." + str(item, "container_extension"))) {
            send(ex, 404, "text/plain", new byte[0]);
            return;
        }
        // Every movie and episode gets the same media_file, where a real portal sends the item's
        // own video; only the Content-Type follows the extension.
        sendFile(ex, str(item, "container_extension").equals("mkv") ? "video/x-matroska" : "video/mp4", server("media_file"));
    }

    /** /timeshift/<u>/<p>/<minutes>/<yyyy-MM-dd:HH-mm>/<stream_id>.ts for a channel with tv_archive, inside its archive days. */
    private void timeshift(HttpExchange ex, String[] seg) throws IOException {
        if (!allowed(ex, seg[2], seg[3])) return;
        JsonObject ch = seg[6].endsWith(".ts") ? find("channels", "stream_id", seg[6].substring(0, seg[6].length() - 3)) : null;
        long start;
        try {
            SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd:HH-mm");
            f.setTimeZone(TimeZone.getTimeZone(server("timezone")));
            f.setLenient(false);
            start = f.parse(seg[5]).getTime() / 1000;
            // The duration segment is only checked to be a positive whole number. The reply is the
            // whole media_file for any accepted start and duration, whereas a real timeshift
            // request returns that span of the channel's archive.
            if (Integer.parseInt(seg[4]) <= 0) throw new NumberFormatException(seg[4]);
        } catch (ParseException | NumberFormatException e) {
            send(ex, 400, "text/plain", new byte[0]);
            return;
        }
        long now = now();
        if (ch == null || ch.get("tv_archive").getAsInt() != 1 || start > now
                || start < now - ch.get("tv_archive_duration").getAsLong() * 86400) {
            send(ex, 404, "text/plain", new byte[0]);
            return;
        }
        sendFile(ex, "video/mp2t", server("media_file"));
    }

    /**
     * /recordings/<userId>/<name>: a file the app uploaded over FTP to /<userId>/<name>. userId is the app's
     * User.getUserId() (host_url + username + password without :/.?=&$), so it must end with an active user's
     * username + password.
     */
    private void recording(HttpExchange ex, String userId, String name) throws IOException {
        boolean owner = false;
        for (JsonElement e : data.getAsJsonArray("users")) {
            JsonObject u = e.getAsJsonObject();
            String id = (str(u, "username") + str(u, "password")).replaceAll("[:/.?=&$]", "");
            owner |= "Active".equals(status(u)) && userId.endsWith(id);
        }
        File file = new File(new File(recordingsDir, userId), name);
        if (!owner) {
            send(ex, 403, "text/plain", new byte[0]);
        } else if (name.startsWith(".") || !file.isFile()) {
            send(ex, 404, "text/plain", new byte[0]);
        } else {
            send(ex, 200, "video/mp2t", Files.readAllBytes(file.toPath()));
        }
    }

    /** Valid, active credentials, else 403 is sent and false returned. */
    private boolean allowed(HttpExchange ex, String username, String password) throws IOException {
        JsonObject user = user(username, password);
        if (user != null && "Active".equals(status(user))) return true;
        send(ex, 403, "text/plain", new byte[0]);
        return false;
    }

    private JsonObject episode(String id) {
        for (JsonElement s : data.getAsJsonArray("series"))
            for (JsonElement season : s.getAsJsonObject().getAsJsonArray("seasons"))
                for (JsonElement ep : season.getAsJsonObject().getAsJsonArray("episodes"))
                    if (str(ep.getAsJsonObject(), "id").equals(id)) return ep.getAsJsonObject();
        return null;
    }

    // ---------------------------------------------------------------- helpers

    private JsonObject find(String array, String key, String value) {
        for (JsonElement e : data.getAsJsonArray(array))
            if (str(e.getAsJsonObject(), key).equals(value)) return e.getAsJsonObject();
        return null;
    }

    private static JsonObject obj(JsonObject parent, String key) {
        return key != null && parent.has(key) ? parent.getAsJsonObject(key) : null;
    }

    private static boolean contains(JsonArray array, String value) {
        for (JsonElement e : array) if (e.getAsString().equals(value)) return true;
        return false;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private String server(String key) {
        return str(data.getAsJsonObject("server"), key);
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private String format(long epochSeconds, String pattern) {
        SimpleDateFormat f = new SimpleDateFormat(pattern);
        f.setTimeZone(TimeZone.getTimeZone(server("timezone")));
        return f.format(new Date(epochSeconds * 1000));
    }

    private static String duration(int seconds) {
        return String.format("%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }

    /** Query parameters plus, for a POST, the urlencoded or multipart form fields. */
    private static Map<String, String> params(HttpExchange ex, String rawQuery) throws IOException {
        Map<String, String> params = new HashMap<String, String>();
        parseUrlEncoded(rawQuery, params);
        if (!ex.getRequestMethod().equals("POST")) return params;
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        String body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
        if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
            parseUrlEncoded(body, params);
        } else if (type != null && type.startsWith("multipart/form-data")) {
            Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
            if (!b.find()) return params;
            for (String part : body.split(Pattern.quote("--" + b.group(1)))) {
                int sep = part.indexOf("\r\n\r\n");
                Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(sep < 0 ? "" : part.substring(0, sep));
                if (!name.find()) continue;
                String value = part.substring(sep + 4);
                params.put(name.group(1), value.endsWith("\r\n") ? value.substring(0, value.length() - 2) : value);
            }
        }
        return params;
    }

    private static void parseUrlEncoded(String text, Map<String, String> into) throws UnsupportedEncodingException {
        if (text == null || text.isEmpty()) return;
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private void sendFile(HttpExchange ex, String type, String name) throws IOException {
        send(ex, 200, type, Files.readAllBytes(new File(dataDir, name).toPath()));
    }

    private static void sendJson(HttpExchange ex, int status, JsonElement body) throws IOException {
        send(ex, status, "application/json; charset=utf-8", (body == null ? "" : GSON.toJson(body)).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) ex.getResponseBody().write(body);
    }

    /** java stubs.server.PortalStandIn [port]: serves stubs/data (or -Dstandins.data) on the port, 8080 by default. */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        File recordings = new File(System.getProperty("standins.ftp.home", Files.createTempDirectory("ftp-standin").toString()));
        new PortalStandIn(new File(System.getProperty("standins.data", "stubs/data")), recordings).start(port);
        System.out.println("Portal stand-in on http://127.0.0.1:" + port + ", recordings from " + recordings);
    }
}
