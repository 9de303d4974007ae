/*
 * Keeps a bounded set of cached files found in one directory.
 */
package com.fenberix.extension.cache;

import java.io.File;

public interface FileCache {
	void loadDirectory(File cacheDir);

	void addFile(String path);
	
	void setMaxSize(int size);
}
