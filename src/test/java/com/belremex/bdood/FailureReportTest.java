/*
 * Covers the failure report screen and the camera screen that supplies its photo, against a fresh
 * backend for each test. fromMain registers a user, launches the app, gives it a location fix and
 * taps the support button once it shows, landing on the report screen; the other tests open the
 * report or camera screen directly by intent with extras. Sent reports are read back from
 * backend.failures with their lock serial, description, chosen type strings and pictures, while
 * the camera test decodes the saved JPEG and checks its size and the colour of chosen pixels.
 * GraphicsMode NATIVE gives bitmaps real pixels, which those size and colour checks need.
 */
package com.belremex.bdood;

import static com.belremex.bdood.AccountTest.registerAndComplete;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.belremex.bdood.activities.Camera_capture;
import com.belremex.bdood.activities.MainActivity;
import com.belremex.bdood.activities.ReportFailureActivity;
import com.belremex.bdood.activities.ScanActivity;
import com.com.pakcharkh.bdood.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import backend.RentalBackend;

/** Report a failure, with a photo from the camera screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FailureReportTest extends Backend {

    App app;

    ReportFailureActivity fromMain() {
        MainScreenTest.allowLocation(true);
        registerAndComplete(backend, "09121234567", "1234567890");
        app = App.launch();
        MainActivity main = app.waitFor(MainActivity.class);
        // A location fix is given first; the test then waits up to three seconds for the support
        // button to become visible.
        MainScreenTest.fix(32.6546, 51.668);
        assertTrue(app.runUntil(() -> main.findViewById(R.id.support).getVisibility() == View.VISIBLE, 3000));
        main.findViewById(R.id.support).performClick();
        return app.waitFor(ReportFailureActivity.class);
    }

    @Test
    public void keysToggleAndSubmitNeedsABikeAndASelection() {
        ReportFailureActivity report = fromMain();
        View key1 = report.findViewById(R.id.fail_key1), key8 = report.findViewById(R.id.fail_key8);
        View other = report.findViewById(R.id.fail_other_ll);
        // No bike has been chosen yet, so submit is refused with the bike-required toast.
        report.findViewById(R.id.fail_submit).performClick();
        assertEquals(report.getString(R.string.failure_bike_id_required), ShadowToast.getTextOfLatestToast());

        // the bike comes from a scan of its link
        report.findViewById(R.id.fail_qrscan).performClick();
        // The scanned link carries the bike in its bid parameter, the same number later found as
        // the report's lockSerial.
        app.waitFor(ScanActivity.class).handleDecode("http://www.bikeshare.example/download/app.html?bid=100000006");
        app.waitFor(ReportFailureActivity.class);
        report.findViewById(R.id.fail_submit).performClick();
        assertEquals(report.getString(R.string.failure_selection_required), ShadowToast.getTextOfLatestToast());

        // Each tap toggles a key: the first selects it, the second clears it.
        key1.performClick();
        assertTrue(key1.isSelected());
        key1.performClick();
        assertFalse(key1.isSelected());
        // a key touched and let go is no selection: nothing is sent
        report.findViewById(R.id.fail_submit).performClick();
        assertEquals(report.getString(R.string.failure_selection_required), ShadowToast.getTextOfLatestToast());
        assertTrue(report.findViewById(R.id.fail_submit).isEnabled());
        assertEquals(View.GONE, other.getVisibility());
        // Key 8 also shows and hides the section for a free-text description.
        key8.performClick();
        assertEquals(View.VISIBLE, other.getVisibility());
        key8.performClick();
        assertEquals(View.GONE, other.getVisibility());

        report.findViewById(R.id.fail_key2).performClick();
        report.findViewById(R.id.fail_key5).performClick();
        key8.performClick();
        ((EditText) report.findViewById(R.id.fail_other_desc)).setText("bell is missing");
        // Keys 2, 5 and 8 are selected, and the text typed for key 8 is sent with them.
        report.findViewById(R.id.fail_submit).performClick();
        assertTrue(app.runUntil(report::isFinishing, 5000));
        RentalBackend.Failure failure = backend.failures.get(0);
        assertEquals("100000006", failure.lockSerial);
        assertEquals("bell is missing", failure.description);
        // Three keys were tapped but types holds two: key 8 adds its text as the description, not
        // as a type.
        assertEquals(2, failure.types.size());
        assertTrue(failure.types.containsAll(Arrays.asList(report.getString(R.string.failure_func2_msg), report.getString(R.string.failure_func5_msg))));
        // No photo was taken, so the report has no pictures.
        assertTrue(failure.pictures.isEmpty());

        // the session ran out: the report fails, and the rider is told
        backend.userByMobile("09121234567").token = null;
        // A new report screen is opened with the bike in its bike_no extra, so no scan is needed
        // before submitting.
        App again = App.open(new Intent(report, ReportFailureActivity.class).putExtra("bike_no", "100000006"));
        ReportFailureActivity failed = (ReportFailureActivity) again.top();
        failed.findViewById(R.id.fail_key1).performClick();
        failed.findViewById(R.id.fail_submit).performClick();
        assertTrue(again.runUntil(failed::isFinishing, 5000));
        assertEquals(failed.getString(R.string.login2_connection_error), ShadowToast.getTextOfLatestToast());
        // The refused report leaves the backend with only the first one.
        assertEquals(1, backend.failures.size());
    }

    @Test
    public void fromTheRidePanelWithAPhotoTheReportAndThePictureReachTheBackend() throws Exception {
        registerAndComplete(backend, "09121234567", "1234567890");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReportFailureActivity.class);
        intent.putExtra("qr_scan", "no");
        intent.putExtra("bike_no", "100000004");
        app = App.open(intent);
        ReportFailureActivity report = (ReportFailureActivity) app.top();
        // qr_scan set to "no" hides the scan row, so the bike comes only from the bike_no extra.
        assertEquals(View.GONE, report.findViewById(R.id.fail_scan_ll).getVisibility());

        report.findViewById(R.id.fail_takepic).performClick();
        Camera_capture camera = app.waitFor(Camera_capture.class);
        // The report screen asks the camera screen for a picture 800 wide.
        assertEquals(800, camera.getIntent().getIntExtra("width", 0));
        camera.findViewById(R.id.capture_image).performClick();
        app.waitFor(ReportFailureActivity.class);
        assertNotNull(((ImageView) report.findViewById(R.id.fail_picture)).getDrawable());

        report.findViewById(R.id.fail_key3).performClick();
        report.findViewById(R.id.fail_submit).performClick();
        assertTrue(app.runUntil(report::isFinishing, 5000));
        RentalBackend.Failure failure = backend.failures.get(0);
        assertEquals("100000004", failure.lockSerial);
        // The picture arrives after the report itself, so the test waits for it and then compares
        // it with the bytes of failure_image.jpg in the app's files.
        assertTrue(app.runUntil(() -> !failure.pictures.isEmpty(), 5000));
        byte[] saved = Files.readAllBytes(new File(report.getFilesDir(), "failure_image.jpg").toPath());
        assertArrayEquals(saved, failure.pictures.get(0));
    }

    @Test
    public void aPictureIsScaledRotatedWithTheDisplayAndSavedAsJpeg() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Camera_capture.class);
        // Asks for a 400 by 300 picture saved as shot.jpg in the app's files.
        intent.putExtra("width", 400);
        intent.putExtra("height", 300);
        intent.putExtra("fileName", "shot.jpg");
        App app = App.open(intent);
        Activity camera = app.top();
        // home and back: the camera released on pause is open again
        app.homeAndBack();
        camera.findViewById(R.id.capture_image).performClick();
        // One capture closes the camera screen at once with RESULT_OK.
        assertTrue(camera.isFinishing());
        // one picture: the button is off until the camera is open again
        assertFalse(camera.findViewById(R.id.capture_image).isEnabled());
        assertEquals(Activity.RESULT_OK, org.robolectric.Shadows.shadowOf(camera).getResultCode());
        byte[] jpeg = Files.readAllBytes(new File(camera.getFilesDir(), "shot.jpg").toPath());
        // FF D8 is the JPEG start-of-image marker, so the saved file is a JPEG.
        assertEquals((byte) 0xFF, jpeg[0]);
        assertEquals((byte) 0xD8, jpeg[1]);
        Bitmap picture = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        // portrait display: 400x300 turned a quarter clockwise to 300x400
        assertEquals(300, picture.getWidth());
        assertEquals(400, picture.getHeight());
        // the scene's top left (red) is now top right, its bottom left (blue) top left
        assertColour(Color.RED, picture.getPixel(225, 100));
        assertColour(Color.BLUE, picture.getPixel(75, 100));
        // The white point lies in the lower half on the left, below the blue quarter.
        assertColour(Color.WHITE, picture.getPixel(75, 300));
    }

    /**
     * Each colour channel may differ by less than 40 from the expected one, since JPEG compression
     * shifts colours; the failure message is the actual colour in hex.
     */
    static void assertColour(int expected, int actual) {
        assertTrue(Integer.toHexString(actual), Math.abs(Color.red(expected) - Color.red(actual)) < 40
                && Math.abs(Color.green(expected) - Color.green(actual)) < 40 && Math.abs(Color.blue(expected) - Color.blue(actual)) < 40);
    }
}
