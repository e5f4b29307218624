package ringtone;

/** Told which tone the user picked in the {@link RingtonePicker}: its name and its place in the list. */
public interface RingtoneSelectListener {

    void onRingtoneSelected(String name, int location);
}
