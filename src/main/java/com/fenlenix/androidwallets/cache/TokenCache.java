package com.fenlenix.androidwallets.cache;

/**
 * Defines generic interface for cache storage used to store TokenRefId.
 */
public interface TokenCache {

    /**
     * Store pair of CardId and TokenRefId values in cache.
     * @param cardId card unique id
     * @param tokenRefId token reference identifier
     */
    public void registerTokenRefId(String cardId, String tokenRefId);

    /**
     * Remove pair related to CardId.
     * @param cardId card unique id
     */
    public void removeTokenByCardId(String cardId);

    /**
     * Get TokenRefId related to CardId value.
     * @param cardId card unique id
     * @return Token Reference id
     */
    public String getTokenRefId(String cardId);

    /**
     * Clear all data from cache storage.
     */
    public void clearCache();
}
