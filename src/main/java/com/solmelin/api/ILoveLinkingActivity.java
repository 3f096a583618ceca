/*
 * Links the player's game account to a Facebook or Google+ sign-in from a screen with one button
 * per network, or, when the intent carries a "scheme" extra, in an automatic flow that runs behind
 * the cover view and is driven by the Google manager's connection callbacks. A successful sign-in
 * passes the user's id to doLinking, which calls iloveapi.linkingProc; every outcome goes through
 * finishWithPopup or showConfirmPopup. finishWithPopup stores a per-network "1"/"0" flag in the
 * "ilovelinking" store, logs out where needed and shows a result dialog. updateButtons renders
 * each button from that flag together with the manager's open session. The cover view is shown
 * before each asynchronous step and removed in its callbacks.
 */
package com.solmelin.api;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solmelin.social.SocialFactory;
import com.facebook.model.GraphUser;
import com.google.android.gms.plus.model.people.Person;

import java.io.IOException;

import org.json.JSONObject;

public class ILoveLinkingActivity extends ILoveBaseActivity implements View.OnClickListener { 
	/**
	 * Static, so both managers outlive this activity and the static doLogout can reach them;
	 * initManager reuses existing instances, except that the automatic flow nulls the Google
	 * manager first.
	 */
	private static FacebookManager mFacebookManager; 
	private static GoogleManager mGoogleManager;
	/**
	 * Built only in the normal flow; it stays null in the automatic flow, so updateButtons does
	 * nothing there.
	 */
	SocialFactory container; 
	
	/**
	 * Store name and per-network keys; "1" means that network is linked, and any other value means
	 * it is not.
	 */
	static final String ILOVELINKING = "ilovelinking";
	static final String KEY_FB = "ilovelinkingfb"; 
	static final String KEY_GP = "ilovelinkinggp";
	
	/**
	 * Result codes for setResult. The two WITHFINISH codes close the screen after the popup's OK,
	 * MOVE logs out on the server and then closes, and SUCCESS and FAIL leave the screen open.
	 */
	public static final int ILOVELINKING_FAIL = -1;
	public static final int ILOVELINKING_SUCCESSWITHFINISH = 1;
	public static final int ILOVELINKING_SUCCESS = 2;
	public static final int ILOVELINKING_MOVE = 3;
	public static final int ILOVELINKING_FAILWITHFINISH = -2;  
	
	/**
	 * Each key is resolved to display text through Settings.getLinkingMessage.
	 */
	private final String MESSAGE_KEY_NOT_LINK 		= "linking_message_not_link";			/* 연동하지 않은 경우 */
	private final String MESSAGE_KEY_GUIDE_LINK	= "linking_message_guide_link";			/* 연동 가이드 */
	private final String MESSAGE_KEY_ACCOUNT_CANCEL = "linking_message_account_cancel";		/* 계졍 연동 취소 */
	private final String MESSAGE_KEY_OPEN = "linking_message_open";							/* 다른 걸로 계정 열기 */
	private final String MESSAGE_KEY_OVERWRITE = "linking_message_overwrite"; 				/* 덮어씌우기 */
	private final String MESSAGE_KEY_OK = "linking_message_ok";								/* OK */
	private final String MESSAGE_KEY_OPEN_ACCOUNT = "linking_message_open_account";			/* 다른 계정 열기 */
	private final String MESSAGE_KEY_OVERWRITE_ACCOUNT = "linking_message_overwrite_account";	/* 캐릭터를 지우고 현재 계정으로 덮어씌우기 */
	private final String MESSAGE_KEY_CONNECTED = "linking_message_connected";				/* 계정 정보 북마크 텍스트 */
	private final String MESSAGE_KEY_CANCEL = "linking_message_cancel";	
	 
	/**
	 * Button tags. updateButtons also looks up the view tagged one higher (101 and 201) in the
	 * container and casts it to a TextView for the "connected" label.
	 */
	private final int TAG_FB = 100;
	private final int TAG_GP = 200;
	  
	/**
	 * dialog holds the result popup and confirmDialog holds the choice popup; dialogDismiss clears
	 * both.
	 */
	private AlertDialog dialog;
	private AlertDialog confirmDialog; 
 
	/**
	 * Filled from a -1001 failure and formatted into its question text.
	 */
	private String mCharName;
	private String mCharLevel;
	
	/**
	 * Identity from the last doLinking call, kept so that a confirm-popup choice can retry with
	 * overwrite "N" or "Y". It is cleared after a "Y"/"N" success or a default failure.
	 */
	private String mUserid;
	private String mEmail;
	private String mAccesstoken;
	
	/**
	 * A non-empty value marks the automatic flow. finishWithPopup clears it, so later outcomes on
	 * this screen use the non-finishing codes.
	 */
	private String scheme;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Ilovegame.logDebug("onCreate");
		
		/* 게임 내부에서 자동 계정 연동 시 */
		if(getIntent() != null && !TextUtils.isEmpty(getIntent().getStringExtra("scheme"))) {
			super.onCreate(true, true, savedInstanceState);
			
			/* initManager 에서 GoogleManager 를 새로 생성 */
			mGoogleManager = null;
			
			/* 스키마 값이 들어있음  */
			scheme = getIntent().getStringExtra("scheme"); 
			
			// The cover view stays up until a Google connection callback or a linking outcome
			// removes it.
			iloveapi.getCoverView().show();
		/* 일반적인 계정 연동 시 */
		} else {  
			super.onCreate(true, false, savedInstanceState); 
			
			// The normal flow builds one button per network and starts with the "not linked"
			// description.
			container = new SocialFactory(getApplicationContext());    
			addButton(container, "Solmelin/btn_facebook.png", TAG_FB);
			addButton(container, "Solmelin/btn_googleplus.png", TAG_GP);   
			container.setDescription(Settings.getLinkingMessage(MESSAGE_KEY_NOT_LINK));
			 
			RelativeLayout.LayoutParams baselp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
	        baselp.addRule(RelativeLayout.CENTER_IN_PARENT);    
	        contentLayout.addView(container.show(), baselp);
		} 
		
		// Set before initManager, because the managers and every callback use activity.
		activity = this;  
		initManager();    
	}
	 
	/**
	 * If the image cannot be loaded, the IOException is only printed and the button is never added
	 * to the container.
	 */
	private void addButton(SocialFactory container, String path, final int tag) {
		ImageView socialbtn = new ImageView(getApplicationContext());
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
	 
	@Override  
	protected void onResume() {
		Ilovegame.logDebug("onResume");
		 
		super.onResume();     
		// Refreshes on each resume so the buttons match the flags after returning from a sign-in
		// screen.
		updateButtons();
	}
	  
	@Override 
	protected void onStart() {
		Ilovegame.logDebug("onStart");
		
		super.onStart();   
		Ilovegame.setHideyBar(this);    
		// Forwards lifecycle calls only to managers that exist.
		if(mFacebookManager != null) mFacebookManager.onStart();
		if(mGoogleManager != null) mGoogleManager.onStart();
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		if(hasFocus) {//hasFocus가 true일 때 화면이 터치가 가능한 상태이며. false일 때는 터치가 불가능한 상태임.)
			Ilovegame.onWindowFocusChanged(this);
		}
	}
	
	@Override
	protected void onStop() {
		Ilovegame.logDebug("onStop");
		
		super.onStop();
		if(mFacebookManager != null) mFacebookManager.onStop();
		if(mGoogleManager != null) mGoogleManager.onStop();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) { 
		Ilovegame.logDebug("onActivityResult requestCode = "+ requestCode + ", resultCode = " + resultCode);
		   
		// Both managers receive every result; nothing here chooses between them by requestCode.
		if(mFacebookManager != null ) {
			mFacebookManager.onActivityResult(activity, requestCode, resultCode, data);     
		}  
		if(mGoogleManager != null) {
			mGoogleManager.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	@Override
	protected void doClose() {   
		Ilovegame.logDebug("doClose");
		
		finish();
	} 
	 
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onClick(View v) {  
		// The tag is the Integer that addButton set, so only views built by addButton may use this
		// listener.
		final int tag = (Integer)v.getTag();  
		
		// Without a connection only a toast appears and no sign-in starts.
		runOnUiThread(new Runnable() {
			@Override
			public void run() { 
				if(!Ilovegame.IsConnect()) {
					/* 인터넷 접속 실패했을 때 */
					Toast.makeText(activity, languageManager.getMessage(4), Toast.LENGTH_LONG).show();
				} else {
					switch(tag) {
						case TAG_FB:
							doFBLogin();
							 break;
							 
						case TAG_GP:
							doGPLogin();
							 break; 
						 
						 default:
							 break;
					}
				}
			}
		});
	}
	 
	@Override 
	public void onBackPressed() {
		Ilovegame.logDebug("onBackPressed");
		/* 커버 뷰가 비활성화인 상태에서 메뉴 보이고 있을 때만 닫음 */
		if(!iloveapi.getCoverView().isShow()) {
			if(!iloveapi.onBackPressed(this, false)) {
				super.onBackPressed();
			}
		}
	} 
	  
	/**
	 * SDK 초기화 및 설정
	 */
	private void initManager() {   
		Ilovegame.logDebug("initManager");
		
		// Each manager is created once, but the Facebook session is initialised on every call.
		if(mFacebookManager == null) {
			mFacebookManager = new FacebookManager(languageManager.getCurrentLanguageCode());
		}
		mFacebookManager.initSession(activity);
		    
		if(mGoogleManager == null) { 
			mGoogleManager = new GoogleManager(activity, languageManager.getCurrentLanguageCode(), Settings.get_isUseGooglePlayService());
		}
		
		// This listener is replaced by the one doGPLogout installs, so its scheme handling is lost
		// after a Google logout until initManager runs again.
		mGoogleManager.setInitializeListener(new GoogleManager.GoogleInitializeListener() {
			@Override
			public void onConnected() {  
				updateButtons(); 
				 
				// 로그인 시도된 상태로써 스키마 값이 들어있다면 
	    		if(!TextUtils.isEmpty(scheme)) {
					// This key is written by each success path of doLinking. A stored key ends the
					// automatic flow at once; with no key, the signed-in Google user is linked.
					String linkKey = ILoveCommonUtil.getString(activity, "ilovesimplelogin", "ilovelinkingkey");
					if(!TextUtils.isEmpty(linkKey)) {
						/*이미 연동되어있음. 성공*/
						iloveapi.getCoverView().remove();
						setResult(ILOVELINKING_SUCCESSWITHFINISH);
						finish();
					}else {
						/*연동안되어있음. 로컬유저*/
						doGPLocaluser();
					} 
	    		} 
			} 
			 
			@Override
			public void onConnectionFailed() { 
				updateButtons(); 
				// 로그인 시도된 상태로써 스키마 값이 들어있다면 
	    		if(!TextUtils.isEmpty(scheme)) {
					String linkKey = ILoveCommonUtil.getString(activity, "ilovesimplelogin", "ilovelinkingkey");
					if(!TextUtils.isEmpty(linkKey)) {
						/*이미 연동되어있음*/
						iloveapi.getCoverView().remove();
						// The automatic flow closes with FAILWITHFINISH only when a link key
						// already exists; otherwise it falls back to an interactive Google
						// sign-in.
						setResult(ILOVELINKING_FAILWITHFINISH);
						finish();
					}else {
						/*연동안되어있음. 로그인 시도*/
						doGPLogin();
					} 
	    		} 
			}    
		}); 
	}
	  
	/**
	 * Facebook login
	 */     
	private void doFBLogin() {  
		Ilovegame.logDebug("doFBLogin");
		
		iloveapi.getCoverView().show();    
		if(mFacebookManager != null) {  
			// Tapping an already linked button unlinks: an open session with the flag "1" leads to
			// a logout instead of a login.
			if(mFacebookManager.isOpened() && ILoveCommonUtil.getString(activity, ILOVELINKING, KEY_FB).equals("1")) {    
				doFBLogout();
			} else { 
				mFacebookManager.login(activity, new FacebookManager.FacebookResultListener() {
					@Override
					public void onError(FacebookResultMessage message) {
						iloveapi.getCoverView().remove();
						
						// Error code -5 only shows a toast and changes no flag. Every other error
						// goes to finishWithPopup with FAIL, which resets the flag and logs out.
						if(message.getCode() == -5) {
							Toast.makeText(activity, message.getMessage(), Toast.LENGTH_LONG).show();
						} else {
							finishWithPopup(ILOVELINKING_FAIL, LINKINGTYPE.FACEBOOK, message.getMessage());  
						}  
					}	 
					
					@Override
					public void onSuccess(FacebookResultMessage message) { 
						Ilovegame.logDebug("login success");
						 
						mFacebookManager.localUser(new FacebookManager.FacebookLocalUserListener() {
							@Override
							public void onSuccess(int code, GraphUser user) {  
								// Facebook passes its email property and access token; the Google
								// path passes empty strings for both.
								doLinking(LINKINGTYPE.FACEBOOK, "", user.getId(), (String) user.getProperty("email"), mFacebookManager.getAccessToken());
							}

							@Override
							public void onError(FacebookResultMessage message) {
								iloveapi.getCoverView().remove();
								finishWithPopup(ILOVELINKING_FAIL, LINKINGTYPE.FACEBOOK, message.getMessage());   
							} 
						});
					}  
				});
			}  
		} else {
			Ilovegame.logDebug("mFacebookManager is null");
		} 
	} 
	   
	/**
	 * Facebook logout
	 */
	private void doFBLogout() {  
		Ilovegame.logDebug("mFacebookManager is opened");
		
		if(mFacebookManager != null) {
			if(mFacebookManager.isOpened() && ILoveCommonUtil.getString(activity, ILOVELINKING, KEY_FB).equals("1")) {
				// Only success resets the flag to "0"; an error leaves it and the session as they
				// were.
				mFacebookManager.logout(activity, new FacebookManager.FacebookResultListener() { 
					@Override     
					public void onSuccess(FacebookResultMessage message) { 
						iloveapi.getCoverView().remove();
						
						Ilovegame.logDebug("logout success");
						 
						ILoveCommonUtil.putObject(activity, ILOVELINKING, KEY_FB, "0");
						updateButtons();
					} 
					 
					@Override     
					public void onError(FacebookResultMessage message) { 
						iloveapi.getCoverView().remove();
						
						Toast.makeText(activity, message.getMessage(), Toast.LENGTH_SHORT).show();
					}       
				});    
			}  
		}
	}
	 
	/** 
	 * Google+ login  
	 */
	private void doGPLogin() {  
		Ilovegame.logDebug("doGPLogin");
		Ilovegame.logDebug("mGoogleManager.isOpened() = " + mGoogleManager.isOpened());
		Ilovegame.logDebug("ILOVELINKING, KEY_GP = " + ILoveCommonUtil.getString(activity, ILOVELINKING, KEY_GP)); 		 
		 
		iloveapi.getCoverView().show();
		 
		// The same toggle as for Facebook: a linked Google button logs out instead of signing in.
		if(mGoogleManager.isOpened() && ILoveCommonUtil.getString(activity, ILOVELINKING, KEY_GP).equals("1")) {   
			doGPLogout();   
		} else {    
			mGoogleManager.login(activity, new GoogleManager.GoogleLoginResultListener() {     
				@Override
				public void onError(GoogleLoginResultMessage message) {
					iloveapi.getCoverView().remove();
					
					// In the automatic flow a -5 error closes the screen with the account-cancel
					// message; otherwise it is only a toast.
					if(message.getCode() == -5) {
						if(!TextUtils.isEmpty(scheme)) {
							finishWithPopup(ILOVELINKING_FAILWITHFINISH, LINKINGTYPE.GOOGLEPLUS, Settings.getLinkingMessage(MESSAGE_KEY_ACCOUNT_CANCEL));
						}else {
							Toast.makeText(activity, message.getMessage(), Toast.LENGTH_LONG).show();
						}
					} else { 
						finishWithPopup(ILOVELINKING_FAIL, LINKINGTYPE.GOOGLEPLUS, message.getMessage());
					} 
				}

				@Override
				public void onSuccess(GoogleLoginResultMessage message) { 
					Ilovegame.logDebug("login success");
					
					doGPLocaluser();
				} 
			});    
		}     
	}    
	    
	private void doGPLocaluser() {  
		Ilovegame.logDebug("onGPLocalUser");
		 
		iloveapi.getCoverView().show();
		// A null user ends in a failure popup, which closes the screen only in the automatic flow.
		Person user = mGoogleManager.localUser();
		 
		if(user != null) {    
			doLinking(LINKINGTYPE.GOOGLEPLUS, "", user.getId(), "", "");   
		} else { 
			iloveapi.getCoverView().remove();
			
			/* sldk 로컬 로그인 결과 실패하면 팝업창 띄우고 다시 화면으로 돌아가기  */
			if(!TextUtils.isEmpty(scheme)) {
				finishWithPopup(ILOVELINKING_FAILWITHFINISH, LINKINGTYPE.GOOGLEPLUS, languageManager.getMessage(40));
			}else {
				finishWithPopup(ILOVELINKING_FAIL, LINKINGTYPE.GOOGLEPLUS, languageManager.getMessage(40));
			}				
		}
	}
	   
	/**
	 * Google+ logout
	 */
	private void doGPLogout() {   
		Ilovegame.logDebug("mGoogleManager is opened");
		
		// Acts only when a Google session is open and the flag is "1", the same test that
		// updateButtons uses for "linked".
		if(mGoogleManager != null && mGoogleManager.isOpened() && ILoveCommonUtil.getString(activity, ILOVELINKING, KEY_GP).equals("1")) {
			mGoogleManager.logout(new GoogleManager.GoogleLoginResultListener() { 
				@Override     
				public void onSuccess(GoogleLoginResultMessage message) { 
					iloveapi.getCoverView().remove();
					
					Ilovegame.logDebug("logout success"); 
				}

				@Override
				public void onError(GoogleLoginResultMessage message) { 
					iloveapi.getCoverView().remove();
					
					Toast.makeText(activity, message.getMessage(), Toast.LENGTH_LONG).show();
				} 
			});
			
			// The flag is reset when the manager next reports its connection state, not in the
			// logout success handler; this also replaces the listener from initManager.
			mGoogleManager.setInitializeListener(new GoogleManager.GoogleInitializeListener() {
				@Override
				public void onConnected() { 
					Ilovegame.logDebug("logout - setInitializeListener - onConnected");
					 
					ILoveCommonUtil.putObject(activity, ILOVELINKING, KEY_GP, "0"); 
					updateButtons();
				} 
				
				@Override
				public void onConnectionFailed() {
					Ilovegame.logDebug("logout - setInitializeListener - onConnectionFailed");
					 
					ILoveCommonUtil.putObject(activity, ILOVELINKING, KEY_GP, "0"); 
					updateButtons();
				} 
			}); 
		}
	}
	 
	/**
	 * Logs both networks out with no activity or listener and changes no stored flag.
	 */
	public static void doLogout() {
		Ilovegame.logDebug("doLogout");
		 
		if(mFacebookManager != null) {
			mFacebookManager.logout(null, null);  
		}
		
		if(mGoogleManager != null) {
			mGoogleManager.logout(null);
		}
	}
	  
	/**
	 * iLOVE Linking Process 
	 * 
	 * @param overwrite
	 * @param userid
	 * @param email
	 * @param accesstoken
	 */
	private void doLinking(final LINKINGTYPE type, final String overwrite, String userid, String email, String accesstoken) { 
		Ilovegame.logDebug("doLinking overwrite = " + overwrite + ", userid = " + userid + ", email = " + email);

		mUserid = userid;
		mEmail = email;
		mAccesstoken = accesstoken;
		
		iloveapi.linkingProc(type, overwrite, userid, email, accesstoken, new ILoveResponseHandler() {
			@Override
			public void onSuccess(int statusCode, JSONObject result) {
				iloveapi.getCoverView().remove();

				String linkkey = iloveapi.getMessage(result, "mb_link_key"); 
				Ilovegame.logDebug("overwrite = " + overwrite);

				/* overwrite 값이 "Y" 또는 "N" 으로 요청된 경우 */
				if((!TextUtils.isEmpty(overwrite) && overwrite.equals("Y")) || overwrite.equals("N")) {
					// The server's link key is stored on every success, in both branches.
					ILoveCommonUtil.putObject(activity, "ilovesimplelogin", "ilovelinkingkey", linkkey);

					Ilovegame.logDebug("linking success!");

					mUserid = "";
					mEmail = "";
					mAccesstoken = "";
					
					if(overwrite.equals("Y")) {
						/* 덮어씌우기 이후로 기존 키값과 연동되었을 때  */
						if(!TextUtils.isEmpty(scheme)) {
			    			finishWithPopup(ILOVELINKING_SUCCESSWITHFINISH, type, iloveapi.getMessage(result, "error"));
			    		}else {
			    			finishWithPopup(ILOVELINKING_SUCCESS, type, iloveapi.getMessage(result, "error"));
			    		}
					} else if(overwrite.equals("N")) {
						/* 자동로그인+링크의도 없이 로그인 */
						finishWithPopup(ILOVELINKING_MOVE, type, iloveapi.getMessage(result, "error"));
					}
				} else {
					// First-time link. The retry identity is kept here and is only cleared by a
					// later "Y"/"N" success or a default failure.
					ILoveCommonUtil.putObject(activity, "ilovesimplelogin", "ilovelinkingkey", linkkey);
					/* "링크키로 자동로그인" 설정 시 */
					/* 초기 로그인 시 최초 계정연동으로 성공하였을 때  */
					if(!TextUtils.isEmpty(scheme)) {
						finishWithPopup(ILOVELINKING_SUCCESSWITHFINISH, type, iloveapi.getMessage(result, "error"));
		    		}else {
		    			finishWithPopup(ILOVELINKING_SUCCESS, type, iloveapi.getMessage(result, "error"));
		    		}	
					Ilovegame.logDebug("linking success!");    
				} 
			}
			
			@Override
			public void onFailure(int statusCode, JSONObject result) {
				iloveapi.getCoverView().remove();

				// The server status code chooses the path: -1001 asks the user, -1002 counts as
				// success, and any other code is a failure.
				switch(statusCode) {  
				/* CP 계정이 이미 있을 때  */	
				case -1001:
					mCharName = iloveapi.getMessage(result, "name");
					mCharLevel = iloveapi.getMessage(result, "level");
					
					// The server's "error" text is a format string that receives the character
					// name and level.
					String message = String.format(iloveapi.getMessage(result, "error"), mCharName, mCharLevel);
					// With an empty neutral label the popup has two buttons: positive retries with
					// "N", and negative fails with the account-cancel message. The title argument
					// becomes the dialog's message.
					showConfirmPopup(type, 1, iloveapi.getMessage(result, "mb_link_key"), Settings.getLinkingMessage(MESSAGE_KEY_OPEN),								/* 확인 : 다른 계정 열기 */
									  Settings.getLinkingMessage(MESSAGE_KEY_CANCEL), 																			/* 취소 : 계정 연동 중단 */
									  "", message, "", 																											/* 기존 계정/레벨 존재하여 덮음 여부 문의 */
									  Settings.getLinkingMessage(MESSAGE_KEY_ACCOUNT_CANCEL), Settings.getLinkingMessage(MESSAGE_KEY_ACCOUNT_CANCEL)); 			/* 계정연동 취소메시지 */
					break;
				case -1002:
					// -1002 is reported as a success, so the flag is set; the screen stays open,
					// except in the automatic flow, which closes it as on any other success.
					finishWithPopup(!TextUtils.isEmpty(scheme) ? ILOVELINKING_SUCCESSWITHFINISH : ILOVELINKING_SUCCESS, type, iloveapi.getMessage(result, "error"));
					break;
				/* 나머지 이슈 발생 */	
				default: 
					/* 추가로 연동을 못한 경우의 변수들 초기화  */
					mUserid = "";
					mEmail = "";
					mAccesstoken = "";
					
					finishWithPopup(ILOVELINKING_FAIL, type, iloveapi.getMessage(result, "error"));
					break;
				}
			}
		}); 
	}
	   
	/**
	 * Records the network's flag, logs out where needed, clears scheme and shows an OK-only popup.
	 * The screen finishes after OK only for MOVE and the two WITHFINISH codes.
	 */
	private void finishWithPopup(final int result, final LINKINGTYPE type, final String message) { 
		Ilovegame.logDebug("finishWithPopup result = " + result + ", message = " + message);
		
		switch(result) {
			case ILOVELINKING_FAIL:
			case ILOVELINKING_FAILWITHFINISH:
				if(type == LINKINGTYPE.FACEBOOK) {   
					// With an open session the flag is set to "1" before logging out because
					// doFBLogout only acts when the session is open and the flag is "1". Its success
					// handler then resets the flag to "0". Without a session it is "0" at once.
					ILoveCommonUtil.putObject(activity, ILOVELINKING, KEY_FB, mFacebookManager.isOpened() ? "1" : "0");  
					doFBLogout();
				} else if(type == LINKINGTYPE.GOOGLEPLUS) {
					// As with Facebook, "1" lets doGPLogout pass its guard. The reset to "0" comes
					// from the initialize listener that doGPLogout installs, or at once without a
					// sign-in.
					ILoveCommonUtil.putObject(activity, ILOVELINKING, KEY_GP, mGoogleManager.isOpened() ? "1" : "0"); 
					doGPLogout();
				}
				break;						
			case ILOVELINKING_SUCCESS:
			case ILOVELINKING_SUCCESSWITHFINISH:
			case ILOVELINKING_MOVE:
				if(type == LINKINGTYPE.FACEBOOK) {   
					ILoveCommonUtil.putObject(activity, ILOVELINKING, KEY_FB, "1");   
				} else if(type == LINKINGTYPE.GOOGLEPLUS) {
					ILoveCommonUtil.putObject(activity, ILOVELINKING, KEY_GP, "1");  
				}
				break;
		}
		
		// Under MOVE the other network is logged out: a Facebook link logs Google out, and a
		// Google link logs Facebook out.
		if(result == ILOVELINKING_MOVE) {
			if(type == LINKINGTYPE.FACEBOOK) {
    			doGPLogout();	
    		}else if(type == LINKINGTYPE.GOOGLEPLUS) {
    			doFBLogout();
    		}
		}
		
		/* 초기화 */
		scheme = "";
		 
		// Not cancelable, so OK is the only way to close it and run the follow-up steps.
		dialog = new AlertDialog.Builder(activity)
			.setMessage(message)
			.setCancelable(false)
			.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialogDismiss();
					updateButtons(); 
					
					/* 기존 링크키와 다를 때 강제 로그아웃 처리 */
					if(result == ILOVELINKING_MOVE) {
		    			// The server logout must succeed before the screen returns MOVE.
		    			iloveapi.Logout(new ILoveResponseHandler() {
							
							@Override
							public void onSuccess(int statusCode, JSONObject data) {
								setResult(result);
								finish();
							}
							
							@Override
							public void onFailure(int statusCode, JSONObject data) {
								// On logout failure the link key is cleared and a FAIL popup
								// follows, which leaves the screen open.
								iloveapi.setLinkKey("");
								finishWithPopup(ILOVELINKING_FAIL, type, iloveapi.getMessage(data, "error"));
							}
						});
					} else if(result == ILOVELINKING_SUCCESSWITHFINISH || result == ILOVELINKING_FAILWITHFINISH) {
						setResult(result);
						finish();
					}
				} 
			})
			.create();
		dialog.show();
	}
	
	/**
	 * depth chooses the positive action: 0 opens a second popup at depth 1, 1 retries doLinking
	 * with "N", and 2 retries with "Y". The negative and neutral buttons fail with their messages,
	 * finishing only in the automatic flow.
	 */
	private void showConfirmPopup(final LINKINGTYPE type, final int depth, final String linkkey, String positiveBtn, String negativeBtn, String neutralBtn, String title, String positiveMsg, String negativeMsg, String neutralMsg) {
		Ilovegame.logDebug("showConfirmPopup positiveBtn = " + positiveBtn + ", negativeBtn = " + negativeBtn + ", neutralBtn = " + neutralBtn + ", title = " + title + ", positiveMsg = " + positiveMsg + ", negativeMsg =" + negativeMsg + ", neutralMsg = " + neutralMsg);
		 
		AlertDialog.Builder builder = new AlertDialog.Builder(activity)
			.setMessage(title)
			.setCancelable(false)
			.setPositiveButton(positiveBtn, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialogDismiss();
					
					switch(depth) {
						case 0:
							showConfirmPopup(type, 1, linkkey, Settings.getLinkingMessage(MESSAGE_KEY_OK), 						/* 확인 : 다른 계정 열기 */
													 		   Settings.getLinkingMessage(MESSAGE_KEY_CANCEL), 								/* 취소 : 계정 연동 중단 */
													 		   "", Settings.getLinkingMessage(MESSAGE_KEY_OPEN_ACCOUNT), "", 				/* 다른 계정 열기 */
													 		   Settings.getLinkingMessage(MESSAGE_KEY_ACCOUNT_CANCEL), ""); 				/* 계정 연동 중단 */
							break;
						 
						case 1:																												
							/* 다른 계정 열기 입력 시 */
							iloveapi.getCoverView().show();
							// Reuses the identity stored by the earlier doLinking call.
							doLinking(type, "N", mUserid, mEmail, mAccesstoken);    														/* 계정 연동 후 다른 계정을 열기 위해, 현재 연동 계정으로 세션 생성 */
							break;
						
						case 2:
							iloveapi.getCoverView().show();    
							doLinking(type, "Y", mUserid, mEmail, mAccesstoken);  															/* 덮어씌우워 로그인 */
							break;
					}
				}
			}) 
			.setNegativeButton(negativeBtn, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialogDismiss();
					
					/* 자동로그인이 기능 ON일 때 */
					if(!TextUtils.isEmpty(scheme)) {
						finishWithPopup(ILOVELINKING_FAILWITHFINISH, type, negativeMsg); 
					}else {
						finishWithPopup(ILOVELINKING_FAIL, type, negativeMsg);    
					} 
				}
			});
		
		// The neutral button exists only when its label is non-empty.
		if(!TextUtils.isEmpty(neutralBtn)) {
			builder.setNeutralButton(neutralBtn, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialogDismiss();
					
					/* 자동로그인이 기능 ON일 때 */
					if(!TextUtils.isEmpty(scheme)) {
						finishWithPopup(ILOVELINKING_FAILWITHFINISH, type, neutralMsg); 
					}else { 
						finishWithPopup(ILOVELINKING_FAIL, type, neutralMsg);    
					} 
				}
			}); 
		}
		
		confirmDialog = builder.create();
		confirmDialog.show();
	}  
	 
	/**
	 * A dialog is dismissed and its reference dropped only while it is showing; a hidden one keeps
	 * its reference.
	 */
	private void dialogDismiss() { 
		Ilovegame.logDebug("dialogDismiss");
		
		if(dialog != null && dialog.isShowing()) {
			dialog.dismiss();
			dialog = null;
		}
		
		if(confirmDialog != null && confirmDialog.isShowing()) {
			confirmDialog.dismiss();
			confirmDialog = null;
		}
	}
	  
	/**
	 * A network counts as linked when its session is open and its flag is "1". A linked button is
	 * dimmed to 0.3 alpha and its label is shown with the connected text, and the guide
	 * description appears if either network is linked.
	 */
	@SuppressLint("NewApi")
	private void updateButtons() {   
		Ilovegame.logDebug("updateButtons");
		
		if(container != null) {
			if(mFacebookManager != null) {
				if(mFacebookManager.isOpened() && ILoveCommonUtil.getString(activity, ILOVELINKING, KEY_FB).equals("1")) {
					setAlpha(container.findViewWithTag(TAG_FB), 0.3f);   
					container.findViewWithTag(TAG_FB + 1).setVisibility(View.VISIBLE);
					((TextView) container.findViewWithTag(TAG_FB + 1)).setText(Settings.getLinkingMessage(MESSAGE_KEY_CONNECTED)); 
				} else {     
					setAlpha(container.findViewWithTag(TAG_FB), 1.0f);
					container.findViewWithTag(TAG_FB + 1).setVisibility(View.INVISIBLE);
				}
			}  
			 
			if(mGoogleManager != null) {
				if(mGoogleManager.isOpened() && ILoveCommonUtil.getString(activity, ILOVELINKING, KEY_GP).equals("1")) {
					setAlpha(container.findViewWithTag(TAG_GP), 0.3f);  
					container.findViewWithTag(TAG_GP + 1).setVisibility(View.VISIBLE);
					((TextView) container.findViewWithTag(TAG_GP + 1)).setText(Settings.getLinkingMessage(MESSAGE_KEY_CONNECTED));
				} else {
					setAlpha(container.findViewWithTag(TAG_GP), 1.0f);
					container.findViewWithTag(TAG_GP + 1).setVisibility(View.INVISIBLE); 
				} 
			} 
			  
			if(mFacebookManager != null && mFacebookManager.isOpened() && ILoveCommonUtil.getString(activity, ILOVELINKING, KEY_FB).equals("1")) { 
				container.setDescription(Settings.getLinkingMessage(MESSAGE_KEY_GUIDE_LINK));
			} else if(mGoogleManager != null && mGoogleManager.isOpened() && ILoveCommonUtil.getString(activity, ILOVELINKING, KEY_GP).equals("1")) { 
				container.setDescription(Settings.getLinkingMessage(MESSAGE_KEY_GUIDE_LINK));
			} else { 
				container.setDescription(Settings.getLinkingMessage(MESSAGE_KEY_NOT_LINK));
			}    
		}   
	}     
	
	/**
	 * Chooses which flag and logout finishWithPopup uses, and it is passed on to
	 * iloveapi.linkingProc.
	 */
	enum LINKINGTYPE {
		FACEBOOK,
		GOOGLEPLUS
	}   
}
