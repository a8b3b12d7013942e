package com.galratix.android.sdk.olgid;

/**
 * アクセストークン状態取得・更新・延長等の操作を行う際のコールバック
 *
 */
public interface DmmOlgIdAccessTokenCallback {

	/**
	 * Identifies which asynchronous token operation a callback result belongs to, so one callback
	 * object can serve all three calls.
	 */
	public enum Kind {
		/**
		 * アクセストークンのステート値の更新
		 * 
		 * @see DmmOlgId#updateAccessToken(DmmOlgIdAccessTokenCallback)
		 */
		UPDATE_ACCESS_TOKEN,

		/**
		 * アクセストークンの有効期限の更新
		 * 
		 * @see DmmOlgId#extendAccessTokenExpiration(DmmOlgIdAccessTokenCallback)
		 */
		EXTEND_ACCESS_TOKEN,

		/**
		 * 新しい内部セッションIDの取得
		 * 
		 * @see DmmOlgId#publishInternalSession(DmmOlgIdAccessTokenCallback)
		 */
		PUBLISH_INT_SESSION,
	}

	/**
	 * Failure reasons for token operations. NO_NEED_UPDATE can report a state update that was
	 * simply not required rather than a hard error.
	 */
	public enum ErrorKind {
		/**
		 * ログイン処理が必要
		 */
		REQUIRE_LOGIN,

		/**
		 * ステート値の更新が不要
		 */
		NO_NEED_UPDATE,

		/**
		 * すでに遅れている(期限切れになっている)
		 */
		ACCESS_TOKEN_EXPIRED,

		/**
		 * 不明なエラー
		 */
		UNKNOWN,
	}

	/**
	 * リクエスト処理が成功した場合にコールバックされます。
	 * 
	 * @param olgId DmmOlgIdインスタンス
	 * @param kind　処理の種類
	 */
	void onSuccess(DmmOlgId olgId, Kind kind);

	/**
	 * リクエストが失敗した場合にコールバックされます。
	 * 
	 * @param olgId DmmOlgIdインスタンス
	 * @param kind 処理の種類
	 * @param errorKind エラーの種類
	 */
	void onFailure(DmmOlgId olgId, Kind kind, ErrorKind errorKind);

	/**
	 * シナリオ側からエラーが返された場合にコールバックされます。
	 * {@link #onFailure(DmmOlgId, Kind, ErrorKind)} との違いは、シナリオ側からのエラーレスポンスを受けた場合です。<br>
	 *
	 * @param olgId DmmOlgIdインスタンス
	 * @param kind 処理の種類
	 * @param error エラーコード
	 * @param description エラーの説明
	 */
	void onApiFailure(DmmOlgId olgId, Kind kind, String error,
			String description);
}
