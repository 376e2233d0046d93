/*
 * Hosts two tab fragments in one container and switches them by tag. onCreate wires both labels
 * and opens the home tab, and each tap goes through onClick to showTab. showTab adds the tab's
 * fragment on first use or shows it otherwise, hides the other one, and marks the matching label
 * selected.
 */
package com.drabedex.android.guli;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.drabedex.android.guli.fragment.FragmentPageHome;
import com.drabedex.android.guli.fragment.FragmentPageMe;

/**
 * The main screen: the home tab and the me tab in one container, switched by the two tab labels.
 */
public class MainActivity extends FragmentActivity implements View.OnClickListener {
    /**
     * Fragment tags: showTab looks fragments up by these, so each tab's fragment is added only
     * once.
     */
    private static final String TAG_HOME = "home";
    private static final String TAG_ME = "me";
    private TextView tabHome;
    private TextView tabMe;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        tabHome = (TextView) findViewById(R.id.tab_home);
        tabMe = (TextView) findViewById(R.id.tab_me);
        tabHome.setOnClickListener(this);
        tabMe.setOnClickListener(this);
        showTab(TAG_HOME);
    }

    @Override
    public void onClick(View view) {
        // Any view other than the me label, including the home label, opens the home tab.
        showTab(view == tabMe ? TAG_ME : TAG_HOME);
    }

    /** Shows the tab's fragment (made on first use) and hides the other one. */
    private void showTab(String tag) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        Fragment shown = getSupportFragmentManager().findFragmentByTag(tag);
        if (shown == null) {
            shown = TAG_ME.equals(tag) ? new FragmentPageMe() : new FragmentPageHome();
            // Added with its tag so the next findFragmentByTag call finds it instead of creating a
            // second copy. For example, the first tap on me adds the me fragment and hides home,
            // and a later tap on home only shows home again.
            ft.add(R.id.main_content, shown, tag);
        } else {
            ft.show(shown);
        }
        Fragment other = getSupportFragmentManager().findFragmentByTag(TAG_ME.equals(tag) ? TAG_HOME : TAG_ME);
        if (other != null) {
            ft.hide(other);
        }
        ft.commit();
        // The labels change at once, while commit only schedules the fragment changes.
        tabHome.setSelected(TAG_HOME.equals(tag));
        tabMe.setSelected(TAG_ME.equals(tag));
    }
}
