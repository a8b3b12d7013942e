package com.netease.ntunisdk.httpdns;

/**
 * 错误码
 * 
 */
public class Code {

	// 失败
	public static final int FAIL = 1;
	// 成功
	public static final int SUCCESS = 0;

	// httpdns sdk 错误码
	// 参数无效
	public static final int HttpDNS_InvalidParams = 5;

	// 未找到ntunisdk配置文件
	public static final int HttpDNS_NotFindNtunisdkConfigFile = 6;

	// 成功
	public static final int HttpDNS_Success = 0;

	// 错误
	public static final int HttpDNS_Error = 1;

	// 文件长度错误
	public static final int SizeError = 2;

	// MD5校验失败
	public static final int MD5Error = 3;

	//配置文件写入失败
	public static final int WriteFileError = 4;

	// 解析配置文件中的内容失败
	public static final int HttpDNS_ParseConfigFileError = 4;

	// 连接错误
	public static final int LinkError = 1;

	//服务器返回成功
	public static final int Success = 0;

	//服务器返回未知错误
	public static final int UnknownError = 11;

	//取消操作
	public static final int Cancel = 12;

	//服务器返回请求超时
	public static final int ReadContentTimeout = 13;

	//服务器返回参数错误
	public static final int InvalidParams = 14;

	//服务器返回配置文件下载失败错误
	public static final int CfgFileDownloadFaild = 16;

	//服务器返回时区未在配置范围
	public static final int InvalidTimeZone = 17;
	//本地文件空间不足
	public static final int SpaceNotEnough = 5;

	//DNS解析成功
	public static final int DNS_SUCCESS = 1000;

	//DNS解析失败
	public static final int DNS_FAIL = 10000;

	//HTTPDNS解析成功
	public static final int HTTPDNS_SUCCESS = 10;

	//HTTPDNS解析失败
	public static final int HTTPDNS_FAIL = 100;

	//仅HTTPDNS解析失败
	public static final int ONLY_HTTPDNS_FAIL = 2;

	//仅DNS解析失败
	public static final int ONLY_DNS_FAIL = 3;

	// 鉴权失败
	public static final int AuthenticationFailed = 1000;

	// 丢失域名
	public static final int LostDomain = 1001;

	// 错误域名
	public static final int WrongDomain = 1002;

	// 解析cname失败
	public static final int ResolveCnameDomainFail = 1005;

	// 解析cname自己
	public static final int ResolveCnameItself = 1006;

	// 解析域名失败
	public static final int ResolveDomainFail = 1004;

}
