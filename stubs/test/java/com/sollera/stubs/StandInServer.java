// Shared HTTP plumbing of the stand-ins for the outside servers (SolleRa API, S3 upload, blog API):
// reads each request, lets the server answer it from StandIns.state() and records the call.
package com.sollera.stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

abstract class StandInServer implements HttpHandler {
    final String mName;
    final String mBase;

    StandInServer(String name, int port) {
        mName = name;
        mBase = "http://localhost:" + port;
    }

    abstract void answer(Req r) throws IOException;

    @Override
    public void handle(HttpExchange ex) throws IOException {
        // While offline is set, the connection closes with no HTTP answer and no call is recorded,
        // so the app sees a network failure where a working server would answer.
        if (StandIns.state().offline) {
            ex.close();
            return;
        }
        Req r = new Req(ex);
        StandInState.Call call = new StandInState.Call();
        call.server = mName;
        call.method = r.method;
        call.path = ex.getRequestURI().toString();
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        call.body = type != null && type.startsWith("multipart/") ? "(" + r.body.length + " bytes multipart)" : r.text();
        try {
            synchronized (StandIns.state()) {
                answer(r);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            // A fault in answer becomes a 500 with a Rails-style error body only if nothing was
            // sent yet; a status of 0 means no answer went out.
            if (r.status == 0) r.json(500, error("server", String.valueOf(e)));
        }
        call.status = r.status;
        StandIns.state().calls.add(call);
        ex.close();
    }

    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            o.add((String) kv[i], v == null ? null : v instanceof JsonElement ? (JsonElement) v
                    : v instanceof Boolean ? new JsonPrimitive((Boolean) v)
                    : v instanceof Number ? new JsonPrimitive((Number) v) : new JsonPrimitive(v.toString()));
        }
        return o;
    }

    /** Rails-style error body: {"errors":{"field":["message"]}}. */
    static JsonObject error(String field, String message) {
        JsonObject errors = new JsonObject();
        JsonArray list = new JsonArray();
        list.add(new JsonPrimitive(message));
        errors.add(field, list);
        return obj("errors", errors);
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    static Map<String, String> parseQuery(String q) {
        Map<String, String> map = new HashMap<>();
        if (q == null) return map;
        for (String pair : q.split("&")) {
            int eq = pair.indexOf('=');
            if (pair.isEmpty()) continue;
            try {
                map.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
        }
        return map;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    /** One request and its answer. */
    static class Req {
        final HttpExchange ex;
        final String method, path;
        final Map<String, String> query;
        final byte[] body;
        int status;

        Req(HttpExchange ex) throws IOException {
            this.ex = ex;
            method = ex.getRequestMethod();
            path = ex.getRequestURI().getPath();
            query = parseQuery(ex.getRequestURI().getRawQuery());
            body = readAll(ex.getRequestBody());
        }

        String text() {
            return new String(body, StandardCharsets.UTF_8);
        }

        /** The JSON body, or an empty object when there is none or it is not an object. */
        JsonObject json() {
            try {
                JsonElement e = new JsonParser().parse(text());
                return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
            } catch (RuntimeException e) {
                return new JsonObject();
            }
        }

        String header(String name) {
            return ex.getRequestHeaders().getFirst(name);
        }

        void send(int code, String type, byte[] data, String... headers) throws IOException {
            status = code;
            if (type != null) ex.getResponseHeaders().set("Content-Type", type);
            for (int i = 0; i < headers.length; i += 2) ex.getResponseHeaders().set(headers[i], headers[i + 1]);
            boolean empty = data == null || data.length == 0 || code == 204 || method.equals("HEAD");
            ex.sendResponseHeaders(code, empty ? -1 : data.length);
            if (!empty) {
                OutputStream out = ex.getResponseBody();
                out.write(data);
                out.close();
            }
        }

        void json(int code, JsonElement e) throws IOException {
            send(code, "application/json; charset=utf-8", e.toString().getBytes(StandardCharsets.UTF_8));
        }

        void html(int code, String html) throws IOException {
            send(code, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
        }
    }
}
