/*
 * A dialog where the user picks a security question from a spinner and types an answer. Field
 * initializers create the adapter and the touch, selection and result listeners around this
 * dialog. onCreate loads the question list, wires the spinner and buttons, and registers
 * payCallback with the session manager. Confirm goes through SecurityQuestionConfirmListener,
 * which sends the request and shows progressDialog, and SecurityQuestionResultListener handles the
 * reply.
 */
package mobi.quadelia.widget;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;

import mobi.quadelia.R;
import mobi.quadelia.account.AccountManager;
import mobi.quadelia.account.ResultListener;

public final class SecurityQuestionDialog extends Dialog {
    String accountName;
    /**
     * Set by SecurityQuestionTouchListener on the first touch of the spinner; until then the
     * spinner shows a prompt and confirm refuses to submit.
     */
    boolean answered = false;
    EditText answerInput;
    private Button cancelButton;
    private View.OnTouchListener spinnerTouchListener = new SecurityQuestionTouchListener(this);
    private Button confirmButton;
    Context context;
    SpinnerAdapter spinnerAdapter = new SecurityQuestionAdapter(this);
    AdapterView.OnItemSelectedListener itemSelectedListener = new MailHandler(this);
    ResultListener payCallback = new SecurityQuestionResultListener(this);
    ProgressDialog progressDialog;
    Spinner questionSpinner;
    String[] questions;
    AccountManager sessionManager;
    /**
     * SecurityQuestionResultListener calls this without a null check, so setResultCallback must
     * run before a result arrives.
     */
    ConfirmListener resultCallback;
    LayoutInflater inflater;

    public SecurityQuestionDialog(Context context) {
        super(context, R.style.j7_UpdateDialog);
        this.context = context;
        this.sessionManager = AccountManager.getInstance(this.context);
        this.inflater = LayoutInflater.from(context);
    }

    public final void setResultCallback(ConfirmListener confirmListener) {
        this.resultCallback = confirmListener;
    }

    @Override // android.app.Dialog
    protected final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.j7_set_password_help_question);
        this.confirmButton = (Button) findViewById(R.id.j7_btn_confirm_dialog);
        this.cancelButton = (Button) findViewById(R.id.j7_btn_cancel_dialog);
        this.answerInput = (EditText) findViewById(R.id.j7_edit_answer);
        this.questionSpinner = (Spinner) findViewById(R.id.j7_spinner_question);
        // Loaded before setAdapter because the adapter's getCount reads questions.length.
        this.questions = this.context.getResources().getStringArray(R.array.j7_users_question);
        this.questionSpinner.setOnItemSelectedListener(this.itemSelectedListener);
        this.questionSpinner.setAdapter(this.spinnerAdapter);
        this.questionSpinner.setOnTouchListener(this.spinnerTouchListener);
        this.progressDialog = new ProgressDialog(this.context);
        this.progressDialog.setTitle(R.string.j7_set_password_help_question);
        this.progressDialog.setMessage(this.context.getResources().getString(R.string.j7_waiting));
        // Cancelable, so the user can close the wait dialog before onResult dismisses it.
        this.progressDialog.setCancelable(true);
        // setResultListener takes payCallback, whose onResult dismisses progressDialog and passes
        // the outcome on to resultCallback.
        this.sessionManager.setResultListener(this.payCallback);
        this.confirmButton.setOnClickListener(new SecurityQuestionConfirmListener(this));
        this.cancelButton.setOnClickListener(new PlayerChain(this));
    }

    @Override // android.app.Dialog
    protected final void onStop() {
        super.onStop();
    }
}
