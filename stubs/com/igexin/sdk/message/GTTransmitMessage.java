// Stand-in for the push SDK's pass-through message type.
package com.igexin.sdk.message;

/**
 * Empty here, unlike the push SDK's class, which carries the message payload.
 */
public class GTTransmitMessage {
}
