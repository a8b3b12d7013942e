/*
 * Hosts either a login fragment or a register fragment in the base container and turns their
 * callbacks into the activity's result. onResume picks the fragment from the launching intent's
 * FRAGMENT_TYPE extra, or forces registration when the intent's data URI shares the scheme and
 * host of the agent's redirect URL. The fragment callbacks then swap between the two screens,
 * finish with a result, or open the host app's launcher activity after a successful registration.
 * mErrorInfo is written by onReceivedError and merged into the next onEvent result, and
 * mActivityTitle is set by setTitle and read back by getActivityTitle.
 */
package com.galratix.android.sdk.olgid.app.auth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Toast;

import com.galratix.android.sdk.olgid.DmmOlgId;
import com.galratix.android.sdk.olgid.R;
import com.galratix.android.sdk.olgid.app.DmmOlgIdBaseFragmentActivity;
import com.galratix.android.util.Util;
import com.galratix.doa.DOAAgent;
import com.galratix.doa.listener.SdkErrorListener;
import com.galratix.doa.login.fragment.LoginFragment;
import com.galratix.doa.login.parts.LoginEventListener;
import com.galratix.doa.register.fragment.RegisterFragment;
import com.galratix.doa.register.parts.DMMRegisterExtraEntity;
import com.galratix.doa.register.parts.RegisterEventListener;

import java.util.List;

public class DmmOlgIdAuthFragmentActivity extends DmmOlgIdBaseFragmentActivity implements RegisterEventListener, LoginEventListener, SdkErrorListener {
	// Fragment 種別
	private static class FragmentValue {
		public enum Type{Login, Register}

		public static class Tag {
			/**
			 * Each tag joins the activity class name and the enum name, so the two screens can be
			 * told apart by findFragmentByTag.
			 */
			public static final String LOGIN = DmmOlgIdAuthFragmentActivity.class.getName() + "#" + Type.Login.name();
			public static final String REGISTER = DmmOlgIdAuthFragmentActivity.class.getName() + "#" + Type.Register.name();;
			private Tag() {}
		}
	}

	// 表示対象のFragmentにおける処理結果のエラー情報を、ActivityResult に付与する
	private Intent mErrorInfo = null;

	/**
	 * キャンセルボタン イベントリスナを取得します。
	 */
	@Override
	protected View.OnClickListener getCancelClickListener() {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The cancel button finishes with RESULT_CANCELED and no data intent, so any
				// stored error info is not returned.
				DmmOlgIdAuthFragmentActivity.this.setResult(RESULT_CANCELED);
				DmmOlgIdAuthFragmentActivity.this.finish();
			}
		};
	}

	/**
	 * タイトル のテキストを取得します。
	 */
	@Override
	protected String getActivityTitle() {
		return mActivityTitle;
	}

	/**
	 *  Activity のタイトルを保持します。
	 */
	private String mActivityTitle = "";

	/**
	 *  Activity のタイトルを設定します。
	 */
	private void setTitle(FragmentValue.Type type) {
		// Login is the default title; any type other than Register keeps it.
		int resID = R.string.dmm_olgid_sdk_login_title;
		if(type == FragmentValue.Type.Register) {
			resID = R.string.dmm_olgid_sdk_register_title;
		}
		mActivityTitle = getString(resID);
		// Refreshes the title view from mActivityTitle via getActivityTitle.
		resetActivityTitle();
	}

// Fragment 表示制御
	/** FragmentActivity へ割り当てる Fragment である事を識別するための Intent key */
	public static final String FRAGMENT_TYPE = DmmOlgIdAuthFragmentActivity.class.getName() + "#" + "FRAGMENT_TYPE";
	/** FragmentActivity へ割り当てる Fragment ：ログイン 画面 */
	public static final int FRAGMENT_TYPE_LOGIN = FragmentValue.Type.Login.ordinal();
	/** FragmentActivity へ割り当てる Fragment ：機能登録 画面 */
	public static final int FRAGMENT_TYPE_REGISTER = FragmentValue.Type.Register.ordinal();

	
	@Override
	protected void onResume(){
		super.onResume();

		Intent intent = getIntent();
		// A missing extra defaults to the login screen.
		int fragmentType = intent.getIntExtra(FRAGMENT_TYPE, FRAGMENT_TYPE_LOGIN);
		Uri uri = intent.getData();
		Uri redirectUri = Uri.parse(DOAAgent.getInstance().getRedirectUrl());
		// エンドポイントへのrequestでredirectされて遷移した場合は機能登録をさせる
		if (uri != null 
				&& uri.getScheme().equals(redirectUri.getScheme())
				&& uri.getHost().equals(redirectUri.getHost())) {
			// A redirect back from the endpoint always forces registration, whatever the extra
			// says.
			fragmentType = FRAGMENT_TYPE_REGISTER;
		}

		// Fragment の設定
		FragmentValue.Type type = FragmentValue.Type.Login;
		if(fragmentType == FRAGMENT_TYPE_REGISTER) {
			type = FragmentValue.Type.Register;
		}
		// This runs on every resume, but the tag check in setFragment(Fragment, String) keeps an
		// already attached screen from being added again.
		setFragment(type);
	}

	/**
	 * ランチャー Activity へ遷移し、当 Activity を終了します。
	 */
	@SuppressWarnings("unchecked")
	private void callbackToLauncherActivity(){

		Context context = getApplicationContext();

		Intent startIntentForLauncherActivity = new Intent(Intent.ACTION_MAIN, null);
		startIntentForLauncherActivity.addCategory(Intent.CATEGORY_LAUNCHER);
		// Collects the manifest activities that answer MAIN with LAUNCHER, and only the first name
		// returned is started.
		List<String> activityNameList = Util.getSpecifiedActivityInManifest(context, startIntentForLauncherActivity) ;

		if (activityNameList.size()>0) {

			String startActivityName = activityNameList.get(0) ;

			try {
				// If the class cannot be loaded, the stack trace is printed and no activity
				// starts, but this one still finishes below.
				Class<? extends Activity> startActivityClass = (Class<? extends Activity>) Class.forName(startActivityName);
				Intent intent = new Intent(context, startActivityClass);
				intent.setAction(Intent.ACTION_MAIN);
				intent.addCategory(Intent.CATEGORY_LAUNCHER);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				this.startActivity(intent);
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
		}

		// Runs whether or not a launcher activity was found or started.
		finish();
	}


////////// Callback from Fragment //////////

	/*
	 * （non-Javadoc）
	 * @see com.galratix.doa.register.parts.RegisterEventListener#onAlreadyMember(java.lang.String)
	 */
	@Override
	public void onAlreadyMember(String errorMessage) {
		Context context = getApplicationContext();
		Resources resource = context.getResources();
		String text = resource.getString(R.string.dmm_olgid_sdk_toast_already_registered);
		int duration = Toast.LENGTH_SHORT;
		// The fragment's message is appended straight after the localized already-registered text.
		text += errorMessage;
		Toast toast = Toast.makeText(context, text, duration);
		toast.show();
	}

	/*
	 * （non-Javadoc）
	 * @see com.galratix.doa.register.parts.RegisterEventListener#onReceivedAuthorizedFormSuccess()
	 */
	@Override
	public void onReceivedAuthorizedFormSuccess() {
		String text = getString(R.string.dmm_olgid_sdk_toast_success_registered);
		Toast.makeText(getApplicationContext(), text, Toast.LENGTH_SHORT).show();
		// After the toast, control leaves this activity for the launcher instead of returning a
		// result to the caller.
		callbackToLauncherActivity();
	}

	/*
	 * （non-Javadoc）
	 * @see com.galratix.doa.register.parts.RegisterEventListener#onReceivedAuthorizedFormError(java.lang.String)
	 */
	@Override
	public void onReceivedAuthorizedFormError(String errorMessage) {
		if(errorMessage == null) {
			// A null message falls back to the generic network error text, and the user is then
			// sent back to the login screen.
			errorMessage = getString(R.string.error_network_message);
		}
		Toast.makeText(getApplicationContext(), errorMessage, Toast.LENGTH_SHORT).show();
		setFragment(FragmentValue.Type.Login);
	}

	/*
	 * （non-Javadoc）
	 * @see com.galratix.doa.register.parts.RegisterEventListener#onReceivedWebViewClientError(java.lang.String, java.lang.String, java.lang.String)
	 */
	@Override
	public void onReceivedWebViewClientError(String errorCode, String description, String reason) {
		// 何もしない
	}

	/*
	 * （non-Javadoc）
	 * @see com.galratix.doa.register.parts.RegisterEventListener#onLoginScreen()
	 */
	@Override
	public void onLoginScreen() {
		// Lets the register fragment switch the user back to login.
		setFragment(FragmentValue.Type.Login);
	}

// LoginEventListener Interfaceの実装
	@Override
	public void onEvent(String code, Intent intent) {
		// Error extras saved by onReceivedError are merged into whatever intent is returned,
		// creating one when the fragment passed null.
		if (mErrorInfo != null) {
			if (intent != null) {
				intent.putExtras(mErrorInfo.getExtras()); // エラー情報を追加する
			} else {
				intent = new Intent();
				intent.putExtras(mErrorInfo.getExtras()); // エラー情報を追加する
			}
		}
		// Only "OK" finishes with RESULT_OK, and "RESPONSE_REQUIRED_REGISTER_MEMBER" swaps to the
		// register screen. Every other code finishes with the custom result code.
		if ("OK".equals(code)) {
			setResult(RESULT_OK, intent);
			finish();
		} else if ("RESPONSE_REQUIRED_REGISTER_MEMBER".equals(code)) {
			// 機能登録フォーム表示
			setFragment(FragmentValue.Type.Register);
			// この時点で前画面のエラー情報は破棄する
			mErrorInfo = null;
		} else {
			// This code differs from both RESULT_OK and RESULT_CANCELED, so callers can tell a
			// failed login from a cancel. The agent is logged out before finishing.
			setResult(238499, intent);	// エラーだとしてもintent情報を追加してresultを返す
			DOAAgent.getInstance().logout(); // ログアウトする
			finish();
		}
	}

	@Override
	public void onReceivedError(String errorCode, String errorMessage, String failingUrl) {
		// Only the latest error is kept; each call replaces mErrorInfo, which onEvent reads later.
		Intent errorIntent = new Intent();
		errorIntent.putExtra("error_code", errorCode); 			// エラーコード情報
		errorIntent.putExtra("error_message", errorMessage); // エラーメッセージ情報
		errorIntent.putExtra("failing_url", failingUrl); 		// エラーが起きたURL
		mErrorInfo = errorIntent;
	}

// Private Method

	/**
	 * 機能登録のオプション情報を作成します。
	 */
	private DMMRegisterExtraEntity createRegisterExtraEntity(){
		DMMRegisterExtraEntity extra = new DMMRegisterExtraEntity();
		DmmOlgId sdk = DmmOlgId.getInstance();
		// An adult SDK setting maps to general=false, and any other setting maps to general=true.
		if (sdk.isAdult()) {
			extra.setGeneral(false); // 成人向けの場合はfalse
		} else {
			extra.setGeneral(true); // 成人向けでない場合はtrue
		}
		return extra;
	}

	/**
	 * 対応する Fragment を割り当てます。
	 * @param fragmentType Fragment 種別
	 */
	private void setFragment(FragmentValue.Type fragmentType){

		// Both fragments receive the same arguments bundle, with the extra entity under the
		// "DMMRegisterExtraEntity" key.
		Bundle bundle = new Bundle();
		bundle.putSerializable("DMMRegisterExtraEntity", createRegisterExtraEntity());

		// Remains the login value unless the Register branch runs.
		int type = FRAGMENT_TYPE_LOGIN;

		if (fragmentType == FragmentValue.Type.Login) {
			LoginFragment fragment = new LoginFragment();
			fragment.setParentActivity(this);
			fragment.setArguments(bundle);
			setFragment(fragment, FragmentValue.Tag.LOGIN);
		} else if(fragmentType == FragmentValue.Type.Register) {
			RegisterFragment fragment = new RegisterFragment();
			fragment.setParentActivity(this);
			fragment.setArguments(bundle);
			setFragment(fragment, FragmentValue.Tag.REGISTER);
			type = FRAGMENT_TYPE_REGISTER;
		}
		
		// Writing the shown type back into the launching intent makes a later onResume restore
		// this screen instead of the original one.
		Intent intent = getIntent();
		if (intent != null) {
			intent.putExtra(FRAGMENT_TYPE, type);
		}

		// Runs even when the fragment was not replaced because the same tag was already attached.
		setTitle(fragmentType);
	}

	/**
	 * 対応する Fragment を割り当てます。
	 * <p> 既に指定された Fragment が割り当て済みの場合は、処理を行いません。
	 * <p> 切り替え発生時は、設定済みの Fragment を除去します。
	 * @param fragment 割り当てる Fragment
	 * @param tag Fragment を識別するタグ
	 */
	private void setFragment(Fragment fragment, String tag){
		if (fragment == null) return;
		FragmentManager fm = getSupportFragmentManager();
		Fragment temp = fm.findFragmentByTag(tag);
		// If a fragment with this tag is already attached, the new instance is dropped, so a
		// repeated call leaves the current screen as it is.
		if (temp != null) return; // 割り当て済みの場合は何もしない
		FragmentTransaction fragmentTransaction = fm.beginTransaction();
		// Every fragment the manager holds is removed in the same transaction as the add, so only
		// one screen occupies the container.
		List<Fragment> oldFragments = fm.getFragments();
		if(oldFragments != null) {
			for (Fragment oldFragment : oldFragments) {
				fragmentTransaction.remove(oldFragment); // 既存を削除
			}
		}
		fragmentTransaction.add(R.id.dmm_olgid_sdk_fragment_base, fragment, tag);
		fragmentTransaction.show(fragment);
		// commit schedules the transaction rather than running it at once.
		fragmentTransaction.commit();
	}

	@Override
	public void onBackPressed() {
		// Sets the cancel result before the default back handling finishes the activity, so a back
		// press reports the same result as the cancel button.
		setResult(RESULT_CANCELED);
		super.onBackPressed();
	}
}
