/*
 * Base screen for pages shown in a WebView. initWebView, called by a subclass once its layout
 * holds the expected views, wires up the settings, progress bar, downloads and error view. Two
 * sources write the same bar: startProgress runs a Timer that creeps it toward 95, and the
 * WebChromeClient writes real progress from 95 upward and hides the bar at 98. loadCount counts
 * navigations after the first, so the back key steps back through them before closing the screen.
 * Subclasses react through the empty hooks onPageStart, onProgressFinished, onLoadError and
 * onRetry.
 */
package com.raltetec.globalcard.base;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.raltetec.globalcard.R;
import com.raltetec.globalcard.util.NetworkUtils;

import java.util.Timer;
import java.util.TimerTask;

public class WebActivity extends BaseActivity{

    public WebView webView;

    public View noDataLayout;

    public ProgressBar progressBar;

    /**
     * Updated on every page start after the first, and stays empty until then.
     */
    public String currentUrl = "";

    protected Timer progressTimer;

    /**
     * Starts at 1 for the initial page; onPageStarted adds one for each later navigation, and back
     * presses subtract one while it is above 1.
     */
    public int loadCount = 1;
    /**
     * Lets onPageStarted skip counting the very first load.
     */
    public boolean firstLoad = true;
    protected String pageName = "WebPage";

    @Override
    protected void initLogics() {
    }

    protected void setupTransparentStatusBar() {

    }

    protected void initWebView(){
        noDataLayout = findViewById(R.id.no_data_layout);
        webView = (WebView) findViewById(R.id.web_view);


        // A layout without webview_progress is allowed: progressBar stays null, the resulting
        // exception is swallowed, and every later use checks for null.
        try{
            progressBar = (ProgressBar) findViewById(R.id.webview_progress);
            progressBar.setProgress(0);
            progressBar.setMax(100);
        }catch (Exception e){
        }

        // Downloads are handed to whichever app handles ACTION_VIEW for the URL, instead of being
        // saved by the WebView.
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {

                Uri uri =  Uri.parse(url);
                Intent  intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });


        WebSettings webSettings = webView.getSettings();
        webSettings.setDefaultTextEncodingName("utf-8");
        // The mode is chosen once, at setup: offline, cached copies are used even if stale;
        // online, normal HTTP caching rules apply.
        if (NetworkUtils.isNetworkAvailable(this)) {
            webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        } else {
            webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }

        webSettings.setAppCacheEnabled(true);
        webSettings.setUseWideViewPort(true); //将图片调整到适合webview的大小
        webSettings.setLoadWithOverviewMode(true); // 缩放至屏幕的大小
        webSettings.setBuiltInZoomControls(true);
        webSettings.setSupportZoom(true);  //支持缩放
        webSettings.setDisplayZoomControls(false);  //隐藏内置的缩放控件
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDefaultTextEncodingName("utf-8");//设置编码格式
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAppCacheEnabled(true);
        // 1024 × 1024 × 10 = 10,485,760 bytes, i.e. 10 MiB.
        webSettings.setAppCacheMaxSize(1024 * 1024 * 10);
        webSettings.setDatabaseEnabled(true);

        // The database and the app cache share one folder under the app's private files directory.
        String appCachePath = getFilesDir() + "/" + "webcache";
        webSettings.setDatabasePath(appCachePath);
        webSettings.setAppCachePath(appCachePath);
        webSettings.setAllowFileAccess(true);
        webView.getSettings().setLoadWithOverviewMode(true);

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // Real progress below 95 is not written while the bar is visible, which leaves the
                // Timer's slower count in charge. For example, 60 leaves the bar unchanged, 96
                // sets it to 96, and 98 hides it.
                if (newProgress >= 95) {
                    if (progressBar != null) {
                        progressBar.setProgress(newProgress);
                    }
                }
                if (newProgress >= 98) {
                    if (progressBar != null) {
                        progressBar.setVisibility(View.GONE);
                    }
                } else {
                    // A bar hidden by an earlier page reappears, showing the current value, once
                    // reported progress is below 98 again.
                    if (progressBar != null && progressBar.getVisibility() == View.GONE) {
                        progressBar.setVisibility(View.VISIBLE);
                        progressBar.setProgress(newProgress);
                    }
                }
                // Fires on every progress report of 98 or more, so subclasses may see it more than
                // once per page.
                if (newProgress >= 98) {
                    onProgressFinished();
                }
            }

            @Override
            public void onReachedMaxAppCacheSize(long requiredStorage, long quota, WebStorage.QuotaUpdater quotaUpdater) {
                super.onReachedMaxAppCacheSize(requiredStorage, quota, quotaUpdater);
                // Doubles the quota each time the limit is reached; for example, a 10 MiB quota
                // becomes 20 MiB.
                quotaUpdater.updateQuota(quota * 2);
            }
        });
        webView.setWebViewClient(new WebClient());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        // Stops a running progress Timer so its thread stops writing to the bar once the activity
        // is gone.
        Timer timer = progressTimer;
        if(timer != null){
            timer.cancel();
            progressTimer = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            // With loadCount at 3, back goes to the previous page and leaves 2; at 1 the activity
            // finishes even if the WebView still has history. Back is always consumed by returning
            // true.
            if (webView.canGoBack() && loadCount > 1) {
                loadCount--;
                webView.goBack();
            } else {
                finish();
            }
        } else {
            return super.onKeyDown(keyCode, event);
        }
        return true;
    }

    private class WebClient extends WebViewClient {
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // The first page start only clears firstLoad, so loadCount and currentUrl stay
            // unchanged and onPageStart is not called for it.
            if (firstLoad) {
                firstLoad=false;
            } else {
                loadCount++;
                currentUrl = url;
                onPageStart(view, url);

            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);

            // A blank page replaces the WebView's own error page before the view is hidden behind
            // noDataLayout.
            webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            webView.setVisibility(View.GONE);
            noDataLayout.setVisibility(View.VISIBLE);
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
            // The retry listener restores the WebView and restarts the simulated progress but
            // reloads nothing itself; onRetry is where a subclass loads the page again.
            showLoadError(new View.OnClickListener() {
                              @Override
                              public void onClick(View v) {
                                  noDataLayout.setVisibility(View.GONE);
                                  startProgress();
                                  webView.setVisibility(View.VISIBLE);
                                  onRetry();
                              }
                          }, ""
            );
            onLoadError();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning false lets the WebView load every link itself.
            return false;
        }
    }

    public void onRetry(){

    }

    public void startProgress(){
        if ( progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setProgress(0);
            progressBar.setMax(100);
            // Ticks every 60 ms, so climbing from 0 to 95 takes about 95 × 60 = 5.7 s. A timer
            // still running from an earlier start is stopped first.
            if (progressTimer != null) {
                progressTimer.cancel();
            }
            // Timer runs the task on its own background thread, every 60 ms, starting immediately.
            progressTimer = new Timer();
            progressTimer.schedule(new ProgressTask(), 0, 60);
        }

    }

    /**
     * Adds one to its own counter on each tick and writes it to the bar. It stops the Timer once
     * the counter reaches 95, or once the bar already shows 95 or more (for instance after the
     * WebChromeClient has written real progress).
     */
    public class ProgressTask extends TimerTask {
        int progress = 0;
        @Override
        public void run() {
            if(progress >= 95 || (progressBar != null && progressBar.getProgress() >= 95)){
                if(progressTimer != null){
                    progressTimer.cancel();
                    progressTimer = null;
                }
            }else if(progressBar != null && progressBar.getProgress() < 95){
                progress = progress + 1;
                progressBar.setProgress(progress);
            }
        }
    }

    public void onProgressFinished() {
    }

    public void onLoadError() {
    }

    public void onPageStart(WebView webView, String url) {
    }



    /**
     * Shows the error texts and the retry button; with a null listener, the button keeps any click
     * handler it had before.
     */
    public void showLoadError(final View.OnClickListener onClickRetry, String s) {
        TextView textTips = (TextView) findViewById(R.id.msg_tips_tv);
        TextView textDetail = (TextView) findViewById(R.id.msg_detail_tv);
        TextView textDo = (TextView) findViewById(R.id.do_tv);
        LinearLayout btnDo = (LinearLayout) findViewById(R.id.do_layout);

        textTips.setVisibility(View.VISIBLE);
        textDetail.setVisibility(View.VISIBLE);
        textDo.setVisibility(View.VISIBLE);
        btnDo.setVisibility(View.VISIBLE);

        textTips.setText("界面加载失败！");
        textDetail.setText("请稍后");
        textDo.setText("重试");

        if (onClickRetry != null) {
            btnDo.setOnClickListener(onClickRetry);
        }

    }
}
