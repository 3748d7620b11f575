/*
 * Stand-in for the fleet server the app (com.ut.eld) talks to. The real server cannot be had, so
 * this small one answers every endpoint the app calls, in the app's own XML formats:
 *
 *   {base}/api/eld/...          EldAPI (com.ut.eld.api.EldAPI): session, driver, vehicles, events,
 *                               history, DVIRs, certifications, forms, reports, claims, suggestions
 *   {base}/api/chat/...         chat (com.ut.eld.view.chat.core.network.ChatAPI, AttachmentsApi)
 *   {base}/api/status/..., location/batch/..., orders/put/..., paperworks/put/...
 *                               tracker (api.TrackerApi over api.XmlHttpClient)
 *   {base}/api/info/time, info/connection, {base}/api/files/rules/{name}   time, ping, rules PDF
 *   {base}/admin/state, admin/message                                       for tests
 *
 * Every answer is <response><status><code/><message/></status>...</response>. It keeps what the
 * app sends (sessions, events, vehicles, DVIRs, signatures, forms, documents, messages, locations)
 * in one XML document and answers from what it holds. That document starts as the data file
 * (carriers, drivers, vehicles; see data.xml) and, with --save, is written back after each change.
 * Request checksums (h) are not checked: the app's salts are placeholders.
 *
 * Run (JDK 17, nothing else): java stubs/server/FleetServer.java <port> [dataFile] [--save file]
 * Port 0 takes a free port; the line "FleetServer listening on port N" tells which.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringWriter;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.format.TextStyle;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeSet;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

public class FleetServer {

    public static void main(String[] args) throws Exception {
        if (args.length < 1) {
            System.err.println("usage: java FleetServer.java <port> [dataFile] [--save file]");
            System.exit(2);
        }
        int port = Integer.parseInt(args[0]);
        Path data = null;
        Path save = null;
        for (int i = 1; i < args.length; i++) {
            if (args[i].equals("--save") && i + 1 < args.length) {
                save = Paths.get(args[++i]);
            } else {
                data = Paths.get(args[i]);
            }
        }
        if (data == null) {
            data = Files.exists(Paths.get("stubs/server/data.xml")) ? Paths.get("stubs/server/data.xml") : Paths.get("data.xml");
        }
        FleetServer server = start(port, data, save);
        System.out.println("FleetServer listening on port " + server.port());
    }

    /** Starts a server on the port (0: a free one) with the state read from dataFile. */
    public static FleetServer start(int port, Path dataFile, Path saveFile) throws Exception {
        return new FleetServer(port, parse(Files.readAllBytes(dataFile)), saveFile);
    }

    // ---------------------------------------------------------------------------------------
    // state

    private final Document db;
    private final Element fleet;
    private final Path saveFile;
    private final HttpServer http;

    private FleetServer(int port, Document db, Path saveFile) throws IOException {
        this.db = db;
        this.fleet = db.getDocumentElement();
        this.saveFile = saveFile;
        this.http = HttpServer.create(new InetSocketAddress(port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "fleet-server");
            t.setDaemon(true);
            return t;
        }));
        http.start();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** The whole state as XML (what GET /admin/state answers). */
    public String state() {
        synchronized (db) {
            return write(db, true);
        }
    }

    // ---------------------------------------------------------------------------------------
    // HTTP

    /** A status other than Ok, answered in the envelope. */
    static class Fail extends RuntimeException {
        final String code;

        Fail(String code, String message) {
            super(message);
            this.code = code;
        }
    }

    static class Answer {
        final int http;
        final String type;
        final byte[] body;

        Answer(int http, String type, byte[] body) {
            this.http = http;
            this.type = type;
            this.body = body;
        }
    }

    class Req {
        final String method;
        final String path;
        final String[] seg;
        final Map<String, String> query = new HashMap<>();
        final HttpExchange ex;
        final byte[] body;
        private Element xml;

        Req(HttpExchange ex) throws IOException {
            this.ex = ex;
            this.method = ex.getRequestMethod();
            this.path = ex.getRequestURI().getRawPath();
            String[] parts = path.replaceAll("^/+", "").split("/");
            this.seg = new String[parts.length];
            for (int i = 0; i < parts.length; i++) {
                seg[i] = URLDecoder.decode(parts[i], StandardCharsets.UTF_8);
            }
            String q = ex.getRequestURI().getRawQuery();
            if (q != null) {
                for (String pair : q.split("&")) {
                    int eq = pair.indexOf('=');
                    String k = eq < 0 ? pair : pair.substring(0, eq);
                    String v = eq < 0 ? "" : pair.substring(eq + 1);
                    query.put(k, lenientDecode(v));
                }
            }
            byte[] raw = ex.getRequestBody().readAllBytes();
            String enc = ex.getRequestHeaders().getFirst("Content-Encoding");
            if (enc != null && enc.equalsIgnoreCase("gzip") && raw.length > 0) {
                raw = new GZIPInputStream(new ByteArrayInputStream(raw)).readAllBytes();
            }
            this.body = raw;
        }

        String header(String name) {
            return ex.getRequestHeaders().getFirst(name);
        }

        /** The XML the app posted: raw, or a form value "=<xml>" or "<xml>" (URL-encoded or not). */
        Element xml() {
            if (xml == null) {
                String text = new String(body, StandardCharsets.UTF_8).trim();
                if (text.startsWith("=")) {
                    text = lenientDecode(text.substring(1));
                } else if (!text.startsWith("<")) {
                    text = lenientDecode(text);
                }
                if (!text.startsWith("<")) {
                    throw new Fail("WrongParameters", "The request has no XML body");
                }
                try {
                    xml = parse(text.getBytes(StandardCharsets.UTF_8)).getDocumentElement();
                } catch (Exception e) {
                    throw new Fail("WrongParameters", "The request XML cannot be read: " + e.getMessage());
                }
            }
            return xml;
        }

        /** The base URL the app reached this server by, e.g. "http://127.0.0.1:8080". */
        String base() {
            String host = header("Host");
            return "http://" + (host != null ? host : "127.0.0.1:" + port());
        }
    }

    private void handle(HttpExchange ex) {
        Answer answer;
        try {
            Req r = new Req(ex);
            try {
                answer = route(r);
                if (answer == null) {
                    answer = new Answer(404, XML, envelope("WrongParameters", "No such endpoint: " + r.method + " " + r.path, "").getBytes(StandardCharsets.UTF_8));
                }
            } catch (Fail f) {
                answer = xml(envelope(f.code, f.getMessage(), ""));
            }
        } catch (Exception e) {
            e.printStackTrace();
            answer = new Answer(500, XML, envelope("Error", "Server error: " + e, "").getBytes(StandardCharsets.UTF_8));
        }
        try {
            ex.getResponseHeaders().set("Content-Type", answer.type);
            ex.sendResponseHeaders(answer.http, answer.body.length == 0 ? -1 : answer.body.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(answer.body);
            }
        } catch (IOException e) {
            // the client went away
        } finally {
            ex.close();
        }
    }

    private static final String XML = "application/xml; charset=utf-8";

    private static Answer xml(String text) {
        return new Answer(200, XML, text.getBytes(StandardCharsets.UTF_8));
    }

    private static Answer ok(String inner) {
        return xml(envelope("Ok", "Ok", inner));
    }

    private static String envelope(String code, String message, String inner) {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?><response><status><code>" + esc(code) + "</code><message>"
                + esc(message) + "</message></status>" + inner + "</response>";
    }

    private Answer route(Req r) throws Exception {
        String[] s = r.seg;
        if (s.length >= 2 && s[0].equals("admin")) {
            return admin(r);
        }
        if (s.length < 2 || !s[0].equals("api")) {
            return null;
        }
        String p = String.join("/", java.util.Arrays.copyOfRange(s, 1, s.length));
        boolean post = r.method.equals("POST");
        synchronized (db) {
            Answer a;
            if (s[1].equals("eld")) {
                a = eld(r, p.substring(Math.min(4, p.length())), post);
            } else {
                a = other(r, p, post);
            }
            if (a != null && post) {
                save();
            }
            return a;
        }
    }

    // ---------------------------------------------------------------------------------------
    // {base}/api/... outside eld: time, ping, rules, chat, tracker

    private Answer other(Req r, String p, boolean post) throws Exception {
        String[] s = p.split("/");
        if (p.equals("info/time")) {
            return ok(el("time", iso(System.currentTimeMillis())));
        }
        if (p.equals("info/connection")) {
            return ok("");
        }
        if (s[0].equals("files") && s.length == 3 && s[1].equals("rules")) {
            return new Answer(200, "application/pdf", rulesPdf(s[2]));
        }
        if (s[0].equals("chat") && s.length >= 3) {
            return chat(r, s[1], s[2]);
        }
        if (post && s.length == 3 && s[0].equals("status") && s[1].equals("checkin")) {
            return trackerIds(r, s[2], "checkin");
        }
        if (post && s.length == 3 && s[0].equals("status") && s[1].equals("onduty")) {
            return trackerIds(r, s[2], "onduty");
        }
        if (post && s.length == 3 && s[0].equals("location") && s[1].equals("batch")) {
            return locationBatch(r, s[2]);
        }
        if (post && s.length == 3 && s[1].equals("put") && (s[0].equals("orders") || s[0].equals("paperworks"))) {
            return putDocument(r, s[0], s[2]);
        }
        return null;
    }

    // ---------------------------------------------------------------------------------------
    // {base}/api/eld/...

    private Answer eld(Req r, String p, boolean post) throws Exception {
        p = p.replaceAll("/+$", "");
        String[] s = p.split("/");
        if (post && p.equals("session/v2/logon")) {
            return logon(r);
        }
        if (post && p.equals("password/reset")) {
            return passwordReset(r);
        }
        Element d = driver(r);
        Element c = (Element) d.getParentNode();
        if (!post) {
            switch (p) {
                case "driver/info":
                    return xml(driverInfo(r, d));
                case "driver/list":
                    return coDrivers(d);
                case "vehicle/list":
                    return vehicleList(d);
                case "history/get":
                case "history/v2/get":
                    return ok(wrap("days", historyDays(d, null)));
                case "history/v2/malfunctions":
                    return malfunctions(d);
                case "report/8day":
                    return report8day(d);
                case "driving/unidentified":
                    return drivingToClaim(d);
                case "suggestions/list":
                    return ok(wrap("dates", items(suggestionDates(d))));
                case "info/status":
                    return ok("<fmcsa><status>Ok</status><message>FMCSA web service is reachable</message></fmcsa>");
                default:
                    break;
            }
            if (s.length == 3 && s[0].equals("codriver") && s[1].equals("mutual")) {
                return mutualCoDrivers(d, s[2]);
            }
            if (s.length == 3 && s[0].equals("suggestions") && s[1].equals("get")) {
                return suggestionPdf(d, s[2]);
            }
            return null;
        }
        switch (p) {
            case "session/v2/logoff":
                return logoff(r, d);
            case "status/log":
            case "status/adverse":
                return ok(wrap("items", logEvents(r, d, null)));
            case "status/engine":
                return ok(wrap("items", logEvents(r, d, "engine")));
            case "status/location":
                return ok(wrap("items", logEvents(r, d, "IntermediateLocation")));
            case "events/log":
                return ok(wrap("items", logEvents(r, d, null)));
            case "status/rewrite":
                return ok(wrap("items", rewriteEvents(r, d)));
            case "status/update":
                return updateEvent(r, d);
            case "vehicle/mac":
                return setVehicleValue(r, d, "mac");
            case "vehicle/vin":
                return setVehicleValue(r, d, "vin");
            case "vehicle/odometers":
                return vehicleOdometers(r, d);
            case "vehicle/confirm":
                return confirmVehicle(r, d);
            case "vehicle/assignments":
                return vehicleAssignments(r, d);
            case "vehicle/add":
                return addVehicle(r, c);
            case "dvir/report":
                return postDvirs(r, d);
            case "dvir/delete":
                return deleteDvir(r, d);
            case "report/sign":
                return signReport(r, d);
            case "report/signmany":
                return signMany(r, d);
            case "report/revokeSign":
                return revokeSigns(r, d);
            case "report/getsigns":
                return signsInfo(r, d);
            case "report/fmcsa":
                return fmcsa(r, d);
            case "report/send8day":
                return keep(r, d, "reportrequest");
            case "device/id":
                return pushToken(r, d);
            case "telematics/post":
                return telematics(r, d);
            case "history/dates":
            case "history/v2/dates":
                return historyForDates(r, d);
            case "password/change":
                return passwordChange(r, d);
            case "driving/v2/claim":
                return claimDriving(r, d);
            case "suggestions/v2/process":
                return processSuggestion(r, d);
            case "driving/v2/reassign":
                return reassignDriving(r, d);
            default:
                break;
        }
        if (s.length == 3 && s[0].equals("form") && s[1].equals("edit")) {
            return editForm(r, d, s[2]);
        }
        if (s.length == 3 && s[0].equals("driving") && s[1].equals("unidentified")) {
            return logUnidentified(r, d, s[2]);
        }
        if (s.length == 3 && s[0].equals("logs") && s[1].equals("post")) {
            Element log = add(d, "applog");
            log.setAttribute("id", s[2]);
            log.setAttribute("time", iso(System.currentTimeMillis()));
            log.setAttribute("size", String.valueOf(r.body.length));
            return ok("");
        }
        return null;
    }

    // ---------------------------------------------------------------------------------------
    // sessions

    /** The driver whose open session the request names in UTechEld-Session-Id. */
    private Element driver(Req r) {
        String id = r.header("UTechEld-Session-Id");
        if (id == null || id.isEmpty()) {
            throw new Fail("NotAuthorized", "No session; please log on");
        }
        for (Element session : all("session")) {
            if (id.equals(session.getAttribute("id"))) {
                if (!"true".equals(session.getAttribute("open"))) {
                    if (session.getAttribute("closed").equals("logoff")) {
                        throw new Fail("SessionInvalid", "The session has ended");
                    }
                    throw new Fail("SessionForciblyClosed", "The session was closed: " + session.getAttribute("closed"));
                }
                return (Element) session.getParentNode();
            }
        }
        throw new Fail("SessionInvalid", "Unknown session");
    }

    private Answer logon(Req r) {
        Element q = r.xml();
        String user = text(q, "username");
        String password = text(q, "password");
        boolean force = bool(text(q, "isforce"));
        String device = orEmpty(r.header("GpsTab-Device-Id"));
        Element d = null;
        for (Element driver : all("driver")) {
            if (driver.getAttribute("username").equalsIgnoreCase(user)) {
                d = driver;
            }
        }
        if (d == null || !d.getAttribute("password").equals(password)) {
            throw new Fail("WrongCredentials", "Wrong user name or password");
        }
        if (bool(d.getAttribute("disabled"))) {
            throw new Fail("UserDisabled", "This driver account is disabled");
        }
        String previousDevice = "";
        for (Element session : children(d, "session")) {
            previousDevice = session.getAttribute("device");
            if (bool(session.getAttribute("open")) && !session.getAttribute("device").equals(device) && !force) {
                throw new Fail("ConcurrentLogon", "The driver is logged on on another device");
            }
        }
        for (Element session : children(d, "session")) {
            if (bool(session.getAttribute("open"))) {
                session.setAttribute("open", "false");
                session.setAttribute("closed", "logon on " + (session.getAttribute("device").equals(device) ? "this" : "another") + " device");
            }
        }
        Element session = add(d, "session");
        session.setAttribute("id", UUID.randomUUID().toString());
        session.setAttribute("device", device);
        session.setAttribute("opened", iso(System.currentTimeMillis()));
        session.setAttribute("coordinates", text(q, "coordinates"));
        session.setAttribute("pushdeviceid", text(q, "pushdeviceid"));
        session.setAttribute("devicetype", text(q, "devicetype"));
        session.setAttribute("open", "true");
        Element carrier = (Element) d.getParentNode();
        return ok(el("sessionid", session.getAttribute("id"))
                + el("deviceid", previousDevice)
                + el("driverid", d.getAttribute("id"))
                + el("username", d.getAttribute("username"))
                + el("firstname", d.getAttribute("firstname"))
                + el("lastname", d.getAttribute("lastname"))
                + el("companyname", carrier.getAttribute("name")));
    }

    private Answer logoff(Req r, Element d) {
        String id = r.header("UTechEld-Session-Id");
        for (Element session : children(d, "session")) {
            if (session.getAttribute("id").equals(id)) {
                session.setAttribute("open", "false");
                session.setAttribute("closed", "logoff");
                session.setAttribute("closedat", iso(System.currentTimeMillis()));
                session.setAttribute("logoffcoordinates", orEmpty(r.query.get("l")));
                session.setAttribute("odometer", orEmpty(r.query.get("o")));
                session.setAttribute("enginehours", orEmpty(r.query.get("e")));
            }
        }
        return ok("");
    }

    private Answer passwordReset(Req r) {
        String identity = text(r.xml(), "identity");
        for (Element d : all("driver")) {
            if (!identity.isEmpty() && (d.getAttribute("username").equalsIgnoreCase(identity) || d.getAttribute("email").equalsIgnoreCase(identity))) {
                Element reset = add(d, "passwordreset");
                reset.setAttribute("time", iso(System.currentTimeMillis()));
                save();
                return xml(envelope("Ok", "Password reset instructions were sent to " + (d.getAttribute("email").isEmpty() ? "the carrier" : d.getAttribute("email")), ""));
            }
        }
        throw new Fail("UserNotFound", "No driver with this user name or e-mail");
    }

    private Answer passwordChange(Req r, Element d) {
        Element q = r.xml();
        if (!d.getAttribute("password").equals(text(q, "current"))) {
            throw new Fail("WrongCredentials", "The current password is wrong");
        }
        String next = text(q, "new");
        if (next.isEmpty()) {
            throw new Fail("WrongParameters", "The new password is empty");
        }
        d.setAttribute("password", next);
        return ok("");
    }

    // ---------------------------------------------------------------------------------------
    // driver and vehicles

    private String driverInfo(Req r, Element d) {
        Element c = (Element) d.getParentNode();
        ZoneId zone = zone(d);
        TimeZone tz = TimeZone.getTimeZone(zone);
        StringBuilder x = new StringBuilder();
        x.append(el("UserName", d.getAttribute("username")));
        String created = d.getAttribute("created");
        if (!created.isEmpty()) {
            x.append(el("StartEldDate", created));
        }
        x.append(el("ID", d.getAttribute("id")))
                .append(el("DriverID", d.getAttribute("driverid")))
                .append(el("FirstName", d.getAttribute("firstname")))
                .append(el("LastName", d.getAttribute("lastname")))
                .append(el("Email", d.getAttribute("email")))
                .append(el("PhoneNo", d.getAttribute("phone")))
                .append(el("LicenseNo", d.getAttribute("license")))
                .append(el("LicenseState", d.getAttribute("licensestate")))
                .append(el("CompanyName", c.getAttribute("name")))
                .append(el("CompanyAddress", c.getAttribute("address")))
                .append(el("HomeTerminalAddress", attr(d, "homeaddress", c.getAttribute("address"))))
                .append(el("HomeTerminalTimeZone", tz.getDisplayName(false, TimeZone.LONG, Locale.US)))
                .append(el("HomeTerminalTimeZoneUtcOffsetMSec", String.valueOf(tz.getRawOffset())))
                .append(el("IsAllowedPersonalConveyance", String.valueOf(bool(d.getAttribute("pc")))))
                .append(el("IsAllowedYardMoves", String.valueOf(bool(d.getAttribute("ym")))))
                .append(el("IsAOBRD", String.valueOf(bool(d.getAttribute("aobrd")))))
                .append(el("IsChatDisabled", String.valueOf(bool(d.getAttribute("chatdisabled")))))
                .append(el("IsAllowEditDriving", String.valueOf(bool(d.getAttribute("editdriving")))))
                .append(el("TriggerDrivingEventSpeed", attr(d, "speed", "5")))
                .append(el("Period24StartingTime", attr(d, "period24", "00:00:00")))
                .append(el("ExemptDriverStatus", String.valueOf(bool(d.getAttribute("exempt")))))
                .append(el("EldProvider", attr(c, "eldprovider", "Fleet ELD")))
                .append(el("LocationsApiBaseUrl", r.base() + "/"))
                .append(el("EldId", attr(c, "eldid", "")))
                .append(el("RulesDocumentPath", r.base() + "/api/files/rules/basic_rules.pdf"))
                .append(el("IsHideOdometersAndEngineHours", String.valueOf(bool(d.getAttribute("hideodometers")))))
                .append(el("IsHosSplitSleeperBerth", String.valueOf(bool(d.getAttribute("spb")))));
        if (!created.isEmpty()) {
            x.append(el("CreatedTime", iso(LocalDateTime.parse(created).atZone(zone).toInstant().toEpochMilli())));
        }
        return envelope("Ok", "Ok", x.toString());
    }

    private Answer coDrivers(Element d) {
        StringBuilder x = new StringBuilder();
        for (Element other : children((Element) d.getParentNode(), "driver")) {
            if (other != d && !bool(other.getAttribute("disabled"))) {
                x.append("<item>").append(el("id", other.getAttribute("id"))).append(el("driverid", other.getAttribute("driverid")))
                        .append(el("firstname", other.getAttribute("firstname"))).append(el("lastname", other.getAttribute("lastname"))).append("</item>");
            }
        }
        return ok(wrap("items", x.toString()));
    }

    private Answer mutualCoDrivers(Element d, String date) {
        ZoneId zone = zone(d);
        TreeSet<String> vehicles = new TreeSet<>();
        for (Element e : children(d, "event")) {
            if (dayKey(e, zone).equals(date)) {
                vehicles.add(e.getAttribute("vehicleid"));
            }
        }
        StringBuilder x = new StringBuilder();
        for (Element other : children((Element) d.getParentNode(), "driver")) {
            if (other == d) {
                continue;
            }
            for (Element e : children(other, "event")) {
                if (vehicles.contains(e.getAttribute("vehicleid")) && dayKey(e, zone(other)).equals(date)) {
                    x.append("<item>").append(el("ID", other.getAttribute("id"))).append(el("DriverID", other.getAttribute("driverid")))
                            .append(el("FirstName", other.getAttribute("firstname"))).append(el("LastName", other.getAttribute("lastname"))).append("</item>");
                    break;
                }
            }
        }
        return ok(wrap("items", x.toString()));
    }

    private Element currentVehicle(Element d) {
        String id = d.getAttribute("vehicle");
        for (Element v : children((Element) d.getParentNode(), "vehicle")) {
            if (v.getAttribute("id").equals(id)) {
                return v;
            }
        }
        throw new Fail("WrongParameters", "No vehicle confirmed for this driver");
    }

    private Answer vehicleList(Element d) {
        StringBuilder x = new StringBuilder();
        for (Element v : children((Element) d.getParentNode(), "vehicle")) {
            x.append("<item>").append(el("vehicleid", v.getAttribute("name"))).append(el("id", v.getAttribute("id")))
                    .append(el("model", v.getAttribute("model"))).append(el("plateno", v.getAttribute("plate")))
                    .append(el("vin", v.getAttribute("vin"))).append(el("mac", v.getAttribute("mac")))
                    .append(el("selected", String.valueOf(v.getAttribute("id").equals(d.getAttribute("vehicle")))))
                    .append(el("isTelematicsEnabled", String.valueOf(bool(v.getAttribute("telematics")))))
                    .append(el("isDeleted", String.valueOf(bool(v.getAttribute("deleted"))))).append("</item>");
        }
        return ok(wrap("vehicles", x.toString()));
    }

    private Element vehicleByIdOrName(Element c, String key) {
        for (Element v : children(c, "vehicle")) {
            if (!bool(v.getAttribute("deleted")) && (v.getAttribute("name").equalsIgnoreCase(key) || v.getAttribute("id").equals(key))) {
                return v;
            }
        }
        return null;
    }

    private Answer confirmVehicle(Req r, Element d) {
        String key = text(r.xml(), "id");
        Element v = vehicleByIdOrName((Element) d.getParentNode(), key);
        if (v == null) {
            throw new Fail("WrongParameters", "No vehicle " + key);
        }
        d.setAttribute("vehicle", v.getAttribute("id"));
        Element a = add(d, "assignment");
        a.setAttribute("vehicle", v.getAttribute("id"));
        a.setAttribute("starttime", iso(System.currentTimeMillis()));
        return ok("");
    }

    private Answer vehicleAssignments(Req r, Element d) {
        for (Element item : children(r.xml(), "item")) {
            Element v = vehicleByIdOrName((Element) d.getParentNode(), text(item, "id"));
            Element a = add(d, "assignment");
            a.setAttribute("vehicle", v != null ? v.getAttribute("id") : text(item, "id"));
            a.setAttribute("starttime", text(item, "starttime"));
            a.setAttribute("endtime", text(item, "endtime"));
        }
        return ok("");
    }

    private Answer addVehicle(Req r, Element c) {
        String name = text(r.xml(), "vehicleid");
        if (name.isEmpty()) {
            throw new Fail("WrongParameters", "The vehicle has no name");
        }
        if (vehicleByIdOrName(c, name) != null) {
            throw new Fail("WrongParameters", "Vehicle " + name + " already exists");
        }
        Element v = add(c, "vehicle");
        v.setAttribute("id", nextId());
        v.setAttribute("name", name);
        v.setAttribute("eldserial", text(r.xml(), "eldserial"));
        return ok("");
    }

    private Answer setVehicleValue(Req r, Element d, String what) {
        String value = text(r.xml(), what);
        if (value.isEmpty()) {
            throw new Fail("WrongParameters", "No " + what + " given");
        }
        currentVehicle(d).setAttribute(what, value);
        return ok("");
    }

    private Answer vehicleOdometers(Req r, Element d) {
        Element v = currentVehicle(d);
        String odometer = text(r.xml(), "odometer");
        String hours = text(r.xml(), "enginehours");
        if (!odometer.isEmpty()) {
            v.setAttribute("odometer", odometer);
        }
        if (!hours.isEmpty()) {
            v.setAttribute("enginehours", hours);
        }
        return ok("");
    }

    // ---------------------------------------------------------------------------------------
    // events (duty status, engine, intermediate locations, adverse driving, events/log)

    /**
     * Keeps each posted item as an event of the driver; answers one item (id, location text) per
     * posted item, in order. kind: "engine" (PowerOn/PowerOff), a fixed status, or null (the
     * item's own status).
     */
    private String logEvents(Req r, Element d, String kind) {
        StringBuilder x = new StringBuilder();
        Element v = vehicleOrNull(d);
        for (Element item : children(r.xml(), "item")) {
            String status = first(text(item, "status"), text(item, "type"), text(item, "eventtype"), text(item, "dutystatus"));
            if ("engine".equals(kind)) {
                status = status.equals("PowerOff") ? "EnginePowerOff" : status.equals("PowerOn") ? "EnginePowerOn" : status;
            } else if (kind != null) {
                status = kind;
            }
            status = HISTORY_NAMES.getOrDefault(status, status);
            String time = String.valueOf(millis(first(text(item, "time"), text(item, "eventtime"), text(item, "date"))));
            // A record sent again (say, after a lost answer, or a duty status edited to another
            // type) updates the one held: same time and status, or both duty statuses.
            Element e = null;
            for (Element held : children(d, "event")) {
                String heldStatus = held.getAttribute("status");
                if (held.getAttribute("time").equals(time) && (heldStatus.equals(status) || isDuty(heldStatus) && isDuty(status))) {
                    e = held;
                }
            }
            if (e == null) {
                e = add(d, "event");
                e.setAttribute("id", nextId());
            }
            e.setAttribute("time", time);
            e.setAttribute("status", status);
            String coordinates = text(item, "coordinates");
            e.setAttribute("coordinates", coordinates);
            e.setAttribute("location", first(text(item, "location"), place(coordinates)));
            e.setAttribute("notes", text(item, "notes"));
            e.setAttribute("odometer", number(text(item, "odometer")));
            e.setAttribute("enginehours", number(text(item, "enginehours")));
            e.setAttribute("vehicleid", first(text(item, "vehicleid"), v != null ? v.getAttribute("id") : "-1"));
            e.setAttribute("manual", String.valueOf(bool(text(item, "ismanual")) || bool(text(item, "manual"))));
            String origin = text(item, "origin");
            if (!origin.isEmpty()) {
                e.setAttribute("origin", origin);
            }
            // events/log items carry the app's own id of the event, which the answer gives back
            String appId = text(item, "id");
            x.append("<item>").append(appId.isEmpty() ? "" : el("id", appId))
                .append(el("uniqueid", e.getAttribute("id"))).append(el("location", e.getAttribute("location"))).append("</item>");
        }
        return x.toString();
    }

    /** status/rewrite: the posted items replace the driver's duty statuses in their time span. */
    private String rewriteEvents(Req r, Element d) {
        long from = Long.MAX_VALUE;
        long to = Long.MIN_VALUE;
        for (Element item : children(r.xml(), "item")) {
            long t = millis(text(item, "time"));
            from = Math.min(from, t);
            to = Math.max(to, t);
        }
        for (Element e : children(d, "event")) {
            long t = Long.parseLong(e.getAttribute("time"));
            if (t >= from && t <= to && DUTY.contains(e.getAttribute("status"))) {
                d.removeChild(e);
            }
        }
        return logEvents(r, d, null);
    }

    /** The events table's names of the duty statuses, kept (and given back in history) under the names above. */
    private static final Map<String, String> HISTORY_NAMES = Map.of("DutyOff", "OffDuty", "DutyOffPersonalConveyance", "PersonalConveyance",
            "DutyOn", "OnDuty", "DutyOnYardMoves", "YardMoves", "DutyDriving", "Driving", "DutySleeper", "Sleeper");

    private static final List<String> HISTORY_TYPES = List.of("OffDuty", "Sleeper", "Driving", "OnDuty", "PersonalConveyance", "YardMoves",
            "Waiting", "IntermediateLocation", "EnginePowerOn", "EnginePowerOff", "AdverseDrivingConditions");

    private static final List<String> DUTY = List.of("OffDuty", "Sleeper", "Driving", "OnDuty", "PersonalConveyance", "YardMoves", "Waiting");

    /** A duty status by the names above or by the events table's (DutyOff, DutyDriving, ...). */
    private static boolean isDuty(String status) {
        return DUTY.contains(status) || status.startsWith("Duty");
    }

    /** status/update: changes an event found by its id (uniqueid) with the values given. */
    private Answer updateEvent(Req r, Element d) {
        List<Element> items = children(r.xml(), "item");
        if (items.isEmpty()) {
            items = List.of(r.xml());
        }
        for (Element item : items) {
            String id = first(text(item, "uniqueid"), text(item, "id"));
            Element e = null;
            for (Element candidate : children(d, "event")) {
                if (candidate.getAttribute("id").equals(id)) {
                    e = candidate;
                }
            }
            if (e == null) {
                throw new Fail("WrongParameters", "No event " + id);
            }
            for (String field : List.of("status", "location", "coordinates", "notes")) {
                if (child(item, field) != null) {
                    e.setAttribute(field, text(item, field));
                }
            }
            if (!text(item, "time").isEmpty()) {
                e.setAttribute("time", String.valueOf(millis(text(item, "time"))));
            }
            e.setAttribute("manual", "true");
        }
        return ok("");
    }

    private Answer logUnidentified(Req r, Element d, String serial) {
        Element c = (Element) d.getParentNode();
        Element v = vehicleOrNull(d);
        StringBuilder x = new StringBuilder();
        for (Element item : children(r.xml(), "item")) {
            Element u = add(c, "unidentified");
            u.setAttribute("id", nextId());
            u.setAttribute("serial", serial);
            u.setAttribute("vehicleid", v != null ? v.getAttribute("id") : "-1");
            for (String n : new String[]{"1", "2"}) {
                String coordinates = text(item, "coordinates" + n);
                u.setAttribute("time" + n, String.valueOf(millis(text(item, "time" + n))));
                u.setAttribute("coordinates" + n, coordinates);
                u.setAttribute("location" + n, place(coordinates));
                u.setAttribute("odometer" + n, number(text(item, "odometer" + n)));
                u.setAttribute("enginehours" + n, number(text(item, "enginehours" + n)));
            }
            double miles = parseDouble(u.getAttribute("odometer2")) - parseDouble(u.getAttribute("odometer1"));
            u.setAttribute("distance", String.valueOf(Math.max(0, miles)));
            x.append("<item>").append(el("uniqueid", u.getAttribute("id"))).append(el("location", u.getAttribute("location1"))).append("</item>");
        }
        return ok(wrap("items", x.toString()));
    }

    /** Unidentified driving on the carrier's vehicles (not yet claimed) and driving proposed to this driver. */
    private Answer drivingToClaim(Element d) {
        StringBuilder proposed = new StringBuilder();
        StringBuilder unidentified = new StringBuilder();
        for (Element u : children((Element) d.getParentNode(), "unidentified")) {
            if (!u.getAttribute("claimedby").isEmpty() || (" " + u.getAttribute("rejectedby") + " ").contains(" " + d.getAttribute("id") + " ")) {
                continue;
            }
            String to = u.getAttribute("proposedto");
            if (to.equals(d.getAttribute("id"))) {
                proposed.append(drivingItem(u));
            } else if (to.isEmpty()) {
                unidentified.append(drivingItem(u));
            }
        }
        return ok(wrap("proposed", proposed.toString()) + wrap("unidentified", unidentified.toString()));
    }

    private String drivingItem(Element u) {
        Element v = null;
        for (Element candidate : children((Element) u.getParentNode(), "vehicle")) {
            if (candidate.getAttribute("id").equals(u.getAttribute("vehicleid"))) {
                v = candidate;
            }
        }
        return "<item>" + el("uniqueid", u.getAttribute("id")) + el("time1", u.getAttribute("time1")) + el("time2", u.getAttribute("time2"))
                + el("vehicleid", v != null ? v.getAttribute("name") : "") + el("vehicleinternalid", u.getAttribute("vehicleid"))
                + el("location1", u.getAttribute("location1")) + el("location2", u.getAttribute("location2"))
                + el("distance", attr(u, "distance", "0")) + el("comment", u.getAttribute("comment"))
                + (u.getAttribute("dutystatus").isEmpty() ? "" : el("dutystatus", u.getAttribute("dutystatus"))) + "</item>";
    }

    /** driving/v2/claim: accepting makes the driving the driver's (Driving, then OnDuty at its end). */
    private Answer claimDriving(Req r, Element d) {
        Element q = r.xml();
        String id = text(q, "id");
        Element u = null;
        for (Element candidate : children((Element) d.getParentNode(), "unidentified")) {
            if (candidate.getAttribute("id").equals(id)) {
                u = candidate;
            }
        }
        if (u == null || !u.getAttribute("claimedby").isEmpty()) {
            throw new Fail("WrongParameters", "No driving " + id + " to claim");
        }
        TreeSet<String> dates = new TreeSet<>();
        if (bool(text(q, "accept"))) {
            u.setAttribute("claimedby", d.getAttribute("id"));
            String status = first(text(q, "dutystatus"), u.getAttribute("dutystatus"), "Driving");
            status = HISTORY_NAMES.getOrDefault(status, status);
            for (String n : new String[]{"1", "2"}) {
                Element e = add(d, "event");
                e.setAttribute("id", nextId());
                e.setAttribute("time", u.getAttribute("time" + n));
                e.setAttribute("status", n.equals("1") ? status : "OnDuty");
                e.setAttribute("coordinates", u.getAttribute("coordinates" + n));
                e.setAttribute("location", first(text(q, "location" + n), u.getAttribute("location" + n)));
                e.setAttribute("notes", text(q, "comment"));
                e.setAttribute("odometer", attr(u, "odometer" + n, "-1"));
                e.setAttribute("enginehours", attr(u, "enginehours" + n, "-1"));
                e.setAttribute("vehicleid", u.getAttribute("vehicleid"));
                e.setAttribute("manual", "false");
                dates.add(dayKey(e, zone(d)));
            }
        } else {
            u.setAttribute("rejectedby", (u.getAttribute("rejectedby") + " " + d.getAttribute("id")).trim());
            u.setAttribute("comment", text(q, "comment"));
        }
        return ok(wrap("dates", items(dates)));
    }

    /** driving/v2/reassign: offers one of the driver's driving events to another driver of the carrier. */
    private Answer reassignDriving(Req r, Element d) {
        Element q = r.xml();
        String id = first(text(q, "uniqueid"), text(q, "id"));
        String to = first(text(q, "driverid"), text(q, "codriverid"));
        Element e = null;
        for (Element candidate : children(d, "event")) {
            if (candidate.getAttribute("id").equals(id)) {
                e = candidate;
            }
        }
        Element target = null;
        for (Element other : children((Element) d.getParentNode(), "driver")) {
            if (other.getAttribute("id").equals(to) || other.getAttribute("driverid").equals(to)) {
                target = other;
            }
        }
        if (e == null || target == null) {
            throw new Fail("WrongParameters", "No such event or driver");
        }
        long start = Long.parseLong(e.getAttribute("time"));
        long end = System.currentTimeMillis();
        for (Element next : children(d, "event")) {
            long t = Long.parseLong(next.getAttribute("time"));
            if (t > start && t < end && DUTY.contains(next.getAttribute("status"))) {
                end = t;
            }
        }
        Element u = add((Element) d.getParentNode(), "unidentified");
        u.setAttribute("id", nextId());
        u.setAttribute("proposedto", target.getAttribute("id"));
        u.setAttribute("vehicleid", e.getAttribute("vehicleid"));
        u.setAttribute("time1", String.valueOf(start));
        u.setAttribute("time2", String.valueOf(end));
        u.setAttribute("coordinates1", e.getAttribute("coordinates"));
        u.setAttribute("location1", e.getAttribute("location"));
        u.setAttribute("comment", text(q, "comment"));
        u.setAttribute("dutystatus", e.getAttribute("status"));
        e.setAttribute("status", "OnDuty");
        e.setAttribute("notes", "Driving reassigned to " + target.getAttribute("username"));
        return ok(wrap("dates", items(new TreeSet<>(List.of(dayKey(e, zone(d)))))));
    }

    private Answer malfunctions(Element d) {
        StringBuilder x = new StringBuilder();
        for (Element e : children(d, "event")) {
            String status = e.getAttribute("status");
            if (status.toLowerCase(Locale.ROOT).contains("malfunction") || status.toLowerCase(Locale.ROOT).contains("diagnostic")) {
                x.append(el("item", iso(Long.parseLong(e.getAttribute("time"))) + " " + status));
            }
        }
        return ok(wrap("items", x.toString()));
    }

    // ---------------------------------------------------------------------------------------
    // history: days of events, DVIRs, certification and form

    private String historyDays(Element d, List<String> only) {
        ZoneId zone = zone(d);
        Map<String, StringBuilder> statuses = new LinkedHashMap<>();
        TreeSet<String> keys = new TreeSet<>();
        List<Element> events = children(d, "event");
        events.sort(Comparator.comparingLong(e -> Long.parseLong(e.getAttribute("time"))));
        for (Element e : events) {
            // history statuses are the log's types; malfunction and diagnostic records are not among them
            if (!HISTORY_TYPES.contains(e.getAttribute("status"))) {
                continue;
            }
            String key = dayKey(e, zone);
            keys.add(key);
            statuses.computeIfAbsent(key, k -> new StringBuilder()).append(eventXml(e));
        }
        for (String tag : new String[]{"dvir", "signature", "form"}) {
            for (Element x : children(d, tag)) {
                keys.add(x.getAttribute("date"));
            }
        }
        if (only != null) {
            keys = new TreeSet<>(only);
        }
        StringBuilder x = new StringBuilder();
        for (String key : keys) {
            x.append("<item>").append(el("date", key));
            for (Element s : children(d, "signature")) {
                if (s.getAttribute("date").equals(key)) {
                    x.append("<signature>").append(el("time", key)).append(el("sign", s.getTextContent()))
                            .append(el("coordinates", s.getAttribute("coordinates"))).append("</signature>");
                    break;
                }
            }
            StringBuilder dvirs = new StringBuilder();
            for (Element dvir : children(d, "dvir")) {
                if (dvir.getAttribute("date").equals(key)) {
                    dvirs.append(inner(dvir));
                }
            }
            if (dvirs.length() > 0) {
                x.append(wrap("dvir", dvirs.toString()));
            }
            for (Element form : children(d, "form")) {
                if (form.getAttribute("date").equals(key)) {
                    x.append(inner(form));
                }
            }
            x.append(wrap("statuses", statuses.getOrDefault(key, new StringBuilder()).toString())).append("</item>");
        }
        return x.toString();
    }

    private static String eventXml(Element e) {
        return "<item>" + el("time", e.getAttribute("time")) + el("uniqueid", e.getAttribute("id")) + el("status", e.getAttribute("status"))
                + el("location", e.getAttribute("location")) + el("coordinates", e.getAttribute("coordinates")) + el("notes", e.getAttribute("notes"))
                + el("odometer", attr(e, "odometer", "-1")) + el("enginehours", attr(e, "enginehours", "-1"))
                + el("vehicleid", attr(e, "vehicleid", "-1")) + el("ismanual", String.valueOf(bool(e.getAttribute("manual")))) + "</item>";
    }

    private Answer historyForDates(Req r, Element d) {
        List<String> dates = new ArrayList<>();
        for (Element item : descendants(r.xml(), "item")) {
            String t = item.getTextContent().trim();
            if (t.matches("\\d{4}-\\d{2}-\\d{2}")) {
                dates.add(t);
            }
        }
        if (dates.isEmpty()) {
            throw new Fail("WrongParameters", "No dates asked for");
        }
        return ok(wrap("days", historyDays(d, dates)));
    }

    // ---------------------------------------------------------------------------------------
    // DVIRs, certification, forms, telematics

    private Answer postDvirs(Req r, Element d) {
        StringBuilder x = new StringBuilder();
        long now = System.currentTimeMillis();
        for (Element item : children(r.xml(), "item")) {
            // An edited report comes back with its server id (or, not yet answered, its offline id)
            // and takes the place of the one held.
            Element dvir = heldDvir(d, text(item, "uniqueid"), text(item, "offlineid"));
            String id = dvir != null ? dvir.getAttribute("id") : nextId();
            if (dvir != null) {
                d.removeChild(dvir);
            }
            dvir = add(d, "dvir");
            dvir.setAttribute("id", id);
            Element copy = (Element) db.importNode(item, true);
            copy.removeAttribute("class");
            Element uid = child(copy, "uniqueid");
            if (uid == null) {
                uid = (Element) copy.appendChild(db.createElement("uniqueid"));
            }
            uid.setTextContent(id);
            dvir.appendChild(copy);
            String time = first(text(item, "time"), text(item, "createdtime"), text(item, "date"));
            long t = time.isEmpty() ? now : millis(time);
            dvir.setAttribute("date", Instant.ofEpochMilli(t).atZone(zone(d)).toLocalDate().toString());
            x.append(el("item", id));
        }
        return ok(wrap("items", x.toString()));
    }

    private static Element heldDvir(Element d, String id, String offlineId) {
        for (Element dvir : children(d, "dvir")) {
            if ((!id.isEmpty() && dvir.getAttribute("id").equals(id))
                    || (!offlineId.isEmpty() && text(child(dvir, "item"), "offlineid").equals(offlineId))) {
                return dvir;
            }
        }
        return null;
    }

    private Answer deleteDvir(Req r, Element d) {
        String id = text(r.xml(), "uniqueid");
        for (Element dvir : children(d, "dvir")) {
            if (dvir.getAttribute("id").equals(id)) {
                d.removeChild(dvir);
                return ok("");
            }
        }
        throw new Fail("WrongParameters", "No DVIR " + id);
    }

    private void certify(Element d, String date, String time, String coordinates, String sign) {
        for (Element old : children(d, "signature")) {
            if (old.getAttribute("date").equals(date)) {
                d.removeChild(old);
            }
        }
        Element s = add(d, "signature");
        s.setAttribute("date", date);
        s.setAttribute("time", time.isEmpty() ? iso(System.currentTimeMillis()) : time);
        s.setAttribute("coordinates", coordinates);
        s.setTextContent(sign);
    }

    private Answer signReport(Req r, Element d) {
        Element q = r.xml();
        String date = text(q, "date");
        if (!date.matches("\\d{4}-\\d{2}-\\d{2}")) {
            throw new Fail("WrongParameters", "No day to certify");
        }
        certify(d, date, text(q, "time"), text(q, "coordinates"), text(q, "sign"));
        return ok("");
    }

    private static final Pattern DAY = Pattern.compile("\\b(\\d{4}-\\d{2}-\\d{2})\\b");

    /** report/signmany: each item certifies the days it names (any yyyy-MM-dd texts in it). */
    private Answer signMany(Req r, Element d) {
        int count = 0;
        for (Element item : children(r.xml(), "item")) {
            String sign = "";
            for (Element e : descendants(item, "*")) {
                if (e.getTextContent().trim().length() > sign.length() && child(e, "*") == null && !e.getTagName().toLowerCase(Locale.ROOT).contains("time")) {
                    sign = e.getTextContent().trim();
                }
            }
            for (Element e : descendants(item, "*")) {
                String t = e.getTextContent().trim();
                if (child(e, "*") == null && t.matches("\\d{4}-\\d{2}-\\d{2}")) {
                    certify(d, t, text(item, "time"), text(item, "coordinates"), sign);
                    count++;
                }
            }
        }
        if (count == 0) {
            throw new Fail("WrongParameters", "No days to certify");
        }
        return ok("");
    }

    private Answer revokeSigns(Req r, Element d) {
        Matcher m = DAY.matcher(r.xml().getTextContent());
        while (m.find()) {
            for (Element s : children(d, "signature")) {
                if (s.getAttribute("date").equals(m.group(1))) {
                    d.removeChild(s);
                }
            }
        }
        return ok("");
    }

    private Answer signsInfo(Req r, Element d) {
        LocalDate from = LocalDate.parse(text(r.xml(), "datefrom"));
        LocalDate to = LocalDate.parse(text(r.xml(), "dateto"));
        if (to.isBefore(from) || from.plusDays(400).isBefore(to)) {
            throw new Fail("WrongParameters", "Bad date range");
        }
        StringBuilder x = new StringBuilder();
        for (LocalDate day = from; !day.isAfter(to); day = day.plusDays(1)) {
            String key = day.toString();
            Element sign = null;
            for (Element s : children(d, "signature")) {
                if (s.getAttribute("date").equals(key)) {
                    sign = s;
                }
            }
            x.append("<item>").append(el("issignature", String.valueOf(sign != null))).append(el("date", key))
                    .append(el("signaturetime", sign != null ? sign.getAttribute("time") : "")).append("</item>");
        }
        return ok(wrap("items", x.toString()));
    }

    private Answer editForm(Req r, Element d, String date) {
        if (!date.matches("\\d{4}-\\d{2}-\\d{2}")) {
            throw new Fail("WrongParameters", "Bad date " + date);
        }
        Element q = r.xml();
        Element posted = child(q, "form");
        if (posted == null) {
            throw new Fail("WrongParameters", "No form");
        }
        for (Element old : children(d, "form")) {
            if (old.getAttribute("date").equals(date)) {
                d.removeChild(old);
            }
        }
        Element form = add(d, "form");
        form.setAttribute("date", date);
        form.setAttribute("readonly", text(q, "readonly"));
        form.setAttribute("odometers", String.valueOf(r.query.containsKey("u")));
        Element copy = (Element) db.importNode(posted, true);
        copy.removeAttribute("class");
        form.appendChild(copy);
        return ok("");
    }

    private Answer telematics(Req r, Element d) {
        StringBuilder x = new StringBuilder();
        for (Element item : children(r.xml(), "item")) {
            Element t = add(d, "telematic");
            t.setAttribute("id", nextId());
            t.appendChild(db.importNode(item, true));
            x.append(el("item", t.getAttribute("id")));
        }
        return ok(wrap("items", x.toString()));
    }

    private Answer pushToken(Req r, Element d) {
        d.setAttribute("pushtoken", text(r.xml(), "pushdeviceid"));
        return ok("");
    }

    /** Keeps the request as it came, under the driver. */
    private Answer keep(Req r, Element d, String tag) {
        Element k = add(d, tag);
        k.setAttribute("time", iso(System.currentTimeMillis()));
        k.appendChild(db.importNode(r.xml(), true));
        return ok("");
    }

    // ---------------------------------------------------------------------------------------
    // reports

    /** report/fmcsa: builds the output file from what is held for the last 8 days and records the transfer. */
    private Answer fmcsa(Req r, Element d) {
        Element q = r.xml();
        ZoneId zone = zone(d);
        LocalDate today = LocalDate.now(zone);
        StringBuilder file = new StringBuilder("ELD File Header Segment:\n" + d.getAttribute("lastname") + "," + d.getAttribute("firstname") + ","
                + d.getAttribute("driverid") + "," + d.getAttribute("licensestate") + "," + d.getAttribute("license") + "\n"
                + "ELD Event List:\n");
        int n = 0;
        for (Element e : children(d, "event")) {
            if (!LocalDate.parse(dayKey(e, zone)).isBefore(today.minusDays(7))) {
                file.append(e.getAttribute("id")).append(',').append(iso(Long.parseLong(e.getAttribute("time")))).append(',')
                        .append(e.getAttribute("status")).append(',').append(e.getAttribute("coordinates")).append('\n');
                n++;
            }
        }
        Element t = add(d, "fmcsatransfer");
        String id = nextId();
        t.setAttribute("id", id);
        t.setAttribute("time", iso(System.currentTimeMillis()));
        t.setAttribute("via", text(q, "sendvia"));
        t.setAttribute("comment", text(q, "comment"));
        t.setAttribute("vin", text(q, "vin"));
        t.setAttribute("events", String.valueOf(n));
        t.setTextContent(file.toString());
        return ok("<fmcsa>" + el("status", "Ok") + el("message", "Output file with " + n + " events sent" + (text(q, "sendvia").equals("Email") ? " by e-mail" : ""))
                + el("submissionid", "FM" + id) + "</fmcsa>");
    }

    private List<String> dayLines(Element d, String key, List<Element> events) {
        ZoneId zone = zone(d);
        List<String> lines = new ArrayList<>();
        lines.add("Driver: " + d.getAttribute("firstname") + " " + d.getAttribute("lastname") + " (" + d.getAttribute("driverid") + ")");
        lines.add("Carrier: " + ((Element) d.getParentNode()).getAttribute("name"));
        lines.add("Time zone: " + zone);
        lines.add("");
        for (Element e : events) {
            if (dayKey(e, zone).equals(key)) {
                lines.add(Instant.ofEpochMilli(Long.parseLong(e.getAttribute("time"))).atZone(zone).toLocalTime().withNano(0) + "  "
                        + e.getAttribute("status") + "  " + e.getAttribute("location") + "  " + e.getAttribute("notes"));
            }
        }
        boolean signed = false;
        for (Element s : children(d, "signature")) {
            signed |= s.getAttribute("date").equals(key);
        }
        lines.add("");
        lines.add(signed ? "Certified by the driver" : "Not certified");
        return lines;
    }

    private Answer report8day(Element d) {
        ZoneId zone = zone(d);
        LocalDate today = LocalDate.now(zone);
        List<Element> events = children(d, "event");
        events.sort(Comparator.comparingLong(e -> Long.parseLong(e.getAttribute("time"))));
        StringBuilder x = new StringBuilder();
        for (int i = 7; i >= 0; i--) {
            String key = today.minusDays(i).toString();
            byte[] pdf = pdf("Driver's daily log " + key, dayLines(d, key, events));
            x.append("<item>").append(el("date", key)).append(el("report", Base64.getEncoder().encodeToString(pdf))).append("</item>");
        }
        return ok(wrap("reports", x.toString()));
    }

    // ---------------------------------------------------------------------------------------
    // suggestions (edits offered by the carrier; in the data file as <suggestion date=".."> with
    // <event .../> children that would replace the day's duty statuses)

    private List<String> suggestionDates(Element d) {
        List<String> dates = new ArrayList<>();
        for (Element s : children(d, "suggestion")) {
            if (s.getAttribute("state").isEmpty()) {
                dates.add(s.getAttribute("date"));
            }
        }
        return dates;
    }

    private Element suggestion(Element d, String date) {
        for (Element s : children(d, "suggestion")) {
            if (s.getAttribute("date").equals(date) && s.getAttribute("state").isEmpty()) {
                return s;
            }
        }
        throw new Fail("WrongParameters", "No suggestion for " + date);
    }

    private Answer suggestionPdf(Element d, String date) {
        Element s = suggestion(d, date);
        List<Element> events = children(d, "event");
        events.sort(Comparator.comparingLong(e -> Long.parseLong(e.getAttribute("time"))));
        List<Element> suggested = suggestedEvents(d, s);
        String original = Base64.getEncoder().encodeToString(pdf("Log " + date + " as recorded", dayLines(d, date, events)));
        String changed = Base64.getEncoder().encodeToString(pdf("Log " + date + " as suggested: " + s.getAttribute("comment"), dayLines(d, date, suggested)));
        return ok(el("original", original) + el("suggested", changed));
    }

    /** The day's events as the suggestion would leave them. */
    private List<Element> suggestedEvents(Element d, Element s) {
        ZoneId zone = zone(d);
        List<Element> result = new ArrayList<>();
        for (Element e : children(d, "event")) {
            if (!dayKey(e, zone).equals(s.getAttribute("date")) || !DUTY.contains(e.getAttribute("status"))) {
                result.add(e);
            }
        }
        for (Element e : children(s, "event")) {
            Element copy = (Element) e.cloneNode(true);
            if (!copy.getAttribute("time").matches("-?\\d+")) {
                copy.setAttribute("time", String.valueOf(LocalDateTime.parse(s.getAttribute("date") + "T" + copy.getAttribute("time")).atZone(zone).toInstant().toEpochMilli()));
            }
            result.add(copy);
        }
        result.sort(Comparator.comparingLong(e -> Long.parseLong(e.getAttribute("time"))));
        return result;
    }

    private Answer processSuggestion(Req r, Element d) {
        Element q = r.xml();
        String date = text(q, "date");
        Element s = suggestion(d, date);
        boolean accept = bool(text(q, "accept"));
        if (accept) {
            List<Element> held = children(d, "event");
            for (Element e : suggestedEvents(d, s)) {
                if (!held.remove(e)) {
                    e.setAttribute("id", nextId());
                    e.setAttribute("manual", "true");
                    e.setAttribute("notes", first(e.getAttribute("notes"), "Edit accepted"));
                    d.appendChild(e);
                }
            }
            // what is left of the held events is what the suggestion replaces
            for (Element e : held) {
                d.removeChild(e);
            }
        }
        s.setAttribute("state", accept ? "accepted" : "rejected");
        s.setAttribute("comment", first(text(q, "comment"), s.getAttribute("comment")));
        return ok(wrap("dates", el("item", date)));
    }

    // ---------------------------------------------------------------------------------------
    // chat: {base}/api/chat/{sync|contacts|upload|download|activate}/{phone}

    private Element driverByPhone(String phone) {
        String digits = phone.replaceAll("\\D", "");
        for (Element d : all("driver")) {
            if (!digits.isEmpty() && d.getAttribute("phone").replaceAll("\\D", "").equals(digits)) {
                return d;
            }
        }
        for (Element c : all("carrier")) {
            if (c.getAttribute("code").equalsIgnoreCase(phone)) {
                return c;
            }
        }
        throw new Fail("UserNotFound", "No driver with phone " + phone);
    }

    private Element dispatcher(Element d) {
        Element c = (Element) d.getParentNode();
        Element disp = child(c, "dispatcher");
        if (disp == null) {
            disp = add(c, "dispatcher");
            disp.setAttribute("id", "D" + c.getAttribute("id"));
            disp.setAttribute("name", "Dispatcher");
        }
        return disp;
    }

    private Answer chat(Req r, String action, String phone) throws InterruptedException {
        Element d = driverByPhone(phone);
        if (!d.getTagName().equals("driver") || bool(d.getAttribute("chatdisabled"))) {
            throw new Fail("FeatureAccessDenied", "Chat is not available for " + phone);
        }
        Element disp = dispatcher(d);
        switch (action) {
            case "contacts": {
                TimeZone tz = TimeZone.getTimeZone(zone(d));
                return ok("<self>" + el("id", d.getAttribute("id")) + el("name", d.getAttribute("firstname") + " " + d.getAttribute("lastname")) + "</self>"
                        + "<recipients><item>" + el("id", disp.getAttribute("id")) + el("name", disp.getAttribute("name"))
                        + el("timezone", tz.getDisplayName(false, TimeZone.LONG, Locale.US)) + el("utc_offset", String.valueOf(tz.getRawOffset() / 60000))
                        + "</item></recipients>");
            }
            case "sync":
                return chatSync(r, d, disp);
            case "upload":
                return chatUpload(r, d);
            case "download": {
                for (Element a : children(d, "attachment")) {
                    if (a.getAttribute("id").equals(r.query.get("id"))) {
                        return new Answer(200, "application/octet-stream", Base64.getDecoder().decode(a.getTextContent()));
                    }
                }
                return new Answer(404, XML, envelope("WrongParameters", "No attachment", "").getBytes(StandardCharsets.UTF_8));
            }
            case "activate":
                d.setAttribute("chatactivated", "true");
                return ok("");
            default:
                return null;
        }
    }

    private Answer chatSync(Req r, Element d, Element disp) throws InterruptedException {
        Element q = r.xml();
        boolean all = bool(text(q, "all"));
        long lastId = all ? 0 : parseLong(text(q, "lastid"));
        long lastAttachment = all ? 0 : parseLong(text(q, "lastattachmentid"));
        List<Element> sent = new ArrayList<>();
        Element posted = child(q, "messages");
        if (posted != null) {
            for (Element item : children(posted, "item")) {
                Element m = add(d, "message");
                m.setAttribute("id", nextId());
                m.setAttribute("from", d.getAttribute("id"));
                m.setAttribute("to", disp.getAttribute("id"));
                m.setAttribute("time", iso(System.currentTimeMillis()));
                m.setAttribute("read", "false");
                m.setAttribute("localid", first(text(item, "localid"), text(item, "id")));
                m.setTextContent(text(item, "text"));
                sent.add(m);
            }
        }
        Element read = child(q, "read");
        if (read != null) {
            for (Element item : children(read, "item")) {
                for (Element m : children(d, "message")) {
                    if (m.getAttribute("id").equals(item.getTextContent().trim())) {
                        m.setAttribute("read", "true");
                    }
                }
            }
        }
        if (!sent.isEmpty()) {
            save();
        }
        // A long poll: with nothing new and nothing sent, wait a while for a message.
        long deadline = System.currentTimeMillis() + 1000L * Integer.parseInt(attr(settings(), "chatWaitSeconds", "20"));
        while (sent.isEmpty() && read == null && newer(d, all, lastId, lastAttachment, sent).isEmpty()
                && System.currentTimeMillis() < deadline) {
            db.wait(Math.max(1, deadline - System.currentTimeMillis()));
        }
        StringBuilder messages = new StringBuilder();
        StringBuilder attachments = new StringBuilder();
        long newest = 0;
        long newestAttachment = lastAttachment;
        for (Element m : children(d, "message")) {
            newest = Math.max(newest, parseLong(m.getAttribute("id")));
        }
        for (Element m : newer(d, all, lastId, lastAttachment, sent)) {
            if (m.getTagName().equals("message")) {
                boolean mine = m.getAttribute("from").equals(d.getAttribute("id"));
                String name = mine ? d.getAttribute("firstname") + " " + d.getAttribute("lastname") : disp.getAttribute("name");
                messages.append("<item>").append(el("id", m.getAttribute("id"))).append(el("recipientid", disp.getAttribute("id")))
                        .append(el("senderid", m.getAttribute("from")))
                        .append(el("sender", mine ? name : ((Element) d.getParentNode()).getAttribute("name")))
                        .append(el("senderuserid", m.getAttribute("from"))).append(el("senderuser", name))
                        .append(el("text", m.getTextContent())).append(el("date", m.getAttribute("time"))).append(el("read", String.valueOf(mine || bool(m.getAttribute("read")))))
                        .append(el("attachmentscount", String.valueOf(attachmentsOf(d, m.getAttribute("id"))))).append("</item>");
            } else {
                newestAttachment = Math.max(newestAttachment, parseLong(m.getAttribute("id")));
                attachments.append(attachmentXml(m));
            }
        }
        return ok(el("lastid", newest == 0 ? "" : String.valueOf(newest)) + el("lastattachmentid", newestAttachment == 0 ? "" : String.valueOf(newestAttachment))
                + (messages.length() > 0 ? wrap("messages", messages.toString()) : "") + (attachments.length() > 0 ? wrap("attachments", attachments.toString()) : ""));
    }

    /**
     * Messages after lastId (but not the ones just sent) and attachments after lastAttachment (but
     * not the driver's own uploads, which his app has, unless it asks for all).
     */
    private List<Element> newer(Element d, boolean all, long lastId, long lastAttachment, List<Element> sent) {
        List<Element> result = new ArrayList<>();
        for (Element m : children(d, "message")) {
            if (parseLong(m.getAttribute("id")) > lastId && !sent.contains(m)) {
                result.add(m);
            }
        }
        for (Element a : children(d, "attachment")) {
            if (parseLong(a.getAttribute("id")) > lastAttachment && (all || !a.getAttribute("from").equals(d.getAttribute("id")))) {
                result.add(a);
            }
        }
        return result;
    }

    private int attachmentsOf(Element d, String messageId) {
        int n = 0;
        for (Element a : children(d, "attachment")) {
            n += a.getAttribute("messageid").equals(messageId) ? 1 : 0;
        }
        return n;
    }

    private static String attachmentXml(Element a) {
        return "<item>" + el("id", a.getAttribute("id")) + el("messageid", a.getAttribute("messageid")) + el("filename", a.getAttribute("filename"))
                + el("type", a.getAttribute("type")) + el("size", a.getAttribute("size")) + "</item>";
    }

    private static String mimeType(String fileName) {
        String name = fileName.toLowerCase(Locale.ROOT);
        return name.endsWith(".jpg") || name.endsWith(".jpeg") ? "image/jpeg" : name.endsWith(".png") ? "image/png"
                : name.endsWith(".pdf") ? "application/pdf" : "application/octet-stream";
    }

    private Answer chatUpload(Req r, Element d) {
        String messageId = orEmpty(r.query.get("id"));
        String disposition = orEmpty(r.header("content-disposition"));
        Matcher m = Pattern.compile("filename=\"?([^\";]+)").matcher(disposition);
        Element a = add(d, "attachment");
        a.setAttribute("id", nextId());
        a.setAttribute("messageid", messageId);
        a.setAttribute("from", d.getAttribute("id"));
        a.setAttribute("filename", m.find() ? m.group(1) : "attachment");
        a.setAttribute("type", mimeType(a.getAttribute("filename")));
        a.setAttribute("size", String.valueOf(r.body.length));
        a.setTextContent(Base64.getEncoder().encodeToString(r.body));
        db.notifyAll();
        return ok("<attachment>" + attachmentXml(a).replaceAll("^<item>|</item>$", "") + "</attachment>");
    }

    // ---------------------------------------------------------------------------------------
    // tracker (api.TrackerApi): form bodies, answers as IdListResponse / ThresholdsResponse / IdResponse

    private Answer trackerIds(Req r, String phone, String tag) {
        Element d = driverByPhone(phone);
        StringBuilder x = new StringBuilder();
        for (Element item : children(r.xml(), "item")) {
            Element k = add(d, tag);
            for (String f : new String[]{"id", "value", "desc", "time"}) {
                k.setAttribute(f, text(item, f));
            }
            x.append(el("item", text(item, "id")));
        }
        return ok(wrap("results", x.toString()));
    }

    private Answer locationBatch(Req r, String phone) {
        Element d = driverByPhone(phone);
        StringBuilder x = new StringBuilder();
        for (Element item : children(r.xml(), "item")) {
            Element k = add(d, "location");
            for (String f : new String[]{"id", "location", "time", "currenttime", "speed", "accuracy", "vehicleid", "odometer", "enginehours"}) {
                k.setAttribute(f, text(item, f));
            }
            x.append(el("item", text(item, "id")));
        }
        Element s = settings();
        return ok(wrap("results", x.toString()) + el("period", attr(s, "trackerPeriod", "60")) + el("seconds", attr(s, "trackerSeconds", "30"))
                + el("meters", attr(s, "trackerMeters", "200")));
    }

    private Answer putDocument(Req r, String kind, String owner) {
        Element d = driverByPhone(owner);
        Element doc = add(d, "document");
        doc.setAttribute("id", nextId());
        doc.setAttribute("kind", kind.equals("orders") ? "order" : "paperwork");
        doc.setAttribute("uploaded", orEmpty(r.query.get("t")));
        doc.setAttribute("created", orEmpty(r.query.get("ft")));
        doc.setAttribute("size", String.valueOf(r.body.length));
        doc.setTextContent(Base64.getEncoder().encodeToString(r.body));
        return ok(el("result", doc.getAttribute("id")));
    }

    // ---------------------------------------------------------------------------------------
    // admin (tests): GET /admin/state, POST /admin/message?phone=..|username=.. (text body)

    private Answer admin(Req r) {
        synchronized (db) {
            if (r.seg[1].equals("state")) {
                return new Answer(200, XML, write(db, true).getBytes(StandardCharsets.UTF_8));
            }
            if (r.seg[1].equals("message") && r.method.equals("POST")) {
                Element d = null;
                for (Element driver : all("driver")) {
                    if (driver.getAttribute("username").equalsIgnoreCase(orEmpty(r.query.get("username")))) {
                        d = driver;
                    }
                }
                if (d == null) {
                    d = driverByPhone(orEmpty(r.query.get("phone")));
                }
                Element m = add(d, "message");
                m.setAttribute("id", nextId());
                m.setAttribute("from", dispatcher(d).getAttribute("id"));
                m.setAttribute("to", d.getAttribute("id"));
                m.setAttribute("time", iso(System.currentTimeMillis()));
                m.setAttribute("read", "false");
                m.setTextContent(new String(r.body, StandardCharsets.UTF_8));
                db.notifyAll();
                save();
                return ok(el("id", m.getAttribute("id")));
            }
        }
        return null;
    }

    // ---------------------------------------------------------------------------------------
    // places: "N mi DIR of City, ST" from the data file's cities

    private String place(String coordinates) {
        String[] p = coordinates.split(",");
        if (p.length != 2) {
            return "";
        }
        double lat;
        double lng;
        try {
            lat = Double.parseDouble(p[0].trim());
            lng = Double.parseDouble(p[1].trim());
        } catch (NumberFormatException e) {
            return "";
        }
        Element best = null;
        double bestMiles = Double.MAX_VALUE;
        for (Element city : all("city")) {
            double miles = miles(lat, lng, parseDouble(city.getAttribute("lat")), parseDouble(city.getAttribute("lng")));
            if (miles < bestMiles) {
                bestMiles = miles;
                best = city;
            }
        }
        if (best == null || bestMiles > 500) {
            return String.format(Locale.ROOT, "%.3f, %.3f", lat, lng);
        }
        String name = best.getAttribute("name") + ", " + best.getAttribute("state");
        if (bestMiles < 1) {
            return name;
        }
        double dy = lat - parseDouble(best.getAttribute("lat"));
        double dx = (lng - parseDouble(best.getAttribute("lng"))) * Math.cos(Math.toRadians(lat));
        String[] dirs = {"E", "NE", "N", "NW", "W", "SW", "S", "SE"};
        int dir = (int) Math.round(Math.toDegrees(Math.atan2(dy, dx)) / 45.0);
        return Math.round(bestMiles) + " mi " + dirs[(dir + 8) % 8] + " of " + name;
    }

    private static double miles(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 3958.8 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    // ---------------------------------------------------------------------------------------
    // PDF: a plain text document, one Helvetica line per entry

    private byte[] rulesPdf(String name) {
        for (Element rules : all("rules")) {
            if (rules.getAttribute("name").equals(name)) {
                return pdf(rules.getAttribute("title"), List.of(rules.getTextContent().trim().split("\\s*\\n\\s*")));
            }
        }
        throw new Fail("WrongParameters", "No rules document " + name);
    }

    static byte[] pdf(String title, List<String> lines) {
        List<String> all = new ArrayList<>();
        all.add(title);
        all.add("");
        all.addAll(lines);
        int perPage = 50;
        int pages = Math.max(1, (all.size() + perPage - 1) / perPage);
        List<String> objects = new ArrayList<>();
        objects.add("<< /Type /Catalog /Pages 2 0 R >>");
        StringBuilder kids = new StringBuilder();
        for (int i = 0; i < pages; i++) {
            kids.append(4 + 2 * i).append(" 0 R ");
        }
        objects.add("<< /Type /Pages /Kids [" + kids + "] /Count " + pages + " >>");
        objects.add("<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>");
        for (int i = 0; i < pages; i++) {
            StringBuilder content = new StringBuilder("BT /F1 10 Tf 50 800 Td 14 TL\n");
            for (String line : all.subList(i * perPage, Math.min(all.size(), (i + 1) * perPage))) {
                content.append('(').append(line.replaceAll("[^\\x20-\\x7e]", "?").replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)")).append(") Tj T*\n");
            }
            content.append("ET");
            objects.add("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 842] /Resources << /Font << /F1 3 0 R >> >> /Contents " + (5 + 2 * i) + " 0 R >>");
            objects.add("<< /Length " + content.length() + " >>\nstream\n" + content + "\nendstream");
        }
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        List<Integer> offsets = new ArrayList<>();
        for (int i = 0; i < objects.size(); i++) {
            offsets.add(pdf.length());
            pdf.append(i + 1).append(" 0 obj\n").append(objects.get(i)).append("\nendobj\n");
        }
        int xref = pdf.length();
        pdf.append("xref\n0 ").append(objects.size() + 1).append("\n0000000000 65535 f \n");
        for (int offset : offsets) {
            pdf.append(String.format(Locale.ROOT, "%010d 00000 n \n", offset));
        }
        pdf.append("trailer\n<< /Size ").append(objects.size() + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
        return pdf.toString().getBytes(StandardCharsets.ISO_8859_1);
    }

    // ---------------------------------------------------------------------------------------
    // helpers

    private Element settings() {
        Element s = child(fleet, "settings");
        return s != null ? s : add(fleet, "settings");
    }

    private String nextId() {
        long id = Math.max(1000, parseLong(fleet.getAttribute("nextid")));
        fleet.setAttribute("nextid", String.valueOf(id + 1));
        return String.valueOf(id);
    }

    private Element vehicleOrNull(Element d) {
        try {
            return currentVehicle(d);
        } catch (Fail f) {
            return null;
        }
    }

    private static ZoneId zone(Element d) {
        String z = d.getAttribute("timezone");
        return z.isEmpty() ? ZoneOffset.UTC : ZoneId.of(z);
    }

    private static String dayKey(Element event, ZoneId zone) {
        return Instant.ofEpochMilli(Long.parseLong(event.getAttribute("time"))).atZone(zone).toLocalDate().toString();
    }

    private static String iso(long millis) {
        return DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").format(Instant.ofEpochMilli(millis).atOffset(ZoneOffset.UTC));
    }

    /** A time as the app sends it (ISO, with or without fraction and offset; UTC when none; or millis). */
    static long millis(String text) {
        String t = text.trim().replace(' ', 'T');
        if (t.isEmpty()) {
            return System.currentTimeMillis();
        }
        if (t.matches("-?\\d+")) {
            return Long.parseLong(t);
        }
        try {
            return OffsetDateTime.parse(t).toInstant().toEpochMilli();
        } catch (Exception notOffset) {
            try {
                return LocalDateTime.parse(t).toInstant(ZoneOffset.UTC).toEpochMilli();
            } catch (Exception notLocal) {
                throw new Fail("WrongParameters", "Bad time " + text);
            }
        }
    }

    private static String number(String text) {
        try {
            return String.valueOf(Double.parseDouble(text.trim()));
        } catch (NumberFormatException e) {
            return "-1.0";
        }
    }

    private static double parseDouble(String text) {
        try {
            return Double.parseDouble(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static long parseLong(String text) {
        try {
            return Long.parseLong(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static boolean bool(String text) {
        return text != null && (text.trim().equalsIgnoreCase("true") || text.trim().equals("1"));
    }

    private static String orEmpty(String s) {
        return s == null ? "" : s;
    }

    private static String first(String... values) {
        for (String v : values) {
            if (v != null && !v.isEmpty()) {
                return v;
            }
        }
        return "";
    }

    private static String attr(Element e, String name, String fallback) {
        String v = e.getAttribute(name);
        return v.isEmpty() ? fallback : v;
    }

    private static String esc(String s) {
        if (s == null) {
            return "";
        }
        StringBuilder b = new StringBuilder(s.length());
        for (char ch : s.toCharArray()) {
            switch (ch) {
                case '<': b.append("&lt;"); break;
                case '>': b.append("&gt;"); break;
                case '&': b.append("&amp;"); break;
                case '"': b.append("&quot;"); break;
                default:
                    if (ch >= 0x20 || ch == '\n' || ch == '\r' || ch == '\t') {
                        b.append(ch);
                    }
            }
        }
        return b.toString();
    }

    /** An element with text. */
    private static String el(String tag, String text) {
        return "<" + tag + ">" + esc(text) + "</" + tag + ">";
    }

    /** An element around XML. */
    private static String wrap(String tag, String xml) {
        return "<" + tag + ">" + xml + "</" + tag + ">";
    }

    private static String items(Iterable<String> values) {
        StringBuilder x = new StringBuilder();
        for (String v : values) {
            x.append("<item>").append(esc(v)).append("</item>");
        }
        return x.toString();
    }

    /** The children of the element, as XML text. */
    private static String inner(Element e) {
        StringBuilder x = new StringBuilder();
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
            x.append(write(n, false));
        }
        return x.toString();
    }

    private Element add(Element parent, String tag) {
        return (Element) parent.appendChild(db.createElement(tag));
    }

    private List<Element> all(String tag) {
        return descendants(fleet, tag);
    }

    private static List<Element> descendants(Element e, String tag) {
        List<Element> list = new ArrayList<>();
        NodeList nodes = e.getElementsByTagName(tag);
        for (int i = 0; i < nodes.getLength(); i++) {
            list.add((Element) nodes.item(i));
        }
        return list;
    }

    /** Direct children with the tag (case-insensitive; "*" for all). */
    private static List<Element> children(Element e, String tag) {
        List<Element> list = new ArrayList<>();
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && (tag.equals("*") || ((Element) n).getTagName().equalsIgnoreCase(tag))) {
                list.add((Element) n);
            }
        }
        return list;
    }

    private static Element child(Element e, String tag) {
        List<Element> list = children(e, tag);
        return list.isEmpty() ? null : list.get(0);
    }

    /** The trimmed text of the first child with the tag, or "". */
    private static String text(Element e, String tag) {
        Element c = child(e, tag);
        return c == null ? "" : c.getTextContent().trim();
    }

    /** Decodes %XX (when valid) and '+'; leaves anything else as it is. */
    static String lenientDecode(String s) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
        for (int i = 0; i < bytes.length; i++) {
            byte b = bytes[i];
            if (b == '+') {
                out.write(' ');
            } else if (b == '%' && i + 2 < bytes.length && hex(bytes[i + 1]) >= 0 && hex(bytes[i + 2]) >= 0) {
                out.write(hex(bytes[i + 1]) * 16 + hex(bytes[i + 2]));
                i += 2;
            } else {
                out.write(b);
            }
        }
        return out.toString(StandardCharsets.UTF_8);
    }

    private static int hex(byte b) {
        return Character.digit((char) b, 16);
    }

    private static Document parse(byte[] xml) throws Exception {
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        f.setExpandEntityReferences(false);
        DocumentBuilder b = f.newDocumentBuilder();
        Document doc = b.parse(new ByteArrayInputStream(xml));
        strip(doc.getDocumentElement());
        return doc;
    }

    /** Drops whitespace-only text between elements, so children and saving stay clean. */
    private static void strip(Element e) {
        for (Node n = e.getFirstChild(); n != null; ) {
            Node next = n.getNextSibling();
            if (n.getNodeType() == Node.TEXT_NODE && n.getTextContent().trim().isEmpty() && e.getElementsByTagName("*").getLength() > 0) {
                e.removeChild(n);
            } else if (n instanceof Element) {
                strip((Element) n);
            }
            n = next;
        }
    }

    private static String write(Node node, boolean indent) {
        try {
            Transformer t = TransformerFactory.newInstance().newTransformer();
            t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, node instanceof Document ? "no" : "yes");
            t.setOutputProperty(OutputKeys.INDENT, indent ? "yes" : "no");
            if (indent) {
                t.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
            }
            StringWriter w = new StringWriter();
            t.transform(new DOMSource(node), new StreamResult(w));
            return w.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private void save() {
        if (saveFile != null) {
            try {
                Files.writeString(saveFile, write(db, true));
            } catch (IOException e) {
                System.err.println("FleetServer: cannot save " + saveFile + ": " + e);
            }
        }
    }
}
