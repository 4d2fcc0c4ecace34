/*
 * Checks each server-interface call against the web service that ServiceStandIn runs, with no
 * screens involved. Every test starts from a service that setUp resets, so records written in one
 * test never appear in another. Each test writes through one call, reads the result back through
 * another, and checks the fields the app's model objects get from the reply: user lookup, customer
 * save and list, expense apply, list and approval, task add and list. The last test stops the
 * service and checks that each call returns null, empty or false instead of throwing.
 */
package com.peltera.wqt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.peltera.wqt.model.Model_cost;
import com.peltera.wqt.model.Model_customer;
import com.peltera.wqt.model.Model_task;
import com.peltera.wqt.model.Model_user;
import com.peltera.wqt.serverInterface.Server_cost;
import com.peltera.wqt.serverInterface.Server_customer;
import com.peltera.wqt.serverInterface.Server_notice;
import com.peltera.wqt.serverInterface.Server_task;
import com.peltera.wqt.serverInterface.Server_user;
import com.peltera.wqt.standin.ServiceStandIn;
import com.peltera.wqt.util.BaseApp;
import com.peltera.wqt.util.MyConstant;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Round trips through serverInterface against the web service stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ServerLayerTest {

	@Before
	public void setUp() {
		// Resets the service's data before every test, so list sizes such as the single expense or
		// customer below count only what this test wrote.
		TestSupport.freshService();
	}

	@Test
	public void login_dataSetReply() throws Exception {
		// The seeded user's login maps to UserId 2 in account 1; the same name with a wrong
		// password gives null, not an exception.
		Model_user user = Server_user.getUserModel("李明", "123456");
		assertEquals(2, user.UserId);
		assertEquals("李明", user.UserName);
		assertEquals(1, user.AccountID);
		assertNull(Server_user.getUserModel("李明", "wrong"));
	}

	@Test
	public void customer_savedThenListedByAreaAndByPosition() throws Exception {
		// The two constructor arguments become Latitude and Longitude, which the listing hands
		// back unchanged to within 1e-9.
		Model_customer customer = new Model_customer(22.54, 114.05);
		customer.customerName = "华南贸易";
		// The area is stored as province and city joined by '&', and the list call filters on
		// those two parts separately.
		customer.areaName = "广东省&深圳市";
		customer.Address = "深圳市福田区";
		customer.Phone = "13912345678";
		customer.ContactPerson = "陈先生";
		customer.salesmanId = 2;
		assertTrue(Server_customer.CustomerSave(customer));

		ArrayList<Model_customer> byCity = Server_customer.GetCustomerModelList(2, "广东省", "深圳市");
		assertEquals(1, byCity.size());
		assertEquals("华南贸易", byCity.get(0).customerName);
		assertEquals(22.54, byCity.get(0).Latitude, 1e-9);
		// Same province but another city finds nothing, and salesman 3 with empty area filters
		// finds nothing, so the filter covers both salesman and city.
		assertEquals(0, Server_customer.GetCustomerModelList(2, "广东省", "广州市").size());
		assertEquals(0, Server_customer.GetCustomerModelList(3, "", "").size());

		// The lighter listing by salesman alone returns the same CustomerId as the full listing,
		// so either can be used to find a saved customer.
		ArrayList<Model_customer> names = Server_customer.GetCustomerModelSEList(2);
		assertEquals(1, names.size());
		assertEquals(byCity.get(0).CustomerId, names.get(0).CustomerId);
		assertEquals("华南贸易", names.get(0).customerName);
	}

	@Test
	public void expense_appliedListedWithDatesAndStatus_thenApproved() throws Exception {
		JSONObject json = new JSONObject();
		json.put("AccountId", 1);
		json.put("UserId", 2);
		json.put("UserName", "李明");
		json.put("TotalMoney", "120");
		json.put("UsagePurpose", "拜访客户打车");
		json.put("UsageDate", MyConstant.DATE_FORMAT.format(new Date()));
		json.put("UsageType", 0);
		// costApply answers with a string array whose first element is the text "true" on success,
		// not a boolean.
		String[] reply = Server_cost.costApply(json.toString());
		assertEquals("true", reply[0]);

		Model_cost cost = Server_cost.Expense_GetByUserId(2, 0, 10).get(0);
		assertEquals("120", cost.applySum);
		// UsageType 0 comes back as the label at index 0 of BaseApp.cost_type; the date comes back
		// formatted as year-month-day hour:minute.
		assertEquals(BaseApp.cost_type.get(0), cost.type);
		assertEquals("待审批", cost.status);
		assertTrue(cost.applyTime.matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}"));

		assertEquals(1, Server_cost.Expense_GetByDepartmentLeaderId(1).size());
		// Leader 1 sees the one pending expense; after approval, reading the same user's list
		// again shows the approved status.
		assertTrue(Server_cost.Expense_LeaderCheck(cost.id, 1));
		assertEquals("审批通过", Server_cost.Expense_GetByUserId(2, 0, 10).get(0).status);
	}

	@Test
	public void task_descriptionComesBack() throws Exception {
		JSONObject json = new JSONObject();
		json.put("TaskName", "回访客户");
		json.put("Description", "带上新品目录");
		json.put("OverTime", MyConstant.DATE_FORMAT.format(new Date()));
		json.put("TaskType", 1);
		json.put("CreateUserId", 1);
		json.put("AccountId", 1);
		// The accepting users are sent as a comma-terminated list of ids; user 2 then finds the
		// task in its own list.
		json.put("AcceptUserIds", "2,");
		json.put("CustomerId", 0);
		assertTrue(Server_task.Task_Add(json.toString()));

		Model_task task = Server_task.GetList(2, 0, 10, -1).get(0);
		assertEquals("回访客户", task.Title);
		assertEquals("带上新品目录", task.Description);
		// TaskType 1 comes back as the label at index 1 of BaseApp.task_type.
		assertEquals(BaseApp.task_type.get(1), task.Type);
	}

	@Test
	public void noService_givesNullOrEmpty() throws Exception {
		// The finally block restarts the service even when an assertion fails here, so the service
		// is never left stopped.
		ServiceStandIn.stop();
		try {
			assertNull(Server_user.getUserModel("李明", "123456"));
			assertEquals(0, Server_customer.GetCustomerModelList(2, "", "").size());
			assertFalse(Server_customer.CustomerSave(new Model_customer()));
			assertEquals(0, Server_cost.Expense_GetByUserId(2, 0, 10).size());
			assertFalse(Server_notice.sendNewNotice("{}"));
		} finally {
			ServiceStandIn.start();
		}
	}
}
