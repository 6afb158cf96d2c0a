/*
 * Signs the user in three ways: automatically at start with saved credentials, with the typed
 * login and password, or with a login/password pair read from a scanned QR code. Each path calls
 * WebService.Connect with the device id and the app version code, then reads statut from the first
 * object of the reply, where 1 means accepted. On success it writes the session keys loginconnect,
 * passconnect, loginpayant and disconnect to the CLICKTV preferences that other screens read. It
 * also sets the static login and password, finishes, and opens MainActivity. The registration
 * button opens the sign-up page in a browser.
 */
package renmerex.click_tv;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.kaopiz.kprogresshud.KProgressHUD;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Login extends Activity
{
		
	EditText Login;
	EditText Password;
	Button SeConnecter;
	Button Inscription;
	/**
	 * Static so other screens can read the current credentials; set from the saved values in
	 * onCreate and again on each successful login.
	 */
	public static String login;
	public static String password;
	
	/**
	 * Set from the platform ANDROID_ID in onCreate and sent with every Connect call.
	 */
	public static String device_id = "";
	/**
	 * Version code of the installed app, filled in onCreate; ListSeries reads it when it
	 * reconnects, and it stays 0 until this activity has been created in the process.
	 */
	public static int verCode;
	CheckBox MemoPass;
	SharedPreferences preferences;
	SharedPreferences.Editor editor;
	private KProgressHUD hud;
	Button QRCode;
	/**
	 * Intent action of the external barcode scanner app that scanQR launches.
	 */
	static final String ACTION_SCAN = "com.google.zxing.client.android.SCAN";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_login);
		
		preferences=getSharedPreferences("CLICKTV",MODE_PRIVATE);
		
		device_id = Settings.Secure.getString(getBaseContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        
		PackageInfo packageInfo = null;
		try {
			packageInfo = getPackageManager().getPackageInfo(
			    getPackageName(),0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// getting current version code
		verCode = packageInfo.versionCode;
		
		Login = (EditText)this.findViewById(R.id.edtLogin);
		Password = (EditText)this.findViewById(R.id.edtPassword);
		QRCode = (Button)this.findViewById(R.id.btQrCode);
		// The fields are prefilled from the login and password keys, which are written only when
		// MemoPass is checked or after a QR login.
		Login.setText(preferences.getString("login", ""));
		login = preferences.getString("login", "");
		Password.setText(preferences.getString("password", ""));
		password = preferences.getString("password", "");
		SeConnecter = (Button)this.findViewById(R.id.btConnect);
		
		Inscription = (Button)this.findViewById(R.id.btInscrire);
		
		MemoPass = (CheckBox)this.findViewById(R.id.ckIdentifiant);
		
		JSONObject json_data= null;
		
		if (!isOnline())
		{
			AlertDialog alertDialog = new AlertDialog.Builder(Login.this).create();

			alertDialog.setTitle("Connexion Internet");

	        alertDialog.setMessage("Pas de connexion internet disponible. Veuillez v\u00e9rifier vos param\u00e8tres de connexions.");
	        alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK",
        	    new DialogInterface.OnClickListener() {
        	    public void onClick(DialogInterface dialog, int which) {
        	    	dialog.dismiss();
        	    } });
	        
	        alertDialog.show();
		}
		else
		{
			WebService service = new WebService();        
			// The automatic login at start sends whatever was prefilled, so with nothing saved it
			// sends empty strings.
			JSONArray connect = service.Connect(Login.getText().toString(),Password.getText().toString(),device_id, verCode);
			if (connect!=null)
			{						
				try {
					json_data = connect.getJSONObject(0);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				
				try {
					// Only an accepted reply is handled here; a refusal or a parse error leaves
					// the user on the form with no message.
					if (json_data.getInt("statut")==1)
					{
						hud = KProgressHUD.create(Login.this)
				 				.setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
				 				.setLabel("Connexion en cours")
				 				.setDetailsLabel("Veuillez patientez")
				 				.setCancellable(true)
				 				.setAnimationSpeed(2)
				 				.setDimAmount(0.5f)
				 				.show();
	                        				
						// The login and password are remembered only when the box is checked; the
						// session keys below are written either way.
						if (MemoPass.isChecked())
						{
							editor = preferences.edit();
							editor.putString("login", Login.getText().toString());
							editor.putString("password", Password.getText().toString());
							editor.putString("loginpayant", Login.getText().toString());
							login = Login.getText().toString();
							password = Password.getText().toString();
							editor.commit();
						}
						editor = preferences.edit(); 
						editor.putString("loginconnect", Login.getText().toString());
						editor.putString("loginpayant", Login.getText().toString());
						editor.putBoolean("disconnect", false);       
						editor.putString("passconnect", Password.getText().toString());
						editor.commit();
						hud.dismiss();
						Intent Main = new Intent(Login.this, MainActivity.class);
						// Finishing before starting MainActivity removes Login from the back
						// stack, so Back from the main screen does not return here.
						finish();
						startActivity(Main);
					
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
								
				
			}
			
		}	
		
		QRCode.setOnClickListener(new View.OnClickListener(){
			 
			 @Override
			 public void onClick(View v) {
			 
					Login.this.scanQR();				
			 }
		});

		SeConnecter.setOnClickListener(new View.OnClickListener(){
		 
		 @Override
		 public void onClick(View v) {
		 
			if (!isOnline())
			{
				AlertDialog alertDialog = new AlertDialog.Builder(Login.this).create();

				alertDialog.setTitle("Connexion Internet");

		        alertDialog.setMessage("Pas de connexion internet disponible. Veuillez v\u00e9rifier vos param\u00e8tres de connexions.");
		        alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK",
	        	    new DialogInterface.OnClickListener() {
	        	    public void onClick(DialogInterface dialog, int which) {
	        	    	dialog.dismiss();
	        	    } });
		        
		        alertDialog.show();
			}
			else
			{
				WebService service = new WebService();        
				JSONArray connect = service.Connect(Login.getText().toString(),Password.getText().toString(),device_id, verCode);
				if (connect!=null)
				{					
					JSONObject json_data=null;
					try {
						json_data = connect.getJSONObject(0);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					try {
						if (json_data.getInt("statut")!=1) 
						{
							// A statut other than 1 shows the server's message through
							// Html.fromHtml, so any markup in it is rendered.
							Toast.makeText(Login.this, Html.fromHtml(json_data.getString("message")), Toast.LENGTH_LONG).show();							
						}
						else
						{
						
							hud = KProgressHUD.create(Login.this)
					 				.setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
					 				.setLabel("Connexion en cours")
					 				.setDetailsLabel("Veuillez patientez")
					 				.setCancellable(true)
					 				.setAnimationSpeed(2)
					 				.setDimAmount(0.5f)
					 				.show();
		                        
							
							// Both branches write the same session keys; the checked branch also
							// stores login and password so the form is prefilled next time.
							if (MemoPass.isChecked())
							{
								editor = preferences.edit();
								editor.putString("login", Login.getText().toString());
								editor.putString("loginconnect", Login.getText().toString());
								editor.putString("loginpayant", Login.getText().toString());
								editor.putString("passconnect", Password.getText().toString());
								login = Login.getText().toString();
								password = Password.getText().toString();
								editor.putBoolean("disconnect", false);       
								editor.putString("password", Password.getText().toString());
								editor.commit();
							}
							else
							{
								editor = preferences.edit(); 
								editor.putBoolean("disconnect", false);       
								editor.putString("loginconnect", Login.getText().toString());
								editor.putString("passconnect", Password.getText().toString());
								editor.putString("loginpayant", Login.getText().toString());
								editor.commit();
							}
							
							login = Login.getText().toString();
							password = Password.getText().toString();
							hud.dismiss();
							Intent Main = new Intent(Login.this, MainActivity.class);
							finish();
							startActivity(Main);
						
						}
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				else
				{
					// A null reply from Connect is reported to the user as wrong credentials.
					Toast.makeText(Login.this, Html.fromHtml("Login ou mot de passe incorrect."), Toast.LENGTH_LONG).show();
				}
			}	
		 }
		});
		
				
		Inscription.setOnClickListener(new View.OnClickListener(){
			 
			 @Override
			 public void onClick(View v) {
			 
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.tv-portal.example/inscription.php"));
		    	startActivity(intent);
			 }
		});
				
	}

	/**
	 * onActivityResult matches request code 0. If no app handles the scan action, a dialog offers
	 * to search the store for the scanner.
	 */
	public void scanQR() {
	 
	    try {
	 
	        Intent intent = new Intent(ACTION_SCAN);
	        intent.putExtra("SCAN_MODE", "QR_CODE_MODE");
	        startActivityForResult(intent, 0);
	 
	    } catch (ActivityNotFoundException anfe) {
	        //on catch, show the download dialog
	        showDialog(Login.this, "No Scanner Found", "Download a scanner code activity?", "Yes", "No").show();
	    }
	}
 
	/**
	 * Builds and shows a yes/no dialog. Yes opens a store search for the scanner package and
	 * ignores the case where no app can open it. No only closes the dialog.
	 */
	private static AlertDialog showDialog(final Activity act, CharSequence title, CharSequence message, CharSequence buttonYes, CharSequence buttonNo) {
	    AlertDialog.Builder downloadDialog = new AlertDialog.Builder(act);
	    downloadDialog.setTitle(title);
	    downloadDialog.setMessage(message);
	    downloadDialog.setPositiveButton(buttonYes, new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialogInterface, int i) {
	            Uri uri = Uri.parse("market://search?q=pname:" + "com.google.zxing.client.android");
	            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
	            try {
	                act.startActivity(intent);
	            } catch (ActivityNotFoundException anfe) {
	 
	            }
	        }
	    });
	    downloadDialog.setNegativeButton(buttonNo, new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialogInterface, int i) {
	        }
	    });
	    return downloadDialog.show();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
	     // Results with any other request code, and cancelled scans, are ignored.
	     if (requestCode == 0) {
	        if (resultCode == RESULT_OK) {
	           String contents = intent.getStringExtra("SCAN_RESULT");
	           String format = intent.getStringExtra("SCAN_RESULT_FORMAT");
	           
	           // the QR code holds "login/password"
	           String fullLogPass[] = contents.split("/");
	           // For "user1/pass1" the parts are user1 and pass1. "user1" or "user1/" gives one
	           // part, because split drops trailing empty strings, and is rejected. Anything after
	           // a second slash is dropped.
	           if (fullLogPass.length < 2)
	           {
	        	   Toast.makeText(Login.this, Html.fromHtml("Login ou mot de passe incorrect."), Toast.LENGTH_LONG).show();
	        	   return;
	           }
	           
	           WebService service = new WebService();        
				JSONArray connect = service.Connect(fullLogPass[0],fullLogPass[1],device_id, verCode);
				if (connect!=null)
				{					
					JSONObject json_data=null;
					try {
						json_data = connect.getJSONObject(0);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					try {
						if (json_data.getInt("statut")!=1) 
						{
							Toast.makeText(Login.this, Html.fromHtml(json_data.getString("message")), Toast.LENGTH_LONG).show();
						}
						else
						{
							// A QR login always stores the remembered credentials, whatever the
							// MemoPass box says.
							editor = preferences.edit(); 
							editor.putString("login", fullLogPass[0]);
							editor.putString("loginconnect", fullLogPass[0]);
							editor.putString("loginpayant", fullLogPass[0]);
							editor.putString("passconnect", fullLogPass[1]);
							editor.putBoolean("disconnect", false);
							editor.putString("password", fullLogPass[1]);							
							editor.commit();
							
							login = fullLogPass[0];
							password = fullLogPass[1];
							Intent Main = new Intent(Login.this, MainActivity.class);
							finish();
							startActivity(Main);
						}
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				else
				{
					Toast.makeText(Login.this, Html.fromHtml("Login ou mot de passe incorrect."), Toast.LENGTH_LONG).show();
				}
	        }
	     }
	}
	
	/**
	 * True only when an active network exists and reports itself connected; no server is
	 * contacted.
	 */
	public boolean isOnline() {
	    ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo netInfo = cm.getActiveNetworkInfo();
	    return netInfo != null && netInfo.isConnected();
	}
}
