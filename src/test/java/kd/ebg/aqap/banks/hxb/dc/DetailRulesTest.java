/*
 * Checks how both detail services read the bank's reply, by direct parse calls on replies built
 * here and by full runs through JobRunner. It covers failing replies, a record cut apart by its
 * own remark and the _KD_ flag carried from a payment into its debit. It also covers receipt
 * numbers under the switches, and the USE_8012 switch.
 */
package kd.ebg.aqap.banks.hxb.dc;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.LocalDate;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

import kd.ebg.aqap.banks.hxb.dc.services.detail.HisDetailImpl;
import kd.ebg.aqap.banks.hxb.dc.services.detail.TodayDetailImpl;
import kd.ebg.aqap.business.detail.atomic.IDetail;
import kd.ebg.aqap.business.detail.bank.BankDetailRequest;
import kd.ebg.aqap.common.framework.match.DetailFieldUtil;
import kd.ebg.aqap.common.model.DetailFieldConf;
import kd.ebg.aqap.common.model.DetailInfo;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.model.bank.BankAcnt;
import standin.JobRunner;

class DetailRulesTest extends BankTestBase {
    private static final IDetail[] SERVICES = {new TodayDetailImpl(), new HisDetailImpl()};

    @Test
    void badRepliesFailTheQuery() {
        for (IDetail service : SERVICES) {
            assertTrue(assertThrows(RuntimeException.class,
                    () -> service.parse(request(), "EL4114#账号或卡号无效#@@@@")).getMessage().contains("EL4114"));
            // A reply for an account other than the requested PAYER fails with that account in the
            // message.
            assertTrue(assertThrows(RuntimeException.class,
                    () -> service.parse(request(), reply("6239999", record("S1", "1", "6221888", "x"))))
                    .getMessage().contains("6239999"));
            // Flag 3 is refused with the message "unrecognised debit/credit flag:3" (无法识别借贷标记:3);
            // flags 1 and 2 parse in the other tests.
            assertTrue(assertThrows(RuntimeException.class,
                    () -> service.parse(request(), reply(PAYER, record("S1", "3", "6221888", "x"))))
                    .getMessage().contains("无法识别借贷标记:3"));
            // An empty serial number is one of the values ResponseStrUtil.check needs for the
            // receipt number, so the query fails with the whole record in the message.
            String noSerial = record("", "1", "6221888", "x");
            assertTrue(assertThrows(RuntimeException.class,
                    () -> service.parse(request(), reply(PAYER, noSerial))).getMessage().contains(noSerial));
        }
    }

    @Test
    void recordCutInsideItsRemarkIsJoinedAgain() {
        String cut = record("S1", "2", "6221888", "a|#b");
        String whole = record("S2", "1", "6221888", "c");
        // The reply is split on #, so the remark "a|#b" breaks the cut record in two.
        // parseResponseEx joins the pieces again and drops the "|" each record has before its "#".
        // That gives six elements: code, account, count, both records and the end mark.
        String[] elements = TodayDetailImpl.parseResponseEx(reply(PAYER, cut, whole));
        assertArrayEquals(new String[]{"000000", PAYER, "2", cut, whole, "@@@@"}, elements);
    }

    @Test
    void kdFlagOfAPaymentComesBackInTheDebit() {
        param("ADD_KD_FLAG_TO_PAY", "true");
        // With the switch on, the remark goes out as rent_KD_ followed by the payment's bank
        // detail seq id, as Packer.getKDExp builds it.
        PaymentInfo paid = pay("pay", "rent", PAYEE + ":Zhang:100").get(0);
        assertTrue(printed().contains("#rent_KD_" + paid.getBankDetailSeqID() + "#"));
        for (IDetail service : SERVICES) {
            // The bank returns the remark in PAYER's debit. Both services cut it at _KD_, giving
            // "rent" as the explanation and the seq id as both the KD flag and the pay bank detail
            // seq id.
            DetailInfo debit = runner.detail(service, LocalDate.now(), LocalDate.now(), PAYER).get(0);
            assertEquals("rent", debit.getExplanation());
            assertEquals(paid.getBankDetailSeqID(), debit.getKdFlag());
            assertEquals(paid.getBankDetailSeqID(), debit.getPayBankDetailSeqID());
        }
        // Switched off again, the remark is sent bare, with no _KD_ part.
        param("ADD_KD_FLAG_TO_PAY", null);
        pay("pay", "fee", PAYEE + ":Zhang:1");
        assertTrue(printed().contains("#fee#1|"));
    }

    @Test
    void receiptNumbers() {
        String first = record("S1", "1", "6221888", "x");
        String otherOpp = record("S1", "1", "6221999", "x");
        for (IDetail service : SERVICES) {
            List<DetailInfo> plain = parse(service, first, otherOpp);
            // Worked number: date 20260105, serial S1, flag 1, amount 12.50 and opposite account
            // 6221888, run together, give 20260105S1112.506221888.
            assertEquals("20260105S1112.506221888", plain.get(0).getReceiptNo());

            param("USE_NEW_MATCH_RULE", "true");
            for (String code : new String[]{"xhj5006", "xhj0009"}) {
                // The rule is set under both field codes, which BankTestBase clears before each
                // test. It keeps the opposite account, so the two records, which differ only
                // there, get different numbers.
                DetailFieldUtil.getInstance().setDetailField(JobRunner.BANK_VERSION, code,
                        new DetailFieldConf("transDate,,,,,,oppAccNo", "|"));
            }
            List<DetailInfo> matched = parse(service, first, otherOpp);
            assertNotEquals(matched.get(0).getReceiptNo(), matched.get(1).getReceiptNo());

            param("FILE_RECEIPT", "true");
            // Under file receipts all three records share one base number, because the opposite
            // account is left out. Each repeat takes a suffix counted from 0001 in record order.
            List<DetailInfo> fileReceipt = parse(service, first, otherOpp, first);
            String receiptNo = fileReceipt.get(0).getReceiptNo();
            assertEquals(receiptNo + "-0001", fileReceipt.get(1).getReceiptNo());
            assertEquals(receiptNo + "-0002", fileReceipt.get(2).getReceiptNo());
            // The opposite account left out of the number is still in the record's JSON map.
            assertTrue(fileReceipt.get(1).getJsonMap().contains("6221999"));
            // Both switches are reset inside the loop because the next service starts again from
            // the plain number. The field rules stay set, which shows they count only while
            // USE_NEW_MATCH_RULE is on.
            param("FILE_RECEIPT", null);
            param("USE_NEW_MATCH_RULE", null);
        }
    }

    @Test
    void switch8012TakesBothDetailServicesOut() {
        param("USE_8012", "true");
        for (IDetail service : SERVICES) {
            // With USE_8012 on, runner.detail gives null for both services rather than a list.
            assertNull(runner.detail(service, LocalDate.now(), LocalDate.now(), PAYER));
        }
    }

    private static List<DetailInfo> parse(IDetail service, String... records) {
        return service.parse(request(), reply(PAYER, records)).getDetails();
    }

    /**
     * Holds only PAYER; parse accepts the request without dates.
     */
    private static BankDetailRequest request() {
        BankAcnt acnt = new BankAcnt();
        acnt.setAccNo(PAYER);
        BankDetailRequest request = new BankDetailRequest();
        request.setAcnt(acnt);
        return request;
    }

    private static String record(String serial, String cdFlag, String oppAccNo, String remark) {
        // Fifteen |-joined fields: the serial is the fourth, the debit/credit flag the fifth, the
        // amount 12.50 the sixth, the opposite account the seventh and the remark the eleventh.
        return String.join("|", "20260105", "10:00:00", "CNY", serial, cdFlag, "12.50", oppAccNo, "Zhao", "Bank",
                "90.00", remark, "", "", "", "10:00:00");
    }

    private static String reply(String accNo, String... records) {
        // Code 000000, the account and the record count, then each record closed by |#, then the
        // end mark @@@@.
        StringBuilder sb = new StringBuilder("000000#" + accNo + "#" + records.length + "#");
        Arrays.stream(records).forEach(r -> sb.append(r).append("|#"));
        return sb.append("@@@@").toString();
    }
}
