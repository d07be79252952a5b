package kd.ebg.aqap.business.balance.bank;

import java.util.List;

/**
 * Stand-in for the host platform: the balances a balance service parsed from the bank's reply.
 */
public class EBBankBalanceResponse {
    private List<BalanceInfo> balances;

    public List<BalanceInfo> getBalances() {
        return balances;
    }

    public void setBalances(List<BalanceInfo> balances) {
        this.balances = balances;
    }
}
