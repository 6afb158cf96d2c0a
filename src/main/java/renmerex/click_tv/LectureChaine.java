/*
 * Plays a stream in a VideoView in one of three layouts chosen from the intent: a film or series
 * episode whenever TypePays is not null, a radio stream, or a live TV channel with a hidden
 * channel list and an optional programme-guide panel. onCreate reads the extras, builds the
 * layout, asks WebService for the link (and, for films, the saved position), then starts playback
 * from an OnPreparedListener. A background task copies the playback position into PositionFilm
 * every second, and onStop sends it back to the service for films. onPause and onResume close and
 * reopen the user's session around the app leaving the foreground, linked by the "disconnect" flag
 * in the "CLICKTV" preferences.
 */
package renmerex.click_tv;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.VideoView;

import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelector;
import com.google.android.exoplayer2.upstream.BandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LectureChaine extends Activity {

	MediaController mediacontroller;
	VideoView Video;
	ProgressDialog pDialog;
	/**
	 * Playback position in milliseconds, as VideoView.getCurrentPosition reports it. It starts at
	 * 0, is replaced by the saved position for films, is rewritten each second by
	 * CheckStateFilmSerie, and is read by the resume prompt and by onStop.
	 */
	int PositionFilm;
	String IDFilm;
	Boolean bSERIE;
	/**
	 * Current polling task: created in onCreate and again in onRestart, cancelled in onStop, so
	 * onStop needs onCreate to have reached the point where it is created.
	 */
	CheckStateFilmSerie positionTask;
	SharedPreferences.Editor editor;
	SharedPreferences preferences;
	String device_id;
	JSONArray ListChaines;

	// Listing des chaines
	LinearLayout lnChaines;
	ListView lstChaines;
	SimpleAdapter mSchedule;
	/**
	 * One map per channel with the keys Chaine, NOM, ID, Lien, IDEPG and Url; its index matches
	 * the ListView row, which is how the click handler finds the channel.
	 */
	ArrayList<HashMap<String, Object>> chaines;
	String Pays;
	String IdEPG;
	TextView txTitre;
	TextView txDescription;
	TextView txHeureDebut;
	TextView txCat;
	TextView txHeureFin;
	TextView txASuivre;
	ImageView imEmission;
	Button btVoirProg;
	LinearLayout lnEPG;
	ProgressBar pgTime;
	Boolean bReplay;
	Button btReplay;
	/**
	 * True while the channel list overlay is shown; DPAD_LEFT toggles it and a zap resets it to
	 * false.
	 */
	Boolean bVisible;
	/**
	 * Set by the replay service; "1" makes onPrepared seek to the TPSREPLAY minute, any other
	 * value plays from the start.
	 */
	String Seek;
	String sDateReplay;
	/**
	 * Chooses the layout: any non-null value selects the film player, null selects radio or live
	 * TV.
	 */
	String TypePays =null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Bundle.getString returns null for a missing key, so TypePays stays null only when extras
		// exist without "typefilm"; with no extras it becomes "" and the film layout is still
		// chosen.
		Bundle ExtraTypePays = getIntent().getExtras();
		
		if(ExtraTypePays !=null)
			TypePays = ExtraTypePays.getString("typefilm");
		else 
			TypePays ="";
		String lien="";
 boolean isRadio =false;

		Bundle extras = getIntent().getExtras();
		if(extras !=null)
		{
			lien =extras.getString("lien");
		}
		
		// An empty IdEPG marks a channel without a guide; every guide check below compares it with
		// "".
		IdEPG = (extras != null) ? extras.getString("IDEPG"):"";
		
		if(extras !=null)
		{
			isRadio =extras.getBoolean("Radio", false);
		}
		
		// These read the Bundle directly, so the intent must carry extras; missing keys give
		// false, false and "".
		bSERIE = getIntent().getExtras().getBoolean("SERIE", false);
		bReplay = getIntent().getExtras().getBoolean("REPLAY", false);
		sDateReplay = getIntent().getExtras().getString("DATEREPLAY", "");
		IDFilm = (extras != null) ? extras.getString("ID"):"";
		PositionFilm =0;
		chaines = new ArrayList<HashMap<String, Object>>();
		// Holds modeepg (guide on by default), loginconnect, passconnect and the disconnect flag
		// shared by onPause and onResume.
		preferences = getSharedPreferences("CLICKTV", MODE_PRIVATE);
		
		bVisible =false;
		Seek ="0";
		
		mediacontroller= new MediaController(this);
		
		// Sent with the credentials when onResume has to connect again.
		device_id = Settings.Secure.getString(getBaseContext().getContentResolver(), Settings.Secure.ANDROID_ID);
		
		if(TypePays != null)
		{
			setContentView(R.layout.lecturefilm);
			Video = (VideoView) findViewById(R.id.videochaine);
		}
		else
		{
			if(isRadio)
			{
				setContentView(R.layout.lecturekitkat);
				
			}
			else
			{
				setContentView(R.layout.lecture);
				
				lnChaines = (LinearLayout) findViewById(R.id.lnchaine);
				// The channel list starts hidden and only appears through DPAD_LEFT in
				// dispatchKeyEvent.
				lnChaines.setVisibility(View.GONE);
				lstChaines = (ListView) findViewById(R.id.lstChaines);
				WebService service = new WebService();
				
				// Fetches the channels of the country passed in the Pays extra; a null answer
				// leaves the list empty.
				ListChaines = service.ListChaines(getIntent().getExtras().getString("Pays", ""),"2","","","","0");
				if (ListChaines != null) {
					for (int i = 0; i < ListChaines.length(); i++) {
						HashMap<String, Object> map = new HashMap<String, Object>();
						JSONObject c;
						try {
							c = ListChaines.getJSONObject(i);
							map.put("Chaine", c.getString("CHAINE"));
							map.put("NOM", c.getString("CHAINE"));
							map.put("ID", c.getString("ID"));
							map.put("Lien", c.getString("LIEN"));
							map.put("IDEPG", c.getString("IDEPG"));
							// The logo path is cleaned before being appended to the fixed host,
							// e.g. "./logos/a b.png" becomes "/logos/a%20b.png". If any field is
							// missing, the JSONException stops the puts early and the partly
							// filled map is still added.
							map.put("Url", "https://www.tvlogos.example" + c.getString("LOGO").replace("./", "/").replace(" ", "%20"));
						} catch (JSONException e) {
							e.printStackTrace();
						}
						chaines.add(map);
					}
				}
				
				// Each row shows only the NOM value, placed in the row's txDate view.
				mSchedule = new SimpleAdapter(this, chaines, R.layout.lignechaine,new String[] { "NOM" }, new int[] { R.id.txDate }) {
				};
				
				lstChaines.setAdapter(mSchedule);
				
				lstChaines.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position,
							long id) {
						// Zaps to the clicked channel: refreshes the guide panel, fetches the
						// user's link for this channel and replays the VideoView with it.
						HashMap<String, Object> item = chaines.get(position);
						IdEPG = (String) item.get("IDEPG");
						// Index 0 of the guide answer is the current programme and index 1 the
						// next one; with fewer than two entries the JSONException skips every
						// panel update.
						if (preferences.getBoolean("modeepg",true) && !"".equals(IdEPG)) {
							WebService service = new WebService();
							JSONArray lstDetailProgrammeChaine = service.ListEPGChaine(IdEPG, false, "");
							if (lstDetailProgrammeChaine != null) {
								JSONObject epgAction = null;
								JSONObject epgSuivant = null;
								try {
									epgAction = lstDetailProgrammeChaine.getJSONObject(0);
									epgSuivant = lstDetailProgrammeChaine.getJSONObject(1);

									// In replay the panel's contents are still refreshed but it
									// stays hidden.
									if(!bReplay)
									{
									lnEPG.setVisibility(View.VISIBLE);
									}
									
									txTitre.setText(epgAction.getString("TITRE"));
									txDescription.setText(epgAction.getString("DESCRIPTION"));
									txCat.setText(epgAction.getString("CATEGORIE"));
									txHeureDebut.setText(epgAction.getString("HEUREDEBUT"));
									txHeureFin.setText(epgAction.getString("HEUREFIN"));
									pgTime.setMax(epgAction.getInt("TOTALTEMPS"));
									// The bar uses TOTALTEMPS as its maximum and RESTE as its
									// progress, e.g. 60 and 15 fill a quarter of it.
									pgTime.setProgress(epgAction.getInt("RESTE"));
									txASuivre.setText("A suivre : " + epgSuivant.getString("TITRE"));
									
									btVoirProg.requestFocus();
									try {
									Picasso.with(getBaseContext()).load(epgAction.getString("ICON")).into(imEmission);
									} catch (Exception e) {
										// The programme image is optional
									}
									
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}


						// Dismissed by the listener below once the new stream is prepared; being
						// cancelable, the user can also close it.
						pDialog = new ProgressDialog(LectureChaine.this);
						pDialog.setMessage("Chargement en cours...");
						pDialog.setIndeterminate(false);
						pDialog.setCancelable(true);
						pDialog.show();

						String lien="";
						WebService service = new WebService();

						// The link depends on the logged-in user. Without an answer lien stays "",
						// which still gets passed to the player.
						JSONArray lstLienuser = service.GetLienChaineUser(preferences.getString("loginconnect", ""),(String) item.get("ID"));
						if (lstLienuser != null) {
							try {
								// Only the first row of the answer supplies the link.
								JSONObject c = lstLienuser.getJSONObject(0);
								lien= c.getString("LIEN");
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						Uri videoUri = Uri.parse(lien);
						Video.setVideoURI(videoUri);
						Video.postInvalidateDelayed(100);
						Video.requestFocus();
						Video.setVisibility(View.VISIBLE);

						// The VideoView keeps a single prepared listener, so this one replaces the
						// one set in onCreate for every later prepare.
						Video.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
							// Close the progress bar and play the video
							public void onPrepared(MediaPlayer mp) {
								lnChaines.setVisibility(View.GONE);
								pDialog.dismiss();
								Video.start();
								lnChaines.setVisibility(View.GONE);
								bVisible =false;
								// The panel, which the click may already show, is shown and
								// scheduled to close after each zap to a channel with a guide.
								if(!"".equals(IdEPG)){
									if(!bReplay)
									{
									lnEPG.setVisibility(View.VISIBLE);
									}
									// Hides the panel and its button ten seconds after the zap,
									// through CloseEPG.
									new CloseEPGTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
								}
							}
						});
					}
				});
				
				// The guide views are only bound in guide mode; otherwise these fields stay null
				// and later code checks modeepg or null before touching them.
				if (preferences.getBoolean("modeepg",true)) {
					lnEPG = (LinearLayout) findViewById(R.id.lnepg);
					imEmission = (ImageView) findViewById(R.id.imEmission);
					txTitre = (TextView) findViewById(R.id.txTitre);
					txDescription = (TextView) findViewById(R.id.txDescription);
					txHeureDebut = (TextView) findViewById(R.id.txHeudeDebut);
					txCat = (TextView) findViewById(R.id.txCat);
					txHeureFin = (TextView) findViewById(R.id.txHeudeFin);
					txASuivre = (TextView) findViewById(R.id.txASuivre);
					btVoirProg = (Button) findViewById(R.id.btProgramme);
					pgTime = (ProgressBar) findViewById(R.id.pgTime);
					btReplay = (Button)findViewById(R.id.btReplay);

					btVoirProg.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(LectureChaine.this, ListProgrammeChaine.class);
							intent.putExtra("IDCHAINE", IdEPG);

							// Passes today's date as four-digit year, month and day separated by
							// dashes, so the programme list opens on the current day.
							Date aujourduli = new Date();
							SimpleDateFormat dateformat = new SimpleDateFormat("yyyy-MM-dd");
							String dateAjour = dateformat.format(aujourduli);
							intent.putExtra("DateReplay", dateAjour);

							startActivity(intent);

						}
					});

					btReplay.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(LectureChaine.this, ListDateReplay.class);
							intent.putExtra("IDEPG", IdEPG);
							intent.putExtra("ID", IDFilm);

							startActivity(intent);

							// Closing this player means returning from the replay dates does not
							// come back to the live stream.
							finish();

						}
					});
				} else {
					// Without guide mode this older layout replaces the one set above, and the
					// view that follows is taken from it.
					setContentView(R.layout.lectureoldversion);
				}
				
			}
		}
		
		// Looked up again after whichever layout was finally set, so every layout used here must
		// hold a videochaine view.
		Video = (VideoView) findViewById(R.id.videochaine);

		if (preferences.getBoolean("modeepg", true)) {
			// Recupere les infos au niveau EPG
			if (!bReplay && !"".equals(IdEPG)) {
				WebService service = new WebService();
				JSONArray lstDetailProgrammeChaine = service.ListEPGChaine(IdEPG, false, "");
				if (lstDetailProgrammeChaine != null) {
					JSONObject epgAction = null;
					JSONObject epgSuivant = null;
					try {
						epgAction = lstDetailProgrammeChaine.getJSONObject(0);
						epgSuivant = lstDetailProgrammeChaine.getJSONObject(1);

						lnEPG.setVisibility(View.VISIBLE);
						txTitre.setText(epgAction.getString("TITRE"));
						txDescription.setText(epgAction.getString("DESCRIPTION"));
						txCat.setText(epgAction.getString("CATEGORIE"));
						txHeureDebut.setText(epgAction.getString("HEUREDEBUT"));
						txHeureFin.setText(epgAction.getString("HEUREFIN"));
						pgTime.setMax(epgAction.getInt("TOTALTEMPS"));
						pgTime.setProgress(epgAction.getInt("RESTE"));
						txASuivre.setText("A suivre : " + epgSuivant.getString("TITRE"));
						btVoirProg.requestFocus();
						try {
							Picasso.with(getBaseContext()).load(epgAction.getString("ICON")).into(imEmission);
						} catch (Exception e) {
							// The programme image is optional
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

			}
		}

		// btReplay only exists in guide mode; the button is hidden unless the intent carries a
		// REPLAY int of at least 1.
		if(btReplay !=null)
		{
		if (getIntent().getExtras().getInt("REPLAY", 0) < 1) {
			btReplay.setVisibility(View.INVISIBLE);
		}
		}
		
		WebService service = new WebService();
		if (TypePays != null) {
			// The saved position, in milliseconds, drives the resume prompt in onPrepared.
			JSONObject lstDetailPosition = service.GetFilmPosition(IDFilm, bSERIE);
			if (lstDetailPosition != null) {
				try {
					PositionFilm = lstDetailPosition.getInt("POSITION");

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} else {
			String iDchaine =  (extras != null) ? extras.getString("ID"):"";
			// Without a usable answer from the service the link stays empty
			lien = "";
			if (bReplay) {
				// Asks for the replay stream of this guide id, date and start time; the answer
				// carries "url" and "seek".
				JSONObject LienMovieUserReplay = service.callJSONWS("WS_GetLienChaineUserReplay.php",
						"CHAINE=" + IdEPG + "&DATEREPLAY=" + sDateReplay + "&HEUREDEBUT="
						+ getIntent().getExtras().getString("HEUREDEBUT"));

				try {
					// An answer without "url" leaves lien empty and Seek at its default "0".
					if (LienMovieUserReplay.has("url")) {
						lien = LienMovieUserReplay.getString("url");
						Seek = LienMovieUserReplay.getString("seek");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				// Live TV takes the first link the service returns for the logged-in user and the
				// channel in the ID extra.
				JSONArray lstLienuser = service.GetLienChaineUser(preferences.getString("loginconnect", ""), iDchaine);
				if (lstLienuser != null) {
					try {
						JSONObject c = lstLienuser.getJSONObject(0);
						lien = c.getString("LIEN");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			
		}
		
		pDialog = new ProgressDialog(LectureChaine.this);
		pDialog.setMessage("Chargement en cours...");
		pDialog.setIndeterminate(false);
		pDialog.setCancelable(true);
		pDialog.show();
		try {
			Uri videoUri = Uri.parse(lien);
			Video.setVideoURI(videoUri);
			Video.postInvalidateDelayed(100);
			Video.requestFocus();
			Video.setVisibility(View.VISIBLE);
			// Polling starts before the stream is prepared; it only copies the position while the
			// video is playing.
			positionTask = new CheckStateFilmSerie();
			positionTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			
			// Copied into a final local so the anonymous listener can read it.
			final boolean Radio = isRadio;
			Video.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				// Close the progress bar and play the video
				public void onPrepared(MediaPlayer mp) {
					pDialog.dismiss();
					// The resume prompt only appears for a film or episode whose saved position is
					// above zero; playback waits for the user's answer.
					if (PositionFilm > 0 &&  TypePays != null) {
						Video.setMediaController(mediacontroller);
						mediacontroller.setAnchorView(Video);
						Video.setMediaController(mediacontroller);
						mediacontroller.setVisibility(View.VISIBLE);
						
						if (mp.getTrackInfo().length > 4)
							mp.selectTrack(4);
						
						AlertDialog.Builder builder = new AlertDialog.Builder(LectureChaine.this);
						String sMessage ="";
						if(bSERIE)
						{
							sMessage ="Voulez vous reprendre la série";
						}
						else
						{
							sMessage ="Voulez vous reprendre le film";
						}
						
						builder.setTitle("Reprendre la vidéo");
						builder.setMessage(sMessage).setCancelable(false).setPositiveButton("Oui", new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog, int id) {
							
								// PositionFilm is in milliseconds, the unit seekTo expects.
								Video.seekTo(PositionFilm);
								Video.start();
							}
						}).setNegativeButton("Non", new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog, int id) {
								Video.seekTo(0);
								Video.start();
							}
						});
						AlertDialog alert = builder.create();
						alert.show();
					} else {
							if(bReplay){
								if(Seek.equals("1")){
									// TPSREPLAY is in minutes, e.g. "12" gives 12*60*1000 = 720000
									// ms.
									Video.seekTo((Integer.parseInt(getIntent().getExtras().getString("TPSREPLAY","0")))*60*1000);
								}
								Video.setMediaController(mediacontroller);
								// Without the EPG mode the layout has no panel.
								if (lnEPG != null)
									lnEPG.setVisibility(View.GONE);
								mediacontroller.setAnchorView(Video);
								Video.setMediaController(mediacontroller);
								mediacontroller.setVisibility(View.VISIBLE);
								
								
							}

						// A film without a saved position still gets the controller and starts at
						// once.
						if (TypePays != null) {
							mediacontroller.setAnchorView(Video);
							Video.setMediaController(mediacontroller);
							mediacontroller.setVisibility(View.VISIBLE);
						}
						Video.start();
					}
					// Only live TV in guide mode schedules the panel to close, ten seconds after
					// the first prepare.
					if(preferences.getBoolean("modeepg",true) && TypePays == null && Radio == false){
						btVoirProg.requestFocus();
						new CloseEPGTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					}
				}
				
			});

			// A tap on the controller toggles between pause and play.
			mediacontroller.setOnClickListener(new View.OnClickListener() {

				
				@Override
				public void onClick(View v) {
				if(Video.isPlaying())
				{
					Video.pause();
				}
				else
				{
					Video.start();
				}
					
				}
			});
			}
		 catch (Exception e) {
			e.printStackTrace();
		}
		}

	/**
	 * Hides the guide panel and its button; it runs on the UI thread from
	 * CloseEPGTask.onPostExecute and needs the guide views bound in guide mode.
	 */
	public void CloseEPG() {
		lnEPG.setVisibility(View.GONE);
		btVoirProg.setVisibility(View.GONE);
	}
	
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		 // On the key release, left toggles the channel list and guide panel over the video, but
		 // only for live TV with a Pays extra and outside replay.
		 if(event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT)
		 {
			 if (event.getAction() == KeyEvent.ACTION_UP) {
				 if (bReplay == false && getIntent().getExtras().getString("Pays", "").equals("") == false) {
					 if (bVisible) {
						 lnChaines.setVisibility(View.GONE);
						 if(preferences.getBoolean("modeepg",true)) {
							 lnEPG.setVisibility(View.GONE);
						 }
						 mediacontroller.setVisibility(View.VISIBLE);
						 bVisible = false;
					 } else {
						 mediacontroller.setVisibility(View.INVISIBLE);
						 if(preferences.getBoolean("modeepg",true)) {
							 btVoirProg.setVisibility(View.VISIBLE);
							 btVoirProg.requestFocus();
							 lnEPG.setVisibility(View.VISIBLE);
						 }
						 lnChaines.setVisibility(View.VISIBLE);
						 lstChaines.requestFocus();

						 bVisible = true;
					 }
				 }
				 // Only the release is consumed here; the key press still goes to the default
				 // handling.
				 return true;
			 }

		 }
			
		return super.dispatchKeyEvent(event);
	}
	
	@Override
	public void onPause() {
		super.onPause(); // Always call the superclass method first

		// The top activity of the running task tells whether the user has left the app; only then
		// is the session closed and the flag set for onResume.
		ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> aList = am.getRunningTasks(1);

		if (!aList.isEmpty() && !aList.get(0).topActivity.getPackageName().equals(this.getPackageName())) {
			WebService service = new WebService();
			service.Disconnect(preferences.getString("loginconnect", ""));
			editor = preferences.edit();
			editor.putBoolean("disconnect", true);
			editor.commit();
		}
	}

	@Override
	public void onResume() {
		super.onResume(); // Always call the superclass method first

		// When the app comes back after a disconnect, it logs in again with the stored
		// credentials: a statut other than 1 sends the user to Login, otherwise the session is
		// restored and the flag cleared.
		if (preferences.getBoolean("disconnect", false)) {
			WebService service = new WebService();
			String login = preferences.getString("loginconnect", "");
			JSONArray jResult = service.Connect(login, preferences.getString("passconnect", ""), device_id, Login.verCode);
			if(jResult!=null)
			{
			JSONObject jo_inside = null;
			try {
				jo_inside = jResult.getJSONObject(0);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			try 
			{
				if (jo_inside.getInt("statut") != 1) {
					Intent intent = new Intent(this, Login.class);
					finish();
					startActivity(intent);
				} else {
					service.Reconnect(login);
					editor = preferences.edit();
					editor.putBoolean("disconnect", false);
					editor.commit();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}}
			else
			{service.Reconnect(login);
			editor = preferences.edit();
			editor.putBoolean("disconnect", false);
			editor.commit();
			
		}
		}
	}
	
	@Override
	protected void onStop()
	{
		super.onStop();
		// Cancelling ends the polling loop; for films the last copied position is then saved to
		// the service.
		positionTask.cancel(true);
		if(TypePays != null)
		{
			WebService service = new WebService();
			service.SetFilmPosition(IDFilm,PositionFilm, bSERIE);
		}
	}

	@Override
	protected void onRestart()
	{
		super.onRestart();
		// Polling stopped in onStop starts again for the position saved at the next stop.
		positionTask = new CheckStateFilmSerie();
		positionTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Waits ten seconds off the UI thread, then hides the guide panel on the UI thread.
	 */
	private class CloseEPGTask extends AsyncTask<Void, Integer, Void> 
	{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
		}

		@Override
		protected Void doInBackground(Void... params) {
			try 
			{
				// The wait runs on the thread pool, so the player keeps working during it.
				Thread.sleep(10000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			
			return null;
		}

		@Override
		protected void onPostExecute(Void result) 
		{
				CloseEPG();	
		}
	}
		
	
	/**
	 * Polls the VideoView once a second and stores its position in PositionFilm until cancelled.
	 */
	private class CheckStateFilmSerie extends AsyncTask<Void, Integer, Void>
	{
		/**
		 * The loop ends when the task is cancelled, which onStop does.
		 */
		Boolean StartTraitement = true;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
		}

		@Override
		protected Void doInBackground(Void... params) {

			// isCancelled is checked before each pass and again after each copy, so cancel(true)
			// in onStop ends the loop within about one second.
			while(StartTraitement && !isCancelled())
			{
				if(Video.isPlaying())
				{
					PositionFilm = Video.getCurrentPosition();
					if(this.isCancelled())
					{
						return null;
					}
				}
				
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			// Publishing reaches onProgressUpdate, which only calls the superclass.
			publishProgress(0);
			}
				return null;
		}

		@Override
		protected void onPostExecute(Void result) {

		}
		
	}
	/**
	 * Builds a SimpleExoPlayer whose track selector picks video tracks adaptively from the
	 * measured bandwidth; the player is only held in a local variable.
	 */
	private void initializePlayer(String file_url) {
	    BandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
	    TrackSelection.Factory videoTrackSelectionFactory =
	        new AdaptiveTrackSelection.Factory(bandwidthMeter);
	    TrackSelector trackSelector =
	        new DefaultTrackSelector(videoTrackSelectionFactory);
	    SimpleExoPlayer player = ExoPlayerFactory.newSimpleInstance(this, trackSelector);
	    
	}
	
}
