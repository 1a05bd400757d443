/*
 * Stand-in for the rental backend, which can't be had here: one small HTTP server that serves
 * every endpoint the app's two clients call, under the three bases the app knows:
 * /app-service/ (NetworkConfig.BASE_URL, Retrofit's ApiList), /rental-service (WebService) and
 * /ibikesrv/App (WebService.getRentCode). Its state lives in memory and every answer is computed
 * from it: users, verification codes, passwords, tokens, bikes with their lock MACs and positions,
 * trips, credit, turnovers, messages, failures and pictures. Answers are the backend's envelope
 * {respcode, respdesc, data}, respcode "0000" on success.
 *
 * Start it alone with: mvn -q compile exec:java -Dexec.mainClass=backend.RentalBackend [-Dexec.arguments=PORT]
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;

public class RentalBackend {

    /** Rent: this much for every started RENT_MINUTES of a ride. */
    public static final int RENT_PER_PERIOD = 1000;
    public static final int RENT_MINUTES = 30;
    public static final int MEMBERSHIP_FEE = 50000;
    /** A repeated registration of the same number within this time is refused with HTTP 400. */
    public static final long REGISTER_INTERVAL_MS = 60 * 1000;

    public static class User {
        public int userId;
        public String mobileNumber, password, token, firstName, lastName, nationalCode, email, gender, birthDate;
        public String dateRegister;
        public int credit, score, totalDuration, totalDistance;
        public boolean membershipPaid;
        public byte[] profilePic, nationalCardPic;
    }

    public static class Bike {
        public String bikeNo, mac;
        public double latitude, longitude;
        public boolean locked = true;
    }

    public static class Trip {
        public int tripId, userId, distance, duration;
        public Integer rentAmount;
        public String bikeNo, status, startAddress, endAddress;
        public long startTime, endTime;
        public double startLat, startLng, endLat, endLng;
        public byte[] mapPic;
    }

    public static class Failure {
        public int failureId, userId;
        public String lockSerial, description;
        public List<String> types = new ArrayList<>();
        public List<byte[]> pictures = new ArrayList<>();
    }

    private static class Registration {
        String code;
        long time;
    }

    public final Map<Integer, User> users = new LinkedHashMap<>();
    public final Map<String, Bike> bikes = new LinkedHashMap<>();
    public final List<Trip> trips = new ArrayList<>();
    public final List<Failure> failures = new ArrayList<>();
    public final Map<Integer, List<JsonObject>> turnovers = new LinkedHashMap<>();
    public final Map<Integer, List<JsonObject>> messages = new LinkedHashMap<>();
    public final Map<Integer, JsonObject> orders = new LinkedHashMap<>();
    private final Map<String, Registration> registrations = new LinkedHashMap<>();
    public String theLastVersion = "1.0";
    public String minimumVersion = "1.0";

    private final SecureRandom random = new SecureRandom();
    private final Gson gson = new Gson();
    private HttpServer server;
    private int nextUserId = 1000, nextTripId = 1, nextFailureId = 1, nextOrderId = 5001;

    public RentalBackend() {
        // the fleet: nine-digit bike numbers, each lock with its BLE MAC, around one point
        for (int i = 1; i <= 10; i++) {
            Bike bike = new Bike();
            bike.bikeNo = String.format(Locale.US, "1000000%02d", i);
            bike.mac = String.format(Locale.US, "C8:FD:19:10:00:%02X", i);
            bike.latitude = 32.6546 + 0.001 * i;
            bike.longitude = 51.6680 - 0.001 * i;
            bikes.put(bike.bikeNo, bike);
        }
    }

    public static void main(String[] args) throws IOException {
        RentalBackend backend = new RentalBackend();
        backend.start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Rental backend stand-in on " + backend.baseUrl());
    }

    public synchronized void start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "rental-backend");
            t.setDaemon(true);
            return t;
        }));
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** http://127.0.0.1:port */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** The code the SMS would carry to this number, or null. */
    public synchronized String verificationCode(String mobileNumber) {
        Registration r = registrations.get(mobileNumber);
        return r == null ? null : r.code;
    }

    public synchronized User userByMobile(String mobileNumber) {
        for (User u : users.values())
            if (mobileNumber.equals(u.mobileNumber))
                return u;
        return null;
    }

    // ---------------------------------------------------------------------------------------------
    // HTTP

    private static class Answer {
        int status = 200;
        String respcode = "0000", respdesc = "OK";
        JsonElement data;
        byte[] jpeg;
    }

    private static Answer ok(JsonElement data) {
        Answer a = new Answer();
        a.data = data;
        return a;
    }

    private static Answer fail(int status, String respcode, String respdesc) {
        Answer a = new Answer();
        a.status = status;
        a.respcode = respcode;
        a.respdesc = respdesc;
        return a;
    }

    private void handle(HttpExchange ex) throws IOException {
        Answer answer;
        try {
            byte[] body = readAll(ex.getRequestBody());
            String path = ex.getRequestURI().getPath().replaceFirst("^/(app-service|rental-service|ibikesrv/App)/+", "");
            synchronized (this) {
                answer = route(ex, path, body);
            }
        } catch (RuntimeException e) {
            answer = fail(500, "9999", String.valueOf(e));
        }
        byte[] out;
        if (answer.jpeg != null) {
            ex.getResponseHeaders().set("Content-Type", "image/jpeg");
            out = answer.jpeg;
        } else {
            JsonObject envelope = new JsonObject();
            envelope.addProperty("respcode", answer.respcode);
            envelope.addProperty("respdesc", answer.respdesc);
            if (answer.data != null)
                envelope.add("data", answer.data);
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            out = gson.toJson(envelope).getBytes(StandardCharsets.UTF_8);
        }
        ex.sendResponseHeaders(answer.status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private Answer route(HttpExchange ex, String path, byte[] body) {
        switch (path) {
            case "user/register":
                return register(json(body));
            case "user/confirm-mobile-number":
                return confirm(json(body));
            case "user/login":
                return login(json(body));
        }
        User user = authorized(ex.getRequestHeaders().getFirst("Authorization"));
        if (user == null)
            return fail(401, "401", "unauthorized");
        if (path.startsWith("version/"))
            return version(path.split("/"));
        if (path.matches("trip/\\d+/(upload|get)-map-pic"))
            return mapPic(user, Integer.parseInt(path.split("/")[1]), path.endsWith("upload-map-pic") ? multipartFile(ex, body) : null);
        switch (path) {
            case "user/edit-info":
                return editInfo(user, json(body));
            case "registers/register3":
                return membership(user, json(body));
            case "user/get-user-info":
                return ok(userJson(user, false));
            case "user/logout":
                user.token = null;
                return ok(new JsonObject());
            case "user/upload-profile-pic":
                user.profilePic = multipartFile(ex, body);
                return ok(new JsonObject());
            case "user/get-profile-pic":
                return picture(user.profilePic);
            case "user/upload-national-card-pic":
                user.nationalCardPic = multipartFile(ex, body);
                return ok(new JsonObject());
            case "lock/getblemac":
            case "getblemac":
                return bleMac(user, json(body));
            case "lock/get-status":
                return lockStatus(json(body));
            case "bike/bikes-in-region":
                return bikesInRegion(json(body));
            case "trip/start":
                return tripStart(user, json(body));
            case "trip/end":
                return tripEnd(user, json(body));
            case "trip/get-last-id":
                return lastTripId(user);
            case "trip/get-details":
                return tripDetails(user, json(body), ex);
            case "trip/get-trips":
                return page(json(body), "trips", userTrips(user, ex));
            case "trip/get-unpaid-trips":
                return unpaidTrips(user, ex);
            case "payment/get-turnover":
                return page(json(body), "turnOvers", reversed(turnovers.get(user.userId)));
            case "message/get-all-user-message":
                return page(json(body), "messages", reversed(messages.get(user.userId)));
            case "payment/get-payment-order-id":
                return order(user, "charge", Integer.parseInt(string(json(body), "amount")));
            case "payment/membership-order-id":
                return order(user, "membership", MEMBERSHIP_FEE);
            case "payment/pay-rent-amount":
                return payRent(user, json(body));
            case "maintenance/report-failure":
                return reportFailure(user, json(body));
            case "maintenance/upload-failure-pic":
                return failurePic(ex, body);
        }
        return fail(404, "404", "no such service: " + path);
    }

    // ---------------------------------------------------------------------------------------------
    // account

    private Answer register(JsonObject req) {
        String mobile = string(req, "mobileNumber");
        if (mobile == null || !mobile.matches("09\\d{9}"))
            return fail(200, "1010", "malformed mobile number");
        Registration last = registrations.get(mobile);
        long now = System.currentTimeMillis();
        if (last != null && now - last.time < REGISTER_INTERVAL_MS)
            return fail(400, "1011", "a code was sent less than a minute ago");
        Registration r = new Registration();
        r.code = String.format(Locale.US, "%04d", random.nextInt(10000));
        r.time = now;
        registrations.put(mobile, r);
        System.out.println("[rental backend] SMS to " + mobile + ": verification code " + r.code);
        return ok(new JsonObject());
    }

    private Answer confirm(JsonObject req) {
        String mobile = string(req, "mobileNumber");
        Registration r = mobile == null ? null : registrations.get(mobile);
        if (r == null)
            return fail(200, "1020", "no code was sent to this number");
        if (!r.code.equals(string(req, "verificationCode")))
            return fail(200, "1022", "wrong verification code");
        registrations.remove(mobile);
        User user = userByMobile(mobile);
        if (user == null) {
            user = new User();
            user.userId = nextUserId++;
            user.mobileNumber = mobile;
            user.dateRegister = time(System.currentTimeMillis());
            users.put(user.userId, user);
            turnovers.put(user.userId, new ArrayList<JsonObject>());
            messages.put(user.userId, new ArrayList<JsonObject>());
            message(user, "خوش آمدید", "ثبت نام شما با شماره " + mobile + " انجام شد.");
        }
        user.password = token(8);
        JsonObject data = new JsonObject();
        data.addProperty("userId", user.userId);
        data.addProperty("password", user.password);
        data.addProperty("status", "active");
        return ok(data);
    }

    private Answer login(JsonObject req) {
        User user = users.get(integer(req, "userId"));
        if (user == null || user.password == null || !user.password.equals(string(req, "password")))
            return fail(200, "401", "unknown user or wrong password");
        user.token = token(24);
        return ok(userJson(user, true));
    }

    private User authorized(String header) {
        if (header == null || !header.startsWith("Bearer "))
            return null;
        String token = header.substring("Bearer ".length());
        for (User u : users.values())
            if (token.equals(u.token))
                return u;
        return null;
    }

    private Answer editInfo(User user, JsonObject req) {
        String nationalCode = string(req, "nationalCode");
        if (nationalCodeTaken(user, nationalCode))
            return fail(200, "1042", "national code already registered");
        user.firstName = string(req, "firstName");
        user.lastName = string(req, "lastName");
        user.nationalCode = nationalCode;
        return ok(new JsonObject());
    }

    private Answer membership(User user, JsonObject req) {
        String nationalCode = string(req, "naCode");
        if (nationalCodeTaken(user, nationalCode))
            return fail(200, "1042", "national code already registered");
        user.firstName = string(req, "fName");
        user.lastName = string(req, "lName");
        user.nationalCode = nationalCode;
        user.email = string(req, "email");
        user.gender = string(req, "gender");
        return ok(new JsonObject());
    }

    private boolean nationalCodeTaken(User user, String nationalCode) {
        for (User u : users.values())
            if (u != user && nationalCode != null && nationalCode.equals(u.nationalCode))
                return true;
        return false;
    }

    private JsonObject userJson(User u, boolean withToken) {
        JsonObject o = new JsonObject();
        o.addProperty("userId", u.userId);
        o.addProperty("mobileNumber", u.mobileNumber);
        o.addProperty("nationalCardState", u.nationalCardPic == null ? "none" : "uploaded");
        o.addProperty("firstName", u.firstName);
        o.addProperty("lastName", u.lastName);
        o.addProperty("nationalCode", u.nationalCode);
        o.addProperty("email", u.email);
        o.addProperty("gender", u.gender);
        o.addProperty("birthDate", u.birthDate);
        o.addProperty("dateRegister", u.dateRegister);
        o.addProperty("membershipFee", MEMBERSHIP_FEE);
        o.addProperty("totalCredit", u.credit);
        o.addProperty("totalScore", u.score);
        o.addProperty("totalDuration", u.totalDuration);
        o.addProperty("totalDistance", u.totalDistance);
        // about 30 kcal burnt and 150 g of CO2 saved per kilometre
        o.addProperty("totalCalorie", u.totalDistance * 30 / 1000);
        o.addProperty("totalCarbon", u.totalDistance * 150 / 1000);
        o.addProperty("hasProfilePic", u.profilePic != null);
        o.addProperty("emailVerified", false);
        o.addProperty("membershipPaid", u.membershipPaid);
        o.addProperty("identityInformationEntered", u.nationalCode != null);
        o.addProperty("mobileNumberVerified", true);
        if (withToken)
            o.addProperty("token", u.token);
        return o;
    }

    private Answer version(String[] parts) {
        // version/{version}/info/{bundle}
        JsonObject data = new JsonObject();
        data.addProperty("needForceUpdate", compareVersions(parts[1], minimumVersion) < 0);
        data.addProperty("theLastVersion", theLastVersion);
        return ok(data);
    }

    static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? Integer.parseInt(x[i]) : 0, q = i < y.length ? Integer.parseInt(y[i]) : 0;
            if (p != q)
                return Integer.compare(p, q);
        }
        return 0;
    }

    // ---------------------------------------------------------------------------------------------
    // bikes, locks and trips

    private Bike bike(JsonObject req) {
        String no = string(req, "bike_no");
        return bikes.get(no != null ? no : string(req, "lockSerial"));
    }

    private Answer bleMac(User user, JsonObject req) {
        Bike bike = bike(req);
        if (bike == null)
            return fail(200, "1202", "unknown bike");
        for (Trip t : trips)
            if (t.userId == user.userId && "ended".equals(t.status))
                return fail(200, "1201", "the user has an unpaid trip");
        JsonObject data = new JsonObject();
        data.addProperty("mac", bike.mac);
        data.addProperty("bikeNo", bike.bikeNo);
        return ok(data);
    }

    private Answer lockStatus(JsonObject req) {
        Bike bike = bike(req);
        if (bike == null)
            return fail(200, "1202", "unknown bike");
        JsonObject data = new JsonObject();
        data.addProperty("lockSerial", bike.bikeNo);
        data.addProperty("status", bike.locked ? "locked" : "unlocked");
        return ok(data);
    }

    private Answer bikesInRegion(JsonObject req) {
        double lat0 = number(req, "bottomLeftCornerLat"), lng0 = number(req, "bottomLeftCornerLong");
        double lat1 = number(req, "upRightCornerLat"), lng1 = number(req, "upRightCornerLong");
        List<JsonObject> found = new ArrayList<>();
        for (Bike b : bikes.values()) {
            if (b.latitude >= lat0 && b.latitude <= lat1 && b.longitude >= lng0 && b.longitude <= lng1) {
                JsonObject o = new JsonObject();
                o.addProperty("bikeNo", b.bikeNo);
                o.addProperty("latitude", b.latitude);
                o.addProperty("longitude", b.longitude);
                o.addProperty("status", b.locked ? "locked" : "unlocked");
                found.add(o);
            }
        }
        return page(req, "bikes", found);
    }

    private Trip openTrip(User user) {
        for (Trip t : trips)
            if (t.userId == user.userId && "started".equals(t.status))
                return t;
        return null;
    }

    private Answer tripStart(User user, JsonObject req) {
        Bike bike = bike(req);
        if (bike == null)
            return fail(200, "1202", "unknown bike");
        Trip open = openTrip(user);
        if (open != null)
            return fail(200, "1203", "the user has an unfinished trip");
        Trip t = new Trip();
        t.tripId = nextTripId++;
        t.userId = user.userId;
        t.bikeNo = bike.bikeNo;
        t.status = "started";
        t.startTime = System.currentTimeMillis();
        t.startLat = number(req, "latitude");
        t.startLng = number(req, "longitude");
        t.startAddress = string(req, "address");
        trips.add(t);
        bike.locked = false;
        JsonObject data = new JsonObject();
        data.addProperty("tripId", t.tripId);
        return ok(data);
    }

    private Answer tripEnd(User user, JsonObject req) {
        Trip t = openTrip(user);
        Integer id = integer(req, "tripId");
        if (t == null || (id != null && id != t.tripId))
            return fail(200, "1200", "no unfinished trip to end");
        t.endTime = System.currentTimeMillis();
        t.endLat = number(req, "latitude");
        t.endLng = number(req, "longitude");
        t.endAddress = string(req, "address");
        t.duration = (int) Math.max(1, (t.endTime - t.startTime + 59999) / 60000);
        t.distance = (int) Math.round(distance(t.startLat, t.startLng, t.endLat, t.endLng));
        t.rentAmount = RENT_PER_PERIOD * ((t.duration + RENT_MINUTES - 1) / RENT_MINUTES);
        t.status = "ended";
        Bike bike = bikes.get(t.bikeNo);
        bike.locked = true;
        if (t.endLat != 0 || t.endLng != 0) {
            bike.latitude = t.endLat;
            bike.longitude = t.endLng;
        }
        user.totalDuration += t.duration;
        user.totalDistance += t.distance;
        user.score += 1;
        message(user, "پایان سفر", "سفر " + t.tripId + ": " + t.duration + " دقیقه، " + t.distance + " متر، " + t.rentAmount + " تومان");
        JsonObject data = new JsonObject();
        data.addProperty("status", t.status);
        data.addProperty("tripId", t.tripId);
        data.addProperty("duration", t.duration);
        data.addProperty("distance", t.distance);
        data.addProperty("rentAmount", t.rentAmount);
        return ok(data);
    }

    /** Great-circle distance in metres. */
    static double distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private Answer lastTripId(User user) {
        for (int i = trips.size() - 1; i >= 0; i--) {
            if (trips.get(i).userId == user.userId) {
                JsonObject data = new JsonObject();
                data.addProperty("tripId", trips.get(i).tripId);
                return ok(data);
            }
        }
        return fail(200, "1204", "the user has no trip");
    }

    private Trip userTrip(User user, Integer tripId) {
        for (Trip t : trips)
            if (t.userId == user.userId && tripId != null && t.tripId == tripId)
                return t;
        return null;
    }

    private Answer tripDetails(User user, JsonObject req, HttpExchange ex) {
        Trip t = userTrip(user, integer(req, "tripId"));
        return t == null ? fail(200, "1204", "no such trip") : ok(tripJson(t, ex));
    }

    /** A trip with exactly the fields of the app's _ModelTrip. */
    private JsonObject tripJson(Trip t, HttpExchange ex) {
        JsonObject o = new JsonObject();
        o.addProperty("tripId", t.tripId);
        o.addProperty("startTime", time(t.startTime));
        if (t.endTime != 0)
            o.addProperty("endTime", time(t.endTime));
        o.addProperty("distance", String.valueOf(t.distance));
        o.addProperty("duration", String.valueOf(t.duration));
        if (t.rentAmount != null)
            o.addProperty("rentAmount", t.rentAmount);
        o.addProperty("url", "http://" + ex.getRequestHeaders().getFirst("Host") + "/rental-service/trip/" + t.tripId + "/get-map-pic");
        return o;
    }

    private List<JsonObject> userTrips(User user, HttpExchange ex) {
        List<JsonObject> list = new ArrayList<>();
        for (int i = trips.size() - 1; i >= 0; i--)
            if (trips.get(i).userId == user.userId)
                list.add(tripJson(trips.get(i), ex));
        return list;
    }

    private Answer unpaidTrips(User user, HttpExchange ex) {
        JsonArray unpaid = new JsonArray(), unfinished = new JsonArray();
        for (Trip t : trips) {
            if (t.userId != user.userId)
                continue;
            if ("ended".equals(t.status))
                unpaid.add(tripJson(t, ex));
            else if ("started".equals(t.status))
                unfinished.add(tripJson(t, ex));
        }
        JsonObject data = new JsonObject();
        data.add("unpaidTrips", unpaid);
        data.add("unfinishedTrips", unfinished);
        return ok(data);
    }

    private Answer mapPic(User user, int tripId, byte[] upload) {
        Trip t = userTrip(user, tripId);
        if (upload == null)
            return picture(t == null ? null : t.mapPic);
        if (t == null)
            return fail(200, "1204", "no such trip");
        t.mapPic = upload;
        return ok(new JsonObject());
    }

    // ---------------------------------------------------------------------------------------------
    // payments, turnovers and messages

    private Answer order(User user, String type, int amount) {
        JsonObject o = new JsonObject();
        o.addProperty("id", nextOrderId++);
        o.addProperty("userId", user.userId);
        o.addProperty("type", type);
        o.addProperty("amount", amount);
        orders.put(o.get("id").getAsInt(), o);
        turnover(user, amount, type, "pending");
        JsonObject data = new JsonObject();
        data.addProperty("id", o.get("id").getAsInt());
        data.addProperty("amount", amount);
        return ok(data);
    }

    private Answer payRent(User user, JsonObject req) {
        Trip trip = userTrip(user, integer(req, "tripId"));
        if (trip == null) {
            Bike bike = bike(req);
            for (Trip t : trips)
                if (bike != null && t.userId == user.userId && "ended".equals(t.status) && t.bikeNo.equals(bike.bikeNo))
                    trip = t;
        }
        if (trip == null || !"ended".equals(trip.status))
            return fail(200, "1300", "no unpaid trip to pay");
        if (user.credit < trip.rentAmount)
            return fail(200, "1301", "not enough credit");
        user.credit -= trip.rentAmount;
        trip.status = "paid";
        turnover(user, -trip.rentAmount, "rent", "done");
        message(user, "پرداخت سفر", "هزینه سفر " + trip.tripId + " به مبلغ " + trip.rentAmount + " تومان پرداخت شد.");
        JsonObject data = new JsonObject();
        data.addProperty("tripId", trip.tripId);
        data.addProperty("totalCredit", user.credit);
        return ok(data);
    }

    /** Adds to the user's credit, as a settled payment order does. */
    public synchronized void charge(User user, int amount) {
        user.credit += amount;
        turnover(user, amount, "charge", "done");
    }

    private void turnover(User user, int amount, String type, String state) {
        JsonObject o = new JsonObject();
        o.addProperty("amount", String.valueOf(amount));
        o.addProperty("type", type);
        o.addProperty("state", state);
        o.addProperty("datetime", time(System.currentTimeMillis()));
        turnovers.get(user.userId).add(o);
    }

    private void message(User user, String subject, String text) {
        JsonObject o = new JsonObject();
        o.addProperty("createdDate", time(System.currentTimeMillis()));
        o.addProperty("subject", subject);
        o.addProperty("text", text);
        o.addProperty("moreInfo", "");
        messages.get(user.userId).add(o);
    }

    private static List<JsonObject> reversed(List<JsonObject> list) {
        List<JsonObject> out = new ArrayList<>();
        for (int i = list.size() - 1; i >= 0; i--)
            out.add(list.get(i));
        return out;
    }

    /** page is zero-based; data holds total and the page's items under key. */
    private Answer page(JsonObject req, String key, List<JsonObject> all) {
        Integer page = integer(req, "page"), size = integer(req, "pageSize");
        int from = (page == null ? 0 : page) * (size == null ? all.size() : size);
        int to = size == null ? all.size() : Math.min(all.size(), from + size);
        JsonArray items = new JsonArray();
        for (int i = from; i < to; i++)
            items.add(all.get(i));
        JsonObject data = new JsonObject();
        data.addProperty("total", all.size());
        data.add(key, items);
        return ok(data);
    }

    // ---------------------------------------------------------------------------------------------
    // maintenance and pictures

    private Answer reportFailure(User user, JsonObject req) {
        Failure f = new Failure();
        f.failureId = nextFailureId++;
        f.userId = user.userId;
        f.lockSerial = string(req, "lockSerial");
        f.description = string(req, "description");
        if (req.has("type"))
            for (JsonElement e : req.getAsJsonArray("type"))
                f.types.add(e.getAsString());
        failures.add(f);
        JsonObject data = new JsonObject();
        data.addProperty("failureId", f.failureId);
        return ok(data);
    }

    private Answer failurePic(HttpExchange ex, byte[] body) {
        String query = ex.getRequestURI().getQuery();
        String id = query == null ? null : query.replaceFirst("^.*failureId=([^&]*).*$", "$1");
        for (Failure f : failures) {
            if (String.valueOf(f.failureId).equals(id)) {
                f.pictures.add(multipartFile(ex, body));
                return ok(new JsonObject());
            }
        }
        return fail(200, "1401", "no such failure");
    }

    private static Answer picture(byte[] jpeg) {
        if (jpeg == null)
            return fail(404, "1404", "no picture");
        Answer a = ok(null);
        a.jpeg = jpeg;
        return a;
    }

    /** The first file part of a multipart/form-data body. */
    static byte[] multipartFile(HttpExchange ex, byte[] body) {
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type == null || !type.contains("boundary="))
            throw new IllegalArgumentException("not a multipart request");
        byte[] boundary = ("--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "").trim()).getBytes(StandardCharsets.ISO_8859_1);
        int part = indexOf(body, boundary, 0);
        while (part >= 0) {
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), part);
            int next = indexOf(body, boundary, headersEnd);
            String headers = new String(body, part, headersEnd - part, StandardCharsets.ISO_8859_1);
            if (headers.contains("filename=")) {
                byte[] file = new byte[next - 2 - (headersEnd + 4)];
                System.arraycopy(body, headersEnd + 4, file, 0, file.length);
                return file;
            }
            part = next;
        }
        throw new IllegalArgumentException("no file in the request");
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++)
                if (data[i + j] != pattern[j])
                    continue outer;
            return i;
        }
        return -1;
    }

    // ---------------------------------------------------------------------------------------------
    // helpers

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; )
            out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static JsonObject json(byte[] body) {
        String text = new String(body, StandardCharsets.UTF_8).trim();
        return text.isEmpty() ? new JsonObject() : new JsonParser().parse(text).getAsJsonObject();
    }

    private static String string(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
    }

    private static Integer integer(JsonObject o, String key) {
        String s = string(o, key);
        return s == null || !s.matches("-?\\d+") ? null : Integer.valueOf(s);
    }

    private static double number(JsonObject o, String key) {
        String s = string(o, key);
        return s == null ? 0 : Double.parseDouble(s);
    }

    private String token(int length) {
        String chars = "ABCDEFGHJKLMNPQRSTUVWXYZabcdefghijkmnopqrstuvwxyz23456789";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++)
            sb.append(chars.charAt(random.nextInt(chars.length())));
        return sb.toString();
    }

    private static String time(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(millis));
    }
}
