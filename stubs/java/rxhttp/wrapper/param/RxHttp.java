// Stand-in for the RxHttp library: a small request builder that sends a GET (add() writes query
// parameters) or a JSON POST (add() writes body fields) with OkHttp and hands the response body back
// as a cold Observable<String>. A relative URL is joined onto the domain fields in HttpConfig, which
// is what RxHttp's annotation processor would otherwise generate from @DefaultDomain and @Domain.
package rxhttp.wrapper.param;

import android.util.Log;

import com.velretor.www.tufangyun.utils.HttpConfig;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.functions.Cancellable;
import io.reactivex.schedulers.Schedulers;
import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class RxHttp {

    private static final String TAG = "RxHttp";
    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");
    private static final OkHttpClient CLIENT = new OkHttpClient();

    private static volatile boolean debug;

    private final String url;
    private final boolean postJson;
    private final List<String> queryParams = new ArrayList<>();
    private final JSONObject jsonBody = new JSONObject();
    private boolean useUpdateDomain;

    private RxHttp(String url, boolean postJson) {
        this.url = url;
        this.postJson = postJson;
    }

    public static RxHttp get(String url) {
        return new RxHttp(url, false);
    }

    public static RxHttp postJson(String url) {
        return new RxHttp(url, true);
    }

    /** Turns request logging on or off for every request sent from now on. */
    public static void setDebug(boolean debug) {
        RxHttp.debug = debug;
    }

    /**
     * On a GET, appends key=value (URL-encoded) to the query string; on postJson, puts the value
     * into the JSON body as given. A null value becomes an empty query value or a JSON null.
     */
    public RxHttp add(String key, Object value) {
        if (postJson) {
            try {
                jsonBody.put(key, value == null ? JSONObject.NULL : value);
            } catch (JSONException e) {
                throw new IllegalArgumentException("Cannot put " + key + " into the JSON body", e);
            }
        } else {
            String text = value == null ? "" : String.valueOf(value);
            queryParams.add(encode(key) + "=" + encode(text));
        }
        return this;
    }

    /** A relative URL then joins onto HttpConfig.update (the "UpdateProject" domain). */
    public RxHttp setDomainToUpdateProjectIfAbsent() {
        useUpdateDomain = true;
        return this;
    }

    /**
     * Each subscription sends the request on Schedulers.io() and emits the response body once. A
     * non-2xx status is reported as an IOException that names the code.
     */
    public Observable<String> asString() {
        return Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> emitter) {
                send(emitter);
            }
        }).subscribeOn(Schedulers.io());
    }

    private void send(ObservableEmitter<String> emitter) {
        try {
            Request request = buildRequest();
            log(request.method() + " " + request.url() + (postJson ? " body=" + jsonBody : ""));
            final Call call = CLIENT.newCall(request);
            emitter.setCancellable(new Cancellable() {
                @Override
                public void cancel() {
                    call.cancel();
                }
            });
            try (Response response = call.execute()) {
                ResponseBody body = response.body();
                String text = body == null ? "" : body.string();
                log(response.code() + " " + request.url() + " -> " + text);
                if (!response.isSuccessful()) {
                    throw new IOException("HTTP " + response.code() + " for " + request.url());
                }
                emitter.onNext(text);
                emitter.onComplete();
            }
        } catch (Exception e) {
            log("request failed: " + e);
            emitter.tryOnError(e);
        }
    }

    private Request buildRequest() {
        StringBuilder full = new StringBuilder(resolve(url));
        if (!queryParams.isEmpty()) {
            char last = full.charAt(full.length() - 1);
            if (full.indexOf("?") < 0) {
                full.append('?');
            } else if (last != '?' && last != '&') {
                full.append('&');
            }
            for (int i = 0; i < queryParams.size(); i++) {
                if (i > 0) {
                    full.append('&');
                }
                full.append(queryParams.get(i));
            }
        }
        Request.Builder builder = new Request.Builder().url(full.toString());
        if (postJson) {
            builder.post(RequestBody.create(jsonBody.toString(), JSON));
        } else {
            builder.get();
        }
        return builder.build();
    }

    /** Reads the domain field now, so tests can point HttpConfig at a local server. */
    private String resolve(String path) {
        String lower = path.toLowerCase();
        if (lower.startsWith("http://") || lower.startsWith("https://")) {
            return path;
        }
        String domain = useUpdateDomain ? HttpConfig.update : HttpConfig.baseUrl;
        return domain + path;
    }

    private static void log(String message) {
        if (debug) {
            Log.d(TAG, message);
        }
    }

    private static String encode(String text) {
        try {
            return URLEncoder.encode(text, "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            throw new AssertionError(e);
        }
    }
}
