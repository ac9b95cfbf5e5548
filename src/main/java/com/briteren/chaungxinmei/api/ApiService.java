/*
 * Declares the app's server API as a Retrofit interface. Each method names one HTTP verb and a
 * relative path under BASE_URL, and Retrofit builds the request from the method's parameters: GET
 * methods use @Query values, and POST methods use form fields, mostly from a map the caller fills.
 * Every method returns an rx Observable of BaseResponse, so a request is only sent once something
 * subscribes. Some paths are declared more than once with different payload types, such as
 * collection/collection_list, collection/delete_collection and transaction/detailLog. Those
 * requests differ only in the map the caller fills; the declared type changes only how the reply
 * is parsed.
 */
package com.briteren.chaungxinmei.api;

import com.briteren.chaungxinmei.entity.AddressEntity;
import com.briteren.chaungxinmei.entity.BPDetailEntity;
import com.briteren.chaungxinmei.entity.BaseResponse;
import com.briteren.chaungxinmei.entity.CartEntity;
import com.briteren.chaungxinmei.entity.EvaluateGoodEntity;
import com.briteren.chaungxinmei.entity.ExchangeRecordEntity;
import com.briteren.chaungxinmei.entity.FruitBpRecordEntity;
import com.briteren.chaungxinmei.entity.GoodCollectEntity;
import com.briteren.chaungxinmei.entity.GoodNatureEntity;
import com.briteren.chaungxinmei.entity.HomeEntity;
import com.briteren.chaungxinmei.entity.HomeProductEntity;
import com.briteren.chaungxinmei.entity.MemberTuiEntity;
import com.briteren.chaungxinmei.entity.MessageEntity;
import com.briteren.chaungxinmei.entity.OrderEntity;
import com.briteren.chaungxinmei.entity.PictureVoucherEntity;
import com.briteren.chaungxinmei.entity.PromptEntity;
import com.briteren.chaungxinmei.entity.SearchEntity;
import com.briteren.chaungxinmei.entity.SearchWordEntity;
import com.briteren.chaungxinmei.entity.ShopEntity;
import com.briteren.chaungxinmei.entity.TransferRecordEntity;

import java.util.List;
import java.util.Map;

import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import rx.Observable;

public interface ApiService {
    /**
     * HOST is read once, when the interface is first initialized, because it comes from a method
     * call and so is not a compile-time constant. Setting the api.host system property after that
     * point changes neither HOST nor BASE_URL. With the property unset, HOST is the default shown,
     * and BASE_URL becomes that host plus /api/. Retrofit requires a base URL that ends in a
     * slash. The relative paths below have no leading slash, so they resolve under /api/:
     * home/doSearch, for example, is requested at HOST + /api/home/doSearch.
     */
    String HOST = System.getProperty("api.host", "https://app.shop.example");
    //API请求地址
    String BASE_URL = HOST + "/api/";
    //图片地址
    String IMAGE_URL = "https://imgp.shop.example/";
    /**
     * Like IMAGE_URL, WEB_URL is a fixed address that does not derive from HOST. Overriding
     * api.host therefore changes only BASE_URL and leaves both of these unchanged. Neither address
     * is given to Retrofit, so the relative paths in this interface never resolve against them.
     */
    String WEB_URL = "https://webapp.shop.example/";

    //check environment
    @GET("common/checkEnv")
    Observable<BaseResponse> checkEnv();

    @GET("getUserOrGroup")
    Observable<BaseResponse> getUserOrGroup(@Query("id") String id, @Query("type") String type);

    //send message code
    @FormUrlEncoded
    @POST("common/sendMsg")
    Observable<BaseResponse> sendMsg(@Field("u_mobile") String mobile, @Field("type") String type);


    //get home data
    @GET("home")
    Observable<BaseResponse<HomeEntity>> getHome(@Query("page") String page);

    //get product
    @GET("product/list")
    Observable<BaseResponse<HomeProductEntity>> getProductList(@Query("type") String type, @Query("page") String page, @Query("cate_id") String cate_id);

    //search
    @GET("home/doSearch")
    Observable<BaseResponse<SearchEntity>> searchHome(@Query("position_id") String position_id, @Query("type") String type, @Query("shop_id") String shop_id, @Query("match") String match, @Query("page") String page);

    //login
    @FormUrlEncoded
    @POST("accountLogin")
    Observable<BaseResponse> accountLogin(@FieldMap Map<String, String> param);

    //share url
    @FormUrlEncoded
    @POST("user/shareUrl")
    Observable<BaseResponse> getShareUrl(@FieldMap Map<String, String> param);

    //get address list
    @FormUrlEncoded
    @POST("address/list")
    Observable<BaseResponse<List<AddressEntity>>> getAddressList(@FieldMap Map<String, String> param);

    //add address
    @FormUrlEncoded
    @POST("address/add")
    Observable<BaseResponse> addAddress(@FieldMap Map<String, String> param);

    //edit address
    @FormUrlEncoded
    @POST("address/edit")
    Observable<BaseResponse> editAddress(@FieldMap Map<String, String> param);

    //set address default
    @FormUrlEncoded
    @POST("address/setDefault")
    Observable<BaseResponse> setDefaultAddress(@FieldMap Map<String, String> param);

    //delete address
    @FormUrlEncoded
    @POST("address/delete")
    Observable<BaseResponse> deleteAddress(@FieldMap Map<String, String> param);

    //get default address
    @FormUrlEncoded
    @POST("address/getDefault")
    Observable<BaseResponse> getDefaultAddress(@FieldMap Map<String, String> param);

    //submit feedback
    @FormUrlEncoded
    @POST("account/doFeedBack")
    Observable<BaseResponse> submitFeedback(@FieldMap Map<String, String> param);

    //check discount
    @FormUrlEncoded
    @POST("order/checkDiscount")
    Observable<BaseResponse> checkDiscount(@FieldMap Map<String, String> param);

    //create order
    @FormUrlEncoded
    @POST("order/doOrder")
    Observable<BaseResponse> createOrder(@FieldMap Map<String, String> param);

    //create Y order
    @FormUrlEncoded
    @POST("order/doYOrder")
    Observable<BaseResponse> createYOrder(@FieldMap Map<String, String> param);

    //ready to pay
    @FormUrlEncoded
    @POST("order/readyToPay")
    Observable<BaseResponse> readyToPay(@FieldMap Map<String, String> param);

    //pay by balance
    @FormUrlEncoded
    @POST("order/yuePay")
    Observable<BaseResponse> payByBalance(@FieldMap Map<String, String> param);

    //pay online
    @FormUrlEncoded
    @POST("order/onlinePay")
    Observable<BaseResponse> payOnline(@FieldMap Map<String, String> param);

    //check if pay success
    @FormUrlEncoded
    @POST("order/checkOrderPay")
    Observable<BaseResponse> checkOrderPay(@FieldMap Map<String, String> param);

    //get order list
    @FormUrlEncoded
    @POST("order/list")
    Observable<BaseResponse<List<OrderEntity>>> getOrderList(@FieldMap Map<String, String> param);

    //get order detail
    @FormUrlEncoded
    @POST("order/detail")
    Observable<BaseResponse> getOrderDetail(@FieldMap Map<String, String> param);

    //submit comment
    @FormUrlEncoded
    @POST("comment/doComment")
    Observable<BaseResponse> submitComment(@FieldMap Map<String, String> param);

    //deal with order
    @FormUrlEncoded
    @POST("order/deal")
    Observable<BaseResponse> dealOrder(@FieldMap Map<String, String> param);

    //get custom service
    @FormUrlEncoded
    @POST("user/getCustomService")
    Observable<BaseResponse> getCustomService(@FieldMap Map<String, String> param);

    //logout
    @FormUrlEncoded
    @POST("account/logout")
    Observable<BaseResponse> logout(@FieldMap Map<String, String> param);

    //add bank account
    @FormUrlEncoded
    @POST("account/bindBank")
    Observable<BaseResponse> bindBank(@FieldMap Map<String, String> param);

    //unbind bank account
    @FormUrlEncoded
    @POST("account/untieBank")
    Observable<BaseResponse> unbindBank(@FieldMap Map<String, String> param);

    //add ali account
    @FormUrlEncoded
    @POST("account/bindAliAccount")
    Observable<BaseResponse> bindAliAccount(@FieldMap Map<String, String> param);

    //get account info
    @FormUrlEncoded
    @POST("account/info")
    Observable<BaseResponse> getAccountInfo(@FieldMap Map<String, String> param);

    //set pwd
    @FormUrlEncoded
    @POST("account/setPassword")
    Observable<BaseResponse> setPassword(@FieldMap Map<String, String> param);

    //modify pwd
    @FormUrlEncoded
    @POST("account/modifyPassword")
    Observable<BaseResponse> modifyPassword(@FieldMap Map<String, String> param);

    //check authentic status
    @FormUrlEncoded
    @POST("account/checkAuthenticate")
    Observable<BaseResponse> checkAuthenticate(@FieldMap Map<String, String> param);

    //authentic
    @FormUrlEncoded
    @POST("account/doAuthentic")
    Observable<BaseResponse> doAuthentic(@FieldMap Map<String, String> param);

    //sign in
    @FormUrlEncoded
    @POST("user/signIn")
    Observable<BaseResponse> signIn(@FieldMap Map<String, String> param);

    //start lottery
    @FormUrlEncoded
    @POST("lottery/doStart")
    Observable<BaseResponse> startLottery(@FieldMap Map<String, String> param);

    //get lottery record
    @FormUrlEncoded
    @POST("lottery/lotteryRecord")
    Observable<BaseResponse<List<FruitBpRecordEntity>>> getLotteryRecord(@FieldMap Map<String, String> param);

    //get team number
    @FormUrlEncoded
    @POST("teamnumber/detail")
    Observable<BaseResponse> getTeamNumberDetail(@FieldMap Map<String, String> param);

    //get direct team number
    @FormUrlEncoded
    @POST("teamnumber/directDetail")
    Observable<BaseResponse<List<MemberTuiEntity>>> getDirectTeamDetail(@FieldMap Map<String, String> param);

    //collection product/shop
    @FormUrlEncoded
    @POST("collection/deal_collection")
    Observable<BaseResponse> dealCollection(@FieldMap Map<String, String> param);

    //get product collection list
    @FormUrlEncoded
    @POST("collection/collection_list")
    Observable<BaseResponse<List<GoodCollectEntity>>> getGoodCollections(@FieldMap Map<String, String> param);

    //get collection list
    @FormUrlEncoded
    @POST("collection/collection_list")
    Observable<BaseResponse> getCollectionList(@FieldMap Map<String, String> param);

    //delete collection
    @FormUrlEncoded
    @POST("collection/delete_collection")
    Observable<BaseResponse> deleteCollection(@FieldMap Map<String, String> param);

    //get bp list
    @FormUrlEncoded
    @POST("transaction/detailLog")
    Observable<BaseResponse<List<BPDetailEntity>>> getBpDetailLog(@FieldMap Map<String, String> param);

    //get exchange records
    @FormUrlEncoded
    @POST("transaction/detailLog")
    Observable<BaseResponse<List<ExchangeRecordEntity>>> getExchangeRecords(@FieldMap Map<String, String> param);

    //cancel transaction order
    @FormUrlEncoded
    @POST("transaction/quitTran")
    Observable<BaseResponse> quitTransaction(@FieldMap Map<String, String> param);

    //get transfer records
    @FormUrlEncoded
    @POST("transaction/detailLog")
    Observable<BaseResponse<List<TransferRecordEntity>>> getTransferRecords(@FieldMap Map<String, String> param);

    //get achievement records
    @FormUrlEncoded
    @POST("user/achievement")
    Observable<BaseResponse<List<TransferRecordEntity>>> getAchievement(@FieldMap Map<String, String> param);

    //get team achievement records
    @FormUrlEncoded
    @POST("user/teamAchievement")
    Observable<BaseResponse> getTeamAchievement(@FieldMap Map<String, String> param);

    //get h achievement records
    @FormUrlEncoded
    @POST("user/hAchievement")
    Observable<BaseResponse> getHAchievement(@FieldMap Map<String, String> param);

    //get shop collection list
    @FormUrlEncoded
    @POST("collection/collection_list")
    Observable<BaseResponse<List<ShopEntity>>> getFavoriteShops(@FieldMap Map<String, String> param);

    //delete shop collection
    @FormUrlEncoded
    @POST("collection/delete_collection")
    Observable<BaseResponse> deleteShopCollection(@FieldMap Map<String, String> param);

    //get tips
    @GET("common/getTips")
    Observable<BaseResponse<PromptEntity>> getTips();

    //get product parameters
    @GET("product/parameters")
    Observable<BaseResponse> getProductParameters(@Query("p_id") String p_id);

    //get search words
    @GET("home/searchList")
    Observable<BaseResponse<List<SearchWordEntity>>> getSearchList(@Query("type") String type, @Query("shop_id") String shop_id);


    //authorize login
    @FormUrlEncoded
    @POST("authorizeLogin")
    Observable<BaseResponse> authorizeLogin(@FieldMap Map<String, String> param);

    //get bank list
    @GET("account/getBankList")
    Observable<BaseResponse<List<String>>> getBankList();

    //get product size
    @GET("product/showSize")
    Observable<BaseResponse<GoodNatureEntity>> getProductSize(@Query("p_id") String p_id);

    //get product detail
    @GET("product/detail")
    Observable<BaseResponse> getProductDetail(@Query("p_id") String p_id, @Query("user_id") String user_id);

    //register
    @FormUrlEncoded
    @POST("register")
    Observable<BaseResponse> register(@FieldMap Map<String, String> param);

    //get picture voucher
    @GET("tool/assumeRole")
    Observable<BaseResponse<PictureVoucherEntity>> assumeRole();

    //get message detail
    @GET("message/detail")
    Observable<BaseResponse> getMessageDetail(@Query("m_id") String m_id);

    //get comment list
    @GET("comment/list")
    Observable<BaseResponse<List<EvaluateGoodEntity>>> getProductComments(@Query("p_id") String p_id, @Query("page") String page);

    //reset password
    @FormUrlEncoded
    @POST("resetPassword")
    Observable<BaseResponse> resetPassword(@FieldMap Map<String, String> param);

    //check if trade closed
    @GET("common/checkTradeClosed")
    Observable<BaseResponse> checkTradeClosed();

    //check ip
    @FormUrlEncoded
    @POST("common/checkIP")
    Observable<BaseResponse> checkIp(@FieldMap Map<String, String> param);

    //check account
    @FormUrlEncoded
    @POST("account/checkAccount")
    Observable<BaseResponse> checkAccount(@FieldMap Map<String, String> param);

    //get user info
    @FormUrlEncoded
    @POST("user/info")
    Observable<BaseResponse> getUserInfo(@FieldMap Map<String, String> param);

    //reset account password
    @FormUrlEncoded
    @POST("account/resetPassword")
    Observable<BaseResponse> resetAccountPassword(@FieldMap Map<String, String> param);

    //modify user info
    @FormUrlEncoded
    @POST("user/modifyInfo")
    Observable<BaseResponse> modifyUserInfo(@FieldMap Map<String, String> param);

    //rebind phone
    @FormUrlEncoded
    @POST("user/rebindMobile")
    Observable<BaseResponse> rebindMobile(@FieldMap Map<String, String> param);

    //validate msg
    @FormUrlEncoded
    @POST("common/validateMsg")
    Observable<BaseResponse> validateMsg(@FieldMap Map<String, String> param);

    //get user score
    @FormUrlEncoded
    @POST("user/score")
    Observable<BaseResponse> getUserScore(@FieldMap Map<String, String> param);

    //transaction X
    @FormUrlEncoded
    @POST("transaction/tranX")
    Observable<BaseResponse> transactionX(@FieldMap Map<String, String> param);

    //transfer
    @FormUrlEncoded
    @POST("user/transfer")
    Observable<BaseResponse> transfer(@FieldMap Map<String, String> param);

    //transaction T
    @FormUrlEncoded
    @POST("transaction/tranT")
    Observable<BaseResponse> transactionT(@FieldMap Map<String, String> param);

    //daily transaction
    @FormUrlEncoded
    @POST("transaction/dailyTran")
    Observable<BaseResponse> dailyTransaction(@FieldMap Map<String, String> param);

    //transfer user M
    @FormUrlEncoded
    @POST("user/transferM")
    Observable<BaseResponse> transferUserM(@FieldMap Map<String, String> param);

    //check role for add home info
    @FormUrlEncoded
    @POST("home/checkRole")
    Observable<BaseResponse> checkRole(@FieldMap Map<String, String> param);

    //add home info
    @FormUrlEncoded
    @POST("home/saveInfo")
    Observable<BaseResponse> saveHomeInfo(@FieldMap Map<String, String> param);

    //add cart item
    @FormUrlEncoded
    @POST("cart/add")
    Observable<BaseResponse> addCart(@FieldMap Map<String, String> param);

    //get cart list
    @FormUrlEncoded
    @POST("cart/list")
    Observable<BaseResponse<List<CartEntity>>> getCartList(@FieldMap Map<String, String> param);

    //delete cart
    @FormUrlEncoded
    @POST("cart/delete")
    Observable<BaseResponse> deleteCart(@FieldMap Map<String, String> param);

    //edit cart
    @FormUrlEncoded
    @POST("cart/edit")
    Observable<BaseResponse> editCart(@FieldMap Map<String, String> param);

    //transaction C
    @FormUrlEncoded
    @POST("transaction/tranC")
    Observable<BaseResponse> transactionC(@FieldMap Map<String, String> param);

    //do transaction C
    @FormUrlEncoded
    @POST("transaction/dotranC")
    Observable<BaseResponse> doTransactionC(@FieldMap Map<String, String> param);

    //check has new message
    @FormUrlEncoded
    @POST("message/checkNew")
    Observable<BaseResponse> checkNewMessage(@FieldMap Map<String, String> param);

    //get message list
    @FormUrlEncoded
    @POST("message/list")
    Observable<BaseResponse<List<MessageEntity>>> getMessageList(@FieldMap Map<String, String> param);

    //delete message
    @FormUrlEncoded
    @POST("message/delete")
    Observable<BaseResponse> deleteMessage(@FieldMap Map<String, String> param);

    //set notification status
    @FormUrlEncoded
    @POST("user/person/notification_status")
    Observable<BaseResponse> setNotificationStatus(@FieldMap Map<String, String> param);

    //get group info
    @FormUrlEncoded
    @POST("groupInfo")
    Observable<BaseResponse> getGroupInfo(@FieldMap Map<String, String> param);

    //refresh group image
    @FormUrlEncoded
    @POST("refreshGroupImg")
    Observable<BaseResponse> refreshGroupImg(@FieldMap Map<String, String> param);

    //refresh group title
    @FormUrlEncoded
    @POST("refreshGroupTitle")
    Observable<BaseResponse> refreshGroupTitle(@FieldMap Map<String, String> param);

    //get notice
    @FormUrlEncoded
    @POST("getNotice")
    Observable<BaseResponse> getNotice(@FieldMap Map<String, String> param);

    //publish notice
    @FormUrlEncoded
    @POST("publishNotice")
    Observable<BaseResponse> publishNotice(@FieldMap Map<String, String> param);

    //group add ban
    @FormUrlEncoded
    @POST("groupBanAdd")
    Observable<BaseResponse> addGroupBan(@FieldMap Map<String, String> param);

    //group roll back ban
    @FormUrlEncoded
    @POST("groupBanRollback")
    Observable<BaseResponse> rollbackGroupBan(@FieldMap Map<String, String> param);

    //group add user gag
    @FormUrlEncoded
    @POST("groupUserGagAdd")
    Observable<BaseResponse> addGroupUserGag(@FieldMap Map<String, String> param);

    //group roll back user gag
    @FormUrlEncoded
    @POST("groupUserGagRollback")
    Observable<BaseResponse> rollbackGroupUserGag(@FieldMap Map<String, String> param);

    //leave group
    @FormUrlEncoded
    @POST("groupLeave")
    Observable<BaseResponse> leaveGroup(@FieldMap Map<String, String> param);

    //search group user
    @FormUrlEncoded
    @POST("groupUserSearch")
    Observable<BaseResponse> searchGroupUsers(@FieldMap Map<String, String> param);

    //search user
    @FormUrlEncoded
    @POST("searchUser")
    Observable<BaseResponse> searchUser(@FieldMap Map<String, String> param);

    //join group
    @FormUrlEncoded
    @POST("groupJoin")
    Observable<BaseResponse> joinGroup(@FieldMap Map<String, String> param);

    //quit group
    @FormUrlEncoded
    @POST("groupQuit")
    Observable<BaseResponse> quitGroup(@FieldMap Map<String, String> param);

    //get group members
    @FormUrlEncoded
    @POST("groupUserList")
    Observable<BaseResponse> getGroupUserList(@FieldMap Map<String, String> param);

    //issue red packet
    @FormUrlEncoded
    @POST("redpacket/issue")
    Observable<BaseResponse> issueRedPacket(@FieldMap Map<String, String> param);

    //is opened red packet
    @FormUrlEncoded
    @POST("redpacket/isOpened")
    Observable<BaseResponse> isRedPacketOpened(@FieldMap Map<String, String> param);

    //open red packet
    @FormUrlEncoded
    @POST("redpacket/open")
    Observable<BaseResponse> openRedPacket(@FieldMap Map<String, String> param);

    //get red packet detail
    @FormUrlEncoded
    @POST("redpacket/detail")
    Observable<BaseResponse> getRedPacketDetail(@FieldMap Map<String, String> param);

    /**
     * Posts the caller's map as form fields to BASE_URL + dealManager and returns an untyped
     * BaseResponse, so callers read the reply's fields themselves. Like groupInfo, groupJoin and
     * the other unprefixed paths near it, the path resolves straight under /api/.
     */
    @FormUrlEncoded
    @POST("dealManager")
    Observable<BaseResponse> dealManager(@FieldMap Map<String, String> param);

    //用户激活
    @FormUrlEncoded
    @POST("user/activate")
    Observable<BaseResponse> activateUser(@FieldMap Map<String, String> param);

    //apply team award
    @FormUrlEncoded
    @POST("teamaward/awardApply")
    Observable<BaseResponse> applyAward(@FieldMap Map<String, String> param);

    //get team award detail
    @FormUrlEncoded
    @POST("teamaward/awardDetail")
    Observable<BaseResponse> getAwardDetail(@FieldMap Map<String, String> param);

}
