/*
 * Stand-in of the search library's bean, written for this app (see the README):
 * one search result, its object URI, its short record and its whole record.
 */
package gr.zaltelin.di.madgik.gcubesearchlibrary.model.beans;

import java.io.Serializable;
import java.util.List;

public class ResultBean implements Serializable {

	private final String objectURI;
	private final List<FieldBean> shortResultRecord;
	private final List<FieldBean> resultRecord;

	public ResultBean(String objectURI, List<FieldBean> shortResultRecord, List<FieldBean> resultRecord) {
		this.objectURI = objectURI;
		this.shortResultRecord = shortResultRecord;
		this.resultRecord = resultRecord;
	}

	public String getObjectURI() {
		return objectURI;
	}

	public List<FieldBean> getShortResultRecord() {
		return shortResultRecord;
	}

	public List<FieldBean> getResultRecord() {
		return resultRecord;
	}
}
