/*
 * Lists one course's contents in a RecyclerView and sends each tap to a screen chosen by the
 * item's type. An item whose type is "test", in any letter case, opens TestActivity with its id as
 * quizGuid, plus the whole list serialised to JSON and the tapped index. Every other type opens
 * ContentPageActivity by conId. Both intents also carry the course and category strings given to
 * the constructor.
 */
package com.valmerix.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.valmerix.activity.ContentPageActivity;
import com.valmerix.activity.TestActivity;
import com.valmerix.class6.R;
import com.valmerix.datamodels.CourseContentList;

import java.util.ArrayList;

/**
 * A course's contents: one title a row. A tap opens a test in the test screen, with the contents and
 * its index for Previous / Up next, and a document or video in the content page.
 */
public class CourseContentAdapter extends RecyclerView.Adapter<CourseContentAdapter.Holder> {

    private final Context context;
    private final ArrayList<CourseContentList> contents;
    private final String courseId;
    private final String baseCourseId;
    private final String catId;
    private final String catName;
    private final String catNameCrumb;
    private final String source;

    /**
     * All strings pass unchanged to the opened screens; source is sent only to the content page,
     * as its click_src extra.
     */
    public CourseContentAdapter(Context context, ArrayList<CourseContentList> contents, String courseId, String baseCourseId,
                                String catId, String catName, String catNameCrumb, String source) {
        this.context = context;
        this.contents = contents;
        this.courseId = courseId;
        this.baseCourseId = baseCourseId;
        this.catId = catId;
        this.catName = catName;
        this.catNameCrumb = catNameCrumb;
        this.source = source;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_title_row, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        CourseContentList content = contents.get(position);
        holder.title.setText(content.getTitle());
        holder.itemView.setOnClickListener(v -> {
            Intent intent;
            // Putting the literal first means a null type counts as not a test, so such an item
            // opens the content page.
            if ("test".equalsIgnoreCase(content.getType())) {
                intent = new Intent(context, TestActivity.class);
                // A test's conId is sent as a string under quizGuid, the same form that
                // contentPages gives tests.
                intent.putExtra("quizGuid", String.valueOf(content.getConId()));
                intent.putExtra("name", content.getTitle());
                intent.putExtra("secondAttempt", content.isAttempted());
                // The JSON array keeps the order of contents, so position indexes into it; e.g.
                // tapping row 2 of five sends the five-entry array and 2.
                intent.putExtra("docsVideosList", contentPages());
                intent.putExtra("position", position);
            } else {
                intent = new Intent(context, ContentPageActivity.class);
                intent.putExtra("conId", content.getConId());
                intent.putExtra("contentType", content.getType());
                intent.putExtra("click_src", source);
            }
            // These extras are set after the branch, so both screens receive the same course and
            // category extras.
            intent.putExtra("courseId", courseId);
            intent.putExtra("baseCourseId", baseCourseId);
            intent.putExtra("catId", catId);
            intent.putExtra("catName", catName);
            intent.putExtra("catNameCrumb", catNameCrumb);
            context.startActivity(intent);
        });
    }

    /** The contents in the test screen's form (ContentPageList): a test has conId 0 and its quizGuid. */
    private String contentPages() {
        // The array is built anew on each tap, so it reflects the list as it stands at that
        // moment.
        JsonArray pages = new JsonArray();
        for (CourseContentList content : contents) {
            boolean test = "test".equalsIgnoreCase(content.getType());
            JsonObject page = new JsonObject();
            // Tests get conId 0, which is how the up-next list (ContentListAdapter) tells tests
            // from documents; a test's real id goes in quizGuid instead.
            page.addProperty("conId", test ? 0 : content.getConId());
            // With a null value, Gson stores a JSON null, so documents carry quizGuid: null and do
            // not omit the key.
            page.addProperty("quizGuid", test ? String.valueOf(content.getConId()) : null);
            // Every entry carries this adapter's courseId, not an id of its own.
            page.addProperty("courseId", courseId);
            page.addProperty("contentType", content.getType());
            page.addProperty("title", content.getTitle());
            pages.add(page);
        }
        // Example: a document with conId 12 and a test with conId 34 become [{conId:12,
        // quizGuid:null, ...}, {conId:0, quizGuid:"34", ...}].
        return pages.toString();
    }

    @Override
    public int getItemCount() {
        return contents.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView title;

        Holder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.tvTitle);
        }
    }
}
