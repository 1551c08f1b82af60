/*
 * Builds one Retrofit client on construction and wraps the endpoint interface. Each wrapper turns
 * app values into form fields or multipart parts and returns an Observable that sends its request
 * only when subscribed. Every request passes through interceptRequest, which reads the auth key,
 * phone and locale from the context at send time. An auth key saved after construction therefore
 * applies without rebuilding the client. Gson skips fields declared on RealmObject and parses
 * PlacePromotionResponse with a custom deserialiser.
 */
package hubble.bubble.api;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.text.TextUtils;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import hubble.bubble.R;
import hubble.bubble.api.deserialiser.PlaceResponseDeserialiser;
import hubble.bubble.models.AdditionalService;
import hubble.bubble.models.Category;
import hubble.bubble.models.Check;
import hubble.bubble.models.City;
import hubble.bubble.models.Dish;
import hubble.bubble.models.Hookah;
import hubble.bubble.models.HookahType;
import hubble.bubble.models.OrderTable;
import hubble.bubble.models.Place;
import hubble.bubble.models.Promotion;
import hubble.bubble.models.User;
import hubble.bubble.promotion.city.PlacePromotionResponse;
import hubble.bubble.utils.Prefs;
import hubble.bubble.utils.Utils;

import io.realm.RealmObject;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import rx.Observable;

public class ApiHelper {

    /**
     * Media type of every plain-text multipart part built by registerUser and editProfile.
     */
    public static final String TEXT_TYPE = "text/plain";
    public static final String IMAGE_TYPE = "image/jpeg";

    private ApiInterface apiInterface;


    private Interceptor interceptor = this::interceptRequest;

    /**
     * Drops only fields whose declaring class is RealmObject itself, so Realm's base-class state
     * is neither serialised nor parsed. Fields declared in model subclasses are kept.
     */
    private ExclusionStrategy strategy = new ExclusionStrategy() {
        @Override
        public boolean shouldSkipField(FieldAttributes f) {
            return f.getDeclaringClass().equals(RealmObject.class);
        }

        @Override
        public boolean shouldSkipClass(Class<?> clazz) {
            return false;
        }
    };

    /**
     * Kept for the helper's lifetime because the interceptor reads preferences and the locale
     * string from it on every request.
     */
    private Context context;

    public ApiHelper(Context context) {
        this.context = context;

        // Must run here, because every wrapper dereferences apiInterface and init is what assigns
        // it.
        init();
    }

    private void init() {

        HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor();
        // Only a debuggable build logs its requests: headers and bodies carry the auth key,
        // phone numbers and the profile.
        boolean debuggable = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        httpLoggingInterceptor.setLevel(debuggable ? HttpLoggingInterceptor.Level.BODY : HttpLoggingInterceptor.Level.NONE);

        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // Application interceptors run in the order they are added. The logger therefore sees each
        // request before interceptRequest adds its headers, and sees the response after.
        builder.addInterceptor(httpLoggingInterceptor);
        builder.connectTimeout(15, TimeUnit.SECONDS);
        builder.addInterceptor(interceptor);

        OkHttpClient client = builder.build();

        Gson gson = new GsonBuilder()
                .setExclusionStrategies(strategy)
                .registerTypeAdapter(PlacePromotionResponse.class, new PlaceResponseDeserialiser())
                .create();

        Retrofit retrofit = new Retrofit.Builder()
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .baseUrl(System.getProperty("hubble.api.url", "http://api-host.example/"))
                .addConverterFactory(GsonConverterFactory.create(gson))
                .client(client)
                .build();

        apiInterface = retrofit.create(ApiInterface.class);
    }

    /**
     * Rebuilds each outgoing request with identity and locale headers. A stored auth key that is
     * neither null nor empty goes out as auth-key; otherwise the phone headers below are sent.
     * header() replaces any header of the same name, so these values override ones the caller set.
     */
    Response interceptRequest(Interceptor.Chain chain) throws IOException {
        Request originalRequest = chain.request();

        String token = Prefs.getAuthKey(context);
        Request.Builder builder = originalRequest.newBuilder();
        if ( !TextUtils.isEmpty(token)) {
            builder.header("auth-key", token);
        } else {
            // Without an auth key the request is identified by the user's phone
            builder.header("token", Utils.MD5(Prefs.getUserPhone(context)) );
            builder.header("string", Prefs.getUserPhone(context) );
        }
        builder.header("User-Agent", "Android_Hubble");
        // Both language headers take the current_locale string resource, so they follow whichever
        // resource locale the context resolves.
        builder.header("Accept-Language", context.getString(R.string.current_locale));
        builder.header("Content-Language", context.getString(R.string.current_locale));
        Request request = builder.build();

        return chain.proceed(request);

    }

    /**
     * Builds a multipart registration in which each text part and the image part exist only for
     * non-null values. Retrofit leaves null parts out of the body, so missing values are simply
     * absent. The phone goes through Utils.getConvertedPhone, the same step loginUser applies.
     */
    public Observable<User> registerUser(User user, String avatarPath) {

        MultipartBody.Part body = null;
        RequestBody requestBodyName = null;
        RequestBody requestBodyLatName = null;
        RequestBody requestBodyEmail = null;
        RequestBody requestBodyPhone = null;


        if ( avatarPath != null ) {
            File file = new File(avatarPath);
            // The file part is labelled with the multipart form media type rather than IMAGE_TYPE.
            // Its bytes are read from the file when the request body is written.
            RequestBody requestFile = RequestBody.create(MultipartBody.FORM, file);
            body = MultipartBody.Part.createFormData("image", file.getName(), requestFile);
        }

        if ( user.getName() != null) {
            requestBodyName = RequestBody.create( MediaType.parse(TEXT_TYPE), user.getName() );
        }

        if ( user.getLastName() != null) {
            requestBodyLatName = RequestBody.create( MediaType.parse(TEXT_TYPE), user.getLastName() );
        }

        if ( user.getEmail() != null) {
            requestBodyEmail = RequestBody.create( MediaType.parse(TEXT_TYPE), user.getEmail() );
        }

        if ( user.getPhone() != null) {
            requestBodyPhone = RequestBody.create( MediaType.parse(TEXT_TYPE), Utils.getConvertedPhone(user.getPhone()) );
        }

        return apiInterface.registerUser(
                requestBodyName,
                requestBodyLatName,
                requestBodyEmail,
                requestBodyPhone,
                user.getCityId(),
                user.getBirthDate(),
                body);
    }



    /**
     * Converts the phone the same way as registration, so both requests carry one format.
     */
    public Observable<User> loginUser(String phone) {
        return apiInterface.loginUser(Utils.getConvertedPhone(phone));
    }

    public Observable<User> confirmSms(String code) {
        return apiInterface.confirmSms(code);
    }

    public Observable<ArrayList<Promotion>> getPromotions(Integer cityId) {
        return apiInterface.getPromotions(cityId);
    }

    public Observable<PlacePromotionResponse> getPlacePromotions(Integer cityId) {
        return apiInterface.getPlacePromotions(cityId);
    }

    public Observable<ArrayList<City>> getCities() {
        return apiInterface.getCitiesList();
    }

    public Observable<Category> getCategory(Integer placeId, Integer hubblePabbleCategory) {
        return apiInterface.getCategory(placeId, hubblePabbleCategory);
    }

    public Observable<ArrayList<Dish>> getDishes(Integer placeId, Integer hubblePubbleCategory, Integer categoryId) {
        return apiInterface.getDishes(placeId, hubblePubbleCategory, categoryId);
    }

    /**
     * The place id is sent twice, as the top-level place_id and as OrderTable[place_id]. The phone
     * is converted like the login phone, and the date goes out as the numeric order_time.
     */
    public Observable<OrderTable> createOrderTable(OrderTable orderTable) {
        return apiInterface.createOrderTable(
                orderTable.getPlaceId(),
                orderTable.getName(),
                Utils.getConvertedPhone(orderTable.getPhone()),
                orderTable.getPlaceId(),
                orderTable.getDate(),
                orderTable.getComment(),
                orderTable.getGuests(),
                orderTable.isNeedPlayStation()
        );
    }

    /**
     * The type field is always 0 here; only the place id varies.
     */
    public Observable<Place> likePlace(int id) {
        return apiInterface.likePlace(0, id);
    }

    /**
     * Same shape as registerUser: any null argument, text or Integer, is left out of the multipart
     * body. The card number is sent as given, and the notification flags pass straight through as
     * Integers.
     */
    public Observable<User> editProfile(String name, String latName, String path, String email, Integer cityId,
                                        Integer sentNotification, Integer chatNotification, Integer emailNotification, String cardNumber) {

        MultipartBody.Part body = null;
        RequestBody requestBodyName = null;
        RequestBody requestBodyLastName = null;
        RequestBody requestBodyEmail = null;
        RequestBody requestBodyCardNumber = null;

        if ( path != null ) {
            File file = new File(path);
            RequestBody requestFile = RequestBody.create(MultipartBody.FORM, file);
            body = MultipartBody.Part.createFormData("image", file.getName(), requestFile );
        }

        if ( name != null) {
            requestBodyName = RequestBody.create( MediaType.parse(TEXT_TYPE), name );
        }

        if ( latName != null) {
            requestBodyLastName = RequestBody.create( MediaType.parse(TEXT_TYPE), latName );
        }

        if ( email != null) {
            requestBodyEmail = RequestBody.create( MediaType.parse(TEXT_TYPE), email );
        }

        if ( cardNumber != null) {
            requestBodyCardNumber = RequestBody.create( MediaType.parse(TEXT_TYPE), cardNumber );
        }

        return apiInterface.editProfile(
                requestBodyName,
                requestBodyLastName,
                body,
                requestBodyEmail,
                cityId,
                sentNotification,
                chatNotification,
                emailNotification,
                requestBodyCardNumber
        );
    }


    /**
     * Gson serialises the empty Object as {}, and that is sent as the request body.
     */
    public Observable<User> getProfile() {
        return apiInterface.getProfile(new Object());
    }

    public Observable<ArrayList<Check>> getChecksList(String cardNumber) {
        return apiInterface.getChecks(cardNumber);
    }

    public Observable<ArrayList<HookahType>> getHookahTypes() {
        return apiInterface.getHookahTypes(new Object());
    }

    public Observable<ArrayList<Hookah>> getHookahByType(long hookahType) {
        return apiInterface.getHookahsByType(hookahType);
    }

    /*
     * Methods returns list of additional services
     * @return List of additional services
     * */
    public Observable<ArrayList<AdditionalService>> getAdditionalServices() {
        return apiInterface.getAdditionalServices(new Object());
    }


    /**
     * Shares the api/places endpoint with getPlace. A city_id field asks for a list, while an id
     * field asks for one place.
     */
    public Observable<ArrayList<Place>> getPlaces(Integer cityId) {
        return apiInterface.getPlaces(cityId);
    }

    public Observable<Place> getPlace(int placeId) {
        return apiInterface.getPlace(placeId);
    }

    /**
     * Returns the raw response body, so no model parsing is applied to the order reply.
     */
    public Observable<ResponseBody> sendOrderHookah(float totalPrice, String orderData) {
        return apiInterface.sendOrderHookah(totalPrice, orderData);
    }

    /**
     * Posts form fields to the same user edit endpoint that editProfile sends multipart parts to.
     */
    public Observable<User> changeFCMToken(String deviceId, String token) {
        return apiInterface.changeFCMToken(deviceId, token);
    }

    /**
     * Same endpoint as getPromotions, but keyed by id and parsed as a single promotion.
     */
    public Observable<Promotion> getPromotion(Integer promotionId) {
        return apiInterface.getPromotion(promotionId);
    }

    public Observable<ResponseBody> sendFeedback(String name, String email, String message) {
        return apiInterface.sendFeedback(name, email, message);
    }
}
