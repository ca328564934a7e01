/*
 * Reads the intent's "LIST" extra as a CourseItem list, or null when it is absent.
 */
package androidx.compose.ui.text.android;

import android.content.Intent;

import com.valmerix.datamodels.CourseItem;

import java.util.ArrayList;

public final class u {
    public static ArrayList c(Intent intent) {
        return intent.getParcelableArrayListExtra("LIST", CourseItem.class);
    }
}
