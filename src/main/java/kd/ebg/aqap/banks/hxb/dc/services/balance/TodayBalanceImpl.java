/*
 * Queries the current balance of a single account with transaction xhj0004. pack sends only the
 * account number. parse splits the reply on '#' and, for code 000000, reads the account, the
 * current balance and the available balance into one BalanceInfo. The currency comes from the
 * request, and the time from the local clock.
 */
package kd.ebg.aqap.banks.hxb.dc.services.balance;

import com.google.common.collect.Lists;

import java.time.LocalDateTime;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.hxb.dc.utils.ResponseStrUtil;
import kd.ebg.aqap.business.balance.atomic.AbstractBalanceImpl;
import kd.ebg.aqap.business.balance.atomic.IBalance;
import kd.ebg.aqap.business.balance.bank.BalanceInfo;
import kd.ebg.aqap.business.balance.bank.BankBalanceRequest;
import kd.ebg.aqap.business.balance.bank.EBBankBalanceResponse;
import kd.ebg.aqap.business.util.ShowTipUtil;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.model.bank.BankAcnt;

/**
 * 单账户余额查询接口定义：
 * 【1】银行服务代码：xhj0004
 * 【2】服务名称：单账户余额查询
 * 【3】功能说明：查询某账户的当前余额
 * 【4】返回字段: ①账户号码 ②账户余额, ③可用余额
 */
public class TodayBalanceImpl extends AbstractBalanceImpl implements IBalance {

    /**
     * 【1】获取单个账号当前时点的账户余额信息
     * 【1.1】请求报文：xhj0004#acc1#@@@@
     * 返回报文：000000# acc1# 888888888888# 999999999999#@@@@
     */
    @Override
    public String pack(BankBalanceRequest bankBalanceRequest) {
        BankAcnt bankAcnt = bankBalanceRequest.getAcnt();
        // For account acc1 this gives "xhj0004#acc1#@@@@".
        return "xhj0004#" + bankAcnt.getAccNo() + "#@@@@";
    }

    @Override
    public EBBankBalanceResponse parse(BankBalanceRequest bankBalanceRequest, String responseStr) {
        responseStr = ResponseStrUtil.process(responseStr);
        EBBankBalanceResponse bankBalanceResponse = new EBBankBalanceResponse();
        BankAcnt bankAcnt = bankBalanceRequest.getAcnt();
        String bankCurrency = bankBalanceRequest.getBankCurrency();
        BalanceInfo balanceInfo = new BalanceInfo();
        // The requested account is set first. For a 000000 reply it is then resolved again from
        // the request's account list using the returned number at position 1.
        balanceInfo.setBankAcnt(bankAcnt);
        String[] repInfo = responseStr.split("#");
        String responseCode = repInfo[0];
        // Only code 000000 is parsed. Any other code, compared without regard to case, leaves the
        // method through the exception below. That path is also the only one when the reply is too
        // short to hold a code.
        if ("000000".equalsIgnoreCase(responseCode)) {
            String repAccNo = repInfo[1];
            String balance = repInfo[2];
            setBankAcnt(balanceInfo, bankBalanceRequest.getBankAcntList(), repAccNo);
            // Position 3 holds the available balance and position 2 the current balance, so the
            // reply needs at least four '#'-separated parts.
            String availBal = repInfo[3];
            setCurrentBalance(balanceInfo, balance);
            setAvailableBalance(balanceInfo, availBal);
            setBankCurrency(balanceInfo, bankCurrency);
            // The reply is not read for a time, so the balance is stamped with the moment of
            // parsing.
            setBalanceDateTime(balanceInfo, LocalDateTime.now());
            bankBalanceResponse.setBalances(Lists.newArrayList(balanceInfo));
            return bankBalanceResponse;
        }
        throw EBExceiptionUtil.serviceException(ShowTipUtil.getResponseErrorTips(responseCode, ""));
    }

    @Override
    public String getDeveloper() {
        return "";
    }

    @Override
    public String getBizCode() {
        return "xhj0004";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("单账户余额查询。", "TodayBalanceImpl_4", "ebg-aqap-banks-hxb-dc", new Object[0]);
    }
}
