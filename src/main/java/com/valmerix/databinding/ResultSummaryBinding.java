/*
 * Holds every view of result_summary: titles, the message, score, correct, incorrect, attempted
 * and time texts, the rank block, and retry and close. The constructor finds all fourteen by id
 * once, inside the LinearLayout root that bind casts. rankLayout and rankDivider are plain Views
 * apart from the rank and percentile texts, so the block and its divider can be shown or hidden as
 * units.
 */
package com.valmerix.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;

import com.valmerix.class6.R;

public final class ResultSummaryBinding implements ViewBinding {

    private final LinearLayout rootView;
    public final TextView summaryTitleText;
    public final TextView headlineText;
    public final TextView messageText;
    public final TextView scorePercentText;
    public final TextView correctText;
    public final TextView incorrectText;
    public final TextView attemptedText;
    public final TextView timeText;
    /**
     * The container of the rank texts, kept apart from rankValueText and percentileText.
     */
    public final View rankLayout;
    public final TextView rankValueText;
    public final TextView percentileText;
    /**
     * A plain View, separate from rankLayout.
     */
    public final View rankDivider;
    public final View retryButton;
    public final View closeButton;

    private ResultSummaryBinding(LinearLayout rootView) {
        this.rootView = rootView;
        // Each lookup runs once; an id missing from the layout leaves its field null.
        this.summaryTitleText = rootView.findViewById(R.id.summaryTitleText);
        this.headlineText = rootView.findViewById(R.id.headlineText);
        this.messageText = rootView.findViewById(R.id.messageText);
        this.scorePercentText = rootView.findViewById(R.id.scorePercentText);
        this.correctText = rootView.findViewById(R.id.correctText);
        this.incorrectText = rootView.findViewById(R.id.incorrectText);
        this.attemptedText = rootView.findViewById(R.id.attemptedText);
        this.timeText = rootView.findViewById(R.id.timeText);
        this.rankLayout = rootView.findViewById(R.id.rankLayout);
        this.rankValueText = rootView.findViewById(R.id.rankValueText);
        this.percentileText = rootView.findViewById(R.id.percentileText);
        this.rankDivider = rootView.findViewById(R.id.rankDivider);
        this.retryButton = rootView.findViewById(R.id.retryButton);
        this.closeButton = rootView.findViewById(R.id.closeButton);
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    public static ResultSummaryBinding inflate(LayoutInflater inflater) {
        // Not attached; the caller places getRoot().
        return bind(inflater.inflate(R.layout.result_summary, null, false));
    }

    public static ResultSummaryBinding bind(View rootView) {
        // Throws ClassCastException if the root is not a LinearLayout.
        return new ResultSummaryBinding((LinearLayout) rootView);
    }
}
