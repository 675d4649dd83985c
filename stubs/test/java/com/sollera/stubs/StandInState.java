// Stands in for what the outside servers keep (SolleRa API database, S3 bucket, blog, Facebook
// accounts and tokens): in-memory state seeded from standin-data.json and changed by the calls.
package com.sollera.stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;

import javax.imageio.ImageIO;

public class StandInState {
    public static final String[] NETWORKS = {"facebook", "twitter", "instagram", "soundcloud", "youtube", "mixcloud"};

    public static class FbPage { public String id, name; public boolean published; public List<String> perms = new ArrayList<>(); }
    public static class FbUser { public String id, name, email; public List<FbPage> accounts = new ArrayList<>(); }
    public static class FbToken { public String token, userId; public Set<String> scopes; public long expiresAt; }
    public static class User { public int id; public String fbUserId, plan, fbToken; }
    public static class Page {
        public int id, userId;
        public String fbPageId, name, slug, timezone, photoUrl;
        /** Connected networks, each with its user name there. */
        public Map<String, String> networks = new LinkedHashMap<>();
    }
    public static class Post {
        public int id, pageId;
        public String message, timezoneName, photoUrl;
        public Instant publishAt, publishedAt;
        public boolean tweet, facebook;
    }
    /** One request served by a stand-in; server is api, staging, s3, blog or graph. */
    public static class Call {
        public String server, method, path, body;
        public int status;
        @Override public String toString() { return server + " " + method + " " + path + " -> " + status; }
    }

    public final Map<String, FbUser> fbUsers = new LinkedHashMap<>();
    public final Map<String, FbToken> fbTokens = new HashMap<>();
    public final Map<Integer, User> users = new LinkedHashMap<>();
    /** SolleRa tokens issued, to user id. */
    public final Map<String, Integer> tokens = new HashMap<>();
    public final Map<Integer, Page> pages = new LinkedHashMap<>();
    public final Map<Integer, Post> posts = new LinkedHashMap<>();
    /** Page id, network, day: followers on that day. */
    public final Map<Integer, Map<String, TreeMap<LocalDate, Integer>>> followers = new HashMap<>();
    /** S3 bucket: key to bytes and content type. */
    public final Map<String, byte[]> objects = new HashMap<>();
    public final Map<String, String> objectTypes = new HashMap<>();
    public final List<JsonObject> blogPosts = new ArrayList<>();
    public final List<Call> calls = Collections.synchronizedList(new ArrayList<Call>());

    public String minSupportedVersion, currentVersion, accessKey, secretKey, uploadPath, keyPrefix;
    public int cacheTime, reservedPerMedia, shortUrlLength, shortUrlLengthHttps;
    public long maxImageFileSize;
    /** Answers of /stats/today that are still 202 (not ready) before it answers the counts. */
    public int todayNotReady;
    /** Answers of /stats/latest that are still 202 (not ready) before it answers the counts. */
    public int latestNotReady;
    /** API requests still to be answered 500 (a server fault) before it answers normally again. */
    public int apiServerErrors;
    /** API requests still to be dropped unanswered (the connection closes: a network fault). */
    public int apiDropped;
    /** Graph answers every call with a server error while set. */
    public boolean graphFails;
    /** While set the HTTP stand-ins close every connection unanswered, as when the device has no network. */
    public boolean offline;
    /** The Facebook user who signs in on the Facebook login page. */
    public String facebookLoginUser;
    private int mNextId = 1000;

    StandInState(JsonObject d) {
        JsonObject c = d.getAsJsonObject("config");
        minSupportedVersion = c.get("min_supported_version").getAsString();
        currentVersion = c.get("current_version").getAsString();
        cacheTime = c.get("cache_time").getAsInt();
        reservedPerMedia = c.get("twitter_characters_reserved_per_media").getAsInt();
        shortUrlLength = c.get("twitter_short_url_length").getAsInt();
        shortUrlLengthHttps = c.get("twitter_short_url_length_https").getAsInt();
        accessKey = c.get("access_key").getAsString();
        secretKey = c.get("secret_key").getAsString();
        uploadPath = c.get("upload_path").getAsString();
        keyPrefix = c.get("key_prefix").getAsString();
        maxImageFileSize = c.get("max_image_file_size").getAsLong();
        for (Map.Entry<String, JsonElement> e : d.getAsJsonObject("images").entrySet()) {
            putImage(e.getKey(), e.getValue().getAsString());
        }
        facebookLoginUser = d.get("facebook_login_user").getAsString();
        for (JsonElement e : d.getAsJsonArray("facebook_users")) {
            JsonObject o = e.getAsJsonObject();
            FbUser u = new FbUser();
            u.id = o.get("id").getAsString();
            u.name = o.get("name").getAsString();
            u.email = o.get("email").getAsString();
            for (JsonElement a : o.getAsJsonArray("accounts")) {
                JsonObject ao = a.getAsJsonObject();
                FbPage p = new FbPage();
                p.id = ao.get("id").getAsString();
                p.name = ao.get("name").getAsString();
                p.published = ao.get("is_published").getAsBoolean();
                for (JsonElement perm : ao.getAsJsonArray("perms")) p.perms.add(perm.getAsString());
                u.accounts.add(p);
            }
            fbUsers.put(u.id, u);
        }
        for (JsonElement e : d.getAsJsonArray("users")) {
            JsonObject o = e.getAsJsonObject();
            User u = new User();
            u.id = o.get("id").getAsInt();
            u.fbUserId = o.get("facebook_user").getAsString();
            u.plan = o.get("plan").getAsString();
            users.put(u.id, u);
        }
        LocalDate today = today();
        for (JsonElement e : d.getAsJsonArray("pages")) {
            JsonObject o = e.getAsJsonObject();
            Page p = new Page();
            p.id = o.get("id").getAsInt();
            p.userId = o.get("user").getAsInt();
            p.fbPageId = o.get("facebook_page").getAsString();
            p.name = o.get("name").getAsString();
            p.slug = o.get("slug").getAsString();
            p.timezone = o.get("timezone").getAsString();
            p.photoUrl = o.get("photo_url").getAsString();
            for (Map.Entry<String, JsonElement> n : o.getAsJsonObject("networks").entrySet()) {
                p.networks.put(n.getKey(), n.getValue().getAsString());
            }
            Map<String, TreeMap<LocalDate, Integer>> byNetwork = new HashMap<>();
            for (Map.Entry<String, JsonElement> n : o.getAsJsonObject("followers").entrySet()) {
                JsonArray counts = n.getValue().getAsJsonArray();
                TreeMap<LocalDate, Integer> days = new TreeMap<>();
                for (int i = 0; i < counts.size(); i++) {
                    days.put(today.minusDays(counts.size() - 1 - i), counts.get(i).getAsInt());
                }
                byNetwork.put(n.getKey(), days);
            }
            followers.put(p.id, byNetwork);
            pages.put(p.id, p);
        }
        long now = System.currentTimeMillis();
        for (JsonElement e : d.getAsJsonArray("posts")) {
            JsonObject o = e.getAsJsonObject();
            Post p = new Post();
            p.id = o.get("id").getAsInt();
            p.pageId = o.get("page").getAsInt();
            p.message = o.get("message").getAsString();
            p.publishAt = Instant.ofEpochMilli(now + o.get("minutes_from_now").getAsLong() * 60000L);
            if (p.publishAt.toEpochMilli() < now) p.publishedAt = p.publishAt;
            p.timezoneName = o.get("timezone_name").getAsString();
            p.tweet = o.get("tweet").getAsBoolean();
            p.facebook = o.get("post_to_facebook").getAsBoolean();
            p.photoUrl = o.has("photo_url") ? o.get("photo_url").getAsString() : null;
            posts.put(p.id, p);
        }
        for (JsonElement e : d.getAsJsonArray("blog_posts")) blogPosts.add(e.getAsJsonObject());
    }

    /** The calendar day the servers count in (UTC, as the app asks for stats). */
    public static LocalDate today() {
        return LocalDate.now(ZoneOffset.UTC);
    }

    synchronized int nextId() {
        return mNextId++;
    }

    /** The Facebook login page grants these scopes to the user with a fresh token (valid 60 days). */
    public synchronized String issueFacebookToken(String fbUserId, Collection<String> scopes) {
        if (!fbUsers.containsKey(fbUserId)) throw new IllegalArgumentException("no Facebook user " + fbUserId);
        FbToken t = new FbToken();
        t.token = "EAAB" + UUID.randomUUID().toString().replace("-", "");
        t.userId = fbUserId;
        t.scopes = new HashSet<>(scopes);
        t.expiresAt = System.currentTimeMillis() + 60L * 24 * 3600 * 1000;
        fbTokens.put(t.token, t);
        return t.token;
    }

    /** A Facebook token this stand-in issued and that has not expired, else null. */
    public synchronized FbToken facebookToken(String token) {
        FbToken t = token == null ? null : fbTokens.get(token);
        return t != null && t.expiresAt > System.currentTimeMillis() ? t : null;
    }

    public synchronized String issueToken(int userId) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, userId);
        return token;
    }

    public synchronized User userForToken(String token) {
        Integer id = token == null ? null : tokens.get(token);
        return id == null ? null : users.get(id);
    }

    public synchronized User userForFacebook(String fbUserId) {
        for (User u : users.values()) if (u.fbUserId.equals(fbUserId)) return u;
        return null;
    }

    public synchronized List<Page> pagesOf(int userId) {
        List<Page> list = new ArrayList<>();
        for (Page p : pages.values()) if (p.userId == userId) list.add(p);
        return list;
    }

    /** Posts of the page not published yet, earliest first. */
    public synchronized List<Post> scheduledPosts(int pageId) {
        List<Post> list = new ArrayList<>();
        for (Post p : posts.values()) if (p.pageId == pageId && p.publishedAt == null) list.add(p);
        Collections.sort(list, (a, b) -> a.publishAt.compareTo(b.publishAt));
        return list;
    }

    /** Followers counted on the day, or on the last day before it that has a count; 0 if none. */
    public synchronized int followers(int pageId, String network, LocalDate day) {
        Map<String, TreeMap<LocalDate, Integer>> byNetwork = followers.get(pageId);
        TreeMap<LocalDate, Integer> days = byNetwork == null ? null : byNetwork.get(network);
        Map.Entry<LocalDate, Integer> e = days == null ? null : days.floorEntry(day);
        return e == null ? 0 : e.getValue();
    }

    public synchronized void setFollowers(int pageId, String network, LocalDate day, int count) {
        if (!followers.containsKey(pageId)) followers.put(pageId, new HashMap<String, TreeMap<LocalDate, Integer>>());
        Map<String, TreeMap<LocalDate, Integer>> byNetwork = followers.get(pageId);
        if (!byNetwork.containsKey(network)) byNetwork.put(network, new TreeMap<LocalDate, Integer>());
        byNetwork.get(network).put(day, count);
    }

    /** Stores a small PNG of one colour in the bucket, for page photos and blog images. */
    public synchronized void putImage(String key, String color) {
        BufferedImage img = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.decode(color).getRGB();
        for (int y = 0; y < 96; y++) for (int x = 0; x < 96; x++) img.setRGB(x, y, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        objects.put(key, out.toByteArray());
        objectTypes.put(key, "image/png");
    }

    /** Calls served by one stand-in (api, staging, s3, blog, graph), oldest first. */
    public List<Call> callsTo(String server) {
        List<Call> list = new ArrayList<>();
        synchronized (calls) {
            for (Call c : calls) if (c.server.equals(server)) list.add(c);
        }
        return list;
    }
}
