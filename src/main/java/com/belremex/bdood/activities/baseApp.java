/*
 * Base activity that gives its subclasses a Retrofit API client and a greenDAO session, both
 * created again in every onCreate. Subclasses must call super.onCreate before using getService or
 * the DAO getters, because service and daoSession are null until then.
 */
package com.belremex.bdood.activities;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import com.belremex.bdood.database.DaoMaster;
import com.belremex.bdood.database.DaoSession;
import com.belremex.bdood.database.dbForceUpdateDao;
import com.belremex.bdood.database.dbUserConfigDao;
import com.belremex.bdood.database.dbUserDao;
import com.belremex.bdood.network.ApiList;
import com.belremex.bdood.network.NetworkConfig;

import org.greenrobot.greendao.database.Database;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class baseApp extends AppCompatActivity {

    private ApiList service;
    private Retrofit retrofit;

    /**
     * The same session backs all three DAO getters below.
     */
    public DaoSession daoSession;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        OkHttpClient client = new OkHttpClient();

        // Gson converts request and response bodies, and every path is resolved against
        // NetworkConfig.BASE_URL.
        retrofit = new Retrofit
                .Builder()
                .baseUrl(NetworkConfig.BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .client(client)
                .build()
        ;
        service = retrofit.create(ApiList.class);

        // Opens or creates the local "greendao_db.db". greenDAO's DevOpenHelper drops and
        // recreates all tables when the schema version changes.
        DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(this, "greendao_db.db");

        Database db = helper.getWritableDb();
        daoSession = new DaoMaster(db).newSession();
    }

    public ApiList getService() {
        return service;
    }

    public dbForceUpdateDao getDbForceUpdateDao(){
        return daoSession.getDbForceUpdateDao();
    }

    public dbUserConfigDao getDbUserConfigDao() {
        return daoSession.getDbUserConfigDao();
    }

    public dbUserDao getDbUserDao() {
        return daoSession.getDbUserDao();
    }

}
