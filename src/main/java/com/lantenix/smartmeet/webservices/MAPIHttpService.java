/*
 * Declares the Retrofit endpoints, each relative to the base URL of whatever Retrofit instance
 * creates it, and each returning the raw response body as a Gson JsonObject. Form-encoded sign-in
 * calls send their arguments as named form fields, while the chat upload sends a multipart body.
 */
package com.lantenix.smartmeet.webservices;

import com.google.gson.JsonObject;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

public interface MAPIHttpService {

    /**
     * Posts to api/autosignin, and the second argument is sent under the form key phoneno.
     */
    @FormUrlEncoded
    @POST("api/autosignin")
    Call<JsonObject> autoLogin(@Field("full_name") String userName,
                               @Field("phoneno") String password);

    @FormUrlEncoded
    @POST("api/autologin")
    Call<JsonObject> autoSignin(           @Field("email") String email,
                                           @Field("language") String language,
                                           @Field("type") String type,
                                           @Field("first_name") String first_name,
                                           @Field("last_name") String last_name,
                                           @Field("gender") String gender,
                                           @Field("mobileno") String mobileno,
                                           @Field("password") String password);


    /**
     * The header value is sent exactly as given, so the caller must include any scheme prefix in
     * the string.
     */
    @POST("api/getUserDetails")
    Call<JsonObject> geUnnatiUserData(@Header("Authorization") String Authorization);

    //chat
    @Multipart
    @POST("api/sendconversation")
    Call<JsonObject> sendFile(@Part(value = "user_id") RequestBody user_id,
                              @Part(value = "id") RequestBody id,
                              @Part(value = "message") RequestBody message,
                              @Part(value = "receiverId") RequestBody receiverId,
                              @Part(value = "listingId") RequestBody listingId,
                              @Part MultipartBody.Part file);

}
