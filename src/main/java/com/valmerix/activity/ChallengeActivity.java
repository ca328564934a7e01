/*
 * Shows the friends a user can challenge on one quiz, fetched from the server with the session
 * token and the quiz id from the launching intent. onCreate wires the views and the adapter, then
 * calls loadFriends, which a swipe-to-refresh also triggers. Each reply refills topScorers, the
 * same list instance the adapter was built on, in place. When the reply is empty, a ViewFlipper
 * shows a connect or invite prompt chosen from stored preference flags, and onClick handles that
 * prompt's cancel and invite taps.
 */
package com.valmerix.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.valmerix.adapter.ChallengeFriendsAdapter;
import com.valmerix.class6.R;
import com.valmerix.datamodels.TopScorer;
import com.valmerix.retrofit2.APIError;
import com.valmerix.retrofit2.CommonParams;
import com.valmerix.retrofit2.ResponseResolver;
import com.valmerix.retrofit2.RestClient;
import com.valmerix.util.AppUtils;
import com.valmerix.util.ProgressWheel;
import com.valmerix.util.UserSession;

import java.util.ArrayList;

public class ChallengeActivity extends BaseActivity implements View.OnClickListener {
	private ViewFlipper emptyFlipper;
	private TextView placeholderText, cancelText, inviteText, cancelGoogleText, cancelFacebookText, inviteGoogleText,
	        inviteFacebookText;
	private SwipeRefreshLayout refreshLayout;
	private ListView friendsList;
	private ProgressWheel progressWheel;
	private RelativeLayout placeholderLayout;
	/**
	 * Backing list handed to the adapter in onCreate; loads clear and refill it rather than
	 * replacing it, so the adapter keeps seeing the current rows.
	 */
	private ArrayList<TopScorer> topScorers;
	private ChallengeFriendsAdapter adapter;
	private UserSession userSession;
	/**
	 * Read from the intent extras, sent with every request and passed to the adapter; it is an
	 * empty string when the extra key is missing.
	 */
	private String quizId;

	/**
	 * The full-screen loading placeholder appears only when no rows are shown yet; on a refresh
	 * with rows present, only the swipe indicator shows progress.
	 */
	private void loadFriends() {
		if (topScorers.size() == 0) {
			placeholderLayout.setVisibility(View.VISIBLE);
			placeholderText.setText(AppUtils.getLoadingMessage(this));
			progressWheel.startSpinning();
			progressWheel.setVisibility(View.VISIBLE);
		}

		// The string form of these same parameters is handed to the resolver together with the
		// call name.
		CommonParams commonParams = new CommonParams.Builder()
                .add("token", userSession.getToken())
                .add("apiKey", "YOUR_API_KEY")
                .add("QuizId", quizId)
                .build();
		RestClient.getNewApiInterface().getFriendListForChallenge(commonParams.getMap())
				.enqueue(new ResponseResolver<ArrayList<TopScorer>>(this, "GetListOfFriendsForChallenge", commonParams.toString()) {
			@Override
			public void success(ArrayList<TopScorer> friends) {
				// Every success path hides all loading indicators, including the swipe spinner,
				// before choosing between the empty view and the filled list.
				progressWheel.stopSpinning();
				progressWheel.setVisibility(View.GONE);
				placeholderLayout.setVisibility(View.GONE);
				refreshLayout.setRefreshing(false);

				// After an empty or null reply, rows from an earlier load are cleared while the
				// flipper is shown.
				if(friends == null || friends.size() == 0) {
					topScorers.clear();
					adapter.notifyDataSetChanged();
					placeholderText.setText(R.string.nothing_here_yet);
					emptyFlipper.setVisibility(View.VISIBLE);

                    // Both flags default to false, so a missing key counts as not connected; for
                    // example, with Facebook connected and Google not, child 1 is shown.
                    SharedPreferences sharedPref = androidx.preference.PreferenceManager.getDefaultSharedPreferences(ChallengeActivity.this);
    				boolean isFacebookConnected = sharedPref.getBoolean("facebook_connected", false);
    				boolean isGoogleConnected = sharedPref.getBoolean("google_connected", false);

    				// show the prompt for the first account that is not connected yet
    				if(!isFacebookConnected)
    					emptyFlipper.setDisplayedChild(0);
    				else if(!isGoogleConnected)
    					emptyFlipper.setDisplayedChild(1);
    				else emptyFlipper.setDisplayedChild(2);
					// Returning keeps the flipper visible and skips the list fill below.
					return;
				}
				topScorers.clear();
				topScorers.addAll(friends);
				adapter.notifyDataSetChanged();
				// A previous empty reply may have left the flipper visible, so it is hidden once
				// rows arrive.
				emptyFlipper.setVisibility(View.GONE);
			}

			@Override
			public void failure(APIError error) {
			    // On failure the rows and the placeholder's visibility stay as they were; only the
			    // placeholder text changes to the error message.
			    progressWheel.stopSpinning();
			    progressWheel.setVisibility(View.GONE);
			    refreshLayout.setRefreshing(false);
                placeholderText.setText(error.getMessage());
			}
		});
	}

	@Override
	public void onClick(View view) {
		// The three cancel ids all close the screen; ids not listed here are ignored.
		switch (view.getId()) {
			case R.id.tvCancel:
			case R.id.tvCancelFacebook:
			case R.id.tvCancelGoogle:
				finish();
				break;
			case R.id.tvInvite:
				// Sends the invite text through the system share chooser as plain text.
				String shareBody = getString(R.string.invite_link);
				Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
				sharingIntent.setType("text/plain");
				sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
				startActivity(Intent.createChooser(sharingIntent, "Share using"));
				break;
			case R.id.tvInviteFacebook:
				startActivity(new Intent(this, FriendsActivity1.class));
				break;
			case R.id.tvInviteGoogle:
				startActivity(new Intent(this, FriendsActivity2.class));
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_challenge);

		topScorers = new ArrayList<>();

		emptyFlipper = findViewById(R.id.viewFlipper);

		ImageView backButton = findViewById(R.id.ivBackButton);
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				finish();
			}
		});
		((TextView) findViewById(R.id.tvTitle)).setText(R.string.challenge_your_friends);

		Bundle extras = getIntent().getExtras();
		quizId = extras.getString("quizId", "");
		userSession = new UserSession(this);

		friendsList = findViewById(R.id.lvPeople);
		adapter = new ChallengeFriendsAdapter(this, topScorers, quizId);
		friendsList.setAdapter(adapter);

		progressWheel = findViewById(R.id.progress_wheel);

		placeholderLayout = findViewById(R.id.rlPlaceholder);
		placeholderText = findViewById(R.id.tvPlaceholder);
		cancelText = findViewById(R.id.tvCancel);
		cancelFacebookText = findViewById(R.id.tvCancelFacebook);
		cancelGoogleText = findViewById(R.id.tvCancelGoogle);
		inviteText = findViewById(R.id.tvInvite);
		inviteFacebookText = findViewById(R.id.tvInviteFacebook);
		inviteGoogleText = findViewById(R.id.tvInviteGoogle);

		refreshLayout = findViewById(R.id.mSwipeRefreshLayout);
		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {
				loadFriends();
			}
		});

		// Runs after progressWheel, the placeholder views and refreshLayout are assigned, because
		// loadFriends and its callbacks use them.
		loadFriends();

		cancelText.setOnClickListener(this);
		cancelGoogleText.setOnClickListener(this);
		cancelFacebookText.setOnClickListener(this);
		inviteText.setOnClickListener(this);
		inviteGoogleText.setOnClickListener(this);
		inviteFacebookText.setOnClickListener(this);
	}
}
