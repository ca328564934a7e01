/*
 * Shows only the class group's name from the ClassGroupName extra as a full-screen text; no other
 * extra is read here.
 */
package com.valmerix.leaderboardgroupchat;

import android.os.Bundle;
import android.widget.TextView;

import com.valmerix.activity.BaseActivity;

/**
 * Only opened in this version (a class group joined from the home screen): the screen opens with
 * its extras (classId, classInviteLink, ClassGroupName, is_from_home_to_leaderboard) and shows the
 * group's name.
 */
public class LeaderBoardGroupActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setText(getIntent().getStringExtra("ClassGroupName"));
        setContentView(text);
    }
}
