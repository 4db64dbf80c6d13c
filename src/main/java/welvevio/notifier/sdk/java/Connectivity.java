package welvevio.notifier.sdk.java;

/**
 * Answer of connect: where and with which token the push connection is opened (no caller reads it yet).
 */
public class Connectivity {
}
