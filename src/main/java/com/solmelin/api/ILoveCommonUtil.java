/*
 * Static helpers over private SharedPreferences files and the display size. Each preference call
 * opens the file named strName in MODE_PRIVATE, so reads match writes only when they use the same
 * file name and key. Writes and removals are saved with commit, which finishes before it returns.
 */
package com.solmelin.api;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.os.Build;
import android.view.Display;

/*
 * Class Name : com.solmelin.api.ILoveCommonUtil
 * Description : 각종 도우미 메소드 모음
 */
public class ILoveCommonUtil {
	// =========================================================================
    // Public Method
    // =========================================================================	
	public static void putObject(Activity acitivity,String strName, String  strKey, Object data)
	{
		SharedPreferences pref = acitivity.getSharedPreferences(strName, 
			acitivity.MODE_PRIVATE);
		SharedPreferences.Editor pEditor = pref.edit();
		
		// Only String, Integer and Boolean values are stored; any other type, or null, leaves the
		// file unchanged, although commit still runs.
		if(data instanceof String)
		{
			pEditor.putString(strKey, (String)data);
		}
		if(data instanceof Integer)
		{
			pEditor.putInt(strKey, (Integer)data);
		}	
		if(data instanceof Boolean)
		{
			pEditor.putBoolean(strKey, (Boolean)data);
		}
		pEditor.commit();
	}
	
	/**
	 * Returns "" when the key is absent.
	 */
	public static String getString(Activity acitivity,String strName, String  strKey)
	{
		SharedPreferences pref = acitivity.getSharedPreferences(strName, 
			acitivity.MODE_PRIVATE);
		
		return pref.getString(strKey, "");
	}
	
	/**
	 * Returns 0 when the key is absent, so an absent key and a stored 0 look the same; a key
	 * stored as another type makes SharedPreferences throw ClassCastException.
	 */
	public static Integer getInteger(Activity acitivity,String strName, String  strKey)
	{
		SharedPreferences pref = acitivity.getSharedPreferences(strName, 
			acitivity.MODE_PRIVATE);		
		
		return pref.getInt(strKey, 0);
	}
	
	/**
	 * Returns false when the key is absent.
	 */
	public static Boolean getBoolean(Activity acitivity,String strName, String  strKey)
	{
		SharedPreferences pref = acitivity.getSharedPreferences(strName, 
			acitivity.MODE_PRIVATE);		
		
		return pref.getBoolean(strKey, false);
	}
	
	/*
	 * Method Name : removeWithKey
	 * Description : 지정한 항목 삭제
	 * Parameter : acitivity(Activity)
	 * 			   strName(String) : 파일명
	 * 			   strKey(String) 	: 삭제할 키
	 * Return : N/A
	 */
	public static void removeWithKey(Activity acitivity, String strName, String strKey) {
		SharedPreferences pref = acitivity.getSharedPreferences(strName, 
			acitivity.MODE_PRIVATE);
		SharedPreferences.Editor pEditor = pref.edit();

		pEditor.remove(strKey);
		pEditor.commit();
	}
	
	// 실제 디바이스에서 표시되는 영역의 크기를 정확히 얻어오기 위해서 
	@SuppressLint("NewApi")
	public static Point getScreenRealSize(Activity activity) throws Exception {
		Display dStd = activity.getWindowManager().getDefaultDisplay();
		Point ptRet = new Point();
		
        // Below API 13 Display.getSize is unavailable, so the older getWidth and getHeight fill
        // the same Point.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2) {
            ptRet.x = dStd.getWidth();
            ptRet.y = dStd.getHeight();
        }
        else {
			// HoneyComb MR2 이상인 경우
        	dStd.getSize(ptRet);
        }
        
        return ptRet;
	}
}
