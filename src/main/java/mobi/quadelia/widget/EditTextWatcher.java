/*
 * Regroups a MyEditText's input into digit groups split by the separator character, and sends the
 * result to the view's Handler as a message carrying a "text" string. It also shows the clear
 * button whenever the text is non-empty and hides it when empty. The selfChange flag flips on
 * every call, so the regrouping runs only on every second change.
 */
package mobi.quadelia.widget;

import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

final class EditTextWatcher implements TextWatcher {

    final MyEditText editText;

    private EditTextWatcher(MyEditText myEditText) {
        editText = myEditText;
    }

    EditTextWatcher(MyEditText editText, byte b) {
        this(editText);
    }

    @Override
    public final void afterTextChanged(Editable s) {
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
        if (s.length() == 0)
            editText.clearButton.setVisibility(View.INVISIBLE);
        else
            editText.clearButton.setVisibility(View.VISIBLE);

        // 判定什么时候更改文字
        if (editText.selfChange) {
            String afterStr;

            // Text longer than the last group end, which is the full formatted length, is not
            // regrouped; the previous formatted text is sent again instead. With pattern "444",
            // groupEnds is {4, 9, 14}, so a 15th character brings back lastText.
            if (s.length() > editText.groupEnds[editText.groupCount - 1]) {
                afterStr = editText.lastText;
            } else {
                String str = s.toString().replace(String.valueOf(editText.separator), "");
                StringBuffer sb = new StringBuffer(str);

                // Separators are stripped, then begin counts how many group ends the bare length
                // reaches. A separator is inserted after groups 0 through begin wherever the text
                // is longer than that end. For the ten digits "1234567890", begin is 2 and the
                // result is "1234 5678 90". When every end is reached, begin falls back to 0 and
                // only the first separator is added.
                int begin, end = 0;
                for (begin = 0; begin < editText.groupCount
                        && sb.length() >= editText.groupEnds[begin]; begin++)
                    ;
                if (begin >= editText.groupCount)
                    begin = 0;

                for (end = 0; end <= begin; end++) {
                    if (sb.length() > editText.groupEnds[end])
                        sb.insert(editText.groupEnds[end], editText.separator);
                }

                afterStr = sb.toString();
                editText.lastText = afterStr;
            }

            // 向Handler发送消息
            Message msg = editText.handler.obtainMessage();
            msg.what = editText.textWhat;

            Bundle bundle = new Bundle();
            bundle.putString("text", afterStr);
            msg.setData(bundle);
            msg.sendToTarget();

            editText.selfChange = false;
        } else {
            editText.selfChange = true;
        }
    }
}
