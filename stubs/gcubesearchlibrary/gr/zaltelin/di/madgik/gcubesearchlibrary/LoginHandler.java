/*
 * Stand-in of the search library's sign-in calls, written for this app (see the README).
 */
package gr.zaltelin.di.madgik.gcubesearchlibrary;

import gr.zaltelin.di.madgik.gcubesearchlibrary.exceptions.BadRequestException;
import gr.zaltelin.di.madgik.gcubesearchlibrary.exceptions.NotFoundException;
import gr.zaltelin.di.madgik.gcubesearchlibrary.exceptions.PropertiesFileRetrievalException;
import gr.zaltelin.di.madgik.gcubesearchlibrary.exceptions.ServletURLRetrievalException;
import gr.zaltelin.di.madgik.gcubesearchlibrary.exceptions.UnauthorizedException;
import gr.zaltelin.di.madgik.gcubesearchlibrary.exceptions.VreSettingFailureException;
import gr.zaltelin.di.madgik.gcubesearchlibrary.exceptions.VresListingFailureException;
import gr.zaltelin.di.madgik.gcubesearchlibrary.model.beans.ServletURLBean;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

public class LoginHandler {

	/**
	 * @return the new session's id
	 */
	public static String signIn(ServletURLBean conf, String username, String password)
			throws ServletURLRetrievalException, UnauthorizedException, NotFoundException,
			PropertiesFileRetrievalException {
		PropertiesFileRetrievalException failure = new PropertiesFileRetrievalException("sign-in failed");
		return Service.get(conf, failure, failure, failure, "signIn", "username", username, "password", password)
				.getAttribute("id");
	}

	public static void signOut(ServletURLBean conf, String sid) throws ServletURLRetrievalException,
			UnauthorizedException, NotFoundException, PropertiesFileRetrievalException {
		PropertiesFileRetrievalException failure = new PropertiesFileRetrievalException("sign-out failed");
		Service.get(conf, failure, failure, failure, "signOut", "sid", sid);
	}

	public static List<String> getUserVREs(ServletURLBean conf, String sid) throws ServletURLRetrievalException,
			UnauthorizedException, NotFoundException, PropertiesFileRetrievalException, BadRequestException,
			VresListingFailureException {
		VresListingFailureException failure = new VresListingFailureException("VRE listing failed");
		List<String> vres = new ArrayList<>();
		for (Element vre : Service.children(
				Service.get(conf, new BadRequestException("vres"), failure, failure, "vres", "sid", sid), "vre"))
			vres.add(vre.getAttribute("name"));
		return vres;
	}

	public static void setVRE(ServletURLBean conf, String sid, String vre) throws ServletURLRetrievalException,
			UnauthorizedException, NotFoundException, PropertiesFileRetrievalException, BadRequestException,
			VreSettingFailureException {
		VreSettingFailureException failure = new VreSettingFailureException("setting the VRE failed");
		Service.get(conf, new BadRequestException("setVre"), failure, failure, "setVre", "sid", sid, "vre", vre);
	}
}
