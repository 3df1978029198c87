/*
 * Stand-in for MultiStateToggleButton (org.honorato.multistatetogglebutton), which no registry
 * here serves. A row of buttons, one per state, of which one is selected. The state texts come
 * from the layout's android:entries (a string array). Tapping a state selects it and reports its
 * index to the listener; setValue only selects, without reporting.
 */
package org.honorato.multistatetogglebutton;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class MultiStateToggleButton extends LinearLayout {

    /** Told the index of the state the user tapped. */
    public interface OnValueChangedListener {
        void onValueChanged(int value);
    }

    private static final int SELECTED_BACKGROUND = 0xFF3F51B5;
    private static final int UNSELECTED_BACKGROUND = 0xFFE0E0E0;

    private final List<TextView> stateViews = new ArrayList<>();
    private OnValueChangedListener listener;
    private int value = -1;

    public MultiStateToggleButton(Context context) {
        this(context, null);
    }

    public MultiStateToggleButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MultiStateToggleButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
        CharSequence[] entries = null;
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.entries});
            try {
                entries = a.getTextArray(0);
            } finally {
                a.recycle();
            }
        }
        if (entries != null) {
            for (CharSequence entry : entries) {
                addState(entry);
            }
        }
    }

    private void addState(CharSequence text) {
        final int index = stateViews.size();
        TextView state = new TextView(getContext());
        state.setText(text);
        state.setGravity(Gravity.CENTER);
        int pad = (int) (8 * getResources().getDisplayMetrics().density);
        state.setPadding(pad, pad, pad, pad);
        state.setClickable(true);
        state.setOnClickListener(v -> {
            setValue(index);
            if (listener != null) {
                listener.onValueChanged(index);
            }
        });
        stateViews.add(state);
        addView(state, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        showSelection();
    }

    public void setValue(int value) {
        this.value = value;
        showSelection();
    }

    public void setOnValueChangedListener(OnValueChangedListener listener) {
        this.listener = listener;
    }

    private void showSelection() {
        for (int i = 0; i < stateViews.size(); i++) {
            TextView state = stateViews.get(i);
            boolean selected = i == value;
            state.setSelected(selected);
            state.setBackgroundColor(selected ? SELECTED_BACKGROUND : UNSELECTED_BACKGROUND);
            state.setTextColor(selected ? Color.WHITE : Color.DKGRAY);
            state.setTypeface(null, selected ? Typeface.BOLD : Typeface.NORMAL);
        }
    }
}
