package mobi.quadelia.widget;

/**
 * Told whether the request a dialog sent (e.g. the security question) was accepted.
 */
public interface ConfirmListener {
    void onConfirmed(boolean ok);
}
