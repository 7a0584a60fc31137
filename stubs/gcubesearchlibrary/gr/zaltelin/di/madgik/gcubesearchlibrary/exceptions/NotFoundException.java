/*
 * Stand-in of the search library's exception, written for this app (see the README).
 */
package gr.zaltelin.di.madgik.gcubesearchlibrary.exceptions;

public class NotFoundException extends Exception {

	public NotFoundException(String message) {
		super(message);
	}
}
