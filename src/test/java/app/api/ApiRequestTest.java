package app.api;

import static org.junit.Assert.assertEquals;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.AppBackend;
import stubs.server.StubServer;

/** ApiRequest's four transport modes and its error paths, against the app backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ApiRequestTest {
    private static final String TOKEN = "token-1";
    private static final String MAIN = "13000000001";
    private static final String SUB = "17000000001";

    @BeforeClass
    public static void startServer() {
        StubServer.start();
    }

    @AfterClass
    public static void stopServer() {
        StubServer.stop();
    }

    @Before
    public void seed() {
        AppBackend.reset();
        AppBackend.addUser(TOKEN, MAIN, "uid-1");
        AppBackend.addSubNumber(MAIN, SUB);
    }

    @Test
    public void signedPostReachesTheBackend() throws Exception {
        JSONObject answer = new BlackListApi(TOKEN).setBlackList(MAIN, SUB, "0", "13800000000");

        assertEquals(0, answer.getInt("code"));
        assertEquals("[13800000000]", AppBackend.blacklist(SUB).toString());
    }

    @Test
    public void encryptedPostLoadsTheSubNumbers() throws Exception {
        JSONObject answer = new GetMinorsRequest().getMinors(TOKEN, "android1.0.0");

        assertEquals(0, answer.getInt("code"));
        assertEquals(MAIN, answer.getString("userMdn"));
        assertEquals(SUB, answer.getJSONArray("data").getJSONObject(0).getString("minor"));
    }

    @Test
    public void getOverHttpsReadsTheVersion() throws Exception {
        AppBackend.setVersion("7", "1.2.0", "1.1.0");

        JSONObject answer = new VersionRequest().getVersion();

        assertEquals("1.2.0", answer.getJSONObject("data").getString("versionname"));
        assertEquals("1.1.0", answer.getJSONObject("data").getString("forceversionname"));
    }

    @Test
    public void plainPostSendsTheCrash() throws Exception {
        Map<String, String> infos = new HashMap<>();
        infos.put("versionName", "1.0.0");

        JSONObject answer = new CrashReporter().reportCrash("main", "boom", "trace", MAIN, infos);

        assertEquals(0, answer.getInt("code"));
        assertEquals("boom", AppBackend.crashReports().get(0).getString("message"));
    }

    @Test
    public void outerCodeOtherThanZeroIsAServerError() throws Exception {
        // postEncrypted carries no validmsg, which the signed endpoints require.
        JSONObject request = new JSONObject().put("userMdn", MAIN).put("subMdn", SUB);

        JSONObject answer = ApiRequest.postEncrypted(new URL(new BlackListRequest(TOKEN).url), "POST", request, 2000, 60000);

        assertEquals(ApiRequest.serverErrorCode, answer.getInt("code"));
    }

    @Test
    public void non200AnswerIsAResponseError() throws Exception {
        JSONObject answer = ApiRequest.postSigned(new URL("https://api.example/service/encrypt/noSuchPath.do"),
                "POST", MAIN, TOKEN, new JSONObject(), 2000, 60000);

        assertEquals(ApiRequest.responseErrorCode, answer.getInt("code"));
    }

    @Test
    public void errorAnswerWithoutBodyIsAResponseError() throws Exception {
        // app.example answers 404 with no body to anything but its image.
        URL page = new URL("https://app.example/none");

        assertEquals(ApiRequest.responseErrorCode, ApiRequest.postPlain(page, new JSONObject(), 2000, 60000).getInt("code"));
        assertEquals(ApiRequest.responseErrorCode, ApiRequest.getEncrypted(page, 2000, 60000).getInt("code"));
    }
}
