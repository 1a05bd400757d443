/*
 * Declares the backend HTTP calls as a Retrofit interface. Each method maps to a path relative to
 * the client's base URL, sends its model as the request body, and returns a Call whose response is
 * read as OperationResult wrapping the named model. Calls that need a signed-in user take the
 * token as the Authorization header value. Nothing is sent until the returned Call is executed or
 * enqueued.
 */
package com.belremex.bdood.network;

import com.belremex.bdood.entity.ModelCompleteRegister;
import com.belremex.bdood.entity.ModelConfirm;
import com.belremex.bdood.entity.ModelGetBleMac;
import com.belremex.bdood.entity.ModelLogin;
import com.belremex.bdood.entity.ModelRegister;
import com.belremex.bdood.entity.OperationResult;
import com.belremex.bdood.entity._ModelCompleteRegister;
import com.belremex.bdood.entity._ModelConfirm;
import com.belremex.bdood.entity._ModelForceUpdate;
import com.belremex.bdood.entity._ModelLogin;
import com.belremex.bdood.entity._ModelMac;
import com.belremex.bdood.entity._ModelUnpaid;
import com.belremex.bdood.entity._ModelUserInfo;
import com.belremex.bdood.entity._ModelVerification;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface ApiList {

    @POST("user/login")
    Call<OperationResult<_ModelLogin>> Login(@Body ModelLogin loginModel);

    @POST("user/register")
    Call<OperationResult<_ModelVerification>> RegisterUser(@Body ModelRegister registerModel);

    @POST("user/confirm-mobile-number")
    Call<OperationResult<_ModelConfirm>> ConfirmUser(@Body ModelConfirm confirmModel);

    @POST("user/edit-info")
    Call<OperationResult<_ModelCompleteRegister>> UserEditInfo(@Header("Authorization") String authToken,
                                                               @Body ModelCompleteRegister completeRegisterModel);

    @POST("lock/getblemac")
    Call<OperationResult<_ModelUnpaid>> GetBLEMac(@Header("Authorization") String authToken,
                                                  @Body ModelGetBleMac getBleMacModel);


    /**
     * Sends the same ModelGetBleMac body as GetBLEMac, with the response model named in its return
     * type.
     */
    @POST("payment/pay-rent-amount")
    Call<OperationResult<_ModelMac>> payRentAmount(@Header("Authorization") String authToken,
                                                  @Body ModelGetBleMac getBleMacModel);

    @POST("user/get-user-info")
    Call<OperationResult<_ModelUserInfo>> GetUserInfo(@Header("Authorization") String authToken);

    /**
     * The caller supplies the whole relative path, and encoded = true stops Retrofit from escaping
     * it, so slashes in the string pass through as written.
     */
    @GET("{Url}")
    Call<OperationResult<_ModelForceUpdate>> GetUpdateInfo(@Header("Authorization") String authToken,
                                                           @Path(value = "Url", encoded=true) String urlGetAction);

    @GET("trip/get-unpaid-trips")
    Call<OperationResult<_ModelUnpaid>> GetUnpaidTrips(@Header("Authorization") String authToken);

}
