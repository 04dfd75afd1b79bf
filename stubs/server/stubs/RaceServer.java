/*
 * STAND-IN for the race-results server (the real one is not served here).
 *
 * A small HTTP server on the JDK's com.sun.net.httpserver, bound to 127.0.0.1 on a free port.
 * It loads a data file (System property goldfish.data, default stubs/race-data.json relative to
 * the working directory, which is the repo root under Maven) and computes every answer from it;
 * what the app posts (selfie records, uploaded images, second names, virtual results, locations)
 * is kept in memory for the life of the server. start() sets System property goldfish.server to
 * this server's address, which makes the app send every request here (ApiManager.route keeps the
 * path and query and drops the host), so only the path suffix matters: the goldfish and raanana
 * hosts reach the same answers (raanana's media path is /raceTR/media/<name>).
 */
package stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class RaceServer {
    public static final String SERVER_PROPERTY = "goldfish.server";
    public static final String DATA_PROPERTY = "goldfish.data";
    public static final String DEFAULT_DATA = "stubs/race-data.json";

    private static final Pattern MEDIA = Pattern.compile("(?:^|/)media/([^/]+)$");
    private static final Pattern RACE_IMAGE =
            Pattern.compile("/static/img/races_imges/(\\d+)/(diploma\\d+|long|square)\\.jpg$");

    private final JsonObject data;
    private final HttpServer http;
    private final ExecutorService executor;
    private final Map<String, byte[]> uploads = new HashMap<>();
    private final Map<String, String> secondNames = new HashMap<>();
    private final Map<String, String> virtualResults = new HashMap<>();
    private final Map<String, Integer> locations = new HashMap<>();
    private int uploadCount;

    private RaceServer(JsonObject data) throws IOException {
        this.data = data;
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "race-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(executor);
        http.createContext("/", this::handle);
    }

    /** Loads the data file, starts serving and sets goldfish.server to http://127.0.0.1:port. */
    public static RaceServer start() {
        if (System.getProperty("java.awt.headless") == null) {
            System.setProperty("java.awt.headless", "true");
        }
        String file = System.getProperty(DATA_PROPERTY, DEFAULT_DATA);
        try {
            String text = new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8);
            RaceServer server = new RaceServer(JsonParser.parseString(text).getAsJsonObject());
            server.http.start();
            System.setProperty(SERVER_PROPERTY, server.address());
            return server;
        } catch (IOException e) {
            throw new IllegalStateException("race server could not start with data " + file, e);
        }
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
        if (address().equals(System.getProperty(SERVER_PROPERTY))) {
            System.clearProperty(SERVER_PROPERTY);
        }
    }

    /** http://127.0.0.1:port */
    public String address() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    // ---- what the app has posted, for tests ----

    /** "first last" stored by addSecondNameRest for the account id, or null. */
    public synchronized String secondName(String id) {
        return secondNames.get(id);
    }

    /** The result stored by uploadVirtualResult, or null. */
    public synchronized String virtualResult(int comp, int number) {
        return virtualResults.get(comp + "/" + number);
    }

    /** How many locations sendLocations has received for the participant. */
    public synchronized int locationCount(int comp, int number) {
        return locations.getOrDefault(comp + "/" + number, 0);
    }

    /** The names of the participant's selfies, in id order. */
    public synchronized List<String> selfieNames(int comp, int number) {
        List<String> names = new ArrayList<>();
        for (JsonObject s : selfiesOf(comp, number)) {
            names.add(str(s, "name"));
        }
        return names;
    }

    /** The bytes uploaded under that name, or null. */
    public synchronized byte[] upload(String name) {
        return uploads.get(name);
    }

    // ---- dispatch ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            byte[] body = readAll(ex.getRequestBody());
            Reply reply;
            synchronized (this) {
                reply = answer(ex.getRequestURI().getPath(), params(ex.getRequestURI().getRawQuery()), body);
            }
            ex.getResponseHeaders().set("Content-Type", reply.type);
            ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(reply.body);
            }
        } catch (RuntimeException e) {
            ex.sendResponseHeaders(500, -1);
        } finally {
            ex.close();
        }
    }

    private Reply answer(String path, Map<String, String> q, byte[] body) {
        String p = path.endsWith("/") ? path.substring(0, path.length() - 1) : path;

        Matcher m = RACE_IMAGE.matcher(p);
        if (m.find()) {
            if (event(Integer.parseInt(m.group(1))) == null) return Reply.notFound();
            String kind = m.group(2);
            if (kind.startsWith("diploma")) return Reply.jpeg(solidJpeg(800, 600, new Color(0xFA, 0xF3, 0xE0)));
            if (kind.equals("long")) return Reply.jpeg(solidJpeg(1200, 400, new Color(0x1E, 0x5A, 0x96)));
            return Reply.jpeg(solidJpeg(600, 600, new Color(0x1E, 0x5A, 0x96)));
        }
        m = MEDIA.matcher(p);
        if (m.find()) return media(m.group(1));

        if (p.endsWith("/uploadImage.php")) {
            if (body.length == 0) return Reply.status(400);
            String name = "selfie_" + (++uploadCount) + ".jpg";
            uploads.put(name, body);
            return Reply.text(name);
        }
        if (p.endsWith("/apis/getEnrollmentHugeRest")) return Reply.json(search(q.get("search")));
        if (p.endsWith("/apis/getMainRest")) {
            JsonArray a = new JsonArray();
            JsonObject e = event(num(q.get("comp")));
            if (e != null) a.add(eventLine(e, true));
            return Reply.json(a);
        }
        if (p.endsWith("/apis/getCompetitorsRest")) return Reply.json(competitors(num(q.get("comp")), num(q.get("section"))));
        if (p.endsWith("/apis/getEstimationByComp")) {
            return Reply.json(rows("estimation", num(q.get("comp")), null));
        }
        if (p.endsWith("/apis/getChipAllTimes")) {
            JsonArray a = rows("chipTimes", num(q.get("comp")), num(q.get("number")));
            List<JsonElement> list = new ArrayList<>();
            a.forEach(list::add);
            list.sort((x, y) -> str(x.getAsJsonObject(), "Time").compareTo(str(y.getAsJsonObject(), "Time")));
            JsonArray sorted = new JsonArray();
            list.forEach(sorted::add);
            return Reply.json(sorted);
        }
        if (p.endsWith("/apis/getComprollByComp")) return Reply.json(comprolls(num(q.get("comp")), -1));
        if (p.endsWith("/apis/getUnionRollsByComp")) return Reply.json(unionRolls(num(q.get("comp"))));
        if (p.endsWith("/apis/getAgudaTriRest")) return Reply.json(data.getAsJsonArray("clubs").deepCopy());
        if (p.endsWith("/apis/getMySportahimRest")) {
            JsonArray a = new JsonArray();
            int aguda = num(q.get("aguda"));
            for (JsonObject o : list("members")) {
                if (o.get("aguda").getAsInt() == aguda) a.add(o.deepCopy());
            }
            return Reply.json(a);
        }
        if (p.endsWith("/apis/getSelfieImages.php")) {
            JsonArray a = new JsonArray();
            for (JsonObject s : selfiesOf(num(q.get("comp")), num(q.get("number")))) a.add(s.deepCopy());
            return Reply.json(a);
        }
        if (p.endsWith("/apis/inserSelfieImgRecord.php")) {
            String name = q.get("imageName");
            if (blank(name)) return Reply.status(400);
            int id = 0;
            for (JsonObject s : list("selfies")) id = Math.max(id, s.get("id").getAsInt());
            JsonObject s = new JsonObject();
            s.addProperty("id", id + 1);
            s.addProperty("comp", num(q.get("comp")));
            s.addProperty("number", num(q.get("number")));
            s.addProperty("name", name);
            s.addProperty("description", q.getOrDefault("description", ""));
            data.getAsJsonArray("selfies").add(s);
            return Reply.json(new JsonArray());
        }
        if (p.endsWith("/apis/deleteSelfieImages.php")) {
            JsonArray selfies = data.getAsJsonArray("selfies");
            for (JsonObject s : selfiesOf(num(q.get("comp")), num(q.get("number")))) {
                if (str(s, "name").equals(q.get("imageName"))) selfies.remove(s);
            }
            return Reply.json(new JsonArray());
        }
        if (p.endsWith("/apis/addSecondNameRest")) {
            String id = q.get("id"), first = q.get("first_name"), last = q.get("last_name");
            if (blank(id) || blank(first) || blank(last)) return Reply.status(400);
            secondNames.put(id, first.trim() + " " + last.trim());
            return Reply.text("ok");
        }
        if (p.endsWith("/apis/uploadVirtualResult.php")) {
            int comp = num(q.get("comp")), number = num(q.get("number"));
            JsonObject e = event(comp);
            String result = q.get("result");
            if (e == null || !"virtual".equals(str(e, "Type")) || participant(comp, number) == null || blank(result)) {
                return Reply.text("refused");
            }
            virtualResults.put(comp + "/" + number, result.trim());
            return Reply.text("ok");
        }
        if (p.endsWith("/apis/sendLocations.php")) {
            JsonArray a;
            try {
                a = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonArray();
            } catch (RuntimeException e) {
                return Reply.status(400);
            }
            locations.merge(num(q.get("comp")) + "/" + num(q.get("number")), a.size(), Integer::sum);
            return Reply.text("ok");
        }
        return Reply.notFound();
    }

    // ---- answers ----

    /** Participants of every comp whose number is the text, or whose name contains it. */
    private JsonArray search(String text) {
        JsonArray a = new JsonArray();
        if (text == null || text.trim().isEmpty()) return a;
        String t = text.trim().toLowerCase(Locale.ROOT);
        for (JsonObject o : list("participants")) {
            String first = str(o, "Pname"), last = str(o, "Fname");
            boolean match = String.valueOf(o.get("number").getAsInt()).equals(t)
                    || (first + " " + last).toLowerCase(Locale.ROOT).contains(t)
                    || (last + " " + first).toLowerCase(Locale.ROOT).contains(t);
            if (match) a.add(participantLine(o));
        }
        return a;
    }

    /** The category's participants in place order; unplaced (0) last, then by number. */
    private JsonArray competitors(int comp, int section) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject o : list("participants")) {
            if (o.get("comp").getAsInt() == comp && o.get("section").getAsInt() == section) list.add(o);
        }
        list.sort((x, y) -> {
            int px = place(x), py = place(y);
            if (px != py) return Integer.compare(px, py);
            return Integer.compare(x.get("number").getAsInt(), y.get("number").getAsInt());
        });
        JsonArray a = new JsonArray();
        for (JsonObject o : list) a.add(participantLine(o));
        return a;
    }

    /** The comp's heats (or, with unionRoll >= 0, every heat of that union roll). */
    private JsonArray comprolls(int comp, int unionRoll) {
        JsonArray a = new JsonArray();
        for (JsonObject r : list("comprolls")) {
            boolean take = unionRoll >= 0 ? r.get("unionRoll").getAsInt() == unionRoll : r.get("comp").getAsInt() == comp;
            if (!take) continue;
            JsonObject line = r.deepCopy();
            int count = 0;
            for (JsonObject o : list("participants")) {
                if (o.get("comp").getAsInt() == r.get("comp").getAsInt()
                        && o.get("Rolls").getAsInt() == r.get("Rolls").getAsInt()) count++;
            }
            line.addProperty("participants", count);
            a.add(line);
        }
        return a;
    }

    /** The union rolls that hold a heat of the comp, each with all of its heats. */
    private JsonArray unionRolls(int comp) {
        Set<Integer> ids = new HashSet<>();
        for (JsonObject r : list("comprolls")) {
            if (r.get("comp").getAsInt() == comp && r.get("unionRoll").getAsInt() > 0) ids.add(r.get("unionRoll").getAsInt());
        }
        JsonArray a = new JsonArray();
        for (JsonObject u : list("unionRolls")) {
            int id = u.get("unionRoll").getAsInt();
            if (!ids.contains(id)) continue;
            JsonObject line = u.deepCopy();
            line.add("lineInComproll", comprolls(0, id));
            a.add(line);
        }
        return a;
    }

    private Reply media(String name) {
        byte[] bytes = uploads.get(name);
        if (bytes != null) return Reply.jpeg(bytes);
        for (JsonObject s : list("selfies")) {
            if (name.equals(str(s, "name"))) return Reply.jpeg(solidJpeg(480, 640, new Color(0x9C, 0xC3, 0xE6)));
        }
        return Reply.notFound();
    }

    /** The event row; "other" (a comp number in the data) becomes that event's row, one level deep. */
    private JsonObject eventLine(JsonObject e, boolean withOther) {
        JsonObject line = e.deepCopy();
        line.remove("other");
        if (withOther && e.has("other")) {
            JsonObject other = event(e.get("other").getAsInt());
            if (other != null) line.add("other", eventLine(other, false));
        }
        return line;
    }

    /** The participant's row; haveSelfie follows the selfies held. */
    private JsonObject participantLine(JsonObject o) {
        JsonObject line = o.deepCopy();
        boolean has = !selfiesOf(o.get("comp").getAsInt(), o.get("number").getAsInt()).isEmpty();
        line.addProperty("haveSelfie", has ? 1 : 0);
        return line;
    }

    private JsonArray rows(String key, int comp, Integer number) {
        JsonArray a = new JsonArray();
        for (JsonObject o : list(key)) {
            if (o.get("comp").getAsInt() == comp && (number == null || o.get("number").getAsInt() == number)) {
                a.add(o.deepCopy());
            }
        }
        return a;
    }

    private List<JsonObject> selfiesOf(int comp, int number) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject s : list("selfies")) {
            if (s.get("comp").getAsInt() == comp && s.get("number").getAsInt() == number) out.add(s);
        }
        out.sort((x, y) -> Integer.compare(x.get("id").getAsInt(), y.get("id").getAsInt()));
        return out;
    }

    private JsonObject event(int comp) {
        for (JsonObject e : list("events")) {
            if (e.get("comp").getAsInt() == comp) return e;
        }
        return null;
    }

    private JsonObject participant(int comp, int number) {
        for (JsonObject o : list("participants")) {
            if (o.get("comp").getAsInt() == comp && o.get("number").getAsInt() == number) return o;
        }
        return null;
    }

    private List<JsonObject> list(String key) {
        JsonArray a = data.getAsJsonArray(key);
        if (a == null) return Collections.emptyList();
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : a) out.add(e.getAsJsonObject());
        return out;
    }

    private static int place(JsonObject o) {
        int p = o.get("SectionPlace").getAsInt();
        return p > 0 ? p : Integer.MAX_VALUE;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static int num(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return -1;
        }
    }

    private static boolean blank(String s) {
        return s == null || s.trim().isEmpty();
    }

    // ---- HTTP helpers ----

    /**
     * Query parameters, percent-decoded as UTF-8 ("+" is a space). Raw UTF-8 bytes sent without
     * encoding arrive as ISO-8859-1 characters and are decoded the same way.
     */
    private static Map<String, String> params(String rawQuery) {
        Map<String, String> map = new LinkedHashMap<>();
        if (rawQuery == null) return map;
        for (String pair : rawQuery.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            map.putIfAbsent(decode(k), decode(v));
        }
        return map;
    }

    private static String decode(String s) {
        boolean latin1 = true;
        for (int i = 0; i < s.length() && latin1; i++) latin1 = s.charAt(i) <= 0xFF;
        if (!latin1) return s.replace('+', ' ');
        byte[] in = s.getBytes(StandardCharsets.ISO_8859_1);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < in.length; i++) {
            byte b = in[i];
            if (b == '+') {
                out.write(' ');
            } else if (b == '%' && i + 2 < in.length && hex(in[i + 1]) >= 0 && hex(in[i + 2]) >= 0) {
                out.write(hex(in[i + 1]) * 16 + hex(in[i + 2]));
                i += 2;
            } else {
                out.write(b);
            }
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static int hex(byte b) {
        return Character.digit((char) (b & 0xFF), 16);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    /** A JPEG of one plain colour. */
    static byte[] solidJpeg(int width, int height, Color color) {
        BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(color);
        g.fillRect(0, 0, width, height);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "jpg", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    private static final class Reply {
        final int status;
        final String type;
        final byte[] body;

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        static Reply json(JsonElement e) {
            return new Reply(200, "application/json; charset=UTF-8", e.toString().getBytes(StandardCharsets.UTF_8));
        }

        static Reply text(String s) {
            return new Reply(200, "text/plain; charset=UTF-8", s.getBytes(StandardCharsets.UTF_8));
        }

        static Reply jpeg(byte[] bytes) {
            return new Reply(200, "image/jpeg", bytes);
        }

        static Reply status(int status) {
            return new Reply(status, "text/plain; charset=UTF-8", new byte[0]);
        }

        static Reply notFound() {
            return status(404);
        }
    }
}
