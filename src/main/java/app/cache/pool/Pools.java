/*
 * Provides object pooling on top of androidx SynchronizedPool. createPool pairs a thread-safe
 * backing pool with a factory and a resetter that does nothing. ResetPool sets the recycled flag
 * on a Poolable object's state verifier to false when it hands the object out and to true when it
 * takes it back.
 */
package app.cache.pool;

import android.util.Log;

import androidx.core.util.Pools.SynchronizedPool;

public final class Pools
{
    public static final Resetter<Object> noOpResetter = new Resetter<Object>() {
        @Override
        public void reset(final Object object) {
        }
    };

    public static <T extends Poolable> androidx.core.util.Pools.Pool<T> createPool(final int size, final Factory<T> factory) {
        // size is the largest number of instances the backing pool holds at once.
        SynchronizedPool pool = new SynchronizedPool(size);
        return new ResetPool(pool, factory, noOpResetter);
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
            T instance = this.pool.acquire();
            // A null from the backing pool means it is empty; the new instance is logged only when
            // verbose logging is on for the FactoryPools tag.
            if (instance == null) {
                instance = this.factory.create();
                if (Log.isLoggable("FactoryPools", Log.VERBOSE)) {
                    final StringBuilder sb = new StringBuilder();
                    sb.append("Created new ");
                    sb.append(instance.getClass());
                    Log.v("FactoryPools", sb.toString());
                }
            }
            if (instance instanceof Poolable) {
                ((StateVerifier.Simple)((Poolable)instance).getStateVerifier()).recycled = false;
            }
            return instance;
        }

        @Override
        public boolean release(final T instance) {
            if (instance instanceof Poolable) {
                ((StateVerifier.Simple)((Poolable)instance).getStateVerifier()).recycled = true;
            }
            // Reset runs before the instance is stored; if the backing pool is full it returns
            // false and the instance is not kept.
            this.resetter.reset(instance);
            return this.pool.release(instance);
        }
    }

    public interface Factory<T>
    {
        T create();
    }

    public interface Resetter<T>
    {
        void reset(final T object);
    }

    public interface Poolable {
        StateVerifier getStateVerifier();
    }
}
