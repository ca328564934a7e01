/*
 * Robolectric tests that start BaseFragActivity through setup() and check three things: the screen
 * it builds, that its hosted fragment survives recreation, and that taps in its two filter lists
 * reach LiveData. Each test opens its own ActivityController in try-with-resources, so no activity
 * is shared between tests.
 */
package com.valmerix.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.valmerix.class6.R;
import com.valmerix.model.FilterCat;
import com.valmerix.ui.AnalysisFragNewKot;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class BaseFragActivityTest {

    /**
     * Taps one row of a RecyclerView and then runs the main looper, so that work posted by the tap
     * has happened before the caller asserts.
     */
    private static void click(RecyclerView list, int position) {
        // findViewHolderForAdapterPosition only finds holders the list has laid out. Without this
        // measure and a 2000x200 layout it gives null, and the next line throws. A position that
        // falls outside that area fails the same way.
        list.measure(0, 0);
        list.layout(0, 0, 2000, 200);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void opensWithBindingHostsAnalysisAndAppliesSystemBarInsets() {
        try (ActivityController<BaseFragActivity> controller = Robolectric.buildActivity(BaseFragActivity.class).setup()) {
            BaseFragActivity activity = controller.get();
            // The content view's first child must be the binding's root view, so the activity
            // inflated its layout through the binding.
            assertSame(activity.getBinding().getRoot(), ((android.view.ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0));
            assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.frameBaseParent) instanceof AnalysisFragNewKot);

            View decorRoot = activity.findViewById(android.R.id.content).getRootView();
            // Top 48 and bottom 24 are sent to the decor view. The asserts then require exactly
            // these values as its top and bottom padding.
            ViewCompat.dispatchApplyWindowInsets(decorRoot, new WindowInsetsCompat.Builder()
                    .setInsets(WindowInsetsCompat.Type.systemBars(), Insets.of(0, 48, 0, 24)).build());
            assertEquals(48, decorRoot.getPaddingTop());
            assertEquals(24, decorRoot.getPaddingBottom());
        }
    }

    @Test
    public void recreationKeepsTheRestoredFragment() {
        try (ActivityController<BaseFragActivity> controller = Robolectric.buildActivity(BaseFragActivity.class).setup()) {
            Bundle state = new Bundle();
            state.putString("mark", "kept");
            // Arguments set on the live fragment act as a mark. After recreate() the mark is only
            // found if the restored fragment is the one in frameBaseParent, and not a fresh
            // fragment added in its place.
            controller.get().getSupportFragmentManager().findFragmentById(R.id.frameBaseParent).setArguments(state);
            controller.recreate();
            shadowOf(Looper.getMainLooper()).idle();
            // After recreate(), controller.get() gives the new activity instance, not the one
            // marked above.
            assertEquals("kept", controller.get().getSupportFragmentManager().findFragmentById(R.id.frameBaseParent)
                    .requireArguments().getString("mark"));
        }
    }

    @Test
    public void filterPicksReachTheirLiveData() {
        try (ActivityController<BaseFragActivity> controller = Robolectric.buildActivity(BaseFragActivity.class).setup()) {
            BaseFragActivity activity = controller.get();
            click(activity.findViewById(R.id.rvDaysFilter), 1);
            // Tapping row 1 of the days list must set the days LiveData to exactly 1.
            assertEquals(Integer.valueOf(1), activity.getDaysLiveData().getValue());

            click(activity.findViewById(R.id.rvCategoryFilter), 3);
            // Tapping row 3 of the category list must give a FilterCat that carries position 3,
            // the text "Tests" and analysis_category_filter as its list resource.
            FilterCat pick = activity.getFilterLiveData().getValue();
            assertEquals(3, pick.getPosition());
            assertEquals("Tests", pick.getHierarchies());
            assertEquals(R.array.analysis_category_filter, pick.getListResource());
        }
    }
}
