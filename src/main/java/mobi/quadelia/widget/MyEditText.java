/*
 * Compound text field made of an inflated EditText and a clear button. setGroupPattern turns a
 * string of group sizes into separator positions and attaches EditTextWatcher, which regroups
 * typing. getText and isComplete work on the text with separators removed. onFinishInflate creates
 * the inner views, so every method that touches input needs it to have run first.
 */
package mobi.quadelia.widget;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import mobi.quadelia.R;

public class MyEditText extends RelativeLayout implements View.OnFocusChangeListener {
    private int maxLength;
    EditText input;
    ImageButton clearButton;

    char separator = ' ';
    /**
     * groupEnds[i] is the end of group i in the formatted text, separators included, and
     * groupCount is the number of groups.
     */
    int groupCount, groupEnds[];

    String lastText;
    boolean selfChange = false;
    /**
     * The what code of the formatted-text messages that EditTextWatcher sends to handler.
     */
    int textWhat = 0;
    private int numberType = 0, passwordType = 1;
    Handler handler = new TextHandler(this);
    private Context context;

    public MyEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    /**
     * Removes every separator, so "1234 5678" reads as "12345678".
     */
    public final String getText() {
        String content = input.getText().toString();
        return content.replace(String.valueOf(separator), "");
    }

    public final void setImeOption(int option) {
        input.setImeOptions(option);
    }

    /**
     * maxLength is the length isComplete compares against. Type 0 shows the card-number hint and
     * type 1 the password hint, each with len filled in; any other type keeps the current hint.
     */
    public final void setHintForType(int len, int type) {
        maxLength = len;
        if (type == numberType) {
            input.setHint(String.format(
                    this.getResources().getString(R.string.j7_input_paycard_num), len));
        } else if (type == passwordType) {
            input.setHint(String.format(
                    this.getResources().getString(R.string.j7_input_paycard_pwd), len));
        }
    }

    /**
     * Each character must be a single decimal digit giving a group size; anything else makes
     * parseInt throw. Pattern "444" gives groupEnds {4, 9, 14}: the running sum plus one for each
     * earlier separator. Each call adds another watcher.
     */
    public final void setGroupPattern(String pattern) {
        char[] digits = pattern.toCharArray();

        groupCount = digits.length;
        int[] spaces = new int[groupCount];
        groupEnds = new int[groupCount];

        int spaceCount = 0;
        for (int i = 0; i < groupCount; i++) {
            spaces[i] = Integer.parseInt(String.valueOf(digits[i]));
            spaceCount += spaces[i];
            groupEnds[i] = spaceCount + i;
        }

        input.addTextChangedListener(new EditTextWatcher(this, (byte) 0));
    }

    public final boolean isComplete() {
        return getText().length() == maxLength;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        LayoutInflater.from(getContext()).inflate(R.layout.j7_myedittext, this);

        input = (EditText) findViewById(R.id.j7_et);
        clearButton = (ImageButton) findViewById(R.id.j7_imgbtn);
        clearButton.setOnClickListener(new ClearClickListener(this));
        this.input.setOnFocusChangeListener(this);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Gaining focus shows the clear button when the field has text. Losing focus, or a focus
        // event from another view, hides it.
        if ((v.getId() == R.id.j7_et) && hasFocus) {
            String text = input.getText().toString();
            if (!text.equals("")) {
                clearButton.setVisibility(VISIBLE);
            }
        } else {
            clearButton.setVisibility(INVISIBLE);
        }
    }
}
