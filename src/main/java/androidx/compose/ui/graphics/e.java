package androidx.compose.ui.graphics;

import android.app.Notification;
import android.content.ContentResolver;
import android.content.res.AssetFileDescriptor;
import android.graphics.RenderNode;
import android.net.Uri;
import android.os.Bundle;
import android.view.WindowInsets;

import com.valmerix.service.NotificationService;

import java.io.FileNotFoundException;

public final class e {
    /**
     * The null is the CancellationSignal, so this open cannot be cancelled midway.
     */
    public static AssetFileDescriptor c(ContentResolver contentResolver, Uri uri, Bundle bundle) throws FileNotFoundException {
        return contentResolver.openTypedAssetFile(uri, "image/*", bundle, null);
    }

    public static RenderNode e() {
        // "Compose" is only a debug name. It has no effect on drawing.
        return new RenderNode("Compose");
    }

    /**
     * The builder starts as a copy of the given insets, so unset values carry over.
     */
    public static WindowInsets.Builder f(WindowInsets windowInsets) {
        return new WindowInsets.Builder(windowInsets);
    }

    public static void i(RenderNode renderNode, int offset) {
        renderNode.offsetLeftAndRight(offset);
    }

    public static void j(NotificationService notificationService, Notification notification) {
        // Notification id 1 must stay nonzero, because startForeground rejects 0.
        notificationService.startForeground(1, notification, 72);
    }
}
