/*
 * Fetches an account's transaction details for a date range with transaction xhj0009 and turns
 * each returned record into a DetailInfo. A record also becomes a JSON map used for matching and
 * receipt numbers. parse checks that the returned account equals the requested one. It then reads
 * as many '|'-separated records as the returned count and maps fixed field positions to date,
 * currency, serial, debit/credit flag, amount, counterparty, balance, summary and time. Receipt
 * numbers are made unique within one response through a per-call counter. match turns this
 * implementation off when BankBusinessConfig.is8012Ifaze() is true.
 */
package kd.ebg.aqap.banks.hxb.dc.services.detail;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Maps;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.hxb.dc.BankBusinessConfig;
import kd.ebg.aqap.banks.hxb.dc.utils.Packer;
import kd.ebg.aqap.banks.hxb.dc.utils.ResponseStrUtil;
import kd.ebg.aqap.business.detail.atomic.AbstractDetailImpl;
import kd.ebg.aqap.business.detail.atomic.IHisDetail;
import kd.ebg.aqap.business.detail.bank.BankDetailRequest;
import kd.ebg.aqap.business.detail.bank.EBBankDetailResponse;
import kd.ebg.aqap.common.framework.match.DetailFieldUtil;
import kd.ebg.aqap.common.framework.match.MatchRule;
import kd.ebg.aqap.common.model.DetailFieldConf;
import kd.ebg.aqap.common.model.DetailInfo;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.egf.common.utils.string.StringUtils;

public class HisDetailImpl extends AbstractDetailImpl implements IHisDetail {
    private static final String SEPARATOR = "#";
    private static final String CIRCLE_STR = "|";
    @Override
    public boolean isHistoryDetailReverse() {
        return true;
    }

    /**
     * 【1】获取某账号某期间的全部交易明细
     * xhj0009#accNo#begDate#endDate#@@@@
     */
    @Override
    public String pack(BankDetailRequest request) {
        BankAcnt bankAcnt = request.getAcnt();
        // Both the start and end dates are sent in yyyyMMdd form, between the account number and
        // the closing "@@@@".
        return "xhj0009" + SEPARATOR + bankAcnt.getAccNo() + SEPARATOR
                + request.getStartDate().format(DateTimeFormatter.ofPattern("yyyyMMdd")) + SEPARATOR
                + request.getEndDate().format(DateTimeFormatter.ofPattern("yyyyMMdd")) + SEPARATOR
                + "@@@@";
    }

    @Override
    public EBBankDetailResponse parse(BankDetailRequest request, String responseStr) {
        responseStr = ResponseStrUtil.process(responseStr);
        BankAcnt bankAcnt = request.getAcnt();
        String accNo = bankAcnt.getAccNo();
        List<DetailInfo> details = new ArrayList<>(1);
        // The response is split by TodayDetailImpl.parseResponseEx, so both detail queries read
        // the reply the same way.
        String[] elements = TodayDetailImpl.parseResponseEx(responseStr);
        // The comparison ignores case. Any mismatch stops parsing before a single record is read.
        if(!accNo.equalsIgnoreCase(elements[1])) {
            throw EBExceiptionUtil.serviceException(
                    String.format(ResManager.loadKDString("请求账号(%1$s)与返回账号(%2$s)不一致；", "HisDetailImpl_6", "ebg-aqap-banks-hxb-dc", new Object[0]),
                            accNo,
                            elements[1]));
        }

        /**
         * elements[2]表示记录数目
         * elements[0]表示返回码
         * elements[1]表示账号
         */

        int count  = Integer.parseInt(elements[2]);
        String[] fields = null;
        // Records follow the code, account and count, so the first record is at index 3. The count
        // must not exceed the number of records present.
        int elementIndex = 3;

        /**
         * 由于HXB dc 返回的流水明细中没有回单编号，这就无法区分后续报文中明细的唯一性，
         * 需要对回单编号添加序号后缀以示区分。
         */
        Map<String, Integer> countMap = Maps.newHashMapWithExpectedSize(6);
        // If no field configuration exists for this bank version and xhj0009, detailJson starts
        // empty and only the keys put below are filled.
        DetailFieldConf detailField = DetailFieldUtil.getInstance().getDetailField(
                /**获取银行版本号*/
                EBContext.getContext().getBankVersionID(),
                /**获取银行接口code*/
                "xhj0009");
        for (int i = 0; i < count; i++) {
            DetailInfo detailInfo = new DetailInfo();
            JSONObject detailJson = new JSONObject();
            //收集信息
            String record = elements[elementIndex++];
            fields = StringUtils.split(record, CIRCLE_STR);
            // The record layout is read by position. 0 is the date (yyyyMMdd), 2 the currency, 3
            // the bank serial, 4 the debit/credit flag and 5 the amount. 6, 7 and 8 are the
            // counterparty account, name and bank. 9 is the balance, 10 and 11 are summary parts,
            // and 14 is the time (HH:mm:ss).
            detailInfo.setOppBankName(fields[8]);
            String date = fields[0];
            String tranSerialNo = fields[3];
            String JDcode = fields[4];
            String transactionMoney = fields[5];
            String otherAccNo = fields[6];

            detailInfo.setOppAccNo(fields[6]);
            detailInfo.setOppAccName(fields[7]);
            detailInfo.setTransDate(
                    LocalDate.parse(fields[0], DateTimeFormatter.ofPattern("yyyyMMdd")));

            String json = null;
            if (detailField != null) {
                json = MatchRule.getInstance()
                        .getDetailJsonWithNonStructuredData(detailField.getDetailFields(),
                                record + CIRCLE_STR, detailField.getSplit());
            }
            if (StringUtils.isNotEmpty(json)) {
                detailJson = JSON.parseObject(json);
            }
            detailJson.put("transDate", fields[0]);
            //设置交易时间
            detailInfo.setTransTime(LocalDateTime.parse(fields[0] + fields[14], DateTimeFormatter.ofPattern("yyyyMMddHH:mm:ss")));
            detailJson.put("transTime", fields[14]);
            detailInfo.setCurrency(fields[2]);
            detailJson.put("money", fields[5]);
            detailJson.put("accNo", request.getHeader().getAcnt());
            detailJson.put("tranSerialNo", tranSerialNo);
            if (BankBusinessConfig.isFileReceipt()) {
                // This is the two-argument remove, so the key goes only while it maps to this
                // record's counterparty account. It is put back after ResponseStrUtil.check.
                detailJson.remove("oppAccNo", otherAccNo);
            }
            detailJson.put("cdFlag", fields[4]);
            detailJson.put("serialNo", tranSerialNo);
            BigDecimal amount = new BigDecimal(fields[5]);

            //设置借贷方向
            boolean payFlag = false;
            // Flag "1" is a debit, sets payFlag and zeroes the credit amount. Flag "2" is a
            // credit. Any other value aborts the whole parse.
            if ("1".equalsIgnoreCase(fields[4])) {
                payFlag = true;
                //借方
                detailInfo.setCreditAmount(new BigDecimal("0.00"));
                detailInfo.setDebitAmount(amount);
            } else if ("2".equalsIgnoreCase(fields[4])) {
                //贷方
                detailInfo.setCreditAmount(amount);
                detailInfo.setDebitAmount(new BigDecimal("0.00"));
            } else {
                throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("无法识别借贷标记:%s，无法设置借贷方向。", "HisDetailImpl_7", "ebg-aqap-banks-hxb-dc", new Object[0]), fields[4]));
            }

            //设置余额，如果存在的话
            if (StringUtils.isNotEmpty(fields[9])) {
                detailInfo.setBalance(new BigDecimal(fields[9]));
            }

            //设置摘要
            if (payFlag && !StringUtils.isEmpty(fields[10]) && fields[10].indexOf("_KD_") != -1) {
                //如果是借方，摘要中有_KD_标记，则解析出其中的摘要和流水号
                String KDDetailNo = Packer.parseKDDetailNo(fields[10]);
                String exp = Packer.parseKDExp(fields[10]);
                detailInfo.setExplanation(exp);
                detailInfo.setKdFlag(KDDetailNo);
                detailInfo.setPayBankDetailSeqID(KDDetailNo);//付方流水号
            } else {
                // Fields 10 and 11 are joined with a comma, and then one stray comma is trimmed.
                // For example, "" and "" give "," and then "". "fee" and "" give "fee,", which
                // becomes "fee". "" and "x" give ",x", which becomes "x".
                detailInfo.setExplanation(fields[10] + "," + fields[11]);
                //去掉多余的逗号
                if (detailInfo.getExplanation().length() == 1 && detailInfo.getExplanation().contains(",")) {
                    detailInfo.setExplanation("");
                } else if (detailInfo.getExplanation().endsWith(",")) {
                    detailInfo.setExplanation(detailInfo.getExplanation().substring(0, detailInfo.getExplanation().length() - 1));
                } else if (detailInfo.getExplanation().startsWith(",")) {
                    detailInfo.setExplanation(detailInfo.getExplanation().substring(1));
                }
            }

            //设置回单编号
            /**
             * date 交易日期
             *  tranSerialNo 银行流水编号
             *  JDcode 借贷标识 1借方 2贷方
             * transactionMoney 交易金额
             *  otherAccNo 对方账号
             */
            String receiptNo = date + tranSerialNo + JDcode + transactionMoney + otherAccNo;
            if (BankBusinessConfig.isUseNewMatchRule(request.getAcnt().getBankLoginId(), RequestContext.get().getTenantId())) {
                receiptNo = MatchRule.getInstance().getReceiptNo(accNo, date, detailJson.toJSONString());
                // The first time a receipt number is seen it stays unchanged and is counted as 0.
                // Repeats get a four-digit suffix: the second becomes "-0001" and the third
                // "-0002". The map lives only for this call, so uniqueness holds only within one
                // response.
                if (countMap.containsKey(receiptNo)) {
                    int countInt = countMap.get(receiptNo) + 1;
                    countMap.put(receiptNo, countInt);
                    receiptNo = receiptNo + "-" + String.format("%04d", countInt);
                } else {
                    countMap.put(receiptNo, 0);
                }
            }
            ResponseStrUtil.check(detailJson, record);

            //设置流水号
            detailInfo.setBankDetailNo(tranSerialNo);
            // The counterparty account is written back after the check, so the stored JSON always
            // carries it.
            detailJson.put("oppAccNo",otherAccNo);
            detailInfo.setJsonMap(detailJson.toJSONString());
            detailInfo.setReceiptNo(receiptNo);
            details.add(detailInfo);
        }
        return new EBBankDetailResponse(details);
    }

    @Override
    public String getDeveloper() {
        return null;
    }

    @Override
    public String getBizCode() {
        return "xhj0009";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("查询历史余额", "HisDetailImpl_5", "ebg-aqap-banks-hxb-dc", new Object[0]);
    }

    @Override
    public boolean match(BankDetailRequest request) {
        return !BankBusinessConfig.is8012Ifaze();
    }
}
