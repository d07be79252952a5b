/*
 * Keeps accounts with their opening balances and a list of bookings, and answers each
 * '#'-separated request by its first field, the transaction code. Balance and detail replies are
 * worked out from the bookings. Payment codes are settled at once: each successful row is booked
 * at the current time, and the batch is stored under its query code and id for a later query.
 * Every balance is recomputed as the opening balance plus the signed bookings, so the bookings are
 * the only running state. A code it does not know gets an EL0001 reply.
 */
package standin.bank;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stands in for the bank's direct-connect front end, which cannot be had here. It keeps accounts and
 * their bookings and answers each request message from its own books, in the bank's layout: fields
 * cut by '#', records by '|', ending in "@@@@".
 */
public class StandInBank {
    private static final String OK = "000000";
    private static final String END = "@@@@";
    private static final String NO_ACCOUNT = "EL4114#账号或卡号无效#" + END;
    private static final String NO_BATCH = "EL5002#批次不存在#" + END;
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyyMMdd");
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("HH:mm:ss");

    /**
     * Where each payment code keeps its fields: payer, batch remark, first row, package id (-1: the
     * bank gives a flow_no instead), then in a row the payee account, name, amount, CNAPS code (-1:
     * none, a payee at this bank) and the row's own remark (-1: none, the batch remark serves).
     */
    private static final Map<String, int[]> PAY_LAYOUT = Map.of(
            "xhj1001", new int[]{3, 6, 7, 2, 1, 2, 3, -1, -1},
            "xhj2001", new int[]{3, 6, 7, 2, 2, 3, 7, 1, 6},
            "xhj3001", new int[]{2, 5, 8, 7, 1, 2, 3, -1, -1},
            "xhj2003", new int[]{2, 5, 6, -1, 2, 3, 4, 1, -1});

    /**
     * The code that queries each payment code's batches.
     */
    private static final Map<String, String> QUERY_CODE = Map.of(
            "xhj1001", "xhj1002", "xhj2001", "xhj5002", "xhj3001", "xhj3002", "xhj2003", "xhj5002");

    private final Map<String, String> names = new HashMap<>();
    private final Map<String, BigDecimal> openingBalances = new HashMap<>();
    private final List<Booking> bookings = new ArrayList<>();
    private final Map<String, Batch> batches = new HashMap<>();
    private int serial;

    public void openAccount(String accNo, String name, BigDecimal balance) {
        names.put(accNo, name);
        openingBalances.put(accNo, balance);
    }

    /**
     * Books a transfer at the given time: a debit of the payer and a credit of the payee, for each
     * side that is an account of this bank.
     */
    public void book(LocalDateTime time, String from, String to, BigDecimal amount, String remark) {
        String no = String.format("%08d", ++serial);
        if (names.containsKey(from)) {
            bookings.add(new Booking(from, time, no, true, amount, to, names.getOrDefault(to, ""), "", remark));
        }
        if (names.containsKey(to)) {
            bookings.add(new Booking(to, time, no, false, amount, from, names.getOrDefault(from, ""), "", remark));
        }
    }

    public String handle(String request) {
        String[] f = request.split("#", -1);
        switch (f[0]) {
            case "xhj0004":
                return held(f[1]) ? join(OK, f[1], money(balance(f[1], null)), money(balance(f[1], null)), END) : NO_ACCOUNT;
            case "xhj0010":
                return batchBalance(f[2].split("\\|"));
            case "xhj0003":
                LocalDate day = LocalDate.parse(f[2], DAY);
                return held(f[1]) ? join(OK, f[1], f[2], money(balance(f[1], day.plusDays(1).atStartOfDay())), END) : NO_ACCOUNT;
            case "xhj5006":
                return details(f[1], LocalDate.now(), LocalDate.now());
            case "xhj0009":
                return details(f[1], LocalDate.parse(f[2], DAY), LocalDate.parse(f[3], DAY));
            case "xhj1001":
            case "xhj2001":
            case "xhj3001":
            case "xhj2003":
                return pay(f);
            case "xhj1002":
                return query("xhj1002", f[3], f[1], f[2]);
            case "xhj3002":
                return query("xhj3002", f[2], f[1], f[3]);
            case "xhj5002":
                return query("xhj5002", f[2], null, f[1]);
            default:
                return join("EL0001", "交易码不支持", END);
        }
    }

    private boolean held(String accNo) {
        return names.containsKey(accNo);
    }

    private String batchBalance(String[] accNos) {
        StringBuilder sb = new StringBuilder(OK).append('#').append(accNos.length).append('#');
        for (String accNo : accNos) {
            if (!held(accNo)) {
                return NO_ACCOUNT;
            }
            sb.append(accNo).append('|').append(money(balance(accNo, null))).append('|')
                    .append(money(balance(accNo, null))).append("|#");
        }
        return sb.append(END).toString();
    }

    /**
     * The account's balance with the bookings before the given time, or with all of them for null.
     */
    private BigDecimal balance(String accNo, LocalDateTime before) {
        BigDecimal balance = openingBalances.get(accNo);
        for (Booking booking : bookings) {
            if (booking.accNo.equals(accNo) && (before == null || booking.time.isBefore(before))) {
                balance = balance.add(booking.signedAmount());
            }
        }
        return balance;
    }

    /**
     * The account's bookings from one day to another, both in, newest first, each with the balance
     * after it.
     */
    private String details(String accNo, LocalDate from, LocalDate to) {
        if (!held(accNo)) {
            return NO_ACCOUNT;
        }
        List<Booking> own = new ArrayList<>();
        for (Booking booking : bookings) {
            if (booking.accNo.equals(accNo)) {
                own.add(booking);
            }
        }
        own.sort(Comparator.comparing((Booking b) -> b.time).thenComparing(b -> b.serial));
        BigDecimal balance = openingBalances.get(accNo);
        List<String> records = new ArrayList<>();
        for (Booking b : own) {
            balance = balance.add(b.signedAmount());
            LocalDate date = b.time.toLocalDate();
            if (!date.isBefore(from) && !date.isAfter(to)) {
                String time = b.time.format(TIME);
                records.add(0, String.join("|", date.format(DAY), time, "CNY", b.serial, b.debit ? "1" : "2",
                        money(b.amount), b.oppAccNo, b.oppName, b.oppBank, money(balance), b.remark, "", "", "", time));
            }
        }
        StringBuilder sb = new StringBuilder(OK).append('#').append(accNo).append('#').append(records.size()).append('#');
        for (String record : records) {
            sb.append(record).append("|#");
        }
        return sb.append(END).toString();
    }

    /**
     * Receives a payment batch and settles each row at once: it fails when a payee that must be at
     * this bank is not, or when the payer's funds run short; else the row is booked now.
     */
    private String pay(String[] f) {
        int[] at = PAY_LAYOUT.get(f[0]);
        String payer = f[at[0]];
        if (!held(payer)) {
            return NO_ACCOUNT;
        }
        String id = at[3] >= 0 ? f[at[3]] : "FLOW" + String.format("%08d", ++serial);
        Batch batch = new Batch(id, payer, LocalDate.now());
        for (int i = at[2]; i < f.length - 1; i++) {
            String[] row = f[i].split("\\|", -1);
            Row paid = new Row(row[0], row[at[4]], row[at[5]], row[at[6]], at[7] >= 0 ? row[at[7]] : "");
            BigDecimal amount = new BigDecimal(paid.amount);
            if (at[7] < 0 && !held(paid.accNo)) {
                paid.msg = "收款账号不存在";
            } else if (balance(payer, null).compareTo(amount) < 0) {
                paid.msg = "余额不足";
            } else {
                paid.ok = true;
                paid.msg = "交易成功";
                String remark = at[8] >= 0 ? row[at[8]] : f[at[1]];
                String no = String.format("%08d", ++serial);
                bookings.add(new Booking(payer, LocalDateTime.now(), no, true, amount, paid.accNo, paid.name,
                        at[7] >= 0 ? paid.cnaps : "本行", remark));
                if (at[7] < 0) {
                    bookings.add(new Booking(paid.accNo, LocalDateTime.now(), no, false, amount, payer, names.get(payer),
                            "本行", remark));
                }
            }
            batch.rows.add(paid);
        }
        batches.put(QUERY_CODE.get(f[0]) + "/" + id, batch);
        batch.serial = String.format("%08d", ++serial);
        if ("xhj3001".equals(f[0])) {
            return join(OK, batch.serial, END);
        }
        return "xhj2003".equals(f[0]) ? join(OK, id, END) : join(OK, id, "", END);
    }

    /**
     * The rows of the batch with that id, received on the day (yyyyMMdd) from the payer where the
     * request names one, in the layout of the query code.
     */
    private String query(String code, String id, String payer, String day) {
        Batch batch = batches.get(code + "/" + id);
        if (batch == null || payer != null && !batch.payer.equals(payer) || !batch.date.format(DAY).equals(day)) {
            return NO_BATCH;
        }
        payer = batch.payer;
        BigDecimal total = BigDecimal.ZERO;
        int ok = 0;
        for (Row row : batch.rows) {
            total = total.add(new BigDecimal(row.amount));
            ok += row.ok ? 1 : 0;
        }
        String counts = join(String.valueOf(batch.rows.size()), money(total), String.valueOf(ok),
                String.valueOf(batch.rows.size() - ok));
        StringBuilder sb = new StringBuilder();
        switch (code) {
            case "xhj1002":
                sb.append(join(OK, payer, day, batch.id, counts));
                break;
            case "xhj3002":
                sb.append(join(OK, payer, batch.id, day, batch.serial, counts));
                break;
            default:
                sb.append(join(OK, day, batch.id, payer, counts));
        }
        for (Row row : batch.rows) {
            sb.append('#');
            if ("xhj5002".equals(code)) {
                sb.append(String.join("|", row.seq, day, batch.id, payer, names.get(payer), row.cnaps, row.accNo,
                        row.name, "", "CNY", row.amount, "", row.ok ? "01" : "09", row.msg, "", "", "", "", ""));
            } else {
                String status = "xhj1002".equals(code) ? (row.ok ? "0" : "2") : (row.ok ? "1" : "0");
                sb.append(String.join("|", row.seq, row.accNo, row.name, row.amount, status, row.msg));
            }
            sb.append('|');
        }
        return sb.append('#').append(END).toString();
    }

    private static String join(String... fields) {
        return String.join("#", fields);
    }

    private static String money(BigDecimal amount) {
        return amount.setScale(2).toPlainString();
    }

    private static class Booking {
        final String accNo;
        final LocalDateTime time;
        final String serial;
        final boolean debit;
        final BigDecimal amount;
        final String oppAccNo;
        final String oppName;
        final String oppBank;
        final String remark;

        Booking(String accNo, LocalDateTime time, String serial, boolean debit, BigDecimal amount, String oppAccNo,
                String oppName, String oppBank, String remark) {
            this.accNo = accNo;
            this.time = time;
            this.serial = serial;
            this.debit = debit;
            this.amount = amount;
            this.oppAccNo = oppAccNo;
            this.oppName = oppName;
            this.oppBank = oppBank;
            this.remark = remark;
        }

        BigDecimal signedAmount() {
            return debit ? amount.negate() : amount;
        }
    }

    private static class Batch {
        final String id;
        final String payer;
        final LocalDate date;
        final List<Row> rows = new ArrayList<>();
        String serial;

        Batch(String id, String payer, LocalDate date) {
            this.id = id;
            this.payer = payer;
            this.date = date;
        }
    }

    private static class Row {
        final String seq;
        final String accNo;
        final String name;
        final String amount;
        final String cnaps;
        boolean ok;
        String msg;

        Row(String seq, String accNo, String name, String amount, String cnaps) {
            this.seq = seq;
            this.accNo = accNo;
            this.name = name;
            this.amount = amount;
            this.cnaps = cnaps;
        }
    }
}
