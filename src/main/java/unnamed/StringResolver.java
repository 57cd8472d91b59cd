/*
 * Looks up an Image by name for code that needs one.
 */
package unnamed;

public interface StringResolver
{

    public Image find( String imgName );
}
