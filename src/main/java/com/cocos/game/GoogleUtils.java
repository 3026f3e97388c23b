/*
 * Drives Google Sign-In for the game and reports the outcome to the script side. Init builds one
 * GoogleSignInClient that asks for the email and an ID token for client_id. loginGoogle launches
 * the client's sign-in screen with request code SIGN_LOGIN, and the host activity must forward its
 * onActivityResult into this class. A matching result becomes a string map, with "result" "22"
 * plus account fields on success, or "21" plus the error message on an ApiException, and the map
 * is posted to the gameLoginCallBack event through Helper.nativeToLogic. Init must run before
 * loginGoogle, getGoogleIntent or any result handling.
 */
package com.cocos.game;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

import java.util.HashMap;
import java.util.Map;

public class GoogleUtils {
    /**
     * Lazily created shared instance; getInstance builds it on first use and returns the same
     * object afterwards.
     */
    private static GoogleUtils g_Instace = null;
    private Activity m_activity = null;
    private String m_actTag = "GoogleUtils";
    /**
     * Event name under which both the success map and the failure map go to Helper.nativeToLogic.
     */
    private String m_googleLoginCallBack = "gameLoginCallBack";
    private String client_id = "";
    private GoogleSignInClient mGoogleSignInClient;
    /**
     * Request code that ties the launched sign-in screen to its result in onActivityResult.
     */
    private static final int SIGN_LOGIN = 901;

    public static GoogleUtils getInstance() {
        if (g_Instace == null) {
            g_Instace = new GoogleUtils();
        }
        return g_Instace;
    }

    public void Init(Activity activity) {
        m_activity = activity;
        client_id = "YOUR_WEB_CLIENT_ID.apps.googleusercontent.com";
        Log.d(m_actTag, "YOUR_WEB_CLIENT_ID.apps.googleusercontent.com");
        // The client is built only once, so later calls, such as the one after a successful login,
        // only replace the activity and client_id and keep the first client with its original
        // options.
        if (mGoogleSignInClient == null) {
            GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestEmail()
                    .requestIdToken(client_id)
                    .build();
            mGoogleSignInClient = GoogleSignIn.getClient(m_activity, gso);
        }
    }

    public Intent getGoogleIntent() {
        // Dereferences the client directly, so this works only after Init.
        Intent signInint = mGoogleSignInClient.getSignInIntent();
        return signInint;
    }

    public void logOutGoogle() {
        if (mGoogleSignInClient != null) {
            // Skipped when Init never ran, so logging out before setup does nothing.
            mGoogleSignInClient.signOut();
        }
    }

    public void loginGoogle() {
        Log.d(m_actTag, "进入登录");
        // The result arrives through the activity's onActivityResult, which must pass it on to
        // this class's onActivityResult.
        m_activity.startActivityForResult(getGoogleIntent(), SIGN_LOGIN);
        Log.d(m_actTag, "进入登录--2");
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        System.out.println("进入登录--结果," + requestCode);
        System.out.println("进入登录--结果--2," + resultCode);
        if (mGoogleSignInClient != null) {
            // Results for any other request code are ignored here.
            if (requestCode == SIGN_LOGIN) {
                Log.d(m_actTag, "setActivityResultGoogle");
                Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
                if (task == null) {
                    Log.d(m_actTag, "task：null");
                }
                try {
                    // getResult throws ApiException when sign-in did not succeed, which sends
                    // control to the failure branch below.
                    GoogleSignInAccount account = task.getResult(ApiException.class);
                    Log.d(m_actTag, "Id:" + account.getId() + "|Email:" + account.getEmail());
                    String userName = account.getDisplayName();
                    String fName = account.getGivenName();
                    String lName = account.getFamilyName();
                    String email = account.getEmail();
                    // "userId" receives the account id, and "token" receives the ID token requested
                    // in Init.
                    String userId = account.getId();
                    String idToken = account.getIdToken();
                    account.getPhotoUrl();
                    Map<String, String> map = new HashMap<String, String>();
                    String result = "22";
                    map.put("result", result);
                    map.put("info", "google info success");
                    map.put("userId", userId);
                    map.put("token", idToken);
                    map.put("Email", email);
                    map.put("firstName", fName);
                    map.put("lastName", lName);
                    map.put("userName", userName);

                    Helper.nativeToLogic(m_googleLoginCallBack, map);
                    Init(m_activity);
                } catch (ApiException e) {
                    e.printStackTrace();
                    Log.d(m_actTag, "ApiException:" + e.getMessage());
                    Log.e(m_actTag, "google login error:" + e.getMessage());
                    // The failure map carries only "result" and "info", so the script side gets no
                    // account fields in this case.
                    Map<String, String> map = new HashMap<String, String>();
                    String result = "21";
                    map.put("result", result);
                    map.put("info", e.getMessage());
                    Log.d(m_actTag, "error!!!!!");
                    Helper.nativeToLogic(m_googleLoginCallBack, map);
                }

            }

        }
    }
}
