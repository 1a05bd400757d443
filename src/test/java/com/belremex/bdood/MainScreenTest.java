/*
 * Checks the main screen against the backend inherited from Backend. It covers the navigation
 * header's credit, score and name, and how a GPS fix moves the map and shows the scan and support
 * buttons. It also covers the dialogs for GPS off and for refused location permission, and what
 * happens with the user's unpaid or unfinished trips. The static helpers grant or deny location,
 * inject fixes through the shadow LocationManager, get the GoogleMap by idling the main looper,
 * read the latest dialog's title and add backend trips. RideTest reuses allowLocation, fix,
 * dialogTitle and trip.
 */
package com.belremex.bdood;

import static com.belremex.bdood.AccountTest.registerAndComplete;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.TextView;

import com.belremex.bdood.activities.MainActivity;
import com.belremex.bdood.activities.Renting2Activity;
import com.belremex.bdood.activities.TripSummaryActivity;
import com.belremex.bdood.database.dbUser;
import com.com.pakcharkh.bdood.R;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import backend.RentalBackend;

/** The main screen, its header and location, and the trips it finds on map ready. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest extends Backend {

    static LocationManager locationManager() {
        return (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
    }

    /** Location allowed and GPS on, as a user who said yes to both. */
    static void allowLocation(boolean gpsOn) {
        // Both location permissions are granted together, while the GPS provider is switched
        // separately. A test can therefore have permission without GPS.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, gpsOn);
    }

    /** A GPS fix as the device would report it. */
    static void fix(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        // Wall time and elapsed-realtime are both set to now, so the fix reads as current.
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(android.os.SystemClock.elapsedRealtimeNanos());
        // simulateLocation hands the fix to the listeners registered with the shadow
        // LocationManager.
        shadowOf(locationManager()).simulateLocation(location);
    }

    static GoogleMap map(MainActivity main) {
        // The one-element array lets the lambda pass the map out. idle() runs the pending
        // main-looper work, where the callback is expected to run. The method returns null if the
        // callback did not run.
        final GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) main.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        shadowOf(main.getMainLooper()).idle();
        return map[0];
    }

    static String dialogTitle() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Returns null both when no dialog was ever shown and when the latest one was dismissed.
        // So assertNull on it means no dialog is up.
        return dialog == null || !dialog.isShowing() ? null : ((TextView) dialog.findViewById(R.id.dialog_tv_title)).getText().toString();
    }

    @Test
    public void headerShowsCreditScoreAndNameAndAFixZoomsTheMap() {
        allowLocation(true);
        registerAndComplete(backend, "09121234567", "1234567890");
        RentalBackend.User user = backend.userByMobile("09121234567");
        // 1234567 must show with grouping as 1,234,567, followed by the currency caption.
        backend.charge(user, 1234567);
        // The score is set directly on the backend record, before launch reads it.
        user.score = 7;
        App app = App.launch();
        MainActivity main = app.waitFor(MainActivity.class);
        View header = ((android.support.design.widget.NavigationView) main.findViewById(R.id.nav_view)).getHeaderView(0);
        assertEquals("1,234,567 " + main.getString(R.string.summary_amount_cap), ((TextView) header.findViewById(R.id.tv_nav_credit)).getText().toString());
        assertEquals("7 " + main.getString(R.string.user_score), ((TextView) header.findViewById(R.id.tv_nav_score)).getText().toString());
        assertEquals("Maryam Karimi", ((TextView) header.findViewById(R.id.tv_nav_name)).getText().toString());

        // Before any fix the scan button is hidden.
        assertEquals(View.GONE, main.findViewById(R.id.qrscan2).getVisibility());
        fix(32.6546, 51.668);
        // Waits up to 3 s for the fix to move the camera. The camera must then centre on the fix
        // at zoom 17, show scan and support, and hide the no-location animation.
        app.runUntil(() -> map(main).getCameraPosition() != null, 3000);
        CameraUpdate camera = map(main).getCameraPosition();
        assertEquals(32.6546, camera.target.latitude, 1e-9);
        assertEquals(51.668, camera.target.longitude, 1e-9);
        assertEquals(17f, camera.zoom, 0f);
        assertEquals(View.VISIBLE, main.findViewById(R.id.qrscan2).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.support).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.no_Location_animation).getVisibility());

        // home and back twice: still as many trackers listen, not one more per resume
        int trackers = new java.util.HashSet<>(shadowOf(locationManager()).getLocationUpdateListeners()).size();
        // Listeners are gathered into a HashSet, so one listener registered twice counts once.
        // Only extra listener objects change the count.
        app.homeAndBack();
        app.homeAndBack();
        assertEquals(trackers, new java.util.HashSet<>(shadowOf(locationManager()).getLocationUpdateListeners()).size());
    }

    @Test
    public void gpsOffShowsTheGpsDialogAndARefusedPermissionTheLocationDialog() {
        // Permissions are granted but GPS is off, so the first dialog asks to turn location on.
        allowLocation(false);
        registerAndComplete(backend, "09121234567", "1234567890");
        App app = App.launch();
        MainActivity main = app.waitFor(MainActivity.class);
        assertEquals(main.getString(R.string.AccessLocation), dialogTitle());
        TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_tv_message);
        assertEquals(main.getString(R.string.TurnOnLocation), message.getText().toString());
        // network fixes reach the map while GPS stays off: still one dialog
        GoogleMap.OnMyLocationChangeListener[] changes = new GoogleMap.OnMyLocationChangeListener[1];
        // A bare GoogleMap subclass whose one override captures the my-location listener
        // MainActivity installs. The test can then fire fixes into it directly.
        main.onMapReady(new GoogleMap() {
            @Override
            public void setOnMyLocationChangeListener(OnMyLocationChangeListener listener) {
                changes[0] = listener;
            }
        });
        // Showing dialogs are counted before and after two network fixes. Equal counts mean the
        // fixes opened no further dialog.
        long showing = ShadowDialog.getShownDialogs().stream().filter(Dialog::isShowing).count();
        changes[0].onMyLocationChange(new Location(LocationManager.NETWORK_PROVIDER));
        changes[0].onMyLocationChange(new Location(LocationManager.NETWORK_PROVIDER));
        assertEquals(showing, ShadowDialog.getShownDialogs().stream().filter(Dialog::isShowing).count());
        // Yes must start the location-source settings action, which lands in app.external.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_yes).performClick();
        app.runUntil(() -> !app.external.isEmpty(), 1000);
        assertEquals(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS, app.external.get(0).getAction());

        // Now permission itself is denied, and a second launch requests it. The shadow keeps that
        // request so the test can answer it.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        App refused = App.launch();
        MainActivity second = refused.waitFor(MainActivity.class);
        org.robolectric.shadows.ShadowActivity.PermissionsRequest request = shadowOf(second).getLastRequestedPermission();
        assertNotNull(request);
        // Both permissions answered as denied bring up the dialog with the AccessLocationText
        // message.
        second.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        TextView refusedMessage = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_tv_message);
        assertEquals(second.getString(R.string.AccessLocationText), refusedMessage.getText().toString());
        // Yes: the settings, where the user allows location; back from there no dialog asks again
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_yes).performClick();
        refused.runUntil(() -> !refused.external.isEmpty(), 1000);
        // Permission is granted before the settings screen returns, so on return the activity
        // finds location allowed. RESULT_CANCELED is passed as the result, and no dialog may be up
        // afterwards.
        allowLocation(true);
        shadowOf(second).receiveResult(refused.external.get(0), android.app.Activity.RESULT_CANCELED, null);
        assertNull(dialogTitle());
        // refused again, the request interrupted with no answers: the dialog
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // Empty arrays, as from an interrupted request, with permission still denied, bring back
        // the AccessLocation dialog.
        second.onRequestPermissionsResult(request.requestCode, new String[0], new int[0]);
        assertEquals(second.getString(R.string.AccessLocation), dialogTitle());
        // No: location is required, so the screen closes
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_no).performClick();
        assertTrue(second.isFinishing());
    }

    /**
     * Adds a trip for the user, started 20 minutes ago (20 × 60000 ms). Any status other than
     * started also gets an end time of now, duration 20, distance 2300 and rent amount 1000. The
     * summary screen shows that amount as 1,000.
     */
    static RentalBackend.Trip trip(RentalBackend backend, RentalBackend.User user, int id, String bikeNo, String status) {
        RentalBackend.Trip t = new RentalBackend.Trip();
        t.tripId = id;
        t.userId = user.userId;
        t.bikeNo = bikeNo;
        t.status = status;
        t.startTime = System.currentTimeMillis() - 20 * 60000;
        if (!"started".equals(status)) {
            t.endTime = System.currentTimeMillis();
            t.duration = 20;
            t.distance = 2300;
            t.rentAmount = 1000;
        }
        backend.trips.add(t);
        return t;
    }

    @Test
    public void onMapReadyUnpaidTripsBringThePaymentPrompt() {
        allowLocation(true);
        registerAndComplete(backend, "09121234567", "1234567890");
        // The ended but unpaid trip exists before launch. After the fix, the unpaid-trip dialog
        // must appear within 3 s, and Yes opens that trip's summary.
        trip(backend, backend.userByMobile("09121234567"), 41, "100000003", "ended");
        App app = App.launch();
        MainActivity main = app.waitFor(MainActivity.class);
        fix(32.6546, 51.668);
        assertTrue(app.runUntil(() -> main.getString(R.string.trip_unpaied_title).equals(dialogTitle()), 3000));
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_yes).performClick();
        TripSummaryActivity summary = app.waitFor(TripSummaryActivity.class);
        assertEquals("1,000", ((TextView) summary.findViewById(R.id.trip_summary_amount)).getText().toString());
    }

    @Test
    public void onMapReadyAnUnfinishedTripIsRestoredIntoTheTripPanel() throws Exception {
        allowLocation(true);
        // The first run ends on MainActivity, which gives access to the local user record. The
        // bike number and lock address stored there, plus a started trip on the backend, are what
        // the relaunch restores.
        App first = registerAndComplete(backend, "09121234567", "1234567890");
        MainActivity before = (MainActivity) first.top();
        dbUser stored = before.getDbUserDao().queryBuilder().limit(1).unique();
        stored.setBikeNumber("100000004");
        stored.setLastMac("C8:FD:19:10:00:04");
        before.getDbUserDao().update(stored);
        trip(backend, backend.userByMobile("09121234567"), 42, "100000004", "started");
        App app = App.launch();
        MainActivity main = app.waitFor(MainActivity.class);
        fix(32.6546, 51.668);
        // The rent container must switch to Renting2Activity within 3 s of the fix.
        assertTrue(app.runUntil(() -> main.getFragmentManager().findFragmentById(R.id.rent) instanceof Renting2Activity, 3000));
        Renting2Activity rent = (Renting2Activity) main.getFragmentManager().findFragmentById(R.id.rent);
        assertEquals("100000004", MainActivity.getLockNumber());
        // bluetoothAddress and tripId are private fields of BluetoothFragment, read by reflection
        // from the panel. The address must be the one stored before relaunch, and the trip id is
        // held as the string 42.
        java.lang.reflect.Field address = com.belremex.bdood.activities.fragments.BluetoothFragment.class.getDeclaredField("bluetoothAddress");
        address.setAccessible(true);
        assertEquals("C8:FD:19:10:00:04", address.get(rent));
        java.lang.reflect.Field tripId = com.belremex.bdood.activities.fragments.BluetoothFragment.class.getDeclaredField("tripId");
        tripId.setAccessible(true);
        assertEquals("42", tripId.get(rent));
        // With a ride restored, the scan button stays hidden and no dialog is up.
        assertEquals(View.GONE, main.findViewById(R.id.qrscan2).getVisibility());
        assertNull(dialogTitle());
    }
}
