package kd.ebg.aqap.business.payment.atomic;

import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;

/**
 * Stand-in for the host platform: a service that queries the results of a sent payment batch.
 */
public interface IQueryPay {
    int getBatchSize();

    String getDeveloper();

    String getBizCode();

    String getBizDesc();

    String pack(BankPayRequest request);

    EBBankPayResponse parse(BankPayRequest request, String responseStr);
}
