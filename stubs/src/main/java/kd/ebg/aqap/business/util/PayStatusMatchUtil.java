package kd.ebg.aqap.business.util;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.ebg.aqap.business.payment.utils.EBGBusinessUtils;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.context.EBContext;

/**
 * Stand-in for the host platform: settles payments of one batch that a bank's rows cannot tell apart
 * (same payee account, name and amount). Before matching, the keys shared by more than one payment go
 * into the context under "HashSetKeys"; the query service gathers the bank's rows for them under
 * "bankDateMap"; afterwards those rows' states are handed, in order, to the payments sharing each key.
 */
public class PayStatusMatchUtil {
    public static void preBatchSameItemCheck(List<PaymentInfo> paymentInfos, boolean a, boolean b) {
        Set<String> seen = new HashSet<>();
        Set<String> shared = new HashSet<>();
        for (PaymentInfo paymentInfo : paymentInfos) {
            String key = key(paymentInfo);
            if (!seen.add(key)) {
                shared.add(key);
            }
        }
        Map<String, Object> tempData = new HashMap<>();
        tempData.put("HashSetKeys", shared);
        EBContext.getContext().setResult(tempData);
    }

    @SuppressWarnings("unchecked")
    public static void backBatchSameItemHandler(List<PaymentInfo> paymentInfos, boolean a, boolean b) {
        Map<String, Object> tempData = (Map<String, Object>) EBContext.getContext().getResult();
        Map<String, List<PaymentInfo>> bankDataMap = (Map<String, List<PaymentInfo>>) tempData.get("bankDateMap");
        if (bankDataMap == null) {
            return;
        }
        Map<String, Integer> used = new HashMap<>();
        for (PaymentInfo paymentInfo : paymentInfos) {
            String key = key(paymentInfo);
            List<PaymentInfo> rows = bankDataMap.get(key);
            int next = used.getOrDefault(key, 0);
            if (rows != null && next < rows.size()) {
                PaymentInfo row = rows.get(next);
                EBGBusinessUtils.setPaymentState(paymentInfo, row.getPaymentState(), row.getStateMsg(),
                        row.getBankCode(), row.getBankMsg());
                used.put(key, next + 1);
            }
        }
    }

    private static String key(PaymentInfo paymentInfo) {
        return paymentInfo.getIncomeAccNo() + paymentInfo.getIncomeAccName() + paymentInfo.getAmount().setScale(2);
    }
}
