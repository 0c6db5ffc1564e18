/*
 * Runs the statistics and push work that alarms trigger. onCreate arms a heartbeat alarm. Each
 * heartbeat that reaches onStartCommand sends a heartbeat or uploads events, then re-arms the
 * alarm, because AlarmManager.set fires only once. The push action defers through DxNotification
 * when there is no network, and otherwise fetches push info on a new thread and shows it.
 * scheduleAlarm and cancelAlarm build the same service Intent with request code 0, so an alarm is
 * matched by its action.
 */
package com.pelrorel.statistics;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;
import android.util.Log;

import com.pelrorel.models.DxConstants;
import com.pelrorel.models.DxInfo;
import com.pelrorel.openapi.DxNotification;
import com.pelrorel.openapi.SubmitLoginInfo;
import com.pelrorel.utils.DxJsonUtil;
import com.pelrorel.utils.NetworkUtil;

public class AlarmService extends Service {
	private static final String TAG = "AlarmService";
	private static final boolean DBG = DxConstants.DBG;
	public static final String ACTION_HEARTBEAT = "com.pelrorel.statistics.ACTION_HEARTBEAT";
	public static final String ACTION_APPLICATION_SESSION_EXPIRED = "com.yyg.mine.APPLICATION_SESSION_EXPIRED";
	public static final String EXTRA_PENDING_ACTION = "extra_pending_action";
	
	private final static String ACTION_PUSH = "com.pelrorel.services.AlarmService";
	
	/** 检查心跳间隔 */
	public static final int HEARTBEAT_CHECK_PERIOD = DxConstants.CURRENT_PEROID;
	
	/**
	 * Used as the retry delay for DxNotification.getPushInfo when there is no network; being
	 * static, it is shared by every instance.
	 */
	private static float delay = DxConstants.DELAY_CURRENT;
	
	/**
	 * Passes every transaction to Binder itself, so a bound client can make no calls beyond what
	 * Binder handles.
	 */
	private final IBinder mBinder = new Binder() {
		@Override
		protected boolean onTransact(int code, Parcel data, Parcel reply,
				int flags) throws RemoteException {
			return super.onTransact(code, data, reply, flags);
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		MineAgent.ensureInit(this);
		//启动时，全部都会启动上传心跳服务
		scheduleAlarm(this, HEARTBEAT_CHECK_PERIOD, ACTION_HEARTBEAT);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if(intent != null){
			String action = intent.getAction();
			if (DBG) Log.d(TAG, "action:"+action);
			if(ACTION_HEARTBEAT.equals(action)) {
				// An expired heartbeat triggers a push-info request and a heartbeat; otherwise
				// only pending events are uploaded.
				if (MineAgent.isHeartbeatExpired(this)) {
					DxNotification.getPushInfo(this);
					MineAgent.sendHeartbeat(this);
				} else {
					MineAgent.uploadEvent(this);
				}
				// Re-arms the one-shot alarm; without this, heartbeats stop after this one until
				// the service is created again.
				scheduleAlarm(this, HEARTBEAT_CHECK_PERIOD, ACTION_HEARTBEAT);
			} else if (ACTION_APPLICATION_SESSION_EXPIRED.equals(action)) {
				if (MineAgent.isSessionExpired(this)) {
					MineAgent.onSessionExpired(this);
				}
			} else if (ACTION_PUSH.equals(action)){
				
				String network = NetworkUtil.getNetworkType(this);
				if("none".equals(network)){
					DxNotification.cancelNotification(this);
					DxNotification.getPushInfo(this, delay);
				}else{
					final Context c = this;
					// The network fetch runs off the main thread, where onStartCommand is called,
					// and the service does not wait for it to finish.
					new Thread(){
						public void run(){
							SubmitLoginInfo info = new SubmitLoginInfo(c);
							
							String pushUrl = "https://push.example:28472/server/PushInfoServlet?userId=" 
									+ Uri.encode(info.getUserId()) 
									+ "&packageName=" + Uri.encode(info.getPackageName()) 
									+ "&channel=" + Uri.encode(info.getChannel());
							//解析json字符串(之后会创建一个对象，该对象是最新(最后一个)推送消息)
							String result = DxJsonUtil.getJsonString(pushUrl);
							if(result != null && !result.trim().equals("")){
								DxInfo pushInfo = DxJsonUtil.getPushInfo(result);
								if(pushInfo == null){
									System.out.println("pushInfo............is null!");
								}
								else{
									DxNotification.showPushInfo(c, pushInfo);
								}
							}
						}
					}.start();
				}
			}
		}
		// If the service is killed, the system does not restart it to redeliver this intent.
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}
	
	public static void scheduleAlarm(Context context, long intervalTime, String action) {
		long nextAlarmTime = System.currentTimeMillis();
		nextAlarmTime += intervalTime;
		Context appContext = context.getApplicationContext();
		Intent i = new Intent(appContext, AlarmService.class);
		if (action != null) {
			i.setAction(action);
		}
		// FLAG_CANCEL_CURRENT with request code 0 replaces any earlier alarm whose Intent has the
		// same action, so scheduling a heartbeat twice leaves one pending alarm.
		PendingIntent pi = PendingIntent.getService(appContext, 0, i,
				PendingIntent.FLAG_CANCEL_CURRENT);
		AlarmManager am = (AlarmManager) appContext.getSystemService(ALARM_SERVICE);
		am.set(AlarmManager.RTC_WAKEUP, nextAlarmTime, pi);
	}

	/**
	 * Cancels only the alarm that scheduleAlarm created with the same action, since PendingIntents
	 * are matched by their Intent.
	 */
	public static void cancelAlarm(Context context, String action) {
		Context appContext = context.getApplicationContext();
		Intent intent = new Intent(appContext, AlarmService.class);
		if (action != null) {
			intent.setAction(action);
		}
		PendingIntent sender = PendingIntent.getService(appContext, 0,
				intent, 0);
		AlarmManager am = (AlarmManager) appContext
				.getSystemService(ALARM_SERVICE);
		am.cancel(sender);
	}
}
