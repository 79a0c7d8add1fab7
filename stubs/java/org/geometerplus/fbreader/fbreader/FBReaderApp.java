// Stand-in for FBReader's application object: the members EpubActivity calls, doing nothing.
package org.geometerplus.fbreader.fbreader;

public class FBReaderApp {

	private static final FBReaderApp mInstance = new FBReaderApp();

	public static FBReaderApp Instance() {
		return mInstance;
	}

	public void clearTextCaches() {
	}

	public void closeWindow() {
	}
}
