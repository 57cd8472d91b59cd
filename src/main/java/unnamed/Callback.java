package unnamed;

/**
 * The type NullCallback stands for; nothing calls through it, so it declares nothing.
 */
public interface Callback {
}
