/*
 * Object pooling built on the support library's Pools: every pool handed out is a FactoryPool
 * wrapping a bounded backing pool with a Factory that makes new instances when the backing pool is
 * empty and a Resetter that runs before an instance goes back. For Poolable objects the wrapper
 * also flips the object's StateVerifier recycled flag on acquire and release. Plain pools get a
 * shared no-op resetter, while list pools clear each list on release so a reused list starts
 * empty.
 */
package com.pelvovan;

import android.support.v4.util.Pools;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public final class FactoryPools
{

    private static final String TAG = "FactoryPools";
    /**
     * Capacity used by createDefaultListPool; acquiring from an empty pool still works, it just
     * builds a new object.
     */
    private static final int DEFAULT_POOL_SIZE = 20;

    private FactoryPools()
    {
        //实例化是私有方法
    }

    /**
     * Not thread-safe; callers must acquire and release from one thread or guard it themselves.
     */
    public static <T extends Poolable> Pools.Pool<T> createSimplePool(int maxSize, Factory<T> factory)
    {
        return createPoolWithDefaultResetter(new Pools.SimplePool<T>(maxSize), factory);
    }

    /**
     * Same wrapping as createSimplePool, but the backing SynchronizedPool locks each acquire and
     * release.
     */
    public static <T extends Poolable> Pools.Pool<T> createSynchronizedPool(int maxSize, Factory<T> factory)
    {
        return createPoolWithDefaultResetter(new Pools.SynchronizedPool<T>(maxSize), factory);
    }

    public static <T> Pools.Pool<List<T>> createDefaultListPool()
    {

        return createListPool(DEFAULT_POOL_SIZE);
    }

    /**
     * Lists come from a synchronized pool of the given capacity; new lists are empty ArrayLists
     * and every released list is cleared before it is stored.
     */
    public static <T> Pools.Pool<List<T>> createListPool(int size)
    {

        return createPool(new Pools.SynchronizedPool<List<T>>(size),
            new Factory<List<T>>()
            {
                @Override
                public List<T> create()
                {
                    return createList();
                }

                public List<T> createList()
                {
                    return new ArrayList<T>();
                }
            },
            new Resetter<List<T>>()
            {
                @Override
                public void reset(List<T> object)
                {
                    // Clearing on release means a list from acquire never carries elements from
                    // its previous user.
                    object.clear();
                }
            });
    }
    private static <T extends Poolable> Pools.Pool<T> createPoolWithDefaultResetter(
        Pools.Pool<T> pool, Factory<T> factory)
    {
        return createPool(pool, factory, FactoryPools.<T>getDefaultResetter());
    }

    private static <T> Pools.Pool<T> createPool(
        Pools.Pool<T> pool, Factory<T> factory, Resetter<T> resetter)
    {
        return new FactoryPool<T>(pool, factory, resetter);
    }

    /**
     * The cast is unchecked but harmless because the shared resetter ignores its argument, so one
     * instance serves every element type.
     */
    private static <T> Resetter<T> getDefaultResetter()
    {
        return (Resetter<T>) NO_OP_RESETTER;
    }

    private static final Resetter<Object> NO_OP_RESETTER = new Resetter<Object>()
    {
        @Override
        public void reset(Object object)
        {
            // Do nothing.
        }
    };

    public interface Poolable
    {
        StateVerifier getStateVerifier();
    }

    public interface Resetter<T>
    {
        void reset(T object);
    }

    public interface Factory<T>
    {
        T create();
    }

    /**
     * Decorator that adds creation-on-demand and reset/recycle bookkeeping around any Pools.Pool;
     * it holds no state of its own beyond the three collaborators.
     */
    private static final class FactoryPool<T> implements Pools.Pool<T> {
        private final Factory<T> factory;
        private final Resetter<T> resetter;
        private final Pools.Pool<T> pool;

        FactoryPool(Pools.Pool<T> pool, Factory<T> factory, Resetter<T> resetter) {
            this.pool = pool;
            this.factory = factory;
            this.resetter = resetter;
        }

        @Override
        public T acquire() {
            // The backing pool returns null when empty, which is the signal to create a fresh
            // instance instead.
            T result = pool.acquire();
            if (result == null) {
                result = factory.create();
                if (Log.isLoggable(TAG, Log.VERBOSE)) {
                    Log.v(TAG, "Created new " + result.getClass());
                }
            }

            // Pooled and newly created Poolable objects alike are marked not recycled here, so the
            // flag is always false while a caller holds one.
            if (result instanceof Poolable) {
                ((Poolable) result).getStateVerifier().setRecycled(false /*isRecycled*/);
            }
            return result;
        }

        @Override
        public boolean release(T instance) {
            // The recycled flag is set before reset and storage, so it is true for the whole time
            // the object sits in the pool.
            if (instance instanceof Poolable) {
                ((Poolable) instance).getStateVerifier().setRecycled(true /*isRecycled*/);
            }
            resetter.reset(instance);
            // Returns false when the backing pool is already at capacity; the instance has still
            // been reset but is simply not kept.
            return pool.release(instance);
        }
    }

}
