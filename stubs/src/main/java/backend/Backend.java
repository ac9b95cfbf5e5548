// Stands in for the app's backend server (not available): an in-memory HTTP server answering the API under /api/
// (catalogue/api.md) and the Aliyun OSS object calls at the root, seeded with a small data set made in code.
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.regex.Pattern;

public class Backend implements HttpHandler {
    public static final String SEED_PHONE = "13800000001", SEED_NAME = "root", SEED_PASSWORD = "123456", SEED_PAY_PASSWORD = "123456";
    static final String BUCKET = "app-images";
    static final Object NONE = new Object();
    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    static final Pattern PHONE = Pattern.compile("1\\d{10}");
    static final String[] DEGREES = {"注册会员", "普通会员", "精英会员", "领袖会员", "合伙人"};
    static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8DwHwAFBQIAX8jx0gAAAABJRU5ErkJggg==");
    static final long MIN = 60000L, DAY = 24 * 60 * MIN;

    public static class User {
        public int id, ref, sex, roleRank, cert, hasSaved, takeCount, gems;
        public String mobile, userName, nickname, headimg = "", birthday = "", pw = "", payPw = "", token, chatToken = "",
                clientid = "", realName = "", card = "", faceCard = "", backCard = "", ip = "", signDay = "", dailyDay = "", takeMonth = "";
        /** Balances in cents. */
        public long t, mUse, mFrozen, mRel, consume, coupon, gold, certAt;
        public boolean activated, notify = true;
        public Map<String, String> bank, ali, partner;
        public final List<Cart> cart = new ArrayList<>();
        public final List<Addr> addrs = new ArrayList<>();
        public final List<int[]> collects = new ArrayList<>(); // {co_id, p_id}
        public final List<Entry> ledger = new ArrayList<>();
        public final List<Exchange> exchanges = new ArrayList<>();
        public final List<Map<String, Object>> transfers = new ArrayList<>(), lottery = new ArrayList<>();
        public final List<Msg> msgs = new ArrayList<>();
        final Map<String, String> lastPos = new HashMap<>();

        public long mTotal() { return mUse + mFrozen + mRel; }
    }

    public static class Shop { int id; String title, img, score, summary; }
    public static class Attr { String id, title; List<String[]> vals = new ArrayList<>(); }
    public static class Size { public int id; public String title, img; public long price; public int stock; List<String> binds = new ArrayList<>(); }
    public static class Product {
        public int id, type, shop, cate, sold; public boolean onSale = true; public String title, pic; List<String> pics = new ArrayList<>();
        Map<String, String> params = new LinkedHashMap<>(); List<Attr> attrs = new ArrayList<>(); public List<Size> sizes = new ArrayList<>();

        Size size(String id) {
            if (id.isEmpty() || id.equals("0")) return attrs.isEmpty() ? sizes.get(0) : null;
            for (Size s : sizes) if (String.valueOf(s.id).equals(id)) return s;
            return null;
        }
    }
    public static class Cart { public int id, pid, sid, num; }
    public static class Addr { public int id; public boolean def; public String consignee, mobile, area, address; }
    public static class Od { public int id, pid, sid, num; public long price; public boolean commented; public String title, img, sizeTitle; }
    public static class Order {
        public int id, uid, type, status = 1, cancel = 1, gemsUsed; public boolean deleted;
        public String sn, consignee, mobile, area, address, remarks, payIntent = "";
        public long money, discount, real, created, paid, sent, sure, expire, autoSure;
        public final List<Od> goods = new ArrayList<>();
    }
    public static class Entry { public int type; public long at, amt; public String cases, notes; }
    public static class Exchange { public int wid, status = 1; public long at, amount, sur; public String account; }
    public static class Msg { public int id, web; public boolean read; public long at; public String title, content, img = "", type, oid = ""; }
    public static class Cmt { int uid, pid, score; long at; String content, sizeTitle; List<String> imgs; }
    public static class Group {
        public int id, master, status = 1, noticeBy; public String title, pic, notice; public long noticeAt;
        public final List<Integer> managers = new ArrayList<>(), members = new ArrayList<>();
        public final Set<Integer> gag = new HashSet<>();
    }
    public static class Packet { public int id, gc, master, type, status = 1; public long money, created; public String notes; List<Long> shares = new ArrayList<>(); public final List<long[]> grabs = new ArrayList<>(); }
    static class Sms { String code; long at; }
    static class Html { final String body; Html(String body) { this.body = body; } }

    static class Fail extends RuntimeException {
        final String code;
        Fail(String code, String msg) { super(msg); this.code = code; }
    }

    static class Req {
        final Backend b; final Map<String, String> p; final String ip; User u;
        Req(Backend b, Map<String, String> p, String ip) { this.b = b; this.p = p; this.ip = ip; }
        String s(String k) { String v = p.get(k); return v == null ? "" : v.trim(); }
        String need(String k) { String v = s(k); if (v.isEmpty()) throw bad("缺少参数" + k); return v; }
        int i(String k) { int v = num(need(k)); if (v < 0) throw bad("参数错误" + k); return v; }
        int page() { return s("page").isEmpty() ? 0 : i("page"); }
        Fail bad(String msg) { return new Fail(u == null ? "10001" : "40000", msg); }
        long money(String k) {
            try {
                BigDecimal v = new BigDecimal(need(k));
                if (v.signum() > 0 && v.scale() <= 2) return v.movePointRight(2).longValueExact();
            } catch (RuntimeException e) { /* reported below */ }
            throw bad("金额错误");
        }
        User user() {
            if (u == null) {
                User x = b.users.get(num(s("user_id").isEmpty() ? s("u_id") : s("user_id")));
                if (x == null || x.token == null || !x.token.equals(s("token"))) throw new Fail("02000", "登录已失效，请重新登录");
                u = x;
            }
            return u;
        }
    }

    private HttpServer server;
    private ExecutorService pool;
    final Random rnd = new Random();
    int seq = 100;
    final Map<Integer, User> users = new LinkedHashMap<>();
    final Map<String, Sms> sms = new HashMap<>();
    final Map<String, Integer> openids = new HashMap<>();
    final Map<Integer, Shop> shops = new LinkedHashMap<>();
    final Map<Integer, Product> products = new LinkedHashMap<>();
    final Map<Integer, Order> orders = new LinkedHashMap<>();
    final Map<Integer, Group> groups = new LinkedHashMap<>();
    final Map<Integer, Packet> packets = new HashMap<>();
    final List<Cmt> comments = new ArrayList<>();
    final List<Object[]> banners = new ArrayList<>(), yiyeBanners = new ArrayList<>(), outer = new ArrayList<>(); // {img, type, item}
    final Map<String, List<String>> hotWords = new HashMap<>();
    final List<String> bankList = new ArrayList<>();
    final Map<String, List<Integer>> service = new HashMap<>();
    final List<Map<String, Object>> feedback = new ArrayList<>();
    final Map<String, byte[]> objects = new HashMap<>();
    final Map<String, Oss.Upload> uploads = new HashMap<>();
    final Map<String, String[]> vouchers = new HashMap<>(); // AccessKeyId -> {secret, token, expiry ms}
    boolean transferClosed, mClosed;
    int serviceTurn;

    public static Backend start() {
        Backend b = new Backend();
        b.seed();
        try {
            b.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        } catch (IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
        b.pool = Executors.newCachedThreadPool(new ThreadFactory() {
            public Thread newThread(Runnable r) { Thread t = new Thread(r, "backend"); t.setDaemon(true); return t; }
        });
        b.server.setExecutor(b.pool);
        b.server.createContext("/", b);
        b.server.start();
        return b;
    }

    public static void main(String[] args) throws Exception {
        System.out.println(start().url());
        Thread.currentThread().join();
    }

    public int port() { return server.getAddress().getPort(); }
    public String url() { return "http://127.0.0.1:" + port(); }
    public void stop() { server.stop(0); pool.shutdownNow(); }

    // ---- accessors for tests ----
    public synchronized String lastSmsCode(String phone) { Sms s = sms.get(phone); return s == null ? null : s.code; }
    public synchronized User user(int id) { return users.get(id); }
    public synchronized User user(String phoneOrName) { return byName(phoneOrName); }
    public synchronized List<Order> orders(int userId) { List<Order> l = new ArrayList<>(); for (Order o : orders.values()) if (o.uid == userId) l.add(o); return l; }
    public synchronized Product product(int id) { return products.get(id); }
    public synchronized Group group(int id) { return groups.get(id); }
    public synchronized List<Map<String, Object>> feedback() { return new ArrayList<>(feedback); }
    /** Puts the whole state back to the seed, so that tests do not see each other's changes. */
    public synchronized void reset() {
        Backend fresh = new Backend();
        fresh.seed();
        for (java.lang.reflect.Field f : Backend.class.getDeclaredFields()) {
            if (java.lang.reflect.Modifier.isStatic(f.getModifiers()) || f.getName().equals("server") || f.getName().equals("pool")) continue;
            try { f.setAccessible(true); f.set(this, f.get(fresh)); } catch (IllegalAccessException e) { throw new IllegalStateException(e); }
        }
    }
    /** Opens a session for a user as a login from this machine would. */
    public synchronized User login(String phone) { User u = byName(phone); u.token = hex(16); u.chatToken = u.id + ":" + hex(8); u.ip = "127.0.0.1"; return u; }
    public synchronized byte[] object(String key) { return objects.containsKey(key) ? objects.get(key) : objects.get("data/" + key); }
    /** Admin action: ships a paid order (status 2 to 3). */
    public synchronized void ship(int orderId) {
        Order o = orders.get(orderId);
        if (o == null || o.status != 2) throw new IllegalStateException("order " + orderId + " is not awaiting shipment");
        o.status = 3; o.sent = now(); o.autoSure = o.sent + 7 * DAY;
        message(users.get(o.uid), "5", "订单已发货", "您的订单" + o.sn + "已发货", o.id);
    }

    // ---- HTTP ----
    public void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getRawPath();
            if (path.startsWith("/api/")) api(ex, URLDecoder.decode(path.substring(5), "UTF-8"));
            else Oss.handle(this, ex);
        } catch (RuntimeException | IOException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes("UTF-8"));
        } finally {
            ex.close();
        }
    }

    private void api(HttpExchange ex, String path) throws IOException {
        Map<String, String> p = new HashMap<>();
        form(ex.getRequestURI().getRawQuery(), p);
        form(new String(body(ex), "UTF-8"), p);
        Req r = new Req(this, p, ex.getRemoteAddress().getAddress().getHostAddress());
        Map<String, Object> env = new LinkedHashMap<>();
        Object data;
        synchronized (this) {
            try {
                data = Accounts.call(this, path, r);
                if (data == NONE) data = Shopping.call(this, path, r);
                if (data == NONE) data = Wallet.call(this, path, r);
                if (data == NONE) data = Groups.call(this, path, r);
                env.put("code", "1"); env.put("errorCode", ""); env.put("errorMsg", "");
            } catch (Fail f) {
                data = null;
                env.put("code", "0"); env.put("errorCode", f.code); env.put("errorMsg", f.getMessage());
            }
        }
        if (data == NONE) { send(ex, 404, "text/plain", ("no such api: " + path).getBytes("UTF-8")); return; }
        if (data instanceof Html) { send(ex, 200, "text/html;charset=utf-8", ("<html><meta charset=\"utf-8\"><body>" + ((Html) data).body + "</body></html>").getBytes("UTF-8")); return; }
        env.put("data", data);
        send(ex, 200, "application/json;charset=utf-8", GSON.toJson(env).getBytes("UTF-8"));
    }

    static byte[] body(HttpExchange ex) throws IOException {
        InputStream in = ex.getRequestBody();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        if (type != null) ex.getResponseHeaders().set("Content-Type", type);
        boolean empty = bytes == null || ex.getRequestMethod().equals("HEAD");
        ex.sendResponseHeaders(status, empty ? -1 : bytes.length);
        if (!empty) { OutputStream out = ex.getResponseBody(); out.write(bytes); out.close(); }
    }

    static void form(String s, Map<String, String> into) throws IOException {
        if (s == null || s.isEmpty()) return;
        for (String kv : s.split("&")) {
            int eq = kv.indexOf('=');
            if (eq > 0) into.put(URLDecoder.decode(kv.substring(0, eq), "UTF-8"), URLDecoder.decode(kv.substring(eq + 1), "UTF-8"));
        }
    }

    // ---- helpers ----
    static Map<String, Object> o(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    static <T> List<T> page(List<T> all, int page, int n) {
        int from = Math.min(all.size(), page * n);
        return new ArrayList<>(all.subList(from, Math.min(all.size(), from + n)));
    }

    /** Integer value of "12", "12.0" or a JSON number; -1 when not a number. */
    static int num(String s) {
        try { double d = Double.parseDouble(s.trim()); return d == Math.rint(d) && d >= 0 && d < Integer.MAX_VALUE ? (int) d : -1; }
        catch (RuntimeException e) { return -1; }
    }

    static JsonElement json(Req r, String k) {
        try { return new JsonParser().parse(r.need(k)); } catch (RuntimeException e) { if (e instanceof Fail) throw e; throw r.bad("参数格式错误" + k); }
    }

    static List<String> list(Req r, String k) {
        List<String> l = new ArrayList<>();
        if (r.s(k).isEmpty()) return l;
        JsonElement e = json(r, k);
        if (!e.isJsonArray()) throw r.bad("参数格式错误" + k);
        for (JsonElement x : (JsonArray) e) l.add(x.getAsString());
        return l;
    }

    static String m(long cents) { return BigDecimal.valueOf(cents, 2).toPlainString(); }
    static String f(boolean b) { return b ? "1" : "0"; }
    static long now() { return System.currentTimeMillis(); }
    static String time(long ms) { return ms == 0 ? "" : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(ms)); }
    static String day(long ms) { return new SimpleDateFormat("yyyy-MM-dd").format(new Date(ms)); }
    String hex(int bytes) { StringBuilder s = new StringBuilder(); for (int i = 0; i < bytes; i++) s.append(String.format("%02x", rnd.nextInt(256))); return s.toString(); }

    public static String md5(String s) {
        try {
            StringBuilder h = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"))) h.append(String.format("%02x", x));
            return h.toString();
        } catch (Exception e) { throw new IllegalStateException(e); }
    }

    String img(String key) {
        if (key == null || key.isEmpty() || key.startsWith("http")) return key == null ? "" : key;
        return url() + "/" + BUCKET + "/data/" + key;
    }

    List<String> imgs(List<String> keys) { List<String> l = new ArrayList<>(); for (String k : keys) l.add(img(k)); return l; }

    User byPhone(String phone) { for (User u : users.values()) if (u.mobile.equals(phone)) return u; return null; }
    User byName(String name) { for (User u : users.values()) if (u.userName.equals(name) || u.mobile.equals(name)) return u; return null; }

    Product product(String id) { return products.get(num(id)); }

    void checkCode(String phone, String code) {
        Sms s = sms.get(phone);
        if (s == null || now() - s.at > 10 * MIN || !s.code.equals(code)) throw new Fail("20001", "验证码错误或已过期");
    }

    void payPw(User u, String given) {
        if (u.payPw.isEmpty()) throw new Fail("40002", "请先设置支付密码");
        if (!u.payPw.equals(given)) throw new Fail("40001", "支付密码错误");
    }

    /** Transfers need an SMS code when the app asks for one, from a new address, or for large amounts. */
    void smsGate(Req r, User u, long amount) {
        String msg = r.s("msg");
        if (!msg.isEmpty()) checkCode(u.mobile, msg);
        else if ("1".equals(r.s("needMsg")) || !r.ip.equals(u.ip) || amount >= 500000) throw new Fail("10008", "请输入短信验证码");
    }

    void log(User u, int type, long amt, String cases, String notes) {
        Entry e = new Entry();
        e.type = type; e.at = now(); e.amt = amt; e.cases = cases; e.notes = notes;
        u.ledger.add(e);
    }

    void message(User u, String type, String title, String content, int orderId) {
        Msg m = new Msg();
        m.id = seq++; m.at = now(); m.type = type; m.title = title; m.content = content;
        m.web = type.equals("2") ? 2 : 1; m.oid = orderId > 0 ? String.valueOf(orderId) : "";
        u.msgs.add(m);
    }

    Map<String, Object> login(User u, Req r) {
        u.token = hex(16); u.chatToken = u.id + ":" + hex(8); u.clientid = r.s("clientid"); u.ip = r.ip;
        return o("user_id", u.id, "token", u.token, "chat_token", u.chatToken, "mobile", u.mobile, "roleRank", u.roleRank);
    }

    User newUser(String phone, int ref, String nick, String head) {
        User u = new User();
        u.id = users.size() + 1; u.ref = ref; u.mobile = phone; u.userName = phone;
        u.nickname = nick.isEmpty() ? "用户" + phone.substring(phone.length() - 4) : nick; u.headimg = head;
        users.put(u.id, u);
        message(u, "2", "欢迎加入", "欢迎您成为我们的会员，完善资料即可开始购物。", 0);
        return u;
    }

    /** Expires unpaid orders and auto-confirms shipped ones past their time. */
    void sweep() {
        long t = now();
        for (Order o : orders.values()) {
            if (o.status == 1 && o.cancel == 1 && t > o.expire) { o.cancel = 3; release(o); }
            if (o.status == 3 && o.autoSure > 0 && t > o.autoSure) { o.status = 4; o.sure = o.autoSure; }
        }
    }

    void release(Order o) {
        for (Od d : o.goods) for (Size s : products.get(d.pid).sizes) if (s.id == d.sid) s.stock += d.num;
        users.get(o.uid).gems += o.gemsUsed; o.gemsUsed = 0;
    }

    Order newOrder(User u, int type, String[] addr, List<Object[]> items, String remarks) { // items: {Product, Size, num}
        Order o = new Order();
        o.id = seq++; o.uid = u.id; o.type = type; o.created = now(); o.expire = o.created + 30 * MIN;
        o.sn = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(o.created)) + o.id;
        o.consignee = addr[0]; o.mobile = addr[1]; o.area = addr[2]; o.address = addr[3]; o.remarks = remarks;
        for (Object[] it : items) {
            Product p = (Product) it[0]; Size s = (Size) it[1]; int n = (Integer) it[2];
            Od d = new Od();
            d.id = seq++; d.pid = p.id; d.sid = s.id; d.num = n; d.price = s.price; d.title = p.title;
            d.img = s.img.isEmpty() ? p.pic : s.img; d.sizeTitle = s.title;
            o.goods.add(d); o.money += s.price * n; s.stock -= n;
        }
        o.real = o.money;
        orders.put(o.id, o);
        return o;
    }

    void paid(Order o) {
        o.status = 2; o.paid = now();
        for (Od d : o.goods) products.get(d.pid).sold += d.num;
        message(users.get(o.uid), "5", "订单支付成功", "您的订单" + o.sn + "已支付成功，我们将尽快为您发货", o.id);
    }

    // ---- seed ----
    private String pic(String name) { objects.put("data/seed/" + name + ".png", PNG); return "seed/" + name + ".png"; }

    private void seed() {
        String pw = md5(SEED_PASSWORD);
        String[][] people = {{SEED_PHONE, SEED_NAME, "创始会员", "0"}, {"13800000002", "kefu", "官方客服", "1"},
                {"13800000003", "bob", "小明", "1"}, {"13800000004", "carol", "小红", "1"}, {"13800000005", "dave", "小刚", "3"}};
        for (String[] x : people) {
            User u = newUser(x[0], Integer.parseInt(x[3]), x[2], pic("head" + (users.size() + 1)));
            u.userName = x[1]; u.pw = pw; u.roleRank = 1; u.activated = true;
        }
        User root = users.get(1);
        root.payPw = md5(SEED_PAY_PASSWORD); root.roleRank = 3; root.cert = 2; root.realName = "张三"; root.card = "11010519491231002X";
        root.t = 1000000; root.mUse = 500000; root.mRel = 100000; root.consume = 200000; root.coupon = 300000; root.gold = 80000; root.gems = 50;
        users.get(3).t = 50000;
        users.get(4).payPw = md5(SEED_PAY_PASSWORD); users.get(4).consume = 10000;
        users.get(5).roleRank = 0; users.get(5).activated = false;
        for (User u : users.values()) message(u, "2", "系统公告", "商城全新上线，签到即可领取消费积分。", 0);
        for (String k : new String[]{"1", "2", "3", "4"}) service.put(k, new ArrayList<>(Arrays.asList(2)));

        shop(1, "自营旗舰店", "4.8", "品质自营，极速发货");
        shop(2, "优选好物店", "4.5", "精选好物，放心购买");
        Product p = product(1, 2, 1, 1, "不锈钢保温杯", "品牌", "自营", "材质", "304不锈钢");
        attr(p, "1", "颜色", "11", "红色", "12", "蓝色");
        attr(p, "2", "容量", "21", "350ml", "22", "500ml");
        size(p, 11, "红色 350ml", 5900, 10, "11", "21"); size(p, 12, "红色 500ml", 6900, 5, "11", "22");
        size(p, 13, "蓝色 350ml", 5900, 0, "12", "21"); size(p, 14, "蓝色 500ml", 6900, 8, "12", "22");
        size(product(2, 2, 2, 2, "天然槐花蜂蜜 500g", "产地", "陕西", "保质期", "24个月"), 21, "500g", 3990, 50);
        p = product(3, 1, 1, 3, "东北大米", "产地", "黑龙江", "品种", "稻花香");
        attr(p, "3", "重量", "31", "5kg", "32", "10kg");
        size(p, 31, "5kg", 3000, 20, "31"); size(p, 32, "10kg", 5500, 10, "32");
        size(product(4, 1, 2, 3, "压榨花生油 5L", "产地", "山东", "工艺", "物理压榨"), 41, "5L", 8000, 15);
        size(product(5, 2, 2, 1, "旧款保温杯", "品牌", "自营"), 51, "默认", 2900, 3);
        products.get(5).onSale = false;
        size(product(6, 2, 1, 2, "西湖龙井茶叶 250g", "产地", "杭州", "等级", "特级"), 61, "250g", 12800, 30);

        banners.add(new Object[]{pic("banner1"), "goods", "1"});
        banners.add(new Object[]{pic("banner2"), "link", "/api/product/detailView?p_id=6"});
        banners.add(new Object[]{pic("banner3"), "fruit_game", ""});
        yiyeBanners.add(new Object[]{pic("banner4"), "goods", "3"});
        outer.add(new Object[]{pic("outer1"), "新品推荐", "/api/product/detailView?p_id=2"});
        outer.add(new Object[]{pic("outer2"), "游戏规则", "/api/lottery/lotteryRule"});
        hotWords.put("1", Arrays.asList("保温杯", "蜂蜜", "茶叶"));
        hotWords.put("2", Arrays.asList("大米", "花生油"));
        bankList.addAll(Arrays.asList("中国工商银行", "中国建设银行", "中国农业银行", "中国银行", "招商银行", "交通银行"));

        group(1, "会员交流群", 1, 1, 3, 4, 2).managers.add(3);
        Group g = groups.get(1);
        g.notice = "欢迎加入会员交流群，请文明发言。"; g.noticeBy = 1; g.noticeAt = now();
        group(2, "好物分享群", 3, 3, 1, 5);

        for (int pid : new int[]{1, 2, 3}) root.collects.add(new int[]{seq++, pid});
        Addr a = new Addr();
        a.id = seq++; a.def = true; a.consignee = "张三"; a.mobile = SEED_PHONE; a.area = "广东省-深圳市-南山区"; a.address = "科技园1号";
        root.addrs.add(a);
        String[] addr = {a.consignee, a.mobile, a.area, a.address};
        Order o = newOrder(users.get(3), 2, addr, items(1, 11, 1), "");
        paid(o); ship(o.id);
        o = newOrder(users.get(4), 2, addr, items(2, 21, 2), "");
        paid(o); ship(o.id); o.status = 4; o.sure = now();
        Cmt c = new Cmt();
        c.uid = 4; c.pid = 1; c.score = 5; c.at = now(); c.content = "杯子很保温，做工不错。"; c.sizeTitle = "红色 350ml"; c.imgs = new ArrayList<>();
        comments.add(c);
    }

    private List<Object[]> items(int pid, int sid, int n) {
        Product p = products.get(pid);
        List<Object[]> l = new ArrayList<>();
        l.add(new Object[]{p, p.size(String.valueOf(sid)), n});
        return l;
    }

    private void shop(int id, String title, String score, String summary) {
        Shop s = new Shop();
        s.id = id; s.title = title; s.img = pic("shop" + id); s.score = score; s.summary = summary;
        shops.put(id, s);
    }

    private Product product(int id, int type, int shop, int cate, String title, String... params) {
        Product p = new Product();
        p.id = id; p.type = type; p.shop = shop; p.cate = cate; p.title = title; p.pic = pic("p" + id);
        p.pics.add(p.pic); p.pics.add(pic("p" + id + "b"));
        for (int i = 0; i < params.length; i += 2) p.params.put(params[i], params[i + 1]);
        products.put(id, p);
        return p;
    }

    private void attr(Product p, String id, String title, String... vals) {
        Attr a = new Attr();
        a.id = id; a.title = title;
        for (int i = 0; i < vals.length; i += 2) a.vals.add(new String[]{vals[i], vals[i + 1]});
        p.attrs.add(a);
    }

    private void size(Product p, int id, String title, long price, int stock, String... binds) {
        Size s = new Size();
        s.id = id; s.title = title; s.price = price; s.stock = stock; s.img = binds.length > 0 ? pic("s" + id) : "";
        s.binds.addAll(Arrays.asList(binds));
        p.sizes.add(s);
    }

    private Group group(int id, String title, int master, int... members) {
        Group g = new Group();
        g.id = id; g.title = title; g.master = master; g.pic = pic("group" + id);
        for (int m : members) g.members.add(m);
        groups.put(id, g);
        im(g);
        return g;
    }

    /** Hands a group's members to the IM stand-in, as the app's server does with RongCloud. */
    static void im(Group g) { io.rong.imkit.RongIM.setGroupMembers(String.valueOf(g.id), g.members); }
}
