/*
 * Share screen that reads the share content, and which services to offer, from the launching
 * Intent's extras into a ShareBuilder. It then lays out one image button per enabled service
 * inside a SocialFactory view centered in the content layout. A tap checks connectivity, sets the
 * share type from the button's tag and hands the builder to the ShareManager singleton. That
 * singleton is initialized in onCreate before any button exists, and it also receives this
 * activity's onStart, onStop and onActivityResult calls. On destroy the api's activity reference
 * is set back to prevActivity.
 */
package com.solmelin.api;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.solmelin.social.SocialFactory;
import com.solmelin.social.builder.ShareBuilder;
import com.solmelin.social.manager.ShareManager;
import com.solmelin.social.manager.ShareType;

import java.io.IOException;

public class ILoveShareActivity extends ILoveBaseActivity implements View.OnClickListener {
	
	private final String TRACKING_CODE = "ILoveShareActivity";

	/**
	 * Each button stores one of these tags via setTag, and onClick's switch matches on it, so the
	 * three values must stay distinct.
	 */
	private final int TAG_FACEBOOK = 100;
	private final int TAG_KAKAO = 200;
    private final int TAG_NAVER = 300;
	private ShareBuilder builder;
	SocialFactory container;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(true, false, savedInstanceState);
		// Must be set before makeBuilder runs, because makeBuilder passes activity to the
		// ShareBuilder constructor.
		activity = this;

		builder = makeBuilder();
		ShareManager.getShared().initialize(activity, iloveapi);

		container = new SocialFactory(getApplicationContext());
		// Only services the built builder reports as enabled get a button, in the order Facebook,
		// Kakao, Naver.
		if (builder.isEnableFb())
			addButton(container, "Solmelin/btn_facebook.png", TAG_FACEBOOK);
		if (builder.isEnableKakao())
			addButton(container, "Solmelin/btn_kakaotalk.png", TAG_KAKAO);
        if (builder.isEnableNaver())
            addButton(container, "Solmelin/btn_navercafe.png", TAG_NAVER);
		// Prompt text asking the user to choose a share method.
		container.setSubDescription("공유할 방식을 선택해주세요.");

		RelativeLayout.LayoutParams baselp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		baselp.addRule(RelativeLayout.CENTER_IN_PARENT);
		contentLayout.addView(container.show(), baselp);

		sendTracking(TRACKING_CODE, "onCreate");
	}
	
	private ShareBuilder makeBuilder() {
		ShareBuilder builder = new ShareBuilder(activity);
		
		// The hasExtra guard keeps the builder's own default when the extra is absent. The true
		// fallback in getBooleanExtra only applies if the extra exists but is not a boolean.
		if (getIntent().hasExtra("enablefb"))
		{
			boolean enablefb = getIntent().getBooleanExtra("enablefb", true);
			Ilovegame.logDebug("makeBuilder - enablefb : " + enablefb);
			builder.setEnableFb(enablefb);
		}
		if (getIntent().hasExtra("enablekakao"))
		{
			boolean enablekakao = getIntent().getBooleanExtra("enablekakao", true);
			Ilovegame.logDebug("makeBuilder - enablekakao : " + enablekakao);
			builder.setEnableKakao(enablekakao);
		}
        if (getIntent().hasExtra("enablenaver"))
        {
            boolean enablenaver = getIntent().getBooleanExtra("enablenaver", true);
            Ilovegame.logDebug("makeBuilder - enablenaver : " + enablenaver);
            builder.setEnableNaver(enablenaver);
        }
		// TextUtils.isEmpty is true for both null and "", so a missing or empty string extra
		// leaves the builder's value untouched.
		if (!TextUtils.isEmpty(getIntent().getStringExtra("title")))
		{
			String title = getIntent().getStringExtra("title");
			Ilovegame.logDebug("makeBuilder - title : " + title);
			builder.setTitle(title);
		}
		if (!TextUtils.isEmpty(getIntent().getStringExtra("message")))
		{
			String message = getIntent().getStringExtra("message");
			Ilovegame.logDebug("makeBuilder - message : " + message);
			builder.setMessage(message);
		}
		if (!TextUtils.isEmpty(getIntent().getStringExtra("description")))
		{
			String description = getIntent().getStringExtra("description");
			Ilovegame.logDebug("makeBuilder - description : " + description);
			builder.setDescription(description);
		}
		if (!TextUtils.isEmpty(getIntent().getStringExtra("imagepath")))
		{
			String imagepath = getIntent().getStringExtra("imagepath");
			Ilovegame.logDebug("makeBuilder - imagepath : " + imagepath);
			builder.setImagePath(imagepath);
		}
		if (!TextUtils.isEmpty(getIntent().getStringExtra("imageurl")))
		{
			String imageurl = getIntent().getStringExtra("imageurl");
			Ilovegame.logDebug("makeBuilder - imageurl : " + imageurl);
			builder.setImageUrl(imageurl);
		}
		if (!TextUtils.isEmpty(getIntent().getStringExtra("url")))
		{
			String url = getIntent().getStringExtra("url");
			Ilovegame.logDebug("makeBuilder - url : " + url);
			builder.setUrl(url);
		}
		
		// The built object is what gets stored in the field, and onClick later calls setType on it
		// before sharing.
		return builder.build();
	}

	private void addButton(SocialFactory container, String path, int tag) {
		ImageView socialbtn = new ImageView(getApplicationContext());
		// If getDrawableByPath throws IOException, addSocialButton is skipped and that service
		// gets no visible button. The trace is printed and onCreate continues.
		try {
			socialbtn.setTag(tag);
			socialbtn.setClickable(true);
			socialbtn.setOnClickListener(this);
			setCustomBackground(socialbtn, getDrawableByPath(path));
			container.addSocialButton(socialbtn);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	protected void onStart() {
		super.onStart();
		Ilovegame.setHideyBar(this);
		ShareManager.getShared().onStart(this);
	}

	public void onWindowFocusChanged(boolean hasFocus) {
		// Only gaining focus is forwarded; losing focus is ignored.
		if (hasFocus) {
			Ilovegame.onWindowFocusChanged(this);
		}
	}

	protected void onStop() {
		super.onStop();
		ShareManager.getShared().onStop(this);
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every result goes to ShareManager, and super is not called.
		ShareManager.getShared().onActivityResult(this, requestCode, resultCode, data);
	}

	@Override
	protected void doClose() {
		finish();
	}

	@Override
	protected void onDestroy() {
        Ilovegame.logDebug("onDestroy");
        // Restores the api's activity reference before the base class tears down.
        iloveapi.setActivity(prevActivity);
		super.onDestroy();
	}
	
	public void onClick(View v) {
		// Only views set up by addButton carry an Integer tag, so this cast relies on being their
		// listener.
		final int tag = (Integer) v.getTag();

		runOnUiThread(new Runnable() {
			public void run() {
				// When offline, a toast shows message 4 from languageManager and nothing is
				// shared.
				if (!Ilovegame.IsConnect()) {
                    Toast.makeText(activity, languageManager.getMessage(4), Toast.LENGTH_LONG).show();
				} else {
					switch (tag) {
					case TAG_FACEBOOK:
						sendTracking(TRACKING_CODE, "onclick facebook");
						builder.setType(ShareType.FACEBOOK);
						break;
					case TAG_KAKAO:
						sendTracking(TRACKING_CODE, "onclick kakao");
						builder.setType(ShareType.KAKAO);
						break;
					case TAG_NAVER:
                        sendTracking(TRACKING_CODE, "onclick naver");
						builder.setType(ShareType.NAVER);
						break;
					}
					// Runs after the switch for any tag. A tag outside the three cases would share
					// with whatever type an earlier tap set.
					ShareManager.getShared().share(builder);
				}
			}
		});
	}
	
	@Override
    public void onBackPressed() {
        // If iloveapi.onBackPressed returns true it has consumed the press; otherwise default back
        // handling runs.
        if (!iloveapi.onBackPressed(this, false)) super.onBackPressed();
    }

}
