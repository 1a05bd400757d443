/*
 * Shows one trip's rent, start and end times, distance and duration next to the user's credit, and
 * lets the user pay when the trip comes from local storage. A trip passed as JSON under "data" is
 * shown read-only with no pay button. Without that extra, the first unpaid trip of the stored user
 * config is shown with a pay button. Tapping pay compares credit with rent: too little opens the
 * credit screen for a result, while enough sends the payment and, on success, returns RESULT_OK
 * with "payment"="ok" and closes.
 */
package com.belremex.bdood.activities;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.com.pakcharkh.bdood.R;
import com.google.gson.Gson;
import com.belremex.bdood.database.dbUser;
import com.belremex.bdood.database.dbUserConfig;
import com.belremex.bdood.entity._ModelTrip;
import com.belremex.bdood.helper.MyDialog;
import com.belremex.bdood.network.WebService;

import java.text.DecimalFormat;
import java.util.List;

public class TripSummaryActivity extends baseApp {
    ProgressBar progressBar;
    Button btn_pay;
    ImageView iv_trip_image;
    TextView tv_trip_amount,tv_trip_dt_start,tv_trip_dt_end,tv_trip_distance,tv_trip_duration, tv_trip_account_charge;
    dbUser User;
    _ModelTrip trip;
    /**
     * Parsed only in onCreate from the stored user's total credit. It is compared with the rent on
     * each pay tap and passed to the credit screen as a string.
     */
    Integer account_charge;
    /**
     * Request code for the credit-increase screen; onActivityResult matches it to report that
     * screen's outcome.
     */
    final int REQUEST_FOR_PAYMENT=141;
    /**
     * onActivityResult calls doPayment when a result with this code comes back RESULT_OK.
     */
    final int REQUEST_FOR_PASSWORD=142;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_summary);

        init();

        // A "data" extra means the caller already holds the trip, as TripsActivity does when a
        // history row is tapped, so paying is not offered.
        if(getIntent().getExtras()!=null && getIntent().getExtras().getString("data")!=null){
            trip = (new Gson().fromJson(getIntent().getExtras().getString("data"), _ModelTrip.class));
            btn_pay.setVisibility(View.GONE);
        }else {
            // Here the trip comes from the single stored user config, and at least one unpaid trip
            // is required, since get(0) throws on an empty list.
            dbUserConfig userConfig = getDbUserConfigDao().queryBuilder().limit(1).unique();
            List<_ModelTrip> trips = userConfig.getUnpaidTrips();
            trip = trips.get(0);
            btn_pay.setVisibility(View.VISIBLE);
        }



        // The first stored user row supplies both the credit text and the number used in the pay
        // check.
        User = getDbUserDao().queryBuilder().limit(1).unique();

        getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);

        setTitle(getResources().getString(R.string.summary_title));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Glide.with(this).load(trip.getUrl())
        .into(iv_trip_image);

        progressBar.setVisibility(View.GONE);
        progressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.bidod), PorterDuff.Mode.SRC_IN);

        tv_trip_amount.setText(formatAmount(trip.getRentAmount()));
        tv_trip_dt_start.setText(trip.getStartTime());
        tv_trip_dt_end.setText(trip.getEndTime());
        tv_trip_distance.setText(trip.getDistance()+" "+getResources().getString(R.string.summary_meter_cap));
        tv_trip_duration.setText(trip.getDuration()+" "+getResources().getString(R.string.summary_minute_cap));
        // Must run after User is loaded, like the parse below.
        tv_trip_account_charge.setText(User.getTotalCredit()+" "+getResources().getString(R.string.summary_amount_cap));

        // The credit's string form must be a plain integer: "12000" gives 12000, while a form such
        // as "12000.0" throws NumberFormatException.
        account_charge = Integer.parseInt(User.getTotalCredit().toString());

        btn_pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // For example, credit 3000 and rent 4500 opens the dialog. Credit 4500 and rent
                // 4500 pays, because equal credit is enough.
                if(account_charge<trip.getRentAmount()){//show dialog to increase credit

                    showDialog();

                }else {// do payment
                    doPayment();
                }
            }
        });



        // Needs trip to be set already, because the caption embeds its formatted rent.
        changeButtonCaption();
    }

    private void init() {
        iv_trip_image = (ImageView)findViewById(R.id.trip_summary_image);
        progressBar = (ProgressBar)findViewById(R.id.trip_summary_progress);
        tv_trip_amount = (TextView)findViewById(R.id.trip_summary_amount);
        tv_trip_dt_start = (TextView)findViewById(R.id.trip_summary_dt_start);
        tv_trip_dt_end = (TextView)findViewById(R.id.trip_summary_dt_end);
        tv_trip_distance = (TextView)findViewById(R.id.trip_summary_distance);
        tv_trip_account_charge = (TextView)findViewById(R.id.summary_account_charge);
        tv_trip_duration = (TextView)findViewById(R.id.trip_summary_duration);
        btn_pay = (Button)findViewById(R.id.trip_summary_pay);
    }

    /**
     * Yes opens IncreaseCredit with the current credit under "current_credit" and waits for a
     * REQUEST_FOR_PAYMENT result. No only closes the dialog.
     */
    private void showDialog(){
        MyDialog dialog = new MyDialog();
        dialog.setDialog(this, getResources().getString(R.string.summary_alert_title), getResources().getString(R.string.summary_alert_message), new MyDialog.MyDialogResult() {
            @Override
            public void onBtnYes() {
                Intent i = new Intent(TripSummaryActivity.this, IncreaseCredit.class);
                Bundle bundle = new Bundle();
                bundle.putString("current_credit",account_charge.toString());
                i.putExtras(bundle);
                startActivityForResult(i, REQUEST_FOR_PAYMENT);
                overridePendingTransition(R.anim.slide1, R.anim.slide1_out);
            }

            @Override
            public void onBtnNo() {

            }
        });
        dialog.setBtn1Title(R.string.summary_alert_button_yes);
        dialog.setBtn2Title(R.string.summary_alert_button_no);
        dialog.show();
    }

    /**
     * Disabling and greying the button and showing the spinner first keeps a second tap from
     * sending a second request while one is pending. Both callbacks post their UI work with
     * runOnUiThread.
     */
    private void doPayment(){
        btn_pay.setEnabled(false);
        btn_pay.getBackground().setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
        progressBar.setVisibility(View.VISIBLE);
        // Integer division sends a tenth of the rent, rounded down: rent 4500 sends 450, and rent
        // 4509 also sends 450.
        Integer deposit = trip.getRentAmount()/10;
        WebService.getInstance().payRentAmount(trip.getTripId().toString(), deposit.toString(), new WebService.WSObserver()
        {
            @Override
            public void onFailed(int errorCode, String errorDesc)
            {
                super.onFailed(errorCode, errorDesc);
                runOnUiThread(
                        new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                // Re-enabling the button lets the user tap pay again after the
                                // error toast.
                                btn_pay.setEnabled(true);
                                progressBar.setVisibility(View.GONE);
                                Toast.makeText(  getApplicationContext(), "خطا در پرداخت",
                                        Toast.LENGTH_LONG).show();
                            }
                        });
            }

            @Override
            public void onSuccess(Object o)
            {
                super.onSuccess(o);
                runOnUiThread(
                        new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                // The caller receives RESULT_OK with "payment"="ok" before this
                                // screen closes.
                                Intent intent =  new Intent();
                                Bundle bundle = new Bundle();
                                bundle.putString("payment","ok");
                                intent.putExtras(bundle);
                                setResult(RESULT_OK,intent);
                                finish();
                            }
                        });
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled credit screen leaves this screen open with a message. An OK result shows the
        // success message and closes this screen as well.
        if(requestCode == REQUEST_FOR_PAYMENT) {
            if (resultCode == RESULT_CANCELED) {
                Toast.makeText(getApplicationContext(), getString(R.string.summary_payment_cancel), Toast.LENGTH_LONG).show();
            } else if (resultCode == RESULT_OK) {
                Toast.makeText(getApplicationContext(), getString(R.string.summary_payment_ok), Toast.LENGTH_LONG).show();
                finish();
            }
        } else if(requestCode == REQUEST_FOR_PASSWORD && resultCode == RESULT_OK) {
            doPayment();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }


    /**
     * Groups thousands with the default locale's separator. For example, 1234567 becomes
     * "1,234,567" in an English locale. A null amount makes DecimalFormat throw
     * IllegalArgumentException.
     */
    private String formatAmount(Integer amount){
        DecimalFormat formatter = new DecimalFormat("#,###,###");
        return formatter.format(amount);
    }


    private void changeButtonCaption(){

        // For example, rent 15000 gives the pay label, then "15,000", then the amount-unit label,
        // joined by single spaces.
        String amount = formatAmount(trip.getRentAmount());

        String text = getString(R.string.summary_pay) + " " + amount + " " + getString(R.string.summary_amount_cap);
        btn_pay.setText(text);
    }
}
