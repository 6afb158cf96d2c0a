/*
 * Holds a single permission name constant, C2D_MESSAGE, as a static string.
 */
package renmerex.click_tv;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String C2D_MESSAGE="com.renmerex.sms.permission.C2D_MESSAGE";
    }
}
