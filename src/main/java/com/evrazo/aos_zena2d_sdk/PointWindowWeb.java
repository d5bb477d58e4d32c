package com.evrazo.aos_zena2d_sdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrazo.aos_zena2d_sdk.listener.IListenerZena2d;

public class PointWindowWeb extends Activity {
    /**
     * Outlives each activity. onDestroy only detaches it, and only onBackPressed destroys and
     * nulls it, so the next openResource after a back press builds a new view.
     */
    @SuppressLint("StaticFieldLeak")
    private static WebView webView;
    private TextView loadingText;
    private RelativeLayout rootLayout;

    /**
     * openResource calls this just before createWebView, while webView is still null, so the
     * loading text is set. The WebView is added after the text and drawn over it.
     */
    private void addLoadingText() {
        loadingText = new TextView(this);
        loadingText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
        rootLayout.addView(loadingText);

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) loadingText.getLayoutParams();
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        loadingText.setLayoutParams(layoutParams);

        if(null != webView) {
            return;
        }
        loadingText.setText(getString(StringIds.loading));
    }

    /**
     * With resource "a" and Android release 13, the query part is
     * "?resource=a&platform=…&version=SDK1.3.9&os=Android13", appended to
     * ServerConfig.getBaseUrl().
     */
    private void openResource(String resource) {
        if(null != webView) {
            // The kept view may still be attached to an earlier activity's layout. Adding a view
            // that already has a parent throws IllegalStateException, so it is detached first.
            ViewParent parent = webView.getParent();
            if(null != parent) {
                ((ViewGroup)parent).removeView(webView);
            }
            rootLayout.addView(webView);
            return;
        }
        String resourceStart = "?resource=" + resource;
        String platform = "&platform=" + PlatformUtils.getPlatform(1);
        String os = "&os=Android" + Build.VERSION.RELEASE;

        addLoadingText();
        createWebView(ServerConfig.getBaseUrl() + resourceStart + platform + "&version=SDK1.3.9" + os);
    }

    private void createWebView(String url) {
        webView = new WebView(this);
        webView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        rootLayout.addView(webView);

        webView.getSettings().setJavaScriptEnabled(true);
        // Multiple-window support makes pages that open new windows reach
        // NewWindowChromeClient.onCreateWindow.
        webView.getSettings().setSupportMultipleWindows(true);
        webView.setWebChromeClient(new PointWindowWeb.NewWindowChromeClient());
        webView.setWebViewClient(new PointWindowWeb.UrlInterceptClient());
        webView.loadUrl(url);
    }

    /**
     * Also reached from UrlInterceptClient when the page navigates to the close address. Nulling
     * webView makes the next visit create and load a new view.
     */
    @Override
    public void onBackPressed() {
        if(null != loadingText) {
            loadingText.setText("");
        }

        rootLayout.removeView(webView);
        if(null != webView) {
            webView.destroy();
        }
        webView = null;

        IListenerZena2d listener = SdkHolder.getInstance().getListener();
        if(null != listener) {
            listener.onClose(3, "");
        }
        Zena2d.getInstance().setPendingIntent(null);
        super.onBackPressed();
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().getDecorView().setBackgroundColor(Color.WHITE);
        Zena2d.getInstance().setForegroundActivity(this);

        rootLayout = new RelativeLayout(this);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        setContentView(rootLayout, layoutParams);
        // The launching intent must carry extras with a "resource" string.
        openResource(getIntent().getExtras().getString("resource"));
    }

    @Override
    protected void onDestroy(){
        super.onDestroy();
        if(null != Zena2d.getInstance()) {
            Zena2d.getInstance().setForegroundActivity(null);
        }

        // Detaches the view without destroying it, so the static reference stays usable by the
        // next instance.
        if(null != PointWindowWeb.webView) {
            rootLayout.removeView(PointWindowWeb.webView);
        }
    }

    @Override
    protected void onPause(){
        super.onPause();
        // The activity's pause and resume are passed on to the shared view.
        if(null != PointWindowWeb.webView) {
            PointWindowWeb.webView.onPause();
        }
    }

    @Override
    protected void onResume(){
        super.onResume();
        if(null != PointWindowWeb.webView) {
            PointWindowWeb.webView.onResume();
        }
    }

    private class NewWindowChromeClient extends WebChromeClient {
        @Override
        public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg){
            // The target URL comes from the hit-test extra of the last touched element, not from
            // resultMsg. With no extra, the default handler is used, and the base WebChromeClient
            // declines the window.
            WebView.HitTestResult result = view.getHitTestResult();
            String data = result.getExtra();
            if( null != data){
                Zena2d.getInstance().openUrl(data);
                return true;
            }
            return super.onCreateWindow(view, isDialog, isUserGesture, resultMsg);
        }
    }

    private class UrlInterceptClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url){
            if("http://close/".equals(url)) {
                onBackPressed();
            }
            else {
                view.loadUrl(url);
            }
            return true;
        }
    }
}
