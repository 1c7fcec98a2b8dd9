/*
 * A mutable box for one int that can be shared by reference.
 */
package app.util;

public class ValueHolder {
    public int value;

    public ValueHolder(int value){
        this.value = value;
    }
}
