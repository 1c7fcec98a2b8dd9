/*
 * Re-filters a list as the user types: each text change runs the list adapter's filter with the
 * current contents of the edit text, so the list shows only the entries that match.
 */
package app.dialog;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

/**
 * Filters the list adapter as the user changes the text.
 */
public final class FilterTextWatcher implements TextWatcher {
    public final ListView listView;
    public final EditText editText;

    public FilterTextWatcher(ListView listView, EditText editText) {
        this.listView = listView;
        this.editText = editText;
    }

    @Override
    public final void afterTextChanged(Editable editable) {
    }

    @Override
    public final void beforeTextChanged(CharSequence charSequence, int before, int index, int count) {
    }

    @SuppressWarnings("unchecked")
    @Override
    public final void onTextChanged(CharSequence charSequence, int before, int index, int count) {
        // The unchecked cast requires the list's adapter to be an ArrayAdapter; the filter runs
        // asynchronously with no completion listener, and it reads the edit text rather than the
        // passed character sequence.
        final ArrayAdapter<String> anAdapter = (ArrayAdapter)listView.getAdapter();
        anAdapter.getFilter().filter(editText.getText(), null);
    }
}
