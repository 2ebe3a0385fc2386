/*
 * Feeds an AdapterView list with consignee addresses, one row per entry in the list given to
 * setAddresses. getView reuses a recycled row through the ViewHolder kept in its tag, then writes
 * the name, phone, full address and post code. Each field whose data is empty is cleared so that
 * no text from an earlier address stays on a reused row. The list is held by reference:
 * setAddresses stores the caller's list and getAddresses returns that same list.
 */
package com.raltetec.globalcard.moudle.setting.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.raltetec.globalcard.R;
import com.raltetec.globalcard.apigw.entity.Address;
import com.raltetec.globalcard.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class AddressAdapter extends BaseAdapter {

    private LayoutInflater inflater;

    /**
     * Starts empty so getCount works before setAddresses; getItem and getView expect position to
     * lie within its size.
     */
    List<Address> addresses = new ArrayList<>();

    public AddressAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    public List<Address> getAddresses() {
        return addresses;
    }

    /**
     * The caller's list is kept as is, not copied, and the view is told to redraw at once.
     */
    public void setAddresses(List<Address> addresses) {
        this.addresses = addresses;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return addresses.size();
    }

    @Override
    public Object getItem(int position) {
        return addresses.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the id, so an id does not follow its address when the list
        // changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AddressViewHolder viewHolder;
        if (convertView == null) {
            // Inflated without a parent, so the row root's layout parameters from the XML are not
            // applied.
            convertView = inflater.inflate(R.layout.item_select_address, null);
            viewHolder = new AddressViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (AddressViewHolder) convertView.getTag();
        }

        Address address = addresses.get(position);
        if (address != null) {
            if (StringUtils.isNotEmpty(address.consigneeName)) {
                viewHolder.name.setText(address.consigneeName);
            } else {
                viewHolder.name.setText("");
            }
            // The phone line is shown only when both the number and the country code are present;
            // otherwise it is cleared, as a recycled row may still hold another address's phone.
            if (!TextUtils.isEmpty(address.consigneeTelephone) && !TextUtils.isEmpty(address.consigneeTelephoneCountry)) {
                String phoneCountry = address.consigneeTelephoneCountry;
                String phone = address.consigneeTelephone;
                // When the stored number already starts with the country code, that code is
                // dropped once so it is not shown twice: country "44" with phone "4412345" shows
                // "+4412345", and so does phone "12345". A number no longer than the code, such as
                // "44" with "44", shows "+4444".
                if (StringUtils.isNotEmpty(phoneCountry) && StringUtils.isNotEmpty(phone) && phoneCountry.length() < phone.length()) {
                    if (phoneCountry.equals(phone.substring(0, address.consigneeTelephoneCountry.length()))) {
                        // replaceFirst treats the code as a regular expression; for plain digits
                        // it removes the leading match found by the check above.
                        viewHolder.addressDetail.setText("+" + address.consigneeTelephoneCountry + address.consigneeTelephone.replaceFirst(address.consigneeTelephoneCountry, ""));
                    } else {
                        viewHolder.addressDetail.setText("+" + address.consigneeTelephoneCountry + address.consigneeTelephone);
                    }
                } else {
                    viewHolder.addressDetail.setText("+" + address.consigneeTelephoneCountry + address.consigneeTelephone);
                }
            } else {
                viewHolder.addressDetail.setText("");
            }
            // Empty parts are set to "" on the Address object itself, so the concatenation never
            // prints "null"; this writes back into the shared list.
            if (StringUtils.isNotEmpty(address.address)) {
                if (TextUtils.isEmpty(address.district)) {
                    address.district = "";
                }
                if (TextUtils.isEmpty(address.country)) {
                    address.country = "";
                }
                if (TextUtils.isEmpty(address.province)) {
                    address.province = "";
                }
                if (TextUtils.isEmpty(address.city)) {
                    address.city = "";
                }
                if (TextUtils.isEmpty(address.district)) {
                    address.district = "";
                }
                if (TextUtils.isEmpty(address.address)) {
                    address.address = "";
                }
                // Parts are joined with no separator, country first and the street address last.
                viewHolder.address.setText(address.country + address.province + address.city + address.district + address.address);
            } else {
                viewHolder.address.setText("");
            }
            if (StringUtils.isNotEmpty(address.postCode)) {
                viewHolder.postCode.setText(address.postCode);
            } else {
                viewHolder.postCode.setText("");
            }
        }
        return convertView;
    }

    /**
     * Keeps the four TextViews of a row so getView does not search the layout again when the row
     * is reused.
     */
    static class AddressViewHolder {
        TextView name;
        TextView address;
        TextView postCode;
        TextView addressDetail;

        public AddressViewHolder(View rootView) {
            name = (TextView) rootView.findViewById(R.id.tv_name);
            address = (TextView) rootView.findViewById(R.id.tv_address);
            postCode = (TextView) rootView.findViewById(R.id.tv_postcode);
            addressDetail = (TextView) rootView.findViewById(R.id.tv_address_detail);
        }
    }
}
