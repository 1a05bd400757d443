/*
 * Client for the rental backend's HTTP API. Each public method builds a JSON body or takes a file,
 * hands it to one of three async helpers that start a background thread, and relays the result to
 * a caller-supplied WSObserver. The two POST helpers parse the reply into a JSONObject and treat a
 * respcode of "0000" as success, passing the "data" member onward; any other respcode is parsed as
 * an int and reported through onFailed with respdesc as the message. Local failures use -1 for
 * transport or HTTP status problems, with the text taken from mHttpError, and -2 for errors
 * building or reading JSON. The token set by setToken, the first Set-Cookie value received and
 * mHttpError live on the instance, so callers share them only through the singleton from
 * getInstance.
 */
package com.belremex.bdood.network;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;

import com.feilai.utilities.MyJSONObject;
import com.feilai.utilities.SystemUtil;
import com.google.android.gms.maps.model.LatLng;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no locks: the public methods may be called from any thread, and each request's own work
 * and callbacks run on a new worker thread.
 */
public class WebService {

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // PUBLIC METHODS
    ////////////////////////////////////////////////////////////////////////////////////////////////

    public void getRentCode(int requestCode, String bikeNo, final WSObserver observer){

        // Every public JSON method has the same three steps: build the body, start the async POST,
        // and forward its outcome to the caller's observer. If the body can't be built, the
        // failure is reported at once on the caller's thread.
        try {
            JSONObject body = createJsonObject();
            body.put("bike_no", bikeNo);

            // This is the only request sent to the URL_BDODVPS host; every other method posts to
            // URL_BDODLOCAL. The requestCode argument is not put into the body.
            httpPostDataAsycn(URL_BDODVPS+"/getblemac", body, new HttpObserve() {
                @Override
                public void onSucceed(Object data, Object serverObject) {
                    if (observer != null) {
                        // data is the reply's "data" member as org.json returns it (a JSONObject,
                        // a JSONArray or a plain value), or null when the reply had no such
                        // member. The full reply object is dropped here.
                        observer.onSuccess(data);
                    }
                }

                @Override
                public void onFailed(int code, String message) {
                    if (observer != null) {
                        observer.onFailed(code, message);
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
            // A JSONException can only come from put while building the body, so nothing has been
            // sent yet. The -2 failure is delivered synchronously, before this method returns.
            if (observer!=null) {
                observer.onFailed(-2, "JSON ERROR");
            }
        }
    }


    public void getMac(String lockSerial, final WSObserver observer) {

        try {
            JSONObject body = createJsonObject();
            body.put("lockSerial", lockSerial);

            // Posts lockSerial alone to the lock/getblemac path of the rental host. Whatever the
            // server puts in data is passed on unchanged.
            httpPostDataAsycn(URL_BDODLOCAL+"/lock/getblemac", body, new HttpObserve() {
                @Override
                public void onSucceed(Object data, Object serverObject) {
                    if (observer != null) {
                        observer.onSuccess(data);
                    }
                }

                @Override
                public void onFailed(int code, String message) {
                    if (observer != null) {
                        observer.onFailed(code, message);
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
            if (observer!=null) {
                observer.onFailed(-2, "JSON ERROR");
            }
        }
    }

    public void register(String mobileNumber, double gpsN, double gpsE, final WSObserver observer) {

        try {
            JSONObject body = createJsonObject();
            body.put("mobileNumber", mobileNumber);
            // gpsN and gpsE are put as doubles, so they travel as JSON numbers, not as quoted
            // strings.
            body.put("gpsN", gpsN);
            body.put("gpsE", gpsE);

            Log.i(TAG, "calling register1");
            // Clearing the token before the thread starts makes this request, and every later one
            // until setToken is called again, carry the placeholder Authorization header instead
            // of a Bearer token.
            tokenString = "";
            httpPostDataAsycn(URL_BDODLOCAL+"/user/register", body, new HttpObserve() {
                @Override
                public void onSucceed(Object data, Object serverObject) {
                    Log.i(TAG, "calling onSuccess...");
                    if (observer != null) {
                        observer.onSuccess(data);
                    }
                }

                @Override
                public void onFailed(int code, String message) {
                    Log.i(TAG, "calling onFailed...");
                    if (observer != null) {
                        observer.onFailed(code, message);
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
            Log.i(TAG, "ERROR:");
            if (observer!=null) {
                observer.onFailed(-2, "JSON ERROR");
            }
        }
    }
    public void confitmRegister(String mobileNumber, String verificationCode, final WSObserver observer) {

        try {
            JSONObject body = createJsonObject();
            body.put("mobileNumber", mobileNumber);
            body.put("verificationCode", verificationCode);
            // mobileNumber and verificationCode are both sent as strings in one body. The observer
            // gets the reply's data member or a failure code, as for every other POST here.
            httpPostDataAsycn(URL_BDODLOCAL+"/user/confirm-mobile-number", body, new HttpObserve() {
                @Override
                public void onSucceed(Object data, Object serverObject) {
                    if (observer != null) {
                        observer.onSuccess(data);
                    }
                }

                @Override
                public void onFailed(int code, String message) {
                    if (observer != null) {
                        observer.onFailed(code, message);
                    }
                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
            if (observer!=null) {
                observer.onFailed(-2, "JSON ERROR");
            }
        }
    }
    public void registerInfo(String userId, String firstName, String lastName, String nationalCode, final WSObserver observer  ) {

        try {
            JSONObject body = createJsonObject();
            body.put("userId", userId);
            body.put("firstName", firstName);
            body.put("lastName", lastName);
            body.put("nationalCode", nationalCode);
            // All four fields are sent as strings under these exact key names. membership uses
            // different short keys for the same kind of values.
            httpPostDataAsycn(URL_BDODLOCAL+"/user/edit-info", body, new HttpObserve() {
                @Override
                public void onSucceed(Object data, Object serverObject) {
                    if (observer != null) {
                        observer.onSuccess(data);
                    }
                }

                @Override
                public void onFailed(int code, String message) {
                    if (observer != null) {
                        observer.onFailed(code, message);
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
            if (observer!=null) {
                observer.onFailed(-2, "JSON ERROR");
            }
        }
    }
    public void uploadNaCardPic(String userId, File picFile, final WSObserver observer) {

        try {

            // picFile is sent as the multipart part named "file". The request carries only that
            // part plus the Authorization and cookie headers; userId is not part of it.
            httpPostDataFileAsycn(URL_BDODLOCAL+"/user/upload-national-card-pic", picFile, new HttpObserve() {
                @Override
                public void onSucceed(Object data, Object serverObject) {
                    if (observer != null) {
                        observer.onSuccess(data);
                    }
                }

                @Override
                public void onFailed(int code, String message) {
                    if (observer != null) {
                        observer.onFailed(code, message);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            if (observer!=null) {
                // A local failure reports the same -2 code and message here as on the JSON paths,
                // so an observer reads a failed upload start the same way as a failed body build.
                observer.onFailed(-2, "JSON ERROR");
            }
        }
    }

    public void login(String userId, String password, final WSObserver observer){

        try {
            JSONObject body = createJsonObject();
            body.put("userId", userId);
            body.put("password", password);
            // The credentials travel in the JSON body. The request logging in httpPostData prints
            // only the body's field names, not these values. Nothing from the reply is stored
            // here; a token takes effect only once it is passed to setToken.
            httpPostDataAsycn(URL_BDODLOCAL+"/user/login", body, new HttpObserve() {
                @Override
                public void onSucceed(Object data, Object serverObject) {
                    if (observer != null) {
                        observer.onSuccess(data);
                    }
                }

                @Override
                public void onFailed(int code, String message) {
                    if (observer != null) {
                        observer.onFailed(code, message);
                    }
                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
            if (observer!=null) {
                observer.onFailed(-2, "JSON ERROR");
            }
        }
    }


    public void logout(final WSObserver observer) {
        try {
            JSONObject body = createJsonObject();
            // Sends an empty body. The current token and cookie are still attached by
            // httpPostData, and neither is cleared here, whatever the server replies.
            httpPostDataAsycn(URL_BDODLOCAL+"/user/logout", body, new HttpObserve() {
                @Override
                public void onSucceed(Object data, Object serverObject) {
                    if (observer != null) {
                        observer.onSuccess(data);
                    }
                }

                @Override
                public void onFailed(int code, String message) {
                    if (observer != null) {
                        observer.onFailed(code, message);
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
            if (observer!=null) {
                observer.onFailed(-2, "JSON ERROR");
            }
        }
    }
    public void uploadProfilePic(String userId, File picFile, final WSObserver observer){

        try {

            // Same multipart upload as uploadNaCardPic, to the profile-picture path. userId does
            // not appear in the URL or the body.
            httpPostDataFileAsycn(URL_BDODLOCAL+"/user/upload-profile-pic", picFile, new HttpObserve() {
                @Override
                public void onSucceed(Object data, Object serverObject) {
                    if (observer != null) {
                        observer.onSuccess(data);
                    }
                }

                @Override
                public void onFailed(int code, String message) {
                    if (observer != null) {
                        observer.onFailed(code, message);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            if (observer!=null) {
                observer.onFailed(-2, "JSON ERROR");
            }
        }


    }
    public void getProfilePic(String userId, final WSObserver observer){

        try {

            // Uses the GET helper, which succeeds only for an image/jpeg reply. The data passed on
            // is then a decoded Bitmap, not JSON, and there is no respcode check on this path.
            httpGetDataFileAsync(URL_BDODLOCAL+"/user/get-profile-pic", new HttpObserve() {
                @Override
                public void onSucceed(Object data, Object serverObject) {
                    if (observer != null) {
                        observer.onSuccess(data);
                    }
                }

                @Override
                public void onFailed(int code, String message) {
                    if (observer != null) {
                        observer.onFailed(code, message);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            if (observer!=null) {
                observer.onFailed(-2, "IMAGE ERROR");
            }
        }


    }
    public void reportFailure(String lockSerial, ArrayList<String> types, String description, final WSObserver observer){

        try {
            JSONObject body = createJsonObject();
            body.put("lockSerial", lockSerial);
            // types becomes a JSON array under the key "type", one string per element in list
            // order. For example, ["brake","chain"] is sent as "type":["brake","chain"], and an
            // empty list sends an empty array.
            JSONArray array = new JSONArray();
            for (String type : types) {
                array.put(type);
            }
            body.put("type", array);
            body.put("description", description);
            httpPostDataAsycn(URL_BDODLOCAL+"/maintenance/report-failure", body, new HttpObserve() {
                @Override
                public void onSucceed(Object data, Object serverObject) {
                    if (observer != null) {
                        observer.onSuccess(data);
                    }
                }

                @Override
                public void onFailed(int code, String message) {
                    if (observer != null) {
                        observer.onFailed(code, message);
                    }
                }
            });


        } catch (JSONException e) {
            e.printStackTrace();
            if (observer!=null) {
                observer.onFailed(-2, "JSON ERROR");
            }

        }
    }

    public void uploadFailurePic(String failureId, File picFile, final WSObserver observer){

        try {

            // failureId is concatenated into the query string as given. For example, 42 gives
            // .../maintenance/upload-failure-pic?failureId=42.
            httpPostDataFileAsycn(URL_BDODLOCAL+"/maintenance/upload-failure-pic?failureId="+failureId, picFile, new HttpObserve() {
                @Override
                public void onSucceed(Object data, Object serverObject) {
                    if (observer != null) {
                        observer.onSuccess(data);
                    }
                }

                @Override
                public void onFailed(int code, String message) {
                    if (observer != null) {
                        observer.onFailed(code, message);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            if (observer!=null) {
                observer.onFailed(-2, "JSON ERROR");
            }
        }
    }

    public void getBikes(LatLng latLng, double deltaBox, String pageSize, String page, final WSObserver observer){

        try {
            JSONObject body = createJsonObject();
            // The search box is a square reaching deltaBox degrees on each side of latLng. For
            // example, 35.70, 51.40 with deltaBox 0.01 gives corners 35.69, 51.39 and 35.71,
            // 51.41.
            body.put("bottomLeftCornerLat", latLng.latitude - deltaBox);
            body.put("bottomLeftCornerLong", latLng.longitude - deltaBox);
            body.put("upRightCornerLat", latLng.latitude + deltaBox);
            body.put("upRightCornerLong", latLng.longitude + deltaBox);
            // page and pageSize are put as strings here, while getTrips, getTurnovers and
            // getMessages put Integers, so the JSON types differ between these endpoints.
            body.put("page", page);
            body.put("pageSize", pageSize);
            httpPostDataAsycn(URL_BDODLOCAL+"/bike/bikes-in-region", body, new HttpObserve() {
                @Override
                public void onSucceed(Object data, Object serverObject) {
                    if (observer != null) {
                        observer.onSuccess(data);
                    }
                }

                @Override
                public void onFailed(int code, String message) {
                    if (observer != null) {
                        observer.onFailed(code, message);
                    }
                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
            if (observer!=null) {
                observer.onFailed(-2, "JSON ERROR");
            }
        }
    }

    public void tripStart(String lockSerial, LatLng startLatLng, String startAddress, final WSObserver observer){
        try {

            JSONObject body = createJsonObject();
            body.put("lockSerial", lockSerial);
            // Latitude and longitude are sent as separate JSON numbers next to the address text.
            // tripEnd uses the same field names plus tripId.
            body.put("latitude", startLatLng.latitude);
            body.put("longitude", startLatLng.longitude);
            body.put("address", startAddress);
            httpPostDataAsycn(URL_BDODLOCAL+"/trip/start", body, new HttpObserve() {
                @Override
                public void onSucceed(Object data, Object serverObject) {
                    if (observer != null) {
                        observer.onSuccess(data);
                    }
                }

                @Override
                public void onFailed(int code, String message) {
                    if (observer != null) {
                        observer.onFailed(code, message);
                    }
                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
            if (observer!=null) {
                observer.onFailed(-2, "JSON ERROR");
            }
        }
    }
    public void tripEnd(String tripId, String lockSerial, LatLng stopLatLng, String stopAddress, final WSObserver observer){
        try {
            JSONObject body = createJsonObject();
            body.put("lockSerial", lockSerial);
            body.put("latitude", stopLatLng.latitude);
            body.put("longitude", stopLatLng.longitude);
            body.put("address", stopAddress);
            // tripId is a string here and is put last. Key order in the body doesn't matter to
            // JSON.
            body.put("tripId", tripId);
            httpPostDataAsycn(URL_BDODLOCAL+"/trip/end", body, new HttpObserve() {
                @Override
                public void onSucceed(Object data, Object serverObject) {
                    if (observer != null) {
                        observer.onSuccess(data);
                    }
                }

                @Override
                public void onFailed(int code, String message) {
                    if (observer != null) {
                        observer.onFailed(code, message);
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
            if (observer!=null) {
                observer.onFailed(-2, "JSON ERROR");
            }
        }
    }

    public void getLockStatus(String lockSerial, final WSObserver observer){
        try {
            JSONObject body = createJsonObject();
            body.put("lockSerial", lockSerial);

            // Posts lockSerial alone. The lock state comes back in the reply's data member, in
            // whatever form the server returns it.
            httpPostDataAsycn(URL_BDODLOCAL+"/lock/get-status", body, new HttpObserve() {
                @Override
                public void onSucceed(Object data, Object serverObject) {
                    if (observer != null) {
                        observer.onSuccess(data);
                    }
                }

                @Override
                public void onFailed(int code, String message) {
                    if (observer != null) {
                        observer.onFailed(code, message);
                    }
                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
            if (observer!=null) {
                observer.onFailed(-2, "JSON ERROR");
            }
        }
    }


    public void getLastTripId(final WSObserver observer){

        try {
            JSONObject body = createJsonObject();
            // The body has no fields. The request carries only the Authorization and cookie
            // headers that httpPostData attaches.
            httpPostDataAsycn(URL_BDODLOCAL+"/trip/get-last-id", body, new HttpObserve() {
                @Override
                public void onSucceed(Object data, Object serverObject) {
                    if (observer != null) {
                        observer.onSuccess(data);
                    }
                }

                @Override
                public void onFailed(int code, String message) {
                    if (observer != null) {
                        observer.onFailed(code, message);
                    }
                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
            if (observer!=null) {
                observer.onFailed(-2, "JSON ERROR");
            }
        }
    }
    public void getTripDetails(String tripId, final WSObserver observer){

        try {
            JSONObject body = createJsonObject();
            // tripId is sent in the body here, whereas the map-picture calls put it into the URL
            // path.
            body.put("tripId", tripId);
            httpPostDataAsycn(URL_BDODLOCAL+"/trip/get-details", body, new HttpObserve() {
                @Override
                public void onSucceed(Object data, Object serverObject) {
                    if (observer != null) {
                        observer.onSuccess(data);
                    }
                }

                @Override
                public void onFailed(int code, String message) {
                    if (observer != null) {
                        observer.onFailed(code, message);
                    }
                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
            if (observer!=null) {
                observer.onFailed(-2, "JSON ERROR");
            }
        }
    }
    public void getTrips(Integer page, Integer pageSize, final WSObserver observer) {

        try {
            JSONObject body = createJsonObject();
            // page and pageSize are Integer objects, so they are put as JSON numbers.
            body.put("page", page);
            body.put("pageSize", pageSize);
            httpPostDataAsycn(URL_BDODLOCAL+"/trip/get-trips", body, new HttpObserve() {
                @Override
                public void onSucceed(Object data, Object serverObject) {
                    if (observer != null) {
                        observer.onSuccess(data);
                    }
                }

                @Override
                public void onFailed(int code, String message) {
                    if (observer != null) {
                        observer.onFailed(code, message);
                    }
                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
            if (observer!=null) {
                observer.onFailed(-2, "JSON ERROR");
            }
        }
    }
    public void getTurnovers(Integer page, Integer pageSize, final WSObserver observer) {

        try {
            JSONObject body = createJsonObject();
            body.put("page", page);
            body.put("pageSize", pageSize);
            // Same paging fields as getTrips, sent to the payment turnover path.
            httpPostDataAsycn(URL_BDODLOCAL+"/payment/get-turnover", body, new HttpObserve() {
                @Override
                public void onSucceed(Object data, Object serverObject) {
                    if (observer != null) {
                        observer.onSuccess(data);
                    }
                }

                @Override
                public void onFailed(int code, String message) {
                    if (observer != null) {
                        observer.onFailed(code, message);
                    }
                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
            if (observer != null) {
                observer.onFailed(-2, "JSON ERROR");
            }
        }
    }

    public void uploadTripMapPic(String tripId, File picFile, final WSObserver observer){
        try {

            // tripId becomes a path segment. For example, 7 gives .../trip/7/upload-map-pic.
            httpPostDataFileAsycn(URL_BDODLOCAL+"/trip/"+tripId+"/upload-map-pic", picFile, new HttpObserve() {
                @Override
                public void onSucceed(Object data, Object serverObject) {
                    if (observer != null) {
                        observer.onSuccess(data);
                    }
                }

                @Override
                public void onFailed(int code, String message) {
                    if (observer != null) {
                        observer.onFailed(code, message);
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
            if (observer!=null) {
                observer.onFailed(-2, "JSON ERROR");
            }
        }
    }

    public void getTripMapPic(final String tripId, final WSObserver observer){
        try {
            createJsonObject();
            httpGetDataFileAsync(URL_BDODLOCAL+"/trip/"+tripId+"/get-map-pic", new HttpObserve() {
                @Override
                public void onSucceed(Object data, Object serverObject) {

                    // httpGetDataFileAsync passes the decoded Bitmap as data, so this callback can
                    // cast it and log its size before forwarding it.
                    Bitmap image = (Bitmap)data;
                    Log.i(TAG, "getTripMapPic["+tripId+"]: "+image.getHeight()+" - "+image.getWidth());
                    if (observer != null) {
                        observer.onSuccess(data);
                    }
                }

                @Override
                public void onFailed(int code, String message) {
                    if (observer != null) {
                        observer.onFailed(code, message);
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
            if (observer!=null) {
                observer.onFailed(-2, "IMAGE ERROR");
            }
        }
    }




    public void getMessages(Integer page, Integer pageSize, final WSObserver observer){

        try {
            JSONObject body = createJsonObject();
            body.put("page", page);
            body.put("pageSize", pageSize);
            // Same paging body as getTrips, sent to the message path.
            httpPostDataAsycn(URL_BDODLOCAL+"/message/get-all-user-message", body, new HttpObserve() {
                @Override
                public void onSucceed(Object data, Object serverObject) {
                    if (observer != null) {
                        observer.onSuccess(data);
                    }
                }

                @Override
                public void onFailed(int code, String message) {
                    if (observer != null) {
                        observer.onFailed(code, message);
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
            if (observer!=null) {
                observer.onFailed(-2, "JSON ERROR");
            }
        }
    }

    public void getPaymentOrderId(String amount, final WSObserver observer) {
        try {
            JSONObject body = createJsonObject();
            // amount is sent as the string it was given, not converted to a number.
            body.put("amount", amount);

            httpPostDataAsycn(URL_BDODLOCAL+"/payment/get-payment-order-id", body, new HttpObserve() {
                @Override
                public void onSucceed(Object data, Object serverObject) {
                    if (observer != null) {
                        observer.onSuccess(data);
                    }
                }

                @Override
                public void onFailed(int code, String message) {
                    if (observer != null) {
                        observer.onFailed(code, message);
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
            if (observer!=null) {
                observer.onFailed(-2, "JSON ERROR");
            }
        }

    }

    public void payRentAmount(String tripId, String rentAmount, final WSObserver observer) {
        try {
            JSONObject body = createJsonObject();
            // Both values are strings. rentAmount goes out exactly as the caller formatted it.
            body.put("tripId", tripId);
            body.put("rentAmount", rentAmount);

            httpPostDataAsycn(URL_BDODLOCAL+"/payment/pay-rent-amount", body, new HttpObserve() {
                @Override
                public void onSucceed(Object data, Object serverObject) {
                    if (observer != null) {
                        observer.onSuccess(data);
                    }
                }

                @Override
                public void onFailed(int code, String message) {
                    if (observer != null) {
                        observer.onFailed(code, message);
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
            if (observer!=null) {
                observer.onFailed(-2, "JSON ERROR");
            }
        }
    }


    public void getUserInfo(final WSObserver observer) {
        try {
            JSONObject body = createJsonObject();

            // Empty body. The user is carried only by the token and cookie headers.
            httpPostDataAsycn(URL_BDODLOCAL+"/user/get-user-info", body, new HttpObserve() {
                @Override
                public void onSucceed(Object data, Object serverObject) {
                    if (observer != null) {
                        observer.onSuccess(data);
                    }
                }

                @Override
                public void onFailed(int code, String message) {
                    if (observer != null) {
                        observer.onFailed(code, message);
                    }
                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
            if (observer!=null) {
                observer.onFailed(-2, "JSON ERROR");
            }

        }
    }

    public void getMembershipOrderId(final WSObserver observer) {
        try {

            JSONObject body = createJsonObject();
            // Empty body, as in getUserInfo, sent to the membership order path.
            httpPostDataAsycn(URL_BDODLOCAL+"/payment/membership-order-id", body, new HttpObserve() {
                @Override
                public void onSucceed(Object data, Object serverObject) {
                    if (observer != null) {
                        observer.onSuccess(data);
                    }
                }

                @Override
                public void onFailed(int code, String message) {
                    if (observer != null) {
                        observer.onFailed(code, message);
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
            if (observer!=null) {
                observer.onFailed(-2, "JSON ERROR");
            }
        }

    }
    public void membership(String userId, double gpsN, double gpsE, String firstName, String lastName, String nationalCode, String email, String gender, WSObserver observer) {
        try {

            JSONObject body = createJsonObject();

            // This body uses the short keys fName, lName and naCode rather than registerInfo's
            // names. userId is not put into it. observer isn't declared final, but the anonymous
            // class can read it because it is never reassigned.
            body.put("gpsN", gpsN);
            body.put("gpsE", gpsE);
            body.put("fName", firstName);
            body.put("lName", lastName);
            body.put("naCode", nationalCode);
            body.put("email", email);
            body.put("gender", gender);
            httpPostDataAsycn(URL_BDODLOCAL+"/registers/register3", body, new HttpObserve() {
                @Override
                public void onSucceed(Object data, Object serverObject) {
                    if (observer != null) {
                        observer.onSuccess(data);
                    }
                }

                @Override
                public void onFailed(int code, String message) {
                    if (observer != null) {
                        observer.onFailed(code, message);
                    }
                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
            if (observer!=null) {
                observer.onFailed(-2, "JSON ERROR");
            }
        }
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // PRIVATE
    ////////////////////////////////////////////////////////////////////////////////////////////////

    private JSONObject createJsonObject() throws JSONException {
        // Every request body starts from a MyJSONObject, so anything that subclass adds applies to
        // all bodies. The declared JSONException is why each caller wraps its body building in a
        // try.
        return new MyJSONObject();
    }

    public void setToken(String token) {
        Log.i(TAG, "setToken called");
        // The token is read on the worker thread when each request's headers are built, so it
        // affects any request whose thread reaches that point after this call. An empty string
        // switches back to the placeholder header.
        this.tokenString = token;
    }

    private boolean successResponse(JSONObject json){
        try {
            // getString returns a numeric respcode as text and throws when the key is missing,
            // which lands in the catch and yields false. Only the exact string "0000" returns
            // true.
            String respcode = json.getString("respcode");
            if (TextUtils.equals(respcode, "0000"))
                return true;

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }
    private void httpPostDataAsycn(final String uri, final JSONObject request, final HttpObserve observer){
        // Without an observer nothing is sent at all, since there would be nobody to report the
        // result to.
        if (observer==null)
            return;

        Log.i(TAG, uri);
        // Each call gets its own thread, so requests run concurrently and their callbacks can
        // arrive in any order, on threads other than the caller's.
        new Thread(new Runnable() {
            @Override
            public void run() {

                // Blocks on the network. It returns a JSONObject for a 200 reply or any 4xx reply;
                // otherwise it returns null and leaves the reason in mHttpError.
                JSONObject jsonObject=httpPostData(uri, request);

                if (jsonObject == null) {
                    // -1 marks a transport or HTTP status failure. The message is the text
                    // httpPostData left in mHttpError, for example "ServerError:503".
                    observer.onFailed(-1, mHttpError);

                } else {

                    Log.i(TAG, "response=" + jsonObject.toString());

                    // start checking respcode
                    try {
                        Log.i(TAG, "checking respcode...");
                        if (jsonObject.has("respcode")){
                            Log.i(TAG, "respcode is null");
                        }
                        // Throws JSONException when respcode is absent, which sends control to the
                        // -2 branch below.
                        String respcode = jsonObject.getString("respcode");

                        // On success the observer gets the data member, or null when it is absent,
                        // plus the whole reply for callers that need other fields.
                        if (respcode.equalsIgnoreCase("0000") ) {
                            observer.onSucceed(jsonObject.has("data")?jsonObject.get("data"):null, jsonObject);
                        } else {
                            // Any other respcode is converted to the failure code. For example,
                            // "1002" becomes 1002 with respdesc as the message. A 4xx reply
                            // arrives here too, because httpPostData parses its body.
                            observer.onFailed(Integer.parseInt(respcode), jsonObject.getString("respdesc"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        observer.onFailed(-2, "ERROR JSON OBJECT");
                    }
                    // end checking respcode
                }
            }
        }).start();
    }
    private void httpGetDataFileAsync(final String uri, final HttpObserve observer){
        if (observer==null)
            return;

        Log.i(TAG, uri);
        new Thread(new Runnable() {
            @Override
            public void run() {

                // Returns the entity of a 200 reply unread, so its content stream is consumed here
                // on the same worker thread.
                HttpEntity httpEntity = httpGetDataFile(uri);

                if (httpEntity == null) {
                    observer.onFailed(-1, mHttpError);

                } else {

                    Log.i(TAG, "response content type =" + httpEntity.getContentType().toString());
                    Log.i(TAG, "response content length =" + httpEntity.getContentLength());

                    try {

                        // only JPEG responses are decoded into a bitmap
                        if(httpEntity.getContentType().getValue().equals("image/jpeg")){
                            // The body is copied into memory in 1024-byte chunks until read
                            // returns -1, then decoded in one step, so the whole image must fit in
                            // memory.
                            InputStream is = httpEntity.getContent();
                            ByteArrayOutputStream baos = new ByteArrayOutputStream();
                            byte[] buffer = new byte[1024];
                            int len1 = 0;
                            while ( (len1 = is.read(buffer)) != -1) {
                                baos.write(buffer, 0, len1);
                            }
                            baos.close();
                            byte[] bytes = baos.toByteArray();
                            Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);

                            observer.onSucceed(bitmap, null);
                        } else {
                            // Any other content type, and any exception while reading or decoding,
                            // both report -1 with the same message, so an observer can't tell
                            // these cases apart.
                            observer.onFailed(-1, "Error in parsing");
                        }

                    } catch (Exception e) {
                        observer.onFailed(-1, "Error in parsing");
                    }
                }
            }
        }).start();
    }
    private void httpPostDataFileAsycn(final String uri, final File picFile, final HttpObserve observer){
        if (observer==null)
            return;

        Log.i(TAG, uri);
        new Thread(new Runnable() {
            @Override
            public void run() {

                // Response handling is the same as in httpPostDataAsycn. The difference is that
                // httpPostDataFile returns null for a 4xx status, so such a reply surfaces as -1
                // instead of the server's respcode.
                JSONObject jsonObject=httpPostDataFile(uri, picFile);

                if (jsonObject == null) {
                    observer.onFailed(-1, mHttpError);

                } else {

                    Log.i(TAG, "response=" + jsonObject.toString());

                    // start checking respcode
                    try {
                        Log.i(TAG, "checking respcode...");
                        if (jsonObject.has("respcode")){
                            Log.i(TAG, "respcode is null");
                        }
                        String respcode = jsonObject.getString("respcode");

                        if (respcode.equalsIgnoreCase("0000") ) {
                            observer.onSucceed(jsonObject.has("data")?jsonObject.get("data"):null, jsonObject);
                        } else {
                            observer.onFailed(Integer.parseInt(respcode), jsonObject.getString("respdesc"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        observer.onFailed(-2, "ERROR JSON OBJECT");
                    }
                    // end checking respcode
                }
            }
        }).start();
    }

    public void setDeviceIMEI(String deviceIMEI) {
        DeviceIMEI = deviceIMEI;
    }

    private JSONObject httpPostData(String uri, JSONObject jsonObject) {

        // Reset first so that a message left by an earlier failed request isn't reported for this
        // one.
        mHttpError = "";

        try {
            // A new DefaultHttpClient is made for each call, so no connection or client-side
            // cookie store carries over. The session cookie reaches later requests only through
            // saveSession and setRequestCookies.
            HttpClient httpClient = new DefaultHttpClient();
            HttpPost httppost = new HttpPost(uri);
            // setRequestCookies uses setHeader, so at most one Cookie header is sent, holding the
            // value saved from the first cookie-bearing reply.
            setRequestCookies(httppost);
            // With no token a fixed placeholder value is sent instead of omitting the
            // Authorization header.
            if (tokenString.length() > 0) {
                Log.i(TAG, "httpPostData: token set");
                httppost.addHeader("Authorization",  "Bearer " + tokenString);
            } else {
                Log.i(TAG, "httpPostData: no token");
                httppost.addHeader("Authorization",  "your token");
            }
            httppost.addHeader("Content-Type", "application/json");
            httppost.addHeader("User-Agent", "imgfornote");

            for (Header header: httppost.getAllHeaders()){
                Log.i(TAG, "httpPostData: httppost.header="+header.getName());
            }
            Log.i(TAG, "httpPostData: uri=" + uri);
            // only the field names: the values can hold the password
            Log.i(TAG, "httpPostData: request fields=" + jsonObject.names());
            Log.i(TAG, "DeviceVersion=" + DeviceVersion);
            Log.i(TAG, "DeviceModel=" + DeviceModel);

            // The body is the JSON text, sent as a UTF-8 string entity to match the
            // application/json header above.
            httppost.setEntity(new StringEntity(jsonObject.toString(), "UTF-8"));

            HttpResponse response = httpClient.execute(httppost);

            int code = response.getStatusLine().getStatusCode();
            Log.i(TAG, "httpPostData: response code=" + code);
            // Only a 200 reply updates the stored cookie. Other 2xx codes such as 201 fall through
            // to the last branch and return null.
            if (code == HttpStatus.SC_OK) {
                saveSession(response);
                String result = EntityUtils.toString(response.getEntity());
                Log.i(TAG, "httpResponse=" + result);
                // A body that isn't valid JSON throws JSONException. It is caught by the generic
                // Exception handler below, which returns null with the exception text in
                // mHttpError.
                return new JSONObject(result);

            } else if (code >= 400 && code < 500) {

                // client errors still carry a JSON body with respcode/respdesc
                String result = EntityUtils.toString(response.getEntity());
                Log.i(TAG, "httpResponse=" + result);
                return new JSONObject(result);

            } else {
                String result = EntityUtils.toString(response.getEntity());
                Log.i(TAG, "httpResponse=" + result);
                // Covers 5xx, 3xx and 2xx other than 200. The body is read only for logging. For
                // example, 503 leaves "ServerError:503".
                mHttpError = "ServerError:" + code;
            }
        } catch (ClientProtocolException e) {
            // ClientProtocolException extends IOException, so it has to be caught first to get its
            // own message.
            mHttpError = "NetworkError";
        } catch (IOException e) {
            mHttpError = "ServerError";
        } catch (Exception e) {
            // Catches everything else, including JSON parse errors and runtime exceptions, so this
            // method returns null instead of throwing.
            mHttpError = e.toString();
        }
        return null;
    }

    private JSONObject httpPostDataFile(String uri, File file) {

        mHttpError = "";

        try {

            HttpClient httpClient = new DefaultHttpClient();
            HttpPost httppost = new HttpPost(uri);
            setRequestCookies(httppost);
            if (tokenString.length() > 0) {
                httppost.addHeader("Authorization",  "Bearer " + tokenString);
            } else {
                httppost.addHeader("Authorization",  "your token");
            }
            httppost.addHeader("User-Agent", "imgfornote");

            for (Header header: httppost.getAllHeaders()){
                Log.i(TAG, "httpPostData: httppost.header="+header.getName());
            }
            Log.i(TAG, "httpPostDataFile: uri=" + uri);
            Log.i(TAG, "DeviceVersion=" + DeviceVersion);
            Log.i(TAG, "DeviceModel=" + DeviceModel);

            // The file goes under the part name "file". No Content-Type header is set by hand,
            // because the built multipart entity supplies its own type with the boundary.
            MultipartEntityBuilder entityBuilder = MultipartEntityBuilder.create();
            entityBuilder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
            entityBuilder.addPart("file", new FileBody(file));
            httppost.setEntity(entityBuilder.build());

            HttpResponse response = httpClient.execute(httppost);

            int code = response.getStatusLine().getStatusCode();
            Log.i(TAG, "httpPostDataFile: response code=" + code);
            // Unlike httpPostData, every non-200 status, 4xx included, ends in null with
            // "ServerError:" plus the code.
            if (code == HttpStatus.SC_OK) {
                saveSession(response);
                String result = EntityUtils.toString(response.getEntity());
                Log.i(TAG, "httpResponse=" + result);
                return new JSONObject(result);
            } else {
                Log.i(TAG, "response=" + response.toString());

                mHttpError = "ServerError:" + code;
            }
        } catch (ClientProtocolException e) {
            mHttpError = "NetworkError";
        } catch (IOException e) {
            mHttpError = "ServerError";
        } catch (Exception e) {
            mHttpError = e.toString();
        }
        return null;
    }
    private HttpEntity httpGetDataFile(String uri) {

        // mHttpError is not reset here, so on success it keeps whatever text the last failing
        // request left. The async caller reads it only when this method returns null, and each
        // failure path writes it first.
        try {
            Log.i(TAG, "httpGetDataFile: uri=" + uri);

            HttpClient httpClient = new DefaultHttpClient();
            HttpGet httpget = new HttpGet(uri);
            // No Cookie header is added to this GET, because setRequestCookies accepts only an
            // HttpPost.
            if (tokenString.length() > 0) {
                httpget.addHeader("Authorization",  "Bearer " + tokenString);
            } else {
                httpget.addHeader("Authorization",  "your token");
            }
            httpget.addHeader("User-Agent", "imgfornote");

            for (Header header: httpget.getAllHeaders()){
                Log.i(TAG, "httpPostData: httpget.header="+header.getName());
            }

            HttpResponse response = httpClient.execute(httpget);

            int code = response.getStatusLine().getStatusCode();
            Log.i(TAG, "httpGetDataFile: response code=" + code);
            if (code == HttpStatus.SC_OK) {
                saveSession(response);

                // The entity is returned with its stream unread; httpGetDataFileAsync reads it.
                return response.getEntity();
            } else {
                Log.i(TAG, "response=" + response.toString());

                mHttpError = "ServerError:" + code;
            }
        } catch (ClientProtocolException e) {
            mHttpError = "NetworkError";
        } catch (IOException e) {
            mHttpError = "ServerError";
        } catch (Exception e) {
            mHttpError = e.toString();
        }
        return null;
    }

    /**
     * save if cookie is set
     *
     * @param response
     */
    private void saveSession(HttpResponse response) {
        // Only the first cookie ever received is kept. Once it is set, later Set-Cookie headers
        // are ignored, and only the first Set-Cookie header of each response is looked at.
        if (cookieSaved != null)
            return;

        Header header = response.getFirstHeader("Set-Cookie");
        if (header != null) {
            String setCookie = header.getValue();
            Log.i(TAG, "saveSession: setCookie received");
            // The header value is stored whole, attributes such as Path included, and sent back
            // unchanged as the Cookie header.
            if (TextUtils.isEmpty(cookieSaved)) {
                cookieSaved = setCookie;
            }
        } else {
            Log.i(TAG, "Set-Cookie is null");
        }
    }

    private void setRequestCookies(HttpPost httpPost) {
        // Nothing is added until saveSession has stored a non-empty value.
        if (!TextUtils.isEmpty(cookieSaved)) {
            httpPost.setHeader("Cookie", cookieSaved);
        }
    }



    ////////////////////////////////////////////////////////////////////////////////////////////////
    // PRIVATE FIELDS
    ////////////////////////////////////////////////////////////////////////////////////////////////

    private static String URL_BDODLOCAL = NetworkConfig.RENTAL_URL;
    /**
     * Both hosts are read from NetworkConfig when the class loads. URL_BDODVPS serves getRentCode;
     * URL_BDODLOCAL serves every other request.
     */
    private static String URL_BDODVPS = NetworkConfig.RENT_CODE_URL;

    private static String URL_UM="https://vendor.example/ibikesrv/App";

    /**
     * Empty means no session. The request builders test length() > 0 to choose between the Bearer
     * header and the placeholder.
     */
    private String tokenString = "";
    private String userString = "1000";

    private final String TAG="TAG_WebService";
    /**
     * Written by the three request builders and read by the async helpers when a builder returns
     * null. The field is shared by every request on this instance, not kept per request.
     */
    private String mHttpError;

    /**
     * Computed once per instance from SystemUtil and used only in the request logs.
     */
    private final String DeviceVersion="Android "+ SystemUtil.getSystemVersion();
    private final String DeviceModel= SystemUtil.getDeviceBrand() + SystemUtil.getSystemModel();

    private String DeviceIMEI=null;

    /**
     * null until the first 200 reply that carries a Set-Cookie header; see saveSession.
     */
    private String cookieSaved = null;


    ////////////////////////////////////////////////////////////////////////////////////////////////
    // INTERFACES
    ////////////////////////////////////////////////////////////////////////////////////////////////

    public static class WSObserver {
        /**
         * Every method has an empty body, so a caller overrides only what it needs. The request
         * methods call only onSuccess(Object) and onFailed, never the two-argument onSuccess.
         */
        public void onSuccess(Object data){}
        public void onSuccess(Object data, Object timestamp){}
        public void onFailed(int code, String desc){}
    }
    /**
     * An inner, non-static abstract class, so each callback instance holds a reference to the
     * WebService that created it. The helpers call only onSucceed and onFailed.
     */
    public abstract class HttpObserve {
        public void onResult(Object object) {
        }

        abstract public void onSucceed(Object data, Object serverObject);

        abstract public void onFailed(int code, String desc);
    }


    /**
     * Created lazily on the first getInstance call.
     */
    private static WebService INSTANCE;
    /**
     * Returns the same instance on every call after the first, so the token, cookie and error text
     * it holds are shared by all callers that go through it.
     */
    public static WebService getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new WebService();
        }
        return INSTANCE;
    }

}
