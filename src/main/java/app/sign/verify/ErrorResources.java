/*
 * Holds a resource id for the unknown-issue message, assigned in a static block.
 */
package app.sign.verify;

public final class ErrorResources {
    public static final int common_google_play_services_unknown_issue;
    static {
        common_google_play_services_unknown_issue = 2131755147;
    }
}
