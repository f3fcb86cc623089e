/*
 * Stand-in for the listener interface of the native frp core (libfrp), which can't run on the JVM.
 * See libfrp.Libfrp and the README.
 */
package libfrp;

public interface FrpLogListener {
    void log(String log);

    /**
     * The time zone ID in which the core stamps its log lines.
     */
    String location();
}
