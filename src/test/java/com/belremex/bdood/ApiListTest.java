/*
 * Calls the ApiList endpoints in one sequence against the local backend, using a Retrofit client
 * built from NetworkConfig.BASE_URL with a Gson converter. Each step feeds the next. Register
 * comes first, then confirm with the backend's code to get a user id and password, then login to
 * get a token that later calls send as a Bearer header. Between calls, the test sets backend state
 * directly: a minimum version, a recorded trip and a credit charge. These reach the refusal codes
 * 1201 and 1301 before the paid path.
 */
package com.belremex.bdood;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.belremex.bdood.entity.ModelCompleteRegister;
import com.belremex.bdood.entity.ModelConfirm;
import com.belremex.bdood.entity.ModelGetBleMac;
import com.belremex.bdood.entity.ModelLogin;
import com.belremex.bdood.entity.ModelRegister;
import com.belremex.bdood.entity.OperationResult;
import com.belremex.bdood.entity._ModelConfirm;
import com.belremex.bdood.entity._ModelForceUpdate;
import com.belremex.bdood.entity._ModelLogin;
import com.belremex.bdood.entity._ModelUnpaid;
import com.belremex.bdood.network.ApiList;
import com.belremex.bdood.network.NetworkConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import backend.RentalBackend;

/** The nine ApiList calls through Retrofit, built as baseApp builds it. */
@RunWith(RobolectricTestRunner.class)
public class ApiListTest extends Backend {

    @Test
    public void allNineCalls() throws Exception {
        ApiList api = new Retrofit.Builder().baseUrl(NetworkConfig.BASE_URL)
                .addConverterFactory(GsonConverterFactory.create()).build().create(ApiList.class);

        ModelRegister register = new ModelRegister();
        register.setMobileNumber("09121234567");
        assertEquals("0000", api.RegisterUser(register).execute().body().getRespcode());
        // Registering the same number a second time right away is refused with HTTP 400.
        assertEquals(400, api.RegisterUser(register).execute().code());

        ModelConfirm confirm = new ModelConfirm();
        confirm.setMobileNumber("09121234567");
        confirm.setVerificationCode(backend.verificationCode("09121234567"));
        _ModelConfirm confirmed = api.ConfirmUser(confirm).execute().body().getResult();

        ModelLogin login = new ModelLogin();
        login.setUserId(confirmed.getUserId());
        login.setPassword(confirmed.getPassword());
        _ModelLogin user = api.Login(login).execute().body().getResult();
        assertEquals("09121234567", user.getMobileNumber());
        // Every authorized call sends the token with the "Bearer " prefix as its header value.
        String token = "Bearer " + user.getToken();

        ModelCompleteRegister complete = new ModelCompleteRegister();
        complete.setUserId(user.getUserId());
        complete.setFirstName("Maryam");
        complete.setLastName("Karimi");
        complete.setNationalCode("1234567890");
        assertEquals("0000", api.UserEditInfo(token, complete).execute().body().getRespcode());
        assertEquals("Karimi", api.GetUserInfo(token).execute().body().getResult().getLastName());

        // A minimum version of 1.1 is above the 1.0 that the path reports, so a forced update is
        // expected.
        backend.minimumVersion = "1.1";
        _ModelForceUpdate update = api.GetUpdateInfo(token, "version/1.0/info/com.com.pakcharkh.bdood").execute().body().getResult();
        assertTrue(update.getNeedForceUpdate());
        assertEquals("1.0", update.getTheLastVersion());
        // An unknown token gets 401 before the path is even looked at.
        assertEquals(401, api.GetUpdateInfo("Bearer nobody", "version/1.0/info/x").execute().code());

        ModelGetBleMac bike = new ModelGetBleMac();
        bike.setBikeNo("100000003");
        assertEquals("0000", api.GetBLEMac(token, bike).execute().body().getRespcode());
        RentalBackend.User rider = backend.userByMobile("09121234567");
        // Once an ended trip is recorded for the rider, the same bike request is refused with 1201
        // while that trip is unpaid.
        MainScreenTest.trip(backend, rider, 9, "100000003", "ended");
        Response<OperationResult<_ModelUnpaid>> refused = api.GetBLEMac(token, bike).execute();
        assertEquals("1201", refused.body().getRespcode());

        _ModelUnpaid unpaid = api.GetUnpaidTrips(token).execute().body().getResult();
        assertEquals(1, unpaid.getModelUnpaidTrips().size());
        assertEquals(Integer.valueOf(1000), unpaid.getModelUnpaidTrips().get(0).getRentAmount());
        assertTrue(unpaid.getUnfinishedTrips().isEmpty());

        // Paying first fails with 1301 because the rider's credit does not cover the 1000 rent.
        assertEquals("1301", api.payRentAmount(token, bike).execute().body().getRespcode());
        backend.charge(rider, 1500);
        assertEquals("0000", api.payRentAmount(token, bike).execute().body().getRespcode());
        // After a 1500 charge, paying the 1000 rent leaves 1500 - 1000 = 500 credit, and the
        // unpaid list empties.
        assertEquals(500, rider.credit);
        assertTrue(api.GetUnpaidTrips(token).execute().body().getResult().getModelUnpaidTrips().isEmpty());
    }
}
