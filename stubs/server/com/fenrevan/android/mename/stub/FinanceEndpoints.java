package com.fenrevan.android.mename.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static com.fenrevan.android.mename.stub.BootstrapEndpoints.status;
import static com.fenrevan.android.mename.stub.Store.str;

/**
 * Finance in the local stand-in of the HR server: salary slip (and its PDF), tax and PF sheets
 * (PDF), vacation balance, financial and HR transactions, loan and PF loan forms with their
 * calculations and the PF balance, and financial claims. Data comes from the seed's "finance"; the
 * loan, PF loan and claim forms keep what they send in the Store under the requests part's kind,
 * with transFilter "loans", "PFLoans" and "FinancialClaims", so the lists show them and withdraw
 * finds them.
 */
public final class FinanceEndpoints implements Endpoints {
    static final String CLAIMS = "FinancialClaims";
    static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("dd/MM/yyyy");
    static final String[] MONTHS = {"January", "February", "March", "April", "May", "June", "July", "August",
            "September", "October", "November", "December"};

    @Override
    public void register(Map<String, Handler> table, Store store) {
        table.put("getSalarySlipAPI", r -> salarySlip(r, store, false));
        table.put("getSalarySlipMSSAPI", r -> salarySlip(r, store, true));
        table.put("DownloadSalarySlipAPI", r -> pdf(r, store, "Salary slip " + r.var("Month") + "/" + r.var("Year")));
        table.put("DownloadTaxSheetAPI", r -> pdf(r, store, "Tax sheet " + r.var("Year")));
        table.put("DownloadPFSheetAPI", r -> pdf(r, store, "PF sheet " + RequestsEndpoints.decode(r.var("FromDate")) + " - "
                + RequestsEndpoints.decode(r.var("ToDate")), pfSheet(r, store)));
        table.put("PfLoanBalance", r -> pfBalance(r, store));
        table.put("VacationBalanceInquiryAPI", r -> vacationBalance(r, store, false));
        table.put("VacationBalanceInquiryMSSAPI", r -> vacationBalance(r, store, true));
        table.put("GetFinancialTransactionsAPI", r -> transactions(r, store, "financialTransactions"));
        table.put("GetHRTransactionsAPI", r -> transactions(r, store, "hrTransactions"));
        table.put("LoanInerestAmountAPI", r -> interest(r, store));

        Map<String, Handler> forms = new HashMap<>();
        RequestsEndpoints.submit(forms, store, "loanRequestAPI", "loans", "Loan");
        RequestsEndpoints.submit(forms, store, "PFLoanRequestAPI", "PFLoans", "PF Loan");
        Handler loanSubmit = forms.get("loanRequestAPI");
        table.put("loanRequestAPI", r -> r.var("loanCalculationMethod").isEmpty() ? loanSubmit.handle(r) : calculate(r, store));
        table.put("PFLoanRequestAPI", forms.get("PFLoanRequestAPI"));
        table.put("FinancialClaimRequestAPI", r -> claim(r, store));
        table.put("getFiniancialClaimRequestsAPI", r -> claims(r, store));
    }

    static JsonObject part(Store s) {
        return s.seed().getAsJsonObject("finance");
    }

    static String money(double value) {
        return String.format(Locale.US, "%.2f", value);
    }

    static double number(String text) {
        try {
            return Double.parseDouble(RequestsEndpoints.decode(text));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** The employee asked about: the logged-in one, or with mss the Subordinate of their team. */
    static JsonObject subject(Request r, Store s, boolean mss) {
        JsonObject employee = s.login(r);
        if (employee == null || !mss) return employee;
        return s.inTeam(employee, r.var("Subordinate")) ? s.employee(r.var("Subordinate")) : null;
    }

    /**
     * The month's slip (salaryMonth 1..12): the seed's items with their totals, encrypted when
     * IsEncrypted=1. A month after the current one has no slip yet.
     */
    static String salarySlip(Request r, Store s, boolean mss) throws Exception {
        JsonObject employee = subject(r, s, mss);
        String reply;
        int month = (int) number(r.var("salaryMonth"));
        int year = (int) number(r.var("salaryYear"));
        LocalDate today = LocalDate.now();
        if (employee == null) {
            reply = status(s.message("wrongLogin", r.arabic()), "");
        } else if (month < 1 || month > 12 || year > today.getYear()
                || (year == today.getYear() && month > today.getMonthValue())) {
            reply = status("No salary slip for this month", "");
        } else {
            JsonObject slip = part(s).getAsJsonObject("salarySlip");
            JsonObject items = new JsonObject();
            double income = 0, deductions = 0;
            int n = 1;
            for (JsonElement e : slip.getAsJsonArray("items")) {
                JsonObject item = e.getAsJsonObject();
                double value = number(str(item, "value"));
                if (value > 0) income += value;
                else deductions += value;
                JsonObject row = new JsonObject();
                row.addProperty("description", str(item, "description"));
                row.addProperty("value", money(value));
                row.addProperty("status", "1");
                items.add(String.valueOf(n++), row);
            }
            JsonObject o = new JsonObject();
            o.addProperty("status", "1");
            o.addProperty("month_name", MONTHS[month - 1]);
            o.addProperty("token", str(employee, "code") + "-" + year + "-" + month);
            o.addProperty("decimalDigits", "2");
            o.addProperty("Total_Income", money(income));
            o.addProperty("Total_Deductions", money(-deductions));
            o.addProperty("show_tax_salary", "0");
            o.addProperty("show_endless_salary", "0");
            o.addProperty("tax_salary", "");
            o.addProperty("social_salary", "");
            o.add("salarySlipItems", items);
            o.addProperty("Net_Salary", money(income + deductions));
            o.addProperty("currency_sign", str(slip, "currency"));
            reply = o.toString();
        }
        return r.var("IsEncrypted").equals("1") ? r.encrypt(reply) : reply;
    }

    /**
     * A one-page PDF naming the document (title) and the employee, then the lines; {"status":"0",
     * "message"} on a wrong login.
     */
    static String pdf(Request r, Store s, String title, String... lines) {
        JsonObject employee = s.login(r);
        if (employee == null) return status("0", s.message("wrongLogin", r.arabic()));
        StringBuilder text = new StringBuilder("BT /F1 18 Tf 20 TL 72 740 Td (" + pdfText(title + " - " + str(employee, "code"))
                + ") Tj /F1 11 Tf");
        for (String line : lines) text.append(" T* (").append(pdfText(line)).append(") Tj");
        String stream = text.append(" ET").toString();
        return "%PDF-1.4\n1 0 obj << /Type /Catalog /Pages 2 0 R >> endobj\n"
                + "2 0 obj << /Type /Pages /Kids [3 0 R] /Count 1 >> endobj\n"
                + "3 0 obj << /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] /Contents 4 0 R"
                + " /Resources << /Font << /F1 5 0 R >> >> >> endobj\n"
                + "4 0 obj << /Length " + stream.getBytes(StandardCharsets.UTF_8).length + " >> stream\n" + stream + "\nendstream endobj\n"
                + "5 0 obj << /Type /Font /Subtype /Type1 /BaseFont /Helvetica >> endobj\n"
                + "trailer << /Root 1 0 R >>\n%%EOF\n";
    }

    /** Text as a PDF string holds it: backslash and parentheses escaped. */
    static String pdfText(String text) {
        return text.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)");
    }

    /** The seed's PF contributions ({date, employee, company}) dated on or before the day, oldest first. */
    static List<JsonObject> contributions(Store s, LocalDate upTo) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement e : part(s).getAsJsonObject("pf").getAsJsonArray("contributions")) {
            LocalDate day = date(str(e.getAsJsonObject(), "date"), null);
            if (day != null && !day.isAfter(upTo)) rows.add(e.getAsJsonObject());
        }
        return rows;
    }

    static double total(List<JsonObject> rows, String... parts) {
        double sum = 0;
        for (JsonObject row : rows) for (String part : parts) sum += number(str(row, part));
        return sum;
    }

    /**
     * The lines of the PF sheet of FromDate..ToDate (dd/MM/yyyy): the balance before the range,
     * each contribution in it, their sum and the balance at its end.
     */
    static String[] pfSheet(Request r, Store s) {
        LocalDate from = date(r.var("FromDate"), LocalDate.MIN);
        List<String> lines = new ArrayList<>();
        double opening = 0, sum = 0;
        for (JsonObject row : contributions(s, date(r.var("ToDate"), LocalDate.MAX))) {
            double paid = number(str(row, "employee")) + number(str(row, "company"));
            if (date(str(row, "date"), null).isBefore(from)) {
                opening += paid;
                continue;
            }
            sum += paid;
            lines.add(str(row, "date") + "  employee " + str(row, "employee") + "  company " + str(row, "company"));
        }
        lines.add(0, "Opening balance: " + money(opening));
        lines.add("Contributions: " + money(sum));
        lines.add("Closing balance: " + money(opening + sum));
        return lines.toArray(new String[0]);
    }

    /**
     * The PF balance on loanDate (today when not sent) and what may be taken of it: for a PF loan
     * the seed's share of the balance for the loan type (transactionInternalType), for a
     * withdrawal (no type sent) the employee's own contributions.
     */
    static String pfBalance(Request r, Store s) {
        JsonArray rows = new JsonArray();
        if (s.login(r) == null) return rows.toString();
        List<JsonObject> paid = contributions(s, date(r.var("loanDate"), LocalDate.now()));
        double balance = total(paid, "employee", "company");
        String type = r.var("transactionInternalType");
        JsonObject shares = part(s).getAsJsonObject("pf").getAsJsonObject("loanShare");
        double available = type.isEmpty() ? total(paid, "employee") : balance * number(str(shares, type));
        rows.add(TimeEndpoints.item("PF balance", money(balance)));
        rows.add(TimeEndpoints.item("Available for withdrawal", money(available)));
        return rows.toString();
    }

    /**
     * Each vacation type of the seed as of ToDate (dd/MM/yyyy, today when not sent): the year's
     * days accrued by then and the days carried over from the year before (at most maxCarryOver),
     * less the days the employee took in the year up to ToDate.
     */
    static String vacationBalance(Request r, Store s, boolean mss) {
        JsonArray rows = new JsonArray();
        JsonObject employee = subject(r, s, mss);
        if (employee == null) return rows.toString();
        LocalDate asOf = date(r.var("ToDate"), LocalDate.now());
        for (JsonElement e : part(s).getAsJsonArray("vacationBalance")) {
            JsonObject type = e.getAsJsonObject();
            double days = number(str(type, "vacday"));
            double carried = Math.min(number(str(type, "maxCarryOver")),
                    Math.max(0, days - taken(type, str(employee, "code"), asOf.getYear() - 1, LocalDate.MAX)));
            double taken = taken(type, str(employee, "code"), asOf.getYear(), asOf);
            JsonObject row = new JsonObject();
            row.addProperty("VacationType", str(type, "VacationType"));
            row.addProperty("Year", String.valueOf(asOf.getYear()));
            row.addProperty("vacday", str(type, "vacday"));
            row.addProperty("NewYearBalance", str(type, "vacday"));
            row.addProperty("PrevousYearBalance", money(carried));
            row.addProperty("PreviousRemainingBalance", money(Math.max(0, carried - taken)));
            row.addProperty("NetBalanceCurrent", money(days * asOf.getDayOfYear() / asOf.lengthOfYear() + carried - taken));
            row.addProperty("NetBalance", money(days + carried - taken));
            row.addProperty("Notes", "");
            row.addProperty("StartDate", LocalDate.of(asOf.getYear(), 1, 1).format(DATE));
            row.addProperty("Enddate", asOf.format(DATE));
            rows.add(row);
        }
        return rows.toString();
    }

    /** The days of the type that the employee took starting in the year, on or before upTo. */
    static double taken(JsonObject type, String code, int year, LocalDate upTo) {
        double days = 0;
        for (JsonElement e : type.getAsJsonArray("taken")) {
            LocalDate from = date(str(e.getAsJsonObject(), "from"), null);
            if (code.equals(str(e.getAsJsonObject(), "employee")) && from != null && from.getYear() == year && !from.isAfter(upTo)) {
                days += number(str(e.getAsJsonObject(), "days"));
            }
        }
        return days;
    }

    static LocalDate date(String text, LocalDate fallback) {
        try {
            return LocalDate.parse(RequestsEndpoints.decode(text), DATE);
        } catch (DateTimeParseException e) {
            return fallback;
        }
    }

    /** The seed's transactions dated FromDate..ToDate (dd/MM/yyyy), as rows of {text, value}. */
    static String transactions(Request r, Store s, String name) {
        JsonArray rows = new JsonArray();
        if (s.login(r) == null) return rows.toString();
        LocalDate from = date(r.var("FromDate"), LocalDate.MIN);
        LocalDate to = date(r.var("ToDate"), LocalDate.MAX);
        for (JsonElement e : part(s).getAsJsonArray(name)) {
            JsonObject t = e.getAsJsonObject();
            LocalDate day = date(str(t, "TransactionDate"), null);
            if (day == null || day.isBefore(from) || day.isAfter(to)) continue;
            JsonObject row = new JsonObject();
            for (String key : t.keySet()) row.add(key, TimeEndpoints.item(key, str(t, key)));
            rows.add(row);
        }
        return rows.toString();
    }

    /**
     * Loan calculation. The calculator's methods 1 and 2 turn a number of salary days (1) or months
     * (2), sent as loanAmount, into the amount that can be borrowed (basic salary = the slip's first
     * item); the form's methods 3 and 4 give the installment of amount over payments.
     */
    static String calculate(Request r, Store s) {
        if (s.login(r) == null) return status("0", s.message("wrongLogin", r.arabic()));
        String method = r.var("loanCalculationMethod");
        if (method.equals("1") || method.equals("2")) {
            double basic = number(str(part(s).getAsJsonObject("salarySlip").getAsJsonArray("items").get(0).getAsJsonObject(), "value"));
            double amount = number(r.var("loanAmount")) * (method.equals("1") ? basic / 30 : basic);
            JsonObject o = new JsonObject();
            o.addProperty("status", "1");
            o.addProperty("value", money(amount));
            return o.toString();
        }
        double amount = number(r.var("loanAmount"));
        double payments = number(r.var("noOfPayment"));
        double rate = number(str(part(s), "interestRate"));
        JsonObject o = new JsonObject();
        o.addProperty("status", "1");
        o.addProperty("value", money(amount));
        o.addProperty("noOfPayment", String.valueOf((int) payments));
        o.addProperty("installmentAmount", money(payments == 0 ? 0 : amount * (1 + rate) / payments));
        o.addProperty("interestVlue", money(amount * rate));
        o.addProperty("finalAmount", money(amount * (1 + rate)));
        return o.toString();
    }

    static String interest(Request r, Store s) {
        if (s.login(r) == null) return status("0", s.message("wrongLogin", r.arabic()));
        double amount = number(r.var("loanAmount"));
        JsonObject o = new JsonObject();
        o.addProperty("status", "1");
        o.addProperty("finalAmount", money(amount * (1 + number(str(part(s), "interestRate")))));
        return o.toString();
    }

    /** A claim is kept as a pending row of the claims list, with its attachment; the amount must be above zero. */
    static String claim(Request r, Store s) throws java.security.GeneralSecurityException {
        JsonObject employee = s.login(r);
        if (employee == null) return status("0", s.message("wrongLogin", r.arabic()));
        if (number(r.var("amount")) <= 0) return status("0", "The amount must be greater than zero");
        int serial;
        synchronized (s) {
            serial = s.list(RequestsEndpoints.KIND).size() + 1;
        }
        JsonObject types = part(s).getAsJsonObject("systemCodes").getAsJsonObject("238");
        String type = r.var("expense_type");
        JsonObject row = new JsonObject();
        row.addProperty("employeeCode", str(employee, "code"));
        row.addProperty("transFilter", CLAIMS);
        row.addProperty("WF_serial", String.valueOf(serial));
        row.addProperty("internalSerial", String.valueOf(serial));
        row.addProperty("workflowBranchCode", r.var("branchCode"));
        row.addProperty("transactionType", "FinancialClaim");
        RequestsEndpoints.status(row, "1", "Pending");
        row.addProperty("is_cancel", "0");
        row.add("transactionDescription", TimeEndpoints.item("Request", "Financial Claim"));
        RequestsEndpoints.attachment(row, r);
        row.add("expense_type", TimeEndpoints.item("Expense type", types.has(type) ? str(types, type) : type));
        row.add("amount", TimeEndpoints.item("Amount", RequestsEndpoints.decode(r.var("amount"))));
        row.add("transaction_date", TimeEndpoints.item("Date", RequestsEndpoints.decode(r.var("request_date"))));
        row.add("transactionDescripttion", TimeEndpoints.item("Description",
                RequestsEndpoints.decode(r.var("transactionDescripttion"))));
        s.add(RequestsEndpoints.KIND, row);
        return status("1", "Financial claim request sent");
    }

    /** The employee's claims, newest first, each with numberOfRecords. */
    static String claims(Request r, Store s) {
        return RequestsEndpoints.list(r, s, CLAIMS);
    }
}
