/*
 * Handles a tap on an attachment chip. It finds the chip's position in the fragment's chip list
 * and removes the entry at that position from the chip, file and name lists. It then removes the
 * chip view and clears the file name text.
 */
package app.requests;

import android.view.View;

public class ChipRemoveListener implements View.OnClickListener{

            private final MiscRequestFragment fragment;

            public ChipRemoveListener(MiscRequestFragment fragment) {
                this.fragment = fragment;
            }

            @Override
            public void onClick(View view) {
                if (fragment.uploadedFiles.size() > 0) {
                    int index = -1;
                    // The loop runs over the names list and indexes the chip list, so the three
                    // lists must stay the same length and in the same order.
                    for (int i = 0; i < fragment.uploadedNames.size(); i++) {
                        if (fragment.chipList.get(i) == view) {
                            index = i;
                            break;
                        }
                    }
                    fragment.chipList.remove(index);
                    fragment.uploadedFiles.remove(index);
                    fragment.uploadedNames.remove(index);
                    // Remove the clicked chip from its container
                    fragment.attachmentChips.removeView(view);
                    // Clear the file name text
                    fragment.fileNameText.setText("");
                }
            }

}
