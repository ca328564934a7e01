/*
 * Builds its page in code: an AppBarLayout with the name and level over an empty ViewPager, all
 * exposed to the host through public fields. refresh() fills the two texts from the stored user
 * session and a level preference, and it runs once at creation and again whenever the host calls
 * it.
 */
package com.valmerix.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.appbar.AppBarLayout;
import com.valmerix.datamodels.UserData;
import com.valmerix.util.UserSession;

/**
 * The home screen's Profile page in its shortest form: a header (appBarLayout) with the user's
 * name and level (tvLevel), over the page's sections (viewPager).
 */
public class ProfileFragment extends Fragment {

    public ViewPager viewPager;
    public AppBarLayout appBarLayout;
    public TextView tvLevel;
    private TextView tvName;

    public static ProfileFragment newInstance(Bundle bundle) {
        ProfileFragment fragment = new ProfileFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Context context = requireContext();
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        appBarLayout = new AppBarLayout(context);
        tvName = new TextView(context);
        tvLevel = new TextView(context);
        appBarLayout.addView(tvName);
        appBarLayout.addView(tvLevel);
        viewPager = new ViewPager(context);
        root.addView(appBarLayout);
        root.addView(viewPager);
        // Runs after tvName exists; called any earlier, refresh() would return without showing
        // anything.
        refresh();
        return root;
    }

    /** Shows the signed-in user's name and last known level again. */
    public void refresh() {
        // Skips the work before the views exist, or once the fragment is detached and has no
        // context.
        if (tvName == null || getContext() == null) {
            return;
        }
        UserData userData = new UserSession(getContext()).getUserData();
        tvName.setText(userData == null ? "" : userData.getName());
        // The user_level preference wins over the session. With no stored value and a session
        // level of 3, 3 is shown; with no session at all, 0 is shown.
        int level = getContext().getSharedPreferences("user_level", Context.MODE_PRIVATE)
                .getInt("user_level", userData == null ? 0 : userData.getLevel());
        tvLevel.setText(String.valueOf(level));
    }
}
