package unnamed;

/**
 * A panel waiting for what the player types into an input form MainCanvas opened for it
 * (GameEngine.inputTarget): an amount (form 28), a text (form 27) or a name (form 36).
 */
interface InputTarget {
    void applyAmount(int amount);

    void applyText(String text);

    void applyName(String name);
}
