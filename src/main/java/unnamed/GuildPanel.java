package unnamed;

/**
 * The guild (帮派) panel, fed by the guild replies. Pages: PAGE_INFO (the guild's own data),
 * PAGE_MEMBERS and PAGE_RANK (the member list by position or by contribution), PAGE_APPLY (the
 * applicants) and PAGE_LOG. Back on another page returns to the guild's data, back there closes.
 * Reply layouts after the sub-type byte (strings as PacketReader reads them):
 * info and update: int id, string name, byte level, string leader, short members, int funds,
 * string notice; members: byte count, then int id, string name, byte level, byte position,
 * int contribution; applications: byte count, then int id, string name, byte level;
 * create result: int id, string name; donate result: int funds; log: byte count, then strings.
 */
public class GuildPanel extends RowPanel {
    public static final int PAGE_INFO = 0;
    public static final int PAGE_MEMBERS = 4;
    public static final int PAGE_RANK = 6;
    public static final int PAGE_APPLY = 8;
    public static final int PAGE_LOG = 10;

    static final String[] POSITIONS = { "\u5e2e\u4e3b", "\u526f\u5e2e\u4e3b", "\u957f\u8001",
            "\u7cbe\u82f1", "\u5e2e\u4f17" };

    private int page;
    private String name = "";
    private int level;
    private String leader = "";
    private int memberCount;
    private int funds;
    private String notice = "";

    private String[] memberNames = new String[0];
    private int[] memberLevels = new int[0];
    private int[] memberPositions = new int[0];
    private int[] memberContributions = new int[0];
    private String[][] applicants = new String[0][];
    private String[][] logLines = new String[0][];

    public GuildPanel(GameEngine game) {
        super(game);
        showPage(PAGE_INFO);
    }

    public void readInfo(PacketReader packet) {
        packet.readInt();
        name = packet.readString();
        level = packet.readByte();
        leader = packet.readString();
        memberCount = packet.readShort();
        funds = packet.readInt();
        notice = packet.readString();
        showPage(PAGE_INFO);
    }

    /** A refresh of the guild's data, read as readInfo reads it, keeping the page. */
    public void readUpdate(PacketReader packet) {
        int shown = page;
        readInfo(packet);
        showPage(shown);
    }

    public void readMembers(PacketReader packet) {
        int count = packet.readByte();
        memberNames = new String[count];
        memberLevels = new int[count];
        memberPositions = new int[count];
        memberContributions = new int[count];
        for (int i = 0; i < count; i++) {
            packet.readInt();
            memberNames[i] = packet.readString();
            memberLevels[i] = packet.readByte();
            memberPositions[i] = packet.readByte();
            memberContributions[i] = packet.readInt();
        }
        showPage(page);
    }

    public void readApplications(PacketReader packet) {
        int count = packet.readByte();
        applicants = new String[count][];
        for (int i = 0; i < count; i++) {
            packet.readInt();
            String who = packet.readString();
            applicants[i] = new String[] { who, Integer.toString(packet.readByte()) };
        }
        showPage(PAGE_APPLY);
    }

    public void readCreateResult(PacketReader packet) {
        packet.readInt();
        name = packet.readString();
        showPage(PAGE_INFO);
        showMessage("\u5e2e\u6d3e[" + name + "]\u521b\u5efa\u6210\u529f");
    }

    public void readDonateResult(PacketReader packet) {
        funds = packet.readInt();
        showPage(PAGE_INFO);
        showMessage("\u6350\u732e\u6210\u529f\uff0c\u5e2e\u6d3e\u8d44\u91d1" + funds);
    }

    public void readLog(PacketReader packet) {
        int count = packet.readByte();
        logLines = new String[count][];
        for (int i = 0; i < count; i++) {
            logLines[i] = new String[] { packet.readString() };
        }
        if (page == PAGE_LOG) {
            showPage(PAGE_LOG);
        }
    }

    public void showPage(int page) {
        this.page = page;
        title = "\u5e2e\u6d3e";
        if (page == PAGE_MEMBERS || page == PAGE_RANK) {
            int n = memberNames.length;
            Integer[] order = new Integer[n];
            for (int i = 0; i < n; i++) {
                order[i] = Integer.valueOf(i);
            }
            // The rank page lists the members by contribution, highest first.
            if (page == PAGE_RANK) {
                java.util.Arrays.sort(order, new java.util.Comparator<Integer>() {
                    public int compare(Integer a, Integer b) {
                        return memberContributions[b.intValue()] - memberContributions[a.intValue()];
                    }
                });
            }
            String[][] rows = new String[n][];
            for (int i = 0; i < n; i++) {
                int m = order[i].intValue();
                int pos = memberPositions[m];
                rows[i] = new String[] { memberNames[m], Integer.toString(memberLevels[m]),
                        page == PAGE_RANK ? Integer.toString(memberContributions[m])
                                : pos >= 0 && pos < POSITIONS.length ? POSITIONS[pos] : "" };
            }
            setRows(new String[] { "\u6210\u5458", "\u7b49\u7ea7",
                    page == PAGE_RANK ? "\u8d21\u732e" : "\u804c\u4f4d" }, rows);
        } else if (page == PAGE_APPLY) {
            setRows(new String[] { "\u7533\u8bf7\u4eba", "\u7b49\u7ea7" }, applicants);
        } else if (page == PAGE_LOG) {
            setRows(new String[] { "\u5e2e\u6d3e\u65e5\u5fd7" }, logLines);
        } else {
            setRows(new String[] { "\u5e2e\u6d3e\u4fe1\u606f" }, new String[][] {
                    { "\u540d\u79f0", name },
                    { "\u7b49\u7ea7", Integer.toString(level) },
                    { "\u5e2e\u4e3b", leader },
                    { "\u4eba\u6570", Integer.toString(memberCount) },
                    { "\u8d44\u91d1", Integer.toString(funds) },
                    { "\u516c\u544a", notice } });
        }
    }

    @Override
    public boolean update() {
        boolean back = super.update();
        if (back && page != PAGE_INFO) {
            showPage(PAGE_INFO);
            return false;
        }
        return back;
    }
}
