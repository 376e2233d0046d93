/*
 * Shows the stored user's nickname and points in one centred text view, or 未登录 when no user is
 * stored.
 */
package com.drabedex.android.guli.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drabedex.android.guli.domain.UserEntity;
import com.drabedex.android.guli.proguard.AppUtils;
import com.drabedex.android.guli.util.Tools;

/**
 * First page of the old personal centre: the signed-in user's nickname and points.
 */
public class FragmentPage1 extends Fragment {
    private TextView infoText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is a single TextView created in code; no layout is inflated.
        infoText = new TextView(getActivity());
        infoText.setGravity(Gravity.CENTER);
        infoText.setTextColor(Color.BLACK);
        infoText.setTextSize(TypedValue.COMPLEX_UNIT_PX, Tools.cWH(22, 32));
        return infoText;
    }

    @Override
    public void onResume() {
        super.onResume();
        UserEntity user = AppUtils.readUserInfo(getActivity());
        if (user == null) {
            infoText.setText("未登录");
        } else {
            // A missing nickname shows as an empty line, and a missing or empty point value as 0.
            String name = user.getBaby_nikename() == null ? "" : user.getBaby_nikename();
            String point = user.getPoint() == null || user.getPoint().length() == 0 ? "0" : user.getPoint();
            infoText.setText(name + "\n积分: " + point);
        }
    }
}
