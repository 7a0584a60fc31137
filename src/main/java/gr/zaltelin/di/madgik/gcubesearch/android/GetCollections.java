/*
 * Fetches the collections available to the user in the background and then has SelectCollections
 * display them. onPreExecute locks the screen orientation and shows a progress dialog.
 * doInBackground builds the server address from the SelectCollections preferences, stores the
 * reply in SelectCollections.collections and maps each library exception to a ConnectivityService
 * error code. onPostExecute dismisses the dialog, refreshes the list on success and unlocks the
 * orientation; a result of OK is the only signal of success.
 */
package gr.zaltelin.di.madgik.gcubesearch.android;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.util.Log;

import gr.zaltelin.di.madgik.gcubesearch.android.helper.Prefs;
import gr.zaltelin.di.madgik.gcubesearchlibrary.SearchHandler;
import gr.zaltelin.di.madgik.gcubesearchlibrary.exceptions.BadRequestException;
import gr.zaltelin.di.madgik.gcubesearchlibrary.exceptions.CollectionsRetrievalFailureException;
import gr.zaltelin.di.madgik.gcubesearchlibrary.exceptions.NotFoundException;
import gr.zaltelin.di.madgik.gcubesearchlibrary.exceptions.PropertiesFileRetrievalException;
import gr.zaltelin.di.madgik.gcubesearchlibrary.exceptions.ServletURLRetrievalException;
import gr.zaltelin.di.madgik.gcubesearchlibrary.exceptions.UnauthorizedException;
import gr.zaltelin.di.madgik.gcubesearchlibrary.exceptions.XMLParsingException;
import gr.zaltelin.di.madgik.gcubesearchlibrary.model.beans.ServletURLBean;

/**
 * Asynchronous task (thread) to get the available Collections and initially
 * display them. Collections are retrieved using the SearchHandler class of gCubeSearchLibrary.
 */
class GetCollections extends AsyncTask<Object, Void, String> {

    /**
     * Used for the progress dialog; it must be set through the constructor before execute, because
     * onPreExecute needs it.
     */
    Context context;


    ProgressDialog mDialog;

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        // Pins the current orientation so a rotation does not recreate SelectCollections while the
        // task still refers to it and to its dialog.
        if (SelectCollections.getCollectionsAct().getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_PORTRAIT) {
            SelectCollections.getCollectionsAct().setRequestedOrientation(
                    ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            SelectCollections.getCollectionsAct().setRequestedOrientation(
                    ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        mDialog = new ProgressDialog(context);
        mDialog.setMessage("Please wait...");
        mDialog.show();
    }

    GetCollections(Context context, String username, String sid) {
        this.context = context;
        this.username = username;
        this.sid = sid;
    }

    /**
     * Credentials passed unchanged to SearchHandler.getCollections.
     */
    String username;
    String sid;

    /**
     * Asynchronous call the get the Collections from the server API using gCubeSearchLibrary.
     *
     * @param params
     * @return "OK" if collections were retrieved, null otherwise.
     */
    @Override
    protected String doInBackground(Object... params) {

        // Defaults when a preference is unset are host NA, plain http and port 8888. For example,
        // with https_enable true and no port saved, the bean holds https, the host and 8888.
        ServletURLBean conf = Prefs.getServletURL(SelectCollections.preferences);

        try {
            // The reply is written straight into the static SelectCollections.collections before
            // it is checked, so a null or empty reply replaces the previous list.
            SelectCollections.collections = SearchHandler.getCollections(conf, username, sid);
            if (SelectCollections.collections == null || SelectCollections.collections.size() == 0) {
                mDialog.dismiss();
                // An empty reply counts as a failure: NO_COLLECTION with back set to true, so
                // tapping OK leaves the screen.
                ConnectivityService.showError(
                        ConnectivityService.NO_COLLECTION,
                        SelectCollections.getCollectionsAct(),
                        true);
                return null;
            } else {
                return "OK";
            }
        } catch (PropertiesFileRetrievalException e) {
            mDialog.dismiss();
            Log.d("PropertiesFileRetrievalException", e.toString());
            ConnectivityService.showError(
                    ConnectivityService.PROPERTIES_FILE_RETRIEVAL,
                    SelectCollections.getCollectionsAct(),
                    true);
        } catch (ServletURLRetrievalException e) {
            mDialog.dismiss();
            ConnectivityService.showError(
                    ConnectivityService.SERVLET_URL_RETRIEVAL,
                    SelectCollections.getCollectionsAct(),
                    true);
        } catch (UnauthorizedException e) {
            mDialog.dismiss();
            // Inside showError, UNAUTHORIZED also logs the user out, as PROPERTIES_FILE_RETRIEVAL
            // does above.
            ConnectivityService.showError(
                    ConnectivityService.UNAUTHORIZED,
                    SelectCollections.getCollectionsAct(),
                    true);
        } catch (NotFoundException e) {
            mDialog.dismiss();
            Log.d("NotFoundException", e.toString());
            ConnectivityService.showError(
                    ConnectivityService.NOT_FOUND,
                    SelectCollections.getCollectionsAct(),
                    true);
        } catch (BadRequestException e) {
            mDialog.dismiss();
            ConnectivityService.showError(
                    ConnectivityService.BAD_REQUEST,
                    SelectCollections.getCollectionsAct(),
                    true);
        } catch (XMLParsingException e) {
            mDialog.dismiss();
            Log.d("XMLParsingException", e.toString());
            ConnectivityService.showError(
                    ConnectivityService.XML_PARSING_FAIL,
                    SelectCollections.getCollectionsAct(),
                    true);
        } catch (CollectionsRetrievalFailureException e) {
            mDialog.dismiss();
            Log.d("CollectionsRetrievalFailureException", e.toString());
            ConnectivityService.showError(
                    ConnectivityService.COLLECTION_RETRIEVAL_FAIL,
                    SelectCollections.getCollectionsAct(),
                    true);
        }
        // Every caught exception falls through to null, which onPostExecute treats as failure.
        return null;
    }

    /**
     * Displays the Collections after they have been retrieved asynchronously
     * and releases the orientation lock.
     *
     * @param result: "OK" on success, null on failure
     */
    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);

        // Dismisses again even though the failure paths already did, so the dialog is closed on
        // both outcomes.
        mDialog.dismiss();
        if (result == null) {
            SelectCollections.getCollectionsAct().setRequestedOrientation(
                    ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        } else {

            // Redraws only on success, after doInBackground has filled the collections field.
            SelectCollections.refresh();
        }
        // Releases the orientation lock taken in onPreExecute on both paths.
        SelectCollections.getCollectionsAct().setRequestedOrientation(
                ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }
}
