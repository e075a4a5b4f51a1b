/*
 * Keeps string values by string key in a single lazily created LruCache sized to 1/32 of the VM's
 * maximum heap. Both the budget and each entry's size are counted in kilobytes, so the least
 * recently used entries are evicted once their total passes the budget.
 */
package fr.zalritia.core.model.document;

import android.util.LruCache;

/**
 * Utiliser "getCache()" pour instancier ce cache
 */
class LruSignatureCache {
    private static LruSignatureCache CACHE;
    private LruCache<String, String> mMemoryCache;

    private LruSignatureCache(){
        // The heap size is converted to kilobytes so it shares a unit with sizeOf.
        final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
        // Use 1/32th of the available memory for this memory cache.
        final int cacheSize = maxMemory / 32;
        mMemoryCache = new LruCache<String, String>(cacheSize){
            @Override
            protected int sizeOf(String key, String value) {
                // An entry weighs its value's default-charset byte length in whole kilobytes; the
                // key is not counted.
                return value.getBytes().length / 1024;
            }
        };
    }

    /**
     * Created on first call and reused afterwards.
     */
    public static LruSignatureCache getCache(){
        if(CACHE == null){
            CACHE = new LruSignatureCache();
        }
        return CACHE;
    }

    public void addBitmapToMemoryCache(String key, String bitmap) {
        mMemoryCache.put(key, bitmap);
    }

    public String getBitmapFromMemCache(String key) {
        return mMemoryCache.get(key);
    }

    public void clearCache() {
        mMemoryCache.evictAll();
    }
}
