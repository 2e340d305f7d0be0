/** Stand-in for the RongCloud IM kit's GroupUserInfo (not available here): a user's info inside a group; the app only names the type. */
package io.rong.imkit.model;

public class GroupUserInfo {
}
