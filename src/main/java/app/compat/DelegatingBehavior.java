package app.compat;

import android.content.Context;

public final class DelegatingBehavior extends h.i0_2 {
    public DelegatingBehavior(Context context, ParentMenu menu, h.q_2 item) {
        super(context, menu, item);
    }

    /**
     * The superclass handles the flag first; only then does z receive the same value.
     */
    @Override // h.i0_2
    public final void p(boolean changed) {
        super.p(changed);
        // Forward the change to the parent menu as well
        this.z.p(changed);
    }
}
