/*
 * Entry screen whose two buttons open LoginActivity or RegisterActivity; whenever it resumes with
 * a username already stored in the model, it forwards to MainActivity and closes itself.
 */
package com.zentaro.gpstracker.common.userinterface;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.zentaro.gpstracker.common.ApplicationEx;
import com.zentaro.gpstracker.common.Branding;
import com.zentaro.gpstracker.common.R;
import com.zentaro.gpstracker.common.model.Model;

public class StartActivity extends BaseActivity {
	private Context _context;
	private Button _uiButtonLogin;
	private Button _uiButtonAdd;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        FrameLayout contentFrameLayout = (FrameLayout) findViewById(R.id.content_frame);
        getLayoutInflater().inflate(R.layout.activity_start, contentFrameLayout);
		_context = this;

		_uiButtonLogin = (Button)findViewById(R.id.mainButtonLogin);
		_uiButtonAdd = (Button)findViewById(R.id.mainButtonRegister);
		
		_uiButtonLogin.setText(Branding.getString(R.string.Main_Login).toUpperCase());
		_uiButtonAdd.setText(Branding.getString(R.string.Main_Register).toUpperCase());
		
		_uiButtonLogin.setOnClickListener(onClickedLogin);
		_uiButtonAdd.setOnClickListener(onClickedRegister);
	}

	@Override
	protected void onResume() {
		super.onResume();
		Model model = ApplicationEx.getApplication().getModel();
		// Checked on every resume, not only at creation, so returning after a login or
		// registration that stored a username skips this screen; a null or empty name keeps it
		// shown.
		if (model.getUsername() != null && model.getUsername().length() > 0) {
			goGpsTrackerList();
			// Finishing removes this screen from the back stack, so back from MainActivity does
			// not return here.
			finish();
		}
	}
    
	@Override
	protected void onPause() {
		super.onPause();
	}

	View.OnClickListener onClickedLogin = new View.OnClickListener() {
		public void onClick(View v) {
			Intent intent = new Intent(_context, LoginActivity.class);
			startActivity(intent);
		}
	};

	View.OnClickListener onClickedRegister = new View.OnClickListener() {
		public void onClick(View v) {
			Intent intent = new Intent(_context, RegisterActivity.class);
			startActivity(intent);
		}
	};

	public void goGpsTrackerList() {
		Intent intent = new Intent(this, MainActivity.class);
		// If MainActivity is already in this task, the activities above it are closed instead of
		// stacking another copy.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		startActivity(intent);
	}
}
