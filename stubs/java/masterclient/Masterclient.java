// Stand-in for the maker's configuration client (package masterclient): the maker's client is not
// on Maven Central, so this is written from the app's caller (MasterMindsApp.onCreate).
package masterclient;

public final class Masterclient {
    private Masterclient() {
    }

    public static ApiClient newApiClient() {
        return new ApiClient();
    }
}
