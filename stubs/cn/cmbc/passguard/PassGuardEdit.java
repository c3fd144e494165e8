// Stand-in for the secure keyboard SDK's password field (the SDK is served by no registry):
// the characters typed into the field stand for the SDK's own keys, shown masked.
package cn.cmbc.passguard;

import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

import com.cfca.mobile.sipcryptor.CodeException;

import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class PassGuardEdit extends EditText {

	private boolean symbolKeyboardDisplay, buttonPress, encrypt, numberPad, showing;
	private int maxLength = Integer.MAX_VALUE;
	private String inputRegex = ".", matchRegex = ".*", cipherKey = "";
	private PublicKey publicKey;
	private doAction hideAction;

	public PassGuardEdit(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setSymbolKeyboardDisplay(boolean display) {
		symbolKeyboardDisplay = display;
	}

	public void setButtonPress(boolean press) {
		buttonPress = press;
	}

	public void setEncrypt(boolean encrypt) {
		this.encrypt = encrypt;
	}

	public void setMaxLength(int maxLength) {
		this.maxLength = maxLength;
	}

	public void setInputRegex(String regex) {
		inputRegex = regex;
	}

	public void setMatchRegex(String regex) {
		matchRegex = regex;
	}

	public void useNumberPad(boolean use) {
		numberPad = use;
	}

	public void setCipherKey(String key) {
		cipherKey = key;
	}

	public void setPublicKey(int type, String key, String signature) throws GeneralSecurityException {
		publicKey = KeyFactory.getInstance("RSA").generatePublic(
				new X509EncodedKeySpec(Base64.getDecoder().decode(key)));
	}

	public void initPassGuardKeyBoard() {
		setInputType(numberPad ? InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD
				: InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		InputFilter keys = (source, start, end, dest, dstart, dend) -> {
			StringBuilder kept = new StringBuilder();
			for (int i = start; i < end; i++) {
				String c = String.valueOf(source.charAt(i));
				if (c.matches(inputRegex) && (!numberPad || Character.isDigit(c.charAt(0)))) {
					kept.append(c);
				}
			}
			return kept.length() == end - start ? null : kept;
		};
		setFilters(new InputFilter[] { keys, new InputFilter.LengthFilter(maxLength) });
	}

	public void StartPassGuardKeyBoard() {
		showing = true;
	}

	public void StopPassGuardKeyBoard() {
		showing = false;
	}

	public boolean isKeyBoardShowing() {
		return showing;
	}

	public int getKeyBoardHeight() {
		return getResources().getDisplayMetrics().heightPixels * 2 / 5;
	}

	public void setKeyBoardHideAction(doAction action) {
		hideAction = action;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && showing && hideAction != null) {
			hideAction.doActionFunction();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private String input() {
		return getText().toString();
	}

	public int getOutput3() {
		return input().length();
	}

	public void clear() {
		setText("");
	}

	public boolean checkMatch() {
		return input().matches(matchRegex);
	}

	public int[] getPassLevel() {
		String in = input();
		int level = 0;
		for (String kind : new String[] { ".*[0-9].*", ".*[a-z].*", ".*[A-Z].*", ".*[^0-9a-zA-Z].*" }) {
			level += in.matches(kind) ? 1 : 0;
		}
		return new int[] { level };
	}

	public boolean inputEqualsWith(PassGuardEdit other) throws CodeException {
		return input().equals(other.input());
	}

	public String getOutput1() {
		if (!encrypt) {
			return input();
		}
		try {
			Cipher cipher;
			if (publicKey != null) {
				cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
				cipher.init(Cipher.ENCRYPT_MODE, publicKey);
			} else {
				byte[] key = MessageDigest.getInstance("SHA-256").digest(cipherKey.getBytes("UTF-8"));
				cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
				cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, 0, 16, "AES"));
			}
			return Base64.getEncoder().encodeToString(cipher.doFinal(input().getBytes("UTF-8")));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
