// Stand-in for the account screens of the sign-in services (Google Sign-In and Facebook Login),
// which can't be had here. One plain screen asks for an e-mail and answers, as the provider would,
// with a token for that account: "<provider>:<e-mail>" (e.g. "google:ana@example.com"), which the
// backend stand-in accepts as that account. Cancelar (or back) answers RESULT_CANCELED, no token.
package standin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.minenor.app.R;

public class ContaActivity extends Activity {
    private static final String PROVEDOR = "provedor";
    private static final String TOKEN = "token";

    private String provedor;

    // provedor is "google" or "facebook".
    public static Intent intent(Context context, String provedor) {
        return new Intent(context, ContaActivity.class).putExtra(PROVEDOR, provedor);
    }

    // The token in the screen's answer, or null when it was cancelled.
    public static String token(Intent data) {
        return data == null ? null : data.getStringExtra(TOKEN);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.signin_standin);
        provedor = getIntent().getStringExtra(PROVEDOR);

        ((TextView) findViewById(R.id.tv_signin_titulo)).setText("Entrar com "
                + Character.toUpperCase(provedor.charAt(0)) + provedor.substring(1));
        final EditText etEmail = findViewById(R.id.et_signin_email);

        findViewById(R.id.bt_signin_entrar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String email = etEmail.getText().toString().trim();
                if (!email.contains("@")) {
                    etEmail.setError("Informe o e-mail");
                    return;
                }
                System.out.println("]]]>>> conta " + provedor + ": " + email);
                setResult(RESULT_OK, new Intent().putExtra(TOKEN, provedor + ":" + email));
                finish();
            }
        });
        findViewById(R.id.bt_signin_cancelar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
    }
}
