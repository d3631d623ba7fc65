/*
 * LinkedList of page-file buffers; the sized constructor seeds it with one fresh PageFileBuffer of
 * that size.
 */
package be.LORVAFEN.server;

import java.util.LinkedList;

final class PageBufferList extends LinkedList {

	PageBufferList() {
		super();
	}

	PageBufferList(int frameSize) {
		super();
		add(new PageFileBuffer(frameSize));
	}

	private static final long serialVersionUID = -2752626283864953126L;
}
