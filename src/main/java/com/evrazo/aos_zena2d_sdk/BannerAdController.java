/*
 * Shows a rotating ad banner as an overlay on top of a host activity's content. The constructor
 * computes the banner width, builds a RelativeLayout holding a ViewFlipper and two 48-pixel icons,
 * starts a one-second daemon timer, and attaches the container with gravity and display-cutout
 * margins. setItems or addItem supply AdInfo objects, and refreshViews rebuilds the image slides
 * from them. The timer advances the flipper once per rolling interval on the UI thread, and each
 * in-animation reports an impression, drops expired AdInfo entries and asks Zena2d for another ad
 * when the last slide is showing. onPaused and onResumed gate the timer count, and destroy tears
 * the views and timer down.
 */
package com.evrazo.aos_zena2d_sdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.util.Log;
import android.view.DisplayCutout;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowInsets;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ViewFlipper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 배너광고 이미지를 ViewFlipper 로 순환 출력하고, 액티비티 위에 오버레이로 배치한다.
 */
public class BannerAdController {

    public enum BannerSize {ADAPTIVE, FIXED} // 전체 너비(기기사이즈), 고정 너비(320dp)
    public enum BannerPosition {BOTTOM, TOP}  // 광고 노출 위치(default : BOTTOM)

    // 컨넥션
    private Activity activity;

    // 설정
    private BannerPosition position = BannerPosition.BOTTOM;  // 광고 노출 위치(default : BOTTOM)
    /**
     * Chosen by the constructor; computeWidth reads it to pick between full screen width and a
     * fixed 320dp width.
     */
    private BannerSize sizeMode = BannerSize.ADAPTIVE;
    /**
     * Recomputed in the constructor from position: TOP gives TOP|CENTER_HORIZONTAL, and any other
     * value gives the bottom-centred default shown here.
     */
    private int gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
    /**
     * Banner width in pixels, set by computeWidth before any layout is built; loadImage also
     * derives each slide's height from it as width/6.
     */
    private int width = 0;

    // 레이아웃
    private RelativeLayout container;
    private ViewFlipper flipper;
    private PopupWindow popupWindow;
    private ImageView infoIcon;

    // 애드아이템 롤링
    private Timer timer;
    private TimerTask timerTask;
    /**
     * Seconds counted since the last flip; seeded from the constructor's elapsed argument and
     * readable through getSecondsElapsed, so a caller can carry the count into a new controller.
     */
    private int secondsElapsed = 0;

    // 배너정보
    private int placement = 0;
    /**
     * Together with placement, taken from the first item in setItems or from the newest item in
     * addItem, and passed back in requestReadyAd.
     */
    private String medId = "";
    private ArrayList<AdInfo> items = new ArrayList<>();
    /**
     * While true, the next updateState reports the displayed slide's impression and fires the
     * listener's onCreate once, then clears the flag.
     */
    private boolean firstLoad = true;
    /**
     * Written on the UI thread by onPaused/onResumed and read by the timer thread on each tick.
     */
    private boolean paused = false;

    /**
     * Mirrors isReady() of the first item in items and decides whether infoIcon is visible.
     */
    private boolean hasItems = false;               // banner status check

    /**
     * Fields are assigned before init runs because computeWidth reads sizeMode and
     * buildLayoutParams reads position and gravity.
     */
    BannerAdController(Activity activity, BannerPosition position, BannerSize sizeMode, int elapsed, boolean firstLoad) {
        this.activity = activity;
        this.position = position;
        this.sizeMode = sizeMode;
        this.gravity = BannerPosition.TOP == position ? Gravity.TOP | Gravity.CENTER_HORIZONTAL : Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        this.secondsElapsed = elapsed;
        this.firstLoad = firstLoad;

        // computeWidth must precede setupLayout, since the container's layout params and every
        // slide size are based on width.
        init();
    }

    /**
     * 배너광고 모듈 초기화를 진행한다.
     */
    private void init() {
        computeWidth();
        setupLayout();
    }

    /**
     * Rebuilds every slide from the current items, in list order, then checks whether a new ad is
     * needed and refreshes hasItems and the first-load callback.
     */
    private void refreshViews() {
        // Slides are rebuilt from scratch each time. One AdInfo can contribute several slides.
        flipper.removeAllViews();

        for(AdInfo adInfo : items){
            addImages(adInfo);
        }

        requestNextAd();

        updateState();
    }

    // 마지막 슬라이드가 출력 중일 때 다음 광고를 요청한다.
    private void requestNextAd() {
        // Requests only when the displayed index is the last one; with one slide, index 0 equals
        // count-1 and a request goes out at once, while with three slides showing index 1 it
        // returns.
        if (flipper.getDisplayedChild() != (flipper.getChildCount() - 1)) return;
        Zena2d.getInstance().requestReadyAd(placement, medId, true);
    }

    private void updateState() {
        // Only the first item's readiness is consulted, whatever the state of later items.
        hasItems = items.get(0).isReady();
        if(null != infoIcon) {
            infoIcon.setVisibility(hasItems ? View.VISIBLE : View.GONE);
        }

        if(firstLoad){
            firstLoad = false;
            notifySlideShown(flipper.getDisplayedChild());
            SdkHolder.getInstance().getListener().onCreate(placement, true, "SUCCESS");
        }
    }

    /**
     * 1초마다 경과 시간을 세고, 설정된 주기가 지나면 다음 슬라이드를 보여준다.
     */
    private void startTimer() {
        // Rolling time is in milliseconds and integer division truncates it: 5000 gives 5 seconds
        // and 1500 gives 1. Below 1000 the interval is 0, so the check below passes on every tick
        // and the flipper advances each second.
        final int intervalSeconds = ServerConfig.getRollingTime() / 1000;
        // A daemon Timer runs the task off the UI thread, which is why the flip itself is posted
        // with runOnUiThread.
        timer = new Timer(true);
        timer.schedule(timerTask = new TimerTask() {
            @Override
            public void run() {
                // While paused the count freezes rather than resetting, so after resume the
                // interval continues from where it stopped.
                if(!paused){
                    secondsElapsed ++ ;

                    if(intervalSeconds <= secondsElapsed){  // 설정된 시간 후 실행
                        // The counter is reset even when no flip follows, so with zero or one
                        // slide the timer keeps cycling without effect.
                        secondsElapsed = 0;
                        if(null != flipper && flipper.getChildCount() > 1){
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Checked again on the UI thread because destroy may have
                                    // nulled flipper between posting and running.
                                    if(null != flipper){
                                        flipper.showNext();
                                    }
                                }
                            });
                        }

                    }
                }
            }
        }, 1000, 1000);
    }

    private ImageView createSlide(final AdInfo adInfo) {
        // Each slide keeps its AdInfo so removeSlide and notifySlideShown can get it back. Slides
        // sit in the flipper in creation order.
        ImageView slide = new ClickableImageView(activity, adInfo);
        // FIT_XY stretches the bitmap to the width by width/6 box that loadImage sets, for example
        // 1080 by 180 pixels.
        slide.setScaleType(ImageView.ScaleType.FIT_XY);
        slide.setAdjustViewBounds(true);
        // Appending here gives the slide its default FrameLayout params, which loadImage then
        // resizes; loadImage must therefore run after this call.
        flipper.addView(slide);
        return slide;
    }

    private void computeWidth() {
        // ADAPTIVE takes the screen width in pixels; FIXED converts 320dp to pixels.
        width = BannerSize.ADAPTIVE == sizeMode ? ViewUtils.getScreenWidth() : (int) ViewUtils.dpToPx(320);
    }

    private void notifySlideShown(final int pos) {
        // getChildAt returns null for an index outside the children, so an empty flipper reports
        // nothing.
        ClickableImageView shown = (ClickableImageView)flipper.getChildAt(pos);
        if(null != shown){
            shown.reportImpression();
        }
    }

    /**
     * Builds a flipper whose slides enter from the right (offset 1.0 of their own width down to 0)
     * and leave to the left (0 to -1.0), with both durations from ServerConfig.
     */
    @SuppressLint("ResourceType")
    private void setupFlipper(ViewGroup container) {
        // animation 등장
        TranslateAnimation inAnim = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 1.0f,
                Animation.RELATIVE_TO_SELF, 0.0F,
                Animation.RELATIVE_TO_SELF, 0.0F,
                Animation.RELATIVE_TO_SELF, 0.0F
        );

        inAnim.setDuration(ServerConfig.getAnimationDurationMs());
        // animation 퇴장
        TranslateAnimation outAnim = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, -1.0F,
                Animation.RELATIVE_TO_SELF, 0.0F,
                Animation.RELATIVE_TO_SELF, 0.0F
        );

        outAnim.setDuration(ServerConfig.getAnimationDurationMs());
        flipper = new ViewFlipper(activity);
        flipper.setInAnimation(inAnim);
        flipper.setOutAnimation(outAnim);
        // The listener sits on the in-animation, so it fires on each showNext: start reports an
        // impression for the incoming slide, and end processes the slide just before it and checks
        // whether more ads are needed.
        flipper.getInAnimation().setAnimationListener(new Animation.AnimationListener() {  // 등장시 리스너
            @Override public void onAnimationStart(Animation animation) {
                notifySlideShown(flipper.getDisplayedChild());
            }
            @Override public void onAnimationRepeat(Animation animation) {}
            @Override public void onAnimationEnd(Animation animation) {
                // removeSlide does not detach the view; it only drops an expired AdInfo from items
                // and updates hasItems. When the flipper has wrapped to index 0, the position is
                // -1 and removeSlide returns at once.
                removeSlide(flipper.getDisplayedChild() - 1);  // 퇴장한 슬라이드 정리
                requestNextAd();
            }
        });
        container.addView(flipper);
    }

    /**
     * Added after the ad button and aligned to the same right edge, the 19dp right margin keeps it
     * from overlapping the ad button; its 48 width is in raw pixels.
     */
    private void addInfoIcon(ViewGroup container) {
        infoIcon = ViewFactory.getInstance().createImageView(activity, DrawableIds.xpla_48x48);
        container.addView(infoIcon);

        RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) infoIcon.getLayoutParams();
        p.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        p.setMargins(0, 0, ViewUtils.dpToPx(19), 0);
        p.width = 48;
    }

    /**
     * Decodes the whole cached file into a bitmap on the calling thread and sizes the view to the
     * banner width with a 6:1 ratio, for example width 720 gives height 120.
     */
    private void loadImage(ImageView dst, File cached) {
        Bitmap b = BitmapFactory.decodeFile(cached.getPath());
        dst.setImageBitmap(b);
        dst.setScaleType(ImageView.ScaleType.FIT_XY);
        dst.getLayoutParams().height = width/6;
        dst.getLayoutParams().width = width;
    }

    /**
     * Gets a generated id, is aligned to the container's right edge, and is given a width of 48
     * raw pixels.
     */
    private ImageView addAdButton(ViewGroup container) {
        // 배너광고 메뉴버튼 추가
        ImageView btn = ViewFactory.getInstance().createImageView(activity, DrawableIds.zenaad_48x48);
        btn.setId(ViewUtils.generateViewId());
        container.addView(btn);
        RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) btn.getLayoutParams();
        p.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        p.width = 48;
        return btn;
    }

    /**
     * Children are added in drawing order, so the flipper sits underneath both icons.
     */
    private void setupLayout() {
        // containers install
        container = new RelativeLayout(activity);
        container.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // rolling image install
        setupFlipper(container);
        // rolling slide timer create
        startTimer();
        // ads info btn install
        addAdButton(container);
        // ads info Icon install
        addInfoIcon(container);

        // hasItems is still false at construction, so the info icon starts hidden until
        // updateState or removeSlide changes it.
        infoIcon.setVisibility(hasItems ? View.VISIBLE : View.GONE);

        // addContentView layers the container over the activity's existing content instead of
        // replacing it.
        activity.addContentView(container, buildLayoutParams());
    }

    /**
     * Looks up the AdInfo behind the slide at pos, removes it from items only if it has expired,
     * and recomputes hasItems and the info icon from whatever remains.
     */
    private void removeSlide(final int pos) {
        if (0 > pos) return;
        ClickableImageView slide = (ClickableImageView)flipper.getChildAt(pos);
        AdInfo cur = slide.getReadyInfo();
        // ArrayList.remove(Object) drops only the first matching entry, so a duplicated AdInfo
        // keeps its other copies.
        if(cur.isExpired()) items.remove(cur);

        // An empty list leaves no first item, so hasItems becomes false and the icon is hidden.
        if(items.size() > 0){
            hasItems = items.get(0).isReady();
        }else{
            hasItems = false;
        }

        if(null != infoIcon){
            infoIcon.setVisibility(hasItems ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Width comes from computeWidth, height wraps the content, and each margin starts from the
     * display-cutout safe inset on that side.
     */
    private FrameLayout.LayoutParams buildLayoutParams() {
        FrameLayout.LayoutParams p = new FrameLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        p.gravity = gravity;
        HashMap<String, Integer> insets = getSafeInsets();
        p.leftMargin = insets.get("left");
        p.topMargin = insets.get("top");
        p.bottomMargin = insets.get("bottom");
        p.rightMargin = insets.get("right");
        // Only a top banner keeps the top cutout inset.
        if (BannerPosition.TOP != position) p.topMargin = 0;
        return p;
    }

    /**
     * Shows only the last getVisibleCount() file names of an AdInfo. With 5 names and a count of
     * 2, i runs over 3 and 4. If the count exceeds the list size, i starts negative and the loop
     * stops immediately, adding nothing.
     */
    private void addImages(AdInfo adInfo){
        ArrayList<String> images = adInfo.getFileNames();
        if(null == images) return;

        final int take = adInfo.getVisibleCount();  // number of trailing images to show
        final int size = images.size();

        for(int i=size-take; i<size; i++) {
            if (0 > i) break;
            if (images.size() <= i) break;
            // Names with no cached file are skipped, so an AdInfo can contribute fewer slides than
            // its visible count.
            File cached = LocalVideoCache.getCachedFile(activity, images.get(i));
            if (null != cached) {
                ImageView slide = createSlide(adInfo);
                loadImage(slide, cached);
            }
        }
    }

    // 디스플레이 컷아웃의 안전 영역 여백 (API 28 이상)
    private HashMap<String, Integer> getSafeInsets() {
        // All four sides default to 0, which is what every early return below hands back.
        HashMap<String, Integer> result = new HashMap<>();
        result.put("top", 0);
        result.put("left", 0);
        result.put("bottom", 0);
        result.put("right", 0);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) return result; // P : API Level 28

        Window window = activity.getWindow();
        if (null == window) return result;

        // getRootWindowInsets returns null while the decor view is not yet attached, and in that
        // case the margins stay 0.
        WindowInsets insets = window.getDecorView().getRootWindowInsets();
        if (null == insets) return result;

        DisplayCutout cutout = insets.getDisplayCutout();
        if (null == cutout) return result;

        result.put("top", cutout.getSafeInsetTop());
        result.put("left", cutout.getSafeInsetLeft());
        result.put("bottom", cutout.getSafeInsetBottom());
        result.put("right", cutout.getSafeInsetRight());
        return result;
    }

    /**
     * Lets a caller recreate the banner with the same size mode.
     */
    BannerSize getSizeMode() { return sizeMode; }

    int getSecondsElapsed() { return secondsElapsed; }

    /**
     * Cancels the timer first so no further ticks post a flip, then clears the views and detaches
     * the container; nulling the fields makes any flip already posted skip its work.
     */
    void destroy() {
        if(null != timer)          timer.cancel();
        if(null != timerTask)      timerTask.cancel();
        if(null != flipper)        flipper.setAutoStart(false);
        if(null != flipper)        flipper.clearAnimation();
        if(null != flipper)        flipper.removeAllViews();
        if(null != popupWindow)    popupWindow.dismiss();
        if(null != container){
            ViewGroup parent = (ViewGroup)container.getParent();
            // The container is removed from whatever parent addContentView gave it, leaving the
            // host activity's own content in place.
            if(null != parent) parent.removeView(container);
        }
        timer = null; timerTask = null; flipper = null; popupWindow = null; container = null;
    }

    /**
     * Only stops the elapsed count; an animation already running finishes normally.
     */
    void onPaused() {
        Log.d("zena2d", "bannerPaused");
        paused = true;
    }

    void onResumed() {
        Log.d("zena2d", "bannerResumed");
        paused = false;
    }

    /**
     * Keeps the caller's list itself, so later addItem calls and getItems share that list; medId
     * and placement are read from item 0, so the list needs at least one entry.
     */
    void setItems(ArrayList<AdInfo> items) {
        this.medId = items.get(0).getMedId();		// set medId
        this.placement = items.get(0).getPlacement();    // set placement

        this.items = items;
        refreshViews();
    }

    /**
     * Each added item overwrites medId and placement with its own values before all slides are
     * rebuilt.
     */
    void addItem(AdInfo item){
        this.medId = item.getMedId();		         // set medId
        this.placement = item.getPlacement();     // set placement

        this.items.add(item);
        refreshViews();
    }

    String getMedId() {
        return medId;
    }

    BannerPosition getPosition() {
        return position;
    }

    /**
     * Returns the live list that the controller modifies when expired items are removed.
     */
    ArrayList<AdInfo> getItems() { return items; }

}
