/*
 * General helpers: a currency index from the locale, two-decimal money text, a link rendered into
 * a TextView from a tagged span that opens AreaActivity, a network check, and the screen height.
 * The last two take the application context from MyApplication.
 */
package com.raltetec.globalcard.util;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.raltetec.globalcard.apigw.entity.AreaInfo;
import com.raltetec.globalcard.moudle.MyApplication;
import com.raltetec.globalcard.moudle.setting.activity.AreaActivity;

public class Utils {

    public static int getCurrencyIndex(Context context) {
        // "HKD" maps to 1, "CHY" maps to 0, and "USD" as well as any other code or null stays at
        // 2.
        int currencyIndex = 2;
        // 获取货币
        String currency = LocaleUtils.getLocaleCurrencyCode(context);
        if ("HKD".equals(currency)) {
            currencyIndex = 1;
        } else if ("CHY".equals(currency)) {
            currencyIndex = 0;
        } else if ("USD".equals(currency)) {
            currencyIndex = 2;
        }
        return currencyIndex;
    }

    /**
     * 格式化金额，至小数点后2位，不足则补零
     * @param money 金额
     * @return 格式化后的内容
     */
    public static String formatMoney(double money) {
        // 3.5 becomes "3.50". The default locale is used, so the decimal separator follows the
        // device's language.
        return String.format("%.2f", money);
    }

    public static void bindAreaLink(final Context context, String text, TextView textView, boolean isLink) {
        // text must contain both <link> and </link>, otherwise indexOf returns -1 and
        // substring throws. 6 and 7 are the tag lengths: this cut takes only the JSON between the
        // tags, and the next takes the whole tagged span.
        String linkContent = text.substring(text.indexOf("<link>") + 6, text.indexOf("</link>"));
        final AreaInfo areaInfo = new Gson().fromJson(linkContent, AreaInfo.class);
        String link = text.substring(text.indexOf("<link>"), text.indexOf("</link>") + 7);
        // With a null result or an empty title the TextView is left unchanged.
        if (areaInfo != null && !TextUtils.isEmpty(areaInfo.getTitle())) {
            text = text.replace(link, (isLink ? "<font color=\"#00bbff\">" : "") + areaInfo.getTitle() + (
                isLink ? "</font>" : ""));
            // Done after the link replacement because Html.fromHtml ignores raw newlines, so they
            // are turned into <br /> first.
            text = text.replace("\n", "<br />");
            Spanned spanned = Html.fromHtml(text);
            textView.setText(spanned);
        }
        // The listener is attached even when areaInfo is null, in which case the extra passed on
        // is null.
        if (isLink) {
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, AreaActivity.class);
                    intent.putExtra("areaInfo", areaInfo);
                    // Starting an activity from a context that is not an Activity, without
                    // FLAG_ACTIVITY_NEW_TASK, throws, so the context passed in should be an
                    // Activity.
                    context.startActivity(intent);
                }
            });
        }
    }

    public static boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager)appContext().getSystemService(
            Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
        // No active network gives false. Otherwise the network must be both available and
        // connected.
        return (activeNetInfo != null) ? (activeNetInfo.isAvailable() && activeNetInfo.isConnected()) : false;
    }

    public static int getScreenHeight() {
        // Height in pixels, as reported by the current display metrics.
        return MyApplication.getAppContext().getResources().getDisplayMetrics().heightPixels;
    }

    private static Context appContext() {
        return MyApplication.getAppContext();
    }

}
