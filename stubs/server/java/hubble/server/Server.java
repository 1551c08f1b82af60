// Replacement server for the app's REST API and socket, for running and testing here:
// entry points and HTTP routing. Jetty serves the API, the files under /files/ and the
// websocket at /socket on one port. Run: java hubble.server.Server [port] (8080 by default).
package hubble.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.MultipartConfigElement;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.Part;

import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;

public class Server {

    private final org.eclipse.jetty.server.Server jetty;
    private final Store store;
    private final int port;

    private Server(org.eclipse.jetty.server.Server jetty, Store store, int port) {
        this.jetty = jetty;
        this.store = store;
        this.port = port;
    }

    /** Starts the server on 127.0.0.1 at this port (0 = a free port). */
    public static Server start(int port) throws Exception {
        System.setProperty("java.awt.headless", "true");
        Store store = new Store();
        org.eclipse.jetty.server.Server jetty = new org.eclipse.jetty.server.Server(new InetSocketAddress("127.0.0.1", port));
        ServletContextHandler context = new ServletContextHandler();
        context.setContextPath("/");
        ServletHolder api = new ServletHolder(new ApiServlet(store));
        api.getRegistration().setMultipartConfig(new MultipartConfigElement(System.getProperty("java.io.tmpdir"), -1, -1, 16 * 1024 * 1024));
        context.addServlet(api, "/");
        context.addServlet(new ServletHolder(new ChatSocket.Servlet(store)), "/socket");
        jetty.setHandler(context);
        jetty.start();
        return new Server(jetty, store, ((ServerConnector) jetty.getConnectors()[0]).getLocalPort());
    }

    public int port() {
        return port;
    }

    public String url() {
        return "http://127.0.0.1:" + port + "/";
    }

    /** For tests: the SMS code last sent to this phone (the server also prints it), or null. */
    public String lastSmsCode(String phone) {
        return store.lastSmsCode(phone);
    }

    /** For tests: the push token this phone's user registered for this device, or null. */
    public String pushToken(String phone, String deviceId) {
        return store.pushToken(phone, deviceId);
    }

    public void stop() throws Exception {
        store.stop();
        jetty.stop();
    }

    public static void main(String[] args) throws Exception {
        Server server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Hubble server at " + server.url());
        server.jetty.join();
    }

    /** Rewrites the server's own file paths ("/files/...") into URLs on the address the client used. */
    static JsonElement absolute(JsonElement element, String base) {
        if (element.isJsonPrimitive() && element.getAsJsonPrimitive().isString()
                && element.getAsString().startsWith("/files/")) {
            return new JsonPrimitive(base + element.getAsString().substring(1));
        }
        if (element.isJsonArray()) {
            JsonArray copy = new JsonArray();
            for (JsonElement item : element.getAsJsonArray()) copy.add(absolute(item, base));
            return copy;
        }
        if (element.isJsonObject()) {
            JsonObject copy = new JsonObject();
            for (Map.Entry<String, JsonElement> entry : element.getAsJsonObject().entrySet()) {
                copy.add(entry.getKey(), absolute(entry.getValue(), base));
            }
            return copy;
        }
        return element;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    static class ApiServlet extends HttpServlet {
        private final Store store;

        ApiServlet(Store store) {
            this.store = store;
        }

        @Override
        protected void service(HttpServletRequest req, HttpServletResponse resp) throws IOException {
            String path = req.getRequestURI().replaceAll("^/+", "");
            String host = req.getHeader("Host");
            String base = host == null ? "http://127.0.0.1:" + req.getLocalPort() + "/" : "http://" + host + "/";
            JsonElement answer;
            int status = 200;
            try {
                if (path.startsWith("files/")) {
                    sendFile(path.substring("files/".length()), resp);
                    return;
                }
                answer = route(path, req, base);
            } catch (Store.ApiError e) {
                status = e.status;
                answer = e.body;
            } catch (Exception e) {
                e.printStackTrace();
                status = 500;
                answer = Store.alert(500, String.valueOf(e), "Something went wrong. Please try again.").body;
            }
            resp.setStatus(status);
            resp.setContentType("application/json; charset=utf-8");
            resp.getOutputStream().write(Store.GSON.toJson(absolute(answer, base)).getBytes(StandardCharsets.UTF_8));
        }

        private JsonElement route(String path, HttpServletRequest req, String base) throws Exception {
            Map<String, String> f = new HashMap<>();
            Store.Upload image = readFields(req, f);
            String key = req.getHeader("auth-key");
            switch (path) {
                case "api/get-all-city":
                    return store.cities();
                case "api/user/register":
                    return store.register(f, image);
                case "api/user/login":
                    return store.login(f.get("User[phone]"));
                case "api/user/sms-confirm":
                    return store.confirmSms(key, f.get("sms_code"));
                case "api/user/edit":
                    return store.edit(store.user(key), key, f, image);
                case "api/user/get-info":
                    return store.userJson(store.user(key), key);
                case "api/user/get-purchase":
                    return store.checks(store.user(key), f.get("card_number"));
                case "api/promotion":
                    if (f.containsKey("id")) return store.promotion(integer(f, "id"), store.optionalUser(key));
                    return store.promotions(integerOrNull(f, "city_id"), store.optionalUser(key));
                case "api/place-promotion":
                    return store.placePromotions(integerOrNull(f, "city_id"), store.optionalUser(key));
                case "api/places":
                    if (f.containsKey("id")) return store.placeById(integer(f, "id"), store.optionalUser(key));
                    return store.places(integerOrNull(f, "city_id"), store.optionalUser(key));
                case "api/like":
                    return store.like(store.user(key), integer(f, "id"));
                case "api/category":
                    return store.category(integer(f, "place_id"), integer(f, "type"));
                case "api/dishes":
                    return store.dishes(integerOrNull(f, "place_id"), integerOrNull(f, "type"), integerOrNull(f, "category_id"));
                case "api/order-table":
                    return store.orderTable(store.user(key), f, base);
                case "api/hookah-type":
                    return store.hookahTypes();
                case "api/get-hookah-category":
                    return store.hookahs(integer(f, "type"));
                case "api/get-additional-services":
                    return store.additionalServices();
                case "api/order-hookah":
                    return store.orderHookah(store.user(key), f);
                case "api/feedback":
                    return store.feedback(f, store.optionalUser(key));
                case "liqpay/callback":
                    return store.payment(f.get("data"), f.get("signature"));
                default:
                    throw Store.alert(404, "No such endpoint: " + path, "Something went wrong. Please try again.");
            }
        }

        /** Form or multipart fields into f; returns the "image" file part, if any. */
        private Store.Upload readFields(HttpServletRequest req, Map<String, String> f) throws Exception {
            req.setCharacterEncoding("UTF-8");
            Store.Upload image = null;
            String type = req.getContentType();
            if (type != null && type.startsWith("multipart/")) {
                for (Part part : req.getParts()) {
                    byte[] bytes = readAll(part.getInputStream());
                    if (part.getSubmittedFileName() == null) {
                        f.put(part.getName(), new String(bytes, StandardCharsets.UTF_8));
                    } else if (part.getName().equals("image") && bytes.length > 0) {
                        image = new Store.Upload();
                        image.fileName = part.getSubmittedFileName();
                        image.bytes = bytes;
                    }
                }
            } else {
                for (Map.Entry<String, String[]> entry : req.getParameterMap().entrySet()) {
                    f.put(entry.getKey(), entry.getValue()[0]);
                }
            }
            return image;
        }

        private static Integer integerOrNull(Map<String, String> f, String field) {
            String value = f.get(field);
            if (value == null || value.trim().isEmpty()) return null;
            if (!Store.isInteger(value)) throw Store.alert(400, field + " must be a whole number", "Something went wrong. Please try again.");
            return Integer.valueOf(value.trim());
        }

        private static int integer(Map<String, String> f, String field) {
            Integer value = integerOrNull(f, field);
            if (value == null) throw Store.alert(400, field + " is missing", "Something went wrong. Please try again.");
            return value;
        }

        private void sendFile(String name, HttpServletResponse resp) throws IOException {
            byte[] bytes;
            synchronized (store) {
                bytes = store.files.get(name);
            }
            if (bytes == null) {
                resp.sendError(404);
                return;
            }
            resp.setContentType(name.endsWith(".png") ? "image/png" : name.endsWith(".jpg") || name.endsWith(".jpeg") ? "image/jpeg" : "application/octet-stream");
            resp.setContentLength(bytes.length);
            resp.getOutputStream().write(bytes);
        }
    }
}
