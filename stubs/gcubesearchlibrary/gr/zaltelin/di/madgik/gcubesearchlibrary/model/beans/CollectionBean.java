/*
 * Stand-in of the search library's bean, written for this app (see the README):
 * one collection of a VRE, its id and its name.
 */
package gr.zaltelin.di.madgik.gcubesearchlibrary.model.beans;

import java.io.Serializable;

public class CollectionBean implements Serializable {

	private final String id;
	private final String name;

	public CollectionBean(String id, String name) {
		this.id = id;
		this.name = name;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
