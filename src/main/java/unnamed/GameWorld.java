package unnamed;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

/**
 * The input form the canvas opens for whatever it needs typed (its field chatDialog). inputType
 * says what is asked: 1 register (account, password, password again), 3 and 4 account and
 * password, 5 a role name, 28 and 34 a number, 38 two texts, any other type one text. Confirm
 * hands the form back to MainCanvas.onInputResult(inputType), which reads the inputs; back calls
 * MainCanvas.closeActivePage(inputType).
 */
public class GameWorld extends Form implements CommandListener {
    public final int inputType;
    private final MainCanvas game;
    private final TextInput first;
    private TextInput second;
    private TextInput third;
    private final MenuCommand okButton = new MenuCommand("\u786e\u5b9a", 7, 1);
    private final MenuCommand backButton = new MenuCommand("\u8fd4\u56de", 1, 1);

    public GameWorld(MainCanvas game, int type) {
        super("");
        this.game = game;
        this.inputType = type;
        String firstLabel = "";
        String secondLabel = null;
        int size = 50;
        if (type == 1 || type == 3 || type == 4) {
            super.setTitle(type == 1 ? "\u6ce8\u518c" : "\u767b\u5f55");
            firstLabel = "\u8d26\u53f7:";
            secondLabel = "\u5bc6\u7801:";
            size = 16;
        } else if (type == 5) {
            super.setTitle("\u521b\u5efa\u89d2\u8272");
            firstLabel = "\u89d2\u8272\u540d\u79f0:";
            size = 6;
        } else if (type == 28 || type == 34) {
            firstLabel = type == 28 ? "\u6570\u91cf:" : "\u73a9\u5bb6ID:";
            size = 9;
        } else if (type == 38) {
            secondLabel = "";
        }
        first = new TextInput(firstLabel, "", size, 2048);
        append(first);
        if (secondLabel != null) {
            second = new TextInput(secondLabel, "", size, 2048);
            append(second);
        }
        if (type == 1) {
            third = new TextInput("\u786e\u8ba4\u5bc6\u7801:", "", size, 2048);
            append(third);
        }
        addCommand(okButton);
        addCommand(backButton);
        setCommandListener(this);
    }

    /** A form that shows an image above its text field (a picture to read a code from). */
    public GameWorld(MainCanvas game, int type, Image image) {
        this(game, type);
    }

    @Override
    public void onCommand(MenuCommand c, CommandMenu menu) {
        if (c == okButton) {
            game.onInputResult(inputType);
        } else if (c == backButton) {
            game.closeActivePage(inputType);
        }
    }

    public String getFirstInput() {
        return first.getText();
    }

    public String getSecondInput() {
        return second == null ? "" : second.getText();
    }

    public String getThirdInput() {
        return third == null ? "" : third.getText();
    }

    /** The first input as a number; 0 when it is not one. */
    public int getNumberInput() {
        try {
            return Integer.parseInt(first.getText().trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public void setUserName(String name) {
        first.setText(name);
    }

    public void setPassword(String password) {
        if (second != null) {
            second.setText(password);
        }
    }

    /** The prompt shown under the fields. */
    public void setText(String text) {
        if (text != null && text.length() > 0) {
            append(new TextLabel(null, text));
        }
    }

    public void setHint(String hint) {
        setText(hint);
    }

    /** Which field has the focus: 0 the first, 1 the second, -1 none. */
    public void setSelection(int index) {
        setFocusIndex(index);
    }

    public void setMode(int index) {
        setFocusIndex(index);
    }

    public void setImage(Image image) {
        if (image != null) {
            append(new Picture(image));
        }
    }

    /** An image shown in the form. */
    static class Picture extends FormItem {
        private final Image image;

        Picture(Image image) {
            super(null);
            this.image = image;
        }

        @Override
        protected View createControl(Context context) {
            ImageView view = new ImageView(context);
            view.setImageBitmap(image.getBitmap());
            return view;
        }
    }
}
