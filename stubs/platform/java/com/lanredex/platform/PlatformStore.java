/*
 * STAND-IN for the maker's game platform (Lanredex GM platform): its server is not to be had, so this
 * small replacement keeps the platform's state -- users, user keys, balances, orders -- for PlatformServer.
 *
 * State lives in memory while the server runs:
 *   users   UserId -> fields  (UserId, UserKey, UserName, PasswordHash, RegType, BindKey, Balance)
 *   orders  OrderSN -> fields (OrderSN, UserId, PayTypeId, GameOrderSN, ItemCode, Price, Status, ChannelOrderSN)
 * Seed values (start balance, item prices, pay mode rule) come from the data folder and are only read, never written.
 */
package com.lanredex.platform;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TimeZone;
import java.util.TreeMap;

final class PlatformStore {

    /** Registration types, as the app's EnumDT.ENUserType numbers them. */
    static final String REG_ACCOUNT = "1003";
    static final String REG_GUEST = "1001";
    static final String REG_FACEBOOK = "1";
    static final String REG_WECHAT = "1007";

    /** Pay type the platform records for balance payments (not one of the app's channel pay types). */
    static final String PAYTYPE_BALANCE = "0";

    /** A refused request: Code and the platform's message. */
    static final class ApiError extends Exception {
        private static final long serialVersionUID = 1L;
        final int code;

        ApiError(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    static final int E_PARAM = 1000;
    static final int E_GAME = 1001;
    static final int E_NAME_TAKEN = 2001;
    static final int E_NO_USER = 2002;
    static final int E_PASSWORD = 2003;
    static final int E_USERKEY = 2004;
    static final int E_NO_ORDER = 3001;
    static final int E_ORDER_CLOSED = 3002;
    static final int E_NO_ITEM = 3004;
    static final int E_BALANCE = 3005;
    static final int E_GAMEORDER_PAID = 3006;

    private final Properties settings;
    private final Map<String, BigDecimal> prices = new TreeMap<>();
    private final BigDecimal seedBalance;
    private final List<String> gameIds = new ArrayList<>();

    /** UserId -> fields */
    private final Map<String, Map<String, String>> users = new TreeMap<>();
    /** OrderSN -> fields */
    private final Map<String, Map<String, String>> orders = new TreeMap<>();
    /** UserKey -> UserId */
    private final Map<String, String> byKey = new HashMap<>();
    /** RegType + ":" + BindKey -> UserId */
    private final Map<String, String> byBind = new HashMap<>();

    private final SecureRandom random = new SecureRandom();
    private long nextUserId;
    private long nextOrderNo;

    PlatformStore(Path dataDir) throws IOException {
        Path platformDir = dataDir.resolve("platform");
        settings = load(platformDir.resolve("settings.properties"));
        Properties items = load(platformDir.resolve("items.properties"));
        for (String code : items.stringPropertyNames()) {
            prices.put(code, money(items.getProperty(code)));
        }
        seedBalance = money(settings.getProperty("SeedBalance", "0"));
        for (String g : settings.getProperty("GameIds", "").split(",")) {
            if (!g.trim().isEmpty()) gameIds.add(g.trim());
        }
        nextUserId = Long.parseLong(settings.getProperty("FirstUserId", "100001"));
        nextOrderNo = 1;
    }

    // ---------------------------------------------------------------- game

    void checkGame(String gameId) throws ApiError {
        if (gameId == null || gameId.isEmpty()) throw new ApiError(E_PARAM, "Missing parameter: GameId");
        if (!gameIds.contains(gameId)) throw new ApiError(E_GAME, "Unknown game: GameId " + gameId);
    }

    // ---------------------------------------------------------------- users

    synchronized Map<String, String> register(String userName, String password) throws ApiError {
        String bind = userName.toLowerCase();
        if (byBind.containsKey(REG_ACCOUNT + ":" + bind)) {
            throw new ApiError(E_NAME_TAKEN, "The user name " + userName + " is already registered");
        }
        Map<String, String> u = newUser(REG_ACCOUNT, bind, userName);
        u.put("PasswordHash", hash(password));
        return u;
    }

    synchronized Map<String, String> login(String userName, String password) throws ApiError {
        Map<String, String> u = findBind(REG_ACCOUNT, userName.toLowerCase());
        if (u == null) throw new ApiError(E_NO_USER, "The user name " + userName + " does not exist");
        if (!hash(password).equals(u.get("PasswordHash"))) throw new ApiError(E_PASSWORD, "Wrong password");
        return u;
    }

    /** Finds the user bound to (regType, bindKey), creating it when new. "IsNew" tells which. */
    synchronized Map<String, String> bindLogin(String regType, String bindKey) {
        Map<String, String> u = findBind(regType, bindKey);
        boolean isNew = u == null;
        if (isNew) {
            u = newUser(regType, bindKey, null);
        }
        Map<String, String> ret = new LinkedHashMap<>(u);
        ret.put("IsNew", isNew ? "1" : "0");
        return ret;
    }

    synchronized Map<String, String> userByKey(String userKey) throws ApiError {
        if (userKey == null || userKey.isEmpty()) throw new ApiError(E_PARAM, "Missing parameter: UserKey");
        String id = byKey.get(userKey);
        if (id == null) throw new ApiError(E_USERKEY, "Unknown user key, please log in again");
        return users.get(id);
    }

    synchronized String balance(Map<String, String> user) {
        return user.get("Balance");
    }

    /** Signature of a login: MD5(UserId|UserKey|SignSecret). */
    String sign(Map<String, String> user) {
        return md5(user.get("UserId") + "|" + user.get("UserKey") + "|" + settings.getProperty("SignSecret", ""));
    }

    private Map<String, String> findBind(String regType, String bindKey) {
        String id = byBind.get(regType + ":" + bindKey);
        return id == null ? null : users.get(id);
    }

    private Map<String, String> newUser(String regType, String bindKey, String userName) {
        String id = String.valueOf(nextUserId++);
        String key = randomHex(16);
        Map<String, String> u = new LinkedHashMap<>();
        u.put("UserId", id);
        u.put("UserKey", key);
        u.put("UserName", userName == null || userName.isEmpty() ? defaultName(regType, bindKey, id) : userName);
        u.put("RegType", regType);
        u.put("BindKey", bindKey);
        u.put("Balance", seedBalance.toPlainString());
        users.put(id, u);
        byKey.put(key, id);
        byBind.put(regType + ":" + bindKey, id);
        return u;
    }

    /** Platform user name of a user who did not choose one. */
    private static String defaultName(String regType, String bindKey, String id) {
        switch (regType) {
            case REG_GUEST:
                return "Guest" + id;
            case REG_FACEBOOK:
                return "FB" + bindKey;
            case REG_WECHAT:
                return "WC" + bindKey;
            default:
                return "U" + id;
        }
    }

    /** What the login is bound to: the account name, the guest device id, the Facebook id, the WeChat code. */
    static String checkBind(Map<String, String> user) {
        return REG_ACCOUNT.equals(user.get("RegType")) ? user.get("UserName") : user.get("BindKey");
    }

    // ---------------------------------------------------------------- pay mode

    /** Mode when the player meets every PayMode.Min* of the settings; "99" (keep the app's PaymentMode) otherwise. */
    String payMode(long vipLv, long exp, long stage) {
        long minVip = Long.parseLong(settings.getProperty("PayMode.MinVipLv", "0"));
        long minExp = Long.parseLong(settings.getProperty("PayMode.MinExp", "0"));
        long minStage = Long.parseLong(settings.getProperty("PayMode.MinStage", "0"));
        if (vipLv >= minVip && exp >= minExp && stage >= minStage) {
            return settings.getProperty("PayMode.Mode", "99");
        }
        return "99";
    }

    // ---------------------------------------------------------------- orders

    synchronized Map<String, String> createOrder(Map<String, String> user, String payTypeId, Map<String, String> order) {
        return newOrder(user, payTypeId, order);
    }

    /** Closes an order. Closing it again with the same ChannelOrderSN answers it again (a retried callback). */
    synchronized Map<String, String> closeOrder(String orderSN, String channelOrderSN) throws ApiError {
        Map<String, String> o = orders.get(orderSN);
        if (o == null) throw new ApiError(E_NO_ORDER, "The order " + orderSN + " does not exist");
        if ("1".equals(o.get("Status"))) {
            if (channelOrderSN.equals(o.get("ChannelOrderSN"))) return o;
            throw new ApiError(E_ORDER_CLOSED, "The order " + orderSN + " is already closed");
        }
        o.put("Status", "1");
        o.put("ChannelOrderSN", channelOrderSN);
        return o;
    }

    synchronized Map<String, String> reportOrder(String orderSN) throws ApiError {
        Map<String, String> o = orders.get(orderSN);
        if (o == null) throw new ApiError(E_NO_ORDER, "The order " + orderSN + " does not exist");
        return o;
    }

    /** Pays the item from the user's balance: a closed order, or refused when the balance does not cover the price. */
    synchronized Map<String, String> balancePay(Map<String, String> user, Map<String, String> order) throws ApiError {
        String itemCode = order.get("ItemCode");
        BigDecimal price = prices.get(itemCode);
        if (price == null) throw new ApiError(E_NO_ITEM, "Unknown item " + itemCode);
        String gameOrderSN = order.get("GameOrderSN");
        for (Map<String, String> o : orders.values()) {
            if (o.get("UserId").equals(user.get("UserId")) && gameOrderSN.equals(o.get("GameOrderSN"))
                    && PAYTYPE_BALANCE.equals(o.get("PayTypeId")) && "1".equals(o.get("Status"))) {
                throw new ApiError(E_GAMEORDER_PAID, "The game order " + gameOrderSN + " is already paid");
            }
        }
        BigDecimal balance = money(user.get("Balance"));
        if (balance.compareTo(price) < 0) {
            throw new ApiError(E_BALANCE, "Insufficient balance: " + balance.toPlainString() + ", the item costs " + price.toPlainString());
        }
        user.put("Balance", balance.subtract(price).toPlainString());
        Map<String, String> o = newOrder(user, PAYTYPE_BALANCE, order);
        o.put("Status", "1");
        o.put("ChannelOrderSN", o.get("OrderSN"));
        return o;
    }

    private Map<String, String> newOrder(Map<String, String> user, String payTypeId, Map<String, String> order) {
        String sn = "GM" + stamp() + String.format("%06d", nextOrderNo++);
        Map<String, String> o = new LinkedHashMap<>();
        o.put("OrderSN", sn);
        o.put("UserId", user.get("UserId"));
        o.put("PayTypeId", payTypeId);
        for (String f : new String[]{"GameOrderSN", "ItemCode"}) {
            String v = order.get(f);
            o.put(f, v == null ? "" : v);
        }
        BigDecimal price = prices.get(o.get("ItemCode"));
        o.put("Price", price == null ? "" : price.toPlainString());
        o.put("Status", "0");
        o.put("ChannelOrderSN", "");
        orders.put(sn, o);
        return o;
    }

    // ---------------------------------------------------------------- seed files

    private static Properties load(Path file) throws IOException {
        Properties p = new Properties();
        if (Files.exists(file)) {
            try (InputStream in = Files.newInputStream(file)) {
                p.load(new java.io.InputStreamReader(in, StandardCharsets.UTF_8));
            }
        }
        return p;
    }

    // ---------------------------------------------------------------- helpers

    static BigDecimal money(String s) {
        return new BigDecimal(s.trim()).setScale(2, RoundingMode.HALF_UP);
    }

    private static String stamp() {
        SimpleDateFormat f = new SimpleDateFormat("yyyyMMddHHmmss");
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date());
    }

    private String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        return hex(b);
    }

    private static String hash(String password) {
        try {
            return hex(MessageDigest.getInstance("SHA-256").digest(password.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String md5(String s) {
        try {
            return hex(MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x & 0xff));
        return sb.toString();
    }
}
