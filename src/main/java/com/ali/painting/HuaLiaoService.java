package com.ali.painting;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.IBinder;

import com.ali.painting.service.XmppConnectionAdapter;
import com.ali.painting.service.XmppFacade;
import com.ali.painting.service.myservice.BFProviderFactory;
import com.ali.painting.service.myservice.BusiFlowManager;
import com.ali.painting.smack.avatar.AvatarProvider;
import com.ali.painting.utils.HuaLiaoBroadcastReceiver;

import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smackx.provider.XmppPingProvider;

/**
 * The XMPP service the screens bind (IXmppFacade): one connection for the stored account, with
 * the busiflow requests (GameAdapter), roster, chats and presence. It runs in the app's process,
 * so the busiflow replies reach the screens' GameListeners directly.
 */
public class HuaLiaoService extends Service {

	/** The connection; BusiFlowProvider sends through its game adapter. */
	public XmppConnectionAdapter mConnection;
	private NotificationManager mNotificationManager;
	private IBinder mBind;
	private final HuaLiaoBroadcastReceiver mReceiver = new HuaLiaoBroadcastReceiver();

	@Override
	public void onCreate() {
		super.onCreate();
		mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		ProviderManager pm = ProviderManager.getInstance();
		pm.addIQProvider(BusiFlowManager.SUB_NAME, BusiFlowManager.SUB_XMLNS, BFProviderFactory.createBFProvider(this));
		pm.addIQProvider("ping", "urn:xmpp:ping", new XmppPingProvider());
		pm.addExtensionProvider("data", "urn:xmpp:avatar:data", new AvatarProvider());
		mConnection = new XmppConnectionAdapter(this);
		mBind = new XmppFacade(mConnection);
		// Connectivity changes reach a manifest receiver only up to API 23; registered here, the
		// receiver gets them (and the current state at once) and sends "HuaLiaoConnectionReconnect",
		// on which the screens log in through their MyTask.
		registerReceiver(mReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBind;
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(mReceiver);
		mConnection.disconnect();
		super.onDestroy();
	}

	public NotificationManager getNotificationManager() {
		return mNotificationManager;
	}
}
