/*
 * Base for the guest tabs: each subclass supplies only its message string, and this class inflates
 * the shared layout, puts that message in it and wires two sign-in buttons. Both buttons launch
 * through the host activity rather than the fragment, so their results arrive at the activity
 * under the two request codes here. A failure to start One Tap shows a short toast and leaves the
 * screen unchanged.
 */
package com.valmerix.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.android.gms.auth.api.identity.BeginSignInRequest;
import com.google.android.gms.auth.api.identity.Identity;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.valmerix.class6.R;

/**
 * A guest tab: its message, the Google sign-in button (request 810) and the One Tap button (saved
 * Google accounts and passwords, request 3338), both finished by the host activity's
 * onActivityResult.
 */
abstract class GuestFragment extends Fragment {

    static final int RC_GOOGLE_SIGN_IN = 810;
    static final int RC_ONE_TAP = 3338;

    /**
     * String resource id of the message shown at the top of the tab.
     */
    abstract int messageRes();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_guest, container, false);
        ((TextView) view.findViewById(R.id.tvGuestMessage)).setText(messageRes());
        // Asks for the Google account's email and profile; starting from requireActivity() routes
        // the result to the activity, not to this fragment.
        view.findViewById(R.id.btnGoogleSignIn).setOnClickListener(v -> {
            GoogleSignInOptions options = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestEmail().requestProfile().build();
            requireActivity().startActivityForResult(
                    GoogleSignIn.getClient(requireActivity(), options).getSignInIntent(), RC_GOOGLE_SIGN_IN);
        });
        // One Tap offers both saved passwords and Google ID tokens. On success its pending intent
        // is launched for RC_ONE_TAP, and both a launch error and a request failure end in the
        // same toast.
        view.findViewById(R.id.btnOneTap).setOnClickListener(v -> Identity.getSignInClient(requireActivity())
                .beginSignIn(BeginSignInRequest.builder()
                        .setPasswordRequestOptions(BeginSignInRequest.PasswordRequestOptions.builder().setSupported(true).build())
                        .setGoogleIdTokenRequestOptions(BeginSignInRequest.GoogleIdTokenRequestOptions.builder().setSupported(true)
                                .setServerClientId("YOUR_WEB_CLIENT_ID_1.apps.googleusercontent.com").build()).build())
                .addOnSuccessListener(result -> {
                    try {
                        requireActivity().startIntentSenderForResult(result.getPendingIntent().getIntentSender(), RC_ONE_TAP, null, 0, 0, 0);
                    } catch (android.content.IntentSender.SendIntentException e) {
                        Toast.makeText(getContext(), R.string.something_went_wrong, Toast.LENGTH_SHORT).show();
                    }
                })
                .addOnFailureListener(e -> Toast.makeText(getContext(), R.string.something_went_wrong, Toast.LENGTH_SHORT).show()));
        return view;
    }
}
