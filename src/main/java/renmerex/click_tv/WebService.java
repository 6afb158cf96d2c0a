/*
 * Sends each request as an HTTP GET to a PHP endpoint and returns the parsed JSON. Each public
 * endpoint method either builds its query string with params or passes an empty one. It then goes
 * through callArrayWS or callJSONWS. Both use call and turn any failure or wrong answer shape into
 * null, so callers only need to test for null. The base URL is fixed when an instance is built,
 * and building one also sets the calling thread's StrictMode policy to permitAll.
 */
package renmerex.click_tv;

import android.os.StrictMode;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Client of the PHP web service. Each member calls the endpoint WS_<Member>.php with its
 * parameters in upper case. The base URL is the folder of CommonUtilities.SERVER_URL, or the
 * system property "clicktv.ws" when it is set.
 */
public class WebService {

	/**
	 * Base URL. When it comes from SERVER_URL it ends in a slash, and page names are appended to
	 * it directly.
	 */
	String url;

	public WebService() {
		// The screens call the service on the UI thread.
		StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());
		url = System.getProperty("clicktv.ws",
				CommonUtilities.SERVER_URL.substring(0, CommonUtilities.SERVER_URL.lastIndexOf('/') + 1));
	}

	/**
	 * Returns the answer's array, or null when the call fails, the answer is no array or its first
	 * element is no object (an empty array has none).
	 */
	public JSONArray callArrayWS(String page, String params) {
		Object answer = call(page, params);
		// optJSONObject(0) is null both for an empty array and for a first element that is a
		// number or string. So an answer of [0] counts as a failure, just like a failed call.
		if (answer instanceof JSONArray && ((JSONArray) answer).optJSONObject(0) != null)
			return (JSONArray) answer;
		return null;
	}

	/**
	 * Returns the answer's object, or null when the call fails or the answer is no object.
	 */
	public JSONObject callJSONWS(String page, String params) {
		Object answer = call(page, params);
		return answer instanceof JSONObject ? (JSONObject) answer : null;
	}

	private Object call(String page, String params) {
		try {
			// An empty params still leaves a trailing "?" on the URL, as with ListSeries.
			HttpURLConnection connection = (HttpURLConnection) new URL(url + page + "?" + params).openConnection();
			// Timeouts are in milliseconds: 10 s to connect and 20 s between reads. Running out
			// throws, and the caller gets null.
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(20000);
			// For HTTP error statuses such as 404 or 500, getInputStream throws, so the caller
			// gets null rather than the error body.
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			try {
				for (int n; (n = in.read(buffer)) > 0; )
					body.write(buffer, 0, n);
			} finally {
				in.close();
			}
			// The body is decoded as UTF-8 whatever the headers say. nextValue parses only the
			// first JSON value, and an empty body throws and ends in null.
			return new JSONTokener(body.toString("UTF-8")).nextValue();
		} catch (Exception e) {
			// Network and parse exceptions alike are only logged, and null is the one failure
			// signal.
			e.printStackTrace();
			return null;
		}
	}

	/** Builds "NAME=value&..." from name and value pairs; a null value is sent empty. */
	static String params(Object... pairs) {
		StringBuilder query = new StringBuilder();
		try {
			// Arguments alternate name then value, so an odd count throws
			// ArrayIndexOutOfBoundsException, which is not caught here. Names go in unencoded, and
			// values are URL-encoded after toString: params("LOGIN", "a b", "VERCODE", 1) gives
			// "LOGIN=a+b&VERCODE=1".
			for (int i = 0; i < pairs.length; i += 2) {
				query.append(i == 0 ? "" : "&").append(pairs[i]).append('=')
						.append(URLEncoder.encode(pairs[i + 1] == null ? "" : pairs[i + 1].toString(), "UTF-8"));
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return query.toString();
	}

	public JSONArray Connect(String login, String password, String device_id, int verCode) {
		return callArrayWS("WS_Connect.php", params("LOGIN", login, "PASSWORD", password, "DEVICE_ID", device_id, "VERCODE", verCode));
	}

	public JSONArray SendConnect(String login, String password, String device_id, int verCode) {
		return callArrayWS("WS_SendConnect.php", params("LOGIN", login, "PASSWORD", password, "DEVICE_ID", device_id, "VERCODE", verCode));
	}

	public JSONArray Disconnect(String login) {
		return callArrayWS("WS_Disconnect.php", params("LOGIN", login));
	}

	public JSONArray Reconnect(String login) {
		return callArrayWS("WS_Reconnect.php", params("LOGIN", login));
	}

	/** The account of the logged-in user, Login.login. */
	public JSONArray GetCompte() {
		// Reads the static Login.login at call time; a null login is sent as an empty LOGIN.
		return callArrayWS("WS_GetCompte.php", params("LOGIN", Login.login));
	}

	public JSONArray GetMessages(String login) {
		return callArrayWS("WS_GetMessages.php", params("LOGIN", login));
	}

	public JSONArray ReadMessage(String id) {
		return callArrayWS("WS_ReadMessage.php", params("ID", id));
	}

	public JSONArray ListPays(String login) {
		return callArrayWS("WS_ListPays.php", params("LOGIN", login));
	}

	public JSONArray ListPaysReplay(String login) {
		return callArrayWS("WS_ListPaysReplay.php", params("LOGIN", login));
	}

	public JSONArray ConnectPayant(String login, String password, String pays) {
		return callArrayWS("WS_ConnectPayant.php", params("LOGIN", login, "PASSWORD", password, "PAYS", pays));
	}

	public JSONArray ListChaines(String pays, String type, String idcat, String recherche, String langue, String replay) {
		return callArrayWS("WS_ListChaines.php", params("PAYS", pays, "TYPE", type, "IDCAT", idcat, "RECHERCHE", recherche,
				"LANGUE", langue, "REPLAY", replay));
	}

	public JSONArray GetLienChaineUser(String login, String id) {
		return callArrayWS("WS_GetLienChaineUser.php", params("LOGIN", login, "ID", id));
	}

	public JSONArray ListEPGChaine(String idEpg, boolean all, String date) {
		// Booleans travel as "1" or "0", as in GetFilmPosition and SetFilmPosition.
		return callArrayWS("WS_ListEPGChaine.php", params("IDEPG", idEpg, "ALL", all ? "1" : "0", "DATE", date));
	}

	public JSONArray ListLangues(String login) {
		return callArrayWS("WS_ListLangues.php", params("LOGIN", login));
	}

	public JSONArray ListCategorie(String langue) {
		return callArrayWS("WS_ListCategorie.php", params("LANGUE", langue));
	}

	public JSONArray ListCategorieWebRadio() {
		// No parameters, so the request URL ends in "WS_ListCategorieWebRadio.php?".
		return callArrayWS("WS_ListCategorieWebRadio.php", "");
	}

	public JSONArray ListFilmsSuggestions(String id) {
		return callArrayWS("WS_ListFilmsSuggestions.php", params("ID", id));
	}

	public JSONArray ListSeries() {
		return callArrayWS("WS_ListSeries.php", "");
	}

	public JSONObject GetDetailSeries(String id) {
		// Uses callJSONWS, so an answer that is an array yields null here.
		return callJSONWS("WS_GetDetailSeries.php", params("ID", id));
	}

	public JSONArray GetListEpisodes(String idSerie, String idSaison) {
		return callArrayWS("WS_GetListEpisodes.php", params("IDSERIE", idSerie, "IDSAISON", idSaison));
	}

	public JSONObject GetFilmPosition(String id, boolean serie) {
		return callJSONWS("WS_GetFilmPosition.php", params("ID", id, "SERIE", serie ? "1" : "0"));
	}

	public JSONObject SetFilmPosition(String id, int position, boolean serie) {
		return callJSONWS("WS_SetFilmPosition.php", params("ID", id, "POSITION", position, "SERIE", serie ? "1" : "0"));
	}
}
