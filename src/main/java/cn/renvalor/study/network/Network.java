package cn.renvalor.study.network;

import android.content.Context;
import android.content.SharedPreferences;

import cn.renvalor.study.$;
import cn.renvalor.study.TeeStudy;
import cn.renvalor.study.app.App;
import cn.renvalor.study.app.BuildConfig;
import cn.renvalor.study.event.app.AppCompanySelectedEvent;
import cn.renvalor.study.model.service3.ApiResult;
import cn.renvalor.study.model.service3.Company;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.CallAdapter;
import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * The bound server, the identity sent with every request, and the Retrofit services built on them.
 * The address and the organisation are kept in the app's "network" preferences, so a bound address
 * (AppBindServiceFragment, or a test writing KEY_SERVICE) survives restarts.
 */
public class Network {

    public static final String PREFERENCES = "network";
    public static final String KEY_SERVICE = "service";
    private static final String KEY_ORGAN = "organ";
    private static final String DEFAULT_SERVICE = "https://www.service.example";

    /**
     * Identity headers: the logged-in user, the organisation, the device, and the last location.
     */
    public static final String HEADER_USER = "X-User-Id";
    public static final String HEADER_ORGAN = "X-Organ-Id";
    public static final String HEADER_DEVICE = "X-Device-Id";
    public static final String HEADER_GPS = "X-Gps";

    public static String USER_ID;
    public static String ORGAN_ID;
    public static String UNIQUE_ID;
    public static long LOGIN_TIME;
    public static String gpsAddress;
    public static double latitude;
    public static double longitude;

    public static TeeStudyService service;
    public static TeeStudyService2 service2;
    public static TeeStudyService3 service3;
    public static TeeStudyService31 service31;
    public static TeeStudyService32 service32;
    public static TeeStudyService4 service4;

    private static final Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
    private static String serviceUrl = preferences().getString(KEY_SERVICE, DEFAULT_SERVICE);

    static {
        Company organ = loadOrgan();
        ORGAN_ID = organ == null ? null : organ.BusiOrgId;
        build();
    }

    private static SharedPreferences preferences() {
        return App.app().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public static Company loadOrgan() {
        String json = preferences().getString(KEY_ORGAN, null);
        return json == null ? null : gson.fromJson(json, Company.class);
    }

    /**
     * Only the multi-organisation build ("teach") lets the user pick and brand an organisation.
     */
    public static boolean canCustomCompany() {
        return "teach".equals(BuildConfig.FLAVOR_organ);
    }

    public static void bindOrgan(Company company) {
        preferences().edit().putString(KEY_ORGAN, gson.toJson(company)).apply();
        ORGAN_ID = company.BusiOrgId;
        $.event().post(new AppCompanySelectedEvent(company));
    }

    /**
     * Stores a new server address; an address OkHttp can't parse throws IllegalArgumentException.
     * The services use it after updateService().
     */
    public static void bindService(String url) {
        HttpUrl.get(url);
        serviceUrl = url;
        preferences().edit().putString(KEY_SERVICE, url).apply();
    }

    /**
     * The server root without a trailing slash.
     */
    public static String getServiceUrl() {
        return serviceUrl.endsWith("/") ? serviceUrl.substring(0, serviceUrl.length() - 1) : serviceUrl;
    }

    public static void updateService() {
        build();
        TeeStudy.service = service;
        TeeStudy.service2 = service2;
        TeeStudy.service3 = service3;
        TeeStudy.service31 = service31;
        TeeStudy.service32 = service32;
        TeeStudy.service4 = service4;
    }

    private static void build() {
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(chain -> {
            Request.Builder request = chain.request().newBuilder();
            header(request, HEADER_USER, USER_ID);
            header(request, HEADER_ORGAN, ORGAN_ID);
            header(request, HEADER_DEVICE, UNIQUE_ID);
            if (gpsAddress != null) {
                // "latitude,longitude,address", the address URL-encoded since headers are ASCII.
                header(request, HEADER_GPS, latitude + "," + longitude + ","
                        + URLEncoder.encode(gpsAddress, StandardCharsets.UTF_8.name()));
            }
            return chain.proceed(request.build());
        }).build();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(getServiceUrl() + "/")
                .client(client)
                .addCallAdapterFactory(new EnvelopeCallAdapterFactory())
                .addConverterFactory(new GsonConverterFactory())
                .build();
        service = retrofit.create(TeeStudyService.class);
        service2 = retrofit.create(TeeStudyService2.class);
        service3 = retrofit.create(TeeStudyService3.class);
        service31 = retrofit.create(TeeStudyService31.class);
        service32 = retrofit.create(TeeStudyService32.class);
        service4 = retrofit.create(TeeStudyService4.class);
    }

    private static void header(Request.Builder request, String name, String value) {
        if (value != null) {
            request.header(name, value);
        }
    }

    /**
     * Bodies are JSON envelopes read with the app's date format.
     */
    private static class GsonConverterFactory extends Converter.Factory {
        @Override
        public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
            TypeAdapter<?> adapter = gson.getAdapter(TypeToken.get(type));
            return body -> {
                try (ResponseBody b = body) {
                    return adapter.fromJson(b.charStream());
                }
            };
        }
    }

    /**
     * Methods that do not return a Call run synchronously (callers are background tasks). One
     * declared as an ApiResult (or a subclass) gets the whole envelope; any other type is the
     * envelope's data. Either way a result with success false throws ServerException(result), and
     * an HTTP error throws ServerException("HTTP-code...").
     */
    private static class EnvelopeCallAdapterFactory extends CallAdapter.Factory {
        @Override
        public CallAdapter<?, ?> get(Type returnType, Annotation[] annotations, Retrofit retrofit) {
            if (getRawType(returnType) == Call.class) {
                return null;
            }
            boolean envelope = ApiResult.class.isAssignableFrom(getRawType(returnType));
            Type responseType = envelope ? returnType : TypeToken.getParameterized(ApiResult.class, returnType).getType();
            return new CallAdapter<ApiResult<?>, Object>() {
                @Override
                public Type responseType() {
                    return responseType;
                }

                @Override
                public Object adapt(Call<ApiResult<?>> call) {
                    ApiResult<?> result;
                    try {
                        result = TeeStudy.requireBody(call.execute());
                    } catch (IOException e) {
                        throw new UncheckedIOException(e);
                    }
                    result.verify();
                    return envelope ? result : result.data;
                }
            };
        }
    }
}
