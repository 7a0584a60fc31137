/*
 * Stand-in of the search library's bean, written for this app (see the README):
 * one advanced-search criterion, a field's name and the value that it must hold.
 */
package gr.zaltelin.di.madgik.gcubesearchlibrary.model.beans;

import java.io.Serializable;

public class CriterionBean implements Serializable {

	private final String name;
	private final String value;

	public CriterionBean(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}
}
