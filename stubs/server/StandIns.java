// Starts and stops the stand-ins for the app's outside servers (PortalStandIn over HTTP, FtpStandIn for the
// recordings) on fixed local ports, for JUnit tests and from the command line.
// System properties: standins.http.port (8080), standins.ftp.port (2121), standins.data (stubs/data),
// standins.ftp.home (a new temporary folder). The FTP user and password come from portal.json "ftp".
package stubs.server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

public final class StandIns {
    private static PortalStandIn portal;
    private static FtpStandIn ftp;
    private static File ftpHome;

    private StandIns() {
    }

    /** Starts both stand-ins; does nothing when they already run. */
    public static synchronized void start() throws Exception {
        if (portal != null) return;
        String home = System.getProperty("standins.ftp.home");
        ftpHome = home != null ? new File(home) : Files.createTempDirectory("ftp-standin").toFile();
        JsonObject account = JsonParser.parseString(new String(Files.readAllBytes(new File(dataDir(), "portal.json").toPath()),
                StandardCharsets.UTF_8)).getAsJsonObject().getAsJsonObject("ftp");
        // the previous test JVM may still hold the ports for a moment while it exits: retry for up to 30 s
        for (int attempt = 1; ; attempt++) {
            ftp = new FtpStandIn();
            portal = new PortalStandIn(dataDir(), ftpHome);
            try {
                ftp.start(ftpPort(), account.get("user").getAsString(), account.get("password").getAsString(), ftpHome);
                try {
                    portal.start(httpPort());
                    return;
                } catch (Exception e) {
                    ftp.stop();
                    throw e;
                }
            } catch (Exception e) {
                portal = null;
                if (attempt == 30) throw e;
                Thread.sleep(1000);
            }
        }
    }

    public static synchronized void stop() {
        if (portal == null) return;
        portal.stop();
        ftp.stop();
        portal = null;
    }

    public static int httpPort() {
        return Integer.getInteger("standins.http.port", 8080);
    }

    public static int ftpPort() {
        return Integer.getInteger("standins.ftp.port", 2121);
    }

    public static File dataDir() {
        return new File(System.getProperty("standins.data", "stubs/data"));
    }

    /** The FTP user's home folder; recordings uploaded to /<userId>/<name> are found here. */
    public static File ftpHome() {
        return ftpHome;
    }

    /** "METHOD /path?query" of every HTTP request since start or the last clearRequests(). */
    public static List<String> requests() {
        return portal.requests();
    }

    public static void clearRequests() {
        portal.clearRequests();
    }

    public static void main(String[] args) throws Exception {
        start();
        Runtime.getRuntime().addShutdownHook(new Thread(StandIns::stop));
        System.out.println("Stand-ins: HTTP on 127.0.0.1:" + httpPort() + ", FTP on 127.0.0.1:" + ftpPort()
                + " (home " + ftpHome + "), data " + dataDir().getAbsolutePath() + ". Ctrl-C stops them.");
    }
}
