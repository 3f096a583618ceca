package com.galrodex.xgame;

import org.json.JSONObject;

/**
 * One push message as the launch intent carries it: the JSON text, and its "title" and "content"
 * fields (the same names the local notifications use).
 */
public class PushMsgData
{
	public String mJson = "";
	public String mTitle = "";
	public String mContent = "";

	/**
	 * Keeps the text even when it is not a JSON object; the fields then stay empty.
	 */
	public boolean UnPack(String json)
	{
		mJson = json;
		try
		{
			JSONObject jsonObj = new JSONObject(json);
			mTitle = jsonObj.optString("title");
			mContent = jsonObj.optString("content");
			return true;
		}
		catch (Exception e)
		{
			return false;
		}
	}
}
