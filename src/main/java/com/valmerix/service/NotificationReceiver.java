/*
 * Handles taps on app push notifications and their dismissals. Each broadcast carries the
 * notification's JSON payload as a string extra, and onReceive parses it into a flat string map
 * before branching on the action, which is compared case-insensitively. On a tap it reports the
 * click to the server, clears the stored payload preference and cancels the notification. It then
 * picks a screen from the numeric notification type, starts it and logs an "opened" analytics
 * event. On a dismissal it only clears the stored payload and logs a "dismissed" event. Any other
 * action is parsed and then ignored.
 */
package com.valmerix.service;

import android.Manifest;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;

import com.valmerix.activity.ContentPageActivity;
import com.valmerix.activity.CourseActivity;
import com.valmerix.activity.HomeActivity;
import com.valmerix.activity.NewProfileActivity;
import com.valmerix.activity.QuestionActivity;
import com.valmerix.activity.TestInstructionsActivity;
import com.valmerix.datamodels.StatusMessage;
import com.valmerix.retrofit2.CommonParams;
import com.valmerix.retrofit2.RestClient;
import com.valmerix.util.AppUtils;
import com.valmerix.util.UserSession;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Stateless receiver: every value it uses is read from the incoming intent, the payload map, the
 * user session or preferences on each call.
 */
public class NotificationReceiver extends BroadcastReceiver {

    /**
     * Runs the whole flow synchronously on each broadcast, except the server click report, which
     * is enqueued and not waited for.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        // Fetched before the guard, so it is obtained even for broadcasts that are then ignored.
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        // A null intent, an empty action or an intent without extras is ignored entirely. No
        // preference is cleared and no event is logged.
        if (intent != null && !TextUtils.isEmpty(intent.getAction()) && intent.getExtras() != null) {
            // A missing extra yields "" rather than null.
            String messagePayload = intent.getExtras().getString("notification_string", "");

            Gson gson = new Gson();

            Type type = new TypeToken<Map<String, String>>() {
            }.getType();
            // The payload is read as a flat map of string keys to string values.
            Map<String, String> valuesMap = gson.fromJson(messagePayload, type);
            String contentGuid = valuesMap.get("ContentGuid");
            // Defaults to "0" when the key is absent, so such payloads fall through to the default
            // branch of the switch below.
            String notificationTypeValue = "0";
            if(valuesMap.containsKey("NotificationTypeValue")){
               // If the key is present with a null value, this becomes null. The isEmpty check
               // below treats null as empty, so the type still stays 0.
               notificationTypeValue = valuesMap.get("NotificationTypeValue");
            }
            int notificationType = 0;
            if(!TextUtils.isEmpty(notificationTypeValue)){
                notificationType = Integer.parseInt(notificationTypeValue);
            }
            String contentLink = valuesMap.get("ContentLink");
            String userIdStr = valuesMap.get("UserId");
            String contentType = "";
            // contentType is only the last character of the link. For example, a link ending in
            // "...item/7" gives "7", and an empty or absent link leaves "".
            if (!TextUtils.isEmpty(contentLink))
                contentType = contentLink.substring(contentLink.length() - 1);
            // The token is sent in the click report whether or not it is empty. Below, it also
            // gates each trackNotificationEvent call, which runs only when the token is non-empty.
            String token = UserSession.getInstance(context).getToken();
            // The same name goes into the server click report and into the Firebase event
            // parameters for both the tap and the dismissal.
            String notificationTypeName = valuesMap.get("NotificationName");

            // Tap branch.
            if (intent.getAction().equalsIgnoreCase("notification_action_content")) {
                // "url" and "imageLink" fall back to "" when their keys are absent. Title,
                // description and received time are passed as whatever the map holds for them.
                CommonParams commonParams = new CommonParams.Builder()
                        .add("token", token)
                        .add("apiKey", "YOUR_API_KEY")
                        .add("title", valuesMap.get("NotificationTitle"))
                        .add("description", valuesMap.get("NotificationDesc"))
                        .add("url", valuesMap.containsKey("url") ? valuesMap.get("url"): "")
                        .add("imageLink", valuesMap.containsKey("UserImage") ? valuesMap.get("UserImage"):"")
                        .add("notificationType", notificationType)
                        .add("notificationTypeName", notificationTypeName)
                        .add("receivedDateTime", valuesMap.get("ReceivedDateTime"))
                        .build();
                // Asynchronous and fire-and-forget. Both callbacks are empty, so a failed report
                // does not affect the rest of this method, which continues before the response
                // arrives.
                RestClient.getNewApiInterface().saveNotificationClick(commonParams.getMap()).enqueue(new Callback<StatusMessage>() {
                    @Override
                    public void onResponse(Call<StatusMessage> call, Response<StatusMessage> response) {
                    }

                    @Override
                    public void onFailure(Call<StatusMessage> call, Throwable t) {
                    }
                });

                // Resets the stored payload preference under the same key name used for the extra.
                PreferenceManager.getDefaultSharedPreferences(context).edit().putString("notification_string", "").apply();


                // Defaults to 0 when the extra is missing, so notification 0 is the one cancelled
                // in that case.
                int notification_id = intent.getExtras().getInt("notification_id", 0);
                NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                if (notificationManager != null) {
                    notificationManager.cancel(notification_id);
                }

                // Every case must either set screenIntent or return, because it is used without a
                // null check after the switch.
                Intent screenIntent = null;

                // Pick the screen to open from the notification type value
                switch (notificationType) {
                    // Rating notification. ContentPageActivity receives the GUID joined to the
                    // content type, e.g. GUID "123" with type "7" gives "123_7".
                    case 1:
                        Bundle bundle = new Bundle();
                        bundle.putString("guidWithType", contentGuid + "_" + contentType);
                        bundle.putString("contentType", contentType);
                        bundle.putString("click_src", "Rating Push Notification");
                        screenIntent = new Intent(context, ContentPageActivity.class);
                        screenIntent.putExtras(bundle);
                        if (!TextUtils.isEmpty(token)) {
                            AppUtils.trackNotificationEvent("Rated Content Notification", token);
                        }
                        AppUtils.trackContentPush(context, "Rating Push Notification", contentType);
                        break;

                    // Follow notification opens the profile of the user given by the payload's
                    // "UserId".
                    case 4:
                        bundle = new Bundle();
                        bundle.putString("user_id", userIdStr);
                        screenIntent = new Intent(context, NewProfileActivity.class);
                        // The reorder flag is only set when REORDER_TASKS is granted. setFlags
                        // replaces all flags, which is fine here only because NEW_TASK is added
                        // after the switch.
                        if (ContextCompat.checkSelfPermission(context, Manifest.permission.REORDER_TASKS) == PackageManager.PERMISSION_GRANTED) {
                            screenIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        }
                        screenIntent.putExtras(bundle);
                        if (!TextUtils.isEmpty(token)) {
                            AppUtils.trackNotificationEvent("Followed Notification", token);
                        }
                        AppUtils.trackProfilePushNotification(context, "Followed Push Notification");
                        break;

                    // Forum screens all pass the content GUID as "forum_id". The GUID is omitted
                    // when it is empty or "0", so QuestionActivity gets no id in those cases.
                    case 18:
                        bundle = new Bundle();
                        if (!TextUtils.isEmpty(contentGuid) && !contentGuid.equals("0"))
                            bundle.putString("forum_id", contentGuid);
                        screenIntent = new Intent(context, QuestionActivity.class);
                        screenIntent.putExtras(bundle);
                        if (ContextCompat.checkSelfPermission(context, Manifest.permission.REORDER_TASKS) == PackageManager.PERMISSION_GRANTED) {
                            screenIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        }
                        if (!TextUtils.isEmpty(token)) {
                            AppUtils.trackNotificationEvent("CreatedQuestion Notification", token);
                        }
                        AppUtils.trackPushNotification(context, "Created Question Push Notification");
                        break;

                    // These seven types share one branch: each opens CourseActivity with the
                    // content GUID as "courseId" and logs the same event name.
                    case 15:
                    case 16:
                    case 7:
                    case 8:
                    case 9:
                    case 10:
                    case 11:
                        bundle = new Bundle();
                        bundle.putString("courseId", contentGuid);
                        screenIntent = new Intent(context, CourseActivity.class);
                        screenIntent.putExtras(bundle);
                        if (!TextUtils.isEmpty(token)) {
                            AppUtils.trackNotificationEvent("EnrolledCourseNotification Notification", token);
                        }
                        break;

                    // Same screen and extras as the course group above; only the tracked event
                    // name differs.
                    case 46:
                        bundle = new Bundle();
                        bundle.putString("courseId", contentGuid);
                        screenIntent = new Intent(context, CourseActivity.class);
                        screenIntent.putExtras(bundle);
                        if (!TextUtils.isEmpty(token)) {
                            AppUtils.trackNotificationEvent("NewCourse Notification", token);
                        }
                        break;

                    // Answer-upvote branch, built like the type 18 branch, including the
                    // conditional reorder flag.
                    case 22:
                        bundle = new Bundle();
                        if (!TextUtils.isEmpty(contentGuid) && !contentGuid.equals("0"))
                            bundle.putString("forum_id", contentGuid);
                        screenIntent = new Intent(context, QuestionActivity.class);
                        screenIntent.putExtras(bundle);
                        if (ContextCompat.checkSelfPermission(context, Manifest.permission.REORDER_TASKS) == PackageManager.PERMISSION_GRANTED) {
                            screenIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        }
                        if (!TextUtils.isEmpty(token)) {
                            AppUtils.trackNotificationEvent("ForumAnswerUpvote Notification", token);
                        }
                        AppUtils.trackPushNotification(context, "Forum Upvote Push Notification");
                        break;

                    // Answer-downvote branch, built like the type 18 branch.
                    case 23:
                        bundle = new Bundle();
                        if (!TextUtils.isEmpty(contentGuid) && !contentGuid.equals("0"))
                            bundle.putString("forum_id", contentGuid);
                        screenIntent = new Intent(context, QuestionActivity.class);
                        screenIntent.putExtras(bundle);
                        if (ContextCompat.checkSelfPermission(context, Manifest.permission.REORDER_TASKS) == PackageManager.PERMISSION_GRANTED) {
                            screenIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        }
                        if (!TextUtils.isEmpty(token)) {
                            AppUtils.trackNotificationEvent("ForumAnswerDownvote Notification", token);
                        }
                        AppUtils.trackPushNotification(context, "Forum Downvote Push Notification");
                        break;

                    // Unlike types 18, 20, 22 and 23, this branch never sets the reorder flag.
                    case 43:
                        bundle = new Bundle();
                        if (!TextUtils.isEmpty(contentGuid) && !contentGuid.equals("0"))
                            bundle.putString("forum_id", contentGuid);
                        screenIntent = new Intent(context, QuestionActivity.class);
                        screenIntent.putExtras(bundle);
                        if (!TextUtils.isEmpty(token)) {
                            AppUtils.trackNotificationEvent("TrendingQuestion Notification", token);
                        }
                        AppUtils.trackPushNotification(context, "Trending Question Push Notification");
                        break;

                    // Forum answer branch, with the same conditional reorder flag as type 18.
                    case 20:
                        bundle = new Bundle();
                        if (!TextUtils.isEmpty(contentGuid) && !contentGuid.equals("0"))
                            bundle.putString("forum_id", contentGuid);
                        screenIntent = new Intent(context, QuestionActivity.class);
                        screenIntent.putExtras(bundle);
                        if (ContextCompat.checkSelfPermission(context, Manifest.permission.REORDER_TASKS) == PackageManager.PERMISSION_GRANTED) {
                            screenIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        }
                        if (!TextUtils.isEmpty(token)) {
                            AppUtils.trackNotificationEvent("ForumAnswer Notification", token);
                        }
                        AppUtils.trackPushNotification(context, "Forum Answer Push Notification");
                        break;

                    // Reply branch; like type 43, it does not set the reorder flag.
                    case 21:
                        bundle = new Bundle();
                        if (!TextUtils.isEmpty(contentGuid) && !contentGuid.equals("0"))
                            bundle.putString("forum_id", contentGuid);
                        screenIntent = new Intent(context, QuestionActivity.class);
                        screenIntent.putExtras(bundle);
                        if (!TextUtils.isEmpty(token)) {
                            AppUtils.trackNotificationEvent("ForumAnswerReply Notification", token);
                        }
                        AppUtils.trackPushNotification(context, "Forum Reply Push Notification");
                        break;

                    case 44:
                        // The course id comes from the lowercase "courseId" payload key, not from
                        // the content GUID. The GUID is passed as "quizGuid" instead.
                        String courseId = valuesMap.get("courseId");
                        screenIntent = new Intent(context, TestInstructionsActivity.class);
                        screenIntent.putExtra("courseId", courseId);
                        screenIntent.putExtra("quizGuid", contentGuid);
                        if (!TextUtils.isEmpty(token)) {
                            AppUtils.trackNotificationEvent("RecommendedTest Notification", token);
                        }
                        AppUtils.trackTestPushNotification(context, "Recommended Test Push Notification");
                        break;

                    case 45:
                        // The GUID is passed as a long here instead of the string form used by
                        // type 1. An empty or absent GUID gives 0.
                        long conId = 0;
                        if (!TextUtils.isEmpty(contentGuid)) {
                            conId = Long.parseLong(contentGuid);
                        }
                        bundle = new Bundle();
                        bundle.putLong("conId", conId);
                        bundle.putString("contentType", contentType);
                        bundle.putString("click_src", "Recommended Content Push Notification");
                        screenIntent = new Intent(context, ContentPageActivity.class);
                        screenIntent.putExtras(bundle);
                        if (!TextUtils.isEmpty(token)) {
                            AppUtils.trackNotificationEvent("RecommendedContent Notification", token);
                        }
                        AppUtils.trackContentPush(context, "Recommended Content Push Notification", contentType);
                        break;

                    default:
                        // Types with no case of their own, including 0 when the type is missing,
                        // are handled as a deep link from the payload's "url". With no "url" key,
                        // the event name becomes "NotificationWithUrl: null" through string
                        // concatenation.
                        String url = valuesMap.get("url");
                        if (!TextUtils.isEmpty(token)) {
                            AppUtils.trackNotificationEvent("NotificationWithUrl: "+url, token);
                        }
                        screenIntent = url == null ? null : AppUtils.getDeepLinkIntent(Uri.parse(url), context);
                        // If the payload has no url or no screen matches the link, the method ends
                        // here. The click report, the preference reset and the cancel have already
                        // run, but nothing is opened and the "opened" event is not logged.
                        if (screenIntent == null) return;
                        break;
                }

                // When the app is not in the foreground, any existing task is cleared and
                // HomeActivity is started first, before the chosen screen is launched.
                if (!AppUtils.isAppInForeground(context)) {
                    Intent intentHome = new Intent(context, HomeActivity.class);
                    intentHome.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intentHome.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    context.startActivity(intentHome);
                }

                // NEW_TASK is needed because a receiver's context is not an Activity. It is added
                // after the switch so it stacks on any flag set by setFlags above.
                screenIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(screenIntent);
                // Reached only when a screen was started, so "Push_Notification_Opened" is never
                // logged for the early return in the default branch.
                Bundle eventParams = new Bundle();
                eventParams.putString("Notification_Name", notificationTypeName);
                mFirebaseAnalytics.logEvent("Push_Notification_Opened", eventParams);
            } else if (intent.getAction().equalsIgnoreCase("notification_action_delete")) {
                // Clears the same preference key as the tap branch, so either outcome leaves no
                // stored payload.
                PreferenceManager.getDefaultSharedPreferences(context).edit().putString("notification_string", "").apply();
                Bundle eventParams = new Bundle();
                eventParams.putString("Notification_Name", notificationTypeName);
                // Logged with the same "Notification_Name" parameter as the "opened" event, so
                // both events can be grouped by notification name.
                mFirebaseAnalytics.logEvent("Push_Notification_Dismissed", eventParams);
            }
        }
    }
}
