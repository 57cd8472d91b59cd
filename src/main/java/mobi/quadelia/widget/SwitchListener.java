package mobi.quadelia.widget;

/**
 * Told whether a dialog's action (e.g. setting the pay password) succeeded, so the owner can
 * switch what it shows.
 */
public interface SwitchListener {
    void onSwitched(boolean success);
}
