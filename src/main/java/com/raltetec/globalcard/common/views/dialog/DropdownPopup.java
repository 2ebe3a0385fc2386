/*
 * Drop-down list of the regions in R.array.address_regions, shown beneath an anchor view. A tap
 * reports the position and string of the chosen row to the listener, then closes the popup. The
 * popup takes focus and closes on outside touches.
 */
package com.raltetec.globalcard.common.views.dialog;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.raltetec.globalcard.R;

/**
 * 国家/地区下拉框: 0 中国内地 (Mainland China), 1 香港 (Hong Kong)。
 */
public class DropdownPopup extends PopupWindow {

    public interface OnItemSelectedListener {
        void onItemSelected(int position, String item);
    }

    /**
     * Optional; when null, a tap only closes the popup.
     */
    private OnItemSelectedListener itemSelectedListener;

    public DropdownPopup(Context context) {
        super(context);
        // Final so the click handler can map a position back to its string; the adapter shows the
        // same array, so indices line up.
        final String[] items = context.getResources().getStringArray(R.array.address_regions);
        ListView list = (ListView) LayoutInflater.from(context).inflate(R.layout.popup_dropdown, null);
        list.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, items));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (itemSelectedListener != null) {
                    itemSelectedListener.onItemSelected(position, items[position]);
                }
                dismiss();
            }
        });
        setContentView(list);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Gives the popup a fully transparent, non-null background, which PopupWindow uses to
        // handle outside touches.
        setBackgroundDrawable(new ColorDrawable(0));
        setFocusable(true);
        setOutsideTouchable(true);
    }

    public void showAnchor(View anchor) {
        // An anchor that has not been laid out yet reports width 0, so the popup falls back to
        // wrap content instead of zero width.
        setWidth(anchor.getWidth() > 0 ? anchor.getWidth() : ViewGroup.LayoutParams.WRAP_CONTENT);
        showAsDropDown(anchor);
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.itemSelectedListener = listener;
    }
}
