/*
 * Runs the course-joining screen. It can register a new account from the extras it was started
 * with. It lets the user drill from main categories down through sub-categories and child
 * categories to course lists, each level loaded by a server call, and lets them search and pick
 * courses to enroll in one batch. The response handlers write into the activity's shared lists
 * (subCategories, childCategories, categoryCourses) and then tell the matching adapter to redraw,
 * so the lists are always changed in place and never replaced. Back presses unwind the drill-down
 * by checking which of those lists hold items and which layout manager each list view has.
 * Enrollment shows a timed chain of loading messages, retries once on its own, and on success
 * cancels the reminder alarm set in onCreate and moves to the home screen.
 */
package com.valmerix.activity;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valmerix.adapter.CourseAdapter;
import com.valmerix.adapter.EnrollmentTracker;
import com.valmerix.asynctask.PostEnrollTask;
import com.valmerix.class6.R;
import com.valmerix.databinding.ActivityJoinBinding;
import com.valmerix.datamodels.Category;
import com.valmerix.datamodels.Course;
import com.valmerix.datamodels.CourseSubCategory;
import com.valmerix.datamodels.CourseWithCategories;
import com.valmerix.datamodels.StatusMessage;
import com.valmerix.datamodels.SubCategoryDivided;
import com.valmerix.datamodels.UserData;
import com.valmerix.dialog.ConfirmDialogHelper;
import com.valmerix.dialog.DialogHelper;
import com.valmerix.loading.LoadingDialogHelper;
import com.valmerix.retrofit2.APIError;
import com.valmerix.retrofit2.CommonParams;
import com.valmerix.retrofit2.ResponseResolver;
import com.valmerix.retrofit2.RestClient;
import com.valmerix.service.MyNotificationPublisher;
import com.valmerix.util.AppUtils;
import com.valmerix.util.CourseNavigator;
import com.valmerix.util.DimenUtil;
import com.valmerix.util.Logger;
import com.valmerix.util.ProgressWheel;
import com.valmerix.util.UserSession;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

import retrofit2.Call;

/**
 * Acts as the click listener for the fixed buttons wired in onCreate, so they all meet in the
 * single onClick switch keyed by view id. The nested adapters and the static resolvers read and
 * write this activity's package-visible fields directly, which is why several fields are not
 * private.
 */
public class JoinNewCourseActivity extends BaseActivity implements View.OnClickListener {
  /**
   * Sent as the "apiKey" parameter with every request built in this class, including sign-up,
   * which is the only request here sent without a token.
   */
  private static final String API_KEY = "YOUR_API_KEY";
  private ActivityJoinBinding binding;
  /**
   * searchCourses holds the current search hits minus courses already picked. joinedCourses holds
   * the picked courses in the order they were tapped and is the list behind enrolledAdapter, which
   * draws the chips.
   */
  private ArrayList<Course> searchCourses, joinedCourses;
  /**
   * Rows of the category currently opened. CourseListResolver and CategoryListResolver fill it,
   * and most navigation steps clear it before a new level is shown.
   */
  ArrayList<Course> categoryCourses;
  private ArrayList<Category> otherMainCategories;
  /**
   * Ids of the picked courses, kept in step with joinedCourses. They are joined with commas for
   * the enrollment request and also used to drop already-picked courses from new search results.
   */
  private ArrayList<String> courseIds;
  /**
   * The first five are sign-up fields from the launch extras; sign-up runs only when all five are
   * non-empty. catName comes from preferences and picks the label of the leave button.
   */
  private String firstName, lastName, email, password, gender, catName;
  private CourseAdapter searchCourseAdapter;
  CourseAdapter categoryCoursesAdapter;
  private MainCategoryAdapter mainCategoryAdapter;
  private EnrolledCourseAdapter enrolledAdapter;
  Handler handler;
  /**
   * The first three form a chain of loading messages started by enrollSelectedCourses.
   * slowRunnable is the slow-network notice, posted on delayHandler.
   */
  private Runnable accountRunnable, profileRunnable, coursesRunnable, slowRunnable;
  UserSession userSession;
  private EditText searchEditText;
  private TextView tryAgainText, placeholderText, searchPromptText, noResultsText, joinCountText;
  TextView emptyView, welcomeText;
  View separator;
  private LinearLayout noInternetLayout, classContainer, examContainer, otherContainer;
  LinearLayout emptyLayout;
  private RelativeLayout placeholderLayout, searchLayout;
  private NestedScrollView pageScrollView;
  NestedScrollView scrollView;
  /**
   * Read from the launch extras when extras are present. When there are no extras, all four keep
   * Java's default of false.
   */
  private boolean showCategoryCourses, showAllCourses, categoryNotification, isLeave;
  /**
   * defaultSelection marks a launch with a preset category, which skips the category loads and
   * lets back leave the screen at once. isSubCategoryView is true while sub-categories appear as
   * groups in entranceExams1List rather than as a flat grid.
   */
  boolean defaultSelection = true, isSubCategoryView;
  ArrayList<Category> subCategories, childCategories;
  private RecyclerView searchCoursesView, mainCategoriesView, enrolledCoursesView;
  RecyclerView subCategoriesView, childCategoriesView;
  private CategorySearchAdapter searchCategoryAdapter;
  SubCategoryAdapter subCategoryAdapter;
  ChildCategoryAdapter childCategoryAdapter;
  private ArrayList<Category> searchCategories;
  private ExpandableListView entranceExams2List;
  ExpandableListView entranceExams1List;
  private ImageView searchIcon;
  /**
   * maxCourses caps how many courses can be picked; onCreate sets it to 10 or 8. retryCount is 1
   * before the first enrollment attempt and 2 once the automatic retry has been used.
   */
  private int maxCourses = 8, retryCount = 1;
  private ProgressWheel progressWheel;
  private TextView enrollHeaderText;
  /**
   * lastQuery is the last text sent to search; it is compared ignoring case to skip resending the
   * same query. mainCatName is the chosen main category's title and steers span counts and the
   * separator on back. defaultTitle is the header that back navigation restores.
   */
  private String lastQuery = "", mainCatName, clickedLink, defaultTitle = "";
  private SharedPreferences prefs;
  /**
   * Found only when the search icon is tapped, and shown over the page while search results exist.
   */
  private View transOverlay;
  /**
   * Carries only the slow-network notice, so its removal in onDestroy and after a response is
   * separate from the staged messages on handler.
   */
  private Handler delayHandler;
  FirebaseAnalytics analytics;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The theme is applied before the layout is inflated, so its views take their styles from it.
    AppUtils.applyTheme(this);
    // Binding inflation comes first, because the sections it exposes (allCoursesSection,
    // categoriesSection, bottomSection) are shown or hidden further down.
    binding = ActivityJoinBinding.inflate(getLayoutInflater());
    setContentView(binding.getRoot());

    analytics = FirebaseAnalytics.getInstance(this);
    prefs = PreferenceManager.getDefaultSharedPreferences(this);
    // The deep link saved before this screen opened. It is opened after the home screen starts and
    // then removed from preferences, so it fires once.
    clickedLink = prefs.getString("clicked_link", "");

    // handler carries the staged loading messages, the delayed enrollment, the delayed move to
    // home after enrollment and the delayed openCategory.
    handler = new Handler();
    delayHandler = new Handler();
    // Each staged message schedules the next one 1500 ms later. With enrollment started at t = 0,
    // the texts change at 1.5 s, 3 s and 4.5 s, unless a response removes the pending runnables
    // first.
    accountRunnable = () -> {
      LoadingDialogHelper.show(JoinNewCourseActivity.this, "Setting up account");
      handler.postDelayed(profileRunnable, 1500);
    };

    profileRunnable = () -> {
      LoadingDialogHelper.show(JoinNewCourseActivity.this, "Creating Your Profile");
      handler.postDelayed(coursesRunnable, 1500);
    };

    coursesRunnable = () -> LoadingDialogHelper.show(JoinNewCourseActivity.this, "Adding your Courses");

    // Replaces whatever loading text is showing. It is removed together with the staged messages
    // as soon as the enrollment call answers either way.
    slowRunnable = () -> LoadingDialogHelper.show(JoinNewCourseActivity.this, "Sorry, this is taking longer than usual. We'll keep trying to fetch your data.");

    userSession = new UserSession(this);
    // With no extras, the five sign-up strings stay null, which TextUtils.isEmpty treats as empty,
    // so sign-up is skipped. categoryNotification defaults to true only when extras exist; with
    // none it stays false and no reminder is scheduled.
    if (getIntent().getExtras() != null) {
      Bundle bundle = getIntent().getExtras();
      firstName = bundle.getString("first_name", "");
      lastName = bundle.getString("last_name", "");
      email = bundle.getString("email_address", "");
      password = bundle.getString("password", "");
      gender = bundle.getString("gender", "");
      showAllCourses = bundle.getBoolean("show_all_courses", false);
      isLeave = bundle.getBoolean("is_leave", false);
      categoryNotification = bundle.getBoolean("category_notification", true);
      showCategoryCourses = bundle.getBoolean("show_category_courses", false);
      // The all-courses section shows only for launches that asked for all courses.
      if(!showAllCourses)
        binding.allCoursesSection.setVisibility(View.GONE);
      else
        binding.allCoursesSection.setVisibility(View.VISIBLE);
    }

    // A missing key means false, so the field's initial value of true is always overwritten here.
    if (getIntent().hasExtra("default_selection")) {
      defaultSelection = getIntent().getExtras().getBoolean("default_selection", false);
    }
    else {
      defaultSelection = false;
    }

    // The lists are created before the adapters because each adapter keeps a reference to the same
    // list. Later code changes them with clear and addAll so the adapters keep seeing them.
    categoryCourses = new ArrayList<>();
    courseIds = new ArrayList<>();
    joinedCourses = new ArrayList<>();
    subCategories = new ArrayList<>();
    childCategories = new ArrayList<>();
    searchCourses = new ArrayList<>();
    otherMainCategories = new ArrayList<>();
    searchCategories = new ArrayList<>();
    // Tapping a search hit moves it from the results into the picked chips, but only while fewer
    // than maxCourses are picked; at the cap the tap is ignored. Example: with maxCourses 8 and
    // two picked, a tap makes three, and the button reads "Join 3 courses".
    searchCourseAdapter = new CourseAdapter(false, searchCourses, (view, position) -> {
      // The position check guards against taps on rows that were removed after the list shrank.
      if (position < 0 || position >= searchCourses.size()) {
        return;
      }
      Course course = searchCourses.get(position);
      if (courseIds.size() < maxCourses) {
        courseIds.add(course.getCourseId());
        joinedCourses.add(course);
        joinCountText.setVisibility(View.VISIBLE);
        if (courseIds.size() == 1) {
          joinCountText.setText("Join 1 course");
        } else {
          joinCountText.setText("Join " + courseIds.size() + " courses");
        }
        // The hit is taken out of the results so it cannot be picked twice. New searches also
        // filter out picked ids.
        searchCourses.remove(position);
        searchCourseAdapter.notifyDataSetChanged();
        enrolledAdapter.notifyDataSetChanged();
        // Scrolls the chip strip to the chip just added at the end.
        enrolledCoursesView.scrollToPosition(joinedCourses.size() - 1);
      }
    });

    scrollView = findViewById(R.id.mScroll);
    pageScrollView = findViewById(R.id.mScroll2);
    searchIcon = findViewById(R.id.ivSearch);
    welcomeText = findViewById(R.id.tvWelcomeBack);
    searchPromptText = findViewById(R.id.tvSearchPrompt);
    emptyView = findViewById(R.id.tvEmptyView);
    tryAgainText = findViewById(R.id.tvTryAgain);
    mainCategoriesView = findViewById(R.id.rvMainCategories);
    subCategoriesView = findViewById(R.id.rvSubCategories);
    enrolledCoursesView = findViewById(R.id.rvEnrolledCourses);
    childCategoriesView = findViewById(R.id.rvChildCategories);
    searchCoursesView = findViewById(R.id.rvSearchCourses);
    entranceExams1List = findViewById(R.id.elvEntranceExams1);
    entranceExams2List = findViewById(R.id.elvEntranceExams2);
    // The matched categories from a search appear as a horizontal strip above the course hits.
    RecyclerView searchCategoriesView = findViewById(R.id.rvSearchCategories);
    LinearLayoutManager layoutManager = new LinearLayoutManager(this);
    layoutManager.setOrientation(RecyclerView.HORIZONTAL);
    searchCategoriesView.setLayoutManager(layoutManager);
    searchCategoryAdapter = new CategorySearchAdapter(searchCategories);
    searchCategoriesView.setAdapter(searchCategoryAdapter);

    RecyclerView categoryCoursesView = findViewById(R.id.rvCategoryCourses);
    // A selected position of -1 means nothing is highlighted. SubCategoryAdapter also uses -1 to
    // draw items full-width, as in a grid.
    subCategoryAdapter = new SubCategoryAdapter(subCategories, -1, false);
    subCategoriesView.setAdapter(subCategoryAdapter);
    childCategoryAdapter = new ChildCategoryAdapter(childCategories, -1);
    childCategoriesView.setAdapter(childCategoryAdapter);
    // Nested scrolling is off so the course list moves with the surrounding scroll view rather
    // than scrolling on its own.
    categoryCoursesView.setNestedScrollingEnabled(false);

    categoryCoursesView.setLayoutManager(new LinearLayoutManager(this));
    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
    linearLayoutManager.setOrientation(RecyclerView.HORIZONTAL);
    enrolledCoursesView.setLayoutManager(linearLayoutManager);
    enrolledAdapter = new EnrolledCourseAdapter(joinedCourses);
    enrolledCoursesView.setAdapter(enrolledAdapter);
    noInternetLayout = findViewById(R.id.llNoInternet);
    examContainer = findViewById(R.id.llContainer1);
    classContainer = findViewById(R.id.llContainer2);
    otherContainer = findViewById(R.id.llContainer3);
    emptyLayout = findViewById(R.id.llEmptyView);
    TextView exploreAllCourses = findViewById(R.id.tvExploreAllCourses);
    TextView otherText = findViewById(R.id.tvCategoryName3);
    // The nested small tags shrink the subtitle under the bold "Others" heading.
    String htmlString = "<b>Others</b><br><small><small>Graduation, Coding, Languages, Startups etc</small></small>";
    otherText.setText(AppUtils.fromHtml(htmlString));
    progressWheel = findViewById(R.id.progress_wheel);
    placeholderLayout = findViewById(R.id.rlPlaceholder);
    searchLayout = findViewById(R.id.rlSearchLayout);
    placeholderText = findViewById(R.id.tvPlaceholder);
    joinCountText = findViewById(R.id.tvProceed);
    noResultsText = findViewById(R.id.tvNoResults);
    enrollHeaderText = findViewById(R.id.tvEnrollHeader);
    searchEditText = findViewById(R.id.etSearch);
    separator = findViewById(R.id.separator);
    Button viewCourses = findViewById(R.id.btnViewCourses);
    CardView cvExploreAll = findViewById(R.id.cvExploreAllCourses);
    TextView tvJoinLeave = findViewById(R.id.tvJoinLeave);

    // All of these route to onClick, which switches on the view id.
    examContainer.setOnClickListener(this);
    classContainer.setOnClickListener(this);
    otherContainer.setOnClickListener(this);
    searchIcon.setOnClickListener(this);
    joinCountText.setOnClickListener(this);
    searchPromptText.setOnClickListener(this);
    viewCourses.setOnClickListener(this);
    tvJoinLeave.setOnClickListener(this);

    // A missing key gives "0", which is not empty and does not contain "Class", so it selects the
    // change-exam label. Example: "Class 6" picks change_your_class; only a stored empty string
    // picks the combined label.
    catName = prefs.getString("catName", "0");
    if(!TextUtils.isEmpty(catName)) {
      if(catName.contains("Class") || catName.contains("class")) {
        tvJoinLeave.setText(R.string.change_your_class);
      } else {
        tvJoinLeave.setText(R.string.change_your_exam);
      }
    } else {
      tvJoinLeave.setText(R.string.change_your_exam_class);
    }

    // The preset-category launch skips the category loads, allows 10 picks and sets the header to
    // defaultTitle, which is still "" at this point.
    if (defaultSelection) {
      scrollView.setVisibility(View.VISIBLE);
      maxCourses = 10;
      // Tapping a category course opens that course instead of picking it; picks come only from
      // the search results.
      categoryCoursesAdapter = new CourseAdapter(false, categoryCourses,(view, position) -> {
        if (position <= -1 || position >= categoryCourses.size()) {
          return;
        }
        Course course = categoryCourses.get(position);
        CourseNavigator.openCourse(JoinNewCourseActivity.this, course.getCourseId());
      });
      categoryCoursesView.setAdapter(categoryCoursesAdapter);
      welcomeText.setText(defaultTitle);
    }
    else {
      // Both requests start together: the main-category list for the "Others" grid and the grouped
      // sub-categories for main category "4".
      loadMainCategories();
      loadDividedSubCategories();
      searchIcon.setVisibility(View.VISIBLE);
      // For a leave flow, the header is hidden but its text is kept in defaultTitle so back
      // navigation can restore it.
      if(!isLeave) {
        if(TextUtils.isEmpty(firstName)) {
          // Fills firstName with a default name when none was passed. Sign-up below still needs
          // the other four fields.
          firstName = AppUtils.getDefaultName(this);
        }
        welcomeText.setText("Explore");
        welcomeText.setVisibility(View.VISIBLE);
      } else {
        defaultTitle = "Select the categories you want to join";
        welcomeText.setText(defaultTitle);
        welcomeText.setVisibility(View.GONE);
      }
      maxCourses = 8;
      categoryCoursesAdapter = new CourseAdapter(false, categoryCourses,(view, position) -> {
        if (position <= -1 || position >= categoryCourses.size()) {
          return;
        }
        Course course = categoryCourses.get(position);
        CourseNavigator.openCourse(JoinNewCourseActivity.this, course.getCourseId());
      });
      categoryCoursesView.setAdapter(categoryCoursesAdapter);
    }

    // Sign-up runs only when every field needed for registration came in with the extras.
    if (!TextUtils.isEmpty(firstName) && !TextUtils.isEmpty(lastName) && !TextUtils.isEmpty(email) && !TextUtils.isEmpty(password) && !TextUtils.isEmpty(gender)) {
      signUpUser();
    }

    // The reminder carries an intent for this same screen, so the notification can reopen it. It
    // is scheduled only when all courses are not being shown and the launch allows category
    // notifications.
    if (!showAllCourses && categoryNotification) {
      Intent intent = new Intent(this, JoinNewCourseActivity.class);
      Intent scheduledIntent = new Intent(this, MyNotificationPublisher.class);

      // Creating the intent of the next notification with correct data
      if(getIntent().getExtras() != null) {
        // The sign-up fields are removed before the extras are attached. The reminder therefore
        // carries only the display flags, and a screen reopened from it skips sign-up.
        Bundle extras = getIntent().getExtras();
        extras.remove("first_name");
        extras.remove("last_name");
        extras.remove("password");
        extras.remove("email_address");
        extras.remove("gender");
        scheduledIntent.putExtras(extras);
      }
      scheduledIntent.putExtra("intent", intent);
      scheduledIntent.putExtra("title", "Don't miss out on learning");
      scheduledIntent.putExtra("text", "Please select a category and discover the new way of learning");
      // Request code 687 with FLAG_UPDATE_CURRENT reuses one pending intent and replaces its
      // extras. Cancelling before setExact means each visit pushes the reminder back to 30 minutes
      // (1,800,000 ms) from now instead of stacking alarms. RTC_WAKEUP fires even if the device is
      // asleep.
      PendingIntent pendingIntent = PendingIntent.getBroadcast(this,687, scheduledIntent, PendingIntent.FLAG_UPDATE_CURRENT);
      AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
      if(alarmManager != null) {
        alarmManager.cancel(pendingIntent);
        alarmManager.setExact(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 1800000L, pendingIntent);
      }
    }

    // The explore card needs showCategoryCourses plus a stored category id and name that are both
    // non-empty and not "0". Otherwise the card, the categories section and the bottom section are
    // all hidden.
    String catId = prefs.getString("catId", "0");
    if(showCategoryCourses && !TextUtils.isEmpty(catId) && !catId.equalsIgnoreCase("0") && !TextUtils.isEmpty(catName) && !catName.equalsIgnoreCase("0")) {
      cvExploreAll.setVisibility(View.VISIBLE);
      exploreAllCourses.setText(String.format("View courses of %s", catName));
      // Opens the category's course screen with the stored id and name.
      cvExploreAll.setOnClickListener(v -> {
        Bundle bundle = new Bundle();
        bundle.putString("catId", catId);
        bundle.putString("catName", catName);
        startActivity(new Intent(JoinNewCourseActivity.this, CategoryCourseActivity.class).putExtras(bundle));
      });
    } else {
      cvExploreAll.setVisibility(View.GONE);
      binding.categoriesSection.setVisibility(View.GONE);
      binding.bottomSection.setVisibility(View.GONE);
    }
  }

  @Override
  public void onDestroy() {
    // Dismisses any loading dialog so it does not outlive the screen, and resets the enrollment
    // tracker's count to zero.
    LoadingDialogHelper.dismiss();
    EnrollmentTracker.setCount(0);
    // Staged messages, the slow-network notice and the move to Home still pending go with the screen.
    handler.removeCallbacksAndMessages(null);
    delayHandler.removeCallbacksAndMessages(null);
    super.onDestroy();
  }

  /**
   * Fetches the courses of one category. CourseListResolver either fills categoryCourses and sets
   * the header, or shows the empty message. On failure it offers a retry of this call or a step
   * back.
   */
  final void loadCategoryCourses(String catId, String title) {
    CommonParams commonParams = new CommonParams.Builder()
    .add("token", userSession.getToken())
    .add("apiKey", API_KEY)
    .add("CategoryIds", catId)
    .build();
    Logger.debug(JoinNewCourseActivity.class.getSimpleName(), "ApiParams: CategoryIds=" + catId);

    Call<ArrayList<Course>> call = RestClient.getNewApiInterface().getCategoriesCoursesList(commonParams.getMap());
    // The title is passed before catId to match the parameter order of the resolver's constructor.
    call.enqueue(new CourseListResolver(this, this, true, "GetCategoriesCoursesList", commonParams.toString(), title, catId));
  }

  /**
   * Loads the sub-categories of main category "4" when the screen starts. A response with more
   * than one group shows entranceExams2List with every group expanded; exactly one group becomes
   * the flat grid in subCategoriesView. An empty response, or a single empty group, leaves the
   * screen unchanged. Unlike SubCategoryResolver, this path does not touch isSubCategoryView.
   */
  private void loadDividedSubCategories() {
    CommonParams commonParams = new CommonParams.Builder()
    .add("token", userSession.getToken())
    .add("apiKey", API_KEY)
    .add("MainCategoryId", "4")
    .build();

    Call<ArrayList<SubCategoryDivided>> call = RestClient.getNewApiInterface().getDividedSubCategoriesList(commonParams.getMap());
    call.enqueue(new ResponseResolver<ArrayList<SubCategoryDivided>>(this, true, "GetSubCategoriesListDivided", commonParams.toString()) {
      @Override
      public void failure(APIError error) {
        // Retry issues this same request again. Cancel leaves the screen as it is.
        ConfirmDialogHelper.create(JoinNewCourseActivity.this).show("Error", error.getMessage(), getString(R.string.retry), getString(R.string.cancel), false,
            new ConfirmDialogHelper.DialogCallback() {
              @Override
              public void onPositive() {
                loadDividedSubCategories();
              }

              @Override
              public void onNegative() {
              }
            });
      }

      @Override
      public void success(ArrayList<SubCategoryDivided> catList) {
        if (catList.size() == 0) {
          return;
        }

        if (catList.size() > 1) {
          DividedSubCategoryAdapter dividedSubCategoryAdapter = new DividedSubCategoryAdapter(catList);
          entranceExams2List.setVisibility(View.VISIBLE);
          // Returning true consumes group-header clicks, so the groups stay expanded.
          entranceExams2List.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
              return true;
            }
          });
          entranceExams2List.setAdapter(dividedSubCategoryAdapter);

          for (int i = 0; i < dividedSubCategoryAdapter.getGroupCount(); i++) {
            entranceExams2List.expandGroup(i);
          }
        }
        else {
          entranceExams2List.setVisibility(View.GONE);
          ArrayList<Category> categories = catList.get(0).getSubCategoryList();
          if (categories.size() == 0) {
            return;
          }
          subCategories.clear();
          subCategories.addAll(categories);

          // The old course rows and empty message are cleared before the new sub-category grid is
          // shown.
          categoryCourses.clear();
          emptyLayout.setVisibility(View.GONE);
          categoryCoursesAdapter.notifyDataSetChanged();

          // Two columns here. SubCategoryResolver uses three only for main category "2".
          GridLayoutManager gridLayoutManager = new GridLayoutManager(JoinNewCourseActivity.this, 2);
          subCategoriesView.setLayoutManager(gridLayoutManager);
          subCategoriesView.setItemAnimator(new DefaultItemAnimator());
          // -1 means no highlight and makes the items draw at full grid width.
          subCategoryAdapter.setSelectedPosition(-1);
          subCategoryAdapter.notifyDataSetChanged();
        }
      }
    });
  }

  /**
   * Shows the placeholder and spinner, then fetches the main categories. On success the list is
   * sorted by orderBy, and everything from index 2 onward is appended to otherMainCategories,
   * which backs the "Others" grid. Example: sorted [A, B, C, D] adds [C, D].
   */
  private void loadMainCategories() {
    placeholderLayout.setVisibility(View.VISIBLE);
    placeholderText.setText(AppUtils.getPlaceholder(this));
    progressWheel.start();
    progressWheel.setVisibility(View.VISIBLE);
    noInternetLayout.setVisibility(View.GONE);

    CommonParams commonParams = new CommonParams.Builder()
    .add("token", userSession.getToken())
    .add("apiKey", API_KEY)
    .build();

    Call<ArrayList<Category>> mainCategoriesCall = RestClient.getNewApiInterface().getMainCategories(commonParams.getMap());
    mainCategoriesCall.enqueue(new ResponseResolver<ArrayList<Category>>(this, "GetMainCategoriesList", commonParams.toString()) {
      @Override
      public void failure(APIError error) {
        progressWheel.stop();
        progressWheel.setVisibility(View.GONE);
        placeholderLayout.setVisibility(View.VISIBLE);
        // With no connection, the try-again text reloads. Any other error puts its message in the
        // placeholder and also offers a retry dialog.
        if (error.isNoInternet()) {
          noInternetLayout.setVisibility(View.VISIBLE);
          tryAgainText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              loadMainCategories();
            }
          });
        }
        else {
          placeholderText.setText(error.getMessage());
          noInternetLayout.setVisibility(View.GONE);
          ConfirmDialogHelper.create(JoinNewCourseActivity.this).show("Error", error.getMessage(), getString(R.string.retry), getString(R.string.cancel), false,
              new ConfirmDialogHelper.DialogCallback() {
                @Override
                public void onPositive() {
                  loadMainCategories();
                }

                @Override
                public void onNegative() {
                }
              });
        }
      }

      @Override
      public void success(ArrayList<Category> catList) {
        progressWheel.stop();
        progressWheel.setVisibility(View.GONE);
        placeholderLayout.setVisibility(View.GONE);
        if (catList.size() == 0) {
          return;
        }
        // Sorts in ascending orderBy order. Integer.compare avoids the overflow that subtracting
        // two ints could cause.
        Collections.sort(catList, (o1, o2) -> Integer.compare(o1.getOrderBy(), o2.getOrderBy()));

        otherMainCategories.addAll(catList.subList(2, catList.size()));
        analytics.logEvent("ChooseCatScr1_view", null);
      }
    });
  }

  /**
   * Registers the account from the launch extras. On a response with a positive user id it logs
   * the user in, and if the server says to show courses it goes straight to home. Any failure ends
   * with a dialog that closes this screen or offers login instead.
   */
  private void signUpUser() {
    String referrer = prefs.getString("install_referrer", "");

    // Builds the registration source text. Example: referrer "r" and link "l" give "Referrer: r
    // URL: l"; a link alone gives " URL: l" with a leading space; neither gives "".
    StringBuilder stringBuilder = new StringBuilder();
    if(!TextUtils.isEmpty(referrer)) {
      stringBuilder.append("Referrer: ");
      stringBuilder.append(referrer);
    }
    if(!TextUtils.isEmpty(clickedLink)) {
      stringBuilder.append(" URL: ");
      stringBuilder.append(clickedLink);
    }
    String url = stringBuilder.toString();

    // The full name is first and last name joined by one space. The phone number is sent empty.
    CommonParams commonParams  = new CommonParams.Builder()
    .add("apiKey", API_KEY)
    .add("FullName", firstName + " " + lastName)
    .add("Email", email)
    .add("Password", password)
    .add("Gender", gender)
    .add("PhoneNumber", "")
    .add("AppVersion", 305)
    .add("registrationUrl", url)
    .add("AndroidAdvertiserId", prefs.getString("AndroidAdvertiserId", ""))
    .build();

    Call<UserData> call = RestClient.getNewApiInterface().signUp(commonParams.getMap());
    call.enqueue(new ResponseResolver<UserData>(this, "Signup", commonParams.toString()) {
      @Override
      public void failure(APIError error) {
        // Status 402 offers login with the email filled in (positive) or simply closes (negative).
        // Every other failure shows a one-button dialog that closes the screen.
        if (error.getStatusCode() == 402) {
          ConfirmDialogHelper.create(JoinNewCourseActivity.this).show(getString(R.string.error), error.getMessage(), getString(R.string.okay), getString(R.string.cancel), false,
              new ConfirmDialogHelper.DialogCallback() {
                @Override
                public void onNegative() {
                  finish();
                }

                @Override
                public void onPositive() {
                  startActivity(new Intent(JoinNewCourseActivity.this, LoginActivity.class).putExtra("email", email));
                  finish();
                }
              });
        }
        else {
          DialogHelper.create(JoinNewCourseActivity.this).show(getString(R.string.error), error.getMessage(), getString(R.string.okay), false, new DialogHelper.DialogActionListener() {
            @Override
            public void onAction() {
              finish();
            }
          });
        }
      }

      @Override
      public void success(UserData userData) {
        // The account counter and the new_account flag are written for any successful response,
        // before the user id is checked.
        int accounts = prefs.getInt("accounts_created", 0);
        prefs.edit().putInt("accounts_created", (accounts + 1)).apply();
        prefs.edit().putBoolean("new_account", true).apply();

        // Only a positive user id counts as a real account. Otherwise a credentials warning closes
        // the screen.
        if (userData != null && userData.getUserId() > 0) {
          analytics.logEvent("SignUp_signup_successful", null);
          AppUtils.markLoggedIn(JoinNewCourseActivity.this);
          UserSession.getInstance(JoinNewCourseActivity.this).setUserData(userData);
          // When the server asks to show courses, the user goes straight to home with the task
          // cleared. Otherwise they stay here to pick categories and courses.
          if(userData.isShowCourses()) {
            if (LoadingDialogHelper.isShowing()) {
              LoadingDialogHelper.dismiss();
            }
            EnrollmentTracker.setCount(0);
            finish();
            Intent intent = new Intent(JoinNewCourseActivity.this, HomeActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            if(!TextUtils.isEmpty(clickedLink)) {
              AppUtils.openDeepLink(Uri.parse(clickedLink), JoinNewCourseActivity.this);
              prefs.edit().remove("clicked_link").apply();
            }
          }
        }
        else {
          DialogHelper.create(JoinNewCourseActivity.this).show(getString(R.string.warning), getString(R.string.error_credentials), getString(R.string.okay), false, new DialogHelper.DialogActionListener() {
            @Override
            public void onAction() {
              finish();
            }
          });
        }
      }
    });
  }

  /**
   * Sends a combined course-and-category search. lastQuery is set before the call so repeated
   * triggers for the same text are skipped while it is in flight. On failure both result lists are
   * cleared; on success both are replaced and the overlay shows when either has items.
   */
  private void searchCourses(String query) {
    lastQuery = query;
    CommonParams commonParams  = new CommonParams.Builder()
    .add("apiKey", API_KEY)
    .add("query", query)
    .add("token", userSession.getToken())
    .build();

    Call<CourseWithCategories> call = RestClient.getNewApiInterface().searchCourseWithCategories(commonParams.getMap());
    call.enqueue(new ResponseResolver<CourseWithCategories>(JoinNewCourseActivity.this, "Search_Course_With_Categories", commonParams.toString()) {
      @Override
      public void failure(APIError error) {
        // The prompt comes back so the user can send the search again.
        searchPromptText.setVisibility(View.VISIBLE);
        searchCourses.clear();
        searchCategories.clear();
        transOverlay.setVisibility(View.GONE);
        searchCategoryAdapter.notifyDataSetChanged();
        searchCourseAdapter.notifyDataSetChanged();
      }

      @Override
      public void success(CourseWithCategories courseWithCategories) {
        searchPromptText.setVisibility(View.GONE);
        boolean isResultFound = false;

        if (courseWithCategories.getCourses().size() != 0) {
          isResultFound = true;
          ArrayList<Course> courseList = courseWithCategories.getCourses();
          // Already-picked courses are removed through the iterator, which avoids a
          // ConcurrentModificationException while looping over the same list.
          Iterator<Course> itr = courseList.iterator();
          while(itr.hasNext()) {
            Course course = itr.next();
            if(courseIds.contains(course.getCourseId()))
              itr.remove();
          }
          searchCourses.clear();
          searchCourses.addAll(courseList);
          searchCourseAdapter.notifyDataSetChanged();
        }
        else {
          searchCourses.clear();
          searchCourseAdapter.notifyDataSetChanged();
        }

        if (courseWithCategories.getCategories().size() != 0) {
          isResultFound = true;
          searchCategories.clear();
          searchCategories.addAll(courseWithCategories.getCategories());
          searchCategoryAdapter.notifyDataSetChanged();
        }
        else {
          searchCategories.clear();
          searchCategoryAdapter.notifyDataSetChanged();
        }

        // No-results text shows only when both courses and categories came back empty.
        if (isResultFound) {
          transOverlay.setVisibility(View.VISIBLE);
          noResultsText.setVisibility(View.GONE);
        }
        else {
          transOverlay.setVisibility(View.GONE);
          noResultsText.setVisibility(View.VISIBLE);
        }
      }
    });
  }

  /**
   * SubCategoryResolver keeps mainCategoryId for two uses: choosing the grid's span count and
   * retrying the same request.
   */
  final void loadSubCategories(String mainCategoryId) {
    CommonParams commonParams = new CommonParams.Builder()
    .add("token", userSession.getToken())
    .add("apiKey", API_KEY)
    .add("MainCategoryId", mainCategoryId)
    .build();

    Call<ArrayList<SubCategoryDivided>> call = RestClient.getNewApiInterface().getDividedSubCategoriesList(commonParams.getMap());
    call.enqueue(new SubCategoryResolver(this, this, true, "GetSubCategoriesListDivided", commonParams.toString(), mainCategoryId));
  }

  /**
   * The response can be a list of courses, a further list of categories, or a status 200 row that
   * marks a leaf to open elsewhere. position is the tapped item's index, used to highlight it;
   * search taps pass -1.
   */
  final void loadSubCategoriesOrCourses(String id, String title, int position) {
    CommonParams commonParams = new CommonParams.Builder()
    .add("token", userSession.getToken())
    .add("apiKey", API_KEY)
    .add("CategoryId", id)
    .build();

    Call<ArrayList<CourseSubCategory>> call = RestClient.getNewApiInterface().getSubCategoriesOrCoursesList(commonParams.getMap());
    call.enqueue(new CategoryListResolver(this, this, true, "Enroll_GetSubCategoriesOrCoursesList", commonParams.toString(), position, id, title));
  }

  /**
   * Enrolls all picked ids in one call, sent as a comma-separated list; for example, ids "12" and
   * "40" go as "12,40". The loading dialog's text changes on timers until the call answers.
   */
  private void enrollSelectedCourses(String msg) {
    LoadingDialogHelper.show(this, msg);

    CommonParams commonParams  = new CommonParams.Builder()
    .add("token", userSession.getToken())
    .add("apiKey", API_KEY)
    .add("CourseIdListCommaSeprated", TextUtils.join(",", courseIds))
    .build();

    // The timers start before the call so the message changes while the request waits.
    handler.postDelayed(accountRunnable, 1500);
    // On 10 seconds, show message saying sorry this is taking longer than usual.
    delayHandler.postDelayed(slowRunnable, 10000);
    Call<StatusMessage> call = RestClient.getNewApiInterface().enrollMultipleCourses(commonParams.getMap());
    call.enqueue(new ResponseResolver<StatusMessage>(JoinNewCourseActivity.this, "EnrollMultipleCourses", commonParams.toString()) {
      @Override
      public void failure(APIError error) {
        // All four pending messages are removed so none can overwrite the retry text or the error
        // dialog.
        handler.removeCallbacks(accountRunnable);
        handler.removeCallbacks(profileRunnable);
        handler.removeCallbacks(coursesRunnable);
        delayHandler.removeCallbacks(slowRunnable);
        // The first failure, with retryCount 1, raises it to 2 and retries with a different
        // message. A second failure, with retryCount 2, shows a dialog. Choosing retry in that
        // dialog resets the count to 1, which allows one more automatic retry.
        if (retryCount < 2) {
          runOnUiThread(new Runnable() {
            @Override
            public void run() {
              retryCount++;
              enrollSelectedCourses("This is taking a bit longer, please wait...");  //Retry calling the function
            }
          });
        }
        else if (retryCount == 2) {
          LoadingDialogHelper.dismiss();
          ConfirmDialogHelper.create(JoinNewCourseActivity.this).show("Error", error.getMessage(), getString(R.string.retry), getString(R.string.cancel), false,
              new ConfirmDialogHelper.DialogCallback() {
                @Override
                public void onPositive() {
                  runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                      retryCount = 1;
                      enrollSelectedCourses("Setting up your courses...");
                    }
                  });

                }

                @Override
                public void onNegative() {
                }
              });
        }
      }

      @Override
      public void success(StatusMessage statusMessage) {
        // Cancel the scheduled reminder notification
        Intent intent = new Intent(JoinNewCourseActivity.this, MyNotificationPublisher.class);
        // Same request code and target class as the reminder set in onCreate. PendingIntent
        // matching ignores extras, so this cancels that reminder.
        PendingIntent sender = PendingIntent.getBroadcast(JoinNewCourseActivity.this, 687, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager manager = (AlarmManager) getSystemService(ALARM_SERVICE);
        if (manager != null) {
          manager.cancel(sender);
        }

        // PostEnrollTask runs before the move to home, which happens one second later.
        new PostEnrollTask(JoinNewCourseActivity.this).execute();
        handler.removeCallbacks(accountRunnable);
        handler.removeCallbacks(profileRunnable);
        handler.removeCallbacks(coursesRunnable);
        delayHandler.removeCallbacks(slowRunnable);

        // The one-second delay keeps the last loading message up briefly. Then the dialog is
        // closed, the tracker reset and home started with the task cleared; a saved deep link
        // opens after that.
        handler.postDelayed(new Runnable() {
          @Override
          public void run() {
            if(LoadingDialogHelper.isShowing()){
              LoadingDialogHelper.dismiss();
            }
            EnrollmentTracker.setCount(0);
            finish();
            Intent intent = new Intent(JoinNewCourseActivity.this, HomeActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            if(!TextUtils.isEmpty(clickedLink)) {
              AppUtils.openDeepLink(Uri.parse(clickedLink), JoinNewCourseActivity.this);
              prefs.edit().remove("clicked_link").apply();
            }
          }
        }, 1000);
      }
    });
  }

  /**
   * Opens the second join screen for a leaf category, passing along the main category title chosen
   * on this screen.
   */
  final void openCategory(String catId, String catName) {
    Bundle bundle = new Bundle();
    bundle.putString("catId", catId);
    bundle.putString("catName", catName);
    bundle.putString("mainCatName", mainCatName);
    Intent intent = new Intent(this, JoinNewCourseActivity2.class);
    intent.putExtras(bundle);
    startActivity(intent);
  }

  @Override
  public void onBackPressed() {
    // GridLayoutManager extends LinearLayoutManager, so this cast covers both grid and strip
    // layouts. It is null when no layout manager has been set yet.
    LinearLayoutManager mainLayoutManager = (LinearLayoutManager) mainCategoriesView.getLayoutManager();
    LinearLayoutManager subLayoutManager = (LinearLayoutManager) subCategoriesView.getLayoutManager();

    // Checks run from the deepest state outward: the search panel, then the child categories, then
    // the sub-category strip, and finally the main categories or leaving the screen.
    if (searchLayout.getVisibility() == View.VISIBLE) {
      searchLayout.setVisibility(View.GONE);
    }
    else if (childCategories.size() != 0) {
      // Child categories are showing. If the sub-categories came from a grouped list, clearing
      // them and showing entranceExams1List again returns to the groups.
      childCategories.clear();
      childCategoryAdapter.notifyDataSetChanged();
      if (isSubCategoryView) {
        subCategories.clear();
        subCategoryAdapter.notifyDataSetChanged();
        entranceExams1List.setVisibility(View.VISIBLE);
      }
      else {
        // Otherwise the sub-category strip goes back to an unselected grid. If no sub-categories
        // exist, the whole drill-down collapses to the start.
        if (subCategories.size() != 0) {
          subCategoryAdapter.setSelectedPosition(-1);
          subCategoryAdapter.notifyDataSetChanged();
          // Three columns for "Class 1 - Class 12" and two otherwise. This matches
          // SubCategoryResolver, which uses three for id "2", the id the class container loads
          // under that title.
          int spanCount = 3;
          if (mainCatName.equalsIgnoreCase("Class 1 - Class 12")) {
            spanCount = 3;
          }
          else {
            spanCount = 2;
          }

          GridLayoutManager gridLayoutManager = new GridLayoutManager(JoinNewCourseActivity.this, spanCount);
          subCategoriesView.setLayoutManager(gridLayoutManager);
          subCategoriesView.setItemAnimator(new DefaultItemAnimator());
          welcomeText.setText(R.string.select_a_sub_category);
        }
        else {
          scrollView.setVisibility(View.GONE);
          entranceExams1List.setVisibility(View.GONE);
          emptyLayout.setVisibility(View.GONE);
          isSubCategoryView = false;
          pageScrollView.scrollTo(0,0);
          separator.setVisibility(View.VISIBLE);
          mainCategoriesView.setVisibility(View.GONE);
          subCategories.clear();
          subCategoryAdapter.notifyDataSetChanged();
          categoryCourses.clear();
          categoryCoursesAdapter.notifyDataSetChanged();
          if(!TextUtils.isEmpty(defaultTitle)) {
            welcomeText.setText(defaultTitle);
          } else {
            welcomeText.setText("Explore");
          }
        }
      }
    }
    else if (subLayoutManager == null || subLayoutManager.findFirstVisibleItemPosition() != 0 || subCategories.size() == 0) {
      // Reached when the sub list has no layout manager, has no items, or is scrolled off its
      // first item; findFirstVisibleItemPosition gives -1 for an empty list. The main list is then
      // checked the same way.
      if (mainLayoutManager == null || mainLayoutManager.findFirstVisibleItemPosition() != 0) {
        // A preset-category launch leaves the screen at once.
        if (defaultSelection) {
          super.onBackPressed();
        }
        else if (scrollView.getVisibility() == View.VISIBLE) {
          // An open drill-down collapses to the start: lists cleared, page scrolled to the top and
          // the header restored.
          scrollView.setVisibility(View.GONE);
          entranceExams1List.setVisibility(View.GONE);
          emptyLayout.setVisibility(View.GONE);
          isSubCategoryView = false;
          pageScrollView.scrollTo(0, 0);
          separator.setVisibility(View.VISIBLE);
          mainCategoriesView.setVisibility(View.GONE);
          subCategories.clear();
          subCategoryAdapter.notifyDataSetChanged();
          categoryCourses.clear();
          categoryCoursesAdapter.notifyDataSetChanged();
          if (!TextUtils.isEmpty(defaultTitle)) {
            welcomeText.setText(defaultTitle);
          }
          else {
            welcomeText.setText("Explore");
          }
        }
        else if (TextUtils.isEmpty(firstName) || TextUtils.isEmpty(lastName)
                || TextUtils.isEmpty(email) || TextUtils.isEmpty(password) || TextUtils.isEmpty(gender)) {
          // At the start, back leaves only if sign-up data is incomplete. A screen started with
          // full registration data ignores back here.
          super.onBackPressed();
        }
      }
      else {
        // The main strip is at its first item, so the main categories go back to an unselected
        // two-column grid.
        separator.setVisibility(View.VISIBLE);
        subCategories.clear();
        subCategoryAdapter.notifyDataSetChanged();
        mainCategoryAdapter.setSelectedPosition(-1);
        mainCategoryAdapter.notifyDataSetChanged();
        GridLayoutManager gridLayoutManager = new GridLayoutManager(JoinNewCourseActivity.this, 2);
        mainCategoriesView.setLayoutManager(gridLayoutManager);
        mainCategoriesView.setItemAnimator(new DefaultItemAnimator());
        welcomeText.setText("Explore");
      }
    } else {
      // The sub strip is at its first item with items: the course rows are dropped and the
      // sub-categories return to an unselected grid, or the grouped list returns when they came
      // from groups.
      categoryCourses.clear();
      if (mainCatName.equalsIgnoreCase("Entrance Exams")) {
        separator.setVisibility(View.GONE);
      }

      emptyLayout.setVisibility(View.GONE);
      categoryCoursesAdapter.notifyDataSetChanged();
      if (isSubCategoryView) {
        subCategories.clear();
        subCategoryAdapter.notifyDataSetChanged();
        entranceExams1List.setVisibility(View.VISIBLE);
      }
      else {
        subCategoryAdapter.setSelectedPosition(-1);
        subCategoryAdapter.notifyDataSetChanged();
        int spanCount = 3;
        if (mainCatName.equalsIgnoreCase("Class 1 - Class 12")) {
          spanCount = 3;
        }
        else {
          spanCount = 2;
        }
        GridLayoutManager gridLayoutManager = new GridLayoutManager(JoinNewCourseActivity.this, spanCount);
        subCategoriesView.setLayoutManager(gridLayoutManager);
        subCategoriesView.setItemAnimator(new DefaultItemAnimator());
      }
      welcomeText.setText(R.string.select_a_sub_category);
    }
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      // Opens home on its first tab. With REORDER_TO_FRONT, an existing home activity is brought
      // forward instead of creating a new one, but the flag is set only when that permission is
      // granted.
      case R.id.btnViewCourses: {
        Intent intent = new Intent(JoinNewCourseActivity.this, HomeActivity.class);
        intent.putExtra("tab_index", 0);
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.REORDER_TASKS) == PackageManager.PERMISSION_GRANTED) {
          intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        }
        startActivity(intent);
        finish();
        break;
      }

      // The exam container loads main category "4" and hides the separator. The class container
      // below loads "2" and shows it.
      case R.id.llContainer1: {
        mainCatName = "Entrance Exams";
        separator.setVisibility(View.GONE);
        mainCategoriesView.setVisibility(View.GONE);
        childCategories.clear();
        childCategoryAdapter.notifyDataSetChanged();

        scrollView.setVisibility(View.VISIBLE);
        loadSubCategories("4");
        welcomeText.setText("Select your Exam");
        searchIcon.setVisibility(View.VISIBLE);
        Bundle bundle = new Bundle();
        bundle.putString("Cat_Name", mainCatName);
        analytics.logEvent("Main_Category_Click", bundle);
        break;
      }

      case R.id.llContainer2: {
        mainCatName = "Class 1 - Class 12";
        separator.setVisibility(View.VISIBLE);
        mainCategoriesView.setVisibility(View.GONE);
        childCategories.clear();
        childCategoryAdapter.notifyDataSetChanged();

        scrollView.setVisibility(View.VISIBLE);
        loadSubCategories("2");
        welcomeText.setText("Choose Your Class");
        searchIcon.setVisibility(View.VISIBLE);
        Bundle bundle = new Bundle();
        bundle.putString("Cat_Name", mainCatName);
        analytics.logEvent("Main_Category_Click", bundle);
        break;
      }

      // "Others" shows the other main categories as a 2-column grid with nothing selected, in a
      // new adapter each time, over its own copy of the list, which its "-1" entry refills.
      case R.id.llContainer3: {
        scrollView.setVisibility(View.VISIBLE);
        separator.setVisibility(View.VISIBLE);
        subCategories.clear();
        subCategoryAdapter.notifyDataSetChanged();
        mainCategoriesView.setVisibility(View.VISIBLE);
        mainCategoryAdapter = new MainCategoryAdapter(new ArrayList<>(otherMainCategories), -1);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 2);
        mainCategoriesView.setLayoutManager(gridLayoutManager);
        mainCategoriesView.setAdapter(mainCategoryAdapter);
        searchIcon.setVisibility(View.VISIBLE);
        break;
      }

      // Builds the search panel on each tap: it attaches the result adapter, the listeners and
      // then shows the panel with the keyboard. Any exception is printed, and the panel is then
      // not shown.
      case R.id.ivSearch: {
        Bundle bundle = new Bundle();
        bundle.putString("Screen_Name", "Join New Courses");
        analytics.logEvent("Search_Icon_Click", bundle);

        try {
          transOverlay = findViewById(R.id.trans_overlay);
          searchCoursesView.setLayoutManager(new LinearLayoutManager(this));
          searchCoursesView.setAdapter(searchCourseAdapter);

          ImageView backImage = findViewById(R.id.ivBackButton);
          ImageView searchImage = findViewById(R.id.ivSearch2);
          searchEditText.setHint("What do you want to learn?");

          searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
              // The keyboard's search key sends only a non-empty query that differs from the last
              // one. Otherwise the keyboard stays up.
              if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                String query = searchEditText.getText().toString().trim();
                if (!query.isEmpty() && !lastQuery.equalsIgnoreCase(query)) {
                  searchCourses(query);
                  AppUtils.hideKeyboard(JoinNewCourseActivity.this, searchEditText);
                }
                else {
                  AppUtils.showKeyboard(JoinNewCourseActivity.this, searchEditText);
                }
              }

              // Returning false lets the keyboard's default handling of the action continue.
              return false;
            }
          });

          searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
              // The raw text must end in a space and the trimmed text must be longer than 3
              // characters. Example: "math " gives "math", 4 characters, so it searches; "mat "
              // gives 3, so results are cleared and lastQuery reset.
              String query = s.toString().trim();
              // Search once a space is typed after the query
              if (query.length() > 0 && query.length() > 3 && s.charAt(s.length() - 1) == ' ') {
                if (!lastQuery.equalsIgnoreCase(query)) {
                  searchCourses(query);
                }
              }
              else {
                lastQuery = "";
                searchCourses.clear();
                searchCategories.clear();
                searchCourseAdapter.notifyDataSetChanged();
                transOverlay.setVisibility(View.GONE);
              }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
              // Any edit hides the no-results text. The prompt shows while the field holds any
              // text.
              noResultsText.setVisibility(View.GONE);
              if (s.length() > 0) {
                searchPromptText.setVisibility(View.VISIBLE);
              }
              else {
                searchPromptText.setVisibility(View.GONE);
              }
            }
          });

          backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              // Leaving search clears the query, the text and both result lists, then hides the
              // panel.
              lastQuery = "";
              searchEditText.setText("");
              searchCourses.clear();
              searchCategories.clear();
              searchLayout.setVisibility(View.GONE);
              searchCourseAdapter.notifyDataSetChanged();
            }
          });

          searchImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              // This icon searches whenever the trimmed text differs from the last query, without
              // the empty-text check the other triggers use.
              String query = searchEditText.getText().toString().trim();
              if (!lastQuery.equalsIgnoreCase(query)) {
                searchCourses(query);
                AppUtils.hideKeyboard(JoinNewCourseActivity.this, searchEditText);
              }
            }
          });

          searchLayout.setVisibility(View.VISIBLE);
          AppUtils.showKeyboard(JoinNewCourseActivity.this, searchEditText);

        }
        catch(Exception e) {
          e.printStackTrace();
        }
        break;
      }

      case R.id.tvProceed: {
        analytics.logEvent("Join_Multiple_Course_Click", null);
        // Without a token yet, for instance while sign-up is still in flight, enrollment waits 2
        // seconds before starting.
        if(TextUtils.isEmpty(userSession.getToken())) {
          handler.postDelayed(new Runnable() {
            @Override
            public void run() {
              enrollSelectedCourses("Setting up your courses...");
            }
          }, 2000);
        }
        else {
          enrollSelectedCourses("Setting up your courses...");
        }
        break;
      }

      // Same rule as the keyboard's search key.
      case R.id.tvSearchPrompt: {
        String query = searchEditText.getText().toString().trim();
        if (!query.isEmpty() && !lastQuery.equalsIgnoreCase(query)) {
          searchCourses(query);
          AppUtils.hideKeyboard(JoinNewCourseActivity.this, searchEditText);
        }
        else {
          AppUtils.showKeyboard(JoinNewCourseActivity.this, searchEditText);
        }
        break;
      }

      case R.id.tvJoinLeave: {
        startActivity(new Intent(JoinNewCourseActivity.this, LeaveCategoryActivity.class));
        break;
      }
      default:
        break;
    }
  }

  /**
   * Shows each group as a heading with exactly one child row. That row is a two-column grid of
   * every category in the group, which is why getChild ignores childPosition and getChildrenCount
   * is always 1.
   */
  class DividedSubCategoryAdapter extends BaseExpandableListAdapter {
    private final ArrayList<SubCategoryDivided> groups;

    DividedSubCategoryAdapter(ArrayList<SubCategoryDivided> groups) {
      this.groups = groups;
    }

    @Override
    public ArrayList<Category> getChild(int groupPosition, int childPosition) {
      return groups.get(groupPosition).getSubCategoryList();
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
      return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, final ViewGroup parent) {
      // Rows are reused when convertView is given, but each bind builds a new adapter and layout
      // manager for the grid inside.
      if (convertView == null) {
        convertView = LayoutInflater.from(JoinNewCourseActivity.this).inflate(R.layout.item_recyclerview_list, parent, false);
      }

      RecyclerView childRecyclerView = convertView.findViewById(R.id.rvSubCategories);
      ArrayList<Category> childs = getChild(groupPosition, childPosition);
      // Passing true makes taps in this grid set mainCatName to "Entrance Exams". -1 draws the
      // items at full width with nothing highlighted.
      SubCategoryAdapter subCategoryAdapter = new SubCategoryAdapter(childs, -1, true);

      GridLayoutManager gridLayoutManager = new GridLayoutManager(JoinNewCourseActivity.this, 2);
      childRecyclerView.setLayoutManager(gridLayoutManager);
      childRecyclerView.setAdapter(subCategoryAdapter);
      childRecyclerView.setItemAnimator(new DefaultItemAnimator());

      return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
      return 1;
    }

    @Override
    public SubCategoryDivided getGroup(int groupPosition) {
      return groups.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
      // A null group list counts as zero groups.
      return groups == null ? 0 : groups.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
      return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
      if (convertView == null) {
        convertView = LayoutInflater.from(JoinNewCourseActivity.this).inflate(R.layout.item_view_test_group, parent, false);
      }

      TextView heading = convertView.findViewById(R.id.tvChapterName);
      heading.setText(getGroup(groupPosition).getCatTitleHeading());
      // Each bind applies the centered 18sp heading style, so reused rows get it too.
      heading.setGravity(Gravity.CENTER_HORIZONTAL);
      heading.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);

      return convertView;
    }

    @Override
    public boolean hasStableIds() {
      return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
      // Children are not selectable as list rows; taps are handled inside the nested grid.
      return false;
    }
  }

  /**
   * Draws the categories found by search. A tap asks the server whether that category holds
   * courses or more categories, passing -1 so nothing is highlighted.
   */
  private class CategorySearchAdapter extends RecyclerView.Adapter<CategorySearchAdapter.CategorySearchViewHolder> {
    private final ArrayList<Category> categories;

    CategorySearchAdapter(ArrayList<Category> categoriesList) {
      categories = categoriesList;
    }

    @Override
    public int getItemCount() {
      return categories == null ? 0 : categories.size();
    }

    @Override
    public CategorySearchAdapter.CategorySearchViewHolder onCreateViewHolder(ViewGroup parentView, int viewType) {
      View view = LayoutInflater.from(JoinNewCourseActivity.this).inflate(R.layout.item_view_search_category, parentView, false);

      return new CategorySearchAdapter.CategorySearchViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CategorySearchAdapter.CategorySearchViewHolder holder, int position) {
      final Category category = categories.get(position);

      holder.titleView.setText(category.getTitle());
      holder.clickableLayout.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          loadSubCategoriesOrCourses(category.getId(), category.getTitle(), -1);
        }
      });
    }

    class CategorySearchViewHolder extends RecyclerView.ViewHolder {
      TextView titleView;
      LinearLayout clickableLayout;

      CategorySearchViewHolder(View view) {
        super(view);
        titleView = view.findViewById(R.id.tvCourseCategory);
        clickableLayout = view.findViewById(R.id.llCourseCategory);
      }
    }
  }

  /**
   * Draws the picked courses as chips backed by joinedCourses. Tapping a chip unpicks that course.
   */
  private class EnrolledCourseAdapter extends RecyclerView.Adapter<EnrolledCourseAdapter.EnrolledCourseViewHolder> {
    private ArrayList<Course> courses;

    EnrolledCourseAdapter(ArrayList<Course> courseList) {
      courses = courseList;
    }

    @Override
    public int getItemCount() {
      return courses == null ? 0 : courses.size();
    }

    @Override
    public EnrolledCourseAdapter.EnrolledCourseViewHolder onCreateViewHolder(ViewGroup parentView, int viewType) {
      View view = LayoutInflater.from(parentView.getContext()).inflate(R.layout.item_view_enroll_course, parentView, false);

      return new EnrolledCourseAdapter.EnrolledCourseViewHolder(view);
    }

    @Override
    public void onBindViewHolder(EnrolledCourseAdapter.EnrolledCourseViewHolder holder, int position) {
      final Course enrolledCourse = courses.get(position);
      String courseTitle = enrolledCourse.getTitle();
      // Titles longer than 15 characters are cut to their first 13 and followed by an ellipsis
      // entity. Example: a 20-character title shows 13 characters plus the ellipsis.
      if(!TextUtils.isEmpty(courseTitle) && courseTitle.length() > 15) {
        courseTitle = courseTitle.substring(0, 13) + AppUtils.fromHtml("&#8230;");
      }
      holder.titleView.setText(courseTitle);
      holder.titleView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // The course is removed from both parallel lists, by id and by object, and the tracker's
          // count is set to the new size.
          courseIds.remove(enrolledCourse.getCourseId());
          joinedCourses.remove(enrolledCourse);
          EnrollmentTracker.setCount(joinedCourses.size());
          enrolledAdapter.notifyDataSetChanged();
          enrolledCoursesView.scrollToPosition(joinedCourses.size() - 1);
          if (courseIds.size() == 1) {
            joinCountText.setText("Join 1 course");
          }
          else {
            joinCountText.setText("Join " + courseIds.size() + " courses");
          }
          // Category rows are matched to the chip by title, ignoring case, and the tracker drops
          // each match.
          for (Course course : categoryCourses) {
            if (course.getTitle().equalsIgnoreCase(enrolledCourse.getTitle())) {
              enrolledCourse.setFlag(false);
              EnrollmentTracker.removeCourse(course);
              categoryCoursesAdapter.notifyDataSetChanged();
            }
          }

          // The header and join button hide once no picks remain.
          if (joinedCourses.size() == 0) {
            enrollHeaderText.setVisibility(View.GONE);
            joinCountText.setVisibility(View.GONE);
          }
          else {
            enrollHeaderText.setVisibility(View.VISIBLE);
            joinCountText.setVisibility(View.VISIBLE);
          }
        }
      });
    }

    class EnrolledCourseViewHolder extends RecyclerView.ViewHolder {
      final TextView titleView;

      EnrolledCourseViewHolder(View holderView) {
        super(holderView);

        titleView = holderView.findViewById(R.id.tvCategoryName);
      }
    }
  }

  /**
   * Draws main categories in two ways, chosen by mainCategoriesView's layout manager. In a grid it
   * shows large cards with icon and subtext; in a horizontal strip it shows compact chips with a
   * small leading icon. The title picks the icon. An entry with id "-1" refills the grid instead
   * of opening anything.
   */
  private class MainCategoryAdapter extends RecyclerView.Adapter<MainCategoryAdapter.MainCategoryViewHolder> {
    ArrayList<Category> categories;
    /**
     * Index of the highlighted item; -1 highlights none.
     */
    private int selectedPosition;

    MainCategoryAdapter(ArrayList<Category> categoriesList, int selectedPositionIndex) {
      categories = categoriesList;
      selectedPosition = selectedPositionIndex;
    }

    @Override
    public int getItemCount() {
      return categories == null ? 0 : categories.size();
    }

    @Override
    public MainCategoryAdapter.MainCategoryViewHolder onCreateViewHolder(ViewGroup parentView, int viewType) {
      View view = LayoutInflater.from(parentView.getContext()).inflate(R.layout.item_view_main_category, parentView, false);

      return new MainCategoryAdapter.MainCategoryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MainCategoryAdapter.MainCategoryViewHolder holder, int position) {
      final Category category = categories.get(position);
      // Grid mode: items fill the cell width.
      if (mainCategoriesView.getLayoutManager() instanceof GridLayoutManager) {
        LinearLayout.LayoutParams layoutParameter = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        holder.nameContainer.setLayoutParams(layoutParameter);
        // An empty title hides the name entirely.
        if (TextUtils.isEmpty(category.getTitle())) {
          holder.nameContainer.setVisibility(View.GONE);
          holder.nameView.setVisibility(View.GONE);
        }
        else {
          holder.nameContainer.setVisibility(View.VISIBLE);
          holder.nameView.setVisibility(View.VISIBLE);
          holder.nameView.setText(category.getTitle());

          // Titles are matched ignoring case. Titles not listed keep whatever icon and text size
          // the reused view had before.
          if (category.getTitle().equalsIgnoreCase("Entrance Exams")) {
            holder.iconView.setVisibility(View.VISIBLE);
            holder.iconView.setImageResource(R.drawable.ic_entrance_48dp);
            holder.subTextView.setText("JEE, CAT, GATE, NEET, UPSC & more");
            holder.subTextView.setVisibility(View.VISIBLE);
          }
          else if (category.getTitle().equalsIgnoreCase("Class 5 - Class 12") || category.getTitle().equalsIgnoreCase("Class 1 - Class 12")) {
            holder.nameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            holder.nameView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
            holder.iconView.setVisibility(View.VISIBLE);
            holder.iconView.setImageResource(R.drawable.ic_school_48dp);
            holder.subTextView.setText("All Subjects and Branches");
            holder.subTextView.setVisibility(View.VISIBLE);
          }
          else if (category.getTitle().equalsIgnoreCase("Other Categories")) {
            holder.nameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            holder.nameView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
            holder.iconView.setVisibility(View.VISIBLE);
            holder.iconView.setImageResource(R.drawable.ic_school_48dp);
            holder.subTextView.setText("Everything else that's not here");
            holder.subTextView.setVisibility(View.VISIBLE);
          }
          else if (category.getTitle().equalsIgnoreCase("Graduation")) {
            holder.nameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            holder.nameView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.ic_graduation_48dp, 0, 0);
            holder.subTextView.setVisibility(View.GONE);
            holder.iconView.setVisibility(View.GONE);
          }
          else if (category.getTitle().equalsIgnoreCase("Finance and Business")) {
            holder.nameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            holder.nameView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.ic_finance_48dp, 0, 0);
            holder.subTextView.setVisibility(View.GONE);
            holder.iconView.setVisibility(View.GONE);
          }
          else if (category.getTitle().equalsIgnoreCase("Foreign Languages")) {
            holder.nameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            holder.nameView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.ic_foreign_languages_48dp, 0, 0);
            holder.subTextView.setVisibility(View.GONE);
            holder.iconView.setVisibility(View.GONE);
          }
          else if (category.getTitle().equalsIgnoreCase("Programming")) {
            holder.nameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            holder.nameView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.ic_programming_48dp, 0, 0);
            holder.subTextView.setVisibility(View.GONE);
            holder.iconView.setVisibility(View.GONE);
          }
          else if (category.getTitle().equalsIgnoreCase("Skill Development")) {
            holder.nameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            holder.nameView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.ic_skill_development_48dp, 0, 0);
            holder.subTextView.setVisibility(View.GONE);
            holder.iconView.setVisibility(View.GONE);
          }
          else if (category.getTitle().equalsIgnoreCase("Learn Other Topics")) {
            holder.nameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            holder.nameView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.ic_miscellaneous_48dp, 0, 0);
            holder.subTextView.setVisibility(View.GONE);
            holder.iconView.setVisibility(View.GONE);
          }

          // Both modes set the name's drawable padding here, 10dp in grid mode and 20dp in strip
          // mode.
          holder.nameView.setCompoundDrawablePadding(DimenUtil.dpToPx(JoinNewCourseActivity.this,10));

          holder.containerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              // Picking a real category turns the grid into a horizontal strip scrolled to it. It
              // also clears child categories, loads its sub-categories and highlights it.
              if (!category.getId().equalsIgnoreCase("-1")) {
                mainCatName = categories.get(position).getTitle();

                LinearLayoutManager manager = new LinearLayoutManager(JoinNewCourseActivity.this);
                manager.setOrientation(RecyclerView.HORIZONTAL);
                mainCategoriesView.setLayoutManager(manager);
                mainCategoriesView.scrollToPosition(position);

                childCategories.clear();
                childCategoryAdapter.notifyDataSetChanged();
                loadSubCategories(category.getId());
                mainCategoryAdapter.setSelectedPosition(position);
                mainCategoryAdapter.notifyDataSetChanged();
                welcomeText.setText(R.string.select_a_sub_category);

                Bundle bundle = new Bundle();
                bundle.putString("Cat_Name", mainCatName);
                analytics.logEvent("Main_Category_Click", bundle);
              }
              else {
                GridLayoutManager manager = new GridLayoutManager(JoinNewCourseActivity.this, 2);
                mainCategoriesView.setLayoutManager(manager);
                categories.clear();
                categories.addAll(otherMainCategories);
                notifyDataSetChanged();
              }
            }
          });

          // Selection state is set on every bind because views are reused.
          if (position == selectedPosition) {
            holder.containerLayout.setSelected(true);
          }
          else {
            holder.containerLayout.setSelected(false);
          }
        }
      }
      else {
        // Strip mode: 15sp text, no subtext or big icon, and items wrap to their content width.
        holder.nameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        holder.subTextView.setVisibility(View.GONE);
        holder.iconView.setVisibility(View.GONE);
        LinearLayout.LayoutParams layoutParameter = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        holder.nameContainer.setLayoutParams(layoutParameter);
        if (TextUtils.isEmpty(category.getTitle())) {
          holder.nameContainer.setVisibility(View.GONE);
          holder.nameView.setVisibility(View.GONE);
        }
        else {
          holder.nameContainer.setVisibility(View.VISIBLE);
          holder.nameView.setVisibility(View.VISIBLE);
          holder.nameView.setText(category.getTitle());

          if (category.getTitle().equalsIgnoreCase("Entrance Exams")) {
            holder.nameView.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_entrance_24dp, 0, 0, 0);
          }
          else if (category.getTitle().equalsIgnoreCase("Class 5 - Class 12") || category.getTitle().equalsIgnoreCase("Class 1 - Class 12")) {
            holder.nameView.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_school_24dp, 0, 0, 0);
          }
          else if (category.getTitle().equalsIgnoreCase("Other Categories")) {
            holder.nameView.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_school_24dp, 0, 0, 0);
          }
          else if (category.getTitle().equalsIgnoreCase("Graduation")) {
            holder.nameView.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_graduation_24dp, 0, 0, 0);
          }
          else if (category.getTitle().equalsIgnoreCase("Finance and Business")) {
            holder.nameView.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_finance_24dp, 0, 0, 0);
          }
          else if (category.getTitle().equalsIgnoreCase("Foreign Languages")) {
            holder.nameView.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_foreign_languages_24dp, 0, 0, 0);
          }
          else if (category.getTitle().equalsIgnoreCase("Programming")) {
            holder.nameView.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_programming_24dp, 0, 0, 0);
          }
          else if (category.getTitle().equalsIgnoreCase("Skill Development")) {
            holder.nameView.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_skill_development_24dp, 0, 0, 0);
          }
          else if (category.getTitle().equalsIgnoreCase("Learn Other Topics")) {
            holder.nameView.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_miscellaneous_24dp, 0, 0, 0);
          }

          holder.nameView.setCompoundDrawablePadding(DimenUtil.dpToPx(JoinNewCourseActivity.this,20));

          holder.containerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              // Unlike grid mode, child categories are cleared before the id check, so they are
              // also cleared for the "-1" entry.
              if (childCategories.size() != 0) {
                childCategories.clear();
                childCategoryAdapter.notifyDataSetChanged();
              }

              if (!category.getId().equalsIgnoreCase("-1")) {
                mainCatName = categories.get(position).getTitle();

                LinearLayoutManager manager = new LinearLayoutManager(JoinNewCourseActivity.this);
                manager.setOrientation(RecyclerView.HORIZONTAL);
                mainCategoriesView.setLayoutManager(manager);
                mainCategoriesView.scrollToPosition(position);
                loadSubCategories(category.getId());
                mainCategoryAdapter.setSelectedPosition(position);
                mainCategoryAdapter.notifyDataSetChanged();
                welcomeText.setText(R.string.select_a_sub_category);
              }
              else {
                GridLayoutManager manager = new GridLayoutManager(JoinNewCourseActivity.this, 2);
                mainCategoriesView.setLayoutManager(manager);
                categories.clear();
                categories.addAll(otherMainCategories);
                notifyDataSetChanged();
              }
            }
          });

          if (position == selectedPosition) {
            holder.containerLayout.setSelected(true);
          }
          else {
            holder.containerLayout.setSelected(false);
          }
        }
      }
    }

    void setSelectedPosition(int selected) {
      selectedPosition = selected;
    }

    class MainCategoryViewHolder extends RecyclerView.ViewHolder {
      TextView nameView, subTextView;
      LinearLayout nameContainer, containerLayout;
      ImageView iconView;

      MainCategoryViewHolder(View holderView) {
        super(holderView);

        subTextView = holderView.findViewById(R.id.tvCategorySubText);
        nameView = holderView.findViewById(R.id.tvCategoryName);
        nameContainer = holderView.findViewById(R.id.llCategoryName);
        iconView = holderView.findViewById(R.id.ivIconImage);
        containerLayout = holderView.findViewById(R.id.llContainer);
      }
    }
  }

  /**
   * Draws sub-categories either as a full-width grid (nothing selected) or as a compact strip (an
   * item selected). A tap loads that category's courses directly when all courses are shown;
   * otherwise it asks the server what the category holds.
   */
  class SubCategoryAdapter extends RecyclerView.Adapter<SubCategoryAdapter.SubCategoryViewHolder> {
    private ArrayList<Category> categories;
    /**
     * True for the grids built inside DividedSubCategoryAdapter.
     */
    private boolean isEntranceSection;
    private int selectedPosition;

    SubCategoryAdapter(ArrayList<Category> categoriesList, int selectedPositionIndex, boolean isEntranceSectionVal) {
      categories = categoriesList;
      selectedPosition = selectedPositionIndex;
      isEntranceSection = isEntranceSectionVal;
    }

    int getSelectedPosition() {
      return selectedPosition;
    }

    @Override
    public int getItemCount() {
      return categories == null ? 0 : categories.size();
    }

    @Override
    public SubCategoryViewHolder onCreateViewHolder(ViewGroup parentView, int viewType) {
      View view = LayoutInflater.from(parentView.getContext()).inflate(R.layout.item_view_sub_category, parentView, false);
      return new SubCategoryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(SubCategoryViewHolder holder, int position) {
      final Category category = categories.get(position);

      String title = category.getTitle();
      // Class titles get an ordinal suffix. Exact "Class 1", "Class 2" and "Class 3" get st, nd
      // and rd; any other title containing "Class" keeps the text after its first 5 characters
      // with "th". Example: "Class 10" keeps " 10" and shows it as 10th.
      if (title.contains("Class")) {
        switch (title) {
          case "Class 1":
            holder.titleView.setText(AppUtils.fromHtml("<b><big>1</big</b><sup><small><small>st</small></small></sup>"));
            break;

          case "Class 2":
            holder.titleView.setText(AppUtils.fromHtml("<b><big>2</big</b><sup><small><small>nd</small></small></sup>"));
            break;

          case "Class 3":
            holder.titleView.setText(AppUtils.fromHtml("<b><big>3</big</b><sup><small><small>rd</small></small></sup>"));
            break;

          default:
            holder.titleView.setText(AppUtils.fromHtml("<b><big>" + title.substring(5) + "</big</b><sup><small><small>th</small></small></sup>"));
            break;
        }
      }
      else {
        holder.titleView.setText(title);
      }

      // -1 gives full-width items with at least two lines and a 220dp minimum width. Any selection
      // gives wrap-width chips with a 75dp minimum width and one line.
      if (selectedPosition == -1) {
        LinearLayout.LayoutParams layoutParameter = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        holder.containerLayout.setLayoutParams(layoutParameter);
        holder.titleView.setMinLines(2);
        holder.titleView.setMinWidth(DimenUtil.dpToPx(JoinNewCourseActivity.this,220));
      }
      else {
        LinearLayout.LayoutParams layoutParameter = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        holder.containerLayout.setLayoutParams(layoutParameter);
        holder.titleView.setMinWidth(DimenUtil.dpToPx(75));
        holder.titleView.setMinLines(1);
      }

      holder.titleView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // Taps in a grouped grid set the main category to "Entrance Exams", which onBackPressed
          // uses for the separator.
          if (isEntranceSection) {
            mainCatName = "Entrance Exams";
          }

          separator.setVisibility(View.VISIBLE);
          // The comparison is with the top-level sub adapter's selection. Child categories are
          // cleared only when a different item than the one highlighted there is tapped.
          if (position != subCategoryAdapter.getSelectedPosition()) {
            childCategories.clear();
            childCategoryAdapter.notifyDataSetChanged();
          }
          Bundle bundle = new Bundle();
          bundle.putString("Cat_Name", category.getTitle());
          analytics.logEvent("Sub_Category_Click", bundle);

          // When all courses are shown, the tap loads courses straight away. It turns the sub list
          // into a strip highlighting this item, and when the tap came from a group, it first
          // copies that group's categories into the top-level list and hides the groups.
          if (showAllCourses) {
            if (scrollView.getVisibility() == View.GONE) {
              scrollView.setVisibility(View.VISIBLE);
            }

            if (isSubCategoryView) {
              subCategories.addAll(categories);
              subCategoryAdapter.notifyDataSetChanged();
              entranceExams1List.setVisibility(View.GONE);
            }

            LinearLayoutManager manager = new LinearLayoutManager(JoinNewCourseActivity.this);
            manager.setOrientation(RecyclerView.HORIZONTAL);
            subCategoriesView.setLayoutManager(manager);
            subCategoriesView.scrollToPosition(position);

            loadCategoryCourses(category.getId(), category.getTitle());
            subCategoryAdapter.setSelectedPosition(position);
            subCategoryAdapter.notifyDataSetChanged();
          }
          else {
            // Otherwise the server decides whether this category opens courses, more categories or
            // a leaf screen.
            loadSubCategoriesOrCourses(category.getId(), category.getTitle(), position);
          }
        }
      });

      // Set on every bind because views are reused.
      if (position == selectedPosition) {
        holder.titleView.setSelected(true);
      }
      else {
        holder.titleView.setSelected(false);
      }
    }

    void setSelectedPosition(int selected) {
      selectedPosition = selected;
    }

    class SubCategoryViewHolder extends RecyclerView.ViewHolder {
      final TextView titleView;
      LinearLayout containerLayout;

      SubCategoryViewHolder(View holderView) {
        super(holderView);

        titleView = holderView.findViewById(R.id.tvSubCategoryName);
        containerLayout = holderView.findViewById(R.id.llSubCategoryName);
      }
    }
  }

  /**
   * Draws child categories. Item size follows childCategoriesView's layout manager: full-width
   * two-line cells in a grid, compact chips in a strip.
   */
  class ChildCategoryAdapter extends RecyclerView.Adapter<ChildCategoryAdapter.ChildCategoryViewHolder> {
    private ArrayList<Category> categories;
    private int selectedPosition;

    ChildCategoryAdapter(ArrayList<Category> categoriesList, int selectedPositionIndex) {
      categories = categoriesList;
      selectedPosition = selectedPositionIndex;
    }

    @Override
    public int getItemCount() {
      return categories == null ? 0 : categories.size();
    }

    @Override
    public ChildCategoryAdapter.ChildCategoryViewHolder onCreateViewHolder(ViewGroup parentView, int viewType) {
      View view = LayoutInflater.from(parentView.getContext()).inflate(R.layout.item_view_sub_category, parentView, false);
      return new ChildCategoryAdapter.ChildCategoryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ChildCategoryAdapter.ChildCategoryViewHolder holder, int position) {
      final Category category = categories.get(position);
      holder.titleView.setText(category.getTitle());
      // GridLayoutManager is checked first because it is also a LinearLayoutManager.
      if (childCategoriesView.getLayoutManager() instanceof GridLayoutManager) {
        LinearLayout.LayoutParams layoutParameter = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        holder.containerLayout.setLayoutParams(layoutParameter);
        holder.titleView.setMinWidth(DimenUtil.dpToPx(JoinNewCourseActivity.this, 220));
        holder.titleView.setMinLines(2);
      }
      else if (childCategoriesView.getLayoutManager() instanceof LinearLayoutManager) {
        LinearLayout.LayoutParams layoutParameter = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        holder.containerLayout.setLayoutParams(layoutParameter);
        holder.titleView.setMinWidth(0);
        holder.titleView.setMinLines(1);
      }

      holder.titleView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          Bundle bundle = new Bundle();
          bundle.putString("Cat_Name", category.getTitle());
          analytics.logEvent("Child_Category_Click", bundle);
          // Same split as SubCategoryAdapter: load courses directly, or ask the server what this
          // category holds.
          if (showAllCourses) {
            loadCategoryCourses(category.getId(), category.getTitle());
          }
          else {
            loadSubCategoriesOrCourses(category.getId(), category.getTitle(), position);
          }
        }
      });

      if (position == selectedPosition) {
        holder.titleView.setSelected(true);
      }
      else {
        holder.titleView.setSelected(false);
      }
    }

    void setSelectedPosition(int selected) {
      selectedPosition = selected;
    }

    class ChildCategoryViewHolder extends RecyclerView.ViewHolder {
      final TextView titleView;
      LinearLayout containerLayout;

      ChildCategoryViewHolder(View holderView) {
        super(holderView);

        titleView = holderView.findViewById(R.id.tvSubCategoryName);
        containerLayout = holderView.findViewById(R.id.llSubCategoryName);
      }
    }
  }

  /**
   * Handles the response for one tapped category. It keeps the tapped position, id and name so
   * that the retry resends exactly the same request. The shape of the first row decides what the
   * response is.
   */
  static class CategoryListResolver extends ResponseResolver<ArrayList<CourseSubCategory>>
  {
      final JoinNewCourseActivity activity;
      final int position;
      final String subCategoryId;
      final String subCategoryName;
    
      CategoryListResolver(final JoinNewCourseActivity activity, final Activity context, final boolean showError, final String apiName, final String requestInfo, final int position, final String subCategoryId, final String subCategoryName) {
          super(context, showError, apiName, requestInfo);
          this.activity = activity;
          this.position = position;
          this.subCategoryId = subCategoryId;
          this.subCategoryName = subCategoryName;
      }
    
      @Override
      public void failure(final APIError apiError) {
          // Retry resends the same request; cancel only closes the dialog.
          ConfirmDialogHelper.create(this.activity).show("Error", apiError.getMessage(), this.activity.getString(R.string.retry), this.activity.getString(R.string.cancel), false, new ConfirmDialogHelper.DialogCallback() {
              @Override
              public void onNegative() {
              }
            
              @Override
              public void onPositive() {
                  CategoryListResolver.this.activity.loadSubCategoriesOrCourses(CategoryListResolver.this.subCategoryId, CategoryListResolver.this.subCategoryName, CategoryListResolver.this.position);
              }
          });
      }
    
      @Override
      public void success(final ArrayList<CourseSubCategory> list) {
          // An empty response shows a toast and changes nothing.
          if (list.size() == 0) {
              Toast.makeText(this.activity, com.valmerix.class6.R.string.something_went_wrong, Toast.LENGTH_LONG).show();
              return;
          }
          // A course id on the first row means the list is courses. The tapped item is highlighted
          // in the child grid if children are showing, otherwise in the sub strip, and every row
          // is turned into a Course for the course list.
          if (!TextUtils.isEmpty(list.get(0).getCourseId())) {
              this.activity.scrollView.setVisibility(View.VISIBLE);
              // Records this category on the activity's intent, in the same extras the course-list
              // path writes.
              this.activity.getIntent().putExtra("catId", this.subCategoryId).putExtra("catName", this.subCategoryName);
              if (this.activity.isSubCategoryView) {
                  this.activity.entranceExams1List.setVisibility(View.GONE);
              }
              if (this.activity.childCategories.size() != 0) {
                  final GridLayoutManager layoutManager = new GridLayoutManager(this.activity, 2);
                  this.activity.childCategoriesView.setLayoutManager(layoutManager);
                  this.activity.childCategoriesView.scrollToPosition(this.position);
                  this.activity.childCategoryAdapter.setSelectedPosition(this.position);
                  this.activity.childCategoryAdapter.notifyDataSetChanged();
              }
              else if (this.activity.subCategories.size() != 0) {
                  final LinearLayoutManager layoutManager = new LinearLayoutManager(this.activity);
                  layoutManager.setOrientation(RecyclerView.HORIZONTAL);
                  this.activity.subCategoriesView.setLayoutManager(layoutManager);
                  this.activity.subCategoriesView.scrollToPosition(this.position);
                  this.activity.subCategoryAdapter.setSelectedPosition(this.position);
                  this.activity.subCategoryAdapter.notifyDataSetChanged();
                  // The header depends on whether the screen was opened with a preset category.
                  if (this.activity.defaultSelection) {
                      this.activity.welcomeText.setText("Choose upto 5 courses to begin");
                  }
                  else {
                      this.activity.welcomeText.setText("Choose your course");
                  }
              }
              this.activity.emptyLayout.setVisibility(View.GONE);
              this.activity.categoryCourses.clear();
              // Rows are copied into Course objects field by field, in the constructor's argument
              // order.
              for (final CourseSubCategory courseSubCategory : list) {
                  this.activity.categoryCourses.add(new Course(courseSubCategory.getTitle(), courseSubCategory.getImage(), courseSubCategory.getCourseId(), courseSubCategory.getName(), courseSubCategory.getDocCount(), courseSubCategory.getVidCount(), courseSubCategory.getQuizCount(), courseSubCategory.getEnrolled()));
              }
              this.activity.categoryCoursesAdapter.notifyDataSetChanged();
              this.activity.scrollView.scrollTo(0, 0);
          }
          else if (!TextUtils.isEmpty(list.get(0).getId())) {
              // A category id on the first row means the list is further categories. They replace
              // childCategories and show as an unselected two-column grid, and old course rows are
              // cleared.
              this.activity.scrollView.setVisibility(View.VISIBLE);
              if (this.activity.isSubCategoryView) {
                  this.activity.entranceExams1List.setVisibility(View.GONE);
              }
              if (this.activity.childCategories.size() != 0) {
                  final GridLayoutManager layoutManager = new GridLayoutManager(this.activity, 2);
                  this.activity.childCategoriesView.setLayoutManager(layoutManager);
                  this.activity.childCategoriesView.scrollToPosition(this.position);
                  this.activity.childCategoryAdapter.setSelectedPosition(this.position);
                  this.activity.childCategoryAdapter.notifyDataSetChanged();
              }
              else if (this.activity.subCategories.size() != 0) {
                  final LinearLayoutManager layoutManager = new LinearLayoutManager(this.activity);
                  layoutManager.setOrientation(RecyclerView.HORIZONTAL);
                  this.activity.subCategoriesView.setLayoutManager(layoutManager);
                  this.activity.subCategoriesView.scrollToPosition(this.position);
                  this.activity.subCategoryAdapter.setSelectedPosition(this.position);
                  this.activity.subCategoryAdapter.notifyDataSetChanged();
                  this.activity.welcomeText.setText(com.valmerix.class6.R.string.select_a_sub_category);
              }
              // The tapped item was highlighted above, before the list is replaced; the child
              // selection is then reset to -1.
              this.activity.childCategories.clear();
              for (final CourseSubCategory courseSubCategory : list) {
                  this.activity.childCategories.add(new Category(courseSubCategory.getId(), courseSubCategory.getCategoryTitle(), courseSubCategory.getOrderBy()));
              }
              this.activity.categoryCourses.clear();
              this.activity.emptyLayout.setVisibility(View.GONE);
              this.activity.categoryCoursesAdapter.notifyDataSetChanged();
              this.activity.childCategoryAdapter.setSelectedPosition(-1);
              this.activity.childCategoryAdapter.notifyDataSetChanged();
              final GridLayoutManager layoutManager = new GridLayoutManager(this.activity, 2);
              this.activity.childCategoriesView.setLayoutManager(layoutManager);
              this.activity.childCategoriesView.setItemAnimator(new DefaultItemAnimator());
          }
          else if (list.get(0).getStatus() == 200) {
              // Status 200 marks a leaf. A grouped view is restored if no child categories are
              // showing, and the category opens on the next screen. With no token yet, that waits
              // 2 seconds behind a loading dialog.
              if (this.activity.isSubCategoryView && this.activity.childCategories.size() == 0) {
                  this.activity.subCategories.clear();
                  this.activity.subCategoryAdapter.setSelectedPosition(-1);
                  this.activity.subCategoryAdapter.notifyDataSetChanged();
                  this.activity.entranceExams1List.setVisibility(View.VISIBLE);
              }
              if (TextUtils.isEmpty(this.activity.userSession.getToken())) {
                  LoadingDialogHelper.show(this.activity, "Setting things up...");
                  this.activity.handler.postDelayed(new Runnable() {
                      @Override
                      public void run() {
                          CategoryListResolver.this.activity.openCategory(CategoryListResolver.this.subCategoryId, CategoryListResolver.this.subCategoryName);
                      }
                  }, 2000L);
              }
              else {
                  this.activity.openCategory(this.subCategoryId, this.subCategoryName);
              }
              this.activity.analytics.logEvent("ChooseCatLast_view", null);
          }
      }
  }

  /**
   * Handles a category's course list. On success it sets the header and fills categoryCourses; an
   * empty list shows the empty message with the category name. On failure the user picks between a
   * retry and a step back.
   */
  static class CourseListResolver extends ResponseResolver<ArrayList<Course>>
  {
      final JoinNewCourseActivity activity;
      final String categoryId;
      final String categoryName;
    
      CourseListResolver(final JoinNewCourseActivity activity, final Activity context, final boolean showError, final String apiName, final String requestInfo, final String categoryName, final String categoryId) {
          super(context, showError, apiName, requestInfo);
          this.activity = activity;
          this.categoryName = categoryName;
          this.categoryId = categoryId;
      }
    
      @Override
      public void failure(final APIError apiError) {
          ConfirmDialogHelper.create(this.activity).show("Error", apiError.getMessage(), this.activity.getString(R.string.retry), this.activity.getString(R.string.cancel), false, new ConfirmDialogHelper.DialogCallback() {
              @Override
              public void onNegative() {
                  // Cancel steps back one level through the activity's own back handling.
                  CourseListResolver.this.activity.onBackPressed();
              }
            
              @Override
              public void onPositive() {
                  CourseListResolver.this.activity.loadCategoryCourses(CourseListResolver.this.categoryId, CourseListResolver.this.categoryName);
              }
          });
      }
    
      @Override
      public void success(final ArrayList<Course> list) {
          // Any returned course counts as a result. The separator hides while courses are listed.
          if (list.size() != 0) {
              this.activity.welcomeText.setText("All " + this.categoryName + " Courses");
              // The category browsed to is the one PostEnrollTask keeps when picked courses are joined.
              this.activity.getIntent().putExtra("catId", this.categoryId).putExtra("catName", this.categoryName);
              this.activity.emptyLayout.setVisibility(View.GONE);
              this.activity.separator.setVisibility(View.GONE);
              this.activity.categoryCourses.clear();
              this.activity.categoryCourses.addAll(list);
              this.activity.categoryCoursesAdapter.notifyDataSetChanged();
          }
          else {
              // The empty message names the category through a string resource with one argument.
              this.activity.emptyLayout.setVisibility(View.VISIBLE);
              this.activity.emptyView.setText(this.activity.getString(com.valmerix.class6.R.string.courses_not_added_yet, this.categoryName));
              this.activity.categoryCourses.clear();
              this.activity.categoryCoursesAdapter.notifyDataSetChanged();
          }
      }
  }

  /**
   * Handles the sub-categories of one main category. Several groups go to entranceExams1List; a
   * single group becomes the flat sub-category grid. isSubCategoryView records which of the two
   * was shown.
   */
  static class SubCategoryResolver extends ResponseResolver<ArrayList<SubCategoryDivided>>
  {
      final JoinNewCourseActivity activity;
      /**
       * The main category id that was requested. It picks the span count and is used again on
       * retry.
       */
      final String categoryType;
    
      SubCategoryResolver(final JoinNewCourseActivity activity, final Activity context, final boolean showError, final String apiName, final String requestInfo, final String categoryType) {
          super(context, showError, apiName, requestInfo);
          this.activity = activity;
          this.categoryType = categoryType;
      }
    
      @Override
      public void failure(final APIError apiError) {
          ConfirmDialogHelper.create(this.activity).show("Error", apiError.getMessage(), this.activity.getString(R.string.retry), this.activity.getString(R.string.cancel), false, new RetryCallback(this));
      }
    
      @Override
      public void success(final ArrayList<SubCategoryDivided> list) {
          if (list.size() == 0) {
              return;
          }
          // Several groups show as a grouped list with every group expanded, and isSubCategoryView
          // becomes true so back navigation and taps know the groups are in use.
          if (list.size() > 1) {
              final JoinNewCourseActivity.DividedSubCategoryAdapter dividedSubCategoryAdapter = this.activity.new DividedSubCategoryAdapter(list);
              this.activity.entranceExams1List.setVisibility(View.VISIBLE);
              this.activity.isSubCategoryView = true;
              // Groups stay expanded; clicks on group headers are consumed
              this.activity.entranceExams1List.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
                  @Override
                  public boolean onGroupClick(final ExpandableListView parent, final View v, final int groupPosition, final long id) {
                      return true;
                  }
              });
              this.activity.entranceExams1List.setAdapter(dividedSubCategoryAdapter);
              for (int i = 0; i < dividedSubCategoryAdapter.getGroupCount(); ++i) {
                  this.activity.entranceExams1List.expandGroup(i);
              }
          }
          else {
              // A single group hides the grouped list and fills subCategories. An empty group
              // returns right after isSubCategoryView is reset, with nothing else changed.
              this.activity.entranceExams1List.setVisibility(View.GONE);
              this.activity.isSubCategoryView = false;
              final ArrayList<Category> categories = list.get(0).getSubCategoryList();
              if (categories.size() == 0) {
                  return;
              }
              this.activity.subCategories.clear();
              this.activity.subCategories.addAll(categories);
              this.activity.categoryCourses.clear();
              this.activity.emptyLayout.setVisibility(View.GONE);
              this.activity.categoryCoursesAdapter.notifyDataSetChanged();
              // Example: id "2" gives three columns; any other id, such as "4", gives two.
              int spanCount = 2;
              if (this.categoryType.equalsIgnoreCase("2")) {
                  spanCount = 3;
              }
              final GridLayoutManager layoutManager = new GridLayoutManager(this.activity, spanCount);
              this.activity.subCategoriesView.setLayoutManager(layoutManager);
              this.activity.subCategoriesView.setItemAnimator(new DefaultItemAnimator());
              this.activity.subCategoryAdapter.setSelectedPosition(-1);
              this.activity.subCategoryAdapter.notifyDataSetChanged();
          }
      }

      /** Retry loads the same main category's sub-categories again; Cancel only closes the dialog. */
      static class RetryCallback implements ConfirmDialogHelper.DialogCallback {
          /**
           * The resolver is kept so a retry reads its activity and category id.
           */
          final SubCategoryResolver resolver;

          RetryCallback(SubCategoryResolver resolver) {
              this.resolver = resolver;
          }

          @Override
          public void onPositive() {
              resolver.activity.loadSubCategories(resolver.categoryType);
          }

          @Override
          public void onNegative() {
          }
      }
  }
}
