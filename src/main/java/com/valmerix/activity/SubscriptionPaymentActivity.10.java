package com.valmerix.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.BaseExpandableListAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import com.bumptech.glide.Glide;
import com.valmerix.callback.OnItemClickListener;
import com.valmerix.class6.R;
import com.valmerix.datamodels.Course;
import com.valmerix.datamodels.Slider;
import com.valmerix.datamodels.SubscriptionPaymentData;
import com.valmerix.util.AppUtils;
import com.valmerix.util.CustomViewPager;
import com.valmerix.util.LoginPrompter;
import com.valmerix.util.NonScrollExpandableListView;
import com.google.firebase.analytics.FirebaseAnalytics;
import java.util.ArrayList;

@SuppressLint({"DefaultLocale", "ApplySharedPref"})
public class SubscriptionPaymentActivity extends AppCompatActivity implements View.OnClickListener {
    private String categoryName;
    private String inviteCode;
    private String campaignParams;
    private TextView tvHeading;
    private String contactUs;
    private LinearLayout llMain;
    private TextView tvSubHeading;
    private CountDownTimer countDownTimer;
    FirebaseAnalytics analytics;
    private TextView tvPrice;
    private boolean isApplyingCode;
    private boolean applyEmoney;
    private boolean isPaymentStarted;
    private boolean isCouponApplied;
    private TextView tvOldPrice;
    private NestedScrollView scrollView;
    private ArrayList<Course> courseList;
    String selectedPlanId;
    private ArrayList<Slider> sliderList;
    String selectedPlanName;
    private CustomViewPager viewPager;
    String selectedPlanPrice;
    private Handler handler;
    private boolean darkModeFlag;
    private TextView tvDiscount;
    String giftMessage;
    private NonScrollExpandableListView faqListView;
    int infinityProblemDialogShown;
    private TextView tvTimer;
    private String loader;
    private TextView tvEmoneyInfo;
    private SubscriptionPaymentData subscriptionData;
    private WebView webView;
    private LinearLayout llPlans;
    private LinearLayout llFeatures;
    private LinearLayout llTestimonials;
    AlertDialog alertDialog;
    private LinearLayout llFaq;
    AlertDialog secondaryDialog;
    private Dialog couponDialog;
    private String courseId;
    private String categoryId;
    // The index of each exit reason matches its hint in exitReasonHints, so both arrays must keep
    // the same length and order.
    final String[] exitReasons = {"I want something else", "I am not able to afford this", "I will buy later",
            "Show me the payment options", "Other Reasons"};
    // The fourth hint is empty because choosing to see payment options needs no extra input.
    final String[] exitReasonHints = {"What else do you need?", "What amount are you able to afford?",
            "Prices might rise soon! Any idea by when will you buy?", "",
            "Please specify your reason so that we can help you serve better\u2026"};
    double originalPrice = 0.0;
    double discountAmount = 0.0;
    double finalPrice = 0.0;
    String selectedReason = "";

    @Override
    public void onDestroy() {

        // The timer and any open dialogs are released before super.onDestroy(). A dialog still
        // showing after its activity is destroyed leaks its window.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }

        if (couponDialog != null) {
            couponDialog.dismiss();
        }

        if (alertDialog != null) {
            alertDialog.dismiss();
        }

        if (secondaryDialog != null) {
            secondaryDialog.dismiss();
        }

        LoginPrompter.release();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onDestroy();

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        if (scrollView != null) {
            scrollView.N(0, 0);
        }
        // With no extras, the fields keep their previous values, but details are still fetched
        // again below.
        if (intent.getExtras() != null) {
            // Missing ids and the category name default to "0", not null.
            categoryId = intent.getExtras().getString("catId", "0");
            categoryName = intent.getExtras().getString("catName", "0");
            courseId = intent.getExtras().getString("courseId", "0");
            isApplyingCode = intent.getExtras().getBoolean("scrollTo", false);
            inviteCode = intent.getExtras().getString("inviteCode", "");
            String tempUrl = intent.getExtras().getString("url", "");
            String tempSource = intent.getExtras().getString("source", "");
            String tempMedium = intent.getExtras().getString("medium", "");
            String tempCampaign = intent.getExtras().getString("campaign", "");
            String tempReferrer = intent.getExtras().getString("referrer", "");
            String tempAdText = intent.getExtras().getString("ad_text", "");
            String tempId = intent.getExtras().getString("id", "");
            loader = intent.getExtras().getString("loader", "");
            // This defaults to false when the extra is absent.
            applyEmoney = intent.getExtras().getBoolean("apply_emoney");
            contactUs = intent.getExtras().getString("contactUs", "0");
            // Each non-empty tracking value is appended with a trailing ";" in a fixed order: url,
            // source, medium, campaign, referrer, ad_text, id. For example, url "a", medium "m"
            // and all others empty give "a;m;". If none are set the result is "".
            StringBuilder temp = new StringBuilder();
            if(!TextUtils.isEmpty(tempUrl)){
                temp.append(tempUrl).append(";");
            }
            if(!TextUtils.isEmpty(tempSource)){
                temp.append(tempSource).append(";");
            }
            if(!TextUtils.isEmpty(tempMedium)){
                temp.append(tempMedium).append(";");
            }
            if(!TextUtils.isEmpty(tempCampaign)){
                temp.append(tempCampaign).append(";");
            }
            if(!TextUtils.isEmpty(tempReferrer)){
                temp.append(tempReferrer).append(";");
            }
            if(!TextUtils.isEmpty(tempAdText)){
                temp.append(tempAdText).append(";");
            }
            if(!TextUtils.isEmpty(tempId)){
                temp.append(tempId).append(";");
            }
            campaignParams = temp.toString();
        }

        fetchSubscriptionDetails();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (webView != null) {
            pauseWebView();
            // pauseTimers is process-wide and stops JavaScript timers in every WebView. It must
            // stay paired with resumeTimers in onResume, or other screens' WebViews remain frozen.
            webView.pauseTimers();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (webView != null) {
            // Timers are resumed before the page itself, reversing the order used in onPause.
            webView.resumeTimers();
            webView.onResume();
        }
    }

    private class SliderPagerAdapter extends PagerAdapter {
        private ArrayList<Slider> slides;

        SliderPagerAdapter(ArrayList<Slider> slider) {
            this.slides = slider;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return slides.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            View view = LayoutInflater.from(SubscriptionPaymentActivity.this).inflate(R.layout.item_view_about_slider,
                    container,
                    false);
            TextView tvItem = view.findViewById(R.id.tvAbout);
            ImageView imageView = view.findViewById(R.id.ivAbout);

            Slider data = slides.get(position);
            tvItem.setText(data.getMainText());

            // Skip the image once the activity is finishing, because the Glide request is bound to
            // it.
            if (!isFinishing()) {
                Glide.with(SubscriptionPaymentActivity.this).load(data.getImageResource()).into(imageView);
            }

            container.addView(view);
            // The page object is the inflated view itself. That is why isViewFromObject compares
            // by identity and destroyItem casts it back to View.
            return view;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

    }

    private class FaqExpandableAdapter extends BaseExpandableListAdapter {
        private ArrayList<String> groups;
        private ArrayList<String> children;
        int count;
        private boolean useGroupList;

        FaqExpandableAdapter(ArrayList<String> groups, ArrayList<String> children, boolean useGroupList) {
            super();
            this.groups = groups;
            this.children = children;
            this.useGroupList = useGroupList;
        }

        @Override
        public String getChild(int groupPosition, int childPosition) {
            // There is exactly one answer per question, indexed by group, so childPosition is
            // ignored. children must be at least as long as the number of groups shown.
            return this.children.get(groupPosition);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            View view = convertView;
            if (view == null)
                view = LayoutInflater.from(SubscriptionPaymentActivity.this).inflate(R.layout.item_view_faq_answer, parent, false);

            TextView tvAnswer = view.findViewById(R.id.tvFaqAnswer);
            // HTML collapses plain newlines, so they become <br> before parsing. If parsing
            // throws, the raw text with the <br> tags is shown instead.
            String html = getChild(groupPosition, childPosition).replaceAll("\n", "<br>");
            try {
                Spanned htmlSpan = AppUtils.fromHtml(html);
                tvAnswer.setText(AppUtils.trimSpanned(htmlSpan, 0, htmlSpan.length()));
            } catch (Exception e) {
                tvAnswer.setText(html);
            }
            // Links inside the answer HTML respond to taps only with this movement method.
            tvAnswer.setMovementMethod(LinkMovementMethod.getInstance());
            return view;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // Group 5 is hidden (no answer row) only when darkModeFlag is set, the adapter uses
            // the count mode, and either giftMessage equals "dark_mode_no" ignoring case or
            // infinityProblemDialogShown is 16. giftMessage must be non-null whenever that last
            // part is reached. getGroupView repeats this test, so change both together.
            if (!darkModeFlag || groupPosition != 5 || useGroupList || (!giftMessage.equalsIgnoreCase("dark_mode_no") && infinityProblemDialogShown != 16)) {
                return 1;
            } else {
                return 0;
            }
        }

        @Override
        public String getGroup(int groupPosition) {
            return this.groups.get(groupPosition);
        }

        @Override
        public int getGroupCount() {
            // In list mode the count follows groups, and a null list gives 0. Otherwise it is
            // whatever setCount stored, which must not exceed groups.size() or getGroup will
            // throw.
            if (useGroupList) {
                return (this.groups == null) ? 0 : this.groups.size();
            } else {
                return this.count;
            }
        }

        /**
         * This only changes what getGroupCount reports. The adapter still has to be notified
         * before the list redraws.
         */
        public void setCount(int count) {
            this.count = count;
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            View view = convertView;
            if (view == null)
                view = LayoutInflater.from(SubscriptionPaymentActivity.this).inflate(R.layout.item_view_faq_group, parent, false);

            FrameLayout frameLayout = view.findViewById(R.id.rlParent);
            CardView cardView = view.findViewById(R.id.mCardView);
            if (useGroupList) {
                cardView.setBackgroundColor(getResources().getColor(R.color.dialog_white));
            } else {
                cardView.setBackgroundColor(getResources().getColor(R.color.white));
            }

            // Same test as getChildrenCount. The locked group 5 is disabled and overlaid with a
            // gradient, so the visible row matches its missing answer.
            if (!darkModeFlag || groupPosition != 5 || useGroupList || (!giftMessage.equalsIgnoreCase("dark_mode_no") && infinityProblemDialogShown != 16)) {
                frameLayout.setEnabled(true);
                frameLayout.setForeground(null);
            } else {
                frameLayout.setEnabled(false);
                frameLayout.setForeground(ContextCompat.getDrawable(SubscriptionPaymentActivity.this, R.drawable.ic_white_gradient));
            }

            TextView tvQuestion = view.findViewById(R.id.tvFaqQuestion);
            String question = getGroup(groupPosition);
            tvQuestion.setText(question);

            ImageView ivArrow = view.findViewById(R.id.ivArrow);
            if (isExpanded) {
                ivArrow.setImageResource(R.drawable.ic_keyboard_arrow_up_20dp_orange);
                String string = "";
                switch (groupPosition) {
                    case 0:
                        string = "Sub_faq_what_is_valmerix_infinity";
                        break;
                    case 1:
                        string = "Sub_faq_is_there_a_limit";
                        break;
                    case 2:
                        string = "Sub_faq_what_is_level_of";
                        break;
                    case 3:
                        string = "Sub_faq_does_valmerix_offer";
                        break;
                    case 4:
                        string = "Sub_faq_will_all_of_the_courses";
                        break;
                    case 5:
                        string = "Sub_faq_do_i_need_to_buy";
                        break;
                    case 6:
                        string = "Sub_faq_should_i_join";
                        break;
                    case 7:
                        string = "Sub_faq_which_all_payment";
                        break;
                    case 8:
                        string = "Sub_faq_i_wasnt_able_to";
                        break;
                    case 9:
                        string = "Sub_faq_can_valmerix_be_used";
                        break;
                    case 10:
                        string = "Sub_faq_why_are_we_charging";
                        break;
                    case 11:
                        string = "Sub_faq_what_all_is_included";
                        break;

                }
                // This logs each time an expanded group's view is bound. Positions 0 to 11 map to
                // fixed keys; any later position logs an empty Question.
                Bundle bundle = new Bundle();                                        // Firebase
                bundle.putString("Question", string);
                analytics.logEvent("Sub_faq", bundle);
                trackPageEvent(question, string);
            } else {
                ivArrow.setImageResource(R.drawable.ic_arrow_down_orange);
            }
            return view;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return false;
        }
    }

    private class CourseAdapter extends RecyclerView.Adapter<CourseAdapter.CourseViewHolder> {
        private ArrayList<Course> courses;
        private OnItemClickListener listener;
        /**
         * The shown count is kept apart from the list so setItemCount can show fewer rows. A null
         * list starts at 0. The count must never exceed courses.size(), because onBindViewHolder
         * indexes the list directly.
         */
        private int itemCount;

        CourseAdapter(ArrayList<Course> courses, OnItemClickListener listener) {
            this.courses = courses;
            this.listener = listener;
            this.itemCount = courses == null ? 0 : courses.size();
        }

        @Override
        public void onBindViewHolder(CourseViewHolder holder, int position) {
            Course course = courses.get(position);
            // Glide requests are tied to this activity's lifecycle, so no load is started once the
            // activity is finishing.
            if (!isFinishing()) {
                Glide.with(SubscriptionPaymentActivity.this)
                        .load(course.getImage())
                        .h()
                        .Z(R.mipmap.no_image_icon)
                        .into(holder.imageView);
            }

            // title
            holder.titleView.setText(course.getTitle());
            // counts
            holder.countView.setText(AppUtils.getContentCountText(String.valueOf(course.getDocCount()),
                    String.valueOf(course.getQuizCount()),
                    String.valueOf(course.getVidCount())).replace("Includes: ", ""));
        }

        @Override
        public CourseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_view_course_vertical, parent, false);
            final CourseViewHolder holder = new CourseViewHolder(view);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(v, holder.j());
                }
            });
            return holder;
        }

        /**
         * This only changes what getItemCount reports. The adapter must be notified before the
         * list updates.
         */
        public void setItemCount(int count) {
            this.itemCount = count;
        }

        @Override
        public int getItemCount() {
            return itemCount;
        }

        class CourseViewHolder extends RecyclerView.ViewHolder {
            ImageView imageView;
            TextView titleView, countView;

            CourseViewHolder(View itemView) {
                super(itemView);
                titleView = itemView.findViewById(R.id.tvTitle);
                countView = itemView.findViewById(R.id.tvCourseCount);
                CardView mCardView = itemView.findViewById(R.id.mCardView);
                imageView = itemView.findViewById(R.id.ivCourseImage);
            }
        }
    }
}
