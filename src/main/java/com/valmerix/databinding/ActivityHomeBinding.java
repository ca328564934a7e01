/*
 * Wraps the DrawerLayout root of activity_home and splits the drawer's two included layouts into
 * nested holders. The outer constructor finds each include's root by id and hands it to a nested
 * constructor, which finds its own entries inside that root. All lookups therefore run as soon as
 * bind is called, and each nested search stays inside its own include.
 */
package com.valmerix.databinding;

import android.view.LayoutInflater;
import android.view.View;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewbinding.ViewBinding;

import com.valmerix.class6.R;

/** Binding of activity_home, with its drawer's two included parts. */
public final class ActivityHomeBinding implements ViewBinding {

    private final DrawerLayout rootView;
    public final HomeDrawerMenuBinding menuBinding;
    public final HomeDrawerHeaderBinding headerBinding;

    private ActivityHomeBinding(DrawerLayout rootView) {
        this.rootView = rootView;
        // The include must be present: a null root makes the nested constructor throw
        // NullPointerException.
        this.menuBinding = new HomeDrawerMenuBinding(rootView.findViewById(R.id.menuBinding));
        this.headerBinding = new HomeDrawerHeaderBinding(rootView.findViewById(R.id.headerBinding));
    }

    @Override
    public DrawerLayout getRoot() {
        return rootView;
    }

    public static ActivityHomeBinding inflate(LayoutInflater inflater) {
        return bind(inflater.inflate(R.layout.activity_home, null, false));
    }

    public static ActivityHomeBinding bind(View rootView) {
        // Throws ClassCastException unless the root is a DrawerLayout.
        return new ActivityHomeBinding((DrawerLayout) rootView);
    }

    /** home_drawer_menu: the "More 2" entry, the menu it opens, switch app and logout. */
    public static final class HomeDrawerMenuBinding {
        public final View moreMenu;
        public final View extraMenu;
        public final View switchItem;
        public final View logoutItem;

        /**
         * Package-private, so instances come only from ActivityHomeBinding, built from the menu
         * include's root.
         */
        HomeDrawerMenuBinding(View root) {
            moreMenu = root.findViewById(R.id.tvMore2);
            extraMenu = root.findViewById(R.id.extraMenu);
            switchItem = root.findViewById(R.id.tvSwitchToValmerix);
            logoutItem = root.findViewById(R.id.tvLogout);
        }
    }

    /** home_drawer_header: the Infinity entry. */
    public static final class HomeDrawerHeaderBinding {
        public final View infinityItem;

        /**
         * Searches only inside the header include, not the whole drawer.
         */
        HomeDrawerHeaderBinding(View root) {
            infinityItem = root.findViewById(R.id.tvInfinity);
        }
    }
}
