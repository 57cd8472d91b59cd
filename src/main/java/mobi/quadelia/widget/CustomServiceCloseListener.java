/*
 * Keeps the CustomServiceBar it was built with and, on any click, asks that bar to dismiss its
 * popup.
 */
package mobi.quadelia.widget;

import android.view.View;

/**
 * Close button of the customer-service popup.
 */
final class CustomServiceCloseListener implements View.OnClickListener {
    final CustomServiceBar bar;

    CustomServiceCloseListener(CustomServiceBar bar) {
        this.bar = bar;
    }

    @Override
    public final void onClick(View view) {
        bar.dismissPopup();
    }
}
