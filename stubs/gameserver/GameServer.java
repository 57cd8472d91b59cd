/*
 * Stand-in game server for local runs and tests: a plain stand-in that lets the client's network
 * code run, not a rebuilt server of the game. One program holds both links on local ports: the
 * account link (server list, server choice, register, quick register, guest) and the game link
 * (login, roles, enter game, heartbeat and the in-game requests it knows). Its state (accounts,
 * roles, bags, positions) lives in memory, built from what clients send and from world.txt; the
 * maps' exits are the client's own map data (src/main/assets/res/map).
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
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Random;

public class GameServer
{
    private final Properties world = new Properties();
    private final String host;
    private final ServerSocket accountSocket;
    private final ServerSocket gameSocket;
    private final Map<String, Account> accounts = new HashMap<String, Account>();
    private final List<Session> sessions = new ArrayList<Session>();
    /** What was sent to the GM's mailbox (mail to id 0: the GM form and complaints; feedback, 104), sender first. */
    private final List<String> feedback = new ArrayList<String>();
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
        Map<Integer, Integer> settings = new HashMap<Integer, Integer>();
        int points;
        int elementPoints;
        int[] attributes = new int[5];
        int[] elements = new int[5];
        Map<Integer, int[]> bag = new HashMap<Integer, int[]>();
        int[][] chest;
        int chestSlot;
        long dailyDay;
        int loginDay;
        long lastDay;
        long giftDay = -1;
        List<Pet> pets = new ArrayList<Pet>();
        /** The ids of the roles it added as friends (43). */
        List<Integer> friends = new ArrayList<Integer>();
        /** The friend it chose to chat with on the list page (141), "" none. */
        String chatWith = "";
        /** Auto fight in battle (setting 10 of 145). */
        boolean autoBattle;
        /** The ids of the tasks it has accepted (world.txt task.<id>). */
        List<Integer> tasks = new ArrayList<Integer>();
        /** The team this role is in (its leader first), or null. */
        List<Role> team;
        /** Worn items by equipment slot, as the bag's entries: id, count, refine, attributes, bonus. */
        Map<Integer, int[]> equipment = new HashMap<Integer, int[]>();
    }

    /** A pet of a role: start.pet or a caught monster; the fighting one joins battles. */
    static class Pet
    {
        /** Its kind: a monster id of monster.dat (the client looks its picture up there). */
        int id;
        String name;
        int level;
        /** The picture of its kind (btm<model>.png), as the monster entries of world.txt give it. */
        int model;
        int growth = 100;
        int exp;
        /** Its hit points (the record's first int, up to maxHp). */
        int hp;
        boolean fighting;
        /** Its armour (a bag entry: id, count, refine, attributes, bonus), or null. */
        int[] equipment;

        Pet(final int id, final String name, final int level, final int model) {
            this.id = id;
            this.name = name;
            this.level = level;
            this.model = model;
            this.hp = this.maxHp();
        }

        int maxHp() {
            return 100 * this.level;
        }

        int maxMp() {
            return 50 * this.level;
        }

        int attack() {
            return 10 * this.level * this.growth / 100;
        }
    }

    static class Battle
    {
        int id;
        String[] monster;
        int monsterHp;
        int heroHp;
        int heroMp;
        Pet pet;
        int petHp;
        /** The hero's menu is open (42) and no choice (22) has come yet. */
        boolean waiting;
    }

    private int nextBattle = 1;
    private final Random random = new Random();
    /** The ids of the stalls (world.txt stall.<npc>, the k-th entry STALL + k) whose item is sold. */
    private final List<Integer> soldStalls = new ArrayList<Integer>();
    static final int STALL = 1000000;
    private int nextOrder = 1;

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

    public synchronized List<String> getFeedback() {
        return new ArrayList<String>(this.feedback);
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
        boolean firstEntry;
        /** The channel (ad_code) the client signed in from (login 1). */
        int channel;
        /** The goods (item:price) of the shop last opened (12), which a buy (22) picks from. */
        String[] shop;
        /** The other side of an open trade, what this side offers (money; trade slot: bag cell, count) and its step (6 confirmed, 7 trade). */
        Session trader;
        int tradeGold;
        final Map<Integer, int[]> tradeItems = new HashMap<Integer, int[]>();
        byte tradeStep;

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
                case 1: { // login: user, password, version, style, channel, drag mode [, 1]
                    final String user = in.readString();
                    final String password = in.readString();
                    if (in.remaining() > 0) { // the tests' bare links send the first two only
                        in.readString();
                        in.readShort();
                        this.channel = in.readShort();
                    }
                    this.login(user, password);
                    break;
                }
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
                // code 2, then 10000 and the server's own text (MainCanvas.handleLoginReply)
                this.send(155, new Out().b(0).b(2).s(10000).str(account == null ? "\u8bf7\u8f93\u5165\u8d26\u53f7" : "\u5bc6\u7801\u9519\u8bef"));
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
            role.level = (byte) world("start.level", 1);
            role.exp = world("start.exp", 0);
            role.mapId = world("start.map", 1);
            role.x = world("start.x", 0);
            role.y = world("start.y", 0);
            for (String entry : world.getProperty("start.bag", "").split(",")) {
                final String[] f = entry.split(":");
                if (f.length == 3) {
                    role.bag.put(Integer.parseInt(f[0]), new int[] {Integer.parseInt(f[1]), Integer.parseInt(f[2])});
                }
            }
            for (String task : world.getProperty("start.tasks", "").split(",")) {
                if (task.length() > 0) {
                    role.tasks.add(Integer.valueOf(task));
                }
            }
            final String pet = world.getProperty("start.pet");
            if (pet != null) {
                final String[] f = pet.split(":");
                role.pets.add(new Pet(Integer.parseInt(f[0]), f[1], Integer.parseInt(f[2]), Integer.parseInt(f[3])));
                if (f.length > 4) {
                    role.pets.get(0).hp = Integer.parseInt(f[4]);
                }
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
         * setFlags: zero here but the money, the role's gold, which buys take as stat 44).
         * Hit points, mana and experience follow as stat updates (18).
         */
        void enterGame(final int roleId) {
            final Role role = this.findRole(roleId);
            if (role == null || role.state != 0) {
                this.send(102, new Out().b(0).str("\u89d2\u8272\u4e0d\u5b58\u5728"));
                return;
            }
            this.role = role;
            this.giveDailyChest(role);
            this.firstEntry = role.lastDay == 0;
            // consecutive days of entering: the next of five after yesterday, else the first
            final long today = today();
            role.loginDay = role.lastDay == today ? role.loginDay : role.lastDay == today - 1 ? role.loginDay % 5 + 1 : 1;
            role.lastDay = today;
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
            out.s(role.level).i(0).i(0).s(0).i(role.gold).s(0).s(0);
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
            // the newbie chest's countdown (47, minutes: chest.time of world.txt) while the role holds one
            for (int[] held : role.bag.values()) {
                final String chest = world.getProperty("chest." + held[0]);
                if (chest != null && !chest.contains(",")) {
                    this.sendStat(0, 47, world("chest.time", 0));
                }
            }
            // the auto settings the role keeps (AutoSettingPanel: 19, 21-24 switches, 26-29 refill
            // limits, 0 = off; 154 the auto seek = 25) and its quick slots (57-72, after 56 = 1: the
            // client takes them), as 145: byte type, byte 0, int value
            if (role.settings.containsKey(57)) {
                this.send(145, new Out().b(56).b(0).i(1));
            }
            for (Map.Entry<Integer, Integer> setting : role.settings.entrySet()) {
                final int type = setting.getKey();
                if (type >= 19 && type <= 29 && (type < 26 || setting.getValue() != 0) || type >= 57 && type <= 72) {
                    this.send(145, new Out().b(type).b(0).i(setting.getValue()));
                }
            }
            if (role.autoFight) {
                this.send(145, new Out().b(25).b(0).i(1));
            }
            this.sendFriends();
        }

        /**
         * 141, the hero's table that the list page (state 28, recvStringTable) shows: its friends,
         * each name, byte level and a label: 私聊 for the one chosen (141), else 在线 or 离线.
         */
        void sendFriends() {
            final Out out = new Out().b(this.role.friends.size());
            for (Integer id : this.role.friends) {
                final Role friend = roleById(id);
                out.str(friend.name).b(friend.level).str(friend.name.equals(this.role.chatWith) ? "\u79c1\u804a"
                        : sessionOf(friend) != null ? "\u5728\u7ebf" : "\u79bb\u7ebf");
            }
            this.send(141, out);
        }

        /**
         * A chest in the bag opened (chest.<item> of world.txt). A newbie chest (item:count) turns
         * into its item in the same slot (15), then 36 tells it: short item, byte count, string
         * name. A daily chest (nine kind:value:count; kind 1 an item, 2 experience) holds one row,
         * drawn at random, back for the pick (144); 39 = that row, its name, the other eight rows.
         */
        void openChest(final int slot) {
            final int[] held = this.role.bag.get(slot);
            final String chest = held == null ? null : world.getProperty("chest." + held[0]);
            if (chest == null) {
                log("no chest in bag slot " + slot);
                return;
            }
            final String[] rows = chest.split(",");
            if (rows.length == 1) {
                final String[] f = rows[0].split(":");
                final int item = Integer.parseInt(f[0]);
                final int count = Integer.parseInt(f[1]);
                this.role.bag.put(slot, new int[] {item, count});
                this.send(8, new Out().b(1).b(slot).s(item).b(count));
                this.send(36, new Out().s(item).b(count).str(itemName(item)));
                return;
            }
            final int pick = random.nextInt(rows.length);
            final int[][] table = new int[rows.length][];
            for (int k = 0; k < rows.length; k++) {
                final String[] f = rows[(pick + k) % rows.length].split(":");
                table[k] = new int[] {Integer.parseInt(f[0]), Integer.parseInt(f[1]), Integer.parseInt(f[2])};
            }
            this.role.chest = table;
            this.role.chestSlot = slot;
            final Out out = new Out().b(table[0][0]).s(table[0][1]).b(table[0][2]);
            out.str(table[0][0] == 1 ? itemName(table[0][1]) : "\u7ecf\u9a8c");
            for (int k = 1; k < table.length; k++) {
                out.b(table[k][0]).s(table[k][1]).b(table[k][2]);
            }
            this.send(39, out);
        }

        /** 144: the daily chest's slot (15) gets the item its held-back row names, or empties and the experience goes to the role (18). */
        void takeDailyChest() {
            final Role role = this.role;
            if (role.chest == null) {
                return;
            }
            final int[] row = role.chest[0];
            role.chest = null;
            role.bag.remove(role.chestSlot);
            this.send(15, new Out().b(role.chestSlot).s(0));
            if (row[0] == 1) {
                role.bag.put(role.chestSlot, new int[] {row[1], row[2]});
                this.send(8, new Out().b(1).b(role.chestSlot).s(row[1]).b(row[2]));
            }
            else {
                role.exp += row[1];
                this.sendStat(0, 2, role.exp);
            }
        }

        /** The daily chest (daily.chest of world.txt) once a day, into the first free slot, while no other chest is in the bag. */
        void giveDailyChest(final Role role) {
            final String daily = world.getProperty("daily.chest");
            final long today = today();
            if (daily == null || role.dailyDay == today) {
                return;
            }
            int free = 0;
            for (Map.Entry<Integer, int[]> slot : role.bag.entrySet()) {
                if (world.getProperty("chest." + slot.getValue()[0]) != null) {
                    return;
                }
            }
            while (role.bag.containsKey(free)) {
                free++;
            }
            role.bag.put(free, new int[] {Integer.parseInt(daily), 1});
            role.dailyDay = today;
        }

        /** 171 (ExitPanel, confirmQuit): 1 the day's to-do list, 2 the login reward's state, 3 take the day's login gift. */
        void exitTip(final int sub) {
            final Role role = this.role;
            if (sub == 1) {
                final List<String[]> todo = this.activities(0);
                final Out list = new Out().b(1).str(world.getProperty("todo.caption", "")).b(todo.size());
                for (String[] f : todo) {
                    list.str(f[0]).str(f[1]).str(f.length > 8 ? f[8] : "").str(f.length > 9 ? f[9] : "").str(f[2]);
                    list.s(Integer.parseInt(f[3])).b(Integer.parseInt(f[4])).b(Integer.parseInt(f[5]));
                }
                this.send(171, list);
            }
            else if (sub == 2) {
                // the login reward's state, once as a header (what a reply asked for at quit
                // starts with, then 3 bytes the client skips) and once for the panel
                final int taken = role.giftDay == today() ? 1 : 0;
                this.send(171, new Out().b(2).b(role.loginDay).b(taken).b(0).b(0).b(0).b(2).b(role.loginDay).b(taken));
            }
            else if (sub == 3 && role.giftDay != today()) {
                final String gift = world.getProperty("login.gift." + role.loginDay);
                role.giftDay = today();
                if (gift != null) {
                    final String[] f = gift.split(":");
                    int free = 0;
                    while (role.bag.containsKey(free)) {
                        free++;
                    }
                    role.bag.put(free, new int[] {Integer.parseInt(f[0]), Integer.parseInt(f[1])});
                    this.sendSlot(free);
                    this.send(171, new Out().b(3).str(itemName(Integer.parseInt(f[0])) + "\u00d7" + f[1]));
                }
            }
        }

        /** The activities of world.txt on one day (their field 8, 0 when missing). */
        List<String[]> activities(final int day) {
            final List<String[]> found = new ArrayList<String[]>();
            for (int k = 1; world.getProperty("activity." + k) != null; k++) {
                final String[] f = world.getProperty("activity." + k).split("\\|");
                if ((f.length > 7 ? Integer.parseInt(f[7]) : 0) == day) {
                    found.add(f);
                }
            }
            return found;
        }

        String itemName(final int id) {
            final String def = world.getProperty("item." + id);
            return def == null ? "" : def.split(",", 5)[4];
        }

        /** 18, one stat of the hero: byte action (1 = a level change), byte stat, int value. */
        void sendStat(final int action, final int stat, final int value) {
            this.send(18, new Out().b(action).b(stat).i(value));
        }

        // ---- in game ---------------------------------------------------------------------------

        void onRoleCommand(final int type, final In in) {
            final Role role = this.role;
            switch (type) {
                case 7: { // equipment: 5 + 4 slots, each a short id (0 = empty) and the item's record
                    final Out equipment = new Out();
                    for (int k = 0; k < 9; k++) {
                        final int[] worn = role.equipment.get(k);
                        equipment.s(worn == null ? 0 : worn[0]);
                        if (worn != null) {
                            record(equipment, worn);
                        }
                    }
                    this.send(7, equipment);
                    break;
                }
                case 8: { // bag: byte count, then slot, short item, byte count; then each slot's record (15)
                    final Out bag = new Out().b(role.bag.size());
                    for (Map.Entry<Integer, int[]> slot : role.bag.entrySet()) {
                        bag.b(slot.getKey()).s(slot.getValue()[0]).b(slot.getValue()[1]);
                    }
                    this.send(8, bag);
                    for (Integer slot : role.bag.keySet()) {
                        this.sendSlot(slot);
                        // the type (what the battle's item picker checks) comes only with the definition
                        this.itemDef(role.bag.get(slot)[0]);
                    }
                    break;
                }
                case 15: { // the bag: byte 0 drop (slot, count), 1 use (slot, count, target, effect
                    // [, fly mode, place]), 4 take off (equipment slot)
                    final byte sub = in.readByte();
                    if (sub == 0) {
                        final int slot = in.readByte();
                        this.take(slot, in.readByte());
                    }
                    else if (sub == 1) {
                        this.use(in.readByte(), in.readByte());
                    }
                    else if (sub == 4) {
                        this.takeOff(in.readByte());
                    }
                    break;
                }
                case 17: { // an item's lock: byte 1 on / 0 off, byte slot; kept on the bag entry
                    final int on = in.readByte();
                    final int[] entry = this.entry(in.readByte());
                    if (entry != null) {
                        entry[5] = on;
                    }
                    break;
                }
                case 63: // crafting (CraftPanel): enhance, its rate (64), green (66), sublimate (67),
                case 64: // jade setting (71), carving (72), pet-armour inlay (116); slot 0 holds the
                case 66: // equipment, the next byte(s) the material; the answer has the request's id
                case 67:
                case 71:
                case 72:
                case 116:
                    this.craft(type, in);
                    break;
                case 24: { // pets: byte count, then the pet records GameEngine.readPet reads
                    final Out pets = new Out().b(role.pets.size());
                    for (Pet pet : role.pets) {
                        petRecord(pets, pet);
                    }
                    this.send(24, pets);
                    for (int k = 0; k < role.pets.size(); k++) {
                        this.petParams(k, role.pets.get(k));
                    }
                    break;
                }
                case 80: // map: the scene, its NPCs and the players on it; on a new role's first
                    // entry the newbie guide (40, sub-type 1: byte count, then the int ids of the
                    // items its step is about, which the bag points at: 点击使用可以打开礼盒, the
                    // box in its bag, type 15); the notice runs in the ticker (44)
                    this.enterMap();
                    if (this.firstEntry) {
                        this.firstEntry = false;
                        int box = 0;
                        for (int[] item : role.bag.values()) {
                            box = itemType(item[0]) == 15 ? item[0] : box;
                        }
                        this.send(40, new Out().b(1).b(1).i(box));
                    }
                    if (world.getProperty("notice") != null) {
                        this.send(44, new Out().str(world.getProperty("notice")));
                    }
                    break;
                case 9: { // walked: byte direction (2 up, 8 down, 4 left, 6 right), byte tiles
                    final int direction = in.readByte();
                    final int tiles = in.readByte();
                    role.direction = direction;
                    role.x += direction == 4 ? -tiles : direction == 6 ? tiles : 0;
                    role.y += direction == 2 ? -tiles : direction == 8 ? tiles : 0;
                    if (this.onMap) {
                        this.toMap(9, new Out().i(role.id).b(direction).b(tiles));
                    }
                    final String monsters = world.getProperty("monster." + role.mapId);
                    for (int k = 0; k < tiles; k++) {
                        role.steps++;
                        if (monsters != null && this.battle == null && role.steps % world("battle.steps", 10) == 0) {
                            final String[] all = monsters.split(",");
                            this.startBattle(all[role.steps / world("battle.steps", 10) % all.length].split(":"));
                        }
                    }
                    // a move that ends on an exit of the map puts the hero on the linked map, on
                    // that map's exit back here (its entrance): 10 and the scene, as on entry
                    int[] to = null;
                    for (int[] exit : exits(role.mapId)) {
                        if (exit[1] == role.x && exit[2] == role.y) {
                            for (int[] entrance : exits(exit[0])) {
                                if (entrance[0] == role.mapId) {
                                    to = new int[] {exit[0], entrance[1], entrance[2]};
                                }
                            }
                        }
                    }
                    if (to != null) {
                        // the NPCs of the map left go from the client's map (55: short npc)
                        for (String npc : world.getProperty("npc." + role.mapId, "").split(",")) {
                            this.send(55, new Out().s(Integer.parseInt(npc.split(":")[0])));
                        }
                        this.leaveMap();
                        role.mapId = to[0];
                        role.x = to[1];
                        role.y = to[2];
                        this.enterMap();
                    }
                    break;
                }
                case 22: // battle round (sendFullCommand): byte action, int param, byte target, then the pet's three
                    if (this.battle != null) {
                        this.battle.waiting = false;
                        this.battleRound(in.readByte(), in.readInt(), in.readByte(), in.readByte(), in.readInt(), in.readByte());
                    }
                    else if (this.shop != null && in.remaining() == 5) {
                        // outside a battle, a shop buy (sendShopBuy): byte slot of the open shop, int count
                        final int slot = in.readByte();
                        final int count = in.readInt();
                        if (slot >= 0 && slot < this.shop.length && count > 0) {
                            final String[] f = this.shop[slot].split(":");
                            this.buy(Integer.parseInt(f[0]), count, Integer.parseInt(f[1]) * count);
                        }
                    }
                    break;
                case 42: // the battle menu is open (sendHold); in auto fight the server acts for both
                    if (this.battle != null) {
                        this.battle.waiting = !role.autoBattle;
                        if (role.autoBattle) {
                            this.autoRound();
                        }
                    }
                    break;
                case 145: { // a setting (sendByteInt): byte type, int value; 10 = auto fight in battle
                    final byte setting = in.readByte();
                    final int value = in.readInt();
                    if (setting == 10) {
                        role.autoBattle = value == 1;
                        // switched on while the menu waits for this turn's choice
                        if (role.autoBattle && this.battle != null && this.battle.waiting) {
                            this.autoRound();
                        }
                    }
                    else {
                        role.settings.put((int) setting, value);
                    }
                    break;
                }
                case 57: { // a pet's item (sendEquipChange): byte sub, byte pet index, byte bag slot;
                    // 11 puts the armour of that slot on (-1 takes it off), 6 uses 631 (归元露: back
                    // to level 1) or a potion (type 14 or 16: its hit points restored, as use() does
                    // the hero's); the pet is reread (25 action 1)
                    final int sub = in.readByte();
                    final int index = in.readByte();
                    final int slot = in.readByte();
                    final Pet pet = index >= 0 && index < role.pets.size() ? role.pets.get(index) : null;
                    final int[] entry = slot >= 0 ? this.entry(slot) : null;
                    if (pet != null && sub == 11 && slot == -1 && pet.equipment != null) {
                        this.give(pet.equipment[0], 1);
                        pet.equipment = null;
                    }
                    else if (pet != null && sub == 11 && entry != null && itemType(entry[0]) == 22) {
                        final int[] armour = entry.clone();
                        armour[1] = 1;
                        this.take(slot, 1);
                        if (pet.equipment != null) {
                            this.give(pet.equipment[0], 1);
                        }
                        pet.equipment = armour;
                    }
                    else if (pet != null && sub == 6 && entry != null && entry[0] == 631) {
                        this.take(slot, 1);
                        pet.level = 1;
                        pet.exp = 0;
                    }
                    else if (pet != null && sub == 6 && entry != null && (itemType(entry[0]) == 14 || itemType(entry[0]) == 16)) {
                        this.take(slot, 1);
                        pet.hp = pet.maxHp();
                    }
                    else {
                        log("pet item " + sub + " on " + index + " from " + slot + ": no answer");
                        break;
                    }
                    this.send(25, petRecord(new Out().b(1).b(index), pet));
                    this.petParams(index, pet);
                    break;
                }
                case 171: // ExitPanel's (sendPetRelease / sendPetCommand): byte sub
                    this.exitTip(in.readByte());
                    break;
                case 25: { // pets (PetShowPanel sendPetAction): byte sub (menu row + 1), byte pet index;
                    // 4 to fight (25 action 2 rereads and activates it; the one fighting before
                    // is reread with action 1), 6 to rest (reread)
                    final int sub = in.readByte();
                    final int index = in.readByte();
                    if ((sub == 4 || sub == 6) && index >= 0 && index < role.pets.size()) {
                        final Pet pet = role.pets.get(index);
                        for (int k = 0; k < role.pets.size(); k++) {
                            final Pet other = role.pets.get(k);
                            if (other != pet && other.fighting && sub == 4) {
                                other.fighting = false;
                                this.send(25, petRecord(new Out().b(1).b(k), other));
                                this.petParams(k, other);
                            }
                        }
                        pet.fighting = sub == 4;
                        this.send(25, petRecord(new Out().b(pet.fighting ? 2 : 1).b(index), pet));
                        this.petParams(index, pet);
                    }
                    else {
                        log("pet command " + sub + " on " + index + ": no answer");
                    }
                    break;
                }
                case 29: { // battle sub-commands (9 = retreat), else the team's (this.team)
                    final byte sub = in.readByte();
                    if (this.battle != null && sub == 9) {
                        this.send(23, new Out().i(this.battle.id).b(2));
                        this.battle = null;
                    }
                    else if (this.battle == null && sub == 10 && role.team == null) {
                        // 10 is also the bag's "wear" (BackPackWidget, int bag slot); a role
                        // outside a team has no one to put out, so here it wears the item
                        this.wear(in.readInt());
                    }
                    else if (this.battle == null) {
                        this.team(sub, in);
                    }
                    break;
                }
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
                case 101: // item definition: short id
                    this.itemDef(in.readShort());
                    break;
                case 104: // feedback (the mail form with no recipient): byte 1, string text; to the GM's mailbox
                    in.readByte();
                    feedback.add(role.name + ": " + in.readString());
                    break;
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
                        if (id == 0) {
                            // 0 is the GM's mailbox (the feedback and complaint form): kept here
                            feedback.add(role.name + ": " + in.readString());
                            break;
                        }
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
                case 87: // activities: byte selected, byte count, then name, time, place (the list's
                    // columns), int x, byte y, byte z, byte state (ActivityPanel.readData)
                case 152: { // the same for one day (byte 0 today, 1 tomorrow, 2 festival), from the HUD or a tab
                    final int day = type == 152 ? in.readByte() : 0;
                    final Out list = new Out().b(day);
                    final List<String[]> found = this.activities(day);
                    list.b(found.size());
                    for (String[] f : found) {
                        list.str(f[0]).str(f.length > 8 ? f[8] : "").str(f.length > 9 ? f[9] : "").i(Integer.parseInt(f[3])).b(Integer.parseInt(f[4]))
                                .b(Integer.parseInt(f[5])).b(role.level >= Integer.parseInt(f[6]) ? 1 : 0);
                    }
                    this.send(type, list);
                    break;
                }
                case 84: { // recharge: byte type, string card, string password, short value. In the
                    // game-center channels (ad_code 66, 116: MainCanvas.altWorldMode) an order is placed
                    // for the platform's payment: status 1, int order id, byte 1, short the amount asked;
                    // the platform answers the payment (unpaid). Elsewhere, and for the report of a paid
                    // order (type 71), a stand-in of billing takes nothing: "failed".
                    final byte kind = in.readByte();
                    in.readString();
                    in.readString();
                    final int amount = in.readShort();
                    if ((this.channel == 66 || this.channel == 116) && kind != 71) {
                        this.send(84, new Out().b(1).i(nextOrder++).b(1).s(amount));
                    }
                    else {
                        this.send(84, new Out().b(0));
                    }
                    break;
                }
                case 43: { // add a friend (sendValue): byte 0, int id; answered as recvSocialPacket reads
                    // it, sub-type 3: byte 1 added, or 0 and the reason; 31 tells who was added
                    in.readByte();
                    final Role other = roleById(in.readInt());
                    final String refusal = other == null || sessionOf(other) == null ? "\u5bf9\u65b9\u4e0d\u5728\u7ebf"
                            : other == role ? "\u4e0d\u80fd\u52a0\u81ea\u5df1\u4e3a\u597d\u53cb"
                            : role.friends.contains(other.id) ? "\u5df2\u662f\u597d\u53cb" : null;
                    if (refusal != null) {
                        this.send(43, new Out().b(3).b(0).str(refusal));
                        this.send(31, new Out().str(refusal));
                    }
                    else {
                        role.friends.add(other.id);
                        this.send(43, new Out().b(3).b(1));
                        this.send(31, new Out().str(other.name + "\u5df2\u52a0\u4e3a\u597d\u53cb"));
                        this.sendFriends();
                    }
                    break;
                }
                case 141: // the list page's choice (sendNameOfIndex): a friend's name, or "" none;
                    // answered with the table
                    role.chatWith = in.readString();
                    this.sendFriends();
                    break;
                case 82: { // give up an accepted task (the task menu's 取消任务): short id; 31 tells it
                    final Integer id = Integer.valueOf(in.readShort());
                    final String task = world.getProperty("task." + id);
                    this.send(31, new Out().str(role.tasks.remove(id) && task != null
                            ? "\u5df2\u653e\u5f03\u4efb\u52a1" + task.split("\\|")[0] : "\u6ca1\u6709\u8fd9\u4e2a\u4efb\u52a1"));
                    break;
                }
                case 78: // the bag's left soft-key menu (entries 0 and 1): the bag tidied, each
                    // stack filled up and the items moved to the first slots in order; the slots sent (15)
                    log("bag menu " + in.readByte());
                    this.tidyBag();
                    break;
                case 154: { // the auto seek (AutoSettingPanel's sendToggle): byte on/off, kept with the role;
                    // answered as GameEngine.handleAutoSeekPacket reads it: 1 + 1 on, 0 off, 1 + 0 + 1
                    // refused (no monsters on this map)
                    final boolean on = in.readByte() == 1;
                    final boolean refused = on && world.getProperty("monster." + role.mapId) == null;
                    role.autoFight = on && !refused;
                    this.send(154, refused ? new Out().b(1).b(0).b(1) : on ? new Out().b(1).b(1) : new Out().b(0));
                    break;
                }
                case 18: { // a free point: byte 1 attribute (AttributePointAssigner.sendRequest) or
                    // 2 element (sendQuery), byte which; the points left go back as stats 41 / 42
                    final byte kind = in.readByte();
                    final int which = in.readByte();
                    if (kind == 1 && role.points > 0 && which >= 1 && which <= 5) {
                        role.points--;
                        role.attributes[which - 1]++;
                        this.sendStat(0, 41, role.points);
                    }
                    else if (kind == 2 && role.elementPoints > 0 && which >= 1 && which <= 5) {
                        role.elementPoints--;
                        role.elements[which - 1]++;
                        this.sendStat(0, 42, role.elementPoints);
                    }
                    break;
                }
                case 12: { // talk to an NPC (sendCommand12): short npc; one with shop.<npc> in world.txt
                    // opens its shop: 109 = byte count, then short item, int price; one with
                    // talk.<npc> says it (111: short npc, string, GameEngine.handleNpcSpeech); one
                    // on the tile of a task on offer gives the role that task (37, as on entry)
                    final int npc = in.readShort();
                    final String shop = world.getProperty("shop." + npc);
                    String[] offer = null;
                    for (String entry : world.getProperty("npc." + role.mapId, "").split(",")) {
                        final String[] n = entry.split(":");
                        if (n[0].equals(Integer.toString(npc))) {
                            for (String[] f : this.offers()) {
                                if (f[1].equals(Integer.toString(role.mapId)) && f[2].equals(n[2]) && f[3].equals(n[3])) {
                                    offer = f;
                                }
                            }
                        }
                    }
                    if (offer != null) {
                        role.tasks.add(Integer.valueOf(offer[4]));
                        this.send(37, new Out().s(Integer.parseInt(offer[4])).str(offer[0]));
                    }
                    else if (shop != null) {
                        final String[] goods = shop.split(",");
                        this.shop = goods;
                        final Out list = new Out().b(goods.length);
                        for (String entry : goods) {
                            final String[] f = entry.split(":");
                            list.s(Integer.parseInt(f[0])).i(Integer.parseInt(f[1]));
                        }
                        this.send(109, list);
                    }
                    else if (world.getProperty("guild." + npc) != null) {
                        // guild.<npc>=id|name|level|leader|funds|notice: its data (54, sub-type 2, as
                        // GuildPanel.readInfo reads it), the members being the players signed in
                        final String[] f = world.getProperty("guild." + npc).split("\\|");
                        int members = 0;
                        for (Session session : sessions) {
                            members += session.role != null ? 1 : 0;
                        }
                        this.send(54, new Out().b(2).i(Integer.parseInt(f[0])).str(f[1]).b(Integer.parseInt(f[2]))
                                .str(f[3]).s(members).i(Integer.parseInt(f[4])).str(f[5]));
                    }
                    else if (world.getProperty("auction." + npc) != null) {
                        // auction.<npc>=item:price:seller, ...: the lots (117, sub-type 1: byte count,
                        // then int lot, short item, int price, string seller)
                        final String[] lots = world.getProperty("auction." + npc).split(",");
                        final Out list = new Out().b(1).b(lots.length);
                        for (int k = 0; k < lots.length; k++) {
                            final String[] f = lots[k].split(":");
                            list.i(k + 1).s(Integer.parseInt(f[0])).i(Integer.parseInt(f[1])).str(f[2]);
                        }
                        this.send(117, list);
                    }
                    else if (world.getProperty("stall." + npc) != null) {
                        // stall.<npc>=seller:item:price, ...: the stalls (108: byte count, then int id,
                        // string seller, short item, int price) whose item is not sold yet
                        final String[] stalls = world.getProperty("stall." + npc).split(",");
                        final List<Integer> open = new ArrayList<Integer>();
                        for (int k = 0; k < stalls.length; k++) {
                            if (!soldStalls.contains(STALL + k)) {
                                open.add(k);
                            }
                        }
                        final Out list = new Out().b(open.size());
                        for (int k : open) {
                            final String[] f = stalls[k].split(":");
                            list.i(STALL + k).str(f[0]).s(Integer.parseInt(f[1])).i(Integer.parseInt(f[2]));
                        }
                        this.send(108, list);
                    }
                    else if (world.getProperty("rank." + npc) != null) {
                        // rank.<npc>: the roles by level (119: byte count, then string name, int level)
                        final List<Role> roles = new ArrayList<Role>();
                        for (Account account : accounts.values()) {
                            roles.addAll(account.roles);
                        }
                        Collections.sort(roles, new Comparator<Role>() {
                            public int compare(final Role a, final Role b) {
                                return b.level - a.level;
                            }
                        });
                        final Out list = new Out().b(Math.min(roles.size(), 10));
                        for (int k = 0; k < roles.size() && k < 10; k++) {
                            list.str(roles.get(k).name).i(roles.get(k).level);
                        }
                        this.send(119, list);
                    }
                    else if (world.getProperty("talk." + npc) != null) {
                        this.send(111, new Out().s(npc).str(world.getProperty("talk." + npc)));
                    }
                    else {
                        log("npc " + npc + " has nothing to say");
                    }
                    break;
                }
                case 16: // chest: byte 1 (open), byte bag slot
                    if (in.readByte() == 1) {
                        this.openChest(in.readByte());
                    }
                    break;
                case 144: // the pick of the daily chest (ChestWindow): the row held back goes to the role
                    this.takeDailyChest();
                    break;
                case 34: { // a player met on the map: int id; its look as recvPlayerInfo reads it (no
                    // equipment, pet or move here), then team flag, PK state and badges. A stall's id
                    // (108: STALL + k) asks for its owner, the stall's seller: a stall not sold yet is
                    // bought first (DialogScreen: its item for its price)
                    final int id = in.readInt();
                    final Role seen = roleById(id);
                    final String[] stall = this.stall(id);
                    if (seen != null) {
                        this.send(34, new Out().i(seen.id).str(seen.name).str("").b(0).b(seen.faction).b(seen.level)
                                .s(0).b(0).s(0).b(0).b(0).s(0).s(0).b(0).s(0).s(0).b(seen.team == null ? 0 : 1).b(0).b(0));
                    }
                    else if (stall != null) {
                        if (!soldStalls.contains(id) && this.buy(Integer.parseInt(stall[1]), 1, Integer.parseInt(stall[2]))) {
                            soldStalls.add(id);
                        }
                        this.send(34, new Out().i(id).str(stall[0]).str("").b(0).b(0).b(1)
                                .s(0).b(0).s(0).b(0).b(0).s(0).s(0).b(0).s(0).s(0).b(0).b(0).b(0));
                    }
                    break;
                }
                case 201: { // a player's details (PlayerInfoPanel.readPlayerInfo): int id
                    final Role other = roleById(in.readInt());
                    if (other != null) {
                        final Out info = new Out().i(other.id).b(other.type).b(sessionOf(other) != null ? 1 : 0)
                                .str(other.name).b(other.level).b(other.faction).s(0).i(0);
                        for (int k = 0; k < 9; k++) {
                            info.s(0).b(0);
                        }
                        this.send(201, info.i(other.exp).s(maxHp(other)).b(0));
                    }
                    break;
                }
                case 37: // the accepted tasks, one reply each (handleSelect): short id, name
                    for (int id : role.tasks) {
                        this.send(37, new Out().s(id).str(world.getProperty("task." + id).split("\\|")[0]));
                    }
                    break;
                case 38: { // a task's detail (recvTaskInfo): short id, then target|description|award
                    final int id = in.readShort();
                    if (role.tasks.contains(id)) {
                        this.send(38, new Out().s(id).str(world.getProperty("task." + id).split("\\|", 2)[1]));
                    }
                    break;
                }
                case 89: { // the tasks on offer (TaskMenu.readTaskData): int count, then name, short
                    // map, int x, int y of where each is taken
                    final List<String[]> offers = this.offers();
                    final Out list = new Out().i(offers.size());
                    for (String[] f : offers) {
                        list.str(f[0]).s(Integer.parseInt(f[1])).i(Integer.parseInt(f[2])).i(Integer.parseInt(f[3]));
                    }
                    this.send(89, list);
                    break;
                }
                case 32: // PK on a nearby player: byte 0, int id; it is asked (handlePkRequest: int id, name)
                case 33: { // a duel: byte 0, byte 1, int id; it is asked (handleDuelRequest: byte 1, int id, name)
                    // an answer (byte 1, byte yes, int id) starts no fight here
                    if (in.readByte() != 0 || type == 33 && in.readByte() != 1) {
                        break;
                    }
                    final Role other = roleById(in.readInt());
                    final Session session = other == null ? null : sessionOf(other);
                    if (session == null) {
                        this.send(31, new Out().str("\u5bf9\u65b9\u4e0d\u5728\u7ebf"));
                    }
                    else if (type == 33) {
                        session.send(33, new Out().b(1).i(role.id).str(role.name));
                    }
                    else {
                        session.send(32, new Out().i(role.id).str(role.name));
                    }
                    break;
                }
                case 117: // leaves the team
                    this.leaveTeam();
                    break;
                case 53: { // trade: byte 1, int id asks that player (it gets 53: byte 1, int id, name,
                    // byte 0 = a player, byte level); byte 2, byte yes, int id answers: yes opens the
                    // trade for both (53: byte 4, the two ids and names, byte 0), no ends it (53: byte 3);
                    // in the open trade, this.trade
                    final byte sub = in.readByte();
                    if (sub > 2 && this.trader != null) {
                        this.trade(sub, in);
                        break;
                    }
                    final byte yes = sub == 2 ? in.readByte() : 0;
                    final Role other = sub == 1 || sub == 2 ? roleById(in.readInt()) : null;
                    final Session session = other == null ? null : sessionOf(other);
                    if (session == null) {
                        log("trade " + sub + ": nobody to trade with");
                    }
                    else if (sub == 1) {
                        session.send(53, new Out().b(1).i(role.id).str(role.name).b(0).b(role.level));
                    }
                    else {
                        final Out answer = yes == 1 ? new Out().b(4).i(other.id).str(other.name).i(role.id).str(role.name).b(0)
                                : new Out().b(3);
                        session.send(53, answer);
                        this.send(53, answer);
                        if (yes == 1) {
                            this.openTrade(session);
                            session.openTrade(this);
                        }
                    }
                    break;
                }
                default:
                    log("game link: no answer to " + type + " (" + in.remaining() + " bytes)");
            }
        }

        /**
         * 21: int battle id, byte type 1, byte count, then the units as BattleScreen.readUnits reads
         * them: the hero (type 1, slot 1), its fighting pet (type 2, slot 2) and one monster (type
         * 0, slot 7). monster = id:name:model:hp:attack:exp:gold:item
         */
        void startBattle(final String[] monster) {
            final Role role = this.role;
            final Battle battle = new Battle();
            battle.id = nextBattle++;
            battle.monster = monster;
            battle.monsterHp = Integer.parseInt(monster[3]);
            battle.heroHp = maxHp(role);
            battle.heroMp = maxMp(role);
            for (Pet pet : role.pets) {
                if (pet.fighting) {
                    battle.pet = pet;
                    battle.petHp = pet.maxHp();
                }
            }
            this.battle = battle;
            final Out out = new Out().i(battle.id).b(1).b(battle.pet != null ? 3 : 2)
                    .b(1).b(1).i(role.id).str(role.name).s(role.type).b(0).b(0).b(role.level)
                    .i(maxHp(role)).i(battle.heroHp).i(maxMp(role)).i(battle.heroMp);
            if (battle.pet != null) {
                this.petUnit(out.b(2), battle.pet);
            }
            this.send(21, out.b(0).b(7).i(Integer.parseInt(monster[0])).str(monster[1]).s(Integer.parseInt(monster[2]))
                    .i(Integer.parseInt(monster[3])).i(battle.monsterHp).b(0));
        }

        /** A pet unit of 21 (after its type 2) and of a summon (kind 5): slot 2, id, name, model, hp and mp. */
        Out petUnit(final Out out, final Pet pet) {
            return out.b(2).i(pet.id).str(pet.name).s(pet.model).i(pet.maxHp()).i(this.battle.petHp).i(pet.maxMp()).i(pet.maxMp());
        }

        /**
         * 22, one round as BattleScreen.readActions reads it: byte count, then per action byte
         * actor slot, byte kind and the kind's fields. The hero (slot 1) and its pet (slot 2) act
         * as chosen (1 attack, 3 item, 4 defend, 5 summon, 6 recall, 7 guard, 8 catch, 9 flee),
         * then a living monster (slot 7) strikes the hero. 23 ends the battle: int id, byte 1 and
         * the rewards (int exp, int gold, byte item count, short items, int pet exp), 2 when the
         * hero fled or caught the monster, 0 when the hero falls.
         */
        void battleRound(final int action, final int param, final int target, final int petAction, final int petParam, final int petTarget) {
            final Role role = this.role;
            final Battle battle = this.battle;
            final Out actions = new Out();
            int count = 0;
            boolean over = false;
            boolean defend = false;
            if (action == 1) {
                count += this.hit(actions, 1, target, 10 + 5 * role.level);
            }
            else if (action == 3) { // the item in bag slot param on ally slot target: hp and mp restored, -1 = none
                final int[] entry = this.entry(param);
                if (entry != null) {
                    final boolean mana = world.getProperty("item." + entry[0], "0,0").split(",")[1].equals("1");
                    final int hp = mana ? -1 : Math.min(50, maxHp(role) - battle.heroHp);
                    final int mp = mana ? Math.min(30, maxMp(role) - battle.heroMp) : -1;
                    battle.heroHp += Math.max(hp, 0);
                    battle.heroMp += Math.max(mp, 0);
                    this.take(param, 1);
                    actions.b(1).b(3).b(target).i(hp).i(mp);
                    count++;
                }
            }
            else if (action == 4) {
                defend = true;
                actions.b(1).b(4).b(1);
                count++;
            }
            else if (action == 5 && battle.pet == null && param >= 0 && param < role.pets.size()) {
                battle.pet = role.pets.get(param);
                battle.petHp = battle.pet.maxHp();
                this.petUnit(actions.b(1).b(5).b(1), battle.pet);
                count++;
            }
            else if (action == 6 && battle.pet != null) {
                battle.pet = null;
                actions.b(1).b(6).b(1);
                count++;
            }
            else if (action == 7) {
                actions.b(1).b(7).b(1);
                count++;
            }
            else if (action == 8) { // a monster at half its hit points or less is caught
                final boolean caught = battle.monsterHp * 2 <= Integer.parseInt(battle.monster[3]) && role.pets.size() < 8;
                actions.b(1).b(8).b(target).b(caught ? 1 : 0);
                if (!caught) {
                    actions.str("\u6355\u6349\u5931\u8d25");
                }
                count++;
                if (caught) {
                    role.pets.add(new Pet(Integer.parseInt(battle.monster[0]), battle.monster[1], 1, Integer.parseInt(battle.monster[2])));
                    this.send(25, petRecord(new Out().b(1).b(role.pets.size() - 1), role.pets.get(role.pets.size() - 1)));
                    this.petParams(role.pets.size() - 1, role.pets.get(role.pets.size() - 1));
                    over = true;
                }
            }
            else if (action == 9) {
                actions.b(1).b(9).b(1);
                count++;
                over = true;
            }
            if (!over && battle.pet != null && battle.monsterHp > 0 && petAction == 1) {
                count += this.hit(actions, 2, petTarget, battle.pet.attack());
            }
            if (!over && battle.monsterHp > 0) {
                final int monsterDamage = Integer.parseInt(battle.monster[4]) / (defend ? 2 : 1);
                battle.heroHp -= monsterDamage;
                actions.b(7).b(1).b(1).b(1).b(0).b(1).i(monsterDamage).b(0).i(0).i(0);
                count++;
            }
            final Out round = new Out().b(count);
            round.bytes.write(actions.bytes.toByteArray(), 0, actions.bytes.size());
            this.send(22, round);
            if (over) {
                this.send(23, new Out().i(battle.id).b(2));
                this.battle = null;
            }
            else if (battle.monsterHp <= 0) {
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
                    // free attribute (41) and element (42) points of the new level
                    role.points += world("level.points", 5);
                    role.elementPoints++;
                    this.sendStat(0, 41, role.points);
                    this.sendStat(0, 42, role.elementPoints);
                }
                this.sendStat(0, 2, role.exp);
                final Out result = new Out().i(battle.id).b(1).i(exp).i(gold);
                if (item > 0) {
                    this.give(item, 1);
                    result.b(1).s(item);
                }
                else {
                    result.b(0);
                }
                this.send(23, result.i(battle.pet != null ? exp / 2 : -1));
                if (battle.pet != null) {
                    battle.pet.exp += exp / 2;
                    this.petParams(role.pets.indexOf(battle.pet), battle.pet);
                }
                this.battle = null;
            }
            else if (battle.heroHp <= 0) {
                this.send(23, new Out().i(battle.id).b(0));
                this.battle = null;
            }
        }

        /** The round of auto fight: the hero and its pet attack the monster. */
        void autoRound() {
            this.battle.waiting = false;
            this.battleRound(1, 0, 7, this.battle.pet != null ? 1 : 0, 0, 7);
        }

        /** Kind 1, one hit of damage on the monster: target, 1, hit type 0, one int, byte 0, int 0, int 0. */
        int hit(final Out actions, final int actor, final int target, final int damage) {
            this.battle.monsterHp -= damage;
            actions.b(actor).b(1).b(target).b(1).b(0).b(1).i(damage).b(0).i(0).i(0);
            return 1;
        }

        /** 101, an item's definition: short id, byte type, byte subtype, byte stackable, name, short price. */
        void itemDef(final int id) {
            final String def = world.getProperty("item." + id);
            if (def != null) {
                final String[] f = def.split(",", 5);
                this.send(101, new Out().s(id).b(Integer.parseInt(f[0])).b(Integer.parseInt(f[1]))
                        .b(Integer.parseInt(f[2])).str(f[4]).s(Integer.parseInt(f[3])));
            }
            else {
                log("no item " + id + " in world.txt");
            }
        }

        /** 27, one parameter of a pet (byte slot, byte param, int value): 6 its max exp, 5 its exp. */
        void petParams(final int slot, final Pet pet) {
            this.send(27, new Out().b(slot).b(6).i(100 * pet.level));
            this.send(27, new Out().b(slot).b(5).i(pet.exp));
        }

        /**
         * The record GameEngine.readPet reads: short id, byte bound, name, byte level, state, exp,
         * flag (2 = fighting), seven ints (hp, attack, defense, magic, speed, accuracy, evasion),
         * short growth, int luck, int max hp, int max mp, short skill, byte grade, int evo, short
         * equipment (0), byte tier, five skills, short skill points, five skill levels, no effects.
         */
        Out petRecord(final Out out, final Pet pet) {
            out.s(pet.id).b(0).str(pet.name).b(pet.level).b(0).b(0).b(pet.fighting ? 2 : 0);
            out.i(Math.min(pet.hp, pet.maxHp())).i(pet.attack()).i(10 * pet.level).i(10 * pet.level).i(10).i(10).i(10);
            out.s(pet.growth).i(0).i(pet.maxHp()).i(pet.maxMp()).s(0).b(1).i(0);
            out.s(pet.equipment == null ? 0 : pet.equipment[0]);
            if (pet.equipment != null) {
                record(out, pet.equipment);
            }
            out.b(0);
            for (int k = 0; k < 5; k++) {
                out.s(0);
            }
            out.s(0);
            for (int k = 0; k < 5; k++) {
                out.s(0);
            }
            return out.b(0);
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
                    // recvNpcList's order: id, name, row, picture, column, move type, direction
                    list.s(Integer.parseInt(f[0])).str(f[1]).b(Integer.parseInt(f[3])).b(Integer.parseInt(f[4]))
                            .b(Integer.parseInt(f[2])).b(0).s(Integer.parseInt(f[5]));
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

        /**
         * 29, the team (GameEngine.recvTeamEvent): 1 create (answer 1 + ok), 2 + int id asks that
         * player's team to take this role (its leader gets 4), 3 + page lists the teams (3), 4 / 6 +
         * byte yes + int id answer a join request / an invitation (yes: every member gets the team,
         * 8), 5 + int id invites a player (who gets 6), 7 + page lists the players here without a
         * team (7), 8 this role's team (8), 10 + int id: the leader puts a member out. Players go as int id, name,
         * byte kind (1-based), byte level; a request or invitation adds byte rank (1-based).
         */
        void team(final byte sub, final In in) {
            final Role role = this.role;
            switch (sub) {
                case 1:
                    if (role.team == null) {
                        role.team = new ArrayList<Role>();
                        role.team.add(role);
                    }
                    this.send(29, new Out().b(1).b(role.team.get(0) == role && role.team.size() == 1 ? 1 : 0));
                    break;
                case 2:
                case 5: {
                    final Role other = roleById(in.readInt());
                    final Role to = other == null ? null : sub == 2 && other.team != null ? other.team.get(0) : other;
                    final Session session = to == null ? null : sessionOf(to);
                    if (session != null) {
                        session.send(29, new Out().b(sub == 2 ? 4 : 6).i(role.id).str(role.name).b(role.faction + 1).b(role.level));
                    }
                    else {
                        this.send(31, new Out().str("\u5bf9\u65b9\u4e0d\u5728\u7ebf"));
                    }
                    break;
                }
                case 3: {
                    final Out list = new Out().b(3).b(in.readByte());
                    final List<List<Role>> teams = new ArrayList<List<Role>>();
                    for (Account account : accounts.values()) {
                        for (Role one : account.roles) {
                            if (one.team != null && one.team.get(0) == one) {
                                teams.add(one.team);
                            }
                        }
                    }
                    list.b(teams.size());
                    for (List<Role> team : teams) {
                        final Role leader = team.get(0);
                        list.i(leader.id).str(leader.name).b(leader.type + 1).b(leader.level).b(team.size());
                    }
                    this.send(29, list);
                    break;
                }
                case 7: {
                    final Out list = new Out().b(7).b(in.readByte());
                    final List<Role> free = new ArrayList<Role>();
                    for (Session session : sessions) {
                        if (session != this && session.onMap && session.role.mapId == role.mapId && session.role.team == null) {
                            free.add(session.role);
                        }
                    }
                    list.b(free.size());
                    for (Role one : free) {
                        list.i(one.id).str(one.name).b(one.type + 1).b(one.level);
                    }
                    this.send(29, list);
                    break;
                }
                case 4: // the answer to a join request: byte yes, int the asking player
                case 6: { // the answer to an invitation: byte yes, int the inviting player
                    final boolean yes = in.readByte() == 1;
                    final Role other = roleById(in.readInt());
                    final Role leader = sub == 4 ? role : other;
                    final Role member = sub == 4 ? other : role;
                    if (yes && other != null && member.team == null && (leader.team == null || leader.team.get(0) == leader)) {
                        if (leader.team == null) {
                            leader.team = new ArrayList<Role>();
                            leader.team.add(leader);
                        }
                        leader.team.add(member);
                        member.team = leader.team;
                        for (Role one : leader.team) {
                            final Session session = sessionOf(one);
                            if (session != null) {
                                session.sendTeam();
                            }
                        }
                    }
                    break;
                }
                case 8:
                    this.sendTeam();
                    break;
                case 10: {
                    final Role other = roleById(in.readInt());
                    if (role.team != null && role.team.get(0) == role && other != null && other != role && other.team == role.team) {
                        role.team.remove(other);
                        other.team = null;
                        this.sendTeam();
                    }
                    break;
                }
                default:
                    log("game link: no answer to team command " + sub);
            }
        }

        /** 29 action 8: this role's team, each member with byte status 0 (here). */
        void sendTeam() {
            final List<Role> team = this.role.team != null ? this.role.team : new ArrayList<Role>();
            final Out list = new Out().b(8).b(team.size());
            for (Role one : team) {
                list.i(one.id).str(one.name).b(one.type + 1).b(one.level).b(0);
            }
            this.send(29, list);
        }

        void leaveTeam() {
            final Role role = this.role;
            if (role != null && role.team != null) {
                role.team.remove(role);
                role.team = null;
            }
        }

        // ---- trade -------------------------------------------------------------------------------

        void openTrade(final Session other) {
            this.trader = other;
            this.tradeGold = 0;
            this.tradeItems.clear();
            this.tradeStep = 0;
        }

        /**
         * A step of the open trade, passed to the other side as it came: 5 an offer (byte 0, byte
         * status (0 = withdrawn), kind, bag cell, trade slot, short count: an item; byte 1, int:
         * money), 6 the confirmation, 3 the cancel, which ends it. Once both have confirmed, 7 from
         * both makes the trade: the money and the items change hands and both get 53: byte 7, byte
         * 1 (0, nothing moved, when an offer is more than its owner has).
         */
        void trade(final byte sub, final In in) {
            final Session other = this.trader;
            if (sub == 5 && in.readByte() == 0) {
                final byte status = in.readByte();
                in.readByte();
                final byte cell = in.readByte();
                final byte slot = in.readByte();
                final short count = in.readShort();
                if (status == 0) {
                    this.tradeItems.remove((int)slot);
                }
                else {
                    this.tradeItems.put((int)slot, new int[] {cell, count});
                }
            }
            else if (sub == 5) {
                this.tradeGold = in.readInt();
            }
            else if (sub == 6 || sub == 7 && this.tradeStep == 6 && other.tradeStep >= 6) {
                this.tradeStep = sub;
            }
            if (sub != 7) {
                final Out relay = new Out();
                relay.bytes.write(in.data, 0, in.data.length);
                other.send(53, relay);
            }
            if (sub == 3) {
                this.trader = other.trader = null;
            }
            else if (this.tradeStep == 7 && other.tradeStep == 7) {
                final boolean held = this.holdsOffer() && other.holdsOffer();
                if (held) {
                    this.handOver(other);
                    other.handOver(this);
                }
                this.send(53, new Out().b(7).b(held ? 1 : 0));
                other.send(53, new Out().b(7).b(held ? 1 : 0));
                this.trader = other.trader = null;
            }
        }

        boolean holdsOffer() {
            for (int[] offer : this.tradeItems.values()) {
                final int[] entry = this.entry(offer[0]);
                if (entry == null || entry[1] < offer[1]) {
                    return false;
                }
            }
            return this.tradeGold <= this.role.gold;
        }

        /** What this side offered goes to the other. */
        void handOver(final Session other) {
            this.role.gold -= this.tradeGold;
            other.role.gold += this.tradeGold;
            for (int[] offer : this.tradeItems.values()) {
                final int id = this.entry(offer[0])[0];
                this.take(offer[0], offer[1]);
                other.give(id, offer[1]);
            }
        }

        // ---- the bag ---------------------------------------------------------------------------

        /** The bag entry in a slot, widened to id, count, refine, attributes, bonus, locked; or null. */
        int[] entry(final int slot) {
            final int[] entry = this.role.bag.get(slot);
            if (entry == null || entry.length == 6) {
                return entry;
            }
            final int type = itemType(entry[0]);
            final int[] wide = new int[] {entry[0], entry[1], 0, type < 13 || type == 22 ? 1 : 0, 0, 0};
            this.role.bag.put(slot, wide);
            return wide;
        }

        /** 15, one bag slot: byte slot, short id (0 = empty), then byte state, 2 bytes and the record. */
        void sendSlot(final int slot) {
            final int[] entry = this.entry(slot);
            final Out out = new Out().b(slot).s(entry == null ? 0 : entry[0]);
            if (entry != null) {
                record(out.b(0).b(0).b(0), entry);
            }
            this.send(15, out);
        }

        /** Takes count items out of a slot (dropped, used or spent). */
        void take(final int slot, final int count) {
            final int[] entry = this.entry(slot);
            if (entry != null) {
                entry[1] -= Math.max(1, count);
                if (entry[1] <= 0) {
                    this.role.bag.remove(slot);
                }
                this.sendSlot(slot);
            }
        }

        /** Puts items into the bag: onto a stack of the same item, else into the first free slot. */
        void give(final int id, final int count) {
            final boolean stacks = itemStacks(id);
            int slot = -1;
            for (Integer held : this.role.bag.keySet()) {
                if (stacks && this.role.bag.get(held)[0] == id && (slot < 0 || held < slot)) {
                    slot = held;
                }
            }
            if (slot < 0) {
                slot = 0;
                while (this.role.bag.containsKey(slot)) {
                    slot++;
                }
            }
            final int[] entry = this.entry(slot);
            if (entry == null) {
                this.role.bag.put(slot, new int[] {id, count});
            }
            else {
                entry[1] += count;
            }
            this.sendSlot(slot);
            // its type (what the bag's menus check) comes only with the definition
            this.itemDef(id);
        }

        /** A buy: cost gold for count of the item, into the bag (44 the gold taken); refused (31) when the gold is short. */
        boolean buy(final int id, final int count, final int cost) {
            if (this.role.gold < cost) {
                this.send(31, new Out().str("\u91d1\u94b1\u4e0d\u8db3"));
                return false;
            }
            this.role.gold -= cost;
            this.give(id, count);
            this.sendStat(0, 44, -cost);
            this.send(31, new Out().str("\u8d2d\u4e70" + itemName(id) + "\u00d7" + count));
            return true;
        }

        /** The bag tidied: stacks of one item filled up, then all items moved to the first slots in slot order; changed slots sent (15). */
        void tidyBag() {
            final List<Integer> slots = new ArrayList<Integer>(this.role.bag.keySet());
            Collections.sort(slots);
            final List<int[]> items = new ArrayList<int[]>();
            for (Integer slot : slots) {
                final int[] entry = this.role.bag.get(slot);
                int[] stack = null;
                for (int[] kept : items) {
                    if (kept[0] == entry[0] && itemStacks(entry[0])) {
                        stack = kept;
                    }
                }
                if (stack != null) {
                    stack[1] += entry[1];
                }
                else {
                    items.add(entry);
                }
            }
            final int last = slots.isEmpty() ? -1 : slots.get(slots.size() - 1);
            this.role.bag.clear();
            for (int k = 0; k < items.size(); k++) {
                this.role.bag.put(k, items.get(k));
            }
            for (int slot = 0; slot <= last; slot++) {
                this.sendSlot(slot);
            }
        }

        /** The stall (seller, item, price of world.txt's stall.<npc>) of a stall id, or null. */
        String[] stall(final int id) {
            for (Map.Entry<Object, Object> entry : world.entrySet()) {
                if (entry.getKey().toString().startsWith("stall.")) {
                    final String[] stalls = entry.getValue().toString().split(",");
                    if (id >= STALL && id < STALL + stalls.length) {
                        return stalls[id - STALL].split(":");
                    }
                }
            }
            return null;
        }

        /**
         * A used item: a gift box (gift.<id>) opens into its items, a rented-cells card
         * (ext.<id>) rents bag, store or pet-store cells (138: byte family, byte cells, int end
         * time in seconds), a potion (type 14 or 16) restores hit points; each is spent.
         */
        void use(final int slot, final int count) {
            final int[] entry = this.entry(slot);
            if (entry == null) {
                return;
            }
            final String gift = world.getProperty("gift." + entry[0]);
            final String ext = world.getProperty("ext." + entry[0]);
            final int type = itemType(entry[0]);
            this.take(slot, gift != null || ext != null ? 1 : count);
            if (gift != null) {
                for (String part : gift.split(",")) {
                    final String[] f = part.split(":");
                    this.give(Integer.parseInt(f[0]), Integer.parseInt(f[1]));
                }
            }
            else if (ext != null) {
                final String[] f = ext.split(":");
                final int end = (int)(System.currentTimeMillis() / 1000L) + Integer.parseInt(f[2]) * 86400;
                this.send(138, new Out().b(Integer.parseInt(f[0])).b(Integer.parseInt(f[1])).i(end));
            }
            else if (type == 14 || type == 16) {
                sendStat(0, 26, maxHp(this.role));
            }
        }

        /** Wears a bag item (types below 13): 15 for the bag slot, 20 for the equipment slot. */
        void wear(final int slot) {
            final int[] entry = this.entry(slot);
            final int type = entry == null ? 18 : itemType(entry[0]);
            if (type >= 13) {
                this.send(31, new Out().str("\u8be5\u7269\u54c1\u4e0d\u80fd\u88c5\u5907"));
                return;
            }
            final int place = type < 6 ? 0 : type < 9 ? 1 : type - 7;
            final int[] worn = this.role.equipment.put(place, entry);
            this.role.bag.remove(slot);
            if (worn != null) {
                this.role.bag.put(slot, worn);
            }
            this.sendSlot(slot);
            this.sendWorn(place);
        }

        /** Takes off a worn item into the first free bag slot. */
        void takeOff(final int place) {
            final int[] worn = this.role.equipment.remove(place);
            if (worn != null) {
                int slot = 0;
                while (this.role.bag.containsKey(slot)) {
                    slot++;
                }
                this.role.bag.put(slot, worn);
                this.sendWorn(place);
                this.sendSlot(slot);
            }
        }

        /** 20, one equipment slot: byte slot, short id (0 = empty) [, the record, byte 1]. */
        void sendWorn(final int place) {
            final int[] worn = this.role.equipment.get(place);
            final Out out = new Out().b(place).s(worn == null ? 0 : worn[0]);
            if (worn != null) {
                record(out, worn).b(1);
            }
            this.send(20, out);
        }

        /**
         * Crafting: byte slot of the equipment, then per request the material's slot (63 gem,
         * 66 green crystal, 71 jade: the next byte; 67, 72: attribute then crystal; 116: socket
         * then gem). 64 answers byte rate, short level before, short after; the others spend one
         * material, better the equipment (63 refine + 1; 67, 72 attribute bonus + 5; 66, 71, 116
         * one attribute more), send its slot and answer byte 1, or 0 and a reason.
         */
        void craft(final int type, final In in) {
            final int slot = in.readByte();
            final int[] target = this.entry(slot);
            if (type == 64) {
                final int refine = target == null ? 0 : target[2];
                this.send(64, new Out().b(target == null ? 0 : Math.max(10, 100 - 10 * refine)).s(refine).s(refine + 1));
                return;
            }
            if (type == 67 || type == 72 || type == 116) {
                in.readByte();
            }
            final int material = in.readByte();
            if (target == null || material == slot || this.entry(material) == null) {
                this.send(type, new Out().b(0).str("\u6750\u6599\u4e0d\u8db3"));
                return;
            }
            this.take(material, 1);
            if (type == 63) {
                target[2]++;
            }
            else if (type == 67 || type == 72) {
                target[4] += 5;
            }
            else {
                target[3]++;
            }
            this.sendSlot(slot);
            this.send(type, new Out().b(1));
        }

        /** The tasks on offer (offer.<n>) that the role has not accepted, each with the id of the task.<id> of its name. */
        List<String[]> offers() {
            final List<String[]> offers = new ArrayList<String[]>();
            for (int k = 1; world.getProperty("offer." + k) != null; k++) {
                final String name = world.getProperty("offer." + k).split("\\|")[0];
                for (String key : world.stringPropertyNames()) {
                    if (key.startsWith("task.") && world.getProperty(key).startsWith(name + "|")
                            && !this.role.tasks.contains(Integer.valueOf(key.substring(5)))) {
                        offers.add((world.getProperty("offer." + k) + "|" + key.substring(5)).split("\\|"));
                    }
                }
            }
            return offers;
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

    Role roleById(final int id) {
        for (Account account : this.accounts.values()) {
            for (Role role : account.roles) {
                if (role.id == id) {
                    return role;
                }
            }
        }
        return null;
    }

    /** The session playing this role, or null when it is offline. */
    Session sessionOf(final Role role) {
        for (Session session : this.sessions) {
            if (session.role == role) {
                return session;
            }
        }
        return null;
    }

    String serverName() {
        return this.world.getProperty("server.name", "local");
    }

    int serverId() {
        return this.world("server.id", 1);
    }

    static long today() {
        return System.currentTimeMillis() / 86400000L;
    }

    int world(final String key, final int fallback) {
        return Integer.parseInt(this.world.getProperty(key, Integer.toString(fallback)));
    }

    /** An item's type (world.txt item.<id>): below 10 equipment, 10-12 ornaments, 13 materials, 22 pet armour. */
    int itemType(final int id) {
        return Integer.parseInt(this.world.getProperty("item." + id, "18").split(",")[0]);
    }

    /** Whether an item stacks in one bag slot (world.txt item.<id>'s third field). */
    boolean itemStacks(final int id) {
        return this.world.getProperty("item." + id, "18,0,0").split(",")[2].equals("1");
    }

    /**
     * An item record as GameEngine.readPlayerRecord reads it for the item's type: byte bound,
     * byte type, then that type's fields. Equipment here is blue (grade 1) with its attributes
     * (type k + 1, value 10 + bonus) and no sockets; a rented-cells card (13) carries its cells as
     * the one attribute the bag's prompt shows.
     */
    Out record(final Out out, final int[] entry) {
        final int type = this.itemType(entry[0]);
        final int count = entry[1];
        final int refine = entry.length > 2 ? entry[2] : 0;
        final int attributes = entry.length > 3 ? entry[3] : 0;
        final int bonus = entry.length > 4 ? entry[4] : 0;
        out.b(0).b(type);
        if (type < 13) {
            out.b(1);
            if (type < 6) {
                out.s(10 * (refine + 1));
            }
            else if (type < 9) {
                out.s(5).s(5 * (refine + 1)).s(5);
            }
            else if (type == 9) {
                out.s(5).s(10 * (refine + 1));
            }
            else {
                out.s(5 * (refine + 1));
            }
            out.b(1).b(100).b(refine).b(count);
            if (type < 10) {
                out.b(0).s(Integer.parseInt(this.world.getProperty("item." + entry[0]).split(",")[3]));
            }
            out.b(attributes);
            for (int k = 0; k < attributes; k++) {
                out.b(k + 1).s(10 + bonus);
            }
            out.b(0);
            if (type < 10) {
                // the value the crafting panel shows as +N: the enhance level
                out.s(refine);
            }
            else if (type == 11) {
                out.str("");
            }
        }
        else if (type == 13) {
            final String ext = this.world.getProperty("ext." + entry[0]);
            out.b(ext == null ? 0 : Integer.parseInt(ext.split(":")[1])).s(ext == null ? 0 : Integer.parseInt(ext.split(":")[2]));
            out.b(0).b(count);
        }
        else if (type == 14 || type == 16) {
            out.b(type).s(0).s(0).b(count);
        }
        else if (type == 15 || type == 17) {
            out.b(0).i(0);
        }
        else if (type == 19) {
            out.i(0).b(count).str("");
        }
        else if (type == 20 || type == 21) {
            out.b(count);
        }
        else if (type == 22) {
            // two sockets: the first attributes of the armour, the rest empty (0, 0)
            out.b(1).s(5).s(10).b(1).b(refine).b(count).b(2);
            for (int k = 0; k < 2; k++) {
                if (k < attributes) {
                    out.b(k + 1).s(10 + bonus);
                }
                else {
                    out.b(0).s(0);
                }
            }
            out.b(0).b(0).s(0);
        }
        return out;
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

    /**
     * A map's exits as the client's map data gives them (src/main/assets/res/map/<id>.dat, read as
     * Camera.read does: u16 width, u16 height, a byte a tile, byte count, then u16 map, byte x, byte
     * y each, low byte first): {linked map, x, y} each; none when the map has no file.
     */
    static List<int[]> exits(final int map) {
        final List<int[]> exits = new ArrayList<int[]>();
        final java.io.File file = new java.io.File("src/main/assets/res/map/" + map + ".dat");
        try {
            final byte[] d = file.isFile() ? java.nio.file.Files.readAllBytes(file.toPath()) : new byte[5];
            int at = 4 + (d[0] & 0xFF | (d[1] & 0xFF) << 8) * (d[2] & 0xFF | (d[3] & 0xFF) << 8);
            for (int k = d[at++] & 0xFF; k > 0; k--, at += 4) {
                exits.add(new int[] {d[at] & 0xFF | (d[at + 1] & 0xFF) << 8, d[at + 2], d[at + 3]});
            }
        }
        catch (IOException e) {
            log("map " + map + " unreadable: " + e);
        }
        return exits;
    }
}
