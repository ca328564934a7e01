/*
 * Stores the resolver given to the constructor and creates a fresh w field per instance, typed
 * with m and b; nested b keeps a value plus a ParcelableSnapshotMutableIntState from H.w(0), and
 * nested a holds one m.
 */
package androidx.compose.ui.text.input;

import androidx.compose.foundation.gestures.H;
import androidx.compose.runtime.ParcelableSnapshotMutableIntState;

public final class o implements n {
    public final androidx.compose.runtime.snapshots.w<m<?>, b<?>> b;
    public final kotlin.jvm.functions.Function2<m<?>, k, l> resolver;

    public o(_g resolver) {
        this.resolver = resolver;
        this.b = new androidx.compose.runtime.snapshots.w<>();
    }

    public final class b<T extends l> {
        public final ParcelableSnapshotMutableIntState b;
        public final T a;

        public b(T value) {
            this.a = value;
            this.b = H.w(0);
        }
    }

    public final class a implements k {
        public m<?> a;
    }
}
