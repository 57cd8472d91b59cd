/*
 * Five distinct constants compared by reference; the protected constructor limits new instances to
 * subclasses and the package.
 */
package unnamed;

public class TypeTag {
	public static final TypeTag KIND_ONE = new TypeTag();
	public static final TypeTag KIND_TWO = new TypeTag();
	public static final TypeTag KIND_THREE = new TypeTag();
	public static final TypeTag KIND_FOUR = new TypeTag();
	public static final TypeTag KIND_FIVE = new TypeTag();

	protected TypeTag() {
	}
}
