/*
 * Builds the account tab. Three check boxes mirror display preferences in the CLICKTV file, and
 * labels show account fields from WebService.GetCompte. One button opens the store listing and
 * another logs out. Each box writes its own key on every click through the shared editor. That
 * editor is created after the listeners are attached but before any click can arrive. Logging out
 * clears the saved credentials, starts Login and finishes the host activity.
 */
package renmerex.click_tv;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MonCompte extends Fragment{

    TextView txFinContrat, txVersion, txLogin, txDateConnexion, txEmail;
    SharedPreferences preferences;
    SharedPreferences.Editor editor;
    Button btMAJ, btDeconnect;
    CheckBox swChaines,swEPG,swBox;

    View view;
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        view = inflater.inflate(R.layout.activity_mon_compte, container, false);

        txLogin = (TextView) view.findViewById(R.id.Txlogin);
        txDateConnexion = (TextView) view.findViewById(R.id.txConnexion);
        txFinContrat = (TextView) view.findViewById(R.id.txFinContrat);
        txVersion = (TextView) view.findViewById(R.id.txVersion);
        txEmail = (TextView) view.findViewById(R.id.txEmail);
        btDeconnect = (Button) view.findViewById(R.id.btDeconnecter);
        swChaines = (CheckBox) view.findViewById(R.id.swChaines);
        swBox = (CheckBox) view.findViewById(R.id.swBox);
        swEPG = (CheckBox) view.findViewById(R.id.swEPG);
        btMAJ = (Button) view.findViewById(R.id.btMAJ);

        preferences = this.getActivity().getSharedPreferences("CLICKTV", Context.MODE_PRIVATE);
        // Defaults differ: modegrille and boxandroid are off when unset, while modeepg is on when
        // unset. This code only ever checks a box; it never unchecks one.
        if (preferences.getBoolean("modegrille", false))
            swChaines.setChecked(true);
        if (preferences.getBoolean("modeepg", true))
            swEPG.setChecked(true);
        if (preferences.getBoolean("boxandroid", false))
            swBox.setChecked(true);

        swChaines.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(swChaines.isChecked()){
                    // Each click stores the box's new checked state, and commit writes it
                    // synchronously before the handler returns.
                    editor.putBoolean("modegrille", true);
                    editor.commit();
                }
                else {
                    editor.putBoolean("modegrille", false);
                    editor.commit();
                }
            }
        });

        swEPG.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(swEPG.isChecked()){
                    editor.putBoolean("modeepg", true);
                    editor.commit();
                }
                else {
                    editor.putBoolean("modeepg", false);
                    editor.commit();
                }
            }
        });

        swBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(swBox.isChecked()){
                    editor.putBoolean("boxandroid", true);
                    editor.commit();
                }
                else {
                    editor.putBoolean("boxandroid", false);
                    editor.commit();
                }
            }
        });

        // This must be assigned before any listener above fires. It is, because clicks can only
        // arrive after onCreateView returns the view.
        editor = preferences.edit();

        // Shows Login's static version code, not a value read from the account.
        txVersion.setText("Votre version de l'application ClickTV : " + Login.verCode);

        WebService ws = new WebService();
        // Called directly inside onCreateView, so building the tab waits on it. A null result
        // leaves the labels unset. A missing field throws JSONException and stops filling at that
        // field, so labels set before it keep their values.
        JSONArray Compte = ws.GetCompte();
        if(Compte!=null){
            JSONObject ObjCompte = null;
            try {
                ObjCompte = Compte.getJSONObject(0);
                txEmail.setText(ObjCompte.getString("MAIL"));
                txLogin.setText(ObjCompte.getString("LOGIN"));
                txDateConnexion.setText(ObjCompte.getString("DATE_CONNECT"));
                txFinContrat.setText(ObjCompte.getString("DATE_LIMITE"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        btMAJ.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the store listing for this package in whichever app handles ACTION_VIEW
                // for that URI.
                Intent go_update = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=renmerex.click_tv"));
                startActivity(go_update);
            }
        });

        btDeconnect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), Login.class);
                // Clears only login, password and loginpayant. The loginconnect and passconnect
                // values and the three display keys stay saved.
                editor.putString("login", "");
                editor.putString("password", "");
                editor.putString("loginpayant", "");
                editor.commit();
                getActivity().startActivity(intent);
                getActivity().finish();
            }
        });

        return view;
    }
}
