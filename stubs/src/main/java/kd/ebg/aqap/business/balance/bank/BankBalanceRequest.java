package kd.ebg.aqap.business.balance.bank;

import java.time.LocalDate;
import java.util.List;

import kd.ebg.egf.common.model.bank.BankAcnt;

/**
 * Stand-in for the host platform: a balance request for one account or several, on a day.
 */
public class BankBalanceRequest {
    private List<BankAcnt> bankAcntList;
    private String bankCurrency;
    private LocalDate startDate;

    /**
     * The request's first account; a single-account request has only this one.
     */
    public BankAcnt getAcnt() {
        return bankAcntList.get(0);
    }

    public List<BankAcnt> getBankAcntList() {
        return bankAcntList;
    }

    public void setBankAcntList(List<BankAcnt> bankAcntList) {
        this.bankAcntList = bankAcntList;
    }

    public String getBankCurrency() {
        return bankCurrency;
    }

    public void setBankCurrency(String bankCurrency) {
        this.bankCurrency = bankCurrency;
    }

    public LocalDate getStartDate() {
        return startDate;
    }

    public void setStartDate(LocalDate startDate) {
        this.startDate = startDate;
    }
}
