package unnamed;

import java.util.Hashtable;

/**
 * The game's shared pictures: each file is read once (Tools.loadImage) and kept until clear(), so
 * the item icons of bag, equipment and panels are one image per picture. An item's icon is found by
 * its picture id (ItemDef.value) as /res/pic/item&lt;id&gt;.png.
 */
class ImageLoader {
    private static ImageLoader instance;
    private Hashtable<String, Image> images = new Hashtable<String, Image>();

    public static ImageLoader getInstance() {
        if (instance == null) {
            instance = new ImageLoader();
        }
        return instance;
    }

    private ImageLoader() {
    }

    /** The picture at path, read on first use; null when there is none. */
    public Image loadImage(String path) {
        Image image = images.get(path);
        if (image == null) {
            image = Tools.loadImage(path);
            if (image != null) {
                images.put(path, image);
            }
        }
        return image;
    }

    /** The icon of an item picture id. */
    public Image loadImage(int pictureId) {
        return loadImage("/res/pic/item" + pictureId + ".png");
    }

    /** The picture at path read anew: an image of its own, not kept. */
    public Image loadImageAsset(String path) {
        return Tools.loadImage(path);
    }

    /** Forgets the kept pictures; whoever holds one keeps it. */
    public void clear() {
        images.clear();
    }
}
