// A stand-in for the Google Drive and Dropbox servers and their sign-in, which can't be had. A small
// local HTTP server answering the calls google-api-services-drive (v3: files list with its query,
// create, resumable upload, update, download, delete) and dropbox-core-sdk (v2: list_folder,
// get_metadata, create_folder_v2, delete_v2, upload, download, token revoke) make, keeping the files
// in a folder. The apps' API host is set to it with Bit4CloudSynchronizer.setApiHost(url()).
// The sign-in: googleSignInResult/signInDropbox give the outcome the providers' sign-in gives on a
// device (a signed-in Google account, a Dropbox token), so the code goes on as signed in.
package com.belvovio.hosts;

import android.accounts.Account;
import android.content.Intent;

import com.dropbox.core.android.AuthActivity;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.GZIPInputStream;

public class LocalCloudServer {

    private static final String FOLDER = "application/vnd.google-apps.folder";
    private static final String DRIVE = "/drive/v3/files";
    private static final String DRIVE_UPLOAD = "/upload/drive/v3/files";

    /** A Drive entry: the content lives in the folder as drive/<id>. */
    private static final class Entry {
        String id, name, mimeType;
        List<String> parents = new ArrayList<>();
    }

    private final File root;
    private final Gson gson = new Gson();
    private final Map<String, Entry> drive = new LinkedHashMap<>();
    private final Map<String, Entry> pendingUploads = new LinkedHashMap<>();
    private final AtomicInteger ids = new AtomicInteger(1);
    private HttpServer server;

    public LocalCloudServer(File root) {
        this.root = root;
    }

    public LocalCloudServer start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
        return this;
    }

    public void stop() {
        if (server != null) server.stop(0);
    }

    /** The address to give the app as its cloud API host. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** What Google's sign-in screen returns: a signed-in account holding the drive.file scope. */
    public static Intent googleSignInResult() {
        GoogleSignInAccount account = GoogleSignInAccount.fromAccountAndScopes(
                new Account("user@example.com", "com.google"), new Scope("https://www.googleapis.com/auth/drive.file"));
        Intent result = new Intent();
        result.putExtra("googleSignInAccount", account);
        result.putExtra("googleSignInStatus", Status.RESULT_SUCCESS);
        return result;
    }

    /** What Dropbox's sign-in page hands back to its AuthActivity: an access token for the app. */
    public static void signInDropbox() {
        Intent result = new Intent();
        result.putExtra("ACCESS_TOKEN", "local-token");
        result.putExtra("ACCESS_SECRET", "local-secret");
        result.putExtra("UID", "1");
        AuthActivity.result = result;
    }

    public synchronized byte[] dropboxFile(String path) throws IOException {
        File f = new File(new File(root, "dropbox"), path);
        return f.isFile() ? Files.readAllBytes(f.toPath()) : null;
    }

    public synchronized void putDropboxFile(String path, byte[] content) throws IOException {
        File f = new File(new File(root, "dropbox"), path);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), content);
    }

    public synchronized byte[] driveFile(String path) throws IOException {
        Entry e = driveEntry(path, false);
        return e == null ? null : Files.readAllBytes(content(e).toPath());
    }

    public synchronized void putDriveFile(String path, byte[] content) throws IOException {
        Files.write(content(driveEntry(path, true)).toPath(), content);
    }

    private Entry driveEntry(String path, boolean create) {
        String parent = null;
        Entry found = null;
        String[] names = path.replaceAll("^/+", "").split("/");
        for (int i = 0; i < names.length; i++) {
            found = null;
            for (Entry e : drive.values()) {
                if (e.name.equals(names[i]) && (parent == null ? e.parents.isEmpty() : e.parents.contains(parent))) found = e;
            }
            if (found == null) {
                if (!create) return null;
                found = newEntry(names[i], i < names.length - 1 ? FOLDER : "application/octet-stream", parent);
            }
            parent = found.id;
        }
        return found;
    }

    private Entry newEntry(String name, String mimeType, String parent) {
        Entry e = new Entry();
        e.id = "id" + ids.getAndIncrement();
        e.name = name;
        e.mimeType = mimeType == null ? "application/octet-stream" : mimeType;
        if (parent != null) e.parents.add(parent);
        drive.put(e.id, e);
        return e;
    }

    private File content(Entry e) {
        File f = new File(new File(root, "drive"), e.id);
        f.getParentFile().mkdirs();
        return f;
    }

    /**
     * No Authorization header is read, so requests with any token or none are served; Drive and
     * Dropbox answer 401 without a valid token.
     */
    private void handle(HttpExchange x) throws IOException {
        try {
            // Google's client gzips what it sends
            boolean gzip = "gzip".equalsIgnoreCase(x.getRequestHeaders().getFirst("Content-Encoding"));
            byte[] body = read(gzip ? new GZIPInputStream(x.getRequestBody()) : x.getRequestBody());
            String method = x.getRequestHeaders().getFirst("X-HTTP-Method-Override");
            if (method == null) method = x.getRequestMethod();
            String path = x.getRequestURI().getPath();
            Map<String, String> query = query(x.getRequestURI().getRawQuery());
            synchronized (this) {
                if (path.startsWith(DRIVE_UPLOAD)) driveUpload(x, method, path, query, body);
                else if (path.startsWith(DRIVE)) driveFiles(x, method, path, query, body);
                else if (path.startsWith("/2/")) dropbox(x, path, body);
                else send(x, 404, "text/plain", new byte[0]);
            }
        } catch (Exception e) {
            send(x, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> q = new LinkedHashMap<>();
        if (raw != null) {
            for (String p : raw.split("&")) {
                int i = p.indexOf('=');
                if (i > 0) q.put(URLDecoder.decode(p.substring(0, i), "UTF-8"), URLDecoder.decode(p.substring(i + 1), "UTF-8"));
            }
        }
        return q;
    }

    private static void send(HttpExchange x, int code, String type, byte[] body) throws IOException {
        x.getResponseHeaders().set("Content-Type", type);
        x.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = x.getResponseBody()) {
            out.write(body);
        }
    }

    private void json(HttpExchange x, int code, Object o) throws IOException {
        send(x, code, "application/json; charset=UTF-8", gson.toJson(o).getBytes(StandardCharsets.UTF_8));
    }

    private JsonObject driveJson(Entry e) {
        JsonObject o = new JsonObject();
        o.addProperty("kind", "drive#file");
        o.addProperty("id", e.id);
        o.addProperty("name", e.name);
        o.addProperty("mimeType", e.mimeType);
        JsonArray parents = new JsonArray();
        for (String p : e.parents) parents.add(p);
        o.add("parents", parents);
        return o;
    }

    private Entry fromMetadata(Entry e, byte[] body) {
        if (body.length == 0) return e;
        JsonObject m = gson.fromJson(new String(body, StandardCharsets.UTF_8), JsonObject.class);
        if (m == null) return e;
        if (m.has("name")) e.name = m.get("name").getAsString();
        if (m.has("mimeType")) e.mimeType = m.get("mimeType").getAsString();
        if (m.has("parents") && m.get("parents").isJsonArray()) {
            e.parents.clear();
            for (JsonElement p : m.getAsJsonArray("parents")) e.parents.add(p.getAsString());
        }
        return e;
    }

    private void driveFiles(HttpExchange x, String method, String path, Map<String, String> q, byte[] body) throws IOException {
        String id = path.length() > DRIVE.length() + 1 ? path.substring(DRIVE.length() + 1) : null;
        if (id == null && method.equals("GET")) {
            // Every match comes back in one reply without nextPageToken, and the fields parameter
            // is ignored, so parents always appear; Drive pages long lists and returns parents
            // only when fields asks for them.
            JsonArray files = new JsonArray();
            for (Entry e : drive.values()) {
                if (q.get("q") == null || new DriveQuery(q.get("q"), e).matches()) files.add(driveJson(e));
            }
            JsonObject o = new JsonObject();
            o.add("files", files);
            json(x, 200, o);
        } else if (id == null && method.equals("POST")) {
            // With no parents in the body the entry stays parentless, whereas Drive puts it in the
            // root folder, so a query on 'root' in parents matches nothing here.
            Entry e = fromMetadata(newEntry("untitled", null, null), body);
            json(x, 200, driveJson(e));
        } else if (id != null && drive.containsKey(id)) {
            Entry e = drive.get(id);
            if (method.equals("DELETE")) {
                drive.remove(id);
                content(e).delete();
                send(x, 204, "application/json", new byte[0]);
            } else if (method.equals("GET") && "media".equals(q.get("alt"))) {
                send(x, 200, "application/octet-stream", Files.readAllBytes(content(e).toPath()));
            } else if (method.equals("GET")) {
                json(x, 200, driveJson(e));
            } else {
                // Parents are replaced from the body, while the addParents and removeParents
                // parameters, through which Drive v3 moves a file, are ignored.
                json(x, 200, driveJson(fromMetadata(e, body)));
            }
        } else {
            json(x, 404, error(404, "File not found: " + id));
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

    /** Resumable uploads: the first call names the file, the next one (to the returned Location) sends it. */
    private void driveUpload(HttpExchange x, String method, String path, Map<String, String> q, byte[] body) throws IOException {
        String uploadId = q.get("upload_id");
        if (uploadId != null) {
            Entry e = pendingUploads.remove(uploadId);
            // The body of this one request becomes the whole content and Content-Range is not
            // read, so chunked resumable uploads, which Drive accepts with 308 replies between
            // chunks, do not work here.
            Files.write(content(e).toPath(), body);
            drive.put(e.id, e);
            json(x, 200, driveJson(e));
            return;
        }
        String id = path.length() > DRIVE_UPLOAD.length() + 1 ? path.substring(DRIVE_UPLOAD.length() + 1) : null;
        Entry e;
        if (id != null) {
            e = fromMetadata(drive.get(id), body);
        } else {
            e = fromMetadata(newEntry("untitled", null, null), body);
            drive.remove(e.id);
        }
        if ("multipart".equals(q.get("uploadType"))) {
            json(x, 400, error(400, "only resumable uploads"));
            return;
        }
        String key = "u" + ids.getAndIncrement();
        pendingUploads.put(key, e);
        x.getResponseHeaders().set("Location", url() + DRIVE_UPLOAD.substring(1) + "?uploadType=resumable&upload_id=" + key);
        send(x, 200, "application/json", new byte[0]);
    }

    /** Drive's query language, as far as the app uses it: and/or/parentheses over simple terms. */
    private final class DriveQuery {
        private final String s;
        private final Entry e;
        private int i;

        DriveQuery(String s, Entry e) {
            this.s = s;
            this.e = e;
        }

        boolean matches() {
            return or();
        }

        private void ws() {
            while (i < s.length() && s.charAt(i) == ' ') i++;
        }

        private boolean word(String w) {
            ws();
            if (s.regionMatches(true, i, w, 0, w.length())) {
                i += w.length();
                return true;
            }
            return false;
        }

        private boolean or() {
            boolean v = and();
            while (word("or ")) v |= and();
            return v;
        }

        private boolean and() {
            boolean v = term();
            while (word("and ")) v &= term();
            return v;
        }

        private String string() {
            ws();
            StringBuilder b = new StringBuilder();
            i++; // opening quote
            while (s.charAt(i) != '\'') {
                if (s.charAt(i) == '\\') i++;
                b.append(s.charAt(i++));
            }
            i++;
            return b.toString();
        }

        private boolean term() {
            ws();
            if (s.charAt(i) == '(') {
                i++;
                boolean v = or();
                ws();
                i++; // ')'
                return v;
            }
            if (s.charAt(i) == '\'') {
                String id = string();
                word("in parents");
                return e.parents.contains(id);
            }
            // With no trash here this term matches every entry; Drive leaves trashed files out.
            if (word("trashed = false")) return true;
            String field = word("name") ? e.name : word("mimeType") ? e.mimeType : "";
            if (word("contains")) return field.contains(string());
            if (word("!=")) return !field.equals(string());
            word("=");
            return field.equals(string());
        }
    }

    private JsonObject dropboxJson(File f) {
        File base = new File(root, "dropbox");
        String display = f.getAbsolutePath().substring(base.getAbsolutePath().length());
        JsonObject o = new JsonObject();
        o.addProperty(".tag", f.isDirectory() ? "folder" : "file");
        o.addProperty("name", f.getName());
        o.addProperty("id", "id:" + Integer.toHexString(display.hashCode()));
        o.addProperty("path_lower", display.toLowerCase());
        o.addProperty("path_display", display);
        if (f.isFile()) {
            o.addProperty("client_modified", "2024-01-01T00:00:00Z");
            o.addProperty("server_modified", "2024-01-01T00:00:00Z");
            // The rev depends only on the path and the times are fixed, so both stay the same
            // across uploads, and no content_hash is sent; Dropbox gives each upload a new rev.
            o.addProperty("rev", String.format("%09x", Math.abs((long) display.hashCode()) + 1));
            o.addProperty("size", f.length());
        }
        return o;
    }

    private void listInto(File dir, JsonArray out) {
        File[] files = dir.listFiles();
        if (files == null) return;
        for (File f : files) {
            out.add(dropboxJson(f));
            if (f.isDirectory()) listInto(f, out);
        }
    }

    private void notFound(HttpExchange x, String tag) throws IOException {
        JsonObject inner = new JsonObject();
        inner.addProperty(".tag", "not_found");
        JsonObject err = new JsonObject();
        err.addProperty(".tag", tag);
        err.add(tag, inner);
        JsonObject o = new JsonObject();
        o.addProperty("error_summary", tag + "/not_found/.");
        o.add("error", err);
        json(x, 409, o);
    }

    private void dropbox(HttpExchange x, String path, byte[] body) throws IOException {
        File base = new File(root, "dropbox");
        base.mkdirs();
        String argText = x.getRequestHeaders().getFirst("Dropbox-API-Arg");
        if (argText == null && body.length > 0) argText = new String(body, StandardCharsets.UTF_8);
        JsonElement argJson = argText == null ? null : gson.fromJson(argText, JsonElement.class);
        JsonObject arg = argJson != null && argJson.isJsonObject() ? argJson.getAsJsonObject() : new JsonObject();
        String p = arg.has("path") ? arg.get("path").getAsString() : "";
        File f = new File(base, p);
        switch (path) {
            case "/2/files/list_folder": {
                JsonArray entries = new JsonArray();
                // Everything below the folder is listed whatever recursive says, a missing folder
                // gives an empty list, and list_folder/continue is not served; Dropbox lists only
                // direct children by default and answers 409 path/not_found for a missing folder.
                listInto(f, entries);
                JsonObject o = new JsonObject();
                o.add("entries", entries);
                o.addProperty("cursor", "c");
                o.addProperty("has_more", false);
                json(x, 200, o);
                break;
            }
            case "/2/files/get_metadata":
                if (f.exists()) json(x, 200, dropboxJson(f));
                else notFound(x, "path");
                break;
            case "/2/files/create_folder_v2": {
                // An existing folder is reported as created; Dropbox answers 409 path/conflict
                // instead.
                f.mkdirs();
                JsonObject o = new JsonObject();
                o.add("metadata", dropboxJson(f));
                json(x, 200, o);
                break;
            }
            case "/2/files/delete_v2": {
                if (!f.exists()) {
                    notFound(x, "path_lookup");
                    break;
                }
                JsonObject o = new JsonObject();
                o.add("metadata", dropboxJson(f));
                // File.delete leaves a folder that still holds files, though the reply reports it
                // deleted; Dropbox removes a folder together with its contents.
                f.delete();
                json(x, 200, o);
                break;
            }
            case "/2/files/upload":
                f.getParentFile().mkdirs();
                // The mode in the argument is ignored and the file is always overwritten, whereas
                // Dropbox's default add mode refuses to replace a different file already at the
                // path.
                Files.write(f.toPath(), body);
                json(x, 200, dropboxJson(f));
                break;
            case "/2/files/download":
                if (!f.isFile()) {
                    notFound(x, "path");
                    break;
                }
                x.getResponseHeaders().set("Dropbox-API-Result", gson.toJson(dropboxJson(f)));
                send(x, 200, "application/octet-stream", Files.readAllBytes(f.toPath()));
                break;
            case "/2/auth/token/revoke":
                send(x, 200, "application/json", "null".getBytes(StandardCharsets.UTF_8));
                break;
            default:
                send(x, 404, "text/plain", new byte[0]);
        }
    }
}
