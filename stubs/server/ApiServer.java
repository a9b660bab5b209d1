package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.nio.ByteBuffer;
import java.util.Base64;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stands in for the HTTP APIs that the app calls and that can't be had here: the news feeds (menu,
 * home layout, articles, first feed), programs, persons, playlists, carousel, VOD videos and their
 * streams, EPG v2/v3 and live streams (with the ad map of the ad-insertion server), favourites,
 * history, the user API (access tokens,
 * sub-profiles) and tier API, push-token registration, the 40/40 upload, releases, Widevine DRM
 * licences (key statuses per video), and the player SDK's licence registration, which it always
 * refuses.
 *
 * <p>Every answer is computed from the request and the data folder (stubs/server/data, plain JSON).
 * Times in the data are offsets from the server's start ("-3h", "-2d", "+30d"); EPG entries are one
 * day's schedule (Europe/Brussels) that repeats every day. What is posted is kept in memory for the
 * server's life, per account (the uid that the access token was issued to). URLs in the answers
 * point back at this server ("{server}/" in the data).
 *
 * <p>Start: {@code mvn -q compile exec:java -Dexec.mainClass=server.ApiServer -Dexec.arguments=8080,stubs/server/data},
 * or in-process with {@link #start(int, File)} (port 0 takes a free port).
 */
public final class ApiServer {

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final TimeZone BRUSSELS = TimeZone.getTimeZone("Europe/Brussels");
    private static final Pattern OFFSET = Pattern.compile("([+-]?\\d+)([mhdw])");
    private static final Pattern RELATIVE = Pattern.compile("([+-]?\\d+)\\s*(second|minute|hour|day|week|month)s?");
    private static final Pattern DATE = Pattern.compile("\\d{4}-\\d{2}-\\d{2}");

    private final HttpServer mHttp;
    private final ExecutorService mExecutor = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "api-server");
        thread.setDaemon(true);
        return thread;
    });
    private final long mStarted = now();
    private final List<Route> mRoutes = new ArrayList<>();

    private final JsonArray mCategories;
    private final JsonArray mArticles;
    private final JsonObject mHome;
    private final JsonArray mPrograms;
    private final JsonArray mProgramLists;
    private final JsonArray mPersons;
    private final JsonArray mPlaylists;
    private final JsonArray mCarousel;
    private final JsonArray mVideos;
    private final JsonArray mEpg;
    private final JsonObject mReleases;
    private final JsonObject mTiers;
    private final JsonArray mAds;
    private final JsonObject mLicences;

    // What is posted, kept for the server's life
    private final Map<String, String> mTokens = new HashMap<>();
    private final Map<String, JsonArray> mProfiles = new HashMap<>();
    private final Map<String, Map<String, JsonObject>> mFavorites = new HashMap<>();
    private final Map<String, Map<String, JsonObject>> mHistory = new HashMap<>();
    private final Map<String, JsonObject> mPushTokens = new HashMap<>();
    private final List<JsonObject> mUploads = new ArrayList<>();
    private int mProfileCount;

    private ApiServer(int port, File data) throws IOException {
        mCategories = read(data, "categories.json").getAsJsonArray();
        mArticles = read(data, "articles.json").getAsJsonArray();
        mHome = read(data, "home.json").getAsJsonObject();
        mPrograms = read(data, "programs.json").getAsJsonArray();
        mProgramLists = read(data, "program-lists.json").getAsJsonArray();
        mPersons = read(data, "persons.json").getAsJsonArray();
        mPlaylists = read(data, "playlists.json").getAsJsonArray();
        mCarousel = read(data, "carousel.json").getAsJsonArray();
        mVideos = read(data, "videos.json").getAsJsonArray();
        mEpg = read(data, "epg.json").getAsJsonArray();
        mReleases = read(data, "releases.json").getAsJsonObject();
        mAds = read(data, "ads.json").getAsJsonArray();
        mLicences = read(data, "licences.json").getAsJsonObject();
        JsonObject users = read(data, "users.json").getAsJsonObject();
        mTiers = users.getAsJsonObject("tiers");
        for (Map.Entry<String, JsonElement> account : users.getAsJsonObject("subprofiles").entrySet()) {
            mProfiles.put(account.getKey(), account.getValue().getAsJsonArray().deepCopy());
        }

        route("GET", "/feed/menu", this::menu);
        route("GET", "/feed/page-layout/home", this::home);
        route("GET", "/feed/articles", this::articles);
        route("GET", "/feed/articles/unpublished", this::unpublished);
        route("GET", "/firstfeed", this::firstFeed);
        route("GET", "/feed/carousel", this::carousel);
        route("GET", "/feed/programs", this::programs);
        route("GET", "/feed/program-lists", this::programLists);
        route("GET", "/feed/persons", this::persons);
        route("GET", "/feed/content-item-lists", this::playlists);
        route("GET", "/vod/v2/videos", this::videos);
        route("GET", "/vod/v2/videos/([^/]+)/watch", this::watch);
        route("GET", "/epg/v2/feed", this::epgV2);
        route("GET", "/epg/v3/schedules/([^/]+)", this::epgV3);
        route("GET", "/epg/v3/live", this::epgLive);
        route("GET", "/stream-live/v1/channels/([^/]+)/broadcasts/([^/]+)/video", this::liveStream);
        route("GET", "/stream-live/v1/channels/([^/]+)/license", this::liveLicense);
        route("GET", "/favorites/v1/accounts/([^/]+)/subprofiles/([^/]+)/favorites", this::favorites);
        route("POST", "/favorites/v1/accounts/([^/]+)/subprofiles/([^/]+)/favorites", this::addFavorite);
        route("DELETE", "/favorites/v1/accounts/([^/]+)/subprofiles/([^/]+)/favorites/([^/]+)/([^/]+)", this::removeFavorite);
        route("GET", "/history/(v1|v2)/accounts/([^/]+)/subprofiles/([^/]+)/views", this::history);
        route("POST", "/history/(v1|v2)/accounts/([^/]+)/subprofiles/([^/]+)/views", this::addHistory);
        route("GET", "/user/v1/gigya/request_token", this::requestToken);
        route("GET", "/user/v1/accounts/([^/]+)/subprofiles", this::subprofiles);
        route("POST", "/user/v1/accounts/([^/]+)/subprofiles", this::addSubprofile);
        route("POST", "/user/v1/accounts/([^/]+)/subprofiles/([^/]+)", this::updateSubprofile);
        route("DELETE", "/user/v1/accounts/([^/]+)/subprofiles/([^/]+)", this::deleteSubprofile);
        route("GET", "/user/v2/users/([^/]+)/compliant", this::tiers);
        route("POST", "/push-notifications/register-token", this::registerPushToken);
        route("POST", "/4040/upload", this::upload);
        route("GET", "/releases/v1/versions/([^/]+)", this::release);
        route("GET", "/r/register/?", this::registerLicence);
        route("GET", "/ads/request", this::adRequest);
        route("GET", "/csm/live/([^/]+)/([^/]+)/vmap.xml", this::liveVmap);
        route("GET", "/media/([^/]+)/manifest.mpd", this::dashManifest);
        route("POST", "/license-proxy-widevine/cenc/?", this::widevineLicence);

        mHttp = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        mHttp.setExecutor(mExecutor);
        mHttp.createContext("/", this::serve);
        mHttp.start();
    }

    /**
     * Starts the server on 127.0.0.1; port 0 takes a free port.
     */
    public static ApiServer start(int port, File data) throws IOException {
        return new ApiServer(port, data);
    }

    /**
     * The push registrations received so far, by device (userdata) or else by token.
     */
    public synchronized Map<String, JsonObject> pushTokens() {
        return new HashMap<>(mPushTokens);
    }

    /**
     * The 40/40 uploads received so far, in order.
     */
    public synchronized List<JsonObject> uploads() {
        return new ArrayList<>(mUploads);
    }

    /**
     * The base URL, ending in "/", such as http://127.0.0.1:8080/.
     */
    public String url() {
        return "http://127.0.0.1:" + mHttp.getAddress().getPort() + "/";
    }

    public void stop() {
        mHttp.stop(0);
        mExecutor.shutdown();
    }

    /**
     * Arguments: the port (default 8080) and the data folder (default stubs/server/data).
     */
    public static void main(String[] args) throws Exception {
        ApiServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080,
                new File(args.length > 1 ? args[1] : "stubs/server/data"));
        System.out.println("API server stand-in listening on " + server.url());
        Thread.currentThread().join();
    }

    // ---- News: menu, home layout, articles, first feed ----

    private JsonElement menu(Call call) {
        JsonArray items = new JsonArray();
        for (JsonObject category : objects(mCategories)) {
            JsonObject item = new JsonObject();
            item.addProperty("id", "menu-" + str(category, "id"));
            item.addProperty("name", str(category, "name"));
            item.addProperty("link", "{server}/categorie/" + str(category, "id"));
            item.addProperty("showInApp", category.get("showInApp").getAsBoolean());
            item.addProperty("termId", str(category, "id"));
            items.add(item);
        }
        return items(items);
    }

    /**
     * Each block gets the newest published articles of its category (or the promoted ones when it
     * names no category); the breaking news names an article of the data and is left out when that
     * article is not published.
     */
    private JsonElement home(Call call) {
        JsonArray blocks = new JsonArray();
        for (JsonObject block : objects(mHome.getAsJsonArray("blocks"))) {
            JsonArray ids = new JsonArray();
            for (JsonObject article : newest(published())) {
                boolean fits = block.has("category")
                        ? inCategories(article, Collections.singletonList(str(block, "category"))) : bool(article, "promoted");
                if (fits && ids.size() < block.get("count").getAsInt()) {
                    ids.add(str(article, "id"));
                }
            }
            JsonObject item = new JsonObject();
            item.addProperty("title", str(block, "title"));
            item.addProperty("blockType", str(block, "blockType"));
            item.add("articles", ids);
            if (block.has("category")) {
                item.add("category", object("id", block.get("category")));
            }
            blocks.add(item);
        }
        JsonObject home = items(blocks);
        JsonObject breaking = mHome.getAsJsonObject("breaking");
        JsonObject article = breaking == null ? null : find(published(), "id", str(breaking, "article"));
        if (article != null) {
            JsonObject item = new JsonObject();
            item.addProperty("articleId", str(article, "id"));
            item.addProperty("title", str(article, "title"));
            item.add("ticker", breaking.get("ticker"));
            item.addProperty("image", image(str(article, "image"), "800x450"));
            home.add("breaking", item);
        }
        return home;
    }

    /**
     * Filters by ids, program, categories (id or name), web-exclusive tag, changedSince, since
     * (created) and text (query); sorts by sort (mostRecent, mostViewed); pages with from/count.
     */
    private JsonElement articles(Call call) {
        List<String> ids = call.list("ids");
        List<String> categories = call.list("categories");
        List<String> exclusive = call.list("webexclusive");
        String program = call.param("program");
        String text = call.param("query");
        Long changedSince = since(call.param("changedSince"));
        Long createdSince = since(call.param("since"));
        boolean filterExcluded = "true".equals(call.param("filterExcluded"));
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject article : published()) {
            if ((ids.isEmpty() || ids.contains(str(article, "id")))
                    && (program == null || program.equals(str(article, "program")))
                    && (categories.isEmpty() || inCategories(article, categories))
                    && (exclusive.isEmpty() || exclusive.contains(str(article, "webexclusive")))
                    && (changedSince == null || changed(article) >= changedSince)
                    && (createdSince == null || at(article.get("created")) >= createdSince)
                    && (!filterExcluded || !bool(article, "exclude_video"))
                    && (text == null || contains(article, text, "title", "teaser", "text"))) {
                found.add(article);
            }
        }
        if ("mostViewed".equals(call.param("sort"))) {
            found.sort(Comparator.comparingLong((JsonObject article) -> article.get("views").getAsLong()).reversed());
        } else {
            found = newest(found);
        }
        int from = call.number("from", 0);
        int count = Math.min(call.number("count", 20), 100);
        JsonArray items = new JsonArray();
        for (JsonObject article : page(found, from, count)) {
            items.add(article(article));
        }
        JsonObject answer = items(items);
        if (changedSince != null) {
            JsonArray deleted = new JsonArray();
            for (JsonObject article : unpublishedSince(changedSince)) {
                JsonObject item = object("id", article.get("id"));
                item.addProperty("channel", str(article, "channel"));
                deleted.add(item);
            }
            answer.getAsJsonObject("response").add("deleted", deleted);
        }
        JsonObject request = new JsonObject();
        request.addProperty("page", count == 0 ? 0 : from / count);
        request.addProperty("query", text);
        request.addProperty("since", call.param("changedSince"));
        answer.add("request", request);
        return answer;
    }

    private JsonElement unpublished(Call call) {
        Long changedSince = since(call.param("changedSince"));
        JsonArray items = new JsonArray();
        for (JsonObject article : page(unpublishedSince(changedSince == null ? Long.MIN_VALUE : changedSince),
                call.number("from", 0), Math.min(call.number("count", 100), 100))) {
            items.add(object("id", article.get("id")));
        }
        return items(items);
    }

    /**
     * The newest published article of each program asked for.
     */
    private JsonElement firstFeed(Call call) {
        JsonArray items = new JsonArray();
        for (String program : call.list("programs")) {
            JsonObject article = find(newest(published()), "program", program);
            if (article != null) {
                items.add(article(article));
            }
        }
        return items(items);
    }

    private JsonObject article(JsonObject data) {
        JsonObject article = data.deepCopy();
        article.add("created", time(at(data.get("created"))));
        article.add("changed", time(changed(data)));
        if (data.has("airdate")) {
            article.add("airdate", time(at(data.get("airdate"))));
        }
        JsonArray categories = new JsonArray();
        for (JsonElement id : data.getAsJsonArray("categories")) {
            JsonObject category = find(objects(mCategories), "id", id.getAsString());
            JsonObject tag = object("id", id);
            tag.addProperty("name", category != null ? str(category, "name") : null);
            categories.add(tag);
        }
        article.add("categories", categories);
        if (data.has("program")) {
            article.add("program", object("id", data.get("program")));
        }
        if (data.has("image")) {
            article.add("image", imageMap(str(data, "image")));
        }
        return article;
    }

    private List<JsonObject> published() {
        List<JsonObject> published = new ArrayList<>();
        for (JsonObject article : objects(mArticles)) {
            if (!bool(article, "unpublished")) {
                published.add(article);
            }
        }
        return published;
    }

    private List<JsonObject> unpublishedSince(long since) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject article : objects(mArticles)) {
            if (bool(article, "unpublished") && changed(article) >= since) {
                found.add(article);
            }
        }
        return found;
    }

    private List<JsonObject> newest(List<JsonObject> articles) {
        List<JsonObject> sorted = new ArrayList<>(articles);
        sorted.sort(Comparator.comparingLong((JsonObject article) -> at(article.get("created"))).reversed());
        return sorted;
    }

    private long changed(JsonObject article) {
        return at(article.has("changed") ? article.get("changed") : article.get("created"));
    }

    private boolean inCategories(JsonObject article, List<String> categories) {
        for (JsonElement id : article.getAsJsonArray("categories")) {
            JsonObject category = find(objects(mCategories), "id", id.getAsString());
            for (String wanted : categories) {
                if (wanted.equals(id.getAsString()) || category != null && wanted.equalsIgnoreCase(str(category, "name"))) {
                    return true;
                }
            }
        }
        return false;
    }

    // ---- Site feeds: carousel, programs, program lists, persons, playlists ----

    private JsonElement carousel(Call call) {
        String platform = call.param("platform");
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject item : objects(mCarousel)) {
            if (platform == null || item.getAsJsonArray("platforms").contains(new JsonPrimitive(platform))) {
                found.add(item);
            }
        }
        found.sort(Comparator.comparingInt((JsonObject item) -> Integer.parseInt(str(item, "weight"))));
        JsonArray items = new JsonArray();
        for (JsonObject data : found) {
            JsonObject item = data.deepCopy();
            JsonObject images = new JsonObject();
            images.addProperty("mobile", image(str(data, "image"), "800x450"));
            images.addProperty("tablet", image(str(data, "image"), "1520x855"));
            images.add("app", imageMap(str(data, "image")));
            item.add("images", images);
            items.add(item);
        }
        return items(items);
    }

    /**
     * Filters by type (all or a program type) and pages with from/count; featured tags only with
     * include_featured_tags=true.
     */
    private JsonElement programs(Call call) {
        String type = call.param("type");
        boolean featuredTags = "true".equals(call.param("include_featured_tags"));
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject program : objects(mPrograms)) {
            if (type == null || "all".equals(type) || type.equals(str(program, "type"))) {
                found.add(program);
            }
        }
        JsonArray items = new JsonArray();
        for (JsonObject data : page(found, call.number("from", 0), Math.min(call.number("count", 100), 100))) {
            JsonObject program = data.deepCopy();
            if (!featuredTags) {
                program.remove("featured_tags");
            }
            String name = str(data, "image");
            JsonObject images = new JsonObject();
            images.add("image", imageMap(name));
            images.add("app_image_long", imageMap(name + "-long"));
            images.add("app_image_narrow", imageMap(name + "-narrow"));
            program.add("images", images);
            JsonObject appImages = new JsonObject();
            appImages.add("program_app_teaser", imageMap(name + "-teaser"));
            appImages.add("program_app_cover", imageMap(name + "-cover"));
            appImages.add("program_app_detail", imageMap(name + "-detail"));
            program.add("app_images", appImages);
            items.add(program);
        }
        return items(items);
    }

    /**
     * The program lists, holding the ids of the programs that the data has.
     */
    private JsonElement programLists(Call call) {
        JsonArray lists = new JsonArray();
        for (JsonObject data : objects(mProgramLists)) {
            JsonObject list = data.deepCopy();
            JsonArray programs = new JsonArray();
            for (JsonElement id : data.getAsJsonArray("programs")) {
                if (find(objects(mPrograms), "id", id.getAsString()) != null) {
                    programs.add(id);
                }
            }
            list.add("programs", programs);
            lists.add(list);
        }
        return response(object("program_lists", lists));
    }

    /**
     * Filters by type and by programs (the persons that those programs name), pages with
     * from/count, and tells the total.
     */
    private JsonElement persons(Call call) {
        String type = call.param("type");
        List<String> programs = call.list("programs");
        List<String> named = new ArrayList<>();
        for (JsonObject program : objects(mPrograms)) {
            if (programs.contains(str(program, "id")) && program.has("persons")) {
                for (JsonObject role : objects(program.getAsJsonArray("persons"))) {
                    for (JsonObject person : objects(role.getAsJsonArray("persons"))) {
                        named.add(str(person, "id"));
                    }
                }
            }
        }
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject person : objects(mPersons)) {
            if ((type == null || "all".equals(type) || person.getAsJsonArray("type").contains(new JsonPrimitive(type)))
                    && (programs.isEmpty() || named.contains(str(person, "id")))) {
                found.add(person);
            }
        }
        JsonArray persons = new JsonArray();
        for (JsonObject data : page(found, call.number("from", 0), Math.min(call.number("count", 100), 100))) {
            JsonObject person = data.deepCopy();
            person.addProperty("created", String.valueOf(at(data.get("created"))));
            person.addProperty("changed", String.valueOf(at(data.get("changed"))));
            person.add("image", imageMap(str(data, "image")));
            person.add("portrait", imageMap(str(data, "image") + "-portrait"));
            person.add("app_image", imageMap(str(data, "image") + "-app"));
            persons.add(person);
        }
        JsonObject answer = object("persons", persons);
        answer.addProperty("total", found.size());
        return response(answer);
    }

    /**
     * The playlists, holding the ids of their articles that are published.
     */
    private JsonElement playlists(Call call) {
        JsonArray lists = new JsonArray();
        for (JsonObject data : objects(mPlaylists)) {
            JsonObject list = data.deepCopy();
            JsonArray ids = new JsonArray();
            for (JsonElement id : data.getAsJsonArray("content_items")) {
                if (find(published(), "id", id.getAsString()) != null) {
                    ids.add(id);
                }
            }
            list.add("content_items", ids);
            lists.add(list);
        }
        return response(object("content_item_lists", lists));
    }

    // ---- VOD videos ----

    /**
     * Filters by channels, programIds, seasonIds, episodeIds, ids, exclusivityTags, since (changed)
     * and publicationStates (published when not asked); pages with offset/limit, newest broadcast
     * first.
     */
    private JsonElement videos(Call call) {
        List<String> channels = call.list("channels");
        List<String> programs = call.list("programIds");
        List<String> seasons = call.list("seasonIds");
        List<String> episodes = call.list("episodeIds");
        List<String> ids = call.list("ids");
        List<String> tags = call.list("exclusivityTags");
        List<String> states = call.list("publicationStates");
        Long since = since(call.param("since"));
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject video : objects(mVideos)) {
            JsonObject episode = video.getAsJsonObject("episode");
            if ((channels.isEmpty() || channels.contains(str(video, "channel")))
                    && (programs.isEmpty() || programs.contains(str(video.getAsJsonObject("program"), "id")))
                    && (seasons.isEmpty() || seasons.contains(str(video.getAsJsonObject("season"), "id")))
                    && (episodes.isEmpty() || episodes.contains(str(episode, "id")))
                    && (ids.isEmpty() || ids.contains(str(video, "id")))
                    && (tags.isEmpty() || !Collections.disjoint(tags, strings(video.getAsJsonArray("exclusivityTags"))))
                    && (since == null || at(video.get("changed")) >= since)
                    && (states.isEmpty() ? Collections.singletonList("published") : states).contains(state(video))) {
                found.add(video);
            }
        }
        found.sort(Comparator.comparingLong((JsonObject video) -> at(video.get("broadcastDate"))).reversed());
        JsonArray videos = new JsonArray();
        for (JsonObject data : page(found, call.number("offset", 0), Math.min(call.number("limit", 50), 100))) {
            JsonObject video = data.deepCopy();
            for (String key : new String[]{"broadcastDate", "created", "changed"}) {
                video.addProperty(key, iso(at(data.get(key))));
            }
            JsonObject publication = video.getAsJsonObject("publication");
            publication.addProperty("begin", iso(at(publication.get("begin"))));
            publication.addProperty("end", iso(at(publication.get("end"))));
            JsonObject styles = new JsonObject();
            styles.addProperty("vtm_large", image(str(data.getAsJsonObject("episode"), "image"), "1520x855"));
            styles.addProperty("480x270", image(str(data.getAsJsonObject("episode"), "image"), "480x270"));
            JsonObject image = object("purpose", new JsonPrimitive("default"));
            image.add("styles", styles);
            video.getAsJsonObject("episode").add("images", object("Stievie/vtmwatch", object("default", image)));
            videos.add(video);
        }
        return response(object("videos", videos));
    }

    /**
     * The streams of a published video, for a signed-in user.
     */
    private JsonElement watch(Call call) {
        uidOf(call.param("access_token"));
        JsonObject video = find(objects(mVideos), "id", call.path(1));
        if (video == null) {
            throw new Status(404, "No video " + call.path(1));
        }
        if (!"published".equals(state(video))) {
            throw new Status(403, "Video " + call.path(1) + " is " + state(video));
        }
        JsonObject streams = new JsonObject();
        JsonObject dash = object("url", new JsonPrimitive("{server}/media/" + call.path(1) + "/manifest.mpd"));
        if (mLicences.has(call.path(1))) {
            // The licence server knows the video's keys under its id
            dash.addProperty("assetId", call.path(1));
        }
        streams.add("dash-cenc", dash);
        streams.add("hls-encrypted", object("url", new JsonPrimitive("{server}/media/" + call.path(1) + "/master.m3u8")));
        return response(streams);
    }

    private String state(JsonObject video) {
        JsonObject publication = video.getAsJsonObject("publication");
        long now = now();
        return at(publication.get("begin")) > now ? "upcoming" : at(publication.get("end")) < now ? "expired" : "published";
    }

    // ---- EPG and live streams ----

    private JsonElement epgV2(Call call) {
        String date = call.param("date");
        JsonArray channels = new JsonArray();
        for (String channel : channels(call.list("channels"))) {
            JsonArray items = new JsonArray();
            for (Broadcast broadcast : schedule(date, channel)) {
                items.add(broadcast.v2());
            }
            JsonObject item = object("id", new JsonPrimitive(channel));
            item.add("items", items);
            channels.add(item);
        }
        return tagged(call, object("channels", channels));
    }

    private JsonElement epgV3(Call call) {
        String date = call.path(1);
        JsonObject channels = new JsonObject();
        for (String channel : channels(call.list("channels[]"))) {
            JsonArray items = new JsonArray();
            for (Broadcast broadcast : schedule(date, channel)) {
                items.add(broadcast.v3());
            }
            channels.add(channel, items);
        }
        JsonObject answer = object("channels", channels);
        answer.addProperty("date", date);
        return tagged(call, response(answer));
    }

    /**
     * The previous, live and next broadcast of each channel asked for, at this moment.
     */
    private JsonElement epgLive(Call call) {
        JsonObject answer = new JsonObject();
        for (String channel : channels(call.list("channels"))) {
            Broadcast[] onAir = onAir(channel);
            JsonObject item = new JsonObject();
            item.add("previous", onAir[0] != null ? onAir[0].v3() : null);
            item.add("live", onAir[1] != null ? onAir[1].v3() : null);
            item.add("next", onAir[2] != null ? onAir[2].v3() : null);
            answer.add(channel, item);
        }
        return response(answer);
    }

    /**
     * The live stream of a channel, for a signed-in user: the broadcast asked for ("current" or
     * one of the channel's broadcasts) plays as the one now on air, which the answer names.
     */
    private JsonElement liveStream(Call call) {
        String token = call.param("access_token");
        uidOf(token);
        String channel = call.path(1);
        String asked = call.path(2);
        JsonObject entry = find(objects(mEpg), "id", asked.replaceAll("-\\d{8}$", ""));
        boolean known = "current".equals(asked) || entry != null && channel.equals(str(entry, "channel")) && asked.matches(".+-\\d{8}");
        Broadcast live = channels(Collections.singletonList(channel)).isEmpty() ? null : onAir(channel)[1];
        if (!known || live == null) {
            throw new Status(404, "Nothing on air for " + channel + "/" + asked);
        }
        String stream = "{server}/media/live/" + channel + "/";
        JsonObject url = new JsonObject();
        url.addProperty("hls", stream + "master.m3u8");
        url.addProperty("hls-dai-aes-vmap", "{server}/csm/live/" + channel + "/" + live.id + "/vmap.xml");
        url.addProperty("hls-aes-linear", stream + "linear.m3u8");
        JsonObject broadcast = object("id", new JsonPrimitive(live.id));
        broadcast.addProperty("channel", channel);
        JsonObject answer = object("broadcast", broadcast);
        answer.add("url", url);
        answer.add("cuePoints", new JsonArray());
        String license = "{server}/stream-live/v1/channels/" + channel + "/license?access_token=" + encode(token);
        answer.add("drm", object("format", object("hls-aes", object("licenseServerUrl", new JsonPrimitive(license)))));
        return response(answer);
    }

    /**
     * Opens a stream session for a signed-in user, as a cookie.
     */
    private JsonElement liveLicense(Call call) {
        uidOf(call.param("access_token"));
        call.exchange.getResponseHeaders().add("Set-Cookie",
                "stream_session=" + UUID.randomUUID() + "; Path=/media/live/" + call.path(1));
        return response(new JsonPrimitive(true));
    }

    /**
     * The channels of the EPG data among those asked for (all when none is asked for).
     */
    private List<String> channels(List<String> asked) {
        List<String> channels = new ArrayList<>();
        for (JsonObject entry : objects(mEpg)) {
            String channel = str(entry, "channel");
            if ((asked.isEmpty() || asked.contains(channel)) && !channels.contains(channel)) {
                channels.add(channel);
            }
        }
        return channels;
    }

    /**
     * The day schedule of a channel placed on a date (yyyy-MM-dd, Europe/Brussels).
     */
    private List<Broadcast> schedule(String date, String channel) {
        if (date == null || !DATE.matcher(date).matches()) {
            throw new Status(400, "Expected a date as yyyy-MM-dd, got " + date);
        }
        List<Broadcast> broadcasts = new ArrayList<>();
        for (JsonObject entry : objects(mEpg)) {
            if (channel.equals(str(entry, "channel"))) {
                broadcasts.add(new Broadcast(entry, date));
            }
        }
        broadcasts.sort(Comparator.comparingLong(broadcast -> broadcast.start));
        return broadcasts;
    }

    /**
     * The previous, live and next broadcast of a channel now; live is null between broadcasts.
     */
    private Broadcast[] onAir(String channel) {
        List<Broadcast> around = new ArrayList<>();
        for (int day = -1; day <= 1; day++) {
            around.addAll(schedule(date(now() + day * 86400L), channel));
        }
        long now = now();
        Broadcast[] onAir = new Broadcast[3];
        for (Broadcast broadcast : around) {
            if (broadcast.stop <= now) {
                onAir[0] = broadcast;
            } else if (broadcast.start <= now) {
                onAir[1] = broadcast;
            } else if (onAir[2] == null) {
                onAir[2] = broadcast;
            }
        }
        return onAir;
    }

    /**
     * Answers 304 without body when If-None-Match names the ETag of the answer.
     */
    private JsonElement tagged(Call call, JsonElement answer) {
        String etag = "\"" + Integer.toHexString(GSON.toJson(answer).hashCode()) + "\"";
        call.exchange.getResponseHeaders().set("ETag", etag);
        if (etag.equals(call.header("If-None-Match"))) {
            call.status = 304;
            return null;
        }
        return answer;
    }

    /**
     * One EPG entry of the data placed on a date.
     */
    private final class Broadcast {
        final JsonObject entry;
        final String id;
        final String date;
        final long start;
        final long stop;

        Broadcast(JsonObject entry, String date) {
            this.entry = entry;
            this.date = date;
            id = str(entry, "id") + "-" + date.replace("-", "");
            start = clock(date, str(entry, "start"));
            long end = clock(date, str(entry, "stop"));
            // A broadcast that ends before it starts runs past midnight, into the next date
            stop = end > start ? end : clock(date(clock(date, "12:00") + 86400L), str(entry, "stop"));
        }

        /**
         * The v3 shape (EpgV3ApiItem).
         */
        JsonObject v3() {
            JsonObject item = object("id", new JsonPrimitive(id));
            for (String key : new String[]{"channel", "rerun", "geoblock", "blackout"}) {
                if (entry.has(key)) {
                    item.add(key, entry.get(key));
                }
            }
            item.addProperty("scheduleDate", date);
            JsonObject startTime = object("display", new JsonPrimitive(iso(start)));
            startTime.addProperty("accurate", iso(start));
            item.add("start", startTime);
            JsonObject stopTime = object("display", new JsonPrimitive(iso(stop)));
            stopTime.addProperty("accurate", iso(stop));
            item.add("stop", stopTime);
            for (String key : new String[]{"program", "season", "episode"}) {
                if (entry.has(key)) {
                    JsonObject part = entry.getAsJsonObject(key).deepCopy();
                    if (part.has("number")) {
                        part.addProperty("display", String.valueOf(part.get("number").getAsInt()));
                    }
                    JsonArray images = new JsonArray();
                    for (String size : new String[]{"480x270", "1520x855"}) {
                        JsonObject image = object("resolution", new JsonPrimitive(size));
                        image.addProperty("url", image(str(entry, "image") + "-" + key, size));
                        images.add(image);
                    }
                    part.add("images", images);
                    item.add(key, part);
                }
            }
            return item;
        }

        /**
         * The v2 shape (ApiEpg).
         */
        JsonObject v2() {
            JsonObject program = entry.getAsJsonObject("program");
            JsonObject season = entry.has("season") ? entry.getAsJsonObject("season") : new JsonObject();
            JsonObject episode = entry.has("episode") ? entry.getAsJsonObject("episode") : new JsonObject();
            JsonObject item = new JsonObject();
            for (String key : new String[]{"epgId", "eventId", "key"}) {
                item.addProperty(key, id);
            }
            for (String key : new String[]{"seriesId", "programOID", "parentSeriesOID"}) {
                item.addProperty(key, str(program, "id"));
            }
            item.addProperty("title", str(program, "title"));
            item.addProperty("subtitle", str(episode, "title"));
            item.addProperty("shortDescription", str(episode, "summary"));
            item.addProperty("longDescription", str(episode, "description"));
            item.addProperty("genre", str(episode, "genre"));
            item.addProperty("seasonDisplay", str(season, "number"));
            item.addProperty("episodeDisplay", str(episode, "number"));
            item.addProperty("rerun", bool(entry, "rerun"));
            item.addProperty("geoblock", bool(entry, "geoblock"));
            if (entry.has("blackout")) {
                item.add("blackout", entry.get("blackout"));
            }
            item.addProperty("url", "{server}/programmas/" + str(program, "id"));
            JsonObject styles = new JsonObject();
            for (String size : new String[]{"272x153", "400x225", "800x450", "1520x855"}) {
                styles.addProperty(size, image(str(entry, "image"), size));
            }
            JsonArray images = new JsonArray();
            images.add(object("styles", styles));
            item.add("images", images);
            item.addProperty("startTime", iso(start));
            item.addProperty("stopTime", iso(stop));
            return item;
        }
    }

    // ---- Accounts: tokens, sub-profiles, tiers, favourites, history ----

    /**
     * Issues an access token for an account (uid).
     */
    private JsonElement requestToken(Call call) {
        String uid = call.param("uid");
        if (uid == null) {
            throw new Status(400, "uid is required");
        }
        String token = UUID.randomUUID().toString();
        mTokens.put(token, uid);
        return response(new JsonPrimitive(token));
    }

    private JsonElement subprofiles(Call call) {
        return response(profiles(owner(call, 1, call.param("access_token"))));
    }

    /**
     * The first sub-profile of an account is its master.
     */
    private JsonElement addSubprofile(Call call) {
        JsonArray profiles = profiles(owner(call, 1, call.param("access_token")));
        JsonObject profile = call.json();
        profile.addProperty("id", "sp-" + ++mProfileCount);
        profile.addProperty("master", profiles.size() == 0);
        profiles.add(profile);
        return response(profile);
    }

    private JsonElement updateSubprofile(Call call) {
        JsonObject profile = profile(call);
        for (Map.Entry<String, JsonElement> field : call.json().entrySet()) {
            if (!"id".equals(field.getKey()) && !"master".equals(field.getKey())) {
                profile.add(field.getKey(), field.getValue());
            }
        }
        return response(profile);
    }

    private JsonElement deleteSubprofile(Call call) {
        JsonObject profile = profile(call);
        profiles(call.path(1)).remove(profile);
        return response(profile);
    }

    private JsonObject profile(Call call) {
        JsonObject profile = find(objects(profiles(owner(call, 1, call.param("access_token")))), "id", call.path(2));
        if (profile == null) {
            throw new Status(404, "No sub-profile " + call.path(2));
        }
        return profile;
    }

    private JsonArray profiles(String uid) {
        JsonArray profiles = mProfiles.get(uid);
        if (profiles == null) {
            profiles = new JsonArray();
            mProfiles.put(uid, profiles);
        }
        return profiles;
    }

    /**
     * A tier is met when the account's master sub-profile has every field that the tier requires.
     */
    private JsonElement tiers(Call call) {
        String authorization = call.header("Authorization");
        String token = authorization != null && authorization.startsWith("accessToken=")
                ? authorization.substring("accessToken=".length()) : null;
        JsonObject master = find(objects(profiles(owner(call, 1, token))), "master", "true");
        JsonObject answer = new JsonObject();
        for (String tier : call.list("tiers")) {
            boolean met = master != null && mTiers.has(tier);
            for (JsonElement field : met ? mTiers.getAsJsonArray(tier) : new JsonArray()) {
                met &= !str(master, field.getAsString()).isEmpty();
            }
            answer.addProperty(tier, met);
        }
        return response(answer);
    }

    private JsonElement favorites(Call call) {
        return response(values(favoritesOf(call)));
    }

    private JsonElement addFavorite(Call call) {
        JsonObject body = call.json();
        String type = str(body, "type");
        if (!type.equals("program") && !type.equals("episode") || str(body, "asset_id").isEmpty()) {
            throw new Status(400, "A favourite needs type program or episode and an asset_id");
        }
        JsonObject favorite = new JsonObject();
        favorite.addProperty("type", type);
        favorite.addProperty("asset_id", str(body, "asset_id"));
        favorite.addProperty("createdDate", iso(now()));
        favoritesOf(call).put(type + "/" + str(body, "asset_id"), favorite);
        return response(favorite);
    }

    private JsonElement removeFavorite(Call call) {
        return response(new JsonPrimitive(favoritesOf(call).remove(call.path(3) + "/" + call.path(4)) != null));
    }

    private Map<String, JsonObject> favoritesOf(Call call) {
        return kept(mFavorites, owner(call, 1, call.param("access_token")) + "/" + call.path(2));
    }

    /**
     * v1 lists the views as they are; v2 nests them with their total.
     */
    private JsonElement history(Call call) {
        JsonArray views = new JsonArray();
        List<JsonObject> items = new ArrayList<>(historyOf(call).values());
        Collections.reverse(items);
        for (JsonObject item : items) {
            views.add(object("watch_history", item));
        }
        if ("v1".equals(call.path(1))) {
            return response(views);
        }
        JsonObject answer = object("watch", views);
        answer.addProperty("total", views.size());
        return response(answer);
    }

    /**
     * Keeps the last marker of each asset; the newest view comes first in the list.
     */
    private JsonElement addHistory(Call call) {
        JsonObject body = call.json();
        if (str(body, "asset_id").isEmpty() || str(body, "type").isEmpty()) {
            throw new Status(400, "A view needs a type and an asset_id");
        }
        JsonObject item = new JsonObject();
        item.addProperty("type", str(body, "type"));
        item.addProperty("asset_id", str(body, "asset_id"));
        item.addProperty("marker", body.has("marker") ? body.get("marker").getAsInt() : 0);
        item.addProperty("modificationDate", iso(now()));
        Map<String, JsonObject> history = historyOf(call);
        history.remove(str(body, "asset_id"));
        history.put(str(body, "asset_id"), item);
        JsonObject answer = item.deepCopy();
        answer.addProperty("createdDate", iso(now()));
        return response(answer);
    }

    private Map<String, JsonObject> historyOf(Call call) {
        return kept(mHistory, owner(call, 2, call.param("access_token")) + "/" + call.path(3));
    }

    /**
     * The uid that the access token was issued to; 401 when the token is missing or unknown.
     */
    private String uidOf(String token) {
        String uid = token == null ? null : mTokens.get(token);
        if (uid == null) {
            throw new Status(401, "Missing or unknown access token");
        }
        return uid;
    }

    /**
     * The uid in the path, which the access token must have been issued to.
     */
    private String owner(Call call, int group, String token) {
        if (!call.path(group).equals(uidOf(token))) {
            throw new Status(403, "The access token belongs to another account");
        }
        return call.path(group);
    }

    // ---- Push tokens, 40/40 upload, releases, licence registration ----

    /**
     * Keeps one push token per device (userdata).
     */
    private JsonElement registerPushToken(Call call) {
        JsonObject body = call.json();
        if (str(body, "type").isEmpty() || str(body, "token").isEmpty()) {
            throw new Status(400, "type and token are required");
        }
        JsonObject registration = body.deepCopy();
        registration.addProperty("registered", iso(now()));
        mPushTokens.put(str(body, "userdata").isEmpty() ? str(body, "token") : str(body, "userdata"), registration);
        call.status = 204;
        return null;
    }

    /**
     * A multipart/form-data tip: name, mail, description and the media file are required;
     * phonenumber and send_mail are optional.
     */
    private JsonElement upload(Call call) {
        Map<String, Part> parts = multipart(call);
        for (String field : new String[]{"name", "mail", "description", "media"}) {
            if (!parts.containsKey(field) || parts.get(field).data.length == 0) {
                throw new Status(400, "Missing " + field);
            }
        }
        JsonObject upload = new JsonObject();
        upload.addProperty("id", mUploads.size() + 1);
        for (String field : new String[]{"name", "mail", "phonenumber", "description"}) {
            upload.addProperty(field, parts.containsKey(field) ? parts.get(field).text() : "");
        }
        upload.addProperty("send_mail", parts.containsKey("send_mail") && "true".equals(parts.get("send_mail").text()));
        Part media = parts.get("media");
        JsonObject file = object("filename", new JsonPrimitive(media.filename == null ? "" : media.filename));
        file.addProperty("contentType", media.contentType);
        file.addProperty("size", media.data.length);
        upload.add("media", file);
        upload.addProperty("received", iso(now()));
        mUploads.add(upload);
        call.status = 201;
        return response(upload);
    }

    private JsonElement release(Call call) {
        JsonElement release = mReleases.get(call.path(1));
        if (release == null) {
            throw new Status(404, "No releases of " + call.path(1));
        }
        return response(release);
    }

    /**
     * The ad server (FreeWheel stand-in's request): each slot asked for ("customId,adUnit,position")
     * with the ads of its ad unit, in the data's order.
     */
    private JsonElement adRequest(Call call) {
        if (call.param("prof") == null || call.param("csid") == null) {
            throw new Status(400, "prof and csid are required");
        }
        JsonArray slots = new JsonArray();
        for (String asked : call.query.containsKey("slot") ? call.query.get("slot") : Collections.<String>emptyList()) {
            String[] parts = asked.split(",");
            JsonArray ads = new JsonArray();
            for (JsonObject ad : objects(mAds)) {
                if (parts.length > 1 && parts[1].equals(str(ad, "adUnit"))) {
                    ads.add(ad.deepCopy());
                }
            }
            JsonObject slot = object("customId", new JsonPrimitive(parts[0]));
            slot.add("ads", ads);
            slots.add(slot);
        }
        return object("slots", slots);
    }

    /**
     * The ad map of a live broadcast on air, as the ad-insertion server gives it: the stream with
     * server-inserted ads (its length the broadcast's) and a break at each offset the broadcast's
     * "adBreaks" names, holding the mid-roll ads of the ad data, one after the other.
     */
    private JsonElement liveVmap(Call call) {
        String channel = call.path(1);
        Broadcast live = channels(Collections.singletonList(channel)).isEmpty() ? null : onAir(channel)[1];
        if (live == null || !live.id.equals(call.path(2))) {
            throw new Status(404, "Not on air: " + channel + "/" + call.path(2));
        }
        String server = "http://" + call.exchange.getRequestHeaders().getFirst("Host") + "/";
        StringBuilder vmap = new StringBuilder("<?xml version=\"1.0\"?><vmap:VMAP xmlns:vmap=\"http://www.iab.net/videosuite/vmap\"")
                .append(" xmlns:velnodex=\"http://velnodex.test\" version=\"1.0\"><velnodex:Stream id=\"").append(live.id)
                .append("\" urlDomain=\"").append(call.exchange.getRequestHeaders().getFirst("Host"))
                .append("\" urlSuffix=\"/media/live/").append(channel).append("/dai.m3u8\" duration=\"")
                .append(hms((live.stop - live.start) * 1000)).append("\"/>");
        JsonArray breaks = live.entry.has("adBreaks") ? live.entry.getAsJsonArray("adBreaks") : new JsonArray();
        for (JsonElement offset : breaks) {
            StringBuilder vast = new StringBuilder();
            long millis = 0;
            for (JsonObject ad : objects(mAds)) {
                if ("midroll".equals(str(ad, "adUnit"))) {
                    // The ad's id in this break: the ad and where the break stands
                    String id = ad.get("adId").getAsString() + "@" + offset.getAsString();
                    long duration = ad.get("duration").getAsLong() * 1000;
                    vast.append("<Ad id=\"").append(id).append("\"><InLine><Impression>").append(server).append("ads/track/impression/")
                            .append(id).append("</Impression><Creatives><Creative id=\"").append(ad.get("creativeId").getAsString())
                            .append("\"><Linear><Duration>").append(hms(duration)).append("</Duration><VideoClicks><ClickThrough>")
                            .append(ad.has("clickThrough") ? str(ad, "clickThrough").replace("{server}/", server) : "")
                            .append("</ClickThrough></VideoClicks></Linear></Creative></Creatives></InLine></Ad>");
                    millis += duration;
                }
            }
            vmap.append("<vmap:AdBreak timeOffset=\"").append(offset.getAsString()).append(".000\" breakType=\"linear\">")
                    .append("<vmap:AdSource><vmap:VASTAdData><VAST version=\"3.0\">").append(vast)
                    .append("</VAST></vmap:VASTAdData></vmap:AdSource><vmap:Extensions><velnodex:AdBreak duration=\"")
                    .append(hms(millis)).append("\"/></vmap:Extensions></vmap:AdBreak>");
        }
        call.raw = vmap.append("</vmap:VMAP>").toString().getBytes(StandardCharsets.UTF_8);
        call.contentType = "application/xml";
        return null;
    }

    private static String hms(long millis) {
        return String.format(Locale.ROOT, "%02d:%02d:%02d.%03d", millis / 3600000, millis / 60000 % 60, millis / 1000 % 60, millis % 1000);
    }

    /**
     * The player SDK's licence registration: no licence is registered here, so it always refuses.
     */
    private JsonElement registerLicence(Call call) {
        throw new Status(403, "No licence is registered for this key");
    }

    // ---- Media ----

    /**
     * The DASH MPD of a video: its duration, three video qualities and one audio stream, each
     * protected with Widevine (a PSSH whose key id is made from the video id).
     */
    private JsonElement dashManifest(Call call) {
        JsonObject video = find(objects(mVideos), "id", call.path(1));
        if (video == null) {
            throw new Status(404, "No video " + call.path(1));
        }
        long millis = video.get("durationMillis").getAsLong();
        UUID kid = UUID.nameUUIDFromBytes(call.path(1).getBytes(StandardCharsets.UTF_8));
        ByteBuffer header = ByteBuffer.allocate(18);
        header.put((byte) 0x12).put((byte) 16).putLong(kid.getMostSignificantBits()).putLong(kid.getLeastSignificantBits());
        ByteBuffer pssh = ByteBuffer.allocate(32 + 18);
        pssh.putInt(32 + 18).put("pssh".getBytes(StandardCharsets.US_ASCII)).putInt(0)
                .putLong(0xEDEF8BA979D64ACEL).putLong(0xA3C827DCD51D21EDL).putInt(18).put(header.array());
        String protection = "<ContentProtection schemeIdUri=\"urn:mpeg:dash:mp4protection:2011\" value=\"cenc\" cenc:default_KID=\"" + kid + "\"/>"
                + "<ContentProtection schemeIdUri=\"urn:uuid:edef8ba9-79d6-4ace-a3c8-27dcd51d21ed\"><cenc:pssh>"
                + Base64.getEncoder().encodeToString(pssh.array()) + "</cenc:pssh></ContentProtection>";
        String duration = String.format(Locale.ROOT, "PT%d.%03dS", millis / 1000, millis % 1000);
        StringBuilder mpd = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n")
                .append("<MPD xmlns=\"urn:mpeg:dash:schema:mpd:2011\" xmlns:cenc=\"urn:mpeg:cenc:2013\" type=\"static\"")
                .append(" profiles=\"urn:mpeg:dash:profile:isoff-live:2011\" minBufferTime=\"PT2S\" mediaPresentationDuration=\"")
                .append(duration).append("\">\n<Period id=\"0\" start=\"PT0S\">\n")
                .append("<AdaptationSet id=\"0\" contentType=\"video\" mimeType=\"video/mp4\" segmentAlignment=\"true\">")
                .append(protection)
                .append("<SegmentTemplate timescale=\"1000\" duration=\"4000\" initialization=\"$RepresentationID$/init.mp4\" media=\"$RepresentationID$/$Number$.m4s\" startNumber=\"1\"/>\n");
        int[][] qualities = {{2400000, 1280, 720}, {1200000, 960, 540}, {600000, 640, 360}};
        for (int[] q : qualities) {
            mpd.append("<Representation id=\"video-").append(q[2]).append("\" bandwidth=\"").append(q[0])
                    .append("\" width=\"").append(q[1]).append("\" height=\"").append(q[2])
                    .append("\" codecs=\"avc1.4d401f\" frameRate=\"25\"/>\n");
        }
        mpd.append("</AdaptationSet>\n<AdaptationSet id=\"1\" contentType=\"audio\" mimeType=\"audio/mp4\" lang=\"nl\">")
                .append(protection)
                .append("<SegmentTemplate timescale=\"1000\" duration=\"4000\" initialization=\"$RepresentationID$/init.mp4\" media=\"$RepresentationID$/$Number$.m4s\" startNumber=\"1\"/>\n")
                .append("<Representation id=\"audio-128\" bandwidth=\"128000\" codecs=\"mp4a.40.2\" audioSamplingRate=\"48000\"/>\n")
                .append("</AdaptationSet>\n</Period>\n</MPD>\n");
        call.raw = mpd.toString().getBytes(StandardCharsets.UTF_8);
        call.contentType = "application/dash+xml";
        return null;
    }

    /**
     * A Widevine licence: the request is the PSSH box (or the bare Widevine header) of a manifest;
     * the key id in its header names the video (as in {@link #dashManifest}), and the answer is that
     * video's key statuses from licences.json. A video without a licence, or an unknown key id, is
     * 404.
     */
    private JsonElement widevineLicence(Call call) {
        // The request body is read as a PSSH box or a bare Widevine header, and the answer is JSON
        // from licences.json; a real Widevine licence server instead takes a signed licence
        // request produced by the CDM and returns a signed binary licence message.
        ByteBuffer data = ByteBuffer.wrap(call.body());
        if (data.remaining() >= 32 && data.getInt(4) == 0x70737368) {
            if (data.getLong(12) != 0xEDEF8BA979D64ACEL || data.getLong(20) != 0xA3C827DCD51D21EDL) {
                throw new Status(400, "Not a Widevine PSSH box");
            }
            data.position(32);
        }
        UUID kid = null;
        while (kid == null && data.remaining() >= 2) {
            int tag = data.get() & 0xFF;
            int length = data.get() & 0xFF;
            if ((tag & 7) == 0) {
                // a varint: skip its further bytes
                while ((length & 0x80) != 0 && data.hasRemaining()) {
                    length = data.get() & 0xFF;
                }
                continue;
            }
            if ((tag & 7) != 2 || length > 127 || length > data.remaining()) {
                break;
            }
            if (tag == 0x12 && length == 16) {
                kid = new UUID(data.getLong(), data.getLong());
            } else {
                data.position(data.position() + length);
            }
        }
        if (kid == null) {
            throw new Status(400, "No key id in the Widevine header");
        }
        for (JsonObject video : objects(mVideos)) {
            String id = video.get("id").getAsString();
            if (kid.equals(UUID.nameUUIDFromBytes(id.getBytes(StandardCharsets.UTF_8))) && mLicences.has(id)) {
                return mLicences.getAsJsonObject(id);
            }
        }
        throw new Status(404, "No licence for key " + kid);
    }

    // ---- HTTP ----

    private interface Handler {
        JsonElement handle(Call call);
    }

    private static final class Route {
        final String method;
        final Pattern path;
        final Handler handler;

        Route(String method, Pattern path, Handler handler) {
            this.method = method;
            this.path = path;
            this.handler = handler;
        }
    }

    /**
     * An answer with an error status.
     */
    private static final class Status extends RuntimeException {
        final int code;

        Status(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private static final class Part {
        String filename;
        String contentType;
        byte[] data;

        String text() {
            return new String(data, StandardCharsets.UTF_8);
        }
    }

    private static final class Call {
        final HttpExchange exchange;
        final Matcher path;
        final Map<String, List<String>> query = new HashMap<>();
        int status = 200;
        /** A body that is not JSON, sent as is with {@link #contentType}. */
        byte[] raw;
        String contentType;

        Call(HttpExchange exchange, Matcher path) {
            this.exchange = exchange;
            this.path = path;
            String raw = exchange.getRequestURI().getRawQuery();
            for (String pair : raw == null ? new String[0] : raw.split("&")) {
                int equals = pair.indexOf('=');
                if (!pair.isEmpty()) {
                    query.computeIfAbsent(decode(equals < 0 ? pair : pair.substring(0, equals)), name -> new ArrayList<>())
                            .add(equals < 0 ? "" : decode(pair.substring(equals + 1)));
                }
            }
        }

        String path(int group) {
            return path.group(group);
        }

        /**
         * The first value of a query parameter; null when it is missing or empty.
         */
        String param(String name) {
            List<String> values = query.get(name);
            return values == null || values.get(0).isEmpty() ? null : values.get(0);
        }

        /**
         * Every value of a query parameter, repeated or comma-separated.
         */
        List<String> list(String name) {
            List<String> list = new ArrayList<>();
            for (String value : query.containsKey(name) ? query.get(name) : Collections.<String>emptyList()) {
                for (String item : value.split(",")) {
                    if (!item.trim().isEmpty()) {
                        list.add(item.trim());
                    }
                }
            }
            return list;
        }

        int number(String name, int fallback) {
            try {
                return param(name) == null ? fallback : Integer.parseInt(param(name));
            } catch (NumberFormatException e) {
                throw new Status(400, name + " must be a number");
            }
        }

        String header(String name) {
            return exchange.getRequestHeaders().getFirst(name);
        }

        byte[] body() {
            try {
                InputStream in = exchange.getRequestBody();
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                for (int read; (read = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, read);
                }
                return out.toByteArray();
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }

        JsonObject json() {
            try {
                JsonElement body = new JsonParser().parse(new String(body(), StandardCharsets.UTF_8));
                if (body.isJsonObject()) {
                    return body.getAsJsonObject();
                }
            } catch (JsonParseException e) {
                // answered below
            }
            throw new Status(400, "Expected a JSON object");
        }
    }

    private void route(String method, String path, Handler handler) {
        mRoutes.add(new Route(method, Pattern.compile(path), handler));
    }

    private void serve(HttpExchange exchange) throws IOException {
        int status;
        String body;
        try {
            Route found = null;
            Matcher matched = null;
            boolean pathKnown = false;
            for (Route route : mRoutes) {
                Matcher matcher = route.path.matcher(exchange.getRequestURI().getPath());
                if (matcher.matches()) {
                    pathKnown = true;
                    if (route.method.equals(exchange.getRequestMethod())) {
                        found = route;
                        matched = matcher;
                    }
                }
            }
            if (found == null) {
                throw new Status(pathKnown ? 405 : 404, "No " + exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath());
            }
            Call call = new Call(exchange, matched);
            JsonElement answer;
            synchronized (this) {
                answer = found.handler.handle(call);
            }
            if (call.raw != null) {
                exchange.getResponseHeaders().set("Content-Type", call.contentType);
                exchange.sendResponseHeaders(call.status, call.raw.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(call.raw);
                }
                exchange.close();
                return;
            }
            status = call.status;
            body = answer == null ? null : GSON.toJson(answer);
        } catch (Status error) {
            status = error.code;
            JsonObject message = object("code", new JsonPrimitive(error.code));
            message.addProperty("message", error.getMessage());
            body = GSON.toJson(object("error", message));
        } catch (RuntimeException error) {
            status = 500;
            body = GSON.toJson(object("error", new JsonPrimitive(String.valueOf(error))));
        }
        try {
            if (body == null) {
                exchange.sendResponseHeaders(status, -1);
            } else {
                String host = exchange.getRequestHeaders().getFirst("Host");
                byte[] bytes = body.replace("{server}/", host != null ? "http://" + host + "/" : url()).getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
                exchange.sendResponseHeaders(status, bytes.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(bytes);
                }
            }
        } finally {
            exchange.close();
        }
    }

    /**
     * The named parts of a multipart/form-data body.
     */
    private static Map<String, Part> multipart(Call call) {
        String type = call.header("Content-Type");
        Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)").matcher(type == null ? "" : type);
        if (type == null || !type.startsWith("multipart/form-data") || !boundary.find()) {
            throw new Status(415, "Expected multipart/form-data");
        }
        byte[] body = call.body();
        byte[] delimiter = ("--" + boundary.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        Map<String, Part> parts = new HashMap<>();
        for (int at = indexOf(body, delimiter, 0), next; at >= 0; at = next) {
            int headers = at + delimiter.length + 2;
            next = indexOf(body, delimiter, headers);
            int content = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headers);
            if (next < 0 || content < 0 || content > next) {
                break;
            }
            String head = new String(body, headers, content - headers, StandardCharsets.UTF_8);
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(head);
            Matcher filename = Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
            Matcher contentType = Pattern.compile("(?i)content-type:\\s*(\\S+)").matcher(head);
            if (name.find()) {
                Part part = new Part();
                part.filename = filename.find() ? filename.group(1) : null;
                part.contentType = contentType.find() ? contentType.group(1) : null;
                // The content ends at the line break before the next delimiter
                part.data = Arrays.copyOfRange(body, content + 4, next - 2);
                parts.put(name.group(1), part);
            }
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] wanted, int from) {
        for (int i = Math.max(from, 0); i <= data.length - wanted.length; i++) {
            int j = 0;
            while (j < wanted.length && data[i + j] == wanted[j]) {
                j++;
            }
            if (j == wanted.length) {
                return i;
            }
        }
        return -1;
    }

    // ---- JSON and time helpers ----

    private static JsonElement read(File folder, String name) throws IOException {
        try (InputStreamReader reader = new InputStreamReader(new FileInputStream(new File(folder, name)), StandardCharsets.UTF_8)) {
            return new JsonParser().parse(reader);
        }
    }

    private static JsonObject object(String key, JsonElement value) {
        JsonObject object = new JsonObject();
        object.add(key, value);
        return object;
    }

    private static JsonObject response(JsonElement answer) {
        return object("response", answer);
    }

    private static JsonObject items(JsonArray items) {
        return response(object("items", items));
    }

    private static List<JsonObject> objects(JsonArray array) {
        List<JsonObject> objects = new ArrayList<>();
        for (JsonElement element : array) {
            objects.add(element.getAsJsonObject());
        }
        return objects;
    }

    private static List<String> strings(JsonArray array) {
        List<String> strings = new ArrayList<>();
        for (JsonElement element : array == null ? new JsonArray() : array) {
            strings.add(element.getAsString());
        }
        return strings;
    }

    private static JsonArray values(Map<String, JsonObject> map) {
        JsonArray values = new JsonArray();
        for (JsonObject value : map.values()) {
            values.add(value);
        }
        return values;
    }

    private static Map<String, JsonObject> kept(Map<String, Map<String, JsonObject>> store, String key) {
        return store.computeIfAbsent(key, k -> new LinkedHashMap<>());
    }

    /**
     * The first object whose field has the value, or null.
     */
    private static JsonObject find(List<JsonObject> objects, String key, String value) {
        for (JsonObject object : objects) {
            if (value.equals(str(object, key))) {
                return object;
            }
        }
        return null;
    }

    /**
     * A field as text; "" when it is missing or null.
     */
    private static String str(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    private static boolean bool(JsonObject object, String key) {
        return object.has(key) && object.get(key).getAsBoolean();
    }

    private static boolean contains(JsonObject object, String text, String... keys) {
        for (String key : keys) {
            if (str(object, key).toLowerCase(Locale.ROOT).contains(text.toLowerCase(Locale.ROOT))) {
                return true;
            }
        }
        return false;
    }

    private static <T> List<T> page(List<T> list, int from, int count) {
        int start = Math.min(Math.max(from, 0), list.size());
        return list.subList(start, Math.min(list.size(), start + Math.max(count, 0)));
    }

    private static String image(String name, String size) {
        return "{server}/images/" + name + "-" + size + ".jpg";
    }

    private static JsonObject imageMap(String name) {
        JsonObject map = new JsonObject();
        map.addProperty("thumb", image(name, "272x153"));
        map.addProperty("medium", image(name, "480x270"));
        map.addProperty("large", image(name, "800x450"));
        map.addProperty("full", image(name, "1520x855"));
        return map;
    }

    private static String decode(String text) {
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            throw new Status(400, "Bad encoding: " + text);
        }
    }

    private static String encode(String text) {
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    /**
     * A time of the data ("-3h", "-2d", "+30d") in epoch seconds.
     */
    private long at(JsonElement offset) {
        Matcher matcher = OFFSET.matcher(offset.getAsString());
        if (!matcher.matches()) {
            throw new IllegalStateException("Bad time in the data: " + offset);
        }
        long unit = "m".equals(matcher.group(2)) ? 60 : "h".equals(matcher.group(2)) ? 3600 : "d".equals(matcher.group(2)) ? 86400 : 604800;
        return mStarted + Long.parseLong(matcher.group(1)) * unit;
    }

    /**
     * A since parameter in epoch seconds: a timestamp (seconds or milliseconds) or a time relative
     * to now, such as "-1 weeks"; null when absent.
     */
    private static Long since(String value) {
        if (value == null) {
            return null;
        }
        if (value.matches("-?\\d+")) {
            long number = Long.parseLong(value);
            return Math.abs(number) > 100000000000L ? number / 1000 : number;
        }
        Matcher matcher = RELATIVE.matcher(value.trim());
        if (!matcher.matches()) {
            throw new Status(400, "Bad time: " + value);
        }
        List<String> units = Arrays.asList("second", "minute", "hour", "day", "week", "month");
        long[] seconds = {1, 60, 3600, 86400, 604800, 2592000};
        return now() + Long.parseLong(matcher.group(1)) * seconds[units.indexOf(matcher.group(2))];
    }

    private static JsonObject time(long seconds) {
        JsonObject time = object("timestamp", new JsonPrimitive(seconds));
        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.ENGLISH);
        format.setTimeZone(BRUSSELS);
        time.addProperty("formatted", format.format(seconds * 1000));
        return time;
    }

    private static String iso(long seconds) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ENGLISH);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(seconds * 1000);
    }

    private static String date(long seconds) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        format.setTimeZone(BRUSSELS);
        return format.format(seconds * 1000);
    }

    /**
     * A time of day (HH:mm, Europe/Brussels) on a date, in epoch seconds.
     */
    private static long clock(String date, String time) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ENGLISH);
        format.setTimeZone(BRUSSELS);
        try {
            return format.parse(date + " " + time).getTime() / 1000;
        } catch (ParseException e) {
            throw new IllegalStateException("Bad EPG time in the data: " + time);
        }
    }
}
