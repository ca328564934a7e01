/*
 * Handles the server's reply to one page of uploaded contacts, carrying that page's number and the
 * page total. A failure closes the loading dialog and offers retry or cancel. Only the success of
 * the last page closes the dialog, sets "google_connected" and shows the closing message.
 */
package com.valmerix.activity;

import android.app.Activity;

import com.valmerix.class6.R;
import com.valmerix.datamodels.StatusMessage;
import com.valmerix.dialog.ConfirmDialogHelper;
import com.valmerix.dialog.DialogHelper;
import com.valmerix.loading.LoadingDialogHelper;
import com.valmerix.retrofit2.APIError;
import com.valmerix.retrofit2.ResponseResolver;

import java.util.ArrayList;

class SaveContactsResolver extends ResponseResolver<StatusMessage> {
	final FriendsActivity2 activity;
	final int page, totalPages;
	/**
	 * This page's contacts, as passed in by saveContacts.
	 */
	final ArrayList contacts;

	SaveContactsResolver(FriendsActivity2 activity, Activity context, String api, String requestBody, int page, int totalPages, ArrayList contacts) {
		super(context, api, requestBody);
		this.activity = activity;
		this.page = page;
		this.totalPages = totalPages;
		this.contacts = contacts;
	}

	@Override
	public void failure(APIError error) {
		LoadingDialogHelper.dismiss();
		ConfirmDialogHelper.getInstance(activity).showDialog(activity.getString(R.string.error), error.getMessage(), activity.getString(R.string.retry), activity.getString(R.string.cancel), false, new RetryListener(this));
	}

	@Override
	public void success(StatusMessage response) {
		// only the last page finishes the flow
		if(page == totalPages) {
			LoadingDialogHelper.dismiss();
			activity.prefs.edit().putBoolean("google_connected", true).apply();
			DialogHelper.getInstance(activity).showDialog(null, "Great, you are now connected to your friends from Google. Check your Followers list on your profile to see who you connected with.", "OK", false,
					new OkListener(this));
		}
	}
}
