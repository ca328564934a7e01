package com.valmerix.retrofit2;

import com.valmerix.datamodels.AskSomeOnePaymentLinkModel;
import com.valmerix.datamodels.Coupon;
import com.valmerix.datamodels.ReferralData;
import com.valmerix.datamodels.StatusMessage;
import com.valmerix.datamodels.SubscriptionPaymentData;
import com.valmerix.datamodels.TransactionStatusModel;
import com.valmerix.datamodels.Category;
import com.valmerix.datamodels.Course;
import com.valmerix.datamodels.CourseSubCategory;
import com.valmerix.datamodels.CourseWithCategories;
import com.valmerix.datamodels.SubCategoryDivided;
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

    // --- G: subscription ---
    @FormUrlEncoded
    @POST("ApplyReferral")
    Call<ReferralData> applyReferral(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("CreateDirectPaymentLink")
    Call<AskSomeOnePaymentLinkModel> createDirectPaymentLink(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("GetSubscriptionDetails")
    Call<SubscriptionPaymentData> getSubscriptionDetails(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("FetchGiftCouponAfterPaymentSuccess")
    Call<TransactionStatusModel> fetchGiftCouponAfterPaymentSuccess(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("GetUserInfo")
    Call<UserData> getUserInfo(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("GetUserSpecificCouponCode")
    Call<StatusMessage> getUserSpecificCouponCode(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("SaveSubscriptioPageEvent")
    Call<StatusMessage> saveSubscriptionPageEvents(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("FacingProblemDuringPayment")
    Call<StatusMessage> submitProblemDuringPayment(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("CancelledPaymentByUser")
    Call<StatusMessage> paymentCancelledByUser(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("ClaimForReferral")
    Call<StatusMessage> claimForReferral(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("getAvailableCouponsDetails")
    Call<ArrayList<Coupon>> getAvailableCoupons(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("AddFeedback")
    Call<StatusMessage> sendFeedback(@FieldMap Map<String, String> params);
    // --- B: sign-in and course selection ---
    @FormUrlEncoded
    @POST("Signup")
    Call<UserData> signUp(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("GetMainCategoriesList")
    Call<ArrayList<Category>> getMainCategories(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("GetSubCategoriesListDivided")
    Call<ArrayList<SubCategoryDivided>> getDividedSubCategoriesList(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("Enroll_GetSubCategoriesOrCoursesList")
    Call<ArrayList<CourseSubCategory>> getSubCategoriesOrCoursesList(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("GetCategoriesCoursesList")
    Call<ArrayList<Course>> getCategoriesCoursesList(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("Search_Course_With_Categories")
    Call<CourseWithCategories> searchCourseWithCategories(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("EnrollMultipleCourses")
    Call<StatusMessage> enrollMultipleCourses(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("Enroll_CategoryCourses")
    Call<StatusMessage> enrollCategoryCourses(@FieldMap Map<String, String> params);
}
