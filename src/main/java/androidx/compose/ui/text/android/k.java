package androidx.compose.ui.text.android;

import com.google.firebase.crashlytics.internal.common.SessionReportingCoordinator;
import com.google.firebase.crashlytics.internal.model.CrashlyticsReport;

import java.util.Comparator;

/**
 * The mode selects the rule. With 0, pairs are ordered by b minus a. Any other value defers to
 * SessionReportingCoordinator.a.
 */
public final class k implements Comparator {
    public final int mode;

    public k(int mode) {
        this.mode = mode;
    }

    @Override // java.util.Comparator
    public final int compare(Object o1, Object o2) {
        switch (this.mode) {
            case 0:
                kotlin.k left = (kotlin.k) o1;
                kotlin.k right = (kotlin.k) o2;
                // A smaller difference sorts first. For example, a=2, b=5 (3) comes before a=0,
                // b=4 (4).
                return (((Number) left.b).intValue() - ((Number) left.a).intValue()) - (((Number) right.b).intValue() - ((Number) right.a).intValue());
            default:
                return SessionReportingCoordinator.a((CrashlyticsReport.CustomAttribute) o1, (CrashlyticsReport.CustomAttribute) o2);
        }
    }
}
