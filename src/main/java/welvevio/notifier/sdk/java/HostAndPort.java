package welvevio.notifier.sdk.java;

/**
 * Answer of authenticate: the push server to connect to (no caller reads it yet).
 */
public class HostAndPort {
}
