// Stands in for the backend's chat-group side: groups, members (kept in step with the IM's groups), managers, bans,
// notices, and red packets.
package backend;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static backend.Backend.*;

final class Groups {
    private Groups() { }

    static Object call(Backend b, String path, Req r) {
        Group g;
        User u;
        switch (path) {
            case "groupInfo": {
                g = group(b, r);
                List<Object> users = new ArrayList<>();
                for (int id : g.members) users.add(member(b, g, id));
                return o("base", o("gc_id", String.valueOf(g.id), "master_id", g.master, "gc_pic", b.img(g.pic), "gc_title", g.title,
                        "notice", g.notice == null ? "" : g.notice), "users", users, "total", g.members.size(), "role", role(g, r.u.id));
            }
            case "groupUserList": {
                g = group(b, r);
                List<Object> managers = new ArrayList<>(), users = new ArrayList<>();
                managers.add(member(b, g, g.master));
                for (int id : g.managers) managers.add(member(b, g, id));
                for (int id : g.members) if (role(g, id) == 3) users.add(member(b, g, id));
                return o("base", o("gc_id", String.valueOf(g.id), "master_id", g.master, "gc_status", g.status), "managers", managers, "users", users);
            }
            case "groupUserSearch": {
                g = group(b, r);
                String match = r.need("match");
                for (int id : g.members) {
                    User x = b.users.get(id);
                    if (x.nickname.contains(match) || x.userName.equals(match))
                        return o("user_id", x.id, "headimg", b.img(x.headimg), "user_name", x.userName, "nickname", x.nickname,
                                "is_gag", f(g.gag.contains(x.id)), "role", role(g, x.id));
                }
                return o();
            }
            case "searchUser": {
                group(b, r);
                User x = b.byName(r.need("match"));
                return x == null ? o() : o("user_id", x.id, "headimg", b.img(x.headimg), "user_name", x.userName, "mobile_phone", x.mobile, "nickname", x.nickname);
            }
            case "groupJoin": {
                g = group(b, r);
                User x = b.users.get(num(r.s("add_uid")));
                if (x == null) throw new Fail("40004", "用户不存在");
                if (g.members.contains(x.id)) throw new Fail("50001", "该用户已在群中");
                g.members.add(x.id);
                im(g);
                return null;
            }
            case "groupQuit":
            case "groupLeave": {
                g = group(b, r);
                if (r.s("delete_uids").isEmpty()) {
                    if (r.u.id == g.master) throw new Fail("50005", "群主不能退出群聊");
                    remove(g, r.u.id);
                    return null;
                }
                manager(g, r);
                List<Integer> ids = new ArrayList<>();
                for (String s : list(r, "delete_uids")) ids.add(num(s));
                for (int id : ids)
                    if (id == g.master || role(g, r.u.id) == 2 && g.managers.contains(id)) throw new Fail("50006", "没有权限移除该成员");
                for (int id : ids) remove(g, id);
                return null;
            }
            case "dealManager": {
                g = group(b, r);
                if (r.u.id != g.master) throw new Fail("50006", "只有群主可以设置管理员");
                Integer id = target(g, r, "other_uid");
                if (!g.managers.remove(id)) g.managers.add(id);
                return null;
            }
            case "groupBanAdd":
            case "groupBanRollback":
                g = group(b, r);
                manager(g, r);
                g.status = path.equals("groupBanAdd") ? 2 : 1;
                return null;
            case "groupUserGagAdd":
            case "groupUserGagRollback": {
                g = group(b, r);
                manager(g, r);
                Integer id = target(g, r, "gag_uid");
                if (role(g, r.u.id) == 2 && g.managers.contains(id)) throw new Fail("50006", "没有权限");
                if (path.equals("groupUserGagAdd")) g.gag.add(id); else g.gag.remove(id);
                return null;
            }
            case "getNotice": {
                g = group(b, r);
                if (g.notice == null || g.notice.isEmpty()) throw new Fail("50002", "暂无群公告");
                User a = b.users.get(g.noticeBy);
                return o("headimg", b.img(a.headimg), "nickname", a.nickname, "gcn_gmt_create", time(g.noticeAt), "gcn_content", g.notice);
            }
            case "publishNotice":
                g = group(b, r);
                manager(g, r);
                g.notice = r.need("notice"); g.noticeBy = r.u.id; g.noticeAt = now();
                return null;
            case "refreshGroupTitle":
                g = group(b, r);
                manager(g, r);
                if (r.need("gc_title").length() > 20) throw r.bad("群名称不能超过20个字");
                g.title = r.s("gc_title");
                return null;
            case "refreshGroupImg":
                g = group(b, r);
                manager(g, r);
                g.pic = r.need("gc_pic");
                return b.img(g.pic);
            case "redpacket/issue": {
                g = group(b, r);
                u = r.u;
                String type = r.s("type");
                long amt = r.money("amount");
                int n = r.i("num");
                if (!type.matches("[12]")) throw r.bad("红包类型错误");
                if (amt > 1000000 || n < 1 || n > 200 || amt < n) throw r.bad("红包金额不超过10000，个数1到200个，每个至少0.01");
                b.payPw(u, r.s("pass"));
                if ((type.equals("2") ? u.t : u.consume) < amt) throw new Fail("40003", "余额不足");
                if (type.equals("2")) u.t -= amt; else u.consume -= amt;
                b.log(u, type.equals("2") ? 2 : 5, -amt, "发红包", g.title);
                Packet p = new Packet();
                p.id = b.seq++; p.gc = g.id; p.master = u.id; p.type = Integer.parseInt(type); p.money = amt; p.created = now(); p.notes = r.s("remarks");
                long left = amt;
                for (int i = n; i > 0; i--) {
                    long share = i == 1 ? left : type.equals("2") ? left / i : 1 + (long) (b.rnd.nextDouble() * (2 * left / i - 1));
                    share = Math.min(share, left - (i - 1));
                    p.shares.add(share);
                    left -= share;
                }
                b.packets.put(p.id, p);
                return o("rp_id", p.id);
            }
            case "redpacket/isOpened": {
                group(b, r);
                Packet p = packet(b, r);
                return o("isOpen", f(grab(p, r.u.id) != null), "hasLeft", f(p.status == 1));
            }
            case "redpacket/open": {
                g = group(b, r);
                Packet p = packet(b, r);
                u = r.u;
                if (p.gc != g.id) throw r.bad("红包不属于该群");
                if (grab(p, u.id) != null) throw new Fail("70001", "您已领取过该红包");
                if (p.status != 1) throw new Fail("70002", p.status == 2 ? "红包已被领完" : "红包已过期");
                long share = p.shares.get(p.grabs.size());
                p.grabs.add(new long[]{u.id, share, now()});
                if (p.type == 2) u.t += share; else u.consume += share;
                b.log(u, p.type == 2 ? 2 : 5, share, "领取红包", b.users.get(p.master).nickname);
                if (p.grabs.size() == p.shares.size()) p.status = 2;
                return null;
            }
            case "redpacket/detail": {
                r.user();
                Packet p = packet(b, r);
                User master = b.users.get(p.master);
                long taken = 0, max = -1;
                for (long[] x : p.grabs) { taken += x[1]; max = Math.max(max, x[1]); }
                List<Object> rows = new ArrayList<>();
                boolean marked = false;
                for (long[] x : p.grabs) {
                    User y = b.users.get((int) x[0]);
                    boolean isMax = p.type == 1 && p.status == 2 && p.shares.size() > 1 && x[1] == max && !marked;
                    marked |= isMax;
                    rows.add(o("user_id", String.valueOf(y.id), "nickname", y.nickname, "headimg", b.img(y.headimg), "rd_amount", m(x[1]),
                            "rd_gmt_create", time(x[2]), "is_max", isMax ? 1 : 0));
                }
                return o("master_user_id", master.id, "master_nickname", master.nickname, "master_headimg", b.img(master.headimg), "rp_id", p.id,
                        "rp_type", p.type, "rp_notes", p.notes, "rp_money", m(p.money), "rp_num", p.shares.size(), "rp_status", p.status,
                        "takenNum", p.grabs.size(), "takenMoney", m(taken), "lists", rows);
            }
            default:
                return NONE;
        }
    }

    /** The group named by gc_id, which the caller must belong to. */
    private static Group group(Backend b, Req r) {
        User u = r.user();
        Group g = b.groups.get(num(r.s("gc_id")));
        if (g == null) throw new Fail("50004", "群组不存在");
        if (!g.members.contains(u.id)) throw new Fail("50003", "您不是该群成员");
        return g;
    }

    private static int role(Group g, int uid) { return uid == g.master ? 1 : g.managers.contains(uid) ? 2 : 3; }

    private static void manager(Group g, Req r) { if (role(g, r.u.id) == 3) throw new Fail("50006", "只有群主或管理员可以操作"); }

    private static Integer target(Group g, Req r, String k) {
        int id = num(r.s(k));
        if (!g.members.contains(id) || id == g.master) throw r.bad("成员不存在或不能对群主操作");
        return id;
    }

    private static void remove(Group g, Integer id) { g.members.remove(id); g.managers.remove(id); g.gag.remove(id); im(g); }

    private static Map<String, Object> member(Backend b, Group g, int id) {
        User x = b.users.get(id);
        return o("user_id", x.id, "nickname", x.nickname, "headimg", b.img(x.headimg), "user_name", x.userName, "mobile_phone", x.mobile, "is_gag", f(g.gag.contains(id)));
    }

    /** The packet named by rp_id; past 24 hours an open packet expires and its rest goes back to the sender. */
    private static Packet packet(Backend b, Req r) {
        Packet p = b.packets.get(num(r.s("rp_id")));
        if (p == null) throw r.bad("红包不存在");
        if (p.status == 1 && now() - p.created > DAY) {
            p.status = 3;
            long rest = 0;
            for (int i = p.grabs.size(); i < p.shares.size(); i++) rest += p.shares.get(i);
            User m = b.users.get(p.master);
            if (p.type == 2) m.t += rest; else m.consume += rest;
            b.log(m, p.type == 2 ? 2 : 5, rest, "红包退回", "红包过期未领完");
        }
        return p;
    }

    private static long[] grab(Packet p, int uid) { for (long[] x : p.grabs) if (x[0] == uid) return x; return null; }
}
