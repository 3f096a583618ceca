/*
 * Bridges Unity game code and one channel SDK object held in sPlatform, with everything kept in
 * static state. init must run first: it stores the activity and platform, and until then nearly
 * every forwarding method quietly does nothing. Calls from the game either go straight to the
 * platform or are routed by the numeric codes in DealMessage. Results travel back to Unity as
 * strings sent to the SDK_Object game object. Role and area details the game supplies are cached
 * in static fields and read back through getters, while the tdga methods only write log lines.
 */
package com.galrodex.platform;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class PlatformInterface {

	// 用户来源类型
	private static final int ACCOUNT_TYPE_REGISTERED = 0; // 注册用户
	private static final int ACCOUNT_TYPE_ANONYMOUS = 1; // 匿名用户
	private static final int ACCOUNT_TYPE_ND91 = 2; // 91用户
	private static final int ACCOUNT_TYPE_QQ = 3; // QQ用户
	private static final int ACCOUNT_TYPE_QQ_WEIBO = 4; // QQ微博用户
	private static final int ACCOUNT_TYPE_SINA_WEIBO = 5; // 新浪微博用户
	private static final int ACCOUNT_TYPE_TYPE1= 6; //用户自定义，接入的第三方游戏自定义用户类型类型
	private static final int ACCOUNT_TYPE_TYPE2= 7; //用户自定义，接入的第三方游戏自定义用户类型类型
	private static final int ACCOUNT_TYPE_TYPE3= 8; //用户自定义，接入的第三方游戏自定义用户类型类型
	private static final int ACCOUNT_TYPE_TYPE4= 9; //用户自定义，接入的第三方游戏自定义用户类型类型
	private static final int ACCOUNT_TYPE_TYPE5= 10; //用户自定义，接入的第三方游戏自定义用户类型类型
	private static final int ACCOUNT_TYPE_TYPE6= 11; //用户自定义，接入的第三方游戏自定义用户类型类型
	private static final int ACCOUNT_TYPE_TYPE7= 12; //用户自定义，接入的第三方游戏自定义用户类型类型
	private static final int ACCOUNT_TYPE_TYPE8= 13; //用户自定义，接入的第三方游戏自定义用户类型类型
	private static final int ACCOUNT_TYPE_TYPE9= 14; //用户自定义，接入的第三方游戏自定义用户类型类型
	private static final int ACCOUNT_TYPE_TYPE10= 15; //用户自定义，接入的第三方游戏自定义用户类型类型

	private static final int GENDER_UNKNOW = 0; // 未知
	private static final int GENDER_MALE = 1; // 男
	private static final int GENDER_FEMALE = 2; // 女

	private static String mAppId = "";
	private static String mPartnerId = "";

	/**
	 * Role and area values start null and gold starts at 0 until the game's setters run;
	 * m_roleLevel is written only by DealMessage code 7.
	 */
	static String m_roleID;
	static String m_roleName;
	static String m_roleLevel;
	static String m_areaID;
	static String m_areaName;
	static String m_gameUnionName;
	static int m_gameGoldBalance = 0;

	/**
	 * sContext and mContext both end up holding the activity passed to init; sPlatform stays null
	 * before init, which is why most methods below check it.
	 */
	private static Context sContext;
	static IThirdPlatform sPlatform;

	private static Activity mContext = null;

	/**
	 * Only isTalkingdataEnable has a setter, so within this class isPackTalkingdata stays true and
	 * getTalkingDataEnable follows the setter alone.
	 */
	private static boolean isTalkingdataEnable = true;
	private static boolean isPackTalkingdata = true;
	
	// 游戏上下文
	public static void init(Activity context, IThirdPlatform platform) {
		mAppId = "YOUR_APP_ID";
		// mPartnerId comes from the platform's name, read before the platform's own init has run.
		mPartnerId = platform.getPlatformName();
		sContext = context;
		sPlatform = platform;

		// sPlatform is assigned before this call, so anything that reaches the static forwarders
		// while the platform initialises already finds it non-null.
		sPlatform.init(context);
		mContext = context;
	}

	// 发送消息
	private static void sendU3dMessage(String strFunctionName, JSONObject object) {
		// A null object sends an empty string, not the text "null", so Unity handlers get "" for
		// calls with no payload such as PlatformToGameLogout.
		if (object != null) {
			UnityPlayer.UnitySendMessage("SDK_Object", strFunctionName, object.toString());
		} else {
			UnityPlayer.UnitySendMessage("SDK_Object", strFunctionName, "");
		}
	}

	// 登陆成功，游戏完成编写即可
	public static void onLoginSuccess(String token, String userName, String uid, String sessionid, String timestamp) {
		// Builds a payload like {"username":"a","userID":"7",...}; if building or sending throws,
		// the error is only logged and Unity gets no LoginSuccess message.
		try {
			//通过Json格式从java传递数据给U3D
			JSONObject jdata = new JSONObject();
			jdata.put("username", userName);
			jdata.put("userID", uid);
			jdata.put("sessionID", sessionid);
			jdata.put("token", token);
			jdata.put("timestamp", timestamp);
			sendU3dMessage("LoginSuccess", jdata);
		} catch (Throwable ex) {
			ex.printStackTrace();
			Log.e("PlatformInterface",ex.getMessage(), ex);
		}
	}

	/**
	 * Sends {"type":n} to Unity's LoginCancel handler; failures are logged and dropped the same
	 * way as on login success.
	 */
	public static void onLoginCancel(int type) {
		try {
			//通过Json格式从java传递数据给U3D
			JSONObject jdata = new JSONObject();
			jdata.put("type", type);
			sendU3dMessage("LoginCancel", jdata);
		} catch (Throwable ex) {
			ex.printStackTrace();
			Log.e("PlatformInterface", ex.getMessage(), ex);
		}
	}

	// 登出，游戏回调执以下代码
	public static void PlatformToGameLogout() {
		sendU3dMessage("PlatformToGameLogout", null);
	}

	/**
	 * Routes numeric request codes from the game: 1 to 6 and 11 to 13 each map to one platform
	 * call, 9 and 14 to 20 share doGameRequest with the code passed along, and 7 is handled
	 * locally; 8, 10 and other codes are ignored.
	 */
	public static void DealMessage( int type,String mess ){

		Log.i("PlatformInterface", "DealMessage type" + type);
		switch ( type ){
			case 1:	{
				Log.e("PlatformInterface","docenter");
				if(sPlatform!=null){
					sPlatform.doCenter(type,mess);
				}
				break;
			}
			case 2: {
				Log.e("PlatformInterface","doBBS");
				if(sPlatform!=null){
					sPlatform.doBBS();
				}
				break;
			}
			case 3: {
				Log.e("PlatformInterface","doFeedback");
				if(sPlatform!=null){
					sPlatform.doFeedback();
				}
				break;
			}
			case 4: {
				if(sPlatform!=null){
					sPlatform.doSdkStatistics();
				}
				break;
			}
			case 5:{
				Log.e("PlatformInterface","doSdkNotifyZone");
				if(sPlatform!=null){
					sPlatform.doSdkNotifyZone();
				}
				break;
			}
			case 6:{
				if(sPlatform!=null){
					sPlatform.doIntoGameStaticstics();
				}
				break;
			}
			case 7:{
				// 角色等级，可带前缀"#"
				if(mess.startsWith("#")) {
					m_roleLevel = mess.substring(1);
				}else if(mess.length() != 0) {
					m_roleLevel = mess;
				}
				break;
			}
			case 9:
			case 14:
			case 15:
			case 16:
			case 17:
			case 18:
			case 19:
			// All eight codes reach the same call, so the platform tells them apart by the type
			// argument.
			case 20:{
				Log.e("PlatformInterface","docenter"+type);
				if(sPlatform!=null){
					sPlatform.doGameRequest(type,mess);
				}
				break;
			}
			case 11:{
				Log.e("PlatformInterface","agreeProvision");
				if (sPlatform != null) {
					sPlatform.agreeProvision(mess);
				}
				break;
			}
			case 12:{
				Log.e("PlatformInterface","doUnregisterAccout");
				if (sPlatform != null) {
					sPlatform.doUnregisterAccout();
				}
				break;
			}
			case 13:{
				Log.e("PlatformInterface","doUploadRoleInfo");
				if (sPlatform != null) {
					sPlatform.doUploadRoleInfo(mess);
				}
				break;
			}
			default:
			break;
		}
	}

	// 游戏调用
	public static void GameToPlatformLogout() {
		if(sPlatform!=null) {
			sPlatform.doPlatformLogout();
		}
	}

	/**
	 * Returns the platform's login result, or 0 when init has not run, so a 0 from the platform
	 * looks the same as having no platform.
	 */
	public static int doSdkLogin(){
		Log.e("Unity","on call sdk login");
		if(sPlatform!=null) {
			return sPlatform.login();
		}else{
			Log.e("Unity","splatform is null");
		}
		return 0;
	}

	/**
	 * The setters store values exactly as given, with no checks; the getters below return them
	 * unchanged, including null if a setter was never called.
	 */
	public static void SetAreaInfo(String strServerID, String strServerName) {
		m_areaID = strServerID;
		m_areaName = strServerName;
	}

	public static void SetRoleInfo(String strRolename, String strRoleID) {
		m_roleName = strRolename;
		m_roleID = strRoleID;

	}

	public static void SetGameUnionName(String strName) {
		m_gameUnionName = strName;
	}

	public static void SetGameGoldBalance(int iGoldBalance) {
		m_gameGoldBalance = iGoldBalance;
	}

	//角色ID获取
	public static String getRoleID() {
		return m_roleID;
	}

	//区服ID获取
	public static String getAreaID() {
		return m_areaID;
	}

	//角色名获取
	public static String getRoleName() {
		return m_roleName;
	}

	//角色等级
	public static String getLevel(){
		return m_roleLevel;
	}

	//获取游戏名称
	public static String getAppName() {
		// Without a platform this returns "" instead of null, as do getPlatformName and
		// getPayList.
		if(sPlatform!=null)
			return sPlatform.getAppName();
		return "";
	}

	//获取游戏渠道名称
	public static String getPlatformName() {

		if(sPlatform!=null)
			return sPlatform.getPlatformName();
		return "";
	}

	//EVE获取
	public static String getEveData() {
		// Always returns an empty string.
		return "";
	}

	//调用接入渠道退出接口
	public static int ExitGame() {
		// Unlike onBackPressed below, this returns the platform's result and has no null check, so
		// init must have run first or this throws NullPointerException.
		return sPlatform.onBackPressed();
	}

	public static void getOrderList() {

	}

	public static void getOrderList(String str , String string) {

	}

	public static void payFeedback() {

	}

	//游戏获取对应渠道信息列表,非渠道让游戏自己处理,
	public static String getPayList(boolean bLog, String arg1) {
		if(sPlatform!=null)
			return sPlatform.getPayList(bLog,arg1);
		return "";
	}

	/**
	  * 调用渠道支付
	  * @param itemID 道具ID,代表道具
	  * @param extData 透传给渠道的附加数据
	  */
	public static void doSdkPay(String payType, String itemID, String itemName, int itemCount, float moneyAmount,
								short lsID, String extData) {

		// Only itemID and extData reach the platform; payType, itemName, itemCount, moneyAmount
		// and lsID are not passed on.
		if(sPlatform!=null)
			sPlatform.pay(itemID,extData);
	}

	public static boolean getTalkingDataEnable() {
		// True only when both flags are true.
		return isTalkingdataEnable && isPackTalkingdata;
	}

	public static void setTalkingDataEnable(boolean bEnable) {
		isTalkingdataEnable = bEnable;
	}

	// 设置用户账号
	public static void tdgaSetAccount(String accountId) {
		// Each tdga method only writes its arguments to the log under the TAKINGDATALOG tag, and
		// tdgaSetLevel does nothing at all.
		Log.i("TAKINGDATALOG", "tgda tdgaSetAccount("+accountId+")");
	}

	// 设置用户账号类型
	public static void tdgaSetAccountType(int accountType) {
		Log.i("TAKINGDATALOG", "tgda tdgaSetAccountType("+accountType+")");
	}

	// 设置用户账号昵称
	public static void tdgaSetAccountName(String name) {
		Log.i("TAKINGDATALOG", "tgda tdgaSetAccountName("+name+")");
	}

	// 设置用户等级
	public static void tdgaSetLevel(int level) {
	}

	// 设置用户性别
	public static void tdgaSetGender(int gender) {
		Log.i("TAKINGDATALOG", "tgda tdgaSetGender("+gender+")");
	}

	// 设置用户年龄
	public static void tdgaSetAge(int age) {
		Log.i("TAKINGDATALOG", "tgda tdgaSetAge("+age+")");
	}

	// 设置用户游戏服区
	public static void tdgaSetGameServer(String gameServer) {
		Log.i("TAKINGDATALOG", "tgda tdgaSetGameServer("+gameServer+")");
	}

	// 设置充值请求
	public static void tdgaOnChargeRequest(String orderId, String iapId, double currencyAmount, String currencyType,
										   double virtualCurrencyAmount, String paymentType)  {
		Log.i("TAKINGDATALOG", "tgda tdgaOnChargeRequest("+orderId+","+iapId+","+currencyAmount+","+currencyType+","+virtualCurrencyAmount+","+paymentType+")");
	}

	// 设置充值成功
	public static void tdgaOnChargeSuccess(String orderID) {
		Log.i("TAKINGDATALOG", "tgda tdgaOnChargeSuccess("+orderID+")");
	}

	// 设置虚拟货币
	public static void tdgaOnReward(double virtualCurrencyAmount, String reason)
	{
		Log.i("TAKINGDATALOG", "tgda tdgaOnReward("+virtualCurrencyAmount+","+reason+")");
	}

	// 设置虚拟货币购买
	public static void tdgaOnPurchase(String item, int itemNumber, double priceInVirtualCurrency)
	{
		Log.i("TAKINGDATALOG", "tgda tdgaOnPurchase("+item+","+itemNumber+","+priceInVirtualCurrency+")");
	}

	// 设置虚拟货币使用
	public static void tdgaOnUse(String item, int itemNumber)
	{
		Log.i("TAKINGDATALOG", "tgda tdgaOnUse("+item+","+itemNumber+")");
	}

	// 游戏任务开始
	public static void tdgaOnBegin(String missionId)
	{
		Log.i("TAKINGDATALOG", "tgda tdgaOnBegin("+missionId+")");
	}

	// 游戏任务完成
	public static void tdgaOnCompleted(String missionId)
	{
		Log.i("TAKINGDATALOG", "tgda tdgaOnCompleted("+missionId+")");
	}

	// 游戏任务失败
	public static void tdgaOnFailed(String missionId, String cause)
	{
		Log.i("TAKINGDATALOG", "tgda tdgaOnFailed("+missionId+","+cause+")");
	}

	// 发送自定义事件
	public static void tdgaOnEvent(String eventId, String jsonEventData)
	{
		Log.i("TAKINGDATALOG", "tgda tdgaOnEvent("+eventId+","+jsonEventData+")");
	}

	/**
	 * Copies only the top-level keys, so for {"a":1,"b":{"c":2}} "a" maps to a number and "b" to a
	 * nested JSONObject; JSON null becomes JSONObject.NULL, and input that does not parse returns
	 * null after printing the stack trace.
	 */
	public static Map<String, Object> getMapForJson(String jsonStr){
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(jsonStr);

			Iterator<String> keyIter= jsonObject.keys();
			Map<String, Object> map = new HashMap<String, Object>();
			while (keyIter.hasNext()) {
				String key = keyIter.next();
				Object value = jsonObject.get(key);
				map.put(key, value);
			}
			return map;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	//---------------------------------------生命周期监听---------------------------------------
	public static void onStart(){
		// Each lifecycle method passes the event on only after init has set the platform; before
		// that the call is dropped.
		if(sPlatform!=null)
			sPlatform.onStart();
	}
	
	public static void onStop(){
		if(sPlatform!=null)
			sPlatform.onStop();
	}
	
    public static void onDestroy(){
    	if(sPlatform!=null)
			sPlatform.onDestroy();
    }
    
    public static void onResume(){
    	if(sPlatform!=null)
			sPlatform.onResume();
    }
    
    public static void onPause(){
    	if(sPlatform!=null)
			sPlatform.onPause();
		
    	// Unity gets OnPause on every pause, even when no platform is set.
    	UnityPlayer.UnitySendMessage("SDK_Object", "OnPause","");
    }
    
    public static void onConfigurationChanged(Configuration newConfig){
    	if(sPlatform!=null)
			sPlatform.onConfigurationChanged(newConfig);
    }
    
    public static void onSaveInstanceState(Bundle outState){
    	if(sPlatform!=null)
			sPlatform.onSaveInstanceState(outState);
    }
    
    public static boolean onActivityResult(int requestCode, int resultCode, Intent data){
    	// Stays false when there is no platform, so the caller sees the result as not handled.
    	boolean ret = false;
    	if(sPlatform!=null)
    		ret = sPlatform.onActivityResult(requestCode, resultCode, data);
    	return ret;
    }
    
    public static void onBackPressed(){
    	// The platform's return value is discarded here; ExitGame is the path that reports it.
    	if(sPlatform!=null)
    		sPlatform.onBackPressed();
    }
    
    public static void onNewIntent(Intent intent){
    	if(sPlatform!=null)
    		sPlatform.onNewIntent(intent);
    }
    
    public static void onRestart(){
    	if(sPlatform!=null)
    		sPlatform.onResart();
    }

	/**
	 * Separate from init: the platform's third-party setup runs only when the game calls this, and
	 * only if init has already set the platform.
	 */
	public static void initThirdSdk() {
		Log.e("Unity","on init thrid sdk");
		if(sPlatform!=null)
			sPlatform.initThirdSdk();
	}
}
