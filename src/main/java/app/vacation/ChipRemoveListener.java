/*
 * Removes an attachment when its chip is clicked. It finds the chip's position, deletes that
 * position from the fragment's chip, path and name lists, drops the chip view and clears the
 * upload text.
 */
package app.vacation;

import android.view.View;

import com.google.android.material.chip.Chip;

public class ChipRemoveListener implements View.OnClickListener {
    private final VacationRequestFragment vacationRequestFragment;

    public ChipRemoveListener(VacationRequestFragment fragmentInstance) {
        this.vacationRequestFragment = fragmentInstance;
    }

    @Override public void onClick(View view) {
        // The three lists must keep the same length and order, because one index removes the
        // matching entry from each.
        if (vacationRequestFragment.attachmentPaths.size() > 0) {
            int index = -1;
            for(int i = 0; i < vacationRequestFragment.attachmentNames.size(); i++){
                if(vacationRequestFragment.chips.get(i) == view) {
                    index = i;
                    break;
                }
            }
            vacationRequestFragment.chips.remove(index);
            vacationRequestFragment.attachmentPaths.remove(index);
            vacationRequestFragment.attachmentNames.remove(index);
            vacationRequestFragment.chipGroup.removeView(view);
            vacationRequestFragment.uploadImageText.setText("");
        }
    }
}
