/*
 * Feeds a ListView with the platform two-line row, with the title on the first line and a test or
 * document label on the second. The entries are the same ContentPageList form that
 * CourseContentAdapter sends to the test screen, where an entry with conId 0 is a test and any
 * other conId is a document.
 */
package com.valmerix.b;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valmerix.class6.R;
import com.valmerix.datamodels.contentPage.ContentPageList;

import java.util.ArrayList;

/**
 * The up-next list of a course's content: each row shows the item's title and whether it is a
 * test (conId 0) or a document.
 */
public class ContentListAdapter extends BaseAdapter {

    /** Actions on a row; the list's own item click opens the item. */
    public interface OnItemActionListener {
    }

    private final Context context;
    private final ArrayList<ContentPageList> items;
    private OnItemActionListener onItemActionListener;

    public ContentListAdapter(Context context, ArrayList<ContentPageList> items) {
        this.context = context;
        this.items = items;
    }

    public void setOnItemActionListener(OnItemActionListener onItemActionListener) {
        this.onItemActionListener = onItemActionListener;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are only positions, so they change when entries move.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // A row is inflated only when no recycled view is given; both lines are rewritten on every
        // call, so no old text remains.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false);
        }
        // Example: an entry with conId 0 and title Quiz 1 shows "Quiz 1" above the test label; an
        // entry with conId 12 and title Notes shows "Notes" above the document label.
        ContentPageList item = items.get(position);
        ((TextView) view.findViewById(android.R.id.text1)).setText(item.getTitle());
        ((TextView) view.findViewById(android.R.id.text2)).setText(item.getConId() == 0 ? R.string.test : R.string.doc);
        return view;
    }
}
