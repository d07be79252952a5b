/*
 * Queries the current day's account details with transaction code xhj5006 and turns the bank's
 * reply into DetailInfo records. The request carries only the account number, and the reply is
 * text with '#' between its segments. parseResponse checks the return code and splits off a
 * three-part header (return code, account, record count). parseResponseEx rejoins records that
 * were cut apart. parse checks the account, then reads each record's '|' fields to fill amounts,
 * direction, balance and remarks. It also builds a JSON map and a receipt number for each record,
 * adding a counter suffix when a receipt number repeats within one reply.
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
import kd.ebg.aqap.business.detail.atomic.IDetail;
import kd.ebg.aqap.business.detail.bank.BankDetailRequest;
import kd.ebg.aqap.business.detail.bank.EBBankDetailResponse;
import kd.ebg.aqap.business.detail.utils.DetailSysFiled;
import kd.ebg.aqap.common.framework.match.DetailFieldUtil;
import kd.ebg.aqap.common.framework.match.MatchRule;
import kd.ebg.aqap.common.model.DetailFieldConf;
import kd.ebg.aqap.common.model.DetailInfo;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.egf.common.utils.string.StringUtils;

public class TodayDetailImpl extends AbstractDetailImpl implements IDetail {
    /**
     * Separates header segments and records in the request and reply; CIRCLE_STR separates fields
     * inside one record.
     */
    private static final String SEPARATOR = "#";
    private static final String CIRCLE_STR = "|";

    @Override
    public boolean isTodayDetailReverse() {
        // 华夏当日明细倒序
        return true;
    }

    @Override
    public String pack(BankDetailRequest bankDetailRequest) {
        // Request layout is code, account number, "0", then "@@@@", joined by '#'.
        return "xhj5006" + SEPARATOR
                + bankDetailRequest.getAcnt().getAccNo() + SEPARATOR + "0" + SEPARATOR + "@@@@";
    }

    @Override
    public EBBankDetailResponse parse(BankDetailRequest bankDetailRequest, String responseStr) {
        // The reply is normalized by ResponseStrUtil before splitting, so every index below refers
        // to the processed text.
        responseStr = ResponseStrUtil.process(responseStr);
        BankAcnt bankAcnt = bankDetailRequest.getAcnt();
        String accNo = bankAcnt.getAccNo();
        List<DetailInfo> details = new ArrayList<>(1);

        String[] elements = parseResponseEx(responseStr);
        // Compared case-insensitively with the account at header index 1; a mismatch fails the
        // whole reply.
        if (!accNo.equalsIgnoreCase(elements[1])) {
            throw EBExceiptionUtil.serviceException(
                    String.format(ResManager.loadKDString("请求账号(%1$s)与返回账号(%2$s)不一致；", "TodayDetailImpl_9",
                            "ebg-aqap-banks-hxb-dc", new Object[0]), accNo, elements[1]));
        }
        // The header count decides how many records are read; a non-numeric count throws
        // NumberFormatException.
        int count = Integer.parseInt(elements[2]);// 本次返回笔数
        
        String[] fields = null;
        int elementIndex = 3;// 0,1,2为报文头下标
        // Holds the receipt numbers already issued in this reply, mapped to how many duplicates
        // followed; it only fills when the new match rule is on.
        Map<String, Integer> countMap = Maps.newHashMapWithExpectedSize(6);
        // Field configuration for this bank version and code; it may be null, and then the JSON
        // map starts empty.
        DetailFieldConf detailField = DetailFieldUtil.getInstance().getDetailField(EBContext.getContext()
            .getBankVersionID(), "xhj5006");

        for (int i = 0; i < count; i++) {
            DetailInfo detailInfo = new DetailInfo();
            // 详细信息JSON
            JSONObject detailJson = new JSONObject();

            String record = elements[elementIndex++];
            fields = StringUtils.split(record, CIRCLE_STR);
            // Field positions used below: 0 date, 1 time, 2 currency, 3 serial, 4 debit/credit
            // flag, 5 amount, 6 counterparty account, 7 counterparty name, 8 counterparty bank, 9
            // balance, 10 and 11 remarks.
            detailInfo.setOppBankName(fields[8]);

            String date = fields[0];
            String tranSerialNo = fields[3];
            String JDcode = fields[4];
            String transactionMoney = fields[5];
            String otherAccNo = fields[6];
            
            detailInfo.setOppAccNo(fields[6]);// 对方账号
            detailInfo.setOppAccName(fields[7]);// 对方户名
            detailInfo.setTransDate(LocalDate.parse(fields[0], DateTimeFormatter.ofPattern("yyyyMMdd")));// 交易日期

            String json = null;
            if (detailField != null) {
                // A trailing '|' is appended to the record before the configured rule extracts its
                // fields.
                json = MatchRule.getInstance().getDetailJsonWithNonStructuredData(detailField.getDetailFields(), record + CIRCLE_STR,
                        detailField.getSplit());
            }

            if (StringUtils.isNotEmpty(json)) {
                detailJson = JSON.parseObject(json);
            }

            detailJson.put("transDate", fields[0]);// 交易日期
            // The date and the time are concatenated with no separator, which is why the pattern
            // places "HH:mm:ss" directly after "yyyyMMdd".
            detailInfo.setTransTime(
                    LocalDateTime.parse(fields[0] + fields[1], DateTimeFormatter.ofPattern("yyyyMMddHH:mm:ss")));
            detailJson.put("transTime", fields[1]);// 交易时间
            detailJson.put("money", fields[5]);
            detailJson.put("accNo", bankDetailRequest.getHeader().getAcnt());
            detailJson.put("tranSerialNo", tranSerialNo);// 交易流水号
            // Map.remove(key, value) drops oppAccNo only while it equals this record's
            // counterparty account, so it is absent from the JSON used for the receipt rule and
            // the check; it is put back at the end.
            if (BankBusinessConfig.isFileReceipt()) {
                detailJson.remove("oppAccNo", otherAccNo);
            }

            detailJson.put("cdFlag", fields[4]);// 借贷标志
            detailJson.put("serialNo", tranSerialNo);// 交易流水号

            detailInfo.setCurrency(fields[2]);// 交易币种
            // Any text in field 5 that BigDecimal cannot parse makes the whole parse fail.
            BigDecimal amount = new BigDecimal(fields[5]);// 交易金额

            // Only debits may carry the direct-link marker checked below, so credits always take
            // the plain remark path.
            boolean payFlag = false;
            // 借贷标记：1 是借方，2 是贷方
            if ("1".equalsIgnoreCase(fields[4])) {// 借方
                payFlag = true;
                detailInfo.setCreditAmount(new BigDecimal("0.00"));// 贷方发生额
                detailInfo.setDebitAmount(amount);// 借方发生额
            } else if ("2".equalsIgnoreCase(fields[4])) {// 贷方
                detailInfo.setCreditAmount(amount);
                detailInfo.setDebitAmount(new BigDecimal("0.00"));
            } else {
                throw EBExceiptionUtil.serviceException(String
                        .format(ResManager.loadKDString("无法识别借贷标记:%s，无法设置借贷方向。", "TodayDetailImpl_10",
                                "ebg-aqap-banks-hxb-dc", new Object[0]), fields[4]));
            }
            // The balance stays unset when field 9 is empty.
            if (StringUtils.isNotEmpty(fields[9])) {
                detailInfo.setBalance(new BigDecimal(fields[9]));
            }

            // A debit whose remark contains "_KD_" is treated as a direct-link payment, and Packer
            // extracts its detail number and explanation from that remark.
            if (payFlag && !StringUtils.isEmpty(fields[10])
                    && fields[10].indexOf("_KD_") != -1) {
                String KDDetailNo = Packer.parseKDDetailNo(fields[10]);// 直联标记
                String exp = Packer.parseKDExp(fields[10]);// 直联附言
                detailInfo.setExplanation(exp);// 明细备注
                detailInfo.setKdFlag(KDDetailNo);// 发送企业号
                detailInfo.setPayBankDetailSeqID(KDDetailNo);// 发送业务参考号
            } else {
                // Otherwise both remark fields are kept, joined by a comma, even when one is
                // empty.
                detailInfo.setExplanation(fields[10] + "," + fields[11]);// 明细备注
            }

            // Default receipt number is plain concatenation; for example, serial 88, flag 2,
            // amount 5.00 and counterparty 777 give the date followed by "8825.00777".
            String receiptNo = date + tranSerialNo + JDcode + transactionMoney + otherAccNo;
            // 执行匹配规则得到回单号
            if (BankBusinessConfig.isUseNewMatchRule(bankDetailRequest.getAcnt().getBankLoginId(),
                RequestContext.get().getTenantId())) {
                // The rule derives the number from the account, the date and the JSON built so
                // far, so any key added to detailJson above changes it.
                receiptNo = MatchRule.getInstance()
                    .getReceiptNo(accNo, date, detailJson.toJSONString());
                // Repeats get a four-digit counter: the first keeps the bare number (stored as 0),
                // the second gets "-0001", the third "-0002".
                if (countMap.containsKey(receiptNo)) {
                    int countInt = countMap.get(receiptNo) + 1;
                    countMap.put(receiptNo, countInt);
                    receiptNo = receiptNo + "-" + String.format("%04d", countInt);
                } else {
                    countMap.put(receiptNo, 0);
                }
            }
            DetailSysFiled.set(detailInfo, "receiptNo", receiptNo);
            ResponseStrUtil.check(detailJson, record);
            // Restored after the receipt rule and the check, so the stored JSON always contains
            // the counterparty account.
            detailJson.put("oppAccNo", otherAccNo);
            detailInfo.setJsonMap(detailJson.toJSONString());// 交易信息map
            // The bank's serial number is also used as the detail number.
            detailInfo.setBankDetailNo(tranSerialNo);// 银行交易明细号
            
            details.add(detailInfo);
        }
        return new EBBankDetailResponse(details);
    }

    /**
     * 将返回报文按"#"解析,分解成数组，第四段为循环体，再按"|"和"#"拆分
     */
    public static String[] parseResponse(String response) {
        // This first split only validates the header; the reply is split again below with a limit.
        String[] elements = StringUtils.split(response, SEPARATOR);
        if (elements == null || elements.length == 0) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("本次查询返回的循环体为空。",
                    "TodayDetailImpl_5", "ebg-aqap-banks-hxb-dc", new Object[0]));
        }
        // Any return code other than "000000" fails the query before any record is looked at.
        if (!"000000".equalsIgnoreCase(elements[0])) {
            throw EBExceiptionUtil
                    .serviceException(String.format(ResManager.loadKDString(
                            "本次查询返回了非正常的返回码:%s；正确返回标识：000000。", "TodayDetailImpl_11",
                            "ebg-aqap-banks-hxb-dc", new Object[0]), elements[0]));
        }

        // 使用split(string,limit)，前三段之后的内容整体保留为循环体
        elements = response.split(SEPARATOR, 4);
        // 循环体按"|"和"#"拆分
        String[] fourthElements = StringUtils.split(elements[3], CIRCLE_STR + SEPARATOR);
        // Result keeps the three header pieces at indexes 0 to 2, followed by the loop-body
        // pieces, so the first record is always at index 3.
        String[] newElements = new String[3 + fourthElements.length];
        System.arraycopy(elements, 0, newElements, 0, 3);
        System.arraycopy(fourthElements, 0, newElements, 3, fourthElements.length);

        return newElements;

    }

    @Override
    public String getDeveloper() {
        return "";
    }

    @Override
    public String getBizCode() {
        return "xhj5006";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("查询当日明细", "TodayDetailImpl_8", "ebg-aqap-banks-hxb-dc", new Object[0]);
    }

    @Override
    public boolean match(BankDetailRequest request) {
        // 如果配置了使用8012 则当日不出具明细
        return !BankBusinessConfig.is8012Ifaze();
    }

    /**
     * 解析返回报文，若拆分后的元素多于预期，则将被拆开的记录与其后一段重新拼接。
     *
     * @param rspStr 返回报文
     */
    public static String[] parseResponseEx(String rspStr) {
    	String[] oldStrs = parseResponse(rspStr);
    	
    	// Expected length is the header count plus four, which leaves one slot past the three
    	// header pieces and the records.
    	int count = Integer.parseInt(oldStrs[2]);
        int total = count + 4;
        
        // When the split gave no more pieces than that, nothing was cut apart and the array is
        // returned as is.
        if (oldStrs.length <= total) {
        	return oldStrs;
        }
        
        String[] newStrs = new String[total];
        int j = 0;
        // Pieces consumed by a join are set to null and skipped on later passes, so j only
        // advances once per rebuilt element.
        for (int i = 0; i < oldStrs.length; i ++) {
        	String each = oldStrs[i];
        	if (each != null) {
        		// 通过当前元素的字段数判断是否需要与下一段拼接
        		String[] pieceFields = StringUtils.split(each, CIRCLE_STR);
        		// A piece with 2 to 12 '|' fields is too short for a full record and is treated as
        		// the front part of one; header pieces have a single field and pass through
        		// unchanged.
        		if(pieceFields.length <= 12 && pieceFields.length >= 2) {
        			// 当前记录被拆开，需与下一段拼接，下一段长度不超过1时视为空
        			String nextPiece = oldStrs[i+1].length() > 1 ? oldStrs[i+1] : "";
        			newStrs[j] = each + CIRCLE_STR + SEPARATOR + nextPiece;
        			oldStrs[i + 1] = null;
        		} else {
        			newStrs[j] = each;
        		}
        		
        		j++;
        	}
        }
        
    	// Slots left unfilled stay null, because the array is sized to the expected total rather
    	// than to the joined count.
    	return newStrs;
    }

}
