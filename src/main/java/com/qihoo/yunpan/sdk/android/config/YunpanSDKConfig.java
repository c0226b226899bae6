/*
 * Collects the SDK's shared constants: scheme, path, encoding and output-format values, request
 * parameter names, server errno values, and the SDK's own error codes. All codes are strings
 * compared with equals, and RESULT_SUCCESS, "0", is the one success value defined.
 * CheckYunpanCode, for example, matches an incoming errno against the three token-invalid codes
 * and the cookie-invalid code. The SDK's own codes are two-digit strings grouped by tens: 10 and
 * the 20s for network and response handling, the 30s for file checks, the 40s for download, the
 * 50s for upload, 60 for images and 70 for anything else. None of them equals a server code listed
 * here, so the two sets stay distinguishable when compared.
 */
package com.qihoo.yunpan.sdk.android.config;

/**
 * 
 * sdk请求参数列表或相关数据结构和常量
 *
 */
public final class YunpanSDKConfig {

	/**
	 * 协议
	 */
	public static final String PROTOCOL = "http";

	/**
	 * api接口地址
	 */
	public static final String CONTENT = "/intf.php";

	/**
	 * 统一编码
	 */
	public static final String ENCODING = "UTF-8";

	/**
	 * json格式
	 */
	public static final String JSON = "json";
	
	/** 获取预览图地址 */
	public static final String PARAM_THUMB = "thumb";
	
	/** 设备类型 */
	public static final String PARAM_DEV_TYPE = "devtype";
	
	/** 设备id */
	public static final String PARAM_DEV_ID = "devid";
	
	/** 设备名称 */
	public static final String PARAM_DEV_NAME = "devname";

	/** http请求method **/
	public static final String PARAM_METHOD = "method";

	/** 用户ID **/
	public static final String PARAM_QID = "qid";

	/** 版本号 **/
	public static final String PARAM_VERSION = "v";

	/** 随机数 **/
	public static final String PARAM_RTICK = "rtick";

	/** 签名 **/
	public static final String PARAM_SIGN = "sign";

	/** 输出格式 **/
	public static final String PARAM_OFMT = "ofmt";

	/** 目录ID **/
	public static final String PARAM_PID = "pid";

	/** 自己云盘系统与外链的用户id **/
	public static final String PARAM_Q = "q";

	/** 执行时间戳 **/
	public static final String PARAM_T = "t";

	/** 用户令牌 **/
	public static final String PARAM_TOKEN = "token";

	/** 文件路径 **/
	public static final String PARAM_PATH = "path";

	/** 文件名称 **/
	public static final String PARAM_FNAME = "fname";

	/** 文件夹名称,文件路径 **/
	public static final String PARAM_FPATHS = "fpaths";

	/** 文件大小 **/
	public static final String PARAM_FSIZE = "fsize";

	/** 文件hash **/
	public static final String PARAM_FHASH = "fhash";

	/** 是否递归创建文件夹 **/
	public static final String PARAM_IS_CREATEDIR = "is_createdir";

	/** 是否覆盖  **/
	public static final String PARAM_CHECK_CONFLICT = "conflict";

	/** 提取码 **/
	public static final String PARAM_TK = "tk";

	/** Block文件hash码 **/
	public static final String PARAM_BHASH = "bhash";

	/** Block文件类型 **/
	public static final String PARAM_DT = "dt";

	/** 访问密码 **/
	public static final String PARAM_PASSWORD = "password";

	/** 用户名 **/
	public static final String PARAM_AUTH_NAME = "auth_name";

	/** 密码 **/
	public static final String PARAM_AUTH_KEY = "auth_key";

	/** 错误信息码 **/
	public static final String PARAM_ERRNO = "errno";

	/** 返回结果－成功 **/
	public static final String RESULT_SUCCESS = "0";

	/** token错误码-个人 **/
	public static final String ERROR_CODE_TOKEN_INVALID = "2006";

	/** token错误码-群组 **/
	public static final String ERROR_CODE_GROUP_TOKEN_INVALID = "10006";

	/** token错误码-外链 **/
	public static final String ERROR_CODE_OTHER_TOKEN_INVALID = "22008";

	/**自己的云盘系统, cookie过期  **/
	public static final String ERROR_CODE_COOKIE_INVALID = "2008";

	/**个人云盘, 未激活  **/
	public static final String ERROR_CODE_NOT_ACTIVATE = "2014";

	/**服务器内部错误  **/
	public static final String ERROR_CODE_OUT_SERVICE = "9999";

	/**外链是否重用连接  **/
	public static final String PARAM_IS_KEEP_ALIVE = "is_keep_alive";

	/**参数-客户端渠道 （透传）**/
	public static final String PARAM_FROM = "from";

	/**参数-筛选参数 **/
	public static final String PARAM_FIELDS = "fields";

	/**参数-返回格式 **/
	public static final String PARAM_FORMAT = "format";

	/**参数-签名 **/
	public static final String PARAM_SIG = "sig";

	/**
	 * 每一段的大小
	 */
	public static final int MAX_STEP = 20;
	/**
	 * The three step sizes rise from MIN_STEP 1 through NORMAL_STEP 5 to MAX_STEP 20; keep that
	 * order if one is changed, since their names promise it.
	 */
	public static final int NORMAL_STEP = 5;
	public static final int MIN_STEP = 1;
	
	
	/**
	 * 主线程开启工作线程的数量
	 */
	public static final int THREAD_MIN = 1;
	/**
	 * Together with THREAD_MIN, these bound the worker-thread count from 1 to 5. They are plain
	 * ints, so nothing here stops a value outside that range from being used.
	 */
	public static final int THREAD_MAX = 5;

	/**
	 * 网络请求失败
	 */
	public static final String ERROR_NET_FAIL = "10";

	/**
	 * 网络请求（请求前/后）
	 */
	public static final String ERROR_REQUEST_FAIL = "20";

	/**
	 * 返回值不是有效结果
	 */
	public static final String ERROR_RESPONSE_FAIL = "21";

	/**
	 * 解析返回JSON出错
	 */
	public static final String ERROR_PARSE_FAIL = "22";

	/**
	 * 文件HASH错误
	 */
	public static final String ERROR_FILEHASH_FAIL = "30";
	/**
	 * 文件不存在
	 */
	public static final String ERROR_FILE_NOEXIST = "31";
	/**
	 * 文件传输参数错误
	 */
	public static final String ERROR_PARAM = "32";

	/**
	 * 下载(无权限等异常)
	 */
	public static final String ERROR_DOWNLOAD_OTHER_EXCEPTION = "40";

	/**
	 * 下载(获取下载地址)
	 */
	public static final String ERROR_DOWNLOAD_INFO = "41";

	/**
	 * 下载(写文件)
	 */
	public static final String ERROR_DOWNLOAD_WRITEFILE = "42";

	/**
	 * 下载(下载数据错误)
	 */
	public static final String ERROR_DOWNLOAD_DATA = "43";

	/**
	 * 上传(数据错误)
	 */
	public static final String ERROR_UPLOAD_DATA = "50";
	/**
	 * 上传(获取上传地址)
	 */
	public static final String ERROR_UPLOAD_INFO = "51";

	/**
	 * 图片内存溢出
	 */
	public static final String ERROR_IMAGE_OUTMEORY = "60";

	/**
	 * 其他未知异常
	 */
	public static final String ERROR_OTHER_EXCEPTION = "70";

}
