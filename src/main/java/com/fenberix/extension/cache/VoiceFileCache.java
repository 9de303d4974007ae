/*
 * Keeps a process-wide list of cached voice file paths and deletes files from its front once it
 * holds more than maxSize. loadDirectory rebuilds the list from a directory's .amr files, and
 * addFile appends one path. Both do their work on a thread pool, holding the list's lock. maxSize
 * is static, and a new limit set by setMaxSize only takes effect at the next load or add.
 */
package com.fenberix.extension.cache;

import com.yaya.sdk.MLog;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class VoiceFileCache implements FileCache {

	private Executor executor = Executors.newCachedThreadPool(); 
	
	ArrayList<String> cachedPaths = new ArrayList<String>();
	static int maxSize = 10;

	private VoiceFileCache() {
		super();
	}
	
	/**
	 * The instance is created on the first call and shared afterwards.
	 */
	public static FileCache getInstance() {
		if (instance == null) {
			synchronized (VoiceFileCache.class) {
				if (instance == null) {
					instance = new VoiceFileCache();
				}
			}
		}
		return instance;
	}

	@Override
	public void loadDirectory(final File cacheDir) {
		if (cacheDir == null) return;
		
		// creating cache directory if necessary
		if (!cacheDir.exists()) {
			cacheDir.mkdirs();
			// A directory that was just created holds no files, so nothing is loaded.
			return;
		}
		
		if (!cacheDir.isDirectory()) {
			return;
		}
		// The list is cleared on the caller's thread but refilled later on the executor. Every use
		// of it holds its lock, since the pool runs loads and adds on several threads at once.
		synchronized (cachedPaths) {
			cachedPaths.clear();
		}

		// create file queue.
		executor.execute(new Runnable() {
			@Override
			public void run() {
				String[] fns = cacheDir.list(new FilenameFilter() {
					@Override
					public boolean accept(File dir, String name) {
						if (name.endsWith(".amr")) {
							return true;
						}
						return false;
					}
				});
				synchronized (cachedPaths) {
					if (fns != null && fns.length > 0) {
						for (int i = 0; i < fns.length; i++) {
							cachedPaths.add(new File(cacheDir, fns[i]).getAbsolutePath());
						}
					}
					// For example, with maxSize 10 and 13 listed .amr files, the first three names
					// in listing order are deleted from disk.
					while (cachedPaths.size() > maxSize) {
						String path = cachedPaths.remove(0);
						deleteFile(path);
					}
				}
			}
		});
	}

	@Override
	public void addFile(final String path) {
		if (path == null || !new File(path).exists()) {
			return;
		}
		executor.execute(new Runnable() {
			@Override
			public void run() {
				synchronized (cachedPaths) {
					// Removing one entry before adding keeps the list at maxSize. A path already
					// in the list is added again and takes a second slot.
					if (cachedPaths.size() >= maxSize) {
						String file = cachedPaths.remove(0);
						deleteFile(file);
					}
					cachedPaths.add(path);
				}
			}
		});
	}

	public void deleteFile(String path) {
		if (path == null) return;
		File file = new File(path);
		if (!file.exists()) return;
		boolean flag = file.delete();
		// A failed delete is only logged, and the path has already left the list.
		if (!flag) {
			MLog.d("VoiceFileCache", "file delete fail.");
		}
	}
	
	@Override
	public void setMaxSize(int size) {
		// A size of 0 or less becomes 1, so the cache always keeps at least one file.
		if (size < 1) {
			size = 1;
		}
		maxSize = size;
	}

	private static FileCache instance;
}
