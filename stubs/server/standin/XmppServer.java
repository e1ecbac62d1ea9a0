/*
 * Stand-in for the app's XMPP server, which can't be had: Apache Vysper run in-process on port
 * 5222 for the domain Store.DOMAIN, plain SASL without TLS, with the accounts and friends of the
 * backend stand-in's Store (accounts made over HTTP log in here, a friend in the Store is a roster
 * item "both" here), presence (a friend's always from his full jid), chat routing, ping, and the
 * busiflow requests (Busiflow) answered from the same Store. Pushes to a user who is not logged
 * in wait until his next "online" (1024).
 */
package standin;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

import org.apache.mina.core.filterchain.IoFilterAdapter;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.core.write.DefaultWriteRequest;
import org.apache.mina.core.write.WriteRequest;
import org.apache.mina.core.filterchain.DefaultIoFilterChainBuilder;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.transport.socket.nio.NioSocketAcceptor;
import org.apache.vysper.mina.codec.StanzaWriteInfo;
import org.apache.vysper.mina.codec.XMPPProtocolCodecFactory;
import org.apache.vysper.xmpp.server.Endpoint;
import org.apache.vysper.mina.XmppIoHandlerAdapter;
import org.apache.vysper.xmpp.protocol.SessionStateHolder;
import org.apache.vysper.xmpp.server.SessionState;
import org.apache.vysper.storage.OpenStorageProviderRegistry;
import org.apache.vysper.xmpp.addressing.Entity;
import org.apache.vysper.xmpp.addressing.EntityImpl;
import org.apache.vysper.xmpp.authorization.AccountCreationException;
import org.apache.vysper.xmpp.authorization.AccountManagement;
import org.apache.vysper.xmpp.authorization.UserAuthorization;
import org.apache.vysper.xmpp.delivery.StanzaRelayBroker;
import org.apache.vysper.xmpp.delivery.inbound.DeliveringInternalInboundStanzaRelay;
import org.apache.vysper.xmpp.modules.core.base.handler.DefaultIQHandler;
import org.apache.vysper.xmpp.modules.DefaultModule;
import org.apache.vysper.xmpp.modules.extension.xep0119_xmppping.XmppPingModule;
import org.apache.vysper.xmpp.modules.extension.xep0160_offline_storage.MemoryOfflineStorageProvider;
import org.apache.vysper.xmpp.modules.roster.MutableRoster;
import org.apache.vysper.xmpp.modules.roster.Roster;
import org.apache.vysper.xmpp.modules.roster.RosterItem;
import org.apache.vysper.xmpp.modules.roster.AskSubscriptionType;
import org.apache.vysper.xmpp.modules.roster.SubscriptionType;
import org.apache.vysper.xmpp.modules.roster.persistence.AbstractRosterManager;
import org.apache.vysper.xmpp.protocol.HandlerDictionary;
import org.apache.vysper.xmpp.protocol.NamespaceHandlerDictionary;
import org.apache.vysper.xmpp.server.SessionContext;
import org.apache.vysper.xmpp.server.ServerRuntimeContext;
import org.apache.vysper.xmpp.server.XMPPServer;
import org.apache.vysper.xmpp.stanza.IQStanza;
import org.apache.vysper.xmpp.stanza.IQStanzaType;
import org.apache.vysper.xmpp.stanza.PresenceStanza;
import org.apache.vysper.xmpp.stanza.Stanza;
import org.apache.vysper.xmpp.stanza.StanzaBuilder;
import org.apache.vysper.xmpp.state.resourcebinding.ResourceRegistry;
import org.apache.vysper.xml.fragment.XMLElement;
import org.json.JSONException;
import org.json.JSONObject;

public final class XmppServer {

    public static final int PORT = 5222;
    public static final String BUSIFLOW_NS = "zhizhiyaya:iq:busiflow";

    private static XmppServer running;

    public final Store store;
    private final XMPPServer vysper;
    private final Busiflow busiflow;
    /** Pushes waiting for their user's next "online", by account name. */
    private final Map<String, List<JSONObject>> pending = new HashMap<>();
    /** Roster names the users gave their friends: owner name -> friend name -> name. */
    private final Map<String, Map<String, String>> rosterNames = new HashMap<>();

    private XmppServer(Store store) throws Exception {
        this.store = store;
        this.busiflow = new Busiflow(store, this);
        OpenStorageProviderRegistry storage = new OpenStorageProviderRegistry();
        storage.add(new Accounts());
        storage.add(new StoreRoster());
        storage.add(new MemoryOfflineStorageProvider());
        vysper = new XMPPServer(Store.DOMAIN);
        vysper.setStorageProviderRegistry(storage);
        // Vysper wants a certificate even with TLS optional: the backend stand-in's own.
        BackendServer.trustStorePath();
        vysper.setTLSCertificateInfo(BackendServer.keyStoreFile(), BackendServer.STORE_PASSWORD);
        vysper.addEndpoint(new PlainEndpoint());
        vysper.start();
        // Vysper relays the stanzas on a pool of ten threads, so that one to a user can overtake
        // the one sent before it (a presence over the status that followed it); a server keeps
        // them in order, and so does a single thread.
        Field internal = StanzaRelayBroker.class.getDeclaredField("internalRelay");
        Field executor = DeliveringInternalInboundStanzaRelay.class.getDeclaredField("executor");
        internal.setAccessible(true);
        executor.setAccessible(true);
        ThreadPoolExecutor relay = (ThreadPoolExecutor) executor.get(internal.get(vysper.getServerRuntimeContext().getStanzaRelay()));
        relay.setCorePoolSize(1);
        relay.setMaximumPoolSize(1);
        vysper.addModule(new XmppPingModule());
        vysper.addModule(new BusiflowModule());
    }

    /** Starts once per JVM on the given store (the backend stand-in's); a second call returns the running one. */
    public static synchronized XmppServer start(Store store) throws Exception {
        if (running == null) running = new XmppServer(store);
        return running;
    }

    public static synchronized void stop() {
        if (running != null) running.vysper.stop();
        running = null;
    }

    public static synchronized XmppServer instance() { return running; }

    /** The backend stand-in and this server on one store, until killed. */
    public static void main(String[] args) throws Exception {
        start(BackendServer.start().store);
        System.out.println("standin xmpp on port " + PORT + " for " + Store.DOMAIN);
        Thread.currentThread().join();
    }

    // ------------------------------------------------------------------ pushes

    /** Sends a busiflow message to every resource of an account, or keeps it for his next "online". */
    public void push(String jidOrName, JSONObject json) {
        String name = Store.bare(jidOrName);
        if (!send(name, to -> busiflowIq(to, IQStanzaType.SET, "push" + System.nanoTime(), json))) {
            synchronized (pending) {
                pending.computeIfAbsent(name, k -> new ArrayList<>()).add(json);
            }
        }
    }

    /** A system notice (1005) for one account. */
    public void systemNotice(String jidOrName, String ctext) {
        try {
            push(jidOrName, new JSONObject().put("btype", 1005).put("ctext", ctext));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** Sends what waited for this account (on its "online"). */
    void flush(String name) {
        List<JSONObject> list;
        synchronized (pending) {
            list = pending.remove(name);
        }
        if (list != null) for (JSONObject json : list) push(name, json);
    }

    /** The two became friends: each gets a roster push of the other and his current presence. */
    void friendsAdded(Store.Account a, Store.Account b) {
        rosterPush(a, b);
        rosterPush(b, a);
        sharePresence(a, b);
        sharePresence(b, a);
    }

    private void rosterPush(Store.Account owner, Store.Account friend) {
        send(owner.name, to -> new StanzaBuilder("iq").addAttribute("type", "set")
                .addAttribute("id", "roster" + System.nanoTime()).addAttribute("to", to.getFullQualifiedName())
                .startInnerElement("query", "jabber:iq:roster")
                .startInnerElement("item", "jabber:iq:roster").addAttribute("jid", friend.jid)
                .addAttribute("name", friend.nickname).addAttribute("subscription", "both")
                .endInnerElement().endInnerElement().build());
    }

    private void sharePresence(Store.Account from, Store.Account to) {
        ServerRuntimeContext ctx = vysper.getServerRuntimeContext();
        ResourceRegistry reg = ctx.getResourceRegistry();
        Entity bare = EntityImpl.parseUnchecked(from.jid);
        for (String res : reg.getBoundResources(bare, false)) {
            Entity full = new EntityImpl(bare, res);
            PresenceStanza p;
            try {
                p = ctx.getPresenceCache().get(full);
            } catch (Exception e) {
                p = null;
            }
            if (p == null) continue;
            final PresenceStanza presence = p;
            send(to.name, dest -> StanzaBuilder.createForward(presence, full, dest).build());
        }
    }

    /** Writes a stanza to every session of an account; false when it has none. */
    private boolean send(String name, java.util.function.Function<Entity, Stanza> make) {
        ResourceRegistry reg = vysper.getServerRuntimeContext().getResourceRegistry();
        Entity bare = EntityImpl.parseUnchecked(Store.fullJid(name));
        boolean sent = false;
        for (String res : reg.getBoundResources(bare, false)) {
            SessionContext session = reg.getSessionContext(res);
            if (session == null) continue;
            session.getResponseWriter().write(make.apply(new EntityImpl(bare, res)));
            sent = true;
        }
        return sent;
    }

    private static Stanza busiflowIq(Entity to, IQStanzaType type, String id, JSONObject json) {
        StanzaBuilder iq = new StanzaBuilder("iq").addAttribute("type", type.value()).addAttribute("id", id)
                .addAttribute("from", Store.DOMAIN);
        // a reply goes back on the requester's own stream (his stanzas name no sender)
        if (to != null) iq.addAttribute("to", to.getFullQualifiedName());
        return iq.startInnerElement("busiflow", BUSIFLOW_NS)
                .startInnerElement("jsoncon", BUSIFLOW_NS).addText(json.toString()).endInnerElement()
                .endInnerElement().build();
    }

    // ------------------------------------------------------------------ Vysper parts

    /**
     * Vysper's TCP endpoint on 127.0.0.1, except that a session starts as if encrypted. Vysper
     * offers SASL only after STARTTLS, and Smack 3.2.1 logs in before the features of the
     * encrypted stream arrive; so the first stream offers SASL PLAIN and the client connects
     * without TLS. Vysper answers the probes of a user's initial presence with each online
     * friend's presence from the friend's bare jid, which his later "unavailable" (from his full
     * jid) never clears: such an answer goes from his full jids instead, as his presence changes do.
     */
    private class PlainEndpoint implements Endpoint {
        private ServerRuntimeContext context;
        private NioSocketAcceptor acceptor;

        public void setServerRuntimeContext(ServerRuntimeContext context) { this.context = context; }

        public void start() throws IOException {
            acceptor = new NioSocketAcceptor();
            DefaultIoFilterChainBuilder chain = new DefaultIoFilterChainBuilder();
            chain.addLast("xmppCodec", new ProtocolCodecFilter(new XMPPProtocolCodecFactory()));
            chain.addLast("plain", new IoFilterAdapter() {
                @Override
                public void sessionOpened(NextFilter next, IoSession session) throws Exception {
                    SessionStateHolder state = (SessionStateHolder) session.getAttribute(
                            XmppIoHandlerAdapter.ATTRIBUTE_VYSPER_SESSIONSTATEHOLDER);
                    if (state != null && state.getState() == SessionState.INITIATED) state.setState(SessionState.ENCRYPTED);
                    next.sessionOpened(session);
                }

                @Override
                public void filterWrite(NextFilter next, IoSession session, WriteRequest request) throws Exception {
                    Object m = request.getMessage();
                    Stanza s = m instanceof StanzaWriteInfo ? ((StanzaWriteInfo) m).getStanza() : null;
                    if (s != null && "presence".equals(s.getName()) && s.getAttributeValue("type") == null && s.getTo() != null
                            && s.getFrom() != null && s.getFrom().getNode() != null && !s.getFrom().isResourceSet()) {
                        sharePresence(store.account(s.getFrom().getNode()), store.account(s.getTo().getNode()));
                    } else if (s != null && ((StanzaWriteInfo) m).isWriteClosingElement() == "stream".equals(s.getName())) {
                        // only the stream header opens (prolog, no end tag); Vysper's flag can miss a restart after SASL
                        next.filterWrite(session, new DefaultWriteRequest(new StanzaWriteInfo(s, "stream".equals(s.getName())),
                                request.getFuture(), request.getDestination()));
                    } else {
                        next.filterWrite(session, request);
                    }
                }
            });
            acceptor.setFilterChainBuilder(chain);
            XmppIoHandlerAdapter handler = new XmppIoHandlerAdapter();
            handler.setServerRuntimeContext(context);
            acceptor.setHandler(handler);
            acceptor.setReuseAddress(true);
            acceptor.bind(new InetSocketAddress("127.0.0.1", PORT));
        }

        public void stop() {
            acceptor.unbind();
            acceptor.dispose();
        }
    }

    /** The busiflow IQs sent to the domain: each answered (or not) by Busiflow. */
    private class BusiflowModule extends DefaultModule {
        @Override public String getName() { return "busiflow"; }
        @Override public String getVersion() { return "1.0"; }

        @Override
        protected void addHandlerDictionaries(List<HandlerDictionary> dictionary) {
            dictionary.add(new NamespaceHandlerDictionary(BUSIFLOW_NS, new DefaultIQHandler() {
                @Override
                protected boolean verifyNamespace(Stanza stanza) {
                    return verifyInnerNamespace(stanza, BUSIFLOW_NS);
                }

                @Override
                protected Stanza handleSet(IQStanza stanza, ServerRuntimeContext ctx, SessionContext session) {
                    JSONObject reply = null;
                    try {
                        XMLElement jsoncon = stanza.getFirstInnerElement().getFirstInnerElement();
                        String text = jsoncon.getInnerText().getText().replace("&quot;", "\"");
                        reply = busiflow.answer(session.getInitiatingEntity().getNode(), new JSONObject(text));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (reply == null) return StanzaBuilder.createDirectReply(stanza, false, IQStanzaType.RESULT).build();
                    return busiflowIq(stanza.getFrom(), IQStanzaType.RESULT, stanza.getID(), reply);
                }
            }));
        }
    }

    /** Passwords are the Store's; accounts are made over HTTP only. */
    private class Accounts implements UserAuthorization, AccountManagement {
        public boolean verifyCredentials(Entity jid, String password, Object credentials) {
            return store.checkPassword(jid.getFullQualifiedName(), password);
        }
        public boolean verifyCredentials(String username, String password, Object credentials) {
            return store.checkPassword(username, password);
        }
        public void addUser(Entity username, String password) throws AccountCreationException {
            throw new AccountCreationException("accounts are made over HTTP");
        }
        public void changePassword(Entity username, String password) throws AccountCreationException {
            throw new AccountCreationException("passwords are changed over HTTP");
        }
        public boolean verifyAccountExists(Entity jid) {
            return store.account(jid.getFullQualifiedName()) != null;
        }
    }

    /** A user's roster is his friends in the Store, all "both", with the names he gave them. */
    private class StoreRoster extends AbstractRosterManager {
        @Override
        protected Roster retrieveRosterInternal(Entity owner) {
            MutableRoster roster = new MutableRoster();
            synchronized (store) {
                Store.Account a = store.account(owner.getFullQualifiedName());
                if (a == null) return roster;
                Map<String, String> names;
                synchronized (rosterNames) {
                    names = new HashMap<>(rosterNames.getOrDefault(a.name, Map.of()));
                }
                for (String f : a.friends) {
                    Store.Account b = store.account(f);
                    String name = names.getOrDefault(f, b == null ? f : b.nickname);
                    roster.addItem(new RosterItem(EntityImpl.parseUnchecked(Store.fullJid(f)), name,
                            SubscriptionType.BOTH, AskSubscriptionType.NOT_SET));
                }
            }
            return roster;
        }

        @Override
        protected Roster addNewRosterInternal(Entity owner) { return retrieveRosterInternal(owner); }

        @Override
        public Roster retrieve(Entity owner) { return retrieveRosterInternal(owner.getBareJID()); }

        /** A renamed friend keeps his new name; nobody becomes a friend this way. */
        @Override
        public void addContact(Entity owner, RosterItem item) {
            if (item.getName() == null) return;
            synchronized (rosterNames) {
                rosterNames.computeIfAbsent(Store.bare(owner.getFullQualifiedName()), k -> new HashMap<>())
                        .put(Store.bare(item.getJid().getFullQualifiedName()), item.getName());
            }
        }

        @Override
        public RosterItem getContact(Entity owner, Entity contact) {
            return retrieve(owner).getEntry(contact.getBareJID());
        }

        @Override
        public void removeContact(Entity owner, Entity contact) {
            store.removeFriend(store.account(owner.getFullQualifiedName()), store.account(contact.getFullQualifiedName()));
        }
    }
}
