/*
 * Shows one course's detail screen from a cached payload delivered by CourseDetailsViewModel. The
 * server is asked again when the cache is missing, older than eight hours or explicitly
 * invalidated. showCourse renders through bindCourseDetails, showCourseContents and
 * showSubCourses. onClick fans out to enrolment, leaving, rating, topic requests, sharing and
 * subscription screens, and local edits are written back to the content-provider row keyed by
 * courseId. Fields such as enrolled, courseDetailsObject, shareUrl and the shared countDownTimer
 * are read and changed by many of these paths. Counters kept in preferences across launches decide
 * which prompts appear.
 */
package com.valmerix.activity;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.URLSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.widget.NestedScrollView;
import androidx.lifecycle.Observer;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.valmerix.adapters.CourseContentAdapter;
import com.valmerix.adapters.RelatedCoursesAdapter;
import com.valmerix.adapters.SubCourseAdapter;
import com.valmerix.adapters.SuggestionAdapter;
import com.valmerix.listener.OnItemClickListener;
import com.valmerix.class6.R;
import com.valmerix.databinding.CourseActivityBinding;
import com.valmerix.databinding.RatingDialogBinding;
import com.valmerix.databinding.ShareCourseBinding;
import com.valmerix.datamodels.BannerAd;
import com.valmerix.datamodels.Content;
import com.valmerix.datamodels.Course;
import com.valmerix.datamodels.CourseContentList;
import com.valmerix.datamodels.CourseDetailsObject;
import com.valmerix.datamodels.CourseProgress;
import com.valmerix.datamodels.StatusMessage;
import com.valmerix.dialog.ConfirmDialogHelper;
import com.valmerix.dialog.DialogHelper;
import com.valmerix.loading.LoadingDialogHelper;
import com.valmerix.retrofit2.APIError;
import com.valmerix.retrofit2.CommonParams;
import com.valmerix.retrofit2.ResponseResolver;
import com.valmerix.retrofit2.RestClient;
import com.valmerix.sqlite.DbContract;
import com.valmerix.tasks.IdTokenLoginTask;
import com.valmerix.util.AppUtils;
import com.valmerix.util.CourseNavigator;
import com.valmerix.util.FilePathUtils;
import com.valmerix.util.Logger;
import com.valmerix.util.ProgressWheel;
import com.valmerix.util.UserSession;
import com.valmerix.viewmodels.CourseDetailsViewModel;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.identity.Identity;
import com.google.android.gms.auth.api.identity.SignInCredential;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileOutputStream;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class CourseActivity extends BaseActivity implements View.OnClickListener {
    private static final String logTag = CourseActivity.class.getSimpleName();
    /**
     * ratingFormat keeps at most one decimal, so an average of 4.36 prints as "4.4" and 4.0 prints
     * as "4". countFormat groups digits, and DecimalFormat applies only the last grouping
     * interval, so 12345 prints as "12,345".
     */
    final DecimalFormat ratingFormat = new DecimalFormat("#.#"), countFormat = new DecimalFormat("##,##,###");
    int loadAttempt = 1;
    Gson gson;
    /**
     * Set from the server flag in showCourse, forced true for owners in bindCourseDetails, and
     * changed by enrollCourse and leaveCourse. It decides which cards bindCourseDetails and the
     * view-more click reveal.
     */
    boolean enrolled;
    FirebaseAnalytics analytics;
    private CourseActivityBinding activityBinding;
    private View ratingView;
    private View overlayView;
    private View renewView;
    /**
     * Compared case-insensitively with each new search keyword in the raise-demand dialog. It is
     * reset to empty whenever the topic text stops qualifying for a search.
     */
    private String lastSearchQuery = "";
    /**
     * Holds whichever AlertDialog was built last: the raise-demand dialog, the blocked-demand
     * dialog or the referral dialog. Each builder overwrites it, so onDestroy and the dialog
     * buttons dismiss only the dialog it currently points to.
     */
    AlertDialog alertDialog;
    private ImageView bannerAdImage;
    private RecyclerView subCoursesList, courseContentsList;
    /**
     * Shared by the post-leave rating dialog and the share dialog. onDestroy dismisses only the
     * latest one.
     */
    private Dialog dialog;
    /**
     * Set by either rating radio group to 1, 3 or 5 and read when a comment is submitted. It stays
     * 0 until a choice is made, and submitRating then insists on a comment.
     */
    private float selectedRating;
    private EditText commentEdit;
    private TextView descriptionText, enrollNowText, timerText, startText, timeLeftText;
    TextView ratingText, enrolledUsersText;
    private TextView adMainText, adSubText, adSubText2, studyGroupLabel;
    private TextView progressText, courseTitleText, userNameText;
    TextView placeholderText;
    RelativeLayout placeholderLayout;
    NestedScrollView scrollView;
    Button okButton;
    ProgressWheel progressWheel;
    private ProgressBar courseProgressBar;
    LinearLayout noInternetLayout;
    private LinearLayout commentLayout, infinityBannerLayout, relatedCoursesLayout;
    private CardView progressCard, infinityBannerCard, feedbackCard, upgradeCard, demoContentCard, demoLeaveCard;
    CardView leaveCourseCard;
    SwipeRefreshLayout refreshLayout;
    /**
     * Latest course payload, from the view model's cache or a server reply. Its lastUpdateTime is
     * sent as lastUpdateDateTime on the next fetch, and it is the object saveCourseLocally
     * persists after local edits such as enrolment, rating or progress.
     */
    CourseDetailsObject courseDetailsObject;
    UserSession userSession;
    private RelatedCoursesAdapter relatedCoursesAdapter;
    private SuggestionAdapter suggestionAdapter;
    private SubCourseAdapter subCourseAdapter;
    private CourseContentAdapter courseContentAdapter;
    /**
     * Backing list handed to courseContentAdapter. showCourseContents replaces its contents in
     * place so the adapter keeps holding the same list reference.
     */
    private ArrayList<CourseContentList> courseContentLists;
    private ArrayList<Course> subCourses;
    ArrayList<Course> relatedCourses;
    /**
     * Parallel lists: index i of suggestionTitles is the title of suggestionContents.get(i). Every
     * path that fills or clears one does the same to the other, which keeps the positions of
     * adapter clicks valid.
     */
    private ArrayList<String> suggestionTitles;
    private ArrayList<Content> suggestionContents;
    private String courseId, categoryId, categoryName;
    /**
     * courseViewCount is the persisted number of times this screen was created, including the
     * current one. infinityRemainingSeconds is the offer countdown's last tick in whole seconds,
     * or 0 when no offer timer has ticked or it has finished.
     */
    private long courseViewCount, infinityRemainingSeconds;
    private ImageView backButton, shareButton, courseImage, logoImage;
    private Button demoContentDoneButton, demoLeaveDoneButton;
    private SharedPreferences prefs, appRaterPrefs;
    /**
     * Mirrors one_tap_cancel_count in preferences. onActivityResult increments it and writes it
     * back each time the one-tap sign-in dialog is cancelled.
     */
    private int oneTapCancelCount;
    /**
     * Link returned by createShareLink for this course. Once it is set, later share taps reuse it
     * without a network call; onNewIntent clears it when the screen switches course.
     */
    private String shareUrl;
    /**
     * Type field of the BannerAd stored under banner_data. It serves as the ad text whenever the
     * in-page banner layout is not visible.
     */
    private String bannerType;
    /**
     * Computed once in onCreate from the stored user. It gates the offer timer, the upgrade card,
     * the offer banner and the renew reminder.
     */
    private boolean subscribed;
    private DialogHelper dialogHelper;
    /**
     * Content-provider URI of this course's cache row, built as CONTENT_URI with courseId
     * appended. saveCourseLocally and deleteCourseCache both act on it, so it must be rebuilt
     * whenever courseId changes.
     */
    private Uri courseUri;
    /**
     * Shared by the offer countdown from updateInfinityTimer and the renew countdown from
     * bindCourseDetails. onPause and onDestroy cancel whichever timer was assigned last.
     */
    private CountDownTimer countDownTimer;
    /**
     * Handles the content_purchased local broadcast by hiding both subscription prompts and
     * reloading behind the placeholder. The cached timestamp is kept, so lastUpdateDateTime goes
     * out unchanged.
     */
    private final BroadcastReceiver purchaseReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            infinityBannerCard.setVisibility(View.GONE);
            upgradeCard.setVisibility(View.GONE);
            loadCourseDetails(true, "");
        }
    };
    /**
     * Handles test_attempted. Clearing the timestamp makes the next request send an empty
     * lastUpdateDateTime, and the reload runs without the placeholder so the current content stays
     * on screen.
     */
    private final BroadcastReceiver testAttemptedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (courseDetailsObject != null)
                courseDetailsObject.setLastUpdateTime("");
            loadCourseDetails(false, "");
        }
    };


    /**
     * Inflates the screen, wires every view, bumps the persisted view counter and subscribes to
     * the course view model. Rendering starts only when the view model delivers a value. A null
     * value leads to a server fetch behind the placeholder. A payload with details is shown at
     * once and then checked for staleness.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtils.applyTheme(this);
        activityBinding = CourseActivityBinding.inflate(getLayoutInflater());
        setContentView(activityBinding.getRoot());
        gson = new Gson();
        relatedCourses = new ArrayList<>();
        courseContentLists = new ArrayList<>();
        subCourses = new ArrayList<>();
        suggestionTitles = new ArrayList<>();
        suggestionContents = new ArrayList<>();
        suggestionAdapter = new SuggestionAdapter(this, suggestionTitles, new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int pos) {
                // Suggestions are cleared while the dialog is open, so a click can arrive for a
                // position that no longer exists. Such clicks are ignored instead of reaching
                // get().
                if (pos < 0 || pos >= suggestionContents.size())
                    return;
                Content content = suggestionContents.get(pos);
                AppUtils.logContentClick(CourseActivity.this, "Course Screen raise demand", content.getType());
                Bundle mBundle = new Bundle();
                mBundle.putLong("conId", content.getConId());
                mBundle.putString("contentType", content.getType());
                mBundle.putString("click_src", "Course Screen raise demand");
                Intent mIntent = new Intent(CourseActivity.this, ContentPageActivity.class);
                mIntent.putExtras(mBundle);
                startActivity(mIntent);
            }
        });
        // The view counter is read, incremented and written back on each creation; a stored 4
        // becomes 5. The feedback card needs a count above 5, so it can appear from the sixth
        // creation onward.
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        oneTapCancelCount = prefs.getInt("one_tap_cancel_count", 0);
        courseViewCount = prefs.getLong("course_view_count", 0);
        courseViewCount++;
        prefs.edit().putLong("course_view_count", courseViewCount).apply();
        appRaterPrefs = getSharedPreferences("apprater", 0);
        userSession = new UserSession(this);
        // A missing stored user counts as not subscribed.
        subscribed = userSession.getUser() != null && userSession.getUser().isSubscribed();
        dialogHelper = new DialogHelper(this);
        analytics = FirebaseAnalytics.getInstance(this);
        analytics.logEvent("Course_Screen_View", null);
        // UI_MODE_NIGHT_MASK isolates the night bits of uiMode. Only an explicit day mode logs the
        // event, so an undefined night mode logs nothing.
        int nightMode = getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        if (nightMode == Configuration.UI_MODE_NIGHT_NO) {
            analytics.logEvent("Day_mode_course_view", null);
        }

        // A missing extras bundle or key falls back to courseId "0", which is still used for the
        // cache URI and every request.
        if (null != getIntent().getExtras())
            courseId = getIntent().getExtras().getString("courseId", "0");
        else
            courseId = "0";
        courseUri = Uri.withAppendedPath(DbContract.CourseDbContract.CONTENT_URI, courseId);

        ratingView = findViewById(R.id.rating);
        renewView = findViewById(R.id.renew);
        View toolbarHeaderView = findViewById(R.id.toolbar);
        toolbarHeaderView.setBackgroundColor(ContextCompat.getColor(this, android.R.color.white));
        RadioGroup ratingGroup = findViewById(R.id.rgRating);
        ratingGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Poor (1) and Average (3) swap the choices for the comment box, because
                // submitRating rejects those ratings without text. Excellent (5) is submitted at
                // once with an empty comment, which submitRating accepts only for 5.
                switch (checkedId) {
                    case R.id.rbPoor:
                        selectedRating = 1;
                        ratingGroup.setVisibility(View.GONE);
                        commentLayout.setVisibility(View.VISIBLE);
                        break;
                    case R.id.rbAverage:
                        selectedRating = 3;
                        ratingGroup.setVisibility(View.GONE);
                        commentLayout.setVisibility(View.VISIBLE);
                        break;
                    case R.id.rbExcellent:
                        selectedRating = 5;

                        // The store-rating prompt keeps appearing on Excellent until
                        // play_store_rated is stored, which happens only when its Okay option is
                        // tapped.
                        boolean rated = appRaterPrefs.getBoolean("play_store_rated", false);
                        if (!rated) {
                            ratingView.setVisibility(View.VISIBLE);
                            Bundle mBundle = new Bundle();
                            mBundle.putString("Screen_Name", "Course Screen");
                            analytics.logEvent("PlayStore_Rating_Shown", mBundle);
                        }

                        submitRating(selectedRating, "");
                        break;
                }
            }
        });
        commentEdit = findViewById(R.id.etComment);

        courseProgressBar = findViewById(R.id.pbCourseProgress);
        ProgressBar infinityProgressBar = findViewById(R.id.pbInfinityProgress);
        subCoursesList = findViewById(R.id.rvSubCourses);
        // Nested scrolling is off for both lists so they scroll as part of the outer
        // NestedScrollView instead of on their own.
        subCoursesList.setNestedScrollingEnabled(false);
        courseContentsList = findViewById(R.id.rvCourseContents);
        courseContentsList.setNestedScrollingEnabled(false);
        scrollView = findViewById(R.id.mScroll);

        RecyclerView relatedCoursesList = findViewById(R.id.rvRelatedCourses);

        // Tapping a related course opens it through CourseNavigator with that course's id; the
        // list it reads is the same relatedCourses the adapter displays.
        relatedCoursesAdapter = new RelatedCoursesAdapter(relatedCourses, new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int pos) {
                analytics.logEvent("CourseScr_related_courses_click", null);
                Course course = relatedCourses.get(pos);
                CourseNavigator.openCourse(CourseActivity.this, course.getCourseId());
            }
        });

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        relatedCoursesList.setLayoutManager(linearLayoutManager);
        relatedCoursesList.setAdapter(relatedCoursesAdapter);

        refreshLayout = findViewById(R.id.mSwipeRefreshLayout);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh clears the cached timestamp first, so the request carries an
                // empty lastUpdateDateTime, and it reloads without the placeholder because the
                // swipe indicator already shows progress.
                if (courseDetailsObject != null)
                    courseDetailsObject.setLastUpdateTime("");
                loadCourseDetails(false, "");
            }
        });

        backButton = findViewById(R.id.ivBackButton);
        backButton.setVisibility(View.VISIBLE);
        courseImage = findViewById(R.id.ivCourseImage);
        shareButton = findViewById(R.id.ivShare);
        shareButton.setVisibility(View.VISIBLE);
        logoImage = findViewById(R.id.ivLogo);
        bannerAdImage = findViewById(R.id.ivBannerAd);
        TextView notNowView = findViewById(R.id.tvNotNow);
        TextView okayView = findViewById(R.id.tvOkay);
        progressText = findViewById(R.id.tvProgress);
        courseTitleText = findViewById(R.id.tvCourseTitle);
        userNameText = findViewById(R.id.tvUserName);
        TextView videoCountText = findViewById(R.id.tvVideoCount);
        TextView documentCountText = findViewById(R.id.tvDocumentCount);
        TextView testCountText = findViewById(R.id.tvTestCount);
        studyGroupLabel = findViewById(R.id.tvRelatedForum);
        ratingText = findViewById(R.id.tvRating);
        enrollNowText = findViewById(R.id.tvEnrollNow);
        TextView submitText = findViewById(R.id.tvSubmit);
        enrolledUsersText = findViewById(R.id.tvEnrolledUsers);
        placeholderText = findViewById(R.id.tvPlaceholder);
        adMainText = findViewById(R.id.tvAdMainText);
        adSubText = findViewById(R.id.tvAdSubText);
        adSubText2 = findViewById(R.id.tvAdSubText2);
        TextView analysisText = findViewById(R.id.tvAnalysis);
        timerText = findViewById(R.id.tvTimer);
        startText = findViewById(R.id.tvStart);
        timeLeftText = findViewById(R.id.tvTimeLeft);
        TextView dynamicTestText = findViewById(R.id.tvDynamicTest);
        descriptionText = findViewById(R.id.tvDescription);

        okButton = findViewById(R.id.btnOk);
        demoContentDoneButton = findViewById(R.id.btnDone1);
        demoLeaveDoneButton = findViewById(R.id.btnDone6);
        placeholderLayout = findViewById(R.id.rlPlaceholder);
        commentLayout = findViewById(R.id.llComment);
        infinityBannerLayout = findViewById(R.id.llInfinityBanner);
        relatedCoursesLayout = findViewById(R.id.llRelatedCourses);
        noInternetLayout = findViewById(R.id.llNoInternet);
        LinearLayout shareAppLayout = findViewById(R.id.llShareWithValmeRix);
        LinearLayout shareWhatsAppLayout = findViewById(R.id.llShareWithWhatsApp);
        LinearLayout shareFacebookLayout = findViewById(R.id.llShareWithFacebook);
        progressCard = findViewById(R.id.cvProgress);
        feedbackCard = findViewById(R.id.cvFeedback);
        infinityBannerCard = findViewById(R.id.cvInfinityBanner);
        leaveCourseCard = findViewById(R.id.cvLeaveCourse);
        upgradeCard = findViewById(R.id.cvUpgrade);
        demoContentCard = findViewById(R.id.cvDemoCourseContent);
        demoLeaveCard = findViewById(R.id.cvDemoLeaveCourse);

        progressWheel = findViewById(R.id.progress_wheel);

        enrollNowText.setOnClickListener(this);
        okButton.setOnClickListener(this);
        demoContentDoneButton.setOnClickListener(this);
        demoLeaveDoneButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        leaveCourseCard.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        submitText.setOnClickListener(this);
        activityBinding.cvRaiseDemand.setOnClickListener(this);
        notNowView.setOnClickListener(this);
        okayView.setOnClickListener(this);
        activityBinding.cvAnalysis.setOnClickListener(this);
        infinityBannerCard.setOnClickListener(this);
        activityBinding.cvDynamicTest.setOnClickListener(this);
        activityBinding.cvShareCourse.setOnClickListener(this);
        activityBinding.cvViewMoreOthers.setOnClickListener(this);

        CourseDetailsViewModel courseDetailsViewModel = new CourseDetailsViewModel(this, courseId);
        courseDetailsViewModel.getCourseDetails().observe(this, new Observer<CourseDetailsObject>() {
            @Override
            public void onChanged(CourseDetailsObject object) {
                // Null means there is no cache row, so the placeholder and a fetch follow. A
                // non-null object without course details is ignored here and leaves the screen as
                // it was.
                if (object == null) {
                    loadCourseDetails(true, "");
                } else if (object.getCourseDetails() != null) {
                    courseDetailsObject = object;
                    showCourse(courseDetailsObject);
                    refreshIfStale(courseDetailsObject);
                    // Related courses are fetched once per course, only for a logged-in session,
                    // using the title, category name and category id of the course just shown.
                    if (relatedCourses.size() == 0 && !TextUtils.isEmpty(userSession.getToken())) {
                        Course course = courseDetailsObject.getCourseDetails();
                        loadRelatedCourses(course.getTitle(), course.getCatName(), course.getCatId());
                    }
                }
            }
        });

        AppUtils.showDemo(this, demoContentCard, "demo_course_content");

        // The leave-course tip is offered only once enrolled_courses_size reaches 15.
        if (prefs.getInt("enrolled_courses_size", 0) >= 15) {
            AppUtils.showDemo(this, demoLeaveCard, "demo_leave_course");
        }

        TextView tryAgainText = findViewById(R.id.tvTryAgain);
        tryAgainText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadCourseDetails(true, "");
            }
        });
    }

    /**
     * Receivers registered in onResume stay registered through pauses, so they are removed here.
     * Open dialogs, the loading dialog and the current countdown are closed before the activity
     * goes.
     */
    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(purchaseReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(testAttemptedReceiver);
        if (dialogHelper != null)
            dialogHelper.dismiss();
        if (alertDialog != null)
            alertDialog.dismiss();
        if (dialog != null)
            dialog.dismiss();
        LoadingDialogHelper.dismiss();
        if (countDownTimer != null)
            countDownTimer.cancel();
        super.onDestroy();
    }

    /**
     * Reuses this instance for another course. The id is read again with the same "0" fallback,
     * and a new view model for that id is observed.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        if (null != intent.getExtras())
            courseId = intent.getExtras().getString("courseId", "0");
        else
            courseId = "0";
        // The cache row, the share link and the related courses belong to the new course.
        courseUri = Uri.withAppendedPath(DbContract.CourseDbContract.CONTENT_URI, courseId);
        shareUrl = null;
        relatedCourses.clear();

        if (scrollView != null)
            scrollView.smoothScrollTo(0, 0);
        CourseDetailsViewModel courseDetailsViewModel = new CourseDetailsViewModel(this, courseId);
        courseDetailsViewModel.getCourseDetails().observe(this, new Observer<CourseDetailsObject>() {
            @Override
            public void onChanged(CourseDetailsObject object) {
                // Unlike onCreate, a missing cache row also drops the previous course's payload.
                // loadCourseDetails therefore sends an empty lastUpdateDateTime rather than the
                // old course's timestamp.
                if (object == null) {
                    courseDetailsObject = null;
                    loadCourseDetails(true, "");
                } else if (object.getCourseDetails() != null) {
                    courseDetailsObject = object;
                    showCourse(courseDetailsObject);
                    refreshIfStale(courseDetailsObject);
                    if (relatedCourses.size() == 0 && !TextUtils.isEmpty(userSession.getToken())) {
                        Course course = courseDetailsObject.getCourseDetails();
                        loadRelatedCourses(course.getTitle(), course.getCatName(), course.getCatId());
                    }
                }
            }
        });
    }

    /**
     * Single click dispatcher for the views registered with this activity in onCreate; it switches
     * on the clicked view's id.
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.tvEnrollNow:
                enrollCourse();
                break;
            case R.id.tvNotNow:
                ratingView.setVisibility(View.GONE);
                Bundle mBundle = new Bundle();
                mBundle.putString("Screen_Name", "Course Screen");
                analytics.logEvent("PlayStore_Rating_Dismiss", mBundle);
                break;
            case R.id.tvOkay:
                ratingView.setVisibility(View.GONE);
                SharedPreferences.Editor editor = appRaterPrefs.edit();
                editor.putBoolean("play_store_rated", true);
                editor.apply();

                Bundle mBundle1 = new Bundle();
                mBundle1.putString("Screen_Name", "Course Screen");
                analytics.logEvent("PlayStore_Rating_Given", mBundle1);

                AppUtils.openPlayStore(this);
                break;
            case R.id.ivBackButton:
                finish();
                break;
            case R.id.ivShare:
                AppUtils.logShareClick(this, "Course Screen Top");
                // Each tap on the top share icon adds one to referral_dialog_count before the
                // referral dialog opens.
                int referralDialogCount = prefs.getInt("referral_dialog_count", 0);

                SharedPreferences.Editor editor2 = prefs.edit();
                editor2.putInt("referral_dialog_count", referralDialogCount + 1);
                editor2.apply();

                showReferralDialog();
                break;
            case R.id.tvSubmit:
                // Combines the rating picked earlier in the page's radio group with the trimmed
                // comment text.
                submitRating(selectedRating, commentEdit.getText().toString().trim());
                break;
            case R.id.tvUpload:
                analytics.logEvent("CourseScr_improve_upload_click", null);
                Bundle mBundle2 = new Bundle();
                mBundle2.putString("courseId", courseId);
                mBundle2.putString("catId", categoryId);
                mBundle2.putString("catName", categoryName);
                Intent mIntent = new Intent(CourseActivity.this, UploadActivity.class);
                mIntent.putExtras(mBundle2);
                startActivity(mIntent);
                break;
            // Builds the raise-demand dialog from scratch on each tap. It has a type choice, a
            // topic field with live search suggestions, and an overlay that closes those
            // suggestions.
            case R.id.cvRaiseDemand:
                analytics.logEvent("CourseScr_improve_raise_demand_click", null);

                Bundle bundle = new Bundle();
                bundle.putString("Course_Name", courseTitleText.getText().toString());
                analytics.logEvent("Raise_Demand_Click", bundle);

                View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_raise_demand, null);
                final RelativeLayout layout = dialogView.findViewById(R.id.rlLayout);
                final ProgressWheel progressWheel = dialogView.findViewById(R.id.progress_wheel);
                final RadioGroup rgType = dialogView.findViewById(R.id.rgType);
                final EditText etTopicName = dialogView.findViewById(R.id.etTopicName);
                etTopicName.setMinLines(3);
                EditText etMessage = dialogView.findViewById(R.id.etMessage);
                etMessage.setVisibility(View.GONE);
                final TextView typeText = dialogView.findViewById(R.id.tvType);
                typeText.setText("What else do you need in this Course?");
                final TextView topicLabel = dialogView.findViewById(R.id.tvTopicLabel);

                // Choosing a type hides the question and the choices, then reveals the topic label
                // and field with wording for tests, videos or documents.
                rgType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        typeText.setVisibility(View.GONE);
                        rgType.setVisibility(View.GONE);
                        switch (group.getCheckedRadioButtonId()) {
                            case R.id.rbTest:
                                topicLabel.setText("You need Tests for which topic?");
                                etTopicName.setHint("Name a topic where you need more tests");
                                break;
                            case R.id.rbVideo:
                                topicLabel.setText("You need Videos for which topic?");
                                etTopicName.setHint("Name a topic where you need more videos");
                                break;
                            case R.id.rbDocument:
                                topicLabel.setText("You need Documents for which topic?");
                                etTopicName.setHint("Name a topic where you need more documents");
                                break;
                        }
                        topicLabel.setVisibility(View.VISIBLE);
                        etTopicName.setVisibility(View.VISIBLE);
                    }
                });

                // Stored in a field so that searchContent's callbacks can show the overlay when
                // results arrive and hide it when none do.
                overlayView = dialogView.findViewById(R.id.trans_overlay);
                overlayView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A tap on the overlay closes the suggestion panel only while suggestions
                        // are listed; otherwise it does nothing.
                        if (suggestionTitles.size() != 0) {
                            layout.setVisibility(View.GONE);
                            suggestionTitles.clear();
                            suggestionContents.clear();
                            suggestionAdapter.notifyDataSetChanged();
                            overlayView.setVisibility(View.GONE);
                        }
                    }
                });

                RecyclerView suggestionsList = dialogView.findViewById(R.id.rvSuggestions);
                suggestionsList.setLayoutManager(new LinearLayoutManager(this));
                suggestionsList.setAdapter(suggestionAdapter);

                etTopicName.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // A search runs once the text is longer than three characters and ends
                        // with a space. Typing "algebra " searches "algebra", while "alge" or
                        // "algebra" without the trailing space clears the panel instead.
                        if (s.length() > 0 && s.length() > 3 && s.charAt(s.length() - 1) == ' ') {
                            String keyword = s.toString().trim();
                            if (lastSearchQuery.equalsIgnoreCase(keyword)) {
                                return;
                            }
                            searchContent(keyword, layout, progressWheel);
                        } else {
                            layout.setVisibility(View.GONE);
                            lastSearchQuery = "";
                            suggestionContents.clear();
                            suggestionTitles.clear();
                            suggestionAdapter.notifyDataSetChanged();
                            overlayView.setVisibility(View.GONE);
                        }
                    }
                });


                // Submit gets no click listener here. RaiseDemandShowListener receives the
                // analytics bundle, the type group and the topic field when the dialog is shown.
                // Touching outside cannot cancel it.
                alertDialog = new AlertDialog.Builder(this)
                        .setView(dialogView)
                        .setCancelable(false)
                        .setPositiveButton("Submit", null)
                        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .create();

                // Returning true consumes back presses, so back collapses the suggestion panel
                // instead of closing the dialog.
                alertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            layout.setVisibility(View.GONE);
                            suggestionTitles.clear();
                            suggestionContents.clear();
                            suggestionAdapter.notifyDataSetChanged();
                            overlayView.setVisibility(View.GONE);
                        }
                        return true;
                    }
                });


                alertDialog.setOnShowListener(new RaiseDemandShowListener(this, bundle, rgType, etTopicName));
                // Dismissal empties the shared suggestion lists, so the next raise-demand dialog
                // starts without stale entries.
                alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        layout.setVisibility(View.GONE);
                        suggestionContents.clear();
                        suggestionTitles.clear();
                        suggestionAdapter.notifyDataSetChanged();
                        overlayView.setVisibility(View.GONE);
                    }
                });

                // Showing is skipped once the activity is finishing or destroyed.
                // styleDialogButtons must come after show(), because an AlertDialog creates its
                // buttons only when shown.
                try {
                    if (!isFinishing() && !isDestroyed()) {
                        alertDialog.show();
                        styleDialogButtons();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.cvAnalysis:
                analytics.logEvent("CourseScr_view_analysis_click", null);
                Intent analyticsIntent = new Intent(CourseActivity.this, CourseAnalysisActivity.class);
                analyticsIntent.putExtra("courseId", courseId);
                analyticsIntent.putExtra("courseName", courseTitleText.getText().toString());
                startActivity(analyticsIntent);
                break;
            case R.id.cvDynamicTest:
                analytics.logEvent("CourseScr_dynamic_test_click", null);
                startActivity(new Intent(CourseActivity.this, DynamicPopularTestActivity.class));
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                break;
            case R.id.cvViewMoreOthers:
                analytics.logEvent("CourseScr_Options_view_more", null);
                activityBinding.cvViewMoreOthers.setVisibility(View.GONE);
                // View more hides itself and reveals the leave-course card only for enrolled
                // users. The related-courses block appears only when any related courses were
                // loaded.
                if (enrolled)
                    leaveCourseCard.setVisibility(View.VISIBLE);
                else
                    leaveCourseCard.setVisibility(View.GONE);
                if (relatedCourses.size() != 0)
                    relatedCoursesLayout.setVisibility(View.VISIBLE);
                else
                    relatedCoursesLayout.setVisibility(View.GONE);
                break;
            case R.id.cvLeaveCourse:
                analytics.logEvent("CourseScr_leave", null);


                // After confirmation the card fades out over 500 ms. The leave request and the
                // rating dialog start together with the animation, not after it.
                ConfirmDialogHelper.getInstance(this).showConfirmDialog(null, "Are you sure you want to leave the course?", "Yes", "No", false, new ConfirmDialogHelper.DialogCallback() {
                    @Override
                    public void onPositiveClick() {
                        ObjectAnimator anim = ObjectAnimator.ofFloat(leaveCourseCard, View.ALPHA, 1f, 0f);
                        anim.setDuration(500);
                        anim.setRepeatCount(0);
                        anim.addListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animation) {
                                leaveCourse();
                                showRatingDialog();

                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                // At the end the card becomes invisible and its alpha returns to
                                // 1, so it appears at full opacity if shown again.
                                leaveCourseCard.setVisibility(View.INVISIBLE);
                                leaveCourseCard.setAlpha(1f);
                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {
                            }

                            @Override
                            public void onAnimationRepeat(Animator animation) {
                            }
                        });
                        anim.start();
                    }

                    @Override
                    public void onNegativeClick() {

                    }
                });


                break;
            // Marks the content tip as seen under the same show_demo key that onCreate passed to
            // AppUtils.showDemo.
            case R.id.btnDone1:
                demoContentCard.setVisibility(View.GONE);
                SharedPreferences showDemoPrefs1 = getSharedPreferences("show_demo", MODE_PRIVATE);
                SharedPreferences.Editor editor1 = showDemoPrefs1.edit();
                editor1.putBoolean("demo_course_content", true);
                editor1.apply();
                break;
            // Same for the leave-course tip, using its own key.
            case R.id.btnDone6:
                demoLeaveCard.setVisibility(View.GONE);
                SharedPreferences showDemoPrefs6 = getSharedPreferences("show_demo", MODE_PRIVATE);
                SharedPreferences.Editor editor6 = showDemoPrefs6.edit();
                editor6.putBoolean("demo_leave_course", true);
                editor6.apply();
                break;
            // Opens the subscription screen with this course's category and id. The ad text is the
            // visible banner's headline, or bannerType when that layout is not visible.
            case R.id.cvInfinityBanner:
                AppUtils.logInfinityClick(this, "Course Ad");
                Bundle bannerBundle = new Bundle();
                bannerBundle.putString("catId", categoryId);
                bannerBundle.putString("catName", categoryName);
                bannerBundle.putString("courseId", courseId);
                bannerBundle.putString("source", "Course Ad");
                if (infinityBannerLayout.getVisibility() == View.VISIBLE)
                    bannerBundle.putString("ad_text", adMainText.getText().toString());
                else
                    bannerBundle.putString("ad_text", bannerType);
                bannerBundle.putString("id", "cid=" + courseId);
                Intent intent = new Intent(CourseActivity.this, SubscriptionPaymentActivity.class);
                intent.putExtras(bannerBundle);
                // FLAG_ACTIVITY_REORDER_TO_FRONT is added only when REORDER_TASKS is granted,
                // bringing an existing subscription screen in the task forward instead of starting
                // another.
                if (ContextCompat.checkSelfPermission(CourseActivity.this, "android.permission.REORDER_TASKS") == PackageManager.PERMISSION_GRANTED)
                    intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
                Bundle bundle2 = new Bundle();
                bundle2.putString("Ad_Text", adMainText.getText().toString());
                analytics.logEvent("Course_Screen_Infinity_Ad_Click", bundle2);
                break;
            case R.id.cvShareCourse:
                analytics.logEvent("CourseScr_share", null);
                // Alternates by view count: the first creation and every odd count open the share
                // dialog, even counts open the referral dialog. Counts 1, 2 and 3 give share,
                // referral and share.
                if (courseViewCount != 1 && courseViewCount % 2 == 0) {
                    showReferralDialog();
                } else {
                    showShareDialog();
                }
                break;
        }
    }

    /**
     * Requests the course from the server. With showPlaceholder, the content is hidden behind a
     * spinner and a message. The cached timestamp goes out as lastUpdateDateTime, or empty when
     * nothing is cached. A session token selects the logged-in endpoint, otherwise the logged-out
     * one. CourseDetailsResolver handles the reply with the same placeholder flag.
     */
    final void loadCourseDetails(boolean showPlaceholder, String placeholderMessage) {

        if (showPlaceholder) {
            placeholderLayout.setVisibility(View.VISIBLE);
            scrollView.setVisibility(View.GONE);
            okButton.setVisibility(View.GONE);
            progressWheel.setVisibility(View.VISIBLE);
            progressWheel.startSpinning();
            noInternetLayout.setVisibility(View.GONE);
            // A non-empty custom message takes precedence over AppUtils.getLoadingMessage.
            placeholderText.setText(!TextUtils.isEmpty(placeholderMessage) ? placeholderMessage : AppUtils.getLoadingMessage(CourseActivity.this));
        }
        CommonParams commonParams = new CommonParams.Builder()
                .add("apiKey", "YOUR_API_KEY")
                .add("token", userSession.getToken())
                .add("courseId", courseId)
                .add("lastUpdateDateTime", courseDetailsObject == null ? "" : courseDetailsObject.getLastUpdateTime())
                .build();
        (!TextUtils.isEmpty(userSession.getToken()) ?
                RestClient.getNewApiInterface().getAllCourseDetails(commonParams.getMap()) :
                RestClient.getNewApiInterface().getCourseDetailsLogout(commonParams.getMap()))
                .enqueue(new CourseDetailsResolver(CourseActivity.this, this, "Course_AllDetails", commonParams.toString(), showPlaceholder));
    }

    /**
     * Fetches the progress percentage. A value is applied only when it is non-empty, not "0" and
     * numeric; "45" sets the bar to 45, shows "45% done" and saves the updated course to the
     * cache. Failures change nothing.
     */
    final void loadCourseProgress() {

        CommonParams commonParams = new CommonParams.Builder()
                .add("apiKey", "YOUR_API_KEY")
                .add("token", userSession.getToken())
                .add("courseId", courseId)
                .build();
        RestClient.getNewApiInterface().getCourseProgress(commonParams.getMap()).enqueue(new ResponseResolver<CourseProgress>(this, "GetCourseProgress", commonParams.toString()) {
            @Override
            public void success(CourseProgress courseProgress) {

                if (!TextUtils.isEmpty(courseProgress.getProgress()) && !courseProgress.getProgress().equalsIgnoreCase("0") && AppUtils.isNumeric(courseProgress.getProgress())) {
                    int courseProgressInt = Integer.parseInt(courseProgress.getProgress());
                    courseProgressBar.setProgress(courseProgressInt);

                    progressText.setText(AppUtils.fromHtml(courseProgressInt + "% done"));
                    if (courseDetailsObject != null && courseDetailsObject.getCourseDetails() != null) {
                        courseDetailsObject.getCourseDetails().setProgress(courseProgressInt);
                        saveCourseLocally(courseDetailsObject);
                    }
                }
            }

            @Override
            public void failure(APIError error) {

            }
        });
    }

    /**
     * Asks the server for a course link while a loading dialog is shown. platformType is passed
     * unchanged to shareScreenshot; the type and linkType values are sent exactly as given.
     */
    private void createShareLink(int platformType, int linkType) {

        LoadingDialogHelper.show(this, "Sharing this course...");

        CommonParams commonParams = new CommonParams.Builder()
                .add("token", userSession.getToken())
                .add("apiKey", "YOUR_API_KEY")
                .add("Id", courseId)
                .add("type", 13)
                .add("userId", userSession.getUserId())
                .add("catId", prefs.getString("catId", "0"))
                .add("catName", prefs.getString("catName", "0"))
                .add("linkType", linkType)
                .build();
        RestClient.getNewApiInterface().createWebUrl(commonParams.getMap()).enqueue(new ResponseResolver<StatusMessage>(this, false, true, "CreateWebUrl", commonParams.toString()) {
            @Override
            public void success(StatusMessage createUrlObject) {


                LoadingDialogHelper.dismiss();
                // A successful reply with an empty URL shows a generic error toast and shares
                // nothing. Both outcomes and a failure close the loading dialog.
                if (!TextUtils.isEmpty(createUrlObject.getUrl())) {

                    // Caching the link lets later shares from either dialog skip this request.
                    shareUrl = createUrlObject.getUrl();
                    shareScreenshot(platformType, createUrlObject.getUrl());
                } else {
                    Toast.makeText(CourseActivity.this, R.string.something_went_wrong, Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void failure(APIError error) {
                LoadingDialogHelper.dismiss();
            }
        });
    }

    /**
     * Posts a topic request for this course with the given demand type. The reply picks one of
     * three outcomes: a blocked request whose message holds a link, a blocked request with a plain
     * message, or an accepted request with a forum id. An accepted reply without a forum id shows
     * nothing.
     */
    final void submitDemand(String topic, int demandType) {
        CommonParams commonParams = new CommonParams.Builder()
                .add("token", userSession.getToken())
                .add("apiKey", "YOUR_API_KEY")
                .add("Topic", topic)
                .add("Description", "")
                .add("DemandType", demandType)
                .add("SuggestedCourseId", courseId)
                .add("SuggestedContentId", "0")
                .build();
        RestClient.getNewApiInterface().saveDemand(commonParams.getMap()).enqueue(new ResponseResolver<StatusMessage>(this, true, true, "Forum_SaveDemand", commonParams.toString()) {
            @Override
            public void success(StatusMessage statusMessage) {
                if (statusMessage.isBlocked()) {
                    String message = statusMessage.getMessage();
                    if (!TextUtils.isEmpty(message) && message.contains("href")) {
                        // The message is rendered from HTML to plain text, with double line breaks
                        // collapsed to single ones. View Question opens the first link found in
                        // the HTML; Search Answer opens search for the submitted topic.
                        alertDialog = new AlertDialog.Builder(CourseActivity.this)
                                .setTitle(R.string.valmerix)
                                .setIcon(R.drawable.ic_valmerix_50dp)
                                .setCancelable(true)
                                .setMessage(AppUtils.fromHtml(message).toString().replaceAll("\n\n", "\n"))
                                .setPositiveButton("View Question", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        CharSequence sequence = Html.fromHtml(message);
                                        // Only the first URLSpan is opened; any further links in
                                        // the message are ignored.
                                        URLSpan[] urlSpans = new SpannableStringBuilder(sequence).getSpans(0, sequence.length(), URLSpan.class);
                                        if (urlSpans.length > 0) {
                                            AppUtils.openLink(Uri.parse(urlSpans[0].getURL()), CourseActivity.this);
                                            if (alertDialog != null)
                                                alertDialog.dismiss();
                                        }
                                    }
                                })
                                .setNegativeButton("Search Answer", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Intent intent = new Intent(CourseActivity.this, SearchResultActivity.class);
                                        intent.putExtra("query", topic);
                                        startActivity(intent);
                                    }
                                })
                                .create();

                        try {
                            if (!isFinishing() && !isDestroyed())
                                alertDialog.show();
                        } catch (Exception e) {
                        }
                    } else {
                        // A blocked reply without a link shows its plain message with a single
                        // Okay button.
                        dialogHelper.showDialog(null, statusMessage.getMessage(), getString(R.string.okay), true, new DialogHelper.DialogActionListener() {
                            @Override
                            public void onButtonClick() {

                            }
                        });
                    }
                } else if (!TextUtils.isEmpty(statusMessage.getForumId())) {
                    dialogHelper.showDialog("Request Received", "Your request has been shared with the Course Creator and even posted as a question in the community to get a faster response.", "OK", false, new DialogHelper.DialogActionListener() {
                        @Override
                        public void onButtonClick() {

                        }
                    });
                }
            }

            @Override
            public void failure(APIError error) {

            }
        });
    }

    /**
     * Records a course rating. A missing comment is allowed only for a rating of 5, so 3 with
     * empty text shows a toast and stops. Otherwise the rating goes into the cache, the success
     * toast shows and the feedback card hides, all before the server call, whose reply is not
     * inspected.
     */
    private void submitRating(float rating, String feedback) {

        if (TextUtils.isEmpty(feedback) && rating != 5) {
            Toast.makeText(this, "Please enter a comment", Toast.LENGTH_SHORT).show();
            return;
        }

        // Storing the rating in the cached course makes getRated() non-zero for ratings above 0,
        // so a later rebind from the cache keeps the feedback card hidden.
        if (courseDetailsObject != null && courseDetailsObject.getCourseDetails() != null) {
            courseDetailsObject.getCourseDetails().setRated(rating);
            saveCourseLocally(courseDetailsObject);
        }
        Toast.makeText(this, R.string.feedback_success_message, Toast.LENGTH_LONG).show();
        feedbackCard.setVisibility(View.GONE);

        CommonParams commonParams = new CommonParams.Builder()
                .add("CourseId", courseId)
                .add("Rating", rating)
                .add("feedback", feedback)
                .add("token", userSession.getToken())
                .add("apiKey", "YOUR_API_KEY")
                .build();
        Bundle bundle = new Bundle();
        bundle.putString("Screen_Name", "Course Screen");
        analytics.logEvent("Rating_Given", bundle);
        RestClient.getNewApiInterface().updateCourseRating(commonParams.getMap()).enqueue(new ResponseResolver<StatusMessage>(this, "UpdateCourseRating", commonParams.toString()) {
            @Override
            public void success(StatusMessage statusMessage) {

            }

            @Override
            public void failure(APIError error) {

            }
        });
    }

    /**
     * Loads courses related to this one by title and category. Results whose title matches the
     * shown title, ignoring case, are dropped and the rest replace relatedCourses. An empty reply
     * or a failure hides the block; a non-empty reply leaves its visibility to the view-more
     * click.
     */
    final void loadRelatedCourses(String courseName, String catName, String catId) {
        CommonParams commonParams = new CommonParams.Builder()
                .add("apiKey", "YOUR_API_KEY")
                .add("token", userSession.getToken())
                .add("currentCourseId", courseId)
                .add("currentCourseTitle", courseName)

                .add("catId", catId)
                .add("catName", catName)
                .build();
        RestClient.getNewApiInterface().getRelatedCourses(commonParams.getMap()).enqueue(new ResponseResolver<ArrayList<Course>>(this, "RelatedCourses", commonParams.toString()) {
            @Override
            public void success(ArrayList<Course> courses) {

                if (courses.size() == 0) {
                    relatedCoursesLayout.setVisibility(View.GONE);
                } else {
                    // An explicit iterator is needed because removing from an ArrayList inside a
                    // for-each loop throws ConcurrentModificationException.
                    for (Iterator<Course> i = courses.iterator(); i.hasNext(); ) {
                        Course course = i.next();
                        if (course.getTitle().equalsIgnoreCase(courseTitleText.getText().toString())) {
                            i.remove();
                        }
                    }

                    relatedCourses.clear();
                    relatedCourses.addAll(courses);
                    relatedCoursesAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void failure(APIError error) {
                relatedCoursesLayout.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Shows the panel and spinner, then queries autocomplete for the keyword. The layout and
     * spinner come from the dialog, while the lists and overlay are fields shared with it. An
     * empty list or a failure clears both suggestion lists and hides the overlay.
     */
    private void searchContent(String keyword, RelativeLayout layout, ProgressWheel progressWheel) {

        progressWheel.startSpinning();
        layout.setVisibility(View.VISIBLE);
        progressWheel.setVisibility(View.VISIBLE);
        CommonParams commonParams = new CommonParams.Builder()
                .add("apiKey", "YOUR_API_KEY")
                .add("token", userSession.getToken())
                .add("query", keyword)
                .build();
        RestClient.getNewApiInterface().searchContentAutoComplete(commonParams.getMap()).enqueue(new ResponseResolver<ArrayList<Content>>(this, "Search_Content_AutoComplete", commonParams.toString()) {
            @Override
            public void success(ArrayList<Content> contents) {

                progressWheel.stopSpinning();
                progressWheel.setVisibility(View.GONE);

                if (contents.size() == 0) {
                    suggestionTitles.clear();
                    suggestionContents.clear();
                    suggestionAdapter.notifyDataSetChanged();
                    overlayView.setVisibility(View.GONE);
                } else {

                    suggestionTitles.clear();
                    suggestionContents.clear();
                    // At most ten results are listed; 14 results fill entries 0 to 9 and the other
                    // four are dropped.
                    for (int i = 0; i < (contents.size() < 10 ? contents.size() : 10); i++) {
                        Content content = contents.get(i);
                        suggestionTitles.add(content.getTitle());
                        suggestionContents.add(content);
                    }
                    suggestionAdapter.notifyDataSetChanged();
                    overlayView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void failure(APIError error) {

                progressWheel.stopSpinning();
                progressWheel.setVisibility(View.GONE);
                suggestionTitles.clear();
                suggestionContents.clear();
                suggestionAdapter.notifyDataSetChanged();
                overlayView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Removes the enrolment on the server. On success the cache row is deleted, the course is
     * rebound as not enrolled, and enrolled_courses is broadcast locally. Owners still appear
     * enrolled, because bindCourseDetails sets enrolled back to true for them.
     */
    private void leaveCourse() {

        CommonParams commonParams = new CommonParams.Builder()
                .add("token", userSession.getToken())
                .add("apiKey", "YOUR_API_KEY")
                .add("CourseId", courseId)
                .build();
        RestClient.getNewApiInterface().removeEnrolledCourse(commonParams.getMap()).enqueue(new ResponseResolver<StatusMessage>(this, false, true, "RemovePurchaseCourse", commonParams.toString()) {
            @Override
            public void success(StatusMessage statusMessage) {
                // The cache is cleared and the view rebound only while a payload is in memory; the
                // broadcast goes out either way.
                if (courseDetailsObject != null) {
                    deleteCourseCache();
                    enrolled = false;
                    courseDetailsObject.getCourseDetails().setIsEnrolled(false);
                    bindCourseDetails(courseDetailsObject.getCourseDetails());
                }
                LocalBroadcastManager.getInstance(CourseActivity.this).sendBroadcast(new Intent("enrolled_courses"));
            }

            @Override
            public void failure(APIError error) {

            }
        });
    }

    /**
     * Colours both buttons of the current alertDialog and loads Lato fonts from assets. Each
     * button is null until the dialog has been shown, hence the checks.
     */
    private void styleDialogButtons() {

        Button negativeButton = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        Button positiveButton = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        if (negativeButton != null) {
            negativeButton.setTextColor(ContextCompat.getColor(this, R.color.darkest_blue_new));
            negativeButton.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Lato-Bold.ttf"));
        }
        if (positiveButton != null) {
            positiveButton.setTextColor(ContextCompat.getColor(this, R.color.darkest_blue_new));
            positiveButton.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Lato-Black.ttf"));
        }
    }

    /**
     * Text-only share used when the screenshot share fails. Platform 0 opens a chooser over all
     * text handlers, while 1 and 2 each target one fixed app package and show a toast when it
     * isn't installed. Any other value sends nothing.
     */
    private void shareText(int platform, String courseUrl) {

        String shareMessage = "Check this course I joined on LearnSpace - \"" + courseTitleText.getText().toString() + "\"\non LearnSpace " + courseUrl;
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_TEXT, shareMessage);
        PackageManager packageManager = getPackageManager();

        switch (platform) {
            case 0:
                if (sendIntent.resolveActivity(packageManager) != null)
                    startActivity(Intent.createChooser(sendIntent, "Share using"));
                else
                    Toast.makeText(CourseActivity.this, R.string.something_went_wrong, Toast.LENGTH_LONG).show();
                break;
            case 1:
                sendIntent.setPackage("com.whatsapp");
                if (sendIntent.resolveActivity(packageManager) != null)
                    startActivity(sendIntent);
                else
                    Toast.makeText(CourseActivity.this, "WhatsApp application not installed.", Toast.LENGTH_LONG).show();
                break;
            case 2:
                sendIntent.setPackage("com.facebook.katana");
                if (sendIntent.resolveActivity(packageManager) != null)
                    startActivity(sendIntent);
                else
                    Toast.makeText(CourseActivity.this, "Facebook application not installed.", Toast.LENGTH_LONG).show();
                break;
        }
    }

    /**
     * Deletes this course's cache row. A provider error is printed and swallowed, so leaving the
     * course still completes.
     */
    private void deleteCourseCache() {
        try {
            if (courseUri != null)
                getContentResolver().delete(courseUri, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only platform types 1 and 3 log an event; any other value logs nothing.
     */
    private void logShareEvent(int platformType) {

        Bundle bundle = new Bundle();
        bundle.putString("Screen_Name", "Course Screen");

        switch (platformType) {
            case 1:
                analytics.logEvent("Share_with_friend_share", bundle);
                break;
            case 3:
                analytics.logEvent("Share_with_friend_whatsapp", bundle);
                break;
        }
    }

    /**
     * Stamps the object with the current time, serialises it with Gson and upserts it. A query on
     * courseUri decides between inserting into CONTENT_URI and updating the existing row. The
     * stamp is the value loadCourseDetails later sends as lastUpdateDateTime.
     */
    final void saveCourseLocally(CourseDetailsObject courseDetailsObject) {

        long currentTime = System.currentTimeMillis();
        Date date = new Date(currentTime);
        // MM/dd/yyyy hh:mm:ss a with Locale.US is a 12-hour clock with an AM/PM marker.
        // refreshIfStale parses this stamp with the same pattern, so both must change together.
        DateFormat format = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss a", Locale.US);
        String formatted = format.format(date);
        courseDetailsObject.setLastUpdateTime(formatted);
        String result = new Gson().toJson(courseDetailsObject);
        ContentValues courseValues = new ContentValues();
        courseValues.put("course_id", courseId);
        courseValues.put("course_string", result);
        courseValues.put("course_date", formatted);
        String[] projection = {
                "_id",
                "course_id"};
        Cursor cursor = getContentResolver().query(courseUri, projection, null, null, null);

        // A null cursor is treated like an empty one and leads to an insert.
        if (cursor == null || cursor.getCount() < 1) {
            getContentResolver().insert(DbContract.CourseDbContract.CONTENT_URI, courseValues);
            if (cursor != null)
                cursor.close();
        } else {
            getContentResolver().update(courseUri, courseValues, null, null);
            cursor.close();
        }
    }

    /**
     * Sorts the given list in place by sortOrder ascending, then compares Gson dumps of the new
     * and current data. The first call creates the adapter; later calls refresh it only when the
     * JSON differs, so an unchanged reload triggers no rebind. An empty or null list hides the
     * section.
     */
    final void showCourseContents(ArrayList<CourseContentList> contents, String catId, String catName, String catNameCrumb) {
        if (contents == null || contents.size() == 0) {
            courseContentsList.setVisibility(View.GONE);
            return;
        } else {
            courseContentsList.setVisibility(View.VISIBLE);
        }

        Collections.sort(contents, new Comparator<CourseContentList>() {
            @Override
            public int compare(CourseContentList n1, CourseContentList n2) {
                return Integer.compare(n1.getSortOrder(), n2.getSortOrder());
            }
        });

        String newJson = gson.toJson(contents);
        String currentJson = gson.toJson(courseContentLists);

        if (courseContentAdapter == null) {
            courseContentLists.clear();
            courseContentLists.addAll(contents);
            courseContentAdapter = new CourseContentAdapter(this, courseContentLists, courseId,
                    courseId, catId, catName, catNameCrumb, "Course Screen");
            courseContentsList.setLayoutManager(new LinearLayoutManager(this));
            courseContentsList.setAdapter(courseContentAdapter);
        } else if (!currentJson.equals(newJson)) {
            courseContentLists.clear();
            courseContentLists.addAll(contents);
            courseContentAdapter.notifyDataSetChanged();
        }

    }

    /**
     * Restores the offer countdown from preferences by subtracting the time elapsed since
     * infinity_time_date. 3600 s stored 600 s ago leaves 3,000,000 ms, about 50 minutes. An empty
     * or unparsable date keeps the full stored amount.
     */
    private void updateInfinityTimer() {

        // The preference stores whole seconds (onPause writes the tick value divided by 1000), so
        // they are turned into milliseconds here. For example, a stored 3600 becomes 3,600,000 ms.
        long remainingMillis = prefs.getLong("infinity_time_long", 0) * 1000;
        String infinityDate = prefs.getString("infinity_time_date", "");
        SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss a", Locale.US);

        try {
            if (!infinityDate.isEmpty()) {
                long time = format.parse(infinityDate).getTime();
                long diff = (System.currentTimeMillis() - time);
                if (diff < remainingMillis)
                    remainingMillis = remainingMillis - diff;
                else
                    remainingMillis = 0;

            }
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // No timer for subscribers, when no time is left, or for two days or more: 2*24*60*60*1000
        // is 172,800,000 ms, so 47h 59m 59s still shows but exactly 48h does not. Any previous
        // timer is cancelled before the new one replaces it.
        if (subscribed || remainingMillis <= 0 || remainingMillis >= (2 * 24 * 60 * 60 * 1000L)) {
            timerText.setVisibility(View.GONE);
            return;
        } else {
            timerText.setVisibility(View.VISIBLE);
            if (countDownTimer != null)
                countDownTimer.cancel();

            // Ticks every 1000 ms. onFinish hides the label and zeroes the seconds, so onPause
            // then saves nothing.
            countDownTimer = new CountDownTimer(remainingMillis, 1000) {
                @Override
                public void onTick(long millis) {

                    // The field stores whole seconds. onPause persists the value and
                    // updateInfinityTimer multiplies it back by 1000.
                    CourseActivity.this.infinityRemainingSeconds = (millis / 1000);
                    // Hours are not wrapped at 24, which fits the two-day cap. 3,723,000 ms prints
                    // as 01h 02m 03s: 1 hour, 62 minus 60 minutes, 3723 minus 3720 seconds.
                    String remainingTime = String.format(Locale.ENGLISH, "Offer ends in: %02dh %02dm %02ds", TimeUnit.MILLISECONDS.toHours(millis),
                            TimeUnit.MILLISECONDS.toMinutes(millis) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millis)),
                            TimeUnit.MILLISECONDS.toSeconds(millis) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis)));
                    timerText.setText(remainingTime);
                }

                @Override
                public void onFinish() {

                    timerText.setVisibility(View.GONE);
                    CourseActivity.this.infinityRemainingSeconds = 0;
                }
            }.start();

        }
    }


    /**
     * Fills the header, counters and cards from one Course. It runs from showCourse and again
     * after enrolling or leaving, so the upgrade and feedback cards are explicitly shown or hidden
     * on every call rather than left in their previous state.
     */
    final void bindCourseDetails(Course course) {

        courseTitleText.setText(course.getTitle());
        AppUtils.logScreenInfo(CourseActivity.this, "MainCourse: " + course.getTitle());

        // enrolled becomes true here for owners, and a true value already set by showCourse or
        // enrollCourse is kept.
        if (course.isOwner() || enrolled) {
            enrolled = true;
            enrollNowText.setVisibility(View.GONE);
            activityBinding.cvAnalysis.setVisibility(View.VISIBLE);
        } else {
            activityBinding.cvAnalysis.setVisibility(View.GONE);
            enrollNowText.setVisibility(View.VISIBLE);
            progressCard.setVisibility(View.GONE);
        }

        // The upgrade card needs an enrolled, unsubscribed, logged-in user, a course whose
        // isCourseInInfinity() is true, and an even view count; the fourth opening can show it,
        // the fifth cannot.
        if (enrolled && !subscribed && course.isCourseInInfinity() && courseViewCount % 2 == 0
                && !TextUtils.isEmpty(userSession.getToken())) {
            upgradeCard.setVisibility(View.VISIBLE);
            analytics.logEvent("CourseScr_bottom_floating_act_ad_visible", null);
            upgradeCard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppUtils.logInfinityClick(CourseActivity.this, "Course Bottom Floating Ad");

                    Bundle bundle = new Bundle();
                    bundle.putString("catId", categoryId);
                    bundle.putString("catName", categoryName);
                    bundle.putString("courseId", courseId);
                    bundle.putString("source", "Course Ad");
                    bundle.putString("ad_text", "LearnSpace Infinity");
                    bundle.putString("id", "cid=" + courseId);
                    Intent subscribeIntent = new Intent(CourseActivity.this, SubscriptionPaymentActivity.class);
                    subscribeIntent.putExtras(bundle);
                    if (ContextCompat.checkSelfPermission(CourseActivity.this, "android.permission.REORDER_TASKS") == PackageManager.PERMISSION_GRANTED)
                        subscribeIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    startActivity(subscribeIntent);
                    analytics.logEvent("CourseScr_bottom_floating_act_ad_click", null);
                }
            });
        } else {
            upgradeCard.setVisibility(View.GONE);
        }

        // Asks for feedback only for an unrated course, an enrolled user, and from the sixth
        // creation of this screen onward.
        if (course.getRated() == 0 && enrolled && courseViewCount > 5) {
            feedbackCard.setVisibility(View.VISIBLE);
            Bundle bundle = new Bundle();
            bundle.putString("Screen_Name", "Course Screen");
            analytics.logEvent("Rating_Shown", bundle);
        } else {
            feedbackCard.setVisibility(View.GONE);
        }

        if (course.getEnrolled() > 0) {

            // The weekly figure is total enrolment divided by ten with integer division; 123,456
            // gives "12,345 students learning this week". A count of 0 leaves the text as it was.
            long weeklyEnrolledUsers = course.getEnrolled() / 10;
            enrolledUsersText.setText(String.format("%s students learning this week", countFormat.format(weeklyEnrolledUsers)));
        }

        // Spaces in the image URL become '+' before loading, and Glide is skipped once the
        // activity is finishing or destroyed.
        if (!TextUtils.isEmpty(course.getImage()) && !isFinishing() && !isDestroyed())
            Glide.with(this)
                    .load(course.getImage().replace(" ", "+"))
                    .placeholder(R.mipmap.no_image_icon)
                    .dontAnimate()
                    .into(courseImage);

        userNameText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CourseNavigator.openUserProfile(CourseActivity.this, course.getUserId());
            }
        });

        // The counts go to AppUtils.getIncludesText as strings, and its "Includes: " prefix is
        // removed so the text reads "Includes " followed by the list.
        String courseDesc = AppUtils.getIncludesText(String.valueOf(course.getDocCount()), String.valueOf(course.getQuizCount()), String.valueOf(course.getVidCount())).replace("Includes: ", "");
        descriptionText.setText("Includes " + courseDesc);

        userNameText.setText(AppUtils.fromHtml("By <u>" + course.getName() + "</u>"));

        if (course.getQuizCount() > 0) {
            activityBinding.cvDynamicTest.setVisibility(View.VISIBLE);
            activityBinding.cvAnalysis.setVisibility(View.VISIBLE);
        } else {
            activityBinding.cvDynamicTest.setVisibility(View.GONE);
            activityBinding.cvAnalysis.setVisibility(View.GONE);
        }

        // The rating row ends up visible only with more than 50 raters. 4.36 from 120 users reads
        // "Rated 4.4 Stars (120 users)", while 4.36 from 30 users is hidden.
        if (course.getAvgRating() > 0) {
            ratingText.setText(String.format("Rated %s Stars ", ratingFormat.format(course.getAvgRating())));
        } else {
            activityBinding.llRating.setVisibility(View.GONE);
        }

        if (course.getUsersRated() > 50) {
            activityBinding.llRating.setVisibility(View.VISIBLE);
            ratingText.append(String.format("(%s users)", course.getUsersRated()));
        } else {
            activityBinding.llRating.setVisibility(View.GONE);
        }

        // A course with both a category id and a name stores them for later intents, labels the
        // study group, sets up the in-page subscription banner with fixed headline texts, and
        // wires the group chat. Without both, the study group card is hidden.
        if (!TextUtils.isEmpty(course.getCatId()) && !TextUtils.isEmpty(course.getCatName())) {

            categoryId = course.getCatId();
            categoryName = course.getCatName();
            studyGroupLabel.setText(categoryName + " Study Group");

            AppUtils.setupInfinityBanner(this, infinityBannerLayout, adMainText, adSubText, adSubText2, logoImage, bannerAdImage, startText, categoryName);
            adMainText.setText("Unlock all Courses");
            adSubText.setText("All Tests, Videos and Notes");
            logoImage.setImageResource(R.drawable.ic_vip_pass);
            activityBinding.cvStudyGroup.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Bundle bundle = new Bundle();
                    bundle.putString("chat_group_id", categoryId);
                    bundle.putString("chat_group_name", categoryName);
                    Intent intent = new Intent(CourseActivity.this, GroupChatActivity.class);
                    intent.putExtras(bundle);
                    startActivity(intent);
                    analytics.logEvent("CourseScr_study_group", null);
                }
            });
        } else {
            activityBinding.cvStudyGroup.setVisibility(View.GONE);
        }

        // For logged-in users on a course whose isCourseInInfinity() is true, subscribers may get
        // the renew reminder and others see the offer banner; everyone else sees neither banner.
        if (course.isCourseInInfinity() && !TextUtils.isEmpty(userSession.getToken())) {

            if (subscribed) {
                infinityBannerCard.setVisibility(View.GONE);
                String infinityExpiryDate = prefs.getString("infinity_end_date", "");

                if (!TextUtils.isEmpty(infinityExpiryDate)) {
                    try {
                        // infinity_end_date is parsed as MMM dd, yyyy in the default locale.
                        // daysLeft truncates, so 29.6 days remaining gives 29 and shows the
                        // reminder. An expiry already passed gives a negative value, which also
                        // passes the 30-day test. A parse failure hides the reminder.
                        long infinityTimeLeft = new SimpleDateFormat("MMM dd, yyyy").parse(infinityExpiryDate).getTime() - System.currentTimeMillis();

                        int daysLeft = (int) (infinityTimeLeft / 86400000L);

                        if (daysLeft <= 30) {
                            renewView.setVisibility(View.VISIBLE);
                            countDownTimer = new CountDownTimer(infinityTimeLeft, 1000) {
                                @Override
                                public void onTick(long millisUntilFinished) {

                                    // Each unit is the remainder after the larger units, padded to
                                    // two digits; 2 days 3 h 4 min 5 s shows 02, 03, 04 and 05.
                                    if ((TimeUnit.MILLISECONDS.toDays(millisUntilFinished)) < 10)
                                        activityBinding.renewLayout.tvDays.setText(AppUtils.fromHtml("<b>0" + TimeUnit.MILLISECONDS.toDays(millisUntilFinished) + "</b><br><small>Days</small><br>"));
                                    else
                                        activityBinding.renewLayout.tvDays.setText(AppUtils.fromHtml("<b>" + TimeUnit.MILLISECONDS.toDays(millisUntilFinished) + "</b><br><small>Days</small><br>"));

                                    if ((TimeUnit.MILLISECONDS.toHours(millisUntilFinished) - TimeUnit.DAYS.toHours(TimeUnit.MILLISECONDS.toDays(millisUntilFinished))) < 10)
                                        activityBinding.renewLayout.tvHours.setText(AppUtils.fromHtml("<b>0" + (TimeUnit.MILLISECONDS.toHours(millisUntilFinished) - TimeUnit.DAYS.toHours(TimeUnit.MILLISECONDS.toDays(millisUntilFinished))) + "</b><br><small>Hrs</small><br>"));
                                    else
                                        activityBinding.renewLayout.tvHours.setText(AppUtils.fromHtml("<b>" + (TimeUnit.MILLISECONDS.toHours(millisUntilFinished) - TimeUnit.DAYS.toHours(TimeUnit.MILLISECONDS.toDays(millisUntilFinished))) + "</b><br><small>Hrs</small><br>"));

                                    if ((TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millisUntilFinished))) < 10)
                                        activityBinding.renewLayout.tvMinutes.setText(AppUtils.fromHtml("<b>0" + (TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millisUntilFinished))) + "</b><br><small>Min</small><br>"));
                                    else
                                        activityBinding.renewLayout.tvMinutes.setText(AppUtils.fromHtml("<b>" + (TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millisUntilFinished))) + "</b><br><small>Min</small><br>"));

                                    if ((TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished))) < 10)
                                        activityBinding.renewLayout.tvSeconds.setText(AppUtils.fromHtml("<b>0" + (TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished))) + "</b><br><small>Sec</small><br>"));
                                    else
                                        activityBinding.renewLayout.tvSeconds.setText(AppUtils.fromHtml("<b>" + (TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished))) + "</b><br><small>Sec</small><br>"));
                                }

                                @Override
                                public void onFinish() {
                                    activityBinding.renewLayout.tvDays.setText(AppUtils.fromHtml("<b>0</b><br><small>Days</small><br>"));
                                    activityBinding.renewLayout.tvHours.setText(AppUtils.fromHtml("<b>0</b><br><small>Hrs</small><br>"));
                                    activityBinding.renewLayout.tvMinutes.setText(AppUtils.fromHtml("<b>0</b><br><small>Min</small><br>"));
                                    activityBinding.renewLayout.tvSeconds.setText(AppUtils.fromHtml("<b>0</b><br><small>Sec</small><br>"));
                                }
                            }.start();

                            // The renew click passes the current text of timeLeftText as the ad
                            // text.
                            renewView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    AppUtils.logInfinityClick(CourseActivity.this, "Course Renew button");

                                    Bundle bundle = new Bundle();
                                    bundle.putString("catId", categoryId);
                                    bundle.putString("catName", categoryName);
                                    bundle.putString("courseId", courseId);
                                    bundle.putString("source", "Course Screen Renew Reminder");
                                    bundle.putString("ad_text", timeLeftText.getText().toString());
                                    bundle.putString("id", "cid=" + courseId);
                                    Intent subscribeIntent = new Intent(CourseActivity.this, SubscriptionPaymentActivity.class);
                                    subscribeIntent.putExtras(bundle);
                                    if (ContextCompat.checkSelfPermission(CourseActivity.this, "android.permission.REORDER_TASKS") == PackageManager.PERMISSION_GRANTED)
                                        subscribeIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                                    startActivity(subscribeIntent);
                                }
                            });
                        } else
                            renewView.setVisibility(View.GONE);
                    } catch (Exception e) {
                        e.printStackTrace();
                        renewView.setVisibility(View.GONE);
                    }
                }
            } else {
                infinityBannerCard.setVisibility(View.VISIBLE);
                // Reads the banner type from the stored banner_data JSON when present. The
                // visibility event then logs the in-page headline, or that type when the layout is
                // not visible.
                String json = prefs.getString("banner_data", "");
                if (!TextUtils.isEmpty(json))
                    bannerType = ((BannerAd) new Gson().fromJson(json, new TypeToken<BannerAd>() {
                    }.getType())).getType();

                Bundle bundle2 = new Bundle();
                if (infinityBannerLayout.getVisibility() == View.VISIBLE)
                    bundle2.putString("Ad_Text", adMainText.getText().toString());
                else
                    bundle2.putString("Ad_Text", bannerType);
                analytics.logEvent("Course_Screen_Infinity_Ad_Visible", bundle2);
            }
        } else {
            infinityBannerCard.setVisibility(View.GONE);
        }

    }

    /**
     * Shown after leaving the course. Average (3) and Poor (1) reveal a comment box, while
     * Excellent (5) is submitted at once and closes the dialog. It cannot be cancelled; Submit or
     * Excellent closes it.
     */
    private void showRatingDialog() {

        final RatingDialogBinding ratingDialogBinding = RatingDialogBinding.inflate(getLayoutInflater());
        dialog = new Dialog(this);
        dialog.setCancelable(false);

        if (dialog.getWindow() != null)
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        dialog.setContentView(ratingDialogBinding.getRoot());

        ratingDialogBinding.rgRating.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rbAverage:
                        selectedRating = 3;
                        ratingDialogBinding.rgRating.setVisibility(View.GONE);
                        ratingDialogBinding.llComment.setVisibility(View.VISIBLE);
                        break;
                    case R.id.rbExcellent:
                        selectedRating = 5;

                        boolean rated = appRaterPrefs.getBoolean("play_store_rated", false);
                        if (!rated) {
                            Bundle mBundle = new Bundle();
                            mBundle.putString("Screen_Name", "Course Screen");
                            analytics.logEvent("PlayStore_Rating_Shown", mBundle);
                        }

                        submitRating(selectedRating, "");
                        dialog.dismiss();
                        break;
                    case R.id.rbPoor:
                        selectedRating = 1;
                        ratingDialogBinding.rgRating.setVisibility(View.GONE);
                        ratingDialogBinding.llComment.setVisibility(View.VISIBLE);
                        break;
                }
            }
        });

        ratingDialogBinding.tvSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                submitRating(selectedRating, ratingDialogBinding.etComment.getText().toString().trim());
                dialog.dismiss();
            }
        });

        try {
            if (!isFinishing() && !isDestroyed())
                dialog.show();
        } catch (Exception e) {
        }
    }

    /**
     * Referral dialog with two share options and a close icon. Either option closes the dialog and
     * reuses shareUrl when set, otherwise it requests a link with linkType 49 or 50 respectively.
     */
    private void showReferralDialog() {

        View viewDialog = LayoutInflater.from(this).inflate(R.layout.dialog_referral_info, null);
        TextView appShareText = viewDialog.findViewById(R.id.tvValmeRixShare);
        appShareText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                analytics.logEvent("Share_popup1_share", null);
                if (alertDialog != null)
                    alertDialog.dismiss();

                if (TextUtils.isEmpty(shareUrl))
                    createShareLink(0, 49);
                else
                    shareScreenshot(0, shareUrl);
            }
        });

        TextView whatsAppShareText = viewDialog.findViewById(R.id.tvWhatsAppShare);
        whatsAppShareText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                analytics.logEvent("Share_popup1_whatsapp", null);

                if (alertDialog != null)
                    alertDialog.dismiss();
                if (TextUtils.isEmpty(shareUrl))
                    createShareLink(1, 50);
                else
                    shareScreenshot(1, shareUrl);
            }
        });

        ImageView hideReferralBox = viewDialog.findViewById(R.id.ivHideReferral);
        hideReferralBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                analytics.logEvent("Share_popup1_cancel", null);

                if (alertDialog != null)
                    alertDialog.dismiss();
            }
        });

        // Not cancelable, so only the two options or the close icon dismiss it. The view event is
        // logged only when the dialog is actually shown.
        alertDialog = new AlertDialog.Builder(this)
                .setView(viewDialog)
                .setCancelable(false)
                .create();
        try {
            if (!isFinishing() && !isDestroyed()) {
                alertDialog.show();
                analytics.logEvent("Share_popup1_view", null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Share dialog with a rotating headline. The text at course_share_index is shown and the index
     * advances, wrapping to 0 after the last entry, so three strings give indices 0, 1, 2, 0. Both
     * options request a link with linkType 16 when none is cached.
     */
    private void showShareDialog() {


        dialog = new Dialog(this);
        dialog.setCancelable(true);

        final ShareCourseBinding shareCourseBinding = ShareCourseBinding.inflate(getLayoutInflater());

        dialog.setContentView(shareCourseBinding.getRoot());

        String[] referralStrings = getResources().getStringArray(R.array.course_share_text);
        int index = prefs.getInt("course_share_index", 0);

        shareCourseBinding.tvShareText.setText(referralStrings[index] + " and Earn \u20B950\nLearnSpace Money when a friend joins");

        if (index == referralStrings.length - 1)
            prefs.edit().putInt("course_share_index", 0).apply();
        else
            prefs.edit().putInt("course_share_index", index + 1).apply();

        shareCourseBinding.llShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                AppUtils.logShareClick(CourseActivity.this, "Course Screen Normal Share");
                logShareEvent(1);
                prefs.getInt("referral_dialog_count", 0);
                if (TextUtils.isEmpty(shareUrl))
                    createShareLink(0, 16);
                else
                    shareScreenshot(0, shareUrl);
            }
        });

        shareCourseBinding.llWhatsAppShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                AppUtils.logShareClick(CourseActivity.this, "Course Screen WhatsApp Share");
                logShareEvent(3);
                prefs.getInt("referral_dialog_count", 0);
                if (TextUtils.isEmpty(shareUrl))
                    createShareLink(1, 16);
                else
                    shareScreenshot(1, shareUrl);
            }
        });

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        try {
            if (!isFinishing() && !isDestroyed())
                dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Swaps the placeholder for the content even when details are missing. It then takes enrolled
     * from the server flag before binding, so bindCourseDetails sees the fresh value.
     */
    private void showCourse(CourseDetailsObject courseDetailsObject) {

        placeholderLayout.setVisibility(View.GONE);
        scrollView.setVisibility(View.VISIBLE);
        progressWheel.setVisibility(View.GONE);
        progressWheel.stopSpinning();
        if (courseDetailsObject.getCourseDetails() == null)
            return;
        enrolled = courseDetailsObject.getCourseDetails().getIsEnrolled();
        Course course = courseDetailsObject.getCourseDetails();
        bindCourseDetails(course);

        showCourseContents(courseDetailsObject.getCourseContentList(), course.getCatId(), course.getCatName(), course.getTitle());
        showSubCourses(courseDetailsObject.getSubCourses());
    }

    /**
     * Refetches silently when the stored timestamp is more than eight hours old (28,800,000 ms).
     * An empty timestamp is replaced by now and so never counts as stale; one that can't be parsed
     * forces a fetch.
     */
    private void refreshIfStale(CourseDetailsObject object) {

        SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss a", Locale.US);
        String lastUpdateTime = object.getLastUpdateTime();
        if (TextUtils.isEmpty(lastUpdateTime)) {
            Date date = new Date(System.currentTimeMillis());
            lastUpdateTime = format.format(date);
        }
        try {
            long diff = System.currentTimeMillis() - format.parse(lastUpdateTime).getTime();
            if (diff > (8 * 60 * 60 * 1000L))
                loadCourseDetails(false, "");
        } catch (ParseException e) {
            e.printStackTrace();
            loadCourseDetails(false, "");
        }

    }

    /**
     * Enrols the user. enrolled_courses is broadcast for every success reply, before its status is
     * checked. Status 200 marks the course enrolled, caches it and rebinds it; any other status
     * shows the server's message.
     */
    public void enrollCourse() {
        CommonParams commonParams = new CommonParams.Builder()
                .add("apiKey", "YOUR_API_KEY")
                .add("token", userSession.getToken())
                .add("CourseId", courseId)
                .build();
        RestClient.getNewApiInterface().enrollCourse(commonParams.getMap()).enqueue(new ResponseResolver<StatusMessage>(this, true, true, "Course_Enroll", commonParams.toString()) {
            @Override
            public void success(StatusMessage statusMessage) {

                LocalBroadcastManager.getInstance(CourseActivity.this).sendBroadcast(new Intent("enrolled_courses"));
                if (statusMessage.getStatus() == 200) {
                    enrolled = true;
                    if (courseDetailsObject != null && courseDetailsObject.getCourseDetails() != null) {
                        courseDetailsObject.getCourseDetails().setIsEnrolled(true);
                        saveCourseLocally(courseDetailsObject);
                        bindCourseDetails(courseDetailsObject.getCourseDetails());
                    }
                } else {
                    dialogHelper.showDialog("Error!", statusMessage.getMessage(), getString(R.string.okay), false, new DialogHelper.DialogActionListener() {
                        @Override
                        public void onButtonClick() {

                        }
                    });
                }
            }

            @Override
            public void failure(APIError error) {

            }
        });
    }

    /**
     * Shares a screenshot together with text. The view is scrolled to the top and the window's
     * drawing cache is copied, because the cache is released once caching is switched off. The
     * JPEG is written at quality 80 to one fixed file in the external cache, replacing the
     * previous one, and exposed through the authority packageName + ".provider".
     */
    public void shareScreenshot(int platformType, String courseUrl) {
        scrollView.scrollTo(0, 0);

        try {
            Bitmap bitmap;

            View rootView = getWindow().getDecorView().getRootView();
            rootView.setDrawingCacheEnabled(true);
            bitmap = Bitmap.createBitmap(rootView.getDrawingCache());
            rootView.setDrawingCacheEnabled(false);
            File imageFile = new File(getExternalCacheDir(), "screenshot.jpeg");
            FileOutputStream fout = new FileOutputStream(imageFile);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fout);
            Uri uri;
            fout.flush();
            fout.close();
            String imagePath = FilePathUtils.getPath(this, Uri.fromFile(imageFile));
            imageFile = new File(imagePath);
            uri = FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".provider", imageFile);

            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            // Platforms 1 and 2 restrict the send to one fixed package; 0 leaves the target open.
            switch (platformType) {
                case 1:
                    intent.setPackage("com.whatsapp");
                    break;
                case 2:
                    intent.setPackage("com.facebook.katana");
                    break;
            }
            // Text and image go in one ACTION_SEND of type image/jpeg, sent through a chooser even
            // when a package is set.
            intent.putExtra(Intent.EXTRA_TEXT, "Check this course I joined on LearnSpace - - \"" + courseTitleText.getText().toString() + "\"\non LearnSpace " + courseUrl);
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            intent.setType("image/jpeg");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION); // temp permission for receiving app to read this file


            startActivity(Intent.createChooser(intent, "Share using...."));
        } catch (Throwable e) {
            e.printStackTrace();
            // Any failure, including an error thrown while capturing or writing the image, falls
            // back to a text-only share.
            shareText(platformType, courseUrl);
        }

    }

    /**
     * Handles three request codes. 200 broadcasts content_purchased on success, which this
     * activity's own purchaseReceiver picks up to reload. 3338 reads a one-tap credential, and 810
     * reads a Google Sign-In result.
     */
    @SuppressLint("ApplySharedPref")
    @Override
    protected void onActivityResult(final int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 200:
                if (resultCode == RESULT_OK) {
                    LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("content_purchased"));
                }
                break;
            case 3338:
                try {
                    SignInCredential credential = Identity.getSignInClient(this).getSignInCredentialFromIntent(data);
                    String idToken = credential.getGoogleIdToken();
                    String username = credential.getId();
                    String password = credential.getPassword();
                    // An ID token is preferred. A saved password is used only when there is no
                    // token, and a credential with neither does nothing.
                    if (idToken != null) {
                        new IdTokenLoginTask(this, idToken).execute();
                        Logger.log(logTag, "Got ID token.");
                    } else if (password != null) {
                        AppUtils.loginWithPassword(this, username, password);
                        Logger.log(logTag, "Got password.");
                    }
                } catch (ApiException e) {
                    switch (e.getStatusCode()) {
                        case CommonStatusCodes.CANCELED:
                            Logger.log(logTag, "One-tap dialog was closed.");
                            AppUtils.onOneTapDialogClosed(this);
                            // commit() writes synchronously, so the new cancel count is stored
                            // before the handler returns.
                            oneTapCancelCount++;
                            prefs.edit().putInt("one_tap_cancel_count", oneTapCancelCount).commit();
                            break;
                        case CommonStatusCodes.NETWORK_ERROR:
                            Logger.log(logTag, "One-tap encountered a network error.");
                            Toast.makeText(this, R.string.something_went_wrong, Toast.LENGTH_SHORT).show();
                            break;
                        default:
                            Logger.log(logTag, "Couldn't get credential from result." + e.getLocalizedMessage());
                            Toast.makeText(this, R.string.something_went_wrong, Toast.LENGTH_SHORT).show();
                            break;
                    }
                }
                break;
            case 810:
                GoogleSignInResult signInResult = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
                // A null result does nothing. A cancelled sign-in and other failures both close
                // the loading dialog; only the toast differs.
                if (signInResult != null) {

                    if (signInResult.isSuccess()) {
                        final GoogleSignInAccount account = signInResult.getSignInAccount();
                        if (account != null) {
                            String profileUrl = "";
                            if (account.getPhotoUrl() != null)
                                profileUrl = account.getPhotoUrl().toString();
                            AppUtils.loginWithGoogleAccount(this, account.getEmail(), account.getDisplayName(), account.getId(), account.getIdToken(), profileUrl, false);
                        } else {
                            Toast.makeText(CourseActivity.this, getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        if (signInResult.getStatus().getStatusCode() == GoogleSignInStatusCodes.SIGN_IN_CANCELLED) {
                            Toast.makeText(CourseActivity.this, R.string.google_login_cancelled, Toast.LENGTH_LONG).show();
                            LoadingDialogHelper.dismiss();
                        } else {
                            Toast.makeText(CourseActivity.this, getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
                            LoadingDialogHelper.dismiss();
                        }

                    }
                }
                break;
        }
    }

    /**
     * Saves the running offer countdown so updateInfinityTimer can resume it: the last tick in
     * seconds plus the current time, then the timer stops. Nothing is saved when no offer tick has
     * happened or the countdown already finished.
     */
    @SuppressLint("ApplySharedPref")
    @Override
    public void onPause() {
        super.onPause();

        if (infinityRemainingSeconds != 0 && countDownTimer != null) {
            Date date = new Date(System.currentTimeMillis());
            DateFormat format = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss a", Locale.US);
            String formattedDate = format.format(date);
            prefs.edit().putLong("infinity_time_long", infinityRemainingSeconds).commit();
            prefs.edit().putString("infinity_time_date", formattedDate).commit();
            countDownTimer.cancel();
        }
    }

    /**
     * Restarts the offer countdown from saved values each time the screen becomes visible.
     */
    @Override
    public void onResume() {
        super.onResume();

        updateInfinityTimer();
        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(this);
        // Receivers are registered on resume and unregistered in onDestroy; a registration left
        // from an earlier resume is dropped first, so one broadcast reloads once.
        lbm.unregisterReceiver(purchaseReceiver);
        lbm.unregisterReceiver(testAttemptedReceiver);
        lbm.registerReceiver(purchaseReceiver, new IntentFilter("content_purchased"));
        lbm.registerReceiver(testAttemptedReceiver, new IntentFilter("test_attempted"));
    }

    /**
     * Uses the same sort-and-compare update as showCourseContents for sub-courses. On the first
     * call the list is appended without clearing, and the adapter receives the enrolled value
     * current at that moment.
     */
    final void showSubCourses(ArrayList<Course> subCoursesArray) {

        if (subCoursesArray == null || subCoursesArray.size() == 0) {
            subCoursesList.setVisibility(View.GONE);
            return;
        } else {
            subCoursesList.setVisibility(View.VISIBLE);
        }

        Collections.sort(subCoursesArray, new Comparator<Course>() {
            @Override
            public int compare(Course n1, Course n2) {
                return Integer.compare(n1.getSortOrder(), n2.getSortOrder());
            }
        });

        String newJson = gson.toJson(subCoursesArray);
        String currentJson = gson.toJson(subCourses);

        if (subCourseAdapter == null) {
            subCourses.addAll(subCoursesArray);
            subCourseAdapter = new SubCourseAdapter(this, subCourses, enrolled, courseId);
            subCoursesList.setLayoutManager(new LinearLayoutManager(this));
            subCoursesList.setAdapter(subCourseAdapter);
        } else if (!currentJson.equals(newJson)) {
            subCourses.clear();
            subCourses.addAll(subCoursesArray);
            subCourseAdapter.notifyDataSetChanged();
        }
    }

}
