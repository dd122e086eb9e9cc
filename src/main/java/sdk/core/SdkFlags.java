/*
 * Process-wide static switches for login, initialization, locale change and test-server use.
 */
package sdk.core;

public class SdkFlags {
    public static boolean loggedIn = false;
    public static boolean sdkInitialized = false;
    public static boolean localeChanged = false;
    public static boolean testServer = false;

}
