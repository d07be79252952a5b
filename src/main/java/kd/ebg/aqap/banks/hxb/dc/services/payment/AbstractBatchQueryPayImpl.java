/*
 * Collects bank statuses for a batch payment query from the reply records held in the details
 * array. It reads the pending query state from EBContext's result map: "HashSetKeys" holds the
 * keys being asked for, and "bankDateMap" gathers PaymentInfo lists per key. Each record that is
 * long enough and whose key is requested becomes a PaymentInfo, with its status set by the
 * subclass. The updated map is then written back to the context. Subclasses supply the start
 * index, the minimum field count, the key extraction and the status mapping.
 */
package kd.ebg.aqap.banks.hxb.dc.services.payment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.ebg.aqap.business.payment.atomic.AbstractQueryPayImpl;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.utils.string.StringUtils;

/**
 * 抽象批量查询支付状态
 */
public abstract class AbstractBatchQueryPayImpl extends AbstractQueryPayImpl {

    @Override
    public void processingBankItemDataHandler(String[] details) {
        /**
         * 从上下文中拿到要被查询的数据
         */
        EBContext context = EBContext.getContext();
        // 需要查询的临时数据
        Map<String, Object> batchQueryPayTempData = (Map<String, Object>)context.getResult();
        // Without a result map nothing is parsed and the context is left untouched.
        if (batchQueryPayTempData != null) {
            // The key set must exist whenever the map does; when it is empty the loop is skipped,
            // but the map is still written back.
            Set<String> HashSetKeys = (Set<String>)batchQueryPayTempData.get("HashSetKeys");
            if (HashSetKeys.size() > 0) {
                // 查询的结果
                Map<String, List<PaymentInfo>> bankDataMap = (Map<String, List<PaymentInfo>>)batchQueryPayTempData
                    .get("bankDateMap");

                if (bankDataMap == null) {
                    bankDataMap = new HashMap<>(16);
                }

                // 得到银行返回的数据
                int length = details.length;
                // The loop stops before the last element, so the final piece of details is never
                // read as a record.
                int limit = length - 1;
                // 初始化下标
                int i = detailIndex();
                for (; i < limit; i++) {
                    String record = details[i];
                    String[] detail = StringUtils.split(record, "|");

                    // 单笔详细支付信息
                    if (detail.length >= detailSize()) {
                        // 关键数据
                        String bankDataKey = getBankDataKey(detail);
                        // 判断匹配的值在不在HashSetKeys列表中
                        if (HashSetKeys.contains(bankDataKey)) {
                            // 获取银行的状态
                            PaymentInfo tempInfo = new PaymentInfo();
                            // Every matched record starts as not given up; handlePayStatus may
                            // then set its status.
                            tempInfo.setToGiveUp(false);
                            handlePayStatus(tempInfo, detail);
                            // Several records with the same key pile up in one list in reply
                            // order, so a key can carry more than one status.
                            List<PaymentInfo> tempList = bankDataMap.get(bankDataKey);
                            if (tempList == null) {
                                tempList = new ArrayList<>(16);
                            }
                            // 添加要添加的bean
                            tempList.add(tempInfo);
                            // The map is put back into the state after each match, so a map
                            // created here is kept even when the context had none.
                            bankDataMap.put(bankDataKey, tempList);
                            // 支付初始化数据上下文处理
                            batchQueryPayTempData.put("bankDateMap", bankDataMap);
                        }
                    }
                }
            }
            // 更新结果
            context.setResult(batchQueryPayTempData);
        }
    }

    /**
     * 数据关键字
     */
    public abstract String getBankDataKey(String[] detail);

    /**
     * 处理返回状态
     */
    public abstract void handlePayStatus(PaymentInfo tempInfo, String[] detail);

    /**
     * 单笔详细支付信息—最小size
     */
    public abstract int detailSize();

    /**
     * 返回数据下标起始位置
     */
    public abstract int detailIndex();

}
