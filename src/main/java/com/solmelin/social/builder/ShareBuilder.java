/*
 * Holds, in one mutable object, the content and target of a share that ShareManager sends. Each
 * setter returns the same instance so calls chain, and build() returns it unchanged without
 * checking anything. Texts start as empty strings rather than null, and the type starts null.
 */
package com.solmelin.social.builder;

import android.app.Activity;

import com.solmelin.social.manager.ShareType;

/**
 * What ShareManager shares and where: the texts, the link, the image (a file path or a web
 * address), which targets the share screen offers (all by default) and the chosen target.
 */
public class ShareBuilder {
	/**
	 * May be null, in which case ShareManager uses the activity it was initialized or started
	 * with.
	 */
	private final Activity activity;
	private boolean enableFb = true;
	private boolean enableKakao = true;
	private boolean enableNaver = true;
	private String title = "";
	private String message = "";
	private String description = "";
	private String imagePath = "";
	private String imageUrl = "";
	private String url = "";
	/**
	 * While this is null, ShareManager.share returns without sending or showing anything.
	 */
	private ShareType type;

	public ShareBuilder(Activity activity) {
		this.activity = activity;
	}

	public ShareBuilder build() {
		return this;
	}

	public Activity getActivity() {
		return activity;
	}

	public ShareBuilder setEnableFb(boolean enable) {
		enableFb = enable;
		return this;
	}

	public boolean isEnableFb() {
		return enableFb;
	}

	public ShareBuilder setEnableKakao(boolean enable) {
		enableKakao = enable;
		return this;
	}

	public boolean isEnableKakao() {
		return enableKakao;
	}

	public ShareBuilder setEnableNaver(boolean enable) {
		enableNaver = enable;
		return this;
	}

	public boolean isEnableNaver() {
		return enableNaver;
	}

	public ShareBuilder setTitle(String title) {
		this.title = title;
		return this;
	}

	public String getTitle() {
		return title;
	}

	public ShareBuilder setMessage(String message) {
		this.message = message;
		return this;
	}

	public String getMessage() {
		return message;
	}

	public ShareBuilder setDescription(String description) {
		this.description = description;
		return this;
	}

	public String getDescription() {
		return description;
	}

	public ShareBuilder setImagePath(String imagePath) {
		this.imagePath = imagePath;
		return this;
	}

	public String getImagePath() {
		return imagePath;
	}

	public ShareBuilder setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
		return this;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public ShareBuilder setUrl(String url) {
		this.url = url;
		return this;
	}

	public String getUrl() {
		return url;
	}

	public ShareBuilder setType(ShareType type) {
		this.type = type;
		return this;
	}

	public ShareType getType() {
		return type;
	}
}
