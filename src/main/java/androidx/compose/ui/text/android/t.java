/*
 * Builds a flag object that requests metadata in application queries, and reads a typed list from
 * an intent.
 */
package androidx.compose.ui.text.android;

import android.content.Intent;
import android.content.pm.PackageManager;

import com.valmerix.model.SaveDoubtList;

import java.util.ArrayList;

public final class t {
    public static PackageManager.ApplicationInfoFlags a() {
        // Each returned ApplicationInfo includes its metaData bundle.
        return PackageManager.ApplicationInfoFlags.of(PackageManager.GET_META_DATA);
    }

    /**
     * Uses the class-typed overload, which returns null when no "LIST" extra is present.
     */
    public static ArrayList b(Intent intent) {
        return intent.getParcelableArrayListExtra("LIST", SaveDoubtList.class);
    }
}
