/*
 * Builds one scrollable page per question for a ViewPager. Each page shows lettered radio options
 * or a free-text field, chosen by the question's answer type, plus a mark checkbox and a
 * next/submit button. Taps and keystrokes write straight into the caller's Question objects, and
 * the PagerListener is told only when the user wants to move on. Every item reports POSITION_NONE,
 * so any notifyDataSetChanged call (through refresh or setUseCalculator) rebuilds all live pages
 * from the current list. A static list of weak page references lets resetScrollState reach the
 * pages that were built.
 */
package com.valmerix.b;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.valmerix.class6.R;
import com.valmerix.datamodels.Question;
import com.valmerix.util.AppUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * One page per question. The answer chosen (an option's letter for answer types 1-2, the typed
 * text for 3-5) is written into the shared Question (answerString); "Mark for review" moves a
 * one-time question to 999 (answered) or 9999. The page's button asks for the next question,
 * or, on the last page, for the submit; the submit stays paused until resumeQuestion().
 */
public class QuestionPagerAdapter extends PagerAdapter {

    /** What the pages ask the screen for. */
    public interface PagerListener {
        /**
         * Receives position + 1 of the tapped page, so the first page (position 0) passes 1.
         */
        void onNextRequested(int questionNumber);

        /**
         * Fires once, then not again until resumeQuestion clears submitPaused; last-page taps in
         * between are dropped.
         */
        void onSubmitRequested();
    }

    /**
     * Static, so resetScrollState needs no adapter instance, and weak, so the list never keeps a
     * destroyed page alive; a collected page's entry just yields null.
     */
    private static final List<WeakReference<ScrollView>> pages = new ArrayList<>();

    private final Context context;
    private final ArrayList<Question> questions;
    private final boolean reviewMode;
    private final String quizId;
    private final boolean webViewFlag;
    private PagerListener pagerListener;
    private boolean useCalculator;
    /**
     * One flag for the whole adapter: the first submit tap sets it, and only resumeQuestion clears
     * it.
     */
    private boolean submitPaused;

    public QuestionPagerAdapter(Context context, ArrayList<Question> questions, boolean reviewMode, String quizId,
                                boolean webViewFlag) {
        this.context = context;
        // Kept by reference, not copied, so refresh shows changes the caller made to this same
        // list.
        this.questions = questions;
        this.reviewMode = reviewMode;
        this.quizId = quizId;
        this.webViewFlag = webViewFlag;
    }

    /** Scrolls every page back to its top (a new page is being shown). */
    public static void resetScrollState() {
        // Entries whose page has been collected give null and are skipped.
        for (WeakReference<ScrollView> page : pages) {
            ScrollView scrollView = page.get();
            if (scrollView != null) {
                scrollView.scrollTo(0, 0);
            }
        }
    }

    public void setPagerListener(PagerListener pagerListener) {
        this.pagerListener = pagerListener;
    }

    public void setUseCalculator(boolean useCalculator) {
        this.useCalculator = useCalculator;
        // Rebuilds every page so the calculator row's visibility follows the new value; pages
        // already on screen would not change otherwise.
        notifyDataSetChanged();
    }

    /** The submit dialog was closed without submitting: the page's submit works again. */
    public void resumeQuestion() {
        submitPaused = false;
    }

    /** Rebuilds every page from the questions (after they were replaced). */
    public void refresh() {
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return questions.size();
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // Makes ViewPager destroy and re-create every page on notifyDataSetChanged, so what is
        // shown always matches the current list and flags.
        return POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // The page view itself is the key object returned by instantiateItem.
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, final int position) {
        // Inflated unattached so it can be filled first; it is added to the container just before
        // returning.
        ScrollView page = (ScrollView) LayoutInflater.from(context).inflate(R.layout.item_question_page, container, false);
        final Question question = questions.get(position);
        TextView questionText = page.findViewById(R.id.tvQuestion);
        // Numbers from 1, so position 0 shows "1. " before its text.
        questionText.setText(AppUtils.fromHtml((position + 1) + ". " + question.getQuestion()));
        page.findViewById(R.id.tvCalculator).setVisibility(useCalculator ? View.VISIBLE : View.GONE);

        RadioGroup optionsGroup = page.findViewById(R.id.rgOptions);
        EditText answerInput = page.findViewById(R.id.etAnswer);
        if (question.getAnswerType() == 1 || question.getAnswerType() == 2) {
            answerInput.setVisibility(View.GONE);
            // A null options list gives an empty group instead of an exception.
            List<String> options = question.getOptions() == null ? new ArrayList<String>() : question.getOptions();
            for (int i = 0; i < options.size(); i++) {
                // Option i gets the letter 'A' + i, so i = 2 gives "C".
                final String letter = String.valueOf((char) ('A' + i));
                RadioButton option = new RadioButton(context);
                // Each added button needs its own id for the RadioGroup to keep just one of them
                // checked.
                option.setId(View.generateViewId());
                option.setText(letter + ") " + options.get(i));
                // Case is ignored, so a stored "c" checks option C; with no stored answer every
                // option starts unchecked.
                option.setChecked(letter.equalsIgnoreCase(question.getAnswerString()));
                // A click listener rather than a checked-change listener, so neither the restore
                // above nor the group's own unchecking records an answer.
                option.setOnClickListener(v -> question.markAnswer(letter));
                optionsGroup.addView(option);
            }
        } else {
            optionsGroup.setVisibility(View.GONE);
            // Filled before the watcher is added, so restoring the saved text never calls
            // editTextAnswer.
            answerInput.setText(question.getAnswerString());
            answerInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Runs after every edit with the whole current text, including "" once
                    // everything is deleted.
                    question.editTextAnswer(s.toString());
                }
            });
        }

        CheckBox markBox = page.findViewById(R.id.cbMark);
        if (reviewMode) {
            markBox.setVisibility(View.GONE);
        } else {
            // Checked before its listener is set, so restoring the mark leaves the state
            // unchanged.
            markBox.setChecked(question.getState() == 999 || question.getState() == 9999);
            markBox.setOnCheckedChangeListener((box, marked) -> {
                // Judged at the moment of toggling: marking with answer "B" gives 999, and
                // unmarking with no answer gives 9.
                boolean answered = !TextUtils.isEmpty(question.getAnswerString());
                if (marked) {
                    question.setState(answered ? 999 : 9999);
                } else {
                    question.setState(answered ? 99 : 9);
                }
            });
        }

        Button actionButton = page.findViewById(R.id.btnNextQuestion);
        // Fixed when the page is built; a change in list size reaches the pages through the
        // rebuild on notifyDataSetChanged.
        final boolean last = position == questions.size() - 1;
        actionButton.setText(last ? R.string.submit : R.string.next);
        actionButton.setOnClickListener(v -> {
            if (pagerListener == null) {
                return;
            }
            if (!last) {
                pagerListener.onNextRequested(position + 1);
            } else if (!submitPaused) {
                // Set before calling out, so a quick second tap is ignored until resumeQuestion.
                submitPaused = true;
                pagerListener.onSubmitRequested();
            }
        });

        pages.add(new WeakReference<>(page));
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // Only detaches the view; its weak entry in pages stays until the view is collected.
        container.removeView((View) object);
    }
}
