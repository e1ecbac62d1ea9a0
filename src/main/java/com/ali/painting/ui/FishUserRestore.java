/*
 * Runs a full-screen waiting page that binds the chat service and, once it is connected, sends an
 * account-restore request keyed by a device identifier from getUUID. Server replies come back
 * through handleEvent, which is registered as a provider callback for the page's lifetime. A reply
 * of subtype 2 saves the returned credentials and swaps in a one-button dialog whose confirm stops
 * the service and ends the process. Subtype 3 pushes the stored profile, goes online and closes
 * the page. A one-minute delayed message closes the page if neither reply arrives.
 */
package com.ali.painting.ui;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ali.painting.R;
import com.ali.painting.mode.BaseActivity;
import com.ali.painting.mode.BitmapCache;
import com.ali.painting.mode.ExitApplication;
import com.ali.painting.service.aidl.IGame;
import com.ali.painting.service.aidl.IXmppFacade;
import com.ali.painting.service.myservice.BFProviderFactory;
import com.ali.painting.service.myservice.GameListener;
import com.ali.painting.service.myservice.GameResponse;
import com.ali.painting.service.myservice.JsonContentMgr;
import com.ali.painting.utils.PGUtil;
import com.ali.painting.utils.ReqUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.jivesoftware.smack.packet.IQ;
import org.json.JSONException;

/**
 * 用户账号恢复页面，只要到该页面进行请求网络操作，然后从服务端获取账号信息
 */
public class FishUserRestore extends BaseActivity implements GameListener,View.OnClickListener{
    
    private static final String TAG = "FishUserRestore";
    
    /**
     * 1 * 60 * 1000 = 60000 ms, the delay before message 0 finishes the page.
     */
    private static final int DELAY_TIME = 1*60*1000;
    /**
     * The same explicit component is used for bindService in onCreate and for stopService on
     * confirm, so both act on one service.
     */
    private static final Intent SERVICE_INTENT = new Intent();
    static {
        SERVICE_INTENT.setComponent(new ComponentName("com.ali.painting",
                "com.ali.painting.HuaLiaoService"));
    }
    
    private TextView progressMessage;
    /**
     * One instance is kept so unbindService receives the exact connection object passed to
     * bindService.
     */
    private final ServiceConnection mServConn = new HuaLiaoServiceConnection();
    /**
     * Null until onServiceConnected runs and again after a disconnect; every use goes through
     * ReqUtil's facade check first.
     */
    private IXmppFacade mXmppFacade;
    /**
     * Holds bindService's return value, so a failed bind leaves it false and onDestroy skips
     * unbindService.
     */
    private boolean mBinded;
    private SharedPreferences mSettings;
    /**
     * Lets handleEvent hand screen changes to the looper this handler was created on instead of
     * touching views inside the callback.
     */
    private Handler mHandler = new Handler(){
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch(msg.what){
            /*
             * 等待超时，关闭当前页面
             */
            case 0:
                FishUserRestore.this.finish();
                break;
            /*
             * 显示提示框，点击确认后退出应用
             */
            case 1:
                // Replaces the whole waiting layout; the dialog body is inflated into
                // common_content and its confirm button is routed to onClick.
                setContentView(R.layout.common_dialog);
                LinearLayout layout = (LinearLayout)findViewById(R.id.common_content);
                View view = LayoutInflater.from(FishUserRestore.this).inflate(R.layout.one_button_dialog, null);
                Button ibtn = (Button)view.findViewById(R.id.confirm_button);
                ibtn.setOnClickListener(FishUserRestore.this);
                layout.addView(view);
                break;
            }
        };
    };
    
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }
    
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
    
    protected void onCreate(Bundle savedinstanceState) {
        super.onCreate(savedinstanceState);
        // Must run before setContentView, or the window feature request throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.window_layout);//等待界面
        progressMessage = (TextView)findViewById(R.id.progress_message);
        progressMessage.setText(R.string.user_account_restore);
        /*
         * 60秒后发送消息，关闭当前页面
         */
        mHandler.sendEmptyMessageDelayed(0, DELAY_TIME);
        // Loaded before binding because reqRestoreAccount reads account_password from these
        // preferences once the service connects.
        mSettings = PreferenceManager.getDefaultSharedPreferences(this);
        // Paired with unRegisterCallback in onDestroy so responses stop reaching a destroyed page.
        BFProviderFactory.createBFProvider().registerCallback(this);
        ExitApplication.getInstance().addActivity(this);
        
        // A fresh instance starts with the flag false, so this binds once per creation;
        // BIND_AUTO_CREATE starts the service if it is not running.
        if (!mBinded) {
            mBinded = bindService(SERVICE_INTENT, mServConn, Context.BIND_AUTO_CREATE);
        }
    };
    
    protected void onDestroy() {
        super.onDestroy();
        BFProviderFactory.createBFProvider().unRegisterCallback(this);
        ExitApplication.getInstance().removeActivity(this);
        if (mBinded) {
            unbindService(mServConn);
            mBinded = false;
        }
    };

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch(id){
        /*
         * 停止服务、重置配置后退出应用
         */
        case R.id.confirm_button:
            // Stops the service, resets config, finishes tracked activities, then kills the
            // process, so nothing after System.exit runs.
            stopService(SERVICE_INTENT);
            PGUtil.initConfig();
            ExitApplication.getInstance().exit();
            System.exit(0);
        }
    }
    
    /*
     * 用户点击了返回键，不做处理
     */
    public void onBackPressed() {
        // super is not called, so back does nothing; the page ends only through the timeout, a
        // subtype 3 reply or the confirm button.
        Log.i(TAG, "click back btn");
    }
    
    /**
     * Generates a fresh lowercase id, overwrites the file with its bytes and returns the same
     * value, so the caller uses exactly what was saved; the stream closes in finally even if the
     * write throws.
     */
    private static String writeToFile(File uuidFile) throws IOException{
        String uuid = IQ.nextID().toLowerCase();
        FileOutputStream fos = new FileOutputStream(uuidFile);
        try {
            fos.write(uuid.getBytes());
        } finally {
            fos.close();
        }
        return uuid;
    }
    
    /**
     * Returns a two-element list: index 0 the id string, index 1 the boxed actionType. A non-empty
     * telephony id gives type 1. Otherwise no SD path gives type 4 with an unsaved random id, a
     * missing or empty uuid.txt gives type 3 with a newly written id, and a non-empty file gives
     * type 2 with its contents.
     */
    public static List<Object> getUUID(Context context) throws IOException {
        TelephonyManager tm = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        String uuid = tm.getDeviceId();
        int actionType = 1;//1:指不用保存生成的uuid 2：指uuid是从文件中获取的 3：指uuid是随机生成的，需要保存 4：指没有sd卡，uuid随机生成并不保存
        if (PGUtil.isStringNull(uuid)) {
            String path = BitmapCache.getInstance().getSdPath();
            if (PGUtil.isStringNull(path)) {
                actionType = 4;
                uuid = IQ.nextID().toLowerCase();
            } else {
                String tempPath = path + "/huaba/common";
                String filePath = tempPath + "/uuid.txt";
                File tempFile = new File(tempPath);
                File uuidFile = new File(filePath);
                // If the directories cannot be made, createNewFile below throws IOException to the
                // caller.
                if (!tempFile.exists()) {
                    tempFile.mkdirs();
                }
                if (!uuidFile.exists()) {
                    Log.i(TAG, "----uuidFile is not exists------3");
                    actionType = 3;
                    uuidFile.createNewFile();
                    uuid = writeToFile(uuidFile);
                } else {
                    FileInputStream fis = new FileInputStream(uuidFile);
                    // The buffer is sized from available(), so an empty file yields a zero-length
                    // buffer and takes the rewrite branch.
                    byte[] buffer = new byte[fis.available()];
                    fis.read(buffer);
                    fis.close();
                    if(buffer.length > 0){
                        actionType = 2;
                        uuid = new String(buffer);
                    }else {
                        Log.i(TAG, "----uuidFile is exists but no content------3");
                        actionType = 3;
                        uuid = writeToFile(uuidFile);
                    }
                }
            }
        } else if("000000000000000".equals(uuid)){
            Log.i(TAG, "test uuid");
            uuid = "demotest3432";
        }
        List<Object> list = new ArrayList<Object>();
        list.add(uuid);
        list.add(actionType);
        return list;
    }
    
    /**
     * 发送请求
     * @throws IOException 
     * @throws NameNotFoundException 
     * @throws RemoteException 
     */
    private void reqRestoreAccount() throws IOException, PackageManager.NameNotFoundException, RemoteException, NullPointerException{
        List<Object> list = getUUID(FishUserRestore.this);
        // Index 1 is an autoboxed Integer; its string form is parsed back to an int.
        int actionType = Integer.parseInt(list.get(1).toString());
        String uuid = list.get(0).toString();
        Log.i(TAG, "--------->actionType:"+actionType+",uuid:"+uuid);
        String deviceType = Build.MODEL;
        // NameNotFoundException and the IOException from getUUID propagate to onServiceConnected,
        // which only logs them.
        String versionName = getPackageManager().getPackageInfo(
                getPackageName(), 0).versionName;
        String language = Locale.getDefault().getLanguage();
        // Falls back to "123456" when no password has been stored.
        String passwd = mSettings.getString("account_password", "123456");
        // When the facade or adapter is missing, only a toast is shown and no request goes out, so
        // the page waits for the one-minute timeout.
        if (ReqUtil.getInstance().isFacadeNotNull(mXmppFacade,FishUserRestore.this)
                && mXmppFacade.getGameAdapter() != null) {
            mXmppFacade.getGameAdapter().reqRestoreAccount(actionType, uuid,
                    deviceType, language, passwd, versionName);
        } else {
            PGUtil.showToast(FishUserRestore.this,
                    R.string.service_unavailable);
        }
    }

    @Override
    public void handleEvent(GameResponse gResponse) {
        Log.i(TAG, "----------->gResponse.event:"+gResponse.event);
        if (JsonContentMgr.BUSI_TYPE_FISH == gResponse.event) {
            try {
                int subType = gResponse.jsonContent.getInt("subtype");
                Log.i(TAG, "----------->subType:"+subType);
                if (2 == subType) {
                    if (mSettings == null) {
                        mSettings = PreferenceManager
                                .getDefaultSharedPreferences(this);
                    }
                    // commit writes synchronously, so the credentials are stored before message 1
                    // shows the exit dialog.
                    SharedPreferences.Editor editor = mSettings.edit();
                    editor.putString("account_username",
                            gResponse.jsonContent.getString("jid"));
                    editor.putString("account_password",
                            gResponse.jsonContent.getString("passwd"));
                    editor.commit();
                    mHandler.sendEmptyMessage(1);
                } else if (3 == subType) {
                    
                    Log.i(TAG, "------------->subType:"+subType);
                    
                    if (ReqUtil.getInstance().isFacadeNotNull(mXmppFacade, this)) {
                        IGame gameAdapter = mXmppFacade.getGameAdapter();
                        if (gameAdapter != null) {
                            // The sex text is turned into a String by concatenation; the codes 1
                            // to 4 in the calls below pair nickname, signature, gender and age in
                            // that order.
                            String gender = ""
                                    + PGUtil.getSexText(mSettings);
                            gameAdapter.reqUpdateUserMessage(PGUtil.getNickName(
                                    mSettings), 1);
                            gameAdapter.reqUpdateUserMessage(PGUtil.getSignText(
                                    mSettings), 2);
                            gameAdapter.reqUpdateUserMessage(gender,3);
                            gameAdapter.reqUpdateUserMessage(PGUtil.getAgeText(
                                    mSettings), 4);
                            gameAdapter.reqOnline();
                        }
                    }
                    // Runs even when the facade or adapter is unavailable, so the page closes
                    // without sending the profile.
                    this.finish();
                    
                }
            } catch (JSONException e) {
                // Parse and remote errors are only printed; nothing changes on screen and the
                // timeout still applies.
                e.printStackTrace();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else if(JsonContentMgr.BUSI_TYPE_INVITATION == gResponse.event){
            try {
                int subType = gResponse.jsonContent.getInt("subtype");
                if(subType == 1){
                    int code = gResponse.jsonContent.getInt("invcode");
                    // The code is stored as an int under my_invitation_code and committed
                    // synchronously.
                    mSettings.edit().putInt("my_invitation_code", code).commit();
                }
                
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
    
    // 服务连接回调
    private class HuaLiaoServiceConnection implements ServiceConnection {
        public HuaLiaoServiceConnection() {
        }

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // Converts the raw binder into the AIDL facade before the restore request uses it.
            mXmppFacade = IXmppFacade.Stub.asInterface(service);
            /*
             * 连接成功后请求恢复账号
             */
            try {
                reqRestoreAccount();
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            } catch (RemoteException e) {
                // Only the remote failure shows a toast; the other failures are logged and the
                // page keeps waiting.
                PGUtil.showToast(FishUserRestore.this,
                        R.string.service_unavailable);
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            mXmppFacade = null;
            // The binding stays registered, so the flag stays set and onDestroy still unbinds.
        }
    }

}
