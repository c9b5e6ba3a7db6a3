package app.cache.pool;

/**
 * Recycled state of a Poolable, as Pools marks it on acquire and release.
 */
public abstract class StateVerifier
{
    public static final class Simple extends StateVerifier
    {
        public volatile boolean recycled;
    }
}
