/*
 * Drives a RecyclerView that mixes two kinds of flash-card rows: HTML content slides (slideType 1)
 * and quiz questions (any other slideType). getItemViewType picks the row kind, onCreateViewHolder
 * inflates the matching layout and packs its children into a binding, and onBindViewHolder either
 * passes the record to ImageTextViewHolder.bind or lays out the question, its five options and
 * their click listeners inline. HTML goes to a WebView when it holds images (or ordered lists, for
 * questions) and to a styled TextView otherwise, and the companion helpers wrap HTML into colored
 * documents. State shared by all rows lives on the adapter: the loaded fonts, the dark-mode flag,
 * the headStyle CSS that themed slides read their background from, and the userAnswers list that
 * highlightMultipleAnswers consumes.
 */
package com.valmerix.adapterk

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.text.Html
import android.text.InputType
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.method.DigitsKeyListener
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.compose.foundation.layout.K
import androidx.constraintlayout.widget.Barrier
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.RecyclerView

import com.airbnb.lottie.LottieAnimationView
import com.valmerix.AdapterClickListener
import com.valmerix.class6.R
import com.valmerix.Course.CourseActionClickListener
import com.valmerix.adapter.QuestionClickListener
import com.valmerix.callback.FlashCardClickListener
import com.valmerix.databinding.FlashCardImageTextItemBinding
import com.valmerix.databinding.ItemFlashQuestionsBinding
import com.valmerix.model.FlashCardSlidesRecord
import com.valmerix.util.CommonUtil
import com.valmerix.util.TapAwareLinearLayout
import com.valmerix.util.UserCacheManager
import com.google.firebase.analytics.FirebaseAnalytics

import java.util.ArrayList

/**
 * The init block copies the constructor's courseId and listener into fields. flashCards stays a
 * public var, and RecyclerView only redraws after a change if the caller also sends a notify call.
 */
class FlashCardAdapter(

    val context: Context,
    courseId: String?,
    var flashCards: List<FlashCardSlidesRecord>?,
    flashCardClick: FlashCardClickListener

) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Used in this file only on the completion slide, to log a screen-view event.
     */
    val analytics = FirebaseAnalytics.getInstance(context)
    var isDarkTheme = false
    /**
     * Letters the user picked; the highlighters act only on lowercase "a" to "e". One list serves
     * every row, and highlightMultipleAnswers removes the correct letters from it, so after that
     * call it holds only the wrong picks.
     */
    val userAnswers = ArrayList<String>()
    /**
     * Starts as "" from this initializer, then the init block overwrites it with the constructor
     * argument, which may be null. It is passed to CommonUtil.isCourseUnlocked on the last slide.
     */
    var courseId: String? = ""
    /**
     * CSS text placed inside <Head> of every content slide and searched there for themed
     * background colors. It stays empty unless it is set from outside before binding.
     */
    var headStyle = ""
    /**
     * Fonts are read from assets once per adapter instance and reused by every bind. A missing
     * asset file makes adapter construction throw.
     */
    val boldFont = Typeface.createFromAsset(context.assets, "fonts/lato_bold.ttf")
    val blackFont = Typeface.createFromAsset(context.assets, "fonts/lato_black.ttf")
    val regularFont = Typeface.createFromAsset(context.assets, "fonts/lato_regular.ttf")
    val robotoBlackFont = Typeface.createFromAsset(context.assets, "fonts/roboto_black.ttf")
    val robotoBoldFont = Typeface.createFromAsset(context.assets, "fonts/roboto_bold.ttf")
    /**
     * Holds an OnItemSelectedListener and starts null.
     */
    var positionListener: OnItemSelectedListener? = null
    val userCacheManager = UserCacheManager(context)
    /**
     * Chosen for option text, and by pickRegularTypeface, when the text contains a subscript.
     */
    val robotoRegularFont =
        Typeface.createFromAsset(context.assets, "fonts/roboto_regular.ttf")
    val correctGreen = ContextCompat.getColor(context, R.color.green)
    val wrongRed = ContextCompat.getColor(context, R.color.red)
    /**
     * Assigned only in the init block from a non-null constructor parameter, so it is set even
     * though the type is nullable.
     */
    val flashCardClickListener: FlashCardClickListener?
    var isDarkMode = false
    val prefs = PreferenceManager.getDefaultSharedPreferences(context)
    val mainHandler = Handler(Looper.getMainLooper())

    /**
     * Runs after the property initializers above, so the courseId assigned here replaces the ""
     * default.
     */
    init {
        flashCardClickListener = flashCardClick
        this.courseId = courseId
    }

    /**
     * A null list counts as zero rows, so RecyclerView asks for positions only while flashCards is
     * non-null.
     */
    override fun getItemCount(): Int {
        return flashCards?.size ?: 0
    }

        /**
         * Only a slideType of exactly 1 gives view type 1 (content slide). A null slideType or any
         * other number gives 2 (question); for example slideType 3 gives 2.
         */
        override fun getItemViewType(position: Int): Int {
            return if (flashCards?.get(position)?.slideType == 1) {
                1
            } else {
                2
            }
        }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // View type 1 gets the content-slide layout; every other value falls through to the
        // question layout below.
        if (viewType == 1) {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.flash_card_image_text_item_layout, parent, false)
            // Looks up every required child view; the first one missing is reported below
            var id = R.id.RLloader
            // The ?: return@run after each call leaves only this run block, not
            // onCreateViewHolder, so control reaches the throw with id still holding the failing
            // resource. A child of the wrong view type is not caught this way: the as cast throws
            // ClassCastException first.
            run {
                val rlLoader = K.z(id, view) as RelativeLayout? ?: return@run
                // Some results are checked and then dropped: the barrier, the loader animation and
                // the loader text must exist, but they are not passed to the binding.
                id = R.id.barrier
                K.z(id, view) as Barrier? ?: return@run
                id = R.id.clCardWebViewClick
                val clCardWebViewClick = K.z(id, view) as ConstraintLayout? ?: return@run
                // The inflated root must be a CardView or this cast throws. It fills two of the
                // binding's constructor arguments.
                val cardView = view as CardView
                id = R.id.ivFlashLogo
                val ivFlashLogo = K.z(id, view) as ImageView? ?: return@run
                id = R.id.laFlashCard
                val laFlashCard = K.z(id, view) as LottieAnimationView? ?: return@run
                id = R.id.llLastPageBtn
                val llLastPageBtn = K.z(id, view) as ConstraintLayout? ?: return@run
                id = R.id.loader_animation
                K.z(id, view) as LottieAnimationView? ?: return@run
                id = R.id.tvCompleted
                val tvCompleted = K.z(id, view) as TextView? ?: return@run
                id = R.id.tvKeep
                val tvKeep = K.z(id, view) as TextView? ?: return@run
                id = R.id.tvLoaderText
                K.z(id, view) as TextView? ?: return@run
                id = R.id.unlockFlashCardTv
                val unlockFlashCardTv = K.z(id, view) as TextView? ?: return@run
                id = R.id.wvTextImageData
                val wvTextImageData = K.z(id, view) as WebView? ?: return@run
                // The arguments are positional and must follow the binding constructor's parameter
                // order. Swapping two views of the same type, such as tvCompleted and tvKeep,
                // would still compile but bind the wrong widgets.
                return ImageTextViewHolder(
                    FlashCardImageTextItemBinding(
                        cardView, rlLoader, clCardWebViewClick, cardView, ivFlashLogo, laFlashCard,
                        llLastPageBtn, tvCompleted, tvKeep, unlockFlashCardTv, wvTextImageData
                    )
                )
            }
            // Reached only after a return@run. getResourceName turns the saved id into its
            // package:type/name form for the message.
            throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(id))
        }
        // Question layout, built the same way as above but with a longer list of required
        // children.
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_flash_questions, parent, false)
        // Looks up every required child view; the first one missing is reported below
        var id = R.id.btnCalculator
        run {
            // Many children here are only checked for presence, such as btnCalculator, the mark
            // and submit cards and the status TextViews. Only the values bound to vals reach the
            // binding.
            K.z(id, view) as TextView? ?: return@run
            id = R.id.btnCheck
            val btnCheck = K.z(id, view) as TextView? ?: return@run
            id = R.id.btnMark
            K.z(id, view) as TextView? ?: return@run
            id = R.id.cvDiscuss
            K.z(id, view) as CardView? ?: return@run
            id = R.id.cvMark
            K.z(id, view) as CardView? ?: return@run
            id = R.id.cvMarkedd
            K.z(id, view) as CardView? ?: return@run
            id = R.id.cvSubmit
            K.z(id, view) as CardView? ?: return@run
            id = R.id.etAnswer
            val etAnswer = K.z(id, view) as EditText? ?: return@run
            id = R.id.ivMarkFORreview
            val ivMarkFORreview = K.z(id, view) as ImageView? ?: return@run
            id = R.id.llAnswer
            val llAnswer = K.z(id, view) as LinearLayout? ?: return@run
            id = R.id.llMain
            val llMain = K.z(id, view) as LinearLayout? ?: return@run
            id = R.id.llOneTimeButtonLayout
            val llOneTimeButtonLayout = K.z(id, view) as LinearLayout? ?: return@run
            id = R.id.llOptionALayout
            val llOptionALayout = K.z(id, view) as TapAwareLinearLayout? ?: return@run
            id = R.id.llOptionBLayout
            val llOptionBLayout = K.z(id, view) as TapAwareLinearLayout? ?: return@run
            id = R.id.llOptionCLayout
            val llOptionCLayout = K.z(id, view) as TapAwareLinearLayout? ?: return@run
            id = R.id.llOptionDLayout
            val llOptionDLayout = K.z(id, view) as TapAwareLinearLayout? ?: return@run
            id = R.id.llOptionELayout
            val llOptionELayout = K.z(id, view) as TapAwareLinearLayout? ?: return@run
            id = R.id.llOptionLayout
            val llOptionLayout = K.z(id, view) as LinearLayout? ?: return@run
            id = R.id.llPracticeButtonLayout
            K.z(id, view) as LinearLayout? ?: return@run
            id = R.id.llQuesAnswer
            K.z(id, view) as LinearLayout? ?: return@run
            id = R.id.llQuestionLayout
            K.z(id, view) as LinearLayout? ?: return@run
            id = R.id.llSolution
            val llSolution = K.z(id, view) as LinearLayout? ?: return@run
            id = R.id.scrollView
            K.z(id, view) as NestedScrollView? ?: return@run
            id = R.id.solutionOptionTv
            K.z(id, view) as TextView? ?: return@run
            id = R.id.space
            // space has no cast, so a view of any type passes; only a null result stops the build.
            val space = K.z(id, view) ?: return@run
            id = R.id.tvCorrectAnswer
            val tvCorrectAnswer = K.z(id, view) as TextView? ?: return@run
            id = R.id.tvDifficultyLevel
            K.z(id, view) as TextView? ?: return@run
            id = R.id.tvLabelCorrectAnswer
            K.z(id, view) as TextView? ?: return@run
            id = R.id.tvMark
            K.z(id, view) as TextView? ?: return@run
            id = R.id.tvMultipleMsg
            val tvMultipleMsg = K.z(id, view) as TextView? ?: return@run
            id = R.id.tvOptionA
            val tvOptionA = K.z(id, view) as TextView? ?: return@run
            id = R.id.tvOptionALabel
            val tvOptionALabel = K.z(id, view) as TextView? ?: return@run
            id = R.id.tvOptionAStatus
            K.z(id, view) as TextView? ?: return@run
            id = R.id.tvOptionB
            val tvOptionB = K.z(id, view) as TextView? ?: return@run
            id = R.id.tvOptionBLabel
            val tvOptionBLabel = K.z(id, view) as TextView? ?: return@run
            id = R.id.tvOptionBStatus
            K.z(id, view) as TextView? ?: return@run
            id = R.id.tvOptionC
            val tvOptionC = K.z(id, view) as TextView? ?: return@run
            id = R.id.tvOptionCLabel
            val tvOptionCLabel = K.z(id, view) as TextView? ?: return@run
            id = R.id.tvOptionCStatus
            K.z(id, view) as TextView? ?: return@run
            id = R.id.tvOptionD
            val tvOptionD = K.z(id, view) as TextView? ?: return@run
            id = R.id.tvOptionDLabel
            val tvOptionDLabel = K.z(id, view) as TextView? ?: return@run
            id = R.id.tvOptionDStatus
            K.z(id, view) as TextView? ?: return@run
            id = R.id.tvOptionE
            val tvOptionE = K.z(id, view) as TextView? ?: return@run
            id = R.id.tvOptionELabel
            val tvOptionELabel = K.z(id, view) as TextView? ?: return@run
            id = R.id.tvOptionEStatus
            K.z(id, view) as TextView? ?: return@run
            id = R.id.tvQuestion
            val tvQuestion = K.z(id, view) as TextView? ?: return@run
            id = R.id.tvQuestionNo
            K.z(id, view) as TextView? ?: return@run
            id = R.id.tvSeeMore
            K.z(id, view) as TextView? ?: return@run
            id = R.id.tvSubmit
            K.z(id, view) as TextView? ?: return@run
            id = R.id.tvmarked
            K.z(id, view) as TextView? ?: return@run
            id = R.id.wvOptionA
            val wvOptionA = K.z(id, view) as WebView? ?: return@run
            id = R.id.wvOptionB
            val wvOptionB = K.z(id, view) as WebView? ?: return@run
            id = R.id.wvOptionC
            val wvOptionC = K.z(id, view) as WebView? ?: return@run
            id = R.id.wvOptionD
            val wvOptionD = K.z(id, view) as WebView? ?: return@run
            id = R.id.wvOptionE
            val wvOptionE = K.z(id, view) as WebView? ?: return@run
            id = R.id.wvQuestion
            val wvQuestion = K.z(id, view) as WebView? ?: return@run
            id = R.id.wvSolution
            val wvSolution = K.z(id, view) as WebView? ?: return@run
            // The root is cast after every child check, so a missing child is reported before a
            // wrong root type.
            val cardView = view as CardView
            // The arguments are positional and must follow ItemFlashQuestionsBinding's constructor
            // order.
            return QuestionViewHolder(
                ItemFlashQuestionsBinding(
                    cardView, btnCheck, etAnswer, ivMarkFORreview,
                    llAnswer, llMain, llOneTimeButtonLayout, llOptionALayout,
                    llOptionBLayout, llOptionCLayout, llOptionDLayout, llOptionELayout,
                    llOptionLayout, llSolution, space, tvCorrectAnswer, tvMultipleMsg,
                    tvOptionA, tvOptionALabel, tvOptionB, tvOptionBLabel, tvOptionC,
                    tvOptionCLabel, tvOptionD, tvOptionDLabel, tvOptionE, tvOptionELabel,
                    tvQuestion, wvOptionA, wvOptionB, wvOptionC, wvOptionD,
                    wvOptionE, wvQuestion, wvSolution
                )
            )
        }
        // Same message path as the content-slide case; it names the last id assigned.
        throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(id))
    }


    /**
     * Dispatches on the holder's view type, not on the record, so it relies on getItemViewType
     * having given this position the same type when the holder was created.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder.itemViewType) {
            1 -> {
                // A null list or null record at this position leaves the holder showing whatever
                // it last bound.
                flashCards?.get(position)?.let { item ->
                    (holder as ImageTextViewHolder).bind(item, position)
                }
            }

            2 -> {
                // A missing question record returns early, and none of the views below are reset
                // in that case.
                val model = flashCards?.get(position) ?: return
                val viewHolder = holder as QuestionViewHolder
                // questionType selects the answer controls: types 1 and 2 hide the text field, and
                // types 3 to 5 show it with different keyboards. Any other value leaves these
                // controls as the recycled holder had them.
                val type = model.questionType

                // Listeners are set on every bind, which replaces any listener left on a recycled
                // holder.
                viewHolder.binding.actionView.setOnClickListener(AdapterClickListener(this,6))
                // The spacer shows for every type except 2, including null and unknown types.
                if(type!=2){
                    viewHolder.binding.space.visibility = View.VISIBLE
                }else{
                    viewHolder.binding.space.visibility = View.GONE

                }
                val llOneTimeButtonLayout = viewHolder.binding.llOneTimeButtonLayout
                val llPracticeButtonLayout = viewHolder.binding.llPracticeButtonLayout
                val btnCheck = viewHolder.binding.btnCheck
                val answerTv = viewHolder.binding.etAnswer
                // Type 1 shows the practice buttons only: no Check button, no text field and no
                // one-time buttons.
                if (type == 1) {
                    Log.d("TAG", "bind: ........1")
                    btnCheck.visibility = View.GONE
                    llPracticeButtonLayout.visibility = View.VISIBLE
                    answerTv.visibility = View.GONE
                    llOneTimeButtonLayout.visibility = View.GONE
                }else if (type == 2){
                    Log.d("TAG", "bind: ........2")
                    btnCheck.visibility = View.VISIBLE
                    llPracticeButtonLayout.visibility = View.VISIBLE
                    answerTv.visibility = View.GONE
                    llOneTimeButtonLayout.visibility = View.VISIBLE

                    val solution = model.solution
                    // Only a non-null empty solution hides llSolution; a null solution leaves it
                    // unchanged. No line in this method sets it back to VISIBLE, so a holder
                    // recycled from an empty-solution row keeps it hidden.
                    if (solution != null&&solution.length == 0) {
                        viewHolder.binding.llSolution.visibility = View.GONE
                    }

                }

                else if (type == 3) {
                    Log.d("TAG", "bind: -------3")
                    btnCheck.visibility = View.GONE
                    llPracticeButtonLayout.visibility = View.GONE
                    answerTv.visibility = View.VISIBLE
                    llOneTimeButtonLayout.visibility = View.VISIBLE
                    // Type 3 is free text entry with the plain text keyboard.
                    answerTv.inputType = InputType.TYPE_CLASS_TEXT
                    val solution = model.solution
                    if (solution != null&&solution.length == 0) {
                        viewHolder.binding.llSolution.visibility = View.GONE
                    }
                    // llAnswer is hidden for types 3 to 5 and is not touched for types 1 and 2.
                    viewHolder.binding.llAnswer.visibility = View.GONE

                }
                else if (type == 4) {
                    Log.d("TAG", "bind: -------4")
                    btnCheck.visibility = View.GONE
                    llPracticeButtonLayout.visibility = View.GONE
                    answerTv.visibility = View.VISIBLE
                    llOneTimeButtonLayout.visibility = View.VISIBLE
                    val solution = model.solution
                    if (solution != null&&solution.length == 0) {
                        viewHolder.binding.llSolution.visibility = View.GONE
                    }
                    answerTv.inputType = InputType.TYPE_CLASS_NUMBER
                    answerTv.inputType = InputType.TYPE_NUMBER_FLAG_DECIMAL
                    // getInstance(true, true) accepts digits plus a sign and a decimal point, so
                    // "-2.5" can be typed.
                    answerTv.keyListener =
                        DigitsKeyListener.getInstance(true, true)
                    viewHolder.binding.llAnswer.visibility = View.GONE
                }
                else if (type == 5) {
                    Log.d("TAG", "bind: -------5")
                    btnCheck.visibility = View.GONE
                    llPracticeButtonLayout.visibility = View.GONE
                    answerTv.visibility = View.VISIBLE
                    llOneTimeButtonLayout.visibility = View.VISIBLE
                    val solution = model.solution
                    if (solution != null&&solution.length == 0) {
                        viewHolder.binding.llSolution.visibility = View.GONE
                    }
                    answerTv.inputType = InputType.TYPE_CLASS_NUMBER
                    answerTv.inputType = InputType.TYPE_NUMBER_FLAG_DECIMAL
                    // Type 5 accepts exactly these characters: digits, '.' and ','. There is no
                    // sign, so "3,5" can be typed but "-3" cannot.
                    answerTv.keyListener =
                        DigitsKeyListener.getInstance("0123456789.,")
                    viewHolder.binding.llAnswer.visibility = View.GONE
                }

                // TextUtils.isEmpty treats null and "" alike. In both cases neither question view
                // is touched, and the recycled content stays.
                if (!TextUtils.isEmpty(model.question)) {
                    val questionText = model.question
                    val wvQuestion = viewHolder.binding.wvQuestion
                    val tvQuestion = viewHolder.binding.tvQuestion
                    // These are plain, case-sensitive substring checks: "<img" or "<ol" anywhere
                    // in the text sends the question to the WebView, and "<OL" does not.
                    if (questionText != null &&
                        (questionText.contains("<img") || questionText.contains(
                            "<ol"
                        ))
                    ) {
                        tvQuestion.visibility = View.GONE
                        wvQuestion.visibility = View.VISIBLE
                        // The question is wrapped twice: first in the dialog-colored document from
                        // wrapHtmlWithDialogBg, then in <b>…</b>, so the <b> sits outside that
                        // document's html tags. Each "<img " gains an inline style that caps its
                        // width at the view and gives it a white backdrop.
                        wvQuestion.loadDataWithBaseURL(
                            "",
                            "<b>" + wrapHtmlWithDialogBg(
                                this,
                                (model.question!!
                                    .replace("<img ".toRegex(),
                                        "<img style='max-width: 100%; background-color:#FFFFFF' ").replace(
                                        "\"".toRegex(),
                                        "\""
                                    ))
                            ) + "</b>",
                            "text/html; charset=utf-8",
                            "UTF-8",
                            ""
                        )
                        wvQuestion.webViewClient = ImageWebViewClient()

                    } else {
                        // A subscript switches the question to Roboto Black; without one, it
                        // takes Lato Black.
                        if (questionText != null && questionText.contains("<sub>")) {
                            tvQuestion.typeface = robotoBlackFont
                        } else {
                            tvQuestion.typeface = blackFont
                        }
                        tvQuestion.visibility = View.VISIBLE
                        wvQuestion.visibility = View.GONE
                        // Each <sub> and <sup> body is wrapped in two <small> tags so that scripts
                        // render smaller than the base text. For example, "H<sub>2</sub>O" becomes
                        // "H<sub><small><small>2</small></small></sub>O".
                        try {
                            val questionTxt = CommonUtil.fromHtml(
                                model.question
                                    ?.replace("<sub>".toRegex(), "<sub><small><small>")
                                    ?.replace("</sub>".toRegex(), "</small></small></sub>")
                                    ?.replace("<sup>".toRegex(), "<sup><small><small>")
                                    ?.replace("</sup>".toRegex(), "</small></small></sup>")
                            )
                            // trimSpanned receives the full length of the converted text, and its
                            // result is copied into a SpannableStringBuilder before display.
                            tvQuestion.text = SpannableStringBuilder(
                                CommonUtil.trimSpanned(
                                    questionTxt,
                                    questionTxt.length
                                )
                            )
                        } catch (e: java.lang.Exception) {
                            // On any exception the question is shown converted as it is, without
                            // shrinking the scripts or trimming.
                            tvQuestion.text = CommonUtil.fromHtml(model.question)
                        }
                    }
                }

                // Option A
                if (TextUtils.isEmpty(model.optionA)) {
                    // An empty option hides its whole row, which also takes it out of tapping.
                    viewHolder.binding.llOptionALayout.visibility = View.GONE
                } else {
                    val optionAText = model.optionA
                    val wvOptionA = viewHolder.binding.wvOptionA
                    val tvOptionA = viewHolder.binding.tvOptionA
                    // Options switch to a WebView only for "<img". Unlike the question, "<ol"
                    // stays in the TextView.
                    if (optionAText != null && optionAText.contains("<img")) {
                        viewHolder.binding.llOptionALayout.visibility = View.VISIBLE
                        tvOptionA.visibility = View.GONE
                        wvOptionA.visibility = View.VISIBLE
                        // Options use the black-background wrapper with white text, inside <p>.
                        // Their image tags are not restyled the way the question's are.
                        val htmlText = "<p>" + wrapHtmlWithBlackBg(
                            this,
                            model.optionA
                        ) + "</p>"
                        viewHolder.binding.wvOptionA.loadDataWithBaseURL(
                            "",
                            htmlText,
                            "text/html; charset=utf-8",
                            "UTF-8",
                            ""
                        )
                        // The long-press handler goes on the WebView. The text path sets none, but
                        // a recycled holder keeps this one on its WebView.
                        wvOptionA.setOnLongClickListener(ImageLongClickListener())
                    } else {
                        viewHolder.binding.llOptionALayout.visibility = View.VISIBLE
                        tvOptionA.visibility = View.VISIBLE
                        wvOptionA.visibility = View.GONE
                        var optionAHtml = model.optionA
                        // Newlines and every tag starting with <p or <br are stripped, opening or
                        // closing and with any attributes, and then the scripts are shrunk as in
                        // the question. For example, "<p>x<sup>2</sup></p>\n" becomes
                        // "x<sup><small><small>2</small></small></sup>". The pattern also removes
                        // any other tag whose name starts with p, such as <pre>.
                        optionAHtml = optionAHtml?.replace("\n".toRegex(), "")
                            ?.replace("</*p.*?>".toRegex(), "")?.replace("</*br.*?>".toRegex(), "")
                            ?.replace("<sub>".toRegex(), "<sub><small><small>")
                            ?.replace("</sub>".toRegex(), "</small></small></sub>")
                            ?.replace("<sup>".toRegex(), "<sup><small><small>")
                            ?.replace("</sup>".toRegex(), "</small></small></sup>")
                        // The typeface switches to Roboto only when a subscript is present;
                        // otherwise it is Lato.
                        if (optionAHtml != null && optionAHtml.contains("<sub>")) {
                            tvOptionA.typeface = robotoRegularFont
                        } else {
                            tvOptionA.typeface = regularFont
                        }
                        tvOptionA.text = CommonUtil.fromHtml(optionAHtml)
                    }
                }

                // Option B
                if (TextUtils.isEmpty(model.optionB)) {
                    viewHolder.binding.llOptionBLayout.visibility = View.GONE
                } else {
                    Log.d("TAG", "bind: opt2")
                    viewHolder.binding.llOptionBLayout.visibility = View.VISIBLE
                    val optionBText = model.optionB
                    val wvOptionB = viewHolder.binding.wvOptionB
                    val tvOptionB = viewHolder.binding.tvOptionB
                    // Same branching as option A, except that llOptionBLayout is made visible
                    // before the split and is shared by both paths.
                    if (optionBText != null && optionBText.contains("<img")) {
                        tvOptionB.visibility = View.GONE
                        wvOptionB.visibility = View.VISIBLE
                        viewHolder.binding.wvOptionB.loadDataWithBaseURL(
                            "",
                            "<p>" + wrapHtmlWithBlackBg(
                                this,
                                model.optionB
                            ) + "</p>",
                            "text/html; charset=utf-8",
                            "UTF-8",
                            ""
                        )
                        wvOptionB.setOnLongClickListener(ImageLongClickListener())
                    } else {
                        Log.d("TAG", "bind: ...........opt2 else...")
                        val optionBHtml = model.optionB
                            ?.replace("\n".toRegex(), "")
                            ?.replace("</*p.*?>".toRegex(), "")?.replace("</*br.*?>".toRegex(), "")
                            ?.replace("<sub>".toRegex(), "<sub><small><small>")
                            ?.replace("</sub>".toRegex(), "</small></small></sub>")
                            ?.replace("<sup>".toRegex(), "<sup><small><small>")
                            ?.replace("</sup>".toRegex(), "</small></small></sup>")
                        if (optionBHtml != null && optionBHtml.contains("<sub>")) {
                            tvOptionB.typeface = robotoRegularFont
                        } else {
                            tvOptionB.typeface = regularFont
                        }
                        tvOptionB.text = CommonUtil.fromHtml(optionBHtml)
                        tvOptionB.visibility = View.VISIBLE
                        wvOptionB.visibility = View.GONE
                    }
                }

                // Option C
                if (TextUtils.isEmpty(model.optionC)) {
                    Log.d("TAG", "bind: ...llOptionCLayout___ELSE........")
                    viewHolder.binding.llOptionCLayout.visibility = View.GONE
                } else {
                    viewHolder.binding.llOptionCLayout.visibility = View.VISIBLE
                    Log.d("TAG", "bind: opt3")
                    val optionCText = model.optionC
                    val wvOptionC = viewHolder.binding.wvOptionC
                    val tvOptionC = viewHolder.binding.tvOptionC
                    if (optionCText != null && optionCText.contains("<img")) {
                        tvOptionC.visibility = View.GONE
                        wvOptionC.visibility = View.VISIBLE
                        viewHolder.binding.wvOptionC.loadDataWithBaseURL(
                            "",
                            "<p>" + wrapHtmlWithBlackBg(
                                this,
                                model.optionC
                            ) + "</p>",
                            "text/html; charset=utf-8",
                            "UTF-8",
                            ""
                        )
                        wvOptionC.setOnLongClickListener(ImageLongClickListener())
                    } else {
                        Log.d("TAG", "bind: opt3 else")
                        // Same strip-and-shrink chain as options A and B. Keep all five options in
                        // step when changing one of them.
                        val optionCHtml = model.optionC
                            ?.replace("\n".toRegex(), "")
                            ?.replace("</*p.*?>".toRegex(), "")?.replace("</*br.*?>".toRegex(), "")
                            ?.replace("<sub>".toRegex(), "<sub><small><small>")
                            ?.replace("</sub>".toRegex(), "</small></small></sub>")
                            ?.replace("<sup>".toRegex(), "<sup><small><small>")
                            ?.replace("</sup>".toRegex(), "</small></small></sup>")
                        if (optionCHtml != null && optionCHtml.contains("<sub>")) {
                            tvOptionC.typeface = robotoRegularFont
                        } else {
                            tvOptionC.typeface = regularFont
                        }
                        tvOptionC.visibility = View.VISIBLE
                        tvOptionC.text = CommonUtil.fromHtml(optionCHtml)
                        wvOptionC.visibility = View.GONE
                    }
                }

                // Option D
                if (TextUtils.isEmpty(model.optionD)) {
                    Log.d("TAG", "bind: ;...........llOptionDLayout__ELSE..")
                    viewHolder.binding.llOptionDLayout.visibility = View.GONE
                } else {
                    Log.d("TAG", "bind: .......opt4")
                    viewHolder.binding.llOptionDLayout.visibility = View.VISIBLE
                    val optionDText = model.optionD
                    val wvOptionD = viewHolder.binding.wvOptionD
                    val tvOptionD = viewHolder.binding.tvOptionD
                    if (optionDText != null && optionDText.contains("<img")) {
                        tvOptionD.visibility = View.GONE
                        wvOptionD.visibility = View.VISIBLE
                        viewHolder.binding.wvOptionD.loadDataWithBaseURL(
                            "",
                            "<p>" + wrapHtmlWithBlackBg(
                                this,
                                model.optionD
                            ) + "</p>",
                            "text/html; charset=utf-8",
                            "UTF-8",
                            ""
                        )
                        wvOptionD.setOnLongClickListener(ImageLongClickListener())
                    } else {
                        Log.d("TAG", "bind: .....opt4 else")
                        tvOptionD.visibility = View.VISIBLE
                        wvOptionD.visibility = View.GONE
                        // Option D does the same cleanup in two assignments, stripping first and
                        // shrinking scripts second. The result equals the single chain used for B
                        // and C.
                        var optionDHtml = model.optionD
                        optionDHtml = optionDHtml?.replace("\n".toRegex(), "")?.replace(
                            "</*p.*?>".toRegex(),
                            ""
                        )?.replace("</*br.*?>".toRegex(), "")
                        optionDHtml = optionDHtml?.replace("<sub>".toRegex(), "<sub><small><small>")
                            ?.replace("</sub>".toRegex(), "</small></small></sub>")
                            ?.replace("<sup>".toRegex(), "<sup><small><small>")
                            ?.replace("</sup>".toRegex(), "</small></small></sup>")
                        if (optionDHtml!=null && optionDHtml.contains("<sub>")) {
                            tvOptionD.typeface = robotoRegularFont
                        } else {
                            tvOptionD.typeface = regularFont
                        }
                        tvOptionD.text = CommonUtil.fromHtml(optionDHtml)
                    }
                }

                // Option E
                if (TextUtils.isEmpty(model.optionE)) {
                    viewHolder.binding.llOptionELayout.visibility = View.GONE
                } else {
                    Log.d("TAG", "bind: ....opt5")
                    viewHolder.binding.llOptionELayout.visibility = View.VISIBLE
                    val optionEText = model.optionE
                    val wvOptionE = viewHolder.binding.wvOptionE
                    val tvOptionE = viewHolder.binding.tvOptionE
                    if (optionEText != null && optionEText.contains("<img")) {
                        tvOptionE.visibility = View.GONE
                        wvOptionE.visibility = View.VISIBLE
                        viewHolder.binding.wvOptionE.loadDataWithBaseURL(
                            "",
                            "<p>" + wrapHtmlWithBlackBg(
                                this,
                                model.optionE
                            ) + "</p>",
                            "text/html; charset=utf-8",
                            "UTF-8",
                            ""
                        )
                        wvOptionE.setOnLongClickListener(ImageLongClickListener())
                    } else {
                        Log.d("TAG", "bind: opt5__else")
                        tvOptionE.visibility = View.VISIBLE
                        wvOptionE.visibility = View.GONE
                        var optionEHtml = model.optionE
                        // Same two-step cleanup as option D.
                        optionEHtml = optionEHtml?.replace("\n".toRegex(), "")?.replace(
                            "</*p.*?>".toRegex(),
                            ""
                        )?.replace("</*br.*?>".toRegex(), "")
                        optionEHtml = optionEHtml?.replace("<sub>".toRegex(), "<sub><small><small>")
                            ?.replace("</sub>".toRegex(), "</small></small></sub>")
                            ?.replace("<sup>".toRegex(), "<sup><small><small>")
                            ?.replace("</sup>".toRegex(), "</small></small></sup>")
                        if (optionEHtml!=null && optionEHtml.contains("<sub>")) {
                            tvOptionE.typeface = robotoRegularFont
                        } else {
                            tvOptionE.typeface = regularFont
                        }
                        tvOptionE.text = CommonUtil.fromHtml(optionEHtml)
                    }
                }
                // The A and D listeners take an extra trailing 0 that B, C and E do not. All five
                // get the same type, holder and model, so a tap sees the record bound at this
                // moment.
                viewHolder.binding.llOptionALayout.setOnClickListener(OptionAClickListener(this,type,viewHolder, model, 0))

                viewHolder.binding.llOptionBLayout.setOnClickListener(OptionBClickListener(this,type,viewHolder, model))
                viewHolder.binding.llOptionCLayout.setOnClickListener(OptionCClickListener(this,type,viewHolder, model))
                viewHolder.binding.llOptionDLayout.setOnClickListener(OptionDClickListener(this,type,viewHolder, model, 0))
                viewHolder.binding.llOptionELayout.setOnClickListener(OptionEClickListener(this,type,viewHolder, model))
                // submitView's listener receives this holder, the model and 1.
                viewHolder.binding.submitView.setOnClickListener(QuestionClickListener(this,viewHolder, model,1))
            }
        }
    }

    /**
     * Holds the question binding and the two highlighters. highlightMultipleAnswers combines them
     * using the adapter's shared userAnswers.
     */
    inner class QuestionViewHolder(val binding: ItemFlashQuestionsBinding) : RecyclerView.ViewHolder(binding.rootView) {

        /**
         * Marks one option by its lowercase letter: a green-border background on the row and a
         * tick drawable at the right end of its TextView. An uppercase letter, any other string or
         * null changes nothing.
         */
        fun highlightCorrectOption(correctAnswer: String?) {

            Log.d("TAG", "selectTheBackGroundColorOfCorrectAnswer: ........" + correctAnswer)
            when (correctAnswer) {
                "a" -> {
                    // getDrawable(id, null) loads the drawable without a theme, so theme
                    // attributes inside the drawable are not resolved.
                    binding.llOptionALayout.setBackground(
                        context.resources.getDrawable(
                            R.drawable.green_border_new, null
                        )
                    )

                    // The four ints are the left, top, right and bottom drawable ids, where 0
                    // means none. Only the right slot gets the tick, and any drawable in the other
                    // three slots is cleared.
                    binding.tvOptionA.setCompoundDrawablesWithIntrinsicBounds(
                        0, 0, R.drawable.ic_tickrightoption, 0
                    )
                }

                "b" -> {
                    binding.llOptionBLayout.setBackground(
                        context.resources.getDrawable(
                            R.drawable.green_border_new, null
                        )
                    )
                    binding.tvOptionB.setCompoundDrawablesWithIntrinsicBounds(
                        0, 0, R.drawable.ic_tickrightoption, 0
                    )
                }

                "c" -> {
                    binding.llOptionCLayout.setBackground(
                        context.resources.getDrawable(
                            R.drawable.green_border_new, null
                        )
                    )
                    binding.tvOptionC.setCompoundDrawablesWithIntrinsicBounds(
                        0, 0, R.drawable.ic_tickrightoption, 0
                    )
                }

                "d" -> {
                    binding.llOptionDLayout.setBackground(
                        context.resources.getDrawable(
                            R.drawable.green_border_new, null
                        )
                    )
                    binding.tvOptionD.setCompoundDrawablesWithIntrinsicBounds(
                        0, 0, R.drawable.ic_tickrightoption, 0
                    )
                }

                "e" -> {
                    binding.llOptionELayout.setBackground(
                        context.resources.getDrawable(
                            R.drawable.green_border_new, null
                        )
                    )
                    binding.tvOptionE.setCompoundDrawablesWithIntrinsicBounds(
                        0, 0, R.drawable.ic_tickrightoption, 0
                    )
                }

            }
        }

        /**
         * Splits the correct letters on commas without trimming, so "a,c" gives "a" and "c" but
         * "a, c" gives " c", which matches no option. Each correct letter is removed from
         * userAnswers and painted green, and whatever remains is painted red. For example,
         * userAnswers [a, b] with "a,c" paints A and C green and B red, leaving [b]. remove drops
         * one occurrence, so a duplicated pick stays and turns red over green.
         */
        fun highlightMultipleAnswers(correctAnswer: String?) {
            val correctLetters = correctAnswer?.split(',')
            Log.d(
                "TAG",
                "setMultipleOptionBackGround: " + userAnswers + ".............." + correctLetters + "...."
            )
            // A null correctAnswer skips the green pass, so every stored pick is painted red.
            if (correctLetters != null) {

                Log.d("TAG", "setMultipleOptionBackGround: .correcAns != null...")
                for (letter in correctLetters) {
                    userAnswers.remove(letter)
                    highlightCorrectOption(letter)
                }
            }
            Log.d("TAG", "setMultipleOptionBackGround:.listOfUserAnswer.." + userAnswers)
            // The list is left holding the wrong picks; nothing here clears it.
            for (letter in userAnswers) {
                highlightWrongOption(letter)
            }
        }

        /**
         * Red counterpart of highlightCorrectOption. It handles the same letters and sets the red
         * rounded background and the wrong-option drawable on the right.
         */
        private fun highlightWrongOption(wrongAnswer: String) {
            Log.d("TAG", "selectTheBackGroundColorOfCorrectAnswer: ........" + wrongAnswer)
            when (wrongAnswer) {
                "a" -> {
                    binding.llOptionALayout.setBackground(
                        context.resources.getDrawable(
                            R.drawable.button_rounded_corner_red_new, null
                        )
                    )
                    binding.tvOptionA.setCompoundDrawablesWithIntrinsicBounds(
                        0, 0, R.drawable.ic_tickwrongoption, 0
                    )
                }

                "b" -> {
                    binding.llOptionBLayout.setBackground(
                        context.resources.getDrawable(
                            R.drawable.button_rounded_corner_red_new, null
                        )
                    )
                    binding.tvOptionB.setCompoundDrawablesWithIntrinsicBounds(
                        0, 0, R.drawable.ic_tickwrongoption, 0
                    )
                }

                "c" -> {
                    binding.llOptionCLayout.setBackground(
                        context.resources.getDrawable(
                            R.drawable.button_rounded_corner_red_new, null
                        )
                    )
                    binding.tvOptionC.setCompoundDrawablesWithIntrinsicBounds(
                        0, 0, R.drawable.ic_tickwrongoption, 0
                    )
                }

                "d" -> {
                    binding.llOptionDLayout.setBackground(
                        context.resources.getDrawable(
                            R.drawable.button_rounded_corner_red_new, null
                        )
                    )
                    binding.tvOptionD.setCompoundDrawablesWithIntrinsicBounds(
                        0, 0, R.drawable.ic_tickwrongoption, 0
                    )
                }

                "e" -> {
                    binding.llOptionELayout.setBackground(
                        context.resources.getDrawable(
                            R.drawable.button_rounded_corner_red_new, null
                        )
                    )
                    binding.tvOptionE.setCompoundDrawablesWithIntrinsicBounds(
                        0, 0, R.drawable.ic_tickwrongoption, 0
                    )
                }
            }
        }
    }

    /**
     * Renders one content slide into the WebView, or the completion screen when the last-index
     * check below matches.
     */
    inner class ImageTextViewHolder(val binding:FlashCardImageTextItemBinding) : RecyclerView.ViewHolder(binding.rootView) {

        /**
         * The steps run in this order: loader toggle, logo, listeners, HTML sizing and theming,
         * the WebView load, and finally the completion-screen switch, which can hide the WebView
         * just loaded.
         */
        fun bind(record: FlashCardSlidesRecord, position: Int) {
            binding.wvTextImageData.setScrollbarFadingEnabled(true)
            // Only exactly "Loader" (case-sensitive) marks a placeholder slide. content must be
            // non-null: null passes this check as false and then the !! below throws.
            val loader = record.content.equals("Loader", ignoreCase = false)
            if (loader) {
                binding.clCardWebViewClick.visibility = View.GONE
                binding.RLloader.visibility = View.VISIBLE
            } else {
                binding.RLloader.visibility = View.GONE
                binding.clCardWebViewClick.visibility = View.VISIBLE
            }
            // The logo shows only at position 0.
            if (position == 0) {
                binding.ivFlashLogo.visibility = View.VISIBLE
            } else {
                binding.ivFlashLogo.visibility = View.GONE
            }

            // Both listeners carry the adapter position captured at bind time.
            binding.flashCardView.setOnClickListener(ImageCardClickListener(this@FlashCardAdapter, position, 0))
            binding.wvTextImageData.setOnTouchListener(FlashCardTouchListener(this@FlashCardAdapter, position))

            record.content!!.let {

                // plainText is used only for its length, which picks the font size below. The
                // two-argument fromHtml exists from API 24 (N) onward, hence the version split.
                val plainText: String = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    Html.fromHtml(it, Html.FROM_HTML_MODE_LEGACY).toString()
                } else {
                    Html.fromHtml(it).toString()
                }

                // Every "<img " gets an inline style with a width cap and a white background,
                // written in single quotes.
                var finalHTMLString = it.replace("<img ".toRegex(), "<img style='max-width: 100%; background-color:#FFFFFF' ").replace("\"".toRegex(), "\"")

                val length: Int = plainText.length

                // The branches are tried in order and the first match wins. With an image, 1–150
                // characters give 26px and 151–250 give 20px; without one, 1–150 give 26px and
                // 151–250 give 24px. Zero or more than 250 characters keep the HTML as it is, and
                // exactly 150 lands in the first branch of its group. For example, 200 characters
                // with no image gives 24px.
                if (length > 0 && finalHTMLString.contains("<img") && plainText.length >= 1 && plainText.length <= 150) {
                    // With no "style" anywhere (any case), a centered span opens right after each
                    // <p class='flashCardTheme_text'> and closes before every </p>; the
                    // lookarounds insert text without consuming tags. The "<img " rewrite above
                    // already added a style, so image slides normally take the else path.
                    finalHTMLString = if (!finalHTMLString.contains("style", ignoreCase = true)) {
                        "(?<=<p class='flashCardTheme_text'>)".toRegex()
                            .replace(finalHTMLString, "<span style=\"font-size: 26px; display: block; text-align: center\">")
                            .replace("(?=</p>)".toRegex(), "</span>")
                    } else {
                        // This inner assignment normalizes "style =" first; the if-expression's
                        // result then replaces finalHTMLString again.
                        finalHTMLString = finalHTMLString.replace("style =", "style=")
                        // Only double-quoted style attributes are prefixed; the single-quoted
                        // image style is left alone. For example, style="font-size: 18px" becomes
                        // style="text-align: center; font-size: 26px". Every "18px" in the HTML is
                        // replaced, not only those inside style attributes.
                        if (finalHTMLString.contains("18px")) {
                            finalHTMLString.replace("style=\"", "style=\"text-align: center; ")
                                .replace("18px", "26px")
                        } else {
                            finalHTMLString.replace("style=\"", "style=\"text-align: center; font-size: 26px; ")
                        }
                    }
                } else if (length > 0 && finalHTMLString.contains("<img") && plainText.length >= 150 && plainText.length <= 250) {
                    finalHTMLString = if (!finalHTMLString.contains("style", ignoreCase = true)) {
                        "(?<=<p class='flashCardTheme_text'>)".toRegex().replace(finalHTMLString, "<span style=\"font-size: 20px; display: block; text-align: center\">").replace("(?=</p>)".toRegex(), "</span>")
                    } else {
                        finalHTMLString = finalHTMLString.replace("style =", "style=")
                        if (finalHTMLString.contains("18px")) {
                            finalHTMLString.replace("style=\"", "style=\"text-align: center; ").replace("18px", "20px")
                        } else {
                            finalHTMLString.replace("style=\"", "style=\"text-align: center; font-size: 20px; ")
                        }
                    }
                } else if (length > 0 && length >= 1 && length <= 150) {
                    finalHTMLString = if (!finalHTMLString.contains("style", ignoreCase = true)) {
                        "(?<=<p class='flashCardTheme_text'>)".toRegex().replace(finalHTMLString, "<span style=\"font-size: 26px; display: block; text-align: center\">").replace("(?=</p>)".toRegex(), "</span>")
                            .replace("font-size: 18px", "font-size: 26px")
                    } else {
                        finalHTMLString = finalHTMLString.replace("style =", "style=")
                        if (finalHTMLString.contains("18px")) {
                            finalHTMLString.replace("style=\"", "style=\"text-align: center; ")
                                .replace("18px", "26px")
                        } else {
                            finalHTMLString.replace("style=\"", "style=\"text-align: center; font-size: 26px; ")
                        }
                    }
                } else if (length > 0 && length >= 150 && length <= 250) {
                    finalHTMLString = if (!finalHTMLString.contains("style", ignoreCase = true)) {
                        "(?<=<p class='flashCardTheme_text'>)".toRegex().replace(finalHTMLString, "<span style=\"font-size: 24px; display: block; text-align: center\">").replace("(?=</p>)".toRegex(), "</span>")
                    } else {
                        finalHTMLString = finalHTMLString.replace("style =", "style=")
                        if (finalHTMLString.contains("18px")) {
                            finalHTMLString.replace("style=\"", "style=\"text-align: center; ")
                                .replace("18px", "24px")
                        } else {
                            finalHTMLString.replace("style=\"", "style=\"text-align: center; font-size: 24px; ")
                        }
                    }
                }

                Log.d("tetttt", finalHTMLString)
                // Dark mode recolors only unthemed slides, and only the exact text "color: black";
                // "color:black" is left as it is.
                if (isDarkMode) {
                    if (record.theme == null) {
                        Log.d("final is Dark", "true")
                        finalHTMLString = finalHTMLString.replace("color: black", "color: white")
                    }
                }
                Log.d("v2v2v", finalHTMLString)
                // headStyle becomes the document's head CSS, so the theme classes it defines apply
                // to the content.
                var htmlFinal: String = "<Html>\n" +
                        " <Head>" + headStyle + "</Head>\n" + "\n<body>" +
                        finalHTMLString +
                        "</body>\n" + "    \n" + "</Html>"
                // Unthemed slides get fixed container and WebView colors, and the document is
                // wrapped again by wrapHtmlWithDialogBg, which nests it inside another html and
                // body.
                if (record.theme == null) {
                    binding.clCardWebViewClick.setBackgroundColor(ContextCompat.getColor(context, R.color.dialog_white))
                    binding.wvTextImageData.setBackgroundColor(ContextCompat.getColor(context, R.color.white_only))
                    htmlFinal = wrapHtmlWithDialogBg(this@FlashCardAdapter, htmlFinal)
                } else {
                    // Themed slides read their background from headStyle: spaces are removed, then
                    // ".<theme>_parent{background-color:#RRGGBB" is searched for. For example,
                    // theme "t1" with ".t1_parent { background-color: #1A2B3C; }" yields
                    // "#1A2B3C". Only a six-digit hex color matches.
                    val bgColorName = record.theme + "_parent"
                    val pattern = Regex("\\.$bgColorName\\{background-color:(#[0-9A-Fa-f]{6})")
                    val styleText = headStyle.replace(" ", "")
                    var backgroundColor: String? = null
                    val matchResult = pattern.find(styleText)
                    if (matchResult != null) {
                        backgroundColor = matchResult.groups[1]?.value?.trim()!!
                        println("Background color of flashcardTheme_3_parent: $backgroundColor")
                    } else {
                        println("Background color not found.")
                    }
                    // With no match, both backgrounds keep whatever an earlier bind set on this
                    // recycled holder.
                    if (!TextUtils.isEmpty(backgroundColor)) {
                        binding.clCardWebViewClick.setBackgroundColor(Color.parseColor(backgroundColor))
                        binding.wvTextImageData.setBackgroundColor(Color.parseColor(backgroundColor))
                    }


                }

                // Themed slides load htmlFinal without the extra wrapper that unthemed slides get.
                binding.wvTextImageData.loadDataWithBaseURL(
                    "",
                    htmlFinal,
                    "text/html; charset=utf-8", "UTF-8", ""
                )
            }

            // Compared against the last index of flashCards, or 0 when the list is null. The equal
            // branch shows the completion screen in place of the WebView.
            if (d() == (flashCards?.size?.minus(1) ?: 0)) {
                analytics.logEvent("FlashCard_completed_scr_view", null)
                binding.wvTextImageData.visibility = View.GONE
                binding.laFlashCard.visibility = View.VISIBLE
                binding.tvKeep.visibility = View.VISIBLE
                binding.tvCompleted.visibility = View.VISIBLE
                binding.laFlashCard.animate()
                // The unlock button shows only when CommonUtil.isCourseUnlocked returns false for
                // this courseId.
                if (CommonUtil.isCourseUnlocked(userCacheManager, courseId)) {
                    binding.llLastPageBtn.visibility = View.GONE
                } else {
                    binding.llLastPageBtn.visibility = View.VISIBLE
                }
                // Both branches set every toggled view and both layout params, so a recycled
                // holder switches fully between completion and normal slides. The casts require
                // the card body's params to be FrameLayout params and the WebView's params to be
                // ConstraintLayout params.
                val params = binding.clCardWebViewClick.layoutParams as FrameLayout.LayoutParams
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT
                binding.clCardWebViewClick.layoutParams = params
                val webParams = binding.wvTextImageData.layoutParams as ConstraintLayout.LayoutParams
                // The other branch sets this same field back to PARENT_ID.
                webParams.l = ConstraintLayout.LayoutParams.UNSET
                binding.wvTextImageData.layoutParams = webParams
            } else {
                binding.wvTextImageData.visibility = View.VISIBLE
                binding.laFlashCard.visibility = View.GONE
                binding.tvKeep.visibility = View.GONE
                binding.tvCompleted.visibility = View.GONE
                binding.llLastPageBtn.visibility = View.GONE
                val params = binding.clCardWebViewClick.layoutParams as FrameLayout.LayoutParams
                // Normal slides fill the card height, while the completion screen wraps its
                // content.
                params.height = ViewGroup.LayoutParams.MATCH_PARENT
                binding.clCardWebViewClick.layoutParams = params
                val webParams = binding.wvTextImageData.layoutParams as ConstraintLayout.LayoutParams
                webParams.l = ConstraintLayout.LayoutParams.PARENT_ID
                binding.wvTextImageData.layoutParams = webParams
            }
            // Set on every bind, including non-final slides where the button row is hidden.
            binding.unlockFlashCardTv.setOnClickListener(CourseActionClickListener(this@FlashCardAdapter,4))
        }
    }

    /**
     * Single callback that receives an adapter position; the adapter keeps one in
     * positionListener.
     */
    interface OnItemSelectedListener {
        fun onItemSelected(position: Int)
    }

    companion object {

        /**
         * Returns Lato bold unless the text contains "<sub>", and Roboto bold when it does; for
         * example, "H<sub>2</sub>" gives robotoBoldFont. isEmpty covers null, so the !! is reached
         * only with a non-null string.
         */
        fun pickBoldTypeface(adapter: FlashCardAdapter, s: String?): Typeface {
            return if (TextUtils.isEmpty(s) || !s!!.contains("<sub>")) adapter.boldFont else adapter.robotoBoldFont
        }

        /**
         * Same rule as pickBoldTypeface, choosing between the two regular faces.
         */
        fun pickRegularTypeface(adapter: FlashCardAdapter, s: String?): Typeface {
            return if (TextUtils.isEmpty(s) || !s!!.contains("<sub>")) adapter.regularFont else adapter.robotoRegularFont
        }

        fun wrapHtmlWithDialogBg(adapter: FlashCardAdapter, html: String): String {
            val ctx = adapter.context
            val fontColorHex = Integer.toHexString(ContextCompat.getColor(ctx, R.color.pure_black) and 0xFFFFFF)
            val bgColorHex = Integer.toHexString(ContextCompat.getColor(ctx, R.color.dialog_white) and 0xFFFFFF)
            val str = "<html><head><style type=\"text/css\">@font-face {\n" +
                    "    font-family: MyFont;\n" +
                    "    src: url(\"file:///android_asset/fonts/lato_regular.ttf\")\n" +
                    "        } body {color: #" + fontColorHex + "; background-color: #" + bgColorHex + ";} </style></head><body>" +
                    html +
                    "</body></html>"
            // toHexString omits leading zeros, so a color whose RGB bits are all zero gives "0".
            // This replace turns "#0;" into "#000;".
            return str.replace("#0;", "#000;")
        }

        /**
         * Same document shape and black padding as wrapHtmlWithDialogBg, with white text on black.
         * A null html is inserted as the text "null".
         */
        fun wrapHtmlWithBlackBg(adapter: FlashCardAdapter, html: String?): String {
            val ctx = adapter.context
            val fontColorHex = Integer.toHexString(ContextCompat.getColor(ctx, R.color.white_only) and 0xFFFFFF)
            val bgColorHex = Integer.toHexString(ContextCompat.getColor(ctx, R.color.pure_black) and 0xFFFFFF)
            val str = "<html><head><style type=\"text/css\">@font-face {\n" +
                    "    font-family: MyFont;\n" +
                    "    src: url(\"file:///android_asset/fonts/lato_regular.ttf\")\n" +
                    "        } body {color: #" + fontColorHex + "; background-color: #" + bgColorHex + ";} </style></head><body>" +
                    html +
                    "</body></html>"
            return str.replace("#0;", "#000;")
        }

        /**
         * Leaves visible only the rows for the letters in type and index by setting every other
         * option row from A to E to GONE. For example, ("b", "d") hides A, C and E, and ("c", "c")
         * hides the other four. It never sets a row VISIBLE, and a letter outside "a" to "e" in
         * either argument hides nothing.
         */
        fun hideUnusedOptions(
            binding: ItemFlashQuestionsBinding,
            type: String,
            index: String
        ) {

            when (type) {
                "a" -> {
                    when (index) {
                        "a" -> {
                            binding.llOptionBLayout.setVisibility(View.GONE)
                            binding.llOptionCLayout.setVisibility(View.GONE)
                            binding.llOptionDLayout.setVisibility(View.GONE)
                            binding.llOptionELayout.setVisibility(View.GONE)
                        }

                        "b" -> {
                            binding.llOptionCLayout.setVisibility(View.GONE)
                            binding.llOptionDLayout.setVisibility(View.GONE)
                            binding.llOptionELayout.setVisibility(View.GONE)
                        }

                        "c" -> {
                            binding.llOptionBLayout.setVisibility(View.GONE)
                            binding.llOptionDLayout.setVisibility(View.GONE)
                            binding.llOptionELayout.setVisibility(View.GONE)
                        }

                        "d" -> {
                            binding.llOptionCLayout.setVisibility(View.GONE)
                            binding.llOptionBLayout.setVisibility(View.GONE)
                            binding.llOptionELayout.setVisibility(View.GONE)
                        }

                        "e" -> {
                            binding.llOptionCLayout.setVisibility(View.GONE)
                            binding.llOptionBLayout.setVisibility(View.GONE)
                            binding.llOptionDLayout.setVisibility(View.GONE)
                        }
                    }
                }

                "b" -> {
                    when (index) {
                        "a" -> {
                            binding.llOptionCLayout.setVisibility(View.GONE)
                            binding.llOptionDLayout.setVisibility(View.GONE)
                            binding.llOptionELayout.setVisibility(View.GONE)
                        }

                        "b" -> {
                            binding.llOptionALayout.setVisibility(View.GONE)
                            binding.llOptionCLayout.setVisibility(View.GONE)
                            binding.llOptionDLayout.setVisibility(View.GONE)
                            binding.llOptionELayout.setVisibility(View.GONE)
                        }

                        "c" -> {
                            binding.llOptionALayout.setVisibility(View.GONE)
                            binding.llOptionDLayout.setVisibility(View.GONE)
                            binding.llOptionELayout.setVisibility(View.GONE)
                        }

                        "d" -> {
                            binding.llOptionCLayout.setVisibility(View.GONE)
                            binding.llOptionALayout.setVisibility(View.GONE)
                            binding.llOptionELayout.setVisibility(View.GONE)
                        }

                        "e" -> {
                            binding.llOptionCLayout.setVisibility(View.GONE)
                            binding.llOptionALayout.setVisibility(View.GONE)
                            binding.llOptionDLayout.setVisibility(View.GONE)
                        }
                    }
                }

                "c" -> {
                    when (index) {
                        "a" -> {
                            binding.llOptionBLayout.setVisibility(View.GONE)
                            binding.llOptionDLayout.setVisibility(View.GONE)
                            binding.llOptionELayout.setVisibility(View.GONE)
                        }

                        "b" -> {
                            binding.llOptionALayout.setVisibility(View.GONE)
                            binding.llOptionDLayout.setVisibility(View.GONE)
                            binding.llOptionELayout.setVisibility(View.GONE)
                        }

                        "c" -> {
                            binding.llOptionALayout.setVisibility(View.GONE)
                            binding.llOptionBLayout.setVisibility(View.GONE)
                            binding.llOptionDLayout.setVisibility(View.GONE)
                            binding.llOptionELayout.setVisibility(View.GONE)
                        }

                        "d" -> {
                            binding.llOptionALayout.setVisibility(View.GONE)
                            binding.llOptionBLayout.setVisibility(View.GONE)
                            binding.llOptionELayout.setVisibility(View.GONE)
                        }

                        "e" -> {
                            binding.llOptionALayout.setVisibility(View.GONE)
                            binding.llOptionBLayout.setVisibility(View.GONE)
                            binding.llOptionDLayout.setVisibility(View.GONE)
                        }
                    }
                }

                "d" -> {
                    when (index) {
                        "a" -> {
                            binding.llOptionCLayout.setVisibility(View.GONE)
                            binding.llOptionBLayout.setVisibility(View.GONE)
                            binding.llOptionELayout.setVisibility(View.GONE)
                        }

                        "b" -> {
                            binding.llOptionALayout.setVisibility(View.GONE)
                            binding.llOptionCLayout.setVisibility(View.GONE)
                            binding.llOptionELayout.setVisibility(View.GONE)
                        }

                        "c" -> {
                            binding.llOptionALayout.setVisibility(View.GONE)
                            binding.llOptionBLayout.setVisibility(View.GONE)
                            binding.llOptionELayout.setVisibility(View.GONE)
                        }

                        "d" -> {
                            binding.llOptionCLayout.setVisibility(View.GONE)
                            binding.llOptionALayout.setVisibility(View.GONE)
                            binding.llOptionBLayout.setVisibility(View.GONE)
                            binding.llOptionELayout.setVisibility(View.GONE)
                        }

                        "e" -> {
                            binding.llOptionCLayout.setVisibility(View.GONE)
                            binding.llOptionBLayout.setVisibility(View.GONE)
                            binding.llOptionALayout.setVisibility(View.GONE)
                        }
                    }
                }

                "e" -> {
                    when (index) {
                        "a" -> {
                            binding.llOptionCLayout.setVisibility(View.GONE)
                            binding.llOptionDLayout.setVisibility(View.GONE)
                            binding.llOptionBLayout.setVisibility(View.GONE)
                        }

                        "b" -> {
                            binding.llOptionALayout.setVisibility(View.GONE)
                            binding.llOptionDLayout.setVisibility(View.GONE)
                            binding.llOptionCLayout.setVisibility(View.GONE)
                        }

                        "c" -> {
                            binding.llOptionALayout.setVisibility(View.GONE)
                            binding.llOptionBLayout.setVisibility(View.GONE)
                            binding.llOptionDLayout.setVisibility(View.GONE)
                        }

                        "d" -> {
                            binding.llOptionCLayout.setVisibility(View.GONE)
                            binding.llOptionBLayout.setVisibility(View.GONE)
                            binding.llOptionALayout.setVisibility(View.GONE)
                        }

                        "e" -> {
                            binding.llOptionCLayout.setVisibility(View.GONE)
                            binding.llOptionALayout.setVisibility(View.GONE)
                            binding.llOptionBLayout.setVisibility(View.GONE)
                            binding.llOptionDLayout.setVisibility(View.GONE)
                        }
                    }
                }
            }
        }
    }
}
