package ads.handle;

import java.io.Closeable;

/** A Closeable whose close() does nothing; the factory always hands out one shared instance. */
public final class EmptyCloseable implements Closeable {
    private static final EmptyCloseable shared = new EmptyCloseable(false /* interactive */, null /* configKey */);

    private EmptyCloseable(boolean interactive, ConfigKey configKey) {}

    /**
     * Both arguments are ignored and every call returns the same shared instance, so results
     * compare equal by identity.
     */
    public static EmptyCloseable get(boolean interactive, LoadOptions options) {
        return shared;
    }

    @Override
    public final void close() {}
}
