// Stands in for the Amazon S3 bucket at the config's upload_path: browser-form POST uploads (checked
// against the signed policy) stored under their key, and GET of stored objects.
package com.sollera.stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class S3Server extends StandInServer {
    private static final Pattern NAME = Pattern.compile("name=\"([^\"]*)\"");

    S3Server(String name, int port) {
        super(name, port);
    }

    @Override
    void answer(Req r) throws IOException {
        StandInState s = StandIns.state();
        // GET hands back any stored object without asking for credentials, unlike S3, which
        // refuses an anonymous read of an object uploaded with a private acl.
        if (r.method.equals("GET")) {
            byte[] data = s.objects.get(r.path.substring(1));
            if (data == null) fail(r, 404, "NoSuchKey", "The specified key does not exist.");
            else r.send(200, s.objectTypes.get(r.path.substring(1)), data);
            return;
        }
        Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(String.valueOf(r.header("Content-Type")));
        if (!r.method.equals("POST") || !r.path.equals("/") || !b.find()) {
            fail(r, 400, "InvalidArgument", "POST requires multipart/form-data");
            return;
        }
        Map<String, byte[]> form = parse(r.body, b.group(1));
        String key = text(form, "key"), policy = text(form, "policy");
        byte[] file = form.get("file");
        if (key == null || policy == null || file == null) {
            fail(r, 400, "InvalidArgument", "key, policy and file are required, file last");
        } else if (!s.accessKey.equals(text(form, "AWSAccessKeyId"))) {
            fail(r, 403, "InvalidAccessKeyId", "The AWS Access Key Id you provided does not exist in our records.");
        } else if (!SolleRaApiServer.sign(s.secretKey, policy).equals(text(form, "signature"))) {
            fail(r, 403, "SignatureDoesNotMatch", "The request signature we calculated does not match the signature you provided.");
        } else {
            String failed = checkPolicy(new String(Base64.getDecoder().decode(policy), StandardCharsets.UTF_8), form, file.length);
            if (failed != null) {
                fail(r, 403, "AccessDenied", "Invalid according to Policy: " + failed);
                return;
            }
            s.objects.put(key, file);
            s.objectTypes.put(key, text(form, "Content-Type") == null ? "binary/octet-stream" : text(form, "Content-Type"));
            StringBuilder location = new StringBuilder(mBase);
            for (String segment : key.split("/", -1)) location.append('/').append(URLEncoder.encode(segment, "UTF-8").replace("+", "%20"));
            // Always answers 204 and ignores success_action_status and success_action_redirect,
            // which S3 honours. The ETag is a hex Java array hash of the bytes, not the MD5 of the
            // content that S3 gives for such an upload.
            r.send(204, null, null, "Location", location.toString(), "ETag", "\"" + Integer.toHexString(Arrays.hashCode(file)) + "\"");
        }
    }

    /** Returns what the form breaks in the policy, or null when it keeps every condition. */
    private static String checkPolicy(String json, Map<String, byte[]> form, int length) {
        JsonObject policy = new JsonParser().parse(json).getAsJsonObject();
        if (Instant.parse(policy.get("expiration").getAsString()).isBefore(Instant.now())) return "Policy expired.";
        // Conditions are only checked one way: a form field that no condition names is accepted
        // here, whereas S3 rejects any form field other than the signature, file, policy and
        // x-ignore- fields unless a policy condition covers it.
        for (JsonElement c : policy.getAsJsonArray("conditions")) {
            if (c.isJsonObject()) {
                for (Map.Entry<String, JsonElement> e : c.getAsJsonObject().entrySet()) {
                    // Object conditions on "bucket" are skipped rather than compared with the
                    // bucket the form was posted to, as S3 does.
                    if (!e.getKey().equals("bucket") && !e.getValue().getAsString().equals(text(form, e.getKey()))) return "Policy Condition failed: " + c;
                }
                continue;
            }
            JsonArray a = c.getAsJsonArray();
            String op = a.get(0).getAsString();
            if (op.equals("content-length-range")) {
                if (length < a.get(1).getAsLong() || length > a.get(2).getAsLong()) return "Your proposed upload exceeds the maximum allowed size";
                continue;
            }
            String value = text(form, a.get(1).getAsString().substring(1));
            if (value == null || (op.equals("eq") ? !value.equals(a.get(2).getAsString()) : !value.startsWith(a.get(2).getAsString()))) {
                return "Policy Condition failed: " + c;
            }
        }
        return null;
    }

    /** Form parts by name, up to and including the file part (S3 ignores what follows it). */
    private static Map<String, byte[]> parse(byte[] body, String boundary) {
        Map<String, byte[]> form = new LinkedHashMap<>();
        byte[] delimiter = ("\r\n--" + boundary).getBytes(StandardCharsets.UTF_8);
        int pos = indexOf(body, Arrays.copyOfRange(delimiter, 2, delimiter.length), 0);
        while (pos >= 0 && !form.containsKey("file")) {
            int start = pos + delimiter.length - 2;
            if (start + 1 >= body.length || body[start] == '-') break;
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.UTF_8), start);
            int end = indexOf(body, delimiter, headersEnd + 4);
            if (headersEnd < 0 || end < 0) break;
            Matcher name = NAME.matcher(new String(body, start, headersEnd - start, StandardCharsets.UTF_8));
            if (name.find()) form.put(name.group(1), Arrays.copyOfRange(body, headersEnd + 4, end));
            pos = end + 2;
        }
        return form;
    }

    private static int indexOf(byte[] data, byte[] part, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - part.length; i++) {
            for (int j = 0; j < part.length; j++) if (data[i + j] != part[j]) continue outer;
            return i;
        }
        return -1;
    }

    private static String text(Map<String, byte[]> form, String name) {
        byte[] v = form.get(name);
        return v == null ? null : new String(v, StandardCharsets.UTF_8);
    }

    private static void fail(Req r, int code, String error, String message) throws IOException {
        r.send(code, "application/xml", ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Error><Code>" + error
                + "</Code><Message>" + message + "</Message></Error>").getBytes(StandardCharsets.UTF_8));
    }
}
