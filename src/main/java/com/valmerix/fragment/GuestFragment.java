package com.valmerix.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.valmerix.class6.R;

/**
 * A guest tab: its message and the Google sign-in button (request 810, finished by the host
 * activity's onActivityResult).
 */
abstract class GuestFragment extends Fragment {

    static final int RC_GOOGLE_SIGN_IN = 810;

    abstract int messageRes();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_guest, container, false);
        ((TextView) view.findViewById(R.id.tvGuestMessage)).setText(messageRes());
        view.findViewById(R.id.btnGoogleSignIn).setOnClickListener(v -> {
            GoogleSignInOptions options = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestEmail().requestProfile().build();
            requireActivity().startActivityForResult(
                    GoogleSignIn.getClient(requireActivity(), options).getSignInIntent(), RC_GOOGLE_SIGN_IN);
        });
        return view;
    }
}
