package com.galratix.android.sdk.olgid;

/**
 * {@link DmmGetOlgIdCallback#onSuccess(DmmOlgId, DmmOlgIdResult)} でコールバックされた際に、<br>
 * どのような処理結果だったかを調べるもの
 *
 */
public interface DmmOlgIdResult {
	/**
	 * Error codes reported through getErrorCode when the error kind is CheckUserError. Codes from
	 * 1000 up describe application or user state; lower codes describe server-side failures.
	 */
	public interface CheckUserErrorCode {
		public static int FATAL_ERROR = 100;
		public static int DB_CONNECTION_ERROR = 101;
		public static int PARAMETER_ERROR = 200;
		public static int NO_RESULT_ERROR = 300;

		public static int APP_INFO_GET_ERROR = 1000;
		public static int PROFILE_NOT_REGISTERED = 2000;
		public static int USER_BLACK = 2001;
		public static int USER_WITHDRAWED = 2002;
	}

	/**
	 * Success is also a member here, so a result always carries a kind; check isSuccess or compare
	 * with Success rather than testing for null.
	 */
	public enum ErrorKind {
		/** 成功 */
		Success,

		/** ログインが必要 */
		RequireLogin,
		
		/** アクセストークンの期限切れ */
		AccessTokenExpired,

		/** 内部セッションの発行が必要 */
		NotPublishedIntSession,

		/** ネットワークエラー */
		NetworkError,

		/** ステータスエラー */
		HttpStatusError,

		/** ユーザチェックエラー */
		CheckUserError,
		
		/** OlgId有効性チェックエラー */
		OlgIdValidityError,

		/** 不明なエラー */
		Unknown,
	}

	/**
	 * OlgIdの取得に成功したかどうかを調べます。
	 * @return 成功状態かどうか。
	 */
	boolean isSuccess();

	/**
	 * 取得したOlgIdを返します。
	 * @return OlgId。取得出来ていなければnull
	 */
	String getOlgId();

	/**
	 * 処理結果の種類を表します。
	 * @return OlgIdの取得時のエラーの種類。成功時は {@link ErrorKind#Success}
	 */
	ErrorKind getErrorKind();

	/**
	 * OlgId取得時のエラーコード。<br>
	 * CheckUserErrorの場合は {@link CheckUserErrorCode} の値、HttpStatusErrorの場合はHTTPステータスコードが入ります。
	 * @return エラーコード
	 */
	int getErrorCode();

	/**
	 * HTTPステータスコード<br>
	 * 2xxは正常系を表します。<br>
	 * @return HTTPステータスコード
	 */
	int getCallbackStatusCode();

	/**
	 * HTTPレスポンスBodyのオブジェクト<br>
	 * @return HTTPレスポンスBodyのオブジェクト
	 */
	Object getCallbackResponseBody();

	/**
	 * エラー原因となった例外
	 * 
	 * @return エラー原因となった例外。無い場合はnull
	 */
	Throwable getCause();
}
