/*
 * Plain record of map fields with no methods; other code fills and reads them directly.
 */
package unnamed;

class MapData {
    byte kind;
    byte version;
    short width;
    byte height;
    byte offsetX;
    byte offsetY;
    byte layer;
    byte[] tiles;
    byte[] attributes;
    int[] frameIndices;
    byte[] palette;
    byte count;
    byte[] indexData;
    int[] sizes;
    int[] offsets;
    int total;
    String name;
    BattleUnit[] children;
    byte mode;
}
