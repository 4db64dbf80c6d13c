/*
 * Login screen. initContent inflates the layout and finds the clear buttons, then initViews finds
 * the inputs, prefills the account from a username extra and wires the register, forget and login
 * clicks. The clear listeners come next, and autoLogin starts with a LoginCallback. On each
 * resume, a stored session overwrites the inputs and fields and saves the username to preferences.
 */
package org.ixnozo.blackboard.android.ui.activity;

import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.ixnozo.blackboard.android.IConstant;
import org.ixnozo.blackboard.android.R;
import org.ixnozo.blackboard.android.model.Session;
import org.ixnozo.blackboard.android.util.PreferenceHelper;
import org.ixnozo.blackboard.android.util.StringUtils;

public class LoginActivity extends BaseActivity implements IConstant {
    String username;
    String password;
    String errorMessage;
    EditText accountInput;
    EditText passwordInput;

    private ImageView clearUsernameButton;
    private ImageView clearPasswordButton;

    boolean firstResume = true;

    /**
     * Sets errorMessage for the first failing check, account before password, and returns false.
     * When both are filled it returns true and leaves errorMessage unchanged. For example, an
     * empty account with an empty password reports only the account message.
     */
    boolean validateInput(String account, String pass) {
        boolean valid = false;
        if(StringUtils.isEmpty(account)) {
            errorMessage = this.getResources().getString(R.string.name_not_null);
        } else if(StringUtils.isEmpty(pass)) {
            errorMessage = this.getResources().getString(R.string.password_not_null);
        } else {
            valid = true;
        }
        return valid;
    }

    private void bindClearButtons() {
        clearUsernameButton = (ImageView) findViewById(R.id.iv_username_clear);
        clearPasswordButton = (ImageView) findViewById(R.id.iv_password_clear);
    }

    private void setClearListeners() {
        clearUsernameButton.setOnClickListener(new ClearUsernameListener(this));
        clearPasswordButton.setOnClickListener(new ClearPasswordListener(this));
    }

    final void clearInputs() {
        clearEditText(accountInput);
        clearEditText(passwordInput);
    }

    private void initViews() {
        accountInput = (EditText) findViewById(R.id.edit_name);
        passwordInput = (EditText) findViewById(R.id.edit_pas);
        /*
         * If username extra is not null, show it
         */
        if(getIntent().getExtras() != null) {
            // Defaults to "" when the key is absent, and only a non-empty value is shown, so the
            // field is otherwise left as it is.
            username = getIntent().getExtras().getString("username", "");
            if(StringUtils.isNotEmpty(username)) {
                accountInput.setText(username);
            }
        }

        LinearLayout loginButton = (LinearLayout) findViewById(R.id.btn_login);
        TextView registerText = (TextView) findViewById(R.id.text_register);
        LinearLayout forgetButton = (LinearLayout) findViewById(R.id.btn_forget);

        registerText.setOnClickListener(new RegisterClickListener(this));
        forgetButton.setOnClickListener(new ForgetClickListener(this));
        loginButton.setOnClickListener(new LoginClickListener(this));
    }

    @Override
    protected void initContent() {
        setContentView(R.layout.login_activitys);

        bindClearButtons();

        initViews();

        setClearListeners();

        autoLogin(new LoginCallback(this));
    }

    @Override
    protected void onDestroyHook() {

    }

    @Override
    protected void onResume() {
        super.onResume();
        if(!firstResume) {
            showSoftInput(accountInput);
        }

        // When a session exists, its values replace whatever the inputs hold, including a username
        // taken from the intent extra.
        Session session = getSessionStore().getSession();
        if(session != null) {
            accountInput.setText(session.getUsername());
            passwordInput.setText(session.getPassword());
            username = session.getUsername();
            password = session.getPassword();
            PreferenceHelper.get(context).saveUsername(username);
        }
    }
}
