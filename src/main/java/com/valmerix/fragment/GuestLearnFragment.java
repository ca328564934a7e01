/*
 * Guest tab showing the Learn sign-in message above GuestFragment's buttons.
 */
package com.valmerix.fragment;

import com.valmerix.class6.R;

public class GuestLearnFragment extends GuestFragment {

    @Override
    int messageRes() {
        return R.string.guest_learn_message;
    }
}
