package kd.ebg.aqap.business.detail.bank;

import java.time.LocalDate;

import kd.ebg.egf.common.model.bank.BankAcnt;

/**
 * Stand-in for the host platform: a detail request for one account over a date range.
 */
public class BankDetailRequest {
    private BankAcnt acnt;
    private LocalDate startDate;
    private LocalDate endDate;

    public BankAcnt getAcnt() {
        return acnt;
    }

    public void setAcnt(BankAcnt acnt) {
        this.acnt = acnt;
    }

    public LocalDate getStartDate() {
        return startDate;
    }

    public void setStartDate(LocalDate startDate) {
        this.startDate = startDate;
    }

    public LocalDate getEndDate() {
        return endDate;
    }

    public void setEndDate(LocalDate endDate) {
        this.endDate = endDate;
    }

    public Header getHeader() {
        return new Header(acnt.getAccNo());
    }

    /**
     * The request's header, naming the account number.
     */
    public static class Header {
        private final String acnt;

        public Header(String acnt) {
            this.acnt = acnt;
        }

        public String getAcnt() {
            return acnt;
        }
    }
}
