package kd.ebg.aqap.common.utils;

/**
 * Stand-in for the host platform: a bank's result for one item, with the codes that mean success and
 * failure.
 */
public class BankResponseResult {
    private final String responseCode;
    private String bankMessage;
    private String[] successCodes;
    private String[] failedCodes;
    private String id;

    public BankResponseResult(String responseCode) {
        this.responseCode = responseCode;
    }

    public String getResponseCode() {
        return responseCode;
    }

    public String getBankMessage() {
        return bankMessage;
    }

    public void setBankMessage(String bankMessage) {
        this.bankMessage = bankMessage;
    }

    public void setSuccessCodes(String[] successCodes) {
        this.successCodes = successCodes;
    }

    public void setFailedCodes(String[] failedCodes) {
        this.failedCodes = failedCodes;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
