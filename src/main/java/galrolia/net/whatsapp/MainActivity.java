package galrolia.net.whatsapp;

import android.support.v7.app.AppCompatActivity;

/**
 * Named by AddUser for its log tag and the intent built after a reward.
 */
public class MainActivity extends AppCompatActivity {
}
