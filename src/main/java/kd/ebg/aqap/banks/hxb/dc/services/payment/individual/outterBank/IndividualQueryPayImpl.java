/*
 * Queries the outcome of a batch sent by IndividualPayImpl and applies each payee's result to the
 * stored payments. pack sends the trade code, a date and the package id of the original message.
 * parse works only on the success code "000000". It reloads every payment that has the first
 * payment's bank batch sequence id and reads the '|' detail records into a map keyed by payee
 * account, name and amount. It then applies each record's status code to the matching payment.
 * PayStatusMatchUtil calls before and after the matching deal with repeated items. Any other reply
 * code marks all payments UNKNOWN.
 */
package kd.ebg.aqap.banks.hxb.dc.services.payment.individual.outterBank;

import java.math.BigDecimal;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.hxb.dc.services.payment.AbstractBatchQueryPayImpl;
import kd.ebg.aqap.banks.hxb.dc.utils.HXB_DC_Constants;
import kd.ebg.aqap.banks.hxb.dc.utils.ResponseStrUtil;
import kd.ebg.aqap.business.payment.atomic.IQueryPay;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.business.payment.utils.EBGBusinessUtils;
import kd.ebg.aqap.business.util.PayStatusMatchUtil;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.framework.services.PaymentInfoService;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.utils.string.StringUtils;

public class IndividualQueryPayImpl extends AbstractBatchQueryPayImpl implements IQueryPay, HXB_DC_Constants {

    @Override
    public int getBatchSize() {
        // Upper bound on payments handled per query batch.
        return 1000;
    }

    @Override
    public String getDeveloper() {
        return "developer";
    }

    @Override
    public String getBizCode() {
        return "xhj5002";//批量转账交易结果查询
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("批量转账交易结果查询", "IndividualQueryPayImpl_6", "ebg-aqap-banks-hxb-dc");
    }

    @Override
    public String pack(BankPayRequest request) {
        // Only the first payment supplies the date and package id, because the whole batch was
        // sent in one message.
        PaymentInfo paymentInfo = request.getPaymentInfoAsArray()[0];
        StringBuilder sb = new StringBuilder();
        sb.append("xhj5002").append('#');//交易代码
        // A non-empty TEST_TIME bank parameter replaces the date; otherwise the submit time must
        // be set, and it is formatted as eight digits, yyyyMMdd.
        String testTime = EBContext.getContext().getParameter().getBankParameter("TEST_TIME");
        if (!StringUtils.isEmpty(testTime)) {
            sb.append(testTime).append('#');
        } else {
            sb.append(paymentInfo.getSubmitSuccessTime().format(DateTimeFormatter.ofPattern("yyyyMMdd"))).append('#');//提交银行时间
        }
        sb.append(paymentInfo.getPackageId()).append('#');//原报文编号
        sb.append("@@@@");
        return sb.toString();
    }


    @Override
    public EBBankPayResponse parse(BankPayRequest request, String responseStr) {
        responseStr = ResponseStrUtil.process(responseStr);
        // An empty reply has no code and so marks the payments UNKNOWN.
        String[] elements = StringUtils.split(responseStr, "#");
        List<PaymentInfo> paymentInfos = request.getPaymentInfos();
        // An empty response has no code and so marks the payments UNKNOWN.
        String responseCode = elements.length > 0 ? elements[0] : "";
        //交易结果处理
        if ("000000".equalsIgnoreCase(responseCode)) {
            // This swaps the request's list for every payment stored under the first payment's
            // bank batch sequence id, so payments not in the request are also updated, and this
            // reloaded list is returned.
            paymentInfos = PaymentInfoService.getInstance().selectByBankBatchSeqID(request.getPaymentInfos().get(0).getBankBatchSeqID());
            request.setPaymentInfos(paymentInfos);
            //去除重复项
            PayStatusMatchUtil.preBatchSameItemCheck(paymentInfos, false, false);

            // The map is built only after the pre-check has run on the reloaded list.
            Map<String, BankResponse> bankResponseMap = getBankResult(elements);
            for (PaymentInfo info : paymentInfos) {
                // This key must match getBankDataKey exactly. Both sides are scaled to 2
                // decimals, the stored amount as the payment packed it, so 100.0 gives "...100.00".
                String id = info.getIncomeAccNo() + info.getIncomeAccName() + info.getAmount().setScale(2, BigDecimal.ROUND_HALF_DOWN);
                BankResponse result = bankResponseMap.get(id);
                // A payment with no matching record keeps its current state.
                if (null == result) continue;
                handlePayStatus(info, result.getResponseCode(), result.getResponseMessage());
            }
            //处理重复的数据
            processingBankItemDataHandler(elements);

            //后置处理
            PayStatusMatchUtil.backBatchSameItemHandler(paymentInfos, false, false);
        } else {
            // Every payment gets UNKNOWN together with the bank's code and an empty message.
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.UNKNOWN,
                    ResManager.loadKDString("交易结果未知", "IndividualQueryPayImpl_5", "ebg-aqap-banks-hxb-dc"), responseCode, "");
        }
        return new EBBankPayResponse(paymentInfos);
    }

    /**
     * Starts at detailIndex (8) and skips the last '#' field. With 12 fields it reads indexes 8 to
     * 10, and with 9 or fewer fields the map stays empty.
     */
    private Map<String, BankResponse> getBankResult(String[] records) {
        Map<String, BankResponse> resultMap = new HashMap<>();
        int length = records.length - 1;
        for (int i = detailIndex(); i < length; i++) {
            String record = records[i];
            String[] details = StringUtils.split(record, "|");
            // Records with fewer than detailSize (19) '|' fields are skipped.
            if (details.length >= detailSize()) {
                // Fields 12 and 13 hold the status code and message, the same positions the array
                // overload of handlePayStatus reads.
                String status = details[12];
                String statusMsg = details[13];
                BankResponse bankResponse = new BankResponse();
                bankResponse.setResponseCode(status);
                bankResponse.setResponseMessage(statusMsg);
                String key = getBankDataKey(details);
                // If two records share a key, the later one replaces the earlier, so the map keeps
                // one status per key.
                resultMap.put(key, bankResponse);
            }
        }
        return resultMap;
    }

    @Override
    public String getBankDataKey(String[] details) {
        // Account "6222", name "ABC" and amount "100.5" give the key "6222ABC100.50". setScale(2)
        // without a rounding mode throws ArithmeticException if the amount has more than two
        // decimals.
        String incomeNO = details[6];//收款方账号
        String incomeName = details[7];//收款方名称
        String incomeAmount = details[10];//金额
        return incomeNO + incomeName + new BigDecimal(incomeAmount).setScale(2);
    }

    @Override
    public void handlePayStatus(PaymentInfo tempInfo, String[] details) {
        // Uses the same field positions as getBankResult, so both ways of reading a record give
        // the same status.
        String status = details[12];
        String statusMsg = details[13];
        handlePayStatus(tempInfo, status, statusMsg);
    }

    @Override
    public int detailSize() {
        // Minimum number of '|' fields a detail record needs in order to be read.
        return 19;
    }

    @Override
    public int detailIndex() {
        // Index of the first '#' field that holds a detail record.
        return 8;
    }

    /**
     * Maps "01" to SUCCESS, "09" to FAIL, and both "05" and "06" to SUBMITED, with different
     * messages. Any other code gives UNKNOWN and keeps the bank's own message. All comparisons
     * ignore case.
     */
    private void handlePayStatus(PaymentInfo tempInfo, String status, String statusMsg) {
        if ("01".equalsIgnoreCase(status)) {
            EBGBusinessUtils.setPaymentState(tempInfo, PaymentState.SUCCESS,
                    ResManager.loadKDString("交易成功", "SalaryQueryPayImpl_3", "ebg-aqap-banks-hxb-dc"),
                    status,
                    ResManager.loadKDString("成功", "SalaryQueryPayImpl_4", "ebg-aqap-banks-hxb-dc"));
        } else if ("09".equalsIgnoreCase(status)) {
            EBGBusinessUtils.setPaymentState(tempInfo, PaymentState.FAIL,
                    ResManager.loadKDString("交易失败", "SalaryQueryPayImpl_5", "ebg-aqap-banks-hxb-dc"),
                    status,
                    ResManager.loadKDString("失败", "SalaryQueryPayImpl_6", "ebg-aqap-banks-hxb-dc"));
        } else if ("05".equalsIgnoreCase(status)) {
            EBGBusinessUtils.setPaymentState(tempInfo, PaymentState.SUBMITED,
                    ResManager.loadKDString("银行处理中", "SalaryQueryPayImpl_7", "ebg-aqap-banks-hxb-dc"),
                    status,
                    ResManager.loadKDString("待发送", "SalaryQueryPayImpl_8", "ebg-aqap-banks-hxb-dc"));
        } else if ("06".equalsIgnoreCase(status)) {
            EBGBusinessUtils.setPaymentState(tempInfo, PaymentState.SUBMITED,
                    ResManager.loadKDString("银行处理中", "SalaryQueryPayImpl_7", "ebg-aqap-banks-hxb-dc"),
                    status,
                    ResManager.loadKDString("已受理", "SalaryQueryPayImpl_9", "ebg-aqap-banks-hxb-dc"));
        } else {
            EBGBusinessUtils.setPaymentState(tempInfo, PaymentState.UNKNOWN,
                    ResManager.loadKDString("交易结果未知", "SalaryQueryPayImpl_10", "ebg-aqap-banks-hxb-dc"),
                    status,
                    statusMsg);
        }
    }
}
