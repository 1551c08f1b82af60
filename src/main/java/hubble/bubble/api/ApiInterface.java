/*
 * Declares the backend endpoints for Retrofit. Each method's annotations fix the HTTP method, the
 * path relative to the base URL and the name of every field or part, and Gson converts each reply
 * into the declared model or list. Form-encoded methods send @Field pairs, multipart methods send
 * @Part bodies, and three methods post an object body serialised by Gson. Every call returns an
 * RxJava 1 Observable.
 */
package hubble.bubble.api;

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

import java.util.ArrayList;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

import rx.Observable;

public interface ApiInterface {

    @FormUrlEncoded
    @POST("api/user/login")
    Observable<User> loginUser(@Field("User[phone]") String phone);

    @FormUrlEncoded
    @POST("api/user/sms-confirm")
    Observable<User> confirmSms(@Field("sms_code") String code);

    @GET("api/get-all-city")
    Observable<ArrayList<City>> getCitiesList();

    @Multipart
    @POST("api/user/register")
    Observable<User> registerUser(@Part("User[username]") RequestBody name,
                                  @Part("User[surname]") RequestBody lastName,
                                  @Part("User[email]") RequestBody email,
                                  @Part("User[phone]") RequestBody phone,
                                  @Part("User[city_id]") Integer cityId,
                                  @Part("User[bdate]") Integer birthDate,
                                  @Part MultipartBody.Part image);


    /**
     * Shares this path with getPromotion, which posts id instead of city_id and expects a single
     * promotion.
     */
    @FormUrlEncoded
    @POST("api/promotion")
    Observable<ArrayList<Promotion>> getPromotions(@Field("city_id") Integer cityId);

    @FormUrlEncoded
    @POST("api/place-promotion")
    Observable<PlacePromotionResponse> getPlacePromotions(@Field("city_id") Integer cityId);

    @FormUrlEncoded
    @POST("api/category")
    Observable<Category> getCategory(@Field("place_id") Integer placeId, @Field("type") Integer type);

    @FormUrlEncoded
    @POST("api/dishes")
    Observable<ArrayList<Dish>> getDishes(@Field("place_id") Integer placeId, @Field("type") Integer type, @Field("category_id") Integer categoryId);

    /**
     * The place id arrives twice, at top level and inside OrderTable, and with_ps goes out as the
     * text true or false.
     */
    @FormUrlEncoded
    @POST("api/order-table")
    Observable<OrderTable> createOrderTable(@Field("place_id") int placeId,
                                            @Field("OrderTable[username]") String username,
                                            @Field("OrderTable[phone]") String phone,
                                            @Field("OrderTable[place_id]") int order_place_id,
                                            @Field("OrderTable[order_time]") long date,
                                            @Field("OrderTable[comment]") String comment,
                                            @Field("OrderTable[persons_count]") int persons_count,
                                            @Field("OrderTable[with_ps]") boolean ps
                                            );

    @FormUrlEncoded
    @POST("api/like")
    Observable<Place> likePlace(@Field("type") int type, @Field("id") int id);

    /**
     * Same path as changeFCMToken, which sends only the device id and push token as form fields
     * instead of multipart parts.
     */
    @Multipart
    @POST("api/user/edit")
    Observable<User> editProfile(@Part("User[username]") RequestBody name,
                                 @Part("User[surname]") RequestBody lastName,
                                 @Part MultipartBody.Part image,
                                 @Part("User[email]") RequestBody email,
                                 @Part("User[city_id]") Integer cityId,
                                 @Part("User[sent_notification]") Integer sent,
                                 @Part("User[chat_notification]") Integer chat,
                                 @Part("User[email_notification]") Integer email_notification,
                                 @Part("User[card_number]") RequestBody cardNumber);

    @POST("api/user/get-info")
    Observable<User> getProfile(@Body Object emptyObject);

    @FormUrlEncoded
    @POST("api/user/get-purchase")
    Observable<ArrayList<Check>> getChecks(@Field("card_number") String cardNumber);

    @POST("api/hookah-type")
    Observable<ArrayList<HookahType>> getHookahTypes(@Body Object object);

    /**
     * The long type value is sent in its decimal text form.
     */
    @FormUrlEncoded
    @POST("api/get-hookah-category")
    Observable<ArrayList<Hookah>> getHookahsByType(@Field("type") long type);

    @POST("api/get-additional-services")
    Observable<ArrayList<AdditionalService>> getAdditionalServices(@Body Object empty);

    /**
     * getPlace posts to this same path with id instead of city_id, and expects one place rather
     * than a list.
     */
    @FormUrlEncoded
    @POST("api/places")
    Observable<ArrayList<Place>> getPlaces(@Field("city_id") Integer cityId);

    @FormUrlEncoded
    @POST("api/places")
    Observable<Place> getPlace(@Field("id") int id);

    /**
     * The float total is sent in its Java text form, and the order data string as given.
     */
    @FormUrlEncoded
    @POST("api/order-hookah")
    Observable<ResponseBody> sendOrderHookah(@Field("OrderHookah[total]") float total,
                                             @Field("OrderHookah[order_data]") String orderData);

    @FormUrlEncoded
    @POST("api/user/edit")
    Observable<User> changeFCMToken(@Field("User[device_id]") String deviceId, @Field("User[push_token]") String token);

    @FormUrlEncoded
    @POST("api/promotion")
    Observable<Promotion> getPromotion(@Field("id") Integer promotionId);

    /**
     * The leading slash makes Retrofit resolve this path from the host root, dropping any path
     * segment of the base URL, unlike the other paths here.
     */
    @FormUrlEncoded
    @POST("/api/feedback")
    Observable<ResponseBody> sendFeedback(@Field("Feedback[name]") String name, @Field("Feedback[email]") String email, @Field("Feedback[text]") String text);

}
