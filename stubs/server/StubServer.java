package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.Executors;

/**
 * Stands in for the app's remote servers, api.example (theme and sticker stores, the ad SDK's
 * settings and more apps) and music-api.example (online music). It listens on port 80 of the
 * loopback address; the hosts file beside it points both names there. Every list is built from
 * the files in the data folder (stubs/server/data under the working directory, or the folder
 * named by -Dstubserver.data), and every file there is served by GET under its path.
 */
public class StubServer {
    private static final File DATA = new File(System.getProperty("stubserver.data", "stubs/server/data")).getAbsoluteFile();
    private static HttpServer server;

    public static void main(String[] args) {
        start();
        System.out.println("Stub server listening on " + server.getAddress() + ", data " + DATA);
    }

    public static synchronized void start() {
        // Each Robolectric sandbox loads its own copy of this class, so a system property tells
        // them that one copy already serves the port in this JVM.
        if (server != null || Boolean.getBoolean("stubserver.running")) return;
        try {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 80), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        server.createContext("/", StubServer::handle);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread thread = new Thread(r, "StubServer");
            thread.setDaemon(true);
            return thread;
        }));
        server.start();
        System.setProperty("stubserver.running", "true");
    }

    private static void handle(HttpExchange exchange) throws IOException {
        exchange.getRequestBody().readAllBytes();
        String path = exchange.getRequestURI().getPath();
        byte[] body = null;
        String type = "application/json";
        switch (path) {
            case "/Get_Music":
                body = musicList().getBytes(StandardCharsets.UTF_8);
                break;
            case "/Get_Theme":
                body = storeList("themes").getBytes(StandardCharsets.UTF_8);
                break;
            case "/Get_Sticker":
                body = storeList("stickers").getBytes(StandardCharsets.UTF_8);
                break;
            case "/Get_Ads":
                body = Files.readAllBytes(new File(DATA, "ads.json").toPath());
                break;
            default:
                File file = new File(DATA, path).getCanonicalFile();
                if (file.isFile() && file.getPath().startsWith(DATA.getCanonicalPath() + File.separator)) {
                    body = Files.readAllBytes(file.toPath());
                    type = URLConnection.guessContentTypeFromName(file.getName());
                    if (type == null) type = "application/octet-stream";
                }
        }
        if (body == null) {
            exchange.sendResponseHeaders(404, -1);
        } else {
            exchange.getResponseHeaders().set("Content-Type", type);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }

    private static File[] list(String folder, String extension) {
        File[] files = new File(DATA, folder).listFiles((dir, name) -> name.endsWith(extension));
        if (files == null) return new File[0];
        Arrays.sort(files);
        return files;
    }

    /**
     * The songs in data/music; a file's title is its name with underscores read as spaces.
     */
    private static String musicList() throws IOException {
        StringBuilder data = new StringBuilder();
        File[] files = list("music", ".mp3");
        for (int i = 0; i < files.length; i++) {
            String name = files[i].getName();
            long seconds = mp3Millis(Files.readAllBytes(files[i].toPath())) / 1000;
            if (i > 0) data.append(',');
            data.append("{\"id\":").append(i + 1)
                    .append(",\"title\":\"").append(name.substring(0, name.length() - 4).replace('_', ' '))
                    .append("\",\"assets\":\"http://music-api.example/music/").append(name)
                    .append("\",\"assets_size\":").append(files[i].length())
                    .append(",\"duration\":\"").append(String.format("%02d:%02d", seconds / 60, seconds % 60)).append("\"}");
        }
        return "{\"flag\":\"true\",\"data\":[" + data + "]}";
    }

    /**
     * A store's items: each zip in the folder with the PNG icon of the same name.
     */
    private static String storeList(String folder) {
        StringBuilder data = new StringBuilder();
        for (File zip : list(folder, ".zip")) {
            String name = zip.getName().substring(0, zip.getName().length() - 4);
            if (data.length() > 0) data.append(',');
            data.append("{\"name\":\"").append(name)
                    .append("\",\"icon\":\"http://api.example/").append(folder).append('/').append(name).append(".png")
                    .append("\",\"zip\":\"http://api.example/").append(folder).append('/').append(zip.getName())
                    .append("\",\"zip_size\":").append(zip.length()).append('}');
        }
        return "{\"flag\":\"true\",\"data\":[" + data + "]}";
    }

    /**
     * The length of an MPEG audio layer III file, counted frame by frame after any ID3v2 tag.
     */
    private static long mp3Millis(byte[] b) {
        int p = 0;
        if (b.length > 10 && b[0] == 'I' && b[1] == 'D' && b[2] == '3') {
            p = 10 + ((b[6] & 0x7f) << 21 | (b[7] & 0x7f) << 14 | (b[8] & 0x7f) << 7 | (b[9] & 0x7f));
        }
        long samples = 0;
        int rate = 0;
        while (p + 4 <= b.length && (b[p] & 0xff) == 0xff && (b[p + 1] & 0xe0) == 0xe0) {
            // Version 3 is MPEG-1; 2 and 0 are MPEG-2 and 2.5, with half and a quarter the rate.
            int version = (b[p + 1] >> 3) & 3;
            int bitrateIndex = (b[p + 2] >> 4) & 15;
            int rateIndex = (b[p + 2] >> 2) & 3;
            if (bitrateIndex == 0 || bitrateIndex == 15 || rateIndex == 3) break;
            int kbps = version == 3
                    ? new int[]{0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320}[bitrateIndex]
                    : new int[]{0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160}[bitrateIndex];
            rate = new int[]{44100, 48000, 32000}[rateIndex] >> (version == 3 ? 0 : version == 2 ? 1 : 2);
            int samplesPerFrame = version == 3 ? 1152 : 576;
            p += samplesPerFrame / 8 * kbps * 1000 / rate + ((b[p + 2] >> 1) & 1);
            samples += samplesPerFrame;
        }
        return rate == 0 ? 0 : samples * 1000 / rate;
    }
}
