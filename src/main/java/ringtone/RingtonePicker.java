/*
 * A dialog fragment that lets the user pick a notification tone from "none" plus the app's tone
 * names, and reports the pick to a listener. RingtonePickerBuilder collects the settings, and its
 * show() hands itself to a new picker before showing it, so onCreateDialog can read every setting
 * from builder. While the list is open, each tap can play a sample through the single shared
 * player field. play, stopSample and onDestroy release that player, so at most one sample sounds
 * at a time.
 */
package ringtone;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.fenrevan.android.mename.App;
import com.fenrevan.android.mename.R;

/**
 * Picks the notification tone among the app's own raw tones (the notification channels' tones).
 * Place 0 is "none"; place i is the tone i - 1 of R.array.arrchanelName / App.rawResourceIds.
 */
public class RingtonePicker extends DialogFragment {

    /**
     * Set by RingtonePickerBuilder.show before the fragment is shown; onCreateDialog and play read
     * their settings from it.
     */
    public RingtonePickerBuilder builder;
    /**
     * The sample now playing, or null. play releases the previous one before creating the next.
     */
    public MediaPlayer player;

    /**
     * Shifts the tone names up one place behind "none", so a dialog place matches the rule in the
     * class comment. For example, tones {A, B} give {none, A, B}.
     */
    public static String[] toneNames(Context context) {
        String[] tones = context.getResources().getStringArray(R.array.arrchanelName);
        String[] names = new String[tones.length + 1];
        names[0] = context.getString(R.string.none);
        System.arraycopy(tones, 0, names, 1, tones.length);
        return names;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final String[] names = toneNames(requireContext());
        // Preselects the row whose name equals builder.currentRingtone. If more than one row
        // matches, the last one wins. A null or unknown name leaves place 0 ("none").
        int current = 0;
        for (int i = 0; i < names.length; i++) {
            if (names[i].equals(builder.currentRingtone)) current = i;
        }
        // A one-slot array so the click lambdas can change it. It starts at the preselected place,
        // so pressing the positive button without tapping reports that place.
        final int[] chosen = {current};
        return new AlertDialog.Builder(requireContext())
                .setTitle(builder.title)
                .setSingleChoiceItems(names, current, (dialog, which) -> {
                    chosen[0] = which;
                    if (builder.playSample) play(which);
                })
                .setPositiveButton(builder.positiveText, (dialog, which) -> {
                    // Location 0 means "none"; any other place p is tone p - 1. The negative
                    // button has no listener and reports nothing.
                    if (builder.listener != null) builder.listener.onRingtoneSelected(names[chosen[0]], chosen[0]);
                })
                .setNegativeButton(builder.cancelText, null)
                .create();
    }

    /**
     * Takes a dialog place, not a raw index. With three tones, place 3 plays
     * App.rawResourceIds[2]. Place 0, a missing id array, or a place past its length only stops
     * the current sample.
     */
    public void play(int location) {
        stopSample();
        if (location == 0 || App.rawResourceIds == null || location > App.rawResourceIds.length) return;
        // MediaPlayer.create returns null when the resource cannot be prepared, so start is only
        // called on a real player.
        player = MediaPlayer.create(requireContext(), App.rawResourceIds[location - 1]);
        if (player != null) player.start();
    }

    public void stopSample() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    @Override
    public void onDestroy() {
        // Releases the sample when the fragment goes away, so it does not keep playing after the
        // dialog is gone.
        stopSample();
        super.onDestroy();
    }

    /** Sets the picker up and shows it. */
    public static class RingtonePickerBuilder {

        public final FragmentActivity activity;
        public final FragmentManager fragmentManager;
        public String title;
        public String positiveText;
        public String cancelText;
        public String currentRingtone;
        public int ringtoneType;
        public boolean playSample;
        public RingtoneSelectListener listener;

        public RingtonePickerBuilder(FragmentActivity activity, FragmentManager fragmentManager) {
            this.activity = activity;
            this.fragmentManager = fragmentManager;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void addRingtoneType(int type) {
            this.ringtoneType = type;
        }

        public void setPositiveButtonText(String text) {
            this.positiveText = text;
        }

        public void setCancelButtonText(String text) {
            this.cancelText = text;
        }

        public void setPlaySampleWhileSelection(boolean play) {
            this.playSample = play;
        }

        public void setListener(RingtoneSelectListener listener) {
            this.listener = listener;
        }

        public void setCurrentRingtone(String name) {
            this.currentRingtone = name;
        }

        /**
         * Each call builds a new picker under the tag "ringtonePicker". The builder is shared by
         * reference, so setters called later are seen by a dialog that is not yet created.
         */
        public void show() {
            RingtonePicker picker = new RingtonePicker();
            picker.builder = this;
            picker.show(fragmentManager, "ringtonePicker");
        }
    }
}
