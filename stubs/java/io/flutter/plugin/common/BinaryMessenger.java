// Stand-in for the Flutter Android embedding (BinaryMessenger): the channel transport to Dart.
package io.flutter.plugin.common;

public interface BinaryMessenger {
}
