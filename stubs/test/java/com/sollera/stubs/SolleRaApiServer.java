// Stands in for the SolleRa API server (api_url and staging_api_url) and its social-network connect
// pages (/connect/<network>): every endpoint of SolleRaApi, answered from StandIns.state().
package com.sollera.stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sollera.stubs.StandInState.FbPage;
import com.sollera.stubs.StandInState.FbToken;
import com.sollera.stubs.StandInState.Page;
import com.sollera.stubs.StandInState.Post;
import com.sollera.stubs.StandInState.User;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.temporal.ChronoUnit;
import java.util.Base64;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

class SolleRaApiServer extends StandInServer {
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss'Z'").withZone(ZoneOffset.UTC);
    private static final Pattern PAGE = Pattern.compile("/v1/pages/(\\d+)(/posts|/posts/(\\d+)|/stats|/stats/latest|/stats/today)?");
    private static final Pattern CONNECT = Pattern.compile("/connect/(twitter|instagram|soundcloud|youtube)");
    /** Stats keys of the networks, in StandInState.NETWORKS order. */
    private static final String[] STATS_KEYS = {"facebook", "twitter", "instagram", "sound_cloud", "you_tube", "mixcloud"};

    SolleRaApiServer(String name, int port) {
        super(name, port);
    }

    @Override
    void answer(Req r) throws IOException {
        StandInState s = StandIns.state();
        String m = r.method, p = r.path;
        Matcher connect = CONNECT.matcher(p);
        if (s.apiDropped > 0) {
            s.apiDropped--;
            return;
        }
        if (s.apiServerErrors > 0) {
            s.apiServerErrors--;
            r.json(500, error("server", "failed"));
            return;
        }
        if (m.equals("GET") && p.equals("/v1/public_config")) {
            r.json(200, obj("public_config", obj("app", app(s))));
        } else if (m.equals("POST") && p.equals("/v1/tokens/exchange_fb_token")) {
            FbToken t = s.facebookToken(str(r.json(), "token"));
            User u = t == null ? null : s.userForFacebook(t.userId);
            if (t == null) r.json(401, error("token", "is not a valid Facebook token"));
            else if (u == null) r.json(404, error("user", "has not registered"));
            else {
                u.fbToken = t.token;
                r.json(200, obj("token", s.issueToken(u.id)));
            }
        } else if (m.equals("POST") && p.equals("/v1/register")) {
            register(s, r);
        } else if (m.equals("GET") && connect.matches()) {
            User u = s.userForToken(r.query.get("access_token"));
            Page page = u == null ? null : ownPage(s, u, r.query.get("page_id"));
            String network = connect.group(1);
            if (page != null) page.networks.put(network, page.slug);
            r.send(302, null, null, "Location", mBase + "/connections/" + network + (page != null ? "_success" : "_failure"));
        } else if (m.equals("GET") && p.startsWith("/connections/")) {
            r.html(200, "<html><body>" + (p.endsWith("_success") ? "Connected." : "Could not connect.") + "</body></html>");
        } else {
            String auth = r.header("Authorization");
            User u = s.userForToken(auth != null && auth.startsWith("Bearer ") ? auth.substring(7) : null);
            if (u == null) r.json(401, error("token", "is missing or invalid"));
            else signedIn(s, u, r);
        }
    }

    private void register(StandInState s, Req r) throws IOException {
        JsonObject b = r.json();
        FbToken t = s.facebookToken(str(b, "fb_token"));
        if (t == null) {
            r.json(401, error("fb_token", "is not a valid Facebook token"));
            return;
        }
        if (s.userForFacebook(t.userId) != null) {
            r.json(422, error("user", "is already registered"));
            return;
        }
        FbPage chosen = null;
        for (FbPage fp : s.fbUsers.get(t.userId).accounts) {
            if (fp.id.equals(str(b, "fb_page_id")) && fp.published && fp.perms.contains("CREATE_CONTENT")) chosen = fp;
        }
        if (chosen == null || !t.scopes.contains("manage_pages")) {
            r.json(422, error("fb_page_id", "is not a page this user can post to"));
            return;
        }
        User u = new User();
        u.id = s.nextId();
        u.fbUserId = t.userId;
        u.plan = "free";
        u.fbToken = t.token;
        s.users.put(u.id, u);
        Page page = new Page();
        page.id = s.nextId();
        page.userId = u.id;
        page.fbPageId = chosen.id;
        page.name = chosen.name;
        page.slug = chosen.name.toLowerCase().replaceAll("[^a-z0-9]+", "-");
        page.timezone = "UTC";
        s.putImage("pages/" + page.id + ".png", String.format("#%06x", chosen.id.hashCode() & 0x7f7f7f));
        page.photoUrl = s.uploadPath + "pages/" + page.id + ".png";
        page.networks.put("facebook", chosen.name);
        s.pages.put(page.id, page);
        r.json(201, obj("token", s.issueToken(u.id)));
    }

    private void signedIn(StandInState s, User u, Req r) throws IOException {
        String m = r.method, p = r.path;
        Matcher pm = PAGE.matcher(p);
        if (m.equals("GET") && p.equals("/v1/me")) {
            r.json(200, obj("user", obj("id", u.id, "plan", u.plan)));
        } else if (m.equals("GET") && p.equals("/v1/config_data")) {
            r.json(200, obj("config", obj("app", app(s),
                    "publisher", obj("twitter_characters_reserved_per_media", s.reservedPerMedia,
                            "twitter_short_url_length", s.shortUrlLength,
                            "twitter_short_url_length_https", s.shortUrlLengthHttps),
                    "uploads", uploads(s))));
        } else if (m.equals("GET") && p.equals("/v1/pages")) {
            JsonArray list = new JsonArray();
            for (Page page : s.pagesOf(u.id)) list.add(page(s, page));
            r.json(200, obj("pages", list));
        } else if (m.equals("POST") && p.equals("/v1/users/connect_fb")) {
            FbToken t = s.facebookToken(str(r.json(), "token"));
            if (t == null || !t.userId.equals(u.fbUserId)) r.json(422, error("token", "is not a Facebook token of this user"));
            else if (!t.scopes.contains("publish_stream") || !t.scopes.contains("manage_pages")) r.json(422, error("token", "lacks publish_stream and manage_pages"));
            else {
                u.fbToken = t.token;
                for (Page page : s.pagesOf(u.id)) {
                    for (FbPage fp : s.fbUsers.get(u.fbUserId).accounts) if (fp.id.equals(page.fbPageId)) page.networks.put("facebook", fp.name);
                }
                r.json(200, obj("success", true));
            }
        } else if (m.equals("GET") && (p.equals("/v1/users/check_fb") || p.equals("/v1/users/check_twitter"))) {
            Page page = ownPage(s, u, r.query.get("page_id"));
            FbToken t = s.facebookToken(u.fbToken);
            if (page == null) r.json(404, error("page_id", "not found"));
            else if (p.endsWith("_fb")) r.json(200, obj("success", page.networks.containsKey("facebook") && t != null && t.scopes.contains("publish_stream")));
            else r.json(200, obj("success", page.networks.containsKey("twitter")));
        } else if (pm.matches()) {
            Page page = ownPage(s, u, pm.group(1));
            String sub = pm.group(2) == null ? "" : pm.group(2);
            if (page == null) r.json(404, error("page", "not found"));
            else if (m.equals("GET") && sub.isEmpty()) r.json(200, page(s, page));
            else if (sub.equals("/posts") && m.equals("GET")) {
                JsonArray list = new JsonArray();
                for (Post post : s.scheduledPosts(page.id)) list.add(post(post));
                r.json(200, obj("posts", list));
            } else if (sub.equals("/posts") && m.equals("POST")) {
                Post post = new Post();
                post.pageId = page.id;
                if (savePost(s, page, post, r.json(), r)) {
                    post.id = s.nextId();
                    s.posts.put(post.id, post);
                    r.json(201, post(post));
                }
            } else if (pm.group(3) != null && (m.equals("PUT") || m.equals("DELETE"))) {
                Post post = s.posts.get(Integer.parseInt(pm.group(3)));
                if (post == null || post.pageId != page.id || post.publishedAt != null) r.json(404, error("post", "not found"));
                else if (m.equals("DELETE")) {
                    s.posts.remove(post.id);
                    r.json(200, obj("post", String.valueOf(post.id)));
                } else {
                    Post edited = new Post();
                    edited.id = post.id;
                    edited.pageId = page.id;
                    edited.photoUrl = post.photoUrl;
                    if (savePost(s, page, edited, r.json(), r)) {
                        s.posts.put(post.id, edited);
                        r.json(200, post(edited));
                    }
                }
            } else if (m.equals("GET") && sub.equals("/stats")) {
                stats(s, page, r);
            } else if (m.equals("GET") && sub.equals("/stats/today") && s.todayNotReady > 0) {
                s.todayNotReady--;
                r.json(202, obj("status", "collecting"));
            } else if (m.equals("GET") && sub.equals("/stats/latest") && s.latestNotReady > 0) {
                s.latestNotReady--;
                r.json(202, obj("status", "collecting"));
            } else if (m.equals("GET") && sub.startsWith("/stats/")) {
                boolean today = sub.endsWith("today");
                // Latest counts were collected on the hour; today's are collected now.
                Instant at = today ? Instant.now() : Instant.now().truncatedTo(ChronoUnit.HOURS);
                JsonObject o = new JsonObject();
                int total = 0, totalDelta = 0;
                for (int i = 0; i < STATS_KEYS.length; i++) {
                    if (!page.networks.containsKey(StandInState.NETWORKS[i])) continue;
                    int now = s.followers(page.id, StandInState.NETWORKS[i], StandInState.today());
                    int delta = now - s.followers(page.id, StandInState.NETWORKS[i], StandInState.today().minusDays(1));
                    o.add(STATS_KEYS[i] + "_account_realtime", obj("followers_count", now, "followers_count_delta", delta, "updated_at", TIME.format(at)));
                    total += now;
                    totalDelta += delta;
                }
                o.add("totals", obj("followers_count", total, "followers_count_delta", totalDelta, "updated_at", TIME.format(at)));
                r.json(200, o);
            } else r.json(405, error("method", "not allowed"));
        } else r.json(404, error("path", "not found"));
    }

    /** Fills the post from the request body; answers 422 and returns false when it is not valid. */
    private boolean savePost(StandInState s, Page page, Post post, JsonObject b, Req r) throws IOException {
        post.message = str(b, "message") == null ? "" : str(b, "message");
        post.timezoneName = str(b, "timezone_name") == null ? page.timezone : str(b, "timezone_name");
        post.tweet = b.has("tweet") && b.get("tweet").getAsBoolean();
        post.facebook = b.has("post_to_facebook") && b.get("post_to_facebook").getAsBoolean();
        if (b.has("upload_url")) {
            String url = str(b, "upload_url");
            if (url != null && !(url.startsWith(s.uploadPath) && s.objects.containsKey(url.substring(s.uploadPath.length())))) {
                r.json(422, error("upload_url", "is not an uploaded file"));
                return false;
            }
            post.photoUrl = url;
        }
        if (post.message.trim().isEmpty() && post.photoUrl == null) {
            r.json(422, error("message", "can't be blank without a photo"));
            return false;
        }
        if (!post.tweet && !post.facebook) {
            r.json(422, error("post", "needs Facebook or Twitter"));
            return false;
        }
        if (post.tweet && !page.networks.containsKey("twitter")) {
            r.json(422, error("tweet", "Twitter is not connected"));
            return false;
        }
        Instant now = Instant.now().truncatedTo(ChronoUnit.SECONDS);
        try {
            post.publishAt = str(b, "publish_at") == null ? now : Instant.from(TIME.parse(str(b, "publish_at")));
        } catch (DateTimeParseException e) {
            r.json(422, error("publish_at", "is not a time"));
            return false;
        }
        // A time now or past is published at once; a later one stays scheduled.
        if (!post.publishAt.isAfter(now)) post.publishedAt = now;
        return true;
    }

    private void stats(StandInState s, Page page, Req r) throws IOException {
        LocalDate start, end;
        try {
            start = LocalDate.parse(r.query.get("start_date"));
            end = LocalDate.parse(r.query.get("end_date"));
        } catch (RuntimeException e) {
            r.json(422, error("start_date", "and end_date must be yyyy-MM-dd"));
            return;
        }
        if (end.isBefore(start) || ChronoUnit.DAYS.between(start, end) > 366) {
            r.json(422, error("end_date", "must be after start_date and within a year of it"));
            return;
        }
        JsonObject results = new JsonObject();
        JsonArray totalRows = new JsonArray();
        int totalDelta = 0;
        for (LocalDate d = start; !d.isAfter(end); d = d.plusDays(1)) {
            int count = 0, delta = 0;
            for (String n : StandInState.NETWORKS) {
                if (!page.networks.containsKey(n)) continue;
                count += s.followers(page.id, n, d);
                delta += s.followers(page.id, n, d) - s.followers(page.id, n, d.minusDays(1));
            }
            totalRows.add(row(d, count, delta));
            totalDelta += delta;
        }
        results.add("totals", result(start, end, totalRows, totalDelta));
        for (int i = 0; i < STATS_KEYS.length; i++) {
            String n = StandInState.NETWORKS[i];
            if (!page.networks.containsKey(n)) continue;
            JsonArray rows = new JsonArray();
            for (LocalDate d = start; !d.isAfter(end); d = d.plusDays(1)) {
                rows.add(row(d, s.followers(page.id, n, d), s.followers(page.id, n, d) - s.followers(page.id, n, d.minusDays(1))));
            }
            int rangeDelta = s.followers(page.id, n, end) - s.followers(page.id, n, start.minusDays(1));
            results.add(STATS_KEYS[i], result(start, end, rows, rangeDelta));
        }
        r.json(200, obj("start_date", start.toString(), "end_date", end.toString(), "results", results));
    }

    private static JsonObject row(LocalDate d, int count, int delta) {
        return obj("sample_date", d.toString(), "followers_count", count, "followers_count_delta", delta);
    }

    private static JsonObject result(LocalDate start, LocalDate end, JsonArray rows, int rangeDelta) {
        return obj("start_date", start.toString(), "end_date", end.toString(), "rows", rows,
                "range_deltas", obj("followers_count", rangeDelta));
    }

    private static Page ownPage(StandInState s, User u, String id) {
        Page page;
        try {
            page = s.pages.get(Integer.parseInt(id));
        } catch (NumberFormatException e) {
            return null;
        }
        return page != null && page.userId == u.id ? page : null;
    }

    private static JsonObject app(StandInState s) {
        JsonObject info = obj("min_supported_version", s.minSupportedVersion, "current_version", s.currentVersion, "cache_time", s.cacheTime);
        return obj("android", info, "ios", info);
    }

    /** Upload form values as S3 wants them: a base64 policy and its HMAC-SHA1 signature. */
    private static JsonObject uploads(StandInState s) {
        JsonArray conditions = new JsonArray();
        conditions.add(array("starts-with", "$key", s.keyPrefix));
        conditions.add(obj("acl", "private"));
        conditions.add(array("starts-with", "$Content-Type", "image/"));
        conditions.add(array("content-length-range", 0, s.maxImageFileSize));
        String policyJson = obj("expiration", TIME.format(Instant.now().plus(1, ChronoUnit.DAYS)), "conditions", conditions).toString();
        String policy = Base64.getEncoder().encodeToString(policyJson.getBytes(StandardCharsets.UTF_8));
        return obj("access_key", s.accessKey, "policy", policy, "signature", sign(s.secretKey, policy),
                "upload_path", s.uploadPath, "key_prefix", s.keyPrefix, "max_image_file_size", s.maxImageFileSize);
    }

    private static JsonArray array(Object... values) {
        JsonArray a = new JsonArray();
        for (Object v : values) a.add(obj("v", v).get("v"));
        return a;
    }

    static String sign(String secret, String policy) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            return Base64.getEncoder().encodeToString(mac.doFinal(policy.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static JsonObject page(StandInState s, Page page) {
        JsonObject connected = new JsonObject(), names = new JsonObject();
        for (String n : StandInState.NETWORKS) {
            connected.addProperty(n, page.networks.containsKey(n));
            names.addProperty(n, page.networks.get(n));
        }
        return obj("id", page.id, "name", page.name, "slug", page.slug, "timezone", page.timezone,
                "photo_url", page.photoUrl, "scheduled_posts_count", s.scheduledPosts(page.id).size(),
                "provider_connected", connected, "provider_username", names);
    }

    private static JsonObject post(Post post) {
        return obj("id", post.id, "page_id", post.pageId, "message", post.message,
                "publish_at", TIME.format(post.publishAt), "timezone_name", post.timezoneName,
                "tweet", post.tweet, "post_to_facebook", post.facebook, "photo_url", post.photoUrl);
    }
}
