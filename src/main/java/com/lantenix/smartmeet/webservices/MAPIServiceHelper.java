/*
 * Builds two Retrofit clients for the same endpoint interface, one against the configured base URL
 * and one against a fixed login host. Both share one timeout-configured OkHttp builder and one
 * Gson converter, so the constructor must set those up before the two build methods run.
 */
package com.lantenix.smartmeet.webservices;

import android.content.Context;

import com.lantenix.smartmeet.Utils.Configs;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class MAPIServiceHelper {

    private OkHttpClient.Builder httpClient;
    private GsonConverterFactory gsonConverterFactory;
    private MAPIHttpService mapiHttpService,mapiHttpServiceToken;

    /**
     * Any exception during setup is only printed, which leaves one or both services null and makes
     * the getters return null.
     */
    public MAPIServiceHelper(Context context) {
        try {
            this.httpClient = new OkHttpClient.Builder();

            // Connect, read and write each time out after 60 seconds.
            httpClient.connectTimeout(60, TimeUnit.SECONDS);
            httpClient.readTimeout(60, TimeUnit.SECONDS);
            httpClient.writeTimeout(60, TimeUnit.SECONDS);
            this.gsonConverterFactory = GsonConverterFactory.create(GsonUtil.getGsonInstance());
            // These two calls must come after the builder and converter are set, because both read
            // those fields.
            mobileApiMethod();
            mobileApiMethodToken();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void mobileApiMethod() {

        mapiHttpService = new Retrofit.Builder()
                .baseUrl(Configs.CURRENT_BASE_URL)
                .addConverterFactory(gsonConverterFactory)
                .addCallAdapterFactory(new ErrorHandlingCallAdapterFactory())
                .client(httpClient.build())
                .build().create(MAPIHttpService.class);
    }

    private void mobileApiMethodToken() {

        mapiHttpServiceToken = new Retrofit.Builder()
                .baseUrl("https://login.example/")
                .addConverterFactory(gsonConverterFactory)
                .addCallAdapterFactory(new ErrorHandlingCallAdapterFactory())
                .client(httpClient.build())
                .build().create(MAPIHttpService.class);
    }

    public MAPIHttpService getMAPIHttpService() {
        return mapiHttpService;
    }
    public MAPIHttpService getMAPIHttpServiceToken() {
        return mapiHttpServiceToken;
    }

}
