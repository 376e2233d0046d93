// Stands in for the backend's content service and media host: categories and song lists from a seed file,
// and generated media files (audio/video bytes, pictures, picture-book zips).
package com.drabedex.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The seed is stubs/server/catalogue.json (or the file named by the system property stubserver.catalogue):
 * {"ages": [rows of the app's AgeEntity table], "songs": [rows of its SongEntity table]}, with the table's
 * column names as keys. A string value starting with "/media/" is served as the server's own URL.
 *
 * GET app/catalog?catid=N → data {category: the category N or absent, songs: songs with states N or catid N}.
 * GET media/PATH → pictures (.png/.jpg) as a small PNG, .zip as a picture book (story/note.txt, i.jpg, i.mp3),
 * anything else as MEDIA_SIZE deterministic bytes; byte ranges are honoured.
 */
class Catalogue {
    static final String FILE_PROPERTY = "stubserver.catalogue";
    /** Size of every generated audio/video file. */
    public static final int MEDIA_SIZE = 48 * 1024;
    /** A 1x1 PNG. */
    static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAIAAACQd1PeAAAADElEQVR4nGP4sMABAARUAdFxpvTWAAAAAElFTkSuQmCC");

    private final StubServer server;
    private final List<JsonObject> categories = new ArrayList<>();
    private final List<JsonObject> songs = new ArrayList<>();
    /** Uploaded files (avatars) by media path. */
    final Map<String, byte[]> uploads = new ConcurrentHashMap<>();

    Catalogue(StubServer server) {
        this.server = server;
    }

    void load() {
        Path file = Paths.get(System.getProperty(FILE_PROPERTY, "stubs/server/catalogue.json"));
        String text;
        try {
            text = new String(Files.readAllBytes(file), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        JsonObject seed = JsonParser.parseString(text).getAsJsonObject();
        for (JsonElement e : seed.getAsJsonArray("ages")) {
            categories.add(withUrls(e.getAsJsonObject()));
        }
        for (JsonElement e : seed.getAsJsonArray("songs")) {
            songs.add(withUrls(e.getAsJsonObject()));
        }
    }

    private JsonObject withUrls(JsonObject row) {
        for (Map.Entry<String, JsonElement> e : row.entrySet()) {
            if (e.getValue().isJsonPrimitive() && e.getValue().getAsString().startsWith("/media/")) {
                row.addProperty(e.getKey(), server.baseUrl() + e.getValue().getAsString().substring(1));
            }
        }
        return row;
    }

    List<JsonObject> songs(int id) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject s : songs) {
            if (intOf(s, "states") == id || intOf(s, "catid") == id) {
                list.add(s);
            }
        }
        return list;
    }

    private static int intOf(JsonObject row, String key) {
        try {
            return row.has(key) ? row.get(key).getAsInt() : -1;
        } catch (RuntimeException e) {
            return -1;
        }
    }

    StubServer.Res catalog(StubServer.Req r) {
        int id = Integer.parseInt(r.p("catid"));
        JsonObject data = new JsonObject();
        for (JsonObject c : categories) {
            if (intOf(c, "catid") == id) {
                data.add("category", c);
            }
        }
        JsonArray list = new JsonArray();
        songs(id).forEach(list::add);
        data.add("songs", list);
        return StubServer.ok(data, "ok");
    }

    StubServer.Res serveMedia(StubServer.Req r) {
        byte[] all = media(r.path.substring("media/".length()));
        StubServer.Res res = new StubServer.Res();
        res.type = "application/octet-stream";
        res.bytes = all;
        if (r.range != null && r.range.startsWith("bytes=")) {
            String[] se = r.range.substring(6).split("-", -1);
            int start = Integer.parseInt(se[0]);
            int end = se[1].isEmpty() ? all.length - 1 : Math.min(Integer.parseInt(se[1]), all.length - 1);
            res.bytes = Arrays.copyOfRange(all, start, end + 1);
            res.status = 206;
            res.contentRange = "bytes " + start + "-" + end + "/" + all.length;
        }
        return res;
    }

    byte[] media(String path) {
        byte[] uploaded = uploads.get(path);
        if (uploaded != null) {
            return uploaded;
        }
        String lower = path.toLowerCase();
        if (lower.endsWith(".png") || lower.endsWith(".jpg") || lower.endsWith(".jpeg") || lower.endsWith(".gif")) {
            return PNG;
        }
        if (lower.endsWith(".zip")) {
            return pictureBook();
        }
        byte[] bytes = new byte[MEDIA_SIZE];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) (i % 251);
        }
        return bytes;
    }

    private static byte[] pictureBook() {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(buf)) {
            put(zip, "story/", null);
            put(zip, "story/note.txt", "0\n小兔子去上学。\n\n1\n小兔子回家了。".getBytes(StandardCharsets.UTF_8));
            for (int i = 0; i < 2; i++) {
                put(zip, "story/" + i + ".jpg", PNG);
                put(zip, "story/" + i + ".mp3", new byte[1024]);
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return buf.toByteArray();
    }

    private static void put(ZipOutputStream zip, String name, byte[] bytes) throws IOException {
        ZipEntry entry = new ZipEntry(name);
        entry.setTime(0);
        zip.putNextEntry(entry);
        if (bytes != null) {
            zip.write(bytes);
        }
        zip.closeEntry();
    }
}
