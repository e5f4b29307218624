/*
 * Checks the client side of the HR protocol against an in-process HttpServer on a free loopback
 * port. The server records each request's path, Authorization header and body, and it always
 * answers "1". ApiClient's cached retrofit is cleared before and after each test, so each client
 * is built for that test's server. HrProtocol does the server's side, decoding the vars field and
 * encrypting replies, so the tests can check the app's builders and ciphers against it.
 */
package app.network2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.Context;

import com.fenrevan.android.mename.R;
import com.fenrevan.android.mename.stub.HrProtocol;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.util2.AesCipher;
import app.util2.AppConstants;
import app.util2.AppUtils;
import app.util2.LocalStore;
import app.util2.ParamEncoder;
import app.util2.TextCipher;
import retrofit2.Response;

/** The app's requests and replies as the HR server sees them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ApiClientTest {

    private HttpServer server;
    /**
     * The handler runs on a server thread, so it and the test both touch this map only inside
     * synchronized blocks.
     */
    private final Map<String, String> received = new HashMap<>();

    @Before
    public void startServer() throws Exception {
        // The cached instance is cleared so createRoutes does not reuse a client bound to an
        // earlier base URL.
        ApiClient.retrofit = null;
        // Port 0 asks the system for any free port, and the test reads the real port back from
        // getAddress.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            synchronized (received) {
                received.put("path", exchange.getRequestURI().getPath());
                received.put("Authorization", exchange.getRequestHeaders().getFirst("Authorization"));
                received.put("body", new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            }
            byte[] reply = "1".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        });
        server.start();
    }

    @After
    public void stopServer() {
        server.stop(0);
        ApiClient.retrofit = null;
    }

    @Test
    public void connectionCheckCarriesVarsThatTheServerReadsBack() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // built as LoginSharedKeyActivity.checkConnection builds it
        String urlParams = context.getResources().getString(R.string.language) + "&companyCode=C7&branchCode=B2"
                + "&sharedKey=S9&sourceChannel=" + AppConstants.platform + "&return=2";
        // The same request key builds the encoded params and is also passed, encoded, as the first
        // two arguments of the call.
        String key = AppUtils.getRequestKey();
        String params = AppUtils.buildParams(urlParams, key);
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/application/hrms";

        Response<String> response = ApiClient.createRoutes(context, url)
                .getConnectionCheckAPI(ParamEncoder.encode(key), ParamEncoder.encode(key), params, "C7", url)
                .execute();

        assertEquals("1", response.body());
        Map<String, String> form = new HashMap<>();
        synchronized (received) {
            assertEquals("/application/hrms/DB/Include/API-V2/connectionCheckAPI.php", received.get("path"));
            for (String pair : received.get("body").split("&")) {
                // The limit of 2 keeps any later '=' inside the value instead of splitting the
                // value again.
                String[] nameValue = pair.split("=", 2);
                form.put(nameValue[0], URLDecoder.decode(nameValue[1], StandardCharsets.UTF_8));
            }
            // The vars field can only be read back together with the Authorization header that
            // went with it.
            Map<String, String> vars = HrProtocol.readVars(received.get("Authorization"), form.get("vars"));
            assertEquals("B2", vars.get("branchCode"));
            assertEquals("S9", vars.get("sharedKey"));
        }
        assertEquals("C7", form.get("companycode"));
    }

    @Test
    public void encryptedReplyIsReadWithTheStoredSharedKeyOnly() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Stores S9 as the shared key, which is the key AesCipher.decrypt uses.
        new LocalStore(context).saveSettingsValues("B2", "C7", "S9", "http://127.0.0.1");
        String json = "{\"status\":\"1\"}";

        assertEquals(json, new AesCipher().decrypt(HrProtocol.encryptReply("S9", json), context));
        // a reply under another key, or a plain one, gives null: the callers then use the body as it is
        assertNull(new AesCipher().decrypt(HrProtocol.encryptReply("S8", json), context));
        assertNull(new AesCipher().decrypt(json, context));
    }

    @Test
    public void valueUnderTheAppKeyReadsBackAndPlainValueGivesEmpty() throws Exception {
        assertEquals("pictures/1001.png", TextCipher.decrypt(HrProtocol.textEncrypt("pictures/1001.png")));
        assertEquals("Sara2024", HrProtocol.textDecrypt(TextCipher.encrypt("Sara2024")));
        // A value that was never encrypted under the app key decrypts to the empty string instead
        // of throwing.
        assertEquals("", TextCipher.decrypt("pictures/1001.png"));
    }
}
