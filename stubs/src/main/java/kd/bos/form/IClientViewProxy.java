// Stand-in for the host platform's channel to the client side of a view.
package kd.bos.form;

public interface IClientViewProxy {
    void invokeControlMethod(String key, String methodName, Object... args);

    /** Sends an action to the client. */
    default void addAction(String action, Object param) {
        invokeControlMethod("client", action, param);
    }

    /** Sets a property of a control on the client. */
    default void setEntryProperty(String key, String property, Object value) {
        invokeControlMethod(key, "setEntryProperty", property, value);
    }
}
