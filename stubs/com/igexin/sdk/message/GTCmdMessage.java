// Stand-in for the push SDK's command result type.
package com.igexin.sdk.message;

public class GTCmdMessage {
}
