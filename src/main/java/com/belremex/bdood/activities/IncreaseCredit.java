/*
 * Lets the user pick a top-up amount, shows the current credit from the "current_credit" extra,
 * and sends the amount to a payment gateway. The amount field is regrouped with thousands
 * separators on every edit. The plus and minus buttons step it by 1000 without going below zero,
 * and the pay button's label mirrors the amount. Paying locks the inputs and asks WebService for
 * an order id; on success the gateway URL opens in an external viewer and the task's activities
 * close, and on failure the inputs are unlocked.
 */
package com.belremex.bdood.activities;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.com.pakcharkh.bdood.R;
import com.belremex.bdood.network.WebService;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

import org.json.JSONException;
import org.json.JSONObject;

public class IncreaseCredit extends AppCompatActivity {
    EditText etAmount;
    ProgressBar progressBar;
    ImageButton btn_plus,btn_minus;
    Button btn_pay;
    private final String TAG = "TAG_IncreaseCredit";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_increase_credit);
        getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        setTitle(getResources().getString(R.string.increase_credit_title));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        etAmount = (EditText)findViewById(R.id.credit_amount);
        // Without extras there is no current credit to show, so the screen closes before any other
        // view is wired.
        Bundle bundle = getIntent().getExtras();
        if(bundle==null){
            finish();
            return;
        }
        etAmount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence s, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Detach while reformatting so setText doesn't re-trigger this watcher
                etAmount.removeTextChangedListener(this);
                try {
                    // Parses the grouped text and writes it back regrouped, e.g. typing a digit
                    // that gives "12345" turns it into "12,345". The cursor is moved to the end
                    // because setText resets it.
                    Integer am = getAmount(s.toString());
                    String amount = formatAmount(am);
                    etAmount.setText(amount);
                    etAmount.setSelection(etAmount.getText().length());
                }
                catch (NumberFormatException e)
                {
                    e.printStackTrace();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                // Reattached after the edit so the next keystroke is formatted again.
                // setPaymentAmount runs even if formatting threw.
                etAmount.addTextChangedListener(this);

                // Keeps the pay button's label in step with the field; btn_pay is assigned further
                // down in onCreate, before any user edit can reach this code.
                setPaymentAmount();
            }
        });

        progressBar = (ProgressBar)findViewById(R.id.increase_credit_progress);
        progressBar.setVisibility(View.GONE);
        progressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.bidod),
                android.graphics.PorterDuff.Mode.SRC_IN);

        TextView tv_current = (TextView)findViewById(R.id.credit_current);
        String current_credit = bundle.getString("current_credit");
        // current_credit must be a plain integer string, because Integer.parseInt rejects grouped
        // or empty text.
        tv_current.setText(
                getString(R.string.increase_credit_current_cap)+" "+
                        formatAmount(Integer.parseInt(current_credit))+" "+
                getString(R.string.summary_amount_cap)
        );

        btn_pay = (Button)findViewById(R.id.credit_payment);
        btn_pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // All inputs are locked and the pay button is greyed, so the amount can't change
                // while the order id is being requested.
                progressBar.setVisibility(View.VISIBLE);
                btn_pay.setEnabled(false);
                btn_pay.getBackground().setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
                btn_plus.setEnabled(false);
                btn_minus.setEnabled(false);
                etAmount.setEnabled(false);

                Integer am = getAmount(etAmount.getText().toString());
                // The request uses ten times the entered value, e.g. 5,000 in the field sends
                // "50000" both for the order and in the payment link.
                final Integer amount =  am*10;
                WebService.getInstance().getPaymentOrderId(amount.toString(), new WebService.WSObserver() {
                    @Override
                    public void onFailed(int responseCode, String message) {
                        super.onFailed(responseCode, message);
                        // UI changes from the WebService callback are posted with runOnUiThread.
                        IncreaseCredit.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // no order: the inputs come back for another try
                                progressBar.setVisibility(View.GONE);
                                btn_pay.setEnabled(true);
                                btn_pay.getBackground().setColorFilter(null);
                                btn_plus.setEnabled(true);
                                btn_minus.setEnabled(true);
                                etAmount.setEnabled(true);
                                Toast.makeText(getApplicationContext(), R.string.login2_connection_error, Toast.LENGTH_LONG).show();
                            }
                        });
                    }

                    @Override
                    public void onSuccess(Object response) {
                        super.onSuccess(response);
                        try {
                            // The response is cast to a JSONObject and must contain an "id" field;
                            // a missing field only prints the JSONException.
                            JSONObject obj = (JSONObject)response;
                            final String id = obj.getString("id");
                            IncreaseCredit.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Builds the gateway request from the order id and the same
                                    // scaled amount that was sent to WebService.
                                    String link = "https://pay-gateway.example/app-service/payment/request?orderId="+id+"&amount="+amount.toString();
                                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
                                    startActivity(i);
                                    overridePendingTransition(R.anim.slide1,R.anim.slide1_out);
                                    // finishAffinity closes this activity together with those
                                    // below it in the same task once the external view has been
                                    // started.
                                    finishAffinity();
                                }
                            });
                        } catch(JSONException e)
                        {
                            e.printStackTrace();
                        }
                    }
                });

            }
        });
        btn_plus = (ImageButton)findViewById(R.id.increse_plus);
        btn_plus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Integer am = getAmount(etAmount.getText().toString());
                // Steps up by 1000 from the parsed value, e.g. "2,500" becomes "3,500". setText
                // triggers the watcher, which regroups the text and updates the pay label.
                Integer amount =  am + 1000;

                if(amount>=0){
                    String res = formatAmount(amount);
                    etAmount.setText(res);
                    etAmount.setSelection(etAmount.getText().length());
                }
            }
        });
        btn_minus = (ImageButton)findViewById(R.id.increse_minus);
        btn_minus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Integer am = getAmount(etAmount.getText().toString());
                Integer amount =  am - 1000;

                // A step that would go below zero is ignored, e.g. 800 stays 800 instead of
                // becoming -200.
                if(amount>=0){
                    String res = formatAmount(amount);
                    etAmount.setText(res);
                    etAmount.setSelection(etAmount.getText().length());
                }
            }
        });
    }

    /**
     * Empty text gives 0. Commas and the locale's grouping separator are stripped before parsing,
     * and text that still can't be parsed (non-digits, out of int range) also gives 0.
     */
    private Integer getAmount(String am){
        Integer amount = 0;
        if(am.length()==0) return amount;

        if(am.contains(","))
            am = am.replaceAll(",","");
        // formatAmount groups with the default locale's separator
        am = am.replace(String.valueOf(DecimalFormatSymbols.getInstance().getGroupingSeparator()), "");
        try
        {
            amount = Integer.parseInt(am);
        } catch(NumberFormatException e)
        {
            e.printStackTrace();
        }

        return amount;
    }
    
    private String formatAmount(Integer am){
        // Groups thousands, e.g. 1234567 becomes "1,234,567". DecimalFormat uses the default
        // locale's grouping separator, which getAmount strips too.
        DecimalFormat df = new DecimalFormat("#,###,###");
        return df.format(am);
    }

    /**
     * Round-trips the field through getAmount and formatAmount, so the label shows a normalised
     * figure, e.g. empty text shows 0.
     */
    private void setPaymentAmount(){
        String amount = formatAmount(getAmount(etAmount.getText().toString()));
        String summary = getString(R.string.increase_credit_payment)+" "+amount+" "+getString(R.string.summary_amount_cap);
        btn_pay.setText(summary);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
