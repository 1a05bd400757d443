/*
 * Shows a membership fee and an account charge taken from the intent extras, and keeps the charge
 * field grouped in thousands while the user types. The pay button is labelled with the sum of the
 * two amounts. Pressing it waits three seconds on a worker thread, then marks the stored user with
 * id 1 as "state4" and returns RESULT_OK with the entered amounts. membershipFee and accountCharge
 * hold unformatted strings that getTotalAmount parses.
 */
package com.belremex.bdood.activities.fragments;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;

import com.com.pakcharkh.bdood.R;
import com.belremex.bdood.entity.User;

import java.text.DecimalFormat;

public class MembershipActivity extends AppCompatActivity {
    EditText et_accountCharge, et_membership;
    String membershipFee;
    String  accountCharge;
    Button button;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_membership);
        getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        Bundle bundle = getIntent().getExtras();
        bundle.getString("userID");
        // Both amounts arrive as strings and are parsed only when formatted or summed.
        membershipFee = bundle.getString("membershipFee");
        accountCharge = bundle.getString("accountCharge");

        et_membership = (EditText) findViewById(R.id.login4_membershipFee);
        et_accountCharge = (EditText) findViewById(R.id.login4_accountCharge);
        final ProgressBar progressBar = (ProgressBar) findViewById(R.id.login4_progress);
        progressBar.setVisibility(View.GONE);
        progressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.bidod), PorterDuff.Mode.SRC_IN);
        button = (Button) findViewById(R.id.login4_button);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button stays disabled until the result is ready, so repeated taps can't
                // start several threads.
                button.setEnabled(false);
                progressBar.setVisibility(View.VISIBLE);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The two sleeps add up to a 3 s delay before the UI thread finishes
                            // the activity.
                            Thread.sleep(2000);
                            Thread.sleep(1000);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    button.setEnabled(true);
                                    progressBar.setVisibility(View.GONE);
                                    User user = User.findById(User.class, 1L);
                                    user.state = "state4";
                                    user.save();
                                    Intent intent = new Intent();
                                    Bundle b = new Bundle();
                                    // The bundle carries the field texts as displayed, so
                                    // "membership" and "charge" may contain grouping separators.
                                    b.putString("membership",et_membership.getText().toString());
                                    b.putString("charge",et_accountCharge.getText().toString());
                                    b.putString("payment","ok");
                                    intent.putExtras(b);
                                    setResult(RESULT_OK, intent);
                                    finish();
                                }
                            });
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }).start();

            }
        });
        et_accountCharge.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Detached while rewriting, so the setText below does not re-enter this method; it
                // is reattached afterwards.
                et_accountCharge.removeTextChangedListener(this);

                try {
                    String originalString = s.toString();

                    Integer longval;
                    // Example: typing turns "12,3456" into "123456", which is parsed, shown as
                    // "123,456" and stored in accountCharge without commas.
                    if (originalString.contains(",")) {
                        originalString = originalString.replace(",", "");
                    }
                    longval = 0;
                    try {
                        // Text that is not a whole number in int range (empty, letters, above
                        // 2147483647) leaves longval at 0. The field then shows 0 while
                        // accountCharge keeps the comma-stripped text, which getTotalAmount counts
                        // as 0.
                        longval = Integer.parseInt(originalString);
                    }
                    catch (Exception err) {
                    }
                    String formattedString = formatAmount(longval);
                    et_accountCharge.setText(formattedString);
                    // Puts the cursor at the end, because replacing the text moves it to the
                    // start.
                    et_accountCharge.setSelection(et_accountCharge.getText().length());
                    accountCharge = originalString;
                } catch (NumberFormatException nfe) {
                    nfe.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                et_accountCharge.addTextChangedListener(this);
                changeButtonCaption();
            }
        });

        try {
            et_membership.setText(formatAmount(Integer.parseInt(membershipFee)));
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // The watcher is already attached, so this setText also stores the charge and sets the
            // button caption the first time. If accountCharge doesn't parse, the caption keeps its
            // layout text.
            et_accountCharge.setText(formatAmount(Integer.parseInt(accountCharge)));
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each part that fails to parse counts as 0; for example, fee "50000" and charge "100000" give
     * 150000.
     */
    private int getTotalAmount() {
        int membershipAmount = 0;
        try {
            membershipAmount = Integer.parseInt(membershipFee);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        int accountChargeAmount = 0;
        try {
            accountChargeAmount = Integer.parseInt(accountCharge);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return membershipAmount+accountChargeAmount;
    }

    private String formatAmount(Integer amount) {
        // Groups digits in threes using the default locale's separator: 1234567 becomes
        // "1,234,567" where that separator is a comma.
        DecimalFormat formatter = new DecimalFormat("#,###,###");
        return formatter.format(amount);
    }

    private void changeButtonCaption() {
        String amount = formatAmount(getTotalAmount());
        // The caption is the payment label, the formatted total and the unit label, separated by
        // spaces.
        String buttonString = getString(R.string.login4_payment)+" "+amount+" "+getString(R.string.login4_unit);
        button.setText(buttonString);
    }

    public enum PAYMENT_RESULT {PAYMENT_NONE, PAYMENT_FAILED, PAYMENT_OK};

}
