/*
 * Stand-in for the app's backend, which can't be had: the one in-memory store behind every
 * servlet of BackendServer, meant to be shared with an XMPP stand-in written later.
 *
 * Thread-safety: every public method is synchronized on the store. The entity classes below have
 * public fields so that callers can read them; read them inside synchronized (store) { ... } and
 * change them only through the store's methods (or inside such a block). BackendServer handles
 * each request inside synchronized (store).
 *
 * Jids: an account has a bare name ("hb10001") and a full jid name@DOMAIN. Replies hand out the
 * full jid; every lookup accepts the bare name, the full jid, or a jid with a resource.
 * Times are Unix seconds (the client multiplies by 1000 before formatting).
 */
package standin;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.function.Predicate;

import org.json.JSONArray;
import org.json.JSONObject;

public class Store {

    /** Domain of the jids this backend hands out; override with -Dstandin.domain=... */
    public static final String DOMAIN = System.getProperty("standin.domain", "im-host.example");
    /** Points a new account starts with. */
    public static final int START_POINTS = 1000;
    /** Points spent per published note, per paid flower, per picture book (as the client spends them). */
    public static final int NOTE_COST = 5, FLOWER_COST = 2, BOOK_COST = 500;
    /** Pages of a new picture book, the cover (order 0) not counted. */
    public static final int BOOK_PAGES = 12;
    /** Registrations allowed from one device id (RegisterSevlet status 4 beyond that). */
    public static final int MAX_REGISTRATIONS_PER_DEVICE = 5;
    /** Points a moderator may give away per day and plate (reward status 3 beyond that). */
    public static final int REWARD_LIMIT_PER_DAY = 200;

    // ------------------------------------------------------------------ entities

    public static class Account {
        public String name, jid, password, email, nickname, sign = "", area = "", face = "";
        public int gender, age, points = START_POINTS, exp, grade = 1, invcode;
        public String serveruuid, deviceUuid, device, umToken, honour;
        public boolean online;
        public long createtime, lastLogin;
        public final Set<String> follows = new LinkedHashSet<>();   // names this account follows
        public final Set<String> fans = new LinkedHashSet<>();      // names following this account
        public final Set<String> friends = new LinkedHashSet<>();   // names (roster, both ways)
        public final Set<String> privileges = new LinkedHashSet<>(); // codes like "10001", "4"
        public final List<String> honourUrls = new ArrayList<>();
    }

    public static class Note {
        public int id, notetype, anon, credit, ofnoteid, lastnoteid, direction, width, high, votes, redraws;
        public Account author;
        public String headline = "", url = "", maxurl = "", brief = "", device = "", fromjid = "", content = "";
        public long createtime, goodTime;
        public boolean good, forbidden;
        public String goodTitle = "";
        public final List<Comment> comments = new ArrayList<>();      // oldest first
        public final Set<String> voters = new LinkedHashSet<>();      // "<type>:<name>" of one-off votes
        public final Map<String, Object> extra = new LinkedHashMap<>(); // anything else sent
        /** width/high, or 0 when unknown. */
        public double aspectratio() { return width > 0 && high > 0 ? (double) width / high : 0; }
    }

    public static class Comment {
        public int visid, noteid;
        public Account author;
        public String text, tojid;
        public long createtime;
    }

    public static class Collect {
        public int collectionid;
        public Account owner;
        public Note note;
        public long createtime;
    }

    public static class AppreClass {
        public int classid, flag;
        public String name;
        /** One of the square's own tiles (PGUtil.getNativeClassify): not in the class lists sent. */
        public boolean builtIn;
    }

    /** A note placed in a class of the square (appreciation entry). */
    public static class Entry {
        public int appreid, classid;
        public Note note;
        public boolean top;
        public String title = "";
        public long createtime;
    }

    public static class Book {
        public int bookid, covernoteid, status, votes;
        public Account owner;
        public String name, brief = "";
        public long updatetime;
        public final List<Page> pages = new ArrayList<>();
    }

    public static class Page {
        public int pageid, order, noteid;
        public Book book;
        public String text = "";
    }

    public static class Plate {
        public int forumid;
        public String name, logo = "", about = "";
        public final Set<String> admins = new LinkedHashSet<>(); // moderator names
    }

    public static class Attach {
        public int type, value;
        public String url = "", name = "";
    }

    public static class Post {
        public int id, forumid, pv;
        public Account author;
        public String headline, ctext, status = "";
        public long createtime, comtime;
        public final List<Attach> attach = new ArrayList<>();
        public final List<Reply> replies = new ArrayList<>(); // oldest first
        public boolean deleted() { return status.contains("4") || status.contains("7"); }
    }

    public static class Reply {
        public int id;
        public Post post;
        public Account author;
        public String tojid = "", headline = "", ctext, status = "";
        public long createtime;
        public final List<Attach> attach = new ArrayList<>();
    }

    /** Feed item: type 1 new post, 2 new note (by someone followed), 3 somebody followed you. */
    public static class News {
        public int id, type, reqid, reqid2;
        public Account actor;
        public String target; // name of the one account it is for, or null = actor's fans
        public String headline = "", url = "";
        public long createtime;
    }

    public static class Feedback {
        public String jid, ctext, device;
        public long createtime;
    }

    public static class Reward {
        public int forumid, credit;
        public Account from, to;
        public String remark = "";
        public long createtime;
    }

    public static class MarketNeed {
        public int mktId, amount, status, postid;
        public Account owner;
        public String headline, ctext, unit = "";
        public long createtime, expiretime;
        public final List<Attach> attach = new ArrayList<>();
    }

    public static class PhoneOrder {
        /** status as the client shows it: "未付款" until paid in the shop (the stand-in takes no payment). */
        public String ctext, remark, phoneurl, url, status;
        /** The order number: the client reads it as an int. */
        public int hborders, noteid, price;
        public Account owner;
        public long createtime;
    }

    public static class FriendRequest {
        public Account from, to;
        public String remark = "";
        public long createtime;
    }

    public static class Upload {
        public String key, owner, contentType;
        public byte[] data;
        public long createtime;
    }

    public static class Mail {
        public String to, subject, text;
        public long createtime;
    }

    /** State of a note sent in pieces (SubmitPartNote, busiflow 1008/20). */
    public static class PartUpload {
        public String uuid;
        public int num;
        public JSONObject fields;
        public final TreeMap<Integer, String> parts = new TreeMap<>();
        public Note note; // set once every part is in
    }

    /** Answer to one piece: comnum = the piece's index, or -1 with the note once all are in. */
    public static class PartResult {
        public int resultcode, comnum, noteid;
        public String uuid;
    }

    // ------------------------------------------------------------------ state

    private final SecureRandom random = new SecureRandom();
    public final long startTime = now();
    private int accountSeq = 10000, noteSeq, commentSeq, collectSeq, entrySeq, bookSeq, pageSeq,
            forumSeq, newsSeq, marketSeq, orderSeq;

    private final Map<String, Account> accounts = new LinkedHashMap<>();   // by name
    private final TreeMap<Integer, Note> notes = new TreeMap<>();
    private final List<Collect> collects = new ArrayList<>();
    private final Map<Integer, AppreClass> classes = new LinkedHashMap<>();
    private final List<Entry> entries = new ArrayList<>();
    private final Map<Integer, Book> books = new LinkedHashMap<>();
    private final Map<Integer, Plate> plates = new LinkedHashMap<>();
    private final Map<Integer, Post> posts = new LinkedHashMap<>();
    private final List<News> news = new ArrayList<>();
    private final List<Feedback> feedback = new ArrayList<>();
    private final List<Reward> rewards = new ArrayList<>();
    private final Map<Integer, MarketNeed> needs = new LinkedHashMap<>();
    private final List<PhoneOrder> orders = new ArrayList<>();
    private final List<FriendRequest> friendRequests = new ArrayList<>();
    private final Map<String, String> upTokens = new HashMap<>(); // token -> account name
    private final Map<String, Upload> uploads = new LinkedHashMap<>();
    private final List<Mail> mails = new ArrayList<>();
    private final Map<String, PartUpload> partUploads = new HashMap<>();
    private final Set<String> purchaseMarks = new LinkedHashSet<>();
    /** Phone-case catalogue: brand -> models (data for the XMPP stand-in, 1021/2-3). */
    public final Map<String, List<String>> phoneBrands = new LinkedHashMap<>();

    public Store() {
        addClass(101, "人物", 0);
        addClass(102, "风景", 0);
        addClass(103, "本周主题：春天", 1);
        addClass(6, "艺术大作", 0).builtIn = true;
        addClass(7, "心情随笔", 0).builtIn = true;
        addClass(8, "涂鸦接龙", 0).builtIn = true;
        addPlate(10001, "站务管理", "管理员交流");
        addPlate(10002, "求教区", "画画上的问题在这里提问");
        addPlate(10003, "订单处理", "手机壳订单");
        addPlate(20001, "官方活动", "活动公告");
        addPlate(20002, "画友交流", "随便聊聊");
        addPlate(30001, "画吧市场", "约稿与需求");
        phoneBrands.put("苹果", new ArrayList<>(List.of("iPhone 5", "iPhone 5s")));
        phoneBrands.put("三星", new ArrayList<>(List.of("Galaxy S4", "Note 3")));
        phoneBrands.put("小米", new ArrayList<>(List.of("小米2", "小米3")));
    }

    public static long now() { return System.currentTimeMillis() / 1000L; }

    // ------------------------------------------------------------------ jids and accounts

    /** Bare name of a jid: "hb10001@im-host.example/HuaLiao" -> "hb10001". */
    public static String bare(String jid) {
        if (jid == null) return "";
        String s = jid.trim();
        int slash = s.indexOf('/');
        if (slash >= 0) s = s.substring(0, slash);
        int at = s.indexOf('@');
        if (at >= 0) s = s.substring(0, at);
        return s;
    }

    public static String fullJid(String name) { return bare(name) + "@" + DOMAIN; }

    public synchronized Account account(String jidOrName) {
        String n = bare(jidOrName);
        return n.isEmpty() ? null : accounts.get(n);
    }

    public synchronized Collection<Account> accounts() { return new ArrayList<>(accounts.values()); }

    public synchronized Account accountByEmail(String email) {
        if (email == null || email.trim().isEmpty()) return null;
        for (Account a : accounts.values())
            if (a.email != null && a.email.equalsIgnoreCase(email.trim())) return a;
        return null;
    }

    public synchronized Account accountByServeruuid(String serveruuid) {
        if (serveruuid == null || serveruuid.isEmpty()) return null;
        for (Account a : accounts.values()) if (serveruuid.equals(a.serveruuid)) return a;
        return null;
    }

    public synchronized Account accountByInvcode(int invcode) {
        for (Account a : accounts.values()) if (a.invcode == invcode) return a;
        return null;
    }

    public synchronized int registrationsFromDevice(String deviceUuid) {
        int n = 0;
        for (Account a : accounts.values()) if (deviceUuid != null && deviceUuid.equals(a.deviceUuid)) n++;
        return n;
    }

    /** New account with a generated name, invitation code and server uuid; password null = random. */
    public synchronized Account createAccount(String email, String password, String nickname, String deviceUuid) {
        Account a = new Account();
        a.name = "hb" + (++accountSeq);
        a.jid = fullJid(a.name);
        a.password = password == null || password.isEmpty() ? randomText(8) : password;
        a.email = email == null || email.isEmpty() ? null : email.trim();
        a.nickname = nickname == null || nickname.trim().isEmpty() ? a.name : nickname.trim();
        a.deviceUuid = deviceUuid;
        a.serveruuid = java.util.UUID.randomUUID().toString();
        do { a.invcode = 10000000 + random.nextInt(90000000); } while (accountByInvcode(a.invcode) != null);
        a.createtime = now();
        accounts.put(a.name, a);
        return a;
    }

    public synchronized boolean checkPassword(String jid, String password) {
        Account a = account(jid);
        return a != null && password != null && a.password.equals(password);
    }

    public synchronized boolean spendPoints(Account a, int n) {
        if (a == null || n < 0 || a.points < n) return false;
        a.points -= n;
        return true;
    }

    public synchronized void addPoints(Account a, int n) { a.points += n; }

    /** Records a purchase mark (BuyCredit markid); false when it was seen before. */
    public synchronized boolean markPurchase(String markid) { return purchaseMarks.add(markid); }

    public synchronized void addExp(Account a, int n) {
        a.exp += n;
        a.grade = 1 + a.exp / 100;
    }

    public synchronized void setOnline(String jid, boolean online) {
        Account a = account(jid);
        if (a != null) a.online = online;
    }

    public synchronized List<Account> searchUsers(String keyword) {
        List<Account> out = new ArrayList<>();
        String k = keyword == null ? "" : keyword.trim().toLowerCase();
        if (k.isEmpty()) return out;
        for (Account a : accounts.values())
            if (a.name.toLowerCase().contains(k) || a.nickname.toLowerCase().contains(k)
                    || String.valueOf(a.invcode).equals(k)) out.add(a);
        return out;
    }

    /** Follow; false when unknown, oneself or already following. */
    public synchronized boolean follow(Account a, Account b) {
        if (a == null || b == null || a == b || a.follows.contains(b.name)) return false;
        a.follows.add(b.name);
        b.fans.add(a.name);
        addNews(3, a, b.name, "关注了你", 0, 0, "");
        return true;
    }

    public synchronized boolean unfollow(Account a, Account b) {
        if (a == null || b == null || !a.follows.remove(b.name)) return false;
        b.fans.remove(a.name);
        return true;
    }

    public synchronized boolean addFriend(Account a, Account b) {
        if (a == null || b == null || a == b) return false;
        boolean added = a.friends.add(b.name);
        b.friends.add(a.name);
        friendRequests.removeIf(r -> (r.from == a && r.to == b) || (r.from == b && r.to == a));
        return added;
    }

    public synchronized boolean removeFriend(Account a, Account b) {
        if (a == null || b == null) return false;
        b.friends.remove(a.name);
        return a.friends.remove(b.name);
    }

    public synchronized boolean areFriends(Account a, Account b) {
        return a != null && b != null && a.friends.contains(b.name);
    }

    public synchronized FriendRequest requestFriend(Account from, Account to, String remark) {
        if (from == null || to == null || from == to) return null;
        FriendRequest r = new FriendRequest();
        r.from = from; r.to = to; r.remark = remark == null ? "" : remark; r.createtime = now();
        friendRequests.add(r);
        return r;
    }

    public synchronized List<FriendRequest> friendRequestsTo(Account to) {
        List<FriendRequest> out = new ArrayList<>();
        for (FriendRequest r : friendRequests) if (r.to == to) out.add(r);
        return out;
    }

    /** Answer a friend request from "from" to "to"; accept makes them friends. */
    public synchronized boolean answerFriendRequest(Account from, Account to, boolean accept) {
        boolean had = friendRequests.removeIf(r -> r.from == from && r.to == to);
        if (accept && from != null && to != null) addFriend(from, to);
        return had;
    }

    public synchronized void grantPrivilege(Account a, String code) { a.privileges.add(code); }
    public synchronized void revokePrivilege(Account a, String code) { a.privileges.remove(code); }
    public synchronized boolean hasPrivilege(Account a, String code) { return a != null && a.privileges.contains(code); }

    // ------------------------------------------------------------------ notes

    public synchronized Note note(int id) { return notes.get(id); }

    /** Every note, newest first. */
    public synchronized List<Note> notes() {
        return new ArrayList<>(notes.descendingMap().values());
    }

    public synchronized List<Note> notes(Predicate<Note> filter) {
        List<Note> out = new ArrayList<>();
        for (Note n : notes.descendingMap().values()) if (filter.test(n)) out.add(n);
        return out;
    }

    /**
     * Publishes a note from the fields the client sends (SubmitNote body, busiflow 1008/2): notetype,
     * anon, headline, url/maxurl, notebrief, device, credit, ofnoteid, lastnoteid, fromjid,
     * direction, width, high, relist [{classid}]. Costs NOTE_COST points; null when the author
     * has fewer or the content is empty.
     */
    public synchronized Note createNote(Account author, JSONObject f, String content) {
        if (author == null || content == null || content.trim().isEmpty()) return null;
        if (!spendPoints(author, NOTE_COST)) return null;
        Note n = new Note();
        n.id = ++noteSeq;
        n.author = author;
        n.content = content;
        n.createtime = now();
        n.notetype = f.optInt("notetype", 0);
        n.anon = f.optInt("anon", 1); // the client sends 0 for an anonymous note
        n.headline = f.optString("headline", "");
        n.maxurl = f.optString("maxurl", f.optString("url", ""));
        n.url = f.optString("url", n.maxurl);
        n.brief = f.optString("notebrief", "");
        n.device = f.optString("device", "");
        n.credit = f.optInt("credit", f.optInt("points", 0));
        n.lastnoteid = f.optInt("lastnoteid", 0);
        n.fromjid = f.optString("fromjid", "");
        n.direction = f.optInt("direction", 0);
        n.width = f.optInt("width", 0);
        n.high = f.optInt("high", 0);
        int of = f.optInt("ofnoteid", 0);
        n.ofnoteid = of > 0 ? of : (n.notetype == 5 ? n.id : 0); // a chain starts at itself
        for (String k : new String[] {"uuid", "num", "comnum"}) if (f.has(k)) n.extra.put(k, f.opt(k));
        notes.put(n.id, n);
        JSONArray rel = f.optJSONArray("relist");
        if (rel != null)
            for (int i = 0; i < rel.length(); i++) {
                JSONObject c = rel.optJSONObject(i);
                int cid = c != null ? c.optInt("classid", -1) : rel.optInt(i, -1);
                if (classes.containsKey(cid)) addEntry(cid, n, "");
            }
        addExp(author, 10);
        if (n.anon != 0) addNews(2, author, null, n.headline, n.id, n.notetype, n.url);
        return n;
    }

    /**
     * One piece of a note sent in pieces. Pieces are kept per uuid; when all num pieces are in,
     * they are joined in index order (adding or dropping the "|" between them as needed) and the
     * note is published, and the answer carries comnum -1 and the note id. A piece sent again after
     * that gets the same final answer.
     */
    public synchronized PartResult submitPart(Account author, String uuid, int num, int comnum,
                                              JSONObject fields, String content) {
        PartResult r = new PartResult();
        r.uuid = uuid;
        r.comnum = comnum;
        if (author == null || uuid == null || uuid.isEmpty() || num < 1 || comnum < 0 || comnum >= num
                || content == null) {
            r.resultcode = 2;
            return r;
        }
        PartUpload p = partUploads.computeIfAbsent(uuid, u -> { PartUpload x = new PartUpload(); x.uuid = u; return x; });
        if (p.note == null) {
            p.num = num;
            p.fields = fields;
            p.parts.put(comnum, content);
            if (p.parts.size() >= p.num) {
                StringBuilder all = new StringBuilder();
                for (String part : p.parts.values()) {
                    boolean endBar = all.length() > 0 && all.charAt(all.length() - 1) == '|';
                    boolean startBar = part.startsWith("|");
                    if (all.length() > 0 && !endBar && !startBar) all.append('|');
                    all.append(endBar && startBar ? part.substring(1) : part);
                }
                p.note = createNote(author, fields, all.toString());
                if (p.note == null) { // not enough points: keep the pieces, refuse the whole
                    r.comnum = -1;
                    r.resultcode = 2;
                    return r;
                }
            } else {
                r.resultcode = 1;
                return r;
            }
        }
        r.comnum = -1;
        r.resultcode = 1;
        r.noteid = p.note.id;
        return r;
    }

    public synchronized PartUpload partUpload(String uuid) { return partUploads.get(uuid); }

    public synchronized boolean deleteNote(Note n) {
        if (n == null || notes.remove(n.id) == null) return false;
        collects.removeIf(c -> c.note == n);
        entries.removeIf(e -> e.note == n);
        news.removeIf(x -> x.type == 2 && x.reqid == n.id);
        return true;
    }

    public synchronized Comment addComment(Note n, Account a, String text, String tojid) {
        if (n == null || a == null || text == null || text.trim().isEmpty()) return null;
        Comment c = new Comment();
        c.visid = ++commentSeq;
        c.noteid = n.id;
        c.author = a;
        c.text = text;
        c.tojid = tojid == null ? "" : tojid;
        c.createtime = now();
        n.comments.add(c);
        return c;
    }

    /** Comments of a note, newest first. */
    public synchronized List<Comment> comments(Note n) {
        List<Comment> out = new ArrayList<>(n.comments);
        java.util.Collections.reverse(out);
        return out;
    }

    public synchronized Comment comment(int visid) {
        for (Note n : notes.values()) for (Comment c : n.comments) if (c.visid == visid) return c;
        return null;
    }

    public synchronized boolean deleteComment(int visid) {
        for (Note n : notes.values()) if (n.comments.removeIf(c -> c.visid == visid)) return true;
        return false;
    }

    /** One-off action of an account on a note (vote, free flower); false when done before. */
    public synchronized boolean once(Note n, Account a, String kind) {
        return n.voters.add(kind + ":" + a.name);
    }

    public synchronized void addVotes(Note n, int k) {
        n.votes += k;
        for (Book b : books.values()) if (b.covernoteid == n.id) b.votes += k;
    }

    /** Notes of the chain rooted at root (root included), oldest first. */
    public synchronized List<Note> chain(int root) {
        List<Note> out = new ArrayList<>();
        if (root <= 0) return out;
        for (Note n : notes.values()) if (n.id == root || n.ofnoteid == root) out.add(n);
        return out;
    }

    public synchronized void setGood(Note n, boolean good, String title) {
        n.good = good;
        n.goodTime = good ? now() : 0;
        n.goodTitle = good && title != null ? title : "";
    }

    /** Good notes (editors' picks), most recently picked first, forbidden ones left out. */
    public synchronized List<Note> goodNotes() {
        List<Note> out = notes(n -> n.good && !n.forbidden);
        out.sort(Comparator.comparingLong((Note n) -> n.goodTime).thenComparingInt(n -> n.id).reversed());
        return out;
    }

    // ------------------------------------------------------------------ collections

    /** Null when the note is already collected by that account. */
    public synchronized Collect collect(Account a, Note n) {
        if (a == null || n == null) return null;
        for (Collect c : collects) if (c.owner == a && c.note == n) return null;
        Collect c = new Collect();
        c.collectionid = ++collectSeq;
        c.owner = a;
        c.note = n;
        c.createtime = now();
        collects.add(c);
        return c;
    }

    public synchronized boolean uncollect(Account a, int collectionid) {
        return collects.removeIf(c -> c.owner == a && c.collectionid == collectionid);
    }

    /** Collections of an account, newest first. */
    public synchronized List<Collect> collections(Account a) {
        List<Collect> out = new ArrayList<>();
        for (int i = collects.size() - 1; i >= 0; i--) if (collects.get(i).owner == a) out.add(collects.get(i));
        return out;
    }

    public synchronized int collectCount(Note n) {
        int k = 0;
        for (Collect c : collects) if (c.note == n) k++;
        return k;
    }

    // ------------------------------------------------------------------ classes of the square

    public synchronized AppreClass addClass(int classid, String name, int flag) {
        AppreClass c = new AppreClass();
        c.classid = classid; c.name = name; c.flag = flag;
        classes.put(classid, c);
        return c;
    }

    public synchronized AppreClass appreClass(int classid) { return classes.get(classid); }
    /** The classes the server lists (the built-in ones left out). */
    public synchronized List<AppreClass> classes() {
        List<AppreClass> out = new ArrayList<>();
        for (AppreClass c : classes.values()) if (!c.builtIn) out.add(c);
        return out;
    }

    /** Null when the note is already in that class. */
    public synchronized Entry addEntry(int classid, Note n, String title) {
        for (Entry e : entries) if (e.classid == classid && e.note == n) return null;
        Entry e = new Entry();
        e.appreid = ++entrySeq; e.classid = classid; e.note = n; e.createtime = now();
        e.title = title == null ? "" : title;
        entries.add(e);
        return e;
    }

    public synchronized Entry entry(int appreid) {
        for (Entry e : entries) if (e.appreid == appreid) return e;
        return null;
    }

    public synchronized boolean removeEntry(Entry e) { return entries.remove(e); }

    /** Entries of a class (classid < 0: all classes), on-top first, then newest first. */
    public synchronized List<Entry> entries(int classid) {
        List<Entry> out = new ArrayList<>();
        for (Entry e : entries) if ((classid < 0 || e.classid == classid) && !e.note.forbidden) out.add(e);
        out.sort(Comparator.comparing((Entry e) -> !e.top).thenComparing(Comparator.comparingInt((Entry e) -> e.appreid).reversed()));
        return out;
    }

    public synchronized List<Integer> classesOf(Note n) {
        List<Integer> out = new ArrayList<>();
        for (Entry e : entries) if (e.note == n && !out.contains(e.classid)) out.add(e.classid);
        return out;
    }

    /** Ranking periods are weeks counted from the store's start: the first week is period 1. */
    public synchronized int currentPeriod() { return (int) ((now() - startTime) / (7 * 86400L)) + 1; }

    public synchronized long periodStart(int period) { return startTime + (period - 1) * 7 * 86400L; }

    // ------------------------------------------------------------------ picture books

    /** Buys a book (BOOK_COST points): a cover (order 0) and BOOK_PAGES empty pages. Null when short of points. */
    public synchronized Book createBook(Account owner, String name) {
        if (owner == null || name == null || name.trim().isEmpty() || !spendPoints(owner, BOOK_COST)) return null;
        Book b = new Book();
        b.bookid = ++bookSeq; b.owner = owner; b.name = name.trim(); b.updatetime = now();
        for (int i = 0; i <= BOOK_PAGES; i++) {
            Page p = new Page();
            p.pageid = ++pageSeq; p.order = i; p.book = b;
            b.pages.add(p);
        }
        books.put(b.bookid, b);
        return b;
    }

    public synchronized Book book(int bookid) { return books.get(bookid); }

    public synchronized List<Book> books(Predicate<Book> filter) {
        List<Book> out = new ArrayList<>();
        for (Book b : books.values()) if (filter.test(b)) out.add(b);
        out.sort(Comparator.comparingLong((Book b) -> b.updatetime).thenComparingInt(b -> b.bookid).reversed());
        return out;
    }

    public synchronized Page page(int pageid) {
        for (Book b : books.values()) for (Page p : b.pages) if (p.pageid == pageid) return p;
        return null;
    }

    // ------------------------------------------------------------------ forum

    public synchronized Plate addPlate(int forumid, String name, String about) {
        Plate p = new Plate();
        p.forumid = forumid; p.name = name; p.about = about;
        plates.put(forumid, p);
        return p;
    }

    public synchronized Plate plate(int forumid) { return plates.get(forumid); }
    public synchronized List<Plate> plates() { return new ArrayList<>(plates.values()); }

    public synchronized void addModerator(Plate p, Account a) { p.admins.add(a.name); }

    public synchronized boolean isModerator(Account a, int forumid) {
        Plate p = plates.get(forumid);
        return a != null && (hasPrivilege(a, "10001") || (p != null && p.admins.contains(a.name)));
    }

    public static List<Attach> attachList(JSONArray arr) {
        List<Attach> out = new ArrayList<>();
        if (arr == null) return out;
        for (int i = 0; i < arr.length(); i++) {
            JSONObject o = arr.optJSONObject(i);
            if (o == null) continue;
            Attach a = new Attach();
            a.type = o.optInt("type", 0);
            a.value = o.optInt("value", 0);
            a.url = o.optString("url", "");
            a.name = o.optString("name", "");
            out.add(a);
        }
        return out;
    }

    /** Null when the account or plate is unknown or the headline is empty. */
    public synchronized Post createPost(Account a, int forumid, String headline, String ctext, List<Attach> attach) {
        if (a == null || !plates.containsKey(forumid) || headline == null || headline.trim().isEmpty()) return null;
        Post p = new Post();
        p.id = ++forumSeq; p.forumid = forumid; p.author = a; p.headline = headline;
        p.ctext = ctext == null ? "" : ctext;
        p.createtime = p.comtime = now();
        if (attach != null) p.attach.addAll(attach);
        posts.put(p.id, p);
        addNews(1, a, null, headline, p.id, forumid, "");
        return p;
    }

    public synchronized Post post(int id) { return posts.get(id); }

    /** Posts of a plate (forumid < 0: every plate), latest activity first, deleted ones left out. */
    public synchronized List<Post> posts(int forumid) {
        List<Post> out = new ArrayList<>();
        for (Post p : posts.values()) if ((forumid < 0 || p.forumid == forumid) && !p.deleted()) out.add(p);
        out.sort(Comparator.comparingLong((Post p) -> p.comtime).thenComparingInt(p -> p.id).reversed());
        return out;
    }

    /** Null when the post is unknown, deleted or locked ("3"), or the text is empty. */
    public synchronized Reply replyPost(Post p, Account a, String tojid, String headline, String ctext, List<Attach> attach) {
        if (p == null || a == null || p.deleted() || p.status.contains("3")) return null;
        if ((ctext == null || ctext.trim().isEmpty()) && (attach == null || attach.isEmpty())) return null;
        Reply r = new Reply();
        r.id = ++forumSeq; r.post = p; r.author = a;
        r.tojid = tojid == null ? "" : tojid;
        r.headline = headline == null ? "" : headline;
        r.ctext = ctext == null ? "" : ctext;
        r.createtime = p.comtime = now();
        if (attach != null) r.attach.addAll(attach);
        p.replies.add(r);
        return r;
    }

    public synchronized Reply reply(int id) {
        for (Post p : posts.values()) for (Reply r : p.replies) if (r.id == id) return r;
        return null;
    }

    /**
     * Moderator (subtype 7) or personal (subtype 8) operation on a post or reply, as the forum
     * screen sends it: actiontype "1" top, "2" good, "3" lock, "a" recommend (operate 0 sets,
     * 1 clears), "4" delete post (moderator), "7" delete own post, "5" delete reply (moderator),
     * "8" delete own reply, "9" delete a reply in one's own post. Returns 0 done, 2 no power,
     * 1 failed (unknown target or action).
     */
    public synchronized int forumOperate(Account a, int subtype, int id, int operate, String actiontype) {
        if (a == null || actiontype == null || actiontype.length() != 1) return 1;
        Post post = posts.get(id);
        Reply reply = post == null ? reply(id) : null;
        if (post == null && reply == null) return 1;
        int forumid = post != null ? post.forumid : reply.post.forumid;
        boolean mod = isModerator(a, forumid);
        String act = actiontype;
        if (post != null) {
            switch (act) {
                case "1": case "2": case "3": case "a": case "4":
                    if (subtype != 7 || !mod) return 2;
                    break;
                case "7":
                    if (post.author != a && !mod) return 2;
                    break;
                default: return 1;
            }
            post.status = flag(post.status, act, operate == 0);
            return 0;
        }
        switch (act) {
            case "5": if (subtype != 7 || !mod) return 2; break;
            case "8": if (reply.author != a) return 2; break;
            case "9": if (reply.post.author != a && !mod) return 2; break;
            default: return 1;
        }
        reply.status = flag(reply.status, act, true);
        return 0;
    }

    private static String flag(String status, String f, boolean on) {
        String s = status.replace(f, "");
        return on ? s + f : s;
    }

    /** Moves a post to another plate (moderators only): 0 done, 2 no power, 1 failed. */
    public synchronized int movePost(Account a, int postid, int toForumid) {
        Post p = posts.get(postid);
        if (p == null || !plates.containsKey(toForumid)) return 1;
        if (!isModerator(a, p.forumid)) return 2;
        p.forumid = toForumid;
        return 0;
    }

    /** Recommended posts ("a"), latest activity first. */
    public synchronized List<Post> recommendedPosts() {
        List<Post> out = new ArrayList<>();
        for (Post p : posts(-1)) if (p.status.contains("a")) out.add(p);
        return out;
    }

    /** Moderator gives points from his own: 1 done, 2 failed (not moderator, short of points), 3 over the daily limit. */
    public synchronized int giveReward(Account from, int forumid, Account to, int credit, String remark) {
        if (from == null || to == null || credit <= 0 || !isModerator(from, forumid)) return 2;
        int today = 0;
        for (Reward r : rewards) if (r.from == from && r.forumid == forumid && r.createtime > now() - 86400) today += r.credit;
        if (today + credit > REWARD_LIMIT_PER_DAY) return 3;
        if (!spendPoints(from, credit)) return 2;
        addPoints(to, credit);
        Reward r = new Reward();
        r.forumid = forumid; r.from = from; r.to = to; r.credit = credit; r.createtime = now();
        r.remark = remark == null ? "" : remark;
        rewards.add(r);
        return 1;
    }

    /** Rewards of a plate (forumid < 0: all) older than before (0: from the newest), newest first. */
    public synchronized List<Reward> rewards(int forumid, long before) {
        List<Reward> out = new ArrayList<>();
        for (int i = rewards.size() - 1; i >= 0; i--) {
            Reward r = rewards.get(i);
            if ((forumid < 0 || r.forumid == forumid) && (before <= 0 || r.createtime < before)) out.add(r);
        }
        return out;
    }

    // ------------------------------------------------------------------ market and phone cases

    public synchronized MarketNeed createNeed(Account a, String headline, String ctext, int amount, String unit,
                                              int expiretime, List<Attach> attach) {
        if (a == null || headline == null || headline.isEmpty()) return null;
        Post post = createPost(a, 30001, headline, ctext, attach);
        MarketNeed m = new MarketNeed();
        m.mktId = ++marketSeq; m.owner = a; m.headline = headline; m.ctext = ctext == null ? "" : ctext;
        m.amount = amount; m.unit = unit == null ? "" : unit; m.createtime = now();
        m.expiretime = m.createtime + Math.max(0, expiretime);
        m.postid = post == null ? 0 : post.id;
        m.status = 1;
        if (attach != null) m.attach.addAll(attach);
        needs.put(m.mktId, m);
        return m;
    }

    /** Needs (owner null: everybody's), newest first, with mktId below before (0: from the newest). */
    public synchronized List<MarketNeed> needs(Account owner, int before) {
        List<MarketNeed> out = new ArrayList<>();
        for (MarketNeed m : needs.values())
            if ((owner == null || m.owner == owner) && (before <= 0 || m.mktId < before)) out.add(0, m);
        return out;
    }

    /** 0 deleted, 1 failed. */
    public synchronized int deleteNeed(Account a, int mktId) {
        MarketNeed m = needs.get(mktId);
        if (m == null || (m.owner != a && !hasPrivilege(a, "10001"))) return 1;
        needs.remove(mktId);
        return 0;
    }

    public synchronized PhoneOrder orderPhoneCase(Account a, int noteid, String ctext, String remark, int price,
                                                  String phoneurl, String url) {
        if (a == null || price < 0) return null;
        PhoneOrder o = new PhoneOrder();
        o.hborders = 100000 + ++orderSeq;
        o.owner = a; o.noteid = noteid; o.ctext = ctext; o.remark = remark; o.price = price;
        o.phoneurl = phoneurl; o.url = url; o.status = "未付款"; o.createtime = now();
        orders.add(o);
        return o;
    }

    public synchronized List<PhoneOrder> orders(Account a) {
        List<PhoneOrder> out = new ArrayList<>();
        for (PhoneOrder o : orders) if (a == null || o.owner == a) out.add(0, o);
        return out;
    }

    // ------------------------------------------------------------------ news, feedback, mails

    public synchronized News addNews(int type, Account actor, String target, String headline, int reqid, int reqid2, String url) {
        News n = new News();
        n.id = ++newsSeq; n.type = type; n.actor = actor; n.target = target;
        n.headline = headline == null ? "" : headline; n.reqid = reqid; n.reqid2 = reqid2;
        n.url = url == null ? "" : url; n.createtime = now();
        news.add(n);
        return n;
    }

    /** Feed of an account: what the accounts it follows did, and what was aimed at it; newest first. */
    public synchronized List<News> newsFor(Account a) {
        List<News> out = new ArrayList<>();
        for (int i = news.size() - 1; i >= 0; i--) {
            News n = news.get(i);
            if (n.target != null ? n.target.equals(a.name) : a.follows.contains(n.actor.name)) out.add(n);
        }
        return out;
    }

    public synchronized Feedback addFeedback(String jid, String ctext, String device) {
        Feedback f = new Feedback();
        f.jid = jid; f.ctext = ctext; f.device = device; f.createtime = now();
        feedback.add(f);
        return f;
    }

    public synchronized List<Feedback> feedback() { return new ArrayList<>(feedback); }

    /** Mail the backend "sent" (e.g. FindPasswd); kept so that tests can read it. */
    public synchronized Mail sendMail(String to, String subject, String text) {
        Mail m = new Mail();
        m.to = to; m.subject = subject; m.text = text; m.createtime = now();
        mails.add(m);
        return m;
    }

    public synchronized List<Mail> mails() { return new ArrayList<>(mails); }

    // ------------------------------------------------------------------ uploads

    public synchronized String issueUpToken(Account a) {
        String t = a.name + ":" + randomText(24);
        upTokens.put(t, a.name);
        return t;
    }

    /** Name of the account a token was issued to, or null. */
    public synchronized String upTokenOwner(String token) { return token == null ? null : upTokens.get(token); }

    public synchronized Upload putUpload(String key, byte[] data, String owner, String contentType) {
        Upload u = new Upload();
        u.key = key; u.data = data; u.owner = owner; u.contentType = contentType; u.createtime = now();
        uploads.put(key, u);
        return u;
    }

    public synchronized Upload upload(String key) { return uploads.get(key); }

    // ------------------------------------------------------------------ helpers

    public String randomText(int n) {
        String abc = "abcdefghijkmnpqrstuvwxyz23456789";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) sb.append(abc.charAt(random.nextInt(abc.length())));
        return sb.toString();
    }
}
