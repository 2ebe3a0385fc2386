/*
 * Backs a sticky-header country list with the hot countries first and the full list after them. A
 * position below hotCountries.size() indexes hotCountries, and any other position indexes
 * countries at position minus that size. Header ids and sections use the upper-case first letter
 * of a name's pinyin, '#' when that letter is not A–Z, and -2 for the hot block. setData swaps
 * both lists, then either notifies at once or sorts them by section letter on a worker thread. In
 * the sorting case, the lists are refilled on the handler's thread and a message is sent.
 */
package com.raltetec.globalcard.moudle.setting.adapter;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.raltetec.globalcard.R;
import com.raltetec.globalcard.apigw.response.CountryCodeEntity;
import com.raltetec.globalcard.util.LocaleUtils;
import com.raltetec.globalcard.util.PinyinUtils;
import com.raltetec.globalcard.moudle.MyApplication;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class CountryCodeAdapter extends BaseAdapter implements SectionIndexer, StickyListHeadersAdapter {
    private Context context;

    private List<CountryCodeEntity> hotCountries;
    private List<CountryCodeEntity> countries;
    private Map<Integer, Integer> positionCache;
    private boolean showCountryCode = true;
    private Handler handler;

    public CountryCodeAdapter(Context context, Handler handler, boolean showCountryCode) {
        this.context = context;
        this.showCountryCode = showCountryCode;
        this.positionCache = new HashMap<Integer, Integer>();
        this.hotCountries = new ArrayList<CountryCodeEntity>();
        this.countries = new ArrayList<CountryCodeEntity>();
        this.handler = handler;
    }

    /**
     * Pinyin "zhongguo" gives 'Z', and a pinyin starting with a digit gives '#'. A null or empty
     * name gives '#' without calling PinyinUtils.
     */
    public char getSectionChar(String country) {
        char result = '#';
        if (!TextUtils.isEmpty(country)) {
            String pinyin = PinyinUtils.toPinyin(country).toUpperCase();
            String firstChar = pinyin.substring(0, 1);
            if (firstChar.matches("[A-Z]")) {
                result = pinyin.charAt(0);
            }
        }
        return result;
    }

    @Override
    public long getHeaderId(int position) {
        if (position < hotCountries.size()) {
            // All hot countries share one header id, -2. Letter headers use the char code, such as
            // 65 for 'A', so the two never clash.
            return -2;
        } else {
            CountryCodeEntity country = countries.get(position - hotCountries.size());
            return getSectionChar(country.name);
        }
    }

    @Override
    public View getHeaderView(int position, View view, ViewGroup viewGroup) {
        HeaderViewHolder headerViewHolder;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.country_sticky_header_layout, null);
            headerViewHolder = new HeaderViewHolder();
            view.setTag(headerViewHolder);
        } else {
            headerViewHolder = (HeaderViewHolder) view.getTag();
        }
        headerViewHolder.text = (TextView) view.findViewById(R.id.tv_key_word);
        if (position < hotCountries.size()) {
            headerViewHolder.text.setText(context.getString(R.string.hot_country));
        } else {
            CountryCodeEntity country = countries.get(position - hotCountries.size());
            headerViewHolder.text.setText(getSectionChar(country.name) + "");
        }
        return view;
    }

    public List<CountryCodeEntity> getHotCountries() {
        return hotCountries;
    }

    /**
     * Pinyin is filled only when the device's currency numeric code is 344 or 156, the entity has
     * no pinyin and its name is non-empty. An existing pinyin is never overwritten.
     */
    public void fillPinyin(CountryCodeEntity entity) {
        int device = LocaleUtils.getCurrencyNumeric(MyApplication.getContext());
        if ((device == 344 || device == 156) && TextUtils.isEmpty(entity.pinyin) && !TextUtils.isEmpty(entity.name)) {
            entity.pinyin = PinyinUtils.toPinyin(entity.name);
        }
    }

    public void sortByPinyin(List<CountryCodeEntity> entities) {
        // Order depends only on the section letter, and Collections.sort is stable, so names with
        // the same letter keep their input order. Pinyin is filled as a side effect of comparing,
        // so an entity that is never compared, such as the only item in a list, gets no pinyin
        // here.
        Collections.sort(entities, new Comparator<CountryCodeEntity>() {
            @Override
            public int compare(CountryCodeEntity lhs, CountryCodeEntity rhs) {
                char theLeftChar = getSectionChar(lhs.name);
                char theRightChar = getSectionChar(rhs.name);
                fillPinyin(lhs);
                fillPinyin(rhs);
                // Both values are chars, so the difference fits in an int. For example, 'A' minus
                // 'C' is -2.
                return theLeftChar - theRightChar;
            }
        });
    }

    public void setData(List<CountryCodeEntity> countries, List<CountryCodeEntity> hotCountries, boolean needSort) {
        positionCache.clear();
        // Null input becomes an empty list, so getCount and the position lookups can rely on
        // non-null lists.
        this.hotCountries = hotCountries != null ? hotCountries : new ArrayList<CountryCodeEntity>();
        this.countries = countries != null ? countries : new ArrayList<CountryCodeEntity>();
        if (needSort) {
            // Sorting runs off the UI thread on copies, which are put back into the given lists on
            // the handler's thread; the handler is told when it is done.
            final List<CountryCodeEntity> hotTarget = this.hotCountries;
            final List<CountryCodeEntity> target = this.countries;
            final List<CountryCodeEntity> sortedHot = new ArrayList<CountryCodeEntity>(hotTarget);
            final List<CountryCodeEntity> sorted = new ArrayList<CountryCodeEntity>(target);
            // Sorting works on copies, and the given lists change only inside the posted runnable,
            // on the handler's thread. This branch does not call notifyDataSetChanged, so the
            // message sent there is the only signal that the data changed.
            new Thread() {
                @Override
                public void run() {
                    super.run();
                    sortByPinyin(sortedHot);
                    sortByPinyin(sorted);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            hotTarget.clear();
                            hotTarget.addAll(sortedHot);
                            target.clear();
                            target.addAll(sorted);
                            handler.sendEmptyMessage(268435505);
                        }
                    });
                }
            }.start();
        } else {
            super.notifyDataSetChanged();
        }

    }

    public String getCountryCode(int pos) {
        CountryCodeEntity entity = null;
        // "+86" is returned when the position lies outside both lists, because the lookup
        // exception is swallowed. An entity with a null cc returns null.
        String countryCode = "+86";
        try {
            if (pos < hotCountries.size()) {
                entity = hotCountries.get(pos);
            } else {
                entity = countries.get(pos - hotCountries.size());

            }
            countryCode = entity.cc;
        } catch (Exception e) {
            // ignore it
        }
        return countryCode;
    }

    public List<CountryCodeEntity> getCountries() {
        return countries;
    }

    public String getCountryName(int pos) {
        CountryCodeEntity entity = null;
        // An empty string is returned for a position outside both lists.
        String name = "";
        try {
            if (pos < hotCountries.size()) {
                entity = hotCountries.get(pos);
            } else {
                entity = countries.get(pos - hotCountries.size());

            }
            name = entity.name;
        } catch (Exception e) {
            // ignore it
        }
        return name;
    }

    @Override
    public int getCount() {
        return countries.size() + hotCountries.size();
    }

    @Override
    public Object getItem(int position) {
        if (position < hotCountries.size()) {
            return hotCountries.get(position);
        } else {
            return countries.get(position - hotCountries.size());
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getPositionForSection(int section) {
        // Only the non-hot part is scanned, comparing each name's section char code with section.
        // For example, section 66 ('B') returns the first B country's list position, and no match
        // returns -1.
        for (int i = hotCountries.size(); i < getCount(); i++) {
            CountryCodeEntity country = countries.get(i - hotCountries.size());
            if (getSectionChar(country.name) == section) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int getSectionForPosition(int position) {
        if (position < hotCountries.size()) {
            // Matches getHeaderId, so every hot country reports the same section, -2.
            return -2;
        } else {
            CountryCodeEntity country = countries.get(position - hotCountries.size());
            return getSectionChar(country.name);
        }
    }

    @Override
    public Object[] getSections() {
        return null;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        ItemViewHolder itemViewHolder = null;
        if (view == null) {
            view = LayoutInflater.from(this.context).inflate(R.layout.country_code_item_layout, null);
            itemViewHolder = new ItemViewHolder();
            itemViewHolder.nameText = (TextView) view.findViewById(R.id.tv_country);
            itemViewHolder.codeText = (TextView) view.findViewById(R.id.tv_country_name);
            view.setTag(itemViewHolder);
        } else {
            itemViewHolder = (ItemViewHolder) view.getTag();
        }
        CountryCodeEntity entity = null;
        if (position < hotCountries.size()) {
            entity = hotCountries.get(position);
        } else {
            entity = countries.get(position - hotCountries.size());

        }
        itemViewHolder.nameText.setText(
                entity.name);

        // Since showCountryCode is fixed per adapter, a recycled view never needs its code view
        // made visible again.
        if (showCountryCode) {
            itemViewHolder.codeText.setText(
                    entity.cc);
        } else {
            itemViewHolder.codeText.setVisibility(View.GONE);
        }
        return view;
    }

    class ItemViewHolder {
        TextView nameText;
        TextView codeText;
    }

    class HeaderViewHolder {
        TextView text;
    }
}
