/*
 * Supplies the security question strings of SecurityQuestionDialog to its spinner. The drop-down
 * list shows the real questions, but the closed spinner shows a prompt until the dialog's answered
 * flag is set.
 */
package mobi.quadelia.widget;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import mobi.quadelia.R;

final class SecurityQuestionAdapter extends BaseAdapter {
    final SecurityQuestionDialog dialog;
    private TextView textView;

    SecurityQuestionAdapter(SecurityQuestionDialog securityQuestionDialog) {
        this.dialog = securityQuestionDialog;
    }

    @Override // android.widget.Adapter
    public final int getCount() {
        // The dialog loads questions in onCreate before it attaches this adapter, so the array is
        // set by the time the spinner asks for the count.
        return this.dialog.questions.length;
    }

    @Override // android.widget.SpinnerAdapter
    public final View getDropDownView(int i, View view, ViewGroup viewGroup) {
        // Reuses a recycled row when one is passed in, and otherwise inflates the platform
        // drop-down row.
        if (view == null) {
            view = this.dialog.inflater.inflate(android.R.layout.simple_spinner_dropdown_item, null);
        }
        this.textView = (TextView) view.findViewById(android.R.id.text1);
        this.textView.setText(this.dialog.questions[i]);
        return view;
    }

    @Override // android.widget.Adapter
    public final Object getItem(int i) {
        return this.dialog.questions[i];
    }

    @Override // android.widget.Adapter
    public final long getItemId(int i) {
        return i;
    }

    @Override // android.widget.Adapter
    public final View getView(int i, View view, ViewGroup viewGroup) {
        if (view == null) {
            view = this.dialog.inflater.inflate(R.layout.j7_row_spinner, null);
        }
        this.textView = (TextView) view.findViewById(R.id.j7_spinnerTarget);
        // Until answered is true, every position shows the j7_select_password_help_question
        // prompt; after that, position i shows questions[i].
        if (!this.dialog.answered) {
            this.textView.setText(R.string.j7_select_password_help_question);
        } else {
            this.textView.setText(this.dialog.questions[i]);
        }
        return view;
    }
}
