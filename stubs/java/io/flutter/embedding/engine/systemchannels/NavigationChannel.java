// Stand-in for the Flutter Android embedding (NavigationChannel): route messages to the Dart navigator.
package io.flutter.embedding.engine.systemchannels;

public class NavigationChannel {
    private String initialRoute;

    public void setInitialRoute(String initialRoute) {
        this.initialRoute = initialRoute;
    }

    public void popRoute() {
    }
}
