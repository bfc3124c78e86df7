package stubs;

import com.google.gson.Gson;
import com.kosherjava.zmanim.ZmanimCalendar;
import com.kosherjava.zmanim.hebrewcalendar.HebrewDateFormatter;
import com.kosherjava.zmanim.hebrewcalendar.JewishCalendar;
import com.kosherjava.zmanim.util.GeoLocation;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import javax.imageio.ImageIO;

/**
 * Stand-in for the app's web API, which can't be reached from here: a small HTTP server with the
 * four endpoints of api/requests. Times, Hebrew dates and the parsha are computed with the
 * KosherJava zmanim library; places come from stubs/places.tsv. Its port is the setting stub.port.
 */
public class ApiServer {

    private static final String[] ARTICLE_KINDS = {"at a Glance", "in Depth", "for Kids"};
    private static final List<String[]> registrations = new ArrayList<>();

    private final HttpServer server;
    private final List<Place> places = new ArrayList<>();
    private final Gson gson = new Gson();

    static class Place {
        String id, name, tzname;
        double lat, lng;
        int minutes;
    }

    public ApiServer(int port) throws IOException {
        for (String line : Files.readAllLines(Paths.get(System.getProperty("stub.places", "stubs/places.tsv")))) {
            if (line.startsWith("#") || line.isBlank()) continue;
            String[] f = line.split("\t");
            Place place = new Place();
            place.id = f[0];
            place.name = f[1];
            place.lat = Double.parseDouble(f[2]);
            place.lng = Double.parseDouble(f[3]);
            place.tzname = f[4];
            place.minutes = Integer.parseInt(f[5]);
            places.add(place);
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/api/calendar/times/candlelighting", ex -> answer(ex, () -> times(query(ex))));
        server.createContext("/api/utils/places/find", ex -> answer(ex, () -> findPlaces(query(ex).getOrDefault("query", ""))));
        server.createContext("/api/content/parshah", ex -> answer(ex, () -> parshah(query(ex), "http://" + ex.getRequestHeaders().getFirst("Host"))));
        server.createContext("/api/utils/deviceregistration", ex -> answer(ex, () -> register(form(ex))));
        server.createContext("/images/", this::image);
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** The device tokens registered so far, each with its language. */
    public static synchronized List<String[]> registrations() {
        return new ArrayList<>(registrations);
    }

    public static void main(String[] args) throws IOException {
        ApiServer server = new ApiServer(Integer.getInteger("stub.port", 8089));
        server.start();
        System.out.println("API replacement listening on http://127.0.0.1:" + server.port());
    }

    // ---- places

    Map<String, Object> findPlaces(String query) {
        List<Map<String, Object>> found = new ArrayList<>();
        String needle = query.trim().toLowerCase(Locale.ROOT);
        for (Place place : places) {
            if (!needle.isEmpty() && place.name.toLowerCase(Locale.ROOT).contains(needle)) {
                Map<String, Object> location = new LinkedHashMap<>();
                location.put("Id", place.id);
                location.put("Name", place.name);
                location.put("Latlng", place.lat + "," + place.lng);
                location.put("Tzname", place.tzname);
                location.put("CandlelightingMinutes", String.valueOf(place.minutes));
                found.add(location);
            }
        }
        return Map.of("Locations", found);
    }

    // ---- times

    Map<String, Object> times(Map<String, String> query) {
        Place place;
        if (query.containsKey("placeid")) {
            place = places.stream().filter(p -> p.id.equals(query.get("placeid"))).findFirst()
                    .orElseThrow(() -> new IllegalArgumentException("Unknown placeid " + query.get("placeid")));
        } else {
            String[] coords = query.get("coords").split(",");
            place = new Place();
            place.lat = Double.parseDouble(coords[0]);
            place.lng = Double.parseDouble(coords[1]);
            place.tzname = query.getOrDefault("tzname", "UTC");
            place.name = query.getOrDefault("placename", coords[0] + ", " + coords[1]);
            place.minutes = 18;
        }
        TimeZone zone = TimeZone.getTimeZone(place.tzname);
        boolean israel = "Asia/Jerusalem".equals(place.tzname);
        int weeks = Integer.parseInt(query.getOrDefault("weeks", "4"));
        LocalDate start = LocalDate.parse(query.get("date"), DateTimeFormatter.ofPattern("MM/dd/yyyy"));

        List<Object> groups = new ArrayList<>();
        LocalDate covered = start.minusDays(1);
        for (int w = 0; w < weeks; w++) {
            LocalDate saturday = start.plusWeeks(w).with(TemporalAdjusters.nextOrSame(DayOfWeek.SATURDAY));
            LocalDate end = saturday;
            while (assur(end.plusDays(1), israel)) end = end.plusDays(1);
            List<Map<String, Object>> days = new ArrayList<>();
            // every run of Shabbat and festival days from the day after the last group to this one's end
            for (LocalDate day = covered.plusDays(1); !day.isAfter(end); day = day.plusDays(1)) {
                if (!assur(day, israel)) continue;
                LocalDate last = day;
                while (!last.plusDays(1).isAfter(end) && assur(last.plusDays(1), israel)) last = last.plusDays(1);
                // on an eve that is itself Shabbat, the candles are lit after nightfall
                LocalDate eve = day.minusDays(1);
                days.add(day(place, zone, israel, eve, "Candle Lighting", assur(eve, israel) ? nightfall(place, zone, eve) : candleLighting(place, zone, eve), saturday));
                for (LocalDate d = day; d.isBefore(last); d = d.plusDays(1)) {
                    Date time = d.plusDays(1).getDayOfWeek() == DayOfWeek.SATURDAY ? candleLighting(place, zone, d) : nightfall(place, zone, d);
                    days.add(day(place, zone, israel, d, "Candle Lighting", time, saturday));
                }
                days.add(day(place, zone, israel, last, last.getDayOfWeek() == DayOfWeek.SATURDAY ? "Shabbat Ends" : "Holiday Ends", nightfall(place, zone, last), saturday));
                day = last;
            }
            covered = end;
            Map<String, Object> group = new LinkedHashMap<>();
            group.put("LocationName", place.name);
            group.put("GmtStartDate", days.get(0).get("GmtDate"));
            group.put("GmtEndDate", days.get(days.size() - 1).get("GmtDate"));
            group.put("TextInformation", Map.of("Minutes", String.valueOf(place.minutes), "TimeZone", hours(zone.getRawOffset())));
            group.put("Days", days);
            groups.add(group);
        }
        return Map.of("Groups", groups);
    }

    private static boolean assur(LocalDate date, boolean israel) {
        JewishCalendar calendar = new JewishCalendar(date);
        calendar.setInIsrael(israel);
        return calendar.isAssurBemelacha();
    }

    private static ZmanimCalendar calendar(Place place, TimeZone zone, LocalDate date) {
        ZmanimCalendar calendar = new ZmanimCalendar(new GeoLocation(place.name, place.lat, place.lng, zone));
        calendar.getCalendar().set(date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth());
        calendar.setCandleLightingOffset(place.minutes);
        return calendar;
    }

    private static Date candleLighting(Place place, TimeZone zone, LocalDate date) {
        return calendar(place, zone, date).getCandleLighting();
    }

    private static Date nightfall(Place place, TimeZone zone, LocalDate date) {
        return calendar(place, zone, date).getTzais();
    }

    private Map<String, Object> day(Place place, TimeZone zone, boolean israel, LocalDate date, String title, Date time, LocalDate saturday) {
        JewishCalendar jewish = new JewishCalendar(date);
        HebrewDateFormatter formatter = new HebrewDateFormatter();
        JewishCalendar shabbat = new JewishCalendar(saturday);
        shabbat.setInIsrael(israel);
        SimpleDateFormat clock = new SimpleDateFormat("h:mm a", Locale.US);
        clock.setTimeZone(zone);
        Map<String, Object> day = new LinkedHashMap<>();
        day.put("GmtDate", wrap(date.atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli()));
        day.put("GmtDateTime", wrap(time.getTime()));
        day.put("JewishDate", jewish.getJewishYear() + "-" + jewish.getJewishMonth() + "-" + jewish.getJewishDayOfMonth());
        day.put("JewishMonthName", formatter.formatMonth(jewish));
        day.put("Title", title);
        day.put("Time", clock.format(time));
        day.put("HeaderTitle", parshahTitle(shabbat));
        day.put("HeaderArticleId", 30000 + shabbat.getParshah().ordinal() * 10L);
        day.put("Dst", zone.inDaylightTime(time) ? "True" : "False");
        return day;
    }

    private static String parshahTitle(JewishCalendar shabbat) {
        String parsha = new HebrewDateFormatter().formatParsha(shabbat);
        return parsha.isEmpty() ? new HebrewDateFormatter().formatYomTov(shabbat) : parsha;
    }

    static String wrap(long millis) {
        return "/Date(" + millis + ")/";
    }

    static String hours(int millis) {
        double hours = millis / 3600000.0;
        return hours == Math.rint(hours) ? String.valueOf((long) hours) : String.valueOf(hours);
    }

    // ---- parshah

    Map<String, Object> parshah(Map<String, String> query, String base) {
        LocalDate date = LocalDate.parse(query.get("date"), DateTimeFormatter.ofPattern("MM/dd/yyyy"));
        JewishCalendar shabbat = new JewishCalendar(date.with(TemporalAdjusters.nextOrSame(DayOfWeek.SATURDAY)));
        shabbat.setInIsrael("true".equals(query.get("israel")));
        String title = parshahTitle(shabbat);
        int limit = Integer.parseInt(query.getOrDefault("limit", "10"));
        List<Object> articles = new ArrayList<>();
        for (int k = 0; k < Math.min(limit, ARTICLE_KINDS.length); k++) {
            long id = 30000 + shabbat.getParshah().ordinal() * 10L + k;
            Map<String, Object> article = new LinkedHashMap<>();
            article.put("Title", title + " " + ARTICLE_KINDS[k]);
            article.put("ArticleId", id);
            article.put("Link", "/parshah/" + title.toLowerCase(Locale.ROOT).replaceAll("[^a-z]+", "-") + "/" + id);
            article.put("Image", base + "/images/" + id + ".png");
            articles.add(article);
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("Title", title);
        answer.put("Articles", articles);
        return answer;
    }

    private void image(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().replaceAll(".*/", "").replace(".png", "");
        BufferedImage image = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
        Color color = Color.getHSBColor((Long.parseLong(name) % 360) / 360f, 0.5f, 0.8f);
        for (int x = 0; x < 64; x++) for (int y = 0; y < 48; y++) image.setRGB(x, y, color.getRGB());
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        send(exchange, 200, "image/png", png.toByteArray());
    }

    // ---- device registration

    Map<String, Object> register(Map<String, String> form) {
        String token = form.get("device_token");
        if (token == null || token.isEmpty()) throw new IllegalArgumentException("device_token is required");
        synchronized (ApiServer.class) {
            registrations.add(new String[]{token, form.getOrDefault("language", "")});
        }
        return Map.of("status", "registered", "data", token);
    }

    // ---- HTTP plumbing

    private interface Body {
        Object get() throws Exception;
    }

    /** A request the server can't answer gets 400 with the reason. */
    private void answer(HttpExchange exchange, Body body) throws IOException {
        int status = 200;
        Object answer;
        try {
            answer = body.get();
        } catch (Exception e) {
            status = 400;
            answer = Map.of("error", String.valueOf(e.getMessage()));
        }
        send(exchange, status, "application/json; charset=utf-8", gson.toJson(answer).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Map<String, String> query(HttpExchange exchange) {
        return parse(exchange.getRequestURI().getRawQuery());
    }

    private static Map<String, String> form(HttpExchange exchange) throws IOException {
        try (InputStream in = exchange.getRequestBody()) {
            return parse(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    private static Map<String, String> parse(String encoded) {
        Map<String, String> values = new LinkedHashMap<>();
        if (encoded == null) return values;
        for (String pair : encoded.split("&")) {
            if (pair.isEmpty()) continue;
            String[] kv = pair.split("=", 2);
            values.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return values;
    }
}
