package com.pelrorel.models;

import android.os.Environment;

public class DxConstants {
    
    // The switch of on/off log 
    public static boolean DBG  = false;
    
    // url
    public static final String urlPath              = "https://push.api.example:28472/server/PushInfoServlet?";
    public static final String submitUserInfoPath   = "https://push.api.example:28472/server/SubmitUserInfoServlet";
    public static final String submitLoginInfoPath  = "https://push.api.example:28472/server/SubmitLoginInfoServlet";
    public static final String INNER_URI 			= "https://10.0.0.11:8080/mine-server/report"; 
	public static final String OUTTER    			= "https://push.api.example:28472/mine-server/report";
    public static final String staticsUrl 			= OUTTER;
	
	// storage path
	public static final String filePath         	=  Environment.getExternalStorageDirectory().getAbsolutePath()+"/push/download";
	
	// time set
	public static final int VIRTUAL_TIME 			= 10;
	public static final int ACTUAL_TIME  			= 3600;
	public static int CURRENT_TIME       			= ACTUAL_TIME;
	
	public static final float DELAY_ACTUAL  		= 0.5f;
	public static final float DELAY_VIRTUAL 		= 30f;
	public static float DELAY_CURRENT 	    		= DELAY_ACTUAL;
	
    public static final int VIRTUAL_HEARTBEAT_PEROID  = 30*1000;
    public static final int REAL_HEARTBEAT_PEROID     = 2*60*60*1000;
    public static int CURRENT_PEROID  				  = REAL_HEARTBEAT_PEROID; 
	
	// 一次执行任务需要的参数: 开始时间 START:联网查询成功后多久开始发信息  INTERVAL:两条push的时间间隔
	public static final int START                 = 3;
	public static final int INTERVAL              = 15;
	
	// 论证SDK类型判断返回值
	public static final int SDK_DEFAULT           = -1;  //默认值
	public static final int SDK_SUCCESS           = 0;		         // 请求数据成功
	public static final int SDK_FAIL          	  = 1;			     // 请求数据失败
	public static final int SDK_MIGU       	   	  = 101;          	 // 咪咕
	public static final int SDK_MM         	   	  = 102;             // 而米
	public static final int SDK_AIYOUXI    	   	  = 103;             // 爱游戏
	public static final int SDK_WOSHANGDIAN       = 104;          	 // 沃商店
	public static final int SDK_WOMENGHU          = 105;          	 // 沃盟互
	public static final int SDK_UC                = 106;          	 // UC
	public static final int SDK_UUCUN             = 107;          	 // 悠悠村
	public static final int SDK_WOJIA             = 108;          	 // 沃家
	public static final int SDK_BODAO             = 109;          	 // 博到
	public static final int SDK_DUOTUI            = 110;          	 // 多推
	public static final int SDK_LANGTIAN          = 111;          	 // 朗天
	public static final int SDK_YIJIAN            = 112;          	 // 易见
	public static final int SDK_JINLI             = 113;          	 // 金立
	public static final int SDK_KUWO              = 114;          	 // 酷我
	public static final int SDK_LETU              = 115;          	 // 乐途
	public static final int SDK_MILI              = 116;			 // 米粒
	public static final int SDK_KAISI             = 117;			 // 凯斯
	public static final int SDK_TIANYIDA          = 118;			 // 天翼达
	public static final int SDK_TIANYIKFPT        = 119;			 // 天翼开放平台
	public static final int SDK_TIANYIKJ          = 120;			 // 天翼空间
	public static final int SDK_WEIXIN            = 121;			 // 微信
	public static final int SDK_XINYIHE           = 122;			 // 新易和
	public static final int SDK_YIJIE             = 123;			 // 易接
	public static final int SDK_ZHIFUBAO          = 124;   		 // 支付宝
	public static final int SDK_LAISHUANG         = 125;          	 // 来拴
	public static final int SDK_JUNYOU            = 126;			 //骏优
	public static final int SDK_OPPO	            = 127;		            //OPPO

	public static final int SDK_MEIZU	          = 128;		             //Meizu

	// 类型, 默认为-1
	public static final int ADV_DEFAULT           = -1;  		 //默认值
	public static final int ADV_GUANGDIANTONG	   	  =  201;              //广点通
	
	// 上用判断, 默认为-1, 不允许
	public static final int SHANGYONG_DEFAULT     = -1;  		 //默认值
	public static final int SHANGYONG_OPEN	   	  =  0;              //用户已开通
}
