package com.dravitro.ilank.goldfish.repositories;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.dravitro.ilank.goldfish.MyApplication;
import com.dravitro.ilank.goldfish.models.Aguda;
import com.dravitro.ilank.goldfish.models.BaseLine;
import com.dravitro.ilank.goldfish.models.LineInChipAllTimes;
import com.dravitro.ilank.goldfish.models.LineInComproll;
import com.dravitro.ilank.goldfish.models.LineInEnrollment;
import com.dravitro.ilank.goldfish.models.LineInEstimation;
import com.dravitro.ilank.goldfish.models.LineInMain;
import com.dravitro.ilank.goldfish.models.NarrowParticipant;
import com.dravitro.ilank.goldfish.models.SelfieImg;
import com.dravitro.ilank.goldfish.models.UnionRoll;
import com.dravitro.ilank.goldfish.models.User;
import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;

/**
 * HTTP requests. Each runs on a background thread and its callback runs on the main thread;
 * a failed request (no connection, HTTP status other than 200, unreadable body) gives null.
 * Every URL goes through route first.
 */
public class ApiManager {

    /**
     * What a request returns: the array class its JSON body is parsed into. noResponse parses
     * nothing: HTTP 200 gives an empty array, anything else null.
     */
    public enum RequestType {
        enrollmentBig(LineInEnrollment[].class),
        main(LineInMain[].class),
        enrollment(LineInEnrollment[].class),
        estimation(LineInEstimation[].class),
        selfieImg(SelfieImg[].class),
        chipTimes(LineInChipAllTimes[].class),
        comproll(LineInComproll[].class),
        unionRoll(UnionRoll[].class),
        noResponse(null);

        final Class<? extends BaseLine[]> arrayClass;

        RequestType(Class<? extends BaseLine[]> arrayClass) {
            this.arrayClass = arrayClass;
        }
    }

    private static final String portalApis = "https://www.events-portal.example/apis/";
    private static final String servicesApis = "https://services.race-timing.example/apis/";
    private static final int timeoutMills = 15000;

    // Daemon threads, so a pending request never keeps the process alive.
    private static final ExecutorService executor = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "ApiManager");
        thread.setDaemon(true);
        return thread;
    });

    /**
     * When the system property goldfish.server is set (e.g. http://127.0.0.1:8089), the scheme,
     * host and port of url are replaced by it; path and query are kept. Otherwise url is returned
     * as is.
     */
    public static String route(String url) {
        String server = System.getProperty("goldfish.server");
        if (server == null || server.isEmpty() || url == null) {
            return url;
        }
        int hostStart = url.indexOf("://");
        if (hostStart < 0) {
            return url;
        }
        hostStart += 3;
        int rest = url.length();
        for (char c : new char[]{'/', '?', '#'}) {
            int i = url.indexOf(c, hostStart);
            if (i >= 0 && i < rest) rest = i;
        }
        if (server.endsWith("/")) {
            server = server.substring(0, server.length() - 1);
        }
        return server + url.substring(rest);
    }

    /**
     * code is not used: every caller passes 0. cb gets the parsed array (see RequestType) or null.
     */
    public static void performRequest(String url, int code, RequestType requestType, Function<BaseLine[], Void> cb) {
        executor.execute(() -> {
            BaseLine[] result = fetchLines(url, requestType);
            onMain(() -> cb.apply(result));
        });
    }

    /**
     * The result reaches handler as a Message with arg1 = arg1 and obj = the parsed array, or
     * null on failure.
     */
    public static void performRequest(String url, Handler handler, int arg1, RequestType requestType) {
        executor.execute(() -> {
            Message msg = handler.obtainMessage();
            msg.arg1 = arg1;
            msg.obj = fetchLines(url, requestType);
            handler.sendMessage(msg);
        });
    }

    // the clubs of the organizer
    public static void getAgudaTri(Function<Aguda[], Void> onOk, Function<Exception, Void> onError) {
        String url = portalApis + "getAgudaTriRest/?restPassword=" + MyApplication.restPassword
                + "&organizer=" + MyApplication.organizer;
        getJson(url, Aguda[].class, onOk, onError);
    }

    // the members of the signed-in account's club
    public static void getMySportahimRest(Function<NarrowParticipant[], Void> onOk, Function<Exception, Void> onError) {
        String url = portalApis + "getMySportahimRest/?restPassword=" + MyApplication.restPassword
                + "&aguda=" + User.factory().getAguda();
        getJson(url, NarrowParticipant[].class, onOk, onError);
    }

    /**
     * Stores the signed-in account's second name (attrs keys "first_name", "last_name"). onOk gets
     * the response body on HTTP 200, onError the failure otherwise (its message is never null).
     */
    public static void addSecondName(Map<String, String> attrs, Function<String, Void> onOk, Function<Exception, Void> onError) {
        String url = portalApis + "addSecondNameRest/?restPassword=" + MyApplication.restPassword
                + "&id=" + encode(User.factory().get(User.Keys.id))
                + "&first_name=" + encode(attrs.get("first_name"))
                + "&last_name=" + encode(attrs.get("last_name"));
        executor.execute(() -> {
            try {
                String body = getText(url);
                onMain(() -> onOk.apply(body));
            } catch (Exception e) {
                IOException error = failure(url, e);
                onMain(() -> onError.apply(error));
            }
        });
    }

    /**
     * POSTs bmp as JPEG; cb gets the body, the name the server stored the image under, or null on
     * failure or an empty body.
     */
    public static void uploadImage(String url, Bitmap bmp, Function<String, Void> cb) {
        executor.execute(() -> {
            String name = null;
            try {
                ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
                bmp.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
                String body = postBytes(url, "image/jpeg", jpeg.toByteArray()).trim();
                name = body.isEmpty() ? null : body;
            } catch (Exception e) {
                // name stays null
            }
            String result = name;
            onMain(() -> cb.apply(result));
        });
    }

    // cb gets the decoded image, or null
    public static void downloadImage(String url, Function<Bitmap, Void> cb) {
        executor.execute(() -> {
            Bitmap bitmap = fetchBitmap(url);
            onMain(() -> cb.apply(bitmap));
        });
    }

    // cb gets the body ("ok" when the result was stored), or null on failure
    public static void uploadVirtualResult(int comp, int number, String result, Function<String, Void> cb) {
        String url = servicesApis + "uploadVirtualResult.php?comp=" + comp + "&number=" + number
                + "&result=" + encode(result);
        executor.execute(() -> {
            String body;
            try {
                body = getText(url).trim();
            } catch (Exception e) {
                body = null;
            }
            String answer = body;
            onMain(() -> cb.apply(answer));
        });
    }

    /**
     * POSTs the track as a JSON array of {lat, lng, time}. Fire and forget: failures are dropped.
     */
    public static void sendLocations(List<Map<String, Object>> locations, int comp, int number) {
        String url = servicesApis + "sendLocations.php?comp=" + comp + "&number=" + number;
        byte[] json = new Gson().toJson(locations).getBytes(StandardCharsets.UTF_8);
        executor.execute(() -> {
            try {
                postBytes(url, "application/json", json);
            } catch (Exception e) {
                // nothing to report to
            }
        });
    }

    // Blocking download for the background threads of this package; null on any failure.
    static Bitmap fetchBitmap(String url) {
        HttpURLConnection connection = null;
        try {
            connection = open(url);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            try (InputStream in = connection.getInputStream()) {
                return BitmapFactory.decodeStream(in);
            }
        } catch (Exception e) {
            return null;
        } finally {
            if (connection != null) connection.disconnect();
        }
    }

    //privates

    private static BaseLine[] fetchLines(String url, RequestType requestType) {
        try {
            String body = getText(url);
            if (requestType == RequestType.noResponse) {
                return new BaseLine[0];
            }
            return new Gson().fromJson(body, requestType.arrayClass);
        } catch (Exception e) {
            return null;
        }
    }

    private static <T> void getJson(String url, Class<T> arrayClass, Function<T, Void> onOk, Function<Exception, Void> onError) {
        executor.execute(() -> {
            try {
                T result = new Gson().fromJson(getText(url), arrayClass);
                if (result == null) {
                    throw new IOException("empty response");
                }
                onMain(() -> onOk.apply(result));
            } catch (Exception e) {
                IOException error = failure(url, e);
                onMain(() -> onError.apply(error));
            }
        });
    }

    // GET; the body on HTTP 200, an IOException otherwise
    private static String getText(String url) throws IOException {
        HttpURLConnection connection = open(url);
        try {
            return readBody(connection);
        } finally {
            connection.disconnect();
        }
    }

    private static String postBytes(String url, String contentType, byte[] bytes) throws IOException {
        HttpURLConnection connection = open(url);
        try {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", contentType);
            connection.setFixedLengthStreamingMode(bytes.length);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(bytes);
            }
            return readBody(connection);
        } finally {
            connection.disconnect();
        }
    }

    private static String readBody(HttpURLConnection connection) throws IOException {
        int status = connection.getResponseCode();
        if (status != HttpURLConnection.HTTP_OK) {
            throw new IOException("HTTP " + status + " from " + connection.getURL());
        }
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                body.write(buffer, 0, n);
            }
            return body.toString("UTF-8");
        }
    }

    private static HttpURLConnection open(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(escapeUnsafe(route(url))).openConnection();
        connection.setConnectTimeout(timeoutMills);
        connection.setReadTimeout(timeoutMills);
        return connection;
    }

    /**
     * Callers put raw text in queries (a search for "ישראל ישראלי"), so spaces, non-ASCII and
     * other characters a URL may not hold are percent-encoded (UTF-8); "%" is left alone, so
     * values that were already encoded stay as they are.
     */
    private static String escapeUnsafe(String url) {
        StringBuilder sb = new StringBuilder();
        for (byte b : url.getBytes(StandardCharsets.UTF_8)) {
            int c = b & 0xff;
            if (c <= 0x20 || c >= 0x7f || "\"<>\\^`{|}".indexOf(c) >= 0) {
                sb.append(String.format("%%%02X", c));
            } else {
                sb.append((char) c);
            }
        }
        return sb.toString();
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    // the error handed to callers: always an IOException with a message
    private static IOException failure(String url, Exception e) {
        return e instanceof IOException && e.getMessage() != null
                ? (IOException) e
                : new IOException("request failed: " + url + ": " + e, e);
    }

    private static void onMain(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
