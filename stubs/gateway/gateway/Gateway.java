/*
 * Stand-in for the EzBuy app's back end ("the gateway", EzBuyGateway.API_DOMAIN = .../App), which
 * does not exist. It is a small HTTP server on 127.0.0.1 (JDK only) that answers every gateway call
 * the app makes (Member/*, Area/List, ShoppingGroup/*, Friends/*, InBox/*) with the reply envelope
 * {"SysCode":200|201|401|500,"SysMsg":"...","Data":...}, doing the work on state it keeps in
 * memory. The only shipped data is the area list (/gateway/areas.json on the class path).
 * What the real back end would send by SMS, e-mail or push is only logged and kept in `outbox`.
 */
package gateway;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import gateway.Model.FriendGroup;
import gateway.Model.Group;
import gateway.Model.Inbox;
import gateway.Model.Member;
import gateway.Model.Push;

public final class Gateway {

    // ------------------------------------------------------------------ public API

    /** Every SMS, e-mail and push the real back end would send: {channel, to, text}. */
    public final List<String[]> outbox = Collections.synchronizedList(new ArrayList<String[]>());
    /** Feedback sent with Member/Feedback: {MemberID, Title, Contents}. */
    public final List<String[]> feedbacks = Collections.synchronizedList(new ArrayList<String[]>());
    /** Push tokens by member id (Member/Token, Member/Verification). */
    public final Map<String, String> tokens = new ConcurrentHashMap<String, String>();
    /** What Member/GetInformation answers as Version. */
    public volatile String appVersion = "1.0";

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        Gateway g = start(port);
        System.out.println("EzBuy stand-in gateway listening on " + g.base());
    }

    /** Starts a gateway on 127.0.0.1; port 0 picks a free port. */
    public static Gateway start(int port) {
        try {
            return new Gateway(port);
        } catch (IOException e) {
            throw new IllegalStateException("cannot start gateway on port " + port, e);
        }
    }

    public int port() { return server.getAddress().getPort(); }

    public String base() { return "http://127.0.0.1:" + port() + "/App"; }

    /** The last SMS code "sent" to a member, or null. */
    public String lastSmsCode(String memberId) {
        synchronized (this) { return lastSms.get(memberId); }
    }

    /**
     * Opens a group as the back end does (an EzBuy group, Source 2, list types 5/6 for everyone).
     * shoppingGroupJson has the ShoppingGroup/Add shape (MemberID not needed; optional "Creator");
     * merchandiseJson is the MerchandiseData array, whose rows may carry
     * "QuantityLevel":[{"Price":..,"Level":..}]. Returns the new ShoppingGroupID.
     */
    public synchronized String openBackendGroup(String shoppingGroupJson, String merchandiseJson) {
        Map<String, Object> sg = Json.asObject(shoppingGroupJson);
        List<Object> items = Json.asArray(merchandiseJson);
        if (sg == null || items == null) throw new IllegalArgumentException("bad group or merchandise JSON");
        Group g = Groups.build(this, sg, items, new HashMap<String, byte[]>());
        g.owner = "";
        g.source = 2;
        g.creator = Json.str(sg, "Creator").isEmpty() ? "EzBuy" : Json.str(sg, "Creator");
        return g.id;
    }

    /** Shortcut: a back-end group with one item, closing in a week. */
    public String openBackendGroup(String name, String itemName, String price) {
        long end = now() + 7 * 86400L;
        return openBackendGroup(Json.write(Json.obj("Name", name, "EndDateTime", String.valueOf(end), "PayMode", "3")),
                Json.write(Collections.singletonList(Json.obj("MerchandiseName", itemName,
                        "MerchandisePrice", price, "MerchandiseUnit", "pcs"))));
    }

    /** Posts a back-end bulletin (message Type 3) to every member; returns its PushID. */
    public synchronized String postBulletin(String title, String contents) {
        return deliver(null, "", 3, "", title, contents, new ArrayList<String>(members.keySet())).id;
    }

    // ------------------------------------------------------------------ state (under this lock)

    final Map<String, Member> members = new LinkedHashMap<String, Member>();
    final Map<String, Group> groups = new LinkedHashMap<String, Group>();
    final Map<String, FriendGroup> friendGroups = new LinkedHashMap<String, FriendGroup>();
    final Map<String, Push> pushes = new LinkedHashMap<String, Push>();
    final Map<String, String> invites = new LinkedHashMap<String, String>();      // "inviter|invitee" -> push id
    final Map<String, byte[]> pictures = new ConcurrentHashMap<String, byte[]>();
    private final Map<String, String> lastSms = new HashMap<String, String>();
    private final List<Object> areas;
    private int seq = 100;
    private final SecureRandom random = new SecureRandom();

    private final HttpServer server;
    private final Map<String, Handler> routes = new HashMap<String, Handler>();

    interface Handler { Object handle(Req r); }

    private Gateway(int port) throws IOException {
        areas = loadAreas();
        route("Member/LogIn", this::logIn);
        route("Member/Verification", this::verification);
        route("Member/ForgetPassword", this::forgetPassword);
        route("Member/Token", this::token);
        route("Member/GetInformation", this::getInformation);
        route("Member/EditSetting", this::editSetting);
        route("Member/AddInformation", this::addInformation);
        route("Member/Feedback", this::feedback);
        route("Member/LogOut", this::logOut);
        route("Area/List", r -> {
            if (areas.isEmpty()) throw fail(500, "The area list is not available");
            return areas;
        });
        Groups.routes(this);
        Social.routes(this);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        ExecutorService pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "gateway");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(pool);
        server.createContext("/", this::exchange);
        server.start();
    }

    void route(String path, Handler h) { routes.put(path.toLowerCase(Locale.ROOT), h); }

    // ------------------------------------------------------------------ HTTP plumbing

    /** One parsed request: form fields, uploaded files and the host the app used. */
    static final class Req {
        final Map<String, String> f = new LinkedHashMap<String, String>();
        final Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();
        String base;

        String p(String k) {
            String v = f.get(k);
            return v == null ? "" : v;
        }

        boolean has(String k) { return f.containsKey(k); }
    }

    /** A reply other than a plain 200. */
    static final class Reply {
        final int code; final String msg; final Object data;
        Reply(int code, String msg, Object data) { this.code = code; this.msg = msg; this.data = data; }
    }

    static final class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int code;
        Fail(int code, String msg) { super(msg); this.code = code; }
    }

    static Fail fail(int code, String msg) { return new Fail(code, msg); }

    private void exchange(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            int k = path.indexOf("/App/");
            String route = (k >= 0 ? path.substring(k + 5) : path.replaceFirst("^/+", "")).replaceAll("/+$", "");
            if (route.toLowerCase(Locale.ROOT).startsWith("picture/")) {
                servePicture(ex, URLDecoder.decode(route.substring(8), "UTF-8"));
                return;
            }
            Req r = parse(ex);
            Handler h = routes.get(route.toLowerCase(Locale.ROOT));
            int code;
            String msg;
            Object data;
            if (h == null) {
                code = 404; msg = "Unknown gateway call: " + route; data = "";
            } else {
                try {
                    Object res;
                    synchronized (this) { res = h.handle(r); }
                    if (res instanceof Reply) {
                        Reply rep = (Reply) res;
                        code = rep.code; msg = rep.msg; data = rep.data;
                    } else {
                        code = 200; msg = "Success"; data = res;
                    }
                } catch (Fail f) {
                    code = f.code; msg = f.getMessage(); data = "";
                } catch (RuntimeException e) {
                    e.printStackTrace();
                    code = 500; msg = "Server error: " + e; data = "";
                }
            }
            System.out.println("[gateway] " + route + " -> " + code + (code == 200 ? "" : " " + msg));
            byte[] out = Json.write(Json.obj("SysCode", code, "SysMsg", msg, "Data", data == null ? "" : data))
                    .getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            ex.sendResponseHeaders(code == 404 ? 404 : 200, out.length);
            OutputStream os = ex.getResponseBody();
            os.write(out);
            os.close();
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            try { ex.sendResponseHeaders(500, -1); } catch (IOException | RuntimeException ignored) { }
        } finally {
            ex.close();
        }
    }

    private void servePicture(HttpExchange ex, String name) throws IOException {
        byte[] b = pictures.get(name);
        if (b == null || !("GET".equals(ex.getRequestMethod()) || "HEAD".equals(ex.getRequestMethod()))) {
            ex.sendResponseHeaders(404, -1);
            ex.close();
            return;
        }
        String n = name.toLowerCase(Locale.ROOT);
        String type = n.endsWith(".png") ? "image/png" : n.endsWith(".gif") ? "image/gif"
                : n.endsWith(".webp") ? "image/webp" : n.endsWith(".jpg") || n.endsWith(".jpeg") ? "image/jpeg"
                : "application/octet-stream";
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = "HEAD".equals(ex.getRequestMethod());
        ex.sendResponseHeaders(200, head ? -1 : b.length);
        if (!head) ex.getResponseBody().write(b);
        ex.close();
    }

    private Req parse(HttpExchange ex) throws IOException {
        Req r = new Req();
        String host = ex.getRequestHeaders().getFirst("Host");
        r.base = host == null || host.isEmpty() ? base() : "http://" + host + "/App";
        String q = ex.getRequestURI().getRawQuery();
        if (q != null) form(q, r.f);
        byte[] body = readAll(ex.getRequestBody());
        String ct = ex.getRequestHeaders().getFirst("Content-Type");
        ct = ct == null ? "" : ct;
        if (ct.toLowerCase(Locale.ROOT).startsWith("multipart/")) multipart(body, ct, r);
        else if (body.length > 0) form(new String(body, StandardCharsets.UTF_8), r.f);
        // A zip among the uploads is unpacked: its pictures are matched to JSON rows by file name.
        for (Map.Entry<String, byte[]> e : new ArrayList<Map.Entry<String, byte[]>>(r.files.entrySet())) {
            byte[] b = e.getValue();
            if (b.length > 3 && b[0] == 'P' && b[1] == 'K' && b[2] == 3 && b[3] == 4) {
                r.files.remove(e.getKey());
                ZipInputStream zin = new ZipInputStream(new ByteArrayInputStream(b));
                for (ZipEntry z; (z = zin.getNextEntry()) != null; ) {
                    if (!z.isDirectory()) r.files.put(baseName(z.getName()), readAll(zin));
                }
            }
        }
        return r;
    }

    private static void form(String s, Map<String, String> into) throws IOException {
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            into.put(k, v);
        }
    }

    private static void multipart(byte[] body, String ct, Req r) {
        String boundary = null;
        for (String part : ct.split(";")) {
            String t = part.trim();
            if (t.toLowerCase(Locale.ROOT).startsWith("boundary=")) boundary = t.substring(9).replace("\"", "");
        }
        if (boundary == null) return;
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            if (start + 1 < body.length && body[start] == '\r') start += 2;
            int hdrEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (hdrEnd < 0) break;
            String headers = new String(body, start, hdrEnd - start, StandardCharsets.UTF_8);
            int next = indexOf(body, ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1), hdrEnd + 4);
            if (next < 0) break;
            byte[] content = new byte[next - hdrEnd - 4];
            System.arraycopy(body, hdrEnd + 4, content, 0, content.length);
            String name = headerParam(headers, "name"), file = headerParam(headers, "filename");
            boolean zip = content.length > 3 && content[0] == 'P' && content[1] == 'K' && content[2] == 3 && content[3] == 4;
            if (file != null || zip)
                r.files.put(file == null || file.isEmpty() ? (name == null ? "upload" : name) : baseName(file), content);
            else if (name != null) r.f.put(name, new String(content, StandardCharsets.UTF_8));
            pos = next + 2;
        }
    }

    private static String headerParam(String headers, String key) {
        for (String line : headers.split("\r\n")) {
            if (!line.toLowerCase(Locale.ROOT).startsWith("content-disposition")) continue;
            for (String part : line.split(";")) {
                String t = part.trim();
                if (t.toLowerCase(Locale.ROOT).startsWith(key + "=")) return t.substring(key.length() + 1).replace("\"", "");
            }
        }
        return null;
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) b.write(buf, 0, n);
        return b.toByteArray();
    }

    static String baseName(String path) {
        String p = path.replace('\\', '/');
        return p.substring(p.lastIndexOf('/') + 1);
    }

    private List<Object> loadAreas() {
        try {
            InputStream in = Gateway.class.getResourceAsStream("/gateway/areas.json");
            if (in == null) {
                File f = new File("stubs/gateway/gateway/areas.json");
                if (f.isFile()) in = new FileInputStream(f);
            }
            if (in == null) {
                System.out.println("[gateway] /gateway/areas.json not found; Area/List will fail");
                return new ArrayList<Object>();
            }
            List<Object> a = Json.asArray(new String(readAll(in), StandardCharsets.UTF_8));
            in.close();
            return a == null ? new ArrayList<Object>() : a;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    // ------------------------------------------------------------------ shared helpers

    String id(String prefix) { return prefix + (++seq); }

    static long now() { return System.currentTimeMillis() / 1000L; }

    Member member(String id) {
        Member m = members.get(id);
        if (m == null) throw fail(401, "Unknown member, please log in again");
        return m;
    }

    Member byAccount(String account) {
        for (Member m : members.values()) if (m.account.equalsIgnoreCase(account)) return m;
        return null;
    }

    /** Records what the real back end would send, and logs it. */
    void send(String channel, String to, String text) {
        outbox.add(new String[]{channel, to, text});
        System.out.println("[gateway] " + channel.toUpperCase(Locale.ROOT) + " to " + to + ": " + text);
    }

    /** Creates a message and puts it, unread, in each receiver's inbox; "pushes" it to their phones. */
    Push deliver(Member from, String groupId, int type, String action, String title, String contents,
                 Collection<String> receivers) {
        Push p = new Push();
        p.id = id("p");
        p.sender = from == null ? "" : from.id;
        p.groupId = groupId == null ? "" : groupId;
        p.type = type;
        p.actionType = action;
        p.title = title;
        p.contents = contents;
        p.date = now();
        pushes.put(p.id, p);
        for (String rid : receivers) {
            Member m = members.get(rid);
            if (m == null || (from != null && rid.equals(from.id)) || p.receivers.contains(rid)) continue;
            p.receivers.add(rid);
            m.inbox.add(new Inbox(p.id));
            String token = tokens.get(rid);
            send("push", rid, "LitePushPid=" + p.id + " Type=" + (type == 4 ? "1" : "2") + " ActionLocKey=" + title
                    + (token == null ? " (no push token)" : " token=" + token));
        }
        return p;
    }

    String picUrl(Req r, String name) {
        return name == null || name.isEmpty() ? "" : r.base + "/Picture/" + name;
    }

    String storePicture(String original, byte[] bytes) {
        String n = id("pic") + "_" + baseName(original).replaceAll("[^A-Za-z0-9._-]", "_");
        pictures.put(n, bytes);
        return n;
    }

    static String fmt(BigDecimal b) {
        if (b.signum() == 0) return "0";
        String s = b.stripTrailingZeros().toPlainString();
        return s;
    }

    /** A money amount from text; "" is 0. */
    static BigDecimal money(String text, String what) {
        String t = text == null ? "" : text.trim();
        if (t.isEmpty()) return BigDecimal.ZERO;
        try {
            BigDecimal b = new BigDecimal(t);
            if (b.signum() < 0) throw fail(500, what + " must not be negative");
            return b;
        } catch (NumberFormatException e) {
            throw fail(500, what + " must be a number: " + text);
        }
    }

    /** A whole count from text; "" is 0. */
    static int count(String text, String what) {
        String t = text == null ? "" : text.trim();
        if (t.isEmpty()) return 0;
        try {
            int n = Integer.parseInt(t);
            if (n < 0) throw fail(500, what + " must not be negative");
            return n;
        } catch (NumberFormatException e) {
            throw fail(500, what + " must be a whole number: " + text);
        }
    }

    /** One page (1-based) of a list. */
    static <T> List<T> page(List<T> all, String pageText, int size) {
        int from = (pageNo(pageText) - 1) * size;
        if (from >= all.size()) return new ArrayList<T>();
        return new ArrayList<T>(all.subList(from, Math.min(all.size(), from + size)));
    }

    /** The 1-based page number; 1 when missing or bad. */
    static int pageNo(String pageText) {
        try {
            return Math.max(1, Integer.parseInt(pageText.trim()));
        } catch (NumberFormatException e) {
            return 1;
        }
    }

    private String newDxid() {
        return Long.toHexString(random.nextLong() & Long.MAX_VALUE) + Long.toHexString(now());
    }

    private static boolean realToken(String t) {
        return t != null && !t.isEmpty() && !"0".equals(t) && !"null".equals(t);
    }

    private static Map<String, Object> loginData(Member m) {
        return Json.obj("MemberID", m.id, "Account", m.account, "PhoneNumber", m.phone, "DXID", m.dxid);
    }

    // ------------------------------------------------------------------ Member/*, Area/List

    private Object logIn(Req r) {
        String action = r.p("ActionType");
        String account = r.p("Account").trim();
        String type = r.p("AccountType").trim().isEmpty() ? "1" : r.p("AccountType").trim();
        if (!type.equals("1") && !type.equals("2") && !type.equals("3")) throw fail(500, "Unknown AccountType " + type);
        if (account.isEmpty()) throw fail(500, "Please enter your account");
        if (action.equals("1")) {
            if (byAccount(account) != null) throw fail(401, "The account " + account + " is already registered");
            if (type.equals("1") && r.p("Password").isEmpty()) throw fail(500, "Please enter a password");
            String phone = r.p("PhoneNumber").trim();
            if (phone.isEmpty()) throw fail(500, "Please enter your phone number");
            String area = r.p("AreaId").trim();
            boolean known = false;
            for (Object a : areas) known |= Json.str(Json.objAt(a), "AreaId").equals(area);
            if (!known) throw fail(500, "Please choose your area");
            Member m = new Member();
            m.id = id("m");
            m.account = account;
            m.password = r.p("Password");
            m.areaId = area;
            m.phone = phone;
            m.os = r.p("OS");
            m.accountType = type;
            m.dxid = newDxid();
            members.put(m.id, m);
            return loginData(m);
        }
        if (!action.equals("2")) throw fail(500, "Unknown ActionType " + action);
        Member m = byAccount(account);
        if (m == null) throw fail(401, "The account " + account + " is not registered");
        if (type.equals("1") && (m.password.isEmpty() || !m.password.equals(r.p("Password"))))
            throw fail(401, "Wrong account or password");
        String dxid = r.p("DXID").trim();
        if (!dxid.isEmpty() && dxid.equals(m.dxid)) return loginData(m);
        // A device the member has not used: verify it by SMS first.
        m.smsCode = String.format("%06d", random.nextInt(1000000));
        lastSms.put(m.id, m.smsCode);
        send("sms", m.phone, "Your EzBuy verification code is " + m.smsCode);
        return new Reply(201, "A verification code was sent to " + m.phone, Json.obj("MemberID", m.id));
    }

    private Object verification(Req r) {
        Member m = member(r.p("MemberID"));
        String code = r.p("SecurityCode").trim();
        if (m.smsCode.isEmpty() || !m.smsCode.equals(code)) throw fail(401, "Wrong verification code");
        m.smsCode = "";
        m.dxid = newDxid();
        if (!r.p("OS").isEmpty()) m.os = r.p("OS");
        if (realToken(r.p("Token"))) tokens.put(m.id, r.p("Token"));
        return loginData(m);
    }

    private Object forgetPassword(Req r) {
        Member m = byAccount(r.p("Account").trim());
        if (m == null) throw fail(401, "No member uses the account " + r.p("Account").trim());
        StringBuilder pw = new StringBuilder();
        for (int i = 0; i < 8; i++) pw.append("abcdefghjkmnpqrstuvwxyz23456789".charAt(random.nextInt(31)));
        m.password = pw.toString();
        send("email", m.account, "Your new EzBuy password is " + m.password);
        return new Reply(200, "A new password was sent to " + m.account, "");
    }

    private Object token(Req r) {
        Member m = member(r.p("MemberID"));
        if (!r.p("OS").isEmpty()) m.os = r.p("OS");
        if (realToken(r.p("Token"))) tokens.put(m.id, r.p("Token"));
        else tokens.remove(m.id);
        return "";
    }

    private Object getInformation(Req r) {
        Member m = member(r.p("MemberID"));
        Map<String, Object> d = Json.obj("Type", "1", "EndTime", "", "EndWeekDate", "0", "EndWeekTime", "",
                "ReceiveMode", new ArrayList<Object>(), "PayMode", "0", "Explain", "", "ServiceCosts", "0",
                "StorageCosts", "0");
        d.putAll(m.defaults);
        d.put("Version", appVersion);
        d.put("MemberID", m.id);
        d.put("Account", m.account);
        d.put("PhoneNumber", m.phone);
        d.put("RemittanceAccount", m.remittance);
        d.put("AreaId", m.areaId);
        return d;
    }

    private Object editSetting(Req r) {
        Member m = member(r.p("MemberID"));
        String type = r.p("Type").trim();
        if (type.equals("1")) {
            if (!m.password.isEmpty() && !m.password.equals(r.p("OldPassword"))) throw fail(401, "The old password is wrong");
            if (r.p("NewPassword").isEmpty()) throw fail(500, "Please enter a new password");
            m.password = r.p("NewPassword");
        } else if (type.equals("2")) {
            if (r.p("PhoneNumber").trim().isEmpty()) throw fail(500, "Please enter your phone number");
            m.phone = r.p("PhoneNumber").trim();
        } else if (type.equals("3")) {
            m.remittance = r.p("RemittanceAccount").trim();
        } else throw fail(500, "Unknown setting Type " + type);
        return "";
    }

    private Object addInformation(Req r) {
        Member m = member(r.p("MemberID"));
        Map<String, Object> d = Json.asObject(r.p("Data"));
        if (d == null) throw fail(500, "Data must be a JSON object");
        for (Map.Entry<String, Object> e : d.entrySet()) {
            String k = e.getKey();
            if (!k.equals("Version") && !k.equals("MemberID") && !k.equals("Account") && !k.equals("PhoneNumber")
                    && !k.equals("RemittanceAccount") && !k.equals("AreaId")) m.defaults.put(k, e.getValue());
        }
        return "";
    }

    private Object feedback(Req r) {
        Member m = member(r.p("MemberID"));
        if (r.p("Title").trim().isEmpty() && r.p("Contents").trim().isEmpty()) throw fail(500, "Please enter your feedback");
        feedbacks.add(new String[]{m.id, r.p("Title"), r.p("Contents")});
        return "";
    }

    private Object logOut(Req r) {
        Member m = member(r.p("MemberID"));
        tokens.remove(m.id);
        return "";
    }
}
