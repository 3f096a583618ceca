package com.galrodex.xgame;

/**
 * What the push service bound this device to.
 */
public class PushBindData
{
	public String mChannelId = "";
}
