package com.valmerix.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StrikethroughSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.valmerix.datamodels.Course;
import com.valmerix.datamodels.SubscriptionPaymentData;
import com.valmerix.interfaces.OnItemClickListener;
import com.valmerix.util.AppUtils;
import com.valmerix.util.CourseNavigator;
import com.valmerix.util.CustomViewPager;
import com.valmerix.util.Logger;
import com.valmerix.util.NonScrollExpandableListView;
import com.valmerix.util.UserSession;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * This screen shows subscription plans, the offer countdown, FAQs and category courses, plus
 * membership and renewal views for subscribers. The suppressed lint covers String.format calls
 * made without a locale, and commit calls on preferences.
 */
@SuppressLint({"DefaultLocale", "ApplySharedPref"})
public class SubscriptionPaymentActivity extends AppCompatActivity implements View.OnClickListener{
    private TextView extendMessageText;
    private String categoryName;
    private LinearLayout emoneyLayout;
    private LinearLayout renewLayout;
    private TextView monthlyPriceSummary;
    private LinearLayout expiryWarningLayout;
    private TextView annualPriceText2;
    private LinearLayout timerLayout;
    private TextView biYearlyPriceAlt;
    private String nextClassName;
    private LinearLayout couponInputLayout;
    private TextView monthlyCostText2;
    private LinearLayout infinityLayout;
    private TextView annualCostText2;
    private TextView biYearlyStrikePrice;
    private TextView monthlyOfferAlt;
    private RecyclerView catCoursesRecycler;
    private TextView monthlyPrice;
    private TextView monthlyMessageText2;
    private TextView yearlyPriceView;
    private TextView annualMessageText2;
    private TextView biYearlyPrice;
    private TextView biYearlyPriceSecond;
    private TextView monthlyCostText;
    private TextView monthlyShortText2;
    private TextView annualCostText;
    private TextView annualShortText2;
    private View renewReminderView;
    private TextView biYearlyOriginalPrice;
    private TextView biYearlyTypeMessageAlt;
    private TextView popularNowText;
    private CountDownTimer countDownTimer;
    private TextView errorText;
    private TextView discountBadge;
    FirebaseAnalytics analytics;
    private TextView coursesHeading;
    private boolean isApplyingCode;
    private TextView adText;
    private boolean isReferralViewShowing;
    private TextView messageText;
    private TextView renewText;
    private boolean alreadySubscribed;
    private TextView expiryBanner;
    private TextView unlimitedTitleView;
    private TextView unlockAllSubText;
    private TextView daysText;
    private TextView offerTimerText;
    private TextView hoursText;
    private TextView discountView;
    private TextView minutesText;
    private TextView secondsText;
    private NestedScrollView scrollView;
    private TextView viewAllText;
    private ArrayList<Course> courseList;
    String monthlyEndDate;
    String yearlyEndDate;
    private TextView emoneyAmountAlt;
    private CustomViewPager sliderPager;
    String biYearlyEndDate;
    private Handler handler;
    private TextView infinityMessageText;
    private boolean hasMoreFaqs;
    private TextView validMessageText;
    private boolean showingAllFaqs;
    private TextView infinityMessageText2;
    private TextView validMessageText2;
    private NonScrollExpandableListView faqList;
    private TextView renewInfoText;
    UserSession userSession;
    private RelativeLayout offerBanner;
    private TextView planInfoText;
    private AppEventsLogger appEventsLogger;
    private TextView emoneyAmount;
    private Button primaryButton;
    private Button secondaryButton;
    private TextView callButton;
    private String loader;
    private TextView whatsAppText;
    private LinearLayout monthlyCard;
    private TextView alsoIncludedText;
    private String currencyType;
    private LinearLayout monthlyLayout2;
    private TextView monthlyOfferText;
    private SharedPreferences preferences;
    private LinearLayout annualLayout;
    private TextView monthlyMessageText;
    private SubscriptionPaymentData paymentData;
    private WebView webView;
    private LinearLayout annualLayout2;
    private TextView annualMessageText;
    private CardView allCoursesCard;
    private LinearLayout biYearlyCardAlt;
    private TextView biYearlyMessageText;
    private LinearLayout biYearlyPlanBadge;
    private TextView monthlyShortText;
    private CourseAdapter catCoursesAdapter;
    private LinearLayout bundlePlanOption;
    private TextView annualShortText;
    private LinearLayout referralLayout;
    private TextView biYearlyDurationText;
    private LinearLayout loadingLayout;
    private TextView newMessageText;
    private FaqExpandableAdapter faqAdapter;
    private LinearLayout errorLayout;
    private TextView headerText;
    private String categoryId;
    private ArrayList<String> displayedQuestions;
    // This array and the prompts below are parallel, so prompt i goes with option i. "Show me the
    // payment options" has an empty prompt.
    final String[] reasonOptions = {"I want something else","I am not able to afford this","I will buy later",
            "Show me the payment options","Other Reasons"};
    final String[] reasonPrompts = {"What else do you need?", "What amount are you able to afford?",
            "Prices might rise soon! Any idea by when will you buy?", "",
            "Please specify your reason so that we can help you serve better\u2026"};
    double payAmount = 0.0;
    double discountAmount = 0.0;
    // Prices are shown with at most one decimal place and no trailing ".0". For example, 1999.0
    // shows as "1999" and 1999.5 as "1999.5".
    private DecimalFormat df = new DecimalFormat("#.#");
    String selectedReason = "";

    // Fills the screen from the fetched data: plans and prices, FAQs, category courses, offer timer
    // and, for subscribers, the membership and renewal views.
    private void bindSubscriptionData(final SubscriptionPaymentData data) {
        alreadySubscribed = data.isAlreadySubscribed();
        // INR is used when the server sends no currency type.
        currencyType = !TextUtils.isEmpty(data.getShowCurrencyType()) ? data.getShowCurrencyType() : "INR";
        secondaryButton.setOnClickListener(this);

        // The shared course list is cleared first, so that rebinding does not stack the old
        // courses.
        courseList.clear();
        // Clear every plan card's selected state, so that only the card clicked further down
        // starts selected.
        annualLayout.setSelected(false);
        monthlyCard.setSelected(false);
        biYearlyCardAlt.setSelected(false);
        annualLayout2.setSelected(false);
        monthlyLayout2.setSelected(false);
        biYearlyPlanBadge.setSelected(false);

        // In SharedPreferences, putting a null string removes the key.
        preferences.edit().putString("invite_amount",data.getInviteAmount()).apply();
        if (!TextUtils.isEmpty(data.getContactNumber())) {
            callButton.setVisibility(View.VISIBLE);
        } else {
            callButton.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(data.getWhatsAppNumber())) {
            whatsAppText.setVisibility(View.VISIBLE);
        } else {
            whatsAppText.setVisibility(View.GONE);
        }

        if(data.getCatCourseElasticList() != null && data.getCatCourseElasticList().size() != 0) {

            // These two resource arrays are paired by index, so their lengths must match.
            String[] questionsArray = getResources().getStringArray(com.valmerix.class6.R.array.questions);
            String[] answersArray = getResources().getStringArray(com.valmerix.class6.R.array.answers);
            displayedQuestions = new ArrayList(Arrays.asList(questionsArray));
            ArrayList<String> ansList = new ArrayList(Arrays.asList(answersArray));

            // Category "0" drops the third FAQ from both lists together. The adapter pairs
            // questions and answers by index, so the two lists must stay the same length and hold
            // at least three entries each.
            if (data.getCatName().equalsIgnoreCase("0")) {
                displayedQuestions.remove(2);
                ansList.remove(2);
            } else {
                for (int i = 0; i < displayedQuestions.size(); i++) {
                    String str = displayedQuestions.get(i).replaceAll("NEET", data.getCatName());
                    displayedQuestions.set(i, str);
                }

                for (int i = 0; i < ansList.size(); i++) {
                    String str = ansList.get(i).replaceAll("NEET", data.getCatName());
                    ansList.set(i, str);
                }
            }

            if(data.getWhatYouGet()!=null && data.getWhatYouGet().size()!=0) {
                // This question and the answer added below are appended together, which keeps the
                // question and answer indexes aligned.
                displayedQuestions.add(String.format("What all is included for %s under AcmeLearn Infinity?",data.getCatName()));

                StringBuilder s = new StringBuilder();
                // The answer is built as an HTML bullet list, with one item per included feature.
                s.append("<ul>");
                for(String str : data.getWhatYouGet()) {
                    s.append("<li>&nbsp;");
                    s.append(str);
                    s.append("\n\n</li>");
                }

                ansList.add(s.toString());
            }

            faqAdapter = new FaqExpandableAdapter(displayedQuestions, ansList,false);
            faqList.setAdapter(faqAdapter);

            // At most six FAQs are shown at first. The flag records whether more exist.
            if (displayedQuestions.size() > 6) {
                hasMoreFaqs = true;
                faqAdapter.setCount(6);
            } else {
                hasMoreFaqs = false;
                faqAdapter.setCount(displayedQuestions.size());
            }

            faqAdapter.notifyDataSetChanged();
            bundlePlanOption.setVisibility(View.VISIBLE);
            coursesHeading.setText(String.format("%s Courses for you under\nAcmeLearn Infinity", data.getCatName()));
            // This entry is added to the fetched list itself, after the server's courses, so it
            // comes last in the grid.
            data.getCatCourseElasticList().add(new Course("And 450+ courses of other categories", "https://lh3.googleusercontent.com/-G5e0hIS4Pr4/W2RQV0yvofI/AAAAAAAAmw8/nwtnxdRq4DMg7p8WSKvhPAI5FMSIgeaqQCL0BGAYYCw/h152/2018-08-03.png", 0, 0, 0));
            courseList.addAll(data.getCatCourseElasticList());
            catCoursesAdapter = new CourseAdapter(courseList, new OnItemClickListener() {
                @Override
                public void onItemClick(View view, int pos) {
                    // Positions outside the list are ignored. Entries with no course id do not
                    // open anything.
                    if (pos >= 0 && pos < courseList.size()) {
                        analytics.logEvent("Sub_courses_for_you_click", null);
                        Course course = courseList.get(pos);
                        if (TextUtils.isEmpty(course.getCourseId())) return;
                        CourseNavigator.openCourse(SubscriptionPaymentActivity.this, course.getCourseId());
                    }
                }
            });

            // The grid has three columns and shows at most nine items, which is three rows. For
            // example, 14 entries show 9 and read "View 5 more". The count includes the entry
            // appended above.
            int allCourses = 9;
            if(courseList.size() <= allCourses) {
                allCourses = courseList.size();
                allCoursesCard.setVisibility(View.GONE);
            } else {
                viewAllText.setText(String.format("View %s more",courseList.size()-allCourses));
                allCoursesCard.setVisibility(View.VISIBLE);
            }
            catCoursesAdapter.setItemCount(allCourses);
            GridLayoutManager layoutManager = new GridLayoutManager(this,3);
            catCoursesRecycler.setLayoutManager(layoutManager);
            catCoursesRecycler.setAdapter(catCoursesAdapter);

        } else {
            bundlePlanOption.setVisibility(View.GONE);
        }

        // An empty category or "0" means no specific category, so the generic unlock message is
        // shown.
        if(!TextUtils.isEmpty(data.getCatName()) && !data.getCatName().equalsIgnoreCase("0")) {
            try {
                String catName = data.getCatName();
                // For "Class N" categories the next class up to 12 is unlocked too
                if(catName.contains("Class") && catName.split(" ").length>1) {
                    // For example, "Class 10" gives 10, so "Class 11" is unlocked as well. A
                    // second word that is not a number throws here, and the catch below hides the
                    // line.
                    int classNo = Integer.parseInt(catName.split(" ")[1]);
                    // Only up to class 11 qualifies, so the next class is at most 12. "Class 12"
                    // hides the line.
                    if(classNo<=11) {
                        nextClassName = "Class " + (classNo+1);
                        alsoIncludedText.setText(String.format("*Unlocks all Courses for %s as well", nextClassName));
                        alsoIncludedText.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The class name goes in as a path segment, so the builder encodes
                                // its space.
                                Uri url = new Uri.Builder()
                                        .scheme("https")
                                        .authority("acmelearn.example")
                                        .appendPath("search")
                                        .appendPath(nextClassName)
                                        .fragment("course")
                                        .build();
                                AppUtils.openUri(url, SubscriptionPaymentActivity.this);
                            }
                        });
                    } else {
                        alsoIncludedText.setVisibility(View.GONE);
                    }
                } else {
                    alsoIncludedText.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
                alsoIncludedText.setVisibility(View.GONE);
            }
        } else {
           unlimitedTitleView.setText(com.valmerix.class6.R.string.unlock_all_message);
           unlockAllSubText.setText(com.valmerix.class6.R.string.unlock_all_message);
        }

        // E-money is shown only when the value is non-empty, not "0", and numeric. The stored
        // value is then kept in preferences.
        if (!TextUtils.isEmpty(data.getTotalEmoney()) && !data.getTotalEmoney().equalsIgnoreCase("0") && AppUtils.isNumeric(data.getTotalEmoney())) {

            preferences.edit().putString("total_emoney", data.getTotalEmoney()).apply();
            emoneyLayout.setVisibility(View.VISIBLE);

            couponInputLayout.setVisibility(View.VISIBLE);
            emoneyAmount.setText(String.format("%s%s", data.getShowCurrencySymbol(), data.getTotalEmoney()));
            headerText.setText(String.format("%s%s", data.getShowCurrencySymbol(), data.getTotalEmoney()));
            emoneyAmountAlt.setText(String.format("%s%s", data.getShowCurrencySymbol(), data.getTotalEmoney()));

            emoneyAmount.setCompoundDrawablesRelativeWithIntrinsicBounds(com.valmerix.class6.R.drawable.ic_blue_tick_15dp,0,0,0);
            emoneyAmountAlt.setCompoundDrawablesRelativeWithIntrinsicBounds(com.valmerix.class6.R.drawable.ic_blue_tick_15dp,0,0,0);
        }
        else {
            emoneyLayout.setVisibility(View.GONE);
            couponInputLayout.setVisibility(View.GONE);
        }

        // Plans are shown only when both the monthly and yearly amounts are nonzero. Otherwise the
        // banner below carries an error. The bi-yearly plan is optional.
        if (data.getOneMonthAmount() != 0.0 && data.getOneYearAmount() != 0.0) {

            yearlyPriceView.setText(String.format("%s%s", data.getShowCurrencySymbol(), df.format(data.getOneYearAmount())));
            annualPriceText2.setText(String.format("%s%s", data.getShowCurrencySymbol(), df.format(data.getOneYearAmount())));
            monthlyPrice.setText(String.format("%s%s", data.getShowCurrencySymbol(), df.format(data.getOneMonthAmount())));
            monthlyPriceSummary.setText(String.format("%s%s", data.getShowCurrencySymbol(), df.format(data.getOneMonthAmount())));
            if(data.getBiYearlySubscriptionAmount() != 0.0) {
                biYearlyCardAlt.setVisibility(View.VISIBLE);
                biYearlyPlanBadge.setVisibility(View.VISIBLE);
                biYearlyPrice.setText(String.format("%s%s", data.getShowCurrencySymbol(), df.format(data.getBiYearlySubscriptionAmount())));
                biYearlyPriceAlt.setText(String.format("%s%s", data.getShowCurrencySymbol(), df.format(data.getBiYearlySubscriptionAmount())));
            } else {
                biYearlyCardAlt.setVisibility(View.GONE);
                biYearlyPlanBadge.setVisibility(View.GONE);
            }

            // A struck-through original price appears only when it is above the selling price. If
            // it isn't, the text already in the layout is left as is.
            if(data.getBiYearlySubscriptionShowingAmount()!=0.0 && data.getBiYearlySubscriptionShowingAmount()>data.getBiYearlySubscriptionAmount()) {
                String cost = "₹" + df.format(data.getBiYearlySubscriptionShowingAmount());
                SpannableString spannablePriceText = new SpannableString(cost);
                spannablePriceText.setSpan(new StrikethroughSpan(), 0, cost.length(), 0);
                biYearlyOriginalPrice.setText(spannablePriceText);
                biYearlyStrikePrice.setText(spannablePriceText);
            }

            if (data.getOneMonthShowingAmount()!=0.0 && data.getOneMonthShowingAmount() > data.getOneMonthAmount()) {
                String cost = "₹" + df.format(data.getOneMonthShowingAmount());
                SpannableString spannablePriceText = new SpannableString(cost);
                spannablePriceText.setSpan(new StrikethroughSpan(), 0, cost.length(), 0);
                monthlyCostText.setText(spannablePriceText);
                monthlyCostText2.setText(spannablePriceText);
            }
            if (data.getOneYearShowingAmount()!=0.0 && data.getOneYearShowingAmount() > data.getOneYearAmount()) {
                String cost = "₹" + df.format(data.getOneYearShowingAmount());
                SpannableString spannablePriceText = new SpannableString(cost);
                spannablePriceText.setSpan(new StrikethroughSpan(), 0, cost.length(), 0);
                annualCostText.setText(spannablePriceText);
                annualCostText2.setText(spannablePriceText);
            }

			// An offer line that is empty hides both offer views.
			if (!TextUtils.isEmpty(data.getMonthlyOffer())) {
                monthlyOfferText.setText(data.getMonthlyOffer());
                monthlyOfferText.setVisibility(View.VISIBLE);
                monthlyOfferAlt.setText(data.getMonthlyOffer());
                monthlyOfferAlt.setVisibility(View.VISIBLE);

            } else {
                monthlyOfferText.setVisibility(View.GONE);
                monthlyOfferAlt.setVisibility(View.GONE);
            }
            // The messages below overwrite the layout text only when the server sends a non-empty
            // value.
            if (!TextUtils.isEmpty(data.getMonthlySTypeMessage())) {
                monthlyShortText.setText(data.getMonthlySTypeMessage());
                monthlyShortText2.setText(data.getMonthlySTypeMessage());
            }
            if (!TextUtils.isEmpty(data.getYearlySTypeMessage())) {
                annualShortText.setText(data.getYearlySTypeMessage());
                annualShortText2.setText(data.getYearlySTypeMessage());
            }
            if (!TextUtils.isEmpty(data.getBiyearlySTypeMessage())) {
                biYearlyDurationText.setText(data.getBiyearlySTypeMessage());
                biYearlyTypeMessageAlt.setText(data.getBiyearlySTypeMessage());
            }

            if (!TextUtils.isEmpty(data.getMonthlyMessage())) {
                monthlyMessageText.setText(data.getMonthlyMessage());
                monthlyMessageText2.setText(data.getMonthlyMessage());

            }
            if (!TextUtils.isEmpty(data.getYearlyMessage())) {
                annualMessageText.setText(data.getYearlyMessage());
                annualMessageText2.setText(data.getYearlyMessage());
            }
            if (!TextUtils.isEmpty(data.getBiyearlyMessage())) {
                biYearlyMessageText.setText(String.format("%s",data.getBiyearlyMessage()));
                biYearlyPriceSecond.setText(String.format("%s",data.getBiyearlyMessage()));
                Logger.log("getBiyearlyMessageLine2",data.getBiyearlyMessage());

            }
            // The category name is read from paymentData here, not from the parameter. "Class"
            // categories preselect the bi-yearly card and all others preselect annual.
            // performClick runs the card's click handler just as a tap would.
            if (!TextUtils.isEmpty(paymentData.getCatName()) && paymentData.getCatName().contains("Class")) {
                    String popularNowLine2 = "";
                    if (!TextUtils.isEmpty(data.getBiyearlyMessageLine2())) {
                        popularNowLine2 = data.getBiyearlyMessageLine2();
                    }
                    biYearlyCardAlt.performClick();
                    popularNowText.setText(String.format("Popular now among %s students ・  %s", paymentData.getCatName(), popularNowLine2));
                    popularNowText.setVisibility(View.VISIBLE);
                    discountBadge.setText(String.format("Popular now among %s students ・ %s", paymentData.getCatName(), popularNowLine2));
                    discountBadge.setVisibility(View.VISIBLE);
            } else {
                    popularNowText.setVisibility(View.GONE);
                    discountBadge.setVisibility(View.GONE);
                    annualLayout.performClick();
            }

            monthlyEndDate = data.getMonthlyEndDate();
            yearlyEndDate = data.getYearlyEndDate();
            biYearlyEndDate = data.getBiYearlyEndDate();

            if (!alreadySubscribed) {
                renewLayout.setVisibility(View.GONE);
                referralLayout.setVisibility(View.GONE);

                // The join count appears only when it is nonzero.
                if (data.getJoinedInLastOneHour() != 0) {
                    discountView.setVisibility(View.VISIBLE);
                    discountView.setText(String.format(Locale.ENGLISH, "%d users joined in the last hour", data.getJoinedInLastOneHour()));
                } else {
                    discountView.setVisibility(View.GONE);
                }
                if (!TextUtils.isEmpty(loader)) {
                    // When loader is set, the banner stays up for 3 seconds and loader is then
                    // cleared. Later binds therefore hide the banner at once.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                                offerBanner.setVisibility(View.GONE);
                            loader = "";
                        }
                    }, 3000);
                } else {
                    offerBanner.setVisibility(View.GONE);
                }

                // The offer countdown is shown only in its last 48 hours
                if (data.isShowTimer() && data.getRemainingSeconds() <= 172800) {
                    timerLayout.setVisibility(View.VISIBLE);
                    // Cancel any earlier offer timer so that a rebind doesn't leave two timers
                    // writing to the same text.
                    if (countDownTimer != null) {
                        countDownTimer.cancel();
                    }
                    // The cast to long happens before the multiply, so the millisecond total is
                    // computed in long arithmetic. For example, 172800 seconds becomes 172,800,000
                    // ms.
                    countDownTimer = new CountDownTimer(1000 * (long) (data.getRemainingSeconds()), 1000) {

                        @Override
                        public void onTick(long millisUntilFinished) {
                            // Hours are not wrapped at 24, and minutes and seconds are the
                            // remainders. For example, 90,061,000 ms shows as "25h 01m 01s".
                            String timer = String.format(Locale.ENGLISH,data.getYearlyOffer() + " ending in %02dh %02dm %02ds", TimeUnit.MILLISECONDS.toHours(millisUntilFinished),
                                    TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millisUntilFinished)),
                                    TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished)));

                            offerTimerText.setText(timer);
                        }
                        @Override
                        public void onFinish() {
                            // When the offer runs out, fresh details are fetched, and those
                            // results rebind this screen.
                            fetchSubscriptionDetails();
                        }
                    }.start();

                } else {
                    timerLayout.setVisibility(View.GONE);
                }
            } else {

                // The local user is marked subscribed, and the purchase is broadcast, only on the
                // change from not subscribed. Rebinding an existing subscriber does neither again.
                if (userSession.getUser() != null && !userSession.getUser().isSubscribed()) {
                    userSession.getUser().setSubscribed(true);
                    broadcastContentPurchased();
                }
                referralLayout.setVisibility(View.VISIBLE);
                showReferralDetails(data);
                loadingLayout.setVisibility(View.GONE);
                errorLayout.setVisibility(View.GONE);
                offerBanner.setVisibility(View.GONE);
                // Posting to the scroll view defers the scroll until after layout, so the getTop
                // values are measured. The distance is the grandparent's top plus the layout's own
                // top.
                if(isApplyingCode) scrollView.post(new Runnable() {
                    public void run() {
                        int scrollDistance = ((View)referralLayout.getParent().getParent()).getTop() + referralLayout.getTop();
                        scrollView.N(0, scrollDistance);
                    }
                });
                discountView.setVisibility(View.GONE);
                extendMessageText.setVisibility(View.VISIBLE);
                infinityMessageText.setText(AppUtils.fromHtml("You are now an<font color='#C19E3A'><br>AcmeLearn Infinity<br></font>member."));
                infinityMessageText2.setText(AppUtils.fromHtml("You are now an<font color='#C19E3A'><br>AcmeLearn Infinity<br></font>member."));
                infinityLayout.setVisibility(View.VISIBLE);

                validMessageText.setText("Valid till " + data.getSubscriptionEndDate());
                validMessageText2.setText("Valid till " + data.getSubscriptionEndDate());
                unlimitedTitleView.setVisibility(View.GONE);
                unlockAllSubText.setVisibility(View.GONE);
                renewInfoText.setVisibility(View.GONE);
                newMessageText.setText(AppUtils.fromHtml("AcmeLearn wishes you a great result in the upcoming exam. If you face any problems - feel free to mail us on <b>support@acmelearn.example</b>"));
                renewLayout.setVisibility(View.VISIBLE);


                String endDate = data.getSubscriptionEndDate();
                if (!TextUtils.isEmpty(endDate)) {
                    try {
                        // The end date must match "MMM dd, yyyy". Month names are parsed in the
                        // device's default locale. A date that does not parse throws, and the
                        // catch below hides the reminder.
                        SimpleDateFormat dateFormat = new SimpleDateFormat("MMM dd, yyyy");
                        Date expiryTime = dateFormat.parse(endDate);
                        // This is the time left until expiry. It is negative once the end date has
                        // passed.
                        long timeSpan = expiryTime.getTime() - System.currentTimeMillis();
                        // Renewal reminder for subscriptions ending within 20 days
                        if (((int) (timeSpan / 86400000)) <= 20) {
                            renewReminderView.setVisibility(View.VISIBLE);
                            expiryWarningLayout.setVisibility(View.VISIBLE);
                            expiryBanner.setVisibility(View.VISIBLE);
                            renewText.setVisibility(View.GONE);
                            renewLayout.setVisibility(View.GONE);
                            unlimitedTitleView.setVisibility(View.GONE);
                            unlockAllSubText.setVisibility(View.GONE);
                            // A span of zero or less makes the platform CountDownTimer call
                            // onFinish at once, which shows all zeros.
                            countDownTimer = new CountDownTimer(timeSpan, 1000) {
                                @Override
                                public void onTick(long millisUntilFinished) {
                                    // Days come from the starting span and stay fixed while the
                                    // timer runs. Hours are counted against that same day total.
                                    daysText.setText(getString(com.valmerix.class6.R.string.time_left_format, TimeUnit.MILLISECONDS.toDays(timeSpan), "Days"));
                                    hoursText.setText(getString(com.valmerix.class6.R.string.time_left_format, TimeUnit.MILLISECONDS.toHours(millisUntilFinished) - TimeUnit.DAYS.toHours(TimeUnit.MILLISECONDS.toDays(timeSpan)), "Hours"));
                                    minutesText.setText(getString(com.valmerix.class6.R.string.time_left_format, TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millisUntilFinished)), "Minutes"));
                                    secondsText.setText(getString(com.valmerix.class6.R.string.time_left_format_without_colon, TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished)), "Seconds"));
                                }

                                @Override
                                public void onFinish() {
                                    daysText.setText(getString(com.valmerix.class6.R.string.time_left_format, 0, "Days"));
                                    hoursText.setText(getString(com.valmerix.class6.R.string.time_left_format, 0, "Hours"));
                                    minutesText.setText(getString(com.valmerix.class6.R.string.time_left_format, 0, "Minutes"));
                                    secondsText.setText(getString(com.valmerix.class6.R.string.time_left_format_without_colon, 0, "Seconds"));
                                }
                            }.start();
                            renewReminderView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    AppUtils.trackEvent(SubscriptionPaymentActivity.this, "Learn Tab Renew Reminder");
                                    Bundle args = new Bundle();
                                    args.putString("catId", categoryId);
                                    args.putString("catName", categoryName);
                                    args.putString("courseId", "0");
                                    args.putString("source", "Learn Tab Renew Reminder");
                                    args.putString("ad_text", adText.getText().toString());
                                    // This reopens this same screen with source "Learn Tab Renew
                                    // Reminder" and course id "0".
                                    Intent intent = new Intent(SubscriptionPaymentActivity.this, SubscriptionPaymentActivity.class);
                                    intent.putExtras(args);
                                    // Reorder-to-front is added only when the check for
                                    // REORDER_TASKS returns PERMISSION_GRANTED. Otherwise the
                                    // intent starts with no flags.
                                    if (d.h.e.a_2.a(SubscriptionPaymentActivity.this,
                                            "android.permission.REORDER_TASKS") == PackageManager.PERMISSION_GRANTED){
                                        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                                    }
                                    startActivity(intent);
                                }
                            });
                        } else renewReminderView.setVisibility(View.GONE);
                    } catch (Exception e) {
                        e.printStackTrace();
                        renewReminderView.setVisibility(View.GONE);
                    }
                }
            }
        } else {
            // The same banner used for the offer shows the error text here.
            offerBanner.setVisibility(View.VISIBLE);
            errorText.setText(com.valmerix.class6.R.string.something_went_wrong);
        }
    }
}
