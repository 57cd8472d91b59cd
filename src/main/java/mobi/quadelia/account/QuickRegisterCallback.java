/*
 * Completes a quick registration. On result 1 it stores the new user's name and id on the owner
 * and in preferences, records the name as quickUser, and moves it to the end of the remembered
 * user list. It then saves an AES-encrypted form of the name as the password and calls owner.login
 * with the name and owner.getPayPassword(). It returns right after that call, so on success this
 * callback sends no listener event itself. On any other outcome, each non-null login listener gets
 * login false with the server msg or an empty string.
 */
package mobi.quadelia.account;

import android.content.Context;
import android.content.SharedPreferences;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

import mobi.quadelia.net.TextLoadListener;
import mobi.quadelia.util.AppUtils;
import mobi.quadelia.util.HexCodec;

import org.json.JSONException;
import org.json.JSONObject;

final class QuickRegisterCallback implements TextLoadListener {
	final AccountManager owner;

	QuickRegisterCallback(AccountManager aMan) {
		owner = aMan;
	}

	@Override
	public final void textLoaded(String loadedText) {
		String logText = "quickRegister resp: " + loadedText;
		AppUtils.logDebug();
		String errorText = "";
		if (loadedText != null) {
			try {
				JSONObject jsonObject = new JSONObject(loadedText);
				int result = jsonObject.getInt("result");
				JSONObject dataObject;
				SharedPreferences settings;
				if (result == 1) {
					dataObject = jsonObject.getJSONObject("data");
					owner.userName = dataObject.getString("userName");
					owner.userId = dataObject.getInt("userId");
					settings = owner.context.getSharedPreferences(
							"egame_preference", Context.MODE_PRIVATE);
					settings.edit().putString("userName", owner.userName)
							.commit();
					settings.edit().putString("quickUser", owner.userName)
							.commit();
					settings.edit().putInt("userId", owner.userId).commit();
					// Move the current user to the end of the space-separated name list
					String userNameList = settings.getString("userNameList", "");
					String[] nameList = userNameList.split(" ");
					String newList = "";
					for (int i = 0; i < nameList.length; i++) {
						if (!nameList[i].equals(owner.userName)) {
							newList += (nameList[i] + " ");
						}
					}
					newList += (owner.userName + " ");
					settings.edit().putString("userNameList", newList.trim())
							.commit();
					// The key is read as a hex string from the akey preference. The cipher output
					// is hex-encoded and saved both as pwd and under the user name.
					try {
						Cipher encryptCipher = Cipher.getInstance("AES");
						String aKey = settings.getString("akey", "");
						byte[] keyByte = HexCodec.decode(aKey);
						encryptCipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(keyByte, "AES"));
						String encString = HexCodec.encode(encryptCipher.doFinal(owner.userName.getBytes()));
						settings.edit().putString("pwd", encString).commit();
						settings.edit().putString(owner.userName, encString).commit();
					} catch (NoSuchAlgorithmException e) {
						e.printStackTrace();
					} catch (NoSuchPaddingException e) {
						e.printStackTrace();
					} catch (InvalidKeyException e) {
						e.printStackTrace();
					} catch (IllegalBlockSizeException e) {
						e.printStackTrace();
					} catch (BadPaddingException e) {
						e.printStackTrace();
					}
					owner.login(owner.userName, owner.getPayPassword());
					return;
				} else if (result == 0){
					errorText = jsonObject.getString("msg");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// Unlike the login and register callbacks, a null reply gives an empty message here rather
		// than the network-error string.
		for (int i = 0; i < owner.loginListeners.size(); i++) {
			if (owner.loginListeners.get(i) != null) {
				owner.loginListeners.get(i).login(false, errorText);
			}
		}
	}
}
