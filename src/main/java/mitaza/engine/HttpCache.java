/*
 * Pairs a cache key with its lifetime in hours, the value HttpCacheManager writes ahead of the
 * cached body.
 */
package mitaza.engine;

public class HttpCache {
	String key;
	long outTime;

	HttpCache(String key, long outTime) {
		this.key = key;
		this.outTime = outTime;
	}
}
