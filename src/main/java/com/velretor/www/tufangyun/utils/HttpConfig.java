/*
 * Holds the host URLs and relative endpoint paths that API joins into requests. The @DefaultDomain
 * field is the host RxHttp prepends to any path for which no other domain is chosen. Each @Domain
 * name makes the RxHttp annotation processor generate a matching setDomainTo<name>IfAbsent builder
 * method. The paths are relative so they can sit under either host, and the SMS and login-code
 * paths already carry their own query string. status_item and status_car_region hold the same
 * path, which API tells apart only by a query value.
 */
package com.velretor.www.tufangyun.utils;

import rxhttp.wrapper.annotation.DefaultDomain;
import rxhttp.wrapper.annotation.Domain;

/**
 * All members are public static and non-final, and they are read directly by API.
 */
public class  HttpConfig {

    /**
     * Used by every API request that does not call setDomainToUpdateProjectIfAbsent, for example
     * registration, login, wallet and status lookups.
     */
    @DefaultDomain
    public static String  baseUrl = "https://api.earthwork.example/api/";

    /**
     * This name produces setDomainToUpdateProjectIfAbsent, which API's project, work-order,
     * disposal-field and admin calls use. "IfAbsent" means a URL that already names a host keeps
     * that host.
     */
    @Domain(name = "UpdateProject")
    public static String update = "https://api.earthwork.example/v1/";

    /**
     * From this name the processor generates setDomainToUpdateProjectV2IfAbsent().
     */
    @Domain(name = "UpdateProjectV2")
    public static String updateV2 = "https://api.earthwork.example/v2/";


    //注册短信验证码
    public static String registerSms = "user/sms?app_key=YOUR_APP_KEY";

    //注册
    public static String register = "user/mobile-register";

    //登录短息验证码
    public static String getloginCode = "user/verb-code?app_key=YOUR_APP_KEY";

    //登录
    public static String login = "user/mobile-login";

    //重置密码
    public static String resetPw = "user/reset-password";

    //添加车辆
    public static String carNumber = "car-info/save";

    //完善资料
    public static String account = "wallet/save";

    //账户信息 ， 认证
    public static String accountInformation = "wallet/view";

    //工程群列表
    public static String projectTissue ="earthwork-group/list";

    //工程列表
    public static String project = "earthwork/list";

    //工程详情
    public static String projectDetails ="earthwork/view";

    //工程种类
    public static String cargoType = "earthwork/cargo-type";

    //添加工程
    public static String addProject = "earthwork-group/join";

    //退出工程
    public static String exitProject = "earthwork-group/exit";

    //作业管理列表
    public static String projectList = "work-order/list";

    //派遣,创建作业
    public static String work_order_create = "work-order/create";

    //车辆实时管理
    public static String executingOrder = "work-order/my-work-order";

    //用于个人信息显示车牌类型
    public static String status_item = "status/item";

    //用于个人信息显示车牌区域
    public static String status_car_region = "status/item";

    //工程管理列表
    public static String adminProject = "earthwork/manager-list";

    //作业管理，查询详情列表
    public static String attended_list = "earthwork-group/attended-list";

    //作业管理,上级确认提前
    public static String manager_del = "work-order/manager-del";

    //车牌搜索
    public static String seekCarNumber = "earthwork-group/search-car";

    //车辆实时管理,今日信息详情列表
    public static String todayList = "work-order/today-list";

    //申请成为管理员
    public static String applay_to_become = "user/applay-to-become-manager";

    //发布需求，列表
    public static String earthwork_type = "earthwork/type";

    //工程发布
    public static String publish_earthwork = "earthwork/publish-earthwork";

    //创建消纳场
    public static String disposal_field_create = "disposal-field/create";

    //工程列表
    public static String earthwork_workorder_list = "earthwork/workorder-list";

    //派遣工程种类选择列表
    public static String work_order_manager_list = "work-order/manager-list";

    //工程种类选择列表，用于编辑工程
    public static String work_order_depart = "work-order/depart";

    //编辑工程
    public static String earthwork_edit = "earthwork/edit";

    //消纳场删除
    public static String disposal_field_del = "disposal-field/del";

    //删除工程
    public static String earthwork_del = "earthwork/del";

    //通过工程ID删除消纳场
    public static String del_by_earthwork_id ="disposal-field/del-by-earthwork-id";

    //管理员列表
    public static String earthwork_admin_list = "earthwork-admin/list";

    //创建管理员
    public static String earthwork_admin_save = "earthwork-admin/save";

    //删除管理员
    public static String earthwork_admin_del = "earthwork-admin/del";

    //管理员的任务列表
    public static String earthwork_admin_manager_workorder_list ="earthwork-admin/manager-workorder-list";

}
