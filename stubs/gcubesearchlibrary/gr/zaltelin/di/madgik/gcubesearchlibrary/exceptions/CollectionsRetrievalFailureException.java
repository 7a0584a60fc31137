/*
 * Stand-in of the search library's exception, written for this app (see the README).
 */
package gr.zaltelin.di.madgik.gcubesearchlibrary.exceptions;

public class CollectionsRetrievalFailureException extends Exception {

	public CollectionsRetrievalFailureException(String message) {
		super(message);
	}
}
