package com.miraria.cx.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in (stubs/) for the panel server: JDK HTTP server on 127.0.0.1, port chosen at start.
 * It takes POST {base}/{method} with the request's JSON object and answers {result, message, data}
 * as the app's EMResultData reads it. Catalog and rewards come from stubs/test/panel-data.json;
 * devices, balances and history live here. Every call is recorded for the tests.
 */
public class EMPanelServer {

    public static class Call {
        public final String method;
        public final JsonObject params;

        Call(String method, JsonObject params) {
            this.method = method;
            this.params = params;
        }
    }

    static class Device {
        String id, token, email, userState = "", userStateAction;
        int balance;
        final List<JsonObject> history = new ArrayList<>();
        final Set<String> done = new HashSet<>();
        final List<JsonObject> invites = new ArrayList<>();
        String lastFormRewardId;
        JsonObject offer;
        boolean uploadWanted;
    }

    private final HttpServer server;
    private final JsonObject data;
    private final Map<String, Device> devices = new LinkedHashMap<>();
    /** The panel (user name) each phone (android id) registered on. */
    private final Map<String, String> panels = new LinkedHashMap<>();
    private final AtomicInteger ids = new AtomicInteger(1000);
    private final AtomicInteger transIds = new AtomicInteger(1);
    public final List<Call> calls = Collections.synchronizedList(new ArrayList<Call>());
    /** While set, the server is away: every call answers HTTP 503. */
    public volatile boolean away;

    public EMPanelServer() throws IOException {
        data = JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/test/panel-data.json")), StandardCharsets.UTF_8)).getAsJsonObject();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/api/";
    }

    public void stop() {
        server.stop(0);
    }

    public synchronized List<Call> callsOf(String method) {
        List<Call> result = new ArrayList<>();
        for (Call c : calls) {
            if (c.method.equals(method)) result.add(c);
        }
        return result;
    }

    public synchronized int getBalance(String deviceId) {
        return devices.get(deviceId).balance;
    }

    /** A user state and its action ("action|label|message|url"), sent with the next sync. */
    public synchronized void setUserState(String deviceId, String state, String action) {
        devices.get(deviceId).userState = state;
        devices.get(deviceId).userStateAction = action;
    }

    /** Asks the device's meter for its data with the next sync (triggerUpload). */
    public synchronized void requestUpload(String deviceId) {
        devices.get(deviceId).uploadWanted = true;
    }

    /** Offers a reward with the next sync (showRewardData), once. */
    public synchronized void offerReward(String deviceId, String rewardId, String messageKey, String messageHtml) {
        JsonObject offer = new JsonObject();
        offer.addProperty("rewardId", rewardId);
        offer.addProperty("rewardType", "SURVEY");
        offer.addProperty("messageKey", messageKey);
        offer.addProperty("messageHtml", messageHtml);
        devices.get(deviceId).offer = offer;
    }

    public synchronized void addInvite(String deviceId, String phoneNumber, String status) {
        JsonObject invite = new JsonObject();
        invite.addProperty("phoneNumber", phoneNumber);
        invite.addProperty("status", status);
        devices.get(deviceId).invites.add(invite);
    }

    private void handle(HttpExchange exchange) throws IOException {
        if (away) {
            exchange.sendResponseHeaders(503, -1);
            exchange.close();
            return;
        }
        String path = exchange.getRequestURI().getPath();
        String method = path.substring(path.lastIndexOf('/') + 1);
        JsonObject params = JsonParser.parseString(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        calls.add(new Call(method, params));
        JsonObject answer;
        synchronized (this) {
            answer = answer(method, params);
        }
        byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private JsonObject answer(String method, JsonObject p) {
        if (method.equals("register")) {
            String panel = panels.putIfAbsent(str(p, "android_id"), str(p, "username"));
            if (panel != null && !panel.equals(str(p, "username"))) return error("SERVER_ERROR_USER_REGISTERED_TO_ANOTHER_GROUP");
            Device d = new Device();
            d.id = Integer.toString(ids.incrementAndGet());
            d.token = UUID.randomUUID().toString();
            d.email = str(p, "email");
            devices.put(d.id, d);
            credit(d, data.get("registerBonus").getAsInt(), "New User Reward");
            return ok(syncData(d));
        }
        Device d = devices.get(str(p, "user_device_id"));
        if (d == null || !d.token.equals(str(p, "token"))) {
            return error("INVALID_TOKEN");
        }
        switch (method) {
            case "sync":
                return ok(syncData(d));
            case "get_form": {
                JsonObject reward = reward(str(p, "reward_id"));
                if (reward == null || d.done.contains(str(p, "reward_id"))) return error("INELIGIBLE_FOR_REWARD");
                if (reward.has("facebookRequired")) return error("FORM_FACEBOOK_REQUIRED");
                d.lastFormRewardId = str(p, "reward_id");
                return ok(reward.getAsJsonObject("form"));
            }
            case "submit": {
                JsonObject form = JsonParser.parseString(str(p, "form_json")).getAsJsonObject();
                JsonArray elements = form.getAsJsonArray("elements");
                String rewardId = d.lastFormRewardId;
                JsonObject reward = reward(rewardId);
                if (reward == null || d.done.contains(rewardId)) return error("INELIGIBLE_FOR_REWARD");
                if (!validAnswers(reward.getAsJsonObject("form").getAsJsonArray("elements"), elements)) return error("FORM_INVALID_VALUE");
                JsonElement result = find(elements, "result");
                if (result == null || "1".equals(result.getAsJsonObject().has("value") ? result.getAsJsonObject().get("value").getAsString() : "")) {
                    d.done.add(rewardId);
                    credit(d, reward.get("amountInCurrency").getAsInt(), "SURVEY");
                }
                return ok(syncData(d));
            }
            case "redeem": {
                JsonObject product = product(str(p, "retailer_product_id"));
                if (product == null) return error("METER_REDEEM_FAILED");
                // the points that the app shows for the price: 100 a dollar
                int price = (int) Math.round(product.get("priceInDollars").getAsDouble() * 100);
                if (d.balance < price) return error("INSUFFICIENT_BALANCE");
                d.email = str(p, "email");
                credit(d, -price, "RETAIL");
                d.history.get(0).addProperty("xrefId", str(p, "retailer_product_id"));
                return ok(syncData(d));
            }
            case "completed_user_state": {
                d.userState = "";
                JsonObject r = new JsonObject();
                r.addProperty("result", "user-state: completed");
                r.addProperty("message", "");
                return ok(r);
            }
            case "captcha_check":
                if (str(p, "user_response_token").isEmpty()) return error("TRY_AGAIN");
                d.userState = "";
                return ok(new JsonObject());
            case "read_invites": {
                JsonArray list = new JsonArray();
                for (JsonObject i : d.invites) list.add(i);
                return ok(list);
            }
            case "upload_data":
                d.uploadWanted = false;
                if (Base64.getDecoder().decode(str(p, "base_64_data")).length == 0) return error("TRY_AGAIN");
                return ok(new JsonObject());
            default:
                // request_customer_support, the log_* calls and the rest are recorded only
                return ok(new JsonObject());
        }
    }

    /** True when each mandatory element is answered, dropdown answers are among the choices and
     *  numbers within bounds. */
    private static boolean validAnswers(JsonArray asked, JsonArray answered) {
        for (JsonElement e : asked) {
            JsonObject q = e.getAsJsonObject();
            JsonElement a = find(answered, q.get("id").getAsString());
            String v = a != null && a.getAsJsonObject().has("value") && !a.getAsJsonObject().get("value").isJsonNull()
                    ? a.getAsJsonObject().get("value").getAsString() : "";
            if (v.isEmpty()) {
                if (q.has("flags") && q.get("flags").toString().contains("MANDATORY")) return false;
                continue;
            }
            for (String choice : v.split("\\|")) {
                if (q.has("choices") && !q.getAsJsonArray("choices").contains(new JsonPrimitive(choice))) return false;
            }
            if (q.has("minValue")) {
                try {
                    int n = Integer.parseInt(v);
                    if (n < q.get("minValue").getAsInt() || n > q.get("maxValue").getAsInt()) return false;
                } catch (NumberFormatException ex) {
                    return false;
                }
            }
        }
        return true;
    }

    private static JsonElement find(JsonArray elements, String id) {
        for (JsonElement e : elements) {
            if (e.getAsJsonObject().get("id").getAsString().equals(id)) return e;
        }
        return null;
    }

    private void credit(Device d, int amount, String type) {
        d.balance += amount;
        JsonObject t = new JsonObject();
        t.addProperty("transId", Integer.toString(transIds.getAndIncrement()));
        t.addProperty("transDate", java.time.LocalDate.now().toString());
        t.addProperty("transTypeName", type);
        t.addProperty("transStatusTypeName", "COMPLETED");
        t.addProperty("amountInCurrency", Integer.toString(amount));
        t.addProperty("detailsDisplay", type.equals("RETAIL") ? "Sent to " + d.email : "");
        d.history.add(0, t);
    }

    private JsonObject syncData(Device d) {
        JsonObject s = new JsonObject();
        s.addProperty("userDeviceId", d.id);
        s.addProperty("token", d.token);
        s.addProperty("email", d.email);
        s.addProperty("activeStatus", "1");
        s.addProperty("balanceInCurrency", Integer.toString(d.balance));
        s.addProperty("currencyPerDay", data.get("currencyPerDay").getAsString());
        s.addProperty("userState", d.userState);
        s.addProperty("userStateAction", d.userStateAction == null ? "" : d.userStateAction);
        JsonArray history = new JsonArray();
        for (JsonObject t : d.history) history.add(t);
        s.add("history", history);
        s.add("catalog", data.get("catalog"));
        JsonArray items = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("rewards")) {
            JsonObject r = e.getAsJsonObject();
            if (d.done.contains(r.get("id").getAsString())) continue;
            JsonObject item = r.deepCopy();
            item.remove("form");
            item.remove("facebookRequired");
            items.add(item);
        }
        s.add("actionItems", items);
        s.addProperty("peopleInvited", Integer.toString(d.invites.size()));
        s.add("showRewardData", d.offer);
        s.addProperty("triggerUpload", d.uploadWanted ? "1" : "0");
        d.uploadWanted = false;
        d.offer = null;
        return s;
    }

    private JsonObject reward(String id) {
        for (JsonElement e : data.getAsJsonArray("rewards")) {
            if (e.getAsJsonObject().get("id").getAsString().equals(id)) return e.getAsJsonObject();
        }
        return null;
    }

    private JsonObject product(String id) {
        for (JsonElement r : data.getAsJsonArray("catalog")) {
            for (JsonElement p : r.getAsJsonObject().getAsJsonArray("retailerProducts")) {
                if (p.getAsJsonObject().get("retailerProductId").getAsString().equals(id)) return p.getAsJsonObject();
            }
        }
        return null;
    }

    private static String str(JsonObject p, String key) {
        return p.has(key) && !p.get(key).isJsonNull() ? p.get(key).getAsString() : "";
    }

    private static JsonObject ok(JsonElement payload) {
        JsonObject o = new JsonObject();
        o.addProperty("result", 1);
        o.add("data", payload);
        return o;
    }

    private static JsonObject error(String code) {
        JsonObject o = new JsonObject();
        o.addProperty("result", 0);
        o.addProperty("message", code);
        return o;
    }
}
