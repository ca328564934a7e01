/*
 * Drives the app's main screen: a three-page pager (learn, discuss, profile) under a toolbar and a
 * side drawer, plus the upsell banners, exit prompts, level and streak prompts and scheduled
 * reminders around it. onCreate reads the preferences and the session, then bindViews finds the
 * views and, only for a user with a positive id, fills the drawer, builds the pager and tabs,
 * routes clicks to onClick and picks which banner or popup this launch shows. Local broadcasts
 * from other screens (purchase, level, password, profile, subscription expiry) and a network
 * callback change fields and views while the activity lives; they are registered in onCreate or
 * onResume and removed in onPause or onDestroy. Server calls go through RestClient with a
 * CommonParams map, and their ResponseResolver callbacks update views directly. Launch counts,
 * dates and progress live in several SharedPreferences files, and logout clears the per-user ones
 * before returning to the splash screen.
 */
package com.valmerix.activity;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkRequest;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Vibrator;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.preference.PreferenceManager;
import androidx.core.widget.NestedScrollView;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.valmerix.adapter.FavoriteCoursesAdapter;
import com.valmerix.adapters.MainPagerAdapter;
import com.valmerix.class6.R;
import com.valmerix.databinding.ActivityHomeBinding;
import com.valmerix.databinding.ClassGroupJoinBinding;
import com.valmerix.databinding.ClassInviteBinding;
import com.valmerix.databinding.ClassJoinErrorBinding;
import com.valmerix.databinding.DarkModeBinding;
import com.valmerix.databinding.SwitchAppBinding;
import com.valmerix.databinding.TabBinding;
import com.valmerix.datamodels.ClassInforFromLinkModel;
import com.valmerix.datamodels.Course;
import com.valmerix.datamodels.CourseDictionary;
import com.valmerix.datamodels.LevelDetails;
import com.valmerix.datamodels.StatusMessage;
import com.valmerix.datamodels.UserData;
import com.valmerix.datamodels.contentPage.ContentPageList;
import com.valmerix.dialog.ConfirmDialogHelper;
import com.valmerix.dialog.DialogHelper;
import com.valmerix.constants.DateFormats;
import com.valmerix.fragment.DiscussFragment;
import com.valmerix.fragment.LearnFragment;
import com.valmerix.fragment.ProfileFragment;
import com.valmerix.leaderboardgroupchat.LeaderBoardGroupActivity;
import com.valmerix.listener.OnItemClickListener;
import com.valmerix.retrofit2.APIError;
import com.valmerix.retrofit2.CommonParams;
import com.valmerix.retrofit2.ResponseResolver;
import com.valmerix.retrofit2.RestClient;
import com.valmerix.service.EditProfileReminder;
import com.valmerix.service.MyNotificationPublisher;
import com.valmerix.sqlite.ContentDbContract;
import com.valmerix.sqlite.CourseDbContract;
import com.valmerix.sqlite.InfinityDataContract;
import com.valmerix.sqlite.StreakContract;
import com.valmerix.task.InfinityDataLoaderTask;
import com.valmerix.util.AdManager;
import com.valmerix.util.AppUtils;
import com.valmerix.util.CourseNavigator;
import com.valmerix.util.DimenUtil;
import com.valmerix.util.LocaleUtils;
import com.valmerix.util.Logger;
import com.valmerix.util.UserSession;
import com.valmerix.viewmodel.EnrolledCoursesViewModel;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.login.LoginManager;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.Gson;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.TimeUnit;

/**
 * Suppresses the lint warning about SharedPreferences.commit(). commit() writes synchronously and
 * is used for the offer countdown state saved in onPause, the level counters in
 * loadUserLevelDetails and the popup date in showLevelUpDialog.
 */
@SuppressLint("ApplySharedPref")
public class HomeActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Epoch milliseconds of the previous back press. It is static, so it outlives this instance,
     * and onBackPressed sets it at the end of every call; a new press within 2000 ms of it exits
     * in the press-twice branch.
     */
    private static long lastBackPressTime;
    /**
     * Toolbar title view, static so that the static setCategoryTitle can reach it. It is null
     * until bindViews assigns it, so setCategoryTitle must not run before this activity has been
     * created.
     */
    private static TextView titleView;
    /**
     * The real title last put in the toolbar, which startTitleBlink alternates with the app name.
     * onResume starts the blink only when this is non-empty.
     */
    private static String lastTitle;
    /**
     * Selected exam or class name from the catName pref, where "0" means none was chosen. Being
     * static, it is also overwritten by setCategoryTitle; titles, banners, reminders and the join
     * label all check it against empty and "0" before using it.
     */
    private static String categoryName;
    /**
     * Launch intent flag that setupPager forwards to all three tab fragments in their shared
     * argument bundle.
     */
    private boolean scrollTo;
    /**
     * Tests attempted, read from the user_level prefs in onCreate together with contentProgress.
     * checkProgressDate wraps them modulo 3 (and content modulo 10) to tell the user how far the
     * next level is.
     */
    private int testProgress;
    private boolean isInfinityMember;
    private ListView favoriteList;
    /**
     * Launch intent extra, true by default. false suppresses the retry popup and both the
     * fullscreen and top upsell banners chosen in bindViews; the bottom banner does not check it.
     */
    private boolean showInfinityPopup;
    /**
     * Launch counter from the apprater prefs, read once in onCreate before bindViews. Its
     * remainders pick the exit sheet in onBackPressed, and it also gates the learn demo, the
     * notification badge and the launch-based banners.
     */
    private long launchCount;
    /**
     * Seconds left on the offer countdown, updated on every tick and zeroed on finish. onPause
     * saves it with a timestamp only when it is nonzero, so startOfferCountdown can continue from
     * where it stopped.
     */
    private long infinityRemainingSeconds;
    private UserSession userSession;
    private UserData userData;
    private ActivityHomeBinding binding;
    private RelativeLayout toolbarLayout;
    private CountDownTimer offerTimer;
    /**
     * Optional hook that onBackPressed checks after the drawer. When it reports
     * shouldOpenBackDialog, the exit sheets and the press-twice exit are skipped for that press.
     */
    private BackDialogListener backDialogListener;
    /**
     * Kept in a field so onDestroy can dismiss a sheet still showing; each back press that shows a
     * sheet replaces it.
     */
    private com.google.android.material.bottomsheet.BottomSheetDialog exitSheet;
    private RelativeLayout demoLearnLayout, demoDiscussLayout, demoProfileLayout, notificationLayout, infinitySubscriptionLayout, checkPricingLayout, fullscreenBannerLayout, streakLayout;
    /**
     * Holds the most recent switch-app or class-invite dialog. Each new dialog replaces the
     * reference, so the button handlers that dismiss currentDialog and onDestroy act on the latest
     * one only.
     */
    private Dialog currentDialog;
    private View box1, box3, box4, boxBottomLeft3, infinityBanner2, infinityBanner3, retryFailureView, middleScreenView;
    private FirebaseAnalytics analytics;
    private SharedPreferences showDemoPrefs, prefs, userLevelPrefs, appRaterPrefs, streakPrefs;
    public TextView levelText, notificationCountText, followingText, shareAppText, applyCouponText, moreText, bottomAdText, retryText, firstNameText, walletText, editProfileText, topAdText, offerTimerText, changePasswordText, quoteText;
    private CallbackManager callbackManager;
    private ConnectivityManager.NetworkCallback networkCallback;
    private AppBarLayout appBarLayout;
    /**
     * Shared slot for the AlertDialogs built here (offline, language, invite code, dark mode,
     * feedback and coupon results). tintDialogButtons, the dark-mode listener and onDestroy all
     * act on whichever dialog was assigned last.
     */
    private AlertDialog dialog;
    /**
     * Name of the tab last reported. The AppUtils visit trackers receive it as the tab the user
     * came from, and it is overwritten right after each call.
     */
    private String currentTabName;
    private ImageView closeIcon, searchIcon, streakIcon;
    private String categoryId;
    /**
     * Main-thread handler that holds the single pending title-blink runnable; startTitleBlink
     * replaces the runnable and onPause removes it.
     */
    private Handler handler;
    private Runnable titleBlinkRunnable;
    /**
     * Class-group invite token from the token extra of the launch intent. joinClassGroup reads
     * this field, not the model, so it must still hold the token while the invite dialog is open.
     */
    private String inviteToken;
    private LinearLayout menuLayout;
    private DrawerLayout drawerLayout;
    private LocalBroadcastManager localBroadcastManager;
    private ViewPager pager;
    /**
     * Taps on the favorite-courses card, mirrored to the show_favorite_screen1 pref. At 2 or more,
     * bindViews no longer loads the card and, with more than three launches, the learn demo may
     * show.
     */
    private int favoriteClickCount;
    private TabLayout tabLayout;
    private int userLevel;
    private boolean drawerClosedOnBack;
    private int contentProgress;
    private String userFirstName = "";
    /**
     * Month/day/year with a 12-hour clock and AM/PM in Locale.US, used to write and parse the
     * offer, progress and profile-alarm timestamps. Every writer and reader of those keys has to
     * use this same pattern, or parse throws and the caller's catch skips the step.
     */
    private final DateFormat timestampFormat = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss a", Locale.US);
    private BroadcastReceiver profileUpdatedReceiver;
    /**
     * Registered for subscription_expired only between onResume and onPause. It turns membership
     * off and puts the upgrade label back on the drawer header; banners already hidden stay
     * hidden.
     */
    private final BroadcastReceiver subscriptionExpiredReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            isInfinityMember = false;
            editProfileText.setText(R.string.upgrade);
        }
    };
    /**
     * On content_purchased, treats the user as a member: rereads userData from the session and
     * hides each upsell surface (fullscreen banner, top and bottom banners, retry popup, wallet
     * line, pricing and subscription rows). The pager's bottom padding, which the banners set to
     * 40 px, goes back to 0.
     */
    private final BroadcastReceiver contentPurchasedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            isInfinityMember = true;
            userData = userSession.getUserData();
            fullscreenBannerLayout.setVisibility(View.GONE);
            pager.setPadding(0, 0, 0, 0);
            infinityBanner2.setVisibility(View.GONE);
            infinityBanner3.setVisibility(View.GONE);
            retryFailureView.setVisibility(View.GONE);
            walletText.setVisibility(View.GONE);
            checkPricingLayout.setVisibility(View.GONE);
            shareAppText.setText("Share App");
            infinitySubscriptionLayout.setVisibility(View.GONE);
            editProfileText.setText(R.string.infinity_member);
        }
    };
    /**
     * Registered in onResume for the app's own connectivity action (and the platform action up to
     * API 20) and unregistered in onPause. As sent by the network callback here, noConnectivity is
     * true from onAvailable and false from onLost, so true dismisses a showing offline dialog and
     * false builds a new one.
     */
    private BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Intents without the extra are ignored entirely.
            if (intent.hasExtra("noConnectivity")) {
                if (intent.getBooleanExtra("noConnectivity", true)) {
                    // The back-online toast appears only when an offline dialog was on screen, so
                    // a network-available event with no dialog stays silent.
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                        Toast.makeText(HomeActivity.this, "Back Online", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // Each lost-network event builds a fresh dialog into the shared field. The
                    // positive choice opens the downloads screen; the negative one rebuilds the
                    // pager and tabs.
                    View view = LayoutInflater.from(HomeActivity.this).inflate(R.layout.dialog_offline, null);
                    TextView tvPositive = view.findViewById(R.id.tvPositive);
                    TextView tvNegative = view.findViewById(R.id.tvNegative);
                    dialog = new AlertDialog.Builder(HomeActivity.this)
                            .setTitle("You're offline!")
                            .setMessage("View your downloads without internet")
                            .setCancelable(true)
                            .setView(view)
                            .create();

                    tvPositive.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                            startActivity(new Intent(HomeActivity.this, OfflineContentActivity.class));
                        }
                    });

                    tvNegative.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Clearing the adapter first drops the old pages before setupPager
                            // sets a new MainPagerAdapter. setupWithViewPager and setupTabs must
                            // follow in that order, because setupTabs indexes the tabs that
                            // setupWithViewPager creates from the new adapter.
                            pager.setAdapter(null);
                            setupPager();
                            tabLayout.setupWithViewPager(pager);
                            setupTabs();
                            dialog.dismiss();
                        }
                    });

                    // The show is guarded because this callback can arrive while the activity is
                    // finishing or destroyed; the catch absorbs a failure to attach the window.
                    try {
                        if (!HomeActivity.this.isFinishing() && !isDestroyed())
                            dialog.show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    };
    /**
     * On level_updated with a nonzero level, updates the drawer level and userLevel and shows the
     * level-up dialog when the new level is above the stored one. The stored one is the user_level
     * pref, or the session's level while the pref holds the -1 default. Example: stored 4 and
     * broadcast 6 call showLevelUpDialog(6, 4). This receiver does not write user_level back.
     */
    private BroadcastReceiver levelUpdatedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.hasExtra("level")) {
                int level = intent.getIntExtra("level", 0);
                if (level != 0) {
                    levelText.setText(AppUtils.formatLevel(level));
                    userLevel = level;
                    int lastLevel = userLevelPrefs.getInt("user_level", -1);
                    if (lastLevel == -1) {
                        if (userSession.getUserData() != null)
                            lastLevel = userSession.getUserData().getLevel();
                    }
                    if (lastLevel > -1 && userLevel > lastLevel)
                        showLevelUpDialog(userLevel, lastLevel);
                }
            }
        }
    };
    /**
     * Keeps the drawer label and the cached userData in step after a password is set on another
     * screen; userData may still be null, hence the check.
     */
    private BroadcastReceiver passwordSetReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            changePasswordText.setText(R.string.change_password);
            if (userData != null)
                userData.setPasswordSet(true);
        }
    };

    public HomeActivity() {
        // This receiver is created but never registered
        new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                loadUserInfo();
            }
        };
    }

    /**
     * Wraps the base context with LocaleUtils before any resource is loaded, so strings and
     * layouts here use the chosen app language. The language dialog in onClick restarts from
     * SplashActivity after changing it.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleUtils.wrap(newBase));
    }

    /**
     * Stores one listener, replacing any earlier one; passing null detaches it, since
     * onBackPressed checks for null.
     */
    public void setBackDialogListener(BackDialogListener backDialogListener) {
        this.backDialogListener = backDialogListener;
    }

    /**
     * Lets another component take over back presses: shouldOpenBackDialog is asked first and, when
     * it returns true, openBackDialog runs instead of the exit flow.
     */
    public interface BackDialogListener {
        void openBackDialog();

        boolean shouldOpenBackDialog();
    }

    /**
     * Forwards every result to the Facebook CallbackManager first, then handles this screen's own
     * request codes: 4432 from SetPasswordActivity, 55 from LeaderBoardGroupActivity and 3554 with
     * its three toasts.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        callbackManager.onActivityResult(requestCode, resultCode, data);
        // For 4432 only RESULT_OK relabels the row to change password; a cancelled set-password
        // screen leaves the set-password label in place.
        if (requestCode == 4432) {
            if (resultCode == RESULT_OK)
                changePasswordText.setText(R.string.change_password);
        } else if (requestCode == 55 && resultCode == RESULT_OK) {
            refreshDiscussFragment();
        } else if (requestCode == 3554) {
            // RESULT_OK is -1 and RESULT_CANCELED is 0, so the literal 1 is a third result code,
            // reported as a failed update. Any other code shows nothing.
            switch (resultCode) {
                case RESULT_CANCELED:
                    Toast.makeText(this, "App Update Cancelled", Toast.LENGTH_SHORT).show();
                    break;
                case RESULT_OK:
                    Toast.makeText(this, "App Update Accepted", Toast.LENGTH_SHORT).show();
                    break;
                case 1:
                    Toast.makeText(this, "App Update Failed", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    }

    /**
     * Chooses one of five outcomes in order: close an open drawer, let a registered
     * BackDialogListener handle it, show the streak exit sheet, show the level-up exit sheet, or
     * ask for a second press within 2 seconds. Today's study minutes and launchCount modulo 3
     * decide between the two sheets.
     */
    @Override
    public void onBackPressed() {
        // streak_duration is divided by 60 to whole minutes, so the stored value is handled as
        // seconds: 450 gives 7.
        long streakMinutes = streakPrefs.getLong("streak_duration", 0);
        streakMinutes /= 60;
        String streakDateString = streakPrefs.getString("streak_date", "");
        Date currentDate = new Date(System.currentTimeMillis());
        boolean sameDate = true;
        // With no stored date the minutes count as today's; a date that fails to parse also leaves
        // sameDate true.
        if (!TextUtils.isEmpty(streakDateString)) {
            try {
                Date streakDate = DateFormats.dayFormat.parse(streakDateString);
                Calendar streakDateCalendar = Calendar.getInstance();
                streakDateCalendar.setTimeInMillis(streakDate.getTime());
                Calendar currentDateCalendar = Calendar.getInstance();
                currentDateCalendar.setTimeInMillis(currentDate.getTime());

                // Day, month and year are compared one by one in the device calendar. Any
                // difference means the stored minutes belong to another day, and they are set to 0
                // below.
                if (currentDateCalendar.get(Calendar.DATE) != streakDateCalendar.get(Calendar.DATE) || currentDateCalendar.get(Calendar.MONTH) != streakDateCalendar.get(Calendar.MONTH) || currentDateCalendar.get(Calendar.YEAR) != streakDateCalendar.get(Calendar.YEAR))
                    sameDate = false;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (!sameDate)
            streakMinutes = 0;

        // Closing the drawer uses up this press; no exit prompt is shown with it.
        if (drawerLayout != null && drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawer(Gravity.START);
            drawerClosedOnBack = true;
        } else if (drawerClosedOnBack) {
            super.onBackPressed();
        } else {
            // A listener that answers true uses up the press before any exit sheet is considered.
            if (backDialogListener != null && backDialogListener.shouldOpenBackDialog()) {
                backDialogListener.openBackDialog();
            } else {
                // Streak sheet: under 10 minutes today and a launch count not divisible by 3.
                // Example: 7 minutes at launch 8 shows 3 minutes to go and a 70 percent bar.
                if (streakMinutes < 10 && launchCount % 3 != 0) {
                    int minutesLeft = (int) (10 - streakMinutes);
                    exitSheet = new com.google.android.material.bottomsheet.BottomSheetDialog(HomeActivity.this);
                    View sheetView = LayoutInflater.from(HomeActivity.this).inflate(R.layout.dialog_exit_streaks, null);
                    TextView tvContinue = sheetView.findViewById(R.id.tvContinue);
                    TextView tvQuit = sheetView.findViewById(R.id.tvQuit);
                    TextView tvTimeRemaining = sheetView.findViewById(R.id.tvTimeRemaining);
                    TextView tvMessage = sheetView.findViewById(R.id.tvMessage);
                    ProgressBar progressBar = sheetView.findViewById(R.id.progressBar);
                    // The arithmetic is in long, so 7 * 100 / 10 = 70; the float cast comes after
                    // the integer division and adds no fraction.
                    progressBar.setProgress((int) (float) (streakMinutes * 100 / 10));
                    tvTimeRemaining.setText(minutesLeft + " MINUTES TO GO");
                    tvMessage.setText("Study for " + minutesLeft + " more minutes to complete today's streak!");

                    // Continue only logs and closes the sheet; Quit logs, closes it and finishes
                    // the activity.
                    tvContinue.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            analytics.logEvent("Act_streaks_Exitpop_continue", null);
                            exitSheet.dismiss();
                        }
                    });

                    tvQuit.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            analytics.logEvent("Act_streaks_Exitpop_quit", null);
                            exitSheet.dismiss();
                            finish();
                        }
                    });
                    exitSheet.setContentView(sheetView);
                    exitSheet.setCancelable(false);
                    exitSheet.setCanceledOnTouchOutside(true);
                    try {
                        // Shown only while the activity is alive; the view event is logged only
                        // when the sheet is actually shown.
                        if (!HomeActivity.this.isFinishing() && !isDestroyed()) {
                            analytics.logEvent("Act_streaks_Exitpop_view", null);
                            exitSheet.show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (launchCount % 3 == 0 && streakMinutes >= 10) {
                    exitSheet = new com.google.android.material.bottomsheet.BottomSheetDialog(HomeActivity.this);
                    View sheetView = LayoutInflater.from(HomeActivity.this).inflate(R.layout.dialog_exit_correct_questions, null);
                    TextView tvContinue = sheetView.findViewById(R.id.tvContinue);
                    TextView tvQuit = sheetView.findViewById(R.id.tvQuit);
                    TextView tvQuestionsLeft = sheetView.findViewById(R.id.tvQuestionsLeft);
                    // Correct answers left to the next multiple of 10: a stored 23 gives 10 - 3 =
                    // 7, and a stored multiple of 10 such as 30 gives 10, not 0.
                    tvQuestionsLeft.setText("Give " + (10 - userLevelPrefs.getInt("correct_answers", 0) % 10) + " more Correct Answers in Tests to Level Up!");
                    tvContinue.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Continue here opens a recommended test rather than only closing the
                            // sheet.
                            startActivity(new Intent(HomeActivity.this, RecommendedTestActivity.class));
                            analytics.logEvent("Act_levelup_Exitpop_continue", null);
                            exitSheet.dismiss();
                        }
                    });

                    tvQuit.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            analytics.logEvent("Act_levelup_Exitpop_quit", null);
                            exitSheet.dismiss();
                            finish();
                        }
                    });
                    exitSheet.setContentView(sheetView);
                    exitSheet.setCancelable(false);
                    exitSheet.setCanceledOnTouchOutside(true);
                    try {
                        if (!HomeActivity.this.isFinishing() && !isDestroyed()) {
                            analytics.logEvent("Act_levelup_Exitpop_view", null);
                            exitSheet.show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // lastBackPressTime is set at the end of every call, including calls that
                    // closed the drawer or showed a sheet, so a press within 2000 ms of any
                    // earlier press exits.
                    if (lastBackPressTime + 2000 > System.currentTimeMillis()) {
                        super.onBackPressed();
                    } else {
                        Toast.makeText(this, "Press once again to exit!", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
        drawerClosedOnBack = false;
        lastBackPressTime = System.currentTimeMillis();
    }

    /**
     * One handler for the drawer rows, toolbar icons, banners and demo buttons registered in
     * bindViews. Cases that set eventName are reported as SideBar_Option_Click with that name;
     * afterwards an open drawer closes unless the case was one of the two More rows, which expand
     * the menu in place.
     */
    @Override
    public void onClick(View v) {
        String eventName = "";
        switch (v.getId()) {
            case R.id.fab:
                startActivity(new Intent(this, FeedbackActivity.class));
                break;
            // Top banner: opens the payment screen with the banner text as ad copy, then hides the
            // banner and clears the pager padding 1 second later. The click event records whether
            // the offer countdown was visible.
            case R.id.infinity2:
                openSubscription("Learn Tab Top Ad", topAdText.getText().toString());
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        pager.setPadding(0, 0, 0, 0);
                        infinityBanner2.setVisibility(View.GONE);
                    }
                }, 1000);
                if (offerTimerText.getVisibility() == View.VISIBLE) {
                    analytics.logEvent("LearnTab_top_banner_price_timer_click", null);
                } else {
                    analytics.logEvent("LearnTab_top_banner_activity_ad_click", null);
                }
                break;
            // Bottom banner: same flow as the top one, with the bottom text as ad copy and its own
            // event name.
            case R.id.infinity3:
                openSubscription("Home Screen Bottom Ad", bottomAdText.getText().toString());
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        pager.setPadding(0, 0, 0, 0);
                        infinityBanner3.setVisibility(View.GONE);
                    }
                }, 1000);
                analytics.logEvent("LearnTab_bottom_floating_activity_click", null);
                break;
            case R.id.ivDiscuss:
                startActivity(new Intent(this, DiscussActivity.class));
                break;
            // Closing the bottom banner also removes the 40 px bottom padding it added to the
            // pager.
            case R.id.ivHideDialog:
                pager.setPadding(0, 0, 0, 0);
                infinityBanner3.setVisibility(View.GONE);
                break;
            case R.id.ivNavButton:
            case R.id.tvTitle:
                analytics.logEvent("SideBar_Button_Click", null);
                drawerLayout.openDrawer(Gravity.START);
                break;
            case R.id.ivSearch: {
                // The search source follows the pager page: 0 learn, 1 discuss, 2 profile; any
                // other value leaves it empty in the event.
                int position = pager.getCurrentItem();
                String source = "";
                switch (position) {
                    case 0:
                        source = "Learn Tab";
                        break;
                    case 1:
                        source = "Discuss Tab";
                        break;
                    case 2:
                        source = "My Profile Tab";
                        break;
                }

                Bundle bundle = new Bundle();
                bundle.putString("Screen_Name", source);
                analytics.logEvent("Search_Icon_Click", bundle);
                // FLAG_ACTIVITY_NO_ANIMATION suppresses the transition into the search screen.
                startActivity(new Intent(this, SearchActivity.class).setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION));
                break;
            }
            // Sets a drawer event name, then falls into the ivStreak case to log the toolbar event
            // and open the streak screen.
            case R.id.tvValmeRixStreak:
                eventName = "StudyHub Streaks";
                // falls through to open the streak screen
            case R.id.ivStreak:
                // Page 1 logs the discuss event and every other page, including learn, logs the
                // profile one.
                if (pager.getCurrentItem() == 1)
                    analytics.logEvent("Discuss_titlebar_streaks", null);
                else
                    analytics.logEvent("MyProfile_titlebar_streaks", null);
                startActivity(new Intent(this, StreakDetailsActivity.class));
                break;
            case R.id.llChooseLanguage: {
                // Index 0 stores en and index 1 stores hi; the preselected index is 1 only when
                // the current language code is hi.
                String[] languages = new String[]{"English", "\u0939\u093f\u0902\u0926\u0940"};
                int selected = LocaleUtils.getLanguage(this).equalsIgnoreCase("hi") ? 1 : 0;
                dialog = new AlertDialog.Builder(HomeActivity.this)
                        .setTitle("Choose App Language")
                        .setSingleChoiceItems(languages, selected, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case 0:
                                        LocaleUtils.setLanguage(HomeActivity.this, "en");
                                        analytics.logEvent("App_Language_English", null);
                                        break;
                                    case 1:
                                        LocaleUtils.setLanguage(HomeActivity.this, "hi");
                                        analytics.logEvent("App_Language_Hindi", null);
                                        break;
                                }
                                // Any choice dismisses the dialog, relaunches from SplashActivity
                                // and finishes this screen, so the UI is rebuilt from scratch
                                // under the stored language.
                                dialog.dismiss();
                                startActivity(new Intent(HomeActivity.this, SplashActivity.class));
                                finish();
                            }
                        })
                        .setCancelable(true)
                        .create();
                try {
                    if (!HomeActivity.this.isFinishing() && !isDestroyed())
                        dialog.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                eventName = "Choose a Language";
                break;
            }
            // Drawer header: with a total_emoney balance present and not "0", opens the payment
            // screen applying that balance and sends the wallet text as ad copy; otherwise opens
            // it without the balance and without ad copy. Both branches report the same tracking
            // source.
            case R.id.llHeader: {
                eventName = "Upgrade";
                if (isInfinityMember)
                    eventName = "infinity member";

                String emoney = prefs.getString("total_emoney", "");
                if (!TextUtils.isEmpty(emoney) && !emoney.equalsIgnoreCase("0")) {
                    AppUtils.trackSubscriptionClick(HomeActivity.this, "Sidebar Total EMoney");
                    Bundle bundle = new Bundle();
                    bundle.putString("catId", categoryId);
                    bundle.putString("catName", categoryName);
                    bundle.putString("courseId", "0");
                    bundle.putString("source", "StudyHub Money SideBar");
                    bundle.putString("ad_text", walletText.getText().toString());
                    bundle.putBoolean("apply_emoney", true);
                    Intent intent = new Intent(HomeActivity.this, SubscriptionPaymentActivity.class);
                    intent.putExtras(bundle);
                    // FLAG_ACTIVITY_REORDER_TO_FRONT, set only when REORDER_TASKS is granted,
                    // brings an existing payment screen forward instead of stacking a second
                    // instance.
                    if (ContextCompat.checkSelfPermission(HomeActivity.this, "android.permission.REORDER_TASKS") == PackageManager.PERMISSION_GRANTED)
                        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    startActivity(intent);
                } else {
                    AppUtils.trackSubscriptionClick(HomeActivity.this, "Sidebar Total EMoney");
                    Bundle bundle = new Bundle();
                    bundle.putString("catId", categoryId);
                    bundle.putString("catName", categoryName);
                    bundle.putString("source", "StudyHub Money SideBar");
                    bundle.putBoolean("apply_emoney", false);
                    bundle.putString("courseId", "0");
                    Intent intent = new Intent(HomeActivity.this, SubscriptionPaymentActivity.class);
                    intent.putExtras(bundle);
                    if (ContextCompat.checkSelfPermission(HomeActivity.this, "android.permission.REORDER_TASKS") == PackageManager.PERMISSION_GRANTED)
                        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    startActivity(intent);
                }
                break;
            }
            // Opening payment from the retry popup also clears failed_status, so bindViews stops
            // showing the popup on later launches.
            case R.id.retryFailure:
                openSubscription("Home Screen Failure Popup", retryText.getText().toString());
                retryFailureView.setVisibility(View.GONE);
                prefs.edit().putBoolean("failed_status", false).apply();
                break;
            case R.id.rlCheckPricing:
                openSubscription("SideBar Check Pricing", "StudyHub Pricing");
                eventName = "Pricing Plans";
                break;
            case R.id.rlInfinitySubscription:
                openSubscription("Side Bar Infinity Option", getString(R.string.switch_to_valmerix_infinity));
                eventName = "Switch to StudyHub Infinity";
                break;
            // Page 0 logs the learn event and every other page the discuss one. The badge is
            // hidden on tap; loadNotificationCount sets it again on the next creation.
            case R.id.rlNotification:
                if (pager.getCurrentItem() == 0)
                    analytics.logEvent("LearnScr_notification_icon_click", null);
                else
                    analytics.logEvent("Discuss_Notification_Click", null);
                startActivity(new Intent(this, NotificationActivity.class));
                notificationCountText.setVisibility(View.GONE);
                break;
            // Invite codes are accepted only in the main app build; other builds get the
            // switch-app prompt.
            case R.id.tvApplyCoupon:
                if (DimenUtil.isMainApp()) {
                    View view = LayoutInflater.from(HomeActivity.this).inflate(R.layout.dialog_answer, null);
                    final EditText etAnswer = view.findViewById(R.id.etUserInput);
                    final EditText etApplyInviteCode = view.findViewById(R.id.etApplyInviteCode);
                    etApplyInviteCode.setVisibility(View.VISIBLE);
                    etAnswer.setVisibility(View.GONE);
                    view.findViewById(R.id.llTitle).setVisibility(View.GONE);

                    // The font is loaded before the dialog is built and applied after show to the
                    // platform title view, found by its android alertTitle id, because that view
                    // exists only once the dialog is shown; a missing view is skipped.
                    final Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/Lato-Bold.ttf");
                    dialog = new AlertDialog.Builder(HomeActivity.this)
                            .setTitle("Apply Invite Code")
                            .setView(view)
                            .setPositiveButton(R.string.apply, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int which) {
                                    final String inviteCode = etApplyInviteCode.getText().toString().trim();
                                    // A blank or whitespace-only code sends nothing, and the
                                    // dialog simply closes.
                                    if (!TextUtils.isEmpty(inviteCode))
                                        applyInviteCode(inviteCode);
                                }
                            })
                            .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).create();
                    try {
                        if (!HomeActivity.this.isFinishing() && !isDestroyed()) {
                            dialog.show();

                            final int alertTitle = getResources().getIdentifier("alertTitle", "id", "android");
                            final TextView title = dialog.findViewById(alertTitle);
                            if (title != null)
                                title.setTypeface(typeface);

                            // tintDialogButtons reads the buttons from the shared dialog field, so
                            // it must run after show and before another dialog replaces the field.
                            tintDialogButtons();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    showSwitchAppDialog();
                }
                eventName = "Apply Invite Coupon";
                break;
            case R.id.tvChangePassword:
                // userData is non-null here because bindViews registers this row only for a loaded
                // user. Users without a password get SetPasswordActivity for result 4432, which
                // onActivityResult handles.
                if (userData.isPasswordSet()) {
                    startActivity(new Intent(this, ChangePasswordActivity.class));
                    eventName = "Change Password";
                } else {
                    startActivityForResult(new Intent(HomeActivity.this, SetPasswordActivity.class), 4432);
                    eventName = "Set Password";
                }
                break;
            // Preselects the radio button for the stored mode; an unknown stored value leaves none
            // checked. A change persists the mode through AppUtils and applies it with
            // AppCompatDelegate.setDefaultNightMode.
            case R.id.tvDarkMode: {
                final DarkModeBinding darkModeBinding = DarkModeBinding.inflate(getLayoutInflater());
                String darkModePref = AppUtils.getDarkMode(this);
                switch (darkModePref) {
                    case "dark_mode_system":
                        darkModeBinding.rbFollowSystem.setChecked(true);
                        break;
                    case "dark_mode_no":
                        darkModeBinding.rbNo.setChecked(true);
                        break;
                    case "dark_mode_yes":
                        darkModeBinding.rbYes.setChecked(true);
                        break;
                }
                darkModeBinding.darkModeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        if (checkedId == R.id.rbFollowSystem) {
                            analytics.logEvent("App_dark_mode_system", null);
                            AppUtils.setDarkMode(HomeActivity.this, "dark_mode_system");
                            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
                        } else if (checkedId == R.id.rbNo) {
                            analytics.logEvent("App_dark_mode_off", null);
                            AppUtils.setDarkMode(HomeActivity.this, "dark_mode_no");
                            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                        } else if (checkedId == R.id.rbYes) {
                            analytics.logEvent("App_dark_mode_on", null);
                            AppUtils.setDarkMode(HomeActivity.this, "dark_mode_yes");
                            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                        }
                        // The listener dismisses through the dialog field, which is assigned below
                        // before the user can touch the radio group.
                        dialog.dismiss();
                    }
                });

                dialog = new AlertDialog.Builder(HomeActivity.this)
                        .setTitle("Set Dark Mode")
                        .setView(darkModeBinding.getRoot())
                        .create();
                try {
                    if (!HomeActivity.this.isFinishing() && !isDestroyed()) {
                        dialog.show();
                        analytics.logEvent("App_dark_mode_view", null);
                    }
                } catch (Exception ignored) {
                }
                eventName = "Night Mode";
                break;
            }
            // Each Done button hides its demo overlay and marks it seen in show_demo under the key
            // setupPager passes to AppUtils.showDemo for that tab.
            case R.id.tvDone1: {
                demoLearnLayout.setVisibility(View.GONE);
                SharedPreferences.Editor editor = showDemoPrefs.edit();
                editor.putBoolean("demo_learn_tab", true);
                editor.apply();
                break;
            }
            case R.id.tvDone3: {
                demoDiscussLayout.setVisibility(View.GONE);
                SharedPreferences.Editor editor = showDemoPrefs.edit();
                editor.putBoolean("demo_discuss_tab", true);
                editor.apply();
                break;
            }
            case R.id.tvDone4: {
                demoProfileLayout.setVisibility(View.GONE);
                SharedPreferences.Editor editor = showDemoPrefs.edit();
                editor.putBoolean("demo_profile_tab", true);
                editor.apply();
                break;
            }
            case R.id.tvFaqs:
                startActivity(new Intent(HomeActivity.this, FAQActivity.class));
                eventName = "Frequently Asked Questions";
                break;
            case R.id.tvInfinity:
                openSubscription("Side Bar Top Text", getString(R.string.valmerix_infinity_member));
                break;
            case R.id.tvJoinLeave:
                startActivity(new Intent(HomeActivity.this, LeaveCategoryActivity.class));
                eventName = "Change your Exam/Class";
                break;
            case R.id.tvJoinNewCourses: {
                Bundle bundle = new Bundle();
                bundle.putBoolean("default_selection", false);
                bundle.putBoolean("show_all_courses", true);
                bundle.putBoolean("show_category_courses", true);
                startActivity(new Intent(HomeActivity.this, JoinNewCourseActivity.class).putExtras(bundle));
                eventName = "Explore Courses";
                break;
            }
            // After confirmation the sign-out request is sent with empty callbacks and logout runs
            // at once, without waiting for the server. The params capture the token before logout
            // clears the session.
            case R.id.tvLogout:
                ConfirmDialogHelper.create(this)
                        .show(null, getString(R.string.msg_logout), getString(R.string.yes), getString(R.string.no), false, new ConfirmDialogHelper.DialogCallback() {
                            @Override
                            public void onConfirm() {
                                CommonParams commonParams = new CommonParams.Builder()
                                        .add("token", userSession.getToken())
                                        .add("apiKey", "YOUR_API_KEY")
                                        .build();
                                RestClient.getNewApiInterface().signOut(commonParams.getMap())
                                        .enqueue(new ResponseResolver<StatusMessage>(HomeActivity.this, "SignOut", commonParams.toString()) {
                                            @Override
                                            public void success(StatusMessage statusMessage) {
                                            }

                                            @Override
                                            public void failure(APIError error) {
                                            }
                                        });
                                logout();
                            }

                            @Override
                            public void onCancel() {
                            }
                        });
                eventName = "Logout";
                break;
            case R.id.tvMarkedForReview:
                startActivity(new Intent(HomeActivity.this, MarkedForReviewActivity.class));
                eventName = "Marked for Review";
                break;
            case R.id.tvMessages:
                if (DimenUtil.isMainApp())
                    startActivity(new Intent(HomeActivity.this, DiscussActivity.class));
                else
                    showSwitchAppDialog();
                eventName = "My Messages";
                break;
            // Shows the extra rows and hides the More row; the check after the switch keeps the
            // drawer open for this name.
            case R.id.tvMore:
                menuLayout.setVisibility(View.VISIBLE);
                moreText.setVisibility(View.GONE);
                eventName = "More";
                break;
            case R.id.tvMore2:
                binding.menuBinding.extraMenu.setVisibility(View.VISIBLE);
                binding.menuBinding.moreMenu.setVisibility(View.GONE);
                eventName = "More 2";
                break;
            // Opens the help chooser with FAQ, problem report and create-course options.
            case R.id.tvNeedHelp:
                showNeedHelpDialog();
                eventName = "Need Help";
                break;
            // Only reported as a sidebar click; it opens nothing.
            case R.id.tvRatedContent:
                eventName = "My Rated Content";
                break;
            case R.id.tvReportProblem: {
                Intent intent = new Intent(HomeActivity.this, FeedbackActivity.class);
                intent.putExtra("hide", true);
                intent.putExtra("title", "Please describe the problem");
                startActivity(intent);
                eventName = "Report A Problem";
                break;
            }
            case R.id.tvSavedList:
                startActivity(new Intent(HomeActivity.this, SavedListActivity.class));
                eventName = "My Saved List";
                break;
            // Subscribed users open the payment screen with scrollTo set; everyone else gets the
            // app share flow from AppUtils.
            case R.id.tvShareApp:
                if (userSession.getUserData() != null && userSession.getUserData().isSubscribed()) {
                    AppUtils.trackSubscriptionClick(HomeActivity.this, "SideBar Refer and Earn");
                    Bundle bundle = new Bundle();
                    bundle.putString("catId", categoryId);
                    bundle.putString("catName", categoryName);
                    bundle.putString("courseId", "0");
                    bundle.putBoolean("scrollTo", true);
                    Intent intent = new Intent(HomeActivity.this, SubscriptionPaymentActivity.class);
                    intent.putExtras(bundle);
                    if (ContextCompat.checkSelfPermission(HomeActivity.this, "android.permission.REORDER_TASKS") == PackageManager.PERMISSION_GRANTED)
                        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    startActivity(intent);
                } else {
                    AppUtils.shareApp(HomeActivity.this);
                }
                eventName = "Share App and Earn";
                break;
            // Shares the stored advertiser id as plain text; nothing happens when no installed app
            // can receive ACTION_SEND.
            case R.id.tvShareUniqueId: {
                String uniqueId = prefs.getString("AndroidAdvertiserId", "");
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "Advertiser Id: " + uniqueId);
                sendIntent.setType("text/plain");
                if (sendIntent.resolveActivity(getPackageManager()) != null)
                    startActivity(Intent.createChooser(sendIntent, "Share using"));
                break;
            }
            // Opens the store listing of the main package; a toast appears when no app can view
            // it.
            case R.id.tvSwitchToValmerix: {
                Intent appStoreIntent = new Intent(Intent.ACTION_VIEW);
                PackageManager packageManager = getPackageManager();
                appStoreIntent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.valmerix"));
                if (appStoreIntent.resolveActivity(packageManager) != null) {
                    startActivity(appStoreIntent);
                } else {
                    Toast.makeText(this, R.string.something_went_wrong, Toast.LENGTH_LONG).show();
                }
                eventName = "Switch to ER";
                break;
            }
            case R.id.tvUnAttemptedTest:
                startActivity(new Intent(HomeActivity.this, UnAttemptedTestActivity.class));
                eventName = "My Unattempted Tests";
                break;
            default:
                break;
        }

        // drawerLayout is assigned only in bindViews for a loaded user, the same condition under
        // which these clicks are registered.
        if (drawerLayout.isDrawerOpen(Gravity.START) && !eventName.equalsIgnoreCase("more") && !eventName.equalsIgnoreCase("More 2"))
            drawerLayout.closeDrawer(Gravity.START);

        // Cases without an eventName, such as banners, toolbar icons and the demo Done buttons,
        // are not reported as sidebar clicks.
        if (!TextUtils.isEmpty(eventName)) {
            Bundle bundle = new Bundle();
            bundle.putString("Option_Name", eventName);
            analytics.logEvent("SideBar_Option_Click", bundle);
        }
    }

    /**
     * The content view and every field that bindViews reads are set before bindViews: prefs,
     * userData, isInfinityMember, categoryName, analytics and launchCount.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtils.applyTheme(this);
        binding = ActivityHomeBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        // LocalBroadcastManager carries the in-app broadcasts for profile, purchase, level,
        // password and subscription changes.
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        // The network callback is registered once per creation and removed in onDestroy; its
        // broadcasts reach connectivityReceiver only while it is registered between onResume and
        // onPause.
        registerNetworkCallback();

        callbackManager = CallbackManager.Factory.create();
        handler = new Handler();
        showDemoPrefs = getSharedPreferences("show_demo", MODE_PRIVATE);
        userLevelPrefs = getSharedPreferences("user_level", MODE_PRIVATE);
        // Progress counts are read once here; checkProgressDate in onResume uses these values, not
        // later writes by loadUserLevelDetails.
        contentProgress = userLevelPrefs.getInt("content", 0);
        testProgress = userLevelPrefs.getInt("test", 0);
        appRaterPrefs = getSharedPreferences("apprater", MODE_PRIVATE);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        streakPrefs = getSharedPreferences("pref_streak_cache", MODE_PRIVATE);
        // catId and catName default to "0", the value the rest of the screen treats as no
        // category.
        categoryId = prefs.getString("catId", "0");
        categoryName = prefs.getString("catName", "0");
        analytics = FirebaseAnalytics.getInstance(HomeActivity.this);
        com.google.firebase.crashlytics.FirebaseCrashlytics crashlytics = com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance();
        userSession = new UserSession(HomeActivity.this);
        userData = userSession.getUserData();
        // Membership starts from the cached session; contentPurchasedReceiver and
        // subscriptionExpiredReceiver change it later.
        isInfinityMember = userData != null && userData.isSubscribed();
        scrollTo = getIntent().getBooleanExtra("scrollTo", false);
        showInfinityPopup = getIntent().getBooleanExtra("showInfinityPopup", true);

        // On profile_updated, rereads the session and refreshes the drawer for a valid user.
        // Unless the intent carries switchTab false, it also reports a profile visit and moves the
        // pager to page 2.
        profileUpdatedReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                userData = userSession.getUserData();
                if (userData != null && userData.getUserId() > 0) {
                    userLevel = userData.getLevel();
                    refreshUserUi();
                }
                if (intent.getBooleanExtra("switchTab", true)) {
                    AppUtils.trackProfileTabVisit(HomeActivity.this, currentTabName);
                    pager.setCurrentItem(2);
                }
            }
        };

        AdManager.init(this);

        // Crash reports carry the user id, name and email when a session exists.
        if (userData != null) {
            crashlytics.setUserId(String.valueOf(userData.getUserId()));
            crashlytics.setCustomKey("Name", userData.getName());
            crashlytics.setCustomKey("Email", userData.getEmail());
        }

        // launchCount is read before bindViews, which relies on it for the demo, banner and badge
        // rules.
        launchCount = appRaterPrefs.getLong("launch_count", 0);
        bindViews();
        AppUtils.checkForUpdate(this);
        // Unlike the receivers handled in onResume and onPause, this one stays registered until
        // onDestroy.
        localBroadcastManager.registerReceiver(profileUpdatedReceiver, new IntentFilter("profile_updated"));

        // Infinity data is synced only after more than 15 launches, and then only when the local
        // table is empty.
        if (launchCount > 15)
            syncInfinityData();

        loadUserLevelDetails();

        // The token extra from the launching intent starts the class invite flow; an absent or
        // empty token skips it.
        if (getIntent().getExtras() != null)
            inviteToken = getIntent().getExtras().getString("token", "");

        if (inviteToken != null && !inviteToken.isEmpty()) {
            loadClassInfoByToken();
            Logger.log("inviteToken", inviteToken);
        }

        // In a build other than the main app, when the main package is installed, a non-cancelable
        // prompt offers to switch. Launching the main app is tried first; any exception falls back
        // to its store listing, and the prompt closes either way.
        if (!DimenUtil.isMainApp() && AppUtils.isPackageInstalled(HomeActivity.this, "com.valmerix")) {
            currentDialog = new Dialog(this);
            final SwitchAppBinding switchAppBinding = SwitchAppBinding.inflate(getLayoutInflater());
            switchAppBinding.switchButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        final Intent intent = getPackageManager().getLaunchIntentForPackage("com.valmerix");
                        startActivity(intent);
                    } catch (Exception ignored) {
                        try {
                            final Intent storeIntent = new Intent(Intent.ACTION_VIEW);
                            PackageManager packageManager = getPackageManager();
                            storeIntent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.valmerix"));
                            if (storeIntent.resolveActivity(packageManager) != null) {
                                startActivity(storeIntent);
                            } else {
                                Toast.makeText(HomeActivity.this, R.string.something_went_wrong, Toast.LENGTH_LONG).show();
                            }
                        } catch (Exception ignoredAgain) {
                        }
                    }
                    currentDialog.dismiss();
                }
            });
            switchAppBinding.cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    currentDialog.dismiss();
                }
            });
            currentDialog.setContentView(switchAppBinding.getRoot());
            currentDialog.setCancelable(false);
            currentDialog.setCanceledOnTouchOutside(false);
            try {
                if (!isDestroyed() && !isFinishing())
                    currentDialog.show();
            } catch (Exception ignored) {
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Dismisses dialogs still on screen so no window outlives the activity, then releases ads
        // and the network callback and removes the local receivers. LocalBroadcastManager ignores
        // a receiver that is not registered, so removing all four works wherever the lifecycle
        // stopped.
        if (dialog != null)
            dialog.dismiss();
        if (currentDialog != null)
            currentDialog.dismiss();
        AdManager.release();
        unregisterNetworkCallback();
        localBroadcastManager.unregisterReceiver(profileUpdatedReceiver);
        localBroadcastManager.unregisterReceiver(contentPurchasedReceiver);
        localBroadcastManager.unregisterReceiver(levelUpdatedReceiver);
        localBroadcastManager.unregisterReceiver(passwordSetReceiver);

        if (exitSheet != null)
            exitSheet.dismiss();
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Handles a new launch of this running instance: tab_index selects the pager page, 0 when
        // absent.
        super.onNewIntent(intent);
        int position = intent.getIntExtra("tab_index", 0);
        pager.setCurrentItem(position);
        // profile_tab_index also selects the inner page of the profile fragment held at adapter
        // position 2, expands its header and refreshes it. The fragment's views may not exist yet,
        // hence the null checks.
        if (intent.hasExtra("profile_tab_index")) {
            ProfileFragment profileFragment = (ProfileFragment) ((MainPagerAdapter) pager.getAdapter()).getItem(2);
            if (profileFragment.viewPager != null)
                profileFragment.viewPager.setCurrentItem(intent.getIntExtra("profile_tab_index", 0));
            if (profileFragment.appBarLayout != null)
                profileFragment.appBarLayout.setExpanded(true);
            profileFragment.refresh();
        }
    }

    @SuppressLint("ApplySharedPref")
    @Override
    protected void onPause() {
        super.onPause();
        // Stops the title blink; onResume starts it again when a title exists.
        if (titleBlinkRunnable != null)
            handler.removeCallbacks(titleBlinkRunnable);
        // Context.unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, which the catch absorbs.
        try {
            unregisterReceiver(connectivityReceiver);
            localBroadcastManager.unregisterReceiver(subscriptionExpiredReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Saves the remaining seconds and the pause time with commit, and stops the timer.
        // startOfferCountdown subtracts the time spent away: 7200 seconds left and 30 minutes away
        // resume at 5400 seconds.
        if (infinityRemainingSeconds != 0 && offerTimer != null) {
            Date date = new Date(System.currentTimeMillis());
            String dateString = timestampFormat.format(date);
            prefs.edit().putLong("infinity_time_long", infinityRemainingSeconds).commit();
            prefs.edit().putString("infinity_time_date", dateString).commit();
            offerTimer.cancel();
        }
    }

    @Override
    protected void onResume() {
        // Refreshes time-based state on every return to the screen: the level-up reminder check,
        // the profile reminder, the receivers, the title blink and the offer countdown.
        super.onResume();
        AppUtils.trackAppResume(this);
        checkProgressDate();
        scheduleProfileReminder();
        // Kept registered while paused (the broadcasts come from screens opened on top), so each
        // resume registers them once.
        localBroadcastManager.unregisterReceiver(contentPurchasedReceiver);
        localBroadcastManager.unregisterReceiver(levelUpdatedReceiver);
        localBroadcastManager.unregisterReceiver(passwordSetReceiver);
        localBroadcastManager.registerReceiver(contentPurchasedReceiver, new IntentFilter("content_purchased"));
        localBroadcastManager.registerReceiver(levelUpdatedReceiver, new IntentFilter("level_updated"));
        localBroadcastManager.registerReceiver(passwordSetReceiver, new IntentFilter("password_set"));
        // subscriptionExpiredReceiver is removed in onPause, so here it only needs registering.
        localBroadcastManager.registerReceiver(subscriptionExpiredReceiver, new IntentFilter("subscription_expired"));

        // The platform connectivity action is added only up to API 20; the app's own action, sent
        // by the network callback, is added on every version.
        IntentFilter networkIntentFilter = new IntentFilter();
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT_WATCH)
            networkIntentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        networkIntentFilter.addAction("com.valmerix.CONNECTIVITY_CHANGE");
        registerReceiver(connectivityReceiver, networkIntentFilter);

        if (!TextUtils.isEmpty(lastTitle))
            startTitleBlink();

        startOfferCountdown();
    }

    /**
     * Builds the app-private connectivity action; the flag is true when the callback reports a
     * network available and false when one is lost.
     */
    private Intent buildConnectivityIntent(boolean noConnectivity) {
        final Intent intent = new Intent();
        intent.setAction("com.valmerix.CONNECTIVITY_CHANGE");
        intent.putExtra("noConnectivity", noConnectivity);
        return intent;
    }

    /**
     * Opens SubscriptionPaymentActivity with the category read fresh from prefs rather than from
     * the static categoryName, course id "0", the tracking source and the ad copy the user saw.
     * The click is tracked before the screen starts.
     */
    private void openSubscription(String eventName, String adText) {
        AppUtils.trackSubscriptionClick(HomeActivity.this, eventName);
        String topCatId = prefs.getString("catId", "0");
        String topCatName = prefs.getString("catName", "0");
        Bundle bundle = new Bundle();
        bundle.putString("catId", topCatId);
        bundle.putString("catName", topCatName);
        bundle.putString("courseId", "0");
        bundle.putString("source", eventName);
        bundle.putString("ad_text", adText);
        Intent intent = new Intent(HomeActivity.this, SubscriptionPaymentActivity.class);
        intent.putExtras(bundle);
        if (ContextCompat.checkSelfPermission(HomeActivity.this, "android.permission.REORDER_TASKS") == PackageManager.PERMISSION_GRANTED)
            intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
    }

    /**
     * Shared switch-app prompt for features limited to the main app. Confirm tries the main
     * package's launch intent, and any exception falls back to its store listing, with a toast
     * when nothing can open it.
     */
    private void showSwitchAppDialog() {
        ConfirmDialogHelper.create(this)
                .show(null, "This feature is now available only on the main StudyHub app. Please switch to the original StudyHub app to access.",
                        "Switch App", "Cancel", true, new ConfirmDialogHelper.DialogCallback() {
                            @Override
                            public void onConfirm() {
                                try {
                                    final Intent intent = getPackageManager().getLaunchIntentForPackage("com.valmerix");
                                    startActivity(intent);
                                } catch (Exception ignored) {
                                    try {
                                        final Intent storeIntent = new Intent(Intent.ACTION_VIEW);
                                        PackageManager packageManager = getPackageManager();
                                        storeIntent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.valmerix"));
                                        if (storeIntent.resolveActivity(packageManager) != null) {
                                            startActivity(storeIntent);
                                        } else {
                                            Toast.makeText(HomeActivity.this, R.string.something_went_wrong, Toast.LENGTH_LONG).show();
                                        }
                                    } catch (Exception ignoredAgain) {
                                    }
                                }
                            }

                            @Override
                            public void onCancel() {
                            }
                        });
    }

    /**
     * Reloads the discuss fragment held at adapter position 1; does nothing before the pager has
     * an adapter.
     */
    private void refreshDiscussFragment() {
        MainPagerAdapter adapter = (MainPagerAdapter) pager.getAdapter();
        if (adapter != null) {
            ((DiscussFragment) adapter.getItem(1)).refresh();
        }
    }

    /**
     * Asks the server for the class behind inviteToken. Every successful response opens the
     * discuss page with the invite dialog, and status 400 marks an error response, for which the
     * popup-view event is not logged. A failed call shows nothing.
     */
    private void loadClassInfoByToken() {
        CommonParams commonParams = new CommonParams.Builder()
                .add("apiKey", "YOUR_API_KEY")
                .add("token", userSession.getToken())
                .add("inviteToken", inviteToken)
                .build();

        RestClient.getNewApiInterface().getClassInfoByToken(commonParams.getMap())
                .enqueue(new ResponseResolver<ClassInforFromLinkModel>(HomeActivity.this, "Class_GetClassInfoByToken", commonParams.toString()) {
                    @Override
                    public void failure(APIError error) {

                    }

                    @Override
                    public void success(final ClassInforFromLinkModel classInforFromLinkModel) {
                        if (classInforFromLinkModel.getStatus() != 400)
                            analytics.logEvent("gp_invite_popup_view", null);
                        openDiscussWithInvite(classInforFromLinkModel);
                    }
                });
    }

    /**
     * Sets the toolbar and blink title and the shared category name in one step, and re-enables
     * the title as the drawer opener.
     */
    public static void setCategoryTitle(String catName) {
        titleView.setText(catName);
        lastTitle = catName;
        categoryName = catName;
        titleView.setEnabled(true);
    }

    /**
     * Help chooser: each option closes the dialog before opening FAQs, the feedback dialog or
     * course creation.
     */
    private void showNeedHelpDialog() {
        final Dialog helpDialog = new Dialog(HomeActivity.this);
        helpDialog.setCancelable(true);
        final TabBinding helpBinding = TabBinding.inflate(getLayoutInflater());
        helpDialog.setContentView(helpBinding.getRoot());
        helpBinding.faqItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                helpDialog.dismiss();
                startActivity(new Intent(HomeActivity.this, FAQActivity.class));
            }
        });
        helpBinding.reportItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                helpDialog.dismiss();
                showFeedbackDialog();
            }
        });
        helpBinding.createCourseItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                helpDialog.dismiss();
                startActivity(new Intent(HomeActivity.this, CreateCourseActivity.class));
            }
        });
        // The transparent window background lets the layout's own background define the visible
        // shape of the dialog.
        helpDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        try {
            if (!HomeActivity.this.isFinishing() && !isDestroyed())
                helpDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Needs the ACCESS_NETWORK_STATE permission and API 21. Without either no callback is created,
     * and unregisterNetworkCallback then does nothing.
     */
    private void registerNetworkCallback() {
        if (ContextCompat.checkSelfPermission(this, "android.permission.ACCESS_NETWORK_STATE") == PackageManager.PERMISSION_GRANTED) {
            ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                NetworkRequest.Builder networkRequestBuilder = new NetworkRequest.Builder();
                // The callback only sends a broadcast; connectivityReceiver is registered without
                // a handler, so it receives it on the main thread, where it can touch views.
                networkCallback = new ConnectivityManager.NetworkCallback() {
                    @Override
                    public void onAvailable(Network network) {
                        sendBroadcast(buildConnectivityIntent(true));
                    }

                    @Override
                    public void onLost(Network network) {
                        sendBroadcast(buildConnectivityIntent(false));
                    }
                };
                connectivityManager.registerNetworkCallback(networkRequestBuilder.build(), networkCallback);
            }
        }
    }

    /**
     * Schedules four one-off group announcements for 14:00 local time, 1, 3, 5 and 11 days after
     * today, once per install as guarded by class_group_notifications_set. The base is today's
     * 14:00 whatever the current hour, so a run at 09:00 or at 18:00 on day 0 both get the first
     * one at 14:00 on day 1.
     */
    private void scheduleGroupNotifications() {
        try {
            if (prefs.getBoolean("class_group_notifications_set", false))
                return;
            Intent intent = new Intent(this, HomeActivity.class);
            AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(System.currentTimeMillis());
            calendar.set(Calendar.HOUR_OF_DAY, 14);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);

            Intent intent1 = new Intent(this, MyNotificationPublisher.class);
            // Each alarm carries this screen's intent in the intent extra, along with the title
            // and text of the announcement.
            intent1.putExtra("intent", intent);
            intent1.putExtra("title", "Feature Update: StudyHub Groups");
            intent1.putExtra("text", "Now you can make your personal group of friends on StudyHub. Add your friends now and let the competitions begin!");
            // Each alarm has its own request code, so the four PendingIntents stay distinct.
            // FLAG_UPDATE_CURRENT refreshes their extras, and cancel clears an earlier schedule
            // before setExact.
            PendingIntent pendingIntent1 = PendingIntent.getBroadcast(this, 66546, intent1, PendingIntent.FLAG_UPDATE_CURRENT);
            if (alarmManager != null) {
                alarmManager.cancel(pendingIntent1);
                alarmManager.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis() + 1 * 24 * 60 * 60 * 1000L, pendingIntent1);
            }

            Intent intent2 = new Intent(this, MyNotificationPublisher.class);
            intent2.putExtra("intent", intent);
            intent2.putExtra("title", "StudyHub Groups are here!");
            intent2.putExtra("text", "Learn, Share and Compete at one place. Make your personal group on StudyHub now and learn like never before!");
            PendingIntent pendingIntent2 = PendingIntent.getBroadcast(this, 33131, intent2, PendingIntent.FLAG_UPDATE_CURRENT);
            if (alarmManager != null) {
                alarmManager.cancel(pendingIntent2);
                alarmManager.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis() + 3 * 24 * 60 * 60 * 1000L, pendingIntent2);
            }

            Intent intent3 = new Intent(this, MyNotificationPublisher.class);
            intent3.putExtra("intent", intent);
            intent3.putExtra("title", "Feature Update: StudyHub Groups");
            intent3.putExtra("text", "Now you can make your personal group of friends on StudyHub. Add your friends now and let the competitions begin!");
            PendingIntent pendingIntent3 = PendingIntent.getBroadcast(this, 66548, intent3, PendingIntent.FLAG_UPDATE_CURRENT);
            if (alarmManager != null) {
                alarmManager.cancel(pendingIntent3);
                alarmManager.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis() + 5 * 24 * 60 * 60 * 1000L, pendingIntent3);
            }

            Intent intent4 = new Intent(this, MyNotificationPublisher.class);
            intent4.putExtra("intent", intent);
            intent4.putExtra("title", "StudyHub Groups are here!");
            intent4.putExtra("text", "Learn, Share and Compete at one place. Make your personal group on StudyHub now and learn like never before!");
            PendingIntent pendingIntent4 = PendingIntent.getBroadcast(this, 66549, intent4, PendingIntent.FLAG_UPDATE_CURRENT);
            if (alarmManager != null) {
                alarmManager.cancel(pendingIntent4);
                alarmManager.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis() + 11 * 24 * 60 * 60 * 1000L, pendingIntent4);
            }

            // The flag is written only after all four alarms are set; an exception before it is
            // swallowed, and scheduling runs again on the next bindViews.
            prefs.edit().putBoolean("class_group_notifications_set", true).apply();
        } catch (Exception ignored) {
        }
    }

    /**
     * Loads infinity data only when the local provider has no rows under the infinity_data path,
     * or when the query returns no cursor; the cursor is closed on both paths before the task
     * runs.
     */
    private void syncInfinityData() {
        final Uri uri = Uri.withAppendedPath(InfinityDataContract.InfinityDataTable.CONTENT_URI, "infinity_data");
        String[] projection = new String[]{"list_name"};
        final Cursor cursor = getContentResolver().query(uri, projection, null, null, null);
        if (cursor == null || cursor.getCount() == 0) {
            if (cursor != null)
                cursor.close();
            new InfinityDataLoaderTask(HomeActivity.this, userSession.getToken()).execute();
        } else {
            cursor.close();
        }
    }

    /**
     * Runs only while the top banner is visible to a non-member. The stored seconds become
     * milliseconds, then the time since the saved pause timestamp is subtracted, giving 0 once the
     * offer has run out. A missing timestamp keeps the stored value, and a parse failure is logged
     * and does the same.
     */
    private void startOfferCountdown() {
        if (infinityBanner2.getVisibility() == View.VISIBLE && !isInfinityMember) {
            long infinityTimeLong = prefs.getLong("infinity_time_long", 0) * 1000;

            String dateFromPref = prefs.getString("infinity_time_date", "");
            if (!TextUtils.isEmpty(dateFromPref)) {
                try {
                    Date date = timestampFormat.parse(dateFromPref);
                    long dateDifference = System.currentTimeMillis() - date.getTime();
                    if (dateDifference < infinityTimeLong)
                        infinityTimeLong -= dateDifference;
                    else
                        infinityTimeLong = 0;
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }

            // The timer is shown only for offers ending within two days
            if (infinityTimeLong > 0 && infinityTimeLong < 2 * 24 * 60 * 60 * 1000L) {
                offerTimerText.setVisibility(View.VISIBLE);
                analytics.logEvent("LearnTab_top_banner_price_timer_visible", null);
                // Any earlier timer is cancelled first, so two countdowns cannot write the same
                // text.
                if (offerTimer != null)
                    offerTimer.cancel();
                offerTimer = new CountDownTimer(infinityTimeLong, 1000) {
                    @Override
                    public void onFinish() {
                        // On finish the text is hidden and the seconds zeroed, so onPause saves
                        // nothing for an expired offer.
                        offerTimerText.setVisibility(View.GONE);
                        infinityRemainingSeconds = 0;
                    }

                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Remaining time is split into total hours and the leftover minutes and
                        // seconds: 5,400,000 ms gives 1 h, 90 - 60 = 30 m and 5400 - 5400 = 0 s,
                        // shown as 01h 30m 00s.
                        infinityRemainingSeconds = millisUntilFinished / 1000;
                        String timerText = String.format(Locale.ENGLISH, "Offer ends in: %02dh %02dm %02ds",
                                TimeUnit.MILLISECONDS.toHours(millisUntilFinished),
                                TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millisUntilFinished)),
                                TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished)));
                        offerTimerText.setText(timerText);
                    }
                };
                offerTimer.start();
            }
        }
    }

    /**
     * Fills the drawer and toolbar from userData, categoryName, membership and prefs. Callers must
     * pass the non-null userData check first, since the name and password lookups read it
     * directly.
     */
    private void refreshUserUi() {
        if (!TextUtils.isEmpty(userData.getName())) {
            userFirstName = userData.getName();
            // The first word of a multi-word name becomes the greeting name; a one-word name is
            // kept whole.
            final String[] nameParts = userFirstName.split(" ");
            if (nameParts.length > 1)
                userFirstName = nameParts[0];
            bottomAdText.setText(getString(R.string.why_wait_long).replace("Name", userFirstName));
        }

        // Without a category the title is disabled, and the title also opens the drawer when
        // tapped.
        if (!TextUtils.isEmpty(categoryName) && !categoryName.equalsIgnoreCase("0")) {
            titleView.setText(categoryName);
            lastTitle = categoryName;
            titleView.setEnabled(true);
        } else {
            titleView.setEnabled(false);
        }

        try {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(System.currentTimeMillis());
            // Only the hour is set to 0; yesterday is taken as 24 hours earlier, and both instants
            // go through DateFormats.dayFormat to build the provider row keys.
            calendar.set(Calendar.HOUR_OF_DAY, 0);

            Date currentDate = new Date(calendar.getTimeInMillis());
            long oneDayBack = currentDate.getTime() - (24 * 60 * 60 * 1000L);
            Date yesterday = new Date(oneDayBack);
            String yesterdayString = DateFormats.dayFormat.format(yesterday);
            String currentDateString = DateFormats.dayFormat.format(currentDate);
            final Uri uri = Uri.withAppendedPath(StreakContract.StreakTable.CONTENT_URI, currentDateString);
            String[] projection = new String[]{"date", "streak_count"};
            final Cursor cursor = getContentResolver().query(uri, projection, null, null, null);
            int count;
            // Today's row is used when present; otherwise yesterday's, so a nonzero count from
            // yesterday still shows the red flame. Column 1 is streak_count in the projection.
            if (cursor != null && cursor.moveToFirst()) {
                count = cursor.getInt(1);
                cursor.close();
            } else {
                if (cursor != null)
                    cursor.close();
                final Uri yesterdayUri = Uri.withAppendedPath(StreakContract.StreakTable.CONTENT_URI, yesterdayString);
                final Cursor yesterdayCursor = getContentResolver().query(yesterdayUri, projection, null, null, null);
                if (yesterdayCursor != null && yesterdayCursor.moveToFirst()) {
                    count = yesterdayCursor.getInt(1);
                    yesterdayCursor.close();
                } else {
                    count = 0;
                    if (yesterdayCursor != null)
                        yesterdayCursor.close();
                }
            }
            if (count != 0)
                streakIcon.setImageResource(R.drawable.ic_flame_red_24dp);
            else
                streakIcon.setImageResource(R.drawable.ic_fire_black_24dp);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The wallet line appears only for non-members with a balance present and not "0"; its
        // click matches the drawer header's path with the balance applied.
        String totalEmoney = prefs.getString("total_emoney", "");
        if (!TextUtils.isEmpty(totalEmoney) && !totalEmoney.equalsIgnoreCase("0") && !isInfinityMember) {
            walletText.setText(String.format("StudyHub Money: \u20B9%s", totalEmoney));
            walletText.setVisibility(View.VISIBLE);
            walletText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppUtils.trackSubscriptionClick(HomeActivity.this, "Sidebar Total EMoney");
                    Bundle bundle = new Bundle();
                    bundle.putString("catId", categoryId);
                    bundle.putString("catName", categoryName);
                    bundle.putString("courseId", "0");
                    bundle.putString("source", "StudyHub Money SideBar");
                    bundle.putString("ad_text", walletText.getText().toString());
                    bundle.putBoolean("apply_emoney", true);
                    Intent intent = new Intent(HomeActivity.this, SubscriptionPaymentActivity.class);
                    intent.putExtras(bundle);
                    if (ContextCompat.checkSelfPermission(HomeActivity.this, "android.permission.REORDER_TASKS") == PackageManager.PERMISSION_GRANTED)
                        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    startActivity(intent);
                }
            });
        } else {
            walletText.setVisibility(View.GONE);
        }

        // Members lose the pricing row and get the member label and plain share text; non-members
        // get the upgrade label and refer-and-earn text.
        if (isInfinityMember) {
            checkPricingLayout.setVisibility(View.GONE);
            editProfileText.setText(R.string.infinity_member);
            shareAppText.setText(R.string.share_app);
        } else {
            checkPricingLayout.setVisibility(View.VISIBLE);
            editProfileText.setText(R.string.upgrade);
            shareAppText.setText(R.string.refer_app_and_earn);
        }

        // The password row label follows whether a password is set; onActivityResult and
        // passwordSetReceiver update it later.
        if (userData.isPasswordSet())
            changePasswordText.setText(R.string.change_password);
        else
            changePasswordText.setText(R.string.set_password);
    }

    /**
     * Two one-off reminders at 13:00, 1 and 2 days after today, with request codes 473 and 474.
     * Each run cancels and sets them again, so while the app is opened daily they keep moving
     * forward. Skipped without a category, because the text names it.
     */
    private void scheduleStreakReminders() {
        try {
            if (TextUtils.isEmpty(categoryName) || categoryName.equalsIgnoreCase("0"))
                return;

            Intent intent = new Intent(this, StreakDetailsActivity.class);
            AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            final Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(System.currentTimeMillis());
            calendar.set(Calendar.HOUR_OF_DAY, 13);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);

            Intent intent1 = new Intent(this, MyNotificationPublisher.class);
            intent1.putExtra("intent", intent);
            intent1.putExtra("title", "Got 10 minutes?");
            intent1.putExtra("text", "Practice for " + categoryName + " today and take your streak forward!");
            PendingIntent pendingIntent1 = PendingIntent.getBroadcast(this, 473, intent1, PendingIntent.FLAG_UPDATE_CURRENT);
            if (alarmManager != null) {
                alarmManager.cancel(pendingIntent1);
                alarmManager.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis() + 1 * 24 * 60 * 60 * 1000L, pendingIntent1);
            }

            Intent intent2 = new Intent(this, MyNotificationPublisher.class);
            intent2.putExtra("intent", intent);
            intent2.putExtra("title", "Don\u2019t break your learning streak!");
            intent2.putExtra("text", "Continue your preparation for " + categoryName + " today and carry forward your streak");
            PendingIntent pendingIntent2 = PendingIntent.getBroadcast(this, 474, intent2, PendingIntent.FLAG_UPDATE_CURRENT);
            if (alarmManager != null) {
                alarmManager.cancel(pendingIntent2);
                alarmManager.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis() + 2 * 24 * 60 * 60 * 1000L, pendingIntent2);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Sends the notification broadcast at once, not as an alarm, on set launch counts: 11 and 55,
     * 22 and 75 (only with a category), 33 and 95, 46 and 105. Any other count sends nothing. The
     * local categoryName hides the static field and is reread from prefs.
     */
    private void scheduleInviteNotifications(long launchCount) {
        Intent intent = new Intent(this, HomeActivity.class);
        Intent notificationIntent = new Intent(this, MyNotificationPublisher.class);
        notificationIntent.putExtra("intent", intent);
        // scrollTo and clearTask travel with the notification along with the intent that reopens
        // this screen.
        notificationIntent.putExtra("scrollTo", true);
        notificationIntent.putExtra("clearTask", true);
        if (launchCount == 11 || launchCount == 55) {
            notificationIntent.putExtra("title", "Invite 5 Friends & Get INR 250");
            notificationIntent.putExtra("text", "Share the App with 5 Friends and get INR 250 on StudyHub Infinity!");
            sendBroadcast(notificationIntent);
        } else if (launchCount == 22 || launchCount == 75) {
            String categoryName = prefs.getString("catName", "0");
            if (!TextUtils.isEmpty(categoryName) && !categoryName.equalsIgnoreCase("0")) {
                notificationIntent.putExtra("title", "Invite Friends Preparing for " + categoryName);
                notificationIntent.putExtra("text", "Share the App with 5 Friends and get INR 250 on StudyHub Infinity!");
                sendBroadcast(notificationIntent);
            }
        } else if (launchCount == 33 || launchCount == 95) {
            notificationIntent.putExtra("title", "Get Friends to Follow You");
            notificationIntent.putExtra("text", "Invite your Friends to Study, Compete & Discuss together + Get StudyHub Money for each friend who joins from your invite!");
            sendBroadcast(notificationIntent);
        } else if (launchCount == 46 || launchCount == 105) {
            notificationIntent.putExtra("title", "Study Together, Grow Together!");
            notificationIntent.putExtra("text", "Invite your Good Friends to study together with you on StudyHub and make high scores together + Get Bonus StudyHub Money when any of your friend joins!");
            sendBroadcast(notificationIntent);
        }
    }

    /**
     * Sends the typed code with the device ANDROID_ID and the stored advertiser id. A non-empty
     * server message is shown in a dialog that gets a success title and icon only for status 200.
     */
    private void applyInviteCode(String couponCode) {
        String deviceId = Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID);
        String advertisementId = prefs.getString("AndroidAdvertiserId", "");
        CommonParams commonParams = new CommonParams.Builder()
                .add("token", userSession.getToken())
                .add("apiKey", "YOUR_API_KEY")
                .add("couponCode", couponCode)
                .add("advertisementId", advertisementId)
                .add("androidId", deviceId)
                .add("instanceId", "")
                .build();
        RestClient.getNewApiInterface().applyUserSpecificCouponCode(commonParams.getMap())
                .enqueue(new ResponseResolver<StatusMessage>(this, true, true, "ApplyUserSpecificCouponCode", commonParams.toString()) {
                    @Override
                    public void failure(APIError error) {
                    }

                    @Override
                    public void success(StatusMessage statusMessage) {
                        if (!TextUtils.isEmpty(statusMessage.getMessage())) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(HomeActivity.this)
                                    .setTitle(statusMessage.getStatus() == 200 ? getString(R.string.success_) : null)
                                    .setIcon(statusMessage.getStatus() == 200 ? R.drawable.ic_check_green : 0)
                                    .setMessage(statusMessage.getMessage())
                                    .setCancelable(false)
                                    .setPositiveButton(getString(R.string.okay), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    });
                            dialog = builder.create();
                            try {
                                if (!HomeActivity.this.isFinishing() && !isDestroyed())
                                    dialog.show();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        // Status 200 records referral_applied and hides the coupon row, so
                        // bindViews stops offering it on later launches.
                        if (statusMessage.getStatus() == 200) {
                            prefs.edit().putBoolean("referral_applied", true).apply();
                            applyCouponText.setVisibility(View.GONE);
                        }
                    }
                });
    }

    /**
     * Same request as applyInviteCode, with the stored install referrer as the code. It stays
     * silent unless the status is 200 with a message, and only then records the referral and hides
     * the coupon row.
     */
    private void applyInstallReferrer(String referrer) {
        final String deviceId = Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID);
        final String advertisementId = prefs.getString("AndroidAdvertiserId", "");
        final CommonParams commonParams = new CommonParams.Builder()
                .add("token", userSession.getToken())
                .add("apiKey", "YOUR_API_KEY")
                .add("couponCode", referrer)
                .add("advertisementId", advertisementId)
                .add("androidId", deviceId)
                .add("instanceId", "")
                .build();
        RestClient.getNewApiInterface().applyUserSpecificCouponCode(commonParams.getMap())
                .enqueue(new ResponseResolver<StatusMessage>(this, "ApplyUserSpecificCouponCode", commonParams.toString()) {
                    @Override
                    public void failure(APIError error) {
                    }

                    @Override
                    public void success(StatusMessage statusMessage) {
                        if (statusMessage.getStatus() == 200 && !TextUtils.isEmpty(statusMessage.getMessage())) {
                            applyCouponText.setVisibility(View.GONE);
                            prefs.edit().putBoolean("referral_applied", true).apply();
                            AlertDialog.Builder builder = new AlertDialog.Builder(HomeActivity.this)
                                    .setTitle(statusMessage.getStatus() == 200 ? getString(R.string.success_) : null)
                                    .setIcon(statusMessage.getStatus() == 200 ? R.drawable.ic_check_green : 0)
                                    .setMessage(statusMessage.getMessage())
                                    .setCancelable(false)
                                    .setPositiveButton(getString(R.string.okay), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    });
                            dialog = builder.create();
                            try {
                                if (!HomeActivity.this.isFinishing() && !isDestroyed()) {
                                    dialog.show();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
    }

    /**
     * Builds a problem-report dialog in the shared field; a blank report sends nothing.
     */
    private void showFeedbackDialog() {
        final View v = LayoutInflater.from(HomeActivity.this).inflate(R.layout.dialog_answer, null);
        final EditText etUserInput = v.findViewById(R.id.etUserInput);
        v.findViewById(R.id.llTitle).setVisibility(View.VISIBLE);
        etUserInput.setHint("Please describe your problem");
        dialog = new AlertDialog.Builder(HomeActivity.this)
                .setTitle("")
                .setView(v)
                .setPositiveButton(R.string.okay, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialogInterface, int which) {
                        // Non-blank input is sent with a device summary (model, manufacturer,
                        // brand, app version, Android release, carrier name and network type), a
                        // fixed rating of 1 and the app version number.
                        if (!etUserInput.getText().toString().trim().isEmpty()) {
                            analytics.logEvent("Feedback_Popup_Submit", null);
                            // Without a telephony service the carrier name is sent empty.
                            TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                            String operatorName = telephonyManager != null ? telephonyManager.getNetworkOperatorName() : "";
                            String connectionType = AppUtils.getNetworkType(HomeActivity.this);
                            String deviceInfo = "Model: " + Build.MODEL + " Manufacturer: " + Build.MANUFACTURER + " Brand: " + Build.BRAND + " App Version: 3.0.5_class6 Android Version: " + Build.VERSION.RELEASE + " CarrierName: " + operatorName + " Mode: " + connectionType;
                            CommonParams commonParams = new CommonParams.Builder()
                                    .add("apiKey", "YOUR_API_KEY")
                                    .add("token", UserSession.getInstance(HomeActivity.this).getToken())
                                    .add("message", etUserInput.getText().toString().trim())
                                    .add("rating", 1)
                                    .add("deviceInfo", deviceInfo)
                                    .add("appVersion", 305)
                                    .build();

                            RestClient.getNewApiInterface().sendFeedback(commonParams.getMap())
                                    .enqueue(new ResponseResolver<StatusMessage>(HomeActivity.this, true, true, "AddFeedback", commonParams.toString()) {
                                        @Override
                                        public void success(StatusMessage statusMessage) {
                                            dialogInterface.dismiss();
                                        }

                                        @Override
                                        public void failure(APIError error) {
                                            dialogInterface.dismiss();
                                        }
                                    });
                        }
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        dialogInterface.dismiss();
                    }
                })
                .setCancelable(false)
                .create();
        try {
            if (!HomeActivity.this.isFinishing() && !isDestroyed()) {
                dialog.show();
                tintDialogButtons();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * AlertDialog.getButton returns null before the dialog is shown, hence the checks. The fonts
     * are loaded from assets on every call.
     */
    private void tintDialogButtons() {
        final Button bNegative = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        final Button bPositive = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        if (bNegative != null) {
            bNegative.setTextColor(ContextCompat.getColor(this, R.color.gray));
            bNegative.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Lato-Bold.ttf"));
        }
        if (bPositive != null) {
            bPositive.setTextColor(ContextCompat.getColor(this, R.color.darkest_blue_new));
            bPositive.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Lato-Black.ttf"));
        }
    }

    private void unregisterNetworkCallback() {
        // Only a callback created by registerNetworkCallback is removed.
        if (networkCallback != null) {
            ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                connectivityManager.unregisterNetworkCallback(networkCallback);
        }
    }

    /**
     * Skipped without a user. A complete profile (about, city, designation, institution and a
     * picture without the default markers) cancels any reminder. Otherwise, unless
     * profile_alarm_dont_show_again is set, one alarm is set four days after the first recorded
     * alarm_date.
     */
    private void scheduleProfileReminder() {
        if (userData == null || userData.getUserId() <= 0)
            return;
        if (!TextUtils.isEmpty(userData.getAbout()) && !TextUtils.isEmpty(userData.getCity()) && !TextUtils.isEmpty(userData.getDesignation()) && !TextUtils.isEmpty(userData.getInstitution()) && !userData.getSImage().contains("mdefault") && !userData.getSImage().contains("fdefault")) {
            cancelProfileReminder();
            return;
        }
        // This local prefs is the profile_alarm file and hides the field of the same name.
        SharedPreferences prefs = getSharedPreferences("profile_alarm", MODE_PRIVATE);
        if (prefs.getBoolean("profile_alarm_dont_show_again", false))
            return;

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        String currentDateString = timestampFormat.format(calendar.getTime());
        // alarm_date defaults to now and is stored only when it equals now, which in practice is
        // the first call. Later calls keep that first date, so a first call on day 0 at 10:00 sets
        // the alarm for day 4 at 10:00 on every later resume.
        String dateFromPref = prefs.getString("alarm_date", currentDateString);
        if (dateFromPref.equalsIgnoreCase(currentDateString))
            prefs.edit().putString("alarm_date", currentDateString).apply();
        try {
            Date date = timestampFormat.parse(dateFromPref);
            // Request code 0 and the same receiver class match the PendingIntent built in
            // cancelProfileReminder, so that method cancels this alarm. AlarmManager.set is
            // inexact on API 19 and later, so delivery can come later than the four days.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, new Intent(HomeActivity.this, EditProfileReminder.class), 0);
            AlarmManager alarmManager = (AlarmManager) HomeActivity.this.getSystemService(Context.ALARM_SERVICE);
            if (alarmManager != null) {
                alarmManager.cancel(pendingIntent);
                // Reminder fires four days after the stored alarm date
                alarmManager.set(AlarmManager.RTC_WAKEUP, date.getTime() + (24 * 60 * 60 * 1000L * 4), pendingIntent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Cancels the profile reminder set by scheduleProfileReminder; called for a complete profile
     * and on logout.
     */
    private void cancelProfileReminder() {
        final PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, new Intent(this, EditProfileReminder.class), 0);
        AlarmManager alarmManager = (AlarmManager) HomeActivity.this.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager != null) {
            alarmManager.cancel(pendingIntent);
        }
    }

    /**
     * Non-cancelable error dialog; only its OK button closes it.
     */
    private void showJoinErrorDialog(String message) {
        currentDialog = new Dialog(this);
        currentDialog.setCancelable(false);
        final ClassJoinErrorBinding errorBinding = ClassJoinErrorBinding.inflate(getLayoutInflater());
        currentDialog.setContentView(errorBinding.getRoot());
        errorBinding.titleText.setText(R.string.snap);
        errorBinding.messageText.setText(message);
        errorBinding.okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentDialog.dismiss();
            }
        });
        currentDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        try {
            if (!HomeActivity.this.isFinishing() && !isDestroyed())
                currentDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shown after a successful join. The open button starts LeaderBoardGroupActivity for result
     * 55, whose OK result reloads the discuss page.
     */
    private void showJoinGroupDialog(final ClassInforFromLinkModel model, String message) {
        currentDialog = new Dialog(this);
        currentDialog.setCancelable(true);
        final ClassGroupJoinBinding joinBinding = ClassGroupJoinBinding.inflate(getLayoutInflater());
        currentDialog.setContentView(joinBinding.getRoot());
        joinBinding.groupNameText.setText(model.getName());
        joinBinding.messageText.setText(message);
        currentDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        joinBinding.openGroupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentDialog.dismiss();
                Intent intent = new Intent(HomeActivity.this, LeaderBoardGroupActivity.class);
                intent.putExtra("classId", model.getClassId());
                intent.putExtra("classInviteLink", model.getInviteLink());
                intent.putExtra("ClassGroupName", model.getName());
                intent.putExtra("is_from_home_to_leaderboard", true);
                startActivityForResult(intent, 55);
            }
        });
        try {
            if (!HomeActivity.this.isFinishing() && !isDestroyed())
                currentDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showJoinGroupDialogForInvite(final ClassInforFromLinkModel model) {
        currentDialog = new Dialog(this);
        final ClassInviteBinding inviteBinding = ClassInviteBinding.inflate(getLayoutInflater());
        currentDialog.setContentView(inviteBinding.getRoot());
        currentDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Status 400 turns the invite into a non-cancelable error: the cancel button is hidden but
        // keeps its space (INVISIBLE), and OK only closes the dialog.
        if (model.getStatus() == 400) {
            currentDialog.setCancelable(false);
            inviteBinding.errorIcon.setVisibility(View.VISIBLE);
            inviteBinding.cancelButton.setVisibility(View.INVISIBLE);
            inviteBinding.titleText.setText(R.string.snap);
            inviteBinding.actionButton.setText(getString(R.string.ok));
            inviteBinding.messageText.setText(AppUtils.fromHtml(model.getMessage()));
            inviteBinding.actionButton.setOnClickListener(view -> dismissErrorDialog(view));
        } else {
            currentDialog.setCancelable(false);
            inviteBinding.titleText.setText(R.string.join_group);
            // Otherwise the server's joining message is followed by the group name in bold, and
            // the action button joins the group.
            inviteBinding.messageText.setText(AppUtils.fromHtml(model.getJoiningMessage() + " \n<font><b> \n" + model.getName() + "</b></font>"));
            inviteBinding.actionButton.setOnClickListener(view -> joinAndDismiss(model, view));
        }
        inviteBinding.cancelButton.setOnClickListener(view -> dismissJoinDialog(view));
        try {
            if (!HomeActivity.this.isFinishing() && !isDestroyed())
                currentDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void dismissJoinDialog(View view) {
        currentDialog.dismiss();
    }

    private void dismissErrorDialog(View view) {
        currentDialog.dismiss();
    }

    /**
     * The join request is asynchronous, so the invite dialog closes at once; the result later
     * shows a new dialog in currentDialog.
     */
    private void joinAndDismiss(ClassInforFromLinkModel model, View view) {
        joinClassGroup(model);
        currentDialog.dismiss();
    }

    /**
     * Joins with the inviteToken field rather than anything in model. Status 400 shows the server
     * message as an error; any other status logs success and shows the open-group dialog. A failed
     * call shows nothing.
     */
    private void joinClassGroup(final ClassInforFromLinkModel model) {
        CommonParams commonParams = new CommonParams.Builder()
                .add("apiKey", "YOUR_API_KEY")
                .add("token", userSession.getToken())
                .add("inviteToken", inviteToken)
                .build();

        RestClient.getNewApiInterface().joinClassGroup(commonParams.getMap())
                .enqueue(new ResponseResolver<StatusMessage>(this, "Class_JoinClass", commonParams.toString()) {
                    @Override
                    public void failure(APIError error) {

                    }

                    @Override
                    public void success(final StatusMessage statusMessage) {
                        if (statusMessage.getStatus() == 400) {
                            showJoinErrorDialog(statusMessage.getMessage());
                        } else {
                            analytics.logEvent("gp_invite_popup_successful", null);
                            showJoinGroupDialog(model, statusMessage.getMessage());
                        }
                    }
                });
    }

    /**
     * Moves to the discuss page, sets its title, and reports the move with the previous tab name
     * before updating currentTabName.
     */
    private void openDiscussWithInvite(ClassInforFromLinkModel model) {
        pager.setCurrentItem(1);
        titleView.setText(R.string.discuss);
        lastTitle = getString(R.string.discuss);
        AppUtils.trackDiscussTabVisit(HomeActivity.this, currentTabName);
        currentTabName = "Discuss Tab";
        showJoinGroupDialogForInvite(model);
    }

    /**
     * Every 20 seconds swaps the title between the app name and lastTitle, rescheduling itself
     * through this method. The method first removes the pending runnable, so only one stays
     * queued.
     */
    private void startTitleBlink() {
        if (titleBlinkRunnable != null)
            handler.removeCallbacks(titleBlinkRunnable);

        titleBlinkRunnable = new Runnable() {
            @Override
            public void run() {
                if (titleView.getText().toString().equalsIgnoreCase(getString(R.string.valmerix)))
                    titleView.setText(lastTitle);
                else
                    titleView.setText(R.string.valmerix);

                startTitleBlink();
            }
        };

        handler.postDelayed(titleBlinkRunnable, 20000);
    }

    /**
     * Must run after tabLayout.setupWithViewPager, which creates the three tabs this method
     * indexes; getTabAt would return null before that.
     */
    private void setupTabs() {
        View view = LayoutInflater.from(HomeActivity.this).inflate(R.layout.custom_tab2, null);
        TextView tvTabLeft = view.findViewById(R.id.tab);
        tvTabLeft.setText(R.string.learn);
        tvTabLeft.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.course_icon_selector, 0, 0);
        tabLayout.getTabAt(0).setCustomView(tvTabLeft);

        view = LayoutInflater.from(HomeActivity.this).inflate(R.layout.custom_tab2, null);
        TextView tvCenter = view.findViewById(R.id.tab);
        tvCenter.setText(R.string.discuss);
        tvCenter.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.feed_icon_selector, 0, 0);
        tabLayout.getTabAt(1).setCustomView(tvCenter);

        view = LayoutInflater.from(HomeActivity.this).inflate(R.layout.custom_tab2, null);
        TextView tvTabRight = view.findViewById(R.id.tab);
        tvTabRight.setText(R.string.profile);
        tvTabRight.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.profile_icon_selector, 0, 0);
        tabLayout.getTabAt(2).setCustomView(tvTabRight);

        // Styles each tab with a custom view; its text is reset from the tab title, which
        // setupWithViewPager took from the adapter titles in setupPager. Tab 0 starts in the
        // selected color and the others in grey.
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (tab != null) {
                view = tab.getCustomView();
                if (view != null) {
                    TextView tabTextView = view.findViewById(R.id.tab);
                    tabTextView.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
                    tabTextView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    tabTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10f);
                    tabTextView.setText(tab.getText());
                    tabTextView.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Lato-Black.ttf"));
                    if (i == 0)
                        tabTextView.setTextColor(ContextCompat.getColor(HomeActivity.this, R.color.darkest_blue_new_white));
                    else
                        tabTextView.setTextColor(ContextCompat.getColor(HomeActivity.this, R.color.tab_icon_grey));
                }
            }
        }

        // Each of the four boxes gets a third of the screen width in pixels: 1080 px wide gives
        // 360 px each.
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int innerWidth = metrics.widthPixels;
        box1.getLayoutParams().width = innerWidth / 3;
        box3.getLayoutParams().width = innerWidth / 3;
        boxBottomLeft3.getLayoutParams().width = innerWidth / 3;
        box4.getLayoutParams().width = innerWidth / 3;

        // Reselecting a tab scrolls its page to the top and expands the app bar; on the profile
        // tab it expands that fragment's header and refreshes it. Select and unselect swap between
        // the bold selected style and the regular grey one.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                int position = tab.getPosition();
                MainPagerAdapter adapter = (MainPagerAdapter) pager.getAdapter();
                if (adapter != null) {
                    switch (position) {
                        case 0:
                            NestedScrollView scrollView = ((LearnFragment) adapter.getItem(position)).mScroll;
                            if (scrollView != null)
                                scrollView.smoothScrollTo(0, 0);
                            appBarLayout.setExpanded(true);
                            break;
                        case 1:
                            RecyclerView discussList = ((DiscussFragment) adapter.getItem(position)).recyclerView;
                            if (discussList != null && discussList.getLayoutManager() != null)
                                ((LinearLayoutManager) discussList.getLayoutManager()).scrollToPosition(0);
                            appBarLayout.setExpanded(true);
                            break;
                        case 2:
                            ProfileFragment profileFragment = (ProfileFragment) adapter.getItem(position);
                            if (profileFragment.appBarLayout != null)
                                profileFragment.appBarLayout.setExpanded(true);
                            profileFragment.refresh();
                            break;
                    }
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                View view = tab.getCustomView();
                if (view != null) {
                    TextView tabTextView = view.findViewById(R.id.tab);
                    if (tabTextView != null) {
                        tabTextView.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Lato-Regular.ttf"));
                        tabTextView.setTextColor(ContextCompat.getColor(HomeActivity.this, R.color.tab_icon_grey));
                    }
                }
            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                View view = tab.getCustomView();
                if (view != null) {
                    TextView tabTextView = view.findViewById(R.id.tab);
                    if (tabTextView != null) {
                        tabTextView.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Lato-Black.ttf"));
                        tabTextView.setTextColor(ContextCompat.getColor(HomeActivity.this, R.color.darkest_blue_new_white));
                    }
                }
            }
        });
    }

    /**
     * Builds the three pages with a shared bundle holding the user id and, when set, scrollTo,
     * then wires the page listener and shows the learn page.
     */
    private void setupPager() {
        Bundle bundle = new Bundle();
        bundle.putString("data", String.valueOf(userSession.getUserId()));
        if (scrollTo)
            bundle.putBoolean("scrollTo", true);
        MainPagerAdapter adapter = new MainPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(LearnFragment.getInstance(bundle), getString(R.string.learn));
        adapter.addFragment(DiscussFragment.newInstance(bundle), getString(R.string.discuss));
        adapter.addFragment(ProfileFragment.newInstance(bundle), getString(R.string.profile));
        pager.setAdapter(adapter);
        // An offscreen limit of 3 exceeds the two other pages, so all three fragments stay alive
        // while switching.
        pager.setOffscreenPageLimit(3);
        pager.setPageTransformer(false, new ViewPager.PageTransformer() {
            @Override
            public void transformPage(View page, float position) {
                // Scale is 1 for the centered page and shrinks toward 0.5 one page away: position
                // 0 gives 1.0, 0.5 gives 0.75 and 1 gives 0.5.
                float distance = Math.abs(Math.abs(position) - 1);
                if (Float.isInfinite(distance) || Float.isNaN(distance))
                    return;
                float scale = distance / 2 + 0.5f;
                page.setScaleX(scale);
                page.setScaleY(scale);
            }
        });

        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageSelected(int position) {
                // The last page (profile) pins the toolbar with no scroll flags; the other pages
                // let it scroll away and come back on any upward scroll.
                AppBarLayout.LayoutParams params = (AppBarLayout.LayoutParams) toolbarLayout.getLayoutParams();
                if (pager.getAdapter() != null) {
                    if (position == pager.getAdapter().getCount() - 1)
                        params.setScrollFlags(0);
                    else
                        params.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL | AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS);
                }

                switch (position) {
                    case 0:
                        AppUtils.trackScreen(HomeActivity.this, "Home: Learn");
                        // The learn demo waits for two favorite-course taps and more than three
                        // launches.
                        if (prefs.getInt("show_favorite_screen1", 0) >= 2 && launchCount > 3)
                            AppUtils.showDemo(HomeActivity.this, demoLearnLayout, "demo_learn_tab");

                        // Tab names are used as titles only when no category is chosen; otherwise
                        // the category title stays.
                        if (TextUtils.isEmpty(categoryName) || categoryName.equalsIgnoreCase("0")) {
                            titleView.setText(R.string.learn);
                            lastTitle = getString(R.string.learn);
                        }
                        AppUtils.trackLearnTabVisit(HomeActivity.this, currentTabName);
                        currentTabName = "Learn Tab";
                        titleView.setVisibility(View.VISIBLE);
                        notificationLayout.setVisibility(View.VISIBLE);
                        streakLayout.setVisibility(View.GONE);
                        searchIcon.setVisibility(View.VISIBLE);
                        break;
                    case 1:
                        AppUtils.trackScreen(HomeActivity.this, "Home: Discuss");
                        AppUtils.showDemo(HomeActivity.this, demoDiscussLayout, "demo_discuss_tab");

                        if (TextUtils.isEmpty(categoryName) || categoryName.equalsIgnoreCase("0")) {
                            titleView.setText(R.string.discuss);
                            lastTitle = getString(R.string.discuss);
                        }
                        AppUtils.trackDiscussTabVisit(HomeActivity.this, currentTabName);
                        currentTabName = "Discuss Tab";
                        titleView.setVisibility(View.VISIBLE);
                        notificationLayout.setVisibility(View.VISIBLE);
                        streakLayout.setVisibility(View.VISIBLE);
                        searchIcon.setVisibility(View.GONE);
                        break;
                    case 2:
                        AppUtils.trackScreen(HomeActivity.this, "MyProfile: " + userSession.getUserGroup());
                        AppUtils.showDemo(HomeActivity.this, demoProfileLayout, "demo_profile_tab");

                        AppUtils.trackProfileTabVisit(HomeActivity.this, currentTabName);
                        currentTabName = "Profile Tab";
                        titleView.setVisibility(View.GONE);
                        notificationLayout.setVisibility(View.GONE);
                        streakLayout.setVisibility(View.VISIBLE);
                        searchIcon.setVisibility(View.GONE);
                        break;
                }
                // Each page change restarts the 20-second blink timer.
                startTitleBlink();
            }
        });

        // Selecting page 0 while it is already current does not reach onPageSelected, so the lines
        // below set the learn-page state by hand.
        pager.setCurrentItem(0);
        searchIcon.setVisibility(View.VISIBLE);
        streakLayout.setVisibility(View.GONE);
        AppUtils.trackLearnTabVisit(this, "HomeActivity");
        if (prefs.getInt("show_favorite_screen1", 0) >= 2 && launchCount > 3) {
            AppUtils.showDemo(HomeActivity.this, demoLearnLayout, "demo_learn_tab");
        }

        if (TextUtils.isEmpty(categoryName) || categoryName.equalsIgnoreCase("0")) {
            titleView.setText(R.string.learn);
            lastTitle = getString(R.string.learn);
        }

        startTitleBlink();
    }

    /**
     * progress_date defaults to now, so the first call stores the current time (diff 0). More than
     * a day later the counts are wrapped, the reminder is shown and the date moves to now; any gap
     * in between leaves the stored date alone.
     */
    private void checkProgressDate() {
        final Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        String dateString = timestampFormat.format(calendar.getTime());
        String dateFromPref = prefs.getString("progress_date", dateString);

        try {
            Date date = timestampFormat.parse(dateFromPref);
            Date currentDate = timestampFormat.parse(dateString);
            long diff = currentDate.getTime() - date.getTime();
            if (diff > 24 * 60 * 60 * 1000L) {
                // Counts are reduced to the progress within the current step: 23 items and 4 tests
                // become 3 and 1, asking for 7 more docs or videos or 2 more tests.
                if (contentProgress >= 10)
                    contentProgress %= 10;
                if (testProgress >= 3)
                    testProgress %= 3;
                showLevelUpReminder(contentProgress, testProgress);
                prefs.edit().putString("progress_date", dateString).apply();
            } else if (diff == 0) {
                prefs.edit().putString("progress_date", dateString).apply();
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Picks the reminder text from the two counts and returns without a notification when both are
     * 0.
     */
    private void showLevelUpReminder(int contentProgress, final int testProgress) {
        String text;
        if (contentProgress != 0 && testProgress != 0)
            text = "To increase your level view " + (10 - contentProgress) + " more docs or videos or attempt " + (3 - testProgress) + " more tests.";
        else if (contentProgress == 0 && testProgress != 0)
            text = "To increase your level attempt " + (3 - testProgress) + " tests.";
        else if (contentProgress != 0)
            text = "To increase your level view " + (10 - contentProgress) + " docs or videos.";
        else
            return;

        Random random = new Random();
        // The notification id and the PendingIntent request code are separate random draws from 1
        // to 50, so a newer reminder may replace an older one.
        int notificationId = random.nextInt(50) + 1;

        if (!AppUtils.isChannelCreated(HomeActivity.this, AppUtils.NOTIFICATION_CHANNEL_ID))
            AppUtils.createNotificationChannels(HomeActivity.this);

        Intent intent;
        Gson gson = new Gson();
        // next_content holds a JSON ContentPageList; when the parsed item is null or has no
        // content type, the notification opens LevelActivity instead.
        String nextContent = prefs.getString("next_content", gson.toJson(new ContentPageList()));
        ContentPageList item = gson.fromJson(nextContent, new com.google.gson.reflect.TypeToken<ContentPageList>() {
        }.getType());

        if (item != null && !TextUtils.isEmpty(item.getContentType())) {
            String type = item.getContentType();
            Bundle bundle = new Bundle();
            // Type q opens the test instructions with quiz and course ids; any other type opens
            // the content page with its id and type.
            if (!type.equalsIgnoreCase("q")) {
                bundle.putLong("conId", item.getConId());
                bundle.putString("contentType", item.getContentType());
                bundle.putString("click_src", "Level Up Notification");
                intent = new Intent(HomeActivity.this, ContentPageActivity.class);
                intent.putExtras(bundle);
                AppUtils.trackContentClick(HomeActivity.this, "Level Up Notification", item.getContentType());
            } else {
                bundle.putString("quizId", item.getQuizGuid());
                bundle.putString("courseId", item.getCourseId());
                intent = new Intent(HomeActivity.this, TestInstructionsActivity.class);
                intent.putExtras(bundle);
                AppUtils.trackTestClick(HomeActivity.this, "Level Up Notification");
            }
        } else {
            intent = new Intent(HomeActivity.this, LevelActivity.class);
            intent.putExtra("userId", String.valueOf(userSession.getUserId()));
        }

        // FLAG_ONE_SHOT lets the PendingIntent be used only once.
        PendingIntent pendingIntent = PendingIntent.getActivity(HomeActivity.this, random.nextInt(50) + 1, intent, PendingIntent.FLAG_ONE_SHOT);

        Uri sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        String title;
        // The greeting uses the first name set by refreshUserUi, or a generic string when none was
        // set.
        if (!TextUtils.isEmpty(userFirstName)) {
            title = userFirstName;
        } else {
            title = getString(R.string.user);
        }

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, AppUtils.NOTIFICATION_CHANNEL_ID);
        notificationBuilder.setSmallIcon(R.drawable.ic_valmerix_notification);
        notificationBuilder.setContentTitle("Welcome back " + title + " :)");
        notificationBuilder.setContentText(AppUtils.fromHtml(text));
        notificationBuilder.setAutoCancel(true);
        notificationBuilder.setSound(sound);
        notificationBuilder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.notification_large));
        notificationBuilder.setContentIntent(pendingIntent);

        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        bigTextStyle.setBigContentTitle("Welcome back " + title + " :)");
        bigTextStyle.bigText(AppUtils.fromHtml(text));

        notificationBuilder.setStyle(bigTextStyle);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            try {
                notificationManager.notify(notificationId, notificationBuilder.build());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds the level-up dialog, then shows it only within the daily cap and while the fullscreen
     * banner is hidden.
     */
    private void showLevelUpDialog(final int level, final int lastLevel) {
        final View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_level_upgraded, null);
        TextView tvNewLevel = dialogView.findViewById(R.id.tvNewLevel);
        TextView tvCongrats = dialogView.findViewById(R.id.tvCongrats);
        TextView tvContinueLevel = dialogView.findViewById(R.id.tvContinueLevel);
        TextView tvShareLevel = dialogView.findViewById(R.id.tvShareLevel);
        TextView tvLevel = dialogView.findViewById(R.id.tvLevel);

        DecimalFormat format = new DecimalFormat("#.#");
        format.setDecimalSeparatorAlwaysShown(false);

        // 1500 shows 1.5K and 2,500,000 shows 2.5M; exactly 999999 matches neither range and is
        // shown in full.
        if (level > 999 && level < 999999) {
            tvNewLevel.setText(format.format(level / 1000.0) + "K");
        } else if (level > 999999) {
            tvNewLevel.setText(format.format(level / 1000000.0) + "M");
        } else {
            tvNewLevel.setText(String.valueOf(level));
        }

        // The jump is the difference between levels: 6 after 4 reads jumped up by 2 levels, while
        // a jump of 1 uses the singular.
        int levelUp = level - lastLevel;
        if (levelUp == 1)
            tvCongrats.setText("You've jumped up by " + levelUp + " level.");
        else
            tvCongrats.setText("You've jumped up by " + levelUp + " levels.");

        tvLevel.setText("Level " + level);

        final AlertDialog levelDialog = new AlertDialog.Builder(this)
                .setView(dialogView)
                .setCancelable(true)
                .create();

        tvShareLevel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                analytics.logEvent("Act_level_popup_share", null);
                AppUtils.shareApp(HomeActivity.this);
                levelDialog.dismiss();
            }
        });

        tvContinueLevel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                analytics.logEvent("Act_level_popup_continue", null);
                levelDialog.dismiss();
            }
        });

        // The cap uses level_popup_count and level_popup_date in the user_level prefs, where the
        // date defaults to today.
        boolean showDialog = true;

        int counter = userLevelPrefs.getInt("level_popup_count", 0);
        SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());

        String currentDateString = dateFormat.format(calendar.getTime());
        String savedDate = userLevelPrefs.getString("level_popup_date", currentDateString);
        try {
            Date dateFetched = dateFormat.parse(savedDate);
            Date currentDate = dateFormat.parse(currentDateString);
            long dateDifferenceInMilliSeconds = currentDate.getTime() - dateFetched.getTime();
            // At most two level popups per day
            if (dateDifferenceInMilliSeconds < (24 * 60 * 60 * 1000L)) {
                if (dateDifferenceInMilliSeconds == 0)
                    userLevelPrefs.edit().putString("level_popup_date", currentDateString).commit();
                // Example: the third popup on the same day finds counter 2 and is skipped; on a
                // later day the counter restarts at 0 and the date moves to today.
                if (counter >= 2)
                    showDialog = false;
            } else {
                counter = 0;
                userLevelPrefs.edit().putString("level_popup_date", currentDateString).commit();
            }

            if (!HomeActivity.this.isFinishing() && !isDestroyed()) {
                // The count rises only when the popup is actually shown.
                if (showDialog && fullscreenBannerLayout.getVisibility() == View.GONE) {
                    analytics.logEvent("Act_level_popup_view", null);
                    levelDialog.show();
                    userLevelPrefs.edit().putInt("level_popup_count", counter + 1).apply();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches the server's level details and shows the level-up dialog when the level is above the
     * stored one (or the session's when none is stored). Then it saves the progress counts and
     * level and writes the level into the profile page.
     */
    private void loadUserLevelDetails() {
        CommonParams commonParams = new CommonParams.Builder()
                .add("apiKey", "YOUR_API_KEY")
                .add("token", userSession.getToken())
                .add("UserId", userSession.getUserId())
                .build();

        RestClient.getNewApiInterface().getUserLevelDetails(commonParams.getMap())
                .enqueue(new ResponseResolver<LevelDetails>(this, "UserLevelDetails", commonParams.toString()) {
                    @Override
                    public void failure(APIError error) {
                    }

                    @SuppressLint("ApplySharedPref")
                    @Override
                    public void success(LevelDetails levelDetails) {
                        int level = levelDetails.getLevel();
                        int lastLevel = userLevelPrefs.getInt("user_level", -1);
                        if (lastLevel == -1) {
                            if (userSession.getUserData() != null)
                                lastLevel = userSession.getUserData().getLevel();
                        }
                        if (lastLevel > -1 && level > lastLevel)
                            showLevelUpDialog(level, lastLevel);
                        // The counts and the new level are written after the comparison, so the
                        // next call compares against this level.
                        userLevelPrefs.edit().putInt("content", levelDetails.getConRead()).commit();
                        userLevelPrefs.edit().putInt("test", levelDetails.getTestAttempted()).commit();
                        userLevelPrefs.edit().putInt("correct_answers", levelDetails.getTotalCorrectQuestions()).commit();
                        userLevelPrefs.edit().putInt("user_level", levelDetails.getLevel()).commit();

                        MainPagerAdapter adapter = (MainPagerAdapter) pager.getAdapter();
                        if (adapter != null) {
                            // The profile fragment's level view may not exist yet, hence the null
                            // check.
                            TextView profileLevelText = ((ProfileFragment) adapter.getItem(2)).tvLevel;
                            if (profileLevelText != null)
                                profileLevelText.setText(String.valueOf(level));
                        }
                    }
                });
    }

    /**
     * Server fallback for the favorite-courses card when the view model has no courses; an empty
     * or missing list leaves the card hidden.
     */
    private void loadFavoriteCourses() {
        CommonParams commonParams = new CommonParams.Builder()
                .add("apiKey", "YOUR_API_KEY")
                .add("UserId", userSession.getUserId())
                .add("ShowCourseProgress", 1)
                .add("token", userSession.getToken())
                .build();
        RestClient.getNewApiInterface().getEnrolledCourses(commonParams.getMap())
                .enqueue(new ResponseResolver<CourseDictionary>(this, "Course_Enrolled", commonParams.toString()) {
                    @Override
                    public void failure(APIError error) {

                    }

                    @Override
                    public void success(CourseDictionary courseDictionary) {
                        if (courseDictionary == null || courseDictionary.getPurchasedCourses() == null || courseDictionary.getPurchasedCourses().size() == 0)
                            return;
                        final ArrayList<Course> enrolledCourses = courseDictionary.getPurchasedCourses();
                        final ArrayList<Course> topCourses = new ArrayList<>();
                        // At most the first five courses are shown.
                        int count = Math.min(enrolledCourses.size(), 5);
                        for (int i = 0; i < count; i++) {
                            topCourses.add(enrolledCourses.get(i));
                        }
                        FavoriteCoursesAdapter favoriteCoursesAdapter = new FavoriteCoursesAdapter(HomeActivity.this, topCourses, true, new OnItemClickListener() {
                            @Override
                            public void onItemClick(View view, int position) {
                                analytics.logEvent("Middle_screen_course_click", null);
                                Course course = topCourses.get(position);
                                CourseNavigator.openCourse(HomeActivity.this, course.getCourseId());

                                // Each tap raises the persisted count; the card hides half a
                                // second after the course screen starts.
                                favoriteClickCount++;
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        middleScreenView.setVisibility(View.GONE);
                                    }
                                }, 500);
                                prefs.edit().putInt("show_favorite_screen1", favoriteClickCount).apply();
                            }
                        });
                        favoriteList.setAdapter(favoriteCoursesAdapter);
                        DimenUtil.setListHeight(favoriteList);
                        middleScreenView.setVisibility(View.VISIBLE);
                        analytics.logEvent("Middle_screen_visible", null);
                        closeIcon.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                analytics.logEvent("Middle_screen_dismiss", null);
                                middleScreenView.setVisibility(View.GONE);
                            }
                        });
                        firstNameText.setText(String.format("All set %s!", userFirstName));
                        quoteText.setText("Start with your favourite course");
                    }
                });
    }

    /**
     * Fetches the user info and writes only the following count; the userData parameter hides the
     * field, which is not updated.
     */
    private void loadUserInfo() {
        CommonParams commonParams = new CommonParams.Builder()
                .add("apiKey", "YOUR_API_KEY")
                .add("userId", userSession.getUserId())
                .add("token", userSession.getToken())
                .build();
        RestClient.getNewApiInterface().getUserInfo(commonParams.getMap())
                .enqueue(new ResponseResolver<UserData>(this, "GetUserInfo", commonParams.toString()) {
                    @Override
                    public void failure(APIError error) {

                    }

                    @Override
                    public void success(UserData userData) {
                        if (userData == null)
                            return;
                        followingText.setText(String.valueOf(userData.getFollowing()));
                    }
                });
    }

    /**
     * Sets the toolbar badge from the server's unread count.
     */
    private void loadNotificationCount() {
        CommonParams commonParams = new CommonParams.Builder()
                .add("token", userSession.getToken())
                .add("apiKey", "YOUR_API_KEY")
                .build();

        RestClient.getNewApiInterface().getNotificationCount(commonParams.getMap())
                .enqueue(new ResponseResolver<Integer>(this, "GetNotificationCount", userSession.getToken() + " YOUR_API_KEY") {
                    @Override
                    public void failure(APIError error) {

                    }

                    @Override
                    public void success(Integer count) {
                        // 1 to 9 are shown as the number and more than 9 as 9+; a positive count
                        // also clears read_all_notifications.
                        if (count > 0) {
                            notificationCountText.setVisibility(View.VISIBLE);
                            prefs.edit().putBoolean("read_all_notifications", false).apply();
                            if (count <= 9)
                                notificationCountText.setText(String.valueOf(count));
                            else
                                notificationCountText.setText("9+");
                        } else if (prefs.getBoolean("notification_viewed", false) || launchCount <= 1) {
                            notificationCountText.setVisibility(View.GONE);
                        } else {
                            notificationCountText.setText("1");
                        }
                    }
                });
    }

    /**
     * Finds the views, then for a loaded user fills the drawer, builds the pager and tabs, routes
     * clicks to onClick and decides the launch-based banners, referral, notifications and
     * reminders.
     */
    private void bindViews() {
        streakLayout = findViewById(R.id.rlStreak);
        box1 = findViewById(R.id.box1);
        box3 = findViewById(R.id.box3);
        box4 = findViewById(R.id.box4);
        boxBottomLeft3 = findViewById(R.id.boxBottomLeft3);
        infinityBanner2 = findViewById(R.id.infinity2);
        infinityBanner3 = findViewById(R.id.infinity3);
        retryFailureView = findViewById(R.id.retryFailure);
        middleScreenView = findViewById(R.id.middle_screen);
        ImageView navButton = findViewById(R.id.ivNavButton);
        searchIcon = findViewById(R.id.ivSearch);
        streakIcon = findViewById(R.id.ivStreak);
        final ImageView discussIcon = findViewById(R.id.ivDiscuss);
        ImageView profileIcon = findViewById(R.id.ivProfilePic);

        ImageView hideDialogIcon = findViewById(R.id.ivHideDialog);

        closeIcon = findViewById(R.id.ivClose);
        final TextView doneLearnText = findViewById(R.id.tvDone1);
        final TextView doneDiscussText = findViewById(R.id.tvDone3);
        final TextView doneProfileText = findViewById(R.id.tvDone4);
        titleView = findViewById(R.id.tvTitle);
        changePasswordText = findViewById(R.id.tvChangePassword);
        final TextView reportProblemText = findViewById(R.id.tvReportProblem);
        shareAppText = findViewById(R.id.tvShareApp);
        final TextView userNameText = findViewById(R.id.tvUserName);
        final TextView joinCoursesText = findViewById(R.id.tvJoinNewCourses);
        final TextView ratedContentText = findViewById(R.id.tvRatedContent);
        final TextView savedListText = findViewById(R.id.tvSavedList);
        final TextView unAttemptedTestText = findViewById(R.id.tvUnAttemptedTest);
        notificationCountText = findViewById(R.id.tvNotificationCount);
        final TextView markedForReviewText = findViewById(R.id.tvMarkedForReview);
        final TextView switchToValmerixText = findViewById(R.id.tvSwitchToValmerix);
        final TextView faqsText = findViewById(R.id.tvFaqs);
        final TextView messagesText = findViewById(R.id.tvMessages);
        final TextView joinLeaveText = findViewById(R.id.tvJoinLeave);
        final TextView valmeRixStreakText = findViewById(R.id.tvValmeRixStreak);
        final TextView darkModeText = findViewById(R.id.tvDarkMode);
        offerTimerText = findViewById(R.id.tvTimer2);
        applyCouponText = findViewById(R.id.tvApplyCoupon);
        moreText = findViewById(R.id.tvMore);
        bottomAdText = findViewById(R.id.tvAdMainText31);
        retryText = findViewById(R.id.tvAdMainText3);
        TextView streakCountText = findViewById(R.id.tvStreakCount);
        // The drawer's level, which levelUpdatedReceiver writes.
        levelText = findViewById(R.id.tvLevel);
        firstNameText = findViewById(R.id.tvFirstName);
        quoteText = findViewById(R.id.tvQuoteMessage);
        walletText = findViewById(R.id.tvWalletAmount);
        editProfileText = findViewById(R.id.tvEditProfile);
        topAdText = findViewById(R.id.tvAdMainText2);

        demoLearnLayout = findViewById(R.id.rlDemoLearn);
        demoDiscussLayout = findViewById(R.id.rlDemoDiscuss);
        demoProfileLayout = findViewById(R.id.rlDemoProfile);
        notificationLayout = findViewById(R.id.rlNotification);
        final TextView logoutText = findViewById(R.id.tvLogout);
        infinitySubscriptionLayout = findViewById(R.id.rlInfinitySubscription);
        checkPricingLayout = findViewById(R.id.rlCheckPricing);
        fullscreenBannerLayout = findViewById(R.id.rlRoot);
        LinearLayout headerLayout = findViewById(R.id.llHeader);
        final LinearLayout chooseLanguageLayout = findViewById(R.id.llChooseLanguage);
        menuLayout = findViewById(R.id.llMenuLayout);
        appBarLayout = findViewById(R.id.homeAppBarLayout);
        pager = findViewById(R.id.pager);
        tabLayout = findViewById(R.id.tabs);
        toolbarLayout = findViewById(R.id.toolbar);
        favoriteList = findViewById(R.id.lvFavoriteCourses);

        switchToValmerixText.setVisibility(View.VISIBLE);

        // Everything below needs a loaded user with a positive id; otherwise only an error dialog
        // is shown, and its retry action logs out.
        if (userData != null && userData.getUserId() > 0) {
            refreshUserUi();
            loadNotificationCount();
            setupPager();
            tabLayout.setupWithViewPager(pager);
            setupTabs();
            drawerLayout = findViewById(R.id.mDrawerLayout);
            drawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {

                @Override
                public void onDrawerSlide(View drawerView, float slideOffset) {
                    super.onDrawerSlide(drawerView, slideOffset);
                    if (slideOffset == 1) {
                        analytics.logEvent("SideBar_SideBar_Swipe", null);
                    }
                }
            });
            navButton.setVisibility(View.VISIBLE);
            infinitySubscriptionLayout.setOnClickListener(HomeActivity.this);
            navButton.setOnClickListener(HomeActivity.this);
            searchIcon.setOnClickListener(HomeActivity.this);
            notificationLayout.setOnClickListener(HomeActivity.this);
            discussIcon.setOnClickListener(HomeActivity.this);
            hideDialogIcon.setOnClickListener(HomeActivity.this);
            changePasswordText.setOnClickListener(HomeActivity.this);
            reportProblemText.setOnClickListener(HomeActivity.this);
            doneLearnText.setOnClickListener(HomeActivity.this);
            doneDiscussText.setOnClickListener(HomeActivity.this);
            doneProfileText.setOnClickListener(HomeActivity.this);
            headerLayout.setOnClickListener(HomeActivity.this);
            chooseLanguageLayout.setOnClickListener(HomeActivity.this);
            logoutText.setOnClickListener(HomeActivity.this);
            joinCoursesText.setOnClickListener(HomeActivity.this);
            shareAppText.setOnClickListener(HomeActivity.this);
            ratedContentText.setOnClickListener(HomeActivity.this);
            savedListText.setOnClickListener(HomeActivity.this);
            unAttemptedTestText.setOnClickListener(HomeActivity.this);
            markedForReviewText.setOnClickListener(HomeActivity.this);
            messagesText.setOnClickListener(HomeActivity.this);
            faqsText.setOnClickListener(HomeActivity.this);
            applyCouponText.setOnClickListener(HomeActivity.this);
            joinLeaveText.setOnClickListener(HomeActivity.this);
            moreText.setOnClickListener(HomeActivity.this);
            binding.menuBinding.moreMenu.setOnClickListener(this);
            checkPricingLayout.setOnClickListener(HomeActivity.this);
            binding.headerBinding.infinityItem.setOnClickListener(HomeActivity.this);
            bottomAdText.setOnClickListener(HomeActivity.this);
            infinityBanner2.setOnClickListener(HomeActivity.this);
            infinityBanner3.setOnClickListener(HomeActivity.this);
            retryFailureView.setOnClickListener(HomeActivity.this);
            streakIcon.setOnClickListener(HomeActivity.this);
            switchToValmerixText.setOnClickListener(HomeActivity.this);
            binding.menuBinding.switchItem.setOnClickListener(this);
            valmeRixStreakText.setOnClickListener(HomeActivity.this);
            darkModeText.setOnClickListener(HomeActivity.this);
            titleView.setOnClickListener(HomeActivity.this);
            binding.menuBinding.logoutItem.setOnClickListener(this);

            // The favorite-courses card is offered only until it has been tapped twice.
            favoriteClickCount = prefs.getInt("show_favorite_screen1", 0);
            if (favoriteClickCount < 2) {
                // Enrolled courses come from the view model first; a null or empty list falls back
                // to loadFavoriteCourses, which builds the same card from the server.
                EnrolledCoursesViewModel enrolledCoursesViewModel = new EnrolledCoursesViewModel(HomeActivity.this);
                enrolledCoursesViewModel.setSource("enrolled_courses");
                enrolledCoursesViewModel.getCourses().observe(this, new androidx.lifecycle.Observer<ArrayList<Course>>() {
                    @Override
                    public void onChanged(final ArrayList<Course> courses) {
                        if (courses == null || courses.size() == 0)
                            loadFavoriteCourses();
                        else {
                            ArrayList<Course> courseList = new ArrayList<>(courses);
                            final ArrayList<Course> topCourses = new ArrayList<>();
                            int count = Math.min(courseList.size(), 5);
                            for (int i = 0; i < count; i++) {
                                topCourses.add(courseList.get(i));
                            }
                            FavoriteCoursesAdapter favoriteCoursesAdapter = new FavoriteCoursesAdapter(HomeActivity.this, topCourses, true, new OnItemClickListener() {
                                @Override
                                public void onItemClick(View view, int position) {
                                    analytics.logEvent("Middle_screen_course_click", null);
                                    Course course = topCourses.get(position);
                                    CourseNavigator.openCourse(HomeActivity.this, course.getCourseId());

                                    favoriteClickCount++;
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            middleScreenView.setVisibility(View.GONE);
                                        }
                                    }, 500);
                                    prefs.edit().putInt("show_favorite_screen1", favoriteClickCount).apply();
                                }
                            });
                            favoriteList.setAdapter(favoriteCoursesAdapter);
                            DimenUtil.setListHeight(favoriteList);
                            middleScreenView.setVisibility(View.VISIBLE);
                            analytics.logEvent("Middle_screen_visible", null);
                            closeIcon.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    analytics.logEvent("Middle_screen_dismiss", null);
                                    middleScreenView.setVisibility(View.GONE);
                                }
                            });
                            firstNameText.setText(String.format("All set %s!", userFirstName));
                            quoteText.setText(String.format("Start with your favourite course"));
                        }
                    }
                });
            }

            // The retry popup needs a stored failed_status, a non-member and showInfinityPopup.
            if (prefs.getBoolean("failed_status", false) && !isInfinityMember && showInfinityPopup) {
                retryFailureView.setVisibility(View.VISIBLE);
                retryText.setText(String.format("StudyHub Infinity for %s", categoryName));
            } else {
                retryFailureView.setVisibility(View.GONE);
            }

            // This local launchCount rereads the same pref as the field.
            long launchCount = appRaterPrefs.getLong("launch_count", 0);

            // Banner rules by launch: 3 or a multiple of 8 shows the fullscreen banner unless a
            // multiple of 20 (16 shows it, 40 shows nothing); otherwise a multiple of 7 shows the
            // top banner (14); otherwise a multiple of 6 shows the bottom one when the retry popup
            // is hidden (18).
            if ((launchCount == 3 || launchCount % 8 == 0) && !isInfinityMember && showInfinityPopup && !TextUtils.isEmpty(categoryName) && !categoryName.equalsIgnoreCase("0") && middleScreenView.getVisibility() == View.GONE) {
                if (launchCount % 20 != 0)
                    showFullscreenBanner();
            } else if (launchCount % 7 == 0 && !isInfinityMember && showInfinityPopup && !TextUtils.isEmpty(categoryName) && !categoryName.equalsIgnoreCase("0")) {
                // The top banner slides in 1.5 s after setup and starts its offer countdown, and the
                // vibration follows a second later. Both are posted to new main-thread handlers.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        topAdText.setText(getString(R.string.all_you_need).replace("Category", categoryName));
                        pager.setPadding(0, 0, 0, 40);
                        infinityBanner2.setVisibility(View.VISIBLE);
                        infinityBanner2.startAnimation(AnimationUtils.loadAnimation(HomeActivity.this, R.anim.anim_slide_up));
                        analytics.logEvent("LearnTab_top_banner_activity_ad_visible", null);
                        startOfferCountdown();
                    }
                }, 1500);

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (checkCallingOrSelfPermission("android.permission.VIBRATE") == PackageManager.PERMISSION_GRANTED) {
                            Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                            if (vibrator != null)
                                vibrator.vibrate(50);
                        }
                    }
                }, 2500);
            } else if (launchCount % 6 == 0 && !isInfinityMember && retryFailureView.getVisibility() == View.GONE && launchCount % 20 != 0) {
                pager.setPadding(0, 0, 0, 40);
                infinityBanner3.setVisibility(View.VISIBLE);
                analytics.logEvent("LearnTab_bottom_floating_activity_visibl", null);
            }

            // Until a referral is applied the coupon row stays visible.
            if (!prefs.getBoolean("referral_applied", false)) {
                applyCouponText.setVisibility(View.VISIBLE);
                final String referrer = prefs.getString("install_referrer", "");
                // A stored install referrer that parses as a URL is not sent as a code.
                if (!TextUtils.isEmpty(referrer) && !URLUtil.isValidUrl(referrer)) {
                    applyInstallReferrer(referrer);
                }
            } else {
                applyCouponText.setVisibility(View.GONE);
            }

            if (!isInfinityMember)
                scheduleInviteNotifications(launchCount);

            // home_method names how the user arrived here; it is logged once and then cleared.
            switch (prefs.getString("home_method", "")) {
                case "google":
                    analytics.logEvent("Learn_view_From_Google", null);
                    break;
                case "facebook":
                    analytics.logEvent("Learn_view_From_Facebook", null);
                    break;
                case "signup":
                    analytics.logEvent("Learn_view_From_SignUp", null);
                    break;
                case "login":
                    analytics.logEvent("Learn_view_From_Login", null);
                    break;
            }
            prefs.edit().putString("home_method", "").apply();

            // A category name containing Class or class gets the change-class label, another name
            // the change-exam one, and an empty name the combined label.
            if (!TextUtils.isEmpty(categoryName))
                if (categoryName.contains("Class") || categoryName.contains("class"))
                    joinLeaveText.setText(R.string.change_your_class);
                else
                    joinLeaveText.setText(R.string.change_your_exam);
            else
                joinLeaveText.setText(R.string.change_your_exam_class);

            // Reminders are set again on each creation; the group announcements set themselves
            // only once.
            scheduleStreakReminders();
            scheduleGroupNotifications();
        } else {
            DialogHelper.create(HomeActivity.this).show("Error", getString(R.string.something_went_wrong), getString(R.string.retry), false, new DialogHelper.DialogActionListener() {
                @Override
                public void onAction() {
                    logout();
                }
            });
        }
    }

    /**
     * Tapping the overlay or the Later text hides it; tapping the offer opens payment with its
     * text as ad copy and hides the overlay too.
     */
    private void showFullscreenBanner() {
        fullscreenBannerLayout.setVisibility(View.VISIBLE);
        analytics.logEvent("AfterSplash_Fullscreen_banner_ad_visible", null);
        fullscreenBannerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fullscreenBannerLayout.setVisibility(View.GONE);
            }
        });

        final TextView tvMainText = findViewById(R.id.tvMainText);
        RelativeLayout rlInfinityBanner = findViewById(R.id.rlInfinityBanner);
        tvMainText.setText(getString(R.string.all_you_need).replace("Category", categoryName));
        rlInfinityBanner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSubscription("Home Screen Fullscreen banner", tvMainText.getText().toString().trim());
                fullscreenBannerLayout.setVisibility(View.GONE);
                analytics.logEvent("AfterSplash_Fullscr_banner_ad_click", null);
            }
        });

        TextView tvLater = findViewById(R.id.tvLater);
        tvLater.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fullscreenBannerLayout.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Saves the streak date, removes notifications, alarms, the Facebook login, the session, the
     * per-user prefs files and keys, and the local content tables, deletes the messaging token,
     * then restarts at SplashActivity with the logout extra. All steps share one try, so an
     * exception stops the ones after it.
     */
    private void logout() {
        try {
            Date currentDate = new Date(System.currentTimeMillis());
            String currentDateString = DateFormats.dayFormat.format(currentDate);
            // The streak date falls back to today; AppUtils.saveStreakDate runs before streakPrefs
            // is cleared below.
            String streakDateString = streakPrefs.getString("streak_date", currentDateString);
            Date streakDate = DateFormats.dayFormat.parse(streakDateString);
            AppUtils.saveStreakDate(this, streakDate);
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null)
                notificationManager.cancelAll();

            if (AccessToken.getCurrentAccessToken() != null)
                LoginManager.getInstance().logOut();

            cancelProfileReminder();
            AppUtils.clearUserAlarms(HomeActivity.this);
            AppUtils.clearUserNotifications(HomeActivity.this);
            AppUtils.clearUserCache(HomeActivity.this);
            userSession.clear();
            streakPrefs.edit().clear().apply();
            getSharedPreferences("user_data", MODE_PRIVATE).edit().clear().apply();
            getSharedPreferences("phonenumber", MODE_PRIVATE).edit().clear().apply();
            getSharedPreferences("profile_alarm", MODE_PRIVATE).edit().clear().apply();
            getSharedPreferences("personal_chat_alarm", MODE_PRIVATE).edit().clear().apply();
            getSharedPreferences("user_level", MODE_PRIVATE).edit().clear().apply();
            getSharedPreferences("pref_weak_topic", MODE_PRIVATE).edit().clear().apply();
            getSharedPreferences("message_sent_pref", MODE_PRIVATE).edit().clear().apply();
            getSharedPreferences("test_attempt_pref", MODE_PRIVATE).edit().clear().apply();
            getSharedPreferences("question_view_pref", MODE_PRIVATE).edit().clear().apply();
            getSharedPreferences("doc_video_view_pref", MODE_PRIVATE).edit().clear().apply();
            // Only the listed per-user keys are removed from the default prefs; other keys there,
            // and the apprater file with launch_count, remain.
            prefs.edit().remove("dynamic_test_count").apply();
            prefs.edit().remove("infinity_time_long").apply();
            prefs.edit().putBoolean("new_account", false).apply();
            prefs.edit().remove("failed_status").apply();
            prefs.edit().remove("recommended_tests").apply();
            prefs.edit().remove("infinity_back_pressed").apply();
            prefs.edit().remove("skip_test_instructions").apply();
            prefs.edit().remove("catId").apply();
            prefs.edit().remove("catName").apply();
            prefs.edit().remove("initial_course_notification").apply();
            prefs.edit().remove("banner_data").apply();
            prefs.edit().remove("total_emoney").apply();
            prefs.edit().remove("progress_date").apply();
            prefs.edit().remove("user_activation_read_doc").apply();
            prefs.edit().remove("user_activation_attempt_test").apply();
            prefs.edit().remove("user_activation_watch_video").apply();
            prefs.edit().remove("user_activation_dynamic_test").apply();
            prefs.edit().remove("user_activation_explore_course").apply();
            prefs.edit().remove("user_activation_complete").apply();
            prefs.edit().remove("pref_has_opened_edit_profile").apply();
            prefs.edit().remove("one_tap_cancel_count").apply();
            userLevelPrefs.edit().clear().apply();
            AppUtils.clearUserData(HomeActivity.this);
            // The provider tables for documents, videos, tests, courses, streaks and infinity data
            // are emptied so the next user starts without them.
            getContentResolver().delete(ContentDbContract.DocumentTable.CONTENT_URI, null, null);
            getContentResolver().delete(ContentDbContract.VideoTable.CONTENT_URI, null, null);
            getContentResolver().delete(ContentDbContract.TestTable.CONTENT_URI, null, null);
            getContentResolver().delete(CourseDbContract.CourseTable.CONTENT_URI, null, null);
            getContentResolver().delete(StreakContract.StreakTable.CONTENT_URI, null, null);
            getContentResolver().delete(InfinityDataContract.InfinityDataTable.CONTENT_URI, null, null);
            FirebaseMessaging.getInstance().deleteToken();
            analytics.logEvent("Splash_Screen_View", null);
            // The logout extra tells SplashActivity it was reached by logout; this screen finishes
            // right after.
            startActivity(new Intent(HomeActivity.this, SplashActivity.class).putExtra("logout", true));
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
