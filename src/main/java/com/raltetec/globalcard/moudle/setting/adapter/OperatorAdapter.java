/*
 * RecyclerView adapter for a flat list of OperatorInfo rows. Each row's type picks its layout: 0
 * gives a title row with the operator name, and any other value gives a content row with country,
 * labelled name and labelled APN. getItemViewType hands type to onCreateViewHolder, and
 * onBindViewHolder fills whichever holder it gets from the row at that position. The list
 * reference is stored as given, so changes to it appear only after the caller notifies the
 * adapter.
 */
package com.raltetec.globalcard.moudle.setting.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.raltetec.globalcard.R;

import java.util.ArrayList;

public class OperatorAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final ArrayList<OperatorInfo> operators;

    public OperatorAdapter(ArrayList<OperatorInfo> operators) {
        this.operators = operators;
    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows. The other methods index the list directly and are only
        // reached for positions below this count.
        return operators == null ? 0 : operators.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Only 0 selects the title layout. Any other value, such as 1 or 5, gets the content
        // layout.
        return operators.get(position).type;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        OperatorInfo operator = operators.get(position);
        // The holder's class, not the row's type, decides which fields are filled. A holder of
        // neither class is left as it is.
        if (holder instanceof OperatorTitleHolder) {
            ((OperatorTitleHolder) holder).titleText.setText(operator.operatorName);
        } else if (holder instanceof OperatorContentHolder) {
            ((OperatorContentHolder) holder).countryText.setText(operator.country);
            ((OperatorContentHolder) holder).nameText.setText(holder.itemView.getContext().getString(R.string.operators_name_label) + operator.operatorName);
            ((OperatorContentHolder) holder).apnText.setText(holder.itemView.getContext().getString(R.string.operators_apn) + operator.apn);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        // Layouts are inflated with attachToRoot false, because RecyclerView attaches the item
        // view itself.
        if (viewType == 0) {
            View convertView = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.operator_item_title, parent, false);
            holder = new OperatorTitleHolder(convertView);
        } else {
            View convertView = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.operator_item_content, parent, false);
            holder = new OperatorContentHolder(convertView);
        }
        return holder;
    }

    static class OperatorTitleHolder extends RecyclerView.ViewHolder {
        TextView titleText;

        public OperatorTitleHolder(View view) {
            super(view);
            titleText = (TextView) view.findViewById(R.id.operator_item_title);
        }
    }

    static class OperatorContentHolder extends RecyclerView.ViewHolder {
        TextView countryText;
        TextView nameText;
        TextView apnText;
        ImageView iconView;

        public OperatorContentHolder(View view) {
            super(view);
            countryText = (TextView) view.findViewById(R.id.operator_item_country);
            nameText = (TextView) view.findViewById(R.id.operator_item_name);
            apnText = (TextView) view.findViewById(R.id.operator_item_apn);
            iconView = (ImageView) view.findViewById(R.id.iv_country_icon);
        }
    }

    public static class OperatorInfo {
        public int type; // 0: title, 1: content
        public String country;
        public String operatorName;
        public String apn;
    }
}
