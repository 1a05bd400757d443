/*
 * Runs whole rides end to end. toMain puts a registered rider with credit on the main screen with
 * a fix, next to a switched-on BleLock. The rider scans a bike link or types a code. The app then
 * unlocks the lock over BLE, starts a backend trip, shows the trip panel with time and distance,
 * ends the trip and pays. The lock, app and main fields hold the shared state, and the lock is
 * switched off after each test. Other tests cover leaving while requests wait, a missing or
 * refusing lock, no BLE, backend refusals, unpaid trips, code lengths and the top-up screen.
 */
package com.belremex.bdood;

import static com.belremex.bdood.AccountTest.registerAndComplete;
import static com.belremex.bdood.MainScreenTest.allowLocation;
import static com.belremex.bdood.MainScreenTest.dialogTitle;
import static com.belremex.bdood.MainScreenTest.fix;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.belremex.bdood.activities.EnterCodeActivity;
import com.belremex.bdood.activities.IncreaseCredit;
import com.belremex.bdood.activities.MainActivity;
import com.belremex.bdood.activities.Renting2Activity;
import com.belremex.bdood.activities.ScanActivity;
import com.belremex.bdood.activities.TripSummaryActivity;
import com.belremex.bdood.activities.fragments.FragmentZero;
import com.com.pakcharkh.bdood.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.DecimalFormat;
import java.util.Locale;

import backend.RentalBackend;
import device.BleLock;

/** Scan a bike, unlock it over BLE, ride, end the trip, pay, top up. */
@RunWith(RobolectricTestRunner.class)
public class RideTest extends Backend {

    /**
     * BIKE has nine digits, the length a typed code must have, and LINK carries it as its bid
     * parameter.
     */
    static final String MOBILE = "09121234567", BIKE = "100000003";
    static final String LINK = "http://www.bikeshare.example/download/app.html?bid=" + BIKE;

    BleLock lock;
    App app;
    MainActivity main;

    @After
    public void switchOffLock() {
        // Runs even when a test fails midway, so no lock stays switched on into the next test.
        if (lock != null)
            lock.switchOff();
    }

    RentalBackend.User user() {
        return backend.userByMobile(MOBILE);
    }

    /** A registered rider with credit, on the main screen with a fix, next to a switched-on lock. */
    void toMain(int credit) {
        // The steps run in order. Location is allowed and credit charged before launch. The lock
        // is switched on with the MAC the backend lists for BIKE before the app searches. The wait
        // ends once the fix shows the scan button.
        allowLocation(true);
        registerAndComplete(backend, MOBILE, "1234567890");
        backend.charge(user(), credit);
        lock = new BleLock(BIKE, backend.bikes.get(BIKE).mac);
        lock.switchOn();
        app = App.launch();
        main = app.waitFor(MainActivity.class);
        fix(32.6546, 51.668);
        assertTrue(app.runUntil(() -> main.findViewById(R.id.qrscan2).getVisibility() == View.VISIBLE, 3000));
    }

    void scan(String decoded) {
        // The decoded text goes to ScanActivity's decode handler, then the method waits until
        // MainActivity is on top again.
        main.findViewById(R.id.qrscan2).performClick();
        app.waitFor(ScanActivity.class).handleDecode(decoded);
        app.waitFor(MainActivity.class);
    }

    Renting2Activity panel() {
        android.app.Fragment f = main.getFragmentManager().findFragmentById(R.id.rent);
        // Returns null while the rent container holds any other fragment, such as FragmentZero.
        return f instanceof Renting2Activity ? (Renting2Activity) f : null;
    }

    String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void scanUnlockRideEndTripAndPay() {
        toMain(5000);
        scan(LINK);
        // Up to 15 s for the scan, the BLE unlock and the panel. The lock's own state then
        // confirms the unlock, and its MAC is saved as the user's last lock.
        assertTrue(app.runUntil(() -> panel() != null, 15000));
        assertEquals(BleLock.UNLOCKED, lock.state);
        assertEquals(lock.mac, main.getDbUserDao().queryBuilder().limit(1).unique().getLastMac());
        assertTrue(app.runUntil(() -> !backend.trips.isEmpty(), 5000));
        RentalBackend.Trip trip = backend.trips.get(0);
        assertEquals(BIKE, trip.bikeNo);
        assertEquals("started", trip.status);

        // the clock runs
        View view = panel().getView();
        // A string comparison is enough here because the seconds field shows two zero-padded
        // digits. So "02" or more means at least two seconds passed.
        assertTrue(app.runUntil(() -> text(view, R.id.rent_time_second2).compareTo("02") >= 0, 8000));
        assertEquals("00", text(view, R.id.rent_time_hour2));
        // fixes keep coming: a 5 m step counts; a 100 m jump does not
        fix(32.65461, 51.668);
        assertTrue(app.runUntil(() -> main.getLastLocation() != null && main.getLastLocation().getLatitude() == 32.65461, 3000));
        // A condition that never holds just lets the clock run. The waits keep the fixes apart in
        // time.
        app.runUntil(() -> false, 2200);
        // From 32.65461 to 32.654655 is 0.000045 degree, about 5.0 m, which must show as 5.
        fix(32.654655, 51.668);
        assertTrue(app.runUntil(() -> text(view, R.id.rent_distance).equals("5"), 5000));
        app.runUntil(() -> false, 1200);
        // From 32.654655 to 32.655545 is 0.00089 degree, about 99 m. The distance must stay 5, so
        // this jump is not added.
        fix(32.655545, 51.668);
        app.runUntil(() -> false, 2500);
        assertEquals("5", text(view, R.id.rent_distance));
        // the fixes keep the scan button hidden: a bike is rented
        assertEquals(View.GONE, main.findViewById(R.id.qrscan2).getVisibility());
        assertEquals(BIKE, MainActivity.getLockNumber());

        // query the lock: its answer enables End trip again
        int before = lock.received.size();
        // End trip is disabled by hand, so seeing it enabled again proves the query's answer
        // arrived.
        view.findViewById(R.id.end_trip).setEnabled(false);
        view.findViewById(R.id.query_lock).performClick();
        assertTrue(app.runUntil(() -> view.findViewById(R.id.end_trip).isEnabled(), 15000));
        // The newest packet the lock received carries 0xBA at index 8, and the lock has received
        // more packets than before the query.
        assertEquals((byte) 0xBA, lock.received.get(lock.received.size() - 1)[8]);
        assertTrue(lock.received.size() > before);

        // end the trip: the unpaid trip's summary, paid from the wallet
        lock.close();
        view.findViewById(R.id.end_trip).performClick();
        assertEquals(main.getString(R.string.EndTrip), dialogTitle());
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_yes).performClick();
        TripSummaryActivity summary = app.waitFor(TripSummaryActivity.class);
        assertEquals("ended", trip.status);
        // The amount shows grouped as 1,000, while the wallet charge shows 5000 without grouping.
        assertEquals("1,000", text(summary.getWindow().getDecorView(), R.id.trip_summary_amount));
        assertEquals("5000 " + summary.getString(R.string.summary_amount_cap), text(summary.getWindow().getDecorView(), R.id.summary_account_charge));
        // Paying brings up a new MainActivity instance, not the first one. The trip becomes paid,
        // credit falls from 5000 to 4000, and the locally stored unpaid-trip list is empty.
        summary.findViewById(R.id.trip_summary_pay).performClick();
        MainActivity first = main;
        assertTrue(app.runUntil(() -> app.top() instanceof MainActivity && app.top() != first, 8000));
        assertEquals("paid", trip.status);
        assertEquals(4000, user().credit);
        assertTrue(((MainActivity) app.top()).getDbUserConfigDao().queryBuilder().limit(1).unique().getUnpaidTrips().isEmpty());
    }

    static long timerThreads() {
        // java.util.Timer threads get default names starting with Timer-, so this counts live
        // timers across the JVM.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("Timer-")).count();
    }

    /** The rider presses back on the main screen; the app's requests meanwhile wait at the backend. */
    void leaveWhileTheBackendWaits(Runnable before) throws InterruptedException {
        // The backend's monitor is held while the action runs and the screen is destroyed, so
        // nothing is answered in between. After release, the 500 ms sleep gives those late answers
        // time to arrive at a destroyed activity.
        synchronized (backend) {
            before.run();
            main.onBackPressed();
            assertTrue(app.runUntil(main::isDestroyed, 3000));
        }
        Thread.sleep(500);
    }

    @Test
    public void leavingMidRideStopsTheClocksAndALateAnswerFindsNoScreen() throws Exception {
        toMain(5000);
        scan(LINK);
        assertTrue(app.runUntil(() -> panel() != null && !backend.trips.isEmpty(), 15000));
        View view = panel().getView();
        // Counted while the ride runs. After leaving, exactly two fewer timer threads must remain.
        long timers = timerThreads();
        leaveWhileTheBackendWaits(() -> {
            view.findViewById(R.id.end_trip).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_yes).performClick();
        });
        // The end-trip request still reaches the backend after the screen is gone.
        assertEquals("ended", backend.trips.get(0).status);
        assertEquals(timers - 2, timerThreads());
    }

    @Test
    public void anUnknownBikeAnsweredAfterTheRiderLeftFindsNoScreen() throws Exception {
        toMain(0);
        // A bare code for a bike the backend does not know. The test passes if its late answer
        // raises nothing.
        leaveWhileTheBackendWaits(() -> scan("100000099"));
    }

    @Test
    public void aLockNeverFoundIsNoLongerScannedForOnceTheRiderLeaves() {
        toMain(0);
        // Switched off before scanning, so the lock is never found and the LE scan keeps running.
        // Leaving must remove every LE scan callback.
        lock.switchOff();
        scan(LINK);
        BluetoothAdapter adapter = ((BluetoothManager) main.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        assertTrue(app.runUntil(() -> !shadowOf(adapter).getLeScanCallbacks().isEmpty(), 5000));
        main.onBackPressed();
        assertTrue(app.runUntil(main::isDestroyed, 3000));
        assertTrue(shadowOf(adapter).getLeScanCallbacks().isEmpty());
    }

    @Test
    public void aPhoneWithoutBleDoesNotScan() {
        toMain(0);
        // BLE is reported missing, so after two seconds the lock must still be locked.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, false);
        scan(LINK);
        app.runUntil(() -> false, 2000);
        assertEquals(BleLock.LOCKED, lock.state);
    }

    @Test
    public void aTripTheBackendWillNotStartIsToldToTheRider() {
        toMain(0);
        // the same account started a ride on another phone meanwhile
        MainScreenTest.trip(backend, user(), 9, "100000005", "started");
        scan(LINK);
        // The backend refuses to start the trip, which shows the connection-error toast while a
        // panel fragment is still in the rent container.
        assertTrue(app.runUntil(() -> main.getString(R.string.login2_connection_error).equals(ShadowToast.getTextOfLatestToast()), 15000));
        assertTrue(panel() != null);
    }

    @Test
    public void aTypedNineCharacterCodeIsUsedAndOtherLengthsAreNot() {
        toMain(0);
        main.findViewById(R.id.qrscan2).performClick();
        ScanActivity scan = app.waitFor(ScanActivity.class);
        scan.findViewById(R.id.tv_entercode).performClick();
        EnterCodeActivity enter = app.waitFor(EnterCodeActivity.class);
        ((EditText) enter.findViewById(R.id.piv_password)).setText("10000000");
        // Eight characters: EnterCodeActivity is still on top after 300 ms, so the code was not
        // used.
        app.runUntil(() -> false, 300);
        assertTrue(app.top() == enter);
        ((EditText) enter.findViewById(R.id.piv_password)).setText(BIKE);
        // Nine characters: the code goes back to MainActivity, which unlocks and stores BIKE as
        // the user's bike number.
        app.waitFor(MainActivity.class);
        assertTrue(app.runUntil(() -> panel() != null, 15000));
        assertEquals(BIKE, main.getDbUserDao().queryBuilder().limit(1).unique().getBikeNumber());
    }

    @Test
    public void aRiderWithAnUnpaidTripIsRefusedAndLedToPayment() {
        toMain(0);
        // An ended, unpaid trip blocks renting. The scan leads straight to its summary with a
        // toast, the lock stays locked and the rent container shows FragmentZero.
        MainScreenTest.trip(backend, user(), 7, "100000005", "ended");
        scan(LINK);
        TripSummaryActivity summary = app.waitFor(TripSummaryActivity.class);
        assertEquals("شما سفر پرداخت نشده دارید", ShadowToast.getTextOfLatestToast());
        assertEquals(BleLock.LOCKED, lock.state);
        assertTrue(main.getFragmentManager().findFragmentById(R.id.rent) instanceof FragmentZero);
        // too little credit: the top-up dialog leads to IncreaseCredit
        summary.findViewById(R.id.trip_summary_pay).performClick();
        assertEquals(summary.getString(R.string.summary_alert_title), dialogTitle());
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_yes).performClick();
        IncreaseCredit credit = app.waitFor(IncreaseCredit.class);
        // The current credit arrives as the string "0", and the trip stays ended because nothing
        // was paid.
        assertEquals("0", credit.getIntent().getStringExtra("current_credit"));
        assertEquals("ended", backend.trips.get(0).status);
    }

    @Test
    public void aLockThatRefusesBringsUnlockFailedAndAnEmptyPanel() {
        toMain(0);
        // A jammed lock refuses the unlock. The panel falls back to FragmentZero with a toast, and
        // the scan button is enabled again.
        lock.jammed = true;
        scan(LINK);
        assertTrue(app.runUntil(() -> main.getFragmentManager().findFragmentById(R.id.rent) instanceof FragmentZero, 15000));
        assertEquals("قفل امکان باز نشد (دوباره تلاش کنید)", ShadowToast.getTextOfLatestToast());
        assertEquals(BleLock.LOCKED, lock.state);
        assertTrue(main.findViewById(R.id.qrscan2).isEnabled());
    }

    @Test
    public void topUpStepsByAThousandGroupsDigitsAndOpensThePaymentLink() {
        toMain(0);
        backend.charge(user(), 12000);
        // Opened directly with current_credit 12000, which the label shows grouped as 12,000.
        App top = App.open(new Intent(main, IncreaseCredit.class).putExtra("current_credit", "12000"));
        IncreaseCredit credit = (IncreaseCredit) top.top();
        View root = credit.getWindow().getDecorView();
        assertEquals(credit.getString(R.string.increase_credit_current_cap) + " 12,000 " + credit.getString(R.string.summary_amount_cap), text(root, R.id.credit_current));
        // Each plus adds 1000 starting from 0, so two give 2,000. Three minus presses go to 1,000,
        // then 0, then stay at 0, so the amount never drops below zero.
        credit.findViewById(R.id.increse_plus).performClick();
        credit.findViewById(R.id.increse_plus).performClick();
        assertEquals("2,000", text(root, R.id.credit_amount));
        credit.findViewById(R.id.increse_minus).performClick();
        credit.findViewById(R.id.increse_minus).performClick();
        credit.findViewById(R.id.increse_minus).performClick();
        assertEquals("0", text(root, R.id.credit_amount));
        ((EditText) credit.findViewById(R.id.credit_amount)).setText("12345");
        // A typed amount is regrouped as 12,345, and the pay button repeats it.
        assertEquals("12,345", text(root, R.id.credit_amount));
        assertEquals(credit.getString(R.string.increase_credit_payment) + " 12,345 " + credit.getString(R.string.summary_amount_cap), text(root, R.id.credit_payment));
        // the session ran out: no order id, and the controls come back for another try
        String token = user().token;
        // With the token cleared, the payment request fails. The controls are enabled again and a
        // toast shows, and the token is restored for the retry.
        user().token = null;
        credit.findViewById(R.id.credit_payment).performClick();
        assertTrue(top.runUntil(() -> credit.findViewById(R.id.credit_payment).isEnabled(), 5000));
        assertTrue(credit.findViewById(R.id.increse_plus).isEnabled() && credit.findViewById(R.id.credit_amount).isEnabled());
        assertEquals(credit.getString(R.string.login2_connection_error), ShadowToast.getTextOfLatestToast());
        user().token = token;
        credit.findViewById(R.id.credit_payment).performClick();
        // The retry opens the gateway as an ACTION_VIEW intent. It carries the backend's new order
        // id and an amount of 123450, ten times the 12345 shown, which is also the amount on the
        // backend order.
        assertTrue(top.runUntil(() -> !top.external.isEmpty(), 5000));
        Intent link = top.external.get(0);
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        Integer order = backend.orders.keySet().iterator().next();
        assertEquals("https://pay-gateway.example/app-service/payment/request?orderId=" + order + "&amount=123450", link.getDataString());
        assertEquals(123450, backend.orders.get(order).get("amount").getAsInt());

        // a Persian phone groups digits with its own separator, and the amount still reads back
        Locale locale = Locale.getDefault();
        // Under fa-IR, grouping follows that locale. Typing 12345 and pressing plus must give
        // 13345, so the grouped text was parsed back correctly. The expected string is formatted
        // under the same default locale.
        Locale.setDefault(new Locale("fa", "IR"));
        try {
            IncreaseCredit persian = (IncreaseCredit) App.open(new Intent(main, IncreaseCredit.class).putExtra("current_credit", "0")).top();
            ((EditText) persian.findViewById(R.id.credit_amount)).setText("12345");
            persian.findViewById(R.id.increse_plus).performClick();
            assertEquals(new DecimalFormat("#,###,###").format(13345), text(persian.getWindow().getDecorView(), R.id.credit_amount));
        } finally {
            // The JVM-wide default locale is restored even on failure, so later tests keep theirs.
            Locale.setDefault(locale);
        }
    }
}
