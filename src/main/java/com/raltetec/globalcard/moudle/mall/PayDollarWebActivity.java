/*
 * Runs one order's card payment in a WebView and passes the outcome back as an activity result.
 * onCreate stores the order id and presets the result, then onRetry loads the payment URL.
 * onPageStart checks every navigation against the return URL; on a match it records the outcome
 * and closes the screen.
 */
package com.raltetec.globalcard.moudle.mall;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;

import com.raltetec.globalcard.R;
import com.raltetec.globalcard.base.WebActivity;

/**
 * Card payment page of one order, started by CardPayActivity for result 1001 with "type", "amount"
 * and "orderId". The page sends the browser to paydollar_return_url followed by "success", "fail"
 * or "cancel"; that word goes back as "result" with RESULT_OK, together with "orderId". Leaving
 * the page earlier returns "cancel".
 */
public class PayDollarWebActivity extends WebActivity {

    private String orderId;

    private void setPayResult(String result) {
        Intent data = new Intent();
        data.putExtra("result", result);
        data.putExtra("orderId", orderId);
        setResult(RESULT_OK, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_dollar_web);
        setBackButtonVisible(true);
        Intent intent = getIntent();
        String type = intent.getStringExtra("type");
        orderId = intent.getStringExtra("orderId");
        setTextById(R.id.tv_title, type);
        // Setting the result before anything loads means any early exit already returns an answer
        // that carries the order id.
        setPayResult("cancel");
        initWebView();
        startProgress();
        onRetry();
    }

    @Override
    public void onRetry() {
        Intent intent = getIntent();
        // The format arguments fill the resource's placeholders in order: the encoded order id,
        // the amount (0 when the extra is missing), the encoded type and the encoded return URL. A
        // retry reloads the same URL.
        webView.loadUrl(getString(R.string.paydollar_pay_url, Uri.encode(orderId),
                intent.getDoubleExtra("amount", 0), Uri.encode(intent.getStringExtra("type")),
                Uri.encode(getString(R.string.paydollar_return_url))));
    }

    @Override
    public void onPageStart(WebView view, String url) {
        String returnUrl = getString(R.string.paydollar_return_url);
        if (url != null && url.startsWith(returnUrl)) {
            // The text after the prefix is the outcome; for example, the prefix followed by "fail"
            // gives "fail". Any other suffix keeps the preset "cancel", and the page still closes.
            String result = url.substring(returnUrl.length());
            if ("success".equals(result) || "fail".equals(result)) {
                setPayResult(result);
            }
            finish();
        }
    }
}
