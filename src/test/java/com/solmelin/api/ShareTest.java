/*
 * Robolectric tests of the SDK share screen. open builds the screen from an intent whose extras
 * carry the title, message, link, image path and the enable flags for each target. Each target
 * button is found by its view tag and clicked; the intent that is sent, or the toast shown when no
 * app can take it, is then checked. The setup installs only the KAKAO target's package, so that
 * target can send and NAVER's app is missing.
 */
package com.solmelin.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;

import com.galrodex.TestGame;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {
	/**
	 * View tags of the share target buttons.
	 */
	static final int FACEBOOK = 100, KAKAO = 200, NAVER = 300;
	Application app = RuntimeEnvironment.getApplication();

	@Before
	public void launch() {
		SdkFlow.launch();
		// Only this package is installed, so KAKAO can send while NAVER reports its app as
		// missing.
		PackageInfo kakao = new PackageInfo();
		kakao.packageName = "com.kakao.talk";
		shadowOf(app.getPackageManager()).installPackage(kakao);
	}

	ILoveShareActivity open(Intent extras) {
		// The same intent supplies the extras and is pointed at the share activity.
		return Robolectric.buildActivity(ILoveShareActivity.class, extras.setClass(app, ILoveShareActivity.class)).setup().get();
	}

	/** Every target is offered by default; Kakao gets the texts, the link and the image. */
	@Test
	public void sharesToTheChosenApp() {
		ILoveShareActivity screen = open(new Intent().putExtra("title", "Galrodex").putExtra("message", "Come play")
				.putExtra("url", "http://127.0.0.1/g").putExtra("imagepath", "/sdcard/shot.png"));
		for (int tag : new int[] {FACEBOOK, KAKAO, NAVER}) {
			assertNotNull(screen.container.findViewWithTag(tag));
		}
		screen.container.findViewWithTag(KAKAO).performClick();
		Intent sent = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, sent.getAction());
		assertEquals("com.kakao.talk", sent.getPackage());
		assertEquals("Galrodex", sent.getStringExtra(Intent.EXTRA_SUBJECT));
		// The text joins the message and the url with a newline.
		assertEquals("Come play\nhttp://127.0.0.1/g", sent.getStringExtra(Intent.EXTRA_TEXT));
		// The image path is sent as a file Uri in EXTRA_STREAM.
		assertEquals(Uri.fromFile(new File("/sdcard/shot.png")), sent.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	/** An extra set to false hides its target; a target whose app is missing only says so. */
	@Test
	public void hiddenAndMissingTargets() {
		// enablekakao set to false removes the KAKAO button entirely.
		ILoveShareActivity screen = open(new Intent().putExtra("enablekakao", false).putExtra("imageurl", "http://127.0.0.1/i.png"));
		assertNull(screen.container.findViewWithTag(KAKAO));
		screen.container.findViewWithTag(NAVER).performClick();
		TestGame.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("네이버 카페 앱이 설치되어 있지 않습니다.", ShadowToast.getTextOfLatestToast());
		// The missing app only brings up a toast, and no activity is started.
		assertNull(shadowOf(screen).getNextStartedActivity());
	}
}
