/*
 * Watches the input dialog's text field and recolours its submit button as the user types. The
 * button turns blue once the trimmed text has any character and stays grey while the field is
 * empty or only whitespace. Only afterTextChanged does work; the other two callbacks are empty.
 */
package com.valmerix.Course

import android.text.Editable
import android.text.TextWatcher
import androidx.core.content.ContextCompat
import com.valmerix.class6.R
import com.valmerix.databinding.DialogInputBinding

class ButtonStateTextWatcher(val binding: DialogInputBinding, val activity: CourseActivity) :
    TextWatcher {

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}

    override fun beforeTextChanged(
        s: CharSequence,
        start: Int,
        count: Int,
        after: Int
    ) {
    }

    override fun afterTextChanged(s: Editable) {
        // Because the text is trimmed, input of only spaces still counts as empty and keeps the
        // grey background.
        if (s.toString().trim().length > 0) {
            binding.tvSubmit.background = ContextCompat.getDrawable(
                activity.getActivity(),
                R.drawable.btn_common_rounded_corner_blue_4
            )
        } else {
            binding.tvSubmit.background = ContextCompat.getDrawable(
                activity.getActivity(),
                R.drawable.btn_common_rounded_corner_grey_4
            )
        }
    }
}
