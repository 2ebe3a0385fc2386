/*
 * Edits one shipping address: consignee name, phone with a dial code, country, province, city,
 * detailed address and post code. Province, city and district names are parsed from an asset XML
 * file into three name-keyed maps, which feed three cascading wheels; confirming the wheel panel
 * writes the district's post code and the area text. Saving checks the fields in a fixed order,
 * wraps the built Address in a UserInfo and passes it to the presenter while a loading dialog
 * shows. The reply comes back through onMessage, which on success replaces the cached user's
 * address list and returns the address with the caller's position. onCreate must bind views and
 * read the extras before initAddressData loads the wheel data and prefills the form.
 */
package com.raltetec.globalcard.moudle.setting.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.raltetec.globalcard.R;
import com.raltetec.globalcard.apigw.entity.Address;
import com.raltetec.globalcard.apigw.entity.UserInfo;
import com.raltetec.globalcard.apigw.response.UserInfoResp;
import com.raltetec.globalcard.base.BaseActivity;
import com.raltetec.globalcard.common.views.dialog.DropdownPopup;
import com.raltetec.globalcard.common.views.dialog.LoadingDialog;
import com.raltetec.globalcard.common.views.citywheelView.model.City;
import com.raltetec.globalcard.common.views.citywheelView.model.District;
import com.raltetec.globalcard.common.views.citywheelView.model.Province;
import com.raltetec.globalcard.common.views.citywheelView.parser.ProvinceXmlHandler;
import com.raltetec.globalcard.common.views.citywheelView.widget.OnWheelChangedListener;
import com.raltetec.globalcard.common.views.citywheelView.widget.WheelView;
import com.raltetec.globalcard.common.views.citywheelView.widget.adapter.ArrayWheelAdapter;
import com.raltetec.globalcard.moudle.account.CountryCodeActivity;
import com.raltetec.globalcard.moudle.main.model.MainView;
import com.raltetec.globalcard.util.LocaleUtils;
import com.raltetec.globalcard.util.StringUtils;
import com.raltetec.globalcard.util.UserSessionManager;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

/**
 * 编辑地址界面
 */
public class MyAddressInfoActivity extends BaseActivity implements View.OnClickListener, OnWheelChangedListener {

    /**
     * Resolved in initLogics through getLogic; the save path calls setUserInfo on it, and the
     * outcome arrives later as a message in onMessage.
     */
    private MainView addressPresenter;
    private LinearLayout backLayout;
    private TextView titleView;
    private LinearLayout shareSelectLayout;
    private Button saveButton;
    private EditText nameEdit;
    private EditText phoneEdit;
    private TextView areaText;
    private EditText addressEdit;
    private EditText postCodeEdit;
    private TextView countryText;
    private EditText provinceEdit;
    private EditText cityEdit;
    private ImageView countryArrow;
    private TextView pickCodeText;
    private Button cancelButton;
    private Button confirmButton;
    private RelativeLayout addressSelectLayout;
    /**
     * Set only by confirmSelection, from the district post code that the wheels held at that
     * moment.
     */
    private String confirmedPostCode;

    /**
     * Taken from the "ADDRESS" extra; it stays null when the screen is opened through
     * createIntent, and then initAddressData prefills nothing.
     */
    private Address address;
    /**
     * Read from the "POSITION" extra with a default of -1 and copied unchanged into the result
     * intent.
     */
    private int position;
    /**
     * Province names in the order the XML lists them, indexed by the province wheel's current
     * item; this stays null if parsing fails before the array is built.
     */
    protected String[] provinceNames;
    protected String selectedProvince;
    protected String selectedCity;
    /**
     * Created lazily on the first save and dismissed in both branches of onMessage.
     */
    LoadingDialog loadingDialog;
    /**
     * 滚动省份
     */
    private WheelView provinceWheel;
    /**
     * 滚动城市
     */
    private WheelView cityWheel;
    /**
     * 滚动地区
     */
    private WheelView districtWheel;

    private Button wheelConfirmButton;
    private LinearLayout countryLayout;
    private LinearLayout provinceLayout;
    private LinearLayout cityLayout;
    /**
     * 省份，城市
     */
    protected Map<String, String[]> provinceCitiesMap = new HashMap<String, String[]>();
    /**
     * 城市，地区
     */
    protected Map<String, String[]> cityDistrictsMap = new HashMap<String, String[]>();
    /**
     * 地区，邮编
     */
    protected Map<String, String> districtPostCodeMap = new HashMap<String, String>();
    /**
     * 当前地区
     */
    protected String selectedDistrict = "";
    /**
     * 当前地区邮编
     */
    protected String districtCode = "";

    /**
     * The three factories differ only in their extras: without ADDRESS the form starts blank, and
     * without POSITION the result carries -1.
     */
    public static Intent createIntent(Activity activity) {
        Intent intent = new Intent(activity, MyAddressInfoActivity.class);
        return intent;
    }

    public static Intent createIntentWithAddress(Activity activity, Address address) {
        Intent intent = new Intent(activity, MyAddressInfoActivity.class);
        intent.putExtra("ADDRESS", address);
        return intent;
    }

    public static Intent createIntentWithAddressAndPosition(Activity activity, Address address, int position) {
        Intent intent = new Intent(activity, MyAddressInfoActivity.class);
        intent.putExtra("ADDRESS", address);
        intent.putExtra("POSITION", position);
        return intent;
    }

    /**
     * 设置字段信息值
     */
    private void setTextIfValid(TextView textView, String textValue) {
        // Values that StringUtils counts as empty leave the view's current text in place, so a
        // blank field in the Address never overwrites a default such as the dial code.
        if (StringUtils.isNotEmpty(textValue)) {
            textView.setText(textValue);
        }
    }

    /**
     * 返回至上一页,Post confirmed address
     */
    private void finishWithResult(Address addr) {
        Intent result = new Intent();
        result.putExtra("RESULT_ADDRESS", addr);
        result.putExtra("POSITION", position);
        setResult(RESULT_OK, result);
        finish();
    }

    /**
     * 判断香港
     */
    private boolean isHongKong(String country) {
        // Accepts the exact English name or any text containing the Chinese name; calling equals
        // on the literal and guarding contains keeps null input from throwing.
        return "Hong Kong".equals(country) || (country != null && country.contains("香港"));
    }

    /**
     * 判断中国
     */
    private boolean isMainlandChina(String country) {
        // Only these three exact spellings count as mainland China; any other text, including the
        // same words with extra spaces, does not.
        return "中国内地".equals(country) || "中國內地".equals(country) || "Mainland China".equals(country);
    }

    /**
     * 设置香港地址是否可编辑
     */
    private void setAddressEditable(int type) {
        // Type 0 enables the province and city inputs, type 1 clears and disables them, and any
        // other value leaves the views as they are. The country dropdown passes its item position
        // here, so the order of the dropdown items decides which state is used.
        TextView provinceLabel = (TextView) findViewById(R.id.tv_province);
        TextView cityLabel = (TextView) findViewById(R.id.tv_city);
        switch (type) {
            case 0:
                provinceLayout.setBackgroundColor(getResources().getColor(R.color.white));
                cityLayout.setBackgroundColor(getResources().getColor(R.color.white));
                provinceEdit.setFocusableInTouchMode(true);
                provinceEdit.setFocusable(true);
                cityEdit.setFocusableInTouchMode(true);
                cityEdit.setFocusable(true);
                provinceLabel.setTextColor(0xE6444343);
                cityLabel.setTextColor(0xE6444343);
                break;
            case 1:
                provinceLayout.setBackgroundColor(getResources().getColor(R.color.grey));
                cityLayout.setBackgroundColor(getResources().getColor(R.color.grey));
                // The text is cleared before focus is removed because buildAddress reads these
                // fields whether or not they can be edited, so an old value would otherwise be
                // saved.
                provinceEdit.setText("");
                provinceEdit.setFocusableInTouchMode(false);
                provinceEdit.setFocusable(false);
                cityEdit.setText("");
                cityEdit.setFocusableInTouchMode(false);
                cityEdit.setFocusable(false);
                provinceLabel.setTextColor(0xff999999);
                cityLabel.setTextColor(0xff999999);
                break;
        }
    }

    /**
     * Bind picker controls
     */
    private void bindWheelViews() {
        provinceWheel = (WheelView) findViewById(R.id.id_province);
        cityWheel = (WheelView) findViewById(R.id.id_city);
        districtWheel = (WheelView) findViewById(R.id.id_district);
        wheelConfirmButton = (Button) findViewById(R.id.btn_confirm);
        pickCodeText = (TextView) findViewById(R.id.pick_code_tv);
        // When the locale's numeric currency code is 156, the dial code starts as +86; otherwise
        // the text from the layout is kept.
        if (LocaleUtils.getLocaleCurrencyNumeric(this) == 156) {
            pickCodeText.setText("+86");
        }
        pickCodeText.setOnClickListener(this);
    }

    /**
     * This must run after bindViews and bindWheelViews, because it uses the fields that those
     * methods set.
     */
    private void setWheelListeners() {
        provinceWheel.addChangedListener(this);
        cityWheel.addChangedListener(this);
        districtWheel.addChangedListener(this);
        wheelConfirmButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
    }

    private void initAddressData() {
        // This fills provinceNames and the three maps; it must run before the adapter is built
        // from provinceNames.
        loadProvinceData();

        // 设置省份地址
        provinceWheel.setViewAdapter(new ArrayWheelAdapter<String>(this, provinceNames));
        // 设置可见条目数量
        provinceWheel.setVisibleItems(5);
        cityWheel.setVisibleItems(5);
        districtWheel.setVisibleItems(5);
        // Fills the city and district wheels for the province wheel's current item, so all three
        // wheels agree before the user scrolls.
        updateCityWheel();

        //设置原有数据
        if (address != null) {
            setTextIfValid(nameEdit, address.consigneeName);
            // A null dial code turns into "+---", the same text that the save check rejects, so
            // the user must pick a code before saving.
            setTextIfValid(pickCodeText, "+" + (address.consigneeTelephoneCountry == null ? "---" : address.consigneeTelephoneCountry));
            // Puts the cursor after the prefilled name.
            nameEdit.setSelection(nameEdit.getText().toString().length());
            // The stored telephone starts with the dial code, because buildAddress joins them. The
            // code is removed for display only when the telephone is strictly longer and starts
            // with it: code "852" with telephone "8521234" shows "1234", while a telephone of just
            // "852" is shown unchanged.
            if (address.consigneeTelephoneCountry != null && address.consigneeTelephone != null
                    && (address.consigneeTelephoneCountry.length() < address.consigneeTelephone.length())
                    && address.consigneeTelephoneCountry.equals(address.consigneeTelephone.substring(0, address.consigneeTelephoneCountry.length()))) {
                setTextIfValid(phoneEdit, address.consigneeTelephone.replaceFirst(address.consigneeTelephoneCountry, ""));
            } else {
                setTextIfValid(phoneEdit, address.consigneeTelephone);
            }
            setTextIfValid(addressEdit, address.address);
            setTextIfValid(postCodeEdit, address.postCode);
            setTextIfValid(countryText, address.country);
            setTextIfValid(provinceEdit, address.province);
            setTextIfValid(cityEdit, address.city);
            if (StringUtils.isNotEmpty(address.country)) {
                countryText.setText(address.country);
            }
            if (StringUtils.isNotEmpty(address.province)) {
                provinceEdit.setText("" + address.province);
            }
            if (StringUtils.isNotEmpty(address.city)) {
                cityEdit.setText("" + address.city);
            }
            if (StringUtils.isNotEmpty(address.address)) {
                addressEdit.setText("" + address.address);
            }
            // Outside mainland China, Hong Kong keeps its country, address and post code but
            // clears and locks province and city. Any other country clears every location field
            // and the post code, and keeps only the name and phone.
            if (!isMainlandChina(address.country)) {
                if (isHongKong(address.country)) {
                    setAddressEditable(1);
                } else {
                    countryText.setText("");
                    provinceEdit.setText("");
                    cityEdit.setText("");
                    addressEdit.setText("");
                    postCodeEdit.setText("");
                }
            }
        }
    }


    /**
     * 更新城市Wheel
     */
    private void updateCityWheel() {
        // The wheel index goes straight into provinceNames, so the wheel's items must match that
        // array.
        int provinceIndex = provinceWheel.getCurrentItem();
        selectedProvince = provinceNames[provinceIndex];
        String[] cities = provinceCitiesMap.get(selectedProvince);
        // A province with no entry in the map gets a single blank city, so the wheel always has
        // one item.
        if (cities == null) {
            cities = new String[]{""};
        }
        cityWheel.setViewAdapter(new ArrayWheelAdapter<String>(this, cities));
        cityWheel.setCurrentItem(0);
        updateDistrictWheel();
    }

    /**
     * 更新地区Wheel
     */
    private void updateDistrictWheel() {
        int cityIndex = cityWheel.getCurrentItem();
        // The city is picked by index from the province's own array in provinceCitiesMap, and that
        // city name then keys the district lookup.
        selectedCity = provinceCitiesMap.get(selectedProvince)[cityIndex];
        String[] districts = cityDistrictsMap.get(selectedCity);
        if (districts == null) {
            districts = new String[]{""};
        }
        districtWheel.setViewAdapter(new ArrayWheelAdapter<String>(this, districts));
        districtWheel.setCurrentItem(0);
        // The district array from the map can be empty for a city with no districts; that case
        // leaves the selected district as an empty string.
        if (districts.length > 0) {
            selectedDistrict = districts[0];
        } else {
            selectedDistrict = "";
        }
        // The lookup gives null when the selected district is not a key, for example the blank
        // fallback entry; an empty map gives an empty code.
        if (districtPostCodeMap.size() > 0) {
            districtCode = districtPostCodeMap.get(selectedDistrict);
        } else {
            districtCode = "";
        }
    }

    /**
     * While the popup is open the arrow points up, and dismissing it turns the arrow down again. A
     * selection writes the item text, stores the position as the view's tag and applies the
     * matching editability.
     */
    private void showCountryPicker() {
        countryArrow.setImageDrawable(getResources().getDrawable(R.drawable.ic_arrow_up));
        DropdownPopup dropdownPopup = new DropdownPopup(this);
        dropdownPopup.showAnchor(countryText);
        dropdownPopup.setOnItemSelectedListener(new DropdownPopup.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int position, String item) {
                countryText.setText(item);
                countryText.setTag(position);
                // Position 0 unlocks province and city and position 1 locks them; any later
                // position changes nothing here.
                setAddressEditable(position);
            }
        });
        dropdownPopup.setOnDismissListener(new DropdownPopup.OnDismissListener() {
            @Override
            public void onDismiss() {
                countryArrow.setImageDrawable(getResources().getDrawable(R.drawable.ic_arrow_down));
            }
        });
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) MyAddressInfoActivity.this
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // With no focused view there is no keyboard window token to pass, so the call is skipped.
        if (getCurrentFocus() != null) {
            imm.hideSoftInputFromWindow(MyAddressInfoActivity.this.getCurrentFocus()
                    .getWindowToken(), 0);
        }
    }

    /**
     * 显示或隐藏地址选择面板
     */
    private void toggleAddressPanel() {
        // GONE slides the panel in; any other visibility, VISIBLE or INVISIBLE, slides it out.
        if (addressSelectLayout.getVisibility() == View.GONE) {
            Animation panelIn = AnimationUtils.loadAnimation(this, R.anim.push_bottom_in);
            addressSelectLayout.startAnimation(panelIn);
            addressSelectLayout.setVisibility(View.VISIBLE);
        } else {
            Animation panelOut = AnimationUtils.loadAnimation(this, R.anim.push_bottom_out);
            addressSelectLayout.startAnimation(panelOut);
            addressSelectLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 收集编辑页面地址数据
     */
    private Address buildAddress() {
        // Every field is read fresh on each call, so the two calls after a successful save give
        // separate objects with the same content.
        Address newAddress = new Address();
        newAddress.address = addressEdit.getText() == null ? "" : addressEdit.getText().toString();
        newAddress.consigneeName = nameEdit.getText() == null ? "" : nameEdit.getText().toString();
        String code = pickCodeText.getText().toString();
        // The leading plus is removed, so "+86" is stored as "86" and the telephone becomes "86"
        // followed by the typed digits, for example "861234".
        if (code.startsWith("+")) {
            code = code.substring(1);
        }
        newAddress.consigneeTelephoneCountry = code;
        newAddress.consigneeTelephone = code + (phoneEdit.getText() == null ? "" : phoneEdit.getText().toString());
        newAddress.country = countryText.getText() == null ? "" : countryText.getText().toString();
        newAddress.province = provinceEdit.getText() == null ? "" : provinceEdit.getText().toString();
        newAddress.city = cityEdit.getText() == null ? "" : cityEdit.getText().toString();
        newAddress.postCode = postCodeEdit.getText().toString();
        return newAddress;
    }

    /**
     * 确认地区
     */
    private void confirmSelection() {
        // This overwrites any typed post code with the wheel district's code. The area text joins
        // the three names with single spaces, for example province A, city B and district C give
        // "A B C".
        confirmedPostCode = districtCode;
        postCodeEdit.setText(districtCode);
        areaText.setText(selectedProvince + " " + selectedCity + " " + selectedDistrict);
    }

    /**
     * 绑定界面控件
     */
    private void bindViews() {
        // onCreate calls this before bindWheelViews and setWheelListeners, which rely on
        // saveButton and the other views bound here.
        backLayout = (LinearLayout) findViewById(R.id.btn_back);
        titleView = (TextView) findViewById(R.id.tv_title);
        shareSelectLayout = (LinearLayout) findViewById(R.id.marking_share_btn_select);

        saveButton = (Button) findViewById(R.id.btn_save);
        saveButton.setOnClickListener(this);
        nameEdit = (EditText) findViewById(R.id.et_name);
        phoneEdit = (EditText) findViewById(R.id.et_phone);
        addressEdit = (EditText) findViewById(R.id.et_district);
        postCodeEdit = (EditText) findViewById(R.id.et_postcode);

        cancelButton = (Button) findViewById(R.id.btn_cancel);
        cancelButton.setOnClickListener(this);
        // This looks up the same id as wheelConfirmButton in bindWheelViews, so both fields hold
        // the same view and one onClick branch serves both.
        confirmButton = (Button) findViewById(R.id.btn_confirm);
        confirmButton.setOnClickListener(this);
        addressSelectLayout = (RelativeLayout) findViewById(R.id.rl_address_select);
        countryText = (TextView) findViewById(R.id.et_country);
        countryText.setOnClickListener(this);
        areaText = (TextView) findViewById(R.id.tv_area);
        provinceEdit = (EditText) findViewById(R.id.et_of_province);
        cityEdit = (EditText) findViewById(R.id.et_of_city);
        countryArrow = (ImageView) findViewById(R.id.image_country);
        countryArrow.setOnClickListener(this);
        countryLayout = (LinearLayout) findViewById(R.id.et_of_country_layout);
        provinceLayout = (LinearLayout) findViewById(R.id.et_of_province_layout);
        cityLayout = (LinearLayout) findViewById(R.id.et_of_city_layout);
    }

    @Override
    protected void onMessage(Message message) {
        super.onMessage(message);
        switch (message.what) {
            // On success the dialog closes, the cached user's address list is replaced, the user
            // info is saved, and the activity finishes with the address. If any step throws, the
            // error tip is shown and the screen stays open.
            case -2147483647:  //保存成功
                try {
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    //需要更新本地用户数据
                    UserInfoResp userInfo = UserSessionManager.getInstance().getUserInfo();
                    if (userInfo != null) {
                        if (userInfo.address == null) {
                            userInfo.address = new ArrayList<Address>();
                        }
                        // Clearing first leaves the cached list holding exactly one address, the
                        // one just saved.
                        userInfo.address.clear();
                        userInfo.address.add(buildAddress());
                    }
                    UserSessionManager.getInstance().saveUserInfo(userInfo);
                    Toast.makeText(MyAddressInfoActivity.this, getResources().getString(R.string.sava_success), Toast.LENGTH_SHORT).show();
                    finishWithResult(buildAddress());
                } catch (Exception e) {
                    Toast.makeText(MyAddressInfoActivity.this, getResources().getString(R.string.save_error_tip), Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
                break;
            // On failure the dialog closes and the error tip is shown; the form keeps its input so
            // the user can save again.
            case -2147483646:// 保存失败
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                Toast.makeText(MyAddressInfoActivity.this, getResources().getString(R.string.save_error_tip), Toast.LENGTH_SHORT).show();
                break;
        }
    }

    @Override
    public void onWheelChanged(WheelView wheel, int oldValue, int newValue) {
        // The wheels cascade: a province change rebuilds the city and district wheels, a city
        // change rebuilds the district wheel, and a district change only updates the selected name
        // and post code.
        if (wheel == provinceWheel) {
            updateCityWheel();
        } else if (wheel == cityWheel) {
            updateDistrictWheel();
        } else if (wheel == districtWheel) {
            // newValue indexes the current city's district array, which is the same array that
            // updateDistrictWheel gave to the adapter.
            selectedDistrict = cityDistrictsMap.get(selectedCity)[newValue];
            districtCode = districtPostCodeMap.get(selectedDistrict);
        }
    }

    @Override
    protected void initLogics() {
        // The save path in onClick calls setUserInfo on this presenter, so it must be resolved
        // before the save button is used.
        addressPresenter = (MainView) getLogic(MainView.class);
    }

    /**
     * Parses the asset XML with SAX through ProvinceXmlHandler. Any Throwable is caught and
     * printed, which can leave the maps partly filled and provinceNames null.
     */
    protected void loadProvinceData() {
        AssetManager asManager = getAssets();
        try {
            InputStream input = asManager.open("province_data.xml");
            SAXParserFactory spf = SAXParserFactory.newInstance();
            SAXParser parser = spf.newSAXParser();
            ProvinceXmlHandler handler = new ProvinceXmlHandler();
            parser.parse(input, handler);
            input.close();
            List<Province> provinces = handler.getProvinces();
            // The first province, its first city and that city's first district, with its post
            // code, become the starting selection.
            if (provinces != null && !provinces.isEmpty()) {
                selectedProvince = provinces.get(0).getName();
                List<City> cityList = provinces.get(0).getCities();
                if (cityList != null && !cityList.isEmpty()) {
                    selectedCity = cityList.get(0).getName();
                    List<District> districtList = cityList.get(0).getDistricts();
                    selectedDistrict = districtList.get(0).getName();
                    districtCode = districtList.get(0).getPostCode();
                }
            }
            // All three lookups are keyed by name alone, so a repeated name overwrites the earlier
            // entry; two districts with the same name in different cities share the post code that
            // was parsed last.
            if (provinces != null) {
                provinceNames = new String[provinces.size()];
                for (int i = 0; i < provinces.size(); i++) {
                    provinceNames[i] = provinces.get(i).getName();
                    List<City> cityList = provinces.get(i).getCities();
                    String[] cityNames = new String[cityList.size()];
                    for (int k = 0; k < cityList.size(); k++) {
                        cityNames[k] = cityList.get(k).getName();
                        List<District> districtList = cityList.get(k).getDistricts();
                        String[] district = new String[districtList.size()];
                        District[] district2 = new District[districtList.size()];
                        for (int t = 0; t < districtList.size(); t++) {
                            District districtModel = new District(districtList.get(t).getName(), districtList.get(t).getPostCode());
                            districtPostCodeMap.put(districtList.get(t).getName(), districtList.get(t).getPostCode());
                            district2[t] = districtModel;
                            district[t] = districtModel.getName();
                        }
                        cityDistrictsMap.put(cityNames[k], district);
                    }
                    this.provinceCitiesMap.put(provinces.get(i).getName(), cityNames);
                }
            }

        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 1001 returns a dial code in "cc" and request 1002 returns a country name in
        // "name"; on RESULT_OK the intent must carry data.
        if (requestCode == 1001 && resultCode == RESULT_OK) {
            pickCodeText.setText(data.getStringExtra("cc"));
        }
        if (requestCode == 1002 && resultCode == RESULT_OK) {
            countryText.setText(data.getStringExtra("name"));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Confirm applies the wheel selection and then toggles the panel; cancel toggles it
            // without changing any field.
            case R.id.btn_confirm:
                confirmSelection();
                hideKeyboard();
                toggleAddressPanel();
                break;
            case R.id.btn_cancel:
                hideKeyboard();
                toggleAddressPanel();
                break;
            case R.id.btn_save:
                //提前检查参数
                if (nameEdit.getText() == null || TextUtils.isEmpty(nameEdit.getText().toString())) {
                    Toast.makeText(MyAddressInfoActivity.this, getResources().getString(R.string.input_consignee), Toast.LENGTH_SHORT).show();
                    return;
                } else if (countryText.getText() == null || TextUtils.isEmpty(countryText.getText().toString())) {
                    Toast.makeText(MyAddressInfoActivity.this, getResources().getString(R.string.input_country), Toast.LENGTH_SHORT).show();
                    return;
                } else if ((cityEdit.getText() == null || TextUtils.isEmpty(cityEdit.getText().toString())) && isMainlandChina(countryText.getText().toString())) {
                    Toast.makeText(MyAddressInfoActivity.this, getResources().getString(R.string.input_city), Toast.LENGTH_SHORT).show();
                    return;
                } else if (phoneEdit.getText() == null || TextUtils.isEmpty(phoneEdit.getText().toString())) {
                    Toast.makeText(MyAddressInfoActivity.this, getResources().getString(R.string.input_contact_phone), Toast.LENGTH_SHORT).show();
                    return;
                } else if ("+---".equals(pickCodeText.getText().toString())) {
                    Toast.makeText(MyAddressInfoActivity.this, getResources().getString(R.string.select_country_code), Toast.LENGTH_SHORT).show();
                    return;
                } else if (StringUtils.isEmpty(addressEdit.getText().toString())) {
                    Toast.makeText(MyAddressInfoActivity.this, getResources().getString(R.string.fill_detailed_address), Toast.LENGTH_SHORT).show();
                    return;
                } else if (StringUtils.isEmpty(postCodeEdit.getText().toString())) {
                    Toast.makeText(MyAddressInfoActivity.this, getResources().getString(R.string.input_post_code), Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    Address address = buildAddress();
                    // This second check runs on the built object; consigneeTelephone includes the
                    // dial code, so it is not empty once the phone check above has passed.
                    if (address == null || TextUtils.isEmpty(address.address) || TextUtils.isEmpty(address.consigneeName) || TextUtils.isEmpty(address.consigneeTelephone)) {
                        Toast.makeText(MyAddressInfoActivity.this, getResources().getString(R.string.save_error_tip), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // The address travels to the presenter inside the ext field of a new UserInfo.
                    UserInfo userInfo = new UserInfo();
                    userInfo.ext = address;
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    if (loadingDialog == null) {
                        loadingDialog = new LoadingDialog(this);
                    }
                    // The dialog stays open until onMessage handles the result of the asynchronous
                    // setUserInfo call.
                    loadingDialog.show();
                    addressPresenter.setUserInfo(userInfo);
                }
                break;
            case R.id.image_country:
            case R.id.et_country:
                showCountryPicker();
                break;
            case R.id.pick_code_tv:
                // Request code 1001 matches the dial-code branch in onActivityResult.
                startActivityForResult(new Intent(this, CountryCodeActivity.class), 1001);
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address);
        bindViews();
        setTextById(R.id.tv_title, getString(R.string.title_address));
        setBackButtonVisible(true);
        bindWheelViews();
        setWheelListeners();
        Intent intent = getIntent();
        new LoadingDialog(this);
        if (intent != null) {
            // A missing POSITION extra leaves -1, which is still returned in the result.
            address = intent.getParcelableExtra("ADDRESS");
            position = intent.getIntExtra("POSITION", -1);
        }
        initAddressData();
        // The panel starts hidden, so the first toggle slides it in.
        addressSelectLayout.setVisibility(View.GONE);
    }

}
