// Stands in for the Facebook Graph API (https://graph.facebook.com): an https URL handler, installed
// once per JVM, answers Graph calls in process from StandIns.state(); other https hosts fail as with
// no network. In process because the SDK's chunked GET can't be sent to a socket server here.
package com.sollera.stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonElement;
import com.sollera.stubs.StandInState.FbPage;
import com.sollera.stubs.StandInState.FbToken;
import com.sollera.stubs.StandInState.FbUser;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.UUID;
import java.util.function.Function;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HttpsURLConnection;

/**
 * Answers Graph API calls in process. install() stores answer as a Function in a system property
 * and, the first time in a JVM, sets a URL stream handler factory that gives https URLs a
 * Connection. The Connection buffers the request body and, when a response is first asked for,
 * passes url, method and body through that property to answer. answer gunzips the body, merges
 * query and form parameters and runs batch items through itself. Under the state's lock it maps
 * the token to a user, builds /me, /me/permissions or an error, and logs the call. Because each
 * exchange reads the property, a later install repoints open handlers without a new factory.
 */
final class FacebookGraph {
    static final String HOST = "graph.facebook.com";
    /** System property holding the Function that answers Graph calls: {url, method, body} to {code, body}. */
    private static final String HOOK = "com.sollera.stubs.graph";

    private FacebookGraph() {}

    /** Points the handler at this copy's state; the URL factory itself can be set only once per JVM. */
    static void install() {
        boolean installed = System.getProperties().containsKey(HOOK);
        System.getProperties().put(HOOK, (Function<Object[], Object[]>) FacebookGraph::answer);
        if (!installed) {
            URL.setURLStreamHandlerFactory(protocol -> "https".equals(protocol) ? new Handler() : null);
        }
    }

    static Object[] answer(Object[] request) {
        String url = (String) request[0], method = (String) request[1];
        request[2] = gunzip((byte[]) request[2]);
        Map<String, String> params = StandInServer.parseQuery(url.contains("?") ? url.substring(url.indexOf('?') + 1) : null);
        if (method.equals("POST")) params.putAll(form(new String((byte[]) request[2], StandardCharsets.UTF_8)));
        String path = url.replaceFirst("^https://[^/]*", "").replaceFirst("[?#].*", "").replaceFirst("^/v\\d+\\.\\d+", "");
        StandInState s = StandIns.state();
        if (method.equals("POST") && params.containsKey("batch") && (path.isEmpty() || path.equals("/"))) {
            return batch(params);
        }
        int code = 200;
        JsonObject body;
        synchronized (s) {
            FbToken t = s.facebookToken(params.get("access_token"));
            FbUser u = t == null ? null : s.fbUsers.get(t.userId);
            if (s.graphFails) {
                code = 500;
                body = error("An unexpected error has occurred. Please retry your request later.", "OAuthException", 2);
            } else if (u == null) {
                code = 400;
                body = error("Invalid OAuth access token.", "OAuthException", 190);
            } else if (method.equals("GET") && (path.equals("/me") || path.equals("/" + u.id))) {
                body = me(u, t, params.containsKey("fields") ? params.get("fields") : "id,name");
                if (body.has("error")) code = 400;
            } else if (method.equals("GET") && path.equals("/me/permissions")) {
                // Permissions belong to the user and the app, not to one token.
                Set<String> granted = new LinkedHashSet<>();
                for (FbToken each : s.fbTokens.values()) if (each.userId.equals(u.id)) granted.addAll(each.scopes);
                JsonArray data = new JsonArray();
                for (String scope : granted) data.add(StandInServer.obj("permission", scope, "status", "granted"));
                body = StandInServer.obj("data", data);
            } else {
                code = 400;
                body = error("Unsupported " + method.toLowerCase() + " request.", "GraphMethodException", 100);
            }
            StandInState.Call call = new StandInState.Call();
            call.server = "graph";
            call.method = method;
            call.path = url.replaceFirst("^https://[^/]*", "");
            call.body = new String((byte[]) request[2], StandardCharsets.UTF_8);
            call.status = code;
            s.calls.add(call);
        }
        return new Object[] {code, body.toString().getBytes(StandardCharsets.UTF_8)};
    }

    /** The SDK sends its POST bodies gzipped. */
    private static byte[] gunzip(byte[] body) {
        if (body.length < 2 || body[0] != (byte) 0x1f || body[1] != (byte) 0x8b) return body;
        try (GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(body))) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The fields of a POST body: the SDK sends multipart/form-data, others a plain query. */
    private static Map<String, String> form(String body) {
        if (!body.startsWith("--")) return StandInServer.parseQuery(body);
        Map<String, String> fields = new HashMap<>();
        String boundary = body.substring(0, body.indexOf("\r\n"));
        for (String part : body.split(Pattern.quote(boundary))) {
            Matcher m = Pattern.compile("name=\"([^\"]*)\"[^\r\n]*\r\n(?:[^\r\n]+\r\n)*\r\n(.*)\r\n$", Pattern.DOTALL).matcher(part);
            if (m.find()) fields.put(m.group(1), m.group(2));
        }
        return fields;
    }

    /** A batch: each request of the JSON array answered in turn, with the batch's token by default. */
    private static Object[] batch(Map<String, String> params) {
        JsonArray answers = new JsonArray();
        for (JsonElement each : new JsonParser().parse(params.get("batch")).getAsJsonArray()) {
            JsonObject request = each.getAsJsonObject();
            String url = "https://" + HOST + "/" + request.get("relative_url").getAsString();
            if (!url.contains("access_token=") && params.containsKey("access_token")) {
                url += (url.contains("?") ? "&" : "?") + "access_token=" + params.get("access_token");
            }
            String method = request.has("method") ? request.get("method").getAsString() : "GET";
            Object[] answer = answer(new Object[] {url, method, new byte[0]});
            answers.add(StandInServer.obj("code", answer[0], "body", new String((byte[]) answer[1], StandardCharsets.UTF_8)));
        }
        return new Object[] {200, answers.toString().getBytes(StandardCharsets.UTF_8)};
    }

    private static JsonObject me(FbUser u, FbToken t, String fields) {
        JsonObject me = StandInServer.obj("id", u.id);
        for (String field : split(fields)) {
            String name = name(field);
            if (name.equals("name")) me.addProperty("name", u.name);
            else if (name.equals("email")) {
                if (t.scopes.contains("email")) me.addProperty("email", u.email);
            } else if (name.equals("accounts")) {
                // Pages are listed only to a token granted manage_pages.
                JsonArray data = new JsonArray();
                for (FbPage p : t.scopes.contains("manage_pages") ? u.accounts : new ArrayList<FbPage>()) {
                    JsonObject account = new JsonObject();
                    for (String f : split(sub(field, "name,id,category,perms,access_token"))) {
                        if (f.equals("id")) account.addProperty("id", p.id);
                        else if (f.equals("name")) account.addProperty("name", p.name);
                        else if (f.equals("category")) account.addProperty("category", "Musician/band");
                        else if (f.equals("is_published")) account.addProperty("is_published", p.published);
                        else if (f.equals("access_token")) account.addProperty("access_token", "EAAP" + UUID.randomUUID().toString().replace("-", ""));
                        else if (f.equals("perms")) {
                            JsonArray perms = new JsonArray();
                            for (String perm : p.perms) perms.add(StandInServer.obj("v", perm).get("v"));
                            account.add("perms", perms);
                        } else return error("(#100) Tried accessing nonexisting field (" + f + ") on node type (Page)", "OAuthException", 100);
                    }
                    data.add(account);
                }
                JsonObject accounts = StandInServer.obj("data", data);
                if (data.size() > 0) {
                    Base64.Encoder b64 = Base64.getEncoder();
                    accounts.add("paging", StandInServer.obj("cursors", StandInServer.obj(
                            "before", b64.encodeToString(u.accounts.get(0).id.getBytes(StandardCharsets.UTF_8)),
                            "after", b64.encodeToString(u.accounts.get(u.accounts.size() - 1).id.getBytes(StandardCharsets.UTF_8)))));
                }
                me.add("accounts", accounts);
            } else if (!name.equals("id")) {
                return error("(#100) Tried accessing nonexisting field (" + name + ") on node type (User)", "OAuthException", 100);
            }
        }
        return me;
    }

    /** Splits "a,b.fields(c,d),e{f}" at its top-level commas. */
    private static List<String> split(String fields) {
        List<String> list = new ArrayList<>();
        int depth = 0, start = 0;
        for (int i = 0; i <= fields.length(); i++) {
            char c = i < fields.length() ? fields.charAt(i) : ',';
            if (c == '(' || c == '{') depth++;
            else if (c == ')' || c == '}') depth--;
            else if (c == ',' && depth == 0) {
                if (!fields.substring(start, i).trim().isEmpty()) list.add(fields.substring(start, i).trim());
                start = i + 1;
            }
        }
        return list;
    }

    private static String name(String field) {
        return field.split("[.({]", 2)[0];
    }

    /** The fields asked of a connection, "accounts.fields(a,b)" or "accounts{a,b}", else the defaults. */
    private static String sub(String field, String defaults) {
        int open = field.replace('{', '(').indexOf('(');
        return open < 0 ? defaults : field.substring(open + 1, field.length() - 1);
    }

    private static JsonObject error(String message, String type, int code) {
        return StandInServer.obj("error", StandInServer.obj("message", message, "type", type, "code", code));
    }

    private static class Handler extends URLStreamHandler {
        @Override
        protected URLConnection openConnection(URL url) {
            return new Connection(url);
        }

        @Override
        protected URLConnection openConnection(URL url, Proxy proxy) {
            return new Connection(url);
        }
    }

    /** An https connection whose exchange is answered by the Graph hook of the newest stand-ins. */
    private static class Connection extends HttpsURLConnection {
        private final ByteArrayOutputStream mOut = new ByteArrayOutputStream();
        private byte[] mBody;

        Connection(URL url) {
            super(url);
        }

        @Override
        public void connect() throws IOException {
            // Hosts other than graph.facebook.com fail at once with UnknownHostException, with no
            // network attempt, as if offline.
            if (!HOST.equals(url.getHost())) throw new UnknownHostException(url.getHost());
            connected = true;
        }

        @SuppressWarnings("unchecked")
        private void exchange() throws IOException {
            if (mBody != null) return;
            connect();
            Object[] reply = ((Function<Object[], Object[]>) System.getProperties().get(HOOK))
                    .apply(new Object[] {url.toString(), method, mOut.toByteArray()});
            responseCode = (Integer) reply[0];
            responseMessage = responseCode == 200 ? "OK" : responseCode == 400 ? "Bad Request" : "Internal Server Error";
            mBody = (byte[]) reply[1];
        }

        @Override
        public OutputStream getOutputStream() throws IOException {
            connect();
            return mOut;
        }

        @Override
        public int getResponseCode() throws IOException {
            exchange();
            return responseCode;
        }

        @Override
        public String getResponseMessage() throws IOException {
            exchange();
            return responseMessage;
        }

        @Override
        public InputStream getInputStream() throws IOException {
            exchange();
            if (responseCode >= 400) throw new IOException("Server returned HTTP response code: " + responseCode + " for URL: " + url);
            return new ByteArrayInputStream(mBody);
        }

        @Override
        public InputStream getErrorStream() {
            return mBody != null && responseCode >= 400 ? new ByteArrayInputStream(mBody) : null;
        }

        @Override
        public String getHeaderField(String name) {
            // Only Content-Type is reported. Every other header, Location and Content-Length
            // included, is null here, while a real HttpsURLConnection returns the server's
            // headers.
            return "Content-Type".equalsIgnoreCase(name) ? getContentType() : null;
        }

        @Override
        public String getContentType() {
            return "text/javascript; charset=UTF-8";
        }

        @Override
        public void disconnect() {
        }

        @Override
        public boolean usingProxy() {
            return false;
        }

        /**
         * A fixed cipher suite and an empty server certificate list are reported, since no TLS
         * takes place; a real HttpsURLConnection reports the negotiated suite and the server's
         * chain.
         */
        @Override
        public String getCipherSuite() {
            return "TLS_AES_128_GCM_SHA256";
        }

        @Override
        public Certificate[] getLocalCertificates() {
            return null;
        }

        @Override
        public Certificate[] getServerCertificates() {
            return new Certificate[0];
        }
    }
}
