// Stand-in for a JMessage SDK-internal sync entry, as the in-tree helpers/b/h.java reads it.
package cn.jpush.im.android.c.b.g;

public abstract class ae {
    /** The sender's user id. */
    public abstract long g();

    /** The server message id. */
    public abstract long c();

    /** The message type. */
    public abstract int x();

    /** The group id, 0 for a single chat. */
    public abstract long v();
}
