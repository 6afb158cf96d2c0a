/*
 * Lists the replay dates available for one channel and opens the programme list for the tapped
 * date. onCreate reads the channel ID from the intent and fetches the dates from
 * WS_GetDateReplay.php. It stores each date raw under "DateReplay" and reformatted under "Date",
 * and binds the "Date" value to each row; the click listener passes the raw value on.
 */
package renmerex.click_tv;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListDateReplay extends Activity  {

    ListView lstDate;
    TextView txAlerte;
    ImageView imPhotoChaine;
    LinearLayout lnAlerte;
    SimpleAdapter mSchedule;
    ArrayList<HashMap<String, Object>> dateReplay = null;
    String IDChaine;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getExtras() must be non-null; a missing "ID" becomes an empty string.
        IDChaine = getIntent().getExtras().getString("ID", "");
        setContentView(R.layout.activity_datereplay);
        imPhotoChaine=(ImageView) findViewById(R.id.imImage);
        final WebService ser = new WebService();
        lstDate=(ListView) findViewById(R.id.lstDate);
        dateReplay=new ArrayList<HashMap<String, Object>>();
        // The channel ID is appended to the query string as is.
        JSONArray listdate = ser.callArrayWS("WS_GetDateReplay.php","IDCHAINE="+IDChaine);
        if (listdate != null) {
            for (int i = 0; i < listdate.length(); i++) {
                SimpleDateFormat sdf2 =
                        new SimpleDateFormat("yyyyMMdd",Locale.ENGLISH);
                HashMap<String, Object> item = new HashMap<String, Object>();
                try {
                    JSONObject c= listdate.getJSONObject(i);
                    String date = (String) c.get("date");
                    item.put("DateReplay", date);
                    // The raw value must be in yyyyMMdd form and is shown as dd/MM/yyyy; if
                    // parsing fails the item keeps "DateReplay" but has no "Date", and its row
                    // shows no text.
                    Date jour = sdf2.parse(date);
                    SimpleDateFormat moisJour = new SimpleDateFormat("dd/MM/yyyy");
                    item.put("Date", moisJour.format(jour));

                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // Every entry adds one item, so list position matches array index in the click
                // listener.
                dateReplay.add(item);
            }
        }
        mSchedule = new SimpleAdapter(this, dateReplay, R.layout.lignedate,
                new String[] {"Date"}, new int[] {R.id.txDate}) {
        };

        lstDate.setAdapter(mSchedule);
        lstDate.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                HashMap<String, Object> map =dateReplay.get(position);
                Intent i = new Intent(ListDateReplay.this, ListProgrammeChaine.class);
                i.putExtra("Replay", true);
                i.putExtra("DateReplay",(String) map.get("DateReplay"));
                i.putExtra("ID",IDChaine);
                // The intent's "IDEPG" extra is forwarded under the name "IDCHAINE", defaulting to
                // an empty string.
                i.putExtra("IDCHAINE",getIntent().getExtras().getString("IDEPG", ""));
                startActivity(i);
            }
        });
    }
}
