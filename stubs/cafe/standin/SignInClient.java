package cafe.standin;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.EditText;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the cafe's sign-in service: asks for an account id and issues access tokens that the cafe server
 * stand-in (CafeServer) resolves back to the account.
 */
public class SignInClient {
    private static final Map<String, String> ACCOUNTS = new ConcurrentHashMap<>();

    public interface Callback {
        /** null when the user cancelled. */
        void onResult(String accessToken);
    }

    public static void signIn(Activity activity, Callback callback) {
        EditText account = new EditText(activity);
        account.setHint("ID");
        new AlertDialog.Builder(activity)
                .setTitle("로그인")
                .setView(account)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    String id = account.getText().toString().trim();
                    String token = id.isEmpty() ? null : UUID.randomUUID().toString();
                    if (token != null) {
                        ACCOUNTS.put(token, id);
                        prefs(activity).edit().putString("token", token).commit();
                    }
                    callback.onResult(token);
                })
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> callback.onResult(null))
                .setOnCancelListener(dialog -> callback.onResult(null))
                .show();
    }

    public static String getAccessToken(Context context) {
        return prefs(context).getString("token", null);
    }

    public static void signOut(Context context) {
        String token = getAccessToken(context);
        if (token != null) {
            ACCOUNTS.remove(token);
        }
        prefs(context).edit().remove("token").commit();
    }

    /** The account a token was issued to, or null for an unknown or revoked token. */
    public static String accountOf(String token) {
        return token == null ? null : ACCOUNTS.get(token);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("signin", Context.MODE_PRIVATE);
    }
}
