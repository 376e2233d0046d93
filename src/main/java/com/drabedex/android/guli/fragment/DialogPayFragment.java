/*
 * Shows a dialog without a title bar, with Alipay, WeChat and close buttons, and reports the
 * chosen payment type to a listener set by setOnPayClickListener. Every tap dismisses the dialog
 * first. Only the two pay buttons then call the listener, with PAY_ALIPAY or PAY_WECHAT.
 */
package com.drabedex.android.guli.fragment;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.drabedex.android.guli.R;

/** Choice of payment for the paid album: Alipay (100) or WeChat (200). */
public class DialogPayFragment extends DialogFragment implements View.OnClickListener {

    public static final int PAY_ALIPAY = 100;
    public static final int PAY_WECHAT = 200;

    public interface PayDialogListener {
        void onPayClick(View view, int payType);
    }

    private PayDialogListener listener;

    public static DialogPayFragment newInstance(String param1, String param2) {
        DialogPayFragment fragment = new DialogPayFragment();
        Bundle args = new Bundle();
        args.putString("param1", param1);
        args.putString("param2", param2);
        fragment.setArguments(args);
        return fragment;
    }

    public void setOnPayClickListener(PayDialogListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // getDialog is null when the fragment is shown as a plain view rather than as a dialog,
        // and the title feature must be requested before the dialog's content is set.
        if (getDialog() != null) {
            getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        View view = inflater.inflate(R.layout.dialog_pay, container, false);
        view.findViewById(R.id.pay_alipay).setOnClickListener(this);
        view.findViewById(R.id.pay_wechat).setOnClickListener(this);
        view.findViewById(R.id.pay_close).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        dismiss();
        // With no listener set, or for the close button, a tap only dismisses the dialog.
        if (listener == null) {
            return;
        }
        if (id == R.id.pay_alipay) {
            listener.onPayClick(v, PAY_ALIPAY);
        } else if (id == R.id.pay_wechat) {
            listener.onPayClick(v, PAY_WECHAT);
        }
    }
}
