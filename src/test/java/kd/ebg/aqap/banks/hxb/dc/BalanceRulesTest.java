/*
 * Checks three rules of the balance services, through JobRunner against StandInBank and by direct
 * calls. An error code in the bank's reply fails the query. The reply is read once its surrounding
 * blanks and line breaks are gone. The batch service takes a request only when it is for today.
 */
package kd.ebg.aqap.banks.hxb.dc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

import kd.ebg.aqap.banks.hxb.dc.services.balance.BatchBalanceImpl;
import kd.ebg.aqap.banks.hxb.dc.services.balance.TodayBalanceImpl;
import kd.ebg.aqap.business.balance.bank.BankBalanceRequest;
import kd.ebg.egf.common.model.bank.BankAcnt;

class BalanceRulesTest extends BankTestBase {
    @Test
    void anyCodeButSuccessFailsTheQuery() {
        // Account 6239999 is never opened by BankTestBase. The one-account query, the query for
        // two accounts and the history query each go through their own service, so each path must
        // fail with the bank's code EL4114 in the message.
        for (Runnable query : new Runnable[]{
                () -> runner.balance(Arrays.asList("6239999")),
                () -> runner.balance(Arrays.asList(PAYER, "6239999")),
                () -> runner.hisBalance(LocalDate.now(), LocalDate.now(), "6239999")}) {
            assertTrue(assertThrows(RuntimeException.class, query::run).getMessage().contains("EL4114"));
        }
    }

    @Test
    void replyIsReadWithoutLineBreaksAndSurroundingBlanks() {
        BankBalanceRequest request = request(LocalDate.now());
        // Once the two leading blanks and the trailing \r\n are dropped, the fourth #-separated
        // field, 4.00, becomes the available balance.
        String reply = "  000000#" + PAYER + "#5.00#4.00#@@@@\r\n";
        assertEquals(new BigDecimal("4.00"), new TodayBalanceImpl().parse(request, reply).getBalances().get(0).getAvailableBalance());
    }

    @Test
    void batchServiceTakesTodayOnly() {
        // match() is true only for a start date of today; yesterday and a null start date both
        // give false.
        BatchBalanceImpl service = new BatchBalanceImpl();
        assertTrue(service.match(request(LocalDate.now())));
        assertFalse(service.match(request(LocalDate.now().minusDays(1))));
        assertFalse(service.match(request(null)));
    }

    private static BankBalanceRequest request(LocalDate day) {
        BankAcnt acnt = new BankAcnt();
        acnt.setAccNo(PAYER);
        BankBalanceRequest request = new BankBalanceRequest();
        request.setBankAcntList(Arrays.asList(acnt));
        request.setStartDate(day);
        return request;
    }
}
