/*
 * Maps each SDK error code string from YunpanSDKConfig to a Chinese message for the user, filled
 * once in the constructor, and turns an HTTP status into one of those codes.
 */
package com.qihoo.yunpan.sdk.android.model;

import com.qihoo.yunpan.sdk.android.config.YunpanSDKConfig;

import java.util.Hashtable;

//错误码 提示信息Hash
public class ErrorContentHash extends Hashtable<String, String>
{
	private static final long serialVersionUID = 275079465533798014L;

	public ErrorContentHash()
	{
		// Hashtable rejects null keys and values, so every code constant put below must be
		// non-null or construction throws NullPointerException.
		super();

		//10     考虑网络故障， API 网络失败重试次数
		put(YunpanSDKConfig.ERROR_NET_FAIL, "网络不可用");
		//20     API  错误网络请求 code: 只有当 200 时，返回参数才有意义
		put(YunpanSDKConfig.ERROR_REQUEST_FAIL, "错误网络请求");
		//21    服务器内部错误
		put(YunpanSDKConfig.ERROR_RESPONSE_FAIL, "服务器内部错误");
		//22    解析返回内容异常
		put(YunpanSDKConfig.ERROR_PARSE_FAIL, "解析返回内容异常");
		//30     API  操作（任 何）， IO 操作错误，文件（对象）无法打开错误
		put(YunpanSDKConfig.ERROR_FILEHASH_FAIL, "处理文件数据错误");
		//31    文件不存在
		put(YunpanSDKConfig.ERROR_FILE_NOEXIST, "文件不存在");
		//32     API  接口参数不全。
		put(YunpanSDKConfig.ERROR_PARAM, "参数错误");
		//40     API  下载数据失败
		put(YunpanSDKConfig.ERROR_DOWNLOAD_OTHER_EXCEPTION, "下载数据失败");
		//41    下载任务失败
		put(YunpanSDKConfig.ERROR_DOWNLOAD_INFO, "下载任务失败");
		//42    下载数据写入错误
		put(YunpanSDKConfig.ERROR_DOWNLOAD_WRITEFILE, "下载数据写入错误");
		//43    下载数据错误
		put(YunpanSDKConfig.ERROR_DOWNLOAD_DATA, "下载数据错误");
		//50     API  上传数据错误
		put(YunpanSDKConfig.ERROR_UPLOAD_DATA, "上传数据失败");
		//51    上传任务失败
		put(YunpanSDKConfig.ERROR_UPLOAD_INFO, "上传任务失败");
		//60     API  UIL（或类似）读取内存溢出
		put(YunpanSDKConfig.ERROR_IMAGE_OUTMEORY, "读取图片内存溢出");
		//70     API  程序内部错误
		put(YunpanSDKConfig.ERROR_OTHER_EXCEPTION, "未知错误");
	}

	public static String getHttpErrorCode(int status)
	{
		// 502 is tested first because it also falls inside the 400–599 range; e.g. 404 gives
		// ERROR_RESPONSE_FAIL, 502 gives ERROR_REQUEST_FAIL, and 200, 301 or 0 give
		// ERROR_OTHER_EXCEPTION.
		if (status == 502)
		{
			return YunpanSDKConfig.ERROR_REQUEST_FAIL;
		} else if (status >= 400 && status < 600)
		{
			return YunpanSDKConfig.ERROR_RESPONSE_FAIL;
		} else
		{
			return YunpanSDKConfig.ERROR_OTHER_EXCEPTION;
		}
	}
}
