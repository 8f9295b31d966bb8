package com.sellaza.surveystics;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.sellaza.surveystics.database.DatabaseHelper;
import com.sellaza.surveystics.others.Common;

import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

/**
 * Test helper: runs the portal stand-in from stubs/ on a free port, points Common.url at it and
 * keeps the lines it prints (one JSON object per request); plays the phone's part.
 */
public class Portal {
    private static String url, broken;
    private static final List<JSONObject> log = Collections.synchronizedList(new ArrayList<JSONObject>());

    public static synchronized void start() throws Exception {
        if (url == null) {
            final Process process = new ProcessBuilder("python3", "stubs/portal.py", "0").redirectErrorStream(true).start();
            final BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8));
            Matcher m = Pattern.compile("(http://\\S+/api/)").matcher(in.readLine());
            assertTrue(m.find());
            url = m.group(1);
            Thread reader = new Thread(() -> {
                try {
                    for (String line; (line = in.readLine()) != null; ) {
                        log.add(new JSONObject(line));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
            reader.setDaemon(true);
            reader.start();
            Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
        }
        Common.url = url;
    }

    /** The address of a portal that answers every request with an error page instead of JSON. */
    public static synchronized String broken() throws IOException {
        if (broken == null) {
            HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            server.createContext("/", exchange -> {
                byte[] page = "<html><body>Internal Server Error</body></html>".getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(200, page.length);
                exchange.getResponseBody().write(page);
                exchange.close();
            });
            server.start();
            broken = "http://127.0.0.1:" + server.getAddress().getPort() + "/api/";
        }
        return broken;
    }

    /** The address of a portal out of reach: nothing listens on its port. */
    public static String unreachable() throws IOException {
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            return "http://127.0.0.1:" + socket.getLocalPort() + "/api/";
        }
    }

    /** The fields of the requests to page that the stand-in received, oldest first. */
    public static List<JSONObject> received(String page) {
        List<JSONObject> fields = new ArrayList<>();
        synchronized (log) {
            for (JSONObject line : log) {
                if (line.optString("page").equals(page)) {
                    fields.add(line.optJSONObject("fields"));
                }
            }
        }
        return fields;
    }

    /** The fields of the latest request to page. */
    public static JSONObject last(String page) {
        List<JSONObject> fields = received(page);
        return fields.get(fields.size() - 1);
    }

    /** What the owner and the phone do: grant the app's permissions and give it an IMEI. */
    public static void phone(String imei) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(app.getSystemService(TelephonyManager.class)).setDeviceId(imei);
    }

    /** The user row that a passed device check stores, dated today, so MainActivity makes no call. */
    public static void user(String deviceId) {
        DatabaseHelper db = new DatabaseHelper(RuntimeEnvironment.getApplication());
        db.addUser(deviceId, "35000000000" + deviceId, new Common().getDate(), "7", "City Mart", "",
                "Tell us how we did", "A few details, please", "Thank you for your time!", "T1", "Maker", "Main Street");
        db.close();
    }

    /** Runs the main looper until done holds, while the app's requests go to the stand-in. */
    public static void waitFor(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        shadowOf(Looper.getMainLooper()).idle();
        while (!done.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
