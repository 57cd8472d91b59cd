package unnamed;

/**
 * The function menu page (game state 17). Its buttons are the engine's menuButtons, which the
 * engine itself lays out (enterFunctionPanel), answers (updateFunctionMenu), draws (drawFunctionMenu)
 * and opens (handleMenuAction).
 */
public class FunctionPanel {
    public FunctionPanel(GameEngine game) {
    }
}
