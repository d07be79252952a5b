package kd.ebg.aqap.business.detail.atomic;

import kd.ebg.aqap.business.detail.bank.BankDetailRequest;
import kd.ebg.aqap.business.detail.bank.EBBankDetailResponse;

/**
 * Stand-in for the host platform: a service for today's transaction details. The host asks match()
 * whether the service takes a request, has it pack the message and parse the bank's reply, and
 * reverses the details when isTodayDetailReverse() says the bank sends the newest first.
 */
public interface IDetail {
    String pack(BankDetailRequest request);

    EBBankDetailResponse parse(BankDetailRequest request, String responseStr);

    String getDeveloper();

    String getBizCode();

    String getBizDesc();

    boolean match(BankDetailRequest request);

    default boolean isTodayDetailReverse() {
        return false;
    }
}
