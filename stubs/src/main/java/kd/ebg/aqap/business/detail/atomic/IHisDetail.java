package kd.ebg.aqap.business.detail.atomic;

/**
 * Stand-in for the host platform: a service for the transaction details of a date range.
 */
public interface IHisDetail extends IDetail {
    default boolean isHistoryDetailReverse() {
        return false;
    }
}
