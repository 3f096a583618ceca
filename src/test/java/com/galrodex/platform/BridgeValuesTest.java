package com.galrodex.platform;

import com.galrodex.TestGame;

import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.*;

// The values the bridge hands to Unity's scripts.
@RunWith(RobolectricTestRunner.class)
public class BridgeValuesTest {
	@Test
	public void bridgeValues() {
		// The app name must equal the app_name resource, the platform name is fixed, and no pay
		// list exists for gem.
		String appName = TestGame.launch().getString(com.solmelin.zlzr.R.string.app_name);
		assertEquals(appName, PlatformInterface.getAppName());
		assertEquals("VstarGame_Android_LOD", PlatformInterface.getPlatformName());
		assertNull(PlatformInterface.getPayList(false, "gem"));

		PlatformInterface.tdgaSetAccount("user42");
		// Reads the first line under this tag, so no earlier log may appear there in this test.
		assertEquals("tgda tdgaSetAccount(user42)", ShadowLog.getLogsForTag("TAKINGDATALOG").get(0).msg);
		PlatformInterface.setTalkingDataEnable(false);
		assertFalse(PlatformInterface.getTalkingDataEnable());
		PlatformInterface.setTalkingDataEnable(true);
		assertTrue(PlatformInterface.getTalkingDataEnable());

		Map<String, Object> map = PlatformInterface.getMapForJson("{\"a\":1,\"b\":{\"c\":\"d\"}}");
		// Numbers stay Integer, and a nested object stays a JSONObject rather than becoming a map.
		assertEquals(1, map.get("a"));
		assertEquals("d", ((JSONObject) map.get("b")).optString("c"));
		// Text that is not a JSON object, such as an array, yields null.
		assertNull(PlatformInterface.getMapForJson("[1]"));
	}
}
