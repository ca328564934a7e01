/*
 * Holds the views of gift_success: title, email, phone, gift code, share title, first step, link
 * text, and four buttons for share, WhatsApp, done and close. The constructor finds all eleven by
 * id inside the LinearLayout root given to bind, so each lookup runs once per binding.
 */
package com.valmerix.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;

import com.valmerix.class6.R;

public final class GiftSuccessBinding implements ViewBinding {

    private final LinearLayout rootView;
    public final TextView titleText;
    public final TextView emailText;
    public final TextView phoneText;
    /**
     * Like the other text fields, null if the layout lacks this id.
     */
    public final TextView giftCodeText;
    public final TextView shareTitleText;
    public final TextView stepOneText;
    public final TextView linkText;
    public final Button shareButton;
    /**
     * Typed as Button, as are the three below, so each layout view must be a Button or a subclass
     * of it, or the assignment throws ClassCastException.
     */
    public final Button whatsAppButton;
    public final Button doneButton;
    public final Button closeButton;

    private GiftSuccessBinding(LinearLayout rootView) {
        this.rootView = rootView;
        this.titleText = rootView.findViewById(R.id.titleText);
        this.emailText = rootView.findViewById(R.id.emailText);
        this.phoneText = rootView.findViewById(R.id.phoneText);
        this.giftCodeText = rootView.findViewById(R.id.giftCodeText);
        this.shareTitleText = rootView.findViewById(R.id.shareTitleText);
        this.stepOneText = rootView.findViewById(R.id.stepOneText);
        this.linkText = rootView.findViewById(R.id.linkText);
        this.shareButton = rootView.findViewById(R.id.shareButton);
        this.whatsAppButton = rootView.findViewById(R.id.whatsAppButton);
        this.doneButton = rootView.findViewById(R.id.doneButton);
        this.closeButton = rootView.findViewById(R.id.closeButton);
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    public static GiftSuccessBinding inflate(LayoutInflater inflater) {
        // Not attached; the caller shows getRoot(), for example as dialog content.
        return bind(inflater.inflate(R.layout.gift_success, null, false));
    }

    public static GiftSuccessBinding bind(View rootView) {
        // Throws ClassCastException if the root is not a LinearLayout.
        return new GiftSuccessBinding((LinearLayout) rootView);
    }
}
