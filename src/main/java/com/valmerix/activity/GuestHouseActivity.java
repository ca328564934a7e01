/*
 * Shows the guest home screen, with three fragments in a ViewPager linked to a TabLayout whose
 * tabs get custom text views, and handles the results of two sign-in flows. Request code 810
 * carries a Google sign-in result, whose account is passed to AppUtils to log in. Request code
 * 3338 carries a One Tap credential, which logs in with an ID token or a saved password. onCreate
 * must build the pager and link the tabs before styling them, because the tabs are created from
 * the pager's pages. One Tap cancellations are counted in preferences across launches.
 */
package com.valmerix.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;
import androidx.viewpager.widget.ViewPager;

import com.valmerix.adapters.MainPagerAdapter;
import com.valmerix.tasks.IdTokenLoginTask;
import com.valmerix.class6.R;
import com.valmerix.fragment.GuestDiscussFragment;
import com.valmerix.fragment.GuestLearnFragment;
import com.valmerix.fragment.GuestProfileFragment;
import com.valmerix.loading.LoadingDialogHelper;
import com.valmerix.databinding.ActivityGuestHouseBinding;
import com.valmerix.util.AppUtils;
import com.valmerix.util.Logger;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.identity.Identity;
import com.google.android.gms.auth.api.identity.SignInCredential;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.material.tabs.TabLayout;

public class GuestHouseActivity  extends AppCompatActivity {

	private static final String TAG = GuestHouseActivity.class.getSimpleName();
	private ActivityGuestHouseBinding binding;
	private SharedPreferences prefs;
	/**
	 * Number of One Tap cancellations so far, loaded from "one_tap_cancel_count" in onCreate and
	 * written back after each one.
	 */
	private int cancelCount = 0;

	private void onCloseClick(View view) {
		finish();
	}

	/**
	 * Needs the three tabs that setupWithViewPager creates in onCreate. Tab positions 0 to 2
	 * follow the fragment order in setupViewPager.
	 */
	private void setupTabs() {
		View tab1 = LayoutInflater.from(this).inflate(R.layout.custom_tab2, null);
		TextView txt_name = tab1.findViewById(R.id.tab);
		txt_name.setText(R.string.learn);
		txt_name.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.course_icon_selector, 0, 0);
		// The TextView itself, not the inflated root, becomes the tab's custom view.
		binding.tabLayout.getTabAt(0).setCustomView(txt_name);

		View tab2 = LayoutInflater.from(this).inflate(R.layout.custom_tab2, null);
		txt_name = tab2.findViewById(R.id.tab);
		txt_name.setText(R.string.discuss);
		txt_name.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.feed_icon_selector, 0, 0);
		binding.tabLayout.getTabAt(1).setCustomView(txt_name);

		View tab3 = LayoutInflater.from(this).inflate(R.layout.custom_tab2, null);
		txt_name = tab3.findViewById(R.id.tab);
		txt_name.setText(R.string.profile);
		txt_name.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.profile_icon_selector, 0, 0);
		binding.tabLayout.getTabAt(2).setCustomView(txt_name);
		for (int i = 0; i < binding.tabLayout.getTabCount(); i++) {
			TabLayout.Tab tab = binding.tabLayout.getTabAt(i);
			if (tab != null) {
				View view = tab.getCustomView();
				if (view != null) {
					// findViewById on a view also checks the view itself, so this returns the
					// custom TextView, whose id is tab.
					TextView tabTxt = view.findViewById(R.id.tab);
					tabTxt.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
					tabTxt.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
					// Each tab label is set to 10 sp and keeps its own size instead of filling the
					// tab.
					tabTxt.setTextSize( TypedValue.COMPLEX_UNIT_SP, 10);
					// The tab text comes from the pager titles, which are the same strings set
					// above.
					tabTxt.setText(tab.getText());
					Typeface font = Typeface.createFromAsset(getAssets(), "fonts/Lato-Black.ttf");
					tabTxt.setTypeface(font);
					// the first tab starts out selected
					if (i == 0){
						tabTxt.setTextColor(ContextCompat.getColor(GuestHouseActivity.this, R.color.darkest_blue_new));
					} else {
						tabTxt.setTextColor(ContextCompat.getColor(GuestHouseActivity.this, R.color.tab_icon_grey));
					}
				}
			}
		}
		// After startup, selection only swaps the text colour between dark blue and grey;
		// reselecting changes nothing.
		binding.tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
			@Override
			public void onTabReselected(TabLayout.Tab tab) {
			}

			@Override
			public void onTabUnselected(TabLayout.Tab tab) {
				View view = tab.getCustomView();
				if (view != null) {
					TextView tabTxt = view.findViewById(R.id.tab);
					if (tabTxt!= null){

						Typeface font = Typeface.createFromAsset(getAssets(), "fonts/Lato-Black.ttf");
						tabTxt.setTypeface(font);
						tabTxt.setTextColor(ContextCompat.getColor(GuestHouseActivity.this, R.color.tab_icon_grey));
					}
				}
			}

			@Override
			public void onTabSelected(TabLayout.Tab tab) {
				View view = tab.getCustomView();
				if (view != null) {
					TextView tabTxt = view.findViewById(R.id.tab);
					if (tabTxt != null){
						Typeface font = Typeface.createFromAsset(getAssets(), "fonts/Lato-Black.ttf");
						tabTxt.setTypeface(font);
						tabTxt.setTextColor(ContextCompat.getColor(GuestHouseActivity.this, R.color.darkest_blue_new));
					}
				}
			}
		});
	}

	private void setupViewPager() {
		MainPagerAdapter pagerAdapter = new MainPagerAdapter(getSupportFragmentManager());
		// The add order sets the tab positions: learn 0, discuss 1, profile 2.
		pagerAdapter.addFragment(new GuestLearnFragment(), getString(R.string.learn));
		pagerAdapter.addFragment(new GuestDiscussFragment(), getString(R.string.discuss));
		pagerAdapter.addFragment(new GuestProfileFragment(), getString(R.string.profile));
		binding.viewPager.setAdapter(pagerAdapter);
		// With three pages, a limit of 3 keeps every page alive whichever one is shown.
		binding.viewPager.setOffscreenPageLimit(3);
		binding.viewPager.setPageTransformer(false, new ViewPager.PageTransformer() {
			@Override
			public void transformPage(View page, float position) {
				// The scale runs from 1 for the centred page down to 0.5 one page away: position 0
				// gives 1, ±0.5 gives 0.75 and ±1 gives 0.5.
				float absPosition = Math.abs(Math.abs(position) - 1);
				// Non-finite positions are skipped, so no scale is ever set from them.
				if (!Float.isInfinite(absPosition) && !Float.isNaN(absPosition)) {
					page.setScaleX(absPosition / 2 + 0.5f);
					page.setScaleY(absPosition / 2 + 0.5f);
				}
			}
		});
	}

	@SuppressLint("ApplySharedPref")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case 810:
				// 810 is the request code of the Google sign-in result.
				GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);

				if (result != null) {
					if (result.isSuccess()) {

						GoogleSignInAccount account = result.getSignInAccount();
						if(account != null){
							// An account without a photo sends "" as its avatar.
							String avatar = "";
							if(account.getPhotoUrl() != null)
								avatar = account.getPhotoUrl().toString();

							// Logs in with the account's email, name, id and ID token, passing
							// false as the last argument.
							AppUtils.loginWithGoogleAccount(GuestHouseActivity.this, account.getEmail(), account.getDisplayName(), account.getId(), account.getIdToken(), avatar, false);
						} else {
							Toast.makeText(GuestHouseActivity.this, getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
						}
					} else if (result.getStatus().getStatusCode() == GoogleSignInStatusCodes.SIGN_IN_CANCELLED) {
						Toast.makeText(GuestHouseActivity.this, R.string.google_login_cancelled, Toast.LENGTH_LONG).show();
						LoadingDialogHelper.dismiss();
					} else {
						Toast.makeText(GuestHouseActivity.this, getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
						LoadingDialogHelper.dismiss();
					}
				}

				break;
			case 3338:
				try {
					// Throws ApiException when no credential can be read, and the status switch
					// below handles it.
					SignInCredential credential = Identity.getSignInClient(this).getSignInCredentialFromIntent(data);
					String token = credential.getGoogleIdToken();
					String username = credential.getId();
					String password = credential.getPassword();
					// An ID token takes priority over a password; with neither, nothing happens.
					if (null != token) {
						new IdTokenLoginTask(this, token).execute();
						Logger.log(TAG, "Got ID token.");
					} else if (null != password) {
						AppUtils.loginWithPassword(this, username, password);
						Logger.log(TAG, "Got password.");
					}
				} catch (ApiException e) {
					switch (e.getStatusCode()) {
						case CommonStatusCodes.CANCELED:
							Logger.log(TAG, "One-tap dialog was closed.");
							AppUtils.onOneTapDialogClosed(this);
							// The count only ever goes up. commit writes it before returning,
							// which is why the lint check on this annotation is suppressed.
							cancelCount++;
							prefs.edit().putInt("one_tap_cancel_count", cancelCount).commit();
							break;
						// A network error and any other status only log and show a message,
						// without counting a cancellation.
						case CommonStatusCodes.NETWORK_ERROR:
							Logger.log(TAG,"One-tap encountered a network error.");
							Toast.makeText(this, R.string.something_went_wrong, Toast.LENGTH_SHORT).show();
							break;
						default:
							Logger.log(TAG, "Couldn't get credential from result." + e.getLocalizedMessage());
							Toast.makeText(this, R.string.something_went_wrong, Toast.LENGTH_SHORT).show();
							break;
					}
				}
                break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppUtils.prepareActivity(this);

		binding = ActivityGuestHouseBinding.inflate(getLayoutInflater());
		setContentView(binding.getRoot());

		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// Restores the saved count so cancellations keep adding up across launches.
		cancelCount = prefs.getInt("one_tap_cancel_count", 0);

		binding.closeButton.setOnClickListener(this::onCloseClick);
		setupViewPager();
		// Creates the tabs from the adapter, which setupTabs then restyles, so these two calls
		// must stay in this order.
		binding.tabLayout.setupWithViewPager(binding.viewPager);
		setupTabs();
	}
}
