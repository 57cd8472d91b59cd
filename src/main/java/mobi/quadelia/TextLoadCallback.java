/*
 * A text-load listener for the Alipay charge form whose textLoaded ignores the loaded money list.
 */
package mobi.quadelia;

import mobi.quadelia.net.TextLoadListener;

final class TextLoadCallback
    implements TextLoadListener
{

    final ChargeAlipayFormByUserActivity activity;

    TextLoadCallback(ChargeAlipayFormByUserActivity activity)
    {
        this.activity = activity;
    }

    public final void textLoaded(String moneyList)
    {
    }
}
