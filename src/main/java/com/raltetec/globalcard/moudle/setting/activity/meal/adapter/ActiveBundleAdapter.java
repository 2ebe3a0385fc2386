/*
 * Feeds a ListView with the user's active data bundles. setBundles replaces the rows and
 * appendBundles adds the next page, and both refresh the list. getView reuses row views through a
 * cached ViewHolder and picks the locale's name and description with localValue. It also formats
 * the end time and binds the two buttons to the listener given at construction.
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
import com.raltetec.globalcard.apigw.entity.ActiveDataBundle;
import com.raltetec.globalcard.apigw.entity.DialectInfo;
import com.raltetec.globalcard.apigw.entity.LangInfo;
import com.raltetec.globalcard.util.DateUtils;
import com.raltetec.globalcard.util.LocaleUtils;
import com.raltetec.globalcard.util.StringUtils;
import com.raltetec.globalcard.util.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter for the bundles in use. Each row shows the name and description for the current
 * locale, the end time, a re-buy button (location) and a customer service button.
 */
public class ActiveBundleAdapter extends BaseAdapter {

    public interface ActiveBundleListener {
        void onLocationClick(ActiveDataBundle bundle);

        void onServiceClick(ActiveDataBundle bundle);
    }

    /**
     * Starts empty, so getCount is 0 before the first setBundles.
     */
    private List<ActiveDataBundle> bundles = new ArrayList<>();
    private Context context;
    private ActiveBundleListener listener;

    public ActiveBundleAdapter(Context context, ActiveBundleListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void setBundles(List<ActiveDataBundle> bundles) {
        // Copies the caller's list, so later changes to it don't change the rows. A null argument
        // throws.
        this.bundles = new ArrayList<>(bundles);
        notifyDataSetChanged();
    }

    public void appendBundles(List<ActiveDataBundle> bundles) {
        // Adds to the current list, so the rows accumulate page by page. A null argument throws.
        this.bundles.addAll(bundles);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return bundles.size();
    }

    @Override
    public Object getItem(int i) {
        return bundles.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so ids change whenever the list is replaced.
        return i;
    }

    private static class ViewHolder {
        TextView nameText;
        TextView introText;
        TextView expireText;
        Button locationButton;
        Button serviceButton;
    }

    /** The entry for the current locale country, else the first one, else null. */
    private DialectInfo localValue(List<DialectInfo> values) {
        if (values == null || values.isEmpty()) {
            return null;
        }
        // indexOf compares with equals against a probe built only from the locale country, so the
        // match depends on DialectInfo's equals. For example, with [A, B] where only B matches, i
        // is 1 and B is returned; with no match, i is -1 and A is returned.
        int i = values.indexOf(new DialectInfo(new LangInfo(LocaleUtils.getLocaleCountry(context))));
        return values.get(i > -1 ? i : 0);
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        // A null view means there is no row to reuse: inflate one and keep its child views in the
        // tag. Otherwise the cached holder is reused.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.adapter_active, viewGroup, false);
            holder = new ViewHolder();
            holder.nameText = (TextView) view.findViewById(R.id.adapter_active_name);
            holder.introText = (TextView) view.findViewById(R.id.adapter_active_intro);
            holder.expireText = (TextView) view.findViewById(R.id.adapter_active_expireTime);
            holder.locationButton = (Button) view.findViewById(R.id.adapter_active_locationBtn);
            holder.serviceButton = (Button) view.findViewById(R.id.adapter_active_serviceBtn);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // Declared final so the click listeners below capture this row's bundle.
        final ActiveDataBundle bundle = bundles.get(i);
        DialectInfo name = localValue(bundle.name);
        // Every text field is set on both branches so a reused row never keeps text from its
        // previous bundle.
        holder.nameText.setText(name == null ? "" : name.value);
        DialectInfo intro = localValue(bundle.desc);
        // A description with the <link> marker links to the bundle's area page, as in the other tabs.
        if (intro != null && StringUtils.isNotEmpty(intro.value) && intro.value.indexOf("<link>") >= 0) {
            Utils.bindAreaLink(context, intro.value, holder.introText, true);
        } else {
            holder.introText.setText(intro == null ? "" : intro.value);
        }
        if (StringUtils.isNotEmpty(bundle.bundleEndTime)) {
            // The stored end time is parsed as yyyyMMddHHmmss and shown as yyyy.MM.dd HH:mm:ss
            // after DateUtils.convertTimeZone. An empty end time clears the field.
            holder.expireText.setText(context.getResources().getString(R.string.myreal_expiretime) + DateUtils.convertTimeZone(bundle.bundleEndTime, "yyyyMMddHHmmss", "yyyy.MM.dd HH:mm:ss"));
        } else {
            holder.expireText.setText("");
        }
        // Listeners are replaced on every bind; otherwise a reused row's buttons would still
        // report the bundle it showed before.
        holder.locationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is not checked for null, so the constructor must be given one.
                listener.onLocationClick(bundle);
            }
        });
        holder.serviceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onServiceClick(bundle);
            }
        });
        return view;
    }
}
