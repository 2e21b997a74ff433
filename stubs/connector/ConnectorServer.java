/*
 * Stand-in for the store connector: the connector module on the store's server that the app talks to over HTTP
 * (index.php/mobassistantconnector/index?mob=1, mobassistantconnector/index?mob=1 or mobile-bridge.php?mob=1).
 * It answers every call_function the app sends by computing from a store data file (stubs/connector/store.json)
 * held in memory; writes change that memory only. Credentials are checked with the app's own ResponseParser.
 * Start: java connector.ConnectorServer [port] [dataFile] [login] [password] (port 0 = a free port).
 */
package connector;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.tordabex.util.ResponseParser;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;

public class ConnectorServer {

    static final DateTimeFormatter DB = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    static final DateTimeFormatter US = DateTimeFormatter.ofPattern("MM/dd/yyyy");

    private final HttpServer server;
    private final JsonObject data;
    private final Set<String> hashes = new HashSet<>();
    private final Set<String> sessions = new HashSet<>();
    private final Map<String, byte[]> uploads = new HashMap<>();
    private final java.util.concurrent.ExecutorService threads = Executors.newCachedThreadPool();

    /** Request parameters (query, form or multipart) and uploaded files. */
    static class Req {
        final Map<String, String> p = new HashMap<>();
        final Map<String, byte[]> files = new HashMap<>();
        String host;

        String get(String k) {
            String v = p.get(k);
            return v == null ? "" : v;
        }

        int num(String k, int def) {
            try {
                return Integer.parseInt(get(k).trim());
            } catch (NumberFormatException e) {
                return def;
            }
        }
    }

    private ConnectorServer(int port, String dataFile, String login, String password) throws IOException {
        data = new JsonParser().parse(new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8))
                .getAsJsonObject();
        // Unlike a store's database, whose records keep fixed dates, the data file can give
        // customers, orders, carts and their tracking and comment entries an "ago" field in days
        // (fractions allowed). dated turns it into a date counted back from the start-up minute,
        // so a record with 1.5 is dated 2160 minutes before start, and the sample data looks
        // recent on each run.
        LocalDateTime now = LocalDateTime.now().truncatedTo(ChronoUnit.MINUTES);
        for (String list : new String[]{"customers", "orders", "carts"}) {
            for (JsonElement e : arr(data, list)) {
                dated(e.getAsJsonObject(), now);
                for (String sub : new String[]{"tracking", "comments"}) {
                    for (JsonElement x : arr(e.getAsJsonObject(), sub)) {
                        dated(x.getAsJsonObject(), now);
                    }
                }
            }
        }
        for (JsonElement e : arr(data, "orders")) {
            for (JsonElement it : arr(e.getAsJsonObject(), "items")) {
                JsonObject item = it.getAsJsonObject();
                if (!item.has("price")) {
                    item.addProperty("price", unitPrice(product(s(item, "p")), s(item, "c")));
                }
            }
        }
        // The stored secret is the MD5 of the password, or the raw password of an unedited QR scan.
        for (String secret : new String[]{ResponseParser.encryptPassword(password), password}) {
            hashes.add(ResponseParser.hashForVersionCheck(login + secret));
            hashes.add(ResponseParser.hashCredentials(login + secret));
            hashes.add(ResponseParser.legacyEncode(login + secret));
            hashes.add(ResponseParser.encode(login + secret));
            hashes.add(secret);
        }
        // Binds to the loopback address only, so unlike a store's server, which the app reaches
        // over the network, only clients on the same machine can connect; with port 0 the system
        // picks a free port, and getPort reports it.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(threads);
        server.start();
    }

    /** Starts the server on a loopback port (0 = a free one) with the given data file and credentials. */
    public static ConnectorServer start(int port, String dataFile, String login, String password) throws IOException {
        return new ConnectorServer(port, dataFile, login, password);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        threads.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        ConnectorServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080,
                args.length > 1 ? args[1] : "stubs/connector/store.json",
                args.length > 2 ? args[2] : "admin", args.length > 3 ? args[3] : "admin");
        System.out.println("Store connector stand-in at http://127.0.0.1:" + s.getPort() + "/");
    }

    // ------------------------------------------------------------------ HTTP

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        byte[] out;
        String type = "application/json; charset=utf-8";
        int code = 200;
        try {
            if (path.startsWith("/img/")) {
                synchronized (this) {
                    out = image(path.substring(5));
                }
                type = "image/png";
            } else if ((path.endsWith("mobassistantconnector/index") || path.endsWith("mobile-bridge.php"))) {
                Req r = parse(ex);
                if (!"1".equals(r.get("mob"))) {
                    code = 404;
                    out = new byte[0];
                } else {
                    JsonElement reply;
                    synchronized (this) {
                        reply = call(r);
                    }
                    out = reply.toString().getBytes(StandardCharsets.UTF_8);
                }
            } else {
                code = 404;
                out = new byte[0];
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            code = 500;
            out = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, out.length == 0 ? -1 : out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private static Req parse(HttpExchange ex) throws IOException {
        Req r = new Req();
        r.host = ex.getRequestHeaders().getFirst("Host");
        form(r, ex.getRequestURI().getRawQuery());
        byte[] body = ex.getRequestBody().readAllBytes();
        String ct = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        if (ct.startsWith("multipart/form-data")) {
            String text = new String(body, StandardCharsets.ISO_8859_1);
            for (String part : text.split(java.util.regex.Pattern.quote("--" + ct.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1")))) {
                int split = part.indexOf("\r\n\r\n");
                if (split < 0 || !part.contains("name=\"")) {
                    continue;
                }
                String head = part.substring(0, split);
                String name = head.replaceAll("(?s).*?\\bname=\"([^\"]*)\".*", "$1");
                byte[] value = part.substring(split + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
                if (head.contains("filename=")) {
                    r.files.put(name, value);
                } else {
                    r.p.put(name, unescape(new String(value, StandardCharsets.UTF_8)));
                }
            }
        } else {
            form(r, new String(body, StandardCharsets.UTF_8));
        }
        return r;
    }

    private static void form(Req r, String query) {
        if (query == null || query.isEmpty()) {
            return;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            r.p.put(URLDecoder.decode(k, StandardCharsets.UTF_8), unescape(URLDecoder.decode(v, StandardCharsets.UTF_8)));
        }
    }

    /** The app pre-encodes '|' and ' ', and the HTTP client encodes them again. */
    private static String unescape(String v) {
        return v.replace("%7C", "|").replace("%7c", "|").replace("%20", " ");
    }

    private byte[] image(String id) throws IOException {
        byte[] up = uploads.get(id);
        if (up != null) {
            return up;
        }
        // Unlike a store, which serves the product's own picture file, any image id not uploaded
        // during this run gets a plain 64x64 PNG of one colour. The hue comes from the id's
        // hashCode modulo 12, so a given id always gets the same colour.
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        Color c = Color.getHSBColor((id.hashCode() % 12) / 12f, 0.5f, 0.85f);
        for (int x = 0; x < 64; x++) {
            for (int y = 0; y < 64; y++) {
                img.setRGB(x, y, c.getRGB());
            }
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        javax.imageio.ImageIO.write(img, "png", bytes);
        return bytes.toByteArray();
    }

    // ------------------------------------------------------------------ calls

    private JsonElement call(Req r) {
        String fn = r.get("call_function");
        String hash = r.get("hash");
        String key = r.get("key");
        // A session key from get_version / test_config stands in for the hash; the hash is one of the app's digests.
        boolean byKey = hash.isEmpty() && !key.isEmpty();
        if (byKey ? !sessions.contains(key) : !hashes.contains(hash)) {
            return obj("0", byKey ? "bad_session_key" : "auth_error");
        }
        JsonObject o = obj("module_response", "1");
        switch (fn) {
            case "get_version":
            case "test_config":
                String session = UUID.randomUUID().toString().replace("-", "");
                sessions.add(session);
                o.add("module_version", data.get("module_version"));
                o.add("cart_version", data.get("cart_version"));
                o.addProperty("session_key", session);
                if (fn.equals("test_config")) {
                    o.addProperty("test", 1);
                }
                return o;
            case "get_store_title":
                o.addProperty("test", 1);
                o.add("title", data.get("title"));
                return o;
            case "get_stores":
                return put(o, "stores", arr(data, "stores"));
            case "get_currencies":
                return put(o, "currencies", each(arr(data, "currencies"), c -> obj("code", s(c, "code"), "name", s(c, "name"))));
            case "get_orders_statuses":
                return put(o, "statuses", arr(data, "statuses"));
            case "get_carriers":
                return put(o, "carriers", arr(data, "carriers"));
            case "get_store_stats":
                return stats(r, o);
            case "get_orders":
                return orders(r, o);
            case "get_orders_info":
                return orderInfo(r, o);
            case "get_order_product_list_pickup":
                return pickup(r, o);
            case "get_invoice_pdf":
                return invoice(r, o);
            case "set_order_action":
                return orderAction(r, o);
            case "ship_order":
                return ship(r, o);
            case "get_customers":
                return customers(r, o);
            case "get_customers_info":
                return customerInfo(r, o);
            case "find_customer":
                String text = r.get("search_value").toLowerCase(Locale.ROOT);
                return put(o, "customer_list", map(filter(arr(data, "customers"), c -> fullName(c).toLowerCase(Locale.ROOT)
                        .contains(text) || s(c, "email").toLowerCase(Locale.ROOT).contains(text)), c -> obj("id_customer",
                        s(c, "id"), "value", fullName(c) + " (" + s(c, "email") + ")")));
            case "get_abandoned_carts_list":
                return carts(r, o);
            case "get_abandoned_cart_details":
                return cartDetails(r, o);
            case "search_products":
                return searchProducts(r, o);
            case "get_products_info":
                return productInfo(r, o);
            case "get_products_descr":
                JsonObject pd = product(r.get("product_id"));
                if (pd != null) {
                    o.addProperty("short_descr", lang(pd, "description_short"));
                    o.addProperty("descr", lang(pd, "description"));
                }
                return o;
            case "get_product_to_edit":
            case "get_data_for_new_product":
                return productToEdit(r, o, fn.equals("get_product_to_edit"));
            case "update_product":
            case "add_product":
                return r.files.isEmpty() ? saveProduct(r, o) : uploadImage(r, o);
            case "get_product_combinations":
                return combinations(r, o, product(r.get("product_id")));
            case "save_product_combinations":
            case "generate_product_combinations":
            case "delete_product_combinations":
            case "change_default_combination":
                return editCombinations(fn, r, o);
            case "get_attributes":
                return attributes(r, o);
            case "push_notification_settings":
            case "delete_push_config":
                JsonArray push = arr(data, "push");
                for (int i = push.size() - 1; i >= 0; i--) {
                    JsonObject c = push.get(i).getAsJsonObject();
                    if (s(c, "registration_id").equals(r.get("registration_id"))
                            && s(c, "app_connection_id").equals(r.get("app_connection_id"))) {
                        push.remove(i);
                    }
                }
                if (fn.equals("push_notification_settings")) {
                    JsonObject c = new JsonObject();
                    for (String k : new String[]{"registration_id", "push_new_order", "push_order_statuses", "push_new_customer",
                            "group_id", "push_currency_code", "app_connection_id", "device_unique_id", "device_name", "account_email"}) {
                        c.addProperty(k, r.get(k));
                    }
                    push.add(c);
                }
                o.addProperty("success", "true");
                return o;
            default:
                o.addProperty("error", "Unknown call_function " + fn);
                return o;
        }
    }

    // ------------------------------------------------------------------ orders

    private List<JsonObject> ordersOf(Req r) {
        String group = r.get("group_id");
        return filter(arr(data, "orders"), x -> group.isEmpty() || group.equals("-1") || s(x, "store").equals(group));
    }

    /** "" means all statuses, "-1" none, else codes joined by '|'. */
    private static Predicate<JsonObject> statusIn(String statuses) {
        Set<String> codes = new HashSet<>(Arrays.asList(statuses.split("\\|")));
        return x -> statuses.isEmpty() || codes.contains(s(x, "status"));
    }

    private static Predicate<JsonObject> inRange(String from, String to) {
        return x -> {
            LocalDate d = LocalDateTime.parse(s(x, "date"), DB).toLocalDate();
            return (from.isEmpty() || !d.isBefore(LocalDate.parse(from, US))) && (to.isEmpty() || !d.isAfter(LocalDate.parse(to, US)));
        };
    }

    private JsonObject orders(Req r, JsonObject o) {
        String search = r.get("search_order_id").trim().toLowerCase(Locale.ROOT);
        List<JsonObject> list = filter(ordersOf(r), statusIn(r.get("statuses")).and(inRange(r.get("orders_from"), r.get("orders_to")))
                .and(x -> search.isEmpty() || s(x, "id").equals(search) || email(x).toLowerCase(Locale.ROOT).equals(search)
                        || fullName(buyer(x)).toLowerCase(Locale.ROOT).contains(search)));
        sort(list, r, Map.of("name", x -> fullName(buyer(x)), "total", this::total, "qty", ConnectorServer::qty));
        o.addProperty("orders_count", String.valueOf(list.size()));
        o.addProperty("orders_total", money(r, list.stream().mapToDouble(this::total).sum()));
        return put(o, "orders", map(page(list, r), x -> orderRow(r, x)));
    }

    private JsonObject orderRow(Req r, JsonObject x) {
        JsonObject b = buyer(x);
        return obj("id_order", s(x, "id"), "order_number", s(x, "id"), "customer", fullName(b), "firstname", s(b, "firstname"),
                "lastname", s(b, "lastname"), "customer_email", s(b, "email"), "total_paid", money(r, total(x)),
                "ord_status", statusName(s(x, "status")), "status_code", s(x, "status"), "ord_status_code", s(x, "status"),
                "date_add", s(x, "date"), "count_prods", String.valueOf(arr(x, "items").size()), "pr_qty", fmt(qty(x)),
                "shop_name", storeName(s(x, "store")), "store_group_name", storeName(s(x, "store")));
    }

    private JsonObject orderInfo(Req r, JsonObject o) {
        JsonObject x = find(arr(data, "orders"), "id", r.get("order_id"));
        if (x == null) {
            o.addProperty("error", "Order not found");
            return o;
        }
        List<JsonObject> items = filter(arr(x, "items"), i -> true);
        o.addProperty("o_products_count", String.valueOf(items.size()));
        put(o, "order_products", map(page(items, r), i -> item(r, i)));
        if (r.get("only_items").equals("1")) {
            return o;
        }
        JsonObject b = buyer(x);
        JsonObject info = orderRow(r, x);
        double sub = total(x) - d(x, "shipping");
        String[][] fields = {{"id_customer", s(x, "customer")}, {"status", statusName(s(x, "status"))}, {"email", s(b, "email")},
                {"telephone", s(b, "phone")}, {"b_name", fullName(b)}, {"b_street", s(b, "street")}, {"b_city", s(b, "city")},
                {"b_region", s(b, "region")}, {"b_postcode", s(b, "postcode")}, {"b_country", s(b, "country")},
                {"b_telephone", s(b, "phone")}, {"payment_method_mag", s(x, "payment")}, {"s_name", fullName(b)},
                {"s_street", s(b, "street")}, {"s_city", s(b, "city")}, {"s_region", s(b, "region")},
                {"s_postcode", s(b, "postcode")}, {"s_country", s(b, "country")}, {"shipping_method_mag", s(x, "ship_method")},
                {"subtotal", money(r, sub)}, {"sh_amount", money(r, d(x, "shipping"))}, {"g_total", money(r, total(x))}};
        for (String[] f : fields) {
            info.addProperty(f[0], f[1]);
        }
        info.add("admin_comments", each(arr(x, "comments"), c -> obj("status", statusName(s(c, "status")), "order_status_id",
                s(c, "status"), "date_added", s(c, "date"), "notify", i(c, "notify"), "comment", s(c, "comment"))));
        o.add("order_info", info);
        o.add("actions", data.getAsJsonObject("actions").has(s(x, "status"))
                ? data.getAsJsonObject("actions").get(s(x, "status")) : new JsonArray());
        o.addProperty("pdf_invoice", arrHas(data, "invoice_statuses", s(x, "status")) ? "1" : "0");
        o.add("order_tracking", each(arr(x, "tracking"), t -> obj("track_number", s(t, "track_number"), "title", s(t, "title"),
                "carrier_code", s(t, "carrier_code"), "date_add", s(t, "date"))));
        o.add("order_total", new Gson().toJsonTree(List.of(Map.of("title", "Subtotal", "value", money(r, sub)),
                Map.of("title", "Shipping", "value", money(r, d(x, "shipping"))), Map.of("title", "Grand Total", "value", money(r, total(x))))));
        return o;
    }

    /** The invoice of an invoiced order as a one-page PDF, Base64 in "invoice". */
    private JsonObject invoice(Req r, JsonObject o) {
        JsonObject x = find(arr(data, "orders"), "id", r.get("order_id"));
        if (x == null || !arrHas(data, "invoice_statuses", s(x, "status"))) {
            o.addProperty("error", x == null ? "Order not found" : "The order has no invoice");
            return o;
        }
        JsonObject b = buyer(x);
        String code = " " + currency(r, "code");
        List<String> lines = new ArrayList<>(List.of(s(data, "title") + " - Invoice for order #" + s(x, "id"), "Date: " + s(x, "date"),
                "Bill to: " + fullName(b) + ", " + s(b, "street") + ", " + s(b, "postcode") + " " + s(b, "city") + ", " + s(b, "country"), ""));
        for (JsonElement e : arr(x, "items")) {
            JsonObject i = e.getAsJsonObject();
            lines.add(s(i, "q") + " x " + lang(product(s(i, "p")), "name") + "   "
                    + String.format(Locale.US, "%.2f", d(i, "price") * d(i, "q") * rate(r)) + code);
        }
        lines.add("");
        lines.add("Shipping: " + String.format(Locale.US, "%.2f", d(x, "shipping") * rate(r)) + code);
        lines.add("Grand total: " + String.format(Locale.US, "%.2f", total(x) * rate(r)) + code);
        StringBuilder text = new StringBuilder("BT /F1 11 Tf 50 790 Td 16 TL\n");
        for (String line : lines) {
            text.append('(').append(line.replaceAll("[\\\\()]", "\\\\$0").replaceAll("[^\\x20-\\x7e]", "?")).append(") Tj T*\n");
        }
        String[] objects = {"<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 4 0 R >> >> /Contents 5 0 R >>",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>",
                "<< /Length " + (text.length() + 2) + " >>\nstream\n" + text + "ET\nendstream"};
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        StringBuilder xref = new StringBuilder("xref\n0 6\n0000000000 65535 f \n");
        for (int k = 0; k < objects.length; k++) {
            xref.append(String.format("%010d 00000 n \n", pdf.length()));
            pdf.append(k + 1).append(" 0 obj\n").append(objects[k]).append("\nendobj\n");
        }
        int start = pdf.length();
        pdf.append(xref).append("trailer << /Size 6 /Root 1 0 R >>\nstartxref\n").append(start).append("\n%%EOF\n");
        o.addProperty("invoice", java.util.Base64.getEncoder().encodeToString(pdf.toString().getBytes(StandardCharsets.ISO_8859_1)));
        return o;
    }

    private JsonObject pickup(Req r, JsonObject o) {
        JsonObject x = find(arr(data, "orders"), "id", r.get("order_id"));
        JsonArray items = x == null ? new JsonArray() : arr(x, "items");
        o.addProperty("o_products_count", String.valueOf(items.size()));
        return put(o, "order_products", each(items, i -> item(r, i)));
    }

    /** One order or cart line as the app's ProductModel reads it. */
    private JsonObject item(Req r, JsonObject i) {
        JsonObject p = product(s(i, "p"));
        JsonObject row = productRow(r, p);
        double price = i.has("price") ? d(i, "price") : unitPrice(p, s(i, "c"));
        row.addProperty("product_quantity", s(i, "q"));
        row.addProperty("quantity", s(i, "q"));
        row.addProperty("product_price", money(r, price));
        row.addProperty("price", money(r, price));
        JsonObject comb = p == null ? null : find(arr(p, "combinations"), "combination_id", s(i, "c"));
        if (comb != null) {
            JsonObject opts = new JsonObject();
            for (JsonElement a : arr(comb, "attrs")) {
                JsonObject[] av = attribute(a.getAsString());
                opts.addProperty(s(av[0], "name"), s(av[1], "name"));
            }
            row.add("prod_options", opts);
            row.addProperty("sku", s(comb, "reference"));
        }
        return row;
    }

    private JsonObject orderAction(Req r, JsonObject o) {
        JsonObject x = find(arr(data, "orders"), "id", r.get("order_id"));
        String action = r.get("action");
        if (x == null) {
            o.addProperty("error", "Order not found");
            return o;
        }
        if (action.equals("del_track")) {
            JsonArray t = arr(x, "tracking");
            for (int i = t.size() - 1; i >= 0; i--) {
                if (s(t.get(i).getAsJsonObject(), "track_number").equals(r.get("tracking_number"))) {
                    t.remove(i);
                }
            }
        } else {
            String status = action.equals("change_status") ? r.get("new_status") : s(data.getAsJsonObject("action_status"), action);
            if (statusName(status).isEmpty() || (!action.equals("change_status") && !arrHas(data.getAsJsonObject("actions"), s(x, "status"), action))) {
                o.addProperty("error", "Action not allowed");
                return o;
            }
            x.addProperty("status", status);
            String comment = r.get("change_order_status_comment");
            try {
                comment = URLDecoder.decode(comment, StandardCharsets.UTF_8);
            } catch (IllegalArgumentException ignored) {
            }
            arr(x, "comments").add(obj("status", status, "date", LocalDateTime.now().format(DB),
                    "notify", r.num("notify_customer", 0), "comment", comment));
        }
        o.addProperty("success", "true");
        return o;
    }

    private JsonObject ship(Req r, JsonObject o) {
        JsonObject x = find(arr(data, "orders"), "id", r.get("order_id"));
        if (x == null || r.get("tracking_number").isEmpty()) {
            o.addProperty("error", x == null ? "Order not found" : "Empty tracking number");
            return o;
        }
        String code = r.get("carrier_code");
        JsonObject carrier = find(arr(data, "carriers"), "code", code);
        String title = !r.get("tracking_title").isEmpty() ? r.get("tracking_title") : carrier != null ? s(carrier, "label") : code;
        arr(x, "tracking").add(obj("track_number", r.get("tracking_number"), "title", title, "carrier_code", code,
                "date", LocalDateTime.now().format(DB)));
        o.addProperty("success", "true");
        return o;
    }

    // ------------------------------------------------------------------ customers and carts

    private JsonObject customers(Req r, JsonObject o) {
        String group = r.get("group_id");
        String search = r.get("search_val").trim().toLowerCase(Locale.ROOT);
        Predicate<JsonObject> status = statusIn(r.get("statuses"));
        Map<String, Integer> counts = new HashMap<>();
        for (JsonObject x : filter(arr(data, "orders"), status)) {
            counts.merge(s(x, "customer"), 1, Integer::sum);
        }
        boolean withoutOrders = !r.get("cust_with_orders").equals("1");
        List<JsonObject> list = filter(arr(data, "customers"), inRange(r.get("customers_from"), r.get("customers_to"))
                .and(c -> group.isEmpty() || group.equals("-1") || s(c, "store").equals(group))
                .and(c -> withoutOrders || counts.containsKey(s(c, "id")))
                .and(c -> search.isEmpty() || s(c, "id").equals(search) || (fullName(c) + " " + s(c, "email"))
                        .toLowerCase(Locale.ROOT).contains(search)));
        sort(list, r, Map.of("name", ConnectorServer::fullName, "qty", c -> (double) counts.getOrDefault(s(c, "id"), 0)));
        o.addProperty("customers_count", String.valueOf(list.size()));
        return put(o, "customers", map(page(list, r), c -> obj("id_customer", s(c, "id"), "firstname", s(c, "firstname"),
                "lastname", s(c, "lastname"), "full_name", fullName(c), "email", s(c, "email"), "date_add", s(c, "date"),
                "total_orders", String.valueOf(counts.getOrDefault(s(c, "id"), 0)))));
    }

    private JsonObject customerInfo(Req r, JsonObject o) {
        String id = r.get("user_id");
        JsonObject c = id.equals("-1") ? null : find(arr(data, "customers"), "id", id);
        List<JsonObject> orders = filter(arr(data, "orders"), x -> c != null ? s(x, "customer").equals(id)
                : !r.get("email").isEmpty() && email(x).equals(r.get("email")));
        JsonObject b = c != null ? c : orders.isEmpty() ? new JsonObject() : buyer(orders.get(0));
        orders.sort(Comparator.comparing((JsonObject x) -> s(x, "date")).reversed());
        JsonObject info = obj("firstname", s(b, "firstname"), "lastname", s(b, "lastname"), "email", s(b, "email"),
                "date_add", c != null ? s(c, "date") : orders.isEmpty() ? "" : s(orders.get(0), "date"));
        for (String t : new String[]{"b", "s"}) {
            info.add(t.equals("b") ? "billing_info" : "shipping_info", obj(t + "_firstname", s(b, "firstname"), t + "_lastname",
                    s(b, "lastname"), t + "_company", s(b, "company"), t + "_address_1", s(b, "street"), t + "_city", s(b, "city"),
                    t + "_postcode", s(b, "postcode"), t + "_state", s(b, "region"), t + "_country", s(b, "country"),
                    t + "_phone", s(b, "phone"), t + "_email", s(b, "email")));
        }
        o.add("user_info", info);
        put(o, "addresses", map(List.of(b), a -> obj("alias", "Home", "first_name", s(a, "firstname"), "last_name",
                s(a, "lastname"), "company", s(a, "company"), "address1", s(a, "street"), "postcode", s(a, "postcode"),
                "city", s(a, "city"), "state", s(a, "region"), "country", s(a, "country"), "phone", s(a, "phone"))));
        o.addProperty("c_orders_count", String.valueOf(orders.size()));
        o.addProperty("sum_ords", money(r, orders.stream().mapToDouble(this::total).sum()));
        return put(o, "customer_orders", map(page(orders, r), x -> orderRow(r, x)));
    }

    private List<JsonObject> cartsOf(Req r) {
        String group = r.get("group_id");
        return filter(arr(data, "carts"), x -> group.isEmpty() || group.equals("-1") || s(x, "store").equals(group));
    }

    private double cartTotal(JsonObject cart) {
        double sum = 0;
        for (JsonElement e : arr(cart, "items")) {
            JsonObject i = e.getAsJsonObject();
            sum += unitPrice(product(s(i, "p")), s(i, "c")) * d(i, "q");
        }
        return sum;
    }

    private JsonObject cartRow(Req r, JsonObject x) {
        JsonObject b = buyer(x);
        return obj("id_cart", s(x, "id"), "id_customer", s(x, "customer"), "date_add", s(x, "date"), "email", s(b, "email"),
                "firstname", s(b, "firstname"), "lastname", s(b, "lastname"), "customer", fullName(b),
                "shop_name", storeName(s(x, "store")), "carrier_name", s(x, "carrier"), "cart_total", money(r, cartTotal(x)),
                "cart_count_products", fmt(qty(x)), "account_registered", x.has("guest") ? "0" : "1", "phone", s(b, "phone"));
    }

    private JsonObject carts(Req r, JsonObject o) {
        String search = r.get("search_carts").trim().toLowerCase(Locale.ROOT);
        List<JsonObject> list = filter(cartsOf(r), inRange(r.get("carts_from"), r.get("carts_to")).and(x -> search.isEmpty()
                || s(x, "id").equals(search) || (fullName(buyer(x)) + " " + email(x)).toLowerCase(Locale.ROOT).contains(search)));
        sort(list, r, Map.of("name", x -> fullName(buyer(x)), "total", this::cartTotal, "qty", ConnectorServer::qty));
        o.addProperty("abandoned_carts_count", String.valueOf(list.size()));
        o.addProperty("abandoned_carts_total", money(r, list.stream().mapToDouble(this::cartTotal).sum()));
        return put(o, "abandoned_carts", map(page(list, r), x -> cartRow(r, x)));
    }

    private JsonObject cartDetails(Req r, JsonObject o) {
        JsonObject x = find(arr(data, "carts"), "id", r.get("cart_id"));
        if (x == null) {
            o.addProperty("error", "Cart not found");
            return o;
        }
        o.add("cart_info", cartRow(r, x));
        List<JsonObject> items = filter(arr(x, "items"), i -> true);
        o.addProperty("cart_products_count", String.valueOf(items.size()));
        return put(o, "cart_products", map(page(items, r), i -> item(r, i)));
    }

    // ------------------------------------------------------------------ dashboard

    private JsonObject stats(Req r, JsonObject o) {
        String from = r.get("stats_from");
        String to = r.get("stats_to");
        Predicate<JsonObject> status = statusIn(r.get("statuses"));
        List<JsonObject> orders = filter(ordersOf(r), status.and(inRange(from, to)));
        Set<String> buyers = orders.stream().map(x -> s(x, "customer")).filter(c -> !c.equals("0")).collect(Collectors.toSet());
        boolean withoutOrders = !r.get("cust_with_orders").equals("1");
        List<JsonObject> customers = filter(arr(data, "customers"), inRange(from, to).and(c -> withoutOrders
                || filter(ordersOf(r), status).stream().anyMatch(x -> s(x, "customer").equals(s(c, "id")))));
        double sales = orders.stream().mapToDouble(this::total).sum();
        o.add("module_version", data.get("module_version"));
        o.addProperty("total_sales", money(r, sales));
        o.addProperty("count_orders", String.valueOf(orders.size()));
        o.addProperty("count_customers", String.valueOf(customers.size()));
        o.addProperty("count_products", fmt(orders.stream().mapToDouble(ConnectorServer::qty).sum()));
        JsonArray byStatus = new JsonArray();
        for (JsonElement st : arr(data, "statuses")) {
            String code = s(st.getAsJsonObject(), "st_id");
            List<JsonObject> in = filter(orders, x -> s(x, "status").equals(code));
            if (!in.isEmpty()) {
                byStatus.add(obj("code", code, "name", statusName(code), "count", String.valueOf(in.size()),
                        "total", money(r, in.stream().mapToDouble(this::total).sum())));
            }
        }
        o.add("order_status_stats", byStatus);
        // Graph: revenue and new customers per day, week or month of the graph range.
        LocalDate gFrom = r.get("graph_from").isEmpty() ? filter(arr(data, "orders"), x -> true).stream()
                .map(x -> LocalDateTime.parse(s(x, "date"), DB).toLocalDate()).min(LocalDate::compareTo).orElse(LocalDate.now())
                : LocalDate.parse(r.get("graph_from"), US);
        LocalDate gTo = r.get("graph_to").isEmpty() ? LocalDate.now() : LocalDate.parse(r.get("graph_to"), US);
        long days = ChronoUnit.DAYS.between(gFrom, gTo) + 1;
        String groupBy = days <= 31 ? "day" : days <= 182 ? "week" : "month";
        ChronoUnit unit = days <= 31 ? ChronoUnit.DAYS : days <= 182 ? ChronoUnit.WEEKS : ChronoUnit.MONTHS;
        JsonArray gOrders = new JsonArray();
        JsonArray gCustomers = new JsonArray();
        int buckets = 0;
        double gSales = 0;
        int gCount = 0;
        int gNew = 0;
        for (LocalDate start = gFrom; !start.isAfter(gTo); start = start.plus(1, unit), buckets++) {
            String a = start.format(US);
            String b = start.plus(1, unit).minusDays(1).isAfter(gTo) ? gTo.format(US) : start.plus(1, unit).minusDays(1).format(US);
            List<JsonObject> in = filter(ordersOf(r), status.and(inRange(a, b)));
            int newCustomers = filter(arr(data, "customers"), inRange(a, b)).size();
            double sum = in.stream().mapToDouble(this::total).sum();
            long ms = start.atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
            gOrders.add(new Gson().toJsonTree(List.of(ms, String.format(Locale.US, "%.2f", sum * rate(r)))));
            gCustomers.add(new Gson().toJsonTree(List.of(ms, newCustomers)));
            gSales += sum;
            gCount += in.size();
            gNew += newCustomers;
        }
        Map<String, Long> perBuyer = orders.stream().filter(x -> !s(x, "customer").equals("0"))
                .collect(Collectors.groupingBy(x -> s(x, "customer"), Collectors.counting()));
        int n = Math.max(buckets, 1);
        JsonObject average = obj("group_by", groupBy, "avg_sum_orders", money(r, gSales / n),
                "avg_orders", String.format(Locale.US, "%.2f", gCount / (double) n),
                "avg_customers", String.format(Locale.US, "%.2f", gNew / (double) n),
                "avg_cust_order", money(r, buyers.isEmpty() ? 0 : sales / buyers.size()),
                "return_customers", String.valueOf(perBuyer.values().stream().filter(c -> c > 1).count()));
        o.add("data_graphs", obj("average", average, "orders", gOrders, "customers", gCustomers, "currency_symbol", currency(r, "symbol")));
        return o;
    }

    // ------------------------------------------------------------------ products

    private JsonObject productRow(Req r, JsonObject p) {
        if (p == null) {
            return obj("product_name", "Deleted product");
        }
        int qty = i(p, "quantity");
        JsonObject row = obj("product_id", i(p, "id"), "id_product", i(p, "id"), "name", lang(p, "name"),
                "product_name", lang(p, "name"), "sku", s(p, "reference"), "model", s(p, "reference"),
                "ean13", s(p, "ean"), "upc", s(p, "upc"), "isbn", s(p, "isbn"), "product_quantity", String.valueOf(qty),
                "quantity", String.valueOf(qty), "product_price", money(r, d(p, "price_tax_excluded")), "price",
                money(r, d(p, "price_tax_excluded")), "type_id", arr(p, "combinations").size() > 0 ? "combinations" : "simple",
                "status_code", s(p, "status"), "status_title", s(p, "status").equals("1") ? "Enabled" : "Disabled",
                "stock_title", qty > 0 ? "In stock" : "Out of stock", "manufacturer_name", manufacturer(p),
                "warehouse_name", "Main warehouse", "location", s(p, "location"));
        if (!r.get("without_thumbnails").equals("1") && arr(p, "images").size() > 0) {
            String url = imageUrl(r, s(cover(p), "id_image"));
            row.addProperty("product_image", url);
            row.addProperty("thumbnail", url);
        }
        return row;
    }

    private JsonObject searchProducts(Req r, JsonObject o) {
        List<String> codes = r.get("val").isEmpty() ? List.of() : Arrays.asList(r.get("val").toLowerCase(Locale.ROOT).split("\\|"));
        List<String> fields = r.get("params").isEmpty() ? List.of() : Arrays.asList(r.get("params").split("\\|"));
        Predicate<JsonObject> match = p -> codes.isEmpty() || codes.stream().anyMatch(c -> fields.isEmpty()
                ? (s(p, "id") + " " + lang(p, "name") + " " + s(p, "reference")).toLowerCase(Locale.ROOT).contains(c)
                : fields.stream().anyMatch(f -> s(p, f.equals("ean13") ? "ean" : f).equalsIgnoreCase(c)));
        List<JsonObject> rows;
        if (r.p.containsKey("products_from")) {
            // Ordered products: every line of the orders in the date range and statuses.
            rows = new ArrayList<>();
            for (JsonObject x : filter(ordersOf(r), statusIn(r.get("statuses")).and(inRange(r.get("products_from"), r.get("products_to"))))) {
                for (JsonElement e : arr(x, "items")) {
                    JsonObject p = product(s(e.getAsJsonObject(), "p"));
                    if (p != null && match.test(p)) {
                        JsonObject row = item(r, e.getAsJsonObject());
                        row.addProperty("order_id", s(x, "id"));
                        row.addProperty("id_order", i(x, "id"));
                        rows.add(row);
                    }
                }
            }
        } else {
            rows = map(filter(arr(data, "products"), match), p -> productRow(r, p));
        }
        sort(rows, r, Map.of("id", p -> d(p, "product_id"), "name", p -> s(p, "name"), "qty", p -> d(p, "product_quantity"),
                "price", p -> d(product(s(p, "product_id")), "price_tax_excluded")));
        o.addProperty("products_count", String.valueOf(rows.size()));
        return put(o, "products", page(rows, r));
    }

    private JsonObject productInfo(Req r, JsonObject o) {
        JsonObject p = product(r.get("product_id"));
        if (p == null) {
            o.addProperty("error", "Product not found");
            return o;
        }
        for (Map.Entry<String, JsonElement> e : productRow(r, p).entrySet()) {
            o.add(e.getKey(), e.getValue());
        }
        o.remove("warehouse_name");
        o.addProperty("wholesale_price", money(r, d(p, "cost_price")));
        o.addProperty("shop_name", storeName("1"));
        double ordered = 0;
        for (JsonElement x : arr(data, "orders")) {
            for (JsonElement i : arr(x.getAsJsonObject(), "items")) {
                ordered += s(i.getAsJsonObject(), "p").equals(s(p, "id")) ? d(i.getAsJsonObject(), "q") : 0;
            }
        }
        o.addProperty("total_ordered", fmt(ordered));
        return put(o, "images", each(arr(p, "images"), im -> obj("small", imageUrl(r, s(im, "id_image")), "large",
                imageUrl(r, s(im, "id_image")))));
    }

    private JsonObject productToEdit(Req r, JsonObject o, boolean edit) {
        JsonObject p = product(r.get("product_id"));
        if (edit && p == null) {
            o.addProperty("0", "product_not_assigned_to_shop");
            return o;
        }
        if (p != null) {
            JsonObject copy = p.deepCopy();
            copy.remove("images");
            copy.remove("combinations");
            copy.addProperty("id_product", i(p, "id"));
            copy.addProperty("has_combinations", arr(p, "combinations").size() > 0 ? "1" : "0");
            JsonObject prefs = copy.has("availability_preferences")
                    ? copy.getAsJsonObject("availability_preferences") : new JsonObject();
            arr(prefs, "in_stock");
            arr(prefs, "out_of_stock");
            prefs.addProperty("availability_date", (long) d(p, "availability_date"));
            prefs.addProperty("available_for_order", s(p, "available_for_order"));
            copy.add("availability_preferences", prefs);
            o.add("product", copy);
            o.add("images", each(arr(p, "images"), im -> obj("id_image", s(im, "id_image"), "position", s(im, "position"),
                    "cover", s(im, "cover"), "image_url", imageUrl(r, s(im, "id_image")), "id_lang", "1",
                    "id_product", s(p, "id"), "legend", s(im, "legend"))));
        }
        o.addProperty("multistore_enabled", arr(data, "stores").size() > 1 ? 1 : 0);
        o.addProperty("max_file_upload_in_bytes", 8 << 20);
        for (String k : new String[]{"languages", "tax_rules_groups", "countries", "customer_groups", "manufacturers"}) {
            o.add(k, data.get(k));
        }
        return put(o, "currencies", each(arr(data, "currencies"), c -> obj("id_currency", s(c, "code"), "name", s(c, "name"))));
    }

    private JsonObject saveProduct(Req r, JsonObject o) {
        JsonObject in = new JsonParser().parse(r.get("product")).getAsJsonObject();
        JsonObject p = in.has("product_id") ? product(s(in, "product_id")) : null;
        if (p == null) {
            if (in.has("product_id")) {
                o.addProperty("error", "Product not found");
                return o;
            }
            p = obj("id", maxId(arr(data, "products"), "id") + 1,
                    "images", new JsonArray(), "combinations", new JsonArray());
            arr(data, "products").add(p);
        }
        Set<String> deleted = new HashSet<>(Arrays.asList(s(in, "deleted_images").split(",")));
        JsonArray images = arr(p, "images");
        for (int k = images.size() - 1; k >= 0; k--) {
            if (deleted.contains(s(images.get(k).getAsJsonObject(), "id_image"))) {
                images.remove(k);
            }
        }
        for (String k : new String[]{"product_id", "deleted_images", "apply_to_all"}) {
            in.remove(k);
        }
        for (Map.Entry<String, JsonElement> e : in.entrySet()) {
            p.add(e.getKey(), e.getValue());
        }
        o.addProperty("success", "true");
        o.addProperty("product_id", s(p, "id"));
        return o;
    }

    private JsonObject uploadImage(Req r, JsonObject o) {
        JsonObject in = new JsonParser().parse(r.get("product")).getAsJsonObject();
        JsonObject p = product(s(in, "product_id"));
        if (p == null) {
            o.addProperty("error", "Product not found");
            return o;
        }
        int id = 1;
        for (JsonElement x : arr(data, "products")) {
            id = Math.max(id, maxId(arr(x.getAsJsonObject(), "images"), "id_image") + 1);
        }
        boolean main = s(in, "main_image").equals("1") || arr(p, "images").size() == 0;
        if (main) {
            for (JsonElement im : arr(p, "images")) {
                im.getAsJsonObject().addProperty("cover", "0");
            }
        }
        arr(p, "images").add(obj("id_image", String.valueOf(id), "position", String.valueOf(arr(p, "images").size() + 1),
                "cover", main ? "1" : "0", "legend", lang(p, "name")));
        uploads.put(String.valueOf(id), r.files.values().iterator().next());
        o.addProperty("success", "true");
        o.addProperty("product_id", s(p, "id"));
        return o;
    }

    // ------------------------------------------------------------------ combinations and attributes

    private JsonObject combinations(Req r, JsonObject o, JsonObject p) {
        List<JsonObject> list = p == null ? List.of() : filter(arr(p, "combinations"), c -> true);
        o.addProperty("combinations_count", String.valueOf(list.size()));
        return put(o, "combinations", map(page(list, r), c -> {
            JsonObject row = obj("id_product", i(p, "id"), "id_shop", 1, "ean13", "", "isbn", "", "upc", "", "reference", "",
                    "impact_on_weight", "0", "wholesale_price", "0", "impact_on_price", "0", "quantity", 0, "default_on", 0,
                    "available_date", 0, "impact_on_unit_price", "0", "minimal_quantity", "1", "images_assigned", new JsonArray());
            for (Map.Entry<String, JsonElement> e : c.entrySet()) {
                row.add(e.getKey(), e.getValue());
            }
            row.remove("attrs");
            List<String> names = new ArrayList<>();
            for (JsonElement a : arr(c, "attrs")) {
                JsonObject[] av = attribute(a.getAsString());
                names.add(s(av[0], "name") + " - " + s(av[1], "name"));
            }
            row.addProperty("combination_name", String.join(", ", names));
            return row;
        }));
    }

    private JsonObject editCombinations(String fn, Req r, JsonObject o) {
        JsonObject p = product(r.get("product_id"));
        if (p == null) {
            o.addProperty("error", "Product not found");
            return o;
        }
        JsonArray list = arr(p, "combinations");
        JsonObject in = r.get("data").isEmpty() ? new JsonObject() : new JsonParser().parse(r.get("data")).getAsJsonObject();
        if (fn.equals("save_product_combinations")) {
            for (JsonElement e : arr(in, "combinations")) {
                JsonObject c = find(list, "combination_id", s(e.getAsJsonObject(), "combination_id"));
                for (Map.Entry<String, JsonElement> f : c == null ? Set.<Map.Entry<String, JsonElement>>of() : e.getAsJsonObject().entrySet()) {
                    if (!f.getKey().equals("id_product")) {
                        c.add(f.getKey(), f.getValue());
                    }
                }
            }
        } else if (fn.equals("generate_product_combinations")) {
            List<List<String>> sets = new ArrayList<>(List.of(new ArrayList<>()));
            for (JsonElement g : arr(in, "selected_attributes")) {
                List<List<String>> next = new ArrayList<>();
                for (List<String> set : sets) {
                    for (JsonElement a : arr(g.getAsJsonObject(), "attributes")) {
                        List<String> more = new ArrayList<>(set);
                        more.add(s(a.getAsJsonObject(), "id_attribute"));
                        next.add(more);
                    }
                }
                sets = next;
            }
            int id = 1;
            for (JsonElement x : arr(data, "products")) {
                id = Math.max(id, maxId(arr(x.getAsJsonObject(), "combinations"), "combination_id") + 1);
            }
            for (List<String> set : sets) {
                boolean exists = filter(list, c -> new HashSet<>(map(arr(c, "attrs"), JsonElement::getAsString))
                        .equals(new HashSet<>(set))).size() > 0;
                if (!set.isEmpty() && !exists) {
                    JsonObject c = obj("combination_id", id++, "attrs", new Gson().toJsonTree(set), "quantity", 0,
                            "default_on", list.size() == 0 ? 1 : 0);
                    list.add(c);
                }
            }
        } else if (fn.equals("delete_product_combinations")) {
            Set<String> ids = new HashSet<>(map(arr(in, "combinations"), JsonElement::getAsString));
            for (int k = list.size() - 1; k >= 0; k--) {
                if (r.get("all").equals("1") || ids.contains(s(list.get(k).getAsJsonObject(), "combination_id"))) {
                    list.remove(k);
                }
            }
            if (list.size() > 0 && filter(list, c -> i(c, "default_on") == 1).isEmpty()) {
                list.get(0).getAsJsonObject().addProperty("default_on", 1);
            }
            JsonObject def = list.size() > 0 ? filter(list, c -> i(c, "default_on") == 1).get(0) : null;
            o.addProperty("success", "true");
            o.addProperty("combinations_count", list.size());
            o.addProperty("default_combination_id", def == null ? "" : s(def, "combination_id"));
            return o;
        } else {
            if (find(list, "combination_id", r.get("combination_id")) == null) {
                o.addProperty("error", "Combination not found");
                return o;
            }
            for (JsonElement c : list) {
                c.getAsJsonObject().addProperty("default_on", s(c.getAsJsonObject(), "combination_id").equals(r.get("combination_id")) ? 1 : 0);
            }
            o.addProperty("success", "true");
            return o;
        }
        o.addProperty("success", "true");
        r.p.put("page", "1");
        r.p.put("show", "25");
        return combinations(r, o, p);
    }

    private JsonObject attributes(Req r, JsonObject o) {
        JsonObject p = product(r.get("product_id"));
        Set<String> used = new HashSet<>();
        for (JsonElement c : p == null ? new JsonArray() : arr(p, "combinations")) {
            used.addAll(map(arr(c.getAsJsonObject(), "attrs"), JsonElement::getAsString));
        }
        List<JsonObject> groups = new ArrayList<>();
        for (JsonElement g : arr(data, "attribute_groups")) {
            JsonObject group = g.getAsJsonObject().deepCopy();
            for (JsonElement a : arr(group, "attributes")) {
                JsonObject at = a.getAsJsonObject();
                at.addProperty("id_attribute_group", i(group, "id_attribute_group"));
                at.addProperty("is_color_group", s(group, "is_color_group").equals("1") ? "1" : "0");
                at.addProperty("used_by_combination", used.contains(s(at, "id_attribute")) ? 1 : 0);
            }
            groups.add(group);
        }
        return put(o, "attribute_groups", page(groups, r));
    }

    // ------------------------------------------------------------------ data helpers

    private static void dated(JsonObject x, LocalDateTime now) {
        if (x.has("ago")) {
            x.addProperty("date", now.minusMinutes((long) (d(x, "ago") * 1440)).format(DB));
            x.remove("ago");
        }
    }

    private JsonObject product(String id) {
        return find(arr(data, "products"), "id", id);
    }

    private double unitPrice(JsonObject p, String combination) {
        JsonObject c = p == null ? null : find(arr(p, "combinations"), "combination_id", combination);
        return p == null ? 0 : d(p, "price_tax_excluded") + (c == null ? 0 : d(c, "impact_on_price"));
    }

    private double total(JsonObject order) {
        double sum = d(order, "shipping");
        for (JsonElement e : arr(order, "items")) {
            sum += d(e.getAsJsonObject(), "price") * d(e.getAsJsonObject(), "q");
        }
        return sum;
    }

    private static double qty(JsonObject orderOrCart) {
        double sum = 0;
        for (JsonElement e : arr(orderOrCart, "items")) {
            sum += d(e.getAsJsonObject(), "q");
        }
        return sum;
    }

    /** The registered customer of an order or cart, or its guest data. */
    private JsonObject buyer(JsonObject x) {
        JsonObject c = find(arr(data, "customers"), "id", s(x, "customer"));
        return c != null ? c : x.has("guest") ? x.getAsJsonObject("guest") : new JsonObject();
    }

    private String email(JsonObject x) {
        return s(buyer(x), "email");
    }

    private static String fullName(JsonObject c) {
        return (s(c, "firstname") + " " + s(c, "lastname")).trim();
    }

    private String statusName(String code) {
        JsonObject st = find(arr(data, "statuses"), "st_id", code);
        return st == null ? "" : s(st, "st_name");
    }

    private String storeName(String groupId) {
        JsonObject st = find(arr(data, "stores"), "group_id", groupId);
        return st == null ? "" : s(st, "name");
    }

    private String manufacturer(JsonObject p) {
        JsonObject m = find(arr(data, "manufacturers"), "id_manufacturer", s(p, "id_manufacturer"));
        return m == null ? "" : s(m, "value");
    }

    /** The group and the value of an attribute id. */
    private JsonObject[] attribute(String id) {
        for (JsonElement g : arr(data, "attribute_groups")) {
            JsonObject a = find(arr(g.getAsJsonObject(), "attributes"), "id_attribute", id);
            if (a != null) {
                return new JsonObject[]{g.getAsJsonObject(), a};
            }
        }
        return new JsonObject[]{new JsonObject(), new JsonObject()};
    }

    private static JsonObject cover(JsonObject p) {
        List<JsonObject> covers = filter(arr(p, "images"), im -> s(im, "cover").equals("1"));
        return covers.isEmpty() ? arr(p, "images").get(0).getAsJsonObject() : covers.get(0);
    }

    private static String imageUrl(Req r, String id) {
        return "http://" + r.host + "/img/" + id;
    }

    /** A text of the store's first language. */
    private String lang(JsonObject p, String field) {
        String first = data.getAsJsonObject("languages").keySet().iterator().next();
        return p.has(field) && p.get(field).isJsonObject() ? s(p.getAsJsonObject(field), first) : "";
    }

    /** The currency asked for (currency_code), else the base one (the first). */
    private String currency(Req r, String field) {
        JsonObject c = find(arr(data, "currencies"), "code", r.get("currency_code"));
        return s(c != null ? c : arr(data, "currencies").get(0).getAsJsonObject(), field);
    }

    private double rate(Req r) {
        String rate = currency(r, "rate");
        return rate.isEmpty() ? 1 : Double.parseDouble(rate);
    }

    private String money(Req r, double amount) {
        return currency(r, "symbol") + String.format(Locale.US, "%.2f", amount * rate(r));
    }

    private static String fmt(double v) {
        return v == Math.rint(v) ? String.valueOf((long) v) : String.valueOf(v);
    }

    /** Whether the array o[key] holds the string value. */
    private static boolean arrHas(JsonObject o, String key, String value) {
        return o.has(key) && o.getAsJsonArray(key).contains(new com.google.gson.JsonPrimitive(value));
    }

    private static int maxId(JsonArray list, String key) {
        int max = 0;
        for (JsonElement e : list) {
            max = Math.max(max, i(e.getAsJsonObject(), key));
        }
        return max;
    }

    /** Sorts by sort_by (id when absent or unknown) in the order_by direction. */
    private static void sort(List<JsonObject> list, Req r, Map<String, Function<JsonObject, Object>> keys) {
        Function<JsonObject, Object> key = keys.getOrDefault(r.get("sort_by"), keys.getOrDefault("id", x -> d(x, "id")));
        Comparator<JsonObject> c = Comparator.comparing(x -> (Comparable) key.apply(x));
        list.sort(r.get("order_by").equals("desc") ? c.reversed() : c);
    }

    /** The page asked for: show items from (page - 1) * show; page below 1 counts as 1, no show means all. */
    private static <T> List<T> page(List<T> list, Req r) {
        int show = r.num("show", list.size());
        int from = Math.min(list.size(), (Math.max(r.num("page", 1), 1) - 1) * show);
        return list.subList(from, Math.min(list.size(), from + Math.max(show, 0)));
    }

    private static JsonObject find(JsonArray list, String key, String value) {
        for (JsonElement e : list) {
            if (s(e.getAsJsonObject(), key).equals(value)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static List<JsonObject> filter(Iterable<JsonElement> list, Predicate<JsonObject> test) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : list) {
            if (test.test(e.getAsJsonObject())) {
                out.add(e.getAsJsonObject());
            }
        }
        return out;
    }

    private static List<JsonObject> filter(List<JsonObject> list, Predicate<JsonObject> test) {
        return list.stream().filter(test).collect(Collectors.toList());
    }

    private static JsonArray each(JsonArray list, Function<JsonObject, JsonElement> f) {
        JsonArray out = new JsonArray();
        for (JsonElement e : list) {
            out.add(f.apply(e.getAsJsonObject()));
        }
        return out;
    }

    private static <T, R> List<R> map(Iterable<T> list, Function<T, R> f) {
        List<R> out = new ArrayList<>();
        for (T e : list) {
            out.add(f.apply(e));
        }
        return out;
    }

    private static JsonArray arr(JsonObject o, String key) {
        if (!o.has(key) || !o.get(key).isJsonArray()) {
            o.add(key, new JsonArray());
        }
        return o.getAsJsonArray(key);
    }

    private static JsonObject put(JsonObject o, String key, Object list) {
        o.add(key, list instanceof JsonElement ? (JsonElement) list : new Gson().toJsonTree(list));
        return o;
    }

    static String s(JsonObject o, String k) {
        return o != null && o.has(k) && o.get(k).isJsonPrimitive() ? o.get(k).getAsString() : "";
    }

    static double d(JsonObject o, String k) {
        try {
            return Double.parseDouble(s(o, k).replaceAll("[^0-9.\\-]", ""));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static int i(JsonObject o, String k) {
        return (int) d(o, k);
    }

    /** An object from key, value pairs (strings, numbers or JSON). */
    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int k = 0; k < kv.length; k += 2) {
            Object v = kv[k + 1];
            if (v instanceof JsonElement) {
                o.add((String) kv[k], (JsonElement) v);
            } else if (v instanceof Number) {
                o.addProperty((String) kv[k], (Number) v);
            } else {
                o.addProperty((String) kv[k], v == null ? "" : v.toString());
            }
        }
        return o;
    }
}
