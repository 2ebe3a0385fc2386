/*
 * Shows a list of area rows in a RecyclerView, mixing title rows and content rows. Each AreaItem
 * names its own row kind through viewType: onCreateViewHolder inflates the title layout for 0 and
 * the content layout for any other value. onBindViewHolder then fills the title text or the
 * content text, according to the holder it receives.
 */
package com.raltetec.globalcard.moudle.setting.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.raltetec.globalcard.R;

import java.util.ArrayList;

public class AreaAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Stored as passed in; a null list shows no rows.
     */
    private final ArrayList<AreaItem> items;

    public static class AreaItem {
        public String title;
        public String content;
        public int viewType;
    }

    public AreaAdapter(ArrayList<AreaItem> items) {
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The item's own viewType decides the row kind, so it must be 0 for a title and any other
        // value for content.
        return items.get(position).viewType;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        AreaItem item = items.get(position);
        // Only the field matching the holder kind is read; a title row ignores content, and a
        // content row ignores title.
        if (holder instanceof TitleViewHolder) {
            ((TitleViewHolder)holder).titleView.setText(item.title);
        } else if (holder instanceof ContentViewHolder) {
            ((ContentViewHolder)holder).contentView.setText(item.content);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        View view;
        if (viewType == 0) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.area_item_title, parent, false);
            holder = new TitleViewHolder(view);
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.area_item_content, parent, false);
            holder = new ContentViewHolder(view);
        }
        return holder;
    }

    static class TitleViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;

        public TitleViewHolder(View rootView) {
            super(rootView);
            titleView = (TextView) rootView.findViewById(R.id.operator_item_title);
        }
    }

    static class ContentViewHolder extends RecyclerView.ViewHolder {
        TextView contentView;

        public ContentViewHolder(View rootView) {
            super(rootView);
            contentView = (TextView) rootView.findViewById(R.id.area_item_content);
        }
    }
}
