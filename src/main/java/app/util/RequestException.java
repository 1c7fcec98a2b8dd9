/*
 * A checked exception that carries only a message.
 */
package app.util;

public class RequestException extends Exception{

    public RequestException(String msg) {
        super(msg);
    }

}
