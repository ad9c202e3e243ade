/*
 * Drives the template screens against the local server. TemplateActivity lists public templates
 * from the server followed by the user's own, and AddContentActivity adds or edits one with
 * placeholder buttons, a character counter and a preview. Own templates are created through
 * TemplateService.addModel, so the server's models map serves both as set-up and as the thing
 * checked after saves and deletes. A picked template is either saved under the TemplateContent
 * preferences or, when the list is opened with onclickTemplate, sent to
 * MyApplication.m_setTemplateHandler instead.
 */
package com.example.zbclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.example.zbclient.data.EditSmsInfo;
import com.example.zbclient.data.TemplateInfo;
import com.example.zbclient.service.SmsService;
import com.example.zbclient.service.TemplateService;
import com.example.zbclient.util.CommandTools;
import com.example.zbclient.util.Util;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;

/** The template list, adding, editing and deleting templates. */
public class TemplateTest extends AppTestBase {

	/**
	 * Waits for the adapter to hold the expected row count: two public templates on a fresh
	 * server, three after one own template is added.
	 */
	private TemplateActivity openList(int rows) {
		TemplateActivity list = Robolectric.buildActivity(TemplateActivity.class).setup().get();
		ListView lv = (ListView) list.findViewById(R.id.template_listview);
		waitFor(() -> lv.getAdapter().getCount() == rows);
		return list;
	}

	private TextView row(TemplateActivity list, int position, int viewId) {
		ListView lv = (ListView) list.findViewById(R.id.template_listview);
		// Builds a fresh row view with no convert view, so reading a row does not depend on what
		// the ListView has laid out.
		return (TextView) lv.getAdapter().getView(position, null, lv).findViewById(viewId);
	}

	/** An own template, added through the app's service. */
	private void addOwn(String name, String content) {
		int before = server.template.models.size();
		// The callback is empty; success is judged by the server's model count rising by one.
		TemplateService.addModel(name, content, (t, r, o) -> {
		}, null);
		waitFor(() -> server.template.models.size() == before + 1);
	}

	@Test
	public void listsPublicAndOwnTemplatesAndTheChosenOneIsUsedByTheNextUpload() throws Exception {
		login();
		addOwn("我的模版", "<运单号>到了，货位<货位号>");
		TemplateActivity list = openList(3);
		assertEquals("取件提醒", row(list, 1, R.id.template_name_text).getText().toString());
		assertEquals("我的模版", row(list, 2, R.id.template_name_text).getText().toString());
		// Clicking the own template in row 2 finishes the list and stores it under
		// TemplateContent; its templateId then goes into the upload below.
		shadowOf((ListView) list.findViewById(R.id.template_listview)).performItemClick(2);
		assertTrue(list.isFinishing());
		SharedPreferences sp = list.getSharedPreferences("TemplateContent", 0);
		assertEquals("我的模版", sp.getString("content", ""));

		EditSmsInfo info = new EditSmsInfo();
		info.setToken("row-1");
		info.setPhone("13912345678");
		info.setExpress_code("1");
		info.setBillCode("YT1001");
		info.setLocation("A-01");
		info.setTime(CommandTools.getTime());
		info.setTemplateId(sp.getString("templateId", ""));
		SmsService.uploadData(Collections.singletonList(info), (t, r, o) -> {
		}, null);
		waitFor(() -> server.sms.last("13912345678") != null);
		// The server fills the template's placeholders from the record, so bill YT1001 and
		// location A-01 give YT1001到了，货位A-01.
		assertEquals("YT1001到了，货位A-01", server.sms.last("13912345678"));
	}

	@Test
	public void aRecordsEditPopupGetsThePickedTemplate() {
		login();
		Bundle[] picked = new Bundle[1];
		MyApplication.getInstance().m_setTemplateHandler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				picked[0] = msg.getData();
			}
		};
		Intent intent = new Intent(MyApplication.getInstance(), TemplateActivity.class).putExtra("onclickTemplate", true);
		TemplateActivity list = Robolectric.buildActivity(TemplateActivity.class, intent).setup().get();
		ListView lv = (ListView) list.findViewById(R.id.template_listview);
		waitFor(() -> lv.getAdapter().getCount() == 2);
		// Opened with onclickTemplate, clicking row 0 hands templateId 1 and its name to the
		// handler as message data and leaves the saved templateId empty.
		shadowOf(lv).performItemClick(0);
		idle();
		assertEquals("1", picked[0].getString("templateId"));
		assertEquals("到件通知", picked[0].getString("templateName"));
		assertEquals("", list.getSharedPreferences("TemplateContent", 0).getString("templateId", ""));
	}

	@Test
	public void addsATemplateWithThePlaceholdersAfterAPreview() throws Exception {
		login();
		TemplateActivity list = openList(2);
		list.findViewById(R.id.title_right_text).performClick();
		AddContentActivity add = Robolectric.buildActivity(AddContentActivity.class, nextStarted()).setup().get();
		((EditText) add.findViewById(R.id.template_name_et)).setText("新模版");
		EditText content = (EditText) add.findViewById(R.id.template_edit_info);
		content.setText("快件");
		// The cursor sits after 快件, so the bill code placeholder goes in there, with the location
		// placeholder right after it.
		content.setSelection(2);
		add.findViewById(R.id.checkbox_add_billcode).performClick();
		add.findViewById(R.id.checkbox_add_stack).performClick();
		content.append("号");
		content.setSelection(content.length());
		add.findViewById(R.id.checkbox_add_flag).performClick();
		// The bill code placeholder is shown with sample digits 6789012345, and the counter
		// includes them: 2 + 5 + 10 + 5 + 1 + 6 = 29 characters.
		assertEquals("快件<运单号>6789012345<货位号>号<快递品牌>", content.getText().toString());
		assertEquals("29", ((TextView) add.findViewById(R.id.tv_add_msg_count)).getText().toString());

		add.previewMsg(null);
		EditText preview = (EditText) ShadowDialog.getLatestDialog().findViewById(R.id.msg_info);
		assertEquals("快件SDA123456789652A1305号<爱学派>", preview.getText().toString());

		add.findViewById(R.id.title_right_text).performClick();
		waitFor(() -> "添加成功".equals(ShadowToast.getTextOfLatestToast()));
		JSONObject m = server.template.models.lastEntry().getValue();
		assertEquals("新模版", m.getString("templateName"));
		// The saved content drops the sample digits and keeps only the placeholders and typed
		// text; userId is sent as 1.
		assertEquals("快件<运单号><货位号>号<快递品牌>", m.getString("modelContent"));
		assertEquals("1", m.getString("userId"));
	}

	@Test
	public void editsAnOwnTemplate() throws Exception {
		login();
		addOwn("旧名", "<运单号>到了");
		TemplateActivity list = openList(3);
		row(list, 2, R.id.item_right_edit).performClick();
		AddContentActivity edit = Robolectric.buildActivity(AddContentActivity.class, nextStarted()).setup().get();
		EditText content = (EditText) edit.findViewById(R.id.template_edit_info);
		// Editing reloads the stored content with the sample digits shown again after <运单号>, and
		// saving strips them back out.
		assertEquals("<运单号>6789012345到了", content.getText().toString());
		((EditText) edit.findViewById(R.id.template_name_et)).setText("新名");
		content.append("，请取件");
		edit.findViewById(R.id.title_right_text).performClick();
		waitFor(edit::isFinishing);
		JSONObject m = server.template.models.lastEntry().getValue();
		assertEquals("新名", m.getString("templateName"));
		assertEquals("<运单号>到了，请取件", m.getString("modelContent"));
	}

	@Test
	public void deletesAnOwnTemplate() {
		login();
		addOwn("要删的", "<运单号>到了");
		// Another template, id 1, is saved as chosen first, so deleting the own one must leave
		// that choice alone.
		Util.saveTemplate(MyApplication.getInstance(), "到件通知", "1");
		TemplateActivity list = openList(3);
		row(list, 2, R.id.item_right_del).performClick();
		ListView lv = (ListView) list.findViewById(R.id.template_listview);
		waitFor(() -> lv.getAdapter().getCount() == 2);
		assertEquals(2, server.template.models.size());
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		// the chosen template was another one: it stays chosen
		assertEquals("1", list.getSharedPreferences("TemplateContent", 0).getString("templateId", ""));
	}

	@Test
	public void aReloadWithAnUnreadableTemplateKeepsTheList() throws Exception {
		login();
		ActivityController<TemplateActivity> list = Robolectric.buildActivity(TemplateActivity.class).setup();
		ListView lv = (ListView) list.get().findViewById(R.id.template_listview);
		waitFor(() -> lv.getAdapter().getCount() == 2);
		// A model with no content is put in at key 0, and pausing then resuming reloads the list.
		// The reload reports a parse error and keeps the previous two rows instead of clearing
		// them.
		server.template.models.put(0, new JSONObject().put("smsModelId", "0").put("userId", "0").put("templateName", "无内容"));
		list.pause().resume();
		waitFor(() -> "数据解析错误".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(2, lv.getAdapter().getCount());
	}

	@Test
	public void publicTemplatesCanBeNeitherEditedNorDeleted() {
		login();
		TemplateActivity list = openList(2);
		row(list, 0, R.id.item_right_edit).performClick();
		assertEquals("公共模版无法编辑!", ShadowToast.getTextOfLatestToast());
		// Row 0 is a public template: edit and delete only show a toast, no screen starts, and the
		// server still has two models.
		assertNull(nextStarted());
		row(list, 0, R.id.item_right_del).performClick();
		assertEquals("公共模版无法删除!", ShadowToast.getTextOfLatestToast());
		idle();
		assertEquals(2, server.template.models.size());
	}

	@Test
	public void emptyNameOnlyPlaceholdersAndOver120CharactersAreRefused() {
		login();
		Intent intent = new Intent(MyApplication.getInstance(), AddContentActivity.class).putExtra("head", "添加模板");
		intent.putExtra("dataList", new ArrayList<TemplateInfo>());
		AddContentActivity add = Robolectric.buildActivity(AddContentActivity.class, intent).setup().get();
		EditText content = (EditText) add.findViewById(R.id.template_edit_info);

		// With only a placeholder as content, saving is refused as empty text; after words are
		// added but no name, it is refused for the missing name.
		add.findViewById(R.id.checkbox_add_billcode).performClick();
		add.findViewById(R.id.title_right_text).performClick();
		assertEquals("输入文本不能为空,请输入您需要发送的文字信息", ShadowToast.getTextOfLatestToast());

		content.append("您的快件到了");
		add.findViewById(R.id.title_right_text).performClick();
		assertEquals("模版内容或模版名称不能为空!", ShadowToast.getTextOfLatestToast());

		// The content already holds 15 + 6 = 21 characters, so appending 110 more would make 131;
		// the field stops at 120 and shows the limit toast.
		content.append(new String(new char[110]).replace('\0', '字'));
		assertEquals(120, content.getText().length());
		assertEquals("短信内容不能超过 120 个字", ShadowToast.getTextOfLatestToast());
		idle();
		assertEquals(2, server.template.models.size());
		assertFalse(add.isFinishing());
	}
}
