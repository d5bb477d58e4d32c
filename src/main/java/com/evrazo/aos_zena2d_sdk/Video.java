/*
 * Plays a cached rewarded video ad full screen, counts down to the reward, and switches to an end
 * card with app details once playback completes. The base activity drives setup: createRootLayout
 * builds the media and end-card layers, onLayoutReady builds the MediaPlayer listeners,
 * readIntentExtras restores saved state, and onContentReady creates the VideoView, attaches those
 * listeners and loads the file, so the listeners must already exist when onContentReady runs.
 * Position, mute, reward, completion and dialog flags are shared fields: onPause records the
 * position, and onDestroy writes every flag back into the pending Intent held by Zena2d so a
 * recreated activity resumes from the same point. Closing reports the watch once the reward is
 * earned, and otherwise asks the user whether to leave without it.
 */
package com.evrazo.aos_zena2d_sdk;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;
import android.widget.VideoView;

import com.evrazo.aos_zena2d_sdk.listener.IListenerZena2d;

import java.io.File;

import org.json.JSONObject;

public class Video extends BaseAdActivity {
	private VideoView videoView;
	private ImageView coverView;
	private ToggleButton muteToggle;
	/**
	 * Holds at most one live timer; startCountDown replaces it and cancelCountDown clears it to
	 * null.
	 */
	private CountDownTimer countDownTimer;
	protected TextView countdownText;
	protected RelativeLayout infoLayout;
	protected RelativeLayout endCardLayout;
	protected RelativeLayout mediaLayout;
	protected ImageView ethIcon;
	/**
	 * Set only in onPrepared; until then applyVolume does nothing.
	 */
	private MediaPlayer mediaPlayer;
	protected boolean installable;
	private MediaPlayer.OnPreparedListener preparedListener;
	private MediaPlayer.OnCompletionListener completionListener;
	private MediaPlayer.OnInfoListener infoListener;
	private MediaPlayer.OnErrorListener errorListener;
	protected AlertDialog exitDialog;
	protected JSONObject appInfo;
	/**
	 * Set to 20% of screenWidth in readIntentExtras, and used as the poster and no-info icon width
	 * and in their vertical offsets.
	 */
	protected float thumbSize = 0;

	/**
	 * Seconds read from readyInfo "VideoLength"; when positive it overrides the player's duration
	 * for the countdown.
	 */
	protected int videoLength = 0;
	/**
	 * Playback position in milliseconds, saved in onPause and carried through the pending Intent
	 * so the next instance seeks back to it.
	 */
	protected long seekPosition = 0;
	protected boolean muted = false;
	protected boolean isClosed = false;
	/**
	 * Becomes true when fewer than 3 seconds remain or the countdown finishes; reportReward clears
	 * it after sending the watch.
	 */
	protected boolean rewarded = false;
	protected boolean playComplete = false;
	/**
	 * Persisted so a recreated activity reopens the exit dialog right after the video is prepared.
	 */
	protected boolean closeDialogShown = false;
	/**
	 * When restored as true together with playComplete, onPrepared replays a back press.
	 */
	protected boolean touchPending = false;

	/**
	 * Cancels any earlier timer and returns a new, unstarted one that ticks every 500 ms; the
	 * caller starts it. Seconds left come from the player position, not the timer's own countdown,
	 * so pauses and seeks show up. Example: duration 30000 and position 28500 give 1500 / 1000 =
	 * 1, so the text shows 1 and rewarded is set; position 29200 gives 0 and the countdown
	 * finishes.
	 */
	private CountDownTimer startCountDown(int duration)
	{
		cancelCountDown();

		countDownTimer = new CountDownTimer(duration, 500) {
			public void onFinish() {
				finishCountDown();
			}

			public void onTick(long millisUntilFinished) {
				int secondsLeft = (duration - getCurrentPosition()) / 1000;
				if (-1 != secondsLeft) {
					if (null != countdownText) {
						countdownText.setText(String.format("%s %s", String.valueOf(secondsLeft), getResources().getString(StringIds.secondLeft)));

						if(1 > secondsLeft)
						{
							finishCountDown();
						}
						else if (3 > secondsLeft) {
							rewarded = true;
						}

						// Recomputed on each tick from elapsed playback; with integer division
						// isClosed turns true at 4000 ms, where 4 > 3.
						int secondElapsed = getCurrentPosition() / 1000;

						isClosed = 3 < secondElapsed;
					}
				}
			}
		};
		
		return countDownTimer;
	}

	
	/**
	 * The toggle starts from the restored muted state, and each change updates the icon and the
	 * player volume together. Its size is 96 raw pixels while its margins are 16 dp. The layout
	 * params cast needs parent to be a RelativeLayout.
	 */
	private void addMuteButton(ViewGroup parent, boolean left) {
		muteToggle = new ToggleButton(this);
		muteToggle.setChecked(muted);
		updateMuteIcon(muteToggle);
		muteToggle.setTextOff(null);
		muteToggle.setTextOn(null);
		muteToggle.setText(null);
		muteToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				muted = isChecked;
				updateMuteIcon(muteToggle);
				applyVolume();
			}
		});

		// The view is added first because addView gives it the parent's default layout params,
		// which are then edited in place.
		parent.addView(muteToggle);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) muteToggle.getLayoutParams();		
		params.height = 96;
		params.width = 96;

		if (left) {
			params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			params.setMargins(ViewUtils.dpToPx(16), ViewUtils.dpToPx(16), 0, 0);
		} else {
			params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			params.setMargins(0, ViewUtils.dpToPx(16), ViewUtils.dpToPx(16), 0);
		}
	}

	/**
	 * Pins the empty countdown label to the bottom of the parent with an 8 dp margin; onTick fills
	 * in its text.
	 */
	private void addCountdownText(ViewGroup parent){
		countdownText = ViewFactory.getInstance().createTextView(this, "", 12);
		parent.addView(countdownText);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) countdownText.getLayoutParams();	
		params.setMargins(0, 0, 0, ViewUtils.dpToPx(8));
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		countdownText.setGravity(Gravity.CENTER_HORIZONTAL);
	}

	/**
	 * Makes a screenWidth by screenWidth square anchored top-left, the same size as the end-card
	 * square.
	 */
	private RelativeLayout.LayoutParams createRootParams()
	{
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		params.width = params.height = screenWidth;
		params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		params.addRule(RelativeLayout.ALIGN_PARENT_TOP);

		return params;
	}

	/**
	 * Two equal-weight items, score and installs, follow a 20 dp spacer inside a horizontal row
	 * that is wrapped in a vertical layout.
	 */
	private LinearLayout createRatingsRow()
	{
		LinearLayout outLayout = new LinearLayout(this);
		outLayout.setOrientation(LinearLayout.VERTICAL);

		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		layout.setGravity(Gravity.CENTER_HORIZONTAL);
		outLayout.addView(layout);

		layout.addView(ViewFactory.getInstance().createSpacer(this, ViewUtils.dpToPx(20), 0));
		LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParam.weight = 1;
		layout.addView(createRatingItem(ViewUtils.getString(appInfo, "Score"), DrawableIds.star, getResources().getString(StringIds.rating)), layoutParam);
		layout.addView(createRatingItem(ViewUtils.getString(appInfo, "Installs"), DrawableIds.download, getResources().getString(StringIds.downLoad)), layoutParam);

		return outLayout;
	}

	/**
	 * Not cancelable, so the user has to pick Exit or Continue.
	 */
	private void  buildExitDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(StringIds.noReward);
		builder.setCancelable(false);
		builder.setNegativeButton(StringIds.exit, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// Exit closes the ad through closeAd, which notifies the listener and finishes.
				closeAd();
			}
		});

		builder.setPositiveButton(StringIds.continue_, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Playback resumes before the countdown is rebuilt, so the first tick reads a
				// position that is moving again.
				setPaused(false);
				scheduleCountdown(getDuration());
				ViewUtils.applyImmersiveMode(Video.this.getWindow());
				dialog.dismiss();
				closeDialogShown = false;
			}
		});

		exitDialog = builder.create();
	}

	/**
	 * Lays the black end-card square (screenWidth on each side) and infoLayout out stacked in
	 * portrait and side by side in landscape. The end card stays invisible until showEndCard.
	 */
	private void buildMediaLayers() {
		mediaLayout = new RelativeLayout(this);
		mediaLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		rootLayout.addView(mediaLayout);

		LinearLayout layout = new LinearLayout(this);
		layout.setLayoutParams(new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		layout.setOrientation(portrait ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);

		endCardLayout = new RelativeLayout(this);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		params.height = params.width = screenWidth;
		endCardLayout.setBackgroundColor(0xFF000000);
		endCardLayout.setLayoutParams(params);
		layout.addView(endCardLayout);

		infoLayout = new RelativeLayout(this);
		RelativeLayout.LayoutParams infoParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		infoLayout.setLayoutParams(infoParams);
		layout.addView(infoLayout);
		mediaLayout.addView(layout);

		endCardLayout.setVisibility(View.INVISIBLE);
	}

	/**
	 * Returns 0 after completion so the timer finishes at once. A VideoLength of 15 gives 15000.
	 * Otherwise the passed-in player duration is used.
	 */
	private int resolveDuration(int defaultMs) {
		if (playComplete) {
			return 0;
		}
		if (videoLength > 0) {
			return videoLength * 1000;
		}
		return defaultMs;
	}

	// Value above an icon with a grey label beside it
	private LinearLayout createRatingItem(String value, int iconRes, String label)
	{
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);

		TextView valueView = ViewFactory.getInstance().createTextView(this, value, 18);
		valueView.setPadding(0, 0, 0, ViewUtils.dpToPx(8));
		valueView.setGravity(Gravity.CENTER_HORIZONTAL);
		layout.addView(valueView);

		LinearLayout row = new LinearLayout(this);
		row.setOrientation(LinearLayout.HORIZONTAL);
		row.setGravity(Gravity.CENTER_HORIZONTAL);
		layout.addView(row);

		ImageView iconView = ViewFactory.getInstance().createImageView(this, iconRes);
		row.addView(iconView);
		((LinearLayout.LayoutParams) iconView.getLayoutParams()).width = ViewUtils.dpToPx(20);

		TextView labelView = ViewFactory.getInstance().createTextView(this, label, 12);
		row.addView(labelView);
		ViewGroup.LayoutParams labelParams = labelView.getLayoutParams();
		labelParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
		labelParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
		labelView.setPadding(ViewUtils.dpToPx(4), 0, 0, 0);
		labelView.setGravity(Gravity.CENTER_HORIZONTAL);
		labelView.setTextColor(0xFFBFBFBF);

		return layout;
	}

	private void updateMuteIcon(ToggleButton button) {
		button.setBackgroundResource(muted ? DrawableIds.volume_off : DrawableIds.volume_on);
	}

	/**
	 * Stretches the VideoView over its RelativeLayout parent and centres it; it must run after
	 * addView so the params exist.
	 */
	private void fillVideoView(VideoView view) {
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
		params.height = ViewGroup.LayoutParams.MATCH_PARENT;
		params.width = ViewGroup.LayoutParams.MATCH_PARENT;
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
	}

	@SuppressLint("ClickableViewAccessibility")
	protected Button addInstallButton(ViewGroup parent) {
		Button button = new Button(this);
		GradientDrawable drawable = new GradientDrawable();
		drawable.setCornerRadius(10);
		drawable.setColor(0xFF3F38D6);
		button.setBackground(drawable);
		button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
		button.setTextColor(0xFFFFFFFF);
		button.setId(ViewUtils.generateViewId());
		button.setText(installable ? StringIds.install : StringIds.learnMore);
		button.setOnTouchListener(new View.OnTouchListener() {
			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (2 != impressionType) {
					return true;
				}
				if (null == v || null == event) {
					Zena2d.getInstance().handleClick(productIndex, medId, readyInfo, "");
				} else {
					int action = event.getActionMasked();
					if (MotionEvent.ACTION_UP != action) {
						return true;
					}
					v.getHitRect(bounds);
					if (!ViewUtils.containsPoint(event.getX(), event.getY(), bounds)) {
						return true;
					}
					Zena2d.getInstance().handleClick(productIndex, medId, readyInfo, ViewUtils.formatPosition(event.getX(), event.getY()));
				}

				return false;
			}
		});

		parent.addView(button);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) button.getLayoutParams();
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		params.width = ViewUtils.dpToPx(168);
		params.height = ViewUtils.dpToPx(40);
		params.bottomMargin = ViewUtils.dpToPx(30);

		return button;
	}

	/**
	 * Example: a player duration of 30000 with VideoLength 15 starts a 15000 ms timer.
	 */
	protected void scheduleCountdown(int duration) {
		int resolved = resolveDuration(duration);
		startCountDown(resolved).start();
	}

	/**
	 * OK finishes the activity directly, so closeAd is not called and the listener gets no
	 * onClose.
	 */
	protected void showNoVideoDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(StringIds.noVideo);
		builder.setCancelable(false);
		builder.setPositiveButton(StringIds.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				Video.this.finish();
			}
		});
		builder.show();
	}

	protected void setPaused(boolean paused)
	{
		if (paused) {
			videoView.pause();
		} else {
			videoView.start();
		}
	}

	protected int getDuration() {
		return videoView.getDuration();
	}

	protected int getCurrentPosition() {
		return videoView.getCurrentPosition();
	}

	/**
	 * The first material name is the video file. An impression is reported only when
	 * setVideoIfExists returns true, and any exception shows the no-video dialog.
	 */
	protected void loadVideo() {
		if (null == matNames) {
			return;
		}

		File targetFile = LocalVideoCache.getCachedFile(this, matNames.get(0));

		try {
			if (LocalVideoCache.setVideoIfExists(targetFile, videoView)) {
				reportSuccess();
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.d("zena2d", "error : loadVideo() ");
			showNoVideoDialog();
		}
	}

	/**
	 * Can be called with no timer running; it just leaves the field null.
	 */
	protected void cancelCountDown() {
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}

		countDownTimer = null;
	}

	/**
	 * Returns true only when appInfo has a non-empty Title and the second material file exists;
	 * onContentReady stores the result as installable. Exceptions while building the end card are
	 * printed, and true is still returned.
	 */
	protected boolean loadBackground() {
		if (appInfo == null) {
			return false;
		}

		String title = ViewUtils.getString(appInfo, "Title");

		if (null == title || "".equals(title)) {
			return false;
		}

		File file = null;

		if (1 < matNames.size()) {
			file = LocalVideoCache.getCachedFile(this, matNames.get(1));
		}

		if (null != file && file.exists()) {
			try {
				addRecommendations(endCardLayout);
				ImageView imageView = createPoster(file, infoLayout);
				addTitleInfo(infoLayout, imageView);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Puts the icon 73 dp from the top and the text below it at topMargin + thumbSize + 16 dp.
	 * Example: screenWidth 1080 gives thumbSize 216; at density 3 the text sits at 219 + 216 + 48
	 * = 483 px.
	 */
	protected void addNoInfoView()
	{
		ImageView iconView = ViewFactory.getInstance().createImageView(this, DrawableIds.no_info);
		infoLayout.addView(iconView);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) iconView.getLayoutParams();
		params.setMargins(0, ViewUtils.dpToPx(73), 0, 0);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		params.width = (int)thumbSize;

		TextView textView = ViewFactory.getInstance().createTextView(this, getResources().getString(StringIds.noInfo), 13);
		infoLayout.addView(textView);
		textView.setTextColor(0xFFBFBFBF);
		textView.setGravity(Gravity.CENTER_HORIZONTAL);
		textView.setY(params.topMargin + thumbSize + ViewUtils.dpToPx(16));
	}

	/**
	 * Runs its body only while impressionType is 0 or less. It then sets impressionType to 1,
	 * sends the impression and tells the listener onCreate succeeded.
	 */
	protected void reportSuccess() {
		if (impressionType > 0) {
			return;
		}
		
		impressionType = 1;
		Zena2d.getInstance().sendImpression(productIndex, medId, readyInfo);
		IListenerZena2d listener = SdkHolder.getInstance().getListener();
		if (null != listener) {
			listener.onCreate(productIndex, true, "SUCCESS");
		}
	}

	protected void applyVolume()
	{
		if (null == mediaPlayer) {
			return;
		}
		float volume = muted ? 0 : 1.0f;
		mediaPlayer.setVolume(volume, volume);
	}

	/**
	 * Needs countdownText, which setupLayouts creates; it hides the label and the video container
	 * and shows the end card.
	 */
	protected void showEndCard() {
		countdownText.setVisibility(View.GONE);
		contentLayout.setVisibility(View.INVISIBLE);
		endCardLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * Called from onFinish, from a tick with under 1 second left, and on completion. It always
	 * marks the reward as earned and shows 0 seconds.
	 */
	protected void finishCountDown() {
		cancelCountDown();
		rewarded = true;
		countdownText.setText(String.format("%s %s", String.valueOf(0), getResources().getString(StringIds.secondLeft)));
	}

	/**
	 * Stops the timer and pauses before showing the dialog. The flag is saved so the dialog can be
	 * restored after recreation.
	 */
	protected void showExitDialog() {
		cancelCountDown();
		setPaused(true);
		exitDialog.show();
		closeDialogShown = true;
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	protected void onContentReady() {
		// Video touches use the same gating as the install button: only ACTION_UP inside the
		// view's hit rect sends a click, and only while impressionType is 2.
		videoView = new VideoView(this);
		videoView.setOnTouchListener(new View.OnTouchListener() {
			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (2 != impressionType) {
					return true;
				}
				if (null == v || null == event) {
					Zena2d.getInstance().handleClick(productIndex, medId, readyInfo, "");
				} else {
					int action = event.getActionMasked();
					if (MotionEvent.ACTION_UP != action) {
						return true;
					}
					v.getHitRect(bounds);
					if (!ViewUtils.containsPoint(event.getX(), event.getY(), bounds)) {
						return true;
					}
					Zena2d.getInstance().handleClick(productIndex, medId, readyInfo, ViewUtils.formatPosition(event.getX(), event.getY()));
				}

				return false;
			}
		});

		contentLayout.addView(videoView);
		fillVideoView(videoView);

		// Without app info and a poster file, a placeholder replaces the details and the button
		// reads learn more.
		installable = loadBackground();
		if (!installable) {
			addNoInfoView();
		}

		// setupLayouts creates countdownText and exitDialog, so it must come before showEndCard or
		// any showExitDialog. The cover is added last so it sits on top until onPrepared hides it.
		setupLayouts(rootLayout, infoLayout);
		addCoverView(rootLayout);

		// A restored, completed session goes straight to the end card.
		if (playComplete) {
			showEndCard();
		}

		// Listeners must be in place before loadVideo starts loading, or the prepared callback
		// could be missed.
		videoView.setOnPreparedListener(preparedListener);
		videoView.setOnCompletionListener(completionListener);
		videoView.setOnErrorListener(errorListener);
		videoView.setOnInfoListener(infoListener);
		loadVideo();
	}

	@Override
	void onCloseTouched(MotionEvent event) {
		if (rewarded) {
			reportReward(null == event ? "" : ViewUtils.formatPosition(event.getX(), event.getY()));
		} else {
			showExitDialog();
		}
	}

	/**
	 * Clears rewarded, so the next close goes to the exit dialog unless a later tick or the
	 * countdown's end sets it again.
	 */
	private void reportReward(String clickPos) {
		Zena2d.getInstance().setForegroundActivity(this);
		Zena2d.getInstance().sendVideoWatch(productIndex, medId, readyInfo, clickPos);
		rewarded = false;
	}

	@Override
	void closeAd() {
		IListenerZena2d listener = SdkHolder.getInstance().getListener();
		if (null != listener) {
			listener.onClose(productIndex, medId);
		}
		Zena2d.getInstance().setPendingIntent(null);
		finish();
	}

	@Override
	protected void readIntentExtras() {
		super.readIntentExtras();
		Intent intent = Zena2d.getInstance().getPendingIntent();

		if(null == intent)
		{
			return;
		}

		Bundle bundle = intent.getExtras();
		seekPosition = bundle.getLong("seek", seekPosition);
		muted = bundle.getBoolean("mute", muted);
		isClosed = bundle.getBoolean("isClose", isClosed);
		rewarded = bundle.getBoolean("reward", rewarded);
		playComplete = bundle.getBoolean("playComplete", playComplete);
		closeDialogShown = bundle.getBoolean("isCloseDialog", closeDialogShown);
		touchPending = bundle.getBoolean("isTouch", touchPending);
		thumbSize = screenWidth * 0.2f;
		
		String appOriginal = ViewUtils.getString(readyInfo, "AppInfo");
		
		if(null != appOriginal && !"".equals(appOriginal))
		{
			appInfo = ViewUtils.getJSONObject(ViewUtils.parseJson(appOriginal), "AppInfo");
		}
	}

	@Override
	protected void addContentLayout() {
		contentLayout = new RelativeLayout(this);
		contentLayout.setBackgroundColor(0xFF000000);
		contentLayout.setLayoutParams(createRootParams());
		rootLayout.addView(contentLayout);
	}

	@Override
	protected void createRootLayout() {
		super.createRootLayout();
		buildMediaLayers();
	}

	@Override
	protected void onLayoutReady() {
		preparedListener = new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(final MediaPlayer mp) {
				mediaPlayer = mp;
				// The black cover stays until the player is prepared, and the countdown starts
				// only then.
				coverView.setVisibility(View.GONE);
				Zena2d.getInstance().stopDialog();
				scheduleCountdown(getDuration());

				applyVolume();
				if (null != ethIcon) {
					ethIcon.setVisibility(View.VISIBLE);
				}

				// After completion the player seeks 500 ms before the saved position and plays
				// silently behind the end card. Example: 30000 becomes 29500. A pending touch is
				// replayed as a back press, which reports the watch or opens the exit dialog.
				if (playComplete) {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
						mediaPlayer.seekTo((int) seekPosition - 500, MediaPlayer.SEEK_CLOSEST);
					} else {
						mediaPlayer.seekTo((int) seekPosition - 500);
					}

					mediaPlayer.setVolume(0, 0);
					if (touchPending) {
						touchPending = false;
						onBackPressed();
						return;
					}
				} else {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
						mediaPlayer.seekTo((int) seekPosition, MediaPlayer.SEEK_CLOSEST);
					} else {
						mediaPlayer.seekTo((int) seekPosition);
					}
				}

				mediaPlayer.start();

				// Reopens the dialog restored from the previous instance, which pauses the video
				// again.
				if (closeDialogShown) {
					showExitDialog();
				}
			}
		};

		completionListener = new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				// The guard keeps a second completion from repeating the end-card switch.
				if (playComplete) {
					return;
				}

				playComplete = true;
				touchPending = false;
				finishCountDown();
				showEndCard();
			}
		};

		// Buffering start stops the countdown and shows the loading dialog; buffering end rebuilds
		// the countdown, which reads the current position, so seconds left stay tied to playback.
		// Returning false leaves the events for other handlers.
		infoListener = new MediaPlayer.OnInfoListener() {
			@Override
			public boolean onInfo(MediaPlayer mp, int what, int extra) {
				switch (what) {
					case MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
						Log.d("zena2d", "RENDERING_START");
						break;
					case MediaPlayer.MEDIA_INFO_BUFFERING_START:
						Log.d("zena2d", "MEDIA_INFO_BUFFERING_START");
						Zena2d.getInstance().startDialog(Video.this);
						cancelCountDown();
						break;
					case MediaPlayer.MEDIA_INFO_BUFFERING_END:
						Log.d("zena2d", "MEDIA_INFO_BUFFERING_END");
						Zena2d.getInstance().stopDialog();
						scheduleCountdown(getDuration());
						break;
				}
				return false;
			}
		};

		errorListener = new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				Log.d("zena2d", "what : " + what + " extra : " + extra);
				Zena2d.getInstance().stopDialog();
				showNoVideoDialog();

				// Returning true marks the error as handled, so MediaPlayer does not call the
				// completion listener for it.
				return true;
			}
		};
	}

	@Override
	public void onBackPressed() {
		if (rewarded) {
			reportReward("");
		} else {
			showExitDialog();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (null != Zena2d.getInstance()) {
			Intent intent = Zena2d.getInstance().getPendingIntent();
			if (null != intent) {
				intent.putExtra("seek", seekPosition);
				intent.putExtra("mute", muted);
				intent.putExtra("isClose", isClosed);
				intent.putExtra("reward", rewarded);
				intent.putExtra("playComplete", playComplete);
				intent.putExtra("isCloseDialog", closeDialogShown);
				intent.putExtra("isTouch", touchPending);
			}
		}

		if (null != exitDialog) {
			exitDialog.dismiss();
		}

		exitDialog = null;
	}

	@Override
	public void onPause() {
		super.onPause();
		cancelCountDown();

		if (null != videoView) {
			seekPosition = videoView.getCurrentPosition();
		}
	}

	/**
	 * Width is thumbSize. The top margin is 0.4 × thumbSize in portrait and 0.7 × thumbSize in
	 * landscape; with thumbSize 216 that is 86 or 151 px.
	 */
	protected  ImageView createPoster(File matFile, RelativeLayout layout)
	{
		ImageView imageView = ViewFactory.getInstance().createImageFromFile(this, matFile, 140);
		layout.addView(imageView);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)imageView.getLayoutParams();
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		params.width = (int)thumbSize;

		params.setMargins(0, (int)(portrait ? (thumbSize * 0.4f) : (thumbSize * 0.7f)), 0, 0);

		return imageView;
	}

	protected void addCoverView(ViewGroup parent)
	{
		coverView = new ImageView(this);
		coverView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		coverView.setBackgroundColor(0xFF000000);
		parent.addView(coverView);
	}

	/**
	 * In portrait the icon and ad button go below the video square at screenWidth + 8 dp; in
	 * landscape they go to its right at screenWidth + 16 dp. The icon stays invisible until
	 * onPrepared.
	 */
	protected void setupLayouts(ViewGroup endCardRoot, ViewGroup endCardInfo)
	{
		if (portrait) {
			ethIcon = addEthIcon(endCardRoot, RelativeLayout.ALIGN_PARENT_LEFT, ViewUtils.dpToPx(16), screenWidth + ViewUtils.dpToPx(8));
			// The ad button shifts to 35 dp when an eth icon was placed, so the two do not
			// overlap.
			addAdButton(endCardRoot, RelativeLayout.ALIGN_PARENT_LEFT, ViewUtils.dpToPx((null != ethIcon) ? 35 : 16), screenWidth + ViewUtils.dpToPx(8));
		} else {
			ethIcon = addEthIcon(endCardRoot, RelativeLayout.ALIGN_PARENT_LEFT, screenWidth + ViewUtils.dpToPx(16), ViewUtils.dpToPx(18));
			addAdButton(endCardRoot, RelativeLayout.ALIGN_PARENT_LEFT, screenWidth + ViewUtils.dpToPx((null != ethIcon) ? 35 : 16), ViewUtils.dpToPx(18));
		}
		if (null != ethIcon) {
			ethIcon.setVisibility(View.INVISIBLE);
		}

		// rand is 0 to 9, so closeAtLeft is true for 5 to 9, about half the time. The mute button
		// takes the left side only when closeAtLeft is false.
		int rand = (int) (Math.random() * 10);
		boolean closeAtLeft = (4 < rand);
		createCloseButton(endCardRoot, closeAtLeft);
		addMuteButton(endCardRoot, !closeAtLeft);
		addInstallButton(endCardInfo);
		addCountdownText(endCardInfo);
		buildExitDialog();

		// Read after the views are built; resolveDuration uses it on every countdown start.
		videoLength = ViewUtils.getInt(readyInfo, "VideoLength");
	}

	/**
	 * Materials from index 2 on become scrolling thumbnails; with fewer than three names the row
	 * is empty.
	 */
	protected void addRecommendations(RelativeLayout layout)
	{
		HorizontalScrollView scrollView = new HorizontalScrollView(this);
		RelativeLayout.LayoutParams scrollParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		scrollParams.addRule(RelativeLayout.CENTER_VERTICAL);
		scrollParams.width = screenWidth;
		scrollView.setLayoutParams(scrollParams);

		LinearLayout linearLayout = new LinearLayout(this);
		linearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		linearLayout.setOrientation(LinearLayout.HORIZONTAL);

		for (int i = 2; i < matNames.size(); i++) {
			File file = LocalVideoCache.getCachedFile(this, matNames.get(i));
			linearLayout.addView(ViewFactory.getInstance().createThumbnail(this, file));
		}
		scrollView.addView(linearLayout);

		layout.addView(scrollView);
	}

	/**
	 * The title sits 7 dp below the poster and the genres, as the JSON array text, 29 dp below the
	 * title. The ratings row is placed in the space below the video square. Example at 1080x2280,
	 * density 3: screenHeight 1200, title y 323, (1200 − (323 + 66 + 210)) × 0.5 − 75 = 225, so
	 * the row sits at 614 px.
	 */
	protected void addTitleInfo(RelativeLayout layout, View imageView) {
		RelativeLayout.LayoutParams imageParams = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
		String title = ViewUtils.getString(appInfo, "Title");
		TextView titleView = ViewFactory.getInstance().createTextView(this, title, 22);
		layout.addView(titleView);
		titleView.setGravity(Gravity.CENTER_HORIZONTAL);
		titleView.setEllipsize(TextUtils.TruncateAt.END);
		titleView.setMaxEms(10);
		titleView.setY(imageParams.topMargin + thumbSize + ViewUtils.dpToPx(7));

		String genres = ViewUtils.getJSONArray(appInfo, "Genres").toString();
		TextView genresView = ViewFactory.getInstance().createTextView(this, genres, 12);
		layout.addView(genresView);
		genresView.setTextColor(0xFFBFBFBF);
		genresView.setGravity(Gravity.CENTER_HORIZONTAL);
		genresView.setY(titleView.getY() + ViewUtils.dpToPx(22) + ViewUtils.dpToPx(7));

		int screenHeight = portrait ? (screenSize.y - screenSize.x) : screenSize.y;
		final int tableHeightHalf = (int) ((screenHeight - (titleView.getY() + ViewUtils.dpToPx(22) + ViewUtils.dpToPx(70))) * 0.5f - ViewUtils.dpToPx(25));
		LinearLayout ratingsRow = createRatingsRow();
		layout.addView(ratingsRow);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)ratingsRow.getLayoutParams();
		params.width = ViewGroup.LayoutParams.MATCH_PARENT;
		ratingsRow.setY(titleView.getY() + ViewUtils.dpToPx(22) + tableHeightHalf);

		// The row is hidden unless "Show" is true and both Score and Installs are non-empty.
		if(!ViewUtils.getBoolean(appInfo, "Show") || ViewUtils.isEmpty(ViewUtils.getString(appInfo, "Score")) || ViewUtils.isEmpty(ViewUtils.getString(appInfo, "Installs"))) {
			ratingsRow.setVisibility(View.GONE);
		}
	}
}
