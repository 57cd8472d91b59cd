/*
 * Copies the service bar's measured height into its scrollOffset on the first pre-draw pass so
 * that onClick can place the popup above the bar; the measured flag makes later passes do nothing.
 */
package mobi.quadelia.widget;

import android.view.ViewTreeObserver;

final class CustomServiceBarPreDrawListener implements ViewTreeObserver.OnPreDrawListener {
    final CustomServiceBar serviceBar;

    CustomServiceBarPreDrawListener(CustomServiceBar customServiceBar) {
        this.serviceBar = customServiceBar;
    }

    @Override // android.view.ViewTreeObserver.OnPreDrawListener
    public final boolean onPreDraw() {
        if (!this.serviceBar.measured) {
            this.serviceBar.scrollOffset = this.serviceBar.bar.getMeasuredHeight();
            this.serviceBar.measured = true;
        }
        // Returning true lets the frame draw.
        return true;
    }
}
