package mobi.quadelia.widget;

/**
 * Gets the pay password the user typed in ChargePwdDialog.
 */
public interface PayRequestListener {
	void onPayRequest(String password);
}
