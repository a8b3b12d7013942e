package com.galratix.android.sdk.olgid;

/**
 * OlgId取得タスクのコールバック。
 *
 */
public interface DmmGetOlgIdCallback {

	/**
	 * OlgIdの取得に成功した場合にコールバックされます。
	 * @param olgid OlgId
	 * @param result 取得の結果
	 */
	void onSuccess(DmmOlgId olgid, DmmOlgIdResult result);

	/**
	 * OlgIdの取得に失敗した場合にコールバックされます。
	 * 
	 * <p>この除法からはエラーの種類さえ取得できます。
	 * そのエラーの理由を知りたい場合は{@link DmmOlgIdResult#getCallbackStatusCode()}から結果が取得可能なので、その時はそのBodyを調べて下さい。</p>
	 * 
	 * @param olgid OlgId
	 * @param progress 失敗した段階
	 * @param result 取得の結果
	 */
	void onFailure(DmmOlgId olgid, DmmGetOlgIdProgress progress, DmmOlgIdResult result);

	/**
	 * OlgIdの取得が途中でキャンセルされた場合にコールバックされます。
	 * @param olgid OlgId
	 */
	void onCancel(DmmOlgId olgid);
}
