// Stand-in for the host platform: the compare operators QFilter takes.
package kd.bos.orm.query;

public class QCP {
    public static final String in = "in";
    public static final String equals = "=";
}
