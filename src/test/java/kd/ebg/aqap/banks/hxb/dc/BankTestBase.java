/*
 * Gives each test class of this bank a fresh StandInBank with two opened accounts and a JobRunner
 * that prints every message it sends into a buffer. It also has helpers to set bank parameters,
 * pay from the payer and read one balance.
 */
package kd.ebg.aqap.banks.hxb.dc;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;

import kd.ebg.aqap.common.framework.match.DetailFieldUtil;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.context.EBContext;
import standin.JobRunner;
import standin.bank.StandInBank;

/**
 * A stand-in bank with a payer (1000.00) and a payee (100.00), and the job runner in front of it,
 * with every bank parameter and field rule unset.
 */
abstract class BankTestBase {
    static final String PAYER = "6230001";
    static final String PAYEE = "6230002";
    static final String CNAPS = "104100000004";

    final StandInBank bank = new StandInBank();
    final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    final JobRunner runner = new JobRunner(bank, new PrintStream(printed, true, StandardCharsets.UTF_8));

    @BeforeEach
    void openBank() {
        // Parameters and field rules are reached through EBContext.getContext() and
        // DetailFieldUtil.getInstance(), not through this test instance, so they are cleared
        // before each test. Otherwise a switch left on, such as USE_NEW_MATCH_RULE from
        // DetailRulesTest, would change the next test's results.
        for (String name : new String[]{"ADD_KD_FLAG_TO_PAY", "FILE_RECEIPT", "USE_NEW_MATCH_RULE", "USE_8012", "TEST_TIME"}) {
            param(name, null);
        }
        DetailFieldUtil.getInstance().setDetailField(JobRunner.BANK_VERSION, "xhj5006", null);
        DetailFieldUtil.getInstance().setDetailField(JobRunner.BANK_VERSION, "xhj0009", null);
        bank.openAccount(PAYER, "Payer Co", new BigDecimal("1000.00"));
        bank.openAccount(PAYEE, "Zhang", new BigDecimal("100.00"));
    }

    static void param(String name, String value) {
        EBContext.getContext().getParameter().setBankParameter(name, value);
    }

    /**
     * Each payee is "account:name:amount", and a CNAPS code as a fourth part sends it as a
     * cross-bank payment. The payer is always PAYER.
     */
    List<PaymentInfo> pay(String subBizType, String remark, String... payees) {
        return runner.pay(subBizType, PAYER, remark, Arrays.asList(payees));
    }

    String printed() {
        return printed.toString(StandardCharsets.UTF_8);
    }

    /**
     * Runs a one-account balance query and returns the current balance.
     */
    BigDecimal balanceOf(String accNo) {
        return runner.balance(Arrays.asList(accNo)).get(0).getCurrentBalance();
    }
}
