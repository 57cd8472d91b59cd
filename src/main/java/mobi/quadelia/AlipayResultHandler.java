/*
 * Receives the raw payment result string in msg.obj, cuts out the status and result fields, and
 * hands them URL-encoded to the charge activity through sendChargeResponse.
 */
package mobi.quadelia;

import android.os.Handler;
import android.os.Message;

import java.net.URLEncoder;

/*
 * 接收支付处理的结果
 */

final class AlipayResultHandler extends Handler
{

    final ChargeAlipayFormByUserActivity activity;

    AlipayResultHandler(ChargeAlipayFormByUserActivity activity)
    {
        this.activity = activity;

    }

    public final void handleMessage(Message msg)
    {
        String s = (String)msg.obj;
        // The status is the text between "resultStatus={" and "};memo="; for example,
        // "resultStatus={42};memo=..." yields "42". If "};memo=" is absent, the end index is -1
        // and substring throws.
        String s1 = s.substring(s.indexOf("resultStatus=") + "resultStatus={".length(), s.indexOf("};memo="));
        String s2;
        String s3;
        if (s.indexOf("") != -1)
        {
            s2 = URLEncoder.encode(s.substring(s.indexOf("result={") + "result={".length(), s.indexOf("")));
            s3 = "";
        }
        else
        {
            // The text runs from just after "result={" to one character before the end, dropping
            // the final character.
            s2 = URLEncoder.encode(s.substring(s.indexOf("result={") + "result={".length(), s.length() - 1));
            s3 = "";
        }
        activity.sendChargeResponse(s1, s2, s3);
    }

}
