package mobi.quadelia.widget;

import android.view.View;
import android.widget.AdapterView;

/**
 * A tap on an avatar hands its url and id, from the list of the gender shown, to the listener and
 * closes the picker.
 */
final class FaceItemClickListener implements AdapterView.OnItemClickListener {
    final FaceIconDialog dialog;

    FaceItemClickListener(FaceIconDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String[] urls = dialog.gender == 1 ? dialog.maleUrls : dialog.femaleUrls;
        int[] ids = dialog.gender == 1 ? dialog.maleIds : dialog.femaleIds;
        if (dialog.listener != null) {
            dialog.listener.onSelected(urls[position], ids[position], dialog.gender);
        }
        dialog.dismiss();
    }
}
