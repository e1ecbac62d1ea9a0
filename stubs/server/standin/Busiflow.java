/*
 * Stand-in for the app's XMPP server: the busiflow requests (namespace zhizhiyaya:iq:busiflow)
 * whose replies the client reads, answered from the Store in the JSON the client parses, and the
 * pushes that follow from them (friend requests 1009/7, forum replies 1009/8, points 1009/5, and on
 * "online" the account's privileges 1009/2).
 * A reply carries the request's btype and subtype; null means the client reads no reply.
 */
package standin;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class Busiflow {

    /** Points a chat prop costs (the client offers the piano, "4", at 100). */
    static final int PROP_PRICE = 100;
    /** Price of a phone case, as the client shows it (a string). */
    static final String SHELL_PRICE = "68";
    /** Version of the phone-case catalogue: above 1, the version a client without one assumes. */
    static final int BRAND_VERSION = 2;
    /** Plate of the customer-service threads. */
    static final int SERVICE_FORUM = 10003;
    static final int NOTE_REPLY_PAGE = 20, REWARD_PAGE = 10, MARKET_PAGE = 20;

    private final Store store;
    private final XmppServer server;
    /** Name of the customer-service account, made on first use. */
    private String serviceName;

    Busiflow(Store store, XmppServer server) {
        this.store = store;
        this.server = server;
    }

    JSONObject answer(String name, JSONObject req) throws JSONException {
        synchronized (store) {
            Store.Account me = store.account(name);
            if (me == null) return null;
            int btype = req.getInt("btype");
            int sub = req.optInt("subtype", 0);
            JSONObject r = new JSONObject().put("btype", btype);
            if (req.has("subtype")) r.put("subtype", sub);
            switch (btype) {
                case 1006: profile(me, sub, req.optString("ctext", "")); return null;
                case 1008: return sub == 6 ? noteReplies(r, req) : sub == 15 ? deleteNoteReply(me, r, req) : null;
                case 1010: return friends(me, sub, r, req);
                case 1011: return userInfo(r, store.account(req.optString("jid")));
                case 1012: return orderProps(me, r, req.optString("spcode"));
                case 1015: return search(me, r, req.optString("keyword"));
                case 1016: return restore(me, r, req.optString("uuid"));
                case 1017: return forum(me, sub, r, req);
                case 1021: return phoneCase(me, sub, r, req);
                case 1022: return market(me, sub, r, req);
                case 1024:
                    store.setOnline(me.name, true);
                    pushPrivileges(me);
                    server.flush(me.name);
                    return null;
                default: return null;
            }
        }
    }

    // ------------------------------------------------------------------ account and friends

    private void profile(Store.Account me, int sub, String ctext) {
        if (sub == 1 && !ctext.trim().isEmpty()) me.nickname = ctext.trim();
        else if (sub == 2) me.sign = ctext;
        else if (sub == 3) me.gender = toInt(ctext, me.gender);
        else if (sub == 4) me.age = toInt(ctext, me.age);
    }

    private JSONObject userInfo(JSONObject r, Store.Account a) throws JSONException {
        if (a == null) return null;
        return r.put("jid", a.jid).put("nickname", a.nickname).put("sign", a.sign).put("gender", a.gender)
                .put("age", a.age).put("zone", a.area).put("face", a.face).put("points", a.points)
                .put("exp", a.exp).put("grade", a.grade).put("onoff", a.online ? 1 : 0);
    }

    private JSONObject search(Store.Account me, JSONObject r, String keyword) throws JSONException {
        JSONArray list = new JSONArray();
        for (Store.Account a : store.searchUsers(keyword)) {
            if (a == me) continue;
            list.put(new JSONObject().put("nickname", a.nickname).put("jid", a.jid).put("gender", a.gender)
                    .put("zone", a.area).put("url", a.face));
        }
        return r.put("relist", list);
    }

    private JSONObject friends(Store.Account me, int sub, JSONObject r, JSONObject req) throws JSONException {
        switch (sub) {
            case 1:
                return r.put("invcode", me.invcode);
            case 3:
            case 4: {
                Store.Account to = sub == 3 ? store.accountByInvcode(req.optInt("invcode"))
                        : store.account(req.optString("vsjid"));
                String remark = req.optString("remark", "");
                if (to == null || to == me || store.areFriends(me, to)) return r.put("resultcode", 2);
                if (sub == 3) { // the invitation code makes the two friends at once
                    store.addFriend(me, to);
                    server.friendsAdded(me, to);
                    return r.put("resultcode", 1);
                }
                store.requestFriend(me, to, remark);
                server.push(to.name, new JSONObject().put("btype", 1009).put("subtype", 7)
                        .put("remark", remark).put("jid", me.jid).put("nickname", me.nickname));
                return r.put("resultcode", 1);
            }
            case 5: {
                Store.Account from = store.account(req.optString("vsjid"));
                boolean asked = false;
                for (Store.FriendRequest q : store.friendRequestsTo(me)) asked |= q.from == from;
                if (!asked) return r.put("resultcode", 2);
                boolean accept = req.optInt("resultcode") == 1;
                store.answerFriendRequest(from, me, accept);
                if (accept) server.friendsAdded(from, me);
                return r.put("resultcode", req.optInt("resultcode"));
            }
            default:
                return null;
        }
    }

    private JSONObject orderProps(Store.Account me, JSONObject r, String code) throws JSONException {
        r.put("spcode", code);
        if (store.hasPrivilege(me, code)) return r.put("resultcode", 1);
        if (!store.spendPoints(me, PROP_PRICE)) return r.put("resultcode", 2);
        store.grantPrivilege(me, code);
        pushPoints(me);
        return r.put("resultcode", 1);
    }

    /** 1009/2 for each privilege code of the account and each plate it moderates. */
    private void pushPrivileges(Store.Account me) throws JSONException {
        List<String> codes = new ArrayList<>(me.privileges);
        for (Store.Plate p : store.plates()) if (p.admins.contains(me.name)) codes.add("" + p.forumid);
        for (String code : codes) server.push(me.name, new JSONObject().put("btype", 1009).put("subtype", 2).put("ctext", code));
    }

    /** Subtype 2 (the account registered before from this device) or 3 (none: keep this one). */
    private JSONObject restore(Store.Account me, JSONObject r, String uuid) throws JSONException {
        for (Store.Account a : store.accounts()) {
            if (a != me && uuid != null && !uuid.isEmpty() && uuid.equals(a.deviceUuid)) {
                return r.put("subtype", 2).put("jid", a.name).put("passwd", a.password);
            }
        }
        return r.put("subtype", 3);
    }

    private void pushPoints(Store.Account a) throws JSONException {
        server.push(a.name, new JSONObject().put("btype", 1009).put("subtype", 5).put("points", a.points));
    }

    // ------------------------------------------------------------------ notes

    private JSONObject noteReplies(JSONObject r, JSONObject req) throws JSONException {
        Store.Note n = store.note(req.optInt("noteid"));
        List<Store.Comment> all = n == null ? new ArrayList<>() : store.comments(n);
        JSONArray list = new JSONArray();
        int from = Math.max(0, req.optInt("num"));
        for (int i = from; i < all.size() && i < from + NOTE_REPLY_PAGE; i++) {
            Store.Comment c = all.get(i);
            list.put(new JSONObject().put("id", c.visid).put("nickname", c.author.nickname)
                    .put("vsjid", c.author.jid).put("ctext", c.text).put("comtime", c.createtime));
        }
        return r.put("noteid", req.optInt("noteid")).put("relist", list);
    }

    /** The comment's author, the note's author or an administrator may delete it: result 0, else 1. */
    private JSONObject deleteNoteReply(Store.Account me, JSONObject r, JSONObject req) throws JSONException {
        Store.Comment c = store.comment(req.optInt("id"));
        Store.Note n = c == null ? null : store.note(c.noteid);
        boolean may = c != null && (c.author == me || (n != null && n.author == me) || store.hasPrivilege(me, "10001"));
        return r.put("id", req.optInt("id")).put("result", may && store.deleteComment(c.visid) ? 0 : 1);
    }

    // ------------------------------------------------------------------ forum and rewards

    private JSONObject forum(Store.Account me, int sub, JSONObject r, JSONObject req) throws JSONException {
        switch (sub) {
            case 5: {
                Store.Post p = store.createPost(me, req.optInt("forumid"), req.optString("headline"),
                        req.optString("ctext"), Store.attachList(req.optJSONArray("attach")));
                return r.put("result", p == null ? 1 : 0).put("reqid", p == null ? 0 : p.id);
            }
            case 6: {
                Store.Post p = store.post(req.optInt("reqid"));
                Store.Reply reply = store.replyPost(p, me, req.optString("jid", ""), req.optString("headline", ""),
                        req.optString("ctext", ""), Store.attachList(req.optJSONArray("attach")));
                if (reply != null) pushReply(server, store, reply);
                return r.put("result", reply == null ? 1 : 0);
            }
            case 7:
            case 8:
                return r.put("result", store.forumOperate(me, sub, req.optInt("reqid"), req.optInt("operate"),
                        req.optString("actiontype")));
            case 11: {
                int forumid = req.optInt("forumid");
                JSONArray list = new JSONArray();
                for (Store.Reward w : store.rewards(forumid, req.optLong("comtime"))) {
                    if (list.length() == REWARD_PAGE) break;
                    list.put(new JSONObject().put("nickname", w.from.nickname).put("jid", w.from.jid)
                            .put("comtime", w.createtime).put("givecredit", w.credit)
                            .put("vsjid", w.to.jid).put("vsnickname", w.to.nickname));
                }
                return r.put("forumid", forumid).put("credit", rewardLeft(me, forumid)).put("relist", list);
            }
            case 12: {
                Store.Account to = store.account(req.optString("jid"));
                int result = store.giveReward(me, req.optInt("forumid"), to, req.optInt("credit"), req.optString("remark"));
                if (result == 1) {
                    pushPoints(me);
                    pushPoints(to);
                }
                return r.put("result", result);
            }
            case 14:
                return r.put("result", store.movePost(me, req.optInt("postid"), req.optInt("forumid")))
                        .put("headline", req.optString("headline"));
            default:
                return null;
        }
    }

    /** 1009/8 to the post's author and to the user the reply answers, not to the reply's author. */
    static void pushReply(XmppServer server, Store store, Store.Reply reply) throws JSONException {
        Store.Post p = reply.post;
        Store.Account me = reply.author;
        List<Store.Account> told = new ArrayList<>();
        told.add(me);
        for (Store.Account to : new Store.Account[] {p.author, store.account(reply.tojid)}) {
            if (to == null || told.contains(to)) continue;
            told.add(to);
            server.push(to.name, new JSONObject().put("btype", 1009).put("subtype", 8)
                    .put("reqid", p.id).put("reqid2", reply.id).put("num", p.replies.size())
                    .put("ctext", reply.ctext).put("vsjid", me.jid).put("nickname", me.nickname)
                    .put("comtime", reply.createtime).put("headline", p.headline));
        }
    }

    /** Points a moderator may still give away today in a plate (0 for others). */
    private int rewardLeft(Store.Account me, int forumid) {
        if (!store.isModerator(me, forumid)) return 0;
        int given = 0;
        for (Store.Reward w : store.rewards(forumid, 0))
            if (w.from == me && w.createtime > Store.now() - 86400) given += w.credit;
        return Math.max(0, Store.REWARD_LIMIT_PER_DAY - given);
    }

    // ------------------------------------------------------------------ phone cases, customer service, market

    private JSONObject phoneCase(Store.Account me, int sub, JSONObject r, JSONObject req) throws JSONException {
        List<String> brands = new ArrayList<>(store.phoneBrands.keySet());
        switch (sub) {
            case 1: {
                Store.Note n = store.note(req.optInt("noteid"));
                int sold = 0;
                for (Store.PhoneOrder o : store.orders(null)) if (n != null && o.noteid == n.id) sold++;
                return r.put("url", n == null ? "" : n.url).put("adurl", "").put("price", SHELL_PRICE)
                        .put("ctext", n == null ? "" : n.headline).put("num", sold);
            }
            case 2: {
                r.put("version", BRAND_VERSION);
                if (req.optInt("version") >= BRAND_VERSION) return r;
                JSONArray list = new JSONArray();
                for (int i = 0; i < brands.size(); i++) list.put(new JSONObject().put("phone", brands.get(i)).put("num", i + 1));
                return r.put("relist", list);
            }
            case 3: {
                int num = req.optInt("num");
                JSONArray list = new JSONArray();
                if (num >= 1 && num <= brands.size())
                    for (String type : store.phoneBrands.get(brands.get(num - 1))) list.put(new JSONObject().put("type", type));
                return r.put("num", num).put("relist", list);
            }
            case 4: {
                Store.PhoneOrder o = store.orderPhoneCase(me, req.optInt("noteid"), req.optString("ctext"),
                        req.optString("remark"), req.optInt("price"), req.optString("phoneurl"), req.optString("url"));
                return o == null ? r.put("resultcode", 2) : r.put("resultcode", 1).put("hborders", o.hborders);
            }
            case 5: {
                JSONArray list = new JSONArray();
                for (Store.PhoneOrder o : store.orders(me))
                    list.put(new JSONObject().put("noteid", o.noteid).put("hborders", o.hborders).put("ctext", o.ctext)
                            .put("remark", o.remark).put("status", o.status).put("price", o.price)
                            .put("url", o.url).put("phoneurl", o.phoneurl));
                return r.put("relist", list);
            }
            case 6: {
                int num = req.optInt("num");
                String type = req.optString("type");
                List<String> types = num >= 1 && num <= brands.size() ? store.phoneBrands.get(brands.get(num - 1)) : null;
                String url = types != null && types.contains(type) ? shellPicture(num, types.indexOf(type)) : "";
                return r.put("num", num).put("type", type).put("url", url);
            }
            case 7: {
                Store.Account service = serviceAccount();
                int postid = 0;
                for (Store.Post p : store.posts(SERVICE_FORUM)) if (p.author == me) postid = p.id;
                return r.put("ctext", "您好，请问有什么可以帮您？").put("postid", postid)
                        .put("forumid", SERVICE_FORUM).put("jid", service.jid);
            }
            default:
                return null;
        }
    }

    /**
     * URL of the picture of a case model, made on first use and kept as an upload: one solid
     * rounded rectangle (a colour per brand), fetched where the client fetches uploaded files.
     */
    private String shellPicture(int num, int type) {
        String key = "shell-" + num + "-" + type + ".png";
        if (store.upload(key) == null) {
            BufferedImage img = new BufferedImage(60, 120, BufferedImage.TYPE_INT_ARGB);
            Graphics2D g = img.createGraphics();
            g.setColor(Color.getHSBColor(num * 0.27f, 0.5f, 0.9f));
            g.fillRoundRect(0, 0, 60, 120, 16, 16);
            g.dispose();
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            try {
                ImageIO.write(img, "png", png);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            store.putUpload(key, png.toByteArray(), null, "image/png");
        }
        return "http://uploads.example/" + key;
    }

    private Store.Account serviceAccount() {
        Store.Account a = serviceName == null ? null : store.account(serviceName);
        if (a == null) {
            a = store.createAccount(null, null, "画吧客服", null);
            store.addModerator(store.plate(SERVICE_FORUM), a);
            serviceName = a.name;
        }
        return a;
    }

    private JSONObject market(Store.Account me, int sub, JSONObject r, JSONObject req) throws JSONException {
        if (sub == 4) return r.put("result", store.deleteNeed(me, req.optInt("mktId")));
        if (sub == 1) { // the need and its post in plate 30001; expiretime comes in days
            store.createNeed(me, req.optString("headline"), req.optString("ctext"), req.optInt("amount"),
                    req.optString("unit"), req.optInt("expiretime") * 86400, Store.attachList(req.optJSONArray("attach")));
            return null;
        }
        if (sub != 2 && sub != 3) return null;
        JSONArray list = new JSONArray();
        for (Store.MarketNeed m : store.needs(sub == 3 ? me : null, req.optInt("mktId"))) {
            if (list.length() == MARKET_PAGE) break;
            list.put(new JSONObject().put("mktId", m.mktId).put("postid", m.postid).put("status", m.status)
                    .put("amount", m.amount).put("headline", m.headline).put("jid", m.owner.jid)
                    .put("nickname", m.owner.nickname));
        }
        return r.put("relist", list);
    }

    private static int toInt(String s, int otherwise) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }
}
