/*
 * Tests the login, register, forgotten-password and set-password screens against the server
 * reached through the base class. open and check are package-level helpers that ProfileTest also
 * imports. smsCode notes the server's last code for the phone before asking, then waits for it to
 * change, so it returns the newly sent code. The assertions cover toasts, finishing, result code 2
 * and MyApp.cache.user, and a few log in directly with the MD5 of the password to prove it was
 * stored.
 */
package com.dorvolin.believe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.TextView;

import com.dorvolin.believe.activity.base.MyApp;
import com.dorvolin.believe.activity.user.ForgotPswActivity;
import com.dorvolin.believe.activity.user.LoginActivity;
import com.dorvolin.believe.activity.user.RegisterActivity;
import com.dorvolin.believe.activity.user.SetPswActivity;
import com.dorvolin.believe.common.AppSetting;
import com.dorvolin.believe.entity.User;
import com.dorvolin.believe.util.GsonUtil;
import com.dorvolin.believe.util.MD5Util;
import com.dorvolin.believe.util.PreferenceUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Objects;

public class UserTest extends AppTestBase {

	static <T extends Activity> T open(Class<T> c) {
		// setup() runs the lifecycle through resume and makes the screen visible before returning.
		return Robolectric.buildActivity(c).setup().get();
	}

	/** Types the id/text pairs, clicks and expects that toast at once. */
	static void check(Activity a, int button, String toast, Object... idText) {
		// Arguments must come in id/text pairs as Integer then String; an odd count reads past the
		// array end.
		for (int i = 0; i < idText.length; i += 2) {
			type(a, (Integer) idText[i], (String) idText[i + 1]);
		}
		a.findViewById(button).performClick();
		// The toast is read right after the click with no waiting, so check only suits checks the
		// screen makes before any network call.
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Returns without waiting; each caller waits for the outcome it expects.
	 */
	private static LoginActivity login(String phone, String psw) {
		LoginActivity a = open(LoginActivity.class);
		type(a, R.id.login_page_phone_edit, phone);
		type(a, R.id.login_page_psw_edit, psw);
		a.findViewById(R.id.login_page_login_btn).performClick();
		return a;
	}

	private static String smsCode(Activity a, String phone) throws Exception {
		// old may be null for a phone that never got a code; Objects.equals allows that.
		String old = server.smsCode(phone);
		type(a, R.id.editPhone, phone);
		a.findViewById(R.id.btnGetVerifyCode).performClick();
		waitFor(() -> !Objects.equals(old, server.smsCode(phone)));
		return server.smsCode(phone);
	}

	/** Login sends MD5(password), caches the user and closes; the register and forgot links. */
	@Test
	public void loginCachesUserAndCloses() throws Exception {
		User u = newUser();
		LoginActivity a = login(u.mobile_no, PASSWORD);
		waitFor(a::isFinishing);
		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
		assertEquals(u.user_id, MyApp.cache.user.user_id);

		LoginActivity b = open(LoginActivity.class);
		b.findViewById(R.id.login_page_forgot_psw_text).performClick();
		opened(b, ForgotPswActivity.class);
		b.findViewById(R.id.login_page_register_btn).performClick();
		Intent register = shadowOf(b).getNextStartedActivity();
		assertEquals(RegisterActivity.class.getName(), register.getComponent().getClassName());
		// Feeding result code 2 from the register screen makes the login screen finish.
		shadowOf(b).receiveResult(register, 2, null);
		assertTrue(b.isFinishing());
	}

	/** The logged-in user is in the preferences and a fresh start reads it back. */
	@Test
	public void loggedInUserSurvivesRestart() throws Exception {
		User u = newUser();
		waitFor(login(u.mobile_no, PASSWORD)::isFinishing);
		StringBuilder disk = new StringBuilder();
		// Concatenates every shared preferences file, so the phone may be found in any of them.
		for (File f : new File(RuntimeEnvironment.getApplication().getDataDir(), "shared_prefs").listFiles()) {
			disk.append(Files.readString(f.toPath()));
		}
		assertTrue(disk.toString().contains(u.mobile_no));
		// Preferences and settings are set up again from the application, as at a fresh start,
		// before the cached user JSON is read back.
		PreferenceUtil.init(RuntimeEnvironment.getApplication());
		User read = GsonUtil.json2T(AppSetting.init(RuntimeEnvironment.getApplication()).getCacheUserInfo(), User.class);
		assertEquals(u.mobile_no, read.mobile_no);
		assertEquals(u.user_id, read.user_id);
	}

	/** Empty phone, empty password, a wrong password (err_msg), a network failure and an empty reply. */
	@Test
	public void loginFailures() throws Exception {
		User u = newUser();
		LoginActivity a = open(LoginActivity.class);
		check(a, R.id.login_page_login_btn, "手机号不能为空");
		check(a, R.id.login_page_login_btn, "密码不能为空", R.id.login_page_phone_edit, u.mobile_no);
		type(a, R.id.login_page_psw_edit, "wrong1");
		a.findViewById(R.id.login_page_login_btn).performClick();
		waitForToast("密码错误");
		offline(a.findViewById(R.id.login_page_login_btn)::performClick);
		emptyReply(a.findViewById(R.id.login_page_login_btn)::performClick);
		// None of the failures closed the screen or cached a user.
		assertFalse(a.isFinishing());
		assertNull(MyApp.cache.user);
	}

	/** The SMS code with its 60 s countdown, then register caches the user, result 2, closes. */
	@Test
	public void registerWithSmsCode() throws Exception {
		String phone = newPhone();
		RegisterActivity a = open(RegisterActivity.class);
		String code = smsCode(a, phone);
		TextView btn = a.findViewById(R.id.btnGetVerifyCode);
		assertFalse(btn.isEnabled());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// After one second the button counts 59; after 59 seconds in all it shows 1; at 60 it
		// returns to 验证码 and is enabled again.
		assertEquals("验证码(59)", btn.getText().toString());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(58));
		assertEquals("验证码(1)", btn.getText().toString());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("验证码", btn.getText().toString());
		assertTrue(btn.isEnabled());

		type(a, R.id.editVerifyCode, code);
		type(a, R.id.editPsw, PASSWORD);
		((CheckBox) a.findViewById(R.id.check)).setChecked(true);
		a.findViewById(R.id.register_btn).performClick();
		waitFor(a::isFinishing);
		assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
		assertEquals(2, shadowOf(a).getResultCode());
		assertEquals(phone, MyApp.cache.user.mobile_no);
		// A direct login with the MD5 of the password succeeds, so registration stored that hash.
		assertTrue(call("user/userLogin.do", "phone", phone, "pass", MD5Util.getMD5(PASSWORD)).contains("登录成功"));
	}

	/** Button enabling, the code and register checks in screen order, a wrong code, a network failure. */
	@Test
	public void registerChecks() throws Exception {
		RegisterActivity a = open(RegisterActivity.class);
		TextView reg = a.findViewById(R.id.register_btn);
		check(a, R.id.btnGetVerifyCode, "手机号不能为空");
		// Ten digits are refused as the wrong length.
		check(a, R.id.btnGetVerifyCode, "手机号长度错误", R.id.editPhone, "1380000000");
		assertFalse(reg.isEnabled());
		type(a, R.id.editVerifyCode, "12345");
		assertFalse(reg.isEnabled());
		type(a, R.id.editPsw, "12345");
		// Register becomes enabled once phone, code and password all hold text, even at lengths
		// the later checks refuse; clearing the phone disables it.
		assertTrue(reg.isEnabled());
		type(a, R.id.editPhone, "");
		assertFalse(reg.isEnabled());
		// The register checks come in screen order: phone length, code length, password at least
		// six, then the agreement box.
		check(a, R.id.register_btn, "电话号码长度不够", R.id.editPhone, "1380000000");
		String phone = newPhone();
		check(a, R.id.register_btn, "验证码长度不够", R.id.editPhone, phone);
		check(a, R.id.register_btn, "密码长度至少为6位", R.id.editVerifyCode, "000000");
		check(a, R.id.register_btn, "您未同意用户协议", R.id.editPsw, PASSWORD);
		((CheckBox) a.findViewById(R.id.check)).setChecked(true);
		smsCode(a, phone);
		// Seven digits get past the length check but do not match the sent code.
		type(a, R.id.editVerifyCode, "1234567");
		reg.performClick();
		waitForToast("验证码错误");
		// The button is enabled again after the rejected code.
		assertTrue(reg.isEnabled());
		offline(reg::performClick);
		assertFalse(a.isFinishing());
		// A fresh phone, so the code request in the next line goes out to the network and fails
		// there.
		type(a, R.id.editPhone, newPhone());
		offline(a.findViewById(R.id.btnGetVerifyCode)::performClick);
	}

	/** A right code for a known phone opens SetPswActivity with strPhone; its result 2 closes both. */
	@Test
	public void forgotPasswordOpensSetPassword() throws Exception {
		User u = newUser();
		ForgotPswActivity a = open(ForgotPswActivity.class);
		type(a, R.id.editVerifyCode, smsCode(a, u.mobile_no));
		a.findViewById(R.id.get_password_btn).performClick();
		// Verification replies asynchronously, so the test waits until an activity has been
		// started.
		waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		Intent set = shadowOf(a).getNextStartedActivity();
		assertEquals(SetPswActivity.class.getName(), set.getComponent().getClassName());
		assertEquals(u.mobile_no, set.getStringExtra("strPhone"));
		shadowOf(a).receiveResult(set, 2, null);
		assertTrue(a.isFinishing());
	}

	/** Phone and code lengths, a wrong code, an unknown phone (用户不存在), a network failure and an empty reply. */
	@Test
	public void forgotPasswordChecks() throws Exception {
		ForgotPswActivity a = open(ForgotPswActivity.class);
		check(a, R.id.btnGetVerifyCode, "手机号长度错误", R.id.editPhone, "1380000000");
		// The phone still holds the ten digits from the line above, so a valid six-digit code
		// still hits the phone length check first.
		check(a, R.id.get_password_btn, "电话号码长度不够", R.id.editVerifyCode, "123456");
		String phone = newPhone();
		check(a, R.id.get_password_btn, "验证码长度不够", R.id.editPhone, phone, R.id.editVerifyCode, "12345");
		String code = smsCode(a, phone);
		type(a, R.id.editVerifyCode, "1234567");
		a.findViewById(R.id.get_password_btn).performClick();
		waitForToast("验证码错误");
		type(a, R.id.editVerifyCode, code);
		a.findViewById(R.id.get_password_btn).performClick();
		waitForToast("验证成功");
		// For an unknown phone, the code is accepted, then 用户不存在 is shown and no screen is
		// started.
		assertTrue(ShadowToast.showedToast("用户不存在"));
		assertNull(shadowOf(a).getNextStartedActivity());
		offline(a.findViewById(R.id.get_password_btn)::performClick);
		emptyReply(a.findViewById(R.id.get_password_btn)::performClick);
	}

	/**
	 * Starts the screen with the strPhone extra, the way the forgot-password screen passes it.
	 */
	private static SetPswActivity setPsw(String phone) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), SetPswActivity.class).putExtra("strPhone", phone);
		return Robolectric.buildActivity(SetPswActivity.class, i).setup().get();
	}

	/** user/setPsw.do with MD5 of the new password caches the user, sets result 2 and closes. */
	@Test
	public void setPasswordSavesIt() throws Exception {
		User u = newUser();
		SetPswActivity a = setPsw(u.mobile_no);
		type(a, R.id.new_psw, "newpass12");
		type(a, R.id.confirm_psw, "newpass12");
		a.findViewById(R.id.submit_btn).performClick();
		waitFor(a::isFinishing);
		assertEquals("密码设置成功", ShadowToast.getTextOfLatestToast());
		assertEquals(2, shadowOf(a).getResultCode());
		assertEquals(u.user_id, MyApp.cache.user.user_id);
		assertTrue(call("user/userLogin.do", "phone", u.mobile_no, "pass", MD5Util.getMD5("newpass12")).contains("登录成功"));
	}

	/** Submit enabling, both fields 6..16 and equal, an unknown phone (err_msg), a network failure. */
	@Test
	public void setPasswordChecks() throws Exception {
		SetPswActivity a = setPsw(newPhone());
		int n = R.id.new_psw, c = R.id.confirm_psw, ok = R.id.submit_btn;
		type(a, n, "123456");
		// Submit stays disabled until both fields hold text.
		assertFalse(a.findViewById(ok).isEnabled());
		type(a, c, "123456");
		assertTrue(a.findViewById(ok).isEnabled());
		check(a, ok, "密码不能为空", n, "");
		// The new-password field is checked before the confirm field: 5 characters are refused, 17
		// are refused, 16 pass.
		check(a, ok, "密码长度不可小于6位", n, "12345");
		check(a, ok, "密码长度不可大于16位", n, "12345678901234567");
		check(a, ok, "密码不能为空", n, "1234567890123456", c, "");
		check(a, ok, "密码长度不可小于6位", c, "12345");
		check(a, ok, "密码长度不可大于16位", c, "12345678901234567");
		// Two valid 16-character passwords that differ in the last digit fail the equality check.
		check(a, ok, "两次输入的密码不一致", c, "1234567890123450");
		type(a, c, "1234567890123456");
		a.findViewById(ok).performClick();
		// newPhone() gives a number never registered, so the server answers 用户不存在.
		waitForToast("用户不存在");
		offline(a.findViewById(ok)::performClick);
		assertFalse(a.isFinishing());
	}
}
