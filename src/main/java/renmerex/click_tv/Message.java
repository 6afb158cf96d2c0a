/*
 * Shows the text passed in the "Message" extra, as started by MainActivity's polling, and closes
 * when OK is pressed.
 */
package renmerex.click_tv;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class Message extends Activity {

    TextView txMessage;
    String idMess;
    Button btOk;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);

        // Both values come from getExtras(), so this screen expects to be started with the ID and
        // Message extras set. The ID is only kept in idMess.
        idMess = getIntent().getExtras().getString("ID");
        txMessage = (TextView) findViewById(R.id.txMessage);
        btOk = (Button) findViewById(R.id.btOk);
        txMessage.setText(getIntent().getExtras().getString("Message"));

        btOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
