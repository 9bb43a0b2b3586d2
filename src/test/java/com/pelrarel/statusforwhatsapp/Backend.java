package com.pelrarel.statusforwhatsapp;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

/** Test helper: seeds and reads the local Parse Server (stubs/server) over REST with the master key. */
final class Backend {
    static final String URL = "http://localhost:1337/parse/";
    static final File IMAGES = new File(System.getProperty("images.dir", "/tmp/statusforwhatsapp/images"));

    private Backend() {
    }

    static JSONObject call(String method, String path, JSONObject body) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(URL + path).openConnection();
            c.setRequestMethod(method);
            c.setRequestProperty("X-Parse-Application-Id", "statusforwhatsapp");
            c.setRequestProperty("X-Parse-Master-Key", "statusforwhatsapp-master");
            c.setRequestProperty("Content-Type", "application/json");
            if (body != null) {
                c.setDoOutput(true);
                try (OutputStream out = c.getOutputStream()) {
                    out.write(body.toString().getBytes("UTF-8"));
                }
            }
            InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
            String text = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
            return new JSONObject(text);
        } catch (Exception e) {
            throw new IllegalStateException(method + " " + path, e);
        }
    }

    /** Removes every row of each class. */
    static void clear(String... classes) {
        for (String c : classes) {
            call("DELETE", "purge/" + c, null);
        }
    }

    /** Saves a row given as alternating field names and values; returns its objectId. */
    static String insert(String cls, Object... fields) {
        try {
            JSONObject row = new JSONObject();
            for (int i = 0; i < fields.length; i += 2) {
                row.put((String) fields[i], fields[i + 1]);
            }
            return call("POST", "classes/" + cls, row).getString("objectId");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The rows of a class that match a where clause given as alternating field names and values. */
    static JSONArray find(String cls, Object... where) {
        try {
            JSONObject w = new JSONObject();
            for (int i = 0; i < where.length; i += 2) {
                w.put((String) where[i], where[i + 1]);
            }
            return call("GET", "classes/" + cls + "?where=" + URLEncoder.encode(w.toString(), "UTF-8"), null)
                    .getJSONArray("results");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Opens or closes a class to the app's queries: a closed class answers each find with an error. */
    static void findable(String cls, boolean open) {
        try {
            JSONObject permissions = call("GET", "schemas/" + cls, null).getJSONObject("classLevelPermissions");
            permissions.put("find", open ? new JSONObject().put("*", true) : new JSONObject());
            call("PUT", "schemas/" + cls, new JSONObject().put("classLevelPermissions", permissions));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Writes a small image file into the image host's folder. */
    static void image(String path, byte[] png) throws Exception {
        File f = new File(IMAGES, path);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), png);
    }

    /** Runs the main looper until the condition holds (server answers arrive there); fails after 20 s. */
    static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for the app");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }
}
