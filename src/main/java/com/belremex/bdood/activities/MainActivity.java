/*
 * Runs the main map screen of a bike rental app. It finds the user's location, lets them scan a
 * bike's QR code, and swaps the fragment in the R.id.rent container between an idle FragmentZero,
 * an unlocking UnlockActivity and a riding Renting2Activity. Location comes from a LocationTracker
 * that setLocationListener starts after the permission and GPS checks; each fix asks for the map,
 * and the first onMapReady after a resume restores an unfinished trip and offers to pay unpaid
 * ones. Unlock outcomes arrive through setFragResult and a finished ride through finish(Bundle),
 * and both can lead into getTripData, which stores the server's trip lists and opens the summary
 * screen. The first stored dbUser and dbUserConfig rows serve as the shared state between these
 * steps, and a confirmed payment clears the unpaid list and restarts the activity.
 */
package com.belremex.bdood.activities;

import android.Manifest;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.airbnb.lottie.LottieAnimationView;
import com.com.pakcharkh.bdood.R;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.belremex.bdood.activities.fragments.FragmentZero;
import com.belremex.bdood.database.dbUser;
import com.belremex.bdood.database.dbUserConfig;
import com.belremex.bdood.entity.OperationResult;
import com.belremex.bdood.entity._ModelUnpaid;
import com.belremex.bdood.helper.MyDialog;
import com.belremex.bdood.helper.userHelper;
import com.belremex.bdood.network.WebService;
import com.belremex.bdood.views.TextViewIranSans;

import fr.quentinklein.slt.LocationTracker;
import fr.quentinklein.slt.TrackerSettings;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Acts as the listener for drawer items, map readiness, unlock results from the unlock fragment,
 * and the ride fragment's end of trip.
 */
public class MainActivity extends baseApp
        implements NavigationView.OnNavigationItemSelectedListener,
        OnMapReadyCallback,
        UnlockActivity.OnResultAvailable, Renting2Activity.Trip {

    private GoogleMap mMap;
    /**
     * Request codes matched in onRequestPermissionsResult and onActivityResult; they must stay
     * distinct, because onActivityResult tests them in one chain.
     */
    private int REQUEST_ALL_PERMISSIONS =1002 ;
    private int ResultCodeopenLocation =1003 ;
    /**
     * Set back to true on every resume and cleared by the first onMapReady after it, so the trip
     * checks run once per resume even though each fix requests the map again.
     */
    boolean isFirst=true;
    private final int REQUEST_FOR_SCAN =203;
    private final int REQUEST_FOR_SCANUNLOCK =104;
    private final int REQUEST_FOR_LOCATION =115;
    private final int REQUEST_USER_INFO =116;
    private final int REQUEST_FOR_NEW =117;
    private final String Tag ="checkpppMap";
    public final static int REQUEST_FOR_PAYMENT =110;
    public final static int REQUEST_FOR_PIC_CAMERA =112;

    /**
     * First stored user row, read once in onCreate; its credit, score and names fill the drawer
     * header and its id goes to the unlock fragment.
     */
    dbUser User;
    /**
     * Credit last read by updateInafo; it is passed as a plain string to the credit screen from
     * both the header and the drawer.
     */
    Integer credit=0;
    View headerView;

    View mapView ;
    /**
     * Request code for the location-source settings screen opened when GPS is off; its result runs
     * setLocationListener again.
     */
    private int ResultTurnOnLocation = 4001;
    LottieAnimationView no_Location_animation;
    android.support.design.widget.FloatingActionButton  support;
    com.robertlevonyan.views.customfloatingactionbutton.FloatingActionButton qrscan2;
    DrawerLayout drawer ;
    NavigationView navigationView;
    TextViewIranSans tv_inc_credit;
    Toolbar toolbar;
    Fragment rent;
    /**
     * Static, so every instance shares it. It is set when an unfinished trip is restored or an
     * unlock succeeds and cleared after payment; while it is set, a new tracker fix leaves the
     * scan and support buttons as they are.
     */
    static String bikeNumber;
  /**
   * Returns the shared bike number, or null when no rental is known.
   */
  public static String getLockNumber() {
        return bikeNumber;
    }
    /**
     * startLocation is copied from lastLocation when a ride fragment is put on screen, so it is
     * null if no fix existed yet.
     */
    Location startLocation, endLocation;
    public  Location getLastLocation() {
        return  lastLocation;
    }
    /**
     * Written by the tracker's onLocationFound and by the map's location listener; onResume clears
     * it, and setLocationListener starts a tracker only while it is null.
     */
    Location lastLocation;
    ImageView iv_pic;
    /**
     * Current tracker; setLocationListener replaces it and onPause stops it.
     */
    LocationTracker tracker;
    /**
     * Most recent no-GPS dialog, kept so buildAlertMessageNoGps can tell whether one is still
     * showing.
     */
    MyDialog gpsDialog;

    /**
     * The order matters: User must be loaded before updateInafo reads it, and init must find the
     * views before setListener and updateInafo use them. Any exception in these steps is
     * swallowed, and the steps after it are skipped.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.activity_main);
            // Forces a right-to-left layout for the whole window, whatever the device locale.
            getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
            // Takes the first stored user row; limit(1).unique() gives null when the table is
            // empty.
            User = getDbUserDao()
                    .queryBuilder()
                    .limit(1)
                    .unique();
            init();
            setListener();
            updateInafo();
        }catch (Exception ex){
        }
    }

    /**
     * Restores an unfinished ride. When the stored config lists any unfinished trip, it records
     * the bike as rented, hides the scan button and puts a Renting2Activity for the first listed
     * trip into the rent container, set to connect to the last stored bike MAC.
     */
    private void lastTripFinishedCheck() {
        dbUserConfig Config = getDbUserConfigDao()
                .queryBuilder()
                .limit(1)
                .unique();

        if(Config!=null){
            if (Config!=null && Config.getUnfinishedTrips()!=null && Config.getUnfinishedTrips().size()>0){

                // The bike number and the MAC come from the user row; they were written when the
                // bike was scanned and when its unlock succeeded.
                bikeNumber = getDbUserDao()
                        .queryBuilder()
                        .limit(1)
                        .unique().getBikeNumber();
                qrscan2.setVisibility(View.GONE);
                String mac = getDbUserDao()
                        .queryBuilder()
                        .limit(1)
                        .unique().getLastMac();
                FragmentTransaction ft = getFragmentManager()
                        .beginTransaction();
                Renting2Activity rent2 = new Renting2Activity();
                rent2.setTripListener(this);
                rent2.setLocation(new LatLng(32.3,51.2));//default location, so it is never null
                rent2.setTripId(Config.getUnfinishedTrips().get(0).getTripId().toString());
                // The rent date is the moment of restoring, not the trip's original start, because
                // only the trip id is taken from the stored record.
                rent2.setRentDate(new Date());
                rent2.setBluetoothAddress(mac);
                ft.replace(R.id.rent, rent2);
                ft.commit();
                rent2.showBusyUI();
                // Marks the ride's start at the current fix, which can still be null at this
                // point.
                startLocation = lastLocation;
            }
        }
    }

    /**
     * Offers payment when the stored config lists any unpaid trip. Yes fetches fresh trip data and
     * opens the summary screen through goToPayment; No only closes the dialog.
     */
    private void lastTripPaymentCheck() {
        dbUserConfig Config = getDbUserConfigDao()
                .queryBuilder()
                .limit(1)
                .unique();

        if(Config!=null) {
            if (Config.getUnpaidTrips() != null && Config.getUnpaidTrips().size() > 0) {
                MyDialog myDialog = new MyDialog();
                myDialog.setDialog(this,
                        getResources().getString(R.string.trip_unpaied_title),
                        getResources().getString(R.string.trip_unpaied_message),
                        new MyDialog.MyDialogResult() {
                            @Override
                            public void onBtnYes() {
                                goToPayment();
                            }

                            @Override
                            public void onBtnNo() {
                            }
                        });
                myDialog.setBtn1Title(R.string.pay_from_wallet);
                myDialog.setBtn2Title(R.string.summary_alert_button_no);
                myDialog.show();
            }
        }
    }

    /**
     * On API 23 and up it requests only the location permissions not yet granted, and the answer
     * arrives in onRequestPermissionsResult. When none is missing, or on older versions where
     * permissions are granted at install, it goes straight to setLocationListener.
     */
    private void checkPermissions() {
        String[] permissions = new String[]{
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION
        };
        if(Build.VERSION.SDK_INT >= 23){
            List<String> PermissionsNeeded = new ArrayList<>();
            for(String p : permissions)
                if(ContextCompat.checkSelfPermission(this, p) != PackageManager.PERMISSION_GRANTED)
                    PermissionsNeeded.add(p);
            if(!PermissionsNeeded.isEmpty())
                ActivityCompat.requestPermissions(this, PermissionsNeeded.toArray(new String[PermissionsNeeded.size()]), REQUEST_ALL_PERMISSIONS);
            else setLocationListener();
        }
        else setLocationListener();
    }

    /**
     * Reached from onResume's permission check, after the permission or settings screens, and on
     * every map location change. It shows the GPS dialog when the GPS provider is off; otherwise
     * it starts a tracker only if no fix is known yet.
     */
    private void setLocationListener() {
        final LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        if (!manager.isProviderEnabled( LocationManager.GPS_PROVIDER )) {
            buildAlertMessageNoGps();
        } else {
            Log.e(Tag, "setLocationListener");
            // A tracker is started only while no fix is known. Each resume clears lastLocation, so
            // each resume starts one, and onPause stops it.
            if(lastLocation==null) {
                // Uses GPS, network and passive providers. It reports at most once per 1000 ms or
                // per 1 m of movement and gives up after 60 * 1000 = 60000 ms. It replaces the one
                // a settings screen's result may have started before this resume.
                if (tracker != null)
                    tracker.stopListen();
                tracker = new LocationTracker(this,
                        new TrackerSettings()
                        .setUseGPS(true)
                        .setUseNetwork(true)
                        .setUsePassive(true)
                        .setTimeout(60*1000)
                        .setTimeBetweenUpdates(1000)
                        .setMetersBetweenUpdates(1))
                {
                    // Each fix requests the map again, so onMapReady can run many times per
                    // resume; the view changes sit inside a try that drops any exception.
                    @Override public void onLocationFound(Location location) {
                        try {
                            ((SupportMapFragment) getSupportFragmentManager()
                                    .findFragmentById(R.id.map)).getMapAsync(MainActivity.this);
                            lastLocation = location;
                            mapView.setVisibility(View.VISIBLE);
                            no_Location_animation.setVisibility(View.GONE);
                            // The scan and support buttons come back only when no rental is known.
                            if (bikeNumber == null) {
                                qrscan2.setVisibility(View.VISIBLE);
                                support.setVisibility(View.VISIBLE);
                            }

                        }catch (Exception ex){
                        }
                    } @Override
                    public void onTimeout() {

                        ((SupportMapFragment) getSupportFragmentManager()
                                .findFragmentById(R.id.map)).getMapAsync(MainActivity.this);
                        // After 60 s with no tracker fix the map is still requested. The buttons
                        // show only if the map listener supplied a location in the meantime, and
                        // here they show even while a rental is known.
                        if(lastLocation!=null){
                            mapView.setVisibility(View.VISIBLE);
                            no_Location_animation.setVisibility(View.GONE);
                            qrscan2.setVisibility(View.VISIBLE);
                            support.setVisibility(View.VISIBLE);

                        }
                    }
                };
                // Listening lasts until onPause, or until this method replaces the tracker.
                tracker.startListen();
            }
        }
    }

    private void buildAlertMessageNoGps() {
        // Every location change checks GPS again, so a dialog still showing is not opened twice.
        if (gpsDialog != null && gpsDialog.getDialog().isShowing())
            return;
        MyDialog myDialog = gpsDialog = new MyDialog();
        // Yes opens the location-source settings under ResultTurnOnLocation, and onActivityResult
        // then runs setLocationListener to check GPS again; No only closes the dialog.
        myDialog.setDialog(this,getResources().getString(R.string.AccessLocation), getResources().getString(R.string.TurnOnLocation), new MyDialog.MyDialogResult() {
            @Override
            public void onBtnYes() {
                startActivityForResult(new Intent( Settings.ACTION_LOCATION_SOURCE_SETTINGS), ResultTurnOnLocation);
                MainActivity.this.overridePendingTransition(R.anim.slide1,R.anim.slide1_out);

            }

            @Override
            public void onBtnNo() {
            }
        });
        myDialog.setBtn1Title(R.string.AccessDialogBtn1);
        myDialog.setBtn2Title(R.string.AccessDialogBtn2);

        myDialog.show();

    }

    /**
     * Wires the toolbar, both floating buttons, the drawer toggle and the header's photo and
     * credit views; it relies on init having found every one of them.
     */
    private void setListener() {
        setSupportActionBar(toolbar);
        support.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent =new Intent(MainActivity.this,ReportFailureActivity.class);
                Bundle bundle=new Bundle();
                intent.putExtras(bundle);
                startActivity(intent);
                MainActivity.this.overridePendingTransition(R.anim.slide1,R.anim.slide1_out);
            }
        });

        qrscan2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, ScanActivity.class);
                Log.i("tag","startActivityForResult");
                // The scanned code comes back to onActivityResult under REQUEST_FOR_SCAN.
                startActivityForResult(intent, REQUEST_FOR_SCAN);
                MainActivity.this.overridePendingTransition(R.anim.slide2,R.anim.slide2_out);
            }
        });
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        // syncState makes the toolbar's drawer icon match the drawer's current open or closed
        // state.
        toggle.syncState();
        navigationView.setNavigationItemSelectedListener(this);
        iv_pic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                takePictureIntent.putExtra("android.intent.extra.quickCapture",true);
                // No output URI is given, so the camera app returns a small thumbnail bitmap in
                // the result, which onActivityResult reads.
                startActivityForResult(takePictureIntent, REQUEST_FOR_PIC_CAMERA);
                MainActivity.this.overridePendingTransition(R.anim.slide1,R.anim.slide1_out);

            }
        });
        tv_inc_credit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent =new Intent(MainActivity.this,IncreaseCredit.class);
                Bundle bundle=new Bundle();
                // The credit screen gets the raw integer as text, e.g. 15000 as "15000", not the
                // grouped text shown in the header.
                bundle.putString("current_credit", credit.toString());
                intent.putExtras(bundle);
                startActivity(intent);
                MainActivity.this.overridePendingTransition(R.anim.slide1,R.anim.slide1_out);

            }
        });
    }

    /**
     * Looks up the views, including those in the drawer's first header view. A failure to load the
     * profile picture does not stop the rest, and the last step passes the stored user token to
     * the WebService singleton.
     */
    private void init() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // Fragment in the rent container at startup; the REQUEST_FOR_SCANUNLOCK branch of
        // onActivityResult later shows it and casts it to Renting2Activity.
        rent = getFragmentManager().findFragmentById(R.id.rent);

        support = (android.support.design.widget.FloatingActionButton) findViewById(R.id.support);
        qrscan2 = (com.robertlevonyan.views.customfloatingactionbutton.FloatingActionButton) findViewById(R.id.qrscan2);
        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        navigationView = (NavigationView) findViewById(R.id.nav_view);

        headerView=navigationView.getHeaderView(0);

        iv_pic=(ImageView) headerView.findViewById(R.id.imageView22);
        tv_inc_credit=(TextViewIranSans)headerView.findViewById(R.id.tv_nav_credit);


        try {
            userHelper userHelper=new userHelper();
            iv_pic.setImageBitmap(userHelper.getProfilePic(MainActivity.this));
        }catch (Exception ex){

        }

        mapView=findViewById(R.id.map);
        no_Location_animation=(LottieAnimationView)findViewById(R.id.no_Location_animation);

        WebService.getInstance().setToken(getDbUserDao()
                .queryBuilder()
                .limit(1)
                .unique().getUserToken());
    }

    /**
     * Copies the stored user's credit, score and full name into the drawer header.
     */
    public void updateInafo() {
        credit=this.User.getTotalCredit();
        String sscore=this.User.getTotalScore().toString();
        String sname=this.User.getFirstName() + " " + this.User.getLastName();

        // Groups the digits by threes using the default locale's symbols, e.g. 1234567 becomes
        // 1,234,567 when the grouping separator is a comma.
        String scredit = new DecimalFormat("#,###,###").format(credit);

        navigationView.setNavigationItemSelectedListener(this);
        View headerView = navigationView.getHeaderView(0);
        TextViewIranSans tv_credit=(TextViewIranSans)headerView.findViewById(R.id.tv_nav_credit);
        tv_credit.setText(scredit+" "+getString(R.string.summary_amount_cap));

        TextViewIranSans tv_score=(TextViewIranSans)headerView.findViewById(R.id.tv_nav_score);
        tv_score.setText(sscore+" "+getString(R.string.user_score));

        TextViewIranSans tv_name=(TextViewIranSans)headerView.findViewById(R.id.tv_nav_name);
        tv_name.setText(sname);

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if(requestCode == REQUEST_ALL_PERMISSIONS)
        {
            // Fine location is what the tracker needs; an interrupted request has no results.
            if(ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
                setLocationListener();
            else openPopUpNeedLocation();
        }

    }

    /**
     * Explains that location access is needed. Yes opens the general settings screen under
     * ResultCodeopenLocation and dismisses the dialog; No closes this activity.
     */
    private void openPopUpNeedLocation() {
        MyDialog myDialog = new MyDialog();
        myDialog.setDialog(this,getResources().getString(R.string.AccessLocation), getResources().getString(R.string.AccessLocationText), new MyDialog.MyDialogResult() {
            @Override
            public void onBtnYes() {
                startActivityForResult(new Intent(Settings.ACTION_SETTINGS), ResultCodeopenLocation);
                MainActivity.this.overridePendingTransition(R.anim.slide1,R.anim.slide1_out);
                myDialog.getDialog().dismiss();
            }
            @Override
            public void onBtnNo() {
                finish();
            }
        });
        myDialog.setBtn1Title(R.string.AccessDialogBtn1);
        myDialog.setBtn2Title(R.string.AccessDialogBtn2);
        myDialog.show();
    }

    /**
     * Receives unlock outcomes from the unlock fragment as a Bundle whose "result" string selects
     * the case. A bundle without that key, or a result not listed here, changes nothing. Failure
     * cases put FragmentZero back in the rent container, and success swaps in the ride fragment.
     */
    @Override
    public void setFragResult(Bundle res) {
        if (res == null)
            return;
        if (!res.containsKey("result"))
            return;
        switch(res.getString("result")) {
            case "QUERY_OK":
                // QUERY_OK reads the state and the time but only shows a toast.
                int state = res.getInt("state");
                String vtime = res.getString("time");
                Toast.makeText(getApplicationContext(), "اطلاعات از بلوتوث دریافت شد", Toast.LENGTH_SHORT).show();
                break;
            // A failed unlock enables both buttons again so the user can rescan.
            case "UNLOCK_FAILED":
                int errCode = res.getInt("errCode");
                Toast.makeText(getApplicationContext(), "قفل امکان باز نشد (دوباره تلاش کنید)",  Toast.LENGTH_SHORT).show();
                qrscan2.setEnabled(true);
                support.setEnabled(true);
                FragmentTransaction ft8 = getFragmentManager()
                        .beginTransaction();
                FragmentZero fragmentZero = new FragmentZero();
                ft8.replace(R.id.rent, fragmentZero);
                ft8.commit();
                break;
            case "UNLOCK_OK":
                qrscan2.setVisibility(View.GONE);
                String mac = res.getString("bike_mac");
                dbUser user = getDbUserDao()
                        .queryBuilder()
                        .limit(1)
                        .unique();
                // The MAC is saved on the user row so that lastTripFinishedCheck can connect to
                // the same bike after a restart.
                user.setLastMac(mac);
                getDbUserDao().update(user);
                // the bike the scan stored: later fixes keep the scan button hidden
                bikeNumber = user.getBikeNumber();

                FragmentTransaction ft9 = getFragmentManager()
                        .beginTransaction();
                // Unlike the restore path in lastTripFinishedCheck, no trip id and no default
                // location are set on this ride fragment.
                Renting2Activity rent2 = new Renting2Activity();
                rent2.setTripListener(this);
                rent2.setRentDate(new Date());
                rent2.setBluetoothAddress(mac);
                ft9.replace(R.id.rent, rent2);
                ft9.commit();
                rent2.showBusyUI();
                startLocation = lastLocation;
                break;
            case "ERROR_BL_DISCONNECT":
                Toast.makeText(getApplicationContext(), "خطا در برقراری ارتباط با بلوتوث",  Toast.LENGTH_SHORT).show();
                FragmentTransaction ft7 = getFragmentManager()
                        .beginTransaction();
                FragmentZero fragmentZero2 = new FragmentZero();
                ft7.replace(R.id.rent, fragmentZero2);
                ft7.commit();
                break;
            case "ERROR_BL_INIT_FAILED":
                Toast.makeText(getApplicationContext(), "ارتباط با بلوتوث برقرار نشد",  Toast.LENGTH_SHORT).show();
                FragmentTransaction ft6 = getFragmentManager()
                        .beginTransaction();
                FragmentZero fragmentZero3 = new FragmentZero();
                ft6.replace(R.id.rent, fragmentZero3);
                ft6.commit();
                break;
            // The device lacks Bluetooth Low Energy, so both the scan and support buttons are
            // disabled.
            case "ERROR_BL_NOT_BLE":
                Toast.makeText(getApplicationContext(), "نسخه بلوتوث این دستگاه پشتیبانی نمیشود",  Toast.LENGTH_SHORT).show();
                qrscan2.setEnabled(false);
                support.setEnabled(false);
                FragmentTransaction ft5 = getFragmentManager()
                        .beginTransaction();
                FragmentZero fragmentZero4 = new FragmentZero();
                ft5.replace(R.id.rent, fragmentZero4);
                ft5.commit();
                break;
            // The server refused a rent code. Both buttons are enabled again, the idle fragment
            // returns, and getTripData fetches the trip lists and opens the summary for payment.
            case "ERROR_GET_RENT_CODE":
                int errorcode = res.getInt("code");
                String errordetail = res.getString("detail");
                Toast.makeText(getApplicationContext(), "شما سفر پرداخت نشده دارید",  Toast.LENGTH_SHORT).show();
                qrscan2.setEnabled(true);
                support.setEnabled(true);
                FragmentTransaction ft3 = getFragmentManager()
                        .beginTransaction();
                FragmentZero fragmentZero5 = new FragmentZero();
                ft3.replace(R.id.rent, fragmentZero5);
                ft3.commit();
                getTripData();
                break;
        }
    }


    /**
     * Stops the tracker so it sends no updates while the screen is hidden; onResume starts a new
     * one.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (tracker != null)
            tracker.stopListen();
    }

    /**
     * Each resume forgets the last fix and sets isFirst again, so location is found afresh and
     * onMapReady reruns the trip checks. With an unfinished trip stored, the rent container is
     * first reset to FragmentZero, and lastTripFinishedCheck puts the ride fragment back once the
     * map is ready.
     */
    @Override
    protected void onResume() {
        super.onResume();
        lastLocation=null;
        isFirst=true;
        checkPermissions();
        if(getDbUserConfigDao()
                .queryBuilder()
                .limit(1)
                .unique()!=null){
            if(getDbUserConfigDao()
                    .queryBuilder()
                    .limit(1)
                    .unique().getUnfinishedTrips().size()>0){
                runnable.run();
            }
        }

    }


    /**
     * Puts the idle FragmentZero into the rent container. It is run directly, not posted, and any
     * exception from the transaction is only printed.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            try {
                FragmentTransaction ft2 = getFragmentManager()
                        .beginTransaction();
                FragmentZero fragmentZero = new FragmentZero();
                ft2.replace(R.id.rent, fragmentZero);
                ft2.commit();

            }catch (Exception ex){
                ex.printStackTrace();
            }
        }
    };

    /**
     * Payment starts from fresh server data rather than from the lists already stored.
     */
    private void goToPayment() {
        getTripData();
    }

    /**
     * The two settings request codes are tested on their own, then the remaining codes in one
     * chain; results for codes not matched here are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // GPS may be on now, so location setup is tried again; if it is still off, the GPS dialog
        // returns.
        if(requestCode == ResultTurnOnLocation)
            setLocationListener();
        // The settings screen answers no result, so the permission itself is checked: granted
        // retries location setup, else the permission dialog shows again, so the user stays in
        // this loop until they grant permission or choose No.
        if(requestCode == ResultCodeopenLocation)
        {
            if(ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
                setLocationListener();
            else openPopUpNeedLocation();
        }
        // Only an OK result with extras starts an unlock; a cancelled scan leaves the screen as it
        // was.
        if(requestCode == REQUEST_FOR_SCAN) {
            if (resultCode == RESULT_OK) {
                String code;
                //qr code value
                Bundle bundle = data.getExtras();
                if (bundle != null) {
                    code = bundle.getString("result");
                    // When the code is the app's download-page link, its fixed prefix is removed
                    // so that only the bike id after bid= remains, e.g. a link ending in bid=1234
                    // gives 1234; any other code passes unchanged.
                    if(code.contains("bid="))
                        code = code.replace("http://www.bikeshare.example/download/app.html?bid=", "");

                    FragmentTransaction ft = getFragmentManager()
                            .beginTransaction();
                    UnlockActivity unlock = new UnlockActivity();
                    unlock.setBikeNo(code);
                    // The bike number is stored on the user row before the unlock, and
                    // lastTripFinishedCheck and setFragResult read it back later.
                    new userHelper().setbikeNumber(getDbUserDao(),code);
                    ft.replace(R.id.rent, unlock);
                    ft.commit();

                    // The fragment is configured and asked for a rent code right after the
                    // transaction is scheduled; the outcome comes back through setFragResult.
                    unlock.setUserID(User.getUserId().intValue());
                    unlock.getRentQRCode();
                }

            }
        }
        else if(requestCode == REQUEST_FOR_SCANUNLOCK){
            Bundle extra = data.getExtras();
            if (extra != null) {
                if (extra.containsKey("result")) {
                    String result = extra.getString("result");
                    switch (result) {
                        case "QUERY_OK":
                            int state = extra.getInt("state");
                            String vtime = extra.getString("time");
                            break;
                        case "UNLOCK_OK":
                            // On success both buttons are disabled and the startup fragment is
                            // shown, then cast to Renting2Activity so its rent date and busy view
                            // can be set.
                            qrscan2.setEnabled(false);
                            support.setEnabled(false);
                            FragmentTransaction ft = getFragmentManager()
                                    .beginTransaction();
                            ft.show(rent);
                            ft.commit();
                            ((Renting2Activity)rent).setRentDate(new Date());
                            ((Renting2Activity)rent).showBusyUI();
                            break;
                        case "ERROR_GET_RENT_CODE":
                            int errorCode = extra.getInt("code");
                            break;
                    }
                }
            }
        }else  if(requestCode == REQUEST_USER_INFO){
            if (resultCode == RESULT_OK) {
                Bundle bundle = data.getExtras();
                if (bundle != null) {
                    String message = bundle.getString("status");
                }

            }
        }else if(requestCode == REQUEST_FOR_PAYMENT){
            // An OK result whose payment value is "ok" is the only case that clears the stored
            // unpaid trips and the bike number. The activity then restarts so the header and map
            // load again from storage.
            if (resultCode == RESULT_OK) {
                Bundle bundle = data.getExtras();
                if (bundle != null) {
                    if (bundle.containsKey("payment")) {
                        if (bundle.getString("payment").equals("ok")) {
                            dbUserConfig Config = getDbUserConfigDao()
                                    .queryBuilder()
                                    .limit(1)
                                    .unique();

                            Config.getUnpaidTrips().clear();
                            getDbUserConfigDao().update(Config);
                            bikeNumber = null;
                            reset();

                        }
                    }
                }

            }
        }else  if(requestCode == REQUEST_FOR_PIC_CAMERA){
            if (resultCode == RESULT_OK) {
                Bundle extras = data.getExtras();
                // The camera's thumbnail under the "data" extra becomes both the header image and
                // the stored profile picture.
                Bitmap imageBitmap = (Bitmap) extras.get("data");
                iv_pic.setImageBitmap(imageBitmap);
                userHelper userHelper=new userHelper();
                dbUser user = getDbUserDao()
                         .queryBuilder()
                         .limit(1)
                         .unique();
                userHelper.setProfilePic(this,imageBitmap,user);

            }
        }
    }

    /**
     * Fetches unpaid and unfinished trips, then opens the trip summary for payment. On failure
     * (told in a toast) or a non-200 status nothing is stored and no screen opens.
     */
    public  void  getTripData(){
        Call<OperationResult<_ModelUnpaid>> call = getService().GetUnpaidTrips(new userHelper().getToken(getDbUserDao()));
        call.enqueue(new retrofit2.Callback<OperationResult<_ModelUnpaid>>() {
            @Override
            public void onResponse(Call<OperationResult<_ModelUnpaid>> call, Response<OperationResult<_ModelUnpaid>> response) {
                if (response.code() == 200) {

                    // The config table is emptied first so that the fresh row is the one the
                    // first-row queries in this class read.
                    getDbUserConfigDao().deleteAll();

                    dbUserConfig Config =new dbUserConfig();
                    Config.setUnpaidTrips(response.body().getResult().getModelUnpaidTrips());
                    Config.setUnfinishedTrips(response.body().getResult().getUnfinishedTrips());
                    getDbUserConfigDao().insert(Config);
                    Intent intent =new Intent(MainActivity.this, TripSummaryActivity.class);
                    // TripSummaryActivity answers under REQUEST_FOR_PAYMENT, which
                    // onActivityResult handles.
                    startActivityForResult(intent, REQUEST_FOR_PAYMENT);
                    MainActivity.this.overridePendingTransition(R.anim.slide1,R.anim.slide1_out);


                }

            }

            @Override
            public void onFailure(Call<OperationResult<_ModelUnpaid>> call, Throwable t) {
                Toast.makeText(getApplicationContext(), R.string.login2_connection_error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Callback from Renting2Activity.Trip, not Activity.finish(): when a ride ends, the bundle is
     * not read and payment data is fetched.
     */
    @Override
    public void finish(Bundle result) {
        goToPayment();
    }

    /**
     * Restarts this screen with a copy of its launching intent; the new instance reads the user
     * and config rows afresh in onCreate.
     */
    public void reset(){
        Intent k = new Intent(getIntent());
        this.finish();
        this.startActivity(k);
        MainActivity.this.overridePendingTransition(R.anim.slide1,R.anim.slide1_out);
    }

    /**
     * Back closes an open drawer first and leaves the activity only when the drawer is already
     * closed.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        return super.onOptionsItemSelected(item);
    }

    /**
     * Each drawer item opens its screen: charge passes the current credit, about opens the website
     * in a browser, and quit asks for confirmation. The drawer is closed after any item, including
     * quit while its dialog is showing.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int id = item.getItemId();
        Intent intent;
        switch (id) {
            case R.id.nav_trips:
                intent =new Intent(this,TripsActivity.class);
                startActivity(intent);
                MainActivity.this.overridePendingTransition(R.anim.slide1,R.anim.slide1_out);
                break;
            case R.id.nav_charge:
                intent =new Intent(this,IncreaseCredit.class);
                Bundle bundle=new Bundle();
                bundle.putString("current_credit", credit.toString());
                intent.putExtras(bundle);
                startActivity(intent);
                MainActivity.this.overridePendingTransition(R.anim.slide1,R.anim.slide1_out);
                break;
            case R.id.nav_about:
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://bikeshare.example/#about"));
                startActivity(intent);
                break;
            case R.id.nav_turnover:
                intent =new Intent(this,TurnoverActivity.class);
                startActivity(intent);
                MainActivity.this.overridePendingTransition(R.anim.slide1,R.anim.slide1_out);
                break;
            case R.id.nav_messages:
                intent =new Intent(this,MessagesActivity.class);
                startActivity(intent);
                break;
            case R.id.nav_quit: {
                try {
                    MyDialog myDialog = new MyDialog();
                    myDialog.setDialog(this,getResources().getString(R.string.logout_title), getResources().getString(R.string.logout_message), new MyDialog.MyDialogResult() {
                        @Override
                        public void onBtnYes() {
                            // Logout empties the forced-update, config and user tables and then
                            // returns to the splash screen, so the next start has no stored user.
                            getDbForceUpdateDao().deleteAll();
                            getDbUserConfigDao().deleteAll();
                            getDbUserDao().deleteAll();
                            finish();
                            Intent intent = new Intent(MainActivity.this, SplashAcivity.class);
                            MainActivity.this.startActivity(intent);
                        }
                        @Override
                        public void onBtnNo() {

                        }
                    });
                    myDialog.setBtn1Title(R.string.summary_alert_button_yes);
                    myDialog.setBtn2Title(R.string.summary_alert_button_no);

                    myDialog.show();

                } catch (Exception ex) {
                }
            }
        }

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Runs each time a fix or a tracker timeout asks for the map. It turns on the my-location
     * layer and listens for its changes, centres the camera at zoom 17 when a fix is known, and on
     * the first call after a resume restores an unfinished ride and offers payment.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        Log.e(Tag, "onMapReady");
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
           mMap.setMyLocationEnabled(true);
        mMap.setMyLocationEnabled(true);
        if (mMap != null) {
            // Each map fix updates lastLocation, so the setLocationListener call that follows does
            // not start a new tracker.
            mMap.setOnMyLocationChangeListener(new GoogleMap.OnMyLocationChangeListener() {
                @Override
                public void onMyLocationChange(Location location) {
                    lastLocation = location;
                    Log.e(Tag, "onMyLocationChange : "+location.getLatitude()+":::"+location.getLongitude());
                    setLocationListener();
                }
            });
        }

        if (lastLocation != null) {
            mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude()), 17));
        }

        // lastTripFinishedCheck runs before lastTripPaymentCheck, so a restored ride is on screen
        // before any payment dialog appears.
        if(isFirst) {
            lastTripFinishedCheck();
            lastTripPaymentCheck();
            isFirst=false;
        }
    }

    /**
     * Shows the given string resource as a long snackbar anchored to main_layout.
     */
    public void showSnack(int strRes) {
        Snackbar.make(findViewById(R.id.main_layout), strRes, Snackbar.LENGTH_LONG)
                .setActionTextColor(getResources().getColor(R.color.bidod))
                .show();
    }

}
