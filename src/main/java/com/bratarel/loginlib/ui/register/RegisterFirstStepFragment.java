/*
 * First step shared by registration and password reset: it pre-fills the mobile number from its
 * arguments and picks the title from the isRegister flag.
 */
package com.bratarel.loginlib.ui.register;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.bratarel.loginlib.R;
import com.bratarel.loginlib.ui.BaseUiFragment;

/**
 * 注册或重置密码的第一步: 填手机号
 */
public class RegisterFirstStepFragment extends BaseUiFragment {
    /**
     * The arguments go in a Bundle rather than fields so they survive the system recreating the
     * fragment.
     */
    public static RegisterFirstStepFragment newInstance(String mobile, boolean isRegister) {
        RegisterFirstStepFragment fragment = new RegisterFirstStepFragment();
        Bundle args = new Bundle();
        args.putString("mobile", mobile);
        args.putBoolean("isRegister", isRegister);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        // Inflated into containerView, which exists only after super.onCreateView has run, so
        // these two lines must stay in this order.
        inflater.inflate(R.layout.llloginsdk_fragment_register, containerView);
        ((EditText) v.findViewById(R.id.mobileField)).setText(getArguments().getString("mobile"));
        // isRegister true shows the register title; false shows the reset-password title.
        navigationBar.setTitleText(getArguments().getBoolean("isRegister") ? R.string.llloginsdk_register : R.string.llloginsdk_reset_password);
        return v;
    }
}
