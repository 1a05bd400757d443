/*
 * Drives the public calls of the WebService client against the RentalBackend held in the backend
 * field inherited from Backend. call hands a new Answer to the client as its observer and blocks
 * until onSuccess or onFailed fires, so the tests read like synchronous code. signIn chains
 * register, confirm and login, takes the verification code straight from the backend, and sets the
 * login token on the client, which the later calls in a test depend on. Assertions check both what
 * the client handed back and the backend's own state, such as user fields, bike MACs and stored
 * picture bytes.
 */
package com.belremex.bdood;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.belremex.bdood.network.WebService;
import com.google.android.gms.maps.model.LatLng;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import backend.RentalBackend;

/** Every public call of WebService, the rental API client, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WebServiceTest extends Backend {

    /** What one call handed its observer. */
    static class Answer extends WebService.WSObserver {
        /**
         * Released by whichever callback fires; call waits on it for at most ten seconds.
         */
        final CountDownLatch done = new CountDownLatch(1);
        Object data;
        /**
         * Boxed so that null means no failure was reported, which json() relies on.
         */
        Integer code;
        String desc;

        @Override
        public void onSuccess(Object data) {
            this.data = data;
            done.countDown();
        }

        @Override
        public void onFailed(int code, String desc) {
            this.code = code;
            this.desc = desc;
            done.countDown();
        }

        /**
         * Fails the test, with the backend's description as the message, unless the call
         * succeeded, then casts the payload; picture calls read data directly instead, since it
         * holds a Bitmap.
         */
        JSONObject json() {
            assertEquals(desc, null, code);
            return (JSONObject) data;
        }
    }

    /**
     * Runs one client call with a fresh Answer as its observer and blocks until that answer
     * arrives, failing with "no answer" after ten seconds.
     */
    static Answer call(Consumer<WebService.WSObserver> call) {
        Answer answer = new Answer();
        call.accept(answer);
        try {
            assertTrue("no answer", answer.done.await(10, TimeUnit.SECONDS));
        } catch (InterruptedException e) {
            // Rethrown unchecked, so call declares no exception.
            throw new AssertionError(e);
        }
        return answer;
    }

    WebService ws;

    @Before
    public void client() {
        // signIn later sets the token on this same client object.
        ws = WebService.getInstance();
    }

    /** Registers 0912... through the client and leaves it logged in; returns the user. */
    RentalBackend.User signIn(String mobile) throws Exception {
        // The backend accepts only 09 followed by nine digits and stores a four-digit code for the
        // number, which is read back on the next line.
        call(o -> ws.register(mobile, 32.65, 51.66, o)).json();
        JSONObject confirmed = call(o -> ws.confitmRegister(mobile, backend.verificationCode(mobile), o)).json();
        // The backend creates the user on the first confirmation and issues a new eight-character
        // password on every confirmation, so login must use the values just returned.
        String userId = confirmed.getString("userId"), password = confirmed.getString("password");
        JSONObject login = call(o -> ws.login(userId, password, o)).json();
        ws.setToken(login.getString("token"));
        // Returns the backend's live User object, so tests can assert on fields that the client's
        // calls change, such as nationalCode, email and credit.
        return backend.userByMobile(mobile);
    }

    /**
     * Writes a solid 32x24 JPEG into the app's files directory; a uniform colour lets tests check
     * one decoded pixel despite the lossy compression.
     */
    static File jpeg(String name, int colour) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(32, 24, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(colour);
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    @Test
    public void account() throws Exception {
        // 1010 is the backend's code for a number that is not 09 plus nine digits.
        assertEquals(1010, (int) call(o -> ws.register("0912", 0, 0, o)).code);
        // A valid number that is registered but not confirmed, leaving a pending code for the next
        // line to miss.
        call(o -> ws.register("09127654321", 0, 0, o)).json();
        // The backend's codes are four digits, so "xxxx" cannot match and the answer is 1022.
        assertEquals(1022, (int) call(o -> ws.confitmRegister("09127654321", "xxxx", o)).code);
        RentalBackend.User user = signIn("09121234567");
        call(o -> ws.registerInfo(String.valueOf(user.userId), "Maryam", "Karimi", "1234567890", o)).json();
        // user is the backend's own object, so the edit shows here without another request.
        assertEquals("1234567890", user.nationalCode);
        JSONObject info = call(ws::getUserInfo).json();
        assertEquals("Maryam", info.getString("firstName"));
        call(o -> ws.membership(String.valueOf(user.userId), 32.65, 51.66, "Maryam", "Karimi", "1234567890", "m@example.org", "f", o)).json();
        assertEquals("m@example.org", user.email);
        call(ws::logout).json();
        // the token is gone: the backend refuses it
        assertEquals(401, (int) call(ws::getUserInfo).code);
        // A wrong password gets respcode 401 on HTTP 200, while the refused token above gets HTTP
        // 401; the test expects both to come back as code 401.
        assertEquals(401, (int) call(o -> ws.login(String.valueOf(user.userId), "wrong-pass-9f3k", o)).code);
        for (ShadowLog.LogItem item : ShadowLog.getLogs())
            assertFalse(item.msg, item.msg.contains("wrong-pass-9f3k"));
    }

    @Test
    public void bikesAndLocks() throws Exception {
        signIn("09121234567");
        // The centre is bike 100000005's position (bike i sits at 32.6546 + 0.001i, 51.6680 -
        // 0.001i), and total counts the bikes the box around it encloses.
        JSONObject region = call(o -> ws.getBikes(new LatLng(32.6596, 51.663), 0.0021, "10", "0", o)).json();
        assertEquals(5, region.getInt("total"));
        // The expected MAC is read from the backend's bike table rather than written out.
        JSONObject mac = call(o -> ws.getMac("100000003", o)).json();
        assertEquals(backend.bikes.get("100000003").mac, mac.getString("mac"));
        // The backend answers this through the same lookup as getMac, so it also returns the
        // lock's MAC.
        JSONObject rentCode = call(o -> ws.getRentCode(0, "100000004", o)).json();
        assertEquals(backend.bikes.get("100000004").mac, rentCode.getString("mac"));
        assertEquals(1202, (int) call(o -> ws.getMac("999999999", o)).code);
        // Bikes start locked; tripStart in the next test unlocks one.
        assertEquals("locked", call(o -> ws.getLockStatus("100000003", o)).json().getString("status"));
    }

    @Test
    public void tripsAndPayments() throws Exception {
        RentalBackend.User user = signIn("09121234567");
        // Credit is put on the user directly, so paying the 1000 rent later leaves 2000.
        backend.charge(user, 3000);
        JSONObject started = call(o -> ws.tripStart("100000003", new LatLng(32.6546, 51.668), "start", o)).json();
        String tripId = started.getString("tripId");
        assertEquals("unlocked", call(o -> ws.getLockStatus("100000003", o)).json().getString("status"));
        // A second start while a trip is open is refused with 1203, whatever the bike.
        assertEquals(1203, (int) call(o -> ws.tripStart("100000004", new LatLng(32.6546, 51.668), "start", o)).code);
        // The end point lies 0.009 degrees of latitude north of the start, about 1001 m on the
        // backend's great-circle formula with a 6371 km radius, hence the tolerance of 5.
        JSONObject ended = call(o -> ws.tripEnd(tripId, "100000003", new LatLng(32.6636, 51.668), "end", o)).json();
        assertEquals("ended", ended.getString("status"));
        assertEquals(1000, ended.getInt("distance"), 5);
        // The ride lasts under a minute, which counts as one minute and falls in the first
        // 30-minute period, priced at 1000.
        assertEquals(1000, ended.getInt("rentAmount"));
        // Once ended, the trip is no longer open, so a second end fails with 1200.
        assertEquals(1200, (int) call(o -> ws.tripEnd(tripId, "100000003", new LatLng(0, 0), "end", o)).code);
        // an unpaid trip: no lock for this user until it is paid
        assertEquals(1201, (int) call(o -> ws.getMac("100000005", o)).code);
        // The backend picks the user's most recently created trip.
        assertEquals(tripId, call(ws::getLastTripId).json().getString("tripId"));
        // Compared as text, because trip details carry distance as a string while trip end sends a
        // number.
        assertEquals(ended.getString("distance"), call(o -> ws.getTripDetails(tripId, o)).json().getString("distance"));
        JSONObject trips = call(o -> ws.getTrips(0, 10, o)).json();
        assertEquals(1, trips.getInt("total"));
        assertEquals(Integer.parseInt(tripId), trips.getJSONArray("trips").getJSONObject(0).getInt("tripId"));

        // Order ids start at 5001 and rise by one per order, so the membership order that follows
        // gets 5002; each order also adds a pending turnover.
        assertEquals(5001, call(o -> ws.getPaymentOrderId("50000", o)).json().getInt("id"));
        assertEquals(5002, call(ws::getMembershipOrderId).json().getInt("id"));
        call(o -> ws.payRentAmount(tripId, "100", o)).json();
        assertEquals(2000, user.credit);
        // The trip is now marked paid, so a second payment finds no unpaid trip and gets 1300.
        assertEquals(1300, (int) call(o -> ws.payRentAmount(tripId, "100", o)).code);
        // Newest first: of the four turnovers (the 3000 charge, two pending orders and the rent),
        // page 0 of size 2 holds the -1000 rent and the membership order.
        JSONArray turnovers = call(o -> ws.getTurnovers(0, 2, o)).json().getJSONArray("turnOvers");
        assertEquals("-1000", turnovers.getJSONObject(0).getString("amount"));
        assertEquals(2, turnovers.length());
    }

    @Test
    public void messagesAndMaintenance() throws Exception {
        signIn("09121234567");
        JSONObject messages = call(o -> ws.getMessages(0, 3, o)).json();
        // The welcome message that the backend sends on the first confirmation is the only one so
        // far.
        assertEquals(1, messages.getInt("total"));
        assertNotNull(messages.getJSONArray("messages").getJSONObject(0).getString("subject"));
        JSONObject report = call(o -> ws.reportFailure("100000006", new ArrayList<>(Arrays.asList("brake", "chain")), "noisy", o)).json();
        // Read from the backend directly to check that the type list arrived intact and in order.
        RentalBackend.Failure failure = backend.failures.get(0);
        assertEquals(Arrays.asList("brake", "chain"), failure.types);
        File photo = jpeg("failure.jpg", Color.YELLOW);
        String failureId = report.getString("failureId");
        call(o -> ws.uploadFailurePic(failureId, photo, o)).json();
        // Compared byte for byte, so the multipart upload must carry the file unchanged.
        assertArrayEquals(Files.readAllBytes(photo.toPath()), failure.pictures.get(0));
        // 1401: no failure has that id.
        assertEquals(1401, (int) call(o -> ws.uploadFailurePic("99", photo, o)).code);
    }

    @Test
    public void pictures() throws Exception {
        RentalBackend.User user = signIn("09121234567");
        File profile = jpeg("me.jpg", Color.RED);
        call(o -> ws.uploadProfilePic(String.valueOf(user.userId), profile, o)).json();
        assertArrayEquals(Files.readAllBytes(profile.toPath()), user.profilePic);
        // A successful picture GET hands the observer a decoded Bitmap, not JSON.
        Bitmap back = (Bitmap) call(o -> ws.getProfilePic(String.valueOf(user.userId), o)).data;
        assertEquals(32, back.getWidth());
        FailureReportTest.assertColour(Color.RED, back.getPixel(16, 12));

        File card = jpeg("card.jpg", Color.BLUE), mapPic = jpeg("map.jpg", Color.GREEN);
        call(o -> ws.uploadNaCardPic(String.valueOf(user.userId), card, o)).json();
        // nationalCardState turns from none to uploaded once the backend holds card bytes.
        assertEquals("uploaded", call(ws::getUserInfo).json().getString("nationalCardState"));

        String tripId = call(o -> ws.tripStart("100000003", new LatLng(32.6546, 51.668), "start", o)).json().getString("tripId");
        call(o -> ws.uploadTripMapPic(tripId, mapPic, o)).json();
        Bitmap map = (Bitmap) call(o -> ws.getTripMapPic(tripId, o)).data;
        FailureReportTest.assertColour(Color.GREEN, map.getPixel(16, 12));
        // no picture yet for another trip: the GET fails
        assertEquals(-1, (int) call(o -> ws.getTripMapPic("77", o)).code);
    }
}
