package com.valmerix.retrofit2;

import com.valmerix.datamodels.StatusMessage;
import com.valmerix.datamodels.TopScorer;
import com.valmerix.datamodels.UserData;

import java.util.ArrayList;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * The course server's API: each call posts its parameters as a form to api/NAME and reads JSON.
 */
public interface ApiInterface {

    // --- sign-in ---
    @FormUrlEncoded
    @POST("LoginWithGoogle")
    Call<UserData> loginWithGoogle(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("LoginWithGoogleIdToken")
    Call<UserData> loginWithGoogleIdToken(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("LoginWithPassword")
    Call<UserData> loginWithPassword(@FieldMap Map<String, String> params);

    // --- J: friends ---
    @FormUrlEncoded
    @POST("GetListOfFriendsForChallenge")
    Call<ArrayList<TopScorer>> getFriendListForChallenge(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("SaveGoogleContacts")
    Call<StatusMessage> saveGoogleContacts(@FieldMap Map<String, String> params);
}
