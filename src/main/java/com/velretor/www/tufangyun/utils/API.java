/*
 * Wraps each backend endpoint in a static method that builds an RxHttp request and returns an
 * Observable<String> of the raw response body, observed on the Android main thread so subscribers
 * can update views directly. The methods share no state: each joins a relative path from
 * HttpConfig with a query string built by plain concatenation, then adds JSON fields for POSTs or
 * extra query parameters for GETs through add(). Requests that call
 * setDomainToUpdateProjectIfAbsent go to the "UpdateProject" host from HttpConfig, and the others
 * go to its default host. Subscribers must parse the returned string and handle errors themselves.
 */
package com.velretor.www.tufangyun.utils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;

import rxhttp.wrapper.param.RxHttp;

/**
 * Has only static methods, so callers use it without creating an instance.
 */
public class API {


    /**
     * 发送注册验证码
     */
    public static Observable<String> registerSms(String mobile) {
        // The app_key is already part of the HttpConfig path, so only the mobile number goes in
        // the JSON body, and no access token is sent.
        return RxHttp.postJson(HttpConfig.registerSms)
                .add("mobile", mobile)
                .asString()
                .observeOn(AndroidSchedulers.mainThread());

    }


    /**
     * 注册
     */
    public static Observable<String> register(String mobile, String password, String code) {
        // Sends mobile, password and the SMS code as one JSON object to the default host. The code
        // is the one requested through registerSms.
        return RxHttp.postJson(HttpConfig.register)
                .add("mobile", mobile)
                .add("password", password)
                .add("code", code)
                .asString()
                .observeOn(AndroidSchedulers.mainThread());

    }

    /**
     * 登陆
     */
    public static Observable<String> login(String mobile, String password) {
        // Credentials travel in the JSON body, not the URL. From carNumber onward, and in
        // getloginCode's neighbours after resetPw, every method takes the access token as its
        // first argument instead.
        return RxHttp.postJson(HttpConfig.login)
                .add("mobile", mobile)
                .add("password", password)
                .asString()
                .observeOn(AndroidSchedulers.mainThread());

    }


    //获取登录验证码
    public static Observable<String> getloginCode() {
        // A plain GET with no arguments. The app_key inside the HttpConfig path is its only query
        // data, so no mobile number is sent.
        return RxHttp.get(HttpConfig.getloginCode)
                .asString()
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 重置密码
     */
    public static Observable<String> resetPw(String mobile, String password, String code) {
        // Uses the same body shape as register, posted to the reset-password path.
        return RxHttp.postJson(HttpConfig.resetPw)
                .add("mobile", mobile)
                .add("password", password)
                .add("code", code)
                .asString()
                .observeOn(AndroidSchedulers.mainThread());

    }


    /**
     * 添加车辆
     *
     * @param AccessToken     用户令牌
     * @param CarNumber       车牌号
     * @param carNumberType   车辆类型
     * @param CarryingCapacity 载重
     * @param CarRegion       车辆区域
     * @param DriverName      司机名字
     * @param DrivingLicence  行驶证
     * @param DrivingPermit   驾驶证
     */
    public static Observable<String> carNumber( String AccessToken, String CarNumber, String DriverName,
                                                String CarryingCapacity, String CarRegion, String DrivingLicence,
                                                String DrivingPermit, String carNumberType) {
        // The token and cv=v1 go in the URL, while the vehicle data goes in JSON. The argument
        // order differs from the @param list. Because all eight arguments are Strings, a swapped
        // argument still compiles and is sent under the wrong JSON key.
        return RxHttp.postJson(HttpConfig.carNumber + "?cv=v1&access-token=" + AccessToken)
                .add("car_number", CarNumber)
                .add("driver_name", DriverName)
                .add("carrying_capacity", CarryingCapacity)
                .add("car_region", CarRegion)
                .add("driving_licence", DrivingLicence)
                .add("driving_permit", DrivingPermit)
                .add("car_number_type", carNumberType)
                .asString()
                .observeOn(AndroidSchedulers.mainThread());
    }


    /**
     * 完善资料
     *
     * @param AccessToken 用户令牌
     * @param RealName    真实姓名
     * @param BankName    银行名称
     * @param BankNumber  银行卡号
     * @param Alipay      支付宝
     */
    public static Observable<String> account(String AccessToken,
                                             String RealName, String BankName,
                                             String BankNumber, String Alipay) {
        // Uses the same token-in-URL, fields-in-body pattern, with cv=v1 placed after the token.
        // The bank and Alipay values are sent exactly as given, without checks here.
        return RxHttp.postJson(HttpConfig.account + "?access-token=" + AccessToken + "&cv=v1")
                .add("real_name", RealName)
                .add("bank_name", BankName)
                .add("bank_number", BankNumber)
                .add("alipay", Alipay)
                .asString()
                .observeOn(AndroidSchedulers.mainThread());
    }


    /**
     * 账号信息
     */

    public static Observable<String> accountInformation(String AccessToken) {
        // A GET with only the token and cv in the query, sent to the default host.
        return RxHttp.get(HttpConfig.accountInformation + "?access-token=" + AccessToken + "&cv=v1")
                .asString()
                .observeOn(AndroidSchedulers.mainThread());


    }

    /**
     * 工程列表
     *
     * @param AccessToken 用户令牌
     * @param page        第几页
     * @param perpage     每页最大数量
     */
    public static Observable<String> project(String AccessToken, int page, int perpage) {
        // cv=v1 is glued onto the token, so it fills the first %s. For example, with token "abc",
        // page 1 and perpage 10, the path becomes
        // earthwork/list?access-token=abc&cv=v1&page=1&per-page=10. The token is concatenated
        // unencoded, so it must already be URL-safe.
        return RxHttp.get(HttpConfig.project + String.format("?access-token=%s&page=%s&per-page=%s", AccessToken + "&cv=v1",
                page, perpage))
                .setDomainToUpdateProjectIfAbsent()
                .asString()
                .observeOn(AndroidSchedulers.mainThread());

    }

    /**
     * 工程群列表
     *
     * @param AccessToken 用户令牌
     * @param page        第几页
     * @param perpage     每页最大数量
     */
    public static Observable<String> projectTissue(String AccessToken, int page, int perpage) {
        // Builds the same URL shape on the same host as project, against the group-list path.
        return RxHttp.get(HttpConfig.projectTissue + String.format("?access-token=%s&page=%s&per-page=%s", AccessToken + "&cv=v1",
                page, perpage))
                .setDomainToUpdateProjectIfAbsent()
                .asString()
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 工程详情
     *
     * @param AccessToken 用户令牌
     * @param Hash        工程群加密
     */
    public static Observable<String> projectDetails(String AccessToken, String Hash) {
        // The hash is appended raw after cv=v1, so it must already be URL-safe.
        return RxHttp.get(HttpConfig.projectDetails + "?access-token=" + AccessToken + "&cv=v1&hash=" + Hash)
                .setDomainToUpdateProjectIfAbsent()
                .asString()
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 工程种类列表
     *
     * @param Hash        工程群加密
     */
    public static Observable<String> cargoType(String AccessToken, String Hash) {
        // Builds the same query as projectDetails against the cargo-type path. The AccessToken
        // argument is used even though the javadoc omits it.
        return RxHttp.get(HttpConfig.cargoType + "?access-token=" + AccessToken + "&cv=v1&hash=" + Hash)
                .setDomainToUpdateProjectIfAbsent()
                .asString()
                .observeOn(AndroidSchedulers.mainThread());

    }

    /**
     * 添加工程
     *
     * @param AccessToken 用户令牌
     * @param Hash        工程群加密
     * @param CarNumber   车牌号
     */
    public static Observable<String> addProject(String AccessToken, String Hash, String CarNumber) {
        // The token goes in the URL, and the group hash and plate number go in the JSON body.
        return RxHttp.postJson(HttpConfig.addProject + "?access-token=" + AccessToken + "&cv=v1")
                .setDomainToUpdateProjectIfAbsent()
                .add("hash", Hash)
                .add("car_number", CarNumber)
                .asString()
                .observeOn(AndroidSchedulers.mainThread());

    }

    /**
     * 退出工程
     *
     * @param AccessToken 用户令牌
     * @param Hash        工程群加密
     */
    public static Observable<String> exitProject(String AccessToken, String Hash) {
        // Only the hash is sent in the body; the token rides in the URL.
        return RxHttp.postJson(HttpConfig.exitProject + "?access-token=" + AccessToken + "&cv=v1")
                .setDomainToUpdateProjectIfAbsent()
                .add("hash", Hash)
                .asString()
                .observeOn(AndroidSchedulers.mainThread());

    }


    /**
     * 作业管理列表
     *
     * @param AccessToken 用户令牌
     * @param page        第几页
     * @param perpage     每页最大数量
     */
    public static Observable<String> projectList(String AccessToken, int page, int perpage) {
        // Builds the same URL as project, so token "abc", page 2 and perpage 10 give
        // work-order/list?access-token=abc&cv=v1&page=2&per-page=10.
        return RxHttp.get(HttpConfig.projectList + String.format("?access-token=%s&page=%s&per-page=%s", AccessToken + "&cv=v1",
                page, perpage))
                .setDomainToUpdateProjectIfAbsent()
                .asString()
                .observeOn(AndroidSchedulers.mainThread());

    }

    /**
     * 派遣
     * 创建作业
     *
     * @param AccessToken    用户令牌
     * @param Earthwork_hash 工程hash
     * @param CargoType      工程种类hash
     */
    public static Observable<String> work_order_create(String AccessToken, String Earthwork_hash,
                                                       String CargoType, String Field_id, String Remark) {
        // Unlike most calls, the URL carries only the token, without cv=v1. The four fields go in
        // JSON. setDomainToUpdateProjectIfAbsent only picks the host, so it is called after add().
        return RxHttp.postJson(HttpConfig.work_order_create + "?access-token=" + AccessToken)
                .add("earthwork_hash", Earthwork_hash)
                .add("cargo_type", CargoType)
                .add("field_id", Field_id)
                .add("remark",Remark)
                .setDomainToUpdateProjectIfAbsent()
                .asString()
                .observeOn(AndroidSchedulers.mainThread());

    }

    /**
     * 派遣
     * 为组员创建作业
     *
     * @param User_id 搜索到的组员
     */
    public static Observable<String> work_order_create(String AccessToken, String Earthwork_hash,
                                                       String CargoType, String Field_id, String Remark, String User_id) {
        // Sends the same request plus user_id. Java selects this overload when six Strings are
        // passed and the five-argument form otherwise.
        return RxHttp.postJson(HttpConfig.work_order_create + "?access-token=" + AccessToken)
                .add("earthwork_hash", Earthwork_hash)
                .add("cargo_type", CargoType)
                .add("field_id", Field_id)
                .add("remark", Remark)
                .add("user_id", User_id)
                .setDomainToUpdateProjectIfAbsent()
                .asString()
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 车辆实时管理
     * 执行中工单
     *
     * @param AccessToken    用户令牌
     * @param Earthwork_hash 工程hash
     */
    public static Observable<String> executingOrder(String AccessToken, String Earthwork_hash) {
        // earthwork_hash sits between the token and cv=v1. Both values are concatenated raw.
        return RxHttp.get(HttpConfig.executingOrder + "?access-token=" + AccessToken + "&earthwork_hash=" + Earthwork_hash + "&cv=v1")
                .setDomainToUpdateProjectIfAbsent()
                .asString()
                .observeOn(AndroidSchedulers.mainThread());

    }


    /**
     * 用于个人信息显示车牌类型
     */

    public static Observable<String> status_item(String AccessToken) {
        // Uses the same HttpConfig path as status_car_region; only the name query value tells
        // car-number types apart from regions. Both go to the default host.
        return RxHttp.get(HttpConfig.status_item + "?cv=v1&access-token=" + AccessToken + "&name=status_car_number_type")
                .asString()
                .observeOn(AndroidSchedulers.mainThread());

    }

    /**
     * 用于个人信息显示车牌区域
     */

    public static Observable<String> status_car_region(String AccessToken) {
        // Differs from status_item only in asking for name=status_car_region.
        return RxHttp.get(HttpConfig.status_car_region + "?cv=v1&access-token=" + AccessToken + "&name=status_car_region")
                .asString()
                .observeOn(AndroidSchedulers.mainThread());

    }


    /**
     * 工程管理列表
     *
     * @param AccessToken 用户令牌
     * @param page        第几页
     * @param perpage     每页最大数量
     */
    public static Observable<String> adminProject(String AccessToken, int page, int perpage) {
        // There is no cv here. On a GET, add() appends a query parameter, so the token is sent
        // twice. For example, token t, page 1 and perpage 20 give
        // ...?access-token=t&page=1&per-page=20 plus token=t.
        return RxHttp.get(HttpConfig.adminProject + String.format("?access-token=%s&page=%s&per-page=%s", AccessToken,
                page, perpage))
                .setDomainToUpdateProjectIfAbsent()
                .add("token", AccessToken)
                .asString()
                .observeOn(AndroidSchedulers.mainThread());

    }

    /**
     * 作业管理，查询详情列表
     *
     * @param AccessToken    用户令牌
     * @param page           第几页
     * @param perpage        每页最大数量
     * @param Earthwork_hash 工程hash
     */
    public static Observable<String> attended_list(String AccessToken, int page, int perpage, String Earthwork_hash) {
        // earthwork_hash is added through add() as an extra query parameter, after the formatted
        // paging string. No cv is sent.
        return RxHttp.get(HttpConfig.attended_list + String.format("?access-token=%s&page=%s&per-page=%s", AccessToken,
                page, perpage))
                .add("earthwork_hash", Earthwork_hash)
                .setDomainToUpdateProjectIfAbsent()
                .asString()
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 作业管理,上级确认提前
     *
     * @param AccessToken 用户令牌
     * @param Hash        工单hash
     */
    public static Observable<String> manager_del(String AccessToken, String Hash) {
        // This action is a GET. The token and hash are written into the URL and added again
        // through add(), so the query string holds the hash twice and the token under both
        // access-token and token.
        return RxHttp.get(HttpConfig.manager_del + "?cv=v1&access-token=" + AccessToken + "&hash=" + Hash)
                .setDomainToUpdateProjectIfAbsent()
                .add("token", AccessToken)
                .add("hash", Hash)
                .asString()
                .observeOn(AndroidSchedulers.mainThread());

    }

    /**
     * 车牌搜索
     */
    public static Observable<String> seekCarNumber(String AccessToken, String Hash, String CarNumber) {
        // Uses the same doubling as manager_del: hash and car_number appear both in the
        // concatenated URL and as added parameters. There is no cv.
        return RxHttp.get(HttpConfig.seekCarNumber + "?access-token=" + AccessToken + "&hash=" + Hash + "&car_number=" + CarNumber)
                .setDomainToUpdateProjectIfAbsent()
                .add("token", AccessToken)
                .add("hash", Hash)
                .add("car_number", CarNumber)
                .asString()
                .observeOn(AndroidSchedulers.mainThread());
    }


    /**
     * Lists today's work orders for one project, with paging.
     */
    public static Observable<String> todayList(String accessToken, int page, int perpage, String earthwork_id) {
        // "&today=true" rides inside the third %s. For example, token t, page 2 and perpage 20
        // give work-order/today-list?access-token=t&page=2&per-page=20&today=true, and then
        // earthwork_id is appended as a query parameter.
        return RxHttp.get(HttpConfig.todayList + String.format("?access-token=%s&page=%s&per-page=%s", accessToken,
                page, perpage + "&today=true"))
                .add("earthwork_id", earthwork_id)
                .setDomainToUpdateProjectIfAbsent()
                .asString()
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 申请成为管理员
     */
    public static Observable<String> applay_to_become(String accessToken) {
        // No fields are added, so everything the request carries is in the URL. It goes to the
        // default host.
        return RxHttp.postJson(HttpConfig.applay_to_become + "?cv=v1&access-token=" + accessToken)
                .asString()
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 发布需求列表
     *
     * @param accessToken 用户令牌
     * @param name        类型名称
     */
    public static Observable<String> earthwork_type(String accessToken, String name) {
        // name becomes a query parameter on the UpdateProject host.
        return RxHttp.get(HttpConfig.earthwork_type + "?cv=v1&access-token=" + accessToken)
                .add("name", name)
                .setDomainToUpdateProjectIfAbsent()
                .asString()
                .observeOn(AndroidSchedulers.mainThread());
    }


    /**
     * 发布需求
     */
    public static Observable<String> publish_earthwork(String accessToken, String earthwork_name, String cargo_type, String address
            , String contact_name, String tel, String descrpition, String work_time, String start_at
            , String end_at, String transport_mode, String settlement_method, String soil_number, String car_number
            , String price, String head_img, String gallery_img_1, String gallery_img_2, String gallery_img_3) {
        // The 19 String arguments map one-to-one and in order onto JSON keys. A positional swap
        // compiles silently. The keys are sent exactly as written, so renaming a parameter changes
        // nothing on the wire, but editing a key string does.
        return RxHttp.postJson(HttpConfig.publish_earthwork + "?cv=v1&access-token=" + accessToken)
                .add("earthwork_name", earthwork_name)
                .add("cargo_type", cargo_type)
                .add("address", address)
                .add("contact_name", contact_name)
                .add("tel", tel)
                .add("descrpition", descrpition)
                .add("work_time", work_time)
                .add("start_at", start_at)
                .add("end_at", end_at)
                .add("transport_mode", transport_mode)
                .add("settlement_method", settlement_method)
                .add("soil_number", soil_number)
                .add("car_number", car_number)
                .add("price", price)
                .add("head_img", head_img)
                .add("gallery_img_1", gallery_img_1)
                .add("gallery_img_2", gallery_img_2)
                .add("gallery_img_3", gallery_img_3)
                .setDomainToUpdateProjectIfAbsent()
                .asString()
                .observeOn(AndroidSchedulers.mainThread());
    }


    /**
     * 创建消纳场
     */
    public static Observable<String> disposal_field_create(String accessToken, String earthwork_id, String field_name, String field_price
            , String transport_distance, String freight, String addr, String manager, String tel) {
        // Numeric-looking values such as field_price, transport_distance and freight are passed as
        // Strings, so the JSON carries them as quoted strings.
        return RxHttp.postJson(HttpConfig.disposal_field_create + "?cv=v1&access-token=" + accessToken)
                .add("earthwork_id", earthwork_id)
                .add("field_name", field_name)
                .add("field_price", field_price)
                .add("transport_distance", transport_distance)
                .add("freight", freight)
                .add("addr", addr)
                .add("manager", manager)
                .add("tel", tel)
                .setDomainToUpdateProjectIfAbsent()
                .asString()
                .observeOn(AndroidSchedulers.mainThread());
    }


    /**
     * 工程列表
     *
     * @param accessToken 用户令牌
     */
    public static Observable<String> earthwork_workorder_list(String accessToken) {
        // There is no paging; the whole list comes back in one response.
        return RxHttp.get(HttpConfig.earthwork_workorder_list + "?cv=v1&access-token=" + accessToken)
                .setDomainToUpdateProjectIfAbsent()
                .asString()
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 派遣工程种类选择列表
     * @param accessToken 用户令牌
     * @param hash        工程hash
     * @param page        第几页
     * @param perpage     每页几条
     */
    public static Observable<String> work_order_manager_list(String accessToken, String hash, int page, int perpage) {
        // Here cv=v1 is written into the format string itself rather than glued onto the token.
        // hash is appended through add().
        return RxHttp.get(HttpConfig.work_order_manager_list + String.format("?cv=v1&access-token=%s&page=%s&per-page=%s", accessToken,
                page, perpage))
                .add("hash", hash)
                .setDomainToUpdateProjectIfAbsent()
                .asString()
                .observeOn(AndroidSchedulers.mainThread());
    }


    /**
     * 工程种类选择列表，用于编辑工程
     *
     * @param accessToken 用户令牌
     * @param hash        工程hash
     */
    public static Observable<String> work_order_depart(String accessToken, String hash) {
        // hash is sent as a query parameter on the UpdateProject host.
        return RxHttp.get(HttpConfig.work_order_depart + "?cv=v1&access-token=" + accessToken)
                .add("hash", hash)
                .setDomainToUpdateProjectIfAbsent()
                .asString()
                .observeOn(AndroidSchedulers.mainThread());
    }


    /**
     * 编辑工程
     */
    public static Observable<String> earthwork_edit(String accessToken, String hash, String cargo_type) {
        // hash and the new cargo_type are posted as JSON.
        return RxHttp.postJson(HttpConfig.earthwork_edit + "?cv=v1&access-token=" + accessToken)
                .add("hash", hash)
                .add("cargo_type", cargo_type)
                .setDomainToUpdateProjectIfAbsent()
                .asString()
                .observeOn(AndroidSchedulers.mainThread());
    }


    /**
     * 删除消纳场
     */
    public static Observable<String> disposal_field_del(String accessToken, String id) {
        // Deletion is done by GET, with the id passed as a query parameter.
        return RxHttp.get(HttpConfig.disposal_field_del + "?cv=v1&access-token=" + accessToken)
                .add("id", id)
                .setDomainToUpdateProjectIfAbsent()
                .asString()
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 删除工程
     */
    public static Observable<String> earthwork_del(String accessToken, String hash) {
        // Follows the same delete-by-GET pattern, keyed by the project hash.
        return RxHttp.get(HttpConfig.earthwork_del + "?cv=v1&access-token=" + accessToken)
                .add("hash", hash)
                .setDomainToUpdateProjectIfAbsent()
                .asString()
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 通过工程ID删除消纳场
     */
    public static Observable<String> del_by_earthwork_id(String accessToken, String id) {
        // The argument named id is sent under the key earthwork_id.
        return RxHttp.get(HttpConfig.del_by_earthwork_id + "?cv=v1&access-token=" + accessToken)
                .add("earthwork_id", id)
                .setDomainToUpdateProjectIfAbsent()
                .asString()
                .observeOn(AndroidSchedulers.mainThread());
    }


    /**
     * 管理员列表
     */
    public static Observable<String> earthwork_admin_list(String accessToken, String earthwork_id) {
        // earthwork_id selects which project's administrators are listed.
        return RxHttp.get(HttpConfig.earthwork_admin_list + "?cv=v1&access-token=" + accessToken)
                .add("earthwork_id", earthwork_id)
                .setDomainToUpdateProjectIfAbsent()
                .asString()
                .observeOn(AndroidSchedulers.mainThread());
    }


    /**
     * 创建管理员
     */
    public static Observable<String> earthwork_admin_save(String accessToken, String mobile, String earthwork_id) {
        // The new administrator is identified by mobile number, and that number is posted together
        // with the project id.
        return RxHttp.postJson(HttpConfig.earthwork_admin_save + "?cv=v1&access-token=" + accessToken)
                .add("mobile", mobile)
                .add("earthwork_id", earthwork_id)
                .setDomainToUpdateProjectIfAbsent()
                .asString()
                .observeOn(AndroidSchedulers.mainThread());
    }


    /**
     * 删除管理员
     */
    public static Observable<String> earthwork_admin_del(String accessToken, String mobile) {
        // Removal is keyed only by mobile; no project id is sent.
        return RxHttp.get(HttpConfig.earthwork_admin_del + "?cv=v1&access-token=" + accessToken)
                .add("mobile", mobile)
                .setDomainToUpdateProjectIfAbsent()
                .asString()
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 管理员的任务列表
     */
    public static Observable<String> earthwork_admin_manager_workorder_list(String accessToken) {
        // Needs only the token. There is no paging or project filter.
        return RxHttp.get(HttpConfig.earthwork_admin_manager_workorder_list + "?cv=v1&access-token=" + accessToken)
                .setDomainToUpdateProjectIfAbsent()
                .asString()
                .observeOn(AndroidSchedulers.mainThread());
    }


}
