/*
 * Stand-in for the shop's HTTP API, which cannot be had here: a small server on the JDK's
 * com.sun.net.httpserver. It takes the app's form fields and answers JSON in the shapes the app
 * reads, worked out from the catalogue, countries and customer in shop.json and from its own state
 * (carts, orders, saved addresses, stock notices, feedback). Product images are the PNGs in images/.
 * Start it with: mvn -B -q compile exec:java -Dshop.port=8080
 */
package com.brinelia.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShopServer implements HttpHandler {
    private final JSONObject data;
    private final JSONObject customer;
    private final JSONArray savedAddresses;
    /** The catalogue by product id, as loaded from shop.json. */
    public final Map<String, JSONObject> products = new LinkedHashMap<>();
    /** Open carts by quote id: {quoteId, items: [{proId, proQty, options}], ...checkout choices}. */
    public final Map<String, JSONObject> quotes = new HashMap<>();
    /** Placed orders, the newest last; those of the customer are also in customer/orders. */
    public final List<JSONObject> orders = new ArrayList<>();
    /** Kept stock notices (product, subscription_email) and feedback messages. */
    public final List<Map<String, String>> subscriptions = new ArrayList<>(), feedback = new ArrayList<>();
    private int nextQuote = 1, nextOrder = 100000001, nextAddress = 100;
    private HttpServer server;

    public ShopServer() throws IOException, JSONException {
        data = new JSONObject(new String(read(ShopServer.class.getResourceAsStream("shop.json")), StandardCharsets.UTF_8));
        customer = data.getJSONObject("customer");
        savedAddresses = customer.getJSONArray("addresses");
        JSONArray list = data.getJSONArray("products");
        for (int i = 0; i < list.length(); i++) {
            products.put(list.getJSONObject(i).getString("id"), list.getJSONObject(i));
        }
    }

    public static void main(String[] args) throws Exception {
        ShopServer shop = new ShopServer();
        shop.start("0.0.0.0", Integer.getInteger("shop.port", 8080));
        System.out.println("Shop server on port " + shop.port());
    }

    public void start(String host, int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(host, port), 0);
        server.createContext("/", this);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    @Override
    public synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] out;
        String type = "application/json";
        try {
            if (path.startsWith("/images/")) {
                InputStream image = ShopServer.class.getResourceAsStream(path.substring(1));
                if (image == null) {
                    exchange.sendResponseHeaders(404, -1);
                    exchange.close();
                    return;
                }
                out = read(image);
                type = "image/png";
            } else {
                Map<String, String> form = parseForm(new String(read(exchange.getRequestBody()), StandardCharsets.UTF_8));
                String base = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/images/";
                Object answer = answer(path.substring(1), form, base);
                if (answer == null) {
                    exchange.sendResponseHeaders(404, -1);
                    exchange.close();
                    return;
                }
                out = answer.toString().getBytes(StandardCharsets.UTF_8);
            }
        } catch (JSONException e) {
            out = ("{\"success\":\"0\",\"message\":" + JSONObject.quote(e.getMessage()) + "}").getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, out.length);
        try (OutputStream body = exchange.getResponseBody()) {
            body.write(out);
        }
    }

    private Object answer(String endpoint, Map<String, String> form, String base) throws JSONException {
        switch (endpoint) {
            case "catpro/categories":
                return data.getJSONArray("categories");
            case "catpro/category": {
                List<JSONObject> list = inCategory(form.get("catId"));
                JSONObject answer = new JSONObject();
                answer.put("products", list.isEmpty() ? JSONObject.NULL : listing(list, base));
                answer.put("filter", filters(list));
                answer.put("sort", new JSONObject().put("sort1", "position").put("sort2", "name").put("sort3", "price")
                        .put("sort4", "asc").put("sort5", "desc"));
                return answer;
            }
            case "catpro/search": {
                String text = form.get("searchText").toLowerCase(Locale.ROOT);
                List<JSONObject> found = new ArrayList<>();
                for (JSONObject product : products.values()) {
                    if (product.getString("name").toLowerCase(Locale.ROOT).contains(text)) {
                        found.add(product);
                    }
                }
                return listing(found, base);
            }
            case "catpro/filter": {
                List<JSONObject> list = form.containsKey("filter") ? filter(inCategory(form.get("catId")), new JSONArray(form.get("filter")))
                        : sort(inCategory(form.get("catId")), form.get("sort1"), form.get("sort2"));
                return list.isEmpty() ? "null" : listing(list, base);
            }
            case "catpro/product":
                return new JSONObject().put("proInfo", productInfo(products.get(form.get("proId")), base));
            case "catpro/notifySubscribe":
                subscriptions.add(form);
                return new JSONObject().put("success", "1");
            case "cart/addtocart":
                return addToCart(form);
            case "cart/cartproduct": {
                List<JSONObject> items = new ArrayList<>();
                JSONObject quote = quotes.get(form.get("quoteId"));
                for (int i = 0; quote != null && i < quote.getJSONArray("items").length(); i++) {
                    items.add(products.get(quote.getJSONArray("items").getJSONObject(i).getString("proId")));
                }
                return listing(items, base);
            }
            case "cart/checkout": {
                JSONArray shipMethods = new JSONArray();
                JSONArray methods = data.getJSONArray("shipMethods");
                for (int i = 0; i < methods.length(); i++) {
                    JSONObject method = methods.getJSONObject(i);
                    shipMethods.put(new JSONObject().put("label", method.getString("label")).put("value",
                            new JSONArray().put(new JSONObject().put("value", method.getString("code")).put("label", method.getString("rate")))));
                }
                return new JSONObject().put("address", addressesOf(form.get("cusId")))
                        .put("paymentMethods", data.getJSONArray("paymentMethods")).put("shipMethods", shipMethods);
            }
            case "cart/getcountries": {
                JSONArray countries = new JSONArray();
                JSONArray list = data.getJSONArray("countries");
                for (int i = 0; i < list.length(); i++) {
                    countries.put(new JSONObject().put("country_id", list.getJSONObject(i).getString("country_id"))
                            .put("country_name", list.getJSONObject(i).getString("country_name")));
                }
                return new JSONObject().put("success", "1").put("countries", countries);
            }
            case "cart/getstates": {
                JSONArray states = new JSONArray();
                JSONArray list = data.getJSONArray("countries");
                for (int i = 0; i < list.length(); i++) {
                    if (list.getJSONObject(i).getString("country_id").equals(form.get("countryId"))) {
                        JSONArray names = list.getJSONObject(i).getJSONArray("states");
                        for (int j = 0; j < names.length(); j++) {
                            states.put(new JSONObject().put("name", names.getString(j)));
                        }
                    }
                }
                return new JSONObject().put("success", "1").put("states", states);
            }
            case "checkout/quote_address":
                return quoteAddress(form);
            case "checkout/place_order":
                return placeOrder(form);
            case "customer/addaddress": {
                if (!customer.getString("cusId").equals(form.get("cusId"))) {
                    return new JSONObject().put("success", "0");
                }
                savedAddresses.put(new JSONObject().put("addressId", String.valueOf(nextAddress++))
                        .put("firstname", customer.getString("firstname")).put("lastname", customer.getString("lastname"))
                        .put("company", form.get("company")).put("street", form.get("street")).put("city", form.get("city"))
                        .put("region", form.get("state")).put("country_id", form.get("countryId")).put("postcode", form.get("postCode"))
                        .put("telephone", form.get("phone")).put("fax", form.get("fax")));
                return new JSONObject().put("success", "1");
            }
            case "customer/deleteaddress": {
                JSONObject address = savedAddress(form.get("addressId"));
                if (address != null) {
                    savedAddresses.remove(indexOf(savedAddresses, address));
                }
                return new JSONObject().put("success", address == null ? "0" : "1");
            }
            case "customer/getaddress":
                return new JSONObject().put("address", addressesOf(form.get("cusId")));
            case "customer/orders": {
                JSONArray list = new JSONArray();
                for (JSONObject order : orders) {
                    if (order.getString("cusId").equals(form.get("cusId"))) {
                        list.put(new JSONObject().put("order_id", order.getString("order_id")).put("quantity", order.getString("quantity"))
                                .put("amount", order.getString("amount")).put("delivery_address", order.getString("delivery_address"))
                                .put("order_status", order.getString("order_status")));
                    }
                }
                return list;
            }
            case "customer/feedback":
                feedback.add(form);
                return new JSONObject().put("success", "1");
            default:
                return null;
        }
    }

    private List<JSONObject> inCategory(String catId) throws JSONException {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject product : products.values()) {
            if (product.getString("category").equals(catId)) {
                list.add(product);
            }
        }
        return list;
    }

    private static JSONArray listing(List<JSONObject> list, String base) throws JSONException {
        JSONArray array = new JSONArray();
        for (JSONObject product : list) {
            array.put(new JSONObject().put("name", product.getString("name")).put("image", base + product.getString("image") + ".png")
                    .put("price", product.getString("price")).put("id", product.getString("id")));
        }
        return array;
    }

    /** The filter groups: one per attribute label of the products, with each value once. */
    private static JSONObject filters(List<JSONObject> list) throws JSONException {
        JSONObject groups = new JSONObject();
        for (JSONObject product : list) {
            JSONArray attributes = product.optJSONArray("attributes");
            for (int i = 0; attributes != null && i < attributes.length(); i++) {
                String label = attributes.getJSONObject(i).getString("label");
                String value = attributes.getJSONObject(i).getString("value");
                JSONArray options = groups.optJSONArray(label);
                if (options == null) {
                    options = new JSONArray();
                    groups.put(label, options);
                }
                if (!options.toString().contains("\"value\":" + JSONObject.quote(value))) {
                    options.put(new JSONObject().put("label", value).put("value", value).put("code", label.toLowerCase(Locale.ROOT)));
                }
            }
        }
        return groups;
    }

    /** Keeps the products that have, for each chosen code, one of the values chosen for it. */
    private static List<JSONObject> filter(List<JSONObject> list, JSONArray chosen) throws JSONException {
        Map<String, List<String>> byCode = new HashMap<>();
        for (int i = 0; i < chosen.length(); i++) {
            String code = chosen.getJSONObject(i).getString("code");
            if (!byCode.containsKey(code)) {
                byCode.put(code, new ArrayList<String>());
            }
            byCode.get(code).add(chosen.getJSONObject(i).getString("value"));
        }
        List<JSONObject> kept = new ArrayList<>();
        for (JSONObject product : list) {
            boolean matches = true;
            for (Map.Entry<String, List<String>> entry : byCode.entrySet()) {
                matches &= entry.getValue().contains(attribute(product, entry.getKey()));
            }
            if (matches) {
                kept.add(product);
            }
        }
        return kept;
    }

    private static String attribute(JSONObject product, String code) throws JSONException {
        JSONArray attributes = product.optJSONArray("attributes");
        for (int i = 0; attributes != null && i < attributes.length(); i++) {
            if (attributes.getJSONObject(i).getString("label").toLowerCase(Locale.ROOT).equals(code)) {
                return attributes.getJSONObject(i).getString("value");
            }
        }
        return null;
    }

    /** Sorts by position (the catalogue's order), name or price, ascending or descending. */
    private static List<JSONObject> sort(List<JSONObject> list, final String field, String direction) {
        List<JSONObject> sorted = new ArrayList<>(list);
        if (!field.equals("position")) {
            Collections.sort(sorted, new Comparator<JSONObject>() {
                @Override
                public int compare(JSONObject a, JSONObject b) {
                    return field.equals("price") ? Double.compare(a.optDouble("price"), b.optDouble("price"))
                            : a.optString("name").compareToIgnoreCase(b.optString("name"));
                }
            });
        }
        if (direction.equals("desc")) {
            Collections.reverse(sorted);
        }
        return sorted;
    }

    private JSONObject productInfo(JSONObject product, String base) throws JSONException {
        JSONObject info = new JSONObject();
        info.put("name", product.getString("name")).put("price", product.getString("price"))
                .put("description", product.getString("description")).put("short_description", product.getString("short_description"))
                .put("is_in_stock", product.getBoolean("inStock") ? "1" : "0").put("mainImg", base + product.getString("image") + ".png");
        if (product.has("specialPrice")) {
            info.put("specialPrice", product.getString("specialPrice"));
        }
        info.put("attributes", product.has("attributes") ? product.getJSONArray("attributes") : "0-result");
        JSONArray related = new JSONArray();
        JSONArray ids = product.optJSONArray("related");
        for (int i = 0; ids != null && i < ids.length(); i++) {
            JSONObject other = products.get(ids.getString(i));
            related.put(new JSONObject().put("name", other.getString("name")).put("img", base + other.getString("image") + ".png")
                    .put("price", other.getString("price")).put("id", other.getString("id")));
        }
        info.put("related_products", related.length() == 0 ? "0-result" : related);
        JSONObject options = product.optJSONObject("options");
        if (options != null) {
            JSONObject attributesoptions = new JSONObject();
            for (Iterator<String> groups = options.keys(); groups.hasNext(); ) {
                String group = groups.next();
                JSONArray values = options.getJSONObject(group).getJSONArray("values");
                JSONArray list = new JSONArray();
                for (int i = 0; i < values.length(); i++) {
                    JSONObject value = values.getJSONObject(i);
                    JSONObject option = new JSONObject().put(group, value.getString("label")).put("id", value.getString("id"))
                            .put("mainId", options.getJSONObject(group).getString("mainId"));
                    if (value.has("image")) {
                        option.put("swatchImg", base + value.getString("image") + ".png");
                    }
                    list.put(option);
                }
                attributesoptions.put(group, list);
            }
            info.put("attributesoptions", attributesoptions);
        }
        return info;
    }

    /**
     * Adds the products to the quote (a new one when none is given): refused when a product is out
     * of stock, or an option is not the product's or not in stock.
     */
    private JSONObject addToCart(Map<String, String> form) throws JSONException {
        JSONObject quote = quotes.get(form.get("quoteId"));
        if (quote == null) {
            quote = new JSONObject().put("quoteId", String.valueOf(nextQuote++)).put("items", new JSONArray());
            quotes.put(quote.getString("quoteId"), quote);
        }
        JSONArray lines = new JSONArray(form.get("products"));
        boolean ok = true;
        for (int i = 0; i < lines.length(); i++) {
            JSONObject line = lines.getJSONObject(i);
            JSONObject product = products.get(line.getString("proId"));
            ok &= product != null && product.getBoolean("inStock") && optionsAvailable(product, line.getJSONObject("options"));
        }
        for (int i = 0; ok && i < lines.length(); i++) {
            quote.getJSONArray("items").put(lines.getJSONObject(i));
        }
        return new JSONObject().put("success", ok ? "1" : "0").put("quoteId", quote.getString("quoteId"))
                .put("cartCount", String.valueOf(quantity(quote)));
    }

    private static boolean optionsAvailable(JSONObject product, JSONObject chosen) throws JSONException {
        JSONObject options = product.optJSONObject("options");
        for (Iterator<String> keys = chosen.keys(); keys.hasNext(); ) {
            String mainId = keys.next();
            if (mainId.isEmpty()) {
                continue;
            }
            boolean found = false;
            for (Iterator<String> groups = options == null ? Collections.<String>emptyIterator() : options.keys(); groups.hasNext(); ) {
                JSONObject group = options.getJSONObject(groups.next());
                JSONArray values = group.getJSONArray("values");
                for (int i = 0; group.getString("mainId").equals(mainId) && i < values.length(); i++) {
                    found |= values.getJSONObject(i).getString("id").equals(chosen.getString(mainId))
                            && values.getJSONObject(i).optBoolean("inStock", true);
                }
            }
            if (!found) {
                return false;
            }
        }
        return true;
    }

    private static int quantity(JSONObject quote) throws JSONException {
        int count = 0;
        for (int i = 0; i < quote.getJSONArray("items").length(); i++) {
            count += quote.getJSONArray("items").getJSONObject(i).getInt("proQty");
        }
        return count;
    }

    private double subtotal(JSONObject quote) throws JSONException {
        double total = 0;
        for (int i = 0; i < quote.getJSONArray("items").length(); i++) {
            JSONObject line = quote.getJSONArray("items").getJSONObject(i);
            JSONObject product = products.get(line.getString("proId"));
            total += line.getInt("proQty") * Double.parseDouble(product.optString("specialPrice", product.getString("price")));
        }
        return total;
    }

    /**
     * Keeps the checkout's addresses and methods on the quote; a saved address is taken by its id
     * when one is given. Answers the items plus the chosen shipping.
     */
    private JSONObject quoteAddress(Map<String, String> form) throws JSONException {
        JSONObject quote = quotes.get(form.get("quoteId"));
        JSONObject checkout = new JSONObject(form.get("data"));
        double total = 0;
        if (quote != null) {
            JSONObject billing = savedAddress(checkout.optString("billing_address_id"));
            JSONObject shipping = savedAddress(checkout.optString("shipping_address_id"));
            quote.put("billing", billing != null ? billing : checkout.optJSONObject("billingArray"));
            quote.put("shipping", shipping != null ? shipping : checkout.optJSONObject("shippingArray"));
            quote.put("shipping_method", checkout.optString("shipping_method")).put("payment_method", checkout.optString("payment_method"));
            total = subtotal(quote) + shippingRate(checkout.optString("shipping_method"));
        }
        return new JSONObject().put("grand_total", String.format(Locale.ROOT, "%.2f", total));
    }

    private double shippingRate(String code) throws JSONException {
        JSONArray methods = data.getJSONArray("shipMethods");
        for (int i = 0; i < methods.length(); i++) {
            if (methods.getJSONObject(i).getString("code").equals(code)) {
                return Double.parseDouble(methods.getJSONObject(i).getString("rate"));
            }
        }
        return 0;
    }

    private JSONObject placeOrder(Map<String, String> form) throws JSONException {
        JSONObject quote = quotes.get(form.get("quoteId"));
        String missing = quote == null || quote.getJSONArray("items").length() == 0 ? "Your cart is empty"
                : !quote.has("billing") ? "Billing address is missing" : !quote.has("shipping") ? "Shipping address is missing"
                : shippingRate(quote.optString("shipping_method")) == 0 ? "Shipping method is missing"
                : quote.optString("payment_method").isEmpty() ? "Payment method is missing" : null;
        if (missing != null) {
            return new JSONObject().put("success", 0).put("message", missing);
        }
        JSONObject shipping = quote.getJSONObject("shipping");
        JSONObject order = new JSONObject().put("order_id", String.valueOf(nextOrder++)).put("cusId", form.get("cusId"))
                .put("quantity", String.valueOf(quantity(quote)))
                .put("amount", String.format(Locale.ROOT, "%.2f", subtotal(quote) + shippingRate(quote.getString("shipping_method"))))
                .put("delivery_address", shipping.optString("firstname") + " " + shipping.optString("lastname") + ", "
                        + shipping.optString("street") + ", " + shipping.optString("city") + ", " + shipping.optString("region")
                        + " - " + shipping.optString("postcode") + ", " + shipping.optString("country_id"))
                .put("order_status", "pending").put("billing", quote.getJSONObject("billing")).put("shipping", shipping)
                .put("shipping_method", quote.getString("shipping_method")).put("payment_method", quote.getString("payment_method"))
                .put("items", quote.getJSONArray("items"));
        orders.add(order);
        quotes.remove(quote.getString("quoteId"));
        return new JSONObject().put("success", 1).put("order_id", order.getString("order_id"));
    }

    private Object addressesOf(String cusId) throws JSONException {
        return customer.getString("cusId").equals(cusId) && savedAddresses.length() > 0 ? savedAddresses : "0-result";
    }

    private JSONObject savedAddress(String addressId) throws JSONException {
        for (int i = 0; i < savedAddresses.length(); i++) {
            if (savedAddresses.getJSONObject(i).getString("addressId").equals(addressId)) {
                return savedAddresses.getJSONObject(i);
            }
        }
        return null;
    }

    private static int indexOf(JSONArray array, Object item) throws JSONException {
        int i = 0;
        while (array.get(i) != item) {
            i++;
        }
        return i;
    }

    private static Map<String, String> parseForm(String body) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }

    private static byte[] read(InputStream in) throws IOException {
        try (InputStream stream = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = stream.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }
}
