// Stand-in for the host platform's transactions (see TXHandle).
package kd.bos.db.tx;

public final class TX {
    private TX() {
    }

    public static TXHandle required() {
        return new TXHandle();
    }
}
