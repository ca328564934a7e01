/*
 * Shows a confirmation screen for joining one course category and enrolls the user when Proceed is
 * tapped. onCreate reads the category from the launching intent and fills the views. It also sets
 * a three-minute alarm for AutoEnrollReceiver carrying the category and token. enrollCategory
 * posts the request while two Handlers queue staged loading messages. A failure retries once on
 * its own, then offers a retry dialog. Success cancels the alarms and pending messages and runs
 * PostEnrollTask. One second later it clears enrolled courses, restarts Home as the only activity
 * and opens any saved link.
 */
package com.valmerix.activity;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import com.valmerix.adapter.EnrollmentTracker;
import com.valmerix.asynctask.PostEnrollTask;
import com.valmerix.datamodels.StatusMessage;
import com.valmerix.dialog.ConfirmDialogHelper;
import com.valmerix.loading.LoadingDialogHelper;
import com.valmerix.retrofit2.APIError;
import com.valmerix.retrofit2.CommonParams;
import com.valmerix.retrofit2.ResponseResolver;
import com.valmerix.retrofit2.RestClient;
import com.valmerix.service.AutoEnrollReceiver;
import com.valmerix.service.MyNotificationPublisher;
import com.valmerix.sqlite.OfflineContentContract;
import com.valmerix.util.AppUtils;
import com.valmerix.util.UserSession;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.valmerix.class6.R;

/**
 * The retry counter, stored link and the four progress runnables are shared between onCreate, the
 * Proceed click and the network callbacks. The runnables are created in onCreate, so
 * enrollCategory must not run before it.
 */
public class JoinNewCourseActivity2 extends BaseActivity {
  /**
   * Runs the chained staged messages and, after success, the one-second delayed navigation to
   * Home.
   */
  private Handler accountSetupHandler;
  
  private String categoryId;
  
  private String categoryName;
  
  private SharedPreferences sharedPreferences;
  
  private UserSession userSession;
  
  private TextView categoryTitle;
  
  private FirebaseAnalytics analytics;
  
  private TextView enrollStatement;
  
  /**
   * Starts at 1. A failure at 1 bumps it to 2 and retries silently. A failure at 2 shows the retry
   * dialog instead.
   */
  private int retryCount = 1;
  
  /**
   * Holds only the slow-progress message, which runs on its own timer alongside the staged chain.
   */
  private Handler longWaitHandler;
  
  /**
   * Link saved in preferences under "clicked_link", read once in onCreate and opened after a
   * successful enrollment.
   */
  private String clickedLink;
  
  private String mainCategoryName;
  
  /**
   * First step of the chain: each runnable shows its text and posts the next one two seconds
   * later.
   */
  private Runnable accountSetupRunnable;
  
  private Runnable profileCreationRunnable;
  
  private Runnable addCoursesRunnable;
  
  private Runnable slowProgressRunnable;

  /**
   * Shows message in the loading dialog and sends the enroll request. It is called from Proceed,
   * from the automatic retry and from the dialog's Retry, always on the UI thread.
   */
  private void enrollCategory(String message) {
    LoadingDialogHelper.show(this, message);
    // The request carries the session token, an API key and the chosen category id.
    CommonParams params = (new CommonParams.Builder()).add("token", this.userSession.getToken()).add("apiKey", "YOUR_API_KEY").add("catId", this.categoryId).build();
    // Staged progress messages while the enrollment request runs
    this.accountSetupHandler.postDelayed(this.accountSetupRunnable, 2000L);
    // Timeline from the call: "Setting up account" at 2 s, "Creating Your Profile" at 4 s, "Adding
    // your Courses" at 6 s, and the slow-progress text at 12 s.
    this.longWaitHandler.postDelayed(this.slowProgressRunnable, 12000L);
    RestClient.getNewApiInterface().enrollCategoryCourses(params.getMap())
      .enqueue(new ResponseResolver<StatusMessage>(this, "Enroll_CategoryCourses", params.toString()) {
          @Override
          public void failure(APIError error) {
            // Clears every queued message so stale text cannot replace the retry or error display.
            // Removing a runnable that is not queued does nothing.
            JoinNewCourseActivity2.this.accountSetupHandler.removeCallbacks(JoinNewCourseActivity2.this.accountSetupRunnable);
            JoinNewCourseActivity2.this.accountSetupHandler.removeCallbacks(JoinNewCourseActivity2.this.profileCreationRunnable);
            JoinNewCourseActivity2.this.accountSetupHandler.removeCallbacks(JoinNewCourseActivity2.this.addCoursesRunnable);
            JoinNewCourseActivity2.this.longWaitHandler.removeCallbacks(JoinNewCourseActivity2.this.slowProgressRunnable);
            // Trace: the first call fails with retryCount 1, which becomes 2 and retries with the
            // "taking a bit longer" text. A second failure reaches the dialog branch.
            if (JoinNewCourseActivity2.this.retryCount < 2) {
              // The increment and retry are posted to the UI thread because they touch activity
              // state, the handlers and dialogs.
              JoinNewCourseActivity2.this.runOnUiThread(new Runnable() {
                  @Override
                  public void run() {
                    JoinNewCourseActivity2.this.retryCount++;
                    JoinNewCourseActivity2.this.enrollCategory("This is taking a bit longer, please wait...");
                  }
                });
            } else if (JoinNewCourseActivity2.this.retryCount == 2) {
              // The loading dialog is dismissed before the error dialog so the two do not stack.
              // The error text comes from the APIError.
              LoadingDialogHelper.dismiss();
              ConfirmDialogHelper.create(JoinNewCourseActivity2.this).show("Error", error.getMessage(), JoinNewCourseActivity2.this.getString(R.string.retry), JoinNewCourseActivity2.this.getString(R.string.cancel), false, new ConfirmDialogHelper.DialogCallback() {
                    @Override
                    public void onNegative() {}
                    
                    @Override
                    public void onPositive() {
                      JoinNewCourseActivity2.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                              // Reset so the user's retry again gets one silent automatic attempt
                              // before the dialog returns.
                              JoinNewCourseActivity2.this.retryCount = 1;
                              JoinNewCourseActivity2.this.enrollCategory("Setting up your courses...");
                            }
                          });
                    }
                  });
            } 
          }
          
          @Override
          public void success(StatusMessage statusMessage) {
            Intent intent = new Intent(JoinNewCourseActivity2.this, AutoEnrollReceiver.class);
            // Cancelling needs a PendingIntent that matches the one scheduled in onCreate: same
            // request code 786 and same receiver class. Extras are not part of that match, so a
            // bare intent is enough.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(JoinNewCourseActivity2.this, 786, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            AlarmManager alarmManager = (AlarmManager)JoinNewCourseActivity2.this.getSystemService(Context.ALARM_SERVICE);
            if (alarmManager != null)
              alarmManager.cancel(pendingIntent); 
            intent = new Intent(JoinNewCourseActivity2.this, MyNotificationPublisher.class);
            // Cancels any alarm for MyNotificationPublisher under request code 687, matched the
            // same way as the one above.
            pendingIntent = PendingIntent.getBroadcast(JoinNewCourseActivity2.this, 687, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            if (alarmManager != null)
              alarmManager.cancel(pendingIntent); 
            // Stops queued progress messages so none can reopen the loading dialog after success.
            JoinNewCourseActivity2.this.accountSetupHandler.removeCallbacks(JoinNewCourseActivity2.this.accountSetupRunnable);
            JoinNewCourseActivity2.this.accountSetupHandler.removeCallbacks(JoinNewCourseActivity2.this.profileCreationRunnable);
            JoinNewCourseActivity2.this.accountSetupHandler.removeCallbacks(JoinNewCourseActivity2.this.addCoursesRunnable);
            JoinNewCourseActivity2.this.longWaitHandler.removeCallbacks(JoinNewCourseActivity2.this.slowProgressRunnable);
            (new PostEnrollTask(JoinNewCourseActivity2.this)).execute();
            // Navigation waits one second after PostEnrollTask is started, while the loading
            // dialog stays up.
            JoinNewCourseActivity2.this.accountSetupHandler.postDelayed(new Runnable() {
                  @Override
                  public void run() {
                    // Guarded so dismiss runs only on a dialog that is still visible.
                    if (LoadingDialogHelper.isShowing())
                      LoadingDialogHelper.dismiss(); 
                    // Deletes all rows at the enrolled_courses path of the offline content
                    // provider and zeroes the tracker, so stale enrollment data is not kept.
                    Uri uri = Uri.withAppendedPath(OfflineContentContract.EnrolledCourses.uri, "enrolled_courses");
                    JoinNewCourseActivity2.this.getContentResolver().delete(uri, null, null);
                    EnrollmentTracker.setCount(0);
                    // This activity finishes first, and the flags below clear the rest of the
                    // task.
                    JoinNewCourseActivity2.this.finish();
                    Intent intent = new Intent(JoinNewCourseActivity2.this, HomeActivity.class);
                    intent.putExtra("showInfinityPopup", false);
                    // Home becomes the only activity in the task.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    JoinNewCourseActivity2.this.startActivity(intent);
                    // The saved link opens on top of Home and is then removed from preferences, so
                    // it is followed only once.
                    if (!TextUtils.isEmpty(JoinNewCourseActivity2.this.clickedLink)) {
                      AppUtils.openLink(Uri.parse(JoinNewCourseActivity2.this.clickedLink), JoinNewCourseActivity2.this);
                      JoinNewCourseActivity2.this.sharedPreferences.edit().remove("clicked_link").apply();
                    } 
                  }
                }, 1000L);
          }
        });
  }

  @Override
  public void onBackPressed() {
    // Logs the exit before the default back handling finishes the activity.
    this.analytics.logEvent("ChooseCatLast_exit", null);
    super.onBackPressed();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The session must exist before the alarm intent below reads its token.
    this.userSession = new UserSession(this);
    this.analytics = FirebaseAnalytics.getInstance(this);
    AppUtils.applyWindowSettings(this);
    setContentView(com.valmerix.class6.R.layout.activity_join_new_course2);
    this.sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
    // An empty default means no link will be opened after success.
    this.clickedLink = this.sharedPreferences.getString("clicked_link", "");
    this.accountSetupHandler = new Handler();
    this.longWaitHandler = new Handler();
    // These runnables reference each other through fields at run time, so their creation order
    // here does not matter.
    this.accountSetupRunnable = new Runnable() {
        @Override
        public void run() {
          LoadingDialogHelper.show(JoinNewCourseActivity2.this, "Setting up account...");
          JoinNewCourseActivity2.this.accountSetupHandler.postDelayed(JoinNewCourseActivity2.this.profileCreationRunnable, 2000L);
        }
      };
    this.profileCreationRunnable = new Runnable() {
        @Override
        public void run() {
          LoadingDialogHelper.show(JoinNewCourseActivity2.this, "Creating Your Profile..");
          JoinNewCourseActivity2.this.accountSetupHandler.postDelayed(JoinNewCourseActivity2.this.addCoursesRunnable, 2000L);
        }
      };
    this.addCoursesRunnable = new Runnable() {
        @Override
        public void run() {
          LoadingDialogHelper.show(JoinNewCourseActivity2.this, "Adding your Courses.");
        }
      };
    this.slowProgressRunnable = new Runnable() {
        @Override
        public void run() {
          LoadingDialogHelper.show(JoinNewCourseActivity2.this, "Sorry, this is taking longer than usual. We'll keep trying to fetch your data.");
        }
      };
    ImageView backButton = findViewById(com.valmerix.class6.R.id.ivBackButton);
    backButton.setVisibility(View.VISIBLE);
    backButton.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            JoinNewCourseActivity2.this.analytics.logEvent("ChooseCatLast_back_btn", null);
            JoinNewCourseActivity2.this.finish();
          }
        });
    TextView titleText = findViewById(com.valmerix.class6.R.id.tvTitle);
    titleText.setVisibility(View.GONE);
    // The launching intent must carry an extras bundle. A missing key yields an empty string.
    this.categoryId = getIntent().getExtras().getString("catId", "");
    this.categoryName = getIntent().getExtras().getString("catName", "");
    this.mainCategoryName = getIntent().getExtras().getString("mainCatName", "");
    this.categoryTitle = findViewById(com.valmerix.class6.R.id.tvCategory);
    this.categoryTitle.setText(this.categoryName);
    ImageView categoryImage = findViewById(com.valmerix.class6.R.id.ivCategoryImage);
    // Known main-category names pick an icon, matched case-insensitively. An unknown name hides
    // the image, and an empty name shows the class 1–12 icon.
    if (!TextUtils.isEmpty(this.mainCategoryName)) {
      if (this.mainCategoryName.equalsIgnoreCase("Entrance Exams")) {
        categoryImage.setImageResource(com.valmerix.class6.R.drawable.ic_all_exams);
      } else if (this.mainCategoryName.equalsIgnoreCase("Class 5 - Class 12") || this.mainCategoryName.equalsIgnoreCase("Class 1 - Class 12")) {
        categoryImage.setImageResource(com.valmerix.class6.R.drawable.ic_1to12_without_text);
      } else if (this.mainCategoryName.equalsIgnoreCase("Graduation")) {
        categoryImage.setImageResource(com.valmerix.class6.R.drawable.ic_graduation_48dp);
      } else if (this.mainCategoryName.equalsIgnoreCase("Finance and Business")) {
        categoryImage.setImageResource(com.valmerix.class6.R.drawable.ic_finance_48dp);
      } else if (this.mainCategoryName.equalsIgnoreCase("Foreign Languages")) {
        categoryImage.setImageResource(com.valmerix.class6.R.drawable.ic_foreign_languages_48dp);
      } else if (this.mainCategoryName.equalsIgnoreCase("Programming")) {
        categoryImage.setImageResource(com.valmerix.class6.R.drawable.ic_programming_48dp);
      } else if (this.mainCategoryName.equalsIgnoreCase("Skill Development")) {
        categoryImage.setImageResource(com.valmerix.class6.R.drawable.ic_skill_development_48dp);
      } else if (this.mainCategoryName.equalsIgnoreCase("Learn Other Topics")) {
        categoryImage.setImageResource(com.valmerix.class6.R.drawable.ic_miscellaneous_48dp);
      } else {
        categoryImage.setVisibility(View.GONE);
      } 
    } else {
      categoryImage.setVisibility(View.VISIBLE);
      categoryImage.setImageResource(com.valmerix.class6.R.drawable.ic_1to12_without_text);
    } 
    this.enrollStatement = findViewById(com.valmerix.class6.R.id.tvEnrollStatement);
    // With catName "Physics" the text reads "You have selected Physics" followed by the confirm
    // line.
    this.enrollStatement.setText(String.format("You have selected %s\n\nClick on the 'Proceed' button below to confirm", this.categoryName));
    findViewById(com.valmerix.class6.R.id.cvProceed).setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            JoinNewCourseActivity2.this.analytics.logEvent("ChooseCatLast_proceed_btn", null);
            JoinNewCourseActivity2.this.enrollCategory("Setting up your courses...");
          }
        });
    // Fallback: enroll automatically after three minutes unless cancelled on success
    Intent intent = new Intent(this, AutoEnrollReceiver.class);
    // The receiver gets the category and token it needs to enroll without this screen.
    intent.putExtra("catName", this.categoryName);
    intent.putExtra("catId", this.categoryId);
    intent.putExtra("token", this.userSession.getToken());
    try {
      // FLAG_UPDATE_CURRENT makes the existing matching PendingIntent take these new extras.
      PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 786, intent, PendingIntent.FLAG_UPDATE_CURRENT);
      AlarmManager alarmManager = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
      if (alarmManager != null) {
        // Cancelling before setting restarts the timer each time onCreate runs. For example, a
        // recreate at minute two pushes the fire time to minute five.
        alarmManager.cancel(pendingIntent);
        // 180000 ms is three minutes of wall-clock time. RTC does not wake a sleeping device, so
        // delivery can come later.
        alarmManager.setExact(AlarmManager.RTC, System.currentTimeMillis() + 180000L, pendingIntent);
      } 
    } catch (Exception exception) {}
  }
}
