/*
 * Stand-in of the search library's exception, written for this app (see the README).
 */
package gr.zaltelin.di.madgik.gcubesearchlibrary.exceptions;

public class PropertiesFileRetrievalException extends Exception {

	public PropertiesFileRetrievalException(String message) {
		super(message);
	}
}
