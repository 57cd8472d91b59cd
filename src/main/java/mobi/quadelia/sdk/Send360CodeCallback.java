/*
 * Receives the server's reply to send360Code and only logs whether any text arrived; nothing from
 * the reply is stored or passed on.
 */
package mobi.quadelia.sdk;

import android.util.Log;

import mobi.quadelia.net.TextLoadListener;

final class Send360CodeCallback implements TextLoadListener
{
    final J7GameCenter center;
    
    Send360CodeCallback(J7GameCenter center)
    {
        this.center = center;
    }
    
    @Override
    public final void textLoaded(String text)
    {
        Log.e("send360Code", "text received: " + (text != null));
    }
}
