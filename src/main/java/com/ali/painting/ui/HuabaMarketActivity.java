/*
 * Lists market needs fetched through a bound XMPP service facade and lets the user delete one by
 * tapping it. The buttons call reqNeed with subtype 2 (all needs) or 3 (own needs). Replies arrive
 * asynchronously in handleEvent, which is registered as a callback with the provider. handleEvent
 * parses them into marketAllList or marketSelfList and posts a copy to mHandler, which replaces
 * adapterList and refreshes the ListView. A broadcast receiver reacts to status-change and
 * reconnect actions, and a reconnect runs a login task. Binding, the callback and the receiver are
 * set up in onCreate and undone in onDestroy.
 */
package com.ali.painting.ui;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.ali.painting.HuabaApplication;
import com.ali.painting.R;
import com.ali.painting.mode.BaseActivity;
import com.ali.painting.mode.ExitApplication;
import com.ali.painting.model.MarketBean;
import com.ali.painting.service.LoginAsyncTask;
import com.ali.painting.service.aidl.IXmppFacade;
import com.ali.painting.service.myservice.BFProviderFactory;
import com.ali.painting.service.myservice.GameListener;
import com.ali.painting.service.myservice.GameResponse;
import com.ali.painting.service.myservice.JsonContentMgr;
import com.ali.painting.utils.PGUtil;
import com.ali.painting.utils.ReqUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HuabaMarketActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, GameListener {

	private static final String TAG = "HuabaMarketActivity";
	/**
	 * Explicit component intent, used for bindService here and for startService once a login
	 * succeeds.
	 */
	private static final Intent SERVICE_INTENT = new Intent();
	static
	{
		SERVICE_INTENT.setComponent(new ComponentName("com.ali.painting", "com.ali.painting.HuaLiaoService"));
	}
	
	private Button query_all_need;
	private Button query_self_need;
	private Button create_new_need;
	
	private ListView market_list;
	
	private MarketAdapter marketAdapter;
	
	/**
	 * True only when bindService reported success, so initEnv never binds twice and onDestroy
	 * unbinds only what was bound.
	 */
	private boolean mBinded;
    
    /**
     * Null until onServiceConnected, and again after a disconnect or onDestroy, so every call site
     * checks it before use.
     */
    private IXmppFacade mXmppFacade;
    
    private final ServiceConnection mServConn = new HuaLiaoServiceConnection();
    
    /**
     * Backing list of the adapter and the list onItemClick indexes by position; it is changed only
     * in mHandler case 0, on the same thread as notifyDataSetChanged.
     */
    private ArrayList<MarketBean> adapterList = new ArrayList<MarketBean>();
    
    /**
     * Holds the last parsed subtype 2 reply, and the next field the last subtype 3 reply; each is
     * cleared and refilled per reply.
     */
    private ArrayList<MarketBean> marketAllList = new ArrayList<MarketBean>();
    private ArrayList<MarketBean> marketSelfList = new ArrayList<MarketBean>();
    
    @Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onCreate(Bundle savedinstanceState) {
		super.onCreate(savedinstanceState);
		setContentView(R.layout.huaba_market);
		
		initEnv();
		
		initView();
	}
	
	/**
	 * Registers the response callback, the exit registry entry and the receiver before binding, so
	 * each has its matching undo in onDestroy.
	 */
	private void initEnv() {
		// 注册消息回调接口
		BFProviderFactory.createBFProvider().registerCallback(this);
		
		// 注册广播
		ExitApplication.getInstance().addActivity(this);
		IntentFilter mFilter=new IntentFilter();
		//自定义的action
		mFilter.addAction("chang.system.action");
        mFilter.addAction("HuaLiaoConnectionReconnect");
		registerReceiver(myReceiver, mFilter); //注册广播
		
		// 绑定xmpp服务
		if (!mBinded)
        {
            // If bindService returns false, mBinded stays false and onDestroy skips unbindService.
            mBinded = this.bindService(SERVICE_INTENT, mServConn, Context.BIND_AUTO_CREATE);
        }
	}
	
	private void initView() {
		query_all_need = (Button) this.findViewById(R.id.query_all_need);
		query_self_need = (Button) this.findViewById(R.id.query_self_need);
		create_new_need = (Button) this.findViewById(R.id.create_new_need);
		
		market_list = (ListView) this.findViewById(R.id.market_list);
		marketAdapter = new MarketAdapter();
		market_list.setAdapter(marketAdapter);
		market_list.setOnItemClickListener(this);
		
		query_all_need.setOnClickListener(this);
		query_self_need.setOnClickListener(this);
		create_new_need.setOnClickListener(this);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		//点击需求的item，删除此需求
		try
        {
            // The tapped position indexes adapterList directly; the delete result comes back later
            // as a subtype 4 reply in handleEvent.
            if(ReqUtil.getInstance().isFacadeNotNull(mXmppFacade, this) && mXmppFacade.getGameAdapter() != null){
                mXmppFacade.getGameAdapter().reqDelNeed(adapterList.get(position).getMktId(), 1);
            }else{
            	PGUtil.showToast(HuabaMarketActivity.this, R.string.service_unavailable);
            }
        }catch(RemoteException ex)
        {
            ex.printStackTrace();
            PGUtil.showToast(HuabaMarketActivity.this, R.string.service_unavailable);
        }
	}
	
	/**
	 * 启动后台服务
	 */
	private AsyncTask<IXmppFacade, Integer, Boolean> mTask = null;
	/**
	 * An AsyncTask can be executed only once, so the task runs only while still PENDING and the
	 * facade check passes; stopTask nulls it so the next call builds a fresh MyTask.
	 */
	public void startTask() {
		if(mTask == null) {
			mTask = new MyTask();
		}
        if(mTask.getStatus() == AsyncTask.Status.PENDING && ReqUtil.getInstance().isFacadeNotNull(mXmppFacade,this)) {
        	mTask = mTask.execute(mXmppFacade);
        }
    }
    
    /**
	 * 关闭后台服务
	 */
    public void stopTask() {
    	Log.i(TAG, "stopTask-------mTask:" + mTask);
    	// A finished task needs no cancel, but mTask is nulled in every case so startTask can
    	// start over.
    	if(mTask != null && mTask.getStatus() != AsyncTask.Status.FINISHED) {
    		Log.i(TAG, "----------start mTask.cancel-----------");
    		mTask.cancel(true);
    	}
		mTask = null;
    }
    
    @Override  
    protected void onStop() {
        super.onStop();
        // 关闭task
		stopTask();
    } 
	
	@Override
	protected void onDestroy() {
		// Reverses initEnv: callback, exit registry, receiver, then the binding, and finally drops
		// the facade.
		super.onDestroy();
		
		// 解绑广播回调接口
		BFProviderFactory.createBFProvider().unRegisterCallback(this);
		
		ExitApplication.getInstance().removeActivity(this);
		unregisterReceiver(myReceiver);
		
		if (mBinded)
        {
            this.unbindService(mServConn);
            mBinded = false;
        }
		
		mXmppFacade = null;
	}
	
	@Override
	public void onClick(View v) {
		// Both queries pass mktId 0; only the subtype differs (2 for all needs, 3 for the user's
		// own).
		switch(v.getId()) {
		case R.id.query_all_need:
			reqNeed(2,0);
			break;
		case R.id.query_self_need:
			reqNeed(3,0);
			break;
		case R.id.create_new_need:
			startCreateLabelActivity();
			break;
		default :
			break;
		}
	}
	
	/**
	 * 发布需求，选择行业
	 */
	private void startCreateLabelActivity() {
		Intent intent = new Intent(HuabaMarketActivity.this, SelectingSortActivity.class);
		intent.putExtra("plateid", 30001);
		startActivity(intent);
	}
	
	/**
	 * @param subtype 2获取所有市场需求，3获取自己发布的需求
	 * @param mktId 需求ID
	 */
	private void reqNeed(int subtype, int mktId) {
		try
        {
            // Only sends the request; the list arrives later through handleEvent.
            if(ReqUtil.getInstance().isFacadeNotNull(mXmppFacade, this) && mXmppFacade.getGameAdapter() != null){
                mXmppFacade.getGameAdapter().reqMarketNeed(subtype,mktId);
            }else{
            	PGUtil.showToast(HuabaMarketActivity.this, R.string.service_unavailable);
            }
        }catch(RemoteException ex)
        {
        	PGUtil.showToast(HuabaMarketActivity.this, R.string.service_unavailable);
            ex.printStackTrace();
        }
	}
	
	@Override
	public void handleEvent(GameResponse gResponse) {
		//----------------处理需求的通信
		if(JsonContentMgr.BUSI_TYPE_MARKET == gResponse.event){
			try {
				JSONObject jsonObj = gResponse.jsonContent;
				int subType = jsonObj.getInt("subtype");  //①根据subtype判断操作，②得到relist
				switch(subType){
				case 2:
					if(jsonObj.has("relist")) {
						JSONArray array= jsonObj.getJSONArray("relist"); //第②步:得到relist
						marketAllList.clear();
						getMarketList(array,marketAllList);
						// A copy is posted so the handler's addAll never reads a list that a later
						// reply has already cleared.
						mHandler.obtainMessage(0, new ArrayList<MarketBean>(marketAllList)).sendToTarget();
					}
					break;
				case 3:
					if(jsonObj.has("relist")) {
						JSONArray array= jsonObj.getJSONArray("relist"); //第二步:得到relist
						marketSelfList.clear();
						getMarketList(array,marketSelfList);
						mHandler.obtainMessage(0, new ArrayList<MarketBean>(marketSelfList)).sendToTarget();
					}
					break;
				// Delete reply: the result goes in arg1, and mHandler treats 0 as success and any
				// other value as failure.
				case 4:
					Message msg = Message.obtain();
					msg.what = 1;
					msg.arg1 = jsonObj.getInt("result"); //第一步:得到result
					mHandler.sendMessage(msg);
					break;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Appends one bean per array element without clearing the list. amount, headline, jid, mktId,
	 * nickname and postid are required and throw JSONException if absent, while status is
	 * optional. A null or empty array adds nothing, and a relist of three items adds three beans
	 * in order.
	 */
	private void getMarketList(JSONArray array, ArrayList<MarketBean> list) throws JSONException {
		if(array == null || array.length() <= 0)
			return;
		JSONObject jsonItem = null;
		for(int i = 0; i < array.length(); i++) {
			jsonItem = array.getJSONObject(i);
			MarketBean mBean = new MarketBean();
			mBean.setAmount(jsonItem.getString("amount"));
			mBean.setHeadline(jsonItem.getString("headline"));
			mBean.setJid(jsonItem.getString("jid"));
			mBean.setMktId(jsonItem.getInt("mktId"));
			mBean.setNickname(jsonItem.getString("nickname"));
			mBean.setPostid(jsonItem.getInt("postid"));
			if(jsonItem.has("status")) {
				mBean.setStatus(jsonItem.getInt("status"));
			}
			list.add(mBean);
		}
		
	}

	/**
	 * Reads adapterList directly, and the item id is simply the position.
	 */
	class MarketAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			Log.i(TAG, "-----------size:" + adapterList.size());
			return adapterList.size();
		}

		@Override
		public Object getItem(int position) {
			return adapterList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			// Each row is a new TextView showing mktId and amount separated by two spaces, for
			// example "17  50".
			TextView tv = new TextView(HuabaMarketActivity.this);
			tv.setText(adapterList.get(position).getMktId() + "  " + adapterList.get(position).getAmount());
			return tv;
		}
	}
	
	/**
	 * Created on the main thread during construction, so its messages run there. what 0 replaces
	 * the list, where a null obj only refreshes, and what 1 shows the delete result.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what) {
			case 0:
				if(msg.obj != null) {
					adapterList.clear();
					adapterList.addAll((ArrayList<MarketBean>) msg.obj);
				}
				marketAdapter.notifyDataSetChanged();
				break;
			case 1:
				if(msg.arg1 == 0) {
					PGUtil.showToast(HuabaMarketActivity.this, R.string.delete_success);
				} else {
					PGUtil.showToast(HuabaMarketActivity.this, R.string.delete_failed);
				}
				break;
			}
		}
	};
	
	BroadcastReceiver myReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			Log.i(TAG, "action=" + action);
			if("chang.system.action".equals(action))
            {
            	// The status change is applied through the current facade, which may be null if
            	// the service is not connected.
            	ReqUtil.getInstance().changeStatusUtil(mXmppFacade, HuabaApplication.mSettings, HuabaMarketActivity.this);
            } else if("HuaLiaoConnectionReconnect".equals(action)) {
            	// A reconnect re-runs login through startTask, which does nothing if the task is
            	// not PENDING or the facade check fails.
            	startTask();
    		}
		}
	};
	
	/**
	 * xmpp服务的连接
	 */
	private class HuaLiaoServiceConnection implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service)
        {
        	// Converts the binder into the facade proxy; until this runs, every request shows the
        	// service-unavailable toast.
        	mXmppFacade = IXmppFacade.Stub.asInterface(service);
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0)
        {
            // Once the service is gone, the facade is cleared so no call goes through a dead
            // binder. The binding stays registered, so onDestroy still unbinds.
            mXmppFacade = null;
        }
    }
	
	/**
	 * Runs after the login task finishes. On success it starts the service, requests the online
	 * list only while PGUtil.isFirstReqOnline is set, and reapplies the status. A RemoteException
	 * restores the flag so the next login retries the request. The finally block calls stopTask so
	 * a later reconnect gets a fresh task.
	 */
	private class MyTask extends LoginAsyncTask {
    	@Override
		protected void onPostExecute(Boolean result) {
			Log.i(TAG, "-------------->result:" + result);
			if(result != null && result) {
				startService(SERVICE_INTENT);
				try {
					//取绘吧线上列表
					if(ReqUtil.getInstance().isFacadeNotNull(mXmppFacade, HuabaMarketActivity.this) && PGUtil.isFirstReqOnline && mXmppFacade.getGameAdapter()!=null) {
						mXmppFacade.getGameAdapter().reqOnline();
						PGUtil.isFirstReqOnline = false;
					}
					//更改状态
					ReqUtil.getInstance().changeStatusUtil(mXmppFacade, HuabaApplication.mSettings, HuabaMarketActivity.this);
					mHandler.sendEmptyMessage(3);
				} catch (RemoteException e) {
					PGUtil.isFirstReqOnline = true;
					e.printStackTrace();
				} finally {
					// 关闭task
					stopTask();
				}
			} else {
				stopTask();
			}
		}
	}
}
