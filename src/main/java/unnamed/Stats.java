/*
 * Holds a current value, a maximum, an enabled flag and five min/max pairs addressed by slot
 * numbers 1 to 5; total adds up the span of every pair.
 */
package unnamed;

class Stats {

    private boolean enabled;
    private short value;
    private short[] minValues = new short[5];
    private short[] maxValues = new short[5];
    private short maxValue;

    public Stats(int v) {
        maxValue = (short) v;
    }

    public void setValue(int n) {
        value = (short) n;
    }

    public void setMin(int n, int n2) {
        // Slots are 1-based, so n must be 1 to 5; values are cast to short, which drops anything
        // beyond 16 bits.
        minValues[n - 1] = (short) n2;
    }

    public boolean isValid() {
        return true;
    }

    public int getMaxValue() {
        return maxValue;
    }

    public void setEnabled(int n) {
        // Only 1 enables; any other number disables.
        if (n == 1) {
            enabled = true;
        } else {
            enabled = false;
        }
    }

    public void setMax(int n, int n2) {
        maxValues[n - 1] = (short) n2;
    }

    public int getValue() {
        return value;
    }

    public int getMax(int n) {
        return maxValues[n - 1];
    }

    public int total() {
        int val = 0;
        for (int i = 0; i < 5; i++) {
            // For example, slot 1 with min 2 and max 10 and every other slot zero gives a total of
            // 8.
            val += maxValues[i] - minValues[i];
        }
        return val;
    }

    public int getMin(int n) {
        return minValues[n - 1];
    }
}
