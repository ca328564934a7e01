/*
 * Loads one content page from the server and renders it either as the full HTML body or as a
 * locked purchase gate. It also keeps the server's reply as JSON in a content provider, keyed by
 * contentKey. onCreate reads the extras, derives contentKey, wires the three buttons and calls
 * loadPage. A successful reply goes through showPage and then savePage, while a no-internet
 * failure falls back to savedPage. The page field, set only by showPage, supplies the course id
 * for openPlans and for the question and demand requests. Both dialogs share alertDialog and leave
 * Submit handling to their show listeners.
 */
package com.valmerix.activity;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceManager;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.valmerix.class6.R;
import com.valmerix.datamodels.ContentPageResponse;
import com.valmerix.datamodels.StatusMessage;
import com.valmerix.retrofit2.APIError;
import com.valmerix.retrofit2.CommonParams;
import com.valmerix.retrofit2.ResponseResolver;
import com.valmerix.retrofit2.RestClient;
import com.valmerix.util.AppUtils;
import com.valmerix.util.UserSession;

/**
 * A document or video page, opened with "conId" (long; or "guidWithType" from a rating
 * notification), "contentType" and "click_src". The page is kept in ContentPageProvider's
 * content_page_offline and shown from there when the network fails. Its two dialogs ask a question
 * about the page and request new content.
 */
public class ContentPageActivity extends BaseActivity {

    /**
     * A single page is addressed by appending contentKey to this URI, as savePage and savedPage
     * both do.
     */
    static final Uri OFFLINE_URI = Uri.parse("content://com.valmerix.class6content_page/content_page_offline");

    /**
     * Holds whichever dialog was built last; each show method overwrites it.
     */
    AlertDialog alertDialog;
    FirebaseAnalytics analytics;
    UserSession userSession;
    /**
     * Stays 0 when the extra is absent, which switches both contentKey and the request over to
     * guidWithType.
     */
    long conId;
    String contentType;
    String clickSrc;
    /** The page's key on the server and in the offline store: conId, else guidWithType. */
    String contentKey;
    /**
     * Null until the first showPage; openPlans, submitQuestion and submitDemand read the course id
     * from it.
     */
    ContentPageResponse page;

    TextView tvTitle, tvContent, tvPlaceholder, tvPrice;
    LinearLayout llLocked;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_content_page);
        analytics = FirebaseAnalytics.getInstance(this);
        userSession = new UserSession(this);
        // getExtras() is null when the intent carries no extras, so an empty Bundle lets every
        // lookup below fall back to its default.
        Bundle extras = getIntent().getExtras() == null ? new Bundle() : getIntent().getExtras();
        conId = extras.getLong("conId", 0);
        contentType = extras.getString("contentType", "");
        clickSrc = extras.getString("click_src", "");
        // Example: conId 42 gives the key "42", while conId 0 with guidWithType "abc" gives "abc".
        contentKey = conId != 0 ? String.valueOf(conId) : extras.getString("guidWithType", "");
        tvTitle = findViewById(R.id.tvTitle);
        tvContent = findViewById(R.id.tvContent);
        tvPlaceholder = findViewById(R.id.tvPlaceholder);
        tvPrice = findViewById(R.id.tvPrice);
        llLocked = findViewById(R.id.llLocked);
        findViewById(R.id.btnAskQuestion).setOnClickListener(v -> showQuestionDialog());
        findViewById(R.id.btnNeedSomething).setOnClickListener(v -> showTypeDialog());
        findViewById(R.id.btnUnlock).setOnClickListener(v -> openPlans());
        // Called last, because its callbacks write into the views found above.
        loadPage();
    }

    /**
     * guidWithType is sent only when conId is 0, so conId and guidWithType are never both filled
     * in.
     */
    void loadPage() {
        CommonParams commonParams = new CommonParams.Builder()
                .add("token", userSession.getToken())
                .add("apiKey", "YOUR_API_KEY")
                .add("conId", String.valueOf(conId))
                .add("guidWithType", conId != 0 ? "" : contentKey)
                .add("contentType", contentType)
                .build();
        RestClient.getNewApiInterface().getContentPage(commonParams.getMap()).enqueue(new ResponseResolver<ContentPageResponse>(this, "Content_Page", commonParams.toString()) {
            @Override
            public void success(ContentPageResponse response) {
                // Each successful load overwrites the stored copy, so the offline view is always
                // the last page received online.
                showPage(response);
                savePage(response);
            }

            @Override
            public void failure(APIError error) {
                // Only a no-internet error reads the stored copy; any other error shows its
                // message even when a copy exists.
                ContentPageResponse saved = error.isNoInternet() ? savedPage() : null;
                if (saved != null) {
                    showPage(saved);
                } else {
                    // With no stored copy, the placeholder stays visible and carries the error
                    // text instead of a page.
                    tvPlaceholder.setText(error.getMessage());
                }
            }
        });
    }

    /**
     * The reply is stored in page before it is drawn, so later actions use the page on screen,
     * whether it came from the network or from storage.
     */
    void showPage(ContentPageResponse response) {
        page = response;
        tvPlaceholder.setVisibility(View.GONE);
        tvTitle.setText(response.getTitle());
        if (response.isPermission()) {
            // A null body is shown as empty text rather than passed to fromHtml.
            tvContent.setText(AppUtils.fromHtml(response.getContent() == null ? "" : response.getContent()));
            tvContent.setVisibility(View.VISIBLE);
            llLocked.setVisibility(View.GONE);
        } else {
            // The purchase gate: the price and the way to the plans only when the item is sold.
            tvContent.setVisibility(View.GONE);
            llLocked.setVisibility(View.VISIBLE);
            tvPrice.setText(getString(R.string.content_price, response.getPrice()));
            // Example: a locked item that is not purchaseable hides both the price and the unlock
            // button, so only the locked panel remains.
            int sold = response.isPurchaseable() ? View.VISIBLE : View.GONE;
            tvPrice.setVisibility(sold);
            findViewById(R.id.btnUnlock).setVisibility(sold);
        }
    }

    private void savePage(ContentPageResponse response) {
        ContentValues values = new ContentValues();
        values.put("content_id", contentKey);
        values.put("content_page_data", new Gson().toJson(response));
        // This tries an update of the key's row first and inserts only when update reports zero
        // rows changed, so repeated loads keep one row per key.
        if (getContentResolver().update(Uri.withAppendedPath(OFFLINE_URI, contentKey), values, null, null) == 0) {
            getContentResolver().insert(OFFLINE_URI, values);
        }
    }

    private ContentPageResponse savedPage() {
        // try-with-resources closes the cursor even if parsing throws. A null cursor or an empty
        // result yields null, which the failure path treats as having no stored copy.
        try (Cursor cursor = getContentResolver().query(Uri.withAppendedPath(OFFLINE_URI, contentKey), new String[]{"content_page_data"}, null, null, null)) {
            return cursor != null && cursor.moveToFirst() ? new Gson().fromJson(cursor.getString(0), ContentPageResponse.class) : null;
        }
    }

    private void openPlans() {
        Intent intent = new Intent(this, SubscriptionPaymentActivity.class);
        // The category comes from the default shared preferences, with "0" and an empty name when
        // nothing has been stored.
        intent.putExtra("catId", PreferenceManager.getDefaultSharedPreferences(this).getString("catId", "0"));
        intent.putExtra("catName", PreferenceManager.getDefaultSharedPreferences(this).getString("catName", ""));
        intent.putExtra("courseId", page.getCourseId());
        intent.putExtra("source", "Content Page");
        startActivity(intent);
    }

    private void showQuestionDialog() {
        // The inflated root is cast straight to EditText, so dialog_ask_question must have an
        // EditText as its root view.
        EditText editText = (EditText) getLayoutInflater().inflate(R.layout.dialog_ask_question, null);
        alertDialog = new AlertDialog.Builder(this)
                .setTitle(R.string.ask_question)
                .setView(editText)
                .setPositiveButton(R.string.submit, null)
                .setNegativeButton(R.string.cancel, null)
                .create();
        // The null Submit listener set above is replaced here once the dialog shows, so the dialog
        // needs its EditText handed over.
        alertDialog.setOnShowListener(new TextDialogShowListener(this, editText));
        alertDialog.show();
    }

    private void showTypeDialog() {
        View view = getLayoutInflater().inflate(R.layout.dialog_need_something, null);
        // rgType carries the chosen type and etTopic the topic text, and both are handed to
        // TypeDialogShowListener.
        RadioGroup radioGroup = view.findViewById(R.id.rgType);
        EditText editText = view.findViewById(R.id.etTopic);
        alertDialog = new AlertDialog.Builder(this)
                .setTitle(R.string.need_something)
                .setView(view)
                .setPositiveButton(R.string.submit, null)
                .setNegativeButton(R.string.cancel, null)
                .create();
        alertDialog.setOnShowListener(new TypeDialogShowListener(this, radioGroup, editText));
        alertDialog.show();
    }

    /** Posts a question about this page to the forum. */
    void submitQuestion(String question) {
        // CourseId falls back to "0" when no page has loaded yet or the page has no course id.
        CommonParams commonParams = new CommonParams.Builder()
                .add("token", userSession.getToken())
                .add("apiKey", "YOUR_API_KEY")
                .add("Question", question)
                .add("ContentId", contentKey)
                .add("CourseId", page == null || page.getCourseId() == null ? "0" : page.getCourseId())
                .build();
        RestClient.getNewApiInterface().submitQuestion(commonParams.getMap()).enqueue(statusToast("Forum_SaveQuestion", commonParams));
    }

    /** Requests content on a topic (type: document 1, video 2, test 3), as the course screen does. */
    void submitDemand(String topic, int demandType) {
        // Description is always sent empty, and SuggestedContentId is the same key used for
        // loading and storing the page.
        CommonParams commonParams = new CommonParams.Builder()
                .add("token", userSession.getToken())
                .add("apiKey", "YOUR_API_KEY")
                .add("Topic", topic)
                .add("Description", "")
                .add("DemandType", demandType)
                .add("SuggestedCourseId", page == null || page.getCourseId() == null ? "0" : page.getCourseId())
                .add("SuggestedContentId", contentKey)
                .build();
        RestClient.getNewApiInterface().saveDemand(commonParams.getMap()).enqueue(statusToast("Forum_SaveDemand", commonParams));
    }

    /**
     * Builds the resolver that both posts share. A non-empty server message appears as HTML in a
     * long toast, an empty one shows nothing, and a failure toasts the error message.
     */
    private ResponseResolver<StatusMessage> statusToast(String apiName, CommonParams params) {
        return new ResponseResolver<StatusMessage>(this, apiName, params.toString()) {
            @Override
            public void success(StatusMessage statusMessage) {
                if (!TextUtils.isEmpty(statusMessage.getMessage()))
                    Toast.makeText(ContentPageActivity.this, AppUtils.fromHtml(statusMessage.getMessage()), Toast.LENGTH_LONG).show();
            }

            @Override
            public void failure(APIError error) {
                Toast.makeText(ContentPageActivity.this, error.getMessage(), Toast.LENGTH_LONG).show();
            }
        };
    }
}
