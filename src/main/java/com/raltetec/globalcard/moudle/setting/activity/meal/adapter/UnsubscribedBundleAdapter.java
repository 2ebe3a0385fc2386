/*
 * Lists a user's data bundles in a ListView. Each row shows the bundle's name and description in
 * the device's locale when one is available, the remaining count, an expiry time and a buy button.
 * Rows are recycled through a ViewHolder kept in the view's tag. Each bind attaches a new click
 * listener that reports that row's bundle to BundleBuyListener. setBundles replaces the list and
 * appendBundles extends it.
 */
package com.raltetec.globalcard.moudle.setting.activity.meal.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.raltetec.globalcard.R;
import com.raltetec.globalcard.apigw.entity.DialectInfo;
import com.raltetec.globalcard.apigw.entity.LangInfo;
import com.raltetec.globalcard.apigw.entity.UserDateBundle;
import com.raltetec.globalcard.util.DateUtils;
import com.raltetec.globalcard.util.LocaleUtils;
import com.raltetec.globalcard.util.StringUtils;
import com.raltetec.globalcard.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class UnsubscribedBundleAdapter extends BaseAdapter {
    /**
     * Holds the very list passed to setBundles, so appendBundles adds into the caller's list.
     */
    private List<UserDateBundle> bundles;
    private Context context;
    private BundleBuyListener listener;

    public UnsubscribedBundleAdapter(Context context, BundleBuyListener listener){
        this.context = context;
        this.listener = listener;
        bundles = new ArrayList<>();
    }

    /**
     * The list must not be null, because its size is printed before the redraw.
     */
    public void setBundles(List<UserDateBundle> bundles){
        this.bundles = bundles;
        System.out.println("size=" + bundles.size());
        notifyDataSetChanged();
    }

    /**
     * Appends in place and redraws; the call does nothing while no list is held.
     */
    public void appendBundles(List<UserDateBundle> bundles){
        if(this.bundles != null){
            this.bundles.addAll(bundles);
            notifyDataSetChanged();
        }

    }

    @Override
    public int getCount() {
        return bundles == null ? 0 : bundles.size();
    }

    @Override
    public Object getItem(int i) {
        return bundles.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    /**
     * Caches a row's views in the row's tag so recycled rows skip findViewById.
     */
    public class ViewHolder{
        TextView nameText;
        TextView introText;
        TextView countText;
        TextView expireText;
        Button buyButton;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        ViewHolder holder = null;

        if(view == null){
            holder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.adapter_unsue,null);
            holder.nameText = (TextView) view.findViewById(R.id.adpter_unsue_name);
            holder.introText = (TextView) view.findViewById(R.id.adpter_unsue_intro);
            holder.countText = (TextView) view.findViewById(R.id.adpter_unsue_tc_count);
            holder.buyButton = (Button) view.findViewById(R.id.adpter_unsue_buyBtn);
            holder.expireText = (TextView) view.findViewById(R.id.adpter_unsue_expireTime);
            view.setTag(holder);
        }else {
            holder = (ViewHolder)view.getTag();
        }

        // Both name and bundleDesc need at least one entry, since the first entry is used when no
        // locale entry matches.
        final UserDateBundle bundle = bundles.get(i);
        List<DialectInfo> names = bundle.name;
        List<DialectInfo> intros= bundle.bundleDesc;
        LangInfo langInfo = new LangInfo(LocaleUtils.getLocaleCountry(context));
        DialectInfo localLangInfo = new DialectInfo(langInfo);
        // indexOf finds entries through DialectInfo.equals, comparing them with an entry built
        // from the device locale's country.
        int introIndex = intros.indexOf(localLangInfo);
        if(introIndex > -1) {
            DialectInfo intro = intros.get(introIndex);

            // A localized description containing <link> goes through Utils.bindAreaLink; other
            // descriptions and the fallback entry are set as plain text.
            if(StringUtils.isNotEmpty(intro.value) && (intro.value.indexOf("<link>") >= 0)) {
                Utils.bindAreaLink(context,intro.value,holder.introText,true);
            }else {
                holder.introText.setText(intro.value);
            }
        }else {
            DialectInfo intro = intros.get(0);
            holder.introText.setText(intro.value);
        }

        int nameIndex = names.indexOf(localLangInfo);
        if(nameIndex > -1){
            DialectInfo name = names.get(nameIndex);
            holder.nameText.setText(name.value);
        }else {
            DialectInfo name = names.get(0);
            holder.nameText.setText(name.value);
        }

        // Shows the remaining amount; for example, 3 left shows "x3".
        holder.countText.setText("x" + bundle.remainAmount);
        if(StringUtils.isNotEmpty(bundle.expireTime)){
            // expireTime is read as yyyyMMddHHmmss and shown as yyyy.MM.dd HH:mm:ss after the
            // expiry label; an empty value clears the text so a recycled row shows no old time.
            holder.expireText.setText(context.getResources().getString(R.string.myreal_expiretime) + DateUtils.convertTimeZone(bundle.expireTime, "yyyyMMddHHmmss", "yyyy.MM.dd HH:mm:ss"));
        }else {
            holder.expireText.setText("");
        }

        // The listener is set on every bind; otherwise a recycled view would report the bundle of
        // an earlier row.
        holder.buyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onBuyClick(bundle);
            }
        });

        return view;
    }
}
