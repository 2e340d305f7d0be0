/** Stand-in for the RongCloud IM SDK's MessageContent (not available here): base type of every message body. */
package io.rong.imlib.model;

public abstract class MessageContent {
}
