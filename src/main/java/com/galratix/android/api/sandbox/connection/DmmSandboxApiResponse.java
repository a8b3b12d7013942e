/*
 * Holds the common fields of a sandbox API reply and maps its error code to an Error with a
 * message. parse finds the (Map) constructor of the requested class by reflection and passes it
 * the map made from the JSON reply. Subclasses therefore add fields by declaring that constructor
 * and calling super. The base constructor reads event, exectime, memory and error, tolerating
 * missing keys and several numeric types. getError turns a failed reply's code into an Error taken
 * from ERROR_MAP, filled once in the static block, or else into a FatalError carrying the raw
 * code.
 */
package com.galratix.android.api.sandbox.connection;

import com.galratix.android.util.Util;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sandbox APIのレスポンス解析用クラスです<br>
 * <b>このクラスは継承可能です。</b>
 * */
public class DmmSandboxApiResponse {

	/**
	 * Keyed by each entry's own getErrorCode, so a class's code and its key always agree; if two
	 * entries shared a code, the later put would win.
	 */
	private static final Map<Integer, Error> ERROR_MAP = new HashMap<Integer, Error>();

	static {
		// Runs once at class load; nothing else in the class writes to ERROR_MAP, so lookups only
		// read it.
		List<Error> errorList = new ArrayList<Error>();
		errorList.add(new ErrorList.Error100());
		errorList.add(new ErrorList.Error101());
		errorList.add(new ErrorList.Error200());
		errorList.add(new ErrorList.Error300());
		errorList.add(new ErrorList.Error301());
		errorList.add(new ErrorList.Error500());
		errorList.add(new ErrorList.Error510());
		errorList.add(new ErrorList.Error511());
		errorList.add(new ErrorList.Error1000());
		errorList.add(new ErrorList.Error100002());
		errorList.add(new ErrorList.Error100007());
		errorList.add(new ErrorList.Error100008());
		errorList.add(new ErrorList.Error200000());
		errorList.add(new ErrorList.Error200014());

		for(Error error : errorList) {
			ERROR_MAP.put(error.getErrorCode(), error);
		}
	}

	/**
	 * False unless the reply's event value is a Boolean.
	 */
	protected boolean mEventSucceed;
	/**
	 * Stays 0.0 unless exectime is a Double or Float; a Float is widened.
	 */
	protected double mExecuteTime;
	/**
	 * Null when memory is missing; any other value keeps its toString text, so 1024 becomes
	 * "1024".
	 */
	protected String mMemoryUsage;
	/**
	 * Stays 0 when error is missing or is neither Integer nor Long, and isSuccess reads 0 as no
	 * error.
	 */
	protected int mErrorCode;

	/**
	 * コンストラクタ<br>
	 * <b>このコンストラクタは継承可能です。<br>
	 * 派生クラスを作り、同様のコンストラクタを作ることで、Responseの情報を取得しやすくすることが出来ます</b>
	 * */
	protected DmmSandboxApiResponse(final Map<String, Object> map) {
		Object event = map.get(JsonKeyName.EVENT_SUCCEED);
		if (event instanceof Boolean) mEventSucceed = (boolean) event;
		Object exectime = map.get(JsonKeyName.EXECUTE_TIME);
		if (exectime instanceof Double) {
            mExecuteTime = (double) exectime;
        } else if (exectime instanceof Float) {
            mExecuteTime = (double) (float) exectime;
        }
		Object memory = map.get(JsonKeyName.MEMORY_USAGE);
		if (memory != null) mMemoryUsage = memory.toString();
		Object error = map.get(JsonKeyName.ERROR_CODE);
		// A Long is narrowed with intValue, keeping the low 32 bits: 100002L stays 100002, but
		// 4294967297L becomes 1.
		if (error instanceof Integer) {
            mErrorCode = (int) error;
        } else if (error instanceof Long) {
            mErrorCode = ((Long) error).intValue();
        }
	}

	/**
	 * eventが成功し、かつエラーコードが0であるかを取得します。<br>
	 * このquery自体が成功した場合のみtrueとなります。
	 * @return 成功した場合はtrue
	 * */
	public boolean isSuccess() {
		// Both checks count: event true with error 100 fails, and so does event false with error
		// 0.
		return mEventSucceed && mErrorCode == 0;
	}

    /**
	 * レスポンスのeventの値を取得します。
	 * @return eventの値
	 * */
	public boolean isEventSucceed() {
		return mEventSucceed;
	}

	/**
	 * レスポンスのexectimeの値を取得します。
	 * @return exectimeの値
	 * */
	public double getExecuteTime() {
		return mExecuteTime;
	}

	/**
	 * レスポンスのmemoryの値を取得します。
	 * @return memoryの値
	 * */
	public String getMemoryUsage() {
		return mMemoryUsage;
	}

	/**
	 * レスポンスから取得したエラーコードを取得します。<br>
	 * エラーコードの指定がない場合は0が返却されます。
	 * @return エラーコード
	 * */
	public int getErrorCode() {
		return mErrorCode;
	}

	/**
	 * レスポンスから取得したエラーコードを取得し、エラー内容を返却します。<br>
	 * 成功した場合はnullが返却されます。
     * @return エラー内容
	 * @see DmmSandboxApiResponse.ErrorList
	 * @see DmmSandboxApiResponse.Error
	 * */
	public DmmSandboxApiResponse.Error getError() {
        // Any failure goes to the lookup, so a failed event with code 0 yields a FatalError with
        // code 0, since 0 has no map entry.
        if(isSuccess()) return null;
		return convertErrorFromCode(mErrorCode);
	}

	/**
	 * レスポンスの解析を行います。<br>
	 * 派生クラスのクラスタイプを指定の場合は、自動的にキャストされます。
	 * @param json レスポンスのJSONオブジェクト
	 * @return レスポンスの解析結果
	 * @throws NoSuchMethodException コンストラクタが想定通りに定義されていない場合。
	 * @throws IllegalAccessException アクセス権がない場合
	 * @throws InstantiationException クラスがインスタンス化出来ない場合(abstractなど)
	 * @throws InvocationTargetException コンストラクタが例外を発した場合
	 * @throws JSONException JSONオプジェクトの変換が失敗した場合
	 * */
	public static DmmSandboxApiResponse parse(final JSONObject json, final Class<? extends DmmSandboxApiResponse> responseClass) throws NoSuchMethodException, InstantiationException, IllegalAccessException, InvocationTargetException, JSONException {

		DmmSandboxApiResponse apiResponse = null;
		// Needs a constructor declared on responseClass itself whose only parameter is exactly
		// Map; constructors are not inherited, so a subclass without one makes this throw
		// NoSuchMethodException.
		Constructor<? extends DmmSandboxApiResponse> constructor = responseClass.getDeclaredConstructor(Map.class);
		if (constructor != null) apiResponse = constructor.newInstance(Util.convertJsonToMap(json));
		return apiResponse;

	}

	private static DmmSandboxApiResponse.Error convertErrorFromCode(final int errorCode) {
		// A new FatalError is made on each miss, and unknown codes never enter ERROR_MAP.
		Error error = ERROR_MAP.get(errorCode);
		if(error == null) {
			error = new ErrorList.FatalError(errorCode);
		}
		return error;
	}

	/**
	 * マップのキー用
	 * */
	private interface JsonKeyName {
		String EVENT_SUCCEED = "event";
		String EXECUTE_TIME = "exectime";
		String MEMORY_USAGE = "memory";
		String ERROR_CODE = "error";
	}

    /**
     * SANDBOX APIのエラーコード定義
     * */
    public interface Error {
        int getErrorCode();
        String getErrorMessage();
    }

	/**
	 * SANDBOX APIのエラーコード定義
	 * */
	private interface ErrorList {

		/**
		 * Each class pairs one ErrorCode with one ErrorMessage; codes 100, 101, 300 and 301 all
		 * share SYSTEM_ERROR.
		 */
		class Error100 implements Error {
			@Override
			public int getErrorCode() {
				return ErrorCode.ERROR_100;
			}

            @Override
            public String getErrorMessage() {
                return ErrorMessage.SYSTEM_ERROR;
            }
        }

		class Error101 implements Error {
			@Override
			public int getErrorCode() {
				return ErrorCode.ERROR_101;
			}
            @Override
            public String getErrorMessage() {
                return ErrorMessage.SYSTEM_ERROR;
            }
        }

		class Error200 implements Error {

			@Override
			public int getErrorCode() {
				return ErrorCode.ERROR_200;
			}
            @Override
            public String getErrorMessage() {
                return ErrorMessage.SYSTEM_MAINTENANCE_ERROR;
            }

        }

		class Error300 implements Error {

			@Override
			public int getErrorCode() {
				return ErrorCode.ERROR_300;
			}
            @Override
            public String getErrorMessage() {
                return ErrorMessage.SYSTEM_ERROR;
            }

        }

		class Error301 implements Error {

			@Override
			public int getErrorCode() {
				return ErrorCode.ERROR_301;
			}
            @Override
            public String getErrorMessage() {
                return ErrorMessage.SYSTEM_ERROR;
            }

        }

		/**
		 * Codes 500, 510, 1000 and 100002 all return AUTH_ERROR.
		 */
		class Error500 implements Error {

			@Override
			public int getErrorCode() {
				return ErrorCode.ERROR_500;
			}
            @Override
            public String getErrorMessage() {
                return ErrorMessage.AUTH_ERROR;
            }
        }

		class Error510 implements Error {

			@Override
			public int getErrorCode() {
				return ErrorCode.ERROR_510;
			}
            @Override
            public String getErrorMessage() {
                return ErrorMessage.AUTH_ERROR;
            }
        }

		class Error511 implements Error {

			@Override
			public int getErrorCode() {
				return ErrorCode.ERROR_511;
			}
            @Override
            public String getErrorMessage() {
                return ErrorMessage.PASSWORD_CHANGE_ERROR;
            }
        }

		class Error1000 implements Error {

			@Override
			public int getErrorCode() {
				return ErrorCode.ERROR_1000;
			}
            @Override
            public String getErrorMessage() {
                return ErrorMessage.AUTH_ERROR;
            }
        }

		class Error100002 implements Error {

			@Override
			public int getErrorCode() {
				return ErrorCode.ERROR_100002;
			}
            @Override
            public String getErrorMessage() {
                return ErrorMessage.AUTH_ERROR;
            }
        }

		class Error100007 implements Error {

			@Override
			public int getErrorCode() {
				return ErrorCode.ERROR_100007;
			}
            @Override
            public String getErrorMessage() {
                return ErrorMessage.AUTH_MAIL_ERROR;
            }
        }

		class Error100008 implements Error {

			@Override
			public int getErrorCode() {
				return ErrorCode.ERROR_100008;
			}
            @Override
            public String getErrorMessage() {
                return ErrorMessage.LANGUAGE_ERROR;
            }
        }

		/**
		 * Shares SYSTEM_MAINTENANCE_ERROR with code 200.
		 */
		class Error200000 implements Error {

			@Override
			public int getErrorCode() {
				return ErrorCode.ERROR_200000;
			}
            @Override
            public String getErrorMessage() {
                return ErrorMessage.SYSTEM_MAINTENANCE_ERROR;
            }
        }

		class Error200014 implements Error {

			@Override
			public int getErrorCode() {
				return ErrorCode.ERROR_200014;
			}
            @Override
            public String getErrorMessage() {
                return ErrorMessage.DIGITAL_CONTENT_ERROR;
            }
        }

		/**
		 * Fallback for codes without a map entry; it keeps the raw code it was given and always
		 * answers API_ERROR.
		 */
		class FatalError implements Error {

			private int mErrorCode;

			public FatalError(int errorCode) {
				mErrorCode = errorCode;
			}

			@Override
			public int getErrorCode() {
				return mErrorCode;
			}

            @Override
            public String getErrorMessage() {
                return ErrorMessage.API_ERROR;
            }
        }
	}

    /**
     * Japanese text returned by getErrorMessage; DIGITAL_CONTENT_ERROR and
     * SYSTEM_MAINTENANCE_ERROR each contain a newline and span two lines.
     */
    private interface ErrorMessage {
        String API_ERROR = "通信エラーが発生しました。";
        String AUTH_ERROR = "ユーザーIDまたはパスワードが正しくありません。";
        String AUTH_MAIL_ERROR = "メール認証が必要です。";
        String LANGUAGE_ERROR = "ログインに失敗しました。サポートまでお問い合わせください。";
        String PASSWORD_CHANGE_ERROR = "一定の回数のログインに失敗しました。";
        String DIGITAL_CONTENT_ERROR = "DMM動画アプリが別IDでログインされています。\n現在のアカウントと同じIDでログインしてください。";
        String SYSTEM_MAINTENANCE_ERROR = "メンテナンス中です。\nしばらく時間をおいてお試し下さい。";
        String SYSTEM_ERROR = "システムエラーが発生しました。";
    }

	/**
	 * SANDBOX APIのエラーコード
     * */
	private interface ErrorCode {
		int ERROR_100 = 100;
		int ERROR_101 = 101;
		int ERROR_200 = 200;
		int ERROR_300 = 300;
		int ERROR_301 = 301;
		int ERROR_500 = 500;
		int ERROR_510 = 510;
		int ERROR_511 = 511;
		int ERROR_1000 = 1000;
		int ERROR_100002 = 100002;
		int ERROR_100007 = 100007;
		int ERROR_100008 = 100008;
		int ERROR_200000 = 200000;
		int ERROR_200014 = 200014;
	}
}
