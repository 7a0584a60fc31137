/*
 * Stand-in of the search library's exception, written for this app (see the README).
 */
package gr.zaltelin.di.madgik.gcubesearchlibrary.exceptions;

public class VresListingFailureException extends Exception {

	public VresListingFailureException(String message) {
		super(message);
	}
}
