package kd.ebg.egf.common.model.bank;

/**
 * Stand-in for the host platform: a bank account of the host's, with the bank login it belongs to.
 */
public class BankAcnt {
    private String accNo;
    private String bankLoginId;

    public String getAccNo() {
        return accNo;
    }

    public void setAccNo(String accNo) {
        this.accNo = accNo;
    }

    public String getBankLoginId() {
        return bankLoginId;
    }

    public void setBankLoginId(String bankLoginId) {
        this.bankLoginId = bankLoginId;
    }
}
