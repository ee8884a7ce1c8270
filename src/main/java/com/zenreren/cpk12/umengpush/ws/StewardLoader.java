/*
 * Wraps three Retrofit endpoints of an InfoCentre service: fetching WebSocket info, adding a
 * mobile access record and deleting one. Each public method calls the Retrofit-generated
 * implementation of StewardServer and passes the resulting Observable through ObjectLoader's
 * observe.
 */
package com.zenreren.cpk12.umengpush.ws;

import io.reactivex.Observable;

import okhttp3.RequestBody;

import retrofit2.Retrofit;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;

public class StewardLoader extends ObjectLoader {

    private final StewardServer mServer;

    /**
     * retrofit.create builds the interface implementation once; the given Retrofit supplies the
     * base URL and converters.
     */
    public StewardLoader(Retrofit retrofit) {
        mServer = retrofit.create(StewardServer.class);
    }

    /**
     * @return 获取推送消息相关的WebSocketInfo
     */
    public Observable<BaseResult<String>> getWebSocketInfo() {
        return observe(mServer.getWebSocketInfo());
    }

    /**
     * 注册设备的deviceToekn到家校通
     *
     * @return 注册设备的deviceToekn到家校通
     */
    public Observable<BaseResult<Integer>> addMobileAccessRecord(RequestDeviceToekn requestDeviceToekn) {
        return observe(mServer.addMobileAccessRecord(requestDeviceToekn));
    }

    /**
     * @param jsonObject 设备集合数据
     * @return 删除设备的访问记录
     */
    public Observable<BaseResult<Integer>> deleteMobileAccessRecord(RequestBody jsonObject) {
        return observe(mServer.deleteMobileAccessRecord(jsonObject));
    }

    /**
     * 描述： 与人员信息相关的请求接口
     */
    private interface StewardServer {

        /**
         * Paths have no leading slash, so Retrofit resolves them against the base URL's path.
         */
        @GET("PsnMgr/InfoCentre/GetWebSocketInfo")
        Observable<BaseResult<String>> getWebSocketInfo();

        @POST("PsnMgr/InfoCentre/AddMobileAccessRecord")
        Observable<BaseResult<Integer>> addMobileAccessRecord(@Body RequestDeviceToekn requestDeviceToekn);

        /**
         * The delete call takes a prebuilt RequestBody, so the caller serializes the device list
         * itself, and the header marks the body as UTF-8 JSON.
         */
        @Headers("Content-type:application/json;charset=UTF-8")
        @POST("PsnMgr/InfoCentre/DeleteMobileAccessRecord")
        Observable<BaseResult<Integer>> deleteMobileAccessRecord(@Body RequestBody jsonObject);

    }
}
