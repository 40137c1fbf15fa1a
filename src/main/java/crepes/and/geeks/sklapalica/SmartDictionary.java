package crepes.and.geeks.sklapalica;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import crepes.and.geeks.sklapalica.utils.ObjectSerializer;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import org.quinto.dawg.CompressedDAWGSet;

/**
 * Dictionary built from bundled serialized word sets and user word lists kept in
 * SharedPreferences. User words are also queued for submission online.
 */
public class SmartDictionary {
    /**
     * Preference file for words waiting to be sent online. Each category is stored as a string set
     * under the name of its OnlineSubmissionStatus constant.
     */
    private final String ONLINE_DATABASE_PREF = "online_words";

    // Filename with serialized valid words DAWG.
    private final String VALID_SER_DICT_FILENAME = "validDict.ser";
    // Filename with serialized invalid words DAWG.
    private final String INVALID_SER_DICT_FILENAME = "invalidDict.ser";
    // Preference filename that contains serialized user words ArrayList<String>.
    private final String USER_DICT_PREF = "user_dict";

    /**
     * Created only by getInstance. Later activities reuse the same instance and its loaded data.
     */
    private static SmartDictionary singleton = null;
    private CompressedDAWGSet validDAWG = null;
    private CompressedDAWGSet invalidDAWG = null;
    private ArrayList<String> validUser = null;
    private ArrayList<String> invalidUser = null;
    private AppCompatActivity activity = null;
    // One queue, with its worker threads, sends every submission.
    private RequestQueue queue = null;
    /**
     * Set only by the loader thread, and only after validDAWG loaded. Stays false if the valid
     * dictionary failed to load.
     */
    private volatile boolean loaded = false; // Dictionary loading state information.

    public enum SDictResult { VALID, UNKNOWN, INVALID };

    private SmartDictionary(AppCompatActivity activity) {
        this.activity = activity;

        // The loader thread runs after the constructor returns, so every field below may still be
        // null until isLoaded() is true.
        // !!! Start the heavy lifting task asynchronously !!!
        new Thread(new Runnable() {
            public void run() {
                long startTime = System.currentTimeMillis();
                Log.i("Dictionary", "Loading started...");
                // Read serialized dictionaries.
                validDAWG = readSerializedDAWG(activity, VALID_SER_DICT_FILENAME);
                invalidDAWG = readSerializedDAWG(activity, INVALID_SER_DICT_FILENAME);
                // Deserialize user words.
                SharedPreferences pref = activity.getSharedPreferences(USER_DICT_PREF, Context.MODE_PRIVATE);
                try {
                    // A missing key falls back to a serialized empty list, so on first run both
                    // user lists start empty.
                    validUser = (ArrayList<String>) ObjectSerializer.deserialize(
                            pref.getString("validDict", ObjectSerializer.serialize(new ArrayList<String>())) );
                    invalidUser = (ArrayList<String>) ObjectSerializer.deserialize(
                            pref.getString("invalidDict", ObjectSerializer.serialize(new ArrayList<String>())) );
                } catch( Exception e ) {
                    e.printStackTrace();
                } finally {
                    // The finally block always leaves both user lists non-null, even if
                    // deserialization threw. The add methods rely on this.
                    if( validUser == null ) {
                        validUser = new ArrayList<>();
                    }
                    if( invalidUser == null ) {
                        invalidUser = new ArrayList<>();
                    }
                }

                // Check if loading went well.
                if( validDAWG == null ) {
                    // Couldn't load validDAWG, that is a critical error.
                    throw new java.lang.AssertionError("Valid dictionary loading failed!");
                }
                // An AssertionError above ends only the loader thread, so a missing valid
                // dictionary leaves isLoaded() false. A missing invalid dictionary is tolerated
                // because check skips null sets.
                loaded = true;
                Log.i("Dictionary", "Loading finished in " + String.valueOf(System.currentTimeMillis() - startTime));
            }
        }).start();
    }

    /**
    * Helper method for changing the AppCompatActivity used by this singleton.
    * @param activity New activity.
    * @return void
    */
    public void updateCurrentActivity(AppCompatActivity activity) {
        this.activity = activity;
    }

    /**
     * Method returns instace of SmartSictionary class. The first call creates the instance and
     * starts loading the dictionaries, later calls return the same instance.
     * @param activity Activity used for 'haeavy' task of reading the files.
     * @return SmartDictionary The singleton instance.
     */
    public static SmartDictionary getInstance(AppCompatActivity activity) {
        // The argument is used only on the first call. Use updateCurrentActivity to change the
        // activity afterwards.
        if( singleton == null ) {
            singleton = new SmartDictionary(activity);
        }
        return singleton;
    }

    /**
     * Getter for info whether SmartDicitonary finished preparation.
     * @return boolean True after async task creating the dictionary finished succesfully.
     */
    public boolean isLoaded() {
        return loaded;
    }

    /**
     * Categories under which words waiting for online submission are stored.
     */
    private enum OnlineSubmissionStatus {
        VALID, INVALID,
    };

    /**
     * Saves the word in shared preferences under its category, so it can be submitted online.
     * @param word String with new word.
     * @param status Category (valid/invalid) the word is added to.
     * @return void
     */
    private void addWordForOnlineSubmission(String word, OnlineSubmissionStatus status) {
        SharedPreferences pref = activity.getSharedPreferences(ONLINE_DATABASE_PREF,
                Context.MODE_PRIVATE);

        // String case goes from status type
        String status_str = status.toString();
        // Every word will be uniquely put in corresponding category
        HashSet<String> old_words = new HashSet<String>(pref.getStringSet(status_str, new HashSet<String>()));
        // Add new word to the list.
        old_words.add(word);
        // Save editor
        SharedPreferences.Editor editor = pref.edit();
        editor.putStringSet(status_str, old_words);
        // Committed synchronously so that tryToSendWordsOnline, which runs right after, reads the
        // updated set.
        editor.commit();
    }

    /**
     * Asynchronously sends the stored words of each category to the online PHP script.
     * @return void
     */
    private void tryToSendWordsOnline() {
        // Get access to shared preferences.
        final SharedPreferences pref = activity.getSharedPreferences(ONLINE_DATABASE_PREF,
                Context.MODE_PRIVATE);
        // Check if we have already unique user key generated, otherwise generate it.

        if (pref.getString("uniqUserID", null) == null) {
            SharedPreferences.Editor editor = pref.edit();
            // Generated once, on the first send attempt, from the current time. It is reused on
            // every later submission.
            editor.putString("uniqUserID", String.valueOf(System.currentTimeMillis()));
            editor.commit();
        }

        // Get userID to send to php so it determines whose word it is, and we check if it is ok.
        final String uniqUserID = pref.getString("uniqUserID", null);
        if (uniqUserID == null) {
            // Just because we just now made sure that uniqUserID is created it cannot be null.
            throw new AssertionError("uniqUserID is null just after init.");
        }

        // Go through every category of words to be sent online.
        OnlineSubmissionStatus[] possible_status_values = OnlineSubmissionStatus.values();
        // Each category is sent as a separate POST request.
        for (OnlineSubmissionStatus status : possible_status_values) {
            final String status_str = status.toString();
            // Get all words that are in particular shared preference.
            final HashSet<String> old_word_set = (HashSet<String>)pref.getStringSet(status_str,
                    new HashSet<String>());
            // Only a category that holds words is sent.
            if (old_word_set.size() > 0) {
                // Construct string from the words.
                StringBuilder word_arr_str = new StringBuilder(old_word_set.size()*5);
                for (String s : old_word_set) {
                   word_arr_str.append(s.toLowerCase());
                   word_arr_str.append(",");
                }
                final String fword_arr = word_arr_str.toString();

                final String url = "http://studio.example/sklapalica/submit/submit.php";

                // Request a string response from the provided URL.
                if (queue == null)
                    queue = Volley.newRequestQueue(activity.getApplicationContext());
                queue.getCache().clear();
                StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                // In case of success, remove sent words from shared preference.
                                // Words added since this request was made stay for the next one.
                                HashSet<String> unsent = new HashSet<String>(pref.getStringSet(status_str, new HashSet<String>()));
                                unsent.removeAll(old_word_set);
                                SharedPreferences.Editor editor = pref.edit();
                                editor.putStringSet(status_str, unsent);
                                editor.commit();
                            }
                        }, new Response.ErrorListener() {
                    // Nothing is removed on error. The stored words are sent again the next time a
                    // word is added.
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // In case of error, words stay stored for the next attempt.
                        Log.d("Error.Response", ":" + error.toString());
                    }
                }) {
                    @Override
                    protected Map<String, String> getParams() {
                        Map<String, String> params = new HashMap<String, String>();

                        // Send uid and word to be registered.
                        params.put("uid", uniqUserID);
                        params.put("type", status_str);
                        params.put("words", fword_arr);

                        return params;
                    }
                };
                // Add the request to the RequestQueue.
                queue.add(stringRequest);
            }
        }
    }

    /**
     * Saves the valid and invalid user word lists to shared preferences.
     * @return void
     */
    public void saveUserDict(AppCompatActivity activity) {
        // The lists exist only in memory until this is called.
        SharedPreferences pref = activity.getSharedPreferences(USER_DICT_PREF, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();

        try {
            editor.putString("validDict", ObjectSerializer.serialize(validUser));
            editor.putString("invalidDict", ObjectSerializer.serialize(invalidUser));
        } catch( IOException e ) {
            e.printStackTrace();
        }
        // Commit runs even if serialization failed. Any key put before the failure is still
        // written.
        editor.commit();
    }

    /**
     ** Reads the provided serialized dictionary from app assets.
     *  @param filename Filename for dictionary.
     *  @return DAWG deserialized object of dictionary if it finished reading, else null.
     */
    private CompressedDAWGSet readSerializedDAWG(AppCompatActivity activity, String filename) {
        // Returns null on any failure, including a missing asset or a failed cast.
        CompressedDAWGSet dict = null;
        ObjectInputStream ois = null;
        try {
            InputStream is = activity.getAssets().open(filename);
            if( is != null ) {
                ois = new ObjectInputStream(is);
                dict = (CompressedDAWGSet) ois.readObject();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if( ois != null ) {
                try {
                    // Closing the ObjectInputStream also closes the asset stream beneath it.
                    ois.close();
                } catch( Exception ex ) {
                    ex.printStackTrace();
                }
            }
        }
        return dict;
    }


    /**
     * Method verifies word against the user word lists and the bundled dictionaries, the
     * invalid lists being checked first.
     * @param word Word to be verified. It contains mixed case, but anyway it is always checked
     *             in lower case.
     * @return SDictResult INVALID if an invalid list contains the word, else VALID if a valid
     * list contains it, if nothing then UNKNOWN.
     */
    public SDictResult check(String word) {
       // Lowercased because the add methods store lowercase words, e.g. "Kuća" is looked up as
       // "kuća".
       word = word.toLowerCase();

       // Null checks let check run before loading finishes, returning UNKNOWN for sources not yet
       // loaded.
       if (invalidUser != null) {
           if (invalidUser.contains(word) == true) {
               return SDictResult.INVALID;
           }
       }
       // Invalid sources are checked before valid ones, so a word present in both resolves to
       // INVALID.
       if (invalidDAWG != null) {
           if (invalidDAWG.contains(word) == true) {
               return SDictResult.INVALID;
           }
       }
       if (validUser != null) {
           if (validUser.contains(word) == true) {
               return SDictResult.VALID;
           }
       }
       if (validDAWG != null) {
           if (validDAWG.contains(word) == true) {
               return SDictResult.VALID;
           }
       }

       return SDictResult.UNKNOWN;
    }

    /**
     * Adds the word to the valid user words and queues it for online submission.
     * @param word String entry for being submitted as validated.
     * @return void
     */
    public void addValidUserWord(String word) {
        // Track the word for sending in background.
        addWordForOnlineSubmission(word, OnlineSubmissionStatus.VALID);
        // Asynchronous sending.
        tryToSendWordsOnline();

        String lowerWord = word.toLowerCase();
        // The word must be removed from the invalid list, otherwise check would keep returning
        // INVALID because invalid lists are tested first.
        if (invalidUser.contains(lowerWord)) {
            invalidUser.remove(lowerWord);
        }
        validUser.add(lowerWord);
    }

    /**
     * Adds the word to the invalid user words and queues it for online submission.
     * @param word String entry for being submitted as invalid.
     * @return void
     */
    public void addInvalidUserWord(String word) {
        // Track the word for sending in background.
        addWordForOnlineSubmission(word, OnlineSubmissionStatus.INVALID);
        // Asynchronous sending.
        tryToSendWordsOnline();

        String lowerWord = word.toLowerCase();
        // The word is removed from the valid list so that this new INVALID entry is not kept
        // alongside a stale VALID one.
        if (validUser.contains(lowerWord)) {
            validUser.remove(lowerWord);
        }
        invalidUser.add(lowerWord);
    }
}
