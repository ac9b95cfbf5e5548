// Stands in for the backend's shop side: catalog, cart, addresses, collections, orders, payment and comments.
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static backend.Backend.*;

/**
 * Routes each shop request path through one switch over the Backend's in-memory state: catalog and
 * search listings built by onSale and paged by page, product detail, size and comment views, the
 * current user's cart, addresses and collections, and order placement, payment and after-sale
 * steps. Writing cases change lists on User, Order or Backend in place and take new ids from
 * b.seq. Ordered goods pass through items, which matches the product type and keeps each size's
 * summed quantity within stock. Order lookups run b.sweep first and reject orders of another user,
 * deleted ones and those with cancel 2. Failures throw Fail or r.bad, and an unknown path returns
 * NONE.
 */
final class Shopping {
    private Shopping() { }

    static Object call(Backend b, String path, Req r) {
        User u;
        Order o;
        switch (path) {
            case "home": {
                List<Product> cash = onSale(b, 2, 0, 0, "");
                List<Object> upright = new ArrayList<>(), transverse = new ArrayList<>();
                for (Product p : cash.subList(0, Math.min(3, cash.size()))) upright.add(o("p_id", String.valueOf(p.id), "p_list_pic", b.img(p.pic)));
                for (Product p : cash) transverse.add(good(b, p));
                List<Object> outer = new ArrayList<>();
                for (Object[] x : b.outer) outer.add(o("outer_title", x[1], "outer_img", b.img((String) x[0]), "outer_url", b.url() + x[2]));
                return o("carousel", banners(b, b.banners), "outer", outer, "upright", upright, "transverse", transverse,
                        "boutique", goods(b, page(cash, r.page(), 3)), "showsale", "1");
            }
            case "product/list":
                return o("carousel", banners(b, b.yiyeBanners), "product",
                        goods(b, page(onSale(b, r.s("type").equals("1") ? 1 : 2, num(r.s("cate_id")), 0, ""), r.page(), 4)), "showsale", "1");
            case "home/doSearch":
                return o("product", goods(b, page(onSale(b, 0, 0, num(r.s("shop_id")), r.s("match")), r.page(), 5)), "showsale", "1");
            case "home/searchList": {
                List<Object> rows = new ArrayList<>();
                List<String> words = b.hotWords.get(r.s("type"));
                if (words != null) for (int i = 0; i < words.size(); i++) rows.add(o("sk_id", String.valueOf(i + 1), "sk_title", words.get(i)));
                return rows;
            }
            case "product/detail": {
                Product p = onSaleProduct(b, r.s("p_id"));
                User viewer = b.users.get(num(r.s("user_id")));
                boolean collected = false;
                if (viewer != null) for (int[] c : viewer.collects) collected |= c[1] == p.id;
                Map<String, Object> cmt = new LinkedHashMap<>();
                for (Cmt c : b.comments) if (c.pid == p.id) cmt = comment(b, c);
                Shop s = b.shops.get(p.shop);
                return o("p_id", p.id, "shop_id", p.shop, "p_type", p.type, "p_title", p.title, "p_list_pic", b.img(p.pic), "p_detail_pic", b.imgs(p.pics),
                        "p_t_score", p.type == 2 ? range(p) : "0.00", "p_ticket_score", p.type == 1 ? range(p) : "0.00", "p_sold_num", p.sold,
                        "showsale", "1", "is_size", p.attrs.isEmpty() ? 0 : 1, "is_collected", f(collected), "comment", cmt,
                        "shop", Collections.singletonList(o("shop_id", String.valueOf(s.id), "shop_title", s.title, "shop_img", b.img(s.img),
                                "shop_score", s.score, "shop_summary", s.summary, "is_shop", "1")));
            }
            case "product/showSize": {
                Product p = onSaleProduct(b, r.s("p_id"));
                List<Object> shows = new ArrayList<>(), sizes = new ArrayList<>();
                for (Attr a : p.attrs) {
                    List<Object> vals = new ArrayList<>();
                    for (String[] v : a.vals) vals.add(o("attr_val_id", v[0], "attr_val_name", v[1], "bind_id", v[0]));
                    shows.add(o("attr_id", a.id, "attr_title", a.title, "portoties", vals));
                }
                for (Size s : p.sizes)
                    sizes.add(o("size_id", String.valueOf(s.id), "size_title", s.title, "size_t_score", m(p.type == 2 ? s.price : 0),
                            "size_ticket_score", m(p.type == 1 ? s.price : 0), "size_stock", String.valueOf(s.stock),
                            "size_img", b.img(s.img.isEmpty() ? p.pic : s.img), "size_portoties", s.binds));
                return o("shows", shows, "sizes", sizes);
            }
            case "product/parameters":
                return onSaleProduct(b, r.s("p_id")).params;
            case "product/detailView": {
                Product p = b.product(r.s("p_id"));
                if (p == null) return new Html("<p>商品不存在</p>");
                StringBuilder h = new StringBuilder("<h3>" + p.title + "</h3>");
                for (String k : p.pics) h.append("<img width=\"100%\" src=\"").append(b.img(k)).append("\"/>");
                for (Map.Entry<String, String> e : p.params.entrySet()) h.append("<p>").append(e.getKey()).append("：").append(e.getValue()).append("</p>");
                return new Html(h.toString());
            }
            case "comment/list": {
                List<Object> rows = new ArrayList<>();
                int pid = num(r.s("p_id"));
                for (Cmt c : b.comments) if (c.pid == pid) rows.add(0, comment(b, c));
                return page(rows, r.page(), 5);
            }
            case "cart/add": {
                u = r.user();
                Product p = onSaleProduct(b, r.s("p_id"));
                if (p.type != 2) throw new Fail("30003", "该商品不能加入购物车");
                Size s = p.size(r.s("size_id"));
                if (s == null) throw new Fail("30003", "请选择商品规格");
                int n = r.i("number");
                Cart c = null;
                for (Cart x : u.cart) if (x.pid == p.id && x.sid == s.id) c = x;
                int total = (c == null ? 0 : c.num) + n;
                if (n < 1 || total > s.stock) throw new Fail("30003", "库存不足");
                if (c == null) {
                    c = new Cart();
                    c.id = b.seq++; c.pid = p.id; c.sid = s.id;
                    u.cart.add(c);
                }
                c.num = total;
                return null;
            }
            case "cart/list": {
                u = r.user();
                List<Object> groups = new ArrayList<>();
                if (r.page() > 0) return groups;
                Map<Integer, List<Object>> byShop = new LinkedHashMap<>();
                List<Object> invalid = new ArrayList<>();
                for (Cart c : u.cart) {
                    Product p = b.products.get(c.pid);
                    Size s = p.size(String.valueOf(c.sid));
                    boolean useful = p.onSale && s.stock > 0;
                    Map<String, Object> row = o("cart_id", String.valueOf(c.id), "p_id", String.valueOf(p.id), "size_id", String.valueOf(s.id),
                            "p_list_pic", b.img(s.img.isEmpty() ? p.pic : s.img), "p_title", p.title, "size_title", s.title, "p_t_score", m(s.price),
                            "cart_num", String.valueOf(c.num), "useful", f(useful), "p_type", String.valueOf(p.type));
                    if (!useful) invalid.add(row);
                    else {
                        if (!byShop.containsKey(p.shop)) byShop.put(p.shop, new ArrayList<>());
                        byShop.get(p.shop).add(row);
                    }
                }
                for (Map.Entry<Integer, List<Object>> e : byShop.entrySet()) {
                    Shop s = b.shops.get(e.getKey());
                    groups.add(o("shop", o("shop_id", String.valueOf(s.id), "shop_title", s.title, "shop_img", b.img(s.img), "is_shop", "1"), "products", e.getValue()));
                }
                if (!invalid.isEmpty()) groups.add(o("shop", o("shop_id", "0", "shop_title", "失效商品", "shop_img", "", "is_shop", "0"), "products", invalid));
                return groups;
            }
            case "cart/edit": {
                u = r.user();
                int id = r.i("cart_id"), n = r.i("number");
                for (Cart c : u.cart)
                    if (c.id == id) {
                        if (n < 1) throw r.bad("数量错误");
                        if (n > b.products.get(c.pid).size(String.valueOf(c.sid)).stock) throw new Fail("30003", "库存不足");
                        c.num = n;
                        return null;
                    }
                throw r.bad("购物车商品不存在");
            }
            case "cart/delete": {
                u = r.user();
                List<String> ids = list(r, "ids");
                for (Iterator<Cart> it = u.cart.iterator(); it.hasNext(); ) if (ids.contains(String.valueOf(it.next().id))) it.remove();
                return null;
            }
            case "address/list": {
                u = r.user();
                List<Object> rows = new ArrayList<>();
                for (Addr a : u.addrs)
                    rows.add(o("address_id", a.id, "consignee", a.consignee, "mobile", a.mobile, "area", a.area, "address", a.address, "address_default", f(a.def)));
                return rows;
            }
            case "address/add": {
                u = r.user();
                Addr a = new Addr();
                a.id = b.seq++;
                fill(a, r);
                u.addrs.add(a);
                if (r.s("default").equals("1") || u.addrs.size() == 1) setDefault(u, a);
                return null;
            }
            case "address/edit": {
                Addr a = addr(r);
                fill(a, r);
                if (r.s("default").equals("1")) setDefault(r.u, a);
                return null;
            }
            case "address/setDefault":
                setDefault(r.user(), addr(r));
                return null;
            case "address/delete": {
                Addr a = addr(r);
                r.u.addrs.remove(a);
                if (a.def && !r.u.addrs.isEmpty()) setDefault(r.u, r.u.addrs.get(0));
                return null;
            }
            case "address/getDefault":
                for (Addr a : r.user().addrs)
                    if (a.def) return o("address_id", a.id, "consignee", a.consignee, "mobile", a.mobile, "area", a.area, "address", a.address);
                return o();
            case "collection/collection_list": {
                u = r.user();
                List<Object> rows = new ArrayList<>();
                for (int[] c : u.collects) {
                    Product p = b.products.get(c[1]);
                    Shop s = b.shops.get(p.shop);
                    String price = m(p.sizes.get(0).price);
                    rows.add(0, o("co_id", String.valueOf(c[0]), "u_id", String.valueOf(u.id), "p_id", String.valueOf(p.id), "p_title", p.title,
                            "p_list_pic", b.img(p.pic), "p_type", String.valueOf(p.type), "p_price_coupon", p.type == 1 ? price : "0.00",
                            "p_price_t", p.type == 2 ? price : "0.00", "p_price_xiao", "0.00", "p_price_mei", "0.00", "p_sales", String.valueOf(p.sold),
                            "co_useful", f(p.onSale), "shop_id", String.valueOf(s.id), "shop_title", s.title, "shop_img", b.img(s.img),
                            "shop_score", s.score, "shop_summary", s.summary));
                }
                return page(rows, r.page(), 6);
            }
            case "collection/delete_collection": {
                u = r.user();
                List<String> ids = list(r, "ids");
                for (Iterator<int[]> it = u.collects.iterator(); it.hasNext(); ) {
                    int[] c = it.next();
                    if (ids.contains(String.valueOf(c[0])) || ids.contains(String.valueOf(b.products.get(c[1]).shop))) it.remove();
                }
                return null;
            }
            case "collection/deal_collection": {
                u = r.user();
                Product p = onSaleProduct(b, r.s("p_id"));
                for (int[] c : u.collects) if (c[1] == p.id) { u.collects.remove(c); return o("is_collected", "0"); }
                u.collects.add(new int[]{b.seq++, p.id});
                return o("is_collected", "1");
            }
            case "order/checkDiscount": {
                u = r.user();
                long money = 0;
                for (Object[] it : items(b, r, json(r, "goods"), 2)) money += ((Size) it[1]).price * (Integer) it[2];
                return o("surplus", u.gems, "equal", m(Math.min(u.gems, money / 100) * 100), "has", f(u.gems == 0));
            }
            case "order/doOrder": {
                u = r.user();
                b.sweep();
                o = b.newOrder(u, 2, address(r), items(b, r, json(r, "goods"), 2), r.s("remarks"));
                if (r.s("discount").equals("1")) {
                    o.gemsUsed = (int) Math.min(u.gems, o.money / 100);
                    u.gems -= o.gemsUsed; o.discount = o.gemsUsed * 100L; o.real = o.money - o.discount;
                }
                return o("order_id", o.id);
            }
            case "order/doYOrder": {
                u = r.user();
                List<Object[]> items = items(b, r, json(r, "goods"), 1);
                long price = ((Size) items.get(0)[1]).price * (Integer) items.get(0)[2];
                b.payPw(u, r.s("password"));
                if (u.coupon < price) throw new Fail("40003", "优惠券余额不足");
                String[] addr = address(r);
                o = b.newOrder(u, 1, addr, items, r.s("remarks"));
                u.coupon -= price;
                b.log(u, 7, -price, "兑换商品", "订单" + o.sn);
                b.paid(o);
                return o("order_id", o.id);
            }
            case "order/readyToPay":
                o = order(b, r);
                return o("money", m(o.real), "expire_time", time(o.expire), "t_score", m(r.u.t), "payable", f(r.u.t >= o.real),
                        "tpay_show", "1", "alipay_show", "1", "wxpay_show", "1");
            case "order/yuePay":
                o = payable(b, r);
                b.payPw(r.u, r.s("password"));
                if (r.u.t < o.real) throw new Fail("40003", "余额不足");
                r.u.t -= o.real;
                b.log(r.u, 2, -o.real, "购物消费", "订单" + o.sn);
                b.paid(o);
                return null;
            case "order/onlinePay": {
                o = payable(b, r);
                String type = r.s("type"), nonce = b.hex(8), ts = String.valueOf(now() / 1000);
                if (type.equals("1")) {
                    o.payIntent = "alipay";
                    String biz = "app_id=2016000000000000&biz_content={\"out_trade_no\":\"" + o.sn + "\",\"total_amount\":\"" + m(o.real) + "\"}&timestamp=" + ts;
                    return o("sign", biz + "&sign=" + md5(biz));
                }
                if (!type.equals("2")) throw r.bad("支付方式错误");
                o.payIntent = "wxpay";
                String prepay = "wx" + ts + o.id;
                return o("return_code", "SUCCESS", "return_msg", "OK", "appid", "wx0000000000000000", "mch_id", "1000000000",
                        "prepay_id", prepay, "nonce_str", nonce, "timestamp", ts, "sign", md5(prepay + nonce + ts).toUpperCase());
            }
            case "order/checkOrderPay":
                o = order(b, r);
                if (o.status < 2 || o.cancel != 1) throw new Fail("60002", "订单尚未支付");
                return null;
            case "order/list": {
                u = r.user();
                b.sweep();
                String pos = r.s("pos"), type = r.s("type");
                if (pos.isEmpty()) pos = u.lastPos.containsKey(type) ? u.lastPos.get(type) : "2";
                else if (r.page() == 0) u.lastPos.put(type, pos);
                int status = pos.equals("1") && type.equals("1") ? 0 : num(type);
                List<Object> rows = new ArrayList<>();
                for (Order x : b.orders.values())
                    if (x.uid == u.id && !x.deleted && x.cancel != 2 && x.type == (pos.equals("1") ? 1 : 2)
                            && (status <= 0 || x.status == status && (status != 1 || x.cancel == 1)))
                        rows.add(0, o("order_id", x.id, "order_sn", x.sn, "order_type", x.type, "order_money", m(x.real), "order_status", String.valueOf(x.status),
                                "order_cancel", String.valueOf(x.cancel), "order_goods", ods(b, x)));
                return page(rows, r.page(), 2);
            }
            case "order/detail":
                o = order(b, r);
                return o("order_id", o.id, "user_id", String.valueOf(o.uid), "order_status", o.status, "order_cancel", o.cancel, "order_type", o.type,
                        "order_sn", o.sn, "consignee", o.consignee, "mobile", o.mobile, "area", o.area, "address", o.address, "order_goods", ods(b, o),
                        "order_money", m(o.money), "order_discount", m(o.discount), "real_money", m(o.real), "order_remarks", o.remarks,
                        "order_gmt_create", time(o.created), "order_gmt_pay", time(o.paid), "order_gmt_send", time(o.sent), "order_gmt_sure", time(o.sure),
                        "order_gmt_expire", String.valueOf(o.expire / 1000), "order_auto_sure", String.valueOf(o.autoSure / 1000));
            case "order/deal": {
                o = order(b, r);
                String type = r.s("type");
                if (type.equals("1") && o.status == 1 && o.cancel == 1) { o.cancel = 2; b.release(o); }
                else if (type.equals("2") && (o.status == 1 && o.cancel == 3 || o.status >= 4)) o.deleted = true;
                else if (type.equals("3") && o.status == 3) { o.status = 4; o.sure = now(); }
                else throw new Fail("60003", "订单当前状态不能进行此操作");
                return null;
            }
            case "comment/doComment": {
                o = order(b, r);
                if (o.status != 4) throw new Fail("30006", "该订单当前不能评价");
                Od d = null;
                for (Od x : o.goods) if (x.id == num(r.s("od_id"))) d = x;
                if (d == null || d.commented) throw new Fail("30006", "该商品不存在或已评价");
                if (r.s("content").isEmpty()) throw new Fail("30006", "请填写评价内容");
                for (String k : new String[]{"outlook_score", "service_score", "shipp_score"})
                    if (!r.s(k).matches("[1-5]")) throw new Fail("30006", "请为商品评分");
                Cmt c = new Cmt();
                c.uid = r.u.id; c.pid = d.pid; c.score = Integer.parseInt(r.s("outlook_score")); c.at = now();
                c.content = r.s("content"); c.sizeTitle = d.sizeTitle; c.imgs = list(r, "imgs");
                b.comments.add(c);
                d.commented = true;
                boolean all = true;
                for (Od x : o.goods) all &= x.commented;
                if (all) o.status = 5;
                return null;
            }
            default:
                return NONE;
        }
    }

    /** On-sale goods of a type (0 = any), category and shop (0 = any), whose title contains match. */
    private static List<Product> onSale(Backend b, int type, int cate, int shop, String match) {
        List<Product> l = new ArrayList<>();
        for (Product p : b.products.values())
            if (p.onSale && (type == 0 || p.type == type) && (cate <= 0 || p.cate == cate) && (shop <= 0 || p.shop == shop)
                    && p.title.toLowerCase().contains(match.toLowerCase())) l.add(p);
        return l;
    }

    private static Product onSaleProduct(Backend b, String id) {
        Product p = b.product(id);
        if (p == null || !p.onSale) throw new Fail("30001", "商品不存在或已下架");
        return p;
    }

    private static String range(Product p) {
        long lo = Long.MAX_VALUE, hi = 0;
        for (Size s : p.sizes) { lo = Math.min(lo, s.price); hi = Math.max(hi, s.price); }
        return lo == hi ? m(lo) : m(lo) + "-" + m(hi);
    }

    private static Map<String, Object> good(Backend b, Product p) {
        return o("p_id", String.valueOf(p.id), "p_type", String.valueOf(p.type), "p_list_pic", b.img(p.pic), "p_title", p.title,
                p.type == 2 ? "p_t_score" : "p_ticket_score", m(p.sizes.get(0).price), "p_sold_num", String.valueOf(p.sold));
    }

    private static List<Object> goods(Backend b, List<Product> ps) {
        List<Object> l = new ArrayList<>();
        for (Product p : ps) l.add(good(b, p));
        return l;
    }

    private static List<Object> banners(Backend b, List<Object[]> src) {
        List<Object> l = new ArrayList<>();
        for (Object[] x : src) {
            String item = (String) x[2];
            l.add(o("img", b.img((String) x[0]), "type", x[1], "itemid", item.startsWith("/") ? b.url() + item : item));
        }
        return l;
    }

    private static Map<String, Object> comment(Backend b, Cmt c) {
        User x = b.users.get(c.uid);
        return o("user_id", String.valueOf(x.id), "user_name", x.nickname, "headimg", b.img(x.headimg), "cmt_content", c.content,
                "cmt_imgs", b.imgs(c.imgs), "cmt_gmt_create", time(c.at), "cmt_score", c.score + ".0", "cmt_size", c.sizeTitle);
    }

    private static void fill(Addr a, Req r) {
        String area = r.need("area");
        if (area.split("-").length < 3) throw r.bad("请选择所在地区");
        if (!PHONE.matcher(r.s("mobile")).matches()) throw r.bad("手机号格式不正确");
        a.area = area; a.address = r.need("detail"); a.consignee = r.need("contact"); a.mobile = r.s("mobile");
    }

    private static void setDefault(User u, Addr a) { for (Addr x : u.addrs) x.def = x == a; }

    private static Addr addr(Req r) {
        int id = num(r.s("id"));
        for (Addr a : r.user().addrs) if (a.id == id) return a;
        throw r.bad("地址不存在");
    }

    private static String[] address(Req r) {
        String[] a = {r.s("consignee"), r.s("mobile"), r.s("area"), r.s("address")};
        for (String x : a) if (x.isEmpty()) throw r.bad("请选择收货地址");
        return a;
    }

    /** Goods of an order request: an array (or one object) of {p_id, size_id, od_num}, checked against sale and stock. */
    private static List<Object[]> items(Backend b, Req r, JsonElement goods, int type) {
        List<JsonElement> l = new ArrayList<>();
        if (goods.isJsonObject()) l.add(goods);
        else if (goods.isJsonArray()) for (JsonElement e : goods.getAsJsonArray()) l.add(e);
        if (l.isEmpty() || type == 1 && l.size() != 1) throw r.bad("请选择商品");
        List<Object[]> items = new ArrayList<>();
        Map<Size, Integer> want = new LinkedHashMap<>();
        for (JsonElement e : l) {
            if (!e.isJsonObject()) throw r.bad("商品格式错误");
            JsonObject g = e.getAsJsonObject();
            Product p = onSaleProduct(b, str(g, "p_id"));
            if (p.type != type) throw new Fail("30001", "商品类型不符");
            Size s = p.size(str(g, "size_id"));
            int n = num(str(g, "od_num"));
            if (s == null || n < 1) throw new Fail("30003", "请选择商品规格和数量");
            want.put(s, (want.containsKey(s) ? want.get(s) : 0) + n);
            if (want.get(s) > s.stock) throw new Fail("30003", p.title + "库存不足");
            items.add(new Object[]{p, s, n});
        }
        return items;
    }

    private static String str(JsonObject g, String k) { return g.has(k) && !g.get(k).isJsonNull() ? g.get(k).getAsString() : ""; }

    private static Order order(Backend b, Req r) {
        User u = r.user();
        b.sweep();
        Order o = b.orders.get(num(r.s("order_id")));
        if (o == null || o.uid != u.id || o.deleted || o.cancel == 2) throw new Fail("30007", "订单不存在");
        return o;
    }

    private static Order payable(Backend b, Req r) {
        Order o = order(b, r);
        if (o.status != 1 || o.cancel != 1) throw new Fail("60001", "订单已失效或已支付");
        return o;
    }

    private static List<Object> ods(Backend b, Order o) {
        List<Object> l = new ArrayList<>();
        for (Od d : o.goods)
            l.add(o("od_id", d.id, "p_id", String.valueOf(d.pid), "size_id", String.valueOf(d.sid), "p_img", b.img(d.img), "p_title", d.title,
                    "size_title", d.sizeTitle, "od_price", m(d.price), "od_num", d.num, "is_comment", d.commented ? 1 : 0, "order_type", o.type));
        return l;
    }
}
