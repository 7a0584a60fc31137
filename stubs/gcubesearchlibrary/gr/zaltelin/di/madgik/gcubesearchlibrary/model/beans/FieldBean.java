/*
 * Stand-in of the search library's bean, written for this app (see the README):
 * one field of a record, its name and its value (the id).
 */
package gr.zaltelin.di.madgik.gcubesearchlibrary.model.beans;

import java.io.Serializable;

public class FieldBean implements Serializable {

	private final String name;
	private final String id;

	public FieldBean(String name, String id) {
		this.name = name;
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public String getId() {
		return id;
	}
}
