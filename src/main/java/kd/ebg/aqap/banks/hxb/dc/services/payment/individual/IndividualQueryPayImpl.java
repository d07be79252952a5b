/*
 * Queries the result of a batch sent by IndividualPayImpl and sets a final state on each item.
 * pack sends the payer account, a query date and the batch id. When the reply code is 000000,
 * parse reloads every stored item with the same bank batch id and reads the detail records that
 * start at element 8. It matches each item to a record by payee account, payee name and
 * two-decimal amount. Status 0 becomes SUCCESS, 2 becomes FAIL and anything else UNKNOWN, and
 * items with no matching record keep their state.
 */
package kd.ebg.aqap.banks.hxb.dc.services.payment.individual;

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
import kd.ebg.aqap.common.utils.BankResponseResult;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.string.StringUtils;

/**
 * 对私转账结果查询（交易码 xhj1002）
 * 请求：交易码#代扣账号#查询日期#批次号#@@@@
 */

public class IndividualQueryPayImpl extends AbstractBatchQueryPayImpl implements IQueryPay, HXB_DC_Constants {
    public static EBGLogger logger = EBGLogger.getInstance().getLogger(IndividualQueryPayImpl.class);

    @Override
    public int getBatchSize() {
        return 50;
    }

    @Override
    public String getDeveloper() {
        return null;
    }

    @Override
    public String getBizCode() {
        return "xhj1002";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("对私转账结果查询。", "IndividualQueryPayImpl_0", "ebg-aqap-banks-hxb-dc", new Object[0]);
    }

    @Override
    public String pack(BankPayRequest request) {
        List<PaymentInfo> paymentInfos = request.getPaymentInfos();
        PaymentInfo paymentInfo = paymentInfos.get(0);
        StringBuilder sb = new StringBuilder();
        sb.append("xhj1002");
        sb.append('#');
        sb.append(paymentInfo.getAccNo());
        sb.append('#');

        // A non-empty TEST_TIME bank parameter is sent as the query date exactly as given.
        // Otherwise the first item's submit-success time is formatted as yyyyMMdd.
        String testTime = EBContext.getContext().getParameter().getBankParameter("TEST_TIME");
        if (!StringUtils.isEmpty(testTime)) {
            sb.append(testTime);
        } else {
            sb.append(paymentInfo.getSubmitSuccessTime().format(DateTimeFormatter.ofPattern("yyyyMMdd")));
        }
        sb.append('#');
        sb.append(paymentInfo.getPackageId());
        sb.append('#');
        sb.append("@@@@");
        return sb.toString();
    }

    @Override
    public EBBankPayResponse parse(BankPayRequest request, String responseStr) {
        responseStr = ResponseStrUtil.process(responseStr);
        String[] elements = StringUtils.split(responseStr, "#");
        List<PaymentInfo> paymentInfos = request.getPaymentInfos();
        String responseCode = elements.length > 0 ? elements[0] : "";
        if ("000000".equalsIgnoreCase(responseCode)) {
            // The list is replaced by every stored item that shares the first item's bank batch
            // id, so the reply is matched against the whole batch. The request is updated so the
            // caller and the returned response use the same list.
            paymentInfos = PaymentInfoService.getInstance().selectByBankBatchSeqID(request.getPaymentInfos().get(0).getBankBatchSeqID());
            request.setPaymentInfos(paymentInfos);
            PayStatusMatchUtil.preBatchSameItemCheck(paymentInfos, false, false);

            // Records with the same account, name and amount share a key, so the later record
            // overwrites the earlier one in the map.
            Map<String, BankResponseResult> bankResponseMap = getBankResult(elements);
            for (PaymentInfo info : paymentInfos) {
                // This key must equal getBankDataKey's, e.g. "A"+"N"+"12.30": the amount is scaled
                // to two decimals as the payment packed it, so "12.3" or "12.3000" match too.
                String id = info.getIncomeAccNo() + info.getIncomeAccName() + info.getAmount().setScale(2, BigDecimal.ROUND_HALF_DOWN);
                BankResponseResult result = bankResponseMap.get(id);
                // Items the bank did not list are skipped and keep the state they already had.
                if (null == result) {
                    continue;
                }
                handlePayStatus(info, result.getResponseCode(), result.getBankMessage());
            }
            processingBankItemDataHandler(elements);
            PayStatusMatchUtil.backBatchSameItemHandler(paymentInfos, false, false);
        }else {
            // Any code other than 000000, or an empty reply, marks every item in the request UNKNOWN.
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.UNKNOWN, ResManager.loadKDString("交易结果未知", "IndividualQueryPayImpl_5", "ebg-aqap-banks-hxb-dc", new Object[0]), responseCode, "");
        }
        // Returns the reloaded batch on success, or the original request items otherwise.
        return new EBBankPayResponse(paymentInfos);
    }

    /**
     * Reads records from index detailIndex() up to but not including the last element. A reply
     * with 11 elements yields records 8 and 9. A record with fewer than six '|' fields is skipped.
     * In each record, field 1 is the account, 2 the name, 3 the amount, 4 the status and 5 the
     * message.
     */
    private Map<String, BankResponseResult> getBankResult(String[] records) {
        Map<String, BankResponseResult> resultMap = new HashMap<String, BankResponseResult>(16);
        int length = records.length;
        int limit = length - 1;
        for (int i = detailIndex(); i < limit; i++) {
            String record = records[i];
            String[] details = StringUtils.split(record, "|");
            if (details.length >= detailSize()) {
                String status = details[4];
                String statusMsg = details[5];

                BankResponseResult result = new BankResponseResult(status);
                result.setBankMessage(statusMsg);
                // These codes match handlePayStatus: "0" counts as success and "2" as failure.
                result.setSuccessCodes(new String[]{"0"});
                result.setFailedCodes(new String[]{"2"});
                // The map key comes from getBankDataKey, so parse must build its lookup key the
                // same way.
                result.setId(getBankDataKey(details));
                resultMap.put(result.getId(), result);
            }
        }
        return resultMap;
    }

    @Override
    public String getBankDataKey(String[] details) {
        String incomeNO = details[1];
        String incomeName = details[2];
        String incomeAmount = details[3];
        // setScale(2) has no rounding mode: "12.3" becomes 12.30, but an amount such as "12.345"
        // throws ArithmeticException. A non-numeric amount throws NumberFormatException. Neither
        // exception is caught in parse.
        return (incomeNO + incomeName + new BigDecimal(incomeAmount).setScale(2));
    }

    @Override
    public void handlePayStatus(PaymentInfo tempInfo, String[] details) {
        // This overload takes a raw record and reads the status and message from the same indexes
        // as getBankResult.
        String status = details[4];
        String statusMsg = details[5];

        handlePayStatus(tempInfo, status, statusMsg);
    }

    private void handlePayStatus(PaymentInfo tempInfo, String status, String statusMsg) {
        // The status is matched exactly: only "0" and "2" are final, and any other value is
        // recorded as UNKNOWN with the bank's status and message kept.
        if ("0".equalsIgnoreCase(status)) {
            EBGBusinessUtils.setPaymentState(tempInfo, PaymentState.SUCCESS, ResManager.loadKDString("交易成功", "IndividualQueryPayImpl_3", "ebg-aqap-banks-hxb-dc", new Object[0]), status, statusMsg);
        } else if ("2".equalsIgnoreCase(status)) {
            EBGBusinessUtils.setPaymentState(tempInfo, PaymentState.FAIL, ResManager.loadKDString("交易失败", "IndividualQueryPayImpl_4", "ebg-aqap-banks-hxb-dc", new Object[0]), status, statusMsg);
        } else {
            EBGBusinessUtils.setPaymentState(tempInfo, PaymentState.UNKNOWN, ResManager.loadKDString("交易结果未知", "IndividualQueryPayImpl_5", "ebg-aqap-banks-hxb-dc", new Object[0]), status, statusMsg);
        }
    }

    @Override
    public int detailSize() {
        // A detail record needs at least six '|' fields, indexes 0 to 5, for getBankResult to read
        // it.
        return 6;
    }

    @Override
    public int detailIndex() {
        // Index 8 is the first detail record after the reply's header fields.
        return 8;
    }
}
