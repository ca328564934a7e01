/*
 * Feeds a ListView from a caller-owned list of TopScorer entries, reusing recycled row views and
 * filling three text fields in each row. The list is held by reference, so the caller can change
 * it and then notify the adapter to redraw.
 */
package com.valmerix.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valmerix.class6.R;
import com.valmerix.datamodels.TopScorer;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * The friends to challenge on one quiz, a row each in the server's order: rank, name and their
 * score on the quiz.
 */
public class ChallengeFriendsAdapter extends BaseAdapter {

    private final Activity activity;
    private final ArrayList<TopScorer> friends;
    private final String quizId;

    public ChallengeFriendsAdapter(Activity activity, ArrayList<TopScorer> friends, String quizId) {
        this.activity = activity;
        this.friends = friends;
        this.quizId = quizId;
    }

    @Override
    public int getCount() {
        return friends.size();
    }

    @Override
    public TopScorer getItem(int position) {
        return friends.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The friend's user id is the row id, so an id stays with the person and not with the
        // position.
        return friends.get(position).getUserId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused when the list offers one; only a new row is inflated, and
        // attachToRoot is false because the ListView adds the row itself.
        View row = convertView != null ? convertView
                : LayoutInflater.from(activity).inflate(R.layout.item_challenge_friend, parent, false);
        // Every field is set on each call, so a recycled row never keeps the previous friend's
        // text; the score format keeps at most two decimals and drops trailing zeros, e.g. 7.5
        // shows "7.5", 8.0 shows "8" and 3.456 shows "3.46".
        TopScorer friend = friends.get(position);
        ((TextView) row.findViewById(R.id.tvRank)).setText(String.valueOf(friend.getRank()));
        ((TextView) row.findViewById(R.id.tvName)).setText(friend.getName());
        ((TextView) row.findViewById(R.id.tvScore)).setText(new DecimalFormat("0.##").format(friend.getScore()));
        return row;
    }
}
