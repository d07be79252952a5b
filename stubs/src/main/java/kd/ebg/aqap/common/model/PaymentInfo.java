package kd.ebg.aqap.common.model;

import java.math.BigDecimal;
import java.time.LocalDateTime;
import java.util.HashMap;
import java.util.Map;

import kd.ebg.aqap.common.entity.biz.status.PaymentState;

/**
 * Stand-in for the host platform: one payment, what the host knows of it and the state the services
 * set on it.
 */
public class PaymentInfo {
    private final Map<String, String> sysFields = new HashMap<>();
    private String subBizType;
    private boolean toIndividual;
    private boolean toSameBank;
    private boolean toSameCity;
    private String accNo;
    private String explanation;
    private String useCN;
    private String incomeAccNo;
    private String incomeAccName;
    private String incomeCnaps;
    private BigDecimal amount;
    private String packageId;
    private String bankBatchSeqID;
    private String bankDetailSeqID;
    private LocalDateTime submitSuccessTime;
    private boolean toGiveUp;
    private PaymentState paymentState;
    private String stateMsg;
    private String bankCode;
    private String bankMsg;

    public Map<String, String> getSysFields() {
        return sysFields;
    }

    public String getSubBizType() {
        return subBizType;
    }

    public void setSubBizType(String subBizType) {
        this.subBizType = subBizType;
    }

    public boolean is2Individual() {
        return toIndividual;
    }

    public void set2Individual(boolean toIndividual) {
        this.toIndividual = toIndividual;
    }

    public boolean is2SameBank() {
        return toSameBank;
    }

    public void set2SameBank(boolean toSameBank) {
        this.toSameBank = toSameBank;
    }

    public boolean is2SameCity() {
        return toSameCity;
    }

    public void set2SameCity(boolean toSameCity) {
        this.toSameCity = toSameCity;
    }

    public String getAccNo() {
        return accNo;
    }

    public void setAccNo(String accNo) {
        this.accNo = accNo;
    }

    public String getExplanation() {
        return explanation;
    }

    public void setExplanation(String explanation) {
        this.explanation = explanation;
    }

    public String getUseCN() {
        return useCN;
    }

    public void setUseCN(String useCN) {
        this.useCN = useCN;
    }

    public String getIncomeAccNo() {
        return incomeAccNo;
    }

    public void setIncomeAccNo(String incomeAccNo) {
        this.incomeAccNo = incomeAccNo;
    }

    public String getIncomeAccName() {
        return incomeAccName;
    }

    public void setIncomeAccName(String incomeAccName) {
        this.incomeAccName = incomeAccName;
    }

    public String getIncomeCnaps() {
        return incomeCnaps;
    }

    public void setIncomeCnaps(String incomeCnaps) {
        this.incomeCnaps = incomeCnaps;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public String getPackageId() {
        return packageId;
    }

    public void setPackageId(String packageId) {
        this.packageId = packageId;
    }

    public String getBankBatchSeqID() {
        return bankBatchSeqID;
    }

    public void setBankBatchSeqID(String bankBatchSeqID) {
        this.bankBatchSeqID = bankBatchSeqID;
    }

    public String getBankDetailSeqID() {
        return bankDetailSeqID;
    }

    public void setBankDetailSeqID(String bankDetailSeqID) {
        this.bankDetailSeqID = bankDetailSeqID;
    }

    public LocalDateTime getSubmitSuccessTime() {
        return submitSuccessTime;
    }

    public void setSubmitSuccessTime(LocalDateTime submitSuccessTime) {
        this.submitSuccessTime = submitSuccessTime;
    }

    public void setToGiveUp(boolean toGiveUp) {
        this.toGiveUp = toGiveUp;
    }

    public PaymentState getPaymentState() {
        return paymentState;
    }

    public void setPaymentState(PaymentState paymentState) {
        this.paymentState = paymentState;
    }

    public String getStateMsg() {
        return stateMsg;
    }

    public void setStateMsg(String stateMsg) {
        this.stateMsg = stateMsg;
    }

    public String getBankCode() {
        return bankCode;
    }

    public void setBankCode(String bankCode) {
        this.bankCode = bankCode;
    }

    public String getBankMsg() {
        return bankMsg;
    }

    public void setBankMsg(String bankMsg) {
        this.bankMsg = bankMsg;
    }
}
