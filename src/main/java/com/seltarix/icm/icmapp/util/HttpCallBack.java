/*
 * A base response handler for the loopj async HTTP client that turns the body into the subclass's
 * type argument T. T receives the raw text when T is String, and a Gson-parsed object otherwise.
 * Both helpers read T from getGenericSuperclass, so a subclass must extend HttpCallBack directly
 * with a concrete type argument. Failures are only logged, and onStart, onFinish and
 * onUserException simply defer to the library.
 */
package com.seltarix.icm.icmapp.util;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.internal.$Gson$Types;
import com.loopj.android.http.BaseJsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public abstract class HttpCallBack<T> extends BaseJsonHttpResponseHandler<T> {
	
	@Override
	public abstract void onSuccess(int statusCode, Header[] headers,
			String rawJsonData, T response);

	@Override
	public void onFailure(int statusCode, Header[] headers,
			Throwable throwable, String rawJsonData, T errorResponse) {
		// Failures are only logged, with a fixed text when there is no throwable or message.
		// Subclasses that need to react must override this method.
		if (throwable != null) {
			if (throwable.getMessage() != null) {
				Log.i("HttpCallBack", throwable.getMessage());
			} else {
				Log.i("HttpCallBack",  "network connection problem encoutered");
			}
		} else{
			Log.i("HttpCallBack",  "network connection problem encoutered");
		}
	}
	
	@Override
	public void onStart() {
		super.onStart();
	}
	
	@Override
	public void onFinish() {
		super.onFinish();
	}
	
	@Override
	public void onUserException(Throwable error) {
		super.onUserException(error);
	}
	
	@SuppressWarnings("unchecked")
	@Override
	protected T parseResponse(String rawJsonData, boolean isFailure)
			throws Throwable {
		// The whole body is logged at info level on every response, whether it succeeded or
		// failed.
		Log.i("rawJsonData", rawJsonData);
		Log.i("isFailure", isFailure+"");
		// String subclasses get the raw text, others are parsed with Gson
		if (!isStringType(getClass())) {
			// A subclass of HttpCallBack<UserInfo> gets a UserInfo here. A Gson parse error
			// propagates out as the declared Throwable.
			T response = (T) new Gson().fromJson(rawJsonData,
					getSuperclassTypeParameter(getClass()));
			return response;
		} else {
			return (T) (rawJsonData);
		}
	}

	public static Type getSuperclassTypeParameter(Class<?> subclass) {
		Type superclass = subclass.getGenericSuperclass();
		if (superclass instanceof Class) {
			// Thrown when a subclass extends HttpCallBack raw, with no type argument.
			throw new RuntimeException("Missing type parameter.");
		}
		ParameterizedType parameterized = (ParameterizedType) superclass;
		// Only the first type argument is used; canonicalize keeps the arguments of generic types
		// such as List<X> for Gson.
		return $Gson$Types.canonicalize(parameterized.getActualTypeArguments()[0]);
	}

	public static boolean isStringType(Class<?> subclass) {
		Type superclass = subclass.getGenericSuperclass();
		boolean isStringType = false;
		ParameterizedType parameterized = (ParameterizedType) superclass;
		Type[] actualTypeArguments = parameterized.getActualTypeArguments();
		if (actualTypeArguments != null && actualTypeArguments.length > 0) {
			try {
				// A generic argument such as List<String> is not a Class, so this cast throws. The
				// exception is swallowed and the result stays false, which sends that body to
				// Gson.
				Class<?> type = (Class<?>) actualTypeArguments[0];
				if (type.getName().equals(String.class.getName())) {
					isStringType = true;
				}
			} catch (Exception e) {
			}
		}
		return isStringType;
	}
}
