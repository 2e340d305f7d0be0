/** Stand-in for the Getui push SDK's GTCmdMessage (not available here): a command result; the app only names the type. */
package com.igexin.sdk.message;

/**
 * Empty here; the SDK's class carries the command's action.
 */
public class GTCmdMessage {
}
