package kd.ebg.aqap.business.balance.atomic;

import java.time.LocalDate;

/**
 * Stand-in for the host platform: a balance service for past days.
 */
public interface IHisBalance extends IBalance {
    /**
     * The earliest day the bank answers for, or null for no limit.
     */
    LocalDate limitDate();

    /**
     * How many days one request covers.
     */
    int queryDays();
}
