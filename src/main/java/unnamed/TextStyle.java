package unnamed;

/** A named entry kept by id in the engine's name list (skills and the like). */
public class TextStyle {
    public short code;
    public String name;
    public String value;
}
