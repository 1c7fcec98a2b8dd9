/*
 * A list of EditTextObject entries with a case-insensitive lookup by key and a setter that gives
 * every entry the same position. Its search and remove overrides return false or -1 for any
 * argument that is not an EditTextObject, null included, instead of searching the list.
 */
package app.dialog;

import java.util.ArrayList;
import java.util.Iterator;

public final class EditTextObjectList extends ArrayList<EditTextObject>
{

    /**
     * Returns the first entry whose key equals str_key ignoring case, so "Name" finds the key
     * "NAME", or null when no entry matches. A null str_key matches only an entry whose key is
     * also null.
     */
    public final EditTextObject findByKey(String str_key){

        Iterator<EditTextObject> it = this.iterator();

        EditTextObject item;

        while(true) {
            if (it.hasNext()) {

                item = it.next();
                // Keys are compared ignoring case.
                if(kotlin.text.StringsKt.equals(str_key, item.key, true))
                    return item;

            } else {
                item = null;
                break;
            }
        }

        return item;
    }

    public final void setAllPositions(int value){

        Iterator<EditTextObject> it = this.iterator();
        while(it.hasNext()) {
            it.next().position = value;
        }
    }

    @Override
    public final boolean contains(Object element) {
        if(element instanceof EditTextObject)
            return super.contains(element);
        return false;
    }

    @Override
    public final int indexOf(Object element) {
        if(element instanceof EditTextObject)
            return super.indexOf(element);
        return -1;
    }

    @Override
    public final int lastIndexOf(Object element) {
        if(element instanceof EditTextObject)
            return super.lastIndexOf(element);
        return -1;
    }

    @Override
    public final boolean remove(Object element) {
        if(element instanceof EditTextObject)
            return super.remove(element);
        return false;
    }
}
