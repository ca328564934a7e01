/*
 * Runs a single test session. onCreate picks one of three loaders: a practice quiz by guid, a
 * topic test, or a generated course test. Each loader fills the shared questions list and builds
 * the QuestionPagerAdapter, the number strip and the number grid over that same list. Each
 * question carries an integer state that the save, submit and result paths rewrite, and that the
 * count methods and both number adapters read to tally and colour questions. In the timed mode
 * saveAnswer sends the answer to the server on every page change, and a countdown or the submit
 * dialog calls endTest; in review mode answers are graded on the device and nothing is sent per
 * question. onStop and onStart carry paused time for the result dialog and the chronometer, onStop
 * feeds the finished test's duration into a daily streak, and onDestroy stores where an unfinished
 * review-mode practice quiz stopped so the next load can offer to resume it.
 */
package com.valmerix.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.SystemClock;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.valmerix.b.ContentListAdapter;
import com.valmerix.b.QuestionPagerAdapter;
import com.valmerix.datamodels.AttemptQuiz;
import com.valmerix.datamodels.Question;
import com.valmerix.datamodels.QuizResultPractiseStats;
import com.valmerix.datamodels.StatusMessage;
import com.valmerix.datamodels.contentPage.ContentPageList;
import com.valmerix.dialog.ConfirmDialogHelper;
import com.valmerix.dialog.DialogHelper;
import com.valmerix.constants.DateFormats;
import com.valmerix.loading.LoadingDialogHelper;
import com.valmerix.databinding.ReportDialogBinding;
import com.valmerix.databinding.ResultSummaryBinding;
import com.valmerix.retrofit2.APIError;
import com.valmerix.retrofit2.CommonParams;
import com.valmerix.retrofit2.ResponseResolver;
import com.valmerix.retrofit2.RestClient;
import com.valmerix.util.AppUtils;
import com.valmerix.util.CourseNavigator;
import com.valmerix.util.CustomTypefaceSpan;
import com.valmerix.util.DimenUtil;
import com.valmerix.util.ExpandableHeightGridView;
import com.valmerix.util.Logger;
import com.valmerix.util.ProgressWheel;
import com.valmerix.util.UserSession;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelState;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.TimeUnit;

public class TestActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Tag passed to every Logger.debug call here, so the save, drag, tab and timer traces can be
     * filtered together.
     */
    static final String logTag = TestActivity.class.getSimpleName();
    int retryCount = 2;
    /**
     * Wall-clock start of the loaded test, set when a loader's success handler finishes building
     * the pager; showResultDialog and endTest subtract it from the current time to get the elapsed
     * test time.
     */
    long testStartTime;
    String testTitle;
    private String testName;
    private String catName, catId, topicId;
    private int questionLevel;
    /**
     * Length of the finished review-mode test in seconds, read by onStop for the streak and then
     * zeroed there so one test is counted once.
     */
    long testDurationSeconds;
    private int questionCount;
    private Runnable fetchingRunnable;
    private Runnable settingUpRunnable;
    private boolean isSubscribed;
    /**
     * Index of the page the pager is showing; both number adapters check it first, so the current
     * number is drawn with the blue outline whatever its state is.
     */
    private int currentQuestion;
    private Typeface boldTypeface, semiBoldTypeface, regularTypeface;
    private NumberListAdapter numbersAdapter;
    private NumberGridAdapter gridAdapter;
    private QuestionPagerAdapter questionAdapter;
    private ViewPager questionPager;
    int testCount;
    private int testAttemptedCount;
    /**
     * Runs the two loading-message runnables: fetchingRunnable fires 4 s after a load starts and
     * queues settingUpRunnable another 4 s later, and every load response removes both so a fast
     * answer shows neither dialog.
     */
    private Handler loadingHandler;
    /**
     * From the "secondAttempt" extra; for a practice quiz it skips the daily limit check in
     * onCreate and switches the loaded quiz into review mode.
     */
    private boolean isSecondAttempt = false;
    /**
     * True for second-attempt practice, topic and dynamic tests. When true, answers are graded
     * locally into states 5 and 55, the correct counter is shown, and saveAnswer and endTest make
     * no server call; when false, every answer is posted as the user leaves its page.
     */
    private boolean isReviewMode = false;
    private boolean isDarkMode = false;
    /**
     * Set by the reset action so that a reload does not show the swipe hint again.
     */
    private boolean isResetRequested = false;
    String courseId;
    private FirebaseAnalytics analytics;
    ArrayList<ContentPageList> contentPages;
    private ImageButton nextButton;
    private SlidingUpPanelLayout slidingPanel;
    private ImageView submitButton, optionsButton;
    String quizId;
    private SharedPreferences levelPrefs, userPrefs, attemptPrefs, practisePrefs;
    String quizGuid;
    /**
     * Position of this test inside contentPages, from the "position" extra with -1 when absent;
     * the up-next sheet, openPreviousContent and endTest use it to find the neighbouring entries.
     */
    int currentContentIndex;
    private UserSession sessionManager;
    /**
     * True when either version probe reports major version 72 or higher; passed to
     * QuestionPagerAdapter when it is built.
     */
    private boolean hasRecentWebView;
    private BottomSheetDialog bottomSheetDialog;
    private TextView timerText, attemptedCountText, correctCountText, titleText, shareTestText, resetTestText, limitMessageText, limitText, placeholderText, retryText, tryAgainText, otherOptionsLabel, swipeHintText;
    private LinearLayout correctIncorrectLayout, correctLayout, attemptedLayout, timeTakenLayout, timeLeftLayout, noInternetLayout, limitLayout;
    private RelativeLayout bottomBarLayout, placeholderLayout, mainLayout;
    private TabLayout sectionTabs;
    private CardView learnMoreCard;
    private RecyclerView numbersRecycler;
    private ExpandableHeightGridView numbersGrid;
    private Chronometer timeTakenChronometer;
    /**
     * Holds whichever submit or result dialog was built last, so onDestroy can dismiss it and the
     * result dialog's buttons can close it.
     */
    private AlertDialog activeDialog;
    /**
     * questionStartTime and questionEndTime bound the time spent on one page; remainingMillis
     * mirrors the countdown; pauseTime, pausedDuration and chronometerBase carry the time spent
     * stopped across onStop and onStart.
     */
    private long questionStartTime, questionEndTime, remainingMillis, pauseTime, pausedDuration, chronometerBase;
    private ArrayList<Question> questions;
    private CountDownTimer countDownTimer;
    /**
     * Section names in tab order; built from the same LinkedHashMap key set as the tabs, so tab
     * position i and sectionNames.get(i) name the same section.
     */
    private ArrayList<String> sectionNames;
    private ProgressWheel progressWheel;
    /**
     * Kept in a field so it can be detached while tabs are rebuilt or selected in code, which
     * stops those selections from saving an answer and moving the pager a second time.
     */
    private TabLayout.OnTabSelectedListener sectionTabListener;
    private Handler swipeHintHandler;
    String subCourseId;

    /**
     * Shows the swipe hint with a slide-in animation and queues its own removal 5 s later; the
     * loaders post it 10 s after a successful load unless a reset was requested.
     */
    private final Runnable showSwipeHintRunnable = new Runnable() {
        @Override
        public void run() {
            swipeHintText.setVisibility(View.VISIBLE);
            swipeHintText.startAnimation(AnimationUtils.loadAnimation(TestActivity.this, com.valmerix.class6.R.anim.anim_slide_in_left));
            if (swipeHintHandler != null) {
                swipeHintHandler.postDelayed(hideSwipeHintRunnable, 5000);
            }
        }
    };
    /**
     * Slides the hint out and hides it; posted only by showSwipeHintRunnable.
     */
    private final Runnable hideSwipeHintRunnable = new Runnable() {
        @Override
        public void run() {
            swipeHintText.startAnimation(AnimationUtils.loadAnimation(TestActivity.this, com.valmerix.class6.R.anim.anim_slide_out_right));
            swipeHintText.setVisibility(View.GONE);
        }
    };


    /**
     * Number grid shown inside the sliding panel. It reads the same questions list as the
     * horizontal strip and colours each number by the question's state, so the two views always
     * agree.
     */
    private class NumberGridAdapter extends BaseAdapter {

        ArrayList<Question> questions;

        NumberGridAdapter(ArrayList<Question> questions) {
            this.questions = questions;
        }

        @Override
        public int getCount() {
            // A null list counts as empty, so the grid can be attached before any questions
            // arrive.
            return questions == null ? 0 : questions.size();
        }

        @Override
        public Object getItem(int i) {
            return questions.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int position, View view, ViewGroup parent) {
            // Reuses the recycled cell when the grid supplies one; the state branches below reset
            // background and text colour on every call, so a reused cell never keeps another
            // question's look.
            if (view == null)
                view = LayoutInflater.from(TestActivity.this).inflate(com.valmerix.class6.R.layout.item_view_qnumber, parent, false);

            TextView textView = view.findViewById(com.valmerix.class6.R.id.tvNumber);
            ConstraintLayout numberLayout = view.findViewById(com.valmerix.class6.R.id.clNumber);
            final Question question = questions.get(position);
            textView.setText(String.valueOf(position + 1));
            textView.setTypeface(semiBoldTypeface);

            // The current question is checked before any state, so the page being viewed always
            // shows the outlined style even if it is answered or marked.
            if (currentQuestion == position) {
                textView.setBackgroundResource(com.valmerix.class6.R.drawable.button_rounded_corner_blue_border_1dp);
                textView.setTextColor(ContextCompat.getColor(TestActivity.this, com.valmerix.class6.R.color.colorPrimary));
                textView.setTypeface(boldTypeface);
            } else if (question.getState() == 99) {
                // State 99 is counted by countAttempted, so answered questions get the filled blue
                // style.
                textView.setBackgroundResource(com.valmerix.class6.R.drawable.button_rounded_corner_blue_5dp);
                textView.setTextColor(ContextCompat.getColor(TestActivity.this, com.valmerix.class6.R.color.white));
            } else if (question.getState() == 9) {
                // State 9 is counted by countUnattempted; in dark mode a dark rounded drawable
                // replaces the very light grey background, which would otherwise glare.
                if (!isDarkMode) {
                    textView.setBackgroundColor(ContextCompat.getColor(TestActivity.this, com.valmerix.class6.R.color.grey_very_light));
                    textView.setTextColor(ContextCompat.getColor(TestActivity.this, com.valmerix.class6.R.color.gray_lighterr));
                } else {
                    textView.setBackgroundResource(com.valmerix.class6.R.drawable.button_rounded_corner_gray_dark);
                    textView.setTextColor(ContextCompat.getColor(TestActivity.this, com.valmerix.class6.R.color.white));
                }
            } else if (question.getState() == 999) {
                // State 999 is counted both as marked and as attempted, so a marked question with
                // an answer gets the blue marked drawable.
                textView.setBackgroundResource(com.valmerix.class6.R.drawable.ic_blue_marked);
                textView.setTextColor(ContextCompat.getColor(TestActivity.this, com.valmerix.class6.R.color.white));
            } else if (question.getState() == 9999) {
                // State 9999 is counted both as marked and as unattempted, so the marked drawable
                // is grey here.
                textView.setBackgroundResource(com.valmerix.class6.R.drawable.ic_grey_marked);
                textView.setTextColor(ContextCompat.getColor(TestActivity.this, com.valmerix.class6.R.color.gray_lighterr));
            } else if (question.getState() == 5) {
                // States 5 and 55 come from local grading in review mode: countCorrect counts 5 in
                // green and countIncorrect counts 55 in red.
                textView.setBackgroundResource(com.valmerix.class6.R.drawable.green_border);
                textView.setTextColor(ContextCompat.getColor(TestActivity.this, com.valmerix.class6.R.color.green));
            } else if (question.getState() == 55) {
                textView.setBackgroundResource(com.valmerix.class6.R.drawable.button_rounded_corner_red);
                textView.setTextColor(ContextCompat.getColor(TestActivity.this, com.valmerix.class6.R.color.incorrect_red));
            } else {
                // Any other state, including 99999 which countUnattempted also counts, falls back
                // to a plain light-grey border.
                textView.setBackgroundResource(com.valmerix.class6.R.drawable.border_light_grey);
                textView.setTextColor(ContextCompat.getColor(TestActivity.this, com.valmerix.class6.R.color.almost_black));
            }
            // A tap saves the page being left before jumping, so the grid behaves like the next
            // button; the answer saved is that of the pager's current item, not of the tapped
            // number.
            numberLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The time on the question being left is measured from questionStartTime,
                    // which the pager resets when a scroll settles.
                    questionEndTime = System.currentTimeMillis();
                    long timeTaken = questionEndTime - questionStartTime;
                    Logger.debug(logTag, "Number Grid Submit Question");
                    saveAnswer(timeTaken, questionPager.getCurrentItem());

                    updateAttemptedCount();
                    if (isReviewMode)
                        updateCorrectCount();
                    // The index is recovered from the number text, which getView set to position +
                    // 1; the label "12" jumps to page 11.
                    int position = Integer.parseInt(textView.getText().toString()) - 1;
                    questionPager.setCurrentItem(position);
                    // Closing an open or anchored panel after the jump puts the chosen question
                    // back in view.
                    if (slidingPanel.getPanelState() == PanelState.EXPANDED || slidingPanel.getPanelState() == PanelState.ANCHORED)
                        slidingPanel.setPanelState(PanelState.COLLAPSED);
                }
            });
            return view;
        }
    }


    /**
     * Horizontal strip of question numbers under the pager, built on the same list and the same
     * state-to-style rules as the grid; onPageSelected notifies it and scrolls it on every page
     * change.
     */
    private class NumberListAdapter extends RecyclerView.Adapter<NumberListAdapter.NumberViewHolder> {

        private final ArrayList<Question> questions;

        NumberListAdapter(ArrayList<Question> questions) {
            this.questions = questions;
        }

        @Override
        public NumberListAdapter.NumberViewHolder onCreateViewHolder(final ViewGroup viewGroup, final int viewType) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(com.valmerix.class6.R.layout.item_view_qnumber, viewGroup, false);
            return new NumberListAdapter.NumberViewHolder(view);
        }

        @Override
        public void onBindViewHolder(NumberListAdapter.NumberViewHolder numberViewHolder, int position) {
            final Question question = questions.get(position);
            numberViewHolder.numberText.setText(String.valueOf(position + 1));
            numberViewHolder.numberText.setTypeface(semiBoldTypeface);
            // The current question wins over any state, as in the grid; the remaining branches use
            // the same codes: 99 answered, 9 unanswered, 999 and 9999 marked, 5 correct, 55
            // incorrect.
            if (currentQuestion == position) {
                numberViewHolder.numberText.setBackgroundResource(com.valmerix.class6.R.drawable.button_rounded_corner_blue_border_1dp);
                numberViewHolder.numberText.setTextColor(ContextCompat.getColor(TestActivity.this, com.valmerix.class6.R.color.colorPrimary));
                numberViewHolder.numberText.setTypeface(boldTypeface);
            } else if (question.getState() == 99) {
                numberViewHolder.numberText.setBackgroundResource(com.valmerix.class6.R.drawable.button_rounded_corner_blue_5dp);
                numberViewHolder.numberText.setTextColor(ContextCompat.getColor(TestActivity.this, com.valmerix.class6.R.color.white));
            } else if (question.getState() == 9) {
                if (!isDarkMode) {
                    numberViewHolder.numberText.setBackgroundColor(ContextCompat.getColor(TestActivity.this, com.valmerix.class6.R.color.grey_very_light));
                    numberViewHolder.numberText.setTextColor(ContextCompat.getColor(TestActivity.this, com.valmerix.class6.R.color.gray_lighterr));
                } else {
                    numberViewHolder.numberText.setBackgroundResource(com.valmerix.class6.R.drawable.button_rounded_corner_gray_dark);
                    numberViewHolder.numberText.setTextColor(ContextCompat.getColor(TestActivity.this, com.valmerix.class6.R.color.white));
                }
            } else if (question.getState() == 999) {
                numberViewHolder.numberText.setBackgroundResource(com.valmerix.class6.R.drawable.ic_blue_marked);
                numberViewHolder.numberText.setTextColor(ContextCompat.getColor(TestActivity.this, com.valmerix.class6.R.color.white));
            } else if (question.getState() == 9999) {
                numberViewHolder.numberText.setBackgroundResource(com.valmerix.class6.R.drawable.ic_grey_marked);
                numberViewHolder.numberText.setTextColor(ContextCompat.getColor(TestActivity.this, com.valmerix.class6.R.color.gray_lighterr));
            } else if (question.getState() == 5) {
                numberViewHolder.numberText.setBackgroundResource(com.valmerix.class6.R.drawable.green_border);
                numberViewHolder.numberText.setTextColor(ContextCompat.getColor(TestActivity.this, com.valmerix.class6.R.color.green));
            } else if (question.getState() == 55) {
                numberViewHolder.numberText.setBackgroundResource(com.valmerix.class6.R.drawable.button_rounded_corner_red);
                numberViewHolder.numberText.setTextColor(ContextCompat.getColor(TestActivity.this, com.valmerix.class6.R.color.incorrect_red));
            } else {
                numberViewHolder.numberText.setBackgroundResource(com.valmerix.class6.R.drawable.border_light_grey);
                numberViewHolder.numberText.setTextColor(ContextCompat.getColor(TestActivity.this, com.valmerix.class6.R.color.almost_black));
            }
        }

        @Override
        public int getItemCount() {
            return questions == null ? 0 : questions.size();
        }

        /**
         * Holder for one number cell; the click listener is set once here and reads the number
         * from the text, so it follows whatever position the holder was last bound to.
         */
        class NumberViewHolder extends RecyclerView.ViewHolder {

            final TextView numberText;
            ConstraintLayout numberLayout;

            NumberViewHolder(View itemView) {
                super(itemView);
                numberText = itemView.findViewById(com.valmerix.class6.R.id.tvNumber);
                numberLayout = itemView.findViewById(com.valmerix.class6.R.id.clNumber);
                // Saves the page being left, refreshes the counters and then jumps, in the same
                // order as the grid tap but without collapsing the panel.
                numberLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        questionEndTime = System.currentTimeMillis();
                        long timeTaken = questionEndTime - questionStartTime;
                        // Text "7" becomes page index 6; the index is parsed before saveAnswer
                        // runs.
                        int position = Integer.parseInt(numberText.getText().toString()) - 1;
                        Logger.debug(logTag, "Bottom List Submit Question");
                        saveAnswer(timeTaken, questionPager.getCurrentItem());

                        updateAttemptedCount();
                        if (isReviewMode)
                            updateCorrectCount();
                        questionPager.setCurrentItem(position);
                    }
                });
            }
        }
    }

    /**
     * Asks the server where the current total score ranks and opens the result dialog with
     * "rank/total" and the percentile; on failure nothing is shown, so the dialog appears only
     * after a successful reply.
     */
    private void fetchPracticeResultStats() {
        // The sum uses each question's stored score: local grading sets +marks for state 5 and
        // -negative for state 55, so 3 correct at 4 marks and 2 wrong at 1 negative gives 12 - 2 =
        // 10.
        int currentScore = 0;
        for (Question question : questions)
            currentScore += question.getScore();
        CommonParams commonParams = new CommonParams.Builder()
                .add("token", sessionManager.getToken())
                .add("apiKey", "YOUR_API_KEY")
                .add("QuizId", quizId)
                .add("CurrentScore", currentScore)
                .build();
        RestClient.getNewApiInterface().getQuizResultPracticeStats(commonParams.getMap()).enqueue(new ResponseResolver<QuizResultPractiseStats>(this, true, true, "quizResultPracticeStats", commonParams.toString()) {
            @Override
            public void success(final QuizResultPractiseStats quizResultPractiseStats) {
                // The rank string is built with a slash so showResultDialog can set the part after
                // the slash in the regular typeface.
                showResultDialog(questionPager.getCurrentItem(), quizResultPractiseStats.getRank() + "/" + quizResultPractiseStats.getTotalAttempt(), quizResultPractiseStats.getPercentile());
            }

            @Override
            public void failure(APIError error) {

            }
        });
    }

    /**
     * Reads the installed version of the browser package named below and reports whether its major
     * version, the text before the first dot, is at least 72. "72.0.3626.105" gives 72 and true; a
     * missing package, a version with no dot or a non-numeric prefix throws and leaves the result
     * false.
     */
    private boolean isChromeUpToDate() {
        PackageInfo pInfo;
        boolean isUpToDate = false;
        try {
            pInfo = getPackageManager().getPackageInfo("com.android.chrome", 0);
            if (pInfo != null) {
                // With no dot indexOf returns -1, substring(0, -1) throws, and the catch keeps the
                // result false.
                int index = pInfo.versionName.indexOf(".");
                int version = Integer.parseInt(pInfo.versionName.substring(0, index));
                if (version >= 72) {
                    isUpToDate = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return isUpToDate;
    }

    /**
     * Same probe as isChromeUpToDate but for the system WebView package; onCreate ORs the two, so
     * either one at 72 or above is enough.
     */
    private boolean isWebViewUpToDate() {
        PackageInfo pInfo;
        boolean isWebViewUpToDate = false;
        try {
            pInfo = getPackageManager().getPackageInfo("com.google.android.webview", 0);
            if (pInfo != null) {
                int index = pInfo.versionName.indexOf(".");
                int version = Integer.parseInt(pInfo.versionName.substring(0, index));
                if (version >= 72) {
                    isWebViewUpToDate = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return isWebViewUpToDate;
    }

    /**
     * Leaves this test for the entry before it in contentPages; at index 0 there is nothing before
     * it and the call does nothing.
     */
    private void openPreviousContent() {
        if (currentContentIndex != 0) {
            ContentPageList contentPageList = contentPages.get(currentContentIndex - 1);
            // A conId of 0 marks a test entry, which goes through CourseNavigator with the whole
            // list and its index; any other entry opens ContentPageActivity.
            if (contentPageList.getConId() == 0) {
                // finish comes before the next screen starts, so the back stack does not return to
                // this test.
                finish();
                Gson gson = new Gson();
                CourseNavigator.navigateToContent(TestActivity.this, contentPageList.getQuizGuid(), "", contentPageList.getCourseId(), gson.toJson(contentPages), contentPages.indexOf(contentPageList));
            } else {
                finish();
                overridePendingTransition(0, 0);
                Intent intent = new Intent(TestActivity.this, ContentPageActivity.class);
                Bundle bundle = new Bundle();
                bundle.putLong("conId", contentPageList.getConId());
                bundle.putString("contentType", contentPageList.getContentType());
                Gson gson = new Gson();
                bundle.putString("docsVideosList", gson.toJson(contentPages));
                // The extras use the same keys onCreate reads here ("docsVideosList", "position"),
                // so the opened screen receives the list and its own index, one less than this
                // one.
                bundle.putInt("position", currentContentIndex - 1);
                bundle.putString("click_src", "Test Screen Previous Button");
                intent.putExtras(bundle);
                startActivity(intent);
                AppUtils.logContentOpen(TestActivity.this, TestActivity.class.getSimpleName(), contentPageList.getContentType());
            }
        }
    }

    /**
     * Opens a dialog for reporting a problem with the question on screen; the question is captured
     * when the dialog opens, so paging behind it does not change what is reported.
     */
    private void showReportDialog() {
        final Question reportedQuestion = questions.get(questionPager.getCurrentItem());
        analytics.logEvent("TestScr_report_ques_btn_click", null);
        final ReportDialogBinding binding = ReportDialogBinding.inflate(getLayoutInflater());
        final AlertDialog dialog = new MaterialAlertDialogBuilder(this, com.valmerix.class6.R.style.MyRounded_MaterialComponents_MaterialAlertDialog).setView(binding.getRoot()).create();
        binding.submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String message = binding.messageInput.getText().toString().trim();
                // An empty or blank message only shows a toast and keeps the dialog open; the
                // request is sent only after the dialog is dismissed with text.
                if (!TextUtils.isEmpty(message)) {
                    dialog.dismiss();
                    CommonParams commonParams = new CommonParams.Builder()
                            .add("token", sessionManager.getToken())
                            .add("apiKey", "YOUR_API_KEY")
                            .add("QuestionId", reportedQuestion.getId())
                            .add("ErrorMessage", message)
                            .build();
                    RestClient.getNewApiInterface().reportQuestion(commonParams.getMap()).enqueue(new ResponseResolver<StatusMessage>(TestActivity.this, true, true, "Test_ReportQuestion", commonParams.toString()) {
                        @Override
                        public void success(StatusMessage statusMessage) {
                            // A 200 status means the report was accepted; any other status shows
                            // the server's header and message, falling back to the error string
                            // for the title.
                            if (statusMessage.getStatus() == 200) {
                                Toast.makeText(TestActivity.this, "Thank you for reporting. \nWe will be asking the teacher to check this again in the next 7 days.", Toast.LENGTH_LONG).show();
                            } else {
                                String title = !TextUtils.isEmpty(statusMessage.getHeaderText()) ? statusMessage.getHeaderText() : getString(com.valmerix.class6.R.string.error);
                                DialogHelper.getInstance(TestActivity.this).show(title, statusMessage.getMessage(), getString(com.valmerix.class6.R.string.okay), false, new DialogHelper.DialogActionListener() {
                                    @Override
                                    public void onAction() {
                                        // Pressing okay on the error reopens a fresh report dialog
                                        // for the same question, with an empty text box.
                                        showReportDialog();
                                    }
                                });
                            }
                        }

                        @Override
                        public void failure(APIError error) {

                        }
                    });
                } else {
                    Toast.makeText(TestActivity.this, "Please give some explanation", Toast.LENGTH_SHORT).show();
                }
            }
        });
        binding.cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        try {
            // Showing a dialog on a finishing or destroyed activity would throw, so the show is
            // skipped in that case and any other failure is only logged.
            if (!isFinishing() && !isDestroyed()) {
                dialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes "attempted/total", for example "3/10", using countAttempted, which includes both
     * answered and graded states.
     */
    private void updateAttemptedCount() {
        attemptedCountText.setText(countAttempted() + "/" + questions.size());
    }

    /**
     * Writes "correct/total" from state 5 only; callers invoke it only in review mode, where
     * grading produces that state.
     */
    private void updateCorrectCount() {
        correctCountText.setText(countCorrect() + "/" + questions.size());
    }

    /**
     * Rebuilds the section tabs from a map of section name to the first question of that section;
     * the loaders pass a LinkedHashMap, so tabs appear in the order sections first occur in the
     * list.
     */
    private void setupSectionTabs(final HashMap<String, Question> sectionQuestions) {
        // The old listener is detached before tabs are removed and added, because adding the first
        // tab can select it and would otherwise fire a save and a jump.
        sectionTabs.removeOnTabSelectedListener(sectionTabListener);
        sectionTabs.removeAllTabs();
        for (String section : sectionQuestions.keySet()) {
            sectionTabs.addTab(sectionTabs.newTab().setText(section));
        }
        // Taken from the same key set that produced the tabs, so a tab's position indexes straight
        // into this list.
        sectionNames = new ArrayList<>(sectionQuestions.keySet());
        sectionTabListener = new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                //Handle Section Tabs Separately
                questionEndTime = System.currentTimeMillis();
                long timeTaken = questionEndTime - questionStartTime;
                Logger.debug(logTag, "Tab Change Submit Question");
                // Leaving by tab saves the current page first, like every other navigation path.
                saveAnswer(timeTaken, questionPager.getCurrentItem());
                updateAttemptedCount();

                try {
                    // The tab's section gives its first question, and indexOf finds that
                    // question's page; any lookup failure is logged and the pager stays where it
                    // is.
                    Question question = sectionQuestions.get(sectionNames.get(tab.getPosition()));
                    int index = questions.indexOf(question);
                    questionPager.setCurrentItem(index);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        };
        sectionTabs.addOnTabSelectedListener(sectionTabListener);
    }

    /**
     * Posts a level-up notification that opens LevelActivity for the current user, creating the
     * notification channel first if AppUtils reports it disabled.
     */
    final void sendLevelUpNotification() {
        Random rand = new Random();
        // The id is drawn from 1 to 50, so a later notification that draws the same id replaces
        // this one.
        int notificationId = rand.nextInt(50) + 1;
        if (!AppUtils.isChannelEnabled(this, AppUtils.NOTIFICATION_CHANNEL_ID))
            AppUtils.createNotificationChannel(this);
        Intent intent = new Intent(this, LevelActivity.class);
        intent.putExtra("userId", String.valueOf(sessionManager.getUserId()));
        // The request code is also drawn from 1 to 50; FLAG_ONE_SHOT lets the pending intent fire
        // once.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, rand.nextInt(50) + 1, intent, PendingIntent.FLAG_ONE_SHOT);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, AppUtils.NOTIFICATION_CHANNEL_ID)
                        .setSmallIcon(com.valmerix.class6.R.drawable.ic_valmerix_notification)
                        .setContentTitle("Level Up!!")
                        .setContentText("Your level has been increased for attempting 3 tests")
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setLargeIcon(BitmapFactory.decodeResource(getResources(), com.valmerix.class6.R.drawable.notification_large))
                        .setContentIntent(pendingIntent);

        NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
        style.setBigContentTitle("Level Up!!");
        style.bigText("Your level has been increased for attempting 3 tests");
        notificationBuilder.setStyle(style);

        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            try {
                notificationManager.notify(notificationId, notificationBuilder.build());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Confirms submission in the timed mode, showing answered, unanswered and marked counts and,
     * when many questions are left, a warning with the time remaining.
     */
    private void showSubmitDialog(final int position) {
        try {
            String warningText = "";
            Question question = questions.get(position);
            // Brings the current question's state in line with its answer before counting. An
            // answer turns 9 or 99999 into 99 and 9999 into 999; no answer turns 99 or 99999 into
            // 9 and 999 into 9999. This mirrors saveAnswer without grading or a server call.
            if (!question.getAnswerString().isEmpty()) {
                if (question.getState() == 9 || question.getState() == 99999) {
                    question.setState(99);
                } else if (question.getState() == 9999) {
                    question.setState(999);
                }
            } else {
                if (question.getState() == 99 || question.getState() == 99999) {
                    question.setState(9);
                } else if (question.getState() == 999) {
                    question.setState(9999);
                }
            }
            // The list already holds this object, so set replaces it with itself; the state change
            // above is what the counts below see.
            questions.set(position, question);
            View dialogView = LayoutInflater.from(TestActivity.this).inflate(com.valmerix.class6.R.layout.dialog_onetime_count, null);
            TextView attemptedView = dialogView.findViewById(com.valmerix.class6.R.id.tvAttemptedCount);
            TextView unattemptedView = dialogView.findViewById(com.valmerix.class6.R.id.tvUnAttemptedCount);
            TextView markedView = dialogView.findViewById(com.valmerix.class6.R.id.tvMarkedCount);
            // %02d pads to two digits, so 3 shows as "03" and 12 as "12".
            attemptedView.setText(String.format("%02d", countAttempted()));
            unattemptedView.setText(String.format("%02d", countUnattempted()));
            markedView.setText(String.format("%02d", countMarked()));
            int totalCount = questions.size();
            int unattemptedCount = countUnattempted();
            SpannableString warningMessage = new SpannableString("");
            // The warning appears only when more than a quarter of the questions are unanswered,
            // using integer division: with 10 questions 10 / 4 = 2, so 3 or more unanswered
            // trigger it.
            if (unattemptedCount > totalCount / 4) {
                // Between one minute and one hour the warning gives whole minutes left, so 754,000
                // ms reads "12 minutes".
                if (remainingMillis > 60000L && remainingMillis < 3600000L) {
                    warningText = String.format("Are you sure you want to submit? You still have " + unattemptedCount + " questions and %d minutes left!", TimeUnit.MILLISECONDS.toMinutes(remainingMillis));
                } else if (remainingMillis > 3600000L) {
                    // Above one hour it gives hours and the leftover minutes; 5,400,000 ms is 1
                    // hour 30 minutes, and the singular wording is used only when the hour count
                    // is exactly 1.
                    if ((TimeUnit.MILLISECONDS.toHours(remainingMillis) == 1)) {
                        warningText = String.format("Are you sure you want to submit? You still have " + unattemptedCount + " questions and %d hour %d minutes left!", TimeUnit.MILLISECONDS.toHours(remainingMillis), TimeUnit.MILLISECONDS.toMinutes(remainingMillis) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(remainingMillis)));
                    } else {
                        warningText = String.format("Are you sure you want to submit? You still have " + unattemptedCount + " questions and %d hours %d minutes left!", TimeUnit.MILLISECONDS.toHours(remainingMillis), TimeUnit.MILLISECONDS.toMinutes(remainingMillis) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(remainingMillis)));
                    }
                } else {
                    // Time at or below one minute, or exactly one hour, leaves the warning empty,
                    // and the title then falls back to the plain submit string.
                    warningText = "";
                }
                // The question up to and including "?" is drawn bold and the rest in the regular
                // typeface at 94 % size, so the time left reads as a secondary line.
                warningMessage = new SpannableString(warningText);
                warningMessage.setSpan(new CustomTypefaceSpan("", boldTypeface), 0, warningText.indexOf("?") + 1, 0);
                warningMessage.setSpan(new CustomTypefaceSpan("", regularTypeface), warningText.indexOf("?") + 1, warningText.length(), 0);
                warningMessage.setSpan(new RelativeSizeSpan(0.94f), warningText.indexOf("?") + 1, warningText.length(), 0);
            }
            TextView titleTextView = new TextView(TestActivity.this);
            titleTextView.setTypeface(boldTypeface);
            // The span text is used only when a warning was built; otherwise the title is the
            // plain resource string.
            titleTextView.setText(TextUtils.isEmpty(warningText) ? getString(com.valmerix.class6.R.string.warning_submit_test) : warningMessage);
            titleTextView.setTextColor(ContextCompat.getColor(TestActivity.this, com.valmerix.class6.R.color.pure_black));
            titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17.8f);
            titleTextView.setLineSpacing(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 7.9f, getResources().getDisplayMetrics()), 1);

            int padding = DimenUtil.dpToPx(20);
            titleTextView.setPaddingRelative(padding, padding, padding, DimenUtil.dpToPx(10));
            // The dialog cannot be cancelled by back or outside taps, so the user must pick submit
            // or cancel and the pager state stays consistent.
            activeDialog = new MaterialAlertDialogBuilder(TestActivity.this, com.valmerix.class6.R.style.MyRounded_MaterialComponents_MaterialAlertDialog)
                    .setCustomTitle(titleTextView)
                    .setView(dialogView)
                    .setPositiveButton("SUBMIT", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                            // Submission goes ahead only when a countdown exists, which only the
                            // timed branch of startPracticeTest creates; the timer is cancelled
                            // first so onFinish cannot call endTest a second time.
                            if (countDownTimer != null) {
                                countDownTimer.cancel();
                                questionEndTime = System.currentTimeMillis();
                                long timeTaken = questionEndTime - questionStartTime;
                                analytics.logEvent("TestScr_test_submit_btn_click", null);
                                endTest(timeTaken, questionPager.getCurrentItem(), getString(com.valmerix.class6.R.string.submitting));
                            }
                        }
                    })
                    .setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // Cancel hands control back to the question adapter before the dialog
                            // closes.
                            questionAdapter.resumeQuestion();
                            dialogInterface.dismiss();
                        }
                    })
                    .setCancelable(false)
                    .create();
            // The buttons are styled after show because AlertDialog creates them when it is shown,
            // and getButton returns null before that; the null checks cover the case where show
            // was skipped.
            try {
                if (!isFinishing() && !isDestroyed()) {
                    activeDialog.show();
                }
                Button positiveButton = activeDialog.getButton(DialogInterface.BUTTON_POSITIVE);
                if (positiveButton != null) {
                    positiveButton.setTypeface(boldTypeface);
                    positiveButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13.0f);
                    positiveButton.setTextColor(ContextCompat.getColor(this, com.valmerix.class6.R.color.darkest_blue_new));
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) positiveButton.setLetterSpacing(0.04f);
                }
                Button negativeButton = activeDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                if (negativeButton != null) {
                    negativeButton.setTypeface(semiBoldTypeface);
                    negativeButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13.0f);
                    negativeButton.setTextColor(ContextCompat.getColor(TestActivity.this, com.valmerix.class6.R.color.gray));
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                        negativeButton.setLetterSpacing(0.04f);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(TestActivity.this, com.valmerix.class6.R.string.something_went_wrong, Toast.LENGTH_SHORT).show();
        }
    }

    @SuppressLint("DefaultLocale")
    private void showResultDialog(final int position, String rankText, String percentileText) {
        // Elapsed time since the test started minus the time the activity spent stopped, which
        // onStart adds into pausedDuration.
        long timeTaken = System.currentTimeMillis() - testStartTime - pausedDuration;
        Question question = questions.get(position);
        // Normalises the current question as saveAnswer does: in the timed mode an answer moves 9
        // or 99999 to 99; in review mode the answer is graded to 5 with +marks or 55 with
        // -negative, the keys being compared case-insensitively and "N" treated as no answer.
        if (!question.getAnswerString().isEmpty()) {
            if (question.getState() == 9 || question.getState() == 99999) {
                if (!isReviewMode) {
                    question.setState(99);
                } else if (!TextUtils.isEmpty(question.getAnswer()) && !TextUtils.isEmpty(question.getAnswerString()) && !question.getAnswerString().equalsIgnoreCase("N")) {
                    // For example, key "b" and answer "B" give state 5 and a score of
                    // Double.parseDouble(marks), while key "b" and answer "c" give 55 and minus
                    // the negative marks.
                    if (question.getAnswer().equalsIgnoreCase(question.getAnswerString())) {
                        question.setState(5);
                        question.setScore(Double.parseDouble(question.getMarks()));
                    } else {
                        question.setState(55);
                        question.setScore(0 - Double.parseDouble(question.getNegative()));
                    }
                }
            } else if (question.getState() == 9999) {
                question.setState(999);
            }
        } else {
            if (question.getState() == 99 || question.getState() == 99999) {
                question.setState(9);
            } else if (question.getState() == 999) {
                question.setState(9999);
            }
        }
        // As in showSubmitDialog, the list already holds this object; the state change is what the
        // counts below read.
        questions.set(position, question);
        ResultSummaryBinding binding = ResultSummaryBinding.inflate(getLayoutInflater());
        // Accuracy over attempted questions, in integer percent with a guard for zero attempts: 7
        // correct of 9 attempted gives 700 / 9 = 77.
        long score = countAttempted() != 0 ? (countCorrect() * 100) / countAttempted() : 0;
        // Score over all counted questions, attempted plus unattempted: 7 correct with 9 attempted
        // and 1 unattempted gives 700 / 10 = 70; this value picks the headline below.
        long overScore = (countCorrect() * 100) / (countUnattempted() + countAttempted());
        String userName = "";
        try {
            // Only the first word of the user's name is used; any failure leaves the greeting name
            // empty.
            userName = sessionManager.getUserName().split(" ")[0];
        } catch (Exception e) {
            e.printStackTrace();
        }
        binding.correctText.setText(String.format("%02d", countCorrect()));
        binding.incorrectText.setText(String.format("%02d", countIncorrect()));
        binding.attemptedText.setText(String.format("%02d", countAttempted()));
        // Rank and percentile appear only when fetchPracticeResultStats supplied both;
        // showResultDialog called with empty strings hides that row.
        if (!TextUtils.isEmpty(rankText) && !TextUtils.isEmpty(percentileText)) {
            SpannableString rankSpannable = new SpannableString(rankText);
            // Only the total after the slash is set in the regular typeface, so in "12/340" the
            // rank 12 keeps the layout's bolder face.
            rankSpannable.setSpan(new CustomTypefaceSpan("", regularTypeface), rankText.indexOf("/") + 1, rankText.length(), 0);
            binding.rankValueText.setText(rankSpannable);
            binding.percentileText.setText(percentileText);
            binding.rankLayout.setVisibility(View.VISIBLE);
            binding.rankDivider.setVisibility(View.VISIBLE);
        } else {
            binding.rankLayout.setVisibility(View.GONE);
            binding.rankDivider.setVisibility(View.GONE);
        }

        // The numerator below is the unattempted count, so unattemptedPercent is the unattempted
        // share in percent. 2 unattempted of 10 gives 20.0.
        double attempted = countAttempted();
        double totalQuestions = attempted + countUnattempted();
        double total = 100;
        double unattemptedTimes100 = countUnattempted() * total;
        double unattemptedPercent = unattemptedTimes100 / totalQuestions;

        binding.scorePercentText.setText(String.format("%d%%", score));
        // When half or more of the questions are unanswered the grade tiers are skipped and the
        // user is told to attempt more; otherwise overScore picks the tier at 90, 70, 50 and 20.
        if (unattemptedPercent < 50.0) {
            // Tiers are checked from the top, so an overScore of 70 lands in the second tier and
            // 19 falls through to the last one.
            if (overScore >= 90) {
                binding.headlineText.setText("Brilliant attempt, " + userName);
                binding.messageText.setText("Keep up the good work and no goal is too big for you!");
            } else if (overScore >= 70) {
                binding.headlineText.setText("Good work, " + userName);
                binding.messageText.setText("Just a little away from perfection. We're sure you will get it next time!");
            } else if (overScore >= 50) {
                binding.headlineText.setText("Not a bad attempt " + userName);
                binding.messageText.setText("But you can definitely do better, you have it in you to shine brighter, never forget that and YOU will reach perfection!");
            } else if (overScore >= 20) {
                binding.headlineText.setText(userName + ", trying makes you perfect!");
                binding.messageText.setText("And people who keep on trying, never fail! Just come back at this again after learning a bit more!");
            } else {
                binding.headlineText.setText("Hey " + userName + "!");
                String warningText = "<b>Don't worry about this!</b> Probably try this again with a bit more revision and you will do well, we're sure!";
                binding.messageText.setText(AppUtils.fromHtml(warningText));
            }
        } else {
            binding.headlineText.setText("Hey " + userName + "!");
            String warningText = "<b>Attempt more questions</b> to improve your score - the more you attempt, the better you get!";
            binding.messageText.setText(AppUtils.fromHtml(warningText));
        }

        // Time taken is shown in the largest fitting units: 45,000 ms as "45s", 754,000 ms as "12m
        // 34s".
        if (timeTaken < 60000L) {
            binding.timeText.setText(String.format("%ds", TimeUnit.MILLISECONDS.toSeconds(timeTaken)));
        } else if (timeTaken < 3600000L) {
            binding.timeText.setText(String.format("%dm %ds", TimeUnit.MILLISECONDS.toMinutes(timeTaken), TimeUnit.MILLISECONDS.toSeconds(timeTaken) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(timeTaken))));
        } else if (timeTaken > 3600000L) {
            // 3,725,000 ms is 3,725 s, which is 1 h plus 125 s and shows as "1h 2m 5s".
            binding.timeText.setText(String.format("%dh %dm %ds", TimeUnit.MILLISECONDS.toHours(timeTaken), TimeUnit.MILLISECONDS.toMinutes(timeTaken) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(timeTaken)), TimeUnit.MILLISECONDS.toSeconds(timeTaken) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(timeTaken))));
        }

        // questionCount is -1 unless the "count" extra was supplied, which happens only for
        // dynamic tests, so it decides which title the summary shows.
        binding.summaryTitleText.setText(questionCount != -1 ? "Dynamic Test session summary" : getString(com.valmerix.class6.R.string.practise_test_instructions));
        activeDialog = new MaterialAlertDialogBuilder(TestActivity.this, com.valmerix.class6.R.style.MyRounded_MaterialComponents_MaterialAlertDialog)
                .setView(binding.getRoot())
                .setCancelable(false)
                .create();
        binding.retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Retry calls endTest with zero time; in review mode, the only mode that opens
                // this dialog, endTest either finishes or opens the up-next sheet.
                activeDialog.dismiss();
                endTest(0, position, getString(com.valmerix.class6.R.string.loading));
            }
        });
        // Close returns to the test so the user can keep reviewing after seeing the summary.
        binding.closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                questionAdapter.resumeQuestion();
                activeDialog.dismiss();
            }
        });
        try {
            if (!isFinishing() && !isDestroyed()) {
                activeDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unanswered means state 9, 99999 or 9999, so marked questions without an answer count here as
     * well as in countMarked.
     */
    public int countUnattempted() {
        int unattemptedCount = 0;
        for (Question question : questions) {
            if (question.getState() == 9 || question.getState() == 99999 || question.getState() == 9999)
                unattemptedCount++;
        }
        return unattemptedCount;
    }

    /**
     * Attempted means answered (99), graded (5 or 55) or marked with an answer (999).
     */
    public int countAttempted() {
        int attemptedCount = 0;
        for (Question question : questions)
            if (question.getState() == 99 || question.getState() == 5 || question.getState() == 55 || question.getState() == 999)
                attemptedCount++;
        return attemptedCount;
    }

    /**
     * Only locally graded correct answers (state 5) count, so this stays at 0 in the timed mode.
     */
    public int countCorrect() {
        int correctCount = 0;
        for (Question question : questions)
            if (question.getState() == 5)
                correctCount++;
        return correctCount;
    }

    /**
     * Only locally graded wrong answers (state 55) count.
     */
    public int countIncorrect() {
        int incorrectCount = 0;
        for (Question question : questions)
            if (question.getState() == 55)
                incorrectCount++;
        return incorrectCount;
    }

    /**
     * Marked means 999 or 9999 whether or not there is an answer.
     */
    public int countMarked() {
        int markedCount = 0;
        for (Question question : questions)
            if (question.getState() == 9999 || question.getState() == 999)
                markedCount++;
        return markedCount;
    }

    /**
     * Starts a countdown ticking every second from the server's remaining time and keeps it in
     * countDownTimer so submit and onDestroy can cancel it.
     */
    private void startCountDown(int millis) {
        countDownTimer = new CountDownTimer(millis, 1000) {
            @Override
            public void onTick(long l) {
                // Cached for showSubmitDialog, which words its warning from the last tick.
                remainingMillis = l;
                // From one hour up the clock shows hh:mm:ss, below that mm:ss; 3,725,000 ms shows
                // "01:02:05" and 125,000 ms shows "02:05".
                timerText.setText(l / 1000 / 60 / 60 > 0 ? String.format(Locale.ENGLISH, "%02d:%02d:%02d", TimeUnit.MILLISECONDS.toHours(l), TimeUnit.MILLISECONDS.toMinutes(l) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(l)), TimeUnit.MILLISECONDS.toSeconds(l) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(l))) :
                        String.format(Locale.ENGLISH, "%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(l) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(l)), TimeUnit.MILLISECONDS.toSeconds(l) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(l))));
            }

            @Override
            public void onFinish() {
                timerText.setText(com.valmerix.class6.R.string.time_up);
                questionEndTime = System.currentTimeMillis();
                long timeTaken = questionEndTime - questionStartTime;
                Logger.debug(logTag, "Timer finish End Quiz Click");
                // When time runs out the test ends as if submitted, with the time spent on the
                // current page.
                endTest(timeTaken, questionPager.getCurrentItem(), getString(com.valmerix.class6.R.string.loading));
            }
        }.start();
    }

    /**
     * Clearing the field after cancel lets the method be called more than once.
     */
    final void cancelCountDown() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    /**
     * Hides the soft keyboard of whatever view has focus, so text typed on one question does not
     * keep the keyboard open on the next.
     */
    public void hideKeyboard() {
        if (getCurrentFocus() != null) {
            InputMethodManager inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            if (inputManager != null)
                inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }


    /**
     * Loads preferences, fonts, extras and views, wires the pager and buttons, then starts one of
     * the three loaders or shows an error placeholder when no loader's extras are present.
     */
    @Override
    @SuppressLint("ApplySharedPref")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is applied before setContentView so the layout is inflated with it.
        AppUtils.applyTheme(TestActivity.this);
        setContentView(com.valmerix.class6.R.layout.activity_test);
        // Three stores are used: "user_level" keeps the lifetime test count, "test_attempt_pref"
        // keeps today's attempt count and its date, and "pref_practise_test" keeps the resume
        // point written by onDestroy.
        levelPrefs = getSharedPreferences("user_level", Context.MODE_PRIVATE);
        // Read before any load so the limit check below knows how many tests were started before.
        testCount = levelPrefs.getInt("test", 0);
        userPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        attemptPrefs = getSharedPreferences("test_attempt_pref", Context.MODE_PRIVATE);
        practisePrefs = getSharedPreferences("pref_practise_test", Context.MODE_PRIVATE);
        boldTypeface = Typeface.createFromAsset(getAssets(), "fonts/Lato-Black.ttf");
        semiBoldTypeface = Typeface.createFromAsset(getAssets(), "fonts/Lato-Bold.ttf");
        regularTypeface = Typeface.createFromAsset(getAssets(), "fonts/Lato-Regular.ttf");
        sessionManager = new UserSession(this);
        // Users with no stored user object are treated as not subscribed.
        isSubscribed = sessionManager.getUser() != null && sessionManager.getUser().isSubscribed();
        analytics = FirebaseAnalytics.getInstance(this);
        questions = new ArrayList<>();
        catId = userPrefs.getString("catId", "0");
        catName = userPrefs.getString("catName", "0");
        swipeHintHandler = new Handler();
        loadingHandler = new Handler();
        // Without extras all these fields keep their defaults, quizGuid and topicId stay null, and
        // the routing below ends at the error placeholder.
        if (getIntent().getExtras() != null) {
            quizGuid = getIntent().getExtras().getString("quizGuid", "");
            courseId = getIntent().getExtras().getString("courseId", "");
            // position and count default to -1, which later code reads as "not part of a content
            // list" and "not a dynamic test".
            currentContentIndex = getIntent().getExtras().getInt("position", -1);
            questionCount = getIntent().getExtras().getInt("count", -1);
            questionLevel = getIntent().getExtras().getInt("quesLevel", 0);
            testName = getIntent().getExtras().getString("name", "");
            subCourseId = getIntent().getExtras().getString("subCourseId", "");
            Gson gson = new Gson();
            // A missing list becomes the JSON of an empty list, so contentPages is parsed to an
            // empty list rather than null whenever extras exist.
            contentPages = gson.fromJson(getIntent().getExtras().getString("docsVideosList", gson.toJson(new ArrayList<ContentPageList>())),
                    new TypeToken<ArrayList<ContentPageList>>() {
                    }.getType());
            isSecondAttempt = getIntent().getExtras().getBoolean("secondAttempt", false);
            topicId = getIntent().getExtras().getString("topicId", "");
        }
        // Probed once here and passed to each QuestionPagerAdapter built later.
        hasRecentWebView = isChromeUpToDate() || isWebViewUpToDate();

        retryText = findViewById(com.valmerix.class6.R.id.tvRetry);
        tryAgainText = findViewById(com.valmerix.class6.R.id.tvTryAgain);
        TextView correctLabelText = findViewById(com.valmerix.class6.R.id.tvCorrectLabel);
        TextView attemptedLabelText = findViewById(com.valmerix.class6.R.id.tvAttemptedLabel);
        TextView timeLabelText = findViewById(com.valmerix.class6.R.id.tvTimeLabel);
        TextView timeStartLabelText = findViewById(com.valmerix.class6.R.id.tvStartingOnLabel);
        TextView timeEndLabelText = findViewById(com.valmerix.class6.R.id.tvEndingOnLabel);
        TextView markedText = findViewById(com.valmerix.class6.R.id.tvMarkedLabel);
        TextView selectedText = findViewById(com.valmerix.class6.R.id.tvCurrentLabel);
        TextView correctText = findViewById(com.valmerix.class6.R.id.tvCorrect);
        TextView incorrectText = findViewById(com.valmerix.class6.R.id.tvIncorrect);

        sectionTabs = findViewById(com.valmerix.class6.R.id.tabs);
        optionsButton = findViewById(com.valmerix.class6.R.id.ivOpen);
        submitButton = findViewById(com.valmerix.class6.R.id.ivSubmit);
        ImageView shareButton = findViewById(com.valmerix.class6.R.id.ivShare);
        ImageView homeButton = findViewById(com.valmerix.class6.R.id.ivGoToLearnTab);
        ImageView settingsButton = findViewById(com.valmerix.class6.R.id.ivSettings);
        nextButton = findViewById(com.valmerix.class6.R.id.ivNext);
        timeLeftLayout = findViewById(com.valmerix.class6.R.id.llTimeLeft);
        timeTakenLayout = findViewById(com.valmerix.class6.R.id.llTimeTaken);
        correctLayout = findViewById(com.valmerix.class6.R.id.llCorrect);
        correctIncorrectLayout = findViewById(com.valmerix.class6.R.id.llCorrectInCorrect);
        noInternetLayout = findViewById(com.valmerix.class6.R.id.llNoInternet);
        limitLayout = findViewById(com.valmerix.class6.R.id.llLimit);
        LinearLayout slidingPanelView = findViewById(com.valmerix.class6.R.id.drag_view);
        progressWheel = findViewById(com.valmerix.class6.R.id.progress_wheel);
        placeholderLayout = findViewById(com.valmerix.class6.R.id.rlPlaceholder);
        mainLayout = findViewById(com.valmerix.class6.R.id.rlMainLayout);
        attemptedLayout = findViewById(com.valmerix.class6.R.id.llAttempted);
        bottomBarLayout = findViewById(com.valmerix.class6.R.id.rlBottomBar);
        RelativeLayout topToolbar = findViewById(com.valmerix.class6.R.id.toolbar);
        timerText = findViewById(com.valmerix.class6.R.id.tvTimer);
        correctCountText = findViewById(com.valmerix.class6.R.id.tvCorrectCount);
        limitText = findViewById(com.valmerix.class6.R.id.tvLimit);
        limitMessageText = findViewById(com.valmerix.class6.R.id.tvLimitMessage);
        placeholderText = findViewById(com.valmerix.class6.R.id.tvPlaceholder);
        attemptedCountText = findViewById(com.valmerix.class6.R.id.tvAttemptedCount);
        swipeHintText = findViewById(com.valmerix.class6.R.id.tvSwipe);
        shareTestText = findViewById(com.valmerix.class6.R.id.tvShareTest);
        titleText = findViewById(com.valmerix.class6.R.id.tvTitle);
        resetTestText = findViewById(com.valmerix.class6.R.id.tvResetTest);
        otherOptionsLabel = findViewById(com.valmerix.class6.R.id.tvOtherOptions);
        learnMoreCard = findViewById(com.valmerix.class6.R.id.cvLearnMore);
        questionPager = findViewById(com.valmerix.class6.R.id.viewPager);
        numbersRecycler = findViewById(com.valmerix.class6.R.id.rvNumbers);
        numbersGrid = findViewById(com.valmerix.class6.R.id.gridView);
        slidingPanel = findViewById(com.valmerix.class6.R.id.sliding_layout);
        timeTakenChronometer = findViewById(com.valmerix.class6.R.id.cTimeTaken);

        // Only the night-mode bits of uiMode are kept; undefined is treated as light mode.
        int nightModeFlags = getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        switch (nightModeFlags) {
            case Configuration.UI_MODE_NIGHT_YES:
                isDarkMode = true;
                break;
            case Configuration.UI_MODE_NIGHT_NO:
            case Configuration.UI_MODE_NIGHT_UNDEFINED:
                isDarkMode = false;
                break;
        }

        // The strip scrolls sideways; onPageSelected later swaps in a fresh manager of the same
        // kind.
        LinearLayoutManager llm = new LinearLayoutManager(this);
        llm.setOrientation(LinearLayoutManager.HORIZONTAL);
        numbersRecycler.setLayoutManager(llm);

        // Both number adapters hold the same list object as this activity, so the loaders' clear
        // and addAll are seen by them after a notify.
        numbersAdapter = new NumberListAdapter(questions);
        numbersRecycler.setAdapter(numbersAdapter);
        gridAdapter = new NumberGridAdapter(questions);

        // Keeps tabs and number views in step with the pager and saves answers when the user drags
        // between pages.
        questionPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            // Starts at 0, the page every loader opens first, and tracks the last selected page to
            // detect section changes.
            int previousPosition;

            @Override
            public void onPageSelected(int i) {
                // Only when the section changes is the matching tab selected, with the listener
                // detached so this selection does not save and move the pager again.
                if (sectionNames != null && sectionTabs != null && !questions.get(previousPosition).getSection().equalsIgnoreCase(questions.get(i).getSection())) {
                    String currentSection = questions.get(i).getSection();
                    int sectionIndex = sectionNames.indexOf(currentSection);
                    TabLayout.Tab currentTab = sectionTabs.getTabAt(sectionIndex);
                    sectionTabs.removeOnTabSelectedListener(sectionTabListener);
                    if (currentTab != null)
                        currentTab.select();
                    sectionTabs.addOnTabSelectedListener(sectionTabListener);
                }
                previousPosition = i;

                // Reset on every page so the new question's scroll handling starts fresh.
                QuestionPagerAdapter.resetScrollState();

                currentQuestion = i;
                // Viewing a question in state 99999 turns it into 9, so the first view changes how
                // the number views colour it.
                if (questions.get(i).getState() == 99999)
                    questions.get(i).setState(9);
                numbersAdapter.notifyDataSetChanged();
                // A new layout manager is installed before scrolling so the strip shows the
                // current number in third place: page 5 scrolls to 3, pages 0 and 1 scroll to 0.
                LinearLayoutManager llm = new LinearLayoutManager(TestActivity.this);
                llm.setOrientation(LinearLayoutManager.HORIZONTAL);
                numbersRecycler.setLayoutManager(llm);
                if (i >= 2)
                    numbersRecycler.scrollToPosition(i - 2);
                else
                    numbersRecycler.scrollToPosition(0);
                // The keyboard from a text answer is dropped whenever the page changes.
                hideKeyboard();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // A drag saves the answer of the page being left, because getCurrentItem still
                // points at it; settling starts the clock for the page being entered.
                switch (state) {
                    case ViewPager.SCROLL_STATE_DRAGGING:
                        questionEndTime = System.currentTimeMillis();
                        long timeTaken = questionEndTime - questionStartTime;
                        Logger.debug(logTag, "Drag Submit Question");
                        // In the timed mode this posts the answer, so a swipe counts as leaving
                        // the question just like the next button.
                        saveAnswer(timeTaken, questionPager.getCurrentItem());

                        updateAttemptedCount();
                        if (isReviewMode)
                            updateCorrectCount();
                        break;
                    case ViewPager.SCROLL_STATE_SETTLING:
                        questionStartTime = System.currentTimeMillis();
                        break;
                }
            }
        });
        // Keeps one page on each side alive, so neighbouring questions are not rebuilt on every
        // swipe.
        questionPager.setOffscreenPageLimit(1);
        submitButton.setOnClickListener(this);
        optionsButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        retryText.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        bottomBarLayout.setOnClickListener(this);
        shareTestText.setOnClickListener(this);
        resetTestText.setOnClickListener(this);
        homeButton.setOnClickListener(this);
        settingsButton.setOnClickListener(this);

        // The panel can stop at 90 % height; tapping the faded area hides it completely.
        slidingPanel.setAnchorPoint(0.9f);
        slidingPanel.setFadeOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                slidingPanel.setPanelState(PanelState.HIDDEN);
            }
        });

        // Loading messages escalate: the first shows after 4 s of waiting, the second 4 s after
        // that, and each loader's response removes both callbacks and dismisses the dialog.
        fetchingRunnable = new Runnable() {
            @Override
            public void run() {
                LoadingDialogHelper.show(TestActivity.this, "Downloading Questions...");
                loadingHandler.postDelayed(settingUpRunnable, 4000);
            }
        };
        settingUpRunnable = new Runnable() {
            @Override
            public void run() {
                LoadingDialogHelper.show(TestActivity.this, "Setting up Interface...");
            }
        };

        // Routing order: a quiz guid wins over a topic id, which wins over a dynamic request; a
        // dynamic request needs both a count and a course id.
        if (!TextUtils.isEmpty(quizGuid)) {
            // The first five tests, subscribers and second attempts skip the daily limit; everyone
            // else is checked against attempts made since the stored date.
            if (testCount < 5 || isSubscribed || isSecondAttempt) {
                startPracticeTest();
            } else {
                // Only this branch loads the stored count, so testAttemptedCount stays 0 for users
                // who skip the check.
                testAttemptedCount = attemptPrefs.getInt("test_attempted", 0);
                // Dates are cut to day precision by formatting and parsing back, so the difference
                // below is a whole number of days in milliseconds.
                SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
                Calendar currentCalendar = Calendar.getInstance();
                currentCalendar.setTimeInMillis(System.currentTimeMillis());

                String nowDate = dateFormat.format(currentCalendar.getTime());
                // A missing stored date defaults to today, which gives a difference of 0 and
                // stores today's date.
                String savedDate = attemptPrefs.getString("test_attempt_date", nowDate);
                try {
                    Date oldDate = dateFormat.parse(savedDate);
                    Date currentDate = dateFormat.parse(nowDate);
                    long oldTime = oldDate.getTime();
                    long difference = currentDate.getTime() - oldTime;

                    // Less than a day means the stored date is today: fewer than 5 attempts start
                    // the test, otherwise the limit screen is shown and the quiz is never
                    // requested.
                    if (difference < 86400000L) {
                        // The date is written only when the difference is exactly 0, which covers
                        // the first run when no date was stored yet.
                        if (difference == 0)
                            attemptPrefs.edit().putString("test_attempt_date", nowDate).commit();
                        if (testAttemptedCount < 5) {
                            startPracticeTest();
                        } else {
                            // The limit screen replaces the test layout; its card leads to the
                            // subscription screen and finishes this one.
                            mainLayout.setVisibility(View.GONE);
                            limitLayout.setVisibility(View.VISIBLE);
                            Bundle eventParams = new Bundle();
                            eventParams.putString("Activity", TestActivity.class.getSimpleName());
                            analytics.logEvent("MaxLimit_popup_view", eventParams);
                            limitMessageText.setText(com.valmerix.class6.R.string.test_limit_message);
                            limitText.setText(com.valmerix.class6.R.string.maximum_test_limit_reached);
                            learnMoreCard.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    AppUtils.logSubscriptionClick(TestActivity.this, "Test Screen limit popup");
                                    Bundle bundle = new Bundle();
                                    bundle.putString("catId", "0");
                                    bundle.putString("catName", "0");
                                    bundle.putString("courseId", "0");
                                    bundle.putString("source", "Test limit popup");
                                    bundle.putString("ad_text", "Maximum test attempt limit reached");
                                    final Intent intent = new Intent(TestActivity.this, SubscriptionPaymentActivity.class);
                                    // Reorder-to-front is set only when the REORDER_TASKS
                                    // permission is granted.
                                    if (ContextCompat.checkSelfPermission(TestActivity.this, Manifest.permission.REORDER_TASKS) == PackageManager.PERMISSION_GRANTED)
                                        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

                                    intent.putExtras(bundle);
                                    startActivity(intent);
                                    finish();
                                    Bundle eventParams = new Bundle();
                                    eventParams.putString("Activity", TestActivity.class.getSimpleName());
                                    analytics.logEvent("MaxLimit_popup_learn_more", eventParams);
                                }
                            });
                        }
                    } else {
                        // A stored date a day or more old starts a new day: the counter is cleared
                        // in memory and the date saved, and the first successful load then writes
                        // 0 + 1 = 1 for "test_attempted".
                        testAttemptedCount = 0;
                        attemptPrefs.edit().putString("test_attempt_date", nowDate).apply();
                        startPracticeTest();
                    }

                } catch (Exception e) {
                    // If the dates cannot be parsed the test starts anyway instead of blocking the
                    // user.
                    e.printStackTrace();
                    startPracticeTest();
                }
            }
            // Share and other-options entries appear for every practice quiz, including one that
            // hit the limit.
            shareTestText.setVisibility(View.VISIBLE);
            otherOptionsLabel.setVisibility(View.VISIBLE);
        } else if (!TextUtils.isEmpty(topicId)) {
            startTopicTest();
        } else if (questionCount != -1 && !TextUtils.isEmpty(courseId)) {
            startDynamicTest();
        } else {
            // None of the three loaders applies, so only an error message is shown.
            placeholderLayout.setVisibility(View.VISIBLE);
            placeholderText.setText(com.valmerix.class6.R.string.something_went_wrong);
            placeholderText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Loads a practice quiz by guid and course, hiding the test layout behind a spinner until the
     * server answers.
     */
    private void startPracticeTest() {
        placeholderLayout.setVisibility(View.VISIBLE);
        mainLayout.setVisibility(View.GONE);
        retryText.setVisibility(View.GONE);
        progressWheel.setVisibility(View.VISIBLE);
        progressWheel.startSpinning();
        placeholderText.setText("Setting up your test");
        //Start a handler to send loading update messages
        loadingHandler.postDelayed(fetchingRunnable, 4000);
        noInternetLayout.setVisibility(View.GONE);

        // The request identifies the quiz by course id and quiz guid plus the user's token; the
        // reply carries the questions, the remaining time and any attempt limit.
        final CommonParams params = new CommonParams.Builder()
                .add("CourseID", courseId)
                .add("quizguid", quizGuid)
                .add("token", sessionManager.getToken())
                .add("apiKey", "YOUR_API_KEY")
                .build();
        RestClient.getNewApiInterface().attemptTest(params.getMap()).enqueue(new ResponseResolver<AttemptQuiz>(TestActivity.this, "Test_Attempt", params.toString()) {
            @Override
            public void failure(APIError error) {
                Logger.debug(logTag, "Start Quiz Failure: " + quizGuid);
                // Failure stops the spinner and cancels both queued loading messages so a late
                // dialog cannot appear over the error.
                progressWheel.setVisibility(View.GONE);
                progressWheel.stopSpinning();
                loadingHandler.removeCallbacks(fetchingRunnable);
                loadingHandler.removeCallbacks(settingUpRunnable);
                LoadingDialogHelper.dismiss();
                mainLayout.setVisibility(View.GONE);
                placeholderLayout.setVisibility(View.VISIBLE);
                // With no connection, try again reruns this same loader; other errors show the
                // server's message and the retry text.
                if (error.isNoInternet()) {
                    noInternetLayout.setVisibility(View.VISIBLE);
                    tryAgainText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            TestActivity.this.startPracticeTest();
                        }
                    });
                } else {
                    placeholderText.setText(error.getMessage());
                    noInternetLayout.setVisibility(View.GONE);
                    retryText.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void success(final AttemptQuiz attemptQuiz) {
                Logger.debug(logTag, "Start Test Success: " + quizGuid);
                progressWheel.setVisibility(View.GONE);
                progressWheel.stopSpinning();
                loadingHandler.removeCallbacks(fetchingRunnable);
                loadingHandler.removeCallbacks(settingUpRunnable);
                LoadingDialogHelper.dismiss();

                // An empty question list is either an attempt limit with a message, or a generic
                // no-questions screen with a red RETRY button that the tvRetry click routes back
                // to a loader.
                if (attemptQuiz.getQuestions() == null || attemptQuiz.getQuestions().size() == 0) {
                    if (attemptQuiz.getAttemptLimit() != 0 && !TextUtils.isEmpty(attemptQuiz.getAttemptMessage())) {
                        mainLayout.setVisibility(View.GONE);
                        // A limit of 5 shows the subscription screen and a limit of 25 shows the
                        // server message; any other non-zero limit only hides the test layout.
                        if (attemptQuiz.getAttemptLimit() == 5) {
                            placeholderLayout.setVisibility(View.GONE);
                            limitLayout.setVisibility(View.VISIBLE);
                            limitMessageText.setText("You can only attempt 3 tests in the free plan but with Infinity you can attempt as many tests as you want without any limit.");
                            limitText.setText("Maximum Test limit reached for the day!");
                            learnMoreCard.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    AppUtils.logSubscriptionClick(TestActivity.this, "Test Screen limit popup");
                                    Bundle bundle = new Bundle();
                                    bundle.putString("catId", "0");
                                    bundle.putString("catName", "0");
                                    bundle.putString("courseId", "0");
                                    bundle.putString("source", "Test limit popup");
                                    bundle.putString("ad_text", "Maximum test attempt limit reached");
                                    final Intent intent = new Intent(TestActivity.this, SubscriptionPaymentActivity.class);
                                    if (ContextCompat.checkSelfPermission(TestActivity.this, Manifest.permission.REORDER_TASKS) == PackageManager.PERMISSION_GRANTED)
                                        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

                                    intent.putExtras(bundle);
                                    startActivity(intent);
                                    finish();
                                }
                            });
                        } else if (attemptQuiz.getAttemptLimit() == 25) {
                            placeholderLayout.setVisibility(View.VISIBLE);
                            placeholderText.setText(attemptQuiz.getAttemptMessage());
                            retryText.setVisibility(View.GONE);
                        }
                        return;
                    } else {
                        mainLayout.setVisibility(View.GONE);
                        placeholderLayout.setVisibility(View.VISIBLE);
                        placeholderText.setText(com.valmerix.class6.R.string.no_questions_found);
                        retryText.setVisibility(View.VISIBLE);
                        retryText.setText(com.valmerix.class6.R.string.retry);
                        retryText.setBackgroundColor(getResources().getColor(com.valmerix.class6.R.color.red));
                        retryText.setAllCaps(true);
                        return;
                    }
                }

                // The first successful practice load broadcasts a one-time activation event and
                // stores a flag so it is never sent again.
                if (!userPrefs.getBoolean("user_activation_attempt_test", false)) {
                    Intent intent = new Intent("user_activated");
                    intent.putExtra("option", "user_activation_attempt_test");
                    LocalBroadcastManager.getInstance(TestActivity.this).sendBroadcast(intent);
                    userPrefs.edit().putBoolean("user_activation_attempt_test", true).apply();
                }

                // Each successful load adds one to the lifetime count; once it reaches 5 for a
                // non-subscriber, each load also adds one to today's count, which the limit check
                // in onCreate reads next time.
                testCount++;
                levelPrefs.edit().putInt("test", testCount).apply();
                if (!isSubscribed && testCount >= 5) {
                    testAttemptedCount += 1;
                    attemptPrefs.edit().putInt("test_attempted", testAttemptedCount).apply();
                }

                // When this test sits in a content list of more than one entry, the next entry is
                // opened, or home when this is the last entry; index -1 skips this.
                if (contentPages != null && contentPages.size() > 1 && currentContentIndex != -1) {
                    if (currentContentIndex != contentPages.size() - 1)
                        AppUtils.openContentPage(TestActivity.this, contentPages.get(currentContentIndex + 1));
                    else if (currentContentIndex == contentPages.size() - 1)
                        AppUtils.openHome(TestActivity.this);
                }

                // The hint is queued 10 s out and is skipped after a reset.
                if (!isResetRequested)
                    swipeHintHandler.postDelayed(showSwipeHintRunnable, 10000);

                placeholderLayout.setVisibility(View.GONE);
                mainLayout.setVisibility(View.VISIBLE);
                // The list is filled in place rather than replaced, because the number adapters
                // hold this same object.
                questions.clear();
                questions.addAll(attemptQuiz.getQuestions());
                quizId = String.valueOf(attemptQuiz.getId());

                testTitle = attemptQuiz.getTitle();
                titleText.setText(testTitle);
                // Answers already stored on the server count as attempted, with "N" treated as no
                // answer; saveAnswer sends "N" for an empty answer.
                int attempted = 0;
                for (Question question : questions) {
                    if (!TextUtils.isEmpty(question.getUserAnswer()) && !question.getUserAnswer().equalsIgnoreCase("N"))
                        attempted++;
                }
                attemptedCountText.setText(attempted + "/" + questions.size());

                //First question start time
                questionStartTime = System.currentTimeMillis();
                testStartTime = System.currentTimeMillis();
                // A second attempt becomes review mode: the countdown is replaced by a time-taken
                // chronometer and the answers stored on the server are graded at once.
                if (isSecondAttempt) {
                    isReviewMode = true;
                    resetTestText.setVisibility(View.VISIBLE);
                    otherOptionsLabel.setVisibility(View.VISIBLE);

                    timeLeftLayout.setVisibility(View.GONE);
                    timeTakenLayout.setVisibility(View.VISIBLE);
                    timeTakenChronometer.start();
                    correctLayout.setVisibility(View.VISIBLE);

                    // Each stored answer is compared case-insensitively with the key: a match
                    // gives state 5 and +marks, a mismatch gives 55 and -negative, and "N" or
                    // empty answers are left ungraded.
                    for (Question question : questions) {
                        if (!TextUtils.isEmpty(question.getAnswer()) && !TextUtils.isEmpty(question.getUserAnswer()) && !question.getUserAnswer().equalsIgnoreCase("N")) {
                            if (question.getAnswer().equalsIgnoreCase(question.getUserAnswer())) {
                                question.setState(5);
                                question.setScore(Double.parseDouble(question.getMarks()));
                            } else {
                                question.setState(55);
                                question.setScore(0 - Double.parseDouble(question.getNegative()));
                            }
                        }
                    }
                    updateCorrectCount();
                    AppUtils.logTestStart(TestActivity.this, "Practice: " + attemptQuiz.getTitle());

                    // A saved resume point is offered only for this same quiz and only when its
                    // page lies strictly between the first page and the end.
                    String practiseQuizGuid = practisePrefs.getString("practise_quiz_guid", "");
                    final int practiseQuestionNumber = practisePrefs.getInt("practise_question_no", 0);
                    final Gson gson = new Gson();
                    // Page 0 is excluded because the pager already opens there, and a page at or
                    // past the current list size would not exist.
                    if (!TextUtils.isEmpty(practiseQuizGuid) && practiseQuizGuid.equalsIgnoreCase(quizGuid) && practiseQuestionNumber > 0 && practiseQuestionNumber < questions.size()) {
                        ConfirmDialogHelper.getInstance(TestActivity.this).show(null, "Do you want to pick up where you left off?", getString(com.valmerix.class6.R.string.yes), getString(com.valmerix.class6.R.string.no), false, new ConfirmDialogHelper.DialogCallback() {
                            @Override
                            public void onConfirm() {
                                // The saved list comes from onDestroy; if it is empty or its size
                                // differs from the fresh list, only the page is restored and the
                                // fresh answers are kept.
                                ArrayList<Question> practiseQuestions = gson.fromJson(practisePrefs.getString("practise_question_list", gson.toJson(new ArrayList<Question>())),
                                        new TypeToken<ArrayList<Question>>() {
                                        }.getType());
                                if (practiseQuestions.size() == 0 || practiseQuestions.size() != questions.size()) {
                                    questionPager.setCurrentItem(practiseQuestionNumber);
                                    return;
                                }
                                // Otherwise the saved questions replace the fresh ones in the
                                // shared list, and grading uses the locally entered answer string
                                // rather than the server copy.
                                questions.clear();
                                questions.addAll(practiseQuestions);
                                for (Question question : questions) {
                                    if (!TextUtils.isEmpty(question.getAnswer()) && !TextUtils.isEmpty(question.getAnswerString()) && !question.getAnswerString().equalsIgnoreCase("N")) {
                                        if (question.getAnswer().equalsIgnoreCase(question.getAnswerString())) {
                                            question.setState(5);
                                            question.setScore(Double.parseDouble(question.getMarks()));
                                        } else {
                                            question.setState(55);
                                            question.setScore(0 - Double.parseDouble(question.getNegative()));
                                        }
                                    }
                                }
                                updateCorrectCount();
                                updateAttemptedCount();
                                // The callback runs after the user answers the dialog, by which
                                // point questionAdapter has been created further down this
                                // handler, so refresh redraws the restored answers.
                                questionAdapter.refresh();
                                questionPager.setCurrentItem(practiseQuestionNumber);
                            }

                            @Override
                            public void onCancel() {

                            }
                        });
                    }
                } else {
                    // Remaining seconds become whole milliseconds, rounded up: 1,799.5 s gives
                    // 1,799,500 ms.
                    int millis = (int) Math.ceil(attemptQuiz.getRemainingSeconds() * 1000d);

                    timeLeftLayout.setVisibility(View.VISIBLE);
                    correctLayout.setVisibility(View.GONE);
                    correctIncorrectLayout.setVisibility(View.GONE);
                    attemptedLayout.setVisibility(View.VISIBLE);

                    startCountDown(millis);
                    // Answers stored on the server are written back into the question: choice
                    // types 1 and 2 through markAnswer, text types 3 to 5 through editTextAnswer,
                    // and the state is then set to 99 whatever the type.
                    for (Question question : questions) {
                        if (!TextUtils.isEmpty(question.getUserAnswer()) && !question.getUserAnswer().equalsIgnoreCase("N")) {
                            switch (question.getAnswerType()) {
                                case 1:
                                case 2:
                                    question.markAnswer(question.getUserAnswer());
                                    break;

                                case 3:
                                case 4:
                                case 5:
                                    question.editTextAnswer(question.getUserAnswer());
                                    break;
                            }
                            question.setState(99);
                        }
                    }
                    AppUtils.logTestStart(TestActivity.this, "OneTime: " + attemptQuiz.getTitle());
                }
                // Tabs are built only if the first question has a section; questions with an empty
                // section never get a tab.
                if (!TextUtils.isEmpty(questions.get(0).getSection())) {
                    // A LinkedHashMap keeps sections in first-appearance order and stores the
                    // first question of each, which is where a tab jumps.
                    HashMap<String, Question> sectionTabsList = new LinkedHashMap<>();
                    for (Question question : questions) {
                        if (!TextUtils.isEmpty(question.getSection()) && !sectionTabsList.containsKey(question.getSection()))
                            sectionTabsList.put(question.getSection(), question);
                    }
                    setupSectionTabs(sectionTabsList);
                } else {
                    sectionTabs.setVisibility(View.GONE);
                }
                // The adapter is built only after the list, states and tabs are ready, so its
                // first pages show the restored answers.
                questionAdapter = new QuestionPagerAdapter(TestActivity.this, questions, isReviewMode, quizId, hasRecentWebView);
                questionAdapter.setPagerListener(new QuestionPagerAdapter.PagerListener() {
                    @Override
                    public void onNextRequested(int questionNumber) {
                        // "Next" from inside a question goes through the next button, so it saves
                        // the answer exactly as a tap would.
                        if (questionNumber < questions.size())
                            nextButton.performClick();
                    }

                    @Override
                    public void onSubmitRequested() {
                        // Submitting from a question follows the same split as the submit icon:
                        // review mode shows results, the timed mode asks for confirmation.
                        if (isReviewMode) {
                            //Fetch Result Stats
                            if (TextUtils.isEmpty(quizId))
                                showResultDialog(questionPager.getCurrentItem(), "", "");
                            else
                                fetchPracticeResultStats();
                        } else
                            showSubmitDialog(questionPager.getCurrentItem());
                    }
                });
                // The calculator is on only when the quiz flag equals "1"; empty or any other
                // value turns it off.
                if (!TextUtils.isEmpty(attemptQuiz.getIsUseCalculator()) && attemptQuiz.getIsUseCalculator().equalsIgnoreCase("1"))
                    questionAdapter.setUseCalculator(true);
                else
                    questionAdapter.setUseCalculator(false);
                questionPager.setAdapter(questionAdapter);

                // The strip is notified after the pager has its adapter, so both show the freshly
                // loaded list before page 0 is selected.
                numbersAdapter.notifyDataSetChanged();
                questionPager.setCurrentItem(0);
                analytics.logEvent("TestScr_first_ques_view", null);
            }
        });
    }

    /**
     * Requests a generated test of questionCount questions at questionLevel for courseId, and
     * always runs it in review mode.
     */
    private void startDynamicTest() {
        placeholderLayout.setVisibility(View.VISIBLE);
        mainLayout.setVisibility(View.GONE);
        retryText.setVisibility(View.GONE);
        progressWheel.setVisibility(View.VISIBLE);
        progressWheel.startSpinning();
        placeholderText.setText("Setting up your test");
        loadingHandler.postDelayed(fetchingRunnable, 4000);
        noInternetLayout.setVisibility(View.GONE);
        final CommonParams commonParams = new CommonParams.Builder()
                .add("token", sessionManager.getToken())
                .add("apiKey", "YOUR_API_KEY")
                .add("count", questionCount)
                .add("quesLevel", questionLevel)
                .add("couId", courseId)
                .build();
        // This reply's questions are read through getQues rather than getQuestions, and an empty
        // or null reply shows the no-questions screen.
        RestClient.getNewApiInterface().getDynamicTestQuestions(commonParams.getMap()).enqueue(new ResponseResolver<AttemptQuiz>(this, "Test_Dynamic_Course", commonParams.toString()) {
            @Override
            public void success(final AttemptQuiz attemptQuiz) {
                progressWheel.setVisibility(View.GONE);
                progressWheel.stopSpinning();
                loadingHandler.removeCallbacks(fetchingRunnable);
                loadingHandler.removeCallbacks(settingUpRunnable);
                LoadingDialogHelper.dismiss();
                if (attemptQuiz == null || attemptQuiz.getQues() == null || attemptQuiz.getQues().size() == 0) {
                    mainLayout.setVisibility(View.GONE);
                    placeholderLayout.setVisibility(View.VISIBLE);
                    placeholderText.setText(com.valmerix.class6.R.string.no_questions_found);
                    retryText.setVisibility(View.VISIBLE);
                    return;

                }
                // A per-user counter of dynamic tests that stops growing at 7: 6 becomes 7, and 7
                // stays 7.
                int dynamicCount = userPrefs.getInt("dynamic_test_count", 0);
                if (dynamicCount < 7)
                    dynamicCount += 1;
                userPrefs.edit().putInt("dynamic_test_count", dynamicCount).apply();
                if (!userPrefs.getBoolean("user_activation_dynamic_test", false)) {
                    Intent intent = new Intent("user_activated");
                    intent.putExtra("option", "user_activation_dynamic_test");
                    LocalBroadcastManager.getInstance(TestActivity.this).sendBroadcast(intent);
                    userPrefs.edit().putBoolean("user_activation_dynamic_test", true).apply();
                }

                if (!isResetRequested)
                    swipeHintHandler.postDelayed(showSwipeHintRunnable, 10000);

                placeholderLayout.setVisibility(View.GONE);
                mainLayout.setVisibility(View.VISIBLE);
                questions.clear();
                questions.addAll(attemptQuiz.getQues());

                // The server may return fewer questions than asked; the toast shows how many
                // arrived.
                if (questions.size() < questionCount)
                    Toast.makeText(TestActivity.this, "Maximum questions available: " + questions.size(), Toast.LENGTH_LONG).show();

                // Dynamic tests have no countdown; grading is local and saveAnswer sends nothing.
                isReviewMode = true;
                timeLeftLayout.setVisibility(View.GONE);
                timeTakenLayout.setVisibility(View.VISIBLE);
                timeTakenChronometer.start();
                correctLayout.setVisibility(View.VISIBLE);

                titleText.setText(testName);
                for (Question question : questions) {
                    if (!TextUtils.isEmpty(question.getAnswer()) && !TextUtils.isEmpty(question.getUserAnswer()) && !question.getUserAnswer().equalsIgnoreCase("N")) {
                        if (question.getAnswer().equalsIgnoreCase(question.getUserAnswer())) {
                            question.setState(5);
                            question.setScore(Double.parseDouble(question.getMarks()));
                        } else {
                            question.setState(55);
                            question.setScore(0 - Double.parseDouble(question.getNegative()));
                        }
                    }
                }
                if (!TextUtils.isEmpty(questions.get(0).getSection())) {
                    HashMap<String, Question> sectionTabsList = new LinkedHashMap<>();
                    for (Question question : questions) {
                        if (!TextUtils.isEmpty(question.getSection()) && !sectionTabsList.containsKey(question.getSection()))
                            sectionTabsList.put(question.getSection(), question);
                    }
                    setupSectionTabs(sectionTabsList);
                } else {
                    sectionTabs.setVisibility(View.GONE);
                }
                updateCorrectCount();
                updateAttemptedCount();

                // quizId is assigned only in startPracticeTest, so in this flow it is empty unless
                // a practice quiz was loaded earlier in the same activity, and submit then shows
                // the result dialog without rank.
                questionAdapter = new QuestionPagerAdapter(TestActivity.this, questions, isReviewMode, topicId, hasRecentWebView);
                questionAdapter.setPagerListener(new QuestionPagerAdapter.PagerListener() {
                    @Override
                    public void onNextRequested(int questionNumber) {
                        if (questionNumber < questions.size())
                            nextButton.performClick();
                    }

                    @Override
                    public void onSubmitRequested() {
                        if (isReviewMode) {
                            //Fetch Result Stats
                            if (TextUtils.isEmpty(quizId))
                                showResultDialog(questionPager.getCurrentItem(), "", "");
                            else
                                fetchPracticeResultStats();
                        } else
                            showSubmitDialog(questionPager.getCurrentItem());
                    }
                });

                //First question start time
                questionStartTime = System.currentTimeMillis();
                // Set just before the adapter is attached, so time spent loading is not counted in
                // the result.
                testStartTime = System.currentTimeMillis();
                questionPager.setAdapter(questionAdapter);
                analytics.logEvent("TestScr_first_ques_view", null);
                numbersAdapter.notifyDataSetChanged();
                questionPager.setCurrentItem(0);
                AppUtils.logTestStart(TestActivity.this, testName);
            }

            @Override
            public void failure(APIError error) {
                progressWheel.setVisibility(View.GONE);
                progressWheel.stopSpinning();
                loadingHandler.removeCallbacks(fetchingRunnable);
                loadingHandler.removeCallbacks(settingUpRunnable);
                LoadingDialogHelper.dismiss();
                mainLayout.setVisibility(View.GONE);
                if (error.isNoInternet()) {
                    placeholderLayout.setVisibility(View.VISIBLE);
                    noInternetLayout.setVisibility(View.VISIBLE);
                    tryAgainText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            TestActivity.this.startDynamicTest();
                        }
                    });
                } else {
                    // A server message containing the word checked here, in any case, is treated
                    // as the dynamic-test limit and shows the subscription screen instead of an
                    // error.
                    if (!TextUtils.isEmpty(error.getMessage()) && error.getMessage().toLowerCase().contains("infinity")) {
                        placeholderLayout.setVisibility(View.GONE);
                        limitLayout.setVisibility(View.VISIBLE);
                        limitMessageText.setText(com.valmerix.class6.R.string.dynamic_test_limit_message);
                        limitText.setText(com.valmerix.class6.R.string.maximum_dynamic_test_limit_reached);
                        learnMoreCard.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                AppUtils.logSubscriptionClick(TestActivity.this, "Test Screen Dynamic Test limit");
                                Bundle bundle = new Bundle();
                                // Unlike the practice limit card, this one passes the real course
                                // and category taken from preferences.
                                bundle.putString("courseId", courseId);
                                bundle.putString("catId", catId);
                                bundle.putString("catName", catName);
                                bundle.putString("source", "Dynamic Test limit reached");
                                bundle.putString("ad_text", "Maximum dynamic test attempt limit reached");
                                final Intent intent = new Intent(TestActivity.this, SubscriptionPaymentActivity.class);
                                if (ContextCompat.checkSelfPermission(TestActivity.this, Manifest.permission.REORDER_TASKS) == PackageManager.PERMISSION_GRANTED)
                                    intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

                                intent.putExtras(bundle);
                                startActivity(intent);
                                analytics.logEvent("DynamicTestScreen_join_infinity_text", null);
                                finish();
                            }
                        });
                        return;
                    }
                    placeholderLayout.setVisibility(View.VISIBLE);
                    limitLayout.setVisibility(View.GONE);
                    placeholderText.setText(error.getMessage());
                    noInternetLayout.setVisibility(View.GONE);
                    retryText.setVisibility(View.VISIBLE);
                    retryText.setText(com.valmerix.class6.R.string.retry);
                    retryText.setBackgroundColor(getResources().getColor(com.valmerix.class6.R.color.red));
                    retryText.setAllCaps(true);
                }
            }
        });
    }

    /**
     * Loads a topic test by topicId and runs it in review mode with the reset option visible.
     */
    private void startTopicTest() {
        placeholderLayout.setVisibility(View.VISIBLE);
        mainLayout.setVisibility(View.GONE);
        retryText.setVisibility(View.GONE);
        progressWheel.setVisibility(View.VISIBLE);
        progressWheel.startSpinning();
        placeholderText.setText("Setting up your test");
        loadingHandler.postDelayed(fetchingRunnable, 4000);
        noInternetLayout.setVisibility(View.GONE);

        final CommonParams commonParams = new CommonParams.Builder()
                .add("token", sessionManager.getToken())
                .add("apiKey", "YOUR_API_KEY")
                .add("topicId", topicId)
                .build();
        // The success path mirrors startDynamicTest: an empty reply shows no questions, otherwise
        // the list is filled, graded locally from stored answers and sectioned.
        RestClient.getNewApiInterface().attemptTopicTest(commonParams.getMap()).enqueue(new ResponseResolver<AttemptQuiz>(this, "Test_Start_Topic", commonParams.toString()) {
            @Override
            public void success(final AttemptQuiz attemptQuiz) {
                progressWheel.setVisibility(View.GONE);
                progressWheel.stopSpinning();
                loadingHandler.removeCallbacks(fetchingRunnable);
                loadingHandler.removeCallbacks(settingUpRunnable);
                LoadingDialogHelper.dismiss();
                // A null reply or an empty question list stops here, before any shared state is
                // touched.
                if (attemptQuiz == null || attemptQuiz.getQues() == null || attemptQuiz.getQues().size() == 0) {
                    mainLayout.setVisibility(View.GONE);
                    placeholderLayout.setVisibility(View.VISIBLE);
                    placeholderText.setText(com.valmerix.class6.R.string.no_questions_found);
                    retryText.setVisibility(View.VISIBLE);
                    return;
                }

                if (!isResetRequested)
                    swipeHintHandler.postDelayed(showSwipeHintRunnable, 10000);

                placeholderLayout.setVisibility(View.GONE);
                mainLayout.setVisibility(View.VISIBLE);
                questions.clear();
                questions.addAll(attemptQuiz.getQues());

                // The reset option is shown so the user can reload the same topic through
                // tvResetTest.
                isReviewMode = true;
                resetTestText.setVisibility(View.VISIBLE);
                otherOptionsLabel.setVisibility(View.VISIBLE);

                timeLeftLayout.setVisibility(View.GONE);
                timeTakenLayout.setVisibility(View.VISIBLE);
                timeTakenChronometer.start();
                correctLayout.setVisibility(View.VISIBLE);

                titleText.setText(testName);
                for (Question question : questions) {
                    if (!TextUtils.isEmpty(question.getAnswer()) && !TextUtils.isEmpty(question.getUserAnswer()) && !question.getUserAnswer().equalsIgnoreCase("N")) {
                        if (question.getAnswer().equalsIgnoreCase(question.getUserAnswer())) {
                            question.setState(5);
                            question.setScore(Double.parseDouble(question.getMarks()));
                        } else {
                            question.setState(55);
                            question.setScore(0 - Double.parseDouble(question.getNegative()));
                        }
                    }
                }
                if (!TextUtils.isEmpty(questions.get(0).getSection())) {
                    HashMap<String, Question> sectionTabsList = new LinkedHashMap<>();
                    for (Question question : questions) {
                        if (!TextUtils.isEmpty(question.getSection()) && !sectionTabsList.containsKey(question.getSection()))
                            sectionTabsList.put(question.getSection(), question);
                    }
                    setupSectionTabs(sectionTabsList);
                } else {
                    sectionTabs.setVisibility(View.GONE);
                }
                updateCorrectCount();
                updateAttemptedCount();

                // The topic id is passed where the practice flow passes the quiz id.
                questionAdapter = new QuestionPagerAdapter(TestActivity.this, questions, isReviewMode, topicId, hasRecentWebView);
                questionAdapter.setPagerListener(new QuestionPagerAdapter.PagerListener() {
                    @Override
                    public void onNextRequested(int questionNumber) {
                        if (questionNumber < questions.size())
                            nextButton.performClick();
                    }

                    @Override
                    public void onSubmitRequested() {
                        if (isReviewMode) {
                            //Fetch Result Stats
                            if (TextUtils.isEmpty(quizId))
                                showResultDialog(questionPager.getCurrentItem(), "", "");
                            else
                                fetchPracticeResultStats();
                        } else
                            showSubmitDialog(questionPager.getCurrentItem());
                    }
                });

                // testStartTime is reset here, so a reset measures the new run from its own start.
                testStartTime = System.currentTimeMillis();
                questionPager.setAdapter(questionAdapter);
                numbersAdapter.notifyDataSetChanged();
                questionPager.setCurrentItem(0);
                analytics.logEvent("TestScr_first_ques_view", null);
                AppUtils.logTestStart(TestActivity.this, "TopicTest: " + attemptQuiz.getTitle());
            }

            @Override
            public void failure(APIError error) {
                progressWheel.setVisibility(View.GONE);
                progressWheel.stopSpinning();
                loadingHandler.removeCallbacks(fetchingRunnable);
                loadingHandler.removeCallbacks(settingUpRunnable);
                LoadingDialogHelper.dismiss();
                mainLayout.setVisibility(View.GONE);
                placeholderLayout.setVisibility(View.VISIBLE);
                if (error.isNoInternet()) {
                    noInternetLayout.setVisibility(View.VISIBLE);
                    tryAgainText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            TestActivity.this.startTopicTest();
                        }
                    });
                } else {
                    placeholderText.setText(error.getMessage());
                    noInternetLayout.setVisibility(View.GONE);
                    retryText.setVisibility(View.VISIBLE);
                }
                // The retry text is shown after both kinds of failure, including no-connection.
                retryText.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Updates the state of the question at position from its current answer and, in the timed
     * mode, posts that answer with the time spent on it. Every navigation path calls it with the
     * page being left, before moving.
     */
    public void saveAnswer(long timeTaken, int position) {
        // The list is created in onCreate, so the null check only matters if this runs before
        // onCreate finishes.
        if (questions == null)
            return;
        Question question = questions.get(position);
        // An answered question in state 9 or 99999 becomes 99, or is graded in review mode; 9999
        // becomes 999. An empty answer moves 99 or 99999 back to 9 and 999 to 9999.
        if (!question.getAnswerString().isEmpty()) {
            if (question.getState() == 9 || question.getState() == 99999) {
                if (!isReviewMode) {
                    question.setState(99);
                } else if (!TextUtils.isEmpty(question.getAnswer()) && !TextUtils.isEmpty(question.getAnswerString()) && !question.getAnswerString().equalsIgnoreCase("N")) {
                    // Only questions in state 9 or 99999 are graded, so one already at 5 or 55
                    // keeps its first grade even if the answer changes.
                    if (question.getAnswer().equalsIgnoreCase(question.getAnswerString())) {
                        question.setState(5);
                        question.setScore(Double.parseDouble(question.getMarks()));
                    } else {
                        question.setState(55);
                        question.setScore(0 - Double.parseDouble(question.getNegative()));
                    }
                }
            } else if (question.getState() == 9999) {
                question.setState(999);
            }
        } else {
            if (question.getState() == 99 || question.getState() == 99999) {
                question.setState(9);
            } else if (question.getState() == 999) {
                question.setState(9999);
            }
        }
        // Read before the empty check so an empty answer can be sent as "N", the value the loaders
        // treat as unanswered.
        String selectedValue = question.getAnswerString();
        questions.set(position, question);
        selectedValue = selectedValue.isEmpty() ? "N" : selectedValue;
        // In review mode nothing is sent; the local states are the only record.
        if (!isReviewMode) {
            final CommonParams params = new CommonParams.Builder()
                    .add("quizid", quizId)
                    .add("quizGuid", quizGuid)
                    .add("QuestionId", question.getId())
                    .add("selectedValue", selectedValue)
                    .add("token", sessionManager.getToken())
                    .add("apiKey", "YOUR_API_KEY")
                    .add("timeTaken", timeTaken)
                    .build();
            // Anything over 300,000 ms (five minutes) on one question is logged with its id for
            // tracing.
            if (timeTaken > 300000L)
                Logger.debug(logTag, "Submit Question Overtime: " + question.getId() + ", " + timeTaken);
            // The resolver receives the params, time and position along with the activity, so the
            // outcome of this save is handled there.
            RestClient.getNewApiInterface(15).saveQuestionsAnswerOneTime(params.getMap()).enqueue(new QuizAttemptResponseResolver(this, TestActivity.this, "Test_OneTime_SaveQuestionsAnswer", params.toString(), params, timeTaken, position));
        }
    }

    /**
     * Back first closes an open options panel; with questions loaded it acts as the submit button,
     * and only with no questions does it leave the screen.
     */
    @Override
    public void onBackPressed() {
        if (slidingPanel.getPanelState() != PanelState.ANCHORED && slidingPanel.getPanelState() != PanelState.EXPANDED) {
            if (questions != null && questions.size() != 0)
                submitButton.performClick();
            else
                super.onBackPressed();
        } else {
            slidingPanel.setPanelState(PanelState.COLLAPSED);
        }
    }

    @Override
    public void onClick(View view) {
        // Dispatches every view registered with this listener in onCreate, plus the popup menu
        // entries that call performClick on those views.
        switch (view.getId()) {
            case com.valmerix.class6.R.id.ivOpen:
                analytics.logEvent("TestScr_option_btn", null);
                slidingPanel.setPanelState(PanelState.EXPANDED);
                // Setting the adapter to null and back forces the grid to rebuild every cell, so
                // the colours match the current states when the panel opens.
                numbersGrid.setAdapter(null);
                numbersGrid.setAdapter(gridAdapter);
                numbersGrid.setExpanded(true);
                break;

            case com.valmerix.class6.R.id.ivShare:
                AppUtils.logShareClick(this, "Test Screen Top");
                LoadingDialogHelper.show(this, "Sharing this test...");
                // Asks the server for a share link for this quiz; linkType 34 here and 35 for the
                // option-sheet share let the two entry points be told apart.
                final CommonParams params = new CommonParams.Builder()
                        .add("token", sessionManager.getToken())
                        .add("apiKey", "YOUR_API_KEY")
                        .add("Id", quizId)
                        .add("type", 3)
                        .add("userId", sessionManager.getUserId())
                        .add("catId", userPrefs.getString("catId", "0"))
                        .add("catName", userPrefs.getString("catName", "0"))
                        .add("linkType", 34)
                        .build();
                RestClient.getNewApiInterface().createWebUrl(params.getMap()).enqueue(new ResponseResolver<StatusMessage>(this, false, true, "CreateWebUrl", params.toString()) {
                    @Override
                    public void success(StatusMessage statusMessage) {
                        LoadingDialogHelper.dismiss();
                        // An empty url shows a generic error; otherwise the link is shared as
                        // plain text through the system chooser with the test title.
                        if (!TextUtils.isEmpty(statusMessage.getUrl())) {
                            String urldata = "Hey, how much can you score in this test: \"" + testTitle + "\"? " + statusMessage.getUrl();

                            Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                            intent.setType("text/plain");
                            intent.putExtra(android.content.Intent.EXTRA_TEXT, urldata);

                            startActivity(Intent.createChooser(intent, "Share using"));
                        } else {
                            DialogHelper.getInstance(TestActivity.this).show(null, getString(com.valmerix.class6.R.string.something_went_wrong), "OK", false, new DialogHelper.DialogActionListener() {
                                @Override
                                public void onAction() {

                                }
                            });
                        }
                    }

                    @Override
                    public void failure(APIError error) {
                        LoadingDialogHelper.dismiss();
                    }
                });
                break;

            // The submit icon shows results directly in review mode, with rank only when a quiz id
            // is known; in the timed mode it asks for confirmation.
            case com.valmerix.class6.R.id.ivSubmit:
                analytics.logEvent("TestScr_test_exit", null);
                if (isReviewMode) {
                    //Fetch Result Stats
                    if (TextUtils.isEmpty(quizId)) {
                        showResultDialog(questionPager.getCurrentItem(), "", "");
                    } else
                        fetchPracticeResultStats();
                } else {
                    showSubmitDialog(questionPager.getCurrentItem());
                }
                break;

            // Saves the page being left, then moves one page on; the counters refresh afterwards
            // so they include the answer just saved.
            case com.valmerix.class6.R.id.ivNext:
                questionEndTime = System.currentTimeMillis();
                long timeTaken = questionEndTime - questionStartTime;
                Logger.debug(logTag, "Next Button Submit Question");
                saveAnswer(timeTaken, questionPager.getCurrentItem());
                // On the last page setCurrentItem with a larger index keeps the pager on the last
                // page.
                questionPager.setCurrentItem(questionPager.getCurrentItem() + 1);
                updateAttemptedCount();
                if (isReviewMode)
                    updateCorrectCount();
                break;

            // Same as next but one page back.
            case com.valmerix.class6.R.id.ivPrevious:
                questionEndTime = System.currentTimeMillis();
                timeTaken = questionEndTime - questionStartTime;
                Logger.debug(logTag, "Previous Button Submit Question");
                saveAnswer(timeTaken, questionPager.getCurrentItem());
                questionPager.setCurrentItem(questionPager.getCurrentItem() - 1);
                updateAttemptedCount();
                if (isReviewMode)
                    updateCorrectCount();
                break;

            // Builds the up-next sheet: the entry before this test, if any, and up to three
            // entries after it from contentPages.
            case com.valmerix.class6.R.id.rlBottomBar:
                View bottomSheetView = LayoutInflater.from(this).inflate(com.valmerix.class6.R.layout.bottom_dialog_up_next, null);
                final ListView bottomListView = bottomSheetView.findViewById(com.valmerix.class6.R.id.bottomListView);
                final LinearLayout previousLayout = bottomSheetView.findViewById(com.valmerix.class6.R.id.llPrevious);
                // Index 0 has no previous entry, so that row is hidden.
                if (currentContentIndex != 0) {
                    previousLayout.setVisibility(View.VISIBLE);
                    TextView previousTitleText = bottomSheetView.findViewById(com.valmerix.class6.R.id.tvPreviousTitle);
                    TextView previousContentTypeText = bottomSheetView.findViewById(com.valmerix.class6.R.id.tvContentType);
                    TextView previousQuestionCountText = bottomSheetView.findViewById(com.valmerix.class6.R.id.tvQuestionCount);
                    TextView previousDurationText = bottomSheetView.findViewById(com.valmerix.class6.R.id.tvDuration);
                    final ContentPageList previousContent = contentPages.get(currentContentIndex - 1);

                    previousTitleText.setText(previousContent.getTitle());
                    if (!TextUtils.isEmpty(previousContent.getDuration())) {
                        previousDurationText.setText(previousContent.getDuration());
                        previousDurationText.setVisibility(View.VISIBLE);
                    } else
                        previousDurationText.setVisibility(View.GONE);

                    // Non-zero conId marks a document; a test entry shows its duration in minutes
                    // and its question count.
                    if (previousContent.getConId() != 0) {
                        previousContentTypeText.setText(com.valmerix.class6.R.string.doc);
                    } else {
                        previousContentTypeText.setText(com.valmerix.class6.R.string.test);
                        if (!TextUtils.isEmpty(previousContent.getDuration())) {
                            previousDurationText.setVisibility(View.VISIBLE);
                            // A duration equal to the literal below is shown as the no-time-limit
                            // string instead of a number of minutes.
                            if (previousContent.getDuration().equals("518400")) {
                                previousDurationText.setText(com.valmerix.class6.R.string.no_time_limit);
                            } else {
                                previousDurationText.setText(String.format("%s min", previousContent.getDuration()));
                            }
                        } else previousDurationText.setVisibility(View.GONE);
                        if (!TextUtils.isEmpty(previousContent.getQuestionCount())) {
                            previousQuestionCountText.setText(String.format("%s ques", previousContent.getQuestionCount()));
                            previousQuestionCountText.setVisibility(View.VISIBLE);
                        } else
                            previousQuestionCountText.setVisibility(View.GONE);
                    }

                    previousLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            openPreviousContent();
                        }
                    });
                } else {
                    previousLayout.setVisibility(View.GONE);
                }

                // The list is filled only when this test is not the last entry.
                if (currentContentIndex != contentPages.size() - 1) {
                    final ArrayList<ContentPageList> contentList = new ArrayList<>();
                    // Takes entries index+1 to index+3 that exist: at index 2 of 10 entries that
                    // is 3, 4 and 5; at index 8 only entry 9.
                    for (int i = currentContentIndex + 1; i < (currentContentIndex + 4) && i < contentPages.size(); i++) {
                        contentList.add(contentPages.get(i));
                    }
                    ContentListAdapter adapter = new ContentListAdapter(this, contentList);
                    adapter.setOnItemActionListener(new ContentListAdapter.OnItemActionListener() {
                    });
                    bottomListView.setAdapter(adapter);
                    bottomListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            ContentPageList item = contentList.get(position);
                            // Tests go through CourseNavigator and documents open
                            // ContentPageActivity; both get the full list and the entry's index in
                            // it, and this screen finishes.
                            if (item.getConId() == 0) {
                                Gson gson = new Gson();
                                CourseNavigator.navigateToContent(TestActivity.this, contentList.get(position).getQuizGuid(), "", contentList.get(position).getCourseId(), gson.toJson(contentPages), contentPages.indexOf(item));
                                finish();
                            } else {
                                overridePendingTransition(0, 0);
                                Intent intent = new Intent(TestActivity.this, ContentPageActivity.class);
                                Bundle bundle = new Bundle();
                                bundle.putLong("conId", contentList.get(position).getConId());
                                bundle.putString("contentType", item.getContentType());
                                Gson gson = new Gson();
                                bundle.putString("docsVideosList", gson.toJson(contentPages));
                                bundle.putInt("position", contentPages.indexOf(item));
                                bundle.putString("click_src", "Test Screen Bottom List");
                                intent.putExtras(bundle);
                                startActivity(intent);
                                finish();
                                AppUtils.logContentOpen(TestActivity.this, TestActivity.class.getSimpleName(), item.getContentType());
                            }
                        }
                    });
                }
                // View all simply closes this screen.
                TextView viewAll = bottomSheetView.findViewById(com.valmerix.class6.R.id.tvViewAll);
                viewAll.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Montserrat-Regular.ttf"));
                viewAll.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        finish();
                    }
                });
                bottomSheetDialog = new BottomSheetDialog(TestActivity.this);
                bottomSheetDialog.setCanceledOnTouchOutside(true);
                bottomSheetDialog.setContentView(bottomSheetView);
                // Any dismissal of the sheet, including a tap outside it, finishes this activity,
                // so the sheet is the last thing shown for a review-mode test.
                bottomSheetDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        finish();
                    }
                });
                try {
                    if (!isFinishing() && !isDestroyed()) {
                        bottomSheetDialog.show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            // The retry text restarts a loader only when it reads the retry string, and uses the
            // same precedence as onCreate.
            case com.valmerix.class6.R.id.tvRetry:
                if (retryText.getText().toString().equalsIgnoreCase(getString(com.valmerix.class6.R.string.retry))) {
                    if (!TextUtils.isEmpty(quizGuid)) {
                        startPracticeTest();
                    } else if (!TextUtils.isEmpty(topicId)) {
                        startTopicTest();
                    } else if (questionCount != -1) {
                        startDynamicTest();
                    }
                }
                break;

            // Same link request as the top share icon, sent with linkType 35.
            case com.valmerix.class6.R.id.tvShareTest:
                AppUtils.logShareClick(this, "Test Screen Share test button");
                analytics.logEvent("TestScr_optionScr_share_text_click", null);
                LoadingDialogHelper.show(this, "Sharing this test...");
                final CommonParams commonParams = new CommonParams.Builder()
                        .add("token", sessionManager.getToken())
                        .add("apiKey", "YOUR_API_KEY")
                        .add("Id", quizId)
                        .add("type", 3)
                        .add("userId", sessionManager.getUserId())
                        .add("catId", userPrefs.getString("catId", "0"))
                        .add("catName", userPrefs.getString("catName", "0"))
                        .add("linkType", 35)
                        .build();
                RestClient.getNewApiInterface().createWebUrl(commonParams.getMap()).enqueue(new ResponseResolver<StatusMessage>(this, false, true, "CreateWebUrl", commonParams.toString()) {
                    @Override
                    public void success(StatusMessage statusMessage) {
                        LoadingDialogHelper.dismiss();
                        if (!TextUtils.isEmpty(statusMessage.getUrl())) {
                            String urldata = "Hey, how much can you score in this test: \"" + testTitle + "\"? " + statusMessage.getUrl();

                            Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                            intent.setType("text/plain");
                            intent.putExtra(android.content.Intent.EXTRA_TEXT, urldata);

                            startActivity(Intent.createChooser(intent, "Share using"));
                        } else {
                            DialogHelper.getInstance(TestActivity.this).show(null, getString(com.valmerix.class6.R.string.something_went_wrong), "OK", false, new DialogHelper.DialogActionListener() {
                                @Override
                                public void onAction() {

                                }
                            });
                        }
                    }

                    @Override
                    public void failure(APIError error) {
                        LoadingDialogHelper.dismiss();
                    }
                });
                break;

            case com.valmerix.class6.R.id.tvResetTest:
                // The flag stops the reloaded test from queuing the swipe hint again.
                isResetRequested = true;
                questionPager.setCurrentItem(0);
                slidingPanel.setPanelState(PanelState.HIDDEN);
                // Reloads through the same loader order as onCreate; the loader clears and refills
                // the shared list, so previous answers are replaced by the server copy.
                if (!TextUtils.isEmpty(quizGuid)) {
                    startPracticeTest();
                } else if (!TextUtils.isEmpty(topicId)) {
                    startTopicTest();
                } else if (questionCount != -1 && !TextUtils.isEmpty(courseId)) {
                    startDynamicTest();
                }
                break;

            // Goes to the home screen's first tab and finishes this one; reorder-to-front is set
            // only when REORDER_TASKS is granted.
            case com.valmerix.class6.R.id.ivGoToLearnTab:
                Intent intent = new Intent(TestActivity.this, HomeActivity.class);
                intent.putExtra("tab_index", 0);
                if (ContextCompat.checkSelfPermission(TestActivity.this, Manifest.permission.REORDER_TASKS) == PackageManager.PERMISSION_GRANTED)
                    intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
                finish();
                Bundle eventParams = new Bundle();
                eventParams.putString("Activity", TestActivity.class.getSimpleName());
                analytics.logEvent("MaxLimit_popup_cancel", eventParams);

                break;

            // The overflow menu reuses existing paths: options and submit call performClick on
            // their buttons, and report opens the report dialog.
            case com.valmerix.class6.R.id.ivSettings:
                PopupMenu popup = new PopupMenu(TestActivity.this, view);
                MenuInflater inflater = popup.getMenuInflater();
                inflater.inflate(com.valmerix.class6.R.menu.menu_test, popup.getMenu());

                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {
                            case com.valmerix.class6.R.id.action_test_options:
                                optionsButton.performClick();
                                break;
                            case com.valmerix.class6.R.id.action_report:
                                showReportDialog();
                                break;
                            case com.valmerix.class6.R.id.action_submit:
                                submitButton.performClick();
                                break;
                        }
                        // Returning false reports the menu click as not consumed.
                        return false;
                    }
                });
                popup.show();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // The countdown is cancelled first so onFinish cannot run endTest on a destroyed activity.
        cancelCountDown();
        // Open dialogs are dismissed so none stays attached to the window of the destroyed
        // activity.
        if (activeDialog != null)
            activeDialog.dismiss();
        DialogHelper.getInstance(TestActivity.this).dismiss();
        ConfirmDialogHelper.getInstance(TestActivity.this).dismiss();
        if (bottomSheetDialog != null)
            bottomSheetDialog.dismiss();

        //Logic for saving last question in SharedPrefs
        double questionSize = questions.size();
        // A review-mode practice quiz with fewer than 80 % attempted saves its guid, page and full
        // question list: with 20 questions the cut is 16, so 15 attempted is saved and 16 is not.
        if (isReviewMode && !TextUtils.isEmpty(quizGuid) && countAttempted() < (int) (questionSize * 0.8)) {
            practisePrefs.edit().putString("practise_quiz_guid", quizGuid).apply();
            practisePrefs.edit().putInt("practise_question_no", questionPager.getCurrentItem()).apply();
            Gson gson = new Gson();
            practisePrefs.edit().putString("practise_question_list", gson.toJson(questions)).apply();
        } else {
            // Anything else clears the whole resume store, so a finished quiz is never offered for
            // resuming.
            practisePrefs.edit().clear().apply();
        }
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // pauseTime is 0 until the first onStop, so the first start adds nothing; later starts add
        // the stopped interval to pausedDuration.
        if (pauseTime != 0) {
            long timePaused = System.currentTimeMillis() - pauseTime;
            pausedDuration += timePaused;
        }
        // The chronometer restarts from the value it showed at onStop: if it showed 90 s,
        // chronometerBase is -90,000 and the new base is 90,000 ms before now.
        timeTakenChronometer.start();
        timeTakenChronometer.setBase(chronometerBase + SystemClock.elapsedRealtime());
    }

    @Override
    @SuppressLint("ApplySharedPref")
    protected void onStop() {
        super.onStop();
        // Records when the activity stopped, and stores the chronometer as an offset from
        // elapsedRealtime so onStart can restore the shown value.
        pauseTime = System.currentTimeMillis();
        chronometerBase = timeTakenChronometer.getBase() - SystemClock.elapsedRealtime();
        timeTakenChronometer.stop();

        // Durations over 86,400 s skip the streak update and the sync below. testDurationSeconds
        // is set by endTest (review mode) and EndTestResponseResolver, and is 0 otherwise.
        if (testDurationSeconds > 86400)
            return;
        // Today's date and the stored streak date are both written with the shared DateFormats
        // format, so they can be parsed back for comparison.
        Date date = new Date(System.currentTimeMillis());
        DateFormat dateFormat = DateFormats.dateFormat;
        String now = dateFormat.format(date);
        SharedPreferences pref = getSharedPreferences("pref_streak_cache", Context.MODE_PRIVATE);
        SharedPreferences.Editor streakPref = pref.edit();
        // A missing streak date defaults to today, so the first run takes the same-day branch with
        // a stored duration of 0.
        String lastStreakDate = pref.getString("streak_date", now);
        long lastStreakDuration = pref.getLong("streak_duration", 0);

        try {
            Date lastDate = dateFormat.parse(lastStreakDate);
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(lastDate.getTime());
            Calendar calendarNow = Calendar.getInstance();
            calendarNow.setTimeInMillis(date.getTime());

            // Same calendar day: this test's seconds are added to today's total. A different day
            // resets the streak and starts a new total with this test's seconds.
            if ((calendarNow.get(Calendar.DATE) == calendar.get(Calendar.DATE)) && (calendarNow.get(Calendar.MONTH) == calendar.get(Calendar.MONTH)) && (calendarNow.get(Calendar.YEAR) == calendar.get(Calendar.YEAR))) {
                streakPref.putString("streak_date", lastStreakDate);
                streakPref.putLong("streak_duration", testDurationSeconds + lastStreakDuration);
                // commit returns only after the write completes, which is why the lint warning is
                // suppressed on this method.
                streakPref.commit();
                AppUtils.saveStreak(this, lastStreakDate, (testDurationSeconds + lastStreakDuration));
                // Under 600 s the reminder shows the whole minutes still missing: 250 s so far
                // gives (600 - 250) / 60 = 5.
                if (testDurationSeconds + lastStreakDuration < 600L) {
                    AppUtils.showStreakReminder(this, (int) ((600L - (testDurationSeconds + lastStreakDuration)) / 60L));
                    // The first-open and completion calls are each guarded by a stored flag that
                    // the new-day branch resets to false.
                    if (!pref.getBoolean("streak_complete_first_open_call", false))
                        AppUtils.callStreakFirstOpen(this, lastDate);
                } else {
                    AppUtils.clearStreakReminder(this);
                    if (!pref.getBoolean("streak_complete_api_call", false))
                        AppUtils.callStreakCompleteApi(this, lastDate);
                }

            } else {
                // The new-day branch resets with the old date and writes today's date, this
                // duration and both flags cleared in one commit.
                AppUtils.resetStreak(this, lastDate);
                streakPref.putString("streak_date", now);
                streakPref.putLong("streak_duration", testDurationSeconds);
                streakPref.putBoolean("streak_complete_api_call", false);
                streakPref.putBoolean("streak_complete_first_open_call", false);
                streakPref.commit();
                AppUtils.saveStreak(this, now, testDurationSeconds);
                // A single test of 600 s or more completes the new day at once; a shorter one
                // shows the reminder for the rest.
                if (testDurationSeconds < 600L) {
                    AppUtils.showStreakReminder(this, (int) ((600L - testDurationSeconds) / 60L));
                    AppUtils.callStreakFirstOpen(this, date);
                } else {
                    AppUtils.clearStreakReminder(this);
                    AppUtils.callStreakCompleteApi(this, date);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // counted once: a later stop (e.g. while the up-next sheet is open) must not add it again
        testDurationSeconds = 0;

        // Sync runs on every stop up to 86,400 s, including stops with no finished test.
        AppUtils.syncStreak(this);
    }

    /**
     * Ends the test. In the timed mode it posts the answer on the current page to the end-quiz
     * call behind a loading dialog; in review mode it leaves the content flow and records the test
     * duration for onStop.
     */
    public void endTest(long timeTaken, int position, String loadingMessage) {
        // The current question's state is not normalised here, unlike saveAnswer; only the
        // attempted counter is refreshed.
        Question question = questions.get(position);
        String selectedValue = question.getAnswerString();
        questions.set(position, question);
        updateAttemptedCount();
        // An empty answer is sent as "N", the same marker saveAnswer uses.
        selectedValue = selectedValue.isEmpty() ? "N" : selectedValue;
        if (!isReviewMode) {
            CommonParams params = new CommonParams.Builder()
                    .add("quizid", quizId)
                    .add("quizGuid", quizGuid)
                    .add("QuestionId", question.getId())
                    .add("selectedValue", selectedValue)
                    .add("token", sessionManager.getToken())
                    .add("apiKey", "YOUR_API_KEY")
                    .add("timeTaken", timeTaken)
                    .build();
            if (timeTaken > 300000L)
                Logger.debug(logTag, "End Test Overtime: " + question.getId() + ", " + timeTaken);
            // The loading dialog shows the caller's message: submitting from the submit dialog,
            // loading from the timer and the result retry.
            LoadingDialogHelper.show(this, loadingMessage);
            RestClient.getNewApiInterface().endOneTimeQuiz(params.getMap()).enqueue(new EndTestResponseResolver(this, TestActivity.this, "Test_OneTime_EndQuiz", params.toString(), params, timeTaken, position));
        } else {
            // As the last content entry, or with an empty list, where size - 1 equals the default
            // index -1, the screen finishes; otherwise the up-next sheet opens and finishing waits
            // until it is dismissed.
            if (currentContentIndex == contentPages.size() - 1)
                finish();
            else
                bottomBarLayout.performClick();
            // Whole seconds since the test started, without subtracting pausedDuration: 754,300 ms
            // gives 754; onStop adds this to the streak and then zeroes it.
            testDurationSeconds = (System.currentTimeMillis() - testStartTime) / 1000;
        }
    }
}
