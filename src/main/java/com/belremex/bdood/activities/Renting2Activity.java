/*
 * Fragment showing a ride in progress: elapsed time, distance covered, and controls to end the
 * trip, report a failure or query the lock. Creating the view starts a one-second Timer that adds
 * up distance between successive positions and, unless setSkipTripStart(true) was called,
 * registers the trip start with WebService and keeps the returned tripId. Elapsed time is seeded
 * from the date given to setRentDate on every resume and then advanced by message 100 in
 * handleMessage, so setRentDate must be called before the fragment resumes. Ending goes through a
 * confirmation dialog, tripEnd, and finally the Trip listener, which receives the trip id.
 */
package com.belremex.bdood.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.location.Location;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.com.pakcharkh.bdood.R;
import com.google.android.gms.maps.model.LatLng;
import com.belremex.bdood.activities.fragments.BluetoothFragment;
import com.belremex.bdood.helper.Distance;
import com.belremex.bdood.helper.GifImageView;
import com.belremex.bdood.helper.MyDialog;
import com.belremex.bdood.network.WebService;

import java.text.DecimalFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 */
public class Renting2Activity extends BluetoothFragment implements View.OnClickListener {

    private View frView;
    FrameLayout end_trip ;
    View report_failure;
    Button query_lock;
    private TextView tvPassTimeHour;
    private TextView tvPassTimeMinute;
    private TextView tvPassTimeSecond;
    ProgressBar progressBar;
    private TextView tvRentDistance;
    /**
     * When true, onCreateView skips the trip-start request; it must be set before the view is
     * created.
     */
    Boolean skipTripStart = false;
    /**
     * Cancelled in onDestroyView and after a successful trip end.
     */
    Timer distanceUpdate;
    /**
     * Fallback position used by the distance timer when getCurrentPosition returns null.
     */
    LatLng lastLatlng;
    Trip trip;

    public Renting2Activity() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        frView = inflater.inflate(R.layout.activity_renting2, container, false);
        GifImageView anim = (GifImageView) frView.findViewById(R.id.renting_anim);
        anim.setGifImageResource(R.drawable.cyclist_on_bike);
        progressBar = (ProgressBar)frView.findViewById(R.id.rent_progress);
        end_trip = (FrameLayout)frView.findViewById(R.id.end_trip);
        report_failure = frView.findViewById(R.id.report_failure);
        query_lock = (Button)frView.findViewById(R.id.query_lock);
        tvPassTimeHour = (TextView) frView.findViewById(R.id.rent_time_hour2);
        tvPassTimeMinute = (TextView) frView.findViewById(R.id.rent_time_minute2);
        tvPassTimeSecond = (TextView) frView.findViewById(R.id.rent_time_second2);
        end_trip.setOnClickListener(this);
        report_failure.setOnClickListener(this);
        query_lock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                initQuery();
            }
        });
        progressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.bidod), PorterDuff.Mode.SRC_IN);
        progressBar.setVisibility(View.GONE);
        tvRentDistance = (TextView) frView.findViewById(R.id.rent_distance);
        // This fires immediately and then every 1000 ms on a timer thread, until onDestroyView
        // cancels it. The work is posted to the UI thread because it touches views.
        distanceUpdate =new Timer();
        distanceUpdate.schedule(new TimerTask() {
            @Override
            public void run() {
                try {
                    // After the fragment is detached getActivity() is null; the resulting
                    // exception is caught below, so that tick is skipped.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            LatLng latLng = getCurrentPosition();
                            // getCurrentPosition returns null only when getting the location
                            // throws; with no fix it returns (0, 0) instead.
                            if (latLng ==null )
                                latLng=lastLatlng;
                            // The first tick only records a starting point and adds no distance.
                            if (old==null)
                                old = latLng;
                            else {
                                double d = 0.0;
                                try{
                                    // If no position is available at all, latLng is null here; the
                                    // exception is swallowed and d stays 0.
                                    d= Distance.getDistance(old.latitude,old.longitude,latLng.latitude,latLng.longitude);
                                }catch (Exception e){}
                                // Steps of 10 or more are treated as jumps and dropped, but old
                                // still moves on, so the next step is measured from the new point;
                                // e.g. d = 3.2 adds 3.2, d = 15 adds nothing.
                                if (d<10) {
                                    dist+=d;
                                    // One decimal at most: 12.34 shows "12.3", and 12.0 shows
                                    // "12".
                                    DecimalFormat df = new DecimalFormat("#.#");
                                    tvRentDistance.setText("" + df.format(dist));
                                }
                                old =latLng;
                            }
                        }
                    });

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 0,
                1000);
        // The position sent can be (0, 0) or null; on success the returned tripId is stored for
        // the later tripEnd call.
        if (bikeNo != null && skipTripStart == false){
            WebService.getInstance().tripStart(bikeNo, getCurrentPosition(), "some start address", new WebService.WSObserver() {
                @Override
                public void onFailed(int code, String error) {
                    super.onFailed(code, error);
                    // null once the rider has left the screen
                    final Activity host = getActivity();
                    if (host == null)
                        return;
                    host.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // no trip was started on the server
                            Toast.makeText(host, R.string.login2_connection_error, Toast.LENGTH_LONG).show();
                        }
                    });
                }

                @Override
                public void onSuccess(Object response) {
                    super.onSuccess(response);
                    try {
                        // A reply without "tripId" throws JSONException, which is only printed, so
                        // tripId keeps its previous value.
                        JSONObject jsonObj = (JSONObject) response;

                        tripId = jsonObj.getString("tripId");

                    } catch (JSONException e) {
                        e.printStackTrace();

                    }
                }
            });
        }
        return frView;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.end_trip:
                MyDialog MD = new MyDialog();
                // "Yes" disables the end button and shows progress before sending, so the request
                // cannot be sent twice; "No" leaves everything as it was.
                MD.setDialog(frView.getContext(), getResources().getString(R.string.EndTrip), getResources().getString(R.string.EndTripText), new MyDialog.MyDialogResult() {
                    @Override
                    public void onBtnYes() {
                        end_trip.setEnabled(false);
                        progressBar.setVisibility(View.VISIBLE);
                        endTrip();
                    }

                    @Override
                    public void onBtnNo() {
                    }
                });
                MD.setBtn1Title(R.string.summary_alert_button_yes);
                MD.setBtn2Title(R.string.summary_alert_button_no);
                MD.show();
                break;

            case R.id.report_failure:
                // Stops the elapsed-time ticking before leaving; onResume restarts it through
                // showBusyUI when the rider comes back.
                stopSecondTimer();
                Intent intent = new Intent(getActivity(), ReportFailureActivity.class);
                Bundle extras = new Bundle();
                extras.putString("qr_scan", "no");
                extras.putString("bike_no", bikeNo);
                intent.putExtras(extras);
                startActivity(intent);
                break;

        }
    }


    void endTrip() {

        // Falls back to MainActivity's lock number when no bike number was given.
        if (bikeNo == null)
            bikeNo = MainActivity.getLockNumber();
        WebService.getInstance().tripEnd(tripId, bikeNo, getCurrentPosition(), "some end address", new WebService.WSObserver() {
            @Override
            public void onFailed(int code, String error) {
                super.onFailed(code, error);
                // null once the rider has left the screen
                Activity host = getActivity();
                if (host == null)
                    return;
                // Every failure re-enables the button and hides progress so the rider can retry;
                // code 1200 posts that reset a second time.
                if ( code == 1200){
                    host.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressBar.setVisibility(View.GONE);
                            end_trip.setEnabled(true);
                        }
                    });
                }

                host.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setVisibility(View.GONE);
                        end_trip.setEnabled(true);
                    }
                });
            }

            @Override
            public void onSuccess(Object response) {
                super.onSuccess(response);
                // null once the rider has left the screen
                Activity host = getActivity();
                if (host == null)
                    return;
                try {
                    JSONObject jsonObj = (JSONObject) response;
                    // The value is not used afterwards, but a reply without "status" throws here,
                    // so the trip is not finished and the progress bar stays visible.
                    String status = jsonObj.getString("status");
                    host.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressBar.setVisibility(View.GONE);
                            end_trip.setEnabled(true);
                            // Stops both timers and then hands the trip id to the listener; any
                            // exception from finish, including one from an unset listener, is
                            // swallowed.
                            distanceUpdate.cancel();
                            Bundle extras = new Bundle();
                            extras.putString("trip_id", tripId);
                            stopSecondTimer();
                            MainActivity activity = (MainActivity) getActivity();
                            try {
                                trip.finish(extras);
                            } catch (Exception e) {

                            }
                        }
                    });

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });


    }

    /**
     * Start of the rental; showBusyUI dereferences it on every resume.
     */
    Date mRentDate;

    public void setRentDate(Date rentDate) {
        this.mRentDate = rentDate;
    }

    public void setSkipTripStart(Boolean status) {
        skipTripStart =status;
    }

    @Override
    protected void handleMessage(Message msg) {
        super.handleMessage(msg);
        // Codes 406 and 430 only re-enable the end button; 100 advances the elapsed display by one
        // second and counts cnt down, which starts at 60 and after its first zero cycles every 20
        // ticks.
        switch (msg.what) {

            case 406:
                end_trip.setEnabled(true);
                break;
            case 100:
                updateTradeInfo();
                if (--cnt == 0) {
                    cnt = 20;
                }
                break;
            case 430:
                end_trip.setEnabled(true);
                break;
        }
    }

    LatLng getCurrentPosition() {
        //get current location

        Location lastLocation;
        try {
            // Returns null if the host is not a MainActivity or the fragment is detached.
            lastLocation = ((MainActivity) getActivity()).getLastLocation();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        if (lastLocation == null)
            return new LatLng(0, 0);
        return new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude());

    }


    int mTimePast;
    int cnt=60;
    private final int TIME_MASK_MINUTE = 60;
    private final int TIME_MASK_HOUR = 60 * 60;
    private final int TIME_MASK_DAY = 60 * 60 * 24;
    int mDays = 0;



    public void showBusyUI() {

        Date now = new Date();
        // Whole seconds since the rent date; e.g. 125.7 s ago gives 125, and updateTradeInfo
        // immediately shows 00:02:06.
        mTimePast = (int) ((now.getTime() - mRentDate.getTime()) / 1000L);
        updateTradeInfo();

        restartSecondTimer();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Recomputing from the wall clock on each resume counts the time the screen was paused.
        showBusyUI();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Without the cancel, the Timer thread would keep posting distance work after the views
        // are gone.
        distanceUpdate.cancel();
        stopSecondTimer();
    }

    private void updateTradeInfo() {
        // hope it will not be executed until the view created
        if (tvPassTimeHour == null)
            return;

        // Incremented before formatting; a rent date in the future clamps to 0. Whole days go into
        // mDays and are not shown, e.g. 90061 s shows 01:01:01.
        mTimePast++;
        int timeToShow = mTimePast < 0 ? 0 : mTimePast;

        mDays = timeToShow / TIME_MASK_DAY;
        int remHour = timeToShow % TIME_MASK_DAY;

        int hour = remHour / TIME_MASK_HOUR;
        int remMinute = remHour % TIME_MASK_HOUR;

        int minute = remMinute / TIME_MASK_MINUTE;
        int second = remMinute % TIME_MASK_MINUTE;
        tvPassTimeHour.setText(String.format("%02d", hour));
        tvPassTimeMinute.setText(String.format("%02d", minute));
        tvPassTimeSecond.setText(String.format("%02d", second));


    }

    /**
     * Running distance total and the previous sample, both updated only by the distance timer.
     */
    double dist =0.0;
    LatLng old = null;
    /**
     * Must be set before a trip ends successfully, or the finish call fails silently.
     */
    public void setTripListener(Trip trip){
        this.trip =trip;
    }
    public void setLocation(LatLng lastLatlng) {
        this.lastLatlng =lastLatlng;
    }

    /**
     * Callback run when a trip ends successfully; the Bundle carries the id under "trip_id".
     */
    interface Trip{

        void finish(Bundle extras);
    }
}
