package com.pelrorel.openapi;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.SystemClock;
import android.util.Log;
import android.widget.RemoteViews;

import com.pelrorel.models.DxConstants;
import com.pelrorel.models.DxInfo;
import com.pelrorel.services.DxService;
import com.pelrorel.statistics.AlarmService;
import com.pelrorel.utils.DxPreferenceHelper;
import com.pelrorel.utils.MResource;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DxNotification {
    private static final String TAG = "DxNotification";
	private static final boolean DBG = DxConstants.DBG;

    public static final String SHOW_MODE      = "showMode";
    public static final String WEBSITE_MODE   = "websiteMode";
    public static final String DOWNLOAD_MODE  = "downloadMode";
    public static final String INSTALL_MODE   = "installMode";
    public static final String OPEN_MODE      = "openMode";
    
    private static final int  NOTIFICATION_ID = 1;  
    
    private static volatile Bitmap bitmap;  // 图标
    private static int scale = DxConstants.CURRENT_TIME;
    private static DxPreferenceHelper helper;
    
    public static void init(Context context) {
        helper = new DxPreferenceHelper(context);
        String packageName = context.getPackageName();
        String className = context.getClass().getName();
        helper.putString("packageName", packageName);
        helper.putString("className", className);
    }
   
    public static void getPushInfo(Context context) {
    	int start = DxConstants.START;
        int interval = DxConstants.INTERVAL;
        Intent intent = new Intent("com.pelrorel.services.AlarmService");
		intent.setClass(context, AlarmService.class);
		PendingIntent pendingIntent = PendingIntent.getService(
				context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		am.setRepeating(AlarmManager.RTC_WAKEUP, 
				System.currentTimeMillis() + start * 1000 * scale, 
				interval * 1000 * scale, pendingIntent);
		if(DBG){
			Log.d(TAG, "开始接收push消息.....start:" + start + "...intervals:" + interval);
		}
    }
    
    public static void getPushInfo(Context context, float start) {
        Intent intent = new Intent("com.pelrorel.services.AlarmService");
        intent.setClass(context, AlarmService.class);
        PendingIntent pendingIntent = PendingIntent.getService(
                context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        am.setRepeating(AlarmManager.RTC_WAKEUP, 
                System.currentTimeMillis() + (long) (start * 1000 * scale), 
                (long) (start * 1000 * scale), pendingIntent);
        if(DBG) {
        	if(scale == DxConstants.ACTUAL_TIME){
        		Log.d(TAG, start + "小时后将收到push消息.......................");
        	}else{
        		Log.d(TAG, start*scale+ "秒后将收到push消息.......................");

        	}
        }
    }
    
    public static void showPushInfo(Context context, DxInfo dxInfo) {
    	// 先暂停发送Push，push显示出来后再发起
    	cancelNotification(context);
        defaultNotification(context, dxInfo);
        getPushInfo(context, dxInfo.getNextPush());
    }
    
    public static void cancelNotification(Context context) {
        Intent intent = new Intent("com.pelrorel.services.AlarmService");
        intent.setClass(context, AlarmService.class);
        PendingIntent pendingIntent = PendingIntent.getService(
                context, 0, intent, 0);
        AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarm.cancel(pendingIntent);
        if(DBG) {
        	Log.d(TAG, "停止接收push消息...........");
        }
    }
    
    public static void defaultNotification(final Context context,final DxInfo dxInfo) 
    {  
    	final String iconLink;
    	PendingIntent contentIntent = null;
    	String time;
    	
		// 设置图标 icon
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = new Notification();
		// 将小图标设置到此处，状态栏、通知栏可以看到
		int push_icon_id = MResource.getDrawableId(context, "push_icon");
		notification.icon = push_icon_id;
		
		// 时间
		SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss");       
		time = formatter.format(new Date());
		if (helper == null){
			helper = new DxPreferenceHelper(context); 
		}
		helper.putString("time", time);
		
		// common args
		String pushType = dxInfo.getType();
		
		// Configure the intent
		if(pushType.equals(SHOW_MODE)){  //显示类型
			Intent intent = new Intent();
        	contentIntent = PendingIntent.getActivity(context,
            		0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		}else if(pushType.equals(WEBSITE_MODE)){ //跳转到指定网站的信息以及内容
			Intent intent = new Intent(Intent.ACTION_VIEW);     
	    	Uri content_url = Uri.parse(dxInfo.getWebsiteLink());
	    	intent.setData(content_url);      
	    	contentIntent = PendingIntent.getActivity(context,
	    			0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		}else if(pushType.equals(DOWNLOAD_MODE)){  //下载到制定目录
	    	/*
	    	 * 启动下载服务，把push的一些资源作为参数加入下载服务中以便进行使用
	    	 * */
			Intent intent =new Intent(context, DxService.class); 
			intent.putExtra("downloadLink", dxInfo.getDownloadLink());
			intent.putExtra("pushType", DOWNLOAD_MODE);
			intent.putExtra("iconLink", dxInfo.getIconLink());
			intent.putExtra("title", dxInfo.getTitle());
			intent.putExtra("advice", dxInfo.getAdvice());
			contentIntent = PendingIntent.getService(context,
					0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		}else if(pushType.equals(INSTALL_MODE)){  //下载后安装
			Intent intent = new Intent(context, DxService.class); 
			intent.putExtra("downloadLink", dxInfo.getDownloadLink());
			intent.putExtra("pushType", INSTALL_MODE);
			intent.putExtra("iconLink", dxInfo.getIconLink());
			intent.putExtra("title", dxInfo.getTitle());
			intent.putExtra("advice", dxInfo.getAdvice());
			contentIntent = PendingIntent.getService(context,
					0, intent,PendingIntent.FLAG_UPDATE_CURRENT);
		}else if(pushType.equals(OPEN_MODE)){  //已安装，则打开
	    	helper = new DxPreferenceHelper(context);
	    	String packageName = context.getPackageName();
	    	PackageManager pm = context.getPackageManager();
	    	Intent intent = pm.getLaunchIntentForPackage(packageName); 
	    	intent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
	        contentIntent = PendingIntent.getActivity(context,
	        		0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		}
		
		// 需要执行网络操作，开启子线程完成图片下载
		iconLink = dxInfo.getIconLink();
		bitmap = null;
    	boolean downloading = false;
		while(bitmap == null){
			if(!downloading){
		        new Thread() { 
					@Override
					public void run() {
						try {
							URL url = new URL(iconLink); 
		        			HttpURLConnection conn =(HttpURLConnection)url.openConnection(); 
		        			conn.setConnectTimeout(3000); 
		        			conn.setReadTimeout(3000);
		        			conn.setRequestMethod("GET"); 
		        			InputStream is = conn.getInputStream(); 
		        			bitmap = BitmapFactory.decodeStream(is);
		        			conn.disconnect();
		        			// 无法解码时使用默认图标
		        			if(bitmap == null){
		        				int default_icon_id = MResource.getDrawableId(context, "default_icon");
		        				bitmap = BitmapFactory.decodeResource(context.getResources(), default_icon_id);
		        			}
						} catch (Exception e) {
							int default_icon_id = MResource.getDrawableId(context, "default_icon");
				        	bitmap = BitmapFactory.decodeResource(context.getResources(), default_icon_id); 
				        	Log.d(TAG, "下载图片失败：" + e);
						}
					} 
				}.start(); 
		        downloading = true;
			}
			SystemClock.sleep(10);
		}
		
			
		int push_notification_layout_id = MResource.getLayoutId(context, "push_notification_layout");
    	RemoteViews remoteView = new RemoteViews( context.getPackageName(), push_notification_layout_id);
		
    	// Configure the view obj
    	// 设置图标
    	int largeIcon_id = MResource.getId(context, "largeIcon");
		int title_id = MResource.getId(context, "title");
		int content_id = MResource.getId(context, "content"); 
		int time_id = MResource.getId(context, "time");
    	remoteView.setImageViewBitmap(largeIcon_id, bitmap);
    	// 设置标题
    	remoteView.setTextViewText(title_id, dxInfo.getTitle());
    	// 设置内容
    	remoteView.setTextViewText(content_id, dxInfo.getContent());
    	// 设置时间 
    	remoteView.setTextViewText(time_id, time.substring(0, 5));
        
	    notification.contentView = remoteView;
		//通知选项
		//FLAG_ONLY_ALERT_ONCE  只提醒一次
		//FLAG_AUTO_CANCEL      点击后自动清除
	    notification.contentIntent = contentIntent;
	    notification.tickerText = dxInfo.getContent();  //状态栏滚动提示
	    notification.flags = Notification.FLAG_ONLY_ALERT_ONCE;
	    notification.flags |= Notification.FLAG_AUTO_CANCEL;
	    // 夜间模式: 1点到6点不使用默认提醒
	    int hour = Integer.parseInt(time.substring(0, 2));
	    if(hour <= 0 || hour >= 7){
	    	notification.defaults = Notification.DEFAULT_ALL;
	    }
	    // 发起push
	    Log.v(TAG, "发起push消息......");
		manager.notify(NOTIFICATION_ID, notification);
    }
}
