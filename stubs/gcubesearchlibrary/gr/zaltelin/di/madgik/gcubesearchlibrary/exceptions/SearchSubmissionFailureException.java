/*
 * Stand-in of the search library's exception, written for this app (see the README).
 */
package gr.zaltelin.di.madgik.gcubesearchlibrary.exceptions;

public class SearchSubmissionFailureException extends Exception {

	public SearchSubmissionFailureException(String message) {
		super(message);
	}
}
