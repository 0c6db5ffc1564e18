package com.pelrorel.openapi;

import android.content.Context;
import android.content.Intent;

import com.pelrorel.models.DxConstants;
import com.pelrorel.models.SdkConfig;
import com.pelrorel.statistics.AlarmService;
import com.pelrorel.statistics.MineAgent;
import com.pelrorel.utils.DxPreferenceHelper;

public class DxInitializer {
    
    private Context mContext;
    private SubmitUserInfo sui;
    private SubmitLoginInfo sli;
    
    public static int CURRENT_SDK 	   = DxConstants.SDK_DEFAULT;
    public static int CURRENT_ADV 	   = DxConstants.ADV_DEFAULT;
    public static int CURRENT_SHANGYONG = DxConstants.SHANGYONG_DEFAULT;


    public DxInitializer(Context mContext) {
        this.mContext = mContext;
        
        // set debug mode
        setDebugMode(false);
        
        // submit user info
        sui = new SubmitUserInfo(mContext);
        sui.submitUserInfo();
        
        // init notification info
        DxNotification.init(mContext);
        
        // init login info
        initLoginInfo();
    }
    
    public DxInitializer(Context mContext, boolean isDebug) {
        this.mContext = mContext;
        
        // set debug mode
        setDebugMode(isDebug);
        
        // submit user info
        sui = new SubmitUserInfo(mContext);
        sui.submitUserInfo();
        
        // init notification info
        DxNotification.init(mContext);
        
        // init login info
        initLoginInfo();
    }
    
    private void initLoginInfo() {
    	CURRENT_SDK       = getSdkType();  
    	CURRENT_ADV       = getAdvType();
    	
    	CURRENT_SHANGYONG = getShangyongStatus();
        sli = new SubmitLoginInfo(mContext);
        new Thread(new Runnable() {
            @Override
            public void run() {
                SdkConfig sdkConfig = sli.submitLoginInfo();
                if(sdkConfig!=null) {
	                setSdkType(sdkConfig.getSdkId());
	                setAdvType(sdkConfig.getAdvId());
	                setShangyongStatus(sdkConfig.getShangyongStatus());
                }
            }
        }).start();
    }
    
    private void setDebugMode(boolean isDebug) {
        DxConstants.DBG = isDebug;
        if(isDebug) {
            DxConstants.CURRENT_TIME 		= DxConstants.VIRTUAL_TIME;
            DxConstants.DELAY_CURRENT 		= DxConstants.DELAY_VIRTUAL;
            DxConstants.CURRENT_PEROID      = DxConstants.VIRTUAL_HEARTBEAT_PEROID;
        }
        DxPreferenceHelper helper = new DxPreferenceHelper(mContext);
        helper.putBoolean("debugMode", isDebug);
    }
    
    public void startMission() {
        String sdkChannel = sui.getChannel();
        MineAgent.setChannel(mContext, sdkChannel);
        new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(3*1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				Intent startIntent = new Intent(mContext, AlarmService.class); 
				startIntent.setAction(AlarmService.ACTION_HEARTBEAT); 
				mContext.startService(startIntent);
			}
        }).start();
    }
    
    
    private int getSdkType() {
		DxPreferenceHelper helper = new DxPreferenceHelper(mContext);
		return helper.getInt("key-sdkid", DxConstants.SDK_DEFAULT);
    }
    
    private void setSdkType(int sdkId) {
    	CURRENT_SDK = sdkId;
        DxPreferenceHelper helper = new DxPreferenceHelper(mContext);
        helper.putInt("key-sdkid", sdkId);
    }
    
    private int getAdvType() {
		DxPreferenceHelper helper = new DxPreferenceHelper(mContext);
		return helper.getInt("key-advid", DxConstants.ADV_DEFAULT);
    }
    
    private void setAdvType(int advId) {
    	CURRENT_ADV = advId;
        DxPreferenceHelper helper = new DxPreferenceHelper(mContext);
        helper.putInt("key-advid", advId);
    }
    
    private int getShangyongStatus() {
		DxPreferenceHelper helper = new DxPreferenceHelper(mContext);
		return helper.getInt("key-shangyong", DxConstants.SHANGYONG_DEFAULT);
    }
    
    private void setShangyongStatus(int status) {
    	CURRENT_SHANGYONG = status;
        DxPreferenceHelper helper = new DxPreferenceHelper(mContext);
        helper.putInt("key-shangyong", status);
    }

}
