/*
 * Declares the server's HTTP API as a Retrofit 1 interface, whose implementation Retrofit builds
 * at run time. Each method returns void and reports its outcome asynchronously through the
 * Callback passed last. Every POST is form-url-encoded, and every call except getAPIKey sends the
 * API key as a form field named X-API-KEY, not as a header. Most calls also send user_id. Calls
 * typed Callback<Response> hand back the raw response for the caller to read. The list and
 * TransportDamageDetails callbacks get a body already converted by the adapter's converter.
 */
package com.melnemex.rest;

import com.melnemex.model.Damage;
import com.melnemex.model.DeliveryNote;
import com.melnemex.model.TransportDamageDetails;

import java.util.ArrayList;

import retrofit.Callback;
import retrofit.client.Response;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.POST;

public interface CommonService {

    /**
     * This is the only call that sends neither X-API-KEY nor user_id. It is a parameterless GET
     * under /api/key, and its raw Response is not parsed here.
     */
    @GET("/api/key/index")
    void getAPIKey(Callback<Response> cb);

    /**
     * Username and password go as plain form fields in the request body. The Response comes back
     * raw, so any user id in it has to be read out by the caller.
     */
    @FormUrlEncoded
    @POST("/api/userapi/userlogin")
    void login(@Field("X-API-KEY") String apiKey,
               @Field("username") String userName,
               @Field("password") String password,
               Callback<Response> cb);

    /**
     * The body is converted into a list of DeliveryNote. deliverynotesdatabase posts the same
     * three fields to another path and expects the same type.
     */
    @FormUrlEncoded
    @POST("/api/userapi/deliverynotes")
    void deliverynote(@Field("X-API-KEY") String apiKey,
                      @Field("user_id") String userId,
                      @Field("delivery_notes_nr") String deliveryNo,
                      Callback<ArrayList<DeliveryNote>> cb);

    /**
     * Package is fully qualified because an unqualified Package would resolve to
     * java.lang.Package, which every Java file imports implicitly.
     */
    @FormUrlEncoded
    @POST("/api/userapi/packaginglist")
    void getPackagingList(@Field("X-API-KEY") String apiKey,
                          @Field("user_id") String userId,
                          @Field("serial_number") String serialNumber,
                          @Field("product_id") String productId,
                          Callback<ArrayList<com.melnemex.model.Package>> cb);

    /**
     * changeEmail, changePhone and changePassword share one shape: key, user_id and a single new
     * value, each answered with a raw Response.
     */
    @FormUrlEncoded
    @POST("/api/userapi/updateemail")
    void changeEmail(@Field("X-API-KEY") String apiKey,
                     @Field("user_id") String userId,
                     @Field("email") String email,
                     Callback<Response> cb);

    @FormUrlEncoded
    @POST("/api/userapi/updatephone")
    void changePhone(@Field("X-API-KEY") String apiKey,
                     @Field("user_id") String userId,
                     @Field("phone") String phone,
                     Callback<Response> cb);

    @FormUrlEncoded
    @POST("/api/userapi/updatepassword")
    void changePassword(@Field("X-API-KEY") String apiKey,
                        @Field("user_id") String userId,
                        @Field("password") String password,
                        Callback<Response> cb);

    /**
     * This identifies the account by email alone and sends no user_id.
     */
    @FormUrlEncoded
    @POST("/api/userapi/forgotpassword")
    void forgotPassword(@Field("X-API-KEY") String apiKeyData,
                        @Field("email") String email,
                        Callback<Response> cb);

    /**
     * The signature image travels as a form string, so it must already be text when passed in.
     * Form URL encoding is the only change made to it.
     */
    @FormUrlEncoded
    @POST("/api/userapi/deliverynotessignature")
    void deliveryNoteSignature(@Field("X-API-KEY") String apiKeyData,
                               @Field("user_id") String userId,
                               @Field("delivery_notes_nr") String deliveryNo,
                               @Field("signatureImage") String signatureImage,
                               @Field("signatureName") String signatureName,
                               Callback<Response> cb);

    @FormUrlEncoded
    @POST("/api/userapi/serialnumberdatabase")
    void serialnumberdatabase(@Field("X-API-KEY") String apiKey,
                              @Field("user_id") String userId,
                              @Field("serial_number") String serialNumber,
                              @Field("delivery_notes_nr") String deliveryNotesNr,
                              @Field("pd_id") String pdId,
                              Callback<Response> cb);

    /**
     * This shares its fields and result type with deliverynote, and differs only in the path
     * posted to.
     */
    @FormUrlEncoded
    @POST("/api/userapi/deliverynotesdatabase")
    void deliverynotesdatabase(@Field("X-API-KEY") String apiKey,
                               @Field("user_id") String userId,
                               @Field("delivery_notes_nr") String deliveryNo,
                               Callback<ArrayList<DeliveryNote>> cb);

    /**
     * damageImage is sent under the key damage_pinpoint_image. All five damage calls address the
     * product by the same serial_number and product_id pair.
     */
    @FormUrlEncoded
    @POST("/api/userapi/adddamage")
    void addDamage(@Field("X-API-KEY") String apiKeyData,
                   @Field("user_id") String userId,
                   @Field("serial_number") String serialNumber,
                   @Field("product_id") String productId,
                   @Field("damage_pinpoint_image") String damageImage,
                   Callback<Response> cb);

    /**
     * The body is converted into a list of Damage, unlike the other damage calls, which return a
     * raw Response.
     */
    @FormUrlEncoded
    @POST("/api/userapi/getdamages")
    void getDamages(@Field("X-API-KEY") String apiKeyData,
                    @Field("user_id") String userId,
                    @Field("serial_number") String serialNumber,
                    @Field("product_id") String productId,
                    Callback<ArrayList<Damage>> cb);

    /**
     * These are the same fields as addDamage plus damage_id, with damageImage again sent as
     * damage_pinpoint_image.
     */
    @FormUrlEncoded
    @POST("/api/userapi/editdamage")
    void editDamage(@Field("X-API-KEY") String apiKeyData,
                    @Field("user_id") String userId,
                    @Field("serial_number") String serialNumber,
                    @Field("product_id") String productId,
                    @Field("damage_id") String damageId,
                    @Field("damage_pinpoint_image") String damageImage,
                    Callback<Response> cb);

    /**
     * damageImageId goes out as damage_picture_id. The camel-case path segments here must match
     * the server exactly as written.
     */
    @FormUrlEncoded
    @POST("/api/userapi/deleteDamagePicture")
    void deleteDamagePicture(@Field("X-API-KEY") String apiKeyData,
                             @Field("user_id") String userId,
                             @Field("serial_number") String serialNumber,
                             @Field("product_id") String productId,
                             @Field("damage_id") String damageId,
                             @Field("damage_picture_id") String damageImageId,
                             Callback<Response> cb);

    /**
     * deleteDamage sends the same fields as deleteDamagePicture minus damage_picture_id.
     */
    @FormUrlEncoded
    @POST("/api/userapi/deleteDamage")
    void deleteDamage(@Field("X-API-KEY") String apiKeyData,
                      @Field("user_id") String userId,
                      @Field("serial_number") String serialNumber,
                      @Field("product_id") String productId,
                      @Field("damage_id") String damageId,
                      Callback<Response> cb);

    /**
     * Callers use the Java name getPalattes, while the server sees only the palettennummers path
     * and the four form fields.
     */
    @FormUrlEncoded
    @POST("/api/userapi/palettennummers")
    void getPalattes(@Field("X-API-KEY") String apiKeyData,
                     @Field("user_id") String userId,
                     @Field("pd_id") String pdId,
                     @Field("delivery_notes_nr") String deliveryNotesNr,
                     Callback<Response> cb);

    /**
     * This sends the same four keys as serialnumberdatabase (serial_number, delivery_notes_nr,
     * pd_id, plus user_id) to a different path.
     */
    @FormUrlEncoded
    @POST("/api/userapi/productdetail")
    void getProductDetails(@Field("X-API-KEY") String apiKeyData,
                           @Field("user_id") String userId,
                           @Field("serial_number") String serialNumber,
                           @Field("delivery_notes_nr") String deliveryNotesNr,
                           @Field("pd_id") String pdId,
                           Callback<Response> cb);

    /**
     * There are two name/image pairs, signatureName/signatureImage and
     * assemblerName/assemblerImage. All four are Strings, so swapped arguments still compile and
     * are caught only by the server.
     */
    @FormUrlEncoded
    @POST("/api/userapi/signature")
    void signature(@Field("X-API-KEY") String apiKeyData,
                   @Field("user_id") String userId,
                   @Field("serial_number") String serialNumber,
                   @Field("product_id") String productId,
                   @Field("signatureImage") String signatureImage,
                   @Field("signatureName") String signatureName,
                   @Field("assemblerName") String assemblerName,
                   @Field("assemblerImage") String assemblerImage,
                   Callback<Response> cb);

    /**
     * The fields match signature without the assembler pair.
     */
    @FormUrlEncoded
    @POST("/api/userapi/submitDamage")
    void submitDamage(@Field("X-API-KEY") String apiKeyData,
                      @Field("user_id") String userId,
                      @Field("serial_number") String serialNumber,
                      @Field("product_id") String productId,
                      @Field("signatureImage") String signatureImage,
                      @Field("signatureName") String signatureName,
                      Callback<Response> cb);

    /**
     * This carries nine String fields before the callback, so argument order is the only guard
     * against mixing up comment, names and images.
     */
    @FormUrlEncoded
    @POST("/api/userapi/maintenanceRequest")
    void maintenance(@Field("X-API-KEY") String apiKeyData,
                     @Field("user_id") String userId,
                     @Field("serial_number") String serialNumber,
                     @Field("product_id") String productId,
                     @Field("delivery_notes_nr") String deliveryNotesNr,
                     @Field("maintenanceImage") String maintenanceImage,
                     @Field("comment") String comment,
                     @Field("signatureImage") String signatureImage,
                     @Field("signatureName") String signatureName,
                     Callback<Response> cb);

    /**
     * maxPDNum is sent under the key pd_num. deliveryNoteAccept and deliveryNoteClaim send
     * identical fields and differ only in path.
     */
    @FormUrlEncoded
    @POST("/api/userapi/deliverynotesaccepted")
    void deliveryNoteAccept(@Field("X-API-KEY") String apiKey,
                            @Field("user_id") String userId,
                            @Field("delivery_notes_nr") String deliveryNo,
                            @Field("pd_id") String pdId,
                            @Field("pd_num") String maxPDNum,
                            Callback<Response> cb);

    /**
     * pd_num carries maxPDNum here as well. Which outcome is recorded depends only on the
     * deliverynotesclaim path.
     */
    @FormUrlEncoded
    @POST("/api/userapi/deliverynotesclaim")
    void deliveryNoteClaim(@Field("X-API-KEY") String apiKey,
                           @Field("user_id") String userId,
                           @Field("delivery_notes_nr") String deliveryNo,
                           @Field("pd_id") String pdId,
                           @Field("pd_num") String maxPDNum,
                           Callback<Response> cb);

    /**
     * quantity and received_quantity are Strings. Any number formatting is the caller's, and the
     * interface checks neither value.
     */
    @FormUrlEncoded
    @POST("/api/userapi/deliverynotesquantity")
    void updateQuantity(@Field("X-API-KEY") String apiKey,
                        @Field("user_id") String userId,
                        @Field("delivery_notes_nr") String deliveryNo,
                        @Field("pd_id") String pdId,
                        @Field("pd_num") String maxPDNum,
                        @Field("quantity") String quantity,
                        @Field("received_quantity") String received_quantity,
                        Callback<Response> cb);

    /**
     * ItemTypeAdapterFactory unwraps a top-level transportDamageDetails key. When that factory is
     * registered with the converter's Gson, the inner object is what fills TransportDamageDetails.
     */
    @FormUrlEncoded
    @POST("/api/userapi/getTransportDamageDeliveryNote")
    void getTransportDamageDeliveryNote(@Field("X-API-KEY") String apiKeyData,
                                        @Field("user_id") String userId,
                                        @Field("delivery_notes_nr") String deliveryNo,
                                        @Field("product_id") String productId,
                                        Callback<TransportDamageDetails> cb);


    /**
     * This looks up by serial_number instead of delivery_notes_nr but yields the same
     * TransportDamageDetails shape.
     */
    @FormUrlEncoded
    @POST("/api/userapi/getTransportDamageSerialNumber")
    void getTransportDamageSerialNumber(@Field("X-API-KEY") String apiKeyData,
                                        @Field("user_id") String userId,
                                        @Field("serial_number") String serialNumber,
                                        @Field("product_id") String productId,
                                        Callback<TransportDamageDetails> cb);


    /**
     * The key transportDamageId is camel case, unlike the snake_case keys of the other calls, so
     * it must be kept exactly as written.
     */
    @FormUrlEncoded
    @POST("/api/userapi/deleteTransportDamage")
    void deleteTransportDamage(@Field("X-API-KEY") String apiKeyData,
                               @Field("user_id") String userId,
                               @Field("transportDamageId") String transportDamageId,
                               Callback<Response> cb);


}
