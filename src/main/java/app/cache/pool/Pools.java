package app.cache.pool;

import android.util.Log;

import androidx.core.util.Pools.SynchronizedPool;

/**
 * Factory-backed pools that mark Poolable instances as recycled or in use as they move in and out
 * of the backing pool.
 */
public final class Pools
{
    /**
     * Shared resetter that leaves released objects untouched; createPool always installs it.
     */
    public static final Resetter<Object> noOpResetter = new Resetter<Object>() {
        @Override
        public void reset(final Object o) {
        }
    };

    /**
     * Wraps a fixed-size backing pool so an empty pool falls back to the factory instead of
     * yielding null.
     */
    public static <T extends Poolable> androidx.core.util.Pools.Pool<T> createPool(final int size, final Factory<T> factory) {
        SynchronizedPool pool = new SynchronizedPool(size);
        final Resetter<Object> noOpResetter = Pools.noOpResetter;
        return (androidx.core.util.Pools.Pool<T>)new ResetPool((androidx.core.util.Pools.Pool<Object>)pool, (Factory)factory, (Resetter<Object>)noOpResetter);
    }

    /**
     * Decorator over a backing pool: acquire() falls back to the factory, release() resets.
     */
    public static final class ResetPool<T> implements androidx.core.util.Pools.Pool<T>
    {
        public final androidx.core.util.Pools.Pool<T> pool;
        public final Factory<T> factory;
        public final Resetter<T> resetter;

        public ResetPool(final androidx.core.util.Pools.Pool<T> pool, final Factory<T> factory, final Resetter<T> resetter) {
            this.pool = pool;
            this.factory = factory;
            this.resetter = resetter;
        }

        @Override
        public T acquire() {
            // A null here means the backing pool is empty, so the factory supplies a fresh
            // instance.
            T instance = (T)this.pool.acquire();
            if (instance == null) {
                instance = this.factory.create();
                if (Log.isLoggable("FactoryPools", 2)) {
                    final StringBuilder sb = new StringBuilder();
                    sb.append("Created new ");
                    sb.append(instance.getClass());
                    Log.v("FactoryPools", sb.toString());
                }
            }
            // Cleared on every acquire so the object's verifier sees it as live again; the cast
            // assumes the verifier is a StateVerifier.Simple.
            if (instance instanceof Poolable) {
                ((StateVerifier.Simple)((Poolable)instance).getStateVerifier()).recycled = false;
            }
            return instance;
        }

        @Override
        public boolean release(final T t) {
            // The flag is set before reset and before the object goes back, so it is already
            // marked recycled even if the backing pool refuses it.
            if (t instanceof Poolable) {
                ((StateVerifier.Simple)((Poolable)t).getStateVerifier()).recycled = true;
            }
            this.resetter.reset(t);
            // Returns the backing pool's result; a false means the object was not kept and is
            // simply dropped.
            return this.pool.release(t);
        }
    }

    public interface Factory<T>
    {
        T create();
    }

    public interface Resetter<T>
    {
        void reset(final T p0);
    }

    public interface Poolable {
        StateVerifier getStateVerifier();
    }
}
