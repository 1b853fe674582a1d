package com.zentaro.megracloud;

import android.os.Handler;

import com.zentaro.megracloud.jni.FrontendRedirector;
import com.zentaro.megracloud.jni.FrontendRedirectorCtrlDeviceAccessCb;
import com.zentaro.megracloud.jni.FrontendRedirectorCtrlDeviceCreateCb;
import com.zentaro.megracloud.jni.FrontendRedirectorCtrlDeviceGetCb;
import com.zentaro.megracloud.jni.FrontendRedirectorCtrlDeviceLookupCb;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * Asynchronous accessor for all remote visu management providers of the Frontend.Redirector library.
 */
public class RedirectorAccessor implements FrontendRedirectorCtrlDeviceCreateCb, FrontendRedirectorCtrlDeviceGetCb, FrontendRedirectorCtrlDeviceLookupCb, FrontendRedirectorCtrlDeviceAccessCb
{
	private boolean _production;
	/**
	 * One worker thread runs every handle method, one task at a time, in submission order. So _ctx
	 * and all temp fields are only read and written on that thread.
	 */
	private ExecutorService _queue;
	/**
	 * Native session handle, where 0 means no session. login() creates it on demand and cleanup()
	 * releases it.
	 */
	private long _ctx;
	private String _username;
	private String _password;
	/**
	 * Scratch fields. The native callbacks fill them during a Ctrl call, and the handler reads
	 * them as soon as that call returns, before the next queued task can overwrite them.
	 */
	private String _tempEndpoint;
	private String _tempPassword;
	private String _tempSsoSecretKey;
	private ArrayList<RedirectorDeviceItem> _tempDeviceList;
	private String _tempDeviceAddress;
	private boolean _tempDeviceTls;
	private String _tempAccessTicket;

	/**
	 * Constructor.
	 * @param production Whether to connect to production services (true) or test services (false)
	 */
	public RedirectorAccessor(boolean production)
	{
		_production = production;
		_queue = Executors.newSingleThreadExecutor();
		_ctx = 0;
		_username = null;
		_password = null;
		_tempEndpoint = null;
		_tempPassword = null;
		_tempSsoSecretKey = null;
		_tempDeviceList = null;
		_tempDeviceAddress = null;
		_tempDeviceTls = false;
		_tempAccessTicket = null;
	}

	/**
	 * Finalize shuts down the asynchronous processing queue, and destroys the provider session.
	 */
	@Override
	protected void finalize()
	{
		// Queued tasks must finish before the session is destroyed, so none of them runs against a
		// released handle. The wait has no practical time limit.
		_queue.shutdown();

		try
		{
			_queue.awaitTermination(Long.MAX_VALUE, TimeUnit.SECONDS);
		}
		catch (InterruptedException e)
		{
			e.printStackTrace();
		}

		cleanup();
	}

	/**
	 * Set the user credentials.
	 * @param username The user name
	 * @param password The user password
	 */
	public void setCredentials(final String username, final String password)
	{
		// Arguments are checked here so the exception reaches the caller. A throw inside the
		// submitted task would only be stored in the Future, which is discarded.
		if (username == null) throw new NullPointerException();
		if (password == null) throw new NullPointerException();

		// Queued rather than applied directly, so the new credentials take effect in order with
		// login and device calls that were submitted earlier.
		_queue.submit(new Runnable() {
			public void run()
			{
				handleSetCredentials(username, password);
			}
		});
	}

	/**
	 * Execute login.
	 * @param target A handler to notify on the completion
	 * @param completion A completion handler to call on execution
	 */
	public void login(final Handler target, final RedirectorLoginCompletion completion)
	{
		if (target == null) throw new NullPointerException();
		if (completion == null) throw new NullPointerException();

		_queue.submit(new Runnable() {
			public void run()
			{
				handleLogin(target, completion);
			}
		});
	}

	/**
	 * Execute logout.
	 * @param target A handler to notify on the completion
	 * @param completion A completion handler to call on execution
	 */
	public void logout(final Handler target, final RedirectorLogoutCompletion completion)
	{
		if (target == null) throw new NullPointerException();
		if (completion == null) throw new NullPointerException();

		_queue.submit(new Runnable() {
			public void run()
			{
				handleLogout(target, completion);
			}
		});
	}

	/**
	 * Execute device create.
	 * @param name The device name
	 * @param class_ The device class
	 * @param license The device product license
	 * @param probeUrl A test URL for device validation
	 * @param probeMarker A Visu-internal marker for device validation
	 * @param requireSso Whether device provisioning via provider-managed SSO key transmission is required
	 * @param target A handler to notify on the completion
	 * @param completion A completion handler to call on execution
	 */
	public void deviceCreate(final String name, final String class_, final String license, final String probeUrl, final String probeMarker, final boolean requireSso, final Handler target, final RedirectorDeviceCreateCompletion completion)
	{
		if (name == null) throw new NullPointerException();
		if (class_ == null) throw new NullPointerException();
		if (license == null) throw new NullPointerException();
		if (probeUrl == null) throw new NullPointerException();
		if (probeMarker == null) throw new NullPointerException();
		if (target == null) throw new NullPointerException();
		if (completion == null) throw new NullPointerException();

		_queue.submit(new Runnable() {
			public void run()
			{
				handleDeviceCreate(name, class_, license, probeUrl, probeMarker, requireSso, target, completion);
			}
		});
	}

	/**
	 * Execute device update.
	 * @param endpoint The provider-managed device identifier
	 * @param name The device name
	 * @param class_ The device class
	 * @param target A handler to notify on the completion
	 * @param completion A completion handler to call on execution
	 */
	public void deviceUpdate(final String endpoint, final String name, final String class_, final Handler target, final RedirectorDeviceUpdateCompletion completion)
	{
		if (endpoint == null) throw new NullPointerException();
		if (name == null) throw new NullPointerException();
		if (class_ == null) throw new NullPointerException();
		if (target == null) throw new NullPointerException();
		if (completion == null) throw new NullPointerException();

		_queue.submit(new Runnable() {
			public void run()
			{
				handleDeviceUpdate(endpoint, name, class_, target, completion);
			}
		});
	}

	/**
	 * Execute device delete.
	 * @param endpoint The provider-managed device identifier
	 * @param target A handler to notify on the completion
	 * @param completion A completion handler to call on execution
	 */
	public void deviceDelete(final String endpoint, final Handler target, final RedirectorDeviceDeleteCompletion completion)
	{
		if (endpoint == null) throw new NullPointerException();
		if (target == null) throw new NullPointerException();
		if (completion == null) throw new NullPointerException();

		_queue.submit(new Runnable() {
			public void run()
			{
				handleDeviceDelete(endpoint, target, completion);
			}
		});
	}

	/**
	 * Execute device get.
	 * @param target A handler to notify on the completion
	 * @param completion A completion handler to call on execution
	 */
	public void deviceGet(final Handler target, final RedirectorDeviceGetCompletion completion)
	{
		if (target == null) throw new NullPointerException();
		if (completion == null) throw new NullPointerException();

		_queue.submit(new Runnable() {
			public void run()
			{
				handleDeviceGet(target, completion);
			}
		});
	}

	/**
	 * Execute device lookup.
	 * @param endpoint The provider-managed device identifier
	 * @param target A handler to notify on the completion
	 * @param completion A completion handler to call on execution
	 */
	public void deviceLookup(final String endpoint, final Handler target, final RedirectorDeviceLookupCompletion completion)
	{
		if (endpoint == null) throw new NullPointerException();
		if (target == null) throw new NullPointerException();
		if (completion == null) throw new NullPointerException();

		_queue.submit(new Runnable() {
			public void run()
			{
				handleDeviceLookup(endpoint, target, completion);
			}
		});
	}

	/**
	 * Handle set credentials.
	 * @param username The user name
	 * @param password The user password
	 */
	private void handleSetCredentials(final String username, final String password)
	{
		// On the first call _username is null, so equals is false and the values are stored.
		// Changing either value drops the session, so the next login() signs in with the new
		// credentials. Identical values keep the current session.
		if (!username.equals(_username) || (!password.equals(_password)))
		{
			cleanup();

			_username = username;
			_password = password;
		}
	}

	/**
	 * Handle login.
	 * @param target A handler to notify on the completion
	 * @param completion A completion handler to call on execution
	 */
	private void handleLogin(Handler target, final RedirectorLoginCompletion completion)
	{
		// Always starts from a fresh session, even if one is open.
		cleanup();

		if (!login())
		{
			// The error must be read before cleanup(). Once the handle is zeroed, getError() can
			// only return "Unknown error".
			final String error = getError();

			// Completions run on the target handler's thread, never on the queue thread.
			target.post(new Runnable() {
				public void run()
				{
					completion.onLoginCompletion(error);
				}
			});

			// Releases the handle that CtrlInit may have created before CtrlLogin failed.
			cleanup();
		}
		else
			target.post(new Runnable() {
				public void run()
				{
					completion.onLoginCompletion(null);
				}
			});
	}

	/**
	 * Handle logout.
	 * @param target A handler to notify on the completion
	 * @param completion A completion handler to call on execution
	 */
	private void handleLogout(Handler target, final RedirectorLogoutCompletion completion)
	{
		// Logout cannot fail here, so the completion always receives a null error.
		cleanup();

		target.post(new Runnable() {
			public void run()
			{
				completion.onLogoutCompletion(null);
			}
		});
	}

	/**
	 * Handle device create.
	 * @param name The device name
	 * @param class_ The device class
	 * @param license The device product license
	 * @param probeUrl A test URL for device validation
	 * @param probeMarker A Visu-internal marker for device validation
	 * @param requireSso Whether device provisioning via provider-managed SSO key transmission is required
	 * @param target A handler to notify on the completion
	 * @param completion A completion handler to call on execution
	 */
	private void handleDeviceCreate(String name, String class_, String license, String probeUrl, String probeMarker, boolean requireSso, Handler target, final RedirectorDeviceCreateCompletion completion)
	{
		// Reuses an open session or creates one. Only a failed login drops the session; a failed
		// device call below keeps it open.
		if (!login())
		{
			final String error = getError();

			target.post(new Runnable() {
				public void run()
				{
					completion.onDeviceCreateCompletion(error, null, null, null);
				}
			});

			cleanup();
		}
		else
		{
			// Cleared first, so a successful call that never invokes the callback reports nulls
			// rather than values left from an earlier create.
			_tempEndpoint = null;
			_tempPassword = null;
			_tempSsoSecretKey = null;

			if (!FrontendRedirector.CtrlDeviceCreate(_ctx, name, class_, license, probeUrl, probeMarker, requireSso, this))
			{
				final String error = getError();

				target.post(new Runnable() {
					public void run()
					{
						completion.onDeviceCreateCompletion(error, null, null, null);
					}
				});

			}
			else
			{
				// Values were stored by the onCtrlDeviceCreate callback
				final String endpoint = _tempEndpoint;
				final String password = _tempPassword;
				final String ssoSecretKey = _tempSsoSecretKey;

				// The posted runnable uses the local copies, because the next queued task may
				// overwrite the temp fields before the handler runs it.
				target.post(new Runnable() {
					public void run()
					{
						completion.onDeviceCreateCompletion(null, endpoint, password, ssoSecretKey);
					}
				});
			}
		}
	}

	/**
	 * Handle device update.
	 * @param endpoint The provider-managed device identifier
	 * @param name The device name
	 * @param class_ The device class
	 * @param target A handler to notify on the completion
	 * @param completion A completion handler to call on execution
	 */
	private void handleDeviceUpdate(String endpoint, String name, String class_, Handler target, final RedirectorDeviceUpdateCompletion completion)
	{
		if (!login())
		{
			final String error = getError();

			target.post(new Runnable() {
				public void run()
				{
					completion.onDeviceUpdateCompletion(error);
				}
			});

			cleanup();
		}
		else
		{
			if (!FrontendRedirector.CtrlDeviceUpdate(_ctx, endpoint, name, class_))
			{
				final String error = getError();

				target.post(new Runnable() {
					public void run()
					{
						completion.onDeviceUpdateCompletion(error);
					}
				});

			}
			else
				target.post(new Runnable() {
					public void run()
					{
						completion.onDeviceUpdateCompletion(null);
					}
				});
		}
	}

	/**
	 * Handle device delete.
	 * @param endpoint The provider-managed device identifier
	 * @param target A handler to notify on the completion
	 * @param completion A completion handler to call on execution
	 */
	private void handleDeviceDelete(String endpoint, Handler target, final RedirectorDeviceDeleteCompletion completion)
	{
		if (!login())
		{
			final String error = getError();

			target.post(new Runnable() {
				public void run()
				{
					completion.onDeviceDeleteCompletion(error);
				}
			});

			cleanup();
		}
		else
		{
			if (!FrontendRedirector.CtrlDeviceDelete(_ctx, endpoint))
			{
				final String error = getError();

				target.post(new Runnable() {
					public void run()
					{
						completion.onDeviceDeleteCompletion(error);
					}
				});

			}
			else
				target.post(new Runnable() {
					public void run()
					{
						completion.onDeviceDeleteCompletion(null);
					}
				});
		}
	}

	/**
	 * Handle device get.
	 * @param target A handler to notify on the completion
	 * @param completion A completion handler to call on execution
	 */
	private void handleDeviceGet(Handler target, final RedirectorDeviceGetCompletion completion)
	{
		if (!login())
		{
			final String error = getError();

			target.post(new Runnable() {
				public void run()
				{
					completion.onDeviceGetCompletion(error, null);
				}
			});

			cleanup();
		}
		else
		{
			// A new list is made per call, so a list already handed to an earlier completion is
			// never added to again.
			_tempDeviceList = new ArrayList<RedirectorDeviceItem>();

			if (!FrontendRedirector.CtrlDeviceGet(_ctx, null, null, "IPC00;IPC01;IPC02;IPCXX", this))
			{
				final String error = getError();

				target.post(new Runnable() {
					public void run()
					{
						completion.onDeviceGetCompletion(error, null);
					}
				});

			}
			else
			{
				// List was filled by the onCtrlDeviceGet callback
				final ArrayList<RedirectorDeviceItem> deviceList = _tempDeviceList;

				target.post(new Runnable() {
					public void run()
					{
						completion.onDeviceGetCompletion(null, deviceList);
					}
				});
			}
		}
	}

	/**
	 * Handle device lookup.
	 * @param endpoint The provider-managed device identifier
	 * @param target A handler to notify on the completion
	 * @param completion A completion handler to call on execution
	 */
	private void handleDeviceLookup(String endpoint, Handler target, final RedirectorDeviceLookupCompletion completion)
	{
		if (!login())
		{
			final String error = getError();

			target.post(new Runnable() {
				public void run()
				{
					completion.onDeviceLookupCompletion(error, null, false, null);
				}
			});

			cleanup();
		}
		else
		{
			// Cleared first, so a lookup that never invokes the callback cannot return an address
			// from an earlier lookup.
			_tempDeviceAddress = null;

			if (!FrontendRedirector.CtrlDeviceLookup(_ctx, endpoint, this))
			{
				final String error = getError();

				target.post(new Runnable() {
					public void run()
					{
						completion.onDeviceLookupCompletion(error, null, false, null);
					}
				});

			}
			else
			{
				// The access ticket is requested only after a successful lookup, for the same
				// endpoint. If either step fails, the completion gets the error with a null
				// address, false and a null ticket.
				_tempAccessTicket = null;

				if (!FrontendRedirector.CtrlDeviceAccess(_ctx, endpoint, this))
				{
					final String error = getError();

					target.post(new Runnable() {
						public void run()
						{
							completion.onDeviceLookupCompletion(error, null, false, null);
						}
					});

				}
				else
				{
					// Values were stored by the lookup and access callbacks
					final String deviceAddress = _tempDeviceAddress;
					final boolean deviceTls = _tempDeviceTls;
					final String accessTicket = _tempAccessTicket;

					target.post(new Runnable() {
						public void run()
						{
							completion.onDeviceLookupCompletion(null, deviceAddress, deviceTls, accessTicket);
						}
					});
				}
			}
		}
	}

	/**
	 * Clean up the provider session.
	 */
	private void cleanup()
	{
		// Zeroing the handle makes repeated cleanup() calls harmless and makes the next login()
		// open a new session.
		if (_ctx != 0)
			FrontendRedirector.CtrlDestroy(_ctx);

		_ctx = 0;
	}

	/**
	 * Get a valid provider session.
	 * @return true if a valid session is available, or false otherwise
	 */
	private boolean login()
	{
		boolean success;

		// Any nonzero handle counts as logged in, without further native calls.
		if (_ctx != 0)
			success = true;
		else
		{
			// If CtrlInit succeeds but CtrlLogin fails, _ctx stays nonzero so getError() can still
			// read the native message. Callers then call cleanup().
			_ctx = FrontendRedirector.CtrlInit(_production);
			if (_ctx == 0)
				success = false;
			else
				success = FrontendRedirector.CtrlLogin(_ctx, _username, _password);
		}

		return success;
	}

	/**
	 * Get the last error's description.
	 */
	private String getError()
	{
		String error;

		// Fallback used when there is no session or the native message is null or empty.
		error = "Unknown error";
		if (_ctx != 0)
		{
			String tempError;

			tempError = FrontendRedirector.CtrlError(_ctx);
			if ((tempError != null) && (tempError.length() > 0))
				error = tempError;
		}

		return error;
	}

	/**
	 * Callback handler for device create completions.
	 * @param endpoint The provider-managed device identifier
	 * @param password The device password
	 * @param ssoSecretKey An optional SSO key for automated Visu session handover
	 */
	@Override
	public void onCtrlDeviceCreate(String endpoint, String password, String ssoSecretKey)
	{
		_tempEndpoint = endpoint;
		_tempPassword = password;
		_tempSsoSecretKey = ssoSecretKey;
	}

	/**
	 * Callback handler for device get completions.
	 * @param endpoint The provider-managed device identifier
	 * @param name The device name
	 * @param class_ The device class
	 * @param license The device product license
	 * @param dateCreated The timestamp when the device has been created
	 * @param dateLastBind The timestamp when the Visu has been last bound to the device
	 */
	@Override
	public void onCtrlDeviceGet(String endpoint, String name, String class_, String license, long dateCreated, long dateLastBind)
	{
		// Only endpoint, name and class are kept; the license and both timestamps are dropped.
		// _tempDeviceList must already be set by handleDeviceGet.
		_tempDeviceList.add(new RedirectorDeviceItem(endpoint, name, class_));
	}

	/**
	 * Callback handler for device lookup completions.
	 * @param address The device public address
	 * @param tls Whether the Visu-to-device TLS encryption is required
	 */
	@Override
	public void onCtrlDeviceLookup(String address, boolean tls)
	{
		_tempDeviceAddress = address;
		_tempDeviceTls = tls;
	}

	/**
	 * Callback handler for device access ticket completions.
	 * @param accessTicket The device access ticket
	 */
	@Override
	public void onCtrlDeviceAccess(String accessTicket)
	{
		_tempAccessTicket = accessTicket;
	}
}
