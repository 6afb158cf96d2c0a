/*
 * Lists films, series, channels or radios fetched from WebService, choosing the layout, the grid
 * or list view and the adapter from the "typefilm" extra and the modegrille preference. Each JSON
 * entry becomes a map stored in two lists: a full copy and a shown copy that the search box
 * filters. A tap opens a detail, player or replay-date screen through an intent carrying the row's
 * link, ID and EPG id. In the list modes, a chosen row's per-user stream link is resolved in the
 * background and played in an embedded VideoView with a timed EPG panel, and the Url and video
 * fields hand the last link and row to the full-screen buttons. onPause and onResume close and
 * reopen the server session when the app leaves and regains the foreground.
 */
package renmerex.click_tv;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.VideoView;

import com.squareup.picasso.Picasso;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListChaines extends Activity
{
	ListView lsChaines;
	private int[] colors = new int[] { Color.parseColor("#242c39"), Color.parseColor("#000308") };
	ListPaysAdapter lstChainesAdpater;
	GridView gridchaines;
	/**
	 * Rows currently shown by whichever adapter is active; the search watchers rebuild it in place
	 * from chainessauv, so it must stay the same list object the adapter was given.
	 */
	ArrayList<HashMap<String, Object>> chaines;
	/**
	 * Full unfiltered copy of every loaded row; it holds the same map objects as chaines, so a
	 * change to a map shows in both lists.
	 */
	ArrayList<HashMap<String, Object>> chainessauv;
	EditText Recherche; 
	/**
	 * Content type from the typefilm extra: 1 opens DetailFilm, 3 opens DetailSerie, other values
	 * are channel lists; it drives the layout, the grid lookup, the adapter flags and the click
	 * target.
	 */
	String TypePays=null;
	Boolean isTvBox;
	String Pays; 
	String Langue; 
	String IDCat; String Replay;
	JSONArray ListChaines; 
	VideoView Video;
	/**
	 * Stream link written by the last background lookup and read by the onPostExecute steps and
	 * the full-screen buttons, so it stays unset or stale until a lookup has finished.
	 */
	String Url;
	ProgressBar pgTime;
	String device_id;
	SharedPreferences preferences;
	SharedPreferences.Editor editor;
	LinearLayout lnEPG; 
	ImageView imEmission;
	TextView txTitre; 
	TextView txDescription; 
	TextView txHeureDebut;
	TextView txCat;
	TextView txHeureFin;
	TextView txASuivre;
	ProgressBar pgLauchChaine;
	Button btVoirProg;
	/**
	 * Row most recently clicked or selected; the async tasks and full-screen buttons read its ID
	 * and IDEPG after it is set.
	 */
	HashMap<String, Object> video=null;
	ImageButton btFullScreen;
	RecyclerView mRecyclerChaines; 
	RecyclerView.Adapter mAdapter;
	Button btPleinEcran;
	SimpleAdapter mSchedule;
	ProgressDialog pDialog;
	/**
	 * Gate for TV-box list clicks: false sends a click to the in-page preview, true opens
	 * LectureChaine; it is set true once the list has loaded and taken focus.
	 */
	boolean loadFinish;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			Bundle extras = getIntent().getExtras();
			 Pays=getIntent().getExtras().getString("pays","");
			 	Langue=getIntent().getExtras().getString("lang","") ;
				 isTvBox = false;
				 loadFinish=false;
				 TypePays  = extras != null ? extras.getString("typefilm") : "";
				 Replay=getIntent().getExtras().getString("replay","") ;
			 // Login, password, grid mode and the disconnect flag are all kept in the CLICKTV
			 // preference file.
			 preferences= getSharedPreferences("CLICKTV", Context.MODE_PRIVATE);
			editor = preferences.edit();
			// modegrille is written as true before any read below, so every later
			// getBoolean("modegrille", false) in this activity sees true unless another component
			// changes it in between.
			editor.putBoolean("modegrille", true);
			editor.commit();
			if (preferences.getBoolean("boxandroid", false)) {
				isTvBox=true;
			}
			// This assignment follows the boxandroid check, so isTvBox ends false whatever that
			// preference holds.
			isTvBox=false;
				// Layout choice: type 1 gets the film grid with search, type 2 the channel grid
				// without search, type 3 the series grid with search, and any other type the
				// channel grid with search, because modegrille is true; the TV-box and mobile
				// layouts below are reached only when modegrille is false.
				if (TypePays.equals("1"))
				{
					setContentView(R.layout.gridfilms);
					Recherche = (EditText) findViewById(R.id.edtRechChaine);
					if (TypePays.equals("1"))
					{
						Recherche.setHint("Rechercher un film");
					}
					Recherche.requestFocus();
					// Rebuilds chaines from chainessauv on each keystroke: empty text restores
					// every row, otherwise a row is kept when its NOM contains the text ignoring
					// case; for example "plus" keeps "Info Plus", since both sides are upper-cased
					// and PLUS is found in INFO PLUS.
					Recherche.addTextChangedListener(new TextWatcher() {
						
						@Override
						public void onTextChanged(CharSequence s, int arg1, int arg2, int arg3) {
						
							HashMap<String, Object>  item;
				   			if(Recherche.getText().toString().length()<=0)
				   			{
				   				chaines.clear();
				   				for(int i=0;i<chainessauv.size();i++)
				   				{
				   					item= chainessauv.get(i);
				   					chaines.add(item);
				   					
				   				}
				   			}
				   			else
				   			{
				   				chaines.clear();
				   				for(int i=0;i<chainessauv.size();i++)
				   				{
				   					item= chainessauv.get(i);
				   					if (item.get("NOM").toString().toUpperCase().contains(Recherche.getText().toString().toUpperCase()))
				   					{
				   					chaines.add(item);
				   					}
				   				}
				   				
				   			}
				   			lstChainesAdpater.notifyDataSetChanged();
						}
						
						@Override
						public void beforeTextChanged(CharSequence s, int arg1, int arg2, int arg3) {}
						
						@Override
						public void afterTextChanged(Editable arg0) {}
					});
					
					
				}
				else  if (TypePays.equals("2"))
				{
					
					setContentView(R.layout.gridchaines);
					
					
				}
				else  if (TypePays.equals("3"))
				{
					
					setContentView(R.layout.gridseries);
					Recherche = (EditText) findViewById(R.id.edtRechChaine);
					if (TypePays.equals("3"))
					{
						Recherche.setHint("Rechercher une série");
						Recherche.requestFocus();
					}
					// Same NOM filter as the film search, here over the series rows.
					Recherche.addTextChangedListener(new TextWatcher() {
						
						@Override
						public void onTextChanged(CharSequence s, int arg1, int arg2, int arg3) {
						
							HashMap<String, Object>  item;
							if(Recherche.getText().toString().length()<=0)
							{
								chaines.clear();
								for(int i=0;i<chainessauv.size();i++)
								{
									item= chainessauv.get(i);
									chaines.add(item);
									
								}
							}
							else
							{
								chaines.clear();
								for(int i=0;i<chainessauv.size();i++)
								{
									item= chainessauv.get(i);
									if ( item.get("NOM").toString().toUpperCase().contains(Recherche.getText().toString().toUpperCase()))
									{
										chaines.add(item);
									}
								}
								
							}
							
							lstChainesAdpater.notifyDataSetChanged();
						}
						
						@Override
						public void beforeTextChanged(CharSequence s, int arg1, int arg2, int arg3) {}
						
						@Override
						public void afterTextChanged(Editable arg0) {}
					});
					
					
				}
				else if (preferences.getBoolean("modegrille", false))
				{
					setContentView(R.layout.gridchaines);
					Recherche = (EditText) findViewById(R.id.edtRechChaine);
					if (TypePays.equals("1"))
					{
						Recherche.setHint("Recherche un film");
						Recherche.setVisibility(View.GONE);
					}
					// Same NOM filter as above, applied to the channel grid.
					Recherche.addTextChangedListener(new TextWatcher() {
						
						@Override
						public void onTextChanged(CharSequence s, int arg1, int arg2, int arg3) {
						
							HashMap<String, Object>  item;
				   			if(Recherche.getText().toString().length()<=0)
				   			{
				   				chaines.clear();
				   				for(int i=0;i<chainessauv.size();i++)
				   				{
				   					item= chainessauv.get(i);
				   					chaines.add(item);
				   					
				   				}
				   			}
				   			else
				   			{
				   				chaines.clear();
				   				for(int i=0;i<chainessauv.size();i++)
				   				{
				   					item= chainessauv.get(i);
				   					if (item.get("NOM").toString().toUpperCase().contains(Recherche.getText().toString().toUpperCase()))
				   					{
				   					chaines.add(item);
				   					}
				   				}
				   				
				   			}
				   			lstChainesAdpater.notifyDataSetChanged();
						}
						
						@Override
						public void beforeTextChanged(CharSequence s, int arg1, int arg2, int arg3) {}
						
						@Override
						public void afterTextChanged(Editable arg0) {}
					});
				}
				else if (isTvBox) {
					// The TV-box layout puts the channel list beside an embedded player and an EPG
					// panel; the panel's views are looked up here so the selection handler can
					// fill them.
					setContentView(R.layout.activity_newlistchaines);
					lnEPG=(LinearLayout)findViewById(R.id.lnepg);
					imEmission=(ImageView)findViewById(R.id.imEmission);
					txTitre=(TextView)findViewById(R.id.txTitre);
					txDescription=(TextView)findViewById(R.id.txDescription);
					txHeureDebut=(TextView)findViewById(R.id.txHeudeDebut);
					txCat=(TextView)findViewById(R.id.txCat);
					txHeureFin=(TextView)findViewById(R.id.txHeudeFin);
					txASuivre=(TextView)findViewById(R.id.txASuivre); 
					btVoirProg=(Button)findViewById(R.id.btProgramme);
					pgTime=(ProgressBar)findViewById(R.id.pgTime);
					Recherche = (EditText) findViewById(R.id.edtRechChaine);
					if (TypePays.equals("1"))
					{
						Recherche.setHint("Recherche un film");
						Recherche.setVisibility(View.GONE);
					}
					// Same NOM filter as above, for the TV-box list.
					Recherche.addTextChangedListener(new TextWatcher() {
						
						@Override
						public void onTextChanged(CharSequence s, int arg1, int arg2, int arg3) {
						
							HashMap<String, Object>  item;
				   			if(Recherche.getText().toString().length()<=0)
				   			{
				   				chaines.clear();
				   				for(int i=0;i<chainessauv.size();i++)
				   				{
				   					item= chainessauv.get(i);
				   					chaines.add(item);
				   					
				   				}
				   			}
				   			else
				   			{
				   				chaines.clear();
				   				for(int i=0;i<chainessauv.size();i++)
				   				{
				   					item= chainessauv.get(i);
				   					if (item.get("NOM").toString().toUpperCase().contains(Recherche.getText().toString().toUpperCase()))
				   					{
				   					chaines.add(item);
				   					}
				   				}
				   				
				   			}
				   			lstChainesAdpater.notifyDataSetChanged();
						}
						
						@Override
						public void beforeTextChanged(CharSequence s, int arg1, int arg2, int arg3) {}
						
						@Override
						public void afterTextChanged(Editable arg0) {}
					});
				}
				else
				{
					// The mobile layout gets no search box, so Recherche stays null in this mode.
					setContentView(R.layout.activity_chainemobiles);
					lnEPG=(LinearLayout)findViewById(R.id.lnepg);
					imEmission=(ImageView)findViewById(R.id.imEmission);
					txTitre=(TextView)findViewById(R.id.txTitre);
					txDescription=(TextView)findViewById(R.id.txDescription);
					txHeureDebut=(TextView)findViewById(R.id.txHeudeDebut);
					txCat=(TextView)findViewById(R.id.txCat);
					txHeureFin=(TextView)findViewById(R.id.txHeudeFin);
					txASuivre=(TextView)findViewById(R.id.txASuivre);
					btVoirProg=(Button)findViewById(R.id.btProgramme);
					pgTime=(ProgressBar)findViewById(R.id.pgTime);
				}
				// The Android ID is kept for the reconnection call in onResume.
				device_id = Settings.Secure.getString(getBaseContext().getContentResolver(), Settings.Secure.ANDROID_ID);
				 IDCat  = extras != null ? extras.getString("idcat") : "";
			
				// Grid lookup follows the layout choice: type 1 uses gridViewFilms, and the rest,
				// including type 3 while modegrille is true, use gridViewChaines.
				if (TypePays.equals("1"))
				{
					gridchaines = (GridView) findViewById(R.id.gridViewFilms);
				}
				else if (TypePays.equals("2"))
				{
					gridchaines = (GridView) findViewById(R.id.gridViewChaines);
				}
				else if (preferences.getBoolean("modegrille", false))
				{
					gridchaines = (GridView) findViewById(R.id.gridViewChaines);
				}

				else
				{
					// List modes: the TV box uses the ListView and hides its full-screen button;
					// otherwise a horizontal RecyclerView is used, with the full-screen button
					// hidden until a stream prepares.
					if (isTvBox) {
						lsChaines = (ListView) findViewById(R.id.lstChaines);
						btPleinEcran=(Button)findViewById(R.id.btPleinEcran);
						btPleinEcran.setVisibility(View.GONE);
					}
					else
					{

						mRecyclerChaines=(RecyclerView) findViewById(R.id.recyclerchaine);
						mRecyclerChaines.setHasFixedSize(true);
						LinearLayoutManager layoutManager=new LinearLayoutManager(this,LinearLayoutManager.HORIZONTAL,false);
						mRecyclerChaines.setLayoutManager(layoutManager);
						btFullScreen=(ImageButton)findViewById(R.id.btPleinEcran);
						btFullScreen.setVisibility(View.INVISIBLE);

					}
					pgLauchChaine=(ProgressBar)findViewById(R.id.pgLauchChaine);
					// Tints the loading spinner red through a multiply filter on its indeterminate
					// drawable.
					pgLauchChaine.getIndeterminateDrawable().setColorFilter(Color.RED, PorterDuff.Mode.MULTIPLY);
				}
				
				
			// The watchers above only refer to these fields, so the lists created here are the
			// ones they filter.
			chaines = new ArrayList<HashMap<String, Object>>(); 
			chainessauv=new ArrayList<HashMap<String, Object>>();
			WebService WS=new WebService();
			Video=(VideoView)findViewById(R.id.videoTV);
						// Source choice: type 3 outside replay loads series, Replay "1" asks for
						// channels with the replay argument "1", and every other case passes "0";
						// for example type 3 with Replay "1" takes the second branch, not
						// ListSeries.
						if (TypePays.equals("3") && (Replay.equals("0") || Replay.equals("")))
						{
							ListChaines= WS.ListSeries();
						}
						else if (Replay.equals("1"))
				  		{
							ListChaines= WS.ListChaines(Pays, TypePays, IDCat,"",Langue,"1") ;
				  		}
							else 
							{
								ListChaines= WS.ListChaines(Pays, TypePays, IDCat,"",Langue,"0") ;
							}
							if (ListChaines!=null)
							{
								// Each JSON entry becomes one map with keys Chaine and NOM (both
								// from CHAINE), ID, Lien, Url (logo) and Replay, plus DESCRIPTION
								// for types 1 and 3; the add calls sit inside the try, so an entry
								// whose fields fail to parse is skipped after its stack trace.
								for(int i=0;i<ListChaines.length();i++)
								{
									
									HashMap<String, Object> item=new HashMap<String, Object>(); 
								JSONObject jsonObject;
								try {
									String Logo;
									jsonObject = ListChaines.getJSONObject(i);
									item.put("Chaine",jsonObject.getString("CHAINE"));
									item.put("NOM",jsonObject.getString("CHAINE"));
									if (TypePays.equals("1") || TypePays.equals("3"))
									{
										item.put("DESCRIPTION",jsonObject.getString("DESCRIPTION"));
										// Films and series carry no replay field, so Replay is set
										// to 0 to give the Integer cast at click time a value.
										item.put("Replay",0);
										Logo= jsonObject.getString("LOGO");
									}
									else
									{
										// Channels without a REPLAY field default to 0.
										if (jsonObject.has("REPLAY"))
											item.put("Replay",jsonObject.getInt("REPLAY"));
										else {
											item.put("Replay",0);

										}
										// A relative logo path becomes absolute: the site prefix
										// is added, "./" becomes "/" and spaces become %20, so
										// "./img/my logo.png" turns into the prefix followed by
										// "/img/my%20logo.png".
										Logo="https://www.media-portal.example" +jsonObject.getString("LOGO").replace("./","/").replace(" ", "%20");
									}
									item.put("ID",jsonObject.getString("ID"));
									item.put("Lien",jsonObject.getString("LIEN"));
									// IDEPG is read only for non-film rows with a non-empty Pays,
									// so radio rows have no IDEPG key; the click handlers test
									// Pays before reading it.
									if (!TypePays.equals("1"))
										if (!Pays.equals(""))
										{
											item.put("IDEPG", jsonObject.getString("IDEPG"));
										}
									item.put("Url",Logo);
									chainessauv.add(item);
									chaines.add(item);
								} catch (JSONException e) {
									
									e.printStackTrace();
								}
								
								}
							}
							// In TV-box list mode, focus goes to the first row and loadFinish is
							// set so later clicks open the full player.
							if (isTvBox && !preferences.getBoolean("modegrille", false) && !TypePays.equals("1") && !TypePays.equals("2") ) {
								lsChaines.setSelection(0);
								lsChaines.requestFocus();
								loadFinish=true;
							}
							// Adapter wiring: types 1 and 3 get grid adapters that open the detail
							// screens, the next block handles the list modes, and types 0 and 2
							// under grid mode fall to the final else.
							if (TypePays.equals("1"))
							{
								lstChainesAdpater= new ListPaysAdapter(this, chaines,true,false,false,false);
								gridchaines.setAdapter(lstChainesAdpater);
								// The whole row map is passed as the film extra; its values are
								// Strings and Integers, so the HashMap serializes into the intent.
								gridchaines.setOnItemClickListener(new OnItemClickListener() {
									public void onItemClick(AdapterView<?> arg0, View arg1,int position, long id) {
										HashMap<String, Object> item=chaines.get(position);
										if (TypePays.equals("1"))
										{
											Intent i=new Intent(ListChaines.this,DetailFilm.class);
											i.putExtra("lien",item.get("Lien").toString());
											i.putExtra("typefilm",TypePays);
											i.putExtra("film",item);
											startActivity(i);
										}
										else 
										{
											Intent i;
											if (Replay.equals("0") || Replay.equals(""))
											{
												i=new Intent(ListChaines.this,LectureChaine.class);
												i.putExtra("REPLAY",(int)item.get("Replay"));
											}
											else {
												i=new Intent(ListChaines.this,ListDateReplay.class);
											}
											i.putExtra("lien",item.get("Lien").toString());
											if (Pays.equals(""))
											{
												i.putExtra("Radio",true);
											}
											else
											{
												i.putExtra("IDEPG",item.get("IDEPG").toString());
												i.putExtra("Radio",false);
											}
											i.putExtra("ID",item.get("ID").toString());
											i.putExtra("Pays",Pays);
											startActivity(i);
										}
										
									}
								});
							}
							else if (TypePays.equals("3"))
							{
								// The series grid uses the adapter with its last flag set; a tap
								// opens DetailSerie with the row map and its ID.
								lstChainesAdpater= new ListPaysAdapter(this, chaines,true,false,false,true);
								gridchaines.setAdapter(lstChainesAdpater);
								gridchaines.setOnItemClickListener(new OnItemClickListener() {
									public void onItemClick(AdapterView<?> arg0, View arg1,int position, long id) {
										HashMap<String, Object> item=chaines.get(position);
										if (TypePays.equals("3"))
										{
											Intent i=new Intent(ListChaines.this,DetailSerie.class);
											i.putExtra("typefilm",TypePays);
											i.putExtra("serie",item);
											i.putExtra("ID",item.get("ID").toString());
											startActivity(i);
										}
										}
									
								});
							}
							else if ((!TypePays.equals("0") && !TypePays.equals("2")) || !preferences.getBoolean("modegrille", false))
							{
								// Channel grid: a tap opens LectureChaine, radio rows (empty Pays)
								// send Radio true, and the others also pass IDEPG and the Integer
								// Replay flag.
								if (TypePays.equals("2")) {
									lstChainesAdpater = new ListPaysAdapter(this, chaines,false,false,false,false);
									gridchaines.setAdapter(lstChainesAdpater);
									gridchaines.setOnItemClickListener(new OnItemClickListener() {
										public void onItemClick(AdapterView<?> arg0, View arg1, int position, long id) {
											HashMap<String, Object> item = chaines.get(position);
											if (TypePays.equals("1")) {
												Intent i = new Intent(ListChaines.this, DetailFilm.class);
												i.putExtra("lien", item.get("Lien").toString());
												i.putExtra("typefilm", TypePays);
												i.putExtra("film", item);
												startActivity(i);
											} else {

												Intent i = new Intent(ListChaines.this, LectureChaine.class);
												i.putExtra("lien", item.get("Lien").toString());
												if (Pays.equals("")) {
													i.putExtra("Radio", true);
												} else {
													i.putExtra("IDEPG", item.get("IDEPG").toString());
													i.putExtra("REPLAY", (int) item.get("Replay"));
													i.putExtra("Radio", false);
												}
												i.putExtra("ID", item.get("ID").toString());
												i.putExtra("Pays", Pays);
												startActivity(i);
											}

										}
									});
								}




						else if (isTvBox) {
												// TV-box list: a selection previews a channel in
												// place, and a click either previews it or, once
												// loadFinish is true, opens LectureChaine.
												lstChainesAdpater = new ListPaysAdapter(this, chaines,false,true,false,false);
										lsChaines.setAdapter(lstChainesAdpater);
										lsChaines.setOnItemClickListener(new OnItemClickListener() {
										public void onItemClick(AdapterView<?> arg0, View arg1,int position, long id) {
											// After loading, the link is resolved on this thread
											// before LectureChaine starts, and only the first
											// entry of the returned array is used.
											if (loadFinish) {
												Intent i = new Intent(ListChaines.this, LectureChaine.class);
												video= chaines.get(position);
												WebService WS = new WebService();
												JSONArray Liens = WS.GetLienChaineUser(preferences.getString("loginconnect", "") , video.get("ID").toString());
												if (Liens != null) {
													JSONObject jsonObject;
													try {
														jsonObject = Liens.getJSONObject(0);
														Url =jsonObject.getString("LIEN");
													} catch (JSONException e) {

														e.printStackTrace();
													}

												}
												else
												{
													// With no result the player receives an empty link.
													Url="";
												}
												i.putExtra("lien" , Url);
												if (Pays.equals("")) {
													i.putExtra("Radio", true);
												} else {
													i.putExtra("Radio", false);
												}
												i.putExtra("ID", video.get("ID").toString());

												startActivity(i);
											}
											else
											{
												// Before loading has finished, a click previews
												// instead: the link lookup runs on the thread pool
												// and onPostExecute points the VideoView at the
												// result.
												video= chaines.get(position);
												AsyncTask<Void, Void, Void> LancerChaine = new AsyncTask<Void, Void, Void>() {
													WebService WS = new WebService();
													@Override
													protected Void doInBackground(Void... params) {

														JSONArray Liens = WS.GetLienChaineUser(preferences.getString("loginconnect", ""), video.get("ID").toString());
														if (Liens != null) {
															JSONObject jsonObject;
															try {
																jsonObject = Liens.getJSONObject(0);
																Url =jsonObject.getString("LIEN");
															} catch (JSONException e) {

																e.printStackTrace();
															}

														}
														else
														{
															Url="";
														}
														return null;
													}

													@Override
													protected void onPreExecute() {
														super.onPreExecute();
														// The spinner shows while the link lookup runs and
														// is hidden once the VideoView has its new URI.
														pgLauchChaine.setVisibility(View.VISIBLE);


													}

													@Override
													protected void onPostExecute(Void aVoid) {
														super.onPostExecute(aVoid);
														Uri uri = Uri.parse(Url);
														Video.setVideoURI(uri);
														Video.postInvalidateDelayed(100);
														Video.setVisibility(View.VISIBLE);
														pgLauchChaine.setVisibility(View.INVISIBLE);
														Video.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
															@Override
															public void onPrepared(MediaPlayer mediaPlayer) {
																if (Url != "") {
																	Video.start();
																}

															}
														});
														// Returning true marks the error as handled, so
														// VideoView shows no error dialog and the preview
														// stays idle.
														Video.setOnErrorListener(new MediaPlayer.OnErrorListener() {
															@Override
															public boolean onError(MediaPlayer mediaPlayer, int i, int i1) {

																return true;
															}
														});
													}
												};
												LancerChaine.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
											}
										}
									});

									// Moving the D-pad highlight starts a separate lookup and
									// preview task for each highlighted row, and each task writes
									// the shared Url field.
									lsChaines.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
										@Override
										public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
											video = chaines.get(position);
										AsyncTask<Void, Void, Void> LancerChaine = new AsyncTask<Void, Void, Void>() {
											WebService WS = new WebService();
											@Override
											protected Void doInBackground(Void... params) {

												JSONArray Liens = WS.GetLienChaineUser(preferences.getString("loginconnect", ""), video.get("ID").toString());
												if (Liens != null) {
													JSONObject jsonObject;
													try {
														jsonObject = Liens.getJSONObject(0);
														Url = jsonObject.getString("LIEN");
													} catch (JSONException e) {

														e.printStackTrace();
													}

												} else {
													Url = "";
												}
												return null;
											}

											@Override
											protected void onPreExecute() {
												super.onPreExecute();
												pgLauchChaine.setVisibility(View.VISIBLE);
											}

											@Override
											protected void onPostExecute(Void aVoid) {
												super.onPostExecute(aVoid);
												Uri uri = Uri.parse(Url);
												Video.setVideoURI(uri);
												Video.postInvalidateDelayed(100);
												Video.setVisibility(View.VISIBLE);
												pgLauchChaine.setVisibility(View.INVISIBLE);
												Video.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
													@Override
													public void onPrepared(MediaPlayer mediaPlayer) {
														// Once playback starts, the EPG for the row's IDEPG
														// is fetched: entry 0 fills the current-programme
														// panel and entry 1 the "A suivre" line, and the bar
														// runs to TOTALTEMPS with RESTE as its progress, so
														// TOTALTEMPS 60 and RESTE 15 fill a quarter of it.
														if (Url != "") {
															Video.start();
															String IdEPG = (String) video.get("IDEPG");
															if (IdEPG != "") {
																WebService WS = new WebService();
																JSONArray ListEPG = WS.ListEPGChaine(IdEPG, false, "");
																if (ListEPG != null) {
																	JSONObject jsonObject;
																	try {
																		jsonObject = ListEPG.getJSONObject(0);
																		JSONObject jsonObjectNext = ListEPG.getJSONObject(1);

																		lnEPG.setVisibility(View.VISIBLE);
																		txTitre.setText(jsonObject.getString("TITRE"));
																		txDescription.setText(jsonObject.getString("DESCRIPTION"));
																		txCat.setText(jsonObject.getString("CATEGORIE"));
																		txHeureDebut.setText(jsonObject.getString("HEUREDEBUT"));
																		txHeureFin.setText(jsonObject.getString("HEUREFIN"));
																		pgTime.setMax(jsonObject.getInt("TOTALTEMPS"));
																		pgTime.setProgress(jsonObject.getInt("RESTE"));
																		txASuivre.setText("A suivre : " + jsonObjectNext.getString("TITRE"));
																		btVoirProg.requestFocus();
																		btVoirProg.setOnClickListener(new View.OnClickListener() {
																			@Override
																			public void onClick(View view) {
																				Intent i = new Intent(ListChaines.this, ListProgrammeChaine.class);

																				i.putExtra("IDCHAINE", IdEPG);
																				startActivity(i);
																			}
																		});

																		// A failed icon load is ignored so the rest of the
																		// panel still shows.
																		try {
																			Picasso.with(getBaseContext()).load(jsonObject.getString("ICON")).into(imEmission);
																		} catch (Exception e) {

																		}
																		// Starts the ten-second timer that hides the EPG
																		// panel again.
																		new CloseEPGTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
																	} catch (JSONException e) {

																		e.printStackTrace();
																	}

																}
															}
														}
													}
												});
												Video.setOnErrorListener(new MediaPlayer.OnErrorListener() {
													@Override
													public boolean onError(MediaPlayer mediaPlayer, int i, int i1) {
														return true;
													}
												});
											}
										};
										LancerChaine.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
										}

								@Override
								public void onNothingSelected(AdapterView<?> adapterView)
								{

								}

								});
											// Opens LectureChaine with the last resolved Url and
											// the ID of the last chosen row, with Radio true when
											// Pays is empty.
											btPleinEcran.setOnClickListener(new View.OnClickListener() {
												@Override
												public void onClick(View view) {
													Intent i = new Intent(ListChaines.this, LectureChaine.class);
													i.putExtra("lien", Url);
													if (Pays.equals("")) {
														i.putExtra("Radio", true);
													} else {
														i.putExtra("Radio", false);
													}
													i.putExtra("ID", video.get("ID").toString());

													startActivity(i);
												}
											});
							}
		else
										{
			// Mobile list: tapping a card resolves the link in the background, plays it in the
			// embedded VideoView, shows the EPG panel and then reveals the full-screen button.
			mAdapter = new AdapterChaine(chaines, new CustomItemClickListener() {
				@Override
				public void onItemClick(View v, int position) {
					video = chaines.get(position);

					AsyncTask<Void, Void, Void> LancerChaine = new AsyncTask<Void, Void, Void>() {
						WebService WS = new WebService();
						@Override
						protected Void doInBackground(Void... params) {

							JSONArray Liens = WS.GetLienChaineUser(preferences.getString("loginconnect", ""), video.get("ID").toString());

							JSONObject jsonObject;
							try {
								jsonObject = Liens.getJSONObject(0);
								Url = jsonObject.getString("LIEN");
							} catch (JSONException e) {

								e.printStackTrace();
							}

							return null;
						}

						@Override
						protected void onPreExecute() {
							super.onPreExecute();
							pgLauchChaine.setVisibility(View.VISIBLE);
						}

						@Override
						protected void onPostExecute(Void aVoid) {
							super.onPostExecute(aVoid);
							// The full-screen button stays hidden while the new stream loads and
							// reappears only from onPrepared, after the EPG step.
							btFullScreen.setVisibility(View.INVISIBLE);
							Uri uri = Uri.parse(Url);
							Video.setVideoURI(uri);
							Video.postInvalidateDelayed(100);
							Video.setVisibility(View.VISIBLE);
							pgLauchChaine.setVisibility(View.INVISIBLE);
							Video.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
									@Override
									public void onPrepared(MediaPlayer mediaPlayer) {
										Video.start();
										String IdEPG=(String) video.get("IDEPG");
										if (IdEPG!="") {
											WebService WS=new WebService();
											JSONArray ListEPG =WS.ListEPGChaine(IdEPG,false,"");
											if(ListEPG!=null)
											{
												JSONObject jsonObject;
												try {
													jsonObject = ListEPG.getJSONObject(0);
													JSONObject jsonObjectNext = ListEPG.getJSONObject(1);

													lnEPG.setVisibility(View.VISIBLE);
													txTitre.setText(jsonObject.getString("TITRE"));
													txDescription.setText(jsonObject.getString("DESCRIPTION"));
													txCat.setText(jsonObject.getString("CATEGORIE"));
													txHeureDebut.setText(jsonObject.getString("HEUREDEBUT"));
													txHeureFin.setText(jsonObject.getString("HEUREFIN"));
													pgTime.setMax(jsonObject.getInt("TOTALTEMPS"));
													pgTime.setProgress(jsonObject.getInt("RESTE"));
													txASuivre.setText("A suivre : "+jsonObjectNext.getString("TITRE"));
													btVoirProg.requestFocus();
													btVoirProg.setOnClickListener(new View.OnClickListener() {
														@Override
														public void onClick(View view) {
															Intent i=new Intent(ListChaines.this,ListProgrammeChaine.class);

															i.putExtra("IDCHAINE",IdEPG);
															startActivity(i);
														}
													});

													try {
														Picasso.with(getBaseContext()).load(jsonObject.getString("ICON")).into(imEmission);
													}
													catch (Exception e)
													{

													}
													new CloseEPGTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
												} catch (JSONException e) {

													e.printStackTrace();
												}

											}
										}
										btFullScreen.setVisibility(View.VISIBLE);
									}
							});
							// On a playback error the button stays hidden and the error is
							// reported as handled.
							Video.setOnErrorListener(new MediaPlayer.OnErrorListener() {
								@Override
								public boolean onError(MediaPlayer mediaPlayer, int i, int i1) {
									btFullScreen.setVisibility(View.INVISIBLE);
									return true;
								}
							});
						}
					};
					LancerChaine.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				}
			});
			mRecyclerChaines.setAdapter(mAdapter);
			// Refreshes the adapter this mode uses; each mode builds only one of lstChainesAdpater
			// and mAdapter.
			if (preferences.getBoolean("modegrille", false) || TypePays.equals("2")) {
				lstChainesAdpater.notifyDataSetChanged();
			}
			else {
				if (isTvBox) {
					lstChainesAdpater.notifyDataSetChanged();
				} else {
					mAdapter.notifyDataSetChanged();
				}
			}
			// Same hand-off as the TV-box button: the current Url and the chosen row's ID go to
			// LectureChaine, with Radio true when Pays is empty.
			btFullScreen.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent i=new Intent(ListChaines.this,LectureChaine.class);
					i.putExtra("lien" , Url);
					if (Pays.equals(""))
					{
						i.putExtra("Radio",true);
					}
					else
					{
						i.putExtra("Radio",false);
					}
					i.putExtra("ID",video.get("ID").toString());

					startActivity(i);
				}
			});

		}

											}
		else
		{
			// Grid for types 0 and 2 under grid mode, with the generic channel click handler.
			lstChainesAdpater= new ListPaysAdapter(this, chaines,false,false,false,false);
			gridchaines.setAdapter(lstChainesAdpater);
			gridchaines.setOnItemClickListener(new OnItemClickListener() {
				public void onItemClick(AdapterView<?> arg0, View arg1,int position, long id) {
					HashMap<String, Object> item=chaines.get(position);
					if (TypePays.equals("1"))
					{
						Intent i=new Intent(ListChaines.this,DetailFilm.class);
						i.putExtra("lien",item.get("Lien").toString());
						i.putExtra("typefilm",TypePays);
						i.putExtra("film",item);
						startActivity(i);
					}
					else 
					{
						Intent i;
						// Radio rows and non-replay lists open the player with the Replay flag,
						// while a replay list for a country opens the date list; for example
						// Replay "1" with a non-empty Pays goes to ListDateReplay, and the same
						// with Pays "" goes to LectureChaine.
						if (Replay.equals("0") || Replay.equals("") || Pays.equals("") )
						{
							i=new Intent(ListChaines.this,LectureChaine.class);
							i.putExtra("REPLAY",(int)item.get("Replay"));
						}
						else {
							i=new Intent(ListChaines.this,ListDateReplay.class);
						}
						i.putExtra("lien",item.get("Lien").toString());
						if (Pays.equals(""))
						{
							i.putExtra("Radio",true);
						}
						else
						{
							i.putExtra("IDEPG",item.get("IDEPG").toString());
							i.putExtra("Radio",false);
						}
						i.putExtra("ID",item.get("ID").toString());
						i.putExtra("Pays",Pays);
						startActivity(i);
					}
					
				}
			});
		}

		
		
	}
	/**
	 * Reports large or xlarge screens by masking the size bits out of screenLayout and comparing
	 * them with each size bucket.
	 */
	public boolean isTablet(Context context) {
	    boolean xlarge = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE);
	    boolean large = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE);
	    return (xlarge || large);
	}

	private boolean isTabletDevice() {
	   // isLayoutSizeAtLeast is looked up by reflection on Honeycomb and later; an older release
	   // or any reflection failure counts as not a tablet.
	   if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
	        // test screen size, use reflection
	        Configuration con = getResources().getConfiguration();
	        try {
	            Method mIsLayoutSizeAtLeast = con.getClass().getMethod("isLayoutSizeAtLeast", int.class);
	            return (Boolean) mIsLayoutSizeAtLeast.invoke(con, Configuration.SCREENLAYOUT_SIZE_XLARGE);
	        } catch (Exception x) {
	            return false;
	        }
	    }
	    return false;
	}

	private boolean isPhoneDevice() {
        // True when the device declares telephony support.
        return getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
    }
	 @Override
	
	 public void onPause() 
	 {
	  super.onPause();     

	  // getRunningTasks(1) gives the top task; if its top activity belongs to another package, the
	  // session is closed on the server and the disconnect flag is stored for onResume.
	  ActivityManager am = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
	  List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
	  if (!tasks.isEmpty()) {
	    ComponentName topActivity = tasks.get(0).topActivity;
	    if (!topActivity.getPackageName().equals(this.getPackageName())) {
	    	String IdUser = preferences.getString("loginconnect", "");
	    	WebService WS = new WebService();
	    	WS.Disconnect(IdUser);
	        editor=preferences.edit(); 
	        editor.putBoolean("disconnect", true);
	        editor.commit();
	    }
	  }

	} 
	
	
	@Override
	public void onResume()   
	{
	  super.onResume();   
	  // When onPause flagged a disconnect, the stored login, password, Android ID and
	  // Login.verCode go to Connect; a statut other than 1 finishes this screen and opens Login,
	  // while statut 1 or a null answer reconnects and clears the flag.
	  if (preferences.getBoolean("disconnect", false))
	  {
			WebService WS=new WebService();
			String IdUser=preferences.getString("loginconnect","");

			JSONArray ListAuth=WS.Connect(IdUser,preferences.getString("passconnect",""),device_id,Login.verCode);
			if (ListAuth!=null)
			{
				JSONObject jsonObject = null;
				try {
					jsonObject = ListAuth.getJSONObject(0);
				} catch (JSONException e) {
					
					e.printStackTrace();
				}
				try {
					int statut=jsonObject.getInt("statut");
					if (statut != 1)
					{

						Intent i= new Intent(ListChaines.this, Login.class);
						finish();
						startActivity(i);
					}
					else
					{
						WS.Reconnect(IdUser);
						editor=preferences.edit(); 
				        editor.putBoolean("disconnect", false);
								       
				        editor.commit();
					}
				} catch (JSONException e) {
					
					e.printStackTrace();
				}
			}
			else
			{
				WS.Reconnect(IdUser);
				editor=preferences.edit(); 
		        editor.putBoolean("disconnect", false);
				       
		        editor.commit();
			}
	  } 
	}  
	/**
	 * Hides the EPG panel ten seconds after it is shown: the wait runs in the background and the
	 * hide runs on the UI thread in onPostExecute.
	 */
	private class CloseEPGTask extends AsyncTask{


		@Override
		protected Object doInBackground(Object[] arg0) {
			try {
				Thread.sleep(10000);
			} catch (InterruptedException e) {

				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPreExecute() {

			super.onPreExecute();

		}

		@Override
		protected void onPostExecute(Object o) {

			super.onPostExecute(o);
			lnEPG.setVisibility(View.GONE);
		}

	}
	/**
	 * Background variant of the onCreate load: rows are appended one at a time, and
	 * publishProgress after each one lets onProgressUpdate refresh the active adapter on the UI
	 * thread.
	 */
	private class GetListChaines extends AsyncTask<Void, Integer, Void> {

	Boolean NewMess=false;

		protected void onPreExecute() {

		super.onPreExecute();

	}

	protected void onProgressUpdate(Integer... progress) {
			super.onProgressUpdate(progress);
			if (preferences.getBoolean("modegrille", false) || TypePays.equals("2"))
				lstChainesAdpater.notifyDataSetChanged();
			else
			{
				if (isTvBox) {
					lstChainesAdpater.notifyDataSetChanged();
				}
				else
				{
					mAdapter.notifyDataSetChanged();
				}
			}

	}

	protected Void doInBackground(Void... arg0) {
			WebService WS=new WebService();
		if (TypePays.equals("3"))
		{
			ListChaines= WS.ListSeries();

		}
		else {
			// Unlike the onCreate load, the language argument is empty and the replay argument is
			// "0".
			ListChaines= WS.ListChaines(Pays, TypePays, IDCat,"","","0") ;
		}
		if (ListChaines!=null)
		{
			for(int i=0;i<ListChaines.length();i++)
			{

				HashMap<String, Object> item=new HashMap<String, Object>();
				JSONObject jsonObject;
				try {
					jsonObject = ListChaines.getJSONObject(i);
					item.put("Chaine",jsonObject.getString("CHAINE"));
					item.put("NOM",jsonObject.getString("CHAINE"));
					// Rows built here have no Replay key, and every logo gets the site prefix,
					// films and series included.
					if (TypePays.equals("1")|| TypePays.equals("3"))
					{
						item.put("DESCRIPTION",jsonObject.getString("DESCRIPTION"));
					}
					item.put("ID",jsonObject.getString("ID"));
					item.put("Lien",jsonObject.getString("LIEN"));
					if (!TypePays.equals("1"))
						if (!Pays.equals(""))
						{
							item.put("IDEPG", jsonObject.getString("IDEPG"));
						}
					item.put("Url","https://www.media-portal.example" +jsonObject.getString("LOGO").replace("./","/").replace(" ", "%20"));
					chainessauv.add(item);
					chaines.add(item);
				} catch (JSONException e) {

					e.printStackTrace();
				}
				// publishProgress also runs after a parse failure, so each entry triggers one
				// refresh.
				publishProgress(0);
			}
		}
			return null;
	}

		@Override
		protected void onPostExecute(Void aVoid)
		{
			if (isTvBox && !preferences.getBoolean("modegrille", false) && !TypePays.equals("1") && !TypePays.equals("2") )
		{
			lsChaines.setSelection(0);
			// The first row is clicked in code before loadFinish is set, so the click takes the
			// preview path and plays the first channel in the embedded player; setting loadFinish
			// first would open LectureChaine instead.
			lsChaines.performItemClick(lsChaines.getAdapter().getView(
					0,
					null,
					null),
					0,
					lsChaines.getAdapter().getItemId(0));
			lsChaines.requestFocus();
			loadFinish=true;
		}
		}
	}


}
