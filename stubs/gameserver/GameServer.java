/*
 * Stand-in game server for local runs and tests: a plain stand-in that lets the client's network
 * code run, not a rebuilt server of the game. One program holds both links on local ports: the
 * account link (server list, server choice, register, quick register, guest) and the game link
 * (login, roles, enter game, heartbeat and the in-game requests it knows). Its state (accounts,
 * roles, bags, positions) lives in memory, built from what clients send and from world.txt.
 *
 * Wire format, both ways: [u16 length][u16 type] low byte first, then the payload, whose scalars
 * are high byte first and whose strings are a u16 byte length and UTF-16BE characters. A client
 * first sends a raw hello (2 bytes, or 13 starting with 1), which is read and dropped.
 *
 * Run: java -cp <classes> gameserver.GameServer [accountPort [gamePort [world.txt [host]]]]
 * (defaults 7001, 7002, stubs/gameserver/world.txt, 127.0.0.1). The game port must stay below
 * 32768: the server list carries it as a signed short.
 */
package gameserver;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class GameServer
{
    private final Properties world = new Properties();
    private final String host;
    private final ServerSocket accountSocket;
    private final ServerSocket gameSocket;
    private final Map<String, Account> accounts = new HashMap<String, Account>();
    private final List<Session> sessions = new ArrayList<Session>();
    private int nextRoleId = 1;
    private int nextAccount = 1;

    static class Account
    {
        String user;
        String password;
        String deviceId;
        List<Role> roles = new ArrayList<Role>();
    }

    static class Role
    {
        int id;
        byte slot;
        String name;
        byte type;
        byte faction;
        byte level = 1;
        int exp;
        int gold;
        byte state;
        long deleteAt;
        int mapId;
        int x;
        int y;
        int direction = 2;
        int steps;
        boolean autoFight;
        Map<Integer, int[]> bag = new HashMap<Integer, int[]>();
        List<String[]> pets = new ArrayList<String[]>();
    }

    static class Battle
    {
        int id;
        String[] monster;
        int monsterHp;
        int heroHp;
    }

    private int nextBattle = 1;

    public GameServer(final int accountPort, final int gamePort, final InputStream worldData, final String host) throws IOException {
        this.world.load(new InputStreamReader(worldData, "UTF-8"));
        this.host = host;
        final InetAddress address = InetAddress.getByName(host);
        this.accountSocket = new ServerSocket(accountPort, 50, address);
        this.gameSocket = new ServerSocket(gamePort, 50, address);
    }

    public int getAccountPort() {
        return this.accountSocket.getLocalPort();
    }

    public int getGamePort() {
        return this.gameSocket.getLocalPort();
    }

    /** Starts accepting on both ports, each on a daemon thread. */
    public void start() {
        this.accept(this.accountSocket, false);
        this.accept(this.gameSocket, true);
    }

    public void stop() throws IOException {
        this.accountSocket.close();
        this.gameSocket.close();
        synchronized (this) {
            for (Session session : new ArrayList<Session>(this.sessions)) {
                session.close();
            }
        }
    }

    private void accept(final ServerSocket server, final boolean gameLink) {
        final Thread thread = new Thread(new Runnable() {
            public void run() {
                while (!server.isClosed()) {
                    try {
                        final Socket socket = server.accept();
                        socket.setTcpNoDelay(true);
                        final Session session = new Session(socket, gameLink);
                        synchronized (GameServer.this) {
                            sessions.add(session);
                        }
                        final Thread reader = new Thread(session, gameLink ? "game-link" : "account-link");
                        reader.setDaemon(true);
                        reader.start();
                    }
                    catch (IOException e) {
                        if (!server.isClosed()) {
                            log("accept failed: " + e);
                        }
                    }
                }
            }
        }, "accept-" + server.getLocalPort());
        thread.setDaemon(true);
        thread.start();
    }

    static void log(final String text) {
        System.out.println("[gameserver] " + text);
    }

    public static void main(final String[] args) throws IOException {
        final int accountPort = args.length > 0 ? Integer.parseInt(args[0]) : 7001;
        final int gamePort = args.length > 1 ? Integer.parseInt(args[1]) : 7002;
        final String file = args.length > 2 ? args[2] : "stubs/gameserver/world.txt";
        final String host = args.length > 3 ? args[3] : "127.0.0.1";
        final GameServer server = new GameServer(accountPort, gamePort, new FileInputStream(file), host);
        server.start();
        log("account link on " + host + ":" + server.getAccountPort() + ", game link on " + host + ":" + server.getGamePort());
        while (true) {
            try {
                Thread.sleep(60000L);
            }
            catch (InterruptedException e) {
                return;
            }
        }
    }

    // ---- payload codec --------------------------------------------------------------------------

    static class In
    {
        final byte[] data;
        int position;

        In(final byte[] data) {
            this.data = data;
        }

        int remaining() {
            return this.data.length - this.position;
        }

        byte readByte() {
            return this.data[this.position++];
        }

        short readShort() {
            final int value = (this.data[this.position] & 0xFF) << 8 | (this.data[this.position + 1] & 0xFF);
            this.position += 2;
            return (short)value;
        }

        int readInt() {
            return (this.readShort() & 0xFFFF) << 16 | (this.readShort() & 0xFFFF);
        }

        String readString() {
            final int bytes = this.readShort() & 0xFFFF;
            final char[] chars = new char[bytes / 2];
            for (int i = 0; i < chars.length; i++) {
                chars[i] = (char)this.readShort();
            }
            this.position += bytes & 1;
            return new String(chars);
        }
    }

    static class Out
    {
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();

        Out b(final int value) {
            this.bytes.write(value);
            return this;
        }

        Out s(final int value) {
            this.bytes.write(value >> 8);
            this.bytes.write(value);
            return this;
        }

        Out i(final int value) {
            return this.s(value >> 16).s(value);
        }

        Out str(final String value) {
            this.s(value.length() * 2);
            for (int k = 0; k < value.length(); k++) {
                this.s(value.charAt(k));
            }
            return this;
        }
    }

    // ---- one connection ------------------------------------------------------------------------

    class Session implements Runnable
    {
        final Socket socket;
        final boolean gameLink;
        InputStream input;
        OutputStream output;
        Account account;
        Role role;
        boolean onMap;
        Battle battle;

        Session(final Socket socket, final boolean gameLink) {
            this.socket = socket;
            this.gameLink = gameLink;
        }

        public void run() {
            try {
                this.input = this.socket.getInputStream();
                this.output = this.socket.getOutputStream();
                // The hello: 2 bytes, or 13 when it starts with 1 (the custom login form).
                final byte[] hello = this.readFully(2);
                if (hello[0] == 1) {
                    this.readFully(11);
                }
                log((this.gameLink ? "game" : "account") + " hello " + (hello[0] & 0xFF) + "," + (hello[1] & 0xFF));
                while (true) {
                    final byte[] header = this.readFully(4);
                    final int length = (header[0] & 0xFF) | (header[1] & 0xFF) << 8;
                    final int type = (header[2] & 0xFF) | (header[3] & 0xFF) << 8;
                    final In in = new In(this.readFully(length));
                    synchronized (GameServer.this) {
                        if (this.gameLink) {
                            this.onGame(type, in);
                        }
                        else {
                            this.onAccount(type, in);
                        }
                    }
                }
            }
            catch (EOFException e) {
                log("link closed by the client");
            }
            catch (IOException e) {
                log("link ended: " + e);
            }
            catch (RuntimeException e) {
                log("bad request: " + e);
            }
            finally {
                this.close();
            }
        }

        byte[] readFully(final int length) throws IOException {
            final byte[] data = new byte[length];
            int read = 0;
            while (read < length) {
                final int count = this.input.read(data, read, length - read);
                if (count < 0) {
                    throw new EOFException();
                }
                read += count;
            }
            return data;
        }

        void send(final int type, final Out out) {
            final byte[] payload = out.bytes.toByteArray();
            final byte[] frame = new byte[payload.length + 4];
            frame[0] = (byte)payload.length;
            frame[1] = (byte)(payload.length >> 8);
            frame[2] = (byte)type;
            frame[3] = (byte)(type >> 8);
            System.arraycopy(payload, 0, frame, 4, payload.length);
            try {
                synchronized (this) {
                    this.output.write(frame);
                    this.output.flush();
                }
            }
            catch (IOException e) {
                log("send " + type + " failed: " + e);
            }
        }

        void close() {
            synchronized (GameServer.this) {
                sessions.remove(this);
                this.leaveMap();
            }
            try {
                this.socket.close();
            }
            catch (IOException e) {
                log("close failed: " + e);
            }
        }

        // ---- account link ----------------------------------------------------------------------

        void onAccount(final int type, final In in) {
            switch (type) {
                case 103: // server list request: short style, short channel
                    this.send(2, new Out().b(1).str(serverName()).str(host).i(serverId()).s(gameSocket.getLocalPort()));
                    break;
                case 173: { // server choice: int id, byte flag
                    final int id = in.readInt();
                    if (id == serverId()) {
                        this.send(4, new Out().i(id).b(1));
                    }
                    else {
                        this.send(4, new Out().i(id).b(0).str("\u670d\u52a1\u5668\u4e0d\u5b58\u5728"));
                    }
                    break;
                }
                case 2: { // register: user, password, version, 2 bytes, style, channel, flag, device
                    final String user = in.readString();
                    final String password = in.readString();
                    in.readString();
                    in.position += 6;
                    in.readByte();
                    final String device = in.readString();
                    if (accounts.containsKey(user)) {
                        final Account offer = this.newAccount(null, device);
                        this.send(157, new Out().b(0).str("\u7528\u6237\u540d\u5df2\u5b58\u5728").b(1).str(offer.user).str(offer.password));
                    }
                    else {
                        this.newAccount(user, device).password = password;
                        this.send(157, new Out().b(1).b(1).str(serverName()).str(host).s(gameSocket.getLocalPort()).i(serverId()));
                    }
                    break;
                }
                case 155: { // quick register: style, channel, flag, device
                    in.position += 5;
                    final Account account = this.newAccount(null, in.readString());
                    this.send(118, new Out().b(1).str(account.user).str(account.password));
                    break;
                }
                case 157: { // guest: byte 1, style, channel, device, version
                    in.readByte();
                    in.position += 4;
                    final String device = in.readString();
                    Account account = null;
                    for (Account known : accounts.values()) {
                        if (device.length() > 0 && device.equals(known.deviceId)) {
                            account = known;
                        }
                    }
                    if (account == null) {
                        account = this.newAccount(null, device);
                    }
                    this.send(173, new Out().b(1).str(account.user).str(account.password).str(host)
                            .i(gameSocket.getLocalPort()).i(serverId()).str(serverName()));
                    break;
                }
                default:
                    log("account link: no answer to " + type + " (" + in.remaining() + " bytes)");
            }
        }

        Account newAccount(final String user, final String device) {
            final Account account = new Account();
            account.user = user != null ? user : "u" + (100000 + nextAccount);
            account.password = user != null ? "" : Integer.toString(100000 + (int)(Math.random() * 900000));
            account.deviceId = device;
            nextAccount++;
            accounts.put(account.user, account);
            return account;
        }

        // ---- game link -------------------------------------------------------------------------

        void onGame(final int type, final In in) {
            switch (type) {
                case 1: // login: user, password, version, style, channel, drag mode [, 1]
                    this.login(in.readString(), in.readString());
                    break;
                case 157: // guest login on the game link: byte 2, user, password, ...
                    in.readByte();
                    this.login(in.readString(), in.readString());
                    break;
                case 3:
                    this.createRole(in);
                    break;
                case 4:
                    this.enterGame(in.readInt());
                    break;
                case 118:
                case 120: {
                    final Role role = this.findRole(in.readInt());
                    if (role == null) {
                        if (type == 118) {
                            this.send(1, new Out().b(0).str("\u89d2\u8272\u4e0d\u5b58\u5728"));
                        }
                    }
                    else if (type == 118) {
                        role.state = 1;
                        role.deleteAt = System.currentTimeMillis() + 7L * 24 * 3600 * 1000;
                        this.send(1, new Out().b(1));
                    }
                    else {
                        // the client clears the mark itself and waits for no answer
                        role.state = 0;
                        role.deleteAt = 0;
                    }
                    break;
                }
                case 102: // heartbeat
                    this.send(3, new Out().i((int)(System.currentTimeMillis() / 1000L)));
                    break;
                default:
                    if (this.role == null) {
                        log("game link: " + type + " before entering the game");
                    }
                    else {
                        this.onRoleCommand(type, in);
                    }
            }
        }

        void login(final String user, final String password) {
            Account account = accounts.get(user);
            if (account == null && user.length() > 0) {
                // An unknown name signs up with the password it brings.
                account = this.newAccount(user, null);
                account.password = password;
            }
            if (account == null || !account.password.equals(password)) {
                this.send(155, new Out().b(0).b(0));
                return;
            }
            this.account = account;
            final Out out = new Out().b(1).i(0).b(account.roles.size());
            for (Role role : account.roles) {
                final long left = role.deleteAt == 0 ? 0 : Math.max(0, (role.deleteAt - System.currentTimeMillis()) / 1000);
                out.s(role.id).str(role.name).b(role.level).b(0).b(role.type).b(1).i(role.exp)
                        .i(maxHp(role)).i(maxMp(role)).b(role.state).s((int)Math.min(left, Short.MAX_VALUE));
            }
            this.send(155, out);
        }

        void createRole(final In in) {
            final byte slot = in.readByte();
            final String name = in.readString();
            final byte kind = in.readByte();
            final byte faction = in.readByte();
            String refusal = null;
            if (this.account == null) {
                refusal = "\u8bf7\u5148\u767b\u5f55";
            }
            else if (this.account.roles.size() >= 6) {
                refusal = "\u89d2\u8272\u5df2\u6ee1";
            }
            else if (name.length() == 0) {
                refusal = "\u89d2\u8272\u540d\u4e0d\u80fd\u4e3a\u7a7a";
            }
            else if (this.roleNamed(name) != null) {
                final String offer = name + (nextRoleId + 1);
                this.send(103, new Out().b(0).str("\u89d2\u8272\u540d\u5df2\u5b58\u5728").b(this.roleNamed(offer) == null ? 1 : 0).str(offer));
                return;
            }
            if (refusal != null) {
                this.send(103, new Out().b(0).str(refusal).b(0));
                return;
            }
            final Role role = new Role();
            role.id = nextRoleId++;
            role.slot = slot;
            role.name = name;
            role.type = kind;
            role.faction = faction;
            role.gold = world("start.gold", 0);
            role.mapId = world("start.map", 1);
            role.x = world("start.x", 0);
            role.y = world("start.y", 0);
            for (String entry : world.getProperty("start.bag", "").split(",")) {
                final String[] f = entry.split(":");
                if (f.length == 3) {
                    role.bag.put(Integer.parseInt(f[0]), new int[] {Integer.parseInt(f[1]), Integer.parseInt(f[2])});
                }
            }
            final String pet = world.getProperty("start.pet");
            if (pet != null) {
                role.pets.add(pet.split(":"));
            }
            this.account.roles.add(role);
            this.send(103, new Out().b(1).b(slot).s(role.id).str(role.name).b(role.type).b(role.state));
        }

        Role roleNamed(final String name) {
            for (Account account : accounts.values()) {
                for (Role role : account.roles) {
                    if (role.name.equals(name)) {
                        return role;
                    }
                }
            }
            return null;
        }

        Role findRole(final int id) {
            if (this.account != null) {
                for (Role role : this.account.roles) {
                    if (role.id == id) {
                        return role;
                    }
                }
            }
            return null;
        }

        /**
         * 102: byte ok, then the hero record in the order GameEngine.readPlayer reads it (after
         * the level its ints and shorts go to setMagic, setSpirit, setRank, setMoney, setTitle and
         * setFlags: zero here). Hit points, mana and experience follow as stat updates (18).
         */
        void enterGame(final int roleId) {
            final Role role = this.findRole(roleId);
            if (role == null || role.state != 0) {
                this.send(102, new Out().b(0).str("\u89d2\u8272\u4e0d\u5b58\u5728"));
                return;
            }
            this.role = role;
            final Out out = new Out().b(1);
            out.i(role.id).str(role.name).b(role.type).b(role.type % 2 == 0 ? 1 : 0).b(role.faction);
            out.s(0).b(0).b(0).b(0).i(role.gold);
            for (int k = 0; k < 5; k++) {
                out.s(5);
            }
            out.s(0);
            for (int k = 0; k < 5; k++) {
                out.s(0);
            }
            out.s(0).i(0).i(0).i(0).i(0);
            out.s(role.level).i(0).i(0).s(0).i(0).s(0).s(0);
            for (int k = 0; k < 6; k++) {
                out.s(0);
            }
            out.i(0).i(0).i(0).i(0);
            out.b(role.mapId).s(role.x).s(role.y).i(0).b(0).b(0).b(0);
            out.b(0).b(0).b(0);
            out.b(0).i(0).b(0).i(0).b(0).i(0);
            out.i(0).str("").b(0);
            this.send(102, out);
            this.sendStat(0, 26, maxHp(role));
            this.sendStat(0, 28, maxHp(role));
            this.sendStat(0, 29, maxMp(role));
            this.sendStat(0, 30, maxMp(role));
            this.sendStat(0, 3, maxExp(role));
            this.sendStat(0, 2, role.exp);
        }

        /** 18, one stat of the hero: byte action (1 = a level change), byte stat, int value. */
        void sendStat(final int action, final int stat, final int value) {
            this.send(18, new Out().b(action).b(stat).i(value));
        }

        // ---- in game ---------------------------------------------------------------------------

        void onRoleCommand(final int type, final In in) {
            final Role role = this.role;
            switch (type) {
                case 7: // equipment: 5 + 4 slots, 0 = empty (roles here wear nothing)
                    final Out equipment = new Out();
                    for (int k = 0; k < 9; k++) {
                        equipment.s(0);
                    }
                    this.send(7, equipment);
                    break;
                case 8: { // bag: byte count, then slot, short item, byte count
                    final Out bag = new Out().b(role.bag.size());
                    for (Map.Entry<Integer, int[]> slot : role.bag.entrySet()) {
                        bag.b(slot.getKey()).s(slot.getValue()[0]).b(slot.getValue()[1]);
                    }
                    this.send(8, bag);
                    break;
                }
                case 24: { // pets: byte count, then the pet records GameEngine.readPet reads
                    final Out pets = new Out().b(role.pets.size());
                    for (String[] pet : role.pets) {
                        final int level = Integer.parseInt(pet[2]);
                        pets.s(Integer.parseInt(pet[0])).b(0).str(pet[1]).b(level).b(0).b(0).b(0);
                        pets.i(100 * level).i(10 * level).i(10 * level).i(10 * level).i(10).i(10).i(10);
                        pets.s(100).i(0).i(100 * level).i(50 * level).s(0).b(1).i(0);
                        pets.s(0).b(0);
                        for (int k = 0; k < 5; k++) {
                            pets.s(0);
                        }
                        pets.s(0);
                        for (int k = 0; k < 5; k++) {
                            pets.s(0);
                        }
                        pets.b(0);
                    }
                    this.send(24, pets);
                    break;
                }
                case 80: // map: the scene, its NPCs and the players on it
                    this.enterMap();
                    break;
                case 38: { // one step: short direction (2 down, 8 up, 4 left, 6 right)
                    final int direction = in.readShort();
                    role.direction = direction;
                    role.x += direction == 4 ? -1 : direction == 6 ? 1 : 0;
                    role.y += direction == 8 ? -1 : direction == 2 ? 1 : 0;
                    if (this.onMap) {
                        this.toMap(9, new Out().i(role.id).b(direction).b(1));
                    }
                    role.steps++;
                    final String monsters = world.getProperty("monster." + role.mapId);
                    if (monsters != null && this.battle == null && role.steps % world("battle.steps", 10) == 0) {
                        final String[] all = monsters.split(",");
                        this.startBattle(all[role.steps / world("battle.steps", 10) % all.length].split(":"));
                    }
                    break;
                }
                case 22: // battle round: byte action, int param, byte target, then the pet's three
                    if (this.battle != null) {
                        this.battleRound();
                    }
                    break;
                case 29: // battle sub-commands; 9 = retreat
                    if (this.battle != null && in.readByte() == 9) {
                        this.send(23, new Out().i(this.battle.id).b(2));
                        this.battle = null;
                    }
                    break;
                case 35: { // players nearby: byte count, then int id, string name, short level
                    final List<Role> near = new ArrayList<Role>();
                    for (Session session : sessions) {
                        if (session != this && session.onMap && session.role.mapId == role.mapId) {
                            near.add(session.role);
                        }
                    }
                    final Out list = new Out().b(near.size());
                    for (Role other : near) {
                        list.i(other.id).str(other.name).s(other.level);
                    }
                    this.send(35, list);
                    break;
                }
                case 26: { // channel chat: byte channel, string text; 2 (the scene) stays on the map
                    final byte channel = in.readByte();
                    final Out line = new Out().b(channel).i(role.id).str(role.name).str(in.readString());
                    for (Session session : new ArrayList<Session>(sessions)) {
                        if (session.role != null && (channel != 2 || session.onMap && session.role.mapId == role.mapId)) {
                            session.send(26, line);
                        }
                    }
                    break;
                }
                case 101: { // item definition: short id
                    final int id = in.readShort();
                    final String def = world.getProperty("item." + id);
                    if (def != null) {
                        final String[] f = def.split(",", 5);
                        this.send(101, new Out().s(id).b(Integer.parseInt(f[0])).b(Integer.parseInt(f[1]))
                                .b(Integer.parseInt(f[2])).str(f[4]).s(Integer.parseInt(f[3])));
                    }
                    else {
                        log("no item " + id + " in world.txt");
                    }
                    break;
                }
                case 46: { // private chat: 0 + int id, or 1 + name; then the text
                    final byte byName = in.readByte();
                    Session target = null;
                    if (byName == 1) {
                        final String name = in.readString();
                        for (Session session : sessions) {
                            if (session.role != null && session.role.name.equals(name)) {
                                target = session;
                            }
                        }
                    }
                    else {
                        final int id = in.readInt();
                        for (Session session : sessions) {
                            if (session.role != null && session.role.id == id) {
                                target = session;
                            }
                        }
                    }
                    final String text = in.readString();
                    final Out line = new Out().b(3).i(role.id).str(role.name).str(text);
                    if (target != null) {
                        target.send(26, line);
                        if (target != this) {
                            this.send(26, line);
                        }
                    }
                    else {
                        this.send(31, new Out().str("\u5bf9\u65b9\u4e0d\u5728\u7ebf"));
                    }
                    break;
                }
                case 87: { // activities: byte selected, byte count, then name, text, award name,
                    // int x, byte y, byte z, byte state (ActivityPanel.readData)
                    final Out list = new Out().b(0);
                    final List<String[]> found = new ArrayList<String[]>();
                    for (int k = 1; world.getProperty("activity." + k) != null; k++) {
                        found.add(world.getProperty("activity." + k).split("\\|"));
                    }
                    list.b(found.size());
                    for (String[] f : found) {
                        list.str(f[0]).str(f[1]).str(f[2]).i(Integer.parseInt(f[3])).b(Integer.parseInt(f[4]))
                                .b(Integer.parseInt(f[5])).b(role.level >= Integer.parseInt(f[6]) ? 1 : 0);
                    }
                    this.send(87, list);
                    break;
                }
                case 84: // recharge card: byte type, string card, string password, short value;
                    // a stand-in of billing never takes payment: always "failed"
                    this.send(84, new Out().b(0));
                    break;
                case 154: // auto-setting toggle: byte on/off, kept with the role
                    role.autoFight = in.readByte() == 1;
                    break;
                case 144: // leaves the scene
                    this.leaveMap();
                    break;
                default:
                    log("game link: no answer to " + type + " (" + in.remaining() + " bytes)");
            }
        }

        /**
         * 21: int battle id, byte type 1, byte count, then the units as BattleScreen.readUnits reads
         * them: the hero (type 1, slot 1) and one monster (type 0, slot 7).
         * monster = id:name:model:hp:attack:exp:gold:item
         */
        void startBattle(final String[] monster) {
            final Role role = this.role;
            final Battle battle = new Battle();
            battle.id = nextBattle++;
            battle.monster = monster;
            battle.monsterHp = Integer.parseInt(monster[3]);
            battle.heroHp = maxHp(role);
            this.battle = battle;
            this.send(21, new Out().i(battle.id).b(1).b(2)
                    .b(1).b(1).i(role.id).str(role.name).s(role.type).b(0).b(0).b(role.level)
                    .i(maxHp(role)).i(battle.heroHp).i(maxMp(role)).i(maxMp(role))
                    .b(0).b(7).i(Integer.parseInt(monster[0])).str(monster[1]).s(Integer.parseInt(monster[2]))
                    .i(Integer.parseInt(monster[3])).i(battle.monsterHp).b(0));
        }

        /**
         * 22: byte count, then per action actor slot, kind 1 (a hit), target slot, 1, hit type 0,
         * one int damage, then byte 0, int 0, int 0. The hero strikes, then a living monster
         * strikes back; 23 ends the battle: int id, byte 1 and the rewards (int exp, int gold,
         * byte item count, short items, int pet exp -1), or byte 0 when the hero falls.
         */
        void battleRound() {
            final Role role = this.role;
            final Battle battle = this.battle;
            final int heroDamage = 10 + 5 * role.level;
            battle.monsterHp -= heroDamage;
            final Out actions = new Out();
            actions.b(1).b(1).b(7).b(1).b(0).b(1).i(heroDamage).b(0).i(0).i(0);
            int count = 1;
            if (battle.monsterHp > 0) {
                final int monsterDamage = Integer.parseInt(battle.monster[4]);
                battle.heroHp -= monsterDamage;
                actions.b(7).b(1).b(1).b(1).b(0).b(1).i(monsterDamage).b(0).i(0).i(0);
                count++;
            }
            final Out round = new Out().b(count);
            round.bytes.write(actions.bytes.toByteArray(), 0, actions.bytes.size());
            this.send(22, round);
            if (battle.monsterHp <= 0) {
                final int exp = Integer.parseInt(battle.monster[5]);
                final int gold = Integer.parseInt(battle.monster[6]);
                final int item = Integer.parseInt(battle.monster[7]);
                role.exp += exp;
                role.gold += gold;
                if (role.exp >= maxExp(role)) {
                    role.exp -= maxExp(role);
                    role.level++;
                    this.sendStat(1, 8, role.level);
                    this.sendStat(0, 28, maxHp(role));
                    this.sendStat(0, 30, maxMp(role));
                    this.sendStat(0, 3, maxExp(role));
                }
                this.sendStat(0, 2, role.exp);
                final Out result = new Out().i(battle.id).b(1).i(exp).i(gold);
                if (item > 0) {
                    int slot = 0;
                    while (role.bag.containsKey(slot) && role.bag.get(slot)[0] != item) {
                        slot++;
                    }
                    final int[] held = role.bag.get(slot);
                    role.bag.put(slot, new int[] {item, held == null ? 1 : held[1] + 1});
                    result.b(1).s(item);
                }
                else {
                    result.b(0);
                }
                this.send(23, result.i(-1));
                this.battle = null;
            }
            else if (battle.heroHp <= 0) {
                this.send(23, new Out().i(battle.id).b(0));
                this.battle = null;
            }
        }

        /**
         * 10: short map, string name, byte x, byte y, byte direction; then 5 (NPCs), 6 (the players
         * already there) and, to them, 11 (this one appears).
         */
        void enterMap() {
            final Role role = this.role;
            this.leaveMap();
            this.send(10, new Out().s(role.mapId).str(world.getProperty("map." + role.mapId, "")).b(role.x).b(role.y).b(role.direction));
            final String[] npcs = world.getProperty("npc." + role.mapId, "").split(",");
            final Out list = new Out();
            int count = 0;
            for (String npc : npcs) {
                final String[] f = npc.split(":");
                if (f.length == 6) {
                    list.s(Integer.parseInt(f[0])).str(f[1]).b(Integer.parseInt(f[2])).b(Integer.parseInt(f[3]))
                            .b(Integer.parseInt(f[4])).b(0).s(Integer.parseInt(f[5]));
                    count++;
                }
            }
            final Out npcList = new Out().b(count);
            npcList.bytes.write(list.bytes.toByteArray(), 0, list.bytes.size());
            this.send(5, npcList);
            final List<Role> others = new ArrayList<Role>();
            for (Session session : sessions) {
                if (session != this && session.onMap && session.role.mapId == role.mapId) {
                    others.add(session.role);
                }
            }
            final Out players = new Out().b(others.size());
            for (Role other : others) {
                players.i(other.id).b(other.direction).b(other.x).b(other.y).b(0);
            }
            this.send(6, players);
            this.onMap = true;
            this.toMap(11, new Out().i(role.id).b(1).b(role.direction).b(role.x).b(role.y).b(0));
        }

        /** 11 with byte 0: this role left the others' scene. */
        void leaveMap() {
            if (this.onMap) {
                this.toMap(11, new Out().i(this.role.id).b(0));
                this.onMap = false;
            }
        }

        /** Sends to every other player on this role's map. */
        void toMap(final int type, final Out out) {
            for (Session session : new ArrayList<Session>(sessions)) {
                if (session != this && session.onMap && session.role.mapId == this.role.mapId) {
                    session.send(type, out);
                }
            }
        }
    }

    String serverName() {
        return this.world.getProperty("server.name", "local");
    }

    int serverId() {
        return this.world("server.id", 1);
    }

    int world(final String key, final int fallback) {
        return Integer.parseInt(this.world.getProperty(key, Integer.toString(fallback)));
    }

    static int maxHp(final Role role) {
        return 100 + 20 * role.level;
    }

    static int maxMp(final Role role) {
        return 50 + 10 * role.level;
    }

    /** The experience that takes a role to the next level. */
    static int maxExp(final Role role) {
        return 100 * role.level;
    }
}
