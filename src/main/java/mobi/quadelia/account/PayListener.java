/*
 * Callbacks for payment and charge outcomes with the resulting balance, an alipay order hand-off,
 * and balance lookups.
 */
package mobi.quadelia.account;

public interface PayListener {
	public void payResult(boolean success, int balance, String error);
	public void chargeResult(boolean success, int balance, String error);
	public void alipay(String orderId, String body, String info, String fee);
	public void balanceGot(boolean success, int balance);
}
