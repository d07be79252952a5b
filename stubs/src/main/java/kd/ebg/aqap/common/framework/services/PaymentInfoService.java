package kd.ebg.aqap.common.framework.services;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.ebg.aqap.common.model.PaymentInfo;

/**
 * Stand-in for the host platform: its store of sent payments, here kept in memory by bank batch.
 */
public class PaymentInfoService {
    private static final PaymentInfoService INSTANCE = new PaymentInfoService();

    private final Map<String, List<PaymentInfo>> byBankBatchSeqID = new HashMap<>();

    public static PaymentInfoService getInstance() {
        return INSTANCE;
    }

    public void save(List<PaymentInfo> paymentInfos) {
        for (PaymentInfo paymentInfo : paymentInfos) {
            byBankBatchSeqID.computeIfAbsent(paymentInfo.getBankBatchSeqID(), id -> new ArrayList<>()).add(paymentInfo);
        }
    }

    public List<PaymentInfo> selectByBankBatchSeqID(String bankBatchSeqID) {
        return new ArrayList<>(byBankBatchSeqID.getOrDefault(bankBatchSeqID, new ArrayList<>()));
    }
}
