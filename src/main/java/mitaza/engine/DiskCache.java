/*
 * Contract for a file cache addressed by string keys. It can check a key, read an entry as a file
 * or a stream, store an entry from a stream, drop one key, clear everything, and run cleanup.
 */
package mitaza.engine;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public interface DiskCache {
	boolean exists(String key);

	File getFile(String key);

	InputStream getInputStream(String key) throws IOException;

	void store(String key, InputStream is) throws IOException;

	void invalidate(String key);

	void clear();

	void cleanup();
}
