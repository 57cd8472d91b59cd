package unnamed;

/**
 * Records which midlet class the host launches (the "midlet" key of /jad.properties).
 */
public class MidletLoader {
	private static String midletClass;

	public static void load(String className) {
		midletClass = className;
	}
}
