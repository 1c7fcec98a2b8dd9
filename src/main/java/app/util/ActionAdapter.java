package app.util;

import g.k.a.b_2;

public final class ActionAdapter implements b_2.i_2 {

    public final Action action;

    public ActionAdapter(Action action) {
        this.action = action;
    }

    @Override
    public final void a(b_2<b_2<?>> dialog, boolean which, float x, float y) {
        action.execute();
    }
}
