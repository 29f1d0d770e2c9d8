/*
 * Screen for creating or editing one profile record under the Realtime Database "users" node,
 * keyed by a push ID kept in SharedPreferences under "userID". In onCreate, a stored ID puts the
 * screen in edit mode: it listens to that node, shows the current values, and reveals a button
 * that plays a rewarded video ad. Earning the reward clears the preferences, signs out of
 * FirebaseAuth and closes the screen, so the next visit starts in create mode. The save button
 * creates a whole User at a fresh key when no ID is stored; otherwise it writes the non-empty
 * fields one by one. The activity receives the ad callbacks itself, forwards the lifecycle events
 * to the ad, and reloads the ad after it closes or fails to load.
 */
package galrolia.net.whatsapp;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Implements RewardedVideoAdListener so that this activity receives the ad callbacks it registers
 * on itself in onCreate.
 */
public class AddUser extends AppCompatActivity implements RewardedVideoAdListener {

    private static final String TAG = MainActivity.class.getSimpleName();
    private Button btnSave;
    private EditText inputName, inputUsername, inputAbout, countryET, imgET;
    private Spinner country;
    private TextView entryDetails;
    private DatabaseReference mUsersRef;
    // the node this screen listens to, and its listener, removed in onDestroy
    private DatabaseReference userRef;
    /**
     * Either null or paired with userRef, which onDestroy detaches.
     */
    private ValueEventListener userListener;
    private FirebaseDatabase mFirebaseInstance;

    /**
     * Assigned only by createUser, so it stays empty in an activity that has only updated;
     * toggleButton chooses the button label from it.
     */
    private String userId;

    // Used to store text value
    SharedPreferences prefs;
    ArrayList<String> arrayList;
    /**
     * Filled from the spinner through detectCountryCode, or from countryET at save time when the
     * typed-code field is visible.
     */
    private String selectedCountryCode = "";
    private Button newVerBtn;
    FirebaseAuth mAuth;
    private String full_phone_number;

    /**
     * Created in onCreate; onResume, onPause and onDestroy call it without a null check, so it
     * must exist before those run.
     */
    private RewardedVideoAd mRewardedVideoAd;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context so Calligraphy can apply its fonts to every view this activity
        // inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    public void onResume() {
        mRewardedVideoAd.resume(this);
        super.onResume();
    }

    @Override
    public void onPause() {
        mRewardedVideoAd.pause(this);
        super.onPause();
    }

    @Override
    public void onDestroy() {
        mRewardedVideoAd.destroy(this);
        // No listener exists when there was no stored ID and nothing was saved, so userRef may be
        // null and is only touched behind this check.
        if (userListener != null) {
            userRef.removeEventListener(userListener);
        }
        super.onDestroy();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_add_user);
        setTitle("إضافة مستخدم جديد");

        // The presence of "userID" in this file decides create versus edit mode here, in the save
        // handler and in updateUser.
        prefs = getSharedPreferences("galrolia.net.whatsapp", MODE_PRIVATE);
        full_phone_number = getIntent().getStringExtra("phoneNumber");

        MobileAds.initialize(getApplicationContext(), "YOUR_ADMOB_APP_ID");
        mAuth = FirebaseAuth.getInstance();

        // Use an activity context to get the rewarded video instance.
        mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(this);
        mRewardedVideoAd.setRewardedVideoAdListener(this);
        // Starts loading at once so an ad can already be ready when newVerBtn is tapped.
        loadRewardedVideoAd();

        entryDetails = findViewById(R.id.txt_user);
        inputName = findViewById(R.id.name);
        inputUsername = findViewById(R.id.username);
        inputAbout = findViewById(R.id.about);
        country = findViewById(R.id.country);
        btnSave = findViewById(R.id.btn_save);
        countryET = findViewById(R.id.countryET);
        imgET = findViewById(R.id.imgET);
        newVerBtn = findViewById(R.id.new_ver_btn);

        mFirebaseInstance = FirebaseDatabase.getInstance();

        // get reference to 'users' node
        mUsersRef = mFirebaseInstance.getReference("users");


        // The order of this list is part of the logic: position n must match case n in
        // detectCountryCode and the index-21 checks, e.g. position 16 ("مصر") maps to "+20".
        arrayList = new ArrayList<>();
        // country names shown in the spinner; the last entry lets the user type one
        arrayList.add("السعودية");
        arrayList.add("العراق");
        arrayList.add("الإمارات");
        arrayList.add("البحرين");
        arrayList.add("الجزائر");
        arrayList.add("السودان");
        arrayList.add("المغرب");
        arrayList.add("اليمن");
        arrayList.add("الأردن");
        arrayList.add("فلسطين");
        arrayList.add("قطر");
        arrayList.add("عمان");
        arrayList.add("سوريا");
        arrayList.add("الصومال");
        arrayList.add("تونس");
        arrayList.add("موريتانيا");
        arrayList.add("مصر");
        arrayList.add("ليبيا");
        arrayList.add("لبنان");
        arrayList.add("جزر القمر");
        arrayList.add("جيبوتي");
        arrayList.add("أخرى");
        //we will use adapter to populate the spinner


        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, arrayList); //selected item will look like a spinner set from XML

        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        country.setAdapter(spinnerArrayAdapter);
        country.setPrompt("الدولة");
        country.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // the last entry ("other") lets the user type the country code
                if (parent.getSelectedItemId() == 21 ){

                    countryET.setVisibility(View.VISIBLE);
                }

                if (parent.getSelectedItemId() != 21 ){

                    countryET.setVisibility(View.GONE);
                    // Leaving "other" hides the typed field again, and the code comes from the
                    // table, not from old typed text.
                    selectedCountryCode = detectCountryCode(parent.getSelectedItemId());
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Edit mode: the listener below fills entryDetails with the stored name, number and about
        // text and refreshes it on every change.
        if (prefs.getString("userID", null) != null){

            newVerBtn.setVisibility(View.VISIBLE);

            // Change value and update the UI
            userRef = mUsersRef.child(prefs.getString("userID", null));
            userListener = userRef.addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    // getValue returns null when the node is absent (for example the entry was
                    // deleted remotely); nothing is shown then.
                    User user = dataSnapshot.getValue(User.class);
                    if (user == null) {
                        Log.e(TAG, "User data is null!");
                        return;
                    }

                    entryDetails.setText("لديك حساب مسجل مسبقاً بإمكانك ملئ ما تريد تعديله فقط . \n الإسم : " + user.name + "\nالرقم : " + user.username + "\nعني : " +user.about);

                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    Toast.makeText(AddUser.this, "تعذر قراءة بيانات حسابك", Toast.LENGTH_SHORT).show();
                }
            });
        }
        else {
            newVerBtn.setVisibility(View.GONE);
        }
        newVerBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isLoaded is false while a load is still pending or after it failed; the user
                // only gets a toast then.
                if (mRewardedVideoAd.isLoaded()) {
                    mRewardedVideoAd.show();
                }
                else {
                    Toast.makeText(AddUser.this, "غير متوفر حالياً .", Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Save / update the user
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String name = inputName.getText().toString();
                String about = inputAbout.getText().toString();
                String username = inputUsername.getText().toString();
                // The stored country is the Arabic name at the selected position, not the dialling
                // code.
                String countryName = arrayList.get(country.getSelectedItemPosition());
                String imgUrl= imgET.getText().toString();

                // When "other" is shown, the typed text replaces the code picked up by the spinner
                // listener.
                if (countryET.getVisibility() == View.VISIBLE){
                    selectedCountryCode = countryET.getText().toString();
                }

                // Only the name is required; an empty username or about text still passes.
                if (name.isEmpty()) {

                    Toast.makeText(AddUser.this, "أدخل المعلومات أولا" , Toast.LENGTH_SHORT).show();
                }
                else {
                    // Preferences are read again on every click, so a second save after a create
                    // goes to updateUser because createUser has stored the new ID.
                    if (prefs.getString("userID", null) == null) {
                        createUser(name, username, about, countryName, imgUrl);
                    } else {
                        updateUser(name, username, about, countryName);

                    }

                    toggleButton();

                }


            }
        });


    }


    /**
     * Writes a complete new record. When userId is empty, push() makes a unique key on the client,
     * which is saved under "userID" so later saves and later launches edit the same node; then the
     * listener is attached.
     */
    private void createUser(String name, String username, String about, String country, String img) {
        prefs.getString("userID", null);
        if (TextUtils.isEmpty(userId)){
            userId = mUsersRef.push().getKey();
            // Saving the string
            prefs.edit().putString("userID", userId).apply();

        }

        User user = new User(name, username, about, country, img);

        // setValue replaces the whole node, including ImgURL, with this object.
        mUsersRef.child(userId).setValue(user);

        addUserChangeListener();
    }

    /**
     * User data change listener
     */
    private void addUserChangeListener() {

        // User data change listener
        userRef = mUsersRef.child(userId);
        // Fires once with the value just written and again on every later change, local or remote;
        // each call clears the inputs and relabels the save button.
        userListener = userRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                User user = dataSnapshot.getValue(User.class);


                // Check for null
                if (user == null) {
                    Log.e(TAG, "User data is null!");
                    return;
                }

                Log.e(TAG, "User data is changed!" + user.name + ", " + user.username);

                // Display newly updated name and about
                entryDetails.setText(user.name + ", "  +"إسم المستخدم : " + user.username + ", عني : " + user.about);


                // Clear edit text
                inputUsername.setText("");
                inputName.setText("");
                inputAbout.setText("");


                toggleButton();
            }

            @Override
            public void onCancelled(DatabaseError error) {
                // Failed to read value
                Log.e(TAG, "Failed to read user", error.toException());
            }
        });
    }

    /**
     * Edits the stored record field by field. An empty name, username or about text leaves that
     * stored value as it is; the image URL is never written here. Each setValue is a separate
     * write, so some fields can change while others fail. The country comes from the spinner and
     * is never empty.
     */
    private void updateUser(String name, String username, String about, String country) {
        // updating the user via child nodes
        if (!TextUtils.isEmpty(name))
            mUsersRef.child(prefs.getString("userID", null)).child("name").setValue(name);


        if (!TextUtils.isEmpty(username))
            mUsersRef.child(prefs.getString("userID", null)).child("username").setValue(username);
        if (!TextUtils.isEmpty(about))
            mUsersRef.child(prefs.getString("userID", null)).child("about").setValue(about);
        if (!TextUtils.isEmpty(country))
            mUsersRef.child(prefs.getString("userID", null)).child("country").setValue(country);
    }

    private void toggleButton() {
        // Empty userId gives the save label, otherwise the update label.
        if (TextUtils.isEmpty(userId)) {
            btnSave.setText("حفظ");
        } else {
            btnSave.setText("تحديث");
        }
    }

    /**
     * Maps a spinner position to its dialling prefix after narrowing the long ID to int; position
     * 21 and any position without a case return "".
     */
    private String detectCountryCode(long itemId) {
        String CC = "";
        switch ((int)itemId) {
            case 0:
                CC = "+966";
                break;
            case 1:
                CC = "+964";
                break;
            case 2:
                CC = "+971";
                break;
            case 3:
                CC = "+973";
                break;
            case 4:
                CC = "+213";
                break;
            case 5:
                CC = "+249";
                break;
            case 6:
                CC = "+212";
                break;
            case 7:
                CC = "+967";
                break;
            case 8:
                CC = "+962";
                break;
            case 9:
                CC = "+970";
                break;
            case 10:
                CC = "+974";
                break;
            case 11:
                CC = "+968";
                break;
            case 12:
                CC = "+963";
                break;
            case 13:
                CC = "+252";
                break;
            case 14:
                CC = "+216";
                break;
            case 15:
                CC = "+222";
                break;
            case 16:
                CC = "+20";
                break;
            case 17:
                CC = "+218";
                break;
            case 18:
                CC = "+961";
                break;
            case 19:
                CC = "+269";
                break;
            case 20:
                CC = "+253";
                break;
            case 21:
                CC = "";
                break;
        }
        return CC;
    }

    /**
     * Rewarded video ads
     */
    @Override
    public void onRewardedVideoAdLoaded() {}

    @Override
    public void onRewardedVideoAdOpened() {
        // Shown on open, start, close and leaving the app, since the ad has to finish before a new
        // number can be added.
        Toast.makeText(this, "لن يكون بإمكانك إضافة رقم جديد حتى الإنتهاء من الإعلان", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onRewardedVideoStarted() {
        Toast.makeText(this, "لن يكون بإمكانك إضافة رقم جديد حتى الإنتهاء من الإعلان", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onRewardedVideoAdClosed() {
        Toast.makeText(this, "لن يكون بإمكانك إضافة رقم جديد حتى الإنتهاء من الإعلان", Toast.LENGTH_SHORT).show();
        // a shown ad is used up; load the next one so the reset button works again
        loadRewardedVideoAd();
    }

    @Override
    public void onRewarded(RewardItem rewardItem) {
        // Removes every saved preference, including "userID", so the next launch is in create
        // mode; then the auth session is ended and this screen is closed.
        prefs.edit().clear().apply();
        mAuth.signOut();
        Intent intent = new Intent(AddUser.this, MainActivity.class);
        finish();

    }

    @Override
    public void onRewardedVideoAdLeftApplication() {
        Toast.makeText(this, "لن يكون بإمكانك إضافة رقم جديد حتى الإنتهاء من الإعلان", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int errorCode) {
        // Retries at once; every failure starts another request.
        loadRewardedVideoAd();

    }

    private void loadRewardedVideoAd() {
        // Each call starts a fresh request for the configured unit; onRewardedVideoAdLoaded or
        // onRewardedVideoAdFailedToLoad reports the result.
        mRewardedVideoAd.loadAd("YOUR_REWARDED_AD_UNIT_ID",
                new AdRequest.Builder().build());
    }

}
