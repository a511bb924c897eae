/*
 * Builds a sign-in screen. It inflates the login layout into containerView and prefills the mobile
 * field, first from the fragment arguments and otherwise from the last saved account. It enables
 * the login button only while the mobile passes StringUtils.isMobileNO and the password has at
 * least six characters. Clicks go through onClick to sign-in, registration, password reset or a
 * customer-service dialog. Sign-in shows a loading dialog around SDKApiClient. On success it
 * finishes the host activity and posts a SignedInEvent; status 423 offers a route to registration,
 * and other failures show toasts.
 */
package com.bratarel.loginlib.ui;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.bratarel.loginlib.LoginLibrary;
import com.bratarel.loginlib.R;
import com.bratarel.loginlib.api.ResponseErrorHandler;
import com.bratarel.loginlib.api.SDKApiClient;
import com.bratarel.loginlib.api.callback.base.ApiCallback;
import com.bratarel.loginlib.event.SDKEventBus;
import com.bratarel.loginlib.event.SignedInEvent;
import com.bratarel.loginlib.model.response.SignInResponse;
import com.bratarel.loginlib.ui.register.RegisterFirstStepFragment;
import com.bratarel.loginlib.ui.widget.PasswordLayout;
import com.bratarel.loginlib.util.DialogUtil;
import com.bratarel.loginlib.util.InputMethodUtil;
import com.bratarel.loginlib.util.SDKSpanUtil;
import com.bratarel.loginlib.util.SharedPreferencesUtil;
import com.bratarel.loginlib.util.StringUtils;
import com.bratarel.loginlib.util.ToastUtil;

import java.util.Map;

/**
 * 登录页面
 */
public class LoginFragment extends BaseUiFragment implements View.OnClickListener {
    /**
     * Passed as the back-state name each time registration or password reset is pushed, so both
     * pushes carry the same name for this screen.
     */
    public final static String BACK_STATE_NAME = "STATE_LoginFragment";

    public static final String TAG = "LoginFragment";

    EditText mobileField;

    PasswordLayout passwordLayout;

    TextView loginBtn;

    private boolean validMobile;

    private boolean validPassword;

    //携带过来的手机号
    private String mobileByIntent;


    public static LoginFragment newInstance() {
        // A null mobile makes TextUtils.isEmpty true in onCreateView, so the field falls back to
        // the last saved account.
        return newInstance(null);
    }

    public static LoginFragment newInstance(String mobile) {
        LoginFragment fragment = new LoginFragment();
        Bundle args = new Bundle();
        // The "mobile" key must match the key read in onCreate, or the prefill is silently lost.
        args.putString("mobile", mobile);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are absent only if the fragment was created without newInstance;
        // mobileByIntent then stays null.
        if (getArguments() != null) {
            mobileByIntent = getArguments().getString("mobile");
        }
    }

    private TextView customerService;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);

        // Inflating with a non-null root attaches the layout to containerView and returns that
        // root, so the lookups below search the whole container.
        View rootFragmentView = inflater.inflate(R.layout.llloginsdk_fragment_login, containerView);
        mobileField = (EditText) rootFragmentView.findViewById(R.id.mobileField);

        passwordLayout = (PasswordLayout) rootFragmentView.findViewById(R.id.passwordLayout);
        loginBtn = (TextView) rootFragmentView.findViewById(R.id.loginClick);
        loginBtn.setOnClickListener(this);

        registerSnBtn = (TextView) rootFragmentView.findViewById(R.id.registerSn);
        SDKSpanUtil.setTextSpan(registerSnBtn, 5, 9);
        registerSnBtn.setOnClickListener(this);

        rootFragmentView.findViewById(R.id.forgetPassword).setOnClickListener(this);

        customerService = (TextView) v.findViewById(R.id.customerService);
        // The text is the service label followed by the phone number. The span runs from the
        // label's length to the full length, so only the number is styled: a 5-char label plus an
        // 11-char number gives the span 5 to 16.
        String tx = getString(R.string.llloginsdk_customer_service) + getString(R.string.llloginsdk_phone_number);
        customerService.setText(tx);
        SDKSpanUtil.setTextSpan(customerService, getString(R.string.llloginsdk_customer_service).length(), tx.length());
        customerService.setOnClickListener(this);

        navigationBar.setTitleText(R.string.llloginsdk_login);

        //携带了手机号的情况
        if (!TextUtils.isEmpty(mobileByIntent)) {
            mobileField.setText(mobileByIntent);
            passwordLayout.requestFocus();
        } else {
            //最近一次的账号
            String latestAccount = SharedPreferencesUtil.getLastestAccount(LoginLibrary.getInstance().getApplicationContext());
            // An empty saved account leaves the field blank and focus where the layout put it.
            if (!latestAccount.isEmpty()) {
                mobileField.setText(latestAccount);
                passwordLayout.requestFocus();
            }
        }

        // The watcher goes on the inner passwordField, while the checks below read
        // passwordLayout.getText(). The prefills above run before either watcher is added, so they
        // do not change the button; its first state comes from the layout.
        TextView editText = (TextView)passwordLayout.findViewById(R.id.passwordField);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Both watchers re-check both fields, so an edit to either one updates the button.
                // For example, a password of "12345" disables it, while "123456" enables it if the
                // mobile is valid.
                String passwordStr = passwordLayout.getText().toString();
                String acctount = mobileField.getText().toString();
                // The length is counted on untrimmed text, but onClickLogin trims both values
                // before sending them.
                if (StringUtils.isMobileNO(acctount) && passwordStr.length() >= 6) {
                    loginBtn.setEnabled(true);
                } else {
                    loginBtn.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        mobileField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String passwordStr = passwordLayout.getText().toString();

                String acctount = mobileField.getText().toString();

                if (StringUtils.isMobileNO(acctount) && passwordStr.length() >= 6) {
                    loginBtn.setEnabled(true);
                } else {
                    loginBtn.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        return v;
    }

    @Override
    public void onClick(View v) {
        // Routes by view id; each of the four listened views maps to one action.
        int id = v.getId();
        if (id == R.id.loginClick) {
            onClickLogin();
        } else if (id == R.id.registerSn) {
            onClickRegister();
        } else if (id == R.id.forgetPassword) {
            onClickResetPassword();
        } else if (id == R.id.customerService) {
            DialogUtil.showCustomerServiceDialog(getActivity());
        }
    }

    private void onClickLogin() {
        String mobile = mobileField.getText().toString().trim();
        String password = passwordLayout.getText().toString().trim();
        // The keyboard is hidden before the request, so the loading dialog and any error are not
        // covered.
        InputMethodUtil.hideSoftKeyboard(passwordLayout);
        requestSignIn(mobile, password);
    }

    final void onClickRegister() {
        // true opens the flow in registration mode, and the reset path below passes false. Both
        // carry the current trimmed mobile.
        RegisterFirstStepFragment registerFirstStepFragment = RegisterFirstStepFragment.newInstance(mobileField.getText().toString().trim(), true);
        pushFragmentToStack(registerFirstStepFragment, "RegisterFirstStepFragment", LoginFragment.BACK_STATE_NAME);
    }

    private void onClickResetPassword() {
        RegisterFirstStepFragment restPasswordFragment = RegisterFirstStepFragment.newInstance(mobileField.getText().toString().trim(), false);
        pushFragmentToStack(restPasswordFragment, "RegisterFirstStepFragment", LoginFragment.BACK_STATE_NAME);
    }


    /**
     * 发送登陆请求
     */
    private void requestSignIn(final String username, final String password) {
        // Every callback dismisses this loading dialog first, whatever the outcome.
        DialogUtil.showLoading(getActivity());

        SDKApiClient.getInstance().requestSignIn(username, password, new ApiCallback<SignInResponse>() {
            @Override
            public void onSuccess(Map<String, String> headers, SignInResponse response) {
                DialogUtil.dismisLoading();

                // The fragment may be detached when the response arrives, so the activity is
                // checked. The event is posted either way, so listeners still learn of the
                // sign-in.
                if (getActivity() != null) getActivity().finish();
                SDKEventBus.getDefault().post(new SignedInEvent(response));
            }

            @Override
            public void onApiStatusCode(int apiStatusCode, Map<String, String> headers, String apiStatusMsg) {
                DialogUtil.dismisLoading();

                // For status 423, the dialog's button runs onClickRegister and pushes registration
                // with whatever mobile is then in the field.
                if (apiStatusCode == 423) {
                    DialogUtil.showGrayOrangeHintDialog(getActivity(), getString(R.string.llloginsdk_register_tip3)
                            , getString(R.string.llloginsdk_register_tip3_1), new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    onClickRegister();
                                }
                            });
                } else {
                    // Any other status code goes to the shared handler, which shows a toast from
                    // the code and message.
                    ResponseErrorHandler.showApiStatusToast(apiStatusCode, apiStatusMsg);
                }
            }

            @Override
            public void onFailure(int statusCode, Map<String, String> headers, Throwable rawData, String errorMessage) {
                DialogUtil.dismisLoading();
                // Transport-level failures carry the HTTP status and the throwable, not an API
                // status.
                ResponseErrorHandler.showNetworkFailureToast(statusCode, rawData);
            }

        });
    }

    private void showToastIfInvalidMobile(Pair<Boolean, Boolean> validMobileAndNonexistMobile) {
        // The toast shows only when first is true and second is false; every other combination is
        // ignored.
        if (validMobileAndNonexistMobile.first && !validMobileAndNonexistMobile.second) {
            ToastUtil.showToast(getActivity(), R.string.llloginsdk_register_tip0);
        }
    }

    private void setButtonStatus() {
        // Enables the button only when both stored flags are true.
        loginBtn.setEnabled(validMobile && validPassword);
    }

    private TextView registerSnBtn;

}
