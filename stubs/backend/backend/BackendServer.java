/*
 * Stand-in for the app's backend HTTP API (the server behind Constant.URL, which cannot be had here).
 * A small com.sun.net.httpserver server on http://localhost:8088/ answering the calls the app makes: the
 * Retrofit calls of rest/CommonService, the Util.callAPI URLs, the offline URLs replayed by
 * NetworkChangeReceiver and /api/userapi/adddamagepicture. It starts from seed.json beside this file, keeps
 * everything in memory, checks the API key, the user and the credentials, stores what the app posts (images
 * too, served back under /files/) and answers later lookups from what it stored.
 * Answers: always HTTP 200 with a JSON object, isError 0/1, message = the name of a string resource of the app,
 * typed endpoints keep their envelope on errors. A doubled slash after the host counts as one.
 * Tests: BackendServer.start() / reset() / stop(); the start command runs main().
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

public class BackendServer {

    public static final int PORT = 8088;
    public static final String BASE = "http://localhost:" + PORT + "/";
    private static final String SECRET = "melnemex-stand-in";
    private static BackendServer instance;

    private final HttpServer http;
    private final Map<String, byte[]> files = new HashMap<>();
    private final Map<String, JsonObject> products = new LinkedHashMap<>();
    private final Set<String> gone = new HashSet<>();
    private final Set<String> replayed = new HashSet<>();
    private JsonArray users, units, notes, pictures, damages, records;
    private int nextId, keyCount;

    /** Starts the server (once per class loader) with fresh seed data and returns it. */
    public static synchronized BackendServer start() throws IOException {
        if (instance == null) {
            instance = new BackendServer();
        }
        return instance;
    }

    public static synchronized void stop() {
        if (instance != null) {
            instance.http.stop(0);
            instance = null;
        }
    }

    /** Drops everything stored since the start and goes back to the seed data. */
    public static synchronized void reset() throws IOException {
        if (instance != null) {
            instance.load();
        }
    }

    public static void main(String[] args) throws IOException {
        start();
        System.out.println("Backend stand-in listening on " + BASE);
    }

    private BackendServer() throws IOException {
        load();
        http = HttpServer.create(new InetSocketAddress("localhost", PORT), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    private synchronized void load() throws IOException {
        JsonObject seed;
        InputStream in = BackendServer.class.getResourceAsStream("seed.json");
        try (Reader r = in != null ? new InputStreamReader(in, StandardCharsets.UTF_8)
                : Files.newBufferedReader(Paths.get("stubs/backend/backend/seed.json"), StandardCharsets.UTF_8)) {
            seed = JsonParser.parseReader(r).getAsJsonObject();
        }
        files.clear();
        gone.clear();
        replayed.clear();
        products.clear();
        nextId = 1000;
        users = seed.getAsJsonArray("users");
        units = seed.getAsJsonArray("units");
        notes = seed.getAsJsonArray("notes");
        pictures = new JsonArray();
        damages = new JsonArray();
        records = new JsonArray();
        for (JsonElement e : seed.getAsJsonArray("products")) {
            JsonObject p = e.getAsJsonObject();
            Color color = Color.decode(s(p, "color"));
            p.addProperty("prod_img_path", image("product-" + s(p, "pd_id") + ".jpg", color));
            p.addProperty("assembly_info", text("assembly-" + s(p, "pd_id") + ".txt", s(p, "assembly")));
            p.addProperty("cleaning_instructions", text("cleaning-" + s(p, "pd_id") + ".txt", s(p, "cleaning")));
            for (JsonElement pe : p.getAsJsonArray("packaging")) {
                color = color.brighter();
                pe.getAsJsonObject().addProperty("image_path", image("packaging-" + s(pe.getAsJsonObject(), "pe_prod_id") + ".jpg", color));
            }
            products.put(s(p, "pd_id"), p);
        }
        for (JsonElement e : units) {
            JsonObject u = e.getAsJsonObject();
            u.addProperty("is_scanned", "No");
            for (String k : new String[]{"prod_accepted", "claim_status", "report_path"}) {
                u.addProperty(k, "");
            }
            u.add("checked", new JsonObject());
        }
        for (JsonElement n : notes) {
            for (JsonElement l : n.getAsJsonObject().getAsJsonArray("lines")) {
                l.getAsJsonObject().addProperty("prod_accepted", "");
                l.getAsJsonObject().add("quantity_received", new JsonArray());
            }
        }
    }

    // ---------------------------------------------------------------- transport

    private void handle(HttpExchange ex) throws IOException {
        // the raw target, since URI.getPath() takes "//api/..." for a host name
        String path = ex.getRequestURI().toString().replaceAll("[?#].*", "").replaceAll("/{2,}", "/");
        try {
            if (path.startsWith("/files/")) {
                byte[] file;
                synchronized (this) {
                    file = files.get(path.substring(7));
                }
                String type = path.endsWith(".png") ? "image/png" : path.endsWith(".txt") ? "text/plain; charset=utf-8" : "image/jpeg";
                send(ex, file == null ? 404 : 200, file == null ? "text/plain" : type, file == null ? new byte[0] : file);
                return;
            }
            Map<String, String> form = new HashMap<>();
            String body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
            for (String pair : body.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
            JsonObject answer;
            synchronized (this) {
                answer = answer(path, form);
            }
            if (answer == null) {
                send(ex, 404, "text/plain", ("no such endpoint " + path).getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 200, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[65536];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            ex.getResponseBody().write(body);
        }
        ex.close();
    }

    // ---------------------------------------------------------------- endpoints

    private JsonObject answer(String path, Map<String, String> f) {
        if (path.equals("/api/key/index")) {
            JsonObject r = new JsonObject();
            r.addProperty("status", true);
            r.addProperty("key", key(++keyCount));
            return r;
        }
        if (!path.startsWith("/api/userapi/")) {
            return null;
        }
        String name = path.substring("/api/userapi/".length());
        JsonObject user = find(users, "user_id", v(f, "user_id"));
        if (!validKey(v(f, "X-API-KEY")) || (user == null && !name.equals("userlogin") && !name.equals("forgotpassword"))) {
            return fail(name, "err_access_denied");
        }
        String serial = v(f, "serial_number"), dn = v(f, "delivery_notes_nr"), productId = v(f, "product_id");
        JsonObject unit, line, damage;
        switch (name) {
            case "userlogin":
                String login = v(f, "username");
                for (JsonElement e : users) {
                    JsonObject u = e.getAsJsonObject();
                    if (!login.isEmpty() && (dd(s(u, "username")).equals(login) || dd(s(u, "email")).equalsIgnoreCase(login))
                            && dd(s(u, "password")).equals(v(f, "password"))) {
                        JsonObject data = u.deepCopy();
                        data.remove("password");
                        JsonObject r = ok("");
                        r.add("UserData", data);
                        return r;
                    }
                }
                return fail(name, "enter_valid_userid");
            case "forgotpassword":
                for (JsonElement e : users) {
                    JsonObject u = e.getAsJsonObject();
                    if (!v(f, "email").isEmpty() && dd(s(u, "email")).equalsIgnoreCase(v(f, "email"))) {
                        record("password_reset", f, s(u, "user_id")).addProperty("email", s(u, "email"));
                        System.out.println("Backend stand-in: password reset requested for " + s(u, "username") + " <" + s(u, "email") + ">");
                        return ok("upload_success");
                    }
                }
                return fail(name, "enter_valid_email");
            case "updatepassword":
                return change(user, "password", v(f, "password"), !v(f, "password").isEmpty(), "enter_new_password");
            case "updateemail":
                return change(user, "email", v(f, "email"), v(f, "email").matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+"), "enter_valid_email");
            case "updatephone":
                return change(user, "phone", v(f, "phone"), !v(f, "phone").isEmpty(), "enter_phone");
            case "deliverynotes":
            case "deliverynotesdatabase":
                JsonObject note = note(dn);
                if (note == null) {
                    return fail(name, "err_delivery_nr_not_valid");
                }
                JsonArray lines = new JsonArray();
                for (JsonElement l : note.getAsJsonArray("lines")) {
                    lines.add(lineDetails(note, l.getAsJsonObject()));
                }
                return ok("", "delivery_notes", lines);
            case "serialnumberdatabase":
            case "productdetail":
                unit = unit(serial, dn, v(f, "pd_id"));
                return unit == null ? fail(name, "err_paletter_number_not_valid") : ok("", "ProductDetails", details(unit));
            case "deliverynotesaccepted":
            case "deliverynotesclaim":
                line = line(dn, v(f, "pd_id"));
                if (line == null) {
                    return fail(name, "err_delivery_nr_not_valid");
                }
                line.addProperty("prod_accepted", name.equals("deliverynotesaccepted") ? "1" : "2");
                return ok("");
            case "deliverynotesquantity":
                line = line(dn, v(f, "pd_id"));
                if (line == null) {
                    return fail(name, "err_delivery_nr_not_valid");
                }
                if (!v(f, "received_quantity").matches("\\d+")) {
                    return fail(name, "enter_qty");
                }
                JsonObject q = new JsonObject();
                q.addProperty("claim_list_id", String.valueOf(nextId++));
                q.addProperty("serial_number", "");
                q.addProperty("pe_prod_id", "");
                q.addProperty("quantity_received", v(f, "received_quantity"));
                q.addProperty("complete", Integer.parseInt(v(f, "received_quantity")) >= toInt(s(line, "quantity")) ? "1" : "0");
                q.addProperty("shipping_list_nr", s(note(dn), "shipping_list_nr"));
                q.addProperty("quantity", s(line, "quantity"));
                q.addProperty("c_pd_id", s(line, "pd_id"));
                q.addProperty("pro_prod_id", "");
                JsonArray received = new JsonArray();
                received.add(q);
                line.add("quantity_received", received);
                return ok("upload_success");
            case "deliverynotessignature":
                note = note(dn);
                if (note == null) {
                    return fail(name, "err_delivery_nr_not_valid");
                }
                String signature = store(v(f, "signatureImage"), "signature");
                if (signature.isEmpty()) {
                    return fail(name, "please_add_sign");
                }
                note.addProperty("signature_path", signature);
                note.addProperty("signatureName", v(f, "signatureName"));
                record("delivery_note_signature", f, s(user, "user_id")).addProperty("signatureImage", signature);
                return ok("upload_success");
            case "palettennummers":
                line = line(dn, v(f, "pd_id"));
                return line == null ? fail(name, "err_paletter_number_not_valid") : ok("", "Palettenumbers", line.getAsJsonArray("Palettenumbers").deepCopy());
            case "packaginglist":
                unit = unitById(productId, serial);
                if (unit == null) {
                    return fail(name, "err_paletter_number_not_valid");
                }
                JsonArray packages = new JsonArray();
                for (JsonElement e : products.get(s(unit, "pd_id")).getAsJsonArray("packaging")) {
                    JsonObject pe = e.getAsJsonObject(), p = new JsonObject();
                    for (String k : new String[]{"pe_prod_id", "sequence", "pd_num", "pd_bez", "quantity", "image_path"}) {
                        p.addProperty(k, s(pe, k));
                    }
                    p.addProperty("pro_prod_id", s(unit, "pro_prod_id"));
                    p.addProperty("pd_id", s(unit, "pd_id"));
                    p.addProperty("quantityPresent", s(unit.getAsJsonObject("checked"), s(pe, "pe_prod_id")));
                    packages.add(p);
                }
                return packages.size() == 0 ? fail(name, "no_data_to_upload") : ok("", "packagingList", packages);
            case "packginglistquantitycheck":
                unit = unitById(productId, serial);
                if (unit == null) {
                    return fail(name, "err_paletter_number_not_valid");
                }
                JsonObject checked = new JsonObject();
                for (int i = 0; f.containsKey("packagingList[" + i + "][pe_prod_id]"); i++) {
                    String count = v(f, "packagingList[" + i + "][quantity_received]");
                    if (!count.matches("\\d+")) {
                        return fail(name, "enter_qty_present");
                    }
                    checked.addProperty(v(f, "packagingList[" + i + "][pe_prod_id]"), count);
                }
                if (checked.size() == 0) {
                    return fail(name, "no_data_to_upload");
                }
                unit.add("checked", checked);
                record("packaging_quantity_check", f, s(user, "user_id")).add("received", checked.deepCopy());
                return ok("upload_success");
            case "packgingcheck":
                unit = unitById(productId, serial);
                if (unit == null) {
                    return fail(name, "err_paletter_number_not_valid");
                }
                return addPictures(f, "packagingListImage", "is_pack_check_pic", unit, "", s(unit, "pd_id"), s(unit, "palettennummer"));
            case "deliverynotespackgingcheck":
                note = note(dn);
                return note == null ? fail(name, "err_delivery_nr_not_valid")
                        : addPictures(f, "packagingListImage", "is_pack_check_pic", null, s(note, "shipping_list_nr"), "", "");
            case "transportDamage":
                if (!dn.isEmpty()) {
                    line = line(dn, productId);
                    if (line == null) {
                        return fail(name, "err_delivery_nr_not_valid");
                    }
                    JsonObject r = addPictures(f, "transportDamageImageList", "is_transport_damage_pic", null, s(note(dn), "shipping_list_nr"), productId, v(f, "palettennummer"));
                    if (r.get("isError").getAsInt() == 0) {
                        line.addProperty("prod_accepted", "3");
                    }
                    return r;
                }
                unit = unit(serial, "", productId);
                return unit == null ? fail(name, "err_paletter_number_not_valid")
                        : addPictures(f, "transportDamageImageList", "is_transport_damage_pic", unit, "", s(unit, "pd_id"), s(unit, "palettennummer"));
            case "getTransportDamageSerialNumber":
                unit = unit(serial, "", productId);
                return unit == null ? fail(name, "err_paletter_number_not_valid")
                        : ok("", "transportDamageDetails", damageDetails(s(unit, "palettennummer"), unitPictures(unit)));
            case "getTransportDamageDeliveryNote":
                line = line(dn, productId);
                return line == null ? fail(name, "err_delivery_nr_not_valid")
                        : ok("", "transportDamageDetails", damageDetails(join(line.getAsJsonArray("Palettenumbers")), linePictures(note(dn), line)));
            case "deleteTransportDamage":
                String id = v(f, "transportDamageId");
                for (int i = 0; i < pictures.size(); i++) {
                    if (s(pictures.get(i).getAsJsonObject(), "claim_pic_id").equals(id)) {
                        pictures.remove(i);
                        gone.add("picture " + id);
                    }
                }
                return gone.contains("picture " + id) ? ok("upload_success") : fail(name, "err_access_denied");
            case "adddamage":
                unit = unitById(productId, serial);
                if (unit == null) {
                    return fail(name, "err_paletter_number_not_valid");
                }
                String pinpoint = store(v(f, "damage_pinpoint_image"), "damage");
                if (pinpoint.isEmpty()) {
                    return fail(name, "err_damage_pinpoint_image_not_available");
                }
                damage = newDamage(unit, pinpoint);
                JsonObject added = ok("upload_success");
                added.addProperty("damage_id", String.valueOf(damage.get("damage_id").getAsInt()));
                return added;
            case "editdamage":
                damage = damage(productId, v(f, "damage_id"));
                if (damage == null) {
                    return fail(name, "err_damage_image_not_available");
                }
                pinpoint = store(v(f, "damage_pinpoint_image"), "damage");
                if (pinpoint.isEmpty()) {
                    return fail(name, "err_damage_pinpoint_image_not_available");
                }
                damage.addProperty("damage_image_path", pinpoint);
                return ok("upload_success");
            case "adddamagepicture":
                damage = damage(productId, v(f, "damage_id"));
                if (damage == null) {
                    return fail(name, "err_damage_image_not_available");
                }
                List<String[]> photos = photos(f, "damagePictureList");
                if (photos.isEmpty()) {
                    return fail(name, "select_one_pic");
                }
                if (damage.getAsJsonArray("damage_picture").size() + photos.size() > 3) {
                    return fail(name, "photo_limit_3");
                }
                for (String[] photo : photos) {
                    addDamagePicture(damage, photo[0], store(photo[1], "damage-picture"));
                }
                return ok("upload_success");
            case "getdamages":
                unit = unitById(productId, serial);
                return unit == null ? fail(name, "err_paletter_number_not_valid") : ok("", "damages", unitDamages(unit));
            case "deleteDamage":
                damage = damage(productId, v(f, "damage_id"));
                if (damage != null) {
                    damages.remove(damage);
                    gone.add("damage " + v(f, "damage_id"));
                }
                return gone.contains("damage " + v(f, "damage_id")) ? ok("upload_success") : fail(name, "err_damage_image_not_available");
            case "deleteDamagePicture":
                String pictureId = v(f, "damage_picture_id");
                damage = damage(productId, v(f, "damage_id"));
                if (damage != null) {
                    JsonArray list = damage.getAsJsonArray("damage_picture");
                    for (int i = 0; i < list.size(); i++) {
                        if (s(list.get(i).getAsJsonObject(), "damage_picture_id").equals(pictureId)) {
                            list.remove(i);
                            gone.add("damage picture " + pictureId);
                        }
                    }
                }
                return gone.contains("damage picture " + pictureId) ? ok("upload_success") : fail(name, "err_damage_image_not_available");
            case "signature":
                unit = unitById(productId, serial);
                if (unit == null) {
                    return fail(name, "err_paletter_number_not_valid");
                }
                signature = store(v(f, "signatureImage"), "signature");
                if (signature.isEmpty()) {
                    return fail(name, "please_add_sign");
                }
                String assembler = store(v(f, "assemblerImage"), "signature");
                unit.addProperty("is_scanned", "Yes");
                unit.addProperty("prod_accepted", "1");
                unit.addProperty("claim_status", "");
                unit.addProperty("report_path", report(unit, "Acceptance report", "Accepted by: " + v(f, "signatureName") + "\nSignature: " + signature
                        + (assembler.isEmpty() ? "" : "\nAssembled by: " + v(f, "assemblerName") + "\nAssembler signature: " + assembler)));
                return ok("upload_success");
            case "submitDamage":
                unit = unitById(productId, serial);
                if (unit == null) {
                    return fail(name, "err_paletter_number_not_valid");
                }
                if (unitDamages(unit).size() == 0) {
                    return fail(name, "please_add_damage");
                }
                submitClaim(unit, f);
                return ok("upload_success");
            case "submitdamageoffline":
                unit = unitById(productId, serial);
                if (unit == null) {
                    return fail(name, "err_paletter_number_not_valid");
                }
                JsonObject sent;
                try {
                    sent = JsonParser.parseString(v(f, "damages")).getAsJsonObject();
                } catch (RuntimeException e) {
                    return fail(name, "please_add_damage");
                }
                if (replayed.add(productId + " " + v(f, "damages"))) {
                    damage = damage(productId, s(sent, "damage_id"));
                    String image = store(s(sent, "damage_image_path"), "damage");
                    if (damage == null) {
                        damage = newDamage(unit, image);
                    } else if (!image.isEmpty()) {
                        damage.addProperty("damage_image_path", image);
                    }
                    JsonArray sentPictures = sent.has("damage_picture") && sent.get("damage_picture").isJsonArray() ? sent.getAsJsonArray("damage_picture") : new JsonArray();
                    for (JsonElement e : sentPictures) {
                        JsonObject p = e.getAsJsonObject();
                        if (toInt(s(p, "damage_picture_id")) <= 0 && !s(p, "damage_picture_path").startsWith("http")) {
                            addDamagePicture(damage, s(p, "damage_picture_comment"), store(s(p, "damage_picture_path"), "damage-picture"));
                        }
                    }
                    submitClaim(unit, f);
                }
                return ok("upload_success");
            case "maintenanceRequest":
                if (!serial.isEmpty() ? unit(serial, "", productId) == null : line(dn, productId) == null) {
                    return fail(name, serial.isEmpty() ? "err_delivery_nr_not_valid" : "err_paletter_number_not_valid");
                }
                signature = store(v(f, "signatureImage"), "signature");
                if (signature.isEmpty()) {
                    return fail(name, "please_add_sign");
                }
                JsonObject request = record("maintenance_request", f, s(user, "user_id"));
                request.addProperty("maintenanceImage", store(v(f, "maintenanceImage"), "maintenance"));
                request.addProperty("signatureImage", signature);
                return ok("upload_success");
            case "reorder":
                JsonArray ordered = new JsonArray();
                for (int i = 0; f.containsKey("orderedList[" + i + "][product_id]"); i++) {
                    String count = v(f, "orderedList[" + i + "][quantity_ordered]");
                    if (count.isEmpty() || count.equals("null") || count.matches("0+")) {
                        continue;
                    }
                    if (!count.matches("\\d+")) {
                        return fail(name, "enter_qty");
                    }
                    JsonObject item = new JsonObject();
                    item.addProperty("product_id", v(f, "orderedList[" + i + "][product_id]"));
                    item.addProperty("quantity_ordered", count);
                    ordered.add(item);
                }
                if (ordered.size() == 0) {
                    return fail(name, "no_data_to_upload");
                }
                JsonObject order = record("order", f, s(user, "user_id"));
                order.add("orderedList", ordered);
                order.addProperty("signatureImage", store(v(f, "signatureImage"), "signature"));
                return ok("upload_success");
            default:
                return null;
        }
    }

    // ---------------------------------------------------------------- answers

    private static JsonObject ok(String message) {
        JsonObject r = new JsonObject();
        r.addProperty("isError", 0);
        r.addProperty("message", message);
        return r;
    }

    private static JsonObject ok(String message, String key, JsonElement value) {
        JsonObject r = ok(message);
        r.add(key, value);
        return r;
    }

    /** An error answer; typed endpoints keep their (empty) envelope so that the app can still parse it. */
    private static JsonObject fail(String endpoint, String message) {
        JsonObject r = ok(message);
        r.addProperty("isError", 1);
        switch (endpoint) {
            case "deliverynotes":
            case "deliverynotesdatabase":
                r.add("delivery_notes", new JsonArray());
                break;
            case "getdamages":
                r.add("damages", new JsonArray());
                break;
            case "packaginglist":
                r.add("packagingList", new JsonArray());
                break;
            case "palettennummers":
                r.add("Palettenumbers", new JsonArray());
                break;
            case "getTransportDamageSerialNumber":
            case "getTransportDamageDeliveryNote":
                r.add("transportDamageDetails", damageDetails("", new JsonArray()));
                break;
            default:
        }
        return r;
    }

    private static JsonObject damageDetails(String palettes, JsonArray list) {
        JsonObject d = new JsonObject();
        d.addProperty("palettennummer", palettes);
        d.add("transportDamages", list);
        return d;
    }

    private static JsonObject change(JsonObject user, String key, String value, boolean valid, String error) {
        if (!valid) {
            return fail("", error);
        }
        user.addProperty(key, value);
        return ok("upload_success");
    }

    /** A unit as the app reads it (ProductDetails, and SerialNumber inside a delivery note line). */
    private JsonObject details(JsonObject unit) {
        JsonObject d = productInfo(s(unit, "pd_id"));
        for (String k : new String[]{"pro_prod_id", "serial_number", "palettennummer", "shipping_list_nr", "is_scanned", "prod_accepted", "claim_status", "report_path"}) {
            d.addProperty(k, s(unit, k));
        }
        JsonObject note = note(s(unit, "shipping_list_nr"));
        d.addProperty("shipping_list_id", note == null ? "" : s(note, "shipping_list_id"));
        d.addProperty("quantity", "1");
        d.addProperty("qr_code_image", "");
        d.add("Damages", unitDamages(unit));
        d.add("TransportDamages", unitPictures(unit));
        return d;
    }

    private JsonObject lineDetails(JsonObject note, JsonObject line) {
        JsonObject d = productInfo(s(line, "pd_id"));
        d.addProperty("shipping_list_nr", s(note, "shipping_list_nr"));
        d.addProperty("pro_prod_id", "");
        for (String k : new String[]{"quantity", "quantity_pallets", "prod_accepted"}) {
            d.addProperty(k, s(line, k));
        }
        JsonArray serials = new JsonArray();
        List<String> numbers = new ArrayList<>();
        for (JsonElement e : units) {
            JsonObject u = e.getAsJsonObject();
            if (s(u, "shipping_list_nr").equals(s(note, "shipping_list_nr")) && s(u, "pd_id").equals(s(line, "pd_id"))) {
                serials.add(details(u));
                if (!s(u, "serial_number").isEmpty()) {
                    numbers.add(s(u, "serial_number"));
                }
            }
        }
        d.addProperty("serial_number", String.join(",", numbers));
        d.addProperty("palettennummer", join(line.getAsJsonArray("Palettenumbers")));
        d.add("Palettenumbers", line.getAsJsonArray("Palettenumbers").deepCopy());
        d.add("serial_numbers", serials);
        d.add("TransportDamages", linePictures(note, line));
        d.add("quantity_received", line.getAsJsonArray("quantity_received").deepCopy());
        return d;
    }

    private JsonObject productInfo(String pdId) {
        JsonObject p = products.get(pdId), d = new JsonObject();
        for (String k : new String[]{"pd_id", "pd_num", "pd_bez", "article_number", "short_description", "dimensions", "height", "surface",
                "prod_img_path", "assembly_info", "cleaning_instructions"}) {
            d.addProperty(k, s(p, k));
        }
        return d;
    }

    // ---------------------------------------------------------------- look-ups

    /** The note of a number, typed with or without "D-", in any case. */
    private JsonObject note(String number) {
        String nr = number.trim().toUpperCase();
        if (nr.isEmpty()) {
            return null;
        }
        return find(notes, "shipping_list_nr", nr.startsWith("D-") ? nr : "D-" + nr);
    }

    private JsonObject line(String dn, String pdId) {
        JsonObject note = note(dn);
        return note == null ? null : find(note.getAsJsonArray("lines"), "pd_id", pdId);
    }

    /** A unit by serial number (any case); with a delivery note and no serial, the first unit of that note line. */
    private JsonObject unit(String serial, String dn, String pdId) {
        JsonObject note = note(dn);
        if ((!dn.isEmpty() && note == null) || (serial.isEmpty() && note == null)) {
            return null;
        }
        for (JsonElement e : units) {
            JsonObject u = e.getAsJsonObject();
            if ((serial.isEmpty() || s(u, "serial_number").equalsIgnoreCase(serial))
                    && (note == null || s(u, "shipping_list_nr").equals(s(note, "shipping_list_nr")))
                    && (pdId.isEmpty() || s(u, "pd_id").equals(pdId))) {
                return u;
            }
        }
        return null;
    }

    /** A unit by its pro_prod_id (the product_id of the damage and packaging calls), checked against the serial. */
    private JsonObject unitById(String proProdId, String serial) {
        JsonObject u = find(units, "pro_prod_id", proProdId);
        return u != null && (serial.isEmpty() || s(u, "serial_number").equalsIgnoreCase(serial)) ? u : null;
    }

    private JsonObject damage(String proProdId, String damageId) {
        for (JsonElement e : damages) {
            JsonObject d = e.getAsJsonObject();
            if (s(d, "product_id").equals(proProdId) && s(d, "damage_id").equals(damageId)) {
                return d;
            }
        }
        return null;
    }

    private JsonArray unitDamages(JsonObject unit) {
        JsonArray list = new JsonArray();
        for (JsonElement e : damages) {
            if (s(e.getAsJsonObject(), "product_id").equals(s(unit, "pro_prod_id"))) {
                JsonObject d = new JsonObject();
                for (String k : new String[]{"damage_id", "damage_image_path", "product_id", "damage_picture"}) {
                    d.add(k, e.getAsJsonObject().get(k).deepCopy());
                }
                list.add(d);
            }
        }
        return list;
    }

    private JsonArray unitPictures(JsonObject unit) {
        JsonArray list = new JsonArray();
        for (JsonElement e : pictures) {
            if (s(e.getAsJsonObject(), "pro_prod_id").equals(s(unit, "pro_prod_id"))) {
                list.add(e.deepCopy());
            }
        }
        return list;
    }

    private JsonArray linePictures(JsonObject note, JsonObject line) {
        JsonArray list = new JsonArray();
        for (JsonElement e : pictures) {
            JsonObject p = e.getAsJsonObject();
            if (s(p, "shipping_list_nr").equals(s(note, "shipping_list_nr")) && s(p, "c_pd_id").equals(s(line, "pd_id"))) {
                list.add(p.deepCopy());
            }
        }
        return list;
    }

    // ---------------------------------------------------------------- records

    /** Stores the pictures "<list>[i][Image]" with their "<list>[i][Image_Comment]" as claim pictures of one report. */
    private JsonObject addPictures(Map<String, String> f, String list, String kind, JsonObject unit, String dn, String pdId, String palettes) {
        List<String[]> photos = photos(f, list);
        if (photos.isEmpty()) {
            return fail("", "select_one_pic");
        }
        JsonObject report = record(kind, f, v(f, "user_id"));
        report.addProperty("signatureImage", store(v(f, "signatureImage"), "signature"));
        for (String[] photo : photos) {
            JsonObject p = new JsonObject();
            p.addProperty("claim_pic_id", String.valueOf(nextId++));
            p.addProperty("claim_report_id", s(report, "id"));
            p.addProperty("serial_number", unit == null ? "" : s(unit, "serial_number"));
            p.addProperty("pro_prod_id", unit == null ? "" : s(unit, "pro_prod_id"));
            p.addProperty("c_pd_id", pdId);
            p.addProperty("shipping_list_nr", dn);
            p.addProperty("palettennummer", palettes);
            p.addProperty("description", photo[0]);
            p.addProperty("image_path", store(photo[1], "claim-picture"));
            p.addProperty("pin_number", "");
            for (String k : new String[]{"is_pack_check_pic", "is_acceptance_pic", "is_claim_pic", "is_transport_damage_pic"}) {
                p.addProperty(k, k.equals(kind) ? "1" : "0");
            }
            pictures.add(p);
        }
        return ok("upload_success");
    }

    private static List<String[]> photos(Map<String, String> f, String list) {
        List<String[]> photos = new ArrayList<>();
        for (int i = 0; f.containsKey(list + "[" + i + "][Image]"); i++) {
            if (!v(f, list + "[" + i + "][Image]").isEmpty()) {
                photos.add(new String[]{v(f, list + "[" + i + "][Image_Comment]"), v(f, list + "[" + i + "][Image]")});
            }
        }
        return photos;
    }

    private JsonObject newDamage(JsonObject unit, String image) {
        JsonObject d = new JsonObject();
        d.addProperty("damage_id", nextId++);
        d.addProperty("product_id", s(unit, "pro_prod_id"));
        d.addProperty("serial_number", s(unit, "serial_number"));
        d.addProperty("damage_image_path", image);
        d.add("damage_picture", new JsonArray());
        damages.add(d);
        return d;
    }

    private void addDamagePicture(JsonObject damage, String comment, String path) {
        JsonObject p = new JsonObject();
        p.addProperty("damage_picture_id", nextId++);
        p.addProperty("damage_picture_path", path);
        p.addProperty("damage_picture_comment", comment);
        damage.getAsJsonArray("damage_picture").add(p);
    }

    /** Submits the claim of a unit with its recorded damages: the unit and its note line count as claimed. */
    private void submitClaim(JsonObject unit, Map<String, String> f) {
        int count = 0;
        for (JsonElement e : damages) {
            if (s(e.getAsJsonObject(), "product_id").equals(s(unit, "pro_prod_id"))) {
                count++;
            }
        }
        String signature = store(v(f, "signatureImage"), "signature");
        unit.addProperty("is_scanned", "Yes");
        unit.addProperty("prod_accepted", "2");
        unit.addProperty("claim_status", "Claim received, " + count + " damage(s)");
        unit.addProperty("report_path", report(unit, "Claim report", count + " damage(s) submitted" + (signature.isEmpty() ? ""
                : "\nSigned by: " + v(f, "signatureName") + "\nSignature: " + signature)));
        JsonObject line = line(s(unit, "shipping_list_nr"), s(unit, "pd_id"));
        if (line != null) {
            line.addProperty("prod_accepted", "4");
        }
    }

    private JsonObject record(String kind, Map<String, String> f, String userId) {
        JsonObject r = new JsonObject();
        r.addProperty("id", String.valueOf(nextId++));
        r.addProperty("kind", kind);
        r.addProperty("user_id", userId);
        r.addProperty("date", new Date().toString());
        for (String k : new String[]{"serial_number", "product_id", "delivery_notes_nr", "signatureName", "comment"}) {
            if (f.containsKey(k)) {
                r.addProperty(k, v(f, k));
            }
        }
        records.add(r);
        return r;
    }

    // ---------------------------------------------------------------- files

    /** Stores a Base64 PNG or JPEG (or keeps a URL it served before) and answers its URL, "" for anything else. */
    private String store(String base64, String stem) {
        if (base64.startsWith("http")) {
            return base64;
        }
        byte[] bytes;
        try {
            bytes = Base64.getMimeDecoder().decode(base64);
        } catch (IllegalArgumentException e) {
            return "";
        }
        boolean png = bytes.length > 3 && bytes[1] == 'P' && bytes[2] == 'N' && bytes[3] == 'G';
        if (!png && !(bytes.length > 2 && bytes[0] == (byte) 0xFF && bytes[1] == (byte) 0xD8)) {
            return "";
        }
        return file(stem + "-" + nextId++ + (png ? ".png" : ".jpg"), bytes);
    }

    private String report(JsonObject unit, String title, String body) {
        return text("report-" + s(unit, "pro_prod_id") + "-" + nextId++ + ".txt", title + "\nDate: " + new Date() + "\nProduct: "
                + s(products.get(s(unit, "pd_id")), "pd_bez") + "\nSerial number: " + s(unit, "serial_number") + "\n" + body);
    }

    private String text(String name, String content) {
        return content.isEmpty() ? "" : file(name, content.getBytes(StandardCharsets.UTF_8));
    }

    /** A plain product picture: a solid field of the given colour with a white disc. */
    private String image(String name, Color color) throws IOException {
        BufferedImage image = new BufferedImage(160, 120, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(color);
        g.fillRect(0, 0, 160, 120);
        g.setColor(Color.WHITE);
        g.fillOval(50, 30, 60, 60);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", out);
        return file(name, out.toByteArray());
    }

    private String file(String name, byte[] bytes) {
        files.put(name, bytes);
        return BASE + "files/" + name;
    }

    // ---------------------------------------------------------------- helpers

    private static String key(int n) {
        return n + "-" + Integer.toHexString((SECRET + n).hashCode());
    }

    /** Keys are signed with the secret, so a key handed out before a restart stays valid. */
    private static boolean validKey(String key) {
        int dash = key.indexOf('-');
        try {
            return dash > 0 && key(Integer.parseInt(key.substring(0, dash))).equals(key);
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /** The app turns every "d-" of typed text into "D-"; stored values are compared the same way. */
    private static String dd(String s) {
        return s.replace("d-", "D-");
    }

    private static JsonObject find(JsonArray list, String key, String value) {
        for (JsonElement e : list) {
            if (!value.isEmpty() && s(e.getAsJsonObject(), key).equalsIgnoreCase(value)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static String join(JsonArray list) {
        List<String> values = new ArrayList<>();
        for (JsonElement e : list) {
            values.add(e.getAsString());
        }
        return String.join(",", values);
    }

    private static int toInt(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String s(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static String v(Map<String, String> form, String key) {
        String value = form.get(key);
        return value == null ? "" : value.trim();
    }
}
