/** Stand-in for the Getui push SDK's GTNotificationMessage (not available here): a notification message; the app only names the type. */
package com.igexin.sdk.message;

/**
 * Empty here; the SDK's class carries title and content.
 */
public class GTNotificationMessage {
}
