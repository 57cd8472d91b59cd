/*
 * Keeps up to 50 message entries in arrival order. Once full, each add drops the oldest entry by
 * shifting the rest down one place and stores the new one last, so size stays at 50. modCount
 * counts every add.
 */
package unnamed;

public class MessageList {
	private boolean flag;
	private int size = 0;
	private int modCount = 0;
	public MessageEntry[] items = new MessageEntry[50];
	private boolean visible = true;
	public MessageList(final int size) {
	}
	
	public void add(final MessageEntry o) {
		// When full, slot 0 is overwritten by the shift and the new entry takes slot 49.
		if (this.size == 50) {
			this.items[0] = null;
			for (int i = 0; i < 49; ++i) {
				this.items[i] = this.items[i + 1];
			}
			this.items[49] = null;
			this.items[49] = o;
		}
		else {
			this.items[this.size] = o;
			++this.size;
		}
		++this.modCount;
	}
	
	public void setFlag(final boolean flag) {
		this.flag = flag;
	}
	
	public boolean getFlag() {
		return this.flag;
	}
	
	public int size() {
		return this.size;
	}
}
