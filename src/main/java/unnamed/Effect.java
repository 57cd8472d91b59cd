package unnamed;

/**
 * A timed map effect. GameEngine plays id and calls update each tick while timer is not negative;
 * update counts the timer down by one tick and ends it at -1.
 */
class Effect {
    int id;
    float timer = -1.0F;

    public void update() {
        if (timer >= 0.0F) {
            timer -= 1.0F;
            if (timer < 0.0F) {
                timer = -1.0F;
            }
        }
    }
}
