/*
 * Shows a web page in a WebView under a top bar, loading the URL from the "intend_data" extra with
 * the stored apikey and the app language as headers. initEvent does all the setup: it wires the
 * back image, configures the WebView, exposes JsBridge to page scripts as "app" and shows a
 * loading dialog that onPageFinished dismisses. Links outside the API pages and calls to the
 * bridge's linkTo both go through AppJump. File choosing is split between onShowFileChooser, which
 * stores the page's callback and launches a picker, and onActivityResult, which delivers the pick
 * and clears the callback.
 */
package com.weltatra.yizhiliao.activity;

import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.weltatra.yizhiliao.R;
import com.weltatra.yizhiliao.base.BaseActivity;
import com.weltatra.yizhiliao.base.MyApplication;
import com.weltatra.yizhiliao.util.ApiUrls;
import com.weltatra.yizhiliao.util.DialogUtil;
import com.weltatra.yizhiliao.util.PrefsUtil;
import com.weltatra.yizhiliao.util.ScreenInfo;
import com.weltatra.yizhiliao.model.AppJump;

import java.util.HashMap;
import java.util.Map;

public class ConverWebActivity extends BaseActivity {

    @BindView(R.id.top_bar_titleTv)
    TextView topBarTitleTv;
    @BindView(R.id.top_bar_backImg)
    ImageView topBarBackImg ;
    @BindView(R.id.webview)
    WebView webview;

    /**
     * Built in initEvent and passed only to the initial loadUrl call; pages reached later by
     * navigation are loaded by WebView itself.
     */
    private Map<String, String> headers;
    /**
     * Holds the AppJump last created by JsBridge.linkTo so that releaseAndFinish can release it.
     * AppJumps made in shouldOverrideUrlLoading are not kept.
     */
    private AppJump appJump;
    /**
     * Each pending file-chooser callback is handed exactly one value in onActivityResult and then
     * nulled. uploadCallback takes a single Uri under request code 5173, and uploadCallbackArray
     * takes an array under 5174.
     */
    private ValueCallback<Uri> uploadCallback;
    private ValueCallback<Uri[]> uploadCallbackArray;
    /**
     * These three hooks are empty; all setup happens in initEvent.
     */
    @Override
    protected void preAttachEvent() {

    }

    @Override
    protected void initUIandEvent() {

    }

    @Override
    protected void deInitUIandEvent() {

    }

    @Override
    protected int layoutRes() {
        return R.layout.web_activity;
    }

    @Override
    protected void initEvent() {
        initStatusBar();
        Intent intent = getIntent();
        String urlstr = intent.getStringExtra("intend_data");
        // Shows the about string until onPageFinished replaces it with the page's own title.
        topBarTitleTv.setText(getResources().getString(R.string.about));
        topBarBackImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                releaseAndFinish();
            }
        });

        final String apikey = PrefsUtil.getInstance().getString("apikey");
        headers = new HashMap<>();
        headers.put("appkey", apikey);
        headers.put("user-language", MyApplication.getInstance().getLanguage());

        final String userAgent = ScreenInfo.getInstance().getUserAgent();
        webview.getSettings().setUserAgentString(userAgent);
        webview.getSettings().setJavaScriptEnabled(true);
        webview.getSettings().setBlockNetworkImage(false);
        // Page scripts reach the bridge as window.app. Only methods annotated @JavascriptInterface
        // are callable from the page.
        webview.addJavascriptInterface(new JsBridge(),"app");
        webview.getSettings().setLoadsImagesAutomatically(true);
        webview.getSettings().setAppCacheEnabled(true);
        webview.getSettings().setUseWideViewPort(true);
        webview.getSettings().setLoadWithOverviewMode(true);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        webview.getSettings().setAllowFileAccessFromFileURLs(true);
        // The loading dialog stays up until onPageFinished dismisses it.
        DialogUtil.showLoading(this);
        webview.setWebViewClient(new WebViewClient(){

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Only the API server's pages load here, where they reach the bridge; AppJump hands
                // any other link to the system.
                if (ApiUrls.isApiPage(url)) {
                    return false;
                }
                new AppJump(ConverWebActivity.this, url, "").jumpEvent();
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                DialogUtil.dismissLoading();
                topBarTitleTv.setText(view.getTitle());
            }

        });

        webview.setWebChromeClient(new WebChromeClient(){

            // android 5.0
            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {

                // A chooser request that is still pending gets null first, which tells WebView it
                // was cancelled. This way a new request never leaves the old callback unanswered.
                if(uploadCallbackArray != null)
                {
                    uploadCallbackArray.onReceiveValue(null);
                    uploadCallbackArray = null;
                }

                uploadCallbackArray = filePathCallback;
                try {

                    // createIntent builds a picker intent from the page's accept types. Request
                    // code 5174 is what onActivityResult matches to route the result back to
                    // uploadCallbackArray.
                    Intent intent = fileChooserParams.createIntent();
                    startActivityForResult(intent, 5174);
                } catch (ActivityNotFoundException e) {
                    // If no app handles the intent, the callback is dropped, and returning false
                    // tells WebView that no chooser was shown.
                    uploadCallbackArray = null;
                    return false;
                }
                return true;

            }
        });

        // The page loads only after the clients and bridge are set, so the first page already has
        // them.
        webview.loadUrl(urlstr,headers);
    }

    private class JsBridge
    {
        /**
         * Page JavaScript calls this on a WebView background thread, not the main thread. Each
         * call replaces appJump with a new AppJump for url.
         */
        @JavascriptInterface
        public void linkTo(String url){

            appJump = new AppJump(ConverWebActivity.this,url,"");
            appJump.jumpEvent();

        }
    }

    /**
     * Destroys the WebView and releases the stored AppJump before finishing. Only the back image
     * in the top bar calls it.
     */
    private void releaseAndFinish(){
        if(webview!=null){
            webview.destroy();
        }
        if(appJump!=null){
            appJump.release();
        }
        finish();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == 5173) {
            if (null == uploadCallback)
                return;
            Uri uri = null;
            // A cancelled pick or a null intent sends null to the page.
            if (intent != null && resultCode == RESULT_OK) {
                uri = intent.getData();
            }
            uploadCallback.onReceiveValue(uri);
            uploadCallback = null;
        } else if (requestCode == 5174) {
            if(uploadCallbackArray == null)
                return;
            // parseResult turns the result code and intent into the URI array, or null on cancel,
            // which WebView treats as no file chosen.
            uploadCallbackArray.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, intent));
            uploadCallbackArray = null;
        }
    }

}
