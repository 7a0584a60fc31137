/*
 * Stand-in of the search library's search calls, written for this app (see the README).
 */
package gr.zaltelin.di.madgik.gcubesearchlibrary;

import android.text.TextUtils;

import gr.zaltelin.di.madgik.gcubesearchlibrary.exceptions.BadRequestException;
import gr.zaltelin.di.madgik.gcubesearchlibrary.exceptions.CollectionsRetrievalFailureException;
import gr.zaltelin.di.madgik.gcubesearchlibrary.exceptions.ContentInfoFailureException;
import gr.zaltelin.di.madgik.gcubesearchlibrary.exceptions.NotFoundException;
import gr.zaltelin.di.madgik.gcubesearchlibrary.exceptions.PropertiesFileRetrievalException;
import gr.zaltelin.di.madgik.gcubesearchlibrary.exceptions.SearchSubmissionFailureException;
import gr.zaltelin.di.madgik.gcubesearchlibrary.exceptions.ServletURLRetrievalException;
import gr.zaltelin.di.madgik.gcubesearchlibrary.exceptions.UnauthorizedException;
import gr.zaltelin.di.madgik.gcubesearchlibrary.exceptions.XMLParsingException;
import gr.zaltelin.di.madgik.gcubesearchlibrary.model.beans.CollectionBean;
import gr.zaltelin.di.madgik.gcubesearchlibrary.model.beans.CriterionBean;
import gr.zaltelin.di.madgik.gcubesearchlibrary.model.beans.FieldBean;
import gr.zaltelin.di.madgik.gcubesearchlibrary.model.beans.ResultBean;
import gr.zaltelin.di.madgik.gcubesearchlibrary.model.beans.ServletURLBean;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.w3c.dom.Element;

public class SearchHandler {

	/**
	 * @return the collections of the VRE set on the session
	 */
	public static List<CollectionBean> getCollections(ServletURLBean conf, String username, String sid)
			throws ServletURLRetrievalException, UnauthorizedException, NotFoundException,
			PropertiesFileRetrievalException, BadRequestException, XMLParsingException,
			CollectionsRetrievalFailureException {
		Element reply = Service.get(conf, new BadRequestException("collections"),
				new XMLParsingException("collections"),
				new CollectionsRetrievalFailureException("collections retrieval failed"),
				"collections", "username", username, "sid", sid);
		List<CollectionBean> collections = new ArrayList<>();
		for (Element collection : Service.children(reply, "collection"))
			collections.add(new CollectionBean(collection.getAttribute("id"), collection.getAttribute("name")));
		return collections;
	}

	public static List<ResultBean> search(ServletURLBean conf, String username, String sid,
			List<String> collectionsid, String terms) throws ServletURLRetrievalException, UnauthorizedException,
			NotFoundException, PropertiesFileRetrievalException, BadRequestException, XMLParsingException,
			SearchSubmissionFailureException {
		return results(conf, "search", "username", username, "sid", sid,
				"collections", TextUtils.join(",", collectionsid), "terms", terms);
	}

	public static List<ResultBean> advancedSearch(ServletURLBean conf, String username, String sid,
			List<String> collectionsid, List<CriterionBean> criteria) throws ServletURLRetrievalException,
			UnauthorizedException, NotFoundException, PropertiesFileRetrievalException, BadRequestException,
			XMLParsingException, SearchSubmissionFailureException {
		List<String> params = new ArrayList<>(Arrays.asList("username", username, "sid", sid,
				"collections", TextUtils.join(",", collectionsid)));
		for (CriterionBean criterion : criteria)
			params.addAll(Arrays.asList("field", criterion.getName(), "value", criterion.getValue()));
		return results(conf, "advancedSearch", params.toArray(new String[0]));
	}

	private static List<ResultBean> results(ServletURLBean conf, String call, String... params)
			throws ServletURLRetrievalException, UnauthorizedException, NotFoundException,
			PropertiesFileRetrievalException, BadRequestException, XMLParsingException,
			SearchSubmissionFailureException {
		Element reply = Service.get(conf, new BadRequestException(call), new XMLParsingException(call),
				new SearchSubmissionFailureException(call + " failed"), call, params);
		// an ArrayList, which the results screen saves as it is
		ArrayList<ResultBean> results = new ArrayList<>();
		for (Element result : Service.children(reply, "result")) {
			List<FieldBean> shortRecord = new ArrayList<>();
			List<FieldBean> record = new ArrayList<>();
			for (Element field : Service.children(result, "field")) {
				FieldBean bean = new FieldBean(field.getAttribute("name"), field.getAttribute("value"));
				record.add(bean);
				if (Boolean.parseBoolean(field.getAttribute("short")))
					shortRecord.add(bean);
			}
			results.add(new ResultBean(result.getAttribute("uri"), shortRecord, record));
		}
		return results;
	}

	public static String getMimeType(ServletURLBean conf, String username, String sid, String objectURI)
			throws ServletURLRetrievalException, UnauthorizedException, NotFoundException,
			PropertiesFileRetrievalException, BadRequestException, XMLParsingException,
			ContentInfoFailureException {
		return contentInfo(conf, "mimeType", username, sid, objectURI);
	}

	public static String getContentUrl(ServletURLBean conf, String username, String sid, String objectURI)
			throws ServletURLRetrievalException, UnauthorizedException, NotFoundException,
			PropertiesFileRetrievalException, BadRequestException, XMLParsingException,
			ContentInfoFailureException {
		return contentInfo(conf, "contentUrl", username, sid, objectURI);
	}

	private static String contentInfo(ServletURLBean conf, String call, String username, String sid,
			String objectURI) throws ServletURLRetrievalException, UnauthorizedException, NotFoundException,
			PropertiesFileRetrievalException, BadRequestException, XMLParsingException,
			ContentInfoFailureException {
		return Service.get(conf, new BadRequestException(call), new XMLParsingException(call),
				new ContentInfoFailureException(call + " failed"), call, "username", username, "sid", sid,
				"uri", objectURI).getTextContent();
	}
}
