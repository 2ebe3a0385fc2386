/*
 * Parses a payment order response string into an object and exposes its Parameters payload either
 * whole or as key=value lookups. parse returns null unless all six tag names appear. Otherwise it
 * fills each field by plain text search and strips a CDATA wrapper from Parameters. The object can
 * cross Android Parcel boundaries by writing and reading its six strings in one fixed order. The
 * params map is not parceled; getParam rebuilds it lazily.
 */
package com.valrelio.payprod.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.valrelio.payprod.util.Logger;

import java.util.HashMap;
import java.util.Map;

/**
 * 支付下单返回对象
 */
public class PayEntity implements Parcelable {

  private String orderNo;
  private String resultCode;
  private String resultDesc;
  private String paymentType;
  private String payUrl;
  private String parameters;
  private Map<String, String> params;

  public PayEntity() {
  }

  /**
   * Reads the fields in exactly the order writeToParcel writes them; changing one order without
   * the other shifts every value into the wrong field.
   */
  protected PayEntity(Parcel in) {
    orderNo = in.readString();
    parameters = in.readString();
    resultDesc = in.readString();
    paymentType = in.readString();
    payUrl = in.readString();
    resultCode = in.readString();
  }

  public static final Creator<PayEntity> CREATOR = new Creator<PayEntity>() {
    @Override
    public PayEntity createFromParcel(Parcel in) {
      return new PayEntity(in);
    }

    @Override
    public PayEntity[] newArray(int size) {
      return new PayEntity[size];
    }
  };

  public void setOrderNo(String orderNo) {
    this.orderNo = orderNo;
  }

  public void setResultCode(String resultCode) {
    this.resultCode = resultCode;
  }

  @Override public int describeContents() {
    return 0;
  }

  public void setResultDesc(String resultDesc) {
    this.resultDesc = resultDesc;
  }

  public void setPaymentType(String paymentType) {
    this.paymentType = paymentType;
  }

  public void setPayUrl(String payUrl) {
    this.payUrl = payUrl;
  }

  public void setParameters(String parameters) {
    this.parameters = parameters;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(orderNo);
    dest.writeString(parameters);
    dest.writeString(resultDesc);
    dest.writeString(paymentType);
    dest.writeString(payUrl);
    dest.writeString(resultCode);
  }

  public static PayEntity parse(String payCreate) {

    // Null or whitespace-only input yields null before any tag checks.
    if (payCreate == null || TextUtils.isEmpty(payCreate.trim())) {
      return null;
    }

    PayEntity payEntity = null;

    // Presence is a plain substring test, so a tag name found anywhere in the text, even inside
    // another value, counts as present.
    if (!payCreate.contains("OrderNo") || !payCreate.contains("ResultCode") || !payCreate.contains(
        "ResultDesc") || !payCreate.contains("PaymentType") || !payCreate.contains(
        "PayURL") || !payCreate.contains("Parameters")) {
      return payEntity;
    }

    payEntity = new PayEntity();
    payEntity.setOrderNo(extract(payCreate, "OrderNo"));
    payEntity.setResultCode(extract(payCreate, "ResultCode"));
    payEntity.setResultDesc(extract(payCreate, "ResultDesc"));
    payEntity.setPayUrl(extract(payCreate, "PayURL"));
    payEntity.setParameters(unwrapCdata(extract(payCreate, "Parameters")));
    payEntity.setPaymentType(extract(payCreate, "PaymentType"));
    return payEntity;
  }

  /**
   * Returns the text between the first occurrence of the tag plus one character and the last
   * occurrence minus two characters. For "<OrderNo>42</OrderNo>", indexOf gives 1, so start is
   * 1+7+1=9; lastIndexOf gives 13, so end is 11; the result is "42". The tag must appear as an
   * opening and closing pair, or end falls before start and substring throws.
   */
  public static String extract(String xml, String tag) {
    return xml.substring(xml.indexOf(tag) + tag.length() + 1, xml.lastIndexOf(tag) - 2);
  }

  // 去掉 <![CDATA[ ... ]]> 包裹
  private static String unwrapCdata(String value) {
    // Removes the 9-character prefix and the last 3 characters of the value. A value without the
    // prefix is logged and returned unchanged.
    if (value.startsWith("<![CDATA[")) {
      value = value.substring("<![CDATA[".length(), value.length() - 3);
      Logger.log(value);
    } else {
      Logger.log("Parameters格式不正确" + value);
    }
    return value;
  }

  public String getPaymentType() {
    return paymentType;
  }

  // 按 & 分隔的 key=value 形式解析参数，首次调用时缓存
  public String getParam(String tag) {
    // The map is filled on first use and reused afterwards. Every &-separated part must contain
    // '=', because substring(0, -1) throws. Only the first '=' splits a part, so "a=1&sign=x="
    // maps a to "1" and sign to "x=".
    if (params == null || params.isEmpty()) {
      params = new HashMap<>();
      String parameters = getParameters();
      String[] parts = parameters.split("&");
      for (String part : parts) {
        int i = part.indexOf("=");
        params.put(part.substring(0, i), part.substring(i + 1));
      }
    }
    return params.get(tag);
  }

  public String getParameters() {
    return unwrapCdata(parameters);
  }
}
