/*
 * Bridges page JavaScript to a native encrypting password keyboard. The page calls one of three
 * exposed methods with a JSON config, and showSecurityKeyboard builds and shows the keypad popup
 * on the UI thread. The keypad fields are shared between calls, so a new request first tears down
 * any previous popup through hideKeyBoard. Each field that has an id is registered in
 * KeyBoardInit.passMap, so a later field can be compared against it. The confirm, cancel and error
 * paths all answer by running the page's named callback through webView.loadUrl with a
 * pipe-separated string, where empty fields mean no result.
 */
package cn.com.dorreto.sys;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Toast;

import cn.cmbc.passguard.PassGuardEdit;
import cn.cmbc.passguard.doAction;
import cn.com.dorreto.util.KeyBoardInit;
import cn.com.dorreto.util.MyJsonObject;

import com.cfca.mobile.sipcryptor.CodeException;

public class SysClientJsImpl {

	private Activity activity;

	private WebView webView;

	private LayoutInflater factory;

	private LinearLayout linearLayoutPassWord;

	/**
	 * Current keypad field, used by the click handlers and hideKeyBoard and replaced on every new
	 * show request.
	 */
	private PassGuardEdit editTextPassword;

	private PopupWindow popView;

	public SysClientJsImpl(Activity activity, WebView webView) {
		this.activity = activity;
		this.webView = webView;
	}

	/**
	 * Opens the alphanumeric keypad; passing 0 skips the useNumberPad call, so the library's
	 * default layout is kept.
	 */
	@JavascriptInterface
	public void showAddDialog(String addDialog) {
		showSecurityKeyboard(addDialog, 0);

	}

	/**
	 * All work is posted with runOnUiThread, because JavaScript interface calls arrive on a
	 * background thread while views and popups must be touched on the UI thread.
	 */
	private void showSecurityKeyboard(final String addDialog,
			final int useNumberPad) {
          
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {

				// 已经弹出就不再show
				if (editTextPassword != null && editTextPassword.isKeyBoardShowing()) {
					return;
				}
				// Dismisses any previous popup before the shared fields are overwritten with the
				// new layout.
				hideKeyBoard();
				factory = LayoutInflater.from(activity);
				linearLayoutPassWord = (LinearLayout) factory.inflate(MResource
						.getIdByName(activity, "layout", "password_keypad"),
						null);

				linearLayoutPassWord.setBackgroundColor(Color
						.parseColor("#80000000"));

				editTextPassword = linearLayoutPassWord
						.findViewById(MResource.getIdByName(activity, "id",
								"editTextpassword"));
				// Declared outside the try so the catch block can still answer the page when setup
				// fails after the callback name was read.
				String callBackName = "";
				try {
					// MyJsonObject returns an empty string for missing keys, so a missing min or
					// max fails in parseInt and ends in the catch block.
					MyJsonObject dataJson = new MyJsonObject(addDialog);

					final String callBack = dataJson.getString("callback");
					callBackName = callBack;
					final String id = dataJson.getString("id");
					String randomNumber = dataJson.getString("randomNumber");

					String min = dataJson.getString("min");
					String max = dataJson.getString("max");
					final String errorMsg = dataJson.getString("errorMsg");
					final String nullMsg = dataJson.getString("nullMsg");
					String publicKey = dataJson.getString("state");

					final String signature = dataJson.getString("signature");// 用于获取key的签名
					final String matchId = dataJson.getString("matchId");// 用于保存需要比较的对象

					editTextPassword.setSymbolKeyboardDisplay(false);// 初始化是否显示符号键盘
					editTextPassword.setEncrypt(true);
					editTextPassword.setButtonPress(true);
					// Example: min "6" and max "8" limit input to 8 characters and give the match
					// pattern [0-9a-zA-Z]{6,8}.
					int minlength = Integer.parseInt(min);
					int maxlength = Integer.parseInt(max);

					editTextPassword.setMaxLength(maxlength);

					editTextPassword.setInputRegex("[0-9a-zA-Z]");// 设置正则表达式
					editTextPassword.setMatchRegex("[0-9a-zA-Z]{" + minlength
							+ "," + maxlength + "}");// 设置校验表达式
					if (useNumberPad == 1) {
						editTextPassword.useNumberPad(true);// 数字键盘
					}
					editTextPassword.setCipherKey(randomNumber);
					// The public key and signature are applied only when the state field is
					// present and non-empty; otherwise only the random cipher key is set.
					if (publicKey != null && !publicKey.equals("")) {
						editTextPassword.setPublicKey(0, publicKey,
								signature);
					}

					// 初始化键盘
					editTextPassword.initPassGuardKeyBoard();
					//添加到map中
					if(isNotEmpty(id)){
						KeyBoardInit.passMap.put(id, editTextPassword);
					}
					editTextPassword.setFocusable(true);
					LinearLayout layout_pass = linearLayoutPassWord
							.findViewById(MResource.getIdByName(activity,
									"id", "layout_pass"));

					LinearLayout jianpan = linearLayoutPassWord
							.findViewById(MResource.getIdByName(activity,
									"id", "jianpan"));
					// Example: a keyboard height of 500 px and a button bar of 120 px give a
					// container of 630 px.
					int height = editTextPassword.getKeyBoardHeight();
					ViewGroup.LayoutParams params = layout_pass.getLayoutParams();
					params.height = height + jianpan.getLayoutParams().height + 10;
					layout_pass.setLayoutParams(params);

					Button queding = linearLayoutPassWord
							.findViewById(MResource.getIdByName(activity, "id",
									"queding"));

					queding.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							editTextPassword.StopPassGuardKeyBoard();
							editTextPassword.getOutput3();
							// A length of zero or less means nothing was typed, so the field is
							// cleared, nullMsg is shown and the empty result is sent.
							if (editTextPassword.getOutput3() <= 0) {
								editTextPassword.clear();
								Toast.makeText(activity,
										nullMsg, Toast.LENGTH_LONG)
										.show();
								// Four separators give the same five fields as a success result,
								// all of them empty.
								final String callBackStr = "||||" ;
								activity.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										webView.loadUrl("javascript:" + callBack
												+ "('" + callBackStr
												+ "')");
									}
								});
							} else if (!editTextPassword.checkMatch()) {
								editTextPassword.clear();
								Toast.makeText(activity, errorMsg,
										Toast.LENGTH_LONG).show();
								final String callBackStr = "||||" ;
								activity.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										webView.loadUrl("javascript:" + callBack
												+ "('" + callBackStr
												+ "')");
									}
								});
							} else {
								/**
								 * 组合密文：密文|hello|长度|等级|是否相同
								 */

								String matchStr = "";
								// matchStr stays empty when no matchId is given; it is Y when the
								// registered field holds the same input, and N when the input
								// differs, no field is registered or the comparison throws.
								try {
									if(isNotEmpty(matchId)){
										if (KeyBoardInit.passMap.containsKey(matchId)) {
											if (KeyBoardInit.passMap
													.get(matchId)
													.inputEqualsWith(editTextPassword)) {
												matchStr = "Y";
											} else {
												matchStr = "N";
											}
										} else {
											matchStr = "N";
										}
									}
								} catch (CodeException e1) {
									matchStr = "N";
									e1.printStackTrace();
								}
								// 获取密文
								String output1WithKey = editTextPassword.getOutput1();
								int[] passLevel = editTextPassword.getPassLevel();
								// Example result: cipher|hello|8|2|Y, where the second field is
								// fixed text and the last is empty when no comparison was
								// requested.
								final String callBackStr = output1WithKey
										+ "|" // 密文
										+ "hello"
										+ "|"
										+ editTextPassword.getOutput3()
										+ "|" // 长度
										+ passLevel[0] // 等级
										+ "|" + matchStr; // 是否相同
								//关闭键盘
								hideKeyBoard();
								//输出密文
								activity.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										webView.loadUrl("javascript:" + callBack
												+ "('" + callBackStr
												+ "')");
									}
								});
							}
						}
					});

					Button quxiao = linearLayoutPassWord
							.findViewById(MResource.getIdByName(activity, "id",
									"quxiao"));

					// Cancel tears the popup down and sends the all-empty result, so the page
					// callback runs on every way out.
					quxiao.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							hideKeyBoard();
							final String callBackStr = "||||" ;
							
							activity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									webView.loadUrl("javascript:" + callBack
											+ "('" + callBackStr + "')");
								}
							});
						}
					});
					//关闭键盘回调接口
					editTextPassword.setKeyBoardHideAction(new doAction(){

						// Whenever the keypad invokes this hide action, the whole popup is torn
						// down along with it.
						public void doActionFunction() {
							hideKeyBoard();
						}
						
					});

					// A full-screen, non-focusable popup anchored at the bottom of the WebView;
					// the keyboard is started only after the popup is shown.
					popView = new PopupWindow(linearLayoutPassWord,
							ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, false);
					popView.update();

					popView.showAtLocation(webView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
					editTextPassword.StartPassGuardKeyBoard();

				} catch (Exception e) {
					// Any failure, such as a non-numeric min or a missing view, sends the empty
					// result, but only if a callback name was already read.
					e.printStackTrace();
					if (isNotEmpty(callBackName)) {
						webView.loadUrl("javascript:" + callBackName + "('||||')");
					}
				}

			}
		});

	}

	/**
	 * Same config format as showAddDialog, but with useNumberPad set to 1, which switches to the
	 * digit keypad.
	 */
	@JavascriptInterface
	public void showAddDigitDialog(String addDialog) {
        
		showSecurityKeyboard(addDialog, 1);
	}

	/**
	 * Identical to showAddDigitDialog and goes through the same digit keypad path.
	 */
	@JavascriptInterface
	public void initNumberKeyboard(String addDialog) {
		showSecurityKeyboard(addDialog, 1);
	}
	
	/**
	 * Expects non-null input; the values checked here come from MyJsonObject.getString, which
	 * gives an empty string instead of null for missing keys.
	 */
	private boolean isNotEmpty(String str) {
		return !str.equals("");
	}

	/**
	 * Closes the hosting activity directly, without asking the page first.
	 */
	@JavascriptInterface
	public void goBackClientFromDirect() {
		activity.finish();
	}

	/**
	 * Stops the keyboard and empties the inflated layout only when a keypad exists, then dismisses
	 * the popup; with nothing shown, the call does nothing.
	 */
	public void hideKeyBoard() {
		if (editTextPassword != null && linearLayoutPassWord != null) {
			editTextPassword.StopPassGuardKeyBoard();
			linearLayoutPassWord.removeAllViews();
		}
		if (popView != null)
		{
			popView.dismiss();
		}
	}
}
