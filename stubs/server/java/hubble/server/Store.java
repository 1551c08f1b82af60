// Replacement server for the app's REST API and socket, for running and testing here:
// the data from hubble-server-data.json plus the state it keeps (users, SMS codes, auth keys,
// likes, orders, chat messages, feedback) and the rules it acts by.
package hubble.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

public class Store {

    // The data file also sets the transient (server-only) fields; answers leave them out.
    static final Gson READER = new GsonBuilder().excludeFieldsWithModifiers(Modifier.STATIC).create();
    static final Gson GSON = new Gson();

    static final int OPEN = 1, IN_PROGRESS = 2, CANCEL_BY_ADMIN = 3, CANCEL_BY_USER = 4, COMPLETE = 6, BAD_PAYMENT = 7;

    // Shapes of the data file and the answers: field names are those of the app's models.
    static class City { int id; String name; String description; boolean isChecked; float latitude; float longitude; }
    static class WorkTime { String uuid; String startTime; String endTime; long placeId; }
    static class ImageGallery { String imageUrl; }
    static class Place {
        int id; String name; String image; String description; List<WorkTime> workTimes; int type;
        float latitude; float longitude; boolean isChecked; String shortDescription; String address;
        String ingredients; String phone; String link; String email; String instagramUrl; int status;
        String cityId; List<ImageGallery> gallery;
        transient String[] hours;       // Monday first, "HH:mm-HH:mm"
        transient int[] tables;         // seats of each table; none = takes no bookings
        transient double prepayment;    // deposit asked for a booking; 0 = none
    }
    static class ImageData { String url; int width; int height; }
    static class Promotion {
        int id; int cityId; String title; String description; String shortDescription; double price;
        ImageData imageData; int type; long dateStart; long dateEnd; long updatedDate;
        transient int placeId; transient String image;
    }
    static class Category { int id; int placeId; int type; String name; String imageUrl; List<Category> childs; transient int[] places; }
    static class Dish { int id; int type; String title; int weight; String ingredients; int price; String imageUrl; String description; transient int categoryId; }
    static class Good { String name; double price; long date; }
    static class Check { String purchaseId; double totalPrice; double bonus; long createdDate; List<Good> goods; }
    static class Card { String cardNumber; double balance; double bonus; int type; transient int placeId; transient List<Check> checks; }
    static class Taste { int id; String name; }
    static class HookahType { int id; String name; }
    static class Hookah { int id; String name; double price; List<Taste> tastes; transient int typeId; }
    static class AdditionalService { int id; int type; double price; }
    static class Image { String name; int width; int height; String color; }
    static class LiqPay { String publicKey; String privateKey; String payUrl; String currency; }
    static class Data {
        List<City> cities; List<Place> places; List<Promotion> promotions; List<Category> categories;
        List<Dish> dishes; List<Card> cards; List<HookahType> hookahTypes; List<Hookah> hookahs;
        List<AdditionalService> additionalServices; List<Image> images; LiqPay liqpay;
        int bookingHours; int staffReplySeconds;
    }

    // State.
    static class User {
        long id; String name; String lastName; String phone; String email; int cityId; int birthDate;
        String avaPath; int hookasCount; int status;
        boolean sentNotification = true, chatNotification = true, emailNotification = true;
        transient List<String> cards = new ArrayList<>();
        transient String smsCode;
        transient Map<String, String> pushTokens = new HashMap<>();
    }
    static class Session { long userId; boolean confirmed; }
    static class Order {
        int orderId; int placeId; String name; String phone; long date; String comment; int guests; boolean needPlayStation;
        transient long userId; transient int status = OPEN; transient int table = -1; transient String base;
    }
    static class ChatMessage {
        long id; String room; int type; long userId; long created; String text; String url; int width, height;
        int typeStatus, placeId; long replyId;
    }

    /** An answer other than 200: status and the JSON body the app's error handlers read. */
    static class ApiError extends RuntimeException {
        final int status;
        final JsonObject body;

        ApiError(int status, JsonObject body) {
            super(body.toString());
            this.status = status;
            this.body = body;
        }
    }

    /** {message, code, alert}: read by DefaultErrorHandler, which shows alert. */
    static ApiError alert(int status, String message, String alert) {
        JsonObject body = new JsonObject();
        body.addProperty("message", message);
        body.addProperty("code", status);
        body.addProperty("alert", alert);
        return new ApiError(status, body);
    }

    /** 422 {field: [messages]}: read by EditProfileErrorHandler, which shows the first message. */
    static class Invalid {
        final JsonObject body = new JsonObject();

        Invalid check(boolean ok, String field, String message) {
            if (!ok && !body.has(field)) {
                JsonArray messages = new JsonArray();
                messages.add(message);
                body.add(field, messages);
            }
            return this;
        }

        void raise() {
            if (body.size() > 0) throw new ApiError(422, body);
        }
    }

    final Data data;
    final Map<String, byte[]> files = new HashMap<>();
    private final Map<Long, User> users = new LinkedHashMap<>();
    private final Map<String, Session> sessions = new HashMap<>();
    private final Map<Integer, Set<Long>> likes = new HashMap<>();
    private final Map<String, Long> cardOwners = new HashMap<>();
    private final Map<Integer, Order> orders = new LinkedHashMap<>();
    private final List<JsonObject> hookahOrders = new ArrayList<>();
    private final List<JsonObject> feedback = new ArrayList<>();
    private final List<ChatMessage> messages = new ArrayList<>();
    private final Map<String, Set<ChatSocket>> rooms = new HashMap<>();
    private final Map<Long, Set<ChatSocket>> sockets = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private final ScheduledExecutorService staff = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread thread = new Thread(r, "hubble-server-staff");
        thread.setDaemon(true);
        return thread;
    });
    // Users are numbered across all servers started in one JVM, so a test's user never meets
    // the app's stored data of another test's user.
    private static long nextUserId = 1;
    private long nextMessageId = 1;
    private int nextOrderId = 1, nextFileId = 1;

    Store() throws Exception {
        try (InputStreamReader in = new InputStreamReader(
                Store.class.getResourceAsStream("/hubble-server-data.json"), StandardCharsets.UTF_8)) {
            data = READER.fromJson(in, Data.class);
        }
        for (Image image : data.images) {
            BufferedImage picture = new BufferedImage(image.width, image.height, BufferedImage.TYPE_INT_RGB);
            java.awt.Graphics2D g = picture.createGraphics();
            g.setColor(Color.decode(image.color));
            g.fillRect(0, 0, image.width, image.height);
            g.setColor(Color.decode(image.color).brighter());
            g.fillOval(image.width / 4, image.height / 4, image.width / 2, image.height / 2);
            g.dispose();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(picture, "jpg", out);
            files.put(image.name, out.toByteArray());
        }
        for (Place place : data.places) {
            place.workTimes = new ArrayList<>();
            for (int day = 0; day < place.hours.length; day++) {
                WorkTime time = new WorkTime();
                time.uuid = place.id + "-" + day;
                time.startTime = place.hours[day].split("-")[0];
                time.endTime = place.hours[day].split("-")[1];
                time.placeId = place.id;
                place.workTimes.add(time);
            }
        }
        for (Promotion promotion : data.promotions) {
            promotion.cityId = Integer.parseInt(place(promotion.placeId).cityId);
            promotion.imageData = new ImageData();
            promotion.imageData.url = "/files/" + promotion.image;
            for (Image image : data.images) {
                if (image.name.equals(promotion.image)) {
                    promotion.imageData.width = image.width;
                    promotion.imageData.height = image.height;
                }
            }
        }
        for (Dish dish : data.dishes) {
            dish.type = rootOf(dish.categoryId).type;
        }
    }

    void stop() {
        staff.shutdownNow();
    }

    // ---- users

    synchronized JsonObject register(Map<String, String> f, Upload avatar) {
        String phone = digits(f.get("User[phone]"));
        Integer cityId = number(f, "User[city_id]", "city_id");
        Integer birthDate = number(f, "User[bdate]", "bdate");
        new Invalid()
                .check(!blank(f.get("User[username]")), "username", "Name cannot be blank.")
                .check(!blank(f.get("User[surname]")), "surname", "Surname cannot be blank.")
                .check(!blank(f.get("User[email]")), "email", "Email cannot be blank.")
                .check(blank(f.get("User[email]")) || isEmail(f.get("User[email]")), "email", "Email is not a valid email address.")
                .check(phone.length() >= 10, "phone", "Phone number is not valid.")
                .check(userByPhone(phone) == null, "phone", "This phone number is already registered.")
                .check(cityId == null || city(cityId) != null, "city_id", "Unknown city.")
                .raise();
        User user = new User();
        user.id = nextUserId++;
        user.name = f.get("User[username]").trim();
        user.lastName = f.get("User[surname]").trim();
        user.email = f.get("User[email]").trim();
        user.phone = phone;
        user.cityId = cityId == null ? 0 : cityId;
        user.birthDate = birthDate == null ? 0 : birthDate;
        if (avatar != null) user.avaPath = saveFile("avatar-" + user.id, avatar);
        users.put(user.id, user);
        return userJson(user, sendSmsCode(user));
    }

    synchronized JsonObject login(String phoneField) {
        String phone = digits(phoneField);
        if (phone.isEmpty()) throw alert(400, "Phone is missing", "Enter your phone number.");
        User user = userByPhone(phone);
        if (user == null) throw alert(404, "User not found", "No account with this phone number. Please sign up.");
        return userJson(user, sendSmsCode(user));
    }

    /** The key given at register or login is good only for this call; a confirmed code gives the key for the rest. */
    synchronized JsonObject confirmSms(String authKey, String code) {
        Session session = authKey == null ? null : sessions.get(authKey);
        if (session == null) throw alert(401, "Unauthorized", "Please sign in again.");
        User user = users.get(session.userId);
        if (user.smsCode == null || !user.smsCode.equals(code))
            throw alert(400, "Wrong SMS code", "The code is wrong. Check the SMS and try again.");
        user.smsCode = null;
        sessions.remove(authKey);
        return userJson(user, newKey(user, true));
    }

    /** The user whose confirmed auth key this is; 401 otherwise. */
    synchronized User user(String authKey) {
        Session session = authKey == null ? null : sessions.get(authKey);
        if (session == null || !session.confirmed) throw alert(401, "Unauthorized", "Please sign in to continue.");
        return users.get(session.userId);
    }

    /** The signed-in user, or null when the request has no good key (public endpoints). */
    synchronized User optionalUser(String authKey) {
        Session session = authKey == null ? null : sessions.get(authKey);
        return session == null || !session.confirmed ? null : users.get(session.userId);
    }

    synchronized JsonObject userJson(User user, String authKey) {
        JsonObject json = GSON.toJsonTree(user).getAsJsonObject();
        json.addProperty("authKey", authKey);
        JsonArray cards = new JsonArray();
        for (String number : user.cards) {
            Card card = card(number);
            JsonObject cardJson = GSON.toJsonTree(card).getAsJsonObject();
            cardJson.add("place", placeJson(place(card.placeId), user));
            cards.add(cardJson);
        }
        json.add("cards", cards);
        return json;
    }

    synchronized JsonObject edit(User user, String authKey, Map<String, String> f, Upload avatar) {
        Integer cityId = number(f, "User[city_id]", "city_id");
        Boolean sent = flag(f, "User[sent_notification]", "sent_notification");
        Boolean chat = flag(f, "User[chat_notification]", "chat_notification");
        Boolean email = flag(f, "User[email_notification]", "email_notification");
        new Invalid()
                .check(!f.containsKey("User[username]") || !blank(f.get("User[username]")), "username", "Name cannot be blank.")
                .check(!f.containsKey("User[surname]") || !blank(f.get("User[surname]")), "surname", "Surname cannot be blank.")
                .check(!f.containsKey("User[email]") || isEmail(f.get("User[email]")), "email", "Email is not a valid email address.")
                .check(cityId == null || city(cityId) != null, "city_id", "Unknown city.")
                .raise();
        String cardNumber = f.containsKey("User[card_number]") ? digits(f.get("User[card_number]")) : null;
        if (cardNumber != null) {
            if (card(cardNumber) == null)
                throw alert(404, "Card not found", "There is no discount card with this number.");
            Long owner = cardOwners.get(cardNumber);
            if (owner != null && owner != user.id)
                throw alert(409, "Card taken", "This card is already linked to another account.");
            if (owner == null) {
                cardOwners.put(cardNumber, user.id);
                user.cards.add(cardNumber);
            }
        }
        if (f.containsKey("User[username]")) user.name = f.get("User[username]").trim();
        if (f.containsKey("User[surname]")) user.lastName = f.get("User[surname]").trim();
        if (f.containsKey("User[email]")) user.email = f.get("User[email]").trim();
        if (cityId != null) user.cityId = cityId;
        if (sent != null) user.sentNotification = sent;
        if (chat != null) user.chatNotification = chat;
        if (email != null) user.emailNotification = email;
        if (f.containsKey("User[push_token]")) {
            String device = String.valueOf(f.get("User[device_id]"));
            if ("0".equals(f.get("User[push_token]"))) user.pushTokens.remove(device);
            else user.pushTokens.put(device, f.get("User[push_token]"));
        }
        if (avatar != null) user.avaPath = saveFile("avatar-" + user.id, avatar);
        return userJson(user, authKey);
    }

    synchronized JsonArray checks(User user, String number) {
        String cardNumber = digits(number);
        if (!user.cards.contains(cardNumber))
            throw alert(404, "Card not found", "This card is not in your profile.");
        return GSON.toJsonTree(card(cardNumber).checks).getAsJsonArray();
    }

    // ---- cities, places, promotions, menus

    synchronized JsonArray cities() {
        return GSON.toJsonTree(data.cities).getAsJsonArray();
    }

    /** City 0 or none: all cities. */
    synchronized JsonArray places(Integer cityId, User user) {
        JsonArray result = new JsonArray();
        for (Place place : data.places) {
            if (inCity(place, cityId)) result.add(placeJson(place, user));
        }
        return result;
    }

    synchronized JsonObject placeById(int id, User user) {
        return placeJson(knownPlace(id), user);
    }

    synchronized JsonObject like(User user, int id) {
        Place place = knownPlace(id);
        Set<Long> liked = likes.get(id);
        if (liked == null) likes.put(id, liked = new HashSet<>());
        if (!liked.remove(user.id)) liked.add(user.id);
        return placeJson(place, user);
    }

    synchronized JsonArray promotions(Integer cityId, User user) {
        JsonArray result = new JsonArray();
        for (Promotion promotion : data.promotions) {
            if (cityId == null || cityId == 0 || promotion.cityId == cityId) {
                JsonObject json = GSON.toJsonTree(promotion).getAsJsonObject();
                json.add("place", placeJson(place(promotion.placeId), user));
                result.add(json);
            }
        }
        return result;
    }

    synchronized JsonObject promotion(int id, User user) {
        for (Promotion promotion : data.promotions) {
            if (promotion.id == id) {
                JsonObject json = GSON.toJsonTree(promotion).getAsJsonObject();
                json.add("place", placeJson(place(promotion.placeId), user));
                return json;
            }
        }
        throw alert(404, "Promotion not found", "This promotion is over.");
    }

    /** Places of the city that have promotions, each with its "promotions" array. */
    synchronized JsonArray placePromotions(Integer cityId, User user) {
        JsonArray result = new JsonArray();
        for (Place place : data.places) {
            if (!inCity(place, cityId)) continue;
            JsonArray promotions = new JsonArray();
            for (Promotion promotion : data.promotions) {
                if (promotion.placeId == place.id) promotions.add(GSON.toJsonTree(promotion));
            }
            if (promotions.size() == 0) continue;
            JsonObject json = placeJson(place, user);
            json.add("promotions", promotions);
            result.add(json);
        }
        return result;
    }

    /** The root category of this type served at the place; its childs are the tabs, theirs the rows that hold dishes. */
    synchronized JsonObject category(int placeId, int type) {
        knownPlace(placeId);
        for (Category root : data.categories) {
            if (root.type == type && contains(root.places, placeId)) {
                JsonObject json = GSON.toJsonTree(root).getAsJsonObject();
                stamp(json, placeId, type);
                return json;
            }
        }
        throw alert(404, "Category not found", "This place has no such menu.");
    }

    /** Dishes filtered by each field sent: place, type, category. */
    synchronized JsonArray dishes(Integer placeId, Integer type, Integer categoryId) {
        JsonArray result = new JsonArray();
        for (Dish dish : data.dishes) {
            Category root = rootOf(dish.categoryId);
            if ((placeId == null || contains(root.places, placeId))
                    && (type == null || root.type == type)
                    && (categoryId == null || dish.categoryId == categoryId)) {
                result.add(GSON.toJsonTree(dish));
            }
        }
        return result;
    }

    // ---- hookah orders and feedback

    synchronized JsonArray hookahTypes() {
        return GSON.toJsonTree(data.hookahTypes).getAsJsonArray();
    }

    synchronized JsonArray hookahs(long type) {
        JsonArray result = new JsonArray();
        for (Hookah hookah : data.hookahs) {
            if (hookah.typeId == type) result.add(GSON.toJsonTree(hookah));
        }
        return result;
    }

    synchronized JsonArray additionalServices() {
        return GSON.toJsonTree(data.additionalServices).getAsJsonArray();
    }

    synchronized JsonObject orderHookah(User user, Map<String, String> f) {
        String total = f.get("OrderHookah[total]");
        String orderData = f.get("OrderHookah[order_data]");
        JsonArray items = null;
        try {
            items = JsonParser.parseString(orderData).getAsJsonArray();
            for (JsonElement item : items) item.getAsJsonObject();
        } catch (Exception e) {
            items = null;
        }
        new Invalid()
                .check(isNumber(total), "total", "Total must be a number.")
                .check(!blank(orderData), "order_data", "The order is empty.")
                .check(blank(orderData) || items != null, "order_data", "The order could not be read.")
                .check(items == null || items.size() > 0, "order_data", "The order is empty.")
                .raise();
        JsonObject order = new JsonObject();
        order.addProperty("id", hookahOrders.size() + 1);
        order.addProperty("userId", user.id);
        order.addProperty("total", Double.parseDouble(total));
        order.add("items", items);
        order.addProperty("created", now());
        hookahOrders.add(order);
        for (JsonElement item : items) {
            JsonElement orderType = item.getAsJsonObject().get("order_type");
            if (orderType != null && orderType.getAsInt() == 1) user.hookasCount++;
        }
        JsonObject result = new JsonObject();
        result.addProperty("success", true);
        result.addProperty("id", hookahOrders.size());
        return result;
    }

    synchronized JsonObject feedback(Map<String, String> f, User user) {
        new Invalid()
                .check(!blank(f.get("Feedback[name]")), "name", "Name cannot be blank.")
                .check(!blank(f.get("Feedback[email]")), "email", "Email cannot be blank.")
                .check(blank(f.get("Feedback[email]")) || isEmail(f.get("Feedback[email]")), "email", "Email is not a valid email address.")
                .check(!blank(f.get("Feedback[text]")), "text", "Message cannot be blank.")
                .raise();
        JsonObject item = new JsonObject();
        item.addProperty("name", f.get("Feedback[name]").trim());
        item.addProperty("email", f.get("Feedback[email]").trim());
        item.addProperty("text", f.get("Feedback[text]").trim());
        item.addProperty("userId", user == null ? 0 : user.id);
        item.addProperty("created", now());
        feedback.add(item);
        JsonObject result = new JsonObject();
        result.addProperty("success", true);
        return result;
    }

    // ---- table bookings

    synchronized JsonObject orderTable(User user, Map<String, String> f, String base) {
        Integer placeId = number(f, "OrderTable[place_id]", "place_id");
        if (placeId == null) placeId = number(f, "place_id", "place_id");
        Integer guests = number(f, "OrderTable[persons_count]", "persons_count");
        String time = f.get("OrderTable[order_time]");
        Long date = time != null && time.trim().matches("\\d{1,12}") ? Long.valueOf(time.trim()) : null;
        new Invalid()
                .check(placeId != null, "place_id", "Choose a place.")
                .check(!blank(f.get("OrderTable[username]")), "username", "Name cannot be blank.")
                .check(digits(f.get("OrderTable[phone]")).length() >= 10, "phone", "Phone number is not valid.")
                .check(date != null, "order_time", "Choose the date and time.")
                .check(date == null || date > now(), "order_time", "This time has already passed.")
                .check(guests != null && guests > 0, "persons_count", "There must be at least one guest.")
                .raise();
        Place place = knownPlace(placeId);
        new Invalid().check(place.tables != null && place.tables.length > 0, "place_id",
                "This place does not take table bookings.").raise();
        Order order = new Order();
        order.orderId = nextOrderId++;
        order.placeId = placeId;
        order.name = f.get("OrderTable[username]").trim();
        order.phone = digits(f.get("OrderTable[phone]"));
        order.date = date;
        order.comment = f.get("OrderTable[comment]");
        order.guests = guests;
        order.needPlayStation = "true".equalsIgnoreCase(f.get("OrderTable[with_ps]")) || "1".equals(f.get("OrderTable[with_ps]"));
        order.userId = user.id;
        order.base = base;
        orders.put(order.orderId, order);
        int orderId = order.orderId;
        staff.schedule(() -> decide(orderId), data.staffReplySeconds, TimeUnit.SECONDS);
        return GSON.toJsonTree(order).getAsJsonObject();
    }

    /**
     * The place's staff: the smallest free table with enough seats (a table is taken by another
     * booking at the place within bookingHours of this one that is confirmed or awaiting payment).
     * No table: CANCEL_BY_ADMIN. A place with a deposit: IN_PROGRESS with the LiqPay form.
     * Otherwise: COMPLETE.
     */
    synchronized void decide(int orderId) {
        Order order = orders.get(orderId);
        if (order == null || order.status != OPEN) return;
        Place place = place(order.placeId);
        int best = -1;
        for (int t = 0; t < place.tables.length; t++) {
            if (place.tables[t] >= order.guests && isFree(order, t) && (best < 0 || place.tables[t] < place.tables[best])) best = t;
        }
        JsonObject frame = new JsonObject();
        frame.addProperty("action", "orderTable");
        JsonObject frameData = new JsonObject();
        frameData.addProperty("id", order.orderId);
        frame.add("data", frameData);
        if (best < 0) {
            order.status = CANCEL_BY_ADMIN;
        } else if (place.prepayment > 0) {
            order.status = IN_PROGRESS;
            order.table = best;
            JsonObject params = new JsonObject();
            params.addProperty("version", 3);
            params.addProperty("public_key", data.liqpay.publicKey);
            params.addProperty("action", "pay");
            params.addProperty("amount", place.prepayment);
            params.addProperty("currency", data.liqpay.currency);
            params.addProperty("description", "Table booking #" + order.orderId + " at " + place.name);
            params.addProperty("order_id", String.valueOf(order.orderId));
            params.addProperty("server_url", order.base + "liqpay/callback");
            params.addProperty("result_url", order.base + "liqpay/callback");
            String form = base64(params.toString());
            frameData.addProperty("data", form);
            frameData.addProperty("signature", signature(form));
            frameData.addProperty("pay_url", data.liqpay.payUrl);
            frameData.addProperty("result_url", order.base + "liqpay/callback");
        } else {
            order.status = COMPLETE;
            order.table = best;
        }
        frameData.addProperty("status", order.status);
        sendToUser(order.userId, frame);
    }

    private boolean isFree(Order order, int table) {
        for (Order other : orders.values()) {
            if (other != order && other.placeId == order.placeId && other.table == table
                    && (other.status == IN_PROGRESS || other.status == COMPLETE)
                    && Math.abs(other.date - order.date) < data.bookingHours * 3600L) {
                return false;
            }
        }
        return true;
    }

    /** LiqPay's answer about a deposit (data + signature): success confirms the booking, anything else is a bad payment. */
    synchronized JsonObject payment(String form, String sign) {
        if (form == null || sign == null || !signature(form).equals(sign))
            throw alert(400, "Bad signature", "The payment answer could not be checked.");
        JsonObject params = JsonParser.parseString(new String(Base64.getDecoder().decode(form), StandardCharsets.UTF_8)).getAsJsonObject();
        Order order = params.has("order_id") && isInteger(params.get("order_id").getAsString())
                ? orders.get(Integer.valueOf(params.get("order_id").getAsString())) : null;
        if (order == null) throw alert(404, "Order not found", "This booking does not exist.");
        if (order.status == IN_PROGRESS) {
            String status = params.has("status") ? params.get("status").getAsString() : "";
            order.status = "success".equals(status) || "sandbox".equals(status) ? COMPLETE : BAD_PAYMENT;
            JsonObject frame = new JsonObject();
            frame.addProperty("action", "orderTable");
            JsonObject frameData = new JsonObject();
            frameData.addProperty("id", order.orderId);
            frameData.addProperty("status", order.status);
            frame.add("data", frameData);
            sendToUser(order.userId, frame);
        }
        JsonObject result = new JsonObject();
        result.addProperty("status", order.status);
        return result;
    }

    String signature(String form) {
        try {
            byte[] sha = MessageDigest.getInstance("SHA-1").digest(
                    (data.liqpay.privateKey + form + data.liqpay.privateKey).getBytes(StandardCharsets.UTF_8));
            return Base64.getEncoder().encodeToString(sha);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- socket

    synchronized boolean knownUser(long id) {
        return users.containsKey(id);
    }

    synchronized void connected(ChatSocket socket) {
        Set<ChatSocket> own = sockets.get(socket.userId);
        if (own == null) sockets.put(socket.userId, own = new HashSet<>());
        own.add(socket);
    }

    synchronized void disconnected(ChatSocket socket) {
        Set<ChatSocket> own = sockets.get(socket.userId);
        if (own != null) own.remove(socket);
        for (Set<ChatSocket> members : rooms.values()) members.remove(socket);
    }

    private void sendToUser(long userId, JsonObject frame) {
        Set<ChatSocket> own = sockets.get(userId);
        if (own == null) return;
        for (ChatSocket socket : new ArrayList<>(own)) socket.send(frame);
    }

    /** One frame from a socket: chat join/leave/text/image/status, or a booking cancel. */
    synchronized void onFrame(ChatSocket socket, String text) {
        JsonObject frame;
        JsonObject frameData;
        try {
            frame = JsonParser.parseString(text).getAsJsonObject();
            frameData = frame.getAsJsonObject("data");
        } catch (Exception e) {
            return;
        }
        if (frameData == null || !frame.has("action")) return;
        String action = frame.get("action").getAsString();
        if ("orderTable".equals(action)) {
            Order order = frameData.has("id") ? orders.get(frameData.get("id").getAsInt()) : null;
            if (order != null && order.userId == socket.userId && frameData.has("status")
                    && frameData.get("status").getAsInt() == CANCEL_BY_USER
                    && (order.status == OPEN || order.status == IN_PROGRESS || order.status == COMPLETE)) {
                order.status = CANCEL_BY_USER;
            }
            return;
        }
        String room = frame.has("to") ? frame.get("to").getAsString() : "";
        if (!"chat".equals(action) || !room.startsWith("city_") || !isInteger(room.substring(5))
                || city(Integer.parseInt(room.substring(5))) == null || !frameData.has("type")) {
            return;
        }
        Set<ChatSocket> members = rooms.get(room);
        if (members == null) rooms.put(room, members = new HashSet<>());
        int type = frameData.get("type").getAsInt();
        if (type == 0) {
            members.add(socket);
            long lastId = frameData.has("last_id") ? frameData.get("last_id").getAsLong() : 0;
            int limit = frameData.has("limit") ? frameData.get("limit").getAsInt() : 0;
            JsonArray history = new JsonArray();
            for (int i = messages.size() - 1; i >= 0 && (limit <= 0 || history.size() < limit); i--) {
                ChatMessage message = messages.get(i);
                if (message.room.equals(room) && message.id > lastId) history.add(envelope(message, true));
            }
            JsonObject answer = new JsonObject();
            answer.addProperty("action", "chat");
            answer.addProperty("to", room);
            JsonObject answerData = new JsonObject();
            answerData.addProperty("type", 3);
            answerData.add("history", history);
            answer.add("data", answerData);
            socket.send(answer);
        } else if (type == 1) {
            members.remove(socket);
        } else if (type == 2 || type == 4 || type == 6) {
            ChatMessage message = newMessage(socket.userId, room, type, frameData);
            if (message == null) return;
            messages.add(message);
            JsonObject out = envelope(message, true);
            for (ChatSocket member : members) {
                if (member != socket) member.send(out);
            }
            JsonObject own = out.deepCopy();
            if (frame.has("request_id")) own.add("request_id", frame.get("request_id"));
            socket.send(own);
        }
    }

    private ChatMessage newMessage(long userId, String room, int type, JsonObject frameData) {
        ChatMessage message = new ChatMessage();
        message.room = room;
        message.type = type;
        message.userId = userId;
        message.created = now();
        try {
            if (type == 2) {
                message.text = frameData.get("message").getAsString();
                if (message.text.isEmpty()) return null;
            } else if (type == 4) {
                byte[] jpeg = Base64.getMimeDecoder().decode(frameData.get("message").getAsString());
                BufferedImage picture = ImageIO.read(new ByteArrayInputStream(jpeg));
                if (picture == null) return null;
                message.width = picture.getWidth();
                message.height = picture.getHeight();
                Upload upload = new Upload();
                upload.fileName = "image.jpg";
                upload.bytes = jpeg;
                message.url = saveFile("chat", upload);
            } else {
                message.typeStatus = frameData.get("type_status").getAsInt();
                message.placeId = frameData.get("place_id").getAsInt();
            }
        } catch (Exception e) {
            return null;
        }
        if (frameData.has("reply_id") && type != 6) {
            long replyId = frameData.get("reply_id").getAsLong();
            for (ChatMessage other : messages) {
                if (other.id == replyId && other.room.equals(room)) message.replyId = replyId;
            }
        }
        message.id = nextMessageId++;
        return message;
    }

    /** A message as the app's ChatMessageParser reads it. */
    private JsonObject envelope(ChatMessage message, boolean withReply) {
        User user = users.get(message.userId);
        JsonObject chatUser = new JsonObject();
        chatUser.addProperty("id", user.id);
        chatUser.addProperty("username", (user.name + " " + user.lastName).trim());
        chatUser.addProperty("image", user.avaPath == null ? "" : user.avaPath);
        chatUser.addProperty("count_hookah", user.hookasCount);
        JsonObject envData = new JsonObject();
        envData.addProperty("type", message.type);
        envData.addProperty("id", message.id);
        envData.addProperty("created", message.created);
        if (message.type == 2) {
            envData.addProperty("message", message.text);
        } else if (message.type == 4) {
            JsonObject image = new JsonObject();
            image.addProperty("url", message.url);
            image.addProperty("width", message.width);
            image.addProperty("height", message.height);
            envData.add("message", image);
        } else {
            envData.addProperty("type_status", message.typeStatus);
            envData.addProperty("place_id", message.placeId);
        }
        envData.add("user", chatUser);
        if (withReply && message.replyId > 0) {
            for (ChatMessage other : messages) {
                if (other.id == message.replyId) envData.add("reply", envelope(other, false));
            }
        }
        JsonObject env = new JsonObject();
        env.addProperty("action", "chat");
        env.addProperty("from", String.valueOf(message.userId));
        env.addProperty("to", message.room);
        env.add("data", envData);
        return env;
    }

    // ---- helpers

    /** For tests: the code last sent by SMS to this phone, or null. */
    synchronized String lastSmsCode(String phone) {
        User user = userByPhone(digits(phone));
        return user == null ? null : user.smsCode;
    }

    synchronized String pushToken(String phone, String deviceId) {
        User user = userByPhone(digits(phone));
        return user == null ? null : user.pushTokens.get(deviceId);
    }

    private String sendSmsCode(User user) {
        sessions.values().removeIf(s -> s.userId == user.id && !s.confirmed);
        user.smsCode = String.format("%06d", random.nextInt(1000000));
        // No text message is sent from here: the six-digit code only goes to standard output, and
        // tests read it back through lastSmsCode.
        System.out.println("SMS to +" + user.phone + ": " + user.smsCode);
        return newKey(user, false);
    }

    private String newKey(User user, boolean confirmed) {
        Session session = new Session();
        session.userId = user.id;
        session.confirmed = confirmed;
        String key = UUID.randomUUID().toString().replace("-", "");
        sessions.put(key, session);
        return key;
    }

    private String saveFile(String prefix, Upload upload) {
        String name = upload.fileName == null ? "" : upload.fileName;
        String extension = name.lastIndexOf('.') >= 0 ? name.substring(name.lastIndexOf('.')).toLowerCase() : ".jpg";
        String fileName = prefix + "-" + (nextFileId++) + extension;
        files.put(fileName, upload.bytes);
        return "/files/" + fileName;
    }

    private JsonObject placeJson(Place place, User user) {
        JsonObject json = GSON.toJsonTree(place).getAsJsonObject();
        Set<Long> liked = likes.get(place.id);
        int promoCount = 0;
        for (Promotion promotion : data.promotions) {
            if (promotion.placeId == place.id) promoCount++;
        }
        json.addProperty("isLiked", user != null && liked != null && liked.contains(user.id));
        json.addProperty("likeCount", liked == null ? 0 : liked.size());
        json.addProperty("promoCount", promoCount);
        return json;
    }

    private boolean inCity(Place place, Integer cityId) {
        return cityId == null || cityId == 0 || String.valueOf(cityId).equals(place.cityId);
    }

    private Place knownPlace(int id) {
        Place place = place(id);
        if (place == null) throw alert(404, "Place not found", "This place is no longer available.");
        return place;
    }

    private Place place(int id) {
        for (Place place : data.places) {
            if (place.id == id) return place;
        }
        return null;
    }

    private City city(int id) {
        for (City city : data.cities) {
            if (city.id == id) return city;
        }
        return null;
    }

    private Card card(String number) {
        for (Card card : data.cards) {
            if (card.cardNumber.equals(number)) return card;
        }
        return null;
    }

    private Category rootOf(int childId) {
        for (Category root : data.categories) {
            if (holds(root, childId)) return root;
        }
        throw new IllegalStateException("No category " + childId);
    }

    private static boolean holds(Category category, int id) {
        for (Category child : category.childs) {
            if (child.id == id || child.childs != null && holds(child, id)) return true;
        }
        return false;
    }

    /** Gives a category and every one below it the place and type asked for. */
    private static void stamp(JsonObject category, int placeId, int type) {
        category.addProperty("placeId", placeId);
        category.addProperty("type", type);
        if (!category.has("childs")) return;
        for (JsonElement child : category.getAsJsonArray("childs")) {
            stamp(child.getAsJsonObject(), placeId, type);
        }
    }

    private User userByPhone(String phone) {
        for (User user : users.values()) {
            if (user.phone.equals(phone)) return user;
        }
        return null;
    }

    private static boolean contains(int[] values, int value) {
        for (int v : values) {
            if (v == value) return true;
        }
        return false;
    }

    /** A number field, null when not sent; 422 when not a number. */
    private static Integer number(Map<String, String> f, String key, String field) {
        String value = f.get(key);
        if (value == null || value.trim().isEmpty()) return null;
        new Invalid().check(isInteger(value), field, field + " must be a whole number.").raise();
        return Integer.valueOf(value.trim());
    }

    /** A 0/1 flag, null when not sent; 422 otherwise. */
    private static Boolean flag(Map<String, String> f, String key, String field) {
        String value = f.get(key);
        if (value == null) return null;
        value = value.trim();
        new Invalid().check(value.matches("0|1|true|false"), field, field + " must be 0 or 1.").raise();
        return value.equals("1") || value.equals("true");
    }

    static boolean isNumber(String value) {
        return value != null && value.trim().matches("-?\\d{1,12}(\\.\\d+)?");
    }

    static boolean isInteger(String value) {
        return value != null && value.trim().matches("-?\\d{1,9}");
    }

    private static boolean isEmail(String value) {
        return value != null && value.trim().matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
    }

    private static boolean blank(String value) {
        return value == null || value.trim().isEmpty();
    }

    private static String digits(String value) {
        return value == null ? "" : value.replaceAll("\\D", "");
    }

    private static String base64(String text) {
        return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    /** A file sent in a multipart request. */
    static class Upload {
        String fileName;
        byte[] bytes;
    }
}
