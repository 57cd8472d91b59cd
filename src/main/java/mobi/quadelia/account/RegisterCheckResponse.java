/*
 * Handles the check for an account already registered on this device. When data.isRegister is "Y",
 * it adopts the returned user name and id, stores them, moves the name to the end of the saved
 * list, derives a stored password from the name, and logs in. In every other case, including a
 * null or unparsable reply, it falls back to AccountManager.quickRegister.
 */
package mobi.quadelia.account;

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

final class RegisterCheckResponse implements TextLoadListener {

	final AccountManager owner;
	
	RegisterCheckResponse(AccountManager owner) {
		this.owner = owner;
	}

	@Override
	public final void textLoaded(String text) {
		String logMsg = "registerCheck resp: " + text;
		AppUtils.logDebug();
		if (text != null) {
			try {
				JSONObject jsonObj = new JSONObject(text);
				JSONObject dataObj = jsonObj.getJSONObject("data");
				String isRegister = dataObj.getString("isRegister");
				if (isRegister != null && isRegister.equals("Y")) {
					owner.userName = dataObj.getString("userName");
					owner.userId = dataObj.getInt("userId");
					SharedPreferences sp = owner.context.getSharedPreferences("egame_preference", 0);
					sp.edit().putString("userName", owner.userName).commit();
					sp.edit().putString("quickUser", owner.userName).commit();
					sp.edit().putInt("userId", owner.userId).commit();
					
					// The list is space-separated. Dropping any existing copy of the name and then
					// appending it keeps each name once, with the latest at the end: "a b c" with
					// user b becomes "a c b".
					String userNames = sp.getString("userNameList", "");
					String[] userNameList = userNames.split(" ");
					userNames = "";
					for(int i = 0; i < userNameList.length; i++) {
						if(!userNameList[i].equals(owner.userName)) {
							userNames += userNameList[i] + " ";
						}
					}
					userNames += owner.userName + " ";
					sp.edit().putString("userNameList", userNames.trim()).commit();
					try {
						// The stored password is the user name encrypted with AES under the hex
						// key saved as akey, written in hex both as pwd and under the user name.
						// If any crypto step throws, the earlier values stay.
						Cipher cipher = Cipher.getInstance("AES");
						String akey = sp.getString("akey", "");
						byte[] arandKey = HexCodec.hexToBytes(akey);
						cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(arandKey, "AES"));
						byte[] result = cipher.doFinal(owner.userName.getBytes());
						String newPwd = HexCodec.bytesToHex(result);
						sp.edit().putString("pwd", newPwd).commit();
						sp.edit().putString(owner.userName, newPwd).commit();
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
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		AccountManager.quickRegister(owner);
	}

}
