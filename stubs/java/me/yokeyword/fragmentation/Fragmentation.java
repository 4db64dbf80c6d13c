// Stand-in for Fragmentation (me.yokeyword.fragmentation) Fragmentation: the library's global settings (builder().install()):
// whether a failed fragment transaction throws (debug) or goes to the exception handler.
package me.yokeyword.fragmentation;

public class Fragmentation {
    public static final int NONE = 0;

    public interface ExceptionHandler {
        void onException(Exception e);
    }

    private static volatile Fragmentation instance;
    private final boolean debug;
    private final ExceptionHandler handler;

    private Fragmentation(FragmentationBuilder builder) {
        debug = builder.debug;
        handler = builder.handler;
    }

    public static Fragmentation getDefault() {
        if (instance == null) {
            instance = new FragmentationBuilder().install();
        }
        return instance;
    }

    public static FragmentationBuilder builder() {
        return new FragmentationBuilder();
    }

    /** In debug mode the exception is thrown; else it goes to the handler, if any. */
    void handle(RuntimeException e) {
        if (debug || handler == null) {
            throw e;
        }
        handler.onException(e);
    }

    public static class FragmentationBuilder {
        private boolean debug;
        private int stackViewMode;
        private ExceptionHandler handler;

        public FragmentationBuilder debug(boolean debug) {
            this.debug = debug;
            return this;
        }

        public FragmentationBuilder stackViewMode(int mode) {
            stackViewMode = mode;
            return this;
        }

        public FragmentationBuilder handleException(ExceptionHandler handler) {
            this.handler = handler;
            return this;
        }

        public Fragmentation install() {
            instance = new Fragmentation(this);
            return instance;
        }
    }
}
