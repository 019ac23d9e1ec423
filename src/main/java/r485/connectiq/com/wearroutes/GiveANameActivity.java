/*
 * Collects a line of text on the watch and passes it back through the static m_UserInput field,
 * not through the result Intent, which is returned empty with RESULT_OK. A key listener copies the
 * box's text into that field on every key event and shows the OK button only while the box is
 * non-empty. The OK click copies the text once more and closes the screen with no transition
 * animation.
 */
package r485.connectiq.com.wearroutes;

import android.content.Intent;
import android.os.Bundle;
import android.support.wearable.activity.WearableActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

public class GiveANameActivity extends WearableActivity {

    /**
     * Static and shared, so it keeps its value across launches and also holds text typed before
     * the screen was dismissed without OK.
     */
    public static String m_UserInput = "";

    private Button btnOK_GiveAName;
    private EditText txtInput_GiveAName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_give_a_name);

        this.btnOK_GiveAName = this.findViewById(R.id.btnOK_GiveAName);
        this.txtInput_GiveAName = this.findViewById(R.id.txtInput_GiveAName);

        this.btnOK_GiveAName.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                GiveANameActivity.this.btnOK_GiveAName_onClick();
            }
        });

        this.txtInput_GiveAName.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                String s = GiveANameActivity.this.txtInput_GiveAName.getText().toString();

                if (s.isEmpty()) {
                    GiveANameActivity.this.btnOK_GiveAName.setVisibility(View.INVISIBLE);
                } else {
                    GiveANameActivity.this.btnOK_GiveAName.setVisibility(View.VISIBLE);
                }

                GiveANameActivity.m_UserInput = GiveANameActivity.this.txtInput_GiveAName.getText().toString();

                // Returning false leaves the key event unconsumed, so the EditText still handles
                // the key itself.
                return false;
            }
        });

    }

    private void btnOK_GiveAName_onClick() {

        // Read again at confirm time so the field holds the box's current text, whatever the key
        // listener last stored.
        GiveANameActivity.m_UserInput = this.txtInput_GiveAName.getText().toString();

        Intent r = new Intent();
        setResult(RESULT_OK, r);

        overridePendingTransition(0, 0);
        finish();

    }

}
