/*
 * Toggle button that remembers an integer index and shows its selection through background
 * opacity: fully opaque when selected, about half opaque otherwise.
 */
package app.ui.dialog.field;

import android.content.Context;

import com.fenvotor.android.view.CCToggleButton;

public class IndexedToggleButton extends CCToggleButton {
    public int index;

    public IndexedToggleButton(Context context) {
        super(context);
    }

    public int getIndex() {
        return index;
    }

    public void setColor(int color) {
        // setBackgroundColor replaces the background, so the selection alpha must be applied again
        // afterwards to keep the dimmed or opaque state.
        this.setBackgroundColor(color);
        if(isSelected()) {
            this.getBackground().setAlpha(255);
        } else {
            this.getBackground().setAlpha(127);
        }
    }

    public void setIndex(int index) {
        this.index = index;
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        if(selected) {
            this.getBackground().setAlpha(255);
        } else {
            this.getBackground().setAlpha(127);
        }
    }
}
