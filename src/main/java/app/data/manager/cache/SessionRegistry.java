package app.data.manager.cache;

import java.util.HashMap;

/** The objects kept for the signed-in session, by key; logging out releases each of them. */
public class SessionRegistry {

    /** One object kept for the session. */
    public interface Item {
        void release();
    }

    public final HashMap<String, Item> items = new HashMap<>();
    public boolean active = true;
}
