/*
 * Declares a keyed object cache read with a maximum age, plus prefix-based key building and
 * removal.
 */
package com.sollera.app.service;

public interface CacheService {
  String buildKey(String keyPrefix, String... parts);
  <T> void put(String key, T object);
  <T> T get(String key, long maxAge);
  void remove(String key);
  void removeAll(String keyPrefix);
  void clean();
  long getCachedTime(String key);
}
