/*
 * Collects username, password, password confirmation, email and a newsletter choice, checks them
 * live, and sends them to the account service to create an account. Every keystroke in the four
 * text fields runs updateValidation, which enables the OK image only when all checks pass, and
 * also redraws the three-bar strength meter from getPasswordStrength. Focus changes reset all
 * labels, then highlight the focused one and show its help text. Tapping OK runs goNext, which
 * shows a wait indicator and calls register; on success the credentials are stored in the model
 * and the tracker client before a confirmation dialog leads to MainActivity.
 */
package com.zentaro.gpstracker.common.userinterface;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zentaro.gpstracker.common.ApplicationEx;
import com.zentaro.gpstracker.common.Branding;
import com.zentaro.gpstracker.common.ErrorHelper;
import com.zentaro.gpstracker.common.R;
import com.zentaro.gpstracker.common.model.Model;
import com.zentaro.megracloud.AccountRegisterCompletion;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegisterActivity extends BaseActivity {
	/**
	 * Levels returned by getPasswordStrength and drawn by setPasswordStrength; only MID and HIGH
	 * let the form be submitted.
	 */
	public static int PASSWORD_STRENGTH_NONE = 0;
	public static int PASSWORD_STRENGTH_LOW = 1;
	public static int PASSWORD_STRENGTH_MID = 2;
	public static int PASSWORD_STRENGTH_HIGH = 3;
	private Context _context;
	private Model _model;
	private TextView _uiLiteralRegisterUsername;
	private TextView _uiLiteralRegisterPassword;
	private TextView _uiLiteralRegisterPasswordConfirm;
	private TextView _uiLiteralRegisterEmail;
	private TextView _uiLiteralRegisterNewsletter;
	private TextView _uiLiteralRegisterInfo;
	private EditText _uiTextRegisterUsername;
	private EditText _uiTextRegisterPassword;
	private EditText _uiTextRegisterPasswordConfirm;
	private EditText _uiTextRegisterEmail;
	private CheckBox _uiCheckboxRegisterNewsletter;
	private ImageView _uiImageRegisterOK;
	private LinearLayout _uiPasswordStrengthContainer;
	private View _uiViewPasswordStrengthOne;
	private View _uiViewPasswordStrengthTwo;
	private View _uiViewPasswordStrengthThree;
	/**
	 * Created in onCreate on the main thread, so it is bound to the main looper; goNext hands it
	 * to register along with the completion.
	 */
	private Handler _hdl;

	@Override
	protected void onCreate(Bundle savedInstance) {
		super.onCreate(savedInstance);
		FrameLayout contentFrameLayout = (FrameLayout) findViewById(R.id.content_frame);
		getLayoutInflater().inflate(R.layout.activity_register, contentFrameLayout);
		_context = this;

		_uiLiteralRegisterUsername = (TextView) findViewById(R.id.literalAuthUsername);
		_uiLiteralRegisterPassword = (TextView) findViewById(R.id.literalAuthPassword);
		_uiLiteralRegisterPasswordConfirm = (TextView) findViewById(R.id.literalAuthPasswordConfirm);
		_uiLiteralRegisterEmail = (TextView) findViewById(R.id.literalAuthMail);
		_uiLiteralRegisterNewsletter = (TextView) findViewById(R.id.literalAuthNewsletter);
		_uiLiteralRegisterInfo = (TextView) findViewById(R.id.literalInformationSecFtr);

		_uiTextRegisterUsername = (EditText) findViewById(R.id.textAuthUsername);
		_uiTextRegisterPassword = (EditText) findViewById(R.id.textAuthPassword);
		_uiTextRegisterPasswordConfirm = (EditText) findViewById(R.id.textAuthPasswordConfirm);
		_uiTextRegisterEmail = (EditText) findViewById(R.id.textAuthMail);
		_uiCheckboxRegisterNewsletter= (CheckBox) findViewById(R.id.checkboxAuthNewsletter);

		_uiImageRegisterOK = (ImageView) findViewById(R.id.imageRegisterOK);
		// Starts disabled; the first real check runs in onResume, after onCreate has wired the
		// fields.
		setOkButtonEnabled(false);

		_uiViewPasswordStrengthOne = findViewById(R.id.registerPasswordStrengthOne);
		_uiViewPasswordStrengthTwo = findViewById(R.id.registerPasswordStrengthTwo);
		_uiViewPasswordStrengthThree = findViewById(R.id.registerPasswordStrengthThree);
		_uiPasswordStrengthContainer = (LinearLayout) findViewById(R.id.registerPasswordStrengthContainer);
		// The strength meter stays hidden until the password field gets focus, and starts all
		// grey.
		_uiPasswordStrengthContainer.setVisibility(View.GONE);
		setPasswordStrength(PASSWORD_STRENGTH_NONE);

        _uiLiteralRegisterUsername.setText(Branding.getString(R.string.Register_Username));
        _uiLiteralRegisterPassword.setText(Branding.getString(R.string.Register_Password));
        _uiLiteralRegisterPasswordConfirm.setText(Branding.getString(R.string.Register_PasswordConfirm));
        _uiLiteralRegisterEmail.setText(Branding.getString(R.string.Register_Email));
        _uiLiteralRegisterNewsletter.setText(Branding.getString(R.string.Register_Newsletter));
        _uiCheckboxRegisterNewsletter.setHint(Branding.getString(R.string.Register_Newsletter));

        // Each edit in any of these four fields revalidates the whole form, not just the edited
        // field.
        _uiTextRegisterUsername.addTextChangedListener(textChanged);
		_uiTextRegisterPassword.addTextChangedListener(textChanged);
		_uiTextRegisterPasswordConfirm.addTextChangedListener(textChanged);
		_uiTextRegisterEmail.addTextChangedListener(textChanged);

		_uiTextRegisterUsername.setOnFocusChangeListener(getFieldInfos);
		_uiTextRegisterPassword.setOnFocusChangeListener(getFieldInfos);
		_uiTextRegisterPasswordConfirm.setOnFocusChangeListener(getFieldInfos);
		_uiTextRegisterEmail.setOnFocusChangeListener(getFieldInfos);
		// The checkbox takes part only in focus highlighting; toggling it does not revalidate,
		// since updateValidation never reads it.
		_uiCheckboxRegisterNewsletter.setOnFocusChangeListener(getFieldInfos);
        _uiLiteralRegisterInfo.setText(Branding.getString(R.string.Register_Info));

        _uiImageRegisterOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goNext();
			}
		});

		_hdl = new Handler();
		// Only the success branch of the register completion uses the model.
		_model = ApplicationEx.getApplication().getModel();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Recomputes the OK state each time the screen comes to the front, including the first
		// start.
		updateValidation();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Runs on both gaining and losing focus: initLabels first clears every highlight and restores
	 * the general info text, then only the field gaining focus is highlighted. The password field
	 * is the one case that also acts on focus loss, hiding the strength meter.
	 */
	private View.OnFocusChangeListener getFieldInfos = new View.OnFocusChangeListener() {
		public void onFocusChange(View v, boolean hasFocus) {
			initLabels();
			if (v.getId() == _uiTextRegisterUsername.getId() && hasFocus) {
				_uiLiteralRegisterInfo.setText(Branding.getString(R.string.Register_Username_Info));
				_uiLiteralRegisterUsername.setTextColor(ContextCompat.getColor(_context, R.color.branding_color_focus));
			}
			else if (v.getId() == _uiTextRegisterPassword.getId()) {
				if (hasFocus) {
					_uiLiteralRegisterInfo.setText(Branding.getString(R.string.Register_Password_Info));
					_uiLiteralRegisterPassword.setTextColor(ContextCompat.getColor(_context, R.color.branding_color_focus));
					_uiPasswordStrengthContainer.setVisibility(View.VISIBLE);

				} else {
					_uiPasswordStrengthContainer.setVisibility(View.GONE);
				}
			}
			else if (v.getId() == _uiTextRegisterPasswordConfirm.getId() && hasFocus) {
				// The confirmation field reuses the password help text.
				_uiLiteralRegisterInfo.setText(Branding.getString(R.string.Register_Password_Info));
				_uiLiteralRegisterPasswordConfirm.setTextColor(ContextCompat.getColor(_context, R.color.branding_color_focus));
			}
			else if (v.getId() == _uiTextRegisterEmail.getId() && hasFocus) {
				_uiLiteralRegisterInfo.setText(Branding.getString(R.string.Register_Mail_Info));
				_uiLiteralRegisterEmail.setTextColor(ContextCompat.getColor(_context, R.color.branding_color_focus));
			}
			else if (v.getId() == _uiCheckboxRegisterNewsletter.getId() && hasFocus) {
				_uiLiteralRegisterNewsletter.setTextColor(ContextCompat.getColor(_context, R.color.branding_color_focus));
			}
		}
	};

	private TextWatcher textChanged = new TextWatcher() {
		@Override
		public void afterTextChanged(Editable s) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start,
				int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start,
				int before, int count) {
			updateValidation();
			// The meter always reads the password field, whichever field changed, so editing the
			// confirmation just redraws the same level.
			setPasswordStrength(getPasswordStrength(_uiTextRegisterPassword.getText().toString()));
		}
	};

	/**
	 * Restores the neutral state: general info text and black labels, undoing any focus colour.
	 */
	private void initLabels() {
        _uiLiteralRegisterInfo.setText(Branding.getString(R.string.Register_Info));
		_uiLiteralRegisterUsername.setTextColor(Color.BLACK);
		_uiLiteralRegisterPassword.setTextColor(Color.BLACK);
		_uiLiteralRegisterPasswordConfirm.setTextColor(Color.BLACK);
		_uiLiteralRegisterEmail.setTextColor(Color.BLACK);
		_uiLiteralRegisterNewsletter.setTextColor(Color.BLACK);
	}

	private void updateValidation() {
		boolean isValid = true;
		// Username must be non-empty and use only ASCII letters, digits, underscore, plus, dot or
		// hyphen; a space anywhere fails.
		isValid &= _uiTextRegisterUsername.getText().toString().matches("[a-zA-Z0-9_+.-]+"); // TODO: check allowed characters?
		isValid &= _uiTextRegisterPassword.getText().toString().length() > 0;
		isValid &= _uiTextRegisterPasswordConfirm.getText().toString().length() > 0;
		// The comparison is exact and case-sensitive.
		isValid &= _uiTextRegisterPassword.getText().toString().equals(_uiTextRegisterPasswordConfirm.getText().toString());
		isValid &= Patterns.EMAIL_ADDRESS.matcher(_uiTextRegisterEmail.getText().toString()).matches();

		int pStrength = getPasswordStrength(_uiTextRegisterPassword.getText().toString());
		// NONE and LOW (text that misses the pattern) both block submission.
		isValid &= pStrength == PASSWORD_STRENGTH_MID || pStrength == PASSWORD_STRENGTH_HIGH;

		setOkButtonEnabled(isValid);
	}

	private void goNext() {
		// Writes the trimmed username back into the field; this setText also fires the text
		// watcher, and the success branch later reads the name from this field.
		_uiTextRegisterUsername.setText(_uiTextRegisterUsername.getText().toString().trim());
		String brand = getString(R.string.Branded_Brand);
		String textUsername = _uiTextRegisterUsername.getText().toString();
		String textPassword = _uiTextRegisterPassword.getText().toString();
		String textMail = _uiTextRegisterEmail.getText().toString();
		// Only the language code of the device locale is sent, such as "de" for a German-language
		// locale, without the country.
		String language = Locale.getDefault().getLanguage();
		boolean newsletter = _uiCheckboxRegisterNewsletter.isChecked();
		// The wait indicator stays until the completion runs; hideWaitIndicator is skipped if the
		// screen was destroyed by then.
		showWaitIndicator();
		ApplicationEx.getApplication().getMcAccount().register(brand, textUsername, textPassword, textMail, language, newsletter, _hdl, new AccountRegisterCompletion() {
			public void onRegisterCompletion(String error) {
				// The answer is handled while the screen is paused too; only a destroyed screen
				// ignores a late callback.
				if (!isDestroyed()) {
					hideWaitIndicator();
					// Any non-empty error string counts as failure; null or empty means success.
					if (error != null && error.length() > 0) {
						// Clearing the username and both password fields fires the text watcher,
						// which disables OK until valid data is entered again; email and
						// newsletter choice are kept.
						_uiTextRegisterUsername.setText(null);
						_uiTextRegisterPassword.setText(null);
                        _uiTextRegisterPasswordConfirm.setText(null);
						ErrorHelper.reportError(_context, R.string.Register_Title, R.string.Register_Error, error);

					} else {
						// registration succeeded
						_model.setUsername(_uiTextRegisterUsername.getText().toString());
						_model.setPassword(_uiTextRegisterPassword.getText().toString());
						ApplicationEx.getApplication().getMcGpstracker().setCredentials(_uiTextRegisterUsername.getText().toString(), _uiTextRegisterPassword.getText().toString());
						ApplicationEx.getApplication().setModel();
						showRegistrationConfirmationMessage();
					}
				}
			}
		});
	}

	/**
	 * Gets password strength
	 *
	 * @return 0 = nothing entered, 1 = missing requirements, 2 = complex password, 3 = complex and long password
	 */
	private int getPasswordStrength(String password) {
		// Empty input stays NONE; any text starts at LOW and is raised only if the pattern below
		// matches.
		int passwordStrength = PASSWORD_STRENGTH_NONE;
		if (password.length() > 0) {
			passwordStrength = PASSWORD_STRENGTH_LOW;
		}

		// Four lookaheads demand at least one uppercase ASCII letter, one lowercase, one digit and
		// one character outside A-Z, a-z and 0-9, and .{8,} demands length 8 or more; matches()
		// must cover the whole string. "Abcdef1!" gives MID, "Abcdefgh123!" (12 chars) gives HIGH,
		// "abcdefgh" stays LOW.
		Pattern pattern = Pattern.compile("(?=.*[A-Z])(?=.*[a-z])(?=.*[0-9])(?=.*[^A-Za-z0-9]).{8,}");
		Matcher match = pattern.matcher(password);
		if (match.matches()) {
			passwordStrength = PASSWORD_STRENGTH_MID;
			if (password.length() >= 12) {
				passwordStrength = PASSWORD_STRENGTH_HIGH;
			}
		}
		return passwordStrength;
	}

	/**
	 * Icon and clickability are switched together, so a disabled image does not deliver taps to
	 * goNext.
	 */
	private void setOkButtonEnabled(boolean val) {
		if (val) {
			_uiImageRegisterOK.setImageResource(R.drawable.symbol_done);
		}
		else {
			_uiImageRegisterOK.setImageResource(R.drawable.symbol_done_transparency);
		}
		_uiImageRegisterOK.setEnabled(val);
	}

	/**
	 * Colours the three bars by level: LOW one red, MID two yellow, HIGH three green; NONE and any
	 * other value leave all three grey.
	 */
	private void setPasswordStrength(int passwordStrength) {
		int grey = ContextCompat.getColor(_context, R.color.common_passwordStrength_grey);
		int red = ContextCompat.getColor(_context, R.color.common_passwordStrength_Red);
		int yellow = ContextCompat.getColor(_context, R.color.common_passwordStrength_Yellow);
		int green = ContextCompat.getColor(_context, R.color.common_passwordStrength_Green);

		if (passwordStrength == PASSWORD_STRENGTH_LOW) {
			_uiViewPasswordStrengthOne.setBackgroundColor(red);
			_uiViewPasswordStrengthTwo.setBackgroundColor(grey);
			_uiViewPasswordStrengthThree.setBackgroundColor(grey);
		}
		else if (passwordStrength == PASSWORD_STRENGTH_MID) {
			_uiViewPasswordStrengthOne.setBackgroundColor(yellow);
			_uiViewPasswordStrengthTwo.setBackgroundColor(yellow);
			_uiViewPasswordStrengthThree.setBackgroundColor(grey);
		}
		else if (passwordStrength == PASSWORD_STRENGTH_HIGH) {
			_uiViewPasswordStrengthOne.setBackgroundColor(green);
			_uiViewPasswordStrengthTwo.setBackgroundColor(green);
			_uiViewPasswordStrengthThree.setBackgroundColor(green);
		}
		else {
			_uiViewPasswordStrengthOne.setBackgroundColor(grey);
			_uiViewPasswordStrengthTwo.setBackgroundColor(grey);
			_uiViewPasswordStrengthThree.setBackgroundColor(grey);
		}
	}

	/**
	 * The dialog cannot be dismissed by back or an outside tap, so OK is the only way on: it opens
	 * MainActivity and finishes this screen.
	 */
	private void showRegistrationConfirmationMessage() {
		AlertDialog.Builder bld = new AlertDialog.Builder(_context);
		bld.setTitle(Branding.getString(R.string.Register_Confirmation_Title));
		bld.setMessage(Branding.getString(R.string.Register_Confirmation_Info));
		bld.setPositiveButton(Branding.getString(R.string.Common_Ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent(_context, MainActivity.class);
				startActivity(intent);
				finish();
			}
		});
		final AlertDialog dlg = bld.create();
		dlg.setCancelable(false);
		dlg.setCanceledOnTouchOutside(false);
		dlg.show();
	}
}
