/*
 * Provides the shared base for full-screen activities. A subclass calls onCreate(visibleCloseBtn,
 * useBlank, savedInstanceState), which removes the title bar, stores the previous activity from
 * Ilovegame.getParent() and registers itself with the static iloveapi. It then picks a language
 * code and installs either a transparent blank view or a black title bar over a dimmed content
 * area. The static iloveapi must be set through setIloveAPI before onCreate runs, because onCreate
 * calls it without a null check. Subclasses put their views in contentLayout and implement
 * doClose, which the close icon triggers; the other helpers cover density scaling, asset images,
 * API-level fallbacks, JSON lookups, finishing with a result and tracking.
 */
package com.solmelin.api;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ILoveBaseActivity extends Activity {

	/**
	 * This is static and shared by every subclass instance, so each onCreate overwrites it with
	 * the value from Ilovegame.getParent().
	 */
	protected static Activity prevActivity = null;
	
	protected Activity activity = null;
	
	/**
	 * This is static and shared by all subclasses, and setIloveAPI is the only place here that
	 * assigns it; onCreate dereferences it directly, so it must already be set.
	 */
	protected static Ilovegame iloveapi = null;
	
	public static final String ILOVELOGIN_CODE = "code";
	public static final String ILOVELOGIN_MESSAGE = "message";
	
	// 멀티 언어
	protected MultiLanguageManager languageManager;
	
	protected RelativeLayout  contentLayout = null;
	
	/**
	 * ARGB colour for the content area: black with alpha 0xE8 (232 of 255), so it is nearly
	 * opaque.
	 */
	private static int BG_DIMM = 0xE8000000;
	private final static String BI_IMAGE_PATH = "Solmelin/bi_ilovegame_white.png";
	private final static String CLOSE_IMAGE_PATH = "Solmelin/bt_close.png";
	
// ==========================================================================
	// Implemention Method
	// ==========================================================================
	protected void onCreate(boolean visibleCloseBtn, boolean useBlank, Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        		
		prevActivity = Ilovegame.getParent();
		activity = this;
		iloveapi.setActivity(this);
		
		// 언어 코드: 1 = kr, 3 = tw
		int nLanguage = 1;
		// Any language other than "kr" or "tw" keeps the default code 1; both equals calls need
		// Settings.get_language() to return non-null.
		if (Settings.get_language().equals("kr")) {
			nLanguage = 1;
		}
		else if (Settings.get_language().equals("tw")) {
			nLanguage = 3;
		}
		languageManager = new MultiLanguageManager(nLanguage);
		
		// baseLayout 생성
		if (useBlank == true) {
			// The blank view has no title bar, so contentLayout and closeIv stay null in this
			// mode.
			setContentView(makeBlankView());
		}
		else {
			setContentView(makeBaseView(visibleCloseBtn));
		}
	}
	
	static void setIloveAPI(Ilovegame iloveGameApi) {
		iloveapi = iloveGameApi; 
	}
	
	protected View makeBlankView() {
		
		LinearLayout.LayoutParams baseLayoutParam;
		baseLayoutParam = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
		LinearLayout baselayout = new LinearLayout(this.getApplicationContext());
		baselayout.setLayoutParams(baseLayoutParam);
		baselayout.setBackgroundColor(Color.TRANSPARENT);
		
		
		return baselayout;
	}
	
	@SuppressLint("NewApi")
	private View makeBaseView(boolean visibleCloseBtn) {
		
		LinearLayout.LayoutParams baseLayoutParam;
		baseLayoutParam = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
		LinearLayout baselayout = new LinearLayout(this.getApplicationContext());
		baselayout.setLayoutParams(baseLayoutParam);
		baselayout.setOrientation(LinearLayout.VERTICAL);

		RelativeLayout titleLayout = new RelativeLayout(this.getApplicationContext());
		titleLayout.setBackgroundColor(Color.BLACK);
		
		
		// 로고 이미지 
		RelativeLayout.LayoutParams biIvlp = new RelativeLayout.LayoutParams(getConvertDensity(160), getConvertDensity(20));
		// The logo is 160x20 dp, inset 10 dp from the left and centred vertically in the 50 dp
		// title bar.
		biIvlp.leftMargin = getConvertDensity(10);
		biIvlp.addRule(RelativeLayout.CENTER_VERTICAL);
		
		biIv = new ImageView(this.getApplicationContext());
		biIv.setLayoutParams(biIvlp);

		// A missing or unreadable asset only prints a stack trace; the icon is still added, just
		// without an image.
		try {
			setCustomBackground(biIv, getDrawableByPath(BI_IMAGE_PATH));
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		
		titleLayout.addView(biIv);

		
		// 닫기 이미지
		RelativeLayout.LayoutParams exitBtnlp = new RelativeLayout.LayoutParams(getConvertDensity(20), getConvertDensity(20));
		exitBtnlp.rightMargin = getConvertDensity(10);
		exitBtnlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		exitBtnlp.addRule(RelativeLayout.CENTER_VERTICAL);
		
		closeIv = new ImageView(this.getApplicationContext());
		closeIv.setLayoutParams(exitBtnlp);
		closeIv.setClickable(true);
		
		// visibleCloseBtn 값에 따라 닫기 버튼 표시
		closeIv.setVisibility(visibleCloseBtn ? ImageView.VISIBLE : ImageView.GONE);
		// The click only delegates to the subclass's doClose; nothing is finished here.
		closeIv.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				doClose();
			}
		});
		
		try {
			setCustomBackground(closeIv, getDrawableByPath(CLOSE_IMAGE_PATH));
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		titleLayout.addView(closeIv);
		
		contentLayout = new RelativeLayout(this.getApplicationContext());
		
		contentLayout.setBackgroundColor(BG_DIMM);
		
		// The title bar is fixed at 50dp, and the content fills the height left below it in this
		// vertical layout.
		baselayout.addView(titleLayout, LayoutParams.MATCH_PARENT, getConvertDensity(50));
		
		baselayout.addView(contentLayout, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		
		return baselayout;
	}
	
	/**
	 * This has no effect in blank mode, where closeIv is never created.
	 */
	protected void setVisibleClose(boolean visible) {
		if (closeIv != null) {
			closeIv.setVisibility(visible ? ImageView.VISIBLE : ImageView.GONE);
		}
	}
	
	/**
	 * Converts dp to pixels and rounds up: 50 dp at density 1.5 gives 75 px, and 20 dp at density
	 * 2.625 gives ceil(52.5) = 53 px.
	 */
	protected int getConvertDensity(int nSize) {
		// we should consider pixel's density value
		float nDensity = getResources().getDisplayMetrics().density;
		return (int) Math.ceil(nSize * nDensity);
	}

	// 로고, 닫기 등 표시될 이미지 정보
	private ImageView biIv = null;
	private ImageView closeIv = null;
	
	/**
	 * Decodes an image from the app's assets folder; an IOException from opening the asset reaches
	 * the caller.
	 */
	protected Drawable getDrawableByPath(String strPath) throws IOException {
		
		InputStream inStream = this.getAssets().open(strPath);
		Drawable drawable = new BitmapDrawable(getResources(), 
				BitmapFactory.decodeStream(inStream));
		inStream.close();
	
		return drawable;
	}
	
	@SuppressLint("NewApi")
	protected void setCustomBackground(View view, Drawable drawable) {
		  // setBackground exists only from API 16, so older devices use setBackgroundDrawable
		  // instead.
		  if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
		        view.setBackgroundDrawable(drawable);
		    } else {
		        view.setBackground(drawable);
		}
	}
	
	/**
	 * Returns an empty string instead of throwing when the key is missing or its value can't be
	 * read as a string.
	 */
	protected String getMessage(JSONObject eventResArr, String strName) {
		String message = "";	

		try {
			message = eventResArr.getString(strName);				
		} catch (JSONException e) {			
			e.printStackTrace();
		}

		return message;
	}
	
	/**
	 * Acts on sendActivity rather than this, so a subclass can finish another activity; a null
	 * prevIntent sets only the result code.
	 */
	protected void finishWithData(Activity sendActivity, int nResult, Intent prevIntent) {
		
		if (prevIntent != null) {
			sendActivity.setResult(nResult, prevIntent);	
		}
		else {
			sendActivity.setResult(nResult);
		}
		
		sendActivity.finish();
	}
	
	abstract protected void doClose();
	
	/**
	 * Before API 11 View.setAlpha is unavailable, so a zero-length AlphaAnimation with fill-after
	 * holds the view's drawing at fAlpha.
	 */
	@SuppressLint("NewApi")
	protected void setAlpha(View view, float fAlpha) {
    	if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
    		AlphaAnimation alpha = new AlphaAnimation(fAlpha, fAlpha);
    		alpha.setDuration(0); // Make animation instant
    		alpha.setFillAfter(true); // Tell it to persist after the animation ends
    		view.startAnimation(alpha);
    	}
    	else {
    		view.setAlpha(fAlpha);	
    	}
    }
	
// ==========================================================================
  	// 추적 데이터 전송
  	// ========================================================================== 	
  	protected void sendTracking(String strData, String strDepth) {
  		// Tracking is silently skipped when no Ilovegame instance has been set.
  		if (iloveapi != null) {
  			iloveapi.setTrackingEx(strData, strDepth);
  		}
  	}
}
