/*
 * Stand-in for the REST gateway that apigw/api/ApiClient.java calls: an HTTP server on loopback
 * (JDK com.sun.net.httpserver, Gson) with in-memory state and seed data in seed.json beside this
 * file (classpath resource /gateway/seed.json). Every reply is computed from the request and the
 * state: a JSON object with "code" ("0" = success) and "description", with HTTP 200, or 404 for a
 * path it has no endpoint for. It also serves the product video file, GlobalDataSim.mp4.
 * Not rebuilt: SMS (verification codes are printed; lastCode returns them) and billing
 * (submitAndPayOrder leaves an order unpaid unless its amount is 0; a test's completeOrder pays it).
 * Run: java -cp <gson jar>:<classes>:stubs/gateway gateway.GatewayStub [port]  (prints its URL)
 */
package gateway;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.*;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.stream.Collectors;

public final class GatewayStub {

    // Error codes. The app's callers check the 427xxx, 431xxx, 432001 and 410000 ones. 499999 is
    // this stand-in's answer to a malformed request or an unknown id.
    public static final String BAD_REQUEST = "499999", BAD_TOKEN = "427001";
    public static final String NO_ACCOUNT = "427502", ACCOUNT_EXISTS = "427503", WRONG_PASSWORD = "427504",
            WRONG_CODE = "427508", WEAK_PASSWORD = "427701";
    public static final String OVER_LIMIT = "427705", PROMOTION_USED = "427706";
    public static final String BAD_CARD_LINK = "427803", TOO_MANY_CARDS = "427804", NO_CARD = "431004",
            WRONG_ACCESS_CODE = "431005", CARD_DISABLED = "431006", BAD_ICCID = "431007";
    public static final String ALREADY_ACTIVE = "432001", NOTHING_TO_ACTIVATE = "432002", NOT_COVERED = "432003",
            MODE_LOCKED = "410000";

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    /** The dialects (langInfo country, language, currency), in the order of the seed's texts. */
    private static final String[][] LANGS = {{"CN", "zh", "156"}, {"HK", "zh", "344"}, {"US", "en", "840"}};
    private static final List<String> CURRENCIES = Arrays.asList("156", "344", "840");
    private static final List<String> PAYMENT_TYPES = Arrays.asList("ALIPAY-MOBILE", "WEIXIN-APP", "UNIONPAY-APP", "PayDollar");
    private static final long MINUTE = 60000L, HOUR = 60 * MINUTE, DAY = 24 * HOUR;
    /** The product video: only an MP4 file-type box, as no video is played here. */
    private static final byte[] VIDEO = {0, 0, 0, 16, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0};

    // The seed's shape: Gson fills these classes, and those that change also hold the state.
    private static final class Seed {
        Map<String, String> params, version;
        List<String> bjMobilePrefixes;
        Product cardProduct;
        List<Region> regions;
        List<Country> countries;
        List<Node> categories;
        List<Bundle> bundles;
        List<Card> cards;
        List<Account> accounts;
    }

    private static final class Product { String itemID; String[] names, descs; int[] price; }

    private static final class Region { String id; String[] names; }

    private static final class Country { String mcc, cc, region, pinyin; String[] names; String[][] carriers; boolean hot; }

    /** A category. Type "0" = catalogue (listed among the roots); "1" = page layout (by name or id). */
    private static final class Node {
        String id, name, type, desc, mcc, region, bundle, parentId;
        String[] names;
        int leaf;
        boolean hot;
        List<Node> children = new ArrayList<>();
    }

    private static final class Bundle {
        String id, cat, discount;
        String[] names;
        int[] price;
        int days = 1, status = 1, cardFree, priority = 9, limit;
        List<String> nets = new ArrayList<>();
    }

    /** A purchase of a bundle on a card: total bought, remain not activated yet. */
    private static final class Sub { String bundle; int total = 1, remain = -1; Integer activatedHoursAgo; long expires; }

    private static final class Active { String bundle, tx, mcc; long start, end; }

    private static final class Card {
        String iccid, accessCode, himsi, msisdn, location, network, mode = "0";
        boolean vip, disabled;
        long locationTime;
        List<Sub> subs = new ArrayList<>();
        List<Active> actives = new ArrayList<>();
    }

    private static final class Link { String iccid, accessCode, remark = ""; }

    private static final class Account {
        int type = 104;
        String name, password, current;
        JsonObject address;
        List<String> cards = new ArrayList<>();
        List<Link> links = new ArrayList<>();
        long created;
    }

    private static final class Order {
        String id, account, userId, bundle, iccid, currency, channelType, paymentType, paymentId;
        int quantity, includeCard, unitPrice, cardPrice, total, status, payType;
        long created, finished;
        JsonObject address;
    }

    private interface Handler { Map<String, Object> handle(JsonObject in); }

    private static final class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final String code;

        Fail(String code, String description) {
            super(description);
            this.code = code;
        }
    }

    private final long started = now();
    private final Random random = new Random();
    private final Seed seed;
    private final Map<String, Handler> handlers = new HashMap<>();
    private final Map<String, Region> regions = new LinkedHashMap<>();
    private final Map<String, Country> countries = new LinkedHashMap<>();
    private final Map<String, Node> nodes = new LinkedHashMap<>();
    private final Map<String, Bundle> bundles = new LinkedHashMap<>();
    private final Map<String, Card> cards = new LinkedHashMap<>();
    private final Map<String, Account> accounts = new LinkedHashMap<>();
    private final Map<String, Long> tokens = new HashMap<>();
    private final Map<String, String[]> codes = new HashMap<>();
    private final Map<String, String> lastCodes = new HashMap<>();
    private final Map<String, Order> orders = new LinkedHashMap<>();
    private HttpServer server;

    // ---- public API

    /** Starts a gateway with fresh seed state on 127.0.0.1; port 0 picks a free port. */
    public static GatewayStub start(int port) throws IOException {
        GatewayStub gateway = new GatewayStub();
        gateway.server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        gateway.server.createContext("/", gateway::serve);
        gateway.server.start();
        return gateway;
    }

    /** The base URL, e.g. http://127.0.0.1:8123, for the system property apigw.url. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The last verification code issued for an account name (country code + phone), or null. */
    public synchronized String lastCode(String accountName) {
        return lastCodes.get(accountName);
    }

    /** For tests only: pays an unpaid order and delivers it, as billing would. True once the order is paid. */
    public synchronized boolean completeOrder(String orderId) {
        Order order = orders.get(orderId);
        if (order != null && order.status <= 2) {
            complete(order);
        }
        return order != null && order.finished > 0;
    }

    /** For tests only: announces another app release (latest and minimum required version, download URL). */
    public synchronized void setVersion(String latestVersion, String minimumRequiredVersion, String downloadURL) {
        seed.version.put("latestVersion", latestVersion);
        seed.version.put("minimumRequiredVersion", minimumRequiredVersion);
        seed.version.put("downloadURL", downloadURL);
    }

    public static void main(String[] args) throws IOException {
        GatewayStub gateway = start(args.length > 0 ? Integer.parseInt(args[0]) : 8123);
        System.out.println(gateway.url());
        System.out.println("(stand-in gateway: start the app with -Dapigw.url=" + gateway.url() + "; Ctrl-C stops it)");
    }

    // ---- seed

    private GatewayStub() throws IOException {
        InputStream stream = GatewayStub.class.getResourceAsStream("/gateway/seed.json");
        if (stream == null) {
            throw new FileNotFoundException("/gateway/seed.json is not on the class path");
        }
        try (Reader reader = new InputStreamReader(stream, StandardCharsets.UTF_8)) {
            seed = GSON.fromJson(reader, Seed.class);
        }
        seed.regions.forEach(r -> regions.put(r.id, r));
        seed.countries.forEach(c -> countries.put(c.mcc, c));
        seed.categories.forEach(n -> index(n, "0", "0"));
        seed.bundles.forEach(b -> bundles.put(b.id, b));
        for (Node n : nodes.values()) {
            if (n.bundle != null) {
                n.names = bundleNames(bundles.get(n.bundle));
                n.name = n.names[0];
            }
        }
        for (Card c : seed.cards) {
            c.locationTime = started - 2 * HOUR;
            for (Sub s : c.subs) {
                s.remain = s.remain < 0 ? s.total : s.remain;
                s.expires = started + 180 * DAY;
                if (s.activatedHoursAgo != null) {
                    c.actives.add(activate(c, bundles.get(s.bundle), null, started - s.activatedHoursAgo * HOUR));
                }
            }
            cards.put(c.iccid, c);
        }
        for (Account a : seed.accounts) {
            a.created = started;
            a.cards.forEach(iccid -> link(a, cards.get(iccid)));
            accounts.put(a.type + ":" + a.name, a);
        }
        on("APP_getVerificationCode_SBO", this::getVerificationCode);
        on("APP_register_SBO", this::register);
        on("APP_authenticate_SBO", this::authenticate);
        on("APP_resetPassword_SBO", this::resetPassword);
        on("APP_modifyPassword_SBO", this::modifyPassword);
        on("APP_getUserInfo_SBO", in -> userInfo(account(in)));
        on("APP_setUserInfo_SBO", this::setUserInfo);
        on("APP_getAccessToken_SBO", this::getAccessToken);
        on("app_bindAccount_SBO", this::bindAccount);
        on("APP_unbindHimsi_SBO", in -> unbind(account(in), str(in, "unbindOtherAccount")));
        on("APP_relationshipManage_SBO", this::manageRelationship);
        on("APP_queryParams_SBO", this::queryParams);
        on("APP_HIMSI_TERMSTATE_SBO", this::termState);
        on("APP_CANCELC_SBO", this::cancelCard);
        on("APP_modifyBFMHImsiSign_SBO", this::modifyServiceMode);
        on("app_handleCategoryInfo_SBO", this::handleCategoryInfo);
        on("app_getDataBundle_SBO", this::getDataBundle);
        on("app_getSubscribedDataBundle_SBO", this::getSubscribedDataBundle);
        on("APP_queryItemsByPartnerID_SBO", this::queryItems);
        on("APP_queryCarrier_SBO", this::queryCarrier);
        on("carriy/query", this::queryCountryCodes);
        on("APP_versionCheck_SBO", in -> new LinkedHashMap<String, Object>(seed.version));
        on("APP_createOrder_SBO", this::createOrder);
        on("APP_submitAndPayOrder_SBO", this::submitAndPayOrder);
        on("APP_queryOrders_SBO", this::queryOrders);
        on("APP_getSubedUserDataBundle_SBO", this::getSubedUserDataBundle);
        on("APP_getActiveDataBundleList_SBO", this::getActiveDataBundleList);
        on("APP_activeDataBundle_SBO", this::activeDataBundle);
    }

    /** Indexes the tree in pre-order, filling in parent ids, types and localized names. */
    private void index(Node n, String parentId, String type) {
        n.parentId = parentId;
        n.type = n.type != null ? n.type : type;
        if (n.names == null) {
            n.names = n.mcc != null ? countries.get(n.mcc).names
                    : n.region != null ? regions.get(n.region).names : new String[] {n.name, n.name, n.name};
        }
        n.name = n.name != null ? n.name : n.names[0];
        nodes.put(n.id, n);
        n.children.forEach(child -> index(child, n.id, n.type));
    }

    // ---- HTTP

    private void on(String name, Handler handler) {
        handlers.put(name.toLowerCase(Locale.ROOT), handler);
    }

    private void serve(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            ByteArrayOutputStream request = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = exchange.getRequestBody().read(buffer)) > 0; ) {
                request.write(buffer, 0, n);
            }
            boolean video = path.equals("/global/GlobalDataSim.mp4");
            byte[] body = video ? VIDEO : GSON.toJson(answer(path, new String(request.toByteArray(), StandardCharsets.UTF_8)))
                    .getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", video ? "video/mp4" : "application/json; charset=utf-8");
            exchange.sendResponseHeaders(video || handlers.containsKey(key(path)) ? 200 : 404, body.length);
            exchange.getResponseBody().write(body);
        } finally {
            exchange.close();
        }
    }

    private static String key(String path) {
        return path.toLowerCase(Locale.ROOT).replaceFirst("^/aep/", "").replaceFirst("/v1$", "");
    }

    private synchronized Map<String, Object> answer(String path, String text) {
        String key = key(path);
        Map<String, Object> reply = new LinkedHashMap<>();
        try {
            require(handlers.containsKey(key), BAD_REQUEST, "no such endpoint: " + path);
            JsonElement parsed = text.trim().isEmpty() ? new JsonObject() : JsonParser.parseString(text);
            JsonObject in = parsed.isJsonObject() ? parsed.getAsJsonObject() : new JsonObject();
            String token = str(in, "accessToken");
            require(empty(token) || tokens.getOrDefault(token, 0L) > now(), BAD_TOKEN, "invalid or expired accessToken");
            Map<String, Object> out = handlers.get(key).handle(in);
            reply.put("code", "0");
            reply.put("description", "success");
            reply.putAll(out);
        } catch (RuntimeException e) { // a Fail, or malformed JSON / a field of the wrong shape
            reply.put("code", e instanceof Fail ? ((Fail) e).code : BAD_REQUEST);
            reply.put("description", e instanceof Fail ? e.getMessage() : "malformed request: " + e);
        }
        return reply;
    }

    // ---- accounts

    /** 103 = guest, keyed by the device's openId and created on first sight; 104 = registered phone. */
    private Account account(String name, int type) {
        require(!empty(name) && (type == 103 || type == 104), BAD_REQUEST,
                "accountName and accountType 103 (guest) or 104 (phone) are required");
        Account a = accounts.get(type + ":" + name);
        require(a != null || type == 103, NO_ACCOUNT, "no account " + name);
        return a != null ? a : newAccount(103, name);
    }

    private Account account(JsonObject in) {
        return account(str(in, "accountName"), num(in, "accountType", 0));
    }

    private Account newAccount(int type, String name) {
        Account a = new Account();
        a.type = type;
        a.name = name;
        a.created = now();
        accounts.put(type + ":" + name, a);
        return a;
    }

    /** serviceType "104" = register, "103" = reset password. */
    private Map<String, Object> getVerificationCode(JsonObject in) {
        String name = need(in, "accountName");
        String service = "103".equals(str(in, "serviceType")) ? "103" : "104";
        require(name.matches("\\d{6,20}"), BAD_REQUEST, "accountName is country code + phone number, digits only");
        if (service.equals("103")) {
            account(name, 104);
        }
        String code = String.format(Locale.ROOT, "%06d", random.nextInt(1000000));
        codes.put(name + "|" + service, new String[] {code, String.valueOf(now() + 10 * MINUTE)});
        lastCodes.put(name, code);
        System.out.println("[gateway] verification code for " + name
                + (service.equals("103") ? " (reset password): " : " (register): ") + code);
        return map();
    }

    /** Checks the code, then the password, and only then uses the code up. */
    private void checkCodeAndPassword(String name, String service, String code, String password) {
        String[] issued = codes.get(name + "|" + service);
        require(issued != null && Long.parseLong(issued[1]) > now() && issued[0].equals(code), WRONG_CODE,
                "wrong or expired verification code");
        checkStrength(password);
        codes.remove(name + "|" + service);
    }

    private static void checkStrength(String password) {
        long kinds = Arrays.asList(".*\\d.*", ".*[a-z].*", ".*[A-Z].*", ".*[^0-9a-zA-Z].*").stream()
                .filter(kind -> password != null && password.matches(kind)).count();
        require(kinds >= 2, WEAK_PASSWORD, "the password needs at least two kinds of characters");
    }

    private Map<String, Object> register(JsonObject in) {
        String name = need(in, "accountName");
        require(!accounts.containsKey("104:" + name), ACCOUNT_EXISTS, "account " + name + " already exists");
        checkCodeAndPassword(name, "104", str(in, "verifyCode"), str(in, "password"));
        newAccount(104, name).password = str(in, "password");
        return map();
    }

    private Map<String, Object> resetPassword(JsonObject in) {
        Account a = account(need(in, "accountName"), 104);
        checkCodeAndPassword(a.name, "103", str(in, "verifyCode"), str(in, "newPassword"));
        a.password = str(in, "newPassword");
        return map();
    }

    private Map<String, Object> authenticate(JsonObject in) {
        Account a = accounts.get("104:" + str(in, "accountName"));
        require(a != null && a.password.equals(str(in, "password")), WRONG_PASSWORD, "wrong account name or password");
        return userInfo(a);
    }

    private Map<String, Object> modifyPassword(JsonObject in) {
        Account a = account(need(in, "accountName"), 104);
        require(a.password.equals(str(in, "oldPassword")), WRONG_PASSWORD, "wrong old password");
        checkStrength(str(in, "newPassword"));
        a.password = str(in, "newPassword");
        return map();
    }

    /** A token for (type, id), valid for a day, that every endpoint accepts. */
    private Map<String, Object> getAccessToken(JsonObject in) {
        account(str(in, "id"), num(in, "type", 0));
        String token = "AT" + hex(24);
        tokens.put(token, now() + DAY);
        return map("accessToken", token, "expireTime", ts(tokens.get(token)));
    }

    private Map<String, Object> userInfo(Account a) {
        Card c = a.current == null ? null : cards.get(a.current);
        String cc = a.type == 103 ? null : countries.values().stream().map(country -> country.cc)
                .filter(a.name::startsWith).max(Comparator.comparing(String::length)).orElse("");
        List<Object> list = new ArrayList<>();
        if (c != null) {
            list.add(map("accountName", c.iccid, "accountType", 102, "appID", "109", "verified", 1,
                    "createTime", ts(a.created), "ext", map("verifyCode", c.accessCode)));
        }
        list.add(map("accountName", a.name, "accountType", a.type, "appID", "109", "verified", 1, "createTime", ts(a.created)));
        return map("himsi", c == null ? "" : c.himsi, "userStatus", a.type == 104 ? 1 : 0, "registerMode", a.type == 104 ? 1 : 0,
                "serviceUsageMode", c == null ? null : c.mode, "openId", cc == null ? a.name : null,
                "phoneCode", cc == null ? null : "+" + cc, "phone", cc == null ? null : a.name.substring(cc.length()),
                "isBJMobilePhoneNum", cc != null && seed.bjMobilePrefixes.stream().anyMatch(a.name::startsWith) ? "1" : "0",
                "address", a.address == null ? new ArrayList<>() : Collections.singletonList(a.address),
                "identityInfoList", Collections.singletonList(map("appID", "109", "identityID", a.type + ":" + a.name,
                        "identityType", a.type, "createTime", ts(a.created), "accountInfoList", list)));
    }

    /** Stores userInfo.ext as the account's address. */
    private Map<String, Object> setUserInfo(JsonObject in) {
        Account a = account(in);
        a.address = object(object(in, "userInfo"), "ext");
        require(a.address != null, BAD_REQUEST, "userInfo.ext (the address) is required");
        return map();
    }

    // ---- cards

    /** Checks an ICCID and its access code; manageRelationship answers 427803 where bindAccount has 431xxx. */
    private Card card(String iccid, String accessCode, boolean relationship) {
        String id = iccid == null ? "" : iccid.replace(" ", "");
        Card c = cards.get(id);
        require(id.matches("8985234000\\d{10}"), relationship ? BAD_CARD_LINK : BAD_ICCID,
                "an ICCID is 20 digits starting with 8985234000");
        require(c != null, relationship ? BAD_CARD_LINK : NO_CARD, "unknown card " + id);
        require(!c.disabled, CARD_DISABLED, "card " + id + " is disabled");
        require(c.accessCode.equals(accessCode), relationship ? BAD_CARD_LINK : WRONG_ACCESS_CODE, "wrong access code");
        return c;
    }

    private Card cardByHimsi(String himsi) {
        Card card = cards.values().stream().filter(c -> c.himsi.equals(himsi)).findFirst().orElse(null);
        require(card != null, BAD_REQUEST, "unknown himsi " + himsi);
        return card;
    }

    private Link linkOf(Account a, String iccid) {
        return a.links.stream().filter(l -> l.iccid.equals(iccid)).findFirst().orElse(null);
    }

    private void link(Account a, Card c) {
        int max = Integer.parseInt(seed.params.get("associatedCardMaxCount"));
        if (linkOf(a, c.iccid) == null) {
            require(a.links.size() < max, TOO_MANY_CARDS, "no more than " + max + " cards per account");
            Link l = new Link();
            l.iccid = c.iccid;
            l.accessCode = c.accessCode;
            a.links.add(l);
        }
    }

    /** Makes the card the account's current one (its himsi); a phone account keeps it linked too. */
    private Map<String, Object> bindAccount(JsonObject in) {
        Account a = account(in);
        Card c = card(str(in, "iccid"), str(in, "accessCode"), false);
        if (a.type == 103) {
            a.links.clear();
        }
        link(a, c);
        a.current = c.iccid;
        return map();
    }

    /** Clears the account's current card, and that of accounts of type otherType (e.g. "103") using it. */
    private Map<String, Object> unbind(Account a, String otherType) {
        for (Account other : accounts.values()) {
            if (a.current != null && a.current.equals(other.current) && String.valueOf(other.type).equals(otherType)) {
                other.current = null;
            }
        }
        a.current = null;
        return map();
    }

    /** operation 0 = list, 1 = add, 2 = delete, 3 = remark; answers the account's linked cards. */
    private Map<String, Object> manageRelationship(JsonObject in) {
        Account a = account(in);
        int operation = num(in, "operation", 0);
        require(operation >= 0 && operation <= 3, BAD_REQUEST, "operation is 0 to 3");
        List<JsonObject> list = new ArrayList<>();
        array(in, "associatedCardList").forEach(e -> list.add(e.getAsJsonObject()));
        if (operation == 1) {
            list.stream().map(o -> card(str(o, "ICCID"), str(o, "accessCode"), true))
                    .collect(Collectors.toList()).forEach(c -> link(a, c));
        }
        for (JsonObject o : operation >= 2 ? list : Collections.<JsonObject>emptyList()) {
            Link found = linkOf(a, str(o, "ICCID"));
            require(found != null, BAD_CARD_LINK, "card " + str(o, "ICCID") + " is not linked to this account");
            if (operation == 3) {
                found.remark = String.valueOf(str(o, "remark"));
            } else {
                a.links.remove(found);
                if (found.iccid.equals(a.current)) {
                    unbind(a, str(in, "unbindOtherAccount"));
                }
            }
        }
        return map("associatedCardList", a.links.stream()
                .map(l -> map("ICCID", l.iccid, "accessCode", l.accessCode, "remark", l.remark)).collect(Collectors.toList()));
    }

    private Map<String, Object> queryParams(JsonObject in) {
        List<String> names = strings(in, "parameterNameList");
        return map("parameterList", seed.params.keySet().stream().filter(name -> names.isEmpty() || names.contains(name))
                .map(name -> map("parameterName", name, "parameterValue", seed.params.get(name))).collect(Collectors.toList()));
    }

    /** The card's location; a card without one answers no mobileCountryCode. */
    private Map<String, Object> termState(JsonObject in) {
        Card c = cardByHimsi(str(in, "imsi"));
        String[] net = c.location == null ? new String[2] : c.location.split("-");
        Country country = countries.get(net[0]);
        return map("imsi", c.himsi, "msisdn", c.msisdn, "onHlr", c.location == null ? "0" : "1",
                "mobileCountryCode", net[0], "mnc", net[1], "location", country == null ? null : country.names[2],
                "locationTime", ts(c.locationTime), "ageofLocation", String.valueOf((now() - c.locationTime) / MINUTE));
    }

    /** Cancels the card's HLR location: the device then registers where it is (its seed network). */
    private Map<String, Object> cancelCard(JsonObject in) {
        Card c = cardByHimsi(str(in, "hImsi"));
        c.location = c.network;
        c.locationTime = now();
        return map();
    }

    private Map<String, Object> modifyServiceMode(JsonObject in) {
        Card c = cardByHimsi(str(in, "hImsi"));
        int mode = num(in, "serviceUsageMode", -1);
        require(!c.vip, MODE_LOCKED, "the service mode of this card cannot be changed");
        require(mode == 0 || mode == 1, BAD_REQUEST, "serviceUsageMode is 0 or 1");
        c.mode = String.valueOf(mode);
        return map();
    }

    // ---- catalogue

    /**
     * By objectId: its children. By name: the categories whose name or a localized name equals it,
     * then those that contain it. Otherwise the catalogue roots (onlyHot=1: the hot ones).
     * Children come nested only with returnWholeTree=1.
     */
    private Map<String, Object> handleCategoryInfo(JsonObject in) {
        boolean onlyHot = "1".equals(str(object(in, "ext"), "onlyHot"));
        boolean wholeTree = "1".equals(str(object(in, "ext"), "returnWholeTree"));
        String id = str(in, "objectId");
        String name = str(in, "name") == null ? "" : str(in, "name").trim().toLowerCase(Locale.ROOT);
        Set<Node> found = new LinkedHashSet<>();
        for (int pass = 0; pass < 2; pass++) {
            for (Node n : nodes.values()) {
                boolean root = "0".equals(n.parentId) && "0".equals(n.type) && (n.hot || !onlyHot);
                if (!empty(id) ? id.equals(n.parentId) : name.isEmpty() ? root : named(n, name, pass == 1)) {
                    found.add(n);
                }
            }
        }
        return map("categoryInfoList", found.stream().map(n -> category(n, wholeTree)).collect(Collectors.toList()));
    }

    private static boolean named(Node n, String name, boolean part) {
        List<String> names = new ArrayList<>(Arrays.asList(n.names));
        names.add(n.name);
        return names.stream().map(s -> s.toLowerCase(Locale.ROOT)).anyMatch(s -> part ? s.contains(name) : s.equals(name));
    }

    private Map<String, Object> category(Node n, boolean wholeTree) {
        Bundle b = n.bundle == null ? null : bundles.get(n.bundle);
        String[] p = new String[3];
        for (int i = 0; b != null && i < 3; i++) {
            p[i] = String.format(Locale.ROOT, "%.2f", price(b, CURRENCIES.get(i), false) / 100.0);
        }
        return map("objectId", n.id, "name", n.name, "parentId", n.parentId, "type", n.type, "isleaf", n.leaf,
                "desc", n.desc, "nameInfo", dialects(n.names),
                "descInfo", b == null ? null : dialects(new String[] {"仅需" + p[0] + "元/" + b.days + "天",
                    "僅需" + p[1] + "港元/" + b.days + "天", "From $" + p[2] + " for " + b.days + " days"}),
                "categoryInfoList", (wholeTree ? n.children : Collections.<Node>emptyList()).stream()
                        .map(child -> category(child, true)).collect(Collectors.toList()));
    }

    private String[] bundleNames(Bundle b) {
        String[] a = nodes.get(b.cat).names;
        return b.names != null ? b.names
                : new String[] {a[0] + " " + b.days + "天畅游", a[1] + " " + b.days + "天暢遊", a[2] + " " + b.days + "-day pass"};
    }

    /** A bundle covering several countries lists them as <link>AreaInfo JSON</link>, which the app opens. */
    private String[] bundleDescs(Bundle b) {
        String[] a = nodes.get(b.cat).names;
        String[] d = {b.days + "天内高速数据不限量，适用于" + a[0] + "。", b.days + "天內高速數據不限量，適用於" + a[1] + "。",
            "Unlimited high-speed data for " + b.days + " days in " + a[2] + "."};
        String[] titles = {"覆盖国家和地区", "覆蓋國家和地區", "Coverage"};
        for (int i = 0; mccs(b).size() > 1 && i < 3; i++) {
            int lang = i;
            List<Object> places = mccs(b).stream().map(mcc -> map("content", countries.get(mcc).names[lang]))
                    .collect(Collectors.toList());
            d[i] += " <link>" + GSON.toJson(map("title", titles[i],
                    "article", Collections.singletonList(map("subtitle", a[i], "node", places)))) + "</link>";
        }
        return d;
    }

    private static Set<String> mccs(Bundle b) {
        return b.nets.stream().map(net -> net.split("-")[0]).collect(Collectors.toCollection(LinkedHashSet::new));
    }

    private boolean covers(String bundleId, String mcc) {
        return empty(mcc) || mccs(bundles.get(bundleId)).contains(mcc);
    }

    private static List<Object> pool(Bundle b) {
        return b.nets.stream().map(net -> map("mcc", net.split("-")[0], "mnc", net.split("-")[1], "networkMode", "4G"))
                .collect(Collectors.toList());
    }

    /** In fen; the sale price applies the discount (a percentage of the original price). */
    private static int price(Bundle b, String currency, boolean original) {
        int i = CURRENCIES.indexOf(currency);
        require(i >= 0, BAD_REQUEST, "no price in currency " + currency);
        return original || b.discount == null ? b.price[i] : (int) Math.round(b.price[i] * Double.parseDouble(b.discount) / 100);
    }

    /** Prices in the currencies asked for, or in all of them when none is asked for. */
    private static List<Object> prices(Bundle b, List<String> currencies, boolean original) {
        return CURRENCIES.stream().filter(code -> currencies.isEmpty() || currencies.contains(code))
                .map(code -> map("currencyCode", code, "price", String.valueOf(price(b, code, original))))
                .collect(Collectors.toList());
    }

    private Map<String, Object> bundle(Bundle b, List<String> currencies) {
        Map<String, Object> ext = map("priority", String.valueOf(b.priority), "isPromotionalPackage", b.limit > 0 ? "1" : "0",
                "discount", b.discount, "purchasesCount", b.limit > 0 ? String.valueOf(b.limit) : null);
        return map("id", b.id, "categoryId", b.cat, "status", b.status, "isSaled", b.status == 1 ? 1 : 0,
                "cardFree", b.cardFree, "priority", b.priority, "periodType", 1, "period", b.days,
                "isAmountLimited", b.limit > 0 ? 1 : 0, "amount", b.limit, "createTime", ts(started),
                "priceInfo", prices(b, currencies, false), "originalPriceInfo", prices(b, currencies, true),
                "ext", ext, "name", dialects(bundleNames(b)), "desc", dialects(bundleDescs(b)), "cardPools", map(b.id, pool(b)));
    }

    /** Filters by dataBundleId, mcc, categoryId (with its sub-categories), dataBundleName and status. */
    private Map<String, Object> getDataBundle(JsonObject in) {
        String id = str(in, "dataBundleId");
        String category = str(in, "categoryId");
        String name = str(in, "dataBundleName") == null ? "" : str(in, "dataBundleName").trim().toLowerCase(Locale.ROOT);
        String status = str(in, "status");
        Set<String> categoryIds = new HashSet<>();
        Set<String> categoryMccs = new HashSet<>();
        for (Node n : nodes.values()) {
            if (n.id.equals(category) || categoryIds.contains(n.parentId)) {
                categoryIds.add(n.id);
                categoryMccs.add(n.mcc);
            }
        }
        List<String> currencies = CURRENCIES.containsAll(strings(in, "currency")) ? strings(in, "currency") : CURRENCIES;
        return map("dataBundles", page(bundles.values().stream()
                .filter(b -> Arrays.stream(bundleNames(b)).anyMatch(s -> s.toLowerCase(Locale.ROOT).contains(name)))
                .filter(b -> (empty(id) || id.equals(b.id)) && covers(b.id, str(in, "mcc")))
                .filter(b -> empty(category) || categoryIds.contains(b.cat) || !Collections.disjoint(categoryMccs, mccs(b)))
                .filter(b -> empty(status) || status.equals(String.valueOf(b.status)))
                .sorted(Comparator.comparing(b -> b.priority)).map(b -> bundle(b, currencies))
                .collect(Collectors.toList()), in));
    }

    /** The SIM card product, in the language and currency of the LangInfo sent. */
    private Map<String, Object> queryItems(JsonObject in) {
        Product p = seed.cardProduct;
        int lang = lang(empty(str(in, "country")) ? str(in, "currency") : str(in, "country"));
        String currency = empty(str(in, "currency")) ? LANGS[lang][2] : str(in, "currency");
        require(CURRENCIES.contains(currency), BAD_REQUEST, "no price in currency " + currency);
        return map("itemAllInfoList", Collections.singletonList(map("itemID", p.itemID, "itemName", p.names[lang],
                "itemDesc", p.descs[lang], "originalPrice", String.valueOf(p.price[CURRENCIES.indexOf(currency)]),
                "objectType", 1, "Charge", true, "createTime", ts(started), "effectiveTime", ts(started))));
    }

    /** The six regions, in seed order, with their countries' carriers; language "0"/"1"/"2". */
    private Map<String, Object> queryCarrier(JsonObject in) {
        int lang = lang(str(in, "language"));
        return map("stateList", regions.values().stream().map(r -> map("states", r.names[lang], "carrierList",
                countries.values().stream().filter(c -> c.region.equals(r.id)).flatMap(c -> Arrays.stream(c.carriers)
                        .map(carrier -> map("country", c.names[lang], "carrier", carrier[0], "APN", carrier[1])))
                        .collect(Collectors.toList()))).collect(Collectors.toList()));
    }

    /** The list CountryCodeActivity loads (portal /aep/carriy/query); language zh_CN, zh_HK or en_US. */
    private Map<String, Object> queryCountryCodes(JsonObject in) {
        int lang = lang(str(in, "language"));
        List<Map<String, Object>> all = new ArrayList<>();
        for (Country c : countries.values()) {
            String pinyin = lang < 2 ? c.pinyin : c.names[2];
            all.add(map("cc", "+" + c.cc, "hot", c.hot ? "1" : "0", "id", c.mcc, "name", c.names[lang], "pinyin", pinyin,
                    "initial", pinyin.substring(0, 1).toUpperCase(Locale.ROOT), "languge", str(in, "language")));
        }
        List<Object> hot = all.stream().filter(e -> "1".equals(e.get("hot"))).collect(Collectors.toList());
        return map("hotCarriys", hot, "carriers", all);
    }

    // ---- orders

    /** Priced from the catalogue: (bundle price + card price when includeCard is 1) x quantity. */
    private Map<String, Object> createOrder(JsonObject in) {
        Account a = account(in);
        String key = a.type + ":" + a.name;
        String bundleId = str(in, "dataBundleId");
        Bundle b = empty(bundleId) ? null : bundles.get(bundleId);
        int quantity = num(in, "quantity", 0);
        int includeCard = num(in, "includeCard", 0);
        String currency = empty(str(object(in, "ext"), "currency")) ? "156" : str(object(in, "ext"), "currency");
        int bought = orders.values().stream().filter(o -> o.account.equals(key) && o.bundle != null && o.bundle.equals(bundleId))
                .mapToInt(o -> o.quantity).sum();
        require(empty(bundleId) || b != null && b.status == 1, BAD_REQUEST, "data bundle " + bundleId + " is not on sale");
        require(b != null || includeCard == 1, BAD_REQUEST, "the order has neither a data bundle nor a card");
        require(CURRENCIES.contains(currency), BAD_REQUEST, "no price in currency " + currency);
        require(quantity >= 1, BAD_REQUEST, "quantity must be at least 1");
        require(quantity <= 10 && (b == null || b.limit == 0 || quantity <= b.limit), OVER_LIMIT, "quantity is past the limit");
        require(b == null || b.limit == 0 || bought + quantity <= b.limit, PROMOTION_USED, "the promotion is used up");
        Order o = new Order();
        o.id = "OD" + ts(now()) + String.format(Locale.ROOT, "%04d", orders.size() + 1);
        o.account = key;
        o.userId = empty(str(in, "orderUserId")) ? a.name : str(in, "orderUserId");
        o.bundle = b == null ? null : bundleId;
        o.iccid = a.current;
        o.currency = currency;
        o.channelType = String.valueOf(num(object(in, "ext"), "channelType", 102));
        o.quantity = quantity;
        o.includeCard = includeCard;
        o.unitPrice = b == null ? 0 : price(b, currency, false);
        o.cardPrice = includeCard != 1 || b != null && b.cardFree == 1 ? 0 : seed.cardProduct.price[CURRENCIES.indexOf(currency)];
        o.total = (o.unitPrice + o.cardPrice) * quantity;
        o.status = 1;
        o.payType = num(in, "payType", 1);
        o.created = now();
        o.address = object(in, "address") != null ? object(in, "address") : a.address;
        orders.put(o.id, o);
        return map("orderID", o.id, "quantity", quantity, "totalAmount", o.total, "currency", currency,
                "price", String.valueOf(b == null ? o.cardPrice : o.unitPrice), "order", order(o));
    }

    private Map<String, Object> order(Order o) {
        int currency = Integer.parseInt(o.currency);
        int channelType = Integer.parseInt(o.channelType);
        List<Object> items = new ArrayList<>();
        if (o.bundle != null) {
            items.add(item(o, 1, subject(o), 2, o.unitPrice));
        }
        if (o.includeCard == 1) {
            items.add(item(o, items.size() + 1, seed.cardProduct.names[lang(o.currency)], 1, o.cardPrice));
        }
        Map<String, Object> channel = map("channelType", channelType, "currency", currency, "payAmount", o.total,
                "payID", o.paymentId, "extentionInfo", map("subPayType", o.paymentType));
        return map("orderID", o.id, "orderUserID", o.userId, "channelType", o.channelType,
                "status", o.status, "currency", currency, "totalAmount", o.total, "createTime", ts(o.created),
                "finishTime", o.finished > 0 ? ts(o.finished) : null, "address", o.address,
                "extInfo", map("channelType", o.channelType, "bindiccid", o.iccid), "orderItems", items,
                "payType", map("payType", o.payType, "channelType", channelType, "currency", currency, "payAmount", o.total,
                        "payChannels", Collections.singletonList(channel)),
                "logistic", o.finished > 0 && o.includeCard == 1
                        ? map("logisticsCompany", "Stand-in Post", "logisticsOrderID", "LG" + o.id.substring(2)) : null);
    }

    private static Map<String, Object> item(Order o, int number, String name, int objectType, int unitPrice) {
        return map("orderItemID", o.id + "-" + number, "quantity", o.quantity, "unitPrice", unitPrice,
                "amount", unitPrice * o.quantity,
                "productOffering", map("productName", name, "content", map("objectType", objectType)));
    }

    private String subject(Order o) {
        return o.bundle != null ? bundleNames(bundles.get(o.bundle))[lang(o.currency)] : seed.cardProduct.names[lang(o.currency)];
    }

    /** Status 5 (completed) once its bundles are on a card; 6 (in progress) while a card is to be posted. */
    private void complete(Order o) {
        o.finished = now();
        Card c = o.iccid == null ? null : cards.get(o.iccid);
        if (o.bundle != null && c != null) {
            Sub s = new Sub();
            s.bundle = o.bundle;
            s.total = o.quantity;
            s.remain = o.quantity;
            s.expires = now() + 180 * DAY;
            c.subs.add(s);
        }
        o.status = o.includeCard == 1 || (o.bundle != null && c == null) ? 6 : 5;
    }

    /** Payment parameters for paymentType; the order stays unpaid (status 2) unless its amount is 0. */
    private Map<String, Object> submitAndPayOrder(JsonObject in) {
        Account a = account(in);
        Order o = orders.get(need(in, "orderId"));
        String type = need(in, "paymentType");
        require(o != null && o.account.equals(a.type + ":" + a.name), BAD_REQUEST, "no such order for this account");
        require(o.status <= 2, BAD_REQUEST, "order " + o.id + " is not awaiting payment");
        require(PAYMENT_TYPES.contains(type), BAD_REQUEST, "unknown paymentType " + type);
        o.paymentType = type;
        o.paymentId = "PAY" + o.id.substring(2);
        String amount = String.format(Locale.ROOT, "%.2f", o.total / 100.0);
        String appId = empty(str(in, "weiXinAppId")) ? "standin-app" : str(in, "weiXinAppId");
        String[] pairs = type.equals("ALIPAY-MOBILE") ? new String[] {"out_trade_no", o.paymentId, "subject", subject(o),
            "total_fee", amount, "partner", "standin", "seller_id", "standin", "sign", hex(32), "sign_type", "RSA"}
            : type.equals("WEIXIN-APP") ? new String[] {"appid", appId, "partnerid", "standin", "prepayid", "wx" + o.paymentId,
                "pkg", "Sign=WXPay", "noncestr", hex(16), "timestamp", "" + now() / 1000, "sign", hex(32)}
            : type.equals("UNIONPAY-APP") ? new String[] {"tn", "" + now() + random.nextInt(10000000)}
            : new String[] {"amount", amount};
        Map<String, String> ext = new LinkedHashMap<>();
        ext.put("paymentID", o.paymentId);
        for (int i = 0; o.total > 0 && i < pairs.length; i += 2) {
            ext.put(pairs[i], pairs[i + 1]);
        }
        if (o.total == 0) {
            complete(o);
        } else {
            o.status = 2;
            ext.put("resultCode", "014A17");
            ext.put("resultDesc", "等待支付");
        }
        return map("orderID", o.id, "status", o.status, "createTime", ts(o.created), "dataBundleName", subject(o),
                "quantity", o.quantity, "totalAmount", o.total, "currency", o.currency, "ext", ext);
    }

    /** The account's orders, newest first, pageNum from 1; orderQueryCond may give orderID or status. */
    private Map<String, Object> queryOrders(JsonObject in) {
        Account a = account(in);
        JsonObject cond = object(in, "orderQueryCond");
        List<Order> found = orders.values().stream().filter(o -> o.account.equals(a.type + ":" + a.name))
                .filter(o -> empty(str(cond, "orderID")) || str(cond, "orderID").equals(o.id))
                .filter(o -> empty(str(cond, "status")) || str(cond, "status").equals(String.valueOf(o.status)))
                .collect(Collectors.toList());
        Collections.reverse(found);
        int size = Math.max(1, num(in, "pageSize", 50));
        int from = Math.min(found.size(), Math.max(0, num(in, "pageNum", 1) - 1) * size);
        return map("orderList", found.subList(from, Math.min(from + size, found.size())).stream().map(this::order)
                .collect(Collectors.toList()));
    }

    // ---- bundles on a card

    private Active activate(Card c, Bundle b, String mcc, long start) {
        Active a = new Active();
        a.bundle = b.id;
        a.tx = "TX" + ts(start) + hex(6);
        a.mcc = !empty(mcc) ? mcc : c.location != null ? c.location.split("-")[0] : mccs(b).iterator().next();
        a.start = start;
        a.end = start + b.days * DAY;
        return a;
    }

    private Map<String, Object> getSubscribedDataBundle(JsonObject in) {
        return map("dataBundleId", cardByHimsi(str(in, "hImsi")).subs.stream()
                .filter(s -> s.remain > 0 && s.expires > now() && covers(s.bundle, str(in, "mcc")))
                .map(s -> s.bundle).distinct().collect(Collectors.toList()));
    }

    private Map<String, Object> getSubedUserDataBundle(JsonObject in) {
        return map("userDataBundles", page(cardByHimsi(str(in, "hImsi")).subs.stream()
                .filter(s -> covers(s.bundle, str(in, "mcc")))
                .map(s -> map("dataBundleId", s.bundle, "remainAmount", s.remain, "totalAmount", s.total,
                        "name", dialects(bundleNames(bundles.get(s.bundle))), "expireTime", ts(s.expires),
                        "bundleDesc", dialects(bundleDescs(bundles.get(s.bundle)))))
                .collect(Collectors.toList()), in));
    }

    /** Activations, newest first: status 2 = in use, 3 = ended; the request's status 0 means any. */
    private Map<String, Object> getActiveDataBundleList(JsonObject in) {
        Card c = cardByHimsi(str(in, "hImsi"));
        int status = num(in, "status", 0);
        String id = str(in, "dataBundleId");
        List<Map<String, Object>> found = c.actives.stream()
                .filter(a -> (status == 0 || status == (a.end > now() ? 2 : 3)) && covers(a.bundle, str(in, "mcc")))
                .filter(a -> empty(id) || id.equals(a.bundle)).sorted(Comparator.comparing(a -> -a.start))
                .map(a -> map("hImsi", c.himsi, "dataBundleId", a.bundle, "transactionId", a.tx, "status", a.end > now() ? 2 : 3,
                        "bundleStartTime", ts(a.start), "bundleEndTime", ts(a.end), "lastUpdateLocation", a.mcc,
                        "dataBundlePeriodType", 1, "dataBundlePeriod", bundles.get(a.bundle).days,
                        "name", dialects(bundleNames(bundles.get(a.bundle))),
                        "desc", dialects(bundleDescs(bundles.get(a.bundle)))))
                .collect(Collectors.toList());
        return map("totalCount", found.size(), "activeDataBundleList", page(found, in));
    }

    /** Activates one unused purchase of the bundle (of any bundle when no id is given) on the card. */
    private Map<String, Object> activeDataBundle(JsonObject in) {
        Card c = cardByHimsi(str(in, "hImsi"));
        String id = str(in, "dataBundleId");
        String mcc = str(in, "mcc");
        Sub sub = c.subs.stream().filter(s -> s.remain > 0 && s.expires > now() && (empty(id) || id.equals(s.bundle)))
                .findFirst().orElse(null);
        String bundleId = sub == null ? id : sub.bundle;
        require(c.actives.stream().noneMatch(a -> a.bundle.equals(bundleId) && a.end > now()), ALREADY_ACTIVE,
                "bundle " + bundleId + " is already in use on this card");
        require(sub != null, NOTHING_TO_ACTIVATE, "no unused purchase of " + (empty(id) ? "any bundle" : id) + " on this card");
        require(covers(bundleId, mcc), NOT_COVERED, "bundle " + bundleId + " does not cover mcc " + mcc);
        sub.remain--;
        Active a = activate(c, bundles.get(bundleId), mcc, now());
        c.actives.add(a);
        return map("transactionId", a.tx);
    }

    // ---- helpers

    private static void require(boolean ok, String code, String description) {
        if (!ok) {
            throw new Fail(code, description);
        }
    }

    private static long now() {
        return System.currentTimeMillis();
    }

    /** UTC, as the app parses it (yyyyMMddHHmmss). */
    private static String ts(long time) {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss", Locale.ROOT);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(time));
    }

    /** 0 = zh-CN, 1 = zh-HK, 2 = en; from a country, a language index, a locale tag or a currency. */
    private static int lang(String s) {
        String u = s == null ? "" : s.toUpperCase(Locale.ROOT);
        return u.equals("1") || u.equals("344") || u.contains("HK") || u.contains("TW") ? 1
                : u.equals("0") || u.equals("156") || u.contains("CN") || u.equals("ZH") ? 0 : 2;
    }

    private static List<Object> dialects(String[] texts) {
        List<Object> out = new ArrayList<>();
        for (int i = 0; i < LANGS.length; i++) {
            out.add(map("langInfo", map("country", LANGS[i][0], "language", LANGS[i][1], "currency", LANGS[i][2]),
                    "value", texts[i]));
        }
        return out;
    }

    /** beginIndex is a page number: the items from beginIndex * count; no count means all. */
    private static <T> List<T> page(List<T> list, JsonObject in) {
        int count = num(in, "count", 0);
        int from = count <= 0 ? 0 : Math.min(list.size(), Math.max(0, num(in, "beginIndex", 0)) * count);
        return count <= 0 ? list : list.subList(from, Math.min(list.size(), from + count));
    }

    private String hex(int length) {
        StringBuilder sb = new StringBuilder();
        while (sb.length() < length) {
            sb.append(Integer.toHexString(random.nextInt(16)));
        }
        return sb.toString();
    }

    /** A JSON object from key, value pairs; null values are left out. */
    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
            if (keysAndValues[i + 1] != null) {
                m.put((String) keysAndValues[i], keysAndValues[i + 1]);
            }
        }
        return m;
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static String need(JsonObject o, String key) {
        require(!empty(str(o, key)), BAD_REQUEST, key + " is required");
        return str(o, key);
    }

    private static int num(JsonObject o, String key, int fallback) {
        try {
            return empty(str(o, key)) ? fallback : (int) Double.parseDouble(str(o, key).trim());
        } catch (NumberFormatException e) {
            throw new Fail(BAD_REQUEST, key + " must be a number");
        }
    }

    private static JsonObject object(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : null;
    }

    private static JsonArray array(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    private static List<String> strings(JsonObject o, String key) {
        List<String> out = new ArrayList<>();
        array(o, key).forEach(e -> out.add(e.getAsString()));
        return out;
    }
}
