// Stands in for the backend's account side: SMS codes, login and register, profile, security, service, team, messages.
package backend;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import static backend.Backend.*;

final class Accounts {
    private Accounts() { }

    static Object call(Backend b, String path, Req r) {
        User u;
        switch (path) {
            case "common/sendMsg": {
                String phone = r.s("u_mobile");
                if (!PHONE.matcher(phone).matches()) throw new Fail("00001", "手机号格式不正确");
                Sms old = b.sms.get(phone);
                if (old != null && now() - old.at < MIN) throw new Fail("00002", "发送过于频繁，请稍后再试");
                if (r.s("type").equals("2") && b.byPhone(phone) == null) throw new Fail("00003", "该手机号尚未注册");
                Sms s = new Sms();
                s.code = String.format("%06d", b.rnd.nextInt(1000000)); s.at = now();
                b.sms.put(phone, s);
                // The code is only printed to standard output here, not sent to the phone as a
                // text message, so a caller or test reads it from the log or from lastSmsCode.
                System.out.println("[backend] SMS code for " + phone + ": " + s.code);
                return null;
            }
            case "common/validateMsg":
                b.checkCode(r.need("mobile"), r.need("msg"));
                return null;
            case "accountLogin": {
                String acc = r.need("account"), pass = r.need("pass");
                if (r.s("type").equals("1")) {
                    u = b.byPhone(acc);
                    if (u == null) throw new Fail("20002", "该手机号尚未注册");
                    b.checkCode(acc, pass);
                } else if (r.s("type").equals("2")) {
                    u = b.byName(acc);
                    if (u == null || u.pw.isEmpty() || !u.pw.equals(pass)) throw new Fail("20002", "账号或密码错误");
                } else throw r.bad("登录方式错误");
                return b.login(u, r);
            }
            case "register": {
                String phone = r.s("u_mobile"), type = r.s("type").isEmpty() ? "1" : r.s("type"), openid = r.s("openid");
                if (!PHONE.matcher(phone).matches()) throw new Fail("01000", "手机号格式不正确");
                if (!type.matches("[123]") || !type.equals("1") && openid.isEmpty()) throw r.bad("注册方式错误");
                try { b.checkCode(phone, r.need("msg")); } catch (Fail f) { throw new Fail("10001", f.getMessage()); } // the register screens toast 10001
                u = b.byPhone(phone);
                if (u != null && type.equals("1")) throw new Fail("10003", "该手机号已注册");
                if (u == null) {
                    User ref = b.byPhone(r.s("re_mobile"));
                    if (ref == null) throw new Fail("10002", "推荐人不存在");
                    u = b.newUser(phone, ref.id, r.s("nickname"), r.s("headimg"));
                }
                if (!type.equals("1")) b.openids.put(type + ":" + openid, u.id);
                return b.login(u, r);
            }
            case "authorizeLogin": {
                String type = r.s("type").equals("1") ? "2" : r.s("type").equals("2") ? "3" : null;
                if (type == null) throw r.bad("登录方式错误");
                Integer id = b.openids.get(type + ":" + r.need("openid"));
                if (id == null) throw new Fail("20003", "该账号尚未绑定手机号");
                return b.login(b.users.get(id), r);
            }
            case "resetPassword":
                u = b.byPhone(r.need("mobile"));
                if (u == null) throw r.bad("该手机号尚未注册");
                b.checkCode(u.mobile, r.need("msg"));
                u.pw = newPw(r);
                return null;
            case "account/logout":
                r.user().token = null;
                return null;
            case "common/checkEnv":
                return o("server_time", time(now()));
            case "user/info": {
                u = r.user();
                b.sweep();
                User ref = b.users.get(u.ref);
                int[] c = new int[4];
                for (Order o : b.orders.values())
                    if (o.uid == u.id && !o.deleted && o.cancel == 1 && o.status <= 4) c[o.status - 1]++;
                List<Integer> team = team(b, u, false);
                return o("headimg", b.img(u.headimg), "nickname", u.nickname, "user_name", u.userName, "mobile_phone", u.mobile,
                        "birthday", u.birthday, "sex", u.sex, "has_invite", ref == null ? 0 : 1, "invite_name", ref == null ? "" : ref.nickname,
                        "degree", DEGREES[u.roleRank], "order_counts", o("waitPay_num", c[0], "waitSend_num", c[1], "waitSure_num", c[2], "waitComment_num", c[3]),
                        "total_t_score", m(u.t), "total_m_score", m(u.mTotal()), "useable_consume_score", m(u.consume),
                        "useable_coupon_score", m(u.coupon), "gold_pool", m(u.gold), "tp_num", m(Wallet.perf(b, team, 0, Long.MAX_VALUE)));
            }
            case "user/modifyInfo": {
                u = r.user();
                String info = r.s("info");
                switch (r.s("type")) {
                    case "1": u.headimg = r.need("info"); return b.img(info);
                    case "2": u.birthday = r.need("info"); return null;
                    case "3": if (!info.matches("[012]")) throw r.bad("性别错误"); u.sex = Integer.parseInt(info); return null;
                    case "4": if (info.isEmpty() || info.length() > 20) throw r.bad("昵称长度为1到20个字"); u.nickname = info; return null;
                    default: throw r.bad("修改类型错误");
                }
            }
            case "user/rebindMobile": {
                u = r.user();
                String phone = r.s("mobile");
                if (!r.s("oldmobile").equals(u.mobile)) throw new Fail("10002", "原手机号不正确");
                if (!PHONE.matcher(phone).matches() || b.byPhone(phone) != null) throw new Fail("10002", "新手机号格式错误或已被绑定");
                b.checkCode(phone, r.need("msg"));
                u.mobile = phone;
                return null;
            }
            case "account/checkAccount":
                u = r.user();
                return o("hasPassword", f(!u.pw.isEmpty()), "hasPayPassword", f(!u.payPw.isEmpty()), "hasBank", f(u.bank != null), "hasAliAccount", f(u.ali != null));
            case "account/setPassword":
                u = r.user();
                if (r.s("type").equals("1")) u.pw = newPw(r);
                else if (r.s("type").equals("2")) u.payPw = newPw(r);
                else throw r.bad("密码类型错误");
                return null;
            case "account/modifyPassword": {
                u = r.user();
                boolean login = r.s("type").equals("1");
                String old = login ? u.pw : u.payPw;
                if (!login && !r.s("type").equals("2")) throw r.bad("密码类型错误");
                if (old.isEmpty() || !old.equals(r.s("oldpassword"))) throw new Fail("40001", "原密码错误");
                if (login) u.pw = newPw(r); else u.payPw = newPw(r);
                return null;
            }
            case "account/resetPassword":
                u = r.user();
                if (!r.s("mobile").equals(u.mobile)) throw r.bad("手机号与绑定手机号不一致");
                b.checkCode(u.mobile, r.need("msg"));
                u.payPw = newPw(r);
                return null;
            case "account/checkAuthenticate":
                certified(r.user());
                return null;
            case "account/doAuthentic": {
                u = r.user();
                String card = r.s("card").toUpperCase();
                if (u.cert != 0) throw new Fail("40030", u.cert == 2 ? "您已通过实名认证" : "认证资料正在审核中");
                if (r.s("real_name").isEmpty() || !idCard(card) || r.s("face_card").isEmpty() || r.s("back_card").isEmpty())
                    throw new Fail("40030", "认证资料不完整或身份证号码错误");
                u.realName = r.s("real_name"); u.card = card; u.faceCard = r.s("face_card"); u.backCard = r.s("back_card");
                u.cert = 1; u.certAt = now();
                return null;
            }
            case "account/info":
                u = r.user();
                if (r.s("type").equals("1")) {
                    Map<String, String> k = u.bank;
                    return k != null ? k : o("bank_name", "", "account", "", "owner_name", "", "branch", "", "city", "");
                }
                return o("ac_account", u.ali == null ? "" : u.ali.get("account"), "ac_owner", u.ali == null ? "" : u.ali.get("owner"));
            case "account/bindBank": {
                u = r.user();
                certified(u);
                Map<String, String> k = new java.util.LinkedHashMap<>();
                for (String f : new String[]{"bank_name", "account", "owner_name", "branch", "city"}) k.put(f, r.need(f));
                if (!k.get("account").matches("\\d{12,19}")) throw r.bad("银行卡号格式错误");
                u.bank = k;
                return null;
            }
            case "account/untieBank":
                u = r.user();
                if (u.bank == null) throw r.bad("尚未绑定银行卡");
                b.payPw(u, r.s("pay_password"));
                u.bank = null;
                return null;
            case "account/bindAliAccount": {
                u = r.user();
                certified(u);
                Map<String, String> k = new java.util.LinkedHashMap<>();
                k.put("account", r.need("account")); k.put("owner", r.need("owner"));
                u.ali = k;
                return null;
            }
            case "account/getBankList":
                return b.bankList;
            case "account/doFeedBack":
                u = r.user();
                b.feedback.add(o("user_id", u.id, "content", r.need("content"), "imgs", list(r, "imgs"), "time", time(now())));
                return null;
            case "user/shareUrl":
                return o("url", b.url() + "/api/common/getProtocol?re_mobile=" + r.user().mobile);
            case "common/getProtocol":
                return new Html("<h3>用户注册协议</h3><p>注册即表示您同意遵守本平台的各项规则。</p>"
                        + (r.s("re_mobile").isEmpty() ? "" : "<p>推荐人：" + r.s("re_mobile") + "</p>"));
            case "user/getCustomService": {
                r.user();
                List<Integer> ids = b.service.get(r.s("type").isEmpty() ? "4" : r.s("type"));
                if (ids == null || ids.isEmpty()) throw new Fail("20005", "暂无客服在线");
                return ids.get(b.serviceTurn++ % ids.size());
            }
            case "getUserOrGroup":
                if (r.s("type").equals("2")) {
                    Group g = b.groups.get(num(r.s("id")));
                    if (g == null) throw r.bad("群组不存在");
                    return o("name", g.title, "img", b.img(g.pic), "totalNum", g.members.size());
                } else {
                    User x = b.users.get(num(r.s("id")));
                    if (x == null) throw r.bad("用户不存在");
                    return o("name", x.nickname, "img", b.img(x.headimg));
                }
            case "tool/assumeRole": {
                // The key id, secret and token are random hex made here and kept in vouchers, and
                // endPoint is this server's own URL. Aliyun STS AssumeRole, by contrast, issues
                // the credentials from Alibaba Cloud for use against a real OSS endpoint.
                String id = "STS." + b.hex(8), secret = b.hex(16), token = b.hex(24);
                long exp = now() + 60 * MIN;
                b.vouchers.put(id, new String[]{secret, token, String.valueOf(exp)});
                java.text.SimpleDateFormat iso = new java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
                iso.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
                return o("AccessKeyId", id, "AccessKeySecret", secret, "SecurityToken", token, "Expiration", iso.format(new java.util.Date(exp)),
                        "endPoint", b.url(), "bucket", BUCKET);
            }
            case "user/person/notification_status":
                u = r.user();
                u.notify = !r.s("status").equals("0");
                return o("status", f(u.notify));
            case "message/checkNew": {
                u = r.user();
                boolean unread = false;
                for (Msg x : u.msgs) unread |= !x.read;
                return o("hasNew", f(unread));
            }
            case "message/list": {
                u = r.user();
                List<Msg> all = new ArrayList<>(u.msgs);
                Collections.reverse(all);
                List<Object> rows = new ArrayList<>();
                for (Msg x : page(all, r.page(), 4)) {
                    x.read = true;
                    rows.add(o("m_id", String.valueOf(x.id), "m_title", x.title, "m_content", x.content, "m_gmt_create", time(x.at),
                            "m_img", b.img(x.img), "m_type", x.type, "m_web", x.web, "o_id", x.oid));
                }
                return rows;
            }
            case "message/delete": {
                u = r.user();
                int id = r.i("m_id");
                for (Msg x : u.msgs) if (x.id == id) { u.msgs.remove(x); return null; }
                throw r.bad("消息不存在");
            }
            case "message/detail": {
                int id = num(r.s("m_id"));
                for (User x : b.users.values()) for (Msg y : x.msgs) if (y.id == id) return new Html("<h3>" + y.title + "</h3><p>" + time(y.at) + "</p><p>" + y.content + "</p>");
                return new Html("<p>消息不存在</p>");
            }
            case "teamnumber/detail": {
                u = r.user();
                int direct = team(b, u, true).size(), all = team(b, u, false).size() - 1;
                return o("headimg", b.img(u.headimg), "user_name", u.userName, "real_name", u.cert == 2 ? u.realName : "",
                        "team_number", all, "direct_num", direct, "indirect_num", all - direct);
            }
            case "teamnumber/directDetail": {
                u = r.user();
                List<Object> rows = new ArrayList<>();
                for (int id : page(team(b, u, true), r.page(), 16)) {
                    User x = b.users.get(id);
                    int direct = team(b, x, true).size(), all = team(b, x, false).size() - 1;
                    rows.add(o("m_id", String.valueOf(x.id), "user_name", x.userName, "real_name", x.cert == 2 ? x.realName : "", "m_mobile", x.mobile,
                            "direct_num", String.valueOf(direct), "m_jiantui", String.valueOf(all - direct), "team_number", String.valueOf(all)));
                }
                return rows;
            }
            default:
                return NONE;
        }
    }

    private static String newPw(Req r) {
        String p = r.need("password");
        if (!p.equals(r.s("repassword"))) throw r.bad("两次输入的密码不一致");
        return p;
    }

    /** Submitted verifications are approved after a one-second review. */
    static void certified(User u) {
        if (u.cert == 1 && now() - u.certAt >= 1000) u.cert = 2;
        if (u.cert == 1) throw new Fail("10005", "实名认证审核中");
        if (u.cert != 2) throw new Fail("40011", "请先完成实名认证");
    }

    private static boolean idCard(String c) {
        if (!c.matches("\\d{17}[0-9X]")) return false;
        int[] w = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) sum += (c.charAt(i) - '0') * w[i];
        return "10X98765432".charAt(sum % 11) == c.charAt(17);
    }

    /** Direct referrals, or the whole team including the user. */
    static List<Integer> team(Backend b, User u, boolean directOnly) {
        List<Integer> l = new ArrayList<>();
        if (!directOnly) l.add(u.id);
        for (User x : b.users.values()) if (x.ref == u.id) { if (directOnly) l.add(x.id); else l.addAll(team(b, x, false)); }
        return l;
    }
}
