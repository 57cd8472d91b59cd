/*
 * Keeps the game's item definitions in one lazily created instance, loaded from a bundled data
 * file. The array stays sorted by id so findIndex can binary-search it. An unknown id gets a
 * placeholder definition inserted in order, and the full definition is requested through
 * GameEngine.
 */
package unnamed;

import java.io.InputStream;

class ItemManager {
    private static ItemManager instance;
    private ItemDef[] items;
    private short count;
    /**
     * Set to the loaded count plus 10, so at most ten items can be inserted after loading; addItem
     * returns without adding once it is reached.
     */
    private short capacity;

    private ItemManager(String path) {
        this.load(path);
    }

    public static ItemManager getInstance() {
        if (ItemManager.instance == null) {
            ItemManager.instance = new ItemManager("/res/dat/item.dat");
        }
        return ItemManager.instance;
    }

    /**
     * Binary search over items[0..count), which must be sorted ascending by id; returns -1 when
     * absent. For ids 3,7,9, searching 8 probes 7 (lo becomes 2), then 9 with mid equal to lo, and
     * returns -1.
     */
    private int findIndex(int id) {
        if (this.items == null) {
            // A previous failed load left items null, so loading is retried here.
            this.load("/res/dat/item.dat");
        }
        if (this.items == null || this.count <= 0) return -1;
        int lo = 0;
        int hi = count - 1;
        while (true) {
            int mid = (hi + lo) / 2;
            if (id == items[mid].id) return mid;
            if (lo == hi) return -1;
            if (id < items[mid].id) {
                if (mid == lo) return -1;
                hi = mid - 1;
                continue;
            }
            if (mid == hi) return -1;
            lo = mid + 1;
        }
    }

    public ItemDef getItem(int id) {
        int idx = this.findIndex(id);
        if (idx == -1) {
            Tools.debugLog("<ItemManager>getItem:no such item(" + id + ")");
            // The placeholder is returned at once and inserted, so later lookups find it instead
            // of sending another request.
            ItemDef item = new ItemDef(id);
            getInstance().addItem(item);
            GameEngine.requestItemDef(id);
            return item;
        }
        return this.items[idx];
    }

    public void addItem(ItemDef item) {
        if (this.count >= this.capacity) return;
        int i = this.count;
        Tools.debugLog("<GameEngine>addItem:" + item.id + "," + i);
        // Finds the first entry with a larger id; equal ids go after existing ones. E.g. inserting
        // 5 into 3,7,9 gives i=1, shifts 9 and 7 right by one, and stores 5 at 1.
        for (i = 0; i < this.count; i++) {
            if (item.id < this.items[i].id) break;
        }
        int end = i;
        for (int k = this.count - 1; k >= end; k--) {
            this.items[k + 1] = this.items[k];
        }
        this.items[i] = item;
        this.count++;
    }

    public boolean load(String resPath) {
        byte[] buf;
        InputStream strm;
        buf = new byte[2048];
        strm = null;
        try {
            strm = Tools.openCommonAsset(resPath);
        } catch (Exception e) {
            Tools.debugLog(e.toString());
            return false;
        }
        try {
            // The file starts with a little-endian count. Each record is six header bytes (id as a
            // little-endian short, kind, level, female flag, name length), then the name and a
            // two-byte value. The name length byte sizes the second read.
            strm.read(buf, 0, 2);
            this.count = Tools.readShortLE(buf, 0);
            this.capacity = (short) (this.count + 10);
            this.items = new ItemDef[this.capacity];
            for (int i = 0; i < this.count; i++) {
                strm.read(buf, 0, 6);
                strm.read(buf, 6, buf[5] + 2);
				
                ItemDef item = new ItemDef();
                item.id = Tools.readShortLE(buf, 0);
                item.kind = buf[2];
				item.level = buf[3];
				if(buf[4] == 0){
					item.female = false;
				}else{
					item.female = true;
				}
				int off = 6;
				byte len = buf[5];
				item.name = Tools.readUtf16(buf, off, len);
				off += len;
				
				item.value = Tools.readShortLE(buf, off);
				off += 2;
				item.loaded = true;
                this.items[i] = item;
            }
            strm.close();
            return true;
        } catch (Exception e) {
            Tools.debugLog(e.toString());
            // After a failed read the count is zeroed, so every lookup misses and falls back to
            // placeholders.
            this.count = 0;
        } finally {
            Tools.closeQuietly(strm);
        }
        return false;
    }
}
