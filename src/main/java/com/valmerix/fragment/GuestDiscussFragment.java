/*
 * Guest tab showing the Discuss sign-in message above GuestFragment's buttons.
 */
package com.valmerix.fragment;

import com.valmerix.class6.R;

public class GuestDiscussFragment extends GuestFragment {

    @Override
    int messageRes() {
        return R.string.guest_discuss_message;
    }
}
