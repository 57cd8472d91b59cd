/*
 * Builds a bar from a layout with two tappable areas: the service area opens a popup above the
 * bar, and the records area opens PayHistoryActivity. The constructor inflates both the bar and
 * the popup and makes this class the click handler for the buttons and their containers.
 * CustomServiceBarPreDrawListener writes the bar's measured height into scrollOffset, and onClick
 * combines it with popupHeight to place the popup.
 */
package mobi.quadelia.widget;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import mobi.quadelia.PayHistoryActivity;
import mobi.quadelia.R;
import mobi.quadelia.util.AppUtils;

public final class CustomServiceBar extends LinearLayout implements View.OnClickListener {
    RelativeLayout bar;
    int barHeight;
    Context context;
    boolean measured = false;
    PopupWindow popup;
    /**
     * Default popup height in pixels, kept when the constructor gets a bar height of 0.
     */
    private int popupHeight = 550;
    /**
     * Written once by CustomServiceBarPreDrawListener and 0 until the bar's first pre-draw pass.
     */
    int scrollOffset;
    private long lastRecordClick = 0;
    private LinearLayout serviceContainer = null;
    private LinearLayout recordsContainer = null;
    private ImageButton recordsButton = null;
    private ImageButton serviceButton = null;
    private Button closeButton = null;
    private Button detailButton = null;

    public CustomServiceBar(Context context, int i) {
        super(context);
        this.context = context;
        this.barHeight = i;
        // A nonzero bar height sets the popup height to that height minus 130, so 800 gives 670.
        if (this.barHeight != 0) {
            this.popupHeight = this.barHeight - 130;
        }
        this.bar = (RelativeLayout) ((LayoutInflater) context.getSystemService("layout_inflater")).inflate(R.layout.j7_custom_service_bar, null);
        this.bar.getViewTreeObserver().addOnPreDrawListener(new CustomServiceBarPreDrawListener(this));
        this.serviceContainer = (LinearLayout) this.bar.findViewById(R.id.j7_custom_service);
        this.recordsContainer = (LinearLayout) this.bar.findViewById(R.id.j7_consume_records);
        this.recordsButton = (ImageButton) this.bar.findViewById(R.id.j7_img_records);
        this.serviceButton = (ImageButton) this.bar.findViewById(R.id.j7_img_sevice);
        this.recordsButton.setOnClickListener(this);
        this.serviceButton.setOnClickListener(this);
        this.serviceContainer.setOnClickListener(this);
        this.recordsContainer.setOnClickListener(this);
        if (this.popup != null) {
            this.popup.dismiss();
            return;
        }
        View view = LayoutInflater.from(this.context).inflate(R.layout.j7_customservice_dialog, null);
        // -1 is MATCH_PARENT, so the popup spans the full width at popupHeight.
        this.popup = new PopupWindow(view, -1, this.popupHeight);
        this.popup.setAnimationStyle(R.style.j7_popup_service_Animation);
        this.closeButton = (Button) view.findViewById(R.id.j7_btn_close);
        this.closeButton.setOnClickListener(new CustomServiceCloseListener(this));
        this.detailButton = (Button) view.findViewById(R.id.j7_btn_detail_custom_service);
        this.detailButton.setOnClickListener(new DialServiceListener(this));
    }

    public final View getBar() {
        return this.bar;
    }

    public final boolean isPopupShowing() {
        return this.popup.isShowing();
    }

    public final void dismissPopup() {
        this.popup.dismiss();
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        int id = view.getId();
        if (id == R.id.j7_custom_service || id == R.id.j7_img_sevice) {
            // showAsDropDown starts at the bar's bottom edge, so moving up by bar height plus
            // popup height puts the popup right above the bar: a 120-pixel bar and popupHeight 550
            // give an offset of -670.
            this.popup.showAsDropDown(this.bar, 0, -(this.scrollOffset + this.popupHeight));
            this.popup.update();
        } else if (id == R.id.j7_consume_records || id == R.id.j7_img_records) {
            // Returns early when AppUtils.isQuickClick(lastRecordClick, now) is true; only a tap
            // that gets past this check updates lastRecordClick.
            if (AppUtils.isQuickClick(this.lastRecordClick, System.currentTimeMillis())) {
                return;
            }
            this.lastRecordClick = System.currentTimeMillis();
            Intent intent = new Intent(this.context, PayHistoryActivity.class);
            this.context.startActivity(intent);
        }
    }

    @Override // android.view.View
    public final boolean onTouchEvent(MotionEvent motionEvent) {
        return super.onTouchEvent(motionEvent);
    }
}
