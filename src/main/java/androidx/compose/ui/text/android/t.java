package androidx.compose.ui.text.android;

import android.content.Intent;
import android.content.pm.PackageManager;

import com.valmerix.model.SaveDoubtList;

import java.util.ArrayList;

public final class t {
    public static PackageManager.ApplicationInfoFlags a() {
        // 128 is GET_META_DATA, so each returned ApplicationInfo includes its metaData bundle.
        return PackageManager.ApplicationInfoFlags.of(128L);
    }

    public static ArrayList b(Intent intent) {
        // The class-typed overload requires API 33. It returns null when there is no "LIST" extra.
        return intent.getParcelableArrayListExtra("LIST", SaveDoubtList.class);
    }
}
