/*
 * Keeps one token reference id per card id in a private SharedPreferences file named by cacheName,
 * writing each entry as two keys derived from the card id: the token value and the time it was
 * stored. A write stamps the current time and overwrites any earlier token for that card. A read
 * returns null when either key is missing or when the entry is older than expirationMillis, and
 * deletes an expired pair as it finds it. Every change is written with commit(), so it reaches the
 * file before the call returns.
 */
package com.fenlenix.androidwallets.cache.impl;

import android.content.Context;
import android.content.SharedPreferences;

import com.fenlenix.androidwallets.cache.TokenCache;

/**
 * Basic implementation of TokenCache interface based on SharedPreferences storage engine.
 */
public class BaseTokenCache implements TokenCache {

    /*
        Key value suffixes for TokenRefId
     */
    private static final String TOKEN_REF_SUFF = "TRID";
    /**
     * For card id "123" the two keys are "CardKey_123-TRID" for the token and "CardKey_123-TREXP"
     * for the store time.
     */
    private static final String TIMESTAMP_SUFF = "TREXP";

    private SharedPreferences preferences;
    /**
     * Maximum age in milliseconds; since the read check uses a strict greater-than, an entry
     * exactly this old is still returned.
     */
    private final long expirationMillis;

    /**
     * Creates cache with provided name and max expiration time.
     */
    public BaseTokenCache(Context context, String cacheName, long expirationMillis) {
        this.preferences = context.getSharedPreferences(cacheName, Context.MODE_PRIVATE);
        this.expirationMillis = expirationMillis;
    }

    @Override
    public void registerTokenRefId(String cardId, String tokenRefId) {
        CacheEntry entry = new CacheEntry(cardId, tokenRefId);
        storeCacheEntry(entry);
    }

    /**
     * Stores a provided CacheEntry into SharedPreferences.
     * @param entry CacheEntry item
     */
    private void storeCacheEntry(CacheEntry entry) {
        // The time is taken here at store time, so registering the same card again also restarts
        // its expiry window.
        entry.markTimestamp();
        String key = createBaseKey(entry.getCardId());
        // Both keys go through a single editor and commit(), so the token and its timestamp are
        // written together.
        preferences.edit().putString(extendKey(key, TOKEN_REF_SUFF), entry.getTokenRefId())
                .putLong(extendKey(key, TIMESTAMP_SUFF), entry.getTimestamp())
                .commit();
    }

    /**
     * Read a CacheEntry from SharedPreferences based on cardId
     * @param cardId card unique id
     * @return CacheEntry instance
     */
    private CacheEntry readCacheEntry(String cardId) {
        String key = createBaseKey(cardId);
        String tokenRefId = preferences.getString(extendKey(key, TOKEN_REF_SUFF), null);
        // -1 marks an absent timestamp, and an entry counts as present only when both the token
        // key and the time key exist.
        long timestamp = preferences.getLong(extendKey(key, TIMESTAMP_SUFF), -1L);
        // Example: with expirationMillis 60000 and a store time of 1000, a read at 61000 returns
        // the entry, while a read at 61001 gives 61001 - 1000 = 60001 > 60000, so the pair is
        // removed and null is returned.
        if(tokenRefId !=null && timestamp != -1L){
            // Verify timestamp
            if(System.currentTimeMillis() - timestamp > this.expirationMillis){
                // Cache Entry expired, remove from cache
                removeTokenDataByKey(key);
                return null;
            }
            return new CacheEntry(cardId, tokenRefId, timestamp);
        }
        else {
            return null;
        }
    }

    private static String createBaseKey(String cardId){
        // A null cardId is formatted as the text "null", so it reads and writes the key
        // "CardKey_null".
        return String.format("CardKey_%s", cardId);
    }

    private static String extendKey(String key, String suffix){
        return String.format("%s-%s", key, suffix);
    }

    @Override
    public void removeTokenByCardId(String cardId) {
        String key = createBaseKey(cardId);
        removeTokenDataByKey(key);
    }

    private void removeTokenDataByKey(final String cacheKey) {
        preferences.edit()
                .remove(extendKey(cacheKey, TOKEN_REF_SUFF))
                .remove(extendKey(cacheKey, TIMESTAMP_SUFF))
                .commit();
    }

    @Override
    public String getTokenRefId(String cardId) {
        CacheEntry entry = readCacheEntry(cardId);
        // Null covers both a card that was never registered and one whose entry has expired.
        return entry !=null ? entry.getTokenRefId() : null;
    }

    @Override
    public void clearCache() {
        // This empties the whole preferences file named by cacheName, including any keys other
        // code wrote to the same file.
        preferences.edit().clear().commit();
    }

    /**
     * Helper class for TokenData storage
     */
    private static class CacheEntry {
        private final String cardId;
        private final String tokenRefId;
        /**
         * Stays -1 until markTimestamp() is called on the write path; entries built on the read
         * path carry the stored time.
         */
        private long timestamp;

        public CacheEntry(String cardId, String tokenRefId) {
            this.cardId = cardId;
            this.tokenRefId = tokenRefId;
            this.timestamp = -1L;
        }

        public CacheEntry(String cardId, String tokenRefId, long timestamp) {
            this.cardId = cardId;
            this.tokenRefId = tokenRefId;
            this.timestamp = timestamp;
        }

        public String getCardId() {
            return cardId;
        }

        public String getTokenRefId() {
            return tokenRefId;
        }

        public void markTimestamp(){
            this.timestamp = System.currentTimeMillis();
        }

        public long getTimestamp() {
            return timestamp;
        }
    }
}
