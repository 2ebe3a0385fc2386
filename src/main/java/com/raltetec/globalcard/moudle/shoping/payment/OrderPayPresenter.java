package com.raltetec.globalcard.moudle.shoping.payment;

import com.raltetec.globalcard.apigw.requestentity.CreateOrderInput;
import com.raltetec.globalcard.apigw.response.CommitAndPayResp;

/**
 * <p>订单提交支付业务接口</p>
 */
public interface OrderPayPresenter {

    /**
     *
     * @param input         创建订单的入参
     * @param paymentType       支付方式的类型
     */
    void prepareOrder(CreateOrderInput input, String paymentType);

    /**
     * <p>提交参数构建</p>
     *
     * @param commitAndPayResp  统一订单提交与支付接口返回结果
     * @param paymentType       支付类型
     * @return 支付参数XML，无结果时为空字符串
     */
    String buildPaymentXml(CommitAndPayResp commitAndPayResp, String paymentType);

}
