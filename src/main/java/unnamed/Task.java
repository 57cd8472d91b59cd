/*
 * A task with an id and name whose details arrive as one "|"-separated string. parseInfo marks the
 * task loaded and splits that string into formatted target text, a description and an award; the
 * count and text getters read the formatted entries and return 0 or "" before any parse.
 * contentWidth is a static wrap width that resolveWidth sets from the layout mode, so it must be
 * called before parseInfo for the width to apply.
 */
package unnamed;

public class Task {

	private short id;
	private String name;
	private String desc;
	private String award;
	private TextFormat info;

	public static short contentWidth = 270;

	private boolean loaded;

	Task(int id, String name) {
		this.id = (short)id;
		this.name = name;
		loaded = false;
	}

	public static void resolveWidth(){
		if(MainCanvas.layoutMode == 0){
			contentWidth = 600;			
		}else if (MainCanvas.layoutMode == 1){
			contentWidth = 390;
		}		
	}

	public int getItemIndex(int index) {
		return info.itemLines[index];
	}

	public void parseInfo(String packed) {
		Tools.debugLog("task getinfo " + packed);

		loaded = true;
		// A string with no '|' makes substring(0, -1) throw. "t|d|a" gives target t, description
		// d, award a; "t|d" leaves award as it was.
		int endPos = packed.indexOf('|');
		String target = packed.substring(0, endPos);
		info = new TextFormat();
		info.format(target, contentWidth);
		int pos = endPos + 1;
		endPos = packed.indexOf('|', pos);
		if (endPos == -1) {
			desc = packed.substring(pos);
		} else {
			desc = packed.substring(pos, endPos);
			pos = endPos + 1;
			endPos = packed.indexOf('|', pos);
			if (endPos != -1) {
				award = packed.substring(pos, endPos);
				Tools.debugLog("task getInfo target :" + target + ", desc :"
						+ desc + ", award:" + award);
			} else {
				award = packed.substring(pos);
			}
		}
	}

	public int getFirstCount(int index) {
		if (info != null) {
			return info.entries[index].first;
		}
		return 0;
	}

	/**
	 * Clears only loaded and desc; info and award keep their old values.
	 */
	public void reset() {
		loaded = false;
		desc = null;
	}

	public int getId() {
		return id;
	}

	public int getSecondCount(int index) {
		if (info != null) {
			return info.entries[index].second;
		}
		return 0;
	}

	public int getThirdCount(int index) {
		if (info != null) {
			return info.entries[index].third;
		}
		return 0;
	}

	public String getName() {
		return name;
	}

	public String getItemText(int index) {
		if (info != null) {
			return info.lines[info.itemLines[index]];
		}
		return "";
	}

	/**
	 * Ids of 10000 and above never count as done; others are done once loaded.
	 */
	public boolean isDone() {
		if (id >= 10000) {
			return false;
		}
		return loaded;
	}

	public boolean isLoaded() {
		return loaded;
	}

	public TextFormat getData() {
		return info;
	}

	public String getDesc() {
		return desc;
	}

	public String getAward() {
		return award;
	}

	public int getItemCount() {
		return (info != null ? info.itemCount : 0);
	}
}
