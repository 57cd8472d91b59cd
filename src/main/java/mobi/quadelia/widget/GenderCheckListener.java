/*
 * Swaps the avatar grid between the male and female adapters as the radio choice changes, and
 * records the choice in the dialog's gender field as 1 or 2; other ids are ignored.
 */
package mobi.quadelia.widget;

import android.widget.RadioGroup;

import mobi.quadelia.R;

final class GenderCheckListener implements RadioGroup.OnCheckedChangeListener {
	final FaceIconDialog dialog;

	GenderCheckListener(FaceIconDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void onCheckedChanged(RadioGroup group, int checkedId) {
		if (checkedId == R.id.j7_radiomale) {
			this.dialog.faceGrid.setAdapter(this.dialog.maleAdapter);
			this.dialog.gender = 1;
		} else if (checkedId == R.id.j7_radiofemale) {
			this.dialog.faceGrid.setAdapter(this.dialog.femaleAdapter);
			this.dialog.gender = 2;
		}
	}
}
