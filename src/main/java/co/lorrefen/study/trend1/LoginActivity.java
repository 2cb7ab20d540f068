/*
 * Signs a user in and keeps them signed in. onCreate skips straight to the dashboard when
 * AppManager reports a login; otherwise it shows the form. login checks the fields and posts the
 * mobile number, the password and the device's ANDROID_ID. On the reply it stores the user's
 * fields in AppManager, then marks the login and opens the dashboard.
 */
package co.lorrefen.study.trend1;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;

import co.lorrefen.study.trend1.players.exo.model.RunApi;
import co.lorrefen.study.trend1.players.exo.utils.AppManager;
import co.lorrefen.study.trend1.service.UserFunction;
import co.lorrefen.study.trend1.sqlite.model.ApiCallback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The launcher: signs the user in with mobile number and password, stores the profile and opens
 * the dashboard. A user who is already signed in goes straight on.
 */
public class LoginActivity extends BaseActivity {

    EditText mobileEditText, passwordEditText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (AppManager.getInstance(context).isLogin()) {
            openDashboard();
            // Returns before setContentView, so the form is never built for a signed-in user.
            return;
        }
        setContentView(R.layout.activity_login);
        mobileEditText = findViewById(R.id.mobileEditText);
        passwordEditText = findViewById(R.id.passwordEditText);
        findViewById(R.id.loginButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });
    }

    private void login() {
        // Only the mobile number is trimmed; the password is sent exactly as typed, spaces
        // included.
        String mobile = mobileEditText.getText().toString().trim();
        String password = passwordEditText.getText().toString();
        if (mobile.isEmpty()) {
            mobileEditText.setError("Enter your mobile number");
            return;
        }
        if (password.isEmpty()) {
            passwordEditText.setError("Enter your password");
            return;
        }
        // The device's ANDROID_ID is sent to the study API together with the credentials.
        String androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        new RunApi(context).post(new UserFunction().loginAPI(mobile, password, androidId), new ApiCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                try {
                    JSONObject user = response.getJSONObject("user");
                    AppManager appManager = AppManager.getInstance(context);
                    appManager.setUserId(user.getString("id"));
                    appManager.setProfileName(user.getString("name"));
                    appManager.setProfileEmail(user.getString("email"));
                    appManager.setProfileMobile(user.getString("mobile"));
                    appManager.setUserImage(user.getString("image"));
                    // Reached only if all five fields were read. A missing field throws first, so
                    // some fields may already be stored, but the login status is not set.
                    appManager.setLoginStatus(true);
                    openDashboard();
                } catch (JSONException e) {
                    onErrorMessage(context, "Something went wrong, please try again");
                }
            }
        });
    }

    private void openDashboard() {
        startActivity(new Intent(context, DashboardActivity.class));
        // finish removes this screen, so going back from the dashboard does not return to the
        // form.
        finish();
    }
}
