/*
 * Checks the app's helper classes one at a time: Connector's built-in sample trips, turnovers,
 * info and bike grid, the Distance routine against known geodesics and its main, MBHelper's kept
 * values, and userHelper over a greenDAO user table. The HttpPostAsyncTask test posts raw JSON to
 * the backend's rental-service paths. It also edits a stored user so that the login reply runs
 * long.
 */
package com.belremex.bdood.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.belremex.bdood.Backend;
import com.belremex.bdood.database.DaoMaster;
import com.belremex.bdood.database.dbUser;
import com.belremex.bdood.database.dbUserDao;
import com.belremex.bdood.entity.Bicycle;
import com.belremex.bdood.entity.Info;
import com.belremex.bdood.entity.Trip;
import com.belremex.bdood.entity.Turnover;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import backend.RentalBackend;

/** Connector, Distance, HttpPostAsyncTask, MBHelper and userHelper. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HelpersTest extends Backend {

    @Test
    public void connectorParsesItsDemoDataAndPlacesTenBicyclesAroundAPoint() {
        Connector connector = new Connector(RuntimeEnvironment.getApplication());
        ArrayList<Trip> trips = connector.getTrips();
        assertEquals(2, trips.size());
        assertEquals("2300", trips.get(0).distance);
        ArrayList<Turnover> turnovers = connector.getTurnovers();
        assertEquals("-2000", turnovers.get(1).getValue());
        Info info = connector.getInfo();
        assertEquals("8000", info.credit);

        ArrayList<Bicycle> bikes = connector.getBycicles(new LatLng(32.65, 51.66));
        assertEquals(10, bikes.size());
        for (int i = 0; i < 10; i++) {
            Bicycle bike = bikes.get(i);
            assertEquals(Integer.valueOf(1000 + i), bike.getByID());
            assertEquals("locked", bike.getStatus());
            // Bike i must lie within 0.0015 times i degrees of the point on both axes; the 1e-12
            // absorbs floating-point error, so bike 0 must sit on the point itself.
            assertTrue(Math.abs(bike.getLatitude() - 32.65) <= 0.0015 * i + 1e-12);
            assertTrue(Math.abs(bike.getLongitude() - 51.66) <= 0.0015 * i + 1e-12);
        }
    }

    @Test
    public void distanceAgreesWithKnownGeodesicsAndMainPrintsThree() {
        // a degree of latitude from the equator, and Vincenty's own Flinders Peak to Buninyong
        assertEquals(110574.389, Distance.getDistance(0, 0, 1, 0), 0.001);
        assertEquals(54972.271, Distance.getDistance(-37.95103342, 144.42486789, -37.65282114, 143.92649554), 0.01);
        // Identical points must give exactly zero, as the delta of 0 demands.
        assertEquals(0, Distance.getDistance(32.65, 51.66, 32.65, 51.66), 0);

        // System.out is swapped for a buffer to capture main's printing, and restored in finally
        // even if main throws.
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed));
        try {
            Distance.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        // \R splits on any line break; the third printed line must then equal the distance for the
        // coordinates below exactly.
        String[] lines = printed.toString().trim().split("\\R");
        assertEquals(3, lines.length);
        assertEquals(Distance.getDistance(48.148636, 17.107558, 48.208810, 16.372477), Double.parseDouble(lines[2]), 0);
    }

    @Test
    public void httpPostAsyncTaskReturnsA200BodyAndOtherwiseNothing() throws Exception {
        // Registration needs no token, so a bare POST reaches the backend.
        String url = backend.baseUrl() + "/rental-service/user/register";
        String body = new HttpPostAsyncTask("{\"mobileNumber\":\"09121234567\"}").execute(url).get(10, TimeUnit.SECONDS);
        // 0000 is the backend's success code.
        assertTrue(body, body.contains("\"respcode\":\"0000\""));
        assertNotNull(backend.verificationCode("09121234567"));
        // the same number again within a minute: HTTP 400
        assertEquals("", new HttpPostAsyncTask("{\"mobileNumber\":\"09121234567\"}").execute(url).get(10, TimeUnit.SECONDS));

        // two-byte letters past 1024 bytes, the second name one byte further on: a read ends inside a letter
        new HttpPostAsyncTask("{\"mobileNumber\":\"09121234567\",\"verificationCode\":\"" + backend.verificationCode("09121234567") + "\"}")
                .execute(backend.baseUrl() + "/rental-service/user/confirm-mobile-number").get(10, TimeUnit.SECONDS);
        // The confirmation above makes the backend create the user and hand out a password, which
        // is read back here from the backend's object.
        RentalBackend.User user = backend.userByMobile("09121234567");
        // new char[600] holds NUL characters, which replace turns into 600 copies of the letter,
        // 1200 bytes in UTF-8.
        user.firstName = new String(new char[600]).replace("\0", "م");
        user.lastName = "a" + user.firstName;
        String login = new HttpPostAsyncTask("{\"userId\":" + user.userId + ",\"password\":\"" + user.password + "\"}")
                .execute(backend.baseUrl() + "/rental-service/user/login").get(10, TimeUnit.SECONDS);
        // Both names must come back whole, which fails if a letter split between two reads is
        // decoded in halves.
        assertTrue(login, login.contains(user.firstName) && login.contains(user.lastName));
    }

    @Test
    public void mbHelperKeepsTheBleAddressAndBikeNumberWithTheirDefaults() {
        MBHelper helper = MBHelper.getInstance();
        assertEquals("02:FF:FF:FF:FF:FF", helper.getBLEAddress());
        assertEquals("", helper.getBikeNo());
        helper.setBLEAddress("C8:FD:19:10:00:03");
        helper.setBikeNo("100000003");
        // init after the setters must keep the values already set, not restore the defaults.
        MBHelper.init(RuntimeEnvironment.getApplication());
        assertEquals("C8:FD:19:10:00:03", MBHelper.getInstance().getBLEAddress());
        assertEquals("100000003", MBHelper.getInstance().getBikeNo());
    }

    @Test
    public void userHelperRules() {
        // A writable greenDAO database named greendao_db.db; in a fresh Robolectric app it holds
        // no user row.
        dbUserDao dao = new DaoMaster(new DaoMaster.DevOpenHelper(RuntimeEnvironment.getApplication(), "greendao_db.db").getWritableDb())
                .newSession().getDbUserDao();
        userHelper helper = new userHelper();
        assertFalse(helper.isRegister(dao));
        assertEquals("", helper.getToken(dao));
        assertEquals("", helper.getbikeNumber(dao));
        // Setting a bike number with no user row must not throw; the null read after the insert
        // shows the new row does not carry it.
        helper.setbikeNumber(dao, "100000003");

        dbUser user = new dbUser();
        user.setUserToken("t0k3n");
        dao.insert(user);
        assertTrue(helper.isRegister(dao));
        // The stored token comes back with the "Bearer " prefix that the backend's Authorization
        // check expects.
        assertEquals("Bearer t0k3n", helper.getToken(dao));
        assertNull(helper.getbikeNumber(dao));
        helper.setbikeNumber(dao, "100000003");
        assertEquals("100000003", helper.getbikeNumber(dao));

        // no unpaid record stored through Sugar: no open trip
        assertFalse(helper.haveOpenTrip());

        // No picture has been saved yet in this app's storage.
        assertNull(helper.getProfilePic(RuntimeEnvironment.getApplication()));
        Bitmap picture = Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.BLUE);
        user.setHasProfilePic(false);
        helper.setProfilePic(RuntimeEnvironment.getApplication(), picture, user);
        Bitmap stored = helper.getProfilePic(RuntimeEnvironment.getApplication());
        // The 20-pixel width shows the image came back at its full size.
        assertEquals(20, stored.getWidth());
        helper.deleteProfPic(RuntimeEnvironment.getApplication());
        // After deletion the getter gives null again.
        assertNull(helper.getProfilePic(RuntimeEnvironment.getApplication()));
    }
}
