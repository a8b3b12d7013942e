package com.galratix.android.sdk.olgid;

/**
 * OlgIdの取得段階を表します。
 * 
 *
 */
public enum DmmGetOlgIdProgress {
	/** プロファイル登録の状態を調べている段階 */
	CheckingProfileRegistered,

	/** 有効性の情報を確認している段階 */
	CheckingValidity;
}
