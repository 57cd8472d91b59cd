package unnamed;

/**
 * One entry of a small id/name table. world.dat gives each world-map node an id, a name, a
 * position (grid values scaled to pixels by the loader) and a type; skill.dat entries use only id
 * and name.
 */
class MapCell {
    short id;
    String name;
    short x;
    short y;
    short type;
}
