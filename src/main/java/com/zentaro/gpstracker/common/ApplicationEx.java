/*
 * Holds the app's shared state: a singleton reference set at startup, a tracker model loaded
 * lazily from a private file, two cloud accessors, map paths and preferences. getModel() reads
 * gpstrackers.dat the first time it is called and falls back to an empty Model if the file is
 * absent or unreadable. setModel() writes the loaded model back to the same file.
 */
package com.zentaro.gpstracker.common;

import android.app.Application;

import com.zentaro.gpstracker.common.model.Model;
import com.zentaro.gpstracker.common.skmaps.ApplicationPreferences;
import com.zentaro.megracloud.AccountAccessor;
import com.zentaro.megracloud.GpsTrackerAccessor;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class ApplicationEx extends Application {

	private final String MODELFILE = "gpstrackers.dat";
	private Model _model = null;

	/**
	 * Set only in onCreate, so getApplication() returns null if it is called before the
	 * application object has been created.
	 */
	private static ApplicationEx _app;

	private AccountAccessor _mcAccount = new AccountAccessor(true);
	private GpsTrackerAccessor _mcGpstracker = new GpsTrackerAccessor(true);

	private String mapResourcesDirPath;
	private String mapCreatorFilePath;
	
	private ApplicationPreferences appPrefs;
	
	@Override
	public void onCreate() {
		_app = this;
		
		appPrefs = new ApplicationPreferences(this);
	}

	public static ApplicationEx getApplication() {
		return _app;
	}

	/**
	 * The model is loaded once and cached; later calls return the same instance, so edits made to
	 * it persist in memory until setModel() writes them out.
	 */
	public Model getModel() {
		if (_model == null)
			loadModel();

		return _model;
	}

	/**
	 * Despite its name, this stores nothing passed in; it saves the cached model, and does nothing
	 * if getModel() has never been called.
	 */
	public void setModel() {
		if (_model != null)
			saveModel();
	}

	public AccountAccessor getMcAccount() {
		return _mcAccount;
	}

	public GpsTrackerAccessor getMcGpstracker() {
		return _mcGpstracker;
	}

	private void loadModel() {
		boolean found = false;

		// fileList() lists the app's private files, so a missing model file gives an empty model
		// instead of an open failure.
		for (String s : fileList()) {
			if (s.equals(MODELFILE))
				found = true;
		}

		if (!found)
			_model = new Model();
		else {

			ObjectInputStream decoder = null;
			try {

				decoder = new ObjectInputStream(openFileInput(MODELFILE));
				_model = new Model(decoder);

			} catch (Exception ex) {

				// Any read failure, including a partly written or stale file, is logged and
				// replaced by an empty model, which the next save then overwrites.
				ex.printStackTrace();
				_model = new Model();

			} finally {
				if (decoder != null) {
					try {
						decoder.close();
					} catch (IOException e) {
					}
				}
			}
		}
	}

	private void saveModel() {

		ObjectOutputStream encoder = null;
		try {

			// MODE_PRIVATE truncates the existing file; save errors are only logged, so a failed
			// write is not reported to the caller.
			encoder = new ObjectOutputStream(openFileOutput(MODELFILE, MODE_PRIVATE));
			_model.encode(encoder);

		} catch (Exception ex) {

			ex.printStackTrace();

		} finally {
			if (encoder != null) {
				try {
					encoder.close();
				} catch (IOException e) {
				}
			}
		}
	}

	public void setMapResourcesDirPath(String mapResourcesDirPath) {
		this.mapResourcesDirPath = mapResourcesDirPath;
	}

	public String getMapResourcesDirPath() {
		return mapResourcesDirPath;
	}

	public String getMapCreatorFilePath() {
		return mapCreatorFilePath;
	}

	public void setMapCreatorFilePath(String mapCreatorFilePath) {
		this.mapCreatorFilePath = mapCreatorFilePath;
	}

	public ApplicationPreferences getAppPrefs() {
		return appPrefs;
	}

	public void setAppPrefs(ApplicationPreferences appPrefs) {
		this.appPrefs = appPrefs;
	}
}
