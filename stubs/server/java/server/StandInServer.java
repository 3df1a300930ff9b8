package server;

import static server.Http.fail;
import static server.Http.obj;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Stand-in for the app's news server and push server, which can't be had. It serves the
 * configuration, section lists, home feed, stories, photos, videos, search, sign-in, topics,
 * campaigns, feedback, notifications and push registration from the files under
 * stubs/server/data, keeps each user's and device's state in memory, and hands out only URLs of
 * itself. Tests call {@link #start()}; the README's start command runs {@link #main(String[])}.
 */
public final class StandInServer {

    public static final int PORT = 8089;
    public static final String BASE = "http://127.0.0.1:" + PORT;

    static final int PAGE_SIZE = 10;
    static final int HOME_ITEMS = 4;
    static final long BREAKING_MINUTES = 60;
    static final String BOTTOM_AD = "stand-in/banner-bottom";
    static final String VIDEO_URL = BASE + "/media/clip.mp4";
    static final String[] FEEDBACK_FIELDS = {"emailID", "name", "subject", "message"};
    /** What an entry form's field of each inputType must hold. */
    static final Map<String, String> FIELD_FORMATS = Map.of("email", "[^@\\s]+@[^@\\s]+\\.[^@\\s]+", "number", "\\d+");

    private final HttpServer mServer;
    private final ExecutorService mExecutor;
    private final Store mStore;

    private StandInServer(Store store) throws IOException {
        mStore = store;
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        mExecutor = Executors.newFixedThreadPool(4, runnable -> {
            Thread thread = new Thread(runnable, "stand-in-server");
            thread.setDaemon(true);
            return thread;
        });
        mServer.setExecutor(mExecutor);
        mServer.createContext("/", this::handle);
    }

    /** Binds 127.0.0.1:{@link #PORT}, loads the data fresh and returns the running server. */
    public static StandInServer start() {
        try {
            StandInServer server = new StandInServer(new Store(Path.of(System.getProperty("standin.data", "stubs/server/data")), BASE));
            server.mServer.start();
            return server;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void stop() {
        mServer.stop(0);
        mExecutor.shutdownNow();
    }

    public static void main(String[] args) throws InterruptedException {
        start();
        System.out.println("Stand-in server on " + BASE + "/config");
        Thread.currentThread().join();
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            Http.Call call = new Http.Call(exchange);
            try {
                // One request at a time: the store's state needs no other locking.
                synchronized (mStore) {
                    route(call);
                }
            } catch (Http.Status status) {
                call.personal = true;
                call.json(status.code, obj("success", false, "status", String.valueOf(status.code), "message", status.getMessage()));
            } catch (RuntimeException e) {
                call.personal = true;
                call.json(500, obj("success", false, "message", String.valueOf(e)));
            }
        } finally {
            exchange.close();
        }
    }

    private void route(Http.Call call) throws IOException {
        switch (call.segment(1)) {
            case "config": call.json(mStore.config); break;
            case "sections": section(call); break;
            case "latest": call.json(news(call, mStore.stories, "/img/section/latest.png")); break;
            case "photos": call.json(news(call, mStore.stories(story -> story.type == 2), "/img/section/photos.png")); break;
            case "videos": call.json(news(call, mStore.stories(story -> story.type == 3), "/img/section/videos.png")); break;
            case "home": home(call); break;
            case "article": article(call); break;
            case "photo": photo(call); break;
            case "video": video(call); break;
            case "search": search(call); break;
            case "suggest": suggest(call); break;
            case "login": login(call); break;
            case "myfeed": myFeed(call); break;
            case "topics": call.json(topicList(new ArrayList<>(mStore.topics.keySet()))); break;
            case "mytopics":
                call.require("POST");
                call.json(topicList(new ArrayList<>(user(call, false).followed)));
                break;
            case "topic": topic(call); break;
            case "follow": follow(call); break;
            case "brief": brief(call); break;
            case "campaign": campaign(call); break;
            case "feedback": feedback(call); break;
            case "notify": notifications(call); break;
            case "pushservice":
            case "pushServiceDev": push(call); break;
            case "img": call.send(200, "image/png", Http.png(String.join("/", call.path))); break;
            case "media": media(call); break;
            case "pages": page(call); break;
            case "story":
            case "share": storyPage(call); break;
            default: throw fail(404, "No such path");
        }
    }

    // ---- helpers -----------------------------------------------------------------------------

    private static long number(String text) {
        try {
            return Long.parseLong(text.trim());
        } catch (NumberFormatException e) {
            throw fail(404, "Not a number: " + text);
        }
    }

    private Store.Story story(Http.Call call, int type) {
        Store.Story story = mStore.story(number(call.segment(2)));
        if (story == null || type != 0 && story.type != type) {
            throw fail(404, "No such item: " + call.segment(2));
        }
        return story;
    }

    /**
     * The caller's user from the accessToken header: an unknown token is 401, and so is an
     * empty one unless the call may be anonymous.
     */
    private Store.User user(Http.Call call, boolean anonymousAllowed) {
        call.personal = true;
        String token = call.header("accessToken");
        if (token == null || token.isEmpty()) {
            if (anonymousAllowed) {
                return null;
            }
            throw fail(401, "Please sign in");
        }
        Store.User user = mStore.usersByAccessToken.get(token);
        if (user == null) {
            throw fail(401, "Your login has expired");
        }
        return user;
    }

    private static String topicUrl(long topicId) {
        return BASE + "/topic/" + topicId;
    }

    private Map<String, Object> item(Store.Story story) {
        Map<String, Object> item = obj("newsID", story.id, "title", story.title, "summary", story.summary,
                "timestamp", story.timestamp, "imageUrl", BASE + "/img/story/" + story.id + ".png",
                "shareLink", shareLink(story), "identifier", "story-" + story.id, "newsType", story.type);
        Store.Topic topic = mStore.topics.get(story.topic);
        if (topic != null) {
            item.put("topicID", topic.id);
            item.put("topic", obj("title", topic.title, "topicID", String.valueOf(topic.id), "sectionPageURL", topicUrl(topic.id)));
        }
        if (story.type == 2) {
            item.put("numerOfImages", story.extra.length);
        } else if (story.type == 3) {
            item.put("videoUrl", VIDEO_URL);
        }
        return item;
    }

    private List<Object> items(List<Store.Story> stories) {
        return stories.stream().map(this::item).collect(Collectors.toList());
    }

    private static List<Store.Story> page(Http.Call call, List<Store.Story> all) {
        long page;
        try {
            page = Long.parseLong(call.query.getOrDefault("page", "0"));
        } catch (NumberFormatException e) {
            throw fail(400, "Bad page: " + call.query.get("page"));
        }
        if (page < 0) {
            throw fail(400, "Bad page: " + page);
        }
        int from = (int) Math.min(all.size(), page * PAGE_SIZE);
        return all.subList(from, Math.min(all.size(), from + PAGE_SIZE));
    }

    /** The newest text story of the list while it is younger than an hour, as a ticker line. */
    private static String breaking(List<Store.Story> stories) {
        long since = System.currentTimeMillis() - BREAKING_MINUTES * 60_000;
        return stories.stream().filter(story -> story.type == 1).findFirst().filter(story -> story.timestamp >= since)
                .map(story -> "<b>Breaking:</b> " + story.title).orElse("");
    }

    private Map<String, Object> news(Http.Call call, List<Store.Story> all, String sectionImage) {
        return obj("news", items(page(call, all)), "totalCount", all.size(), "breakingNews", breaking(all),
                "dfp_bottom_ad_id", BOTTOM_AD, "sectionImage", BASE + sectionImage, "topicViewed", false);
    }

    // ---- news --------------------------------------------------------------------------------

    private void section(Http.Call call) throws IOException {
        int id = (int) number(call.segment(2));
        if (!mStore.sectionTitles.containsKey(id)) {
            throw fail(404, "No such section: " + id);
        }
        call.json(news(call, mStore.stories(story -> story.section == id), "/img/section/" + id + ".png"));
    }

    private void home(Http.Call call) throws IOException {
        List<Object> sections = new ArrayList<>();
        List<Store.Story> shown = new ArrayList<>();
        for (String id : call.query.getOrDefault("sections", "").split(",")) {
            int sectionId = id.isBlank() ? 0 : (int) number(id);
            String title = mStore.homeSectionTitles.get(sectionId);
            if (title == null) {
                continue;
            }
            List<Store.Story> stories = mStore.stories(story -> story.section == sectionId);
            List<Store.Story> first = stories.subList(0, Math.min(HOME_ITEMS, stories.size()));
            shown.addAll(stories);
            sections.add(obj("sectionId", sectionId, "title", title, "showChildren", stories.size() > first.size(), "news", items(first)));
        }
        shown.sort((a, b) -> Long.compare(b.timestamp, a.timestamp));
        call.json(obj("home", List.of(obj("sections", sections)), "breakingNews", breaking(shown), "dfp_bottom_ad_id", BOTTOM_AD));
    }

    /** Stories, photos and videos of the same topic first, then of the same section. */
    private List<Store.Story> related(Store.Story story, int limit) {
        Set<Store.Story> related = new LinkedHashSet<>();
        if (story.topic != 0) {
            related.addAll(mStore.stories(other -> other.topic == story.topic));
        }
        related.addAll(mStore.stories(other -> other.section == story.section));
        related.remove(story);
        return related.stream().limit(limit).collect(Collectors.toList());
    }

    private String description(Store.Story story, List<Store.Story> related) {
        StringBuilder html = new StringBuilder("<p>" + story.summary + "</p>");
        for (String paragraph : story.extra) {
            html.append("<p>").append(paragraph).append("</p>");
        }
        if (!related.isEmpty()) {
            Store.Story next = related.get(0);
            html.append("<p>Also read: <a href=\"").append(BASE).append("/story/").append(next.id).append("\">")
                    .append(next.title).append("</a></p>");
        }
        return html.toString();
    }

    private void article(Http.Call call) throws IOException {
        Store.Story story = story(call, 0);
        List<Store.Story> related = related(story, 4);
        List<Object> relatedNews = new ArrayList<>();
        Set<Long> topicIds = new LinkedHashSet<>();
        topicIds.add(story.topic);
        for (Store.Story other : related) {
            relatedNews.add(obj("newsID", other.id, "timestamp", other.timestamp, "newsType", other.type,
                    "imageUrl", BASE + "/img/story/" + other.id + ".png", "title", other.title));
        }
        // The story's own topic, then those of its section's other stories.
        mStore.stories(other -> other.section == story.section).forEach(other -> topicIds.add(other.topic));
        List<Object> suggested = topicIds.stream().map(mStore.topics::get).filter(topic -> topic != null).limit(3)
                .map(topic -> obj("title", topic.title, "topicID", topic.id, "sectionPageURL", topicUrl(topic.id)))
                .collect(Collectors.toList());
        Map<String, Object> detail = obj("newsID", story.id, "shortName", "news", "title", story.title,
                "imageUrl", BASE + "/img/story/" + story.id + ".png", "timestamp", story.timestamp, "newsType", story.type,
                "identifier", "story-" + story.id, "description", description(story, related), "author", "Staff reporter",
                "summary", story.summary, "relatedNews", relatedNews);
        call.json(obj("newsDetail", detail, "suggestedTopic", suggested, "shareLink", shareLink(story),
                "dfp_addID_first", "stand-in/article-first", "dfp_addID_second", "stand-in/article-second",
                "dfp_bottom_ad_id", BOTTOM_AD));
    }

    private void photo(Http.Call call) throws IOException {
        Store.Story story = story(call, 2);
        List<Object> images = new ArrayList<>();
        for (int i = 0; i < story.extra.length; i++) {
            images.add(obj("newsID", story.id, "title", story.extra[i], "summary", story.extra[i], "newsType", 2,
                    "timestamp", story.timestamp, "imageUrl", BASE + "/img/photo/" + story.id + "-" + (i + 1) + ".png",
                    "shareLink", shareLink(story)));
        }
        call.json(obj("news", images, "totalCount", images.size(), "breakingNews", "", "dfp_bottom_ad_id", BOTTOM_AD,
                "sectionImage", BASE + "/img/story/" + story.id + ".png", "topicViewed", false));
    }

    private void video(Http.Call call) throws IOException {
        Store.Story story = story(call, 3);
        List<Store.Story> others = mStore.stories(other -> other.type == 3 && other != story);
        call.json(obj("videoUrl", VIDEO_URL, "relatedNews", items(others.subList(0, Math.min(6, others.size()))),
                "shareLink", shareLink(story), "dfp_bottom_ad_id", BOTTOM_AD, "title", story.title,
                "imageUrl", BASE + "/img/story/" + story.id + ".png", "newsID", story.id, "timestamp", story.timestamp,
                "newsType", 3, "identifier", "story-" + story.id, "shortName", "news"));
    }

    private void search(Http.Call call) throws IOException {
        String[] words = call.query.getOrDefault("q", "").trim().toLowerCase().split("\\s+");
        Predicate<Store.Story> matches = story -> {
            String text = (story.title + " " + story.summary).toLowerCase();
            for (String word : words) {
                if (!text.contains(word)) {
                    return false;
                }
            }
            return true;
        };
        List<Object> found = new ArrayList<>();
        for (Store.Story story : words[0].isEmpty() ? List.<Store.Story>of() : mStore.stories(matches)) {
            Map<String, Object> item = item(story);
            item.put("section", mStore.sectionTitles.getOrDefault(story.section, ""));
            found.add(item);
        }
        call.json(obj("news", found, "totalCount", found.size(), "dfp_bottom_ad_id", BOTTOM_AD));
    }

    /** Up to five titles: those that start with the text, then those that contain it. */
    private void suggest(Http.Call call) throws IOException {
        String text = call.query.getOrDefault("q", "").trim().toLowerCase();
        Set<String> titles = new LinkedHashSet<>();
        if (!text.isEmpty()) {
            mStore.stories.stream().filter(story -> story.title.toLowerCase().startsWith(text)).forEach(story -> titles.add(story.title));
            mStore.stories.stream().filter(story -> story.title.toLowerCase().contains(text)).forEach(story -> titles.add(story.title));
        }
        call.json(obj("suggestion", titles.stream().limit(5).collect(Collectors.toList())));
    }

    // ---- users and topics --------------------------------------------------------------------

    /** Exchanges a stand-in SDK's social token, "fb.<userId>" or "g.<accountEmail>", for an access token. */
    private void login(Http.Call call) throws IOException {
        call.personal = true;
        String facebook = call.header("ACCESSFBTOKEN");
        String google = call.header("ACCESSGTOKEN");
        String accessToken;
        if (facebook != null && facebook.startsWith("fb.") && facebook.length() > 3) {
            String id = facebook.substring(3);
            accessToken = mStore.signIn(facebook, "Facebook user " + id, id + "@facebook.example", BASE + "/img/user/fb-" + id + ".png");
        } else if (google != null && google.startsWith("g.") && google.length() > 2) {
            String email = google.substring(2);
            accessToken = mStore.signIn(google, email.split("@")[0], email, BASE + "/img/user/g-" + email + ".png");
        } else {
            throw fail(401, "Unknown social token");
        }
        Store.User user = mStore.usersByAccessToken.get(accessToken);
        call.json(obj("success", true, "accessToken", accessToken, "name", user.name, "emailID", user.email, "imageUrl", user.imageUrl));
    }

    private void myFeed(Http.Call call) throws IOException {
        Store.User user = user(call, false);
        call.json(news(call, mStore.stories(story -> user.followed.contains(story.topic)), "/img/section/myfeed.png"));
    }

    private Map<String, Object> topicList(List<Long> ids) {
        List<Object> topics = ids.stream().map(mStore.topics::get)
                .map(topic -> obj("title", topic.title, "topicID", topic.id, "sectionPageURL", topicUrl(topic.id)))
                .collect(Collectors.toList());
        return obj("topic", topics, "totalCount", topics.size());
    }

    /** /topic/<id> (the topic's tabs), /topic/<id>/news?page=N and /topic/<id>/overview. */
    private void topic(Http.Call call) throws IOException {
        Store.Topic topic = mStore.topics.get(number(call.segment(2)));
        if (topic == null) {
            throw fail(404, "No such topic: " + call.segment(2));
        }
        String url = topicUrl(topic.id);
        String image = BASE + "/img/topic/" + topic.id + ".png";
        List<Store.Story> stories = mStore.stories(story -> story.topic == topic.id);
        switch (call.segment(3)) {
            case "":
                call.json(obj("sectionId", topic.id, "layout_id", 1023, "title", topic.title, "title_nav", topic.title,
                        "imageUrl", image, "sectionPageURL", url, "children", List.of(
                                obj("layout_id", 1104, "title", "News", "sectionPageURL", url + "/news?page=@page"),
                                obj("layout_id", 1124, "title", "Overview", "sectionPageURL", url + "/overview"))));
                break;
            case "news": {
                Store.User user = user(call, true);
                call.json(obj("title", topic.title, "topicID", topic.id, "description", topic.description, "imageUrl", image,
                        "follow", user != null && user.followed.contains(topic.id), "followers", mStore.followers(topic),
                        "stories", stories.size(), "totalCount", stories.size(), "layout_id", 1104, "news", items(page(call, stories))));
                break;
            }
            case "overview": {
                Store.User user = user(call, true);
                Map<String, Object> overview = obj("title", topic.title, "topicID", topic.id, "description", topic.description,
                        "imageUrl", image, "followers", String.valueOf(mStore.followers(topic)), "stories", stories.size(),
                        "follow", user != null && user.followed.contains(topic.id));
                if (mStore.campaigns.containsKey(topic.campaign)) {
                    overview.put("campaign", obj("imageUrl", BASE + "/img/campaign/" + topic.campaign + ".png",
                            "campaignID", topic.campaign, "layoutID", 1025, "sectionPageURL", BASE + "/campaign/" + topic.campaign));
                }
                call.json(overview);
                break;
            }
            default:
                throw fail(404, "No such path");
        }
    }

    /** Follows (follow: YES) or unfollows (follow: NO) the topic in the topicID header. */
    private void follow(Http.Call call) throws IOException {
        Store.User user = user(call, false);
        Store.Topic topic = mStore.topics.get(number(String.valueOf(call.header("topicID"))));
        String follow = String.valueOf(call.header("follow"));
        if (topic == null) {
            throw fail(404, "No such topic");
        }
        if (!follow.equals("YES") && !follow.equals("NO")) {
            throw fail(400, "follow must be YES or NO");
        }
        String message;
        if (follow.equals("YES")) {
            message = user.followed.add(topic.id) ? "You are now following " + topic.title : "You already follow " + topic.title;
        } else {
            message = user.followed.remove(topic.id) ? "You have unfollowed " + topic.title : "You do not follow " + topic.title;
        }
        call.json(obj("success", true, "message", message, "follow", follow));
    }

    /** A daily brief: the newest stories of the sections named in the URL. */
    private void brief(Http.Call call) throws IOException {
        Set<Long> sections = new LinkedHashSet<>();
        for (String id : call.query.getOrDefault("sections", "").split(",")) {
            sections.add(number(id));
        }
        List<Store.Story> stories = mStore.stories(story -> story.type == 1 && sections.contains((long) story.section));
        stories = stories.subList(0, Math.min(PAGE_SIZE, stories.size()));
        call.json(obj("news", items(stories), "dfp_bottom_ad_id", BOTTOM_AD, "sectionImage",
                BASE + "/img/brief/" + String.join("-", call.query.get("sections").split(",")) + ".png", "totalCount", stories.size()));
    }

    // ---- campaigns and feedback --------------------------------------------------------------

    /** /campaign/<id> (details), GET /campaign/<id>/form (the entry form), POST /campaign/<id>/form (an entry). */
    private void campaign(Http.Call call) throws IOException {
        int id = (int) number(call.segment(2));
        JsonObject campaign = mStore.campaigns.get(id);
        if (campaign == null || !call.segment(3).isEmpty() && !call.segment(3).equals("form")) {
            throw fail(404, "No such campaign");
        }
        if (call.segment(3).isEmpty()) {
            Store.User user = user(call, true);
            boolean canSubmit = !mStore.hasEntered(id, user);
            call.json(obj("formUrl", BASE + "/campaign/" + id + "/form", "description", campaign.get("description").getAsString(),
                    "imageUrl", BASE + "/img/campaign/" + id + ".png", "message", canSubmit ? "" : campaign.get("message").getAsString(),
                    "canSumbit", canSubmit, "entries", mStore.entries.getOrDefault(id, List.of()).size(),
                    "timestamp", mStore.minutesAgo(campaign.get("minutesAgo").getAsString())));
        } else if (call.method.equals("GET")) {
            call.json(obj("formData", campaign.get("formData")));
        } else {
            call.require("POST");
            Store.User user = user(call, true);
            String refusal = mStore.hasEntered(id, user) ? campaign.get("message").getAsString() : null;
            JsonObject form = null;
            byte[] zip = Http.multipartPart(call.header("Content-Type"), call.body, "formdata");
            if (refusal == null && zip == null) {
                refusal = "The entry has no formdata part";
            } else if (refusal == null) {
                try {
                    form = unzipForm(zip);
                    refusal = form == null ? "The entry is not a zip holding sampleData.txt" : missingField(campaign, form);
                } catch (IOException | RuntimeException e) {
                    refusal = "The entry could not be read: " + e.getMessage();
                }
            }
            if (refusal != null) {
                call.json(obj("success", false, "message", refusal));
                return;
            }
            mStore.addEntry(id, user, form);
            call.json(obj("success", true, "message", "Thank you! Your entry has been received."));
        }
    }

    private static JsonObject unzipForm(byte[] zip) throws IOException {
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip))) {
            for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
                if (entry.getName().equals("sampleData.txt")) {
                    return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
                }
            }
        }
        return null;
    }

    /**
     * The refusal for the first field of the campaign's form that the entry leaves empty though it
     * is required, or fills against its inputType (FIELD_FORMATS), or null.
     */
    private static String missingField(JsonObject campaign, JsonObject entry) {
        Map<Integer, String> values = new HashMap<>();
        for (JsonElement section : entry.getAsJsonArray("formData")) {
            for (JsonElement content : section.getAsJsonObject().getAsJsonArray("content")) {
                JsonObject field = content.getAsJsonObject();
                JsonElement value = field.get("value");
                values.put(field.get("inputID").getAsInt(), value == null || value.isJsonNull() ? "" : value.getAsString());
            }
        }
        for (JsonElement section : campaign.getAsJsonArray("formData")) {
            for (JsonElement content : section.getAsJsonObject().getAsJsonArray("content")) {
                JsonObject field = content.getAsJsonObject();
                String value = values.getOrDefault(field.get("inputID").getAsInt(), "");
                if (field.get("required").getAsBoolean() && value.isBlank()) {
                    return "Please fill in " + field.get("title").getAsString();
                }
                String format = field.has("inputType") ? FIELD_FORMATS.get(field.get("inputType").getAsString()) : null;
                if (format != null && !value.isEmpty() && !value.matches(format)) {
                    return "Please enter a valid " + field.get("title").getAsString();
                }
            }
        }
        return null;
    }

    private void feedback(Http.Call call) throws IOException {
        call.require("POST");
        Map<String, String> form = call.form();
        Map<String, String> fields = new LinkedHashMap<>();
        for (String name : FEEDBACK_FIELDS) {
            String value = form.getOrDefault(name, "").trim();
            if (value.isEmpty()) {
                call.json(obj("success", "false", "message", "Please fill in the " + name));
                return;
            }
            fields.put(name, value);
        }
        mStore.addFeedback(fields);
        call.json(obj("success", "true", "message", "Thank you for your feedback, " + fields.get("name") + "."));
    }

    // ---- notifications and push --------------------------------------------------------------

    /** The last `count` notifications for the device_type header, newest first. */
    private void notifications(Http.Call call) throws IOException {
        if (!call.segment(2).equals("notificationList")) {
            throw fail(404, "No such path");
        }
        int count = (int) number(call.header("count") == null ? "10" : call.header("count"));
        String deviceType = call.header("device_type");
        List<String[]> rows = mStore.notifications.stream().filter(row -> deviceType == null || row[4].equals(deviceType))
                .collect(Collectors.toList());
        List<Object> latest = new ArrayList<>();
        for (int i = rows.size() - 1; i >= Math.max(0, rows.size() - count); i--) {
            String[] row = rows.get(i);
            String target = row[3].startsWith("/") ? BASE + row[3] : row[3];
            latest.add(obj("message", row[6], "timestamp", String.valueOf(mStore.minutesAgo(row[2])),
                    "type", Integer.parseInt(row[1]), "_id", row[0], "target_uri", target, "title", row[5], "device_type", row[4]));
        }
        call.json(obj("status", "1", "latestNotification", latest));
    }

    /** /pushservice (or /pushServiceDev) + /accessKey, /user, /userNodes[/<regId>], /deleteUser. */
    private void push(Http.Call call) throws IOException {
        call.personal = true;
        String operation = call.segment(2);
        if (operation.equals("accessKey")) {
            call.require("POST");
            JsonObject request = call.jsonBody();
            if (text(request, "user_name").isEmpty() || text(request, "password").isEmpty()) {
                throw fail(401, "user_name and password are needed");
            }
            call.json(obj("accessKey", mStore.newAccessKey(), "expiresInSeconds", String.valueOf(Store.ACCESS_KEY_SECONDS), "status", "1"));
            return;
        }
        String accessKey = call.header("Access-Key");
        if (!mStore.isAccessKey(accessKey)) {
            throw fail(401, "Unknown or expired Access-Key");
        }
        if (operation.equals("user")) {
            call.require("POST");
            JsonObject request = call.jsonBody();
            if (text(request, "device_token").isEmpty()) {
                throw fail(400, "device_token is needed");
            }
            Store.Device device = mStore.register(text(request, "device_token"), text(request, "device_type"),
                    text(request, "startTime"), text(request, "endTime"));
            call.json(obj("regId", device.regId, "status", "1"));
        } else if (operation.equals("userNodes") && call.method.equals("GET")) {
            Store.Device device = device(call.segment(3));
            call.json(obj("status", "1", "allNodes", mStore.notificationNodes, "userNodes", device.nodes));
        } else if (operation.equals("userNodes")) {
            call.require("POST");
            JsonObject request = call.jsonBody();
            Store.Device device = device(text(request, "regId"));
            List<String> nodes = new ArrayList<>();
            if (request.has("nodes") && request.get("nodes").isJsonArray()) {
                request.getAsJsonArray("nodes").forEach(node -> nodes.add(node.getAsString()));
            }
            nodes.retainAll(mStore.notificationNodes);
            device.nodes = nodes;
            call.json(obj("status", "1", "regId", device.regId));
        } else if (operation.equals("deleteUser")) {
            call.require("POST");
            mStore.devices.remove(device(text(call.jsonBody(), "regId")).regId);
            call.json(obj("accessKey", accessKey, "status", "1"));
        } else {
            throw fail(404, "No such path");
        }
    }

    private Store.Device device(String regId) {
        Store.Device device = mStore.devices.get(regId);
        if (device == null) {
            throw fail(404, "No such device: " + regId);
        }
        return device;
    }

    private static String text(JsonObject object, String name) {
        JsonElement value = object.get(name);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    // ---- pages and media ---------------------------------------------------------------------

    private void page(Http.Call call) throws IOException {
        String[] page = mStore.pages.get(call.segment(2));
        if (page == null) {
            throw fail(404, "No such page");
        }
        call.page(page[0], page[1]);
    }

    /** Shared links end in "type=<type>/id=<id>", the form the app's deep links read. */
    static String shareLink(Store.Story story) {
        return BASE + "/share/type=" + story.type + "/id=" + story.id;
    }

    private void storyPage(Http.Call call) throws IOException {
        Store.Story story = mStore.story(number(call.segment(call.path.length - 1).replaceFirst(".*=", "")));
        if (story == null) {
            throw fail(404, "No such item");
        }
        call.page(story.title, "<img src=\"" + BASE + "/img/story/" + story.id + ".png\" width=\"100%\">"
                + description(story, related(story, 1)));
    }

    private void media(Http.Call call) throws IOException {
        String name = URLDecoder.decode(call.segment(2), StandardCharsets.UTF_8);
        Path file = mStore.mediaDir.resolve(name);
        if (!name.matches("[\\w.-]+") || !Files.isRegularFile(file)) {
            throw fail(404, "No such media");
        }
        call.send(200, "video/mp4", Files.readAllBytes(file));
    }
}
