/*
 * Abstract CommandMenu screen whose handleInput ignores every form item event.
 */
package unnamed;

public abstract class BaseScreen extends CommandMenu {

	@Override
	protected void handleInput(FormItem event)
	{
		
	}
	
}
