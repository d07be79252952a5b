/*
 * Checks the payment rules shared by the four payment kinds: same-bank and cross-bank, individual
 * and salary. It covers how replies other than success set the state and that identical payments
 * each take their own reply row. It also covers how cross-bank status codes map, which use code a
 * cross-bank payment carries, and that the cross-bank salary query needs the flow number.
 */
package kd.ebg.aqap.banks.hxb.dc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

import kd.ebg.aqap.banks.hxb.dc.services.payment.individual.IndividualPayImpl;
import kd.ebg.aqap.banks.hxb.dc.services.payment.salary.OutterBank.SalaryQueryPayImpl;
import kd.ebg.aqap.business.payment.atomic.IPay;
import kd.ebg.aqap.business.payment.atomic.IQueryPay;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.model.PaymentInfo;

class PaymentRulesTest extends BankTestBase {
    /**
     * A CNAPS code as the fourth part makes the payee cross-bank. Together with pay and
     * pay_for_salary, that gives the four kinds in order: same-bank individual, cross-bank
     * individual, same-bank salary and cross-bank salary.
     */
    private static final String[][] ONE_OF_EACH_KIND = {
            {"pay", PAYEE + ":Zhang:100"}, {"pay", "6221888:Zhao:100:" + CNAPS},
            {"pay_for_salary", PAYEE + ":Zhang:100"}, {"pay_for_salary", "6221888:Zhao:100:" + CNAPS}};

    @Test
    void repliesOtherThanSuccess() {
        for (IPay service : new IPay[]{new IndividualPayImpl(), new kd.ebg.aqap.banks.hxb.dc.services.payment.salary.SalaryPayImpl(),
                new kd.ebg.aqap.banks.hxb.dc.services.payment.individual.outterBank.IndividualPayImpl(),
                new kd.ebg.aqap.banks.hxb.dc.services.payment.salary.OutterBank.SalaryPayImpl()}) {
            PaymentInfo info = new PaymentInfo();
            // An error code of EL9999 in the pay reply leaves the payment UNKNOWN rather than
            // FAIL, with the code kept as the bank code.
            service.parse(new BankPayRequest(Arrays.asList(info)), "EL9999#busy#@@@@");
            assertEquals(PaymentState.UNKNOWN, info.getPaymentState());
            assertEquals("EL9999", info.getBankCode());
        }
        List<PaymentInfo> sent = new ArrayList<>();
        for (String[] kind : ONE_OF_EACH_KIND) {
            // Paying from the unopened 6239999 is refused outright: FAIL, with the message that
            // the account or card number is invalid.
            PaymentInfo refused = runner.pay(kind[0], "6239999", "rent", Arrays.asList(kind[1])).get(0);
            assertEquals(PaymentState.FAIL, refused.getPaymentState());
            assertEquals("账号或卡号无效。", refused.getBankMsg());
            sent.add(pay(kind[0], "rent", kind[1]).get(0));
        }
        // With TEST_TIME set to yesterday as yyyyMMdd, the bank answers every query with EL5002,
        // and each payment stays UNKNOWN with that code.
        param("TEST_TIME", LocalDate.now().minusDays(1).format(DateTimeFormatter.BASIC_ISO_DATE));
        runner.query();
        for (PaymentInfo info : sent) {
            assertEquals(PaymentState.UNKNOWN, info.getPaymentState());
            assertEquals("EL5002", info.getBankCode());
        }
    }

    @Test
    void identicalPaymentsTakeTheirOwnRowsInOrder() {
        for (String[] kind : ONE_OF_EACH_KIND) {
            // Each kind gets a payer of its own holding 150.00, so the two identical 100.00
            // payments can't both pass. The first must get SUCCESS and the second FAIL, each
            // matched to its own reply row in order, not both to the first.
            String payer = "short-" + kind[0] + kind[1];
            bank.openAccount(payer, "Short Co", new BigDecimal("150.00"));
            List<PaymentInfo> paid = runner.pay(kind[0], payer, "rent", Arrays.asList(kind[1], kind[1]));
            runner.query();
            assertEquals(PaymentState.SUCCESS, paid.get(0).getPaymentState(), kind[1]);
            assertEquals(PaymentState.FAIL, paid.get(1).getPaymentState(), kind[1]);
        }
    }

    @Test
    void crossBankStatusesInProcessStaySubmitted() {
        IQueryPay[] services = {new kd.ebg.aqap.banks.hxb.dc.services.payment.individual.outterBank.IndividualQueryPayImpl(),
                new SalaryQueryPayImpl()};
        for (IQueryPay service : services) {
            List<PaymentInfo> paid = pay("pay", "rent", "6221801:A:1:" + CNAPS, "6221802:B:2:" + CNAPS, "6221803:C:3:" + CNAPS);
            // After the seven header fields h1 to h7, each row has the account as its seventh
            // field, the amount as the eleventh, the status as the thirteenth and the message as
            // the fourteenth. Status 05 and 06 keep the payment SUBMITED; 07 makes it UNKNOWN with
            // the row's message.
            String reply = "000000#h1#h2#h3#h4#h5#h6#h7#" + row("6221801", "A", "1.00", "05") + row("6221802", "B", "2.00", "06")
                    + row("6221803", "C", "3.00", "07") + "@@@@";
            // The copied list holds the same PaymentInfo objects, so the states set by parse show
            // in paid.
            service.parse(new BankPayRequest(new ArrayList<>(paid)), reply);
            assertEquals(PaymentState.SUBMITED, paid.get(0).getPaymentState());
            assertEquals(PaymentState.SUBMITED, paid.get(1).getPaymentState());
            assertEquals(PaymentState.UNKNOWN, paid.get(2).getPaymentState());
            assertEquals("bank says 07", paid.get(2).getBankMsg());
        }
    }

    @Test
    void crossBankUseCodeFollowsTheUse() {
        pay("pay", "工资", "6221888:Zhao:1:" + CNAPS);
        pay("pay", "rent", "6221888:Zhao:1:" + CNAPS);
        // In the message, the use code comes just before the remark. 工资 (salary) gives 009001 and
        // rent gives 009999, as HXBUseConvertor decides.
        assertTrue(printed().contains("|C210|009001|工资|"));
        assertTrue(printed().contains("|C209|009999|rent|"));
    }

    @Test
    void crossBankSalaryQueryNeedsTheFlowNo() {
        PaymentInfo info = new PaymentInfo();
        // A submit time is set but no flow_no system field, so pack fails and names flow_no.
        info.setSubmitSuccessTime(LocalDateTime.now());
        RuntimeException e = assertThrows(RuntimeException.class,
                () -> new SalaryQueryPayImpl().pack(new BankPayRequest(Arrays.asList(info))));
        assertTrue(e.getMessage().contains("flow_no"));
    }

    private static String row(String accNo, String name, String amount, String status) {
        return String.join("|", "1", "", "", "", "", "", accNo, name, "", "", amount, "", status, "bank says " + status,
                "", "", "", "", "") + "|#";
    }
}
