package server;

import be.zentevan.vtm.hetnieuws.core.data.SortHttpParamsInterceptor;

import co.selrania.android.core.data.ServerSettings;
import co.selrania.android.orm.type.ISO8601Date;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import org.junit.rules.ExternalResource;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import rx.schedulers.Schedulers;

/**
 * Runs the server stand-in on a free port for each test (or, as a class rule, for the class), points
 * the app's base URLs at it, and builds Retrofit 2 services against it as AppCoreProvider builds its
 * Retrofit instances: the client with SortHttpParamsInterceptor, its Gson, RxJava calls on the io
 * scheduler.
 */
public class ApiServerRule extends ExternalResource {
    private ApiServer server;
    private Retrofit retrofit;

    @Override
    protected void before() throws IOException {
        server = ApiServer.start(0, new File("stubs/server/data"));
        System.setProperty(ServerSettings.PROPERTY, url());
    }

    @Override
    protected void after() {
        System.clearProperty(ServerSettings.PROPERTY);
        server.stop();
    }

    public ApiServer server() {
        return server;
    }

    public String url() {
        return server.url();
    }

    public <T> T create(Class<T> service) {
        // Built on first use: a class rule starts before Robolectric has a main looper
        if (retrofit == null) {
            retrofit = new Retrofit.Builder().baseUrl(url())
                    .client(new OkHttpClient.Builder().addInterceptor(new SortHttpParamsInterceptor()).build())
                    .addCallAdapterFactory(RxJavaCallAdapterFactory.createWithScheduler(Schedulers.io()))
                    .addConverterFactory(GsonConverterFactory.create(new GsonBuilder().registerTypeAdapter(ISO8601Date.class,
                            (JsonDeserializer<ISO8601Date>) (json, type, context) -> new ISO8601Date(json.getAsString())).create()))
                    .build();
        }
        return retrofit.create(service);
    }

    /**
     * An access token that the server issues to the account.
     */
    public String token(String uid) throws IOException {
        String answer = new OkHttpClient().newCall(new Request.Builder()
                .url(url() + "user/v1/gigya/request_token?uid=" + uid).build()).execute().body().string();
        return new JsonParser().parse(answer).getAsJsonObject().get("response").getAsString();
    }
}
