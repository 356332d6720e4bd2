/*
 * Sends real OkHttp requests to StandInServer on a free local port. The tests check that the sign
 * SigningInterceptor adds is accepted, and that a query changed after signing is refused.
 */
package app.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.ServerSocket;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import server.StandInServer;

/** The sign the app adds must cover the query the server receives. */
public class SigningInterceptorTest {

    private int port;

    @Before
    public void startServer() throws Exception {
        // Binding port 0 lets the system pick a free port. The socket is closed again so the
        // server can bind that port.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        StandInServer.start(port);
    }

    @After
    public void stopServer() {
        StandInServer.stop();
    }

    private String get(OkHttpClient client) throws Exception {
        HttpUrl url = HttpUrl.get("http://127.0.0.1:" + port + "/app/preRequestToVerify?telCode=44");
        return client.newCall(new Request.Builder().url(url).build()).execute().body().string();
    }

    @Test
    public void signedRequestIsAccepted() throws Exception {
        String body = get(new OkHttpClient.Builder().addInterceptor(new SigningInterceptor()).build());
        assertTrue(body, body.startsWith("{\"retcode\":0,"));
    }

    @Test
    public void requestChangedAfterSigningIsRefused() throws Exception {
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(new SigningInterceptor())
                .addNetworkInterceptor(chain -> chain.proceed(chain.request().newBuilder()
                        .url(chain.request().url().newBuilder().setQueryParameter("telCode", "1").build())
                        .build()))
                .build();
        // The server answers retcode 100001 when the sign no longer matches the query it receives.
        assertTrue(get(client).startsWith("{\"retcode\":100001,"));
    }

    @Test
    public void signIsTheHexMd5OfTheQuery() {
        // A fixed input with a known digest pins sign to lowercase hex MD5 of its argument.
        assertEquals("0cc175b9c0f1b6a831c399e269772661", SigningInterceptor.sign("a"));
    }
}
