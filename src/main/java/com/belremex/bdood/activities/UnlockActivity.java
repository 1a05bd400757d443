/*
 * A fragment built on BluetoothFragment that fetches a bike's Bluetooth MAC from the web service,
 * starts the inherited unlock flow, and reports every outcome to its host as a Bundle.
 * getRentQRCode starts the sequence, and handleMessage turns inherited Bluetooth messages into
 * result bundles. The host must implement OnResultAvailable, because onAttach casts the context to
 * it and throws ClassCastException otherwise.
 */
package com.belremex.bdood.activities;

import android.app.Activity;
import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.com.pakcharkh.bdood.R;
import com.belremex.bdood.activities.fragments.BluetoothFragment;
import com.belremex.bdood.network.WebService;

import org.json.JSONException;
import org.json.JSONObject;

public class UnlockActivity extends BluetoothFragment {

    ProgressBar progressBar;
    private View frView;
    private final String TAG = "TAG_Unlock2Activity";
    /**
     * Host callback, set in onAttach. onCreateView falls back to the view's context only while it
     * is still null.
     */
    OnResultAvailable result;


    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState );
        frView = inflater.inflate(R.layout.activity_unlock2, container, false);

        progressBar = (ProgressBar) frView.findViewById(R.id.unlock_progress);
        progressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.bidod), PorterDuff.Mode.SRC_IN);

        if(result==null)
            result = (OnResultAvailable) frView.getContext();

        return frView;
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        result = (OnResultAvailable) context;
    }

    /**
     * Code 100 decrements the inherited mTimeout on each connecting tick. Code 404 reports success
     * with the MAC, 440 reports a Bluetooth failure with errCode 100, and 430 reports an unlock
     * failure with errCode taken from msg.arg1. Exceptions thrown while reporting are swallowed,
     * and any other code is handled only by super.
     */
    @Override
    protected void handleMessage(Message msg)
    {
        super.handleMessage(msg);
        switch (msg.what){
            case 100: // connecting
                this.mTimeout -= 1;
                break;
            case 404:
                try {//SUCCESS
                    Bundle bundle = new Bundle();
                    bundle.putString("result","UNLOCK_OK");
                    // bluetoothAddress is the inherited field that getRentQRCode filled with the
                    // MAC.
                    bundle.putString("bike_mac", bluetoothAddress);
                    result.setFragResult(bundle);
                }catch (Exception ex){

                }
                break;
            case 440: // bluetooth failed
                try {
                    Bundle bundle = new Bundle();
                    bundle.putString("result","BLUETOOTH_FAILED");
                    bundle.putInt("errCode",100);
                    result.setFragResult(bundle);
                }catch (Exception ex){

                }
                break;
            case 430: //fail
                try {
                    Bundle bundle = new Bundle();
                    bundle.putString("result","UNLOCK_FAILED");
                    bundle.putInt("errCode",msg.arg1);
                    result.setFragResult(bundle);
                }catch (Exception ex){

                }
                break;
        }
    }


    /**
     * Each bundle carries "result". Its other keys depend on that value: "bike_mac", "errCode", or
     * "code" and "detail".
     */
    public interface OnResultAvailable
    {
        void setFragResult(Bundle bundle);
    }


    /**
     * Asks for the MAC of the inherited bikeNo. On success it stores the MAC and calls initUnlock,
     * and on failure it reports ERROR_GET_RENT_CODE.
     */
    public void getRentQRCode() {

        WebService.getInstance().getMac(bikeNo, new WebService.WSObserver() {
            @Override
            public void onSuccess(Object response) {
                super.onSuccess(response);
                Log.i(TAG, "get rent succeed");
                try {
                    JSONObject jo = ((JSONObject) response);
                    // A missing "mac" key throws JSONException, which is only printed, so neither
                    // the unlock nor a result to the host happens.
                    bluetoothAddress = jo.getString("mac");
                    Log.i(TAG, "start unlocking...");
                    initUnlock();
                } catch (JSONException ej) {
                    ej.printStackTrace();
                }
            }

            @Override
            public void onFailed(int code, final String detail) {
                super.onFailed(code, detail);
                // getActivity() is null once the fragment is detached: nothing is left to tell.
                Activity host = getActivity();
                if (host == null)
                    return;
                host.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Bundle bundle = new Bundle();
                        bundle.putString("result", "ERROR_GET_RENT_CODE");
                        // code and detail are passed on unchanged from the web service's failure
                        // callback.
                        bundle.putInt("code", code);
                        bundle.putString("detail", detail);
                        result.setFragResult(bundle);
                    }
                });
            }
        });
    }
}
