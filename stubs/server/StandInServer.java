/*
 * Serves the app's API from memory: handle merges query and form parameters, checks the sign, and
 * runs the lambda that ROUTES holds under the last path segment. The static blocks fill ROUTES
 * when the class loads. Each lambda gets a Call with the parameters, the device id, the host and
 * the one State, and either returns a result or throws Refusal, which handle turns into a non-zero
 * retcode. The routes and the synchronized hooks share the class lock, so State changes one step
 * at a time. start must come first, because it creates state and http, which everything else
 * reads.
 */
package server;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.function.Function;

import javax.imageio.ImageIO;

/**
 * Stand-in for the app's server, which can't be had here: a small HTTP server on this machine's
 * loopback that answers the paths of app.remote.ApiService from state kept in memory (accounts
 * per device, verification codes, captchas, balance and bonuses, profile, cloud contacts,
 * numbers and their plans, verification-code numbers, messages between numbers, call records,
 * payments and subscriptions, blacklist, devices, invites, push tokens). A test delivers an
 * outside SMS to a number with deliverSms. Answers use the envelope {retcode, retmsg, result}; the codes
 * are those the app maps (AccountRepository.getNetWorkResult, BaseActivity, ValidateActivity).
 * The device is the uniqueDeviceId query parameter that ApiClient adds; every request must carry
 * a valid sign (SigningInterceptor). Codes "sent" by SMS or e-mail land in an outbox that a test
 * reads as the user would read the message (messagesTo). Google purchases answer unpaid unless a
 * test calls setPurchasePaid. Start with start(port), stop with stop().
 */
public final class StandInServer {

    /**
     * Retcodes that handle puts in the envelope; 0 means success, and 404 for an unknown call is
     * the only code used that is not named here.
     */
    static final int BAD_SIGN = 100001, CAPTCHA_NEEDED = 100010, CAPTCHA_WRONG = 100011,
            BAD_REQUEST = 100012, VERIFY_FIRST = 100020, IN_USE = 100021, NO_ACCOUNT = 200017,
            CODE_WRONG = 200020, PURCHASE_INVALID = 200026, ALREADY_DONE = 200030, BALANCE_LOW = 300002,
            CALL_BALANCE_LOW = 300007, SPEECH_UNAVAILABLE = 70001;
    /**
     * The ordinary line costs CALL_RATE a minute, tariff 114 costs twice that (0.04), and a
     * callback costs CALLBACK_RATE; each SMS sent takes SMS_PRICE.
     */
    static final BigDecimal SMS_PRICE = new BigDecimal("0.01"), CALL_RATE = new BigDecimal("0.02"),
            CALLBACK_RATE = new BigDecimal("0.04");
    /** Code requests a device may make before it must solve a captcha. */
    static final int REQUESTS_BEFORE_CAPTCHA = 3;
    /**
     * getRegisBonus credits REGISTER_BONUS once per account, checkIn credits CHECK_IN_BONUS once
     * per calendar day, and videoBonus credits VIDEO_BONUS up to VIDEO_BONUS_PER_DAY times a day,
     * so five videos add 0.10 in a day.
     */
    static final BigDecimal REGISTER_BONUS = new BigDecimal("0.1"), CHECK_IN_BONUS =
            new BigDecimal("0.01"), VIDEO_BONUS = new BigDecimal("0.02");
    static final int VIDEO_BONUS_PER_DAY = 5;

    /** An error answer: the code and message go in the envelope, result may carry a payload. */
    static final class Refusal extends RuntimeException {
        /**
         * Written as retcode; the HTTP status stays 200 whatever the code is.
         */
        final int code;
        /**
         * Becomes the envelope's result, so a refused call can still hand the app data, as rates()
         * does with the price of a call.
         */
        final Object result;

        Refusal(int code, String message, Object result) {
            super(message);
            this.code = code;
            this.result = result;
        }

        /**
         * Most refusals carry an empty map, so the app finds an object, not null, under result.
         */
        Refusal(int code, String message) {
            this(code, message, new HashMap<>());
        }
    }

    /**
     * One user's record, keyed in State.accounts by callpin. Every list and map that belongs to
     * the user lives here, so delAccount drops them all by removing this one entry.
     */
    static final class Account {
        /**
         * Derived from id and never changed. It is the key in State, the SIP user name in the
         * handshake and the sender mark on messages.
         */
        final String callpin;
        final int id;
        /**
         * An empty string means unset. phone holds the full digits with the calling code, as
         * fullPhone builds them, and telCode holds the code as sent.
         */
        String phone = "", telCode = "", email = "";
        /**
         * BigDecimal keeps cents exact. Every route that charges compares the balance with the
         * price first and refuses with BALANCE_LOW instead of subtracting.
         */
        BigDecimal balance = BigDecimal.ZERO;
        boolean registerBonusTaken;
        /**
         * Dates in yyyy-MM-dd form from today(), compared as text with today's date; an empty
         * value never equals today.
         */
        String lastCheckIn = "", videoDay = "";
        /**
         * Counts the bonuses credited on videoDay; videoBonus sets it back to 0 on a new day.
         */
        int videosToday;
        /**
         * inviteCode is this account's own code. inviter holds the code entered through
         * setInviter, upper-cased, or stays empty until one is set.
         */
        String inviteCode, inviter = "";
        final Map<String, String> profile = new LinkedHashMap<>();
        final Set<String> blacklist = new LinkedHashSet<>();
        /**
         * The last token per push service from updateTokenV2; a parameter that is not sent is
         * stored as an empty string.
         */
        final Map<String, String> pushTokens = new HashMap<>();
        final Map<String, Map<String, Object>> contacts = new LinkedHashMap<>(); // by _id
        /**
         * Keyed by calling code plus national number, e.g. telCode 1 and 2135550000 give
         * 12135550000. Each value is the map that the number lists return.
         */
        final Map<String, Map<String, Object>> numbers = new LinkedHashMap<>();  // by full number
        final List<Map<String, Object>> calls = new ArrayList<>();
        /**
         * smsIds this account deleted. The messages stay in State.messages for the other side and
         * are only left out of this account's views.
         */
        final Set<String> hiddenMessages = new LinkedHashSet<>();
        /**
         * Keyed as app id, a bar and the full number (e.g. chat|18005551000), so one number can be
         * rented once for each app.
         */
        final Map<String, Map<String, Object>> codeNumbers = new LinkedHashMap<>(); // app|number
        final Map<String, Map<String, Object>> codeLocks = new LinkedHashMap<>(); // app|number, held before it is rented
        final List<Map<String, Object>> payments = new ArrayList<>(), subscriptions = new ArrayList<>();
        final List<Map<String, Object>> bills = new ArrayList<>(); // top-ups, rents, SMS and call charges
        /**
         * Values from setForward and setVoicemail, reported back by getMelteRexByAccount; both are
         * 0 until set.
         */
        int forward, voicemail;
        /**
         * The last day of membership as yyyy-MM-dd, or empty. Because the format sorts as text,
         * compareTo with today() tells whether the membership still runs.
         */
        String membershipUntil = "";
        /**
         * The next _id for a contact saved without one. It counts from 1 in each account, so two
         * accounts can hold the same contact id.
         */
        int nextContact = 1;

        Account(int id) {
            this.id = id;
            // id 1 gives callpin 10000001. The callpin has eight digits as long as id stays below
            // 90000000.
            callpin = String.valueOf(10000000 + id);
            // 2176782336 is 36^6, the smallest seven-digit number in base 36, so the code keeps
            // seven characters while id*7919 stays below 36^7 − 36^6, that is for ids up to about
            // 9.6 million.
            inviteCode = Long.toString(id * 7919L + 2176782336L, 36).toUpperCase(); // 7 characters, as the code screen takes them
        }

        /**
         * Gives "1" once a phone or an e-mail is bound, and "0" for an account with neither, such
         * as one made by createRoverAccount.
         */
        String status() {
            return phone.isEmpty() && email.isEmpty() ? "0" : "1";
        }
    }

    /**
     * A code sent by sendCode, stored in State.verifications under a random hex verifyId. validate
     * marks it, and requireVerified finds it by target and removes it.
     */
    static final class Verification {
        /**
         * The full phone digits or the e-mail the code went to; requireVerified matches it
         * exactly.
         */
        final String target, code;
        boolean validated;

        Verification(String target, String code) {
            this.target = target;
            this.code = code;
        }
    }

    /** The state of one running server. */
    static final class State {
        final Map<String, Account> accounts = new HashMap<>();    // by callpin
        /**
         * Several devices can point to one callpin (signInElsewhere, or a sign-in to an existing
         * account). logout removes only the asking device's entry.
         */
        final Map<String, String> devices = new LinkedHashMap<>(); // device id -> callpin
        final Map<String, Verification> verifications = new HashMap<>();
        /**
         * Counts the sendCode calls of each device. confirmCaptcha removes the entry, so the count
         * starts again from zero after a solved captcha.
         */
        final Map<String, Integer> codeRequests = new HashMap<>();   // per device, since captcha
        /**
         * confirmCaptcha removes the entry before comparing, so each captcha can be answered once,
         * right or wrong.
         */
        final Map<String, String> captchas = new HashMap<>();        // captchaId -> text
        final Map<String, List<String>> outbox = new HashMap<>();    // phone or e-mail -> texts
        /**
         * Order ids marked by setPurchasePaid. validatePurchase removes an id when it uses it, so
         * each paid order credits once.
         */
        final Set<String> paidPurchases = new LinkedHashSet<>();
        final List<String> crashReports = new ArrayList<>();
        /**
         * Holds an empty version, an empty link and size 0 until a test calls setLatestVersion.
         */
        Map<String, Object> latestVersion = obj("version", "", "upgradelink", "", "size", 0);
        /**
         * Each message is one map shared by sender and receiver. messagesOf copies it before
         * adding the fields of one account's view.
         */
        final List<Map<String, Object>> messages = new ArrayList<>();  // between numbers, oldest first
        /**
         * nextMessage makes the smsIds m1, m2 and so on when none is given; nextCall numbers the
         * callback records.
         */
        int nextMessage = 1, nextCall = 1;
        /**
         * Unseeded, so codes, verifyIds and captcha texts differ on every run; tests read them
         * through messagesTo and captchaText.
         */
        final Random random = new Random();
        int nextId = 1;
    }

    /** What a handler sees: the request's parameters, its device and the state. */
    static final class Call {
        /**
         * Query parameters with the form body's parameters put over them, so a body key wins over
         * the same key in the query.
         */
        final Map<String, String> p;
        /**
         * device is the uniqueDeviceId parameter, or empty. host is the Host header without its
         * port, and page() uses it to build links the app can reach.
         */
        final String device, host;
        final State s;

        Call(Map<String, String> p, String device, String host, State s) {
            this.p = p;
            this.device = device;
            this.host = host;
            this.s = s;
        }

        /**
         * Absent and blank parameters both come back as "", so routes test isEmpty() rather than
         * null.
         */
        String get(String name) {
            String v = p.get(name);
            return v == null ? "" : v.trim();
        }

        /**
         * Trims as get does, so a value of spaces only counts as missing and is refused with
         * BAD_REQUEST.
         */
        String need(String name) {
            String v = get(name);
            if (v.isEmpty()) throw new Refusal(BAD_REQUEST, name + " is missing");
            return v;
        }

        /** The device's account; a device without one is told to sign in again. */
        Account account() {
            // A device whose callpin names a deleted account is refused in the same way as a
            // device that was never seen.
            String callpin = s.devices.get(device);
            if (callpin == null || !s.accounts.containsKey(callpin)) {
                throw new Refusal(NO_ACCOUNT, "Please sign in again");
            }
            return s.accounts.get(callpin);
        }
    }

    private static final Gson GSON = new Gson();
    /**
     * Filled once by the static blocks when the class loads and only read after that; the key is
     * the last segment of the request path.
     */
    private static final Map<String, Function<Call, Object>> ROUTES = new HashMap<>();
    private static HttpServer http;
    private static State state;

    private StandInServer() {
    }

    /** Starts a fresh server (empty state) on the loopback port. */
    public static void start(int port) throws IOException {
        // A second start first closes the previous server, and state is replaced, so nothing
        // carries over from an earlier run.
        stop();
        synchronized (StandInServer.class) {
            state = new State();
            // Backlog 0 lets the system choose its default. Binding the loopback address makes the
            // server reachable from this machine only.
            http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            http.createContext("/", StandInServer::handle);
            http.start();
        }
    }

    /** Not under the lock: stop waits for a request in hand, which may be waiting for the lock. */
    public static void stop() {
        // state is left as it is, so the hooks can still read the last run's data after stop.
        if (http != null) http.stop(0);
        http = null;
    }

    /** The version of the app that the server offers for download. */
    public static synchronized void setLatestVersion(String version, String link, long size) {
        // getAppVersion returns this map as is, so the next request already sees the change.
        state.latestVersion = obj("version", version, "upgradelink", link, "size", size);
    }

    /**
     * The messages (SMS or e-mail texts) sent to a full phone number or address: the codes, then
     * the texts sent from numbers, each oldest first.
     */
    public static synchronized List<String> messagesTo(String phoneOrEmail) {
        // Code texts are keyed by the digits fullPhone builds, and messages are matched on a to
        // field that holds digits without +, so a number must be given as plain digits. Hidden
        // messages and push-type messages are included here, unlike in messagesOf.
        List<String> texts = new ArrayList<>(state.outbox.getOrDefault(phoneOrEmail, new ArrayList<>()));
        for (Map<String, Object> m : state.messages) if (phoneOrEmail.equals(m.get("to"))) texts.add((String) m.get("text"));
        return texts;
    }

    /** The text of the captcha shown for captchaId, as the user reads it off the image. */
    public static synchronized String captchaText(String captchaId) {
        // Null for an id that was never generated, and once confirmCaptcha has removed it.
        return state.captchas.get(captchaId);
    }

    /** Another user's new account; its invite code. */
    public static synchronized String otherUsersInviteCode() {
        // The new account is bound to no device. The user's own account can then enter its code
        // through setInviter.
        return newAccount(state).inviteCode;
    }

    /** The user signs in on another device (otherDeviceId) to the account that deviceId uses. */
    public static synchronized void signInElsewhere(String deviceId, String otherDeviceId) {
        // If deviceId has no account, otherDeviceId is mapped to null, and account() treats that
        // device as signed out.
        state.devices.put(otherDeviceId, state.devices.get(deviceId));
    }

    /** Marks a Google order as paid, so that its validation credits the product. */
    public static synchronized void setPurchasePaid(String orderId) {
        // Only the order id is stored. ifAllowPurchase builds it as callpin, a dash and the
        // product id, e.g. 10000001-credit_5.
        state.paidPurchases.add(orderId);
    }

    private static void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        // Only the last path segment chooses the route, so /api/x/checkIn and /checkIn reach the
        // same handler.
        String name = path.substring(path.lastIndexOf('/') + 1).trim();
        String rawQuery = ex.getRequestURI().getRawQuery();
        if (path.equals("/rates.html") || path.equals("/pay.html")) { // the handshake's ratesLink and a payment method's url, opened in a web page without a sign
            // The pay page's query is parsed as page parameters. Neither page is checked for a
            // sign or wrapped in the envelope.
            byte[] page = (path.equals("/pay.html") ? payPage(parse(rawQuery)) : ratesPage()).getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
            ex.sendResponseHeaders(200, page.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(page);
            }
            return;
        }
        Map<String, String> p = parse(rawQuery);
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        // The body is read whole in any case; only a form-encoded body adds parameters, and any
        // other type is ignored.
        byte[] body = ex.getRequestBody().readAllBytes();
        if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
            p.putAll(parse(new String(body, StandardCharsets.UTF_8)));
        }
        String host = ex.getRequestHeaders().getFirst("Host");
        Object answer;
        int code = 0;
        String message = "";
        // The lock covers the sign check, the routing and the handler, and the synchronized hooks
        // take the same lock. Writing the response happens after the lock is released.
        synchronized (StandInServer.class) {
            try {
                // The sign is checked before the route is looked up, so an unsigned request to an
                // unknown call gets BAD_SIGN, not 404.
                checkSign(rawQuery);
                Function<Call, Object> route = ROUTES.get(name);
                if (route == null) throw new Refusal(404, "No such call: " + name);
                // A request without uniqueDeviceId has the device "". The Host header "host:8080"
                // gives "host", and a missing header gives localhost.
                answer = route.apply(new Call(p, p.getOrDefault("uniqueDeviceId", ""),
                        host == null ? "localhost" : host.replaceAll(":\\d+$", ""), state));
            } catch (Refusal r) {
                code = r.code;
                message = r.getMessage();
                answer = r.result;
            }
        }
        byte[] out;
        // genCaptcha's PNG bytes are sent raw; every other result goes into the JSON envelope.
        if (answer instanceof byte[]) {
            out = (byte[]) answer;
            ex.getResponseHeaders().set("Content-Type", "image/png");
        } else {
            Map<String, Object> envelope = new LinkedHashMap<>();
            envelope.put("retcode", code);
            envelope.put("retmsg", message);
            envelope.put("result", answer);
            out = GSON.toJson(envelope).getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        }
        // The status is always HTTP 200; success or failure is told only by retcode.
        ex.sendResponseHeaders(200, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    /** The call rates of every region that phone numbers know, as a page. */
    private static String ratesPage() {
        StringBuilder html = new StringBuilder("<html><body><h3>Call rates (per minute)</h3><table>"
                + "<tr><th>Country</th><th>Code</th><th>Common line</th><th>Economic line</th></tr>");
        // The TreeSet sorts the region codes, so the table has a fixed order; rate() gives every
        // region the same flat rates.
        for (String r : new java.util.TreeSet<>(com.google.i18n.phonenumbers.PhoneNumberUtil.getInstance().getSupportedRegions())) {
            Map<String, Object> rate = rate(r);
            html.append("<tr><td>").append(rate.get("description")).append("</td><td>+").append(rate.get("countryCode"))
                    .append("</td><td>$").append(rate.get("commonLineRate"))
                    .append("</td><td>$").append(rate.get("economicLineRate")).append("</td></tr>");
        }
        return html.append("</table></body></html>").toString();
    }

    /** The payment provider's stand-in page of a method's url: it names the method and the account, and takes no money. */
    private static synchronized String payPage(Map<String, String> q) {
        Account a = state.accounts.get(q.getOrDefault("account", ""));
        // The method name is escaped for & and < before it goes into the HTML. The account is
        // shown only by its callpin, and a missing or unknown one prints as unknown.
        return "<html><body><h3>" + q.getOrDefault("method", "").replace("&", "&amp;").replace("<", "&lt;") + "</h3><p>Account "
                + (a == null ? "unknown" : a.callpin) + "</p><p>This payment service is a stand-in: it takes no money.</p></body></html>";
    }

    /** A region's call rates, flat: its calling code, name, and both lines' rates. */
    private static Map<String, Object> rate(String region) {
        // libphonenumber gives the calling code and Locale gives the English name: region GB gives
        // countryCode "44", description United Kingdom, commonLineRate 0.02 and economicLineRate
        // 0.04.
        return obj("countryCode", String.valueOf(com.google.i18n.phonenumbers.PhoneNumberUtil.getInstance().getCountryCodeForRegion(region)),
                "description", new java.util.Locale("", region).getDisplayCountry(java.util.Locale.ENGLISH),
                "commonLineRate", CALL_RATE.toPlainString(),
                "economicLineRate", CALL_RATE.multiply(BigDecimal.valueOf(2)).toPlainString());
    }

    /**
     * The query must end with sign=MD5(everything before "&sign="), as sent or with its %XX escapes
     * undone: the captcha's address is signed before the image loader escapes it.
     */
    private static void checkSign(String rawQuery) {
        // lastIndexOf makes only the final &sign= count. A query without one, or no query at all,
        // is refused.
        int at = rawQuery == null ? -1 : rawQuery.lastIndexOf("&sign=");
        // Everything after &sign= is the sign, so no parameter may follow it: a=1&sign= followed
        // by the MD5 of "a=1" passes.
        String signed = at < 0 ? "" : rawQuery.substring(0, at), sign = at < 0 ? "" : rawQuery.substring(at + 6);
        // The second try undoes %XX escapes, but + is first turned into %2B, so a literal + stays
        // a plus instead of becoming a space.
        if (at < 0 || !md5(signed).equals(sign)
                && !md5(URLDecoder.decode(signed.replace("+", "%2B"), StandardCharsets.UTF_8)).equals(sign)) {
            throw new Refusal(BAD_SIGN, "Invalid signature");
        }
    }

    /**
     * Lower-case hex, two digits per byte, 32 characters in all. The sign is compared
     * case-sensitively, so an upper-case sign fails.
     */
    static String md5(String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * A pair without = becomes a key with an empty value, and a repeated key keeps its last value.
     * URLDecoder turns + into a space and throws IllegalArgumentException on a malformed % escape.
     */
    private static Map<String, String> parse(String query) {
        Map<String, String> map = new HashMap<>();
        if (query == null || query.isEmpty()) return map;
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return map;
    }

    /**
     * Pairs of key and value go into an insertion-ordered map, so JSON fields come out in the
     * order written. Keys must be strings, and an odd count of arguments throws
     * ArrayIndexOutOfBoundsException.
     */
    private static Map<String, Object> obj(Object... kv) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) map.put((String) kv[i], kv[i + 1]);
        return map;
    }

    /**
     * One shared empty map for routes with nothing to return. Nothing puts into it, so it
     * serializes as {}.
     */
    private static final Map<String, Object> OK = new HashMap<>();

    /**
     * The local date as yyyy-MM-dd. Strings in this form sort as dates, which the daily bonus
     * checks and the membership checks rely on.
     */
    private static String today() {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }

    /** A phone as the account keeps it: country code and number, digits only. */
    private static String fullPhone(String telCode, String phone) {
        // Keeps digits only, then puts telCode in front unless the digits already start with it.
        // telCode 1 with "(213) 555-0000" gives 12135550000, and so does "1 213 555 0000". An
        // empty telCode leaves the digits unchanged.
        String digits = phone.replaceAll("\\D", "");
        return digits.startsWith(telCode) && !telCode.isEmpty() ? digits : telCode + digits;
    }

    /**
     * The account fields the app reads after sign-in and in the handshake.
     */
    private static Map<String, Object> rover(Account a) {
        return obj("callpin", a.callpin, "phone", a.phone, "telCode", a.telCode, "status", a.status(),
                "email", a.email);
    }

    private static Account newAccount(State s) {
        // nextId only grows, so a deleted account's callpin is not given out again during the run.
        Account a = new Account(s.nextId++);
        s.accounts.put(a.callpin, a);
        return a;
    }

    private static Account byPhone(State s, String phone) {
        // Exact match on the full digits; null when no account has that phone.
        return s.accounts.values().stream().filter(a -> a.phone.equals(phone)).findFirst().orElse(null);
    }

    private static Account byEmail(State s, String email) {
        // The e-mail match ignores case, unlike requireVerified, which matches the target exactly.
        return s.accounts.values().stream().filter(a -> a.email.equalsIgnoreCase(email)).findFirst()
                .orElse(null);
    }

    /** Sends a new code to target; more than REQUESTS_BEFORE_CAPTCHA requests need a captcha. */
    private static Map<String, Object> sendCode(Call c, String target, int length, String how) {
        // merge counts this request before the check. With REQUESTS_BEFORE_CAPTCHA at 3, a
        // device's first three requests send codes and the fourth is refused. Refused requests
        // keep counting until confirmCaptcha clears the entry.
        int count = c.s.codeRequests.merge(c.device, 1, Integer::sum);
        if (count > REQUESTS_BEFORE_CAPTCHA) {
            throw new Refusal(CAPTCHA_NEEDED, "Please enter the characters in the picture");
        }
        StringBuilder code = new StringBuilder();
        // length random decimal digits, leading zeros allowed; length 4 can give 0427.
        for (int i = 0; i < length; i++) code.append(c.s.random.nextInt(10));
        // A random long in hex, up to 16 characters, which the app sends back with the code.
        String verifyId = Long.toHexString(c.s.random.nextLong());
        c.s.verifications.put(verifyId, new Verification(target, code.toString()));
        // A test learns the code through messagesTo(target); how names the channel, as in "SMS:
        // your verification code is 0427".
        c.s.outbox.computeIfAbsent(target, k -> new ArrayList<>())
                .add(how + ": your verification code is " + code);
        return obj("verifyid", verifyId, "url", "");
    }

    private static Map<String, Object> validate(Call c, String target) {
        Verification v = c.s.verifications.get(c.need("verifyid"));
        // An unknown verifyId is refused with VERIFY_FIRST and an empty verifyid, which asks the
        // app to request again. So is a verifyId sent to another target, when a target is given.
        if (v == null || (target != null && !v.target.equals(target))) {
            throw new Refusal(VERIFY_FIRST, "Please request a new code", obj("verifyid", "", "url", ""));
        }
        // A wrong code leaves the verification in place, so the same verifyid can be tried again.
        if (!v.code.equals(c.get("activationcode"))) {
            throw new Refusal(CODE_WRONG, "The verification code is wrong");
        }
        // This only marks it; the sign-in or bind call that follows uses it up through
        // requireVerified.
        v.validated = true;
        return OK;
    }

    /** target must have a validated code; it is used up. */
    private static void requireVerified(Call c, String target) {
        // The verification is found by target alone, not by verifyid or device.
        Verification v = c.s.verifications.values().stream()
                .filter(x -> x.validated && x.target.equals(target)).findFirst().orElse(null);
        if (v == null) {
            throw new Refusal(VERIFY_FIRST, "Please verify " + target + " first", obj("verifyid", "", "url", ""));
        }
        // Once removed, a second sign-in or bind for the same target needs a new code.
        c.s.verifications.values().remove(v);
    }

    /** Signs in to the account of a verified phone or e-mail, or binds it to this device's account. */
    private static Object signIn(Call c, Account owner, boolean phone, String value, String telCode) {
        // owner is null when no account holds the phone or e-mail yet. It is then set on the
        // device's current account, or on a new account when the device has none. An existing
        // owner is signed in unchanged.
        if (owner == null) {
            String pin = c.s.devices.get(c.device);
            owner = pin != null && c.s.accounts.containsKey(pin) ? c.s.accounts.get(pin) : newAccount(c.s);
            if (phone) {
                owner.phone = value;
                owner.telCode = telCode;
            } else {
                owner.email = value;
            }
        }
        // The device now points at owner; the account it used before still exists but is no longer
        // bound to this device.
        c.s.devices.put(c.device, owner.callpin);
        return rover(owner);
    }

    /** Sets the verified phone or e-mail on this device's account, in place of any it had. */
    private static Object bind(Call c, boolean phone) {
        Account a = c.account();
        String telCode = c.get("telCode");
        String value = phone ? fullPhone(telCode, c.need("phone")) : c.need("email");
        // requireVerified runs before the ownership check, so a request refused with IN_USE has
        // still used up its code.
        requireVerified(c, value);
        Account owner = phone ? byPhone(c.s, value) : byEmail(c.s, value);
        // Binding the account's own value again is allowed; any previous phone or e-mail is
        // overwritten.
        if (owner != null && owner != a) throw new Refusal(IN_USE, value + " belongs to another account");
        if (phone) {
            a.phone = value;
            a.telCode = telCode;
        } else {
            a.email = value;
        }
        return rover(a);
    }

    /** The credits on sale in the store: product id, amount, texts. */
    private static List<Object> products() {
        List<Object> products = new ArrayList<>();
        // Three products, credit_1, credit_5 and credit_10. validatePurchase credits the number
        // after credit_, so the ids must keep that form.
        for (String amount : new String[]{"1", "5", "10"}) {
            products.add(obj("pid", "credit_" + amount, "type", 1, "amount", amount, "rate", "1",
                    "descs", obj("title", "$" + amount + " credit", "subTitle", "")));
        }
        return products;
    }

    /** The address of a page that this server serves, as the app reached it. */
    private static String page(Call c, String path) {
        return "http://" + c.host + ":" + http.getAddress().getPort() + path;
    }

    /** The ways to pay besides the store's own list: each with its products. */
    private static List<Object> paymentMethods(Call c) {
        // One method, Google Play, with the store's products; its url leads to payPage on this
        // server.
        return List.of(obj("title", "Google Play", "type", "Google", "url", page(c, "/pay.html?method=Google+Play((and))account=((id))"), "prodList", products()));
    }

    /**
     * Adds amount and returns the new balance as a plain string, e.g. 0 plus 0.1 gives "0.1";
     * callers cast the result to String.
     */
    private static Object credit(Account a, BigDecimal amount) {
        a.balance = a.balance.add(amount);
        return a.balance.toPlainString();
    }

    static {
        // start: handshake and the device's account
        ROUTES.put("handShakingGetConfigV2", c -> {
            // The handshake needs a device account, so a new install must call createRoverAccount
            // first or it gets NO_ACCOUNT.
            Account a = c.account();
            Map<String, Object> h = rover(a);
            h.put("id", a.id);
            // Stays true until getRegisBonus has been taken.
            h.put("isnewaccount", !a.registerBonusTaken);
            h.put("canAnonymous", true);
            h.put("canVerification", true);
            h.put("csemail", "support@mirelor.example");
            h.put("ratesLink", page(c, "/rates.html"));
            h.put("enableContacts", true);
            h.put("enablePhoneContacts", true);
            // The full digits of each rented number; the map that follows gives each of them a
            // list holding its telCode.
            h.put("melteRexList", new ArrayList<>(a.numbers.keySet()));
            h.put("smsTelCodeMap", a.numbers.entrySet().stream().collect(java.util.stream.Collectors.toMap(Map.Entry::getKey, e -> List.of(e.getValue().get("telCode")))));
            // SIP goes to the same host on port 5060. The password is the first 12 hex digits of
            // the callpin's MD5, so it comes out the same on every handshake.
            h.put("sipserver2", c.host + ":5060");
            h.put("sipaccount2", a.callpin);
            h.put("sippasswd2", md5(a.callpin).substring(0, 12));
            h.put("sipTransport2", "UDP");
            h.put("canRecord", true);
            h.put("newMsg", obj("msgId", 0, "repeatRate", 0, "link", "", "linkType", -1, "text", ""));
            h.put("prodlist", products());
            h.put("paymentMethods", paymentMethods(c));
            // An expiry of today still counts, and an empty membershipUntil sorts before any date
            // and gives false.
            h.put("isMembership", a.membershipUntil.compareTo(today()) >= 0);
            return h;
        });
        ROUTES.put("createRoverAccount", c -> {
            String pin = c.s.devices.get(c.device);
            // A device that already has an account gets it back unchanged, so this call can be
            // repeated.
            Account a = pin == null ? null : c.s.accounts.get(pin);
            if (a == null) {
                // the account of an earlier install of this device, named by its device id and callpin
                String old = c.s.devices.get(c.get("originalUniqueDeviceId"));
                // The old account is reused only when both the old device id and the callpin it
                // maps to are sent and match; otherwise a new account is made.
                a = old != null && old.equals(c.get("originalCallPin")) ? c.s.accounts.get(old) : newAccount(c.s);
                c.s.devices.put(c.device, a.callpin);
            }
            return rover(a);
        });
        ROUTES.put("getConfig", c -> obj("aliCaptchaUrl", ""));
        ROUTES.put("getAppVersion", c -> c.s.latestVersion);
        // An empty list of ad units, so the app has no ads to load.
        ROUTES.put("getAdConfig", c -> obj("adUnits", new ArrayList<>()));
        ROUTES.put("updateBaseInfo", c -> {
            // Only checks that the device has an account; the info that was sent is not kept.
            c.account();
            return OK;
        });
        ROUTES.put("updateTokenV2", c -> {
            Account a = c.account();
            // All four keys are overwritten on each call, and any that is not sent becomes "".
            for (String k : new String[]{"firebaseToken", "umToken", "hwToken", "gtToken"}) a.pushTokens.put(k, c.get(k));
            return OK;
        });
        ROUTES.put("addCrashReport", c -> {
            // Needs no account; reports are kept in arrival order, empty ones included.
            c.s.crashReports.add(c.get("content"));
            return OK;
        });

        // verification codes and captcha
        ROUTES.put("preRequestToVerify", c -> obj("sms", true, "voiceCall", true));
        ROUTES.put("requestToVerify", c -> {
            // validatemethod 2 means a voice call, and anything else, or nothing, means SMS; only
            // the outbox text differs. A value that is not a number throws NumberFormatException.
            int method = Integer.parseInt(c.get("validatemethod").isEmpty() ? "1" : c.get("validatemethod"));
            return sendCode(c, fullPhone(c.get("telcode"), c.need("phone")), 4, method == 2 ? "Voice call" : "SMS");
        });
        ROUTES.put("requestToVerifyEmail", c -> {
            String length = c.get("codelength");
            // codelength sets the length of the e-mail code, 4 when absent.
            return sendCode(c, c.need("email"), length.isEmpty() ? 4 : Integer.parseInt(length), "E-mail");
        });
        // With a phone given, the verification must be for those digits. The target was built with
        // the calling code, so the phone must be sent with it, e.g. 12135550000.
        ROUTES.put("validateCode", c -> validate(c, c.get("phone").isEmpty() ? null
                : c.get("phone").replaceAll("\\D", "")));
        // E-mail codes are matched by verifyid only.
        ROUTES.put("validateCodeForEmail", c -> validate(c, null));
        ROUTES.put("genCaptcha", c -> {
            // Four digits, 1000 to 9999. Asking again for the same captchaId replaces its text.
            String text = Integer.toString(1000 + c.s.random.nextInt(9000));
            c.s.captchas.put(c.need("captchaId"), text);
            // A white 160x60 image with the digits drawn in dark grey, starting at x 30 on
            // baseline 45.
            BufferedImage image = new BufferedImage(160, 60, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = image.createGraphics();
            g.setColor(Color.WHITE);
            g.fillRect(0, 0, 160, 60);
            g.setColor(Color.DARK_GRAY);
            g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 36));
            g.drawString(text, 30, 45);
            g.dispose();
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            try {
                ImageIO.write(image, "png", png);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            // Returning raw bytes makes handle send image/png instead of the JSON envelope.
            return png.toByteArray();
        });
        ROUTES.put("confirmCaptcha", c -> {
            String text = c.s.captchas.remove(c.need("captchaId"));
            if (text == null || !text.equals(c.get("inputCaptcha"))) {
                throw new Refusal(CAPTCHA_WRONG, "The characters do not match the picture");
            }
            // Clearing the count gives the device another REQUESTS_BEFORE_CAPTCHA code requests.
            c.s.codeRequests.remove(c.device);
            return OK;
        });

        // sign in / register / bind
        ROUTES.put("createAccountByPhone", c -> {
            // The verified full number chooses the account; telCode is stored as it was sent.
            String phone = fullPhone(c.get("telCode"), c.need("phone"));
            requireVerified(c, phone);
            return signIn(c, byPhone(c.s, phone), true, phone, c.get("telCode"));
        });
        ROUTES.put("createAccountByEmail", c -> {
            String email = c.need("email");
            requireVerified(c, email);
            return signIn(c, byEmail(c.s, email), false, email, "");
        });
        // Setting and updating both go through bind, which replaces any current value.
        ROUTES.put("setPhoneForAccount", c -> bind(c, true));
        ROUTES.put("setEmailForAccount", c -> bind(c, false));
        ROUTES.put("updatePhone", c -> bind(c, true));
        ROUTES.put("updateEmail", c -> bind(c, false));
        ROUTES.put("logout", c -> {
            // Only unmaps this device; the account and its other devices remain.
            c.account();
            c.s.devices.remove(c.device);
            return OK;
        });
        ROUTES.put("delAccount", c -> {
            Account a = c.account();
            // Removes the account and every device that used it. Messages it sent stay in
            // State.messages with its callpin as sender.
            c.s.accounts.remove(a.callpin);
            c.s.devices.values().removeIf(a.callpin::equals);
            return OK;
        });

        // balance and the credits the app's own flows award
        ROUTES.put("queryBalance", c -> obj("balance", c.account().balance.toPlainString()));
        ROUTES.put("getRegisBonus", c -> {
            Account a = c.account();
            // Given once per account: the flag is checked, not a date.
            if (a.registerBonusTaken) throw new Refusal(ALREADY_DONE, "The register bonus was already given");
            a.registerBonusTaken = true;
            return obj("bonus", credit(a, REGISTER_BONUS));
        });
        ROUTES.put("checkIn", c -> {
            Account a = c.account();
            // Once per calendar day, so the next check-in is allowed after local midnight.
            if (a.lastCheckIn.equals(today())) throw new Refusal(ALREADY_DONE, "Already checked in today");
            a.lastCheckIn = today();
            return obj("aftercredit", credit(a, CHECK_IN_BONUS), "bonusHint",
                    "Check-in bonus: $" + CHECK_IN_BONUS.toPlainString());
        });
        ROUTES.put("videoBonus", c -> {
            Account a = c.account();
            // The first video of a new day resets the count before the limit check, so the sixth
            // video on the same day is refused.
            if (!a.videoDay.equals(today())) {
                a.videoDay = today();
                a.videosToday = 0;
            }
            if (a.videosToday >= VIDEO_BONUS_PER_DAY) throw new Refusal(ALREADY_DONE, "No more video bonus today");
            a.videosToday++;
            // bonustimes is what is left for today and totalbonus is today's total; after the
            // second video they are 3 and 0.04.
            return obj("aftercredit", credit(a, VIDEO_BONUS), "bonusHint", "Video bonus: $" + VIDEO_BONUS.toPlainString(),
                    "bonus", VIDEO_BONUS.toPlainString(), "bonustimes", VIDEO_BONUS_PER_DAY - a.videosToday,
                    "totalbonus", VIDEO_BONUS.multiply(BigDecimal.valueOf(a.videosToday)).doubleValue());
        });
        ROUTES.put("queryBalanceAndBonus", c -> {
            Account a = c.account();
            boolean canSetInviter = a.inviter.isEmpty();
            // isallowvideobonus is true on a new day even when the last day's count reached the
            // limit, because videosToday is only reset inside videoBonus.
            return obj("balance", a.balance.toPlainString(), "checkinbonus", CHECK_IN_BONUS.floatValue(),
                    "videobonus", VIDEO_BONUS.floatValue(), "points", "0",
                    "canSetInviter", canSetInviter, "canInvite", true, "inviteBonus", "0.05",
                    "setInviterTip", canSetInviter ? "Enter a friend's invite code" : "",
                    "isallowcheckin", !a.lastCheckIn.equals(today()),
                    "isallowvideobonus", !a.videoDay.equals(today()) || a.videosToday < VIDEO_BONUS_PER_DAY,
                    "checkInOrder", List.of(obj("source", "admod", "isAllow", false)),
                    "watchVideoOrder", List.of(obj("source", "admod", "isAllow", false)),
                    "membershipExpireDate", a.membershipUntil,
                    "membershipBenefits", a.membershipUntil.isEmpty() ? "" : "Lower call rates");
        });
        // The order id is the callpin, a dash and the product id. A test passes it to
        // setPurchasePaid before the app validates the purchase.
        ROUTES.put("ifAllowPurchase", c -> obj("orderId", c.account().callpin + "-" + c.need("productid")));
        ROUTES.put("validatePurchase", c -> {
            Account a = c.account();
            // remove both checks the order and uses it up, so a second validation of the same
            // order gets PURCHASE_INVALID.
            if (!c.s.paidPurchases.remove(c.need("transactionid"))) {
                throw new Refusal(PURCHASE_INVALID, "The payment was not confirmed");
            }
            // the product's credit: the ids on sale are credit_<amount>
            BigDecimal amount = new BigDecimal(c.need("productid").replace("credit_", ""));
            // before is read before credit() so that the payment row and the bill show both
            // balances, e.g. 0.1 and 5.1.
            String before = a.balance.toPlainString();
            String after = (String) credit(a, amount);
            a.payments.add(obj("_id", c.get("transactionid"), "accountId", a.callpin, "amount", amount.floatValue(),
                    "beforeRecharge", Double.parseDouble(before), "afterRecharge", Double.parseDouble(after),
                    "creationDate", now(), "confirmDate", now(), "clientTag", "Google"));
            billed(a, 1, amount, obj("amount", amount.toPlainString(), "purchaseMethod", "googlewallet", "type", 1));
            return obj("beforecredit", before, "aftercredit", after, "amount", amount.toPlainString(), "gift", "0");
        });

        // profile, invites, blacklist, devices
        ROUTES.put("getProfile", c -> profile(c.account()));
        ROUTES.put("updateProfile", c -> {
            Account a = c.account();
            for (String k : new String[]{"firstName", "lastName", "address", "city", "province", "country",
                    "regionCode", "postalCode"}) a.profile.put(k, c.get(k));
            return profile(a);
        });
        ROUTES.put("getInviteCode", c -> obj("inviteCode", c.account().inviteCode, "tip",
                "Join me on Mirelor: enter my invite code " + c.account().inviteCode + " to get a bonus", "inviteBonus", "0.05", "inviteRules", "",
                "inviteRulesShort", ""));
        ROUTES.put("getInviter", c -> {
            Account a = c.account();
            return obj("inviteCode", a.inviter, "canSetInviter", a.inviter.isEmpty(), "inviteBonus", "0.05",
                    "setInviterTip", a.inviter.isEmpty() ? "Enter a friend's invite code" : "");
        });
        ROUTES.put("queryInviteInfo", c -> obj("inviteHint", "Invite friends with code " + c.account().inviteCode,
                "affiliateHint", "", "affiliateUrl", ""));
        ROUTES.put("setInviter", c -> {
            Account a = c.account();
            String code = c.need("inviteCode");
            if (!a.inviter.isEmpty()) throw new Refusal(ALREADY_DONE, "An inviter is already set");
            // The account's own code, and a code no account has, are both refused. The match
            // ignores case, the stored code is upper-cased, and the 0.05 is credited to this
            // account only.
            if (code.equalsIgnoreCase(a.inviteCode) || c.s.accounts.values().stream()
                    .noneMatch(x -> x.inviteCode.equalsIgnoreCase(code))) {
                throw new Refusal(BAD_REQUEST, "No such invite code");
            }
            a.inviter = code.toUpperCase();
            return obj("inviteCode", a.inviter, "balance", credit(a, new BigDecimal("0.05")));
        });
        ROUTES.put("addPhoneNumberToBlacklist", c -> {
            // Numbers are stored as sent, not normalized, so delPhoneNumberFromBlacklist must send
            // the same string.
            c.account().blacklist.add(c.need("phoneNumber"));
            return OK;
        });
        ROUTES.put("delPhoneNumberFromBlacklist", c -> {
            c.account().blacklist.remove(c.need("phoneNumber"));
            return OK;
        });
        ROUTES.put("getBlacklistList", c -> obj("list", new ArrayList<>(c.account().blacklist)));
        ROUTES.put("getDeviceList", c -> {
            String pin = c.account().callpin;
            List<Object> list = new ArrayList<>();
            // Lists every device that maps to this account's callpin and marks the one that is
            // asking.
            c.s.devices.forEach((d, p) -> {
                if (p.equals(pin)) list.add(obj("deviceId", d, "platform", "Android", "isMyDevice", d.equals(c.device)));
            });
            return obj("deviceList", list);
        });
        ROUTES.put("delDevice", c -> {
            String pin = c.account().callpin;
            // remove(key, value) unmaps the device only if it belongs to this account; another
            // account's device id is left alone without an error.
            c.s.devices.remove(c.need("deviceId"), pin);
            return OK;
        });
        ROUTES.put("getMelteRexByAccount", c -> {
            Account a = c.account();
            return obj("virtualPhones", new ArrayList<>(a.numbers.values()), "myOwnPhone", a.phone,
                    "canForward", true, "canVoicemail", true,
                    "forwardStatus", a.forward, "voicemailStatus", a.voicemail);
        });
    }

    /** The numbers on sale: country, its code and telCode, number type, province, area codes. */
    static final String[][] CATALOG = {
            {"United States", "US", "1", "Local", "California", "213,415"},
            {"United States", "US", "1", "Local", "New York", "212"},
            {"Canada", "CA", "1", "Local", "Ontario", "416"}};
    /** planId, name, monthly rent, the plan's option (what the rent buys). */
    static final String[][] PLANS = {{"1", "Basic", "1.99", "100 texts a month"}, {"2", "Unlimited text", "3.99", "Unlimited texts"}};

    /** A plan as offered for a number of the country whose code (CATALOG's second column) is given. */
    private static Map<String, Object> plan(String[] p, String country) {
        String countryName = "";
        // The first CATALOG row with that country code gives the name; an unknown code gives "".
        for (String[] row : CATALOG) if (row[1].equals(country) && countryName.isEmpty()) countryName = row[0];
        return obj("planId", p[0], "planName", p[1], "planRent", "$" + p[2], "planRentPeriod", "/month", "planOption", p[3],
                "countryName", countryName,
                "planDescList", List.of(obj("title", p[1], "items", List.of("$" + p[2] + " per month"))));
    }

    /**
     * The latest subscription row of a number (phone and telCode as subscribed() recorded them; for a
     * code number also its app) takes type 100 once the number is unsubscribed, which the histories
     * offer to renew while it was paid for, until paidUntil; the row keeps its type (rentType) and the
     * number's country (code) for the renewal.
     */
    private static void unsubscribed(Account a, String phone, String telCode, String app, Object paidUntil, Object code) {
        // Searching from the end changes the newest matching row. A null app, used for ordinary
        // numbers, skips the planId test.
        for (int i = a.subscriptions.size() - 1; i >= 0; i--) {
            Map<String, Object> sub = a.subscriptions.get(i);
            if (sub.get("phone").equals(phone) && sub.get("telCode").equals(telCode) && (app == null || sub.get("planId").equals(app))) {
                // put returns the old type, so rentType gets 5 or 7 while type becomes 100.
                sub.put("rentType", sub.put("type", 100));
                sub.put("nextPaymentDate", paidUntil);
                sub.put("code", code);
                return;
            }
        }
    }

    private static String[] findPlan(String id) {
        for (String[] p : PLANS) if (p[0].equals(id)) return p;
        // An unknown planId is refused with BAD_REQUEST.
        throw new Refusal(BAD_REQUEST, "No such plan");
    }

    private static boolean taken(State s, String number) {
        // Checks every account's rented numbers, keyed by full digits.
        return s.accounts.values().stream().anyMatch(a -> a.numbers.containsKey(number));
    }

    private static List<Map<String, Object>> jsonList(String json) {
        // Accepts a JSON array or a single object, which it wraps, so {"name":"A"} gives a list of
        // one. Gson reads the numbers inside these maps as Double.
        return GSON.fromJson(json.trim().startsWith("[") ? json : "[" + json + "]",
                new TypeToken<List<Map<String, Object>>>() { }.getType());
    }

    /** A contact's numbers, each as the map that holds its telCode and phone. */
    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> phoneEntries(Map<String, Object> contact) {
        List<Map<String, Object>> entries = new ArrayList<>();
        Object list = contact.get("phoneList");
        if (list instanceof List) {
            // Entries in phoneList that are not maps are skipped, and a contact without a
            // phoneList gives an empty list.
            for (Object o : (List<Object>) list) if (o instanceof Map) entries.add((Map<String, Object>) o);
        }
        return entries;
    }

    private static String fullPhone(Map<String, Object> entry) {
        // A missing telCode counts as "". A missing phone becomes the text "null", which has no
        // digits, so the result is "".
        return fullPhone(String.valueOf(entry.getOrDefault("telCode", "")), String.valueOf(entry.get("phone")));
    }

    private static List<String> phonesOf(Map<String, Object> contact) {
        List<String> phones = new ArrayList<>();
        for (Map<String, Object> entry : phoneEntries(contact)) phones.add(fullPhone(entry));
        return phones;
    }

    private static void saveContact(Account a, String id, Map<String, Object> contact) {
        // An empty id takes the next counter value, and a given id replaces that contact whole.
        // date is the time in epoch milliseconds, as text.
        String key = id.isEmpty() ? String.valueOf(a.nextContact++) : id;
        contact.put("_id", key);
        contact.put("accountId", a.callpin);
        contact.put("date", String.valueOf(System.currentTimeMillis()));
        a.contacts.put(key, contact);
    }

    static {
        // cloud contacts
        ROUTES.put("createOrUpdateCloudAddressBook", c -> {
            Account a = c.account();
            String id = c.get("id");
            // A non-empty id must name an existing contact; only the first entry of addressBook is
            // saved.
            if (!id.isEmpty() && !a.contacts.containsKey(id)) throw new Refusal(BAD_REQUEST, "No such contact");
            saveContact(a, id, jsonList(c.need("addressBook")).get(0));
            return OK;
        });
        Function<Call, Object> upload = c -> {
            Account a = c.account();
            for (Map<String, Object> contact : jsonList(c.need("addressBooks"))) {
                List<String> phones = phonesOf(contact);
                // A contact is skipped when one with the same name and the same full numbers in
                // the same order exists, so repeating an upload adds nothing.
                boolean known = a.contacts.values().stream().anyMatch(x ->
                        String.valueOf(x.get("name")).equals(String.valueOf(contact.get("name"))) && phonesOf(x).equals(phones));
                if (!known) saveContact(a, "", contact);
            }
            return OK;
        };
        ROUTES.put("uploadCloudAddressBook", upload);
        ROUTES.put("syncAddressBook", upload);
        ROUTES.put("delCloudAddressBook", c -> {
            Account a = c.account();
            // Ids are comma-separated; unknown ids are ignored.
            for (String id : c.need("ids").split(",")) a.contacts.remove(id.trim());
            return OK;
        });
        ROUTES.put("getCloudAddressBook", c -> {
            List<Map<String, Object>> all = new ArrayList<>(c.account().contacts.values());
            // startTime is an offset in insertion order, not a time, and nextStartTime is the next
            // offset. With 120 contacts and pageSize 50 the pages hold 0–49, then 50–99, then
            // 100–119 with "".
            int from = c.get("startTime").isEmpty() ? 0 : Integer.parseInt(c.get("startTime"));
            int size = c.get("pageSize").isEmpty() ? 50 : Integer.parseInt(c.get("pageSize"));
            int to = Math.min(all.size(), from + size);
            return obj("addressBookList", all.subList(Math.min(from, to), to),
                    "nextStartTime", to < all.size() ? String.valueOf(to) : "");
        });
        ROUTES.put("checkAddressBookV2", c -> {
            Set<String> found = new LinkedHashSet<>();
            for (Map<String, Object> contact : c.account().contacts.values()) {
                for (Map<String, Object> entry : phoneEntries(contact)) {
                    // Reports the contact numbers that belong to an account's bound phone, each
                    // once and as the contact wrote it.
                    if (byPhone(c.s, fullPhone(entry)) != null) found.add(String.valueOf(entry.get("phone"))); // as the contact holds it
                }
            }
            return obj("phoneList", new ArrayList<>(found));
        });

        // numbers for sale, plans, subscriptions
        ROUTES.put("getAreaCodeV2", c -> {
            Map<String, Map<String, Object>> countries = new LinkedHashMap<>();
            for (String[] row : CATALOG) {
                // Rows are grouped by country code, then by number type, so the two US rows give
                // one country with one Local type and two provinces.
                Map<String, Object> country = countries.computeIfAbsent(row[1], k ->
                        obj("name", row[0], "code", row[1], "telCode", row[2], "type", new ArrayList<>()));
                @SuppressWarnings("unchecked") List<Map<String, Object>> types = (List<Map<String, Object>>) country.get("type");
                Map<String, Object> type = types.stream().filter(t -> t.get("name").equals(row[3])).findFirst().orElse(null);
                if (type == null) types.add(type = obj("name", row[3], "provinces", new ArrayList<>()));
                @SuppressWarnings("unchecked") List<Object> provinces = (List<Object>) type.get("provinces");
                provinces.add(obj("name", row[4], "areaCodes", List.of(row[5].split(","))));
            }
            // The default is the first row with its first area code, 213.
            String[] first = CATALOG[0];
            return obj("areaCodeTree", obj("countrys", new ArrayList<>(countries.values())), "default",
                    obj("country", first[1], "telCode", first[2], "type", first[3], "province", first[4],
                            "areaCode", first[5].split(",")[0]));
        });
        ROUTES.put("getMelteRexByAreaCode", c -> {
            String telCode = c.need("telCode"), area = c.need("areaCode");
            List<String> numbers = new ArrayList<>();
            // At most five free numbers from 200 candidates: the area code, 555, and i*37 mod
            // 10000 as four digits. Area 213 gives 2135550000, 2135550037, 2135550074, and so on;
            // numbers taken with telCode in front are skipped.
            for (int i = 0; i < 200 && numbers.size() < 5; i++) {
                String n = area + String.format("555%04d", i * 37 % 10000); // as the list shows it, after "(+telCode) "
                if (!taken(c.s, telCode + n)) numbers.add(n);
            }
            return obj("numbers", numbers);
        });
        ROUTES.put("getPlanList", c -> {
            List<Object> plans = new ArrayList<>();
            // Each plan carries the name of the country whose code was sent.
            for (String[] p : PLANS) plans.add(plan(p, c.get("code")));
            return obj("needSetPhone", false, "profileStatus", 2, "planList", plans);
        });
        ROUTES.put("subMelteRex", c -> {
            Account a = c.account();
            // number is the full digits and phone is those digits without telCode: telCode 1 with
            // 2135550000 gives 12135550000 and 2135550000.
            String telCode = c.need("telCode"), number = fullPhone(telCode, c.need("phone"));
            String phone = number.substring(telCode.length()); // the app keeps a number as telCode and phone
            String[] plan = findPlan(c.need("planId"));
            if (taken(c.s, number)) throw new Refusal(IN_USE, number + " is taken");
            BigDecimal rent = new BigDecimal(plan[2]);
            if (a.balance.compareTo(rent) < 0) throw new Refusal(BALANCE_LOW, "Your balance is not enough");
            a.balance = a.balance.subtract(rent);
            // subscribed runs after the subtraction, so its bill shows the balance before and
            // after the rent.
            subscribed(a, phone, telCode, plan[0], rent, 5);
            a.numbers.put(number, obj("phone", phone, "telCode", telCode, "planId", plan[0], "monthRent", plan[2],
                    "paymentDate", monthAhead(),
                    "subStatus", 1, "numberType", 1, "code", c.get("code")));
            return obj("subHint", number + " is yours for one month", "needSetPhone", false, "profileStatus", 2);
        });
        ROUTES.put("unSubMelteRex", c -> {
            Account a = c.account();
            // The removed entry's own phone and telCode find its subscription row, and its
            // paymentDate becomes the row's paid-until date.
            Map<String, Object> n = a.numbers.remove(fullPhone(c.get("telCode"), c.need("phone")));
            if (n == null) throw new Refusal(BAD_REQUEST, "No such number");
            unsubscribed(a, (String) n.get("phone"), (String) n.get("telCode"), null, n.get("paymentDate"), n.get("code"));
            return OK;
        });
    }

    /** The account's own numbers: its phone and its subscribed numbers. */
    private static Set<String> ownNumbers(Account a) {
        // Full digits of the rented numbers and the bound phone; code numbers are not included.
        Set<String> own = new LinkedHashSet<>(a.numbers.keySet());
        if (!a.phone.isEmpty()) own.add(a.phone);
        return own;
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    /** The account's view of its SMS: own and other number (whole, and as calling code and number), direction, hidden ones and free texts (type push, which reach the app by push) left out. */
    private static List<Map<String, Object>> messagesOf(Account a) {
        Set<String> own = ownNumbers(a);
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> m : state.messages) {
            String from = (String) m.get("from"), to = (String) m.get("to");
            if (a.hiddenMessages.contains(m.get("smsId")) || "push".equals(m.get("type"))) continue;
            // A message can give two views: out when this account sent it, and in when it went to
            // one of its numbers. A message sent to one of its own numbers therefore appears
            // twice.
            for (boolean out : new boolean[]{true, false}) {
                if (out ? !m.get("sender").equals(a.callpin) : !own.contains(to)) continue;
                // Copies the shared map, so the fields added here never reach the other side's
                // view.
                Map<String, Object> v = new LinkedHashMap<>(m);
                v.remove("sender");
                v.put("direction", out ? "out" : "in");
                v.put("ownFullNumber", out ? from : to);
                v.put("otherFullNumber", out ? to : from);
                String[] f = split(from), t = split(to);
                v.put("fromTelCode", f[0]); v.put("fromPhone", f[1]); v.put("toTelCode", t[0]); v.put("toPhone", t[1]);
                v.put("ownTelCode", out ? f[0] : t[0]); v.put("ownNumber", out ? f[1] : t[1]);
                v.put("otherTelCode", out ? t[0] : f[0]); v.put("otherNumber", out ? t[1] : f[1]);
                list.add(v);
            }
        }
        return list;
    }

    /** A full number as calling code and national number; a number with no known code keeps it whole. */
    private static String[] split(String full) {
        // Tries prefixes of one to three digits and keeps the first that libphonenumber knows.
        // 12135550000 gives 1 and 2135550000; 447700900000 gives 44 and 7700900000, because 4 is
        // not a code. At least one digit is always left for the number.
        for (int i = 1; i <= 3 && i < full.length() && full.matches("\\d+"); i++) {
            String code = full.substring(0, i);
            if (!"ZZ".equals(com.google.i18n.phonenumbers.PhoneNumberUtil.getInstance()
                    .getRegionCodeForCountryCode(Integer.parseInt(code)))) return new String[]{code, full.substring(i)};
        }
        return new String[]{"", full};
    }

    private static Object page(List<?> all, String pageNo, String pageSize, String key) {
        // pageNo counts from 1 and pageSize defaults to 20, so 45 rows with pageNo 3 give rows
        // 40–44. A page past the end is empty, and a pageNo of 0 or less gives the first page.
        int size = pageSize.isEmpty() ? 20 : Integer.parseInt(pageSize);
        int from = Math.max(0, ((pageNo.isEmpty() ? 1 : Integer.parseInt(pageNo)) - 1) * size);
        return obj(key, all.subList(Math.min(from, all.size()), Math.min(all.size(), from + size)), "totalRows", all.size());
    }

    /**
     * The price of a call to dest and the time the balance buys. Only a chosen line (qRatesApp) and a
     * callback are refused when the balance doesn't cover a minute (300007 with the rates, which the
     * line screen turns into an ad offer); the dialer's first query and an answer only tell them.
     * destNum is dest without its tel code: the call screen puts the code before it.
     */
    private static Map<String, Object> rates(Account a, String telCode, String dest, BigDecimal rate, int tariff,
            boolean gated) {
        // fullPhone adds telCode only where it is missing, so destNum is the number without its
        // code in either case.
        String number = fullPhone(telCode, dest.replace("+", ""));
        // Whole seconds the balance buys, rounded down: a balance of 0.05 at 0.02 a minute buys
        // 0.05*60/0.02 = 150 seconds, while 0.01 buys 30, below the 60 that a gated call needs.
        long seconds = a.balance.multiply(BigDecimal.valueOf(60)).divide(rate, 0, java.math.RoundingMode.DOWN).longValue();
        Map<String, Object> q = obj("rates", rate.floatValue(), "seconds", seconds, "destNum", number.substring(telCode.length()),
                "telCode", telCode, "lines", List.of(obj("tariffId", 116, "rates", CALL_RATE.floatValue()),
                        obj("tariffId", 114, "rates", CALL_RATE.multiply(BigDecimal.valueOf(2)).floatValue())),
                "defaultLine", tariff, "tryHighRateHint", "", "watchAdsHint", "Watch an ad to earn call credit");
        if (gated && seconds < 60) throw new Refusal(CALL_BALANCE_LOW, "Your balance is not enough for this call", q);
        return q;
    }

    static {
        // messages between numbers
        ROUTES.put("sendSms", c -> {
            Account a = c.account();
            // + is stripped from both numbers. from must be one of ownNumbers, so code numbers
            // send through sendCodeSms.
            String from = c.need("from").replace("+", ""), to = c.need("to").replace("+", "");
            if (!ownNumbers(a).contains(from)) throw new Refusal(BAD_REQUEST, from + " is not your number");
            if (a.balance.compareTo(SMS_PRICE) < 0) throw new Refusal(BALANCE_LOW, "Your balance is not enough");
            a.balance = a.balance.subtract(SMS_PRICE);
            // A client's smsId is kept as given; otherwise it is m followed by the next counter,
            // such as m7.
            String smsId = c.get("smsId").isEmpty() ? "m" + c.s.nextMessage++ : c.get("smsId");
            // A request without a text parameter is marked as an attachment; a text parameter that
            // is empty is not.
            String media = c.p.containsKey("text") ? "" : "attachment";
            Map<String, Object> m = obj("smsId", smsId, "from", from, "to", to, "text", c.get("text"), "media", media,
                    "type", c.get("type").isEmpty() ? "sms" : c.get("type"), "date", now(),
                    "charge", SMS_PRICE.doubleValue(), "sender", a.callpin);
            c.s.messages.add(m);
            // billed runs after the subtraction, with a negative amount, so its before and after
            // balances are right.
            billed(a, 4, SMS_PRICE.negate(), obj("direction", "out", "from", from, "to", to));
            return obj("smsId", smsId, "media", media, "time", m.get("date"), "content", "", "link", "");
        });
        ROUTES.put("delSms", c -> {
            Account a = c.account();
            String sms = c.get("sms");
            if (sms.startsWith("[")) {
                // A room's texts: [{"smsId": ..., "date": ...}]
                for (Map<String, Object> m : jsonList(sms)) a.hiddenMessages.add(String.valueOf(m.get("smsId")));
            } else if (!sms.isEmpty()) a.hiddenMessages.addAll(List.of(sms.split(",")));
            else {
                // No ids: the whole conversation between the two numbers, either way.
                List<String> pair = List.of(c.need("from").replace("+", ""), c.need("to").replace("+", ""));
                for (Map<String, Object> m : messagesOf(a)) {
                    if (pair.contains(m.get("from")) && pair.contains(m.get("to"))) a.hiddenMessages.add((String) m.get("smsId"));
                }
            }
            return OK;
        });
        ROUTES.put("getSmsList", c -> {
            String since = c.get("startTime");
            List<Map<String, Object>> list = new ArrayList<>();
            for (Map<String, Object> m : messagesOf(c.account())) {
                // startTime is compared as text with dates in yyyy-MM-dd HH:mm:ss form, so only
                // messages strictly later than it are returned, oldest first.
                if (since.isEmpty() || ((String) m.get("date")).compareTo(since) > 0) list.add(m);
            }
            return obj("smsList", list, "totalRows", list.size(), "isRegister", true);
        });
        ROUTES.put("getNormalSmsList", c -> {
            String month = c.get("date").replace("-", "");
            List<Map<String, Object>> list = new ArrayList<>();
            for (Map<String, Object> m : messagesOf(c.account())) {
                // A yyyy-MM date loses its dashes and is matched as a prefix of each message date.
                // Inserting at 0 puts the newest message first before the list is paged.
                if (((String) m.get("date")).replace("-", "").startsWith(month)) list.add(0, m);
            }
            return page(list, c.get("pageNo"), c.get("pageSize"), "smsList");
        });
        ROUTES.put("getChatList", c -> obj("chatList", messagesOf(c.account())));
        ROUTES.put("getDialogList", c -> {
            String own = c.get("ownFullNumber").replace("+", ""), other = c.get("otherFullNumber").replace("+", "");
            String before = c.get("startTime");
            List<Map<String, Object>> list = new ArrayList<>();
            for (Map<String, Object> m : messagesOf(c.account())) {
                // Keeps one conversation, with both numbers as full digits and only messages older
                // than startTime, newest first.
                if (m.get("ownFullNumber").equals(own) && m.get("otherFullNumber").equals(other)
                        && (before.isEmpty() || ((String) m.get("date")).compareTo(before) < 0)) list.add(0, m);
            }
            int size = c.get("pageSize").isEmpty() ? 20 : Integer.parseInt(c.get("pageSize"));
            List<Map<String, Object>> pageList = list.subList(0, Math.min(size, list.size()));
            // nextStartTime is the date of the oldest message sent, or "" when no more remain
            // after this page.
            return obj("dialogList", pageList, "nextStartTime",
                    list.size() > size ? pageList.get(pageList.size() - 1).get("date") : "");
        });

        // rates, callbacks and call records
        ROUTES.put("checkRatesV2", c -> rates(c.account(), c.get("telcode"), c.need("destnum"), CALL_RATE, 116, false));
        ROUTES.put("qRatesApp", c -> {
            // Tariff 114 costs twice CALL_RATE and any other id costs CALL_RATE. The query is
            // gated, so less than a minute of balance is refused with CALL_BALANCE_LOW.
            int tariff = Integer.parseInt(c.need("tariffId"));
            return rates(c.account(), c.get("telcode"), c.need("destnum"),
                    tariff == 114 ? CALL_RATE.multiply(BigDecimal.valueOf(2)) : CALL_RATE, tariff, true);
        });
        // Not gated: answers with the price and seconds at CALLBACK_RATE under tariff 300,
        // whatever the balance.
        ROUTES.put("answerRates", c -> rates(c.account(), c.get("telcode"), c.need("destnum"), CALLBACK_RATE, 300, false));
        ROUTES.put("sendCallback", c -> {
            Account a = c.account();
            // Gated at 0.04 a minute, so it needs a balance of at least 0.04. The record and the
            // bill show charge 0 and duration 0, and the balance is not touched.
            Map<String, Object> q = rates(a, c.get("telcode"), c.need("destnum"), CALLBACK_RATE, 300, true);
            // The "" makes + join the two Object values as text, e.g. 1 and 2135550000 give
            // 12135550000.
            String to = q.get("telCode") + "" + q.get("destNum");
            a.calls.add(obj("_id", String.valueOf(c.s.nextCall++), "direction", "out", "srcNum", c.get("callerNumber"),
                    "destNum", to, "destCountryCode", c.get("telcode"), "type", 300,
                    "charge", 0, "bilingTime", now(), "billingDuration", 0, "tariffId", 300));
            billed(a, 3, BigDecimal.ZERO, obj("type", 1, "direction", "out", "from", c.get("callerNumber"),
                    "to", to, "duration", 0));
            return obj("tip", "We are calling " + c.get("callerNumber") + " to connect you to " + to);
        });
        ROUTES.put("cancelCalling", c -> {
            c.account();
            // Needs an account, and returns null as the result.
            return null;
        });
        ROUTES.put("getCallList", c -> {
            String month = c.get("date").replace("-", "");
            List<Map<String, Object>> list = new ArrayList<>();
            for (Map<String, Object> call : c.account().calls) {
                // Records are filtered by the month of bilingTime, newest first, then paged like
                // the SMS list.
                if (((String) call.get("bilingTime")).replace("-", "").startsWith(month)) list.add(0, call);
            }
            return page(list, c.get("pageNo"), c.get("pageSize"), "callList");
        });
        ROUTES.put("delCdr", c -> {
            // Ids are compared as strings. Set.of throws IllegalArgumentException if the same id
            // is listed twice.
            Set<String> ids = Set.of(c.need("cdrs").split(","));
            c.account().calls.removeIf(call -> ids.contains(call.get("_id")));
            return OK;
        });
    }

    /** The apps whose verification codes the code numbers receive: id and name. */
    static final String[][] APPS = {{"chat", "Chat app"}, {"shop", "Shop app"}, {"mail", "Mail app"}};
    /**
     * Taken on each rent and each renewal of a code number.
     */
    static final BigDecimal CODE_NUMBER_RENT = new BigDecimal("0.5");
    /** The countries whose numbers receive them: name and tel code (the app sends it as code). */
    static final String[][] CODE_COUNTRIES = {{"United States", "1"}, {"United Kingdom", "44"}};

    /** A date a month from now, when a month's rent runs out. */
    private static String monthAhead() {
        // Thirty days in milliseconds from now, not a calendar month. The long literal keeps
        // 30*86400000 from overflowing an int.
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + 30L * 86400000));
    }

    /** The numbers offered for an app in a country: its tel code, 800555 and four digits. */
    private static List<String> offeredCodeNumbers(String telCode) {
        List<String> numbers = new ArrayList<>();
        // Three numbers per tel code: 44 gives 448005551000, 448005551001 and 448005551002. The
        // same three are offered for every app.
        for (int i = 0; i < 3; i++) numbers.add(telCode + "800555" + String.format("%04d", 1000 + i));
        return numbers;
    }

    private static boolean codeNumberTaken(State s, String key) {
        // Any account's rental counts, the asking account's own included; locks do not count.
        return s.accounts.values().stream().anyMatch(a -> a.codeNumbers.containsKey(key));
    }

    /** Called once the rent is taken from the balance; type: a number's rent 5, its renewal 7, a code number's 1. */
    private static void subscribed(Account a, String number, String telCode, String planId, BigDecimal charge, int type) {
        // _id is the row's position counted from 1. No route removes rows, so the ids stay
        // distinct.
        a.subscriptions.add(obj("_id", String.valueOf(a.subscriptions.size() + 1), "accountId", a.callpin,
                "phone", number, "telCode", telCode, "planId", planId, "charge", charge.doubleValue(), "date", now(), "type", type));
        // countryCode is the region of telCode. The "0" in front lets an empty telCode parse as 0,
        // which gives ZZ.
        billed(a, 7, charge.negate(), obj("number", fullPhone(telCode, number), "countryCode",
                com.google.i18n.phonenumbers.PhoneNumberUtil.getInstance().getRegionCodeForCountryCode(Integer.parseInt("0" + telCode)), "type", 1, "days", 30));
    }

    /**
     * A bill, once its amount is on the balance: a top-up (type 1, amount above zero), a number's
     * rent (7), an SMS (4) or a call (3), with the balance before and after.
     */
    private static void billed(Account a, int type, BigDecimal amount, Map<String, Object> options) {
        // The balance before is worked out as after minus amount, so this must run after the
        // balance changes: a rent of −1.99 leaving 3.01 records 5.00 as the balance before.
        a.bills.add(obj("_id", String.valueOf(a.bills.size() + 1), "accountId", a.callpin, "type", type,
                "charge", amount.doubleValue(), "beforeBalance", a.balance.subtract(amount).toPlainString(),
                "afterBalance", a.balance.toPlainString(), "createTime", now(), "options", options));
    }

    private static Map<String, Object> appOf(String id) {
        // An unknown app id is refused with BAD_REQUEST; name and enName hold the same text.
        for (String[] app : APPS) if (app[0].equals(id)) return obj("app", app[0], "name", app[1], "enName", app[1]);
        throw new Refusal(BAD_REQUEST, "No such app");
    }

    /** An SMS from outside (say, an app's sign-up service) arrives at a number. */
    public static synchronized void deliverSms(String from, String to, String text) {
        // An empty sender means no account sent it, so only the receiving side sees it. to must be
        // full digits without + to match a rented number or a code number.
        state.messages.add(obj("smsId", "m" + state.nextMessage++, "from", from, "to", to, "text", text, "media", "",
                "type", "sms", "date", now(), "charge", 0.0, "sender", ""));
    }

    static {
        // verification-code numbers: rent a number for an app, lock it, read the codes it receives
        ROUTES.put("getAppList", c -> {
            List<Object> apps = new ArrayList<>();
            for (String[] app : APPS) apps.add(appOf(app[0]));
            List<Object> countries = new ArrayList<>();
            // A code country's code is its tel code.
            for (String[] country : CODE_COUNTRIES) countries.add(obj("code", country[1], "name", country[0], "telCode", country[1]));
            return obj("appList", apps, "countrys", countries);
        });
        ROUTES.put("getAppListByAccount", c -> {
            // The apps this account rents code numbers for, each once, in the order they were
            // rented.
            Set<String> ids = new LinkedHashSet<>();
            for (Map<String, Object> n : c.account().codeNumbers.values()) ids.add((String) n.get("app"));
            List<Object> apps = new ArrayList<>();
            for (String id : ids) apps.add(appOf(id));
            return obj("appList", apps);
        });
        ROUTES.put("getVerificationCodePhoneListV2", c -> {
            // code defaults to 1 and app must be known. canGetNumber turns false once any account
            // rents that number for the app; locks are not counted.
            String telCode = c.get("code").isEmpty() ? "1" : c.get("code");
            appOf(c.need("app"));
            List<Object> numbers = new ArrayList<>();
            for (String n : offeredCodeNumbers(telCode)) {
                numbers.add(obj("phone", n, "telCode", telCode, "numberType", 1, "canGetNumber", !codeNumberTaken(c.s, c.get("app") + "|" + n)));
            }
            return obj("numbers", numbers);
        });
        ROUTES.put("subVerificationCodePhone", c -> {
            Account a = c.account();
            String app = (String) appOf(c.need("app")).get("app"), number = c.need("number").replace("+", "");
            String key = app + "|" + number;
            // The account's own rental also counts, so renting a number it already holds for the
            // app is refused.
            if (codeNumberTaken(c.s, key)) {
                throw new Refusal(IN_USE, number + " is taken for this app");
            }
            if (a.balance.compareTo(CODE_NUMBER_RENT) < 0) throw new Refusal(BALANCE_LOW, "Your balance is not enough");
            // A lock this account holds is used up and gives its telCode; without a lock, telCode
            // stays "".
            Map<String, Object> lock = a.codeLocks.remove(key);
            String telCode = lock == null ? "" : (String) lock.get("telCode");
            a.balance = a.balance.subtract(CODE_NUMBER_RENT);
            subscribed(a, number, telCode, app, CODE_NUMBER_RENT, 1);
            // lockedAt "" sorts before every date, so getVerificationCodeSmsList returns every
            // message to the number until the number is locked again.
            a.codeNumbers.put(key, obj("app", app, "name", appOf(app).get("name"), "phone", number, "telCode", telCode,
                    "monthRent", CODE_NUMBER_RENT.toPlainString(), "subStatus", 1, "numberType", 1, "code", "",
                    "lockedAt", "", "nextPaymentDate", monthAhead()));
            return OK;
        });
        ROUTES.put("unSubVerificationCodePhone", c -> {
            String number = c.need("number").replace("+", "");
            // The key is app|number, and the newest subscription row of this number for the app
            // becomes type 100.
            Map<String, Object> n = c.account().codeNumbers.remove(c.need("app") + "|" + number);
            if (n == null) throw new Refusal(BAD_REQUEST, "No such number");
            unsubscribed(c.account(), number, String.valueOf(n.get("telCode")), (String) n.get("app"), n.get("nextPaymentDate"), n.get("code"));
            return OK;
        });
        ROUTES.put("getCodeNumberListByAccount", c -> {
            List<Object> list = new ArrayList<>();
            for (Map<String, Object> n : c.account().codeNumbers.values()) {
                // An empty app lists every code number the account rents.
                if (c.get("app").isEmpty() || n.get("app").equals(c.get("app"))) list.add(n);
            }
            return obj("numbers", list);
        });
        // An offered number is held for the account until it rents it; a number that is not one
        // ("Get a New Number") takes the next free one of the country (code) other than lastNumber.
        ROUTES.put("lockVerificationCodePhone", c -> {
            Account a = c.account();
            String app = (String) appOf(c.need("app")).get("app"), asked = c.need("number").replace("+", "");
            // A number this account already rents is only locked again.
            Map<String, Object> n = a.codeNumbers.get(app + "|" + asked);
            if (n == null) {
                String telCode = c.get("code").isEmpty() ? "1" : c.get("code");
                // Only a digits-only value is taken as asked. Any other text takes the first
                // offered number that is not lastNumber and not rented for the app; when none is
                // left the request is refused with IN_USE.
                String number = asked.matches("\\d+") ? asked : offeredCodeNumbers(telCode).stream()
                        .filter(x -> !x.equals(c.get("lastNumber")) && !codeNumberTaken(c.s, app + "|" + x)).findFirst()
                        .orElseThrow(() -> new Refusal(IN_USE, "No more numbers for this app"));
                if (codeNumberTaken(c.s, app + "|" + number)) throw new Refusal(IN_USE, number + " is taken for this app");
                // computeIfAbsent keeps this account's existing lock, so locking again only
                // refreshes lockedAt.
                n = a.codeLocks.computeIfAbsent(app + "|" + number, k -> obj("app", app, "phone", number,
                        "telCode", telCode, "subStatus", 0));
            }
            // Starts the window that getVerificationCodeSmsList reads: messages dated at or after
            // this moment.
            n.put("lockedAt", now());
            // Only a rented number has subStatus 1; a lock has 0, so canSub is 1 for it.
            boolean rented = n.get("subStatus").equals(1);
            return obj("number", obj("app", n.get("app"), "phone", n.get("phone"), "telCode", n.get("telCode"),
                    "subStatus", n.get("subStatus"), "canSub", rented ? 0 : 1, "subRent", CODE_NUMBER_RENT.toPlainString(),
                    "codeRate", "0", "tip", "Receives " + appOf(app).get("name") + " codes",
                    "subTip", rented ? "Rented" : "$" + CODE_NUMBER_RENT.toPlainString() + " a month keeps it yours"));
        });
        ROUTES.put("getVerificationCodeSmsList", c -> {
            String key = c.need("app") + "|" + c.need("number").replace("+", "");
            // A rented number wins over a lock with the same key. Without either, the request is
            // refused.
            Map<String, Object> n = c.account().codeNumbers.getOrDefault(key, c.account().codeLocks.get(key));
            if (n == null) throw new Refusal(BAD_REQUEST, "Lock the number first");
            List<Object> list = new ArrayList<>();
            for (Map<String, Object> m : c.s.messages) {
                // Messages match on the to field and on a date, compared as text, at or after
                // lockedAt.
                if (m.get("to").equals(n.get("phone")) && ((String) m.get("date")).compareTo((String) n.get("lockedAt")) >= 0) {
                    list.add(obj("smsId", m.get("smsId"), "text", m.get("text"), "date", m.get("date"), "charge", 0.0));
                }
            }
            return obj("smsList", list);
        });
        // Payment rows of the month in creationDate, newest first.
        ROUTES.put("getPaymentList", c -> page(filterMonth(c.account().payments, "creationDate", c.get("date")),
                c.get("pageNo"), c.get("pageSize"), "paymentList"));
        // the numbers' rows; the code numbers' rows are getSubCodeNumberList's
        ROUTES.put("getSubscriptionList", c -> page(filterMonth(c.account().subscriptions, "date", c.get("date")).stream()
                        .filter(sub -> Arrays.stream(APPS).noneMatch(x -> x[0].equals(sub.get("planId")))).collect(java.util.stream.Collectors.toList()),
                c.get("pageNo"), c.get("pageSize"), "list"));
    }

    /** Membership plans: type, title, monthly rent. */
    static final String[][] MEMBERSHIPS = {{"1", "Monthly membership", "4.99"}};

    static {
        ROUTES.put("setForward", c -> {
            // A value that is not a number throws NumberFormatException.
            c.account().forward = Integer.parseInt(c.need("forward"));
            return OK;
        });
        ROUTES.put("setVoicemail", c -> {
            c.account().voicemail = Integer.parseInt(c.need("voicemail"));
            return OK;
        });
        ROUTES.put("getPaymentMethods", c -> obj("paymentMethods", paymentMethods(c)));
        ROUTES.put("getCountryRates", c -> {
            // By country: telcode is "code-name" and rateCountryCode the region; a search: countryname
            // is part of a name or the start of a calling code. Every region that phone numbers know.
            String region = c.get("rateCountryCode"), code = c.get("telcode").split("-")[0];
            String name = c.get("countryname").toLowerCase();
            com.google.i18n.phonenumbers.PhoneNumberUtil util = com.google.i18n.phonenumbers.PhoneNumberUtil.getInstance();
            List<Map<String, Object>> rows = new ArrayList<>();
            for (String r : new java.util.TreeSet<>(util.getSupportedRegions())) {
                Map<String, Object> rate = rate(r);
                String telCode = (String) rate.get("countryCode"), country = (String) rate.get("description");
                // A countryname parameter, even an empty one, makes this a search, and an empty
                // name matches every region. Otherwise telcode "44-United Kingdom" gives code 44,
                // which matches GB, GG, IM and JE.
                boolean match = c.p.containsKey("countryname")
                        ? country.toLowerCase().contains(name) || telCode.startsWith(name)
                        : region.isEmpty() ? telCode.equals(code) : r.equalsIgnoreCase(region);
                if (match) rows.add(rate);
            }
            return page(rows, c.get("pageNo"), c.get("pageSize"), "countryRateList");
        });
        ROUTES.put("getManagePlanList", c -> {
            // briveTo is the number's full digits, with + allowed; the current plan gets
            // canChangePlan false.
            Map<String, Object> number = c.account().numbers.get(c.need("briveTo").replace("+", ""));
            if (number == null) throw new Refusal(BAD_REQUEST, "No such number");
            List<Object> plans = new ArrayList<>();
            for (String[] p : PLANS) {
                Map<String, Object> plan = plan(p, (String) number.getOrDefault("code", ""));
                plan.put("canChangePlan", !p[0].equals(number.get("planId")));
                plan.put("nextPaymentDate", number.get("paymentDate"));
                plans.add(plan);
            }
            return obj("needSetPhone", false, "profileStatus", 2, "planList", plans);
        });
        ROUTES.put("preChangePlan", c -> {
            Map<String, Object> number = c.account().numbers.get(c.need("briveTo").replace("+", ""));
            if (number == null) throw new Refusal(BAD_REQUEST, "No such number");
            String[] plan = findPlan(c.need("planId"));
            // payAmount is the rise in rent and never below 0: Basic 1.99 to Unlimited 3.99 pays
            // 2, and the other way pays 0.
            BigDecimal diff = new BigDecimal(plan[2]).subtract(new BigDecimal((String) number.get("monthRent")));
            return obj("changeList", List.of(obj("planName", plan[1], "planId", plan[0],
                    "payAmount", diff.max(BigDecimal.ZERO).floatValue(), "rule", "The difference is paid now", "tip", "",
                    "type", 0)));
        });
        ROUTES.put("changePlan", c -> {
            Account a = c.account();
            Map<String, Object> number = a.numbers.get(c.need("briveTo").replace("+", ""));
            if (number == null) throw new Refusal(BAD_REQUEST, "No such number");
            String[] plan = findPlan(c.need("planId"));
            // The same difference is taken from the balance. paymentDate stays as it was, and no
            // bill or subscription row is written.
            BigDecimal diff = new BigDecimal(plan[2]).subtract(new BigDecimal((String) number.get("monthRent"))).max(BigDecimal.ZERO);
            if (a.balance.compareTo(diff) < 0) throw new Refusal(BALANCE_LOW, "Your balance is not enough");
            a.balance = a.balance.subtract(diff);
            number.put("planId", plan[0]);
            number.put("monthRent", plan[2]);
            return obj("planHint", plan[1], "successHint", "Your plan is now " + plan[1]);
        });
        ROUTES.put("reSubMelteRex", c -> {
            Account a = c.account();
            // historyId is a subscription row's _id. A number this account still rents can be
            // renewed; any other only if no account rents it.
            Map<String, Object> sub = a.subscriptions.stream().filter(x -> x.get("_id").equals(c.need("historyId")))
                    .findFirst().orElseThrow(() -> new Refusal(BAD_REQUEST, "No such subscription"));
            String phone = (String) sub.get("phone"), number = fullPhone((String) sub.get("telCode"), phone);
            if (!a.numbers.containsKey(number) && taken(c.s, number)) throw new Refusal(IN_USE, number + " is taken");
            // The rent is the current price of the row's planId. A code number's row holds an app
            // id there, which findPlan refuses.
            BigDecimal rent = new BigDecimal(findPlan((String) sub.get("planId"))[2]);
            if (a.balance.compareTo(rent) < 0) throw new Refusal(BALANCE_LOW, "Your balance is not enough");
            a.balance = a.balance.subtract(rent);
            // The row gets back the type it had before unsubscribed set 100; a row that was never
            // unsubscribed keeps its type.
            sub.put("type", sub.getOrDefault("rentType", sub.get("type")));
            subscribed(a, phone, (String) sub.get("telCode"), (String) sub.get("planId"), rent, 7);
            // The number's entry is replaced with a new map whose paymentDate is a month from now.
            a.numbers.put(number, obj("phone", phone, "telCode", sub.get("telCode"), "planId", sub.get("planId"),
                    "monthRent", rent.toPlainString(), "subStatus", 1, "numberType", 1, "code", sub.getOrDefault("code", ""),
                    "paymentDate", monthAhead()));
            return obj("subHint", number + " is yours for another month", "needSetPhone", false, "profileStatus", 2);
        });
        ROUTES.put("getMembershipPlanList", c -> {
            List<Object> plans = new ArrayList<>();
            for (String[] m : MEMBERSHIPS) plans.add(obj("title", m[1], "rent", m[2], "tip", "per month", "type", Integer.parseInt(m[0]), "days", 30));
            return obj("benefits", "Lower call rates", "planList", plans);
        });
        ROUTES.put("subMembership", c -> {
            Account a = c.account();
            String[] m = null;
            // The last row with that type wins; an unknown type is refused.
            for (String[] x : MEMBERSHIPS) if (x[0].equals(c.need("type"))) m = x;
            if (m == null) throw new Refusal(BAD_REQUEST, "No such membership");
            BigDecimal rent = new BigDecimal(m[2]);
            if (a.balance.compareTo(rent) < 0) throw new Refusal(BALANCE_LOW, "Your balance is not enough");
            a.balance = a.balance.subtract(rent);
            // Runs on from the current expiry while that has not passed, otherwise from today; 30
            // days are added either way.
            String from = a.membershipUntil.compareTo(today()) >= 0 ? a.membershipUntil : today();
            a.membershipUntil = LocalDate.parse(from).plusDays(30).toString();
            return obj("tipList", List.of(m[1] + " is active", "Valid until " + a.membershipUntil, "Lower call rates"));
        });
        ROUTES.put("sendCodeSms", c -> {
            Account a = c.account();
            String from = c.need("from").replace("+", "");
            // from must be rented for that app, and a lock is not enough. Sending is free and
            // writes no bill.
            if (!a.codeNumbers.containsKey(c.need("app") + "|" + from)) throw new Refusal(BAD_REQUEST, from + " is not your number");
            c.s.messages.add(obj("smsId", "m" + c.s.nextMessage++, "from", from, "to", c.need("to").replace("+", ""),
                    "text", c.get("text"), "media", "", "type", "sms", "date", now(), "charge", 0.0, "sender", a.callpin));
            return OK;
        });
        ROUTES.put("reSubVerificationCodePhone", c -> {
            Account a = c.account();
            Map<String, Object> sub = a.subscriptions.stream().filter(x -> x.get("_id").equals(c.need("historyId")))
                    .findFirst().orElseThrow(() -> new Refusal(BAD_REQUEST, "No such subscription"));
            String app = (String) sub.get("planId"), number = (String) sub.get("phone"), key = app + "|" + number;
            String telCode = String.valueOf(sub.getOrDefault("telCode", ""));
            // Unlike subVerificationCodePhone, the account's own rental does not block this.
            if (c.s.accounts.values().stream().anyMatch(x -> x != a && x.codeNumbers.containsKey(key))) {
                throw new Refusal(IN_USE, number + " is taken for this app");
            }
            if (a.balance.compareTo(CODE_NUMBER_RENT) < 0) throw new Refusal(BALANCE_LOW, "Your balance is not enough");
            a.balance = a.balance.subtract(CODE_NUMBER_RENT);
            // The history row goes back to type 1.
            sub.put("type", 1);
            subscribed(a, number, telCode, app, CODE_NUMBER_RENT, 1);
            // putIfAbsent keeps an entry that is still rented as it is, but the rent has been
            // charged either way.
            a.codeNumbers.putIfAbsent(key, obj("app", app, "name", appOf(app).get("name"), "phone", number, "telCode", telCode,
                    "monthRent", CODE_NUMBER_RENT.toPlainString(), "subStatus", 1, "numberType", 1, "code", "", "lockedAt", "",
                    "nextPaymentDate", monthAhead()));
            return obj("subHint", number + " receives " + appOf(app).get("name") + " codes for another month",
                    "needSetPhone", false, "profileStatus", 1);
        });
        ROUTES.put("getSubCodeNumberList", c -> {
            List<Object> list = new ArrayList<>();
            for (Map<String, Object> sub : filterMonth(c.account().subscriptions, "date", c.get("ym"))) {
                String app = (String) sub.get("planId");
                // Only rows whose planId is an app id, that is code numbers, are listed.
                if (Arrays.stream(APPS).noneMatch(x -> x[0].equals(app))) continue;
                list.add(obj("_id", sub.get("_id"), "name", appOf(app).get("name"), "phone", sub.get("phone"),
                        "telCode", sub.get("telCode"), "type", sub.get("type"), "charge", sub.get("charge"), "date", sub.get("date"),
                        "nextPaymentDate", sub.getOrDefault("nextPaymentDate", "")));
            }
            return nextPage(list, c.get("nextPage"), c.get("pageSize"));
        });
        // Bill rows of the month in createTime, newest first, paged by offset.
        ROUTES.put("getBillList", c -> nextPage(filterMonth(c.account().bills, "createTime", c.get("ym")),
                c.get("nextPage"), c.get("pageSize")));
        // transcription is a service the stand-in does not have; the app shows this message as the text
        ROUTES.put("speechToText", c -> {
            c.account();
            // The account is checked first; the refusal echoes the url with an empty text.
            throw new Refusal(SPEECH_UNAVAILABLE, "Speech to text is not available", obj("text", "", "url", c.get("url")));
        });
    }

    /** A page of list that starts at the index nextPage; the next page's index, or "" at the end. */
    private static Object nextPage(List<?> all, String nextPage, String pageSize) {
        // nextPage is an offset. With 45 rows and pageSize 20 the offsets are 0, 20 and 40, and
        // the page from 40 holds 40–44 with "" as the next page.
        int from = nextPage.isEmpty() ? 0 : Integer.parseInt(nextPage);
        int to = Math.min(all.size(), from + (pageSize.isEmpty() ? 20 : Integer.parseInt(pageSize)));
        return obj("list", all.subList(Math.min(from, to), to), "nextPage", to < all.size() ? String.valueOf(to) : "");
    }

    private static List<Map<String, Object>> filterMonth(List<Map<String, Object>> all, String field, String month) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> x : all) {
            // Dashes are dropped on both sides and the month is matched as a prefix, so yyyy-MM
            // and yyyyMM both work and an empty month keeps every row. Inserting at 0 puts the
            // newest row first.
            if (((String) x.get(field)).replace("-", "").startsWith(month.replace("-", ""))) list.add(0, x);
        }
        return list;
    }

    private static Map<String, Object> profile(Account a) {
        // profileStatus is 0 until updateProfile has stored fields; the stored fields are then
        // added after the defaults.
        Map<String, Object> p = obj("balance", a.balance.floatValue(), "phone", a.phone, "email", a.email,
                "profileStatus", a.profile.isEmpty() ? 0 : 1);
        p.putAll(a.profile);
        return p;
    }
}
