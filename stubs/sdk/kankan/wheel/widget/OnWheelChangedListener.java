// Stand-in for the android-wheel library (kankan.wheel.widget.OnWheelChangedListener), written for this app; not the real library.
package kankan.wheel.widget;

/**
 * Told when the current item of a wheel changes.
 */
public interface OnWheelChangedListener {

    void onChanged(WheelView wheel, int oldValue, int newValue);
}
