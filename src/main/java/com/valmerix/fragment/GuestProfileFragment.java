/*
 * Guest tab showing the Profile sign-in message above GuestFragment's buttons.
 */
package com.valmerix.fragment;

import com.valmerix.class6.R;

public class GuestProfileFragment extends GuestFragment {

    @Override
    int messageRes() {
        return R.string.guest_profile_message;
    }
}
