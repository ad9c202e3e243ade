/*
 * Exercises identity completion under Robolectric: choosing a role, a manager's site, courier and
 * campuses, a manager's real-name check with two cropped photos, and a partner outlet confirmed by
 * an SMS code. It also covers a staff member joining a head's store, the screens refilled after a
 * rejected audit, and the courier and site pickers. Screens are chained by building each next
 * activity from the intent the previous one started. Results are handed back through
 * receiveResult, so no real activity stack runs. Static state shared between screens is reset
 * before each test, and server effects are awaited on the fixture's users, SMS and identity
 * records.
 */
package com.example.zbclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.example.zbclient.dao.ExpressDao;
import com.example.zbclient.data.ExpressInfo;
import com.example.zbclient.data.RegisterInfo;
import com.example.zbclient.data.SchoolInfo;
import com.example.zbclient.fragment.CompleteActivity;
import com.example.zbclient.fragment.PersonageMessage;
import com.example.zbclient.register.*;
import com.example.zbclient.util.Constant;
import com.example.zbclient.util.ExpressUtil;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Completing the identity as a manager, a partner outlet or a staff member. */
public class IdentityTest extends AppTestBase {

	/**
	 * Constant.mSelfPhoto, Constant.mFrontPhoto and ManagerSchoolSiteAddActivity.dataList are
	 * static and outlive a test. Clearing them keeps one test's photos or campuses out of the
	 * next.
	 */
	@Before
	public void clearStatics() {
		Constant.mSelfPhoto = null;
		Constant.mFrontPhoto = null;
		ManagerSchoolSiteAddActivity.dataList.clear();
	}

	/** A new, not yet verified account, logged in through the login screen. */
	private JSONObject loginNew(String phone) throws Exception {
		// Stores an unverified user (verifyStatus 0, empty real name) on the server. Its userId is
		// the phone from index 7 on, e.g. 13900000003 gives 0003, which later keys the uploads
		// 0003_1 and 0003_2. The returned object is the server's own record, so tests can watch
		// its verifyStatus change.
		JSONObject u = new JSONObject().put("phone", phone).put("password", "123456").put("userId", phone.substring(7))
				.put("realName", "").put("verifyStatus", 0);
		server.users.put(phone, u);
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) a.findViewById(R.id.user_name)).setText(phone);
		((EditText) a.findViewById(R.id.user_pwd)).setText("123456");
		a.findViewById(R.id.login_btn).performClick();
		// Login counts as done once the application holds this phone. Every activity started on
		// the way is then drained, so later nextStarted calls see only what the test itself
		// triggers.
		waitFor(() -> phone.equals(MyApplication.getInstance().m_userInfo.m_strUserPhone));
		while (nextStarted() != null)
			;
		return u;
	}

	/**
	 * A complete site in the form later screens receive it as the RegisterInfo extra; isCustomer
	 * is passed through exactly as given.
	 */
	private static RegisterInfo site(String isCustomer) {
		RegisterInfo info = new RegisterInfo();
		info.setStoreCode("HZ0101");
		info.setStoreName("浙大西门站");
		info.setLocation("杭州市西湖区");
		info.setExpressCompanyId("3");
		info.setCollegeList("5001");
		info.setIsCustomer(isCustomer);
		return info;
	}

	private static <T extends Activity> T start(Class<T> c, Intent intent) {
		return Robolectric.buildActivity(c, intent).setup().get();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void type(Activity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}

	/**
	 * Takes the first run of six digits from the last SMS sent to the phone; the assert fails the
	 * test if the message has none.
	 */
	private String codeSentTo(String phone) {
		Matcher m = Pattern.compile("\\d{6}").matcher(server.sms.last(phone));
		assertTrue(m.find());
		return m.group();
	}

	/**
	 * Starts the courier download and waits until ExpressDao.selectDataList(0) returns eight rows.
	 */
	private void loadCouriers() {
		ExpressUtil.downloadAllExpressList(RuntimeEnvironment.getApplication());
		waitFor(() -> new ExpressDao().selectDataList(0).size() == 8);
	}

	/** The last started activity of the class; those started after it are passed over. */
	private static Intent next(Class<?> c) {
		// Intents are consumed in start order. Non-matching ones before the first match are
		// dropped, the first match is returned and later intents stay queued; the result is null
		// when none match.
		for (Intent i; (i = nextStarted()) != null;)
			if (i.getComponent().getClassName().equals(c.getName()))
				return i;
		return null;
	}

	private static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void completeOpensManagerAfterConfirmationAndStaffDirectly() {
		CompleteActivity a = Robolectric.buildActivity(CompleteActivity.class).setup().get();
		// checkManager only shows a confirmation dialog and starts nothing until its ok button is
		// pressed. checkStaff, by contrast, starts StaffInputPhoneActivity at once.
		a.checkManager(null);
		assertNull(nextStarted());
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_registe_ok).performClick();
		assertEquals(ManagerAddSiteActivity.class.getName(), nextStarted().getComponent().getClassName());
		a.checkStaff(null);
		assertEquals(StaffInputPhoneActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void managerSiteNeedsCourierThenOpensCampuses() throws Exception {
		loginNew("13900000001");
		loadCouriers();
		ActivityController<ManagerAddSiteActivity> c = Robolectric.buildActivity(ManagerAddSiteActivity.class).setup();
		ManagerAddSiteActivity a = c.get();
		type(a, R.id.edt_site_manager_code, "BJ0201");
		type(a, R.id.edt_site_manager_name, "清华南门站");
		type(a, R.id.edt_site_manager_address, "北京市海淀区");
		// With code, name and address typed but no courier chosen, the next button only shows a
		// toast.
		a.findViewById(R.id.site_manager_btn_next).performClick();
		assertEquals("请选择快递公司", toast());
		assertNull(nextStarted());

		// The picker is built from the intent selectExpress started. The site screen picks up the
		// chosen courier only when resumed, hence the pause and resume, much as the courier picker
		// test reads its choice back from the Express preferences.
		a.selectExpress(null);
		SelectExpressActivity pick = start(SelectExpressActivity.class, nextStarted());
		// Row 2 of the DAO list is taken as the expected pick. Its name and id are compared with
		// what the site screen shows and passes on.
		ExpressInfo chosen = new ExpressDao().selectDataList(0).get(2);
		((ListView) pick.findViewById(R.id.express_listview1)).performItemClick(null, 2, 2);
		c.pause().resume();
		assertEquals(chosen.getName(), text(a, R.id.tv_site_manager_express_name));
		// After checkManager, the RegisterInfo handed to ManagerSchoolSiteAddActivity is expected
		// to carry isCustomer "1", the chosen courier id and the typed code.
		a.checkManager(null);
		a.findViewById(R.id.site_manager_btn_next).performClick();
		Intent next = nextStarted();
		assertEquals(ManagerSchoolSiteAddActivity.class.getName(), next.getComponent().getClassName());
		RegisterInfo info = (RegisterInfo) next.getSerializableExtra("RegisterInfo");
		assertEquals(chosen.getId(), info.getExpressCompanyId());
		assertEquals("BJ0201", info.getStoreCode());
		assertEquals("1", info.getIsCustomer());
	}
	@Test
	public void campusesComeFromCityAndSearchPickersAndGoBySwipe() throws Exception {
		loginNew("13900000002");
		Intent in = new Intent(RuntimeEnvironment.getApplication(), ManagerSchoolSiteAddActivity.class)
				.putExtra("RegisterInfo", site("0"));
		ActivityController<ManagerSchoolSiteAddActivity> c = Robolectric.buildActivity(ManagerSchoolSiteAddActivity.class, in).setup();
		ManagerSchoolSiteAddActivity a = c.get();
		// Going on with no campuses is refused with a toast.
		a.nextStep(null);
		assertEquals("校区数量不能为空，请添加校区", toast());
		a.addSchoolSite(null);
		// The campus selector is started for a result. Its opening dialog must close before the
		// city picker is used.
		SelectSchoolActivity select = start(SelectSchoolActivity.class, shadowOf(a).getNextStartedActivityForResult().intent);
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());

		// a city, then that city's schools ticked in SelectStoreActivity
		select.findViewById(R.id.tv_select_school_city).performClick();
		Dialog cities = ShadowDialog.getLatestDialog();
		ListView cityList = (ListView) cities.findViewById(R.id.listView_select_city);
		// Finds 北京 by item value so the test does not depend on city order. The loop has no bound
		// and relies on the city being listed.
		int beijing = 0;
		while (!"北京".equals(cityList.getAdapter().getItem(beijing)))
			beijing++;
		cityList.performItemClick(null, beijing, beijing);
		IntentForResult ticking = shadowOf(select).getNextStartedActivityForResult();
		SelectStoreActivity store = start(SelectStoreActivity.class, ticking.intent);
		ListView storeList = (ListView) store.findViewById(R.id.listView_select_store);
		assertEquals(4, storeList.getCount());
		// Ticking rows 0 and 1 and confirming returns two schools to the selector through the
		// store screen's result intent.
		storeList.performItemClick(null, 0, 0);
		storeList.performItemClick(null, 1, 1);
		store.ok(null);
		shadowOf(select).receiveResult(ticking.intent, Activity.RESULT_OK, shadowOf(store).getResultIntent());

		// the search over all schools
		select.findViewById(R.id.select_school_edt_search).performClick();
		IntentForResult searching = shadowOf(select).getNextStartedActivityForResult();
		SchoolAreaActivity search = start(SchoolAreaActivity.class, searching.intent);
		ListView found = (ListView) search.findViewById(R.id.express_listview1_school);
		// Twelve schools load before filtering. The filter "fd" leaves one, which becomes the
		// third campus, 复旦大学 at index 2 of the static list.
		waitFor(() -> found.getAdapter().getCount() == 12);
		type(search, R.id.express_search_school, "fd");
		assertEquals(1, found.getAdapter().getCount());
		found.performItemClick(null, 0, 0);
		shadowOf(select).receiveResult(searching.intent, Activity.RESULT_OK, shadowOf(search).getResultIntent());
		assertEquals(3, ((ListView) select.findViewById(R.id.listView_select_school)).getCount());
		select.findViewById(R.id.select_school_btn_ok).performClick();
		assertTrue(select.isFinishing());
		assertEquals("复旦大学", ManagerSchoolSiteAddActivity.dataList.get(2).getCOLLEGE_NAME());

		// Resuming lets the campus screen show the updated list; deleting row 0 leaves two entries
		// in dataList.
		c.pause().resume();
		ListView list = (ListView) a.findViewById(R.id.listView_school_site_add);
		list.getAdapter().getView(0, null, list).findViewById(R.id.item_right_del_school).performClick();
		assertEquals(2, ManagerSchoolSiteAddActivity.dataList.size());
		// rotated: the recreated screen shows the same two
		a = c.recreate().get();
		assertEquals(2, ((ListView) a.findViewById(R.id.listView_school_site_add)).getAdapter().getCount());
		a.findViewById(R.id.school_site_add_btn).performClick();
		// next skips anything started before ManagerAuthActivity. The college list joins the
		// campus codes with commas. After row 0 was deleted, entry 0 is the former second ticked
		// school and 2001 is 复旦大学, giving "<code>,2001".
		Intent next = next(ManagerAuthActivity.class);
		String second = ManagerSchoolSiteAddActivity.dataList.get(0).getCOLLEGE_GCODE();
		assertEquals(second + ",2001", ((RegisterInfo) next.getSerializableExtra("RegisterInfo")).getCollegeList());

		// Drains leftover intents, then pads the list to ten so one more add hits the limit: a
		// toast and no started activity.
		while (nextStarted() != null)
			;
		while (ManagerSchoolSiteAddActivity.dataList.size() < 10)
			ManagerSchoolSiteAddActivity.dataList.add(new SchoolInfo());
		a.addSchoolSite(null);
		assertEquals("最多添加10个校区", toast());
		assertNull(nextStarted());
	}

	/** Picks a photo from the gallery for the slot, crops it and hands the result back. */
	private void photo(ManagerAuthActivity a, int slot, File file) {
		// The slot click opens a popup whose photo entry starts the gallery for a result, answered
		// here with a file URI. The screen then starts the crop screen for a result, and pressing
		// save there yields the intent handed back.
		a.findViewById(slot).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.item_popupwindows_Photo).performClick();
		IntentForResult gallery = shadowOf(a).getNextStartedActivityForResult();
		shadowOf(a).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
		IntentForResult crop = shadowOf(a).getNextStartedActivityForResult();
		CutPictureActivity cut = start(CutPictureActivity.class, crop.intent);
		cut.findViewById(R.id.save).performClick();
		shadowOf(a).receiveResult(crop.intent, Activity.RESULT_OK, shadowOf(cut).getResultIntent());
	}

	@Test
	public void managerRealNameWithTwoPhotosGoesUnderReview() throws Exception {
		JSONObject u = loginNew("13900000003");
		// A 300x200 PNG written to the cache directory serves as the picked picture.
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "pick.png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		Intent in = new Intent(RuntimeEnvironment.getApplication(), ManagerAuthActivity.class).putExtra("RegisterInfo", site("0"));
		ManagerAuthActivity a = start(ManagerAuthActivity.class, in);
		// a gallery pick whose picture the media store no longer has
		a.findViewById(R.id.layout_auth_manager_myself).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.item_popupwindows_Photo).performClick();
		// The content URI names a media-store row that does not exist, so the screen shows its
		// not-found toast.
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/9")));
		assertEquals("图片没找到", toast());
		photo(a, R.id.layout_auth_manager_myself, file);
		// Uploads are keyed by userId and slot: _1 for the self photo, _2 for the front photo.
		waitFor(() -> server.identity.photos.containsKey("0003_1"));
		photo(a, R.id.layout_auth_manager_front, file);
		waitFor(() -> server.identity.photos.containsKey("0003_2"));
		type(a, R.id.edt_name_auth_manager, "李四");
		// The two IDs differ only in the last character: ending 1239 is refused as invalid and
		// ending 1238 is accepted.
		type(a, R.id.edt_id_auth_manager, "110108199003071239");
		a.submit(null);
		assertEquals("身份证无效", toast());
		type(a, R.id.edt_id_auth_manager, "110108199003071238");
		a.submit(null);
		// Submission is done when the server record's verifyStatus becomes 1 and the head's store
		// carries HZ0101. Confirming the dialog then updates the local verifyStatus and opens
		// MainActivity.
		waitFor(() -> u.optInt("verifyStatus") == 1);
		assertEquals("HZ0101", server.identity.storeOfHead("13900000003").getString("storeCode"));
		waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.btn_auth_ok) != null);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_auth_ok).performClick();
		waitFor(() -> MyApplication.getInstance().m_userInfo.verifyStatus == 1);
		assertNotNull(next(MainActivity.class));
		// the submitted campus is the account's pick-up point in the profile
		PersonageMessage profile = Robolectric.buildActivity(PersonageMessage.class).setup().get();
		// One campus was submitted (collegeList "5001" from site()), and the profile's store field
		// is expected to read "(1)".
		waitFor(() -> text(profile, R.id.frag_store).equals("(1)"));
	}

	@Test
	public void partnerOutletNeedsTheManagersCode() throws Exception {
		JSONObject u = loginNew("13900000004");
		Intent in = new Intent(RuntimeEnvironment.getApplication(), ManagerCustomerActivity.class).putExtra("RegisterInfo", site("1"));
		ManagerCustomerActivity a = start(ManagerCustomerActivity.class, in);
		type(a, R.id.edt_phone_manager_customer, "13700000001");
		a.findViewById(R.id.btn_number_manager_customer).performClick();
		waitFor(() -> server.sms.last("13700000001") != null);
		String code = codeSentTo("13700000001");
		// Types a code sure to differ from the real one: 654321 if the real code is 123456,
		// otherwise 123456.
		type(a, R.id.edt_number_manager_customer, code.equals("123456") ? "654321" : "123456");
		a.nextStep(null);
		waitFor(() -> "验证码错误".equals(toast()));
		// A wrong code changes nothing on the server and starts no screen.
		assertEquals(0, u.getInt("verifyStatus"));
		assertNull(nextStarted());
		// the code is read from the SMS as it arrives
		RoboCursor inbox = new RoboCursor();
		inbox.setColumnNames(Collections.singletonList("body"));
		inbox.setResults(new Object[][] { { server.sms.last("13700000001") } });
		shadowOf(a.getContentResolver()).setCursor(Uri.parse("content://sms/"), inbox);
		a.getContentResolver().notifyChange(Uri.parse("content://sms/inbox"), null);
		idle();
		assertEquals(code, text(a, R.id.edt_number_manager_customer));
		assertTrue(inbox.isClosed());
		a.nextStep(null);
		waitFor(() -> u.optInt("verifyStatus") == 1);
		// The head's store record keeps the phone of the manager who received the code.
		assertEquals("13700000001", server.identity.storeOfHead("13900000004").getString("managerPhone"));
		waitFor(() -> MyApplication.getInstance().m_userInfo.verifyStatus == 1);
	}

	@Test
	public void staffJoinsTheHeadsStoreWithTheHeadsCode() throws Exception {
		JSONObject u = loginNew("13900000005");
		StaffInputPhoneActivity a = Robolectric.buildActivity(StaffInputPhoneActivity.class).setup().get();
		type(a, R.id.site_staff_edt_name, "王五");
		type(a, R.id.site_staff_edt_phone, "13900000005");
		a.getVerCode(null);
		// Using the user's own phone as the head's phone is refused with a toast.
		assertEquals("禁止以负责人身份认证员工", toast());
		type(a, R.id.site_staff_edt_phone, "13800000000");
		a.getVerCode(null);
		waitFor(() -> server.sms.last("13800000000") != null);
		String code = codeSentTo("13800000000");
		// The same differing-code choice as in the partner test.
		type(a, R.id.site_staff_edt_code, code.equals("123456") ? "654321" : "123456");
		a.nextStep(null);
		waitFor(() -> "验证码错误".equals(toast()));
		assertNull(nextStarted());
		type(a, R.id.site_staff_edt_code, code);
		a.nextStep(null);
		// A one-element array lets the lambda keep the intent it waited for, since a lambda can
		// only capture effectively final locals.
		Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = nextStarted()) != null);
		StaffSchoolSiteAddActivity confirm = start(StaffSchoolSiteAddActivity.class, next[0]);
		// The confirm screen shows the store, courier and two campuses that the server holds for
		// head 13800000000.
		assertEquals("北大东门站", text(confirm, R.id.staff_site_tv_site_name));
		assertEquals("申通快递", text(confirm, R.id.staff_site_tv_express_name));
		assertEquals(2, ((ListView) confirm.findViewById(R.id.listView_school_staff_site_add)).getCount());
		confirm.submit(null);
		waitFor(() -> u.optInt("verifyStatus") == 1);
		// Joining sets the staff user's storeId and appends the user's phone to the head's staff
		// array.
		assertEquals("1", u.getString("storeId"));
		assertEquals("13900000005", server.identity.storeOfHead("13800000000").getJSONArray("staff").getString(0));
		waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.btn_auth_ok) != null);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_auth_ok).performClick();
		waitFor(() -> MyApplication.getInstance().m_userInfo.verifyStatus == 1);
	}

	private static boolean marked(Activity a, int id) {
		// A field counts as marked when its left compound drawable, index 0, is set.
		return ((TextView) a.findViewById(id)).getCompoundDrawables()[0] != null;
	}

	@Test
	public void rejectedAuditRefillsTheScreensAndMarksTheRejectedFields() throws Exception {
		// Rejects fields f1, f4 and f7 of the seeded user before login, which leaves verifyStatus
		// at 3. Each screen then refills from the server and marks only some fields, e.g. the site
		// code but not the site name.
		server.identity.reject("13800000000", "f1", "f4", "f7");
		login();
		assertEquals(3, MyApplication.getInstance().m_userInfo.verifyStatus);
		ManagerAddSiteActivity site = Robolectric.buildActivity(ManagerAddSiteActivity.class).setup().get();
		waitFor(() -> text(site, R.id.edt_site_manager_code).equals("BJ001"));
		assertEquals("申通快递", text(site, R.id.tv_site_manager_express_name));
		assertEquals("1", text(site, R.id.tv_site_manager_express_id));
		assertTrue(marked(site, R.id.edt_site_manager_code));
		assertFalse(marked(site, R.id.edt_site_manager_name));

		Robolectric.buildActivity(ManagerSchoolSiteAddActivity.class).setup();
		// The campus screen refills the static dataList with the two campuses of the rejected
		// audit.
		waitFor(() -> ManagerSchoolSiteAddActivity.dataList.size() == 2);
		assertEquals("海淀区", ManagerSchoolSiteAddActivity.dataList.get(0).getCOUNTYNAME());

		ManagerAuthActivity auth = Robolectric.buildActivity(ManagerAuthActivity.class).setup().get();
		waitFor(() -> text(auth, R.id.edt_name_auth_manager).equals("张三"));
		assertTrue(marked(auth, R.id.edt_name_auth_manager));
		assertFalse(marked(auth, R.id.edt_id_auth_manager));
		// Only the first photo's error label is shown. The second is INVISIBLE, which still keeps
		// its layout space.
		assertEquals(View.VISIBLE, auth.findViewById(R.id.tv_one_error).getVisibility());
		assertEquals(View.INVISIBLE, auth.findViewById(R.id.tv_two_error).getVisibility());
	}

	@Test
	public void courierPickerSearchesTogglesTheFavouriteAndPicks() {
		loadCouriers();
		SelectExpressActivity a = Robolectric.buildActivity(SelectExpressActivity.class).setup().get();
		ListView list = (ListView) a.findViewById(R.id.express_listview1);
		// Filtering on "yd" leaves one courier. Its favourite toggle sets use to "1", and the DAO
		// list then returns it first.
		type(a, R.id.express_search, "yd");
		assertEquals(1, list.getAdapter().getCount());
		list.getAdapter().getView(0, null, list).findViewById(R.id.item_express_right_del).performClick();
		assertEquals("设置成功", toast());
		assertEquals("1", new ExpressDao().selectDataList(0).get(0).getUse());
		assertEquals("韵达快递", new ExpressDao().selectDataList(0).get(0).getName());
		// Picking a row saves its name in the Express preferences and finishes the picker.
		list.performItemClick(null, 0, 0);
		assertEquals("韵达快递", a.getSharedPreferences("Express", 0).getString("express_name", ""));
		assertTrue(a.isFinishing());
	}

	@Test
	public void multiCourierListAndSiteEditorAreReachedFromTheirHosts() {
		loadCouriers();
		SelectExpressActivity a = Robolectric.buildActivity(SelectExpressActivity.class).setup().get();
		// The title button opens the multi-select list for a result. Filtering "zt", ticking its
		// one row and confirming returns code 3 with the names, and the picker then shows that
		// courier first.
		a.findViewById(R.id.title_right_text).performClick();
		IntentForResult multi = shadowOf(a).getNextStartedActivityForResult();
		SelectExpressListActivity list = start(SelectExpressListActivity.class, multi.intent);
		type(list, R.id.filter_edit, "zt");
		ListView lv = (ListView) list.findViewById(R.id.country_lvcountry);
		assertEquals(1, lv.getCount());
		lv.getAdapter().getView(0, null, lv).findViewById(R.id.sort_item_box).performClick();
		list.findViewById(R.id.select_expressage_ok).performClick();
		assertEquals(3, shadowOf(list).getResultCode());
		assertEquals("中通快递", shadowOf(list).getResultIntent().getStringArrayListExtra("name").get(0));
		shadowOf(a).receiveResult(multi.intent, 3, shadowOf(list).getResultIntent());
		ListView shown = (ListView) a.findViewById(R.id.express_listview1);
		assertEquals("中通快递", ((ExpressInfo) shown.getAdapter().getItem(0)).getName());

		// SiteActivity takes the site from extras. Its title button starts the edit screen for a
		// result, prefilled with the store code.
		Intent in = new Intent(RuntimeEnvironment.getApplication(), SiteActivity.class).putExtra("storeCode", "BJ001")
				.putExtra("storeName", "北大东门站").putExtra("location", "颐和园路5号").putExtra("expressCompanyName", "申通快递");
		SiteActivity site = start(SiteActivity.class, in);
		site.findViewById(R.id.title_right_text).performClick();
		IntentForResult edit = shadowOf(site).getNextStartedActivityForResult();
		ActivityController<SiteAddActivity> addC = Robolectric.buildActivity(SiteAddActivity.class, edit.intent).setup();
		SiteAddActivity add = addC.get();
		assertEquals("BJ001", text(add, R.id.edt_station_code));
		type(add, R.id.edt_station_name, "北大西门站");
		// With no courier chosen, ok only toasts. Picking row 0 in a new picker and resuming the
		// edit screen brings the courier in and keeps the typed name.
		add.ok(null);
		assertEquals("请选择快递公司", toast());
		add.selectExpress(null);
		SelectExpressActivity pick = start(SelectExpressActivity.class, shadowOf(add).getNextStartedActivityForResult().intent);
		((ListView) pick.findViewById(R.id.express_listview1)).performItemClick(null, 0, 0);
		addC.pause().resume();
		assertEquals("北大西门站", text(add, R.id.edt_station_name));
		add.ok(null);
		// Handing the edit result back makes SiteActivity show the new name and courier.
		shadowOf(site).receiveResult(edit.intent, Activity.RESULT_OK, shadowOf(add).getResultIntent());
		assertEquals("北大西门站", text(site, R.id.tv_site_name));
		assertEquals("中通快递", text(site, R.id.tv_site_express));
	}
}
