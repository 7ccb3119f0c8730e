// A stand-in for the app's own HTTP backend, not the real server: the real one is not part of this project.
// It answers every call the app makes to its server over an in-memory store that is loaded from a JSON seed file
// at start. Every reply is computed from that store and the request; uploaded and seeded files are kept in memory
// and served back at http://127.0.0.1:8089/files/<name>. Plain Java 17: the JDK's HttpServer and org.json only.
package appserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppServer {
    public static final int PORT = 8089;
    static final String FILES_URL = "http://127.0.0.1:" + PORT + "/files/";

    static final String[] USER_FIELDS = {"id", "name", "email", "password", "latitude", "longitude", "group", "status",
            "image", "audio_comment", "device", "register_from", "device_name", "device_token", "aboutme", "facebookid",
            "notification"};
    /** The user fields a reply carries under "User" (all but notification). */
    static final String[] USER_VIEW = java.util.Arrays.copyOf(USER_FIELDS, USER_FIELDS.length - 1);
    /** The user fields Users/appuser_edit may change from text parts. */
    static final String[] USER_EDITABLE = {"name", "email", "password", "latitude", "longitude", "group", "status",
            "device", "register_from", "device_name", "device_token", "aboutme"};
    static final String[] REQUEST_FIELDS = {"id", "request_from", "request_to"};
    static final String[] FRIEND_FIELDS = {"id", "user_id", "friend_id"};
    static final String[] CREW_FIELDS = {"id", "name", "user_id", "image"};
    static final String[] CHAT_FIELDS = {"id", "group_id", "user_id", "message"};
    static final String[] PHOTO_FIELDS = {"id", "user_id", "image"};
    static final String[] INVITATION_FIELDS = {"id", "request_from", "facebookid", "email"};
    static final String[] DEVICE_FIELDS = {"id", "name", "email", "device_token"};

    public final List<JSONObject> users = new ArrayList<>(), requests = new ArrayList<>(), friends = new ArrayList<>(),
            crews = new ArrayList<>(), chats = new ArrayList<>(), photos = new ArrayList<>(),
            invitations = new ArrayList<>(), devices = new ArrayList<>();
    public final Map<String, byte[]> files = new LinkedHashMap<>();

    private HttpServer server;
    private int uploads;

    /** An uploaded file part of a multipart body. */
    record Upload(String filename, byte[] bytes) {}

    /** The decoded fields of a request body, by their last bracket name, and its file parts. */
    record Body(Map<String, String> fields, Map<String, Upload> files) {
        String get(String key) {
            String v = fields.get(key);
            return v == null ? "" : v.trim();
        }
    }

    private AppServer() {}

    public static AppServer start(File seed) throws IOException {
        AppServer app = new AppServer();
        if (seed != null) app.load(seed);
        app.server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        app.server.createContext("/", app::handle);
        app.server.start();
        return app;
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        File seed = new File(args.length > 0 ? args[0] : "stubs/seed.json");
        start(seed);
        System.out.println("AppServer listening on http://127.0.0.1:" + PORT + "/ with seed " + seed.getAbsolutePath());
    }

    // ---- seed ----

    private void load(File seed) throws IOException {
        File dir = seed.getAbsoluteFile().getParentFile();
        try {
            JSONObject root = new JSONObject(new String(Files.readAllBytes(seed.toPath()), StandardCharsets.UTF_8));
            loadTable(root, "users", users, USER_FIELDS, dir);
            loadTable(root, "friends", friends, FRIEND_FIELDS, dir);
            loadTable(root, "requests", requests, REQUEST_FIELDS, dir);
            loadTable(root, "crews", crews, CREW_FIELDS, dir);
            loadTable(root, "chats", chats, CHAT_FIELDS, dir);
            loadTable(root, "photos", photos, PHOTO_FIELDS, dir);
            loadTable(root, "invitations", invitations, INVITATION_FIELDS, dir);
            loadTable(root, "devices", devices, DEVICE_FIELDS, dir);
        } catch (JSONException e) {
            throw new IOException("Bad seed file " + seed + ": " + e.getMessage(), e);
        }
    }

    private void loadTable(JSONObject root, String name, List<JSONObject> table, String[] fields, File dir)
            throws JSONException, IOException {
        JSONArray rows = root.optJSONArray(name);
        if (rows == null) return;
        for (int i = 0; i < rows.length(); i++) {
            JSONObject in = rows.getJSONObject(i);
            JSONObject row = new JSONObject();
            for (String f : fields) row.put(f, in.optString(f, ""));
            if (row.optString("id").isEmpty()) row.put("id", nextId(table));
            for (String f : new String[] {"image", "audio_comment"}) {
                String v = row.optString(f, null);
                if (v != null && !v.isEmpty() && !v.startsWith("http")) {
                    File file = new File(dir, v);
                    if (file.isFile()) files.put(v, Files.readAllBytes(file.toPath()));
                    row.put(f, FILES_URL + v);
                }
            }
            if (table == crews) {
                JSONArray members = new JSONArray();
                JSONArray given = in.optJSONArray("members");
                for (int m = 0; given != null && m < given.length(); m++) members.put(given.optString(m));
                row.put("members", members);
            }
            table.add(row);
        }
    }

    // ---- HTTP ----

    private synchronized void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/files/")) {
                serveFile(ex, path.substring("/files/".length()));
                return;
            }
            if (!"POST".equalsIgnoreCase(ex.getRequestMethod())) {
                send(ex, 405, reply("1", "Every call is a POST"));
                return;
            }
            List<String> seg = new ArrayList<>();
            for (String s : path.split("/")) if (!s.isEmpty()) seg.add(s);
            String route = seg.size() >= 2 ? seg.get(0) + "/" + seg.get(1) : String.join("/", seg);
            List<String> args = seg.size() > 2 ? seg.subList(2, seg.size()) : List.of();
            JSONObject out = call(route, args, parseBody(ex));
            if (out == null) send(ex, 404, reply("1", "Unknown call"));
            else send(ex, 200, out);
        } catch (Exception e) {
            e.printStackTrace();
            try {
                send(ex, 500, reply("1", "Server error: " + e));
            } catch (Exception ignored) {
                // the reply may already have been started
            }
        } finally {
            ex.close();
        }
    }

    private void serveFile(HttpExchange ex, String name) throws IOException, JSONException {
        byte[] data = files.get(name);
        if (data == null) {
            send(ex, 404, reply("1", "Unknown file"));
            return;
        }
        String lower = name.toLowerCase();
        String type = lower.endsWith(".png") ? "image/png"
                : lower.endsWith(".jpg") || lower.endsWith(".jpeg") ? "image/jpeg"
                : lower.endsWith(".gif") ? "image/gif"
                : lower.endsWith(".amr") ? "audio/amr" : "application/octet-stream";
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, data.length == 0 ? -1 : data.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(data);
        }
    }

    private static void send(HttpExchange ex, int code, JSONObject body) throws IOException {
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    // ---- request bodies ----

    /** Reads a form or multipart body; a field data[Model][field] is stored as "field". */
    static Body parseBody(HttpExchange ex) throws IOException {
        byte[] raw = ex.getRequestBody().readAllBytes();
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        type = type == null ? "" : type;
        Body body = new Body(new HashMap<>(), new HashMap<>());
        if (type.toLowerCase().startsWith("multipart/")) {
            String boundary = param(type, "boundary");
            if (boundary != null) parseMultipart(raw, boundary, body);
            return body;
        }
        String cs = param(type, "charset");
        Charset charset = cs != null && Charset.isSupported(cs) ? Charset.forName(cs) : StandardCharsets.ISO_8859_1;
        String text = new String(raw, StandardCharsets.ISO_8859_1); // url-encoded bodies are ASCII
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), charset);
            String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), charset);
            body.fields().put(fieldName(k), v);
        }
        return body;
    }

    /** The name inside the closing [...] of a field name such as data[User][name]; else the whole name. */
    static String fieldName(String key) {
        int open = key.lastIndexOf('[');
        return open >= 0 && key.endsWith("]") ? key.substring(open + 1, key.length() - 1) : key;
    }

    /** A parameter of a header value such as multipart/form-data; boundary=xyz, unquoted; null when absent. */
    static String param(String header, String name) {
        for (String p : header.split(";")) {
            p = p.trim();
            if (p.toLowerCase().startsWith(name + "=")) {
                String v = p.substring(name.length() + 1).trim();
                return v.length() >= 2 && v.startsWith("\"") && v.endsWith("\"") ? v.substring(1, v.length() - 1) : v;
            }
        }
        return null;
    }

    static void parseMultipart(byte[] raw, String boundary, Body body) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(raw, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < raw.length && raw[start] == '-' && raw[start + 1] == '-') break; // closing delimiter
            int headEnd = indexOf(raw, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headEnd < 0) break;
            int next = indexOf(raw, ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1), headEnd);
            if (next < 0) break;
            String headers = new String(raw, start, headEnd - start, StandardCharsets.UTF_8);
            byte[] content = java.util.Arrays.copyOfRange(raw, headEnd + 4, next);
            String name = null, filename = null, partType = "";
            for (String line : headers.split("\r\n")) {
                String lower = line.toLowerCase();
                if (lower.startsWith("content-disposition:")) {
                    name = param(line, "name");
                    filename = param(line, "filename");
                } else if (lower.startsWith("content-type:")) {
                    partType = line.substring("content-type:".length()).trim();
                }
            }
            if (name != null) {
                if (filename != null) {
                    if (!filename.isEmpty()) body.files().put(fieldName(name), new Upload(filename, content));
                } else {
                    String cs = param(partType, "charset");
                    Charset charset = cs != null && Charset.isSupported(cs) ? Charset.forName(cs) : StandardCharsets.UTF_8;
                    body.fields().put(fieldName(name), new String(content, charset));
                }
            }
            pos = next + 2;
        }
    }

    static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }

    // ---- the calls ----

    private JSONObject call(String route, List<String> args, Body b) throws JSONException {
        String a0 = args.size() > 0 ? args.get(0) : "", a1 = args.size() > 1 ? args.get(1) : "";
        switch (route) {
            case "Users/app_users": return register(b);
            case "Users/login": return login(b);
            case "Users/fblogin": return fblogin(b);
            case "Users/gcm_register": return gcmRegister(b);
            case "Users/setting": return setting(b);
            case "Users/search": return search(a0);
            case "Users/wall": return wall(a0, a1);
            case "Users/appuser_edit": return editUser(a0, b);
            case "Friends/send_request": return sendRequest(b);
            case "Friends/request_list": return requestList(a0);
            case "Friends/accept_request": return acceptRequest(b);
            case "Friends/friend_list": return friendList(a0);
            case "Gorups/crewlist": return crewList(a0);
            case "Gorups/crewdelete": return crewDelete(a0);
            case "Gorups/chatlist": return chatList(a0);
            case "Gorups/sendchat": return sendChat(b);
            case "Invitefriends/invitefriend": return invite(b);
            case "PhotoGalleries/photos": return photoList(a0);
            case "PhotoGalleries/addphoto": return addPhoto(b);
            case "PhotoGalleries/photodele": return deletePhoto(a0);
            default: return null;
        }
    }

    private JSONObject register(Body b) throws JSONException {
        String email = b.get("email");
        if (email.isEmpty()) return reply("1", "Please enter your email address");
        if (userByEmail(email) != null) return reply("1", "This email is already registered");
        JSONObject u = newUser(b);
        return reply("0", "Your registration was successful").put("list", wrap("User", view(u, USER_VIEW)));
    }

    private JSONObject login(Body b) throws JSONException {
        JSONObject u = userByEmail(b.get("email"));
        if (u == null || b.get("email").isEmpty() || !u.optString("password").equals(b.fields().get("password")))
            return reply("1", "Invalid email or password");
        if (!b.get("device_token").isEmpty()) u.put("device_token", b.get("device_token"));
        return reply("0", "Welcome back, " + u.optString("name")).put("list", wrap("User", view(u, USER_VIEW)));
    }

    private JSONObject fblogin(Body b) throws JSONException {
        String fbid = given(b.get("facebookid")) ? b.get("facebookid") : "";
        JSONObject u = fbid.isEmpty() ? null : find(users, "facebookid", fbid);
        if (u == null && !b.get("email").isEmpty()) u = userByEmail(b.get("email"));
        String msg;
        if (u == null) {
            u = newUser(b);
            msg = "Your account has been created";
        } else {
            if (u.optString("facebookid").isEmpty() && !fbid.isEmpty()) u.put("facebookid", fbid);
            if (!b.get("device_token").isEmpty()) u.put("device_token", b.get("device_token"));
            msg = "Welcome back, " + u.optString("name");
        }
        return reply("0", msg).put("list", wrap("User", view(u, USER_VIEW)));
    }

    private JSONObject gcmRegister(Body b) throws JSONException {
        String token = b.get("device_token");
        if (token.isEmpty()) return reply("1", "No device token was given");
        JSONObject d = find(devices, "device_token", token);
        if (d == null) devices.add(d = row(devices, DEVICE_FIELDS));
        d.put("name", b.get("name")).put("email", b.get("email")).put("device_token", token);
        return reply("0", "Your device has been registered");
    }

    private JSONObject setting(Body b) throws JSONException {
        JSONObject u = find(users, "id", b.get("user_id"));
        if (u == null) return reply("1", "Unknown user");
        u.put("notification", b.get("notification"));
        return reply("0", "Your settings have been saved");
    }

    private JSONObject search(String id) throws JSONException {
        if (find(users, "id", id) == null) return reply("1", "Unknown user");
        JSONArray list = new JSONArray();
        for (JSONObject u : users) {
            if (u.optString("id").equals(id)) continue;
            list.put(wrap("User", view(u, "id", "name", "email", "image").put("friend", friendState(id, u.optString("id")))));
        }
        return reply("0", count(list, "user") + " found").put("list", list);
    }

    private JSONObject wall(String id, String fid) throws JSONException {
        JSONObject f = find(users, "id", fid);
        if (f == null || find(users, "id", id) == null) return reply("1", "Unknown user");
        JSONObject user = view(f, "id", "name", "image", "aboutme").put("friend", friendState(id, fid));
        return reply("0", "Wall of " + f.optString("name")).put("list", new JSONArray().put(wrap("User", user)));
    }

    private JSONObject editUser(String id, Body b) throws JSONException {
        JSONObject u = find(users, "id", id);
        if (u == null) return reply("1", "Unknown user");
        JSONObject other = userByEmail(b.get("email"));
        if (other != null && other != u) return reply("1", "This email is already registered");
        for (String f : USER_EDITABLE) {
            if (!b.fields().containsKey(f) || f.equals("email") && b.get(f).isEmpty()) continue;
            u.put(f, b.get(f));
        }
        for (String f : new String[] {"image", "audio_comment"}) {
            Upload up = b.files().get(f);
            if (up != null) u.put(f, store(up));
        }
        return reply("0", "Your profile has been updated").put("list", wrap("User", view(u, USER_VIEW)));
    }

    private JSONObject sendRequest(Body b) throws JSONException {
        String from = b.get("request_from"), to = b.get("request_to");
        if (from.equals(to) || find(users, "id", from) == null || find(users, "id", to) == null
                || !friendState(from, to).equals("0"))
            return reply("1", "Your Request not send");
        requests.add(row(requests, REQUEST_FIELDS).put("request_from", from).put("request_to", to));
        return reply("0", "Your Request send successfully");
    }

    private JSONObject requestList(String id) throws JSONException {
        for (JSONObject r : requests) {
            if (!r.optString("request_to").equals(id)) continue;
            JSONObject from = find(users, "id", r.optString("request_from"));
            if (from == null) continue;
            return reply("0", from.optString("name") + " wants to be your friend")
                    .put("list", wrap("User", view(from, "id", "name", "image")));
        }
        return reply("1", "No request");
    }

    private JSONObject acceptRequest(Body b) throws JSONException {
        String asker = b.get("friend_id"), answerer = b.get("user_id"), answer = b.get("request");
        JSONObject r = null;
        for (JSONObject x : requests)
            if (x.optString("request_from").equals(asker) && x.optString("request_to").equals(answerer)) r = x;
        if (r == null) return reply("1", "There is no such friend request");
        if (!answer.equals("1") && !answer.equals("2")) return reply("1", "Unknown answer to the friend request");
        requests.remove(r);
        if (answer.equals("2")) return reply("0", "Friend request rejected");
        friends.add(row(friends, FRIEND_FIELDS).put("user_id", answerer).put("friend_id", asker));
        return reply("0", "Friend request accepted");
    }

    private JSONObject friendList(String id) throws JSONException {
        JSONArray list = new JSONArray();
        for (JSONObject f : friends) {
            String other = f.optString("user_id").equals(id) ? f.optString("friend_id")
                    : f.optString("friend_id").equals(id) ? f.optString("user_id") : null;
            JSONObject u = other == null ? null : find(users, "id", other);
            if (u != null) list.put(wrap("User", view(u, "id", "name", "email", "image")));
        }
        if (list.length() == 0) return reply("1", "No friend");
        return reply("0", count(list, "friend")).put("list", list);
    }

    private JSONObject crewList(String id) throws JSONException {
        JSONArray list = new JSONArray();
        for (JSONObject c : crews)
            if (c.optString("user_id").equals(id) || isMember(c, id)) list.put(wrap("Gorup", view(c, CREW_FIELDS)));
        if (list.length() == 0) return reply("1", "No crew");
        return reply("0", count(list, "crew")).put("list", list);
    }

    private JSONObject crewDelete(String gid) throws JSONException {
        JSONObject c = find(crews, "id", gid);
        if (c == null) return reply("1", "There is no such crew");
        crews.remove(c);
        chats.removeIf(m -> m.optString("group_id").equals(gid));
        return reply("0", "The crew " + c.optString("name") + " has been deleted");
    }

    private JSONObject chatList(String gid) throws JSONException {
        if (find(crews, "id", gid) == null) return reply("1", "There is no such crew");
        JSONArray list = new JSONArray();
        for (JSONObject m : chats) {
            if (!m.optString("group_id").equals(gid)) continue;
            JSONObject u = find(users, "id", m.optString("user_id"));
            list.put(wrap("Chat", view(m, "id", "user_id", "message"))
                    .put("User", new JSONObject().put("name", u == null ? "" : u.optString("name"))));
        }
        return reply("0", count(list, "message")).put("list", list);
    }

    private JSONObject sendChat(Body b) throws JSONException {
        String gid = b.get("group_id"), uid = b.get("user_id"), text = b.fields().get("message");
        if (find(crews, "id", gid) == null) return reply("1", "There is no such crew");
        if (find(users, "id", uid) == null) return reply("1", "Unknown user");
        if (text == null || text.trim().isEmpty()) return reply("1", "Please write a message");
        JSONObject m = row(chats, CHAT_FIELDS).put("group_id", gid).put("user_id", uid).put("message", text);
        chats.add(m);
        return reply("0", "Your message has been sent").put("list", wrap("Chat", view(m, CHAT_FIELDS)));
    }

    private JSONObject invite(Body b) throws JSONException {
        String fb = given(b.get("facebookid")) ? b.get("facebookid") : "";
        String email = given(b.get("email")) ? b.get("email") : "";
        if (fb.isEmpty() && email.isEmpty()) return reply("1", "Please give an email address or a Facebook id");
        invitations.add(row(invitations, INVITATION_FIELDS).put("request_from", b.get("request_from"))
                .put("facebookid", fb).put("email", email));
        return reply("0", "Your invitation has been sent to " + (email.isEmpty() ? "your Facebook friend" : email));
    }

    private JSONObject photoList(String id) throws JSONException {
        JSONArray list = new JSONArray();
        JSONObject u = find(users, "id", id);
        for (JSONObject p : photos)
            if (p.optString("user_id").equals(id))
                list.put(wrap("PhotoGallery", view(p, PHOTO_FIELDS))
                        .put("User", new JSONObject().put("name", u == null ? "" : u.optString("name"))));
        if (list.length() == 0) return reply("1", "No photos");
        return reply("0", count(list, "photo")).put("list", list);
    }

    private JSONObject addPhoto(Body b) throws JSONException {
        Upload up = b.files().get("image");
        if (up == null) return reply("1", "No image was sent");
        if (find(users, "id", b.get("user_id")) == null) return reply("1", "Unknown user");
        JSONObject p = row(photos, PHOTO_FIELDS).put("user_id", b.get("user_id")).put("image", store(up));
        photos.add(p);
        return reply("0", "Your photo has been added").put("list", wrap("PhotoGallery", view(p, PHOTO_FIELDS)));
    }

    private JSONObject deletePhoto(String pid) throws JSONException {
        JSONObject p = find(photos, "id", pid);
        if (p == null) return reply("1", "There is no such photo");
        photos.remove(p);
        return reply("0", "Photo deleted");
    }

    // ---- store helpers ----

    /** "1" friends, "2" b asked a and waits, "3" a asked b and waits, else "0"; as user a sees it. */
    String friendState(String a, String b) {
        for (JSONObject f : friends) {
            String u = f.optString("user_id"), v = f.optString("friend_id");
            if (u.equals(a) && v.equals(b) || u.equals(b) && v.equals(a)) return "1";
        }
        for (JSONObject r : requests)
            if (r.optString("request_from").equals(b) && r.optString("request_to").equals(a)) return "2";
        for (JSONObject r : requests)
            if (r.optString("request_from").equals(a) && r.optString("request_to").equals(b)) return "3";
        return "0";
    }

    private static boolean isMember(JSONObject crew, String id) {
        JSONArray m = crew.optJSONArray("members");
        for (int i = 0; m != null && i < m.length(); i++) if (m.optString(i).equals(id)) return true;
        return false;
    }

    /** A field value counts as given unless it is "", "0" or absent. */
    private static boolean given(String v) {
        return !v.isEmpty() && !v.equals("0");
    }

    private JSONObject newUser(Body b) throws JSONException {
        JSONObject u = row(users, USER_FIELDS);
        for (String f : USER_FIELDS) if (!f.equals("id") && !f.equals("image") && !f.equals("audio_comment"))
            u.put(f, b.get(f));
        if (!given(u.optString("facebookid"))) u.put("facebookid", "");
        users.add(u);
        return u;
    }

    private JSONObject userByEmail(String email) {
        for (JSONObject u : users) if (!email.isEmpty() && u.optString("email").trim().equalsIgnoreCase(email)) return u;
        return null;
    }

    private static JSONObject find(List<JSONObject> table, String key, String value) {
        for (JSONObject r : table) if (r.optString(key).equals(value)) return r;
        return null;
    }

    /** A new row with the next id and every other field "". */
    private static JSONObject row(List<JSONObject> table, String[] fields) throws JSONException {
        JSONObject r = new JSONObject();
        for (String f : fields) r.put(f, "");
        return r.put("id", nextId(table));
    }

    static String nextId(List<JSONObject> table) {
        long max = 0;
        for (JSONObject r : table) {
            try {
                max = Math.max(max, Long.parseLong(r.optString("id")));
            } catch (NumberFormatException ignored) {
                // a non-numeric id takes no part in numbering
            }
        }
        return String.valueOf(max + 1);
    }

    /** Keeps an upload under a new unique name with its extension and returns its URL. */
    private String store(Upload up) {
        int dot = up.filename().lastIndexOf('.');
        String ext = dot < 0 ? "" : up.filename().substring(dot).replaceAll("[^A-Za-z0-9.]", "");
        String name;
        do name = "upload" + (++uploads) + ext; while (files.containsKey(name));
        files.put(name, up.bytes());
        return FILES_URL + name;
    }

    private static JSONObject view(JSONObject row, String... keys) throws JSONException {
        JSONObject v = new JSONObject();
        for (String k : keys) v.put(k, row.optString(k, ""));
        return v;
    }

    private static JSONObject wrap(String key, JSONObject value) throws JSONException {
        return new JSONObject().put(key, value);
    }

    private static String count(JSONArray list, String noun) {
        return list.length() + " " + noun + (list.length() == 1 ? "" : "s");
    }

    private static JSONObject reply(String error, String msg) throws JSONException {
        return new JSONObject().put("error", error).put("msg", msg);
    }
}
