/*
 * Stand-in for the app's API server ("sdm-api-prod"), which can't be had here: a small HTTP server on
 * loopback that implements every endpoint the app's request classes (core/requests) call, on in-memory
 * state seeded from seed.json beside this file. It also serves the pharmacy JSON, the pages the config
 * hands the app (FormDesk, PharmacyRequestURL), images, and an outbox of the e-mails it "sends"; and, under
 * /maps/api/, the address look-up service the app asks for places and positions (Google's, which can't be
 * had either), answered from the stores' addresses. The app reaches that part through the settings
 * sdm.places.url and joomo.geocoding.url (system properties), which point it at this server.
 * Start it alone with: mvn -q compile exec:java -Dexec.mainClass=sdmapi.SdmApiServer
 */
package sdmapi;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.function.Function;

import javax.imageio.ImageIO;

public class SdmApiServer {

    public static final int DEFAULT_PORT = 8780;
    public static final String API_PATH = "/sdm-api-prod/";
    /** The address look-up service (place autocompletion and geocoding), answered from the stores' addresses. */
    public static final String MAPS_PATH = "/maps/api/";

    static final String OK = "1000000";
    static final String IDENTITY_VERIFIED = "3001";
    static final String SESSION_INVALID = "4010001";
    static final String WRONG_PASSWORD = "4012001";
    static final String IDENTITY_NOT_VERIFIED = "4012002";
    static final String CARD_NOT_FOUND = "4040001";
    static final String COUPON_NOT_FOUND = "4040002";
    static final String STORE_NOT_FOUND = "4040003";
    static final String OFFER_NOT_FOUND = "4040004";
    static final String CARD_NOT_ACTIVATED = "4002001";
    static final String TOKEN_INVALID = "4002002";
    static final String INSUFFICIENT_POINTS = "4002003";
    static final String INVALID_AMOUNT = "4002004";
    static final String INVALID_RECIPIENT = "4002005";
    static final String NO_EMAIL_ON_FILE = "4002006";
    static final String PROMO_CODE_INVALID = "4043009";
    static final String ACCOUNT_LOCKED = "4302011";
    static final String COUPON_ALREADY_LOADED = "4100";
    static final String COUPON_EXPIRED = "9005";
    static final String COUPON_UNAVAILABLE = "9999";
    static final String L2C_ACCOUNT_NOT_ACTIVATED = "4292012";

    private static final int MAX_ATTEMPTS = 5;
    private static final int PAGE_SIZE = 20;

    private final HttpServer server;
    private final String baseUrl;
    private final JsonObject seed;
    private final Map<String, JsonObject> cards = new LinkedHashMap<>();
    private final Map<String, JsonObject> coupons = new LinkedHashMap<>();
    private final Map<String, JsonObject> offers = new LinkedHashMap<>();
    private final Map<String, String> sessions = new HashMap<>();
    private final Map<String, String> identityTokens = new HashMap<>();
    private final List<JsonObject> outbox = new ArrayList<>();
    private final Map<String, Function<JsonObject, JsonObject>> endpoints = new HashMap<>();

    public static void main(String[] args) throws IOException {
        SdmApiServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
        System.out.println("SDM API stand-in listening at " + server.getBaseUrl());
    }

    public static SdmApiServer start(int port) throws IOException {
        SdmApiServer stub = new SdmApiServer(port);
        stub.server.start();
        return stub;
    }

    private SdmApiServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        baseUrl = "http://localhost:" + server.getAddress().getPort() + API_PATH;
        seed = JsonParser.parseReader(new InputStreamReader(
                SdmApiServer.class.getResourceAsStream("seed.json"), StandardCharsets.UTF_8)).getAsJsonObject();
        for (JsonElement card : seed.getAsJsonArray("cards")) {
            cards.put(string(card.getAsJsonObject(), "CardNumber"), withLists(card.getAsJsonObject()));
        }
        for (JsonElement coupon : seed.getAsJsonArray("coupons")) {
            coupons.put(string(coupon.getAsJsonObject(), "CouponId"), materialize(coupon.getAsJsonObject()));
        }
        for (JsonElement offer : seed.getAsJsonArray("offers")) {
            offers.put(string(offer.getAsJsonObject(), "OfferId"), materialize(offer.getAsJsonObject()));
        }
        registerEndpoints();
        server.createContext("/", this::handle);
    }

    public void stop() {
        server.stop(0);
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** The e-mails sent so far (To, Subject, Link), newest last. */
    public synchronized List<JsonObject> getOutbox() {
        return new ArrayList<>(outbox);
    }

    /** Sets a key of the configuration the app downloads, as the service's operators do. */
    public synchronized void setConfig(String key, String value) {
        seed.getAsJsonObject("config").addProperty(key, value);
    }

    /** The point balance of a card, as the service holds it. */
    public synchronized int getPoints(String cardNumber) {
        return cards.get(cardNumber).get("Points").getAsInt();
    }

    /** The ids of the coupons loaded to a card, as the service holds them. */
    public synchronized List<String> getClipped(String cardNumber) {
        List<String> ids = new ArrayList<>();
        for (JsonElement id : cards.get(cardNumber).getAsJsonArray("Clipped")) {
            ids.add(id.getAsString());
        }
        return ids;
    }

    private void registerEndpoints() {
        endpoints.put("application/v1/get-app-config", this::getAppConfig);
        endpoints.put("application/v1/charity-list", this::charityList);
        endpoints.put("customer/v1/check-card", this::checkCard);
        endpoints.put("customer/v1/login", this::login);
        endpoints.put("customer/v1/forgot-password", this::forgotPassword);
        endpoints.put("customer/v1/validate-identity-token", this::validateIdentityToken);
        endpoints.put("customer/v1/set-password", this::setPassword);
        endpoints.put("customer/v1/verify-identity", this::verifyIdentity);
        endpoints.put("customer/v1/validate-identity-and-get-profile", this::validateIdentityAndGetProfile);
        endpoints.put("customer/v1/activate-account", this::activateAccount);
        endpoints.put("customer/v1/activate-by-email", this::activateByEmail);
        endpoints.put("customer/v1/get-profile", this::getProfile);
        endpoints.put("customer/v1/update-profile", this::updateProfile);
        endpoints.put("customer/v1/update-card-type", this::updateCardType);
        endpoints.put("customer/v1/get-points-value", this::getPointsValue);
        endpoints.put("customer/v1/get-transaction-history", this::getTransactionHistory);
        endpoints.put("customer/v1/transfer-points", body -> transferPoints(body, false));
        endpoints.put("customer/v1/donate-points", body -> transferPoints(body, true));
        endpoints.put("customer/v1/create-profile", this::createProfile);
        endpoints.put("customer/v1/vib-registration", this::vibRegistration);
        endpoints.put("customer/v1/get-vib-subscriptions", this::getVibSubscriptions);
        endpoints.put("coupons/v1/coupon-list", body -> couponList(body, false));
        endpoints.put("coupons/v1/exclusive", body -> couponList(body, true));
        endpoints.put("coupons/v1/add-coupons", this::addCoupons);
        endpoints.put("coupons/v1/add-coupons-publicly", this::addCouponsPublicly);
        endpoints.put("coupons/v1/delete-coupons", this::deleteCoupons);
        endpoints.put("coupons/v1/clipped", this::clipped);
        endpoints.put("coupons/v1/redeemed", this::redeemed);
        endpoints.put("home/v1/get-data", this::homeData);
        endpoints.put("home/v1/slide-content", this::slideContent);
        endpoints.put("tprs/v1/list-by-category", this::listByCategory);
        endpoints.put("tprs/v2/list-by-flyer-pages", this::listByFlyerPages);
        endpoints.put("tprs/v1/get-offer-details", this::offerDetails);
        endpoints.put("massoffers/v1/list", this::massOfferList);
        endpoints.put("massoffers/v1/details", this::massOfferDetails);
        endpoints.put("stores/v1/search", this::storeSearch);
        endpoints.put("stores/v1/get-closest-store", this::closestStore);
        endpoints.put("stores/v1/details", this::storeDetails);
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if (path.startsWith(MAPS_PATH)) {
                JsonObject answer;
                synchronized (this) {
                    answer = lookUpAddress(path.substring(MAPS_PATH.length()), query(exchange.getRequestURI().getRawQuery()));
                }
                send(exchange, 200, "application/json; charset=UTF-8", answer.toString().getBytes(StandardCharsets.UTF_8));
                return;
            }
            if (!path.startsWith(API_PATH)) {
                send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                return;
            }
            String name = path.substring(API_PATH.length());
            Function<JsonObject, JsonObject> endpoint = endpoints.get(name);
            if (endpoint != null) {
                String text = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                JsonObject body = text.trim().isEmpty() ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject();
                JsonObject answer;
                synchronized (this) {
                    answer = endpoint.apply(body);
                }
                send(exchange, 200, "application/json; charset=UTF-8", answer.toString().getBytes(StandardCharsets.UTF_8));
            } else if (name.startsWith("pharmacy/pharma") && name.endsWith(".json")) {
                JsonElement json = seed.getAsJsonObject("pharma").get(name.endsWith("-fr.json") ? "FR" : "EN");
                send(exchange, 200, "application/json; charset=UTF-8", json.toString().getBytes(StandardCharsets.UTF_8));
            } else if (name.startsWith("pages/") && name.endsWith("/finishedRefill.html")) {
                Map<String, String> form = query(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                String page;
                synchronized (this) {
                    page = refill(form);
                }
                send(exchange, 200, "text/html; charset=UTF-8", page.getBytes(StandardCharsets.UTF_8));
            } else if (name.equals("pages/error_help.html")) {
                String page = "<html><body><p id='problemDetail'>Prescription " + query(exchange.getRequestURI().getRawQuery()).get("presid")
                        + " can't be refilled online. Please call your pharmacy.</p></body></html>";
                send(exchange, 200, "text/html; charset=UTF-8", page.getBytes(StandardCharsets.UTF_8));
            } else if (name.startsWith("pages/") && seed.getAsJsonObject("pages").has(name.substring(6))) {
                String page = string(seed.getAsJsonObject("pages"), name.substring(6)).replace("{base}", baseUrl);
                send(exchange, 200, "text/html; charset=UTF-8", page.getBytes(StandardCharsets.UTF_8));
            } else if (name.startsWith("images/")) {
                send(exchange, 200, "image/png", image(name));
            } else if (name.equals("outbox")) {
                JsonArray mails = new JsonArray();
                getOutbox().forEach(mails::add);
                send(exchange, 200, "application/json; charset=UTF-8", mails.toString().getBytes(StandardCharsets.UTF_8));
            } else {
                send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            send(exchange, 400, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] data) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, data.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(data);
        }
    }

    private static byte[] image(String name) throws IOException {
        BufferedImage image = new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB);
        int color = name.hashCode() & 0xFFFFFF;
        for (int x = 0; x < 4; x++) {
            for (int y = 0; y < 4; y++) {
                image.setRGB(x, y, color);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    // ---------------------------------------------------------------- answers

    private static JsonObject ok(String msgCode) {
        JsonObject state = new JsonObject();
        state.addProperty("ResponseCode", "OK");
        state.addProperty("MsgCode", msgCode);
        state.addProperty("ResponseTimeStamp", format(new Date()));
        JsonObject answer = new JsonObject();
        answer.add("ResponseState", state);
        return answer;
    }

    private static JsonObject ok() {
        return ok(OK);
    }

    private static JsonObject error(String msgCode) {
        JsonObject answer = ok(msgCode);
        answer.getAsJsonObject("ResponseState").addProperty("ResponseCode", "ERROR");
        return answer;
    }

    private JsonObject session(JsonObject body) {
        String card = sessions.get(string(body, "AuthToken"));
        return card == null ? null : cards.get(card);
    }

    private String newSession(JsonObject card) {
        String token = UUID.randomUUID().toString();
        sessions.put(token, string(card, "CardNumber"));
        return token;
    }

    private String newIdentityToken(JsonObject card) {
        String token = UUID.randomUUID().toString().replace("-", "");
        identityTokens.put(token, string(card, "CardNumber"));
        return token;
    }

    private void sendMail(JsonObject card, String subject, String link) {
        JsonObject mail = new JsonObject();
        mail.addProperty("To", string(card, "Email"));
        mail.addProperty("Subject", subject);
        mail.addProperty("Link", link);
        outbox.add(mail);
    }

    // ---------------------------------------------------------------- application

    private JsonObject getAppConfig(JsonObject body) {
        JsonObject answer = ok();
        JsonArray config = new JsonArray();
        for (Map.Entry<String, JsonElement> entry : seed.getAsJsonObject("config").entrySet()) {
            JsonObject item = new JsonObject();
            item.addProperty("Key", entry.getKey());
            item.addProperty("Value", entry.getValue().getAsString().replace("{base}", baseUrl));
            config.add(item);
        }
        answer.add("CoreConfig", config);
        JsonArray codes = new JsonArray();
        for (Map.Entry<String, JsonElement> entry : seed.getAsJsonObject("responseCodes").entrySet()) {
            JsonObject code = new JsonObject();
            code.addProperty("Code", entry.getKey());
            code.add("Desc", entry.getValue());
            codes.add(code);
        }
        answer.add("ResponseCodeList", codes);
        JsonObject pharmacy = new JsonObject();
        pharmacy.addProperty("CacheType", "Pharmacy_Json");
        pharmacy.addProperty("UpdatedOn", string(seed.getAsJsonObject("pharma"), "UpdatedOn"));
        JsonArray cache = new JsonArray();
        cache.add(pharmacy);
        answer.add("CacheSettings", cache);
        JsonArray domains = new JsonArray();
        domains.add("localhost");
        answer.add("SafeDomains", domains);
        return answer;
    }

    private JsonObject charityList(JsonObject body) {
        JsonObject answer = ok();
        JsonArray list = new JsonArray();
        for (JsonObject card : cards.values()) {
            if (bool(card, "Charity")) {
                JsonObject charity = new JsonObject();
                charity.addProperty("Name", string(card, "Name"));
                charity.addProperty("CardNumber", string(card, "CardNumber"));
                list.add(charity);
            }
        }
        answer.add("CharityList", list);
        return answer;
    }

    // ---------------------------------------------------------------- customer

    private JsonObject checkCard(JsonObject body) {
        JsonObject card = cards.get(string(body, "CardNumber"));
        if (card == null || bool(card, "Charity")) {
            return error(CARD_NOT_FOUND);
        }
        JsonObject answer = ok();
        answer.addProperty("CardNumber", string(card, "CardNumber"));
        answer.addProperty("CardActivated", bool(card, "Activated"));
        answer.add("AvailableActivationData", activationData(card));
        return answer;
    }

    private JsonObject activationData(JsonObject card) {
        JsonObject data = new JsonObject();
        data.addProperty("Email", string(card, "Email"));
        data.addProperty("EmailAddress", card.has("Email"));
        data.addProperty("PostalCode", card.has("PostalCode"));
        data.addProperty("DateOfBirth", card.has("DateOfBirth"));
        data.addProperty("SecurityHint", card.has("SecurityHint"));
        return data;
    }

    private JsonObject login(JsonObject body) {
        JsonObject card = cards.get(string(body, "CardNumber"));
        if (card == null || bool(card, "Charity")) {
            return error(CARD_NOT_FOUND);
        }
        if (!bool(card, "Activated")) {
            return error(CARD_NOT_ACTIVATED);
        }
        int failed = integer(card, "FailedLogins");
        if (failed >= MAX_ATTEMPTS) {
            return error(ACCOUNT_LOCKED);
        }
        if (!string(card, "Password").equals(string(body, "Password"))) {
            card.addProperty("FailedLogins", ++failed);
            JsonObject answer = error(failed >= MAX_ATTEMPTS ? ACCOUNT_LOCKED : WRONG_PASSWORD);
            answer.addProperty("RemainingAttempts", MAX_ATTEMPTS - failed);
            return answer;
        }
        card.addProperty("FailedLogins", 0);
        JsonObject answer = ok();
        answer.addProperty("AuthToken", newSession(card));
        answer.addProperty("CardNumber", string(card, "CardNumber"));
        answer.addProperty("SecuredCardNumber", string(card, "SecureCardNumber"));
        answer.addProperty("CardActivated", true);
        answer.addProperty("RemainingAttempts", MAX_ATTEMPTS);
        answer.add("ProfileInfo", profileInfo(card));
        return answer;
    }

    private JsonObject forgotPassword(JsonObject body) {
        JsonObject card = cards.get(string(body, "CardNumber"));
        if (card == null || bool(card, "Charity")) {
            return error(CARD_NOT_FOUND);
        }
        if (!card.has("Email")) {
            return error(NO_EMAIL_ON_FILE);
        }
        sendMail(card, "Reset your password", baseUrl + "reset-password/" + newIdentityToken(card));
        JsonObject answer = ok();
        answer.addProperty("Email", string(card, "Email"));
        return answer;
    }

    private JsonObject validateIdentityToken(JsonObject body) {
        String cardNumber = identityTokens.get(string(body, "IdentityToken"));
        if (cardNumber == null) {
            return error(TOKEN_INVALID);
        }
        JsonObject answer = ok();
        answer.addProperty("CardNumber", cardNumber);
        answer.addProperty("IdentityToken", string(body, "IdentityToken"));
        return answer;
    }

    private JsonObject setPassword(JsonObject body) {
        String cardNumber = identityTokens.remove(string(body, "IdentityToken"));
        if (cardNumber == null) {
            return error(TOKEN_INVALID);
        }
        JsonObject card = cards.get(cardNumber);
        card.addProperty("Password", string(body, "Password"));
        card.addProperty("Activated", true);
        card.addProperty("FailedLogins", 0);
        JsonObject answer = ok();
        answer.addProperty("AuthToken", newSession(card));
        answer.addProperty("CardNumber", cardNumber);
        return answer;
    }

    private JsonObject verifyIdentity(JsonObject body) {
        JsonObject card = cards.get(string(body, "CardNumber"));
        if (card == null || bool(card, "Charity")) {
            return error(CARD_NOT_FOUND);
        }
        int failed = integer(card, "FailedVerifications");
        if (failed >= MAX_ATTEMPTS) {
            return error(ACCOUNT_LOCKED);
        }
        boolean verified = same(normalizePostalCode(string(body, "PostalCode")), normalizePostalCode(string(card, "PostalCode")))
                || same(day(string(body, "DateOfBirth")), day(string(card, "DateOfBirth")))
                || (body.has("SecurityHint") && string(body, "SecurityHint").equalsIgnoreCase(string(card, "SecurityHint")));
        if (!verified) {
            card.addProperty("FailedVerifications", ++failed);
            JsonObject answer = error(failed >= MAX_ATTEMPTS ? ACCOUNT_LOCKED : IDENTITY_NOT_VERIFIED);
            answer.addProperty("RemainingAttempts", MAX_ATTEMPTS - failed);
            return answer;
        }
        card.addProperty("FailedVerifications", 0);
        JsonObject answer = ok(IDENTITY_VERIFIED);
        answer.addProperty("IdentityToken", newIdentityToken(card));
        answer.addProperty("CardNumber", string(card, "CardNumber"));
        answer.add("ProfileInfo", profileInfo(card));
        return answer;
    }

    private JsonObject validateIdentityAndGetProfile(JsonObject body) {
        String cardNumber = identityTokens.get(string(body, "IdentityToken"));
        if (cardNumber == null) {
            return error(TOKEN_INVALID);
        }
        JsonObject answer = ok();
        answer.addProperty("CardNumber", cardNumber);
        answer.add("ProfileInfo", profileInfo(cards.get(cardNumber)));
        return answer;
    }

    private JsonObject activateAccount(JsonObject body) {
        String cardNumber = identityTokens.get(string(body, "IdentityToken"));
        if (cardNumber == null) {
            return error(TOKEN_INVALID);
        }
        String promo = string(body, "PromoCode");
        if (promo != null && !promo.isEmpty() && !contains(seed.getAsJsonArray("promoCodes"), promo)) {
            return error(PROMO_CODE_INVALID);
        }
        identityTokens.remove(string(body, "IdentityToken"));
        JsonObject card = cards.get(cardNumber);
        storeProfile(card, body);
        card.addProperty("Activated", true);
        JsonObject answer = ok();
        answer.addProperty("AuthToken", newSession(card));
        answer.addProperty("CardNumber", cardNumber);
        answer.add("ProfileInfo", profileInfo(card));
        return answer;
    }

    private JsonObject activateByEmail(JsonObject body) {
        JsonObject card = cards.get(string(body, "CardNumber"));
        if (card == null || bool(card, "Charity")) {
            return error(CARD_NOT_FOUND);
        }
        if (!card.has("Email")) {
            return error(NO_EMAIL_ON_FILE);
        }
        sendMail(card, "Activate your account", baseUrl + "activate/" + newIdentityToken(card));
        JsonObject answer = ok();
        answer.addProperty("Email", string(card, "Email"));
        return answer;
    }

    private JsonObject createProfile(JsonObject body) {
        String cardNumber;
        do {
            cardNumber = String.valueOf(100000000 + (int) (Math.random() * 899999999));
        } while (cards.containsKey(cardNumber));
        JsonObject card = new JsonObject();
        card.addProperty("CardNumber", cardNumber);
        card.addProperty("SecureCardNumber", UUID.randomUUID().toString().replace("-", ""));
        card.addProperty("Points", 0);
        card.add("Profile", new JsonObject());
        withLists(card);
        storeProfile(card, body);
        card.addProperty("Activated", true);
        cards.put(cardNumber, card);
        JsonObject answer = ok();
        answer.addProperty("AuthToken", newSession(card));
        answer.addProperty("CardNumber", cardNumber);
        return answer;
    }

    // ---------------------------------------------------------------- address look-up

    private static Map<String, String> query(String raw) {
        Map<String, String> parameters = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int at = pair.indexOf('=');
                if (at > 0) {
                    parameters.put(pair.substring(0, at), URLDecoder.decode(pair.substring(at + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return parameters;
    }

    private static String addressOf(JsonObject store) {
        return string(store, "Address") + ", " + string(store, "City") + ", " + string(store, "Province");
    }

    /**
     * place/autocomplete/json?input=: the stores' addresses that contain the input (street, city or postal
     * code); geocode/json?address=: the position of the store at that address.
     */
    private JsonObject lookUpAddress(String service, Map<String, String> parameters) {
        // No API key is looked at here. Google's Places and Geocoding web services answer
        // REQUEST_DENIED to a request without a valid key.
        JsonObject answer = new JsonObject();
        if (service.equals("place/autocomplete/json")) {
            // An empty or missing input gives ZERO_RESULTS here, whereas Google's autocomplete
            // answers INVALID_REQUEST when input is missing. Google also predicts from all places,
            // not only from the stores listed in the seed.
            String input = parameters.getOrDefault("input", "").trim().toLowerCase(Locale.ROOT);
            JsonArray predictions = new JsonArray();
            for (JsonElement element : seed.getAsJsonArray("stores")) {
                JsonObject store = element.getAsJsonObject();
                String full = addressOf(store) + " " + string(store, "PostalCode");
                if (!input.isEmpty() && full.toLowerCase(Locale.ROOT).contains(input)) {
                    // Predictions carry only description and reference, and reference is the
                    // store's id. Google's predictions also hold place_id, terms, types and
                    // matched_substrings, and their reference is an opaque token.
                    JsonObject prediction = new JsonObject();
                    prediction.addProperty("description", addressOf(store) + ", Canada");
                    prediction.addProperty("reference", string(store, "StoreId"));
                    predictions.add(prediction);
                }
            }
            answer.add("predictions", predictions);
            answer.addProperty("status", predictions.size() > 0 ? "OK" : "ZERO_RESULTS");
        } else if (service.equals("geocode/json")) {
            String address = parameters.getOrDefault("address", "").trim().toLowerCase(Locale.ROOT);
            JsonArray results = new JsonArray();
            for (JsonElement element : seed.getAsJsonArray("stores")) {
                JsonObject store = element.getAsJsonObject();
                // Only a store whose address starts with the text (case ignored) is found. Any
                // other address, or a store's address written another way, gives ZERO_RESULTS,
                // where Google geocodes any address it knows. An empty address also gives
                // ZERO_RESULTS, where Google answers INVALID_REQUEST to a missing one.
                if (!address.isEmpty() && addressOf(store).toLowerCase(Locale.ROOT).startsWith(address)) {
                    JsonObject location = new JsonObject();
                    location.add("lat", store.get("Latitude"));
                    location.add("lng", store.get("Longitude"));
                    JsonObject geometry = new JsonObject();
                    geometry.add("location", location);
                    // A result holds only formatted_address and geometry.location. Google's
                    // results also carry address_components, place_id, types, and the geometry's
                    // location_type and viewport.
                    JsonObject result = new JsonObject();
                    result.addProperty("formatted_address", addressOf(store));
                    result.add("geometry", geometry);
                    results.add(result);
                }
            }
            answer.add("results", results);
            answer.addProperty("status", results.size() > 0 ? "OK" : "ZERO_RESULTS");
        } else {
            answer.addProperty("status", "INVALID_REQUEST");
        }
        return answer;
    }

    /** A card's coupons clipped and redeemed and its transactions, empty when it has none yet. */
    private static JsonObject withLists(JsonObject card) {
        for (String list : new String[] {"Clipped", "Redeemed", "Transactions"}) {
            if (!card.has(list)) {
                card.add(list, new JsonArray());
            }
        }
        return card;
    }

    private JsonObject getProfile(JsonObject body) {
        JsonObject card = session(body);
        if (card == null) {
            return error(SESSION_INVALID);
        }
        JsonObject answer = ok();
        answer.add("ProfileInfo", profileInfo(card));
        return answer;
    }

    private JsonObject updateProfile(JsonObject body) {
        JsonObject card = session(body);
        if (card == null) {
            return error(SESSION_INVALID);
        }
        storeProfile(card, body);
        return ok();
    }

    private JsonObject updateCardType(JsonObject body) {
        JsonObject card = session(body);
        if (card == null) {
            return error(SESSION_INVALID);
        }
        card.getAsJsonObject("Profile").addProperty("PhysicalCard", bool(body, "PhysicalCard"));
        return ok();
    }

    /** Keeps what a profile update, an activation or a sign-up sends; a password only when one is given. */
    private void storeProfile(JsonObject card, JsonObject sent) {
        JsonObject profile = card.getAsJsonObject("Profile");
        for (String key : new String[] {"Name", "Address", "Telephone", "PersonalInformation", "LanguagePreference",
                "DigitalNotifications", "PhysicalCard"}) {
            if (sent.has(key) && !sent.get(key).isJsonNull()) {
                profile.add(key, sent.get(key));
            }
        }
        if (sent.has("Email") && !sent.get("Email").isJsonNull()) {
            card.add("Email", sent.get("Email"));
        }
        String password = string(sent, "Password");
        if (password != null && !password.isEmpty()) {
            card.addProperty("Password", password);
        }
        if (sent.has("PersonalInformation") && sent.getAsJsonObject("PersonalInformation").has("DateOfBirth")) {
            card.add("DateOfBirth", sent.getAsJsonObject("PersonalInformation").get("DateOfBirth"));
        }
        if (sent.has("Address") && sent.getAsJsonObject("Address").has("PostalCode")) {
            card.add("PostalCode", sent.getAsJsonObject("Address").get("PostalCode"));
        }
    }

    private JsonObject profileInfo(JsonObject card) {
        JsonObject profile = card.getAsJsonObject("Profile").deepCopy();
        profile.addProperty("Email", string(card, "Email"));
        profile.addProperty("TotalPoints", String.valueOf(integer(card, "Points")));
        profile.addProperty("PointsValue", String.valueOf(pointValue(integer(card, "Points"))));
        return profile;
    }

    private int pointValue(int points) {
        int value = 0;
        for (JsonElement tier : seed.getAsJsonArray("redemptionTiers")) {
            if (points >= integer(tier.getAsJsonObject(), "Points")) {
                value = integer(tier.getAsJsonObject(), "Dollars");
            }
        }
        return value;
    }

    private JsonObject getPointsValue(JsonObject body) {
        JsonObject card = session(body);
        if (card == null) {
            return error(SESSION_INVALID);
        }
        JsonObject answer = ok();
        answer.addProperty("PointBalance", integer(card, "Points"));
        answer.addProperty("PointValue", pointValue(integer(card, "Points")));
        answer.addProperty("TotalClippedCoupons", clippedCoupons(card).size());
        return answer;
    }

    private JsonObject getTransactionHistory(JsonObject body) {
        JsonObject card = session(body);
        if (card == null) {
            return error(SESSION_INVALID);
        }
        JsonObject answer = ok();
        JsonArray list = new JsonArray();
        if (card.has("Transactions")) {
            for (JsonElement transaction : card.getAsJsonArray("Transactions")) {
                list.add(materialize(transaction.getAsJsonObject()));
            }
        }
        answer.add("TransactionList", list);
        return answer;
    }

    private JsonObject transferPoints(JsonObject body, boolean donation) {
        JsonObject card = session(body);
        if (card == null) {
            return error(SESSION_INVALID);
        }
        int amount = integer(body, "PointsTransfered");
        if (amount <= 0) {
            return error(INVALID_AMOUNT);
        }
        JsonObject recipient = cards.get(string(body, "TransferTo"));
        if (recipient == null) {
            return error(CARD_NOT_FOUND);
        }
        if (recipient == card || donation != bool(recipient, "Charity")) {
            return error(INVALID_RECIPIENT);
        }
        if (amount > integer(card, "Points")) {
            return error(INSUFFICIENT_POINTS);
        }
        card.addProperty("Points", integer(card, "Points") - amount);
        recipient.addProperty("Points", integer(recipient, "Points") + amount);
        String type = donation ? "Donation" : "Transfer";
        addTransaction(card, type, type + " to " + label(recipient), amount, 0);
        addTransaction(recipient, type, type + " from " + string(card, "CardNumber"), 0, amount);
        JsonObject answer = ok();
        answer.addProperty("PointBalance", integer(card, "Points"));
        return answer;
    }

    private static String label(JsonObject card) {
        return card.has("Name") ? string(card, "Name") : string(card, "CardNumber");
    }

    private static void addTransaction(JsonObject card, String type, String heading, int redeemed, int awarded) {
        if (!card.has("Transactions")) {
            card.add("Transactions", new JsonArray());
        }
        JsonObject transaction = new JsonObject();
        transaction.addProperty("TransactionID", UUID.randomUUID().toString());
        transaction.addProperty("TransactionType", type);
        transaction.addProperty("TransactionDate", format(new Date()));
        transaction.addProperty("TotalPointsRedeemed", String.valueOf(redeemed));
        transaction.addProperty("TotalPointsAwarded", String.valueOf(awarded));
        transaction.addProperty("TransactionHeading", heading);
        transaction.addProperty("StoreName", "Online");
        JsonObject purchase = new JsonObject();
        purchase.addProperty("Amount", "0.00");
        purchase.addProperty("Currency", "CAD");
        transaction.add("PurchaseAmount", purchase);
        card.getAsJsonArray("Transactions").add(transaction);
    }

    private JsonObject vibRegistration(JsonObject body) {
        JsonObject card = session(body);
        if (card == null) {
            return error(SESSION_INVALID);
        }
        JsonObject vib = new JsonObject();
        vib.add("ChildInfo", body.has("ChildInfo") ? body.get("ChildInfo") : new JsonArray());
        vib.add("Relation", body.get("Relation"));
        vib.add("Referred", body.get("Referred"));
        card.add("Vib", vib);
        return ok();
    }

    private JsonObject getVibSubscriptions(JsonObject body) {
        JsonObject card = session(body);
        if (card == null) {
            return error(SESSION_INVALID);
        }
        JsonObject answer = ok();
        if (card.has("Vib")) {
            card.getAsJsonObject("Vib").entrySet().forEach(entry -> answer.add(entry.getKey(), entry.getValue()));
        }
        answer.add("RelationList", seed.getAsJsonObject("vib").get("RelationList"));
        answer.add("ReferralList", seed.getAsJsonObject("vib").get("ReferralList"));
        return answer;
    }

    // ---------------------------------------------------------------- coupons

    private boolean availableTo(JsonObject coupon, JsonObject card) {
        return !coupon.has("PersonalizedFor") || contains(coupon.getAsJsonArray("PersonalizedFor"), string(card, "CardNumber"));
    }

    private static boolean expired(JsonObject coupon) {
        return parse(string(coupon, "EndDate")).before(new Date());
    }

    private JsonObject couponView(JsonObject coupon, JsonObject card) {
        JsonObject view = coupon.deepCopy();
        view.remove("PersonalizedFor");
        view.addProperty("Personalized", coupon.has("PersonalizedFor"));
        view.addProperty("Clipped", contains(card.getAsJsonArray("Clipped"), string(coupon, "CouponId")));
        view.addProperty("Expired", expired(coupon));
        return view;
    }

    private List<JsonObject> clippedCoupons(JsonObject card) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement id : card.getAsJsonArray("Clipped")) {
            JsonObject coupon = coupons.get(id.getAsString());
            if (coupon != null && !expired(coupon)) {
                list.add(coupon);
            }
        }
        return list;
    }

    private JsonObject couponList(JsonObject body, boolean personalizedOnly) {
        JsonObject card = session(body);
        if (card == null) {
            return error(SESSION_INVALID);
        }
        JsonArray list = new JsonArray();
        float already = 0;
        float possible = 0;
        for (JsonObject coupon : coupons.values()) {
            if (!availableTo(coupon, card) || expired(coupon) || (personalizedOnly && !coupon.has("PersonalizedFor"))) {
                continue;
            }
            JsonObject view = couponView(coupon, card);
            if (bool(view, "Clipped")) {
                already += coupon.get("CouponValue").getAsFloat();
            } else {
                possible += coupon.get("CouponValue").getAsFloat();
            }
            list.add(view);
        }
        JsonObject answer = ok();
        answer.add("CouponList", list);
        answer.addProperty("AlreadySaving", already);
        answer.addProperty("PossibleSaving", possible);
        answer.addProperty("TPRsAvaiable", !offers.isEmpty());
        answer.addProperty("DollarValue", pointValue(integer(card, "Points")));
        answer.addProperty("PointValue", integer(card, "Points"));
        return answer;
    }

    private JsonObject addCoupons(JsonObject body) {
        JsonObject card = session(body);
        if (card == null) {
            return error(SESSION_INVALID);
        }
        List<String> ids = ids(body.get("CouponIds"));
        for (String id : ids) {
            JsonObject coupon = coupons.get(id);
            if (coupon == null || !availableTo(coupon, card)) {
                return error(COUPON_NOT_FOUND);
            }
            if (expired(coupon)) {
                return error(COUPON_EXPIRED);
            }
        }
        for (String id : ids) {
            if (!contains(card.getAsJsonArray("Clipped"), id)) {
                card.getAsJsonArray("Clipped").add(id);
            }
        }
        return ok();
    }

    private JsonObject deleteCoupons(JsonObject body) {
        JsonObject card = session(body);
        if (card == null) {
            return error(SESSION_INVALID);
        }
        List<String> ids = ids(body.get("CouponIds"));
        for (String id : ids) {
            if (!coupons.containsKey(id)) {
                return error(COUPON_NOT_FOUND);
            }
        }
        JsonArray kept = new JsonArray();
        for (JsonElement id : card.getAsJsonArray("Clipped")) {
            if (!ids.contains(id.getAsString())) {
                kept.add(id);
            }
        }
        card.add("Clipped", kept);
        return ok();
    }

    private JsonObject addCouponsPublicly(JsonObject body) {
        String secure = string(body, "SecureCardNumberToL2C");
        JsonObject card = null;
        for (JsonObject candidate : cards.values()) {
            if (same(secure, string(candidate, "SecureCardNumber"))
                    || (!bool(body, "IsCardNumberSecureL2C") && same(secure, string(candidate, "CardNumber")))) {
                card = candidate;
            }
        }
        if (card == null) {
            card = cards.get(string(body, "AppCardNumber"));
        }
        if (card == null) {
            return error(CARD_NOT_FOUND);
        }
        JsonObject coupon = coupons.get(string(body, "CouponIds"));
        if (coupon == null || !availableTo(coupon, card)) {
            return error(COUPON_UNAVAILABLE);
        }
        if (expired(coupon)) {
            return error(COUPON_EXPIRED);
        }
        if (!bool(card, "Activated")) {
            JsonObject answer = error(L2C_ACCOUNT_NOT_ACTIVATED);
            answer.addProperty("MaskedCardNumber", "******" + string(card, "CardNumber").substring(6));
            answer.add("AvailableActivationData", activationData(card));
            return answer;
        }
        boolean already = contains(card.getAsJsonArray("Clipped"), string(coupon, "CouponId"));
        if (!already) {
            card.getAsJsonArray("Clipped").add(string(coupon, "CouponId"));
        }
        JsonObject answer = already ? error(COUPON_ALREADY_LOADED) : ok();
        JsonArray list = new JsonArray();
        list.add(couponView(coupon, card));
        answer.add("CouponList", list);
        return answer;
    }

    private JsonObject clipped(JsonObject body) {
        JsonObject card = session(body);
        if (card == null) {
            return error(SESSION_INVALID);
        }
        JsonArray list = new JsonArray();
        clippedCoupons(card).forEach(coupon -> list.add(couponView(coupon, card)));
        JsonObject answer = ok();
        answer.add("CouponList", list);
        return answer;
    }

    private JsonObject redeemed(JsonObject body) {
        JsonObject card = session(body);
        if (card == null) {
            return error(SESSION_INVALID);
        }
        JsonArray list = new JsonArray();
        if (card.has("Redeemed")) {
            for (JsonElement id : card.getAsJsonArray("Redeemed")) {
                JsonObject view = couponView(coupons.get(id.getAsString()), card);
                view.addProperty("Redeemed", true);
                view.addProperty("Used", true);
                list.add(view);
            }
        }
        JsonObject answer = ok();
        answer.add("CouponList", list);
        return answer;
    }

    // ---------------------------------------------------------------- home

    private JsonObject homeData(JsonObject body) {
        JsonObject answer = ok();
        JsonObject card = session(body);
        if (card != null) {
            List<JsonObject> available = new ArrayList<>();
            int personalized = 0;
            for (JsonObject coupon : coupons.values()) {
                if (availableTo(coupon, card) && !expired(coupon)) {
                    available.add(couponView(coupon, card));
                    personalized += coupon.has("PersonalizedFor") ? 1 : 0;
                }
            }
            available.sort(Comparator.comparing(coupon -> !bool(coupon, "Personalized")));
            JsonObject user = new JsonObject();
            user.add("Name", card.getAsJsonObject("Profile").getAsJsonObject("Name").get("FirstName"));
            user.addProperty("TotalPoints", String.valueOf(integer(card, "Points")));
            user.addProperty("PointsValue", String.valueOf(pointValue(integer(card, "Points"))));
            user.addProperty("TotalClippedCoupons", String.valueOf(clippedCoupons(card).size()));
            user.addProperty("TotalOffersForYou", String.valueOf(personalized));
            JsonObject homeCoupons = new JsonObject();
            JsonArray list = new JsonArray();
            available.stream().limit(3).forEach(list::add);
            homeCoupons.add("List", list);
            homeCoupons.addProperty("ShowMoreBtn", available.size() > 3);
            homeCoupons.addProperty("ShowPersonalizedTab", personalized > 0);
            user.add("Coupons", homeCoupons);
            answer.add("UserData", user);
        }
        JsonObject images = new JsonObject();
        JsonObject massOffer = new JsonObject();
        JsonObject firstMassOffer = massOffers().get(0);
        massOffer.add("ImageUrl", firstMassOffer.get("ImageUrl"));
        massOffer.add("OfferId", firstMassOffer.get("OfferId"));
        images.add("MassOffer", massOffer);
        JsonObject flyer = new JsonObject();
        JsonObject firstPage = seed.getAsJsonObject("flyer").getAsJsonArray("Pages").get(0).getAsJsonObject();
        flyer.addProperty("ImageUrl", url(string(firstPage, "ImageUrl")));
        flyer.addProperty("Url", "sdm://flyers");
        images.add("Flyer", flyer);
        answer.add("Images", images);
        JsonArray carousel = new JsonArray();
        for (JsonElement item : seed.getAsJsonArray("carousel")) {
            JsonObject entry = item.getAsJsonObject().deepCopy();
            if (entry.has("ImageUrl")) {
                entry.addProperty("ImageUrl", url(string(entry, "ImageUrl")));
            }
            if (entry.has("OfferId") && offers.containsKey(string(entry, "OfferId"))) {
                entry.add("OfferDetails", offerView(offers.get(string(entry, "OfferId"))));
            }
            carousel.add(entry);
        }
        answer.add("CarouselList", carousel);
        return answer;
    }

    private JsonObject slideContent(JsonObject body) {
        JsonArray list = new JsonArray();
        Date now = new Date();
        for (JsonElement item : seed.getAsJsonArray("slides")) {
            JsonObject slide = materialize(item.getAsJsonObject());
            if (!parse(string(slide, "StartDate")).after(now) && parse(string(slide, "EndDate")).after(now)) {
                slide.addProperty("ImageUrl", url(string(slide, "ImageUrl")));
                list.add(slide);
            }
        }
        JsonObject answer = ok();
        answer.add("SlideList", list);
        return answer;
    }

    // ---------------------------------------------------------------- flyer and offers

    private String url(String path) {
        return path == null || path.startsWith("http") ? path : baseUrl + path;
    }

    private JsonObject offerView(JsonObject offer) {
        JsonObject view = offer.deepCopy();
        view.addProperty("ImageUrl", url(string(offer, "ImageUrl")));
        view.addProperty("ThumbnailUrl", url(string(offer, "ThumbnailUrl")));
        view.addProperty("PubId", string(seed.getAsJsonObject("flyer"), "PubId"));
        return view;
    }

    private List<JsonObject> massOffers() {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject offer : offers.values()) {
            if (bool(offer, "IsMassOffer")) {
                list.add(offer);
            }
        }
        return list;
    }

    private JsonObject store(String storeId) {
        for (JsonElement store : seed.getAsJsonArray("stores")) {
            if (same(storeId, string(store.getAsJsonObject(), "StoreId"))) {
                return store.getAsJsonObject();
            }
        }
        return null;
    }

    private JsonObject listByCategory(JsonObject body) {
        if (store(string(body, "StoreId")) == null) {
            return error(STORE_NOT_FOUND);
        }
        JsonObject flyer = seed.getAsJsonObject("flyer");
        String category = string(body, "CatId");
        List<JsonObject> matching = new ArrayList<>();
        for (JsonObject offer : offers.values()) {
            if (!bool(offer, "IsMassOffer") && (category == null || category.equals(string(offer, "CatId")))) {
                matching.add(offerView(offer));
            }
        }
        JsonObject answer = ok();
        if (bool(body, "ReturnCategoryList")) {
            answer.add("CategoryList", flyer.get("Categories"));
        }
        answer.addProperty("PubId", string(flyer, "PubId"));
        page(answer, "OffersList", matching, string(body, "Cursor"));
        return answer;
    }

    private static void page(JsonObject answer, String key, List<JsonObject> items, String cursor) {
        int from = cursor == null || cursor.isEmpty() ? 0 : Integer.parseInt(cursor);
        int to = Math.min(items.size(), from + PAGE_SIZE);
        JsonArray list = new JsonArray();
        items.subList(Math.min(from, to), to).forEach(list::add);
        answer.add(key, list);
        answer.addProperty("Cursor", to < items.size() ? String.valueOf(to) : null);
    }

    private JsonObject listByFlyerPages(JsonObject body) {
        if (store(string(body, "StoreId")) == null) {
            return error(STORE_NOT_FOUND);
        }
        JsonObject flyer = materialize(seed.getAsJsonObject("flyer"));
        String pageId = string(body, "PageId");
        JsonArray thumbnails = new JsonArray();
        JsonArray pageData = new JsonArray();
        int number = 0;
        for (JsonElement item : flyer.getAsJsonArray("Pages")) {
            JsonObject page = item.getAsJsonObject();
            JsonObject thumbnail = new JsonObject();
            thumbnail.add("PageId", page.get("PageId"));
            thumbnail.addProperty("PageNumber", String.valueOf(++number));
            thumbnail.add("PubId", flyer.get("PubId"));
            thumbnail.add("title", page.get("Title"));
            thumbnail.addProperty("ThumbnailUrl", url(string(page, "ThumbnailUrl")));
            thumbnail.addProperty("ImageUrl", url(string(page, "ImageUrl")));
            thumbnails.add(thumbnail);
            if (pageId == null || pageId.equals(string(page, "PageId"))) {
                JsonObject data = new JsonObject();
                data.add("Title", page.get("Title"));
                data.add("BlurbText", page.get("BlurbText"));
                JsonArray pageOffers = new JsonArray();
                for (JsonObject offer : offers.values()) {
                    if (same(string(page, "PageId"), string(offer, "PageId"))) {
                        pageOffers.add(offerView(offer));
                    }
                }
                data.add("OffersList", pageOffers);
                pageData.add(data);
            }
        }
        JsonObject answer = ok();
        if (bool(body, "ReturnPageList")) {
            JsonObject publication = new JsonObject();
            for (String key : new String[] {"PubId", "Title", "Description", "StartDate", "EndDate", "PublicationType", "BlurbText"}) {
                publication.add(key, flyer.get(key));
            }
            publication.add("ThumbnailList", thumbnails);
            JsonArray publications = new JsonArray();
            publications.add(publication);
            answer.add("FlyerPageList", publications);
        }
        answer.add("FlyerPageData", pageData);
        answer.add("Cursor", null);
        return answer;
    }

    private JsonObject offerDetails(JsonObject body) {
        JsonObject offer = offers.get(string(body, "OfferId"));
        if (offer == null || bool(offer, "IsMassOffer")) {
            return error(OFFER_NOT_FOUND);
        }
        JsonObject answer = offerView(offer);
        answer.add("ResponseState", ok().get("ResponseState"));
        return answer;
    }

    private JsonObject massOfferList(JsonObject body) {
        JsonArray list = new JsonArray();
        massOffers().forEach(offer -> list.add(offerView(offer)));
        JsonObject answer = ok();
        answer.add("OfferList", list);
        return answer;
    }

    private JsonObject massOfferDetails(JsonObject body) {
        JsonObject offer = offers.get(string(body, "OfferId"));
        if (offer == null || !bool(offer, "IsMassOffer")) {
            return error(OFFER_NOT_FOUND);
        }
        JsonObject answer = ok();
        answer.add("OfferDetails", offerView(offer));
        return answer;
    }

    // ---------------------------------------------------------------- pharmacy refill page

    /**
     * The refill form's answer: the fields left empty, or a problem when the store has no pharmacy or the
     * prescription number isn't one (seven digits or more), or the confirmation.
     */
    private String refill(Map<String, String> form) {
        StringBuilder missing = new StringBuilder();
        for (String field : new String[] {"fName", "lName", "birthYear", "storeNum", "prescriptionNum"}) {
            if (form.getOrDefault(field, "").trim().isEmpty()) {
                missing.append("<li>").append(field).append(" is required.</li>");
            }
        }
        if (missing.length() > 0) {
            return "<html><body><ul id='validationErrors'>" + missing + "</ul></body></html>";
        }
        JsonObject store = store(form.get("storeNum"));
        boolean pharmacy = store != null && contains(store.getAsJsonArray("Departments"), "Pharmacy");
        if (!pharmacy || !form.get("prescriptionNum").matches("\\d{7,}")) {
            return "<html><body><p id='problem'>We could not process this request.</p></body></html>";
        }
        return "<html><body><p id='confirmation'>Prescription " + form.get("prescriptionNum") + " will be ready at "
                + string(store, "Name") + ".</p></body></html>";
    }

    // ---------------------------------------------------------------- stores

    private static double distanceKm(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /** A store as the app reads it: today's opening times per weekday (0 = Monday), and its distance. */
    private static JsonObject storeView(JsonObject store, Double distance) {
        JsonObject view = store.deepCopy();
        view.remove("Hours");
        String hours = string(store, "Hours");
        boolean allDay = "24h".equals(hours);
        JsonArray timings = new JsonArray();
        for (int day = 0; day < 7; day++) {
            JsonObject time = new JsonObject();
            time.addProperty("TwentyFourHours", allDay);
            if (!allDay) {
                time.addProperty("OpenTime", format(today(hours.substring(0, 5))));
                time.addProperty("CloseTime", format(today(hours.substring(6))));
            }
            JsonObject timing = new JsonObject();
            timing.addProperty("Day", day);
            timing.addProperty("IsOpen", true);
            timing.add("Time", time);
            timings.add(timing);
        }
        view.add("Timings", timings);
        view.addProperty("TwentyFourHours", allDay);
        view.addProperty("OpenTillMidnight", allDay || hours.endsWith("00:00") || hours.endsWith("23:59"));
        if (distance != null) {
            view.addProperty("Distance", String.format(Locale.US, "%.1f", distance));
        }
        return view;
    }

    private static boolean openNow(JsonObject store) {
        String hours = string(store, "Hours");
        if ("24h".equals(hours)) {
            return true;
        }
        Date now = new Date();
        return today(hours.substring(0, 5)).before(now) && today(hours.substring(6)).after(now);
    }

    private List<Map.Entry<Double, JsonObject>> storesByDistance(double latitude, double longitude) {
        List<Map.Entry<Double, JsonObject>> list = new ArrayList<>();
        for (JsonElement item : seed.getAsJsonArray("stores")) {
            JsonObject store = item.getAsJsonObject();
            double km = distanceKm(latitude, longitude, store.get("Latitude").getAsDouble(), store.get("Longitude").getAsDouble());
            list.add(Map.entry(km, store));
        }
        list.sort(Map.Entry.comparingByKey());
        return list;
    }

    private JsonObject storeSearch(JsonObject body) {
        double radius = body.has("Radius") ? body.get("Radius").getAsDouble() : 5;
        int limit = body.has("Limit") ? body.get("Limit").getAsInt() : PAGE_SIZE;
        boolean onlyOpen = "true".equalsIgnoreCase(string(body, "isOpen"));
        JsonArray list = new JsonArray();
        for (Map.Entry<Double, JsonObject> entry : storesByDistance(body.get("Latitude").getAsDouble(), body.get("Longitude").getAsDouble())) {
            if (entry.getKey() <= radius && list.size() < limit && (!onlyOpen || openNow(entry.getValue()))) {
                list.add(storeView(entry.getValue(), entry.getKey()));
            }
        }
        JsonObject answer = ok();
        answer.add("StoreList", list);
        answer.add("Cursor", null);
        return answer;
    }

    private JsonObject closestStore(JsonObject body) {
        Map.Entry<Double, JsonObject> closest = storesByDistance(body.get("Latitude").getAsDouble(), body.get("Longitude").getAsDouble()).get(0);
        JsonObject answer = ok();
        answer.add("StoreDetails", storeView(closest.getValue(), closest.getKey()));
        return answer;
    }

    private JsonObject storeDetails(JsonObject body) {
        JsonObject store = store(string(body, "StoreId"));
        if (store == null) {
            return error(STORE_NOT_FOUND);
        }
        Double km = body.has("Latitude") && body.get("Latitude").getAsDouble() != 0
                ? distanceKm(body.get("Latitude").getAsDouble(), body.get("Longitude").getAsDouble(),
                        store.get("Latitude").getAsDouble(), store.get("Longitude").getAsDouble())
                : null;
        JsonObject answer = ok();
        answer.add("StoreDetails", storeView(store, km));
        return answer;
    }

    // ---------------------------------------------------------------- helpers

    private static String format(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).format(date);
    }

    private static Date parse(String date) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).parse(date);
        } catch (ParseException e) {
            throw new IllegalArgumentException("bad date: " + date);
        }
    }

    private static Date today(String time) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(time.substring(0, 2)));
        calendar.set(Calendar.MINUTE, Integer.parseInt(time.substring(3, 5)));
        calendar.set(Calendar.SECOND, 0);
        return calendar.getTime();
    }

    /** A copy where each "XInDays": n becomes "X": the date n days from now. */
    private static JsonObject materialize(JsonObject item) {
        JsonObject copy = new JsonObject();
        for (Map.Entry<String, JsonElement> entry : item.entrySet()) {
            if (entry.getKey().endsWith("InDays")) {
                Calendar calendar = Calendar.getInstance();
                calendar.add(Calendar.DATE, entry.getValue().getAsInt());
                copy.addProperty(entry.getKey().substring(0, entry.getKey().length() - 6), format(calendar.getTime()));
            } else if (entry.getValue().isJsonObject()) {
                copy.add(entry.getKey(), materialize(entry.getValue().getAsJsonObject()));
            } else {
                copy.add(entry.getKey(), entry.getValue().deepCopy());
            }
        }
        return copy;
    }

    private static String string(JsonObject object, String key) {
        JsonElement value = object == null ? null : object.get(key);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    private static boolean bool(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value != null && !value.isJsonNull() && value.getAsBoolean();
    }

    private static int integer(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value == null || value.isJsonNull() ? 0 : value.getAsInt();
    }

    private static boolean same(String a, String b) {
        return a != null && a.equals(b);
    }

    private static boolean contains(JsonArray array, String value) {
        for (JsonElement element : array) {
            if (element.getAsString().equals(value)) {
                return true;
            }
        }
        return false;
    }

    private static List<String> ids(JsonElement element) {
        List<String> ids = new ArrayList<>();
        if (element != null && element.isJsonArray()) {
            element.getAsJsonArray().forEach(id -> ids.add(id.getAsString()));
        } else if (element != null && !element.isJsonNull()) {
            for (String id : element.getAsString().split(",")) {
                ids.add(id.trim());
            }
        }
        return ids;
    }

    private static String normalizePostalCode(String code) {
        return code == null ? null : code.replace(" ", "").toUpperCase(Locale.US);
    }

    private static String day(String date) {
        return date == null || date.length() < 10 ? null : date.substring(0, 10);
    }

}
