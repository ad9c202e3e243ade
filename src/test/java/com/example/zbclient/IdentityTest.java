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
import com.example.zbclient.register.*;
import com.example.zbclient.util.Constant;
import com.example.zbclient.util.ExpressUtil;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** R1-R9: completing the identity as a manager, a partner outlet or a staff member. */
public class IdentityTest extends AppTestBase {

	@Before
	public void clearStatics() {
		Constant.mBitmap1 = null;
		Constant.mBitmap2 = null;
		ManagerSchoolSiteAddActivity.dataList.clear();
	}

	/** A new, not yet verified account, logged in through the login screen. */
	private JSONObject loginNew(String phone) throws Exception {
		JSONObject u = new JSONObject().put("phone", phone).put("password", "123456").put("userId", phone.substring(7))
				.put("realName", "").put("verifyStatus", 0);
		server.users.put(phone, u);
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) a.findViewById(R.id.user_name)).setText(phone);
		((EditText) a.findViewById(R.id.user_pwd)).setText("123456");
		a.findViewById(R.id.login_btn).performClick();
		waitFor(() -> phone.equals(MyApplication.getInstance().m_userInfo.m_strUserPhone));
		while (nextStarted() != null)
			;
		return u;
	}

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

	private String codeSentTo(String phone) {
		Matcher m = Pattern.compile("\\d{6}").matcher(server.sms.last(phone));
		assertTrue(m.find());
		return m.group();
	}

	private void loadCouriers() {
		ExpressUtil.downloadAllExpressList(RuntimeEnvironment.getApplication());
		waitFor(() -> new ExpressDao().selectDataList(0).size() == 8);
	}

	private static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void completeOpensManagerAfterConfirmationAndStaffDirectly() {
		CompleteActivity a = Robolectric.buildActivity(CompleteActivity.class).setup().get();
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
		a.findViewById(R.id.site_manager_btn_next).performClick();
		assertEquals("请选择快递公司", toast());
		assertNull(nextStarted());

		a.selectExpress(null);
		SelectExpressActivity pick = start(SelectExpressActivity.class, nextStarted());
		ExpressInfo chosen = new ExpressDao().selectDataList(0).get(2);
		((ListView) pick.findViewById(R.id.express_listview1)).performItemClick(null, 2, 2);
		c.pause().resume();
		assertEquals(chosen.getName(), text(a, R.id.tv_site_manager_express_name));
		a.checkManager(null);
		a.findViewById(R.id.site_manager_btn_next).performClick();
		Intent next = nextStarted();
		assertEquals(ManagerSchoolSiteAddActivity.class.getName(), next.getComponent().getClassName());
		RegisterInfo info = (RegisterInfo) next.getSerializableExtra("RegisterInfo");
		assertEquals(chosen.getId(), info.getExpressCompanyId());
		assertEquals("BJ0201", info.getStoreCode());
		assertEquals("1", info.getIsCustomer());
	}
}
