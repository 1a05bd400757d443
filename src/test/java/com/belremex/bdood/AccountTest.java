/*
 * Runs the account flow end to end in Robolectric against the local RentalBackend held in the
 * backend field it gets from Backend. The flow is: launch, register a mobile number, enter the
 * code the backend issued, complete the profile, and reach MainActivity. Each test drives the
 * screens through App, types into fields with type, and checks shown strings with shows. It then
 * checks the effect in the backend's records or the local greenDAO store. Several tests restart
 * the backend, or point NetworkConfig.BASE_URL at a missing path, to provoke server errors. They
 * reassign the backend field so that later steps talk to the new instance.
 */
package com.belremex.bdood;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.belremex.bdood.activities.CompleteRegisterActivity;
import com.belremex.bdood.activities.ConfirmActivity;
import com.belremex.bdood.activities.MainActivity;
import com.belremex.bdood.activities.RegisterActivity;
import com.belremex.bdood.activities.SplashAcivity;
import com.belremex.bdood.database.dbUser;
import com.belremex.bdood.network.NetworkConfig;
import com.com.pakcharkh.bdood.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import backend.RentalBackend;

/** Start, register, confirm the code, complete the registration. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest extends Backend {

    /**
     * Replaces the field's whole text, so typing again into the same field overwrites it rather
     * than appending.
     */
    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /**
     * Matches only a whole text equal to the resource string, in a view shown under the top
     * activity's decor view. A longer message that merely contains the string does not count.
     */
    static boolean shows(App app, int stringId) {
        Activity top = app.top();
        return App.texts(top.getWindow().getDecorView()).contains(top.getString(stringId));
    }

    /** Registers mobile through the screens and returns the app on MainActivity. */
    static App registerAndComplete(RentalBackend backend, String mobile, String nationalCode) {
        // Each waitFor below runs the app for up to 15 s and throws AssertionError if the expected
        // screen never reaches the top. A failure therefore names the step that stalled.
        App app = App.launch();
        RegisterActivity register = app.waitFor(RegisterActivity.class);
        type(register, R.id.login1_mobile, mobile);
        register.findViewById(R.id.login1_button).performClick();
        ConfirmActivity confirm = app.waitFor(ConfirmActivity.class);
        // The code is read straight from the backend's record for this number.
        type(confirm, R.id.login2_code, backend.verificationCode(mobile));
        confirm.findViewById(R.id.login2_button).performClick();
        CompleteRegisterActivity complete = app.waitFor(CompleteRegisterActivity.class);
        type(complete, R.id.login3_fname, "Maryam");
        type(complete, R.id.login3_lname, "Karimi");
        type(complete, R.id.login3_ncode, nationalCode);
        // Submitting the profile is expected to end on MainActivity. Callers receive the app there
        // and can cast top() to it.
        complete.findViewById(R.id.submit).performClick();
        app.waitFor(MainActivity.class);
        return app;
    }

    @Test
    public void freshInstallRegistersConfirmsCompletesAndNextStartLogsIn() {
        App app = registerAndComplete(backend, "09121234567", "1234567890");
        MainActivity main = (MainActivity) app.top();
        // The local store is expected to hold the single user just registered, so the first row is
        // that user.
        dbUser stored = main.getDbUserDao().queryBuilder().limit(1).unique();
        RentalBackend.User user = backend.userByMobile("09121234567");
        // The stored id is an Integer while the backend's is an int, so the backend's id is boxed
        // before comparing.
        assertEquals(Integer.valueOf(user.userId), stored.getUserId());
        assertEquals("1234567890", user.nationalCode);
        assertEquals(user.token, stored.getUserToken());

        // the next start logs in with the stored id and password and goes straight to Main
        String firstToken = user.token;
        // A second launch on the same local store uses the saved credentials and must skip
        // registration.
        App again = App.launch();
        again.waitFor(MainActivity.class);
        // user is the same backend record that was read before the relaunch. A changed token
        // therefore shows that a fresh login took place instead of the old token being reused.
        assertTrue(!firstToken.equals(user.token));
    }

    @Test
    public void aStoredUserTheBackendDoesNotKnowIsSentToRegistration() {
        registerAndComplete(backend, "09123334444", "3333333333");
        // The restarted backend has no record of the user, so the login from the stored
        // credentials fails and the app falls back to registration.
        backend.stop();
        backend = Backend.start();
        App app = App.launch();
        app.waitFor(RegisterActivity.class);
    }

    @Test
    public void aSplashResumedTwiceWithinItsThreeSecondsChecksOnce() {
        // Counts every RegisterActivity that gets created, so that a second splash check would
        // show up as a second entry.
        List<Activity> registers = new ArrayList<>();
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            public void onActivityCreated(Activity a, Bundle b) { if (a instanceof RegisterActivity) registers.add(a); }
            public void onActivityStarted(Activity a) {}
            public void onActivityResumed(Activity a) {}
            public void onActivityPaused(Activity a) {}
            public void onActivityStopped(Activity a) {}
            public void onActivitySaveInstanceState(Activity a, Bundle b) {}
            public void onActivityDestroyed(Activity a) {}
        });
        App app = App.launch();
        // Two home-and-back cycles resume the splash twice before its delay has passed.
        app.homeAndBack();
        app.homeAndBack();
        app.waitFor(RegisterActivity.class);
        // The supplier never holds, so this simply runs the app for 4 s, longer than the splash
        // delay. Any duplicate check would have time to open a second RegisterActivity.
        app.runUntil(() -> false, 4000);
        assertEquals(1, registers.size());
    }

    @Test
    public void aLoginTheServerDoesNotAnswerShowsTheRetrySnackbar() {
        registerAndComplete(backend, "09121234567", "1234567890");
        // the server moved: HTTP 404
        NetworkConfig.BASE_URL = backend.baseUrl() + "/moved/";
        App moved = App.launch();
        // The moved base URL makes the login get a 404, and that must show the network error
        // within 6 s.
        assertTrue(moved.runUntil(() -> shows(moved, R.string.network_error), 6000));
        // the server is down
        backend.stop();
        App down = App.launch();
        assertTrue(down.runUntil(() -> shows(down, R.string.network_error), 6000));
        assertEquals(View.VISIBLE, down.top().findViewById(R.id.no_internet_animation).getVisibility());
        // A new backend is started and assigned to the field, so the rest of the run has a live
        // server.
        backend = Backend.start();
    }

    @Test
    public void noNetworkShowsTheAnimationAndTheRetrySnackbar() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active NetworkInfo, the connectivity check sees no network, so the splash never
        // calls the server.
        shadowOf(cm).setActiveNetworkInfo(null);
        App app = App.launch();
        app.runUntil(() -> shows(app, R.string.network_error), 6000);
        SplashAcivity splash = (SplashAcivity) app.top();
        assertTrue(shows(app, R.string.retry));
        assertEquals(View.VISIBLE, splash.findViewById(R.id.no_internet_animation).getVisibility());
        // The splash animation is hidden while the no-internet animation is shown, so only one of
        // the two is ever visible.
        assertEquals(View.GONE, splash.findViewById(R.id.splash_animation).getVisibility());
    }

    @Test
    public void registerRefusesShortOrMalformedNumbersAndRepeats() {
        App app = App.launch();
        RegisterActivity register = app.waitFor(RegisterActivity.class);
        // refused on the phone, before any call
        type(register, R.id.login1_mobile, "0912123");
        register.findViewById(R.id.login1_button).performClick();
        assertTrue(app.runUntil(() -> shows(app, R.string.login1_mobile_error), 2000));
        assertNull(backend.verificationCode("0912123"));
        // 09 and 11 characters, but not a number: the backend's 1010
        type(register, R.id.login1_mobile, "09a23456789");
        register.findViewById(R.id.login1_button).performClick();
        assertTrue(app.runUntil(() -> shows(app, R.string.login1_phone_number_error), 5000));
        // a second code within a minute: HTTP 400, and the button counts down
        type(register, R.id.login1_mobile, "09127654321");
        register.findViewById(R.id.login1_button).performClick();
        // The first request for this number succeeds and opens ConfirmActivity.
        ConfirmActivity confirm = app.waitFor(ConfirmActivity.class);
        confirm.finish();
        // Finishing confirm brings back the same RegisterActivity instance, still holding the
        // number. The second click therefore asks again within the minute.
        app.waitFor(RegisterActivity.class);
        register.findViewById(R.id.login1_button).performClick();
        assertTrue(app.runUntil(() -> shows(app, R.string.beforeOneMinuts), 5000));
        // The button stays disabled while the countdown runs.
        assertTrue(!register.findViewById(R.id.login1_button).isEnabled());

        // the server moved: its 404 is a connection error
        NetworkConfig.BASE_URL = backend.baseUrl() + "/moved/";
        // No user was stored in this test, so the fresh launch lands on RegisterActivity again,
        // now pointed at the moved URL.
        App moved = App.launch();
        RegisterActivity again = moved.waitFor(RegisterActivity.class);
        type(again, R.id.login1_mobile, "09125550001");
        again.findViewById(R.id.login1_button).performClick();
        assertTrue(moved.runUntil(() -> shows(moved, R.string.login2_connection_error), 5000));
    }

    @Test
    public void confirmRefusesShortAndWrongCodes() throws InterruptedException {
        App app = App.launch();
        RegisterActivity register = app.waitFor(RegisterActivity.class);
        type(register, R.id.login1_mobile, "09125550000");
        register.findViewById(R.id.login1_button).performClick();
        ConfirmActivity confirm = app.waitFor(ConfirmActivity.class);
        // "123" is shorter than a code and is refused before any call.
        type(confirm, R.id.login2_code, "123");
        confirm.findViewById(R.id.login2_button).performClick();
        assertTrue(app.runUntil(() -> shows(app, R.string.login2_code_length), 2000));
        String code = backend.verificationCode("09125550000");
        // Picks a code that is sure to be wrong. If the real code is "0000" it types "1111";
        // otherwise it types "0000".
        type(confirm, R.id.login2_code, code.equals("0000") ? "1111" : "0000");
        confirm.findViewById(R.id.login2_button).performClick();
        assertTrue(app.runUntil(() -> shows(app, R.string.wrong_verification_code), 5000));
        // A wrong code must not create the user.
        assertNull(backend.userByMobile("09125550000"));

        // the right code, then the backend restarts before the login and knows no such user
        type(confirm, R.id.login2_code, code);
        confirm.findViewById(R.id.login2_button).performClick();
        // Polls up to 250 times at 20 ms, about 5 s, until the confirm call has created the user
        // on the backend. The restart below then wipes a user that did exist.
        for (int i = 0; i < 250 && backend.userByMobile("09125550000") == null; i++)
            Thread.sleep(20);
        Thread.sleep(300);
        backend.stop();
        backend = Backend.start();
        // The restarted backend knows no such user, so the login that follows confirm fails.
        assertTrue(app.runUntil(() -> shows(app, R.string.login3_connection_error), 5000));
        // The app must stay on the same ConfirmActivity instance and not move on or open a new
        // one.
        assertTrue(app.top() == confirm);
    }

    @Test
    public void completeRegistrationRefusesShortNamesBadCodesAndTakenCodes() {
        // The first user takes the national code 1111111111, which the second user tries to reuse
        // further down.
        registerAndComplete(backend, "09121111111", "1111111111");
        App app = App.launch();
        app.waitFor(MainActivity.class);
        // a second phone registers another number
        RuntimeEnvironment.getApplication().deleteDatabase("greendao_db.db");
        App second = App.launch();
        RegisterActivity register = second.waitFor(RegisterActivity.class);
        type(register, R.id.login1_mobile, "09122222222");
        register.findViewById(R.id.login1_button).performClick();
        ConfirmActivity confirm = second.waitFor(ConfirmActivity.class);
        type(confirm, R.id.login2_code, backend.verificationCode("09122222222"));
        confirm.findViewById(R.id.login2_button).performClick();
        CompleteRegisterActivity complete = second.waitFor(CompleteRegisterActivity.class);
        type(complete, R.id.login3_fname, "Ali");
        type(complete, R.id.login3_lname, "Karimi");
        type(complete, R.id.login3_ncode, "2222222222");
        complete.findViewById(R.id.submit).performClick();
        // "Ali" has three letters and is refused, while the four-letter "Reza" typed next is
        // accepted.
        assertTrue(second.runUntil(() -> shows(second, R.string.login3_name_incorrect), 2000));
        type(complete, R.id.login3_fname, "Reza");
        type(complete, R.id.login3_ncode, "22222");
        complete.findViewById(R.id.submit).performClick();
        // "22222" has five digits and is refused as a national code.
        assertTrue(second.runUntil(() -> shows(second, R.string.login3_ncode_incorrect), 2000));
        // Both refusals stayed on the phone, so the backend still has no national code for this
        // user.
        assertNull(backend.userByMobile("09122222222").nationalCode);
        type(complete, R.id.login3_ncode, "1111111111");
        complete.findViewById(R.id.submit).performClick();
        // A code already held by the first user is refused by the backend. The second user exists
        // but stays without a national code.
        assertTrue(second.runUntil(() -> shows(second, R.string.login3_nacode_duplicate_error), 5000));
        assertNotNull(backend.userByMobile("09122222222"));
        assertNull(backend.userByMobile("09122222222").nationalCode);
    }
}
