/*
 * Bottom sheet that collects a name, email, phone number with country, and a description, then
 * sends them as a contact support request. Every edit or country change reruns validateForm, which
 * turns the submit button blue or grey. On submit, the sheet checks the network, then validates
 * each field in turn. If all pass, it logs an event, dismisses itself, notifies the host and
 * queues the request. The host must implement ContactSupportListener, or attaching fails.
 */
package com.valmerix.ui.fragments

import android.content.Context
import android.os.Bundle
import android.telephony.TelephonyManager
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Patterns
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.valmerix.class6.R
import com.valmerix.databinding.FragmentContactSupportBottomSheetBinding
import com.valmerix.retrofit2.CommonParams
import com.valmerix.retrofit2.RestClient
import com.valmerix.util.CommonUtil
import com.valmerix.util.FormValidator
import com.google.firebase.analytics.FirebaseAnalytics
import java.util.regex.Pattern

class ContactSupportSheet : BaseBottomSheetFragment() {
    /**
     * Set in onAttach and cleared in onDetach, so it is non-null only while attached.
     */
    private var listener: ContactSupportListener? = null
    private var telephonyManager: TelephonyManager? = null
    /**
     * Starts as "IN" and is replaced by the telephony network country when that service is
     * available.
     */
    var countryCode = "IN"
    /**
     * Assigned in onCreateView, so validateForm must not run before the view is created.
     */
    private lateinit var binding: FragmentContactSupportBottomSheetBinding
    private lateinit var formValidator: FormValidator
    private lateinit var analytics: FirebaseAnalytics


    interface ContactSupportListener {
        fun onSupportRequested()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is ContactSupportListener) {
            listener = context
        } else {
            // Throwing here stops the sheet from attaching to any host that lacks the interface.
            throw RuntimeException("$context must implement BottomSheetListener")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.AppBottomSheetDialogTheme3)
        telephonyManager =
            requireActivity().getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        formValidator = FormValidator(requireActivity())
        analytics = FirebaseAnalytics.getInstance(requireActivity())

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentContactSupportBottomSheetBinding.inflate(inflater, container, false)
        // Reruns validation whenever the picker reports that the full number has become valid or
        // invalid.
        binding.countryCodePicker.setPhoneNumberValidityChangeListener { validateForm() }

        // All four fields use the same watcher, so the button state follows every keystroke.
        binding.etName.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable) {
                validateForm()
            }
        })
        binding.etEmail.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable) {
                validateForm()
            }
        })
        binding.etPhone.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable) {
                validateForm()
            }
        })
        binding.etUserInput.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable) {
                validateForm()
            }
        })
        binding.tvFeedbackSubmit.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // When offline, only the error layout is shown. The sheet stays open with its
                // input intact.
                if (!CommonUtil.isNetworkAvailable(requireContext())) {
                    CommonUtil.setupErrorLayout(requireActivity())
                    return
                }
                // Checks run in the order name, email, phone, description, and the first failure
                // stops the rest. Only the description branch shows its own error here.
                if (formValidator.isNameValid(binding.etName)) {
                    if (formValidator.isEmailValid(binding.etEmail)) {
                        if (formValidator.isPhoneValid(binding.etPhone)) {
                            // Text made only of spaces counts as empty.
                            if (!TextUtils.isEmpty(binding.etUserInput.text.toString().trim())) {
                                analytics.logEvent("LoginScr_contact_support_submit", null)
                                // The sheet closes before the request is sent, so its result is
                                // not shown in the sheet.
                                dismiss()
                                val builder = CommonParams.Builder()
                                builder.add("API_KEY_PLACEHOLDER", "apiKey")
                                // Values are sent as typed, not trimmed, even though validateForm
                                // trims before checking.
                                builder.add(binding.etName.text.toString(), "name")
                                builder.add(binding.etEmail.text.toString(), "emailId")
                                // The country code is sent apart from the number typed in etPhone.
                                builder.add(binding.countryCodePicker.selectedCountryCode, "countrycode")
                                builder.add(binding.etPhone.text.toString(), "contactnumber")
                                builder.add(binding.etUserInput.text.toString(), "message")
                                val params = CommonParams(builder)
                                listener?.onSupportRequested()
                                // The parameters go as a map, and the same parameters as a string
                                // go to ApiCallback with the request tag.
                                RestClient.getService().contactSupport(params.toMap())
                                    .enqueue(ApiCallback(requireActivity(), false, false, "contactsupport_saveuserdata", params.toString()))
                            } else {
                                formValidator.showError(binding.etUserInput, "Please add description")
                            }
                        }
                    }
                }
            }
        })


        // A country change can make the same digits valid or invalid, so validation runs again.
        binding.countryCodePicker.setOnCountryChangeListener { validateForm() }
        // Linking etPhone lets the picker judge the full number, which isValidFullNumber then
        // reports.
        binding.countryCodePicker.setEditText_registeredCarrierNumber(binding.etPhone)
        if (telephonyManager != null) {
            countryCode = telephonyManager!!.networkCountryIso
            binding.countryCodePicker.setCountryForNameCode(countryCode)
        }
        return binding.root
    }


    override fun onDetach() {
        super.onDetach()
        // Cleared so the detached sheet no longer refers to its host.
        listener = null
    }

    /**
     * Computes each field's validity from trimmed text and colours the submit button. It does not
     * block submission, which the click handler checks on its own.
     */
    fun validateForm() {
        val email = binding.etEmail.text.toString().trim()
        val name = binding.etName.text.toString().trim()
        val phone = binding.etPhone.text.toString().trim()
        val feedback = binding.etUserInput.text.toString().trim()
        val isValidEmail =
            !formValidator.isEmpty(binding.etEmail) && Pattern.compile(Patterns.EMAIL_ADDRESS.toString())
                .matcher(email).matches()
        // "Al" fails and "Ali" passes, because at least three characters are needed after
        // trimming.
        val isValidName = !formValidator.isEmpty(binding.etName) && name.length >= 3
        var isValidPhone = !formValidator.isEmpty(binding.etPhone)
        val isValidInput = !formValidator.isEmpty(binding.etUserInput) && feedback.length >= 1
        // The phone must be non-empty and also a valid full number for the country selected in the
        // picker.
        isValidPhone = isValidPhone && binding.countryCodePicker.isValidFullNumber
        if (isValidEmail && isValidName && isValidPhone && isValidInput) {
            binding.tvFeedbackSubmit.setBackgroundResource(R.drawable.btn_common_rounded_corner_blue_4)
            binding.tvFeedbackSubmit.setTextColor(resources.getColor(R.color.white_black))
        } else {
            binding.tvFeedbackSubmit.setBackgroundResource(R.drawable.btn_common_rounded_corner_grey_4)
            binding.tvFeedbackSubmit.setTextColor(resources.getColor(R.color.white_only))
            // Logged on every validation that fails, including each keystroke while the form is
            // still incomplete.
            analytics.logEvent("SignupScr_create_ac_grey", null)
        }
    }

}
