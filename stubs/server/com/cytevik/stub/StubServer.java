// Stand-in for the business's backend server (the app's API); see the class comment.
package com.cytevik.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

/**
 * Stand-in for the business's backend server (the app's API at its base URL): a small HTTP server
 * on 127.0.0.1 that keeps its state in memory, seeded from seed.json beside this class, whose
 * times are minutes relative to the start. Every answer is computed from that state and the
 * request; unknown ids answer {"error": {"message": ..., "status_code": 404}}.
 */
public class StubServer {

    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");
    private static final int NEW = 1, CHECKIN = 2, STARTED = 3, CLOSED = 4;
    private static final int REGISTERED = 0, CANCELLED = 1, SIGNED_IN = 3, WAITLISTED = 4;
    private static final List<String> ORG_DATA = Arrays.asList("template", "settings", "config", "account_settings", "custom_settings", "terms");

    private final HttpServer server;
    private final JsonObject state;

    private StubServer(HttpServer server, JsonObject state) {
        this.server = server;
        this.state = state;
    }

    /** Starts on the loopback port (0 = any free port). */
    public static StubServer start(int port) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        StubServer stub = new StubServer(http, seed());
        http.createContext("/", stub::handle);
        http.start();
        return stub;
    }

    public static void main(String[] args) throws IOException {
        StubServer stub = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Stub backend at " + stub.baseUrl());
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    /** A copy of what the backend holds now (guests, appointments, authorizations, registrations ...). */
    public synchronized JsonObject state() {
        return state.deepCopy();
    }

    /** Changes what the backend holds, as its operator would (the org's config, a center, a booking ...). */
    public synchronized void change(Consumer<JsonObject> edit) {
        edit.accept(state);
    }

    /** Loads seed.json and turns its minute offsets into absolute times ("start_ms"). */
    private static JsonObject seed() throws IOException {
        try (InputStream in = StubServer.class.getResourceAsStream("seed.json")) {
            JsonObject seed = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            long now = Instant.now().truncatedTo(ChronoUnit.MINUTES).toEpochMilli();
            for (JsonElement a : seed.getAsJsonArray("appointments")) {
                for (JsonElement s : a.getAsJsonObject().getAsJsonArray("services")) {
                    JsonObject service = s.getAsJsonObject();
                    service.addProperty("start_ms", now + service.remove("start_minutes").getAsLong() * 60000);
                }
            }
            for (JsonElement s : seed.getAsJsonArray("sessions")) {
                s.getAsJsonObject().addProperty("start_ms", now + s.getAsJsonObject().remove("start_minutes").getAsLong() * 60000);
            }
            for (JsonElement g : seed.getAsJsonArray("guests")) {
                for (JsonElement p : g.getAsJsonObject().getAsJsonArray("payment_accounts")) {
                    LocalDateTime expiry = LocalDateTime.now().plusMonths(p.getAsJsonObject().remove("expires_in_months").getAsLong());
                    p.getAsJsonObject().addProperty("expiration_year", expiry.getYear());
                    p.getAsJsonObject().addProperty("expiration_month", expiry.getMonthValue());
                }
            }
            return seed;
        }
    }

    /** An answer other than 200: the error body the app's models read. */
    private static final class ApiException extends RuntimeException {
        final int status;

        ApiException(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        JsonElement answer;
        try {
            String[] path = exchange.getRequestURI().getPath().substring(1).split("/", -1);
            Map<String, String> query = new HashMap<>();
            String raw = exchange.getRequestURI().getRawQuery();
            for (String pair : raw == null ? new String[0] : raw.split("&")) {
                String[] kv = pair.split("=", 2);
                query.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
            String bodyText = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            JsonObject body = bodyText.isEmpty() ? new JsonObject() : JsonParser.parseString(bodyText).getAsJsonObject();
            synchronized (this) {
                answer = route(exchange.getRequestMethod(), path, query, body);
            }
        } catch (ApiException e) {
            status = e.status;
            answer = error(e.getMessage(), status);
        } catch (RuntimeException e) {
            status = 400;
            answer = error("Bad request: " + e, status);
        }
        byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static JsonObject error(String message, int status) {
        JsonObject error = new JsonObject();
        error.addProperty("message", message);
        error.addProperty("status_code", status);
        JsonObject wrapper = new JsonObject();
        wrapper.add("error", error);
        return wrapper;
    }

    private JsonElement route(String method, String[] p, Map<String, String> q, JsonObject body) {
        String route = method + " " + p[0] + (p.length > 1 ? "/" + (p.length - 1) : "");
        String tail = p.length > 2 ? p[2] : "";
        switch (p[0]) {
            case "organization":
                String key = p.length == 2 ? p[1].replace('-', '_') : "";
                if (route.equals("GET organization/1") && key.equals("catalog")) {
                    return wrap("organization", state.get("organization"));
                }
                if (route.equals("GET organization/1") && ORG_DATA.contains(key)) {
                    return state.get(key);
                }
                break;
            case "app":
                if (route.equals("GET app/1") && p[1].equals("version")) {
                    return appVersion(q.getOrDefault("version", ""));
                }
                break;
            case "centers":
                if (route.equals("GET centers")) {
                    return centers(q);
                }
                JsonObject center = find("centers", "id", p.length > 1 ? p[1] : "", "center");
                if (method.equals("GET") && p.length == 3 && tail.equals("settings")) {
                    return wrap("settings", center.get("settings"));
                }
                if (method.equals("GET") && p.length == 3 && tail.equals("services")) {
                    JsonArray services = new JsonArray();
                    for (JsonElement s : state.getAsJsonArray("services")) {
                        if (offeredAt(s.getAsJsonObject(), p[1])) {
                            services.add(s);
                        }
                    }
                    return wrap("services", services);
                }
                if (method.equals("GET") && p.length == 4 && tail.equals("services")) {
                    return serviceDetails(p[1], p[3], q.get("therapist_id"));
                }
                break;
            case "catalog":
                if (route.equals("GET catalog/1") && p[1].equals("categories")) {
                    return categories(q.getOrDefault("center_id", ""));
                }
                break;
            case "invoices":
                if (route.equals("GET invoices/1")) {
                    return wrap("appointment_group", appointment(find("appointments", "invoice_id", p[1], "invoice")));
                }
                if ((route.equals("GET invoices/2") || route.equals("POST invoices/2")) && tail.equals("checkout")) {
                    JsonObject invoice = find("appointments", "invoice_id", p[1], "invoice");
                    return method.equals("GET") ? wrap("amount_due", new JsonPrimitive(amountDue(invoice))) : checkout(invoice);
                }
                break;
            case "appointment-groups":
                JsonObject group = find("appointments", "appointment_group_id", p.length > 1 ? p[1] : "", "appointment group");
                if (route.equals("GET appointment-groups/1")) {
                    return wrap("appointment_group", appointment(group));
                }
                if (route.equals("PUT appointment-groups/2") && tail.equals("status")) {
                    return changeStatus(group, body.get("status").getAsInt());
                }
                if (route.equals("POST appointment-groups/2") && tail.equals("authorization")) {
                    return authorize(group, body.has("is_undo") && body.get("is_undo").getAsBoolean());
                }
                if (route.equals("DELETE appointment-groups/1")) {
                    return cancelGroup(group);
                }
                if (route.equals("POST appointment-groups/2") && tail.equals("forms")) {
                    return submitForms(group, body.getAsJsonArray("form_ids"));
                }
                if (route.equals("POST appointment-groups/2") && tail.equals("feedback")) {
                    return feedback(group, body.get("rating").getAsInt());
                }
                break;
            case "guests":
                return guestRoute(method, p, q, body, find("guests", "id", p.length > 1 ? p[1] : "", "guest"));
            default:
        }
        throw new ApiException(404, "No such endpoint: " + method + " /" + String.join("/", p));
    }

    private JsonElement guestRoute(String method, String[] p, Map<String, String> q, JsonObject body, JsonObject guest) {
        String id = guest.get("id").getAsString();
        String what = method + " " + (p.length > 2 ? p[2] : "") + "/" + p.length;
        switch (what) {
            case "GET /2":
                return wrap("guest", guest);
            case "PUT configuration/3":
                JsonObject config = guest.getAsJsonObject("configuration");
                for (String key : new String[]{"accepted_tand_c", "enable_self_pay", "enable_self_check_in"}) {
                    if (body.has(key) && !body.get(key).isJsonNull()) {
                        config.add(key, body.get(key));
                    }
                }
                JsonObject done = new JsonObject();
                done.addProperty("success", true);
                return done;
            case "GET payment-accounts/3":
                return wrap("payment_accounts", guest.get("payment_accounts"));
            case "GET autopay/3":
                return guest.get("autopay");
            case "GET authorizations/3":
                JsonArray authorizations = new JsonArray();
                for (JsonObject auth : list("authorizations", "guest_id", id)) {
                    // Every authorization of the guest; only an outstanding one has an amount due.
                    JsonObject item = new JsonObject();
                    item.add("invoice_id", auth.get("invoice_id"));
                    item.addProperty("auto_pay_due", auth.get("status").getAsString().equals("outstanding") ? auth.get("amount").getAsDouble() : 0);
                    authorizations.add(item);
                }
                return wrap("authorizations", authorizations);
            case "GET appointments/3":
                return appointments(id, q);
            case "GET quickbook/3":
                return quickBook(id, q.getOrDefault("center_id", ""));
            case "GET classes/3":
                return bookedClasses(guest);
            case "GET schedule/3":
                return schedule(id, q.getOrDefault("type", "class"));
            case "POST schedule/5":
            case "DELETE schedule/5":
                if (!p[4].equals("booking")) {
                    break;
                }
                JsonObject session = find("sessions", "id", p[3], "session");
                if (method.equals("POST")) {
                    book(id, session);
                } else {
                    JsonObject registration = activeRegistration(id, p[3]);
                    if (registration == null) {
                        throw new ApiException(404, "No booking for this session");
                    }
                    cancel(registration);
                }
                return schedule(id, session.get("type").getAsString());
            case "DELETE registrations/4":
            case "POST registrations/5":
                JsonObject registration = find("registrations", "registration_id", p[3], "registration");
                if (!registration.get("guest_id").getAsString().equals(id)) {
                    throw new ApiException(404, "Unknown registration: " + p[3]);
                }
                if (method.equals("DELETE")) {
                    if (!isActive(registration) || registration.get("status").getAsInt() == SIGNED_IN) {
                        throw new ApiException(409, "This registration cannot be cancelled");
                    }
                    cancel(registration);
                } else if (p[4].equals("checkin")) {
                    selfCheckIn(registration);
                } else {
                    break;
                }
                return bookedClasses(guest);
            default:
        }
        throw new ApiException(404, "No such endpoint: " + method + " /" + String.join("/", p));
    }

    // ---- organization and catalog

    private JsonObject appVersion(String version) {
        String latest = state.getAsJsonObject("app").get("latest_version").getAsString();
        JsonObject answer = new JsonObject();
        answer.addProperty("update_available", compareVersions(version, latest) < 0);
        return answer;
    }

    /** Dotted versions compared part by part; a part that is not a number counts as 0. */
    private static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int diff = Integer.compare(number(i < x.length ? x[i] : "0"), number(i < y.length ? y[i] : "0"));
            if (diff != 0) {
                return diff;
            }
        }
        return 0;
    }

    private static int number(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private JsonObject centers(Map<String, String> q) {
        String search = q.getOrDefault("search", "").toLowerCase();
        String requestedId = q.getOrDefault("center_id", "");
        JsonArray centers = new JsonArray(), requested = new JsonArray();
        for (JsonElement c : state.getAsJsonArray("centers")) {
            if (c.getAsJsonObject().get("name").getAsString().toLowerCase().contains(search)) {
                centers.add(c);
                if (requestedId.isEmpty() || c.getAsJsonObject().get("id").getAsString().equals(requestedId)) {
                    requested.add(c);
                }
            }
        }
        JsonObject answer = wrap("centers", centers);
        answer.add("requested_centers", Boolean.parseBoolean(q.get("requested")) ? (requested.size() > 0 ? requested : centers) : new JsonArray());
        return answer;
    }

    private JsonObject categories(String centerId) {
        if (!centerId.isEmpty()) {
            find("centers", "id", centerId, "center");
        }
        JsonArray categories = new JsonArray();
        for (JsonElement c : state.getAsJsonArray("categories")) {
            String categoryId = c.getAsJsonObject().get("id").getAsString();
            for (JsonElement s : state.getAsJsonArray("services")) {
                JsonObject service = s.getAsJsonObject();
                if (service.has("category_id") && service.get("category_id").getAsString().equals(categoryId)
                        && (centerId.isEmpty() || offeredAt(service, centerId))) {
                    categories.add(c);
                    break;
                }
            }
        }
        return wrap("categories", categories);
    }

    private static boolean offeredAt(JsonObject service, String centerId) {
        return service.getAsJsonArray("center_ids").contains(new JsonPrimitive(centerId));
    }

    /** A service offered at the center, with its add-ons; a given therapist must offer it there. */
    private JsonObject serviceDetails(String centerId, String serviceId, String therapistId) {
        JsonObject service = find("services", "id", serviceId, "service");
        if (!offeredAt(service, centerId)) {
            throw new ApiException(404, service.get("name").getAsString() + " is not offered at this center");
        }
        if (therapistId != null && !therapistId.isEmpty()) {
            JsonObject therapist = find("therapists", "id", therapistId, "therapist");
            if (!therapist.getAsJsonArray("center_ids").contains(new JsonPrimitive(centerId))
                    || !therapist.getAsJsonArray("service_ids").contains(new JsonPrimitive(serviceId))
                    && !therapist.getAsJsonArray("service_ids").contains(service.has("parent_service_id") ? service.get("parent_service_id") : JsonNull.INSTANCE)) {
                throw new ApiException(404, therapist.get("display_name").getAsString() + " does not offer this service here");
            }
        }
        JsonObject details = service.deepCopy();
        JsonArray addOns = new JsonArray();
        for (JsonElement addOnId : service.getAsJsonArray("add_on_ids")) {
            JsonObject addOnService = find("services", "id", addOnId.getAsString(), "service");
            JsonObject addOn = new JsonObject();
            for (String key : new String[]{"id", "name", "price", "duration"}) {
                addOn.add(key, addOnService.get(key));
            }
            addOn.addProperty("is_mandatory", addOnService.has("is_mandatory") && addOnService.get("is_mandatory").getAsBoolean());
            addOns.add(addOn);
        }
        details.add("add_ons", addOns);
        return wrap("service", details);
    }

    // ---- appointments

    private static long start(JsonObject appointment) {
        long start = Long.MAX_VALUE;
        for (JsonElement s : appointment.getAsJsonArray("services")) {
            start = Math.min(start, s.getAsJsonObject().get("start_ms").getAsLong());
        }
        return start;
    }

    private long end(JsonObject appointment) {
        long end = 0;
        for (JsonElement s : appointment.getAsJsonArray("services")) {
            end = Math.max(end, serviceEnd(s.getAsJsonObject()));
        }
        return end;
    }

    private long serviceEnd(JsonObject appointmentService) {
        int minutes = find("services", "id", appointmentService.get("service_id").getAsString(), "service").get("duration").getAsInt();
        return appointmentService.get("start_ms").getAsLong() + minutes * 60000L;
    }

    /**
     * The guest's appointments of a type at the given centers (comma separated, "" = all):
     * upcoming (not started, soonest first), ongoing (started, not over, not closed) and past
     * (started, latest first).
     */
    private List<JsonObject> sorted(String guestId, String type, String centerIds) {
        long now = System.currentTimeMillis();
        List<String> centers = Arrays.asList(centerIds.split(","));
        List<JsonObject> result = new ArrayList<>();
        for (JsonObject a : list("appointments", "guest_id", guestId)) {
            boolean started = start(a) <= now;
            boolean keep = type.equals("upcoming") ? !started
                    : type.equals("ongoing") ? started && end(a) > now && a.get("status").getAsInt() != CLOSED
                    : started;
            if (keep && (centerIds.isEmpty() || centers.contains(a.get("center_id").getAsString()))) {
                result.add(a);
            }
        }
        Comparator<JsonObject> byStart = Comparator.comparingLong(StubServer::start);
        result.sort(type.equals("past") ? byStart.reversed() : byStart);
        return result;
    }

    private JsonObject appointments(String guestId, Map<String, String> q) {
        String type = q.getOrDefault("type", "");
        if (!Arrays.asList("upcoming", "ongoing", "past").contains(type)) {
            throw new ApiException(400, "type must be upcoming, ongoing or past");
        }
        List<JsonObject> all = sorted(guestId, type, q.getOrDefault("center_id", ""));
        int size = q.containsKey("size") ? Integer.parseInt(q.get("size")) : q.containsKey("page") ? 10 : all.size();
        int from = q.containsKey("page") ? (Integer.parseInt(q.get("page")) - 1) * size : 0;
        JsonArray page = new JsonArray();
        for (int i = Math.max(from, 0); i < Math.min(from + size, all.size()); i++) {
            page.add(appointment(all.get(i)));
        }
        return wrap("appointments", page);
    }

    /** An appointment group as the app reads it, with times in the center's local form. */
    private JsonObject appointment(JsonObject a) {
        JsonObject out = new JsonObject();
        for (String key : new String[]{"appointment_group_id", "invoice_id", "invoice_status", "no_of_guests", "status"}) {
            out.add(key, a.get(key));
        }
        out.addProperty("feedback_submitted", a.has("feedback_submitted") && a.get("feedback_submitted").getAsBoolean());
        out.addProperty("feedback_expired", a.has("feedback_expired") && a.get("feedback_expired").getAsBoolean());
        out.add("center", find("centers", "id", a.get("center_id").getAsString(), "center"));
        JsonObject guest = find("guests", "id", a.get("guest_id").getAsString(), "guest");
        JsonObject guestOut = new JsonObject();
        for (String key : new String[]{"id", "first_name", "last_name"}) {
            guestOut.add(key, guest.get(key));
        }
        out.add("guest", guestOut);
        JsonArray services = new JsonArray();
        for (JsonElement e : a.getAsJsonArray("services")) {
            JsonObject s = e.getAsJsonObject();
            JsonObject service = find("services", "id", s.get("service_id").getAsString(), "service");
            long start = s.get("start_ms").getAsLong(), end = serviceEnd(s);
            JsonObject item = new JsonObject();
            item.add("appointment_id", s.get("appointment_id"));
            item.add("addon_appointment_id", s.has("addon_appointment_id") ? s.get("addon_appointment_id") : JsonNull.INSTANCE);
            item.addProperty("is_add_on", s.has("is_add_on") && s.get("is_add_on").getAsBoolean());
            item.add("service", service);
            item.addProperty("start_time_in_center", local(start));
            item.addProperty("end_time_in_center", local(end));
            item.add("requested_therapist_gender", s.get("requested_therapist_gender"));
            if (s.has("therapist_id")) {
                JsonObject t = find("therapists", "id", s.get("therapist_id").getAsString(), "therapist");
                JsonObject therapist = new JsonObject();
                for (String key : new String[]{"id", "first_name", "last_name", "display_name", "gender"}) {
                    therapist.add(key, t.get(key));
                }
                therapist.add("name", t.get("display_name"));
                therapist.addProperty("full_name", t.get("first_name").getAsString() + " " + t.get("last_name").getAsString());
                item.add("requested_therapist", therapist);
            } else {
                // No one assigned yet: the request stands by gender alone.
                item.add("requested_therapist", new JsonObject());
            }
            item.add("price", service.get("price"));
            // A service is started when the center starts it (status STARTED), not when its start passes.
            int status = a.get("status").getAsInt();
            item.addProperty("progress", status == STARTED ? 1 : status == CLOSED ? 2 : 0);
            item.add("status", a.get("status"));
            services.add(item);
        }
        out.add("appointment_services", services);
        out.add("forms", a.has("forms") ? a.get("forms") : new JsonArray());
        return out;
    }

    /** NEW -> CHECKIN (before the appointment is over) and CHECKIN -> NEW; anything else is not set. */
    private JsonObject changeStatus(JsonObject group, int status) {
        int current = group.get("status").getAsInt();
        boolean allowed = (current == NEW && status == CHECKIN && end(group) > System.currentTimeMillis())
                || (current == CHECKIN && status == NEW);
        if (allowed) {
            group.addProperty("status", status);
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("is_appointment_status_set", allowed);
        answer.addProperty("status", group.get("status").getAsInt());
        if (!allowed) {
            answer.addProperty("message", "Status " + current + " cannot change to " + status);
        }
        return answer;
    }

    /** Authorizes the group's total on the guest's autopay card, or releases it for an undo. */
    private JsonObject authorize(JsonObject group, boolean undo) {
        JsonObject guest = find("guests", "id", group.get("guest_id").getAsString(), "guest");
        String invoiceId = group.get("invoice_id").getAsString();
        double amount = 0;
        for (JsonElement s : group.getAsJsonArray("services")) {
            amount += find("services", "id", s.getAsJsonObject().get("service_id").getAsString(), "service")
                    .getAsJsonObject("price").get("sales").getAsDouble();
        }
        JsonObject auth = null;
        for (JsonObject a : list("authorizations", "invoice_id", invoiceId)) {
            auth = a;
        }
        boolean confirmed;
        String message;
        if (undo) {
            confirmed = auth != null && auth.get("status").getAsString().equals("authorized");
            message = confirmed ? String.format("Released %.2f.", auth.get("amount").getAsDouble()) : "There is no authorization to release.";
            if (confirmed) {
                auth.addProperty("status", "released");
            }
        } else {
            JsonObject autopay = guest.getAsJsonObject("autopay");
            JsonObject card = null;
            for (JsonElement p : guest.getAsJsonArray("payment_accounts")) {
                if (p.getAsJsonObject().get("id").getAsString().equals(autopay.get("prefered_payment_account").getAsString())) {
                    card = p.getAsJsonObject();
                }
            }
            LocalDateTime today = LocalDateTime.now();
            boolean expired = card != null && (card.get("expiration_year").getAsInt() * 12 + card.get("expiration_month").getAsInt()
                    < today.getYear() * 12 + today.getMonthValue());
            confirmed = autopay.get("is_autopay_enabled").getAsBoolean() && card != null && !expired;
            message = !confirmed ? (card == null ? "Autopay has no saved card." : expired ? "The saved card has expired." : "Autopay is off.")
                    : String.format("Authorized %.2f on the card ending %s.", amount, card.get("card_last4").getAsString());
            if (confirmed) {
                if (auth == null) {
                    auth = new JsonObject();
                    auth.addProperty("invoice_id", invoiceId);
                    auth.add("guest_id", guest.get("id"));
                    state.getAsJsonArray("authorizations").add(auth);
                }
                auth.addProperty("amount", amount);
                auth.addProperty("status", "authorized");
            }
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("is_confirmed", confirmed);
        answer.addProperty("message", message);
        return answer;
    }

    /** Cancels a new group not yet started and releases its autopay hold; an outstanding charge is not released. */
    private JsonObject cancelGroup(JsonObject group) {
        if (group.get("status").getAsInt() != NEW || start(group) <= System.currentTimeMillis()) {
            throw new ApiException(409, "This appointment can no longer be cancelled");
        }
        String notReleased = null;
        for (JsonObject auth : list("authorizations", "invoice_id", group.get("invoice_id").getAsString())) {
            if (auth.get("status").getAsString().equals("authorized")) {
                auth.addProperty("status", "released");
            } else if (auth.get("status").getAsString().equals("outstanding")) {
                notReleased = String.format("The payment of %.2f held for this appointment could not be released.", auth.get("amount").getAsDouble());
            }
        }
        state.getAsJsonArray("appointments").remove(group);
        JsonObject answer = new JsonObject();
        answer.addProperty("authorization_message", notReleased);
        return answer;
    }

    /** Marks the group's forms of the given ids submitted. */
    private JsonObject submitForms(JsonObject group, JsonArray formIds) {
        for (JsonElement id : formIds) {
            JsonObject form = null;
            for (JsonElement f : group.has("forms") ? group.getAsJsonArray("forms") : new JsonArray()) {
                form = f.getAsJsonObject().get("id").equals(id) ? f.getAsJsonObject() : form;
            }
            if (form == null) {
                throw new ApiException(404, "Unknown form: " + id.getAsString());
            }
            form.addProperty("is_submitted", true);
        }
        return wrap("success", new JsonPrimitive(true));
    }

    /** Records the guest's rating of the group, once and while feedback has not expired. */
    private JsonObject feedback(JsonObject group, int rating) {
        if (rating < 1 || rating > 5) {
            throw new ApiException(400, "Choose a rating from 1 to 5");
        }
        JsonObject current = appointment(group);
        if (current.get("feedback_submitted").getAsBoolean() || current.get("feedback_expired").getAsBoolean()) {
            throw new ApiException(409, "Feedback can no longer be given for this appointment");
        }
        group.addProperty("feedback_submitted", true);
        group.addProperty("feedback_rating", rating);
        return wrap("success", new JsonPrimitive(true));
    }

    /** What the invoice still owes: an outstanding autopay authorization, else an open invoice's total. */
    private double amountDue(JsonObject group) {
        for (JsonObject auth : list("authorizations", "invoice_id", group.get("invoice_id").getAsString())) {
            if (auth.get("status").getAsString().equals("outstanding")) {
                return auth.get("amount").getAsDouble();
            }
        }
        double total = 0;
        for (JsonElement s : group.getAsJsonArray("services")) {
            total += find("services", "id", s.getAsJsonObject().get("service_id").getAsString(), "service")
                    .getAsJsonObject("price").get("sales").getAsDouble();
        }
        return group.get("invoice_status").getAsInt() == 0 ? total : 0;
    }

    /**
     * Pays the amount due with the guest's saved card (the autopay one, else the first): the
     * invoice closes and its open authorizations are settled.
     */
    private JsonObject checkout(JsonObject group) {
        if (amountDue(group) <= 0) {
            throw new ApiException(409, "Nothing is due on this invoice.");
        }
        JsonObject guest = find("guests", "id", group.get("guest_id").getAsString(), "guest");
        JsonObject card = null;
        for (JsonElement p : guest.getAsJsonArray("payment_accounts")) {
            if (card == null || p.getAsJsonObject().get("id").equals(guest.getAsJsonObject("autopay").get("prefered_payment_account"))) {
                card = p.getAsJsonObject();
            }
        }
        LocalDateTime today = LocalDateTime.now();
        if (card == null || card.get("expiration_year").getAsInt() * 12 + card.get("expiration_month").getAsInt() < today.getYear() * 12 + today.getMonthValue()) {
            throw new ApiException(402, card == null ? "There is no saved card to pay with." : "The saved card has expired.");
        }
        for (JsonObject auth : list("authorizations", "invoice_id", group.get("invoice_id").getAsString())) {
            if (Arrays.asList("outstanding", "authorized").contains(auth.get("status").getAsString())) {
                auth.addProperty("status", "settled");
            }
        }
        group.addProperty("invoice_status", 1);
        JsonArray invoiceServices = new JsonArray();
        for (JsonElement s : appointment(group).getAsJsonArray("appointment_services")) {
            invoiceServices.add(wrap("appointment_service", s));
        }
        return wrap("invoice", wrap("invoice_services", invoiceServices));
    }

    /** The guest's closed appointments (at the center, if given), latest first, one per set of services. */
    private JsonObject quickBook(String guestId, String centerId) {
        JsonArray details = new JsonArray();
        List<String> seen = new ArrayList<>();
        for (JsonObject a : sorted(guestId, "past", centerId)) {
            StringBuilder key = new StringBuilder();
            for (JsonElement s : a.getAsJsonArray("services")) {
                key.append(s.getAsJsonObject().get("service_id").getAsString()).append(',');
            }
            if (a.get("status").getAsInt() == CLOSED && !seen.contains(key.toString())) {
                seen.add(key.toString());
                JsonArray invoiceServices = new JsonArray();
                for (JsonElement s : appointment(a).getAsJsonArray("appointment_services")) {
                    invoiceServices.add(wrap("appointment_service", s));
                }
                JsonObject detail = wrap("invoice_services", invoiceServices);
                details.add(detail);
            }
        }
        return wrap("invoice_details", details);
    }

    // ---- classes and workshops

    private static boolean isActive(JsonObject registration) {
        int status = registration.get("status").getAsInt();
        return status == REGISTERED || status == SIGNED_IN || status == WAITLISTED;
    }

    private JsonObject activeRegistration(String guestId, String sessionId) {
        for (JsonObject r : list("registrations", "session_id", sessionId)) {
            if (r.get("guest_id").getAsString().equals(guestId) && isActive(r)) {
                return r;
            }
        }
        return null;
    }

    private int count(String sessionId, int... statuses) {
        int count = 0;
        for (JsonObject r : list("registrations", "session_id", sessionId)) {
            for (int status : statuses) {
                count += r.get("status").getAsInt() == status ? 1 : 0;
            }
        }
        return count;
    }

    private static long sessionEnd(JsonObject session) {
        return session.get("start_ms").getAsLong() + session.get("duration").getAsLong() * 60000;
    }

    private JsonArray schedule(String guestId, String type) {
        long now = System.currentTimeMillis();
        List<JsonObject> sessions = new ArrayList<>();
        for (JsonObject s : list("sessions", "type", type)) {
            if (sessionEnd(s) > now) {
                sessions.add(s);
            }
        }
        sessions.sort(Comparator.comparingLong(s -> s.get("start_ms").getAsLong()));
        JsonArray answer = new JsonArray();
        for (JsonObject s : sessions) {
            String id = s.get("id").getAsString();
            int slots = Math.max(0, s.get("capacity").getAsInt() - count(id, REGISTERED, SIGNED_IN));
            int waitlist = Math.max(0, s.get("waitlist_capacity").getAsInt() - count(id, WAITLISTED));
            JsonObject registration = activeRegistration(guestId, id);
            boolean future = s.get("start_ms").getAsLong() > now;
            JsonObject item = new JsonObject();
            for (String key : new String[]{"id", "type", "name", "description", "instructor"}) {
                item.add(key, s.get(key));
            }
            item.addProperty("visible", true);
            item.addProperty("start_time", local(s.get("start_ms").getAsLong()));
            item.addProperty("end_time", local(sessionEnd(s)));
            item.addProperty("is_substitute_instructor", false);
            item.addProperty("bookable", registration == null && future && (slots > 0 || waitlist > 0));
            item.addProperty("capacity_status", slots == 0 ? 2 : null);
            item.addProperty("slots_left", slots);
            item.addProperty("waitlist_allowed", waitlist);
            if (registration != null) {
                int status = registration.get("status").getAsInt();
                item.addProperty("registration_status", status);
                item.addProperty("show_cancel", future && status != SIGNED_IN);
                if (status == WAITLISTED) {
                    item.addProperty("waitlist_position", waitlistPosition(registration));
                }
            } else {
                item.addProperty("show_cancel", false);
            }
            answer.add(item);
        }
        return answer;
    }

    private int waitlistPosition(JsonObject registration) {
        int position = 1;
        for (JsonObject r : list("registrations", "session_id", registration.get("session_id").getAsString())) {
            if (r.get("status").getAsInt() == WAITLISTED && r.get("registration_id").getAsInt() < registration.get("registration_id").getAsInt()) {
                position++;
            }
        }
        return position;
    }

    /** Registers the guest, or puts the guest on the waitlist when the session is full. */
    private void book(String guestId, JsonObject session) {
        String id = session.get("id").getAsString();
        if (session.get("start_ms").getAsLong() <= System.currentTimeMillis()) {
            throw new ApiException(409, "This session has already started");
        }
        if (activeRegistration(guestId, id) != null) {
            throw new ApiException(409, "Already booked");
        }
        int status;
        if (count(id, REGISTERED, SIGNED_IN) < session.get("capacity").getAsInt()) {
            status = REGISTERED;
        } else if (count(id, WAITLISTED) < session.get("waitlist_capacity").getAsInt()) {
            status = WAITLISTED;
        } else {
            throw new ApiException(409, "This session is full");
        }
        int next = 1;
        for (JsonElement r : state.getAsJsonArray("registrations")) {
            next = Math.max(next, r.getAsJsonObject().get("registration_id").getAsInt() + 1);
        }
        JsonObject registration = new JsonObject();
        registration.addProperty("registration_id", next);
        registration.addProperty("guest_id", guestId);
        registration.addProperty("session_id", id);
        registration.addProperty("status", status);
        state.getAsJsonArray("registrations").add(registration);
    }

    /** Cancels; a freed place goes to the first guest on the waitlist. */
    private void cancel(JsonObject registration) {
        boolean heldPlace = registration.get("status").getAsInt() != WAITLISTED;
        registration.addProperty("status", CANCELLED);
        if (heldPlace) {
            for (JsonObject r : list("registrations", "session_id", registration.get("session_id").getAsString())) {
                if (r.get("status").getAsInt() == WAITLISTED) {
                    r.addProperty("status", REGISTERED);
                    return;
                }
            }
        }
    }

    /** Registered -> signed in, from the session's check-in window before the start until its end. */
    private void selfCheckIn(JsonObject registration) {
        JsonObject session = find("sessions", "id", registration.get("session_id").getAsString(), "session");
        long now = System.currentTimeMillis();
        if (registration.get("status").getAsInt() != REGISTERED) {
            throw new ApiException(409, "Only a registered booking can be checked in");
        }
        if (now < session.get("start_ms").getAsLong() - session.get("check_in_window").getAsLong() * 60000 || now >= sessionEnd(session)) {
            throw new ApiException(409, "Check-in opens " + session.get("check_in_window").getAsInt() + " minutes before the start");
        }
        registration.addProperty("status", SIGNED_IN);
    }

    /** The guest's active bookings of sessions not yet over, soonest first, with their centers. */
    private JsonObject bookedClasses(JsonObject guest) {
        long now = System.currentTimeMillis();
        List<JsonObject[]> booked = new ArrayList<>();
        for (JsonObject r : list("registrations", "guest_id", guest.get("id").getAsString())) {
            JsonObject session = find("sessions", "id", r.get("session_id").getAsString(), "session");
            if (isActive(r) && sessionEnd(session) > now) {
                booked.add(new JsonObject[]{r, session});
            }
        }
        booked.sort(Comparator.comparingLong(b -> b[1].get("start_ms").getAsLong()));
        JsonArray sessions = new JsonArray(), centers = new JsonArray();
        for (JsonObject[] b : booked) {
            JsonObject r = b[0], s = b[1];
            JsonObject center = find("centers", "id", s.get("center_id").getAsString(), "center");
            if (!centers.contains(center)) {
                centers.add(center);
            }
            long start = s.get("start_ms").getAsLong();
            int status = r.get("status").getAsInt();
            boolean workshop = s.get("type").getAsString().equals("workshop");
            JsonObject item = new JsonObject();
            item.add("registration_id", r.get("registration_id"));
            item.addProperty("start_time", local(start));
            item.addProperty("end_time", local(sessionEnd(s)));
            item.addProperty("session_date", local(start));
            item.addProperty("start_time_utc", utc(start));
            item.add("check_in_window", s.get("check_in_window"));
            item.addProperty("status_id", workshop ? 3 : 1);
            item.addProperty("status", status);
            item.addProperty("registration_status", status);
            if (status == WAITLISTED) {
                item.addProperty("registration_status_text", waitlistPosition(r));
            }
            item.add(workshop ? "workshop_name" : "class_name", s.get("name"));
            if (workshop) {
                item.add("class_name", s.get("name"));
            }
            item.add("class_description", s.get("description"));
            item.add("center_id", center.get("id"));
            item.add("center_name", center.get("name"));
            item.add("time_zone", center.get("time_zone"));
            item.add("instructor_name", s.getAsJsonObject("instructor").get("name"));
            item.add("instructor_image_urls", s.getAsJsonObject("instructor").get("photos"));
            item.addProperty("can_cancel", start > now && status != SIGNED_IN);
            item.add("self_check_in_enabled", center.get("self_check_in_enable"));
            sessions.add(item);
        }
        JsonObject answer = wrap("sessions", sessions);
        answer.add("centers", centers);
        JsonElement selfCheckIn = guest.getAsJsonObject("configuration").get("enable_self_check_in");
        answer.addProperty("self_check_in_enabled", selfCheckIn != null && !selfCheckIn.isJsonNull() && selfCheckIn.getAsBoolean());
        answer.addProperty("error_code", 0);
        answer.add("check_in_settings", new JsonObject());
        return answer;
    }

    // ---- helpers

    private static String local(long millis) {
        return LocalDateTime.ofInstant(Instant.ofEpochMilli(millis), ZoneId.systemDefault()).format(TIME);
    }

    private static String utc(long millis) {
        return LocalDateTime.ofInstant(Instant.ofEpochMilli(millis), ZoneOffset.UTC).format(TIME);
    }

    private static JsonObject wrap(String key, JsonElement value) {
        JsonObject o = new JsonObject();
        o.add(key, value);
        return o;
    }

    /** Entries of a state list whose field equals the value. */
    private List<JsonObject> list(String collection, String field, String value) {
        List<JsonObject> result = new ArrayList<>();
        for (JsonElement e : state.getAsJsonArray(collection)) {
            JsonElement v = e.getAsJsonObject().get(field);
            if (v != null && !v.isJsonNull() && v.getAsString().equals(value)) {
                result.add(e.getAsJsonObject());
            }
        }
        return result;
    }

    private JsonObject find(String collection, String field, String value, String what) {
        for (JsonObject o : list(collection, field, value)) {
            return o;
        }
        throw new ApiException(404, "Unknown " + what + ": " + value);
    }
}
