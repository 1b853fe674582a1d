package com.zentaro.megracloud;

import android.os.Handler;

import com.zentaro.megracloud.jni.FrontendUpdate;
import com.zentaro.megracloud.jni.FrontendUpdateCtrlDownloadCb;
import com.zentaro.megracloud.jni.FrontendUpdateCtrlInfoCb;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * Asynchronous accessor for all update management providers of the Frontend.Update library.
 */
public class UpdateAccessor implements FrontendUpdateCtrlInfoCb, FrontendUpdateCtrlDownloadCb
{
	private boolean _production;
	/**
	 * One worker thread runs every handle method in submission order, so _ctx and the temp fields
	 * are only used on that thread.
	 */
	private ExecutorService _queue;
	private long _ctx;
	private ArrayList<UpdateInfoItem> _tempInfoList;
	private byte[] _tempData;

	/**
	 * Constructor.
	 * @param production Whether to connect to production services (true) or test services (false)
	 */
	public UpdateAccessor(boolean production)
	{
		_production = production;
		_queue = Executors.newSingleThreadExecutor();
		_ctx = 0;
		_tempInfoList = null;
		_tempData = null;
	}

	/**
	 * Set the common X.509 certificate that is to be used to check the signatures of all packages.
	 * @param certificate Content of the PEM encoded X.509 file
	 * @param target A handler to notify on the completion
	 * @param completion A completion handler to call on execution
	 */
	public void setCertificate(final String certificate, final Handler target, final UpdateSetCertificateCompletion completion)
	{
		// Arguments are checked on the caller's thread. A throw inside the submitted task would
		// never reach the caller.
		if (certificate == null) throw new NullPointerException();
		if (target == null) throw new NullPointerException();
		if (completion == null) throw new NullPointerException();

		_queue.submit(new Runnable() {
			public void run()
			{
				// Any exception from the handler is dropped here, and no completion is posted for
				// that call.
				try
				{
					handleSetCertificate(certificate, target, completion);
				}
				catch (Exception e)
				{
				};
			}
		});
	}

	/**
	 * List all available packages.
	 * @param productCode Product code
	 * @param packageVersion A reference package version
	 * @param target A handler to notify on completion
	 * @param completion A completion handler to call on listing completion
	 */
	public void info(final String productCode, final long packageVersion, final Handler target, final UpdateInfoCompletion completion)
	{
		if (productCode == null) throw new NullPointerException();
		if (target == null) throw new NullPointerException();
		if (completion == null) throw new NullPointerException();

		_queue.submit(new Runnable() {
			public void run()
			{
				try
				{
					handleInfo(productCode, packageVersion, target, completion);
				}
				catch (Exception e)
				{
				};
			}
		});
	}

	/**
	 * Download a single package.
	 * @param index The listing index of the desired package
	 * @param target A handler to notify on completion
	 * @param completion A completion handler to call on returning the package data
	 */
	public void download(final int index, final Handler target, final UpdateDownloadCompletion completion)
	{
		// index is not range-checked. It goes to CtrlDownload unchanged and corresponds to an
		// index reported through onCtrlInfo.
		if (target == null) throw new NullPointerException();
		if (completion == null) throw new NullPointerException();

		_queue.submit(new Runnable() {
			public void run()
			{
				try
				{
					handleDownload(index, target, completion);
				}
				catch (Exception e)
				{
				};
			}
		});
	}

	/**
	 * Internal method for thread-safe execution after setCertificate().
	 */
	protected void handleSetCertificate(final String certificate, final Handler target, final UpdateSetCertificateCompletion completion)
	{
		if (!login())
		{
			// login() here fails only when CtrlInit returns 0. So this error is always "Unknown
			// error", and the cleanup() below does nothing.
			final String error = getError();

			target.post(new Runnable() {
				public void run()
				{
					completion.onSetCertificateCompletion(error);
				}
			});

			cleanup();
		}
		else
		{
			if (!FrontendUpdate.CtrlSetCertificate(_ctx, certificate))
			{
				final String error = getError();

				target.post(new Runnable() {
					public void run()
					{
						completion.onSetCertificateCompletion(error);
					}
				});

			}
			else
				target.post(new Runnable() {
					public void run()
					{
						completion.onSetCertificateCompletion(null);
					}
				});
		}
	}

	/**
	 * Internal method for thread-safe execution after info().
	 */
	protected void handleInfo(String productCode, long packageVersion, final Handler target, final UpdateInfoCompletion completion)
	{
		if (!login())
		{
			final String error = getError();

			target.post(new Runnable() {
				public void run()
				{
					completion.onInfoCompletion(error, null);
				}
			});

			cleanup();
		}
		else
		{
			// A new list is made per call, so a list already handed to an earlier completion is
			// never added to again.
			_tempInfoList = new ArrayList<UpdateInfoItem>();

			if (!FrontendUpdate.CtrlInfo(_ctx, productCode, packageVersion, this))
			{
				final String error = getError();

				target.post(new Runnable() {
					public void run()
					{
						completion.onInfoCompletion(error, null);
					}
				});

			}
			else
			{
				// List was filled by the onCtrlInfo callback
				final ArrayList<UpdateInfoItem> infoList = _tempInfoList;

				target.post(new Runnable() {
					public void run()
					{
						completion.onInfoCompletion(null, infoList);
					}
				});
			}
		}
	}

	/**
	 * Internal method for thread-safe execution after download().
	 */
	protected void handleDownload(int index, final Handler target, final UpdateDownloadCompletion completion)
	{
		if (!login())
		{
			final String error = getError();

			target.post(new Runnable() {
				public void run()
				{
					completion.onDownloadCompletion(error, null);
				}
			});

			cleanup();
		}
		else
		{
			// Cleared first, so a successful call that never invokes the callback reports null
			// data rather than an earlier package.
			_tempData = null;

			if (!FrontendUpdate.CtrlDownload(_ctx, index, this))
			{
				final String error = getError();

				target.post(new Runnable() {
					public void run()
					{
						completion.onDownloadCompletion(error, null);
					}
				});

			}
			else
			{
				// Data was stored by the onCtrlDownload callback
				final byte[] data = _tempData;

				target.post(new Runnable() {
					public void run()
					{
						completion.onDownloadCompletion(null, data);
					}
				});
			}
		}
	}

	/**
	 * Finalize shuts down the asynchronous processing queue, and destroys the provider session.
	 */
	@Override
	protected void finalize()
	{
		// Queued tasks must finish before the session is destroyed, so none of them runs against a
		// released handle.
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
	 * Clean up the provider session.
	 */
	private void cleanup()
	{
		// Zeroing the handle makes repeated cleanup() calls harmless and makes the next login()
		// open a new session.
		if (_ctx != 0)
			FrontendUpdate.CtrlDestroy(_ctx);

		_ctx = 0;
	}

	/**
	 * Get a valid provider session.
	 * @return true if a valid session is available, or false otherwise
	 */
	private boolean login()
	{
		boolean success;

		if (_ctx != 0)
			success = true;
		else
		{
			// No credentials are needed here; a session exists as soon as CtrlInit returns a
			// nonzero handle.
			_ctx = FrontendUpdate.CtrlInit(_production);
			if (_ctx == 0)
				success = false;
			else
				success = true;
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

			tempError = FrontendUpdate.CtrlError(_ctx);
			if ((tempError != null) && (tempError.length() > 0))
				error = tempError;
		}

		return error;
	}

	/**
	 * Callback handler for package info.
	 * @param index The listing index
	 * @param productName The name of the addressed product
	 * @param packageImportant Whether the addressed package is flagged important
	 * @param packageVersion The version of the addressed package
	 * @param packageDescription The description of the addressed package
	 * @param packageAddress The download location of the addressed package
	 */
	@Override
	public void onCtrlInfo(int index, String productName, boolean packageImportant, long packageVersion, String packageDescription, String packageAddress)
	{
		// Runs during CtrlInfo on the queue thread, so _tempInfoList must already be set by
		// handleInfo.
		_tempInfoList.add(new UpdateInfoItem(index, productName, packageImportant, packageVersion, packageDescription, packageAddress));
	}

	/**
	 * Callback handler for package downloads.
	 * @param data The raw package data
	 */
	@Override
	public void onCtrlDownload(byte[] data)
	{
		_tempData = data;
	}
}
