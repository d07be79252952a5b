/*
 * Queries current and available balances for several accounts in one xhj0010 request. pack joins
 * every requested account number into one field, and parse reads the reply back into one
 * BalanceInfo per returned record. Each BalanceInfo is tied to an account from the request's list
 * and gets the request currency. match only accepts requests whose start date is today.
 */
package kd.ebg.aqap.banks.hxb.dc.services.balance;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.hxb.dc.utils.HXB_DC_Constants;
import kd.ebg.aqap.banks.hxb.dc.utils.ResponseStrUtil;
import kd.ebg.aqap.business.balance.atomic.AbstractBalanceImpl;
import kd.ebg.aqap.business.balance.atomic.IBatchBalance;
import kd.ebg.aqap.business.balance.bank.BalanceInfo;
import kd.ebg.aqap.business.balance.bank.BankBalanceRequest;
import kd.ebg.aqap.business.balance.bank.EBBankBalanceResponse;
import kd.ebg.aqap.business.util.ShowTipUtil;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.egf.common.utils.string.StringUtils;

public class BatchBalanceImpl extends AbstractBalanceImpl implements IBatchBalance, HXB_DC_Constants {
    /**
     * The message is the code, the account count, then all numbers joined in one field. For
     * example, accounts A1 and A2 give "xhj0010#2#A1|A2|#@@@@", with a trailing '|' after the last
     * number.
     */
    public String pack(BankBalanceRequest request) {
        List<BankAcnt> acnts = request.getBankAcntList();
        int sendNumber = acnts.size();
        StringBuilder sb = new StringBuilder();
        sb.append("xhj0010").append('#')
            .append(sendNumber).append('#');

        StringBuilder accNos = new StringBuilder();
        for (int i = 0; i < sendNumber; i++) {
            String accNo = acnts.get(i).getAccNo();
            accNos.append(accNo).append('|');
        }

        // 多个账号以'|'分割，拼在同一个字段中
        sb.append(accNos).append('#')
            .append("@@@@");
        return sb.toString();
    }

    public EBBankBalanceResponse parse(BankBalanceRequest request, String responseStr) {
        responseStr = ResponseStrUtil.process(responseStr);
        // Pieces that are blank after trimming, or equal to "@@@@", are dropped. After that, index
        // 0 is the response code, index 1 is the record count, and records start at index 2.
        String[] array = StringUtils.split(responseStr, '#');
        List<String> list = new ArrayList<>(16);
        for (String s : array) {
            if (!StringUtils.isEmpty(s.trim()) && !s.trim().equalsIgnoreCase("@@@@")) {
                list.add(s);
            }
        }
        array = list.toArray(new String[0]);
        // A reply without at least a code and a count is rejected, and the processed response text
        // goes into the message.
        if (array.length < 2) {
            String errorMsg = String.format(
                ResManager.loadKDString("返回异常，切分的字符串数组长度小于2，返回字符串为:%s。", "BatchBalanceImpl_9",
                    "ebg-aqap-banks-hxb-dc", new Object[0]),
                responseStr);
            throw EBExceiptionUtil.serviceException(errorMsg);
        }
        String responseCode = array[0];
        EBBankBalanceResponse batchBalanceResponse = new EBBankBalanceResponse();
        if ("000000".equalsIgnoreCase(responseCode)) {
            String rec = array[1];
            // The count decides how many records are read, and record i is taken from array[i +
            // 2]. For example, "000000#2#A1|100|90|#A2|5|5|#@@@@" yields two records, A1 and A2.
            // This assumes the reply holds as many record pieces as the count states.
            int recNumber = Integer.parseInt(rec);
            List<BalanceInfo> infos = new ArrayList<>(1);
            String bankCurrency = request.getBankCurrency();
            for (int i = 0; i < recNumber; i++) {
                BalanceInfo info = new BalanceInfo();
                setBankCurrency(info, bankCurrency);
                String detail = array[i + 2];
                String[] details = StringUtils.split(detail, '|');
                List<String> temp = new ArrayList<>(16);
                // Empty pieces are dropped, so a trailing '|' adds no field. Positions 0, 1 and 2
                // are then the account number, the current balance and the available balance.
                for (String s : details) {
                    if (StringUtils.isNotEmpty(s)) {
                        temp.add(s);
                    }
                }
                details = temp.toArray(new String[0]);

                String accNo = details[0];
                String currentBalance = details[1];
                String availableBalance = details[2];
                // The account is chosen from the request's list by the number the bank returned,
                // not by the record's position.
                setBankAcnt(info, request.getBankAcntList(), accNo);
                setCurrentBalance(info ,currentBalance);
                setAvailableBalance(info, availableBalance);
                // The time comes from the local clock, because no time field is read from the
                // reply.
                setBalanceDateTime(info, LocalDateTime.now());
                infos.add(info);
            }
            batchBalanceResponse.setBalances(infos);
        } else {
            throw EBExceiptionUtil.serviceException(ShowTipUtil.getResponseErrorTips(responseCode, ""));
        }
        return batchBalanceResponse;
    }

    @Override
    public int limit() {
        return 50;
    }

    @Override
    public String getDeveloper() {
        return "";
    }

    @Override
    public String getBizCode() {
        return "";
    }

    @Override
    public String getBizDesc() {
        return "";
    }

    @Override
    public boolean match(BankBalanceRequest request) {
        // A null start date, or any start date other than today, means this implementation is not
        // used.
        if (request.getStartDate() != null)
            return LocalDate.now().equals(request.getStartDate());
        return false;
    }
}
