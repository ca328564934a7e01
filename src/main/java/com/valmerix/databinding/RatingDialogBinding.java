/*
 * Holds rating_dialog's comment input, its container row, the rating group and the submit text.
 * All four are found once in bind and passed to the constructor.
 */
package com.valmerix.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;

import com.valmerix.class6.R;

public final class RatingDialogBinding implements ViewBinding {

    private final LinearLayout rootView;
    public final EditText etComment;
    /**
     * The row around etComment, separate from the input itself.
     */
    public final LinearLayout llComment;
    public final RadioGroup rgRating;
    public final TextView tvSubmit;

    private RatingDialogBinding(LinearLayout rootView, EditText etComment, LinearLayout llComment, RadioGroup rgRating,
                                TextView tvSubmit) {
        this.rootView = rootView;
        this.etComment = etComment;
        this.llComment = llComment;
        this.rgRating = rgRating;
        this.tvSubmit = tvSubmit;
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    public static RatingDialogBinding inflate(LayoutInflater inflater) {
        // Inflated with no parent, for use as dialog content.
        return bind(inflater.inflate(R.layout.rating_dialog, null, false));
    }

    public static RatingDialogBinding bind(View rootView) {
        // Lookups happen in bind before construction; a missing id gives a null field, and only a
        // root that is not a LinearLayout throws.
        return new RatingDialogBinding((LinearLayout) rootView, rootView.findViewById(R.id.etComment),
                rootView.findViewById(R.id.llComment), rootView.findViewById(R.id.rgRating),
                rootView.findViewById(R.id.tvSubmit));
    }
}
