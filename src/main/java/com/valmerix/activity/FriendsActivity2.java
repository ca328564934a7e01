/*
 * Signs the user in with Google when the screen opens, reads their Google contacts page by page
 * through the People API on a background task, and uploads each page to the app's server. onCreate
 * builds the sign-in client and clicks the Google button itself, which starts the sign-in.
 * onActivityResult hands a successful account to FetchContactsTask and then signs out. The task
 * posts each converted page back to the main thread, where saveContacts queues one request per
 * page with a SaveContactsResolver. The resolver ends the flow once the page whose number equals
 * the total is saved, and it shares prefs with this activity.
 */
package com.valmerix.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.preference.PreferenceManager;

import com.valmerix.class6.R;
import com.valmerix.datamodels.GoogleContacts;
import com.valmerix.dialog.DialogHelper;
import com.valmerix.loading.LoadingDialogHelper;
import com.valmerix.retrofit2.CommonParams;
import com.valmerix.retrofit2.RestClient;
import com.valmerix.util.AppUtils;
import com.valmerix.util.ConnectivityHelper;
import com.valmerix.util.UserSession;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.Scopes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.people.v1.PeopleService;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;

import com.google.api.services.people.v1.model.EmailAddress;
import com.google.api.services.people.v1.model.ListConnectionsResponse;
import com.google.api.services.people.v1.model.Name;
import com.google.api.services.people.v1.model.Person;
import com.google.api.services.people.v1.model.PhoneNumber;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FriendsActivity2 extends BaseActivity implements View.OnClickListener, GoogleApiClient.OnConnectionFailedListener {
	/**
	 * Stays null when Google sign-in is not available on the device; onClick checks it before
	 * starting sign-in.
	 */
	private GoogleApiClient apiClient;
	/**
	 * Supplies the session token sent with each page of contacts.
	 */
	private UserSession tokenProvider;
	private FirebaseAnalytics analytics;
	/**
	 * Package-visible so SaveContactsResolver can write the "google_connected" flag after the last
	 * page is saved.
	 */
	SharedPreferences prefs;
	/**
	 * Collects the contacts of every page passed to saveContacts, in the order the pages reach the
	 * main thread.
	 */
	private ArrayList<GoogleContacts> contacts;


	/**
	 * Shows the loading dialog first. It is dismissed by a cancelled or failed sign-in, a failed
	 * fetch or upload, or the save of the last page.
	 */
	private void signInWithGoogle() {
		LoadingDialogHelper.showWithMessage(this, "Fetching your contacts...");
		Intent intent = Auth.GoogleSignInApi.getSignInIntent(apiClient);
		// The sign-in intent is built before this call. If the client is already connected, its
		// default account is cleared so the user can pick an account again.
		if(apiClient != null && apiClient.isConnected()) {
			apiClient.clearDefaultAccountAndReconnect();
		}
		// 810 is the request code of the Google sign-in result
		startActivityForResult(intent, 810);
	}

	/**
	 * Signs out only through a connected client; the empty callback ignores the outcome.
	 */
	private void signOutGoogle() {
		if(apiClient != null && apiClient.isConnected())
		Auth.GoogleSignInApi.signOut(apiClient)
				.setResultCallback(
						new ResultCallback<Status>() {
							@Override
							public void onResult(Status status) {}
						});
	}

	/**
	 * The background task is started before the sign-out, and it takes only the account's email
	 * from this result.
	 */
	private void handleSignInAccount(GoogleSignInResult accountTask) {
		new FetchContactsTask(this).execute(accountTask.getSignInAccount());
		signOutGoogle();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only results for the request code used by signInWithGoogle are handled; a null result is
		// ignored.
		if(requestCode == 810) {
			GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);

			if(result != null) {
				// Success moves on to the contacts fetch, while cancellation and any other status
				// show a message and close the loading dialog.
				if(result.isSuccess()) handleSignInAccount(result);
				else if(result.getStatus().getStatusCode() == GoogleSignInStatusCodes.SIGN_IN_CANCELLED) {
					Toast.makeText(FriendsActivity2.this, R.string.google_login_cancelled, Toast.LENGTH_LONG).show();
					LoadingDialogHelper.dismiss();
				} else {
					Toast.makeText(FriendsActivity2.this, getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
					LoadingDialogHelper.dismiss();
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		// The click event is logged even when sign-in does not start.
		if(v.getId() == R.id.tvGoogleButton) {
			analytics.logEvent("Google_Button_Click", null);
			// With no connection or no sign-in client nothing happens, and no loading dialog is shown.
			if(apiClient != null && ConnectivityHelper.getInstance(this).isConnected())
				signInWithGoogle();
		}
	}

	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {
		// The auto-managed client reports connection failures here; the dialog's confirm action is
		// empty.
		LoadingDialogHelper.dismiss();
		DialogHelper.getInstance(this).showDialog("Error", connectionResult.getErrorMessage(), "OK", false, new DialogHelper.DialogActionListener() {
			@Override
			public void onConfirm() {}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_friends2);
		((TextView)findViewById(R.id.tvTitle)).setText("Find your Friends");

		ImageView ivBackButton = findViewById(R.id.ivBackButton);
		ivBackButton.setVisibility(View.VISIBLE);
		ivBackButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		contacts = new ArrayList<>();
		analytics = FirebaseAnalytics.getInstance(this);
		tokenProvider = new UserSession(this);
		TextView tvGoogleButton = findViewById(R.id.tvGoogleButton);
		// When sign-in is unavailable the button is hidden and apiClient stays null, so the click
		// made at the end of onCreate does nothing.
		if(AppUtils.isGoogleSignInAvailable(this)) {
			GoogleSignInOptions gso;
			// With the value parsed here, 19, none of the tested numbers match, so the second
			// client id is used.
			int provider = Integer.parseInt("19");
			// the OAuth client depends on the provider number
			if(provider == 40 || provider == 41 || provider == 42 || provider == 43 || provider > 46)
				gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
						.requestEmail().requestProfile().requestScopes(new Scope(Scopes.PROFILE), new Scope(Scopes.EMAIL))
						.requestScopes(new Scope("https://www.googleapis.com/auth/contacts.readonly"))
						.requestIdToken("YOUR_WEB_CLIENT_ID_2.apps.googleusercontent.com").build();
			else
				gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
						.requestEmail().requestProfile().requestScopes(new Scope(Scopes.PROFILE), new Scope(Scopes.EMAIL))
						.requestScopes(new Scope("https://www.googleapis.com/auth/contacts.readonly"))
						.requestIdToken("YOUR_WEB_CLIENT_ID_1.apps.googleusercontent.com").build();

			// enableAutoManage ties the client's connect and disconnect to this activity's
			// lifecycle and sends connection failures to onConnectionFailed. Both option sets
			// request the read-only contacts scope that the task later uses.
			apiClient = new GoogleApiClient.Builder(this).enableAutoManage(this, this)
					.addApi(Auth.GOOGLE_SIGN_IN_API, gso).build();
		} else {
			tvGoogleButton.setVisibility(View.GONE);
		}

		tvGoogleButton.setOnClickListener(this);
		// Runs onClick right away, which starts sign-in if the client exists and the device is
		// online.
		tvGoogleButton.performClick();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Signs out whenever the screen stops, not only after a fetch.
		signOutGoogle();
	}

	/**
	 * Makes the People API calls off the main thread and posts each page back through the outer
	 * activity's runOnUiThread. contextRef is used only to build the credential.
	 */
	private class FetchContactsTask extends AsyncTask<GoogleSignInAccount, Void, Void> {
		private final JsonFactory jsonFactory;
		private WeakReference<Context> contextRef;
		private HttpTransport httpTransport;
		
		/**
		 * The transport and JSON factory are created once per task and shared by the requests for
		 * all pages.
		 */
		FetchContactsTask(Context context) {
			httpTransport = AndroidHttp.newCompatibleTransport();
			jsonFactory = GsonFactory.getDefaultInstance();
			this.contextRef = new WeakReference<>(context);
		}

		/**
		 * Keeps only the first name, email and phone of each person, using "" when a list is
		 * missing or empty. For example, a person with two emails and no phone becomes (display
		 * name, first email, "").
		 */
		private ArrayList<GoogleContacts> toContacts(List<Person> connections) {
			ArrayList<GoogleContacts> googleContacts = new ArrayList<>();
			for(Person p : connections) {
				String name, phone, email;
				List<Name> names = p.getNames();
				name = names != null && names.size() > 0 ? names.get(0).getDisplayName() : "";
				List<EmailAddress> emails = p.getEmailAddresses();
				email = emails != null && emails.size() > 0 ? emails.get(0).getValue() : "";
				List<PhoneNumber> phones = p.getPhoneNumbers();
				phone = phones != null && phones.size() > 0 ? phones.get(0).getValue() : "";
				googleContacts.add(new GoogleContacts(name, email, phone));
			}
			return googleContacts;
		}

		@Override
		protected Void doInBackground(GoogleSignInAccount... accounts) {

			// The credential asks for the read-only contacts scope for the signed-in email, given
			// as an account of type "com.google".
			GoogleAccountCredential credential = GoogleAccountCredential.usingOAuth2(contextRef.get(), Collections.singleton("https://www.googleapis.com/auth/contacts.readonly"));
			credential.setSelectedAccount(new android.accounts.Account(accounts[0].getEmail(), "com.google"));
			// Requests go to the root URL from RestClient instead of the library default.
			PeopleService service = new PeopleService.Builder(httpTransport, jsonFactory, credential)
					.setRootUrl(RestClient.getBaseUrl())
					.setApplicationName("Innovate").build();

			try {
				// "personFields" limits each person to names, emails and phone numbers, the three
				// fields toContacts reads.
				ListConnectionsResponse response = service.people().connections().list("people/me")
						.set("personFields", "names,emailAddresses,phoneNumbers").execute();

				// Pages of 100, rounded up, and at least the first page. The resolver ends the flow
				// when a page number equals this value.
				int totalPages = Math.max(1, (response.getTotalPeople() + 99) / 100);
				// For the total above, 250 people give (250 + 99) / 100 = 3 pages and 0 people
				// give max(1, 0) = 1. An empty or missing token here means the first page is also
				// the last.
				String nextPageToken = response.getNextPageToken();

				ArrayList<GoogleContacts> googleContacts = toContacts(response.getConnections());
				// The first page is numbered 1, and later pages count up from 2. Each page
				// is saved on the main thread, which shows the loading dialog.
				runOnUiThread(() -> saveContacts(googleContacts, 1, totalPages));

				// Counts the pages already handed off, starting at 1 for the first page sent
				// above.
				int pageNumber = 1;
				// follow the page tokens until the last page
				while(!TextUtils.isEmpty(nextPageToken)) {
					PeopleService.People.Connections.List request = service.people().connections().list("people/me")
							.set("personFields", "names,emailAddresses,phoneNumbers");
					// Each request repeats the field mask and adds the token from the previous
					// response. The loop stops when a response carries no next token.
					request.setPageToken(nextPageToken);
					ListConnectionsResponse newResponse = request.execute();
					nextPageToken = newResponse.getNextPageToken();
					ArrayList<GoogleContacts> newGoogleContacts = toContacts(newResponse.getConnections());
					// Copied into a new local because the lambda needs a value that never changes
					// afterwards, and passing pageNumber itself would not compile.
					int page = ++pageNumber;
					runOnUiThread(() -> saveContacts(newGoogleContacts, page, totalPages));
				}
			}
			catch (Exception e) {
				// Any failure stops paging, closes the loading dialog and tells the user. Pages
				// already passed to saveContacts stay sent.
				e.printStackTrace();
				runOnUiThread(() -> {
					LoadingDialogHelper.dismiss();
					Toast.makeText(FriendsActivity2.this, getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
				});
			}

			// Nothing is returned; results reach the activity only through saveContacts.
			return null;
		}
	}

	/**
	 * Called once per page with its page number and the page total. contacts collects every page
	 * seen, while each request sends only this page's entries as JSON.
	 */
	final void saveContacts(ArrayList<GoogleContacts> googleContacts, final int page, final int totalPages) {
		// The dialog is shown again for every page, so it stays up while uploads are pending.
		LoadingDialogHelper.show(this);
		// Only this page is serialized, so each request's "contacts" value holds a single page.
		String data = new Gson().toJson(googleContacts);
		contacts.addAll(googleContacts);
		CommonParams params = new CommonParams.Builder()
				.add("token", tokenProvider.getToken())
				.add("apiKey", "YOUR_API_KEY")
				.add("contacts", data).build();
		// The resolver gets this page's number and the total, so that only the last page's success
		// ends the flow. It also gets the parameters as text and this page's list.
		RestClient.getNewApiInterface().saveGoogleContacts(params.getMap()).enqueue(new SaveContactsResolver(this, this, "SaveGoogleContacts", params.toString(), page, totalPages, googleContacts));
	}
}
