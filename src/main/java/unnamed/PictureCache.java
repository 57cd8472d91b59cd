/*
 * Keeps up to 20 picture widgets keyed by id string in one shared instance. Both getters load the
 * image from /res/pic/<name>.png on every call. For a known id they return a copy of the cached
 * widget carrying that image. For a new id they cache a new widget and return the cached object
 * itself.
 */
package unnamed;

class PictureCache {
    private static PictureCache instance;
    private short count = 0;
    private Widget[] pictures = new Widget[20];
    private String[] keys = new String[20];

    /**
     * Returns the slot used. With 20 entries the list shifts left, dropping the oldest, and the
     * new entry takes slot 19 while count stays 20.
     */
    private int addEntry(Image picture, String name) {
        short entry = 19;
        Widget newEntry = new Widget();
        newEntry.init(picture, name);
        // When the cache is full, the oldest entry is dropped and the new one goes last
        if (count >= 20) {
            for (int loop = 0; loop < 19; loop++) {
                pictures[loop] = pictures[loop + 1];
                keys[loop] = keys[loop + 1];
            }
            pictures[19] = null;
            pictures[19] = newEntry;
            keys[19] = name;
            return entry;
        }
        keys[count] = name;
        pictures[count] = newEntry;
        entry = count;
        count++;
        return entry;
    }


public static PictureCache getInstance() {
        if (instance == null) {
            instance = new PictureCache();
        }
        return instance;
    }


	private  PictureCache() {
    	
    	
	}

    /**
     * Linear search of the filled slots; the first equal key wins.
     */
    private int indexOf(String name) {
        for (int iterator = 0; iterator < count; iterator++) {
            if (keys[iterator].compareTo(name) == 0) {
                return iterator;
            }
        }
        return -1;
    }

    public Widget getPicture(String name, String id) {
        Image image = ImageLoader.getInstance().loadImage("/res/pic/" + name + ".png");
        Widget tile;
        int index = indexOf(id);
        if (index >= 0) {
            tile = pictures[index].copy();
            tile.setImage(image);
        }
        else {
            int entry = addEntry(image, id);
            if (entry >= 0) {
                tile = pictures[entry];
            }
            else {
                tile = null;
            }
        }
        return (tile);
    }

    public Widget getPictureFromRes(String name, String id) {
        // Same as getPicture, except the image comes from loadImageAsset.
        Image image = ImageLoader.getInstance().loadImageAsset("/res/pic/" + name + ".png");
        Widget tile;
        int index = indexOf(id);
        if (index >= 0) {
            tile = pictures[index].copy();
            tile.setImage(image);
        }
        else {
            int entry = addEntry(image, id);
            if (entry >= 0) {
                tile = pictures[entry];
            }
            else {
                tile = null;
            }
        }
        return (tile);
    }
    
}
