/*
 * An Android login screen that checks the network, makes sure the SDK has started, and then either
 * logs in at once with a saved session or first shows a terms-consent panel. After consent it
 * reuses the stored ID and password, or creates random ones and registers them, before calling
 * Login. A successful login opens the linking screen with request code 34633. That screen's
 * result, handled in onActivityResult, decides whether the caller gets ILOVELOGIN_SUCCESS.
 * Failures end the activity with ILOVELOGIN_ERROR and an intent carrying "message" and "code"
 * extras, and the shared cover view is shown around every network call.
 */
package com.solmelin.api;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.solmelin.api.Ilovegame.onRuntimePermissionCheckListener;
import com.solmelin.listener.LoginResponseListener;

import org.json.JSONObject;

public class ILoveLoginActivity extends ILoveBaseActivity implements OnClickListener {

	/**
	 * Name of the store that ILoveCommonUtil reads and writes. It holds the generated ID and
	 * password under KEY_ID and KEY_PW, and the phone number under KEY_PHONE.
	 */
	static final String ILOVELOGIN					= "ilovesimplelogin";
	static final String KEY_ID						= "ilovesimpleid";
	static final String KEY_PW						= "ilovesimplepw";
	static final String KEY_PHONE					= "ilovephone";
	static final String KEY_LINK					= "ilovelinkingkey";
	
	/**
	 * Request code passed to runtimeCheckPermission for READ_PHONE_STATE;
	 * onRequestPermissionsResult only forwards results that carry this code.
	 */
	static final int REQUESTCODE_PERMISSION			= 34034;
	
	/**
	 * Result codes given to finishWithData. On error, the intent's "code" extra is either -999 for
	 * local failures (offline, startup, repeated retry) or the server's result code.
	 */
	public static final int ILOVELOGIN_ERROR 		= -99;
	public static final int ILOVELOGIN_FAIL 		= -1;
	public static final int ILOVELOGIN_SUCCESS 		= 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(false, iloveapi.IsValidLogin(), savedInstanceState);
		
		Ilovegame.logDebug("onCreate");

		iloveapi.setActivity(this);
		
		// The network is checked before anything else, so an offline start ends at once with error
		// code -999 and never reaches startup or the consent panel.
		if(!Ilovegame.IsConnect()) {
			Ilovegame.logDebug("IsValidLogin NetworkError = false");
        	Intent intent = new Intent();
	        intent.putExtra("message", languageManager.getMessage(4));
			intent.putExtra("code", -999);
			finishWithData(activity, ILOVELOGIN_ERROR, intent);
	        return;
		}
			
		// If the SDK is not yet initialised, doLogin runs only from startup's success callback, so
		// login never starts before startup is done. The cover view blocks the screen while
		// startup is pending.
		if(!iloveapi.isSdkInit()) {
			iloveapi.getCoverView().show();
			iloveapi.startup(new ILoveResponseHandler() {
				@Override
				public void onSuccess(int statusCode, JSONObject result) {
					iloveapi.getCoverView().remove();
					doLogin();
				}

				@Override
				public void onFailure(int statusCode, JSONObject result) {
					iloveapi.getCoverView().remove();
					Ilovegame.logDebug("startup error - " + result.toString());
					Intent intent = new Intent();
			        intent.putExtra("message", languageManager.getMessage(1));
					intent.putExtra("code", -999);
					finishWithData(activity, ILOVELOGIN_ERROR, intent);
				}
			});
			
		} else {
			doLogin();
		}
		
		return;
	}

	/**
	 * A saved valid session skips consent and goes straight to finalLogin. Otherwise the consent
	 * panel is added to contentLayout and the flow waits for the agree button.
	 */
	private void doLogin() {

		if(iloveapi.IsValidLogin()) {
			finalLogin();
		} else {
			
			contentLayout.addView(makeAgreeView());
		}
		
	}

	/**
	 * The four consent checkboxes stay null until makeAgreeView builds them. The listeners inside
	 * that method read them later, so the method must run before any of those listeners fire.
	 */
	private CheckBox ckalarm = null;
	private CheckBox ckPrivacy = null;
	private CheckBox ckRule = null;
	private CheckBox ckall = null;
	
	/**
	 * Builds a 300dp-wide panel centred in the parent and wrapped in a ScrollView, so it fits
	 * short screens. It holds a title, an all-agree row, three consent rows and a button row.
	 */
	private View makeAgreeView() {
		Ilovegame.logDebug("makeAgreeView");
		
		RelativeLayout.LayoutParams mainlp = new RelativeLayout.LayoutParams(getConvertDensity(300), LinearLayout.LayoutParams.WRAP_CONTENT);
		mainlp.addRule(RelativeLayout.CENTER_IN_PARENT);
		RelativeLayout mainlayout = new RelativeLayout(getApplicationContext());
		mainlayout.setLayoutParams(mainlp);
		
		LinearLayout innerlayout = new LinearLayout(getApplicationContext());
		innerlayout.setOrientation(LinearLayout.VERTICAL);
		
		innerlayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		TextView tvTitle = new TextView(this);
		tvTitle.setText("게임 플레이를 위해 약관 동의가 필요합니다.");
		tvTitle.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		tvTitle.setTextSize(16);
		tvTitle.setGravity(Gravity.CENTER);
		tvTitle.setPadding(0, getConvertDensity(10), 0, getConvertDensity(10));
		tvTitle.setTextColor(Color.WHITE);
		innerlayout.addView(tvTitle);
		
		LinearLayout allLayout = new LinearLayout(this);
		LinearLayout.LayoutParams allLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// The 60dp right margin moves the centred all-agree row left of centre.
		allLp.setMargins(0, 0, getConvertDensity(60), 0);
		allLayout.setLayoutParams(allLp);
		allLayout.setGravity(Gravity.CENTER);
		ckall = new CheckBox(this);
		allLayout.addView(ckall);
		
		ckall.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				
				if(isChecked) {
					ckRule.setChecked(true);
					ckPrivacy.setChecked(true);
					ckalarm.setChecked(true);
				} else {
					ckRule.setChecked(false);
					ckPrivacy.setChecked(false);
					ckalarm.setChecked(false);
				}
				
			}
		});
		
		TextView tvall = new TextView(this);
		LinearLayout.LayoutParams alllp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		alllp.setMargins(getConvertDensity(5), 0, 0, 0);
		tvall.setText("전체 동의");
		tvall.setTextColor(Color.WHITE);
		tvall.setLayoutParams(alllp);
		allLayout.addView(tvall);
		
		innerlayout.addView(allLayout);
		
		LinearLayout ruleLayout = new LinearLayout(this);
		LinearLayout.LayoutParams ruleLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		ruleLayout.setLayoutParams(ruleLp);
		ckRule = new CheckBox(this);
		ruleLayout.addView(ckRule);
		
		TextView tvRule = new TextView(this);
		LinearLayout.LayoutParams rulelp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		rulelp.setMargins(getConvertDensity(5), 0, 0, 0);
		tvRule.setText("게임 이용약관에 동의합니다. (필수)");
		tvRule.setLayoutParams(rulelp);
		// Tapping a row's label opens the matching document through iloveapi; only the checkbox
		// itself toggles consent.
		tvRule.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				iloveapi.openRule();
			}
		});
		ruleLayout.addView(tvRule);
		
		innerlayout.addView(ruleLayout);

		LinearLayout privacyLayout = new LinearLayout(this);
		LinearLayout.LayoutParams privacyLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		privacyLayout.setLayoutParams(privacyLp);
		ckPrivacy = new CheckBox(this);
		privacyLayout.addView(ckPrivacy);
		
		TextView tvPrivacy = new TextView(this);
		LinearLayout.LayoutParams privacylp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		privacylp.setMargins(getConvertDensity(5), 0, 0, 0);
		tvPrivacy.setText("개인정보 보호정책에 동의합니다. (필수)");
		tvPrivacy.setLayoutParams(privacylp);
		tvPrivacy.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				iloveapi.openPrivacy();
			}
		});
		privacyLayout.addView(tvPrivacy);
		
		innerlayout.addView(privacyLayout);
		
		LinearLayout alarmLayout = new LinearLayout(this);
		LinearLayout.LayoutParams alarmLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		alarmLayout.setLayoutParams(alarmLp);
		ckalarm = new CheckBox(this);
		alarmLayout.addView(ckalarm);
		
		TextView tvalarm = new TextView(this);
		LinearLayout.LayoutParams alarmlp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		alarmlp.setMargins(getConvertDensity(5), 0, 0, 0);
		tvalarm.setText("최신 정보 알림에 동의합니다. (선택)");
		tvalarm.setLayoutParams(alarmlp);
		tvalarm.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				iloveapi.openPush();
			}
		});
		alarmLayout.addView(tvalarm);
		
		innerlayout.addView(alarmLayout);
		
		View line = new View(getApplicationContext());
		LinearLayout.LayoutParams linelp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, getConvertDensity(1));
		linelp.setMargins(0, getConvertDensity(15), 0, getConvertDensity(15));
		line.setLayoutParams(linelp);
		line.setBackgroundColor(Color.WHITE);
		
		innerlayout.addView(line);
		
		LinearLayout buttonLayout = new LinearLayout(this);
		LinearLayout.LayoutParams buttonLp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

		buttonLp.setMargins(getConvertDensity(0), getConvertDensity(0), getConvertDensity(0), getConvertDensity(0));
		
		buttonLayout.setLayoutParams(buttonLp);
		buttonLayout.setOrientation(LinearLayout.HORIZONTAL);
		buttonLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		
		Button agreeBtn = new Button(this);
		agreeBtn.setText("동의합니다");
		
		agreeBtn.setLayoutParams(new LinearLayout.LayoutParams(
				getConvertDensity(160),LinearLayout.LayoutParams.WRAP_CONTENT));
		agreeBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
			
				// Only the rule and privacy boxes are required; if either is unchecked, a dialog
				// is shown and nothing is sent. The alarm box is optional, but when it is checked,
				// READ_PHONE_STATE must be granted before registering.
				if(ckPrivacy.isChecked() && ckRule.isChecked()) {
					
					if(ckalarm.isChecked()) {
					
						Ilovegame.runtimeCheckPermission(activity, Manifest.permission.READ_PHONE_STATE, REQUESTCODE_PERMISSION, new onRuntimePermissionCheckListener() {
								
								@Override
								public void refusePermission() {
									// A refused permission clears the alarm box and stops there;
									// the user must press agree again, and will then register
									// without the phone number.
									ckalarm.setChecked(false);
								}
								
								@Override
								public void hasPermission() {
									// The phone number is saved under KEY_PHONE before
									// registering, so it is stored before the account is created.
									ILoveCommonUtil.putObject(activity, ILOVELOGIN, KEY_PHONE, iloveapi.getLineNumber());
									resgisterWithLogin();	
								}
							});
					} else {
						resgisterWithLogin();
					}
					
				} else {
					AlertDialog.Builder alert = new AlertDialog.Builder(ILoveLoginActivity.this);
					alert.setPositiveButton("확인", new DialogInterface.OnClickListener() {
				           
				        @Override
				        public void onClick(DialogInterface dialog, int which) {
				              dialog.dismiss();
				        }
				    });
					alert.setMessage("모두 동의해야 합니다.");
				    alert.show();
				}
			} 
		});

		GradientDrawable gd = new GradientDrawable();
		
		gd.setColor(0xFFF76215);
		gd.setCornerRadius(10);
		
		setCustomBackground(agreeBtn, gd);
		
		agreeBtn.setTextColor(Color.WHITE);
		
		Button opposeBtn = new Button(this);
		opposeBtn.setText("동의안함");
		
		opposeBtn.setLayoutParams(new LinearLayout.LayoutParams(
				getConvertDensity(120),LinearLayout.LayoutParams.WRAP_CONTENT));
		// Declining finishes without calling finishWithData, so no login result code is set here.
		opposeBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ILoveLoginActivity.this.finish();
			} 
		});

		GradientDrawable gd2 = new GradientDrawable();
		
		gd2.setColor(Color.TRANSPARENT);
		gd2.setCornerRadius(10);
		gd2.setStroke(2, Color.WHITE);
		
		setCustomBackground(opposeBtn, gd2);
		
		opposeBtn.setTextColor(Color.WHITE);
		
		buttonLayout.addView(opposeBtn);
		
		View view = new View(getApplicationContext());
		// The 10dp blank view spaces the buttons. The decline button is added first, so it sits to
		// the left of the agree button.
		buttonLayout.addView(view, getConvertDensity(10), LinearLayout.LayoutParams.MATCH_PARENT);
		
		buttonLayout.addView(agreeBtn);

		innerlayout.addView(buttonLayout);
		
		ScrollView sv = new ScrollView(getApplicationContext());
		sv.addView(innerlayout, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		
		mainlayout.addView(sv);

		
		return mainlayout;
	}

	
	@Override
	public void onClick(View v) {}

	/**
	 * Handles the Register reply. The cover view is removed first on both paths, since
	 * resgisterWithLogin and finalLogin show it again when needed.
	 */
	private ILoveResponseHandler registerlistener = new ILoveResponseHandler() {
		@Override
		public void onSuccess(int statusCode, JSONObject result) {

			iloveapi.getCoverView().remove();
			// Any status other than 1000 calls resgisterWithLogin again. Nothing has been stored
			// yet, so that call generates a fresh ID and password and registers again; there is no
			// limit on these retries here.
			if(statusCode != 1000) {
				resgisterWithLogin();
			}
			else {
				// Credentials are saved only after a 1000 reply, so a later run finds both keys
				// non-empty and reuses them instead of registering again.
				ILoveCommonUtil.putObject(activity, ILOVELOGIN, KEY_ID, iloveapi.get_simpleId());
				ILoveCommonUtil.putObject(activity, ILOVELOGIN, KEY_PW, iloveapi.get_simplePassword());
				finalLogin();
			}
		}
		
		@Override
		public void onFailure(int statusCode, JSONObject result) {
			
			iloveapi.getCoverView().remove();
			// On failure, only a toast is shown and the consent panel stays up, so the user can
			// press agree again.
			Toast.makeText(activity, iloveapi.getMessage(result, "error"), Toast.LENGTH_LONG).show();

		}
	};
	
	/**
	 * When offline, this only shows a toast and returns, leaving the consent panel in place rather
	 * than finishing the activity.
	 */
	private void resgisterWithLogin() {
		Ilovegame.logDebug("registerWithLogin");
		
		if(!Ilovegame.IsConnect()) {
			Toast.makeText(activity, languageManager.getMessage(4), Toast.LENGTH_LONG).show();
			return;
		}
		
		// Both the stored ID and the stored password must be non-empty to skip registration. If
		// either one is missing, a new pair is generated and registered.
		if(!TextUtils.isEmpty(ILoveCommonUtil.getString(activity, ILOVELOGIN, KEY_ID)) &&
				!TextUtils.isEmpty(ILoveCommonUtil.getString(activity, ILOVELOGIN, KEY_PW))) {
			iloveapi.IsValidLogin();
			
			finalLogin();
		} else {
			// ID / PW 생성
			iloveapi.set_simpleId(Base62.generate(14));
			iloveapi.set_simplePassword(Base62.generate(8));
			
			//계정생성
			iloveapi.getCoverView().show();
			iloveapi.Register(registerlistener);			
		}
	}
	
	/**
	 * Shows the cover view and calls Login. The cover view stays up through one onRetry, which
	 * calls Login a second time.
	 */
	private void finalLogin() {
		Ilovegame.logDebug("finalLogin");
		
		iloveapi.getCoverView().show();
		
		iloveapi.Login(new LoginResponseListener() {
			
			@Override
			public void onSuccess() {
				iloveapi.getCoverView().remove();
				// Login success hands off to the linking screen with request code 34633; this
				// activity stays open until onActivityResult handles that result.
				iloveapi.showLinkingEx(activity, 34633);
			}
			
			@Override
			public void onRetry() {
				// Only one retry is made. A second onRetry ends with message 9 and code -999,
				// while onFail at either level passes on the server's result code and "error"
				// message.
				iloveapi.Login(new LoginResponseListener() {
					
					@Override
					public void onSuccess() {
						iloveapi.getCoverView().remove();
						iloveapi.showLinkingEx(activity, 34633);
					}
					
					@Override
					public void onRetry() {
						iloveapi.getCoverView().remove();
						Intent intent = new Intent();
						intent.putExtra("message", 
								languageManager.getMessage(9));
						intent.putExtra("code", -999);
						finishWithData(activity, ILOVELOGIN_ERROR, intent);
					}
					
					@Override
					public void onFail(int nResultCode, JSONObject responseData) {
						iloveapi.getCoverView().remove();
						Intent intent = new Intent();
						intent.putExtra("message", getMessage(responseData,
								"error"));
						intent.putExtra("code", nResultCode);
						finishWithData(activity, ILOVELOGIN_ERROR, intent);
					}
					
				});
			}	
			
			@Override
			public void onFail(int nResultCode, JSONObject responseData) {
				iloveapi.getCoverView().remove();
				Intent intent = new Intent();
				intent.putExtra("message", getMessage(responseData,
						"error"));
				intent.putExtra("code", nResultCode);
				finishWithData(activity, ILOVELOGIN_ERROR, intent);
			}
			
		});
	}
	

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	
    	Ilovegame.logDebug("onActivityResult requestCode = " + requestCode + ", resultCode = " + resultCode);
    	
    	// For the linking request, SUCCESSWITHFINISH and FAILWITHFINISH count as a login success,
    	// and MOVE closes without setting a result. Any other code leaves this activity open.
    	if(requestCode == 34633) {
    		// Registers this activity with iloveapi again when the linking screen returns, so
    		// later calls through iloveapi target this screen.
    		iloveapi.setActivity(this);
    		switch (resultCode) {
			case ILoveLinkingActivity.ILOVELINKING_FAILWITHFINISH:
			case ILoveLinkingActivity.ILOVELINKING_SUCCESSWITHFINISH:
				finishWithData(activity, ILOVELOGIN_SUCCESS, null);
				break;
			case ILoveLinkingActivity.ILOVELINKING_MOVE: // 연동창 닫음.
				finish();
				break;
			default:
				break;
			}
    	} else {
    		// Other request codes go to iloveapi first; the base class handles the result only
    		// when iloveapi returns false.
    		if(!iloveapi.onActivityResult(requestCode, resultCode, data)) {
        		super.onActivityResult(requestCode, resultCode, data);
    		}
    	}
    }    
    
    @Override
    public void onBackPressed() {
    	Ilovegame.logDebug("onBackPressed");
    	
    	// Back presses are ignored while the cover view is showing, so a request in progress
    	// cannot be left half-done. Otherwise iloveapi gets the first chance to consume the press.
    	if(!iloveapi.getCoverView().isShow()) {
    		
    		if(!iloveapi.onBackPressed(this, false)) {
            	super.onBackPressed();
    		}
    	}
    	
    }
	
	@Override
	protected void onStart() {
		Ilovegame.logDebug("onStart");
		
		super.onStart();
		
		// Called after super.onStart, so Ilovegame.setHideyBar runs on each start, including
		// returns from the linking screen or the permission dialog.
		Ilovegame.setHideyBar(this);
    }

	@Override
    public void onWindowFocusChanged(boolean hasFocus) {
    	// Only gaining focus is forwarded to Ilovegame; losing focus does nothing here.
    	if(hasFocus) {
    		Ilovegame.onWindowFocusChanged(this);
    	}
    }
	
    @Override
    protected void doClose() {
    	Ilovegame.logDebug("doClose");
    	finish();
    }

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions,
			int[] grantResults) {
		// Results for other request codes are dropped. Only READ_PHONE_STATE results are handed to
		// Ilovegame, which is expected to answer the listener given in the agree handler.
		if (requestCode == REQUESTCODE_PERMISSION) {
			Ilovegame.runtimeRequestPermissionsResult(activity, requestCode, permissions, grantResults);
		}
		
	}	
	
}
