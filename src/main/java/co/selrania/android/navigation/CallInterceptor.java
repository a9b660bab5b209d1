package co.selrania.android.navigation;

/**
 * Sees each option before it is called.
 */
public interface CallInterceptor {

    /**
     * @return the option to call (the given one or another), or null to drop it
     */
    NavigationOption intercept(NavigationOption option);
}
