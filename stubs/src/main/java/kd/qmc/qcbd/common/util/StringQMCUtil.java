// Stand-in for the sibling app's utilities: string helpers.
package kd.qmc.qcbd.common.util;

import java.util.Arrays;

public class StringQMCUtil {
    /** True when s equals one of the values. */
    public static boolean inside(String s, String[] values) {
        return Arrays.asList(values).contains(s);
    }
}
