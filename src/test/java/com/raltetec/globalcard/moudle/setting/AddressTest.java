/*
 * Covers the address list and the address editor for a logged-in user. The list shows the saved
 * address, opens MyAddressInfoActivity for a row and takes back the edited Address as
 * RESULT_ADDRESS. The editor offers a country dropdown, province, city and district wheels that
 * fill the area and postcode, and a dial-code picker in CountryCodeActivity, and it checks its
 * fields in a fixed order before saving. Each test sets editor before the helpers field, type,
 * save and pickCountry act on it; text, toast and idleFor are shared from CardManagementTest.
 */
package com.raltetec.globalcard.moudle.setting;

import static com.raltetec.globalcard.moudle.setting.CardManagementTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.raltetec.globalcard.AppRule;
import com.raltetec.globalcard.R;
import com.raltetec.globalcard.apigw.entity.Address;
import com.raltetec.globalcard.common.views.citywheelView.widget.WheelView;
import com.raltetec.globalcard.moudle.account.CountryCodeActivity;
import com.raltetec.globalcard.moudle.setting.activity.MyAddressActivity;
import com.raltetec.globalcard.moudle.setting.activity.MyAddressInfoActivity;
import com.raltetec.globalcard.moudle.setting.adapter.AddressAdapter;
import com.raltetec.globalcard.moudle.setting.adapter.CountryCodeAdapter;
import com.raltetec.globalcard.util.UserSessionManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/** Addresses: the list, the editor (country dropdown, province wheels, dial-code picker), its checks and saving. */
@RunWith(RobolectricTestRunner.class)
public class AddressTest {
    @Rule
    public AppRule app = new AppRule();

    /**
     * Set by each test; the helpers act on whichever editor was built last.
     */
    private MyAddressInfoActivity editor;

    private String field(int id) {
        return ((TextView) editor.findViewById(id)).getText().toString();
    }

    private void type(int id, String text) {
        ((EditText) editor.findViewById(id)).setText(text);
    }

    private String save() {
        editor.findViewById(R.id.btn_save).performClick();
        // There is no wait, so this is the toast shown at once, as when a field check fails.
        return toast();
    }

    /** Opens the country dropdown and picks entry i (0 Mainland China, 1 Hong Kong). */
    private void pickCountry(int i) {
        editor.findViewById(R.id.et_country).performClick();
        // The dropdown is the application's latest PopupWindow, and its content view is the item
        // list.
        PopupWindow dropdown = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(dropdown.isShowing());
        ListView items = (ListView) dropdown.getContentView();
        // A real row built by the adapter is clicked, and the popup must be closed after the pick.
        items.performItemClick(items.getAdapter().getView(i, null, items), i, i);
        assertFalse(dropdown.isShowing());
    }

    @Test
    public void theListShowsTheSavedAddressAndAnEditIsSaved() throws Exception {
        AppRule.logIn("+86", "13800138000", "Passw0rd1");
        MyAddressActivity list = Robolectric.buildActivity(MyAddressActivity.class).setup().get();
        ListView rows = (ListView) list.findViewById(R.id.lv_address);
        // The saved address is loaded asynchronously, so the test waits for exactly one row.
        AppRule.waitFor(() -> rows.getAdapter().getCount() == 1);
        assertEquals(View.VISIBLE, list.findViewById(R.id.content_view).getVisibility());
        View row = rows.getAdapter().getView(0, null, rows);
        assertEquals("陈大文", CardManagementTest.text(row, R.id.tv_name));
        // The detail line shows the dial code and number joined after a plus.
        assertEquals("+85291234567", CardManagementTest.text(row, R.id.tv_address_detail));

        rows.performItemClick(row, 0, 0);
        ShadowActivity.IntentForResult open = shadowOf(list).getNextStartedActivityForResult();
        // Robolectric records the started intent but does not start the editor, so the test builds
        // it from open.intent.
        editor = Robolectric.buildActivity(MyAddressInfoActivity.class, open.intent).setup().get();
        assertEquals("Hong Kong", field(R.id.et_country));
        assertEquals("+852", field(R.id.pick_code_tv));
        assertEquals("91234567", field(R.id.et_phone));
        assertFalse(editor.findViewById(R.id.et_of_city).isFocusable());   // Hong Kong has no province or city

        type(R.id.et_name, "Chan Tai Man");
        editor.findViewById(R.id.btn_save).performClick();
        AppRule.waitFor(() -> editor.isFinishing());
        assertEquals(editor.getString(R.string.sava_success), toast());
        Intent result = shadowOf(editor).getResultIntent();
        assertEquals("Chan Tai Man", ((Address) result.getParcelableExtra("RESULT_ADDRESS")).consigneeName);

        // The returned Address is handed back to the list, which updates the row without
        // reloading.
        shadowOf(list).receiveResult(open.intent, Activity.RESULT_OK, result);
        assertEquals("Chan Tai Man", CardManagementTest.text(rows.getAdapter().getView(0, null, rows), R.id.tv_name));
        MyAddressActivity again = Robolectric.buildActivity(MyAddressActivity.class).setup().get();  // the gateway has it too
        ListView saved = (ListView) again.findViewById(R.id.lv_address);
        // A fresh list loads again, so this wait shows the edit reached the gateway as well.
        AppRule.waitFor(() -> saved.getAdapter().getCount() == 1
                && "Chan Tai Man".equals(CardManagementTest.text(saved.getAdapter().getView(0, null, saved), R.id.tv_name)));
    }

    private static Address address(String name, String phone, String street, String postCode) {
        // Every test address is in Hong Kong with dial code 852 and no province or city; null
        // arguments leave only the country and dial code.
        Address address = new Address();
        address.consigneeName = name;
        address.consigneeTelephoneCountry = "852";
        address.consigneeTelephone = phone;
        address.country = "Hong Kong";
        address.address = street;
        address.postCode = postCode;
        return address;
    }

    @Test
    public void anEditedAddressReplacesOnlyItsOwnRow() throws Exception {
        AppRule.logIn("+86", "13800138000", "Passw0rd1");
        MyAddressActivity list = Robolectric.buildActivity(MyAddressActivity.class).setup().get();
        ListView rows = (ListView) list.findViewById(R.id.lv_address);
        AppRule.waitFor(() -> rows.getAdapter().getCount() == 1);
        List<Address> two = new ArrayList<>(Arrays.asList(address("陈大文", "85291234567", "1 Example Road", "000000"),
                address("李小龙", "85261234567", "2 Example Street", "000000")));
        ((AddressAdapter) rows.getAdapter()).setAddresses(two);           // an account with two addresses

        // Position 1 opens the second address, so the result must land on row 1 and leave row 0
        // alone.
        rows.performItemClick(rows.getAdapter().getView(1, null, rows), 1, 1);
        ShadowActivity.IntentForResult open = shadowOf(list).getNextStartedActivityForResult();
        editor = Robolectric.buildActivity(MyAddressInfoActivity.class, open.intent).setup().get();
        type(R.id.et_name, "Lee Siu Lung");
        editor.findViewById(R.id.btn_save).performClick();
        AppRule.waitFor(() -> editor.isFinishing());
        shadowOf(list).receiveResult(open.intent, Activity.RESULT_OK, shadowOf(editor).getResultIntent());

        assertEquals(2, rows.getAdapter().getCount());
        assertEquals("陈大文", CardManagementTest.text(rows.getAdapter().getView(0, null, rows), R.id.tv_name));
        assertEquals("Lee Siu Lung", CardManagementTest.text(rows.getAdapter().getView(1, null, rows), R.id.tv_name));
    }

    @Test
    public void aRecycledRowShowsOnlyTheFieldsOfItsOwnAddress() {
        // No parent view is passed, so the adapter must inflate rows without one.
        AddressAdapter adapter = new AddressAdapter(RuntimeEnvironment.getApplication());
        adapter.setAddresses(Arrays.asList(address("陈大文", "85291234567", "1 Example Road", "000000"),
                address(null, null, null, null)));                     // only the country and its dial code
        View row = adapter.getView(0, null, null);

        // Passing row back as convertView must return the same view, so the second address is
        // drawn over the first one's text.
        assertTrue(row == adapter.getView(1, row, null));
        // All four fields of the second address are null, so each must be cleared rather than keep
        // the first address's values.
        assertEquals("", CardManagementTest.text(row, R.id.tv_name));
        assertEquals("", CardManagementTest.text(row, R.id.tv_address_detail));
        assertEquals("", CardManagementTest.text(row, R.id.tv_address));
        assertEquals("", CardManagementTest.text(row, R.id.tv_postcode));
    }

    @Test
    public void aNewMainlandAddressTakesItsPostcodeFromTheWheelsAndItsDialCodeFromThePicker() throws Exception {
        AppRule.logIn("+86", "13800138000", "Passw0rd1");
        editor = Robolectric.buildActivity(MyAddressInfoActivity.class).setup().get();
        pickCountry(0);
        assertEquals("Mainland China", field(R.id.et_country));
        // Mainland China makes the city field focusable, unlike Hong Kong.
        assertTrue(editor.findViewById(R.id.et_of_city).isFocusable());

        View panel = editor.findViewById(R.id.rl_address_select);
        editor.findViewById(R.id.btn_confirm).performClick();               // opens the wheels
        assertEquals(View.VISIBLE, panel.getVisibility());
        ((WheelView) editor.findViewById(R.id.id_province)).setCurrentItem(2);   // 广东省: 广州市 越秀区 first
        // A new province resets the city wheel to its first entry.
        assertEquals(0, ((WheelView) editor.findViewById(R.id.id_city)).getCurrentItem());
        ((WheelView) editor.findViewById(R.id.id_city)).setCurrentItem(1);       // 深圳市
        ((WheelView) editor.findViewById(R.id.id_district)).setCurrentItem(2);   // 宝安区
        editor.findViewById(R.id.btn_confirm).performClick();
        assertEquals(View.GONE, panel.getVisibility());
        assertEquals("518101", field(R.id.et_postcode));
        // The second confirm closes the panel and writes the chosen area, space-separated, along
        // with its postcode.
        assertEquals("广东省 深圳市 宝安区", field(R.id.tv_area));

        editor.findViewById(R.id.pick_code_tv).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(editor).getNextStartedActivityForResult();
        // The picker is started for result with code 1001.
        assertEquals(1001, pick.requestCode);
        CountryCodeActivity picker = Robolectric.buildActivity(CountryCodeActivity.class, pick.intent).setup().get();
        StickyListHeadersListView codes = (StickyListHeadersListView) picker.findViewById(R.id.lv_data);
        CountryCodeAdapter adapter = (CountryCodeAdapter) codes.getAdapter();
        CardManagementTest.idleFor(300);                                  // the picker asks after 300 ms
        AppRule.waitFor(() -> adapter.getCountries().size() > 0 && !ShadowDialog.getLatestDialog().isShowing());  // sorted
        int mainland = 0;
        // The position of +86 is searched for because the sorted order decides where it falls.
        while (!"+86".equals(adapter.getCountryCode(mainland))) {
            mainland++;
        }
        // The click goes to the wrapped list, the ListView inside the sticky-headers list.
        codes.getWrappedList().performItemClick(null, mainland, mainland);
        // The picker's result code and intent are passed back by hand.
        shadowOf(editor).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertEquals("+86", field(R.id.pick_code_tv));

        type(R.id.et_name, "王小明");
        type(R.id.et_of_province, "广东省");
        type(R.id.et_of_city, "深圳市");
        type(R.id.et_district, "宝安大道 1 号");
        type(R.id.et_phone, "13912345678");
        editor.findViewById(R.id.btn_save).performClick();

        AppRule.waitFor(() -> editor.isFinishing());
        assertEquals(editor.getString(R.string.sava_success), toast());
        // The new address is read from the session's user info, first in its address list.
        Address saved = UserSessionManager.getInstance().getUserInfo().address.get(0);
        // The saved phone is the dial code without its plus, followed by the number: 86 and
        // 13912345678.
        assertEquals("8613912345678", saved.consigneeTelephone);
        // The postcode comes from the wheels, not from anything typed.
        assertEquals("518101", saved.postCode);
    }

    @Test
    public void saveChecksEachFieldInTurn() throws Exception {
        AppRule.logIn("+86", "13800138000", "Passw0rd1");
        editor = Robolectric.buildActivity(MyAddressInfoActivity.class).setup().get();

        // Each save fixes only the previous fault, so the toasts prove the order of checks.
        assertEquals(editor.getString(R.string.input_consignee), save());
        type(R.id.et_name, "王小明");
        assertEquals(editor.getString(R.string.input_country), save());
        pickCountry(0);
        // The mainland needs a city, while Hong Kong skips straight to the phone.
        assertEquals(editor.getString(R.string.input_city), save());      // the mainland needs a city
        pickCountry(1);
        assertEquals(editor.getString(R.string.input_contact_phone), save());  // Hong Kong does not
        type(R.id.et_phone, "61234567");
        assertEquals(editor.getString(R.string.select_country_code), save());
        ((TextView) editor.findViewById(R.id.pick_code_tv)).setText("+852");
        assertEquals(editor.getString(R.string.fill_detailed_address), save());
        // The street goes into the district field, which the detailed-address check reads.
        type(R.id.et_district, "2 Example Street");
        assertEquals(editor.getString(R.string.input_post_code), save());
        // No save passed, so the editor stays open.
        assertFalse(editor.isFinishing());
    }
}
