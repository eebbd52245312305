/*
 * Defines error codes as enum members, each holding a six-digit int code and a description; the
 * leading three digits group codes by area, e.g. 102xxx for network and 103xxx for ad loading. A
 * static block builds a read-only code-to-member map once all members exist, and fromCode looks
 * codes up through it, falling back to UNKNOWN_ERROR.
 */
package com.tapsdk.tapad.constants;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/** 全局错误码定义，每个枚举成员封装错误码和描述 */
public enum ErrorCodeEnum {

    // 通用
    SUCCESS(100000, "成功"),
    UNKNOWN_ERROR(100001, "未知错误"),

    INVALID_PARAMETER(100002, "参数无效"),
    INTERNAL_ERROR(100003, "内部错误"),
    NOT_INITIALIZED(100004, "SDK 未初始化"),
    DISPOSED(100005, "资源已释放"),

    // 初始化
    INIT_FAILED(101001, "初始化失败"),
    INVALID_MEDIA_ID(101002, "媒体ID无效"),
    INVALID_MEDIA_KEY(101003, "媒体密钥无效"),
    CONTEXT_NULL(101004, "Context 为空"),
    CONFIG_NULL(101005, "配置为空"),
    DUPLICATE_INIT(101006, "重复初始化"),

    // 网络
    NETWORK_ERROR(102001, "网络异常"),
    NETWORK_TIMEOUT(102002, "网络超时"),
    NO_NETWORK(102003, "无网络连接"),
    DNS_ERROR(102004, "DNS 解析失败"),
    SSL_ERROR(102005, "SSL 证书错误"),
    SERVER_ERROR(102006, "服务器错误"),

    // 广告加载
    LOAD_FAILED(103001, "加载失败"),
    NO_AD_FILL(103002, "无广告填充"),
    INVALID_SPACE_ID(103003, "广告位 ID 无效"),
    REQUEST_TOO_FREQUENT(103004, "请求过于频繁"),
    AD_EXPIRED(103005, "广告已过期"),
    CACHE_FAILED(103006, "缓存失败"),

    // 广告展示
    SHOW_FAILED(104001, "展示失败"),
    ACTIVITY_NULL(104002, "Activity 为空"),
    CONTAINER_NULL(104003, "容器视图为空"),
    CONTAINER_INVISIBLE(104004, "容器不可见"),
    ORIENTATION_MISMATCH(104005, "方向不匹配"),
    AD_NOT_READY(104006, "广告未就绪"),
    ALREADY_SHOWN(104007, "广告已展示"),

    // 广告互动
    CLICK_FAILED(105001, "点击失败"),
    LANDING_PAGE_ERROR(105002, "落地页错误"),
    DOWNLOAD_FAILED(105003, "下载失败"),
    INSTALL_FAILED(105004, "安装失败"),
    DEEPLINK_FAILED(105005, "深度链接失败"),

    // 资源加载
    RESOURCE_LOAD_FAILED(106001, "资源加载失败"),
    IMAGE_LOAD_FAILED(106002, "图片加载失败"),
    VIDEO_LOAD_FAILED(106003, "视频加载失败"),
    INSUFFICIENT_STORAGE(106004, "存储空间不足"),
    MEMORY_INSUFFICIENT(106005, "内存不足"),

    // 权限
    PERMISSION_DENIED(107001, "权限被拒绝"),
    INSTALL_PERMISSION_DENIED(107002, "安装权限被拒绝"),
    STORAGE_PERMISSION_DENIED(107003, "存储权限被拒绝"),
    NETWORK_PERMISSION_DENIED(107004, "网络权限被拒绝"),

    // 竞价
    BIDDING_FAILED(108001, "竞价失败"),
    PRICE_TOO_LOW(108002, "出价过低"),
    BIDDING_TIMEOUT(108003, "竞价超时"),
    INVALID_BIDDING_PARAMS(108004, "竞价参数无效"),

    // 配置
    CONFIG_PARSE_ERROR(109001, "配置解析错误"),
    CONFIG_EXPIRED(109002, "配置已过期"),
    FEATURE_DISABLED(109003, "功能已禁用");


    private final int code;
    private final String desc;

    /** 错误码到枚举成员的映射，用于 {@link #fromCode(int)} 快速查找 */
    private static final Map<Integer, ErrorCodeEnum> CODE_MAP;

    static {
        // Enum constants are constructed before this static block runs, so values() is complete
        // here. If two members shared a code, the later one in declaration order would replace the
        // earlier in the map.
        Map<Integer, ErrorCodeEnum> map = new HashMap<>();
        for (ErrorCodeEnum e : values()) {
            map.put(e.code, e);
        }
        // The wrapper makes the map read-only, so lookups always see the table built above.
        CODE_MAP = Collections.unmodifiableMap(map);
    }

    ErrorCodeEnum(int code, String desc) {
        this.code = code;
        this.desc = desc;
    }

    /**
     * 根据错误码查找对应的枚举成员。
     *
     * @param code 错误码
     * @return 对应的错误枚举，找不到时返回 {@link #UNKNOWN_ERROR}
     */
    public static ErrorCodeEnum fromCode(int code) {
        // The int is autoboxed for the lookup: fromCode(102002) gives NETWORK_TIMEOUT, while
        // fromCode(0) finds nothing and yields UNKNOWN_ERROR, so callers never receive null.
        ErrorCodeEnum result = CODE_MAP.get(code);
        return result != null ? result : UNKNOWN_ERROR;
    }

    /** 获取错误码 */
    public int getCode() {
        return code;
    }

    /** 获取错误描述 */
    public String getDesc() {
        return desc;
    }

    @Override
    public String toString() {
        // Overridden so logs show code and description, e.g. ErrorCode{code=100000, desc='成功'},
        // rather than the member name; name() still returns the member name.
        return "ErrorCode{code=" + code + ", desc='" + desc + "'}";
    }
}
