/*
 * Lets a user report faults on one bike: eight image buttons toggle failure types, the scan button
 * or the "bike_no" extra supplies the bike number, and a camera button adds an optional photo.
 * keyHandle records each toggle in the selected map, and onActivityResult fills mBikeNo or
 * failurePicTaken from the two activities this screen starts; the submit listener then reads all
 * three. Submit sends the number, the chosen messages and the free text through
 * WebService.reportFailure. If a photo exists, it then uploads the photo against the returned
 * failureId before the screen closes. The submit button stays disabled while these requests run.
 */
package com.belremex.bdood.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.com.pakcharkh.bdood.R;
import com.belremex.bdood.network.WebService;
import com.robertlevonyan.views.customfloatingactionbutton.FloatingActionButton;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ReportFailureActivity extends baseApp {
    /**
     * The two request codes let onActivityResult tell a finished scan (101) from a finished camera
     * capture (102).
     */
    private final int REQUEST_FOR_SCAN = 101;
    private final int REQUEST_FOR_PIC_CAMERA = 102;

    String mBikeNo;
    Bitmap failurePic;
    /**
     * One name is used in three places: it is sent to Camera_capture, read back by readFailurePic,
     * and uploaded after a successful report, all from the app's files directory.
     */
    String fileName = "failure_image.jpg";
    /**
     * Set to true only after the photo file decodes into a bitmap. It decides whether a successful
     * report is followed by an upload.
     */
    Boolean failurePicTaken = false;

    /**
     * btns and btnFunc share indices, so btns[i] reports the message btnFunc[i]. Index 7 is the
     * button that shows the free-text panel instead of adding a message.
     */
    ImageButton[] btns;     // all of the Failure list buttons
    /**
     * Used to map btns list and failure msg array to together given the position
     * of the button in the list
     */
    String[] btnFunc;

    // indicates if a failure is selected by the user
    HashMap<String, Boolean> selected = new HashMap<>();

    ProgressBar progressBar;
    Button btnSubmit;
    ImageView iv_failure;
    LinearLayout other_ll;
    EditText others_et;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_failure);
        // Forces right-to-left layout for this screen whatever the device locale is.
        getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);

        setTitle(getResources().getString(R.string.failure_title));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        progressBar = (ProgressBar) findViewById(R.id.failure_progress);
        progressBar.setVisibility(View.GONE);
        // SRC_IN tints the indeterminate spinner in the bidod colour.
        progressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.bidod),
                android.graphics.PorterDuff.Mode.SRC_IN);

        // initializing the failure buttons to their respective resource ID
        btns = new ImageButton[8];
        // Both arrays hold eight slots and are filled pairwise below. Adding a button means
        // growing both arrays and checking keyHandle's special index 7. If two message strings are
        // equal, their buttons share one key in selected.
        btnFunc = new String[8];
        btns[0] = (ImageButton) findViewById(R.id.fail_key1);
        btnFunc[0] = getString(R.string.failure_func1_msg);
        btns[1] = (ImageButton) findViewById(R.id.fail_key2);
        btnFunc[1] = getString(R.string.failure_func2_msg);
        btns[2] = (ImageButton) findViewById(R.id.fail_key3);
        btnFunc[2] = getString(R.string.failure_func3_msg);
        btns[3] = (ImageButton) findViewById(R.id.fail_key4);
        btnFunc[3] = getString(R.string.failure_func4_msg);
        btns[4] = (ImageButton) findViewById(R.id.fail_key5);
        btnFunc[4] = getString(R.string.failure_func5_msg);
        btns[5] = (ImageButton) findViewById(R.id.fail_key6);
        btnFunc[5] = getString(R.string.failure_func6_msg);
        btns[6] = (ImageButton) findViewById(R.id.fail_key7);
        btnFunc[6] = getString(R.string.failure_func7_msg);
        btns[7] = (ImageButton) findViewById(R.id.fail_key8);
        btnFunc[7] = getString(R.string.failure_func8_msg);

        LinearLayout layout = (LinearLayout) findViewById(R.id.fail_scan_ll);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            if (bundle.containsKey("qr_scan")) {
                // A "qr_scan" value of "no" hides the scan row, so the bike number can then come
                // only from "bike_no". A missing key or any other value keeps the row visible.
                if (bundle.getString("qr_scan").equals("no")) {
                    layout.setVisibility(View.GONE);
                }
            }
            if (bundle.containsKey("bike_no")) {
                // Presets the bike number; a later scan result overwrites it.
                mBikeNo = bundle.getString("bike_no");
            }
        }

        // initializing widgets
        other_ll = (LinearLayout) findViewById(R.id.fail_other_ll);
        // The free-text panel starts hidden and is shown only while button index 7 is selected.
        other_ll.setVisibility(View.GONE);
        others_et = (EditText) findViewById(R.id.fail_other_desc);
        others_et.clearFocus();
        btnSubmit = (Button) findViewById(R.id.fail_submit);


        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fail_qrscan);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent it = new Intent(ReportFailureActivity.this, ScanActivity.class);
                // The scanned code returns through onActivityResult under REQUEST_FOR_SCAN.
                startActivityForResult(it, REQUEST_FOR_SCAN);
                overridePendingTransition(R.anim.slide1, R.anim.slide1_out);
            }
        });

        ImageButton btn = (ImageButton) findViewById(R.id.fail_takepic);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent(ReportFailureActivity.this, Camera_capture.class);

                Bundle params = new Bundle();
                // Size and file name go to Camera_capture as extras. readFailurePic later looks up
                // the same fileName in the app's files directory.
                params.putInt("width", 800);
                params.putInt("height", 600);
                params.putString("fileName", fileName);
                it.putExtras(params);

                startActivityForResult(it, REQUEST_FOR_PIC_CAMERA);
                overridePendingTransition(R.anim.slide1, R.anim.slide1_out);
            }
        });

        iv_failure = (ImageView) findViewById(R.id.fail_picture);

        // submit the reported failure to the server
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The bike number is checked before the selection. With no number, the bike-id
                // toast shows even when nothing is selected either.
                if ((mBikeNo != null) && (mBikeNo.length() != 0)) {
                    String text = others_et.getText().toString();
                    // A button toggled on and then off keeps a false entry, so only a true one counts.
                    if (selected.containsValue(true) || (text.length() > 0)) {
                        ArrayList<String> failureList = new ArrayList<String>();
                        // HashMap order is unspecified, so failureList need not follow button
                        // order. Example: tapping key 1, then key 3, then key 1 again leaves
                        // {msg1=false, msg3=true}, which yields the list [msg3].
                        for (HashMap.Entry<String, Boolean> entry : selected.entrySet()) {
                            String func = entry.getKey();
                            Boolean val = entry.getValue();

                            if (val == true)
                                failureList.add(func);
                        }



                        // Disabling and greying the button (MULTIPLY with grey) blocks a second
                        // submit while the request is pending. Each callback path below undoes
                        // both.
                        btnSubmit.setEnabled(false);
                        btnSubmit.getBackground().setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
                        progressBar.setVisibility(View.VISIBLE);

                        // The text is sent even when empty, and failureList is empty when only
                        // free text was given.
                        WebService.getInstance().reportFailure(mBikeNo, failureList, text, new WebService.WSObserver() {
                            @Override
                            public void onFailed(int errCode, String errMsg) {
                                // A failed report is told before the screen closes.
                                super.onFailed(errCode, errMsg);
                                // The view changes are posted through runOnUiThread so they run on
                                // the UI thread, whichever thread calls the observer.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        btnSubmit.setEnabled(true);
                                        btnSubmit.getBackground().setColorFilter(null);
                                        progressBar.setVisibility(View.GONE);

                                        Toast.makeText(getApplicationContext(), getString(R.string.login2_connection_error), Toast.LENGTH_LONG).show();
                                        // A failed report also closes the screen, so the user must
                                        // reopen it to try again.
                                        finish();
                                    }
                                });
                            }

                            @Override
                            public void onSuccess(Object data) {
                                super.onSuccess(data);
                                JSONObject jo = (JSONObject)data;
                                try {
                                    // The response is cast to JSONObject, and its "failureId" keys
                                    // the photo upload.
                                    final String failureId = jo.getString("failureId");
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            /**
                                             * if a failure picture is taken, try to upload it
                                             */
                                            if (failurePicTaken) {
                                                // This is the same path readFailurePic decoded, so
                                                // the uploaded file is the photo shown in
                                                // iv_failure.
                                                String filePath = getApplicationContext().getFilesDir().toString();
                                                File file =new File(filePath, fileName);
                                                WebService.getInstance().uploadFailurePic(failureId, file,
                                                new WebService.WSObserver() {
                                                    @Override
                                                    public void onFailed(int errCode, String errMsg) {
                                                        // The report has already succeeded at this point, so
                                                        // a failed upload closes the screen without a toast.
                                                        super.onFailed(errCode, errMsg);
                                                        runOnUiThread(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                btnSubmit.setEnabled(true);
                                                                btnSubmit.getBackground().setColorFilter(null);
                                                                progressBar.setVisibility(View.GONE);

                                                                finish();
                                                            }
                                                        });
                                                    }

                                                    @Override
                                                    public void onSuccess(Object data) {
                                                        super.onSuccess(data);
                                                        runOnUiThread(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                btnSubmit.setEnabled(true);
                                                                btnSubmit.getBackground().setColorFilter(null);
                                                                progressBar.setVisibility(View.GONE);

                                                                finish();
                                                            }
                                                        });
                                                    }
                                                });
                                            } else {
                                                // With no photo, the screen closes right after the
                                                // report succeeds.
                                                btnSubmit.setEnabled(true);
                                                btnSubmit.getBackground().setColorFilter(null);
                                                progressBar.setVisibility(View.GONE);

                                                finish();
                                            }
                                        }
                                    });
                                } catch (JSONException e) {
                                    // If "failureId" is missing, only the stack trace is printed.
                                    // No UI runnable is posted, so the button stays disabled, the
                                    // spinner stays visible, and the screen stays open.
                                    e.printStackTrace();
                                }
                            }
                        });
                    } else {
                        Toast.makeText(getApplicationContext(), getString(R.string.failure_selection_required), Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), getString(R.string.failure_bike_id_required), Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * This function is called every time one of the failure buttons are clicked.
     * this method finds which button is clicked, and depending on its selected state
     * either selects or unselects it. If "Other" failure button is clicked, the failure
     * text widget is either shown or hidden depending on its initial state.
     * @param view An instance of the failure buttons clicked by the user
     */
    public void keyHandle(View view) {
        // Finds the tapped button by comparing view IDs across all eight entries. Example: the
        // first tap on fail_key3 matches i = 2, finds it unselected, stores btnFunc[2] = true and
        // marks it selected. A second tap stores false and clears it.
        for (Integer i = 0; i < btns.length; i++) {
            if (btns[i].getId() == view.getId()) {
                if (view.isSelected()) {
                    // Index 7 never enters selected, so choosing it alone does not pass submit's
                    // check; only non-empty text in others_et does.
                    if (i != 7)
                        selected.put(btnFunc[i], false);

                    view.setSelected(false);
                } else {
                    if (i != 7)
                        selected.put(btnFunc[i], true);

                    view.setSelected(true);
                }

                // Runs after the toggle above, so the panel follows the new state: shown when
                // index 7 becomes selected, hidden when it is cleared.
                if (view.getId() == btns[7].getId()) {
                    if (view.isSelected()) {
                        other_ll.setVisibility(View.VISIBLE);
                    } else {
                        other_ll.setVisibility(View.GONE);
                    }
                }

            }
        }
    }

    /**
     * This function is a unified call back fired when related Activity are finished.
     * Here the returned result from the activity is read from an Intent and
     * properly processed if needed.
     * @param requestCode It indicates which request is initiated and which activity
     *                    has finished.
     * @param resultCode indicates whether the activity has finished with result or
     *                   has been cancelled
     * @param data if the called activity returns some data, this parameter contains
     *             it.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only RESULT_OK results are used, so a cancelled scan or capture leaves mBikeNo and the
        // photo state unchanged.
        if ((requestCode == REQUEST_FOR_SCAN) && (resultCode == RESULT_OK)) {
            Bundle res = data.getExtras();
            if (res != null) {
                String barcode = res.getString("result");
                // A code containing "bid=" has the fixed link prefix removed, leaving the text
                // after "bid=" when the prefix matches exactly. A code without "bid=" is used as
                // it is.
                if (barcode.contains("bid="))
                    barcode = barcode.replace("http://www.bikeshare.example/download/app.html?bid=","");
                mBikeNo = barcode;
            }
        } else if ((requestCode == REQUEST_FOR_PIC_CAMERA) && (resultCode == RESULT_OK)) {
            // This local hides the failurePic field. A null result, when the file is missing or
            // cannot be decoded, leaves failurePicTaken and the image unchanged.
            Bitmap failurePic = readFailurePic();
            if (failurePic != null) {
                iv_failure.setImageBitmap(failurePic);
                failurePicTaken = true;
            }
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The up arrow behaves like the back button.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * Read the taken picture from internal and return as a Bitmap
     * @return the failure picture stored inside internal memory, or <b>null</b> if failure happens.
     */
    Bitmap readFailurePic() {
        String filePath = getApplicationContext().getFilesDir().toString();
        File file =new File(filePath, fileName);

        Bitmap bitmap = null;
        try {
            FileInputStream fis = new FileInputStream(file);
            // decodeStream returns null for data it cannot decode. A missing file raises
            // FileNotFoundException, which is caught as an IOException, so both cases return null.
            bitmap = BitmapFactory.decodeStream(fis);
            fis.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return bitmap;
    }
}
