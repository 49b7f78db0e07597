// Stand-in for the SDK vendor's servers: the id (account) server, the pay server, the ads server and the
// gift-code web service. A plain HTTP server on 127.0.0.1 that keeps accounts, tokens, OTPs, orders, ads
// and reports in memory and answers from what it is sent. The SDK reaches it through ServiceHelper's
// "sdk.server" setting, so only paths and queries arrive here. There is no mail or SMS: OTPs are printed.
package sdkserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class SdkServer {
    /** The publisher key of src/main/AndroidManifest.xml (meta-data "service_key"). */
    public static final String DEFAULT_SERVICE_KEY = "example-service-key";
    /** A scratch card's value: the request names no amount and there is no card network to ask. */
    private static final int CARD_VALUE = 10000;
    /** Phone OTP requests allowed before verifying; more answer -333. */
    private static final int PHONE_OTP_SENDS = 3;
    private static final String[] TELCOS = {"VTT", "Viettel", "VMS", "Mobifone", "VNP", "Vinaphone"};

    private static final class Account {
        String id, name, password, email = "", phone = "";
        String guestKey; // byKey entry of a guest, forgotten once the guest is bound to an ID
        int smsStatus, balance;
        boolean guest;
    }

    private final HttpServer server;
    private final String serviceKey;
    private final SecureRandom random = new SecureRandom();
    private final byte[] adImage;
    private int nextUserId = 100001;
    private int nextAdId = 1;
    private String lastOtp;

    private final Map<String, Account> byName = new HashMap<>();
    private final Map<String, Account> byKey = new HashMap<>(); // "guest:"/"fb:"/"google:" + id
    private final Map<String, Account> tokens = new HashMap<>();
    private final Map<String, Account> authCodes = new HashMap<>();
    private final Map<String, String> resetOtps = new HashMap<>(); // username -> otp
    private final Map<String, String[]> phoneOtps = new HashMap<>(); // username -> {phone, otp}
    private final Map<String, Integer> phoneSends = new HashMap<>();
    private final Map<String, JSONObject> orders = new HashMap<>();
    private final Set<String> usedPurchaseTokens = new HashSet<>();
    private final Set<String> usedCardPins = new HashSet<>();
    private final Set<String> adsTokens = new HashSet<>();
    private final Map<String, JSONObject> ads = new HashMap<>();
    private final Map<String, String> giftCodes = new HashMap<>();
    private final List<String> reportNames = new ArrayList<>();
    private final List<Map<String, String>> reportParams = new ArrayList<>();
    private final Set<String> blocked = new HashSet<>();

    private SdkServer(String serviceKey) throws IOException {
        this.serviceKey = serviceKey;
        BufferedImage image = new BufferedImage(64, 36, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 64; x++) {
            for (int y = 0; y < 36; y++) {
                image.setRGB(x, y, (x / 8 + y / 6) % 2 == 0 ? Color.ORANGE.getRGB() : Color.DARK_GRAY.getRGB());
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        adImage = png.toByteArray();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts a server that signs with the manifest's service_key. */
    public static SdkServer start() {
        return start(DEFAULT_SERVICE_KEY);
    }

    public static SdkServer start(String serviceKey) {
        try {
            return new SdkServer(serviceKey);
        } catch (IOException e) {
            throw new IllegalStateException("SdkServer can't start", e);
        }
    }

    /** http://127.0.0.1:PORT, the value for the "sdk.server" setting. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The last OTP issued (password reset or phone activation). */
    public synchronized String lastOtp() {
        return lastOtp;
    }

    /** The params of each report received at api/NAME (appopeninforeport, installationuser, gamerallownotification). */
    public synchronized List<Map<String, String>> reports(String name) {
        List<Map<String, String>> found = new ArrayList<>();
        for (int i = 0; i < reportNames.size(); i++) {
            if (reportNames.get(i).equalsIgnoreCase(name)) {
                found.add(new LinkedHashMap<>(reportParams.get(i)));
            }
        }
        return found;
    }

    /** The Data of each order initialised at API/IAPinit, by OrderID. */
    public synchronized Map<String, JSONObject> orders() {
        return new HashMap<>(orders);
    }

    /** From now on the app-open report of this username or device id answers -200 (blocked). */
    public synchronized void blockAppOpen(String usernameOrDeviceId) {
        blocked.add(usernameOrDeviceId);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        Object answer;
        try {
            String body = new String(read(exchange.getRequestBody()), StandardCharsets.UTF_8);
            System.out.println("SdkServer " + exchange.getRequestMethod() + " " + exchange.getRequestURI());
            Map<String, String> p = form(exchange.getRequestURI().getRawQuery());
            boolean payData = body.startsWith("Data=");
            boolean soap = body.trim().startsWith("<");
            if (!payData && !soap) {
                p.putAll(form(body));
            }
            String path = exchange.getRequestURI().getPath().toLowerCase(Locale.ROOT);
            switch (path) {
                case "/account/checklogin": answer = checkLogin(p); break;
                case "/account/register": answer = register(p); break;
                case "/account/registerformobile": answer = guest(p); break;
                case "/account/checkloginfacebook": answer = facebook(p); break;
                case "/account/authorization": answer = authorization(p); break;
                case "/auth/token1": answer = exchangeCode(p); break;
                case "/auth/freshtoken": answer = refreshToken(p); break;
                case "/auth/profile2": answer = profile(p); break;
                case "/account/logoff": answer = logOff(p); break;
                case "/account/linkaccount": answer = linkAccount(p); break;
                case "/account/sendotp": answer = sendOtp(p); break;
                case "/account/recoverypass": answer = recoveryPass(p); break;
                case "/account/sendphonenumber": answer = sendPhoneNumber(p); break;
                case "/account/verifyotp": answer = verifyPhone(p); break;
                case "/account/checksmsstatus": answer = smsStatus(p); break;
                case "/api/appopeninforeport":
                case "/api/installationuser":
                case "/api/gamerallownotification": answer = report(path.substring(5), p); break;
                case "/api/walletinfor": answer = walletInfo(p); break;
                case "/api/cardtelcostatus": answer = telcos(p); break;
                case "/api/walletrecharge": answer = recharge(exchange.getRequestMethod(), p); break;
                case "/api/iapinit": answer = iapInit(payData(body)); break;
                case "/api/verifygappv3": answer = verifyGApp(payData(body)); break;
                case "/api/sdk/init": answer = adsInit(p); break;
                case "/api/sdk/interstitial": answer = interstitial(exchange, p); break;
                case "/api/sdk/interstitial/event": answer = adsEvent(exchange, p); break;
                case "/ads/img.png": answer = adImage; break;
                case "/ads/landing": answer = "<html><body>Ad " + escape(p.get("id")) + "</body></html>"; break;
                case "/giftcodewebservice.asmx": answer = giftCode(body); break;
                default:
                    status = 404;
                    answer = "not found";
            }
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
            answer = "error: " + e;
        }
        String type;
        byte[] bytes;
        if (answer instanceof byte[]) {
            type = "image/png";
            bytes = (byte[]) answer;
        } else {
            String text = answer.toString();
            type = answer instanceof JSONObject ? "application/json"
                    : text.startsWith("<?xml") ? "text/xml" : text.startsWith("<") ? "text/html" : "text/plain";
            bytes = text.getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    // ID server: accounts and tokens

    private Object checkLogin(Map<String, String> p) throws JSONException {
        Account account = byName.get(p.get("username"));
        if (account == null || account.password == null || !account.password.equals(p.get("password"))) {
            return code(-1, "ID or password incorrect");
        }
        return token(account);
    }

    private Object register(Map<String, String> p) throws JSONException {
        String name = p.get("username");
        String password = p.get("password");
        String email = p.get("email");
        if (name.isEmpty() || password.isEmpty()) {
            return code(-1, "username and password needed");
        }
        if (byName.containsKey(name)) {
            return code(-2, "ID used");
        }
        if (!email.isEmpty() && !email.contains("@")) {
            return code(-3, "bad email");
        }
        Account account = newAccount(name, null);
        account.password = password;
        account.email = email;
        return token(account);
    }

    private Object guest(Map<String, String> p) throws JSONException {
        String device = p.get("device_id");
        if (device.isEmpty()) {
            return "-7";
        }
        Account account = byKey.get("guest:" + device);
        if (account == null) {
            account = newAccount(null, "guest");
            account.guest = true;
            account.guestKey = "guest:" + device;
            byKey.put(account.guestKey, account);
        }
        return token(account);
    }

    /** data = Base64(URL-encoded Graph JSON: id, name, email). */
    private Object facebook(Map<String, String> p) throws Exception {
        JSONObject graph;
        try {
            String encoded = new String(Base64.getDecoder().decode(p.get("data").replaceAll("\\s", "")), StandardCharsets.UTF_8);
            graph = new JSONObject(URLDecoder.decode(encoded, "UTF-8"));
        } catch (Exception e) {
            return "-1";
        }
        String id = graph.optString("id");
        if (id.isEmpty()) {
            return "-1";
        }
        Account account = byKey.get("fb:" + id);
        if (account == null) {
            account = newAccount("fb_" + id, null);
            account.email = graph.optString("email");
            byKey.put("fb:" + id, account);
        }
        return token(account);
    }

    /** The Google login page: a page that sends the browser on to returnurl with a fresh code. */
    private Object authorization(Map<String, String> p) throws Exception {
        String returnUrl = p.get("returnurl");
        String device = p.get("oldaccount");
        if (returnUrl.isEmpty()) {
            return code(-1, "returnurl needed");
        }
        String key = "google:" + (device.isEmpty() ? p.get("client_id") : device);
        Account account = byKey.get(key);
        if (account == null) {
            // Any request gets an account and a code at once, with no sign-in or consent step.
            // Google's own authorization page asks the user to sign in and approve before it
            // redirects back with a code.
            account = newAccount(null, "gg_");
            byKey.put(key, account);
        }
        String code = randomText(24);
        authCodes.put(code, account);
        return redirectPage(returnUrl + (returnUrl.contains("?") ? "&" : "?") + "code=" + code
                + "&state=" + URLEncoder.encode(p.get("state"), "UTF-8"));
    }

    private Object exchangeCode(Map<String, String> p) throws JSONException {
        Account account = authCodes.remove(p.get("code"));
        return account == null ? new JSONObject().put("error", "invalid_grant") : token(account);
    }

    private Object refreshToken(Map<String, String> p) throws JSONException {
        Account account = tokens.remove(p.get("access_token"));
        return account == null ? invalidToken() : token(account);
    }

    private Object profile(Map<String, String> p) throws JSONException {
        Account account = tokens.get(p.get("access_token"));
        if (account == null) {
            return invalidToken();
        }
        return new JSONObject().put("UserID", account.id).put("UserName", account.name)
                .put("SmsStatus", account.smsStatus);
    }

    private Object logOff(Map<String, String> p) throws JSONException {
        tokens.remove(p.get("access_token"));
        String returnUrl = p.get("returnurl");
        return returnUrl.isEmpty() ? code(1, "logged off") : redirectPage(returnUrl);
    }

    /** Binds a guest (username) to a new ID. */
    private Object linkAccount(Map<String, String> p) throws JSONException {
        Account account = byName.get(p.get("username"));
        String name = p.get("newusername");
        String email = p.get("email");
        if (account == null || !account.guest) {
            return code(-5, "no such guest");
        }
        if (name.isEmpty() || byName.containsKey(name)) {
            return code(-2, "ID taken");
        }
        if (!email.contains("@")) {
            return code(-3, "bad email");
        }
        if (p.get("password").isEmpty()) {
            return code(-1, "password needed");
        }
        byName.remove(account.name);
        byKey.remove(account.guestKey);
        account.name = name;
        account.password = p.get("password");
        account.email = email;
        account.guest = false;
        byName.put(name, account);
        return code(1, "bound");
    }

    /** Password reset: an OTP "mailed" to the account's e-mail, which answers as msg. */
    private Object sendOtp(Map<String, String> p) throws JSONException {
        Account account = byName.get(p.get("username"));
        if (account == null) {
            return code(-1, "no such ID");
        }
        if (account.email.isEmpty()) {
            return code(-2, "no email");
        }
        resetOtps.put(account.name, otp("password reset of " + account.name + " (mail to " + account.email + ")"));
        return code(1, account.email);
    }

    private Object recoveryPass(Map<String, String> p) throws JSONException {
        Account account = byName.get(p.get("username"));
        String otp = account == null ? null : resetOtps.get(account.name);
        if (otp == null || !otp.equals(p.get("otp"))) {
            return code(-1, "OTP incorrect");
        }
        if (p.get("newpassword").isEmpty()) {
            return code(-2, "password needed");
        }
        resetOtps.remove(account.name);
        account.password = p.get("newpassword");
        return code(1, "password changed");
    }

    private Object sendPhoneNumber(Map<String, String> p) throws JSONException {
        Account account = byName.get(p.get("username"));
        String phone = p.get("phone");
        if (account == null) {
            return code(-1, "no such ID");
        }
        if (phone.isEmpty()) {
            return code(-2, "phone needed");
        }
        int sends = phoneSends.getOrDefault(account.name, 0);
        if (sends >= PHONE_OTP_SENDS) {
            return code(-333, "too many OTP requests");
        }
        phoneSends.put(account.name, sends + 1);
        phoneOtps.put(account.name, new String[]{phone, otp("phone " + phone + " of " + account.name + " (SMS)")});
        return code(1, "OTP sent");
    }

    private Object verifyPhone(Map<String, String> p) throws JSONException {
        Account account = byName.get(p.get("username"));
        String[] sent = account == null ? null : phoneOtps.get(account.name);
        if (sent == null || !sent[0].equals(p.get("phone")) || !sent[1].equals(p.get("otp"))) {
            return code(-1, "OTP incorrect");
        }
        phoneOtps.remove(account.name);
        phoneSends.remove(account.name);
        account.phone = sent[0];
        account.smsStatus = 1;
        return code(1, "phone active");
    }

    private Object smsStatus(Map<String, String> p) throws JSONException {
        Account account = byName.get(p.get("username"));
        if (account == null) {
            return code(-1, "no such ID");
        }
        return new JSONObject().put("SmsStatus", String.valueOf(account.smsStatus)).put("PhoneNumber", account.phone);
    }

    private Object report(String name, Map<String, String> p) throws JSONException {
        reportNames.add(name);
        reportParams.add(p);
        if (name.equals("appopeninforeport") && (blocked.contains(p.get("username")) || blocked.contains(p.get("device_id")))) {
            return code(-200, "blocked");
        }
        return new JSONObject().put("code", 1).put("data", String.valueOf(reportNames.size()));
    }

    // Pay server: wallet, cards and in-app orders

    private Object walletInfo(Map<String, String> p) throws JSONException {
        Account account = byName.get(p.get("username"));
        return account == null ? code(-1, "no such ID") : code(1, "ok").put("Balance", account.balance);
    }

    private Object telcos(Map<String, String> p) throws JSONException {
        if (p.get("game_id").isEmpty()) {
            return code(-1, "game_id needed");
        }
        JSONArray list = new JSONArray();
        for (int i = 0; i < TELCOS.length; i += 2) {
            list.put(new JSONObject().put("CardType", TELCOS[i]).put("Name", TELCOS[i + 1]).put("Status", 1));
        }
        return code(1, "ok").put("data", list);
    }

    /** POST: a scratch card (cardtype, cardserial, cardpin); GET: a bank transfer (type, amount). */
    private Object recharge(String method, Map<String, String> p) throws JSONException {
        Account account = byName.get(p.get("username"));
        if (account == null) {
            return code(-1, "no such ID");
        }
        int amount;
        if (method.equals("GET")) {
            try {
                amount = Integer.parseInt(p.get("amount"));
            } catch (NumberFormatException e) {
                amount = 0;
            }
            if (amount <= 0 || p.get("type").isEmpty()) {
                return code(-2, "bad type or amount");
            }
        } else {
            String type = p.get("cardtype");
            boolean known = false;
            for (int i = 0; i < TELCOS.length; i += 2) {
                known |= TELCOS[i].equalsIgnoreCase(type);
            }
            if (!known) {
                return code(-2, "unknown card type");
            }
            if (p.get("cardserial").isEmpty() || p.get("cardpin").isEmpty()) {
                return code(-3, "serial and pin needed");
            }
            if (!usedCardPins.add(type.toUpperCase(Locale.ROOT) + ":" + p.get("cardpin"))) {
                return code(-4, "card used");
            }
            amount = CARD_VALUE;
        }
        account.balance += amount;
        return code(1, "recharged").put("Amount", amount).put("Balance", account.balance);
    }

    private Object iapInit(JSONObject d) throws Exception {
        if (d == null) {
            return code(-1, "bad Data");
        }
        for (String field : new String[]{"UserName", "ClientID", "ServiceID", "OrderID", "ProductId", "Amount", "PaymentMethod", "Signature"}) {
            if (d.optString(field).isEmpty()) {
                return code(-1, field + " needed");
            }
        }
        String signature = md5(d.optString("ClientID") + d.optString("ServiceID") + d.optString("OrderID")
                + d.optString("Amount") + d.optString("PaymentMethod") + serviceKey);
        if (!signature.equalsIgnoreCase(d.optString("Signature"))) {
            return code(-2, "bad signature");
        }
        if (orders.containsKey(d.optString("OrderID"))) {
            return code(-3, "order exists");
        }
        orders.put(d.optString("OrderID"), d);
        return code(1, "order initialised");
    }

    private Object verifyGApp(JSONObject d) throws Exception {
        if (d == null) {
            return code(-1, "bad Data");
        }
        String signature = md5(d.optString("ClientID") + d.optString("ServiceID") + d.optString("OrderID")
                + serviceKey + d.optString("GGServiceEmail") + d.optString("TransactionID"));
        if (!signature.equalsIgnoreCase(d.optString("Signature"))) {
            return code(-2, "bad signature");
        }
        if (!orders.containsKey(d.optString("OrderID"))) {
            return code(-4, "order not initialised");
        }
        String token = d.optString("Token");
        if (token.isEmpty() || !usedPurchaseTokens.add(token)) {
            return code(-5, "purchase token missing or used");
        }
        return code(1, "paid");
    }

    /** Body "Data=" + Base64 JSON (Base64.DEFAULT: '+', '/', '=' and line breaks, not URL-encoded). */
    private static JSONObject payData(String body) {
        try {
            byte[] json = Base64.getDecoder().decode(body.substring(5).replaceAll("\\s", ""));
            return new JSONObject(new String(json, StandardCharsets.UTF_8));
        } catch (Exception e) {
            return null;
        }
    }

    // Ads server

    private Object adsInit(Map<String, String> p) throws JSONException {
        if (p.get("app_key").isEmpty() || p.get("app_signature").isEmpty()) {
            return new JSONObject().put("success", false).put("message", "app_key and app_signature needed");
        }
        String token = randomText(32);
        adsTokens.add(token);
        return new JSONObject().put("success", true).put("data", new JSONObject().put("token", token));
    }

    private Object interstitial(HttpExchange exchange, Map<String, String> p) throws JSONException {
        if (!adsAuthorized(exchange)) {
            return new JSONObject().put("success", false).put("message", "unauthorized");
        }
        String id = String.valueOf(nextAdId++);
        JSONObject ad = new JSONObject().put("id", id).put("type", p.get("type")).put("screen", p.get("screen"))
                .put("vid_link", url() + "/ads/video.mp4").put("img_link", url() + "/ads/img.png");
        ads.put(id, ad);
        return new JSONObject().put("success", true).put("data", ad);
    }

    /** type view / click / finish of interstitial_id; click and finish earn reward points. */
    private Object adsEvent(HttpExchange exchange, Map<String, String> p) throws JSONException {
        String type = p.get("type").toLowerCase(Locale.ROOT);
        String id = p.get("interstitial_id");
        if (!adsAuthorized(exchange) || !ads.containsKey(id)
                || !(type.equals("view") || type.equals("click") || type.equals("finish"))) {
            return new JSONObject().put("success", false).put("message", "unknown token, ad or event");
        }
        int reward = type.equals("click") ? 1 : type.equals("finish") ? 10 : 0;
        return new JSONObject().put("success", true).put("data", new JSONObject()
                .put("track_id", UUID.randomUUID().toString()).put("link", url() + "/ads/landing?id=" + id)
                .put("reward_point", reward));
    }

    private boolean adsAuthorized(HttpExchange exchange) {
        String token = exchange.getRequestHeaders().getFirst("Authorization");
        if (token != null && token.startsWith("Bearer ")) {
            token = token.substring(7);
        }
        return token != null && adsTokens.contains(token);
    }

    // Gift-code web service (SOAP 1.1): the result holds a flat JSON that the caller cuts out between { and }

    private Object giftCode(String xml) throws JSONException {
        Matcher call = Pattern.compile("<soap:Body>\\s*<(\\w+) xmlns=\"([^\"]*)\"").matcher(xml);
        if (!call.find()) {
            return "bad SOAP request";
        }
        String name = element(xml, "username");
        String game = element(xml, "game_id");
        JSONObject result;
        if (!byName.containsKey(name)) {
            result = code(-1, "no such ID");
        } else if (game.isEmpty()) {
            result = code(-2, "game_id needed");
        } else {
            String key = name + "/" + game;
            if (!giftCodes.containsKey(key)) {
                giftCodes.put(key, randomText(10).toUpperCase(Locale.ROOT));
            }
            result = code(1, "ok").put("giftcode", giftCodes.get(key));
        }
        String operation = call.group(1);
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                + "<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\""
                + " xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\""
                + " xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
                + "<" + operation + "Response xmlns=\"" + call.group(2) + "\">"
                + "<" + operation + "Result>" + result.toString().replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;") + "</" + operation + "Result>"
                + "</" + operation + "Response></soap:Body></soap:Envelope>";
    }

    private static String element(String xml, String name) {
        Matcher m = Pattern.compile("<" + name + ">([^<]*)</" + name + ">").matcher(xml);
        return m.find() ? m.group(1).replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
                .replace("&amp;", "&") : "";
    }

    // Helpers

    /** A new account named name, or prefix + its UserID when name is null. */
    private Account newAccount(String name, String prefix) {
        Account account = new Account();
        account.id = String.valueOf(nextUserId++);
        account.name = name == null ? prefix + account.id : name;
        byName.put(account.name, account);
        return account;
    }

    private JSONObject token(Account account) throws JSONException {
        String token = randomText(32);
        tokens.put(token, account);
        return new JSONObject().put("access_token", token).put("token_type", "bearer");
    }

    private static JSONObject invalidToken() throws JSONException {
        return new JSONObject().put("error", "invalid_token");
    }

    private static JSONObject code(int code, String msg) throws JSONException {
        return new JSONObject().put("code", code).put("msg", msg);
    }

    private String otp(String what) {
        lastOtp = String.format(Locale.ROOT, "%06d", random.nextInt(1000000));
        System.out.println("SdkServer OTP for " + what + ": " + lastOtp);
        return lastOtp;
    }

    private String randomText(int length) {
        String letters = "abcdefghijklmnopqrstuvwxyz0123456789";
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < length; i++) {
            text.append(letters.charAt(random.nextInt(letters.length())));
        }
        return text.toString();
    }

    /** A page that sends a browser (WebView) on to target. */
    private static String redirectPage(String target) {
        String t = escape(target);
        return "<html><head><meta http-equiv=\"refresh\" content=\"0;url=" + t + "\"></head><body>"
                + "<script>location.replace(\"" + target.replace("\\", "\\\\").replace("\"", "\\\"") + "\");</script>"
                + "<a href=\"" + t + "\">" + t + "</a></body></html>";
    }

    private static String md5(String text) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }

    /** k=v&k=v, URL-decoded; a missing key reads as "". */
    private static Map<String, String> form(String text) {
        Map<String, String> map = new LinkedHashMap<String, String>() {
            @Override
            public String get(Object key) {
                String value = super.get(key);
                return value == null ? "" : value;
            }
        };
        if (text == null) {
            return map;
        }
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            map.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
        }
        return map;
    }

    private static String decode(String text) {
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (Exception e) {
            return text;
        }
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
