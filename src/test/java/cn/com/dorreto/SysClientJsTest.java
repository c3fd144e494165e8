/*
 * Robolectric tests that act like a web page: setUp attaches the keyboard to a WebView and takes
 * the SysClientJs object it registers, then each test opens a popup with a JSON request, types
 * into its field, confirms or cancels, and reads the javascript: URL loaded back.
 */
package cn.com.dorreto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.PopupWindow;

import cn.com.dorreto.sys.SysClientJsImpl;
import cn.com.dorreto.util.KeyBoardInit;
import cn.com.dorreto.util.MyJsonObject;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Base64;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SysClientJsTest {

    /**
     * Left unclosed so tests can append keys like state or matchId before the closing brace;
     * errorMsg and nullMsg are the expected toasts, and min 6 makes abc too short.
     */
    private static final String DIALOG = "{\"callback\":\"cb\",\"randomNumber\":\"1234567890abcdef\","
            + "\"min\":\"6\",\"max\":\"12\",\"errorMsg\":\"bad\",\"nullMsg\":\"empty\"";
    /**
     * Matches cb('output|hello|length|level|match'), where output has no pipes, length is in
     * digits, level is one digit, and match is Y, N or nothing.
     */
    private static final Pattern RESULT = Pattern.compile("javascript:cb\\('([^|]+)\\|hello\\|(\\d+)\\|(\\d)\\|([YN]?)'\\)");

    private Activity activity;
    private WebView webView;
    private SysClientJsImpl js;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        webView = new WebView(activity);
        activity.setContentView(webView);
        // Drops inputs saved under ids by earlier tests, so matchId checks see only this test's
        // values.
        KeyBoardInit.cleanPass();
        KeyBoardInit.getInstance().initThirtyPartMethord(activity, webView);
        // Takes back the object registered under SysClientJs, so tests call what a page would
        // call.
        js = (SysClientJsImpl) shadowOf(webView).getJavascriptInterface("SysClientJs");
    }

    private PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private View show(String extra) {
        js.showAddDialog(DIALOG + extra + "}");
        assertTrue(popup().isShowing());
        return popup().getContentView();
    }

    private String confirm(View content, String typed) {
        ((EditText) content.findViewById(R.id.editTextpassword)).setText(typed);
        content.findViewById(R.id.queding).performClick();
        // Confirm answers by loading a javascript: URL, so the last loaded URL is the result.
        return shadowOf(webView).getLastLoadedUrl();
    }

    private Matcher confirmed(View content, String typed) {
        Matcher m = RESULT.matcher(confirm(content, typed));
        assertTrue(m.matches());
        assertFalse(popup().isShowing());
        return m;
    }

    @Test
    public void fullKeyboardReturnsCipher() {
        // abc123 holds digits and lower case letters, giving level 2 and length 6; without matchId
        // the match field stays empty.
        Matcher m = confirmed(show(""), "abc123");
        assertNotEquals("abc123", m.group(1));
        assertEquals("6", m.group(2));
        assertEquals("2", m.group(3));
        assertEquals("", m.group(4));
    }

    @Test
    public void numberPadKeepsDigitsOnly() {
        // Non-digits are dropped as they are typed: 12ab34567 keeps 1234567 (length 7) and x123456
        // keeps 123456 (length 6), by either entry point.
        js.showAddDigitDialog(DIALOG + "}");
        assertEquals("7", confirmed(popup().getContentView(), "12ab34567").group(2));
        js.initNumberKeyboard(DIALOG + "}");
        assertEquals("6", confirmed(popup().getContentView(), "x123456").group(2));
    }

    @Test
    public void publicKeyEncryptsInput() throws Exception {
        KeyPair pair = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        String key = Base64.getEncoder().encodeToString(pair.getPublic().getEncoded());
        // A Base64 X.509 public key in state makes the output RSA PKCS#1 ciphertext, which the
        // private key turns back into abc123.
        Matcher m = confirmed(show(",\"state\":\"" + key + "\",\"signature\":\"s\""), "abc123");
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, pair.getPrivate());
        assertEquals("abc123", new String(cipher.doFinal(Base64.getDecoder().decode(m.group(1))), "UTF-8"));
    }

    @Test
    public void emptyOrShortInputIsRefused() {
        View content = show("");
        // Empty input toasts nullMsg and abc, under min 6, toasts errorMsg; both send every field
        // empty.
        assertEquals("javascript:cb('||||')", confirm(content, ""));
        assertEquals("empty", ShadowToast.getTextOfLatestToast());
        assertEquals("javascript:cb('||||')", confirm(content, "abc"));
        assertEquals("bad", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cancelClosesWithEmptyResult() {
        show("").findViewById(R.id.quxiao).performClick();
        assertFalse(popup().isShowing());
        assertEquals("javascript:cb('||||')", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void matchIdComparesInputs() {
        // Saves abc123 under p1; later matchId p1 dialogs compare against it, and after cleanPass
        // even equal text gives N.
        confirmed(show(",\"id\":\"p1\""), "abc123");
        assertEquals("Y", confirmed(show(",\"matchId\":\"p1\""), "abc123").group(4));
        assertEquals("N", confirmed(show(",\"matchId\":\"p1\""), "abc124").group(4));
        KeyBoardInit.cleanPass();
        assertEquals("N", confirmed(show(",\"matchId\":\"p1\""), "abc123").group(4));
    }

    @Test
    public void nativeHideClosesPopup() {
        show("");
        KeyBoardInit.getInstance().hideKeyBoard();
        assertFalse(popup().isShowing());
    }

    @Test
    public void backKeyOnFieldClosesPopup() {
        View field = show("").findViewById(R.id.editTextpassword);
        // Back on the field closes the popup through the hide action registered on the field while
        // its keyboard shows.
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(popup().isShowing());
    }

    @Test
    public void pageAndNativeNavigation() {
        // goBack hands navigation to the page via NativeCall.goBack(), while
        // goBackClientFromDirect finishes the activity instead.
        KeyBoardInit.getInstance().goBack();
        assertEquals("javascript:NativeCall.goBack()", shadowOf(webView).getLastLoadedUrl());
        js.goBackClientFromDirect();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void missingJsonKeysGiveEmptyValues() throws Exception {
        // Missing keys give an empty string, object or array instead of throwing.
        MyJsonObject json = new MyJsonObject("{\"a\":\"b\"}");
        assertEquals("b", json.getString("a"));
        assertEquals("", json.getString("x"));
        assertEquals(0, json.getJSONObject("x").length());
        assertEquals(0, json.getJSONArray("x").length());
    }
}
