// Stand-in for the app's PHP web service, which can't be had here: a small HTTP server on
// 127.0.0.1 that answers each WS_*.php endpoint that WebService calls from the data file
// stubs/data.json. It checks logins, filters, computes the programmes and replay days from the
// clock, builds each user's links, and keeps positions, read messages, sessions and connection
// dates while it runs. Every account starts unpaid; only a test's own Java call (subscribe, offer)
// changes that.
package clicktv.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each request reaches handle, which decodes the query into a map, dispatches on the last segment
 * of the path through answer, and sends the result as JSON; an unknown endpoint yields null, sent
 * as a 404 with no body, and a JSONException is rethrown as an IOException. Most answers are built
 * by find and select over the tables of data, and select passes each row through copy, so it
 * returns only the listed keys. handle, subscribe, offer and online all lock the instance, so test
 * threads and server threads take turns on the shared offers, positions, readMessages and online
 * state, and on the accounts that subscribe and connect change inside data.
 */
public class StandInServer {

	static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyyMMdd");

	final JSONObject data;
	final HttpServer http;
	final Map<String, Map<String, String>> offers = new HashMap<>();
	final Map<String, Integer> positions = new HashMap<>();
	final Set<String> readMessages = new HashSet<>();
	final Set<String> online = new HashSet<>();

	public StandInServer(int port) throws IOException, JSONException {
		data = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/data.json")), StandardCharsets.UTF_8));
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.createContext("/", this::handle);
		http.start();
	}

	/** The folder of the endpoints, for the "clicktv.ws" property that WebService reads. */
	public String url() {
		return "http://127.0.0.1:" + http.getAddress().getPort() + "/webservice/";
	}

	public void stop() {
		http.stop(0);
	}

	/** Pays the account up to dateLimite (yyyy-MM-dd) and opens the given tabs (TOUTFILM, SERIE, REPLAY). */
	public synchronized void subscribe(String login, String dateLimite, String... tabs) throws JSONException {
		JSONObject account = account(login);
		account.put("DATE_LIMITE", dateLimite);
		for (String tab : tabs)
			account.put(tab, "1");
	}

	/** Puts a paid bouquet in the account's offer, behind its adult password. */
	public synchronized void offer(String login, String bouquet, String adultPassword) {
		offers.computeIfAbsent(login, k -> new HashMap<>()).put(bouquet, adultPassword);
	}

	public synchronized boolean online(String login) {
		return online.contains(login);
	}

	synchronized void handle(HttpExchange exchange) throws IOException {
		Map<String, String> q = new HashMap<>();
		String query = exchange.getRequestURI().getRawQuery();
		for (String pair : query == null ? new String[0] : query.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0)
				q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
		String path = exchange.getRequestURI().getPath();
		Object answer;
		try {
			answer = answer(path.substring(path.lastIndexOf('/') + 1), q);
		} catch (JSONException e) {
			throw new IOException(e);
		}
		byte[] body = answer == null ? new byte[0] : answer.toString().getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(answer == null ? 404 : 200, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	Object answer(String endpoint, Map<String, String> q) throws JSONException {
		String login = q.getOrDefault("LOGIN", "");
		JSONObject account = account(login);
		switch (endpoint) {
		case "WS_Connect.php":
		case "WS_SendConnect.php":
			if (login.isEmpty())
				return status(0, "Veuillez saisir votre login.");
			if (account == null || !account.getString("PASSWORD").equals(q.get("PASSWORD")))
				return status(0, "Identifiant ou mot de passe invalide.");
			connect(account);
			return status(1, "Connexion réussie.");
		case "WS_Disconnect.php":
			online.remove(login);
			return status(1, "");
		case "WS_Reconnect.php":
			if (account == null)
				return status(0, "Compte inconnu.");
			connect(account);
			return status(1, "");
		case "WS_GetCompte.php":
			return account == null ? new JSONArray() : new JSONArray().put(copy(account,
					"ID", "LOGIN", "MAIL", "DATE_CONNECT", "DATE_LIMITE", "BLOQUE", "TOUTFILM", "SERIE", "REPLAY"));
		case "WS_GetMessages.php":
			return select("messages", m -> m.getString("LOGIN").equals(login) && !readMessages.contains(m.getString("ID")),
					"ID", "COMMENTAIRE");
		case "WS_ReadMessage.php":
			readMessages.add(q.get("ID"));
			return status(1, "");
		case "WS_ListPays.php":
			return select("bouquets", b -> true, "NOM", "type_film", "PARENTAL", "PAYANT", "LOGO");
		case "WS_ListPaysReplay.php":
			return select("bouquets", b -> select("channels", c -> c.getString("PAYS").equals(b.getString("NOM"))
					&& c.getInt("REPLAY") == 1).length() > 0, "NOM", "type_film", "PARENTAL", "PAYANT", "LOGO");
		case "WS_ConnectPayant.php":
			return new JSONArray().put(new JSONObject().put("statut", connectPayant(account, q.get("PASSWORD"), q.get("PAYS"))));
		case "WS_ListChaines.php":
			return listChaines(q);
		case "WS_GetLienChaineUser.php":
			JSONObject channel = find("channels", "ID", q.get("ID"));
			if (account == null || channel == null)
				return new JSONArray();
			return new JSONArray().put(new JSONObject().put("LIEN", stream("live/" + login + "/" + channel.getString("LIEN") + ".m3u8")));
		case "WS_ListEPGChaine.php":
			return "1".equals(q.get("ALL")) ? dayProgrammes(q.get("IDEPG"), day(q.get("DATE"))) : nowAndNext(q.get("IDEPG"));
		case "WS_GetDateReplay.php":
			return replayDays(find("channels", "ID", q.get("IDCHAINE")));
		case "WS_GetLienChaineUserReplay.php":
			return replayLink(find("channels", "IDEPG", q.get("CHAINE")), day(q.get("DATEREPLAY")), q.get("HEUREDEBUT"));
		case "WS_ListLangues.php":
			return select("languages", l -> true, "ID", "NOM", "LOGO");
		case "WS_ListCategorie.php":
			String langue = q.getOrDefault("LANGUE", "");
			return select("categories", c -> select("films", f -> f.getString("CATEGORIE").equals(c.getString("ID"))
					&& (langue.isEmpty() || f.getString("LANGUE").equals(langue))).length() > 0, "ID", "NOM", "LOGO");
		case "WS_ListCategorieWebRadio.php":
			return select("radioCategories", c -> true, "ID", "NOM", "LOGO");
		case "WS_ListFilmsSuggestions.php":
			JSONObject film = find("films", "ID", q.get("ID"));
			if (film == null)
				return new JSONArray();
			return films(f -> f.getString("CATEGORIE").equals(film.getString("CATEGORIE")) && f != film);
		case "WS_ListSeries.php":
			JSONArray series = select("series", s -> true, "ID", "NOM", "DESCRIPTION", "LOGO");
			for (int i = 0; i < series.length(); i++)
				series.getJSONObject(i).put("CHAINE", series.getJSONObject(i).getString("NOM")).put("LIEN", "").put("IDEPG", "");
			return series;
		case "WS_GetDetailSeries.php":
			JSONObject serie = find("series", "ID", q.get("ID"));
			if (serie == null)
				return new JSONObject();
			JSONObject detail = copy(serie, "ID", "NOM", "DESCRIPTION", "LOGO");
			JSONArray seasons = new JSONArray();
			for (int i = 0; i < serie.getJSONArray("LISTESAISON").length(); i++)
				seasons.put(copy(serie.getJSONArray("LISTESAISON").getJSONObject(i), "SAISON", "IDSAISON", "LOGO"));
			return detail.put("LISTESAISON", seasons);
		case "WS_GetListEpisodes.php":
			return episodes(q.get("IDSERIE"), q.get("IDSAISON"));
		case "WS_GetFilmPosition.php":
			return new JSONObject().put("POSITION", positions.getOrDefault(q.get("SERIE") + "/" + q.get("ID"), 0));
		case "WS_SetFilmPosition.php":
			positions.put(q.get("SERIE") + "/" + q.get("ID"), Integer.parseInt(q.get("POSITION")));
			return new JSONObject().put("statut", 1);
		default:
			return null;
		}
	}

	void connect(JSONObject account) throws JSONException {
		account.put("DATE_CONNECT", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
		online.add(account.getString("LOGIN"));
	}

	/** 1 granted, 2 bouquet not in the account's offer, 0 wrong password. */
	int connectPayant(JSONObject account, String password, String pays) throws JSONException {
		JSONObject bouquet = find("bouquets", "NOM", pays);
		if (account == null || bouquet == null)
			return 0;
		if (!bouquet.getString("PAYANT").equals("1"))
			return 1;
		String adultPassword = offers.getOrDefault(account.getString("LOGIN"), new HashMap<>()).get(pays);
		if (adultPassword == null)
			return 2;
		return adultPassword.equals(password) ? 1 : 0;
	}

	JSONArray listChaines(Map<String, String> q) throws JSONException {
		String pays = q.getOrDefault("PAYS", ""), idcat = q.getOrDefault("IDCAT", "");
		String search = q.getOrDefault("RECHERCHE", "").toUpperCase(), langue = q.getOrDefault("LANGUE", "");
		if ("1".equals(q.get("TYPE"))) {
			JSONArray films = films(f -> (idcat.isEmpty() || f.getString("CATEGORIE").equals(idcat))
					&& (langue.isEmpty() || f.getString("LANGUE").equals(langue))
					&& f.getString("FILMS").toUpperCase().contains(search));
			for (int i = 0; i < films.length(); i++) {
				JSONObject f = films.getJSONObject(i);
				f.put("CHAINE", f.remove("FILMS")).put("IDEPG", "").put("REPLAY", 0);
			}
			return films;
		}
		return select("channels", c -> (pays.isEmpty() || c.getString("PAYS").equals(pays))
				&& (idcat.isEmpty() || c.optString("IDCAT").equals(idcat))
				&& c.getString("CHAINE").toUpperCase().contains(search)
				&& (!"1".equals(q.get("REPLAY")) || c.getInt("REPLAY") == 1),
				"ID", "CHAINE", "LIEN", "LOGO", "IDEPG", "REPLAY", "DESCRIPTION");
	}

	JSONArray films(Filter filter) throws JSONException {
		JSONArray films = select("films", filter, "ID", "FILMS", "DESCRIPTION", "LIEN", "LOGO");
		for (int i = 0; i < films.length(); i++)
			films.getJSONObject(i).put("LIEN", stream("films/" + films.getJSONObject(i).getString("LIEN")));
		return films;
	}

	JSONArray episodes(String idSerie, String idSaison) throws JSONException {
		JSONObject serie = find("series", "ID", idSerie);
		JSONArray seasons = serie == null ? new JSONArray() : serie.getJSONArray("LISTESAISON");
		for (int i = 0; i < seasons.length(); i++)
			if (seasons.getJSONObject(i).getString("IDSAISON").equals(idSaison))
				return seasons.getJSONObject(i).getJSONArray("EPISODES");
		return new JSONArray();
	}

	/** The programme on air now and the next one, from the channel's daily schedule. */
	JSONArray nowAndNext(String idEpg) throws JSONException {
		JSONArray schedule = schedule(idEpg);
		if (schedule == null)
			return new JSONArray();
		int now = LocalTime.now().toSecondOfDay() / 60, current = schedule.length() - 1;
		for (int i = 0; i < schedule.length(); i++)
			if (minutes(schedule, i) <= now)
				current = i;
		JSONArray answer = new JSONArray();
		for (int i : new int[] { current, (current + 1) % schedule.length() }) {
			JSONObject p = schedule.getJSONObject(i);
			int start = minutes(schedule, i), end = minutes(schedule, (i + 1) % schedule.length());
			int total = Math.floorMod(end - start - 1, 24 * 60) + 1;
			answer.put(copy(p, "TITRE", "DESCRIPTION", "CATEGORIE").put("HEUREDEBUT", p.getString("HEURE"))
					.put("HEUREFIN", schedule.getJSONObject((i + 1) % schedule.length()).getString("HEURE"))
					.put("TOTALTEMPS", total).put("RESTE", Math.floorMod(end - now - 1, 24 * 60) + 1)
					.put("ICON", "./epg/" + idEpg + "/" + p.getString("HEURE").replace(":", "") + ".jpg"));
		}
		return answer;
	}

	JSONArray dayProgrammes(String idEpg, LocalDate day) throws JSONException {
		JSONArray schedule = schedule(idEpg);
		JSONArray answer = new JSONArray();
		for (int i = 0; schedule != null && day != null && i < schedule.length(); i++) {
			JSONObject p = schedule.getJSONObject(i);
			answer.put(copy(p, "TITRE", "DESCRIPTION", "CATEGORIE").put("DATEDEBUT", day.toString())
					.put("HEUREDEBUT", p.getString("HEURE")).put("TPSREPLAY", String.valueOf(minutes(schedule, i) % 60)));
		}
		return answer;
	}

	/** The channel's replay days, today first, as yyyyMMdd. */
	JSONArray replayDays(JSONObject channel) throws JSONException {
		JSONArray days = new JSONArray();
		for (int i = 0; channel != null && channel.getInt("REPLAY") == 1 && i < data.getInt("replayDays"); i++)
			days.put(new JSONObject().put("date", LocalDate.now().minusDays(i).format(DAY)));
		return days;
	}

	/** The hour's recording of a programme already on air, with seek "1" when it starts past the hour. */
	JSONObject replayLink(JSONObject channel, LocalDate day, String start) throws JSONException {
		if (channel == null || channel.getInt("REPLAY") != 1 || day == null || start == null || !start.matches("\\d\\d:\\d\\d")
				|| day.isBefore(LocalDate.now().minusDays(data.getInt("replayDays") - 1))
				|| day.atTime(LocalTime.parse(start)).isAfter(LocalDateTime.now()))
			return new JSONObject();
		return new JSONObject().put("url", stream("replay/" + channel.getString("LIEN") + "/" + day.format(DAY) + "/"
				+ start.substring(0, 2) + "00.ts")).put("seek", start.endsWith(":00") ? "0" : "1");
	}

	/** A date given as yyyyMMdd or yyyy-MM-dd, or null. */
	static LocalDate day(String date) {
		try {
			return LocalDate.parse(date.replace("-", ""), DAY);
		} catch (RuntimeException e) {
			return null;
		}
	}

	/** The channel's daily schedule, or null when it has no programme guide. */
	JSONArray schedule(String idEpg) throws JSONException {
		return data.getJSONObject("epg").optJSONArray(idEpg == null ? "" : idEpg);
	}

	static int minutes(JSONArray schedule, int i) throws JSONException {
		return LocalTime.parse(schedule.getJSONObject(i).getString("HEURE")).toSecondOfDay() / 60;
	}

	String stream(String path) {
		return "http://127.0.0.1:" + http.getAddress().getPort() + "/streams/" + path;
	}

	JSONObject account(String login) throws JSONException {
		return find("accounts", "LOGIN", login);
	}

	JSONObject find(String table, String key, String value) throws JSONException {
		JSONArray rows = data.getJSONArray(table);
		for (int i = 0; i < rows.length(); i++)
			if (rows.getJSONObject(i).optString(key).equals(value))
				return rows.getJSONObject(i);
		return null;
	}

	interface Filter {
		boolean test(JSONObject row) throws JSONException;
	}

	JSONArray select(String table, Filter filter, String... keys) throws JSONException {
		JSONArray rows = data.getJSONArray(table), answer = new JSONArray();
		for (int i = 0; i < rows.length(); i++)
			if (filter.test(rows.getJSONObject(i)))
				answer.put(copy(rows.getJSONObject(i), keys));
		return answer;
	}

	/** The row's keys; an account's missing tab or connection date reads "0" or "". */
	static JSONObject copy(JSONObject row, String... keys) throws JSONException {
		JSONObject answer = new JSONObject();
		for (String key : keys)
			answer.put(key, row.has(key) ? row.get(key) : key.equals("DATE_CONNECT") ? "" : "0");
		return answer;
	}

	static JSONArray status(int statut, String message) throws JSONException {
		return new JSONArray().put(new JSONObject().put("statut", statut).put("message", message));
	}
}
