// Stand-in for the android-wheel library (kankan.wheel.widget.adapters.ArrayWheelAdapter), written for this app; not the real library.
package kankan.wheel.widget.adapters;

import android.content.Context;

/**
 * Wheel items from an array; each shows its toString(). A null array has no items.
 */
public class ArrayWheelAdapter<T> implements WheelViewAdapter {

    private final T[] items;

    public ArrayWheelAdapter(Context context, T[] items) {
        this.items = items;
    }

    @Override
    public int getItemsCount() {
        return items == null ? 0 : items.length;
    }

    @Override
    public CharSequence getItemText(int index) {
        if (index < 0 || index >= getItemsCount()) {
            return null;
        }
        T item = items[index];
        // A null item gives an empty text and a null array no items; the library throws
        // NullPointerException for both.
        return item == null ? "" : item.toString();
    }
}
