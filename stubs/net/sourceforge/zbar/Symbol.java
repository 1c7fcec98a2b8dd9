// Stand-in for ZBar's Symbol (ZBar is native code, not served here): one decoded barcode.
package net.sourceforge.zbar;

public class Symbol {
    private final String data;

    public Symbol(String data) {
        this.data = data;
    }

    public String getData() {
        return data;
    }
}
