/*
 * Walks the film, series and web radio screens from a tab or bouquet through categories, lists and
 * detail screens to the player. Resuming is checked end to end. A position is stored either by
 * playing or through WebService.SetFilmPosition, and the resume dialog is answered on the next
 * opening. stream() supplies a MediaPlayer whose selectTrack throws, so preparing the player is
 * checked with that failure present.
 */
package renmerex.click_tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Films, film detail and resume, series, episodes, web radio. */
public class VodTest extends WithStandIn {

	@Test
	public void filmsTabListsLanguagesThatOpenTheirCategories() throws Exception {
		// Two languages. Français opens ListCategoriesFilms under the default boxandroid, while
		// English opens ListCategories once boxandroid is stored false.
		AdapterView<?> languages = tab("Films", "TOUTFILM").findViewById(R.id.gridViewPays);
		assertEquals(2, languages.getAdapter().getCount());
		click(languages, "Français");
		assertEquals("1", started(ListCategoriesFilms.class).Langue);
		prefs.edit().putBoolean("boxandroid", false).commit();
		click(languages, "English");
		started(ListCategories.class);
	}

	@Test
	public void filmCategoryListsItsFilmsThatOpenTheirDetail() {
		// Category grid for language 1. Action lists two films, and a film opens DetailFilm
		// holding its row.
		ListCategoriesFilms categories = open(ListCategoriesFilms.class, new Intent().putExtra("lang", "1"));
		AdapterView<?> grid = categories.findViewById(R.id.gridViewCategorie);
		assertEquals(2, grid.getAdapter().getCount());
		click(grid, "Action");
		ListChaines films = started(ListChaines.class);
		AdapterView<?> filmGrid = films.findViewById(R.id.gridViewFilms);
		assertEquals(2, filmGrid.getAdapter().getCount());
		click(filmGrid, "Course Folle");
		assertEquals("2", ((Map<?, ?>) started(DetailFilm.class).films).get("ID"));
	}

	@Test
	public void filmSearchListsMatchesOrNothing() {
		ListCategoriesFilms categories = open(ListCategoriesFilms.class, new Intent().putExtra("lang", "1"));
		AdapterView<?> grid = categories.findViewById(R.id.gridViewCategorie);
		((EditText) categories.findViewById(R.id.edtRechChaine)).setText("zzz");
		categories.findViewById(R.id.btRecherche).performClick();
		assertEquals(0, grid.getAdapter().getCount());
		((EditText) categories.findViewById(R.id.edtRechChaine)).setText("grand");
		categories.findViewById(R.id.btRecherche).performClick();
		assertEquals(1, grid.getAdapter().getCount());
		click(grid, "Le Grand Saut");
		started(DetailFilm.class);
	}

	@Test
	public void filmBouquetShowsARowPerCategoryWhoseButtonsOpenTheFilm() throws Exception {
		ListCategories rows = open(ListCategories.class, new Intent().putExtra("pays", "Cinéma").putExtra("typefilm", "1"));
		LinearLayout linear = rows.findViewById(R.id.linearfilm);
		// Each category adds a title view followed by a RecyclerView, so six children mean three
		// categories. The last RecyclerView getting its adapter marks the end of loading.
		settle(() -> linear.getChildCount() == 6 && ((RecyclerView) linear.getChildAt(5)).getAdapter() != null);
		assertEquals("Action", ((TextView) linear.getChildAt(0)).getText().toString());
		RecyclerView action = (RecyclerView) linear.getChildAt(1);
		assertEquals(3, action.getAdapter().getItemCount());
		settle(() -> action.getChildCount() > 0);
		action.getChildAt(0).findViewById(R.id.btLauchFilms).performClick();
		assertEquals("Le Grand Saut", ((Map<?, ?>) started(DetailFilm.class).films).get("NOM"));
		((EditText) rows.findViewById(R.id.edtRechChaine)).setText("night");
		rows.findViewById(R.id.btRecherche).performClick();
		AdapterView<?> found = rows.findViewById(R.id.gridViewFilms);
		settle(() -> found.getVisibility() == View.VISIBLE && found.getAdapter().getCount() == 1);
		click(found, "Night Run");
		started(DetailFilm.class);
	}

	DetailFilm detail(String category, String film) {
		// Films of a category come from ListChaines with typefilm "1" and idcat, and clicking one
		// by name opens its detail.
		ListChaines films = open(ListChaines.class, new Intent().putExtra("typefilm", "1").putExtra("idcat", category));
		click((AdapterView<?>) films.findViewById(R.id.gridViewFilms), film);
		return started(DetailFilm.class);
	}

	/** A player whose stream has no track 4 and, as on a device, refuses to select it. */
	static MediaPlayer stream() {
		return new MediaPlayer() {
			@Override
			public void selectTrack(int index) {
				throw new RuntimeException("no track " + index);
			}
		};
	}

	@Test
	public void filmDetailShowsTheFilmAndItsSuggestions() throws Exception {
		DetailFilm film = detail("1", "Le Grand Saut");
		assertEquals("Un parachutiste face au vide.", ((TextView) film.findViewById(R.id.txDescription)).getText().toString());
		AdapterView<?> suggestions = film.findViewById(R.id.gridViewFilms);
		// Suggestions load after the detail itself, so the test waits for them.
		settle(() -> suggestions.getAdapter().getCount() == 2);
		click(suggestions, "Night Run");
		assertEquals("4", ((Map<?, ?>) started(DetailFilm.class).films).get("ID"));
	}

	@Test
	public void filmResumesWhereItStoppedOrFromTheStart() throws Exception {
		DetailFilm film = detail("2", "Rires en Cascade");
		film.findViewById(R.id.btLancer).performClick();
		Intent launch = shadowOf(app).getNextStartedActivity();
		ActivityController<LectureChaine> first = Robolectric.buildActivity(LectureChaine.class, launch).setup();
		VideoView video = first.get().findViewById(R.id.videochaine);
		assertTrue(shadowOf(video).getVideoURIString().endsWith("/streams/films/rires.mp4"));
		// First opening: no resume dialog, and playback starts even though selectTrack throws.
		shadowOf(video).getOnPreparedListener().onPrepared(stream());
		assertTrue(!latestDialog().isShowing() && video.isPlaying());
		// Playback sits at 90 s for 2.5 s before stopping, so the next openings find 90000 as the
		// position to resume.
		video.seekTo(90000);
		Thread.sleep(2500);
		first.pause().stop();
		// Oui resumes at 90000 and Non restarts at 0; both keep playing.
		for (String answer : new String[] { "Oui", "Non" }) {
			LectureChaine again = open(LectureChaine.class, launch);
			VideoView replay = again.findViewById(R.id.videochaine);
			shadowOf(replay).getOnPreparedListener().onPrepared(stream());
			assertEquals("Voulez vous reprendre le film", shadowOf(latestDialog()).getMessage().toString());
			latestDialog().getButton(answer.equals("Oui") ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(answer.equals("Oui") ? 90000 : 0, replay.getCurrentPosition());
			assertTrue(replay.isPlaying());
		}
	}

	@Test
	public void seriesTabFiltersAndOpensTheSeries() throws Exception {
		MainActivity main = tab("Séries", "SERIE");
		AdapterView<?> grid = main.findViewById(R.id.gridViewSeries);
		assertEquals(2, grid.getAdapter().getCount());
		((EditText) main.findViewById(R.id.edtRechChaine)).setText("myst");
		assertEquals(1, grid.getAdapter().getCount());
		click(grid, "Mystères");
		assertEquals("2", started(DetailSerie.class).IDSerie);
	}

	@Test
	public void seriesBouquetOpensTheSeriesDetail() {
		ListChaines series = open(ListChaines.class, new Intent().putExtra("pays", "Séries").putExtra("typefilm", "3"));
		AdapterView<?> grid = series.findViewById(R.id.gridViewChaines);
		assertEquals(2, grid.getAdapter().getCount());
		click(grid, "Les Voisins");
		DetailSerie detail = started(DetailSerie.class);
		assertEquals("Les Voisins", ((TextView) detail.findViewById(R.id.txNom)).getText().toString());
	}

	@Test
	public void seriesDetailSeasonsOpenEpisodesThatPlayAsSeries() throws Exception {
		DetailSerie detail = open(DetailSerie.class, new Intent().putExtra("ID", "1"));
		assertEquals("La vie d'un immeuble.", ((TextView) detail.findViewById(R.id.txDescription)).getText().toString());
		AdapterView<?> seasons = detail.findViewById(R.id.gridSaison);
		assertEquals(2, seasons.getAdapter().getCount());
		// Passing position 0's view as convertView checks that the adapter rebinds a reused view,
		// so it must read "Saison 2".
		View recycled = seasons.getAdapter().getView(1, seasons.getAdapter().getView(0, null, seasons), seasons);
		assertEquals("Saison 2", ((TextView) recycled.findViewById(R.id.txpays)).getText().toString());
		click(seasons, "Saison 1");
		ListEpisode episodes = started(ListEpisode.class);
		assertEquals("Saison 1", ((TextView) episodes.findViewById(R.id.txSaison)).getText().toString());
		AdapterView<?> grid = episodes.findViewById(R.id.gridEpisode);
		assertEquals(2, grid.getAdapter().getCount());
		// Stores a position for episode 112 with the series flag, so opening that episode brings
		// the series resume question.
		new WebService().SetFilmPosition("112", 60000, true);
		click(grid, "Episode 2");
		Intent play = shadowOf(app).getNextStartedActivity();
		assertTrue(play.getBooleanExtra("SERIE", false));
		assertEquals("112", play.getStringExtra("ID"));
		LectureChaine player = open(LectureChaine.class, play);
		shadowOf((VideoView) player.findViewById(R.id.videochaine)).getOnPreparedListener().onPrepared(stream());
		assertEquals("Voulez vous reprendre la série", shadowOf(latestDialog()).getMessage().toString());
	}

	@Test
	public void webRadioCategoryListsRadiosThatPlayAsRadio() throws Exception {
		AdapterView<?> categories = tab("Web Radio").findViewById(R.id.gridViewCategorie);
		assertEquals(2, categories.getAdapter().getCount());
		click(categories, "Jazz et Classique");
		ListChaines radios = started(ListChaines.class);
		AdapterView<?> grid = radios.findViewById(R.id.gridViewChaines);
		assertEquals(2, grid.getAdapter().getCount());
		click(grid, "Radio Jazz");
		LectureChaine player = started(LectureChaine.class);
		// A radio uses the same player, but its layout has neither the channel list nor the guide
		// panel.
		assertNull(player.findViewById(R.id.lnchaine));
		assertNull(player.findViewById(R.id.lnepg));
		assertTrue(shadowOf((VideoView) player.findViewById(R.id.videochaine)).getVideoURIString().endsWith("/live/denis/jazz.m3u8"));
	}
}
