/*
 * Runs the app against a fresh backend for each test and drives the navigation drawer, the list
 * screens it opens, the profile picture in the drawer header, and screens that are reached only by
 * an explicit Intent. toMain registers a user, launches the app and waits on the main screen;
 * drawer fires a menu item as a tap would; list finds the paged list view that the trips, turnover
 * and messages screens share by id. Backend state is set up or changed straight on RentalBackend
 * (charges, trips, messages, the user's token and picture) and the screens are checked against it.
 * aFailedPageLoadsOnTheNextScroll takes the user's token away to make a page request fail, then
 * restores it and checks that the next scroll still loads the rest.
 */
package com.belremex.bdood;

import static com.belremex.bdood.AccountTest.registerAndComplete;
import static com.belremex.bdood.MainScreenTest.dialogTitle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.provider.MediaStore;
import android.view.View;
import android.support.design.widget.NavigationView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belremex.bdood.activities.EditInfoActivity;
import com.belremex.bdood.activities.IncreaseCredit;
import com.belremex.bdood.activities.MainActivity;
import com.belremex.bdood.activities.MainPage;
import com.belremex.bdood.activities.MessagesActivity;
import com.belremex.bdood.activities.SplashAcivity;
import com.belremex.bdood.activities.TripSummaryActivity;
import com.belremex.bdood.activities.TripsActivity;
import com.belremex.bdood.activities.TurnoverActivity;
import com.belremex.bdood.activities.fragments.MembershipActivity;
import com.belremex.bdood.entity.User;
import com.com.pakcharkh.bdood.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import backend.RentalBackend;

/** The drawer, the screens it opens, the profile picture, and the screens no flow opens. */
@RunWith(RobolectricTestRunner.class)
public class DrawerTest extends Backend {

    /**
     * The one mobile that toMain registers and user() looks up again, so every backend change and
     * assertion addresses the same account.
     */
    static final String MOBILE = "09121234567";

    App app;
    MainActivity main;

    /**
     * The tests set token and profilePic on the returned record to change what the backend answers
     * on the next request.
     */
    RentalBackend.User user() {
        return backend.userByMobile(MOBILE);
    }

    /** A registered user who allowed location, on the main screen. */
    void toMain() {
        MainScreenTest.allowLocation(true);
        registerAndComplete(backend, MOBILE, "1234567890");
        app = App.launch();
        main = app.waitFor(MainActivity.class);
    }

    /**
     * performIdentifierAction runs the item's handler without the drawer being opened first.
     */
    void drawer(int item) {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
    }

    static ListView list(Activity a) {
        return a.findViewById(R.id.id_listview_turnover);
    }

    /** The session runs out and the next page fails; signed in again, a scroll still loads it. */
    void aFailedPageLoadsOnTheNextScroll(Activity screen, int count) {
        ListView list = list(screen);
        String token = user().token;
        // With no token the next page request is refused; scrolling to the last row is what
        // triggers that request.
        user().token = null;
        list.setSelection(list.getCount() - 1);
        // The condition is never true, so this just runs the app for a second, long enough for the
        // refused request to come back.
        app.runUntil(() -> false, 1000);
        // The progress bar hidden again shows the failure ended the loading state instead of
        // leaving it spinning.
        assertEquals(View.GONE, screen.findViewById(R.id.id_progressbar_turnover).getVisibility());
        user().token = token;
        list.setSelection(list.getCount() - 1);
        // With the token back, a second scroll to the end must bring the list to count rows, for
        // example 12 trips after a first page of 10.
        assertTrue(app.runUntil(() -> list.getCount() == count, 5000));
    }

    @Test
    public void drawerOpensTripsChargeAboutTurnoverAndMessages() {
        toMain();
        backend.charge(user(), 5000);
        drawer(R.id.nav_trips);
        app.waitFor(TripsActivity.class).finish();
        app.waitFor(MainActivity.class);
        drawer(R.id.nav_charge);
        IncreaseCredit charge = app.waitFor(IncreaseCredit.class);
        // Checked as "0" although 5000 was charged just before, so the extra does not reflect a
        // charge made after the main screen loaded.
        assertEquals("0", charge.getIntent().getStringExtra("current_credit"));
        charge.finish();
        app.waitFor(MainActivity.class);
        drawer(R.id.nav_turnover);
        app.waitFor(TurnoverActivity.class).finish();
        app.waitFor(MainActivity.class);
        drawer(R.id.nav_messages);
        app.waitFor(MessagesActivity.class).finish();
        app.waitFor(MainActivity.class);
        drawer(R.id.nav_about);
        // The about item opens no screen of the app but an outside view intent, which is captured
        // in app.external.
        app.runUntil(() -> !app.external.isEmpty(), 1000);
        assertEquals(Intent.ACTION_VIEW, app.external.get(0).getAction());
        assertEquals("http://bikeshare.example/#about", app.external.get(0).getDataString());
    }

    @Test
    public void quitAsksAndClearsTheTablesAndOpensSplash() {
        toMain();
        drawer(R.id.nav_quit);
        // Quit first asks in a dialog; nothing is cleared until its yes button is clicked.
        assertEquals(main.getString(R.string.logout_title), dialogTitle());
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_yes).performClick();
        app.waitFor(SplashAcivity.class);
        // Each of the three tables is asked for a single row; null means it holds none after the
        // logout.
        assertNull(main.getDbUserDao().queryBuilder().limit(1).unique());
        assertNull(main.getDbUserConfigDao().queryBuilder().limit(1).unique());
        assertNull(main.getDbForceUpdateDao().queryBuilder().limit(1).unique());
    }

    @Test
    public void tripsPageOnScrollStopAtTotalAndOpenAReadOnlySummary() {
        toMain();
        // Twelve trips, the newest still started and the rest paid, so the list needs two pages:
        // 10 rows and then 2.
        for (int i = 1; i <= 12; i++)
            MainScreenTest.trip(backend, user(), i, "100000001", i == 12 ? "started" : "paid");
        drawer(R.id.nav_trips);
        TripsActivity trips = app.waitFor(TripsActivity.class);
        ListView list = list(trips);
        assertTrue(app.runUntil(() -> list.getCount() == 10, 5000));
        // the newest trip is unfinished and has no rent: a tap does nothing
        list.performItemClick(null, 0, 0);
        app.runUntil(() -> false, 500);
        assertTrue(app.top() instanceof TripsActivity);
        // Position 1 is a paid trip, so it opens a summary, and the hidden pay button shows that
        // summary is read-only.
        list.performItemClick(null, 1, 1);
        TripSummaryActivity summary = app.waitFor(TripSummaryActivity.class);
        assertEquals(android.view.View.GONE, summary.findViewById(R.id.trip_summary_pay).getVisibility());
        assertEquals("2300 " + summary.getString(R.string.summary_meter_cap), ((TextView) summary.findViewById(R.id.trip_summary_distance)).getText().toString());
        // back on the list, paging goes on
        summary.finish();
        app.waitFor(TripsActivity.class);
        aFailedPageLoadsOnTheNextScroll(trips, 12);
        // All 12 rows are loaded, so a scroll to the last one asks for nothing more: paging stops
        // at the backend's total.
        list.setSelection(11);
        app.runUntil(() -> false, 1000);
        assertEquals(12, list.getCount());
    }

    @Test
    public void turnoversAndMessagesPageOnScroll() {
        toMain();
        // Eleven charges of 1000 to 1010; the newest, 1010, is the list's first row and the
        // eleventh row only comes with the second page.
        for (int i = 0; i < 11; i++)
            backend.charge(user(), 1000 + i);
        drawer(R.id.nav_turnover);
        TurnoverActivity turnovers = app.waitFor(TurnoverActivity.class);
        assertTrue(app.runUntil(() -> list(turnovers).getCount() == 10, 5000));
        assertEquals("1010 " + turnovers.getString(R.string.summary_amount_cap),
                ((TextView) list(turnovers).getAdapter().getView(0, null, list(turnovers)).findViewById(R.id.row_turnover_amount)).getText().toString());
        // The first page holds 10, so a count of 11 is reached only once the failed page has
        // loaded.
        aFailedPageLoadsOnTheNextScroll(turnovers, 11);
        turnovers.finish();
        app.waitFor(MainActivity.class);

        // the welcome message and three more, in pages of 3: all four fit on the screen
        for (int i = 1; i <= 3; i++) {
            com.google.gson.JsonObject m = new com.google.gson.JsonObject();
            m.addProperty("createdDate", "2026-12-0" + i);
            m.addProperty("subject", "notice " + i);
            m.addProperty("text", "text " + i);
            m.addProperty("moreInfo", "");
            backend.messages.get(user().userId).add(m);
        }
        drawer(R.id.nav_messages);
        MessagesActivity messages = app.waitFor(MessagesActivity.class);
        assertTrue(app.runUntil(() -> list(messages).getCount() == 4, 5000));
        // The newest added message, notice 3, is the first row.
        assertEquals("notice 3", ((TextView) list(messages).getAdapter().getView(0, null, list(messages)).findViewById(R.id.row_message_subject)).getText().toString());
    }

    @Test
    public void editInfoFillsTheFieldsAndSaveCloses() {
        toMain();
        Intent intent = new Intent(main, EditInfoActivity.class);
        // The edit screen is opened by an explicit intent in its own App rather than through a
        // flow.
        App info = App.open(intent);
        EditInfoActivity edit = (EditInfoActivity) info.top();
        // The fields are filled after a backend request, so the test waits for the first name
        // before checking the other fields.
        assertTrue(info.runUntil(() -> "Maryam".equals(((TextView) edit.findViewById(R.id.info_first_name)).getText().toString()), 5000));
        assertEquals("Karimi", ((TextView) edit.findViewById(R.id.info_last_name)).getText().toString());
        assertEquals(MOBILE, ((TextView) edit.findViewById(R.id.info_mobile)).getText().toString());
        edit.findViewById(R.id.info_save).performClick();
        // Save closes the screen at once: isFinishing is checked without running the app any
        // further.
        assertTrue(edit.isFinishing());

        // With the backend stopped the request for the user's data fails; the screen shows an
        // error toast and closes itself.
        backend.stop();
        App offline = App.open(intent);
        EditInfoActivity failed = (EditInfoActivity) offline.top();
        assertTrue(offline.runUntil(failed::isFinishing, 5000));
        assertEquals("خطا در دریافت اطلاعات", ShadowToast.getTextOfLatestToast());
        // The new backend listens on the same port but with fresh state, so the session token the
        // app holds is unknown to it.
        backend = Backend.start();

        // a backend that no longer knows the session: its 401 fails the same way
        ShadowToast.reset();
        App refused = App.open(intent);
        EditInfoActivity unknown = (EditInfoActivity) refused.top();
        assertTrue(refused.runUntil(unknown::isFinishing, 5000));
        assertEquals("خطا در دریافت اطلاعات", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void membershipFormatsShowsTheTotalAndPaysIntoUserOne() {
        // A User row is saved directly, with state3, and is expected to read state4 once the
        // payment succeeds.
        User stored = new User();
        stored.state = "state3";
        stored.save();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MembershipActivity.class);
        intent.putExtra("userID", "1");
        intent.putExtra("membershipFee", "50000");
        intent.putExtra("accountCharge", "20000");
        App app = App.open(intent);
        MembershipActivity membership = (MembershipActivity) app.top();
        // The fee and charge extras are shown with thousands separators, and the pay button shows
        // their sum: 50000 + 20000 = 70,000.
        assertEquals("50,000", ((TextView) membership.findViewById(R.id.login4_membershipFee)).getText().toString());
        assertEquals("20,000", ((TextView) membership.findViewById(R.id.login4_accountCharge)).getText().toString());
        TextView pay = membership.findViewById(R.id.login4_button);
        assertEquals(membership.getString(R.string.login4_payment) + " 70,000 " + membership.getString(R.string.login4_unit), pay.getText().toString());
        pay.performClick();
        // The payment round trip gets a longer limit, 20 seconds, than the other waits.
        assertTrue(app.runUntil(membership::isFinishing, 20000));
        assertEquals(Activity.RESULT_OK, shadowOf(membership).getResultCode());
        // The caller gets RESULT_OK and an intent with "ok" under the payment extra.
        assertEquals("ok", shadowOf(membership).getResultIntent().getStringExtra("payment"));
        assertEquals("state4", User.findById(User.class, 1L).state);
    }

    @Test
    public void mainPageShowsItsLayout() {
        // MainPage is opened by intent and checked only for its container view and its title text
        // among the shown texts.
        App app = App.open(new Intent(RuntimeEnvironment.getApplication(), MainPage.class));
        assertNotNull(app.top().findViewById(R.id.container));
        assertTrue(App.texts(app.top().getWindow().getDecorView()).contains(app.top().getString(R.string.main_page)));
    }

    @Test
    public void headerPictureIsTakenSavedAndUploadedWhenTheUserHasOne() {
        toMain();
        // The profile picture is the image view in the navigation view's first header.
        ImageView picture = ((NavigationView) main.findViewById(R.id.nav_view)).getHeaderView(0).findViewById(R.id.imageView22);
        picture.performClick();
        app.runUntil(() -> !app.external.isEmpty(), 1000);
        Intent camera = app.external.get(0);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Bitmap thumbnail = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        thumbnail.eraseColor(Color.RED);
        // receiveResult hands back the red thumbnail as if the camera had returned it under the
        // "data" extra.
        shadowOf(main).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", thumbnail));
        assertEquals(thumbnail, ((BitmapDrawable) picture.getDrawable()).getBitmap());
        // The picture is kept in the app's files folder under UniqueFileName.jpg.
        assertTrue(new File(main.getFilesDir(), "UniqueFileName.jpg").exists());
        // no picture on the backend yet: kept on the phone only
        app.runUntil(() -> false, 500);
        // This user has no picture on the backend, so after half a second nothing has been
        // uploaded and profilePic is still null.
        assertNull(user().profilePic);

        // A one-byte picture gives the user one on the backend, so after a fresh launch the new
        // capture is expected to be uploaded.
        user().profilePic = new byte[]{1};
        App again = App.launch();
        MainActivity second = again.waitFor(MainActivity.class);
        ImageView header = ((NavigationView) second.findViewById(R.id.nav_view)).getHeaderView(0).findViewById(R.id.imageView22);
        header.performClick();
        again.runUntil(() -> !again.external.isEmpty(), 1000);
        shadowOf(second).receiveResult(again.external.get(0), Activity.RESULT_OK, new Intent().putExtra("data", thumbnail));
        // A length above one shows the upload replaced the one-byte picture; FF D8 is the JPEG
        // start-of-image marker.
        assertTrue(again.runUntil(() -> user().profilePic.length > 1, 5000));
        assertEquals((byte) 0xFF, user().profilePic[0]);
        assertEquals((byte) 0xD8, user().profilePic[1]);
    }
}
