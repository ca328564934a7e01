/*
 * Shows the daily reading streak screen: it first rolls the streak forward for the most recently
 * recorded day, then fills four sections from the server, with local data as a fallback. In
 * onCreate the day key kept in shared preferences is read, the previous day's row in the streak
 * content provider supplies the running streak, longest streak and total learning days, and that
 * day's stored reading duration decides whether the streak grows or resets. The result is written
 * back under that day and sent to the server. Whether the upload succeeds or fails, and also when
 * any step throws, recommendations, the week bar, the learning stats and the leaderboard are
 * loaded. The streak counters in the fields are shared between the roll-forward and loadStats,
 * which raises them to the server's values when larger before updateStatsViews draws them.
 */
package com.valmerix.activity;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.valmerix.adapters.ContentListAdapter2;
import com.valmerix.adapters.TestListAdapter;
import com.valmerix.class6.R;
import com.valmerix.constants.DateFormats;
import com.valmerix.datamodels.Content;
import com.valmerix.datamodels.Recommendation;
import com.valmerix.datamodels.StatusMessage;
import com.valmerix.datamodels.StreakLeader;
import com.valmerix.datamodels.StreakStats;
import com.valmerix.datamodels.Test;
import com.valmerix.datamodels.WeeklyStreak;
import com.valmerix.dialog.DialogHelper;
import com.valmerix.listener.OnItemClickListener;
import com.valmerix.retrofit2.APIError;
import com.valmerix.retrofit2.CommonParams;
import com.valmerix.retrofit2.ResponseResolver;
import com.valmerix.retrofit2.RestClient;
import com.valmerix.sqlite.StreakContract;
import com.valmerix.util.AppUtils;
import com.valmerix.util.CourseNavigator;
import com.valmerix.util.UserSession;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Activity for the streak screen. Durations in the streak table, in the preference cache and in
 * the server's read-time fields are treated as seconds and shown as whole minutes, and the daily
 * goal is 600 seconds.
 */
@SuppressLint("ApplySharedPref")
public class StreakDetailsActivity extends BaseActivity {
    /**
     * Supplies the auth token sent with each load request; the save request in onCreate fetches
     * its token through UserSession.getInstance instead.
     */
    private UserSession session;
    /**
     * Cache read in onCreate for the most recent streak day key (streak_date) and the reading
     * duration in seconds recorded for it (streak_duration).
     */
    private SharedPreferences prefs;

    /**
     * The three lists sit inside a NestedScrollView, so onCreate turns off their own nested
     * scrolling and the outer view scrolls them.
     */
    private RecyclerView contentRecycler;
    private RecyclerView testsRecycler;
    private RecyclerView leaderboardRecycler;

    /**
     * statsCard is hidden when all five stats are zero; leaderboardCard is hidden when the server
     * returns an empty leaderboard.
     */
    private CardView statsCard;
    private CardView leaderboardCard;

    /**
     * Wrappers for the two recommendation lists; loadRecommendations shows or hides them, and the
     * scroll listener checks whether they are on screen.
     */
    private LinearLayout contentLayout;
    private LinearLayout testsLayout;

    /**
     * Today's progress texts: remainingText shows minutes done or the completed message,
     * timeLeftText the minutes still needed, progressText the zero-padded minutes read.
     */
    private TextView remainingText;
    private TextView timeLeftText;
    private TextView progressText;

    /**
     * One cell per weekday, each set to the zero-padded minutes read that day followed by min or
     * mins; today's cell is drawn bold in the primary color.
     */
    private TextView mondayText;
    private TextView tuesdayText;
    private TextView wednesdayText;
    private TextView thursdayText;
    private TextView fridayText;
    private TextView saturdayText;
    private TextView sundayText;

    /**
     * Each stat value is paired with its label so updateStatsViews can hide both together when the
     * value is zero.
     */
    private TextView docsCountText;
    private TextView docsLabel;

    private TextView testsCountText;
    private TextView testsLabel;

    private TextView minutesText;
    private TextView minutesLabel;

    private TextView totalDaysText;
    private TextView totalDaysLabel;

    private TextView longestStreakText;
    private TextView longestStreakLabel;

    /**
     * Shows the current streak as a day count with a flame icon, or is hidden when the streak is
     * zero.
     */
    private TextView streakCountText;
    private ProgressBar progressBar;
    private SwipeRefreshLayout swipeRefresh;

    /**
     * Day key used as the last path segment of streak table URIs and stored in preferences:
     * two-digit day, two-digit month and four-digit year joined by underscores.
     */
    private DateFormat dayKeyFormat = new SimpleDateFormat("dd_MM_yyyy", Locale.ENGLISH);
    /**
     * Format of the dates in the server's weekly data; loadWeeklyStreaks converts each one to the
     * day key above before looking up the local row.
     */
    private DateFormat serverDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);

    /**
     * Total minutes read; filled from local rows by loadTotalMinutes and then raised to the server
     * total if that is larger.
     */
    private long readMinutes;
    /**
     * Taken only from the server, so these stay zero, and their stats stay hidden, until loadStats
     * succeeds with non-zero values.
     */
    private int docCount;
    private int testCount;
    /**
     * Set by the roll-forward in onCreate from the previous day's row; loadStats only ever raises
     * them, never lowers them.
     */
    private int totalLearningDays;
    private int longestStreak;
    private int streakCount;

    private FirebaseAnalytics analytics;

    /**
     * Set the first time each recommendation section scrolls into view, so its analytics event
     * fires at most once per activity instance.
     */
    private boolean docsViewLogged;
    private boolean testsViewLogged;

    /**
     * The black face marks today's weekday and an active streak count; the regular face is applied
     * to the streak text when the count is zero.
     */
    private Typeface boldTypeface;
    private Typeface regularTypeface;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AppUtils.setupActivity(this);
        setContentView(R.layout.activity_streak_details);
        session = new UserSession(this);
        prefs = getSharedPreferences("pref_streak_cache", MODE_PRIVATE);
        analytics = FirebaseAnalytics.getInstance(this);

        TextView titleText = findViewById(R.id.tvTitle);
        titleText.setText(R.string.valmerix_streaks);

        ImageView infoButton = findViewById(R.id.ivInfo);
        infoButton.setVisibility(View.VISIBLE);
        infoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogHelper.getInstance(StreakDetailsActivity.this).showDialog("Daily Practice Streaks", getString(R.string.streak_definition), getString(R.string.okay), false, new DialogHelper.DialogActionListener() {
                    @Override
                    public void onButtonClick() {
                    }
                });
            }
        });

        ImageView backButton = findViewById(R.id.ivBackButton);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                analytics.logEvent("StreakScr_back_btn", null);
                finish();
            }
        });

        this.progressBar = findViewById(R.id.pbStreakProgress);
        this.remainingText = findViewById(R.id.tvRemainingStreak);
        this.timeLeftText = findViewById(R.id.tvTimeLeft);
        this.progressText = findViewById(R.id.tvStreakProgress);
        this.mondayText = findViewById(R.id.tvStreakMonday);
        this.tuesdayText = findViewById(R.id.tvStreakTuesday);
        this.wednesdayText = findViewById(R.id.tvStreakWednesday);
        this.thursdayText = findViewById(R.id.tvStreakThursday);
        this.fridayText = findViewById(R.id.tvStreakFriday);
        this.saturdayText = findViewById(R.id.tvStreakSaturday);
        this.sundayText = findViewById(R.id.tvStreakSunday);
        this.docsCountText = findViewById(R.id.tvTotalDocs);
        this.testsCountText = findViewById(R.id.tvTotalTests);
        this.minutesText = findViewById(R.id.tvTotalMinutes);
        this.streakCountText = findViewById(R.id.tvStreakCount);
        this.totalDaysText = findViewById(R.id.tvTotalDays);
        this.longestStreakText = findViewById(R.id.tvLongestStreak);
        this.docsLabel = findViewById(R.id.tvLabelDocuments);
        this.testsLabel = findViewById(R.id.tvLabelTests);
        this.totalDaysLabel = findViewById(R.id.tvLabelTotalDays);
        this.minutesLabel = findViewById(R.id.tvLabelTotalMinutes);
        this.longestStreakLabel = findViewById(R.id.tvLabelLongestStreak);
        TextView mondayWeekLabel = findViewById(R.id.tvLabelMonday);
        TextView tuesdayWeekLabel = findViewById(R.id.tvLabelTuesday);
        TextView wednesdayWeekLabel = findViewById(R.id.tvLabelWednesday);
        TextView thursdayWeekLabel = findViewById(R.id.tvLabelThursday);
        TextView fridayWeekLabel = findViewById(R.id.tvLabelFriday);
        TextView saturdayWeekLabel = findViewById(R.id.tvLabelSaturday);
        TextView sundayWeekLabel = findViewById(R.id.tvLabelSunday);
        this.contentLayout = findViewById(R.id.llRecommendedContent);
        this.testsLayout = findViewById(R.id.llRecommendedTests);
        this.contentRecycler = findViewById(R.id.rvRecommendedContent);
        this.contentRecycler.setNestedScrollingEnabled(false);
        this.testsRecycler = findViewById(R.id.rvRecommendedTests);
        this.testsRecycler.setNestedScrollingEnabled(false);
        this.leaderboardRecycler = findViewById(R.id.rvStreakLeaderBoard);
        this.leaderboardRecycler.setNestedScrollingEnabled(false);
        this.leaderboardCard = findViewById(R.id.cvStreakLeaderBoard);
        this.statsCard = findViewById(R.id.cvLearningStats);
        this.swipeRefresh = findViewById(R.id.mSwipeRefreshLayout);
        // Pull-to-refresh reruns the four loads but not the roll-forward, so the streak row is not
        // rewritten. Only loadWeeklyStreaks stops the spinner, and it does so on both outcomes.
        this.swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadRecommendations();
                loadWeeklyStreaks();
                loadStats();
                loadLeaderboard();
            }
        });
        // Highlights today: the weekday label and minutes cell matching DAY_OF_WEEK get the bold
        // face and the primary color, while the other days are left as the layout sets them.
        Calendar today = Calendar.getInstance();
        today.setTimeInMillis(System.currentTimeMillis());
        this.regularTypeface = Typeface.createFromAsset(getAssets(), "fonts/Lato-Regular.ttf");
        this.boldTypeface = Typeface.createFromAsset(getAssets(), "fonts/Lato-Black.ttf");
        switch (today.get(Calendar.DAY_OF_WEEK)) {
            case Calendar.SUNDAY:
                sundayWeekLabel.setTypeface(boldTypeface);
                sundayText.setTypeface(boldTypeface);
                sundayText.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary));
                sundayWeekLabel.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary));
                break;
            case Calendar.MONDAY:
                mondayWeekLabel.setTypeface(boldTypeface);
                mondayText.setTypeface(boldTypeface);
                mondayText.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary));
                mondayWeekLabel.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary));
                break;
            case Calendar.TUESDAY:
                tuesdayWeekLabel.setTypeface(boldTypeface);
                tuesdayText.setTypeface(boldTypeface);
                tuesdayText.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary));
                tuesdayWeekLabel.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary));
                break;
            case Calendar.WEDNESDAY:
                wednesdayWeekLabel.setTypeface(boldTypeface);
                wednesdayText.setTypeface(boldTypeface);
                wednesdayText.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary));
                wednesdayWeekLabel.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary));
                break;
            case Calendar.THURSDAY:
                thursdayWeekLabel.setTypeface(boldTypeface);
                thursdayText.setTypeface(boldTypeface);
                thursdayText.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary));
                thursdayWeekLabel.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary));
                break;
            case Calendar.FRIDAY:
                fridayWeekLabel.setTypeface(boldTypeface);
                fridayText.setTypeface(boldTypeface);
                fridayText.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary));
                fridayWeekLabel.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary));
                break;
            case Calendar.SATURDAY:
                saturdayWeekLabel.setTypeface(boldTypeface);
                saturdayText.setTypeface(boldTypeface);
                saturdayText.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary));
                saturdayWeekLabel.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary));
                break;
        }
        // Runs on every scroll change; getLocalVisibleRect returns true while any part of a
        // section lies inside the visible area, and the flags stop repeat events.
        final NestedScrollView scrollView = findViewById(R.id.mScroll);
        scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView nestedScrollView, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                Rect hitRect = new Rect();
                scrollView.getHitRect(hitRect);
                // Log each recommendation section view only once
                if (contentLayout.getLocalVisibleRect(hitRect) && !docsViewLogged) {
                    docsViewLogged = true;
                    analytics.logEvent("StreakScr_rec_docs_view", null);
                }
                if (testsLayout.getLocalVisibleRect(hitRect) && !testsViewLogged) {
                    testsViewLogged = true;
                    analytics.logEvent("StreakScr_rec_tests_view", null);
                }
            }
        });

        // Roll-forward for the most recent streak day. If the stored key cannot be parsed, or any
        // later step throws, the catch block still runs the four loads so the screen fills from
        // server and local data.
        String recentDay = prefs.getString("streak_date", "");
        try {
            SimpleDateFormat dayFormat = new SimpleDateFormat("dd_MM_yyyy", Locale.ENGLISH);
            Date recentDate = dayFormat.parse(recentDay);
            Calendar recentCalendar = Calendar.getInstance();
            recentCalendar.setTimeInMillis(recentDate.getTime());
            // Day of year, 1 to 366, is used as the row's _id when the day is written below.
            int recentDayOfYear = recentCalendar.get(Calendar.DAY_OF_YEAR);
            // The previous day is found by stepping the calendar back one day, then formatting it
            // as a day key.
            Calendar previousCalendar = (Calendar) recentCalendar.clone();
            previousCalendar.add(Calendar.DATE, -1);
            Date previousDate = previousCalendar.getTime();
            String previousDayKey = dayFormat.format(previousDate);
            Uri previousUri = Uri.withAppendedPath(StreakContract.StreakTable.CONTENT_URI, previousDayKey);
            // The cursor reads below follow this projection by index: 1 is streak_count, 2 is
            // longest_streak, 3 is total_learning_days.
            String[] projection = {"date", "streak_count", "longest_streak", "total_learning_days"};
            Cursor previousCursor = getContentResolver().query(previousUri, projection, null, null, null);
            // With no row for the previous day the counters keep their current values, zero on a
            // fresh activity, so a day that meets the goal starts a streak of 1.
            if (previousCursor != null && previousCursor.moveToFirst()) {
                streakCount = previousCursor.getInt(1);
                longestStreak = previousCursor.getInt(2);
                totalLearningDays = previousCursor.getInt(3);
                previousCursor.close();
            } else if (previousCursor != null) {
                previousCursor.close();
            }
            // Example: a previous row with streak 4, longest 4 and total 20, plus 720 seconds
            // read, gives streak 5, longest 5 and total 21; with 300 seconds it gives streak 0
            // while longest 4 and total 20 stay.
            long readTime = prefs.getLong("streak_duration", 0L);
            // At least 10 minutes of reading keeps the streak going
            if (readTime >= 10 * 60L) {
                streakCount++;
                totalLearningDays++;
            } else {
                streakCount = 0;
            }
            if (streakCount > longestStreak) {
                longestStreak = streakCount;
            }
            // The row for the recent day stores its own duration plus the counters as they stand
            // after that day, so the next day's roll-forward reads them as its starting point.
            ContentValues values = new ContentValues();
            values.put("_id", recentDayOfYear);
            values.put("date", recentDay);
            values.put("duration", readTime);
            values.put("streak_count", streakCount);
            values.put("longest_streak", longestStreak);
            values.put("total_learning_days", totalLearningDays);
            Uri targetUri = Uri.withAppendedPath(StreakContract.StreakTable.CONTENT_URI, recentDay);
            // Inserts when no row exists for the day, otherwise updates it in place; running
            // onCreate again for the same day recomputes from the previous day's row and
            // overwrites instead of adding a second row.
            Cursor targetCursor = getContentResolver().query(targetUri, projection, null, null, null);
            if (targetCursor == null || targetCursor.getCount() == 0) {
                if (targetCursor != null) {
                    targetCursor.close();
                }
                getContentResolver().insert(StreakContract.StreakTable.CONTENT_URI, values);
            } else {
                targetCursor.close();
                getContentResolver().update(targetUri, values, null, null);
            }
            // The upload sends the day in the API date format, the seconds read and the counters
            // just computed.
            final CommonParams params = new CommonParams.Builder().add("token", UserSession.getInstance(this).getToken()).add("apiKey", "YOUR_API_KEY").add("date", DateFormats.API_DATE_FORMAT.format(recentDate)).add("readtime", readTime).add("streakcount", streakCount).add("totaldays", totalLearningDays).build();
            // Both callbacks run the same four loads, posted to the UI thread because they touch
            // views, so the screen loads whether or not the save reached the server.
            RestClient.getNewApiInterface().saveStreakData(params.getMap()).enqueue(new ResponseResolver<StatusMessage>(this, true, true, "SaveStreakData", params.toString()) {
                @Override
                public void failure(APIError error) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadRecommendations();
                            loadWeeklyStreaks();
                            loadStats();
                            loadLeaderboard();
                        }
                    });
                }

                @Override
                public void success(StatusMessage message) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadRecommendations();
                            loadWeeklyStreaks();
                            loadStats();
                            loadLeaderboard();
                        }
                    });
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            // Same four loads as after the upload, reached without any server save.
            loadRecommendations();
            loadWeeklyStreaks();
            loadStats();
            loadLeaderboard();
        }
    }

    /**
     * Resets the minute counter, then adds up the stored durations (seconds) of every streak row
     * as whole minutes.
     */
    private void loadTotalMinutes() {
        String[] projection = {"duration"};
        this.readMinutes = 0L;
        // Queries the whole table with no selection, so every stored day contributes its duration.
        Cursor dayCursor = getContentResolver().query(StreakContract.StreakTable.CONTENT_URI, projection, null, null, null);
        if (dayCursor != null) {
            while (dayCursor.moveToNext()) {
                // Each row is cut to whole minutes before summing, so two rows of 90 seconds add 1
                // + 1 = 2 minutes, not 3.
                this.readMinutes += dayCursor.getLong(0) / 60L;
            }
            dayCursor.close();
        }
    }

    /**
     * Refreshes readMinutes from the local table, then asks the server for learning stats and
     * merges them before drawing. A server field is skipped when empty or "0"; minutes, longest
     * streak, total days and streak count keep the larger of local and server, while document and
     * test counts take the server value directly. On failure the local values are drawn as they
     * are.
     */
    private void loadStats() {
        loadTotalMinutes();
        final CommonParams params = new CommonParams.Builder().add("token", session.getToken()).add("apiKey", "YOUR_API_KEY").build();
        RestClient.getNewApiInterface().getLearningStats(params.getMap()).enqueue(new ResponseResolver<StreakStats>(this, "GetStreakdata", params.toString()) {
            @Override
            public void failure(APIError error) {
                updateStatsViews();
            }

            @Override
            public void success(StreakStats stats) {
                if (!TextUtils.isEmpty(stats.getTotalReadTime()) && !stats.getTotalReadTime().equalsIgnoreCase("0")) {
                    // Example: a server total of 1500 seconds is 25 minutes and replaces a local
                    // 20; a server total of 900 seconds, 15 minutes, leaves the local 20.
                    long readTime = Long.parseLong(stats.getTotalReadTime());
                    if (readTime / 60 > readMinutes) {
                        // The server total is in seconds and is compared and stored as minutes.
                        readMinutes = readTime / 60;
                    }
                }
                if (!TextUtils.isEmpty(stats.getLongestStreakCount()) && !stats.getLongestStreakCount().equalsIgnoreCase("0")) {
                    int streakLength = Integer.parseInt(stats.getLongestStreakCount());
                    if (streakLength > longestStreak) {
                        longestStreak = streakLength;
                        longestStreakText.setText(stats.getLongestStreakCount());
                    }
                }
                if (!TextUtils.isEmpty(stats.getTotalLearningDays()) && !stats.getTotalLearningDays().equalsIgnoreCase("0")) {
                    int totalDays = Integer.parseInt(stats.getTotalLearningDays());
                    if (totalDays > totalLearningDays) {
                        totalLearningDays = totalDays;
                    }
                }
                if (!TextUtils.isEmpty(stats.getDocCount()) && !stats.getDocCount().equalsIgnoreCase("0")) {
                    docCount = Integer.parseInt(stats.getDocCount());
                }
                if (!TextUtils.isEmpty(stats.getTestCount()) && !stats.getTestCount().equalsIgnoreCase("0")) {
                    testCount = Integer.parseInt(stats.getTestCount());
                }
                if (!TextUtils.isEmpty(stats.getStreakCount()) && !stats.getStreakCount().equalsIgnoreCase("0")) {
                    int streakNumber = Integer.parseInt(stats.getStreakCount());
                    if (streakNumber > streakCount) {
                        streakCount = streakNumber;
                    }
                }
                updateStatsViews();
            }
        });
    }

    /**
     * Shows each of the five stats only when its value is non-zero, hiding value and label
     * together, and hides the whole stats card when all five are zero. The streak line is handled
     * on its own: a non-zero count shows "1 day" or "N days" in bold near-black with the red
     * flame, while zero hides it and resets it to regular type, the default color and the gray
     * flame.
     */
    private void updateStatsViews() {
        // Counts the stats shown; only whether it ends at zero is used, to choose the card's
        // visibility.
        int visibleStatCount = 0;
        if (docCount != 0) {
            visibleStatCount = 1;
            docsCountText.setText(String.valueOf(docCount));
            docsCountText.setVisibility(View.VISIBLE);
            docsLabel.setVisibility(View.VISIBLE);
        } else {
            docsCountText.setVisibility(View.GONE);
            docsLabel.setVisibility(View.GONE);
        }

        if (testCount != 0) {
            visibleStatCount++;
            testsCountText.setText(String.valueOf(testCount));
            testsCountText.setVisibility(View.VISIBLE);
            testsLabel.setVisibility(View.VISIBLE);
        } else {
            testsCountText.setVisibility(View.GONE);
            testsLabel.setVisibility(View.GONE);
        }

        if (readMinutes != 0) {
            visibleStatCount++;
            minutesText.setText(String.valueOf(readMinutes));
            minutesText.setVisibility(View.VISIBLE);
            minutesLabel.setVisibility(View.VISIBLE);
        } else {
            minutesText.setVisibility(View.GONE);
            minutesLabel.setVisibility(View.GONE);
        }

        if (totalLearningDays != 0) {
            visibleStatCount++;
            totalDaysText.setText(String.valueOf(totalLearningDays));
            totalDaysText.setVisibility(View.VISIBLE);
            totalDaysLabel.setVisibility(View.VISIBLE);
        } else {
            totalDaysText.setVisibility(View.GONE);
            totalDaysLabel.setVisibility(View.GONE);
        }

        if (longestStreak != 0) {
            visibleStatCount++;
            longestStreakText.setText(String.valueOf(longestStreak));
            longestStreakText.setVisibility(View.VISIBLE);
            longestStreakLabel.setVisibility(View.VISIBLE);
        } else {
            longestStreakText.setVisibility(View.GONE);
            longestStreakLabel.setVisibility(View.GONE);
        }

        if (visibleStatCount == 0) {
            statsCard.setVisibility(View.GONE);
        } else {
            statsCard.setVisibility(View.VISIBLE);
        }

        if (streakCount != 0) {
            streakCountText.setVisibility(View.VISIBLE);
            streakCountText.setTypeface(boldTypeface);
            streakCountText.setTextColor(ContextCompat.getColor(this, R.color.almost_black));
            if (streakCount == 1) {
                streakCountText.setText(streakCount + " day");
            } else {
                streakCountText.setText(streakCount + " days");
            }
            streakCountText.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_flame_red_24dp, 0, 0, 0);
        } else {
            streakCountText.setVisibility(View.GONE);
            streakCountText.setTypeface(regularTypeface);
            streakCountText.setTextColor(ContextCompat.getColor(this, R.color.default_textview));
            streakCountText.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_flame_gray_24dp, 0, 0, 0);
        }
    }

    /**
     * Draws the week bar from the server's per-day read times, taking for each day the larger of
     * the server value and the local table's duration. Each response ends the refresh spinner; on
     * failure the bar is drawn from local data only by loadCurrentWeekProgress. A null or empty
     * list leaves the bar as it was.
     */
    private void loadWeeklyStreaks() {
        final CommonParams params = new CommonParams.Builder().add("token", session.getToken()).add("apiKey", "YOUR_API_KEY").build();
        RestClient.getNewApiInterface().getWeeklyStreakData(params.getMap()).enqueue(new ResponseResolver<ArrayList<WeeklyStreak>>(this, "WeeklyStreakData", params.toString()) {
            @Override
            public void failure(APIError error) {
                swipeRefresh.setRefreshing(false);
                loadCurrentWeekProgress();
            }

            @Override
            public void success(ArrayList<WeeklyStreak> weeklyData) {
                swipeRefresh.setRefreshing(false);
                if (weeklyData != null && weeklyData.size() != 0) {
                    for (WeeklyStreak weeklyStreak : weeklyData) {
                        // Each entry has its own try, so an entry whose date or read time fails to
                        // parse is skipped and the remaining entries are still drawn.
                        try {
                            String dateText = weeklyStreak.getDate();
                            Date streakDate = serverDateFormat.parse(dateText);
                            String streakDayKey = dayKeyFormat.format(streakDate);
                            Uri streakUri = Uri.withAppendedPath(StreakContract.StreakTable.CONTENT_URI, streakDayKey);
                            String[] projection = {"duration"};
                            Cursor dayCursor = getContentResolver().query(streakUri, projection, null, null, null);
                            long readTime = 0L;
                            if (dayCursor != null && dayCursor.moveToFirst()) {
                                readTime = dayCursor.getLong(0);
                                dayCursor.close();
                            } else if (dayCursor != null) {
                                dayCursor.close();
                            }
                            // Server read time is parsed as an int and compared in seconds with
                            // the local duration; the larger wins, so a day recorded only on this
                            // device still shows its time.
                            long serverTime = Integer.parseInt(weeklyStreak.getReadTime());
                            if (serverTime > readTime) {
                                readTime = serverTime;
                            }
                            // Percentage of the 10-minute (600 s) daily goal
                            int progress = (int) (readTime / 6L);
                            // Whole minutes, zero-padded below 10: 420 seconds gives 7 and "07",
                            // 750 seconds gives 12 and "12".
                            int readMinutes = (int) readTime / 60;
                            String minuteString;
                            if (readMinutes < 10) {
                                minuteString = "0" + readMinutes;
                            } else {
                                minuteString = String.valueOf(readMinutes);
                            }
                            Calendar today = Calendar.getInstance();
                            today.setTimeInMillis(System.currentTimeMillis());
                            Calendar streakCalendar = Calendar.getInstance();
                            streakCalendar.setTimeInMillis(streakDate.getTime());
                            // Only the entry whose calendar date matches today updates the
                            // progress section; other entries fill just their weekday cell.
                            if (today.get(Calendar.DATE) == streakCalendar.get(Calendar.DATE) && today.get(Calendar.MONTH) == streakCalendar.get(Calendar.MONTH) && today.get(Calendar.YEAR) == streakCalendar.get(Calendar.YEAR)) {
                                progressText.setText(minuteString);
                                // At 600 seconds or more the bar is capped at 100 and the
                                // completed message replaces the time left.
                                if (progress >= 100) {
                                    progressBar.setProgress(100);
                                    remainingText.setVisibility(View.VISIBLE);
                                    remainingText.setText(R.string.streak_completed);
                                    timeLeftText.setVisibility(View.GONE);
                                } else {
                                    progressBar.setProgress(progress);
                                    // Example: 420 seconds gives progress 70, remaining 10 - 7 = 3
                                    // ("3 mins Left") and completedMinutes 10 - 3 = 7 ("7 mins
                                    // completed"); under 60 seconds completedMinutes is 0 and that
                                    // text is hidden.
                                    int remaining = (int) (10L - readTime / 60L);
                                    int completedMinutes = 10 - (int) (10L - readTime / 60L);
                                    if (completedMinutes == 0) {
                                        remainingText.setVisibility(View.GONE);
                                    } else {
                                        remainingText.setVisibility(View.VISIBLE);
                                    }
                                    if (completedMinutes == 1) {
                                        remainingText.setText(completedMinutes + " min completed");
                                    } else {
                                        remainingText.setText(completedMinutes + " mins completed");
                                    }
                                    if (remaining == 1) {
                                        timeLeftText.setText(remaining + " min Left");
                                    } else {
                                        timeLeftText.setText(remaining + " mins Left");
                                    }
                                }
                            }
                            // The entry's own weekday picks the cell; the labels "00" and "01"
                            // take the singular min, and every other value takes mins.
                            switch (streakCalendar.get(Calendar.DAY_OF_WEEK)) {
                                case Calendar.SUNDAY:
                                    if (!minuteString.equals("00") && !minuteString.equals("01")) {
                                        sundayText.setText(minuteString + "\nmins");
                                    } else {
                                        sundayText.setText(minuteString + "\nmin");
                                    }
                                    break;
                                case Calendar.MONDAY:
                                    if (!minuteString.equals("00") && !minuteString.equals("01")) {
                                        mondayText.setText(minuteString + "\nmins");
                                    } else {
                                        mondayText.setText(minuteString + "\nmin");
                                    }
                                    break;
                                case Calendar.TUESDAY:
                                    if (!minuteString.equals("00") && !minuteString.equals("01")) {
                                        tuesdayText.setText(minuteString + "\nmins");
                                    } else {
                                        tuesdayText.setText(minuteString + "\nmin");
                                    }
                                    break;
                                case Calendar.WEDNESDAY:
                                    if (!minuteString.equals("00") && !minuteString.equals("01")) {
                                        wednesdayText.setText(minuteString + "\nmins");
                                    } else {
                                        wednesdayText.setText(minuteString + "\nmin");
                                    }
                                    break;
                                case Calendar.THURSDAY:
                                    if (!minuteString.equals("00") && !minuteString.equals("01")) {
                                        thursdayText.setText(minuteString + "\nmins");
                                    } else {
                                        thursdayText.setText(minuteString + "\nmin");
                                    }
                                    break;
                                case Calendar.FRIDAY:
                                    if (!minuteString.equals("00") && !minuteString.equals("01")) {
                                        fridayText.setText(minuteString + "\nmins");
                                    } else {
                                        fridayText.setText(minuteString + "\nmin");
                                    }
                                    break;
                                case Calendar.SATURDAY:
                                    if (!minuteString.equals("00") && !minuteString.equals("01")) {
                                        saturdayText.setText(minuteString + "\nmins");
                                    } else {
                                        saturdayText.setText(minuteString + "\nmin");
                                    }
                                    break;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
    }

    /**
     * Local-only fallback for the week bar when the server call fails. It walks from Sunday (1) up
     * to today's DAY_OF_WEEK, so on a Wednesday (4) it visits Sunday, Monday, Tuesday and
     * Wednesday. Days without a row leave their cell untouched, and days after today are not
     * visited.
     */
    private void loadCurrentWeekProgress() {
        Calendar today = Calendar.getInstance();
        today.setTimeInMillis(System.currentTimeMillis());
        int todayDay = today.get(Calendar.DAY_OF_WEEK);
        for (int day = 1; day <= todayDay; day++) {
            // Moves the same calendar to that weekday as Calendar resolves it within the current
            // week, keeping today's time of day, then builds the day key for the lookup.
            today.set(Calendar.DAY_OF_WEEK, day);
            Date streakDate = new Date(today.getTimeInMillis());
            String dayKey = dayKeyFormat.format(streakDate);
            Uri dayUri = Uri.withAppendedPath(StreakContract.StreakTable.CONTENT_URI, dayKey);
            String[] projection = {"duration"};
            Cursor dayCursor = getContentResolver().query(dayUri, projection, null, null, null);
            if (dayCursor != null && dayCursor.moveToFirst()) {
                long readTime = dayCursor.getLong(0);
                // Same arithmetic as the server path: seconds divided by 6 is the percentage of
                // the 600-second goal, so 300 seconds gives 50.
                int progress = (int) (readTime / 6L);
                int readMinutes = (int) readTime / 60;
                String minuteString;
                if (readMinutes < 10) {
                    minuteString = "0" + readMinutes;
                } else {
                    minuteString = String.valueOf(readMinutes);
                }
                if (day == todayDay) {
                    progressText.setText(minuteString);
                    if (progress >= 100) {
                        progressBar.setProgress(100);
                        remainingText.setVisibility(View.VISIBLE);
                        remainingText.setText(R.string.streak_completed);
                        timeLeftText.setVisibility(View.GONE);
                    } else {
                        progressBar.setProgress(progress);
                        // Unlike the server path, this branch always hides the completed text and
                        // words the time left as "N minutes left"; 300 seconds gives "5 minutes
                        // left".
                        int remaining = (int) (10L - readTime / 60L);
                        remainingText.setVisibility(View.GONE);
                        timeLeftText.setText(remaining + " minutes left");
                    }
                }
                switch (day) {
                    case Calendar.SUNDAY:
                        if (!minuteString.equals("00") && !minuteString.equals("01")) {
                            sundayText.setText(minuteString + "\nmins");
                        } else {
                            sundayText.setText(minuteString + "\nmin");
                        }
                        break;
                    case Calendar.MONDAY:
                        if (!minuteString.equals("00") && !minuteString.equals("01")) {
                            mondayText.setText(minuteString + "\nmins");
                        } else {
                            mondayText.setText(minuteString + "\nmin");
                        }
                        break;
                    case Calendar.TUESDAY:
                        if (!minuteString.equals("00") && !minuteString.equals("01")) {
                            tuesdayText.setText(minuteString + "\nmins");
                        } else {
                            tuesdayText.setText(minuteString + "\nmin");
                        }
                        break;
                    case Calendar.WEDNESDAY:
                        if (!minuteString.equals("00") && !minuteString.equals("01")) {
                            wednesdayText.setText(minuteString + "\nmins");
                        } else {
                            wednesdayText.setText(minuteString + "\nmin");
                        }
                        break;
                    case Calendar.THURSDAY:
                        if (!minuteString.equals("00") && !minuteString.equals("01")) {
                            thursdayText.setText(minuteString + "\nmins");
                        } else {
                            thursdayText.setText(minuteString + "\nmin");
                        }
                        break;
                    case Calendar.FRIDAY:
                        if (!minuteString.equals("00") && !minuteString.equals("01")) {
                            fridayText.setText(minuteString + "\nmins");
                        } else {
                            fridayText.setText(minuteString + "\nmin");
                        }
                        break;
                    case Calendar.SATURDAY:
                        if (!minuteString.equals("00") && !minuteString.equals("01")) {
                            saturdayText.setText(minuteString + "\nmins");
                        } else {
                            saturdayText.setText(minuteString + "\nmin");
                        }
                        break;
                }
                dayCursor.close();
            } else if (dayCursor != null) {
                dayCursor.close();
            }
        }
    }

    /**
     * Fetches recommended documents and tests and fills each list, showing its section only when
     * the list is non-empty; a failed request hides both sections. Each load builds a new layout
     * manager and adapter, replacing any from an earlier refresh.
     */
    private void loadRecommendations() {
        final CommonParams params = new CommonParams.Builder().add("token", session.getToken()).add("apiKey", "YOUR_API_KEY").build();
        RestClient.getNewApiInterface().getRecommendations(params.getMap()).enqueue(new ResponseResolver<Recommendation>(this, "Recommendations", params.toString()) {
            @Override
            public void failure(APIError error) {
                contentLayout.setVisibility(View.GONE);
                testsLayout.setVisibility(View.GONE);
            }

            @Override
            public void success(final Recommendation data) {
                if (data.getContent() != null && data.getContent().size() != 0) {
                    contentLayout.setVisibility(View.VISIBLE);
                    LinearLayoutManager layoutManager = new LinearLayoutManager(StreakDetailsActivity.this);
                    contentRecycler.setLayoutManager(layoutManager);
                    // The click handler looks the item up in data by adapter position, so the
                    // adapter and the lookup read the same list.
                    contentRecycler.setAdapter(new ContentListAdapter2(StreakDetailsActivity.this, data.getContent(), false, new OnItemClickListener() {
                        @Override
                        public void onItemClick(View parent, int position) {
                            analytics.logEvent("StreakScr_rec_docs_click", null);
                            Content content = data.getContent().get(position);
                            // The document opens in ContentPageActivity with its id and type,
                            // tagged with this screen as the click source, and the open is also
                            // reported through AppUtils.
                            Intent intent = new Intent(StreakDetailsActivity.this, ContentPageActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putLong("conId", content.getConId());
                            bundle.putString("contentType", content.getType());
                            bundle.putString("click_src", "Streak Details");
                            intent.putExtras(bundle);
                            startActivity(intent);
                            AppUtils.trackContentOpen(StreakDetailsActivity.this, StreakDetailsActivity.class.getSimpleName(), content.getType());
                        }
                    }));
                } else {
                    contentLayout.setVisibility(View.GONE);
                }
                if (data.getTest() != null && data.getTest().size() != 0) {
                    testsLayout.setVisibility(View.VISIBLE);
                    LinearLayoutManager layoutManager = new LinearLayoutManager(StreakDetailsActivity.this);
                    testsRecycler.setLayoutManager(layoutManager);
                    testsRecycler.setAdapter(new TestListAdapter(StreakDetailsActivity.this, data.getTest(), false, false, new OnItemClickListener() {
                        @Override
                        public void onItemClick(View parent, int position) {
                            analytics.logEvent("StreakScr_rec_tests_click", null);
                            Test test = data.getTest().get(position);
                            CourseNavigator.openTest(StreakDetailsActivity.this, test.getId(), "", test.getCourseId());
                        }
                    }));
                    // Returning here skips the line below, which hides the tests section only when
                    // there are no tests.
                    return;
                }
                testsLayout.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Adapter for the leaderboard rows, holding the server list it was built with; loadLeaderboard
     * creates a new one for each non-empty response.
     */
    private class StreakLeaderAdapter extends RecyclerView.Adapter<StreakLeaderAdapter.LeaderViewHolder> {
        private ArrayList<StreakLeader> leaders;

        @Override
        public LeaderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_streak_leaderboard, parent, false);
            return new LeaderViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(LeaderViewHolder holder, int position) {
            final StreakLeader leader = this.leaders.get(position);
            // Rank is the 1-based position in the list, so the order the server returns decides
            // the ranking.
            holder.rankText.setText(String.valueOf(position + 1));
            // Spaces in the image URL are replaced with + before loading; the image is scaled to
            // fit and center-cropped into the avatar view, with a placeholder shown while it
            // loads.
            RequestCreator request = Picasso.get().load(leader.getUserImage().replace(" ", "+"));
            request.fit();
            request.centerCrop();
            request.placeholder(R.mipmap.user_icon_placeholder);
            request.into(holder.avatarView);
            holder.nameText.setText(leader.getUserName());
            holder.minutesText.setText(leader.getStreakReadAllMinutes());
            // Only the exact string "1" takes the singular day; any other value, including "0",
            // gets days.
            if (!TextUtils.isEmpty(leader.getStreakCount()) && leader.getStreakCount().equals("1")) {
                holder.streakText.setText(leader.getStreakCount() + " day");
            } else {
                holder.streakText.setText(leader.getStreakCount() + " days");
            }
            holder.rowLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A row without a user id does nothing when tapped.
                    if (!TextUtils.isEmpty(leader.getUserId())) {
                        CourseNavigator.openUserProfile(StreakDetailsActivity.this, leader.getUserId());
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            // A null list counts as empty, so the list shows no rows.
            return this.leaders == null ? 0 : this.leaders.size();
        }

        private StreakLeaderAdapter(ArrayList<StreakLeader> leaderList) {
            this.leaders = leaderList;
        }

        /**
         * Holds the row's views, looked up once per inflated item layout so binding does not
         * search again.
         */
        class LeaderViewHolder extends RecyclerView.ViewHolder {
            private ImageView avatarView;
            private TextView minutesText;
            private TextView rankText;
            private TextView nameText;
            private TextView streakText;
            private RelativeLayout rowLayout;

            LeaderViewHolder(View itemView) {
                super(itemView);
                avatarView = itemView.findViewById(R.id.ivUserImage);
                nameText = itemView.findViewById(R.id.tvUserName);
                minutesText = itemView.findViewById(R.id.tvTotalMinutes);
                streakText = itemView.findViewById(R.id.tvStreakCount);
                rankText = itemView.findViewById(R.id.tvRank);
                rowLayout = itemView.findViewById(R.id.rlMainLayout);
            }
        }
    }

    /**
     * Fetches the streak leaderboard and shows its card only when the list is non-empty. A failed
     * request changes nothing, so the card keeps whatever visibility it had from the layout or an
     * earlier load.
     */
    private void loadLeaderboard() {
        final CommonParams params = new CommonParams.Builder().add("token", session.getToken()).add("apiKey", "YOUR_API_KEY").build();
        RestClient.getNewApiInterface().getStreakLeaderBoard(params.getMap()).enqueue(new ResponseResolver<ArrayList<StreakLeader>>(this, "StreakLeaderBoard", params.toString()) {
            @Override
            public void failure(APIError error) {
            }

            @Override
            public void success(ArrayList<StreakLeader> data) {
                if (data != null && data.size() != 0) {
                    leaderboardRecycler.setLayoutManager(new LinearLayoutManager(StreakDetailsActivity.this));
                    StreakLeaderAdapter adapter = new StreakLeaderAdapter(data);
                    leaderboardRecycler.setAdapter(adapter);
                    leaderboardCard.setVisibility(View.VISIBLE);
                } else {
                    leaderboardCard.setVisibility(View.GONE);
                }
            }
        });
    }
}
