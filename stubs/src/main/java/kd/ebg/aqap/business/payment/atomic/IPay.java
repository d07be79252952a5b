package kd.ebg.aqap.business.payment.atomic;

import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.common.model.PaymentInfo;

/**
 * Stand-in for the host platform: a payment service. The host gives each payment to the service whose
 * match() takes it, sends them in batches of getBatchSize(), and later queries the results through
 * defaultQueryClass().
 */
public interface IPay {
    int getBatchSize();

    Class<? extends IQueryPay> defaultQueryClass();

    String getDeveloper();

    String getBizCode();

    String getBizDesc();

    boolean match(PaymentInfo paymentInfo);

    String pack(BankPayRequest request);

    EBBankPayResponse parse(BankPayRequest request, String responseStr);
}
