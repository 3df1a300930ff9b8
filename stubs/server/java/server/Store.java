package server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/**
 * The stand-in server's data, loaded fresh from the files under stubs/server/data, and the state
 * it keeps while it runs: users and their access tokens and followed topics, campaign entries,
 * feedback, push access keys and registered devices.
 */
final class Store {

    static final class Story {
        long id;
        int section;
        int type;
        long topic;
        long timestamp;
        String title;
        String summary;
        String[] extra;
    }

    static final class Topic {
        long id;
        String title;
        int followers;
        int campaign;
        String description;
    }

    static final class User {
        String name;
        String email;
        String imageUrl;
        final Set<Long> followed = new LinkedHashSet<>();
    }

    static final class Device {
        String regId;
        String token;
        String type;
        String startTime;
        String endTime;
        List<String> nodes = new ArrayList<>();
    }

    static final long ACCESS_KEY_SECONDS = 3600;

    private final SecureRandom mRandom = new SecureRandom();
    private final Path mFeedbackFile;

    /** Data times ("minutes ago") count back from here. */
    final long loadedAt = System.currentTimeMillis();
    final JsonObject config;
    final Map<Integer, String> sectionTitles = new HashMap<>();
    final Map<Integer, String> homeSectionTitles = new HashMap<>();
    final List<String> notificationNodes;
    /** Newest first. */
    final List<Story> stories = new ArrayList<>();
    final Map<Long, Topic> topics = new LinkedHashMap<>();
    final Map<Integer, JsonObject> campaigns = new HashMap<>();
    final List<String[]> notifications;
    final Map<String, String[]> pages = new HashMap<>();
    final Path mediaDir;

    final Map<String, User> usersBySocialToken = new HashMap<>();
    final Map<String, User> usersByAccessToken = new HashMap<>();
    final Map<Integer, List<JsonObject>> entries = new HashMap<>();
    final Map<Integer, Set<User>> entrants = new HashMap<>();
    final List<Map<String, String>> feedback = new ArrayList<>();
    final Map<String, Long> accessKeyExpiry = new HashMap<>();
    final Map<String, Device> devices = new HashMap<>();

    Store(Path dir, String base) throws IOException {
        config = absolute(JsonParser.parseString(Files.readString(dir.resolve("config.json"))), base).getAsJsonObject();
        for (JsonElement group : config.getAsJsonArray("appMenu")) {
            collectSections(group.getAsJsonObject().getAsJsonArray("sections"), base + "/sections/");
        }
        for (JsonElement item : config.getAsJsonArray("customizableSectionList")) {
            JsonObject section = item.getAsJsonObject();
            homeSectionTitles.put(section.get("sectionID").getAsInt(), section.get("title").getAsString());
        }
        notificationNodes = List.of(config.getAsJsonObject("customAPI").get("available_categories").getAsString().split(","));
        for (String[] row : rows(dir.resolve("stories.tsv"))) {
            Story story = new Story();
            story.id = Long.parseLong(row[0]);
            story.section = Integer.parseInt(row[1]);
            story.type = Integer.parseInt(row[2]);
            story.topic = Long.parseLong(row[3]);
            story.timestamp = minutesAgo(row[4]);
            story.title = row[5];
            story.summary = row[6];
            story.extra = row.length > 7 && !row[7].isEmpty() ? row[7].split(story.type == 2 ? ";" : "\\|") : new String[0];
            stories.add(story);
        }
        stories.sort(Comparator.comparingLong((Story story) -> story.timestamp).reversed());
        for (String[] row : rows(dir.resolve("topics.tsv"))) {
            Topic topic = new Topic();
            topic.id = Long.parseLong(row[0]);
            topic.title = row[1];
            topic.followers = Integer.parseInt(row[2]);
            topic.campaign = Integer.parseInt(row[3]);
            topic.description = row[4];
            topics.put(topic.id, topic);
        }
        for (JsonElement campaign : JsonParser.parseString(Files.readString(dir.resolve("campaigns.json"))).getAsJsonArray()) {
            campaigns.put(campaign.getAsJsonObject().get("campaignID").getAsInt(), campaign.getAsJsonObject());
        }
        notifications = rows(dir.resolve("notifications.tsv"));
        for (String[] row : rows(dir.resolve("pages.tsv"))) {
            pages.put(row[0], new String[]{row[1], row[2]});
        }
        mediaDir = dir.resolve("media");
        mFeedbackFile = Path.of("target", "stand-in", "feedback.txt");
    }

    long minutesAgo(String minutes) {
        return loadedAt - Long.parseLong(minutes) * 60_000;
    }

    private static List<String[]> rows(Path file) throws IOException {
        return Files.readAllLines(file, StandardCharsets.UTF_8).stream()
                .filter(line -> !line.isBlank() && !line.startsWith("#"))
                .map(line -> line.split("\t", -1))
                .collect(Collectors.toList());
    }

    /** Every string starting with "/" in the data becomes a URL of this server. */
    private static JsonElement absolute(JsonElement element, String base) {
        if (element.isJsonObject()) {
            for (Map.Entry<String, JsonElement> entry : element.getAsJsonObject().entrySet()) {
                entry.setValue(absolute(entry.getValue(), base));
            }
        } else if (element.isJsonArray()) {
            JsonArray array = element.getAsJsonArray();
            for (int i = 0; i < array.size(); i++) {
                array.set(i, absolute(array.get(i), base));
            }
        } else if (element.isJsonPrimitive() && element.getAsJsonPrimitive().isString() && element.getAsString().startsWith("/")) {
            return new JsonPrimitive(base + element.getAsString());
        }
        return element;
    }

    /** Section titles come from the drawer items whose list URL is /sections/<id>. */
    private void collectSections(JsonArray items, String sectionsUrl) {
        for (JsonElement element : items) {
            JsonObject item = element.getAsJsonObject();
            if (item.has("sectionPageURL") && item.get("sectionPageURL").getAsString().startsWith(sectionsUrl)) {
                String id = item.get("sectionPageURL").getAsString().substring(sectionsUrl.length()).split("\\?")[0];
                sectionTitles.putIfAbsent(Integer.parseInt(id), item.get("title").getAsString());
            }
            if (item.has("children")) {
                collectSections(item.getAsJsonArray("children"), sectionsUrl);
            }
        }
    }

    List<Story> stories(Predicate<Story> filter) {
        return stories.stream().filter(filter).collect(Collectors.toList());
    }

    Story story(long id) {
        return stories.stream().filter(story -> story.id == id).findFirst().orElse(null);
    }

    String newToken() {
        byte[] bytes = new byte[16];
        mRandom.nextBytes(bytes);
        StringBuilder token = new StringBuilder();
        for (byte b : bytes) {
            token.append(String.format("%02x", b));
        }
        return token.toString();
    }

    /** Finds or creates the user of a social token and issues a new access token for them. */
    String signIn(String socialToken, String name, String email, String imageUrl) {
        User user = usersBySocialToken.computeIfAbsent(socialToken, token -> new User());
        user.name = name;
        user.email = email;
        user.imageUrl = imageUrl;
        String accessToken = newToken();
        usersByAccessToken.put(accessToken, user);
        return accessToken;
    }

    int followers(Topic topic) {
        int count = topic.followers;
        for (User user : new LinkedHashSet<>(usersByAccessToken.values())) {
            count += user.followed.contains(topic.id) ? 1 : 0;
        }
        return count;
    }

    void addEntry(int campaign, User user, JsonObject form) {
        entries.computeIfAbsent(campaign, id -> new ArrayList<>()).add(form);
        if (user != null) {
            entrants.computeIfAbsent(campaign, id -> new LinkedHashSet<>()).add(user);
        }
    }

    boolean hasEntered(int campaign, User user) {
        return user != null && entrants.getOrDefault(campaign, Set.of()).contains(user);
    }

    void addFeedback(Map<String, String> fields) throws IOException {
        feedback.add(fields);
        Files.createDirectories(mFeedbackFile.getParent());
        Files.writeString(mFeedbackFile, new Gson().toJson(fields) + System.lineSeparator(), StandardCharsets.UTF_8,
                StandardOpenOption.CREATE, StandardOpenOption.APPEND);
    }

    String newAccessKey() {
        String key = newToken();
        accessKeyExpiry.put(key, System.currentTimeMillis() + ACCESS_KEY_SECONDS * 1000);
        return key;
    }

    boolean isAccessKey(String key) {
        Long expiry = key == null ? null : accessKeyExpiry.get(key);
        return expiry != null && expiry > System.currentTimeMillis();
    }

    /** Registers a device token, or updates the times of one already registered. */
    Device register(String token, String type, String startTime, String endTime) {
        Device device = devices.values().stream().filter(known -> known.token.equals(token)).findFirst().orElse(null);
        if (device == null) {
            device = new Device();
            device.regId = newToken();
            device.token = token;
            devices.put(device.regId, device);
        }
        device.type = type;
        device.startTime = startTime;
        device.endTime = endTime;
        return device;
    }
}
