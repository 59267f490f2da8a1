// Stand-in for the maker's configuration client (package masterclient): the maker's client is not
// on Maven Central, so this is written from the app's callers (A_MainActivity, TV_MainActivity,
// FatcatNewListView): setApplicationId(id), then getAppResponse(customer) called synchronously
// inside try/catch (Exception), its String body parsed with Gson as Configuration.
package masterclient;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

/**
 * Fetches {@code <base>/config/<customer>/control.php} and returns its body. The base comes from
 * the system property {@code masterclient.base}, read at each call, default
 * {@code http://login.vendor.example}.
 */
public class ApiClient {
    static final String BASE_PROPERTY = "masterclient.base";
    static final String DEFAULT_BASE = "http://login.vendor.example";
    private static final int TIMEOUT_MS = 30_000;

    private volatile String applicationId;

    ApiClient() {
    }

    /** Kept; the app sets it before asking for its configuration. It is not sent anywhere. */
    public void setApplicationId(String applicationId) {
        this.applicationId = applicationId;
    }

    /**
     * Blocks until the configuration body has been read. The request runs on a helper thread and
     * the caller waits for it, so a caller on the Android main thread does not trip StrictMode's
     * network-on-main-thread check. Throws on a connection failure or a non-2xx status.
     */
    public String getAppResponse(final String customer) throws Exception {
        FutureTask<String> task = new FutureTask<String>(new Callable<String>() {
            @Override
            public String call() throws IOException {
                return fetch(customer);
            }
        });
        Thread worker = new Thread(task, "masterclient");
        worker.setDaemon(true);
        worker.start();
        try {
            return task.get();
        } catch (ExecutionException e) {
            Throwable cause = e.getCause();
            if (cause instanceof Exception) {
                throw (Exception) cause;
            }
            throw e;
        }
    }

    private static String fetch(String customer) throws IOException {
        String base = System.getProperty(BASE_PROPERTY, DEFAULT_BASE);
        while (base.endsWith("/")) {
            base = base.substring(0, base.length() - 1);
        }
        String segment = URLEncoder.encode(customer == null ? "" : customer, "UTF-8").replace("+", "%20");
        URL url = new URL(base + "/config/" + segment + "/control.php");
        HttpURLConnection c = (HttpURLConnection) url.openConnection();
        c.setConnectTimeout(TIMEOUT_MS);
        c.setReadTimeout(TIMEOUT_MS);
        try {
            int code = c.getResponseCode();
            if (code < 200 || code > 299) {
                throw new IOException("HTTP " + code + " for " + url);
            }
            InputStream in = c.getInputStream();
            try {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    body.write(buffer, 0, n);
                }
                return new String(body.toByteArray(), "UTF-8");
            } finally {
                in.close();
            }
        } finally {
            c.disconnect();
        }
    }
}
