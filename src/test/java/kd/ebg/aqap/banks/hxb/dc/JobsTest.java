/*
 * Runs each balance, detail and payment job end to end through JobRunner against StandInBank. It
 * checks the messages printed on the way and the balances, details and payment states that come
 * back. bank.book lays down the history the balance and detail queries read. Each query test first
 * pays and then calls runner.query(), which updates the same PaymentInfo objects the pay call
 * returned.
 */
package kd.ebg.aqap.banks.hxb.dc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

import kd.ebg.aqap.banks.hxb.dc.services.detail.HisDetailImpl;
import kd.ebg.aqap.banks.hxb.dc.services.detail.TodayDetailImpl;
import kd.ebg.aqap.business.balance.bank.BalanceInfo;
import kd.ebg.aqap.business.payment.utils.PaymentInfoSysFiled;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.model.DetailInfo;
import kd.ebg.aqap.common.model.PaymentInfo;

/**
 * One test a job, each run as the host runs it: match, pack, the stand-in bank, parse.
 */
class JobsTest extends BankTestBase {
    @Test
    void todayBalance() {
        // 1000.00 less the 250.00 booked three days ago gives 750.00 for both balances. A
        // one-account request goes out as xhj0004 with the account.
        bank.book(LocalDateTime.now().minusDays(3), PAYER, PAYEE, new BigDecimal("250.00"), "goods");
        BalanceInfo balance = runner.balance(Arrays.asList(PAYER)).get(0);
        assertEquals(new BigDecimal("750.00"), balance.getCurrentBalance());
        assertEquals(new BigDecimal("750.00"), balance.getAvailableBalance());
        assertTrue(printed().contains("xhj0004#6230001#@@@@"));
    }

    @Test
    void batchBalance() {
        // Two accounts go as one xhj0010 message: the count, then each account followed by | in
        // the order given. The balances come back in that same order.
        List<BalanceInfo> balances = runner.balance(Arrays.asList(PAYEE, PAYER));
        assertTrue(printed().contains("xhj0010#2#6230002|6230001|#@@@@"));
        assertEquals(PAYEE, balances.get(0).getBankAcnt().getAccNo());
        assertEquals(new BigDecimal("100.00"), balances.get(0).getCurrentBalance());
        assertEquals(new BigDecimal("1000.00"), balances.get(1).getAvailableBalance());
    }

    @Test
    void hisBalance() {
        LocalDate day = LocalDate.now().minusDays(5);
        // The 300.00 falls on day, so the query from the day before to day gives one balance a
        // day: 1000.00 for the first day and 700.00 for the second, each dated at the start of its
        // day.
        bank.book(day.atTime(10, 0), PAYER, PAYEE, new BigDecimal("300.00"), "goods");
        List<BalanceInfo> balances = runner.hisBalance(day.minusDays(1), day, PAYER);
        assertEquals(new BigDecimal("1000.00"), balances.get(0).getCurrentBalance());
        assertEquals(new BigDecimal("700.00"), balances.get(1).getCurrentBalance());
        assertEquals(day.atStartOfDay(), balances.get(1).getBalanceDateTime());
    }

    @Test
    void todayDetail() {
        // The 1.00 booked an hour before midnight is not among today's records but still lowers
        // the balance: 1000.00 - 1.00 - 10.00 gives 989.00 on the first record.
        LocalDateTime midnight = LocalDate.now().atStartOfDay();
        bank.book(midnight.minusHours(1), PAYER, PAYEE, new BigDecimal("1.00"), "yesterday");
        bank.book(midnight.plusSeconds(1), PAYER, PAYEE, new BigDecimal("10.00"), "first");
        bank.book(midnight.plusSeconds(2), PAYEE, PAYER, new BigDecimal("20.00"), "second");
        List<DetailInfo> details = runner.detail(new TodayDetailImpl(), LocalDate.now(), LocalDate.now(), PAYER);
        assertEquals(2, details.size());
        assertEquals(new BigDecimal("10.00"), details.get(0).getDebitAmount());
        assertEquals(new BigDecimal("989.00"), details.get(0).getBalance());
        // Today's details give the explanation with a trailing comma; hisDetail below gives it
        // without one.
        assertEquals("first,", details.get(0).getExplanation());
        assertEquals(new BigDecimal("20.00"), details.get(1).getCreditAmount());
        assertEquals(PAYEE, details.get(1).getOppAccNo());
        assertEquals(midnight.plusSeconds(2), details.get(1).getTransTime());
    }

    @Test
    void hisDetail() {
        // For PAYEE from day to the day after, the 1.00 of the day before is left out. The 30.00
        // credit brings the balance to 100.00 + 1.00 + 30.00 = 131.00, and the next day's refund
        // is the debit, with Payer Co as the opposite name.
        LocalDate day = LocalDate.now().minusDays(10);
        bank.book(day.minusDays(1).atTime(9, 0), PAYER, PAYEE, new BigDecimal("1.00"), "before");
        bank.book(day.atTime(9, 0), PAYER, PAYEE, new BigDecimal("30.00"), "goods");
        bank.book(day.plusDays(1).atTime(9, 0), PAYEE, PAYER, new BigDecimal("5.00"), "refund");
        List<DetailInfo> details = runner.detail(new HisDetailImpl(), day, day.plusDays(1), PAYEE);
        assertEquals(2, details.size());
        assertEquals(new BigDecimal("30.00"), details.get(0).getCreditAmount());
        assertEquals(new BigDecimal("131.00"), details.get(0).getBalance());
        assertEquals("goods", details.get(0).getExplanation());
        assertEquals(new BigDecimal("5.00"), details.get(1).getDebitAmount());
        assertEquals("Payer Co", details.get(1).getOppAccName());
        assertEquals(day.plusDays(1), details.get(1).getTransDate());
    }

    @Test
    void individualPay() {
        // A payee without a CNAPS code goes as xhj1001. The state is SUBMITED, not SUCCESS, though
        // the bank has already booked the 100.00 onto PAYEE's 100.00.
        List<PaymentInfo> paid = pay("pay", "rent", PAYEE + ":Zhang:100");
        assertTrue(printed().contains("xhj1001##"));
        assertEquals(PaymentState.SUBMITED, paid.get(0).getPaymentState());
        assertEquals(new BigDecimal("200.00"), balanceOf(PAYEE));
    }

    @Test
    void individualQuery() {
        // 6239999 is never opened, so the second payment fails at query with "payee account does
        // not exist". The first still succeeds after its amount is set to scale 4, so scale does
        // not decide which reply row belongs to it.
        List<PaymentInfo> paid = pay("pay", "rent", PAYEE + ":Zhang:100", "6239999:Nobody:5");
        paid.get(0).setAmount(new BigDecimal("100.0000")); // kept by the host at another scale
        runner.query();
        assertEquals(PaymentState.SUCCESS, paid.get(0).getPaymentState());
        assertEquals(PaymentState.FAIL, paid.get(1).getPaymentState());
        assertEquals("收款账号不存在", paid.get(1).getBankMsg());
    }

    @Test
    void outterBankIndividualPay() {
        // A CNAPS code as the fourth part sends the payment as xhj2001 and takes 30.00 off PAYER
        // at once.
        List<PaymentInfo> paid = pay("pay", "rent", "6221888:Zhao:30:" + CNAPS);
        assertTrue(printed().contains("xhj2001#"));
        assertEquals(PaymentState.SUBMITED, paid.get(0).getPaymentState());
        assertEquals(new BigDecimal("970.00"), balanceOf(PAYER));
    }

    @Test
    void outterBankIndividualQuery() {
        // After the 600.00, PAYER has 400.00 left, short of the 500.00, so the second payment
        // fails with bank code 09.
        List<PaymentInfo> paid = pay("pay", "rent", "6221888:Zhao:600:" + CNAPS, "6221889:Qian:500:" + CNAPS);
        paid.get(0).setAmount(new BigDecimal("600")); // kept by the host at another scale
        runner.query();
        assertEquals(PaymentState.SUCCESS, paid.get(0).getPaymentState());
        assertEquals(PaymentState.FAIL, paid.get(1).getPaymentState());
        assertEquals("09", paid.get(1).getBankCode());
    }

    @Test
    void salaryPay() {
        // A pay_for_salary payment to a same-bank payee goes as xhj3001 and leaves PAYER 900.00.
        List<PaymentInfo> paid = pay("pay_for_salary", "工资", PAYEE + ":Zhang:100");
        assertTrue(printed().contains("xhj3001#"));
        assertEquals(PaymentState.SUBMITED, paid.get(0).getPaymentState());
        assertEquals(new BigDecimal("900.00"), balanceOf(PAYER));
    }

    @Test
    void salaryQuery() {
        List<PaymentInfo> paid = pay("pay_for_salary", "工资", PAYEE + ":Zhang:100", "6239999:Nobody:5");
        paid.get(0).setAmount(new BigDecimal("100")); // kept by the host at another scale
        runner.query();
        assertEquals(PaymentState.SUCCESS, paid.get(0).getPaymentState());
        assertEquals(PaymentState.FAIL, paid.get(1).getPaymentState());
    }

    @Test
    void outterBankSalaryPay() {
        // The cross-bank salary payment goes as xhj2003, and a flow number starting with FLOW is
        // kept in the payment's flow_no system field.
        List<PaymentInfo> paid = pay("pay_for_salary", "工资", "6221888:Zhao:400:" + CNAPS);
        assertTrue(printed().contains("xhj2003#"));
        assertEquals(PaymentState.SUBMITED, paid.get(0).getPaymentState());
        assertTrue(PaymentInfoSysFiled.get(paid.get(0), "flow_no").startsWith("FLOW"));
    }

    @Test
    void outterBankSalaryQuery() {
        // 400.00 then 700.00 from 1000.00 leaves the second short by 100.00, so it fails. The
        // query message carries today's date as yyyyMMdd and the flow number kept at payment.
        List<PaymentInfo> paid = pay("pay_for_salary", "工资", "6221888:Zhao:400:" + CNAPS, "6221889:Qian:700:" + CNAPS);
        paid.get(0).setAmount(new BigDecimal("400.0")); // kept by the host at another scale
        runner.query();
        assertTrue(printed().contains("xhj5002#" + LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE) + "#FLOW"));
        assertEquals(PaymentState.SUCCESS, paid.get(0).getPaymentState());
        assertEquals(PaymentState.FAIL, paid.get(1).getPaymentState());
    }
}
