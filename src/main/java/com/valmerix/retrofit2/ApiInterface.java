/*
 * Declares every server call as a Retrofit method that RestClient turns into a live client. Each
 * method posts its params map as form fields to its @POST path, resolved against RestClient's base
 * URL, and Gson reads the reply into the declared type. A method only builds a Call: nothing is
 * sent until the caller enqueues it, usually with a ResponseResolver whose callbacks run on the
 * main thread. Retrofit rejects a null key or value in the map when it builds the request, so
 * callers fill the map through CommonParams, which turns null values into empty strings. Each Call
 * runs once.
 */
package com.valmerix.retrofit2;

import com.valmerix.datamodels.AskSomeOnePaymentLinkModel;
import com.valmerix.datamodels.ContentPageResponse;
import com.valmerix.datamodels.Coupon;
import com.valmerix.datamodels.ReferralData;
import com.valmerix.datamodels.StatusMessage;
import com.valmerix.datamodels.SubscriptionPaymentData;
import com.valmerix.datamodels.TransactionStatusModel;
import com.valmerix.datamodels.AttemptQuiz;
import com.valmerix.datamodels.QuizResultPractiseStats;
import com.valmerix.datamodels.Category;
import com.valmerix.datamodels.Content;
import com.valmerix.datamodels.Course;
import com.valmerix.datamodels.CourseDetailsObject;
import com.valmerix.datamodels.CourseProgress;
import com.valmerix.datamodels.CourseSubCategory;
import com.valmerix.datamodels.CourseWithCategories;
import com.valmerix.datamodels.Recommendation;
import com.valmerix.datamodels.StreakLeader;
import com.valmerix.datamodels.StreakStats;
import com.valmerix.datamodels.SubCategoryDivided;
import com.valmerix.datamodels.TopScorer;
import com.valmerix.datamodels.UserData;
import com.valmerix.datamodels.WeeklyStreak;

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

    /**
     * Returns the same UserData as loginWithGoogle, so callers can share one success path.
     */
    @FormUrlEncoded
    @POST("LoginWithGoogleIdToken")
    Call<UserData> loginWithGoogleIdToken(@FieldMap Map<String, String> params);

    /**
     * A third sign-in path, also answered with UserData.
     */
    @FormUrlEncoded
    @POST("LoginWithPassword")
    Call<UserData> loginWithPassword(@FieldMap Map<String, String> params);

    // --- subscription ---
    @FormUrlEncoded
    @POST("ApplyReferral")
    Call<ReferralData> applyReferral(@FieldMap Map<String, String> params);

    /**
     * Gson fills a single AskSomeOnePaymentLinkModel from the reply object.
     */
    @FormUrlEncoded
    @POST("CreateDirectPaymentLink")
    Call<AskSomeOnePaymentLinkModel> createDirectPaymentLink(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("GetSubscriptionDetails")
    Call<SubscriptionPaymentData> getSubscriptionDetails(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("FetchGiftCouponAfterPaymentSuccess")
    Call<TransactionStatusModel> fetchGiftCouponAfterPaymentSuccess(@FieldMap Map<String, String> params);

    /**
     * Returns UserData, the same type the sign-in calls give.
     */
    @FormUrlEncoded
    @POST("GetUserInfo")
    Call<UserData> getUserInfo(@FieldMap Map<String, String> params);

    /**
     * Answered only with a StatusMessage, like most write calls here. HTTP failures still reach
     * the caller as the status code in APIError.
     */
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

    /**
     * Expects a JSON array. Any other reply fails Gson's conversion, and Retrofit then calls
     * onFailure rather than onResponse.
     */
    @FormUrlEncoded
    @POST("getAvailableCouponsDetails")
    Call<ArrayList<Coupon>> getAvailableCoupons(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("AddFeedback")
    Call<StatusMessage> sendFeedback(@FieldMap Map<String, String> params);
    // --- tests and quizzes ---
    @FormUrlEncoded
    @POST("Test_Attempt")
    Call<AttemptQuiz> attemptTest(@FieldMap Map<String, String> params);

    /**
     * Same AttemptQuiz reply as attemptTest, so one quiz screen can read either.
     */
    @FormUrlEncoded
    @POST("Test_Start_Topic")
    Call<AttemptQuiz> attemptTopicTest(@FieldMap Map<String, String> params);

    /**
     * A third source of AttemptQuiz questions, read the same way.
     */
    @FormUrlEncoded
    @POST("Test_Dynamic_Course")
    Call<AttemptQuiz> getDynamicTestQuestions(@FieldMap Map<String, String> params);

    /**
     * Saving answers returns only a StatusMessage; the results come from
     * getQuizResultPracticeStats.
     */
    @FormUrlEncoded
    @POST("Test_OneTime_SaveQuestionsAnswer")
    Call<StatusMessage> saveQuestionsAnswerOneTime(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("Test_OneTime_EndQuiz")
    Call<StatusMessage> endOneTimeQuiz(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("quizResultPracticeStats")
    Call<QuizResultPractiseStats> getQuizResultPracticeStats(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("Test_ReportQuestion")
    Call<StatusMessage> reportQuestion(@FieldMap Map<String, String> params);
    // --- course ---
    @FormUrlEncoded
    @POST("Course_AllDetails")
    Call<CourseDetailsObject> getAllCourseDetails(@FieldMap Map<String, String> params);

    /** The same API without a signed-in user (the caller logs it under the same name). */
    @FormUrlEncoded
    @POST("Course_AllDetails")
    Call<CourseDetailsObject> getCourseDetailsLogout(@FieldMap Map<String, String> params);

    /**
     * One CourseProgress object for the course named in params.
     */
    @FormUrlEncoded
    @POST("GetCourseProgress")
    Call<CourseProgress> getCourseProgress(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("Course_Enroll")
    Call<StatusMessage> enrollCourse(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("RemovePurchaseCourse")
    Call<StatusMessage> removeEnrolledCourse(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("UpdateCourseRating")
    Call<StatusMessage> updateCourseRating(@FieldMap Map<String, String> params);

    /**
     * A JSON array of Course, the same element type getCategoriesCoursesList returns.
     */
    @FormUrlEncoded
    @POST("RelatedCourses")
    Call<ArrayList<Course>> getRelatedCourses(@FieldMap Map<String, String> params);

    /**
     * A JSON array of Content matches for the typed text.
     */
    @FormUrlEncoded
    @POST("Search_Content_AutoComplete")
    Call<ArrayList<Content>> searchContentAutoComplete(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("Forum_SaveDemand")
    Call<StatusMessage> saveDemand(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("CreateWebUrl")
    Call<StatusMessage> createWebUrl(@FieldMap Map<String, String> params);
    // --- sign-in and course selection ---
    @FormUrlEncoded
    @POST("Signup")
    Call<UserData> signUp(@FieldMap Map<String, String> params);

    /**
     * A JSON array of Category; a non-array reply goes to onFailure.
     */
    @FormUrlEncoded
    @POST("GetMainCategoriesList")
    Call<ArrayList<Category>> getMainCategories(@FieldMap Map<String, String> params);

    /**
     * A JSON array, one SubCategoryDivided per entry.
     */
    @FormUrlEncoded
    @POST("GetSubCategoriesListDivided")
    Call<ArrayList<SubCategoryDivided>> getDividedSubCategoriesList(@FieldMap Map<String, String> params);

    /**
     * A JSON array, one CourseSubCategory per entry.
     */
    @FormUrlEncoded
    @POST("Enroll_GetSubCategoriesOrCoursesList")
    Call<ArrayList<CourseSubCategory>> getSubCategoriesOrCoursesList(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("GetCategoriesCoursesList")
    Call<ArrayList<Course>> getCategoriesCoursesList(@FieldMap Map<String, String> params);

    /**
     * One CourseWithCategories object rather than a list, unlike the other course searches.
     */
    @FormUrlEncoded
    @POST("Search_Course_With_Categories")
    Call<CourseWithCategories> searchCourseWithCategories(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("EnrollMultipleCourses")
    Call<StatusMessage> enrollMultipleCourses(@FieldMap Map<String, String> params);

    /**
     * AutoEnrollReceiver posts token, apiKey and catId here and treats any 2xx status as success,
     * whatever the body.
     */
    @FormUrlEncoded
    @POST("Enroll_CategoryCourses")
    Call<StatusMessage> enrollCategoryCourses(@FieldMap Map<String, String> params);

    // --- streaks ---
    @FormUrlEncoded
    @POST("SaveStreakData")
    Call<StatusMessage> saveStreakData(@FieldMap Map<String, String> params);

    /**
     * The streak figures come back as one StreakStats object.
     */
    @FormUrlEncoded
    @POST("GetStreakdata")
    Call<StreakStats> getLearningStats(@FieldMap Map<String, String> params);

    /**
     * A JSON array, one WeeklyStreak per entry.
     */
    @FormUrlEncoded
    @POST("WeeklyStreakData")
    Call<ArrayList<WeeklyStreak>> getWeeklyStreakData(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("Recommendations")
    Call<Recommendation> getRecommendations(@FieldMap Map<String, String> params);

    /**
     * A JSON array, one StreakLeader per entry.
     */
    @FormUrlEncoded
    @POST("StreakLeaderBoard")
    Call<ArrayList<StreakLeader>> getStreakLeaderBoard(@FieldMap Map<String, String> params);

    // --- friends ---
    @FormUrlEncoded
    @POST("GetListOfFriendsForChallenge")
    Call<ArrayList<TopScorer>> getFriendListForChallenge(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("SaveGoogleContacts")
    Call<StatusMessage> saveGoogleContacts(@FieldMap Map<String, String> params);

    // --- home ---
    @FormUrlEncoded
    @POST("SignOut")
    Call<StatusMessage> signOut(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("ApplyUserSpecificCouponCode")
    Call<StatusMessage> applyUserSpecificCouponCode(@FieldMap Map<String, String> params);

    /**
     * The reply type is named by its full package because it is not imported.
     */
    @FormUrlEncoded
    @POST("Class_GetClassInfoByToken")
    Call<com.valmerix.datamodels.ClassInforFromLinkModel> getClassInfoByToken(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("Class_JoinClass")
    Call<StatusMessage> joinClassGroup(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("UserLevelDetails")
    Call<com.valmerix.datamodels.LevelDetails> getUserLevelDetails(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("Course_Enrolled")
    Call<com.valmerix.datamodels.CourseDictionary> getEnrolledCourses(@FieldMap Map<String, String> params);

    /**
     * Gson reads the whole body as a single number into an Integer.
     */
    @FormUrlEncoded
    @POST("GetNotificationCount")
    Call<Integer> getNotificationCount(@FieldMap Map<String, String> params);
    // --- content page ---
    @FormUrlEncoded
    @POST("Content_Page")
    Call<ContentPageResponse> getContentPage(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("Forum_SaveQuestion")
    Call<StatusMessage> submitQuestion(@FieldMap Map<String, String> params);

    // --- notifications ---
    @FormUrlEncoded
    @POST("SaveNotificationClick")
    Call<StatusMessage> saveNotificationClick(@FieldMap Map<String, String> params);
}
