package com.ali.painting.service;

import android.os.AsyncTask;
import android.os.RemoteException;
import android.util.Log;

import com.ali.painting.service.aidl.IXmppFacade;

/**
 * Logs in through the bound service's facade off the main thread; the result is true once logged
 * in. The screens override onPostExecute to go online.
 */
public class LoginAsyncTask extends AsyncTask<IXmppFacade, Integer, Boolean> {

	@Override
	protected Boolean doInBackground(IXmppFacade... params) {
		try {
			return params[0].login();
		} catch (RemoteException e) {
			Log.w("LoginAsyncTask", "login failed", e);
			return false;
		}
	}
}
