package co.selrania.android.medi.core.gigya.user;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import co.selrania.android.core.data.ServerSettings;
import co.selrania.android.medi.core.gigya.gson.GsonList;
import co.selrania.android.medi.core.gigya.gson.GsonListDeserializer;

import com.google.gson.GsonBuilder;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import server.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class UserApiTest {
    private ApiServer server;
    private UserMedialaanApi users;

    @Before
    public void startServer() throws IOException {
        server = ApiServer.start(0, new File("stubs/server/data"));
        // Built as UserManager.getService() builds it
        users = new Retrofit.Builder().baseUrl(server.url())
                .addConverterFactory(GsonConverterFactory.create(new GsonBuilder()
                        .registerTypeAdapter(GsonList.class, new GsonListDeserializer()).create()))
                .build().create(UserMedialaanApi.class);
    }

    @After
    public void stopServer() {
        server.stop();
        System.clearProperty(ServerSettings.PROPERTY);
    }

    @Test
    public void subprofilesAreAddedUpdatedAndDeletedForTheAccountOfTheToken() throws IOException {
        String token = token("uid-1");
        assertTrue(users.listSubprofiles("uid-1", token).execute().body().response.getList().isEmpty());

        UserMedialaanApi.SubprofilesResponse.Response master = add("uid-1", token, "{\"pincode\":\"1234\"}");
        UserMedialaanApi.SubprofilesResponse.Response child = add("uid-1", token, "{\"firstName\":\"Nora\",\"gender\":\"f\"}");
        users.updateSubprofile("uid-1", child.id, token, json("{\"firstName\":\"Noor\"}")).execute();
        users.deleteSubprofile("uid-1", master.id, token).execute();

        assertTrue(master.master);
        assertFalse(child.master);
        List<UserMedialaanApi.SubprofilesResponse.Response> profiles = users.listSubprofiles("uid-1", token).execute().body().response.getList();
        assertEquals(1, profiles.size());
        assertEquals("Noor", profiles.get(0).firstName);
        assertEquals("f", profiles.get(0).gender);
    }

    @Test
    public void subprofilesOfTheDataNeedATokenOfTheirAccount() throws IOException {
        List<UserMedialaanApi.SubprofilesResponse.Response> profiles =
                users.listSubprofiles("demo-account", token("demo-account")).execute().body().response.getList();

        assertEquals("Lotte", profiles.get(0).firstName);
        assertTrue(profiles.get(0).master);
        assertEquals("1990-04-12T00:00:00.000Z", profiles.get(0).birthDate);
        assertArrayEquals(new String[]{"kzoom"}, profiles.get(1).channels);
        assertEquals(403, users.listSubprofiles("demo-account", token("uid-2")).execute().code());
        assertEquals(401, users.listSubprofiles("demo-account", "unknown").execute().code());
    }

    @Test
    public void tiersAreMetByTheFieldsOfTheMasterSubprofile() throws IOException {
        System.setProperty(ServerSettings.PROPERTY, server.url());
        UserTierApi tiers = UserTierApi.Companion.newInstance(RuntimeEnvironment.getApplication(), null);
        String token = token("uid-3");
        add("uid-3", token, "{\"firstName\":\"Jan\"}");

        Map<String, Boolean> expected = new HashMap<>();
        expected.put("light", true);
        expected.put("medium", true);
        expected.put("full", false);
        assertEquals(expected, tiers.getUserTiers("uid-3", "accessToken=" + token, "light,medium,full").toBlocking().value().getResponse());
        expected.put("full", true);
        assertEquals(expected, tiers.getUserTiers("demo-account", "accessToken=" + token("demo-account"), "light,medium,full")
                .toBlocking().value().getResponse());
    }

    private String token(String uid) throws IOException {
        return users.requestToken("key", "vtm-sso", uid, "signature", "0").execute().body().accessToken;
    }

    private UserMedialaanApi.SubprofilesResponse.Response add(String uid, String token, String json) throws IOException {
        return users.addSubprofile(uid, token, json(json)).execute().body().response.getList().get(0);
    }

    private static RequestBody json(String json) {
        return RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
    }
}
