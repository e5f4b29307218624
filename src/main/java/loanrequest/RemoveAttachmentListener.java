/*
 * Handles a tap on an attachment chip's close icon by removing the matching entry from the owning
 * fragment's parallel lists and removing the chip itself from the group.
 */
package loanrequest;

import android.view.View;

import com.google.android.material.chip.Chip;

public class RemoveAttachmentListener implements View.OnClickListener {
    public RemoveAttachmentListener(LoanRequestFragment owner) {
        this.fragment = owner;
    }

    private LoanRequestFragment fragment;

    @Override
    public void onClick(View v) {
        int removeIndex = -1;
        if ((fragment.attachmentPaths.size()) > 0) {
            // The chip text equals the stored shortened name, so its index in attachmentNames is
            // also the index in attachmentChips and attachmentPaths, which are appended in the
            // same order.
            for (int i = 0; i < (fragment.attachmentNames.size()); i++) {
                if (((String) fragment.attachmentNames.get(i)).equals(((Chip) v).getText()
                        .toString())) {
                    removeIndex = i;
                    break;

                }
            }
            fragment.attachmentChips.remove(removeIndex);
            fragment.attachmentPaths.remove(removeIndex);
            fragment.attachmentNames.remove(removeIndex);
            fragment.attachmentChipGroup.removeView(v);
            fragment.uploadImageText.setText("");
        }
    }
}
