/*
 * Holds the app's C2D_MESSAGE permission name as a string constant.
 */
package syvinor.com.control.panel.os11;

public final class Manifest
{
    public static final class permission
    {
        public static final String C2D_MESSAGE = "syvinor.com.control.panel.os11.permission.C2D_MESSAGE";
    }
}
