package kd.ebg.aqap.business.balance.atomic;

import kd.ebg.aqap.business.balance.bank.BankBalanceRequest;
import kd.ebg.aqap.business.balance.bank.EBBankBalanceResponse;

/**
 * Stand-in for the host platform: a balance service. The host asks match() whether the service takes
 * a request, then has it pack the message for the bank and parse the bank's reply.
 */
public interface IBalance {
    String pack(BankBalanceRequest request);

    EBBankBalanceResponse parse(BankBalanceRequest request, String responseStr);

    String getDeveloper();

    String getBizCode();

    String getBizDesc();

    default boolean match(BankBalanceRequest request) {
        return true;
    }
}
