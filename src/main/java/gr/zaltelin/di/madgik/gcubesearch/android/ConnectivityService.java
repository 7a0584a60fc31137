/*
 * Maps numeric failure codes to user-facing alert dialogs and reports whether the device has a
 * usable network. Callers, often background tasks, first check isOnline and, on failure, pass one
 * of the integer constants to showError along with the Activity that should host the alert.
 * showError picks a title and a message from the Activity's string resources and can wire the OK
 * button to the Activity's back handling. For session-related failures it also logs the user out
 * before the dialog appears. The dialog is always shown through runOnUiThread, so showError may be
 * called from worker threads.
 */
package gr.zaltelin.di.madgik.gcubesearch.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import gr.zaltelin.di.madgik.gcubesearchlibrary.exceptions.BadRequestException;
import gr.zaltelin.di.madgik.gcubesearchlibrary.exceptions.NotFoundException;
import gr.zaltelin.di.madgik.gcubesearchlibrary.exceptions.PropertiesFileRetrievalException;
import gr.zaltelin.di.madgik.gcubesearchlibrary.exceptions.ServletURLRetrievalException;
import gr.zaltelin.di.madgik.gcubesearchlibrary.exceptions.UnauthorizedException;
import gr.zaltelin.di.madgik.gcubesearchlibrary.exceptions.XMLParsingException;

/**
 * Utility class which all of applications Activities
 * should access to get status. Contains also very useful
 * methods like showing alerts and handling them.
 */
public class ConnectivityService {

   /**
    * Error codes for showError, which matches them with == in an if-else chain, so each code must
    * keep a value distinct from all the others; they are plain shared ints, not resource ids.
    */
   public static int NO_NETWORK = 1;
   public static int LOGIN = 2;
   public static int SERVLET_URL_RETRIEVAL = 3;
   public static int UNAUTHORIZED = 4;
   public static int BAD_REQUEST = 5;
   public static int CONTENT_INFO_FAIL = 6;
   public static int PROPERTIES_FILE_RETRIEVAL = 7;
   public static int NOT_FOUND = 8;
   public static int XML_PARSING_FAIL = 9;
   public static int VRE_LIST_FAIL = 10;
   public static int SET_VRE_FAIL = 11;
   public static int COLLECTION_RETRIEVAL_FAIL = 12;
   public static int SEARCH_STATUS_FAIL = 13;
   public static int SEARCH_FAIL = 14;
   public static int UNDEFINED_INTERNAL = 15;
   public static int NO_VRE = 16;
   public static int NO_COLLECTION = 17;
   public static int NO_RESULTS = 18;
   /**
    * Its value is 20, not 19; the shown code depends only on the values being distinct, never on
    * them being consecutive.
    */
   public static int NO_ADVANCED_RESULTS = 20;


   /**
    * Check if device is Online.
    *
    * @param act : the activity which checks connectivity
    * @return true if device is online or connecting
    */
   public static boolean isOnline(Activity act) {
      // Starts as false, so any path that does not find an active, connected network reports
      // offline.
      boolean result = false;
      ConnectivityManager cm =
              (ConnectivityManager) act.getSystemService(Context.CONNECTIVITY_SERVICE);
      // getActiveNetworkInfo returns null when no default network is active, which the null check
      // below turns into false instead of a NullPointerException.
      NetworkInfo netInfo = cm.getActiveNetworkInfo();
      // A connection that is still being set up counts as online, so a caller may go ahead and
      // start a request while the link is coming up.
      if (netInfo != null && netInfo.isConnectedOrConnecting()) {
         result = true;
      }
      return result;
   }

   /**
    * Show an Error (Alert). There are cases of possible failures and according
    * to a failure, the appropriate alert is shown.
    *
    * @param error : an error constant
    * @param act   : the activity showing the alert
    * @param back  : indicates if the user needs to go back to previous Activity by clicking on positiveButton
    */
   public static void showError(int error, final Activity act, final boolean back) {
      // Stays null until a branch matches; each branch replaces it with a fully configured builder
      // that the end of the method shows.
      AlertDialog.Builder alert = null;

      // Titles are hardcoded English text while messages come from string resources, so only the
      // message part of each alert follows the app's resources.
      if (error == NO_NETWORK) {
         alert = new AlertDialog.Builder(act)
                 .setTitle("Network error")
                 .setMessage(act.getString(R.string.noNetwork))
                 .setPositiveButton(R.string.OK,
                         new DialogInterface.OnClickListener() {
                            // Runs on the UI thread when OK is tapped; back is a final parameter,
                            // so the caller's choice is fixed when the dialog is built.
                            public void onClick(DialogInterface dialog, int which) {
                               if (back) {
                                  // Goes through the Activity's own back handling, so overrides
                                  // such as DetailedResult.onBackPressed, which cancels its task
                                  // and finishes, take effect here.
                                  act.onBackPressed();
                               }
                            }
                         });

      } else if (error == LOGIN) {
         alert = new AlertDialog.Builder(act)
                 .setTitle("Login error")
                 .setMessage(act.getString(R.string.loginError))
                 .setPositiveButton(R.string.OK,
                         new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                               if (back) {
                                  act.onBackPressed();
                               }
                            }
                         });
      } else if (error == SERVLET_URL_RETRIEVAL) {
         // SERVLET_URL_RETRIEVAL shares the generic Server error title and internalError message
         // with BAD_REQUEST, PROPERTIES_FILE_RETRIEVAL, NOT_FOUND, XML_PARSING_FAIL and
         // UNDEFINED_INTERNAL, so the user sees the same alert for all six and only the code
         // itself tells them apart.
         alert = new AlertDialog.Builder(act)
                 .setTitle("Server error")
                 .setMessage(act.getString(R.string.internalError))
                 .setPositiveButton(R.string.OK,
                         new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                               if (back) {
                                  act.onBackPressed();
                               }
                            }
                         });
      } else if (error == UNAUTHORIZED) {
         // An expired session: besides the dialog, the user is logged out further down in this
         // branch.
         alert = new AlertDialog.Builder(act)
                 .setTitle("Sesion Expired")
                 .setMessage(act.getString(R.string.unauthorized))
                 .setPositiveButton(R.string.OK,
                         new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                               if (back) {
                                  act.onBackPressed();
                               }
                            }
                         });
         // Logs out at once, while the builder is still being assembled and before the dialog is
         // shown. It uses the session id held in MainActivity.sid rather than one from the caller;
         // the OK button only controls navigation.
         AndroidMenu.logout(MainActivity.sid, act);
      } else if (error == BAD_REQUEST) {
         alert = new AlertDialog.Builder(act)
                 .setTitle("Server error")
                 .setMessage(act.getString(R.string.internalError))
                 .setPositiveButton(R.string.OK,
                         new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                               if (back) {
                                  act.onBackPressed();
                               }
                            }
                         });
      } else if (error == CONTENT_INFO_FAIL) {
         // This title names the library exception directly, unlike the readable titles of the
         // other branches.
         alert = new AlertDialog.Builder(act)
                 .setTitle("ContentInfoFailureException error")
                 .setMessage(act.getString(R.string.contentInfoFail))
                 .setPositiveButton(R.string.OK,
                         new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                               if (back) {
                                  act.onBackPressed();
                               }
                            }
                         });
      } else if (error == PROPERTIES_FILE_RETRIEVAL) {
         alert = new AlertDialog.Builder(act)
                 .setTitle("Server error")
                 .setMessage(act.getString(R.string.internalError))
                 .setPositiveButton(R.string.OK,
                         new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                               if (back) {
                                  act.onBackPressed();
                               }
                            }
                         });
         // The same immediate logout as for UNAUTHORIZED: failing to retrieve the properties file
         // also ends the session.
         AndroidMenu.logout(MainActivity.sid, act);
      } else if (error == NOT_FOUND) {
         alert = new AlertDialog.Builder(act)
                 .setTitle("Server error")
                 .setMessage(act.getString(R.string.internalError))
                 .setPositiveButton(R.string.OK,
                         new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                               if (back) {
                                  act.onBackPressed();
                               }
                            }
                         });
      } else if (error == XML_PARSING_FAIL) {
         alert = new AlertDialog.Builder(act)
                 .setTitle("Server error")
                 .setMessage(act.getString(R.string.internalError))
                 .setPositiveButton(R.string.OK,
                         new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                               if (back) {
                                  act.onBackPressed();
                               }
                            }
                         });
      } else if (error == VRE_LIST_FAIL) {
         // VRE_LIST_FAIL and SET_VRE_FAIL have separate messages, so failing to list the VREs is
         // reported differently from failing to log in to a chosen one.
         alert = new AlertDialog.Builder(act)
                 .setTitle("Failed to List VREs")
                 .setMessage(act.getString(R.string.vreListingFail))
                 .setPositiveButton(R.string.OK,
                         new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                               if (back) {
                                  act.onBackPressed();
                               }
                            }
                         });
      } else if (error == SET_VRE_FAIL) {
         alert = new AlertDialog.Builder(act)
                 .setTitle("Failed to login to the VRE")
                 .setMessage(act.getString(R.string.setVREFail))
                 .setPositiveButton(R.string.OK,
                         new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                               if (back) {
                                  act.onBackPressed();
                               }
                            }
                         });
      } else if (error == COLLECTION_RETRIEVAL_FAIL) {
         alert = new AlertDialog.Builder(act)
                 .setTitle("Collections Retrieval Error")
                 .setMessage(act.getString(R.string.collectionsRetrievalError))
                 .setPositiveButton(R.string.OK,
                         new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                               if (back) {
                                  act.onBackPressed();
                               }
                            }
                         });
      } else if (error == SEARCH_STATUS_FAIL) {
         // SEARCH_STATUS_FAIL reports search as unavailable, while SEARCH_FAIL reports a failed
         // submission; each has its own resource string.
         alert = new AlertDialog.Builder(act)
                 .setTitle("Search unavailable")
                 .setMessage(act.getString(R.string.searchStatusError))
                 .setPositiveButton(R.string.OK,
                         new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                               if (back) {
                                  act.onBackPressed();
                               }
                            }
                         });
      } else if (error == SEARCH_FAIL) {
         alert = new AlertDialog.Builder(act)
                 .setTitle("Search Error")
                 .setMessage(act.getString(R.string.searchSubmissionError))
                 .setPositiveButton(R.string.OK,
                         new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                               if (back) {
                                  act.onBackPressed();
                               }
                            }
                         });
      } else if (error == UNDEFINED_INTERNAL) {
         alert = new AlertDialog.Builder(act)
                 .setTitle("Server error")
                 .setMessage(act.getString(R.string.internalError))
                 .setPositiveButton(R.string.OK,
                         new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                               if (back) {
                                  act.onBackPressed();
                               }
                            }
                         });
         // UNDEFINED_INTERNAL is the third code that forces a logout, so an unclassified internal
         // error also ends the session.
         AndroidMenu.logout(MainActivity.sid, act);
      } else if (error == NO_VRE) {
         // NO_VRE, NO_COLLECTION and the two result codes report empty outcomes rather than
         // failures. GetCollections, for example, sends NO_COLLECTION with back set to true, so OK
         // leaves the collection screen.
         alert = new AlertDialog.Builder(act)
                 .setTitle("No VRE's")
                 .setMessage(act.getString(R.string.noVRE))
                 .setPositiveButton(R.string.OK,
                         new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                               if (back) {
                                  act.onBackPressed();
                               }
                            }
                         });
      } else if (error == NO_COLLECTION) {
         alert = new AlertDialog.Builder(act)
                 .setTitle("No collections")
                 .setMessage(act.getString(R.string.no_collection))
                 .setPositiveButton(R.string.OK,
                         new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                               if (back) {
                                  act.onBackPressed();
                               }
                            }
                         });
      } else if (error == NO_RESULTS) {
         // Appends the static Results.searchterms straight after the noResults text with no
         // separator, so the message repeats the terms of the last search.
         alert = new AlertDialog.Builder(act)
                 .setTitle("No Results")
                 .setMessage(act.getString(R.string.noResults) + Results.searchterms)
                 .setPositiveButton(R.string.OK,
                         new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                               if (back) {
                                  act.onBackPressed();
                               }
                            }
                         });
      } else if (error == NO_ADVANCED_RESULTS) {
         // The advanced variant shows only the fixed noResultsAdvanced message, with no search
         // terms appended.
         alert = new AlertDialog.Builder(act)
                 .setTitle("No Results")
                 .setMessage(act.getString(R.string.noResultsAdvanced))
                 .setPositiveButton(R.string.OK,
                         new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                               if (back) {
                                  act.onBackPressed();
                               }
                            }
                         });
      }

      // Copies the builder into a final local because alert is reassigned in the branches above
      // and so cannot be captured by the anonymous Runnable.
      final AlertDialog.Builder alert_tmp = alert;

      // Posts the show to the UI thread, since callers such as GetCollections.doInBackground reach
      // this method from a worker thread; the builder itself is created on the calling thread.
      act.runOnUiThread(new Runnable() {
         @Override
         public void run() {
            // show creates and displays the dialog in one step; no reference to the AlertDialog is
            // kept, so this class cannot dismiss it later.
            alert_tmp.show();
         }
      });
   }

   /**
    * Show the Error (Alert) of an exception of the search library.
    *
    * @param e       : the exception
    * @param failure : the error constant of the call's own failure exception
    * @param act     : the activity showing the alert
    * @param back    : as in showError(int, Activity, boolean)
    */
   public static void showError(Exception e, int failure, Activity act, boolean back) {
      Log.d("Search library error", e.toString());
      int error = failure;
      if (e instanceof ServletURLRetrievalException) {
         error = SERVLET_URL_RETRIEVAL;
      } else if (e instanceof UnauthorizedException) {
         error = UNAUTHORIZED;
      } else if (e instanceof BadRequestException) {
         error = BAD_REQUEST;
      } else if (e instanceof NotFoundException) {
         error = NOT_FOUND;
      } else if (e instanceof PropertiesFileRetrievalException) {
         error = PROPERTIES_FILE_RETRIEVAL;
      } else if (e instanceof XMLParsingException) {
         error = XML_PARSING_FAIL;
      }
      showError(error, act, back);
   }
}
