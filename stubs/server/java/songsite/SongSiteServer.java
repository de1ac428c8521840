/*
 * Stand-in for the app's web API host (http://www.songsite.example/Rap/): a small JDK HTTP server over
 * /songsite/songsite.json, written for this project from the app's calls, not the site's code.
 * It answers absolute-URI proxy requests and origin-form requests alike; point the app at it with
 * useAsProxy() (http.proxyHost / http.proxyPort).
 */
package songsite;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SongSiteServer {

    private static final int PAGE_SIZE = 20;
    private static final String IMAGES = "/Rap/images/artists/";

    private final Gson mGson = new Gson();
    private final SiteData mData;
    private final HttpServer mServer;
    private final ExecutorService mExecutor = Executors.newFixedThreadPool(4);

    private SongSiteServer(int port) throws IOException {
        try (Reader reader = new InputStreamReader(
                SongSiteServer.class.getResourceAsStream("/songsite/songsite.json"), StandardCharsets.UTF_8)) {
            mData = mGson.fromJson(reader, SiteData.class);
        }
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        mServer.createContext("/", this::handle);
        mServer.setExecutor(mExecutor);
        mServer.start();
    }

    public static SongSiteServer start(int port) {
        try {
            return new SongSiteServer(port);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public int getPort() {
        return mServer.getAddress().getPort();
    }

    public void stop() {
        mServer.stop(0);
        mExecutor.shutdown();
    }

    public void useAsProxy() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(getPort()));
    }

    public static void main(String[] args) {
        SongSiteServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 18089);
        System.out.println("SongSiteServer listening on http://127.0.0.1:" + server.getPort()
                + "/ (use it as the HTTP proxy for http://www.songsite.example/)");
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        switch (path) {
            case "/Rap/categories.php":
                sendJson(exchange, mData.categories);
                return;
            case "/Rap/artists.php":
                sendJson(exchange, artists(query));
                return;
            case "/Rap/songs.php":
                sendJson(exchange, songs(query));
                return;
            case "/Rap/down.php":
                SongData song = findSong(number(query.get("s_id")));
                if (song != null) {
                    send(exchange, 200, "audio/wav", wav(song.song_id));
                    return;
                }
                break;
            default:
                if (path.startsWith(IMAGES) && path.endsWith(".jpg")) {
                    String name = path.substring(IMAGES.length(), path.length() - 4).replace('-', ' ');
                    if (findArtist(name) != null) {
                        send(exchange, 200, "image/jpeg", jpeg(name));
                        return;
                    }
                }
        }
        send(exchange, 404, "text/plain; charset=utf-8", "Not found".getBytes(StandardCharsets.UTF_8));
    }

    private List<ArtistData> artists(Map<String, String> query) {
        String letter = lower(query.get("letter"));
        String genre = query.get("genre");
        String keyword = lower(query.get("keyword"));
        List<ArtistData> result = new ArrayList<>();
        for (ArtistData artist : mData.artists) {
            String name = artist.artist_name.toLowerCase();
            if ((letter.isEmpty() || name.startsWith(letter))
                    && (genre == null || genre.isEmpty() || artist.genre1.equalsIgnoreCase(genre))
                    && (keyword.isEmpty() || name.contains(keyword))) {
                result.add(artist);
            }
        }
        result.sort(Comparator.comparing(artist -> artist.artist_name, String.CASE_INSENSITIVE_ORDER));
        return page(result, query);
    }

    private SongsResponse songs(Map<String, String> query) {
        long artistId = number(query.get("artist_id"));
        String keyword = lower(query.get("keyword"));
        List<SongJson> result = new ArrayList<>();
        for (SongData song : mData.songs) {
            if ((artistId == 0 || song.artist_id == artistId)
                    && (keyword.isEmpty() || song.song_name.toLowerCase().contains(keyword))) {
                result.add(new SongJson(song, findArtist(song.artist_id).artist_name));
            }
        }
        result.sort(Comparator.comparingLong(song -> song.song_id));
        return new SongsResponse(page(result, query));
    }

    private static <T> List<T> page(List<T> items, Map<String, String> query) {
        long page = query.containsKey("page") ? number(query.get("page")) : 1;
        long from = (page - 1) * PAGE_SIZE;
        if (page < 1 || from >= items.size()) {
            return new ArrayList<>();
        }
        return new ArrayList<>(items.subList((int) from, (int) Math.min(from + PAGE_SIZE, items.size())));
    }

    private SongData findSong(long id) {
        for (SongData song : mData.songs) {
            if (song.song_id == id) {
                return song;
            }
        }
        return null;
    }

    private ArtistData findArtist(long id) {
        for (ArtistData artist : mData.artists) {
            if (artist.artist_id == id) {
                return artist;
            }
        }
        return null;
    }

    private ArtistData findArtist(String name) {
        for (ArtistData artist : mData.artists) {
            if (artist.artist_name.equals(name)) {
                return artist;
            }
        }
        return null;
    }

    /** About one second of 8 kHz, 8-bit mono PCM: a tone whose pitch depends on the song id. */
    private static byte[] wav(long songId) {
        int rate = 8000;
        int samples = rate;
        double frequency = 220 + (songId % 40) * 20;
        ByteArrayOutputStream out = new ByteArrayOutputStream(44 + samples);
        out.writeBytes("RIFF".getBytes(StandardCharsets.US_ASCII));
        writeInt(out, 36 + samples);
        out.writeBytes("WAVEfmt ".getBytes(StandardCharsets.US_ASCII));
        writeInt(out, 16);
        writeShort(out, 1);
        writeShort(out, 1);
        writeInt(out, rate);
        writeInt(out, rate);
        writeShort(out, 1);
        writeShort(out, 8);
        out.writeBytes("data".getBytes(StandardCharsets.US_ASCII));
        writeInt(out, samples);
        for (int i = 0; i < samples; i++) {
            out.write((int) (128 + 100 * Math.sin(2 * Math.PI * frequency * i / rate)));
        }
        return out.toByteArray();
    }

    private static void writeInt(ByteArrayOutputStream out, int value) {
        writeShort(out, value & 0xFFFF);
        writeShort(out, value >>> 16);
    }

    private static void writeShort(ByteArrayOutputStream out, int value) {
        out.write(value & 0xFF);
        out.write((value >>> 8) & 0xFF);
    }

    /** A 64x64 JPEG of one colour taken from the name. */
    private static byte[] jpeg(String name) throws IOException {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        int rgb = name.hashCode() & 0xFFFFFF;
        for (int y = 0; y < 64; y++) {
            for (int x = 0; x < 64; x++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", out);
        return out.toByteArray();
    }

    private void sendJson(HttpExchange exchange, Object body) throws IOException {
        send(exchange, 200, "application/json; charset=utf-8", mGson.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    /** sendResponseHeaders with the body length also sets Content-Length. */
    private static void send(HttpExchange exchange, int code, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery == null) {
            return query;
        }
        for (String pair : rawQuery.split("&")) {
            int equals = pair.indexOf('=');
            String key = equals < 0 ? pair : pair.substring(0, equals);
            String value = equals < 0 ? "" : pair.substring(equals + 1);
            query.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return query;
    }

    private static long number(String value) {
        return value == null || value.isEmpty() ? 0 : Long.parseLong(value);
    }

    private static String lower(String value) {
        return value == null ? "" : value.toLowerCase();
    }

    private static class SiteData {
        List<CategoryData> categories;
        List<ArtistData> artists;
        List<SongData> songs;
    }

    private static class CategoryData {
        long id;
        String genre;
    }

    private static class ArtistData {
        long artist_id;
        String artist_name;
        String genre1;
        String visit;
    }

    private static class SongData {
        long song_id;
        String song_name;
        String visit;
        String song_url;
        long artist_id;
        String genre;
    }

    private static class SongJson {
        final long song_id;
        final String song_name;
        final String visit;
        final String song_url;
        final String artist_name;
        final String genre;

        SongJson(SongData song, String artistName) {
            song_id = song.song_id;
            song_name = song.song_name;
            visit = song.visit;
            song_url = song.song_url;
            artist_name = artistName;
            genre = song.genre;
        }
    }

    private static class SongsResponse {
        final List<SongJson> songs;

        SongsResponse(List<SongJson> songs) {
            this.songs = songs;
        }
    }
}
