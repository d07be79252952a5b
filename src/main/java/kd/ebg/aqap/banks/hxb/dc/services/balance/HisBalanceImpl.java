/*
 * Queries one account's balance at a given day with transaction xhj0003. pack sends the account
 * number and the request start date. parse builds a single BalanceInfo from the reply: the
 * account, the balance, the request currency, and the reply's date taken at midnight. Any reply
 * code other than 000000 raises a service exception carrying that code.
 */
package kd.ebg.aqap.banks.hxb.dc.services.balance;

import com.google.common.collect.Lists;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.hxb.dc.utils.HXB_DC_Constants;
import kd.ebg.aqap.banks.hxb.dc.utils.ResponseStrUtil;
import kd.ebg.aqap.business.balance.atomic.AbstractBalanceImpl;
import kd.ebg.aqap.business.balance.atomic.IHisBalance;
import kd.ebg.aqap.business.balance.bank.BalanceInfo;
import kd.ebg.aqap.business.balance.bank.BankBalanceRequest;
import kd.ebg.aqap.business.balance.bank.EBBankBalanceResponse;
import kd.ebg.aqap.business.util.ShowTipUtil;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.model.bank.BankAcnt;

public class HisBalanceImpl extends AbstractBalanceImpl implements IHisBalance, HXB_DC_Constants {
    private static final String TRANS_CODE = "xhj0003";

    /**
     * 【1】获取某账号在某时点的账户余额信息
     * 【1.1】请求报文：xhj0003#acc1#yyyymmdd#@@@@
     * 返回报文：000000# acc1# yyyyMMdd# 888888888888 @@@@
     */
    @Override
    public String pack(BankBalanceRequest bankBalanceRequest) {
        BankAcnt bankAcnt = bankBalanceRequest.getAcnt();
        StringBuilder sb = new StringBuilder();
        // The date is sent as eight digits in yyyyMMdd form, taken from the start date only. This
        // matches queryDays returning 1.
        sb.append(TRANS_CODE).append('#')
                .append(bankAcnt.getAccNo()).append('#')
                .append(bankBalanceRequest.getStartDate().format(DateTimeFormatter.ofPattern("yyyyMMdd"))).append('#')
                .append("@@@@");
        return sb.toString();
    }

    @Override
    public EBBankBalanceResponse parse(BankBalanceRequest rqst, String responseStr) {
        responseStr = ResponseStrUtil.process(responseStr);
        EBBankBalanceResponse bankBalanceResponse = new EBBankBalanceResponse();
        BankAcnt bankAcnt = rqst.getAcnt();
        String cur = rqst.getBankCurrency();
        BalanceInfo balanceInfo = new BalanceInfo();
        // First the requested account is set. After a 000000 reply, it is set again from the
        // request's account list using the number the bank returned.
        setBankAcnt(balanceInfo, bankAcnt);
        // This is a plain String.split on '#'. After code 000000, positions 1, 2 and 3 must be
        // present: the account, the date and the balance.
        String[] repInfo = responseStr.split("#");
        String responseCode = repInfo[0];
        if ("000000".equals(responseCode)) {
            String repAccNo = repInfo[1];
            setBankAcnt(balanceInfo, rqst.getBankAcntList(), repAccNo);
            String balanceOrTransDate = repInfo[2];
            String balance = repInfo[3];
            // Only the current balance is set, because this reply is not read for an available
            // balance.
            setCurrentBalance(balanceInfo, balance);
            setBankCurrency(balanceInfo, cur);
            // Appending "000000" turns the eight-digit date into yyyyMMddHHmmss, so the balance is
            // stamped at 00:00:00 of the returned day.
            setBalanceDateTime(balanceInfo, balanceOrTransDate + "000000", DateTimeFormatter.ofPattern("yyyyMMddHHmmss"));
            bankBalanceResponse.setBalances(Lists.newArrayList(balanceInfo));
            return bankBalanceResponse;
        }
        throw EBExceiptionUtil.serviceException(ShowTipUtil.getResponseErrorTips(responseCode, ""));
    }

    @Override
    public LocalDate limitDate() {
        return null;  //默认不限制。
    }

    @Override
    public String getDeveloper() {
        return null;
    }

    @Override
    public String getBizCode() {
        return TRANS_CODE;
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("历史余额查询", "HisBalanceImpl_4", "ebg-aqap-banks-hxb-dc", new Object[0]);
    }

    @Override
    public int queryDays() {
        return 1;
    }
}
