/*
 * Collects a username and password, checks them with the cloud service and, on success, saves them
 * in the application model and closes. A TextWatcher on both fields reruns the validation that
 * enables the OK image, and a focus listener colours the label of the focused field. The two
 * "forgotten" labels open recovery pages under the branded website in the browser. Login sets the
 * credentials on the shared cloud client first, then calls login, whose result arrives through the
 * Handler made in onCreate.
 */
package com.zentaro.gpstracker.common.userinterface;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.zentaro.gpstracker.common.ApplicationEx;
import com.zentaro.gpstracker.common.Branding;
import com.zentaro.gpstracker.common.ErrorHelper;
import com.zentaro.gpstracker.common.R;
import com.zentaro.gpstracker.common.model.Model;
import com.zentaro.megracloud.GpsTrackerLoginCompletion;

/**
 * Shows the login screen and stores the user credentials in the model.
 */
public class LoginActivity extends BaseActivity {

    /**
     * Appended directly to the Branded_Website string, so that string is expected to have no
     * trailing slash.
     */
    private static String URL_LOST_PASSWORD_TRAILER = "/Recover/LostPassword";
    private static String URL_LOST_USERNAME_TRAILER = "/Recover/LostUsername";

    // UI elements
    private TextView _uiLiteralLoginUsername;
    private TextView _uiLiteralLoginPassword;
    private TextView _uiLiteralLoginInfo;
    private TextView _uiLiteralPasswordForgotten;
    private TextView _uiLiteralUsernameForgotten;

    private EditText _uiTextLoginUsername;
    private EditText _uiTextLoginPassword;

    private ImageView _uiImageLoginOK;

    private Handler _hdl;
    private Model _model;
    /**
     * Kept so the anonymous focus listener can look up colours, where this would mean the listener
     * itself.
     */
    private Context _context;

    @Override
    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);

        FrameLayout contentFrameLayout = (FrameLayout) findViewById(R.id.content_frame);
        getLayoutInflater().inflate(R.layout.activity_login, contentFrameLayout);

        _uiLiteralLoginUsername = (TextView)findViewById(R.id.literalLoginUsername);
        _uiLiteralLoginPassword = (TextView)findViewById(R.id.literalLoginPassword);
        _uiLiteralLoginInfo = (TextView)findViewById(R.id.literalInformationSecFtr);
        _uiLiteralPasswordForgotten = (TextView)findViewById(R.id.literalPasswordForgotten);
        _uiLiteralUsernameForgotten = (TextView)findViewById(R.id.literalUsernameForgotten);

        _uiTextLoginUsername = (EditText)findViewById(R.id.textAuthUsername);
        _uiTextLoginPassword = (EditText)findViewById(R.id.textAuthPassword);

        _uiImageLoginOK = (ImageView)findViewById(R.id.imageLoginOK);
        // The OK image starts disabled; onResume then runs updateValidation, which sets the state
        // for any text already in the fields.
        setOkButtonEnabled(false);

        //the following code sets the branded app-specific texts
        _uiLiteralLoginUsername.setText(Branding.getString(R.string.Login_Username));
        _uiLiteralLoginPassword.setText(Branding.getString(R.string.Login_Password));
        _uiLiteralLoginInfo.setText(Branding.getString(R.string.Login_Info));
        _uiLiteralPasswordForgotten.setText(Branding.getString(R.string.Login_Password_Forgotten));
        _uiLiteralUsernameForgotten.setText(Branding.getString(R.string.Login_Username_Forgotten));

        _uiLiteralPasswordForgotten.setOnClickListener(passwordForgottenClicked);
        _uiLiteralUsernameForgotten.setOnClickListener(usernameForgottenClicked);

        _uiTextLoginUsername.addTextChangedListener(textChanged);
        _uiTextLoginPassword.addTextChangedListener(textChanged);

        //get focus events
        _uiTextLoginUsername.setOnFocusChangeListener(getFieldsInfos);
        _uiTextLoginPassword.setOnFocusChangeListener(getFieldsInfos);

        // scope variables
        _hdl = new Handler();
        _model = ApplicationEx.getApplication().getModel();
        _context = this;

        // set callbacks
        _uiImageLoginOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View cmd) {
                goNext();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Validating here covers text that Android restores into the fields before the screen
        // shows.
        updateValidation();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    //Reset the color of both labels
    private void initLabels() {
        // The unfocused label colour.
        _uiLiteralLoginUsername.setTextColor(Color.BLACK);
        _uiLiteralLoginPassword.setTextColor(Color.BLACK);
    }

    private void updateValidation() {
        boolean isOK = true;
        // The username must be one or more characters from the class, so empty fails; "max.b"
        // passes and "max b" fails because of the space.
        isOK &= _uiTextLoginUsername.getText().toString().matches("[a-zA-Z0-9_+-.]+");
        // The password only has to be non-empty; its content is not checked.
        isOK &= _uiTextLoginPassword.getText().toString().length() > 0;
        setOkButtonEnabled(isOK);
    }

    private void goNext() {
        // Writing the text back into the field fires the TextWatcher, so validation runs once more
        // before the request.
        _uiTextLoginUsername.setText(_uiTextLoginUsername.getText().toString());

        final String szUsername = _uiTextLoginUsername.getText().toString();
        final String szPassword = _uiTextLoginPassword.getText().toString();

        showWaitIndicator();
        // The client must hold the credentials before login runs, because login takes only the
        // handler and the callback.
        ApplicationEx.getApplication().getMcGpstracker().setCredentials(szUsername, szPassword);
        ApplicationEx.getApplication().getMcGpstracker().login(_hdl, new GpsTrackerLoginCompletion() {

            @Override
            public void onLoginCompletion(String errorMsg) {
                // Handled while the screen is paused too; only a destroyed screen ignores it.
                if (!isDestroyed()) {
                    hideWaitIndicator();

                    //error => reset login credentials
                    if (errorMsg != null && errorMsg.length() > 0) {
                        // Clearing both fields fires the TextWatcher, which disables the OK image
                        // until the user types again.
                        _uiTextLoginUsername.setText(null);
                        _uiTextLoginPassword.setText(null);
                        ErrorHelper.reportError(LoginActivity.this, R.string.Login_Title, R.string.Login_Error, errorMsg);
                    } else {
                        //store current username and password internally in the model object of the application
                        _model.setUsername(_uiTextLoginUsername.getText().toString());
                        _model.setPassword(_uiTextLoginPassword.getText().toString());
                        //and broadcast it to all interested activities
                        ApplicationEx.getApplication().setModel();
                        //finish current activity
                        finish();
                    }
                }
            }
        });
    }

    private void setOkButtonEnabled(boolean enable) {
        if (enable) {
            // The look and the clickable state change together, so the faded image is never
            // clickable.
            _uiImageLoginOK.setImageResource(R.drawable.symbol_done);
        }
        else {
            _uiImageLoginOK.setImageResource(R.drawable.symbol_done_transparency);
        }
        _uiImageLoginOK.setEnabled(enable);
    }

    private void openUrlInBrowser(String szUrl) {
        String szUrlNext = szUrl;

        // add leading protocol text if missing
        if (!szUrl.startsWith("http://") && !szUrl.startsWith("https://") ) {
            szUrlNext = "http://" + szUrl;
        }

        //Get a handle to the devices native web browser
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(szUrlNext));
        //launch new browser in a separate Activity (view)
        startActivity(browserIntent);
    }

    ////////////////////////////////////////////////////////////////////
    // Event Handling
    ////////////////////////////////////////////////////////////////////

    private View.OnFocusChangeListener getFieldsInfos = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            //reset labels, then set the focused field's label to branding_color_focus
            initLabels();

            // Fields are told apart by view id; a focus loss falls through both branches and
            // leaves both labels black.
            if (v.getId() == _uiTextLoginUsername.getId() && hasFocus) {
                _uiLiteralLoginUsername.setTextColor(ContextCompat.getColor(_context, R.color.branding_color_focus));
            }
            else if (v.getId() == _uiTextLoginPassword.getId() && hasFocus) {
                _uiLiteralLoginPassword.setTextColor(ContextCompat.getColor(_context, R.color.branding_color_focus));
            }

        }
    };

    private TextWatcher textChanged = new TextWatcher() {

        @Override
        public void afterTextChanged(Editable s) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            // Runs on every edit of either field, so the OK image follows the text as it is typed.
            updateValidation();
        }
    };

    ////////////////////////////////////////////////////////////////////
    // callback functions
    ////////////////////////////////////////////////////////////////////

    private View.OnClickListener passwordForgottenClicked = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The recovery address is the branded website followed by the fixed path;
            // openUrlInBrowser adds a scheme when needed.
            String szUrl = Branding.getString(R.string.Branded_Website);
            szUrl += URL_LOST_PASSWORD_TRAILER;
            openUrlInBrowser(szUrl);
        }
    };

    private View.OnClickListener usernameForgottenClicked = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            String szUrl = Branding.getString(R.string.Branded_Website);
            szUrl += URL_LOST_USERNAME_TRAILER;
            openUrlInBrowser(szUrl);
        }
    };
}
