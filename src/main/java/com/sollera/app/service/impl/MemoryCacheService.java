/*
 * In-memory cache keyed by strings, storing each value with the time it was put. Readers pass a
 * maximum age to get; entries older than that read as null but stay in the map until they are
 * removed, replaced or cleared.
 */
package com.sollera.app.service.impl;

import android.app.Application;

import com.sollera.app.service.CacheService;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import javax.inject.Inject;

public class MemoryCacheService implements CacheService {

	private static class CacheItem<T> {
		public T value;
		public long cachedTime;

		public CacheItem(T value, long currentTime) {
			this.value = value;
			this.cachedTime = currentTime;
		}
	}

	/**
	 * ConcurrentHashMap rejects null keys, so a null cacheKey throws NullPointerException in get,
	 * put, remove and getCachedTime.
	 */
	private ConcurrentMap<String, CacheItem<?>> mCache = new ConcurrentHashMap<String, CacheItem<?>>();

	@Inject
	public MemoryCacheService(Application context) {
		//nop
	}

	/**
	 * The cast is unchecked, so if T differs from the stored type, the ClassCastException appears
	 * where the caller uses the result.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public <T> T get(String cacheKey, long maxAge) {
		// One read, so a key removed by another thread meanwhile gives null, not a missing item.
		CacheItem<T> item = (CacheItem<T>) mCache.get(cacheKey);
		if (item != null) {
			// An entry is fresh only while cachedTime + maxAge is later than now: one put at 1000
			// with maxAge 500 reads back until 1499 and gives null from 1500.
			if (item.cachedTime + maxAge > System.currentTimeMillis()) {
				return item.value;
			} else {
				return null;
			} 
		} else {
			return null;
		}
	}

	@Override
	public long getCachedTime(String cacheKey){
		// 0 means the key is absent.
		long result = 0;
		CacheItem<?> item = mCache.get(cacheKey);
		if (item != null) {
			result = item.cachedTime;
		} 
		return result;
	}

	@Override
	public <T> void put(String cacheKey, T object) {
		// Overwriting a key also resets its timestamp, restarting its age.
		mCache.put(cacheKey, new CacheItem<T>(object, System.currentTimeMillis()));
	}

	@Override
	public void remove(String cacheKey) {
		mCache.remove(cacheKey);
	}

	@Override
	public void clean() {
		mCache.clear();
	}

	@Override
	public void removeAll(String keyPrefix) {
		List<String> keysScheduledForRemoval = new ArrayList<String>();
		// An empty prefix matches every key. Keys are collected first and removed after the scan.
		for (String s : mCache.keySet()) {
			if (s.startsWith(keyPrefix)) {
				keysScheduledForRemoval.add(s);
			}
		}
		for (String mapKey : keysScheduledForRemoval) {
			mCache.remove(mapKey);
		}
	}

	/**
	 * Builds a cache key by appending each suffix key, separated by "&".
	 */
	@Override
	public String buildKey(String cacheKey, String...suffixKeys) {
		StringBuilder b = new StringBuilder();
		b.append(cacheKey);
		// For example, ("pages", "5", "week") gives "pages&5&week"; with no suffixes, cacheKey
		// comes back as is.
		if(suffixKeys.length>0) {
			for(int i=0;i<suffixKeys.length;i++){
				b.append("&").append(suffixKeys[i]);
			}
		} 
		return b.toString();
	}

}
