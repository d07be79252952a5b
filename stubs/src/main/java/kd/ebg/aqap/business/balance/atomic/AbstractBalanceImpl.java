package kd.ebg.aqap.business.balance.atomic;

import java.math.BigDecimal;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.List;

import kd.ebg.aqap.business.balance.bank.BalanceInfo;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.model.bank.BankAcnt;

/**
 * Stand-in for the host platform: the base of the balance services, with the helpers that convert the
 * bank's text and set it on a balance.
 */
public abstract class AbstractBalanceImpl {
    protected void setBankAcnt(BalanceInfo info, BankAcnt bankAcnt) {
        info.setBankAcnt(bankAcnt);
    }

    /**
     * Sets the account of the list that has the number the bank returned; no such account is an error.
     */
    protected void setBankAcnt(BalanceInfo info, List<BankAcnt> bankAcnts, String accNo) {
        for (BankAcnt bankAcnt : bankAcnts) {
            if (bankAcnt.getAccNo().equals(accNo)) {
                info.setBankAcnt(bankAcnt);
                return;
            }
        }
        throw EBExceiptionUtil.serviceException("The bank returned account " + accNo + ", which the request does not hold.");
    }

    protected void setBankCurrency(BalanceInfo info, String currency) {
        info.setBankCurrency(currency);
    }

    protected void setCurrentBalance(BalanceInfo info, String balance) {
        info.setCurrentBalance(new BigDecimal(balance));
    }

    protected void setAvailableBalance(BalanceInfo info, String balance) {
        info.setAvailableBalance(new BigDecimal(balance));
    }

    protected void setBalanceDateTime(BalanceInfo info, LocalDateTime dateTime) {
        info.setBalanceDateTime(dateTime);
    }

    protected void setBalanceDateTime(BalanceInfo info, String dateTime, DateTimeFormatter formatter) {
        info.setBalanceDateTime(LocalDateTime.parse(dateTime, formatter));
    }
}
