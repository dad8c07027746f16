/*
 * The constructor reads android:text and android:drawableTop, and onFinishInflate turns them into
 * a label only once the layout's children are known. setChecked is the one path that changes the
 * checked flag, toggle included; it rebuilds the drawable state, where onCreateDrawableState adds
 * state_checked, and sets the selected state, which a FrameLayout passes on to its children.
 */
package com.telterel.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.Checkable;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.telterel.R;

import java.util.Arrays;

/**
 * Checkable tab button. It is a FrameLayout: its children come from the layout (e.g. a label
 * and an unread badge). Checking it sets state_checked on itself and selects it and its
 * children (state_selected), so selectors on the button and its children show the checked tab.
 * Without children, android:text and android:drawableTop give it a centred label.
 */
public class BottomButton extends FrameLayout implements Checkable {

    private static final int[] CHECKED_STATE_SET = { android.R.attr.state_checked };

    private boolean checked;
    private CharSequence labelText;
    private Drawable labelIcon;

    public BottomButton(Context context) {
        this(context, null);
    }

    public BottomButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BottomButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setClickable(true);
        if (attrs != null) {
            // obtainStyledAttributes needs the attribute array in ascending order, so it is sorted
            // and each attribute's index is found with binarySearch rather than assumed.
            int[] wanted = { android.R.attr.text, android.R.attr.drawableTop };
            Arrays.sort(wanted);
            TypedArray a = context.obtainStyledAttributes(attrs, wanted);
            labelText = a.getText(Arrays.binarySearch(wanted, android.R.attr.text));
            labelIcon = a.getDrawable(Arrays.binarySearch(wanted, android.R.attr.drawableTop));
            a.recycle();
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Runs after inflation, so children declared in XML are counted; a button that has
        // children ignores its text and drawableTop.
        if (getChildCount() == 0 && (labelText != null || labelIcon != null)) {
            TextView label = new TextView(getContext());
            label.setText(labelText);
            label.setGravity(Gravity.CENTER);
            label.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.kit_tab_text_size));
            // The first matching row wins: a selected label gets the checked color, and the empty
            // row matches every other state.
            int[][] states = { { android.R.attr.state_selected }, {} };
            int[] colors = { getResources().getColor(R.color.kit_tab_checked),
                    getResources().getColor(R.color.kit_tab_normal) };
            label.setTextColor(new ColorStateList(states, colors));
            if (labelIcon != null) {
                label.setCompoundDrawablesWithIntrinsicBounds(null, labelIcon, null, null);
            }
            // The label takes its drawable state from the button, so it shows pressed and checked
            // along with it.
            label.setDuplicateParentStateEnabled(true);
            addView(label, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        }
    }

    @Override
    public void setChecked(boolean checked) {
        // The drawable state is rebuilt only on a change; setSelected runs every time to keep the
        // children's selected state in step.
        if (this.checked != checked) {
            this.checked = checked;
            refreshDrawableState();
        }
        setSelected(checked);
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void toggle() {
        setChecked(!checked);
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        // Asks for one extra slot so mergeDrawableStates has room for state_checked.
        int[] state = super.onCreateDrawableState(extraSpace + 1);
        if (checked) {
            mergeDrawableStates(state, CHECKED_STATE_SET);
        }
        return state;
    }
}
