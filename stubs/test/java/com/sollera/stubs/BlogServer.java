// Stands in for the blog's WordPress JSON API (blog_url): GET /api/get_recent_posts?count=N, and the
// post pages their url fields point to.
package com.sollera.stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Answers GET /api/get_recent_posts from StandIns.state().blogPosts, newest date first, with each
 * post given one attachment: a 96x96 PNG under uploadPath for all three sizes. Any other path gets
 * the HTML page of the post whose url matches, else a 404.
 */
class BlogServer extends StandInServer {
    BlogServer(String name, int port) {
        super(name, port);
    }

    @Override
    void answer(Req r) throws IOException {
        StandInState s = StandIns.state();
        List<JsonObject> newest = new ArrayList<>(s.blogPosts);
        // WordPress dates "yyyy-MM-dd HH:mm:ss" sort as text.
        Collections.sort(newest, (a, b) -> str(b, "date").compareTo(str(a, "date")));
        if (r.path.equals("/api/get_recent_posts")) {
            int count;
            try {
                count = r.query.containsKey("count") ? Integer.parseInt(r.query.get("count")) : 10;
            } catch (NumberFormatException e) {
                count = 10;
            }
            JsonArray posts = new JsonArray();
            for (JsonObject p : newest.subList(0, Math.max(0, Math.min(count, newest.size())))) {
                String image = s.uploadPath + str(p, "image");
                JsonArray attachments = new JsonArray();
                attachments.add(obj("id", p.get("id").getAsInt() * 10, "url", image, "mime_type", "image/png",
                        "images", obj("full", obj("url", image, "width", 96, "height", 96),
                                "thumbnail", obj("url", image, "width", 96, "height", 96),
                                "home-middle", obj("url", image, "width", 96, "height", 96))));
                posts.add(obj("id", p.get("id"), "type", "post", "url", str(p, "url"), "status", "publish",
                        "title", str(p, "title_plain"), "title_plain", str(p, "title_plain"),
                        "content", str(p, "content"), "date", str(p, "date"), "attachments", attachments));
            }
            r.json(200, obj("status", "ok", "count", posts.size(), "count_total", newest.size(),
                    "pages", (newest.size() + Math.max(count, 1) - 1) / Math.max(count, 1), "posts", posts));
            return;
        }
        for (JsonObject p : newest) {
            if (str(p, "url").equals(mBase + r.path)) {
                r.html(200, "<html><head><title>" + str(p, "title_plain") + "</title></head><body><h1>"
                        + str(p, "title_plain") + "</h1>" + str(p, "content") + "</body></html>");
                return;
            }
        }
        r.html(404, "<html><body>Not found</body></html>");
    }
}
