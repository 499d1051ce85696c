/*
 * Shows a screen that only inflates the activity_play layout in onCreate, with no further logic or
 * state.
 */
package norrirel.com.ccc.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import norrirel.com.ccc.R;

public class PlayActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play);
    }
}
