/*
 * Builds and reads the bank's "xhj3002" query for the outcome of a salary batch sent by
 * SalaryPayImpl. pack sends the payer account, package id and submit date. parse first checks for
 * the success code "000000". It then reloads every payment with the first payment's bank batch
 * sequence id and maps the bank's per-payee records by account, name and two-decimal amount. Each
 * matched payment is set to SUCCESS, FAIL or UNKNOWN between PayStatusMatchUtil's pre and back
 * same-item calls. Any other reply code, or an empty reply, marks the batch UNKNOWN and records
 * that code.
 */
package kd.ebg.aqap.banks.hxb.dc.services.payment.salary;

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
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.string.StringUtils;

public class SalaryQueryPayImpl extends AbstractBatchQueryPayImpl implements IQueryPay, HXB_DC_Constants {
    public static EBGLogger logger = EBGLogger.getInstance().getLogger(SalaryQueryPayImpl.class);
    @Override
    public int getBatchSize() {
        return 50;
    }
    @Override
    public String pack(BankPayRequest bankPayRequest) {

        // Only the first payment is read, so the list must be non-empty, and the batch is assumed
        // to share payer account, package id and submit time.
        PaymentInfo paymentInfo = bankPayRequest.getPaymentInfos().get(0);
        StringBuilder sb = new StringBuilder();
        sb.append("xhj3002");
        sb.append('#');
        //付款人账号
        sb.append(paymentInfo.getAccNo());
        sb.append('#');
        //批量编号
        sb.append(paymentInfo.getPackageId());
        sb.append('#');
        //供测试使用
        String testTime = RequestContextUtils.getBankParameterValue("TEST_TIME");
        if (!StringUtils.isEmpty(testTime)) {
            sb.append(testTime);
        } else {
            // The submit success time must be set here, or calling format on it fails.
            sb.append(paymentInfo.getSubmitSuccessTime().format(DateTimeFormatter.ofPattern("yyyyMMdd")));
        }
        sb.append('#');
        sb.append("@@@@");
        return sb.toString();
    }

    @Override
    public EBBankPayResponse parse(BankPayRequest bankPayRequest, String responseStr) {
        //处理报文，以防万一
        responseStr = ResponseStrUtil.process(responseStr);
        String[] split = StringUtils.split(responseStr, "#");
        List<PaymentInfo> list = bankPayRequest.getPaymentInfos();
        // Any other code, or an empty reply, marks the whole batch UNKNOWN and records that code.
        if (split.length > 0 && "000000".equals(split[0])) {
            PaymentInfo tempInfo = list.get(0);
            //根据批量处理批次号。查询解析列表
            list = PaymentInfoService.getInstance().selectByBankBatchSeqID(tempInfo.getBankBatchSeqID());
            bankPayRequest.setPaymentInfos(list);
            //业务后台处理相同数据
            PayStatusMatchUtil.preBatchSameItemCheck(list, false, false);
            Map<String, BankResponseResult> bankResponseMap = getBankResult(split);

            for (PaymentInfo info : list) {
                // This key must equal getBankDataKey. The stored amount is scaled to two decimals
                // as the payment packed it, so 100.00, 100.0 and 100 all match.
                String id = info.getIncomeAccNo() + info.getIncomeAccName() + info.getAmount().setScale(2, BigDecimal.ROUND_HALF_DOWN);
                BankResponseResult result = bankResponseMap.get(id);
                // A payment with no matching record in the reply keeps whatever state it already
                // had.
                if (null == result) {
                    continue;
                }
                handlePayStatus(info, result.getResponseCode(), result.getBankMessage());
            }
            processingBankItemDataHandler(split);

            PayStatusMatchUtil.backBatchSameItemHandler(list, false, false);
        } else {
            EBGBusinessUtils.setPaymentState(list, PaymentState.UNKNOWN,
                    ResManager.loadKDString("交易结果未知", "SalaryQueryPayImpl_10", "ebg-aqap-banks-hxb-dc", new Object[0]), split.length > 0 ? split[0] : "", "");
        }
        return new EBBankPayResponse(list);
    }

    private Map<String, BankResponseResult> getBankResult(String[] split) {

        Map<String, BankResponseResult> resultMap = new HashMap<String, BankResponseResult>(16);

        // Records start at field 9, and the last '#' field is never read as a record. Each record
        // is pipe-split: [1] account, [2] name, [3] amount, [4] status, [5] message. A record with
        // fewer than six parts throws, and parse does not catch it.
        for (int i = detailIndex(); i < split.length - 1; i++) {
            String[] details = StringUtils.split(split[i], "|");
            BankResponseResult result = new BankResponseResult(details[4]);
            result.setBankMessage(details[5]);
            // These codes are stored on the result, but handlePayStatus compares the raw status
            // against "1" and "0" itself.
            result.setSuccessCodes(new String[]{"1"});
            result.setFailedCodes(new String[]{"0"});
            String key = getBankDataKey(details);
            result.setId(key);
            // When two records share a key (same account, name and amount), the later one
            // overwrites the earlier, so those payees get the same result.
            resultMap.put(result.getId(), result);
        }
        return resultMap;
    }

    @Override
    public String getDeveloper() {
        return null;
    }

    @Override
    public String getBizCode() {
        return "xhj3002";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("批量转账交易结果查询。", "SalaryQueryPayImpl_0", "ebg-aqap-banks-hxb-dc", new Object[0]);
    }

    @Override
    public int detailIndex() {
        // Fields 0 to 8 of the reply are header fields; payee records begin at index 9.
        return 9;
    }

    @Override
    public int detailSize() {
        return 0;
    }

    @Override
    public void handlePayStatus(PaymentInfo tempInfo, String[] split) {
        // Uses the same record layout as getBankResult: status in part 4, message in part 5.
        String status = split[4];
        String statusMsg = split[5];
        handlePayStatus(tempInfo,status,statusMsg);
    }

    /**
     * Status "1" sets SUCCESS and "0" sets FAIL. Any other value, including empty, sets UNKNOWN.
     * The raw status and message are always stored as the code and detail.
     */
    private void handlePayStatus(PaymentInfo tempInfo,String status,String statusMsg){
        if ("1".equalsIgnoreCase(status)) {
            EBGBusinessUtils.setPaymentState(tempInfo, PaymentState.SUCCESS,
                    ResManager.loadKDString("交易成功", "SalaryQueryPayImpl_3", "ebg-aqap-banks-hxb-dc", new Object[0]), status, statusMsg);
        } else if ("0".equalsIgnoreCase(status)) {
            EBGBusinessUtils.setPaymentState(tempInfo, PaymentState.FAIL,
                    ResManager.loadKDString("交易失败", "SalaryQueryPayImpl_5", "ebg-aqap-banks-hxb-dc", new Object[0]), status, statusMsg);
        } else {
            EBGBusinessUtils.setPaymentState(tempInfo, PaymentState.UNKNOWN,
                    ResManager.loadKDString("交易结果未知", "SalaryQueryPayImpl_10", "ebg-aqap-banks-hxb-dc", new Object[0]), status, statusMsg);
        }
    }

    @Override
    public String getBankDataKey(String[] split) {
        String incomeNO = split[1];
        String incomeName = split[2];
        String incomeAmount = split[3];
        // setScale(2) has no rounding mode, so it throws ArithmeticException if the amount has
        // more than two decimals. For example, "1500.5" becomes 1500.50, giving the key
        // "acctLi1500.50".
        return incomeNO + incomeName + new BigDecimal(incomeAmount).setScale(2);
    }
}
