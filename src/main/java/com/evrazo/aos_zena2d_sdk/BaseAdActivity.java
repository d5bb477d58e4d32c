/*
 * Base for full-screen ad activities. onCreate hides the title bar, registers the activity as
 * Zena2d's foreground activity and runs initViews, which reads the pending intent's extras, builds
 * a full-screen root layout with a centred content layout, and then calls the onLayoutReady and
 * onContentReady hooks in that order. Subclasses override those hooks and use the helpers to place
 * a close button, an ad button and an icon. onDestroy unregisters the activity, stops Zena2d's
 * dialog and writes impressionType back into the pending intent.
 */
package com.evrazo.aos_zena2d_sdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.ArrayList;

import org.json.JSONObject;

class BaseAdActivity extends Activity {

	protected ArrayList<String> matNames;
	protected String medId;
	protected boolean isEth = false;
	/**
	 * Read from the "isImpression" extra, set to 2 by setImpressionState, and written back under
	 * the same key in onDestroy.
	 */
	protected int impressionType = 0;
	protected JSONObject readyInfo;

	protected RelativeLayout rootLayout, contentLayout;
	protected Rect bounds;
	/**
	 * Index 0 to 2 of the matching ProductType name, or -2 when no name matches.
	 */
	protected int productIndex;
	protected Point screenSize;
	protected int screenWidth;
	protected boolean portrait = true;

	protected void initViews() {
		getWindow().getDecorView().setBackgroundColor(Color.WHITE);
		readIntentExtras();

		createRootLayout();

		onLayoutReady();

		// initViews runs from onCreate on the main thread, where runOnUiThread executes the
		// Runnable immediately, so onContentReady runs right after onLayoutReady.
		runOnUiThread(new Runnable() {
			@Override public void run() {
				onContentReady();
			}
		});
	}

	@SuppressLint("ClickableViewAccessibility")
	protected Button createCloseButton(ViewGroup container, final boolean atLeft) {
		Button closeButton = new Button(this);
		closeButton.setId(ViewUtils.generateViewId());
		closeButton.setBackgroundResource(DrawableIds.close);
		closeButton.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				// Every event other than ACTION_UP is consumed so the button keeps receiving the
				// gesture; only the release triggers onCloseTouched.
				if (event.getActionMasked() != MotionEvent.ACTION_UP) return true;
				onCloseTouched(event);
				return false;
			}
		});

		container.addView(closeButton);
		RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) closeButton.getLayoutParams();
		// Size and the 72 are raw pixels, while the margins are converted from dp; atLeft chooses
		// which corner the button sits in.
		p.height = 72; p.width = 72;
		if(atLeft){
			p.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			p.setMargins(ViewUtils.dpToPx(16), ViewUtils.dpToPx(18), 0, 0);
		}else{
			p.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			p.setMargins(0, ViewUtils.dpToPx(18), ViewUtils.dpToPx(16), 0);
		}
		return closeButton;
	}

	protected ImageView addEthIcon(ViewGroup container, final int alignRule, final int xMargin, final int yMargin) {
		// Returns null when the ad is not flagged isEth, so callers must check the result before
		// using it.
		if(!isEth) return null;

		ImageView iconImg = ViewFactory.getInstance().createImageView(this, DrawableIds.xpla_48x48);
		container.addView(iconImg);
		RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) iconImg.getLayoutParams();
		p.addRule(alignRule);
		p.width = 48;
		if(RelativeLayout.ALIGN_PARENT_RIGHT == alignRule)
			p.setMargins(0, yMargin, xMargin, 0);
		else
			p.setMargins(xMargin, yMargin, 0, 0);
		return iconImg;
	}

	protected void onContentReady() { }

	/**
	 * Closing defaults to the back action; subclasses can override it.
	 */
	void onCloseTouched(MotionEvent event) { onBackPressed(); }

	int getProductIndex() { return productIndex; }

	protected ImageView addAdButton(ViewGroup container, final int alignRule, final int xMargin, final int yMargin) {
		ImageView adBtn = ViewFactory.getInstance().createImageView(this, DrawableIds.zenaad_48x48);
		adBtn.setId(ViewUtils.generateViewId());
		container.addView(adBtn);
		RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) adBtn.getLayoutParams();
		p.addRule(alignRule);
		p.width = 48;
		if(RelativeLayout.ALIGN_PARENT_RIGHT == alignRule)
			p.setMargins(0, yMargin, xMargin, 0);
		else
			p.setMargins(xMargin, yMargin, 0, 0);
		return adBtn;
	}

	void closeAd() { }

	void setImpressionState() {
		this.impressionType = 2;
	}

	/**
	 * Without a pending intent it returns before anything is set, leaving screenSize, bounds and
	 * the other fields at their defaults. Each extra falls back to the field's current value when
	 * it is absent.
	 */
	protected void readIntentExtras() {
		Intent intent = Zena2d.getInstance().getPendingIntent();		// intent from Caller Ads Activity
		if(null == intent) return;

		Bundle extras = intent.getExtras();

		this.medId = extras.getString("medID", this.medId);
		this.isEth = extras.getBoolean("isEth", this.isEth);
		this.impressionType = extras.getInt("isImpression", this.impressionType);

		String jsonReadyInfo = extras.getString("readyInfo", null);
		this.readyInfo = ViewUtils.parseJson(jsonReadyInfo);
		this.matNames = ViewUtils.getStringList(this.readyInfo, "MatNames");

		ViewUtils.getString(this.readyInfo, "BillingType");
		String product = ViewUtils.getString(this.readyInfo, "Product");
		// Compares the product name against types 0 to 2; a null or unknown product leaves -2, and
		// if several names matched, the last one would win.
		this.productIndex = -2;
		for (int p=0; p<3; p++) {
			if (!ProductType.getProductName(p).equals(product)) continue;
			this.productIndex = p;
		}

		screenWidth = ViewUtils.getScreenWidth();

		// initWindow is called before getScreenSize reads the screen size.
		ViewUtils.initWindow();
		this.screenSize = ViewUtils.getScreenSize();
		this.portrait = Configuration.ORIENTATION_PORTRAIT == getResources().getConfiguration().orientation;

		this.bounds = new Rect();
	}

	protected void createRootLayout() {
		this.rootLayout = new RelativeLayout(this);
		RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		// rootLayout must be set before addContentLayout, which adds the content layout into it.
		setContentView(rootLayout, p);
		addContentLayout();
	}

	protected void addContentLayout() {
		this.contentLayout = new RelativeLayout(this);
		RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// The content layout wraps its children and sits centred in the full-screen root.
		p.addRule(RelativeLayout.CENTER_IN_PARENT);
		contentLayout.setLayoutParams(p);
		rootLayout.addView(contentLayout);
	}

	protected void onLayoutReady() { }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to come before setContentView, which initViews triggers through
		// createRootLayout on the next line.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);	// 타이틀바 제외 설정

		Zena2d.getInstance().setForegroundActivity(this);
		initViews();
	}

	@Override
	protected void onDestroy() {
		if(null != Zena2d.getInstance()){
			Zena2d.getInstance().setForegroundActivity(null);
			Zena2d.getInstance().stopDialog();
			Intent intent = Zena2d.getInstance().getPendingIntent();
			// Writing impressionType back lets whoever holds the pending intent see the final
			// impression state after this activity closes.
			if(null != intent) intent.putExtra("isImpression", impressionType);
		}
		bounds = null;
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reapplied on each resume, since returning to the activity can bring the system bars
		// back.
		ViewUtils.applyImmersiveMode(getWindow());
	}

}
