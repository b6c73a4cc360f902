/*
 * STAND-IN for the recharge API, the server behind the recharge app (com.melvevia.naaztelecom):
 * the real server cannot be had here. A small HTTP server on loopback (JDK com.sun.net.httpserver)
 * that serves the endpoints of Util.EndPointInterface in the JSON shapes of the app's DTOs and does
 * the work on what it is sent: users with login id, password, PIN and wallet balance, sessions,
 * operators, circles and number series, plans and R-offers per operator and circle, DTH customers,
 * bills, fund-request parents with their banks; recharges and bill payments check the session,
 * PIN, amount and account, debit the balance and are stored for the report. A call with a session
 * that has ended (the login was used again, e.g. on another phone) is answered HTTP 401. Each
 * operator's icon is served at /Image/Operator/<image>: plain placeholders in operator/ beside this file.
 * Its data is made up at start; see README ("Stand-ins").
 */
package standin.recharge;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public class RechargeApiStandIn {

    static class User {
        String userID, loginID, password, pin;
        BigDecimal balance;
        boolean doubleFactor = true, dthInfo = true, heavyRefresh = true;
        String sessionID, session;
        List<String> parents = new ArrayList<>();
    }

    static class Operator {
        String oid, name, shortCode, opType, startWith, min, max, length, lengthMax, accountName, accountRemak;
        boolean numeric = true, partial, bbps, billing;
        Map<String, Object> optional; // the one extra input of a BBPS operator (type 1), or null
    }

    /** A DTH subscription or a utility bill, by operator id and account. */
    static class Account {
        String name, plan, status = "Active", billNumber, billingUnit, dueDate;
        BigDecimal balance = BigDecimal.ZERO, monthly = BigDecimal.ZERO, due = BigDecimal.ZERO;
    }

    private final Gson gson = new Gson();
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, Operator> operators = new LinkedHashMap<>();
    private final Map<String, String> circles = new LinkedHashMap<>();
    private final Map<String, String[]> series = new LinkedHashMap<>();
    private final Map<String, Account> accounts = new LinkedHashMap<>();
    private final Map<String, String> parents = new LinkedHashMap<>();
    private final Map<String, List<Map<String, Object>>> banks = new LinkedHashMap<>();
    private final List<Map<String, Object>> transactions = new ArrayList<>();
    private int nextTransaction = 1001;
    static final Map<String, Object> SESSION_ENDED = error(2, "Session expired, please login again");

    public static String start(int port) {
        try {
            RechargeApiStandIn api = new RechargeApiStandIn();
            HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            server.createContext("/", api::handle);
            server.start();
            return "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + server.getAddress().getPort() + "/";
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    RechargeApiStandIn() {
        User user = new User();
        user.userID = "101";
        user.loginID = "9000000001";
        user.password = "secret1";
        user.pin = "1234";
        user.balance = new BigDecimal("5000.00");
        user.parents.add("201");
        user.parents.add("202");
        users.put(user.loginID, user);

        circles.put("1", "Delhi NCR");
        circles.put("2", "Mumbai");
        circles.put("3", "Karnataka");
        circles.put("4", "Tamil Nadu");

        operator("1", "Airtel", "AT", "1", "", "10", "5000", "10");
        operator("2", "Jio", "JO", "1", "", "10", "5000", "10");
        operator("3", "Vi", "VI", "1", "", "10", "5000", "10");
        operator("4", "Airtel Postpaid", "ATP", "2", "", "100", "10000", "10");
        operator("5", "Tata Play", "TP", "3", "1", "100", "10000", "10").accountName = "Subscriber ID";
        operator("6", "Dish TV", "DT", "3", "0", "100", "10000", "11").accountName = "Customer ID";
        Operator power = operator("7", "City Power", "CP", "4", "", "1", "50000", "0");
        power.accountName = "Consumer Number";
        power.accountRemak = "9 digit consumer number on the bill";
        power.bbps = power.billing = true;
        power.optional = new LinkedHashMap<>();
        power.optional.put("optionalType", 1);
        power.optional.put("displayName", "Billing Unit");
        power.optional.put("remark", "4 digit billing unit on the bill");
        Operator broadband = operator("8", "Fast Broadband", "FB", "4", "", "100", "20000", "0");
        broadband.accountName = "Account ID";
        broadband.partial = true;
        broadband.numeric = false;

        series("9810", "1", "1");
        series("9845", "1", "3");
        series("7011", "2", "1");
        series("8828", "2", "2");
        series("9820", "3", "2");
        series("9840", "3", "4");

        Account dth = account("5", "1234567890", "Ravi Kumar");
        dth.plan = "Family Pack HD";
        dth.balance = new BigDecimal("120.00");
        dth.monthly = new BigDecimal("350.00");
        Account dish = account("6", "01234567890", "Sunita Devi");
        dish.plan = "Super Family";
        dish.balance = new BigDecimal("40.00");
        dish.monthly = new BigDecimal("299.00");
        Account bill = account("7", "100200300", "Anil Sharma");
        bill.billNumber = "CP-2026-0457";
        bill.billingUnit = "4521";
        bill.due = new BigDecimal("1245.00");
        bill.dueDate = "31-Dec-2026";
        Account net = account("8", "FB55021", "Meena Iyer");
        net.billNumber = "FB-7731";
        net.due = new BigDecimal("799.00");
        net.dueDate = "28-Dec-2026";

        parents.put("201", "Naaz Distributor");
        parents.put("202", "Naaz Telecom Admin");
        bank("201", "State Bank of India", "Naaz Distributor", "30012345678", "SBIN0001234");
        bank("201", "HDFC Bank", "Naaz Distributor", "50100012345678", "HDFC0000456");
        bank("202", "ICICI Bank", "Naaz Telecom Pvt Ltd", "000405012345", "ICIC0000004");
    }

    private Operator operator(String oid, String name, String shortCode, String opType, String startWith, String min, String max, String length) {
        Operator op = new Operator();
        op.oid = oid;
        op.name = name;
        op.shortCode = shortCode;
        op.opType = opType;
        op.startWith = startWith;
        op.min = min;
        op.max = max;
        op.length = length;
        op.lengthMax = length.equals("0") ? "20" : length;
        op.accountName = "Mobile Number";
        op.accountRemak = "";
        operators.put(oid, op);
        return op;
    }

    private void series(String prefix, String oid, String circleID) {
        series.put(prefix, new String[]{oid, circleID});
    }

    private Account account(String oid, String number, String name) {
        Account account = new Account();
        account.name = name;
        accounts.put(oid + "|" + number, account);
        return account;
    }

    private void bank(String parentID, String bankName, String holder, String accountNo, String ifsc) {
        if (!banks.containsKey(parentID)) banks.put(parentID, new ArrayList<Map<String, Object>>());
        banks.get(parentID).add(map("bankName", bankName, "accountHolder", holder, "accountNo", accountNo, "ifsc", ifsc));
    }

    static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return map;
    }

    static Map<String, Object> error(Object statuscode, String msg) {
        return map("statuscode", statuscode, "msg", msg);
    }

    private static String s(JsonObject body, String key) {
        return body.has(key) && !body.get(key).isJsonNull() ? body.get(key).getAsString() : "";
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Object reply;
        int code = 200;
        byte[] bytes = null;
        synchronized (this) {
            for (Operator op : operators.values()) {
                if (path.equals("/Image/Operator/" + image(op))) {
                    bytes = Files.readAllBytes(Paths.get("stubs/standin/recharge/operator", image(op)));
                }
            }
            JsonObject body = new JsonObject();
            if ("POST".equals(exchange.getRequestMethod())) {
                String text = read(exchange.getRequestBody());
                if (!text.trim().isEmpty()) body = JsonParser.parseString(text).getAsJsonObject();
            }
            reply = path.startsWith("/App/") ? answer(path.substring(5), body) : null;
            if (reply == SESSION_ENDED) {
                code = 401;
            } else if (reply == null && bytes == null) {
                code = 404;
                reply = error(404, "Not found: " + path);
            }
        }
        if (bytes == null) bytes = gson.toJson(reply).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", reply == null ? "image/png" : "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    Object answer(String endpoint, JsonObject body) {
        switch (endpoint) {
            case "Login":
                return login(body);
            case "ROffer":
                return rOffer(body);
            case "DTHCustomerInfo":
                return dthInfo(body);
            case "DTHSimplePlanInfo":
                return dthPlans(body);
        }
        User user = session(body);
        if (user == null) {
            return SESSION_ENDED;
        }
        switch (endpoint) {
            case "GetNumberList":
                return numberList();
            case "GetBalance":
                return map("statuscode", 1, "msg", "Balance", "balance", money(user.balance));
            case "Recharge":
                return recharge(user, body);
            case "HeavyRefresh":
                return heavyRefresh(body);
            case "SimplePlan":
                return plans(s(body, "oid"), s(body, "circleID"));
            case "GetOperatorOptionals":
                return optionals(body);
            case "FetchBill":
                return fetchBill(body);
            case "RechargeReport":
                return report(user, body);
            case "FundRequestTo":
                List<Map<String, Object>> list = new ArrayList<>();
                for (String id : user.parents) list.add(map("parentID", id, "parentName", parents.get(id)));
                return map("statuscode", 1, "msg", "", "fundRequestToUsers", list);
            case "GetBankAndPaymentMode":
                if (!user.parents.contains(s(body, "parentID"))) return error(2, "Unknown parent");
                return map("statuscode", 1, "msg", "", "banks", banks.get(s(body, "parentID")));
        }
        return null;
    }

    private Map<String, Object> login(JsonObject body) {
        User user = users.get(s(body, "loginID"));
        if (user == null || !user.password.equals(s(body, "password"))) {
            return error(2, "Invalid login id or password");
        }
        user.sessionID = String.valueOf(System.nanoTime() % 1000000000L);
        user.session = UUID.randomUUID().toString();
        return map("statuscode", 1, "msg", "Login successful", "isDTHInfo", user.dthInfo, "isHeavyRefresh", user.heavyRefresh,
                "data", map("userID", user.userID, "loginTypeID", "1", "sessionID", user.sessionID, "session", user.session,
                        "balance", money(user.balance), "isDoubleFactor", user.doubleFactor));
    }

    private User session(JsonObject body) {
        for (User user : users.values()) {
            if (user.userID.equals(s(body, "userID")) && user.session != null
                    && user.sessionID.equals(s(body, "sessionID")) && user.session.equals(s(body, "session"))) {
                return user;
            }
        }
        return null;
    }

    private Map<String, Object> numberList() {
        List<Map<String, Object>> ops = new ArrayList<>(), circleList = new ArrayList<>(), seriesList = new ArrayList<>();
        for (Operator op : operators.values()) {
            ops.add(map("oid", op.oid, "name", op.name, "shortCode", op.shortCode, "opType", op.opType, "startWith", op.startWith,
                    "min", op.min, "max", op.max, "length", op.length, "lengthMax", op.lengthMax, "accountName", op.accountName,
                    "accountRemak", op.accountRemak, "image", image(op), "isAccountNumeric", op.numeric,
                    "isPartial", op.partial, "isBBPS", op.bbps, "isBilling", op.billing));
        }
        for (Map.Entry<String, String> circle : circles.entrySet()) circleList.add(map("id", circle.getKey(), "circle", circle.getValue()));
        for (Map.Entry<String, String[]> entry : series.entrySet()) {
            seriesList.add(map("number", entry.getKey(), "oid", entry.getValue()[0], "circleID", entry.getValue()[1]));
        }
        return map("statuscode", 1, "msg", "", "data", map("circles", circleList, "operators", ops, "numSeries", seriesList));
    }

    private static String image(Operator op) {
        return op.shortCode.toLowerCase(Locale.US) + ".png";
    }

    static String money(BigDecimal amount) {
        return amount.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
    }

    /** Mobile plans of an operator in a circle: prices scale with the circle, as tariffs differ by region. */
    private Map<String, Object> plans(String oid, String circleID) {
        Operator op = operators.get(oid);
        if (op == null || !op.opType.equals("1") || !circles.containsKey(circleID)) {
            return error("2", "Plan not found");
        }
        int step = Integer.parseInt(oid) + Integer.parseInt(circleID);
        Map<String, Object> records = map(
                "topup", list(plan(10 * step, "NA", "Talktime of Rs " + (8 * step)), plan(100, "NA", "Talktime of Rs 81.75")),
                "data", list(plan(19 + step, "1 day", "1 GB data"), plan(98 + step, "28 days", "12 GB data")),
                "combo", list(plan(199 + step, "28 days", "1.5 GB/day, unlimited calls, 100 SMS/day in " + circles.get(circleID)),
                        plan(719 + step, "84 days", "2 GB/day, unlimited calls, 100 SMS/day in " + circles.get(circleID))));
        return map("statuscode", "1", "msg", "", "data", map("records", records));
    }

    private static List<Object> list(Object... items) {
        List<Object> list = new ArrayList<>();
        for (Object item : items) list.add(item);
        return list;
    }

    private static Map<String, Object> plan(int rs, String validity, String desc) {
        return map("rs", String.valueOf(rs), "validity", validity, "desc", desc);
    }

    /** Special offers for one number: by its operator and the circle of its series. */
    private Map<String, Object> rOffer(JsonObject body) {
        String number = s(body, "accountNo");
        String[] hit = number.length() >= 4 ? series.get(number.substring(0, 4)) : null;
        if (hit == null || !hit[0].equals(s(body, "oid"))) {
            return error("2", "No offer for this number");
        }
        int step = Integer.parseInt(hit[0]) + Integer.parseInt(hit[1]);
        return map("statuscode", "1", "msg", "", "data", map("offers", list(
                plan(149 + step, "28 days", "Special: 1 GB/day and unlimited calls for " + number),
                plan(49, "28 days", "Special: 3 GB extra data for " + number))));
    }

    private Account dthAccount(JsonObject body) {
        Operator op = operators.get(s(body, "oid"));
        return op != null && op.opType.equals("3") ? accounts.get(op.oid + "|" + s(body, "accountNo")) : null;
    }

    private Map<String, Object> dthInfo(JsonObject body) {
        Account account = dthAccount(body);
        if (account == null) {
            return error("2", "Customer not found for " + s(body, "accountNo"));
        }
        int days = account.monthly.signum() == 0 ? 0 : account.balance.multiply(new BigDecimal(30)).divide(account.monthly, 0, BigDecimal.ROUND_DOWN).intValue();
        Calendar next = Calendar.getInstance();
        next.add(Calendar.DAY_OF_MONTH, days);
        Map<String, Object> record = map("customerName", account.name, "status", account.status, "planname", account.plan,
                "Balance", money(account.balance), "MonthlyRecharge", money(account.monthly),
                "NextRechargeDate", new SimpleDateFormat("dd-MMM-yyyy", Locale.US).format(next.getTime()));
        return map("statuscode", "1", "msg", "", "data", map("operator", operators.get(s(body, "oid")).name, "tel", s(body, "accountNo"),
                "records", list(record), "status", "1"));
    }

    private Map<String, Object> dthPlans(JsonObject body) {
        Operator op = operators.get(s(body, "oid"));
        if (op == null || !op.opType.equals("3")) {
            return error(2, "Plan not found");
        }
        int base = Integer.parseInt(op.oid) * 10;
        List<Object> plans = list(
                map("opName", op.name, "rechargeAmount", 250 + base, "rechargeValidity", "1 month", "rechargeType", "Basic", "details", "Hindi basic pack"),
                map("opName", op.name, "rechargeAmount", 350 + base, "rechargeValidity", "1 month", "rechargeType", "Family", "details", "Family pack with sports"),
                map("opName", op.name, "rechargeAmount", 1800 + base, "rechargeValidity", "6 months", "rechargeType", "Family", "details", "Family pack, 6 months"));
        return map("statuscode", 1, "msg", "", "data", map("response", plans));
    }

    private Map<String, Object> heavyRefresh(JsonObject body) {
        Account account = dthAccount(body);
        if (account == null) {
            return error(2, "Customer not found for " + s(body, "accountNo"));
        }
        return map("statuscode", 1, "msg", "Heavy refresh sent to " + s(body, "accountNo") + " (" + account.status + ")");
    }

    private Map<String, Object> optionals(JsonObject body) {
        Operator op = operators.get(s(body, "oid"));
        if (op == null) {
            return error(2, "Invalid operator");
        }
        return map("statuscode", 1, "msg", "", "data", map("operatorOptionals", op.optional == null ? list() : list(op.optional)));
    }

    private Map<String, Object> fetchBill(JsonObject body) {
        Operator op = operators.get(s(body, "oid"));
        Account account = op == null ? null : accounts.get(op.oid + "|" + s(body, "accountNo"));
        if (account == null || account.billNumber == null) {
            return error(2, "No bill found for " + s(body, "accountNo"));
        }
        if (account.billingUnit != null && !account.billingUnit.equals(s(body, "optional1"))) {
            return error(2, "Billing Unit does not match the consumer number");
        }
        if (account.due.signum() == 0) {
            return map("statuscode", 1, "msg", "", "bBPSResponse", map("statuscode", 2, "msg", "No bill due for " + s(body, "accountNo")));
        }
        return map("statuscode", 1, "msg", "", "bBPSResponse", map("statuscode", 1, "msg", "Bill fetched",
                "refID", "REF" + account.billNumber, "amount", money(account.due), "customerName", account.name,
                "billNumber", account.billNumber, "price", money(account.due), "dueDate", account.dueDate));
    }

    private Map<String, Object> recharge(User user, JsonObject body) {
        Operator op = operators.get(s(body, "oid"));
        if (op == null) {
            return error(2, "Invalid operator");
        }
        String number = s(body, "accountNo");
        BigDecimal amount;
        try {
            amount = new BigDecimal(s(body, "amount"));
        } catch (NumberFormatException e) {
            return error(2, "Invalid amount");
        }
        if (amount.compareTo(new BigDecimal(op.min)) < 0 || amount.compareTo(new BigDecimal(op.max)) > 0) {
            return error(2, "Amount should be between " + op.min + " and " + op.max);
        }
        if (number.isEmpty() || !op.length.equals("0") && number.length() != Integer.parseInt(op.length) || !number.startsWith(op.startWith)) {
            return error(2, "Invalid " + op.accountName);
        }
        if (user.doubleFactor && !user.pin.equals(s(body, "pin"))) {
            return error(2, "Invalid PIN");
        }
        Account account = accounts.get(op.oid + "|" + number);
        if ((op.opType.equals("3") || op.opType.equals("4")) && account == null) {
            return error(2, "Unknown account " + number);
        }
        if (account != null && account.billingUnit != null && !account.billingUnit.equals(s(body, "optional1"))) {
            return error(2, "Billing Unit does not match the consumer number");
        }
        if (op.opType.equals("4") && !op.partial && amount.compareTo(account.due) != 0) {
            return error(2, "Pay the bill amount " + money(account.due));
        }
        if (user.balance.compareTo(amount) < 0) {
            return error(2, "Insufficient balance: " + money(user.balance));
        }
        user.balance = user.balance.subtract(amount);
        if (op.opType.equals("3")) account.balance = account.balance.add(amount);
        if (op.opType.equals("4")) account.due = account.due.subtract(amount).max(BigDecimal.ZERO);
        String id = "TXN" + nextTransaction++;
        transactions.add(map("transactionID", id, "userID", user.userID, "operator", op.name, "account", number, "amount", money(amount),
                "status", "Success", "entryDate", new SimpleDateFormat("dd-MMM-yyyy HH:mm", Locale.US).format(new Date())));
        return map("statuscode", 1, "status", "Success", "msg", op.name + " " + number + " for \u20B9" + money(amount) + " is successful",
                "transactionID", id, "balance", money(user.balance));
    }

    private Map<String, Object> report(User user, JsonObject body) {
        SimpleDateFormat day = new SimpleDateFormat("dd-MMM-yyyy", Locale.US);
        Date from, to;
        try {
            from = day.parse(s(body, "fromDate"));
            to = day.parse(s(body, "toDate"));
        } catch (ParseException e) {
            return error(2, "Invalid date");
        }
        List<Map<String, Object>> rows = new ArrayList<>();
        for (int i = transactions.size() - 1; i >= 0; i--) {
            Map<String, Object> row = transactions.get(i);
            Date date;
            try {
                date = day.parse((String) row.get("entryDate"));
            } catch (ParseException e) {
                continue;
            }
            String account = s(body, "accountNo");
            if (row.get("userID").equals(user.userID) && !date.before(from) && !date.after(to)
                    && (account.isEmpty() || account.equals(row.get("account")))) {
                Map<String, Object> copy = new LinkedHashMap<>(row);
                copy.remove("userID");
                rows.add(copy);
            }
        }
        return map("statuscode", 1, "msg", "", "rechargeReport", rows);
    }
}
