package com.bradano.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.widget.ImageView;

import backend.Backend;

import com.bradano.shunde.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class AccountTest extends AppTest {

	private static final Uri SMS = Uri.parse("content://sms/");

	/** The phone's SMS inbox, newest message first. */
	public static class Inbox extends ContentProvider {
		final List<String> bodies = new ArrayList<String>();

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(new String[] { "body" });
			for (int i = bodies.size() - 1; i >= 0; i--) {
				cursor.addRow(new Object[] { bodies.get(i) });
			}
			return cursor;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			bodies.add(values.getAsString("body"));
			return uri;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}
	}

	private static void receiveSms(String body) {
		ContentValues values = new ContentValues();
		values.put("body", body);
		RuntimeEnvironment.getApplication().getContentResolver().insert(SMS, values);
		RuntimeEnvironment.getApplication().getContentResolver().notifyChange(SMS, null);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Leaves the screen and comes back, then closes it: the SMS observer is registered once and gone at the end. */
	private static void leaveAndReturn(ActivityController<?> screen, String sms, int field, String code) {
		screen.pause().stop().restart().start().resume();
		receiveSms(sms);
		assertEquals(code, text(screen.get(), field));
		screen.pause().stop().destroy();
		assertTrue(shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).getContentObservers(SMS).isEmpty());
	}

	private static SharedPreferences user() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("user", Activity.MODE_PRIVATE);
	}

	private static String freshPhone() {
		return "139" + String.format("%08d", new Random().nextInt(100000000));
	}


	private static void requestCode(Activity screen, int phoneField, int button, String phone, String sent)
			throws Exception {
		type(screen, phoneField, phone);
		tap(screen, button);
		awaitToast(sent);
	}

	/** Registers the number through the registration screen with password 123456; the user stays logged in. */
	private static void register(String phone) throws Exception {
		RegisterActivity reg = start(RegisterActivity.class, null);
		requestCode(reg, R.id.register_phone, R.id.register_get_code, phone, "验证码已发送，请耐心等待");
		type(reg, R.id.register_code, Backend.code(phone));
		type(reg, R.id.register_password, "123456");
		type(reg, R.id.register_check_password, "123456");
		tap(reg, R.id.register);
		await(reg::isFinishing);
	}

	private static LoginActivity logIn(String phone, String password) {
		LoginActivity login = start(LoginActivity.class, null);
		type(login, R.id.login_phone, phone);
		type(login, R.id.login_passwrod, password);
		tap(login, R.id.login);
		return login;
	}

	private static void logOut() {
		user().edit().clear().commit();
	}

	@Test
	public void registrationStoresAndLogsInTheUserAndShowsTheAgreement() throws Exception {
		String phone = freshPhone();
		register(phone);
		assertEquals("注册成功", toast());
		assertEquals("02", user().getString("type", ""));
		assertFalse(user().getString("userid", "").isEmpty());
		assertFalse(user().getString("token", "").isEmpty());
		logOut();
		await(logIn(phone, "123456")::isFinishing);

		RegisterActivity reg = start(RegisterActivity.class, null);
		tap(reg, R.id.register_text);
		WebViewActivity agreement = follow(reg);
		assertEquals("注册协议", text(agreement, R.id.topText));
		assertEquals("http://api.service.example/Interface/gethtml.aspx?id=48",
				shadowOf(agreement.view).getLastLoadedUrl());
	}

	@Test
	public void loginStoresTheUserAndRefusesBadInput() throws Exception {
		LoginActivity login = logIn("", "123456");
		assertEquals("请输入手机号", toast());
		type(login, R.id.login_phone, PERSON);
		type(login, R.id.login_passwrod, "");
		tap(login, R.id.login);
		assertEquals("请输入密码", toast());
		type(login, R.id.login_passwrod, "12345");
		tap(login, R.id.login);
		assertEquals("请输入6位长度的密码", toast());
		assertNull(ShadowDialog.getLatestDialog());

		type(login, R.id.login_passwrod, "654321");
		tap(login, R.id.login);
		awaitToast("用户名或密码错误");
		assertFalse(login.isFinishing());
		assertTrue(user().getAll().isEmpty());

		type(login, R.id.login_passwrod, "123456");
		tap(login, R.id.login);
		await(login::isFinishing);
		assertEquals("100", user().getString("userid", ""));
		assertEquals("02", user().getString("type", ""));
		assertEquals("token-user-100", user().getString("token", ""));
		assertEquals("张三", user().getString("name", ""));
	}

	@Test
	public void passwordFoundAgainBySmsCode() throws Exception {
		String phone = freshPhone();
		register(phone);
		logOut();
		FindpasswordActivity find = start(FindpasswordActivity.class, null);
		requestCode(find, R.id.find_password_phone, R.id.find_password_get_code, phone, "验证码已发送");
		type(find, R.id.find_password_code, Backend.code(phone));
		tap(find, R.id.find_password_next);
		Intent next = shadowOf(find).peekNextStartedActivity();
		assertEquals(phone, next.getStringExtra("phone"));
		assertEquals(Backend.code(phone), next.getStringExtra("code"));

		PasswordActivity password = follow(find);
		assertEquals("修改密码", text(password, R.id.topText));
		type(password, R.id.password, "654321");
		type(password, R.id.password_check, "654321");
		tap(password, R.id.right);
		awaitToast("修改成功");
		assertTrue(password.isFinishing());
		assertEquals(LoginActivity.class.getName(), next(password).getComponent().getClassName());

		await(logIn(phone, "654321")::isFinishing);
	}

	@Test
	public void passwordChangedWithTheOldOne() throws Exception {
		String phone = freshPhone();
		register(phone);
		MessageActivity message = start(MessageActivity.class, null);
		tap(message, R.id.message_password_manager);
		PasswordActivity password = follow(message);
		type(password, R.id.old_password, "123456");
		type(password, R.id.password, "654321");
		type(password, R.id.password_check, "654321");
		tap(password, R.id.right);
		awaitToast("修改成功");
		assertTrue(password.isFinishing());
		assertEquals(LoginActivity.class.getName(), next(password).getComponent().getClassName());

		logOut();
		LoginActivity old = logIn(phone, "123456");
		awaitToast("用户名或密码错误");
		assertFalse(old.isFinishing());
		await(logIn(phone, "654321")::isFinishing);
	}

	@Test
	public void profileLoadedAndSaved() throws Exception {
		register(freshPhone());
		AccountActivity account = start(AccountActivity.class, null);
		await(() -> !ShadowDialog.getLatestDialog().isShowing());
		type(account, R.id.name, "李四");
		type(account, R.id.age, "31");
		type(account, R.id.birthplace, "广东中山");
		tap(account, R.id.woman);
		tap(account, R.id.right);
		awaitToast("保存成功");
		assertTrue(account.isFinishing());

		account = start(AccountActivity.class, null);
		final AccountActivity reopened = account;
		await(() -> text(reopened, R.id.name).equals("李四"));
		assertEquals("31", text(account, R.id.age));
		assertEquals("广东中山", text(account, R.id.birthplace));
		assertEquals(R.drawable.member_account_select_2,
				shadowOf(((ImageView) account.findViewById(R.id.sex_woman)).getDrawable()).getCreatedFromResId());
		assertEquals(R.drawable.member_account_select_1,
				shadowOf(((ImageView) account.findViewById(R.id.sex_man)).getDrawable()).getCreatedFromResId());
	}

	@Test
	public void smsCodeFilledInFromANewSms() throws Exception {
		Robolectric.setupContentProvider(Inbox.class, "sms");
		ActivityController<RegisterActivity> reg = Robolectric.buildActivity(RegisterActivity.class).setup();
		receiveSms("【家具导购】您的验证码是482913，请在10分钟内输入。");
		assertEquals("482913", text(reg.get(), R.id.register_code));
		leaveAndReturn(reg, "您的验证码是517308。", R.id.register_code, "517308");
	}

	@Test
	public void smsCodeIsTheSixDigitsNotThePhoneNumber() throws Exception {
		Robolectric.setupContentProvider(Inbox.class, "sms");
		ActivityController<FindpasswordActivity> find = Robolectric.buildActivity(FindpasswordActivity.class).setup();
		receiveSms("13800000002 用户，您找回密码的验证码为 730516。");
		assertEquals("730516", text(find.get(), R.id.find_password_code));
		receiveSms("欢迎光临顺德家具城，本周全场八折。");
		assertEquals("730516", text(find.get(), R.id.find_password_code));
		leaveAndReturn(find, "验证码为 604112。", R.id.find_password_code, "604112");
	}

	@Test
	public void registrationRefusesBadInput() throws Exception {
		RegisterActivity reg = start(RegisterActivity.class, null);
		type(reg, R.id.register_phone, "2380000000");
		tap(reg, R.id.register_get_code);
		assertEquals("请输入正确的电话号码", toast());
		requestCode(reg, R.id.register_phone, R.id.register_get_code, PERSON, "该手机号已注册");

		String phone = freshPhone();
		requestCode(reg, R.id.register_phone, R.id.register_get_code, phone, "验证码已发送，请耐心等待");
		type(reg, R.id.register_code, Backend.code(phone) + "1");
		type(reg, R.id.register_password, "123456");
		type(reg, R.id.register_check_password, "123457");
		tap(reg, R.id.register);
		assertEquals("再次输入的密码不一致", toast());
		type(reg, R.id.register_check_password, "123456");
		tap(reg, R.id.register);
		awaitToast("验证码错误");
		assertFalse(reg.isFinishing());
		assertTrue(user().getAll().isEmpty());
	}

	@Test
	public void passwordScreensRefuseAWrongCodeAndMismatchedPasswords() throws Exception {
		FindpasswordActivity find = start(FindpasswordActivity.class, null);
		requestCode(find, R.id.find_password_phone, R.id.find_password_get_code, PERSON, "验证码已发送");
		String sent = PlacesTest.http("https://api.example/Interface/MsgCode.aspx", "type=pwd&mobile=" + PERSON);
		assertFalse(sent, sent.contains(Backend.code(PERSON)));
		type(find, R.id.find_password_code, Backend.code(PERSON) + "1");
		tap(find, R.id.find_password_next);
		PasswordActivity password = follow(find);
		type(password, R.id.password, "654321");
		type(password, R.id.password_check, "654320");
		tap(password, R.id.right);
		assertEquals("两次输入的密码不一致", toast());
		type(password, R.id.password_check, "654321");
		tap(password, R.id.right);
		awaitToast("验证码错误");
		assertFalse(password.isFinishing());
	}
}
