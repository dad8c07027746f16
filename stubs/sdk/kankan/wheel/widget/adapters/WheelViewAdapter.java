// Stand-in for the android-wheel library (kankan.wheel.widget.adapters.WheelViewAdapter), written for this app; not the real library.
package kankan.wheel.widget.adapters;

/**
 * The items a WheelView shows, as texts.
 */
public interface WheelViewAdapter {

    /**
     * The library interface gives item views; this stub gives texts only.
     */
    int getItemsCount();

    /** The text of the item at index, null when index is out of range. */
    CharSequence getItemText(int index);
}
