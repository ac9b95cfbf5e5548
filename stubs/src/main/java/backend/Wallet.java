// Stands in for the backend's wallet side: balances, ledgers, conversions, transfers, cash-out, sign-in, activation,
// team performance and award, and the fruit-machine draw.
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import static backend.Backend.*;

/**
 * Routes each wallet request path through one switch: balance reports, T-to-M conversions, member
 * transfers, cash-out requests, sign-in, activation, team performance, the monthly team award and
 * a fruit-machine draw. Amounts read by hundreds must be multiples of 10000. Transfers are capped
 * per day by sentToday, which sums today's outgoing ledger entries of the same kind. Balance
 * changes are logged through b.log with a type (1 M points, 2 T, 5 consume, 6 gold) that detailLog
 * filters on. In the draw, a random cell picks a bet slot, and the prize is that slot's stake
 * times FRUIT_PAY times CELL_X, so cell 3 on a stake of 1000 pays 1000 × 20 × 2 = 40000.
 */
final class Wallet {
    private Wallet() { }

    static final long DAILY_LIMIT = 5000000, ACT_MIN = 10000, ACT_MAX = 1000000;
    // Bet slot (1..6) that each ring cell (1..16) pays, and the cell's multiplier: 1 orange, 2 apple, 3 watermelon, 4 pineapple, 5 seven, 6 bar.
    static final int[] CELL_FRUIT = {1, 6, 6, 2, 3, 3, 2, 2, 1, 1, 4, 4, 5, 5, 2, 4}, CELL_X = {1, 1, 2, 1, 1, 2, 1, 2, 1, 2, 1, 2, 1, 2, 1, 1};
    static final int[] FRUIT_PAY = {0, 2, 3, 5, 5, 10, 20};
    static final int[][] AWARD_TIERS = {{3, 10}, {5, 20}, {10, 30}}; // {direct members, percent of the pool}

    static Object call(Backend b, String path, Req r) {
        User u;
        switch (path) {
            case "user/score":
                u = r.user();
                return o("total_t_score", m(u.t), "total_m_score", m(u.mTotal()), "frozen_m_score", m(u.mFrozen), "useable_m_score", m(u.mUse),
                        "reling_m_score", m(u.mRel), "useable_consume_score", m(u.consume), "total_gold_pool", m(u.gold), "is_m_close", f(b.mClosed));
            case "common/getTips":
                return o("transfer_tip", o("tip", "转账金额须为100的整数倍，每日限额" + m(DAILY_LIMIT), "is_close", f(b.transferClosed), "daily_limit", m(DAILY_LIMIT)),
                        "activate_tip", o("tip", "激活需积分与消费积分各半，合计为100的整数倍", "total_min", m(ACT_MIN), "total_max", m(ACT_MAX), "m_consume_rate", "1:1"),
                        "xm_tip", o("tip", "消费积分可用于水果机与转赠，转赠金额须为100的整数倍"));
            case "common/checkTradeClosed":
                return o("is_close", f(b.transferClosed));
            case "common/checkIP":
                return o("needMsg", f(!r.ip.equals(r.user().ip)));
            case "transaction/dailyTran":
                u = r.user();
                if (!u.dailyDay.equals(day(now()))) {
                    u.dailyDay = day(now());
                    long rel = u.mRel / 100;
                    if (rel > 0) { u.mRel -= rel; u.mUse += rel; b.log(u, 1, rel, "每日释放", "待释放积分按1%释放"); }
                }
                return null;
            case "transaction/tranX": {
                u = r.user();
                long amt = hundreds(r, "money");
                if (u.t < amt) throw new Fail("40003", "余额不足");
                u.t -= amt; u.mUse += amt;
                b.log(u, 2, -amt, "转为积分", ""); b.log(u, 1, amt, "余额转入", "");
                return null;
            }
            case "transaction/tranT": {
                u = r.user();
                long amt = hundreds(r, "money");
                if (u.mUse < amt) throw new Fail("40003", "可用积分不足");
                u.mUse -= amt; u.t += amt;
                b.log(u, 1, -amt, "转为余额", ""); b.log(u, 2, amt, "积分转入", "");
                return null;
            }
            case "user/transferM": {
                u = r.user();
                if (b.mClosed) throw new Fail("40008", "提现通道已关闭");
                String account = r.need("account");
                long amt = hundreds(r, "m_score");
                if (u.mUse < amt) throw new Fail("40003", "可用积分不足");
                b.payPw(u, r.s("password"));
                b.smsGate(r, u, amt);
                u.mUse -= amt; u.mFrozen += amt;
                b.log(u, 1, -amt, "积分提现", "提现至" + account);
                Exchange e = new Exchange();
                e.wid = b.seq++; e.at = now(); e.amount = amt; e.sur = amt; e.account = account;
                u.exchanges.add(e);
                return o("msg", "提现申请已提交，" + m(amt) + "将转至" + account);
            }
            case "transaction/quitTran": {
                u = r.user();
                for (Exchange e : u.exchanges)
                    if (e.wid == num(r.s("wid")) && e.status == 1) {
                        e.status = 3; u.mFrozen -= e.sur; u.mUse += e.sur;
                        b.log(u, 1, e.sur, "撤销提现", "");
                        return null;
                    }
                throw r.bad("该记录不能撤销");
            }
            case "transaction/detailLog": {
                u = r.user();
                List<Object> rows = new ArrayList<>();
                String type = r.s("type");
                if (type.equals("3")) {
                    for (Exchange e : u.exchanges)
                        rows.add(0, o("wid", String.valueOf(e.wid), "create_at", time(e.at), "amount", m(e.amount), "amount_sur", m(e.sur),
                                "percent", (e.status == 1 ? e.sur * 100 / e.amount : 0) + "%", "status", String.valueOf(e.status)));
                    return page(rows, r.page(), 5);
                }
                if (type.equals("4")) {
                    rows.addAll(u.transfers);
                    Collections.reverse(rows);
                    return page(rows, r.page(), 5);
                }
                if (!type.matches("[12567]")) throw r.bad("类型错误");
                for (Entry e : u.ledger)
                    if (e.type == num(type)) rows.add(0, o("create_at", time(e.at), "cases", e.cases, "amount", (e.amt > 0 ? "+" : "") + m(e.amt), "notes", e.notes));
                return page(rows, r.page(), 6);
            }
            case "user/transfer":
                return transfer(b, r, "account", "m_score", false);
            case "transaction/dotranC":
                return transfer(b, r, "to_user", "money", true);
            case "transaction/tranC": {
                u = r.user();
                return o("consume", m(u.consume), "user_limited_consume", m(u.consume), "daily_consume_sum_limit", m(DAILY_LIMIT - sentToday(u, true)),
                        "tips", "消费积分转赠须为100的整数倍，每日限额" + m(DAILY_LIMIT));
            }
            case "user/signIn": {
                u = r.user();
                if (u.signDay.equals(day(now()))) throw new Fail("20004", "今天已经签到过了");
                u.signDay = day(now());
                long reward = 100L * (1 + u.roleRank);
                u.consume += reward;
                b.log(u, 5, reward, "签到奖励", "");
                return o("consume_score", m(reward));
            }
            case "user/activate": {
                u = r.user();
                User to = b.byName(r.need("account"));
                if (to == null) throw new Fail("40004", "会员账号不存在");
                if (to.activated) throw new Fail("40007", "该会员已激活");
                long ms = r.money("m_score"), cs = r.money("consume_score");
                if (ms != cs || (ms + cs) % 10000 != 0 || ms + cs < ACT_MIN || ms + cs > ACT_MAX)
                    throw r.bad("积分与消费积分须相等，合计为100的整数倍且在" + m(ACT_MIN) + "到" + m(ACT_MAX) + "之间");
                if (u.mUse < ms || u.consume < cs) throw new Fail("40003", "积分不足");
                b.payPw(u, r.s("password"));
                u.mUse -= ms; u.consume -= cs;
                b.log(u, 1, -ms, "激活会员", to.userName); b.log(u, 5, -cs, "激活会员", to.userName);
                to.activated = true; to.roleRank = Math.max(1, to.roleRank);
                b.message(to, "2", "账号已激活", "您的账号已由" + u.nickname + "激活", 0);
                return null;
            }
            case "home/checkRole":
                u = r.user();
                return o("roleRank", u.roleRank, "hasSaved", u.hasSaved);
            case "home/saveInfo": {
                u = r.user();
                if (r.need("area").split("-").length < 3 || !PHONE.matcher(r.s("mobile")).matches()) throw r.bad("地区或手机号格式错误");
                u.partner = new java.util.LinkedHashMap<>();
                for (String k : new String[]{"area", "detail", "name", "mobile"}) u.partner.put(k, r.need(k));
                u.hasSaved = 1;
                return null;
            }
            case "user/hAchievement": {
                u = r.user();
                List<Integer> ids = Accounts.team(b, u, r.s("type").equals("1"));
                if (!r.s("type").equals("1")) ids.remove(Integer.valueOf(u.id));
                long start;
                try {
                    SimpleDateFormat fmt = new SimpleDateFormat("yyyy-M-d");
                    fmt.setLenient(false);
                    start = fmt.parse(r.need("search_day")).getTime();
                } catch (ParseException e) { throw r.bad("日期格式错误"); }
                List<Object> rows = new ArrayList<>();
                long total = 0;
                if (r.s("show_type").equals("2")) {
                    for (long d = start - 6 * DAY; d <= start; d += DAY) {
                        long v = perf(b, ids, d, d + DAY);
                        total += v;
                        rows.add(o("gb_day", day(d), "user_name", "", "tp_num", m(v)));
                    }
                    return o("total", m(total), "list", rows);
                }
                for (int id : ids) {
                    long v = perf(b, Collections.singletonList(id), start, start + DAY);
                    total += v;
                    if (v > 0) rows.add(o("gb_day", day(start), "user_name", b.users.get(id).userName, "tp_num", m(v)));
                }
                return o("total", m(total), "list", page(rows, r.page(), 4));
            }
            case "user/achievement": {
                u = r.user();
                List<Object> rows = new ArrayList<>();
                for (Order o : b.orders.values())
                    if (o.uid == u.id && o.paid > 0 && o.cancel == 1)
                        rows.add(0, o("create_at", time(o.paid), "from_name", u.nickname, "to_name", "", "amount", m(o.real), "type", "订单业绩",
                                "check_time", time(o.paid), "admin_msg", "", "status", "已计入"));
                return page(rows, r.page(), 10);
            }
            case "user/teamAchievement": {
                u = r.user();
                return o("self", m(perf(b, Collections.singletonList(u.id), 0, Long.MAX_VALUE)),
                        "direct", m(perf(b, Accounts.team(b, u, true), 0, Long.MAX_VALUE)), "team", m(perf(b, Accounts.team(b, u, false), 0, Long.MAX_VALUE)));
            }
            case "teamaward/awardDetail": {
                u = r.user();
                List<Object> tiers = new ArrayList<>();
                for (int[] t : AWARD_TIERS) tiers.add(o("direct_num", String.valueOf(t[0]), "percent", t[1] + "%"));
                return o("money", m(u.gold), "tips", "直推会员达到对应人数，每月可按比例领取一次奖池", "msg", awardBlock(b, u),
                        "take_count", u.takeCount, "param", tiers);
            }
            case "teamaward/awardApply": {
                u = r.user();
                String why = awardBlock(b, u);
                if (!why.isEmpty()) throw new Fail("40010", why);
                int pct = 0, direct = Accounts.team(b, u, true).size();
                for (int[] t : AWARD_TIERS) if (direct >= t[0]) pct = t[1];
                long amt = u.gold * pct / 100;
                u.gold -= amt; u.t += amt; u.takeCount++; u.takeMonth = day(now()).substring(0, 7);
                b.log(u, 6, -amt, "领取团队奖", pct + "%"); b.log(u, 2, amt, "团队奖转入", "");
                return o("msg", "成功领取团队奖" + m(amt));
            }
            case "lottery/doStart": {
                u = r.user();
                JsonElement bets = json(r, "lottery");
                long[] onSlot = new long[7];
                long cost = 0;
                if (!bets.isJsonArray() || bets.getAsJsonArray().size() == 0) throw r.bad("请先下注");
                for (JsonElement e : bets.getAsJsonArray()) {
                    JsonObject x = e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
                    int pos = x.has("pos") ? num(x.get("pos").getAsString()) : -1, amount = x.has("amount") ? num(x.get("amount").getAsString()) : -1;
                    if (pos < 1 || pos > 6 || amount < 10 || amount > 500 || amount % 10 != 0) throw r.bad("下注金额错误");
                    onSlot[pos] += amount * 100L; cost += amount * 100L;
                }
                if (u.consume < cost) throw new Fail("40003", "消费积分不足");
                u.consume -= cost;
                b.log(u, 5, -cost, "水果机下注", "");
                int cell = 1 + b.rnd.nextInt(16), fruit = CELL_FRUIT[cell - 1];
                long prize = onSlot[fruit] * FRUIT_PAY[fruit] * CELL_X[cell - 1];
                if (prize > 0) { u.consume += prize; b.log(u, 5, prize, "水果机中奖", ""); }
                u.lottery.add(o("ll_id", b.seq++, "user_id", u.id, "ll_cost_money", m(cost), "ll_reward_money", m(prize), "ll_gmt_create", time(now())));
                return o("iswin", f(prize > 0), "prizeAmount", m(prize), "pos", cell);
            }
            case "lottery/lotteryRecord": {
                List<Object> rows = new ArrayList<Object>(r.user().lottery);
                Collections.reverse(rows);
                return page(rows, r.page(), 10);
            }
            case "lottery/lotteryRule": {
                StringBuilder h = new StringBuilder("<h3>游戏规则</h3><p>每格下注10到500消费积分，灯停在所押水果上即中奖：</p>");
                String[] names = {"", "橙子", "苹果", "西瓜", "菠萝", "77", "BAR"};
                for (int i = 1; i <= 6; i++) h.append("<p>").append(names[i]).append(" ×").append(FRUIT_PAY[i]).append("（双倍格 ×").append(FRUIT_PAY[i] * 2).append("）</p>");
                return new Html(h.toString());
            }
            default:
                return NONE;
        }
    }

    /** Member-to-member transfer of the T balance or of consume points, with a transfer record on both sides. */
    private static Object transfer(Backend b, Req r, String toKey, String amountKey, boolean consume) {
        User u = r.user();
        if (b.transferClosed) throw new Fail("40008", "转账通道已关闭");
        User to = b.byName(r.need(toKey));
        if (to == null || to == u) throw new Fail("40004", "收款账号不存在");
        long amt = hundreds(r, amountKey);
        if (sentToday(u, consume) + amt > DAILY_LIMIT) throw new Fail("40009", "超出每日转账限额");
        if ((consume ? u.consume : u.t) < amt) throw new Fail("40003", "余额不足");
        b.payPw(u, r.s("password"));
        b.smsGate(r, u, amt);
        String label = consume ? "消费积分转赠" : "余额转账";
        int type = consume ? 5 : 2;
        if (consume) { u.consume -= amt; to.consume += amt; } else { u.t -= amt; to.t += amt; }
        b.log(u, type, -amt, label, "转给" + to.nickname); b.log(to, type, amt, label, "来自" + u.nickname);
        Map<String, Object> rec = o("create_at", time(now()), "from_name", u.nickname, "to_name", to.nickname, "amount", m(amt), "type", label,
                "check_time", time(now()), "admin_msg", "自动审核通过", "status", "已完成");
        u.transfers.add(rec); to.transfers.add(rec);
        return o("msg", "已向" + to.nickname + label + m(amt));
    }

    private static long sentToday(User u, boolean consume) {
        long s = 0;
        for (Entry e : u.ledger) if (e.type == (consume ? 5 : 2) && e.amt < 0 && e.cases.equals(consume ? "消费积分转赠" : "余额转账") && day(e.at).equals(day(now()))) s -= e.amt;
        return s;
    }

    private static long hundreds(Req r, String k) {
        long c = r.money(k);
        if (c % 10000 != 0) throw r.bad("金额须为100的整数倍");
        return c;
    }

    private static String awardBlock(Backend b, User u) {
        if (u.gold <= 0) return "奖池暂无可领取金额";
        if (Accounts.team(b, u, true).size() < AWARD_TIERS[0][0]) return "直推会员不足" + AWARD_TIERS[0][0] + "人";
        if (u.takeMonth.equals(day(now()).substring(0, 7))) return "本月已领取";
        return "";
    }

    /** Performance: money paid for cash-goods orders of the given users within [from, to). */
    static long perf(Backend b, List<Integer> ids, long from, long to) {
        long s = 0;
        for (Order o : b.orders.values()) if (o.type == 2 && o.paid > 0 && o.paid >= from && o.paid < to && o.cancel == 1 && ids.contains(o.uid)) s += o.real;
        return s;
    }
}
