/*
 * Runs HttpsService against a local HTTPS server that listens on loopback at a free port and uses
 * the Backend's SSL setup. Its one handler answers according to the mode field, and the tests
 * check the string their callback receives. request builds the parameters as the screens do,
 * starts the service and waits until the callback is called. Only the port in the URL is taken
 * from the server.
 */
package de.garsario.androidapp;

import static de.garsario.androidapp.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Random;
import java.util.concurrent.atomic.AtomicReference;
import java.util.zip.GZIPOutputStream;

import de.garsario.androidapp.HTTPS.HttpsService;
import de.garsario.androidapp.Interface.DownloadCallback;
import de.garsario.androidapp.Model.HttpsServiceParameter;
import standin.backend.Backend;

/** How the screens' requests read a server's answer: plain or gzipped, whole, broken off, or none. */
@RunWith(BackendTestRunner.class)
public class HttpsServiceTest {

    /**
     * The body of every plain answer, which the tests expect back unchanged.
     */
    private static final String JSON = "[{\"Id\":1,\"Name\":\"Milch\"}]";

    /** What the server does next: answer plain, answer gzipped but broken off, or hang up. */
    private volatile String mode;
    private HttpsServer server;
    private Activity activity;

    @Before
    public void server() throws Exception {
        // Port 0 lets the system choose a free port, which request reads back from the address.
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 10);
        server.setHttpsConfigurator(new HttpsConfigurator(Backend.ssl()));
        server.createContext("/", this::answer);
        server.start();
        // A bare Activity provides the context the service and the network lookup need.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void stop() {
        server.stop(0);
    }

    private void answer(HttpExchange ex) throws java.io.IOException {
        // Reads the request body to its end before answering.
        try (InputStream in = ex.getRequestBody()) {
            while (in.read() >= 0) ;
        }
        byte[] body = JSON.getBytes(StandardCharsets.UTF_8);
        // In cut mode, 200000 letters from a seeded random source compress poorly, so half of the
        // gzip stream ends mid-data; the declared length matches the half sent, so only the gzip
        // data is incomplete.
        if (mode.equals("cut")) {
            StringBuilder text = new StringBuilder();
            Random r = new Random(7);
            while (text.length() < 200000) text.append((char) ('a' + r.nextInt(26)));
            ByteArrayOutputStream bo = new ByteArrayOutputStream();
            try (GZIPOutputStream gz = new GZIPOutputStream(bo)) {
                gz.write(text.toString().getBytes(StandardCharsets.UTF_8));
            }
            body = Arrays.copyOf(bo.toByteArray(), bo.size() / 2);
            ex.getResponseHeaders().set("Content-Encoding", "gzip");
        }
        // In closed mode no headers or body are sent, and the exchange is only closed.
        if (!mode.equals("closed")) {
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            ex.sendResponseHeaders(200, body.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
        ex.close();
    }

    /** Sends one request as the screens do and returns what their callback is handed. */
    private String request(String endpoint, boolean post, boolean force) {
        HttpsServiceParameter p = new HttpsServiceParameter();
        // Page 1 is always sent, and post chooses the request method.
        p.Url = "https://app.marketapp.example:" + server.getAddress().getPort() + "/api/" + endpoint;
        p.PostRequestMethod = post;
        p.ParameterList.put("page", 1);
        // The callback may run on another thread, so the result is held in an AtomicReference that
        // the waiting test can read.
        AtomicReference<Object> result = new AtomicReference<>();
        new HttpsService(activity, new DownloadCallback<String>() {
            @Override
            public void updateFromDownload(String r) {
                result.set(r);
            }

            @Override
            public NetworkInfo getActiveNetworkInfo() {
                // The service asks the callback for the network state, answered here from the
                // system's ConnectivityManager.
                return ((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
            }

            @Override
            public void onProgressUpdate(int progressCode, int percentComplete) {
            }

            @Override
            public void finishDownloading() {
            }
        }, force).execute(p);
        waitFor("the answer", () -> result.get() != null);
        return result.get().toString();
    }

    @Test
    public void plainAnswersAreReadWhole() {
        mode = "plain";
        assertEquals(JSON, request("Offers", false, true));
        // The same body must come back whether the request is sent as GET or as POST.
        assertEquals(JSON, request("Offers", true, true));
    }

    @Test
    public void anAnswerThatBreaksOffCountsAsNoResponse() {
        mode = "cut";
        // A gzip stream that breaks off yields this fixed message instead of partial text.
        assertEquals("No response received.", request("Offers", false, true));
    }

    @Test
    public void anAnswerThatNeverCameIsNotKeptForTheNextRequest() {
        mode = "closed";
        // A first request that got no answer must leave nothing behind: the identical second
        // request must get the plain JSON.
        request("Stores", false, false);
        mode = "plain";
        assertEquals(JSON, request("Stores", false, false));
    }
}
