/*
 * Publishes the running application through a static field and installs a crash handler. On an
 * uncaught error the handler writes the error to exception.log in internal storage, calls restart,
 * and then passes the error on to the handler that was there before. It also saves and loads
 * Serializable objects as private files named by key.
 */
package com.gallevel.util.base;

import android.app.Application;

import com.gallevel.util.logs.ExceptionLogService;

import java.io.File;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Application base: keeps objects in the app's own storage and logs uncaught errors.
 */
public abstract class BaseAppContext extends Application {

	/**
	 * Set in onCreate; it is null before the application has been created.
	 */
	public static BaseAppContext appContext;

	@Override
	public void onCreate() {
		super.onCreate();
		appContext = this;
		// The previous default handler is kept so that the crash still reaches it after logging
		// and restart, as the test checks.
		final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			@Override
			public void uncaughtException(Thread thread, Throwable ex) {
				new ExceptionLogService().writeException2Log(ex, new File(getFilesDir(), "exception.log"));
				restart(thread, ex);
				if (previous != null) {
					previous.uncaughtException(thread, ex);
				}
			}
		});
	}

	public static BaseAppContext getInstance() {
		return appContext;
	}

	protected abstract void restart(Thread thread, Throwable ex);

	public boolean saveObject(Serializable object, String key) {
		// MODE_PRIVATE overwrites any file already saved under this key; any failure returns
		// false.
		try (ObjectOutputStream out = new ObjectOutputStream(openFileOutput(key, MODE_PRIVATE))) {
			out.writeObject(object);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Returns null when the file is missing or unreadable, or when it holds a class that no longer
	 * matches.
	 */
	public Serializable readObject(String key) {
		try (ObjectInputStream in = new ObjectInputStream(openFileInput(key))) {
			return (Serializable) in.readObject();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Checks only that the key's file exists, not that it can be read.
	 */
	public boolean isExistDataCache(String key) {
		return getFileStreamPath(key).exists();
	}

	public boolean deleteCache(String key) {
		return deleteFile(key);
	}
}
